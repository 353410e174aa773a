/*
 * Runs the second step of recovering a login password. The user types a new password twice, sees
 * its strength rated as they type, and submits it once it passes validation. Two requests run one
 * after the other: the MM10 success callback stores a cipher key on the confirmation field and
 * only then calls submitNewPassword, which reads the encrypted password from that field and sends
 * it with the security-question data from the launching intent. A broadcast receiver, registered
 * in onCreate and removed in onDestroy, keeps the strength bars and the submit button in step with
 * typing. On success, a dialog routes the user back according to MyApplication.findLogPassParent.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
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

public class SafeFindLoginPass2Activity extends BaseActivity {

	private static final String TAG = SafeFindLoginPass2Activity.class.getSimpleName();
	Button backBtn;
	MyStrengEditText newPassEdt;
	MyStrengEditText confirmPassEdt;
	TextView errorTipsTV;
    Button submitBtn;
    TextView loginPassLevel;
	TextView loginPassLevel1;
	TextView loginPassLevel2;
	TextView loginPassLevel3;

    /**
     * Filled from the launching intent's extras; oldAnswer and oldQuestionNum go into the MM09
     * request, together with mobile.
     */
    String oldAnswer;
    String oldQuestionNum;
    String oldQuestion;
    String mobile = "";
    /**
     * Stays empty until an MM10 reply succeeds; it is then handed to confirmPassEdt before the new
     * password is read.
     */
    String cipherKey = "";

    MySharedPreferences prefs;

    /**
     * Reacts only to the textChange action, which is registered in registerBroadcastReciver, and
     * refreshes the strength display and the submit button's state.
     */
    BroadcastReceiver myBR = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.unicom.wopay.utils.broadcast.textChange"))
			{
				// Only the first element of the level array is used. For example, level 2 colours
				// bars one and two with the active colour, gives the third the inactive colour and
				// sets the label to 中. Any value outside 1 to 3 resets all three bars and clears
				// the label.
				int loginLevel = newPassEdt.getPassLevel()[0];
				if(loginLevel == 3)
				{
					loginPassLevel1.setBackgroundColor(Color.parseColor("#6eaf10"));
					loginPassLevel2.setBackgroundColor(Color.parseColor("#6eaf10"));
					loginPassLevel3.setBackgroundColor(Color.parseColor("#6eaf10"));
					loginPassLevel.setText("高");
				}
				else if(loginLevel == 2)
				{
					loginPassLevel1.setBackgroundColor(Color.parseColor("#6eaf10"));
					loginPassLevel2.setBackgroundColor(Color.parseColor("#6eaf10"));
					loginPassLevel3.setBackgroundColor(Color.parseColor("#f2f2f2"));
					loginPassLevel.setText("中");
				}
				else if(loginLevel == 1)
				{
					loginPassLevel1.setBackgroundColor(Color.parseColor("#6eaf10"));
					loginPassLevel2.setBackgroundColor(Color.parseColor("#f2f2f2"));
					loginPassLevel3.setBackgroundColor(Color.parseColor("#f2f2f2"));
					loginPassLevel.setText("低");
				}
				else
				{
					loginPassLevel1.setBackgroundColor(Color.parseColor("#f2f2f2"));
					loginPassLevel2.setBackgroundColor(Color.parseColor("#f2f2f2"));
					loginPassLevel3.setBackgroundColor(Color.parseColor("#f2f2f2"));
					loginPassLevel.setText("");
				}

				// Submit is enabled only when both fields have some content; the real rules are
				// checked later in toUpdatePass.
				if(newPassEdt.getOutput3() > 0 && confirmPassEdt.getOutput3() > 0)
				{
					submitBtn.setEnabled(true);
				}
				else
				{
					submitBtn.setEnabled(false);
				}
			}
		}
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	setContentView(R.layout.wopay_account_safe_find_login_pass_2);
        super.onCreate(savedInstanceState);
        
        prefs = new MySharedPreferences(this);

        MyStrengEditText.setLicense(getString(R.string.wopay_keybox_license_nfc));

        // The extras are read without a null check, so the launching screen must supply a bundle
        // carrying mobile, answer and questionNum.
        Bundle extras = getIntent().getExtras();
        mobile = extras.getString("mobile");
        oldAnswer = extras.getString("answer");
        oldQuestionNum = extras.getString("questionNum");
        oldQuestion = extras.getString("question");
        
		backBtn = (Button) findViewById(R.id.backBtn);
        newPassEdt = (MyStrengEditText) findViewById(R.id.newPassEdt);
        // Both fields get the same character pattern, encryption setting and 24-character cap, so
        // the equality check in toUpdatePass compares values built the same way.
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
   
        backBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        
		// Registered after every view the receiver touches has been bound, so the first broadcast
		// finds no null fields.
		registerBroadcastReciver();   
    }
   

	@Override
    public void onClick(View v) {
		// Hides the secure keyboard on every click, including clicks that the double-click guard
		// then drops.
		AndroidTools.keyBoxGone(this, v);
		
		if(ContinuationClickUtils.isFastDoubleClick())
		{
			return;
		}
		
		// Back is handled before the network check, so the user can still leave while offline.
		if(v.getId() == R.id.backBtn)
		{
			goBack();
			return;
		}
		
		if(!AndroidTools.isNetworkConnected(this))
		{
			showToast(getString(R.string.wopay_comm_network_not_connected));
			return;
		}

		if(v.getId() == R.id.submitBtn)
		{
			setErrorTips("");
			toUpdatePass();
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	goBack();
        	return true;
        }
        // Only Back is consumed; every other key reaches the default handling.
        return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * Shared by the back button and the hardware Back key; it only closes this screen.
	 */
	private void goBack()
	{
		finish();
	}
	
	/**
	 * An empty string hides the tip view entirely, so setErrorTips("") clears any earlier error.
	 */
	private void setErrorTips(String str)
	{
		errorTipsTV.setText(str);
		if(TextUtils.isEmpty(str))
		{
			errorTipsTV.setVisibility(View.GONE);
		}
		else
		{
			errorTipsTV.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The checks run in order and only the first failure is shown. For example, a 6-character
	 * entry gets the 8–24 tip, and a 10-character entry at strength level 1 gets the
	 * mix-digits-and-letters tip. A length of 25 or more cannot occur because of setMaxLength(24).
	 * The network is contacted only after all four checks pass.
	 */
	private void toUpdatePass()
	{
		if(newPassEdt.getOutput3() <= 0)
		{
			setErrorTips("请输入登录密码");
		}
		else if(newPassEdt.getOutput3() < 8)
		{
			setErrorTips("8-24位，太长太短都不好哦");
		}
		else if(newPassEdt.getPassLevel()[0] < 2)
		{
			setErrorTips("数字和字母组合才更安全哦");
		}
		else if(!newPassEdt.getOutput2().equals(confirmPassEdt.getOutput2()))
		{
			setErrorTips("两遍输入不一样哦");
		}
		else
		{
			requestCipherKey();
		}
	}

	/**
	 * Asks for a cipher key using type "7" and the mobile number. The loading dialog stays up
	 * until one of the two callbacks closes it.
	 */
	private void requestCipherKey()
	{
		showLoadingDialog();

		String url = RequestUrlBuild.getUrl_MM10(this);
		String word = RequestXmlBuild.getXML_MM10(this, "7", mobile);
		XMLHttpClient req = new XMLHttpClient(this,
				Request.Method.POST,
				url,
				word,
				new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {
						closeLoadingDialog();
						ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
						if (bean == null) {
							String errorMsg = "服务器无响应.";
							setErrorTips(errorMsg);
							return;
						}
						// resultcode "0" means success; otherwise the error text comes from reason
						if (!TextUtils.isEmpty(bean.getResultcode()) && bean.getResultcode().equals("0")) {
							// Only the first result map is read. If key 201101 is missing,
							// cipherKey becomes empty and is still passed on.
							if(bean.getResults() != null && bean.getResults().size() > 0)
							{
								HashMap<String, String> map = bean.getResults().get(0);
								cipherKey = (map.containsKey("201101") ? map.get("201101") : "");
								MyLog.e(TAG, "cipherKey received");
								// The key must be set on confirmPassEdt before submitNewPassword
								// calls getOutput4, which is why the second request starts only
								// from here.
								confirmPassEdt.setCipherKey(cipherKey);
								submitNewPassword();
							}
							else
							{
								String errorMsg = "系统未返回数据";
								setErrorTips(errorMsg);
								return;
							}
						}
						else {
							String errorMsg = "系统错误";
							if (!TextUtils.isEmpty(bean.getReason())) {
								errorMsg = bean.getReason();
							}
							setErrorTips(errorMsg);
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						closeLoadingDialog();
						// Transport failures are shown as a toast rather than the inline tip,
						// using a message looked up by the state string.
						String state = VolleyErrorHelper.getMessage(error);
                        String errorMsg = HttpState.getHttpStateMap().get(state);
                        MyLog.e(TAG, "state:" + state + "===errorMsg:" + errorMsg);
                        showToast(errorMsg);
					}
				});
		// Queued under TAG, like the MM09 request.
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}

	/**
	 * Called only from the MM10 success path, after the cipher key has been set. It sends the
	 * encrypted output of the confirmation field, which toUpdatePass has already checked to match
	 * the first field.
	 */
	private void submitNewPassword()
	{
		String newPass = "";
		newPass = confirmPassEdt.getOutput4();
		MyLog.e(TAG, "newPass prepared");

		showLoadingDialog();

		String url = RequestUrlBuild.getUrl_MM09(this);
		// Type "0" is passed along with the mobile number, the question number and the answer
		// carried in from the previous step.
		String word = RequestXmlBuild.getXML_MM09(this, "0", mobile, oldQuestionNum, oldAnswer, newPass);
		XMLHttpClient req = new XMLHttpClient(this,
				Request.Method.POST,
				url,
				word,
				new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {
						closeLoadingDialog();
						ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
						if (bean == null) {
							String errorMsg = "系统错误.";
							setErrorTips(errorMsg);
							return;
						}
						// resultcode "0" means success; otherwise the error text comes from reason
						if (!TextUtils.isEmpty(bean.getResultcode()) && bean.getResultcode().equals("0")) {
							// The success dialog appears only here; every other outcome leaves the
							// user on this screen with a tip.
							showDialog();
						} else {
							String errorMsg = "系统错误";
							if (!TextUtils.isEmpty(bean.getReason())) {
								errorMsg = bean.getReason();
							}
							setErrorTips(errorMsg);
						}
					}
				},
				new Response.ErrorListener() {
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
	 * The dialog's only button dismisses it and then navigates according to which screen started
	 * the recovery flow.
	 */
	private void showDialog() {
		MyAlertDialog.Builder alertBuilder = new MyAlertDialog.Builder(this);
		alertBuilder.setTitle("温馨提示");
		alertBuilder.setMessage("找回登录密码成功");
		alertBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
                Intent intent = new Intent();
                // If findLogPassParent is LoginActivity, the login screen is opened with the
                // mobile number prefilled. The other two parents load a main screen by class name
                // and set the modify_password flag. Any other value just finishes this activity.
                if(MyApplication.findLogPassParent.equals(LoginActivity.class.getName())){
                    intent.setClassName(SafeFindLoginPass2Activity.this, LoginActivity.class.getName());
                    intent.putExtra("mobile", mobile);
                    startActivity(intent);
                }else if(MyApplication.findLogPassParent.equals(LoginDialog.class.getName())){
                    try {
                        Class<?> className = Class.forName("cn.sysavex.wallet.login.MainActivity");
                        if (className == null) {
                            return;
                        }
                        Intent itt2 = new Intent(SafeFindLoginPass2Activity.this, className);
                        itt2.putExtra("modify_password",true);
                        // CLEAR_TOP with SINGLE_TOP brings an existing instance of that screen to
                        // the front and drops the activities above it.
                        itt2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(itt2);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        return;
                    }
                }else if(MyApplication.findLogPassParent.equals(NewSafeAccountActivity.class.getName())){
                    try {
                        Class<?> className = Class.forName("cn.sysavex.wallet.login.MainActivity");
                        if (className == null) {
                            return;
                        }
                        Intent itt2 = new Intent(SafeFindLoginPass2Activity.this, className);
                        itt2.putExtra("modify_password",true);
                        itt2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(itt2);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        return;
                    }
                }
				// Reached after the LoginActivity branch, after a successful class launch, or when
				// no parent matches.
				finish();
			}
		});
		alertBuilder.create().show();
	}

	
	private void registerBroadcastReciver()
	{
		MyLog.e(TAG, "registerBroadcastReciver");
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.unicom.wopay.utils.broadcast.textChange");
		registerReceiver(myBR, intentFilter);
	}
	
	/**
	 * Any exception is swallowed, for example when the receiver was never registered.
	 */
	private void unRegisterBroadcastReciver()
	{
		MyLog.e(TAG, "unRegisterBroadcastReciver");
		try {
			unregisterReceiver(myBR);
		} catch (Exception e) {}
	}

    /**
     * Created lazily on first use and reused for both requests. It cannot be cancelled by Back or
     * by touching outside, so it closes only through closeLoadingDialog.
     */
    LoadingDialog loadDialog = null;
    private void showLoadingDialog() {
        if (loadDialog == null) {
            loadDialog = new LoadingDialog(this);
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
     * Does nothing if the dialog was never created.
     */
    private void closeLoadingDialog() {
        if (loadDialog != null) {
            loadDialog.dismiss();
        }
    }

    private void showToast(String str)
    {
        MyToastHelper.makeText(this, str, MyToastHelper.LENGTH_LONG)
                .setAnimation(R.style.toast_anim)
                .show();
    }

	/**
	 * The lifecycle overrides from here on only log and then defer to BaseActivity.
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
    
    @Override
    protected void onDestroy() {
        MyLog.e(TAG, "onDestroy");
        // The receiver is removed and the dialog dismissed before super.onDestroy, so no broadcast
        // reaches the views and no dialog is left attached to a finished activity.
        unRegisterBroadcastReciver();
        closeLoadingDialog();
        super.onDestroy();
    }

}
