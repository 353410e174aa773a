/*
 * Callback that receives a page of _Brand items with its PageInfo, or an onError call that carries
 * no arguments.
 */
package cn.sysavex.wallet.client.framework.api;

import cn.sysavex.wallet.client.framework.api.http.model.PageInfo;
import cn.sysavex.wallet.client.framework.model._Brand;

import java.util.Vector;

public interface GetBrandListListener extends NetworkListener {
	public void onList(Vector<_Brand> list, PageInfo pageInfo);
	public void onError();
}
