package cn.sysavex.wallet.sp;

/**
 * Tells an SP app how binding the wallet's service went.
 */
public interface OnServiceConnectedListener {
	public void onConnected();

	public void onDisconnected();

	public void onConnectFailed();
}
