/*
 * Request bean holding a mobileUid string and an imei string. Both start null and are filled
 * either by the two-argument constructor, which takes mobileUid first, or by the setters.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

public class CheckChangeDeviceRq {
	private String mobileUid = null;
	private String imei = null;
	
	public CheckChangeDeviceRq() {}
	
	public CheckChangeDeviceRq(String mobileUid, String imei) {
		this.mobileUid = mobileUid;
		this.imei = imei;
	}
	
	public String getMobileUid() {
		return mobileUid;
	}
	public void setMobileUid(String mobileUid) {
		this.mobileUid = mobileUid;
	}
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
}
