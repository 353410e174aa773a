/*
 * Holds one record of a fund's periodic investment plan together with a payment made under it. It
 * covers fund and fund-company identifiers, the plan's number, dates, status, amount and period,
 * and the payment's journal number, date, type, amounts, status, bank and card. Every field is a
 * String behind a plain getter and setter, with no parsing or checks. Amounts and dates therefore
 * keep whatever format their source supplied.
 */
package com.unicom.wopay.fund.bean;

public class JHY01Bean {

	private String FUND_CODE; // 基金代码
	private String FUND_NM; // 基金名称
	private String FUND_CORG_CD; // 基金公司代码
	private String FUND_CORG_NM; // 基金公司名称
	private String CONTR_NO; // 定投计划编号
	/**
	 * The date fields are unvalidated strings. Nothing here fixes their format or checks that the
	 * effective, expiry and termination dates are in order.
	 */
	private String CONTR_DT; // 定投方案签约日期
	private String CONTR_STS; // 定投计划状态
	/**
	 * The amount fields, CONTR_AMT, TX_AMT and BRK_AMT, are kept as raw text with no unit or scale
	 * fixed here. Callers must decode them before display or arithmetic.
	 */
	private String CONTR_AMT; // 周期定投金额
	private String PERIOD; // 扣款周期
	private String EFF_DT; // 周期定投生效日期
	private String EXP_DT; // 周期定投失效日期
	private String TERM_DT; // 周期定投终止日期
	private String JRN_NO; // 支付流水号
	private String TX_DT; // 支付日期
	private String TX_TYP; // 支付方式
	private String TX_AMT; // 支付金额
	private String BRK_AMT; // 折扣券抵用金额

	private String TX_STS; // 支付状态

	private String BNK_CODE; // 支付银行编码

	private String BNK_NM; // 支付银行名称
	private String CRD_NO; // 银行卡号

	private String RMK; // 说明
	
	/**
	 * Each getter returns the stored reference as is, so it is null until the matching setter has
	 * been called.
	 */
	public String getFUND_CODE() {
		return FUND_CODE;
	}

	/**
	 * Each setter overwrites the field without trimming or null checks, and its parameter is the
	 * field name with the first letter lowered.
	 */
	public void setFUND_CODE(String fUND_CODE) {
		FUND_CODE = fUND_CODE;
	}

	public String getFUND_NM() {
		return FUND_NM;
	}

	public void setFUND_NM(String fUND_NM) {
		FUND_NM = fUND_NM;
	}

	public String getFUND_CORG_CD() {
		return FUND_CORG_CD;
	}

	public void setFUND_CORG_CD(String fUND_CORG_CD) {
		FUND_CORG_CD = fUND_CORG_CD;
	}

	public String getFUND_CORG_NM() {
		return FUND_CORG_NM;
	}

	public void setFUND_CORG_NM(String fUND_CORG_NM) {
		FUND_CORG_NM = fUND_CORG_NM;
	}

	public String getCONTR_NO() {
		return CONTR_NO;
	}

	public void setCONTR_NO(String cONTR_NO) {
		CONTR_NO = cONTR_NO;
	}

	public String getCONTR_DT() {
		return CONTR_DT;
	}

	public void setCONTR_DT(String cONTR_DT) {
		CONTR_DT = cONTR_DT;
	}

	public String getCONTR_STS() {
		return CONTR_STS;
	}

	public void setCONTR_STS(String cONTR_STS) {
		CONTR_STS = cONTR_STS;
	}

	public String getCONTR_AMT() {
		return CONTR_AMT;
	}

	public void setCONTR_AMT(String cONTR_AMT) {
		CONTR_AMT = cONTR_AMT;
	}

	public String getPERIOD() {
		return PERIOD;
	}

	public void setPERIOD(String pERIOD) {
		PERIOD = pERIOD;
	}

	public String getEFF_DT() {
		return EFF_DT;
	}

	public void setEFF_DT(String eFF_DT) {
		EFF_DT = eFF_DT;
	}

	public String getEXP_DT() {
		return EXP_DT;
	}

	public void setEXP_DT(String eXP_DT) {
		EXP_DT = eXP_DT;
	}

	public String getTERM_DT() {
		return TERM_DT;
	}

	public void setTERM_DT(String tERM_DT) {
		TERM_DT = tERM_DT;
	}

	public String getJRN_NO() {
		return JRN_NO;
	}

	public void setJRN_NO(String jRN_NO) {
		JRN_NO = jRN_NO;
	}

	public String getTX_DT() {
		return TX_DT;
	}

	public void setTX_DT(String tX_DT) {
		TX_DT = tX_DT;
	}

	public String getTX_TYP() {
		return TX_TYP;
	}

	public void setTX_TYP(String tX_TYP) {
		TX_TYP = tX_TYP;
	}

	public String getTX_AMT() {
		return TX_AMT;
	}

	public void setTX_AMT(String tX_AMT) {
		TX_AMT = tX_AMT;
	}

	public String getBRK_AMT() {
		return BRK_AMT;
	}

	public void setBRK_AMT(String bRK_AMT) {
		BRK_AMT = bRK_AMT;
	}

	public String getTX_STS() {
		return TX_STS;
	}

	public void setTX_STS(String tX_STS) {
		TX_STS = tX_STS;
	}

	public String getBNK_CODE() {
		return BNK_CODE;
	}

	public void setBNK_CODE(String bNK_CODE) {
		BNK_CODE = bNK_CODE;
	}

	public String getBNK_NM() {
		return BNK_NM;
	}

	public void setBNK_NM(String bNK_NM) {
		BNK_NM = bNK_NM;
	}

	public String getCRD_NO() {
		return CRD_NO;
	}

	public void setCRD_NO(String cRD_NO) {
		CRD_NO = cRD_NO;
	}

	public String getRMK() {
		return RMK;
	}

	public void setRMK(String rMK) {
		RMK = rMK;
	}
}
