/*
 * Binds a list of selectable banks to a ListView for identification, each row showing only the
 * logo and the bank name. It uses the same row layout and text view as BankSelectAdapter, with the
 * same holder reuse through the view tag. The card type that BankSelectAdapter adds is not read
 * here. The caller's list is kept by reference, and the row id equals the position.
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

import java.util.ArrayList;

public class IdentificationBankSelectAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<BankSelectItem> dataList;
	private Context context;

	private static class SelectItemView {
		TextView bankNameTv;
	}

	public IdentificationBankSelectAdapter(Context context, ArrayList<BankSelectItem> dataList) {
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
		
		// The logo is optional, and without it the row clears any drawable.
		if (bankLogo != null) {
			// Bounds sit 20 px under the minimum size in each dimension; compound drawables need
			// bounds set before they are drawn.
			bankLogo.setBounds(0, 0, bankLogo.getMinimumWidth()-20,
					bankLogo.getMinimumHeight()-20);
			selectItemView.bankNameTv.setCompoundDrawables(bankLogo, null, null, null);
		} else {
			// Clearing matters on a recycled row, which may still show the previous row's logo.
			selectItemView.bankNameTv.setCompoundDrawables(null, null, null, null);
		}
		
		// Only a single leading space is added, so a bank "中国银行" is shown as " 中国银行".
		String combBankName = " "+bankName;
		
		selectItemView.bankNameTv.setText(combBankName);
		return convertView;
	}
}
