/*
 * Second step of recovering a payment password: the user enters a new password twice and it is
 * sent to the server together with the security question and answer passed in from step one.
 * onCreate reads those extras, sets up both password fields according to the stored
 * electronic-cash flag, and registers a receiver that redraws the strength bars and toggles the
 * submit button as text changes. Submitting runs toUpdatePass for local checks, then MM10 to fetch
 * a cipher key, and its success handler calls MM04 to send the new password. The loading dialog,
 * error text and toasts are shared by both requests, and the receiver is unregistered in
 * onDestroy.
 */
package com.unicom.wopay.account.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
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
import com.unicom.wopay.account.bean.UserInfoBean;
import com.unicom.wopay.base.BaseActivity;
import com.unicom.wopay.base.dialog.LoadingDialog;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.me.ui.BankCardJoinActivity;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.ContinuationClickUtils;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.diy.MyStrengEditText;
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
 * 安全中心-安全找回支付密码第二步
 */
public class SafeFindPayPass2Activity extends BaseActivity {
    private static final String TAG = SafeFindPayPass2Activity.class.getSimpleName();
    Button backBtn;//返回
    MyStrengEditText newPassEdt;//输入新支付密码
    MyStrengEditText confirmPassEdt;//输入确认新支付密码
    TextView errorTipsTV;//错误提示语
    Button submitBtn;//提交按钮
    TextView payPassLevel;//支付密码强度：高中低
    TextView payPassLevel1,
            payPassLevel2,
            payPassLevel3;//支付密码强度颜色矩形
    /**
     * Its stored user info decides isOpenCash, and its mobile number goes into both requests.
     */
    MySharedPreferences prefs;//用户信息数据存储
    /**
     * Read from the intent extras in onCreate and forwarded unchanged to MM04; toback passes them
     * back to step one inside the same intent.
     */
    String oldQuestionNum;//上一步骤传过来的key密保问题
    String oldAnswer;//上一步骤传过来的key密保答案
    boolean isFastPayForgetPw;//是否为快捷找回支付密码标志位(true：是  false：不是)
    TextView isOpenCashTv;
    /**
     * Set to true only when user info field 201113 equals "1"; it decides whether both fields
     * accept only digits, up to 6.
     */
    boolean isOpenCash = false;// 是否开通电子现金

