/*
 * Dialog shown after a failed payment that displays the failure reason and offers a follow-up
 * action or cancel. initView builds the view: when the user info's 201122 field is not "1" it
 * relabels the action button with the bind-card text, and the button's handler dismisses the
 * dialog, then compares its own label with that same text to open either card binding or payment
 * settings.
 */
package com.unicom.wopay.pay.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.base.BaseDialog;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.me.ui.BankCardCheckActivity;
import com.unicom.wopay.pay.ui.PaySettingActivity;

public class PayFailDialog extends BaseDialog {
	TextView changeBtn;
	TextView cancelBtn;
	TextView reasonTv;
	
	String reason;
	public PayFailDialog(Context context, int theme, int animation, int gravity,
			boolean cancanle,String reason) {
		super(context, theme, animation, gravity, cancanle);
		this.reason = reason;
	}

	@Override
	public void onClick(View v) {
		

	}

	@Override
	protected View initView() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.wopay_pay_fail, null);
		changeBtn = (TextView)view.findViewById(R.id.wopay_pay_change_btn_tv);
		reasonTv = (TextView)view.findViewById(R.id.wopay_pay_fail_content_tv);
		reasonTv.setText(reason);
		if(!prefs.getUserInfo().get_201122().equals("1")){
			// Spaces are stripped here and in the click check alike, so the handler's comparison
			// matches this label.
			changeBtn.setText(context.getResources().getString(R.string.wopay_bind_card_imm).replace(" ", ""));
		}
		changeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				if(changeBtn.getText().toString().equals(context.getResources().getString(R.string.wopay_bind_card_imm).replace(" ", ""))){
					// Sets the shared static entry marker to "scanpay" before the card-check
					// screen starts.
					MyApplication.BINDBANKENTRY ="scanpay";
					Intent itt=new Intent(context,BankCardCheckActivity.class);
					context.startActivity(itt);
				}else{
					Intent itt=new Intent(context,PaySettingActivity.class);
					context.startActivity(itt);
				}
			}
		});
		cancelBtn = (TextView)view.findViewById(R.id.wopay_pay_cancel_btn_tv);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return view;
	}

}
