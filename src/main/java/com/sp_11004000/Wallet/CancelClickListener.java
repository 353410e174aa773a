/*
 * Click handler that only cancels the activity's noticeDialog and leaves the activity open.
 */
package com.sp_11004000.Wallet;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    CancelClickListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        activity.noticeDialog.cancel();
    }

    private MainActivity activity;
}
