/*
 * A dialog whose content is a Progress view: a background bitmap, a spinner bitmap turned a
 * further 40° on each draw, and two lines of white text below them. Each onDraw schedules a
 * postInvalidate 100 ms later on a shared Timer, so the spinner keeps turning while the view is
 * drawn. onKeyDown swallows Home, Back, Call, Star, volume and Sym keys, so those keys neither
 * close the dialog nor reach the base handler. The bitmaps, Matrix and Timer are static, loaded
 * once and shared by every dialog.
 */
package com.sp_32001000.cupayment.mwallet.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.widget.TextView;

import com.sp_32001000.cupayment.mwallet.R;
import com.sp_32001000.cupayment.mwallet.tools.CGBUtils;

import java.util.Timer;
import java.util.TimerTask;

public class LPProgressDialog extends Dialog {
	
	/**
	 * CONTEXT is static. A new dialog or any setMessage call changes what every open dialog shows.
	 */
	public Progress PROGRESS;

	public LPProgressDialog(Activity activity, int theme, String context) {
		super(activity, theme);
		
		
		PROGRESS = new Progress(activity);
		// The constructor's string becomes the first text line.
		CONTEXT = context;
		this.setContentView(PROGRESS);		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_CALL:
		case KeyEvent.KEYCODE_STAR:
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_SYM:		
			return true;	
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	static String CONTEXT;
	
	public void setMessage(String waitMessage){
		CONTEXT = waitMessage;
	}
	
	static class Progress extends TextView {
		
		/**
		 * Steps 0, 40, … 320, and reaching 360 resets it to 0: nine frames per turn, about 0.9 s
		 * at the 100 ms rhythm.
		 */
		private int degree_;
		final int textSize_ = 13;
		static Bitmap PROGRESSP;
		static Bitmap PROGRESSB;
		static Matrix MAT;
		static Timer timer;
	
		public Progress(Context context) {
			super(context);
			if(PROGRESSP == null)
				PROGRESSP = BitmapFactory.decodeResource(this.getResources(),R.drawable.sp_32001000_progress);
			if(PROGRESSB == null)
				PROGRESSB = BitmapFactory.decodeResource(this.getResources(),R.drawable.sp_32001000_progressb);			
			if(MAT == null)
				MAT = new Matrix();
			if(timer == null)
				timer = new Timer();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The view's size is always the background bitmap's size, whatever the measure specs
			// ask for.
			setMeasuredDimension(PROGRESSB.getWidth(), PROGRESSB.getHeight());
		}

		@Override
		public void onDraw(Canvas canvas) {			
				
	        String waitMessage = "";	        
			String valuePercent = "加载中,请稍候...";
	        
			Paint paint = new Paint();		
	        paint.setColor(Color.WHITE);
	        paint.setTextSize(CGBUtils.getSystemScaledValue(textSize_));
			// Example: a background 200 wide and a spinner 40 wide give x = 80 and y = 100 − 40 =
			// 60.
			int x = (PROGRESSB.getWidth() - PROGRESSP.getWidth()) >> 1;
			int y = (PROGRESSB.getWidth() >> 1) - PROGRESSP.getWidth();
			// setRotate replaces the previous matrix, so rotation does not build up across frames;
			// the spinner turns about its own centre and is then moved into place.
			MAT.setRotate(degree_, PROGRESSP.getWidth() >> 1,PROGRESSP.getHeight() >> 1);
			MAT.postTranslate(x, y);		
			degree_+=40;
			
			if(degree_==360){degree_=0;}			
			canvas.drawBitmap(PROGRESSB, 0, 0, paint);
			canvas.drawBitmap(PROGRESSP, MAT, paint);		
			
			// waitMessage is always empty, so a CONTEXT containing "%" moves wholly into
			// valuePercent and CONTEXT becomes "". Example: "50%" shows on the second line with an
			// empty first line. On the next frame CONTEXT holds no "%", so the default wait text
			// returns.
			if(CONTEXT != null){
				if(CONTEXT.contains("%")){
					if(waitMessage.length()<CONTEXT.length()){
						try{
							valuePercent = CONTEXT.substring(waitMessage.length());
							CONTEXT = CONTEXT.substring(0, waitMessage.length());
						}catch(Exception e){
							CGBUtils.printOutToConsole(e);
						}
						
					}
				}
			}
			
			if(CONTEXT != null){
				// The shift binds after the subtraction, giving (background width − text width) /
				// 2; for example (200 − 120) >> 1 = 40 centres the text.
				int w_ = PROGRESSB.getWidth() - (int) paint.measureText(CONTEXT) >> 1;
				// The first line's baseline is half the background height plus 26, and the second
				// line's is plus 40, both through getUserDeviceScaledValue.
				canvas.drawText(CONTEXT, w_,
						CGBUtils.getUserDeviceScaledValue((PROGRESSB.getHeight() >> 1) + 26), paint);
			}
			
			if(!valuePercent.equals("")){
				int w_ = PROGRESSB.getWidth() - (int) paint.measureText(valuePercent) >> 1;
				canvas.drawText(valuePercent, w_,
							CGBUtils.getUserDeviceScaledValue((PROGRESSB.getHeight() >> 1) + 40), paint);
			}

			// redraw after 100 ms to keep the spinner rotating
			timer.schedule(new TimerTask() {
				public void run() {
					postInvalidate();
				}
			}, 100);
		}
	}

}
