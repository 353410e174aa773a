/*
 * Dialog with a call button and a cancel button. Call starts a phone call to the fixed number
 * 10188, and cancel dismisses the dialog.
 */
package com.unicom.wopay.me.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import com.unicom.wopay.R;
import com.unicom.wopay.base.BaseDialog;
import com.unicom.wopay.utils.ContinuationClickUtils;

/**
 * 客服热线拨打弹出窗口
 *
 */
public class MoreHotlineDailog extends BaseDialog {
	/**
	 * Passes every argument straight to BaseDialog.
	 */
	public MoreHotlineDailog(Context context, int theme, int animation,
			int gravity, boolean cancle) {
		super(context, theme, animation, gravity, cancle);
	}

	@Override
	protected View initView() {
		// Both buttons use this dialog as their listener, so onClick tells them apart by view id.
		View view = LayoutInflater.from(context).inflate(R.layout.wopay_me_more_hotline, null);
		view.findViewById(R.id.wopay_me_more_hotline_callBtn).setOnClickListener(this);
		view.findViewById(R.id.wopay_me_more_hotline_cancelBtn).setOnClickListener(this);
		return view;
	}
	

	@Override
	public void onClick(View v) {
		// Clicks that come too quickly after the previous one are ignored, which keeps a double
		// tap from starting two calls.
		if(!ContinuationClickUtils.isFastDoubleClick()){
			if(v.getId() == R.id.wopay_me_more_hotline_callBtn){
	            // ACTION_CALL dials at once without a dialer confirmation and needs the CALL_PHONE
	            // permission. The dialog stays open after the call starts.
	            Intent intent = new Intent("android.intent.action.CALL",  
	                    Uri.parse("tel:" + "10188"));  
	            context.startActivity(intent);  
			}
			if(v.getId() == R.id.wopay_me_more_hotline_cancelBtn){
				dismiss();
			}
		}
	}

}
