package com.sp_11001000.wallet.client.framework.vo;

/** 卡类型
 * 
 */
public enum CardType {
	VISA(0),
	MASTER(1),
	PBOC_CREDIT(2), 		    //信用卡
	PBOC_DEBIT(3),              // 借记卡
	PBOC_ECASH(4),              //PBOC 电子现金
	TYPEA_CARD(5),              //RF TYPE A
	TYPEB_CARD(6),              //RF TYPE B
	NON_PAYMENT_CARD(7);
	
    private int code = 0;

    private CardType(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }
}
