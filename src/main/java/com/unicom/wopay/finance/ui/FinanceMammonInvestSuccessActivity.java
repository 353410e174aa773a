/*
 * Shows the confirmation screen after money is put into the fund, built from two intent extras.
 * The "amount" extra is formatted into a localized message. The "date" extra is a yyyyMMddHHmmss
 * timestamp, and two follow-up dates are derived from it. Which dates appear depends on the
 * weekday of that timestamp and on whether its time is at or before 15:00:00. The on-screen back
 * button and the hardware back key both return to FinanceMammonAccountActivity and finish this
 * screen.
 */
package com.unicom.wopay.finance.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.utils.DateTool;

import java.text.MessageFormat;
import java.util.Date;

public class FinanceMammonInvestSuccessActivity extends BaseExActivity {
	private static final String TAG = FinanceMammonInvestSuccessActivity.class
			.getSimpleName();

	/**
	 * amountTv and the two date views are assigned once in onCreate and are written only there.
	 */
	private TextView amountTv, dateTv1, dateTv2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_finance_mammon_invest_success);
		super.onCreate(savedInstanceState);
		initView(R.string.wopay_finance_mammon_button_invest);

		amountTv = (TextView) findViewById(R.id.wopay_finance_invest_amountTv);
		amountTv.setText(MessageFormat.format(getResources().getString(
				R.string.wopay_finance_invest_success_amount), FormatUtils
				.decodeIntegerAmount(getIntent().getStringExtra("amount"))));

		dateTv1 = (TextView) findViewById(R.id.wopay_finance_calcaulte_revenue_dayTv);
		dateTv2 = (TextView) findViewById(R.id.wopay_finance_show_revenue_dayTv);

		// The "date" extra must be present and in yyyyMMddHHmmss form, because the same string
		// feeds strToDate, getWeek and the substring call below; a null value fails at that
		// substring call.
		String today = getIntent().getStringExtra("date");
		Date day = DateTool.strToDate("yyyyMMddHHmmss", today);
		String week = DateTool.getWeek("yyyyMMddHHmmss", today);
		// substring(8) keeps the HHmmss part. Plain string comparison is enough here because both
		// sides are six fixed-width digits, so "143000" takes this branch and "150001" takes the
		// else branch.
		if (today.substring(8, today.length()).compareTo("150000") <= 0) {
			// Each branch fills dateTv1 and dateTv2 with a yyyy-MM-dd date, offset from the
			// timestamp's day, followed by that date's weekday name. For example, a Thursday at
			// 10:00:00 gives offsets 1 and 4, and a Tuesday gives 1 and 2. A weekday string
			// matching no branch leaves both views with their layout text.
			if (week.equals("星期一") || week.equals("星期二") || week.equals("星期三")
					|| week.equals("星期四")) {
				String day2 = DateTool.convertAddDay(
						DateTool.dateToStr("yyyy-MM-dd", day), 1);
				String day3 = DateTool.convertAddDay(
						DateTool.dateToStr("yyyy-MM-dd", day), week.equals("星期四") ? 4 : 2);
				dateTv1.setText(day2 + DateTool.getWeek("yyyy-MM-dd", day2));
				dateTv2.setText(day3 + DateTool.getWeek("yyyy-MM-dd", day3));
			} else if (week.equals("星期五") || week.equals("星期六")) {
				String day2 = DateTool.convertAddDay(
						DateTool.dateToStr("yyyy-MM-dd", day), 3);
				String day3 = DateTool.convertAddDay(
						DateTool.dateToStr("yyyy-MM-dd", day), 4);
				dateTv1.setText(day2 + DateTool.getWeek("yyyy-MM-dd", day2));
				dateTv2.setText(day3 + DateTool.getWeek("yyyy-MM-dd", day3));
			} else if (week.equals("星期天")) {
				String day2 = DateTool.convertAddDay(
						DateTool.dateToStr("yyyy-MM-dd", day), 2);
				String day3 = DateTool.convertAddDay(
						DateTool.dateToStr("yyyy-MM-dd", day), 3);
				dateTv1.setText(day2 + DateTool.getWeek("yyyy-MM-dd", day2));
				dateTv2.setText(day3 + DateTool.getWeek("yyyy-MM-dd", day3));
			}
		} else {

			// After 15:00:00 the offsets shift: Monday, Tuesday and Sunday give 2 and 3, Wednesday
			// gives 2 and 5, Thursday and Friday give 4 and 5, and Saturday gives 3 and 4.
			if (week.equals("星期一") || week.equals("星期二") || week.equals("星期三")
					|| week.equals("星期天")) {
				String day2 = DateTool.convertAddDay(
						DateTool.dateToStr("yyyy-MM-dd", day), 2);
				String day3 = DateTool.convertAddDay(
						DateTool.dateToStr("yyyy-MM-dd", day), week.equals("星期三") ? 5 : 3);
				dateTv1.setText(day2 + DateTool.getWeek("yyyy-MM-dd", day2));
				dateTv2.setText(day3 + DateTool.getWeek("yyyy-MM-dd", day3));
			} else if (week.equals("星期四") || week.equals("星期五")) {
				String day2 = DateTool.convertAddDay(
						DateTool.dateToStr("yyyy-MM-dd", day), 4);
				String day3 = DateTool.convertAddDay(
						DateTool.dateToStr("yyyy-MM-dd", day), 5);
				dateTv1.setText(day2 + DateTool.getWeek("yyyy-MM-dd", day2));
				dateTv2.setText(day3 + DateTool.getWeek("yyyy-MM-dd", day3));
			} else if (week.equals("星期六")) {
				String day2 = DateTool.convertAddDay(
						DateTool.dateToStr("yyyy-MM-dd", day), 3);
				String day3 = DateTool.convertAddDay(
						DateTool.dateToStr("yyyy-MM-dd", day), 4);
				dateTv1.setText(day2 + DateTool.getWeek("yyyy-MM-dd", day2));
				dateTv2.setText(day3 + DateTool.getWeek("yyyy-MM-dd", day3));
			}
		}

		findViewById(R.id.wopay_finance_backBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.wopay_finance_backBtn) {
			// CLEAR_TOP with SINGLE_TOP brings an existing account screen to the front and removes
			// the activities above it, rather than stacking a new copy.
			Intent it = new Intent(this, FinanceMammonAccountActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(it);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Uses the same navigation as the back button, but the key event is still passed to
		// super.onKeyDown afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent it = new Intent(this, FinanceMammonAccountActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(it);
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}
}
