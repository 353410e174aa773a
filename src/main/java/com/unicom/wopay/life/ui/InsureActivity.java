/*
 * Shows an insurance shop page in a WebView after a single sign-on step. On creation it checks
 * connectivity, then getShopUrl posts the user's stored profile and session to the server and
 * Base64-decodes the reply's reason into shopUrl. toSSO then builds homeUrl from the paySSO route
 * entry and that shop address, and loads it. If no route entry is stored, fetchRouteAndLoad
 * downloads and saves the route table and tries once more; the failure branches end on the bundled
 * error page. A JavaScript bridge named wo lets a page restart the flow, and the back key and back
 * button both go through back().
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

import java.net.URLEncoder;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * 保险图形WebActivity
 */
@SuppressLint("SetJavaScriptEnabled")
public class InsureActivity extends BaseActivity
{
	private static final String TAG = InsureActivity.class.getSimpleName();
	
	WebView webView;
	
	Button backBtn;
	
	TextView titleTv;
	
	/**
	 * Route value passed in by the launching intent under the key "rounteUrl"; it is sent
	 * unchanged in the shop address request.
	 */
	String rounteUrl;
	
	/**
	 * Shop address decoded from the server reply; it is embedded as the backurl parameter of the
	 * sign-on URL.
	 */
	String shopUrl;
	
	/**
	 * Full sign-on URL last loaded; back() reloads it when the user abandons an order.
	 */
	String homeUrl;
	
	MySharedPreferences prefs;
	
	/**
	 * Created lazily and then reused for both network requests and page loads, so
	 * closeLoadingDialog dismisses the same instance that was shown.
	 */
	LoadingDialog loadDialog = null;
	
