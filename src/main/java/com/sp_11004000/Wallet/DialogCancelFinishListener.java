/*
 * Cancel listener for ProvisioningActivity's dialog. When submitBlocked is set, it hides a visible
 * keyboard and finishes the activity; otherwise cancelling only dismisses the dialog.
 */
package com.sp_11004000.Wallet;

import android.content.DialogInterface;

final class DialogCancelFinishListener implements DialogInterface.OnCancelListener {
	
	private ProvisioningActivity activity;

	DialogCancelFinishListener(ProvisioningActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (activity.submitBlocked) {
			if (activity.keyBoardHandler.kbIsVisibility()) {
				activity.keyBoardHandler.hideKeyBoard();
			}

			activity.finish();
		}

	}
}
