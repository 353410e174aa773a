/*
 * Serializable holder for one fund product's names, codes, open state and asset and revenue
 * figures, all kept as strings. The fixed serialVersionUID keeps serialized forms readable while
 * it stays unchanged.
 */
package com.unicom.wopay.finance.bean;

import java.io.Serializable;

public class MammonInfo implements Serializable{

	private static final long serialVersionUID = -7970919445491697119L;
	public String productId;
	public String productName;
	public String productSimpleName;
	public String productItems;
	public String fundCode;
	public String isOpen;
	public String currProductCode;
	public String totalAssets;
	public String totalRevenue;
	public String yesterdayRevenue;
	public String sevendayYeild;
	public String perMillionRevenue;
	public String perMonthRevenue;
	
}
