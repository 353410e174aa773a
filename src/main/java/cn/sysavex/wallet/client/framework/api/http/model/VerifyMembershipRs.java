/*
 * Response that adds one hMAC string, null until sethMAC is called.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

public class VerifyMembershipRs extends ResultRs {
	private String hMAC = null;

	public String gethMAC() {
		return hMAC;
	}

	public void sethMAC(String hMAC) {
		this.hMAC = hMAC;
	}
}
