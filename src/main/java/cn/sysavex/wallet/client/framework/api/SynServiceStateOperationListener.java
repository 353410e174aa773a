package cn.sysavex.wallet.client.framework.api;

/**
 * Result of reporting a service's subscription state to the wallet server.
 */
public interface SynServiceStateOperationListener extends NetworkListener {
	public void onSuccess();

	public void onFail(int errorCode, String errorMsg);
}
