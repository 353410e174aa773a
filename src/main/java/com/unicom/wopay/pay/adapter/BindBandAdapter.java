/*
 * Shows a user's bank cards as selectable rows with a bank name, a card-number tail, a logo and a
 * check icon. The constructor loads both check drawables and measures a reference credit icon
 * once, and getView reuses them for every row it binds or recycles. A row is checked when its card
 * number equals showTag, and a card number of "accountpay" marks an entry that carries its own
 * name and logo.
 */
package com.unicom.wopay.pay.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.me.bean.BankLogo;
import com.unicom.wopay.recharge.adapter.BankItem;

import java.util.ArrayList;

public class BindBandAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Card number of the selected row; getView compares it with each row's card number, so a
	 * change only shows after the rows are bound again.
	 */
	public String showTag="";
	/**
	 * Minimum size of the reference credit icon, read once in the constructor; bank-card rows size
	 * their logo from it.
	 */
	int iconHeight,iconWidth=0;
	
	private  ArrayList<BankItem> dataList = new ArrayList<BankItem>();

	
	Drawable check,uncheck;

	public BindBandAdapter(Context context) {
		this.context=context;
		inflater = LayoutInflater.from(context);
		
		Drawable d = context.getResources().getDrawable(R.drawable.wopay_money_bill_icon_credit);
		iconHeight = d.getMinimumHeight();
		iconWidth = d.getMinimumWidth();
		
		check = context.getResources().getDrawable(R.drawable.wopay_pay_radio_check);
		uncheck = context.getResources().getDrawable(R.drawable.wopay_pay_radio_uncheck);

	}
	public ArrayList<BankItem> getDataList() {
		return dataList;
	}
	/**
	 * Keeps the caller's list itself, not a copy, so later edits to it appear once the list view
	 * is told through notifyDataSetChanged.
	 */
	public void setDataList(ArrayList<BankItem> dataList) {
		this.dataList = dataList;
	}

	
	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public BankItem getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.wopay_pay_binded_bank_item,null);
			holder.split = convertView.findViewById(R.id.wopay_list_custom_split);
			holder.bank=(TextView) convertView.findViewById(R.id.banditem_tv);
			holder.bankCode=(TextView) convertView.findViewById(R.id.banditem_code_tv);
			holder.icon_iv=(ImageView) convertView.findViewById(R.id.bandicon_iv);
			// Size from the row layout, captured at inflation before any bind changes it, so an
			// "accountpay" row can restore it on a view that was shrunk for a bank card.
			holder.iconH = holder.icon_iv.getLayoutParams().height;
			holder.iconW = holder.icon_iv.getLayoutParams().width;
			holder.checked_iv=(ImageView) convertView.findViewById(R.id.bandcheck_iv);
			holder.bankNo=(TextView) convertView.findViewById(R.id.banditem_no_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind, so recycled rows show the card number of their own position.
		holder.bankCode.setText(dataList.get(position).getCardNo());

		// The "accountpay" entry takes its name and drawable from its own item and clears the tail
		// label.
		if(dataList.get(position).getCardNo().equals("accountpay")){//预存
			holder.bank.setText(dataList.get(position).getBankName());
			holder.icon_iv.setImageDrawable(dataList.get(position).getBankLogo());
			holder.bankNo.setText("");
			ViewGroup.LayoutParams lp = holder.icon_iv.getLayoutParams();
			lp.height = holder.iconH;
			lp.width = holder.iconW;
			holder.icon_iv.setLayoutParams(lp);
		}else{
			String type="";
			// A01 and A02 each append a card-kind label to the bank name; any other type appends
			// nothing.
			if(dataList.get(position).getCardType().equals("A01")){
				type ="储蓄卡";  
			}
			if(dataList.get(position).getCardType().equals("A02")){
				type = "信用卡";
			}
			
			// Shows the last four characters, so the card number needs at least four; for example
			// "12345678" ends the label with 5678.
			holder.bankNo.setText("(尾号"+dataList.get(position).getCardNo().substring(dataList.get(position).getCardNo().length()-4)+")");
			holder.bank.setText(dataList.get(position).getBankName()+type);
			
			Drawable icondl = BankLogo.getDrawableBankLogo(context.getResources(), dataList.get(position).getBankEnglishName());
			holder.icon_iv.setImageDrawable(icondl);
			ViewGroup.LayoutParams para; 
			para = holder.icon_iv.getLayoutParams();
			// Shrinks the bank logo 25 pixels below the reference icon in each direction; a 100 by
			// 60 reference gives a 75 by 35 logo.
			para.height = iconHeight-25;
			para.width = iconWidth-25;
			holder.icon_iv.setLayoutParams(para);
			
		}

		
		if(showTag.equals(dataList.get(position).getCardNo())){
			holder.checked_iv.setImageDrawable(check);
		}else{
			holder.checked_iv.setImageDrawable(uncheck);
		}

		return convertView;
	}

	private static class ViewHolder {
		View split;
		TextView bank,bankCode,bankNo;
		ImageView icon_iv,checked_iv;
		int iconH,iconW;
	}

}
