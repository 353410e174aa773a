/*
 * Shows one purchasable item and lets the user go on to order it. onCreate reads the list item and
 * a purchaseType code from the intent extras, then getGoodDetail posts an XML request keyed by the
 * item's number through the application's Volley queue under TAG. A successful reply is copied
 * into goodsDetail, and getShopURL then builds urlHome, loads it in the WebView and sets the buy
 * button from the stock count and purchaseType. The WebView client shows the shared loading dialog
 * when a page starts and closes it when the page finishes, and swaps in a bundled error page on
 * load errors. Page script can call refreshOnAndroid on the "wo" object to reload urlHome.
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

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.base.BaseActivity;
import com.unicom.wopay.base.dialog.LoadingDialog;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.purchase.bean.PurchaseGoodDetailBean;
import com.unicom.wopay.purchase.bean.PurchaseGoodListBean;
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

public class PurchaseGoodsDetailActivity extends BaseActivity {
	private static final String TAG = PurchaseGoodsDetailActivity.class.getName();
	
	Button backBtn,buyBtn;
	WebView webView;
	PurchaseGoodListBean goods;
	PurchaseGoodDetailBean goodsDetail;
	/**
	 * Stays null until getShopURL sets it after a successful detail reply.
	 */
	String urlHome;
	/**
	 * Read from the extras in onCreate; Bundle.getInt returns 0 for a missing key, so extras with
	 * a bean but no type land in the "已结束" branch of getShopURL.
	 */
	int purchaseType = -1;
	MySharedPreferences sp = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_purchase_goodsdetail);
		super.onCreate(savedInstanceState);
		sp = new MySharedPreferences(this);
		
		// The caller must supply the "bean" extra, because getGoodDetail reads goods' number
		// without a null check.
		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			this.goods = (PurchaseGoodListBean) bd.getSerializable("bean");
			this.purchaseType = bd.getInt("purchaseType");
    	}
		
		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(clickListener);
		
		buyBtn = (Button) findViewById(R.id.buyBtn);
		buyBtn.setOnClickListener(clickListener);
		
		webView = (WebView) findViewById(R.id.webView);
		
		initWebView();
		
		getGoodDetail();
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(v.getId() == R.id.backBtn){
				finish();
			} else if(v.getId() == R.id.buyBtn){
				Bundle extras = new Bundle();
				// Passes the detail bean built from the server reply, not the list bean, under the
				// same "bean" key.
				extras.putSerializable("bean", goodsDetail);
				Intent itt = new Intent(PurchaseGoodsDetailActivity.this,PurchaseOrderActivity.class);
				itt.putExtras(extras);
				startActivity(itt);
			}
		}
    };
	
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void initWebView() {		
		webView.requestFocus();
		// JavaScript is needed so the loaded page can call the "wo" interface registered below.
		webView.getSettings().setJavaScriptEnabled(true);
		// LOAD_NO_CACHE makes every load, including a refresh from script, fetch the page from the
		// network.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setWebViewClient(new MyWebViewClient());			
		webView.setWebChromeClient(new BaseWebChromeClient());
		
		webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void refreshOnAndroid() {
            	// JavascriptInterface methods run on a WebView background thread, and WebView
            	// calls must be made on the UI thread, so the reload is posted there.
            	runOnUiThread(new Runnable() {
            		@Override
            		public void run() {
            			loadHomeUrl();
            		}
            	});
            }
        }, "wo");
	}
	
	//加载首页面URL
	private void loadHomeUrl(){
		webView.loadUrl(urlHome);
	}
	
	//加载错误页面URL
	private void loadErrorUrl(){
		// Disables buying so no order can start from a page that failed to load.
		webView.loadUrl("file:///android_asset/webloaderror.html");
		buyBtn.setEnabled(false);
	}

	 /**
	 * 获取商品详细信息
	 */
	public void getGoodDetail() {
		// Cancelling this dialog also cancels the requests tagged TAG and finishes the activity.
		showLoadingDialog();
		String url = RequestUrlBuild.getUrl_SP02(PurchaseGoodsDetailActivity.this);
		String word = RequestXmlBuild.getXML_SP02(PurchaseGoodsDetailActivity.this, goods.getGoodNO());
		XMLHttpClient req = new XMLHttpClient(PurchaseGoodsDetailActivity.this, Method.POST, url, word, new Response.Listener<XmlPullParser>() {
			public void onResponse(XmlPullParser response) {
				ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
				// A null bean means the reply could not be parsed.
				if (bean == null) {
					showToast ("系统错误.");
					return;
				}
				// 0 请求成功
				if (!TextUtils.isEmpty(bean.getResultcode())
						&& bean.getResultcode().equals("0")) {
					// 请求成功
					// 获取响应结果
					if (bean.getResults() != null && bean.getResults().size() > 0) {
						// Only the first result row is used.
						HashMap<String, String> map = bean.getResults().get(0);
						goodsDetail = new PurchaseGoodDetailBean();
						// A missing key becomes "" rather than null, so later getters and
						// Tools.convertStringToInt always receive a string.
						goodsDetail.set_201101(map.containsKey("201101") ? map.get("201101") : ""); //商品编号
				    	goodsDetail.set_201102(map.containsKey("201102") ? map.get("201102") : ""); //商品名称
				    	goodsDetail.set_201103(map.containsKey("201103") ? map.get("201103") : ""); //商品描述
				    	goodsDetail.set_201104(map.containsKey("201104") ? map.get("201104") : ""); //判断积分是否可以使用
				    	goodsDetail.set_201105(map.containsKey("201105") ? map.get("201105") : ""); //指定积分消耗
				    	goodsDetail.set_201106(map.containsKey("201106") ? map.get("201106") : ""); //判断金额是否可以使用
				    	goodsDetail.set_201107(map.containsKey("201107") ? map.get("201107") : ""); //指定金额
				    	goodsDetail.set_201108(map.containsKey("201108") ? map.get("201108") : ""); //商品数量
				    	goodsDetail.set_201109(map.containsKey("201109") ? map.get("201109") : ""); //供应商简称 
				    	goodsDetail.set_201110(map.containsKey("201110") ? map.get("201110") : ""); //节目看点
				    	goodsDetail.set_201111(map.containsKey("201111") ? map.get("201111") : ""); //节目意犹未尽
				    	goodsDetail.set_201112(map.containsKey("201112") ? map.get("201112") : ""); //节目数量
				    	goodsDetail.set_201113(map.containsKey("201113") ? map.get("201113") : ""); //节目总时长
				    	goodsDetail.set_201114(map.containsKey("201114") ? map.get("201114") : ""); //发布时间
				    	goodsDetail.set_201115(map.containsKey("201115") ? map.get("201115") : ""); //导演
				    	goodsDetail.set_201116(map.containsKey("201116") ? map.get("201116") : ""); //主演
				    	goodsDetail.set_201117(map.containsKey("201117") ? map.get("201117") : ""); //地区
				    	// Builds the page URL from the number returned in the reply, not from
				    	// goods.
				    	getShopURL(goodsDetail.get_201101());
					}else{
						String errorMsg = "系统未返回数据";
						// The server's reason text, when present, replaces the default message.
						if(!TextUtils.isEmpty(bean.getReason())){
							errorMsg = bean.getReason();
						}
						showToast(errorMsg);
					}
				} else {
					String errorMsg = "系统错误";
					if(!TextUtils.isEmpty(bean.getReason())){
						errorMsg = bean.getReason();
					}
					showToast(errorMsg);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				String state = VolleyErrorHelper.getMessage(error);//获取请求错误状态码
				// The error state string is mapped to a display message through HttpState's table.
				String errorMsg = HttpState.getHttpStateMap().get(state);
				MyLog.e(TAG, "state:"+state+"===errorMsg:"+errorMsg);
				showToast(errorMsg);
			}
		});
		// Tagging with TAG lets the loading dialog's cancel listener drop this request.
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}
	
	/**
	* 获取商品购买网址URL
	*/
	private void getShopURL(String goodsNO) {
		MyLog.e(TAG, "goodsNO="+goodsNO);
		// The "&" assumes the base URL already carries a query string; for goodsNO "A1" the result
		// is "<base>&goodsNo=A1".
		urlHome = new StringBuilder().append(RequestUrlBuild.getUrl_SP02_url(PurchaseGoodsDetailActivity.this.getApplicationContext())).append("&goodsNo=").append(goodsNO).toString();
		MyLog.e(TAG, "urlHome="+urlHome);
		loadHomeUrl();
		// Stock is checked first: with a count of 0, the button reads "抢完了" whatever purchaseType
		// is. With a count of 5, type 0 gives "已结束", type 2 gives "未开始", and any other type, such
		// as 1 or -1, enables "抢购".
		int goodCount = Tools.convertStringToInt(goodsDetail.get_201108());
		if(goodCount > 0){
			if(purchaseType == 0){
				buyBtn.setEnabled(false);
				buyBtn.setText("已结束");
			} else if(purchaseType == 2){
				buyBtn.setEnabled(false);
				buyBtn.setText("未开始");
			} else{
				buyBtn.setEnabled(true);
				buyBtn.setText("抢购");
			}
		} else{
			buyBtn.setEnabled(false);
			buyBtn.setText("抢完了");
		}
	}
	
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first down press of the back key finishes; repeats and up events fall through
        // to super.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0 ) {
        	finish();
        	return true;
        }
        return super.dispatchKeyEvent(event);
    }
	
	LoadingDialog loadDialog = null;
	private void showLoadingDialog() {
		// The dialog is created once and reused, because each page start calls this again.
		if (loadDialog == null) {
			loadDialog = new LoadingDialog(this);
			loadDialog.setCancelable(true);
			loadDialog.setCanceledOnTouchOutside(false);
			loadDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
							MyApplication.getInstance().cancelPendingRequests(TAG);
							finish();
						}
					});
		}
		loadDialog.show();
	}

	private void closeLoadingDialog() {
		if (loadDialog != null) {
			loadDialog.dismiss();
		}
	}
	
	private void showToast(String message) {
        MyToastHelper.makeText(this, message, MyToastHelper.LENGTH_LONG).setAnimation(R.style.toast_anim).show();  
	}
	
	 // 该类为重写的WebChromeClient类，辅助WebView处理JavaScript的对话框、网站图标、网站标题等
    class BaseWebChromeClient extends WebChromeClient {
    	// 获得网页的加载进度
        public void onProgressChanged(WebView view, int newProgress) {
        	super.onProgressChanged(view, newProgress);
        }
    }
    
    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	MyLog.e(TAG, "shouldOverrideUrlLoading");
        	view.loadUrl(url);  
            return true;  
        }
                
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
	        MyLog.e(TAG, "onPageStarted");
	        // Runs for each page start, including the error page, and onPageFinished closes the
	        // dialog again.
	        showLoadingDialog();
	        super.onPageStarted(view, url, favicon);  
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
	        // Replaces whatever failed with the bundled asset page.
	        loadErrorUrl();
	        super.onReceivedError(view, errorCode, description, failingUrl);  
	    }
	    @Override
	    public void onReceivedSslError(WebView view, SslErrorHandler handler,
	            SslError error)
	    {
	        MyLog.e(TAG, "onReceivedSslError");
	        // Any certificate error stops the load; there is no proceed path.
	        handler.cancel();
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
		// Dismisses the dialog before the activity goes away, then destroys the WebView to free
		// its resources.
		closeLoadingDialog();
		webView.destroy();
		super.onDestroy();		
	}
}
