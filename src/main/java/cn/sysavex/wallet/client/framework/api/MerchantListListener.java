/*
 * Callback that receives a Vector of MembershipStore items with that page's PageInfo, or an error
 * code and message; MerchantListManager.getMerchantList never passes onList a null vector.
 */
package cn.sysavex.wallet.client.framework.api;

import cn.sysavex.wallet.client.framework.api.http.model.PageInfo;
import cn.sysavex.wallet.client.framework.model.MembershipStore;

import java.util.Vector;

public interface MerchantListListener extends NetworkListener {
	public void onList(Vector<MembershipStore> list, PageInfo pageInfo);
	public void onError(int code, String message);
}
