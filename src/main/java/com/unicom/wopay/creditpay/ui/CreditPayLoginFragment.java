/*
 * Drives a credit-pay login screen. Typing a full phone number sends a sign-status query. Its
 * reply either moves to a signed or no-credit screen, or unlocks the image-code and SMS-code
 * steps. The captcha image is downloaded on a background thread and set as the image button's
 * background. The SMS button repeats the query with the typed image code, and a 120-second
 * countdown throttles repeats and then clears the stored serial. The query button sends phone, SMS
 * code and serial in a credit-line request. Replies arrive at three listeners (the fragment,
 * GetImgCode and CheckLineRequestListener), which share fields such as mPhoneNum, mAuthCode and
 * isWoClient.
 */
package com.unicom.wopay.creditpay.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.unicom.wopay.R;
import com.unicom.wopay.base.dialog.MyAlertDialog;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.ContinuationClickUtils;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.RegExpValidatorUtils;
import com.unicom.wopay.utils.Tools;
import com.unicom.wopay.utils.diy.MyEditText;
import com.unicom.wopay.utils.net.RequestUrlBuild;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 赊销登录
 */
@SuppressLint({"ValidFragment", "HandlerLeak", "DefaultLocale"})
public class CreditPayLoginFragment extends BaseFragment implements View.OnClickListener, OnUiResponseListener {
	// Message codes for mhandler: bindView posts HAS_SIGNED_CREDIT_PAY when the stored credit
	// state is 1, and SYSTEM_ERR when it is neither 0 nor 1.
	private static final int HAS_SIGNED_CREDIT_PAY = 100;// 已签约赊销额度
	private static final int SYSTEM_ERR = 101;// 系统故障

	TextView errTip;// 错误提示语
	TextView resultTip;// 信息提示语
	TextView titleTip;
	TextView authnoTip;// 短信提示语
	Button btnAuth;// 获取验证码按钮
	Button btnSearch;// 点击查询按钮

	Button mImgCodeBtn;// 图形验证码
	MyEditText etPhone, etAuth, etImgCode;// 电话号、效验码
	// Set to a non-null marker only by MyCount.onFinish; onCreateView uses that to re-enable the
	// SMS button when the view is rebuilt after the countdown has ended.
	String outTime = null;
	// Carries the serial from reply field 201105 to the credit-line request in onClick;
	// MyCount.onFinish resets it to an empty string.
	MyApplication application = new MyApplication();// 全局对象
	// Starts at -1; MyCount.onFinish increments it, and onClick branches on whether it is still
	// -1, then resets it to -1 after each press that passes checkInput.
	private int authCodeCnt = -1;
	// Serial taken from reply field 201105; shown in authnoTip and sent with the credit-line
	// request.
	private String mAuthCode = null;

	String peResultTip;
	String mPhoneNum;// 电话号
	String mCodeNum;// 效验码
	// Copied from reply field 201104 on the unsigned path of bindView and forwarded in the bundles
	// for the next screens.
	String isWoClient;

	// One instance of each listener is reused for every request of its kind, so replies reach the
	// same object each time.
	GetImgCode getImgCode = new GetImgCode();
	CheckLineRequestListener checklineListener = new CheckLineRequestListener();
	// Both constructors set this; getString, the alert and the listeners below all go through it.
	CreditPayLoginFragment myself;

	public CreditPayLoginFragment() {
		myself = this;
	}

