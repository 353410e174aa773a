/*
 * Shows a centred dialog with two lines of text and a button that closes it. The constructor
 * stores the two lines, and initView inflates the layout, copies the lines into the two text views
 * and wires the button to dismiss.
 */
package com.unicom.wopay.usermerge.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.base.BaseDialog;

public class NameIdDialog extends BaseDialog {

    String line1; 
    String line2;
	TextView tv1,tv2;
	Button know;
	
	public NameIdDialog(Context context, int theme, int animationId,
                        int gravity, boolean canceledOnTouchOutside, String text1, String text2) {
		super(context, theme, animationId, gravity, canceledOnTouchOutside);
		line1 = text1;
		line2 = text2;
	}

	@Override
	protected View initView() {
		 View view = LayoutInflater.from(context).inflate(R.layout.wopay_namid_dialog, null);
		 know = (Button) view.findViewById(R.id.knowBtn);
		 tv1 = (TextView) view.findViewById(R.id.security_tip_tv);
		 tv2 = (TextView) view.findViewById(R.id.security_tip2_tv);
		 
		 // When line1 is empty, neither text view is changed and the layout's own text shows, as
		 // happens when NameIdActivity passes two empty strings.
		 if(!TextUtils.isEmpty(line1) && !TextUtils.isEmpty(line1)){
			tv1.setText(line1);
			tv2.setText(line2);
		 }
		 
		 know.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		 });
		
		return view;
	}
	
	/**
	 * Left empty; the only button closes the dialog through its own listener.
	 */
	@Override
	public void onClick(View v) {
		
	}

}
