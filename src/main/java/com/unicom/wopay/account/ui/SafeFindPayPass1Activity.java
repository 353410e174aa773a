/*
 * Drives the first step of recovering a payment password: it loads the account's security
 * question, asks for an SMS verification code, then submits the code and the answer for checking.
 * onCreate wires the views and calls CX03, whose success fills questionNum; from then on a
 * broadcast receiver enables the get-code and submit buttons as text changes. YZ04 keeps the
 * returned code index in virifyCodeIndex and starts a 120-second lockout. MM05 sends questionNum,
 * the hashed answer, the code and that index, and on success moves to SafeFindPayPass2Activity.
 * The typed answer is also kept in the static MyApplication.PAYPASSANSWER so onResume can restore
 * it.
 */
package com.unicom.wopay.account.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.ContinuationClickUtils;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.aes.Encode;
import com.unicom.wopay.utils.diy.MyEditText;
import com.unicom.wopay.utils.diy.MyToastHelper;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/*
 * 找回支付密码页面
 */
public class SafeFindPayPass1Activity extends BaseActivity {

	/**
	 * Serves both as the log tag and as the tag every request here is queued under.
	 */
	private final static String TAG = SafeFindPayPass1Activity.class
			.getSimpleName();

	TextView phoneTip, questionTv, errorTipsTV;
	Button backBtn, getVifiryCodeBtn, submitBtn;
	MyEditText answerEdt, vifiryCodeEdt;// 问题答案 验证码
	LinearLayout vifiryCodeLay;
	String question = ""; // 密保问题
	/**
	 * Stays empty until CX03 succeeds; while it is empty the broadcast receiver leaves both
	 * buttons untouched.
	 */
	String questionNum = "";
	/**
	 * Set from field 201101 of the YZ04 reply and sent back with MM05; it is null until a code has
	 * been requested successfully.
	 */
	String virifyCodeIndex; // 验证码索引
	MySharedPreferences prefs;
	Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_account_safe_find_pay_pass_1);
		super.onCreate(savedInstanceState);
		prefs = new MySharedPreferences(this);
		handler = new Handler();

		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SafeFindPayPass1Activity.this.finish();
			}
		});
		phoneTip = (TextView) findViewById(R.id.phonetip_tv);
		showPhoneTip();
		questionTv = (TextView) findViewById(R.id.questionTv);
		answerEdt = (MyEditText) findViewById(R.id.answerEdt);

		vifiryCodeLay = (LinearLayout) findViewById(R.id.vifiryCodeLay);

		vifiryCodeEdt = (MyEditText) findViewById(R.id.vifiryCodeEdt);
		vifiryCodeEdt.setRule(10);
		vifiryCodeEdt.setInputType(InputType.TYPE_CLASS_NUMBER);

		getVifiryCodeBtn = (Button) findViewById(R.id.getVifiryCodeBtn);
		errorTipsTV = (TextView) findViewById(R.id.errorTipsTV);
		submitBtn = (Button) findViewById(R.id.submitBtn);

		// Replaces the anonymous listener set above, so back taps also go through onClick and its
		// fast-double-click guard.
		backBtn.setOnClickListener(SafeFindPayPass1Activity.this);
		getVifiryCodeBtn.setOnClickListener(SafeFindPayPass1Activity.this);
		submitBtn.setOnClickListener(SafeFindPayPass1Activity.this);
		// Registered here and unregistered in onDestroy.
		registerBroadcastReciver();
		// When offline the question is never loaded, so questionNum stays empty and the buttons
		// are not enabled by the receiver.
		if (!AndroidTools.isNetworkConnected(this)) {
			showToast(this.getString(R.string.wopay_comm_network_not_connected));
		} else {
			CX03();
		}

	}

	/**
	 * Keeps characters 0 to 2 and everything from index 7 on, so an 11-digit number shows its
	 * first three and last four digits around "****"; the stored number needs at least 7
	 * characters for these substring calls.
	 */
	private void showPhoneTip() {
		String phone = prefs.getUserInfo().get_201104();
		String prefix = phone.substring(0, 3);
		String suffix = phone.substring(7);
		String tmp = prefix + "****" + suffix;
		String tip = "请输入" + tmp + "的短信验证码";
		phoneTip.setText(tip);
		phoneTip.setTextColor(Color.BLACK);
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden on every tap, but repeat taps caught by the double-click guard do
		// nothing else, the back button included.
		AndroidTools.keyBoxGone(SafeFindPayPass1Activity.this, v);
		if (!ContinuationClickUtils.isFastDoubleClick()) {
			if (v.getId() == R.id.backBtn) {
				SafeFindPayPass1Activity.this.finish();
			} else {
				if (!AndroidTools.isNetworkConnected(this)) {
					showToast(this
							.getString(R.string.wopay_comm_network_not_connected));
				} else {
					if (v.getId() == R.id.getVifiryCodeBtn) {
						// Saved before the code request so onResume can put the answer back if the
						// activity is paused and resumed.
						MyApplication.PAYPASSANSWER = answerEdt.getText()
								.toString();
						YZ04();
					} else if (v.getId() == R.id.submitBtn) {
						MM05();
					}
				}
			}
		}
	}

	/**
	 * Empty or null text hides the tip row, so setErrorTips("") clears any earlier error.
	 */
	private void setErrorTips(String str) {
		errorTipsTV.setText(str);
		if (TextUtils.isEmpty(str)) {
			errorTipsTV.setVisibility(View.GONE);
		} else {
			errorTipsTV.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置问题
	 * 
	 * @param qNum
	 *            问题编号
	 * @param qAnswer
	 *            问题
	 */
	private void setQuestionTv(String qNum, String qAnswer) {
		// The text is shown even when qNum is empty; only a non-empty qNum unlocks the answer
		// field, and the value "13" also reveals the code row with its input kept disabled until a
		// code is sent.
		questionTv.setText(qAnswer);
		if (!TextUtils.isEmpty(qNum)) {
			questionNum = qNum;
			// 解锁密保答案输入
			answerEdt.setEnabled(true);
			if (questionNum.equals("13")) {
				vifiryCodeLay.setVisibility(View.VISIBLE);
				vifiryCodeEdt.setEnabled(false);
			}
		}
	}

	/* 密保问题查询 */
	private void CX03() {
		if (!AndroidTools.isNetworkConnected(this)) {
			showToast(this.getString(R.string.wopay_comm_network_not_connected));
		} else {
			showLoadingDialog();
			String url = RequestUrlBuild.getUrl_CX03(this);
			// Sends the literal "2" and the stored mobile number to look up the question.
			String word = RequestXmlBuild.getXML_CX03(this, "2",
					prefs.getMobile());
			XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST,
					url, word, new Response.Listener<XmlPullParser>() {
						@Override
						public void onResponse(XmlPullParser xp) {
							closeLoadingDialog();
							ResponceXmlBean bean = ResponceXmlAnalyze
									.analyzeXml(xp);
							if (bean == null) {
								setErrorTips("系统错误.");
							} else {
								// Only result code "0" counts as success; on any failure a
								// server-supplied reason replaces the default error text.
								if (!TextUtils.isEmpty(bean.getResultcode())
										&& bean.getResultcode().equals("0")) {
									if (bean.getResults() != null
											&& bean.getResults().size() > 0) {
										HashMap<String, String> res = bean
												.getResults().get(0);
										// A missing key leaves an empty string, which sends the
										// flow to the no-question dialog below.
										String _201102 = "";
										if (res.containsKey("201102")) {
											_201102 = res.get("201102");
										}
										String _201104 = "";
										if (res.containsKey("201104")) {
											_201104 = res.get("201104");
										}

										if (!TextUtils.isEmpty(_201102)
												&& !TextUtils.isEmpty(_201104)) {
											// 密保信息存在
											question = _201102;
											questionNum = _201104;
											setQuestionTv(questionNum, question);
										} else {
											// 未设置密保
											MyAlertDialog.Builder alertBuilder = new MyAlertDialog.Builder(
													SafeFindPayPass1Activity.this);
											alertBuilder
													.setTitle(R.string.wopay_comm_warm_remind);
											alertBuilder
													.setMessage(R.string.wopay_no_pass_question);
											// The dialog's only button finishes the activity,
											// because the steps below need a question number.
											alertBuilder
													.setPositiveButton(
															R.string.wopay_comm_confirm,
															new android.content.DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog.dismiss();
																	SafeFindPayPass1Activity.this
																			.finish();
																}
															});
											alertBuilder.create().show();
										}
									} else {
										String errorMsg = "系统未返回数据";
										if (!TextUtils.isEmpty(bean.getReason())) {
											errorMsg = bean.getReason();
										}
										setErrorTips(errorMsg);
									}
								} else {
									String errorMsg = "系统错误";
									if (!TextUtils.isEmpty(bean.getReason())) {
										errorMsg = bean.getReason();
									}
									setErrorTips(errorMsg);
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							closeLoadingDialog();
							// The Volley error becomes a state key, which is looked up in
							// HttpState's map to get the toast text.
							String state = VolleyErrorHelper.getMessage(error);
							String errorMsg = HttpState.getHttpStateMap().get(
									state);
							MyLog.e(TAG, "state:" + state + "===errorMsg:"
									+ errorMsg);
							showToast(errorMsg);
						}
					});
			MyApplication.getInstance().addToRequestQueue(req, TAG);
		}
	}

	/* 获取验证码 */
	private void YZ04() {
		if (!AndroidTools.isNetworkConnected(this)) {
			showToast(this.getString(R.string.wopay_comm_network_not_connected));
		} else {
			showLoadingDialog();
			String url = RequestUrlBuild.getUrl_YZ04(this);
			// Requests a code for the stored mobile and user number, passing "ZHZFMM" and an empty
			// last argument as they stand.
			String word = RequestXmlBuild.getXML_YZ04(this, prefs.getMobile(),
					prefs.getUserNumber(), "ZHZFMM", "");
			XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST,
					url, word, new Response.Listener<XmlPullParser>() {
						@Override
						public void onResponse(XmlPullParser xp) {
							closeLoadingDialog();
							ResponceXmlBean bean = ResponceXmlAnalyze
									.analyzeXml(xp);
							if (bean == null) {
								setErrorTips("服务器无响应.");
							} else {
								if (!TextUtils.isEmpty(bean.getResultcode())
										&& bean.getResultcode().equals("0")) {
									if (bean.getResults() != null
											&& bean.getResults().size() > 0) {
										HashMap<String, String> res = bean
												.getResults().get(0);
										String _201101 = "";
										if (res.containsKey("201101")) {
											_201101 = res.get("201101");
										}
										// Without a code index the button is not locked and the
										// code field stays as it was.
										if (!TextUtils.isEmpty(_201101)) {
											virifyCodeIndex = _201101;
											// 发送验证码后,禁用该按钮
											handler.post(lockGetVifiryCodeBtn);
										} else {
											setErrorTips("验证码获取失败.");
										}
									} else {
										String errorMsg = "系统未返回数据";
										if (!TextUtils.isEmpty(bean.getReason())) {
											errorMsg = bean.getReason();
										}
										setErrorTips(errorMsg);
									}
								} else {
									String errorMsg = "系统错误";
									if (!TextUtils.isEmpty(bean.getReason())) {
										errorMsg = bean.getReason();
									}
									setErrorTips(errorMsg);
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							closeLoadingDialog();
							String state = VolleyErrorHelper.getMessage(error);
							String errorMsg = HttpState.getHttpStateMap().get(
									state);
							MyLog.e(TAG, "state:" + state + "===errorMsg:"
									+ errorMsg);
							showToast(errorMsg);
						}
					});
			MyApplication.getInstance().addToRequestQueue(req, TAG);
		}
	}

	/*
	 * 校验 1.验证码 2.密保答案
	 */
	private void MM05() {
		// Cleared on submit so a later onResume no longer refills the answer.
		MyApplication.PAYPASSANSWER = "";
		// Checks run in order: code, answer, then spaces in the answer; the first failure shows a
		// tip and nothing is sent. For example, with a code entered and the answer "a b", only
		// "不能用空格呦" appears.
		if (TextUtils.isEmpty(vifiryCodeEdt.getText().toString())) {
			setErrorTips("请输入验证码.");
		} else if (TextUtils.isEmpty(answerEdt.getText().toString())) {
			setErrorTips("请输入密保答案.");
		} else if (answerEdt.getText().toString().indexOf(" ") != -1) {
			setErrorTips("不能用空格呦");
		} else {
			if (!AndroidTools.isNetworkConnected(this)) {
				showToast(this
						.getString(R.string.wopay_comm_network_not_connected));
			} else {
				showLoadingDialog();
				String answer = answerEdt.getText().toString();
				String vifiryCode = vifiryCodeEdt.getText().toString();
				String url = RequestUrlBuild.getUrl_MM05(this);
				// The answer goes through Encode.Md5 before sending, while the code and
				// virifyCodeIndex are sent as entered and as received.
				String word = RequestXmlBuild.getXML_MM05(this, "0",
						prefs.getMobile(), questionNum,
						Encode.Md5(answer, false), vifiryCode,
						virifyCodeIndex);
				XMLHttpClient req = new XMLHttpClient(this,
						Request.Method.POST, url, word,
						new Response.Listener<XmlPullParser>() {

							@Override
							public void onResponse(XmlPullParser xp) {
								closeLoadingDialog();
								ResponceXmlBean bean = ResponceXmlAnalyze
										.analyzeXml(xp);
								if (bean == null) {
									setErrorTips("服务器无响应.");
								} else {
									if (!TextUtils.isEmpty(bean
											.getResultcode())
											&& bean.getResultcode().equals("0")) {
										// Any reply with result code "0" moves on; no fields of
										// the reply are read.
										toNext();
									} else {
										String errorMsg = "系统错误";
										if (!TextUtils.isEmpty(bean.getReason())) {
											errorMsg = bean.getReason();
										}
										setErrorTips(errorMsg);
									}
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								closeLoadingDialog();
								String state = VolleyErrorHelper
										.getMessage(error);
								String errorMsg = HttpState.getHttpStateMap()
										.get(state);
								MyLog.e(TAG, "state:" + state + "===errorMsg:"
										+ errorMsg);
								showToast(errorMsg);
							}
						});
				MyApplication.getInstance().addToRequestQueue(req, TAG);

			}
		}

	}

	private void toNext() {
		Intent intent = new Intent(SafeFindPayPass1Activity.this,
				SafeFindPayPass2Activity.class);
		// Step two receives the plain typed answer, not the hashed one, and the incoming
		// isFastPayForgetPw flag, which defaults to false.
		intent.putExtra("questionNum", questionNum);
		intent.putExtra("answer", answerEdt.getText().toString());
		intent.putExtra("isFastPayForgetPw", this.getIntent().getBooleanExtra(
				"isFastPayForgetPw", false));
		startActivity(intent);
		// Finishing means going back from step two does not return to this page.
		finish();
	}

	private void showLoadingDialog() {
		// Created once on first use and reused for every later request.
		if (loadDialog == null) {
			loadDialog = new LoadingDialog(SafeFindPayPass1Activity.this);
			// Back and outside touches cannot close it; each response and error handler dismisses
			// it through closeLoadingDialog.
			loadDialog.setCancelable(false);
			loadDialog.setCanceledOnTouchOutside(false);
			loadDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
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

	private void showToast(String str) {
		MyToastHelper.makeText(SafeFindPayPass1Activity.this, str,
				MyToastHelper.LENGTH_LONG).setAnimation(R.style.toast_anim)
				.show();
	}

	private void registerBroadcastReciver() {
		MyLog.e(TAG, "registerBroadcastReciver");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.unicom.wopay.utils.broadcast.textChange");
		registerReceiver(myBR, intentFilter);
	}

	private void unRegisterBroadcastReciver() {
		MyLog.e(TAG, "unRegisterBroadcastReciver");
		try {
			// Exceptions are swallowed, so calling this when the receiver is not registered does
			// not crash onDestroy.
			unregisterReceiver(myBR);
		} catch (Exception e) {

		}
	}

	/**
	 * Non-null only while a countdown runs; the receiver checks for null before it re-enables the
	 * get-code button.
	 */
	CountDownTimer mCountdownTimer = null;

	/*
	 * 120秒内不能重新获取短信验证码 倒计时
	 */
	Runnable lockGetVifiryCodeBtn = new Runnable() {
		@Override
		public void run() {
			// Unlocks the code field and moves focus there now that a code has been sent.
			vifiryCodeEdt.setEnabled(true);
			answerEdt.clearFocus();
			vifiryCodeEdt.requestFocus();
			getVifiryCodeBtn.setEnabled(false);
			// The extra millisecond makes the first tick show 120 rather than 119, because 120001
			// / 1000 is 120 in integer division.
			mCountdownTimer = new CountDownTimer(120001L, 1000L) {
				public void onTick(long millisUntilFinished) {
					getVifiryCodeBtn.setText(millisUntilFinished / 1000 + "秒后重新获取");
				}

				public void onFinish() {
					getVifiryCodeBtn.setEnabled(true);
					getVifiryCodeBtn.setText("获取验证码");
					// The code field is disabled and cleared again only when no code index was
					// ever stored.
					if (TextUtils.isEmpty(virifyCodeIndex)) {
						vifiryCodeEdt.setEnabled(false);
						vifiryCodeEdt.setText("");
					}
					// Restores the masked-phone tip in case it was changed while counting down.
					showPhoneTip();
					// Resetting to null lets the receiver enable the get-code button again once an
					// answer is present.
					mCountdownTimer = null;
				}
			}.start();
		}
	};
	LoadingDialog loadDialog = null; // 数据请求中的“进度条“

	BroadcastReceiver myBR = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.unicom.wopay.utils.broadcast.textChange")) {
				if (!TextUtils.isEmpty(questionNum)) {
					// 获取验证码能用
					if (!TextUtils.isEmpty(answerEdt.getText().toString())
							&& mCountdownTimer == null) {
						getVifiryCodeBtn.setEnabled(true);
					} else {
						getVifiryCodeBtn.setEnabled(false);
					}
					// 提交按钮能用
					if (!TextUtils
							.isEmpty(vifiryCodeEdt.getText().toString())
							&& !TextUtils
									.isEmpty(answerEdt.getText().toString())) {
						submitBtn.setEnabled(true);
					} else {
						submitBtn.setEnabled(false);
					}
				}
			}
		}
	};

	@Override
	public void onStart() {
		MyLog.e(TAG, "onStart");
		super.onStart();
	}

	@Override
	protected void onResume() {
		MyLog.e(TAG, "onResume");
		super.onResume();
		// Refills the answer saved when a code was requested, unless MM05 or onDestroy has cleared
		// it.
		if (!MyApplication.PAYPASSANSWER.equals("")) {
			answerEdt.setText(MyApplication.PAYPASSANSWER);
		}
		// The code is wiped on every resume, so it must be typed again after leaving the page.
		vifiryCodeEdt.setText("");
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
		unRegisterBroadcastReciver();
		closeLoadingDialog();
		// Clears the shared answer so it cannot carry over to a later visit.
		MyApplication.PAYPASSANSWER = "";
		// 销毁未完成倒计时
		if (mCountdownTimer != null) {
			mCountdownTimer.cancel();
		}
		super.onDestroy();
	}

}
