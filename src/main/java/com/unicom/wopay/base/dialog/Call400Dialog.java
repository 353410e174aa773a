package com.unicom.wopay.base.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import com.unicom.wopay.R;
import com.unicom.wopay.base.BaseDialog;
import com.unicom.wopay.utils.ContinuationClickUtils;

/** Asks to call the customer hotline (used where a password can only be reset by phone). */
public class Call400Dialog extends BaseDialog {
	public Call400Dialog(Context context, int theme, int animation, int gravity, boolean cancle) {
		super(context, theme, animation, gravity, cancle);
	}

	@Override
	protected View initView() {
		View view = LayoutInflater.from(context).inflate(R.layout.call400_dialog, null);
		view.findViewById(R.id.call400_dialog_callBtn).setOnClickListener(this);
		view.findViewById(R.id.call400_dialog_cancelBtn).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (!ContinuationClickUtils.isFastDoubleClick()) {
			if (v.getId() == R.id.call400_dialog_callBtn) {
				context.startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:" + "10188")));
			}
			dismiss();
		}
	}
}
