/*
 * Failure screen for a withdrawal: it shows the error text passed in the intent's "bundle" extra
 * and offers three exits. Going back just closes the screen. Retrying and checking the balance
 * both reuse the incoming intent, so its extras carry over to WithdrawActivity or
 * WochangeAcountActivity.
 */
package com.unicom.wopay.withdraw.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.base.BaseActivity;
import com.unicom.wopay.utils.ContinuationClickUtils;
import com.unicom.wopay.wallet.view.WochangeAcountActivity;

/**
 * 提现失败界面
 */
public class WithdrawFailActivity extends BaseActivity {

	private static final String TAG = WithdrawFailActivity.class
			.getSimpleName();
	// 错误信息
	private TextView msgTv;
	// 回退按钮
	private Button backBtn;
	// 提现到银行卡按钮
	private Button wochange2bankBtn;
	// 查看账户余额按钮
	private Button searchBalanceBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_withdraw_fail);
		super.onCreate(savedInstanceState);
		backBtn = (Button) findViewById(R.id.wopay_withdraw_fail_backBtn);
		msgTv = (TextView) findViewById(R.id.wopay_withdraw_fail_msgTv);
		wochange2bankBtn = (Button) findViewById(R.id.wopay_withdraw_fail_wochange2bankBtn);
		searchBalanceBtn = (Button) findViewById(R.id.wopay_withdraw_fail_searchBalanceBtn);
		backBtn.setOnClickListener(this);
		wochange2bankBtn.setOnClickListener(this);
		searchBalanceBtn.setOnClickListener(this);
		// The intent must carry a "bundle" extra; getBundleExtra returns null when it is absent,
		// and the chained getString then throws.
		String errorMsg = this.getIntent().getBundleExtra("bundle")
				.getString("errorMsg");
		msgTv.setText(errorMsg);
	}

	@Override
	public void onClick(View v) {
		// Rapid repeat taps are ignored, so a double tap cannot start two copies of the next
		// screen.
		if (ContinuationClickUtils.isFastDoubleClick()) {
			return;
		}
		// One intent serves both forward buttons; setClass only changes the target and keeps every
		// extra this screen was started with.
		Intent intent = getIntent();
		if (v.getId() == R.id.wopay_withdraw_fail_backBtn) {
			// The back button only closes this screen and starts nothing new.
			finish();
		}
		if (v.getId() == R.id.wopay_withdraw_fail_wochange2bankBtn) {
			// Retrying does not finish this screen, so it stays under WithdrawActivity in the back
			// stack.
			intent.setClass(this, WithdrawActivity.class);
			startActivity(intent);
		}
		if (v.getId() == R.id.wopay_withdraw_fail_searchBalanceBtn) {
			intent.setClass(this, WochangeAcountActivity.class);
			startActivity(intent);
		}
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
