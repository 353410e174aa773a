/*
 * Shows a security warning that the user cannot cancel, with a text message and one button. The
 * operation string decides which screen the button opens: "pay" opens SafeUpdatePayPassActivity,
 * "login" opens SafeUpdateLoginPassActivity, and "account" opens NewSafeAccountActivity. The
 * constructor stores the message and the operation, and initView puts the message into the
 * TextView and wires the button.
 */
package com.unicom.wopay.base.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.account.ui.NewSafeAccountActivity;
import com.unicom.wopay.account.ui.SafeUpdateLoginPassActivity;
import com.unicom.wopay.account.ui.SafeUpdatePayPassActivity;
import com.unicom.wopay.base.BaseDialog;

public class SecurityTipDialog extends BaseDialog {
    Button done;
    TextView tip;
    String content;
    String operation;

    public SecurityTipDialog(Context context, int theme, int animation, int gravity, boolean cancle, String tip , String op) {
        super(context, theme, animation, gravity, cancle);
        this.content = tip;
        this.operation = op;
        // Outside touches and the back key are both disabled, so the button is the dialog's only
        // control.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected View initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.wopay_security_level_1, null);
        done = (Button)view.findViewById(R.id.modifyloginpassBtn);
        done.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because equals is called on the literal, a null operation matches nothing. Any
                // value other than the three opens no screen, and the dialog stays as it is.
                if("pay".equals(operation)) {
                    Intent intent = new Intent(context, SafeUpdatePayPassActivity.class);
                    context.startActivity(intent);
                }
                if("login".equals(operation)) {
                    Intent intent = new Intent(context, SafeUpdateLoginPassActivity.class);
                    context.startActivity(intent);
                }
                if("account".equals(operation)) {
                    Intent intent = new Intent(context, NewSafeAccountActivity.class);
                    context.startActivity(intent);
                }
            }
        });
        tip = (TextView) view.findViewById(R.id.security_tip_tv);
        // content is whatever the constructor received as tip.
        tip.setText(content);
        return view;
    }

}
