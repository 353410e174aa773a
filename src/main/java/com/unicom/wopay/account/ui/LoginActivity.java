/*
 * Presents a phone-number-and-password login screen and runs the server exchange behind it. A
 * login click validates the number, compares it with the device's SIM number, resets local login
 * state and services, then chains two POST requests: the first obtains a session ID and, on
 * success, the second submits the credentials with it. A successful login response is unpacked
 * into a UserInfoBean and saved to shared preferences, after which services, two background
 * requests and the next screen are started. A forgot-password click runs a separate account lookup
 * that routes to recovery or to activation. A receiver registered in onCreate and released in
 * onDestroy enables the login button as text changes and records screen-off and home-key events in
 * the preferences.
 */
package com.unicom.wopay.account.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import com.unicom.wopay.base.dialog.MyAlertDialog;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.sys.service.DaemonServices;
import com.unicom.wopay.sys.service.LoginOutServices;
import com.unicom.wopay.sys.service.PollingService;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.ContinuationClickUtils;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.RegExpValidatorUtils;
import com.unicom.wopay.utils.Tools;
import com.unicom.wopay.utils.broadcast.MyBroadcast;
import com.unicom.wopay.utils.database2.MyDBHelper;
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

public class LoginActivity extends BaseActivity implements View.OnClickListener   {
	/**
	 * Used both as the log tag and as the request-queue tag for every request this screen queues.
	 */
	private static final String TAG = LoginActivity.class.getSimpleName();
	
	TextView mobileTV;
	MyEditText mobileEdt;
	MyStrengEditText passEdt;
	TextView errorTipsTV;
	Button loginBtn;
	TextView forgetPassTv;
	
	/**
	 * Set only when the launching intent carries a "fogetGesturePass" extra; after login it sends
	 * the user to the gesture-creation screen instead of the main screen.
	 */
	boolean isFogetGesturePass = false;
	
	MySharedPreferences prefs;
	
