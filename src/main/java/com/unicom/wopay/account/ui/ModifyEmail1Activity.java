/*
 * Handles the first step of changing the security email: it proves the user controls the current
 * address before the new one is entered. Tapping the get-code button sends a YZ08 request with
 * "A03" and the current email. On result code "0" the code index from field 201101 is stored and a
 * 120 s lockout of the button starts. Typing in the code field sends a text-change broadcast that
 * enables Next. Next sends a YZ09 request with the email, index and entered code; on success
 * AddSecurityEmailActivity is opened in modify mode and this screen finishes.
 */
package com.unicom.wopay.account.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.base.ExtBaseActivity;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.diy.MyEditText;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class ModifyEmail1Activity extends ExtBaseActivity {

	TextView tipTv, serialTip;
	MyEditText codeEdt;
	Button back, nextBtn, getCodeBtn;
	/**
	 * virifyCodeIndex stays empty until a code request succeeds; the countdown checks it to decide
	 * whether to lock the code field again.
	 */
	String tips, email,virifyCodeIndex="";
	Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_security_email_list);
		super.onCreate(savedInstanceState);
		handler = new Handler();
		tipTv = (TextView) findViewById(R.id.modify_email_tip_tv);
		serialTip = (TextView) findViewById(R.id.code_serial_tip_tv);
		setTiptvText();
		back = (Button) findViewById(R.id.wopay_bankcard_join_backBtn);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		codeEdt = (MyEditText) findViewById(R.id.email_modify_code_edit);
		codeEdt.setRule(10);
		getCodeBtn = (Button) findViewById(R.id.email_modify_getcode_btn);
		getCodeBtn.setEnabled(true);
		getCodeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestVerifyCode();
			}
		});

		nextBtn = (Button) findViewById(R.id.modify_security_email_first);
		// The receiver is registered for the whole life of the activity and unregistered in
		// onDestroy.
		registerBroadcastReciver();
	}

	/**
	 * 
	 * 验证码edittext输入监听
	 * 
	 */
	BroadcastReceiver myBR = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast only carries the action, so the field is read directly to decide the
			// button state.
			if (intent.getAction().equals("com.unicom.wopay.utils.broadcast.textChange")) {
				if (!TextUtils.isEmpty(codeEdt.getText().toString())) {
					nextBtn.setEnabled(true);
					// Each non-empty change sets a fresh click listener that replaces the previous
					// one; an empty field just disables the button.
					nextBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							submitVerifyCode();
						}
					});
				} else {
					nextBtn.setEnabled(false);
				}
			}
		}
	};

	/**
	 * 注册验证码edittext输入监听广播
	 */
	private void registerBroadcastReciver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.unicom.wopay.utils.broadcast.textChange");
		registerReceiver(myBR, intentFilter);
	}

	private void setTiptvText() {
		// The current security email comes from field 201121 of the stored user info and is also
		// reused by both requests.
		email = prefs.getUserInfo().get_201121();
		String s1 = email.substring(0, 2);
		int index = email.indexOf("@");
		String s2 = email.substring(index - 1);
		String showmail = "<font color=\"#FF0000\">" + s1 + "******" + s2 + "</font>";
		tips = "请输入原密保邮箱" + showmail + "验证码";
		tipTv.setText(Html.fromHtml(tips));
	}

	private void requestVerifyCode() {
		showLoadingDialog();
		String url = RequestUrlBuild.getUrl_YZ08(this);
		String word = RequestXmlBuild.getXML_YZ08(this, "A03", email);
		XMLHttpClient req = new XMLHttpClient(ModifyEmail1Activity.this, Request.Method.POST, url, word,
				new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {
						closeLoadingDialog();
						ResponceXmlBean responceBean = ResponceXmlAnalyze.analyzeXml(response);
						if (responceBean == null) {
							showToast("系统错误.");
							return;
						}
						// Only result code "0" counts as success; a missing code falls into the
						// error branch.
						if (!TextUtils.isEmpty(responceBean.getResultcode()) && responceBean.getResultcode().equals("0")) {
							@SuppressWarnings("unchecked")
							HashMap<String, String> result = responceBean.getResults().get(0);
							virifyCodeIndex = result.get("201101");
							// The lockout runs through the handler so it can be removed in
							// onDestroy.
							handler.post(lockGetVifiryCodeBtn);
						} else {
							String errorMsg = "系统错误";
							if (!TextUtils.isEmpty(responceBean.getReason())) {
								errorMsg = responceBean.getReason();
							}
							showToast(errorMsg);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						closeLoadingDialog();
						String state = VolleyErrorHelper.getMessage(error);
						// The Volley error text is mapped to a user message through the HTTP state
						// table.
						String errorMsg = HttpState.getHttpStateMap().get(state);
						showToast(errorMsg);
					}
				});

		// Requests are tagged with the class name in the shared application queue.
		MyApplication.getInstance().addToRequestQueue(req, getClass().getName());

	}

	private void setCodeTips(String codeText) {
		// An empty text hides the tip line; INVISIBLE keeps its space in the layout.
		if (codeText.length() > 0) {
			serialTip.setText(codeText);
			serialTip.setVisibility(View.VISIBLE);
		} else {
			serialTip.setVisibility(View.INVISIBLE);
		}
	}

	private void closeCodeTips() {
		serialTip.setText("");
		serialTip.setVisibility(View.INVISIBLE);
	}

	CountDownTimer mCountdownTimer = null;

	// 锁住获取验证码button
	Runnable lockGetVifiryCodeBtn = new Runnable() {

		@Override
		public void run() {
			// The code field is enabled only once a code request has succeeded.
			codeEdt.setEnabled(true);
			getCodeBtn.setEnabled(false);

			// 120 * 1000 + 1 = 120001 ms with 1 s ticks, so the first tick shows "(120s)" and the
			// count runs down from there.
			mCountdownTimer = new CountDownTimer(0 + 120 * 1000 + 1, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					getCodeBtn.setText("(" + millisUntilFinished / 1000 + "s)后重新获取");
				}

				@Override
				public void onFinish() {
					closeCodeTips();
					getCodeBtn.setEnabled(true);
					getCodeBtn.setText("获取验证码");
					// When no code index was received, the field is locked and cleared again at
					// the end of the countdown.
					if (TextUtils.isEmpty(virifyCodeIndex)) {
						codeEdt.setEnabled(false);
						codeEdt.setText("");
					}
				}
			}.start();
		}
	};

	// 校验验证码
	private void submitVerifyCode() {
		showLoadingDialog();
		String url = RequestUrlBuild.getUrl_YZ09(this);
		// Spaces are removed from the entered code before it is sent with the email and the stored
		// index.
		String word = RequestXmlBuild.getXML_YZ09(this, prefs.getUserInfo().get_201121(), virifyCodeIndex,
				codeEdt.getText().toString().trim().replace(" ", ""));
		XMLHttpClient req = new XMLHttpClient(ModifyEmail1Activity.this, Request.Method.POST, url, word, new Response.Listener<XmlPullParser>() {
			@Override
			public void onResponse(XmlPullParser response) {
				closeLoadingDialog();
				ResponceXmlBean responceBean = ResponceXmlAnalyze.analyzeXml(response);
				if (responceBean == null) {
					setCodeTips("系统错误.");
					return;
				}
				// On success the next screen is told by "ismodify" that it replaces an existing
				// email, and this screen finishes.
				if (!TextUtils.isEmpty(responceBean.getResultcode()) && responceBean.getResultcode().equals("0")) {
					Intent intent = new Intent(ModifyEmail1Activity.this, AddSecurityEmailActivity.class);
					intent.putExtra("ismodify", true);
					startActivity(intent);
					finish();
				} else {
					String errorMsg = "系统错误";
					if (!TextUtils.isEmpty(responceBean.getReason())) {
						errorMsg = responceBean.getReason();
					}
					// Submission errors appear under the code field instead of as a toast.
					setCodeTips(errorMsg);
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

	@Override
	protected void onResume() {
		super.onResume();
		// The tip is rebuilt from the stored user info each time the screen comes back.
		setTiptvText();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The pending lockout, the countdown and the receiver are all released before the activity
		// is torn down.
		handler.removeCallbacks(lockGetVifiryCodeBtn);
		if (mCountdownTimer != null) {
			mCountdownTimer.cancel();
		}
		unregisterReceiver(myBR);
		super.onDestroy();
	}

}
