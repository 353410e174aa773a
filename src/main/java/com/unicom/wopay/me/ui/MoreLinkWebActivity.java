/*
 * Shows a web page whose title and start URL come from the launching intent's "title" and
 * "homeUrl" extras. With no network it loads a bundled error page and shows a toast instead. Every
 * page start shows a loading dialog and every page finish dismisses it. Load errors swap in the
 * error page and SSL errors cancel the load. The back key finishes the activity at once instead of
 * walking WebView history, and page script can call refreshOnAndroid on "wo" to reload homeUrl.
 */
package com.unicom.wopay.me.ui;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.base.BaseActivity;
import com.unicom.wopay.base.dialog.LoadingDialog;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.diy.MyToastHelper;

/**
 * 使用链接界面访问WEB
 *
 */
public class MoreLinkWebActivity extends BaseActivity{
	
	private TextView titleTv;
	
	/**加载网页容器**/
	private WebView webView;
	
	private String title;
	
	private String homeUrl;
	
	private static final String TAG = MoreLinkWebActivity.class.getSimpleName();
	
	/**
	 * Created on first use and then reused for every later page load.
	 */
	LoadingDialog loadDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_me_more_webview);
		super.onCreate(savedInstanceState);
		// The intent must carry extras: if extras is null, the getString call below throws a
		// NullPointerException.
		Bundle extras = getIntent().getExtras(); // 获得extras
		title = extras.getString("title");
		
		titleTv = (TextView) findViewById(R.id.wopay_me_more_web_titleTv);
		titleTv.setText(title);
		
		/**加载网页**/
		webView = (WebView) findViewById(R.id.wopay_me_more_webView);
		initWebView();
		
		// Kept in a field because the JavaScript refresh reloads the same URL later.
		homeUrl = extras.getString("homeUrl");
		if(!AndroidTools.isNetworkConnected(this)){//判断网络是否已连接，若未连接，则加载error提示
			loadErrorUrl();
			showToast("您尚未连接网络.");
		}else{
			webView.loadUrl(homeUrl);
		}
	}
	/**
     * 初始化WebView
     */
	private void initWebView(){
		webView.requestFocus();
		WebSettings webSettings = webView.getSettings();
		// Wide viewport together with overview mode scales wide pages to fit the screen width.
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
        
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new BaseWebChromeClient());
        // The reload is posted to the UI thread because the interface method is called on a
        // WebView background thread.
        webView.addJavascriptInterface(new Object() {
        	@JavascriptInterface
        	public void refreshOnAndroid() {
        		runOnUiThread(new Runnable() {
        			@Override
        			public void run() {
        				webView.loadUrl(homeUrl);
        			}
        		});
        	}
        }, "wo");
	}
	
	private void loadErrorUrl(){
		webView.loadUrl("file:///android_asset/webloaderror.html");
	}
	
	/**
	 * Called on every page start. Because the dialog is reused, repeated starts show the same
	 * instance again rather than stacking new ones.
	 */
	private void showLoadingDialog(){
		if(loadDialog == null){
    		loadDialog = new LoadingDialog(this);
    		loadDialog.setCancelable(false);
    		loadDialog.setInverseBackgroundForced(false);
    		loadDialog.setCanceledOnTouchOutside(false);
    		loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					// Drops queued requests that carry this activity's TAG.
					MyApplication.getInstance().cancelPendingRequests(TAG);
				}
			});
    	}
    	loadDialog.show();
	}
	
	/**
	 * Does nothing if the dialog was never created.
	 */
	private void closeLoadingDialog(){
		if(loadDialog != null){
			loadDialog.dismiss();
		}
	}
	
	/**
	 * 以Toast显示一段消息
	 * @param msg 消息内容
	 */
	private void showToast(String msg){
		MyToastHelper.makeText(this,msg,MyToastHelper.LENGTH_LONG).setAnimation(R.style.toast_anim).show();
	}
	
	
	/** 网页加载回调 **/
    class MyWebViewClient extends WebViewClient {

        /**
         * Loads the link in this same WebView and returns true, so navigation never leaves the
         * activity.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	MyLog.e(TAG, "shouldOverrideUrlLoading");
        	view.loadUrl(url);
        	return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        	MyLog.e(TAG, "onPageStarted");
        	
        	super.onPageStarted(view, url, favicon);
        	
        	// Runs for every page start, including redirects and the error page, so the dialog
        	// blocks input until the matching onPageFinished.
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
        	// Loading the error page starts another page, which shows the dialog and later
        	// dismisses it again.
        	loadErrorUrl();
        	super.onReceivedError(view, errorCode, description, failingUrl);
        }
        
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
        		SslError error) {
        	MyLog.e(TAG, "onReceivedSslError");
        	//证书错误时停止加载
        	handler.cancel();
        }
    }
    
    class BaseWebChromeClient extends WebChromeClient{
        
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

    }
    
    /**
     * Finishes directly; WebView history is not consulted.
     */
    private void back(){
    	finish();
    }
    /**
     *  返回键监听
     */
    @Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first key-down of back acts and is consumed. Key-up and auto-repeat events fall
		// through to super.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK  && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
			back();
			 return true;
        
		}else {
			return super.dispatchKeyEvent(event);
        
		}        
    
   
	}
	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the WebView and activity are torn down, so it is not left
		// attached to a finishing window.
		closeLoadingDialog();
		webView.destroy();
		super.onDestroy();
	}
	
}
