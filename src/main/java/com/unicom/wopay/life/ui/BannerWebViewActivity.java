package com.unicom.wopay.life.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.account.bean.UserInfoBean;
import com.unicom.wopay.base.BaseActivity;
import com.unicom.wopay.base.dialog.LoadingDialog;
import com.unicom.wopay.base.dialog.LoginDialog;
import com.unicom.wopay.base.dialog.MyAlertDialog;
import com.unicom.wopay.creditpay.ui.CreditPayActivity;
import com.unicom.wopay.finance.ui.FinanceProductMainActivity;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.me.ui.IdentificationActivity;
import com.unicom.wopay.purchase.ui.PurchaseActivity;
import com.unicom.wopay.recharge.ui.RechargeBankBindedActivity;
import com.unicom.wopay.recharge.ui.RechargeCardActivity;
import com.unicom.wopay.transfer.ui.TransferCheckActivity;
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
import com.unicom.wopay.wallet.view.WalletMainActivity;
import com.unicom.wopay.withdraw.ui.WithdrawActivity;
import com.unicom.wopay.withdraw.ui.WithdrawBindActivity;

import org.xmlpull.v1.XmlPullParser;

public class BannerWebViewActivity extends BaseActivity {

    Button backBtn;
    TextView titleTv;

    WebView webView;

    private static final String TAG = BannerWebViewActivity.class.getSimpleName();

    /**
     * Start address taken from the intent. The JavaScript bridge and the back-key confirmation
     * both reload this address, not the page currently shown.
     */
    String url;
    String title;
    /**
     * modelName, isLogine and route are written by myParser and read by jumpTo. myParser only
     * overwrites keys present in a link, so a link without "login" keeps the isLogine value of the
     * previous link, and the same holds for the other two fields.
     */
    String modelName;
    String isLogine;
    String route;

    // 0是默认态，2是[提现按钮]
    int loginSuccessFlag = 0;

    MySharedPreferences prefs;

