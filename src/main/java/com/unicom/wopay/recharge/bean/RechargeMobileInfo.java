/*
 * Mutable holder for one top-up card option, filled through setters. RechargeMobileBean reads
 * supplierType, cardPrice, feesType, feesSingleRatio and feesSinglePrice to filter, sort and
 * compute fees. Numbers are wrapper types, so an unset field is null and throws when the helpers
 * unbox it.
 */
package com.unicom.wopay.recharge.bean;

public class RechargeMobileInfo {

	private String supplierName;
	
	/**
	 * Matched against "1", "2" and "3" when naming the carrier and when filtering cards.
	 */
	private String supplierType;
	
	/**
	 * Face value. It is used as the sort key, compared with 100 and 50 for the default choice, and
	 * multiplied by the fee ratio.
	 */
	private Integer cardPrice;

	private Integer cardNoLength;

	private Integer cardPasswordLength;

	/**
	 * Selects the fee formula in getFeesAmount: "1" fixed, "2" fixed plus ratio, "3" ratio only.
	 */
	private String feesType;

	private Integer feesMax;

	private Integer feesMin;

	/**
	 * Ratio in ten-thousandths of cardPrice: 50 means 0.5%.
	 */
	private Integer feesSingleRatio;

	/**
	 * Fixed fee added for fee types "1" and "2".
	 */
	private Integer feesSinglePrice;
	
	private String rechargeAmount;
	
	private String feesAmount;	

	public String getSupplierName() {
		return supplierName;
	}

	public void setSupplierName(String supplierName) {
		this.supplierName = supplierName;
	}

	public String getSupplierType() {
		return supplierType;
	}

	public void setSupplierType(String supplierType) {
		this.supplierType = supplierType;
	}

	public Integer getCardPrice() {
		return cardPrice;
	}

	public void setCardPrice(Integer cardPrice) {
		this.cardPrice = cardPrice;
	}

	public Integer getCardNoLength() {
		return cardNoLength;
	}

	public void setCardNoLength(Integer cardNoLength) {
		this.cardNoLength = cardNoLength;
	}

	public Integer getCardPasswordLength() {
		return cardPasswordLength;
	}

	public void setCardPasswordLength(Integer cardPasswordLength) {
		this.cardPasswordLength = cardPasswordLength;
	}

	public String getFeesType() {
		return feesType;
	}

	public void setFeesType(String feesType) {
		this.feesType = feesType;
	}

	public Integer getFeesMax() {
		return feesMax;
	}

	public void setFeesMax(Integer feesMax) {
		this.feesMax = feesMax;
	}

	public Integer getFeesMin() {
		return feesMin;
	}

	public void setFeesMin(Integer feesMin) {
		this.feesMin = feesMin;
	}

	public Integer getFeesSingleRatio() {
		return feesSingleRatio;
	}

	public void setFeesSingleRatio(Integer feesSingleRatio) {
		this.feesSingleRatio = feesSingleRatio;
	}

	public Integer getFeesSinglePrice() {
		return feesSinglePrice;
	}

	public void setFeesSinglePrice(Integer feesSinglePrice) {
		this.feesSinglePrice = feesSinglePrice;
	}

	public String getRechargeAmount() {
		return rechargeAmount;
	}

	public void setRechargeAmount(String rechargeAmount) {
		this.rechargeAmount = rechargeAmount;
	}

	public String getFeesAmount() {
		return feesAmount;
	}

	public void setFeesAmount(String feesAmount) {
		this.feesAmount = feesAmount;
	}
	
}
