/*
 * Callback that receives a List of EventStore items with its PageInfo, or an onError call that
 * carries no code or message.
 */
package cn.sysavex.wallet.client.framework.api;

import cn.sysavex.wallet.client.framework.api.http.model.PageInfo;
import cn.sysavex.wallet.client.framework.model.EventStore;

import java.util.List;

public interface GetShopListByBrandIdListener extends NetworkListener {
	public void onList(List<EventStore> shopList, PageInfo pageInfo);
	public void onError();
}
