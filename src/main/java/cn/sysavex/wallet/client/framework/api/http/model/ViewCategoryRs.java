/*
 * Response that carries a Vector of Category objects on top of ResultRs.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

import cn.sysavex.wallet.client.framework.model.Category;

import java.util.Vector;

public class ViewCategoryRs extends ResultRs {
	
	private Vector<Category> categoryList=null;

	/**
	 * May return null, since the list is only assigned by setCategoryList.
	 */
	public Vector<Category> getCategoryList() {
		return categoryList;
	}

	public void setCategoryList(Vector<Category> categoryList) {
		this.categoryList = categoryList;
	}

}
