/*
 * Runs the forgotten-login-password reset for the mobile number passed in the "mobile" extra.
 * Tapping the code button makes two requests in a row: CX05 returns a user id, and YZ04 sends the
 * SMS and returns a code index, which starts a two-minute lockout on the button. Tapping submit
 * checks the form locally, then calls MM10 for a cipher key and MM16 with the code, the index and
 * the encrypted password. A text-change broadcast from the password fields keeps the strength
 * meter and the enabled state of the buttons current. Success shows a dialog that routes by
 * MyApplication.findLogPassParent.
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
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.base.BaseActivity;
import com.unicom.wopay.base.dialog.LoadingDialog;
import com.unicom.wopay.base.dialog.LoginDialog;
import com.unicom.wopay.base.dialog.MyAlertDialog;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.RegExpValidatorUtils;
import com.unicom.wopay.utils.diy.MyEditText;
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

public class NewSafeFindLoginPassActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = NewSafeFindLoginPassActivity.class.getSimpleName();
	
	private Button mBackBtn;
	private TextView mMobileNumEt;	//手机号码
	private MyStrengEditText mNewPassEdt;			//新密码
	private MyStrengEditText mConfirmPassEdt;		//确认密码
	private MyEditText mVifiryCodeEdt;	//短信验证码
	private Button mGetVifiryCodeBtn;
	
	private TextView mLoginPassLevel;
	private TextView mLoginPassLevel1;
	private TextView mLoginPassLevel2;
	private TextView mLoginPassLevel3;
	private TextView mErrorTipsTV;
	private TextView mErrorTipsTV2;
	private Button mSubmitBtn;			//提交
	

	/**
	 * True while a code countdown runs; the broadcast receiver reads it to keep the get-code
	 * button disabled until onFinish clears it.
	 */
	private boolean hasGetVirifyCode = false;
	/**
	 * Read from the "mobile" extra and sent with every request; if it is empty, toUpdatePass stops
	 * at its first check.
	 */
	private String mMobileNum = "";

	/**
	 * Created in initView on the UI thread, so runnables posted to it run there.
	 */
	private Handler handler;
	/**
	 * Code index returned by YZ04; it is sent with MM16 and checked in the countdown's onFinish.
	 */
	private String mVirifyCodeIndex;
	
	/**
	 * Non-null only while a countdown runs; onFinish and onDestroy set it back to null.
	 */
	CountDownTimer mCountdownTimer = null;			//验证码倒计时
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wopay_account_safe_find_pay_pass);
		initView();
	}

	private MySharedPreferences mPres;
	
	private void initView() {

		/**
		 * 设置软键盘的key
		 */
		MyStrengEditText.setLicense(getString(R.string.wopay_keybox_license_nfc));
		
		mPres = new MySharedPreferences(NewSafeFindLoginPassActivity.this);
		handler = new Handler();
		mBackBtn = (Button) findViewById(R.id.backBtn);
		mMobileNumEt = (TextView) findViewById(R.id.wopay_find_mobileNumEt); 		//绑定手机号码
		mNewPassEdt = (MyStrengEditText) findViewById(R.id.newPassEdt);				//新密码输入框
		mNewPassEdt.setEncrypt(true);
		mNewPassEdt.setButtonPress(true);
		mNewPassEdt.setMaxLength(24);
		// The regex allows only letters, digits and the symbols `~!@#$%^, and rejects a password
		// made only of letters or only of those symbols; checkMatch in toUpdatePass applies it.
		mNewPassEdt.setMatchRegex("^(?![a-zA-Z]+$)(?![`~!@#$%^]+$)[A-Za-z0-9`~!@#$%^]+$");
		mNewPassEdt.initPassGuardKeyBoard();
		
		// Set up exactly like the new-password field, so getOutput2 gives comparable values when
		// the two are checked for equality.
		mConfirmPassEdt = (MyStrengEditText) findViewById(R.id.confirmPassEdt); 	//确认密码输入框
		
		mConfirmPassEdt.setEncrypt(true);
		mConfirmPassEdt.setButtonPress(true);
		mConfirmPassEdt.setMaxLength(24);
		mConfirmPassEdt.setMatchRegex("^(?![a-zA-Z]+$)(?![`~!@#$%^]+$)[A-Za-z0-9`~!@#$%^]+$");
		mConfirmPassEdt.initPassGuardKeyBoard();
		mVifiryCodeEdt = (MyEditText) findViewById(R.id.wopay_find_vifiryCodeEdt);	//短信验证码输入框
		mVifiryCodeEdt.setRule(10);	
		mVifiryCodeEdt.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		mLoginPassLevel = (TextView) findViewById(R.id.wopay_find_LoginPassLevel);		//密码安全级别
		mLoginPassLevel1 = (TextView) findViewById(R.id.wopay_find_LoginPassLevel1);	//密碼等級
		mLoginPassLevel2 = (TextView) findViewById(R.id.wopay_find_LoginPassLevel2);	//密碼等級
		mLoginPassLevel3 = (TextView) findViewById(R.id.wopay_find_LoginPassLevel3);	//密碼等級
		
		mGetVifiryCodeBtn = (Button) findViewById(R.id.wopay_find_getVifiryCodeBtn);//获取验证码
		mErrorTipsTV = (TextView) findViewById(R.id.wopay_find_errorTipsTV);
		mErrorTipsTV2 = (TextView) findViewById(R.id.wopay_find_errorTipsTv); //错误提示框
		mSubmitBtn = (Button) findViewById(R.id.wopay_find_submitBtn);	//提交按钮
		
		
		String ittMobile = getIntent().getExtras().getString("mobile");
		
		mMobileNum = getIntent().getExtras().getString("mobile");
		if(!TextUtils.isEmpty(getIntent().getExtras().getString("mobile"))){
			// Only the first and third space-separated parts of the formatted number are shown,
			// with a fixed mask between them.
			String[] ruleStr = RegExpValidatorUtils.getRuleText(ittMobile).split(" ");	   //处理手机绑定的号码
			mMobileNumEt.setText("请输入"+ ruleStr[0] + " **** " + ruleStr[2] + "的短信验证码");
			// The code button and field are enabled only when a number is present; otherwise they
			// stay in whatever state the layout gives them.
			mGetVifiryCodeBtn.setEnabled(true);
			mVifiryCodeEdt.setEnabled(true);
		}
	
		mGetVifiryCodeBtn.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
		
		// Registered here and unregistered in onDestroy, so strength and button updates work only
		// while the activity lives.
		registerBroadcastReciver();
		
		if(!AndroidTools.isNetworkConnected(NewSafeFindLoginPassActivity.this)){
			showToast(getString(R.string.wopay_comm_network_not_connected));
		}else{
			// Focus goes to the mobile view first and then to the code field, so the code field
			// ends up with focus.
			mMobileNumEt.requestFocus();
			mVifiryCodeEdt.requestFocus();
		}
	}

	
	/**
	 * 找回登录密碼操作请求
	 */
	private void toUpdatePass(){
		// Checks run in order and only the first failure is shown. No network request is made
		// until every check passes.
		if(TextUtils.isEmpty(mMobileNum)){
			setErrorTips("请输入需要修改的手机号码");
		}else if(TextUtils.isEmpty(mVifiryCodeEdt.getText().toString())){
			setErrorTips("请输入手机验证码");
		}else if(mNewPassEdt.getOutput3() <= 0){
			setErrorTips("请输入登录密码");
		}else if(mNewPassEdt.getOutput3() < 6){
			setErrorTips("新登录密码6-24位，太长太短都不好哦");
		}else if(mNewPassEdt.checkMatch() == false){
			setErrorTips("新登录密码不能全为字母或符号哦");
		}else if(!mNewPassEdt.getOutput2().equals(mConfirmPassEdt.getOutput2())){
			setErrorTips("新登录密码两遍输入不一样哦");
		}else{ //正确情况下
			// The password is not sent yet; the cipher key must arrive first, and its callback
			// then submits.
			fetchCipherKey();
		}
			
	}
	
	
	/**
	 * 发送短信验证码请求
	 */
	private void requestUserId() {  
		// The "2" passed to CX05 identifies the flow on the server side; MM10 later receives the
		// same literal.
		String loginType = "2";  //登录类型为2
		// Every request in this class shows the shared loading dialog, and each of its callbacks,
		// success or error, closes it first.
		showLoadingDialog();
		String url = RequestUrlBuild.getUrl_CX05(NewSafeFindLoginPassActivity.this);
		String word = RequestXmlBuild.getXML_CX05(NewSafeFindLoginPassActivity.this, loginType, mMobileNum);
		XMLHttpClient req = new XMLHttpClient(NewSafeFindLoginPassActivity.this, 1, url, word,
				new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {
						closeLoadingDialog();
						ResponceXmlBean bean = ResponceXmlAnalyze
								.analyzeXml(response);
						if (bean == null) {
							showToast(getString(R.string.wopay_comm_server_not_responding));
						} else if (!bean.getResultcode().equals("0")) {
							String errorMsg = getString(R.string.wopay_comm_server_request_error);
							if(!TextUtils.isEmpty(bean.getReason())){
								errorMsg = bean.getReason();
							}
							setErrorTips(errorMsg);
						} else {
							if (bean.getResults() != null	&& bean.getResults().size() != 0) {
								
								HashMap<String, String> map = bean
										.getResults().get(0);
								String userId = "";
								// The user id is the value under key 201101 in the first result
								// row; if that key is missing an empty id is still passed on, and
								// sendVerifyCode sends it as it is.
								if (map.containsKey("201101"))
									userId = map.get("201101");
								
								sendVerifyCode(userId);
							} else {
								showToast(getString(R.string.wopay_comm_server_not_data));
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						closeLoadingDialog();
						String state = VolleyErrorHelper.getMessage(error);
						// The Volley error message is turned into display text through HttpState's
						// map, and the result is shown as a toast rather than in the error-tips
						// view.
						String errorMsg = HttpState.getHttpStateMap().get(state);
						showToast(errorMsg);
					}
				});
		 // Tagged with TAG, the same tag as every other request in this class.
		 MyApplication.getInstance().addToRequestQueue(req,TAG);
	}

	
	/**
	 * 发送短信验证码
	 */
	private void sendVerifyCode(String tag2) {
		// The network is checked again here because this runs as the second step, after the CX05
		// reply.
		if (!AndroidTools.isNetworkConnected(NewSafeFindLoginPassActivity.this)) {
			showToast(getString(R.string.wopay_comm_network_not_connected));
		} else {
			showLoadingDialog();
			String url = RequestUrlBuild.getUrl_YZ04(NewSafeFindLoginPassActivity.this);
			String word = RequestXmlBuild.getXML_YZ04(NewSafeFindLoginPassActivity.this,
					mMobileNum,tag2, "", "");
			
			XMLHttpClient req = new XMLHttpClient(NewSafeFindLoginPassActivity.this, 1, url, word,
					new Response.Listener<XmlPullParser>() {
						@Override
						public void onResponse(XmlPullParser response) {
							closeLoadingDialog();
							ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
							if (bean == null) {
								setErrorTips("服务器无响应.");
							} else {
								if ((!TextUtils.isEmpty(bean.getResultcode())) && bean.getResultcode().equals("0")) {
									if (bean.getResults() != null && bean.getResults().size() > 0) {
										HashMap<String, String> map = bean.getResults().get(0);
										String verifyIndex;
										if (map.containsKey("201101")) {
											verifyIndex = (map.get("201101"));
										} else {
											verifyIndex = "";
										}

										// An empty index counts as a failure even when the result
										// code is "0", so no countdown starts and the button stays
										// usable.
										if (!TextUtils.isEmpty(verifyIndex)) {
											// Set only when a countdown starts, since only its
											// onFinish clears this flag.
											hasGetVirifyCode = true;
											mVirifyCodeIndex = verifyIndex;// 验证码流水
											// The button lock and countdown are posted through
											// handler instead of being run inline.
											handler.post(lockGetVifiryCodeBtn);
										} else {
											setErrorTips("验证码获取失败.");
										}
									} else {
										// Unlike the non-"0" branch, this branch replaces the
										// fixed text only when the server sends a reason.
										String errorMsg = "系统未返回数据";
										if (!TextUtils.isEmpty(bean.getReason())) {
											errorMsg = bean.getReason();
										}
										setErrorTips(errorMsg);
									}
								} else {
									// ///错误提示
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
							String errorMsg = HttpState.getHttpStateMap().get(state);
							MyLog.e(TAG, "state:" + state + "===errorMsg:" + errorMsg);
							showToast(errorMsg);
						}
					});

		 MyApplication.getInstance().addToRequestQueue(req,TAG);
		}
	}
	
	/**
	 * 获取密钥
	 */
	private void fetchCipherKey() {
		showLoadingDialog();
		String url = RequestUrlBuild.getUrl_MM10(NewSafeFindLoginPassActivity.this);
		String word = RequestXmlBuild.getXML_MM10(NewSafeFindLoginPassActivity.this,"2",mMobileNum);
		
		XMLHttpClient req = new XMLHttpClient(NewSafeFindLoginPassActivity.this, 1, url,
				word, new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {
						closeLoadingDialog();
						ResponceXmlBean bean = ResponceXmlAnalyze
								.analyzeXml(response);
						if (bean == null) {
							setErrorTips("服务器无响应.");
						} else {
							if ((!TextUtils.isEmpty(bean.getResultcode()))&& bean.getResultcode().equals("0")) {
								if (bean.getResults() != null && bean.getResults().size() > 0) {

									HashMap<String, String> map = bean.getResults().get(0);
									// The key defaults to empty, so a reply without key 201101
									// still goes on to submitting with an empty key.
									cipherKey = "";
									if (map.containsKey("201101")) {
										cipherKey = (map.get("201101"));	
									} else {
										cipherKey = "";
									}
									MyLog.e("cipher","cipher key received");
									// Both fields get the key before submitNewPassword reads
									// getOutput4 from the confirm field, so that output is
									// produced with this key.
									mNewPassEdt.setCipherKey(cipherKey);
									mConfirmPassEdt.setCipherKey(cipherKey);
									
									//进行密码更改
									submitNewPassword();
								} else {
									// ///错误提示
									String errorMsg = "系统未返回数据";

									setErrorTips(errorMsg);
								}
							} else {
								// ///错误提示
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
						String errorMsg = HttpState.getHttpStateMap().get(state);
						MyLog.e(TAG, "state:" + state + "===errorMsg:" + errorMsg);
						showToast(errorMsg);
					}
				});
		// 设置表示请求的Tag
		 MyApplication.getInstance().addToRequestQueue(req,TAG);
	}
	
	/**
	 * 更改登录密码
	 */
	private void submitNewPassword() {
		
		// Sends the number, an empty second field, the typed code, the stored code index and the
		// confirm field's encrypted output.
		showLoadingDialog();
		String url = RequestUrlBuild.getUrl_MM16(NewSafeFindLoginPassActivity.this);
		String word = RequestXmlBuild.getXML_MM16(NewSafeFindLoginPassActivity.this,
				mMobileNum, "",mVifiryCodeEdt.getText().toString(), mVirifyCodeIndex, mConfirmPassEdt.getOutput4());
		MyLog.e(TAG, "mMobileNumEt"+mMobileNum);
		MyLog.e(TAG, "mVirifyCodeIndex"+mVirifyCodeIndex);
		
		XMLHttpClient req = new XMLHttpClient(NewSafeFindLoginPassActivity.this, 1, url,
				word, new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {
						closeLoadingDialog();
						ResponceXmlBean bean = ResponceXmlAnalyze
								.analyzeXml(response);
						if (bean == null) {
							setErrorTips("服务器无响应.");
						} else {
							// Only a result code of "0" counts as success. Anything else shows the
							// server's reason, or "系统错误" if there is none.
							if ((!TextUtils.isEmpty(bean.getResultcode())) && bean.getResultcode().equals("0")) {
								
								//显示成功提示框
								showDialog();
								
							
							} else {
								// ///错误提示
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
						String errorMsg = HttpState.getHttpStateMap().get(state);
						MyLog.e(TAG, "state:" + state + "===errorMsg:" + errorMsg);
						showToast(errorMsg);
					}
				});
	
		 MyApplication.getInstance().addToRequestQueue(req,TAG);
	}
	
	/**
	 * Posted after YZ04 returns an index. It enables and focuses the code field, disables the
	 * button, and runs a countdown of 120001 ms with 1000 ms ticks.
	 */
	Runnable lockGetVifiryCodeBtn = new Runnable() {
		@Override
		public void run() {
			mVifiryCodeEdt.setEnabled(true);
			mVifiryCodeEdt.requestFocus();
			mGetVifiryCodeBtn.setEnabled(false);
			// 倒计时
			mCountdownTimer = new CountDownTimer(120001, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					// Integer division turns the remaining milliseconds into whole seconds, so
					// 45999 ms shows "45秒后重新获取".
					mGetVifiryCodeBtn.setText(millisUntilFinished / 1000
							+ "秒后重新获取");
				}

				@Override
				public void onFinish() {
					mGetVifiryCodeBtn.setEnabled(true);
					hasGetVirifyCode = false;
					mGetVifiryCodeBtn.setText("获取验证码");
					// The code field is disabled and cleared only if no index was ever stored;
					// after a successful send it stays usable once the countdown ends.
					if (TextUtils.isEmpty(mVirifyCodeIndex)) {
						mVifiryCodeEdt.setEnabled(false);
						mVifiryCodeEdt.setText("");
					}
					mCountdownTimer = null;
				}
			}.start();

		}
	};
	String cipherKey = "";
	LoadingDialog loadDialog = null;

	/**
	 * One LoadingDialog is created lazily and reused for every request. Because it is not
	 * cancelable and ignores touches outside, only closeLoadingDialog dismisses it in practice.
	 */
	private void showLoadingDialog() {
		if (loadDialog == null) {
			loadDialog = new LoadingDialog(NewSafeFindLoginPassActivity.this);
			loadDialog.setCancelable(false);
			loadDialog.setCanceledOnTouchOutside(false);
			loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
		}

		loadDialog.show();
	}

	/**
	 * Safe to call before any dialog exists: it does nothing while loadDialog is null.
	 */
	private void closeLoadingDialog() {
		if (loadDialog != null) {
			loadDialog.dismiss();
		}
	}

	private void showToast(String message) {
		MyToastHelper.makeText(NewSafeFindLoginPassActivity.this, message, MyToastHelper.LENGTH_LONG)
				.setAnimation(R.style.toast_anim).show();
	}
	
	

	/**
	 * An empty message hides the tips view, and any other message shows it. Only mErrorTipsTV2 is
	 * used, and mErrorTipsTV is never written.
	 */
	private void setErrorTips(String message) {
		mErrorTipsTV2.setText(message);
		if (TextUtils.isEmpty(message)) {
			mErrorTipsTV2.setVisibility(View.GONE);
		} else {
			mErrorTipsTV2.setVisibility(View.VISIBLE);
		}
	}
			
	/**
	 * 注册广播
	 */
	private void registerBroadcastReciver() {
		MyLog.e(TAG, "registerBroadcastReciver");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("com.unicom.wopay.utils.broadcast.textChange");
		this.registerReceiver(myBR, intentFilter);
	}

	/**
	 * 注销广播
	 */
	private void unRegisterBroadcastReciver() {
		MyLog.e(TAG, "unRegisterBroadcastReciver");
		// Any exception from unregistering is ignored, so onDestroy still goes on to cancel the
		// timer and call super.
		try {
			unregisterReceiver(myBR);
		} catch (Exception e) {

		}
	}

	@Override
	protected void onDestroy() {
		unRegisterBroadcastReciver();
		// Cancelling stops further onTick and onFinish calls, which would otherwise keep touching
		// this activity's views after it is destroyed.
		if (mCountdownTimer != null) {
			mCountdownTimer.cancel();
			mCountdownTimer = null;
		}
		super.onDestroy();
	}

	BroadcastReceiver myBR = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.unicom.wopay.utils.broadcast.textChange")) {
				// Only the new-password field's level drives the meter: 3 fills all three bars
				// with the first color, 2 fills two, 1 fills one, and any other value clears all
				// bars and the label.
				int payLevel = mNewPassEdt.getPassLevel()[0];
				if (payLevel == 3) {
					mLoginPassLevel1.setBackgroundColor(Color
							.parseColor("#6eaf10"));
					mLoginPassLevel2.setBackgroundColor(Color
							.parseColor("#6eaf10"));
					mLoginPassLevel3.setBackgroundColor(Color
							.parseColor("#6eaf10"));
					mLoginPassLevel.setText("高");
				} else if (payLevel == 2) {
					mLoginPassLevel1.setBackgroundColor(Color
							.parseColor("#6eaf10"));
					mLoginPassLevel2.setBackgroundColor(Color
							.parseColor("#6eaf10"));
					mLoginPassLevel3.setBackgroundColor(Color
							.parseColor("#f2f2f2"));
					mLoginPassLevel.setText("中");
				} else if (payLevel == 1){
					mLoginPassLevel1.setBackgroundColor(Color
							.parseColor("#6eaf10"));
					mLoginPassLevel2.setBackgroundColor(Color
							.parseColor("#f2f2f2"));
					mLoginPassLevel3.setBackgroundColor(Color
							.parseColor("#f2f2f2"));
					mLoginPassLevel.setText("低");
				}else{
					mLoginPassLevel1.setBackgroundColor(Color
							.parseColor("#f2f2f2"));
					mLoginPassLevel2.setBackgroundColor(Color
							.parseColor("#f2f2f2"));
					mLoginPassLevel3.setBackgroundColor(Color
							.parseColor("#f2f2f2"));
					mLoginPassLevel.setText("");
				}
				
				// Submit is enabled only when both password fields have a non-empty getOutput2;
				// toUpdatePass then does the full checks.
				if(!TextUtils.isEmpty(mNewPassEdt.getOutput2()) && !TextUtils.isEmpty(mConfirmPassEdt.getOutput2())){
					mSubmitBtn.setEnabled(true);
				}else{
					
					mSubmitBtn.setEnabled(false);
				}
				
				// The get-code button is re-enabled on each text change only when a number exists
				// and no countdown is running. Otherwise it is disabled, while the code field is
				// left as it is.
				if(!TextUtils.isEmpty(mMobileNum) && !hasGetVirifyCode){
					mGetVifiryCodeBtn.setEnabled(true);
					mVifiryCodeEdt.setEnabled(true);
				}else{
					mGetVifiryCodeBtn.setEnabled(false);
				}
				
				
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Views are told apart by id, since this activity is the one listener for all three
		// buttons.
		if(v.getId() == R.id.wopay_find_getVifiryCodeBtn){
			requestUserId();
		}else if(v.getId() == R.id.wopay_find_submitBtn){
			toUpdatePass();
		}else if(v.getId() == R.id.backBtn){
			finish();
		}
	}
	
	/**
	 * 成功提示框
	 */
	private void showDialog() {
		MyAlertDialog.Builder alertBuilder = new MyAlertDialog.Builder(NewSafeFindLoginPassActivity.this);
		alertBuilder.setTitle("温馨提示");
		alertBuilder.setMessage("找回登录密码成功");
		
		alertBuilder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						Intent intent = new Intent();
						// The target depends on the class name stored in
						// MyApplication.findLogPassParent. If none of the three names match, the
						// activity simply finishes.
						if(MyApplication.findLogPassParent.equals(LoginActivity.class.getName())){
							intent.setClassName(NewSafeFindLoginPassActivity.this,LoginActivity.class.getName());
							// Spaces are removed from the number before it is handed back to the
							// login screen.
							intent.putExtra("mobile", mMobileNum.replace(" ", ""));
							startActivity(intent);
						}else if(MyApplication.findLogPassParent.equals(LoginDialog.class.getName())){
							Class<?> className;
							try {
								// The target activity is loaded by class name at runtime; if it
								// cannot be found, the handler returns before finish and this
								// screen stays open.
								className = Class.forName("cn.sysavex.wallet.login.MainActivity");
							
								if (className == null)
									return;
								Intent itt=new Intent(NewSafeFindLoginPassActivity.this, className);
								itt.putExtra("modify_password", true);
								// CLEAR_TOP with SINGLE_TOP brings an existing instance forward
								// with the modify_password extra instead of stacking a new one.
								itt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(itt);
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
								return;
							}
						}else if(MyApplication.findLogPassParent.equals(NewSafeAccountActivity.class.getName())){
							Class<?> className;
							try {
								className = Class.forName("cn.sysavex.wallet.login.MainActivity");
							
								if (className == null)
									return;
								Intent itt=new Intent(NewSafeFindLoginPassActivity.this, className);
								itt.putExtra("modify_password", true);
								itt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(itt);
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
								return;
							}
						}
						
						// Reached only when no class lookup failed, so the reset screen closes
						// after the next screen is started.
						finish();
					}
				});

		alertBuilder.create().show();
	}
	
}
