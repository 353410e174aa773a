/*
 * Verifies the user by SMS code before opening the coupon screen. initView shows the masked mobile
 * number, wires both buttons and registers a receiver whose text-change broadcasts enable the
 * buttons according to whether a code was already requested and whether the input is empty.
 * Tapping get-code sends DZJ02; on result code "0" it sets hasGetVirifyCode and posts a runnable
 * that disables the button for a two-minute countdown. Tapping next sends DZJ07 with the typed
 * code and, on "0", opens CouponNormalActivity and finishes. onDestroy unregisters the receiver,
 * drops the pending runnable and cancels the timer.
 */
package com.unicom.wopay.coupons.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.base.ExtBaseActivity;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.RegExpValidatorUtils;
import com.unicom.wopay.utils.diy.MyEditText;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import org.xmlpull.v1.XmlPullParser;

public class CouponSensitizeActivity extends ExtBaseActivity implements
		View.OnClickListener {
	private static final String TAG = null;

	/** 手机号码 **/
	private String mMobileNum;
	private TextView mMobileNumTv;
	/** 验证码输入框 **/
	private MyEditText mVifiryCodeEdt;
	/** 获取验证码的按钮 **/
	private Button mGetVifiryCodeBtn;
	/** 错误提示框 **/
	private TextView mErrorTipsTv;
	/** 下一步的按钮 **/
	private Button mNextBtn;
	/** 验证码id **/
	private String mVirifyCodeIndex;
	/** 时间倒计时类 **/
	CountDownTimer mCountdownTimer = null;
	/** 是否已成功获取验证码 **/
	private boolean hasGetVirifyCode;

	private Handler handler;

	@Override
	@SuppressLint("ClickableViewAccessibility")
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_coupon_sensitizenum);
		super.onCreate(savedInstanceState);
		initView();

	}

	private void initView() {

		handler = new Handler();
		initView(R.string.wopay_coupon_sensitize_title);

		mMobileNum = prefs.getUserInfo().get_201104();
		mMobileNumTv = (TextView) findViewById(R.id.wopay_coupon_mobileNum);

		// Only parts 0 and 2 are used, so the rule text must split on spaces into at least three
		// parts; the middle part is shown as asterisks.
		String[] ruleStr = RegExpValidatorUtils.getRuleText(mMobileNum).split(
				" ");
		mMobileNumTv.setText("请输入" + ruleStr[0] + " **** " + ruleStr[2]
				+ "的短信验证码");
		mVifiryCodeEdt = (MyEditText) findViewById(R.id.wopay_coupon_vifiryCodeEdt);
		mVifiryCodeEdt.setRule(10);
		mVifiryCodeEdt.setBackgroudLine(true);
		mGetVifiryCodeBtn = (Button) findViewById(R.id.wopay_coupon_getVifiryCodeBtn);
		mErrorTipsTv = (TextView) findViewById(R.id.wopay_coupon_errorTipsTV);
		mNextBtn = (Button) findViewById(R.id.wopay_coupon_nextBtn);
		mGetVifiryCodeBtn.setOnClickListener(this);
		mNextBtn.setOnClickListener(this);

		registerBroadcastReciver();

		// Only a warning; the screen is still built without a connection.
		if (!AndroidTools.isNetworkConnected(CouponSensitizeActivity.this)) {
			showToast(getString(R.string.wopay_comm_network_not_connected));
		}
	}

	/**
	 * 点击下一步
	 */
	private void toUpdatePass() {
		// Only an empty field is rejected here; any other input goes straight to the DZJ07 check.
		if (TextUtils.isEmpty(mVifiryCodeEdt.getText().toString())) {
			setErrorTips("请输入手机验证码");
		} else {
			verifySmsCode();
		}
	}

	/**
	 * 设置错误提示框的信息
	 * 
	 * @param message
	 *            错误提示的信息
	 */
	private void setErrorTips(String message) {

		mErrorTipsTv.setText(message);
		// A null or empty message hides the box, so the same call both clears and shows errors.
		if (TextUtils.isEmpty(message)) {
			mErrorTipsTv.setVisibility(View.GONE);
		} else {
			mErrorTipsTv.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 锁定获取验证码按钮并开始倒计时
	 */
	Runnable lockGetVifiryCodeBtn = new Runnable() {
		@Override
		public void run() {
			// The input is re-enabled and focused because onFinish of an earlier countdown may
			// have disabled it.
			mVifiryCodeEdt.setEnabled(true);
			mVifiryCodeEdt.requestFocus();
			/** 将获取验证码按钮失效 **/
			mGetVifiryCodeBtn.setEnabled(false);
			// 2 * 60 * 1000 + 1 gives 120001 ms with 1000 ms ticks; the extra millisecond makes
			// the first tick show 120001 / 1000 = 120 seconds rather than 119.
			mCountdownTimer = new CountDownTimer(2 * 60 * 1000 + 1, 1000) {
				// 更新剩余时间
				@Override
				public void onTick(long millisUntilFinished) {
					// Integer division drops the fraction, so 59500 ms left shows as 59.
					mGetVifiryCodeBtn.setText((millisUntilFinished / 1000)
							+ "秒后重新获取");
				}

				// 完成重置
				@Override
				public void onFinish() {
					mGetVifiryCodeBtn.setEnabled(true);
					// Clearing the flag lets the next text-change broadcast enable the get-code
					// button again.
					hasGetVirifyCode = false;
					mGetVifiryCodeBtn.setText("获取验证码");
					// When no code index is stored, the input is disabled and emptied.
					if (TextUtils.isEmpty(mVirifyCodeIndex)) {
						mVifiryCodeEdt.setEnabled(false);
						mVifiryCodeEdt.setText("");
					}
					// Reset to null so onDestroy does not cancel a timer that has already
					// finished.
					mCountdownTimer = null;
				}
			}.start();
		}
	};

	/** 注册输入框内容变化的广播 **/
	private void registerBroadcastReciver() {
		MyLog.e(TAG, "registerBroadcastReciver");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("com.unicom.wopay.utils.broadcast.textChange");
		// Registered once in initView and unregistered in onDestroy; the action string here must
		// match the one checked in onReceive.
		this.registerReceiver(myBR, intentFilter);
	}

	private void unRegisterBroadcastReciver() {
		MyLog.e(TAG, "unRegisterBroadcastReciver");
		try {
			// Exceptions are swallowed so unregistering a receiver that is not registered does not
			// crash the teardown.
			this.unregisterReceiver(myBR);
		} catch (Exception e) {
		}
	}

	// 自定义BroadcastReceiver处理EditText事件监听
	BroadcastReceiver myBR = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.unicom.wopay.utils.broadcast.textChange")) {
				/** 获取验证码后，就将获取验证码按钮失效 **/
				if (!hasGetVirifyCode) {
					mGetVifiryCodeBtn.setEnabled(true);
					mVifiryCodeEdt.setEnabled(true);
				} else {
					mGetVifiryCodeBtn.setEnabled(false);
				}
				/** 判断验证码控件的内容是否为空 **/
				if (!TextUtils.isEmpty(mVifiryCodeEdt.getText().toString())) {
					mNextBtn.setEnabled(true);
				} else {
					mNextBtn.setEnabled(false);
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		unRegisterBroadcastReciver();
		if (handler != null) {
			// Removing a still-queued runnable stops it from starting a countdown after the
			// activity is gone.
			handler.removeCallbacks(lockGetVifiryCodeBtn);
		}
		if (mCountdownTimer != null) {
			// Cancelling stops onTick and onFinish from touching views of a destroyed activity.
			mCountdownTimer.cancel();
			mCountdownTimer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The base class gets the click first; this screen then handles its own three buttons.
		super.onClick(v);
		if (v.getId() == R.id.wopay_coupon_getVifiryCodeBtn) {
			/** 获取验证码接口 **/
			requestVerifyCode();
		} else if (v.getId() == R.id.wopay_coupon_nextBtn) {
			toUpdatePass();
		} else if (v.getId() == R.id.backBtn) {
			finish();
		}
	}

	/**
	 * 获取验证码接口 DZJ02
	 */
	private void requestVerifyCode() {
		if (!AndroidTools.isNetworkConnected(CouponSensitizeActivity.this)) {
			showToast(getString(R.string.wopay_comm_network_not_connected));
		} else {
			// The loading dialog is shown only when a request is sent, and both callbacks close
			// it.
			showLoadingDialog();
			String number = prefs.getUserInfo().get_201104();
			String uno = prefs.getUserInfo().get_201101();
			String url = RequestUrlBuild.getUrl_DZJ02(this);
			String word = RequestXmlBuild.getXML_DZJ02(this, number, uno);
			XMLHttpClient req = new XMLHttpClient(this, 1,
					url, word, new Response.Listener<XmlPullParser>() {
						@Override
						public void onResponse(XmlPullParser response) {
							closeLoadingDialog();
							ResponceXmlBean dzj02Bean = ResponceXmlAnalyze
									.analyzeXml(response);
							// A null parse result is shown as no server response; result code "0"
							// is the only success case.
							if (dzj02Bean == null) {
								setErrorTips("服务器无响应.");
							} else if (!TextUtils.isEmpty(dzj02Bean
									.getResultcode())
									&& dzj02Bean.getResultcode().equals("0")) {
								hasGetVirifyCode = true;
								handler.post(lockGetVifiryCodeBtn);
							} else {
								// The server's reason text is preferred; the generic message is
								// used only when the reason is empty.
								String message = "系统错误";
								if (!TextUtils.isEmpty(dzj02Bean.getReason())) {
									message = dzj02Bean.getReason();
								}
								setErrorTips(message);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							closeLoadingDialog();
							// The Volley error is turned into a state key and mapped to display
							// text; if the lookup gives null or empty, setErrorTips hides the box.
							String state = VolleyErrorHelper.getMessage(error);
							String message = HttpState
									.getHttpStateMap().get(state);
							setErrorTips(message);
						}
					});

			// The request is queued with TAG as its tag.
			MyApplication.getInstance().addToRequestQueue(req, TAG);
		}
	}

	// 验证短信验证码 DZJ07
	private void verifySmsCode() {

		if (!AndroidTools.isNetworkConnected(CouponSensitizeActivity.this)) {
			showToast(getString(R.string.wopay_comm_network_not_connected));
		} else {
			// Spaces are stripped before sending, so "12 34 56" is sent as "123456".
			String smsCode = mVifiryCodeEdt.getText().toString()
					.replace(" ", "");
			showLoadingDialog();
			String number = prefs.getUserInfo().get_201104();
			String url = RequestUrlBuild.getUrl_DZJ07(this);
			String word = RequestXmlBuild.getXML_DZJ07(this, number,
					prefs.getUserNumber(), "2", smsCode);
			XMLHttpClient req = new XMLHttpClient(this, 1,
					url, word, new Response.Listener<XmlPullParser>() {
						@Override
						public void onResponse(XmlPullParser response) {
							closeLoadingDialog();
							ResponceXmlBean dzj07Bean = ResponceXmlAnalyze
									.analyzeXml(response);
							if (dzj07Bean == null) {
								setErrorTips("服务器无响应.");
							} else if (!TextUtils.isEmpty(dzj07Bean
									.getResultcode())
									&& dzj07Bean.getResultcode().equals("0")) {
								// On success the coupon screen opens and this one finishes, so
								// going back does not return to verification.
								Intent intent = new Intent(
										CouponSensitizeActivity.this,
										CouponNormalActivity.class);
								startActivity(intent);
								finish();
							} else {
								String message = "系统错误";
								if (!TextUtils.isEmpty(dzj07Bean.getReason())) {
									message = dzj07Bean.getReason();
								}
								setErrorTips(message);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							closeLoadingDialog();
							// Network errors are shown the same way as for the DZJ02 request.
							String state = VolleyErrorHelper.getMessage(error);
							String message = HttpState
									.getHttpStateMap().get(state);
							setErrorTips(message);
						}
					});

			MyApplication.getInstance().addToRequestQueue(req, TAG);
		}

	}
}
