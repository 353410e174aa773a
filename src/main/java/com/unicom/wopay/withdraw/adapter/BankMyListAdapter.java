/*
 * Binds the user's bank cards to rows showing the logo with the bank name, a masked card number
 * and a delete control. The list is fixed at construction and read directly on every call, and
 * rows reuse a holder kept as the view tag.
 */
package com.unicom.wopay.withdraw.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.unicom.wopay.R;

import java.util.ArrayList;

/**
 * 我的银行卡显示列表适配器
 */
public class BankMyListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;// 运行上下文
	private ArrayList<BankItem> dataList;

	/**
	 * 实例化Adapter
	 *
	 */
	public BankMyListAdapter(Context context,
							 ArrayList<BankItem> dataList) {
		this.context = context;
		this.dataList = dataList;
		this.inflater = LayoutInflater.from(context);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ListItemView listItemView = null;
		// A row is inflated only when no recycled view is offered; otherwise the holder saved in
		// its tag is reused.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.wopay_withdraw_mylist_item, null);
			listItemView = new ListItemView();
			/** 获取控件对象 */
			listItemView.bankInfoEdt = (TextView) convertView.findViewById(R.id.wopay_withdraw_mylist_item_bankInfoEdt);
			listItemView.cardNoEdt = (TextView) convertView.findViewById(R.id.wopay_withdraw_mylist_item_cardNoEdt);
			listItemView.bankDelEdt = (TextView) convertView.findViewById(R.id.wopay_withdraw_mylist_item_bankDelEdt);
			/** 设置控件集到convertView */
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		/** 将数据加载到控件 */
		String bankName = dataList.get(position).getBankName();
		String cardNo = dataList.get(position).getCardNo();

		// The logo is drawn 20 pixels under its minimum size in each direction, and no right-hand
		// drawable is set in this list.
		Drawable bankLogo = dataList.get(position).getBankLogo();
		bankLogo.setBounds(0, 0, bankLogo.getMinimumWidth() - 20,
				bankLogo.getMinimumHeight() - 20);
		listItemView.bankInfoEdt.setCompoundDrawables(bankLogo, null, null, null);
		listItemView.bankInfoEdt.setText("  " + bankName);

		// Keeps the last four characters, so 1234567812345678 shows as **** **** **** 5678; cardNo
		// needs at least four characters or substring throws.
		cardNo = cardNo.substring(cardNo.length() - 4, cardNo.length());
		listItemView.cardNoEdt.setText("**** **** **** " + cardNo);

		// The delete control is tagged with its row position as a string, and the tag is rewritten
		// on each bind, so a recycled row carries its current position.
		listItemView.bankDelEdt.setTag(String.valueOf(position));

		// Each bind sets a new click listener, replacing the one from the row's earlier use.
		addListener(convertView);

		return convertView;
	}

	/**
	 * 为列表项里面控件添加监听器
	 */
	public void addListener(View convertView) {
		TextView bankDelEdt = (TextView) convertView.findViewById(R.id.wopay_withdraw_mylist_item_bankDelEdt);
		bankDelEdt.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			}
		});
	}

	private static class ListItemView { // 自定义控件集合
		TextView bankInfoEdt;
		TextView cardNoEdt;
		TextView bankDelEdt;
	}
}
