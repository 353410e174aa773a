/*
 * Binds a list of bank cards to a ListView, one row per card, showing the bank logo beside the
 * bank name and the card number masked to its last four digits. getView inflates the row layout
 * only when no recycled view is offered and caches its two text views in a ListItemView kept as
 * the view's tag. A recycled view reuses that holder, and its text and drawable are always
 * overwritten. The adapter keeps the caller's list reference, so later edits to that list are read
 * on the next bind.
 */
package com.unicom.wopay.me.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unicom.wopay.R;

import java.util.ArrayList;

public class BankListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<BankListItem> dataList;
	private Context context;

	private static class ListItemView {
		TextView bankInfoEdt;
		TextView cardNoTv;
	}

	public BankListAdapter(Context context, ArrayList<BankListItem> dataList) {
		this.context = context;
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
		// The row id is just the position, so ids shift when items are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = inflater.inflate(R.layout.wopay_me_bank_card_bank_list_item, null);

			listItemView = new ListItemView();
			// 获取控件对象
			listItemView.bankInfoEdt = (TextView) convertView.findViewById(R.id.wopay_bank_card_list_item_bankInfoEdt);
			listItemView.cardNoTv = (TextView) convertView.findViewById(R.id.wopay_bank_card_list_item_cardNo);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.wopay_bank_card_list_listView);
		
		// Unlike the select adapters, there is no null check here: the logo is dereferenced below,
		// so a null logo throws NullPointerException.
		Drawable bankLogo = dataList.get(position).getBankLogo();
		String bankName = dataList.get(position).getBankName();
		String cardNo = dataList.get(position).getCardNo();
		
		// setCompoundDrawables draws nothing without bounds, so they are set first, each 20 px
		// under the minimum size; a 100x80 logo is drawn 80x60.
		bankLogo.setBounds(0, 0, bankLogo.getMinimumWidth()-20,
				bankLogo.getMinimumHeight()-20);
		listItemView.bankInfoEdt.setCompoundDrawables(bankLogo, null, null, null);
		listItemView.bankInfoEdt.setText("  " + bankName);
		
		// The number must have at least four characters or substring throws; "6222020200001234"
		// keeps "1234" and shows "**** **** **** 1234".
		cardNo = cardNo.substring(cardNo.length()-4, cardNo.length());
		listItemView.cardNoTv.setText("**** **** **** "+cardNo);
		return convertView;
	}
}
