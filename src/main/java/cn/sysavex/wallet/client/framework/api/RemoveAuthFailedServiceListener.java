/*
 * Answer to dropping auth-failed services; a failure gives a code and message.
 */
package cn.sysavex.wallet.client.framework.api;

public interface RemoveAuthFailedServiceListener extends NetworkListener {
	public void onSuccess();
	public void onFailed(int errorCode, String errorMsg);
}
