/*
 * Shows one web page in a WebView, with the title taken from the launching intent. The page is the
 * URL returned by RequestUrlBuild.getUrl_ECard_rule. JavaScript is enabled and the cache is
 * bypassed.
 */
package com.unicom.wopay.common;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.unicom.wopay.R;
import com.unicom.wopay.base.ExtBaseActivity;
import com.unicom.wopay.utils.net.RequestUrlBuild;

public class CommonWebActivity extends ExtBaseActivity {
	
	private WebView mWebView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wopay_common_webview);
		
		// This call must come after setContentView, because it looks up the WebView in that
		// layout. It must also come before loadUrl, which uses mWebView.
		initWebView();
		
		mWebView.loadUrl(RequestUrlBuild.getUrl_ECard_rule(this));
		
	}
	
	private void initWebView(){
		mWebView = (WebView)findViewById(R.id.wopay_common_webview);
		
		// The launching intent must carry extras with a "title" entry, since getExtras() returns
		// null when an intent has none.
		initView(getIntent().getExtras().getString("title"));
		
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		
	}

}
