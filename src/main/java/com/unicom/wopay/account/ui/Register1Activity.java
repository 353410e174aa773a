package com.unicom.wopay.account.ui;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.base.BaseActivity;
import com.unicom.wopay.base.dialog.LoadingDialog;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.ContinuationClickUtils;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.RegExpValidatorUtils;
import com.unicom.wopay.utils.diy.MyEditText;
import com.unicom.wopay.utils.diy.MyToastHelper;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

public class Register1Activity extends BaseActivity {
    private static final String TAG = Register1Activity.class.getSimpleName();

    MySharedPreferences prefs;
    String mobile = "";
    String title = "";
    String userState;
    String virifyCodeIndex;

    Handler handler;

    Button backBtn;
    TextView titleTv;
    TextView mobileTV;
    MyEditText mobileEdt;
    MyEditText vifiryCodeEdt;
    Button getVifiryCodeBtn;

    TextView errorTipsTV;

    Button submitBtn;

    CountDownTimer mCountdownTimer = null;
    Runnable lockGetVifiryCodeBtn = new Runnable() {
        @Override
        public void run() {
            vifiryCodeEdt.setEnabled(true);
            getVifiryCodeBtn.setEnabled(false);
            mCountdownTimer = new CountDownTimer(120001, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    getVifiryCodeBtn.setText("(" + millisUntilFinished / 1000 + "s)后重新获取");
                }

                @Override
                public void onFinish() {
                    getVifiryCodeBtn.setEnabled(true);
                    if (title.equals("用户激活")) {
                        getVifiryCodeBtn.setText("获取动态密码");
                    } else {
                        getVifiryCodeBtn.setText("获取验证码");
                    }
                    if (TextUtils.isEmpty(virifyCodeIndex)) {
                        vifiryCodeEdt.setEnabled(false);
                        vifiryCodeEdt.setText("");
                    }
                }
            }.start();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.wopay_account_register_1);
        super.onCreate(savedInstanceState);

        prefs = new MySharedPreferences(this);
        handler = new Handler();

        mobile = getIntent().getStringExtra("mobile");
        title = getIntent().getStringExtra("title");

        // 返回按钮
        backBtn = (Button) findViewById(R.id.wopay_account_register_1_backBtn);

        titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText(title);

        mobileTV = (TextView) findViewById(R.id.mobileTV);
        mobileEdt = (MyEditText) findViewById(R.id.mobileEdt);
        mobileEdt.setInputType(InputType.TYPE_CLASS_NUMBER);
        mobileEdt.setRule(1);

        vifiryCodeEdt = (MyEditText) findViewById(R.id.vifiryCodeEdt);
        vifiryCodeEdt.setRule(10);
        vifiryCodeEdt.setInputType(InputType.TYPE_CLASS_NUMBER);

        getVifiryCodeBtn = (Button) findViewById(R.id.getVifiryCodeBtn);

        // 激活
        if (title.equals("用户激活")) {
            vifiryCodeEdt.setHint("动态密码");
            getVifiryCodeBtn.setText("获取动态密码");
        } else {
            vifiryCodeEdt.setHint("短信验证码");
            getVifiryCodeBtn.setText("获取验证码");
        }

        errorTipsTV = (TextView) findViewById(R.id.errorTipsTV);

        submitBtn = (Button) findViewById(R.id.submitBtn);

