/*
 * A bottom bar of three buttons (service, event, setting) whose taps are forwarded to an
 * OnBottomBarEventListener, with number badges on the setting and event buttons. The constructor
 * inflates the layout and gives each button a string tag. It registers this view as the click
 * listener and a shared touch listener on each button. Both handlers tell the buttons apart by
 * comparing tags. showNewDot and showNewEventDot format a count into the badges, using padding and
 * text sizes fixed once at construction. setEventListener and removeEventListener switch all three
 * buttons' clickability together with the listener.
 */
package cn.sysavex.wallet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.sysavex.wallet.R;
import cn.sysavex.wallet.util.Utils;

public class BottomBarView extends LinearLayout implements View.OnClickListener {
	private static final String TAG = "BottomBarView";
	/**
	 * Tag values set on the buttons in the constructor; onTouch and onClick both compare getTag()
	 * against these, so a new button needs its own tag here and a branch in both handlers.
	 */
	private final String SERVICE = "service";
	private final String EVENT = "event";
	private final String SETTING = "setting";

	/**
	 * Null until setEventListener is called; onClick calls it without a null check.
	 */
	protected OnBottomBarEventListener eventListener;

	public Button serviceButton;
	public Button eventButton;
	public Button settingButton;

	private ImageView newImageView;
	/**
	 * The constructor overwrites these starting values with the Utils.dip2px results, so after
	 * construction they hold the converted values used by the badge methods.
	 */
	private int PADDING_LEFT = 3;
	private int PADDING_RIGHT = 3;
	private int PADDING_TOP = 3;
	private int PADDING_BOTTOM = 3;
	/**
	 * TEXTSIZE1 is used for the "99+" badge and TEXTSIZE2 for shorter counts; the constructor may
	 * replace both by density before they are converted.
	 */
	private int TEXTSIZE1 = 3;
	private int TEXTSIZE2 = 5;

