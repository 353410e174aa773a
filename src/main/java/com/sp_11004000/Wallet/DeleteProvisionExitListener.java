/*
 * Finishes the deletion screen on click and returns whatever result was set before.
 */
package com.sp_11004000.Wallet;

import android.view.View;

final class DeleteProvisionExitListener implements View.OnClickListener {
	private DeleteProvisionActivity activity;

	DeleteProvisionExitListener(DeleteProvisionActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		activity.finish();
	}
}
