/*
 * Shown when the app is entered while the user is logged in: the user draws a gesture pattern, and
 * a match starts a network login that replaces the session. A correct pattern goes through
 * enter(), then fetchSessionId(), then loginWithSession(), then loginSuccess(), and that last step
 * queues saveVersionRoute(). One loading dialog stays open across the whole chain and is closed on
 * each failure branch or on success. Wrong patterns feed a shared counter that can trigger a
 * 30-second lockout or a jump to the login screen. A receiver closes the screen on screen-off, the
 * home key or a local close broadcast.
 */
package com.unicom.wopay.account.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.me.ui.MeMainActivity;
import com.unicom.wopay.sys.service.DaemonServices;
import com.unicom.wopay.sys.service.LoginOutServices;
import com.unicom.wopay.sys.service.PollingService;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.RegExpValidatorUtils;
import com.unicom.wopay.utils.Tools;
import com.unicom.wopay.utils.broadcast.MyBroadcast;
import com.unicom.wopay.utils.database2.MyDBHelper;
import com.unicom.wopay.utils.diy.MyToastHelper;
import com.unicom.wopay.utils.diy.lockpattern.LockPatternView;
import com.unicom.wopay.utils.diy.lockpattern.LockPatternView.Cell;
import com.unicom.wopay.utils.diy.lockpattern.LockPatternView.DisplayMode;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;
import com.unicom.wopay.wallet.view.WalletMainActivity;

import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 此activity显示在用户登录状态进入程序时用于显示手势密码验证
 * 
 */
public class GesturePassUnlockActivity extends Activity {

	private static final String TAG = GesturePassUnlockActivity.class
			.getSimpleName();
	private TextView mHeadTextView;
	private TextView mErrorTextView;
	private LockPatternView mLockPatternView;
	private TextView mForgetTextView;
	private TextView mOtherTextView;

	/**
	 * Counts wrong patterns of at least 4 cells; only the lockout timer's onFinish resets it to 0,
	 * so shorter patterns never use up the three tries.
	 */
	private int mFailedPatternAttemptsSinceLastTimeout = 0;
	/**
	 * Kept in a field so onDestroy can cancel a running lockout countdown.
	 */
	private CountDownTimer mCountdownTimer = null;
	/**
	 * Runs attemptLockout on the main thread; onDestroy removes that pending callback.
	 */
	private Handler mHandler = new Handler();

	// 清楚手势密码误差，使用于不正确的手势
	private Runnable mClearPatternRunnable = new Runnable() {
		public void run() {
			mLockPatternView.clearPattern();
		}
	};

