/*
 * Base activity for the wallet screens. It gives every text view in each layout one shared bundled
 * font and marks the application as touched, so the session timer can measure idleness. It also
 * offers helpers for a blocking progress dialog, uninstall requests, version checks, the stored
 * SIM number and NFC access. onCreate assigns the static application field that most helpers use,
 * so it must run before them.
 */
package cn.sysavex.wallet;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sysavex.wallet.client.framework.api.WalletManager;
import cn.sysavex.wallet.dialog.Dialogs;
import cn.sysavex.wallet.dialog.NoticeDialogListener;
import cn.sysavex.wallet.login.PreLoginActivity;

public class BaseActivity extends FragmentActivity {
	protected static SysavexApplication application;
	private WalletManager wm_base;

	protected boolean isApplyFromCU = false;
	private TextView mProText;
	protected Dialog mProgressDialog;

	private static final String TAG = "BaseActivity";

	public static final String UPClient_downloadURL = "https://mpay.unionpay.com/iiMZZz";

	private NfcAdapter nfcAdapter;

	@Override
	public void setContentView(int layoutResID) {
		// 重载setContentView方法实现全局字体设置
		super.setContentView(layoutResID); // 一定要写在最前面

		// Loaded from assets only once per process, because the field is static, then reused by
		// every activity.
		if (mTypeface == null) {
			mTypeface = Typeface.createFromAsset(getAssets(), "WQI.ttc");
		}

		// The content frame holds the inflated layout, so the walk reaches each view it created;
		// views added later are not restyled.
		ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
		setGlobalFont(root);
	}

	/**
	 * Depth-first walk: text views, including subclasses such as buttons, get the font; other
	 * containers are recursed into; other leaf views are skipped.
	 */
	void setGlobalFont(ViewGroup root) {
		for (int i = 0; i < root.getChildCount(); i++) { // 遍历整个实例
			View child = root.getChildAt(i);
			if (child instanceof TextView) // 找到textview对象就设置字体
				((TextView) child).setTypeface(mTypeface);
			else if (child instanceof ViewGroup) // 嵌套类型的字体设置
				setGlobalFont((ViewGroup) child);
		}
	}

