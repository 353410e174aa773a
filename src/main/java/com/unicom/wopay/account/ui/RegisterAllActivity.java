/*
 * Runs the screen where a user registers a new account, or activates one when started with a title
 * other than 用户注册, using a phone number, a verification code and separate login and payment
 * passwords. The code button calls requestRegisterVerifyCode or requestActivationVerifyCode. A
 * successful reply stores virifyCodeIndex and starts a 120-second lockout. The submit button runs
 * toRigster's checks, then requestCipherKey; its reply calls submitRegistration, and that call's
 * success calls toNext. A broadcast receiver, registered only while the activity is resumed,
 * redraws the password strength bars and enables both buttons on text-change broadcasts, while
 * virifyCodeIndex survives recreation through the saved state bundle.
 */
package com.unicom.wopay.account.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.base.ExtBaseActivity;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.ContinuationClickUtils;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.RegExpValidatorUtils;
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
 *
 * 注册界面
 *
 */
@SuppressLint("NewApi")
public class RegisterAllActivity extends ExtBaseActivity {

	private static final String TAG = RegisterAllActivity.class.getSimpleName();

	MySharedPreferences prefs;
	EditText mobileTV;
	/**
	 * errorTipsTV shows phone and verification code messages through setErrorTips; errorTipsTV2
	 * shows password messages through setErrorTips2.
	 */
	TextView errorTipsTV, errorTipsTV1 ,errorTipsTV2;
	MyEditText mobileEdt;
	MyEditText vifiryCodeEdt;				//验证码
	MyStrengEditText loginPassEdt;			//登录密码
	MyStrengEditText confirmLoginPassEdt;	//确认登录密码
	MyStrengEditText payPassEdt;			//支付密码
	MyStrengEditText confirmPayPassEdt;		//确认支付密码
	/**
	 * Number as last read by toRigster or submitRegistration; requestCipherKey sends this field,
	 * so toRigster must set it before that request is made.
	 */
	String mobile = "";
	/**
	 * loginPassLevel and payPassLevel hold the 高/中/低 text, while the numbered views are three bars
	 * coloured by the receiver.
	 */
	TextView loginPassLevel;
	TextView loginPassLevel1;
	TextView loginPassLevel2;
	TextView loginPassLevel3;
	TextView payPassLevel;
	TextView payPassLevel1;
	TextView payPassLevel2;
	TextView payPassLevel3;
	Button getVifiryCodeBtn;
	Button submitBtn;
	Button backBtn;
	TextView titleTv;
	/**
	 * Replaced by the intent's title extra; later compared with 用户激活 to pick the code button's
	 * idle label and the index sent with YZ07.
	 */
	String title = "用户注册";

