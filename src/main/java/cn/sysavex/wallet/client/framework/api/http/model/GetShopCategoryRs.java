/*
 * Response that adds a Vector of ShopCategory items, held in allShopCategory, to the ResultRs
 * fields. It is null until setAllShopCategory stores a list.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

import cn.sysavex.wallet.client.framework.model.ShopCategory;

import java.util.Vector;

public class GetShopCategoryRs extends ResultRs {

    private Vector<ShopCategory> allShopCategory;

    public Vector<ShopCategory> getAllShopCategory() {
        return allShopCategory;
    }

    public void setAllShopCategory(Vector<ShopCategory> allShopCategory) {
        this.allShopCategory = allShopCategory;
    }
}
