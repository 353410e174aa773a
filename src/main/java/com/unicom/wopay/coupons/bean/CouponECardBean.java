/*
 * Holds one exchanged card record as plain strings: order number, card type, amount, date and
 * time. It is Serializable, so a whole record can be put into an Intent extra, as the card list
 * does when it opens the detail screen.
 */
package com.unicom.wopay.coupons.bean;

import java.io.Serializable;

public class CouponECardBean implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String orderNum;//订单号
	private String cardType;//兑换的E卡类型
	/**
	 * Kept as the string the server sent; nothing here parses or rounds it.
	 */
	private String exchageMoney;//兑换金额
	private String exchangeDate;//兑换日期
	private String time;//兑换时间
	
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getExchangeDate() {
		return exchangeDate;
	}
	public void setExchangeDate(String exchangeDate) {
		this.exchangeDate = exchangeDate;
	}
	public String getExchageMoney() {
		return exchageMoney;
	}
	public void setExchageMoney(String exchageMoney) {
		this.exchageMoney = exchageMoney;
	}
	public String getCardType() {
		return cardType;
	}
	public void setCardType(String cardType) {
		this.cardType = cardType;
	}
	public String getOrderNum() {
		return orderNum;
	}
	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}
	
	

}
