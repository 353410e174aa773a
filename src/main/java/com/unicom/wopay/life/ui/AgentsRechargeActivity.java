/*
 * Shows, inside a WebView, the page given by the "rounteUrl" intent extra, with a back button and
 * a fixed title. When there is no network at startup, or a load error occurs, it loads the bundled
 * error page instead. Page loads are bracketed by the base class's loading dialog, and links open
 * in the same WebView. The page can ask for a reload of the home URL through the JavaScript
 * bridge.
 */
package com.unicom.wopay.life.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.MyLog;

public class AgentsRechargeActivity extends BaseWebViewActivity {

	private static final String TAG = AgentsRechargeActivity.class
			.getSimpleName();

	Button backBtn;
	TextView titleTv;
	
	String rounteUrl;
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_life_webview);
		super.onCreate(savedInstanceState);
		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AgentsRechargeActivity.this.back();
			}
		});
		titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText(R.string.wopay_life_agentsrecharge_title);
		
		webView = (WebView) this.findViewById(R.id.webView);
		initWebView();
		// 加载需要显示的网页
		rounteUrl = getIntent().getStringExtra("rounteUrl");
		MyLog.e(TAG, "rounteUrl=" + rounteUrl);
		// Connectivity is checked only here, during creation, and a later loss of network shows up
		// through onReceivedError.
		if (!AndroidTools.isNetworkConnected(this)) {
			loadErrorUrl();
			showToast("您尚未连接网络.");
		}else {
			loadHomeUrl();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		webView.requestFocus();
		// JavaScript must be on for the "wo" bridge and the page's scripts to run.
		webView.getSettings().setJavaScriptEnabled(true);
		// Skips the HTTP cache, so every load, including a bridge reload, fetches from the
		// network.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		WebSettings ws = webView.getSettings();
		ws.setSupportZoom(true);
		// Together with overview mode, this scales the page out to fit the screen width.
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);

		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new BaseWebChromeClient());
		
		// lets the page ask for a reload through "wo.refreshOnAndroid()"
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void refreshOnAndroid() {
				// Bridge methods are called off the UI thread, and WebView calls such as loadUrl
				// must run on it, hence runOnUiThread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadHomeUrl();
					}
				});
			}
		}, "wo");
	}
	
	private void loadHomeUrl() {
		// Registers the URL with the base class before loading, so the base activity knows the
		// home page.
		setHomeUrl(rounteUrl);
		webView.loadUrl(rounteUrl);
		setWebViewData(webView, TAG);
	}
	
	private void loadErrorUrl() {
		String url = "file:///android_asset/webloaderror.html";
		webView.loadUrl(url);
		setWebViewData(webView, TAG);
	}

	class BaseWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	}

	class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			MyLog.e(TAG, "shouldOverrideUrlLoading");
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			MyLog.e(TAG, "onPageStarted");
			// This shows the dialog that onPageFinished closes. Each page start, redirects
			// included, calls it again.
			showLoadingDialog();
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			MyLog.e(TAG, "onPageFinished");
			closeLoadingDialog();
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			MyLog.e(TAG, "onReceivedError");
			// Replaces the failing page with the bundled error page.
			loadErrorUrl();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			MyLog.e(TAG, "onReceivedSslError");
			// Cancelling stops the load of any page whose certificate produced an error.
			handler.cancel();
		}

	}

}
