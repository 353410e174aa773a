package cn.sysavex.wallet.client.framework.api;

/**
 * API for callback of Scan code pay activation.
 */
public interface ActivationScanCodePayListener extends NetworkListener {

	/**
	 * Called when Scan code pay activate finished.
	 */
	public void onFinished();

	/** Callback when Scan code pay activate fail.
	 *
	 * @param returnCode the error code returned
	 * @param errMsg     the error message returned
	 */
	public void onActivationFailed(int returnCode, String errMsg);

	/** Callback when no se.
	 *
	 */
	public void onNoSe();
}
