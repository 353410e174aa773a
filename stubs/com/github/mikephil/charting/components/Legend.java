/* Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting, not on Maven Central): the legend's look. */
package com.github.mikephil.charting.components;

public class Legend {
	public enum LegendForm { SQUARE, CIRCLE, LINE }

	LegendForm form = LegendForm.SQUARE;
	float formSize = 8f;
	int textColor = 0xff000000;

	public void setForm(LegendForm form) { this.form = form; }
	public void setFormSize(float size) { formSize = size; }
	public void setTextColor(int color) { textColor = color; }
}
