package com.unicom.wopay.me.ui;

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
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.base.BaseActivity;
import com.unicom.wopay.base.dialog.LoadingDialog;
import com.unicom.wopay.creditpay.ui.CreditPayActivity;
import com.unicom.wopay.finance.ui.FinanceProductMainActivity;
import com.unicom.wopay.life.ui.AgentsRechargeActivity;
import com.unicom.wopay.life.ui.GameActivity;
import com.unicom.wopay.life.ui.GroupsActivity;
import com.unicom.wopay.life.ui.InsureActivity;
import com.unicom.wopay.life.ui.LotteryTXWActivity;
import com.unicom.wopay.life.ui.LotteryWZLActivity;
import com.unicom.wopay.life.ui.MarketActivity;
import com.unicom.wopay.life.ui.MovieActivity;
import com.unicom.wopay.life.ui.PayWaterActivity;
import com.unicom.wopay.life.ui.QbiActivity;
import com.unicom.wopay.life.ui.WangShopActivity;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.main.view.WelcomeActivity;
import com.unicom.wopay.purchase.ui.PurchaseActivity;
import com.unicom.wopay.recharge.ui.RechargeBankBindedActivity;
import com.unicom.wopay.recharge.ui.RechargeCardActivity;
import com.unicom.wopay.transfer.ui.TransferCheckActivity;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.broadcast.MyBroadcast;
import com.unicom.wopay.utils.diy.MyToastHelper;
import com.unicom.wopay.wallet.model.bean.TS02Bean;
import com.unicom.wopay.withdraw.ui.WithdrawActivity;

public class MessageWebActivity extends BaseActivity {
	private static final String TAG = MessageWebActivity.class.getSimpleName();

