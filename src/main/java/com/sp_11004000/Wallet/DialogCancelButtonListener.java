/*
 * Click handler that cancels ProvisioningActivity's shared dialog, which also runs any cancel
 * listener registered on it.
 */
package com.sp_11004000.Wallet;

import android.view.View;

final class DialogCancelButtonListener implements View.OnClickListener {
	
	private ProvisioningActivity activity;
	
	DialogCancelButtonListener(ProvisioningActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.dialog.cancel();

	}
}
