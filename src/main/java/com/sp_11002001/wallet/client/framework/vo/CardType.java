/*
 * Card kinds, each paired with a fixed integer code from 0 to 7 in declaration order, which code()
 * returns.
 */
package com.sp_11002001.wallet.client.framework.vo;

/**
 * 卡类型
 **/
public enum CardType {

    VISA ( 0), MASTER (1), PBOC_CREDIT ( 2), PBOC_DEBIT (3), PBOC_ECASH (4), TYPEA_CARD (5),TYPEB_CARD(6),
    NON_PAYMENT_CARD(7);

    private int code = 0;

    private CardType(int code) {
        this.code = code;

    }

    public int code() {
        return code;
    }


}
