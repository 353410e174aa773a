package cn.sysavex.wallet.client.framework.api;

/**
 * For asynchronously checking SP application's WoAccountId got from SP with saved WoAccountId which in server.
 */
public interface CheckWoAccountIdListener extends NetworkListener {

	/**
	 * If got onSuccess it means the WoAccountId got from SP is same as the saved WoAccountId which in server.
	 */
	public void onSuccess();

        /**
         * If got onFail it means the WoAccountId got from SP is not the same as the saved WoAccountId which in server.
         *
         * @param returnCode
         *            the error code
         * @param errMsg
         *            the error message
         */
	public void onFail(int returnCode, String errMsg);
}
