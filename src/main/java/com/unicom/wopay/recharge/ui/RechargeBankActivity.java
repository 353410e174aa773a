/*
 * Drives a bank-card quick recharge form: it collects name, ID number, mobile, SMS code, amount
 * and payment password, then runs a chain of XML-over-HTTP requests queued through Volley. Picking
 * a bank calls KJCZ01, whose list feeds a drop-down pop window; the chosen row comes back through
 * a broadcast that myBR handles by updating the bank fields. Requesting an SMS validates the first
 * block of fields and calls KJCZ03 or KJSMS depending on contractType, and the reply stores
 * protocol and verifiCode and starts a 120-second resend countdown. Submitting validates both
 * blocks, fetches a cipher key with MM10, encrypts the password with it, then confirms with KJCZ04
 * or KJCZ05 and opens the success or failure screen. The validation methods write the shared
 * string fields that the request builders read, so each request relies on a validation having run
 * first.
 */
package com.unicom.wopay.recharge.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.account.bean.UserInfoBean;
import com.unicom.wopay.account.ui.SafeFindPayPass1Activity;
import com.unicom.wopay.base.BaseActivity;
import com.unicom.wopay.base.dialog.LoadingDialog;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.me.bean.BankLogo;
import com.unicom.wopay.recharge.adapter.BankChoiceItem;
import com.unicom.wopay.recharge.diy.BankChoiceSpinerPopWindow;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.ContinuationClickUtils;
import com.unicom.wopay.utils.IdcardUtils;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.RegExpValidatorUtils;
import com.unicom.wopay.utils.Tools;
import com.unicom.wopay.utils.aes.Base64Coder;
import com.unicom.wopay.utils.diy.KeyboardLayout;
import com.unicom.wopay.utils.diy.KeyboardLayout.onKybdsChangeListener;
import com.unicom.wopay.utils.diy.MyEditText;
import com.unicom.wopay.utils.diy.MyStrengEditText;
import com.unicom.wopay.utils.diy.MyToastHelper;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 银行卡快捷充值
 */
public class RechargeBankActivity extends BaseActivity {

    /**
     * Passed as the request-queue tag for every request this screen sends.
     */
    private static final String TAG = RechargeBankActivity.class.getSimpleName();

    private Button backBtn, submitBtn,sendSmsBtn;
    private TextView agreeTitle,bankSelectTv;
    private MyEditText realNameEdt, idNumberEdt, mobileNumEdt, smsNumEdt,rechargeAmountEdt;
    private TextView forgetPasswordEdt;
    private TextView errorTipsTV;
    private MyStrengEditText payPasswordEdt;
    private CheckBox agreeCbx;

    /**
     * Built lazily on the first showBankList call, then reused for later lists.
     */
    private BankChoiceSpinerPopWindow bankListSpinerPop;

    /**
     * Last server error text from KJCZ01, KJCZ03, KJCZ04, KJCZ05 or MM10; go("0") hands it to the
     * failure screen.
     */
    private String errorMsg;
    /**
     * Amount-check failure text from KJCZFK. While it is non-empty, setSubmitEnable keeps submit
     * disabled, isPage2Checked shows it, and textWatcher stops clearing the error line. It is
     * reset in onResume and at the start of each KJCZFK call.
     */
    private String errorFKMsg = "";
    /**
     * Rebuilt by each showBankList call; myBR looks up the chosen row in it by the broadcast
     * position.
     */
    ArrayList<BankChoiceItem> dataList;

    // handler
    private Handler handler;

    // 页面共享参数
    private String verifiCode, bankNumber, mobileNum, smsNum, rechargeAmount, realName, idNumber, productCode, payPassword, cardType, bankCode, auth,
            bankName, bankLogo, bankUrl, virifyCodeIndex, contractType, cardNo, protocol;


