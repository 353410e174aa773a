/*
 * Shows a list of bank choices in a popup window and reports the user's pick by broadcast. The
 * constructor stores the context and the list, then init inflates the layout, sizes the popup to
 * its content and binds a BankSelectAdapter to that same list. Tapping an item closes the popup
 * and broadcasts only the tapped position. Whoever receives it must index a list in the same order
 * to find the chosen bank.
 */
package com.unicom.wopay.me.diy;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.unicom.wopay.R;
import com.unicom.wopay.me.adapter.BankSelectAdapter;
import com.unicom.wopay.me.adapter.BankSelectItem;
import com.unicom.wopay.utils.broadcast.MyBroadcast;

import java.util.ArrayList;

/**
 * Bank list pop window
 */
public class BankListSpinerPopWindow extends PopupWindow {

	private Context context;
	private ListView listView;  
	private BankSelectAdapter bankSelectAdapter;  
	private ArrayList<BankSelectItem>  dataList;  
	public BankListSpinerPopWindow(Context context, ArrayList<BankSelectItem>  dataList) {  
		super(context);  
		this.context = context; 
		this.dataList = dataList;
		// init reads context and dataList, so it must run after both fields are assigned.
		init();  
	}

	private void init() {  
		View view = LayoutInflater.from(context).inflate(R.layout.wopay_me_bank_card_bank_select, null);  
		this.setContentView(view);  
		this.setWidth(LayoutParams.WRAP_CONTENT);  
		this.setHeight(LayoutParams.WRAP_CONTENT);  
		// A focusable popup takes input focus from the window beneath it while shown.
		this.setFocusable(true);
		// Alpha 0 makes the popup's own background fully transparent, so only the inflated layout
		// is visible.
		ColorDrawable dw = new ColorDrawable(0x00);  
		this.setBackgroundDrawable(dw);
		listView = (ListView) view.findViewById(R.id.wopay_bankcard_bank_select_listView);  
		bankSelectAdapter = new BankSelectAdapter(context, dataList);
		listView.setAdapter(bankSelectAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
			@Override  
			public void onItemClick(AdapterView<?> parent, View view,  
					int position, long id) {  
				// The popup closes before the broadcast goes out. Only the int position is sent,
				// so index 0 means the first entry of dataList.
				dismiss();
				// send broadcast
			    MyBroadcast.sendManagerBankListChoiceBroadcast(context, position);
			}  

		});  
	}

}
