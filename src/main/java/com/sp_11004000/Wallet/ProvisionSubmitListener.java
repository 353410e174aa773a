/*
 * Submit handler for ProvisioningActivity. After checkInput passes, it closes a visible keyboard,
 * shows the progress dialog, packs the entered holder and card fields into a map, and passes them
 * with the activity's handler, appId and gateway to DataTransfer.
 */
package com.sp_11004000.Wallet;

import android.content.Intent;
import android.view.View;

import com.sp_11004000.Wallet.util.DataTransfer;

import java.util.HashMap;

final class ProvisionSubmitListener implements View.OnClickListener {

	private ProvisioningActivity activity;
	
	ProvisionSubmitListener(ProvisioningActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// On failed input this click does nothing further.
		if (activity.checkInput()) {
			if (activity.keyBoardHandler.kbIsVisibility()) {
				activity.keyBoardHandler.hideKeyBoard();
				activity.passwordEt.clearFocus();
			}
			//推开始推入提示。
			activity.pendingIntent = new Intent();
			activity.progressDialog.show();
			// The map keys are the field names DataTransfer receives, and each value is read from
			// the activity at the moment of the click.
			HashMap<String, String> cardInfo = new HashMap<String, String>();
			cardInfo.put("UserName", activity.userName);
			cardInfo.put("IDType", activity.idType);
			cardInfo.put("IDNo", activity.idNumber);
			cardInfo.put("CardNo", activity.cardNumber);
			cardInfo.put("CardExpireDate", activity.expireDate);
			cardInfo.put("CardCvn2", activity.cvv2);
			cardInfo.put("PhonePassword", activity.password);
			DataTransfer.ProvisioningDataTransfer(activity.handler, activity.appId, cardInfo, activity.gateway, 301,
					302, 303, 304);

		}

	}
}
