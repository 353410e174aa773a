/*
 * Shows a credit-pay callback page in a WebView and routes the user back to CreditPayActivity when
 * they leave it. onCreate wires the back button and calls initWebView, which turns on JavaScript,
 * disables caching, installs MyWebViewClient and adds a "wo" script bridge. Only then does it call
 * getCreditPaybackURL, which builds the request from intent extras and the stored session id and
 * loads it. MyWebViewClient shows the loading dialog at each page start and hides it at each
 * finish, swaps in a bundled error page on load errors, and cancels on SSL errors. setBackDeal
 * decides between a confirmation prompt, going back in history, or returning to CreditPayActivity.
 */
package com.unicom.wopay.creditpay.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.unicom.wopay.base.dialog.LoadingDialog;
import com.unicom.wopay.base.dialog.MyAlertDialog;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.ContinuationClickUtils;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.net.RequestUrlBuild;

/**
 * 用WebView：实现信用支付回调
 */
public class CreditWebPaybackActivity extends Activity {

	/**
	 * Also the tag passed to cancelPendingRequests when the loading dialog is cancelled.
	 */
	private static final String TAG = CreditWebPaybackActivity.class.getSimpleName();
	
	WebView webView;
	Button backBtn;		//返回按钮
	TextView titleTv;
	int titleId = R.string.credit_payback_web;
	
	/**
	 * Holds only the base URL extra; the query string is appended in getCreditPaybackURL.
	 */
	String url = null;
	/**
	 * Created lazily on the first page start, then reused for every later page.
	 */
	LoadingDialog loadDialog = null;	//加载效果条
	MySharedPreferences sharedPrefs;
	
	// 获取信用支付回调URL
	public void getCreditPaybackURL() {
		String sessionid = sharedPrefs.getSessionID();
		url = getIntent().getStringExtra("credit_payback_url");
		String payParam = getIntent().getStringExtra("credit_payback_p1");
		String fullUrl = url + "?isClient=1&jsessionid=" + sessionid + "&reqcharset=UTF-8&param=" + payParam;
		// 日志中不输出会话ID
		MyLog.e("0606", url);
		webView.loadUrl(fullUrl);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wopay_life_webview);
		sharedPrefs = new MySharedPreferences(this);
		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setBackDeal();
			}
		});
		webView = (WebView) findViewById(R.id.webView);
		// Must run before getCreditPaybackURL so the client and settings are in place for the
		// first load.
		initWebView();
		getCreditPaybackURL();
	}
	
	/**
	 * 初始化webview
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		webView.requestFocus();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		WebSettings webSetting = webView.getSettings();
		webSetting.setSupportZoom(true); //允许放大缩小
		webSetting.setUseWideViewPort(true);
	    webSetting.setLoadWithOverviewMode(true);
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new BaseWebChromeClient());
		// Its only method, refreshOnAndroid, returns at once, so page script can call it with no
		// effect.
		Object temp = new Object() {
			@JavascriptInterface
			public void refreshOnAndroid() {
				return;
			}
		};
		// Page script reaches the object above as the global "wo".
		webView.addJavascriptInterface(temp, "wo");
	}
	
	/**
	 * 装载错误页面
	 */
	private void loadErrorUrl() {
		webView.loadUrl("file:///android_asset/webloaderror.html");
	}
	
	protected void setBackDeal() {
		if(!ContinuationClickUtils.isFastDoubleClick()) {
			// getUrl is null until a page has loaded, so it is checked before indexOf.
			if((webView.getUrl() != null) 
					&& (webView.getUrl().indexOf(RequestUrlBuild.getSysminiUrl()) != -1)){
				// On pages under the sysmini URL, leaving needs confirmation: the positive button
				// finishes this activity, the negative one only closes the dialog.
				new MyAlertDialog.Builder(CreditWebPaybackActivity.this)
				.setTitle("温馨提示")
				.setMessage("您确定要放弃当前订单吗?")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();;
				
			} else {
				// With no history left, stop loading, hide the dialog and return to
				// CreditPayActivity; CLEAR_TOP removes any activities stacked above an existing
				// instance.
				if(!webView.canGoBack()) {
					webView.stopLoading();
					closeLoadingDialog();
					Intent intent = new Intent(CreditWebPaybackActivity.this, CreditPayActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				} else {
					// Pages whose URL contains this literal, in either spelling, exit to
					// CreditPayActivity instead of going back in history.
					if(webView.getUrl().contains("http://WopayCredit/")||webView.getUrl().contains("http://wopaycredit/")) {
						webView.stopLoading();
						closeLoadingDialog();
						Intent intent = new Intent(CreditWebPaybackActivity.this, CreditPayActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					} else {
						webView.goBack();
					}
				}
			}
		}
	}
	
	/**
	 * 弹出等待(转圈)框
	 */
	private void showLoadingDialog() {
		// Built once; with setCancelable(false) the back key does not cancel it, so the cancel
		// listener runs only on an explicit cancel.
		if (loadDialog == null) {
			loadDialog = new LoadingDialog(this);
			loadDialog.setCancelable(false);
			loadDialog.setInverseBackgroundForced(false);
			loadDialog.setCanceledOnTouchOutside(false);
			loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					MyApplication.getInstance().cancelPendingRequests(TAG);
				}
			});
		}
		loadDialog.show();
	}
	
	/*
	 * 取消加载弹出框
	 */
	private void closeLoadingDialog() {
		// Does nothing if no page has started yet, since the dialog is created lazily.
		if (loadDialog != null) {
			loadDialog.dismiss();
		}
	}
	
	/**
	 * Only forwards progress to the default implementation.
	 */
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
			// Loading the asset page fires onPageStarted and onPageFinished again, which re-shows
			// and then hides the dialog.
			loadErrorUrl();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			MyLog.e(TAG, "onReceivedSslError");
			// 证书无效时不继续加载
			handler.cancel();
		}
	}
}
