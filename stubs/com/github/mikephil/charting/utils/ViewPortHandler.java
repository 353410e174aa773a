/* Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting, not on Maven Central): the chart's drawing area. */
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
	final RectF content = new RectF();

	public RectF getContentRect() { return content; }

	public void setChartDimens(float width, float height, float offset) { content.set(offset, offset, width - offset, height - offset); }
}
