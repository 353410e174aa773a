/*
 * Shows a water-bill payment page in a WebView through the same SSO sign-on wrapper. The backurl
 * is the incoming rounteUrl with fixed parameters appended, and it is encoded once. The activity
 * extends BaseWebViewActivity. Each time a URL is loaded, it records the entry address with
 * setHomeUrl and passes webView and TAG to setWebViewData. showLoadingDialog, closeLoadingDialog,
 * showToast and back are inherited. If no SSO route is stored, fetchRouteConfig downloads and
 * saves the routes, then builds the address or shows the error page.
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
import com.unicom.wopay.R;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.database2.MyDBHelper;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.net.URLEncoder;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * 缴水费
 */
public class PayWaterActivity extends BaseWebViewActivity {
	private static final String TAG = PayWaterActivity.class.getSimpleName();
	
	Button backBtn;
	TextView titleTv;
	WebView webView;
	
	MySharedPreferences prefs;
	
	String rounteUrl;
	String homeUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_life_webview);
		super.onCreate(savedInstanceState);
		
		prefs = new MySharedPreferences(this);

		backBtn=(Button)findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		
		titleTv=(TextView)findViewById(R.id.titleTv);
		titleTv.setText(R.string.wopay_life_paywater_title);
		
		webView = (WebView) findViewById(R.id.webView);
		initWebView();
		
		rounteUrl = getIntent().getStringExtra("rounteUrl");
		MyLog.e(TAG, "rounteUrl="+rounteUrl);
		
		if(!TextUtils.isEmpty(rounteUrl)){
			rounteUrl += "&pname=water&isClient=1&jsessionid=" + prefs.getSessionID();
		}
		
		if(!AndroidTools.isNetworkConnected(this)){
			loadErrorUrl();
			showToast("您尚未连接网络.");
		}else{
			
			String ssoUrl = getSSOUrl();
			if(!TextUtils.isEmpty(ssoUrl)){
				try {
					// Here backurl is encoded once. For example, "p?x=1&y=2" becomes
					// "p%3Fx%3D1%26y%3D2".
					homeUrl = ssoUrl + ";jsessionid=" + prefs.getSessionID() + "?backurl=" + URLEncoder.encode(rounteUrl, "UTF-8");
					MyLog.e("paywater", "homeUrl ===== \n " + ssoUrl);
					// homeUrl is recorded before the load, and setWebViewData runs after it. The
					// same order is kept on the other load paths below.
					setHomeUrl(homeUrl);
					webView.loadUrl(homeUrl);
					setWebViewData(webView, TAG);
				} catch (Exception e) {
					loadErrorUrl();
					e.printStackTrace();
				}
			}else{
				fetchRouteConfig();
			}
		}
		
		
	}
	
	
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(){
		webView.requestFocus();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		WebSettings webSetting = webView.getSettings();
		webSetting.setSupportZoom(true);
		webSetting.setUseWideViewPort(true);  
		webSetting.setLoadWithOverviewMode(true);
		
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new BaseWebChromeClient());
		// Page script can call window.wo.refreshOnAndroid() to rebuild and reload homeUrl,
		// fetching route config first if no SSO route is stored. It is called on a WebView background
		// thread, so the work is handed to the UI thread.
		webView.addJavascriptInterface(new Object(){
	         @JavascriptInterface
	         public void refreshOnAndroid() {
	        	 runOnUiThread(new Runnable() {
	        	     @Override
	        	     public void run() {
	        	 String ssoUrl = getSSOUrl();
					
	 			 if(!TextUtils.isEmpty(ssoUrl)){
	 				try {
	 					homeUrl = ssoUrl + ";jsessionid=" + prefs.getSessionID() + "?backurl=" + URLEncoder.encode(rounteUrl, "UTF-8");
	 					MyLog.e("paywater", "homeUrl ===== \n " + ssoUrl);
	 					setHomeUrl(homeUrl);
	 					webView.loadUrl(homeUrl);
	 					setWebViewData(webView, TAG);
	 				} catch (Exception e) {
	 					loadErrorUrl();
	 					e.printStackTrace();
	 				}
	 			}else{
	 				fetchRouteConfig();
	 			}
	        	     }
	        	 });
	         }

		}, "wo");
	}
	
	/**
	 * Returns the default result, so the WebView itself follows links instead of this client
	 * loading them.
	 */
	class MyWebViewClient extends WebViewClient  
	{  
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
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {
			MyLog.e(TAG, "onReceivedSslError");
			// Any certificate error stops the load instead of proceeding.
			handler.cancel();
		}
	}
	
	
	
	/**
	 * Only defers to the default behaviour.
	 */
	class BaseWebChromeClient extends WebChromeClient{
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	}
	
	
	/**
	 * Joins protocol, host and port from the "paySSO" route row, skipping empty parts. It returns
	 * "" when no row exists.
	 */
	private String getSSOUrl(){
		String ssoUrl = "";
		MyDBHelper dbHelper = new MyDBHelper(getContentResolver());
		HashMap<String, String> routeMap = dbHelper.GetVerRounteByModuleName("paySSO");
		if(routeMap!=null&&!routeMap.isEmpty())
		{                      
           String verTreaty = routeMap.get("verTreaty");
           String verServerIP = routeMap.get("verServerIP");
           String verServerPort = routeMap.get("verServerPort");
           if(!TextUtils.isEmpty(verTreaty)){
        	   ssoUrl += verTreaty;
           }
           if(!TextUtils.isEmpty(verServerIP)){
        	   ssoUrl += "://" + verServerIP;
           }
           if(!TextUtils.isEmpty(verServerPort)){
        	   ssoUrl += ":" + verServerPort;
           }
		}
		
		return ssoUrl;
	}
	
	
	/**
	 * The error page is also passed to setWebViewData, like any other load.
	 */
	private void loadErrorUrl(){
		webView.loadUrl("file:///android_asset/webloaderror.html");
		setWebViewData(webView, TAG);
	}
	
	/**
	 * Routes are saved only when the result code is "0" and the results are not empty. The SSO
	 * address is then read again in every response case.
	 */
	private void fetchRouteConfig(){
		showLoadingDialog();
		
		String url=RequestUrlBuild.getUrl_BB03(this);
		
		String requestXml=RequestXmlBuild.getXML_BB03(this);
		
		XMLHttpClient req = new XMLHttpClient(PayWaterActivity.this,
				Request.Method.POST, url, requestXml, new Response.Listener<XmlPullParser>() {

					@Override
					public void onResponse(XmlPullParser response) {
						
						closeLoadingDialog();
						
						ResponceXmlBean responceXmlBean = ResponceXmlAnalyze.analyzeXml(response);
						if(responceXmlBean!=null && responceXmlBean.getResultcode().equals("0") &&
								responceXmlBean.getResults()!=null && responceXmlBean.getResults().size()>0){
							
							MyDBHelper dbHelper = new MyDBHelper(getContentResolver());
							// 保存路由到本地数据库
							dbHelper.saveVerRounte(responceXmlBean.getResults());
						}
						
						// If the address is still empty after the fetch, the error page is shown,
						// so this path runs once per call and does not repeat.
						String ssoUrl = getSSOUrl();
						if(!TextUtils.isEmpty(ssoUrl)){
							try {
								homeUrl = ssoUrl + ";jsessionid=" + prefs.getSessionID() + "?backurl=" + URLEncoder.encode(rounteUrl, "UTF-8");
								setHomeUrl(homeUrl);
								webView.loadUrl(homeUrl);
								setWebViewData(webView, TAG);
							} catch (Exception e) {
								loadErrorUrl();
								e.printStackTrace();
							}
						}else{
							loadErrorUrl();
						}
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network or server failure goes straight to the error page.
						loadErrorUrl();
					}
				});
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}
}
