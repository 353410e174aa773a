/*
 * Watches its own bottom edge across layout passes. The largest bottom seen is taken as the full
 * height, a smaller bottom means the soft keyboard covers part of the window, and a return to the
 * full height means the keyboard went away.
 */
package com.unicom.wopay.utils.diy;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A root layout (a LinearLayout, as BaseActivity takes its wopay_main_layout) that reports the soft keyboard showing (-3) or hiding (-2) from its size changes. */
public class KeyboardLayout extends LinearLayout {
	public static final byte KEYBOARD_STATE_SHOW = -3;
	public static final byte KEYBOARD_STATE_HIDE = -2;
	public static final byte KEYBOARD_STATE_INIT = -1;
	private boolean hasInit, hasKeyboard;
	private int height;
	private onKybdsChangeListener listener;

	public interface onKybdsChangeListener {
		void onKeyBoardStateChange(int state);
	}

	public KeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnkbdStateListener(onKybdsChangeListener l) {
		listener = l;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!hasInit) {
			hasInit = true;
			height = b;
			if (listener != null) listener.onKeyBoardStateChange(KEYBOARD_STATE_INIT);
		} else {
			height = height < b ? b : height;
		}
		// Example: a first layout with bottom 1800 reports INIT. A pass with bottom 1000 reports
		// SHOW, and reports it again on every such pass. The next pass back at 1800 reports HIDE
		// once.
		if (hasInit && height > b) {
			hasKeyboard = true;
			if (listener != null) listener.onKeyBoardStateChange(KEYBOARD_STATE_SHOW);
		}
		if (hasInit && hasKeyboard && height == b) {
			hasKeyboard = false;
			if (listener != null) listener.onKeyBoardStateChange(KEYBOARD_STATE_HIDE);
		}
	}
}
