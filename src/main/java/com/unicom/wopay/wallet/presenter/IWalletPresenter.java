/*
 * Presenter contract for the wallet screen, generic in its view type. It attaches and drops a
 * view, fetches menu items through a listener, and runs a function either by online URL or by
 * local name.
 */
package com.unicom.wopay.wallet.presenter;

import com.unicom.wopay.wallet.model.GetDataListener;
import com.unicom.wopay.wallet.model.bean.MenuInfo;

import java.util.ArrayList;

public interface IWalletPresenter<V> {
    
    public void onDropView();
    
    public void onTakeView(V view);

    public ArrayList<MenuInfo> getMenuData(GetDataListener dataListener);
    
    public void takeFunctionWithOnline(String url ,String title, String moudleName , int position);
    
    public void takeFunctionWithLocal(String function);
}