	WebView webView;
	ProgressBar pb1;
	Button backBtn;
	TextView title;
	TS02Bean bean;
	/**
	 * myParser sets these from the latest upclient link and jumpTo reads them. A value stays in
	 * place for later links that omit its key.
	 */
	String modelName, route, isLogine;
	LoadingDialog loadDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_message_webview);
		super.onCreate(savedInstanceState);

		pb1 = (ProgressBar) findViewById(R.id.progressBar1);
		pb1.setVisibility(View.GONE);
		bean = (TS02Bean) getIntent().getExtras().getSerializable("bean");
		if (!prefs.getIsLogin()) {
			MyApplication.saveMessageBean(bean);

			Intent intent = new Intent(this, WelcomeActivity.class);
			intent.putExtra("message_need_login", true);
			intent.putExtra("message_is_web", true);
			intent.putExtra("bean", bean);
			startActivity(intent);
		} else {
			backBtn = (Button) findViewById(R.id.backBtn);
			backBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The title-bar button walks back through WebView history first. The hardware
					// back key, handled in dispatchKeyEvent, always finishes instead.
					if (webView.canGoBack()) {
						webView.goBack(); // goBack()表示返回WebView的上一页面
					} else {
						finish();
					}

				}
			});
			webView = (WebView) findViewById(R.id.wopay_message_webView); // 网页显示
			title = (TextView) findViewById(R.id.titleTv);
			// Only codes 100 and 200 set a title. Any other code keeps the layout's text.
			if (bean.get_201105().equals("100"))
				title.setText("账单通知");
			if (bean.get_201105().equals("200"))
				title.setText("活动促销");
			initWebView(); // 初始化设置。如支持Javascript

			// With no network, the bundled error page is shown instead of the message URL.
			if (!AndroidTools.isNetworkConnected(this)) {
				loadErrorUrl();
				showToast("您尚未连接网络.");
			} else {

				webView.loadUrl(bean.get_201118());
			}
		}
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void initWebView() {
		webView.requestFocus();
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setJavaScriptEnabled(true); // 能用js
		ws.setSupportZoom(true); // true才能进行放大和缩小
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new BaseWebChromeClient());
		// 添加JS接口
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void refreshOnAndroid() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						webView.loadUrl(bean.get_201118());
					}
				});
			}
		}, "wo");
	}

	private void loadErrorUrl() {
		webView.loadUrl("file:///android_asset/webloaderror.html");
	}

	private void showLoadingDialog() {
		// The dialog is built once and reused for every page load; later calls only show it again.
		if (loadDialog == null) {
			loadDialog = new LoadingDialog(this);
			loadDialog.setCancelable(false);
			loadDialog.setInverseBackgroundForced(false);
			loadDialog.setCanceledOnTouchOutside(false);
			// Cancelling dismisses the dialog and drops queued network requests tagged with this
			// activity's TAG.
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

	private void closeLoadingDialog() {
		// Does nothing before the first page start, when no dialog exists yet.
		if (loadDialog != null) {
			loadDialog.dismiss();
		}
	}

	private void showToast(String str) {
		MyToastHelper
				.makeText(MessageWebActivity.this, str, MyToastHelper.LENGTH_LONG)
				.setAnimation(R.style.toast_anim).show();
	}

	class BaseWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	}

	class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			MyLog.e(TAG, "shouldOverrideUrlLoading");
			// Any URL containing the scheme, not only URLs starting with it, is handled natively
			// and kept out of the WebView by returning true. Parsing must run before jumpTo,
			// because jumpTo reads only the fields myParser sets.
			if (url.contains("upclient://")) {
				myParser(url);
				jumpTo();
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			MyLog.e(TAG, "onPageStarted");
			super.onPageStarted(view, url, favicon);
			// Every page start, the error page included, shows the dialog; onPageFinished hides it
			// again.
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

			// Loading the asset page starts a new load, so the dialog is shown and closed once
			// more for it.
			loadErrorUrl();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			MyLog.e(TAG, "onReceivedSslError");
			// Any certificate problem aborts the load, so the page is not shown.
			handler.cancel();
		}
	}

	private void back() {
		finish();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			back(); // 返回键
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onDestroy() {
		closeLoadingDialog();
		// webView is null when the logged-out branch ran, hence the check before destroying it.
		if (webView != null) {
			webView.destroy();
		}
		MyApplication.clearMessageBean();
		MyApplication.clearMsgIntent();
		super.onDestroy();
	}

	private void myParser(String content) {
		String part, substr;
		part = content.replace("upclient://", "");
		MyLog.e(TAG, "content is ===" + content);
		MyLog.e(TAG, "part is ===" + part);
		// If URL= is absent or at index 0, the else branch runs and route keeps its earlier value.
		// Otherwise the one character just before URL= is dropped as the separator.
		if (part.indexOf("URL=") > 0) {
			substr = part.substring(0, part.indexOf("URL=") - 1);
			route = part.substring(part.indexOf("URL=") + 4);// 取出URL=之后的路由网址
			MyLog.e(TAG, "route===" + route);
		} else {
			substr = part;
			MyLog.e(TAG, "substr===" + route);
		}

		String[] parts = substr.split("&");
		for (int i = 0; i < parts.length; i++) {
			String elem = parts[i];
			String[] subparts = elem.split("=");
			// Pairs without a value are skipped and unknown keys are ignored. For a=b=c the value
			// read is b, because split also breaks on the second =.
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
	 * URL跳转
	 */
	private void jumpTo() {
		boolean logintag;// 是否登录
		// Only the exact string Y counts as logged in; null or any other value does not.
		if ("Y".equals(isLogine)) {
			logintag = true;
		} else {
			logintag = false;
		}

		// Without a module name, no jump happens at all.
		if (modelName == null) return;
		// TOP_Recharge and agentsRecharge run whatever the login flag says. Every other module
		// needs the flag set, and an unknown name does nothing.
		if (modelName.equals("TOP_Recharge")) {
			// Sends a broadcast asking the main screen to select item 0, instead of starting an
			// activity.
			MyBroadcast.sendMainSelectBroadcast(this, 0);
		} else if (modelName.equals("limitSale") && logintag) {// 跳转认购理财

			Intent itt = new Intent(this, PurchaseActivity.class);
			startActivity(itt);

		} else if (modelName.equals("Zhuanzhang") && logintag) {// 跳转转账汇款
			// The transfer, withdraw, recharge-card, bank-recharge and fund screens each get their
			// parent marker on MyApplication reset to empty before they open.
			MyApplication.transferParent = "";

			Intent itt = new Intent(this, TransferCheckActivity.class);
			startActivity(itt);

		} else if (modelName.equals("Credit") && logintag) {// 跳转信用卡还款
			Intent itt = new Intent(this, CreditPayActivity.class);
			startActivity(itt);
		} else if (modelName.equals("WANGSHOP") && logintag) {// 跳转沃商城
			Intent itt = new Intent(this, WangShopActivity.class);
			startActivity(itt);
		} else if (modelName.equals("Withdrawals") && logintag) {// 跳转提现
			MyApplication.withdrawParent = "";

			Intent itt = new Intent(this, WithdrawActivity.class);
			startActivity(itt);
		} else if (modelName.equals("Bill_Recharge") && logintag) {// 跳转充话费

			MyApplication.rechargeCardParent = "";

			Intent itt = new Intent(this, RechargeCardActivity.class);
			startActivity(itt);

		} else if (modelName.equals("Quick_Recharge") && logintag) {// 跳转快捷充值

			MyApplication.rechargeBankParent = "";

			Intent itt = new Intent(this, RechargeBankBindedActivity.class);
			startActivity(itt);

		} else if (modelName.equals("agentsRecharge")) {// 营业厅找网点
			Intent itt = new Intent(this, AgentsRechargeActivity.class);
			// Web-backed screens receive the parsed route under the key rounteUrl. It may be null
			// when no link has carried a URL= part, or left over from an earlier link.
			itt.putExtra("rounteUrl", route);
			startActivity(itt);
		} else if (modelName.equals("Fund") && logintag) {// 跳转基金理财
			MyApplication.fundParent = "";

			Intent itt = new Intent(this, FinanceProductMainActivity.class);
			startActivity(itt);

		} else if (modelName.equals("TXWlottery") && logintag) {

			Intent itt = new Intent(this, LotteryTXWActivity.class);
			itt.putExtra("rounteUrl", route);
			startActivity(itt);

		} else if (modelName.equals("lottery") && logintag) {// 彩票

			Intent itt = new Intent(this, LotteryWZLActivity.class);
			itt.putExtra("rounteUrl", route);
			startActivity(itt);

		} else if (modelName.equals("handpayGame") && logintag) {// 游戏
			Intent itt = new Intent(this, GameActivity.class);
			itt.putExtra("rounteUrl", route);
			startActivity(itt);

		} else if (modelName.equals("handpayMarket") && logintag) {// 沃市场

			Intent itt = new Intent(this, MarketActivity.class);
			itt.putExtra("rounteUrl", route);
			startActivity(itt);

		} else if (modelName.equals("qBi") && logintag) {// Q币充值

			Intent itt = new Intent(this, QbiActivity.class);
			itt.putExtra("rounteUrl", route);
			startActivity(itt);

		} else if (modelName.equals("DYP") && logintag) {// 电影票购买

			Intent itt = new Intent(this, MovieActivity.class);
			itt.putExtra("rounteUrl", route);
			startActivity(itt);

		} else if (modelName.equals("Tuangou") && logintag) {// 团购

			Intent itt = new Intent(this, GroupsActivity.class);
			itt.putExtra("rounteUrl", route);
			startActivity(itt);

		} else if (modelName.equals("payWater") && logintag) {// 水费

			Intent itt = new Intent(this, PayWaterActivity.class);
			itt.putExtra("rounteUrl", route);
			startActivity(itt);

		} else if (modelName.equals("TBURL") && logintag) {// 保险

			Intent itt = new Intent(this, InsureActivity.class);
			itt.putExtra("rounteUrl", route);
			startActivity(itt);
		}
	}
}
