/*
 * Draws a rounded track in an accent colour when on and light grey when off, with a white knob at
 * the right or left end. Each finger release while enabled flips the state.
 */
package com.unicom.wopay.utils.diy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** An on/off slide switch; a tap toggles it and tells the listener. */
public class SlipButton extends View {
	private boolean checked;
	private OnChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public interface OnChangedListener {
		void OnChanged(boolean checkState);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void SetOnChangedListener(OnChangedListener l) {
		listener = l;
	}

	/**
	 * Sets the state without calling the listener, so code can restore a saved value without
	 * raising a change event.
	 */
	public void setCheck(boolean check) {
		checked = check;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event is consumed so that the release reaches this view; any release while enabled
		// toggles, wherever the finger ended up.
		if (event.getAction() == MotionEvent.ACTION_UP && isEnabled()) {
			checked = !checked;
			invalidate();
			if (listener != null) listener.OnChanged(checked);
			performClick();
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		paint.setColor(checked ? Color.rgb(0xf6, 0x51, 0x21) : Color.LTGRAY);
		canvas.drawRoundRect(0, 0, w, h, h / 2f, h / 2f, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(checked ? w - h / 2f : h / 2f, h / 2f, h / 2f - 2, paint);
	}

	@Override
	protected void onMeasure(int wSpec, int hSpec) {
		// Asks for 120 by 60 pixels unless the parent's measure spec fixes or limits the size.
		setMeasuredDimension(resolveSize(120, wSpec), resolveSize(60, hSpec));
	}
}
