/*
 * Request carrying a single prvId string, null until setPrvId is called.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

public class GetRegionListRq {
	private String prvId = null;

	public String getPrvId() {
		return prvId;
	}

	public void setPrvId(String prvId) {
		this.prvId = prvId;
	}
	
}
