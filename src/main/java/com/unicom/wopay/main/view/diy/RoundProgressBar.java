/*
 * Draws a grey ring, then an orange arc clockwise from the top covering progress/max of the
 * circle, then the whole-number percent in the centre. The synchronized setters clamp progress to
 * max and call postInvalidate, so a worker thread can drive the bar while the UI thread redraws.
 */
package com.unicom.wopay.main.view.diy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A ring that fills with progress, percentage in the middle (the update download). */
public class RoundProgressBar extends View {
	private int max = 100;
	private int progress;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public synchronized int getMax() { return max; }

	public synchronized void setMax(int max) {
		if (max < 0) throw new IllegalArgumentException("max not less than 0");
		this.max = max;
	}

	public synchronized int getProgress() { return progress; }

	/** Settable from any thread. */
	public synchronized void setProgress(int progress) {
		if (progress < 0) throw new IllegalArgumentException("progress not less than 0");
		// Clamped to max; for example, max 100 with progress 150 stores 100. Lowering max later
		// does not re-clamp a progress that was already stored.
		this.progress = Math.min(progress, max);
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Geometry comes from the width alone, so the view is meant to be square; the radius is
		// inset by the 8 px stroke width.
		float w = 8, c = getWidth() / 2f, r = c - w;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(w);
		paint.setColor(Color.LTGRAY);
		canvas.drawCircle(c, c, r, paint);
		paint.setColor(Color.rgb(0xf6, 0x51, 0x21));
		canvas.drawArc(new RectF(c - r, c - r, c + r, c + r), -90, max == 0 ? 0 : 360f * progress / max, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);
		paint.setTextSize(r / 2);
		// Computed in long so that 100 * progress cannot overflow an int; progress 37 of 50 gives
		// 74%. With max 0 the bar shows 0% and an empty arc instead of dividing by zero.
		String t = (max == 0 ? 0 : (int) (100L * progress / max)) + "%";
		canvas.drawText(t, c - paint.measureText(t) / 2, c + r / 6, paint);
	}
}
