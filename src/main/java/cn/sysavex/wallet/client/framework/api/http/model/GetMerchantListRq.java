/*
 * Request bean with a brandId string, a PageInfo and a Vector of Condition entries, all null by
 * default.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

import java.util.Vector;

public class GetMerchantListRq {
	private String brandId = null;
	private PageInfo pageInfo = null;
	private Vector<Condition> conditionList = null;
		
	public GetMerchantListRq() { }
	/**
	 * Fills only pageInfo from pageNumber and pageSize; brandId and conditionList stay null until
	 * their own setters run.
	 */
	public GetMerchantListRq( int pageNumber, int pageSize ) {
		
		pageInfo = new PageInfo(pageNumber, pageSize);		
		
	}
	
	public PageInfo getPageInfo() {
		return pageInfo;
	}
	public void setPageInfo(PageInfo pageInfo) {
		this.pageInfo = pageInfo;
	}

	public String getBrandId() {
		return brandId;
	}
	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}
	public Vector<Condition> getConditionList() {
		return conditionList;
	}
	public void setConditionList(Vector<Condition> conditionList) {
		this.conditionList = conditionList;
	}
	
	
}
