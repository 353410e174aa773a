/*
 * Runs the payment-password setup screen of the credit-pay flow. Two secure-keyboard fields take
 * the password and its confirmation. The done button is enabled only while both fields hold input
 * and aggree is true. A click runs checkValue, which tests length, character mix and equality and
 * then posts an MM10 request; its reply supplies a cipher key for the second field. Logged-in
 * users then go to the account-info fragment, and others send a credit login request through mWcp
 * with this fragment as listener. bindView then opens the login fragment or shows the reusable
 * failure dialog, whose retry button resends the login.
 */
package com.unicom.wopay.creditpay.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.ContinuationClickUtils;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.Tools;
import com.unicom.wopay.utils.diy.MyStrengEditText;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

// 设置支付密码界面
@SuppressLint({"ValidFragment", "HandlerLeak"})
public class CreditPayPwdsettingFragment extends BaseFragment implements
        View.OnClickListener, OnUiResponseListener {

    // Business type sent on the login request whenever isWoClient is anything but "0", including
    // null.
    private static String BUSSINESS_TYPE = "01";

    TextView mPhoneNum;

    MyStrengEditText etPwd1;
    MyStrengEditText etPwd2;
    Button ibDone;

    String mPhone;
    String mId;
    // Set to "1" for logged-in users, otherwise read from the arguments; "0" makes the login
    // request use business type "02" instead of BUSSINESS_TYPE.
    String isWoClient;

    TextView tvTip1;

    // One of the conditions checked in changeBtn; it starts true and is not reassigned in this
    // class.
    boolean aggree = true;
    boolean pwddone = false;
    // 密码密钥
    String cipherKey = "";

    // Reference to this fragment, used as the done button's click listener.
    CreditPayPwdsettingFragment myself = this;

    // Password value from etPwd2.getOutput4(), read just before each login request so it reflects
    // the current cipher key.
    String mPwd;
    // Built lazily by showSignedfailDialog; mFailResult and the three buttons below belong to this
    // dialog.
    Dialog signedfailDialog;
    TextView mFailResult;
    Button mTryBtn;
    Button mBack;
    Button mCancleBtn;

    public CreditPayPwdsettingFragment(Context ctx) {
        super(ctx);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // fragmentSwitchListener comes from BaseFragment and must be ready before the view is
        // built.
        fragmentSwitchListener.setTitle(R.string.credit_title_creditpaypwdsetting);
        View view = inflater.inflate(R.layout.wopay_creditpay_pwdsetting, null);
        mPhoneNum = (TextView) view
                .findViewById(R.id.credit_pwd_setting_phone_tip_tv);

        // The license is set statically before either field calls initPassGuardKeyBoard.
        MyStrengEditText.setLicense(getString(R.string.wopay_keybox_license_nfc));
        etPwd1 = (MyStrengEditText) view.findViewById(R.id.credit_pay_pass_tv1);
        // Accepts only letters, digits and the symbols `~!@#$%^, and rejects input made entirely
        // of letters or entirely of those symbols: "abc123" and "123456" pass, "abcdef" and
        // "!!!!!!" fail.
        etPwd1.setMatchRegex("^(?![a-zA-Z]+$)(?![`~!@#$%^]+$)[A-Za-z0-9`~!@#$%^]+$");
        etPwd1.setEncrypt(true);
        etPwd1.setButtonPress(true);
        etPwd1.setMaxLength(24);
        etPwd1.initPassGuardKeyBoard();
        // The watcher's own pwd1 and pwd2 fields are never read; changeBtn uses the fragment
        // fields, so passing etPwd2 before it is assigned below has no effect.
        etPwd1.addTextChangedListener(new PwdSettingTextWatcher(etPwd1,
                etPwd2));

        etPwd2 = (MyStrengEditText) view.findViewById(R.id.credit_pay_pass_tv2);
        etPwd2.setMatchRegex("^(?![a-zA-Z]+$)(?![`~!@#$%^]+$)[A-Za-z0-9`~!@#$%^]+$");
        etPwd2.setEncrypt(true);
        etPwd2.setButtonPress(true);
        etPwd2.setMaxLength(24);
        etPwd2.initPassGuardKeyBoard();
        etPwd2.addTextChangedListener(new PwdSettingTextWatcher(etPwd1,
                etPwd2));

        tvTip1 = (TextView) view.findViewById(R.id.credit_pwdsetting_tip1_tv);

        ibDone = (Button) view.findViewById(R.id.credit_pay_pass_done_ib);
        // The button starts disabled and is enabled by changeBtn once both fields have input.
        ibDone.setEnabled(false);
        ibDone.setOnClickListener(myself);



        // Must run after mPhoneNum is found, because loadData writes the phone number into it.
        loadData();
        return view;
    }

    // Re-evaluates the done button after every edit of the field it is attached to.
    class PwdSettingTextWatcher implements TextWatcher {

        MyStrengEditText pwd1;
        MyStrengEditText pwd2;

        public PwdSettingTextWatcher(MyStrengEditText pwd1,
                                     MyStrengEditText pwd2) {
            this.pwd1 = pwd1;
            this.pwd2 = pwd2;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            changeBtn();
        }

    }

    // Uses getOutput3() > 0 on both fields as "has input"; the listener is set again each time the
    // button is enabled.
    private void changeBtn() {
        if (etPwd1.getOutput3() > 0 && etPwd2.getOutput3() > 0 && aggree) {
            ibDone.setEnabled(true);
            ibDone.setOnClickListener(myself);
        } else {
            ibDone.setEnabled(false);
        }
    }

    // Logged-in state (1) reads phone and customer number from preferences. Otherwise the
    // arguments must exist and hold credit_phone, credit_iswoclient and credit_id. mId is passed
    // through Tools.deleteSpace in both cases.
    private void loadData() {
        if (myPrefs.getLoginState() == 1) {
            mPhone = myPrefs.getMobile();
            isWoClient = "1";
            mPhoneNum.setText(mPhone);
            mId = Tools.deleteSpace(myPrefs.getCreditCustomerNo());
        } else {
            mPhone = getArguments().getString("credit_phone");
            isWoClient = getArguments().getString("credit_iswoclient");
            mPhoneNum.setText(mPhone);
            mId = Tools.deleteSpace(getArguments().getString("credit_id"));
        }
    }

    @Override
    public void closeLoadingProgressDialog() {
        // Responses can arrive after the fragment is detached, so a missing activity skips the
        // close.
        if (getActivity() != null) {
            ((CreditPayActivity) getActivity()).closeLoadingDialog();
        }


    }

    @Override
    public void showToast(String tip) {
        Toast.makeText(getActivity(), tip, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void bindView(HashMap<String, String> map) {
        // The map must hold return_resultcode, because equals is called on its value. "0" opens
        // the login fragment with mark "002"; any other code shows the failure dialog.
        if (!map.get("return_resultcode").equals("0")) {
            showSignedfailDialog(false, map.get("return_reason"));
        } else {
            CreditWoPayLoginFragment frag = new CreditWoPayLoginFragment(
                    getActivity());
            Bundle bundle2 = new Bundle();
            bundle2.putString("credit_phone", mPhone);
            bundle2.putString("credit_id", mId);
            bundle2.putString("mark", "002");
            frag.setArguments(bundle2);
            fragmentSwitchListener.fragmentSwitch(frag);

        }

    }

    @Override
    public void onClick(View v) {
        // 判断是否为快速点击,true快速，false不快速
        if (!ContinuationClickUtils.isFastDoubleClick() && v.getId() == R.id.credit_pay_pass_done_ib) {
            checkValue();
        }
    }

    private void showWaitDialog() {
        ((CreditPayActivity) getActivity()).showLoadingDialog();
    }

    // Checks run in order and the first failure's message is shown: an empty field gives the first
    // message, and "abc12" (5) gives the length message. "abcdef" fails the regex check. The
    // 24-character limit comes from setMaxLength, not from here. Only when all checks pass is MM10
    // called; onClick ignores the returned flag.
    private boolean checkValue() {
        boolean result = false;
        if (etPwd1.getOutput3() <= 0) {
            showRemind(tvTip1, "请输入支付密码");
        } else if (etPwd1.getOutput3() < 6) {
            showRemind(tvTip1, "6-24位，太长太短都不好哦");
        } else if (!etPwd1.checkMatch()) {
            showRemind(tvTip1, "不能全为字母或符号哦");
        } else if (!etPwd1.getOutput2().equals(etPwd2.getOutput2())) {
            showRemind(tvTip1, "两遍输入不一样哦");
        } else {
            MM10();

            result = true;
        }
        return result;
    }

    // Makes the tip visible; the MM10 callbacks set tvTip1's text without doing so.
    public void showRemind(TextView tvRemind, String remind) {
        tvRemind.setVisibility(View.VISIBLE);
        tvRemind.setText(remind);
    }

    // Posts MM10 with "8" and the phone with spaces removed, showing the loading dialog until a
    // reply or error. A null bean, a non-"0" result code or an empty result list only writes a
    // message to tvTip1 and sends no login request.
    private void MM10() {
        ((CreditPayActivity) getActivity()).showLoadingDialog();
        String url = RequestUrlBuild.getUrl_MM10(getActivity());
        String word = RequestXmlBuild.getXML_MM10(getActivity(), "8", Tools.deleteSpace(mPhone));
        XMLHttpClient req = new XMLHttpClient(getActivity(),Request.Method.POST, url, word, new Response.Listener<XmlPullParser>() {
            @Override
            public void onResponse(XmlPullParser response) {
                ((CreditPayActivity) getActivity()).closeLoadingDialog();
                ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
                if (bean == null) {
                    tvTip1.setText("服务器无响应.");
                } else {
                    if (TextUtils.isEmpty(bean.getResultcode()) || !bean.getResultcode().equals("0")) {
                        String errorMsg = "系统错误";
                        if (!TextUtils.isEmpty(bean.getReason())) {
                            errorMsg = bean.getReason();
                        }
                        tvTip1.setText(errorMsg);
                    } else {
                        if (bean.getResults() != null && bean.getResults().size() > 0) {

                            HashMap<String, String> map = bean.getResults().get(0);
                            // Key 201101 of the first result row; if it is absent, an empty key is
                            // set. It must be set on etPwd2 before getOutput4() is read below.
                            cipherKey = map.containsKey("201101") ? map.get("201101") : "";
                            etPwd2.setCipherKey(cipherKey);
                            MyLog.e("TAG", "cipherKey received");

                            // Logged-in users skip the login request and go straight to the
                            // account-info fragment with mark "001".
                            if (1 == myPrefs.getLoginState()) {// 登陆态
                                Bundle bundle = new Bundle();
                                CreditAccountInfoFragment frag = new CreditAccountInfoFragment(
                                        context);
                                bundle.putString("mark", "001");
                                frag.setArguments(bundle);
                                fragmentSwitchListener.fragmentSwitch(frag);
                            } else if (hasNetWork(ibDone) && getActivity() != null) {
                                showWaitDialog();
                                mPwd = etPwd2.getOutput4();
                                if ("0".equals(isWoClient)) {
                                    mWcp.sendCreditWoLoginRequest(Tools.deleteSpace(mPhone), mId,
                                            mPwd, "02", CreditPayPwdsettingFragment.this);
                                } else {
                                    mWcp.sendCreditWoLoginRequest(Tools.deleteSpace(mPhone), mId,
                                            mPwd, BUSSINESS_TYPE, CreditPayPwdsettingFragment.this);
                                }
                            }
                        } else {
                            String errorMsg = "系统未返回数据";
                            tvTip1.setText(errorMsg);
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ((CreditPayActivity) getActivity()).closeLoadingDialog();
                // The Volley error is mapped to a message through HttpState's table; an unmapped
                // state gives a null toast text.
                String state = VolleyErrorHelper.getMessage(error);
                String errorMsg = HttpState.getHttpStateMap().get(state);
                MyLog.e("TAG", "state:"+state+"===errorMsg:"+errorMsg);
                showToast(errorMsg);
            }
        });
        // Queued under the tag "TAG" on the application-wide request queue.
        MyApplication.getInstance().addToRequestQueue(req, "TAG");
    }

    public void showSignedfailDialog(Boolean cancelAble, String textview) {
        // The dialog is built only once. Later calls reuse it, so cancelAble keeps its first
        // value.
        if (signedfailDialog == null) {
            LayoutInflater inflater = LayoutInflater.from(this.getActivity());
            View view = inflater
                    .inflate(R.layout.wopay_creditpay_signed_fail, null);
            View layout1 = view.findViewById(R.id.wopay_creditpay_signed_fail);
            mFailResult = (TextView) view.findViewById(R.id.wopay_creditpay_signed_failreason_tip);
            mFailResult.setText(textview);

            // Draws a 1-pixel black outline as the cancel button's background.
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setStroke(1, Color.BLACK);
            mCancleBtn = (Button) view
                    .findViewById(R.id.wopay_creditpay_signed_cancel_btn);
            mCancleBtn.setBackgroundDrawable(shape);
            mCancleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    signedfailDialog.dismiss();

                }
            });

            mTryBtn = (Button) view
                    .findViewById(R.id.wopay_creditpay_signed_retry_btn);
            mTryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Retry re-reads etPwd2's output and uses the same isWoClient branch as the
                    // first login attempt.
                    signedfailDialog.dismiss();
                    showWaitDialog();
                    mPwd = etPwd2.getOutput4();
                    if ("0".equals(isWoClient)) {
                        mWcp.sendCreditWoLoginRequest(Tools.deleteSpace(mPhone), mId,
                                mPwd, "02", CreditPayPwdsettingFragment.this);
                    } else {
                        mWcp.sendCreditWoLoginRequest(Tools.deleteSpace(mPhone), mId,
                                mPwd, BUSSINESS_TYPE, CreditPayPwdsettingFragment.this);
                    }
                }
            });
            mBack = (Button) view.findViewById(R.id.wopay_credit_singedfaile_backBtn);
            mBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    signedfailDialog.dismiss();
                }
            });


            signedfailDialog = new Dialog(this.getActivity(), R.style.myFullHeightWhiteDialog);
            signedfailDialog.setCancelable(cancelAble);
            // The dialog content is the inner layout1 view, not the inflated root.
            signedfailDialog.setContentView(layout1);

        }
        // Runs on every call, so a reused dialog shows the latest reason; show() is skipped if the
        // dialog is already visible.
        mFailResult.setText(textview);
        if (!signedfailDialog.isShowing()) {
            signedfailDialog.show();
        }


    }

}
