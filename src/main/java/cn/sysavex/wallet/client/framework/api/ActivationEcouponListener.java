package cn.sysavex.wallet.client.framework.api;

/**
 * For asynchronously returning the result of getting activation state
 */
public interface ActivationEcouponListener extends NetworkListener {

	/**
	 * For asynchronously returning the result of getting activation state.
	 */
	public void onFinished();

	/**
	 * For asynchronously returning that activation ecoupon fail.
	 * 
	 * @param returnCode
	 *            the error code returned
	 * @param errMsg
	 *            the error message returned
	 */
	public void onActivationFailed(int returnCode, String errMsg);

	/**
	 * For asynchronously returning that no se.
	 */
	public void onNoSe();

}
