/*
 * Runs the second registration step: it collects a login password and a payment password, each
 * typed twice in secure keyboard fields, plus a secret-question answer, and checks them on the
 * device. Submitting sends two chained requests. MM10 returns a cipher key that is set on the two
 * confirm fields, and only after it succeeds does JH01 send their encrypted outputs with an MD5 of
 * the answer. One broadcast receiver, registered in onCreate and removed in onDestroy, redraws the
 * strength bars, records the chosen question and enables or disables submit. The back button and
 * the hardware back key both return to Register1Activity.
 */
package com.unicom.wopay.account.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import com.unicom.wopay.base.dialog.QuestionSpinerPopWindow;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.Constants;
import com.unicom.wopay.utils.ContinuationClickUtils;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.aes.Encode;
import com.unicom.wopay.utils.diy.MyEditText;
import com.unicom.wopay.utils.diy.MyStrengEditText;
import com.unicom.wopay.utils.diy.MyToastHelper;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Handles its own clicks through onClick; the fields below are filled in onCreate and read by the
 * validation, request and receiver code.
 */
public class Register2Activity extends BaseActivity {
    private static final String TAG = Register2Activity.class.getSimpleName();

    MySharedPreferences prefs;
    Handler handler;


    /**
     * Taken from the launching intent; mobile is sent in both requests and passed on to the next
     * screens, and title labels both the header and the submit button.
     */
    String mobile = "";
    String title = "";
    /**
     * Filled from the first result row of the MM10 reply, or set to an empty string when that row
     * lacks the "201101" key.
     */
    String cipherKey = "";
    Button backBtn;
    TextView errorTipsTV;
    TextView titleTv;
    MyStrengEditText loginPassEdt;
    MyStrengEditText confirmLoginPassEdt;
    MyStrengEditText payPassEdt;
    MyStrengEditText confirmPayPassEdt;
    TextView loginPassLevel;
    TextView loginPassLevel1;
    TextView loginPassLevel2;
    TextView loginPassLevel3;
    TextView payPassLevel;
    TextView payPassLevel1;
    TextView payPassLevel2;
    TextView payPassLevel3;
    MyEditText answerEdt;
    Button questionBtn;
    Button submitBtn;
    /**
     * Id of the selected secret question: it starts at "13" in onCreate, a questionChoice
     * broadcast replaces it, and JH01 sends it.
     */
    String questionNum;

    /**
     * Created on first use in showQuestionDialog and reused afterwards.
     */
    QuestionSpinerPopWindow questionPop;

