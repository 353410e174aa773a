/*
 * Response holding two separate Vectors, one of Brand and one of BrandCategory, on top of the
 * ResultRs fields. Nothing in this class links the two lists, and either one is null until its
 * setter runs.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

import cn.sysavex.wallet.client.framework.model.Brand;
import cn.sysavex.wallet.client.framework.model.BrandCategory;

import java.util.Vector;

public class GetCategoryAndBrandRs extends ResultRs {
	
	private Vector<Brand> brandList;
	private Vector<BrandCategory> brandCategoryList;
	public Vector<Brand> getBrandList() {
		return brandList;
	}
	public void setBrandList(Vector<Brand> brandList) {
		this.brandList = brandList;
	}
	public Vector<BrandCategory> getBrandCategoryList() {
		return brandCategoryList;
	}
	public void setBrandCategoryList(Vector<BrandCategory> brandCategoryList) {
		this.brandCategoryList = brandCategoryList;
	}
	
	
}
