/*
 * Cancels the deletion activity's notice dialog on click; cancel() also fires the dialog's
 * OnCancelListener, so the button takes the same path as a back-press cancel.
 */
package com.sp_11004000.Wallet;

import android.view.View;

final class DeleteProvisionDialogCancelListener implements View.OnClickListener {
	private DeleteProvisionActivity activity;

	DeleteProvisionDialogCancelListener(DeleteProvisionActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		activity.dialog.cancel();
	}
}
