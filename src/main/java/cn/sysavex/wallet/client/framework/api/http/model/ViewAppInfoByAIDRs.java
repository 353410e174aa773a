/*
 * Response holding one SpService, which stays null until setService runs, plus whatever ResultRs
 * carries.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

import cn.sysavex.wallet.client.framework.model.SpService;

public class ViewAppInfoByAIDRs extends ResultRs {
	
	private SpService service;

	public SpService getService() {
		return service;
	}

	public void setService(SpService service) {
		this.service = service;
	}

}
