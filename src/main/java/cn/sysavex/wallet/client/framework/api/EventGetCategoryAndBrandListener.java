package cn.sysavex.wallet.client.framework.api;

import cn.sysavex.wallet.client.framework.model.Brand;
import cn.sysavex.wallet.client.framework.model.BrandCategory;

import java.util.Vector;

/**
 * Delivers brands and brand categories together in one onList call. onError carries no code or
 * message.
 */
public interface EventGetCategoryAndBrandListener extends NetworkListener {
	/**
	 * For asynchronously getting brand list. 
	 * 
	 * @param brandList
	 * 					a list of brand
	 * @param brandCategoryList
	 * 					a list of event category
	 */
	public void onList(Vector<Brand> brandList, Vector<BrandCategory> brandCategoryList);

	/**
	 * For asynchronously getting notified of an error that occurred while getting the brand list.
	 */
	public void onError();
	
}
