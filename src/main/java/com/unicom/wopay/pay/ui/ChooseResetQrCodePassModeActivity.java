/*
 * Offers two routes from the wopay_reset_qrcode_pass screen: the question button opens
 * ResetPassActivity, and the call button shows a bottom-anchored Call400Dialog.
 */
package com.unicom.wopay.pay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.unicom.wopay.R;
import com.unicom.wopay.base.ExtBaseActivity;
import com.unicom.wopay.base.dialog.Call400Dialog;

public class ChooseResetQrCodePassModeActivity extends ExtBaseActivity {
	Button quesBtn,callBtn;
	Call400Dialog callDialog=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, the same order the other activities here use.
		setContentView(R.layout.wopay_account_reset_qrcodepay_pass);
		super.onCreate(savedInstanceState);
		initView(R.string.wopay_reset_qrcode_pass);
		
		quesBtn=(Button)findViewById(R.id.accountSecurityQuestionBtn);
		quesBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ChooseResetQrCodePassModeActivity.this,ResetPassActivity.class);
				startActivity(intent);
			}
		});
		
		callBtn=(Button)findViewById(R.id.call400Btn);
		callBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showCallDialog();
			}
		});
	}
	
	private void showCallDialog(){
		// Created on the first tap and reused for later taps.
		if(callDialog==null){
			callDialog=new Call400Dialog(ChooseResetQrCodePassModeActivity.this, R.style.myCommonDimDialog, R.style.dialog_bottom_anim, Gravity.BOTTOM, true);
		}
		// Dismissing first means a tap while the dialog is already up re-shows the same instance
		// instead of opening a second one.
		closeCallDialog();
		callDialog.show();
	}
	
	private void closeCallDialog(){
		if(callDialog!=null){
			callDialog.dismiss();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
}