	@SuppressLint({"SetJavaScriptEnabled"})
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.wopay_life_webview);
		super.onCreate(savedInstanceState);
		prefs = new MySharedPreferences(this);
		backBtn = (Button)findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				back();
			}
		});
		titleTv = (TextView)findViewById(R.id.titleTv);
		titleTv.setText(R.string.wopay_life_insure_title);
		webView = (WebView)findViewById(R.id.webView);
		// The clients and the bridge are installed before any URL is loaded, so the error page and
		// the first sign-on page already go through MyWebViewClient.
		initWebView();
		rounteUrl = getIntent().getStringExtra("rounteUrl");
		MyLog.e(TAG, "rounteUrl=" + rounteUrl);
		// When offline, the bundled error page and a toast are shown and no request is sent.
		if (!AndroidTools.isNetworkConnected(this))
		{
			loadErrorUrl();
			showToast("您尚未连接网络.");
		}
		else
		{
			getShopUrl();
		}
	}
	
	@SuppressLint("JavascriptInterface")
	private void initWebView()
	{
		webView.requestFocus();
		// JavaScript is needed for pages to call the wo bridge; caching is off, so each load
		// fetches the page again.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		WebSettings ws = webView.getSettings();
		ws.setSupportZoom(true);
		ws.setUseWideViewPort(false);
		ws.setLoadWithOverviewMode(true);
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new BaseWebChromeClient());
		// Exposes refreshOnAndroid to page scripts as wo.refreshOnAndroid(); bridge calls arrive
		// on a WebView background thread, so the restart is posted to the UI thread before it
		// touches views and dialogs.
		webView.addJavascriptInterface(
		new Object()
		{
			@JavascriptInterface
			public void refreshOnAndroid()
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						getShopUrl();
					}
				});
			}
		}, "wo");
	}
	
	/**
	 * Requests the shop address for the current user. Without stored user info it goes straight to
	 * the error page. Otherwise it shows the loading dialog and posts the user number, the _201102
	 * and _201104 fields, the session ID, rounteUrl and the _201111 field to the TB endpoint.
	 */
	private void getShopUrl()
	{
		final UserInfoBean user = prefs.getUserInfo();
		if (user == null)
		{
			loadErrorUrl();
		}
		else
		{
			showLoadingDialog();
			String realName = user.get_201102();
			String Idcardno = user.get_201111();
			String url = RequestUrlBuild.getUrl_TB(this);
			String word = RequestXmlBuild.GetXML_TB(this,
					prefs.getUserNumber(),
					realName,
					prefs.getUserInfo().get_201104(),
					prefs.getSessionID(),
					rounteUrl,
					Idcardno);
			XMLHttpClient req = new XMLHttpClient(this,
					Request.Method.POST,
					url,
					word,
					new Response.Listener<XmlPullParser>()
					{
						@Override
						public void onResponse(XmlPullParser response)
						{
							closeLoadingDialog();
							ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
							// Result codes "00000" and "0" both count as success; any other code,
							// or a reply that doesn't parse into a bean, shows the error page.
							if (bean == null
									|| (!bean.getResultcode().equals("00000") && !bean.getResultcode()
											.equals("0")))
							{
								loadErrorUrl();
							}
							else
							{
								// The reason field carries the shop address in Base64, and it must
								// be decoded before it can be wrapped into the sign-on URL.
								shopUrl = Base64Coder.decodeString(bean.getReason());
								MyLog.e(TAG, "shopUrl=" + shopUrl);
								toSSO();
							}
						}
					},
					new Response.ErrorListener()
					{
						@Override
						public void onErrorResponse(VolleyError error)
						{
							// The Volley error is turned into a readable message only for the log;
							// the user sees the error page.
							String state = VolleyErrorHelper.getMessage(error);
							String errorMsg = HttpState.getHttpStateMap().get(state);
							MyLog.e(TAG, "state:" + state + "===errorMsg:" + errorMsg);
							loadErrorUrl();
						}
					});
			// The request is tagged with TAG, so cancelPendingRequests(TAG) in the dialog's cancel
			// listener can drop it.
			MyApplication.getInstance().addToRequestQueue(req, TAG);
		}
	}
	
	/**
	 * Builds homeUrl as ssoUrl;jsessionid=<session>?backurl=<shopUrl encoded twice>, e.g. "a b/c"
	 * becomes "a+b%2Fc" after the first pass and "a%2Bb%252Fc" after the second. If no paySSO
	 * route is stored yet, it falls back to fetching the route table.
	 */
	private void toSSO()
	{
		String ssoUrl = getSSOUrl();
		if (!TextUtils.isEmpty(ssoUrl))
		{
			try
			{
				homeUrl = ssoUrl + ";jsessionid=" + prefs.getSessionID() + "?backurl="
						+ URLEncoder.encode(URLEncoder.encode(shopUrl, "UTF-8"), "UTF-8");
				MyLog.e(TAG, "ssoUrl=" + ssoUrl);
				webView.loadUrl(homeUrl);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				loadErrorUrl();
			}
		}
		else
		{
			fetchRouteAndLoad();
		}
	}
	
	private String getSSOUrl()
	{
		String ssoUrl = "";
		MyDBHelper db = null;
		db = new MyDBHelper(getContentResolver());
		HashMap<String, String> map = db.GetVerRounteByModuleName("paySSO");
		if (map != null && !map.isEmpty())
		{
			String verTreaty = map.get("verTreaty");// 协议类型
			String verServerIP = map.get("verServerIP");// IP或域名
			String verServerPort = map.get("verServerPort");// 端口号
			if (!TextUtils.isEmpty(verTreaty))
			{
				ssoUrl = ssoUrl + verTreaty;
			}
			if (!TextUtils.isEmpty(verServerIP))
			{
				ssoUrl = ssoUrl + "://" + verServerIP;
			}
			if (!TextUtils.isEmpty(verServerPort))
			{
				ssoUrl = ssoUrl + ":" + verServerPort;// 端口号
			}
		}
		return ssoUrl;
	}
	
	private void loadErrorUrl()
	{
		// back() recognises this page by its file scheme and closes the screen instead of asking.
		webView.loadUrl("file:///android_asset/webloaderror.html");
	}
	
	/**
	 * Downloads the route table from BB03 and stores it when the code is "0" with at least one
	 * row, then rebuilds ssoUrl. It retries sign-on only once: an empty ssoUrl leads to the error
	 * page, not back into this method, so the two steps can't loop.
	 */
	private void fetchRouteAndLoad()
	{
		showLoadingDialog();
		String url = RequestUrlBuild.getUrl_BB03(this);
		String word = RequestXmlBuild.getXML_BB03(this);
		XMLHttpClient req = new XMLHttpClient(this,
				Request.Method.POST,
				url,
				word,
				new Response.Listener<XmlPullParser>()
				{
					@Override
					public void onResponse(XmlPullParser response)
					{
						closeLoadingDialog();
						ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
						if (bean != null && bean.getResultcode().equals("0") && bean.getResults() != null
								&& bean.getResults().size() > 0)
						{
							// 存储路由表
							MyDBHelper db = new MyDBHelper(getContentResolver());
							db.saveVerRounte(bean.getResults());
						}
						String ssoUrl = getSSOUrl();
						if (!TextUtils.isEmpty(ssoUrl))
						{
							try
							{
								// Same URL layout and double encoding as in toSSO.
								homeUrl = ssoUrl + ";jsessionid=" + prefs.getSessionID() + "?backurl="
										+ URLEncoder.encode(URLEncoder.encode(shopUrl, "UTF-8"), "UTF-8");
								MyLog.e(TAG, "ssoUrl=" + ssoUrl);
								webView.loadUrl(homeUrl);
							}
							catch (Exception e)
							{
								loadErrorUrl();
								e.printStackTrace();
							}
						}
						else
						{
							loadErrorUrl();
						}
					}
				},
				new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						loadErrorUrl();
					}
				});
		
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}
	
	/**
	 * Ties the loading dialog to page loads and sends page load failures to the error page.
	 */
	class MyWebViewClient extends android.webkit.WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			MyLog.e(TAG, "shouldOverrideUrlLoading");
			return super.shouldOverrideUrlLoading(view, url);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			MyLog.e(TAG, "onPageStarted");
			super.onPageStarted(view, url, favicon);
			showLoadingDialog();
		}
		
		@Override
		public void onPageFinished(WebView view, String url)
		{
			MyLog.e(TAG, "onPageFinished");
			closeLoadingDialog();
			super.onPageFinished(view, url);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			MyLog.e(TAG, "onReceivedError");
			// Loading the error page starts a new load, so onPageStarted shows the dialog and
			// onPageFinished closes it again.
			loadErrorUrl();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
		{
			MyLog.e(TAG, "onReceivedSslError");
			// A certificate error of any kind cancels the load instead of proceeding.
			handler.cancel();
		}
	}
	
	class BaseWebChromeClient extends WebChromeClient
	{
		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			super.onProgressChanged(view, newProgress);
			
		}
	}
	
	/**
	 * One dialog instance is built on first use and reused afterwards. It can't be cancelled by
	 * touch or by the back key; if it is cancelled some other way, every queued request tagged TAG
	 * is dropped as well.
	 */
	private void showLoadingDialog()
	{
		if (loadDialog == null)
		{
			loadDialog = new LoadingDialog(this);
			loadDialog.setCancelable(false);
			loadDialog.setInverseBackgroundForced(false);
			loadDialog.setCanceledOnTouchOutside(false);
			loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					dialog.dismiss();
					MyApplication.getInstance().cancelPendingRequests(TAG);
				}
			});
		}
		loadDialog.show();
	}
	
	private void closeLoadingDialog()
	{
		if (loadDialog != null)
		{
			loadDialog.dismiss();
		}
	}
	
	// 提示框
	private void showToast(String str)
	{
		MyToastHelper.makeText(this, str, MyToastHelper.LENGTH_LONG)
				.setAnimation(R.style.toast_anim)
				.show();
	}
	
	private void back()
	{
		// There are three cases. On the file-scheme error page the screen closes. On a page whose
		// URL contains the sysmini address, the user is asked to confirm, and confirming reloads
		// homeUrl rather than closing. Any other page, or a null URL, closes the screen.
		if (webView.getUrl() != null && webView.getUrl().startsWith("file"))
		{
			finish();
		}
		else if (webView.getUrl() != null && webView.getUrl().indexOf(RequestUrlBuild.getSysminiUrl()) != -1)
		{
			new MyAlertDialog.Builder(InsureActivity.this).setTitle("温馨提示")
					.setMessage("您确定要放弃当前订单吗?")
					.setPositiveButton("确定", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							webView.loadUrl(homeUrl);
							dialog.dismiss();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					})
					.create()
					.show();
		}
		else
		{
			finish();
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Only the first press of the back key is handled; returning true stops the default back
		// handling from also finishing the screen. Repeated key events fall through to the base
		// class.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0)
		{
			back();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	protected void onDestroy()
	{
		// The dialog is dismissed and the WebView destroyed before the base teardown runs.
		closeLoadingDialog();
		webView.destroy();
		super.onDestroy();
	}
	
}
