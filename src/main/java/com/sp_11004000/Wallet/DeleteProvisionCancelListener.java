/*
 * Finishes the deletion screen when its dialog is cancelled, but only if initFailed is set;
 * otherwise the screen stays open so the user can try again.
 */
package com.sp_11004000.Wallet;

import android.content.DialogInterface;

final class DeleteProvisionCancelListener implements DialogInterface.OnCancelListener {
	private DeleteProvisionActivity activity;

	DeleteProvisionCancelListener(DeleteProvisionActivity activity) {
		this.activity = activity;
	}

	public final void onCancel(DialogInterface dialog) {
		if (activity.initFailed) {
			activity.finish();
		}
	}
}
