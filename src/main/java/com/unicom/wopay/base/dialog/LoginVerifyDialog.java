/*
 * Asks for the login password in a secure-keyboard field and checks it against the stored one,
 * locking further tries after three wrong ones. The confirm button starts disabled. While the
 * dialog is shown, a broadcast receiver enables the button once the field reports input; dismiss
 * sends a close broadcast and unregisters the receiver. On a match the dialog sends a success
 * broadcast, clears the error count and time, and for the operation "open" or "close" calls the
 * host context's gesture listener before dismissing.
 */
package com.unicom.wopay.base.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.base.BaseDialog;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.ContinuationClickUtils;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.RegExpValidatorUtils;
import com.unicom.wopay.utils.broadcast.MyBroadcast;
import com.unicom.wopay.utils.diy.MyStrengEditText;
import com.unicom.wopay.utils.diy.MyToastHelper;

public class LoginVerifyDialog extends BaseDialog {
    private static final String TAG = LoginVerifyDialog.class.getSimpleName();

    TextView mobileTV;
    MyStrengEditText passEdt;
    TextView errorTipsTV;
    Button cancelBtn;
    Button confirmBtn;
    MySharedPreferences prefs;

    String operation;
    onGestrueChangeListener onGestrueChange;

    public LoginVerifyDialog(Context context, int theme, int animstyle, int gravity, boolean canceledOnTouchOutside, String operation) {
        super(context, theme, animstyle, gravity, canceledOnTouchOutside);
        // The window resizes for the soft keyboard and keeps the keyboard hidden at first.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        this.prefs = new MySharedPreferences(context);
        // Null when the host context does not implement the listener.
        this.onGestrueChange = context instanceof onGestrueChangeListener ? (onGestrueChangeListener) context : null;
        this.operation = operation;
    }

    @Override
    protected View initView() {
        MyStrengEditText.setLicense(context.getString(R.string.wopay_keybox_license_nfc));
        View view = LayoutInflater.from(context).inflate(R.layout.wopay_dialog_login_verify, null);
        mobileTV = (TextView) view.findViewById(R.id.mobileTV);
        passEdt = (MyStrengEditText) view.findViewById(R.id.passEdt);
        passEdt.setEncrypt(true);
        passEdt.setButtonPress(true);
        passEdt.setMaxLength(24);
        passEdt.initPassGuardKeyBoard();
        errorTipsTV = (TextView) view.findViewById(R.id.errorTipsTV);
        cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        confirmBtn = (Button) view.findViewById(R.id.confirmBtn);

        cancelBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);

