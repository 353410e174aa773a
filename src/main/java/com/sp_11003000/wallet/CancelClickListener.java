/*
 * Click listener that sends the user back by calling goBack on the owning delete activity.
 */
package com.sp_11003000.wallet;

import android.view.View;

final class CancelClickListener implements android.view.View.OnClickListener {
	final DeleteProvisionActivity activity;

	CancelClickListener(DeleteProvisionActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		activity.goBack();
	}
}
