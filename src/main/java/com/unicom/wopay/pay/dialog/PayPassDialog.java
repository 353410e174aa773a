/*
 * Collects a payment password through the PassGuard secure field and sends it with MM15, reporting
 * success through the onSubmitClick callback. The constructor supplies the cipher key applied in
 * initView and the scanPayPass value sent with the entered password. The submit button is enabled
 * only while getOutput3 is above zero. Pressing it checks connectivity, shows the host's loading
 * dialog and calls MM15, whose response closes that dialog. The host context must be a
 * PassSettingActivity, since the submit and response paths cast it, and hiding or stopping the
 * dialog clears the field and the error text.
 */
package com.unicom.wopay.pay.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.account.bean.UserInfoBean;
import com.unicom.wopay.base.BaseDialog;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.pay.ui.PassSettingActivity;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.diy.MyStrengEditText;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import org.xmlpull.v1.XmlPullParser;

public class PayPassDialog extends BaseDialog {

    /**
     * Implemented by the caller and invoked with an empty string after MM15 succeeds and the
     * dialog is dismissed.
     */
    public interface onSubmitClick {
        void submitClick(String message);
    }

    /**
     * 传参
     */
    String CIPHER = "";// 返回的支付密码安全控件秘钥
    /**
     * Holds the constructor's pass1 argument, sent in the MM15 body right after the entered
     * password.
     */
    String scanPayPass = "";

    onSubmitClick dosubmit;

    public PayPassDialog(Context context, int theme, int animStyle, int flags,
                         boolean cancelable, String cipherKey, onSubmitClick dosubmit, String pass1) {
        super(context, theme, animStyle, flags, cancelable);
        this.CIPHER = cipherKey;
        this.dosubmit = dosubmit;
        scanPayPass = pass1;
    }

    MyStrengEditText passEt;
    TextView phoneTip;
    TextView errTv;
    Button submit;

    String pass = "";

    /**
     * Does nothing; the submit button has its own listener.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    protected View initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.wopay_pay_pass_input, null);
        // The license is set before the field is looked up and initialised, and the cipher key is
        // applied right after initPassGuardKeyBoard.
        MyStrengEditText.setLicense(context.getString(R.string.wopay_keybox_license_nfc));
        passEt = (MyStrengEditText) view.findViewById(R.id.pay_pass_edt);
        passEt.setEncrypt(true);
        passEt.setButtonPress(true);
        passEt.initPassGuardKeyBoard();
        passEt.setCipherKey(CIPHER);

        passEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads submit, which is assigned further down in initView; this works because the
                // watcher only runs on input, after initView has assigned it.
                if (passEt.getOutput3() > 0) {
                    submit.setEnabled(true);
                } else {
                    submit.setEnabled(false);
                }
            }
        });


        phoneTip = (TextView) view.findViewById(R.id.security_tip_tv);

        errTv = (TextView) view.findViewById(R.id.errtip_tv);
        submit = (Button) view.findViewById(R.id.tobindBtn);
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setErrorTips("");
                // Empty input shows an inline prompt instead of sending a request; with no
                // network, the loading dialog is closed again and a toast is shown.
                if (passEt.getOutput3() > 0) {
                    ((PassSettingActivity) context).showLoadingDialog();
                    if (!AndroidTools.isNetworkConnected(context)) {
                        ((PassSettingActivity) context).closeLoadingDialog();
                        ((PassSettingActivity) context).showToast(context
                                .getString(R.string.wopay_comm_network_not_connected));
                    } else {
                        MM15(passEt.getOutput4());
                    }
                } else {
                    setErrorTips("请输入支付密码");
                }

            }
        });

        showPhoneTip();

        return view;
    }

    @Override
    public void hide() {
        // Clearing on both hide and stop means a reopened dialog starts with an empty field and no
        // leftover error.
        this.passEt.clear();
        setErrorTips("");
        super.hide();
    }

    @Override
    protected void onStop() {
        this.passEt.clear();
        setErrorTips("");
        super.onStop();
    }

    /**
     * Masks the stored _201104 value by keeping its first three characters and everything from
     * index 7, so 12345678901 becomes 123****8901. A value shorter than seven characters makes
     * substring throw StringIndexOutOfBoundsException.
     */
    private void showPhoneTip() {
        String phone = prefs.getUserInfo().get_201104();
        String prefix = phone.substring(0, 3);
        String suffix = phone.substring(7);
        StringBuilder builder = new StringBuilder(prefix);
        builder.append("****");
        builder.append(suffix);
        phone = builder.toString();

        String tip = "请输入沃账户" + phone + "的支付密码";
        phoneTip.setText(tip);
        phoneTip.setTextColor(Color.BLACK);
    }

    /**
     * Posts MM15 with the _201104 value in two fields, _201101, the literal "2", the entered
     * output, scanPayPass and "1". On result code "0" it clears _201123 in the stored user info,
     * sets MyApplication.SCANPAYPASS to "done", dismisses and calls submitClick. Otherwise, the
     * server reason or a fixed fallback goes to the error text.
     */
    public void MM15(String paypass) {
        String url = RequestUrlBuild.getUrl_MM15(context);
        String word = RequestXmlBuild.getXML_MM15(context, prefs.getUserInfo().get_201104(), prefs
                .getUserInfo().get_201101(), "", "", prefs.getUserInfo().get_201104(), "2", paypass,
                scanPayPass, "1");

        XMLHttpClient req = new XMLHttpClient(context, Method.POST, url, word,
                new Response.Listener<XmlPullParser>() {
                    @Override
                    public void onResponse(XmlPullParser response) {
                        ((PassSettingActivity) context).closeLoadingDialog();
                        ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
                        if (bean == null) {
                            setErrorTips("服务器无响应.");
                        } else if (!TextUtils.isEmpty(bean.getResultcode())
                                && bean.getResultcode().equals("0")) {
                            UserInfoBean b = prefs.getUserInfo();
                            b.set_201123("");
                            prefs.setUserInfo(b);
                            MyApplication.SCANPAYPASS = "done";
                            MyLog.e("paypass", "paypass====" + prefs.getUserInfo().get_201123());
                            dismiss();
                            dosubmit.submitClick("");


                        } else {
                            String errorMsg = "系统错误";
                            if (!TextUtils.isEmpty(bean.getReason())) {
                                errorMsg = bean.getReason();
                            }
                            setErrorTips(errorMsg);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String state = VolleyErrorHelper.getMessage(error);
                String stateDesc = HttpState.getHttpStateMap().get(state);
                ((PassSettingActivity) context).closeLoadingDialog();
                // Both response paths close the loading dialog first; a state missing from
                // HttpState falls back to a fixed message.
                setErrorTips(TextUtils.isEmpty(stateDesc) ? "系统错误" : stateDesc);
            }
        });
        MyApplication.getInstance().addToRequestQueue(req, this.getClass().getName());
    }


    private void setErrorTips(String err) {
        errTv.setText(err);
    }

}
