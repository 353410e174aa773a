package cn.sysavex.wallet.client.framework.api;

/**
 * Result of a membership issue or cancel update on the wallet server.
 */
public interface UpdateListener extends NetworkListener {
	public void onUpdateFail();

	public void onUpdateSuccess();
}
