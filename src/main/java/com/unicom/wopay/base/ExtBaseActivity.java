/*
 * Adds shared screen behaviour on top of BaseActivity: a header title and back button, a lazily
 * created loading dialog, a toast helper, a date reformatter and a two-button alert. The header
 * back button hides the soft keyboard and finishes the screen. The back key first runs goBack,
 * which cancels this screen's pending application requests and closes the loading dialog, and then
 * falls through to the default key handling.
 */
package com.unicom.wopay.base;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.base.dialog.LoadingDialog;
import com.unicom.wopay.base.dialog.MyAlertDialog;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.DateTool;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.diy.AntiOverLappedToast;

public class ExtBaseActivity extends BaseActivity {
    TextView titleTv;
    Button backBtn;
    LoadingDialog loadDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // prefs is assigned before super.onCreate, so it is already set for anything the
        // superclass runs during its onCreate.
        prefs = new MySharedPreferences(this);
        super.onCreate(savedInstanceState);

    }

    /**
     * Both header views may be absent here, so layouts without a header can still call this; the
     * title comes from a string resource.
     */
    public void initView(int textId) {
        titleTv = (TextView) findViewById(R.id.wopay_header_titleTv);
        if (titleTv != null) titleTv.setText(textId);
        backBtn = (Button) findViewById(R.id.wopay_header_backBtn);
        if (backBtn != null) backBtn.setOnClickListener(this);
    }

    /**
     * Unlike the resource-id overload, this one expects both header views to be present in the
     * layout.
     */
    public void initView(String textStr) {
        titleTv = (TextView) findViewById(R.id.wopay_header_titleTv);
        titleTv.setText(textStr);
        backBtn = (Button) findViewById(R.id.wopay_header_backBtn);
        backBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.wopay_header_backBtn) {
            // The keyboard is hidden through the focused view's window token; with no focused view
            // the step is skipped.
            if (getCurrentFocus() != null) {
                // 隐藏输入框
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus()
                                .getWindowToken(),
                        InputMethodManager.RESULT_UNCHANGED_SHOWN);
            }
            finish();
        }
    }

    /**
     * Creates the dialog once and reuses it on later calls. Back and outside touches cannot cancel
     * it, and if it is cancelled anyway the listener just dismisses it.
     */
    public void showLoadingDialog() {
        if (loadDialog == null) {
            loadDialog = new LoadingDialog(this);
            loadDialog.setCancelable(false);
            loadDialog.setCanceledOnTouchOutside(false);
            loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
        }
        loadDialog.show();
    }

    /**
     * Does nothing if the dialog was never created.
     */
    public void closeLoadingDialog() {
        if (loadDialog != null) {
            loadDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        // The key is still passed to super, so the default back handling runs after goBack.
        return super.onKeyDown(keyCode, event);
    }

    public void goBack() {
        // Pending requests are cancelled under both the fully qualified and the simple class name.
        MyApplication.getInstance().cancelPendingRequests(getClass().getName());
        MyApplication.getInstance().cancelPendingRequests(getClass().getSimpleName());
        closeLoadingDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void showToast(String str) {
        AntiOverLappedToast.showToast(this, str, 2000);
    }

    public String formatDate(String dat) {
        // Empty or null input yields DateTool's current day. Otherwise the text is parsed as
        // yyyyMMdd and written back with dashes, so eight digits become a ten-character yyyy-MM-dd
        // string.
        return TextUtils.isEmpty(dat) ? DateTool.getCurrentDay() : DateTool.dateToStr("yyyy-MM-dd", DateTool.strToDate("yyyyMMdd", dat));
    }

    public void showWopayDialog(String title, String message, String positiveBtnText, DialogInterface.OnClickListener keyListener, String negativeBtnText, DialogInterface.OnClickListener cancelListener) {
        new MyAlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(positiveBtnText, keyListener).setNegativeButton(negativeBtnText, cancelListener).create().show();
    }
}
