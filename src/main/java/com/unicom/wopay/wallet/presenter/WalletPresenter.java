/*
 * Implements the wallet presenter by passing each call straight to a WalletModel built from the
 * constructor's Context. The view attach and drop hooks are empty, so no view reference is kept.
 */
package com.unicom.wopay.wallet.presenter;

import android.content.Context;

import com.unicom.wopay.wallet.model.GetDataListener;
import com.unicom.wopay.wallet.model.WalletModel;
import com.unicom.wopay.wallet.model.bean.MenuInfo;
import com.unicom.wopay.wallet.view.IWalletMainView;

import java.util.ArrayList;

public class WalletPresenter implements IWalletPresenter<IWalletMainView> {

	private WalletModel mWalletModel = null;

	public WalletPresenter(Context context) {
		mWalletModel = new WalletModel(context);
	}

	@Override
	public void onDropView() {

	}

	@Override
	public void onTakeView(IWalletMainView view) {

	}

	@Override
	public ArrayList<MenuInfo> getMenuData(GetDataListener dataListener) {
		return mWalletModel.getMenuData(dataListener);
	}

	@Override
	public void takeFunctionWithLocal(String function) {
		mWalletModel.takeFunction(function);
	}

	@Override
	public void takeFunctionWithOnline(String url, String title, String moudleName, int position) {
		// Online functions use the four-argument takeFunction overload, while local ones use the
		// one-argument overload.
		mWalletModel.takeFunction(url, title, moudleName, position);
		
	}

}
