/*
 * Shows a login dialog for a mobile number and password, checks the input locally, then talks to
 * the server in two steps: it first fetches a session id, then sends the credentials along with
 * that id. On success it saves the returned user fields and the login state to shared preferences,
 * starts background services and sends two sync requests that it does not wait for. It then routes
 * the user onward based on the gesture-lock state, a pending banner intent, the static intent
 * given at construction, or a wallet menu item. The forgot-password link checks whether the number
 * is registered before opening recovery. A broadcast receiver, registered in show() and
 * unregistered in dismiss(), turns the login button on and off as the text changes.
 */
package com.unicom.wopay.base.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.account.bean.UserInfoBean;
import com.unicom.wopay.account.ui.GesturePassCreateActivity;
import com.unicom.wopay.account.ui.RegisterAllActivity;
import com.unicom.wopay.account.ui.SafeFindLoginPassActivity;
import com.unicom.wopay.base.BaseDialog;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.pay.ui.PassSettingActivity;
import com.unicom.wopay.pay.ui.ScanActivity;
import com.unicom.wopay.sys.service.DaemonServices;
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
import com.unicom.wopay.wallet.model.WalletModel;
import com.unicom.wopay.wallet.model.bean.MenuInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * 
 * 功能：登录窗
 * 
 */

public class LoginDialog extends BaseDialog{
	private static final String TAG = LoginDialog.class.getSimpleName();
	
