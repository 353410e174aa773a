/*
 * Request that wraps a single ClientInfo.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

public class MobileAuthRq {

	private ClientInfo clientInfo = null;

	public MobileAuthRq() {}
	
	/**
	 * Builds clientInfo from mobileId and language, passed in that order. The no-argument
	 * constructor leaves clientInfo null instead.
	 */
	public MobileAuthRq(String mobileId, String language) {
		
		this.clientInfo = new ClientInfo( mobileId, language );
		
	}

	public ClientInfo getClientInfo() {
		return clientInfo;
	}
	public void setClientInfo(ClientInfo clientInfo) {
		this.clientInfo = clientInfo;
	}

	
}
