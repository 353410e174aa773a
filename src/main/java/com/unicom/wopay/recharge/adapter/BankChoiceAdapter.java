/*
 * Shows each BankChoiceItem as a single text row: a shrunken bank logo sits to the left of the
 * bank name. Rows are recycled through a holder that is stored in the view tag, so the TextView is
 * looked up only when a new row is inflated.
 */
package com.unicom.wopay.recharge.adapter;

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

public class BankChoiceAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<BankChoiceItem> dataList;
	private LayoutInflater inflater;
	/**
	 * Holder cached in the row's tag so recycled rows can skip findViewById.
	 */
	private static class SelectItemView {
		TextView bankNameTv;
	}

	public BankChoiceAdapter(Context context, ArrayList<BankChoiceItem> dataList) {

		this.context = context;
		this.dataList = dataList;
		inflater = LayoutInflater.from(context);

	}

	public int getCount() {
		return this.dataList.size();
	}

	public Object getItem(int position) {
		return this.dataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		SelectItemView selectItemView = null;

		// A null convertView means no row is available for reuse, so a new one is inflated and its
		// holder is attached.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.wopay_me_bank_card_bank_select_item, null);

			selectItemView = new SelectItemView();
			selectItemView.bankNameTv = (TextView) convertView.findViewById(R.id.wopay_bank_card_select_bankNameTv);
			convertView.setTag(selectItemView);
		} else {
			selectItemView = (SelectItemView) convertView.getTag();
		}

		Drawable bankLogo = this.dataList.get(position).getBankLogo();
		String bankName = this.dataList.get(position).getBankName();
		String cardType = this.dataList.get(position).getCardType();

		// 设置图片大小
		if(bankLogo!=null){
			// Shrinks the logo's drawn size by 20 px in each direction from its minimum size. For
			// example, an 80×80 logo is drawn at 60×60. setCompoundDrawables requires bounds to be
			// set first.
			bankLogo.setBounds(0, 0, bankLogo.getMinimumWidth() - 20, bankLogo.getMinimumHeight() - 20);
			selectItemView.bankNameTv.setCompoundDrawables(bankLogo, null, null, null);
		}

		BankLogo.getCardTypeName(cardType);

		// The leading space separates the name text from the logo drawn on its left.
		String combBankName = " " + bankName ;
		selectItemView.bankNameTv.setText(combBankName);
		return convertView;
	}

}
