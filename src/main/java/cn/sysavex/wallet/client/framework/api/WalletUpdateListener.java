/*
 * Update-check callbacks: no update, an optional or a mandatory update (each given three strings),
 * or a failure with code and message; NetworkListener's callbacks are inherited.
 */
package cn.sysavex.wallet.client.framework.api;

public interface WalletUpdateListener extends NetworkListener {
	public void onNoUpdate();
	public void onOptionalUpdate(String updateUrl, String appversionDesc, String appVersionName);
	public void onMandatoryUpdate(String updateUrl, String appversionDesc, String appVersionName);
	public void onFailed(int errorCode, String errorMsg);
}
