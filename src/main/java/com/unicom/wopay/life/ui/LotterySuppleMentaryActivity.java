/*
 * Shows a web form where the user fills in missing real-name details for the lottery service, then
 * hands the result back to the caller. onCreate builds the form URL from stored user info and
 * loads it. It shows a bundled error page instead when offline or when no user is stored. The page
 * can ask for a reload through the JavaScript object "wo". MyWebViewClient watches each starting
 * URL for success or error markers. A success URL goes to goback, which puts the name and ID it
 * finds into a result Intent with code 100 and finishes. The back button and back key call goback
 * with an empty string.
 */
package com.unicom.wopay.life.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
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
import com.unicom.wopay.account.bean.UserInfoBean;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.net.RequestUrlBuild;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//补全资料
public class LotterySuppleMentaryActivity extends BaseWebViewActivity {

	private final static String TAG = LotterySuppleMentaryActivity.class.getSimpleName();

	String rounteUrl;

	/**
	 * Full form URL last built by loadHomeUrl, also handed to setHomeUrl.
	 */
	String urlHome;

	MySharedPreferences prefs;

	Button backBtn;
	TextView titleTv;
	WebView webView;

	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_life_webview);
		super.onCreate(savedInstanceState);
		prefs = new MySharedPreferences(this);

		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty string matches none of goback's patterns, so the caller gets empty
				// realName and idno extras.
				LotterySuppleMentaryActivity.this.goback("");
			}
		});

		titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText(R.string.wopay_life_lottery_title);

		webView = (WebView) findViewById(R.id.webView);
		initWebView();
		// When offline, the form is never requested: the error page and a toast are shown instead.
		if (!AndroidTools.isNetworkConnected(this)) {
			loadErrorUrl();
			showToast("您尚未连接网络.");
		} else {
			loadHomeUrl();
		}
	}

	/**
	 * Page script can call wo.refreshOnAndroid() to rebuild and reload the form URL.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		// 获取焦点
		webView.requestFocus();
		// 启用javascript
		webView.getSettings().setJavaScriptEnabled(true);
		// 缓存设置
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		WebSettings ws = webView.getSettings();
		ws.setSupportZoom(true);// 可以缩放
		ws.setUseWideViewPort(true);// 支持viewport
		ws.setLoadWithOverviewMode(true);// 自适应屏幕
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new BaseWebChromeClient());
		webView.addJavascriptInterface(new Object() {
			@SuppressWarnings("unused")
			@JavascriptInterface
			public void refreshOnAndroid() {
				// JavaScript bridge methods are called off the UI thread, and WebView methods must
				// run on it, so the reload is posted there.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadHomeUrl();
					}
				});
			}
		}, "wo");
	}

	/**
	 * With no stored user info there is nothing to prefill, so the error page is shown instead.
	 */
	private void loadHomeUrl() {
		UserInfoBean user = prefs.getUserInfo();
		if (user == null) {
			loadErrorUrl();
			return;
		}
		String realName = user.get_201102();
		String Idcardno = user.get_201111();
		rounteUrl = RequestUrlBuild.getUrl_Lottery_SuppleMentary(this);
		try {
			// Spaces are stripped from the stored mobile, so "1 2 3" becomes "123".
			String mobile = prefs.getMobile().replace(" ", "");
			// The name is URL-encoded twice and sent as both loginName and realname; for example
			// "a b" becomes "a+b" and then "a%2Bb". ID number, user number and mobile are appended
			// without encoding.
			urlHome = rounteUrl + "?loginName=" + URLEncoder.encode(URLEncoder.encode(realName, "UTF-8"), "UTF-8") + "&usertype=2" + "&userno=" + prefs.getUserNumber() + "&realname=" + URLEncoder.encode(URLEncoder.encode(realName, "UTF-8"), "UTF-8") + "&idno=" + Idcardno + "&mobileno=" + mobile;
			MyLog.e("llottery", urlHome);
			setHomeUrl(urlHome);
			webView.loadUrl(urlHome);
			setWebViewData(webView, TAG);
		} catch (Exception e) {
			e.printStackTrace();
			loadErrorUrl();
		}
	}

	private void loadErrorUrl() {
		webView.loadUrl("file:///android_asset/webloaderror.html");
		setWebViewData(webView, TAG);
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
			showLoadingDialog();
			// The form reports its outcome by navigating to a URL with one of these markers.
			// Loading is stopped so that page never shows. On success the URL itself carries the
			// fields goback parses.
			if (url.contains("regupdatsuccess")) {
				MyLog.e("llottery", "submit.....................");
				view.stopLoading();
				goback(url);
			} else if (url.contains("regupdaterror")) {
				view.stopLoading();
				showToast("信息补全失败，请重试");
				loadErrorUrl();
			}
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
			loadErrorUrl();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			MyLog.e(TAG, "onReceivedSslError");
			// cancel() aborts the load on any certificate error.
			handler.cancel();
		}
	}

	class BaseWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first ACTION_DOWN of the back key is consumed, so holding the key calls goback
		// once; all other events take the default dispatch.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0)) {
			goback("");
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * Result code 100 is the value LotteryTXWActivity.onActivityResult checks for.
	 */
	private void goback(String result) {
		String realName = "";
		String idno = "";
		String mobileno = "";
		// The lazy group takes the text up to the first closing quote. For example
		// "...username='Li%20Ming'&idno='X1'" gives "Li%20Ming", which is decoded to "Li Ming". If
		// decoding fails, realName stays "".
		Pattern p1 = Pattern.compile("username='(.*?)'.*");
		Matcher m1 = p1.matcher(result);
		if (m1.find()) {
			String s = m1.group(1);
			try {
				realName = URLDecoder.decode(s, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		// Unlike the name, idno is returned without URL-decoding.
		Pattern p2 = Pattern.compile("idno='(.*?)'.*");
		Matcher m2 = p2.matcher(result);
		if (m2.find()) {
			idno = m2.group(1);
		}

		Pattern p3 = Pattern.compile("mobileno='(.*?)'.*");
		Matcher m3 = p3.matcher(result);
		if (m3.find()) {
			mobileno = m3.group(1);
		}

		// Only realName and idno are put into the result.
		Intent data = new Intent();
		data.putExtra("realName", realName);
		data.putExtra("idno", idno);
		setResult(100, data);
		finish();
	}
}
