/* Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh, no registry serves it): a ScrollView that can be pulled to refresh. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {
	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new ScrollView(context);
	}

	/** The layout's child goes into the ScrollView, as in the library. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (mRefreshableView == null || child == mRefreshableView || mRefreshableView.getChildCount() > 0) super.addView(child, index, params);
		else mRefreshableView.addView(child, params);
	}
}
