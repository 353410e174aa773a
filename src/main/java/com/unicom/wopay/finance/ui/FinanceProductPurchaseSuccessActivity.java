/*
 * Confirms a successful purchase. The screen title comes from the "title" intent extra, and the
 * "amount" extra is placed into the wopay_finance_amount string resource. The button opens
 * FinanceMyAssetsActivity with FLAG_ACTIVITY_CLEAR_TOP. If that activity is already in the task,
 * every activity above it, this one included, is cleared. The lifecycle callbacks log, and
 * onDestroy also closes the loading dialog.
 */
package com.unicom.wopay.finance.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.utils.MyLog;

import java.text.MessageFormat;

public class FinanceProductPurchaseSuccessActivity extends BaseExActivity {
	private static final String TAG = FinanceProductPurchaseSuccessActivity.class.getSimpleName();
	private TextView investAmountTv;
	private Button iknowBtn;
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_finance_purchase_success);
		super.onCreate(savedInstanceState);
		initView(getIntent().getStringExtra("title"));
		
		investAmountTv = (TextView) findViewById(R.id.wopay_finance_invest_amountTv);
		String amountStr = getIntent().getStringExtra("amount");
		// MessageFormat fills the resource's placeholder with amountStr exactly as received. No
		// fen-to-yuan decoding happens here, so the sender must pass display-ready text.
		investAmountTv.setText(MessageFormat.format(getResources().getString(R.string.wopay_finance_amount), amountStr));
		
		iknowBtn = (Button) findViewById(R.id.wopay_finance_iknowBtn);
		iknowBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		Intent itt = new Intent(this, FinanceMyAssetsActivity.class);
		itt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(itt);	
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
	}
	
	@Override
	protected void onPause() {
		MyLog.e(TAG, "onPause");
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
		closeLoadingDialog();
		super.onDestroy();
	}
}
