/*
 * Opens ProvisioningActivity from TestEntranceActivity with an explicit intent carrying no extras
 * when the bound view is clicked.
 */
package com.sp_11003000.wallet;

import android.content.Intent;
import android.view.View;

final class OpenProvisioningClickListener implements View.OnClickListener {
    final TestEntranceActivity activity;

    OpenProvisioningClickListener(TestEntranceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent();
        intent.setClass(this.activity, ProvisioningActivity.class);
        this.activity.startActivity(intent);
    }
}