    /**
     * Supplies the user number, stored mobile and saved user info used to prefill the form and to
     * build requests.
     */
    private MySharedPreferences prefs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.wopay_recharge_bank);
        super.onCreate(savedInstanceState);
        prefs = new MySharedPreferences(RechargeBankActivity.this);
        // Runs lockGetVifiryCodeBtn on the main thread once an SMS request succeeds; go removes
        // any pending post.
        handler = new Handler();

        backBtn = (Button) findViewById(R.id.wopay_recharge_bank_backBtn);
        bankSelectTv = (TextView) findViewById(R.id.wopay_recharge_bank_selectBankTv);
        realNameEdt = (MyEditText) findViewById(R.id.wopay_recharge_bank_realNameEdt);
        realNameEdt.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        idNumberEdt = (MyEditText) findViewById(R.id.wopay_recharge_bank_idNumberEdt);
        idNumberEdt.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        idNumberEdt.setRule(2);
        mobileNumEdt = (MyEditText) findViewById(R.id.wopay_recharge_bank_mobileNumEdt);
        mobileNumEdt.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        mobileNumEdt.setRule(1);
        smsNumEdt = (MyEditText) findViewById(R.id.wopay_recharge_bank_smsNumEdt);
        smsNumEdt.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        smsNumEdt.setRule(10);

        sendSmsBtn = (Button) findViewById(R.id.wopay_recharge_bank_sendSmsBtn);
        rechargeAmountEdt = (MyEditText) findViewById(R.id.wopay_recharge_bank_rechargeAmountEdt);
        rechargeAmountEdt.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        forgetPasswordEdt = (TextView) findViewById(R.id.wopay_recharge_bank_forgetPasswordEdt);
        forgetPasswordEdt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		
        // 设置参数
        MyStrengEditText.setLicense(getString(R.string.wopay_keybox_license_nfc));

        payPasswordEdt = (MyStrengEditText) findViewById(R.id.wopay_recharge_bank_payPasswordEdt);
        // The payment password may contain only letters, digits and the listed symbols. The
        // 24-character cap set below matches the upper bound that isPage2Checked enforces.
        payPasswordEdt.setMatchRegex("^[A-Za-z0-9`~!@#$%^]+$");
        payPasswordEdt.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        payPasswordEdt.setEncrypt(true);
        payPasswordEdt.setButtonPress(true);
        payPasswordEdt.setMaxLength(24);
        payPasswordEdt.needScrollView(true);
        payPasswordEdt.setScrollView(findViewById(R.id.wopay_main_layout));
        payPasswordEdt.initPassGuardKeyBoard();

        agreeCbx = (CheckBox) findViewById(R.id.wopay_recharge_bank_agreeCbx);
        agreeTitle = (TextView) findViewById(R.id.wopay_recharge_bank_agreenTitle);
        submitBtn = (Button) findViewById(R.id.wopay_recharge_bank_submitBtn);
        errorTipsTV = (TextView) findViewById(R.id.wopay_recharge_bank_errorTipsTV);

        // The name field gets two watchers. When twRealName deletes a refused character, the edit
        // runs both watchers again on the shorter text.
        realNameEdt.addTextChangedListener(twRealName);
        realNameEdt.addTextChangedListener(textWatcher);
        idNumberEdt.addTextChangedListener(textWatcher);
        rechargeAmountEdt.addTextChangedListener(textWatcher);
        mobileNumEdt.addTextChangedListener(textWatcher);
        smsNumEdt.addTextChangedListener(textWatcher);
        // One watcher is shared by six fields, so an edit in any of them recomputes whether the
        // send-SMS and submit buttons are enabled.
        payPasswordEdt.addTextChangedListener(textWatcher);

        backBtn.setOnClickListener(this);
        bankSelectTv.setOnClickListener(this);
        sendSmsBtn.setOnClickListener(this);
        forgetPasswordEdt.setOnClickListener(this);
        agreeCbx.setOnClickListener(this);
        agreeTitle.setOnClickListener(this);
        submitBtn.setOnClickListener(this);

        // Leaving the amount field with a non-empty value starts the server-side amount check
        // through checkFk.
        rechargeAmountEdt.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    rechargeAmount = rechargeAmountEdt.getText().toString().trim();
                    if (rechargeAmount.length() != 0) {
                        checkFk();
                    }
                }
            }
        });
        // Runs before the user-info block because that block reads bankNumber, which initBankCard
        // loads from the launch bundle.
        initBankCard();

        KeyboardLayout mainView = (KeyboardLayout) findViewById(R.id.wopay_main_layout);
        // When the soft keyboard reports -2, the amount is checked the same way the focus listener
        // does. Both paths can fire for the same edit.
        mainView.setOnkbdStateListener(new onKybdsChangeListener() {
            public void onKeyBoardStateChange(int state) {
                switch (state) {
                    case -2: // 软键盘收起
                        rechargeAmount = rechargeAmountEdt.getText().toString().trim();
                        if (rechargeAmount.length() != 0) {
                            checkFk();
                        }
                        break;
                }
            }
        });

        // The watchers are already attached, so each setText below runs textWatcher and recomputes
        // both buttons. The explicit setEnabled calls that follow set the final state until the
        // next edit.
        UserInfoBean userInfoBean = prefs.getUserInfo();

        if(userInfoBean.get_201102() != null && !"".equals(userInfoBean.get_201102())){
            realNameEdt.setText(userInfoBean.get_201102());
        }

        if(userInfoBean.get_201111() != null && !"".equals(userInfoBean.get_201111())){
            idNumberEdt.setText(userInfoBean.get_201111());
        }

        // auth starts at "0" and becomes "1" only in the last branch. KJCZ03, KJSMS and KJCZ05
        // send it.
        auth = "0";

        // When the user-info status is "1", the name is locked, the ID field is hidden and the
        // mobile comes from user info rather than from prefs.
        if("1".equals(userInfoBean.get_201107())){
            realNameEdt.setReadOnly(true);
            idNumberEdt.setVisibility(View.GONE);
            mobileNumEdt.setText(userInfoBean.get_201104());
            // The send button is forced on here only when bankNumber is the empty string, not when
            // it is null.
            if("".equals(bankNumber)){
                sendSmsBtn.setEnabled(true);
            }
            // Each requestFocus moves focus, so the last call wins and the SMS field ends up
            // focused.
            realNameEdt.requestFocus();
            mobileNumEdt.requestFocus();
            smsNumEdt.requestFocus();
        }else if("2".equals(userInfoBean.get_201107())){
            realNameEdt.setReadOnly(true);
            idNumberEdt.setReadOnly(true);
            realNameEdt.requestFocus();
            idNumberEdt.requestFocus();
            mobileNumEdt.requestFocus();
            smsNumEdt.requestFocus();
        }else{
            // Any other status keeps name and ID editable, fills the stored login mobile, and
            // starts with the send-SMS button off.
            auth = "1";
            mobileNumEdt.setText(prefs.getMobile());

            sendSmsBtn.setEnabled(false);
        }

        // Submit starts disabled; only setSubmitEnable turns it back on.
        submitBtn.setEnabled(false); // 按钮操作
        // Paired with the unregister call in onDestroy, so bank choices are received for the whole
        // life of the activity.
        registerBroadcastReciver();
    }
    /**
     * Each return to this screen, for example back from the forgotten-password screen, clears the
     * SMS code and password. It also resets errorFKMsg, so an earlier amount-check failure no
     * longer blocks submit until the amount is checked again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 清空短信验证码和支付密码
        smsNumEdt.setText("");
        payPasswordEdt.setText("");

        setErrorTips("");
        errorMsg = "";
        errorFKMsg = "";
    }

    /**
     * 初始化来自上个界面的参数
     */
    private void initBankCard() {
        // Reads the card and product details from the "bundle" extra. These fields stay in use
        // until myBR replaces them with a new choice, though cardNo is not replaced by a choice.
        Bundle bundle = this.getIntent().getBundleExtra("bundle");

        cardNo = bundle.getString("cardNo");
        bankName = bundle.getString("bankName");
        bankNumber = bundle.getString("bankNumber");
        bankLogo = bundle.getString("bankLogo");
        cardType = bundle.getString("cardType");
        productCode = bundle.getString("productCode");
        bankCode = bundle.getString("bankCode");
        contractType = bundle.getString("contractType");
        getString(R.string.wopay_recharge_bank_server_notBankCard);

        // 按钮形式
        if (bankNumber != null && !"".equals(bankNumber)) { // 银行卡
            // A bank logo is drawn only when a bank number was passed in; otherwise only the right
            // arrow is shown.
            Drawable dBankLogo = BankLogo.getDrawableBankLogo(getResources(), bankNumber);
            // The logo is shrunk by 20 px in each dimension from its minimum size. For example, a
            // 100×60 logo is drawn at 80×40.
            dBankLogo.setBounds(0, 0, dBankLogo.getMinimumWidth() - 20, dBankLogo.getMinimumHeight() - 20);
            Drawable right = getResources().getDrawable(R.drawable.wopay_arrow_black_right);
            right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
            bankSelectTv.setCompoundDrawables(dBankLogo, null, right, null);
        } else {
            Drawable right = getResources().getDrawable(R.drawable.wopay_arrow_black_right);
            right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
            bankSelectTv.setCompoundDrawables(null, null, right, null);
        }
        String combBankName = "　" + bankName;
        bankSelectTv.setText(combBankName);
    }
    /**
     * Clicks inside ContinuationClickUtils' fast-double-click window are ignored. Otherwise, the
     * error line is cleared and the key box is hidden before the clicked view is matched.
     */
    @Override
    public void onClick(View v){
        //解决延迟和快速双击问题
        if (!ContinuationClickUtils.isFastDoubleClick()) {
            setErrorTips("");
            AndroidTools.keyBoxGone(RechargeBankActivity.this, v);
            // The activity's own launch intent is reused for the screens started below, so extras
            // added here stay on it.
            Intent intent = getIntent();

            if (v.getId() == R.id.wopay_recharge_bank_backBtn) {// 返回
                finish();
            }
            // 银行列表
            if (v.getId() == R.id.wopay_recharge_bank_selectBankTv) {
                if (AndroidTools.isNetworkConnected(RechargeBankActivity.this)) {
                    KJCZ01();// 快捷充值银行列表查询
                } else {
                    showToast(getString(R.string.wopay_comm_network_not_connected));
                }
            }

            // 获取短信
            if (v.getId() == R.id.wopay_recharge_bank_sendSmsBtn) {
                if (!AndroidTools.isNetworkConnected(RechargeBankActivity.this)) {
                    showToast(getString(R.string.wopay_comm_network_not_connected));
                } else {
                    // isPage1Checked also fills realName, idNumber and mobileNum, which KJCZ03 and
                    // KJSMS send. A contractType other than "2" or "3" sends nothing.
                    if (isPage1Checked()) {
                        if ("2".equals(contractType)) {
                            KJCZ03();// 快捷充值-获取短信
                        } else if ("3".equals(contractType)) {
                            KJSMS();// 快捷充值-获取短信
                        }
                    }
                }
            }

            // 忘记支付密码
            if (v.getId() == R.id.wopay_recharge_bank_forgetPasswordEdt) {
                // The stored login mobile, not the one typed into the form, goes to the
                // password-recovery screen.
                intent.putExtra("mobile", prefs.getMobile());
                intent.setClass(RechargeBankActivity.this, SafeFindPayPass1Activity.class);
                startActivity(intent);
            }

            // 服务协议点击
            if (v.getId() == R.id.wopay_recharge_bank_agreeCbx) {
                // Ticking the agreement box only recomputes the submit button, turning a null
                // bankNumber into "" first.
                if (bankNumber == null) {
                    bankNumber = "";
                }
                setSubmitEnable();
            }
            // 标题点击
            if (v.getId() == R.id.wopay_recharge_bank_agreenTitle) {
                // 协议预览
                String urlHome = RequestUrlBuild.GetXML_ZHIFU_FAST(this);
                // The agreement screen gets its URL from RequestUrlBuild through the "urlHome"
                // extra.
                intent.putExtra("urlHome", urlHome);
                intent.setClass(RechargeBankActivity.this, RechargeBankAgreeActivity.class);
                startActivity(intent);
            }

            // 提交
            if (v.getId() == R.id.wopay_recharge_bank_submitBtn && isPage1Checked() && isPage2Checked()) {
                // This is reached only when both checks pass; because of &&, isPage2Checked runs
                // only after isPage1Checked succeeds. MM10 comes first because the password must
                // be encrypted with a fresh key before KJCZ04 or KJCZ05 is sent.
                if (AndroidTools.isNetworkConnected(RechargeBankActivity.this)) {
                    MM10();// 查询最新的密钥
                } else {
                    showToast(getString(R.string.wopay_comm_network_not_connected));
                }
            }

        }
    }

    /**
     * 跳转充值结果界面
     *
     * @param flag 0:失败，1:成功
     */
    private void go(String flag) {
        // The countdown and any pending countdown start are stopped, and the SMS controls are
        // reset to idle, so a new attempt starts from a clean state.
        if (mCountdownTimer != null) {
            mCountdownTimer.cancel();
        }
        handler.removeCallbacks(lockGetVifiryCodeBtn);
        sendSmsBtn.setEnabled(true);
        sendSmsBtn.setText(getString(R.string.wopay_recharge_bank_sendNum));
        smsNumEdt.setEnabled(false);
        smsNumEdt.setText("");
        // The launch intent is reused with its "bundle" extra replaced by the result data.
        Intent intent = getIntent();
        Bundle bundle = new Bundle();

        // "0" sends errorMsg to the failure screen; "1" sends the amount, bank name and card
        // number to the success screen.
        if ("0".equals(flag)) {// 失败
            bundle.putString("errorMsg", errorMsg);
            intent.putExtra("bundle", bundle);
            intent.setClass(RechargeBankActivity.this, RechargeBankFailActivity.class);
        } else if ("1".equals(flag)) {// 成功
            bundle.putString("rechargeAmount", rechargeAmount);
            bundle.putString("bankName", bankName);
            bundle.putString("cardNo", cardNo);
            intent.putExtra("bundle", bundle);
            intent.setClass(RechargeBankActivity.this, RechargeBankSuccessActivity.class);
        }
        startActivity(intent);
    }

    /**
     * 第一节点检测
     *
     * @return true/false
     */
    private boolean isPage1Checked() {
        // Checks run in a fixed order. Only the first failure is shown in the error line and the
        // method returns false. Passing fields are stored in realName, idNumber and mobileNum as
        // it goes.
        boolean result = false;
        String errorInfo = "";

        // 银行方式
        if (bankNumber.length() == 0) {
            // Without a selected bank, none of the typed fields are checked.
            errorInfo = getString(R.string.wopay_recharge_bank_server_notBankCard);
            setErrorTips(errorInfo);
        } else {
            // 空校验
            realName = realNameEdt.getText().toString().trim();
            if (realName.length() == 0) {
                errorInfo = getString(R.string.wopay_recharge_bank_inputRealName);
                setErrorTips(errorInfo);
            } else {
                // 正则表达式
                errorInfo = RegExpValidatorUtils.getCheckRealName(realName);
                // A non-empty result from getCheckRealName means rejection, and its text is
                // replaced by this screen's own message.
                if (!"".equals(errorInfo)) {
                    errorInfo = getString(R.string.wopay_recharge_bank_inputRealSureName);
                    setErrorTips(errorInfo);
                } else {
                    // 空校验
                    idNumber = idNumberEdt.getText().toString().trim();
                    // Spaces typed inside the ID number are removed before the length and format
                    // checks.
                    idNumber = idNumber.replace(" ", "");
                    if (idNumber.length() == 0) {
                        errorInfo = getString(R.string.wopay_me_bankcard_join_inputIdNumber);
                        setErrorTips(errorInfo);
                    } else {
                        // 身份证格式校验
                        if (!RegExpValidatorUtils.IDCardValidate(idNumber)) {
                            errorInfo = getString(R.string.wopay_me_bankcard_join_inputSureIdNumber);
                            setErrorTips(errorInfo);
                        } else {
                            // The ID is lowercased before the second check and is stored that way,
                            // so a trailing "X" is sent as "x".
                            idNumber = idNumber.toLowerCase();
                            boolean valid = IdcardUtils.validateCard(idNumber);
                            if (!valid) {
                                errorInfo = getString(R.string.wopay_me_bankcard_join_inputSureIdNumber);
                                setErrorTips(errorInfo);
                            } else {

                                // A 15-character ID that passes both format checks is still
                                // refused here; only a longer valid ID reaches the mobile check.
                                if (idNumber.length() == 15) { // 15位身份证
                                    errorInfo = getString(R.string.wopay_me_bankcard_join_inputSure18IdNumber);
                                    setErrorTips(errorInfo);
                                } else {
                                    // 空校验
                                    mobileNum = mobileNumEdt.getText().toString().trim();
                                    if (mobileNum.length() == 0) {
                                        errorInfo = getString(R.string.wopay_recharge_bank_inputMobileNum);
                                        setErrorTips(errorInfo);
                                    } else {
                                        // Spaces are stripped only after the empty check, so a
                                        // mobile typed as "1 2 3" is validated and sent as "123".
                                        mobileNum = mobileNum.replace(" ", "");

                                        // 正则表达式
                                        if (!RegExpValidatorUtils.IsMobile(mobileNum)) {
                                            errorInfo = getString(R.string.wopay_recharge_bank_inputErrorMobileNum);
                                            setErrorTips(errorInfo);
                                        } else {
                                            // Only this path returns true, after the bank, name,
                                            // ID and mobile have all passed.
                                            result = true;
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 第二节点检测
     *
     * @return true/false
     */
    private boolean isPage2Checked() {
        // Validates the second block in order: SMS code, amount, the stored amount-check error,
        // then the password. Like isPage1Checked, it shows only the first failure and stores
        // smsNum and rechargeAmount for the confirm requests.
        boolean result = false;
        String errorInfo = "";
        // 空校验
        smsNum = smsNumEdt.getText().toString().trim();
        smsNum = smsNum.replace(" ", "");
        if (smsNum.length() == 0) {
            errorInfo = getString(R.string.wopay_recharge_bank_inputSmsNum);
            setErrorTips(errorInfo);
        } else {
            // A code shorter than 6 characters after space removal is refused; longer codes are
            // not capped here.
            if (smsNum.length() < 6) {
                errorInfo = getString(R.string.wopay_recharge_bank_inputErrorSmsNum);
                setErrorTips(errorInfo);
            } else {
                // 空校验
                rechargeAmount = rechargeAmountEdt.getText().toString().trim();
                if (rechargeAmount.length() == 0) {
                    errorInfo = getString(R.string.wopay_recharge_bank_inputAmount);
                    setErrorTips(errorInfo);
                } else {
                    // 正则校验
                    if (!RegExpValidatorUtils.IsDecimal(rechargeAmount)) {
                        errorInfo = getString(R.string.wopay_recharge_bank_inputSureAmount);
                        setErrorTips(errorInfo);
                    } else {
                        // The amount has already passed IsDecimal. A value such as "0.00" parses
                        // to 0 and is refused by the next check.
                        Double doubleTransferAmount = Double
                                .valueOf(rechargeAmount);
                        if (doubleTransferAmount == 0) {
                            errorInfo = getString(R.string.wopay_recharge_bank_binded_inputSureAmount);
                            setErrorTips(errorInfo);
                        } else {
                            // 金额检查接口提示
                            if (!errorFKMsg.equals("")) {
                                // A server-side amount rejection blocks submission even when the
                                // amount passes every local check.
                                setErrorTips(errorFKMsg);
                            } else {
                                // 空校验
                                if (payPasswordEdt.getOutput3() == 0) { // 支付密码
                                    errorInfo = getString(R.string.wopay_recharge_bank_inputPayPassword);
                                    setErrorTips(errorInfo);
                                } else {
                                    // getOutput3 is compared as the password length. For example,
                                    // 5 or 25 is refused, while 6 to 24 moves on to the character
                                    // check.
                                    if (payPasswordEdt.getOutput3() < 6
                                            || payPasswordEdt.getOutput3() > 24) {
                                        errorInfo = getString(R.string.wopay_recharge_bank_inputErrorPayPassword);
                                        setErrorTips(errorInfo);
                                    } else {
                                        // checkMatch decides whether the entered password is
                                        // accepted; if not, the punctuation error is shown.
                                        if (!payPasswordEdt.checkMatch()) { // 密码校验
                                            errorInfo = getString(R.string.wopay_comm_password_input_punctuation_errror);
                                            setErrorTips(errorInfo);
                                        } else {
                                            result = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 校验充值金额并请求金额检查
     */
    private void checkFk() {
        // Callers set rechargeAmount from the field before calling this. Locally invalid or zero
        // amounts are reported without contacting the server.
        String errorInfo = "";
        // 正则校验
        if (!RegExpValidatorUtils.IsDecimal(rechargeAmount)) {
            errorInfo = getString(R.string.wopay_recharge_bank_inputSureAmount);
            setErrorTips(errorInfo);
        } else {
            // "0.5" parses to 0.5 and goes on to KJCZFK, while "0" or "0.0" parses to 0 and shows
            // an error.
            Double doubleTransferAmount = Double.valueOf(rechargeAmount);
            if (doubleTransferAmount == 0) {
                errorInfo = getString(R.string.wopay_recharge_bank_binded_inputSureAmount);
                setErrorTips(errorInfo);
            } else {
                KJCZFK();
            }
        }
    }

    /**
     * Asks the server for the quick-recharge bank list and opens the drop-down on success.
     */
    private void KJCZ01() {
        String userNumber = prefs.getUserNumber(); // 用户号码
        String bankCardState = "2"; // 操作代码
        showLoadingDialog();

        String url = RequestUrlBuild.getUrl_KJCZ01(this);
        // The operation code "2" and the trailing "0" are passed as given.
        String word = RequestXmlBuild.getXML_KJCZ01(this, userNumber, bankCardState, "0");

        XMLHttpClient req = new XMLHttpClient(this, Method.POST, url, word,
                new Listener<XmlPullParser>() {

            @Override
            public void onResponse(XmlPullParser response) {

                closeLoadingDialog();
                ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
                if (bean == null) {
                    showToast(getString(R.string.wopay_comm_server_not_responding));
                } else {
                    // On a non-zero result code, errorMsg keeps the server reason, but the user
                    // sees the generic list-failure text.
                    if (!bean.getResultcode().equals("0")) {
                        errorMsg = getString(R.string.wopay_comm_server_request_error);
                        if (!TextUtils.isEmpty(bean.getReason())) {
                            errorMsg = bean.getReason();
                        }
                        String error = getString(R.string.wopay_recharge_bank_handler_requestBankListFail);
                        setErrorTips(error);
                    } else {
                        if (null == bean.getResults()
                                || 0 == bean.getResults().size()) {
                            showToast(getString(R.string.wopay_comm_server_not_data));
                        } else {
                            // Each row of the results becomes one entry in the drop-down.
                            showBankList(bean.getResults());
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // For transport errors, the Volley message is mapped through HttpState's table to
                // toast text. The other requests here handle errors the same way.
                closeLoadingDialog();
                String exceptionStr = VolleyErrorHelper.getMessage(error);
                String errorMsg = HttpState.getHttpStateMap().get(exceptionStr);
                showToast(errorMsg);
            }
        });
        // Queued with TAG through the application-wide request queue.
        MyApplication.getInstance().addToRequestQueue(req, TAG);
    }

    /**
     * 添加银行卡列表到控件里
     *
     * @param bankListDatas 银行列表
     */
    private void showBankList(List<HashMap<String, String>> bankListDatas) {
        // A fresh list is built from the reply rows, and dataList is replaced each time.
        dataList = new ArrayList<BankChoiceItem>();
        for (int i = 0; i < bankListDatas.size(); i++) {
            HashMap<String, String> data = bankListDatas.get(i);
            BankChoiceItem item = new BankChoiceItem();

            // Each reply row's keys "201101", "201103", "201104", "201106", "201107" and "201108"
            // become bank code, card type, product code, contract type, bank name and bank number,
            // in that order.
            item.setBankCode(data.get("201101"));
            item.setCardType(data.get("201103"));
            item.setProductCode(data.get("201104"));
            item.setContractType(data.get("201106"));
            item.setBankName(data.get("201107"));
            item.setBankNumber(data.get("201108"));
            // The logo is looked up from the bank number, so myBR can draw it without another
            // lookup.
            item.setBankLogo(BankLogo.getDrawableBankLogo(getResources(), item.getBankNumber()));
            dataList.add(item);
        }
        // The width is taken from the bank selector when the window is first built. Later calls
        // reuse that window and only show it again.
        if (bankListSpinerPop == null) {
            bankListSpinerPop = new BankChoiceSpinerPopWindow(RechargeBankActivity.this, dataList);
            bankListSpinerPop.setWidth(bankSelectTv.getWidth());
        }
        // The drop-down opens under the bank selector, raised 5 px.
        bankListSpinerPop.showAsDropDown(bankSelectTv, 0, -5);
    }

    /**
     * 快捷充值-金额检查
     */
    private void KJCZFK() {
        // Clearing the previous result first means a successful check no longer leaves a stale
        // error blocking submit.
        errorFKMsg = "";
        showLoadingDialog();

        String url = RequestUrlBuild.getUrl_KJCZFK(this);
        // The amount is converted with Tools.getFenByYuan before sending.
        String word = RequestXmlBuild.getXML_KJCZFK(this, "KJCZFK",
                prefs.getUserNumber(), Tools.getFenByYuan(rechargeAmount));

        XMLHttpClient req = new XMLHttpClient(this, Method.POST, url, word,
                new Listener<XmlPullParser>() {
                    @Override
                    public void onResponse(XmlPullParser response) {

                        closeLoadingDialog();
                        ResponceXmlBean bean = ResponceXmlAnalyze
                                .analyzeXml(response);
                        if (bean == null) {
                            showToast(getString(R.string.wopay_comm_server_not_responding));
                        } else {
                            // A failure stores its text in errorFKMsg, which keeps submit disabled
                            // and makes isPage2Checked refuse until a later check passes.
                            if (!bean.getResultcode().equals("0")) {
                                errorFKMsg = getString(R.string.wopay_comm_server_request_error);
                                if (!TextUtils.isEmpty(bean.getReason())) {
                                    errorFKMsg = bean.getReason();
                                }
                                setErrorTips(errorFKMsg);
                            } else {
                                // Success clears the error line and lets the submit button be
                                // re-evaluated.
                                setErrorTips("");
                                setSubmitEnable();
                            }
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport error leaves errorFKMsg empty, so it does not block submit.
                closeLoadingDialog();
                String exceptionStr = VolleyErrorHelper
                        .getMessage(error);
                String errorMsg = HttpState.getHttpStateMap()
                        .get(exceptionStr);
                showToast(errorMsg);
            }
        });
        MyApplication.getInstance().addToRequestQueue(req, TAG);
    }

    /**
     * 快捷充值-获取短信
     */
    private void KJCZ03() {
        // Requests the SMS code when contractType is "2". Expiry date and security code are sent
        // empty.
        String businessCode = "KJCZ03";
        String userNumber = prefs.getUserNumber();
        String validity = ""; // 有效期
        String cvv2 = ""; // 安全码

        showLoadingDialog();

        String url = RequestUrlBuild.getUrl_KJCZ03(this);
        // The real name is Base64-encoded, and the other fields come from isPage1Checked and the
        // bank selection.
        String word = RequestXmlBuild.getXML_KJCZ03(this, businessCode,
                Base64Coder.encodeString(realName), userNumber, cardNo, mobileNum, idNumber,
                productCode, cardType, bankCode, auth, validity, cvv2, "0");

        XMLHttpClient req = new XMLHttpClient(this, Method.POST, url, word,
                new Listener<XmlPullParser>() {

                    @Override
                    public void onResponse(XmlPullParser response) {

                        closeLoadingDialog();
                        ResponceXmlBean bean = ResponceXmlAnalyze
                                .analyzeXml(response);
                        if (bean == null) {
                            showToast(getString(R.string.wopay_comm_server_not_responding));
                        } else {
                            if (!bean.getResultcode().equals("0")) {
                                errorMsg = getString(R.string.wopay_comm_server_request_error);

                                if (!TextUtils.isEmpty(bean.getReason())) {
                                    errorMsg = bean.getReason();
                                }
                                setErrorTips(errorMsg);

                            } else {

                                // An empty result set is shown both as a toast and in the error
                                // line, and the countdown does not start.
                                if (null == bean.getResults()
                                        || 0 == bean.getResults().size()) {
                                    showToast(getString(R.string.wopay_comm_server_not_data));
                                    setErrorTips(getString(R.string.wopay_comm_server_not_data));
                                } else {
                                    // Only the first row is read. Missing keys give empty strings,
                                    // and protocol and verifiCode are later sent by KJCZ04 or
                                    // KJCZ05.
                                    HashMap<String, String> map = bean.getResults().get(0);
                                    bankUrl = map.containsKey("201102") ? map
                                            .get("201102") : "";
                                    protocol = map.containsKey("201103") ? map
                                            .get("201103") : "";
                                    verifiCode = map.containsKey("201104") ? map.get("201104")
                                            : "";
                                    // The resend countdown starts only after a successful SMS
                                    // reply.
                                    handler.post(lockGetVifiryCodeBtn);
                                }
                            }
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeLoadingDialog();
                String exceptionStr = VolleyErrorHelper
                        .getMessage(error);
                String errorMsg = HttpState.getHttpStateMap()
                        .get(exceptionStr);
                showToast(errorMsg);
            }
        });
        MyApplication.getInstance().addToRequestQueue(req, TAG);
    }

    /**
     * 快捷支付确认
     */
    private void KJCZ04() {
        // Confirms a contractType "2" recharge. It relies on protocol from KJCZ03, payPassword
        // from MM10, and smsNum and rechargeAmount from isPage2Checked.
        if (!AndroidTools.isNetworkConnected(RechargeBankActivity.this)) {
            showToast(getString(R.string.wopay_comm_network_not_connected));
        } else {
            String businessCode = "KJCZ04";
            String userNumber = prefs.getUserNumber();
            // This local value shadows the field: it holds the stored login mobile without spaces,
            // not the number typed into the form.
            String mobileNum = prefs.getMobile();
            mobileNum = mobileNum.replace(" ", "");
            String productNum = "";
            String productName = "";
            String loginType = "1";

            showLoadingDialog();

            String url = RequestUrlBuild.getUrl_KJCZ04(this);
            String word = RequestXmlBuild.getXML_KJCZ04(this, businessCode, protocol,
                    userNumber, productNum, productName, payPassword, smsNum,
                    mobileNum, loginType, cardNo, productCode,
                    Tools.getFenByYuan(rechargeAmount));

            XMLHttpClient req = new XMLHttpClient(this, Method.POST, url, word,
                    new Listener<XmlPullParser>() {
                        @Override
                        public void onResponse(XmlPullParser response) {
                            closeLoadingDialog();
                            ResponceXmlBean bean = ResponceXmlAnalyze
                                    .analyzeXml(response);
                            if (bean == null) {
                                showToast(getString(R.string.wopay_comm_server_not_responding));
                            } else {
                                if (!bean.getResultcode().equals("0")) {
                                    errorMsg = getString(R.string.wopay_comm_server_request_error);

                                    if (!TextUtils.isEmpty(bean.getReason())) {
                                        errorMsg = bean.getReason();
                                    }

                                    // A result page of "0" keeps the user on this screen with the
                                    // reason shown; any other value opens the failure screen.
                                    if ("0".equals(bean.getResultpage())) {
                                        setErrorTips(errorMsg);
                                    } else {
                                        RechargeBankActivity.this.go("0");
                                    }

                                } else {
                                    // A zero result code opens the success screen with the amount,
                                    // bank name and card number.
                                    RechargeBankActivity.this.go("1");
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    closeLoadingDialog();
                    String exceptionStr = VolleyErrorHelper
                            .getMessage(error);
                    String errorMsg = HttpState.getHttpStateMap()
                            .get(exceptionStr);
                    showToast(errorMsg);
                }
            });
            MyApplication.getInstance().addToRequestQueue(req, TAG);
        }
    }

    /**
     * 快捷充值-获取短信
     */
    private void KJSMS() {
        // Requests the SMS code when contractType is "3". Login type "2" is sent instead of the
        // "1" used by the confirm calls.
        String userNumber = prefs.getUserNumber();
        String mobileNum = prefs.getMobile();
        String loginType = "2"; // 登录方式
        String validity = ""; // 有效期
        String cvv2 = ""; // 安全码

        showLoadingDialog();

        String url = RequestUrlBuild.getUrl_KJSMS(this);
        // The stored login mobile is sent as stored, without space removal, alongside the typed
        // and validated this.mobileNum.
        String word = RequestXmlBuild.getXML_KJSMS(this, userNumber, mobileNum,
                loginType, this.mobileNum, Base64Coder.encodeString(realName), cardNo,
                idNumber, productCode, cardType, bankCode, auth, validity, cvv2,
                "0");

        XMLHttpClient req = new XMLHttpClient(this, Method.POST, url, word,
                new Listener<XmlPullParser>() {

                    @Override
                    public void onResponse(XmlPullParser response) {

                        closeLoadingDialog();
                        ResponceXmlBean bean = ResponceXmlAnalyze
                                .analyzeXml(response);
                        if (bean == null) {
                            showToast(getString(R.string.wopay_comm_server_not_responding));
                        } else {
                            if (!bean.getResultcode().equals("0")) {
                                // This error text is kept local, so errorMsg for the failure
                                // screen is not changed by an SMS error.
                                String errorMsg = getString(R.string.wopay_comm_server_request_error);

                                if (!TextUtils.isEmpty(bean.getReason())) {
                                    errorMsg = bean.getReason();
                                }

                                setErrorTips(errorMsg);
                            } else {

                                if (null == bean.getResults()
                                        || 0 == bean.getResults().size()) {
                                    showToast(getString(R.string.wopay_comm_server_not_data));
                                } else {
                                    // Reads the same three keys as KJCZ03, then starts the
                                    // countdown.
                                    HashMap<String, String> map = bean.getResults().get(0);
                                    bankUrl = map.containsKey("201102") ? map
                                            .get("201102") : "";
                                            protocol = map.containsKey("201103") ? map
                                                    .get("201103") : "";
                                                    verifiCode = map.containsKey("201104") ? map
                                                            .get("201104") : "";
                                                            handler.post(lockGetVifiryCodeBtn);
                                }
                            }
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeLoadingDialog();
                String exceptionStr = VolleyErrorHelper
                        .getMessage(error);
                String errorMsg = HttpState.getHttpStateMap()
                        .get(exceptionStr);
                showToast(errorMsg);
            }
        });
        MyApplication.getInstance().addToRequestQueue(req, TAG);
    }

    /**
     * 快捷充值
     */
    private void KJCZ05() {
        // Recharges a contractType "3" card in one request. It sends the full card and identity
        // data together with the SMS code, protocol, verifiCode and the MM10-encrypted password.
        if (!AndroidTools.isNetworkConnected(RechargeBankActivity.this)) {
            showToast(getString(R.string.wopay_comm_network_not_connected));
        } else {
            String businessCode = "KJCZ05";
            String userNumber = prefs.getUserNumber();
            String mobileNum = prefs.getMobile();
            mobileNum = mobileNum.replace(" ", "");
            String loginType = "1";
            String validity = ""; // 有效期
            String cvv2 = ""; // 安全码

            String url = RequestUrlBuild.getUrl_KJCZ05(this);
            showLoadingDialog();

            // this.mobileNum is the number typed into the form, while the local mobileNum is the
            // stored login mobile.
            String word = RequestXmlBuild.getXML_KJCZ05(this, businessCode,
                    Base64Coder.encodeString(realName), userNumber, cardNo, this.mobileNum,
                    idNumber, productCode, cardType, bankCode, auth, validity,
                    cvv2, smsNum, mobileNum, loginType,
                    Tools.getFenByYuan(rechargeAmount), protocol, payPassword,
                    verifiCode);

            XMLHttpClient req = new XMLHttpClient(this, Method.POST, url, word,
                    new Listener<XmlPullParser>() {
                        @Override
                        public void onResponse(XmlPullParser response) {
                            closeLoadingDialog();
                            ResponceXmlBean bean = ResponceXmlAnalyze
                                    .analyzeXml(response);
                            if (bean == null) {
                                showToast(getString(R.string.wopay_comm_server_not_responding));
                            } else {
                                if (!bean.getResultcode().equals("0")) {
                                    errorMsg = getString(R.string.wopay_comm_server_request_error);
                                    if (!TextUtils.isEmpty(bean.getReason())) {
                                        errorMsg = bean.getReason();
                                    }

                                    // Failure handling matches KJCZ04: result page "0" stays here,
                                    // and any other value opens the failure screen.
                                    if ("0".equals(bean.getResultpage())) {
                                        setErrorTips(errorMsg);
                                    } else {
                                        RechargeBankActivity.this.go("0");
                                    }

                                } else {
                                    RechargeBankActivity.this.go("1");
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    closeLoadingDialog();
                    String exceptionStr = VolleyErrorHelper
                            .getMessage(error);
                    String errorMsg = HttpState.getHttpStateMap()
                            .get(exceptionStr);
                    showToast(errorMsg);
                }
            });
            MyApplication.getInstance().addToRequestQueue(req, TAG);
        }
    }

    /**
     * Fetches the key used to encrypt the payment password; it is the first step of every submit.
     */
    private void MM10() {
        showLoadingDialog();

        String url = RequestUrlBuild.getUrl_MM10(this);
        String userNumber = prefs.getMobile();
        // The stored login mobile is sent as the user number, together with the type code "3".
        String word = RequestXmlBuild.getXML_MM10(this, "3", userNumber);

        XMLHttpClient req = new XMLHttpClient(this, Method.POST, url, word,
                new Listener<XmlPullParser>() {

                    @Override
                    public void onResponse(XmlPullParser response) {

                        closeLoadingDialog();
                        ResponceXmlBean bean = ResponceXmlAnalyze
                                .analyzeXml(response);
                        if (bean == null) {
                            showToast(getString(R.string.wopay_comm_server_not_responding));
                        } else {
                            if (!bean.getResultcode().equals("0")) {
                                errorMsg = getString(R.string.wopay_comm_server_request_error);
                                if (!TextUtils.isEmpty(bean.getReason())) {
                                    errorMsg = bean.getReason();
                                }
                                setErrorTips(errorMsg);
                            } else {
                                if (null == bean.getResults()
                                        || 0 == bean.getResults().size()) {
                                    showToast(getString(R.string.wopay_comm_server_not_data));
                                    errorMsg = getString(R.string.wopay_comm_server_not_data);
                                    setErrorTips(errorMsg);
                                } else {

                                    HashMap<String, String> map = bean.getResults().get(0);
                                    // A missing "201101" key gives an empty cipher key.
                                    String key = map.containsKey("201101") ? map.get("201101") : "";
                                    payPasswordEdt.setCipherKey(key); // 设置随机数
                                    // payPassword is assigned only here, so KJCZ04 and KJCZ05 must
                                    // follow a successful MM10.
                                    payPassword = payPasswordEdt.getOutput4(); // 添加随机数，并加密密码

                                    // The confirm request matches the SMS request chosen in
                                    // onClick. Any other contractType stops after the key has been
                                    // applied.
                                    if ("2".equals(contractType)) {
                                        KJCZ04();// 快捷支付确认
                                    } else if ("3".equals(contractType)) {
                                        KJCZ05();// 快捷充值
                                    }
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeLoadingDialog();
                String exceptionStr = VolleyErrorHelper
                        .getMessage(error);
                String errorMsg = HttpState.getHttpStateMap()
                        .get(exceptionStr);
                showToast(errorMsg);
            }
        });
        MyApplication.getInstance().addToRequestQueue(req, TAG);
    }

    /**
     * 设置提交按钮的enabled
     */
    private void setSubmitEnable() {

        // Only emptiness, the amount-check error and the agreement box are checked here; full
        // validation runs on click. Raw text is compared, so a field holding only spaces counts as
        // filled.
        if (!"".equals(errorFKMsg) || "".equals(bankNumber)
                || "".equals(realNameEdt.getText().toString())
                || "".equals(rechargeAmountEdt.getText().toString())
                || "".equals(mobileNumEdt.getText().toString())
                || "".equals(smsNumEdt.getText().toString())
                || payPasswordEdt.getOutput3() == 0
                || !agreeCbx.isChecked()) {
            submitBtn.setEnabled(false);
        } else {
            submitBtn.setEnabled(true);
        }
    }

    // 姓名字符校验
    private TextWatcher twRealName = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String txtRealName = realNameEdt.getText().toString();
            if (!Tools.isRealNameWord(txtRealName)) {
                // If the whole name fails Tools.isRealNameWord, its last refused character is
                // removed. Editing the Editable here runs the watchers again on the shorter text.
                for (int i = s.length() - 1; i >= 0; i--) {
                    if (!Tools.isRealNameWord(String.valueOf(s.charAt(i)))) {
                        s.delete(i, i + 1);
                        break;
                    }
                }
            }
        }
    };

    /**
     * Shared by the name, ID, amount, mobile, SMS and password fields. The same logic runs
     * whichever field changed.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            // 清除错误信息
            if (errorFKMsg.equals("")) {
                // While an amount-check error exists, it stays visible during typing.
                setErrorTips("");
            }

            if (bankNumber == null) {
                bankNumber = "";
            }
            // Sending is allowed only with a bank chosen, name and mobile filled, and the button
            // showing its idle label. During the countdown, the "(Ns)" label keeps it disabled
            // whatever is typed.
            if ("".equals(bankNumber)
                    || "".equals(realNameEdt.getText().toString())
                    || "".equals(mobileNumEdt.getText().toString())
                    || !sendSmsBtn.getText().equals(
                    getString(R.string.wopay_recharge_bank_sendNum))) {
                sendSmsBtn.setEnabled(false);
            } else {
                sendSmsBtn.setEnabled(true);
            }
            // Submit is recomputed on every keystroke in any watched field.
            setSubmitEnable();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // rechargeAmount is refreshed here from the raw amount text, without trimming.
            rechargeAmount = rechargeAmountEdt.getText().toString();
            // When Tools.getOverDecimal2 returns non-zero for the amount, the last character of
            // the Editable that changed is deleted.
            if (Tools.getOverDecimal2(rechargeAmount) != 0) {
                s.delete(s.length() - 1, s.length());
            }
        }
    };

    /**
     * 获取验证码倒计时
     */
    CountDownTimer mCountdownTimer = null;

    /**
     * 可开启关闭获取验证码按钮线程
     */
    Runnable lockGetVifiryCodeBtn = new Runnable() {
        @Override
        public void run() {
            // SMS entry opens and resending is locked until the countdown finishes.
            smsNumEdt.setEnabled(true);
            sendSmsBtn.setEnabled(false);

            // Runs for 120001 ms with 1000 ms ticks. For example, 120001 / 1000 = 120, so the
            // label can start at "(120s)" instead of 119.
            int minutes = 120001; // 1ms偏差
            mCountdownTimer = new CountDownTimer(minutes, 1000) {
                public void onTick(long millisUntilFinished) {
                    // Integer division truncates: 45999 ms left shows "(45s)".
                    sendSmsBtn.setText("(" + millisUntilFinished / 1000 + "s)后重新获取");
                }

                // Restores the idle label, which also lets textWatcher enable the button again.
                public void onFinish() {
                    sendSmsBtn.setEnabled(true);
                    sendSmsBtn.setText(getString(R.string.wopay_recharge_bank_sendNum));
                    // 如果验证码没接受到则，重新输入短信
                    if (TextUtils.isEmpty(virifyCodeIndex)) {
                        // While virifyCodeIndex is empty, the SMS field is disabled and cleared
                        // once the countdown ends.
                        smsNumEdt.setEnabled(false);
                        smsNumEdt.setText("");
                    }
                }
            }.start();
        }
    };

    /**
     * Receives the drop-down's choice by position. The selection is ignored when no list has been
     * loaded or the position is outside dataList.
     */
    BroadcastReceiver myBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.unicom.wopay.utils.broadcast.rechargeBankListChoice")) {
                Bundle bundle = intent.getExtras();
                if (bundle == null || dataList == null) {
                    return;
                }
                // -1 is the default when the extra is missing, and it is rejected below.
                int position = bundle.getInt("recharge_wopay_bank_position", -1);
                if (position < 0 || position >= dataList.size()) {
                    return;
                }
                // Bank name, number, code, product code, card type and contract type are all
                // replaced; cardNo keeps its launch value.
                BankChoiceItem item = dataList.get(position);
                Drawable bankLogo = item.getBankLogo();
                bankName = item.getBankName();
                bankNumber = item.getBankNumber();
                bankCode = item.getBankCode();
                productCode = item.getProductCode();
                cardType = item.getCardType();
                contractType = item.getContractType();

                // 按钮形式
                if (bankLogo != null) { // 银行卡
                    // The logo is shrunk by 20 px per side, as in initBankCard.
                    bankLogo.setBounds(0, 0, bankLogo.getMinimumWidth() - 20, bankLogo.getMinimumHeight() - 20);
                    Drawable right = context.getResources().getDrawable(R.drawable.wopay_arrow_black_right);
                    right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
                    bankSelectTv.setCompoundDrawables(bankLogo, null, right, null);
                } else {
                    Drawable right = context.getResources().getDrawable(R.drawable.wopay_arrow_black_right);
                    right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
                    bankSelectTv.setCompoundDrawables(null, null, right, null);
                }

                String combBankName = "　" + bankName;
                bankSelectTv.setText(combBankName);

                // The null check runs before setSubmitEnable and before textWatcher next compares
                // bankNumber with "".
                if (bankNumber == null) {
                    bankNumber = "";
                }
                setSubmitEnable();
            }
        }
    };

    /**
     * Listens only for the bank-list choice action that myBR handles.
     */
    private void registerBroadcastReciver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter
                .addAction("com.unicom.wopay.utils.broadcast.rechargeBankListChoice");
        registerReceiver(myBR, intentFilter);
    }

    private void unRegisterBroadcastReciver() {
        // unregisterReceiver throws when the receiver is not registered; that exception is
        // swallowed.
        try {
            unregisterReceiver(myBR);
        } catch (Exception e) {
            // 不操作
        }
    }

    /**
     * An empty or null text hides the error line, and any other text shows it.
     */
    private void setErrorTips(String text) {
        errorTipsTV.setText(text);
        if (TextUtils.isEmpty(text)) {
            errorTipsTV.setVisibility(View.GONE);
        } else {
            errorTipsTV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a long toast with the app's toast animation style.
     */
    private void showToast(String message) {
        MyToastHelper.makeText(RechargeBankActivity.this, message,
                MyToastHelper.LENGTH_LONG)
                .setAnimation(R.style.toast_anim).show();
    }

    /**
     * One dialog instance is shared by every request. Each request shows it and its callbacks
     * dismiss it.
     */
    LoadingDialog loadDialog = null;
    private void showLoadingDialog() {
        if (loadDialog == null) {
            loadDialog = new LoadingDialog(this);
            // It cannot be dismissed by back or outside touches, so it stays until a response or
            // error arrives.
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
     * Dismisses the dialog only if one was ever created.
     */
    private void closeLoadingDialog() {
        if (loadDialog != null) {
            loadDialog.dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered and the dialog dismissed before destruction. The countdown
        // is cancelled next so it does not keep updating this activity's views.
        unRegisterBroadcastReciver();
        closeLoadingDialog();

        if (mCountdownTimer != null) {
            mCountdownTimer.cancel();
        }
        super.onDestroy();
    }
}
