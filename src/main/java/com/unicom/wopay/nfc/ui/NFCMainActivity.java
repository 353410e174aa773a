/*
 * Shows the NFC main layout and keeps at most one login dialog at a time. An old dialog is
 * replaced before a new one is shown, and the dialog is dismissed when the activity is destroyed.
 * Each lifecycle callback logs its name before calling the platform method.
 */
package com.unicom.wopay.nfc.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.unicom.wopay.R;
import com.unicom.wopay.base.dialog.LoginDialog;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.diy.MyToastHelper;

public class NFCMainActivity extends Activity implements View.OnClickListener {
	private static final String TAG = NFCMainActivity.class.getSimpleName();
	/**
	 * Holds the most recent login dialog; closeLoginDialog dismisses it but leaves the reference
	 * set.
	 */
	LoginDialog loginDialoger = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wopay_nfc_main);
		
	}
	
	@Override
	public void onClick(View v) {
		
	}

	private void showLoginDialog(Intent itt) {
		// Closing any existing dialog first keeps two login dialogs from stacking on screen.
		closeLoginDialog();
		// The dialog receives the intent itt, the dim and top-animation styles, and top gravity.
		loginDialoger = new LoginDialog(this, R.style.myCommonDimDialog, R.style.dialog_top_anim, Gravity.TOP, true, itt);
		loginDialoger.show();

	}

	/**
	 * 关闭登录弹窗
	 */
	private void closeLoginDialog() {
		if (loginDialoger != null) {
			loginDialoger.dismiss();
		}
	}
	
	/**
	 * 弹出toast
	 * @param str
	 */
	private void showToast(String str) {
		MyToastHelper.makeText(this, str, MyToastHelper.LENGTH_LONG).setAnimation(R.style.toast_anim).show();
	}

	
	@Override
	public void onStart() {
		 MyLog.e(TAG, "onStart");
		super.onStart();
	}

	@Override
	protected void onResume() {
		 MyLog.e(TAG, "onResume");
		super.onResume();
	}

	@Override
	protected void onPause() {
		 MyLog.e(TAG, "onPause");
		super.onPause();
	}

	@Override
	public void onStop() {
		 MyLog.e(TAG, "onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		 MyLog.e(TAG, "onDestroy");
		 // Dismissing here keeps the login dialog from outliving the activity window.
		 closeLoginDialog();
		super.onDestroy();
	}

}
