/*
 * Shows the about layout and logs each lifecycle callback under this class's simple name through
 * MyLog's error level. Clicks do nothing.
 */
package com.unicom.wopay.me.ui;

import android.os.Bundle;
import android.view.View;

import com.unicom.wopay.R;
import com.unicom.wopay.base.BaseActivity;
import com.unicom.wopay.utils.MyLog;

/**
 * 关于
 */
public class MeAboutActivity extends BaseActivity {
	private static final String TAG = MeAboutActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_me_about);
		super.onCreate(savedInstanceState);
		
		
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onStart(){
		// Each lifecycle method logs before calling its super implementation.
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
	public void onStop(){
		MyLog.e(TAG, "onStop");
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		MyLog.e(TAG, "onDestroy");
		super.onDestroy();
	}
}
