/*
 * Request bean with mobileId and serviceid strings, both null until set. Because serviceid is
 * lower-case here, its accessors are getServiceid and setServiceid.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

public class RequestMembershipIssueRq {

	private String mobileId;
	private String serviceid;
	
	public String getMobileId() {
		return mobileId;
	}
	public void setMobileId(String mobileId) {
		this.mobileId = mobileId;
	}
	public String getServiceid() {
		return serviceid;
	}
	public void setServiceid(String serviceid) {
		this.serviceid = serviceid;
	}
	
}
