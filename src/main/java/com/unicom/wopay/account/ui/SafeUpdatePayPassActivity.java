/*
 * Screen for changing the payment password. On creation it reads the stored cash flag to choose
 * the rules for the new-password fields, and a broadcast receiver updates a three-bar strength
 * meter and enables the submit button as the user types. Submitting runs local checks, then a
 * chain of requests: MM10 gets a cipher key, MM02 sends the encrypted old and new passwords, and
 * CX19 reloads the user profile into preferences and closes the screen. The forgot-password link
 * instead runs CX03 and opens the retrieval screen. All requests share one loading dialog and the
 * preferences object created in onCreate.
 */
package com.unicom.wopay.account.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.account.bean.UserInfoBean;
import com.unicom.wopay.base.BaseActivity;
import com.unicom.wopay.base.dialog.LoadingDialog;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.ContinuationClickUtils;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.diy.MyStrengEditText;
import com.unicom.wopay.utils.diy.MyToastHelper;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * 修改支付密码
 */
public class SafeUpdatePayPassActivity extends BaseActivity {

	private static final String TAG = SafeUpdatePayPassActivity.class
			.getSimpleName();

	Button backBtn;
	TextView payPassLevel;
	TextView payPassLevel1;
	TextView payPassLevel2;
	TextView payPassLevel3;
	Button submitBtn;

	TextView forgetpass;// 忘记密码链接
	TextView isOpenCashTv;// 是否开通电子现金

	boolean isOpenCash = false;// 电子现金标识
	MySharedPreferences prefs;

	MyStrengEditText oldPassEdt;// 当前支付密码
	MyStrengEditText newPassEdt;// 新支付密码
	MyStrengEditText confirmPassEdt;// 确认支付密码

	TextView errorTipsTV;

	String cipherKey = "";
	String mobile;// 用于查询安全问题
	String question; // 安全问题
	String questionNum;// 安全问题编号

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the views already exist when BaseActivity's
		// onCreate runs.
		setContentView(R.layout.wopay_account_safe_update_pay_pass);
		super.onCreate(savedInstanceState);

		prefs = new MySharedPreferences(this);
		// The license is set here, before any of the three fields below calls
		// initPassGuardKeyBoard.
		MyStrengEditText.setLicense(getString(R.string.wopay_keybox_license_nfc));
		
		isOpenCashTv = (TextView) findViewById(R.id.isOpenCashTv);
		// The stored 201113 flag has three outcomes. Null or empty shows the "not opened" text.
		// "1" sets isOpenCash. Any other value leaves isOpenCash false and the tip view's
		// visibility as the layout has it.
		UserInfoBean userInfoBean = prefs.getUserInfo();
		// 零钱标识为空时提示未开通
		if (userInfoBean.get_201113() == null
				|| "".equals(userInfoBean.get_201113())) {
			isOpenCashTv.setVisibility(View.VISIBLE);
			isOpenCashTv
					.setText(R.string.wopay_me_safeUpdatePayPass_not_cashFlag);
		} else if ("1".equals(userInfoBean.get_201113())) {
			isOpenCash = true;
		}
		// In the opened case only visibility changes, so the text shown is whatever the layout
		// holds.
		if (isOpenCash) {
			isOpenCashTv.setVisibility(View.VISIBLE);
		}

		backBtn = (Button) findViewById(R.id.paypass_backBtn);

