/*
 * Click handler that hides the soft keyboard if it is visible, then finishes the activity with
 * RESULT_CANCELED.
 */
package com.sp_11004000.Wallet;

import android.app.Activity;
import android.view.View;

final class ExitClickListener implements View.OnClickListener {
    ExitClickListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        if (activity.keyboardHandler.kbIsVisibility()) {
            activity.keyboardHandler.hideKeyBoard();
        }
        // The result is set before finish() so that the caller receives it.
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }

    private MainActivity activity;
}
