/*
 * Adapter that lists saved payees, one row each showing the payee's contacts text. It reads
 * straight from the list it was given, so after that list changes the adapter must be told through
 * notifyDataSetChanged.
 */
package com.unicom.wopay.transfer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.transfer.bean.UserItem;

import java.util.ArrayList;

/**
 * The saved transfer payees: one contact (the payee's account) per row.
 */
public class UserSelectAdapter extends BaseAdapter {

	/**
	 * This is the caller's own list, not a copy; getCount, getItem and getView all read it live.
	 */
	private ArrayList<UserItem> dataList;
	private LayoutInflater inflater;

	public UserSelectAdapter(Context context, ArrayList<UserItem> dataList) {
		this.dataList = dataList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so an item's id changes when items before it are
		// added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when one is offered; only a new row is inflated. Inflating with
		// a null parent means the parent's layout params are not applied to the row root.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.wopay_transfer_user_select_item, null);
		}
		((TextView) convertView.findViewById(R.id.wopay_transfer_user_select_contactsTv)).setText(dataList.get(position).getContacts());
		return convertView;
	}
}
