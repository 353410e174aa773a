/*
 * Click listener that shows a progress dialog on the delete activity and then asks that activity
 * to submit the delete.
 */
package com.sp_11003000.wallet;

import android.view.View;

import com.sp_11003000.common.util.DialogUtil;

final class ConfirmClickListener implements android.view.View.OnClickListener {
	final DeleteProvisionActivity activity;

	ConfirmClickListener(DeleteProvisionActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		DialogUtil.showProgress(activity);
		activity.submitDelete();
	}
}
