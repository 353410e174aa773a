/*
 * Shows the cards of a supplied BindBandAdapter in a full-screen, focusable popup and marks the
 * chosen row with a radio-check drawable beside its bank logo. DEFAULTINDEX holds the checked
 * position, starting from the constructor's choice, with -1 meaning none. A tap on a new row
 * reports through OnBankSelected. doCancelBank, reached through
 * PaySettingActivity.CancelBankSelected, unchecks the current row and resets the index.
 */
package com.unicom.wopay.pay.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.me.bean.BankLogo;
import com.unicom.wopay.pay.adapter.BindBandAdapter;

@SuppressLint("NewApi")
public class BindedBankMenu extends PopupWindow implements PaySettingActivity.CancelBankSelected{
	private Context mContext;
	View view;
	ListView list;
	BindBandAdapter adapter;
	OnBankSelected changeSelected;
	int DEFAULTINDEX=-1;
	TextView emptyV;
		
	public BindedBankMenu(Context context,BindBandAdapter adapter,int choice){
		mContext = context;
		this.adapter = adapter;
		DEFAULTINDEX=choice;
		init();
	}

	private void init(){
		view = LayoutInflater.from(mContext).inflate(R.layout.wopay_recharge_bank_select, null);
		list = (ListView)view.findViewById(R.id.wopay_recharge_bank_select_listView);
		emptyV=(TextView)view.findViewById(R.id.empty_tv);
		
		// With no items the adapter is never attached, and the empty text view stands in for the
		// list.
		if(adapter.getCount()<1){
			emptyV.setVisibility(View.VISIBLE);
			list.setEmptyView(emptyV);
		}else{
			emptyV.setVisibility(View.GONE);
			list.setAdapter(adapter);
		}
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
		
				// Tapping the row that is already checked only dismisses. On a new row,
				// the callback receives the new position and the previously checked one, then
				// DEFAULTINDEX is updated. changeSelected has to be assigned before any tap.
				if(position!=DEFAULTINDEX){
					Drawable d=mContext.getResources().getDrawable(R.drawable.wopay_pay_radio_check);
					TextView tv=(TextView)itemView.findViewById(R.id.banditem_tv);
					// Keeps the bank logo on the left and puts the check drawable on the right of
					// the tapped row.
					tv.setCompoundDrawablesWithIntrinsicBounds(BankLogo.getDrawableBankLogo(mContext.getResources(), adapter.getItem(position).getBankNumber()), null, d, null);
					changeSelected.bankSelected(position,DEFAULTINDEX);
					DEFAULTINDEX=position;
					
				}
								
								
				dismiss();
			}
		});
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setOutsideTouchable(false);
	}

	@Override
	public void doCancelBank() {
		
		Drawable und=mContext.getResources().getDrawable(R.drawable.wopay_pay_radio_uncheck);
		if(DEFAULTINDEX>=0){
			// getChildAt counts only visible rows, so the first visible position is subtracted;
			// for example, index 5 with row 3 at the top gives child 2. A row scrolled out of view
			// returns null, and then only the index is reset.
			View itemView=list.getChildAt(DEFAULTINDEX-list.getFirstVisiblePosition());
			if(itemView!=null){
				TextView tv=(TextView)itemView.findViewById(R.id.banditem_tv);
				tv.setCompoundDrawablesWithIntrinsicBounds(BankLogo.getDrawableBankLogo(mContext.getResources(), adapter.getItem(DEFAULTINDEX).getBankNumber()), null, und, null);
			}
			DEFAULTINDEX=-1;
		}
	}
	/**
	 * Receives the new position and the previously checked one, which is -1 when nothing was
	 * checked.
	 */
	public interface OnBankSelected{
		void bankSelected(int position,int lastsel);
	}
}
