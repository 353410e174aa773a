package cn.sysavex.wallet.client.framework.api;

public interface SyncDataListener extends NetworkListener {
	public void onFinishedSync();
	public void onFailed(int errorCode, String errorMsg);
	public void onNoSE();
}
