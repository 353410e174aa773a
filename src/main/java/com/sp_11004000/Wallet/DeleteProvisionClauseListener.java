/*
 * Opens the clause screen in "uninstall" mode when the clause link is clicked, using request code
 * 0, so its 0 or 1 result returns to the deletion activity's onActivityResult.
 */
package com.sp_11004000.Wallet;

import android.content.Intent;
import android.view.View;

final class DeleteProvisionClauseListener implements View.OnClickListener {
	private DeleteProvisionActivity activity;

	DeleteProvisionClauseListener(DeleteProvisionActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		Intent cIntent = new Intent(activity, ClauseActivity.class);
		cIntent.putExtra("type", "uninstall");
		activity
				.startActivityForResult(cIntent,
						0);
	}
}