    /**
     * Intent extra read in JH01, where an empty string selects "readyRegister" instead of
     * "commonRegister".
     */
    String userState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.wopay_account_register_2);

        super.onCreate(savedInstanceState);

        // The keyboard license is set statically once, before any of the four fields below
        // initialises its secure keyboard.
        MyStrengEditText.setLicense(getString(R.string.wopay_keybox_license_nfc));
        prefs = new MySharedPreferences(this);
        handler = new Handler();
        mobile = this.getIntent().getStringExtra("mobile");
        userState = this.getIntent().getStringExtra("userState");
        title = this.getIntent().getStringExtra("title");


        backBtn = (Button) this.findViewById(R.id.wopay_account_register_2_backBtn);
        titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText(title);

        loginPassEdt = (MyStrengEditText) this.findViewById(R.id.loginPassEdt);
        // Login passwords may use only letters, digits and the symbols ` ~ ! @ # $ % ^, up to 24
        // characters; encryption is switched on before the keyboard is initialised.
        loginPassEdt.setMatchRegex("^[A-Za-z0-9`~!@#$%^]+$");
        loginPassEdt.setEncrypt(true);//注意，加密在这里设置
        loginPassEdt.setButtonPress(true);
        loginPassEdt.setMaxLength(24);
        loginPassEdt.initPassGuardKeyBoard();

        confirmLoginPassEdt = (MyStrengEditText) this.findViewById(R.id.confirmLoginPassEdt);
        confirmLoginPassEdt.setMatchRegex("^[A-Za-z0-9`~!@#$%^]+$");
        confirmLoginPassEdt.setEncrypt(true);//注意，加密在这里设置
        confirmLoginPassEdt.setButtonPress(true);
        confirmLoginPassEdt.setMaxLength(24);
        confirmLoginPassEdt.initPassGuardKeyBoard();

        payPassEdt = (MyStrengEditText) this.findViewById(R.id.payPassEdt);
        // The two lookaheads reject input made only of letters or only of the listed symbols:
        // "abcdef" and "!!!!!!" fail, while "abc123" and "123456" pass. toRigster enforces this
        // through checkMatch.
        payPassEdt.setMatchRegex("^(?![a-zA-Z]+$)(?![`~!@#$%^]+$)[A-Za-z0-9`~!@#$%^]+$");
        payPassEdt.setEncrypt(true);//注意，加密在这里设置
        payPassEdt.setButtonPress(true);
        payPassEdt.setMaxLength(24);
        payPassEdt.initPassGuardKeyBoard();

        confirmPayPassEdt = (MyStrengEditText) this.findViewById(R.id.confirmPayPassEdt);
        confirmPayPassEdt.setMatchRegex("^(?![a-zA-Z]+$)(?![`~!@#$%^]+$)[A-Za-z0-9`~!@#$%^]+$");
        confirmPayPassEdt.setEncrypt(true);//注意，加密在这里设置
        confirmPayPassEdt.setButtonPress(true);
        confirmPayPassEdt.setMaxLength(24);
        confirmPayPassEdt.initPassGuardKeyBoard();

        questionBtn = (Button) this.findViewById(R.id.questionBtn);
        answerEdt = (MyEditText) this.findViewById(R.id.answerEdt);
        errorTipsTV = (TextView) this.findViewById(R.id.errorTipsTV);

        submitBtn = (Button) this.findViewById(R.id.submitBtn);
        submitBtn.setText(title);

        loginPassLevel = (TextView) this.findViewById(R.id.loginPassLevel);
        loginPassLevel1 = (TextView) this.findViewById(R.id.loginPassLevel1);
        loginPassLevel2 = (TextView) this.findViewById(R.id.loginPassLevel2);
        loginPassLevel3 = (TextView) this.findViewById(R.id.loginPassLevel3);

        payPassLevel = (TextView) this.findViewById(R.id.payPassLevel);
        payPassLevel1 = (TextView) this.findViewById(R.id.payPassLevel1);
        payPassLevel2 = (TextView) this.findViewById(R.id.payPassLevel2);
        payPassLevel3 = (TextView) this.findViewById(R.id.payPassLevel3);

        // All three buttons route to onClick below.
        backBtn.setOnClickListener(this);
        questionBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);


        // The receiver must be registered before any typing, because it alone enables the submit
        // button.
        registerBroadcastReciver();

        // The default question's text is looked up by id "13" in the map and shown on the button.
        // toRigster later reads that button text to decide whether a question has been chosen.
        Map<String, String> map = Constants.getSecretQuestionMap();
        questionNum = "13";
        questionBtn.setText(map.get(questionNum));
    }


    @Override
    public void onClick(View v) {

        // The secure keyboard is hidden on every click, before the double-click filter runs.
        AndroidTools.keyBoxGone(this, v);

        // A fast repeated click is ignored for every button, back included.
        if (!ContinuationClickUtils.isFastDoubleClick()) {
            // Back is tested before connectivity, so it works offline; the question picker and
            // submit show a toast instead when there is no network.
            if (v.getId() == R.id.wopay_account_register_2_backBtn) {

                toback();

            } else if (!AndroidTools.isNetworkConnected(this)) {
                showToast(getString(R.string.wopay_comm_network_not_connected));
            } else if (v.getId() == R.id.questionBtn) {
                setErrorTips("");
                showQuestionDialog();
            } else if (v.getId() == R.id.submitBtn) {
                setErrorTips("");
                toRigster();
            }
        }
    }


    /**
     * An empty tip hides the view, so callers pass "" to clear an earlier error.
     */
    private void setErrorTips(String tips) {
        errorTipsTV.setText(tips);
        if (TextUtils.isEmpty(tips)) {
            errorTipsTV.setVisibility(View.GONE);
        } else {
            errorTipsTV.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Reuses the launching intent, so any other extras it carried, such as userState, go back to
     * Register1Activity along with the current mobile and title. Finishing keeps this page off the
     * back stack.
     */
    private void toback() {

        Intent intent = getIntent();
        intent.setClass(Register2Activity.this, Register1Activity.class);
        intent.putExtra("mobile", mobile);
        intent.putExtra("title", title);
        startActivity(intent);
        finish();
    }


    /**
     * The checks run in a fixed order, and only the first failure is shown. getOutput3 is compared
     * as the entered length: a 7-character login password stops at the 8-24 message, and a
     * 5-character payment password stops at the 6-24 message.
     */
    private void toRigster() {
        if (loginPassEdt.getOutput3() <= 0) {
            setErrorTips("请输入登录密码");
        } else if (loginPassEdt.getOutput3() < 8) {
            setErrorTips("登录密码8-24位，太长太短都不好哦");
        } else if(loginPassEdt.getPassLevel()[0] < 2){
            setErrorTips("登录密码数字和字母组合才更安全哦");
        } else if (!loginPassEdt.getOutput2().equals(confirmLoginPassEdt.getOutput2())) {
            setErrorTips("登录密码两遍输入不一样哦");
        } else if (payPassEdt.getOutput3() <= 0) {
            setErrorTips("请输入支付密码");
        }else if (payPassEdt.getOutput3() < 6) {
            setErrorTips("支付密码6-24位，太长太短都不好哦");
        }else if(!payPassEdt.checkMatch()){
            setErrorTips("支付密码不能全为字母或符号哦");
        }else if(!payPassEdt.getOutput2().equals(confirmPayPassEdt.getOutput2())){
            setErrorTips("支付密码两遍输入不一样哦");
        }else if(confirmLoginPassEdt.getOutput2().equals(confirmPayPassEdt.getOutput2())){
            setErrorTips("支付密码不能与登录密码一样哦");
        }else {
            // Whether a question is chosen is judged from the button text, not from questionNum.
            String passQuest = questionBtn.getText().toString();
            if (TextUtils.isEmpty(passQuest)) {
                setErrorTips("请选择密保问题");
            } else {
                String passAnswer = answerEdt.getText().toString();
                if (TextUtils.isEmpty(passAnswer)) {
                    setErrorTips("请输入密保答案");
                } else if (passAnswer.length() < 2 || passAnswer.length() > 24) {
                    setErrorTips("密保答案2-24位，太长太短不好哦");
                } else if (passAnswer.indexOf(" ") != -1) {
                    setErrorTips("密保答案不能用空格呦");
                } else {
                    // The server calls start only after every local check has passed.
                    MM10();
                }
            }
        }
    }


    /**
     * MM10 sends "4" with the mobile. It succeeds only when the reply parses, has result code "0"
     * and contains at least one result row. The loading dialog shown here is closed in both
     * callbacks.
     */
    private void MM10() {
        showLoadingDialog();
        String url = RequestUrlBuild.getUrl_MM10(this);
        String word = RequestXmlBuild.getXML_MM10(this, "4", mobile);

        XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST, url, word, new Response.Listener<XmlPullParser>() {
            @Override
            public void onResponse(XmlPullParser response) {
                closeLoadingDialog();
                ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
                String errorMsg = "";
                if (bean == null) {
                    errorMsg = "服务器无响应.";
                    setErrorTips(errorMsg);
                } else {
                    // A missing or non-"0" code shows the server's reason when there is one, and a
                    // generic system error otherwise.
                    if (TextUtils.isEmpty(bean.getResultcode()) || !bean.getResultcode().equals("0")) {
                        errorMsg = "系统错误";
                        if (!TextUtils.isEmpty(bean.getReason())) {
                            errorMsg = bean.getReason();
                        }
                        setErrorTips(errorMsg);
                    } else {
                        if (bean.getResults() != null && bean.getResults().size() > 0) {
                            HashMap<String, String> map = bean.getResults().get(0);
                            cipherKey = map.containsKey("201101") ? map.get("201101") : "";
                            // The key goes only to the confirm fields, because JH01 reads its
                            // encrypted passwords from those two fields.
                            confirmLoginPassEdt.setCipherKey(cipherKey);
                            confirmPayPassEdt.setCipherKey(cipherKey);

                            MyLog.e(TAG, "cipherKey received");

                            // JH01 is started from inside this success branch, so it always runs
                            // after the cipher key has been set.
                            JH01();
                        } else {
                            errorMsg = "系统未返回数据";
                            setErrorTips(errorMsg);
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeLoadingDialog();
                // Transport failures are turned into text through the HttpState map and shown as a
                // toast rather than in the error tip.
                String state = VolleyErrorHelper.getMessage(error);
                String errorMsg = HttpState.getHttpStateMap().get(state);
                MyLog.e(TAG, "state:" + state + "===errorMsg:" + errorMsg);
                showToast(errorMsg);
            }
        });
        // Requests are tagged with TAG in the shared application queue.
        MyApplication.getInstance().addToRequestQueue(req, TAG);
    }


    private void JH01() {
        // getOutput4 is read from the confirm fields, which hold the cipher key from MM10. The
        // answer is sent only as its MD5 hash.
        String loginPass = confirmLoginPassEdt.getOutput4();
        String payPass = confirmPayPassEdt.getOutput4();
        String passAnswer =  answerEdt.getText().toString();

        String registerType = "commonRegister";
        if(userState.equals("")){
            registerType = "readyRegister";
        }

         // The dialog is shown again because MM10's success handler closed it before calling this
         // method.
         showLoadingDialog();
        String url = RequestUrlBuild.getUrl_JH01(this);
        String word = RequestXmlBuild.getXML_JH01(this, mobile, loginPass, payPass, questionNum, Encode.Md5(passAnswer,false),registerType);

        XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST, url, word, new Response.Listener<XmlPullParser>() {
            @Override
            public void onResponse(XmlPullParser response) {
                closeLoadingDialog();
                ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
                String errorMsg = "";
                if (bean == null) {
                    errorMsg = "服务器无响应.";
                    setErrorTips(errorMsg);
                } else {
                    if (TextUtils.isEmpty(bean.getResultcode()) || !bean.getResultcode().equals("0")) {
                        errorMsg = "系统错误";
                        if (!TextUtils.isEmpty(bean.getReason())) {
                            errorMsg = bean.getReason();
                        }
                        setErrorTips(errorMsg);
                    } else {
                        // Unlike MM10, success here needs only result code "0"; no result rows are
                        // required.
                        toNext();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeLoadingDialog();
                String state = VolleyErrorHelper.getMessage(error);
                String errorMsg = HttpState.getHttpStateMap().get(state);
                MyLog.e(TAG, "state:" + state + "===errorMsg:" + errorMsg);
                showToast(errorMsg);
            }
        });
        MyApplication.getInstance().addToRequestQueue(req, TAG);
    }

    /**
     * Hands off to gesture-password creation, passing the confirm field's getOutput2 as "password"
     * and the mobile with spaces removed ("12 34 56" becomes "123456"). The "parent" extra names
     * this class.
     */
    private void toNext() {
        showToast("Ok啦~~，开始体验吧！");
        // This only dismisses a dialog that the response handler has already closed.
        closeLoadingDialog();

        String password = confirmLoginPassEdt.getOutput2();
        Intent intent = new Intent(this, GesturePassCreateActivity.class);
        intent.putExtra("password", password);
        intent.putExtra("mobile",mobile.replaceAll(" ",""));
        intent.putExtra("parent", Register2Activity.class.getName());
        startActivity(intent);
        finish();
    }


    /**
     * The popup is sized to the button once and dropped 5 px up over its lower edge. The chosen
     * question arrives later as a questionChoice local broadcast.
     */
    private void showQuestionDialog() {
        if (questionPop == null) {
            questionPop = new QuestionSpinerPopWindow(this);
            questionPop.setWidth(questionBtn.getWidth());
        }
        questionPop.showAsDropDown(questionBtn, 0, -5);
    }



    /********
     * 注册广播
     **********/
    private void registerBroadcastReciver() {
        MyLog.e(TAG, "registerBroadcastReciver");
        // textChange is registered with the Context and questionChoice with LocalBroadcastManager.
        // Senders must use the matching mechanism, or the same receiver will never see their
        // action.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.unicom.wopay.utils.broadcast.textChange");
        //注册
        this.registerReceiver(myBR, intentFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(myBR, new IntentFilter("com.unicom.wopay.utils.broadcast.questionChoice"));
    }


    /************
     * 关闭广播
     ***********/
    private void unRegisterBroadcastReciver() {
        MyLog.e(TAG, "unRegisterBroadcastReciver");
        // Both registrations are removed here, and any exception is swallowed so onDestroy always
        // reaches super.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(myBR);
            this.unregisterReceiver(myBR);
        } catch (Exception e) {

        }

    }

    /************
     * 广播接收
     **************/
    BroadcastReceiver myBR = new BroadcastReceiver() {
        // Strength bars are redrawn only for textChange. Both actions then re-check whether submit
        // may be enabled.
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            //处理按键气泡 等级变换 的广播
            if (action.equals("com.unicom.wopay.utils.broadcast.textChange")) {

                // Level 3 fills all three bars green and labels the meter high; 2 fills two and
                // labels it medium; 1 fills one and labels it low. Any other value clears the bars
                // and the label.
                int loginLevel = loginPassEdt.getPassLevel()[0];
                MyLog.e(TAG,"loginLevel="+loginLevel);
                if (loginLevel == 3) {
                    loginPassLevel1.setBackgroundColor(Color.parseColor("#6eaf10"));
                    loginPassLevel2.setBackgroundColor(Color.parseColor("#6eaf10"));
                    loginPassLevel3.setBackgroundColor(Color.parseColor("#6eaf10"));
                    loginPassLevel.setText("高");
                } else if (loginLevel == 2) {
                    loginPassLevel1.setBackgroundColor(Color.parseColor("#6eaf10"));
                    loginPassLevel2.setBackgroundColor(Color.parseColor("#6eaf10"));
                    loginPassLevel3.setBackgroundColor(Color.parseColor("#f2f2f2"));
                    loginPassLevel.setText("中");
                } else if (loginLevel == 1) {
                    loginPassLevel1.setBackgroundColor(Color.parseColor("#6eaf10"));
                    loginPassLevel2.setBackgroundColor(Color.parseColor("#f2f2f2"));
                    loginPassLevel3.setBackgroundColor(Color.parseColor("#f2f2f2"));
                    loginPassLevel.setText("低");
                } else {
                    loginPassLevel1.setBackgroundColor(Color.parseColor("#f2f2f2"));
                    loginPassLevel2.setBackgroundColor(Color.parseColor("#f2f2f2"));
                    loginPassLevel3.setBackgroundColor(Color.parseColor("#f2f2f2"));
                    loginPassLevel.setText("");
                }

                // The payment meter uses the same mapping from index 0 of payPassEdt's levels.
                int payLevel = payPassEdt.getPassLevel()[0];
                if (payLevel == 3) {
                    payPassLevel1.setBackgroundColor(Color.parseColor("#6eaf10"));
                    payPassLevel2.setBackgroundColor(Color.parseColor("#6eaf10"));
                    payPassLevel3.setBackgroundColor(Color.parseColor("#6eaf10"));
                    payPassLevel.setText("高");
                } else if (payLevel == 2) {
                    payPassLevel1.setBackgroundColor(Color.parseColor("#6eaf10"));
                    payPassLevel2.setBackgroundColor(Color.parseColor("#6eaf10"));
                    payPassLevel3.setBackgroundColor(Color.parseColor("#f2f2f2"));
                    payPassLevel.setText("中");
                } else if (payLevel == 1) {
                    payPassLevel1.setBackgroundColor(Color.parseColor("#6eaf10"));
                    payPassLevel2.setBackgroundColor(Color.parseColor("#f2f2f2"));
                    payPassLevel3.setBackgroundColor(Color.parseColor("#f2f2f2"));
                    payPassLevel.setText("低");
                } else {
                    payPassLevel1.setBackgroundColor(Color.parseColor("#f2f2f2"));
                    payPassLevel2.setBackgroundColor(Color.parseColor("#f2f2f2"));
                    payPassLevel3.setBackgroundColor(Color.parseColor("#f2f2f2"));
                    payPassLevel.setText("");
                }
            }

            if(action.equals("com.unicom.wopay.utils.broadcast.textChange") ||  action.equals("com.unicom.wopay.utils.broadcast.questionChoice")){
                if(action.equals("com.unicom.wopay.utils.broadcast.questionChoice")){
                    // The picked question replaces the default id and button text before the
                    // enable check below reads the button.
                    questionNum = intent.getExtras().getString("questionNum");
                    String question = intent.getExtras().getString("question");
                    questionBtn.setText(question);
                }



                // Submit is enabled only when all four password fields report a non-zero length
                // and both the question text and the answer are non-empty. The answer is
                // re-checked only when one of these broadcasts arrives.
                if (loginPassEdt.getOutput3() > 0
                        && confirmLoginPassEdt.getOutput3() > 0
                        && payPassEdt.getOutput3() > 0
                        && confirmPayPassEdt.getOutput3() > 0
                        &&  !TextUtils.isEmpty(questionBtn.getText().toString())
                        && !TextUtils.isEmpty(answerEdt.getText().toString())) {
                    submitBtn.setEnabled(true);
                } else {
                    submitBtn.setEnabled(false);
                }
            }
        }
    };


    /**
     * Created on first show and reused, so every request shows and dismisses the same dialog.
     */
    LoadingDialog loadDialog = null;

    private void showLoadingDialog() {
        if (loadDialog == null) {
            loadDialog = new LoadingDialog(this);
            // Because the dialog cannot be cancelled, neither the back key nor an outside touch
            // dismisses it while a request runs.
            loadDialog.setCancelable(false); // if true, use can use back, cacncel to dismiss it
            loadDialog.setCanceledOnTouchOutside(false);
            loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
        }
        loadDialog.show();
    }

    /**
     * Does nothing if no dialog has been created yet; dismissing one that is already hidden has no
     * effect.
     */
    private void closeLoadingDialog() {
        if (loadDialog != null) {
            loadDialog.dismiss();
        }
    }

    private void showToast(String message) {
        MyToastHelper.makeText(this, message, MyToastHelper.LENGTH_LONG)
                .setAnimation(R.style.toast_anim).show();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first down event of a back press is handled, so holding the key acts once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {

            // Each back press closes one visible secure keyboard, checked in field order; only
            // when none is showing does it leave through toback.
            if (loginPassEdt.isKeyBoardShowing()) {
                loginPassEdt.StopPassGuardKeyBoard();
            } else if (confirmLoginPassEdt.isKeyBoardShowing()) {
                confirmLoginPassEdt.StopPassGuardKeyBoard();
            }else if(payPassEdt.isKeyBoardShowing()){
                payPassEdt.StopPassGuardKeyBoard();
            }else if(confirmPayPassEdt.isKeyBoardShowing()){
                confirmPayPassEdt.StopPassGuardKeyBoard();
            } else {
                toback();
            }
            // Returning true consumes the key, so the default back handling never finishes this
            // activity on its own.
            return true;

        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * These lifecycle overrides only log and then delegate to BaseActivity.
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
        MyLog.e(TAG, "onDestroy");
        // The receiver is removed before super.onDestroy, so no broadcast reaches views of a
        // destroyed activity.
        unRegisterBroadcastReciver();
        super.onDestroy();
    }
}
