/*
 * Closes the deletion screen on click and keeps whatever result was already set, such as RESULT_OK
 * from a successful deletion.
 */
package com.sp_11004000.Wallet;

import android.view.View;

final class DeleteProvisionCloseListener implements View.OnClickListener {
	private DeleteProvisionActivity activity;

	DeleteProvisionCloseListener(DeleteProvisionActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		activity.finish();
	}
}
