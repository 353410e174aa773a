/*
 * Callbacks reporting a boolean status, a locked state, or no SE.
 */
package cn.sysavex.wallet.client.framework.api;

public interface WmaStateListener {
	public void onWmaState(boolean wmaStatus);
	public void onWmaLocked();
	public void onNoSE();
}
