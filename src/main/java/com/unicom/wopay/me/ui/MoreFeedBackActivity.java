/*
 * Collects free-text feedback and a contact mobile number and submits them to the server. One
 * TextWatcher on both fields updates a remaining-character counter, shows the clear icon and
 * enables submit only while both fields have text. On submit, toFeedBack checks the network and
 * then applies a chain of rules to the text and the number; the first rule that fails writes its
 * message to errorTipsTV and stops. Input that passes is Base64-encoded and posted as an XML
 * request: result code "0" shows a toast and finishes, otherwise the server's reason or a fallback
 * is shown.
 */
package com.unicom.wopay.me.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.base.BaseActivity;
import com.unicom.wopay.base.dialog.LoadingDialog;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.ContinuationClickUtils;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.RegExpValidatorUtils;
import com.unicom.wopay.utils.aes.Base64Coder;
import com.unicom.wopay.utils.diy.MyEditText;
import com.unicom.wopay.utils.diy.MyToastHelper;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

/**
 *意见反馈页面
 */
public class MoreFeedBackActivity extends BaseActivity {
	private static final String TAG = MoreFeedBackActivity.class.getSimpleName();
	private Button backBtn;
	private EditText feedback;
	private ImageView deleteIv;
	private MyEditText mobileEt;
	private TextView errorTipsTV;
	private TextView countTV;
	private Button submitBtn;
	MySharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_me_more_feedback);
		super.onCreate(savedInstanceState);
		prefs = new MySharedPreferences(this);
		backBtn = (Button) findViewById(R.id.backBtn);
		feedback = (EditText) findViewById(R.id.feedback);
		deleteIv = (ImageView) findViewById(R.id.wopay_me_more_feedback_deleteIv);
		mobileEt = (MyEditText) findViewById(R.id.mobileEt);
		mobileEt.setRule(1);
		errorTipsTV = (TextView) findViewById(R.id.errorTipsTV);
		countTV = (TextView) findViewById(R.id.countTV);
		submitBtn = (Button) findViewById(R.id.submitBtn);
		feedback.addTextChangedListener(textWatcher);
		deleteIv.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		feedback.addTextChangedListener(textWatcher);
		mobileEt.addTextChangedListener(textWatcher);
		// 登陆状态
		if (prefs.getIsLogin() && !TextUtils.isEmpty(prefs.getMobile())) {
			// The watcher is already attached, so this prefill fires it; submit still stays
			// disabled because the feedback field is empty.
			mobileEt.setText(prefs.getMobile());
		}
		// Submit starts disabled; only the watcher enables it, once both fields hold text.
		submitBtn.setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		AndroidTools.keyBoxGone(this, v);
		if (ContinuationClickUtils.isFastDoubleClick())
			return;
		if (v.getId() == R.id.backBtn) {
			finish();
		}
		if (v.getId() == R.id.wopay_me_more_feedback_deleteIv) {
			feedback.setText("");
		}
		if (v.getId() == R.id.submitBtn) {
			toFeedBack();
		}
	}

	// 意见反馈提示信息
	private void setErrorTips(String tips) {
		errorTipsTV.setText(tips);
	}

	private void toFeedBack() {
		// 没有网络
		if (!AndroidTools.isNetworkConnected(MoreFeedBackActivity.this)) {
			// 提示没有网络
			showToast(getString(R.string.wopay_comm_network_not_connected));
		} else {
			String txtFeedback = feedback.getText().toString();
			// Checks run in a fixed order (empty text, empty phone, disallowed characters, all
			// digits, one repeated character, phone format), and only the first failure is
			// reported.
			if (TextUtils.isEmpty(txtFeedback))
				setErrorTips("请输入反馈内容");
			else if (TextUtils.isEmpty(mobileEt.getText().toString()))
				setErrorTips("请输入联系电话");
			else if (!isSureWord(txtFeedback)) {
				setErrorTips("抱歉，字母、数字、文字及特殊符号`~!@#$%^");
			} else {
				// The all-digit and repeated-character rules apply only to two or more characters,
				// so a single "5" or "a" passes them.
				if (txtFeedback.length() > 1) {
					// 是否是纯数字判断
					if (isNum(txtFeedback)) {
						setErrorTips("不能输入全是数字哦");
						return;
					}
					// For "aaa", firstWord is "a" and every single-character substring matches, so
					// isSame stays true and the text is rejected; for "ab" the loop breaks at
					// index 1.
					boolean isSame = true;
					String firstWord = txtFeedback.substring(0, 1);
					for (int i = 0; i < txtFeedback.length(); i++) {
						String word = txtFeedback.substring(i, i + 1);
						if (!firstWord.equals(word)) {
							isSame = false;
							break;
						}
					}
					if (isSame) {
						setErrorTips("不能输入完全相同的字符哦");
						return;
					}
				}
				// Spaces anywhere in the number are removed, not only at the ends, so a number
				// typed in spaced digit groups is validated as one run of digits.
				String mobile = mobileEt.getText().toString().trim().replace(" ", "");
				if (mobile.length() == 0) {
					setErrorTips("请输入手机号");
				} else if (!RegExpValidatorUtils.IsMobile(mobile)) {
					setErrorTips("请输入正确的手机号");
				} else {
					// 封装Loading
					showLoadingDialog();
					// The raw text is Base64-encoded before it is placed in the XML body.
					String content = Base64Coder.encodeString(feedback.getText().toString());
					String url = RequestUrlBuild.getUrl_FK01(this);
					String word = RequestXmlBuild.getXML_FK01(this, mobile, content);
					XMLHttpClient req = new XMLHttpClient(this, 1, url, word, new Response.Listener<XmlPullParser>() {
						@Override
						public void onResponse(XmlPullParser response) {
							closeLoadingDialog();
							String res = "";
							ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
							// 服务器无响应
							if (bean == null)
								setErrorTips("服务器无响应.");
							// 返回码错误
							else {

								// An empty or non-"0" result code is an error. Unlike network
								// failures, which show a toast, this message goes to errorTipsTV.
								if (TextUtils.isEmpty(bean.getResultcode()) || !(bean.getResultcode().equals("0"))) {
									res = "系统错误";
									if (!TextUtils.isEmpty(bean.getReason())) {
										res = bean.getReason();
									}
									setErrorTips(res);
								} else {
									showToast("反馈成功.");
									finish();
								}
							}
						}
					}, new Response.ErrorListener() { // 错误监听器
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
			}
		}
	}

	/**
	 * 意见反馈由字母、数字、文字及符号`~!@#$%^组成(正则表达式)
	 */
	public boolean isSureWord(String str) {
		// Accepts one or more ASCII letters, digits, characters in the CJK range U+4E00 to U+9FA5,
		// and the listed symbols; inside the brackets "$" and "^" are literal. Spaces, commas and
		// full stops fail, so "hello world" is rejected.
		String regex = "^[A-Za-z0-9\u4e00-\u9fa5`~!@#$%^]+$";
		return match(regex, str);
	}

	/**
	 * 是否数字
	 */
	public boolean isNum(String str) {
		// True only for one or more ASCII digits.
		String regex = "^[0-9]+$";
		return match(regex, str);
	}
	/**
	 * 使用正则表达式进行匹配功能
	 */
	private boolean match(String regex, String str) {
		// The pattern is compiled again on each call; matches() requires the whole string to fit.
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();
	}

	/**
	 * One watcher serves both fields, so each callback reads both fields directly instead of using
	 * the changed text it is passed.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			// The counter depends only on the feedback text: 20 characters shows "130", even when
			// the change came from the mobile field.
			countTV.setText(150 - feedback.getText().toString().length() + "");
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			if (TextUtils.isEmpty(feedback.getText().toString()))
				deleteIv.setVisibility(View.GONE);
			else
				deleteIv.setVisibility(View.VISIBLE);
			// Submit is enabled only while both fields are non-empty; clearing either one disables
			// it again.
			if (!TextUtils.isEmpty(feedback.getText().toString()) && !TextUtils.isEmpty(mobileEt.getText().toString())) {
				submitBtn.setEnabled(true);
			} else {
				submitBtn.setEnabled(false);
			}
		}

	};

	LoadingDialog loadDialog = null;

	private void showLoadingDialog() {
		// Created on first use and reused on later submits.
		if (loadDialog == null) {
			loadDialog = new LoadingDialog(this);
		}
		loadDialog.show();
	}

	private void closeLoadingDialog() {
		if (loadDialog != null) {
			loadDialog.dismiss();
		}
	}

	private void showToast(String str) {
		MyToastHelper.makeText(this, str, MyToastHelper.LENGTH_LONG).setAnimation(R.style.toast_anim).show();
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
		// Dismisses a still-showing loading dialog so it does not outlive the activity.
		closeLoadingDialog();
		super.onDestroy();
	}
}
