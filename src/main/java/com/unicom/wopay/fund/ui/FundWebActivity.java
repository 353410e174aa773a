/*
 * Hosts the fund web pages in a WebView and works out which address to open first. onCreate calls
 * getFundURL at once, or, when RequestUrlBuild has no "Fund" address, first runs prepareData,
 * which stores the returned route list and then calls getFundURL. getFundURL fetches and
 * Base64-decodes the start address on a pool thread and posts it to the main-thread handler, which
 * performs every load requested from outside the UI thread. Failed loads are recorded in ul and
 * replaced by a bundled error page, from which the page can ask Android, through the "wo" bridge,
 * to retry.
 */
package com.unicom.wopay.fund.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.base.BaseActivity;
import com.unicom.wopay.base.dialog.MyAlertDialog;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.ContinuationClickUtils;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.aes.Base64Coder;
import com.unicom.wopay.utils.database2.MyDBHelper;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.ThreadUtil;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class FundWebActivity extends BaseActivity {
	WebView webView;
	/**
	 * Latest load percentage from FundWebChromeClient; the key listener ignores keys until it
	 * reaches 100.
	 */
	int progressStep;
	RelativeLayout rlProgressBar;
	int titleId = R.string.fund_web_title;
	protected MySharedPreferences sharedPrefs;

	/**
	 * Start address last delivered by getFundURL; the back key reloads it from the error page, or
	 * closes the screen while it is still null.
	 */
	String urlHome;

	protected static final String FUND = "FUND";
	String fundUrl = null;
	/**
	 * Failing URLs from onReceivedError, each kept once in order of first failure;
	 * refreshOnAndroid retries from the newest end.
	 */
	public List<String> ul= new ArrayList<String>();
	
	protected static final int ADDRESS_SUCCESS = 0;
	
	protected static final int WEBRELOAD = 1;
	
	/**
	 * Created on the main thread, so these loads run on the UI thread even when posted from the
	 * getFundURL worker or the JavaScript bridge. What 100 shows the bundled error page;
	 * ADDRESS_SUCCESS stores the address as urlHome and loads it only when it is not blank.
	 */
	protected Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			String urlLoad;
			switch (msg.what) {
				case ADDRESS_SUCCESS:
					String shopUrl = msg.obj.toString().trim();
					if(!TextUtils.isEmpty(shopUrl)){
						urlHome = shopUrl;
						webView.loadUrl(urlHome);
					}
					break;
				case 100:

					webView.loadUrl("file:///android_asset/webloaderror.html");
					break;
				case WEBRELOAD:

					urlLoad = msg.obj.toString().trim();
					webView.loadUrl(urlLoad);
					break;
			}
		}
	};
	
	/**
	 * Runs the lookup on a ThreadUtil pool thread, so the result goes back through handler instead
	 * of touching the WebView here.
	 */
	public void getFundURL(){
		ThreadUtil.getExecutorService().execute(new Runnable() {
			private List<HashMap<String, String>> list;
			@Override
			public void run() {
				// A stored value of "1" is sent as "Y" and anything else as "N", as the single
				// parameter of the FUND request.
				String  isBackground = sharedPrefs.getAppRove();
				if(isBackground.equals("1")){
					isBackground = "Y";
				}else{
					isBackground = "N";
				}
				list = ThreadUtil.getList(FundWebActivity.this,sharedPrefs,FUND,new String[]{isBackground});
				dealShopUrlList();
			}

			private void dealShopUrlList() {
				// Only the first map of the result is read, so getList must return at least one.
				// An empty visitState posts nothing and leaves the current page as it is; a
				// resultcode other than "00000" shows the error page.
				Map<String, String> map = list.get(0);
				String visitState = map.get("visitState");
				if(!TextUtils.isEmpty(visitState)){
					String resultcode = map.get("resultcode").toString();
					if("00000".equals(resultcode)){
						String reason = map.get("reason");
						// The reason field carries the start address in Base64.
						String shopUrl = Base64Coder.decodeString(reason);
						MyLog.e("fund","shopUrl is ======:"+shopUrl);
						handler.sendMessage(handler.obtainMessage(ADDRESS_SUCCESS,shopUrl));
					}else {
						handler.sendEmptyMessage(100);
					}
				}
			}
		});
	}

	@SuppressLint("JavascriptInterface")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.webviewfund);
		super.onCreate(savedInstanceState);
		ul.clear();
		sharedPrefs = new MySharedPreferences(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		webView = (WebView) findViewById(R.id.webview);
		// 支持javascript脚本
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 滚动条覆盖在内容外侧
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setWebViewClient(new FundWebViewClient());
		webView.setWebChromeClient(new FundWebChromeClient());

		rlProgressBar = (RelativeLayout) findViewById(R.id.rl_progressbar);
		findViewById(R.id.iv_circle).startAnimation(AnimationUtils.loadAnimation(FundWebActivity.this, R.anim.recharge_wait));
		
		// Exposed to page scripts as "wo"; the method runs on a WebView background thread, which
		// is why it only posts to handler. It walks ul from the newest entry: file URLs are
		// skipped, the first other URL is reloaded, and a null entry or an empty list fetches the
		// start address again. For ul = [A, a file page], index 1 is skipped and A is reloaded; if
		// every entry is a file URL, nothing happens.
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void refreshOnAndroid() {
				int size = ul.size();
				if(size >0){
					for (int i=size-1;i>=0 ;i--) {
						if(ul.get(i) != null){
							if(ul.get(i).startsWith("file")){
								continue;
							}
							handler.sendMessage(handler.obtainMessage(WEBRELOAD,ul.get(i)));
							break;
						}else{
							getFundURL();
							break;
						}
					}
				}else{
					getFundURL();
				}
			}
		}, "wo");
		// An empty "Fund" address sends control through prepareData, which has to store the route
		// data before getFundURL runs.
		String urlShop =RequestUrlBuild.getUrl(FundWebActivity.this,"Fund");
		if(urlShop.equals("")){
			prepareData();
		}else{
			getFundURL();
		}

		// Every key event is consumed, since true is returned on all paths, and none acts before
		// the page reports 100 percent.
		webView.setOnKeyListener(new WebView.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (ContinuationClickUtils.isFastDoubleClick()) {
					return true;
				}
				if (progressStep >= 100) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						MyLog.e("fund", "KEYCODE_BACK url is "
								+ webView.getUrl());
						// On either index page the screen closes, first reopening
						// MyApplication.fundParent with CLEAR_TOP when it is set. Other non-file
						// pages handle back with their own goback() script; on a file page such as
						// the error page, back reopens urlHome, or closes when none has arrived.
						if (webView.getUrl().contains("index.html") || webView.getUrl().contains("index-on.html"))
						{
							if (!TextUtils.isEmpty(MyApplication.fundParent)) {
								Intent intent =  getIntent();
								intent.setClassName(FundWebActivity.this,
										MyApplication.fundParent);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
							finish();
						} else if(!webView.getUrl().startsWith("file://")){
							webView.loadUrl("javascript:goback()");
						}else if (TextUtils.isEmpty(urlHome)) {
							finish();
						}else {
							webView.loadUrl(urlHome);
						}
					}
				}
				return true;
			}
		});

	}


	private void prepareData(){
		// Posts the BB02 request with five empty fields; it is queued under the "fundweb" tag.
		String url = RequestUrlBuild.getUrl_BB02(this);
		String word = RequestXmlBuild.getXML_BB02(this, "", "", "", "", "");
		XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST, url, word,
				new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {
						ResponceXmlBean backBean = ResponceXmlAnalyze.analyzeXml(response);

						if (backBean != null) {
							// Only resultcode "0" with a non-empty result list saves the routes
							// through MyDBHelper and moves on to getFundURL; every other reply
							// leaves the WebView without a page.
							if(!TextUtils.isEmpty(backBean.getResultcode()) && backBean.getResultcode().equals("0")){
								if (backBean.getResults() != null && backBean.getResults().size() > 0) {
									MyDBHelper dbHelper = new MyDBHelper(getContentResolver());
									dbHelper.saveVerRounte(backBean.getResults());
									getFundURL();
								}else if(!TextUtils.isEmpty(backBean.getReason())){
									backBean.getReason();

								}
							}else if(!TextUtils.isEmpty(backBean.getReason())){
								backBean.getReason();
							}
						}
					}

				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				String errorDes = VolleyErrorHelper.getMessage(error);
				String errorMsg = HttpState.getHttpStateMap().get(errorDes);
				// A network failure shows the bundled error page.
				handler.sendEmptyMessage(100);

			}
		});

		MyApplication.getInstance().addToRequestQueue(req, "fundweb");
	}

	public class FundWebViewClient extends WebViewClient {
		// 防止加载网页时调起系统浏览器
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			MyLog.e("fund jump", "url is " + url);
			 // The page asks to return to the app by navigating to the localhost returnapp
			 // address; the screen then reopens MyApplication.fundParent, when set, and finishes.
			 if (url.contains("http://localhost/returnapp")) {
				webView.stopLoading();//停止加载

				if (!TextUtils.isEmpty(MyApplication.fundParent)) {
					Intent intent = new Intent();
					intent.setClassName(FundWebActivity.this,
							MyApplication.fundParent);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				finish();
			}
			// Returning false lets this WebView load the URL itself rather than an outside
			// browser.
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
									   SslError error) {
			handler.cancel(); // 证书无效时不加载
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			view.stopLoading();
			// The failing URL is recorded once before the error page replaces it, so a later
			// refreshOnAndroid call can retry it.
			if(!ul.contains(failingUrl)){
				ul.add(failingUrl);
			}
			webView.loadUrl("file:///android_asset/webloaderror.html");
		}

	}

	/**
	 * 重写webchromeclient的网页进度方法，记录加载进度并控制进度条显示
	 */
	public class FundWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// progressStep gates the back key in the key listener set up in onCreate.
			progressStep = newProgress;
			// 进度条跟随网页加载的百分比而变化
			if (100 == newProgress) {
				rlProgressBar.setVisibility(View.GONE);
			} else {
				rlProgressBar.setVisibility(View.VISIBLE);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
								 JsResult result) {

			// Shows the app's no-network tip in place of the page's alert text, and confirms the
			// alert at once so the script does not wait for the dialog.
			new MyAlertDialog.Builder(FundWebActivity.this).setTitle(getString(R.string.tips))
					.setMessage(getString(R.string.no_network))
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();

			result.confirm();
			return true;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
