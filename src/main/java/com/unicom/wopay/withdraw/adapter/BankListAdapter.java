/*
 * Binds a list of BankItem entries to rows that show the bank logo, the bank name and a right
 * arrow in one TextView. Rows are recycled through a holder stored as the view tag.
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
 * 常用银行显示列表适配器
 *
 */
public class BankListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;// 运行上下文
	private ArrayList<BankItem> dataList;

	public ArrayList<BankItem> getDataList() {
		return dataList;
	}

	/**
	 * The list is used as given and read directly by getCount, so it must be set before the
	 * adapter is asked for rows.
	 */
	public void setDataList(ArrayList<BankItem> dataList) {
		this.dataList = dataList;
	}

	/**
	 * 实例化Adapter
	 *
	 */
	public BankListAdapter(Context context) {
		this.context = context;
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
			convertView = inflater.inflate(R.layout.wopay_withdraw_bank_item, null);
			listItemView = new ListItemView();
			/** 获取控件对象 */
			listItemView.bankInfoEdt = (TextView) convertView.findViewById(R.id.wopay_withdraw_item_bankInfoEdt);
			/** 设置控件集到convertView */
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		String bankName = "";
		String cardNo = "";
		// The logo's bounds are set 20 pixels under its minimum size in each direction, so 64 by
		// 64 draws as 44 by 44; setBounds changes the drawable object itself.
		Drawable bankLogo = dataList.get(position).getBankLogo();
		bankName = dataList.get(position).getBankName();
		cardNo = dataList.get(position).getCardNo();
		// 最简单的setBounds函数。给Drawable对象指定一个矩形，然后Drawable对象按照该矩形进行绘制。
		bankLogo.setBounds(0, 0, bankLogo.getMinimumWidth() - 20,
				bankLogo.getMinimumHeight() - 20);
		/** 将数据加载到控件 */
		Drawable rightarrowDrawable = context.getResources().getDrawable(
				R.drawable.wopay_arrow_black_right);// 取出右箭头
		// The arrow keeps its minimum size; setCompoundDrawables draws each drawable by the bounds
		// already set on it.
		rightarrowDrawable.setBounds(0, 0, rightarrowDrawable
				.getMinimumWidth(), rightarrowDrawable.getMinimumHeight());
		listItemView.bankInfoEdt.setCompoundDrawables(bankLogo, null,
				rightarrowDrawable, null);// 设置单元右边箭头
		// Two leading spaces separate the name from the logo.
		listItemView.bankInfoEdt.setText("  " + bankName);

		return convertView;
	}

	private static class ListItemView { // 自定义控件集合
		TextView bankInfoEdt;
	}
}
