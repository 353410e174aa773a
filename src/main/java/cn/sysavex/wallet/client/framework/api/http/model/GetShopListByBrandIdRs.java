/*
 * Response that adds a PageInfo and a List of EventStore entries to ResultRs. The fields are
 * package-private, so other classes in this package can read and write them without going through
 * the accessors.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

import cn.sysavex.wallet.client.framework.model.EventStore;

import java.util.List;

public class GetShopListByBrandIdRs extends ResultRs {
   PageInfo pageInfo;
   List<EventStore> storeList;

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    public List<EventStore> getStoreList() {
        return storeList;
    }

    public void setStoreList(List<EventStore> storeList) {
        this.storeList = storeList;
    }
}
