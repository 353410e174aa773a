/*
 * Callback with one method per login outcome; only onLoginFail carries a code and message.
 */
package cn.sysavex.wallet.client.framework.api;

public interface LoginListener extends NetworkListener {
	public void onFinished();

	public void onNoSE();

	public void onLoginFail(int code, String message);

	public void onActivationNeeded();
}
