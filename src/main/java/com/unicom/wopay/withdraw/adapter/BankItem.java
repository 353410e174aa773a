/*
 * Plain holder of one bank entry's display and account data, set field by field; every field stays
 * null until its setter runs.
 */
package com.unicom.wopay.withdraw.adapter;

import android.graphics.drawable.Drawable;

/** One bank or bound card of the withdraw lists (TX01, TX06). */
public class BankItem {
	private String bankName;
	private String bankEnglishName;
	private String bankNumber;
	/**
	 * The only field that is not text, a ready-to-draw logo; unlike the param-id beans, this class
	 * is not Serializable.
	 */
	private Drawable bankLogo;
	private String cardNo;
	/**
	 * Held as text, like usually, so it keeps whatever flag value the caller sets rather than a
	 * boolean.
	 */
	private String defaultCard;
	private String usually;
	private String realName;
	/**
	 * Province and city are kept as codes, not names.
	 */
	private String provinceCode;
	private String cityCode;

	public String getBankName() { return bankName; }
	public void setBankName(String bankName) { this.bankName = bankName; }
	public String getBankEnglishName() { return bankEnglishName; }
	public void setBankEnglishName(String bankEnglishName) { this.bankEnglishName = bankEnglishName; }
	public String getBankNumber() { return bankNumber; }
	public void setBankNumber(String bankNumber) { this.bankNumber = bankNumber; }
	public Drawable getBankLogo() { return bankLogo; }
	public void setBankLogo(Drawable bankLogo) { this.bankLogo = bankLogo; }
	public String getCardNo() { return cardNo; }
	public void setCardNo(String cardNo) { this.cardNo = cardNo; }
	public String getDefaultCard() { return defaultCard; }
	public void setDefaultCard(String defaultCard) { this.defaultCard = defaultCard; }
	public String getUsually() { return usually; }
	public void setUsually(String usually) { this.usually = usually; }
	public String getRealName() { return realName; }
	public void setRealName(String realName) { this.realName = realName; }
	public String getProvinceCode() { return provinceCode; }
	public void setProvinceCode(String provinceCode) { this.provinceCode = provinceCode; }
	public String getCityCode() { return cityCode; }
	public void setCityCode(String cityCode) { this.cityCode = cityCode; }
}
