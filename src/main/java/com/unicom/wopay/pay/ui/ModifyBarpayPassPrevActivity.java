/*
 * Offers three ways out of a pay-password screen. The back button finishes. The security-question
 * button opens ResetPassActivity and finishes this screen, so back does not return here. The call
 * button shows a bottom-anchored Call400Dialog.
 */
package com.unicom.wopay.pay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.unicom.wopay.R;
import com.unicom.wopay.base.ExtBaseActivity;
import com.unicom.wopay.base.dialog.Call400Dialog;

public class ModifyBarpayPassPrevActivity extends ExtBaseActivity {

    Button backBtn;
    Button quesBtn;
    Button callBtn;
    /**
     * Created on the first tap of the call button and reused for every later tap.
     */
    Call400Dialog callDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.wopay_modify_barpay_pass);
        super.onCreate(savedInstanceState);

        backBtn = (Button) findViewById(R.id.pass_back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        quesBtn = (Button) findViewById(R.id.accountSecurityQuestionBtn);
        quesBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ModifyBarpayPassPrevActivity.this, ResetPassActivity.class);
                startActivity(intent);
                finish();
            }
        });

        callBtn = (Button) findViewById(R.id.call400Btn);
        callBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showCallDialog();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The single dialog is dismissed before show, so repeated taps reshow that one instance rather
     * than stacking new ones.
     */
    private void showCallDialog() {
        if (callDialog == null) {
            callDialog = new Call400Dialog(this, R.style.myCommonDimDialog,
                    R.style.dialog_bottom_anim, Gravity.BOTTOM, true);
        }
        closeCallDialog();
        callDialog.show();
    }

    private void closeCallDialog() {
        if (callDialog != null) {
            callDialog.dismiss();
        }
    }
}
