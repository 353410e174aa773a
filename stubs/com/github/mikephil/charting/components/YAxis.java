/* Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting, not on Maven Central): the y axis range and labels. */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class YAxis {
	public Float axisMax, axisMin;
	public boolean startAtZero = true, enabled = true, limitLinesBehindData;
	public float textSize = 10f;
	public YAxisValueFormatter formatter;
	public float[] dash;

	/**
	 * Empty in this stub, which keeps no limit lines; MPAndroidChart clears the axis's list of
	 * limit lines.
	 */
	public void removeAllLimitLines() {}
	public void setAxisMaxValue(float v) { axisMax = v; }
	public void setAxisMinValue(float v) { axisMin = v; }
	public void setStartAtZero(boolean b) { startAtZero = b; }
	public void setTextSize(float s) { textSize = s; }
	public void setValueFormatter(YAxisValueFormatter f) { formatter = f; }
	public YAxisValueFormatter getValueFormatter() { return formatter; }
	public void enableGridDashedLine(float line, float space, float phase) { dash = new float[] { line, space, phase }; }
	public void setDrawLimitLinesBehindData(boolean b) { limitLinesBehindData = b; }
	public void setEnabled(boolean b) { enabled = b; }
	public boolean isEnabled() { return enabled; }
}
