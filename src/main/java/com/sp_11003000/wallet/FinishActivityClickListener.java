package com.sp_11003000.wallet;

import android.view.View;

final class FinishActivityClickListener implements View.OnClickListener {
    final MainActivity activity;

    FinishActivityClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // -1 is Activity.RESULT_OK. It is set before finish() so the caller receives it.
        this.activity.setResult(-1);
        this.activity.finish();
    }
}
