package com.unicom.wopay.finance.bean;

import java.io.Serializable;

/**
 * One day of the little fund: the revenue or the yield of that date (CXB03); the chart screen gets lists of them.
 */
public class RevenueInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	public String date;
	public double revenue;
	public double yeild;
}
