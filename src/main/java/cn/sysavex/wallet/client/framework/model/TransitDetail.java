/*
 * Plain data holder for one service's transit settings: command lists and rule strings for balance
 * and card number, a button label, a delete flag and a serviceId. Nothing is set at construction,
 * so every getter returns null until its setter runs.
 */
package cn.sysavex.wallet.client.framework.model;

import java.util.List;

public class TransitDetail {
	
	/**
	 * The setter keeps the caller's List reference, so later changes to that list show through the
	 * getter.
	 */
	private List<String> balanceCmds;
	
	private String balanceRegexRule;
	
	private List<String> cardNoCmds;
	
	private String cardNoRegexRule;
	
	private String buttonName;
	
	/**
	 * A String, not a boolean; no value is checked here.
	 */
	private String enableDeleteYN;
	
	private String serviceId;

	public List<String> getBalanceCmds() {
		return balanceCmds;
	}

	public void setBalanceCmds(List<String> balanceCmds) {
		this.balanceCmds = balanceCmds;
	}

	public String getBalanceRegexRule() {
		return balanceRegexRule;
	}

	public void setBalanceRegexRule(String balanceRegexRule) {
		this.balanceRegexRule = balanceRegexRule;
	}

	public List<String> getCardNoCmds() {
		return cardNoCmds;
	}

	public void setCardNoCmds(List<String> cardNoCmds) {
		this.cardNoCmds = cardNoCmds;
	}

	public String getCardNoRegexRule() {
		return cardNoRegexRule;
	}

	public void setCardNoRegexRule(String cardNoRegexRule) {
		this.cardNoRegexRule = cardNoRegexRule;
	}

	public String getButtonName() {
		return buttonName;
	}

	public void setButtonName(String buttonName) {
		this.buttonName = buttonName;
	}

	public String getEnableDeleteYN() {
		return enableDeleteYN;
	}

	public void setEnableDeleteYN(String enableDeleteYN) {
		this.enableDeleteYN = enableDeleteYN;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}
}
