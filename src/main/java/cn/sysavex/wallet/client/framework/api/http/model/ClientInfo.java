package cn.sysavex.wallet.client.framework.api.http.model;

/**
 * The phone in a mobile auth request: the SIM's mobile id and the language.
 */
public class ClientInfo {
	private String mobileId;
	private String language;

	public ClientInfo(String mobileId, String language) {
		this.mobileId = mobileId;
		this.language = language;
	}

	public String getMobileId() {
		return mobileId;
	}

	public void setMobileId(String mobileId) {
		this.mobileId = mobileId;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}
}
