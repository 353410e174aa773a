/*
 * Shows a list of SpinnerItems in a popup, sized to its content over a transparent background; the
 * caller fills it with refreshData and picks a listener with setItemListener.
 */
package cn.sysavex.wallet.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.sysavex.wallet.R;

import java.util.List;

/**
 * Drop-down list of {@link SpinnerItem}s; reports the position the user picks.
 */
public class SpinnerPopWindow extends PopupWindow {
	private Context mContext;
	private ListView mListView;
	private IOnItemSelectListener mItemSelectListener;

	public SpinnerPopWindow(Context context) {
		super(context);
		mContext = context;
		View view = LayoutInflater.from(mContext).inflate(R.layout.spiner_window_layout, null);
		setContentView(view);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		// A focusable popup takes key input away from the screen below, so the list gets it and
		// the back key closes the popup.
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mListView = (ListView) view.findViewById(R.id.listView);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				// The popup closes first, then the listener gets the position, which indexes the
				// list last passed to refreshData.
				dismiss();
				if (mItemSelectListener != null) {
					mItemSelectListener.onItemClick(position);
				}
			}
		});
	}

	public void setItemListener(IOnItemSelectListener listener) {
		mItemSelectListener = listener;
	}

	/**
	 * Each call builds a new ArrayAdapter, so rows show each item's toString, its label; a
	 * selIndex outside the list, such as -1, leaves the list at its top.
	 */
	public void refreshData(List<SpinnerItem> list, int selIndex) {
		mListView.setAdapter(new ArrayAdapter<SpinnerItem>(mContext, R.layout.spiner_item_layout, list));
		if (selIndex >= 0 && selIndex < list.size()) {
			mListView.setSelection(selIndex);
		}
	}

	public interface IOnItemSelectListener {
		public void onItemClick(int pos);
	}
}
