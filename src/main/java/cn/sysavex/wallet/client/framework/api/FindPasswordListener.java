package cn.sysavex.wallet.client.framework.api;

/**
 *This interface is used to return the result of 'FindPassword' request, 
 *when the request dose not completed normally, this interface will tell you 
 *the reason and the error message.
 *<br><br>
 *这个接口用于返回“找回密码”请求的结果，当该请求没有正常完成时，将告知本次失败的原因及相关出错信息。
 *
 */
public interface FindPasswordListener extends NetworkListener {
	/**
	 * “找回密码”操作成功返回后调用，
	 * 客户端可处理结束画面
	 */
	void onSuccess();
	/**
	 * “找回密码”操作失败后调用，
	 * 告知本次失败的原因及相关出错信息， 
	 * 客户端将显示本次失败的出错信息
	 * @param code		失败原因代码
	 * @param message	本次失败的出错信息内容
	 */
	void onFail(int code,String message);
}
