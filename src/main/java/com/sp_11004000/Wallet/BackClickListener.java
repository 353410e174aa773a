/*
 * Click handler that hides the soft keyboard when ProvisioningActivity reports it visible, then
 * finishes that activity.
 */
package com.sp_11004000.Wallet;

import android.view.View;

final class BackClickListener implements View.OnClickListener {

	private ProvisioningActivity activity;

	BackClickListener(ProvisioningActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		if (activity.keyBoardHandler.kbIsVisibility()) {
			activity.keyBoardHandler.hideKeyBoard();
		}
		activity.finish();

	}
}
