/*
 * Closes the clause screen with result code 0 when the back control is clicked; Android defines 0
 * as Activity.RESULT_CANCELED.
 */
package com.sp_11004000.Wallet;

import android.view.View;

final class ClauseBackListener implements View.OnClickListener {
	private ClauseActivity activity;

	ClauseBackListener(ClauseActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		activity.setResult(0);
		activity.finish();
	}
}
