/*
 * Lets a signed-in user prove who they are before changing their security question: it shows the
 * current question, takes the answer and an SMS code, and on server approval opens
 * SafeUpdateSecretPass2Activity. onCreate binds the views and registers a receiver that toggles
 * the two buttons as text changes. It then either takes the question from the launching intent or
 * fetches it from the server. The get-code button sends a request whose returned serial number is
 * kept in virifyCodeIndex and starts a countdown; submit then sends the hashed answer, the code
 * and that serial number. The three requests that can be sent go through the shared Volley queue
 * under TAG, share one loading dialog, and report failures through errorTipsTV2 or a toast.
 */
package com.unicom.wopay.account.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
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
import com.unicom.wopay.utils.aes.Encode;
import com.unicom.wopay.utils.diy.MyEditText;
import com.unicom.wopay.utils.diy.MyToastHelper;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * 修改密保界面1
 */
public class SafeUpdateSecretPass1Activity extends BaseActivity {
    /**
     * Used both as the log tag and as the tag under which every request is added to
     * MyApplication's request queue.
     */
    private static final String TAG = SafeUpdateSecretPass1Activity.class.getSimpleName();
    /**
     * Created in onCreate; supplies the mobile number sent with every request, the user number for
     * the code request, and the user info whose number is masked in the phone tip.
     */
    MySharedPreferences prefs;
    /**
     * Created in onCreate without an explicit looper, so it posts to the looper of the thread
     * running onCreate; requestVerifyCode starts the countdown through it.
     */
    Handler handler;
    // 返回按钮
    Button backBtn;
    // 密保问题
    TextView questionTv;
    // 密保问题
    String question = "";
    // 密保问题编号
    String questionNum = "";
    // 密保答案
    MyEditText answerEdt;
    // 手机号提示
    TextView phoneTip;
    // 提示错误:
    TextView errorTipsTV;
    // 提示错误2:
    TextView errorTipsTV2;
    // 提交
    Button submitBtn;
    // 获取验证码布局
    LinearLayout vifiryCodeLay;
    // 验证码
    MyEditText vifiryCodeEdt;
    // 获取验证码按钮
    Button getVifiryCodeBtn;
    // 手机号
    String mobile = "";
    // 对话框
    LoadingDialog loadDialog = null;

