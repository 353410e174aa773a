/*
 * Three callbacks with no arguments, reporting exists, not exists, or no SE.
 */
package cn.sysavex.wallet.client.framework.api;

public interface getApplicationListener {
	public void onExist();
	public void notExist();
	public void noSE();
}
