/*
 * Shows the help page in a WebView with JavaScript enabled and a bridge object registered under
 * the name "demo". When the page calls clickOnAndroid on that bridge, the call is posted to the
 * main thread through mHandler, which then runs the page's wave() function. An SSL error cancels
 * the load. Any other load error shows a non-cancelable notice and blanks the WebView, and
 * confirming the notice closes the activity.
 */
package cn.sysavex.wallet.home.setting;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.sysavex.wallet.BaseActivity;
import cn.sysavex.wallet.R;
import cn.sysavex.wallet.dialog.Dialogs;
import cn.sysavex.wallet.dialog.NoticeDialogListener;
import cn.sysavex.wallet.home.inbox.InboxActivity;
import cn.sysavex.wallet.view.TitleBarView;

public class HelpActivity extends BaseActivity implements TitleBarView.OnTitleBarEventListener{

	private static final String TAG = "HelpActivity";
	
	private TitleBarView titleBarView;
	private WebView mWebView;
	/**
	 * Created during field initialization on the main thread, so the runnables posted to it run on
	 * the UI thread.
	 */
	private Handler mHandler = new Handler();
	
	private Dialogs.NoticeOneBtnDialog noticeDialog;
	
	/**
	 * The positive click dismisses the notice and closes the activity; the notice has one button,
	 * so the negative callback has nothing to do.
	 */
	private NoticeDialogListener noticeDialogListener = new NoticeDialogListener(){

		@Override
		public void onPositiveClick() {
			dismissNoticeDialog();
			finish();
		}

		@Override
		public void onNegativeClick() {			
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, " in onCreate >>>>>");
		setContentView(R.layout.activity_setting_help);
		
		application.addActivity(this);
		
		titleBarView = (TitleBarView) findViewById(R.id.titlebar_view);
		titleBarView.setEventListener(this);
		titleBarView.setTitle(getResources().getString(R.string.setting_help));
		mWebView = (WebView) findViewById(R.id.webview);
		
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.addJavascriptInterface(new Object() {
			public void clickOnAndroid() {
				// Bridge methods are invoked on a WebView background thread, so the call back into
				// the page is posted to the UI thread first.
				mHandler.post(new Runnable() {
					public void run() {
						mWebView.loadUrl("javascript:wave()");
					}
				});
			}
		}, "demo");
		String url="https://wallet.example:8543/app/info/help.html";
		mWebView.loadUrl(url);
		
		WebViewClient mWebviewclient = new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Cancelling stops the load instead of proceeding past the certificate error; no
				// notice is shown in this case.
				handler.cancel();
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {

				Log.d(TAG, "onReceivedError = " + errorCode);
				showNoticeDialog(getString(R.string.error_no_available_network));
				// Swaps the failed page for an empty one so the WebView's own error page is not
				// left behind the notice.
				view.loadUrl("about:blank");
			}
		};
		mWebView.setWebViewClient(mWebviewclient);
		// A notice restored after the activity is recreated comes back without its listener.
		noticeDialog = (Dialogs.NoticeOneBtnDialog) getSupportFragmentManager().findFragmentByTag("INFO_DIALOG_TAG");
		if (noticeDialog != null) {
			noticeDialog.setNoticeDialogListener(noticeDialogListener);
		}
		setSessionOutListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, " in onResume >>>>>");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, " in onPause >>>>>");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, " in onDestroy>>>>>");
	}

	@Override
	public void onBackClicked() {
		finish();
	}

	@Override
	public void onRefreshClicked(View v) {
		
	}

	@Override
	public void onInboxClicked() {
		Intent inboxIntent = new Intent(this, InboxActivity.class);
		startActivity(inboxIntent);
	}

	@Override
	public void onMoreClicked(View v) {
		
	}

	@Override
	public void onRegionClicked(View v) {
		
	}
	
	/**
	 * A WebView error can arrive after the activity has started finishing or its fragment manager
	 * is destroyed, so both are checked first. commitAllowingStateLoss lets the commit go through
	 * even after state was saved.
	 */
	private void showNoticeDialog(String msg){	
		if (!HelpActivity.this.isFinishing() && !getSupportFragmentManager().isDestroyed()) {
			noticeDialog = Dialogs.NoticeOneBtnDialog.newInstance(getString(R.string.dialog_button_name_confirm),
					"",msg);
			noticeDialog.setNoticeDialogListener(noticeDialogListener);
			noticeDialog.setCancelable(false);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(noticeDialog,"INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}	
	
	/**
	 * Uses the field, which onCreate sets again from the fragment manager after recreation, so a
	 * restored notice is also the one dismissed.
	 */
	private void dismissNoticeDialog(){
		if(noticeDialog != null){
			noticeDialog.dismiss();
		}	
	}
}
