/*
 * A full-width header bar with a top-logo background that holds a horizontal row with a back-type
 * LPButtonView and a TX title. TX draws this outer view's text_ with a white paint shared through
 * textPaint_, centred across the width left between the buttons. The row holds the back button and
 * the title. lpButtonView2 is configured as a message-type button.
 */
package com.sp_32001000.cupayment.mwallet.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sp_32001000.cupayment.mwallet.R;
import com.sp_32001000.cupayment.mwallet.tools.CGBUtils;

public class LPLogoView extends LinearLayout{
	
	public LPLogoView(Context context) {
		
		super(context);	
		
		
		this.setLayoutParams(new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT));
		this.setBackgroundResource(R.drawable.sp_32001000_toplogo);
		
		LinearLayout logolinear = new LinearLayout(context);	
		logolinear.setLayoutParams(new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT));
		
		// Padding is 10 left and right and 6 on top, all scaled, with none below.
		this.setPadding(CGBUtils.getSystemScaledValue(10),CGBUtils.getSystemScaledValue(6), CGBUtils.getSystemScaledValue(10),0);
			
		lpButtonView1 = new LPButtonView(context);
		lpButtonView1.setLayoutParams(new LayoutParams(
				CGBUtils.getSystemScaledValue(33), 
				CGBUtils.getSystemScaledValue(33)));
		lpButtonView1.setBackgroundResource(R.drawable.sp_32001000_backbutton);
		lpButtonView1.buttonType_ = "logo_back";		
		
		TX titleText = new TX(context);							
		// 86 is two 33-unit buttons plus the 10-unit side paddings: 33 + 33 + 10 + 10.
		titleText.setLayoutParams(new LayoutParams(			
				CGBUtils.screenWidth_ - CGBUtils.getSystemScaledValue(86),
				LayoutParams.WRAP_CONTENT));
					
		lpButtonView2 = new LPButtonView(context);
		lpButtonView2.setLayoutParams(new LayoutParams(
				CGBUtils.getSystemScaledValue(33), 
				CGBUtils.getSystemScaledValue(33)));
		lpButtonView2.setBackgroundResource(R.drawable.sp_32001000_messagebutton);
		lpButtonView2.buttonType_ = "logo_message";
				
		
		logolinear.addView(lpButtonView1);
		logolinear.addView(titleText);
		
		this.addView(logolinear);
	}

	int left_;
	TextPaint textPaint_;
	public String text_;
	
	LPButtonView lpButtonView1,lpButtonView2;
	

	
	public class TX extends TextView{

		
		public TX(Context context) {
			super(context);
			// Only the first TX built creates the shared paint; later ones reuse it.
			if(textPaint_ == null){
				textPaint_ = new TextPaint();
				textPaint_.setTextSize(CGBUtils.getScaledValue(19));
				textPaint_.setColor(Color.WHITE);
				textPaint_.setAntiAlias(true);
			}
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);			
					
			if(text_ != null){	
				// Example: at a 480-pixel screen where 86 scales to 86, 394 pixels remain; a title
				// 100 pixels wide starts at (394 − 100) / 2 = 147.
				left_ = (int) ((CGBUtils.screenWidth_ - CGBUtils.getSystemScaledValue(86) - textPaint_.measureText(text_) )  /2);
				// The baseline sits 17 scaled units from the top of the title view.
				canvas.drawText(text_, left_, CGBUtils.getSystemScaledValue(17), textPaint_);
			}
		}
		
	}	
	
	Boolean backTouch_ = false;
	Boolean messageTouch_ = false;
}
