/*
 * Request bean with mobileId, serviceid and cardNumber strings, each null until set. It has the
 * same three fields and accessors as GetMembershipCardInfoRq but is a separate type.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

public class RequestMembershipCardCancelRq {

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
