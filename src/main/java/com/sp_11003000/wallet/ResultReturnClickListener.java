package com.sp_11003000.wallet;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class ResultReturnClickListener implements View.OnClickListener {
    final ProvisioningActivity activity;
    private final String result;

    ResultReturnClickListener(ProvisioningActivity activity, String string) {
        this.activity = activity;
        this.result = string;
    }

    @Override
    public final void onClick(View view) {
        Intent data = new Intent();
        // The given string goes back under the extra key "result" with RESULT_OK. The
        // activity is then closed.
        data.putExtra("result", result);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
