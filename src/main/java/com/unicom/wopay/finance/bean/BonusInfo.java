package com.unicom.wopay.finance.bean;

import java.io.Serializable;

/**
 * One bonus (red packet) of the little fund (CXHB01/CXHB02).
 */
public class BonusInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	public String bonusId;
	public String bonusName;
	public String bonusAmount;
}
