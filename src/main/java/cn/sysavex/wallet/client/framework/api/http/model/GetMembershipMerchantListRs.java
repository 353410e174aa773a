/*
 * Response that adds a PageInfo and a storeList Vector of MembershipStore entries to the ResultRs
 * fields. Both are plain references that are null until set, and the getters return the stored
 * objects directly.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

import cn.sysavex.wallet.client.framework.model.MembershipStore;

import java.util.Vector;

public class GetMembershipMerchantListRs extends ResultRs {
	
	private PageInfo pageInfo;
	private Vector<MembershipStore> storeList;
	
	public PageInfo getPageInfo() {
		return pageInfo;
	}
	public void setPageInfo(PageInfo pageInfo) {
		this.pageInfo = pageInfo;
	}
	public Vector<MembershipStore> getStoreList() {
		return storeList;
	}
	public void setStoreList(Vector<MembershipStore> storeList) {
		this.storeList = storeList;
	}
	
	
}
