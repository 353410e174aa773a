/*
 * Starts a load when the charge button is clicked. It copies the pay password and amount onto the
 * activity and lets validateInput decide. If validation passes, it shows progress and calls
 * MainActivity.prepareLoadApply, whose later results arrive in MainActivityHandler.
 */
package com.sp_11004000.Wallet;

import android.view.View;

import com.sp_11004000.Wallet.util.LoggerUtil;

final class MainActivityChargeListener implements View.OnClickListener {
	private MainActivity activity;

	MainActivityChargeListener(MainActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View v) {

		try {
			// The password is read from the field's tag, not its text; a missing tag throws and
			// leaves an empty password.
			activity.payPassword = activity.passwordEdit.getTag().toString().trim();
		} catch (Exception e) {
			activity.payPassword = "";
		}

		activity.amount = activity.amountEdit.getText().toString().trim();

		if (activity.validateInput()) {
			if (activity.keyboardHandler.kbIsVisibility()) {
				activity.keyboardHandler.hideKeyBoard();
			}
			activity.progressDialog.show();
			/**
			 * 初始化充值申请接口
			 */
			try {
				MainActivity.prepareLoadApply(activity);
			} catch (Exception e) {
				LoggerUtil.debug("圈存初始获得卡数据失败:ecloadApplyPrepare="
						+ e.toString());
				activity.infoText.setText("初始化数据失败，\n请退出后再次尝试");
				activity.progressDialog.cancel();
				activity.noticeDialog.show();
				activity.loadFailed = false;
			}
		}

	}

}
