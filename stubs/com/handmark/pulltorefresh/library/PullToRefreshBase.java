/*
 * Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh, no registry serves it):
 * a vertical layout holding a header label and the refreshable view. A pull (setRefreshing())
 * shows the header and calls the OnRefreshListener; onRefreshComplete() hides it again.
 * Pull events: setRefreshing() reports PULL_TO_REFRESH, onRefreshComplete() RESET (none in Mode.DISABLED).
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public enum Mode { DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH }

	public enum State { RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, OVERSCROLLING }

	public interface OnPullEventListener<V extends View> {
		void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	protected final T mRefreshableView;
	private Mode mode = Mode.PULL_FROM_START;
	private OnPullEventListener<T> pullListener;
	private final TextView header;
	private OnRefreshListener<T> listener;
	private boolean refreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = new TextView(context);
		header.setVisibility(GONE);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() { return mRefreshableView; }

	public final void setOnRefreshListener(OnRefreshListener<T> listener) { this.listener = listener; }

	/**
	 * In this stub the mode only decides whether pull events are reported; the library also uses
	 * it to allow or block pulling from each end.
	 */
	public final void setMode(Mode mode) { this.mode = mode; }

	public final void setOnPullEventListener(OnPullEventListener<T> listener) { this.pullListener = listener; }

	private void pullEvent(State state) {
		// The direction is always PULL_FROM_START here, whereas the library reports the mode the
		// pull actually came from.
		if (pullListener != null && mode != Mode.DISABLED) pullListener.onPullEvent(this, state, Mode.PULL_FROM_START);
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			public void setLastUpdatedLabel(CharSequence label) { header.setText(label); }
		};
	}

	public final boolean isRefreshing() { return refreshing; }

	public final void setRefreshing() {
		if (refreshing) return;
		refreshing = true;
		header.setVisibility(VISIBLE);
		pullEvent(State.PULL_TO_REFRESH);
		if (listener != null) listener.onRefresh(this);
	}

	public final void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
		pullEvent(State.RESET);
	}
}
