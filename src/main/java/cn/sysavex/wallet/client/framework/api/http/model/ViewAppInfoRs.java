/*
 * Application view response pairing an SpService with a TransitDetail; the getters return the
 * stored objects themselves.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

import cn.sysavex.wallet.client.framework.model.SpService;
import cn.sysavex.wallet.client.framework.model.TransitDetail;

/**
 * 查看application的响应
 */
public class ViewAppInfoRs extends ResultRs {
	
	private SpService service=null;
	
	/**
	 * Starts null; getTransitDetail returns null until setTransitDetail has stored a value.
	 */
	private TransitDetail transitDetail=null;

	public SpService getService() {
		return service;
	}

	public void setService(SpService service) {
		this.service = service;
	}

	public TransitDetail getTransitDetail() {
		return transitDetail;
	}

	public void setTransitDetail(TransitDetail transitDetail) {
		this.transitDetail = transitDetail;
	}

}
