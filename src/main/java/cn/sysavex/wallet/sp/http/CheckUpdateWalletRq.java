/*
 * Carries the wallet id, the installed version and the device IMEI for the update check. The
 * constructor sets all three values, and each setter replaces one of them.
 */
package cn.sysavex.wallet.sp.http;

/**
 * Asks the wallet server whether a newer wallet than version is offered.
 */
public class CheckUpdateWalletRq {
	private String walletId;
	private String version;
	private String imei;

	public CheckUpdateWalletRq(String walletId, String version, String imei) {
		this.walletId = walletId;
		this.version = version;
		this.imei = imei;
	}

	public String getWalletId() {
		return walletId;
	}

	public void setWalletId(String walletId) {
		this.walletId = walletId;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}
}
