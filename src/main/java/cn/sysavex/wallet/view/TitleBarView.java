/*
 * A title bar with a bold title and back, inbox, more, refresh and region buttons, whose taps are
 * forwarded to an OnTitleBarEventListener. The constructor inflates the layout, tags each button
 * and registers this view as the click listener. It hides the inbox and region buttons and
 * attaches a hidden badge to the inbox red-dot image. show* methods toggle single buttons, and
 * showNewDot formats an unread count into the badge and swaps the inbox button's background.
 * onClick drops clicks that Utils.isFastDoubleClick reports and dispatches the rest by tag.
 * setEventListener and removeEventListener switch clickability together with the listener.
 */
package cn.sysavex.wallet.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sysavex.wallet.R;
import cn.sysavex.wallet.util.Utils;

public class TitleBarView extends LinearLayout implements View.OnClickListener {
	private static final String TAG = "TitleBarView";
	/**
	 * Tags set on the buttons in the constructor; onClick dispatches by comparing getTag() against
	 * them.
	 */
	private final String BACK = "BACK";
	private final String INBOX_MESSAGE = "INBOX_MESSAGE";
	private final String MORE = "MORE";
	private final String REFRESH = "REFRESH";
	private final String REGION = "REGION";

	private TextView title;
	private Button backButton;
	public Button moreButton;
	public ImageButton inboxButton;
	public Button refreshButton;
	public Button regionButton;

