/*
 * Extends ResultRs with serviceList, a Vector of SpService entries that starts null and is
 * replaced as a whole by setServiceList.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

import cn.sysavex.wallet.client.framework.model.SpService;

import java.util.Vector;

public class GetMyAppListRs extends ResultRs {
	private Vector<SpService> serviceList = null;

	public Vector<SpService> getServiceList() {
		return serviceList;
	}

	public void setServiceList(Vector<SpService> serviceList) {
		this.serviceList = serviceList;
	}
	
}