	// Passes the context to BaseFragment; its context field is later used for the network check,
	// the retry dialog, the captcha URL and CreditNoLineFragment.
	public CreditPayLoginFragment(Context context) {
		super(context);
		myself = this;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragmentSwitchListener.setTitle(R.string.credit_title_creditpaylogin);
		// Inflated with a null parent, so the layout root's own layout params are not resolved
		// against the container.
		View v = inflater.inflate(R.layout.wopay_creditpay_login, null);
		errTip = (TextView) v.findViewById(R.id.credit_index_err_tip_tv);
		resultTip = (TextView) v.findViewById(R.id.credit_index_result_tip_tv);
		titleTip = (TextView) v.findViewById(R.id.credit_index_title_tip_tv);
		authnoTip = (TextView) v.findViewById(R.id.credit_login_auth_tip_tv);
		mImgCodeBtn = (Button) v.findViewById(R.id.credit_index_get_image_btn);
		// The image button is enabled but inert until getYZM has loaded a captcha and attached a
		// reload listener.
		mImgCodeBtn.setEnabled(true);
		mImgCodeBtn.setOnClickListener(null);

		btnAuth = (Button) v.findViewById(R.id.credit_index_get_auth_code_btn);
		// Stays disabled until ImgCodeTextWatcher sees non-blank text in the image-code field.
		btnAuth.setEnabled(false);

		etPhone = (MyEditText) v.findViewById(R.id.credit_index_phone_et);
		etPhone.setRule(1);
		// A numeric keyboard is shown.
		etPhone.setInputType(InputType.TYPE_CLASS_NUMBER);
		// This watcher fires the first sign-status query once the field holds at least 11
		// characters that form a valid mobile number.
		etPhone.addTextChangedListener(new PhonenumWatcher(etPhone, false));

		etImgCode = (MyEditText) v.findViewById(R.id.credit_index_img_code_et);
		etImgCode.addTextChangedListener(new ImgCodeTextWatcher(etImgCode, false));
		etImgCode.setInputType(InputType.TYPE_CLASS_NUMBER);

		etAuth = (MyEditText) v.findViewById(R.id.credit_index_auth_code_et);
		etAuth.setRule(10);
		etAuth.setInputType(InputType.TYPE_CLASS_NUMBER);

		btnSearch = (Button) v.findViewById(R.id.credit_index_done_btn);
		// The query button gets a listener only through AuthcodeTextWatcher, which is attached
		// after a non-empty serial arrives.
		btnSearch.setEnabled(false);
		btnSearch.setOnClickListener(null);

		// mTime survives while this fragment instance is kept and the view is rebuilt; it restores
		// the countdown label, e.g. mTime 57 gives "57秒后重新获取". A non-null outTime means the
		// countdown has ended, so the button is re-enabled.
		if (mTime != 0) {
			btnAuth.setEnabled(false);
			btnAuth.setText(String.valueOf(mTime) + "秒后重新获取");
			if (outTime != null) {
				btnAuth.setEnabled(true);
			}
		}

		return v;
	}

	/**
	 * 显示错误信息
	 * 
	 * @param v
	 *            需要显示信息的组件
	 * @param str
	 *            需要显示的错误信息
	 */
	private void showErrtip(View v, String str) {
		((TextView) v).setText(str);
		// Callers pass TextViews only; the cast fails for any other view.
		v.setVisibility(View.VISIBLE);
	}

	private void showTitleTip(String str) {
		titleTip.setText(str);
	}

	/**
	 * 提示等待
	 */
	private void showWaitDialog() {
		((CreditPayActivity) getActivity()).showLoadingDialog();
	}

