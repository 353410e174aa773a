/*
 * A compound title bar that inflates a layout holding a title text and a back button into itself.
 * Back taps pass through the app-wide fast-tap guard and then reach the registered
 * OnTitleBarEventListener. setEventListener and removeEventListener switch the button's
 * clickability along with the listener.
 */
package com.sp_32002000.zhongjinghuitong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sp_32002000.zhongjinghuitong.R;
import com.sp_32002000.zhongjinghuitong.util.CommonUtils;

public class TitleBarView extends LinearLayout implements View.OnClickListener {

    public interface OnTitleBarEventListener {
        void onBackClicked();
    }

    private final String BACK = "BACK";

    private TextView title;
    private Button backButton;

    public OnTitleBarEventListener eventListener;

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view makes the inflated widgets its children; the returned view is
        // this layout itself.
        View titleView = inflater.inflate(R.layout.com_sp_32002000_titlebar_view, this, true);
        title = (TextView) titleView.findViewById(R.id.title_text);
        backButton = (Button) titleView.findViewById(R.id.back_button);
        backButton.setTag(BACK);
        // setOnClickListener also makes the button clickable, before any listener is set.
        backButton.setOnClickListener(this);
    }

    public void setTitle(String titleStr) {
        this.title.setText(titleStr);
    }

    public void showBack(boolean b) {
        if (b) {
            this.backButton.setVisibility(VISIBLE);
        } else {
            this.backButton.setVisibility(GONE);
        }
    }

    public void setEventListener(OnTitleBarEventListener listener) {
        this.eventListener = listener;
        this.backButton.setClickable(true);
    }

    public void removeEventListener() {
        this.eventListener = null;
        // With clickability off, taps on the button no longer reach onClick.
        this.backButton.setClickable(false);
    }

    @Override
    public void onClick(View v) {
        // The guard's timer is static and shared, so a tap elsewhere in the app within 500 ms also
        // drops this one.
        if(CommonUtils.isFastDoubleClick()){
            return;
        }

        // The tag marks the back button, the only view that has this object as its click listener.
        if (v.getTag().equals(BACK)) {
            eventListener.onBackClicked();
        }
    }
}
