/*
 * Reply model filled when WalletGateWay.requestCustomerIdbyMobileUID parses the server's answer.
 * Every value is kept as a string or a list of strings, so callers test status and flags as text.
 * The result code and message are inherited from ResultRs.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

/**
 * The customer the SIM belongs to (empty id when unknown) and the wallet status.
 */
public class RequestCustomerIdbyMobileUIDRs extends ResultRs {
	private String customerId;
	/**
	 * Status kept as server text; nothing here maps it to the WalletStateListener callbacks.
	 */
	private String walletStatus;
	/**
	 * Flag kept as a string, not a boolean, so any test of it is a string comparison, and null is
	 * possible besides the flag values.
	 */
	private String customerInfoExistYN;
	/**
	 * Note the mixed casing: this field ends in Yn, the one above in YN, and the accessors follow
	 * each spelling.
	 */
	private String supportModelYn;
	private String name;
	private String idType;
	private String idValue;
	/**
	 * Written as a fully qualified java.util.List because the file imports nothing.
	 */
	private java.util.List<String> welcomeImageUrls;

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getWalletStatus() {
		return walletStatus;
	}

	public void setWalletStatus(String walletStatus) {
		this.walletStatus = walletStatus;
	}

	public String getCustomerInfoExistYN() {
		return customerInfoExistYN;
	}

	public void setCustomerInfoExistYN(String customerInfoExistYN) {
		this.customerInfoExistYN = customerInfoExistYN;
	}

	public String getSupportModelYn() {
		return supportModelYn;
	}

	public void setSupportModelYn(String supportModelYn) {
		this.supportModelYn = supportModelYn;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIdType() {
		return idType;
	}

	public void setIdType(String idType) {
		this.idType = idType;
	}

	public String getIdValue() {
		return idValue;
	}

	public void setIdValue(String idValue) {
		this.idValue = idValue;
	}

	public java.util.List<String> getWelcomeImageUrls() {
		return welcomeImageUrls;
	}

	public void setWelcomeImageUrls(java.util.List<String> welcomeImageUrls) {
		this.welcomeImageUrls = welcomeImageUrls;
	}
}
