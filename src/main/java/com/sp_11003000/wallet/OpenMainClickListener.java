/*
 * Starts MainActivity from TestEntranceActivity when clicked. It passes a fixed hex application id
 * string in the intent under the CommonConstants.appId extra key.
 */
package com.sp_11003000.wallet;

import android.content.Intent;
import android.view.View;

import com.sp_11003000.common.CommonConstants;

final class OpenMainClickListener implements View.OnClickListener {
    final TestEntranceActivity activity;

    OpenMainClickListener(TestEntranceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent();
        intent.setClass(this.activity, MainActivity.class);
        intent.putExtra(CommonConstants.appId, "A0000003330101010003020000000201");
        this.activity.startActivity(intent);
    }
}
