/*
 * Hosts a WebView page with a shared loading dialog and back-key handling. A subclass passes its
 * WebView and request tag to setWebViewData, and its start page to setHomeUrl. back() then reads
 * the view's current URL to choose between closing the screen and offering to return to that start
 * page. The dialog can be shown directly, or by posting SHOW_LOADING_DIALOG or
 * CLOSE_LOADING_DIALOG to mHandler, and onStop and onDestroy close it. onDestroy detaches and
 * destroys the registered WebView, so setWebViewData must have run by then.
 */
package com.unicom.wopay.life.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.unicom.wopay.R;
import com.unicom.wopay.base.BaseActivity;
import com.unicom.wopay.base.dialog.LoadingDialog;
import com.unicom.wopay.base.dialog.MyAlertDialog;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.diy.MyToastHelper;
import com.unicom.wopay.utils.net.RequestUrlBuild;

public class BaseWebViewActivity extends BaseActivity {

	/**
	 * 当前页面的加载进度对话框
	 */
	private LoadingDialog mLoadDialog = null;

	/**
	 * 请求的TAG
	 */
	private String TAG = "";

	/**
	 * 当前webView
	 */
	private WebView mWebView = null;
	
	/**
	 * Page that the confirm button of the abandon-order dialog in back() reloads; null until
	 * setHomeUrl is called.
	 */
	private String mHomeUrl;

	public static final int SHOW_LOADING_DIALOG = 1;
	public static final int CLOSE_LOADING_DIALOG = 2;

	/**
	 * Created on the thread that builds the activity, so other threads can show or close the
	 * dialog by sending the two codes above; any other code is ignored.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SHOW_LOADING_DIALOG) {
				showLoadingDialog();
			} else if (msg.what == CLOSE_LOADING_DIALOG) {
				closeLoadingDialog();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void setWebViewData(WebView webView, String tag) {
		mWebView = webView;
		TAG = tag;
	}
	
	/**
	 * 设置Url首页，返回时判断用
	 * @param homeUrl
	 */
	public void setHomeUrl(String homeUrl) {
		mHomeUrl = homeUrl;
	}

	/**
	 * Builds the dialog on the first call and reuses it afterwards. It is not cancelable, so back
	 * presses and outside touches leave it open; if it is cancelled some other way, the listener
	 * dismisses it and cancels the requests queued under TAG.
	 */
	public void showLoadingDialog() {
		if (mLoadDialog == null) {
			mLoadDialog = new LoadingDialog(BaseWebViewActivity.this);
			mLoadDialog.setCancelable(false);
			mLoadDialog.setInverseBackgroundForced(false);
			mLoadDialog.setCanceledOnTouchOutside(false);
			mLoadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					MyApplication.getInstance().cancelPendingRequests(TAG);
				}
			});
		}
		mLoadDialog.show();
	}

	public void closeLoadingDialog() {
		if (mLoadDialog != null) {
			mLoadDialog.dismiss();
		}
	}

	public void showToast(String msg) {
		MyToastHelper.makeText(this, msg, MyToastHelper.LENGTH_LONG).setAnimation(R.style.toast_anim).show();
	}

	/**
	 * Chooses by the current URL. A local file page, such as the load-error page, closes the
	 * screen. A URL containing the sysmini address asks whether to abandon the order, and
	 * confirming loads mHomeUrl instead of closing. Any other URL, or a null one, closes the
	 * screen.
	 */
	public void back() {
		
		// 本地的webloaderror页面直接关闭
		if (mWebView.getUrl() != null && mWebView.getUrl().startsWith("file")) {
			finish();
		}else if (mWebView.getUrl() != null && mWebView.getUrl().indexOf(RequestUrlBuild.getSysminiUrl()) != -1) {
			new MyAlertDialog.Builder(this).setTitle("温馨提示").setMessage("您确定要放弃当前订单吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					mWebView.loadUrl(mHomeUrl);
					dialog.dismiss();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create().show();
		} else {
			finish();
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = false;
		// Only the first down event of a back press is taken here, and it returns true; repeats
		// while the key is held, and all other keys, go to the default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
			back();
			handled = true;
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}

	@Override
	protected void onDestroy() {
		closeLoadingDialog();
		// Detaches the view from BaseActivity's mainLayout before destroying it; both steps use
		// the view set by setWebViewData.
		mainLayout.removeView(mWebView);
		mWebView.destroy();
		super.onDestroy();
	}

	@Override
	public void onStop() {
		// Keeps the dialog from staying shown while the screen is in the background.
		closeLoadingDialog();
		super.onStop();
	}

}
