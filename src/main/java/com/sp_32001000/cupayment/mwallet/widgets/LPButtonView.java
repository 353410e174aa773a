/*
 * A Button that swaps its background between released and pressed drawables according to
 * buttonType_, ignores releases that come less than 800 ms after the previous one, and turns a
 * release of the "logo_back" type into a simulated Back key through CGBUtils. lastTime is the only
 * state kept across touch events. buttonType_ is still null when the constructor calls
 * showReleased, so that call leaves the background alone, and callers set both the type and the
 * first background themselves.
 */
package com.sp_32001000.cupayment.mwallet.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;

import com.sp_32001000.cupayment.mwallet.R;
import com.sp_32001000.cupayment.mwallet.tools.CGBUtils;

public class LPButtonView extends Button{
	public String buttonType_;
	/**
	 * Milliseconds of the last release, whether it was accepted or dropped; it starts at 0, so the
	 * first release is always accepted.
	 */
	public long lastTime;
	
	
	public LPButtonView(Context context) {
		super(context);
		showReleased();
	}

	/** The released background of this button's type. */
	private void showReleased() {
		if(buttonType_ == "logo_back"){
			this.setBackgroundResource(R.drawable.sp_32001000_backbutton);
		}
		if(buttonType_ == "logo_message"){
			this.setBackgroundResource(R.drawable.sp_32001000_messagebutton);
		}
		if(buttonType_ == "normal"){
			this.setBackgroundResource(R.drawable.sp_32001000_redbutton);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		int touch = me.getAction();
		
		switch(touch){
		// Moving the finger restores the released drawable, so a drag clears the pressed look even
		// while the finger stays over the button.
		case MotionEvent.ACTION_MOVE:
			showReleased();
			break;
		case MotionEvent.ACTION_DOWN:
			if(buttonType_ == "logo_back"){
				this.setBackgroundResource(R.drawable.sp_32001000_backbutton_release);			
				
			}
			if(buttonType_ == "logo_message"){
				this.setBackgroundResource(R.drawable.sp_32001000_messagebutton_release);		
				
			}
			
			if(buttonType_ == "normal"){
				this.setBackgroundResource(R.drawable.sp_32001000_graybutton);
			}
			break;
		case MotionEvent.ACTION_UP:	
			long currentTime = 0;
			currentTime = System.currentTimeMillis();
			// Example: releases at 10000 and 10500 ms differ by 500, so the second is dropped.
			// lastTime still moves to 10500, so a third release at 11100 (difference 600) is
			// dropped as well, and each tap inside the window extends it.
			long timeDifference = currentTime - lastTime; 
				
			// ignore repeated clicks within 800 ms
			if(timeDifference < 0){
				// A negative difference, from the clock going back, only resets lastTime and lets
				// the release through.
				lastTime = currentTime;
			}else{
				if(timeDifference < 800){
					lastTime = currentTime;
					showReleased();
					// A dropped release reaches super.onTouchEvent only as a cancel, so the
					// pressed state is cleared and no click listener fires.
					MotionEvent cancel = MotionEvent.obtain(me);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
					return false;
				}else{
					lastTime = currentTime;
				}
			}
			
			if(buttonType_ == "logo_back"){
				this.setBackgroundResource(R.drawable.sp_32001000_backbutton);			
				// Only the back type sends a key; the message type just restores its drawable.
				CGBUtils.simulateKey(KeyEvent.KEYCODE_BACK);
			}
			if(buttonType_ == "logo_message"){
				this.setBackgroundResource(R.drawable.sp_32001000_messagebutton);		
				
			}
			
			if(buttonType_ == "normal"){
				this.setBackgroundResource(R.drawable.sp_32001000_redbutton);
				
			}
			break;	
		}
		// Every event that is not dropped, accepted releases included, still reaches Button's
		// handler, so the pressed state and click listeners work as usual.
		return super.onTouchEvent(me);		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// KEYCODE_SOFT_LEFT goes to the base handler but is always reported as consumed. Other
		// keys return the base result, and an exception from the base handler is swallowed and
		// also reported as consumed.
		try{
			switch(keyCode){
			case KeyEvent.KEYCODE_SOFT_LEFT:
				super.onKeyDown(keyCode, event);
				break;
			default:
				return super.onKeyDown(keyCode, event);	
			}
		}catch(Exception e){
			
		}
		return true;
	}	
}
