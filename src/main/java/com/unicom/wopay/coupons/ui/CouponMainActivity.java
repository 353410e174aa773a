/*
 * Opens the coupon section and decides where the user goes from the Intent extras. With no true
 * isDZJAccount extra it stays and shows an ad background. Otherwise it opens
 * CouponSensitizeActivity or CouponNormalActivity depending on the conn extra, then finishes
 * itself. The back button and the system back key both end in setBackDeal, which ignores fast
 * repeated taps.
 */
package com.unicom.wopay.coupons.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.unicom.wopay.R;
import com.unicom.wopay.base.ExtBaseActivity;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.ContinuationClickUtils;
import com.unicom.wopay.utils.MyLog;

public class CouponMainActivity extends ExtBaseActivity {

    LinearLayout containerLL;
    ImageView img;

    /**
     * 返回
     */
    Button backBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden when this screen opens.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.wopay_coupon_main);
        super.onCreate(savedInstanceState);

        backBtn = (Button) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // After goBack, the keyboard is hidden if the window already has a decor view,
                // then setBackDeal may finish the activity.
                CouponMainActivity.super.goBack();
                View view = CouponMainActivity.this.getWindow()
                        .peekDecorView();
                if (view != null) {
                    InputMethodManager inputmanger = (InputMethodManager) CouponMainActivity.this
                            .getSystemService(CouponMainActivity.this.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                setBackDeal();

            }
        });
        containerLL = (LinearLayout) findViewById(R.id.content_container_ll);

        loadActivity();
    }

    protected void setBackDeal() {
        // A second tap in quick succession is ignored, so finish is not called twice.
        if (!ContinuationClickUtils.isFastDoubleClick()) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Pending requests tagged with this class name are cancelled before leaving.
        MyApplication.getInstance().cancelPendingRequests(getClass().getName());
        setBackDeal();
    }

    @SuppressLint("NewApi")
    private void loadActivity() {

        containerLL.removeAllViews();

        /** 帮我查是否有配置连接 */
        boolean connect = getIntent().getBooleanExtra("conn", false);

        // A missing extra or a false value both count as no account, so the ad background is shown
        // and this activity stays open.
        if (!this.getIntent().hasExtra("isDZJAccount") || !this.getIntent().getBooleanExtra("isDZJAccount", false)) {
            containerLL.setBackgroundResource(R.drawable.wopay_coupon_ad);
        } else {
            /** 帮我查是否有配置连接 */
            if (!connect) {
                Intent intent = new Intent(CouponMainActivity.this, CouponSensitizeActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(CouponMainActivity.this, CouponNormalActivity.class);
                startActivity(intent);
            }
            // Finishing removes this screen from the back stack, so back from the opened screen
            // does not return here.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        MyLog.e("coupon", "coupon_main_activity_onresume");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
