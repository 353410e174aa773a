package com.unicom.wopay.finance.diy;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.unicom.wopay.R;

/**
 * Marker over the touched point of the revenue/yield chart: shows its value with three decimals.
 */
public class FinanceMarkerView extends MarkerView {

	private TextView contentTv;

	public FinanceMarkerView(Context context, int layoutResource) {
		super(context, layoutResource);
		contentTv = (TextView) findViewById(R.id.wopay_mark_view_contentTv);
	}

	@Override
	public void refreshContent(Entry e, int dataSetIndex) {
		contentTv.setText(String.format("%.3f", e.getVal()));
	}
}
