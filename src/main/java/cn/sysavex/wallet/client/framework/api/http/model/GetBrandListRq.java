/*
 * Request bean combining a PageInfo with a Vector of Condition entries. Both are null by default,
 * and each setter stores the reference it receives without copying it.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

import java.util.Vector;

public class GetBrandListRq {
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
