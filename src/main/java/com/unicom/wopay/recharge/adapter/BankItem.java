/*
 * Plain holder for one bound bank card. It groups bank identity (name, code, English name, logo),
 * card data (number, type, contract type, default flag, product code, protocol) and the holder's
 * mobile, id number and real name. It is not Serializable or Parcelable, and every accessor stores
 * or returns its field unchanged.
 */
package com.unicom.wopay.recharge.adapter;

import android.graphics.drawable.Drawable;

/** One bound bank card of the quick recharge (KJCZ02). */
public class BankItem {
	private String bankName;
	private String bankCode;
	private String bankEnglishName;
	private String bankNumber;
	private String bankMobile;
	/**
	 * A Drawable reference rather than a resource id; keeping many items alive keeps their images
	 * in memory too.
	 */
	private Drawable bankLogo;
	/**
	 * cardNo, idNumber and realName are kept as full strings. Nothing here masks them: getCardNo
	 * returns the value exactly as it was set.
	 */
	private String cardNo;
	private String cardType;
	private String contractType;
	/**
	 * A string, not a boolean. Which text marks the default card is up to whoever sets it; this
	 * class does not check it.
	 */
	private String defaultCard;
	private String idNumber;
	private String productCode;
	private String protocol;
	private String realName;

	public String getBankName() { return bankName; }
	public void setBankName(String bankName) { this.bankName = bankName; }
	public String getBankCode() { return bankCode; }
	public void setBankCode(String bankCode) { this.bankCode = bankCode; }
	public String getBankEnglishName() { return bankEnglishName; }
	public void setBankEnglishName(String bankEnglishName) { this.bankEnglishName = bankEnglishName; }
	public String getBankNumber() { return bankNumber; }
	public void setBankNumber(String bankNumber) { this.bankNumber = bankNumber; }
	public String getBankMobile() { return bankMobile; }
	public void setBankMobile(String bankMobile) { this.bankMobile = bankMobile; }
	public Drawable getBankLogo() { return bankLogo; }
	public void setBankLogo(Drawable bankLogo) { this.bankLogo = bankLogo; }
	public String getCardNo() { return cardNo; }
	public void setCardNo(String cardNo) { this.cardNo = cardNo; }
	public String getCardType() { return cardType; }
	public void setCardType(String cardType) { this.cardType = cardType; }
	public String getContractType() { return contractType; }
	public void setContractType(String contractType) { this.contractType = contractType; }
	public String getDefaultCard() { return defaultCard; }
	public void setDefaultCard(String defaultCard) { this.defaultCard = defaultCard; }
	public String getIdNumber() { return idNumber; }
	public void setIdNumber(String idNumber) { this.idNumber = idNumber; }
	public String getProductCode() { return productCode; }
	public void setProductCode(String productCode) { this.productCode = productCode; }
	public String getProtocol() { return protocol; }
	public void setProtocol(String protocol) { this.protocol = protocol; }
	public String getRealName() { return realName; }
	public void setRealName(String realName) { this.realName = realName; }
}
