/*
 * Menu popup whose rows come from a list of ActionItems, drawn by an inner adapter as text with a
 * left icon. The caller adds items with addAction, sets a listener and calls show; a tap closes
 * the menu and hands the listener the item and its position.
 */
package cn.sysavex.wallet.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sysavex.wallet.R;

import java.util.ArrayList;

/**
 * Drop-down menu of the title bar's more button; reports the tapped {@link ActionItem}.
 */
public class TitlePopup extends PopupWindow {
	private Context mContext;
	/**
	 * Order of adding is the order of rows, and the position given to the listener indexes this
	 * list.
	 */
	private ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();
	private ListView mListView;
	private OnPopupItemOnClickListener mItemOnClickListener;

	public TitlePopup(Context context, int width, int height) {
		super(context);
		mContext = context;
		setWidth(width);
		setHeight(height);
		setFocusable(true);
		setOutsideTouchable(true);
		// A background drawable, here fully transparent, is what lets setOutsideTouchable close
		// the popup on a touch outside it.
		setBackgroundDrawable(new ColorDrawable(0));
		View view = LayoutInflater.from(context).inflate(R.layout.title_popup, null);
		setContentView(view);
		mListView = (ListView) view.findViewById(R.id.title_list);
		// The adapter field is set by its initializer, which runs before this constructor body, so
		// it is not null here.
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				dismiss();
				if (mItemOnClickListener != null)
					mItemOnClickListener.onItemClick(mActionItems.get(position), position);
			}
		});
	}

	public void addAction(ActionItem action) {
		// A null action is ignored; notifyDataSetChanged makes the list show the new row even
		// while the popup is open.
		if (action != null) {
			mActionItems.add(action);
			adapter.notifyDataSetChanged();
		}
	}

	public void show(View anchor) {
		// Drops the menu down from the anchor's lower left corner.
		showAsDropDown(anchor);
	}

	public void setItemOnClickListener(OnPopupItemOnClickListener listener) {
		mItemOnClickListener = listener;
	}

	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return mActionItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mActionItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is; the root of popup_list_item must be a TextView or
			// this cast fails.
			TextView textView = (TextView) (convertView != null ? convertView
					: LayoutInflater.from(mContext).inflate(R.layout.popup_list_item, parent, false));
			ActionItem item = mActionItems.get(position);
			textView.setText(item.mTitle);
			// The icon goes to the left of the text at its intrinsic size.
			textView.setCompoundDrawablesWithIntrinsicBounds(item.mDrawable, null, null, null);
			return textView;
		}
	};

	public interface OnPopupItemOnClickListener {
		public void onItemClick(ActionItem item, int position);
	}
}
