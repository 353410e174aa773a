/*
 * Adds the download URL result and a server error code and message to the network callbacks.
 */
package cn.sysavex.wallet.sp.http;

public interface WalletUpdateListener extends NetworkListener {
	void downloadWallet(String url);
	
	void onFailed(int code,String message);
}
