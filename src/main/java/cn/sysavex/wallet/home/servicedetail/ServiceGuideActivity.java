/*
 * Shows the help page whose URL arrives in the "user_guide_url" extra inside a WebView with
 * JavaScript enabled. The page can call clickOnAndroid on the "demo" object, which posts a call
 * back into the page's wave() on the main thread. A load error shows a one-button notice, and
 * confirming it closes the activity; SSL certificate errors cancel the load.
 */
package cn.sysavex.wallet.home.servicedetail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.sysavex.wallet.BaseActivity;
import cn.sysavex.wallet.R;
import cn.sysavex.wallet.dialog.Dialogs;
import cn.sysavex.wallet.dialog.NoticeDialogListener;
import cn.sysavex.wallet.view.TitleBarView;

public class ServiceGuideActivity extends BaseActivity implements TitleBarView.OnTitleBarEventListener {

	private static final String TAG = "ServiceGuideActivity";
	
	private TitleBarView titleBarView;
	/**
	 * Created on the main thread; JavaScript interface calls arrive on a WebView background
	 * thread, so WebView calls are posted through this handler.
	 */
	private Handler mHandler = new Handler();
	private WebView mWebView;
	
	private String helpUrl = null;
	private Dialogs.NoticeOneBtnDialog noticeDialog;

	private NoticeDialogListener noticeDialogListener = new NoticeDialogListener() {
		
		@Override
		public void onPositiveClick() {
			dismissNoticeDialog();
			finish();	
		}
		
		@Override
		public void onNegativeClick() {
		}
	};
	
	@SuppressWarnings("deprecation")
	@SuppressLint("JavascriptInterface") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, " in onCreate >>>>>");
		setContentView(R.layout.activity_service_guide);
		
		this.application.addActivity(this);        
		
		titleBarView = (TitleBarView) findViewById(R.id.titlebar_view);
		titleBarView.setEventListener(this);
		titleBarView.setTitle(getResources().getString(R.string.service_detail_serviceguide_button));
		
		Intent intent = new Intent();
		Intent srcIntent = getIntent();	
		helpUrl = srcIntent.getStringExtra("user_guide_url");
		
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// From API 17 on, the page can call only methods that carry @JavascriptInterface.
		mWebView.addJavascriptInterface(new Object() {
			@SuppressWarnings("unused")
			@JavascriptInterface
			public void clickOnAndroid() {
				mHandler.post(new Runnable() {
					public void run() {
						mWebView.loadUrl("javascript:wave()");
					}
				});
			}
		}, "demo");

		Log.d(TAG, "############## URL for the Service guide : " + helpUrl);
		mWebView.loadUrl(helpUrl);
		
		WebViewClient mWebviewclient = new WebViewClient() {
			// Cancelling stops the load rather than continuing with an invalid certificate.
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				// 证书无效时不继续加载
				handler.cancel();
				
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.d(TAG, "onReceivedError = " + errorCode);				
				showNoticeDialog(getString(R.string.error_no_available_network));
				// Replacing the page with about:blank keeps the WebView's default error page
				// hidden behind the notice dialog.
				view.loadUrl("about:blank");// 避免出现默认的错误界面
			}
		};
		mWebView.setWebViewClient(mWebviewclient);
		
		this.setSessionOutListener();
	}
	
	@Override
	public void onBackClicked() {
		//to previous activity step!
				Intent intent = new Intent();
				this.setResult(RESULT_OK, intent);
				this.finish();	
	}

	@Override
	public void onInboxClicked() {
		
	}

	@Override
	public void onRefreshClicked(View v) {
		
		
	}

	@Override
	public void onRegionClicked(View v) {
		
	}
	
	
	@Override
	public void onMoreClicked(View v) {
		
	}
	
	private void showNoticeDialog(String content) {
		// The same guard as elsewhere: no fragment is added once the activity is finishing or its
		// fragment manager is destroyed.
		if (!isFinishing() && !getSupportFragmentManager().isDestroyed()) {
			noticeDialog = Dialogs.NoticeOneBtnDialog.newInstance(getString(R.string.dialog_button_name_confirm),"", content);
			noticeDialog.setNoticeDialogListener(noticeDialogListener);
			noticeDialog.setCancelable(false);
			FragmentManager fragmentManager = this.getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(noticeDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss(); 
		}
	}
	
	private void dismissNoticeDialog(){
		// The dialog exists only after a load error has shown it.
		if(noticeDialog != null) {
			noticeDialog.dismiss();
		}
	}
	
}
