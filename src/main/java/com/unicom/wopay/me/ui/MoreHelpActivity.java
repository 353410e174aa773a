/*
 * Shows a help page in a WebView and reloads it from RequestUrlBuild.getHelpDoc each time the
 * activity resumes, storing that URL in homeURL. The on-screen back button and the hardware back
 * key both call back(), which steps back through WebView history and finishes the activity only
 * when no history is left. MyWebViewClient shows the progress bar while a page loads and hides it
 * when loading ends. It sets the title only when the loading URL equals homeURL, loads a bundled
 * error page on failure and cancels on SSL errors. Page script can call refreshOnAndroid on the
 * "wo" object to reload the help page.
 */
package com.unicom.wopay.me.ui;

import android.annotation.SuppressLint;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.base.BaseActivity;
import com.unicom.wopay.utils.ContinuationClickUtils;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.net.RequestUrlBuild;

/**
 * 帮助中心界面
 */
public class MoreHelpActivity extends BaseActivity{
	
	/**“返回”按钮**/
	private Button backBtn;
	/**显示进度条**/
	private ProgressBar pb;
	/**显示标题**/
	private TextView titleTv;
	
	/**加载网页地址**/
	private String homeURL;
	
	/**
	 * Log tag for every MyLog call in this activity.
	 */
	private static final String TAG = MoreHelpActivity.class.getSimpleName();
	
	/**加载网页容器**/
	private WebView webView;

	/**
	 * Views are looked up only after setContentView has inflated the layout, and initWebView must
	 * come after the webView lookup because it configures that instance; the first page load is
	 * left to onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_message_webview);
		
		super.onCreate(savedInstanceState);
		pb = (ProgressBar) findViewById(R.id.progressBar1);
		
		backBtn=(Button)findViewById(R.id.backBtn);
		backBtn.setOnClickListener(backListener);
		
		titleTv = (TextView) findViewById(R.id.titleTv);
		
		/**加载网页**/
		webView = (WebView) findViewById(R.id.wopay_message_webView);
		initWebView();
	}
	
	/**
	 * Shares back() with the hardware back key, so both behave the same way.
	 */
	View.OnClickListener backListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			back();
		}
	};
	
	/**
	 *  返回键监听
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press that comes too soon after the previous one is ignored, but it still counts
		// as handled below.
		if(!ContinuationClickUtils.isFastDoubleClick()){
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				back();
				break;
			}
		}
		// The back key always returns true without calling super, so the default finish never runs
		// and back() alone decides. Other keys go to super.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	/**
	 *  返回操作
	 */
	private void back(){
		// Example: after the user follows one link from the help page, the first back returns to
		// the help page and the second finishes.
		if(webView.canGoBack()){
			webView.goBack();
		}else{
			finish();
		}
	}
	
	/**
	 *  加载帮助文档界面
	 */
	private void loadHelpDoc(){
		// Records the URL before loading so that onPageStarted can compare against it when
		// choosing the title.
		String url = RequestUrlBuild.getHelpDoc(this);
		homeURL = url;
		MyLog.e(TAG, "home is "+homeURL);
		webView.loadUrl(homeURL);
	}
	/**
     * 初始化WebView
     */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(){
		webView.requestFocus();
		WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The cache is disabled, so every load, including the reload on each resume, fetches the
        // page again.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new BaseWebChromeClient());
        // Methods marked @JavascriptInterface are called on a WebView background thread, and
        // WebView methods must run on the UI thread, so the reload is posted with runOnUiThread.
        webView.addJavascriptInterface(new Object() {
        	@JavascriptInterface
        	public void refreshOnAndroid() {
        		runOnUiThread(new Runnable() {
        			@Override
        			public void run() {
        				loadHelpDoc();
        			}
        		});
        	}
        }, "wo");
	}
	
	/**
	 * A page bundled in the app's assets, so it shows even without a network.
	 */
	private void loadErrorUrl(){
		webView.loadUrl("file:///android_asset/webloaderror.html");
	}
	
	/** 网页加载回调 **/
    class MyWebViewClient extends WebViewClient {

        /**
         * Returning false lets this WebView load the link itself instead of handing it to another
         * app.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            pb.post(new Runnable() {
    			
    			@Override
    			public void run() {
    				pb.setVisibility(View.VISIBLE);
    				
    			}
    		});
            
            // Only the exact home URL gets the title. Any other URL, including the error asset
            // page, clears it, so a URL that differs from homeURL by even one character shows a
            // blank title.
            if(url.equals(homeURL)){
            	titleTv.post(new Runnable() {
            		
            		@Override
            		public void run() {
            			titleTv.setText("帮助中心");
            			
            		}
            	});
            }else{
            	titleTv.post(new Runnable() {
            		
            		@Override
            		public void run() {
            			titleTv.setText("");
            			
            		}
            	});
            }
            
        	
        	super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        	MyLog.e(TAG, "onPageFinished");
            
            pb.post(new Runnable() {
    			
    			@Override
    			public void run() {
    				pb.setVisibility(View.GONE);
    				
    			}
    		});
            
        	super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
        	MyLog.e(TAG, "onReceivedError");
        	// Loading the error page starts a new page, which shows the progress bar again and
        	// clears the title.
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
    
    /**
     * Only forwards progress to super; the progress bar is driven by page start and finish, not by
     * the percentage.
     */
    class BaseWebChromeClient extends WebChromeClient{
        
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
        
    }

	@Override
	public void onStart() {
		MyLog.e(TAG, "onStart");
		super.onStart();
	}
	@Override
	protected void onResume() {
		MyLog.e(TAG, "onResume");
		super.onResume();
		// Runs after every return to the foreground, including the first start after onCreate, so
		// the help page is reloaded each time.
		loadHelpDoc();
	}
	@Override
	protected void onPause() {
		MyLog.e(TAG, "onPause");
		super.onPause();
	}
	@Override
	public void onStop() {
		MyLog.e(TAG, "onStop");
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		MyLog.e(TAG, "onDestroy");
		super.onDestroy();
	}
}