		forgetpass = (TextView) findViewById(R.id.forget_paypass_tv);
		forgetpass.setText(Html.fromHtml("<u>" + "忘记密码" + "</u>"));
		forgetpass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 查询安全问题
				CX03();
			}
		});
		oldPassEdt = (MyStrengEditText) findViewById(R.id.oldPassEdt);
		oldPassEdt.setEncrypt(true);
		// The 24 limit applies to the old password always, and to the new and confirm fields
		// unless cash is opened, where it is replaced by 6.
		oldPassEdt.setMaxLength(24);
		oldPassEdt.initPassGuardKeyBoard();
		newPassEdt = (MyStrengEditText) findViewById(R.id.newPassEdt);
		newPassEdt.setEncrypt(true);
		newPassEdt.setMaxLength(24);
		// With cash opened, input and matching are both digits only, so a six-character entry is
		// exactly six digits.
		if (isOpenCash) {// 开通了电子现金，则必须输入六位数字
			newPassEdt.setMaxLength(6);
			newPassEdt.setInputRegex("^[0-9]+$");
			newPassEdt.setMatchRegex("^[0-9]+$");
		} else {
			// The lookaheads reject strings made only of letters or only of the listed symbols.
			// For example "abcdef" and "!@#$%^" fail while "abc123" passes.
			newPassEdt
					.setMatchRegex("^(?![a-zA-Z]+$)(?![`~!@#$%^]+$)[A-Za-z0-9`~!@#$%^]+$");
		}
		newPassEdt.initPassGuardKeyBoard();
		confirmPassEdt = (MyStrengEditText) findViewById(R.id.confirmPassEdt);
		confirmPassEdt.setEncrypt(true);
		confirmPassEdt.setButtonPress(true);
		confirmPassEdt.setMaxLength(24);
		if (isOpenCash) {// 开通了电子现金，则必须输入六位数字
			confirmPassEdt.setMaxLength(6);
			confirmPassEdt.setInputRegex("^[0-9]+$");
			confirmPassEdt.setMatchRegex("^[0-9]+$");
		} else {
			confirmPassEdt
					.setMatchRegex("^(?![a-zA-Z]+$)(?![`~!@#$%^]+$)[A-Za-z0-9`~!@#$%^]+$");
		}
		confirmPassEdt.initPassGuardKeyBoard();

		errorTipsTV = (TextView) findViewById(R.id.errorTipsTV);
		submitBtn = (Button) findViewById(R.id.submitBtn);
		payPassLevel = (TextView) findViewById(R.id.payPassLevel);
		payPassLevel1 = (TextView) findViewById(R.id.payPassLevel1);
		payPassLevel2 = (TextView) findViewById(R.id.payPassLevel2);
		payPassLevel3 = (TextView) findViewById(R.id.payPassLevel3);
		// Submit starts disabled; only the text-change receiver enables it, once all three fields
		// have length above zero.
		submitBtn.setEnabled(false);

		backBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);

		// Registered here and unregistered in onDestroy, so the strength meter and button state
		// only update while this screen exists.
		registerBroadcastReciver();
	}

	// 查询安全问题
	private void CX03() {
		// Asks the server for the user's security question using the mobile number stored in the
		// profile. On success it moves to the retrieval screen.
		showLoadingDialog();
		mobile = prefs.getUserInfo().get_201104();
		String url = RequestUrlBuild.getUrl_CX03(SafeUpdatePayPassActivity.this);
		String word = RequestXmlBuild.getXML_CX03(SafeUpdatePayPassActivity.this, "2", mobile);
		XMLHttpClient req = new XMLHttpClient(SafeUpdatePayPassActivity.this, Method.POST, url, word,
				new Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {

						closeLoadingDialog();

						ResponceXmlBean beanC = ResponceXmlAnalyze.analyzeXml(response);
						if (beanC == null) {
							showToast("系统错误.");
							return;
						}
						// Any result code other than "0", including a missing one, is a failure;
						// the server's reason is shown when present, else a generic message.
						if (TextUtils.isEmpty(beanC.getResultcode()) || !beanC.getResultcode().equals("0")) {
							String errorMsg = "系统错误";
							if (!TextUtils.isEmpty(beanC.getReason())) {
								errorMsg = beanC.getReason();
							}
							showToast(errorMsg);
							return;
						}

						if (beanC.getResults() == null || beanC.getResults().size() <= 0) {
							String errorMsg = "系统未返回数据";
							if (!TextUtils.isEmpty(beanC.getReason())) {
								errorMsg = beanC.getReason();
							}
							showToast(errorMsg);
							return;
						}

						// Only the first result row is read, and absent keys default to empty
						// strings.
						HashMap<String, String> map = beanC.getResults().get(0);
						String _201101 = "";
						if (map.containsKey("201101")) {
							_201101 = map.get("201101");
						}
						String _201102 = "";
						if (map.containsKey("201102")) {
							_201102 = map.get("201102");
						}
						String _201104 = "";
						if (map.containsKey("201104")) {
							_201104 = map.get("201104");
						}

						prefs.setUserNumber(_201101);
						// The question fields change only when both values are non-empty.
						// Otherwise questionNum keeps its earlier value, or null on a first call,
						// and that is what gets passed on.
						if (!TextUtils.isEmpty(_201102) && !TextUtils.isEmpty(_201104)) {
							question = _201102;
							questionNum = _201104;
						}

						// 去找回支付密码页
						Intent intent;
						intent = new Intent(SafeUpdatePayPassActivity.this, RetrievePayPassPrevActivity.class);
						intent.putExtra("security_question_no", questionNum);
						startActivity(intent);

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						closeLoadingDialog();

						String state = VolleyErrorHelper.getMessage(error);
						// The Volley error message is used as a key into the HTTP state table to
						// pick the text shown to the user.
						String errorMsg = HttpState.getHttpStateMap().get(state);
						MyLog.e(TAG, "state:" + state + "===errorMsg:" + errorMsg);
						showToast(errorMsg);
					}
				});
		// Requests here are tagged with TAG; CX19 uses the class name instead.
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}

	@Override
	public void onClick(View v) {
		// Keyboards are hidden before the double-click guard, so even a suppressed rapid second
		// click still closes them.
		AndroidTools.keyBoxGone(this, v);// 关闭软键盘

		oldPassEdt.StopPassGuardKeyBoard();
		newPassEdt.StopPassGuardKeyBoard();
		confirmPassEdt.StopPassGuardKeyBoard();

		if (ContinuationClickUtils.isFastDoubleClick()) {
			return;
		}
		// Back is tested before the network check, so it works offline; submit requires a
		// connection.
		if (v.getId() == R.id.paypass_backBtn) {
			finish();
		} else if (!AndroidTools.isNetworkConnected(this)) {
			showToast(getString(R.string.wopay_comm_network_not_connected));
		} else if (v.getId() == R.id.submitBtn) {
			setErrorTips("");
			toUpdatePass();
		}

	}

	/**
	 * An empty string both clears and hides the tip line, which is how onClick resets it before
	 * each submit.
	 */
	private void setErrorTips(String tips) {
		errorTipsTV.setText(tips);
		if (TextUtils.isEmpty(tips)) {
			errorTipsTV.setVisibility(View.GONE);
		} else {
			errorTipsTV.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Checks run in this order: old empty, new empty, new length, new pattern, old equals new, new
	 * differs from confirm. Only when all pass does the request chain start. Confirm emptiness is
	 * not checked here; the submit button is only enabled when it is non-empty.
	 */
	private void toUpdatePass() {
		if (oldPassEdt.getOutput3() == 0) {
			oldPassEdt.requestFocus();
			setErrorTips("请输入当前支付密码");
		} else if (newPassEdt.getOutput3() == 0) {
			newPassEdt.requestFocus();
			setErrorTips("请输入新支付密码");
		} else {
			if (isOpenCash) {// 开通了电子现金业务，则必须输入6数位的支付密码
				// getOutput3 is used as the entered length. For example, with cash opened an entry
				// of "1234" gives 4, which is below 6 and stops here.
				if (newPassEdt.getOutput3() < 6) {
					newPassEdt.requestFocus();
					setErrorTips("您已开通电子现金业务，请设置6位数字的支付密码");
					return;
				}
			} else {
				if (newPassEdt.getOutput3() < 6) {
					newPassEdt.requestFocus();
					setErrorTips("新支付密码6-24位，太长太短都不好哦");
					return;
				}
				// This runs only in the non-cash branch. For example "abcdefg" passes the length
				// test but fails the pattern set in onCreate.
				if (!newPassEdt.checkMatch()) {
					newPassEdt.requestFocus();
					setErrorTips("新支付密码不能全为字母或符号哦");
					return;
				}
			}

			// getOutput2 is compared for equality between fields, for both the same-as-old check
			// and the confirmation check.
			if (oldPassEdt.getOutput2().equals(newPassEdt.getOutput2())) {
				newPassEdt.requestFocus();
				setErrorTips("新密码不能与当前密码相同哦 ");
			} else if (!newPassEdt.getOutput2().equals(
					confirmPassEdt.getOutput2())) {
				confirmPassEdt.requestFocus();
				setErrorTips("新支付密码两遍输入不一样哦");
			} else {
				MM10();
			}
		}
	}

	/**
	 * First step of the change: it fetches the cipher key from the server. Server and data errors
	 * appear in the tip line, while network errors are shown as a toast.
	 */
	private void MM10() {
		showLoadingDialog();
		String url = RequestUrlBuild.getUrl_MM10(SafeUpdatePayPassActivity.this);
		String word = RequestXmlBuild.getXML_MM10(SafeUpdatePayPassActivity.this, "1", prefs.getMobile());
		XMLHttpClient req = new XMLHttpClient(SafeUpdatePayPassActivity.this, Method.POST, url, word,
				new Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {
						closeLoadingDialog();
						ResponceXmlBean beanC = ResponceXmlAnalyze.analyzeXml(response);
						if (beanC == null) {
							setErrorTips("服务器无响应.");
							return;
						}
						if (TextUtils.isEmpty(beanC.getResultcode()) || !beanC.getResultcode().equals("0")) {
							String errorMsg = "系统错误";
							if (!TextUtils.isEmpty(beanC.getReason())) {
								errorMsg = beanC.getReason();
							}
							setErrorTips(errorMsg);
							return;
						}
						if (beanC.getResults() == null || beanC.getResults().size() <= 0) {
							String errorMsg = "系统未返回数据";
							setErrorTips(errorMsg);
							return;
						}

						HashMap<String, String> map = beanC.getResults().get(0);
						// A missing 201101 gives an empty key, and that empty key is still applied
						// and the chain continues.
						cipherKey = map.containsKey("201101") ? map.get("201101") : "";

						// The key must be set on the old and confirm fields before MM02 reads
						// their getOutput4 values. The new field is not given the key because MM02
						// takes the new password from the confirm field.
						oldPassEdt.setCipherKey(cipherKey);
						confirmPassEdt.setCipherKey(cipherKey);

						// MM10's response has already closed the loading dialog, and MM02 shows
						// the same dialog instance again.
						MM02();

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
	 * Sends the old password and the new password, taken from the confirm field, together with two
	 * profile values from preferences. Focus returns to the old-password field on every outcome.
	 */
	private void MM02() {
		String oldPass = oldPassEdt.getOutput4();
		String newPass = confirmPassEdt.getOutput4();

		showLoadingDialog();
		String url = RequestUrlBuild.getUrl_MM02(SafeUpdatePayPassActivity.this);
		String word = RequestXmlBuild.getXML_MM02(SafeUpdatePayPassActivity.this, "2",
				prefs.getUserInfo().get_201104(), prefs.getUserInfo()
						.get_201101(), oldPass, newPass);
		XMLHttpClient req = new XMLHttpClient(SafeUpdatePayPassActivity.this,
				Method.POST, url, word, new Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {
						closeLoadingDialog();
						oldPassEdt.requestFocus();
						ResponceXmlBean beanC = ResponceXmlAnalyze.analyzeXml(response);
						if (beanC == null) {
							oldPassEdt.requestFocus();
							setErrorTips("系统错误.");
							return;
						}
						if (TextUtils.isEmpty(beanC.getResultcode()) || !beanC.getResultcode().equals("0")) {
							String errorMsg = "系统错误";
							if (!TextUtils.isEmpty(beanC.getReason())) {
								errorMsg = beanC.getReason();
							}
							oldPassEdt.requestFocus();
							setErrorTips(errorMsg);
							return;
						}

						// At this point the password has changed on the server. If the profile
						// refresh below fails, the screen stays open with only a toast.
						showToast("支付密码修改成功.");

						// 修改成功 重新获取用户资料
						CX19();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						closeLoadingDialog();
						oldPassEdt.requestFocus();
						String state = VolleyErrorHelper.getMessage(error);
						String errorMsg = HttpState.getHttpStateMap().get(state);
						MyLog.e(TAG, "state:" + state + "===errorMsg:" + errorMsg);
						showToast(errorMsg);

					}
				});
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}

	// 请求用户资料接口
	private void CX19() {
		if (!AndroidTools.isNetworkConnected(this)) {
			showToast(getString(R.string.wopay_comm_network_not_connected));
			return;
		}

		showLoadingDialog();
		String url = RequestUrlBuild.getUrl_CX19(this);
		String word = RequestXmlBuild.getXML_CX19(SafeUpdatePayPassActivity.this, prefs.getUserInfo().get_201101());
		XMLHttpClient req = new XMLHttpClient(this, Method.POST, url, word,
				new Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {
						closeLoadingDialog();

						ResponceXmlBean beanC = ResponceXmlAnalyze
								.analyzeXml(response);
						if (beanC == null) {
							showToast("系统错误.");
							return;
						}
						if (TextUtils.isEmpty(beanC.getResultcode())
								|| !beanC.getResultcode().equals("0")) {
							String errorMsg = "系统错误";
							if (!TextUtils.isEmpty(beanC.getReason())) {
								errorMsg = beanC.getReason();
							}
							showToast(errorMsg);
							return;
						}

						if (beanC.getResults() == null
								|| beanC.getResults().size() <= 0) {
							String errorMsg = "系统未返回数据";
							if (!TextUtils.isEmpty(beanC.getReason())) {
								errorMsg = beanC.getReason();
							}
							showToast(errorMsg);
							return;
						}

						// Response keys are stored under setters whose numbers differ. 201106 goes
						// to set_201119, 201107 to set_301106, 201108 to set_201121, and 201109 to
						// set_201120.
						HashMap<String, String> map = beanC
								.getResults().get(0);
						String _301101 = "";
						if (map.containsKey("201101")) {
							_301101 = map.get("201101");
						}
						String _301102 = "";
						if (map.containsKey("201102")) {
							_301102 = map.get("201102");
						}
						String _301103 = "";
						if (map.containsKey("201103")) {
							_301103 = map.get("201103");
						}
						String _301104 = "";
						if (map.containsKey("201104")) {
							_301104 = map.get("201104");
						}
						String _301105 = "";
						if (map.containsKey("201105")) {
							_301105 = map.get("201105");
						}
						String _201119 = "";
						if (map.containsKey("201106")) {
							_201119 = map.get("201106");
						}
						String _301106 = "";
						if (map.containsKey("201107")) {
							_301106 = map.get("201107");
						}
						String _201121 = "";
						if (map.containsKey("201108")) {
							_201121 = map.get("201108");
						}
						String _201109 ="";
						if(map.containsKey("201109")){
							_201109 = map.get("201109");
						}
						
						// Each of the nine values is written even when its key was absent, so a
						// missing key overwrites the stored field with an empty string.
						UserInfoBean userInfo = prefs.getUserInfo();
						userInfo.set_301101(_301101);
						userInfo.set_301102(_301102);
						userInfo.set_301103(_301103);
						userInfo.set_301104(_301104);
						userInfo.set_301105(_301105);
						userInfo.set_301106(_301106);
						userInfo.set_201119(_201119);
						userInfo.set_201121(_201121);
						userInfo.set_201120(_201109);
						prefs.setUserInfo(userInfo);

						// The screen closes only on this fully successful path; every error path
						// leaves it open.
						finish();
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
	protected void onDestroy() {
		MyLog.e(TAG, "onDestroy");
		// Unregistering is wrapped so that any exception it throws is ignored and onDestroy
		// continues. The dialog is then dismissed before the base class tears down the window.
		unRegisterBroadcastReciver();
		closeLoadingDialog();
		super.onDestroy();
	}

	/**
	 * Reacts to the shared text-change broadcast from any of the three fields, so strength is
	 * recomputed and the button re-evaluated on every keystroke.
	 */
	BroadcastReceiver myBR = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.unicom.wopay.utils.broadcast.textChange")) {
				// 计算输入强度
				int[] level = newPassEdt.getPassLevel();

				// Only the new-password field's strength is read, and only its first entry. 3
				// lights all three bars green, 2 lights two, 1 lights one, and any other value
				// greys all of them and clears the label.
				if (level[0] == 3) {
					payPassLevel1.setBackgroundColor(Color.parseColor("#6eaf10"));
					payPassLevel2.setBackgroundColor(Color.parseColor("#6eaf10"));
					payPassLevel3.setBackgroundColor(Color.parseColor("#6eaf10"));
					payPassLevel.setText("高");
				} else if (level[0] == 2) {
					payPassLevel1.setBackgroundColor(Color.parseColor("#6eaf10"));
					payPassLevel2.setBackgroundColor(Color.parseColor("#6eaf10"));
					payPassLevel3
							.setBackgroundColor(Color.parseColor("#f2f2f2"));
					payPassLevel.setText("中");
				} else if (level[0] == 1) {
					payPassLevel1.setBackgroundColor(Color.parseColor("#6eaf10"));
					payPassLevel2
							.setBackgroundColor(Color.parseColor("#f2f2f2"));
					payPassLevel3
							.setBackgroundColor(Color.parseColor("#f2f2f2"));
					payPassLevel.setText("低");
				} else {
					payPassLevel1
							.setBackgroundColor(Color.parseColor("#f2f2f2"));
					payPassLevel2
							.setBackgroundColor(Color.parseColor("#f2f2f2"));
					payPassLevel3
							.setBackgroundColor(Color.parseColor("#f2f2f2"));
					payPassLevel.setText("");
				}

				// The button is enabled only when all three fields are non-empty, matching the
				// emptiness checks that toUpdatePass leaves to it.
				if (oldPassEdt.getOutput3() > 0 && newPassEdt.getOutput3() > 0
						&& confirmPassEdt.getOutput3() > 0) {
					submitBtn.setEnabled(true);
				} else {
					submitBtn.setEnabled(false);
				}
			}
		}
	};

	private void registerBroadcastReciver() {
		MyLog.e(TAG, "registerBroadcastReciver");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.unicom.wopay.utils.broadcast.textChange");
		registerReceiver(myBR, intentFilter);
	}

	private void unRegisterBroadcastReciver() {
		MyLog.e(TAG, "unRegisterBroadcastReciver");
		try {
			unregisterReceiver(myBR);
		} catch (Exception e) {

		}
	}

	/**
	 * One dialog is created lazily and reused by every request, so overlapping show and close
	 * calls act on the same window.
	 */
	LoadingDialog loadDialog = null;

	private void showLoadingDialog() {
		if (loadDialog == null) {
			loadDialog = new LoadingDialog(this);
			// Since the dialog is not cancelable, the cancel listener only runs if cancel is
			// called on it directly.
			loadDialog.setCancelable(false);
			loadDialog.setCanceledOnTouchOutside(false);
			loadDialog.setOnCancelListener(new OnCancelListener() {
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

	/**
	 * Every toast on this screen goes through here, with a long duration and the shared animation
	 * style.
	 */
	private void showToast(String message) {
		MyToastHelper.makeText(this, message, MyToastHelper.LENGTH_LONG)
				.setAnimation(R.style.toast_anim).show();
	}

	/**
	 * The remaining lifecycle overrides only log and then defer to the base class.
	 */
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
}
