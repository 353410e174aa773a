package com.unicom.wopay.base.dialog;

import android.content.Context;

import com.unicom.wopay.R;

/** MyAlertDialog on a white panel (the bank-choice pickers). */
public class MyAlertDialogWhite extends MyAlertDialog {

	public MyAlertDialogWhite(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder extends MyAlertDialog.Builder {
		public Builder(Context context) {
			super(context);
		}

		@Override
		protected int layout() {
			return R.layout.wopay_my_alert_dialog_white;
		}
	}
}
