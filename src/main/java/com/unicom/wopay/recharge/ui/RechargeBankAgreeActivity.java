/*
 * Shows a web page inside a WebView, loading the address passed in the "urlHome" extra, or a
 * bundled error page when the device is offline. MyWebViewClient keeps every navigation inside the
 * view, shows one shared loading dialog from page start to page finish, swaps failed loads for the
 * local error page and cancels loads that hit a certificate error. Page script can close the
 * screen through the "wo" JavaScript bridge. The title-bar back button and the hardware back key
 * both go through back(), which finishes on the error page or when there is no history and
 * otherwise steps back one page.
 */
package com.unicom.wopay.recharge.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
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
import com.unicom.wopay.base.BaseActivity;
import com.unicom.wopay.base.dialog.LoadingDialog;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.diy.MyToastHelper;

public class RechargeBankAgreeActivity extends BaseActivity {
	
	private static final String TAG = RechargeBankAgreeActivity.class.getSimpleName();

	WebView webView;
	String urlHome;
	
	Button backBtn;
	TextView titleTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_recharge_bank_agree);
		super.onCreate(savedInstanceState);
		
		backBtn = (Button) findViewById(R.id.wopay_recharge_bank_agree_backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		
		
		titleTv = (TextView) findViewById(R.id.titleTv);
		// The title is always blank; any heading comes from the page itself.
		titleTv.setText("");
		
		webView = (WebView)findViewById(R.id.wopay_recharge_bank_agree_webView);
		initWebView();
		
		
		// When offline, urlHome is never read, so it stays null and the view holds only the asset
		// error page, whose URL makes back() finish at once.
		if (!AndroidTools.isNetworkConnected(this)) {
			loadErrorUrl();
			showToast(getString(R.string.wopay_comm_network_not_connected));
		} else {
			 urlHome = getIntent().getStringExtra("urlHome");
			webView.loadUrl(urlHome);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(){
		webView.requestFocus();
		// JavaScript is needed for page script to reach the "wo" bridge registered below.
		webView.getSettings().setJavaScriptEnabled(true);
		// LOAD_NO_CACHE makes each load go to the network instead of using a cached copy.
		webView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
		WebSettings ws = webView.getSettings();
		ws.setSupportZoom(true);  
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);
		
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new BaseWebChromeClient());
		// Page script calls wo.refreshOnAndroid() to close this screen; on API 17 and later only
		// methods marked @JavascriptInterface are reachable from script.
		webView.addJavascriptInterface(new Object()
         {
             @JavascriptInterface
             public void refreshOnAndroid()
             {
                 // Bridge methods are called on a WebView background thread, not the UI thread.
                 finish();
             }
         }, "wo");
	}
	
	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			MyLog.e(TAG, "shouldOverrideUrlLoading");
			// Returning true after loading the URL here keeps each link and redirect inside this
			// WebView rather than handing it to another app.
			view.loadUrl(url);
			return true;
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			MyLog.e(TAG, "onPageStarted");
			// Every page start, including redirects, calls show on the same lazily built dialog;
			// onPageFinished dismisses it.
			showLoadingDialog();
			super.onPageStarted(view, url, favicon);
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
			// The failing page is replaced by the asset page, and because that URL starts with
			// "file", back() then finishes instead of returning to the failed address.
			loadErrorUrl();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {
			MyLog.e(TAG, "onReceivedSslError");
			// cancel() stops the load on any certificate error, and no error page is shown for it.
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
	}
	
	
	/**
	 * Built once on the first page start and reused by later loads; it stays null if no page ever
	 * starts.
	 */
	LoadingDialog loadDialog = null;
	private void showLoadingDialog(){
		if(loadDialog==null){
			loadDialog = new LoadingDialog(this);
			// Because it is not cancelable, the back key and outside taps leave it open; the
			// cancel listener runs only if cancel() is called in code, and then also drops
			// app-queue requests tagged with TAG.
			loadDialog.setCancelable(false);
			loadDialog.setInverseBackgroundForced(false);
			loadDialog.setCanceledOnTouchOutside(false);
			loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					MyApplication.getInstance().cancelPendingRequests(TAG);
				}
			});
		}

		loadDialog.show();
	}
	private void closeLoadingDialog(){
		if (loadDialog != null)
			loadDialog.dismiss();
	}
	private void showToast(String str){
		MyToastHelper.makeText(this, str, MyToastHelper.LENGTH_LONG).setAnimation(R.style.toast_anim).show();
	}
	
	private void back(){
		if (webView.getUrl()!=null && webView.getUrl().startsWith("file")) {
			finish();
		}else{
			if(!webView.canGoBack())
				finish();
			else
				webView.goBack();
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = false;
		// Only the first ACTION_DOWN of BACK is handled here and consumed; key-up events and held
		// repeats pass to the default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_DOWN&& event.getRepeatCount() == 0) {
			back();
			flag = true;
		}else{
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}
	
	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the WebView is destroyed, since a page may still be
		// loading when the screen closes.
		closeLoadingDialog();
		webView.destroy();
		super.onDestroy();
	}
}
