/*
 * Response that adds a Vector of _Brand entries in brandList and a PageInfo to the ResultRs
 * fields. Both stay null until their setters store a value.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

import cn.sysavex.wallet.client.framework.model._Brand;

import java.util.Vector;

public class GetBrandByCategoryRs extends ResultRs {
	
	private Vector<_Brand> brandList;
	private PageInfo pageInfo;
	
	public Vector<_Brand> getBrandList() {
		return brandList;
	}
	public void setBrandList(Vector<_Brand> brandList) {
		this.brandList = brandList;
	}
	public PageInfo getPageInfo() {
		return pageInfo;
	}
	public void setPageInfo(PageInfo pageInfo) {
		this.pageInfo = pageInfo;
	}
}
