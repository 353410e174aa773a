/*
 * Hosts a WebView that loads the intent's "url" extra, or shows the bundled error page and a toast
 * when there is no network. Clicked links stay in this WebView. When a page start carries the
 * return-to-app marker URL, the load is stopped and the wallet main activity is started with the
 * same intent. A lazily created loading dialog is shown on each page start and hidden on finish or
 * destroy. Page scripts can call refreshOnAndroid on the "wo" object to load a fixed address, and
 * the back key closes the activity.
 */
package com.unicom.wopay.wallet.view;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.unicom.wopay.R;
import com.unicom.wopay.base.BaseActivity;
import com.unicom.wopay.base.dialog.LoadingDialog;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.diy.MyToastHelper;

public class RichesActivity extends BaseActivity {
    private final static String TAG = RichesActivity.class.getSimpleName();
    MySharedPreferences prefs;
    /**
     * Replaced in onCreate by the "url" extra, which may be null.
     */
    String url="";
    WebView webView;
    LoadingDialog loadDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.wopay_money_riches);
        super.onCreate(savedInstanceState);
        prefs = new MySharedPreferences(this);
        url = getIntent().getStringExtra("url");
        webView = (WebView) findViewById(R.id.webView);
        initWebView();

        //检测网络连接，显示对应的界面
        if (!AndroidTools.isNetworkConnected(this)) {
            loadErrorUrl();//显示加载错误页面
            showToast(getString(R.string.wopay_comm_network_not_connected));
        } else {
            webView.loadUrl(url);
        }

    }

    /**
     * 初始化WebView
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // 接受焦点
        webView.requestFocus();
        //允许执行js脚本
        webView.getSettings().setJavaScriptEnabled(true);

        //设置缓存模式
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        WebSettings ws = webView.getSettings();
        //设置此属性，可任意比例缩放
        ws.setSupportZoom(true);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new BaseWebChromeClient());
        //添加供JavaScript调用的接口
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void refreshOnAndroid() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("http://203.0.113.10:8084/wealth/");
                    }
                });
            }
        }, "wo");
    }
    /**
     * 页面的返回处理
     */
    private void go() {
        //返回钱包主页
        Intent intent=getIntent();
        // Reuses the incoming intent with its extras and changes only the target class; this
        // activity is not finished here.
        intent.setClass(this, WalletMainActivity.class);
        startActivity(intent);
    }

    /**
     * 加载失败情况
     */
    private void loadErrorUrl() {
        //加载默认页面
        webView.loadUrl("file:///android_asset/webloaderror.html");
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * LOADING框
     */
    private void showLoadingDialog() {
        // Created once on first use; the three settings below keep the back key and outside
        // touches from closing it while a page loads.
        if (loadDialog == null) {
            loadDialog = new LoadingDialog(this);
            loadDialog.setCancelable(false);//按返回键无效
            loadDialog.setInverseBackgroundForced(false);
            loadDialog.setCanceledOnTouchOutside(false);
            loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
        }
        loadDialog.show();
    }

    /**
     * 关闭LOADING对话框
     */
    private void closeLoadingDialog() {
        if (loadDialog != null) {
            loadDialog.dismiss();
        }
    }

    private void showToast(String msg) {
        MyToastHelper.makeText(this, msg, MyToastHelper.LENGTH_LONG).setAnimation(R.style.toast_anim).show();
    }

    /**
     * 按下返回键时调用
     */
    private void back() {
        // The WebView's history is not checked, so back always leaves the activity rather than
        // going to the previous page.
        finish();
    }

    /**
     * 点返回控制的事件
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // ---点返回控制的方法
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            // Only the first down event of a back press is handled; returning true stops the
            // default back handling.
            back();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        // Only the dialog is closed here; unlike the DL03 page, the WebView is not destroyed
        // explicitly.
        closeLoadingDialog();
        super.onDestroy();
    }

    //自带webviewclient
    class MyWebViewClient extends WebViewClient {
        // 点击网页里面的链接在当前的webview里跳转，不跳到浏览器那边
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            MyLog.e(TAG, "shouldOverrideUrlLoading");
            // Because this loads the URL itself and returns true, each clicked link starts a fresh
            // load, and onPageStarted checks it for the return marker.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            MyLog.e(TAG, "onPageStarted");
            super.onPageStarted(view, url, favicon);
            showLoadingDialog();
            // The check uses contains, so the marker followed by a query string also triggers the
            // return. stopLoading keeps the marker address from actually loading.
            if (url.contains("http://localhost/returnapp")) {
                webView.stopLoading();
                go();
            }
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
            MyLog.e(TAG, "onReceivedError.errorCode=" + errorCode
                    + ",description=" + description + ",failingUrl="
                    + failingUrl);
            // The error page replaces the failed page; the back key still just finishes the
            // activity.
            loadErrorUrl();//显示加载错误页面
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        // 报证书错误
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
            MyLog.e(TAG, "onReceivedSslError");
			// On any certificate error the load is cancelled, and the page for that request is not
			// shown.
			handler.cancel();// 拒绝未通过校验的证书
		}
    }

    // 自定义webChromeClient
    class BaseWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

    }
}
