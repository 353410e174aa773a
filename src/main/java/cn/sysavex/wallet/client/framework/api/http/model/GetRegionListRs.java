/*
 * Response that adds a regionList Vector of Region entries to ResultRs; it is null until
 * setRegionList runs.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

import java.util.Vector;

public class GetRegionListRs extends ResultRs {

	private Vector<Region> regionList;

	public Vector<Region> getRegionList() {
		return regionList;
	}

	public void setRegionList(Vector<Region> regionList) {
		this.regionList = regionList;
	}
	
}
