/*
 * Serializable holder of one bank card's details, its holder's identity and phone, bank display
 * data and a payment limit. All fields are public strings except tag, which starts at 0.
 */
package com.unicom.wopay.finance.bean;

import java.io.Serializable;

public class FinanceBankInfo implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public String cardNo;
	public String identityNo;
	public String realName;
	public String phoneNum;
	public String lastBankNo;
	public String protocolId;
	public int tag=0;
	
	public String bankCode;
	public String limitedAmount;//支付限额
	public String isMasterCard;
	
	public String cardType;
	public String bankId;
	public String isClosed;
	public String bankLogo;
	public String bankName;
	public String bankProductId;
	public String bankProductDesc;

}
