/*
 * Takes over a downward drag from its content only when the last child is scrolled to the top. It
 * then moves its own scroll offset by half the drag, so the content slides down behind the finger.
 */
package com.unicom.wopay.utils.diy.ylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A vertical container with pull-to-refresh: dragging down from the top of its content by more
 * than a threshold calls the listener once, until finishRefresh().
 */
public class RefreshableView extends LinearLayout {
	private RefreshListener listener;
	private boolean refreshing;
	private float downY;

	public interface RefreshListener {
		void onRefresh(RefreshableView view);
	}

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setRefreshListener(RefreshListener l) {
		listener = l;
	}

	public void finishRefresh() {
		refreshing = false;
		scrollTo(0, 0);
	}

	private boolean contentAtTop() {
		View c = getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
		return c == null || !c.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// Needs more than 10 pixels of downward travel since the press, so taps and small
			// jitters still reach the child.
			return ev.getY() - downY > 10 && contentAtTop();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dy = ev.getY() - downY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (!refreshing && dy > 0) scrollTo(0, -(int) (dy / 2));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Half the drag must exceed 60 dp, so at density 2 the finger travels more than 240
			// pixels. A short pull snaps back; a long one stays pulled until finishRefresh.
			if (!refreshing && dy / 2 > 60 * getResources().getDisplayMetrics().density) {
				refreshing = true;
				if (listener != null) listener.onRefresh(this);
			} else if (!refreshing) {
				scrollTo(0, 0);
			}
			return true;
		}
		return true;
	}
}
