/*
 * Shows one of two bundled HTML assets in a WebView built in code. A type extra of "1" selects
 * protocal1.html, and any other value, including a missing extra, selects protocal2.html.
 */
package com.sp_11003000.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

public class ProtocalActivity extends BaseActivity{
	
	WebView webView;
	private String type;
	@Override
	protected final void initViews() {
		super.initViews();
		webView = new WebView(this);
		webView.setWebViewClient(new ProtocolWebViewClient(this));
		if("1".equals(type)){
			webView.loadUrl("file:///android_asset/protocal1.html");
		}else{
			webView.loadUrl("file:///android_asset/protocal2.html");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		
		// type must be read before initViews picks the page, and the WebView exists only after
		// initViews, so setContentView comes last.
		initViews();
		setContentView(webView);
	}


}
