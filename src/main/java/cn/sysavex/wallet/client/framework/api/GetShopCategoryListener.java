/*
 * Callback that receives a Vector of ShopCategory items, or an onError call that carries no
 * details.
 */
package cn.sysavex.wallet.client.framework.api;

import cn.sysavex.wallet.client.framework.model.ShopCategory;

import java.util.Vector;

public interface GetShopCategoryListener extends NetworkListener {
	public void onList(Vector<ShopCategory> categories);
	public void onError();
}
