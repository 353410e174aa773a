/*
 * Login screen for credit pay that checks the user's login password, then either opens the account
 * info screen or sends a sign request, depending on the stored credit state. A login click runs
 * two chained POSTs: CX07 gets a session ID from its first result row, then DL04 sends the phone,
 * the password and that session ID, saves the returned profile into myPrefs and posts LOGIN_OK to
 * handler. The handler routes by myPrefs.getCreditState(). When that state is not 1 it calls
 * mWcp.sendSignRequest, whose outcome reaches SignRequestResponseListener and opens the success or
 * failure dialog. The phone, credit ID and password hint come from the "mark" argument read in
 * loadData.
 */
package com.unicom.wopay.creditpay.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.account.bean.UserInfoBean;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.ContinuationClickUtils;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.Tools;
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
 * 沃支付信用支付登录界面
 */
@SuppressLint({ "ValidFragment", "HandlerLeak" })
public class CreditWoPayLoginFragment extends BaseFragment implements
		View.OnClickListener, OnUiResponseListener {
	TextView tvPhone, mPwdError, mLoginTip;
	MyStrengEditText etPwd;
	Button btnLogin;
	// Message codes for handler: DL04 posts LOGIN_OK after saving the login result, and LOGIN_ERR
	// expects msg.obj to hold an error string.
	static final int LOGIN_OK = 100;
	static final int LOGIN_ERR = 101;
	private String mPhone;
	String mId;
	String mHint;
	Button mTryBtn,mCancleBtn, mBack, mCloseBtn;
	Dialog signedOkDialog;
	Dialog signedfailDialog;
	public 	boolean 	isRunning ;
	// Each branch first closes the loading dialog opened in CX07.
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN_OK:
				closeLoadingProgressDialog();
				//非签约--登陆成功--走签约申请短信确认流程
				if(myPrefs.getCreditState() != 1 && hasNetWork(CreditWoPayLoginFragment.this)){
	        		showWaitDialog();
	        		// The sign result comes back through signrequestListener.bindView, which shows
	        		// the success or failure dialog; the phone is sent with spaces removed.
	        		mWcp.sendSignRequest(Tools.deleteSpace(mPhone), mId, BUSSINESS_TYPE, "0", signrequestListener);
	        	}
				if(myPrefs.getCreditState() == 1){//签约--登陆成功--直接进入主界面
					// Passes mark "001" and the stored approval flag to the account info screen,
					// which is then swapped in through fragmentSwitchListener.
					CreditAccountInfoFragment frag  = new CreditAccountInfoFragment(context);
					Bundle b = new Bundle();
					b.putString("mark", "001");
				b.putString("isRealName", myPrefs.getAppRove());
					frag.setArguments(b);
					fragmentSwitchListener.fragmentSwitch(frag);
				}
				break;

			case LOGIN_ERR:
				closeLoadingProgressDialog();
				// msg.obj must be non-null; the second "___"-separated segment is shown, e.g.
				// "error_999_CX05___msg" shows "msg".
				String content = msg.obj.toString();
				if(content.startsWith("error_999_CX05")){
					mPwdError.setText(content.split("___")[1]);
				}else if(content.contains("___")){
					mPwdError.setText(content.split("___")[1]);
				}else if(content.contains("error_no_network")){
					mPwdError.setText(context.getString(R.string.no_network));
				}
				break;
			}
		}
	};
	// One listener instance is shared by the first sign request and every retry from the failure
	// dialog.
	SignRequestResponseListener signrequestListener = new SignRequestResponseListener();

	public CreditWoPayLoginFragment(Context context) {
		super(context);
	}

	/**
	 * 业务类型
	 */
	private static String BUSSINESS_TYPE = "01";

	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);
	}
	TextView mFailResult;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		fragmentSwitchListener.setTitle(R.string.credit_title_creditsignedlogin);
		isRunning = true;
		View view = inflater.inflate(R.layout.wopay_creditpay_signed_login,
				null);

		MyStrengEditText.setLicense(getString(R.string.wopay_keybox_license_nfc));

		// mLoginTip and tvPhone are looked up before loadData because it writes text into both.
		mLoginTip = (TextView) view.findViewById(R.id.cerdit_singed_login_tip);

		tvPhone = (TextView) view.findViewById(R.id.credit_wopay_login_phone_tv);
		loadData();

		etPwd = (MyStrengEditText) view.findViewById(R.id.credit_wopay_login_pwd_et);
		etPwd.setEncrypt(true);
		etPwd.setButtonPress(true);
		etPwd.setMaxLength(24);
		etPwd.initPassGuardKeyBoard();
		// Enables login only while the secure field reports a positive getOutput3(), and clears
		// the shown error on each change; it uses btnLogin and mPwdError, which are assigned below
		// before the user can type.
		etPwd.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(MyStrengEditText mSecEdit) {
				if (mSecEdit.getOutput3() > 0) {
					btnLogin.setEnabled(true);
				} else {
					btnLogin.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				mPwdError.setText("");			
			}

			// Delegates to the overload above with etPwd, since the Editable itself is not used.
			public void afterTextChanged(Editable s) {
				afterTextChanged(etPwd);
				
			}
		});
		// mHint comes from loadData above; a mark other than 001, 002 or 003 leaves it null.
		etPwd.setHint(mHint);
		btnLogin = (Button) view.findViewById(R.id.credit_wopay_login_btn);
		// Starts disabled until the watcher sees input.
		btnLogin.setEnabled(false);
		btnLogin.setOnClickListener(this);
		mPwdError = (TextView) view.findViewById(R.id.credit_wopay_login_error_tip);
		return view;
	}
	/**
	 * 赋值
	 */
	private void loadData() {
		
		// getArguments() must be non-null. Mark 002 or 003 takes the phone and the space-stripped
		// credit ID from the arguments, 001 sets the phone and the login tip, and with no mark the
		// phone comes from myPrefs and tvPhone keeps its layout text.
		if(getArguments().getString("mark") != null){//信用支付新用户
			if(getArguments().getString("mark").equals("002")){
				mPhone = getArguments().getString("credit_phone");
				mId = Tools.deleteSpace(getArguments().getString("credit_id"));
				tvPhone.setText(mPhone);
				
				mHint = "登录密码（证件号后六位）";
			}
			if (getArguments().getString("mark").equals("001")){//信用支付老用户
	 
				mPhone = myPrefs.getMobile();
				mPhone = getArguments().getString("credit_phone");
				tvPhone.setText(mPhone);
				mHint = "沃支付登录密码";
				mLoginTip.setText("您已开通信用支付功能，请登录查看");
			}
			
			if(getArguments().getString("mark").equals("003")){//信用支付老用户
				mPhone = getArguments().getString("credit_phone");
				mId = Tools.deleteSpace(getArguments().getString("credit_id"));
				tvPhone.setText(mPhone);
				mHint = "沃支付登录密码";
			}
		}else{
			mPhone = myPrefs.getMobile();
			mHint = "沃支付登录密码";
		}
	}

	@Override
	public void closeLoadingProgressDialog() {
		// getActivity() is null once the fragment is detached, so a late response does nothing
		// here.
		if (getActivity() != null) {
			((CreditPayActivity) getActivity()).closeLoadingDialog();
		}
	}

	@Override
	public void showToast(String tip) {
		closeLoadingProgressDialog();
		Toast.makeText(getActivity(), tip, Toast.LENGTH_SHORT).show();
	}

	// Left empty: sign results are handled by signrequestListener instead.
	@Override
	@SuppressLint("NewApi")
	public void bindView(HashMap<String, String> map) {

	}

	private void showWaitDialog() {
		((CreditPayActivity) getActivity()).showLoadingDialog();
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		  // Ignores clicks that ContinuationClickUtils flags as a fast double click.
		  if (ContinuationClickUtils.isFastDoubleClick()) {
	            return;
	        }
		if (v.getId() == R.id.credit_wopay_login_btn) {
			CX07();
		}
	}

	private String getAndSaveLoginType() {
		return "1";// Android
	}

	// First login step: shows the loading dialog, which stays up until DL04, the handler or an
	// error path closes it, and posts CX07 with an empty parameter.
	private void CX07() {
		((CreditPayActivity) getActivity()).showLoadingDialog();//弹出滚动框
		String url = RequestUrlBuild.getUrl_CX07(getActivity());
 
		final String word = RequestXmlBuild.getXML_CX07(getActivity(), "");
		XMLHttpClient req = new XMLHttpClient(getActivity(), Request.Method.POST,
				url, word, new Response.Listener<XmlPullParser>() {

					@Override
					public void onResponse(XmlPullParser response) {
						
						ResponceXmlBean bean = ResponceXmlAnalyze
								.analyzeXml(response);
						// A response that cannot be parsed only closes the dialog, with no
						// message.
						if (bean == null) {
							((CreditPayActivity) getActivity())
									.closeLoadingDialog();
							return;
						}

						// Result codes 0 and 1 both count as success here, while DL04 accepts only
						// 0; the session ID is the 201101 value of the first result row.
						if (bean.getResultcode().equals("0")
								|| bean.getResultcode().equals("1")) {// 交易成功

							if (bean.getResults() != null
									&& bean.getResults().size() > 0) {

								String sessionID = bean
										.getResults().get(0).get("201101");
								DL04(sessionID);
							} else {// 没有返回结果
								((CreditPayActivity) getActivity())
										.closeLoadingDialog();
							}
						} else {// 交易失败

							((CreditPayActivity) getActivity())
									.closeLoadingDialog();

							// The reason is shown under the password field; an empty reason leaves
							// the previous text.
							if (!TextUtils.isEmpty(bean.getReason())) {
								mPwdError.setText(bean.getReason());
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						((CreditPayActivity) getActivity())
								.closeLoadingDialog();

						// The Volley error text is mapped to a user message through HttpState's
						// table, logged, then shown as a toast, which closes the dialog again.
						String state = VolleyErrorHelper.getMessage(error);
						String errorMsg = HttpState.getHttpStateMap().get(state);
						MyLog.e("TAG", "state:"+state+"===errorMsg:"+ errorMsg);
						showToast(errorMsg);
					}

				});
		// Both login requests are queued under the tag "TAG".
		MyApplication.getInstance().addToRequestQueue(req, "TAG");
	}

	// Second login step: sends the phone without spaces, the password from getOutput2() and the
	// session ID from CX07.
	private void DL04(final String sessionID) {
		final String password = etPwd.getOutput2();
		String url = RequestUrlBuild.getUrl_DL04(getActivity());

		final String word = RequestXmlBuild.getXML_DL04(getActivity(), "1",
				"1", Tools.deleteSpace(mPhone), password, "", "1",
				sessionID);
		XMLHttpClient req = new XMLHttpClient(getActivity(), Request.Method.POST,
				url, word, new Response.Listener<XmlPullParser>() {

					@Override
					public void onResponse(XmlPullParser response) {
						ResponceXmlBean bean = null;

						bean = ResponceXmlAnalyze.analyzeXml(response);
						if (bean == null) {
							((CreditPayActivity) getActivity())
									.closeLoadingDialog();
							return;
						}

						if (bean.getResultcode().equals("0")) {// 交易成功

							if (bean.getResults() != null
									&& bean.getResults().size() > 0) {

								// The first result row holds profile fields 201101 to 201121; each
								// passes through Tools.convertObject before it is stored.
								HashMap<String, String> map = bean.getResults()
										.get(0);

								String _201101 = Tools.convertObject(map
										.get("201101"));// 手机号
								String _201102 = Tools.convertObject(map
										.get("201102"));// 证件类型
								String _201103 = Tools.convertObject(map
										.get("201103"));// 证件号码
								String _201104 = Tools.convertObject(map
										.get("201104"));// 开户名
								String _201105 = Tools.convertObject(map
										.get("201105"));// 客户编码
								String _201106 = Tools.convertObject(map
										.get("201106"));// 信用状态
								String _201107 = Tools.convertObject(map
										.get("201107"));// 客户账户
								String _201108 = Tools.convertObject(map
										.get("201108"));// 账户余额
								String _201109 = Tools.convertObject(map
										.get("201109"));// 客户地址
								String _201110 = Tools.convertObject(map
										.get("201110"));// token
								String _201111 = Tools.convertObject(map
										.get("201111"));// 邮箱
								String _201112 = Tools.convertObject(map
										.get("201112"));// 客户类型
								String _201113 = Tools.convertObject(map
										.get("201113"));// 客户等级
								String _201114 = Tools.convertObject(map
										.get("201114"));// 多月欠费标识
								String _201115 = Tools.convertObject(map
										.get("201115"));
								String _201116 = Tools.convertObject(map
										.get("201116"));
								String _201117 = Tools.convertObject(map
										.get("201117"));
								String _201118 = Tools.convertObject(map
										.get("201118"));
								String _201119 = Tools.convertObject(map
										.get("201119"));
								String _201120 = Tools.convertObject(map
										.get("201120"));
								String _201121 = Tools.convertObject(map
										.get("201121"));

								String _301101 = "";
								String _301102 = "";
								String _301103 = "";
								String _301104 = "";
								String _301105 = "";
								// A second row, when present, adds 301101 to 301105; otherwise
								// these stay empty and their setters are not called on the bean.
								if (bean.getResults().size() > 1) {
									// 签约用户独有信息
									HashMap<String, String> map2 = bean
											.getResults().get(1);
									_301101 = Tools.convertObject(map2
											.get("301101"));// /话费余额
									_301102 = Tools.convertObject(map2
											.get("301102"));// 有效电子券数量
									_301103 = Tools.convertObject(map2
											.get("301103"));// 待返还话费余额
									_301104 = Tools.convertObject(map2
											.get("301104"));// 白名单标识
									_301105 = Tools.convertObject(map2
											.get("301105"));// 白名单内容
								}

								UserInfoBean user = new UserInfoBean();
								user.set_201101(_201101);
								user.set_201102(_201102);
								user.set_201103(_201103);
								user.set_201104(_201104);
								user.set_201105(_201105);
								user.set_201106(_201106);
								user.set_201107(_201107);
								user.set_201108(_201108);
								user.set_201109(_201109);
								user.set_201110(_201110);
								user.set_201111(_201111);
								user.set_201112(_201112);
								user.set_201113(_201113);
								user.set_201114(_201114);
								user.set_201115(_201115);
								user.set_201116(_201116);
								user.set_201117(_201117);
								user.set_201118(_201118);
								user.set_201119(_201119);
								user.set_201120(_201120);
								user.set_201121(_201121);

								if (bean.getResults().size() > 1) {
									user.set_301101(_301101);
									user.set_301102(_301102);
									user.set_301103(_301103);
									user.set_301104(_301104);
									user.set_301105(_301105);
								}

								// Profile, mobile, password, session ID and the SSO value from
								// 201110 are saved before LOGIN_OK so the handler reads current
								// preferences; the login phone takes the raw 201104 value without
								// convertObject.
								myPrefs.setUserInfo(user);

								myPrefs.setMobile(mPhone);
								myPrefs.setPass(password);

								myPrefs.setUserNumber(_201101);
								myPrefs.setSessionID(sessionID);
								myPrefs.setSSOID(_201110);
								myPrefs.setLoginPhone(map.get("201104"));

								myPrefs.setLoginState(1);
								// The loading dialog stays open until the handler closes it.
								handler.sendEmptyMessage(LOGIN_OK);
							} else {// 没有返回结果
								((CreditPayActivity) getActivity())
										.closeLoadingDialog();
								mPwdError.setText("服务器未返回数据.");
							}
						} else {// 交易失败
							((CreditPayActivity) getActivity())
									.closeLoadingDialog();
							// Falls back to the fixed server-error text when no reason is given.
							String tips = "服务器异常";
							if (!TextUtils.isEmpty(bean.getReason())) {
								tips = bean.getReason();
							}
							mPwdError.setText(tips);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						((CreditPayActivity) getActivity())
								.closeLoadingDialog();
						String state = VolleyErrorHelper.getMessage(error);
						String errorMsg = HttpState.getHttpStateMap().get(state);
						MyLog.e("TAG", "state:"+state+"===errorMsg:"+ errorMsg);
						showToast(errorMsg);	

					}

				});
		MyApplication.getInstance().addToRequestQueue(req, "TAG");
	}
	
	/**
	 * 签约成功
	 */
	public void showSignedOkDialog(Boolean cancelAble) {

		// The dialog is built once and reused, so cancelAble only takes effect on the first call.
		if (signedOkDialog == null) {
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.wopay_creditpay_signed_ok, null);
			
			// Only the inner wopay_creditpay_signed_ok view becomes the dialog content.
			View layout1 = v.findViewById(R.id.wopay_creditpay_signed_ok);
			
			mCloseBtn = ((Button) v.findViewById(R.id.wopay_creditpay_signed_ok_btn));
			// Close dismisses the dialog and opens the account info screen with mark 001; the back
			// button only dismisses.
			mCloseBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					signedOkDialog.dismiss();
					CreditAccountInfoFragment frag  = new CreditAccountInfoFragment(context);
					Bundle b = new Bundle();
					b.putString("mark", "001");
				b.putString("isRealName", myPrefs.getAppRove());
					frag.setArguments(b);
					fragmentSwitchListener.fragmentSwitch(frag);
				}
			});
			// mBack is shared with the failure dialog and holds whichever back button was built
			// last.
			mBack =  (Button) v.findViewById(R.id.wopay_credit_singedok_backBtn);
			mBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					signedOkDialog.dismiss();
				}
			});
	
			
			signedOkDialog = new Dialog(getActivity(), R.style.myFullHeightWhiteDialog);
			signedOkDialog.setCancelable(cancelAble);
			signedOkDialog.setContentView(layout1);
		}

		if (!signedOkDialog.isShowing()) {
			signedOkDialog.show();
		}
	}
	/**
	 * 签约失败
	 */
	public void showSignedfailDialog(Boolean cancelAble,String textview) {

		// Built once like the success dialog, so cancelAble is fixed at first creation; the reason
		// text is refreshed on every call further down.
		if (signedfailDialog == null) {
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.wopay_creditpay_signed_fail, null);
			
			View layout1 = v.findViewById(R.id.wopay_creditpay_signed_fail);
			mFailResult = ((TextView) v.findViewById(R.id.wopay_creditpay_signed_failreason_tip));
			mFailResult.setText(textview);
			
			// The cancel button gets a rectangle background with a 1-pixel black stroke.
			GradientDrawable drawable = new GradientDrawable();
			drawable.setShape(GradientDrawable.RECTANGLE);	 
			drawable.setStroke(1,Color.BLACK);
			
			mCancleBtn = ((Button) v.findViewById(R.id.wopay_creditpay_signed_cancel_btn));
			mCancleBtn.setBackgroundDrawable(drawable); 
			mCancleBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					signedfailDialog.dismiss();
				}
			});
			mTryBtn = ((Button) v.findViewById(R.id.wopay_creditpay_signed_retry_btn));
			mTryBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Retry resends the sign request with the same arguments and listener, without
					// dismissing this dialog or showing the loading dialog.
					mWcp.sendSignRequest(Tools.deleteSpace(mPhone), mId, BUSSINESS_TYPE, "0", signrequestListener);
				}
			});

			mBack =  (Button) v.findViewById(R.id.wopay_credit_singedfaile_backBtn);
			mBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					signedfailDialog.dismiss();
				}
			});
			
			signedfailDialog = new Dialog(getActivity(), R.style.myFullHeightWhiteDialog);
			signedfailDialog.setCancelable(cancelAble);
			signedfailDialog.setContentView(layout1);
		}

		mFailResult.setText(textview);
		if (!signedfailDialog.isShowing()) {
			signedfailDialog.show();
		}
	}
	
	/**
	 * 信用支付接口回调监听
	 */
	 class SignRequestResponseListener implements OnUiResponseListener{

		@Override
		public void closeLoadingProgressDialog() {
			((CreditPayActivity)context).closeLoadingDialog();
		}

		@Override
		public void showToast(String tip) {
			closeLoadingProgressDialog();
		    Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void bindView(HashMap<String, String> map) {
			closeLoadingProgressDialog();
			// return_resultcode must be present. Code 0 sets credit state 1, stores customer
			// number 201117 and login phone 201101, and shows a non-cancelable success dialog; any
			// other code shows the reason as a toast and in the failure dialog.
			if(map.get("return_resultcode").equals("0")){
				//签约成功
				  myPrefs.setCreditState(1);
				  myPrefs.setCreditCustomerNo(map.get("201117"));
				  myPrefs.setLoginPhone(map.get("201101"));
				  showSignedOkDialog(false);
			}else{
				showToast(map.get("return_reason"));
				showSignedfailDialog(false,map.get("return_reason"));
			}
		}
		
	}
}
