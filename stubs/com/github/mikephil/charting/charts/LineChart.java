/*
 * Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting, not on Maven Central): a line chart
 * view. It draws the first data set as a polyline scaled to the y axis range (data range if unset),
 * the x labels below, and, when touch is enabled, shows the marker view for the nearest point.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class LineChart extends View {
	private final Legend legend = new Legend();
	private final XAxis xAxis = new XAxis();
	private final YAxis left = new YAxis(), right = new YAxis();
	private LineData data;
	private MarkerView marker;
	private boolean touchEnabled = true;
	private Entry highlighted;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LineChart(Context context) { super(context); }

	/**
	 * This and the next seven setters ignore their argument in this stub, while MPAndroidChart
	 * uses them for borders, the description text, the grid background and drag, scale and pinch
	 * zoom.
	 */
	public void setDrawBorders(boolean b) {}
	public void setDescription(String d) {}
	public void setNoDataTextDescription(String d) {}
	public void setDrawGridBackground(boolean b) {}
	public void setGridBackgroundColor(int c) {}
	public void setTouchEnabled(boolean b) { touchEnabled = b; }
	public void setDragEnabled(boolean b) {}
	public void setScaleEnabled(boolean b) {}
	public void setPinchZoom(boolean b) {}
	public void setMarkerView(MarkerView m) { marker = m; }
	public void setData(LineData d) { data = d; invalidate(); }
	public LineData getData() { return data; }
	public Legend getLegend() { return legend; }
	/**
	 * Only redraws at once here; MPAndroidChart animates the data in along the x axis over the
	 * given milliseconds.
	 */
	public void animateX(int millis) { invalidate(); }
	public XAxis getXAxis() { return xAxis; }
	public YAxis getAxisLeft() { return left; }
	public YAxis getAxisRight() { return right; }

	private List<Entry> points() {
		// Only the first data set is ever drawn or touched in this stub, where MPAndroidChart
		// draws every set in the LineData.
		return data == null || data.getDataSets().isEmpty() ? null : data.getDataSets().get(0).getYVals();
	}

	private float[] range(List<Entry> pts) {
		float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
		for (Entry e : pts) { min = Math.min(min, e.getVal()); max = Math.max(max, e.getVal()); }
		if (left.axisMin != null) min = left.axisMin;
		if (left.axisMax != null) max = left.axisMax;
		if (left.startAtZero) min = Math.min(min, 0);
		return new float[] { min, max == min ? min + 1 : max };
	}

	private float x(int i, int n) { return getPaddingLeft() + 40 + (getWidth() - 80) * (n < 2 ? 0.5f : i / (float) (n - 1)); }

	@Override
	protected void onDraw(Canvas canvas) {
		List<Entry> pts = points();
		if (pts == null || pts.isEmpty()) return;
		LineDataSet set = data.getDataSets().get(0);
		float[] r = range(pts);
		float top = 20, bottom = getHeight() - 40;
		Path path = new Path();
		for (Entry e : pts) {
			float px = x(e.getXIndex(), data.getXVals().size()), py = bottom - (e.getVal() - r[0]) / (r[1] - r[0]) * (bottom - top);
			if (path.isEmpty()) path.moveTo(px, py); else path.lineTo(px, py);
			canvas.drawCircle(px, py, set.getCircleSize(), paint);
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(set.getColor());
		paint.setStrokeWidth(set.getLineWidth());
		canvas.drawPath(path, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(xAxis.textSize);
		for (int i = 0; i < data.getXVals().size(); i++)
			canvas.drawText(data.getXVals().get(i), x(i, data.getXVals().size()), getHeight() - 10, paint);
		if (highlighted != null && marker != null) {
			marker.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			marker.layout(0, 0, marker.getMeasuredWidth(), marker.getMeasuredHeight());
			canvas.save();
			canvas.translate(x(highlighted.getXIndex(), data.getXVals().size()), top);
			marker.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		List<Entry> pts = points();
		if (!touchEnabled || pts == null || pts.isEmpty()) return false;
		Entry best = null;
		for (Entry e : pts)
			if (best == null || Math.abs(x(e.getXIndex(), data.getXVals().size()) - event.getX()) < Math.abs(x(best.getXIndex(), data.getXVals().size()) - event.getX())) best = e;
		highlighted = best;
		if (marker != null) marker.refreshContent(best, 0);
		invalidate();
		return true;
	}
}