	// 按钮的单击事件
	public void onClick(View v) {
		// The fast-double-click guard wraps both button branches, so a rapid second tap on either
		// button is dropped.
		if (!ContinuationClickUtils.isFastDoubleClick()) {
			if (v.getId() == R.id.credit_index_get_auth_code_btn) {// 获取短信验证码
				resultTip.setText("");
				mPhoneNum = Tools.deleteSpace(etPhone.getText().toString().trim());
				// With false, checkInput skips its isForget block and runs only the general phone
				// validation.
				if (checkInput(false)) {
					// authCodeCnt differs from -1 only if a countdown finished after the last
					// reset; then the number is checked again with isPhonenumber before resending.
					// Both paths send a type "0" query with the image code, and the reply goes to
					// getImgCode.
					if (authCodeCnt != -1) {
						if (isPhonenumber(etPhone, mPhoneNum)) {
							if (hasNetWork(btnAuth)) {
								showWaitDialog();
								mWcp.getSignStatus(mPhoneNum, "0", etImgCode.getText().toString(), getImgCode);
							}
						} else {// 手机号错误
							showErrtip(errTip, "请正确填写手机号码");
						}
					} else if (hasNetWork(btnAuth) && getActivity() != null) {
						authCodeCnt++;
						showWaitDialog();
						mWcp.getSignStatus(mPhoneNum, "0", etImgCode.getText().toString(), getImgCode);
					}
					// Reset after either path, so the next press takes the direct branch unless
					// another countdown finishes first.
					authCodeCnt = -1;
				}
			}
			if (v.getId() == R.id.credit_index_done_btn) {// 点击查询按钮
				String loginState;
				loginState = String.valueOf(myPrefs.getLoginState());
				if (hasNetWork(btnSearch) && getActivity() != null) {
					// Needs exactly 6 characters of SMS code and 11 of phone number; otherwise no
					// request is sent and the checks below report the problem.
					if ((Tools.deleteSpace(etAuth.getText().toString().trim())).length() == 6
							&& (Tools.deleteSpace(mPhoneNum.toString().trim())).length() == 11) {
						((CreditPayActivity) getActivity()).showLoadingDialog();
						// Read from application at click time; after a countdown expires it holds
						// the empty string set by MyCount.onFinish.
						mAuthCode = application.getAutoCode();
						mWcp.getCreditLine(Tools.deleteSpace(mPhoneNum.toString().trim()), Tools.deleteSpace(etAuth.getText()
								.toString().trim()), mAuthCode, loginState, checklineListener);
					}
					// Both checks write to resultTip, so when both fail only the later SMS-code
					// message stays visible.
					if ((Tools.deleteSpace(mPhoneNum.toString().trim())).length() != 11) {
						showErrtip(resultTip, "请输入正确手机号码");
					}
					if ((Tools.deleteSpace(etAuth.getText().toString().trim())).length() != 6) {
						showErrtip(resultTip, "请输入正确验证码");
					}
				}
			}
		}
	}

