/*
 * Guides the user through drawing a new unlock gesture twice. It then either logs in with the
 * credentials passed in the launching intent or hands control to another screen. The lock view's
 * listener keeps the first valid drawing in mChosenPattern and compares the second drawing against
 * it. On a match, the parent extra chooses between two paths. The networked path is
 * requestSessionId, then login, then loginSuccess, each started from the previous response; the
 * local path saves the pattern at once. Both paths route onward using the static intent held by
 * LoginDialog and fields of MyApplication, which act as state shared between screens.
 */
package com.unicom.wopay.account.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.account.bean.UserInfoBean;
import com.unicom.wopay.base.dialog.LoadingDialog;
import com.unicom.wopay.base.dialog.LoginDialog;
import com.unicom.wopay.finance.ui.FinanceProductDetailActivity;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.pay.dialog.PayTipDialog;
import com.unicom.wopay.pay.ui.PassSettingActivity;
import com.unicom.wopay.pay.ui.ScanActivity;
import com.unicom.wopay.sys.service.DaemonServices;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.Tools;
import com.unicom.wopay.utils.broadcast.MyBroadcast;
import com.unicom.wopay.utils.database2.MyDBHelper;
import com.unicom.wopay.utils.diy.MyToastHelper;
import com.unicom.wopay.utils.diy.lockpattern.LockPatternView;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * @ClassName: GesturePassCreateActivity
 * @Description: 创建手势密码
 */
public class GesturePassCreateActivity extends Activity {
	
	private static final String TAG = GesturePassCreateActivity.class.getSimpleName();

	/**
	 * Prompt text, rewritten as the drawing moves from the first entry to in-progress to
	 * confirmation.
	 */
	protected TextView mHeaderText;									//标题
	/**
	 * Nine small preview cells indexed [row][column] to match LockPatternView.Cell positions;
	 * initPreviewViews replaces this initial array.
	 */
	private View[][] mPreviewViews = new View[3][3];				//手势表示组

	private LockPatternView mLockPatternView;
	
	/**
	 * Null until the first drawing of four or more cells, then a copy of that drawing that every
	 * later drawing must equal. Nothing shown resets it, so after a mismatch the user still has to
	 * repeat the first drawing.
	 */
	protected List<LockPatternView.Cell> mChosenPattern = null;
	MySharedPreferences prefs;
	private String mobile;
	private String password;
	/**
	 * Class name of the launching screen. A null or empty value takes the local path; the
	 * registration activity's name starts the network login.
	 */
	private String parent;											
	
