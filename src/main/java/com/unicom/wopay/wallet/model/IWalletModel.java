/*
 * Model contract for the wallet screen: menu actions keyed by menu code, and menu loading that
 * both returns data and reports through a GetDataListener.
 */
package com.unicom.wopay.wallet.model;

import com.unicom.wopay.wallet.model.bean.MenuInfo;

import java.util.ArrayList;

/**
 * 钱包界面model
 */
public interface IWalletModel {
    void takeFunction(String menuCode);
    void takeFunction(String menuCode, String gameinto, String gamecode, int localcode);
    //获取菜单
    ArrayList<MenuInfo> getMenuData(GetDataListener listener);
}