    // 验证码流水
    String virifyCodeIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.wopay_account_safe_update_secret_pass_1);
        super.onCreate(savedInstanceState);
        prefs = new MySharedPreferences(this);
        handler = new Handler();
        // 控件初始化
        backBtn = (Button) findViewById(R.id.backBtn);
        questionTv = (TextView) findViewById(R.id.questionTv);
        answerEdt = (MyEditText) findViewById(R.id.answerEdt);
        phoneTip = (TextView) findViewById(R.id.phonetip_tv);
        // showPhoneTip reads prefs and writes phoneTip, so it has to come after both are assigned
        // above.
        showPhoneTip();
        errorTipsTV = (TextView) findViewById(R.id.errorTipsTV);
        errorTipsTV2 = (TextView) findViewById(R.id.errorTipsTV2);
        submitBtn = (Button) findViewById(R.id.submitBtn);
        vifiryCodeLay = (LinearLayout) findViewById(R.id.vifiryCodeLay);
        vifiryCodeEdt = (MyEditText) findViewById(R.id.vifiryCodeEdt);
        // 设置验证码输入框的输入规则和数字键盘
        vifiryCodeEdt.setRule(10);
        vifiryCodeEdt.setInputType(InputType.TYPE_CLASS_NUMBER);
        getVifiryCodeBtn = (Button) findViewById(R.id.getVifiryCodeBtn);
        // 监听事件
        getVifiryCodeBtn.setOnClickListener(this);
        // All three buttons route their clicks to this activity's onClick.
        backBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);

        // 注册广播接收器
        registerBroadcastReciver();

        // Without a network, setQuestionTv is never called, so questionNum stays empty and this
        // code does not enable the answer field.
        if (!AndroidTools.isNetworkConnected(SafeUpdateSecretPass1Activity.this)) {
            showToast(getString(R.string.wopay_comm_network_not_connected));
        } else {
            // 如果携带有数据
            if (getIntent().hasExtra("id")) {
                MyLog.e(TAG,
                        "id=="
                                + getIntent().getStringExtra("id")
                                + "||content=="
                                + getIntent().getStringExtra("content"));
                // When the launching intent carries an id, the question comes from its id and
                // content extras and no request is made; setQuestionTv then enables the answer
                // field only if the id is non-empty.
                questionNum = getIntent().getStringExtra("id");
                question = getIntent().getStringExtra("content");
                setQuestionTv(getIntent().getStringExtra("id"), getIntent()
                        .getStringExtra("content"));
            } else {
                // 加载密保问题
                loadSecurityQuestion();
            }
        }
    }

    /**
     * Masks the middle of the stored number by keeping the first three characters and everything
     * from index 7, so 13800001234 is shown as 138****1234. The number must be at least 7
     * characters long, or substring throws. This is also called when the countdown ends, which
     * resets the tip text and its black colour.
     */
    private void showPhoneTip() {
        mobile = prefs.getUserInfo().get_201104();
        String phone = mobile;
        String tmp0 = phone.substring(0, 3);
        String tmp1 = phone.substring(7);
        String tmp = tmp0 + "****" + tmp1;
        String tip = "请输入" + tmp + "的短信验证码";
        phoneTip.setText(tip);
        phoneTip.setTextColor(Color.BLACK);
    }

    /**
     * Hides the soft keyboard for every click, then acts only when
     * ContinuationClickUtils.isFastDoubleClick returns false, so a click that it reports as too
     * quick after the last one reaches none of the branches below.
     */
    @Override
    public void onClick(View v) {
        // 收起软键盘
        AndroidTools.keyBoxGone(this, v);
        // 非重复点击
        if (!ContinuationClickUtils.isFastDoubleClick()) {
            // 返回按钮
            if (v.getId() == R.id.backBtn) {
                finish();
            }
            // 获取验证码
            else if (v.getId() == R.id.getVifiryCodeBtn) {
                requestVerifyCode();
            }
            // 提交
            else if (v.getId() == R.id.submitBtn) {
                // Clearing the old error first means any message shown after this submit belongs
                // to this attempt.
                setErrorTips2("");
                verifySecretAnswerAndCode();
            }
        }
    }

    /**
     * 显示错误提示
     *
     * @param tips
     */
    private void setErrorTips2(String tips) {
        // An empty or null tips hides the view, so passing "" is how callers clear a previous
        // error.
        errorTipsTV2.setText(tips);
        if (TextUtils.isEmpty(tips)) {
            errorTipsTV2.setVisibility(View.GONE);
        } else {
            errorTipsTV2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置问题
     *
     * @param qNum 问题编号
     * @param qAnswer 问题内容
     */
    private void setQuestionTv(String qNum, String qAnswer) {
        // The text is always shown and cached in question. An empty qNum leaves questionNum and
        // the answer field's enabled state as they were, which is how the no-question notice is
        // shown without enabling the answer field.
        questionTv.setText(qAnswer);
        question = qAnswer;
        // 如果问题编号不为空
        if (!TextUtils.isEmpty(qNum)) {
            MyLog.e(TAG, "enable...................");
            questionNum = qNum;
            // 把密保设置为可编辑状态
            answerEdt.setEnabled(true);
        }
    }

    /**
     * 加载密保问题
     */
    private void loadSecurityQuestion() {
        // Sends the CX03 request for the stored mobile. On result code 0, the first result row
        // supplies the question text and its number. If either is missing, a notice replaces the
        // question and the answer field is left as it was. Any other code, an empty result list or
        // a null parse puts the server reason or a fallback into errorTipsTV2.
        showLoadingDialog();
        String url = RequestUrlBuild.getUrl_CX03(this);
        String word = RequestXmlBuild.getXML_CX03(this, "2", prefs.getMobile());

        XMLHttpClient req = new XMLHttpClient(this, Method.POST, url, word,
                new Listener<XmlPullParser>() {
                    @Override
                    public void onResponse(XmlPullParser response) {
                        closeLoadingDialog();
                        ResponceXmlBean bean = ResponceXmlAnalyze
                                .analyzeXml(response);
                        // The dialog is closed before parsing, so it goes away on every path,
                        // including a null parse.
                        if (bean == null) {
                            setErrorTips2("系统错误.");
                        } else {
                            // 如果返回成功
                            if (!TextUtils.isEmpty(bean.getResultcode())
                                    && bean.getResultcode().equals("0")) {
                                String questionText = "";
                                String questionNumText = "";
                                // Only the first row is read. The question text comes from key
                                // 201102 and the number from key 201104; an absent key leaves its
                                // value empty.
                                if (bean.getResults() != null
                                        && bean.getResults().size() > 0) {
                                    HashMap<String, String> map = bean
                                            .getResults().get(0);
                                    if (map.containsKey("201102")) {
                                        questionText = map.get("201102");
                                    }
                                    if (map.containsKey("201104")) {
                                        questionNumText = map.get("201104");
                                    }
                                    if (TextUtils.isEmpty(questionText)
                                            || TextUtils.isEmpty(questionNumText)) {
                                        // The empty number passed here leaves questionNum
                                        // unchanged, so a later submit sends whatever it held
                                        // before.
                                        setQuestionTv("",
                                                "您没有设置密保问题，请联系人工客服10999进行处理");
                                    } else {
                                        question = questionText;
                                        questionNum = questionNumText;
                                        setQuestionTv(questionNum, question);
                                    }
                                }
                                // 如果没有数据
                                else {
                                    String errorMsg = "系统未返回数据";
                                    if (!TextUtils.isEmpty(bean.getReason())) {
                                        errorMsg = bean.getReason();
                                    }
                                    setErrorTips2(errorMsg);
                                }
                            }
                            // 如果返回失败，提示错误信息
                            else {
                                String errorMsg = "系统错误";
                                if (!TextUtils.isEmpty(bean.getReason())) {
                                    errorMsg = bean.getReason();
                                }
                                setErrorTips2(errorMsg);
                            }
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        closeLoadingDialog();
                        // The Volley error is reduced to a state key and looked up in HttpState's
                        // map; the toast shows whatever that lookup returns.
                        String state = VolleyErrorHelper.getMessage(error);
                        String errorMsg = HttpState.getHttpStateMap().get(state);
                        showToast(errorMsg);
                    }
                });

        MyApplication.getInstance().addToRequestQueue(req, TAG);
    }

    /**
     * 验证密保和验证码
     */
    private void verifySecretAnswerAndCode() {
        // The checks run in order: answer, code, network. The first failure shows a toast, and
        // neither the dialog nor a request is started.
        if (TextUtils.isEmpty(answerEdt.getText().toString())) {
            showToast("请输入密保答案.");
        } else if (TextUtils.isEmpty(vifiryCodeEdt.getText().toString())) {
            showToast("请输入验证码.");
        } else if (!AndroidTools
                .isNetworkConnected(SafeUpdateSecretPass1Activity.this)) {
            showToast(getString(R.string.wopay_comm_network_not_connected));
        } else {
            showLoadingDialog();
            String answer = answerEdt.getText().toString();

            String url = RequestUrlBuild
                    .getUrl_MM05(SafeUpdateSecretPass1Activity.this);
            // The answer is sent as its Encode.Md5 digest, the code with all spaces removed, and
            // virifyCodeIndex as stored by the last successful code request; the field is null if
            // no code request has succeeded yet.
            String word = RequestXmlBuild.getXML_MM05(
                    SafeUpdateSecretPass1Activity.this, "0",
                    prefs.getMobile(), questionNum, Encode.Md5(answer, false),
                    vifiryCodeEdt.getText().toString().replace(" ", ""),
                    virifyCodeIndex);

            XMLHttpClient req = new XMLHttpClient(this, Method.POST, url, word,
                    new Listener<XmlPullParser>() {
                        @Override
                        public void onResponse(XmlPullParser response) {
                            closeLoadingDialog();
                            ResponceXmlBean bean = ResponceXmlAnalyze
                                    .analyzeXml(response);
                            if (bean == null) {
                                setErrorTips2("系统错误.");
                            } else {
                                // 如果返回成功
                                if (!TextUtils.isEmpty(bean.getResultcode())
                                        && bean.getResultcode().equals("0")) {
                                    toNext();
                                }
                                // 如果返回失败，提示错误信息
                                else {
                                    String errorMsg = "系统错误";
                                    if (!TextUtils.isEmpty(bean.getReason())) {
                                        errorMsg = bean.getReason();
                                    }
                                    setErrorTips2(errorMsg);
                                }
                            }
                        }
                    }, new ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            closeLoadingDialog();
                            String state = VolleyErrorHelper.getMessage(error);
                            String errorMsg = HttpState.getHttpStateMap().get(
                                    state);
                            showToast(errorMsg);
                        }
                    });
            MyApplication.getInstance().addToRequestQueue(req, TAG);
        }
    }

    /**
     * 验证密保
     */
    private void verifySecretAnswer() {
        // Checks only the answer and the network, then sends the MM08 request with the answer as
        // typed, unhashed and without any SMS code; success leads to toNext as well.
        if (TextUtils.isEmpty(answerEdt.getText().toString())) {
            showToast("请输入密保答案.");
        } else if (!AndroidTools
                .isNetworkConnected(SafeUpdateSecretPass1Activity.this)) {
            showToast(getString(R.string.wopay_comm_network_not_connected));
        } else {
            showLoadingDialog();
            String answer = answerEdt.getText().toString();

            String url = RequestUrlBuild
                    .getUrl_MM08(SafeUpdateSecretPass1Activity.this);
            String word = RequestXmlBuild.getXML_MM08(
                    SafeUpdateSecretPass1Activity.this, "0",
                    prefs.getMobile(), questionNum, answer);

            XMLHttpClient req = new XMLHttpClient(this, Method.POST, url, word,
                    new Listener<XmlPullParser>() {
                        @Override
                        public void onResponse(XmlPullParser response) {
                            closeLoadingDialog();
                            ResponceXmlBean bean = ResponceXmlAnalyze
                                    .analyzeXml(response);
                            if (bean == null) {
                                setErrorTips2("系统错误.");
                            } else {
                                // 如果返回成功
                                if (!TextUtils.isEmpty(bean.getResultcode())
                                        && bean.getResultcode().equals("0")) {
                                    toNext();
                                }
                                // 如果返回失败，提示错误信息
                                else {
                                    String errorMsg = "系统错误";
                                    if (!TextUtils.isEmpty(bean.getReason())) {
                                        errorMsg = bean.getReason();
                                    }
                                    setErrorTips2(errorMsg);
                                }
                            }
                        }
                    }, new ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            closeLoadingDialog();
                            String state = VolleyErrorHelper.getMessage(error);
                            String errorMsg = HttpState.getHttpStateMap().get(
                                    state);
                            showToast(errorMsg);
                        }
                    });
            MyApplication.getInstance().addToRequestQueue(req, TAG);
        }
    }

    /**
     * 跳转到下一个界面
     */
    private void toNext() {
        // Hands the plain answer text, questionNum and question to the second screen, then
        // finishes this one, so Back from there does not return here.
        Intent intent = new Intent(this, SafeUpdateSecretPass2Activity.class);
        intent.putExtra("answer", answerEdt.getText().toString());
        MyLog.e(TAG, "old question no == " + questionNum);
        intent.putExtra("questionNum", questionNum);
        intent.putExtra("question", question);
        startActivity(intent);
        finish();
    }

    /**
     * Creates the dialog once and reuses it for each request. Back and outside touches cannot
     * cancel it, so it stays up until a response or error handler calls closeLoadingDialog.
     */
    private void showLoadingDialog() {
        if (loadDialog == null) {
            loadDialog = new LoadingDialog(this);
            loadDialog.setCancelable(false);
            loadDialog.setCanceledOnTouchOutside(false);
            loadDialog.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
        }
        loadDialog.show();
    }

    /**
     * Does nothing if no dialog was ever created, so onDestroy can call it unconditionally.
     */
    private void closeLoadingDialog() {
        if (loadDialog != null) {
            loadDialog.dismiss();
        }
    }

    /**
     * 显示Toast
     *
     * @param message
     */
    private void showToast(String message) {
        // Every toast uses the long duration and the toast_anim animation style.
        MyToastHelper.makeText(this, message, MyToastHelper.LENGTH_LONG)
                .setAnimation(R.style.toast_anim).show();
    }

    /**
     * 注册广播接收器
     */
    private void registerBroadcastReciver() {
        // Called once from onCreate and undone in onDestroy, so myBR listens for the whole life of
        // the screen.
        MyLog.e(TAG, "registerBroadcastReciver");
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.unicom.wopay.utils.broadcast.textChange");
        // 注册广播
        registerReceiver(myBR, myIntentFilter);
    }

    /**
     * 取消注册广播接收器
     */
    private void unRegisterBroadcastReciver() {
        MyLog.e(TAG, "unRegisterBroadcastReciver");
        // Any exception from unregistering is swallowed, so onDestroy still goes on to close the
        // dialog and cancel the timer.
        try {
            unregisterReceiver(myBR);
        } catch (Exception ex) {
            ;
        }
    }

    /**
     * Re-evaluates both buttons each time a textChange broadcast arrives. The get-code button is
     * enabled only when an answer is typed and the button shows its idle label. Because the
     * countdown replaces that label, typing during the countdown leaves the button disabled.
     * Submit is enabled only when both the answer and the code fields are non-empty.
     */
    BroadcastReceiver myBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 接收输入框字符变化的广播
            if (intent.getAction().equals(
                    "com.unicom.wopay.utils.broadcast.textChange")) {
                if (!TextUtils.isEmpty(answerEdt.getText().toString())
                        && "获取验证码".equals(getVifiryCodeBtn.getText().toString())) {
                    getVifiryCodeBtn.setEnabled(true);
                } else {
                    getVifiryCodeBtn.setEnabled(false);
                }
                if (!TextUtils.isEmpty(vifiryCodeEdt.getText().toString())
                        && !TextUtils.isEmpty(answerEdt.getText().toString())) {
                    submitBtn.setEnabled(true);
                } else {
                    submitBtn.setEnabled(false);
                }
            }
        }
    };

    /**
     * The start, resume, pause and stop overrides only log and defer to the superclass.
     */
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
        // Unregisters the receiver, dismisses the dialog and cancels a running countdown, so no
        // later tick updates this screen's buttons.
        MyLog.e(TAG, "onDestroy");
        // 释放广播接收器
        unRegisterBroadcastReciver();
        closeLoadingDialog();
        if (mCountdownTimer != null) {
            mCountdownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * 请求验证码
     */
    private void requestVerifyCode() {
        // Requests an SMS code for the stored mobile and user number, passing the fixed ZHDLMM
        // argument. On result code 0, key 201101 of the first row gives the serial number, which
        // is stored in virifyCodeIndex before the countdown starts. A missing serial, an empty
        // result list, a non-zero code or a null parse each put a message into errorTipsTV2
        // instead, and no countdown starts.
        if (!AndroidTools.isNetworkConnected(SafeUpdateSecretPass1Activity.this)) {
            showToast(getString(R.string.wopay_comm_network_not_connected));
        } else {
            showLoadingDialog();
            String url = RequestUrlBuild.getUrl_YZ04(this);
            String word = RequestXmlBuild.getXML_YZ04(
                    SafeUpdateSecretPass1Activity.this, prefs.getMobile(),
                    prefs.getUserNumber(), "ZHDLMM", "");

            XMLHttpClient req = new XMLHttpClient(this, Method.POST, url, word,
                    new Listener<XmlPullParser>() {
                        @Override
                        public void onResponse(XmlPullParser response) {
                            closeLoadingDialog();
                            // 解析返回信息
                            ResponceXmlBean bean = ResponceXmlAnalyze
                                    .analyzeXml(response);
                            if (bean == null) {
                                setErrorTips2("服务器无响应.");
                            } else {
                                // 如果返回成功
                                if (!TextUtils.isEmpty(bean.getResultcode())
                                        && bean.getResultcode().equals("0")) {
                                    // 如果结果不为空
                                    if (bean.getResults() != null
                                            && bean.getResults().size() > 0) {
                                        String verifyIndexText = "";
                                        HashMap<String, String> map = bean
                                                .getResults().get(0);
                                        if (map.containsKey("201101")) {
                                            verifyIndexText = map.get("201101");
                                        }
                                        if (!TextUtils.isEmpty(verifyIndexText)) {
                                            // The serial is stored before the countdown is posted,
                                            // so the submit request and onFinish both see it.
                                            virifyCodeIndex = verifyIndexText;
                                            handler.post(lockGetVifiryCodeBtn);
                                        }
                                        // 验证码流水错误
                                        else {
                                            setErrorTips2("验证码获取失败.");
                                        }
                                    }
                                    // 返回值异常
                                    else {
                                        String errorMsg = "系统未返回数据";
                                        if (!TextUtils.isEmpty(bean.getReason())) {
                                            errorMsg = bean.getReason();
                                        }
                                        setErrorTips2(errorMsg);
                                    }
                                }
                                // 如果返回失败，提示错误信息
                                else {
                                    String errorMsg = "系统错误";
                                    if (!TextUtils.isEmpty(bean.getReason())) {
                                        errorMsg = bean.getReason();
                                    }
                                    setErrorTips2(errorMsg);
                                }
                            }
                        }
                    }, new ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            closeLoadingDialog();
                            String state = VolleyErrorHelper.getMessage(error);
                            String errorMsg = HttpState.getHttpStateMap().get(
                                    state);
                            MyLog.e(TAG, "state:" + state + "===errorMsg:"
                                    + errorMsg);
                            showToast(errorMsg);
                        }
                    });
            MyApplication.getInstance().addToRequestQueue(req, TAG);
        }
    }

    /**
     * Holds the running countdown so onDestroy can cancel it; onFinish sets it back to null.
     */
    CountDownTimer mCountdownTimer = null;

    /**
     * Runs after a serial number arrives. It enables the code field, disables the get-code button
     * and counts down 120001 ms in 1000 ms ticks. The first tick receives 120001, which integer
     * division shows as 120, and each later tick shows the whole seconds left.
     */
    Runnable lockGetVifiryCodeBtn = new Runnable() {
        @Override
        public void run() {
            vifiryCodeEdt.setEnabled(true);
            getVifiryCodeBtn.setEnabled(false);
            mCountdownTimer = new CountDownTimer(120001, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    getVifiryCodeBtn.setText(millisUntilFinished / 1000 + "秒后重新获取");
                }

                @Override
                public void onFinish() {
                    // Restoring the idle label is what lets myBR enable the button again on the
                    // next text change.
                    getVifiryCodeBtn.setEnabled(true);
                    getVifiryCodeBtn.setText("获取验证码");
                    // 如果没有验证码流水，则不允许输入验证码
                    if (TextUtils.isEmpty(virifyCodeIndex)) {
                        vifiryCodeEdt.setEnabled(false);
                        vifiryCodeEdt.setText("");
                    }
                    // Rebuilds the phone tip from prefs, restoring its text and colour after the
                    // countdown.
                    showPhoneTip();
                    mCountdownTimer = null;
                }
            }.start();
        }
    };
}
