/*
 * Shows a prompt dialog for scan payment whose views and listeners are all built in initView from
 * wopay_pay_tip_bindcard_dialog. The cancel button dismisses and opens ScanActivity when
 * isSetScanpass passes, otherwise PassSettingActivity with a goto extra. The bind button dismisses
 * and opens BankCardCheckActivity after setting MyApplication.BINDBANKENTRY. Both buttons then
 * finish the host when it is a GesturePassCreateActivity. The checkbox writes the inverse of its
 * state to prefs.setPayTipShow.
 */
package com.unicom.wopay.pay.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.unicom.wopay.R;
import com.unicom.wopay.account.bean.UserInfoBean;
import com.unicom.wopay.account.ui.GesturePassCreateActivity;
import com.unicom.wopay.base.BaseDialog;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.me.ui.BankCardCheckActivity;
import com.unicom.wopay.pay.ui.PassSettingActivity;
import com.unicom.wopay.pay.ui.ScanActivity;
import com.unicom.wopay.utils.diy.MyStrengEditText;

public class PayTipDialog extends BaseDialog{

	public PayTipDialog(Context context, int layoutResID, int animStyle,
			int windowGravity, boolean dimEnable) {
		super(context, layoutResID, animStyle, windowGravity, dimEnable);
		
	}

	@Override
	public void onClick(View v) {
			
	}

	Button cancel,bind;
	CheckBox notip;


	/**
	 * True only when user info exists and either get_201123 is empty or MyApplication.SCANPAYPASS
	 * equals done. With no stored user info it returns false, so the cancel path goes to
	 * PassSettingActivity.
	 */
	private boolean isSetScanpass(){
		UserInfoBean b=prefs.getUserInfo();
		if(b!=null&&(b.get_201123().equals("")||MyApplication.SCANPAYPASS.equals("done")))
			return true;
		else
			return false;
	}
	@Override
	protected View initView() {
		MyStrengEditText.setLicense(context.getString(R.string.wopay_keybox_license_nfc));
		View view=LayoutInflater.from(context).inflate(R.layout.wopay_pay_tip_bindcard_dialog, null);
		cancel=(Button) view.findViewById(R.id.toCancelBtn);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				if(isSetScanpass()){
					Intent itt=new Intent(context,ScanActivity.class);
					context.startActivity(itt);
					
					try {
						// A context that is not an Activity throws ClassCastException here. The
						// exception is caught and printed, so the new screen has already started
						// but nothing is finished.
						Activity activity=(Activity)context;
						if(activity instanceof GesturePassCreateActivity){
							((GesturePassCreateActivity)context).finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else{
					Intent itt=new Intent(context,PassSettingActivity.class);
					itt.putExtra("goto", "scanactivity");
					context.startActivity(itt);
					
					try {
						Activity activity=(Activity)context;
						if(activity instanceof GesturePassCreateActivity){
							((GesturePassCreateActivity)context).finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}
		});
		bind=(Button) view.findViewById(R.id.tobindBtn);
		bind.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dismiss();
				
				Intent itt=new Intent(context,BankCardCheckActivity.class);
				// The shared static is written before startActivity, so it already holds scanpay
				// when BankCardCheckActivity is launched.
				MyApplication.BINDBANKENTRY = "scanpay";
				context.startActivity(itt);
				try {
					Activity activity=(Activity)context;
					if(activity instanceof GesturePassCreateActivity){
						((GesturePassCreateActivity)context).finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		notip=(CheckBox)view.findViewById(R.id.pay_tip_cb1);
		notip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// Ticking the box stores false, which turns the tip off; unticking stores true and
				// turns it back on.
				prefs.setPayTipShow(!isChecked);
			}

		});
		
		return view;
	}

}
