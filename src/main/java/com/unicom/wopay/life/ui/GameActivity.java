/*
 * Opens a game recharge page in a WebView after asking the server for its address. onCreate sets
 * up the views and the WebView. With no network it shows the bundled load-error page; otherwise it
 * calls requestGameUrl. That request posts the user's id and the route URL from the intent. A
 * successful reply gives a page address, which is wrapped in the paySSO sign-on URL with the
 * session id, stored as the home page for back(), and loaded. Each failure path falls back to
 * loadErrorUrl, and page script can restart the request through the "wo" bridge.
 */
package com.unicom.wopay.life.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

/**
 * 游戏充值
 * 
 */
public class GameActivity extends BaseWebViewActivity {

	private static final String TAG = GameActivity.class.getSimpleName();
	/**
	 * 上一页按钮
	 */
	Button backBtn;

	/**
	 * 标题
	 */
	TextView titleTv;

	/**
	 * 主界面
	 */
	WebView webView;

	/**
	 * 个人信息的sp存取类
	 */
	MySharedPreferences prefs;

	/**
	 * Full sign-on URL that is loaded and also handed to setHomeUrl.
	 */
	String home;

	/**
	 * Game page address decoded from the server reply; it is sent inside home as the backurl
	 * parameter.
	 */
	String homeUrl;

	/**
	 * Route URL taken from the launching intent and sent in the DL03 request.
	 */
	String rounteUrl;

	/**
	 * Uses the same codes as the base handler. requestGameUrl posts to this handler so the dialog
	 * is shown on the main thread, even when the request starts from the JavaScript bridge.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SHOW_LOADING_DIALOG) {
				showLoadingDialog();
			} else if (msg.what == CLOSE_LOADING_DIALOG) {
				closeLoadingDialog();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the content view already exists when
		// BaseActivity's onCreate runs.
		setContentView(R.layout.wopay_life_webview);
		super.onCreate(savedInstanceState);

		prefs = new MySharedPreferences(this);

		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the soft keyboard first when a view has focus, so it does not stay open
				// over the abandon-order dialog or the previous screen.
				if (GameActivity.this.getCurrentFocus() != null) {
					InputMethodManager imm = (InputMethodManager) GameActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(GameActivity.this.getCurrentFocus().getWindowToken(), 0);
				}
				back();
			}
		});
		titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText(R.string.wopay_life_game_title);

		webView = (WebView) findViewById(R.id.webView);
		initWebView();

		rounteUrl = getIntent().getStringExtra("rounteUrl");
		MyLog.e(TAG, "rounteUrl=" + rounteUrl);
		// Without a network the request is skipped. The error page is loaded and registered, so
		// back() can still close the screen.
		if (!AndroidTools.isNetworkConnected(GameActivity.this)) {
			loadErrorUrl();
			showToast("您尚未连接网络.");
		} else {
			requestGameUrl();
		}
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void initWebView() {
		webView.requestFocus();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// 设置首页自适应
		WebSettings ws = webView.getSettings();
		ws.setSupportZoom(true);
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);

		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new BaseWebChromeClient());
		// Exposes refreshOnAndroid to page script as wo.refreshOnAndroid(). The WebView calls
		// bridge methods off the main thread, which is why requestGameUrl opens the dialog through
		// mHandler.
		webView.addJavascriptInterface(new Object() {
			@SuppressLint("JavascriptInterface")
			@JavascriptInterface
			public void refreshOnAndroid() {
				requestGameUrl();
			}
		}, "wo");
	}

	private void loadErrorUrl() {
		webView.loadUrl("file:///android_asset/webloaderror.html");
		setWebViewData(webView, TAG);
	}
	
	private void requestGameUrl() {
		mHandler.sendEmptyMessage(SHOW_LOADING_DIALOG);

		String url = RequestUrlBuild.getUrl_DL03(GameActivity.this);
		String word = RequestXmlBuild.getXML_DL03(GameActivity.this, prefs.getUserInfo().get_201101(), "gamerecharge", "", rounteUrl);
		XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST, url, word, new Response.Listener<XmlPullParser>() {

			@Override
			public void onResponse(XmlPullParser response) {
				mHandler.sendEmptyMessage(CLOSE_LOADING_DIALOG);

				ResponceXmlBean res = ResponceXmlAnalyze.analyzeXml(response);
				// Success needs result code "0" and at least one result row; only the first row is
				// read.
				if (res != null && res.getResultcode().equals("0")) {

					if (res.getResults() != null && res.getResults().size() > 0) {
						HashMap<String, String> tempMap = res.getResults().get(0);
						try {
							// A missing 201101 key becomes an empty string, so the backurl below
							// is empty rather than null. The value is decoded here and encoded
							// again below: "a%3Fb%3D1" becomes "a?b=1" and is sent as "a%3Fb%3D1".
							homeUrl = URLDecoder.decode(tempMap.containsKey("201101") ? tempMap.get("201101") : "", "UTF-8");
							MyLog.e(TAG, "homeUrl="+homeUrl);
							
							// The URL is the paySSO route address, then ";jsessionid=" with the
							// stored session id, then "?backurl=" with the encoded game address.
							home = RequestUrlBuild.getUrl(GameActivity.this, "paySSO") 
									+ ";jsessionid=" + prefs.getSessionID() 
									+ "?backurl=" 
									+ URLEncoder.encode(homeUrl, "UTF-8");
							
							// Confirming the abandon-order dialog reloads this URL. Registering
							// the view and tag lets back() and dialog cancelling act on this page
							// and its requests.
							setHomeUrl(home);//设置home
							webView.loadUrl(home);
							setWebViewData(webView, TAG);
							
						} catch (Exception e) {
							// A decoding or encoding failure ends at the error page.
							e.printStackTrace();
							loadErrorUrl();
						}
					} else {
						showToast("服务器未返回数据.");
						loadErrorUrl();
					}
				} else {
					// Shows the server's reason text when present, otherwise a generic
					// server-error message, and then the error page.
					String msg = "服务器异常";
					if (res != null && !TextUtils.isEmpty(res.getReason())) {
						msg = res.getReason();
					}
					showToast(msg);
					loadErrorUrl();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				// Closes the dialog directly, while onResponse posts to mHandler; the mapped error
				// text is only logged.
				closeLoadingDialog();

				String state = VolleyErrorHelper.getMessage(error);
				String errorMsg = HttpState.getHttpStateMap().get(state);
				MyLog.e(TAG, "state:" + state + "===errorMsg:" + errorMsg);
				loadErrorUrl();
			}
		});

		// Queued under TAG, so cancelling the loading dialog also cancels this request.
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}

	class BaseWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	}

	/**
	 * Shows the dialog when each page starts and closes it when the page finishes. A load error
	 * replaces the page with the local error page.
	 */
	class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			MyLog.e(TAG, "shouldOverrideUrlLoading");
			// The default result lets this WebView load the link itself.
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			MyLog.e(TAG, "onPageStarted");
			super.onPageStarted(view, url, favicon);
			showLoadingDialog();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			MyLog.e(TAG, "onPageFinished");
			closeLoadingDialog();
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			MyLog.e(TAG, "onReceivedError");
			// Loading the error page also registers the view, so back() then closes the screen.
			loadErrorUrl();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			MyLog.e(TAG, "onReceivedSslError");
			// Any certificate error cancels the load, and no error page is shown in that case.
			handler.cancel();
		}
	}

}
