/*
 * Plain holder for one selectable bank's codes, names and logo drawable, with a getter and setter
 * per field and no checks. Every field starts null.
 */
package com.unicom.wopay.me.adapter;

import android.graphics.drawable.Drawable;

/** A bank offered for quick-pay binding or verification (KJCZ01 / XY10 rows). */
public class BankSelectItem {
	/**
	 * _201102 keeps its response key name with an underscore prefix, because an identifier cannot
	 * start with a digit; its accessors use the same spelling.
	 */
	private String bankCode, _201102, cardType, productCode, contractType, bankName, bankNumber;
	private Drawable bankLogo;

	public String getBankCode() { return bankCode; }
	public void setBankCode(String v) { bankCode = v; }
	public String get_201102() { return _201102; }
	public void set_201102(String v) { _201102 = v; }
	public String getCardType() { return cardType; }
	public void setCardType(String v) { cardType = v; }
	public String getProductCode() { return productCode; }
	public void setProductCode(String v) { productCode = v; }
	public String getContractType() { return contractType; }
	public void setContractType(String v) { contractType = v; }
	public String getBankName() { return bankName; }
	public void setBankName(String v) { bankName = v; }
	public String getBankNumber() { return bankNumber; }
	public void setBankNumber(String v) { bankNumber = v; }
	public Drawable getBankLogo() { return bankLogo; }
	public void setBankLogo(Drawable v) { bankLogo = v; }
}
