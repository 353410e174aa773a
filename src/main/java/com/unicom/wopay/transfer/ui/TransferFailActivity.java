/*
 * Shows the failure reason passed under "bundle" and offers three buttons. Back finishes this
 * screen. Retry and balance each start another screen with this activity's own intent, so the
 * incoming extras travel on.
 */
package com.unicom.wopay.transfer.ui;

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
 * 转账失败页面
 */

public class TransferFailActivity extends BaseActivity {
	private static final String TAG = TransferFailActivity.class
			.getSimpleName();
	private Button backBtn;
	private TextView msgTv;
	private Button transferBtn;
	private Button searchBalanceBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_transfer_fail);
		super.onCreate(savedInstanceState);

		backBtn = (Button) findViewById(R.id.wopay_transfer_fail_backBtn);
		msgTv = (TextView) findViewById(R.id.wopay_transfer_fail_msgTv);
		transferBtn = (Button) findViewById(R.id.wopay_transfer_fail_transferBtn);
		searchBalanceBtn = (Button) findViewById(R.id.wopay_transfer_fail_searchBalanceBtn);
		backBtn.setOnClickListener(this);
		transferBtn.setOnClickListener(this);
		searchBalanceBtn.setOnClickListener(this);

		// The "errorMsg" entry comes from TransferActivity.go with flag "0"; a missing bundle
		// would throw on the next line.
		Bundle bundle = this.getIntent().getBundleExtra("bundle");
		String errorMsg = bundle.getString("errorMsg");
		msgTv.setText(errorMsg);
	}

	@Override
	public void onClick(View v) {
		if (!ContinuationClickUtils.isFastDoubleClick()) {
			// One intent object serves whichever target is chosen; unlike back, retry and balance
			// leave this screen on the stack.
			Intent intent = this.getIntent();
			if (v.getId() == R.id.wopay_transfer_fail_backBtn) {
				finish();
			}

			// 重试转账
			if (v.getId() == R.id.wopay_transfer_fail_transferBtn){
				// Retry opens TransferCheckActivity, not the confirm screen, and carries the error
				// bundle along as its extras.
				intent.setClass(this, TransferCheckActivity.class);
				startActivity(intent);
			}
			if (v.getId() == R.id.wopay_transfer_fail_searchBalanceBtn){
				intent.setClass(this, WochangeAcountActivity.class);
				startActivity(intent);
			}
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
