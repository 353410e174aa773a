package com.sp_11003000.wallet;

import android.app.Activity;
import android.view.View;

final class FinishActivityClickListener implements View.OnClickListener {
    final MainActivity activity;

    FinishActivityClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // RESULT_OK is set before finish() so the caller receives it.
        this.activity.setResult(Activity.RESULT_OK);
        this.activity.finish();
    }
}
