/*
 * Screen shown before a card is bound for withdrawal: the bind button forwards the incoming
 * intent, with its extras, to WithdrawListActivity, while the back button and the hardware Back
 * key both go through goBack. goBack reads the shared MyApplication.withdrawParent to decide where
 * to return, then closes this screen.
 */
package com.unicom.wopay.withdraw.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.unicom.wopay.R;
import com.unicom.wopay.base.BaseActivity;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.ContinuationClickUtils;
import com.unicom.wopay.utils.broadcast.MyBroadcast;
import com.unicom.wopay.wallet.view.WalletMainActivity;

/**
 * 无卡提现bind界面
 */
public class WithdrawBindActivity extends BaseActivity {
	private static final String TAG = WithdrawBindActivity.class
			.getSimpleName();
	// 回退按钮
	private Button backBtn;
	// 绑定银行卡按钮
	private Button bindBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_withdraw_bind);
		super.onCreate(savedInstanceState);
		backBtn = (Button) findViewById(R.id.wopay_withdraw_bind_backBtn);
		bindBtn = (Button) findViewById(R.id.wopay_withdraw_bind_bindBtn);

		backBtn.setOnClickListener(this);
		bindBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Rapid repeat taps are dropped before any button is handled, so one tap cannot open the
		// list screen twice.
		if (ContinuationClickUtils.isFastDoubleClick()) {
			return;
		}
		if (v.getId() == R.id.wopay_withdraw_bind_backBtn) {
			goBack();
		}
		if (v.getId() == R.id.wopay_withdraw_bind_bindBtn) {
			// The incoming intent is reused and only its target class changes, so whatever extras
			// this screen received reach WithdrawListActivity unchanged.
			Intent intent = getIntent();
			intent.setClass(this, WithdrawListActivity.class);
			startActivityForResult(intent, 0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		// Only Back is reported as handled; it never reaches the system, and the screen is left
		// only through goBack. Other keys keep their default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Three cases by withdrawParent: it names WalletMainActivity, so a main class is looked up by
	 * name and started; it holds another non-empty class name, so that screen is started; it is
	 * null or empty, so no screen is started and this one just closes.
	 */
	private void goBack() {
		Intent intent = getIntent();
		if (WalletMainActivity.class.getName().equals(
				MyApplication.withdrawParent)) {
			try {
				Class<?> className = Class
						.forName("cn.sysavex.wallet.login.MainActivity");
				if (className == null) {
					return;
				}
				Intent itt2 =new Intent(this,className);
				// CLEAR_TOP with SINGLE_TOP brings an existing instance forward and drops the
				// screens above it, instead of stacking a new copy.
				itt2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(itt2);
				MyBroadcast.sendMainSelectBroadcast(this, 0);
			} catch (ClassNotFoundException e) {
				// A failed class lookup is only printed; execution still falls through to finish.
				e.printStackTrace();
			}
		} else if (MyApplication.withdrawParent != null
				&& !"".equals(MyApplication.withdrawParent)) {
			// The incoming intent is retargeted here, so its extras travel back to the parent
			// screen.
			intent.setClassName(this, MyApplication.withdrawParent);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}

		finish();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
