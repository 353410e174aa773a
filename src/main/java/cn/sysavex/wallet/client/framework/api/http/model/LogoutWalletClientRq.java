/*
 * Request carrying one woAccountId string, null until setWoAccountId stores a value.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

public class LogoutWalletClientRq {
	private String woAccountId;

	public String getWoAccountId() {
		return woAccountId;
	}
	public void setWoAccountId(String woAccountId) {
		this.woAccountId = woAccountId;
	}

	
	
}
