/*
 * Request carrying a Vector of aid strings. The constructor keeps the caller's Vector reference
 * rather than making a copy.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

import java.util.Vector;

public class GetGuiAppListRq {
	private Vector<String> aidList = null;
	
	public GetGuiAppListRq() { }
	
	public GetGuiAppListRq( Vector<String> aidList ) {
		
		this.aidList = aidList;
		
	}
	
	public Vector<String> getAidList() {
		return aidList;
	}
	public void setAidList(Vector<String> aidList) {
		this.aidList = aidList;
	}
	
	
}
