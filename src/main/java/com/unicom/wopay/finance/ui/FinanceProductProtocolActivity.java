/*
 * Shows a web page inside an activity. onCreate sets the layout before calling the parent's
 * onCreate, titles the screen from the "title" intent extra, turns on JavaScript and loads the URL
 * from the "protocol" extra. The other lifecycle methods only log and then defer to the parent.
 */
package com.unicom.wopay.finance.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;

import com.unicom.wopay.R;
import com.unicom.wopay.utils.MyLog;

/**
 * Silences the lint warning raised by enabling JavaScript in onCreate.
 */
@SuppressLint("SetJavaScriptEnabled")
public class FinanceProductProtocolActivity extends BaseExActivity {
	private static final String TAG = FinanceProductProtocolActivity.class.getSimpleName();
	private WebView protocolWv;
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_finance_show_protocol);
		super.onCreate(savedInstanceState);
		initView(getIntent().getStringExtra("title"));
		
		protocolWv = (WebView) findViewById(R.id.wopay_finance_protocolwV);
		protocolWv.getSettings().setJavaScriptEnabled(true);
		// The address is read from the "protocol" extra and logged at error level before the
		// WebView loads it.
		String url = getIntent().getStringExtra("protocol");
		MyLog.e(TAG, "url=" + url);
		protocolWv.loadUrl(url);
		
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
		super.onDestroy();
	}
}
