/*
 * Screen where a user changes the account login password. Three guarded password fields send a
 * text-change broadcast, and the receiver redraws a three-bar strength meter and turns the submit
 * button on or off. Submit checks the input locally, then chains three POST requests: a cipher-key
 * fetch, the password change, and a user-info refresh. Each request starts the next one only from
 * its success branch. All three share the lazily built loading dialog, the preferences store and
 * the cipherKey field, and the screen finishes itself only after the refreshed user info is saved.
 */
package com.unicom.wopay.account.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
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

public class SafeUpdateLoginPassActivity extends BaseActivity{
	private static final String TAG = SafeUpdateLoginPassActivity.class.getSimpleName();
	
	/**
	 * Supplies the mobile number and stored user info for request bodies, and receives the new
	 * password and the refreshed user info.
	 */
	MySharedPreferences prefs;
	
	Button backBtn, submitBtn;
	TextView errorTipsTV, loginPassLevel, loginPassLevel1, loginPassLevel2, loginPassLevel3;
	MyStrengEditText oldPassEdt, newPassEdt, confirmPassEdt;
	
	/**
	 * Empty until the cipher-key response arrives; it then holds that response's "201101" value,
	 * or stays empty when the key is absent.
	 */
	String cipherKey = "";
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the views exist when the base class runs.
		setContentView(R.layout.wopay_account_safe_update_login_pass);
		
		super.onCreate(savedInstanceState);
		
		prefs = new MySharedPreferences(this);

		// Set on the class once, before any of the three fields below initializes its keyboard.
		MyStrengEditText.setLicense(getString(R.string.wopay_keybox_license_nfc));
		
		backBtn = (Button) findViewById(R.id.backBtn);
	
		oldPassEdt = (MyStrengEditText) findViewById(R.id.oldPassEdt);
		// All three fields get identical settings: only characters matching this pattern, at most
		// 24 of them, and encrypted input on the guarded keyboard.
		oldPassEdt.setMatchRegex("^[A-Za-z0-9`~!@#$%^]+$");
		oldPassEdt.setEncrypt(true);
		oldPassEdt.setButtonPress(true);
		oldPassEdt.setMaxLength(24);
		oldPassEdt.initPassGuardKeyBoard();
		
		newPassEdt = (MyStrengEditText) findViewById(R.id.newPassEdt);
		newPassEdt.setMatchRegex("^[A-Za-z0-9`~!@#$%^]+$");
		newPassEdt.setEncrypt(true);
		newPassEdt.setButtonPress(true);
		newPassEdt.setMaxLength(24);
		newPassEdt.initPassGuardKeyBoard();
		
		confirmPassEdt = (MyStrengEditText) findViewById(R.id.confirmPassEdt);
		confirmPassEdt.setMatchRegex("^[A-Za-z0-9`~!@#$%^]+$");
		confirmPassEdt.setEncrypt(true);
		confirmPassEdt.setButtonPress(true);
		confirmPassEdt.setMaxLength(24);
		confirmPassEdt.initPassGuardKeyBoard();
		
		errorTipsTV = (TextView) findViewById(R.id.errorTipsTV);
		
		submitBtn = (Button) findViewById(R.id.submitBtn);
		
		loginPassLevel = (TextView) findViewById(R.id.loginPassLevel);
		loginPassLevel1 = (TextView) findViewById(R.id.loginPassLevel1);
		loginPassLevel2 = (TextView) findViewById(R.id.loginPassLevel2);
		loginPassLevel3 = (TextView) findViewById(R.id.loginPassLevel3);
		
		// Starts disabled; only the text-change receiver turns it on, once all three fields report
		// a non-zero count.
		submitBtn.setEnabled(false);
		
		backBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		
		// Paired with unRegisterBroadcastReciver in onDestroy.
		registerBroadcastReciver();
	}
	
	@Override
	public void onClick(View v) {
		// The keyboards are hidden before the double-click check, so they close even when the
		// click is then ignored.
		AndroidTools.keyBoxGone(this, v);
		
		oldPassEdt.StopPassGuardKeyBoard();
		newPassEdt.StopPassGuardKeyBoard();
		confirmPassEdt.StopPassGuardKeyBoard();
		
		if (!ContinuationClickUtils.isFastDoubleClick()) {
			// Back is tested before connectivity, so leaving the screen works offline; submit does
			// nothing without a network.
			if (v.getId() == R.id.backBtn) {
				finish();
				
			} else if (!AndroidTools.isNetworkConnected(this)) {
				showToast(getString(R.string.wopay_comm_network_not_connected));
				
			} else if (v.getId() == R.id.submitBtn) {
				// Clears any earlier error so the tips view is hidden again if validation passes.
				setErrorTips("");
				
				toUpdatePass();
			}
		}
	}
	
	private void setErrorTips(String tips) {
		errorTipsTV.setText(tips);
		if (TextUtils.isEmpty(tips)) {
			errorTipsTV.setVisibility(View.GONE);
		} else {
			errorTipsTV.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Checks run in order and only the first failure is shown. For example, a 6-character new
	 * password passes the first two checks, then stops at the under-8 check, so match and
	 * confirmation are never compared. Only when every check passes does the cipher-key request
	 * start.
	 */
	private void toUpdatePass() {
		if (oldPassEdt.getOutput3() == 0) {
			setErrorTips("请输入当前登录密码");
			
		} else if (newPassEdt.getOutput3() <= 0) {
			setErrorTips("请输入新登录密码");
			
		} else if (newPassEdt.getOutput3() < 8) {
			setErrorTips("新登录密码8-24位，太长太短都不好哦");
			
		} else if (newPassEdt.getPassLevel()[0] < 2) {
			setErrorTips("新登录密码数字和字母组合才更安全哦");
			
		} else if (oldPassEdt.getOutput2().equals(newPassEdt.getOutput2())) {
			setErrorTips("新密码不能与当前密码相同哦");
			
		} else if (!newPassEdt.getOutput2().equals(confirmPassEdt.getOutput2())) {
			setErrorTips("新登录密码两遍输入不一样哦");
			
		} else {
			requestCipherKey();
		}
	}
	
	/**
	 * First network step. Its success path stores the key and calls submitPasswordChange. Failures
	 * show an inline tip or, for transport errors, a toast mapped from the Volley error message.
	 */
	private void requestCipherKey() {
		showLoadingDialog();
		
		final String url = RequestUrlBuild.getUrl_MM10(this);
		final String word = RequestXmlBuild.getXML_MM10(this, "0", prefs.getMobile());
		XMLHttpClient req = new XMLHttpClient(this, Method.POST, url, word, new Response.Listener<XmlPullParser>() {
			@Override
			public void onResponse(XmlPullParser response) {
				closeLoadingDialog();
				ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
				if (bean == null) {
					setErrorTips("服务器无响应.");
					
				} else if (!TextUtils.isEmpty(bean.getResultcode()) && bean.getResultcode().equals("0")) {
					if (bean.getResults() != null && bean.getResults().size() > 0) {
						HashMap<String, String> map = bean.getResults().get(0);
		    			
		    			cipherKey = map.containsKey("201101")? map.get("201101") : "";
		    			// The key is handed to the old and confirm fields before
		    			// submitPasswordChange reads their getOutput4 values.
		    			oldPassEdt.setCipherKey(cipherKey);
		    			confirmPassEdt.setCipherKey(cipherKey);
		    			
		    			// The change request is only sent from here, after a successful key
		    			// response, so no submission goes out without a key fetch first.
		    			submitPasswordChange();
		    			
					} else {
						String errorMsg = "系统未返回数据";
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
		
		// Queued under TAG, the simple class name.
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}
	
	/**
	 * Second step. It sends the old and new values with the stored user-info _201104 and _201101
	 * fields. On success it saves the new password locally and goes on to refreshUserInfo; on
	 * failure it keeps the screen open with an inline tip or a toast.
	 */
	private void submitPasswordChange() {
		String oldPass = oldPassEdt.getOutput4();
		// Taken from the confirm field; validation already required its getOutput2 to equal the
		// new field's.
		String newPass = confirmPassEdt.getOutput4();
		
		showLoadingDialog();
		final String url = RequestUrlBuild.getUrl_MM02(this);
		final String word = RequestXmlBuild.getXML_MM02(this, "1", prefs.getUserInfo().get_201104(), prefs.getUserInfo().get_201101(), oldPass, newPass);
		XMLHttpClient req = new XMLHttpClient(this, Method.POST, url, word, new Response.Listener<XmlPullParser>() {
			@Override
			public void onResponse(XmlPullParser response) {
				closeLoadingDialog();
				oldPassEdt.requestFocus();
				ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
				if (bean == null) {
					oldPassEdt.requestFocus();
					setErrorTips("系统错误.");
					
				} else if (!TextUtils.isEmpty(bean.getResultcode()) && bean.getResultcode().equals("0")) {
					showToast("登录密码修改成功.");
					// The locally stored password comes from getOutput2, not from the getOutput4
					// value that was sent.
					String localNewPass = confirmPassEdt.getOutput2();
					prefs.setPass(localNewPass);
					// The loading dialog was just dismissed above; refreshUserInfo shows it again
					// for the third request.
					refreshUserInfo();
					
				} else {
					String errorMsg = "系统错误";
					if (!TextUtils.isEmpty(bean.getReason())) {
						errorMsg = bean.getReason();
					}
					
					oldPassEdt.requestFocus();
					setErrorTips(errorMsg);
				}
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
	
	/**
	 * Final step, reached only after a successful change. It re-reads user info for the stored
	 * _201101 value and merges nine fields into the saved bean. Every failure only shows a toast
	 * and leaves the screen open.
	 */
	private void refreshUserInfo() {
		if (!AndroidTools.isNetworkConnected(this)) {
			showToast(getString(R.string.wopay_comm_network_not_connected));
			
		} else {
			showLoadingDialog();
			
			final String url = RequestUrlBuild.getUrl_CX19(this);
			final String word = RequestXmlBuild.getXML_CX19(this, prefs.getUserInfo().get_201101());
			
			XMLHttpClient req = new XMLHttpClient(this, Method.POST, url, word, new Response.Listener<XmlPullParser>() {
				@Override
				public void onResponse(XmlPullParser response) {
					closeLoadingDialog();
					ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
					if (bean == null) {
						showToast("系统错误.");
						
					} else if (!TextUtils.isEmpty(bean.getResultcode()) && bean.getResultcode().equals("0")) {	        		
						if (bean.getResults() != null && bean.getResults().size() > 0) {
		                    HashMap<String, String> map = bean.getResults().get(0);
		                    
		                    // Each missing key becomes an empty string, so the setters below never
		                    // receive null from this map. The response keys 201101–201109 are
		                    // stored in the local fields exactly as assigned here.
		                    String _301101 = map.containsKey("201101")? map.get("201101") : "";
		                    String _301102 = map.containsKey("201102")? map.get("201102") : "";
		                    String _301103 = map.containsKey("201103")? map.get("201103") : "";
		                    String _301104 = map.containsKey("201104")? map.get("201104") : "";
		                    String _301105 = map.containsKey("201105")? map.get("201105") : "";
		                    String _201119 = map.containsKey("201106")? map.get("201106") : "";
		                    String _301106 = map.containsKey("201107")? map.get("201107") : "";
		                    String _201121 = map.containsKey("201108")? map.get("201108") : "";
		                    String _201120 = map.containsKey("201109")? map.get("201109") : "";
		                    
				            // The stored bean is updated in place and written back, so fields not
				            // set here keep their earlier values.
				            UserInfoBean bean1 = prefs.getUserInfo();
				            bean1.set_301101(_301101);
				            bean1.set_301102(_301102);
				            bean1.set_301103(_301103);
				            bean1.set_301104(_301104);
				            bean1.set_301105(_301105);
				            bean1.set_301106(_301106);
				            bean1.set_201119(_201119);
				            bean1.set_201121(_201121);
				            bean1.set_201120(_201120);
				            prefs.setUserInfo(bean1);
				            
				            // The screen closes only on this fully successful path.
				            finish();
				            
						} else {
							String errorMsg = "系统未返回数据";
							if (!TextUtils.isEmpty(bean.getReason())) {
								errorMsg = bean.getReason();
							}
							showToast(errorMsg);
						}
						
					} else {
						String errorMsg = "系统错误";
						if (!TextUtils.isEmpty(bean.getReason())) {
							errorMsg = bean.getReason();
						}
						showToast(errorMsg);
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
			
			// Tagged with the full class name, unlike the two earlier requests, which use TAG.
			MyApplication.getInstance().addToRequestQueue(req, this.getClass().getName());
		}
	}
	
	/**注册广播接收器*/
    private void registerBroadcastReciver() {
    	MyLog.e(TAG, "registerBroadcastReciver");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.unicom.wopay.utils.broadcast.textChange");
		registerReceiver(myBR, intentFilter);
	}
	
	/**注销广播接收器*/
	private void unRegisterBroadcastReciver() {
		MyLog.e(TAG, "unRegisterBroadcastReciver");
		// Any exception from unregistering is swallowed, so onDestroy still goes on to close the
		// dialog and call super.
		try {
			unregisterReceiver(myBR);
		} catch (Exception e) {
		}
	}
		
	/**
	 * Runs on each text-change broadcast and reads the current state of all three fields, not data
	 * from the intent.
	 */
	BroadcastReceiver myBR = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.unicom.wopay.utils.broadcast.textChange")) {
				// Level 3 lights three green bars and shows high, 2 lights two bars and shows
				// medium, 1 lights one bar and shows low. Any other value, including 0, resets all
				// bars to the neutral color and clears the label.
				int loginLevel = newPassEdt.getPassLevel()[0];
				if (loginLevel == 3) {
					loginPassLevel1.setBackgroundColor(Color.parseColor("#6eaf10"));//绿色
					loginPassLevel2.setBackgroundColor(Color.parseColor("#6eaf10"));//绿色
					loginPassLevel3.setBackgroundColor(Color.parseColor("#6eaf10"));//绿色
					loginPassLevel.setText("高");
					
				} else if (loginLevel == 2) {
					loginPassLevel1.setBackgroundColor(Color.parseColor("#6eaf10"));//绿色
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
				
				// Only checks that each field is non-empty; length, strength and matching rules
				// are left to toUpdatePass on submit.
				if (oldPassEdt.getOutput3() > 0 && newPassEdt.getOutput3() > 0 && confirmPassEdt.getOutput3() > 0) {
					submitBtn.setEnabled(true);
				} else {
					submitBtn.setEnabled(false);
				}
			}
		}
	};
		
	/**
	 * Built on first use and reused by all three requests, so repeated shows never stack several
	 * dialogs.
	 */
	LoadingDialog loadDialog = null;
	private void showLoadingDialog() {
		if (loadDialog == null) {
			loadDialog = new LoadingDialog(this);
			// Back presses and outside touches cannot close it, so it stays up until a response or
			// error handler dismisses it.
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
	 * Safe to call before any dialog exists, which is why onDestroy can call it unconditionally.
	 */
	private void closeLoadingDialog() {
		if (loadDialog != null) {
			loadDialog.dismiss();
		}
	}
	
	private void showToast(String message) {
		MyToastHelper.makeText(this, message, MyToastHelper.LENGTH_LONG)
		.setAnimation(R.style.toast_anim).show();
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

    /**
     * Unregisters the receiver and dismisses any open loading dialog before the base class tears
     * down.
     */
    @Override
    protected void onDestroy() {
        MyLog.e(TAG, "onDestroy");
        unRegisterBroadcastReciver();
        closeLoadingDialog();
        
        super.onDestroy();
    }
}
