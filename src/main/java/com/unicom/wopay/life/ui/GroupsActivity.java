/*
 * Opens the group-buying shop in a WebView behind a sign-on page. getShopUrl sends the user's
 * stored profile and session to the server, then Base64-decodes the reply's reason field into
 * shopUrl. toSSO wraps that address in the paySSO address read from the local route table. If the
 * table has no paySSO entry, fetchRouteAndLoad downloads the route list, saves it and reads the
 * table once more. The resulting URL becomes the home page for back(), and each failure loads the
 * bundled error page.
 */
package com.unicom.wopay.life.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
 * 团购模块
 * 
 */
public class GroupsActivity extends BaseWebViewActivity {

	private static final String TAG = GroupsActivity.class.getSimpleName();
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
	 * Route URL from the launching intent; here it is only logged.
	 */
	String rounteUrl;

	/**
	 * Sign-on URL that is loaded and handed to setHomeUrl.
	 */
	String homeUrl;

	/**
	 * Shop address decoded from the Lashou reply; toSSO and fetchRouteAndLoad need it set before
	 * they run.
	 */
	String shopUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_life_webview);
		super.onCreate(savedInstanceState);

		prefs = new MySharedPreferences(this);

		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});
		titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText(R.string.wopay_life_groups_title);

		webView = (WebView) findViewById(R.id.webView);
		initWebView();

		rounteUrl = getIntent().getStringExtra("rounteUrl");
		MyLog.e(TAG, "rounteUrl=" + rounteUrl);

		// With no network the error page is loaded and registered, so back() can close the screen.
		if (!AndroidTools.isNetworkConnected(GroupsActivity.this)) {
			loadErrorUrl();
			showToast("您尚未连接网络.");
		} else {
			getShopUrl();
		}

	}

	@SuppressLint("SetJavaScriptEnabled")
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
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void refreshOnAndroid() {
			}
		}, "wo");
	}

	private void getShopUrl() {
		UserInfoBean mUser = prefs.getUserInfo();
		// With no stored profile no request is sent, and the error page is shown.
		if (mUser == null) {
			loadErrorUrl();
		} else {
			showLoadingDialog();

			String realName = mUser.get_201102();
			String Idcardno = mUser.get_201111();

			String url = RequestUrlBuild.getUrl_Lashou(GroupsActivity.this);
			// Both getUserInfo calls read the stored profile. The request carries the real name,
			// the id card number and the session id along with the user fields.
			String word = RequestXmlBuild.GetXML_Lashou(GroupsActivity.this, mUser.get_201101(), realName, prefs.getUserInfo().get_201104(), prefs.getSessionID(), Idcardno);

			XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST, url, word, new Response.Listener<XmlPullParser>() {

				@Override
				public void onResponse(XmlPullParser response) {
					closeLoadingDialog();

					ResponceXmlBean res = ResponceXmlAnalyze.analyzeXml(response);
					// Accepts either "00000" or "0" as success. The shop address arrives
					// Base64-encoded in the reason field, not in the result rows.
					if (res != null && (res.getResultcode().equals("00000") || res.getResultcode().equals("0"))) {
						shopUrl = Base64Coder.decodeString(res.getReason());
						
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
					String errorMsg = HttpState.getHttpStateMap().get(state);
					MyLog.e(TAG, "state:" + state + "===errorMsg:" + errorMsg);

					// The dialog stays up until the error page's onPageFinished closes it.
					loadErrorUrl();
				}
			});

			MyApplication.getInstance().addToRequestQueue(req, TAG);
		}
	}

	/**
	 * Builds the final URL when the local route table already has the paySSO address; otherwise it
	 * hands over to fetchRouteAndLoad.
	 */
	private void toSSO() {
		String sso = getSSOUrl();

		if (!TextUtils.isEmpty(sso)) {
			try {
				// shopUrl is URL-encoded twice: "a?b=1" becomes "a%3Fb%3D1" and then
				// "a%253Fb%253D1" in the backurl parameter.
				homeUrl = sso + ";jsessionid=" + prefs.getSessionID() + "?backurl=" 
						+ URLEncoder.encode(URLEncoder.encode(shopUrl, "UTF-8"), "UTF-8");
				
				MyLog.e(TAG, "homeUrl="+homeUrl);
				setHomeUrl(homeUrl);
				webView.loadUrl(homeUrl);
				setWebViewData(webView, TAG);
				
			} catch (Exception e) {
				e.printStackTrace();
				loadErrorUrl();
			}
		} else {
			// 从服务器获取ssoUrl
			fetchRouteAndLoad();
		}
	}

	private String getSSOUrl() {
		String sso = "";
		MyDBHelper db = new MyDBHelper(this.getContentResolver());
		HashMap<String, String> map = db.GetVerRounteByModuleName("paySSO");
		if (map != null && !map.isEmpty()) {

			String treaty = map.get("verTreaty");
			String serverIP = map.get("verServerIP");
			String port = map.get("verServerPort");

			if (!TextUtils.isEmpty(treaty)) {
				sso += treaty;
			}
			if (!TextUtils.isEmpty(serverIP)) {
				sso += "://" + serverIP;
			}
			if (!TextUtils.isEmpty(port)) {
				sso += ":" + port;
			}
		}

		return sso;
	}

	/**
	 * Registers the view and tag; back() then sees a file URL and closes the screen.
	 */
	private void loadErrorUrl() {
		webView.loadUrl("file:///android_asset/webloaderror.html");
		setWebViewData(webView, TAG);
	}

	/**
	 * Downloads the route table and saves it when the reply has code "0" and rows. It then reads
	 * the paySSO address again, whatever the reply was. It does not call toSSO, so an address that
	 * is still missing ends at the error page instead of repeating the fetch.
	 */
	private void fetchRouteAndLoad() {
		showLoadingDialog();

		String url = RequestUrlBuild.getUrl_BB03(GroupsActivity.this);
		String word = RequestXmlBuild.getXML_BB03(GroupsActivity.this);

		XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST, url, word, new Response.Listener<XmlPullParser>() {

			@Override
			public void onResponse(XmlPullParser response) {
				closeLoadingDialog();

				ResponceXmlBean res = ResponceXmlAnalyze.analyzeXml(response);
				if (res != null && res.getResultcode().equals("0") && res.getResults() != null && res.getResults().size() > 0) {
					MyDBHelper db = new MyDBHelper(GroupsActivity.this.getContentResolver());
					db.saveVerRounte(res.getResults());
				}

				String sso = getSSOUrl();
				if (!TextUtils.isEmpty(sso)) {
					try {
						homeUrl = sso + ";jsessionid=" + prefs.getSessionID() + "?backurl=" 
								+ URLEncoder.encode(URLEncoder.encode(shopUrl, "UTF-8"), "UTF-8");
						
						MyLog.e(TAG, "homeUrl="+homeUrl);
						setHomeUrl(homeUrl);//设置home
						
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
				// A failed route request goes straight to the error page; the dialog closes when
				// that page finishes loading.
				loadErrorUrl();
			}
		});

		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}

	class BaseWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	}

	/**
	 * Keeps every link inside this WebView by loading it here and returning true. It shows the
	 * dialog when each page starts and closes it when the page finishes.
	 */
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
			// Replaces a failed page with the local error page, and back() then closes the screen.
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
