/*
 * Collects a phone number typed by the user, validates it and routes to the next screen. A click
 * on the next button runs checkInputVal, which returns a status code. Empty or wrong-length input
 * shows a one-button notice dialog, a number outside the accepted prefixes goes to
 * skipFailActivity, and a valid number is handed to ConfigureSIMActivity. The flags isNeedFinish
 * and isNeedKillProcess are set when a dialog is shown and read by that dialog's listener when its
 * button is pressed.
 */
package cn.sysavex.wallet.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.sysavex.wallet.BaseActivity;
import cn.sysavex.wallet.R;
import cn.sysavex.wallet.dialog.Dialogs;
import cn.sysavex.wallet.dialog.NoticeDialogListener;
import cn.sysavex.wallet.util.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ManualInputPhoneNumberActivity extends BaseActivity {

    private EditText userId;
    private Button phonenumbernext_button;
    private Dialogs.NoticeOneBtnDialog noticeOneBtnDialog;

    /**
     * Set by showNoticeOneBtnDialog and read in onPositiveClick to decide whether confirming the
     * dialog closes the screen; isNeedKillProcess only matters when isNeedFinish is true.
     */
    private boolean isNeedFinish = false;
    private boolean isNeedKillProcess = false;

    /**
     * Status codes returned by checkInputVal; 0 means the input passed every check.
     */
    private static final int NO_USER_ID = 3;
    private static final int NOT_AVALABLE_USER_ID_LENGTH = 4;
    private static final int NOT_AVALABLE_USER_ID = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manualinputphonenumber);

        userId = (EditText) findViewById(R.id.phonenumber_edit);
        phonenumbernext_button = (Button) findViewById(R.id.phonenumbernext_button);

        phonenumbernext_button.setOnClickListener(nextonClickListener);
    }

    private View.OnClickListener nextonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When Utils.isFastDoubleClick() returns true the click is ignored and nothing is
            // validated or started.
            if (Utils.isFastDoubleClick()) {
                return;
            }

            // Empty and wrong-length input keep the user on this screen with a dialog whose flags
            // are both false, so confirming only dismisses it. A number with an unaccepted prefix
            // leaves through the failure path instead.
            if (checkInputVal() == NO_USER_ID) {
                showNoticeOneBtnDialog(getString(R.string.user_id_should_be_inputted), false, false);
            } else if (checkInputVal() == NOT_AVALABLE_USER_ID_LENGTH) {
                showNoticeOneBtnDialog(getString(R.string.user_id_length_is_unavailable), false, false);
            } else if (checkInputVal() == NOT_AVALABLE_USER_ID) {
                skipFailActivity(getString(R.string.new_user_id_no_unicom_number));
            } else {
                // Passes the trimmed number as the customerId extra and finishes this activity, so
                // Back from the next screen does not return here.
                Intent intent = new Intent(ManualInputPhoneNumberActivity.this, ConfigureSIMActivity.class);
                intent.putExtra("customerId", userId.getText().toString().trim());
                startActivity(intent);
                ManualInputPhoneNumberActivity.this.finish();
            }
        }
    };

    private NoticeDialogListener noticeOneBtnDialogListener = new NoticeDialogListener() {
        @Override
        public void onPositiveClick() {
            if (noticeOneBtnDialog != null) {
                noticeOneBtnDialog.dismiss();
            }

            // With both flags false, confirming only dismisses the dialog. With isNeedFinish true
            // this activity is closed, and if isNeedKillProcess is also true the whole app process
            // is ended instead.
            if (isNeedFinish) {
                if (isNeedKillProcess) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                } else {
                    finish();
                }
            }
        }

        @Override
        public void onNegativeClick() {

        }
    };

    /**
     * Checks run in order and the first failure wins: "" gives NO_USER_ID, "1301234" (7 digits)
     * gives NOT_AVALABLE_USER_ID_LENGTH, "13912345678" fails the prefix test and gives
     * NOT_AVALABLE_USER_ID, and "13012345678" gives 0. The pattern is only tried on 11-character
     * input.
     */
    private int checkInputVal() {
        return "".equals(userId.getText().toString().trim()) ? NO_USER_ID :
                userId.getText().toString().trim().length() != 11 ? NOT_AVALABLE_USER_ID_LENGTH :
                        !isValidUserId(userId.getText().toString().trim()) ? NOT_AVALABLE_USER_ID : 0;
    }

    private void showNoticeOneBtnDialog(String msg, boolean isFinish, boolean isKillProcess) {
        // Nothing is shown while the activity is finishing. The flags are stored before the dialog
        // is built so the listener sees the values for this dialog. commitAllowingStateLoss lets
        // the transaction go through even after the activity state has been saved.
        if (!isFinishing()) {
            isNeedFinish = isFinish;
            isNeedKillProcess = isKillProcess;
            noticeOneBtnDialog = Dialogs.NoticeOneBtnDialog.newInstance(getString(R.string.dialog_button_name_confirm), "", msg);
            noticeOneBtnDialog.setNoticeDialogListener(noticeOneBtnDialogListener);
            noticeOneBtnDialog.setCancelable(false);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(noticeOneBtnDialog, "INFO_DIALOG_TAG");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * 手机号认证规则 -- 该处规则只适用于联通用户
     */
    private boolean isValidUserId(String userId) {
        // With matches() the whole string must fit: a leading 1, one or more of the listed
        // two-digit groups, then only digits. For "13012345678", 1 + "30" + "12345678" matches;
        // "13912345678" fails because "39" is not listed.
        String USERID_PATTERN = "1(30|31|32|35|55|56|85|86|75|76|70)+\\d*$";
        Pattern pattern = Pattern.compile(USERID_PATTERN);
        Matcher matcher = pattern.matcher(userId);
        return matcher.matches();
    }

    public void skipFailActivity(String msg){
        // The error text reaches MainActivity through the application object rather than the
        // intent. MainActivity is started with HOMESTATE set and this screen is closed.
        application.setError_msg(msg);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("HOMESTATE", true);
        startActivity(intent);
        finish();
    }
}
