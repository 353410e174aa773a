package com.unicom.wopay.pay.ui;

import android.os.Bundle;
import android.view.View;

import com.unicom.wopay.R;
import com.unicom.wopay.base.ExtBaseActivity;

/**
 * The shops menu item of the pay code screens: a page telling where the pay code is accepted.
 */
public class ShopsActivity extends ExtBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wopay_pay_shops);
		initView("商户");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
}
