/*
 * Submits the deletion request when checkSubmit passes. It builds a field map from the values
 * DeleteProvisionInitTask stored on the activity and hands it to DataTransfer together with the
 * handler and codes 200 to 203, which DeleteProvisionHandler then shows.
 */
package com.sp_11004000.Wallet;

import android.content.Intent;
import android.view.View;

import com.sp_11004000.Wallet.util.DataTransfer;

import java.util.HashMap;
import java.util.Map;

final class DeleteProvisionSubmitListener implements View.OnClickListener {
	private DeleteProvisionActivity activity;

	DeleteProvisionSubmitListener(DeleteProvisionActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		if (activity.checkSubmit()) {
			// A new intent is made for each submission; DeleteProvisionHandler puts the result
			// extra into it on code 200 and then sets it as the activity result.
			activity.pendingIntent = new Intent();
			activity.progressDialog.show();
			HashMap<String, String> notice = new HashMap<String, String>();
			notice.put("UserName", activity.pendingNumber);
			notice.put("IDType", activity.pendingPhone);
			notice.put("IDNo", activity.pendingCardNo);
			// CardNo comes from pendingExpiry and CardCvn2 from pendingBalance, matching where the
			// init task stored the card number and the hex digits read from the card.
			notice.put("CardNo", activity.pendingExpiry);
			notice.put("CardExpireDate", activity.pendingText);
			notice.put("CardCvn2", activity.pendingBalance);
			notice.put("ECashBalance", activity.pendingCode);
			DataTransfer.UninstallDataTransfer(activity.handler,activity.appId, notice,activity.gateway,200,201,202,203);
		}
	}
}
