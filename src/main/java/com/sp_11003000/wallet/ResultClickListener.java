package com.sp_11003000.wallet;

import android.content.Intent;
import android.view.View;

final class ResultClickListener implements android.view.View.OnClickListener {
	final DeleteProvisionActivity activity;
	private final String result;

	ResultClickListener(DeleteProvisionActivity deleteprovisionactivity,
			String s) {
		activity = deleteprovisionactivity;
		result = s;
	}

	/**
	 * Hands the result string back to the caller with RESULT_OK (-1), then closes the activity.
	 */
	public final void onClick(View paramView) {
		Intent intent = new Intent();
		intent.putExtra("result", result);
		activity.setResult(-1, intent);
		activity.finish();
	}
}
