/*
 * Lists the area names for one picker level from a list handed over by setData; with no list the
 * adapter reports zero rows. setData only swaps the reference, so notifyDataSetChanged must be
 * called for the list view to show the new data.
 */
package com.unicom.wopay.purchase.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.purchase.bean.PurchaseReceiverAddressBean;

import java.util.ArrayList;

/**
 * Rows of the province/city/area picker: one area name each.
 */
public class PurchaseReceiverAddressAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<PurchaseReceiverAddressBean> list;

	public PurchaseReceiverAddressAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setData(ArrayList<PurchaseReceiverAddressBean> datas) {
		this.list = datas;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public PurchaseReceiverAddressBean getItem(int position) {
		// No null or range check here; getView calls this only for positions below getCount, which
		// stays 0 until a list is set.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Row views are reused, and the text is set on every call, so a recycled row never
			// keeps an old name.
			convertView = inflater.inflate(R.layout.wopay_purchase_receiver_address_item, null);
		}
		((TextView) convertView.findViewById(R.id.areaNameTv)).setText(getItem(position).getAreaName());
		return convertView;
	}
}
