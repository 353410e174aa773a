/*
 * Extends ResultRs with appList, a Vector of SpService entries that stays null until setAppList is
 * called.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

import cn.sysavex.wallet.client.framework.model.SpService;

import java.util.Vector;

public class GetGuiAppListRs extends ResultRs {
	private Vector<SpService> appList = null;

	public Vector<SpService> getAppList() {
		return appList;
	}

	public void setAppList(Vector<SpService> appList) {
		this.appList = appList;
	}
	
}
