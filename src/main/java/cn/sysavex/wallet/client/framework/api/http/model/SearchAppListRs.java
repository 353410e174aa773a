/*
 * Search response carrying paging details and a Vector of SpService entries, on top of what
 * ResultRs holds.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

import cn.sysavex.wallet.client.framework.model.SpService;

import java.util.Vector;

public class SearchAppListRs extends ResultRs {
	
	private PageInfo pageInfo=null;
	
	private Vector<SpService> serviceList=null;

	public PageInfo getPageInfo() {
		return pageInfo;
	}

	public void setPageInfo(PageInfo pageInfo) {
		this.pageInfo = pageInfo;
	}

	/**
	 * Returns the stored Vector itself, so edits by the caller change this response; it is null
	 * until set.
	 */
	public Vector<SpService> getServiceList() {
		return serviceList;
	}

	public void setServiceList(Vector<SpService> serviceList) {
		this.serviceList = serviceList;
	}

}
