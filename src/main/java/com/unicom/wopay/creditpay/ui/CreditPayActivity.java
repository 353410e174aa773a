/*
 * Hosts the credit-pay screens in one container and picks which fragment to show from the stored
 * login and credit-sign state. On create, a logged-in user with a stored mobile number triggers a
 * sign-status request through WoCreditPay. Its SignStatusListener callback either shows the
 * no-line fragment or stores the credit state and calls loadData, while a logged-out user goes
 * straight to loadData. Each fragment replacement is added to the back stack, and back handling
 * from the title button or the back key either pops it or starts MainActivity, depending on which
 * fragment fills the container. The canBack flag blocks back handling until a request result or a
 * load has finished.
 */
package com.unicom.wopay.creditpay.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.unicom.wopay.R;
import com.unicom.wopay.base.BaseActivity;
import com.unicom.wopay.base.dialog.LoadingDialog;
import com.unicom.wopay.main.view.MainActivity;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.ContinuationClickUtils;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.diy.MyToastHelper;

import java.util.HashMap;

@SuppressLint("NewApi")
public class CreditPayActivity extends BaseActivity implements
		OnFragmentSwitchListener {

	private boolean isHasNewVersion = true;
	ImageButton ib_Getbalance;
	TextView tv_Phone;
	ImageButton ib_mGetacode;
	String mAuthcode;
	TextView tv_Authcode;
	String mPhone;
	LinearLayout ll;
	/**
	 * Gates setBackDeal: it stays false until showToast, bindView or loadData sets it, and
	 * onDestroy clears it again.
	 */
	private boolean canBack = false;
	WoCreditPay mWcp;
	Button back;
	MySharedPreferences sharedPrefs = null;
	TextView title;
	ProgressBar progress;
	Handler mHandler = new Handler();
	/**
	 * Registered in onResume and removed in onPause, so it only reacts while the activity is in
	 * the foreground.
	 */
	FragmentManager.OnBackStackChangedListener bslistener = new FragmentManager.OnBackStackChangedListener() {
		@Override
		public void onBackStackChanged() {

			LinearLayout l = (LinearLayout) findViewById(R.id.credit_content_container);
			// No child views left means a pop has removed the last fragment's view, so the user is
			// sent to MainActivity.
			if (l.getChildCount() <= 0) {
				closeLoadingDialog();
				startActivity(new Intent(CreditPayActivity.this,
						MainActivity.class));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_credit_main);
		super.onCreate(savedInstanceState);

		sharedPrefs = new MySharedPreferences(getBaseContext());
		progress = (ProgressBar) findViewById(R.id.credit_index_progressBar1);
		back = (Button) findViewById(R.id.wopay_recharge_bank_binded_backBtn);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setBackDeal();
			}
		});
		title = (TextView) findViewById(R.id.wopay_credit_title_tv);
		if (isLogin()) {
			MyLog.e("credit", "login true");
			mWcp = new WoCreditPay(this);
			String phone = sharedPrefs.getMobile();
			MyLog.e("credit", "first phone is " + phone);
			// With an empty stored mobile, no request runs and no fragment is added, so canBack
			// stays false and back presses are ignored.
			if (!("".equals(phone))) {

				// When offline, the toast path still sets canBack, so the user can leave the
				// screen.
				if (!AndroidTools.isNetworkConnected(this)) {
					showToast(getString(R.string.wopay_comm_network_not_connected));
				} else {
					creditFirstRequest();
				}
			}
		} else {
			MyLog.e("credit", "login false");
			loadData();
		}
	}

	/**
	 * Used when the first request cannot be sent: it enables back and hides the progress bar 300
	 * ms later on the handler's thread.
	 */
	private void showToast(String str) {
		MyToastHelper.makeText(this, str, MyToastHelper.LENGTH_LONG).setAnimation(
				R.style.toast_anim).show();
		MyLog.e("credit back", "run......showtoast..");
		canBack = true;
		mHandler.postDelayed(new Runnable() {
			public void run() {
				progress.setVisibility(ProgressBar.GONE);
			}
		}, 300);

	}

	public void creditFirstRequest() {
		String phoneNum = sharedPrefs.getMobile();
		// Spaces are stripped before the query, e.g. "131 2345 6789" becomes "13123456789".
		phoneNum = phoneNum.replace(" ", "");
		MyLog.e("credit", "phone is " + phoneNum);
		// The result comes back through signstatuslistener.bindView, which chooses the first
		// screen.
		mWcp.getSignStatus(phoneNum, "1", "", signstatuslistener);
	}

	class SignStatusListener implements OnUiResponseListener {

		@Override
		public void closeLoadingProgressDialog() {
			closeLoadingDialog();
		}

		@Override
		public void showToast(String tip) {
			Toast.makeText(CreditPayActivity.this, tip, Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void bindView(HashMap<String, String> map) {
			closeLoadingProgressDialog();
			canBack = true;
			Fragment frag;
			// A result code other than "0" shows return_reason and finishes the activity without
			// adding any fragment.
			if (!map.get("return_resultcode").equals("0")) {
				showToast(map.get("return_reason"));
				finish();
				return;
			} else if (!map.get("return_resultcode").equals("0")) {
				mHandler.postDelayed(new Runnable() {
					public void run() {
						progress.setVisibility(ProgressBar.GONE);
					}
				}, 300);
				frag = new CreditNoLineFragment(CreditPayActivity.this);
				setTitle(R.string.credit_title_creditnoline);
				fragmentSwitch(frag);
				canBack = true;
				return;
			} else {
				// If both 201106 and 201102 are "0", the no-line fragment is shown. Otherwise
				// 201106 of "1" stores credit state 1, so isSinged is true and loadData shows
				// account info. Any other value stores 0, so loadData shows the signing fragment.
				if (map.get("201106").equals("0") && map.get("201102").equals("0")) {
					mHandler.postDelayed(new Runnable() {
						public void run() {
							progress.setVisibility(ProgressBar.GONE);
						}
					}, 300);
					frag = new CreditNoLineFragment(CreditPayActivity.this);
					setTitle(R.string.credit_title_creditnoline);
					fragmentSwitch(frag);
					canBack = true;
					return;
				} else if (map.get("201106").equals("1")) {
					sharedPrefs.setCreditState(1);
					loadData();
				} else {
					sharedPrefs.setCreditState(0);
					loadData();
				}
			}
		}
	}

	SignStatusListener signstatuslistener = new SignStatusListener();
	LoadingDialog loadDialog = null;

	/**
	 * 加载数据
	 */

	private void loadData() {
		// The three conditions cover logged out, logged in and signed, and logged in and unsigned,
		// so exactly one fragment is committed per call.
		if (!isLogin()) {
			Fragment frag;
			Bundle b = new Bundle();
			frag = new CreditPayLoginFragment(this);
			b.putString("mark", "001");
			frag.setArguments(b);
			// commitAllowingStateLoss lets the replacement go through even if it arrives after the
			// activity's state was saved, such as from a late network callback.
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.credit_content_container, frag,
							CreditPayLoginFragment.class.toString())
					.addToBackStack(null).commitAllowingStateLoss();

		}
		if (isLogin() && isSinged()) {
			Fragment frag;
			Bundle b = new Bundle();
			frag = new CreditAccountInfoFragment(this);
			b.putString("mark", "001");
			frag.setArguments(b);
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.credit_content_container, frag,
							CreditAccountInfoFragment.class.toString())
					.addToBackStack(null).commitAllowingStateLoss();
		}
		if (isLogin() && !isSinged()) {
			Fragment frag;
			Bundle b = new Bundle();
			frag = new CreditPaySignedFragment(this);
			b.putString("mark", "001");

			frag.setArguments(b);
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.credit_content_container, frag,
							CreditPaySignedFragment.class.toString())
					.addToBackStack(null).commitAllowingStateLoss();
		}
		// Every load ends the same way: progress hidden after 300 ms, loading dialog closed, back
		// enabled.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				progress.setVisibility(ProgressBar.GONE);
			}
		}, 300);
		closeLoadingDialog();
		canBack = true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		canBack = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		getSupportFragmentManager().addOnBackStackChangedListener(bslistener);
	}

	/**
	 * The boolean login flag is copied into the numeric login state as 1 or 0 and then read back,
	 * so each call also rewrites that stored value.
	 */
	private boolean isLogin() {
		if (sharedPrefs.getIsLogin()) {
			sharedPrefs.setLoginState(1);
		} else {
			sharedPrefs.setLoginState(0);
		}
		if (1 != sharedPrefs.getLoginState()) {
			return false;
		}
		return true;
	}

	/**
	 * True only when the stored credit state is 1, as written by bindView when 201106 is "1".
	 */
	private boolean isSinged() {
		if (1 == sharedPrefs.getCreditState()) {
			return true;
		}
		return false;
	}

	// 接口，用于Fragment回调加载
	@Override
	public void fragmentSwitch(Fragment f) {
		// 没有Bundle
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.credit_content_container, f,
						f.getClass().toString()).addToBackStack(null)
				.commitAllowingStateLoss();
	}

	/**
	 * Rapid double clicks and presses made before canBack is set are dropped.
	 */
	protected void setBackDeal() {
		if (ContinuationClickUtils.isFastDoubleClick()) {
			return;
		}
		if (!canBack) {
			return;
		}
		FragmentManager fragmentManager = getSupportFragmentManager();
		// 如果当前显示为空，直接返回首页
		if (fragmentManager.findFragmentById(R.id.credit_content_container) == null) {
			closeLoadingDialog();
			startActivity(new Intent(CreditPayActivity.this, MainActivity.class));
			finish();
		}
		closeLoadingDialog();
		// 如果当前显示的是已开通借贷模块，那么直接返回首页
		if (fragmentManager.findFragmentById(R.id.credit_content_container) instanceof CreditPaySignedFragment) {
			if (isLogin()) {
				closeLoadingDialog();
				startActivity(new Intent(CreditPayActivity.this,
						MainActivity.class));
			} else {
				fragmentManager.popBackStack();
			}
		} else if (fragmentManager.findFragmentById(R.id.credit_content_container) instanceof CreditNoLineFragment) {
			closeLoadingDialog();
			startActivity(new Intent(CreditPayActivity.this, MainActivity.class));
		} else if (fragmentManager.findFragmentById(R.id.credit_content_container) instanceof CreditAccountInfoFragment) {
			closeLoadingDialog();
			startActivity(new Intent(CreditPayActivity.this, MainActivity.class));
		} else if (fragmentManager.findFragmentById(R.id.credit_content_container) instanceof CreditWoPayLoginFragment) {
			closeLoadingDialog();
			startActivity(new Intent(CreditPayActivity.this, MainActivity.class));
		} else {
			// Any other fragment pops one entry, which may empty the container and trigger
			// bslistener.
			fragmentManager.popBackStack();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the default finish does not run and setBackDeal
		// decides instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setBackDeal();
			return true;
		}
		// Only back is consumed; other keys reach the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void setTitle(int strid) {
		// Overridden so an int title is shown in the custom title view instead of the window
		// title.
		title.setText(getString(strid));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the registration in onResume, so back-stack changes while paused do not
		// start MainActivity.
		getSupportFragmentManager().removeOnBackStackChangedListener(bslistener);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 * 跳转到首页
	 */
	private void return2Main() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("credit_xy01_201106", "0");
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity forward and closes the
		// activities above it; the extra credit_xy01_201106 is sent as "0".
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * The dialog is built once and then reused; it cannot be cancelled by the back key or by an
	 * outside touch.
	 */
	public void showLoadingDialog() {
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

	public void closeLoadingDialog() {
		// Does nothing if showLoadingDialog has never been called, so closing can be requested on
		// every path.
		if (loadDialog != null) {
			loadDialog.dismiss();
		}
	}
}
