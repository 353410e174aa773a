/*
 * Binds a list of selectable banks to a ListView, each row being one text view that shows the
 * logo, the bank name and a readable card-type name. As in the other adapters, a SelectItemView
 * holder is created with a new row and then fetched again from the tag of a recycled row. The
 * card-type name comes from BankLogo.getCardTypeName, so an unknown type leaves only the bank name
 * plus a trailing full-width space.
 */
package com.unicom.wopay.me.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.me.bean.BankLogo;

import java.util.ArrayList;

public class BankSelectAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<BankSelectItem> dataList;
	private Context context;

	private static class SelectItemView {
		TextView bankNameTv;
	}

	public BankSelectAdapter(Context context, ArrayList<BankSelectItem> dataList) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SelectItemView selectItemView = null;
		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = inflater.inflate(R.layout.wopay_me_bank_card_bank_select_item, null);

			selectItemView = new SelectItemView();
			// 获取控件对象
			selectItemView.bankNameTv = (TextView) convertView.findViewById(R.id.wopay_bank_card_select_bankNameTv);
			// 设置控件集到convertView
			convertView.setTag(selectItemView);
		} else {
			selectItemView = (SelectItemView) convertView.getTag();
		}
		Drawable bankLogo = dataList.get(position).getBankLogo();
		String bankName = dataList.get(position).getBankName();
		String cardType = dataList.get(position).getCardType();//类型
		
		// A null logo is allowed here, and the row then shows no drawable.
		if (bankLogo != null) {
			// Bounds are 20 px under the drawable's minimum width and height; without bounds the
			// compound drawable would not show.
			bankLogo.setBounds(0, 0, bankLogo.getMinimumWidth()-20,
					bankLogo.getMinimumHeight()-20);
			selectItemView.bankNameTv.setCompoundDrawables(bankLogo, null, null, null);
		} else {
			// The clear is needed because a recycled row may still hold the previous bank's logo.
			selectItemView.bankNameTv.setCompoundDrawables(null, null, null, null);
		}
		
		String cardTypeName = BankLogo.getCardTypeName(cardType);
		String combBankName = " "+bankName+"　"+cardTypeName;
		
		selectItemView.bankNameTv.setText(combBankName);
		return convertView;
	}
}
