/*
 * Shows a completed redemption from two intent extras. The "amount" extra is passed through
 * FormatUtils.decodeIntegerAmount into the success string. The "date" extra is read as yyyyMMdd
 * and shown as yyyy-MM-dd followed by DateTool.getWeek's result for the same string. Both the back
 * button and the back key finish the screen.
 */
package com.unicom.wopay.finance.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.utils.DateTool;

import java.text.MessageFormat;
import java.util.Date;

/**
 * @ClassName: FinanceMammonRedeemSuccessActivity
 * @Description: 收钱成功
 */
public class FinanceMammonRedeemSuccessActivity extends BaseExActivity {

	private static final String TAG = FinanceMammonRedeemSuccessActivity.class
			.getSimpleName();

	private TextView amountTv; // 资金总额
	private TextView dateTv; // 到账日期

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_finance_mammon_redeem_success);
		super.onCreate(savedInstanceState);
		initView(R.string.wopay_finance_mammon_button_redeem);

		amountTv = (TextView) findViewById(R.id.wopay_finance_redeem_amountTv);
		//收到的资金
		amountTv.setText(MessageFormat.format(getResources().getString(
				R.string.wopay_finance_redeem_success_amount), FormatUtils
				.decodeIntegerAmount(getIntent().getStringExtra("amount"))));

		//收到的时间
		dateTv = (TextView) findViewById(R.id.wopay_finance_arrive_dayTv);
		// The same raw string is parsed here for the date and again inside getWeek, so it must
		// match yyyyMMdd for both parts.
		Date day = DateTool.strToDate("yyyyMMdd", getIntent().getStringExtra("date"));
		dateTv.setText(new StringBuilder()
		.append(DateTool.dateToStr("yyyy-MM-dd", day))
		.append(DateTool.getWeek("yyyyMMdd", getIntent().getStringExtra("date")))
		.toString());

		findViewById(R.id.wopay_finance_backBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.wopay_finance_backBtn) {
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The screen finishes on back, yet the event is still passed to super, and super's result
		// is returned.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
