/*
 * Loads a marketing page in a WebView. onCreate checks the network, then loadMarketHome asks the
 * server for the page address of module handpayMarket and wraps it in the paySSO sign-on URL with
 * the current session ID. Page script can rerun that request through the wo bridge. A failed
 * reply, an empty result or an exception leads to the local error page through loadErrorUrl, in
 * some cases after a toast.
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
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * 营销活动
 *
 */
public class MarketActivity extends BaseWebViewActivity {

	private static final String TAG = MarketActivity.class.getSimpleName();

	Button backBtn;
	TextView titleTv;
	WebView webView;

	/**
	 * rounteUrl comes from the Intent and is sent unchanged in the request; homeUrl holds the
	 * decoded page address and home the full sign-on URL loaded into the WebView.
	 */
	String rounteUrl, homeUrl, home;

	MySharedPreferences prefs;

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_life_webview);
		super.onCreate(savedInstanceState);
		prefs = new MySharedPreferences(this);

		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				back();
			}
		});

		titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText(R.string.wopay_life_market_title);

		webView = (WebView) findViewById(R.id.webView);
		initWebView();

		// Read after initWebView; no path is appended here, unlike the lottery screen.
		rounteUrl = getIntent().getStringExtra("rounteUrl");
		MyLog.e(TAG, "rounteUrl=" + rounteUrl);

		if (!AndroidTools.isNetworkConnected(this)) {
			loadErrorUrl();
			showToast("您尚未连接网络.");
		} else {
			loadMarketHome();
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

		// Page script calling wo.refreshOnAndroid() reruns loadMarketHome.
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void refreshOnAndroid() {
				loadMarketHome();
			}
		}, "wo");
		
	}

	private void loadErrorUrl() {
		webView.loadUrl("file:///android_asset/webloaderror.html");
		setWebViewData(webView, TAG);
	}

	/**
	 * Both listeners close the dialog opened here before they look at the reply.
	 */
	private void loadMarketHome() {

		mHandler.sendEmptyMessage(SHOW_LOADING_DIALOG);
		String url_event = RequestUrlBuild.getUrl_DL03(this);
		String tranXml = RequestXmlBuild.getXML_DL03(this, prefs.getUserInfo().get_201101(),
				"handpayMarket",  "a=1", rounteUrl);
		XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST, url_event, tranXml,
				new Response.Listener<XmlPullParser>() {
			@Override
			public void onResponse(XmlPullParser response) {

				mHandler.sendEmptyMessage(CLOSE_LOADING_DIALOG);

				ResponceXmlBean xmlBean = ResponceXmlAnalyze.analyzeXml(response);

				// Only result code "0" is success. Otherwise the server's reason text is shown
				// when present, else a default message, and then the error page is loaded.
				if (xmlBean != null && xmlBean.getResultcode().equals("0")) {

					if (xmlBean.getResults() != null && xmlBean.getResults().size() > 0) {
						HashMap<String, String> map = xmlBean.getResults().get(0);

						try {
							// Only the first result row is used. Its 201101 value is URL-decoded,
							// and a missing key gives an empty address.
							homeUrl = URLDecoder.decode(map.containsKey("201101") ? map.get("201101") : "", "UTF-8");
							MyLog.e(TAG, "homeUrl=" + homeUrl);
							// The decoded address is appended as backurl without being encoded
							// again, so a stored value of p%3Fq%3D1 appears as p?q=1 inside the
							// query.
							home = RequestUrlBuild.getUrl(MarketActivity.this,"paySSO")
									+ ";jsessionid=" + prefs.getSessionID() + "?backurl=" + homeUrl;
							setHomeUrl(home);
							webView.loadUrl(home);
							setWebViewData(webView, TAG);
						} catch (Exception e) {
							e.printStackTrace();
							loadErrorUrl();
						}

					} else {
						showToast("服务器未返回数据.");
						loadErrorUrl();
					}

				} else {
					String tips = "服务器异常";
					if (xmlBean != null && !TextUtils.isEmpty(xmlBean.getReason())) {
						tips = xmlBean.getReason();
					}
					showToast(tips);
					loadErrorUrl();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				closeLoadingDialog();
				String state = VolleyErrorHelper.getMessage(error);
				String errorMsg = HttpState.getHttpStateMap().get(state);
				MyLog.e(TAG, "state:" + state + "===errorMsg:" + errorMsg);
				loadErrorUrl();
			}
		});
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}

	/**
	 * Handles the loading dialog the same way as the lottery screen, but onReceivedError here only
	 * logs and does not switch to the local error page.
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
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {

			MyLog.e(TAG, "onReceivedSslError");
			// Cancelling stops any page load that hits a certificate error.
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
