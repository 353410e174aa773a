/*
 * Runs a checkout page inside a WebView. Each time the screen resumes, it takes the goods, invoice
 * and receiver beans from the launch Intent extras, or from the application object when there are
 * none, and then chains three queued XML POST requests. CX07 fetches a session ID. DL04 logs in
 * with the stored mobile number, the stored password and that ID, and keeps the returned session
 * in cur_session. createOrder then submits the order and opens the returned order page by GET or
 * POST. The page can restart the whole chain through the JavaScript object "wo".
 */
package com.unicom.wopay.purchase.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.ImageView;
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
import com.unicom.wopay.purchase.bean.PurchaseGoodDetailBean;
import com.unicom.wopay.purchase.bean.PurchaseInvoiceBean;
import com.unicom.wopay.purchase.bean.PurchaseReceiverBean;
import com.unicom.wopay.utils.DateTool;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.Tools;
import com.unicom.wopay.utils.diy.MyToastHelper;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class PurchaseOrderPayActivity extends BaseActivity {

	/**
	 * Serves both as the log tag and as the request-queue tag, so cancelPendingRequests(TAG) drops
	 * every request this screen has queued.
	 */
	private final static String TAG = PurchaseOrderPayActivity.class.getName();
	Button backBtn;
	TextView titleTv;
	// 加载流程进度条
	ImageView rlProgressBar;

	// WebView
	WebView webView;

	/**
	 * Latest WebView load percentage (0 to 100), written by BaseWebChromeClient.
	 */
	int progressStep;// 加载进度
	/**
	 * A null value makes createOrder close the screen; invoice and receiver are read without
	 * checks there, so they must be set whenever goods is.
	 */
	PurchaseGoodDetailBean goods = null;
	PurchaseInvoiceBean invoice;
	PurchaseReceiverBean receiver;
	MySharedPreferences prefs = null;

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.backBtn)
				back();
		}
	};

	/**
	 * Stays empty until DL04 succeeds; createOrder adds it to the order URL only when it is
	 * non-empty.
	 */
	String cur_session = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_purchase_order_pay);
		super.onCreate(savedInstanceState);

		prefs = new MySharedPreferences(this);
		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(clickListener);
		titleTv = (TextView) findViewById(R.id.perchase_pay_title_tv);
		titleTv.setText("限时抢购");
		rlProgressBar = (ImageView) findViewById(R.id.iv_circle);
		webView = (WebView) findViewById(R.id.webview);
		// No request is sent here; the first CX07 call comes from onResume, which always runs
		// after onCreate.
		initWebView();

	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void initWebView() {
		// JavaScript is needed both for the order page and for the "wo" bridge object below.
		webView.getSettings().setJavaScriptEnabled(true);
		// LOAD_NO_CACHE makes each page load come from the network, so a reloaded order page is
		// never a stale copy.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new BaseWebChromeClient());
		// The page calls wo.refreshOnAndroid() to rerun the CX07, DL04, order chain. Bridge
		// methods run on a WebView background thread, and synchronized serialises overlapping
		// calls from the page.
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public synchronized void refreshOnAndroid() {
				
				CX07();// 重新加载数据
			}
		}, "wo");

	}

	/** 加载失败 */
	private void loadErrorUrl() {
		// Any file: URL shown here makes back() close the screen at once.
		webView.loadUrl("file:///android_asset/webloaderror.html");
	}

	/** 查询sessionID */
	private void CX07() {

		String url = RequestUrlBuild.getUrl_CX07(this);
		String word = RequestXmlBuild.getXML_CX07(this, "");
		XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST, url, word, new Response.Listener<XmlPullParser>() {

			@Override
			public void onResponse(XmlPullParser response) {
				ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
				if (bean == null) {
					closeLoadingDialog();
					showToast("服务器异常");
					return;
				}
				// Result codes "0" and "1" both count as success; the "201101" value of the first
				// result row is passed to DL04 as the session ID.
				if (bean.getResultcode().equals("0") || bean.getResultcode().equals("1")) {
					if (bean.getResults() != null && bean.getResults().size() > 0) {
						String sessionID = (String) ((HashMap) bean.getResults().get(0)).get("201101");

						DL04(sessionID);// 再登录
					} else {
						closeLoadingDialog();
					}
				} else {

					if (!TextUtils.isEmpty(bean.getReason())) {
						bean.getReason();
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				closeLoadingDialog();
				String state = VolleyErrorHelper.getMessage(error);
				String errorMsg = HttpState.getHttpStateMap().get(state);
				MyLog.e(TAG, "state:" + state + "===errorMsg:" + errorMsg);
				showToast(errorMsg);
			}
		});

		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}

	/**
	 * Logs in with the mobile number and password stored in prefs plus the session ID from CX07;
	 * the other arguments are fixed literals.
	 */
	private void DL04(final String sessionID) {

		String mobile = prefs.getMobile();
		String password = prefs.getPass();
		String url = RequestUrlBuild.getUrl_DL04(this);
		String word = RequestXmlBuild.getXML_DL04(this, "1", "1", mobile, password, "", "1", sessionID);
		XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST, url, word, new Response.Listener<XmlPullParser>() {

			@Override
			public void onResponse(XmlPullParser response) {
				ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
				if (bean == null) {
					closeLoadingDialog();
					showToast("服务器异常");
					return;
				}
				// Codes "0" and "-2100" are accepted. cur_session must be set before createOrder
				// runs, because createOrder reads it when it builds the page URL.
				if (bean.getResultcode().equals("0") || bean.getResultcode().equals("-2100")) {
					if (bean.getResults() != null && bean.getResults().size() > 0) {
						String session = Tools.convertObject(((HashMap) bean.getResults().get(0)).get("201109"));
						cur_session = session;
						createOrder();

					} else {
						closeLoadingDialog();
						showToast("服务器未返回数据.");
					}
				} else {
					closeLoadingDialog();
					// Falls back to a generic message when the server gives no reason.
					String reason = "服务器异常";
					if (!TextUtils.isEmpty(bean.getReason())) {
						reason = bean.getReason();
					}
					showToast(reason);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				closeLoadingDialog();
				String state = VolleyErrorHelper.getMessage(error);
				// The Volley error message is used as a key into HttpState's map to find the text
				// shown to the user.
				String errorMsg = HttpState.getHttpStateMap().get(state);
				MyLog.e(TAG, "state:" + state + "===errorMsg:" + errorMsg);
				showToast(errorMsg);
			}
		});

		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}

	/** 下单 */
	public void createOrder() {
		// With no goods from either the extras or the application object, the screen closes and no
		// order request is sent.
		if (goods == null) {
			finish();
			return;
		}
		// Sums two price fields: for example, "120" and "10" give 130, which is sent as the string
		// "130".
		int transPrice = Tools.convertStringToInt(goods.get_201110()) + Tools.convertStringToInt(goods.get_201117());
		String hasInvoice = "0";
		if (invoice.isHasInvoice())
			hasInvoice = "1";
		String url = RequestUrlBuild.getUrl_JY03(this);
		// The request carries the receiver fields, the invoice flag, head and content, and the
		// current time from DateTool.
		String word = RequestXmlBuild.getXML_JY03(this, "2", prefs.getMobile(), goods.get_201103(), goods.get_201101(), "1", transPrice
				+ "", "", receiver.getName(), receiver.getAreaId(), receiver.getAddress(), receiver.getPhone(), "", DateTool.getCurAllTime2(), "BS001", hasInvoice,
				invoice.getHead(), invoice.getContent(), "", goods.get_201104(), goods.get_201102());
		XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST, url, word, new Response.Listener<XmlPullParser>() {

			@Override
			public void onResponse(XmlPullParser response) {

				ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
				if (bean != null) {
					// An empty or non-"0" code shows the bundled error page and hides the spinner;
					// no toast is shown on this path.
					if (TextUtils.isEmpty(bean.getResultcode()) || !bean.getResultcode().equals("0")) {// resultcode不为0时
						if (!TextUtils.isEmpty(bean.getReason())) {
							bean.getReason();
						}
						loadErrorUrl();
						rlProgressBar.setVisibility(View.GONE);
						return;
					}

					if (bean.getResults() != null && bean.getResults().size() > 0) {
						HashMap<String, String> map = bean.getResults().get(0);

						String orderUrl = "";
						String postBody = "";
						String param = "";
						String postFlag = "";
						// Each of the four keys is optional. A missing key leaves its value as "",
						// so a missing "201104" leaves postFlag empty and the page is loaded by
						// POST.
						if (map.containsKey("201101")) {
							orderUrl = map.get("201101");
						}
						if (map.containsKey("201102")) {
							postBody = map.get("201102");
						}
						if (map.containsKey("201103")) {
							param = map.get("201103");
						}
						if (map.containsKey("201104")) {
							postFlag = map.get("201104");
						}

						// Any exception while building or loading the URL is only printed, and the
						// WebView keeps what it had.
						try {
							String url = orderUrl;
							// With a session "abc", the URL becomes
							// orderUrl?isClient=1&jsessionid=abc&reqcharset=UTF-8.
							if (!TextUtils.isEmpty(cur_session)) {
								url = url + "?isClient=1&jsessionid=" + cur_session + "&reqcharset=UTF-8";
								MyLog.e(TAG, "order url ==== " + url);
							}
							// postFlag.equals("0") 是Get,否则是Post
							if (postFlag.equals("0")) {
								// The GET branch adds the server-supplied param to the query
								// string.
								url = url + "&param=" + param;
								MyLog.e(TAG, "order url ==== " + url);
								webView.loadUrl(url);
							} else {
								// The POST body is postBody encoded with the platform default
								// charset.
								webView.postUrl(url, postBody.getBytes());
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						if (!TextUtils.isEmpty(bean.getReason())) {
							bean.getReason();
						}
						loadErrorUrl();
						rlProgressBar.setVisibility(View.GONE);
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				String state = VolleyErrorHelper.getMessage(error);
				String errorMsg = HttpState.getHttpStateMap().get(state);
				MyLog.e(TAG, "state:" + state + "===errorMsg:" + errorMsg);
				// A network failure on the order request shows the error page instead of a toast.
				loadErrorUrl();
				rlProgressBar.setVisibility(View.GONE);
			}
		});

		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}

	LoadingDialog loadDialog = null;

	/**
	 * Creates the dialog once and reuses it. Cancelling it with the back key dismisses it, drops
	 * every request tagged TAG and closes the screen.
	 */
	private void showLoadingDialog() {
		if (loadDialog == null) {
			loadDialog = new LoadingDialog(PurchaseOrderPayActivity.this);
			loadDialog.setCancelable(true);
			loadDialog.setCanceledOnTouchOutside(false);
			loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					MyApplication.getInstance().cancelPendingRequests(TAG);
					finish();
				}
			});
		}
		if (!loadDialog.isShowing())
			loadDialog.show();
	}

	private void closeLoadingDialog() {
		// Does nothing if the dialog was never created.
		if (loadDialog != null)
			loadDialog.dismiss();

	}

	private void showToast(String ex) {

		MyToastHelper.makeText(this, ex, MyToastHelper.LENGTH_LONG).setAnimation(R.style.toast_anim).show();

	}

	class BaseWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {

			progressStep = newProgress;
			// The spinner is hidden only once loading reaches 100; every other value shows it
			// again.
			if (100 == newProgress) {
				rlProgressBar.setVisibility(View.GONE);
			} else {
				rlProgressBar.setVisibility(View.VISIBLE);
			}

			super.onProgressChanged(view, newProgress);
		}

	}

	class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			MyLog.e(TAG, "shouldOverrideUrlLoading" + url);
			// Returning false lets the WebView load every navigation itself instead of handing it
			// to another app.
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			MyLog.e(TAG, "onPageStarted " + url);
			// The page signals "back to product list" by navigating to this marker host, in either
			// letter case. The load is stopped, PurchaseActivity is opened with CLEAR_TOP so the
			// activities above it are removed, and this screen closes.
			if (url.contains("http://BK_PRODUCTLIST/") || url.contains("http://bk_productlist/")) {
				view.stopLoading();
				MyLog.e(TAG, "page started run......");

				Intent intent = new Intent(PurchaseOrderPayActivity.this, PurchaseActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				return;
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			MyLog.e(TAG, "onPageFinished " + url);
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			MyLog.e(TAG, "onReceivedError");
			// A failed page load is replaced by the bundled error page.
			loadErrorUrl();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		// 证书
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			MyLog.e(TAG, "onReceivedSslError");
			// Cancelling the handler aborts the load on any certificate error, so the page is
			// never shown.
			handler.cancel();
		}

	}

	private void back() {

		// Local pages, such as the error page, close the screen at once.
		if (webView.getUrl() != null && webView.getUrl().startsWith("file")) {
			finish();
			return;
		} else if (webView.getUrl() != null && webView.getUrl().indexOf(RequestUrlBuild.getSysminiUrl()) != -1) {
			new MyAlertDialog.Builder(this).setTitle("温馨提示").setMessage("您确定要放弃当前订单吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent intent = new Intent(PurchaseOrderPayActivity.this, PurchaseActivity.class);
					startActivity(intent);
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create().show();

			return;
		} else {
			// Any other URL, including a null one, closes the screen.
			finish();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Only the first ACTION_DOWN of the back key is taken, so back() runs once per press;
		// repeats and other keys go to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
			back();
			return true;
		}
		return super.dispatchKeyEvent(event);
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

		// Runs on every resume, so returning to this screen reloads the beans and reruns CX07,
		// which leads to a new order request.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			goods = (PurchaseGoodDetailBean) extras.getSerializable("goods");
			invoice = (PurchaseInvoiceBean) extras.getSerializable("invoice");
			receiver = (PurchaseReceiverBean) extras.getSerializable("receiver");
		} else {
			// Without extras, the beans come from the application object.
			goods = MyApplication.getInstance().getGoods();
			invoice = MyApplication.getInstance().getInvoice();
			receiver = MyApplication.getInstance().getReceiver();
		}

		CX07();// 重新加载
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
		// The WebView is destroyed before super.onDestroy() so its resources are released along
		// with the screen.
		webView.destroy();
		super.onDestroy();
	}

}