        // Stays disabled until loginBR sees a positive input value from the field.
        confirmBtn.setEnabled(false);
        // The rule text of the stored mobile is split on spaces and shown with its middle piece
        // replaced by ****; it must have at least three pieces.
        String[] ruleStr = RegExpValidatorUtils.getRuleText(prefs.getMobile()).split(" ");
        mobileTV.setText(ruleStr[0] + " **** " + ruleStr[2]);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Every click first hides the keyboard and clears the old error, even a click that is then
        // dropped as a fast double click.
        AndroidTools.keyBoxGone(context, v);
        passEdt.StopPassGuardKeyBoard();
        setErrorTips("");
        if (!ContinuationClickUtils.isFastDoubleClick()) {
            // Without a network only a toast is shown; the click still goes on to cancel or
            // verify.
            if (!AndroidTools.isNetworkConnected(context)) {
                showToast(getContext().getString(R.string.wopay_comm_network_not_connected));
            }
            if (v.getId() == R.id.cancelBtn) {
                dismiss();

            } else if (v.getId() == R.id.confirmBtn) {
                toLogin();
            }
        }
    }

    private void setErrorTips(String tips) {
        errorTipsTV.setText(tips);
        if (TextUtils.isEmpty(tips)) {
            errorTipsTV.setVisibility(View.GONE);
        } else {
            errorTipsTV.setVisibility(View.VISIBLE);
        }
    }

    private void toLogin() {
        // Three or more errors with the last one under 30 minutes ago block the attempt. Example:
        // 12.5 minutes since the last error gives diff / 1000 / 60 = 12, so the message shows 30 -
        // 12 = 18 minutes left.
        long diff = System.currentTimeMillis() - prefs.getPassVerifyErrorTime();
        if (prefs.getPassVerifyErrorCount() >= 3 && diff < 30 * 60 * 1000L) {
            setErrorTips("您的账户已经被锁定,请" + (30 - diff / 1000 / 60) + "分钟后重试.");
        } else {
            // The lock has run out, so the count restarts at zero; the old error time stays until
            // the next result overwrites it.
            if (prefs.getPassVerifyErrorCount() >= 3) {
                prefs.setPassVerifyErrorCount(0);
            }
            final String password = passEdt.getOutput2();
            // The field's getOutput2 value is compared with the stored pass.
            if (password.equals(prefs.getPass())) {
                MyBroadcast.sendPassVerifySuccessBroadcast(context);
                prefs.setPassVerifyErrorCount(0);
                prefs.setPassVerifyErrorTime(0);
                // operation must be non-null; values other than close and open skip the listener.
                if (operation.equals("close")) {
                    onGestrueChange.closeGestrue();
                }
                if (operation.equals("open")) {
                    onGestrueChange.openGestrue();
                }
                // dismiss also sends the close broadcast, so a success sends both the success and
                // the close broadcasts.
                dismiss();

            } else {
                // Each miss adds one and stamps the time, which starts the 30-minute window.
                // Example: a first miss gives count 1 and 3 - 1 = 2 chances left, and the third
                // miss shows the lock message.
                prefs.setPassVerifyErrorCount(prefs.getPassVerifyErrorCount() + 1);
                prefs.setPassVerifyErrorTime(System.currentTimeMillis());

                if (prefs.getPassVerifyErrorCount() >= 3) {
                    setErrorTips("您的账户已经被锁定,请30分钟后重试.");
                } else {
                    setErrorTips("尊敬的用户:您输入的密码有误,您还有" + (3 - prefs.getPassVerifyErrorCount()) + "次机会");
                }
            }
        }
    }


    private void registerBroadcastReciver() {
        MyLog.e(TAG, "registerBroadcastReciver");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.unicom.wopay.utils.broadcast.textChange");
        getContext().registerReceiver(loginBR, intentFilter);
    }

    private void unRegisterBroadcastReciver() {
        MyLog.e(TAG, "unRegisterBroadcastReciver");
        // unregisterReceiver throws when the receiver is not registered; that is ignored, so
        // dismiss still completes if the receiver was never registered.
        try {
            getContext().unregisterReceiver(loginBR);
        } catch (Exception e) {
        }
    }

    BroadcastReceiver loginBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.unicom.wopay.utils.broadcast.textChange")) {
                // Enables confirm while the field's getOutput3 is above zero and disables it
                // otherwise, on each textChange broadcast.
                if (passEdt.getOutput3() > 0) {
                    confirmBtn.setEnabled(true);
                } else {
                    confirmBtn.setEnabled(false);
                }
            }
        }
    };

    private void showToast(String str) {
        MyToastHelper.makeText(context, str, MyToastHelper.LENGTH_LONG).setAnimation(R.style.toast_anim).show();
    }

    @Override
    public void show() {
        MyLog.e(TAG, "show");
        super.show();
        // The receiver is registered only after super.show and is paired with the unregister in
        // dismiss.
        registerBroadcastReciver();
    }


    @Override
    public void dismiss() {
        MyLog.e(TAG, "dismissSelf");
        MyBroadcast.sendPassVerifyCloseBroadcast(context);
        unRegisterBroadcastReciver();
        super.dismiss();
    }

    /**
     * Implemented by the host context. After a correct password, toLogin calls closeGestrue for
     * operation close and openGestrue for open.
     */
    public interface onGestrueChangeListener {

        public void closeGestrue();

        public void openGestrue();

    }
}
