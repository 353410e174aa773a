/*
 * A title bar compound view that inflates its layout into itself and shows a title and an optional
 * back button. Back taps reach the registered OnTitleBarEventListener, and setting or removing
 * that listener also makes the button clickable or not.
 */
package cn.sysavex.wallet.home.sp.membership;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sysavex.wallet.R;

public class TitleBarView extends LinearLayout implements View.OnClickListener {

	private TextView title;
	private Button backButton;
	private final String BACK = "BACK";

	public interface OnTitleBarEventListener {
		void onBackClicked();
	}

	public OnTitleBarEventListener eventListener;

	public TitleBarView(Context context, AttributeSet attrs) {

		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true the layout's children join this LinearLayout, and the returned
		// view is this view itself.
		View layoutView = inflater.inflate(R.layout.com_sp_membership_titlebar_view, this, true);

		title = (TextView) layoutView.findViewById(R.id.title_text);


		backButton = (Button) layoutView.findViewById(R.id.back_button);

		backButton.setTag(BACK);
		backButton.setOnClickListener(this);
	}

	public void setTitle(String titleStr) {
		title.setText(titleStr);
	}

	/**
	 * GONE, unlike INVISIBLE, also frees the button's space in the bar.
	 */
	public void showBack(boolean flag) {
		if(flag) {
			backButton.setVisibility(View.VISIBLE);
		} else {
			backButton.setVisibility(View.GONE);
		}
	}

	public void setEventListener(OnTitleBarEventListener listener){
		eventListener = listener;
		backButton.setClickable(true);
	}

	public void removeEventListener(){
		eventListener = null;
		backButton.setClickable(false);
	}

	@Override
	public void onClick(View v) {
	// Taps that the external fast-double-click check flags are dropped before the tag is read.
	if (!com.sp_32002000.zhongjinghuitong.util.CommonUtils.isFastDoubleClick()) {
			Object tag = v.getTag();
			if (tag.equals(BACK) && eventListener != null) {
				// Only the back button carries the BACK tag; taps are ignored until
				// setEventListener has been called.
				eventListener.onBackClicked();
			}
		}
	}
}
