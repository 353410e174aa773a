/*
 * Public string fields with no accessors or checks, all null until set. Amounts, dates and rates
 * are kept as text, so any formatting falls to the code that displays them.
 */
package com.unicom.wopay.finance.bean;

import java.io.Serializable;

/**
 * One product the user holds (CXA02); passed as the "assets" extra.
 */
public class FinanceAssetsInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	public String productId;
	public String productName;
	public String productType;
	public String companyId;
	public String companyName;
	public String dueTime;
	public String expectedRevenue;
	public String realRevenue;
	public String yesterdayRevenue;
	public String totalAmount;
	public String yeild;
	public String productDetail;
	public String productProtocol;
	public String productSaleStatus;
	public String repayMethod;
}
