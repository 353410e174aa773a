package cn.sysavex.wallet.client.framework.api;

/**
 * Callbacks for the activation flow. On onActivationNeeded, the client must activate the SE
 * locally first, then activate the app.
 */
public interface ActivationListener extends NetworkListener {
	/**
	 * Asynchronously get notified after the activation has finished
	 */
	public void onFinished();

	/**
	 * Asynchronously get notified that it failed in getting the state of SE and/or APP activation.
	 * 
	 * @param returnCode
	 *            the error code indicating the error type
	 * @param errMsg
	 *            the error message
	 */
	public void onGettingStateFailed(int returnCode, String errMsg);

	/**
	 * Callback when no se client is available
	 */
	public void onNoSe();

	/**
	 * Asynchronously get notified that activation is needed again. <br>
	 * Client should handle the situation by: <br>
	 * (1) local activate SE. <br>
	 * (2) activate APP. <br>
	 */
	public void onActivationNeeded();
}
