/*
 * Request bean of three strings: mobileId, serviceid and cardNumber, all null until set. The
 * lower-case serviceid gives the accessors getServiceid and setServiceid, unlike serviceId in
 * CheckUpdateAppRq.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

public class GetMembershipCardInfoRq {

	private String mobileId;
	private String serviceid;
	private String cardNumber;
	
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
	public String getCardNumber() {
		return cardNumber;
	}
	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}
	
}
