/*
 * Backs a single-choice list of bank cards, where each row shows the bank name, the last four card
 * digits and a checkbox. selectIndex holds the chosen position. getView checks the row at that
 * position, and a tapped box first unchecks every visible sibling through setCheckDisChecked and
 * then records its own position. Listeners are detached while check states change in code, so
 * those changes do not re-enter the selection logic.
 */
package com.unicom.wopay.recharge.adapter;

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

public class BankSelectAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<BankItem> dataList;
	private LayoutInflater inflater;
	/**
	 * Position of the chosen card, or -1 when none is chosen. The constructor can preset it.
	 */
	private int selectIndex = -1;

	private static class ListItemView { // 自定义控件集合
		TextView bankNameEdt;
		CheckBox checkButton;
	}

	public BankSelectAdapter(Context context, ArrayList<BankItem> dataList,
			int selectIndex) {

		this.context = context;
		this.dataList = dataList;
		this.selectIndex = selectIndex;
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

	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.wopay_recharge_bank_select_item,
					null);
			listItemView = new ListItemView();
			listItemView.bankNameEdt = (TextView) convertView
					.findViewById(R.id.wopay_recharge_bank_select_item_bankInfoEdt);
			listItemView.checkButton = (CheckBox) convertView
					.findViewById(R.id.wopay_recharge_bank_select_item_check);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		String bankName = dataList.get(position).getBankName();
		String cardNo = dataList.get(position).getCardNo();
		// Keeps only the last four characters: "6222020200001234" becomes "1234". The card number
		// must be at least four characters long, or substring throws.
		cardNo= cardNo.substring(cardNo.length()-4, cardNo.length());

		listItemView.bankNameEdt.setText("  " + bankName + "  *** " + cardNo);
		listItemView.checkButton.setTag(String.valueOf(position));
		// A recycled row still carries a listener bound to its old position. Clearing it first
		// stops setChecked below from changing selectIndex.
		listItemView.checkButton.setOnCheckedChangeListener(null);
		listItemView.checkButton.setChecked(position == selectIndex);


		final ViewGroup parantView = parent;
		listItemView.checkButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Detached so that unchecking siblings, which includes this box, does not
						// call back into this same listener.
						buttonView.setOnCheckedChangeListener(null);
						// Unchecks all visible rows, but only when a selection already exists.
						setCheckDisChecked(parantView);
						CheckBox checkBox = (CheckBox) buttonView;
						// Re-checks the box because the sibling sweep just cleared it. Unchecking
						// the selected row, for example tapping the checked row 2, resets
						// selectIndex to -1.
						if (isChecked) {
							checkBox.setChecked(true);
							selectIndex = position;
						} else if (selectIndex == position) {
							selectIndex = -1;
						}
						// Reattached so the next user tap on this box is handled again.
						buttonView.setOnCheckedChangeListener(this);
					}
				});
		addListener(convertView);

		return convertView;
	}

	/**
	 * Sets an empty click listener on the row's checkbox. The tap still toggles the box and
	 * reaches the checked-change listener.
	 */
	public void addListener(View convertView) {
		CheckBox pb = (CheckBox) convertView.findViewById(R.id.wopay_recharge_bank_select_item_check);
		pb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * 判断兄弟控件被checked，并取消之。仅作用于checkbox之间互斥的逻辑
	 * */
	private void setCheckDisChecked(ViewGroup showViews) {
		// Each child of parent must be a ViewGroup whose child at index 1 is the checkbox,
		// matching the row layout. Only on-screen rows are children, so recycled rows are reset in
		// getView instead.
		if (selectIndex >= 0&&showViews!=null&&showViews.getChildCount()>=1){
			for (int i = 0; i < showViews.getChildCount(); i++) {
				ViewGroup tempViewGroup = (ViewGroup) showViews.getChildAt(i);
				CheckBox tempCheckBox = (CheckBox) tempViewGroup.getChildAt(1);
				tempCheckBox.setChecked(false);
			}
		}

	}

}
