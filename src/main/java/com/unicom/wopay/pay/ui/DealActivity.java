/*
 * Fills the wopay_pay_deal layout with one transaction's details, taken entirely from string
 * extras of the launching intent; only the date is reformatted. When discountsumval is empty, the
 * discount row and the struck-through original total are hidden. Otherwise both show the raw
 * sumval and discountsumval strings.
 */
package com.unicom.wopay.pay.ui;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.base.ExtBaseActivity;
import com.unicom.wopay.utils.DateTool;

public class DealActivity extends ExtBaseActivity{
	TextView typaval_tv,
			balanceval_tv,
			streamval_tv,
			datetimeval_tv,
			stateval_tv,
			
			shopnameval_tv,
			
			sumval_tv,
		
			totalsum_tv,
			discountval_tv,
					realpay_tv;
	LinearLayout discountll;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_pay_deal);
		super.onCreate(savedInstanceState);
		initView("交易详情");
		typaval_tv=(TextView) findViewById(R.id.typaval_tv);
		balanceval_tv=(TextView) findViewById(R.id.balanceval_tv);
		streamval_tv=(TextView) findViewById(R.id.streamval_tv);
		datetimeval_tv=(TextView) findViewById(R.id.datetimeval_tv);
		stateval_tv=(TextView) findViewById(R.id.stateval_tv);
		totalsum_tv=(TextView) findViewById(R.id.totalsum_tv);
		// The strike-through marks the original total as the pre-discount price whenever it is
		// visible.
		totalsum_tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		
		discountval_tv=(TextView) findViewById(R.id.discountval_tv);
		shopnameval_tv=(TextView) findViewById(R.id.shopnameval_tv);
		realpay_tv=(TextView) findViewById(R.id.realpay_val_tv);
		sumval_tv=(TextView) findViewById(R.id.sumval_tv);
		
		discountll=(LinearLayout) findViewById(R.id.wopay_deal_discount_ll);
		// getExtras is used without a null check, so the activity needs extras in its intent.
		Bundle b=getIntent().getExtras();
		typaval_tv.setText(b.getString("typaval"));
		balanceval_tv.setText(b.getString("balanceval"));
		streamval_tv.setText(b.getString("streamval"));
		datetimeval_tv.setText(formatDate(b.getString("datetimeval")));
		stateval_tv.setText(b.getString("stateval"));
		
		shopnameval_tv.setText(b.getString("shopval"));
		// The amount gets a yuan suffix, while realpayval below gets a yuan-sign prefix.
		sumval_tv.setText(b.getString("sumval")+"元");
		stateval_tv.setText(b.getString("stateval"));
		realpay_tv.setText("￥ "+b.getString("realpayval"));
		if(TextUtils.isEmpty(b.getString("discountsumval"))){
			discountll.setVisibility(View.GONE);
			totalsum_tv.setVisibility(View.GONE);
		}
		else{
			
			totalsum_tv.setText(b.getString("sumval"));
			discountval_tv.setText(b.getString("discountsumval"));
		}
		
		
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
	public String formatDate(String dat) {
		if(TextUtils.isEmpty(dat)){
			return DateTool.getCurrentDay();
		}else{
			return DateTool.dateToStr("yyyy-MM-dd", DateTool.strToDate("yyyyMMdd", dat));
		}
		
	}
}
