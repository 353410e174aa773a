/*
 * Shows why a purchase failed. The "reason" intent extra fills a text view, and the button is
 * wired to this activity as its click listener. initView receives 0 here instead of a title string
 * from the intent. The lifecycle callbacks log, and onDestroy also closes the loading dialog
 * before the parent's teardown.
 */
package com.unicom.wopay.finance.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.utils.MyLog;

public class FinanceProductPurchaseFailedActivity extends BaseExActivity {
	private static final String TAG = FinanceProductPurchaseFailedActivity.class.getSimpleName();
	private TextView reasonTv;
	private Button iknowBtn;
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_finance_purchase_failed);
		super.onCreate(savedInstanceState);
		initView(0);
		
		reasonTv = (TextView) findViewById(R.id.wopay_finance_invest_failed_reasonTv);
		String reasonStr = getIntent().getStringExtra("reason");
		reasonTv.setText(reasonStr);
		
		iknowBtn = (Button) findViewById(R.id.wopay_finance_iknowBtn);
		iknowBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Any click ends this activity once the parent has handled it, returning to whatever lies
		// beneath it in the task.
		super.onClick(v);
		finish();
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