    /**
     * Keeps the latest login dialog so that showLoginDialog can dismiss it before creating a new
     * one.
     */
    LoginDialog loginDialoger = null;
    // 加载提示dialog
    LoadingDialog loadDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.wopay_life_webview);
        super.onCreate(savedInstanceState);
        prefs = new MySharedPreferences(this);

        backBtn = (Button) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        titleTv = (TextView) findViewById(R.id.titleTv);

        webView = (WebView) findViewById(R.id.webView);
        initWebView();

        // 获得intent中的参数
        Bundle bd = getIntent().getExtras();
        // getExtras returns null when the launcher added no extras, so callers must supply both
        // "url" and "title".
        url = bd.getString("url");
        title = bd.getString("title");
        titleTv.setText(title);
        
        //加载
        if (!AndroidTools.isNetworkConnected(this)) {
            //没网的情况，加载无网提示信息
            loadErrorUrl();
            showToast("您尚未连接网络.");
        }else{
            //网络可以的情况，加载url网址
            webView.loadUrl(url);
            // The login-success receiver is registered only when the network was available at
            // start. An offline start shows the error page and never registers it.
            registerBroadcastReciver();
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView.requestFocus();
        // JavaScript must be on for the "wo" bridge below as well as for the page's own scripts.
        webView.getSettings().setJavaScriptEnabled(true);

        // 不使用缓存
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // 缩放
        WebSettings ws = webView.getSettings();
        ws.setSupportZoom(true);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);

        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new BaseWebChromeClient());
        // Pages call wo.refreshOnAndroid() to reload the start address. WebView calls bridge
        // methods on a background thread, and WebView methods must run on the UI thread, so the
        // reload is posted there. Here url is the activity field.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void refreshOnAndroid() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(url);
                    }
                });
            }
        }, "wo");
    }

    class BaseWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    // 在webView中处理连接
    class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	
        	 MyLog.e(TAG, "shouldOverrideUrlLoading");

            // 满足参数
            boolean myDecision = false;
            // 拦截自定义协议upclient://
            if (url.contains("upclient://")) {
                // myParser must run before jumpTo because jumpTo acts only on the fields myParser
                // sets.
                myParser(url);
                jumpTo();
                myDecision = true;
            }
            return myDecision;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        	 MyLog.e(TAG, "onPageStarted");

            super.onPageStarted(view, url, favicon);
            // 显示loading
            showLoadingDialog();
        }

        @Override
        public void onPageFinished(WebView view, String url) {

        	 MyLog.e(TAG, "onPageFinished");
            // 消除loading
            closeLoadingDialog();
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        	 MyLog.e(TAG, "onReceivedError");

            // Replaces the failed page with the bundled error page. Its URL starts with "file", so
            // back() then finishes the activity directly.
            loadErrorUrl();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        	 MyLog.e(TAG, "onReceivedSslError");

            // Any certificate error cancels the load instead of proceeding.
            handler.cancel();
        }

    }

    /**
     * 解析自定义协议upclient://
     */
    private void myParser(String content) {
        String part = content.replace("upclient://", "");
        String substr = "";
        MyLog.e(TAG, "content is ===" + content);
        MyLog.e(TAG, "part is ===" + part);
        // The test is "> 0", so "URL=" at index 0 falls to the else branch and the whole part is
        // parsed as key pairs. The "- 1" drops the separator before "URL=". In the example, "URL="
        // sits at index 22 and substring(0, 21) gives "modelname=qBi&login=Y".
        if (part.indexOf("URL=") > 0) {
            substr = part.substring(0, part.indexOf("URL=") - 1);
            route = part.substring(part.indexOf("URL=") + 4);
            MyLog.e(TAG, "route===" + route);
        } else {
            substr = part;
            MyLog.e(TAG, "substr===" + route);
        }
        // 解析
        String[] parts = substr.split("&");
        for (int i = 0; i < parts.length; i++) {
            // "login=Y" splits into ["login", "Y"]. A piece with no "=" has length 1 and is
            // skipped. A value that itself contains "=" keeps only the text before its second "=".
            String subparts[] = parts[i].split("=");
            if (subparts.length < 2) continue;
            if ("modelname".equals(subparts[0])) {
                modelName = subparts[1];
            }
            if ("login".equals(subparts[0])) {
                isLogine = subparts[1];
            }
        }
    }

    /**
     * 跳转到相关页面
     */
    private void jumpTo() {
        // logintag is true only for the exact value "Y". null, "N" or any other value give false.
        boolean logintag = false;
        if ("Y".equals(isLogine)) {
            logintag = true;
        } else {
            logintag = false;
        }
        // Nothing happens when no link has supplied a modelname yet.
        if (modelName == null) return;
        // TOP_Recharge and agentsRecharge are the only branches that match without logintag. They
        // ask for login only when logintag is true and the user is logged out. Every other branch
        // matches only when logintag is true, so a link without login=Y for those names opens
        // nothing.
        if (modelName.equals("TOP_Recharge")) {
            if (!prefs.getIsLogin() && logintag) {
                showLoginDialog(null);
            } else {
                Intent itt = new Intent(this, RechargeCardActivity.class);
                startActivity(itt);
            }
        } else if (modelName.equals("limitSale") && logintag) {
            // The intent is handed to the login dialog, so a successful login continues straight
            // to this screen.
            Intent itt = new Intent(this, PurchaseActivity.class);
            if (!prefs.getIsLogin()) {
                showLoginDialog(itt);
            } else {
                startActivity(itt);
            }
        } else if (modelName.equals("Zhuanzhang") && logintag) {
            // 此处标记流程走向
            MyApplication.transferParent = WalletMainActivity.class.getName();
            Intent itt = new Intent(this, TransferCheckActivity.class);
            if (!prefs.getIsLogin()) {
                showLoginDialog(itt);
            } else {
                startActivity(itt);
            }
        } else if (modelName.equals("Credit") && logintag) {
            // Credit and Fund open without checking login state.
            Intent itt = new Intent(this, CreditPayActivity.class);
            startActivity(itt);
        } else if (modelName.equals("WANGSHOP") && logintag) {
        	
            Intent itt = new Intent(this, WangShopActivity.class);
            if (!prefs.getIsLogin()) {
                showLoginDialog(itt);
            } else {
                startActivity(itt);
            }
        } else if (modelName.equals("Withdrawals") && logintag) {
            if (!prefs.getIsLogin()) {
                // Flag 2 makes myBR call showWithdraw once the login-success broadcast arrives.
                loginSuccessFlag = 2;
                showLoginDialog(null);
            } else {
                // 显示提现
                showWithdraw();
            }
        } else if (modelName.equals("Bill_Recharge") && logintag) {
            Intent itt = new Intent(this, RechargeCardActivity.class);
            if (!prefs.getIsLogin()) {
                // Passing null means login does not continue to the recharge screen, and the link
                // must be followed again.
                showLoginDialog(null);
            } else {
                startActivity(itt);
            }
        } else if (modelName.equals("Quick_Recharge") && logintag) {
            Intent itt = new Intent(this, RechargeBankBindedActivity.class);
            if (!prefs.getIsLogin()) {
                showLoginDialog(null);
            } else {
                startActivity(itt);
            }
        } else if (modelName.equals("agentsRecharge")) {
            if (!prefs.getIsLogin() && logintag) {
                showLoginDialog(null);
            } else {
                Intent itt = new Intent(this, AgentsRechargeActivity.class);
                // route travels under the key "rounteUrl". If this link had no "URL=" part, it
                // holds the value from an earlier link, or null.
                itt.putExtra("rounteUrl", route);
                startActivity(itt);
            }
        } else if (modelName.equals("Fund") && logintag) {
            Intent itt = new Intent(this, FinanceProductMainActivity.class);
            startActivity(itt);
        } else if (modelName.equals("TXWlottery") && logintag) {
            if (!prefs.getIsLogin() && logintag) {
                showLoginDialog(null);
            } else {
                Intent itt = new Intent(this, LotteryTXWActivity.class);
                itt.putExtra("rounteUrl", route);
                startActivity(itt);
            }
        } else if (modelName.equals("lottery") && logintag) {
            if (!prefs.getIsLogin() && logintag) {
                showLoginDialog(null);
            } else {
                Intent itt = new Intent(this, LotteryWZLActivity.class);
                itt.putExtra("rounteUrl", route);
                startActivity(itt);
            }
        } else if (modelName.equals("handpayGame") && logintag) {
            if (!prefs.getIsLogin() && logintag) {
                showLoginDialog(null);
            } else {
                Intent itt = new Intent(this, GameActivity.class);
                itt.putExtra("rounteUrl", route);
                startActivity(itt);
            }
        } else if (modelName.equals("handpayMarket") && logintag) {
            if (!prefs.getIsLogin() && logintag) {
                showLoginDialog(null);
            } else {
                Intent itt = new Intent(this, MarketActivity.class);
                itt.putExtra("rounteUrl", route);
                startActivity(itt);
            }
        } else if (modelName.equals("qBi") && logintag) {
            if (!prefs.getIsLogin() && logintag) {
                showLoginDialog(null);
            } else {
                Intent itt = new Intent(this, QbiActivity.class);
                itt.putExtra("rounteUrl", route);
                startActivity(itt);
            }
        } else if (modelName.equals("DYP") && logintag) {
            if (!prefs.getIsLogin() && logintag) {
                showLoginDialog(null);
            } else {
                Intent itt = new Intent(this, MovieActivity.class);
                itt.putExtra("rounteUrl", route);
                startActivity(itt);
            }
        } else if (modelName.equals("Tuangou") && logintag) {
            if (!prefs.getIsLogin() && logintag) {
                showLoginDialog(null);
            } else {
                Intent itt = new Intent(this, GroupsActivity.class);
                itt.putExtra("rounteUrl", route);
                startActivity(itt);
            }
        } else if (modelName.equals("payWater") && logintag) {
            if (!prefs.getIsLogin() && logintag) {
                showLoginDialog(null);
            } else {
                Intent itt = new Intent(this, PayWaterActivity.class);
                itt.putExtra("rounteUrl", route);
                startActivity(itt);
            }
        } else if (modelName.equals("TBURL") && logintag) {
            if (!prefs.getIsLogin() && logintag) {
                showLoginDialog(null);
            } else {
                Intent itt = new Intent(this, InsureActivity.class);
                itt.putExtra("rounteUrl", route);
                startActivity(itt);
            }
        }
    }

    /**
     * 显示登录Dialog
     * 
     * @param i
     *            如果是空，则登录不进行页面跳转；如果不是空，则登录后进行intent指向的页面
     */
    private void showLoginDialog(Intent i) {
        // Dismissing the old dialog first keeps at most one login dialog on screen.
        closeLoginDialog();
        loginDialoger = new LoginDialog(BannerWebViewActivity.this, R.style.myCommonDimDialog, R.style.dialog_top_anim, Gravity.TOP, true, i);
        loginDialoger.show();
    }

    private void closeLoginDialog() {
        if (loginDialoger != null) {
            loginDialoger.dismiss();
        }
    }

    /**
     * 打开加载错误提示界面
     */
    private void loadErrorUrl() {
        // Bundled asset page shown when offline at start or when a page load fails.
        webView.loadUrl("file:///android_asset/webloaderror.html");

    }

    /**
     * 显示网络访问中
     * 
     */
    private void showLoadingDialog() {
        // Created once and reused, so repeated page starts show the same dialog again.
        if (loadDialog == null) {
            loadDialog = new LoadingDialog(this);
            loadDialog.setCancelable(false);
            loadDialog.setInverseBackgroundForced(false);
            loadDialog.setCanceledOnTouchOutside(false);
            loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    // Cancelling drops every Volley request tagged with TAG, which includes the
                    // TX01 query.
                    MyApplication.getInstance().cancelPendingRequests(TAG);
                }
            });
        }
        loadDialog.show();
    }

    /** 关闭网络访问中 */
    private void closeLoadingDialog() {
        if (loadDialog != null) {
            loadDialog.dismiss();
        }
    }

    private void showToast(String s) {
        MyToastHelper.makeText(this, s, MyToastHelper.LENGTH_LONG).setAnimation(R.style.toast_anim).show();
    }

    /**
     * 返回方法
     */
    private void back() {
        // There are three cases. The local error page closes at once. A page under the sysmini
        // address asks before abandoning the order. Anything else, including a null URL, closes.
        if (webView.getUrl() != null && webView.getUrl().startsWith("file")) {
            finish();
        } else if (webView.getUrl() != null && webView.getUrl().indexOf(RequestUrlBuild.getSysminiUrl()) != -1) {
            // Confirming does not close the activity. It reloads the start address instead.
            new MyAlertDialog.Builder(this).setTitle("温馨提示").setMessage("您确定要放弃当前订单吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    webView.loadUrl(url);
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
        // Only the first down press is handled here. Repeats from a held key and all other events
        // go to the default dispatch.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0)) {
            back();
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is closed while the activity still exists, before the WebView is torn down.
        closeLoadingDialog();
        webView.destroy();
        // The receiver is unregistered so it cannot call showWithdraw on a destroyed activity.
        unRegisterBroadcastReciver();

        super.onDestroy();
    }

    
    /**显示提现*/
    private void showWithdraw() {
        // 取得用户信息
        UserInfoBean ub = prefs.getUserInfo();
        // Only the value "1" leads to TX01. Any other value, null included, shows the prompt to
        // complete identification first.
        String realNameFlag = ub.get_201107();
        if ("1".equals(realNameFlag)) {
            // 请求提现接口，成功后判断跳转页面
            TX01();
        } else {
            // 提示要先实名认证
            new MyAlertDialog.Builder(this).setTitle(getString(R.string.wopay_comm_warm_remind)).setMessage(getString(R.string.wopay_money_wochange_remind_identification))
                .setPositiveButton(getString(R.string.wopay_money_wochange_indentification), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialoginterface, int i) {
                        Intent intent = new Intent();
                        // These static MyApplication fields name WalletMainActivity as the parent
                        // flow screen for the identification and withdraw screens opened next.
                        MyApplication.identificationParent = WalletMainActivity.class.getName();
                        MyApplication.withdrawParent = WalletMainActivity.class.getName();
                        intent.setClass(BannerWebViewActivity.this, IdentificationActivity.class);
                        startActivity(intent);
                        dialoginterface.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
        }
    }
    
    
    /**
     * 提现查询绑定银行帐户信息接口
     */
    private void TX01() {
        String cardNumber = prefs.getUserNumber();
        String app_code = "2";
        String msisdn = prefs.getMobile();
        UserInfoBean ub = prefs.getUserInfo();
        // The real name from get_201102 goes into the request body with the card number and mobile
        // number read from preferences.
        String realName = ub.get_201102();
        showLoadingDialog();

        // Fixed values sent as-is in the TX01 body together with app_code "2".
        String _transport_password = "7";
        String _newVersion = "FfX3pl2SuPdFwBxQg6QAPA==";

        showLoadingDialog();
        String newUrl = RequestUrlBuild.getUrl_TX01(this);
        String newPostBody = RequestXmlBuild.getXML_TX01(this, cardNumber, app_code, msisdn, realName, _transport_password, _newVersion);

        XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST, newUrl, newPostBody, new Response.Listener<XmlPullParser>() {
            @Override
            public void onResponse(XmlPullParser response) {
                closeLoadingDialog();
                // 解析数据
                ResponceXmlBean result = ResponceXmlAnalyze.analyzeXml(response);
                // There are three outcomes. A null parse result gives a generic error. Result code
                // "0" counts as success. Any other code shows the server's reason, or a generic
                // error when the reason is empty.
                if (result == null) {
                    showToast("系统错误");
                } else if (!TextUtils.isEmpty(result.getResultcode()) && result.getResultcode().equals("0")) {
                    // 返回成功
                    MyLog.e(TAG, "return :::" + result.getResults());
                    // Even on success the results list may be missing. The server's reason is
                    // shown then, or a default message.
                    if (result.getResults() == null) {
                        if (TextUtils.isEmpty(result.getReason())) {
                            showToast("系统未返回数据");
                        } else {
                            showToast(result.getReason());
                        }
                    } else {
                        // 提现绑定的银行帐户大于0，就直接跳到提现页面；否则跳到银行绑定页面
                        int widgthdrawBindBankCnt = result.getResults().size();
                        Intent it = new Intent();
                        // 此处标记流程走向
                        MyApplication.withdrawParent = WalletMainActivity.class.getName();
                        if (widgthdrawBindBankCnt > 0) {
                            it.setClass(BannerWebViewActivity.this, WithdrawActivity.class);
                        } else {
                            it.setClass(BannerWebViewActivity.this, WithdrawBindActivity.class);
                        }
                        startActivity(it);
                    }
                } else {
                    if (TextUtils.isEmpty(result.getReason())) {
                        showToast("系统错误");
                    } else {
                        showToast(result.getReason());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeLoadingDialog();
                // The Volley error is turned into a message key, and the HttpState table maps that
                // key to the text shown in the toast.
                String stateTip = VolleyErrorHelper.getMessage(error);
                String result = HttpState.getHttpStateMap().get(stateTip);
                showToast(result);
            }
        });

        // Add the request to the RequestQueue.
        MyApplication.getInstance().addToRequestQueue(req, TAG);
    }
    
    /** 注册登陆成功广播接收者  */
    private void registerBroadcastReciver(){
    	MyLog.e(TAG, "registerBroadcastReciver");

        IntentFilter intentFilter = new IntentFilter();
        // Only this action is received. It must match the action string sent by the login code.
        intentFilter.addAction("com.unicom.wopay.utils.broadcast.loginSuccess");
        LocalBroadcastManager.getInstance(this).registerReceiver(myBR, intentFilter);
    }
	/** 注销登陆成功广播接收者  */
    private void unRegisterBroadcastReciver(){

    	MyLog.e(TAG, "unRegisterBroadcastReciver");

    	// Any exception from unregistering is ignored, so onDestroy still reaches super.onDestroy,
    	// for example after an offline start that never registered.
    	try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(myBR);
        } catch (Exception e) {
        }
    }

    
    /**
     * Created as a field initializer, so the receiver object exists before onCreate registers it.
     */
    BroadcastReceiver myBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // 登陆成功
            if (action.equals("com.unicom.wopay.utils.broadcast.loginSuccess")) {
                // loginSuccessFlag is not reset after showWithdraw. Every later login-success
                // broadcast while this activity lives runs showWithdraw again.
                if(loginSuccessFlag == 1){
                }else if(loginSuccessFlag == 2){
                    // 显示提现
                    showWithdraw();
                }
            }
        }
    };
}
