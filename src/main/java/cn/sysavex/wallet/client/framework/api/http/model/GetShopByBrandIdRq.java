/*
 * Request bean with brandId and regionName strings and a PageInfo.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

public class GetShopByBrandIdRq {

	/**
	 * This is the only constructor, so every instance starts with a PageInfo built from pageNumber
	 * and pageSize. brandId and regionName stay null until they are set.
	 */
	public GetShopByBrandIdRq( int pageNumber, int pageSize ) {
		
		pageInfo = new PageInfo(pageNumber, pageSize);		
		
	}
	
	public String getBrandId() {
		return brandId;
	}

	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	private String brandId;
	private String regionName;
	private PageInfo pageInfo;
	
	public PageInfo getPageInfo() {
		return pageInfo;
	}
	public void setPageInfo(PageInfo pageInfo) {
		this.pageInfo = pageInfo;
	}
	
}
