/* Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting, not on Maven Central): the x axis settings the chart draws with. */
package com.github.mikephil.charting.components;

public class XAxis {
	public enum XAxisPosition { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }

	public XAxisPosition position = XAxisPosition.TOP;
	public boolean drawGridLines = true, drawAxisLine = true, avoidFirstLastClipping;
	public int spaceBetweenLabels = 4;
	public float textSize = 10f;

	public void setPosition(XAxisPosition p) { position = p; }
	public void setAvoidFirstLastClipping(boolean b) { avoidFirstLastClipping = b; }
	public void setDrawGridLines(boolean b) { drawGridLines = b; }
	public void setDrawAxisLine(boolean b) { drawAxisLine = b; }
	public void setSpaceBetweenLabels(int n) { spaceBetweenLabels = n; }
	public void setTextSize(float s) { textSize = s; }
}
