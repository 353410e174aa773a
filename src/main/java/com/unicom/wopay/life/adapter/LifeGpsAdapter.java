/*
 * Lists geography entries under section labels: getView turns the type code of an item and of the
 * item before it into a label, and shows the label only where it changes. setData must run before
 * the list is displayed, because getCount reads the list directly.
 */
package com.unicom.wopay.life.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.life.bean.MyGeography;

import java.util.ArrayList;

public class LifeGpsAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * The same list object that setData receives, so remove changes the caller's list too.
	 */
	private ArrayList<MyGeography> list;

	@SuppressWarnings("unused")
	private Context ctx;

	private static final String TAG = LifeGpsAdapter.class.getSimpleName();

	public LifeGpsAdapter(Context cxt) {
		ctx = cxt;
		inflater = LayoutInflater.from(ctx);
	}

	public void setData(ArrayList<MyGeography> datas) {
		list = datas;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MyGeography getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so it shifts after remove.
		return position;
	}

	public void remove(int position){
		list.remove(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.wopay_life_gps_listview_item, null);

			holder = new ViewHolder();
			holder.mTypeTV = (TextView)convertView.findViewById(R.id.mTypeTV);
			
			holder.mNameTV = (TextView)convertView.findViewById(R.id.mNameTV);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		MyGeography mGeography = getItem(position);
		String currType = "";
		// Types 1, 2 and 3 map to current province, popular provinces and nationwide; any other
		// type gives an empty label.
		if (mGeography.getType() == 1) {
			currType = "当前省份";
		} else if (mGeography.getType() == 2) {
			currType = "热门省份";
		} else if (mGeography.getType() == 3) {
			currType = "全国";
		}
		
		// For types [1, 2, 2, 3] the label shows at positions 0, 1 and 3 only, so items must be
		// grouped by type. preType stays empty at position 0, so a first item of unknown type
		// hides its label too.
		String preType = "";
		if (position > 0) {
			MyGeography temp = getItem(position - 1);
			if (temp.getType() == 1) {
				preType = "当前省份";
			} else if (temp.getType() == 2) {
				preType = "热门省份";
			} else if (temp.getType() == 3) {
				preType = "全国";
			}
		}

		holder.mNameTV.setText(mGeography.getName());
		holder.mTypeTV.setText(currType);

		if (currType.equals(preType)) {
			holder.mTypeTV.setVisibility(View.GONE);
		} else {
			holder.mTypeTV.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	private static class ViewHolder {
		public TextView mTypeTV;
		public TextView mNameTV;
	}

}
