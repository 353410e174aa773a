/*
 * A cancel click works like the back control: it ends the clause screen with result code 0
 * (RESULT_CANCELED).
 */
package com.sp_11004000.Wallet;

import android.view.View;

final class ClauseCancelListener implements View.OnClickListener {
	private ClauseActivity activity;

	ClauseCancelListener(ClauseActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		activity.setResult(0);
		activity.finish();
	}
}
