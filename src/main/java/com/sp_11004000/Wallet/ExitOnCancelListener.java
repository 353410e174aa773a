/*
 * Dialog cancel listener that finishes the activity with RESULT_OK, hiding the keyboard first, but
 * only when loading has failed.
 */
package com.sp_11004000.Wallet;

import android.app.Activity;
import android.content.DialogInterface;

final class ExitOnCancelListener implements DialogInterface.OnCancelListener {
    ExitOnCancelListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        // BalanceLoadTask sets loadFailed when loading the card data fails; otherwise, cancelling
        // leaves the activity open.
        if (activity.loadFailed) {
            if (activity.keyboardHandler.kbIsVisibility()) {
                activity.keyboardHandler.hideKeyBoard();
            }
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    private MainActivity activity;
}
