/*
 * A sliding on/off switch drawn from bitmaps, with a knob the user drags along a background.
 * onTouch records the finger's x position and redraws while moving. On release it sets the state
 * from which half of the background the finger is on. It notifies onToggleStateConfirm only when
 * that state differs from the last confirmed one. The caller then calls stateConfirm to store the
 * new state and receive onToggleState. onDraw places the knob from the drag position while sliding
 * and from the current state otherwise. The view is always measured to the background bitmap's
 * size.
 */
package cn.sysavex.wallet.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.sysavex.wallet.R;

public class ToggleView extends View implements View.OnTouchListener {

	private Bitmap bkgSwitchOn; //开关打开的背景
	private Bitmap bkgSwitchOff; //开关关闭的背景
	private Bitmap btnSlip; //开关滑动按钮
	
	/**
	 * rectOn puts the knob flush with the right end of the background and rectOff at the left end;
	 * onDraw reads only their left edges.
	 */
	private Rect rectOn;
	private Rect rectOff;
	private OnToggleStateListener toggleStateListener; 
	
	/**
	 * toggleStateOn is the state shown now; proToggleState is the last state committed by
	 * stateConfirm or isPause, and release compares against it.
	 */
	public boolean toggleStateOn;
	private boolean proToggleState;
	private boolean isSlipping; //是否正在滑动
	public float currentX; //当前横坐标
	private float proX; //之前的横坐标

	public ToggleView(Context context) {
		super(context);
		init(context);
	}

	public ToggleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		bkgSwitchOn = BitmapFactory.decodeResource(getResources(), R.drawable.bkg_switch);
		bkgSwitchOff = BitmapFactory.decodeResource(getResources(), R.drawable.bkg_switch);
		btnSlip = BitmapFactory.decodeResource(getResources(), R.drawable.btn_slip);
		
		rectOn = new Rect(bkgSwitchOn.getWidth() - btnSlip.getWidth(), 0,
				bkgSwitchOn.getWidth(), btnSlip.getHeight());
		rectOff = new Rect(0, 0, btnSlip.getWidth(), btnSlip.getHeight());
		
		setOnTouchListener(this);
	}
	/**
	 * Sets both the shown and the committed state without redrawing or notifying the listener.
	 */
	public void isPause (boolean toggleFlag,boolean proToggleFlag ) {
		toggleStateOn = toggleFlag;
		proToggleState = proToggleFlag;
		
	}
	public void setOnToggleStateListener(OnToggleStateListener listener) {
		toggleStateListener = listener;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			currentX = event.getX();
			isSlipping = true;
			invalidate();
			break;
		case MotionEvent.ACTION_DOWN:
			// A press beyond the background's width or height returns false, so the rest of that
			// gesture is not delivered here.
			if (event.getX() > bkgSwitchOn.getWidth()
					|| event.getY() > bkgSwitchOn.getHeight()) {
				return false;
			}
			proX = event.getX();
			currentX = proX;
			isSlipping = false;
			break;
		case MotionEvent.ACTION_UP:
			isSlipping = false;
			invalidate();
			// Integer half of the background width: with width 100, a release at x 49 turns the
			// switch off and at x 50 turns it on; a tap without movement uses the press position.
			if (currentX < (bkgSwitchOn.getWidth() / 2)) {
				toggleStateOn = false;
			} else {
				toggleStateOn = true;
			}
			if (toggleStateListener != null) {  
				// The confirm callback fires only on a real change; stateConfirm must then be
				// called to store it, otherwise every later release is compared with the old
				// value.
				if (toggleStateOn!=proToggleState) {
					toggleStateListener.onToggleStateConfirm(toggleStateOn);
					System.out.println("ToggleView---里的1111");
				}
			}
			break;
		default: 
			break;
		}
		return true;
	}
	/**
	 * Stores the shown state as committed, reports it through onToggleState and redraws;
	 * toggleStateListener must be set first.
	 */
	public void stateConfirm() {
		proToggleState = toggleStateOn;
		toggleStateListener.onToggleState(toggleStateOn);
		invalidate();
	
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Matrix matrix = new Matrix();
		Paint paint = new Paint();
		
		// The background follows currentX, the last touch position, whereas the knob below follows
		// toggleStateOn once sliding ends.
		if (currentX < (bkgSwitchOn.getWidth() / 2)) {
			canvas.drawBitmap(bkgSwitchOff, matrix, paint);
		} else {
			canvas.drawBitmap(bkgSwitchOn, matrix, paint);
		}
		
		int left_slip;
		// While sliding, the knob is centred on the finger. With background 100 and knob 40, x 70
		// gives left 50, and x 110 (past the end) gives 60.
		if (isSlipping) {
			if (currentX > bkgSwitchOn.getWidth()) {
				left_slip = bkgSwitchOn.getWidth() - btnSlip.getWidth();
			} else {
				left_slip = (int) (currentX - btnSlip.getWidth() / 2);
			}
		} else {
			if (toggleStateOn) {
				left_slip = rectOn.left;
			} else {
				left_slip = rectOff.left;
			}
		}
		
		// Keeps the knob inside the background: with the numbers above, x 10 gives -10, clamped to
		// 0, and the right limit is 100 - 40 = 60.
		if (left_slip < 0) {
			left_slip = 0;
		} else {
			if (left_slip > bkgSwitchOn.getWidth() - btnSlip.getWidth()) {
				left_slip = bkgSwitchOn.getWidth() - btnSlip.getWidth();
			}
		}
		
		canvas.drawBitmap(btnSlip, left_slip, 0, paint);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's measure specs and always takes the background bitmap's size.
		setMeasuredDimension(bkgSwitchOn.getWidth(), bkgSwitchOn.getHeight());
	}
	
	public interface OnToggleStateListener {
		public void onToggleState(boolean state);
		public void onToggleStateConfirm(boolean state);
	}
	

}
