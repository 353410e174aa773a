/*
 * Lets the user add or replace the account's security email: it requests an email verification
 * code, then confirms the pay password and submits the binding. A text-change broadcast drives the
 * button states. It enables the code button only when an email is entered and no countdown is
 * running, and the confirm button only once a code index has arrived and every field is filled.
 * Confirming runs chained Volley POSTs: the code request stores virifyCodeIndex, fetchCipherKey
 * loads a key into the password field, and bindSecurityEmail sends the email, code, index and
 * password output. On success the stored user info gets the new email and the screen closes.
 */
package com.unicom.wopay.account.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.account.bean.UserInfoBean;
import com.unicom.wopay.base.ExtBaseActivity;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.diy.MyEditText;
import com.unicom.wopay.utils.diy.MyStrengEditText;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * @TODO 类的用途： 添加密保邮箱.
 */
public class AddSecurityEmailActivity extends ExtBaseActivity {
	Button addEmainBtn;
	MyEditText emailEdt;
	TextView errTip, pageTitle, codeTip;
	Button getAuthCode, back;
	/** 邮箱验证码输入框 */
	MyEditText authCodeEdt;
	/** 请求邮箱验证码返回的值 */
	String virifyCodeIndex = "";
	Handler handler;
	/**
	 * Kept so onDestroy can cancel a running countdown; it stays null until the first successful
	 * code request.
	 */
	CountDownTimer mCountdownTimer = null;
	/**
	 * Posted after a successful code request: it unlocks the code field and locks the code button
	 * for about two minutes.
	 */
	Runnable lockGetVifiryCodeBtn = new Runnable() {
		@Override
		public void run() {
			authCodeEdt.setEnabled(true);
			getAuthCode.setEnabled(false);
			// With 120001 ms and a 1000 ms interval, the first tick shows 120001 / 1000 = 120, so
			// the label counts down from "120(s)" until onFinish restores the button.
			mCountdownTimer = new CountDownTimer(120001, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					getAuthCode.setText(millisUntilFinished / 1000
							+ "(s)后重新获取");
				}
				@Override
				public void onFinish() {
					getAuthCode.setEnabled(true);
					// Restoring this exact label matters, because the broadcast receiver only
					// re-enables the button while its text equals it.
					getAuthCode.setText("获取邮箱验证码");

					// If the code response carried no "201101" value, the code field is locked and
					// emptied again, since bindSecurityEmail would have no index to send.
					if (TextUtils.isEmpty(virifyCodeIndex)) {
						authCodeEdt.setEnabled(false);
						authCodeEdt.setText("");
					}
				}
			}.start();
		}
	};

	MyStrengEditText SecurityPassEdt;
	String paypass;
	String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_add_security_email);

		// Keeps the soft keyboard hidden on entry; the password field uses its own keyboard, which
		// is set up at the end of onCreate.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);

		// Set before the password field's keyboard is initialised below.
		MyStrengEditText.setLicense(getString(R.string.wopay_keybox_license_nfc));

		emailEdt = (MyEditText) findViewById(R.id.email_edit);
		errTip = (TextView) findViewById(R.id.email_err_tip_tv);
		codeTip = (TextView) findViewById(R.id.code_err_tip_tv);
		authCodeEdt = (MyEditText) findViewById(R.id.addemail_auth_code_et);
		authCodeEdt.setRule(10);
		authCodeEdt.setInputType(InputType.TYPE_CLASS_NUMBER);
		pageTitle = (TextView) findViewById(R.id.email_add_title_tv);
		// Title handling: an extra of true gives the modify title, a missing extra gives the add
		// title, and an extra that is present but false leaves the layout's own text.
		if (getIntent().hasExtra("ismodify")
				&& getIntent().getBooleanExtra("ismodify", false)) {
			title = getString(R.string.wopay_modify_security_email);
			pageTitle.setText(title);
		}

		// Created on the main thread, so the posted lock runnable runs there and may touch views.
		handler = new Handler();

		if (getIntent().hasExtra("ismodify")) {
			if (getIntent().getBooleanExtra("ismodify", false)) {
				pageTitle.setText(getString(R.string.wopay_modify_security_email));
			}
		} else {
			pageTitle.setText(getString(R.string.wopay_add_security_email));
		}

		back = (Button) this.findViewById(R.id.wopay_add_email_backBtn);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddSecurityEmailActivity.this.finish();
			}
		});
		// The receiver is the only place the code button gets a click listener, so that button
		// does nothing until a text-change broadcast arrives.
		registerBroadcastReciver();
		getAuthCode = (Button) findViewById(R.id.getauthcode_btn);

		addEmainBtn = (Button) findViewById(R.id.add_email_ok);
		addEmainBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				addEmail();
			}
		});
		SecurityPassEdt = (MyStrengEditText) findViewById(R.id.SecurityPassEdt);
		SecurityPassEdt
				.setMatchRegex("^(?![a-zA-Z]+$)(?![`~!@#$%^]+$)[A-Za-z0-9`~!@#$%^]+$");
		SecurityPassEdt.setEncrypt(true);
		SecurityPassEdt.setButtonPress(true);
		SecurityPassEdt.setMaxLength(24);
		SecurityPassEdt.initPassGuardKeyBoard();
	}

	private void showErrTip(TextView tv, String s) {
		tv.setText(s);
		tv.setVisibility(View.VISIBLE);
	}

	/**
	 * INVISIBLE rather than GONE keeps the tip's space, so the layout does not shift when tips
	 * appear or clear.
	 */
	private void closeErrTip(TextView tv) {
		tv.setText("");
		tv.setVisibility(View.INVISIBLE);
	}

	private void registerBroadcastReciver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.unicom.wopay.utils.broadcast.textChange");
		registerReceiver(myBR, intentFilter);
	}

	/**
	 * Any exception from unregistering is swallowed so that onDestroy still reaches
	 * super.onDestroy.
	 */
	private void unRegisterBroadcastReciver() {
		try {
			unregisterReceiver(myBR);
		} catch (Exception e) {
		}
	}

	BroadcastReceiver myBR = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each text change clears both tips and recomputes which buttons are enabled.
			if (intent.getAction().equals("com.unicom.wopay.utils.broadcast.textChange")) {
				closeErrTip(errTip);
				closeErrTip(codeTip);
				// The label test means no countdown is running: during a countdown the label shows
				// seconds, so the button stays disabled. Each matching broadcast sets a fresh
				// listener, replacing the previous one.
				if (!TextUtils.isEmpty(emailEdt.getText().toString())
						&& getAuthCode.getText().toString()
								.equals("获取邮箱验证码")) {
					getAuthCode.setEnabled(true);
					getAuthCode
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									requestEmailAuthCode();
								}
							});

				} else {
					getAuthCode.setEnabled(false);
				}

				// 当验证码输入完成之后
				if (!TextUtils.isEmpty(virifyCodeIndex)
						&& !TextUtils.isEmpty(emailEdt.getText().toString())
						&& !TextUtils.isEmpty(authCodeEdt.getText()
								.toString()) && SecurityPassEdt.getOutput3() > 0) {
					// The confirm button needs all four conditions: a code index from the server,
					// an email, a typed code, and getOutput3 above zero, which is the same test
					// addEmail uses for an entered pay password.
					addEmainBtn.setEnabled(true);
				} else {
					addEmainBtn.setEnabled(false);
				}
			}
		}
	};

	private void requestEmailAuthCode() {
		showLoadingDialog();
		String url = RequestUrlBuild.getUrl_YZ08(this);
		// The "A03" argument and the trimmed email go into the request XML; the first result of
		// the response supplies the code index.
		String word = RequestXmlBuild.getXML_YZ08(this, "A03", emailEdt.getText()
				.toString().trim());

		XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST, url,
				word, new Response.Listener<XmlPullParser>() {

					@Override
					public void onResponse(XmlPullParser response) {
						closeLoadingDialog();
						ResponceXmlBean bean = ResponceXmlAnalyze
								.analyzeXml(response);
						if (bean == null) {
							showToast("系统错误.");
						} else if (!TextUtils.isEmpty(bean.getResultcode())
								&& bean.getResultcode().equals("0")) {
							// Only the first result map is read; its "201101" value becomes the
							// index later sent together with the typed code.
							HashMap<String, String> map = bean.getResults()
									.get(0);
							virifyCodeIndex = map.get("201101");
							closeErrTip(errTip);
							closeErrTip(codeTip);
							// Posting rather than running directly starts the countdown on the
							// handler's thread after this callback returns.
							handler.post(lockGetVifiryCodeBtn);
						} else {
							// Server failures show the reason under the email field, falling back
							// to a generic message when none is given.
							String errorMsg = "系统错误";
							if (!TextUtils.isEmpty(bean.getReason())) {
								errorMsg = bean.getReason();
							}
							closeErrTip(errTip);
							closeErrTip(codeTip);
							showErrTip(errTip, errorMsg);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						closeLoadingDialog();
						// The Volley error is turned into a key and looked up in HttpState's map
						// to get the toast text.
						String state = VolleyErrorHelper.getMessage(error);
						String errorMsg = HttpState.getHttpStateMap().get(state);
						showToast(errorMsg);
					}
				});
		MyApplication.getInstance().addToRequestQueue(req, getClass().getName());
	}

	private void addEmail() {

		// Checks run in order: email present, then pay password entered, then network up; only
		// after all three does the chain start with fetchCipherKey.
		if (isValidEmail(emailEdt.getText().toString().trim())) {
			if (SecurityPassEdt.getOutput3() <= 0) {
				closeErrTip(errTip);
				closeErrTip(codeTip);
				showErrTip(errTip, "请输入支付密码");
			} else {
				if (AndroidTools.isNetworkConnected(AddSecurityEmailActivity.this)) {
					fetchCipherKey();
				} else {
					showToast(getString(R.string.wopay_comm_network_not_connected));
				}
			}
		}
	}

	private void fetchCipherKey() {
		showLoadingDialog();
		String url = RequestUrlBuild.getUrl_MM10(this);
		String mobile = prefs.getMobile();
		// The key request carries type "6" and the stored mobile number; no password output is
		// sent at this step.
		String word = RequestXmlBuild.getXML_MM10(this, "6",
				mobile);

		XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST, url,
				word, new Response.Listener<XmlPullParser>() {

					@Override
					public void onResponse(XmlPullParser response) {
						closeLoadingDialog();
						ResponceXmlBean bean = ResponceXmlAnalyze
								.analyzeXml(response);
						if (bean == null) {
							showToast(getString(R.string.wopay_comm_server_not_responding));
						} else {
							if (!bean.getResultcode().equals("0")) {
								String errorMsg = getString(R.string.wopay_comm_server_request_error);
								if (!TextUtils.isEmpty(bean.getReason())) {
									errorMsg = bean.getReason();
								}
								closeErrTip(errTip);
								closeErrTip(codeTip);
								showErrTip(errTip, errorMsg);
							} else {
								if (bean.getResults() != null
										&& bean.getResults().size() != 0) {
									HashMap<String, String> map = bean
											.getResults().get(0);
									String cipherKey = "";
									// A missing "201101" entry leaves an empty cipher key instead
									// of aborting the chain.
									if (map.containsKey("201101")) {
										cipherKey = map.get("201101");
									}
									// The key is set before any getOutput4 read, both here and in
									// bindSecurityEmail, which is only reached from this branch.
									SecurityPassEdt.setCipherKey(cipherKey);
									paypass = SecurityPassEdt.getOutput4();

									bindSecurityEmail();
								} else {
									// An empty result list is reported twice, once as a toast and
									// once as the inline tip, and the binding is not attempted.
									showToast(getString(R.string.wopay_comm_server_not_data));
									String errorMsg = getString(R.string.wopay_comm_server_not_data);
									closeErrTip(errTip);
									closeErrTip(codeTip);
									showErrTip(errTip, errorMsg);
								}
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						closeLoadingDialog();
						String state = VolleyErrorHelper.getMessage(error);
						String errorMsg = HttpState.getHttpStateMap().get(state);
						showToast(errorMsg);
					}
				});
		MyApplication.getInstance().addToRequestQueue(req, getClass().getName());
	}

	private void setCodeTips(String text) {
		if (text.length() > 0) {
			codeTip.setText(text);
			codeTip.setVisibility(View.VISIBLE);
		} else {
			codeTip.setVisibility(View.INVISIBLE);
		}
	}

	private void bindSecurityEmail() {
		showLoadingDialog();
		closeErrTip(errTip);
		closeErrTip(codeTip);

		String url = RequestUrlBuild.getUrl_MM14(this);
		// Request fields in order: a value from the stored user info, the trimmed email, a second
		// user-info value, the password output, the code index, and the typed code with every
		// space removed, so "12 34" becomes "1234".
		String word = RequestXmlBuild.getXML_MM14(this, prefs.getUserInfo()
				.get_201101(), emailEdt.getText().toString().trim(),
				prefs.getUserInfo().get_201104(),
				SecurityPassEdt.getOutput4(), virifyCodeIndex, authCodeEdt
						.getText().toString().trim().replace(" ", ""));

		XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST, url,
				word, new Response.Listener<XmlPullParser>() {

					@Override
					public void onResponse(XmlPullParser response) {
						closeLoadingDialog();
						ResponceXmlBean bean = ResponceXmlAnalyze
								.analyzeXml(response);
						if (bean == null) {
							showToast("系统错误.");
						} else if (!TextUtils.isEmpty(bean.getResultcode())
								&& bean.getResultcode().equals("0")) {
							// The saved user info gets the new email through set_201121 and is
							// stored back, so later prefs.getUserInfo calls return it.
							UserInfoBean userinfo = prefs.getUserInfo();
							userinfo.set_201121(emailEdt.getText().toString()
									.trim());
							MyLog.e("email", "write bean "
									+ emailEdt.getText().toString().trim());
							prefs.setUserInfo(userinfo);
							// A missing extra counts as false, so the add message is shown.
							if (getIntent().getBooleanExtra("ismodify", false)) {
								showToast("密保邮箱修改成功.");
							} else {
								showToast("密保邮箱添加成功.");
							}
							toNext();
						} else {
							String errorMsg = "系统错误";
							if (!TextUtils.isEmpty(bean.getReason())) {
								errorMsg = bean.getReason();
							}
							closeErrTip(errTip);
							closeErrTip(codeTip);
							showErrTip(errTip, errorMsg);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						closeLoadingDialog();
						String state = VolleyErrorHelper.getMessage(error);
						String errorMsg = HttpState.getHttpStateMap().get(state);
						showToast(errorMsg);
					}
				});
		MyApplication.getInstance().addToRequestQueue(req, getClass().getName());
	}

	private void toNext() {

		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismisses any loading dialog when leaving the screen; a response that arrives later
		// closes it again in its own callback.
		closeLoadingDialog();
	}

	@Override
	protected void onDestroy() {
		// Tear-down order: drop a pending lock post, stop the countdown so its callbacks no longer
		// touch views, then unregister the receiver.
		handler.removeCallbacks(lockGetVifiryCodeBtn);
		if (mCountdownTimer != null) {
			mCountdownTimer.cancel();
		}
		unRegisterBroadcastReciver();
		super.onDestroy();
	}

	private boolean isValidEmail(String email) {
		// Only checks for emptiness; any non-empty text passes, while empty text shows the
		// enter-email tip and returns false.
		boolean flag = true;
		if (TextUtils.isEmpty(email)) {
			flag = false;
			closeErrTip(errTip);
			closeErrTip(codeTip);
			showErrTip(errTip, "请输入邮箱地址");
		}
		return flag;
	}
}
