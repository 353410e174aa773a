/*
 * Fills a list view with XY10Bean bank entries, one row each, showing the value of field 201104 as
 * the bank name. Rows are inflated once and then reused through a ViewHolder kept in the view's
 * tag, and getCount and getItem read the list given to setData.
 */
package com.unicom.wopay.creditpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.creditpay.bean.XY10Bean;
import com.unicom.wopay.utils.MyLog;

import java.util.ArrayList;

public class CreditBankAdapter extends BaseAdapter {
	
	private LayoutInflater inflater; 
	private ArrayList<XY10Bean> list;
	private Context context;
	
	/**
	 * With this constructor the inflater stays null, so getView can only inflate rows when the
	 * Context constructor was used.
	 */
	public CreditBankAdapter() {
	}
	
	public CreditBankAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	/**
	 * Must be called before the list asks for rows, because getCount calls list.size() directly.
	 */
	public void setData(ArrayList<XY10Bean> data) {
		this.list = data;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public XY10Bean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.wopay_creditpay_bind_bank_card_listview, null);
			holder = new ViewHolder();
			holder.bankName = (TextView) convertView.findViewById(R.id.bank_list_name);
			holder.bankImage = (ImageView) convertView.findViewById(R.id.bank_list_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		XY10Bean bean = getItem(position);
		// Fields 201103 and 201104 of each bound row are written to the log at error level.
		MyLog.e("credit_tran", "o-201103 is " +bean.get_201103());
		MyLog.e("credit_tran", "o-201104 is " +bean.get_201104());
		String mainText = bean.get_201104();
		holder.bankName.setText(mainText);

		return convertView;
	}

	private static class ViewHolder {
		TextView bankName;
		ImageView bankImage;
	}
}
