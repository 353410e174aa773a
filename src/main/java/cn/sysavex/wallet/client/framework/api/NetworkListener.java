package cn.sysavex.wallet.client.framework.api;

/**
 * 
 * 网络请求失败、会话超时或未授权时的回调接口。
 * 
 */
public interface NetworkListener {
	/**
	 * 当指定的特定方法调用后，如果与网络通信异常，本方法将被调用。
	 * 如果在方法注释中未注明会调用本方法，将不会被调用。
	 */
	public void onNoNetwork();

	/**
	 * 当指定的特定方法调用后，如果没有返回预期结果，本方法将被调用。
	 * 如果在方法注释中未注明会调用本方法，将不会被调用。
	 */
	public void onNoResponse();

	/**
	 * 当指定的特定方法调用后，如果会话超时或令牌过期，本方法将被调用。
	 * 如果在方法注释中未注明会调用本方法，将不会被调用。
	 */
	public void onSessionTimeOut();

	/**
	 * 当指定的特定方法调用后，如果没有SP业务请求的授权，则本方法将被调用。
	 * 如果在方法注释中未注明会调用本方法，将不会被调用。
	 */
	public void onNoAuthorized();
}
