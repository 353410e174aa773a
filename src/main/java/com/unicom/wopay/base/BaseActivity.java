/*
 * Base class for the app's screens. Each instance registers itself with the application and hides
 * the soft keyboard when its main layout is touched. It also listens for screen and system-dialog
 * broadcasts. A shared preference flag, set on screen off or the home key, is read both on screen
 * on and in onResume. For a logged-in user with a saved gesture pattern, it either forces a
 * relogin or opens the gesture unlock screen. Without a gesture, a resume more than 30 minutes
 * after the last pause shows a timeout dialog. MyApplication.topActivity and lastTime are static
 * state written in onResume and onPause.
 */
package com.unicom.wopay.base;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.unicom.wopay.R;
import com.unicom.wopay.account.ui.GesturePassUnlockActivity;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.main.view.MainActivity;
import com.unicom.wopay.sys.service.LoginOutServices;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.broadcast.MyBroadcast;

public class BaseActivity extends FragmentActivity implements View.OnClickListener {
	private static final String TAG = BaseActivity.class.getSimpleName();

	public LinearLayout mainLayout;
	public MySharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.myApp.addActManager(this);
		prefs = new MySharedPreferences(this);
		// Found only if the subclass called setContentView before super.onCreate; otherwise this
		// is null and no touch listener is set.
		mainLayout = (LinearLayout) findViewById(R.id.wopay_main_layout);
		if (mainLayout != null) {
			mainLayout.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					// Returns true, consuming the touch, only when a focused view existed and the
					// keyboard was actually hidden.
					boolean isActivie = false;
					if (getCurrentFocus() != null) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						isActivie = imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
					}
					return isActivie;
				}
			});
		}
		registerBroadcastReciver();
	}

	/**
	 * Empty default so subclasses can pass this as a click listener and override it.
	 */
	public void onClick(View v) {
	}

	/**
	 * 监听亮屏、灭屏、解锁及系统弹窗关闭（home键），记录是否按过home键
	 */
	protected BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 手机亮屏
			if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
				MyLog.e(TAG, "ACTION_SCREEN_ON");
				// Only the first receiver after the screen went off acts: it finds the flag still set.
				boolean screenWasOff = prefs.getIsPressHome();
				prefs.setIsPressHome(false);
				// Acts only when the screen had gone off, the user is logged in, a gesture is
				// enabled and a pattern is saved.
				if (screenWasOff && prefs.getIsLogin() && prefs.getIsOpenGesture() && MyApplication.getInstance().getLockPatternUtils().savedPatternExists()) {

					// Relogin path: broadcast logout, clear the session, start the logout service,
					// then open the login screen, loaded by class name, with closegesture set.
					if (prefs.isRelogin()) {
						MyBroadcast.sendLoginOutBroadcast(BaseActivity.this);
						prefs.setExitSys();
						startService(new Intent(getApplicationContext(), LoginOutServices.class));
						try {
							Class<?> className = Class.forName("cn.sysavex.wallet.login.MainActivity");
							if (className != null) {
								Intent itt2 = new Intent(BaseActivity.this, className);
								// CLEAR_TOP with SINGLE_TOP brings back an existing login instance
								// instead of stacking a new one.
								itt2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								itt2.putExtra("closegesture", true);
								startActivity(itt2);
								MyBroadcast.sendReLoginBroadcast(BaseActivity.this);
								finish();
							}
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
					} else {
						startActivity(new Intent(BaseActivity.this, GesturePassUnlockActivity.class));
					}
				}
			} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				MyLog.e(TAG, "ACTION_SCREEN_OFF");
				MyLog.e("topActivity", "home top = " + MyApplication.topActivity.getClass().getName());

				// Screen off sets the same flag as the home key, so onResume and SCREEN_ON treat
				// both alike.
				prefs.setIsPressHome(true);
			} else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
				MyLog.e(TAG, "ACTION_USER_PRESENT");
			} else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
				MyLog.e(TAG, "ACTION_CLOSE_SYSTEM_DIALOGS");
				String reason = intent.getStringExtra("reason");
				MyLog.e(TAG, "reason=" + reason);
				if (reason != null && reason.equals("homekey")) {
					// home key处理点
					prefs.setIsPressHome(true);
				}
			} else if (Intent.ACTION_PROVIDER_CHANGED.equals(intent.getAction())) {
				showDialogRemind("main", "main", false, true);
			}

		}
	};

	/** 注册广播接收器 **/
	private void registerBroadcastReciver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(Intent.ACTION_USER_PRESENT);
		intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		// Registered per activity instance, so every living screen gets these broadcasts until its
		// onDestroy.
		registerReceiver(myReceiver, intentFilter);
	}

	/** 注销广播接收器 **/
	private void unRegisterBroadcastReciver() {
		MyLog.e(TAG, "unRegisterBroadcastReciver");
		try {
			unregisterReceiver(myReceiver);
		} catch (Exception e) {
		}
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

		// Read by the SCREEN_OFF branch of the receiver, which logs this activity's class name.
		MyApplication.topActivity = this;
		MyLog.e("topActivity", "base onresume " + MyApplication.topActivity.getClass().getName());
		MyLog.e(TAG, "prefs.getIsPressHome()=" + prefs.getIsPressHome());
		if (prefs.getIsPressHome()) {
			// 只要按了home键，就置为false
			prefs.setIsPressHome(false);
			if (prefs.getIsLogin()) {
				if (prefs.getIsOpenGesture() && MyApplication.getInstance().getLockPatternUtils().savedPatternExists()) {
					MyLog.e(TAG, "启动手势密码");
					// Coming back from the unlock screen, this entry value is consumed once so the
					// lock is not shown again.
					if (MyApplication.getInstance().getLoginEntry().equals("gestrueunlock")) {
						MyApplication.getInstance().setLoginEntry("");
					} else {

						if (prefs.isRelogin()) {
							MyBroadcast.sendLoginOutBroadcast(BaseActivity.this);
							prefs.setExitSys();
							startService(new Intent(getApplicationContext(), LoginOutServices.class));
							try {
								Class<?> className = Class.forName("cn.sysavex.wallet.login.MainActivity");
								if (className != null) {
									Intent itt2 = new Intent(BaseActivity.this, className);
									itt2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
									itt2.putExtra("closegesture", true);
									startActivity(itt2);
									MyBroadcast.sendReLoginBroadcast(BaseActivity.this);
									finish();
								}
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
							}
							// Returning here skips the timestamp below, which only the unlock path
							// records.
							return;
						} else {
							startActivity(new Intent(this, GesturePassUnlockActivity.class));
						}
					}

					prefs.setPassVerifyErrorTime(System.currentTimeMillis());
				} else {
					MyLog.e(TAG, "System.currentTimeMillis() is " + System.currentTimeMillis());
					MyLog.e(TAG, "MyApplication.lastTime  is " + MyApplication.lastTime);
					// 1000*60*30 = 1,800,000 ms. Paused at t and resumed at t plus 31 minutes
					// gives 1,860,000 > 1,800,000; the dialog then shows only when getLoginState
					// is 1.
					if ((System.currentTimeMillis() - MyApplication.lastTime) > (1000 * 60 * 30)) {
						MyLog.e(TAG, "chaoshi......");
						if (1 == prefs.getLoginState()) {
							new AlertDialog.Builder(this).setTitle("超时提示").setMessage(R.string.login_out_time).setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									prefs.setExitSys();
									Intent itt = new Intent(BaseActivity.this, MainActivity.class);
									// NEW_TASK with CLEAR_TASK empties the whole back stack before
									// MainActivity starts.
									itt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
									startActivity(itt);
								}
							}).setCancelable(false).show();
						}
					}
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		MyLog.e(TAG, "onPause");
		// lastTime is static, so the pause of whichever screen ran last sets the timeout base.
		MyApplication.lastTime = System.currentTimeMillis();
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
		unRegisterBroadcastReciver();
		super.onDestroy();
	}

	public void showDialogRemind(String content, String title, boolean hasCancel, boolean isFinish) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Back cannot close this dialog; only its buttons do.
		builder.setCancelable(false);
		builder.setTitle(title);
		builder.setMessage(content);

		builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		if (hasCancel) {
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		}
		builder.show();
	}

}
