/*
 * Click handler that opens ClauseActivity with type "provisioning" under request code 0, so its
 * result returns to ProvisioningActivity's onActivityResult.
 */
package com.sp_11004000.Wallet;

import android.content.Intent;
import android.view.View;

final class OpenClauseListener implements View.OnClickListener {
	
	private ProvisioningActivity activity;
	
	OpenClauseListener(ProvisioningActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Intent clauseIntent = new Intent(activity, ClauseActivity.class);
		clauseIntent.putExtra("type", "provisioning");
		activity.startActivityForResult(clauseIntent, 0);

	}
}
