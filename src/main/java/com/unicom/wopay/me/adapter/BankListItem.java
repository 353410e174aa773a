/*
 * Holds one bound card's text fields and its logo drawable, set through plain setters. protocol,
 * realName, idNumber and defaultCard have setters but no getters, so once stored they cannot be
 * read back through this class.
 */
package com.unicom.wopay.me.adapter;

import android.graphics.drawable.Drawable;

/** A bound quick-pay card (KJCZ02 row). */
public class BankListItem {
	private String cardType, cardNo, bankEnglishName, protocol, realName, idNumber, contractType, bankName,
			bankNumber, defaultCard;
	/**
	 * This class implements neither Serializable nor Parcelable, and a Drawable could not be put
	 * into a Bundle anyway, so items are passed only by reference.
	 */
	private Drawable bankLogo;

	public String getCardType() { return cardType; }
	public void setCardType(String v) { cardType = v; }
	public String getCardNo() { return cardNo; }
	public void setCardNo(String v) { cardNo = v; }
	public String getBankEnglishName() { return bankEnglishName; }
	public void setBankEnglishName(String v) { bankEnglishName = v; }
	public void setProtocol(String v) { protocol = v; }
	public void setRealName(String v) { realName = v; }
	public void setIdNumber(String v) { idNumber = v; }
	public String getContractType() { return contractType; }
	public void setContractType(String v) { contractType = v; }
	public String getBankName() { return bankName; }
	public void setBankName(String v) { bankName = v; }
	public String getBankNumber() { return bankNumber; }
	public void setBankNumber(String v) { bankNumber = v; }
	public void setDefaultCard(String v) { defaultCard = v; }
	public Drawable getBankLogo() { return bankLogo; }
	public void setBankLogo(Drawable v) { bankLogo = v; }
}
