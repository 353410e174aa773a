/*
 * Shows a server-chosen web page in a WebView, falling back to a bundled error page whenever a
 * step fails. onCreate wires the back button and WebView, reads "rounteUrl" from the intent, then
 * loads the error page if offline or posts a DL03 XML request through Volley. On success, the
 * "201101" value of the first result row is URL-decoded and sent as the backurl of the "paySSO"
 * address, which also carries the stored session id, and that address is loaded. Page JavaScript
 * can call wo.refreshOnAndroid() to repeat the request, and MyWebViewClient opens and closes the
 * loading dialog around each page load.
 */
package com.unicom.wopay.life.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class QbiActivity extends BaseWebViewActivity {
	private static final String TAG = QbiActivity.class.getSimpleName();
	Button backBtn;
	TextView titleTv;
	WebView webView;
	/**
	 * homeUrl is the decoded address from the response, and home is the full address built around
	 * it; both are overwritten on every successful DL03 reply.
	 */
	String homeUrl;
	String home;
	MySharedPreferences prefs;
	/**
	 * Read once in onCreate from the intent extra of the same name, so it is null when the extra
	 * is absent; it goes as-is into every DL03 request body.
	 */
	String rounteUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_life_webview);
		super.onCreate(savedInstanceState);
		prefs = new MySharedPreferences(this);
		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getCurrentFocus() is null when no view holds focus, and calling getWindowToken
				// on it would throw, so the keyboard is hidden only when something is focused.
				if (getCurrentFocus() != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0); // 强制隐藏键盘
				}
				back();
			}
		});
		titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText(R.string.wopay_life_qbi_title);
		webView = (WebView) findViewById(R.id.webView);
		initWebView();
		rounteUrl = getIntent().getStringExtra("rounteUrl");
		MyLog.e(TAG, "rounteUrl="+rounteUrl);
		// 1 判断网络
		if (!AndroidTools.isNetworkConnected(QbiActivity.this)) {
			loadErrorUrl();
			showToast("您尚未连接网络.");
			return;
		}
		DL03();

	}

	/** 初始化webview */
	@SuppressLint({ "JavascriptInterface", "JavascriptInterface" })
	private void initWebView() {
		webView.requestFocus();
		// JavaScript must be on for the page to reach the "wo" bridge added below.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		WebSettings ws = webView.getSettings();
		ws.setSupportZoom(true);// 设置缩放，默认true为可以缩放
		ws.setUseWideViewPort(true);// 设置使用view端的宽
		ws.setLoadWithOverviewMode(true);// 设置使用屏幕的宽
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new BaseWebChromeClient());
		// Page scripts see this object as window.wo. Only methods marked @JavascriptInterface are
		// callable, and the WebView runs them on its own background thread, not the UI thread.
		webView.addJavascriptInterface(new Object() {
			/**
			 * 刷新当前页面
			 */
			@JavascriptInterface
			public void refreshOnAndroid() {
				DL03();
			}
		}, "wo");
	}

	private void loadErrorUrl() {
		webView.loadUrl("file:///android_asset/webloaderror.html");
		setWebViewData(webView, TAG);
	}

	/** 发起DL03请求 */
	private void DL03() {
		mHandler.sendEmptyMessage(SHOW_LOADING_DIALOG);
		String url = RequestUrlBuild.getUrl_DL03(this);
		MyLog.e("qb", "phone================="+prefs.getUserInfo().get_201104());
		// The body combines a field of the stored user info, the fixed values "qb" and "a=1", and
		// rounteUrl.
		String word = RequestXmlBuild.getXML_DL03(this, prefs.getUserInfo().get_201101(), "qb", "a=1",rounteUrl);
		XMLHttpClient req = new XMLHttpClient(QbiActivity.this, Request.Method.POST, url,
				word, new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {
						mHandler.sendEmptyMessage(CLOSE_LOADING_DIALOG);
						ResponceXmlBean bean = ResponceXmlAnalyze
								.analyzeXml(response);
						// Only a result code of "0" counts as success. Otherwise the toast shows
						// the server's reason when it is non-empty, or a generic message if not.
						if (bean == null || !bean.getResultcode().equals("0")) {
							String tips = "服务器异常";
							if (bean != null && !TextUtils.isEmpty(bean.getReason())) {
								tips = bean.getReason();
							}
							showToast(tips);
							loadErrorUrl();
							return;
						}
							// A success code with no result rows is treated as a failure too.
							if (bean.getResults()==null || bean.getResults().size() <=0) {
								showToast("服务器未返回数据.");
								loadErrorUrl();
								return;
							}
							HashMap<String, String> map = bean.getResults()
									.get(0);
							try {
								homeUrl = URLDecoder.decode((map.containsKey("201101") ? map
										.get("201101") : ""), "UTF-8");// 解码
								MyLog.e(TAG, "homeUrl="+homeUrl);
								// The session id goes in as a ";jsessionid=" path parameter before
								// the query string.
								home = RequestUrlBuild.getUrl(QbiActivity.this,
										"paySSO")
										+ ";jsessionid="
										+ prefs.getSessionID()
										+ "?backurl="
										+ URLEncoder.encode(homeUrl, "UTF-8");
								setHomeUrl(home);
								webView.loadUrl(home);								
								setWebViewData(webView, TAG);
							} catch (Exception e) {
								e.printStackTrace();
								loadErrorUrl();
							}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Unlike the server-error path, the mapped message is only logged and no
						// toast is shown.
						closeLoadingDialog();
						String state = VolleyErrorHelper.getMessage(error);
						String errorMsg = HttpState.getHttpStateMap()
								.get(state);
						MyLog.e(TAG, "state:" + state
								+ "===" + "errorMsg:" + errorMsg);
						loadErrorUrl();
					}
				});
		// Tagging with TAG groups this request with the screen's others in the shared queue.
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}

	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			MyLog.e(TAG, "shouldOverrideUrlLoading");
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			MyLog.e(TAG, "onPageStarted");
			super.onPageStarted(view, url, favicon);
			// Every page start opens the dialog, and onPageFinished closes it again.
			showLoadingDialog();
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
			// Loading the error page starts a new page load, so the dialog opens and closes once
			// more.
			loadErrorUrl();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			MyLog.e(TAG, "onReceivedSslError");
			// Cancelling abandons the load, and this method does not show the error page itself.
			handler.cancel();
		}
	}

	class BaseWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	}
}
