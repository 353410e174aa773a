/*
 * Shows a popup list of banks for the identification flow and reports the choice by broadcast. It
 * uses the same layout and list view as the bank-list popup, but binds an
 * IdentificationBankSelectAdapter and sends a different broadcast. The constructor stores the
 * context and list before init builds the view. A tap dismisses the popup and sends only the row
 * position, so the receiver resolves it against a list in the same order.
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
import com.unicom.wopay.me.adapter.BankSelectItem;
import com.unicom.wopay.me.adapter.IdentificationBankSelectAdapter;
import com.unicom.wopay.utils.broadcast.MyBroadcast;

import java.util.ArrayList;

/**
 * Bank list pop window
 */
public class IdentificationBankSpinerPopWindow extends PopupWindow {

	private Context context;
	private ListView listView;  
	private IdentificationBankSelectAdapter identificationBankSelectAdapter;  
	private ArrayList<BankSelectItem>  dataList;  
	public IdentificationBankSpinerPopWindow(Context context, ArrayList<BankSelectItem>  dataList) {  
		super(context);  
		this.context = context; 
		this.dataList = dataList;
		// init uses the stored context and dataList, so those assignments must come first.
		init();  
	}

	private void init() {  
		View view = LayoutInflater.from(context).inflate(R.layout.wopay_me_bank_card_bank_select, null);  
		this.setContentView(view);  
		this.setWidth(LayoutParams.WRAP_CONTENT);  
		this.setHeight(LayoutParams.WRAP_CONTENT);  
		this.setFocusable(true);
		// A colour value of 0 has zero alpha, which leaves the popup frame transparent around the
		// inflated content.
		ColorDrawable dw = new ColorDrawable(0x00);  
		this.setBackgroundDrawable(dw);
		listView = (ListView) view.findViewById(R.id.wopay_bankcard_bank_select_listView);  
		identificationBankSelectAdapter = new IdentificationBankSelectAdapter(context, dataList);
		listView.setAdapter(identificationBankSelectAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
			@Override  
			public void onItemClick(AdapterView<?> parent, View view,  
					int position, long id) {  
				// The tapped position is the adapter index. For example, the third row sends 2.
				dismiss();
				// send broadcast
			    MyBroadcast.sendIdentificationBankListChoiceBroadcast(context, position);
			}  

		});  
	}

}
