/*
 * Card kinds with integer codes 0 to 7 that match declaration order; getCode() returns the code.
 */
package com.sp_11003000.cardload;

/**
 * 卡类型
 */
public enum CardCategory {

	VISA(0), MASTER(1), PBOC_CREDIT(2), PBOC_DEBIT(3), PBOC_ECASH(4), TYPEA_CARD(
			5), TYPEB_CARD(6), NON_PAYMENT_CARD(7);

	private int code = 0;

	private CardCategory(int code) {
		this.code = code;

	}

	public final int getCode() {
		return code;
	}

}
