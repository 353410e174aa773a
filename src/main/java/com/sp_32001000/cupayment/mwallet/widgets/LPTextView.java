/*
 * A TextView that draws a grey label text1_ and, to its right, a value text2_ on the same
 * baseline, over whatever the base TextView draws. text2_'s x is at least the width of the fixed
 * reference label "证件类型:" plus 12 scaled units, so values line up across rows whose labels are no
 * wider than that.
 */
package com.sp_32001000.cupayment.mwallet.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextPaint;
import android.widget.TextView;

import com.sp_32001000.cupayment.mwallet.tools.CGBUtils;

public class LPTextView extends TextView{
	
	public LPTextView(Context context) {
		super(context);
		
		if(textPaint_ == null){
			textPaint_ = new TextPaint();		
			textPaint_.setTextSize(CGBUtils.getScaledValue(16));
			textPaint_.setColor(Color.GRAY);
			textPaint_.setAntiAlias(true);
		}
		
	}

	TextPaint textPaint_;
	public String text1_,text2_;
	

	@Override
	protected void onDraw(Canvas canvas) {		
		super.onDraw(canvas);	
	
		if(text1_ != null){
			// The baseline is 16 scaled units down, matching the paint's text size.
			canvas.drawText(text1_, 0, CGBUtils.getScaledValue(16), textPaint_);
		}
		
		if(text2_ != null){
			float tx = 0;
			// Example: with 12 scaling to 12 and a reference width of 72, a 40-wide label puts the
			// value at 84, and a 90-wide label at 102.
			if(textPaint_.measureText(text1_) < textPaint_.measureText("证件类型:")){
				tx = textPaint_.measureText("证件类型:") + CGBUtils.getSystemScaledValue(12);
			}else{
				tx = textPaint_.measureText(text1_) + CGBUtils.getSystemScaledValue(12);
			}
			canvas.drawText(text2_, tx , CGBUtils.getScaledValue(16), textPaint_);	
		}
	}	
}
