/*
 * Shows a menu of extra features (SMS sharing, a hotline dialog, version, help, links and feedback
 * screens) and lets a logged-in user sign out. onClick dispatches on the clicked view's id.
 * Signing out goes through showQuitDialog, whose confirm path clears in-memory fields on
 * MyApplication and calls DC02 to post an XML request that ends the server session. A "0" result
 * code makes the response listener post REQEUST_SUCCESS to handler, which broadcasts the logout,
 * resets stored login state, swaps the background services and finishes. prefs is shared by
 * onCreate, onClick and handler, and loadDialog is created lazily and reused.
 */
package com.unicom.wopay.me.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.base.BaseActivity;
import com.unicom.wopay.base.dialog.LoadingDialog;
import com.unicom.wopay.base.dialog.LoginDialog;
import com.unicom.wopay.base.dialog.MyAlertDialog;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.sys.service.DaemonServices;
import com.unicom.wopay.sys.service.LoginOutServices;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.ContinuationClickUtils;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.broadcast.MyBroadcast;
import com.unicom.wopay.utils.diy.MyToastHelper;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import org.xmlpull.v1.XmlPullParser;

/**
 * 更多：分享、客服、版本、帮助、反馈、退出
 */
public class MoreActivity extends BaseActivity {
	private static final String TAG = MoreActivity.class.getSimpleName();
	private Button backBtn; //返回
	private Button moreShareBtn;
	private Button moreHotlineBtn;
	private Button moreVersionBtn;
	private Button moreHelpBtn;
	private Button moreLinksBtn;
	private Button moreFeedBackBtn;
	Button exitBtn;
	MySharedPreferences prefs;
	// 电话拨号框
	private MoreHotlineDailog hotlineDailog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_me_more);
		super.onCreate(savedInstanceState);
		prefs = new MySharedPreferences(this);
		backBtn = (Button) findViewById(R.id.backBtn);
		moreShareBtn = (Button) findViewById(R.id.moreShareBtn);
		moreHotlineBtn = (Button) findViewById(R.id.moreHotlineBtn);
		moreVersionBtn = (Button) findViewById(R.id.moreVersionBtn);
		moreHelpBtn = (Button) findViewById(R.id.moreHelpBtn);
		moreLinksBtn = (Button) findViewById(R.id.moreLinksBtn);
		moreFeedBackBtn = (Button) findViewById(R.id.moreFeedBackBtn);
		exitBtn = (Button) findViewById(R.id.exitBtn);
		backBtn.setOnClickListener(this);
		moreShareBtn.setOnClickListener(this);
		moreHotlineBtn.setOnClickListener(this);
		moreVersionBtn.setOnClickListener(this);
		moreHelpBtn.setOnClickListener(this);
		moreLinksBtn.setOnClickListener(this);
		moreFeedBackBtn.setOnClickListener(this);
		exitBtn.setOnClickListener(this);
		// The exit button is shown only when prefs reports a logged-in user at creation time, so
		// the sign-out path in onClick is reachable only then.
		if (prefs.getIsLogin())
			exitBtn.setVisibility(View.VISIBLE);
		else
			exitBtn.setVisibility(View.GONE);
	}
	/**
	 * 按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		// 防连环点击
		if (ContinuationClickUtils.isFastDoubleClick())
			return;
		// Starts as the Intent that launched this screen; the sub-screen branches below only
		// change its target class, so any extras it carries travel on to the next screen, while
		// the share branch replaces it with a new Intent.
		Intent intent = getIntent();
		// 返回
		if (v.getId() == R.id.backBtn) {
			finish();
		}
		// 短信分享
		if (v.getId() == R.id.moreShareBtn) {
			// An empty "smsto:" recipient opens the messaging app with only the body filled in,
			// leaving the user to pick the recipient.
			Uri smsToUri = Uri.parse("smsto:");
			intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
			intent.putExtra("sms_body", "我在使用联通沃支付客户端缴费、转账，还能购彩、团购，安全快捷，快来http://wopay.example/client下载吧！");
			startActivity(intent);
		}
		// 联系客服
		if (v.getId() == R.id.moreHotlineBtn) {
			showPhoneDialog();
		}
		// 应用版本
		if (v.getId() == R.id.moreVersionBtn) {
			intent.setClass(this, MoreVersionActivity.class);
			startActivityForResult(intent, 0);
		}
		// 帮助说明
		if (v.getId() == R.id.moreHelpBtn) {
			// The help screen needs a connection: with none, a toast is shown and the method
			// returns before any navigation.
			if (!AndroidTools.isNetworkConnected(this)) {
				showToast(getString(R.string.wopay_comm_network_not_connected));
				return;
			}
			intent.setClass(this, MoreHelpActivity.class);
			startActivityForResult(intent, 0);
		}
		// 相关链接
		if (v.getId() == R.id.moreLinksBtn) {
			intent.setClass(this, MoreLinksActivity.class);
			startActivityForResult(intent, 0);
		}
		// 意见反馈
		if (v.getId() == R.id.moreFeedBackBtn) {
			intent.setClass(this, MoreFeedBackActivity.class);
			startActivityForResult(intent, 0);
		}
		// 退出账户
		if (v.getId() == R.id.exitBtn) {
			// showQuitDialog only displays the dialog and returns, so the two flags below are
			// cleared as soon as the button is tapped, before the user answers.
			showQuitDialog();
			// 清除首次登录和首次条码标识
			prefs.clearFirstLogin();
			prefs.clearFirstBarcode();
		}
	}
	/**
	 * show联系客服dialog
	 */
	private void showPhoneDialog() {
		// Built on first use and kept in the field, so later taps reuse the same dialog.
		if (hotlineDailog == null) {
			hotlineDailog = new MoreHotlineDailog(this, R.style.myCommonDimDialog, R.style.dialog_bottom_anim, Gravity.BOTTOM, true);
		}
		hotlineDailog.show();
	}

	/**
	 * 退出成功后的处理
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread that created the field, the main thread during construction, so
			// the UI and service calls below are made from there.
			switch (msg.what) {
			case REQEUST_SUCCESS:
				// Order matters: receivers are told about the logout before prefs drops login
				// state and the cached bank binding is reset, then LoginOutServices starts,
				// DaemonServices stops and the screen closes.
				MyBroadcast.sendLoginOutBroadcast(MoreActivity.this);
				prefs.setExitSys();
				MyApplication.BINDBANK = ""; //绑定
				MoreActivity.this.startService(new Intent(getApplicationContext(), LoginOutServices.class));
				MoreActivity.this.stopService(new Intent(MoreActivity.this, DaemonServices.class));
				MoreActivity.this.finish();
				break;
			}
		}
	};

	/**
	 * 点击退出按钮，提醒是否注销
	 */
	public void showQuitDialog() {
		MyAlertDialog.Builder alertBuilder = new MyAlertDialog.Builder(this);
		alertBuilder.setTitle(getString(R.string.tips));
		alertBuilder.setMessage("是否退出当前账户?");
		alertBuilder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				LoginDialog.setIntent(null);
				// 没有网络的时候
				if (!AndroidTools.isNetworkConnected(MoreActivity.this)) {
					showToast(getString(R.string.wopay_comm_network_not_connected));
				} else {
					// 清除存在内存中的数据
					MyApplication.fundParent = "";
					MyApplication.gesturePassParent = "";
					MyApplication.product = null;
					MyApplication.rechargeBankParent = "";
					MyApplication.rechargeCardParent = "";
					MyApplication.transferParent = "";
					MyApplication.withdrawParent = "";
					MyApplication.identificationParent = "";
					MyApplication.findLogPassParent = "";
					MyApplication.NameIdActivity_name = "";
					MyApplication.NameIdActivity_id = "";
					// 发请求--清除SessionID
					DC02();
				}
			}
		});
		alertBuilder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertBuilder.create().show();
	}

	/**
	 * 发起清除sessionID的请求
	 */
	private void DC02() {
		// The loading dialog goes up before the request; both the response and the error listener
		// close it.
		showLoadingDialog();
		String url = RequestUrlBuild.getUrl_DC02(this);
		MyLog.e("session", "exit session");
		// The request carries the session id currently stored in prefs.
		String word = RequestXmlBuild.getXML_DC02(this, prefs.getSessionID());
		XMLHttpClient req = new XMLHttpClient(this, 1, url, word, new Response.Listener<XmlPullParser>() {

			@Override
			public void onResponse(XmlPullParser response) {
				closeLoadingDialog();
				ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
				//服务器端没响应
				if (bean == null)
					showToast(getString(R.string.wopay_comm_server_not_responding));
				else {
					// 返回码错误
					if (!bean.getResultcode().equals("0")) {
						String errorMsg = getString(R.string.wopay_comm_server_request_error);
						if (!TextUtils.isEmpty(bean.getReason()))
							errorMsg = bean.getReason();
						showToast(errorMsg);
					} else {
						//成功
						handler.sendEmptyMessage(REQEUST_SUCCESS);
					}
				}
			}
		}, new Response.ErrorListener() { // 错误监听器
					@Override
					public void onErrorResponse(VolleyError error) {
						closeLoadingDialog();
						String state = VolleyErrorHelper.getMessage(error);
						// Maps the error string that VolleyErrorHelper derives to a user message
						// through the HttpState table.
						String errorMsg = HttpState.getHttpStateMap().get(state);
						showToast(errorMsg);
					}
				});
		// Queued under TAG so requests from this screen share one tag in the application's queue.
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}
	private void showToast(String str) {
		MyToastHelper.makeText(this, str, MyToastHelper.LENGTH_LONG).setAnimation(R.style.toast_anim).show();
	}
	LoadingDialog loadDialog = null;

	/**
	 * The dialog ignores back presses and outside touches, so it stays up until a listener calls
	 * closeLoadingDialog.
	 */
	private void showLoadingDialog() {
		if (loadDialog == null) {
			loadDialog = new LoadingDialog(this);
			loadDialog.setCancelable(false);// 按返回键时不取消LoadingDialog
			loadDialog.setCanceledOnTouchOutside(false);// 触摸屏幕时不消失
			loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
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

	@Override
	public void onStart() {
		// These lifecycle overrides only log and then defer to the base class.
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
		super.onDestroy();
	}
	/**
	 * Message code that DC02's success path sends to handler.
	 */
	protected static final int REQEUST_SUCCESS = 0x1;
}
