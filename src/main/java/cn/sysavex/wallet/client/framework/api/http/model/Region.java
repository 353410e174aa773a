package cn.sysavex.wallet.client.framework.api.http.model;

/**
 * A region (province or city) with its code.
 */
public class Region {
	private String regionCd;
	private String regionName;

	public String getRegionCd() {
		return regionCd;
	}

	public void setRegionCd(String regionCd) {
		this.regionCd = regionCd;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}
}
