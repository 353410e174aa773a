/*
 * Callback for wallet menu loading: success gets the menu list, faild carries no details.
 */
package com.unicom.wopay.wallet.model;

import com.unicom.wopay.wallet.model.bean.MenuInfo;

import java.util.ArrayList;

/**
 * 钱包界面数据获取回调方法
 */
public interface GetDataListener {
    void success(ArrayList<MenuInfo> data);
    void faild();
}
