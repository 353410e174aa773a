/*
 * Callbacks with no arguments, one for each state a listener can be told of.
 */
package cn.sysavex.wallet.client.framework.api;

public interface WoStateListener {
	public void onWoActivated();
	public void onWoNotRegistered();
	public void onWoPreActivated();
	public void onTerminated();
}
