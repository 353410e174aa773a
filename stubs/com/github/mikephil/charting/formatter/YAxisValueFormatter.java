/* Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting, not on Maven Central): formats the labels of a y axis. */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.YAxis;

public interface YAxisValueFormatter {
	String getFormattedValue(float value, YAxis yAxis);
}
