package cn.sysavex.wallet.client.framework.api;

public interface WalletActivationListener extends NetworkListener {
	public void onSuccess();
	public void onFail(int errorCode, String failMsg);
}