    /**
     * 广播注册(监听输入框密码强度)
     */
    BroadcastReceiver myBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the text-change action registered in registerBroadcastReciver is handled. The
            // strength shown comes from the new-password field alone, e.g. level 2 colours bars 1
            // and 2 with the active colour, leaves bar 3 in the background colour and shows "中".
            // Any level other than 1 to 3 clears all bars and the label.
            if (intent.getAction().equals("com.unicom.wopay.utils.broadcast.textChange")) {
                int payLevel = newPassEdt.getPassLevel()[0];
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

                // Submit becomes enabled only when both fields have text, so an empty field
                // disables it again.
                if (TextUtils.isEmpty(newPassEdt.getText().toString()) || TextUtils.isEmpty(confirmPassEdt.getText().toString())) {
                    submitBtn.setEnabled(false);
                } else {
                    submitBtn.setEnabled(true);
                }
            }
        }
    };

    /**
     * Filled from field 201101 of the MM10 response, or set to empty when that field is absent,
     * then pushed into both password fields.
     */
    String cipherKey = "";

    /**
     * The keyboard licence is set before either password field is configured.
     * getIntent().getExtras() is used without a null check, so this screen expects the extras that
     * step one puts in the intent.
     */
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.wopay_account_safe_find_pay_pass_2);
        super.onCreate(savedInstanceState);
        prefs = new MySharedPreferences(this);
        //添加密码键盘库鉴权
        MyStrengEditText.setLicense(getString(R.string.wopay_keybox_license_nfc));
        Bundle mBundle = getIntent().getExtras();
        oldAnswer = mBundle.getString("answer");
        oldQuestionNum = mBundle.getString("questionNum");
        isFastPayForgetPw = mBundle.getBoolean("isFastPayForgetPw", false);

        isOpenCashTv = (TextView) findViewById(R.id.wopay_find_paypassword_isOpenCashTv);
        UserInfoBean userInfoBean = prefs.getUserInfo();//获取用户数据信息
        // A missing or empty 201113 shows the "not opened" notice. The value "1" sets isOpenCash,
        // and the notice is then shown with whatever text the layout gives it. Any other value
        // leaves the notice as the layout sets it.
        if (userInfoBean.get_201113() == null || "".equals(userInfoBean.get_201113())) {//未开通电子现金业务
            isOpenCashTv.setVisibility(View.VISIBLE);
            isOpenCashTv.setText(R.string.wopay_me_safeUpdatePayPass_not_cashFlag);
        } else {
            if ("1".equals(userInfoBean.get_201113())) {//开通电子现金业务
                isOpenCash = true;
            }
        }
        if (isOpenCash) {
            isOpenCashTv.setVisibility(View.VISIBLE);
        }

        backBtn = (Button) findViewById(R.id.backBtn);
        newPassEdt = (MyStrengEditText) findViewById(R.id.newPassEdt);
        newPassEdt.setEncrypt(true);
        newPassEdt.setButtonPress(true);
        // 24 is the default limit; in the cash case it is lowered to 6 and the field takes digits
        // only.
        newPassEdt.setMaxLength(24);
        if (isOpenCash) {//开通电子现金
            newPassEdt.setMaxLength(6);
            newPassEdt.setInputRegex("^[0-9]+$");
            newPassEdt.setMatchRegex("^[0-9]+$");
        } else {//未开通电子现金
            // The allowed characters are letters, digits and `~!@#$%^. The two lookaheads reject a
            // password made only of letters or only of those symbols. So "abcdef" fails, "abc123"
            // passes, and an all-digit or letters-plus-symbols password also passes.
            newPassEdt.setMatchRegex("^(?![a-zA-Z]+$)(?![`~!@#$%^]+$)[A-Za-z0-9`~!@#$%^]+$");
        }
        // Runs after the length and regex settings, and the confirm field gets the same setup, so
        // both fields follow the same rules.
        newPassEdt.initPassGuardKeyBoard();
        confirmPassEdt = (MyStrengEditText) findViewById(R.id.confirmPassEdt);
        confirmPassEdt.setEncrypt(true);
        confirmPassEdt.setButtonPress(true);
        confirmPassEdt.setMaxLength(24);
        if (isOpenCash) {//开通电子现金
            confirmPassEdt.setMaxLength(6);
            confirmPassEdt.setInputRegex("^[0-9]+$");
            confirmPassEdt.setMatchRegex("^[0-9]+$");
        } else {//未开通电子现金
            confirmPassEdt.setMatchRegex("^(?![a-zA-Z]+$)(?![`~!@#$%^]+$)[A-Za-z0-9`~!@#$%^]+$");
        }
        confirmPassEdt.initPassGuardKeyBoard();
        errorTipsTV = (TextView) findViewById(R.id.errorTipsTV);
        submitBtn = (Button) findViewById(R.id.submitBtn);
        payPassLevel = (TextView) findViewById(R.id.payPassLevel);
        payPassLevel1 = (TextView) findViewById(R.id.payPassLevel1);
        payPassLevel2 = (TextView) findViewById(R.id.payPassLevel2);
        payPassLevel3 = (TextView) findViewById(R.id.payPassLevel3);
        backBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        registerBroadcastReciver();
        if (!AndroidTools.isNetworkConnected(this)) {
            showToast(getString(R.string.wopay_comm_network_not_connected));
        }
    }

    /**
     * The keyboard is hidden before the double-click check, so it closes even when a fast repeat
     * click is ignored.
     */
    public void onClick(View v) {
        AndroidTools.keyBoxGone(this, v);//隐藏键盘

        if (ContinuationClickUtils.isFastDoubleClick()) {//禁止快速重复点击
            return;
        }
        // Back works without a network. Submit is blocked with a toast when the network is down.
        if (v.getId() == R.id.backBtn) {//返回
            toback();
        } else if (!AndroidTools.isNetworkConnected(this)) {//网络未连接
            showToast(getString(R.string.wopay_comm_network_not_connected));
        } else if (v.getId() == R.id.submitBtn) {//提交
            setErrorTips("");
            toUpdatePass();
        }
    }

    /**
     * 跳转到上一页
     */
    private void toback() {
        // Reuses the incoming intent, so step one gets back the same extras (answer, questionNum
        // and the flag), and this screen is finished.
        Intent itt = getIntent();
        itt.setClass(this, SafeFindPayPass1Activity.class);
        startActivity(itt);
        finish();
    }

    /**
     * 设置错误提示语
     */
    private void setErrorTips(String tips) {
        // An empty string both clears the text and hides the view. onClick clears old errors this
        // way before validating.
        errorTipsTV.setText(tips);
        if (TextUtils.isEmpty(tips)) {
            errorTipsTV.setVisibility(View.GONE);
        } else {
            errorTipsTV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 校验新支付密码输入
     */
    private void toUpdatePass() {
        // The checks run in order and the first failure stops with a message. The error texts
        // treat getOutput3 as the number of characters entered.
        if (newPassEdt.getOutput3() <= 0) {//输入新支付密码
            setErrorTips("请输入支付密码");
        } else {
            // With cash enabled the field already takes at most 6 digits, so a value below 6 (for
            // example 4 digits) is the only length error here.
            if (isOpenCash) {
                if (newPassEdt.getOutput3() < 6) {
                    setErrorTips("您已开通电子现金业务，请设置6位数字的支付密码");
                    return;
                }
            } else {
                // The 24-character upper limit comes from setMaxLength, so only the lower bound is
                // checked; the regex check then rejects all-letter or all-symbol input.
                if (newPassEdt.getOutput3() < 6) {//新支付密码位数大于等于6位（最长时在24位）
                    setErrorTips("新支付密码6-24位，太长太短都不好哦");
                    return;
                } else if (!newPassEdt.checkMatch()) {//新支付密码不能全是字母或者符号
                    setErrorTips("新支付密码不能全为字母或符号哦");
                    return;
                }
            }
            // The two fields are compared by their getOutput2 values, and only a match goes on to
            // the key request.
            if (!newPassEdt.getOutput2().equals(confirmPassEdt.getOutput2())) {//新支付密码两遍输入要一致
                setErrorTips("新支付密码两遍输入不一样哦");
            } else {//数据检查通过
                //获取秘钥
                MM10();
            }
        }
    }

    /**
     * 获取秘钥
     */
    private void MM10() {
        // The dialog stays up until a response or an error arrives; MM04 shows it again for the
        // second request.
        showLoadingDialog();// 显示加载窗
        String url = RequestUrlBuild.getUrl_MM10(this);
        // The request carries the literal "2" and the user's mobile number.
        String word = RequestXmlBuild.getXML_MM10(this, "2", prefs.getMobile());
        XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST, url, word,
                new Response.Listener<XmlPullParser>() {
                    public void onResponse(XmlPullParser response) {
                        closeLoadingDialog();// 加载窗取消
                        ResponceXmlBean bean = ResponceXmlAnalyze
                                .analyzeXml(response);// 解析返回报文

                        // A null parse result, a result code other than "0", and an empty result
                        // list each end the flow with an error text. Only the success path goes on
                        // to MM04.
                        if (bean == null) {
                            setErrorTips("服务器无响应.");
                        } else if (!TextUtils.isEmpty(bean.getResultcode())
                                && bean.getResultcode().equals("0")) {
                            if (bean.getResults() != null
                                    && bean.getResults().size() > 0) {
                                HashMap<String, String> map = bean.getResults()
                                        .get(0);
                                cipherKey = map.containsKey("201101") ? map
                                        .get("201101") : "";
                                // Both fields get the key before MM04 reads the confirm field's
                                // output, so the order of these lines and the call must stay.
                                newPassEdt.setCipherKey(cipherKey);
                                confirmPassEdt.setCipherKey(cipherKey);
                                MM04();// 更新支付密码
                            } else {
                                String errorMsg = "系统未返回数据";
                                setErrorTips(errorMsg);
                            }
                        } else {
                            // The server's reason text is used when present; otherwise the generic
                            // "系统错误" is shown.
                            String errorMsg = "系统错误";
                            if (!TextUtils.isEmpty(bean.getReason())) {
                                errorMsg = bean.getReason();
                            }
                            setErrorTips(errorMsg);
                        }
                    }
                }, new Response.ErrorListener() {
            // Transport errors go to a toast, not to the error text. The toast text is looked up
            // in HttpState's map by the message VolleyErrorHelper derives.
            public void onErrorResponse(VolleyError error) {
                // 加载窗取消
                closeLoadingDialog();
                // 获取Volley请求错误信息
                String state = VolleyErrorHelper.getMessage(error);
                String errorMsg = HttpState.getHttpStateMap().get(state);
                MyLog.e(TAG, "state:" + state + "===errorMsg:" + errorMsg);
                showToast(errorMsg);
            }
        });
        // 添加到请求队列(设置Volley请求开始的TAG)
        MyApplication.getInstance().addToRequestQueue(req, TAG);
    }

    /**
     * 更新支付密码
     */
    private void MM04() {
        // Called only from MM10's success handler, after the cipher key has been set on both
        // fields.
        showLoadingDialog();// 显示加载窗跟遮罩

        // The value is read from the confirm field; toUpdatePass has already checked that both
        // fields match by getOutput2.
        String payPass = confirmPassEdt.getOutput4();

        String url = RequestUrlBuild.getUrl_MM04(this);
        // The security question number and answer from step one are sent with the new password and
        // the mobile number.
        String word = RequestXmlBuild.getXML_MM04(this, "0",
                prefs.getMobile(), oldQuestionNum, oldAnswer, payPass);
        XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST, url, word,
                new Response.Listener<XmlPullParser>() {
                    public void onResponse(XmlPullParser response) {
                        closeLoadingDialog();
                        ResponceXmlBean bean = ResponceXmlAnalyze
                                .analyzeXml(response);// 解析返回报文
                        // Same handling as MM10: null means no response, code "0" means success,
                        // and anything else shows the reason or a generic text.
                        if (bean == null) {
                            setErrorTips("服务器无响应.");
                        } else if (!TextUtils.isEmpty(bean.getResultcode())
                                && bean.getResultcode().equals("0")) {// 更新支付密码成功
                            showToast("密码找回成功.");
                            // If the flow started from the bank-card screen, the marker is cleared
                            // so it applies only once and the user is sent back there. Otherwise
                            // the user goes to the account safety screen.
                            if ("BankCardJoinActivity".equals(MyApplication.transferParent)) {
                                MyApplication.transferParent = "";
                                Intent itt = new Intent(SafeFindPayPass2Activity.this, BankCardJoinActivity.class);
                                // With CLEAR_TOP plus SINGLE_TOP, an existing instance of the
                                // target in this task is brought to the front and the activities
                                // above it, including this one, are removed.
                                itt.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(itt);
                            } else {

                                Intent itt = new Intent(SafeFindPayPass2Activity.this, NewSafeAccountActivity.class);
                                itt.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(itt);
                            }
                        } else {// 更新支付密码失败
                            String errorMsg = "系统错误";
                            if (!TextUtils.isEmpty(bean.getReason())) {
                                errorMsg = bean.getReason();
                            }
                            setErrorTips(errorMsg);
                        }
                    }
                }, new Response.ErrorListener() {
            // Same error path as MM10, but it fires after the password request.
            public void onErrorResponse(VolleyError error) {
                closeLoadingDialog();
                String state = VolleyErrorHelper.getMessage(error);
                String errorMsg = HttpState.getHttpStateMap().get(state);
                MyLog.e(TAG, "state:" + state + "===errorMsg:" + errorMsg);
                showToast(errorMsg);
            }
        });
        // 添加到请求队列(设置Volley请求开始的TAG)
        MyApplication.getInstance().addToRequestQueue(req, TAG);
    }

    /**
     * 注册广播
     */
    private void registerBroadcastReciver() {
        MyLog.e(TAG, "registerBroadcastReciver");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.unicom.wopay.utils.broadcast.textChange");
        // The matching unregister happens in onDestroy, so the receiver lives for the whole life
        // of the activity.
        this.registerReceiver(this.myBR, intentFilter);
    }

    /**
     * 注销广播
     */
    private void unRegisterBroadcastReciver() {
        MyLog.e(TAG, "unRegisterBroadcastReciver");
        // Any exception from unregistering is ignored, so teardown goes on to close the dialog and
        // call super.
        try {
            this.unregisterReceiver(this.myBR);
        } catch (Exception e) {
        }
    }

    /**
     * Created lazily by showLoadingDialog and reused by both requests.
     */
    LoadingDialog loadDialog = null;// 加载窗

    /**
     * 显示加载窗
     */
    private void showLoadingDialog() {
        // The dialog is built only once and cannot be cancelled with back or by touching outside,
        // so it stays up until a request handler closes it.
        if (loadDialog == null) {
            loadDialog = new LoadingDialog(this);
            loadDialog.setCancelable(false);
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
     * 关闭加载窗
     */
    private void closeLoadingDialog() {
        // Safe to call before any request, because it does nothing while the dialog is still null.
        if (loadDialog != null) {
            loadDialog.dismiss();
        }
    }

    /**
     * 使用自定义Toast
     *
     * @param message 提示内容
     */
    private void showToast(String message) {
        // Both request error listeners use this, so transport failures appear as a long toast with
        // the custom animation.
        MyToastHelper.makeText(this, message, MyToastHelper.LENGTH_LONG).setAnimation(R.style.toast_anim).show();
    }


    /**
     * 按键监听(返回键回到上一页)
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first down event of the back key is taken, so a held key does not repeat the
        // navigation.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            // The event is consumed, so the default back handling does not also finish the
            // activity; toback does that itself after opening step one.
            toback();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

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
        // Unregisters the receiver registered in onCreate and dismisses a dialog that may still be
        // showing, before the base class tears down.
        unRegisterBroadcastReciver();
        closeLoadingDialog();
        super.onDestroy();
    }
}
