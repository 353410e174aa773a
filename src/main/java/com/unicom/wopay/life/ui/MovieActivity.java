/*
 * Shows an online shop page in a WebView after a sign-on handshake. On create it checks the
 * network. getShopUrl then posts the user's details and the incoming rounteUrl to a server and
 * decodes the returned Base64 reason into shopUrl. toSSO wraps shopUrl in the stored SSO route
 * address, with the session id and an encoded backurl, and loads the result as homeUrl. If no SSO
 * route is stored, fetchRouteConfig downloads and saves the routes and tries once more. Each
 * failure shows a bundled error page. One loading dialog is shared by page loads and requests, and
 * cancelling it drops every request tagged with TAG.
 */
package com.unicom.wopay.life.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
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
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.account.bean.UserInfoBean;
import com.unicom.wopay.base.BaseActivity;
import com.unicom.wopay.base.dialog.LoadingDialog;
import com.unicom.wopay.base.dialog.MyAlertDialog;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.aes.Base64Coder;
import com.unicom.wopay.utils.database2.MyDBHelper;
import com.unicom.wopay.utils.diy.MyToastHelper;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * 电影票
 */
public class MovieActivity extends BaseActivity{
	private static final String TAG = MovieActivity.class.getSimpleName();
	
	Button backBtn;
	TextView titleTv;
	WebView webView;
	
	LoadingDialog loadDialog = null;
	
	MySharedPreferences prefs;
	
