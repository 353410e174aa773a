package cn.sysavex.wallet.client.framework.api;

/**
 * Callbacks for the signature check. Failure carries no code or message.
 */
public interface CheckSPDeviceAppSignatureListener extends NetworkListener {

	/**
	 * For asynchronously get notified that check signature succeed.
	 */
	public void onSuccess();

	/**
	 * For asynchronously get notify that check signature failed.
	 */
	public void onFail();
}