	// While one button is pressed, the other two are disabled
	OnTouchListener onTouchListener = new OnTouchListener() {

		// While one button is held down, the other two are disabled so only one can be pressed at
		// a time. ACTION_UP, or ACTION_CANCEL when the touch is taken away, enables them again.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (v.getTag().equals(SERVICE)) {
					settingButton.setEnabled(false);
					eventButton.setEnabled(false);
				} else if (v.getTag().equals(EVENT)) {
					serviceButton.setEnabled(false);
					settingButton.setEnabled(false);
				} else if (v.getTag().equals(SETTING)) {
					serviceButton.setEnabled(false);
					eventButton.setEnabled(false);
				}
			}
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				if (v.getTag().equals(SERVICE)) {
					settingButton.setEnabled(true);
					eventButton.setEnabled(true);
				} else if (v.getTag().equals(EVENT)) {
					serviceButton.setEnabled(true);
					settingButton.setEnabled(true);
				} else if (v.getTag().equals(SETTING)) {
					serviceButton.setEnabled(true);
					eventButton.setEnabled(true);
				}
			}
			// Returning false leaves the event unconsumed, so the Button's own touch handling
			// still runs, giving the pressed look and the onClick callback.
			return false;
		}
	};

	private BadgeView badgeView;
	private BadgeView badgeView_event;
	private ImageView newImageView_event;
	
	public BottomBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		double density=Utils.getDensity(context);
		Log.d("TitleBarView","density is>>>"+density);
		// Exact comparison: only a density of exactly 3.0 (both sizes 3) or 2.0 (both sizes 5)
		// changes the sizes; any other value keeps 3 and 5.
		if(density==3.0)
		{   
			Log.d("BottomBarView","density>>>>3.0");
			TEXTSIZE1=3;
			TEXTSIZE2=3;
		}
		else if(density==2.0)
		{
			Log.d("BottomBarView","density>>>>2.0");
			TEXTSIZE1=5;
			TEXTSIZE2=5;
		}
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true the layout is added as children of this bar, so the returned view
		// is this bar and findViewById searches the inflated children.
		View view = layoutInflater.inflate(R.layout.bottombar_view, this, true);

		serviceButton = (Button) view
				.findViewById(R.id.button_main_bottom_service);
		serviceButton.setTag(SERVICE);
		serviceButton.setOnClickListener(this);
		serviceButton.setOnTouchListener(onTouchListener);

		eventButton = (Button) view
				.findViewById(R.id.button_main_bottom_event);
		eventButton.setTag(EVENT);
		eventButton.setOnClickListener(this);
		eventButton.setOnTouchListener(onTouchListener);

		settingButton = (Button) view
				.findViewById(R.id.button_main_bottom_setting);
		settingButton.setTag(SETTING);
		settingButton.setOnClickListener(this);
		settingButton.setOnTouchListener(onTouchListener);
		
		// Runs after the density choice so the sizes picked above are the ones converted; calling
		// Utils.dip2px on these fields again would convert twice.
		PADDING_LEFT = Utils.dip2px(context, PADDING_LEFT);
		PADDING_RIGHT = Utils.dip2px(context, PADDING_RIGHT);
		PADDING_TOP = Utils.dip2px(context, PADDING_TOP);
		PADDING_BOTTOM = Utils.dip2px(context, PADDING_BOTTOM);
		TEXTSIZE1 = Utils.dip2px(context, TEXTSIZE1);
		TEXTSIZE2 = Utils.dip2px(context, TEXTSIZE2);
		
		// Badge built with the setting button as its target, started hidden; only showNewDot makes
		// it visible.
		badgeView = new BadgeView(context, settingButton);
		badgeView.setBackgroundResource(R.drawable.badge_image);
		badgeView.toggle(false);
		badgeView.setVisibility(View.GONE);
		badgeView.setGravity(Gravity.CENTER);
		
		// Same setup for the event button's badge, which only showNewEventDot changes.
		badgeView_event = new BadgeView(context,eventButton);
		badgeView_event.setBackgroundResource(R.drawable.badge_image);
		badgeView_event.toggle(false);
		badgeView_event.setVisibility(View.GONE);
		badgeView_event.setGravity(Gravity.CENTER);
		
	}

	/**
	 * flag false only hides the badge. Above 99 it shows "99+" with padding on all four sides and
	 * TEXTSIZE1; 10 to 99 shows the digits with left and right padding and TEXTSIZE2; anything up
	 * to 9, 0 and negatives included, is framed with spaces, e.g. 7 becomes " 7 ". Example: Num
	 * 250 gives "99+", Num 42 gives "42".
	 */
	public void showNewDot(boolean flag,int Num) {
		if (flag) {
			badgeView.setVisibility(View.VISIBLE);
			if(Num>99){
				badgeView.setPadding(PADDING_LEFT, PADDING_TOP, PADDING_RIGHT,
						PADDING_BOTTOM);
				badgeView.setTextSize(TEXTSIZE1);
				badgeView.setText("99+");
			}else if(Num>9){
				badgeView.setTextSize(TEXTSIZE2);
				badgeView.setPadding(PADDING_LEFT, 0, PADDING_RIGHT,
						0);
				badgeView.setText(Num+"");
			}else{
				badgeView.setTextSize(TEXTSIZE2);
				badgeView.setPadding(PADDING_LEFT, 0, PADDING_RIGHT,
						0);
				badgeView.setText(" " + Num + " ");
			}
		} else {
			badgeView.setVisibility(View.GONE);
		}
	}
	/**
	 * Same formatting rules as showNewDot, applied to the event button's badge; e.g. Num 100 shows
	 * "99+" and Num 9 shows " 9 ".
	 */
	public void showNewEventDot(boolean flag,int Num){
		if (flag) {
			badgeView_event.setVisibility(View.VISIBLE);
			if(Num>99){
				badgeView_event.setPadding(PADDING_LEFT, PADDING_TOP, PADDING_RIGHT,
						PADDING_BOTTOM);
				badgeView_event.setTextSize(TEXTSIZE1);
				badgeView_event.setText("99+");
			}else if(Num>9){
				badgeView_event.setTextSize(TEXTSIZE2);
				badgeView_event.setPadding(PADDING_LEFT, 0, PADDING_RIGHT,
						0);
				badgeView_event.setText(Num+"");
			}else{
				badgeView_event.setTextSize(TEXTSIZE2);
				badgeView_event.setPadding(PADDING_LEFT, 0, PADDING_RIGHT,
						0);
				badgeView_event.setText(" " + Num + " ");
			}
		} else {
			badgeView_event.setVisibility(View.GONE);
		}
	}
	/**
	 * Makes the buttons clickable again after removeEventListener; set a listener before any tap,
	 * because onClick forwards to it directly.
	 */
	public void setEventListener(OnBottomBarEventListener listener) {
		eventListener = listener;
		serviceButton.setClickable(true);
		eventButton.setClickable(true);
		settingButton.setClickable(true); 
	}
	/**
	 * Clearing the listener and making the buttons not clickable go together, so taps stop
	 * reaching onClick while no listener is set.
	 */
	public void removeEventListener() {
		eventListener = null;
		serviceButton.setClickable(false);
		eventButton.setClickable(false);
		settingButton.setClickable(false);
	}
	/**
	 * Maps the tapped view's tag to one of the three callbacks; a view with any other tag is
	 * ignored.
	 */
	@Override
	public void onClick(View v) {
		if (v.getTag().equals(SERVICE)) {
			eventListener.onServiceClicked();
		} else if (v.getTag().equals(EVENT)) {
			eventListener.onEventClicked();
		} else if (v.getTag().equals(SETTING)) {
			eventListener.onSettingClicked();
		}

	}

	public interface OnBottomBarEventListener {
		/**
		 * 当服务按钮被点击的时候触发
		 */
		public void onServiceClicked();

		/**
		 * event按钮被点击的时候触发
		 */
		public void onEventClicked();

		/**
		 * setting按钮被点击的时候触发
		 */
		public void onSettingClicked();
	}
}
