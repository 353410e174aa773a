/*
 * Resets the payment password in three network steps. It fetches a cipher key for the encrypted
 * password field, requests an SMS verification code, then submits that code with the encrypted
 * password. On success it opens PassSettingActivity with the password output and the cipher key.
 * The password field and the countdown timer together decide when the get-code button is enabled,
 * and the length of the code field decides when submit is enabled. virifyCodeIndex, set by the
 * code request, links that request to the submit call. Every response closes the loading dialog
 * and reports failures through the inline error tip or a toast.
 */
package com.unicom.wopay.pay.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.base.ExtBaseActivity;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.diy.MyEditText;
import com.unicom.wopay.utils.diy.MyStrengEditText;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class ResetPassActivity extends ExtBaseActivity
{
    private static final String TAG = ResetPassActivity.class.getSimpleName();
    Handler handler = new Handler();
    Button getVifiryCodeBtn;
    MyEditText vifiryCodeEdt;
    MyStrengEditText payPassEdt;
    /**
     * Value of key "201101" from a successful code request; it stays null until then, and
     * pageCheck refuses to submit while it is empty.
     */
    String virifyCodeIndex;
    Button submitBtn;
    Button backBtn;
    /**
     * Filled by loadCipherKey and passed both to the password field and to the next screen; it
     * stays empty if that request fails.
     */
    String cipherKey = "";
    TextView errTip, tip1, tip2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.wopay_account_reset_pay_pass);
        super.onCreate(savedInstanceState);
        initView(R.string.wopay_reset_qrcode_pass);
        MyStrengEditText.setLicense(getString(R.string.wopay_keybox_license_nfc));
        payPassEdt = (MyStrengEditText) findViewById(R.id.payPassEdt);
        // Encryption and a 24-character cap are set before the keyboard is initialised, so they
        // are in place before any digit is typed.
        payPassEdt.setEncrypt(true);
        payPassEdt.setMaxLength(24);
        payPassEdt.initPassGuardKeyBoard();

        vifiryCodeEdt = (MyEditText) findViewById(R.id.vifiryCodeEdt);
        vifiryCodeEdt.setRule(10);
        vifiryCodeEdt.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Typing in the code field first stops the password keyboard, so only one input method is
        // active at a time.
        vifiryCodeEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                payPassEdt.StopPassGuardKeyBoard();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Submit is enabled only at exactly seven characters, so a six- or eight-digit
                // entry leaves it disabled.
                if (s.toString().length() == 7) {
                    submitBtn.setEnabled(true);
                }else{
                    submitBtn.setEnabled(false);
                }
            }
        });
        getVifiryCodeBtn = (Button) findViewById(R.id.getVifiryCodeBtn);
        submitBtn = (Button) findViewById(R.id.submitBtn);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showErrTips("");
                // The error tip is cleared first, so an old message never stays on screen beside a
                // new attempt.
                if (pageCheck()) {
                    YZ10();
                }
            }
        });
        tip1 = (TextView) findViewById(R.id.tip1_tv);
        tip2 = (TextView) findViewById(R.id.tip2_tv);
        errTip = (TextView)findViewById(R.id.errorTipsTV2);
        // These two calls need tip1 and tip2 to be found first, and they build their text from the
        // stored mobile number.
        showPhoneTip1();
        showPhoneTip2();
        payPassEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The get-code button stays disabled while a countdown runs, even if password
                // input exists, so a second code cannot be requested early.
                if (payPassEdt.getOutput3() > 0 && mCountdownTimer == null){
                    getVifiryCodeBtn.setEnabled(true);
                }else{
                    getVifiryCodeBtn.setEnabled(false);
                }
            }
        });
        getVifiryCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YZ04();
            }
        });

        // Runs last, after all views and listeners are bound, because its response writes to
        // payPassEdt and errTip.
        loadCipherKey();
    }

    /**
     * Requests the key used to encrypt the password field, sending the fixed argument "6" and the
     * stored mobile number. A null parse, a non-"0" result code or empty results each show an
     * error tip instead.
     */
    private void loadCipherKey() {
        showLoadingDialog();
        String url = RequestUrlBuild.getUrl_MM10(this);
        String word = RequestXmlBuild.getXML_MM10(this, "6", prefs.getUserInfo().get_201104());
        XMLHttpClient req = new XMLHttpClient(
                this,
                1,
                url,
                word,
                new Response.Listener<XmlPullParser>() {
                    @Override
                    public void onResponse(XmlPullParser response) {
                        closeLoadingDialog();
                        ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
                        if (bean == null){
                            showErrTips("服务器无响应.");
                        }else if (!TextUtils.isEmpty(bean.getResultcode()) && bean.getResultcode().equals("0")){
                            if (bean.getResults() != null && bean.getResults().size() > 0){
                                HashMap<String, String> map = bean.getResults().get(0);
                                // A response without key "201101" sets an empty cipher key rather
                                // than null.
                                cipherKey = map.containsKey("201101") ? map.get("201101") : "";
                                MyLog.e("cipher", "cipher received");
                                payPassEdt.setCipherKey(cipherKey);
                            }else{
                                String errorMsg = "系统未返回数据";
                                showErrTips(errorMsg);
                            }
                        }else{
                            String errorMsg = "系统错误";
                            if (!TextUtils.isEmpty(bean.getReason())) {
                                errorMsg = bean.getReason();
                            }
                            showErrTips(errorMsg);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        closeLoadingDialog();
                        String state = VolleyErrorHelper.getMessage(error);
                        // The Volley error message is looked up in the HttpState map, and the text
                        // found there is shown as a toast.
                        String errorMsg = HttpState.getHttpStateMap().get(state);
                        MyLog.e(TAG, "state:" + state + "===" + "errorMsg:" + errorMsg);
                        showToast(errorMsg);
                    }
                });
        MyApplication.getInstance().addToRequestQueue(req, TAG);
    }

    /**
     * Non-null only while a countdown is running; the password watcher reads this to decide
     * whether the get-code button may be enabled.
     */
    CountDownTimer mCountdownTimer = null;

    /**
     * Posted after a code is issued. It unlocks the code field and starts a cooldown of two
     * minutes plus one millisecond that ticks once per second.
     */
    Runnable lockGetVifiryCodeBtn = new Runnable()
    {
        @Override
        public void run()
        {
            vifiryCodeEdt.setEnabled(true);

            mCountdownTimer = new CountDownTimer(2 * 60 * 1000 + 1, 1000)
            {
                @Override
                public void onTick(long millisUntilFinished)
                {
                    //2分钟内不能重新获取
                    getVifiryCodeBtn.setEnabled(false);
                    // Shows whole seconds left: a tick at 119500 ms gives 119500 / 1000 = 119, so
                    // the label reads "(119s)".
                    getVifiryCodeBtn.setText("("
                            + millisUntilFinished
                            / 1000 + "s)后重新获取");
                }

                @Override
                public void onFinish()
                {
                    // After the cooldown, the button comes back only if the password field still
                    // reports output.
                    getVifiryCodeBtn.setEnabled(payPassEdt.getOutput3() > 0);
                    getVifiryCodeBtn.setText("获取验证码");
                    // Clearing the reference lets the password watcher enable the button again on
                    // its next change.
                    mCountdownTimer = null;
                    // If no code index was ever received, the code field is locked and emptied
                    // again.
                    if (TextUtils.isEmpty(virifyCodeIndex))
                    {
                        vifiryCodeEdt.setEnabled(false);
                        vifiryCodeEdt.setText("");
                    }
                }
            };
            mCountdownTimer.start();
        }
    };

    /**
     * Rejects submission until a code index exists and the code field is non-empty, then requires
     * at least seven characters.
     */
    private boolean pageCheck() {
        if (TextUtils.isEmpty(virifyCodeIndex) || TextUtils.isEmpty(vifiryCodeEdt.getText().toString())) {
            showErrTips("请先获取验证码");
            return false;
        }
        if (vifiryCodeEdt.getText().toString().length() < 7) {
            showErrTips("验证码输错啦");
            return false;
        }
        return true;
    }

    /**
     * Submits the mobile number, the stored user field "201101", the code index, the code with
     * spaces removed, the fixed "1" and the encrypted password from getOutput4.
     */
    private void YZ10(){
        showLoadingDialog();

        MyLog.e(TAG, "YZ10");
        String url = RequestUrlBuild.getUrl_YZ10(this);
        String word = RequestXmlBuild.getXML_YZ10(this,
                prefs.getUserInfo().get_201104(), prefs.getUserInfo()
                        .get_201101(), virifyCodeIndex, vifiryCodeEdt.getText()
                        .toString().replace(" ", ""), "1", payPassEdt.getOutput4(), "");
        XMLHttpClient req = new XMLHttpClient(this,
                1, url, word,
                new Response.Listener<XmlPullParser>()
                {
                    @Override
                    public void onResponse(XmlPullParser response)
                    {
                        closeLoadingDialog();
                        ResponceXmlBean bean = ResponceXmlAnalyze
                                .analyzeXml(response);
                        if (bean == null) {
                            showErrTips("系统错误.");
                        } else if (!TextUtils.isEmpty(bean.getResultcode())
                                && bean.getResultcode().equals("0"))
                        {
                            // On result code "0" it moves on to PassSettingActivity, carrying the
                            // same encrypted password and cipher key so that screen can continue
                            // the change.
                            Intent itt = new Intent(ResetPassActivity.this,
                                    PassSettingActivity.class);
                            itt.putExtra("paypass", payPassEdt.getOutput4());
                            itt.putExtra("goto", "NewSafeAccountActivity");
                            itt.putExtra("cipherKey", cipherKey);
                            startActivity(itt);
                        } else {
                            String errorMsg = "系统错误";
                            if (!TextUtils.isEmpty(bean.getReason())) {
                                errorMsg = bean.getReason();
                            }
                            showErrTips(errorMsg);
                        }

                    }
                }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        closeLoadingDialog();
                        String state = VolleyErrorHelper
                                .getMessage(error);
                        String errorMsg = HttpState.getHttpStateMap().get(state);
                        showToast(errorMsg);
                    }
                });
        MyApplication.getInstance().addToRequestQueue(req, getClass().getName());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removes a pending unlock runnable and cancels the timer, so neither touches this
        // activity's views after it is destroyed.
        handler.removeCallbacks(lockGetVifiryCodeBtn);
        if (mCountdownTimer != null) {
            mCountdownTimer.cancel();
            mCountdownTimer = null;
        }
        super.onDestroy();
    }

    /**
     * An empty tip hides the view with INVISIBLE, which keeps its layout space, so the layout does
     * not shift when errors appear.
     */
    private void showErrTips(String tip) {
        if (TextUtils.isEmpty(tip)){
            errTip.setVisibility(View.INVISIBLE);
        }else {
            errTip.setText(tip);
            errTip.setVisibility(View.VISIBLE);
        }
    }
    private void showPhoneTip1(){
        String tip = "请输入沃账户" + getShortPhone() + "的支付密码";
        tip1.setText(tip);
        tip1.setTextColor(Color.BLACK);
    }
    private void showPhoneTip2(){
        String tip = "请输入" + getShortPhone() + "的短信验证码";
        tip2.setText(tip);
        tip2.setTextColor(Color.BLACK);
    }
    /**
     * Masks the stored mobile number as the first three characters, "****", then everything from
     * index 7, e.g. "12345678901" becomes "123****8901". A number shorter than seven characters
     * makes substring throw.
     */
    private String getShortPhone() {
        String mobile = prefs.getUserInfo().get_201104();
        StringBuilder mobileBuild = new StringBuilder(mobile);
        String mobileStart = mobileBuild.substring(0, 3);
        String mobileEnd = mobileBuild.substring(7);
        mobile = new StringBuilder(mobileStart).append("****").append(mobileEnd).toString();
        return mobile;
    }

    /**
     * Asks the server to send an SMS code, passing the fixed type "YEZF". If the network is down
     * it shows a toast and returns before the loading dialog opens.
     */
    private void YZ04()
    {
        if (!AndroidTools.isNetworkConnected(this))
        {
            showToast("额...请重新获取验证码");
            return;
        }

        showLoadingDialog();
        String url = RequestUrlBuild.getUrl_YZ04(this);
        String word = RequestXmlBuild.getXML_YZ04(this,
                prefs.getUserInfo().get_201104(), prefs.getUserInfo()
                        .get_201101(), "YEZF", "");
        XMLHttpClient req = new XMLHttpClient(this,
                1, url, word,
                new Response.Listener<XmlPullParser>()
                {
                    @Override
                    public void onResponse(XmlPullParser response)
                    {
                        closeLoadingDialog();
                        ResponceXmlBean bean = ResponceXmlAnalyze
                                .analyzeXml(response);

                        if (bean == null)
                        {
                            showErrTips("服务器无响应.");
                        } else if (!TextUtils.isEmpty(bean.getResultcode())
                                && bean.getResultcode().equals("0"))
                        {
                            if (bean.getResults() != null
                                    && bean.getResults().size() > 0)
                            {
                                HashMap<String, String> map = bean
                                        .getResults().get(0);

                                // A missing or empty "201101" counts as failure even when the
                                // result code is "0".
                                String _201101 = map.containsKey("201101") ? map
                                        .get("201101") : "";
                                if (TextUtils.isEmpty(_201101))
                                {
                                    showErrTips("验证码获取失败.");
                                } else
                                {
                                    virifyCodeIndex = _201101;
                                    // The cooldown starts only after a usable index is stored, so
                                    // a failed request leaves the button free to retry.
                                    handler.post(lockGetVifiryCodeBtn);
                                }
                            } else
                            {
                                String errorMsg = "系统未返回数据";
                                if (!TextUtils.isEmpty(bean.getReason()))
                                {
                                    errorMsg = bean.getReason();
                                }
                                showErrTips(errorMsg);
                            }
                        } else
                        {
                            String errorMsg = "系统错误";
                            if (!TextUtils.isEmpty(bean.getReason()))
                            {
                                errorMsg = bean.getReason();
                            }
                            showErrTips(errorMsg);
                        }

                    }
                }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        closeLoadingDialog();
                        String state = VolleyErrorHelper
                                .getMessage(error);
                        String errorMsg = HttpState.getHttpStateMap().get(state);
                        showToast(errorMsg);
                    }
                });
        MyApplication.getInstance().addToRequestQueue(req, TAG);

    }
}
