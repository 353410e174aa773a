/*
 * Extends ResultRs with one appletAid string, which stays null until setAppletAid is called.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

public class CheckSPDeviceAppSignatureRs extends ResultRs {
	
	private String appletAid;
	
	public String getAppletAid() {
		return appletAid;
	}
	public void setAppletAid(String appletAid) {
		this.appletAid = appletAid;
	}
}
