package cn.sysavex.wallet.client.framework.api;

/**
 * Callbacks for ecoupon account authentication. onAuthFail carries no error code or message.
 */
public interface AuthListener extends NetworkListener {

	/**
	 * Asynchronously get notified that it succeed in authentication of the ecoupon account.
	 */
	public void onAuthSuccess();

	/**
	 * Asynchronously get notified that it failed in authentication of the ecoupon account.
	 */
	public void onAuthFail();

}
