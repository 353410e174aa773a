package cn.sysavex.wallet.client.framework.api;

public interface SearchDataListener {
	public void onFound();
	public void onNotFound();
}
