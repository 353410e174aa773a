/*
 * Request body for the customer lookup that WalletGateWay.requestCustomerIdbyMobileUID posts: an
 * identifier string and a type naming what kind of identifier it is.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

/**
 * Looks up the customer by a SIM id (uidType ICCID).
 */
public class RequestCustomerIdbyMobileUIDRq {
	private String mobileUid;
	private String uidType;

	/**
	 * Both values are stored as given; neither is checked for null or empty.
	 */
	public RequestCustomerIdbyMobileUIDRq(String mobileUid, String uidType) {
		this.mobileUid = mobileUid;
		this.uidType = uidType;
	}

	public String getMobileUid() {
		return mobileUid;
	}

	public void setMobileUid(String mobileUid) {
		this.mobileUid = mobileUid;
	}

	public String getUidType() {
		return uidType;
	}

	public void setUidType(String uidType) {
		this.uidType = uidType;
	}
}
