/*
 * Shows why a bank recharge failed, using the "errorMsg" string from the "bundle" extra. Back and
 * recharge both just finish this screen. The balance button re-sends the incoming intent, extras
 * included, to WochangeAcountActivity.
 */
package com.unicom.wopay.recharge.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.base.BaseActivity;
import com.unicom.wopay.utils.ContinuationClickUtils;
import com.unicom.wopay.wallet.view.WochangeAcountActivity;

public class RechargeBankFailActivity extends BaseActivity {

	private static final String TAG = RechargeBankFailActivity.class.getSimpleName();

	
	private Button backBtn;
	private Button rechargeBtn;
	private Button searchBalanceBtn;
	private TextView msgTv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_recharge_bank_fail);
		super.onCreate(savedInstanceState);
		
		backBtn = (Button) findViewById(R.id.wopay_recharge_bank_fail_backBtn);
		msgTv = (TextView) findViewById(R.id.wopay_recharge_bank_fail_msgTv);
		rechargeBtn = (Button) findViewById(R.id.wopay_recharge_bank_fail_rechargeBtn);
		searchBalanceBtn = (Button) findViewById(R.id.wopay_recharge_bank_fail_searchBalanceBtn);
		
		backBtn.setOnClickListener(this);
		rechargeBtn.setOnClickListener(this);
		searchBalanceBtn.setOnClickListener(this);

		// The launching intent must carry a "bundle" extra holding "errorMsg".
		Bundle bundle = getIntent().getBundleExtra("bundle");
		String errorMsg = bundle.getString("errorMsg");
		msgTv.setText(errorMsg);
	}

	@Override
	public void onClick(View v) {
		if(ContinuationClickUtils.isFastDoubleClick()){
			return;
		}
		// The incoming intent is reused, so the balance screen gets the same extras; setClass only
		// changes the target component.
		Intent intent = getIntent();
		if(v.getId() == R.id.wopay_recharge_bank_fail_backBtn){
			finish();
		}
		if(v.getId() == R.id.wopay_recharge_bank_fail_rechargeBtn){
			// Recharge behaves like back: it finishes and returns to the screen below so the user
			// can try again.
			finish();
		}
		if(v.getId() == R.id.wopay_recharge_bank_fail_searchBalanceBtn){
			intent.setClass(this, WochangeAcountActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * These lifecycle overrides only delegate to the base class.
	 */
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
