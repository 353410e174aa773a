/* Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting, not on Maven Central): formats the value drawn at a point. */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

public interface ValueFormatter {
	String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}