	private static Typeface mTypeface; // 单例字体

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate>>>>>>>");
		application = (SysavexApplication) getApplication();
		wm_base = application.getWalletManager();
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume>>>>>>>");
		// Returning to a screen counts as activity, so the session timer's idle count restarts.
		application.setTouchEventFlag(true);
		super.onResume();
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause>>>>>>>");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy>>>>>>>");
		super.onDestroy();
	}

	public void showProgressDialog(Context context, String text) {
		// A new dialog is built only when none is showing, so a call while one is visible keeps
		// the old text.
		if (mProgressDialog == null || !mProgressDialog.isShowing()) {
			mProgressDialog = new Dialog(context, R.style.theme_dialog_alert);
			View view = View.inflate(context, R.layout.progressdialog_item,
					null);
			mProText = (TextView) view.findViewById(R.id.pro_text);
			mProText.setText(text);
			mProgressDialog.setContentView(view);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();

		}
	}
	
	/**
	 * 在新线程中发起卸载指定包名应用的请求
	 */
	public static void uninstall(final Context context, final String pkg) {

		Log.e("BaseActivity", "uninstall pacakageName is : " + pkg);

		// The delete request starts on a new thread and returns at once; the system uninstall
		// screen then asks the user to confirm.
		Thread uninstallRunnable = new Thread(new Runnable() {
			public void run() {

				Uri packageURI = Uri.parse("package:" + pkg);
				Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,
						packageURI);
				context.startActivity(uninstallIntent);
				Log.e("BaseActivity", "uninstall pacakageName is : "
						+ pkg + " all finish");
			}
		});
		uninstallRunnable.start();
	}
	
	public void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Each touch sets the flag that the session timer clears on its next tick, resetting its
		// idle count.
		application.setTouchEventFlag(true);
		return super.dispatchTouchEvent(ev);
	}

	protected void setSessionOutListener() {
		application.getSessionTimer().setOnSessionOutListener(
				onSessionOutListener);
	}

	/*
	 * 会话超时回调
	 */
	private SessionOutListener onSessionOutListener = new SessionOutListener() {
		@Override
		public void OnSessionOut() {
			application.getWalletManager().clearSessionId();
		}
	};

	public LayoutInflater getInflater() {
		return application.getInflater();
	}

	private String apkName = "";
	private Dialogs.NoticeTwoBtnDialog delAPKNoticeDialogTwoBtn;

	/**
	 * True only when the package is installed and its version name differs from the trimmed remote
	 * one. An older remote name also counts. Example: installed 1.2 with remote " 1.3 " gives
	 * true, remote "1.2" gives false, and an uninstalled package gives false.
	 */
	public boolean isNeedUpgrade(String packageName, String remoteVersionName) {
		boolean ret = false;
		Log.d("BaseActivityisNeedUpgrade", "packageName=" + packageName
				+ " remoteVersionName=" + remoteVersionName);
		PackageInfo packageInfo = null;
		try {
			packageInfo = getPackageManager().getPackageInfo(
					packageName.trim(), PackageManager.GET_ACTIVITIES);
			Log.d("BaseActivityisNeedUpgrade", "packageInfo=" + packageInfo);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (packageInfo == null) {
			ret = false;
		} else if (packageInfo.versionName.equals(remoteVersionName.trim())) {
			Log.d("BaseActivityisNeedUpgrade", "packageInfo.versionName="
					+ packageInfo.versionName);
			ret = false;
		} else {
			ret = true;
		}

		return ret;
	}

	/**
	 * Confirm dismisses the prompt and requests the uninstall if a package name is set; cancel
	 * only dismisses it.
	 */
	private NoticeDialogListener delAPKDialogTwoBtnDialogListener = new NoticeDialogListener() {

		@Override
		public void onPositiveClick() {
			if (delAPKNoticeDialogTwoBtn != null) {
				delAPKNoticeDialogTwoBtn.dismiss();
			}

			if (apkName == "") {
				Log.e(TAG, "Base onPositiveClick apkName is xx");
			} else {
				uninstall(BaseActivity.this, apkName);
			}
		}

		@Override
		public void onNegativeClick() {
			if (delAPKNoticeDialogTwoBtn != null) {
				delAPKNoticeDialogTwoBtn.dismiss();
			}
		}
	};

	protected char[] getStringArrays(String str) {
		return str.toCharArray();
	}

	/**
	 * A missing, empty or whitespace-only stored value becomes null, so callers test only for
	 * null.
	 */
	public String getSimPhoneNum() {
		SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		String simPhoneNum = sp.getString("simphonenumber", "");
		// 如果为空，给返回值为null,然后做处理
		if (simPhoneNum != null && simPhoneNum.trim().equals("")) {
			simPhoneNum = null;
		}
		return simPhoneNum;
	}
	
	public void skipConfigureSimActivity(Context context) {
		Intent intent = new Intent(context, PreLoginActivity.class);
		String simPhoneNum = getSimPhoneNum();
		// Nothing happens without a stored number. Otherwise login is cleared and the session
		// timer stopped before the pre-login screen opens, reusing that screen if it is already on
		// the stack.
		if (simPhoneNum != null) {
			intent.putExtra("customerId", simPhoneNum);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			application.setLoginFlag(false);
            application.getSessionTimer().cancelSessionTimer();
			context.startActivity(intent);
		}
	}
	
	public NfcAdapter getNfcAdapter() {
		// The adapter is cached after the first lookup; on a device without NFC it stays null and
		// is looked up again on the next call.
		if (nfcAdapter == null) {
			NfcManager nfcManager = (NfcManager) getSystemService(Context.NFC_SERVICE);
			nfcAdapter = nfcManager.getDefaultAdapter();
		}
		return nfcAdapter;
	}
}