        backBtn.setOnClickListener(this);
        getVifiryCodeBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);

        // 侦听广播
        registerBroadcastReciver();

        SmsContent mSmsContent = new SmsContent(new Handler());
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"),
                true, mSmsContent);

        // 判断本地手机号和传递手机号
        if (!TextUtils.isEmpty(prefs.getLocalMobile())) {
            mobileTV.setText(prefs.getLocalMobile());
            mobileTV.setVisibility(View.VISIBLE);
            mobileEdt.setText(prefs.getLocalMobile());
            mobileEdt.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(mobile) && title.equals("用户激活")) {
                mobileTV.setText(mobile);
                mobileTV.setVisibility(View.VISIBLE);
                mobileEdt.setText(mobile);
                mobileEdt.setVisibility(View.GONE);
            } else {
                mobileTV.setVisibility(View.GONE);
                mobileEdt.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // 隐藏键盘
        AndroidTools.keyBoxGone(this, v);

        // 连续快速点击时返回
        if (ContinuationClickUtils.isFastDoubleClick())
            return;

        if (v.getId() == R.id.wopay_account_register_1_backBtn) {
            MyLog.i(TAG, "v.getId()=" + v.getId());
            finish();
        } else {
            // 判断网络是否连接
            if (!AndroidTools.isNetworkConnected(this)) {
                showToast(getString(R.string.wopay_comm_network_not_connected));
                return;
            }

            if (v.getId() == R.id.getVifiryCodeBtn) {
                setErrorTips("");

                requestVerifyCode();
            } else if (v.getId() == R.id.submitBtn) {
                setErrorTips("");

                submitVerifyCode();
            }
        }
    }

    private void setErrorTips(String str) {
        errorTipsTV.setText(str);

        if (TextUtils.isEmpty(str)) {
            errorTipsTV.setVisibility(View.GONE);
        } else {
            errorTipsTV.setVisibility(View.VISIBLE);
        }
    }

    private void requestVerifyCode() {
        String mobile = mobileEdt.getText().toString();

        if (TextUtils.isEmpty(mobile)) {
            setErrorTips("请输入手机号");
        } else if (!RegExpValidatorUtils.IsMobile(mobile.replace(" ", ""))) {
            setErrorTips("请输入正确的手机号");
        } else {
            // 显示进度框
            showLoadingDialog();

            String url = RequestUrlBuild.getUrl_YZ06(this);
            final String word = RequestXmlBuild.getXML_YZ06(this, mobile);

            XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST,
                    url, word,
                    new Response.Listener<XmlPullParser>() {
                        @Override
                        public void onResponse(XmlPullParser response) {
                            // 关闭进度框
                            closeLoadingDialog();

                            ResponceXmlBean responceXmlBean = ResponceXmlAnalyze
                                    .analyzeXml(response);
                            if (responceXmlBean == null) {
                                setErrorTips("服务器无响应.");
                            } else if (!TextUtils.isEmpty(responceXmlBean
                                    .getResultcode())
                                    && responceXmlBean.getResultcode().equals("0")) {
                                if (responceXmlBean.getResults() != null
                                        && responceXmlBean.getResults().size() > 0) {
                                    HashMap<String, String> tempResultMap = responceXmlBean
                                            .getResults().get(0);
                                    String verifyIndex = "";
                                    if (tempResultMap.containsKey("201101")) {
                                        verifyIndex = tempResultMap.get("201101");
                                    }
                                    String stateFlag = "";
                                    if (tempResultMap.containsKey("201102")) {
                                        stateFlag = tempResultMap.get("201102");
                                    }

                                    if (TextUtils.isEmpty(verifyIndex)
                                            || TextUtils.isEmpty(stateFlag)) {
                                        setErrorTips("验证码获取失败.");
                                    } else if (stateFlag.equals("1")) {
                                        setErrorTips("此手机号码已开通沃账户，请直接登录，或者点击“忘记密码”找回，如有疑问请拨打10188");
                                    } else {
                                        virifyCodeIndex = verifyIndex;
                                        userState = stateFlag;

                                        handler.post(lockGetVifiryCodeBtn);
                                        // 激活
                                        if (title.equals("用户激活")) {
                                            setErrorTips("请输入序列号是"
                                                    + virifyCodeIndex
                                                    + "的动态密码进行验证.");
                                        } else {
                                            setErrorTips("请输入序列号是"
                                                    + virifyCodeIndex
                                                    + "的验证码进行验证.");
                                        }
                                    }
                                } else {
                                    String resultMsg = "系统未返回数据";
                                    if (!TextUtils.isEmpty(responceXmlBean
                                            .getReason())) {
                                        resultMsg = responceXmlBean.getReason();
                                    }
                                    setErrorTips(resultMsg);
                                }
                            } else {
                                String resultMsg = "系统错误";
                                if (!TextUtils.isEmpty(responceXmlBean
                                        .getReason())) {
                                    resultMsg = responceXmlBean.getReason();
                                }
                                setErrorTips(resultMsg);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // 关闭进度框
                    closeLoadingDialog();

                    String code = VolleyErrorHelper.getMessage(error);
                    String errorMsg = HttpState.getHttpStateMap().get(code);
                    MyLog.e(TAG, "state:" + code + "===errorMsg:" + errorMsg);

                    showToast(errorMsg);
                }
            }
            );

            MyApplication.getInstance().addToRequestQueue(req, TAG);
        }
    }

    private void submitVerifyCode() {
        String mobile = mobileEdt.getText().toString();
        String verifiCode = vifiryCodeEdt.getText().toString();

        if (TextUtils.isEmpty(mobile)) {
            setErrorTips("请输入手机号");
        } else if (!RegExpValidatorUtils.IsMobile(mobile.replace(" ", ""))) {
            setErrorTips("请输入正确的手机号");
        } else if (TextUtils.isEmpty(verifiCode.replaceAll(" ", ""))) {
            setErrorTips("请输入验证码.");
        } else if (verifiCode.replaceAll(" ", "").length() < 6) {
            setErrorTips("验证码请至少输入六位.");
        } else {
            // 显示进度框
            showLoadingDialog();

            String url = RequestUrlBuild.getUrl_YZ05(this);
            String word = RequestXmlBuild.getXML_YZ05(this, "2", mobile, verifiCode,
                    virifyCodeIndex);

            XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST,
                    url, word,
                    new Response.Listener<XmlPullParser>() {
                        @Override
                        public void onResponse(XmlPullParser response) {
                            // 关闭进度框
                            closeLoadingDialog();

                            ResponceXmlBean responceXmlBean = ResponceXmlAnalyze
                                    .analyzeXml(response);
                            if (responceXmlBean == null) {
                                setErrorTips("系统错误.");
                            } else if (!TextUtils.isEmpty(responceXmlBean
                                    .getResultcode())
                                    && responceXmlBean.getResultcode().equals("0")) {
                                toNext();
                            } else {
                                String resultMsg = "系统错误";
                                if (!TextUtils.isEmpty(responceXmlBean
                                        .getReason())) {
                                    resultMsg = responceXmlBean.getReason();
                                }
                                setErrorTips(resultMsg);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // 关闭进度框
                    closeLoadingDialog();

                    String code = VolleyErrorHelper.getMessage(error);
                    String errorMsg = HttpState.getHttpStateMap().get(code);
                    MyLog.e(TAG, "state:" + code + "===errorMsg:" + errorMsg);

                    showToast(errorMsg);
                }
            });

            MyApplication.getInstance().addToRequestQueue(req, TAG);
        }
    }

    private void toNext() {
        String mobile = mobileEdt.getText().toString();

        Intent intent = new Intent(this, Register2Activity.class);
        intent.putExtra("userState", userState);
        intent.putExtra("mobile", mobile.replaceAll(" ", ""));
        intent.putExtra("title", title);

        startActivity(intent);
        finish();
    }

    /**
     * 注册广播.
     */
    private void registerBroadcastReciver() {
        MyLog.e(TAG, "registerBroadcastReciver");

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.unicom.wopay.utils.broadcast.textChange");

        registerReceiver(myBR, intentFilter);
    }

    /**
     * 注销广播.
     */
    private void unRegisterBroadcastReciver() {
        MyLog.e(TAG, "unRegisterBroadcastReciver");

        try {
            unregisterReceiver(myBR);
        } catch (Exception e) {
        }
    }

    BroadcastReceiver myBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action
                    .equals("com.unicom.wopay.utils.broadcast.textChange")) {

                if (!TextUtils.isEmpty(mobileEdt.getText().toString())
                        && ("获取验证码".equals(getVifiryCodeBtn.getText())
                        || "获取动态密码".equals(getVifiryCodeBtn.getText()))) {
                    getVifiryCodeBtn.setEnabled(true);
                } else {
                    getVifiryCodeBtn.setEnabled(false);
                }

                if (!TextUtils.isEmpty(virifyCodeIndex)
                        && !TextUtils.isEmpty(mobileEdt.getText().toString())
                        && !TextUtils.isEmpty(vifiryCodeEdt.getText()
                        .toString())) {
                    submitBtn.setEnabled(true);
                } else {
                    submitBtn.setEnabled(false);
                }

            }
        }
    };

    private class SmsContent extends ContentObserver {

        public SmsContent(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            ContentResolver cr = getContentResolver();
            Cursor cursor = cr.query(Uri.parse("content://sms/inbox"),
                    new String[]{"_id", "address", "body", "read"},
                    "read=?", new String[]{"0"}, "date desc");
            if (cursor == null) {
                return;
            } else {
                cursor.moveToFirst();
            }

            if (cursor.moveToFirst()) {
                String smsbody = cursor.getString(cursor.getColumnIndex("body"));
                String regEx = "[^0-9]";
                Pattern p = Pattern.compile(regEx);
                Matcher m = p.matcher(smsbody.toString());

                // 取短信中数字的前六位作为验证码
                String verifyCode = m.replaceAll("").trim().toString();
                if (verifyCode.length() >= 6) {
                    verifyCode = verifyCode.substring(0, 6);

                    vifiryCodeEdt.setText(verifyCode);
                }
            }
        }

    }

    LoadingDialog loadDialog = null;
    private void showLoadingDialog() {
        if (loadDialog == null) {
            loadDialog = new LoadingDialog(this);
            loadDialog.setCancelable(false);
            loadDialog.setCanceledOnTouchOutside(false);
            loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // 关闭进度框
                    dialog.dismiss();
                }
            });
        }

        loadDialog.show();
    }

    private void closeLoadingDialog() {
        if (loadDialog != null) {
            loadDialog.dismiss();
        }
    }

    /** 自己的自定义Toast */
	private void showToast(String msg) {
		MyToastHelper.makeText(this, msg, MyToastHelper.LENGTH_LONG).setAnimation(R.style.toast_anim)
				.show();
	}

    // ---------------------------------生命周期---------------------------------------
    @Override
    public void onStart() {
        MyLog.e(TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onResume() {
        MyLog.e(TAG, "onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        MyLog.e(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        MyLog.e(TAG, "onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        MyLog.e(TAG, "onDestroy");

        unRegisterBroadcastReciver();
        closeLoadingDialog();
        if (mCountdownTimer != null) {
            mCountdownTimer.cancel();
        }
        super.onDestroy();
    }
}
