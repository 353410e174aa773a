/* Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh, no registry serves it): a ListView that can be pulled to refresh.
 * Like the library's, the list carries a header row (its loading layout) at position 0, not selectable; callers count it. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView list = new ListView(context);
		list.addHeaderView(new FrameLayout(context), null, false);
		return list;
	}

	public void setAdapter(ListAdapter adapter) { mRefreshableView.setAdapter(adapter); }

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) { mRefreshableView.setOnItemClickListener(listener); }

	public void setOnLastItemVisibleListener(final OnLastItemVisibleListener listener) {
		mRefreshableView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			public void onScroll(AbsListView view, int first, int visible, int total) {
				if (total > 0 && first + visible >= total && listener != null) listener.onLastItemVisible();
			}
		});
	}
}
