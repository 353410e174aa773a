/*
 * Popup that lists bank choices using BankChoiceAdapter. Tapping a row closes the popup and
 * broadcasts only the tapped position, so receivers must index the same list to resolve which bank
 * was chosen.
 */
package com.unicom.wopay.recharge.diy;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.unicom.wopay.R;
import com.unicom.wopay.recharge.adapter.BankChoiceAdapter;
import com.unicom.wopay.recharge.adapter.BankChoiceItem;
import com.unicom.wopay.utils.broadcast.MyBroadcast;

import java.util.ArrayList;

/**
 *  银行列表的 popwindow
 */
public class BankChoiceSpinerPopWindow extends PopupWindow {
	private Context context;
	private ListView listView;
	private ArrayList<BankChoiceItem> dataList;
	private BankChoiceAdapter bankChoiceAdapter;


	public BankChoiceSpinerPopWindow(Context context, ArrayList<BankChoiceItem> dataList) {
		super(context);
		this.context = context;
		this.dataList = dataList;
		// init builds the adapter from dataList, so the fields must be assigned before it runs.
		init();
	}


	private void init() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(
				R.layout.wopay_me_bank_card_bank_select, null);
		setContentView(view);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// A fully transparent background is set, so only the inflated list layout is visible.
		ColorDrawable dw = new ColorDrawable(0x00);
		setBackgroundDrawable(dw);
		listView = (ListView) view.findViewById(R.id.wopay_bankcard_bank_select_listView);

		bankChoiceAdapter = new BankChoiceAdapter(context,dataList);
		listView.setAdapter(bankChoiceAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Dismisses first, then reports the position through MyBroadcast.
				dismiss();
				MyBroadcast.sendRechargeBankListChoiceBroadcast(context, position);
			}
		});

	}
}
