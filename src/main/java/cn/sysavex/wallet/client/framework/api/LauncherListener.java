/*
 * Callback with one method per outcome; onNeedActivate passes an activation ID and message, and
 * onFailed passes a code and message.
 */
package cn.sysavex.wallet.client.framework.api;

public interface LauncherListener extends NetworkListener {
	public void onLocked();

	public void onCompleted();

	public void onNeedActivate(String activationId, String activationMsg);

	public void onFailed(int code, String message);

	public void onNoRegistration();

	public void onNoSE();
}
