/*
 * Shows a web page in a WebView that is reached through a sign-on route, once the stored user has
 * a name and an ID card number. onCreate checks the network and calls isSuppleMentary. That call
 * either opens LotterySuppleMentaryActivity to collect the missing details or calls getShopUrl.
 * The shop URL from that request is passed to toSSO, which wraps it in a sign-on URL; when no
 * sign-on route is stored, loadSsoRoute fetches one first. Failures along the way end in
 * loadErrorUrl, and the fields realName, Idcardno and shopUrl carry state between these
 * asynchronous steps.
 */
package com.unicom.wopay.life.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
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
import com.unicom.wopay.account.bean.UserInfoBean;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.aes.Base64Coder;
import com.unicom.wopay.utils.database2.MyDBHelper;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.net.URLEncoder;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * 微助力 View
 */
public class LotteryWZLActivity extends BaseWebViewActivity {

	private static final String TAG = LotteryWZLActivity.class.getSimpleName();

	/**
	 * Request code for LotterySuppleMentaryActivity; onActivityResult matches on it before reading
	 * the returned details.
	 */
	public static final int RECEIVER_SUPPLEMENTARY = 0;

	Button backBtn;
	TextView titleTv;
	WebView webView;

	/**
	 * Filled in step by step: rounteUrl in onCreate, realName and Idcardno in isSuppleMentary or
	 * onActivityResult, shopUrl from the getShopUrl reply, and homeUrl when the sign-on address is
	 * built.
	 */
	String rounteUrl, shopUrl, homeUrl,realName,Idcardno;

