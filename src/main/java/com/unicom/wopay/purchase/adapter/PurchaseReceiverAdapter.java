/*
 * Binds delivery receiver records to list rows showing name, phone and a joined address, reusing
 * row views through a holder stored in the view tag. A tap on a row's edit icon is passed to the
 * listener set through setListener. The row's record is first put on the tapped view's tag, so
 * that listener can read which receiver to edit.
 */
package com.unicom.wopay.purchase.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.purchase.bean.PurchaseReceiverBean;

import java.util.ArrayList;

public class PurchaseReceiverAdapter extends BaseAdapter {
	private static final String TAG = PurchaseReceiverAdapter.class
			.getSimpleName();

	private Context ctx;
	private LayoutInflater inflater;
	private ArrayList<PurchaseReceiverBean> list;
	View.OnClickListener editListener;

	public PurchaseReceiverAdapter(Context context) {
		ctx = context;
		inflater = LayoutInflater.from(context);
	}

	public void setData(ArrayList<PurchaseReceiverBean> datas) {
		this.list = datas;
	}

	public void setListener(View.OnClickListener edit) {
		editListener = edit;
	}

	@Override
	public int getCount() {
		// setData must have been called before the list asks for a count.
		return list.size();
	}

	@Override
	public PurchaseReceiverBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.wopay_purchase_receiver_item, null);
			holder = new ViewHolder();
			holder.receiverName = (TextView) convertView
					.findViewById(R.id.receiverName);
			holder.receiverPhone = (TextView) convertView
					.findViewById(R.id.receiverPhone);
			holder.receiverAddress = (TextView) convertView
					.findViewById(R.id.receiverAddress);
			holder.editBtn = (ImageView) convertView
					.findViewById(R.id.editBtn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final PurchaseReceiverBean o = getItem(position);

		holder.receiverName.setText(o.getName());
		holder.receiverPhone.setText(o.getPhone());

		String address = o.getProvince();
		// The city is skipped when it equals the province, so a shared name appears once; the area
		// and street follow in either case.
		if(!o.getCity().equals(o.getProvince())){
			address += o.getCity();
		}
		address = address + o.getArea() +o.getAddress();
		holder.receiverAddress.setText(address);
		
		holder.editBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no listener set, taps are ignored. The tag is set just before forwarding,
				// so it always holds the last tapped row's record.
				if (editListener != null) {
					v.setTag(o);
					editListener.onClick(v);
				}
			}
		});

		return convertView;
	}

	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		public TextView receiverName;
		public TextView receiverPhone;
		public TextView receiverAddress;
		public ImageView editBtn;
	}
}
