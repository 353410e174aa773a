/*
 * Opens the lottery shop page through a single sign-on URL. onCreate reads rounteUrl from the
 * launching Intent, and isSuppleMentary then checks the stored real name and ID number. If both
 * are missing it starts LotterySuppleMentaryActivity for a result; otherwise getShopUrl runs at
 * once. getShopUrl posts an XML request and, on success, Base64-decodes the shop address returned.
 * toSSO wraps that address in an SSO URL built from the cached "paySSO" route. When that route is
 * missing, BB03 fetches and stores the route table and tries again. Failed requests and failed URL
 * building end on the bundled error page.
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

public class LotteryTXWActivity extends BaseWebViewActivity {

	private final static String TAG = LotteryTXWActivity.class.getSimpleName();

	String rounteUrl;
	MySharedPreferences prefs;

	Button backBtn;
	TextView titleTv;
	WebView webView;

	/**
	 * The SSO URL actually loaded, built either in toSSO or in BB03.
	 */
	String homeUrl;
	/**
	 * Shop address decoded from the getShopUrl response. It becomes the backurl parameter of
	 * homeUrl.
	 */
	String shopUrl;

	/**
	 * Filled from stored user info in isSuppleMentary, or replaced by what
	 * LotterySuppleMentaryActivity returns; both are sent in the getShopUrl request.
	 */
	String realName;
	String Idcardno;

	/**
	 * Request code for the supplementary screen, matched again in onActivityResult.
	 */
	public static final int RECEIVER_SUPPLEMENTARY = 0;

	protected void onCreate(Bundle savedInstanceState) {
		// Resizes the layout for the soft keyboard and keeps the keyboard hidden when the screen
		// opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.wopay_life_webview);
		super.onCreate(savedInstanceState);
		prefs = new MySharedPreferences(this);
		// Route given by the caller, forwarded as is inside the getShopUrl request.
		rounteUrl = getIntent().getStringExtra("rounteUrl");
		MyLog.e(TAG, "rounteUrl=" + rounteUrl);
		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText(R.string.wopay_life_lotterytxw_title);

		webView = (WebView) findViewById(R.id.webView);
		initWebView();

		if (!AndroidTools.isNetworkConnected(this)) {
			loadErrorUrl();
			showToast("您尚未连接网络.");
		} else {
			isSuppleMentary();
		}
	}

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
		// Page script can call wo.refreshOnAndroid() to rerun getShopUrl and so rebuild the SSO
		// URL.
		webView.addJavascriptInterface(new Object() {
			@SuppressWarnings("unused")
			@JavascriptInterface
			public void refreshOnAndroid() {
				getShopUrl();
			}
		}, "wo");
	}

	/**
	 * The supplementary screen starts only when both name and ID are empty. That includes the case
	 * of no stored user info, where both fields stay null. If either value is present, the shop
	 * URL is requested at once.
	 */
	private void isSuppleMentary() {
		UserInfoBean user = prefs.getUserInfo();
		if (user != null) {
			realName = user.get_201102();
			Idcardno = user.get_201111();
		}
		if (TextUtils.isEmpty(realName) && TextUtils.isEmpty(Idcardno)) {
			Intent intent = new Intent(LotteryTXWActivity.this, LotterySuppleMentaryActivity.class);
			startActivityForResult(intent, RECEIVER_SUPPLEMENTARY);
		} else {
			getShopUrl();
		}
	}

	/**
	 * Sends user number, name, mobile, session ID, route and ID number as XML. A result code of
	 * "00000" or "0" counts as success.
	 */
	private void getShopUrl() {// 获取html5网站地址
		mHandler.sendEmptyMessage(SHOW_LOADING_DIALOG);
		String url = RequestUrlBuild.getUrl_CP(this);
		String mobile = prefs.getMobile().replace(" ", "");
		String word = RequestXmlBuild.GetXML_CP(this, false, prefs.getUserNumber(), realName, mobile, prefs.getSessionID(), rounteUrl, Idcardno);
		XMLHttpClient req = new XMLHttpClient(LotteryTXWActivity.this, Request.Method.POST, url, word, new Response.Listener<XmlPullParser>() {
			@Override
			public void onResponse(XmlPullParser response) {
				mHandler.sendEmptyMessage(CLOSE_LOADING_DIALOG);
				ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
				// A response that cannot be parsed is handled like a failed request.
				if (bean == null) {
					loadErrorUrl();
					return;
				}
				if (bean.getResultcode().equals("00000") || bean.getResultcode().equals("0")) {
					// On success the reason field carries the shop URL Base64-encoded rather than
					// a message.
					shopUrl = Base64Coder.decodeString(bean.getReason());
					MyLog.e(TAG, "shopUrl=" + shopUrl);
					toSSO();
				} else {
					loadErrorUrl();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				String state = VolleyErrorHelper.getMessage(error);
				// The mapped message is only logged; the user sees the error page for every
				// request error.
				String errorMsg = HttpState.getHttpStateMap().get(state);
				MyLog.e(TAG, "state:" + state + "===errorMsg:" + errorMsg);
				loadErrorUrl();
			}
		});
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}

	private void toSSO() {
		String ssoUrl = getSSOUrl();
		if (!TextUtils.isEmpty(ssoUrl)) {
			try {
				homeUrl = ssoUrl + ";jsessionid=" + prefs.getSessionID() + "?backurl=" + URLEncoder.encode(URLEncoder.encode(shopUrl, "UTF-8"), "UTF-8");
				setHomeUrl(homeUrl);
				webView.loadUrl(homeUrl);
				setWebViewData(webView, TAG);
			} catch (Exception e) {
				e.printStackTrace();
				loadErrorUrl();
			}
		} else {
			BB03();
		}
	}

	private String getSSOUrl() {
		String ssoUrl = "";
		MyDBHelper db = new MyDBHelper(getContentResolver());
		HashMap<String, String> map = db.GetVerRounteByModuleName("paySSO");
		if (null != map && map.isEmpty() == false) {
			String verTreaty = map.get("verTreaty");
			String verServerIP = map.get("verServerIP");
			String verServerPort = map.get("verServerPort");
			if (!TextUtils.isEmpty(verTreaty)) {
				ssoUrl = ssoUrl + verTreaty;
			}
			if (!TextUtils.isEmpty(verServerIP)) {
				ssoUrl = ssoUrl + "://" + verServerIP;
			}
			if (!TextUtils.isEmpty(verServerPort)) {
				ssoUrl = ssoUrl + ":" + verServerPort;
			}
		}
		return ssoUrl;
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
			// A loading dialog opens on each page start and closes in onPageFinished.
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
			// Any load error replaces the page with the bundled error page.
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

	private void loadErrorUrl() {
		webView.loadUrl("file:///android_asset/webloaderror.html");
		setWebViewData(webView, TAG);
	}

	/**
	 * Saves the route table only when the result code is "0" and the list is not empty, then
	 * retries the SSO URL whatever the outcome. The URL is rebuilt here rather than by calling
	 * toSSO, so a route that is still missing ends on the error page instead of another BB03
	 * request.
	 */
	private void BB03() {
		showLoadingDialog();
		String url = RequestUrlBuild.getUrl_BB03(this);
		String word = RequestXmlBuild.getXML_BB03(this);
		XMLHttpClient req = new XMLHttpClient(LotteryTXWActivity.this, Request.Method.POST, url, word, new Response.Listener<XmlPullParser>() {
			@Override
			public void onResponse(XmlPullParser response) {
				closeLoadingDialog();
				ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
				if (bean != null && bean.getResultcode().equals("0")) {
					if (bean.getResults() != null && bean.getResults().size() > 0) {
						MyDBHelper db = new MyDBHelper(getContentResolver());
						db.saveVerRounte(bean.getResults());
					}
				}
				String ssoUrl = getSSOUrl();
				if (!TextUtils.isEmpty(ssoUrl)) {
					try {
						homeUrl = ssoUrl + ";jsessionid=" + prefs.getSessionID() + "?backurl=" + URLEncoder.encode(URLEncoder.encode(shopUrl, "UTF-8"), "UTF-8");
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		MyLog.e("llottery", "return txw....................");
		// Only result code 100, set by LotterySuppleMentaryActivity.goback, is handled. The
		// returned name and ID overwrite the stored user info, when present, even when they are empty.
		if (resultCode == 100) {
			// Request code 0 is the one isSuppleMentary uses; other codes are ignored.
			switch (requestCode) {
			case RECEIVER_SUPPLEMENTARY:
				realName = data.getStringExtra("realName");
				Idcardno = data.getStringExtra("idno");
				// Writing the values back to stored user info lets a later isSuppleMentary check
				// find them. With no stored user, only the fields change.
				UserInfoBean user = prefs.getUserInfo();
				if (user != null) {
					user.set_201102(realName);
					user.set_201111(Idcardno);
					prefs.setUserInfo(user);
				}
				if (!TextUtils.isEmpty(realName) && !TextUtils.isEmpty(Idcardno)) {
					getShopUrl();
				} else {
					getShopUrl();
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
