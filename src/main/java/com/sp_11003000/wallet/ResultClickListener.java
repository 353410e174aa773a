package com.sp_11003000.wallet;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class ResultClickListener implements android.view.View.OnClickListener {
	final DeleteProvisionActivity activity;
	private final String result;

	ResultClickListener(DeleteProvisionActivity activity,
			String result) {
		this.activity = activity;
		this.result = result;
	}

	/**
	 * Hands the result string back to the caller with RESULT_OK, then closes the activity.
	 */
	public final void onClick(View paramView) {
		Intent intent = new Intent();
		intent.putExtra("result", result);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}
}
