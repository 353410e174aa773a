/*
 * Callbacks for wallet state changes, one method with no arguments for each of five states that an
 * implementer can be told of.
 */
package cn.sysavex.wallet.client.framework.api;

public interface WalletStateListener {
	public void onWalletActivated();
	public void onWalletNotRegistered();
	public void onWalletPreActivated();
	public void onWalletPreTerminated();
	public void onWalletTerminated();
}
