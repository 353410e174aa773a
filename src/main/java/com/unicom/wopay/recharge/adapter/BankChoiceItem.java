/*
 * Plain holder for one bank choice, pairing the bank's code, name and number and its card and
 * contract details with a logo Drawable. Unlike the purchase beans it is neither Serializable nor
 * Parcelable, so it cannot be put into an Intent as it stands.
 */
package com.unicom.wopay.recharge.adapter;

import android.graphics.drawable.Drawable;

/** One bank of the quick-recharge bank choice. */
public class BankChoiceItem {
	private String bankCode;
	/**
	 * Holds a Drawable object, not a resource id, so each item keeps its loaded image alive for as
	 * long as the item lives.
	 */
	private Drawable bankLogo;
	private String bankName;
	private String bankNumber;
	/**
	 * cardType, contractType and productCode are opaque strings stored as given; nothing checks
	 * them against any known set.
	 */
	private String cardType;
	private String contractType;
	private String productCode;

	public String getBankCode() { return bankCode; }
	public void setBankCode(String bankCode) { this.bankCode = bankCode; }
	public Drawable getBankLogo() { return bankLogo; }
	public void setBankLogo(Drawable bankLogo) { this.bankLogo = bankLogo; }
	public String getBankName() { return bankName; }
	public void setBankName(String bankName) { this.bankName = bankName; }
	public String getBankNumber() { return bankNumber; }
	public void setBankNumber(String bankNumber) { this.bankNumber = bankNumber; }
	public String getCardType() { return cardType; }
	public void setCardType(String cardType) { this.cardType = cardType; }
	public String getContractType() { return contractType; }
	public void setContractType(String contractType) { this.contractType = contractType; }
	public String getProductCode() { return productCode; }
	public void setProductCode(String productCode) { this.productCode = productCode; }
}
