/*
 * A panel that switches between two views, a main-state text view and a set-main-state layout, and
 * can animate between them. show* methods choose which of the two is visible, or hide both.
 * flipViewOnMainClicked builds a FlipAnimator over the two views, reverses it when the main state
 * is hidden, and runs it on their shared container. Taps on the set-main button reach an optional
 * listener. Touches on either state view are consumed, and each one sets the application's
 * touch-event flag.
 */
package cn.sysavex.wallet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sysavex.wallet.R;
import cn.sysavex.wallet.SysavexApplication;

public class FlipView extends LinearLayout implements View.OnClickListener{

	final TextView mainState;
	final RelativeLayout layout;
	final Button setMainButton;
	final LinearLayout setMainState;
	OnSetServiceStateEventListener eventListener;
	private Context context;
	/**
	 * Returning true consumes every touch on the two state views; each touch event, not just the
	 * first, sets the application's touch-event flag to true.
	 */
	private OnTouchListener touchListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			((SysavexApplication) context.getApplicationContext()).setTouchEventFlag(true);
			return true;
		}
	};

	public FlipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.flip_view, this, true);
		layout = (RelativeLayout) view.findViewById(R.id.relativelayout_card_detail_flip_view_main_state);
		setMainState = (LinearLayout) view.findViewById(R.id.linearlayout_card_detail_flip_view_set_main_state);
		mainState = (TextView) view.findViewById(R.id.imageview_card_detail_flip_view_main_state);
		setMainState.setOnTouchListener(touchListener);
		mainState.setOnTouchListener(touchListener);
		setMainButton = (Button) view.findViewById(R.id.button_card_detail_flip_view_set_main);
		
		// Only "SET_MAIN_BUTTON" is checked in onClick; the other two tags are set but not
		// compared in this class.
		setMainState.setTag("TWO_BUTTON");
		mainState.setTag("MAIN_STATE");
		setMainButton.setTag("SET_MAIN_BUTTON");
		
		setMainButton.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// The null check lets taps arrive before setEventListener or after removeEventListener
		// without failing.
		if (v.getTag().equals("SET_MAIN_BUTTON") && eventListener != null) {
			eventListener.onSetMainClicked();
		} 	
	}
	 
	public void setEventListener(OnSetServiceStateEventListener listener) {
		eventListener = listener;
	}
	
	public void removeEventListener() {
		eventListener = null;
	}
	
	public interface OnSetServiceStateEventListener {
		/**
		 * 当服务按钮被点击的时候触发
		 */
		public void onSetMainClicked();

	}
	
	
	/**
	 * Changes only the set-main button's clickability; the visibility of the two state views is
	 * left as it is.
	 */
	public void setMainBtnClickable(boolean flag){
		if(flag){
			setMainButton.setClickable(true);
		}else{
			setMainButton.setClickable(false);
		}
	}
	public void flipViewOnMainClicked(){
		// The pivot passed to the animator is half of mainState's current width and height, read
		// at call time.
		FlipAnimator animator = new FlipAnimator(setMainState,
				mainState, mainState.getWidth() / 2, mainState.getHeight() / 2);
		// A hidden mainState means the set-main state is showing, so the animator is reversed to
		// run the other way; the animation is started on the container layout, not on either view.
		if (mainState.getVisibility() == View.GONE) {
			animator.reverse();
		}
		layout.startAnimation(animator);
	}
	public void showNormalState() {
		setMainState.setVisibility(View.VISIBLE);
		mainState.setVisibility(View.GONE);
	}
	
	public void showMainState() {
		mainState.setVisibility(View.VISIBLE);
		setMainState.setVisibility(View.GONE);
	}
	/**
	 * Hides both state views, so neither side of the flip is shown.
	 */
	public void showNoSetMainButtonState() {
		mainState.setVisibility(View.GONE);
		setMainState.setVisibility(View.GONE);
	}

}
