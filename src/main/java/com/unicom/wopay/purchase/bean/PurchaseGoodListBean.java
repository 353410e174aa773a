/*
 * Serializable value object for one entry of a goods list: number, name, image, two prices and
 * three times, all kept as raw strings with plain accessors.
 */
package com.unicom.wopay.purchase.bean;

import java.io.Serializable;

/** One goods item of the limited-time sale list (SP01). */
public class PurchaseGoodListBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String goodNO;
	private String goodName;
	private String goodImg;
	/**
	 * The prices are strings, so any arithmetic or comparison on them must parse them first;
	 * nothing here checks their format.
	 */
	private String bPrice;
	private String mPrice;
	/**
	 * beginTime, endTime and sysTime are stored unparsed; nothing here orders or validates them.
	 */
	private String beginTime;
	private String endTime;
	private String sysTime;

	public String getGoodNO() { return goodNO; }
	public void setGoodNO(String goodNO) { this.goodNO = goodNO; }
	public String getGoodName() { return goodName; }
	public void setGoodName(String goodName) { this.goodName = goodName; }
	public String getGoodImg() { return goodImg; }
	public void setGoodImg(String goodImg) { this.goodImg = goodImg; }
	/**
	 * getbPrice and getmPrice keep the lowercase letter after "get", matching the field names
	 * bPrice and mPrice as they stand.
	 */
	public String getbPrice() { return bPrice; }
	public void setbPrice(String bPrice) { this.bPrice = bPrice; }
	public String getmPrice() { return mPrice; }
	public void setmPrice(String mPrice) { this.mPrice = mPrice; }
	public String getBeginTime() { return beginTime; }
	public void setBeginTime(String beginTime) { this.beginTime = beginTime; }
	public String getEndTime() { return endTime; }
	public void setEndTime(String endTime) { this.endTime = endTime; }
	public String getSysTime() { return sysTime; }
	public void setSysTime(String sysTime) { this.sysTime = sysTime; }
}
