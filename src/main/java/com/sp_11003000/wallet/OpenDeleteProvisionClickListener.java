/*
 * Opens DeleteProvisionActivity from TestEntranceActivity with an explicit intent carrying no
 * extras when the bound view is clicked.
 */
package com.sp_11003000.wallet;

import android.content.Intent;
import android.view.View;

final class OpenDeleteProvisionClickListener implements View.OnClickListener {
    final TestEntranceActivity activity;

    OpenDeleteProvisionClickListener(TestEntranceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent();
        intent.setClass(activity, DeleteProvisionActivity.class);
        activity.startActivity(intent);
    }
}
