/*
 * Reply model of the brand list call: a Vector of Brand entries plus the paging values, with the
 * result code and message inherited from ResultRs.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

import java.util.Vector;
import cn.sysavex.wallet.client.framework.model.Brand;

/**
 * Brands having events.
 */
public class GetBrandListRs extends ResultRs {
	private Vector<Brand> brand;
	private PageInfo pageInfo;

	public Vector<Brand> getBrand() {
		return brand;
	}

	public void setBrand(Vector<Brand> brand) {
		this.brand = brand;
	}

	public PageInfo getPageInfo() {
		return pageInfo;
	}

	public void setPageInfo(PageInfo pageInfo) {
		this.pageInfo = pageInfo;
	}
}
