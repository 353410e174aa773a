package com.unicom.wopay.finance.ui;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.unicom.wopay.R;
import com.unicom.wopay.finance.bean.RevenueInfo;
import com.unicom.wopay.finance.diy.LineChartView;

import java.util.ArrayList;

/**
 * Line chart of the little fund: "tag" 0 plots the seven-day yield (Bundle "yeild"), "tag" 1 the
 * revenue per ten thousand (Bundle "revenue"); both lists hold RevenueInfo.
 */
public class FinanceMammonChartActivity extends BaseExActivity {

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_finance_mammon_chart);
		super.onCreate(savedInstanceState);
		int tag = getIntent().getIntExtra("tag", 0);
		initView(tag == 0 ? R.string.wopay_finance_seven_day_yield : R.string.wopay_finance_yesterday_revenue);
		String type = tag == 0 ? "yeild" : "revenue";
		ArrayList<RevenueInfo> list = (ArrayList<RevenueInfo>) getIntent().getExtras().getSerializable(type);
		LinearLayout chartLay = (LinearLayout) findViewById(R.id.wopay_finance_mammon_chartLay);
		chartLay.addView(new LineChartView(this, list == null ? new ArrayList<RevenueInfo>() : list, type),
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}
}