	MySharedPreferences prefs;

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.wopay_life_webview);
		super.onCreate(savedInstanceState);
		prefs = new MySharedPreferences(this);

		rounteUrl = getIntent().getStringExtra("rounteUrl");
		// The fixed login page path is appended once here, and getShopUrl sends the combined value
		// as the route.
		rounteUrl = rounteUrl + "/unicomlogin.htm";
		MyLog.e(TAG, "rounteUrl=" + rounteUrl);

		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				back();
			}
		});

		titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText(R.string.wopay_life_lotterywzl_title);

		webView = (WebView) findViewById(R.id.webView);
		initWebView();
		setWebViewData(webView, TAG);

		// With no network the local error page is shown at once and no request is made.
		if (!AndroidTools.isNetworkConnected(this)) {
			loadErrorUrl();
			showToast("您尚未连接网络.");
		} else {
			isSuppleMentary();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		webView.requestFocus();
		webView.getSettings().setJavaScriptEnabled(true); // 支持js
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存

		WebSettings ws = webView.getSettings();
		ws.setSupportZoom(true); // 支持缩放
		ws.setUseWideViewPort(true); // 将图片调整到适合webview的大小
		ws.setLoadWithOverviewMode(true); // 缩放至屏幕的大小

		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new BaseWebChromeClient());
		// Page script can call wo.refreshOnAndroid() to run the whole check-and-load flow again
		// from isSuppleMentary.
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void refreshOnAndroid() {
				isSuppleMentary();
			}
		}, "wo");
	}

	/**
	 * If the stored user info is null, realName and Idcardno keep whatever they held before, so
	 * values set by an earlier onActivityResult still count. If either value is empty, the user
	 * goes to LotterySuppleMentaryActivity and its result returns through onActivityResult;
	 * otherwise the shop URL is requested.
	 */
	private void isSuppleMentary() {
		UserInfoBean info = prefs.getUserInfo();
		if (info != null) {
			realName = info.get_201102();// 姓名
			Idcardno = info.get_201111();// 身份证
		}

		if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(Idcardno)) {
			Intent intent = new Intent(LotteryWZLActivity.this,
					LotterySuppleMentaryActivity.class);
			startActivityForResult(intent, RECEIVER_SUPPLEMENTARY);
		} else {
			getShopUrl();
		}
	}

	// 获取微助力的接口
	private void getShopUrl() {

		mHandler.sendEmptyMessage(SHOW_LOADING_DIALOG);
		String url_event = RequestUrlBuild.getUrl_CP(this);
		String phoneNumber = prefs.getUserInfo().get_201104();
		String requestXml = RequestXmlBuild.GetXML_CP(this, true, prefs
				.getUserInfo().get_201101(), realName, phoneNumber,
				prefs.getSessionID(), rounteUrl, Idcardno);
		XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST, url_event,
				requestXml, new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {

						mHandler.sendEmptyMessage(CLOSE_LOADING_DIALOG);
						ResponceXmlBean xmlBean = ResponceXmlAnalyze
								.analyzeXml(response);

						// Result code "00000" or "0" counts as success; any other code, or a reply
						// that parses to null, shows the error page instead.
						if (xmlBean != null
								&& (xmlBean.getResultcode().equals("00000")
								|| xmlBean.getResultcode().equals("0"))) {
							// The shop URL arrives Base64-encoded in the reason field and is
							// decoded before toSSO uses it.
							shopUrl = Base64Coder.decodeString(xmlBean
									.getReason());
							MyLog.e(TAG, "shopUrl=" + shopUrl);
							toSSO();
						} else {
							loadErrorUrl();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						// The HTTP state is mapped to a message only for the log; the user sees
						// the local error page.
						String state = VolleyErrorHelper.getMessage(error);
						String errorMsg = HttpState.getHttpStateMap()
								.get(state);
						MyLog.e(TAG, "state:" + state + "===errorMsg:"
								+ errorMsg);
						loadErrorUrl();
					}
				});
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}

	/**
	 * Builds the URL straight away when a paySSO route is stored; an empty route hands over to
	 * loadSsoRoute, which fetches routes from the server and builds the same URL.
	 */
	private void toSSO() {

		String sso = getSSOUrl();
		if (!TextUtils.isEmpty(sso)) {
			try {
				// The shop URL is encoded twice, so a "/" becomes %2F and then %252F. The session
				// ID sits in a ;jsessionid= path parameter placed before the query.
				homeUrl = sso + ";jsessionid=" + prefs.getSessionID() + "?backurl="
						+ URLEncoder.encode(URLEncoder.encode(shopUrl, "UTF-8"), "UTF-8");
				MyLog.e(TAG, "homeUrl=" + homeUrl);
				webView.loadUrl(homeUrl);
			} catch (Exception e) {
				e.printStackTrace();
				loadErrorUrl();
			}
		} else {
			loadSsoRoute();
		}
	}

	private String getSSOUrl() {
		String url = "";
		MyDBHelper mMydb = new MyDBHelper(getContentResolver());
		HashMap<String, String> hm = mMydb.GetVerRounteByModuleName("paySSO");

		if (hm != null && !hm.isEmpty()) {
			String verTreaty = hm.get("verTreaty");
			String verServerIP = hm.get("verServerIP");
			String verServerPort = hm.get("verServerPort");

			if (!TextUtils.isEmpty(verTreaty)) {
				url += verTreaty;
			}

			if (!TextUtils.isEmpty(verServerIP)) {
				url += ("://" + verServerIP);
			}

			if (!TextUtils.isEmpty(verServerPort)
					&& !verServerPort.equals("null")) {
				url += (":" + verServerPort);
			}
		}
		return url;
	}

	private void loadErrorUrl() {
		webView.loadUrl("file:///android_asset/webloaderror.html");
		setWebViewData(webView, TAG);
	}

	/**
	 * Stores the fetched route list only when the reply code is "0" with at least one row, then
	 * rereads paySSO from the database. A failed or empty reply still reaches that reread, so a
	 * route already stored is used, and an empty result shows the error page.
	 */
	private void loadSsoRoute() {

		showLoadingDialog();

		String url_event = RequestUrlBuild.getUrl_BB03(this);
		String requestXml = RequestXmlBuild.getXML_BB03(this);
		XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST, url_event,
				requestXml, new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {

						closeLoadingDialog();

						ResponceXmlBean xmlBean = ResponceXmlAnalyze
								.analyzeXml(response);

						if (xmlBean != null
								&& xmlBean.getResultcode().equals("0")
								&& xmlBean.getResults() != null
								&& xmlBean.getResults().size() > 0) {
							MyDBHelper mydb = new MyDBHelper(
									getContentResolver());
							mydb.saveVerRounte(xmlBean.getResults());
						}

						String home = getSSOUrl();
						if (!TextUtils.isEmpty(home)) {

							try {
								// Builds the same double-encoded URL as toSSO, but this path also
								// records it with setHomeUrl and calls setWebViewData after
								// loading.
								homeUrl = home
										+ ";jsessionid="
										+ prefs.getSessionID()
										+ "?backurl="
										+ URLEncoder
												.encode(URLEncoder.encode(
														shopUrl, "UTF-8"),
														"UTF-8");
								MyLog.e(TAG, "homeUrl=" + homeUrl);
								setHomeUrl(homeUrl);
								webView.loadUrl(homeUrl);
								setWebViewData(webView, TAG);
							} catch (Exception e) {
								loadErrorUrl();
								e.printStackTrace();
							}
						} else {
							loadErrorUrl();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loadErrorUrl();
					}
				});
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}

	/**
	 * Shows the loading dialog when each page starts and closes it when the page finishes; a load
	 * error switches to the local error page.
	 */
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
			loadErrorUrl();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			MyLog.e(TAG, "onReceivedSslError");
			// Cancelling stops the load of any page with a certificate error.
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		MyLog.e("llottery", "return wzl....................");
		if (requestCode == RECEIVER_SUPPLEMENTARY && data != null) {
			realName = data.getStringExtra("realName");
			Idcardno = data.getStringExtra("idno");

			UserInfoBean bean = prefs.getUserInfo();
			if (bean != null) {
				bean.set_201102(realName);
				bean.set_201111(Idcardno);
			}

			// The shop URL is requested again only when user info is stored and both values came
			// back non-empty.
			if (bean != null && !TextUtils.isEmpty(realName) && !TextUtils.isEmpty(Idcardno) ) {
				getShopUrl();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