	BroadcastReceiver loginBR = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context,Intent intent) {
			// The button follows only the mobile field: any non-empty text enables it, and the
			// password field is never checked here.
			if(intent.getAction().equals("com.unicom.wopay.utils.broadcast.textChange")){
				if(!TextUtils.isEmpty(mobileEdt.getText().toString())){
					loginBtn.setEnabled(true);
				}else{
					loginBtn.setEnabled(false);
				}
			}else if(Intent.ACTION_SCREEN_ON.equals(intent.getAction())){
				MyLog.e(TAG, "ACTION_SCREEN_ON");
			}else if(Intent.ACTION_SCREEN_OFF.equals(intent.getAction())){
				MyLog.e(TAG, "ACTION_SCREEN_OFF");
				// 锁屏
				prefs.setIsPressHome(true);
			}else if(Intent.ACTION_USER_PRESENT.equals(intent.getAction())){
				// 解锁屏幕
				MyLog.e(TAG, "ACTION_USER_PRESENT");
			}else if(Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())){  
				// 按Home键 
				MyLog.e(TAG, "ACTION_CLOSE_SYSTEM_DIALOGS");
				String reason = intent.getStringExtra("reason");
				MyLog.e(TAG, "reason=" + reason);
				// Only the "homekey" reason marks a home press; other reasons and a missing extra
				// are just logged.
				if(reason !=null&& reason.equals("homekey")) {
					prefs.setIsPressHome(true);
				}
			}
		};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_account_login);
		super.onCreate(savedInstanceState);
		prefs = new MySharedPreferences(this);
		
		// Set on the class before the password field below is configured and its keyboard
		// initialised.
		MyStrengEditText.setLicense(getString(R.string.wopay_keybox_license_nfc));
		
		mobileTV = (TextView) findViewById(R.id.mobileTV);
		mobileEdt =(MyEditText) findViewById(R.id.mobileEdt);
		mobileEdt.setRule(1);
		mobileEdt.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		// When the application reports a phone number, the editable field is hidden behind a plain
		// label, but the number is still written into mobileEdt because every handler reads the
		// number from that field.
		String simphone =MyApplication.getNFCPhone();
		if(!TextUtils.isEmpty(simphone)){
			mobileTV.setText(simphone);
			mobileEdt.setText(simphone);
			mobileEdt.setVisibility(View.GONE);
			mobileTV.setVisibility(View.VISIBLE);
		}
		
		passEdt =(MyStrengEditText) findViewById(R.id.passEdt);
		// The password field encrypts its input, caps it at 24 characters and uses its own
		// keyboard, which onClick stops on every click.
		passEdt.setEncrypt(true);
		passEdt.setButtonPress(true);
		passEdt.setMaxLength(24);
		passEdt.initPassGuardKeyBoard();
		errorTipsTV =(TextView) findViewById(R.id.errorTipsTV);
		loginBtn =(Button) findViewById(R.id.loginBtn);
		
		/*帐号找回密码*/
		forgetPassTv =(TextView) findViewById(R.id.forgetPassTv);
		forgetPassTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
		forgetPassTv.getPaint().setAntiAlias(true);
		
		loginBtn.setOnClickListener(this);
		forgetPassTv.setOnClickListener(this);
		// Stays disabled until the receiver sees non-empty text in the mobile field.
		loginBtn.setEnabled(false);
		
		Intent intent =getIntent();
		// A non-empty "mobile" extra locks the field to that number and removes its drawables;
		// without one, a stored logged-in flag clears the field instead.
		if(intent.hasExtra("mobile") && !intent.getStringExtra("mobile").equals("")){
			mobileEdt.setReadOnly(true);
			mobileEdt.setCompoundDrawables(null, null, null, null);
			String mobile =intent.getStringExtra("mobile");
			mobileEdt.setText(mobile);
		}else if(prefs.getIsLogin()){
			mobileEdt.setText("");
		}
		if(intent.hasExtra("fogetGesturePass")){
			isFogetGesturePass =true;
		}
		
		registerBroadcastReciver();
	}
	
	@Override
	public void onClick(View v) {
		// Keyboards are hidden before the double-click filter, so they close even when the click
		// itself is dropped.
		AndroidTools.keyBoxGone(LoginActivity.this, v);
		passEdt.StopPassGuardKeyBoard();
		
		if(ContinuationClickUtils.isFastDoubleClick()) return;
		
		// The network check covers both buttons; old error text is cleared only once the device is
		// connected.
		if (!AndroidTools.isNetworkConnected(this)) {
			showToast(getString(R.string.wopay_comm_network_not_connected));
		} else {
			setErrorTips("");
			
			if(v.getId() == R.id.loginBtn) {
				toLogin();
			} else if(v.getId() == R.id.forgetPassTv) {
				// Spaces are stripped for validation and comparison only; checkAccountForFindPass
				// reads and sends the field text as typed.
				String mobile =mobileEdt.getText().toString();
				if(TextUtils.isEmpty(mobile)){
					setErrorTips("请输入手机号.");
				}else if(!RegExpValidatorUtils.IsMobile(mobile.replace(" ", ""))){
					setErrorTips("请输入正确的手机号");
				}else{
					//只能找回本机手机号登录密码
					String tel =MyApplication.getNFCPhone();
					// The restriction applies only when the application knows a SIM number; for
					// example, typed "138 0000 0000" strips to "13800000000" and passes when that
					// is the SIM number, while an empty SIM number skips the check.
					if(!TextUtils.isEmpty(tel) && !tel.equals(mobile.replace(" ", ""))){
						setErrorTips("只能找回本机sim卡手机号的登录密码");
					}else{
						checkAccountForFindPass();
					}
				}
			}
		}
	}
	
	private void setErrorTips(String tips){
		errorTipsTV.setText(tips);
	}
	
	private void toLogin(){
		String  mobile =mobileEdt.getText().toString();
		if(TextUtils.isEmpty(mobile)){
			setErrorTips("请输入手机号码");
		}else if(!RegExpValidatorUtils.IsMobile(mobile.replace(" ", ""))){
			setErrorTips("请输入正确的手机号");
		}else{
			
			// Login compares against TelephonyManager.getLine1Number, whereas the forgot-password
			// path compares against MyApplication.getNFCPhone; an empty line number skips the
			// check.
			TelephonyManager tm =(TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
	        String tel = tm.getLine1Number();
			if(!TextUtils.isEmpty(tel) && !tel.equals(mobile.replace(" ", ""))){
				setErrorTips("请使用本机sim卡手机号进行登录");
			}else{	
				if (!AndroidTools.isNetworkConnected(this)) {
					showToast(getString(R.string.wopay_comm_network_not_connected));
					return;
				}
				
				// Local login state is reset, the logout service started and the daemon service
				// stopped before any request; loginSuccess starts the daemon service again.
				prefs.setExitSys();
				startService(new Intent(getApplicationContext(),LoginOutServices.class));
				stopService(new Intent(this, DaemonServices.class));
				
				requestSession();
			}
		}
	}
	
	/**
	 * Result codes "0" and "1" both count as success, and the "201101" value of the first result
	 * row becomes the session ID handed to doLogin. On that path the loading dialog stays open for
	 * doLogin; every other path closes it here.
	 */
	private void requestSession() {
		showLoadingDialog();
		String url = RequestUrlBuild.getUrl_CX07(this);
		String word = RequestXmlBuild.getXML_CX07(this, "");
		XMLHttpClient req = new XMLHttpClient(this, Method.POST, url, word, new Listener<XmlPullParser>() {
			public void onResponse(XmlPullParser response) {
				ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
				if(bean == null){
					closeLoadingDialog();
					setErrorTips("服务器异常");
					return;
				}
				if(bean.getResultcode().equals("0") || bean.getResultcode().equals("1")){
					if(bean.getResults()!=null && bean.getResults().size()>0){
						HashMap<String,String> map =bean.getResults().get(0);
						String sessionID= map.get("201101");
						doLogin(sessionID);
					}else{
						closeLoadingDialog();
						setErrorTips("服务器未返回数据.");
					}
				}else{
					closeLoadingDialog();
					String tips ="服务器异常";
					// A non-empty server reason replaces the generic error text.
					if(!TextUtils.isEmpty(bean.getReason())){
						tips =bean.getReason();
					}
					setErrorTips(tips);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				closeLoadingDialog();
				// The Volley error is turned into a state key, and HttpState's map supplies the
				// toast text for that key.
				String state =VolleyErrorHelper.getMessage(error);
				String errorMsg =HttpState.getHttpStateMap().get(state);
				MyLog.e(TAG, "state:"+state+"===errorMsg:"+errorMsg);
				showToast(errorMsg);
			}
		});
		MyApplication.getInstance().addToRequestQueue(req,TAG);
	}
	
	/**
	 * Runs only from requestSession's success path, with the loading dialog still showing; it
	 * closes the dialog on each outcome.
	 */
	private void doLogin(final String sessionID){
		final String mobile =mobileEdt.getText().toString();
		// The password is taken from the secure field's getOutput2 rather than its plain text, and
		// this same value is later stored with setPass.
		final String password = passEdt.getOutput2();
		
		String url =RequestUrlBuild.getUrl_DL04(this);
		String word = RequestXmlBuild.getXML_DL04(this, "1", "1", mobile, password, "", "1", sessionID);
		XMLHttpClient req = new XMLHttpClient(this,Method.POST, url, word, new Listener<XmlPullParser>() {
			public void onResponse(XmlPullParser response) {
				ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
				if(bean == null){
					closeLoadingDialog();
					setErrorTips("服务器异常");
					return;
				}
				// Result code "-2100" opens the activation prompt rather than showing an error.
				if(bean.getResultcode().equals("-2100")){
					closeLoadingDialog();
					showBeforeRegister(mobile);
				}else if(bean.getResultcode().equals("0")){
					if(bean.getResults()!=null && bean.getResults().size()>0){
						HashMap<String,String> map =bean.getResults().get(0);
						
						// Each value of the first result row is passed through Tools.convertObject
						// and copied into the bean under the setter with the same key.
						String _201101=Tools.convertObject(map.get("201101"));
						String _201102=Tools.convertObject(map.get("201102"));
						String _201103=Tools.convertObject(map.get("201103"));
						String _201104=Tools.convertObject(map.get("201104"));
						String _201105=Tools.convertObject(map.get("201105"));
						String _201106=Tools.convertObject(map.get("201106"));
						String _201107=Tools.convertObject(map.get("201107"));
						String _201108=Tools.convertObject(map.get("201108"));
						String _201109=Tools.convertObject(map.get("201109"));
						String _201110=Tools.convertObject(map.get("201110"));
						String _201111=Tools.convertObject(map.get("201111"));
						String _201112=Tools.convertObject(map.get("201112"));
						String _201113=Tools.convertObject(map.get("201113"));
						String _201114=Tools.convertObject(map.get("201114"));
						String _201115=Tools.convertObject(map.get("201115"));
						String _201116=Tools.convertObject(map.get("201116"));
						String _201117=Tools.convertObject(map.get("201117"));
						String _201118=Tools.convertObject(map.get("201118"));
						String _201119=Tools.convertObject(map.get("201119"));
						String _201120=Tools.convertObject(map.get("201120"));
						String _201121=Tools.convertObject(map.get("201121"));
						String _201122=Tools.convertObject(map.get("201122"));
						MyLog.e(TAG, "***201117===="+_201117);
						MyLog.e(TAG, "***201118===="+_201118);
						MyLog.e(TAG, "***201119===="+_201119);
						MyLog.e(TAG, "***201120===="+_201120);
						String _301101="";String _301102="";String _301103="";String _301104="";String _301105="";String _301106="";
						// A second result row is optional; without it the six values stay empty
						// strings.
						if(bean.getResults().size()>1){
							HashMap<String,String>  map2 = bean.getResults().get(1);
							_301101 =Tools.convertObject(map2.get("301101"));
							_301102 =Tools.convertObject(map2.get("301102"));
							_301103 =Tools.convertObject(map2.get("301103"));
							_301104 =Tools.convertObject(map2.get("301104"));
							_301105 =Tools.convertObject(map2.get("301105"));
							// The sixth value is read from key "301110", and it is stored through
							// set_201123 even without a second row, in which case it is empty.
							_301106 =Tools.convertObject(map2.get("301110"));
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
						user.set_201122(_201122);
						user.set_201123(_301106);
						// The 3011xx setters run only when a second row exists, so otherwise the
						// bean keeps whatever those fields start with.
						if(bean.getResults().size()>1){
							user.set_301101(_301101);
							user.set_301102(_301102);
							user.set_301103(_301103);
							user.set_301104(_301104);
							user.set_301105(_301105);
						}

						//手机号不一致  清除用户手势密码
						if(!prefs.getMobile().equals(mobile)){
							MyLog.e(TAG, "==================================");
							prefs.setIsOpenGesture(false);
							prefs.setUserInfo(null);
							MyApplication.getInstance().getLockPatternUtils().clearLock();
						}
						
						// Stored are the user bean, mobile text, password output, the user number
						// from "201101", the session ID from requestSession and the SSO ID from
						// "201110"; fetchUserSettings later reads the mobile and user number back,
						// so this must come before loginSuccess.
						prefs.setUserInfo(user);
						prefs.setMobile(mobile);
						
						prefs.setPass(password);
						prefs.setUserNumber(_201101);
						prefs.setSessionID(sessionID);
						prefs.setSSOID(_201110);
						
						//登录成功
						prefs.setLoginState(1);
						loginSuccess();
					}else{
						closeLoadingDialog();
						setErrorTips("服务器未返回数据.");
					}
				}else{
					closeLoadingDialog();
					String tips ="服务器异常";
					if(!TextUtils.isEmpty(bean.getReason())){
						tips =bean.getReason();
					}
					setErrorTips(tips);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				closeLoadingDialog();
				String state =VolleyErrorHelper.getMessage(error);
				String errorMsg =HttpState.getHttpStateMap().get(state);
				MyLog.e(TAG, "state:"+state+"===errorMsg:"+errorMsg);
				showToast(errorMsg);
			}
		});
		MyApplication.getInstance().addToRequestQueue(req,TAG);
	}
	
	/**
	 * Sends the login broadcast, restarts the daemon service, starts the polling service with
	 * "isSys" false, queues two requests whose results do not hold up navigation, then chooses the
	 * next screen.
	 */
	private void loginSuccess(){
		showToast("登录成功.");
		closeLoadingDialog();
		MyBroadcast.sendLoginSuccessBroadcast(this);//登录成功的广播
		startService(new Intent(this,DaemonServices.class));//保活
		Intent intentservice =new Intent(this,PollingService.class);//轮询服务
		intentservice.putExtra("isSys", false);
		startService(intentservice);
		
		fetchUserSettings();
		fetchVersionRoute();
		
		// The gesture-creation screen opens when the forgot-gesture flag is set, or when gestures
		// are enabled but no pattern is saved; otherwise the main screen opens.
		if(isFogetGesturePass || (prefs.getIsOpenGesture() && !MyApplication.getInstance().getLockPatternUtils().savedPatternExists())){
			startActivity(new Intent(this, GesturePassCreateActivity.class));
			finish();
		}else{
    		try {
				// The main screen is found by class name through reflection; if it cannot be
				// loaded, the stack trace is printed and this activity stays open.
				Class<?> className = Class.forName("cn.sysavex.wallet.login.MainActivity");
				
				if(className==null){
					return;
				}
				
				Intent itt =new Intent(this,className);
				// CLEAR_TOP with SINGLE_TOP reuses an existing instance of that screen and drops
				// the activities above it.
				itt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
	       		startActivity(itt);
	       		finish();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Sends the stored mobile and user number with "ALL"; both the response and any error are
	 * ignored.
	 */
	private void fetchUserSettings(){
		String url =RequestUrlBuild.getUrl_SZ02(this);
		String word =RequestXmlBuild.getXML_SZ02(this, prefs.getMobile(), prefs.getUserNumber(), "ALL", "1");
		XMLHttpClient req =new XMLHttpClient(this,Method.POST,url,word, new Listener<XmlPullParser>() {
			@Override
			public void onResponse(XmlPullParser response) {
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		});
		MyApplication.getInstance().addToRequestQueue(req,TAG);
	}
	
	/**
	 * On result "0" with rows, the rows are saved through MyDBHelper; failures and other result
	 * codes are ignored.
	 */
	private void fetchVersionRoute(){
		String url =RequestUrlBuild.getUrl_BB03(this);
		String word =RequestXmlBuild.getXML_BB03(this);
		XMLHttpClient req =new XMLHttpClient(this,Method.POST,url,word,new Listener<XmlPullParser>() {
			@Override
			public void onResponse(XmlPullParser response) {
				ResponceXmlBean bean =ResponceXmlAnalyze.analyzeXml(response);
				if(bean !=null && bean.getResultcode().equals("0")){
					if(bean.getResults()!=null && bean.getResults().size()>0){
						MyDBHelper db =new MyDBHelper(getContentResolver());
						db.saveVerRounte(bean.getResults());
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		});
		MyApplication.getInstance().addToRequestQueue(req,TAG);
	}
	
	/**
	 * Offers activation: confirming opens RegisterAllActivity with the mobile number and a title,
	 * and cancelling only closes the dialog, leaving the login screen as it was.
	 */
	private void showBeforeRegister(final  String mobile){
		MyAlertDialog.Builder builder =new MyAlertDialog.Builder(this);
				builder.setTitle("温馨提示");
    	builder.setMessage("第一次登录吧，请获取动态密码");
    	builder.setPositiveButton("确定",
	  			new DialogInterface.OnClickListener() {
	  				@Override
	  				public void onClick(DialogInterface dialog,int whichButton) {
					dialog.dismiss();
	  					
					Intent itt =new Intent(LoginActivity.this,RegisterAllActivity.class);
					itt.putExtra("mobile", mobile);
					itt.putExtra("title", "用户激活");
	  					startActivity(itt);
	  				}
	  			});
    	builder.setNegativeButton("取消",
	  			new DialogInterface.OnClickListener() {
	  				@Override
	  				public void onClick(DialogInterface dialog, int which) {
	  					dialog.dismiss();
	  				}
	  			});
    	builder.create().show();
	}
	
	
	/**
	 * 找密码用户验证
	 */
	private void checkAccountForFindPass(){
		// Sends request type "2" with the mobile text as typed; the loading dialog is closed as
		// soon as any response arrives.
		showLoadingDialog();
		final String mobile =mobileEdt.getText().toString();

		String url = RequestUrlBuild.getUrl_CX03(this);
		String word = RequestXmlBuild.getXML_CX03(this,"2", mobile);
		XMLHttpClient req =new XMLHttpClient(this,Method.POST,url,word,new Listener<XmlPullParser>() {
			@Override
			public void onResponse(XmlPullParser response) {
				closeLoadingDialog();
				ResponceXmlBean bean =ResponceXmlAnalyze.analyzeXml(response);
				if(bean ==null){
					setErrorTips("系统错误.");
				}else if(bean.getResultcode().equals("-2100")){
					closeLoadingDialog();
					showBeforeRegister2(mobile);
				}else if(!TextUtils.isEmpty(bean.getResultcode()) && bean.getResultcode().equals("0")){
					if(bean.getResults()!=null && bean.getResults().size()>0){
						HashMap<String,String> map =bean.getResults().get(0);
						 
						// Each field defaults to an empty string when its key is missing from the
						// first row.
						String _201101="";
						if(map.containsKey("201101"))
							_201101 =map.get("201101");
						String _201102="";
						if(map.containsKey("201102"))
							_201102 =map.get("201102");
						 
						String _201104="";
						if(map.containsKey("201104"))
							_201104 =map.get("201104");//密码保护问题序列号
						
						// The user number is stored only when returned, while the mobile number is
						// always stored.
						if(!TextUtils.isEmpty(_201101))
							prefs.setUserNumber(_201101);
						prefs.setMobile(mobile);
						// Question extras are passed only when both the question text and its
						// number are present, and only this branch records the parent screen for
						// the recovery flow; otherwise recovery opens with just the mobile number
						// and type.
						if(!TextUtils.isEmpty(_201102) && !TextUtils.isEmpty(_201104)){
							String question =_201102;
		     				String questionNum =_201104;
							MyApplication.findLogPassParent = LoginActivity.class.getName();
			     			Intent itt=new Intent(LoginActivity.this,SafeFindLoginPassActivity.class);
			     			itt.putExtra("mobile",mobile);
			     			itt.putExtra("question", question);
		     				itt.putExtra("security_question_no", questionNum);
			     			itt.putExtra("type", "login");
			     		    startActivity(itt);
						}else{
			     			Intent itt=new Intent(LoginActivity.this,SafeFindLoginPassActivity.class);
			     			itt.putExtra("mobile",mobile);
			     			itt.putExtra("type", "login");
			     		    startActivity(itt);
			     		}
					}else{
						// A success code with no result rows shows the server reason, or a default
						// message.
						String errorMsg ="系统未返回数据";
						if(!TextUtils.isEmpty(bean.getReason())){
							errorMsg =bean.getReason();
						}
						setErrorTips(errorMsg);
					}
				}else{
					String errorMsg ="系统错误";
					if(!TextUtils.isEmpty(bean.getReason())){
						errorMsg =bean.getReason();
					}
					setErrorTips(errorMsg);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				closeLoadingDialog();
				String state =VolleyErrorHelper.getMessage(error);
				String errorMsg =HttpState.getHttpStateMap().get(state);
				MyLog.e(TAG, "state:"+state+"===errorMsg:"+errorMsg);
				showToast(errorMsg);
			}
		});
		MyApplication.getInstance().addToRequestQueue(req,TAG);
	}
	
	/**
	 * Same as showBeforeRegister except for the message text.
	 */
	private void showBeforeRegister2(final  String mobile){
		MyAlertDialog.Builder builder =new MyAlertDialog.Builder(this);
				builder.setTitle("温馨提示");
    	builder.setMessage("还没有登录过哦，请获取动态密码");
    	builder.setPositiveButton("确定",
	  			new DialogInterface.OnClickListener() {
	  				@Override
	  				public void onClick(DialogInterface dialog,int whichButton) {
					dialog.dismiss();
	  					
					Intent itt =new Intent(LoginActivity.this,RegisterAllActivity.class);
					itt.putExtra("mobile", mobile);
					itt.putExtra("title", "用户激活");
	  					startActivity(itt);
	  				}
	  			});
    	builder.setNegativeButton("取消",
	  			new DialogInterface.OnClickListener() {
	  				@Override
	  				public void onClick(DialogInterface dialog, int which) {
	  					dialog.dismiss();
	  				}
	  			});
    	builder.create().show();
	}
	
	/*注册广播*/
	private void registerBroadcastReciver(){
		MyLog.e(TAG, "registerBroadcastReciver");
		// Screen on/off broadcasts reach only receivers registered at runtime, so all five actions
		// are registered here rather than in the manifest.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.unicom.wopay.utils.broadcast.textChange");
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(Intent.ACTION_USER_PRESENT);
		intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(loginBR, intentFilter);
	}
	private void unRegisterBroadcastReciver(){
		MyLog.e(TAG, "unRegisterBroadcastReciver");
		try{
			// Any exception, such as one from unregistering a receiver that is not registered, is
			// swallowed so onDestroy still finishes.
			this.unregisterReceiver(loginBR);
		} catch (Exception e){}
	}
	
	
	/**
	 * Built on first use and then reused; it cannot be cancelled by back or an outside touch, so
	 * only closeLoadingDialog removes it.
	 */
	LoadingDialog loadDialog=null;
	private void showLoadingDialog() {
		if (loadDialog == null) {
			loadDialog = new LoadingDialog(this);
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
	
	/**
	 * Does nothing when the dialog was never created.
	 */
	private void closeLoadingDialog() {
		if (loadDialog != null) {
			loadDialog.dismiss();
		}
	}
	
	private void showToast(String message) {
	    MyToastHelper.makeText(this, message, MyToastHelper.LENGTH_LONG).setAnimation(R.style.toast_anim).show();
	}
	
	
	
	/**
	 * Runs the application's exitActManager, marks a home press in the preferences, then finishes
	 * this screen.
	 */
	private void exit(){
		MyApplication.myApp.exitActManager();
		
		prefs.setIsPressHome(true);
		
		finish();
	}
	
	/**
	 * Time of the last back press that showed the exit toast; starting at 0 makes the first press
	 * always show it.
	 */
	private long exitTime = 0;
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag =false;
		// Only the first ACTION_DOWN of back counts. For example, a press at 10000 ms shows the
		// toast and is recorded; a press at 11500 ms is 1500 ms later, within 2000, so it exits; a
		// press at 12500 ms instead would show the toast again. Back is always consumed, so the
		// default back handling never runs.
		if (event.getKeyCode() ==  KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
			if((System.currentTimeMillis()-exitTime) > 2000) {
				showToast("再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				exit();
			}
			flag =true;
		} else {
			flag =super.dispatchKeyEvent(event);
		}
		return flag;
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
		// The dialog is dismissed and the receiver released before the base class tears the
		// activity down.
		closeLoadingDialog();
		unRegisterBroadcastReciver();
		super.onDestroy();
	}
	
}
