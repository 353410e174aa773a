package cn.sysavex.wallet.client.framework.api;

/**
 * 用于返回退出登录请求的结果，当该请求没有正常完成时，将告知本次失败的原因及相关出错信息。
 */
public interface LogoutWalletClietnListener extends NetworkListener {
	/**
	 * 退出登录操作成功返回后调用
	 */
	public void onLogoutSucess();
	/**
	 * 退出登录操作 未成功返回后调用
	 */
	public void onLogoutFail();
	
}