	//接收系统广播
	BroadcastReceiver myBR = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getAction();
			// Records a home-key press, which arrives as ACTION_CLOSE_SYSTEM_DIALOGS with reason
			// homekey, by marking the preferences as pressed-home and exited. Any other reason, or
			// a missing one, is only logged.
			if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
				MyLog.e(TAG, "ACTION_CLOSE_SYSTEM_DIALOGS");
				String reason = intent.getStringExtra("reason");				
				MyLog.e(TAG, "reason=" + reason);
				if (reason != null) {
					if (reason.equals("homekey")) {
						prefs.setIsPressHome(true);
						prefs.setExitSys();
					}
				}
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesturepassword_create);
		
		// Preferences must exist before the receiver can fire, because onReceive writes to them;
		// the receiver is registered later, in onResume.
		prefs = new MySharedPreferences(this);
		
		// These extras may be absent. mobile and password are used only by login, which is reached
		// only when parent names the registration screen.
		mobile = getIntent().getStringExtra("mobile");
		password = getIntent().getStringExtra("password");
		parent = getIntent().getStringExtra("parent");
		
		mHeaderText = (TextView) findViewById(R.id.gesturepwd_create_text);

		mLockPatternView = (LockPatternView) this	.findViewById(R.id.gesturepwd_create_lockview);
		// This listener drives the whole two-step entry; see onPatternDetected.
		mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
		mLockPatternView.setTactileFeedbackEnabled(true);

		mHeaderText.setText("为了保护您的账户安全,请绘制手势密码");

		// Preview cells are looked up after setContentView so that findViewById can find them in
		// the inflated layout.
		initPreviewViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering here means home-key presses are observed while the screen is in the
		// foreground.
		registerBroadcastReciver();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(myBR);
		super.onDestroy();
	}
	
	/**
	 * @Title: registerBroadcastReciver
	 * @Description: 注册广播
	 * @return void
	*/
	private void registerBroadcastReciver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(myBR, intentFilter);
	}
	
	/**
	 * @Title: dispatchKeyEvent
	 * @Description: 屏蔽返回键
	 * @see android.app.Activity#dispatchKeyEvent(android.view.KeyEvent)
	*/
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The first press of back is consumed, so the back action never starts and the user cannot
		// leave this way. Repeat and release events still go to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * @Title: initPreviewViews 
	 * @Description: 初始化预览视图
	 * @return void
	 */
	private void initPreviewViews() {
		mPreviewViews = new View[3][3];
		// Layout ids 0 to 8 map row by row: id n goes to row n/3, column n%3, so preview_5 is row
		// 1, column 2.
		mPreviewViews[0][0] = findViewById(R.id.gesturepwd_setting_preview_0);	
		mPreviewViews[0][1] = findViewById(R.id.gesturepwd_setting_preview_1);	
		mPreviewViews[0][2] = findViewById(R.id.gesturepwd_setting_preview_2);	
		mPreviewViews[1][0] = findViewById(R.id.gesturepwd_setting_preview_3);	
		mPreviewViews[1][1] = findViewById(R.id.gesturepwd_setting_preview_4);	
		mPreviewViews[1][2] = findViewById(R.id.gesturepwd_setting_preview_5);	
		mPreviewViews[2][0] = findViewById(R.id.gesturepwd_setting_preview_6);	
		mPreviewViews[2][1] = findViewById(R.id.gesturepwd_setting_preview_7);	
		mPreviewViews[2][2] = findViewById(R.id.gesturepwd_setting_preview_8);	
	}

	/**
	 * @Title: updatePreviewViews 
	 * @Description: 更新预览视图
	 * @return void
	 */
	private void updatePreviewViews() {
		// Only marks chosen cells and never resets any. For example, a drawing through (0,0),
		// (1,1), (2,2), (2,1) lights those four previews, and they stay lit.
		if (mChosenPattern != null) {
			for (LockPatternView.Cell cell : mChosenPattern) {
				mPreviewViews[cell.getRow()][cell.getColumn()].setBackgroundResource(R.drawable.wopay_gesture_create_grid_selected);
			}
		}
	}

	/**
	 * @Title: postClearPatternRunnable 
	 * @Description: 延时清除界面
	 * @return void
	 */
	private void postClearPatternRunnable() {
		// Removing first keeps at most one clear pending, so a new delay does not stack with an
		// old one.
		mLockPatternView.removeCallbacks(mClearPatternRunnable);
		mLockPatternView.postDelayed(mClearPatternRunnable, 1500);
	}
	
	/**
	 * Posted on the lock view so the wrong or just-accepted drawing stays visible for 1500 before
	 * it disappears.
	 */
	Runnable mClearPatternRunnable = new Runnable() {
		public void run() {
			mLockPatternView.clearPattern();
		}
	};

	protected LockPatternView.OnPatternListener mChooseNewLockPatternListener = new LockPatternView.OnPatternListener() {

		public void onPatternStart() {
			// Cancels a pending clear so a drawing the user has just started is not wiped
			// mid-stroke.
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
			patternInProgress();
		}

		public void onPatternCleared() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}

		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			// A null list is ignored. With fewer than four cells the user is warned and the
			// drawing is cleared after the delay, while mChosenPattern keeps its state, so a short
			// first drawing does not count as the first entry.
			if (pattern != null) {
				if (pattern.size() < 4) {
					showToast("最少连接4个点,请重新输入");
					postClearPatternRunnable();
				} else {
					if (mChosenPattern == null) {						//第一次
						// Copying keeps the saved drawing independent of the list object passed in
						// by the view.
						mChosenPattern = new ArrayList<LockPatternView.Cell>(pattern);						
						mHeaderText.setText("请再次输入手势密码");
						postClearPatternRunnable();
						updatePreviewViews();
					} else {											//第二次(确认密码)
						// List.equals needs the same count and order, with Cell equality per
						// element, so tracing the same dots in reverse fails.
						if (mChosenPattern.equals(pattern)) {
							showToast("手势密码设置成功");
							
							if(null != parent && !"".equals(parent)){
								MyLog.e("run", "parent ........................."  + parent);
								//跳转
								if(parent.equals(RegisterAllActivity.class.getName())){
									// In this branch the pattern is saved only after login
									// succeeds, in loginSuccess.
									requestSessionId();
								}
							}else{
								MyLog.e("run", "parent ...null......................" );
								// On the local path the pattern is saved right after the login
								// broadcast. The routing below reads both the field
								// LoginDialog.intent and LoginDialog.getIntent().
								SendLoginSuccessBroadcast();
								MyApplication.getInstance().getLockPatternUtils().saveLockPattern(mChosenPattern);
								if(LoginDialog.intent != null){
									MyLog.e("run", "login intent not null............." );
									   // When closegesture is present, this screen stays open and
									   // the stored intent is left untouched.
									   if(LoginDialog.getIntent().hasExtra("closegesture")){
										   //什么都不做
									   }else{
										   if(LoginDialog.intent.hasExtra("gotoscan")){
											   MyLog.e("run", "run 223...........................");
											   // gotoscan must be present and true. The main screen
											   // is told to select index 0, and the method returns
											   // before the coupon and default branches.
											   if(LoginDialog.getIntent().getBooleanExtra("gotoscan", false)){
												   MyBroadcast.sendMainSelectBroadcast(GesturePassCreateActivity.this, 0);
												   finish();
												   return;
											   }
										   }
										   // A true gotocoupon only finishes this screen; the
										   // stored intent is neither started nor cleared.
										   if(LoginDialog.getIntent().hasExtra("gotocoupon") && 
												   LoginDialog.getIntent().getBooleanExtra("gotocoupon", false)){
											   finish();
										   }else{
											   // Otherwise the stored intent is started and then
											   // cleared, so it is used only once.
											   startActivity(LoginDialog.getIntent());
											   LoginDialog.setIntent(null);
											   finish();
										   }
									   }									
								}else{
									MyLog.e("run", "login intent  null............." );
									   // When MyApplication.gesturePassParent records no return
									   // screen, the main activity is loaded by class name.
									   // CLEAR_TOP together with SINGLE_TOP brings an existing
									   // instance forward instead of stacking a new one.
									   if(TextUtils.isEmpty(MyApplication.gesturePassParent)){
											try{
										   		Class<?> className = Class.forName("cn.sysavex.wallet.login.MainActivity");
										   		if(className == null){
										   			return ;
										   		}
										   		Intent itt2 = new Intent(GesturePassCreateActivity.this,className);
										   		itt2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
												startActivity(itt2);
												finish();
											}catch(ClassNotFoundException  e){
												// If the class is not found, the trace is printed
												// and this screen stays open.
												e.printStackTrace();
												return;
											}

									   }else{
										   // Otherwise the recorded class name is launched, and
										   // the finance product detail screen also receives
										   // MyApplication.product. The field is then reset to
										   // empty, so the next entry falls back to the main
										   // activity.
										   Intent itt = new Intent();
									        itt.setClassName(GesturePassCreateActivity.this, MyApplication.gesturePassParent);
									         if (MyApplication.gesturePassParent.equals(FinanceProductDetailActivity.class.getName())) {
									    	   itt.putExtra("product", MyApplication.product);
									        }
									        itt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									        startActivity(itt);
									        MyApplication.gesturePassParent = "";
									        finish();  
									   }
									   
									   finish();
									}
								
							}
							
						} else {
							// On a mismatch the first drawing is kept, so only the confirmation
							// has to be redrawn.
							showToast("两遍输入不一样哦");
							postClearPatternRunnable();
						}
					}
				}
			}
		}

		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {			
		}

		private void patternInProgress() {
			mHeaderText.setText("完成后松开手指");
		}
	};
	
	/**
	 * @Title: requestSessionId 
	 * @Description: 获取sessionId
	 * @return void
	 */
	private void requestSessionId() {
		
		// The loading dialog opened here stays up through login. Each failure branch here and in
		// login closes it, and loginSuccess closes it on success.
		showLoadingDialog();
		// Without a network, the dialog is closed again at once and no request is queued.
		if (!AndroidTools.isNetworkConnected(this)) {
			closeLoadingDialog();
			showToast(getString(R.string.wopay_comm_network_not_connected));
			return;
		}
		
		String url = RequestUrlBuild.getUrl_CX07(this);
		
		String word = RequestXmlBuild.getXML_CX07(this, "");
		
		XMLHttpClient req = new XMLHttpClient(this, Method.POST, url,word, 
		new Listener<XmlPullParser>() {
			@Override
			public void onResponse(XmlPullParser response) {
				ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
			
				if (bean == null) {
					closeLoadingDialog();
					showToast(getString(R.string.wopay_comm_server_not_responding));
					return;
				}
				// Result codes 0 and 1 are both accepted. The session id is the 201101 entry of
				// the first result row and goes straight to login, so a row without that key
				// reaches login as null.
				if (bean.getResultcode().equals("0") || bean.getResultcode().equals("1")) {
					if(bean.getResults() != null && bean.getResults().size() > 0) {
						HashMap<String, String> map = bean.getResults().get(0);	
						String sessionID = map.get("201101");	
						login(sessionID);
					} else {
						closeLoadingDialog();
						showToast("服务器未返回数据.");
					}
				} else {
					// Uses the server's reason when one is given, and the generic text otherwise.
					closeLoadingDialog();
					String errorMsg = "服务器异常";
					if (!TextUtils.isEmpty(bean.getReason())) {
						errorMsg = bean.getReason();
					}
					showToast(errorMsg);
				}
			}
		}, 
		new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				closeLoadingDialog();
				// The Volley error is reduced to a state string, which is looked up in the
				// HttpState map to get the message shown.
				String state = VolleyErrorHelper.getMessage(error);
				String errorMsg = HttpState.getHttpStateMap().get(state);
				showToast(errorMsg);
			}
		});
		
		// Requests are added to the application's queue tagged with TAG.
		MyApplication.getInstance().addToRequestQueue(req, TAG);
		
	}
	
	/**
	 * @Title: login 
	 * @Description: 登陆
	 * @param sessionID
	 * @return void
	 */
	private void login(final String sessionID){
		String url = RequestUrlBuild.getUrl_DL04(this);
		
		// Sends the mobile and password from the launching intent, together with the session id
		// obtained in requestSessionId.
		String word = RequestXmlBuild.getXML_DL04(this, "1", "1", mobile, 
				password, "", "1", sessionID);
		
		XMLHttpClient req = new XMLHttpClient(this, Method.POST, url,word, 
		new Listener<XmlPullParser>() {
			@Override
			public void onResponse(XmlPullParser response) {
				ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
				if (bean == null) {
					closeLoadingDialog();
					showToast(getString(R.string.wopay_comm_server_not_responding));
					return;
				}
				// Code -2100 only closes the dialog and shows no message.
				if (bean.getResultcode().equals("-2100")) {
					closeLoadingDialog();
				}  else if (bean.getResultcode().equals("0")) {
					if(bean.getResults() != null && bean.getResults().size() > 0){
						HashMap<String, String> map = bean.getResults().get(0);					
						
						// Each 2011xx entry of the first row passes through Tools.convertObject
						// before it is stored; 201110 is kept separately as the SSO id.
						final String _201101 = Tools.convertObject(map.get("201101"));				
						final String _201102 = Tools.convertObject(map.get("201102"));	
						final String _201103 = Tools.convertObject(map.get("201103"));	
						final String _201104 = Tools.convertObject(map.get("201104"));	
						final String _201105 = Tools.convertObject(map.get("201105"));
						final String _201106 = Tools.convertObject(map.get("201106"));
						final String _201107 = Tools.convertObject(map.get("201107"));
						final String _201108 = Tools.convertObject(map.get("201108"));
						final String _201109 = Tools.convertObject(map.get("201109"));
						final String _201110 = Tools.convertObject(map.get("201110"));//SSO_ID
						final String _201111 = Tools.convertObject(map.get("201111"));
						final String _201112 = Tools.convertObject(map.get("201112"));
						final String _201113 = Tools.convertObject(map.get("201113"));
						final String _201114 = Tools.convertObject(map.get("201114"));
						final String _201115 = Tools.convertObject(map.get("201115"));
						final String _201116 = Tools.convertObject(map.get("201116"));
						final String _201117 = Tools.convertObject(map.get("201117"));
						final String _201118 = Tools.convertObject(map.get("201118"));
						final String _201119 = Tools.convertObject(map.get("201119"));
						final String _201120 = Tools.convertObject(map.get("201120"));
						final String _201121 = Tools.convertObject(map.get("201121"));
						final String _201122 = Tools.convertObject(map.get("201122"));
						// The first row's 201123 entry is converted, but the result is not kept.
						Tools.convertObject(map.get("201123"));
						
						String _301101 = "";
						String _301102 = "";
						String _301103 = "";
						String _301104 = "";
						String _301105 = "";
						String _301106 = "";
						
						// A second row is optional. Without it, the 3011xx locals stay empty
						// strings.
						if (bean.getResults().size() > 1){
							HashMap<String, String> map2 = bean.getResults().get(1);
							
							_301101 = Tools.convertObject(map2.get("301101"));
							_301102 = Tools.convertObject(map2.get("301102"));
							_301103 = Tools.convertObject(map2.get("301103"));
							_301104 = Tools.convertObject(map2.get("301104"));
							_301105 = Tools.convertObject(map2.get("301105"));
							// _301106 is read from the 301110 key, and it becomes the bean's
							// 201123 field below.
							_301106 = Tools.convertObject(map2.get("301110"));
						}
						
						UserInfoBean b = new UserInfoBean();
						b.set_201101(_201101);
						b.set_201102(_201102);
						b.set_201103(_201103);
						b.set_201104(_201104);
						b.set_201105(_201105);
						b.set_201106(_201106);
						b.set_201107(_201107);
						b.set_201108(_201108);
						b.set_201109(_201109);
						b.set_201110(_201110);
						b.set_201111(_201111);
						b.set_201112(_201112);
						b.set_201113(_201113);
						b.set_201114(_201114);
						b.set_201115(_201115);
						b.set_201116(_201116);
						b.set_201117(_201117);
						b.set_201118(_201118);
						b.set_201119(_201119);
						b.set_201120(_201120);
						b.set_201121(_201121);
						b.set_201122(_201122);
						b.set_201123(_301106);
						MyLog.e(TAG, "***201117===="+_201117);
						MyLog.e(TAG, "***201118===="+_201118);
						MyLog.e(TAG, "***201119===="+_201119);
						MyLog.e(TAG, "***201120===="+_201120);
						MyLog.e(TAG, "***201122===="+_201122);
						MyLog.e(TAG, "***201123===="+_301106);
						// The 3011xx setters are called only when the second row exists; with one
						// row they are left unset.
						if(bean.getResults().size() > 1){
							b.set_301101(_301101);
							b.set_301102(_301102);
							b.set_301103(_301103);
							b.set_301104(_301104);
							b.set_301105(_301105);
						}
						
						//根据登录手机号码判断是不是新的账户
						if (!prefs.getMobile().equals(mobile)) {						
							// A mobile different from the stored one means a different account.
							// The old lock is cleared, and the first-login, barcode and pay-tip
							// flags are reset. This must come before loginSuccess, which saves the
							// new pattern; in the reverse order the new pattern would be wiped.
							MyLog.e(TAG, "*************************");
							MyApplication.getInstance().getLockPatternUtils().clearLock();
							prefs.setFirstLogin();												
							prefs.setFirstBarcode();
							prefs.setPayTipShow(true);
						}
						
						// The new account's info and credentials are persisted only here. The
						// session id stored is the one passed in, not one from this response.
						prefs.setUserInfo(b);
						prefs.setMobile(mobile);
						prefs.setPass(password);
						prefs.setUserNumber(_201101);
						prefs.setSessionID(sessionID);
						prefs.setSSOID(_201110);
						
						// loginSuccess also closes the loading dialog that requestSessionId
						// opened.
						loginSuccess();
						
					} else {
						closeLoadingDialog();
						showToast("服务器未返回数据.");
					}
					
				} else {
					closeLoadingDialog();
					String errorMsg = "服务器异常";
					if (!TextUtils.isEmpty(bean.getReason())) {
						errorMsg = bean.getReason();
					}
					showToast(errorMsg);
				}
			}
		}, 
		new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				closeLoadingDialog();
				String state = VolleyErrorHelper.getMessage(error);
				String errorMsg = HttpState.getHttpStateMap().get(state);
				MyLog.e(TAG, "state:" + state + "===errorMsg:" + errorMsg);
				showToast(errorMsg);
			}});	
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}
	
	/**
	 * @Title: loginSuccess 
	 * @Description: 登陆成功
	 * @return void
	 */
	private void loginSuccess(){
		// Marks the login state as 1, announces the login by broadcast, and starts DaemonServices
		// before routing onward.
		showToast("登录成功.");
	    closeLoadingDialog();
	    prefs.setLoginState(1);
	    MyBroadcast.sendLoginSuccessBroadcast(this);
		Intent itt = new Intent(this, DaemonServices.class);
		startService(itt);
		
		// Both sync requests are fire-and-forget; their outcomes do not affect the routing below.
		syncVersionRoute();//同步一次版本线路
	    syncUserSettings();//用户设置同步
	    // Saved after the sync requests are queued, and after any clearLock in login, so the new
	    // drawing survives the account switch.
	    MyApplication.getInstance().getLockPatternUtils().saveLockPattern(mChosenPattern);
	    
	   // Same routing as the local path, with two differences. gotoscan does not return early,
	   // since it is the last step anyway. With no stored intent, the main activity is always used
	   // and MyApplication.gesturePassParent is not consulted.
	   if(LoginDialog.getIntent() != null){
		   if(LoginDialog.getIntent().hasExtra("closegesture")){
			   //终止跳转到扫码
		   }else{
			   if(LoginDialog.getIntent().hasExtra("gotoscan")&&LoginDialog.getIntent().getBooleanExtra("gotoscan", false)){
				   MyLog.e("run", "run 541...........................");
				   MyBroadcast.sendMainSelectBroadcast(this, 0);
				   finish();
			   }else if (LoginDialog.getIntent().hasExtra("gotocoupon") && LoginDialog.getIntent().getBooleanExtra("gotocoupon", false)){
				   finish();
			   }else{
				   startActivity(LoginDialog.getIntent());
				   LoginDialog.setIntent(null);
				   finish();
			   }
		   }				
	   }else{
		   try{
			   Class<?> className = Class.forName("cn.sysavex.wallet.login.MainActivity");
			   if(className == null){
				   return ;
			   }
			   Intent itt2 = new Intent(this,className);
			   itt2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(itt2);
				finish();
		   }catch(ClassNotFoundException  e){
				e.printStackTrace();
  	       }	   
	   }	   		
	}
	
	/**
	 * Created lazily in showTipDialog and reused after that.
	 */
	PayTipDialog payTipDialog = null;
	/**
	 * @Title: checkBankCardBinding 
	 * @Description: 检查银行卡绑定
	 * @return void
	 */
	private void checkBankCardBinding(){
		// Queries the cards bound to the stored user and picks the next screen from the answer;
		// the fixed arguments "2" and "0" go to the request unchanged.
		String userNumber = prefs.getUserNumber();
		String mobileNum = prefs.getMobile();
		String bankCardState = "2";

		showLoadingDialog();
		String url = RequestUrlBuild.getUrl_KJCZ02(this);
		
		String word = RequestXmlBuild.getXML_KJCZ02(this, userNumber, mobileNum, bankCardState, "0");
		
		XMLHttpClient req = new XMLHttpClient(this, Method.POST, url,word, 
		new Listener<XmlPullParser>() {
			@Override
			public void onResponse(XmlPullParser response) {
				
				// The dialog is closed before parsing, so every response branch leaves it closed.
				closeLoadingDialog();
				
				ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
				
				if (bean == null) {
					showToast(getString(R.string.wopay_comm_server_not_responding));
				} 
				else if (bean.getResultcode().equals("0")) {
					
					boolean isBinded = false;
					
					UserInfoBean b = prefs.getUserInfo();
					
					// A null result list and an empty one both set 201122 to 0, and one or more
					// rows set it to 1. The updated info is written back before navigating.
					if (bean.getResults() == null) {		//没有绑定
						isBinded = false;
						b.set_201122("0");
					} else {
						
						int rechargeBindBankNum = bean.getResults().size();
						if (rechargeBindBankNum > 0) {		//大于0
							isBinded = true;
							b.set_201122("1");
						} else {							//等于0
							isBinded = false;
							b.set_201122("0");
						}
					}
					
					prefs.setUserInfo(b);	
					
					Intent itt = new Intent(GesturePassCreateActivity.this, ScanActivity.class);
					// If a card is bound, or the pay tip is turned off, the next screen is
					// ScanActivity when isSetScanpass is true, and otherwise PassSettingActivity
					// with goto=scanactivity. An unbound card with the pay tip on only shows the
					// dialog, and this screen stays open.
					if (isBinded) {
						if (isSetScanpass()) {
							startActivity(itt);
							finish();
						} else {									//扫码密码是否设置
							Intent itt2 = new Intent(GesturePassCreateActivity.this, PassSettingActivity.class);
							itt2.putExtra("goto", "scanactivity");
							startActivity(itt2);
							finish();
						}
					} else {					
						if (prefs.getPayTipShow()) {
							showTipDialog();
						} else {
							if (isSetScanpass()) {
								startActivity(itt);
								finish();
							} else {								
								Intent itt2 = new Intent(GesturePassCreateActivity.this, PassSettingActivity.class);
								itt2.putExtra("goto", "scanactivity");
								startActivity(itt2);
								finish();
							}
						}
					}
				} else {
					// Uses the server's reason when one is given, and the generic request-error
					// text otherwise.
					String errorMsg = getString(R.string.wopay_comm_server_request_error);
					if (!TextUtils.isEmpty(bean.getReason())) {
						errorMsg = bean.getReason();
					}
					showToast(errorMsg);
				}
			}
		}, 
		new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				closeLoadingDialog();
				String state = VolleyErrorHelper.getMessage(error);
				String errorMsg = HttpState.getHttpStateMap().get(state);
				showToast(errorMsg);
			}});		
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}
	
	/**
	 * @Title: showTipDialog 
	 * @Description: 显示提示对话框
	 * @return void
	 */
	private void showTipDialog() {
		if (payTipDialog == null) {
			// Built once with a dim style, a top animation and centred gravity, then reused.
			payTipDialog = new PayTipDialog(GesturePassCreateActivity.this, R.style.myCommonDimDialog, R.style.dialog_top_anim, Gravity.CENTER, true);
		}
		// Dismissing before show means that repeated calls reuse the one dialog instance.
		closeTipDialog();
		payTipDialog.show();
	}
	
	/**
	 * @Title: closeTipDialog 
	 * @Description: 关闭提示对话框
	 * @return void
	 */
	private void closeTipDialog() {
		if (payTipDialog != null) {
			payTipDialog.dismiss();
		}
	}
	
	/**
	 * @Title: isSetScanpass 
	 * @Description: 判断是否设置了扫码密码
	 * @return 是否设置
	 */
	private boolean isSetScanpass() {
		// Returns true only when stored info exists and its 201123 field equals the empty string;
		// with no stored info the result is false.
		boolean isset = false;
		UserInfoBean b = prefs.getUserInfo();
		if (b != null) {
			if (b.get_201123().equals("")) {
				isset = true;
			} else {
				isset = false;
			}
		}
		return isset;
	}

	/**
	 * @Title: syncUserSettings 
	 * @Description: 同步用户设置
	 * @return void
	 */
	private void syncUserSettings() {

		String url = RequestUrlBuild.getUrl_SZ02(this);
		
		// Sends the stored mobile and user number with ALL and 1. Both listeners are empty, so
		// neither success nor failure is handled.
		String word = RequestXmlBuild.getXML_SZ02(this, prefs.getMobile(), prefs.getUserNumber(), "ALL", "1");
		
		XMLHttpClient req = new XMLHttpClient(this, Method.POST, url,word, 
		new Listener<XmlPullParser>() {
			@Override
			public void onResponse(XmlPullParser response) {
			}}, 
		new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}});		
		MyApplication.getInstance().addToRequestQueue(req, TAG);

	}
	
	/**
	 * @Title: syncVersionRoute 
	 * @Description: 同步版本线路
	 * @return void
	 */
	private void syncVersionRoute() {

		String url = RequestUrlBuild.getUrl_BB03(this);
		
		String word = RequestXmlBuild.getXML_BB03(this);
		
		XMLHttpClient req = new XMLHttpClient(this, Method.POST, url,word, 
		new Listener<XmlPullParser>() {
			@Override
			public void onResponse(XmlPullParser response) {
				ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);

				if (bean != null) {
					// Only result code 0 with at least one row is saved; any other outcome,
					// including a parse failure, is ignored.
					if (bean.getResultcode().equals("0")) {									//0表示请求执行完毕
						if (bean.getResults() != null && bean.getResults().size() > 0) {
							MyDBHelper db = new MyDBHelper(getContentResolver());
							// Hands all result rows to the content-resolver-backed helper in one
							// call.
							db.saveVerRounte(bean.getResults());							//保存更新数据									
						}
					}
				} 
			}}, 
		new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}});		
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}

    private LoadingDialog loadDialog = null;
    private void showLoadingDialog() {
        // Created on first use and reused after that, so repeated calls show the same dialog.
        if (loadDialog == null) {
            loadDialog = new LoadingDialog(this);
            // Not cancelable by back or an outside touch, so it goes away only through
            // closeLoadingDialog.
            loadDialog.setCancelable(false);
            loadDialog.setCanceledOnTouchOutside(false);
            // Because the dialog cannot be cancelled, this listener only dismisses it if a cancel
            // still arrives.
            loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
        }
        loadDialog.show();
    }

	private void closeLoadingDialog() {
		// Safe to call before any show, because a dialog that was never created is skipped.
		if (loadDialog != null) {
			loadDialog.dismiss();
		}
	}
	
	private void SendLoginSuccessBroadcast() {
		// Same broadcast that loginSuccess sends, used on the local path, which has no network
		// login.
		MyBroadcast.sendLoginSuccessBroadcast(this);
	}
	
	/**
	 * @Title: showToast 
	 * @Description: 显示Toast
	 * @param str
	 * @return void
	 */	
	private void showToast(String str) {
		// MyToastHelper receives the fixed value 2000 along with the toast animation style.
		MyToastHelper.makeText(this, str, 2000).setAnimation(R.style.toast_anim).show(); 
	}
}
