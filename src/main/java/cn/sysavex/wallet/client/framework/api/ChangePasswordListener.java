package cn.sysavex.wallet.client.framework.api;

/**
 * Callbacks for a password change. Only the failure callback carries a code and message.
 */
public interface ChangePasswordListener extends NetworkListener {

	/**
	 * Asynchronously get notified that it succeed in changing password.
	 */
	public void onSuccess();

	/**
	 * Asynchronously get notify that failed to change password.
	 */
	public void onFail(int returnCode, String errMsg);
}