	@Override
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	protected void onCreate(Bundle savedInstanceState) {

		// Set before setContentView inflates the layout that creates the MyStrengEditText fields.
		MyStrengEditText.setLicense(getString(R.string.wopay_keybox_license_nfc));

		setContentView(R.layout.wopay_account_register_all);
		super.onCreate(savedInstanceState);
		
		prefs = new MySharedPreferences(this);
		// A code index saved before recreation is kept, so the user can still submit without
		// requesting a new code; an empty saved value is ignored.
		if(savedInstanceState != null){
			if(savedInstanceState.containsKey("codeindex")){
				if(!TextUtils.isEmpty(savedInstanceState.getString("codeindex"))){
					virifyCodeIndex =  savedInstanceState.getString("codeindex");
				}
			}
		}


		// Any title extra other than 用户注册 switches the screen into activation mode, which changes
		// the code request, the submit label and where toRigster reads the number.
		if(getIntent().hasExtra("title")){
			if(!getIntent().getStringExtra("title").equals("用户注册")){
				isActive = true;
			}
			title = getIntent().getStringExtra("title");
		}
		titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText(title);
		
		mobileTV = (EditText) findViewById(R.id.mobileTV);
		errorTipsTV = (TextView) findViewById(R.id.errorTipsTV);
		errorTipsTV1 = (TextView) findViewById(R.id.errorTipsTV1);
		errorTipsTV2 = (TextView) findViewById(R.id.errorTipsTV2);

		//返回键
        backBtn = (Button) findViewById(R.id.wopay_account_register_1_backBtn);
        backBtn.setOnClickListener(this);
		
		//手机号
		mobileEdt = (MyEditText) findViewById(R.id.mobileEdt);
		mobileEdt.setInputType(InputType.TYPE_CLASS_NUMBER);
		mobileEdt.setRule(1);
		// In activation mode the number is shown in mobileTV and also copied into the hidden,
		// disabled mobileEdt, because the receiver and submitRegistration still read mobileEdt.
		if(isActive){
			if(getIntent().hasExtra("mobile")){
				MyLog.e("active", "isactive is "+isActive);

				mobileTV.setText(getIntent().getStringExtra("mobile"));
				mobileEdt.setText(getIntent().getStringExtra("mobile"));
				mobileEdt.setEnabled(false);
				mobileEdt.setVisibility(View.GONE);
				mobileTV.setVisibility(View.VISIBLE);
			}
		}

		//验证码
		vifiryCodeEdt = (MyEditText) findViewById(R.id.vifiryCodeEdt);
		vifiryCodeEdt.setRule(10);
		vifiryCodeEdt.setInputType(InputType.TYPE_CLASS_NUMBER);
		getVifiryCodeBtn = (Button) findViewById(R.id.getVifiryCodeBtn);
		getVifiryCodeBtn.setOnClickListener(this);
		
		
		// A non-empty number from getNFCPhone replaces the input the same way and enables the code
		// button at once; onClick later refuses any other number.
		String simphone = MyApplication.getNFCPhone();
		if(!TextUtils.isEmpty(simphone)){
			mobileTV.setText(simphone);
			mobileEdt.setText(simphone);
			mobileEdt.setVisibility(View.GONE);
			mobileTV.setVisibility(View.VISIBLE);
			getVifiryCodeBtn.setEnabled(true);
		}

		//初始化登录密码
		loginPassEdt = (MyStrengEditText) findViewById(R.id.newPassEdt);
		// Login fields accept only letters, digits and the symbols `~!@#$%^.
		loginPassEdt.setMatchRegex("^[A-Za-z0-9`~!@#$%^]+$");
		loginPassEdt.setEncrypt(true);
		loginPassEdt.setButtonPress(true);
		loginPassEdt.setMaxLength(24);
		loginPassEdt.initPassGuardKeyBoard();

		confirmLoginPassEdt = (MyStrengEditText) findViewById(R.id.confirmPassEdt);
		confirmLoginPassEdt.setMatchRegex("^[A-Za-z0-9`~!@#$%^]+$");
		confirmLoginPassEdt.setEncrypt(true);
		confirmLoginPassEdt.setButtonPress(true);
		confirmLoginPassEdt.setMaxLength(24);
		confirmLoginPassEdt.initPassGuardKeyBoard();

		payPassEdt = (MyStrengEditText) findViewById(R.id.newPassEdt1);
		// The lookaheads reject inputs made only of letters or only of those symbols: "abcdef" and
		// "!!!!!!" fail, while "abc123" and "123456" pass.
		payPassEdt.setMatchRegex("^(?![a-zA-Z]+$)(?![`~!@#$%^]+$)[A-Za-z0-9`~!@#$%^]+$");
		payPassEdt.setEncrypt(true);
		payPassEdt.setButtonPress(true);
		payPassEdt.setMaxLength(24);
		payPassEdt.initPassGuardKeyBoard();


		//密码强度
		loginPassLevel = (TextView) findViewById(R.id.loginPassLevel);
		loginPassLevel1 = (TextView) findViewById(R.id.loginPassLevel1);
		loginPassLevel2 = (TextView) findViewById(R.id.loginPassLevel2);
		loginPassLevel3 = (TextView) findViewById(R.id.loginPassLevel3);
		payPassLevel = (TextView) findViewById(R.id.payPassLevel);
		payPassLevel1 = (TextView) findViewById(R.id.payPassLevel1);
		payPassLevel2 = (TextView) findViewById(R.id.payPassLevel2);
		payPassLevel3 = (TextView) findViewById(R.id.payPassLevel3);



		confirmPayPassEdt = (MyStrengEditText) findViewById(R.id.confirmPassEdt1);
		confirmPayPassEdt.setMatchRegex("^(?![a-zA-Z]+$)(?![`~!@#$%^]+$)[A-Za-z0-9`~!@#$%^]+$");
		confirmPayPassEdt.setEncrypt(true);
		confirmPayPassEdt.setButtonPress(true);
		confirmPayPassEdt.setMaxLength(24);
		confirmPayPassEdt.initPassGuardKeyBoard();

		//提交按钮
		submitBtn = (Button) findViewById(R.id.register_submitBtn);
		// In activation mode the code button starts enabled and the submit button is relabelled
		// 用户激活.
		if(isActive){
			getVifiryCodeBtn.setEnabled(true);
			submitBtn.setText("用户激活");
		}
		submitBtn.setOnClickListener(this);

	}
	
