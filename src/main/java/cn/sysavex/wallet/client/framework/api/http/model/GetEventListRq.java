/*
 * Request bean with a PageInfo and a Vector of Condition entries, both null unless they are set.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

import java.util.Vector;

public class GetEventListRq {
	
	public GetEventListRq() { }
	
	/**
	 * Builds pageInfo from pageNumber and pageSize; conditionList stays null until
	 * setConditionList is called.
	 */
	public GetEventListRq( int pageNumber, int pageSize ) {
		
		pageInfo = new PageInfo(pageNumber, pageSize);		
		
	}
	
	private PageInfo pageInfo = null;
	private Vector<Condition> conditionList = null;
	
	public PageInfo getPageInfo() {
		return pageInfo;
	}
	public void setPageInfo(PageInfo pageInfo) {
		this.pageInfo = pageInfo;
	}
	public Vector<Condition> getConditionList() {
		return conditionList;
	}
	public void setConditionList(Vector<Condition> conditionList) {
		this.conditionList = conditionList;
	}
		
	
}
