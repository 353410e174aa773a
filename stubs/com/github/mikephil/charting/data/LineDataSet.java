/* Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting, not on Maven Central): the points of one line and how it is drawn. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

public class LineDataSet {
	final List<Entry> entries;
	final String label;
	float lineWidth = 1f, circleSize = 2f, valueTextSize = 10f;
	int color = 0xff000000, circleColor = 0xff000000, highLightColor = 0xff000000, fillColor = 0x80000000;
	boolean drawFilled;
	ValueFormatter valueFormatter;

	public LineDataSet(List<Entry> entries, String label) { this.entries = entries; this.label = label; }

	public List<Entry> getYVals() { return entries; }
	/**
	 * Stored as given here; MPAndroidChart clamps the width to 0.2–10 and converts it from dp to
	 * pixels, and also converts circle size and value text size.
	 */
	public void setLineWidth(float w) { lineWidth = w; }
	public float getLineWidth() { return lineWidth; }
	public void setCircleSize(float s) { circleSize = s; }
	public float getCircleSize() { return circleSize; }
	public void setColor(int c) { color = c; }
	public int getColor() { return color; }
	public void setCircleColor(int c) { circleColor = c; }
	public void setHighLightColor(int c) { highLightColor = c; }
	public void setDrawFilled(boolean f) { drawFilled = f; }
	public boolean isDrawFilledEnabled() { return drawFilled; }
	public void setFillColor(int c) { fillColor = c; }
	public int getFillColor() { return fillColor; }
	public void setValueTextSize(float s) { valueTextSize = s; }
	public float getValueTextSize() { return valueTextSize; }
	public void setValueFormatter(ValueFormatter f) { valueFormatter = f; }
	public ValueFormatter getValueFormatter() { return valueFormatter; }
}
