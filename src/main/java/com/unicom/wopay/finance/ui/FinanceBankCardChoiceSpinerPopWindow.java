/*
 * Popup list for choosing a bank card. It inflates a list layout and fills it from the given
 * FinanceBankInfo list through FinanceBankCardChoiceAdapter. On a tap it dismisses itself and
 * broadcasts the tapped position. Receivers get only the index, so they must read it against the
 * same list order that was passed in here.
 */
package com.unicom.wopay.finance.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.unicom.wopay.R;
import com.unicom.wopay.finance.adapter.FinanceBankCardChoiceAdapter;
import com.unicom.wopay.finance.bean.FinanceBankInfo;
import com.unicom.wopay.utils.broadcast.MyBroadcast;

import java.util.ArrayList;

/**
 * 选择银行卡PopWindow
 */
public class FinanceBankCardChoiceSpinerPopWindow extends PopupWindow {
	
	
	// Context
	private Context context;
	// 数据源
	private ArrayList<FinanceBankInfo> dataList;
	// ListView
	private ListView listView;
	// Adapter
	private FinanceBankCardChoiceAdapter bankChoiceAdapter;
	
	/**
	 * 自定义PopWindow
	 * @param context 上下文
	 * @param dataList 数据源
	 */
	public FinanceBankCardChoiceSpinerPopWindow(Context context,ArrayList<FinanceBankInfo> dataList){
		super(context);
		this.context = context;
		// The adapter is handed this same list reference, so positions in the broadcast match
		// indexes in it.
		this.dataList=dataList;
		init();
	}
	
	/**
	 * 初始化
	 */
	private void init() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.wopay_me_bank_card_bank_select, null);
		setContentView(view);
		setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// A fully transparent background, so only the inflated layout shows.
		ColorDrawable dw = new ColorDrawable(0x00);
		setBackgroundDrawable(dw);
		listView = (ListView) view.findViewById(R.id.wopay_bankcard_bank_select_listView);
		bankChoiceAdapter=new FinanceBankCardChoiceAdapter(context, dataList);
		listView.setAdapter(bankChoiceAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The popup is dismissed before the broadcast goes out, so it is already closing
				// when receivers react to the chosen position.
				dismiss();
				MyBroadcast.sendBankListChoiceBroadcast2(context,position);
			}
		});
	}
}