	// 重新编制密码UI动作
	protected LockPatternView.OnPatternListener mChooseNewLockPatternListener = new LockPatternView.OnPatternListener() {

		public void onPatternStart() {
			// A new stroke cancels any clear still pending from the last attempt, so the pattern
			// being drawn is not wiped partway through.
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
			patternInProgress();
		}

		public void onPatternCleared() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}

		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			if (pattern != null) {
				// The stored pattern lives in the application's lock-pattern utility, so the check
				// compares against whatever gesture was last saved there.
				if (MyApplication.getInstance().getLockPatternUtils()
						.checkPattern(pattern)) {
					mLockPatternView.setDisplayMode(DisplayMode.Correct);
					// The correct pattern stays visible for 2 seconds while the login request
					// starts.
					mLockPatternView.postDelayed(mClearPatternRunnable, 2000);

					// 验证成功，登录
					enter();

				} else {
					mLockPatternView.setDisplayMode(DisplayMode.Wrong);
					// Patterns shorter than 4 cells only show a length hint and are not counted as
					// failed attempts.
					if (pattern.size() >= 4) {
						mFailedPatternAttemptsSinceLastTimeout++;
						// Example: the first counted failure gives 3 - 1 = 2 tries left, the
						// second gives 1, and the third gives 0, which sends the user to the login
						// screen.
						int retry = 3 - mFailedPatternAttemptsSinceLastTimeout;
						if (retry >= 0) {
							if (retry == 0) {
								showToast("您已3次输错密码，请登录后重新设置手势密码");
								// Runs the forget-password click handler, which opens
								// LoginActivity with the stored mobile and finishes this activity.
								mForgetTextView.performClick();
							} else {
								setErrorTips("密码错误，还可以再输入" + retry + "次",
										Color.RED);
							}
						}
					} else {
						setErrorTips("输入长度不够，请重试", Color.RED);
					}
					// Once three failures are reached the pattern is not cleared normally; the
					// lockout runnable clears and disables the view after 2 seconds instead.
					if (mFailedPatternAttemptsSinceLastTimeout >= 3) {
						mHandler.postDelayed(attemptLockout, 2000);
					} else {
						// The user can try enter the pattern any time
						mLockPatternView.postDelayed(mClearPatternRunnable,
								2000);
					}
				}
			}
		}

		public void onPatternCellAdded(List<Cell> pattern) {
		}

		private void patternInProgress() {
		}

	};
	Runnable attemptLockout = new Runnable() {

		@Override
		public void run() {
			mLockPatternView.clearPattern();
			mLockPatternView.setEnabled(false);
			// Disables drawing and counts down 30001 ms in 1-second ticks; the extra millisecond
			// puts the first tick at a whole 30 seconds.
			mCountdownTimer = new CountDownTimer(
					30001, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					// Example: with 30001 ms left, 30 - 1 = 29 seconds are shown; with 1500 ms
					// left, 1 - 1 = 0, so the normal prompt comes back in white.
					int secondsRemaining = (int) (millisUntilFinished / 1000) - 1;
					if (secondsRemaining > 0) {
						setErrorTips(secondsRemaining + " 秒后重试", Color.RED);
					} else {
						setErrorTips("请绘制手势密码", Color.WHITE);
					}
				}

				@Override
				public void onFinish() {
					// Only here is drawing enabled again and the failure count reset, so a user
					// can get locked out again after three more counted failures.
					mLockPatternView.setEnabled(true);
					mFailedPatternAttemptsSinceLastTimeout = 0;
				}
			}.start();
		}
	};

	// 供外部关闭此activity
	public void closeMyself() {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesturepassword_unlock);

		// Must be set before the click handlers and the header text below read the stored mobile.
		prefs = new MySharedPreferences(this);

		mHeadTextView = (TextView) findViewById(R.id.gesturepwd_unlock_text);
		mErrorTextView = (TextView) findViewById(R.id.gesturepwd_unlock_error_text);
		mLockPatternView = (LockPatternView) this
				.findViewById(R.id.gesturepwd_unlock_lockview);
		mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
		mLockPatternView.setTactileFeedbackEnabled(true);
		mForgetTextView = (TextView) findViewById(R.id.gesturepwd_unlock_forget);
		mForgetTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Passes the stored mobile and a "fogetGesturePass" marker so LoginActivity can
				// tell it was opened to reset the gesture.
				intent.putExtra("mobile", prefs.getMobile());
				intent.putExtra("fogetGesturePass", "");
				intent.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
		mOtherTextView = (TextView) findViewById(R.id.gesturepwd_unlock_other);
		mOtherTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// An empty mobile lets a different account log in.
				intent.putExtra("mobile", "");
				intent.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});

		// Shows the first and third space-separated parts of the rule text with " **** " between
		// them; index 2 requires the rule text to have at least three parts.
		String rule = RegExpValidatorUtils.getRuleText(prefs.getMobile());
		String[] ruleStr = rule.split(" ");
		mHeadTextView.setText(new StringBuilder(ruleStr[0]).append(" **** ")
				.append(ruleStr[2]).toString());

		// Registers with both the system and LocalBroadcastManager; onDestroy undoes both
		// registrations.
		registerBroadcastReciver();
	}

	/**
	 * An empty message hides the error line but keeps its space in the layout (INVISIBLE, not
	 * GONE).
	 */
	private void setErrorTips(String errorTips, int color) {
		mErrorTextView.setText(errorTips);
		mErrorTextView.setTextColor(color);
		if (TextUtils.isEmpty(errorTips))
			mErrorTextView.setVisibility(View.INVISIBLE);
		else
			mErrorTextView.setVisibility(View.VISIBLE);
	}

	MySharedPreferences prefs;

	/** 当用户启用手势密码时进行请求 在失败和登录成功后后关闭 **/
	LoadingDialog loadDialog = null;

	// 交易流水号获取
	private void fetchSessionId() {
		// The dialog opened here stays up through loginWithSession and is closed in loginSuccess
		// or in whichever branch fails.
		showLoadingDialog();
		String url = RequestUrlBuild.getUrl_CX07(this);
		String word = RequestXmlBuild.getXML_CX07(this, "");
		XMLHttpClient req = new XMLHttpClient(this, Method.POST, url, word,
				new Listener<XmlPullParser>() {

					@Override
					public void onResponse(XmlPullParser response) {
						ResponceXmlBean bean = ResponceXmlAnalyze
								.analyzeXml(response);
						if (bean == null) {
							closeLoadingDialog();
							setErrorTips("服务器异常", Color.RED);
							return;
						}

						// Result codes "0" and "1" both count as success for this request.
						if (bean.getResultcode().equals("0")
								|| bean.getResultcode().equals("1")) {
							if (bean.getResults() != null
									&& bean.getResults().size() > 0) {
								// The session id is key "201101" of the first result row and is
								// passed straight to the login request.
								String sessionID = bean.getResults().get(0)
										.get("201101");
								loginWithSession(sessionID);
							} else {
								closeLoadingDialog();
								setErrorTips("服务器未返回数据.", Color.RED);
							}
						} else {
							closeLoadingDialog();// 失败则关闭
							String errorMsg = "服务器异常";
							if (!TextUtils.isEmpty(bean.getReason())) {
								errorMsg = bean.getReason();
							}
							showToast(errorMsg);
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						closeLoadingDialog();
						// The Volley error message is looked up in the HttpState map to get the
						// text shown to the user.
						String state = VolleyErrorHelper.getMessage(error);
						String errorMsg = HttpState.getHttpStateMap()
								.get(state);
						MyLog.e(TAG, "state:" + state + "===errorMsg:"
								+ errorMsg);
						showToast(errorMsg);
					}
				});
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}

	LoginDialog loginDialoger = null;

	private void showLoginDialog(Intent intent) {
		// Dismisses any earlier dialog first so only one login dialog is ever showing.
		closeLoginDialog();
		loginDialoger = new LoginDialog(this, R.style.myCommonDimDialog,
				R.style.dialog_top_anim, Gravity.TOP, true, intent);
		loginDialoger.show();
	}

	private void closeLoginDialog() {
		if (loginDialoger != null) {
			loginDialoger.dismiss();
		}
	}

	// 登录请求
	private void loginWithSession(final String sessionID) {
		// Logs in again with the mobile and password saved in preferences, so no password is typed
		// on this screen.
		final String mobile = prefs.getMobile();
		final String password = prefs.getPass();
		String url = RequestUrlBuild.getUrl_DL04(this);
		String word = RequestXmlBuild.getXML_DL04(this, "1", "1", mobile,
				password, "", "1", sessionID);
		XMLHttpClient req = new XMLHttpClient(this, Method.POST, url, word,
				new Listener<XmlPullParser>() {

					@Override
					public void onResponse(XmlPullParser response) {
						ResponceXmlBean bean = ResponceXmlAnalyze
								.analyzeXml(response);
						if (bean == null) {
							closeLoadingDialog();
							setErrorTips("服务器异常", Color.RED);
							return;
						}

						// "0" and "-2100" are both treated as a successful login.
						if (bean.getResultcode().equals("0")
								|| bean.getResultcode().equals("-2100")) {
							if (bean.getResults() != null
									&& bean.getResults().size() > 0) {
								HashMap<String, String> temp = bean
										.getResults().get(0);
								String _201101 = Tools.convertObject(temp
										.get("201101"));
								String _201102 = Tools.convertObject(temp
										.get("201102"));
								String _201103 = Tools.convertObject(temp
										.get("201103"));
								String _201104 = Tools.convertObject(temp
										.get("201104"));
								String _201105 = Tools.convertObject(temp
										.get("201105"));
								String _201106 = Tools.convertObject(temp
										.get("201106"));
								String _201107 = Tools.convertObject(temp
										.get("201107"));
								String _201108 = Tools.convertObject(temp
										.get("201108"));
								String _201109 = Tools.convertObject(temp
										.get("201109"));
								String _201110 = Tools.convertObject(temp
										.get("201110"));
								String _201111 = Tools.convertObject(temp
										.get("201111"));
								String _201112 = Tools.convertObject(temp
										.get("201112"));
								String _201113 = Tools.convertObject(temp
										.get("201113"));
								String _201114 = Tools.convertObject(temp
										.get("201114"));
								String _201115 = Tools.convertObject(temp
										.get("201115"));
								String _201116 = Tools.convertObject(temp
										.get("201116"));
								String _201117 = Tools.convertObject(temp
										.get("201117"));
								String _201118 = Tools.convertObject(temp
										.get("201118"));
								String _201119 = Tools.convertObject(temp
										.get("201119"));
								String _201120 = Tools.convertObject(temp
										.get("201120"));
								String _201121 = Tools.convertObject(temp
										.get("201121"));
								String _201122 = Tools.convertObject(temp
										.get("201122"));
								Tools.convertObject(temp.get("201123"));
								String _301101 = "";
								String _301102 = "";
								String _301103 = "";
								String _301104 = "";
								String _301105 = "";
								String _301106 = "";

								// A second result row, if present, supplies the 3011xx fields;
								// otherwise they stay empty and are not set on the bean.
								if (bean.getResults().size() > 1) {
									temp = bean.getResults().get(1);
									_301101 = Tools.convertObject(temp
											.get("301101"));
									_301102 = Tools.convertObject(temp
											.get("301102"));
									_301103 = Tools.convertObject(temp
											.get("301103"));
									_301104 = Tools.convertObject(temp
											.get("301104"));
									_301105 = Tools.convertObject(temp
											.get("301105"));
									_301106 = Tools.convertObject(temp
											.get("301110"));
									MyLog.e(TAG, "***_301101====" + _301101);
									MyLog.e(TAG, "***_301102====" + _301102);
									MyLog.e(TAG, "***_301103====" + _301103);
									MyLog.e(TAG, "***_301104====" + _301104);
									MyLog.e(TAG, "***_301105====" + _301105);
								}

								UserInfoBean bean_save = new UserInfoBean();
								bean_save.set_201101(_201101);
								bean_save.set_201102(_201102);
								bean_save.set_201103(_201103);
								bean_save.set_201104(_201104);
								bean_save.set_201105(_201105);
								bean_save.set_201106(_201106);
								bean_save.set_201107(_201107);
								bean_save.set_201108(_201108);
								bean_save.set_201109(_201109);
								bean_save.set_201110(_201110);
								bean_save.set_201111(_201111);
								bean_save.set_201112(_201112);
								bean_save.set_201113(_201113);
								bean_save.set_201114(_201114);
								bean_save.set_201115(_201115);
								bean_save.set_201116(_201116);
								bean_save.set_201117(_201117);
								bean_save.set_201118(_201118);
								bean_save.set_201119(_201119);
								bean_save.set_201120(_201120);
								bean_save.set_201121(_201121);
								bean_save.set_201122(_201122);
								// Field 201123 on the saved bean is filled from the second row's
								// "301110" key, so it stays empty when only one row returns.
								bean_save.set_201123(_301106);
								if (bean.getResults().size() > 1) {
									bean_save.set_301101(_301101);
									bean_save.set_301102(_301102);
									bean_save.set_301103(_301103);
									bean_save.set_301104(_301104);
									bean_save.set_301105(_301105);
								}

								// Saves the profile, credentials and session, stores 201101 as the
								// user number and 201110 as the SSO id, then marks the user as
								// logged in before routing.
								prefs.setUserInfo(bean_save);
								prefs.setMobile(mobile);
								prefs.setPass(password);
								prefs.setUserNumber(_201101);
								prefs.setSessionID(sessionID);
								prefs.setSSOID(_201110);

								// 设置登录状态为已登录
								prefs.setLoginState(1);
								loginSuccess();

							} else {
								closeLoadingDialog();
								showToast("服务器未返回数据.");
							}
						} else {
							// On any other code the user is logged out: a broadcast is sent, the
							// stored session is cleared, and the logout service is started before
							// moving on.
							closeLoadingDialog();
							if (!TextUtils.isEmpty(bean.getReason())) {
								showToast(bean.getReason());
							}
							// 关闭登录状态并进入登录界面
							MyBroadcast
									.sendLoginOutBroadcast(GesturePassUnlockActivity.this);
							prefs.setExitSys();
							startService(new Intent(getApplicationContext(),
									LoginOutServices.class));

							try {
								// The target screen is loaded by class name; CLEAR_TOP with
								// SINGLE_TOP brings an existing instance forward, and the
								// "closegesture" extra is passed to it.
								Class<?> classcls = Class
										.forName("cn.sysavex.wallet.login.MainActivity");
								if (classcls != null) {
									Intent itt2 = new Intent(
											GesturePassUnlockActivity.this,
											classcls);
									itt2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
											| Intent.FLAG_ACTIVITY_SINGLE_TOP);
									itt2.putExtra("closegesture", true);
									startActivity(itt2);
									MyBroadcast
											.sendReLoginBroadcast(GesturePassUnlockActivity.this);
									finish();
								}
							} catch (ClassNotFoundException ex) {
								// If the class cannot be found, only a stack trace is printed and
								// this activity stays open.
								ex.printStackTrace();
							}
						}

					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						closeLoadingDialog();
						String state = VolleyErrorHelper.getMessage(error);
						String errorMsg = HttpState.getHttpStateMap()
								.get(state);
						MyLog.e(TAG, "state:" + state + "===errorMsg:"
								+ errorMsg);
						showToast(errorMsg);
					}
				});
		MyApplication.getInstance().addToRequestQueue(req, TAG);

	}

	// 登录成功
	@SuppressLint("InlinedApi")
	private void loginSuccess() {
		closeLoadingDialog();
		// The screen under this one decides the follow-up: the wallet screen gets tab 0, the "me"
		// screen gets tab 3, and any other screen just lets this activity close.
		if (MyApplication.topActivity != null) {

			MyLog.e("topActivity",
					"top activity is ==== "
							+ MyApplication.topActivity.getClass().getName());
			if (MyApplication.topActivity instanceof WalletMainActivity) {
				// 关闭登录返回到主页钱包界面
				MyLog.e("topActivity", "run....0...");
				MyBroadcast.sendMainSelectBroadcast(this, 0);
			} else if (MyApplication.topActivity instanceof WalletMainActivity) {
				MyLog.e("topActivity", "run....2...");
				MyBroadcast.sendMainSelectBroadcast(this, 2);
			} else if (MyApplication.topActivity instanceof MeMainActivity) {
				// 关闭登录返回到主页我的界面
				MyLog.e("topActivity", "run....3...");
				MyBroadcast.sendMainSelectBroadcast(this, 3);
			} else {
				// 关闭登录返回到当前界面
				finish();
			}

		} else {
			// With no tracked top activity, a general login-success broadcast is sent instead.
			MyLog.e("topActivity", "else...");
			MyBroadcast.sendLoginSuccessBroadcast(this);
		}

		// Background services start only after a successful login; PollingService gets "isSys" set
		// to false.
		startService(new Intent(GesturePassUnlockActivity.this,
				DaemonServices.class));

		Intent intentservice = new Intent(GesturePassUnlockActivity.this,
				PollingService.class);
		intentservice.putExtra("isSys", false);
		startService(intentservice);
		// 加载版本信息
		saveVersionRoute();
		// The version request is already queued, so its response arrives after this activity has
		// finished.
		finish();
	}

	private void saveVersionRoute() {
		// Fetches version and route data and writes it to the database through MyDBHelper.
		String url = RequestUrlBuild.getUrl_BB03(this);
		String word = RequestXmlBuild.getXML_BB03(this);
		XMLHttpClient req = new XMLHttpClient(this, Method.POST, url, word,
				new Listener<XmlPullParser>() {

					@Override
					public void onResponse(XmlPullParser response) {
						ResponceXmlBean responceBean = ResponceXmlAnalyze
								.analyzeXml(response);
						if (responceBean != null) {
							// Data is saved only when the result code is "0" and at least one row
							// comes back.
							if (responceBean.getResultcode().equals("0")) {
								if (responceBean.getResults() != null
										&& responceBean.getResults().size() > 0) {
									MyDBHelper saveDB = new MyDBHelper(
											getContentResolver());
									saveDB.saveVerRounte(responceBean
											.getResults());
								}
							}
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		MyApplication.getInstance().addToRequestQueue(req, TAG);

	}

	private void enter() {
		// Checks connectivity before showing the loading dialog, so no dialog appears when
		// offline.
		boolean isNetworkConnected = AndroidTools.isNetworkConnected(this);
		if (!isNetworkConnected) {
			showToast(getString(R.string.wopay_comm_network_not_connected));
			return;
		}
		fetchSessionId();
	}

	private void exit() {

		// Unlike a plain finish(), this also calls the application's activity manager exit.
		MyApplication.myApp.exitActManager();
		finish();
	}

	private void registerBroadcastReciver() {
		IntentFilter intentFilter = new IntentFilter();
		// Screen-on and user-present are only logged; screen-off and the home key close the app
		// through exit().
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(Intent.ACTION_USER_PRESENT);
		intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		// 注册
		registerReceiver(myReceiver, intentFilter);
		// The close-gesture action arrives only through LocalBroadcastManager, not as a system
		// broadcast.
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver, new IntentFilter("com.unicom.wopay.utils.broadcast.closegestrue"));

	}

	private void unRegisterBroadcastReciver() {
		MyLog.e(TAG, "unRegisterBroadcastReciver");
		// Both unregister calls are in one try, so an exception from the local one skips the
		// system unregister and is swallowed.
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver);
			unregisterReceiver(myReceiver);
		} catch (Exception e) {
		}

	}

	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 获取action的类型
			if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
				MyLog.e(TAG, "ACTION_SCREEN_ON");
			} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				MyLog.e(TAG, "ACTION_SCREEN_OFF");
				// 锁屏时退出
				exit();
			} else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
				MyLog.e(TAG, "ACTION_USER_PRESENT");
			} else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS
					.equals(intent.getAction())) {
				MyLog.e(TAG, "ACTION_CLOSE_SYSTEM_DIALOGS");
				// The "reason" extra "homekey" marks a home-button press; other reasons are only
				// logged.
				String reason = intent.getStringExtra("reason");
				MyLog.e(TAG, "reason=" + reason);
				if (reason != null && reason.equals("homekey")) {
					exit();
				}
			} else if (intent.getAction().equals(
					"com.unicom.wopay.utils.broadcast.closegestrue")) {
				finish();
			}
		}

	};

	private void showLoadingDialog() {
		// The dialog is created once and reused; it cannot be cancelled by back or an outside
		// touch, so only closeLoadingDialog removes it.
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

	private void closeLoadingDialog() {
		if (loadDialog != null) {
			loadDialog.dismiss();
		}
	}

	private void showToast(String msg) {
		// Every message in this screen is shown as a long toast with the toast animation style.
		MyToastHelper.makeText(this, msg, MyToastHelper.LENGTH_LONG)
				.setAnimation(R.style.toast_anim).show();
	}

	private long exitTime = 0;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			// Example: a back press at 10000 ms shows the hint and records the time; a second
			// press at 11500 ms is 1500 ms later, which is within 2000, so the app exits.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				showToast("再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				exit();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Removing the pending lockout and cancelling the timer stop those callbacks from touching
		// views after the activity is destroyed.
		closeLoadingDialog();
		unRegisterBroadcastReciver();
		mHandler.removeCallbacks(attemptLockout);
		if (mCountdownTimer != null) {
			mCountdownTimer.cancel();
		}
		super.onDestroy();
	}

}