	/**
	 * Static, so all instances share it. Each constructor replaces it, and loginSuccess reads it
	 * to choose where to go after login. Creating a second dialog overwrites the value that a
	 * dialog already showing will later see.
	 */
	public static Intent intent = null;
	TextView  mobileTV;
	MyEditText mobileEdt;
	MyStrengEditText passEdt;
	TextView  errorTipsTV;
	Button    loginBtn;
	TextView  forgetPassBtn;
	TextView  registerBtn;
	/**
	 * Set only by the menu-item constructor. With the plain constructor mType stays null, so
	 * loginSuccess's "local"/"online" checks both fail, and mWalletModel is never used.
	 */
	private String mType, mTitle;
	private int mPosition;
	private ArrayList<MenuInfo> mData;
	private WalletModel mWalletModel;
	private String mFunctionName = "";
	/**
	 * Filled by checkMobileRegistered and passed to the recovery screen. They keep their previous
	 * values, initially empty, when the server omits either field.
	 */
	String question="";
	String questionNum="";
	/**
	 * Holds the number for the forgot-password request so its listener can read it. Local
	 * variables named mobile in other methods shadow this field.
	 */
	String mobile = "";
	/**
	 * Runs on every text-change broadcast while the dialog is showing. Login is enabled only when
	 * the number field is non-empty, its raw text is at most 13 characters, and the password
	 * widget's getOutput3 is positive. Spaces count toward the limit, so an 11-digit number with
	 * two separating spaces, such as "138 0013 8000", is exactly 13 and still passes.
	 */
	BroadcastReceiver loginBR = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
        	if(intent.getAction().equals("com.unicom.wopay.utils.broadcast.textChange")){
        		if (!TextUtils.isEmpty(mobileEdt.getText().toString())) {
        			if (mobileEdt.getText().toString().length() <= 13
        					&& passEdt.getOutput3() > 0) {
        				loginBtn.setEnabled(true);
        			} else {
        				loginBtn.setEnabled(false);
        			}
        		} else {
        			loginBtn.setEnabled(false);
        		}
        	}
        }
	};

	/**
	 * Created lazily by showLoadingDialog and reused for every request afterwards.
	 */
	LoadingDialog loadDialog = null;
	MySharedPreferences   prefs;

	/**
	 * Constructor for a plain login. It stores itt in the static intent, which loginSuccess later
	 * checks for the closegesture and gotoscan extras.
	 */
	public LoginDialog(Context context, int themeResId, int animRes, int gravity, boolean isFullScreen, Intent itt) {
		super(context, themeResId, animRes, gravity, isFullScreen);
		prefs = new MySharedPreferences(context);
		if(intent != null){
			intent = null;
		}
		setIntent(itt);
	}
	/**
	 * Constructor used from a menu item. data must be non-null and position in range, or get
	 * throws before the dialog is set up. The item's type, name and module name decide which
	 * wallet function runs after a login that has no intent.
	 */
	public LoginDialog(Context context, int themeResId, int animRes, int gravity, boolean isFullScreen, Intent itt, ArrayList<MenuInfo> data, int position) {
		super(context, themeResId, animRes, gravity, isFullScreen);
		prefs = new MySharedPreferences(context);
		if(intent != null){
			intent = null;
		}
		mType = data.get(position).getType();
		mTitle = data.get(position).getName();
		mPosition = position;
		mData = data;
		mWalletModel = new WalletModel(context);
		mFunctionName = data.get(position).getMoudleName();
		setIntent(itt);
	}
	
	@Override
	public void cancel() {
		super.cancel();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected View initView() {
		// Set before the layout is inflated, so the static license is already in place when the
		// password field in the layout is created.
		MyStrengEditText.setLicense(context.getString(R.string.wopay_keybox_license_nfc));
		View view = LayoutInflater.from(context).inflate(R.layout.wopay_dialog_login, null);
		
		mobileTV = (TextView)view.findViewById(R.id.mobileTV);
		mobileEdt = (MyEditText)view.findViewById(R.id.mobileEdt);
		passEdt = (MyStrengEditText)view.findViewById(R.id.passEdt);
		passEdt.setEncrypt(true);
		passEdt.setButtonPress(true);
		// The password widget caps its input at 24 characters and encrypts its output, which login
		// later reads through getOutput2.
		passEdt.setMaxLength(24);
		passEdt.initPassGuardKeyBoard();
		errorTipsTV = (TextView)view.findViewById(R.id.errorTipsTV);
		loginBtn = (Button)view.findViewById(R.id.loginBtn);
		// Starts disabled; only the text-change receiver enables it.
		loginBtn.setEnabled(false);
		forgetPassBtn = (TextView)view.findViewById(R.id.forgetPassBtn);
		registerBtn = (TextView)view.findViewById(R.id.registerBtn);
		
		forgetPassBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		forgetPassBtn.getPaint().setAntiAlias(true);
		
		loginBtn.setOnClickListener(this);
		forgetPassBtn.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		
		return view;
	}

	@Override
	public void onClick(View v) {
		// Keyboards are hidden and the tip is cleared before the double-click and network guards.
		// A click those guards ignore therefore still clears any shown error.
		AndroidTools.keyBoxGone(context,v);
		passEdt.StopPassGuardKeyBoard();
		setErrorTips("");
		if(ContinuationClickUtils.isFastDoubleClick()){
			return;
		}
		if (!AndroidTools.isNetworkConnected(context)) {
			showToast(getContext().getString(R.string.wopay_comm_network_not_connected));
			return;
		}
		setErrorTips("");
		if(v.getId() == R.id.loginBtn){
			toLogin();
		}else if(v.getId() == R.id.registerBtn){
			Intent itt = new Intent(context, RegisterAllActivity.class);
			MyLog.e("application", "run............");
			String simphone = MyApplication.getNFCPhone();
			itt.putExtra("mobile", simphone);
			itt.putExtra("mobile", "");

			itt.putExtra("title", "用户注册");
			context.startActivity(itt);
			dismiss();
			
		}else if(v.getId() == R.id.forgetPassBtn){

			// Same checks as toLogin: empty, then a pattern test on the number with spaces
			// removed, then a match with the SIM number when one is known. Only after all three
			// pass is the server asked whether the number is registered.
			String mobile = mobileEdt.getText().toString();
			if(TextUtils.isEmpty(mobile)){
				setErrorTips("请输入手机号.");
			}else if(!RegExpValidatorUtils.IsMobile(mobileEdt.getText().toString().replace(" ",""))){
				setErrorTips("请输入正确的手机号");
			}else{
				String tel = MyApplication.getNFCPhone();
				// When no SIM number is known, tel is empty and any number that passes the pattern
				// test goes through.
				if(!TextUtils.isEmpty(tel) && !tel.equals(mobile.replace(" ",""))){
					setErrorTips("只能找回本机sim卡手机号("+tel+")的登录密码");
				}else{
					checkMobileRegistered();
				}
			}
		}
	}
	
	/**
	 * An empty tip sets the view to GONE, so it takes no layout space. Any other text makes it
	 * visible.
	 */
	private void setErrorTips(String tips){
		errorTipsTV.setText(tips);
		if(TextUtils.isEmpty(tips)){
			errorTipsTV.setVisibility(View.GONE);
		}else{
			errorTipsTV.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Spaces are removed only for the pattern and SIM checks. "138 0013 8000" is validated as
	 * "13800138000", but login later reads the raw field text again.
	 */
	private void toLogin(){
		String mobile = mobileEdt.getText().toString();
		if(TextUtils.isEmpty(mobile)){
			setErrorTips("请输入手机号码");
		}else if(!RegExpValidatorUtils.IsMobile(mobile.replace(" ",""))){
			setErrorTips("请输入正确的手机号");
		}else{
			String tel = MyApplication.getNFCPhone();
			if ( !TextUtils.isEmpty(tel) && !tel.equals(mobile.replace(" ",""))) {
				setErrorTips("请使用本机sim卡手机号进行登录");
			} else {
				if (!AndroidTools.isNetworkConnected(context)) {
					showToast(getContext().getString(R.string.wopay_comm_network_not_connected));
					return;
				}
				requestSessionId();
			}
		}
	}
	
	/**
	 * First login step. It shows the loading dialog and posts the CX07 request. Result code "0" or
	 * "1" with at least one row chains into login, leaving the loading dialog open for the second
	 * request. Every other outcome closes it and shows an inline tip, using the server's reason
	 * when one is given.
	 */
	private void requestSessionId(){
		showLoadingDialog();
		
		String url = RequestUrlBuild.getUrl_CX07(context);
		String word = RequestXmlBuild.getXML_CX07(context, "");
		
		XMLHttpClient req = new XMLHttpClient(context, Method.POST, url, word, 
				new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {
						ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
						if(bean == null){
							closeLoadingDialog();
							setErrorTips("服务器异常");
							return;
						}
						if(bean.getResultcode().equals("0") || bean.getResultcode().equals("1")){
							if(bean.getResults() != null && bean.getResults().size() > 0){
								// The first row's "201101" value becomes the session id. If the
								// key is absent, HashMap.get gives null and that null is passed to
								// login.
								String sessionID = bean.getResults().get(0).get("201101");
								login(sessionID);
							}else{
								closeLoadingDialog();
								setErrorTips("服务器未返回数据.");
							}
						}else{
							closeLoadingDialog();
							String tips = "服务器异常";
							if(!TextUtils.isEmpty(bean.getReason())){
								tips = bean.getReason();
							}
							setErrorTips(tips);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						closeLoadingDialog();
						// Network failures go through HttpState's table and appear as a toast, not
						// as the inline tip that server-side errors use.
						String state = VolleyErrorHelper.getMessage(error);
						String errorMsg = HttpState.getHttpStateMap().get(state);
						MyLog.e(TAG, "state:" + state + "===errorMsg:" + errorMsg);
						showToast(errorMsg);
					}
				});
		
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}
	
	/**
	 * Second login step. It sends the raw number, the password widget's getOutput2 value and the
	 * session id in a DL04 request. Code "-2100" closes loading and offers activation. Code "0"
	 * with rows saves the user and calls loginSuccess. Anything else shows the server reason or a
	 * generic tip.
	 */
	private void login(final String sessionID){
		
		final String mobile = mobileEdt.getText().toString();
		final String password = passEdt.getOutput2();
		MyLog.e(TAG, "mobile=====" + mobile);
		
		String url = RequestUrlBuild.getUrl_DL04(context);
		String word = RequestXmlBuild.getXML_DL04(context, "1", "1", mobile, password,"", "1",sessionID);
		
		XMLHttpClient req = new XMLHttpClient(context, Method.POST, url, word, 
				new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {
						ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
						if(bean == null){
							closeLoadingDialog();
							setErrorTips("服务器异常");
							return;
						}
						if(bean.getResultcode().equals("-2100")){
							closeLoadingDialog();
							showBeforeRegister(mobile);
						}else if(bean.getResultcode().equals("0")){
							if(bean.getResults() != null && bean.getResults().size() > 0){
								// The first row supplies the 2011xx values. A second row, if
								// present, supplies the 3011xx values.
								HashMap<String,String> map = bean.getResults().get(0);
								String _201101 = Tools.convertObject(map.get("201101"));
								String _201102 = Tools.convertObject(map.get("201102"));
								String _201103 = Tools.convertObject(map.get("201103"));
								String _201104 = Tools.convertObject(map.get("201104"));
								String _201105 = Tools.convertObject(map.get("201105"));
								String _201106 = Tools.convertObject(map.get("201106"));
								String _201107 = Tools.convertObject(map.get("201107"));
								String _201108 = Tools.convertObject(map.get("201108"));
								String _201109 = Tools.convertObject(map.get("201109"));
								String _201110 = Tools.convertObject(map.get("201110"));
								String _201111 = Tools.convertObject(map.get("201111"));
								String _201112 = Tools.convertObject(map.get("201112"));
								String _201113 = Tools.convertObject(map.get("201113"));
								String _201114 = Tools.convertObject(map.get("201114"));
								String _201115 = Tools.convertObject(map.get("201115"));
								String _201116 = Tools.convertObject(map.get("201116"));
								String _201117 = Tools.convertObject(map.get("201117"));
								String _201118 = Tools.convertObject(map.get("201118"));
								String _201119 = Tools.convertObject(map.get("201119"));
								String _201120 = Tools.convertObject(map.get("201120"));
								String _201121 = Tools.convertObject(map.get("201121"));
								String _201122 = Tools.convertObject(map.get("201122"));
								// This value is read and thrown away. The bean's 201123 field is
								// filled instead from the second row's "301110" value, or with ""
								// when there is no second row; isSetScanpass later checks that
								// field.
								Tools.convertObject(map.get("201123"));
								
								String _301101 = "";
								String _301102 = "";
								String _301103 = "";
								String _301104 = "";
								String _301105 = "";
								String _301106 = "";
								// The second row is optional. Its values default to "" and are
								// copied into the bean only when that row exists.
								if(bean.getResults().size() > 1){
									HashMap<String,String> map2 = bean.getResults().get(1);
									_301101 = Tools.convertObject(map2.get("301101"));
									_301102 = Tools.convertObject(map2.get("301102"));
									_301103 = Tools.convertObject(map2.get("301103"));
									_301104 = Tools.convertObject(map2.get("301104"));
									_301105 = Tools.convertObject(map2.get("301105"));
									_301106 = Tools.convertObject(map2.get("301110"));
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
								MyLog.e(TAG, "***201117====" + _201117);
								MyLog.e(TAG, "***201118====" + _201118);
								MyLog.e(TAG, "***201119====" + _201119);
								MyLog.e(TAG, "***201120====" + _201120);
								MyLog.e(TAG, "***201122====" + _201122);
								MyLog.e(TAG, "***201123====" + _301106);
								
								if(bean.getResults().size() > 1){
									user.set_301101(_301101);
									user.set_301102(_301102);
									user.set_301103(_301103);
									user.set_301104(_301104);
									user.set_301105(_301105);
								}
								
								// When the number differs from the stored one, the gesture flag,
								// the stored user info and the saved lock pattern are cleared
								// before the new user is saved. This keeps one account's gesture
								// lock from carrying over to another number.
								if(!prefs.getMobile().equals(mobile)){//判断手机号是否改变			
									MyLog.e(TAG, "==================================");
									prefs.setIsOpenGesture(false);
									prefs.setUserInfo(null);				
									MyApplication.getInstance().getLockPatternUtils().clearLock();//清除手势
								}
								// The new user, number, password, user number, session id and SSO
								// id are all saved before the login state is set to 1, and only
								// then does routing start in loginSuccess.
								prefs.setUserInfo(user);
								prefs.setMobile(mobile);
								prefs.setPass(password);
								prefs.setUserNumber(_201101);
								prefs.setSessionID(sessionID);
								prefs.setSSOID(_201110);
								
								prefs.setLoginState(1);
								
								loginSuccess();
							}else{
								closeLoadingDialog();
								setErrorTips("服务器未返回数据.");
							}
						}else{
							closeLoadingDialog();
							String tips = "服务器异常";
							if(!TextUtils.isEmpty(bean.getReason())){
								tips = bean.getReason();
							}
							setErrorTips(tips);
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
	 * Resets the password error count and time, starts DaemonServices and PollingService (isSys
	 * false), fires the two sync requests and records the login time. It then picks exactly one
	 * route onward.
	 */
	private void loginSuccess(){
		showToast("登录成功.");
		prefs.clearConfirmLocation();
		prefs.setRelogin(false);
		prefs.setFirstLogin();//首次登录
		prefs.setFirstBarcode();//首次生成条码
		MyLog.e(TAG, ">>>>>>>prefs.setFirstLogin()="+Integer.toString(prefs.getFirstLogin()));
		closeLoadingDialog();
		prefs.setPassVerifyErrorCount(0);	//清理错误次数
		prefs.setPassVerifyErrorTime(0);
		
		context.startService(new Intent(context, DaemonServices.class));
		Intent intentservice = new Intent(context, PollingService.class);
		intentservice.putExtra("isSys", false);
		context.startService(intentservice);
		
		
		// Both requests are queued without waiting, and their results never affect the routing
		// below.
		syncUserSettings();
		syncVersionRoute();
		
		MyApplication.lastTime = System.currentTimeMillis();
		// Gesture is turned on but no pattern is saved: only the creation screen opens. The
		// banner, the static intent, the menu item and the login-success broadcast are all
		// skipped.
		if(prefs.getIsOpenGesture() && !MyApplication.getInstance().getLockPatternUtils().savedPatternExists()){
			context.startActivity(new Intent(context, GesturePassCreateActivity.class));
			dismiss();
		}else{
			// The banner intent is used once: it is started, then cleared so a later login does
			// not reopen it.
			if(MyApplication.getInstance().getBannerIntent() != null){
				//登录后广告跳转
				context.startActivity(MyApplication.getInstance().getBannerIntent());
				MyApplication.getInstance().setBannerIntent(null);
			}
			
			// With an intent from the constructor, closegesture=true selects main tab 0 and closes
			// the gesture screen, and the login-success broadcast is always sent. gotoscan=true
			// dismisses the dialog and hands off to the bank-card check. Its return skips the
			// shared dismiss below.
			if(intent!=null){
				if(LoginDialog.intent.hasExtra("closegesture")
						&&LoginDialog.intent.getBooleanExtra("closegesture",false)){//解锁到登录，登录后广播通知关闭手势界面
					MyApplication.getInstance().setLoginEntry("gestrueunlock");
					MyBroadcast.sendMainSelectBroadcast(context, 0);
					MyBroadcast.closeGestrue(context);
				}
				
				MyBroadcast.sendLoginSuccessBroadcast(context);
				if(LoginDialog.intent.hasExtra("gotoscan")
						&&LoginDialog.intent.getBooleanExtra("gotoscan",false)){//登录后跳转到扫码界面
					dismiss();
					checkBankCardBinding();
					return;
				}
			}else{
				
				// Without an intent, a "local" item runs by module name and an "online" item also
				// passes its title, position and list. Any other type, including null from the
				// plain constructor, runs neither but still broadcasts success.
				if ("local".equals(mType)) {// 本地功能
					mWalletModel.takeFunction(mFunctionName);
					
				} else if ("online".equals(mType)) {// 在线营销
					mWalletModel.takeFunction("", mTitle, mFunctionName, mPosition, mData);

				}
				MyBroadcast.sendLoginSuccessBroadcast(context);
				
			}
			dismiss();
		}
	}
	
	
	/**
	 * 查询用户绑卡情况，然后跳转到扫码界面或支付密码设置界面
	 */
	private void checkBankCardBinding(){
		
		// Reads the user number and number just saved at login. It queries KJCZ02 with the values
		// "2" and "0" as given. The number of returned rows decides whether a card is bound, and
		// "1" or "0" is written to 201122 on the user info object that prefs returns.
		final String userNumber = prefs.getUserNumber();
		final String mobileNum = prefs.getMobile();
		final String bankCardState = "2";

		showLoadingDialog();
		String url = RequestUrlBuild.getUrl_KJCZ02(context);
		String word = RequestXmlBuild.getXML_KJCZ02(context, userNumber, mobileNum, bankCardState,"0");
		
		XMLHttpClient req = new XMLHttpClient(context, Method.POST, url, word, new Response.Listener<XmlPullParser>() {

			@Override
			public void onResponse(XmlPullParser response) {
				closeLoadingDialog();
				ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
				if (bean == null) {
					showToast(context.getString(R.string.wopay_comm_server_not_responding));
					return;
				}
				if (bean.getResultcode().equals("0")) {
					
					boolean isBinded = false;
					if (bean.getResults() == null) {
						isBinded = false;
						prefs.getUserInfo().set_201122("0");
					} else {
						int rechargeBindBankNum = bean.getResults().size();
						if (rechargeBindBankNum > 0) {
							isBinded = true;
							prefs.getUserInfo().set_201122("1");
						}else{
							isBinded = false;
							prefs.getUserInfo().set_201122("0");
						}
					}
					
					Intent itt = new Intent(context, ScanActivity.class);
					
					// Bound card: open the scanner if isSetScanpass is true, otherwise open the
					// password settings with goto=scanactivity. No bound card: the same choice is
					// made only when getPayTipShow is false; otherwise nothing opens.
					if (isBinded) {
						if (isSetScanpass()) {
							context.startActivity(itt);
						} else {
							Intent itt2 = new Intent(context,PassSettingActivity.class);
							itt2.putExtra("goto", "scanactivity");
							context.startActivity(itt2);
						}
					} else {
						if (!prefs.getPayTipShow()) {
							if (isSetScanpass()) {
								context.startActivity(itt);
							} else {
								Intent itt2 = new Intent(context, PassSettingActivity.class);
								itt2.putExtra("goto", "scanactivity");
								context.startActivity(itt2);
							}
						}
					}

					
				} else {
					String errorMsg = context.getString(R.string.wopay_comm_server_request_error);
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
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}

	/**
	 * Returns true only when stored user info exists and its 201123 field equals "". After login
	 * that field holds the second row's "301110" value, or "" when the server sent no second row.
	 * With no stored user it returns false.
	 */
	private boolean isSetScanpass() {
		UserInfoBean b = prefs.getUserInfo();
		if (b != null) {
			return b.get_201123().equals("") ? true : false;
		} else {
			return false;
		}

	}
	
	
	/**
	 * Static accessors. The instance methods getLoginIntent and setLoginIntent below read and
	 * write the same static field.
	 */
	public static Intent getIntent() {
		return intent;
	}
	public static void setIntent(Intent intent) {
		LoginDialog.intent = intent;
	}
	
	public Intent getLoginIntent() {
		return intent;
	}
	public void setLoginIntent(Intent intent) {
		LoginDialog.intent =intent;
	}
	
	/**
	 * Sends the raw number in a CX03 request with the value "2". Code "-2100" offers activation.
	 * Code "0" with rows saves the user number and number, notes the security question when both
	 * its fields are present, opens SafeFindLoginPassActivity with CLEAR_TOP and dismisses the
	 * dialog. Other outcomes show the reason or a generic tip inline.
	 */
	private void checkMobileRegistered(){
		showLoadingDialog();
		mobile = mobileEdt.getText().toString();
		String url = RequestUrlBuild.getUrl_CX03(context);
		String word = RequestXmlBuild.getXML_CX03(context, "2", mobile);
		
		XMLHttpClient req = new XMLHttpClient(
				context, 
				Method.POST, 
				url, 
				word, 
				new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {
						// Loading is closed first, so every response branch, including a null
						// bean, leaves it closed.
						closeLoadingDialog();
						ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
						if(bean == null){
							setErrorTips("系统错误.");
						}else if(bean.getResultcode().equals("-2100")){
							closeLoadingDialog();
							showBeforeRegister2(mobile);
						}else if(!TextUtils.isEmpty(bean.getResultcode()) && bean.getResultcode().equals("0")){
							if(bean.getResults() != null && bean.getResults().size() > 0){
								HashMap<String,String> map = bean.getResults().get(0);
								String _201101 = "";
								if(map.containsKey("201101")){
									_201101 = map.get("201101");
								}
								String _201102 = "";
								if(map.containsKey("201102")){
									_201102 = map.get("201102");
								}
								String securityQuestionNo = "";
								if(map.containsKey("201104")){
									securityQuestionNo = map.get("201104");
								}
								prefs.setUserNumber(_201101);
								prefs.setMobile(mobile);
								if(!TextUtils.isEmpty(_201102) && !TextUtils.isEmpty(securityQuestionNo)){
									question = _201102;
									questionNum = securityQuestionNo;
									MyApplication.findLogPassParent = LoginDialog.class.getName();
								}
								// This local intent hides the static intent field. It carries the
								// question number that the block above may have just updated.
								Intent intent = new Intent(context, SafeFindLoginPassActivity.class);
								intent.putExtra("mobile", mobileEdt.getText().toString());
								intent.putExtra("type", "login");
								intent.putExtra("security_question_no", questionNum);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								context.startActivity(intent);
								dismiss();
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
	 * Reads the number and user number that login just saved. Both listeners are empty, so the
	 * result, including any failure, is ignored.
	 */
	private void syncUserSettings(){
		String url = RequestUrlBuild.getUrl_SZ02(context);
		String word = RequestXmlBuild.getXML_SZ02(context, prefs.getMobile(), prefs.getUserNumber(), "ALL", "1");
		
		XMLHttpClient request = new XMLHttpClient(
				context, 
				Method.POST, 
				url, 
				word, 
				new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		MyApplication.getInstance().addToRequestQueue(request, TAG);
	}
	
	/**
	 * Saves the returned rows to the database only for code "0" with at least one row. Errors and
	 * other codes are ignored silently.
	 */
	private void syncVersionRoute(){
		String url = RequestUrlBuild.getUrl_BB03(context);
		String word = RequestXmlBuild.getXML_BB03(context);
		
		XMLHttpClient request = new XMLHttpClient(context, Method.POST, url, word, 
				new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {
						ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
						if(bean != null && bean.getResultcode().equals("0")){
							if(bean.getResults() != null && bean.getResults().size() > 0){
								MyDBHelper db = new MyDBHelper(context.getContentResolver());
								db.saveVerRounte(bean.getResults());
							}
						}
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		MyApplication.getInstance().addToRequestQueue(request, TAG);
	}
	
	/**
	 * Called from every show(), and dismiss() undoes it. The empty catch on unregister absorbs
	 * Android's exception for a receiver that is not registered.
	 */
	private void registerBroadcastReciver() {

		MyLog.e(TAG, "registerBroadcastReciver");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.unicom.wopay.utils.broadcast.textChange");
		getContext().registerReceiver(loginBR, intentFilter);
	
	}
	
	private void unRegisterBroadcastReciver() {
		MyLog.e(TAG, "unRegisterBroadcastReciver");
		try {
			getContext().unregisterReceiver(loginBR);
		} catch (Exception e) {
		}
	}
	
	/**
	 * 第一次登录时未注册则提示去注册
	 * @param mobile
	 */
	private void showBeforeRegister(final String mobile){
		// Used when login returns "-2100". Confirm opens RegisterAllActivity with the number and
		// the activation title. The login dialog stays open either way.
		MyAlertDialog.Builder builder = new MyAlertDialog.Builder(context);
		builder.setTitle("温馨提示");
		builder.setMessage("第一次登录吧，请获取动态密码");
		 builder.setPositiveButton("确定",
				    new DialogInterface.OnClickListener() {
				    	public void onClick(DialogInterface dialog, int whichButton) {
				    		 dialog.dismiss();
				    		 Intent itt = new Intent(context, RegisterAllActivity.class);
							 itt.putExtra("mobile", mobile);
						     itt.putExtra("title", "用户激活");
							 context.startActivity(itt);
				     }
				  }).setNegativeButton("取消",
				   new DialogInterface.OnClickListener() {
				       @Override
					public void onClick(DialogInterface dialog, int which) {
				    	   dialog.dismiss();
				        }
				     });
		 
		builder.create().show();
	}
	
	/**
	 * 手机号码未注册，提示去注册
	 * @param mobile
	 */
	private void showBeforeRegister2(final String mobile){
		// Same prompt for the forgot-password check, differing only in the message text.
		MyAlertDialog.Builder builder = new MyAlertDialog.Builder(context);
		builder.setTitle("温馨提示");
		builder.setMessage("还没有登录过哦，请获取动态密码");
		 builder.setPositiveButton("确定",
				    new DialogInterface.OnClickListener() {
				    	public void onClick(DialogInterface dialog, int whichButton) {
				    		 dialog.dismiss();
				    		 Intent itt = new Intent(context, RegisterAllActivity.class);
	                         itt.putExtra("mobile", mobile);
					         itt.putExtra("title", "用户激活");
				             context.startActivity(itt);
				     }
				  }).setNegativeButton("取消",
				   new DialogInterface.OnClickListener() {
				       @Override
					public void onClick(DialogInterface dialog, int which) {
				    	   dialog.dismiss();
				        }

				     });
		 
		builder.create().show();
	}
	
	/**
	 * Reuses the single instance, so repeated calls show the same dialog again rather than
	 * stacking new ones.
	 */
	private void showLoadingDialog(){
		if(loadDialog == null){
			loadDialog = new LoadingDialog(context);
		}
		loadDialog.show();
	}

	private void closeLoadingDialog(){
		if(loadDialog != null){
			loadDialog.dismiss();
		}
	}

	/**
	 * Every toast in this dialog is long and uses the toast_anim style.
	 */
	private void showToast(String str) {
		MyToastHelper.makeText(context, str, MyToastHelper.LENGTH_LONG).setAnimation(R.style.toast_anim).show();
	}
	
/***********************dialog通用操作************************/
	
	@Override
	public void show() {
		MyLog.e(TAG, "show");
		super.show();
		// The password is cleared each time the dialog shows, so an earlier entry never carries
		// over.
		passEdt.clear();
		// The number shown follows this priority: the SIM phone, if known, overrides the stored
		// local mobile, which in turn overrides the last login mobile. The edit field always gets
		// the text, even when hidden, because login and validation read it rather than the
		// TextView.
		if(!TextUtils.isEmpty(prefs.getLocalMobile())){
			mobileTV.setText(prefs.getLocalMobile());
			mobileTV.setVisibility(View.VISIBLE);
			mobileEdt.setText(prefs.getLocalMobile());
			mobileEdt.setVisibility(View.GONE);
		}else{
			mobileTV.setText("");
			mobileTV.setVisibility(View.GONE);
			mobileEdt.setText(prefs.getMobile());
			mobileEdt.setVisibility(View.VISIBLE);
		}
		MyLog.e("application", "run............");
		String simphone = MyApplication.getNFCPhone();
		MyLog.e("application", "simphone............"+simphone);
		if(!TextUtils.isEmpty(simphone)){
			MyLog.e("application", "handle display and hidden............"+simphone);
			mobileTV.setText(simphone);
			mobileEdt.setText(simphone);
			mobileEdt.setVisibility(View.GONE);
			mobileTV.setVisibility(View.VISIBLE);
			MyLog.e("application", "handle display and hidden.. over .........."+simphone);
		}else{
			mobileEdt.setVisibility(View.VISIBLE);
			mobileTV.setVisibility(View.GONE);
			// Numeric input and rule 1 apply only when the user must type the number, that is,
			// when no SIM phone is known.
			mobileEdt.setInputType(InputType.TYPE_CLASS_NUMBER);
			mobileEdt.setRule(1);
		}
		registerBroadcastReciver();
	}
	
	@Override
	public void dismiss() {
		MyLog.e(TAG, "dismissSelf");
		// The soft keyboard is hidden only when a view has focus, since the window token comes
		// from that view. The receiver is unregistered before the dialog itself is dismissed.
		if(this.getCurrentFocus() != null){
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0); 
		}
		unRegisterBroadcastReciver();
		super.dismiss();
	}
	
	
}
