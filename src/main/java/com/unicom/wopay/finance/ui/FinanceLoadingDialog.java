/*
 * A progress dialog that shows a custom loading layout, cannot be cancelled with Back and reports
 * every touch as handled, so it stays up until code dismisses it.
 */
package com.unicom.wopay.finance.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.unicom.wopay.R;

public class FinanceLoadingDialog extends ProgressDialog {

	ImageView iv_circle;
	private Context ctx;

	public FinanceLoadingDialog(Context context) {
		super(context);
		ctx = context;
	}

	public FinanceLoadingDialog(Context context, int theme) {
		super(context, theme);
		ctx = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wopay_finance_dialog_loading);
		setCancelable(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true consumes each touch, including touches outside the dialog.
		return true;
	}

	@Override
	public void show() {
		super.show();
	}
}
