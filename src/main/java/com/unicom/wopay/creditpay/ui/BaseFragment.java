/*
 * Base class for the credit-pay fragments. It holds the context, a WoCreditPay client, the
 * preferences and the host activity's OnFragmentSwitchListener, and it offers amount formatting
 * and a network check that shows a toast when the device is offline.
 */
package com.unicom.wopay.creditpay.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.unicom.wopay.R;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.Tools;

/**
 * The Context constructor sets context, mWcp and myPrefs; after the no-argument constructor (a
 * restored fragment), onAttach sets them from the activity.
 */
@SuppressLint({"NewApi", "ValidFragment"})
public class BaseFragment extends Fragment {
	
	Context context;
	MySharedPreferences myPrefs;
	OnFragmentSwitchListener fragmentSwitchListener;
	String NO_NETWORK="网络不给力...再点一次试试";
	
	WoCreditPay mWcp=null;
	
	public BaseFragment(){
	}
	
	public BaseFragment(Context c){
		context=c;
		mWcp=new WoCreditPay(c);
		myPrefs = new MySharedPreferences(context);
	}

	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement OnFragmentSwitchListener or this cast throws
		// ClassCastException; subclasses use the listener to set titles and switch fragments.
		fragmentSwitchListener=(OnFragmentSwitchListener) activity;
		// Fills the fields only when the Context constructor did not run, so values set there are
		// kept.
		if (context == null) {
			context = activity;
			mWcp = new WoCreditPay(activity);
			myPrefs = new MySharedPreferences(activity);
		}
	}
	
	protected String generateYuan(String fen) {
		// Appends 元 to the converted amount; an empty string gives "0.00 元".
		return  fen.length() > 0 ? Tools.getYuanByFen(fen) + "元"
				: "0.00 元";
	}
	
	/**浮出Toast 定位网络状态
	 * @param tip 网络状态
	 */
	public void showNoNetwork(String tip){
		
		Toast tos=Toast.makeText(context,tip, Toast.LENGTH_LONG);
		tos.setGravity(Gravity.CENTER, 0, 0);
		tos.show();
	}
	
	
	/**
	 * 判断当前手机网路是否可用
	 */
	protected boolean hasNetWork(Fragment f) {   //弹出网络状态
		// Returns false and shows a short toast when AndroidTools reports no connection; the
		// Fragment argument only selects this overload.
		boolean ret = true;

		if (!AndroidTools.isNetworkConnected(context)) {
			Toast.makeText(context,getString(R.string.wopay_comm_network_not_connected),
					Toast.LENGTH_SHORT).show();

			ret = false;
		} else {
			ret = true;
		}
		return ret;
	}
	
	protected boolean hasNetWork(View v) {   //弹出网络状态
		boolean ret = true;

		if (!AndroidTools.isNetworkConnected(context)) {
			Toast.makeText(context, getString(R.string.wopay_comm_network_not_connected),
					Toast.LENGTH_SHORT).show();

			ret = false;
		} else {
			ret = true;
		}
		return ret;
	}

}
