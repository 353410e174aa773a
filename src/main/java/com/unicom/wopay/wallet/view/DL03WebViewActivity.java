/*
 * Shows a titled WebView page whose address comes from the server. onCreate reads the title and a
 * route URL from the intent; if the network is up, DL03 posts an XML request through the Volley
 * queue, decodes the returned address into homeUrl, and loads it wrapped in the "paySSO" URL with
 * the session id. No network, a non-zero result code, an empty result list or an HTTP error each
 * load the bundled error page instead. One lazily created loading dialog is shared by the request
 * and by page loads. Page scripts can call refreshOnAndroid on the "wo" object to rerun DL03, and
 * the back key and back button both go through back().
 */
package com.unicom.wopay.wallet.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.base.BaseActivity;
import com.unicom.wopay.base.dialog.LoadingDialog;
import com.unicom.wopay.base.dialog.MyAlertDialog;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.diy.MyToastHelper;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class DL03WebViewActivity extends BaseActivity {
    private final static String TAG = DL03WebViewActivity.class.getSimpleName();
    Button backBtn;
    TextView titleTv;
    WebView webView;
    /**
     * Taken from the intent's "url" extra and sent in the DL03 request body; it is null if the
     * extra is absent.
     */
    String rounteUrl;
    /**
     * Decoded address from the first result row; it becomes the backurl parameter of home.
     */
    String homeUrl;
    /**
     * Full address loaded after the last successful DL03 reply; back() reloads it when the user
     * abandons an order.
     */
    String home;
    MySharedPreferences prefs;
    /**
     * Created on the first showLoadingDialog call and reused after that; closeLoadingDialog checks
     * for null because no request or page load may have happened yet.
     */
    LoadingDialog loadDialog = null;

    /**
     * 进入后台或锁屏的时候
     */
    @Override
    public void onStop() {
        // Dismissing here keeps the dialog from staying up while the activity is not visible.
        closeLoadingDialog();
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.wopay_life_webview);
        super.onCreate(savedInstanceState);
        prefs=new MySharedPreferences(this);
        backBtn = (Button) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hideSoftInputFromWindow needs a window token, so the keyboard is hidden only
                // when some view holds focus.
                if (getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
                }
                back();
            }
        });
        titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText(getIntent().getStringExtra("title"));

        webView = (WebView) findViewById(R.id.webView);
        initWebView();

        rounteUrl=getIntent().getStringExtra("url");
        MyLog.e(TAG, "rounteUrl="+rounteUrl);
        //检测网络连接，显示对应的界面
        if (!AndroidTools.isNetworkConnected(this)) {
            loadErrorUrl();//显示加载错误页面
            showToast("您尚未连接网络.");
        }else{
            //进行相关的数据请求
            DL03();
        }
    }

    /**
     * 初始化WebView
     */
    @SuppressLint("JavascriptInterface")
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
                        DL03();
                    }
                });
            }
        }, "wo");
    }

    /**
     * 加载失败情况
     */
    private void loadErrorUrl() {
        //加载默认页面
        webView.loadUrl("file:///android_asset/webloaderror.html");
    }

    /**
     * Each call shows the loading dialog and queues a new POST tagged with TAG. Both the response
     * listener and the error listener dismiss the dialog before they act.
     */
    private void DL03(){
        //显示HUD
        showLoadingDialog();
        String url=RequestUrlBuild.getUrl_DL03(this);
        //生成发送XML
        MyLog.e("qb", "phone================="+prefs.getUserInfo().get_201104());
        // The body is built from the user's get_201101 value in preferences, the fixed "qb" and
        // "a=1" arguments, and the route URL.
        String word=RequestXmlBuild.getXML_DL03(this, prefs.getUserInfo().get_201101(), "qb", "a=1", rounteUrl);
        XMLHttpClient req = new XMLHttpClient(DL03WebViewActivity.this,Request.Method.POST,url,word, new Response.Listener<XmlPullParser>() {
            @Override
            public void onResponse(XmlPullParser response) {
                // 关闭HUD
                closeLoadingDialog();
                // 解析XML
                ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
                // Only result code "0" counts as success. A null bean or any other code shows the
                // server's reason if it gave one, otherwise a generic message, and then falls back
                // to the error page.
                if (bean == null || !bean.getResultcode().equals("0")) {
                    String tips="服务器异常";
                    if(bean != null && !TextUtils.isEmpty(bean.getReason())){
                        tips=bean.getReason();
                    }
                    showToast(tips);
                    loadErrorUrl();//显示加载错误页面
                } else {
                    // Only the first result row is used; any further rows are ignored.
                    if(bean.getResults()!=null&& bean.getResults().size()>0){
                        HashMap<String, String> map=bean.getResults().get(0);
                        try {
                            // A missing "201101" key gives an empty homeUrl instead of an
                            // exception, so home is still built.
                            homeUrl=URLDecoder.decode(map.containsKey("201101") ? map.get("201101") : "", "UTF-8");
                            MyLog.e(TAG, "homeUrl="+homeUrl);
                            // Example: a homeUrl of a/b?c=d is encoded as a%2Fb%3Fc%3Dd, so it
                            // travels as one backurl value. The session id goes in as a
                            // ;jsessionid path parameter before the query string.
                            home=RequestUrlBuild.getUrl(DL03WebViewActivity.this,"paySSO")+";jsessionid="+prefs.getSessionID()+"?"+"backurl="+URLEncoder.encode(homeUrl, "UTF-8");
                            webView.loadUrl(home);
                        } catch (Exception e) {
                            e.printStackTrace();
                            loadErrorUrl();//显示加载错误页面
                        }
                    }else{
                        showToast("服务器未返回数据.");
                        loadErrorUrl();//显示加载错误页面
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // 失败关闭HUD
                closeLoadingDialog();
                // http请求失败
                String state = VolleyErrorHelper.getMessage(error);
                // The mapped message is only logged; the user sees nothing but the error page.
                String errorMsg = HttpState.getHttpStateMap().get(state);
                MyLog.e(TAG, "state:" + state + "===errorMsg:" + errorMsg);
                loadErrorUrl();//显示加载错误页面
            }
        });
        // 添加到Volley任务队列
        MyApplication.getInstance().addToRequestQueue(req, TAG);
    }

    /**
     * LOADING框
     */
    private void showLoadingDialog() {
        if(loadDialog==null){
            loadDialog=new LoadingDialog(this);
            // Together with the next two settings, this means neither the back key nor an outside
            // touch cancels the dialog, so loading cannot be skipped that way.
            loadDialog.setCancelable(false);//按返回键无效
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
        // Calling show() on a dialog that is already showing keeps a single dialog. Overlapping
        // request and page-load calls therefore share it, and the first dismiss hides it for both.
        loadDialog.show();
    }
    /**
     * 关闭LOADING框
     */
    private void closeLoadingDialog() {
        if(loadDialog!=null){
            loadDialog.dismiss();
        }
    }

    /**
     * 显示TOAST框
     *
     * @param msg
     */
    private void showToast(String msg) {
        MyToastHelper.makeText(this, msg, MyToastHelper.LENGTH_LONG).setAnimation(R.style.toast_anim).show();
    }

    /**
     * 返回的统一处理
     */
    private void back() {
        // A file: page, which is the error page, closes the activity. A page whose URL contains
        // the sysmini address asks for confirmation before returning to home and dropping the
        // order. Any other page, including a null URL, also closes the activity.
        if(webView.getUrl()!=null&&webView.getUrl().startsWith("file")){
            finish();
        }else if(webView.getUrl()!=null&&webView.getUrl().indexOf(RequestUrlBuild.getSysminiUrl())!=-1){
            new MyAlertDialog.Builder(DL03WebViewActivity.this)
                    .setTitle("温馨提示").setMessage("您确定要放弃当前订单吗?")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Goes back to the home address built by the last successful DL03
                            // reply, leaving the order page.
                            webView.loadUrl(home);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
        }else{
            finish();
        }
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

            // Only the first down event of a back press is handled, so a held key does not repeat
            // back(). Returning true keeps the default back handling from also running.
            back();

            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 关闭
     */
    @Override
    protected void onDestroy() {
        closeLoadingDialog();
        // Frees the WebView once the activity is going away; nothing uses webView after this
        // point.
        webView.destroy();
        super.onDestroy();
    }

    //自带webviewclient
    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            MyLog.e(TAG, "shouldOverrideUrlLoading");
            // The default result lets the WebView load links itself, in place.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            MyLog.e(TAG, "onPageStarted");
            super.onPageStarted(view, url, favicon);
            // Every page start shows the shared dialog, and onPageFinished hides it again.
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
            // The error page replaces the failed page; because its URL starts with "file", back()
            // then simply finishes.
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

    };

    // 自定义webChromeClient
    class BaseWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

    }
}