	@Override
	public void onClick(View v) {

		// The keyboard is hidden on every tap, then the fast double click guard drops rapid repeat
		// taps so one press sends one request.
		AndroidTools.keyBoxGone(this, v);
		if (!ContinuationClickUtils.isFastDoubleClick()) {
			if(v.getId() == R.id.wopay_account_register_1_backBtn){
				MyLog.i(TAG, "v.getId()=" + v.getId());
				finish();
				
			}else if(v.getId() == R.id.getVifiryCodeBtn){

				setErrorTips("");
				String tel = MyApplication.getNFCPhone();
				// The typed number is compared after removing spaces, so a spaced entry of the
				// device's own number is still accepted.
				if(!TextUtils.isEmpty(tel) && !tel.equals(mobileEdt.getText().toString().replace(" ", ""))){//请使用本机sim卡手机号
					setErrorTips("请使用本机sim卡手机号");
				}else{
					// Activation mode requests YZ06; registration requests YZ07.
					if(isActive){
						requestActivationVerifyCode(); //获取动态密码
					}else{
						requestRegisterVerifyCode();
					}

				}

			}else if(v.getId() == R.id.register_submitBtn){
				// Both tip areas are cleared so only messages from this attempt remain visible.
				setErrorTips("");
				setErrorTips2("");
				toRigster();
			}
		}

	}
	
	/**
	 * An empty message also hides the view, so setErrorTips("") both clears and collapses the tip
	 * area.
	 */
	private void setErrorTips(String msg){
		errorTipsTV.setText(msg);
		if(TextUtils.isEmpty(msg)){
			errorTipsTV.setVisibility(View.GONE);
		}else{
			errorTipsTV.setVisibility(View.VISIBLE);
		}
	}