	/**
	 * 验证输入的号码是否是正确的手机号码
	 * 
	 * @param tv
	 *            显示错误信息的View
	 * @param num
	 *            手机输入框中的数值
	 * @return true/false
	 */
	private boolean isPhonenumber(TextView tv, String num) {
		// Errors go to resultTip whatever tv is, and mPhoneNum is overwritten with the trimmed
		// input even when it is rejected.
		boolean result = false;
		mPhoneNum = num.trim();
		if (TextUtils.isEmpty(mPhoneNum)) {
			showErrtip(resultTip, "请输入手机号码");
		} else if (!RegExpValidatorUtils.IsMobile(mPhoneNum.replace(" ", ""))) {
			showErrtip(resultTip, "请输入正确的手机号");
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * 判断验证码
	 * 
	 * @param tv
	 *            显示错误信息的View
	 * @param num
	 *            效验码
	 * @return true/false
	 */
	private boolean isCodenum(TextView tv, String num) {
		boolean result = false;
		// Reads the SMS field itself rather than num. Text shorter than 6 characters, including
		// empty, gets the empty-code message and refocuses the field; e.g. "12345" returns false
		// and "123456" returns true.
		mCodeNum = etAuth.getText().toString();
		if (!TextUtils.isEmpty(mCodeNum) && mCodeNum.length() >= 6) {
			if (mCodeNum.length() < 6) {
				showErrtip(tv, getActivity().getString(R.string.credit_smscode_err_tip));
				etAuth.requestFocus();
			} else {
				result = true;
			}
		} else {
			showErrtip(tv, getActivity().getString(R.string.credit_smscode_empty_err));
			etAuth.requestFocus();
		}
		return result;
	}

	// Reloads mPhoneNum from the field and returns true only when it is non-empty and passes
	// IsMobile. With isForget true, the same checks run first and return early.
	private boolean checkInput(boolean isForget) {
		boolean result = false;
		mPhoneNum = Tools.deleteSpace(etPhone.getText().toString().trim());
		if (isForget) {
			if (TextUtils.isEmpty(mPhoneNum)) {
				resultTip.setVisibility(View.VISIBLE);
				resultTip.setText(myself.getString(R.string.credit_phone_empty_err));
				etPhone.requestFocus();
				return result;
			} else if (!RegExpValidatorUtils.IsMobile(mPhoneNum.replace(" ", ""))) {
				resultTip.setVisibility(View.VISIBLE);
				resultTip.setText(myself.getString(R.string.credit_phone_err_tip2));
				etPhone.requestFocus();
				return result;
			}
		}
		if (TextUtils.isEmpty(mPhoneNum)) {
			resultTip.setVisibility(View.VISIBLE);
			resultTip.setText(myself.getString(R.string.credit_phone_empty_err));
			etPhone.requestFocus();
		} else if (mPhoneNum.length() == 11 && !RegExpValidatorUtils.IsMobile(mPhoneNum.replace(" ", ""))) {
			resultTip.setVisibility(View.VISIBLE);
			resultTip.setText(myself.getString(R.string.credit_phone_err_tip2));
			etPhone.requestFocus();
		} else if (!RegExpValidatorUtils.IsMobile(mPhoneNum.replace(" ", ""))) {
			resultTip.setVisibility(View.VISIBLE);
			resultTip.setText(myself.getString(R.string.credit_phone_err_tip2));
			etPhone.requestFocus();
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * 登录系统故障
	 * 
	 * @param msg
	 */
	private void showAlertDialog(String msg) {
		// Confirming finishes the host activity, while cancelling only dismisses; mhandler uses
		// this for SYSTEM_ERR.
		new MyAlertDialog.Builder(myself.getActivity()).setTitle("温馨提示").setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						myself.getActivity().finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	public void closeLoadingProgressDialog() {
		// Replies can arrive after the fragment has detached, when getActivity returns null, so
		// the dialog is closed only while attached.
		if (getActivity() != null) {
			((CreditPayActivity) getActivity()).closeLoadingDialog();
		}
	}

	/**
	 * 请在UI线程中调用
	 * 
	 * @param text
	 */
	public void showToast(String text) {
		// The loading dialog is closed first so the toast is not left behind it.
		closeLoadingProgressDialog();
		Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
	}

	// Enables the query button and sets the fragment as its listener while the SMS field is
	// non-blank. A new instance is added each time a serial arrives; all of them apply the same
	// state.
	class AuthcodeTextWatcher implements TextWatcher {
		private TextView mTextView;

		public AuthcodeTextWatcher(TextView tv, boolean onlyColor) {
			mTextView = tv;
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (Tools.deleteSpace(s.toString().trim()).length() > 0) {
				btnSearch.setEnabled(true);
				btnSearch.setOnClickListener(myself);
			} else {
				btnSearch.setEnabled(false);
				btnSearch.setOnClickListener(null);
			}
		}
	}

	@Override
	public void bindView(HashMap<String, String> map) {

		closeLoadingProgressDialog();

		if (!map.get("return_resultcode").equals("0")) {
			MyLog.e("no admit", "return is " + map.get("return_resultcode"));
			showErrtip(resultTip, map.get("return_reason"));

			if ("-0001".equals(map.get("return_resultcode"))) {
				showErrtip(resultTip, map.get("return_reason"));

				etImgCode.setEnabled(false);
				etImgCode.setText("");
				etAuth.setEnabled(false);
			}
		} else {
			etImgCode.setEnabled(true);
			etAuth.setEnabled(true);
			// 201106 is optional; when it is absent, the credit state saved by an earlier reply
			// decides the branch.
			if (map.get("201106") != null) {
				myPrefs.setCreditState(Integer.valueOf(map.get("201106")));
			}
			// State 1: store the serial, arm the SMS button, and let mhandler switch to the signed
			// screen.
			if (myPrefs.getCreditState() == 1) {
				// 已签约
				mAuthCode = map.get("201105");
				if (mAuthCode != "") {
					application.setAutoCode(map.get("201105"));
				}
				btnAuth.setOnClickListener(myself);
				mhandler.sendEmptyMessage(HAS_SIGNED_CREDIT_PAY);

			} else if (myPrefs.getCreditState() == 0) {
				// 未签约
				if (map.get("201102").equals("0")) {
					// 隐藏键盘
					InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(etPhone.getWindowToken(), 0);
					// 无额度
					CreditNoLineFragment frag = new CreditNoLineFragment(context);
					fragmentSwitchListener.setTitle(R.string.credit_title_creditnoline);
					fragmentSwitchListener.fragmentSwitch(frag);
				}
				if (map.get("201102").equals("1")) {
					// 有赊销额度
					mAuthCode = map.get("201105");
					if (mAuthCode != "") {
						application.setAutoCode(map.get("201105"));
					}
					if (mAuthCode.length() > 0) {
						etAuth.setFocusableInTouchMode(true);
						etAuth.addTextChangedListener(new AuthcodeTextWatcher(etAuth, false));
						authnoTip.setText("请输入序列号为" + mAuthCode + "对应的短信验证码");

						// Cancelling any running timer keeps a single MyCount writing to btnAuth;
						// 120000 ms at 1000 ms steps counts down from 120 seconds.
						if (countDown != null) {
							countDown.cancel();
						}
						countDown = new MyCount(120000, 1000);
						countDown.start();
					} else {
						btnAuth.setText(R.string.credit_index_sign_recharge_gain_sms_code);
					}
					// The captcha is loaded for mPhoneNum whether or not a serial was returned.
					getYZM();
				}
				isWoClient = map.get("201104");
			} else {
				// Any credit state other than 0 or 1 leads to the system-error alert.
				mhandler.sendEmptyMessage(SYSTEM_ERR);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	class PhonenumWatcher implements TextWatcher {
		private TextView mTextView;
		boolean isChanged = false;

		public PhonenumWatcher(TextView tv, boolean onlyColor) {
			mTextView = tv;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Each edit that leaves 11 or more characters forming a valid number sends the query
			// again, e.g. deleting and retyping the last digit.
			if (Tools.deleteSpace(s.toString().trim()).length() >= 11) {
				if (isPhonenumber(mTextView, Tools.deleteSpace(s.toString().trim()))) {
					mPhoneNum = Tools.deleteSpace(s.toString().trim());
					phoneAuth2();
				}
			}
		}

		private void phoneAuth2() {
			// Without a connection, a dialog offers Retry, which calls this method again, so
			// checks repeat for as long as the user keeps retrying.
			if (AndroidTools.isNetworkConnected(context)) {
				phoneAuth();
			} else {
				MyAlertDialog.Builder builder = new MyAlertDialog.Builder(context);
				builder.setTitle(getString(R.string.tips));
				builder.setMessage(getString(R.string.wopay_comm_network_not_connected));

				builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						phoneAuth2();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				builder.create().show();
			}
		}

		private void phoneAuth() {
			if (getActivity() != null) {
				showWaitDialog();
				// Type "1" with an empty image code; the reply comes back to the fragment's own
				// bindView.
				mWcp.getSignStatus(mPhoneNum, "1", "", CreditPayLoginFragment.this);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Any edit to the number clears the previous result message.
			resultTip.setText("");// 修改号码时清除提示
			if (Tools.deleteSpace(s.toString().trim()).length() >= 11) {
			} else {
			}
		}
	}

	// Handles the credit-line reply. On success it re-checks the SMS code and then opens the
	// signed screen with mark "002" and the amount from field 201102.
	class CheckLineRequestListener implements OnUiResponseListener {

		public void closeLoadingProgressDialog() {
			((CreditPayActivity) getActivity()).closeLoadingDialog();
		}

		/**
		 * 请在UI线程中调用
		 * 
		 * @param text
		 */
		public void showToast(String text) {
			closeLoadingProgressDialog();
			Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
		}

		public void bindView(HashMap<String, String> map) {
			closeLoadingProgressDialog();
			if (!map.get("return_resultcode").equals("0")) {
				showErrtip(resultTip, map.get("return_reason"));
			} else {
				// mCodeNum is set here, but isCodenum reads the SMS field again by itself.
				mCodeNum = Tools.deleteSpace(etAuth.getText().toString().trim());
				if (isCodenum(resultTip, mCodeNum)) {
					CreditPaySignedFragment frag = new CreditPaySignedFragment(getActivity());
					Bundle myBundle = new Bundle();
					myBundle.putString("credit_iswoclient", isWoClient);
					myBundle.putString("credit_tip", "100");
					myBundle.putString("credit_money", map.get("201102"));
					myBundle.putString("credit_phone", etPhone.getText().toString());
					myBundle.putString("credit_phone_show", etPhone.getText().toString());
					myBundle.putString("mark", "002");
					frag.setArguments(myBundle);
					fragmentSwitchListener.setTitle(R.string.credit_title_creditpaysigned);
					fragmentSwitchListener.fragmentSwitch(frag);
				}
			}
		}
	}

	// Handles the reply to the SMS button's type "0" query. Unlike the fragment's bindView, it
	// leaves the credit state alone and switches no screens; it only stores the serial and
	// restarts the countdown.
	class GetImgCode implements OnUiResponseListener {

		@Override
		public void closeLoadingProgressDialog() {
			((CreditPayActivity) getActivity()).closeLoadingDialog();
		}

		/**
		 * 请在UI线程中调用
		 * 
		 * @param text
		 */
		public void showToast(String text) {
			closeLoadingProgressDialog();
			Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
		}

		public void bindView(HashMap<String, String> map) {

			closeLoadingProgressDialog();
			if (!map.get("return_resultcode").equals("0")) {
				MyLog.e("no admit", "return is " + map.get("return_resultcode"));
				showErrtip(resultTip, map.get("return_reason"));

				if ("-0001".equals(map.get("return_resultcode"))) {
					showErrtip(resultTip, map.get("return_reason"));
				}
			} else {

				mAuthCode = map.get("201105");
				if (mAuthCode != "") {
					application.setAutoCode(map.get("201105"));
				}
				// An empty serial starts no countdown; the SMS button just shows its default "get
				// code" label again.
				if (mAuthCode.length() > 0) {
					etAuth.setFocusableInTouchMode(true);
					etAuth.addTextChangedListener(new AuthcodeTextWatcher(etAuth, false));
					authnoTip.setText("请输入序列号为" + mAuthCode + "对应的短信验证码");

					if (countDown != null) {
						countDown.cancel();
					}
					countDown = new MyCount(120000, 1000);
					countDown.start();
				} else {
					btnAuth.setText(R.string.credit_index_sign_recharge_gain_sms_code);
				}
			}
		}

	}

	/**
	 * 图形验证码
	 */
	private void getYZM() {
		// Downloads the captcha on a new thread because network access cannot run on the main
		// thread. The GET request has a 15-second connect timeout; any status other than 200
		// yields a null stream, and exceptions are printed, leaving the stream null.
		new Thread() {

			private InputStream getImageStream(String path) throws Exception {
				URL url = new URL(path);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("GET");
				if (conn.getResponseCode() == 200) {
					return conn.getInputStream();
				}
				return null;
			}

			public void run() {
				final String IMAGE_URL = RequestUrlBuild.GetXML_YZM(context, mPhoneNum);
				InputStream is = null;
				try {
					is = this.getImageStream(IMAGE_URL);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The image is decoded before the stream is closed; the close is skipped when no
				// stream was opened.
				final Drawable drawable = Drawable.createFromStream(is, "YZM.png");
				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// The activity is captured once; if the fragment has detached, or no drawable was
				// produced, nothing on screen changes.
				final Activity activity = getActivity();
				if (drawable != null && activity != null) {
					// Views may only be changed on the main thread, so the image and listener are
					// set through runOnUiThread.
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mImgCodeBtn.setBackgroundDrawable(drawable);
							// Each tap on the image starts a new download, which replaces this
							// listener in turn.
							mImgCodeBtn.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {

									getYZM();
								}
							});

							if (getActivity() != null) {
								((CreditPayActivity) getActivity()).closeLoadingDialog();
							}
						}
					});

				}
			}
		}.start();
	}

	// Created on the main thread, so messages posted from bindView are handled there.
	// HAS_SIGNED_CREDIT_PAY opens the signed login screen with mark "001" and then clears the
	// phone field.
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String text = null;
			switch (msg.what) {
			case HAS_SIGNED_CREDIT_PAY:
				// 当前用户已签约赊购额度
				CreditWoPayLoginFragment frag = new CreditWoPayLoginFragment(getActivity());
				Bundle myBundle = new Bundle();
				myBundle.putString("credit_iswoclient", isWoClient);
				myBundle.putString("credit_phone", etPhone.getText().toString());
				myBundle.putString("credit_phone_show", etPhone.getText().toString());
				myBundle.putString("mark", "001");
				frag.setArguments(myBundle);
				fragmentSwitchListener.setTitle(R.string.credit_title_creditpaysigned);
				fragmentSwitchListener.fragmentSwitch(frag);
				etPhone.setText("");
				break;
			case SYSTEM_ERR:
				text = "系统故障!";
				break;
			}
			// Only SYSTEM_ERR sets text, so only that case shows the alert.
			if (text != null) {
				showAlertDialog(text);
			}
		}
	};

	// Clears the phone field and hides the view that was tapped; nothing happens when the field is
	// already empty.
	class DelPhoneClick implements View.OnClickListener {

		public void onClick(View v) {
			// 禁止多次连续点击
			if (!ContinuationClickUtils.isFastDoubleClick()) {
				if (etPhone.getText().toString().length() > 0) {
					etPhone.setText("");
					v.setVisibility(View.GONE);
				}
			}
		}
	}

	// Same as DelPhoneClick, but for the SMS-code field.
	class DelCodeClick implements View.OnClickListener {

		public void onClick(View v) {
			// 禁止多次连续点击
			if (!ContinuationClickUtils.isFastDoubleClick()) {
				if (etAuth.getText().toString().length() > 0) {
					etAuth.setText("");
					v.setVisibility(View.GONE);
				}
			}
		}
	}

	// Non-blank image-code text enables the SMS button and attaches the fragment as its listener.
	// Blank text disables both the SMS and query buttons, but their listeners stay attached.
	class ImgCodeTextWatcher implements TextWatcher {
		private TextView mTextView;

		public ImgCodeTextWatcher(TextView tv, boolean onlyColor) {
			mTextView = tv;
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (Tools.deleteSpace(s.toString().trim()).length() > 0) {
				btnAuth.setEnabled(true);
				btnAuth.setOnClickListener(myself);
			} else {
				btnAuth.setEnabled(false);
				btnSearch.setEnabled(false);
			}
		}
	}

	// Updated on every tick of MyCount and read in onCreateView to restore the countdown label.
	private int mTime;// 获取验证码时剩余的时间
	private MyCount countDown;

	class MyCount extends CountDownTimer {
		int cnt;

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			// Seconds to show, e.g. 120000 ms gives 120. onTick shows cnt and then decrements it,
			// so the first tick shows 120 and sets mTime to 119.
			cnt = (int) (millisInFuture / 1000);
		}

		@Override
		public void onFinish() {
			// Expiry increments authCodeCnt (normally from -1 to 0) so the next SMS press
			// re-validates the number. It also re-enables the button and clears the stored serial,
			// so a query after expiry sends an empty serial.
			authCodeCnt++;
			peResultTip = resultTip.getText().toString();
			outTime = "outTime";
			btnAuth.setEnabled(true);
			btnAuth.setText(R.string.credit_index_sign_recharge_gain_sms_code);
			application.setAutoCode("");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btnAuth.setEnabled(false);
			btnAuth.setText(String.valueOf(cnt) + "秒后重新获取");
			btnAuth.setTextSize(14);
			cnt--;
			mTime = cnt;
		}
	}
}
