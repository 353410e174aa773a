/*
 * Enumerates card kinds, each paired with a fixed integer from 0 to 7 that code() returns.
 */
package com.sp_11005000.wallet.client.framework.vo;

public enum CardType {
	// 支付卡
	VISA(0),
	MASTER(1),
	PBOC_CREDIT(2),
	PBOC_DEBIT(3),
	PBOC_ECASH(4),
	
	// 非支付卡
	TYPEA_CARD(5),
	TYPEB_CARD(6),
	NON_PAYMENT_CARD(7);
	private int code=0;
	
	private CardType(int code){
		this.code = code;
	}
	public int code(){
		return this.code;
	}
};
