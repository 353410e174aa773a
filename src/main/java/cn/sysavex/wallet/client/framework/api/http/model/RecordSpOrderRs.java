/*
 * Adds a package-private customerSpOrderRs string to ResultRs, which can be read and set through
 * its accessors.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

public class RecordSpOrderRs extends ResultRs {
	String customerSpOrderRs;

	public String getCustomerSpOrderRs() {
		return customerSpOrderRs;
	}

	public void setCustomerSpOrderRs(String customerSpOrderRs) {
		this.customerSpOrderRs = customerSpOrderRs;
	}
}
