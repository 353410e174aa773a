/*
 * Maps each business request type to the two-digit string that Code() returns.
 */
package com.sp_11005000.wallet.client.framework.vo;

public enum ProCode {
	/**
	 * 加载卡业务请求
	 */
	RLOAD("01"),
	/**
	 * 应用识别类别业务请求
	 */
	NLOAD("02"),
	/**
	 * 公钥下载类业务请求
	 */
	PUBKEY("03"),
	/**
	 * 充值业
	 */
	RECHARGE("04"),
	/**
	 * 查询余
	 */
	INQUIRY("05"),
	/**
	 * 注销业务请求,逻辑卡充值时可用
	 */
	ANNULCARD("06"),
	/**
	 * 非逻辑卡注销
	 */
	NANNULCARD("07"),
	/**
	 * 核对持卡人信息请求(单位接入时才用)
	 */
	CHECKID("91"),
	/**
	 * 删除请求(单位接入时才用)
	 */
	DEL("92");

	private String code = null;

	private ProCode(String code) {
		this.code = code;
	}

	/**
	 * For example, RECHARGE gives "04" and DEL gives "92"; the result is never null, since every
	 * constant passes a literal.
	 */
	public String Code() {
		return this.code;
	}
}
