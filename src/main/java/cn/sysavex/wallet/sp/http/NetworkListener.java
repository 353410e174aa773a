/*
 * Callbacks a request reports for no network, no response or a session timeout.
 */
package cn.sysavex.wallet.sp.http;

public interface NetworkListener {
	
	/**
	 * 当前网络不可用 
	 */
	void onNoNetwork();
	/**
	 * 未收到网络请求返回的数据
	 */
	void onNoResponse();
	/**
	 * 会话超时
	 */
	void onSessionTimeOut();

}
