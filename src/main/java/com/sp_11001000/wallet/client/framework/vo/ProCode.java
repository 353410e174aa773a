/*
 * Maps each processing code name to a fixed two-digit string, read back through Code().
 */
package com.sp_11001000.wallet.client.framework.vo;

public enum ProCode {
	RLOAD("01"),
	NLOAD("02"),
	PUBKEY("03"),
	RECHARGE("04"),
	INQUIRY("05"),
	CHECKID("91"),
	DEL("92");
	
	private String code = null;

	private ProCode(String code) {
		this.code = code;
	}

	public String Code() {
		return code;
	}
}
