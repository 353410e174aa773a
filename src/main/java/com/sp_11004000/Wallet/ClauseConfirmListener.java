/*
 * Ends the clause screen with result code 1 on confirm; 1 equals Activity.RESULT_FIRST_USER, not
 * RESULT_OK (-1), so the caller sees 1.
 */
package com.sp_11004000.Wallet;

import android.view.View;

final class ClauseConfirmListener implements View.OnClickListener {
	private ClauseActivity activity;

	ClauseConfirmListener(ClauseActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		activity.setResult(1);
		activity.finish();
	}
}
