/*
 * Shows a progress dialog with a custom layout whose image spins with an animation. Touches are
 * swallowed and the dialog is not cancelable, so it is closed through dismiss.
 */
package com.unicom.wopay.base.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.unicom.wopay.R;

public class LoadingDialog extends ProgressDialog {

    private Context ctx;
    ImageView iv_circle;

    public LoadingDialog(Context context) {
        super(context);
        this.ctx = context;

    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        this.ctx = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wopay_dialog_loading);
        iv_circle = (ImageView) findViewById(R.id.iv_circle);
        iv_circle.startAnimation(AnimationUtils.loadAnimation(ctx,
                R.anim.wopay_recharge_wait));
        setCancelable(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch so none reach the default dialog handling.
        return true;
    }

    @Override
    public void show() {
        super.show();
        // super.show creates the dialog on its first call, so iv_circle is set by now; the spin
        // restarts from the beginning on each show.
        iv_circle.clearAnimation();
        iv_circle.startAnimation(AnimationUtils.loadAnimation(ctx,
                R.anim.wopay_recharge_wait));
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onStop() {
        // Stops the spin whenever the dialog stops.
        iv_circle.clearAnimation();
        super.onStop();
    }
}