	String rounteUrl;
	String shopUrl;
	String homeUrl;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_life_webview);
		super.onCreate(savedInstanceState);
		
		prefs = new MySharedPreferences(this);
		

		backBtn=(Button)findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		
		titleTv=(TextView)findViewById(R.id.titleTv);
		titleTv.setText("电影票");
		
		webView = (WebView) findViewById(R.id.webView);
		initWebView();
		
		// rounteUrl may be null when the intent lacks the extra. It is passed as is into the
		// request XML.
		rounteUrl = getIntent().getStringExtra("rounteUrl");
		MyLog.e(TAG, "rounteUrl="+rounteUrl);
		
		// When offline, no request is made: the error page and a toast are shown instead.
		if(!AndroidTools.isNetworkConnected(this)){
			loadErrorUrl();
			showToast("您尚未连接网络.");
		}else{
			getShopUrl();
		}
		
		
	}
	
	
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(){
		webView.requestFocus();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		WebSettings webSetting = webView.getSettings();
		webSetting.setSupportZoom(true);
		webSetting.setUseWideViewPort(true);  
		webSetting.setLoadWithOverviewMode(true);
		
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new BaseWebChromeClient());
		// Page script can call window.wo.refreshOnAndroid() to rerun the whole flow: fetch the
		// shop URL, then go through SSO. Android runs this on a WebView background thread, not the
		// main thread, so the flow is handed to the UI thread.
		webView.addJavascriptInterface(new Object(){
	         @JavascriptInterface
	         public void refreshOnAndroid() {
	        	 runOnUiThread(new Runnable() {
	        		 @Override
	        		 public void run() {
	        			 getShopUrl();
	        		 }
	        	 });
	         }

		}, "wo");
	}
	
	/**
	 * Keeps every navigation inside this WebView: it loads each requested URL itself and returns
	 * true. It also opens the loading dialog at each page start and closes it at each finish.
	 */
	class MyWebViewClient extends WebViewClient  
	{  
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
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			MyLog.e(TAG, "onReceivedError");
			// Loading the error page starts a new page load, so onPageStarted and onPageFinished
			// run again and reopen, then close, the dialog.
			loadErrorUrl();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {
			MyLog.e(TAG, "onReceivedSslError");
			// Any certificate error stops the load instead of proceeding.
			handler.cancel();
		}
	}
	
	/**
	 * Only defers to the default behaviour, so progress changes have no effect here.
	 */
	class BaseWebChromeClient extends WebChromeClient{
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	}
	
	
	/**
	 * This is the first network step. Its success path leads to toSSO, and every failure path
	 * leads to the error page.
	 */
	private void getShopUrl(){
		UserInfoBean userInfo = prefs.getUserInfo(); 
		// With no stored user, no request is sent and the error page is shown.
		if(userInfo == null){
			loadErrorUrl();
			return;
		}
		
		showLoadingDialog();
		
		String actionName=userInfo.get_201104();//姓名
		String idCard = userInfo.get_201111();//证件号
		String isVerified = "N";//是否实名   Y 实名，  N 非实名。
		// The verification flag is "Y" only for the values "1" or "2". Any other value, including
		// an empty one, gives "N".
		if(userInfo.get_201107().equals("1") || userInfo.get_201107().equals("2")){
			isVerified = "Y";
		}
		
		String url=RequestUrlBuild.getUrl_Movie(this);
		
		// actionName and prefs.getUserInfo().get_201104() read the same field, so the name fills
		// three of the argument slots.
		String requestXml=RequestXmlBuild.GetXML_Movie(this, prefs.getUserNumber(), 
				actionName,
				prefs.getUserInfo().get_201104(), prefs.getSessionID(), rounteUrl, 
				idCard, actionName, isVerified);
		
		XMLHttpClient req = new XMLHttpClient(this,
				Request.Method.POST, url, requestXml, new Response.Listener<XmlPullParser>() {

					@Override
					public void onResponse(XmlPullParser response) {
						
						closeLoadingDialog();
						
						ResponceXmlBean responceXmlBean = ResponceXmlAnalyze.analyzeXml(response);
												
						// Either result code counts as success. The reason field then holds the
						// Base64 form of the shop address.
						if(responceXmlBean!=null && (responceXmlBean.getResultcode().equals("00000") || responceXmlBean.getResultcode().equals("0"))){
							String reason = responceXmlBean.getReason();
							shopUrl = Base64Coder.decodeString(reason);
							
							MyLog.e(TAG, "shopUrl=" + shopUrl);
							
							toSSO();
							
							
						}else{
							// A null bean gets no toast, but the error page still loads below.
							if(responceXmlBean!=null){
								try {
									Toast.makeText(MovieActivity.this, new String(responceXmlBean.getReason().toString().getBytes("gb2312"),"UTF-8"), Toast.LENGTH_LONG).show();
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}
							
							loadErrorUrl();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The mapped message is only logged. The user sees just the error page.
						String state=VolleyErrorHelper.getMessage(error);
						String errorMsg=HttpState.getHttpStateMap().get(state);
						MyLog.e(TAG, "state:"+state+"===errorMsg:"+errorMsg);
						
						loadErrorUrl();
					}
				});
		// Tagging with TAG lets the dialog's cancel listener drop this request.
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}
	
	/**
	 * Needs shopUrl to be set already, so it is called only after getShopUrl succeeds.
	 */
	private void toSSO(){
		String ssoUrl = getSSOUrl();
		if(!TextUtils.isEmpty(ssoUrl)){
			try {
				// backurl is encoded twice. For example, a shopUrl of "a?b=c" becomes "a%3Fb%3Dc"
				// and then "a%253Fb%253Dc".
				homeUrl = ssoUrl + ";jsessionid=" + prefs.getSessionID() + "?backurl=" + URLEncoder.encode(URLEncoder.encode(shopUrl, "UTF-8"), "UTF-8");
				MyLog.e(TAG, "homeUrl="+ssoUrl);
				webView.loadUrl(homeUrl);
			} catch (Exception e) {
				e.printStackTrace();
				loadErrorUrl();
			}
		}else{
			// With no stored route, the route list is fetched. That path checks the database only
			// once more before falling back to the error page, so it cannot loop.
			fetchRouteConfig();
		}
	}
	
	private String getSSOUrl(){
		String ssoUrl = "";
		MyDBHelper dbHelper = new MyDBHelper(getContentResolver());
		HashMap<String, String> routeMap = dbHelper.GetVerRounteByModuleName("paySSO");
		if(routeMap!=null&&!routeMap.isEmpty())
		{                      
           String verTreaty = routeMap.get("verTreaty");
           String verServerIP = routeMap.get("verServerIP");
           String verServerPort = routeMap.get("verServerPort");
           if(!TextUtils.isEmpty(verTreaty)){
        	   ssoUrl += verTreaty;
           }
           if(!TextUtils.isEmpty(verServerIP)){
        	   ssoUrl += "://" + verServerIP;
           }
           if(!TextUtils.isEmpty(verServerPort)){
        	   ssoUrl += ":" + verServerPort;
           }
		}
		
		return ssoUrl;
	}
	
	
	private void loadErrorUrl(){
		webView.loadUrl("file:///android_asset/webloaderror.html");
	}
	
	/**
	 * Routes are saved only for result code "0" with at least one result. In every response case,
	 * including a failed one, the database is read again for the SSO address.
	 */
	private void fetchRouteConfig(){
		showLoadingDialog();
		
		String url=RequestUrlBuild.getUrl_BB03(this);
		
		String requestXml=RequestXmlBuild.getXML_BB03(this);
		
		XMLHttpClient req = new XMLHttpClient(MovieActivity.this,
				Request.Method.POST, url, requestXml, new Response.Listener<XmlPullParser>() {

					@Override
					public void onResponse(XmlPullParser response) {
						
						closeLoadingDialog();
						
						ResponceXmlBean responceXmlBean = ResponceXmlAnalyze.analyzeXml(response);
						if(responceXmlBean!=null && responceXmlBean.getResultcode().equals("0") &&
								responceXmlBean.getResults()!=null && responceXmlBean.getResults().size()>0){
							
							MyDBHelper dbHelper = new MyDBHelper(getContentResolver());
							// 保存路由到本地数据库
							dbHelper.saveVerRounte(responceXmlBean.getResults());
						}
						
						String ssoUrl = getSSOUrl();
						if(!TextUtils.isEmpty(ssoUrl)){
							try {
								homeUrl = ssoUrl + ";jsessionid=" + prefs.getSessionID() + "?backurl=" + URLEncoder.encode(URLEncoder.encode(shopUrl, "UTF-8"), "UTF-8");
								MyLog.e(TAG, "homeUrl="+ssoUrl);
								webView.loadUrl(homeUrl);
							} catch (Exception e) {
								loadErrorUrl();
								e.printStackTrace();
							}
						}else{
							loadErrorUrl();
						}
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loadErrorUrl();
					}
				});
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}
	
	/**
	 * Creates the dialog lazily once and reuses that instance for every later call.
	 */
	private void showLoadingDialog(){
		if(loadDialog==null){
			loadDialog=new LoadingDialog(this);
			loadDialog.setCancelable(false);
			loadDialog.setInverseBackgroundForced(false);
			loadDialog.setCanceledOnTouchOutside(false);
			// Cancelling dismisses the dialog and drops all pending requests tagged with TAG,
			// including route and shop requests.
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
	
	private void closeLoadingDialog(){
		if(loadDialog!=null) loadDialog.dismiss();
	}
	
	private void showToast(String errMsg){
		MyToastHelper.makeText(this, errMsg, MyToastHelper.LENGTH_LONG).setAnimation(R.style.toast_anim).show();
	}
	
	/**
	 * Decides what back does from the current page address.
	 */
	private void back(){
		// A "file" address means the bundled error page is showing, so the screen closes.
		if(webView.getUrl() != null && webView.getUrl().startsWith("file")){
			finish();
		}else if(webView.getUrl()!=null && webView.getUrl().indexOf(RequestUrlBuild.getSysminiUrl()) != -1){
			new MyAlertDialog.Builder(this).setTitle("温馨提示").setMessage("您确定要放弃当前订单吗?")
			.setPositiveButton("确定",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					webView.loadUrl(homeUrl);
					dialog.dismiss();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.create().show();
		}else{
			finish();
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first key-down of Back is handled. Repeats and the key-up go to the default
		// dispatch.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
			back();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	
	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the WebView is destroyed, while the activity still
		// exists.
		closeLoadingDialog();
		webView.destroy();
		super.onDestroy();
	}

	

	
}
