/*
 * Shows bank cards as rows of bank name plus the last four card digits with a CheckBox, keeping a
 * single choice. selectIndex holds the checked position, or -1 for none, and getView redraws each
 * row's box from it. When a box changes, the listener clears every visible box and re-checks the
 * tapped one.
 */
package com.unicom.wopay.withdraw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.unicom.wopay.R;

import java.util.ArrayList;

/**
 * 银行卡选择列表适配器
 */
public class BankSelectAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;// 运行上下文
	private ArrayList<BankItem> dataList;
	/**
	 * Position of the chosen card, or -1 for none; the constructor's value preselects a row.
	 */
	private int selectIndex = -1;

	/**
	 * 实例化Adapter
	 *
	 */
	public BankSelectAdapter(Context context,
							 ArrayList<BankItem> dataList,
							 int selectIndex) {
		this.context = context;
		this.dataList = dataList;
		this.selectIndex = selectIndex;
		this.inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return dataList.size();
	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ListItemView listItemView = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.wopay_withdraw_bank_select_item, null);
			listItemView = new ListItemView();
			/** 获取控件对象 */
			listItemView.bankNameEdt = (TextView) convertView.findViewById(R.id.wopay_withdraw_bank_select_item_bankInfoEdt);
			listItemView.checkButton = (CheckBox) convertView.findViewById(R.id.wopay_withdraw_bank_select_item_check);
			/** 设置控件集到convertView */
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		/** 将数据加载到控件 */
		String bankName = dataList.get(position).getBankName();
		String cardNo = dataList.get(position).getCardNo();
		// cardNo needs at least four characters; a card ending 5678 shows as the name followed by
		// *** 5678.
		cardNo = cardNo.substring(cardNo.length() - 4, cardNo.length());
		listItemView.bankNameEdt.setText(bankName + "  *** " + cardNo);
		listItemView.checkButton.setTag(String.valueOf(position));
		// The listener is detached before setChecked, so restoring a recycled row's state does not
		// run the listener from the row's earlier use and change selectIndex.
		listItemView.checkButton.setOnCheckedChangeListener(null);
		listItemView.checkButton.setChecked(position == selectIndex);
		/* 为listviewitem中的checkbox绑定一个事件 */
		final ViewGroup parantView = parent;
		listItemView.checkButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Detaching itself lets the clearing and the re-check below run without
				// re-entering this handler.
				buttonView.setOnCheckedChangeListener(null);
				// This unchecks every visible box, the tapped one included, which is why the next
				// step checks it again.
				setCheckDisChecked(parantView);
				CheckBox checkButton = (CheckBox) buttonView;
				if (isChecked) {
					checkButton.setChecked(true);
					// position is the row this listener was bound for.
					selectIndex = position;
				} else if (selectIndex == position) {
					// Unchecking the selected row leaves nothing selected.
					selectIndex = -1;
				}
				buttonView.setOnCheckedChangeListener(this);
			}
		});

		addListener(convertView);

		return convertView;
	}

	/**
	 * 为列表项里面控件添加监听器
	 */
	public void addListener(View convertView) {
		CheckBox checkButton = (CheckBox) convertView.findViewById(R.id.wopay_withdraw_bank_select_item_check);
		checkButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			}
		});
	}

	private void setCheckDisChecked(ViewGroup showViews) {
		//selectIndex默认为-1，此时不取消选中
		if (selectIndex >= 0 && showViews != null && showViews.getChildCount() >= 1) {
			for (int i = 0; i < showViews.getChildCount(); i++) {
				CheckBox checkButton = (CheckBox) ((ViewGroup) showViews.getChildAt(i)).getChildAt(1);// 获取到listviewItem,在获取到item的check按钮
				checkButton.setChecked(false);
			}
		}
	}

	private static class ListItemView { // 自定义控件集合
		TextView bankNameEdt;
		CheckBox checkButton;
	}
}
