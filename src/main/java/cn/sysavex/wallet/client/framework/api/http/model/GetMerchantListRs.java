package cn.sysavex.wallet.client.framework.api.http.model;

import java.util.Vector;
import cn.sysavex.wallet.client.framework.model.Merchant;

/**
 * Shops of a brand.
 */
public class GetMerchantListRs extends ResultRs {
	private Vector<Merchant> storeList;
	private PageInfo pageInfo;

	public GetMerchantListRs() {
		// MerchantListManager writes exception markers into the result of an empty reply
		setResult(new Result());
	}

	public Vector<Merchant> getStoreList() {
		return storeList;
	}

	public void setStoreList(Vector<Merchant> storeList) {
		this.storeList = storeList;
	}

	public PageInfo getPageInfo() {
		return pageInfo;
	}

	public void setPageInfo(PageInfo pageInfo) {
		this.pageInfo = pageInfo;
	}
}
