/*
 * Request bean pairing a PageInfo with a Vector of Condition entries. It has no explicit
 * constructor, so both fields start null and are filled only through the setters.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

import java.util.Vector;

public class SearchAppListRq {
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
