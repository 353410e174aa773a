package cn.sysavex.wallet.client.framework.api;

public interface TncListener extends NetworkListener {
	public void onSuccess(String tnc);
	public void onFail(String msg);
}
