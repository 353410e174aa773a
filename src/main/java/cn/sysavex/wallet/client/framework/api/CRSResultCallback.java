package cn.sysavex.wallet.client.framework.api;

/**
 * For asynchronously get notified of notify operations result
 */
public interface CRSResultCallback {

	/**
	 * For asynchronously get notified After notify operations succeed
	 */
	public void onSuccess();

	/**
	 * For asynchronously get notified when notify operations fail
	 * 
	 * @param result
	 *            the result of the failed operation
	 */
	public void onFail(Object result);
}