	private ImageView newImageView;
	/**
	 * Null until setEventListener; onClick calls it without a null check.
	 */
	public OnTitleBarEventListener eventListener;
	/**
	 * Replaced in the constructor by the Utils.dip2px results, after the density rule below has
	 * set the text sizes.
	 */
	private int PADDING_LEFT = 3;
	private int PADDING_RIGHT = 3;
	private int PADDING_TOP = 3;
	private int PADDING_BOTTOM = 3;
	private int TEXTSIZE1 = 3;
	private int TEXTSIZE2 = 5;
	private BadgeView badgeView;

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.titlebar_view, this, true);

		// The title's font comes from the asset file "WQI.ttc" and is applied in bold.
		Typeface face = Typeface.createFromAsset(getContext().getAssets(),
				"WQI.ttc");

		title = (TextView) view.findViewById(R.id.title_text);
		title.setTypeface(face, Typeface.BOLD);

		double density=Utils.getDensity(context);
		Log.d("TitleBarView","density is>>>"+density);
		// Exact comparison: only a density of exactly 3.0 (both sizes 3) or 2.0 (both sizes 5)
		// changes the sizes; any other value keeps 3 and 5.
		if(density==3.0)
		{
			Log.d("TitleBarView","density>>>>3.0");
			TEXTSIZE1=3;
			TEXTSIZE2=3;
		}
		else if(density==2.0)
		{
			Log.d("TitleBarView","density>>>>2.0");
			TEXTSIZE1=5;
			TEXTSIZE2=5;
		}
		title = (TextView) view.findViewById(R.id.title_text);

		backButton = (Button) view.findViewById(R.id.back_button);
		backButton.setTag(BACK);
		backButton.setOnClickListener(this);

		inboxButton = (ImageButton) view.findViewById(R.id.inbox_button);
		inboxButton.setTag(INBOX_MESSAGE);
		inboxButton.setOnClickListener(this);
		// The inbox starts hidden; showInbox(true) shows it together with the badge.
		inboxButton.setVisibility(View.GONE);

		// Looked up through this rather than view; both work because the layout was inflated into
		// this bar.
		newImageView = (ImageView) this
				.findViewById(R.id.imageview_inbox_message_reddot);

		moreButton = (Button) view.findViewById(R.id.more_button);
		moreButton.setTag(MORE);
		moreButton.setOnClickListener(this);

		refreshButton = (Button) view.findViewById(R.id.refresh_button);
		refreshButton.setTag(REFRESH);
		refreshButton.setOnClickListener(this);

		regionButton = (Button) view.findViewById(R.id.button_event_region);
		regionButton.setTag(REGION);
		regionButton.setOnClickListener(this);
		// Region starts hidden; showRegion controls it.
		regionButton.setVisibility(View.GONE);

		PADDING_LEFT = Utils.dip2px(context, PADDING_LEFT);
		PADDING_RIGHT = Utils.dip2px(context, PADDING_RIGHT);
		PADDING_TOP = Utils.dip2px(context, PADDING_TOP);
		PADDING_BOTTOM = Utils.dip2px(context, PADDING_BOTTOM);
		TEXTSIZE1 = Utils.dip2px(context, TEXTSIZE1);
		TEXTSIZE2 = Utils.dip2px(context, TEXTSIZE2);

		// Badge built with the red-dot image as its target, given the inbox_new background, and
		// started hidden.
		badgeView = new BadgeView(context, newImageView);
		badgeView.setBackgroundResource(R.drawable.inbox_new);
		badgeView.toggle(false);
		badgeView.setVisibility(View.GONE);
		badgeView.setGravity(Gravity.CENTER);
	}

	public void setTitle(String titleStr) {
		title.setText(titleStr);
	}

	public void showBack(boolean flag) {
		if (flag) {
			backButton.setVisibility(View.VISIBLE);
		} else {
			backButton.setVisibility(View.GONE);
		}
	}

	public void showMore(boolean flag) {
		if (flag) {
			moreButton.setVisibility(View.VISIBLE);
		} else {
			moreButton.setVisibility(View.GONE);
		}
	}

	public void showRefresh(boolean flag) {
		if (flag) {
			refreshButton.setVisibility(View.VISIBLE);
		} else {
			refreshButton.setVisibility(View.GONE);
		}
	}

	/**
	 * The button and badge change together, so showInbox(true) makes the badge visible even if
	 * showNewDot has not set a count yet.
	 */
	public void showInbox(boolean flag) {
		if (flag) {
			inboxButton.setVisibility(View.VISIBLE);
			badgeView.setVisibility(View.VISIBLE);
		} else {
			inboxButton.setVisibility(View.GONE);
			badgeView.setVisibility(View.GONE);
		}
	}

	public void showRegion(boolean flag) {
		if (flag) {
			regionButton.setVisibility(View.VISIBLE);
		} else {
			regionButton.setVisibility(View.GONE);
		}
	}

	/**
	 * flag true shows the red dot and badge and gives the inbox button the close selector. Counts
	 * above 99 show "99+" with four-side padding and TEXTSIZE1; 10 to 99 show the digits; anything
	 * up to 9, 0 included, is framed with spaces, e.g. 3 becomes " 3 ".
	 */
	public void showNewDot(boolean flag, int Num) {
		if (flag) {
			newImageView.setVisibility(View.VISIBLE);
			badgeView.setVisibility(View.VISIBLE);
			inboxButton.setBackgroundResource(R.drawable.selector_inbox_close_button);
			if (Num > 99) {
				badgeView.setPadding(PADDING_LEFT, PADDING_TOP, PADDING_RIGHT,
						PADDING_BOTTOM);
				badgeView.setTextSize(TEXTSIZE1);
				badgeView.setText("99+");
			} else if (Num > 9) {
				badgeView.setTextSize(TEXTSIZE2);
				badgeView.setPadding(PADDING_LEFT, 0, PADDING_RIGHT, 0);
				badgeView.setText(Num + "");
			} else {
				badgeView.setTextSize(TEXTSIZE2);
				badgeView.setPadding(PADDING_LEFT, 0, PADDING_RIGHT, 0);
				badgeView.setText(" " + Num + " ");
			}
		} else {
			// flag false switches to the open selector and hides the badge; newImageView's
			// visibility is not changed here.
			inboxButton.setBackgroundResource(R.drawable.selector_inbox_open_button);
			badgeView.setVisibility(View.GONE);
		}
	}

	/**
	 * 动态设置事件监听
	 * 
	 * @param listener
	 */
	public void setEventListener(OnTitleBarEventListener listener) {
		// Restores clickability of all five buttons removed by removeEventListener; set a listener
		// before any tap, since onClick forwards to it directly.
		eventListener = listener;
		inboxButton.setClickable(true);
		backButton.setClickable(true);
		moreButton.setClickable(true);
		regionButton.setClickable(true);
		refreshButton.setClickable(true);
	}

	/**
	 * The listener is cleared and all five buttons made not clickable together, so taps stop
	 * reaching onClick while no listener is set.
	 */
	public void removeEventListener() {
		eventListener = null;
		inboxButton.setClickable(false);
		backButton.setClickable(false);
		moreButton.setClickable(false);
		regionButton.setClickable(false);
		refreshButton.setClickable(false);
	}

	@Override
	public void onClick(View v) {
		// A click that Utils.isFastDoubleClick reports is dropped entirely; no callback runs.
		if (!Utils.isFastDoubleClick()) {
			if (v.getTag().equals(BACK)) {
				eventListener.onBackClicked();
			} else if (v.getTag().equals(INBOX_MESSAGE)) {
				eventListener.onInboxClicked();
			} else if (v.getTag().equals(MORE)) {
				// More, region and refresh pass the tapped view to the listener; back and inbox do
				// not.
				eventListener.onMoreClicked(v);
			} else if (v.getTag().equals(REGION)) {
				eventListener.onRegionClicked(v);
			}else if (v.getTag().equals(REFRESH)) {
				eventListener.onRefreshClicked(v);
			}
		}
	}

	public interface OnTitleBarEventListener {

		/**
		 * 当返回按钮被点击的时候触发
		 */
		public void onBackClicked();

		/**
		 * 当更多按钮被点击的时候触发
		 * 
		 * @param v
		 */
		public void onMoreClicked(View v);

		/**
		 * 当收件箱按钮被点击的时候触发
		 */
		public void onInboxClicked();

		public void onRegionClicked(View v);
		
		public void onRefreshClicked(View v);
	}
}
