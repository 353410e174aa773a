/*
 * Builds an MPAndroidChart line chart of one value series from a list of RevenueInfo. The
 * constructor first turns the list into LineData and records the series minimum and maximum in
 * fields. It then styles the chart and installs that data. The type argument picks which
 * RevenueInfo field is plotted, and each item's date becomes its x label. The order matters
 * because showChart reads max and min to set the left axis range, so getLineData must run before
 * it.
 */
package com.unicom.wopay.finance.diy;

import android.content.Context;
import android.graphics.Color;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.unicom.wopay.R;
import com.unicom.wopay.finance.bean.RevenueInfo;
import com.unicom.wopay.utils.MyLog;

import java.util.ArrayList;

public class LineChartView extends LineChart{

	private Context mContext=null;
	
	public LineChartView(Context context, ArrayList<RevenueInfo> revList, String type) {
		super(context);
		mContext=context;
		LineData lineData=getLineData(revList,type);
		showChart(this, lineData, Color.rgb(114, 188, 223));
		
	}
	
	private void showChart(LineChart lineChart, LineData lineData, int color) {
		lineChart.setDrawBorders(false);
		lineChart.setDescription("");
		lineChart.setNoDataTextDescription("You need to provide data for the chart.");
		lineChart.setDrawGridBackground(false);
		lineChart.setGridBackgroundColor(0x70FFFFFF);
		lineChart.setTouchEnabled(true);
		lineChart.setDragEnabled(true);
		lineChart.setScaleEnabled(true);
		lineChart.setPinchZoom(false);
		
        // The marker view is drawn over a highlighted entry, using the wopay_mark_view layout.
        FinanceMarkerView mv = new FinanceMarkerView(mContext, R.layout.wopay_mark_view);
        lineChart.setMarkerView(mv);
		
		lineChart.setData(lineData);
		
		Legend mLegend = lineChart.getLegend(); // 设置比例图标示，就是那个一组y的value的
		mLegend.setForm(Legend.LegendForm.CIRCLE);// 样式
		mLegend.setFormSize(6f);
		mLegend.setTextColor(Color.WHITE);// 颜色
		
		// Animates the line drawing along the x axis over 2500 ms.
		lineChart.animateX(2500); // 立即执行的动画,x轴
		XAxis xAxis = lineChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setAvoidFirstLastClipping(true);
		xAxis.setDrawGridLines(false);
		xAxis.setAvoidFirstLastClipping(true);
		xAxis.setDrawAxisLine(true);
		xAxis.setSpaceBetweenLabels(0);
		xAxis.setTextSize(12);
		YAxis leftAxis = lineChart.getAxisLeft();
		leftAxis.removeAllLimitLines(); // reset all limit lines to avoid
		// overlapping lines
		if(max-min!=0)
		{
			// Pads the axis by half the data range on each side. For values from 1.0 to 3.0 the
			// range is 2, so the axis runs from 0.0 to 4.0. When all values are equal, or the list
			// is empty, the range is 0 and the library chooses the limits.
			leftAxis.setAxisMaxValue(max+(max-min)/2);
			leftAxis.setAxisMinValue(min-(max-min)/2);
		}
		// Keeps the axis from being forced to include zero, so the padded range above holds for
		// values far from zero.
		leftAxis.setStartAtZero(false);
		leftAxis.setTextSize(12);
		// Axis labels always show three decimals, so 4.2 becomes "4.200".
		leftAxis.setValueFormatter(new YAxisValueFormatter() {
			@Override
			public String getFormattedValue(float value, YAxis yAxis) {
				return String.format("%.3f", value);
			}
		});
		leftAxis.enableGridDashedLine(10f, 10f, 0f);//最后一项0是偏移量
		leftAxis.setDrawLimitLinesBehindData(true);

		lineChart.getAxisRight().setEnabled(false);
		
	}
	
	/**
	 * Written by getLineData and read by showChart. Both stay 0 for an empty list.
	 */
	private float max=0;
	private float min=0;
	/**
	 * Makes one x label per item from its date, and one Entry per item whose x index is the item's
	 * position in the list. ydata keeps its previous value when type is neither "yeild" nor
	 * "revenue", so every point is then 0.
	 */
	private LineData getLineData(ArrayList<RevenueInfo> revList,String type) {
		ArrayList<String> xValues = new ArrayList<String>();
		for (int i = 0; i < revList.size(); i++) {
			MyLog.d("==============", revList.get(i).yeild+"");
			xValues.add(revList.get(i).date);
		}
		ArrayList<Entry> yValues = new ArrayList<Entry>();
		max=0;
		min=0;
		float ydata=0;
		for (int i = 0; i < revList.size(); i++) {
			if("yeild".equals(type)){
				ydata=(float) revList.get(i).yeild;
			}else if("revenue".equals(type)){
				ydata=(float) revList.get(i).revenue;
			}
			// The first item seeds both bounds, so a series that is all positive or all negative
			// does not keep 0 as a bound.
			if(i==0){
				min=ydata;
				max=ydata;
			}
			if(ydata>max){
				max=ydata;
			}
			if (ydata<min) {
				min=ydata;
			}
			yValues.add(new Entry(ydata, i));
		}

		// Builds a single dataset, filled under the line, with black line, circles and highlight.
		LineDataSet lineDataSet = new LineDataSet(yValues, "折线图");
		// 用y轴的集合来设置参数
		lineDataSet.setLineWidth(1.75f); // 线宽
		lineDataSet.setCircleSize(3f);// 显示的圆形大小
		lineDataSet.setColor(Color.BLACK);// 显示颜色
		lineDataSet.setCircleColor(Color.BLACK);// 圆形的颜色
		lineDataSet.setHighLightColor(Color.BLACK); // 高亮的线的颜色
		lineDataSet.setDrawFilled(true);
		// ARGB colour with alpha 0x80, so the fill is about half transparent.
		lineDataSet.setFillColor(Color.parseColor("#8045bbf0"));
		lineDataSet.setValueTextSize(10);
		lineDataSet.setValueFormatter(new ValueFormatter() {
			@Override
			public String getFormattedValue(float value, Entry entry,
					int dataSetIndex, ViewPortHandler viewPortHandler) {
				return String.format("%.3f", value);
			}
		});
		ArrayList<LineDataSet> lineDataSets = new ArrayList<LineDataSet>();
		lineDataSets.add(lineDataSet); // add the datasets
		
		// X labels and entries are paired by index, so both lists must keep the same item order.
		LineData lineData = new LineData(xValues, lineDataSets);
		return lineData;
	}
	
}
