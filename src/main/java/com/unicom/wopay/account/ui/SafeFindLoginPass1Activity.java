/*
 * Runs the first step of recovering the login password. It shows the account's security question,
 * lets the user request an SMS code, and submits the answer together with that code. The phone
 * number and question come from the launching intent; when they are absent, the number comes from
 * stored user info and the question from a server lookup. Text-change broadcasts decide which
 * buttons are enabled, and a two-minute countdown after each code request keeps the code button
 * off. Every server call posts an XML body to the shared request queue and shows a blocking
 * loading dialog until a reply or error arrives; a successful submit opens the second step.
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
import com.android.volley.Response;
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
 * Screen state lives in the fields below and is filled in by onCreate, onResume and the
 * asynchronous response listeners, all of which run on the main thread.
 */
public class SafeFindLoginPass1Activity extends BaseActivity {
    private static final String TAG = SafeFindLoginPass1Activity.class
            .getSimpleName();
    /**
     * Row holding the SMS code input.
     */
    LinearLayout vifiryCodeLay;
    /**
     * Created on first use by showLoadingDialog and then reused for every request; it stays null
     * until then.
     */
    LoadingDialog loadDialog;
    Button backBtn, submitBtn;
    TextView phoneTip, questionTv, errorTipsTV;
    MyEditText answerEdt, vifiryCodeEdt;
    Button getVifiryCodeBtn;
    MySharedPreferences prefs;
    /**
     * Question text shown to the user, set from the intent or from the question lookup reply.
     */
    String question = "";
    /**
     * Number the question lookup, code request and submit all send; onResume sets it again each
     * time the screen returns.
     */
    String mobile = "";
    /**
     * Identifier of the security question; while it is empty the answer field stays as the layout
     * left it and the broadcast receiver leaves the buttons untouched.
     */
    String questionNum = "";
    /**
     * Token from the code request reply (key 201101), sent back with the answer so the server can
     * match the SMS code; null until a code request succeeds.
     */
    String virifyCodeIndex;
    /**
     * Answer restored from the intent in onResume, kept separately from the text field.
     */
    String answer = "";
    /**
     * Created on the main thread, so the countdown runnable posted through it runs there too.
     */
    Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base class onCreate runs, so all views below already exist
        // when findViewById is called.
        setContentView(R.layout.wopay_account_safe_find_login_pass_1);
        super.onCreate(savedInstanceState);
        prefs = new MySharedPreferences(this);
        handler = new Handler();
        // The intent extra takes priority, and the stored number is used only when the extra is
        // missing or empty.
        if (getIntent().hasExtra("mobile")) {
            mobile = getIntent().getStringExtra("mobile");
        }
        if (TextUtils.isEmpty(mobile)) {
            mobile = prefs.getUserInfo().get_201104();
        }
        MyLog.e("mobile", "oncreate mobile=== " + mobile);
        // Clearing the dialog field makes the first showLoadingDialog build a fresh dialog for
        // this activity.
        loadDialog = null;
        backBtn = (Button) findViewById(R.id.backBtn);
        phoneTip = (TextView) findViewById(R.id.phonetip_tv);
        // mobile holds the intent extra, or the stored user info's number when the extra is
        // missing or empty, as onResume reads it again.
        showPhoneTip();
        questionTv = (TextView) findViewById(R.id.questionTv);
        answerEdt = (MyEditText) findViewById(R.id.answerEdt);
        errorTipsTV = (TextView) findViewById(R.id.errorTipsTV);
        submitBtn = (Button) findViewById(R.id.submitBtn);
        vifiryCodeLay = (LinearLayout) findViewById(R.id.vifiryCodeLay);
        vifiryCodeEdt = (MyEditText) findViewById(R.id.vifiryCodeEdt);
        // Passes rule 10 to the custom edit text and limits the code field to digits.
        vifiryCodeEdt.setRule(10);
        vifiryCodeEdt.setInputType(InputType.TYPE_CLASS_NUMBER);
        getVifiryCodeBtn = (Button) findViewById(R.id.getVifiryCodeBtn);

        getVifiryCodeBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        // The receiver is registered here and unregistered in onDestroy, so it follows the whole
        // life of the activity.
        registerBroadcastReciver();
        // Without a network, only a toast appears and the question stays unset, so the answer
        // field is not enabled by this path.
        if (!AndroidTools.isNetworkConnected(this)) {
            showToast(getString(R.string.wopay_comm_network_not_connected));
        } else {
            Intent itt = getIntent();
            question = itt.getStringExtra("question");
            questionNum = itt.getStringExtra("questionNum");
            // An intent with a non-empty question skips the server lookup; otherwise the question
            // is loaded with loadSecurityQuestion.
            if (question == null || "".equals(question)) {
                loadSecurityQuestion();
            } else {
                setQuestionTv(questionNum, question);
            }
        }
    }

    /**
     * Masks the middle of the number by keeping the first three characters and everything from
     * index 9 on; for 12345678901 the prompt shows 123****01.
     */
    private void showPhoneTip() {
        String phone = mobile;
        String prefix = phone.substring(0, 3);
        String suffix = phone.substring(9);
        String tmp = prefix + "****" + suffix;
        String tip = "请输入" + tmp + "的短信验证码";
        phoneTip.setText(tip);
        phoneTip.setTextColor(Color.BLACK);
    }

    /**
     * Single handler for the back, get-code and submit buttons registered in onCreate.
     */
    @Override
    public void onClick(View v) {
        // Hides the soft keyboard first, so it closes even when the click is then dropped as a
        // double tap.
        AndroidTools.keyBoxGone(this, v);
        // A second tap inside the utility's short window is ignored, which keeps one press from
        // queuing two requests.
        if (ContinuationClickUtils.isFastDoubleClick()) {
            return;
        }
        if (v.getId() == R.id.backBtn) {
            finish();
        } else {
            if (v.getId() == R.id.getVifiryCodeBtn) {
                requestVerifyCode();
            }
            if (v.getId() == R.id.submitBtn) {
                // Clears any earlier error before validation, so only the result of this attempt
                // is shown.
                setErrorTips("");
                submitAnswerAndCode();
            }
        }
    }

    /**
     * An empty message hides the error line altogether instead of leaving a blank gap in the
     * layout.
     */
    private void setErrorTips(String message) {
        errorTipsTV.setText(message);
        if (TextUtils.isEmpty(message)) {
            errorTipsTV.setVisibility(View.GONE);
        } else {
            errorTipsTV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always shows the given text, but sets the question number and enables the answer field only
     * when qNum is non-empty; the lookup passes "" with an explanatory message when no question is
     * set.
     */
    private void setQuestionTv(String qNum, String qAnswer) {
        questionTv.setText(qAnswer);
        if (!TextUtils.isEmpty(qNum)) {
            questionNum = qNum;
            answerEdt.setEnabled(true);
        }
    }

    /**
     * 装载密保问题
     */
    private void loadSecurityQuestion() {
        if (!AndroidTools.isNetworkConnected(this)) {
            showToast(getString(R.string.wopay_comm_network_not_connected));
        } else {
            showLoadingDialog();
            // Question lookup: the body carries the flag "2" and the current mobile number.
            String url = RequestUrlBuild.getUrl_CX03(this);
            String word = RequestXmlBuild.getXML_CX03(this, "2", mobile);
            XMLHttpClient req = new XMLHttpClient(this, Method.POST, url, word,
                    new Listener<XmlPullParser>() {
                        @Override
                        public void onResponse(XmlPullParser response) {
                            closeLoadingDialog();
                            /* 解析响应xml */
                            ResponceXmlBean bean = ResponceXmlAnalyze
                                    .analyzeXml(response);

                            // A null bean means the reply could not be parsed into a result.
                            if (bean == null) {
                                setErrorTips("系统错误.");
                            } else if (!TextUtils.isEmpty(bean.getResultcode())
                                    && bean.getResultcode().equals("0")) {
                                if (bean.getResults() != null
                                        && bean.getResults().size() > 0) {
                                    @SuppressWarnings("unchecked")
                                    HashMap<String, String> map = bean
                                            .getResults().get(0);
                                    // In the first result row, key 201102 holds the question text
                                    // and key 201104 holds its number; a missing key counts as
                                    // empty.
                                    String _201102 = map
                                            .containsKey("201102") ? map
                                            .get("201102")
                                            : "";
                                    String _201104 = map
                                            .containsKey("201104") ? map
                                            .get("201104")
                                            : "";
                                    // If either value is empty, the user has no usable question:
                                    // the message is shown in the question slot and the answer
                                    // field stays locked.
                                    if (TextUtils.isEmpty(_201102)
                                            || TextUtils.isEmpty(_201104)) {
                                        setQuestionTv(
                                                "",
                                                "您没有设置密保问题，请联系人工客服10188进行处理");
                                    } else {
                                        question = _201102;
                                        questionNum = _201104;
                                        setQuestionTv(questionNum, question);
                                    }
                                } else {
                                    // A success code with no rows falls back to a generic message
                                    // unless the server gave a reason.
                                    String errorMsg = "系统未返回数据";
                                    if (!TextUtils.isEmpty(bean.getReason())) {
                                        errorMsg = bean.getReason();
                                    }
                                    setErrorTips(errorMsg);
                                }
                            } else {
                                // Any non-zero or missing result code shows the server's reason
                                // when there is one, or a generic error otherwise.
                                String errorMsg = "系统错误";
                                if (!TextUtils.isEmpty(bean.getReason())) {
                                    errorMsg = bean.getReason();
                                }
                                setErrorTips(errorMsg);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            closeLoadingDialog();
                            // Network failures turn the Volley error into a state key, then into
                            // display text through the shared HTTP state map, and show it as a
                            // toast instead of the inline error line.
                            String state = VolleyErrorHelper
                                    .getMessage(volleyError);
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
     * Checks only the security answer (request MM08, sending the text as typed) and, when the
     * server accepts it, goes on to submitAnswerAndCode, which repeats the local checks and sends
     * answer and code together.
     */
    private void verifySecurityAnswer() {
        if (TextUtils.isEmpty(answerEdt.getText().toString())) {
            showToast("请输入密保答案.");
        } else if (answerEdt.getText().toString().indexOf(" ") != -1) {
            setErrorTips("不能用空格呦");
        } else if (!AndroidTools.isNetworkConnected(this)) {
            showToast(getString(R.string.wopay_comm_network_not_connected));
        } else {
            showLoadingDialog();
            String answer = answerEdt.getText().toString();
            String url = RequestUrlBuild.getUrl_MM08(this);
            MyLog.e(TAG, "params = " + mobile + "," + questionNum);
            String word = RequestXmlBuild.getXML_MM08(this, "0", mobile,
                    questionNum, answer);
            XMLHttpClient req = new XMLHttpClient(this, Method.POST, url, word,
                    new Listener<XmlPullParser>() {
                        @Override
                        public void onResponse(XmlPullParser response) {
                            closeLoadingDialog();
                            /* 解析响应xml */
                            ResponceXmlBean bean = ResponceXmlAnalyze
                                    .analyzeXml(response);
                            if (bean == null) {
                                setErrorTips("系统错误.");
                            } else if (!TextUtils.isEmpty(bean.getResultcode())
                                    && bean.getResultcode().equals("0")) {
                                // Chains straight into the combined submit; its validation may
                                // still stop there if the code field is empty.
                                submitAnswerAndCode();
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
                        public void onErrorResponse(VolleyError volleyError) {
                            closeLoadingDialog();
                            String state = VolleyErrorHelper
                                    .getMessage(volleyError);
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
     * Validates in a fixed order (code, then answer, then spaces, then network) and shows the
     * first failure only; with all checks passed it sends request MM05.
     */
    private void submitAnswerAndCode() {
        // The code is checked before the answer, so with both fields empty the user is first asked
        // for the code.
        if (TextUtils.isEmpty(vifiryCodeEdt.getText().toString())) {
            setErrorTips("请输入验证码.");
        } else if (TextUtils.isEmpty(answerEdt.getText().toString())) {
            setErrorTips("请输入密保答案.");
        } else if (answerEdt.getText().toString().indexOf(" ") != -1) {
            setErrorTips("不能用空格呦");
        } else if (!AndroidTools.isNetworkConnected(this)) {
            showToast(getString(R.string.wopay_comm_network_not_connected));
        } else {
            showLoadingDialog();
            // The answer is read again from the field at send time rather than taken from the
            // answer field kept by onResume.
            String answer = answerEdt.getText().toString();
            String vifiryCode = vifiryCodeEdt.getText().toString();
            String url = RequestUrlBuild.getUrl_MM05(this);
            // The mobile number is the mobile field, as in the other requests. The answer is sent
            // as an MD5 hash, while toNext passes on the plain text.
            String word = RequestXmlBuild.getXML_MM05(this, "0",
                    mobile, questionNum, Encode.Md5(answer, false),
                    vifiryCode, virifyCodeIndex);
            XMLHttpClient req = new XMLHttpClient(this, Method.POST, url, word,
                    new Listener<XmlPullParser>() {
                        @Override
                        public void onResponse(XmlPullParser response) {
                            closeLoadingDialog();
                            /* 解析响应xml */
                            ResponceXmlBean bean = ResponceXmlAnalyze
                                    .analyzeXml(response);
                            // An unparseable reply stops here and leaves the user on this screen.
                            if (bean == null) {
                                setErrorTips("服务器无响应.");
                                return;
                            } else {
                                if (!TextUtils.isEmpty(bean.getResultcode())
                                        && bean.getResultcode().equals("0")) {
                                    // Moves on only when the result code is exactly "0".
                                    toNext();
                                } else {
                                    String errorMsg = "系统错误";
                                    if (!TextUtils.isEmpty(bean.getReason())) {
                                        errorMsg = bean.getReason();
                                    }
                                    setErrorTips(errorMsg);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            closeLoadingDialog();
                            String state = VolleyErrorHelper
                                    .getMessage(volleyError);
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
     * Starts the second step without finishing this one, so the back button returns here with the
     * fields kept.
     */
    private void toNext() {
        Intent intent = new Intent(this, SafeFindLoginPass2Activity.class);
        intent.putExtra("mobile", mobile);
        // The answer is passed exactly as typed, and onResume reads the same extra names if this
        // screen is opened with them.
        intent.putExtra("answer", answerEdt.getText().toString());
        intent.putExtra("questionNum", questionNum);
        intent.putExtra("question", question);
        startActivity(intent);
    }

    /**
     * Builds the dialog once, non-cancelable by back press or outside touch, then shows it; each
     * listener closes it on success and error alike.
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
     * Safe to call before any request was made, since the dialog may still be null.
     */
    private void closeLoadingDialog() {
        if (loadDialog != null) {
            loadDialog.dismiss();
        }
    }

    /**
     * Long toast with the app's own animation style, used for network and transport errors.
     */
    private void showToast(String message) {
        MyToastHelper.makeText(this, message, MyToastHelper.LENGTH_LONG)
                .setAnimation(R.style.toast_anim).show();
    }

    /**
     * Reacts to the app-wide text-change broadcast by re-checking which buttons should be enabled,
     * so both buttons follow the two input fields.
     */
    BroadcastReceiver myBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the text-change action is registered, but the action is still compared so other
            // intents do nothing.
            if (intent.getAction().equals(
                    "com.unicom.wopay.utils.broadcast.textChange")) {
                // Until a question number is known, button states are left as they are.
                if (!TextUtils.isEmpty(questionNum)) {
                    // The code button is enabled only with an answer typed and no countdown
                    // running; mCountdownTimer is null between countdowns.
                    if (!TextUtils.isEmpty(answerEdt.getText().toString())
                            && mCountdownTimer == null) {
                        getVifiryCodeBtn.setEnabled(true);
                    } else {
                        getVifiryCodeBtn.setEnabled(false);
                    }
                    // Submit needs both the code and the answer to be non-empty.
                    if (!TextUtils.isEmpty(vifiryCodeEdt.getText().toString())
                            && !TextUtils.isEmpty(answerEdt.getText()
                                    .toString())) {
                        submitBtn.setEnabled(true);
                    } else {
                        submitBtn.setEnabled(false);
                    }
                }
            }
        }
    };

    /**
     * Registers the receiver for the text-change action only.
     */
    private void registerBroadcastReciver() {
        MyLog.e(TAG, "registerBroadcastReciver");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.unicom.wopay.utils.broadcast.textChange");
        registerReceiver(myBR, intentFilter);
    }

    /**
     * Unregistering a receiver that is not registered throws, so the exception is caught to let
     * onDestroy go on.
     */
    private void unRegisterBroadcastReciver() {
        MyLog.e(TAG, "unRegisterBroadcastReciver");
        try {
            unregisterReceiver(myBR);
        } catch (Exception e) {
        }
    }

    @Override
    public void onStart() {
        MyLog.e(TAG, "onStart");
        super.onStart();
    }

    /**
     * Runs after onCreate and again on each return to the screen, reading the number and question
     * from the intent each time.
     */
    @Override
    protected void onResume() {
        MyLog.e(TAG, "onResume");
        super.onResume();
        Intent itt = getIntent();
        // Overwrites mobile with the raw extra and then falls back to stored user info again if it
        // is empty.
        mobile = itt.getStringExtra("mobile");
        MyLog.e("mobile", "resume1 mobile=== " + mobile);
        if (TextUtils.isEmpty(mobile)) {
            mobile = prefs.getUserInfo().get_201104();
        }
        MyLog.e("mobile", "resume2 mobile=== " + mobile);
        // The question is restored only when both extras are present, and the answer field is
        // filled only with a non-empty answer.
        if (itt.hasExtra("questionNum") && itt.hasExtra("question")) {
            question = itt.getStringExtra("question");
            questionNum = itt.getStringExtra("questionNum");
            setQuestionTv(questionNum, question);
            answer = itt.getStringExtra("answer");
            if (!(answer == null || "".equals(answer))) {
                answerEdt.setText(answer);
            }
        }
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

    /**
     * Removes the receiver, closes the dialog and cancels any running countdown, so no callback
     * touches the views after the activity is gone.
     */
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

    /**
     * Non-null only while a countdown runs; the broadcast receiver and the countdown's own finish
     * step both depend on that.
     */
    CountDownTimer mCountdownTimer = null;

    /**
     * Asks the server to send an SMS code (request YZ04 with the number, stored user number and
     * type ZHDLMM) and, on success, keeps the returned token and starts the countdown.
     */
    private void requestVerifyCode() {
        if (!AndroidTools.isNetworkConnected(this)) {
            showToast(getString(R.string.wopay_comm_network_not_connected));
        } else {
            showLoadingDialog();
            String url = RequestUrlBuild.getUrl_YZ04(this);
            String word = RequestXmlBuild.getXML_YZ04(this, mobile,
                    prefs.getUserNumber(), "ZHDLMM", "");
            MyLog.e(TAG, "word==========" + word);
            XMLHttpClient req = new XMLHttpClient(this, Method.POST, url, word,
                    new Listener<XmlPullParser>() {
                        @Override
                        public void onResponse(XmlPullParser response) {
                            closeLoadingDialog();
                            /* 解析响应xml */
                            ResponceXmlBean bean = ResponceXmlAnalyze
                                    .analyzeXml(response);
                            if (bean == null) {
                                setErrorTips("服务器无响应.");
                                return;
                            } else {
                                if (!TextUtils.isEmpty(bean.getResultcode())
                                        && bean.getResultcode().equals("0")) {
                                    if (bean.getResults() != null
                                            && bean.getResults().size() > 0) {
                                        @SuppressWarnings("unchecked")
                                        HashMap<String, String> map = bean
                                                .getResults().get(0);
                                        // The first result row's key 201101 carries the code token
                                        // that the submit must send back.
                                        String _201101 = map
                                                .containsKey("201101") ? map
                                                .get("201101")
                                                : "";
                                        // A success reply without a token is treated as a failed
                                        // code request and starts no countdown.
                                        if (TextUtils.isEmpty(_201101)) {
                                            setErrorTips("验证码获取失败.");
                                            return;
                                        } else {// 开始按键按钮死亡倒计时
                                            // The token is saved before the countdown starts, so a
                                            // later submit sends the latest one.
                                            virifyCodeIndex = _201101;
                                            handler.post(lockGetVifiryCodeBtn);
                                        }
                                    } else {
                                        String errorMsg = "系统未返回数据";
                                        if (!TextUtils.isEmpty(bean.getReason())) {
                                            errorMsg = bean.getReason();
                                        }
                                        setErrorTips(errorMsg);
                                    }
                                } else {
                                    String errorMsg = "系统错误";
                                    if (!TextUtils.isEmpty(bean.getReason())) {
                                        errorMsg = bean.getReason();
                                    }
                                    setErrorTips(errorMsg);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            closeLoadingDialog();
                            String state = VolleyErrorHelper
                                    .getMessage(volleyError);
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
     * Unlocks the code input and locks the code button for two minutes, showing the seconds left
     * on the button.
     */
    Runnable lockGetVifiryCodeBtn = new Runnable() {
        @Override
        public void run() {
            vifiryCodeEdt.setEnabled(true);
            getVifiryCodeBtn.setEnabled(false);
            // Runs for 120001 ms with one-second ticks; since the label uses integer division,
            // 120001 / 1000 reads 120 instead of 119.
            mCountdownTimer = new CountDownTimer(120 * 1000 + 1, 1000) {// 120秒，间隔1秒
                @Override
                public void onTick(long millisUntilFinished) {
                    // Shows the whole seconds left, for example 45999 ms becomes 45.
                    getVifiryCodeBtn.setText(millisUntilFinished / 1000
                            + "秒后重新获取");
                }

                @Override
                public void onFinish() {
                    // At the end the button gets its normal label back and becomes usable again.
                    getVifiryCodeBtn.setEnabled(true);
                    getVifiryCodeBtn.setText("获取验证码");
                    // The code field is cleared and locked only when no token was ever received.
                    if (TextUtils.isEmpty(virifyCodeIndex)) {
                        vifiryCodeEdt.setEnabled(false);
                        vifiryCodeEdt.setText("");
                    }
                    // Shows the masked number prompt again.
                    showPhoneTip();
                    // Setting the field to null lets the broadcast receiver enable the code button
                    // on the next text change.
                    mCountdownTimer = null;
                }
            }.start();
        }
    };

}
