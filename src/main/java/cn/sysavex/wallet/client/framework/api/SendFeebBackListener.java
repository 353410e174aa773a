package cn.sysavex.wallet.client.framework.api;

public interface SendFeebBackListener extends NetworkListener {
	public void onSuccess();
	public void onFail();
}