	private void setErrorTips2(String msg){
		errorTipsTV2.setText(msg);
		if(TextUtils.isEmpty(msg)){
			errorTipsTV2.setVisibility(View.GONE);
		}else{
			errorTipsTV2.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering here and unregistering in onPause means text-change broadcasts only touch
		// the views while the screen is in the foreground.
		registerBroadcastReciver();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unRegisterLocalBroadcastReciver();
	}
	
	private void unRegisterLocalBroadcastReciver(){
		MyLog.e(TAG, "unRegisterBroadcastReciver");
		//注销广播
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; that exception is caught and ignored here.
			unregisterReceiver(myBR);
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling stops onTick and onFinish from updating the button and code field after the
		// activity is gone.
		if(mCountdownTimer != null){
			mCountdownTimer.cancel();
		}
		super.onDestroy();
	}
	
	//注册广播
	private void registerBroadcastReciver() {
		MyLog.e(TAG, "registerBroadcastReciver");
		IntentFilter intentFilter = new IntentFilter();
		// Only this one action is registered, and onReceive checks it again before acting.
		intentFilter.addAction("com.unicom.wopay.utils.broadcast.textChange");
		registerReceiver(myBR, intentFilter);
	}

	Handler handler = new Handler();
	boolean isActive = false;
	BroadcastReceiver myBR = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.unicom.wopay.utils.broadcast.textChange")){
                // The code button is enabled only while a number is present and its label is one
                // of the two idle labels; during the lockout the label reads "(Ns)后重新获取", so
                // typing cannot re-enable it early.
                if(!TextUtils.isEmpty(mobileEdt.getText().toString()) && ("获取验证码".equals(getVifiryCodeBtn.getText()) || "获取动态密码".equals(getVifiryCodeBtn.getText()))){
					getVifiryCodeBtn.setEnabled(true);
				}else{
					getVifiryCodeBtn.setEnabled(false);
				}

				// getOutput3 is the value toRigster compares with 8 and 6 as the password length,
				// so bars are redrawn only while the field has input.
				if(loginPassEdt.getOutput3() > 0){

					// Level 3 colours all three bars #6eaf10 and shows 高; level 2 colours two and
					// shows 中; level 1 colours one and shows 低; any other value greys all bars and
					// clears the text.
					int loginLevel = loginPassEdt.getPassLevel()[0];//登录密码强度
					MyLog.e(TAG,"loginLevel="+loginLevel);
					if (loginLevel == 3) {

						loginPassLevel1.setBackgroundColor(Color.parseColor("#6eaf10"));
						loginPassLevel2.setBackgroundColor(Color.parseColor("#6eaf10"));
						loginPassLevel3.setBackgroundColor(Color.parseColor("#6eaf10"));
						loginPassLevel.setText("高");
					} else if (loginLevel == 2) {

						loginPassLevel1.setBackgroundColor(Color.parseColor("#6eaf10"));
						loginPassLevel2.setBackgroundColor(Color.parseColor("#6eaf10"));
						loginPassLevel3.setBackgroundColor(Color.parseColor("#f2f2f2"));
						loginPassLevel.setText("中");
					} else if (loginLevel == 1) {

						loginPassLevel1.setBackgroundColor(Color.parseColor("#6eaf10"));
						loginPassLevel2.setBackgroundColor(Color.parseColor("#f2f2f2"));
						loginPassLevel3.setBackgroundColor(Color.parseColor("#f2f2f2"));
						loginPassLevel.setText("低");
					} else {

						loginPassLevel1.setBackgroundColor(Color.parseColor("#f2f2f2"));
						loginPassLevel2.setBackgroundColor(Color.parseColor("#f2f2f2"));
						loginPassLevel3.setBackgroundColor(Color.parseColor("#f2f2f2"));
						loginPassLevel.setText("");
					}
				}

				if(payPassEdt.getOutput3() > 0){

					// Same level-to-bar mapping as the login password, applied to the payment
					// password views.
					int payLevel = payPassEdt.getPassLevel()[0];//支付密码强度
					if (payLevel == 3) {

						payPassLevel1.setBackgroundColor(Color.parseColor("#6eaf10"));
						payPassLevel2.setBackgroundColor(Color.parseColor("#6eaf10"));
						payPassLevel3.setBackgroundColor(Color.parseColor("#6eaf10"));
						payPassLevel.setText("高");
					} else if (payLevel == 2) {

						payPassLevel1.setBackgroundColor(Color.parseColor("#6eaf10"));
						payPassLevel2.setBackgroundColor(Color.parseColor("#6eaf10"));
						payPassLevel3.setBackgroundColor(Color.parseColor("#f2f2f2"));
						payPassLevel.setText("中");
					} else if (payLevel == 1) {

						payPassLevel1.setBackgroundColor(Color.parseColor("#6eaf10"));
						payPassLevel2.setBackgroundColor(Color.parseColor("#f2f2f2"));
						payPassLevel3.setBackgroundColor(Color.parseColor("#f2f2f2"));
						payPassLevel.setText("低");
					} else {

						payPassLevel1.setBackgroundColor(Color.parseColor("#f2f2f2"));
						payPassLevel2.setBackgroundColor(Color.parseColor("#f2f2f2"));
						payPassLevel3.setBackgroundColor(Color.parseColor("#f2f2f2"));
						payPassLevel.setText("");
					}
				}

				// Submit is enabled only when a code index exists and the number, the code and all
				// four password fields are non-empty; the full rules are checked later in
				// toRigster.
				if(!TextUtils.isEmpty(virifyCodeIndex)
						&& !TextUtils.isEmpty(mobileEdt.getText().toString())
						&& !TextUtils.isEmpty(vifiryCodeEdt.getText().toString())
						&& loginPassEdt.getOutput3()>0
						&& payPassEdt.getOutput3()>0
						&& confirmLoginPassEdt.getOutput3()>0
						&& confirmPayPassEdt.getOutput3()>0){

					setErrorTips("");
					submitBtn.setEnabled(true);
					
				}else{
					
					submitBtn.setEnabled(false);
					
				}
				
			}
		}
		
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a non-empty index is saved, matching onCreate, which ignores a missing or empty
		// one.
		if(!TextUtils.isEmpty(virifyCodeIndex)){
			outState.putString("codeindex", virifyCodeIndex);
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// getString returns null when the key was not saved, which leaves the screen with no code
		// index.
		virifyCodeIndex = savedInstanceState.getString("codeindex");
	}


	//获取验证码======================================================================================================
	String virifyCodeIndex;
	/**
	 * Started after a code index arrives: enables the code input, disables the button and counts
	 * down 120 seconds before the button can be used again.
	 */
	Runnable lockGetVifiryCodeBtn = new Runnable() {
		@Override
		public void run() {
			vifiryCodeEdt.setEnabled(true);
			getVifiryCodeBtn.setEnabled(false);
			// Ticks every 1000 ms and shows whole seconds by integer division: 120001 ms left
			// shows 120s, 59500 ms left shows 59s.
			mCountdownTimer = new CountDownTimer(120001, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {

					getVifiryCodeBtn.setText("(" + millisUntilFinished / 1000 + "s)后重新获取");
				}

				@Override
				public void onFinish() {

					getVifiryCodeBtn.setEnabled(true);
					// The restored labels are exactly the two that the receiver accepts when
					// deciding whether to re-enable the button.
					if(title.equals("用户激活")){
						getVifiryCodeBtn.setText("获取动态密码");
					}else{
						getVifiryCodeBtn.setText("获取验证码");
					}
					// With no code index after the lockout, the code input is disabled and
					// emptied.
					if(TextUtils.isEmpty(virifyCodeIndex)){
						vifiryCodeEdt.setEnabled(false);
						vifiryCodeEdt.setText("");
					}
				}
			};
			mCountdownTimer.start();
		}
	};

	/**
	 * Held so onDestroy can cancel it; each successful code reply builds a new timer.
	 */
	CountDownTimer mCountdownTimer = null;

	/**
	 * Validates the number, then posts YZ06; on result code 0, the non-empty value under key
	 * 201101 in the first result map becomes virifyCodeIndex and the lockout starts.
	 */
	private void requestActivationVerifyCode(){

		String mobile = mobileEdt.getText().toString();
		if(TextUtils.isEmpty(mobile)){
			setErrorTips("请输入手机号");

		}else if(!RegExpValidatorUtils.IsMobile(mobile.replace(" ", ""))){
			setErrorTips("请输入正确的手机号");

		}else{
			if(title.equals("用户激活")){
			}
			
			// When offline, only a toast is shown and no request or loading dialog is started.
			if(!AndroidTools.isNetworkConnected(this)){
				showToast("额...请重新获取验证码");
			}else{
		    	showLoadingDialog();
		    	String url = RequestUrlBuild.getUrl_YZ06(this);
		    	String word = RequestXmlBuild.getXML_YZ06(this, mobile);
		    	XMLHttpClient req = new XMLHttpClient(this, 1, url, word, new Response.Listener<XmlPullParser>() {
					
					@Override
					public void onResponse(XmlPullParser resXML) {
						closeLoadingDialog();
						ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(resXML);
						if(bean == null){
							setErrorTips("服务器无响应.");
						}else{
							// Success needs result code "0"; otherwise the server's reason is
							// shown, or a default text when the reason is empty.
							if(!TextUtils.isEmpty(bean.getResultcode()) && bean.getResultcode().equals("0")){
								if(bean.getResults() != null && bean.getResults().size() > 0){
									HashMap<String, String> map = bean.getResults().get(0);
									String verifyIndex = "";
									if(map.containsKey("201101")){
										verifyIndex = map.get("201101");
									}
									if(TextUtils.isEmpty(verifyIndex)){
										setErrorTips("验证码获取失败.");
									}else{
										virifyCodeIndex = verifyIndex;
										// Posting queues the lockout on the handler created with
										// the activity instead of running it inside the callback.
										handler.post(lockGetVifiryCodeBtn);
										if(title.equals("用户激活")){

										}
									}
								}else{
									String errorMsg = "系统未返回数据";
									if(!TextUtils.isEmpty(bean.getReason())){
										errorMsg = bean.getReason();
									}
									setErrorTips(errorMsg);
								}
							}else{
								String errorMsg = "系统错误";
								if(!TextUtils.isEmpty(bean.getReason())){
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
						// The Volley error is turned into a state key, and that key is looked up
						// in HttpState's map to get the toast text.
						String state = VolleyErrorHelper.getMessage(error);
						String errorMsg = HttpState.getHttpStateMap().get(state);
						MyLog.e(TAG, "state:" + state + "===errorMsg:" + errorMsg);
						showToast(errorMsg);

					}
		    		
		    	});
		    	// Tagging with TAG groups this screen's requests in the application's queue.
		    	MyApplication.getInstance().addToRequestQueue(req, TAG);
			}
		}
	}


	//获取验证码======================================================================================================
	private void requestRegisterVerifyCode(){

		String mobile = mobileEdt.getText().toString();
		if(TextUtils.isEmpty(mobile)){
			setErrorTips("请输入手机号");

		}else if(!RegExpValidatorUtils.IsMobile(mobile.replace(" ", ""))){
			setErrorTips("请输入正确的手机号");

		}else{
			// The index is "zc" unless the title is 用户激活, in which case it is "jh".
			String index = "zc";
			if(title.equals("用户激活")){
				index = "jh";
			}
			
			if(!AndroidTools.isNetworkConnected(this)){
				showToast("额...请重新获取验证码");
			}else{
		    	showLoadingDialog();
		    	String url = RequestUrlBuild.getUrl_YZ07(this);
		    	String word = RequestXmlBuild.getXML_YZ07(this, mobile, index);
		    	XMLHttpClient req = new XMLHttpClient(this, 1, url, word, new Response.Listener<XmlPullParser>() {
					
					@Override
					public void onResponse(XmlPullParser resXML) {
						closeLoadingDialog();
						ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(resXML);
						if(bean == null){
							setErrorTips("服务器无响应.");
						}else{
							if(!TextUtils.isEmpty(bean.getResultcode()) && bean.getResultcode().equals("0")){
								if(bean.getResults() != null && bean.getResults().size() > 0){
									HashMap<String, String> map = bean.getResults().get(0);
									String verifyIndex = "";
									if(map.containsKey("201101")){
										verifyIndex = map.get("201101");
									}
									if(TextUtils.isEmpty(verifyIndex)){
										setErrorTips("验证码获取失败.");
									}else{
										virifyCodeIndex = verifyIndex;
										handler.post(lockGetVifiryCodeBtn);
										if(title.equals("用户激活")){

										}
									}
								}else{
									String errorMsg = "系统未返回数据";
									if(!TextUtils.isEmpty(bean.getReason())){
										errorMsg = bean.getReason();
									}
									setErrorTips(errorMsg);
								}
							}else{
								String errorMsg = "系统错误";
								if(!TextUtils.isEmpty(bean.getReason())){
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
		    	MyApplication.getInstance().addToRequestQueue(req, TAG);
			}
		}
	}


	/**
	 * Runs ordered checks where the first failure shows its message and stops; only when every
	 * check passes is requestCipherKey called. For example, a 7-character login password stops at
	 * the 8-24 message, and no payment password check runs.
	 */
	private void toRigster(){
		// Activation mode reads the number from the visible mobileTV; registration reads the
		// editable field.
		if(isActive){
			mobile = mobileTV.getText().toString();
		}else{
			mobile = mobileEdt.getText().toString();
		}
		String verifiCode = vifiryCodeEdt.getText().toString();

		if(TextUtils.isEmpty(mobile)){
			setErrorTips("请输入手机号");
		}else if(!RegExpValidatorUtils.IsMobile(mobile.replace(" ", ""))){
			setErrorTips("请输入正确的手机号");
		}else if(TextUtils.isEmpty(virifyCodeIndex)){
			setErrorTips("请先获取验证码.");
		}else if(TextUtils.isEmpty(verifiCode.replaceAll(" ", ""))){
			setErrorTips("请输入验证码.");
		}else if(verifiCode.replaceAll(" ", "").length()<6){
			setErrorTips("验证码输错啦.");
		}else if(loginPassEdt.getOutput3()<=0){
			setErrorTips2("请输入登录密码");
		}else if(loginPassEdt.getOutput3() < 8){
			setErrorTips2("登录密码8-24位，太长太短都不好哦");
		}else if(loginPassEdt.getPassLevel()[0]<2){
			setErrorTips2("登录密码数字和字母组合才更安全哦");
		}else if(!loginPassEdt.getOutput2().equals(confirmLoginPassEdt.getOutput2())){
			setErrorTips2("登录密码两遍输入不一样哦");
		}else if(payPassEdt.getOutput3()<=0){
			setErrorTips2("请输入支付密码");
		}else if(payPassEdt.getOutput3() < 6){
			setErrorTips2("支付密码6-24位，太长太短都不好哦");
		}else if(!payPassEdt.checkMatch()){
			setErrorTips2("支付密码不能全为字母或符号哦");
		}else if(!payPassEdt.getOutput2().equals(confirmPayPassEdt.getOutput2())){
			setErrorTips2("支付密码两遍输入不一样哦");
		}else if(confirmLoginPassEdt.getOutput2().equals(confirmPayPassEdt.getOutput2())){
			setErrorTips2("支付密码不能与登录密码一样哦");
		}else{
			requestCipherKey();
		}
	}
	
	/**
	 * Posts MM10 with "4" and the number from toRigster; on result code 0 with results, the value
	 * under key 201101 becomes cipherKey, is handed to both confirmation fields, and
	 * submitRegistration is chained.
	 */
	private void requestCipherKey(){

		showLoadingDialog();
    	String url = RequestUrlBuild.getUrl_MM10(this);
    	String word = RequestXmlBuild.getXML_MM10(this,"4",mobile);
    	XMLHttpClient req = new XMLHttpClient(this, 1, url, word, new Response.Listener<XmlPullParser>() {
			
			@Override
			public void onResponse(XmlPullParser resXML) {
				closeLoadingDialog();
				ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(resXML);
				if(bean == null){
					setErrorTips("服务器无响应.");
				}else{
					if(!TextUtils.isEmpty(bean.getResultcode()) && bean.getResultcode().equals("0")){
						if(bean.getResults() != null && bean.getResults().size() > 0){
							HashMap<String, String> map = bean.getResults().get(0);
							cipherKey = "";
							if(map.containsKey("201101")){
								cipherKey = map.get("201101");
							}
							// Set before submitRegistration runs, because it reads getOutput4 from
							// these same two fields.
							confirmLoginPassEdt.setCipherKey(cipherKey);
							confirmPayPassEdt.setCipherKey(cipherKey);
							MyLog.e(TAG,"cipherKey received");
							submitRegistration();
						}else{
							String errorMsg = "系统未返回数据";
							setErrorTips(errorMsg);
						}
					}else{
						String errorMsg = "系统错误";
						if(!TextUtils.isEmpty(bean.getReason())){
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
    	MyApplication.getInstance().addToRequestQueue(req, TAG);
	}

	/**
	 * Code typed by the user, read in submitRegistration and sent with virifyCodeIndex.
	 */
	String authCode;
	String cipherKey = "";
	/**
	 * Takes both passwords from the confirmation fields, re-reads the number and the code, and
	 * posts JH01_new as commonRegister; result code 0 leads to toNext, and anything else shows the
	 * server's reason or a default message.
	 */
	private void submitRegistration(){

		String loginPass = confirmLoginPassEdt.getOutput4();
		String payPass = confirmPayPassEdt.getOutput4();
		String registerType = "commonRegister";

		// In activation mode mobileEdt already holds the same number as mobileTV, so reading it
		// here sends the same value.
		mobile=mobileEdt.getText().toString();
		authCode=vifiryCodeEdt.getText().toString();

		// Shown again because requestCipherKey's reply closed the dialog before chaining here.
		showLoadingDialog();
		if(prefs.getLoginState() == 1){

		}
    	String url = RequestUrlBuild.getUrl_JH01(this);
    	String word = RequestXmlBuild.getXML_JH01_new(this, mobile, "", loginPass, payPass, "", "", "", registerType,virifyCodeIndex,authCode);
    	XMLHttpClient req = new XMLHttpClient(this, 1, url, word, new Response.Listener<XmlPullParser>() {
			
			@Override
			public void onResponse(XmlPullParser resXML) {
				closeLoadingDialog();
				ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(resXML);
				if(bean == null){
					setErrorTips("服务器无响应.");
				}else{
					if(!TextUtils.isEmpty(bean.getResultcode()) && bean.getResultcode().equals("0")){

						 toNext();
					}else{
						String errorMsg = "系统错误";
						if(!TextUtils.isEmpty(bean.getReason())){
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
    	MyApplication.getInstance().addToRequestQueue(req, TAG);
	}
	
	/**
	 * Shows a success toast, loads the main activity class by name and starts it; the screen
	 * finishes only after that start, and if the class cannot be found the method returns and the
	 * screen stays open.
	 */
	private void toNext(){
		showToast("Ok啦~~，开始体验吧！");
		closeLoadingDialog();

		confirmLoginPassEdt.getOutput2();
		Class<?> mainClass = null;
		try {
			mainClass = Class.forName("cn.sysavex.wallet.login.MainActivity");

			if(mainClass == null){
				return;
			}
			Intent mainIntent = new Intent(this,mainClass);
			// CLEAR_TOP with SINGLE_TOP reuses an existing instance of that activity and removes
			// the activities above it instead of stacking a new copy.
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(mainIntent);

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return;
		}
		finish();
	}

}
