/*
 * Request bean pairing a serviceId string with an appVersion string. Both default to null, and the
 * two-argument constructor takes serviceId first and appVersion second.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

public class CheckUpdateAppRq {
	private String serviceId = null;;
	private String appVersion = null;
	
	public CheckUpdateAppRq() {}
	
	public CheckUpdateAppRq(String serviceId, String appVersion) {
		this.serviceId = serviceId;
		this.appVersion = appVersion;
	}
	
	public String getServiceId() {
		return serviceId;
	}
	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}
	public String getAppVersion() {
		return appVersion;
	}
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	
}
