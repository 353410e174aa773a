/*
 * Binds a bank card to the user's account for a finance product by collecting a mobile number and
 * an SMS verification code. The card number, identity number, real name, preselected bank,
 * supported-bank list and product all arrive as intent extras. A dropdown bank choice arrives back
 * as a broadcast that replaces the current bank. The next button unlocks only after a code request
 * succeeds, and a 120-second countdown throttles resends. A successful sign-up updates the stored
 * user info, then either opens the purchase screen or returns the signed bank to the caller,
 * depending on the "curBankNum" extra.
 */
package com.unicom.wopay.finance.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.account.bean.UserInfoBean;
import com.unicom.wopay.finance.bean.FinanceBankInfo;
import com.unicom.wopay.finance.bean.FinanceProductInfo;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.me.bean.BankLogo;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.RegExpValidatorUtils;
import com.unicom.wopay.utils.diy.MyEditText;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class FinanceBankCardJoinActivity extends BaseExActivity {
    private static final String TAG = FinanceBankCardJoinActivity.class.getSimpleName();
    private MyEditText mobileNumEdt;
    private MyEditText smsNumEdt;
    private Button sendSmsBtn;
    Button nextBtn;
    private CheckBox agreeCbx;
    private TextView protocolTv;
    TextView bankSelectTv;
    /**
     * Bank being signed. It is stamped with card, identity and name fields, gets the phone number
     * at submit time, and is what the sign request serializes and what the result intent carries.
     */
    private FinanceBankInfo bank;
    private String cardNo;
    private String identityNo;
    private String realName;
    private String virifyCodeIndex;
    private Handler handler;// 定义个更新UI的Handler
    private FinanceBankChoiceSpinerPopWindow bankListSpinerPop;
    /**
     * Supported banks from the "banks" extra. They feed both the not-supported check and the
     * dropdown, and broadcast positions index into this list.
     */
    ArrayList<FinanceBankInfo> dataList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.wopay_finance_bank_card_join);
        super.onCreate(savedInstanceState);
        initView(R.string.wopay_finance_title_sign_bankcard);
        handler = new Handler();
        this.cardNo = getIntent().getStringExtra("cardNo");
        this.identityNo = getIntent().getStringExtra("identityNoEt");
        this.realName = getIntent().getStringExtra("realName");
        this.bank = (FinanceBankInfo) getIntent().getSerializableExtra("bank");
        // Assumes the launching intent has extras. If the "banks" entry is missing, dataList stays
        // null, which the support check and the broadcast handler both tolerate.
        this.dataList = (ArrayList<FinanceBankInfo>) getIntent().getExtras().getSerializable("banks");
        this.bankSelectTv = (TextView) findViewById(R.id.wopay_bankcard_join_selectBankTv);

        if (bank != null) {
            bank.cardNo = cardNo;
            bank.identityNo = identityNo;
            bank.realName = realName;
            // Keeps the last four digits, e.g. "6222001234567890" gives "7890", so cardNo must
            // have at least four characters.
            bank.lastBankNo= cardNo.substring(cardNo.length()-4,cardNo.length());
            bankSelectTv.setText(MessageFormat.format(getResources().getString(R.string.wopay_finance_bank_card),
                            bank.bankName));
            MyLog.e(TAG, "bankCode=" + bank.bankCode);
            try {
                // setCompoundDrawables draws only within explicit bounds, so the logo is shrunk by
                // 20 px per axis, e.g. a 100x60 logo is drawn at 80x40. Any failure is swallowed,
                // leaving the text without a logo.
                Drawable dBankLogo = BankLogo.getDrawableBankLogo(getResources(),
                        bank.bankCode);
                dBankLogo.setBounds(0, 0, dBankLogo.getMinimumWidth() - 20,
                        dBankLogo.getMinimumHeight() - 20);
                bankSelectTv.setCompoundDrawables(dBankLogo, null, null, null);
            } catch (Exception e) {
            }
        }
        bankSelectTv.setOnClickListener(this);

        mobileNumEdt = (MyEditText) findViewById(R.id.wopay_bankcard_join_mobileNumEdt);
        mobileNumEdt.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // The saved mobile is set before the watcher is attached, so the watcher does not run for
        // this prefill.
        mobileNumEdt.setText(prefs.getMobile());
        mobileNumEdt.setRule(1);
        mobileNumEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The next button needs all five at once: 11 digits once spaces are stripped, a
                // chosen bank, a successful code request, a 6-character code and the agreement
                // checked.
                cleanErrorTips();
                if (mobileNumEdt.getText().toString().replace(" ", "").length() == 11 && bank != null && isGetCode
                        && smsNumEdt.getText().toString().trim().length() == 6 && agreeCbx.isChecked()) {
                    nextBtn.setEnabled(true);
                } else {
                    nextBtn.setEnabled(false);
                }

                // While a countdown runs, the timer owns the send button, so typing in the mobile
                // field leaves it untouched.
                if (mobileNumEdt.getText().toString().replace(" ", "").length() == 11) {
                    if (!isCounting) {
                        sendSmsBtn.setEnabled(true);
                    }
                } else {
                    if (!isCounting) {
                        sendSmsBtn.setEnabled(false);
                    }
                }
            }
        });

        smsNumEdt = (MyEditText) findViewById(R.id.wopay_bankcard_join_smsNumEdt);
        smsNumEdt.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        smsNumEdt.setRule(10);
        smsNumEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the code re-evaluates the next button through the same rule the
                // checkbox uses.
                enableNext();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        sendSmsBtn = (Button) findViewById(R.id.wopay_bankcard_join_sendSmsBtn);
        sendSmsBtn.setOnClickListener(this);
        // Because the prefill skipped the watcher, the initial state depends only on whether any
        // text is present. The 11-digit rule applies from the first edit on.
        if (mobileNumEdt.getText().toString().length() == 0) {
            sendSmsBtn.setEnabled(false);
        } else {
            sendSmsBtn.setEnabled(true);
        }

        nextBtn = (Button) findViewById(R.id.wopay_bankcard_join_submitBtn);
        nextBtn.setOnClickListener(this);
        // Starts disabled because no code has been requested yet.
        nextBtn.setEnabled(false);

        agreeCbx = (CheckBox) findViewById(R.id.wopay_bankcard_join_agreeCbx);
        agreeCbx.setOnClickListener(this);
        protocolTv = (TextView) findViewById(R.id.wopay_bankcard_join_agreeTitle);
        protocolTv.setOnClickListener(this);

        // Paired with the unregister in onDestroy, so the receiver lives for the whole activity
        // lifetime.
        registerBroadcastReciver();

        // Matches by bankId equality against each list entry. A null list or null bank counts as
        // not supported, and the tip is shown immediately.
        boolean isInBankList = false;
        if(dataList != null && bank != null){
            for(int i = 0;i < dataList.size();i++){
                if(bank.bankId.equals(dataList.get(i).bankId)){
                    isInBankList = true;
                    break;
                }
            }
        }
        if(!isInBankList){
            setErrorTips("暂不支持此银行申购,请更换其他银行");
        }
    }

    private void registerBroadcastReciver() {
        IntentFilter intentFilter = new IntentFilter();
        // Both actions are delivered, but onReceive changes state only for the bank-choice action.
        intentFilter.addAction("com.unicom.wopay.utils.broadcast.textChange");
        intentFilter.addAction("com.unicom.wopay.utils.broadcast.bankListChoice");
        this.registerReceiver(this.myBR, intentFilter);
    }

    private void unRegisterBroadcastReciver() {
        try {
            // unregisterReceiver throws if the receiver is not registered, so the failure is
            // swallowed to keep destruction from crashing.
            this.unregisterReceiver(this.myBR);
        } catch (Exception e) {
        }
    }

    BroadcastReceiver myBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.unicom.wopay.utils.broadcast.bankListChoice")) {
                // A missing extra defaults to position 0. A null list or an out-of-range position
                // leaves the current bank unchanged.
                int position = intent.getIntExtra("wopay_bank_position", 0);
                if (dataList == null || position < 0 || position >= dataList.size()) {
                    return;
                }
                // The chosen element itself is mutated, so the card, identity and name fields stay
                // on that list entry if it is chosen again.
                bank = dataList.get(position);
                bank.cardNo = cardNo;
                bank.identityNo = identityNo;
                bank.realName = realName;
                bank.lastBankNo= cardNo.substring(cardNo.length()-4,cardNo.length());
                bankSelectTv.setText(MessageFormat.format(
                        getResources().getString(R.string.wopay_finance_bank_card), bank.bankName));
                try {
                    Drawable dBankLogo = BankLogo.getDrawableBankLogo(context.getResources(),
                            bank.bankCode);
                    dBankLogo.setBounds(0, 0, dBankLogo.getMinimumWidth() - 20,
                            dBankLogo.getMinimumHeight() - 20);
                    bankSelectTv.setCompoundDrawables(dBankLogo, null, null, null);
                } catch (Exception e) {
                }
            }
        }
    };

    /**
     * Clears any shown error first, then applies the five-part rule. Spaces are stripped from both
     * fields, e.g. "138 0013 8000" counts as 11 digits.
     */
    public void enableNext() {
        cleanErrorTips();
        if (mobileNumEdt.getText().toString().replace(" ", "").length() == 11 && bank != null && isGetCode
                && smsNumEdt.getText().toString().replace(" ", "").length() == 6 && agreeCbx.isChecked()) {
            nextBtn.setEnabled(true);
        } else {
            nextBtn.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.wopay_bankcard_join_submitBtn) {
            if (!AndroidTools.isNetworkConnected(this)) {
                showToast(getString(R.string.wopay_comm_network_not_connected));
            } else {
                // Repeats the support check at submit time because the bank may have changed
                // through the dropdown since onCreate.
                boolean isInBankList = false;
                if(dataList != null && bank != null){
                    for(int i = 0;i < dataList.size();i++){
                        if(bank.bankId.equals(dataList.get(i).bankId)){
                            isInBankList = true;
                            break;
                        }
                    }
                }
                if(!isInBankList){
                    setErrorTips("暂不支持此银行申购,请更换其他银行");
                }else{
                    submitBankCard(); // 提交签约
                }
            }
        } else if (v.getId() == R.id.wopay_bankcard_join_sendSmsBtn) {
            if (!AndroidTools.isNetworkConnected(this)) {
                showToast(getString(R.string.wopay_comm_network_not_connected));
            } else if (!RegExpValidatorUtils.IsMobile(mobileNumEdt.getText().toString().replace(" ", ""))) {
                setErrorTips(getString(R.string.wopay_me_bankcard_join_inputErrorMobileNum));
            } else {
                requestSmsCode();
            }
        } else if (v.getId() == R.id.wopay_bankcard_join_selectBankTv) {
            showBankList();
        } else if (v.getId() == R.id.wopay_bankcard_join_agreeCbx) {
            enableNext();
        } else if (v.getId() == R.id.wopay_bankcard_join_agreeTitle) {
            Intent it = new Intent(this, FinanceProductProtocolActivity.class);
            it.putExtra("title", getResources().getString(R.string.wopay_finance_title_product_protocol));
            // Requires the "product" extra; its fast-protocol text is passed to the protocol
            // screen.
            it.putExtra("protocol", ((FinanceProductInfo) getIntent().getSerializableExtra("product")).productFastProtocol);
            startActivity(it);
        }
    }

    private void showBankList() {
        // The popup is built once, and its width copies the selector's width at first show. The -5
        // offset pulls the dropdown up five pixels.
        if (bankListSpinerPop == null) {
            bankListSpinerPop = new FinanceBankChoiceSpinerPopWindow(this, dataList);
            bankListSpinerPop.setWidth(bankSelectTv.getWidth());
        }
        bankListSpinerPop.showAsDropDown(bankSelectTv, 0, -5);
    }

    /**
     * isGetCode becomes true after the first successful code request and is not reset here.
     * isCounting is true from the first countdown tick until the countdown finishes.
     */
    private boolean isGetCode = false;
    private boolean isCounting = false;

    /**
     * Posts the user number, mobile, card number and bank name as XML. It uses bank.bankName, so a
     * bank must be set.
     */
    private void requestSmsCode() {
        showLoadingDialog();
        String url = RequestUrlBuild.GetURL_DXA01(this);
        String word = RequestXmlBuild.GetXML_DXA01(this, prefs.getUserNumber(),
                mobileNumEdt.getText().toString().replace(" ", ""), cardNo, bank.bankName);
        XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST, url, word,
                new Response.Listener<XmlPullParser>() {
                    @Override
                    public void onResponse(XmlPullParser response) {
                        closeLoadingDialog();
                        ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
                        if (bean == null) {
                            setErrorTips(FinanceBankCardJoinActivity.this.getResources().getString(
                                    R.string.wopay_finance_server_is_too_busy));
                        } else if (!TextUtils.isEmpty(bean.getResultcode())
                                && bean.getResultcode().equals("0")) {
                            // A result code of "0" means the code was sent. Any other code shows
                            // the server reason, or the busy text when no reason is given.
                            isGetCode = true;
                            // Clearing the code field fires its watcher, so the next button stays
                            // disabled until a fresh code is typed.
                            smsNumEdt.setText("");
                            // Posted rather than run inline, so the countdown starts after this
                            // response callback returns.
                            handler.post(lockGetVifiryCodeBtn);
                        } else {
                            String errorMsg = getResources().getString(
                                    R.string.wopay_finance_server_is_too_busy);
                            if (!TextUtils.isEmpty(bean.getReason())) {
                                errorMsg = bean.getReason();
                            }
                            setErrorTips(errorMsg);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        closeLoadingDialog();
                        String state = VolleyErrorHelper.getMessage(error);
                        // The transport error is mapped to text through the HttpState table and
                        // shown as a toast instead of an inline tip.
                        String errorMsg = HttpState.getHttpStateMap().get(state);
                        MyLog.e(TAG, "state:" + state + "===errorMsg:" + errorMsg);
                        showToast(errorMsg);
                    }
                });
        MyApplication.getInstance().addToRequestQueue(req, TAG);
    }

    CountDownTimer mCountdownTimer = null;
    Runnable lockGetVifiryCodeBtn = new Runnable() {

        @Override
        public void run() {
            smsNumEdt.setEnabled(true);
            sendSmsBtn.setEnabled(false);
            // The first tick fires at start with about 120001 ms left, and 120001 / 1000 = 120
            // shows "(120s)". Each later tick drops by one second.
            mCountdownTimer = new CountDownTimer(120 * 1000 + 1, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Set on each tick rather than before start(), relying on the immediate first
                    // tick.
                    isCounting = true;
                    sendSmsBtn.setText("(" + millisUntilFinished / 1000 + "s)后重新获取");
                }

                @Override
                public void onFinish() {
                    isCounting = false;
                    // When the countdown ends, the send button follows the current mobile length
                    // again, and its label is restored.
                    if (mobileNumEdt.getText().toString().replace(" ", "").length() == 11) {
                        sendSmsBtn.setEnabled(true);
                    } else {
                        sendSmsBtn.setEnabled(false);
                    }
                    sendSmsBtn.setText(getString(R.string.wopay_me_bankcard_join_sendnum));
                }
            };
            mCountdownTimer.start();
        }
    };

    /**
     * Writes the phone onto bank, then posts it with the flag "0" and the space-stripped code. The
     * reply is parsed with analyzeXml3, which yields result rows.
     */
    private void submitBankCard() {
        showLoadingDialog();
        bank.phoneNum = mobileNumEdt.getText().toString().replace(" ", "");
        String url = RequestUrlBuild.GetURL_YZA01(this);
        String word = RequestXmlBuild.GetXML_YZA01(this, prefs.getUserNumber(), bank, "0",
                smsNumEdt.getText().toString().replace(" ", ""));
        XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST, url, word,
                new Response.Listener<XmlPullParser>() {
                    @Override
                    public void onResponse(XmlPullParser response) {
                        closeLoadingDialog();
                        ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml3(response);
                        if (bean == null) {
                            setErrorTips(FinanceBankCardJoinActivity.this.getResources().getString(
                                    R.string.wopay_finance_server_is_too_busy));
                        } else if (!TextUtils.isEmpty(bean.getResultcode())
                                && bean.getResultcode().equals("0")){
                            // Success needs result code "0" and at least one result row. Otherwise
                            // the reason or the busy text is shown.
                            if(bean.getResults() != null && bean.getResults().size() > 0){
                                MyLog.e(TAG, "update prefs userInfo");
                                UserInfoBean user = prefs.getUserInfo();
                                // Name and identity fields are filled only when empty, so existing
                                // stored values are kept.
                                if(TextUtils.isEmpty(user.get_201102())){
                                    MyLog.e(TAG, "update prefs userInfo realName");
                                    user.set_201102(realName);//姓名
                                }
                                if(TextUtils.isEmpty(user.get_201111())){
                                    MyLog.e(TAG, "update prefs userInfo identityNo");
                                    user.set_201111(identityNo);//证件号
                                }
                                MyLog.e(TAG, "update prefs userInfo auth");
                                user.set_201107("1");//实名认证
                                prefs.setUserInfo(user);
                                HashMap<String,String> data = bean.getResults().get(0);
                                // The first row's "201101" value becomes protocolId. If that key
                                // is absent, nothing more happens and the screen stays open.
                                if(data.containsKey("201101")){
                                    bank.protocolId = data.get("201101");
                                    // When the extra is absent it defaults to 0, which takes the
                                    // path that opens the purchase screen.
                                    int curBankNum = getIntent().getIntExtra("curBankNum", 0);
                                    if(curBankNum == 0){
                                        Intent it = new Intent(FinanceBankCardJoinActivity.this, FinanceProductPurchaseActivity.class);
                                        it.putExtra("bank", bank);
                                        it.putExtra("product",getIntent().getSerializableExtra("product"));
                                        startActivity(it);
                                        // The result is set before finish so the caller sees
                                        // RESULT_OK even though a new screen was started.
                                        setResult(RESULT_OK);
                                        finish();
                                    }else{
                                        // Reuses the launching intent as result data, so the
                                        // caller gets its original extras back plus the signed
                                        // bank.
                                        Intent it = getIntent();
                                        it.putExtra("bank", bank);
                                        setResult(RESULT_OK,it);
                                        finish();
                                    }
                                }
                            }else {
                                String errorMsg = FinanceBankCardJoinActivity.this.getResources().getString(
                                        R.string.wopay_finance_server_is_too_busy);
                                if (!TextUtils.isEmpty(bean.getReason())) {
                                    errorMsg = bean.getReason();
                                }
                                setErrorTips(errorMsg);
                            }
                        } else {
                            String errorMsg = getResources().getString(
                                    R.string.wopay_finance_server_is_too_busy);
                            if (!TextUtils.isEmpty(bean.getReason())) {
                                errorMsg = bean.getReason();
                            }
                            setErrorTips(errorMsg);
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
     * Lifecycle overrides here only log and defer to the base class.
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
        // A posted but not yet run lock runnable would start a countdown on a destroyed screen,
        // and a running timer would keep touching views. Both are stopped before the receiver is
        // unregistered.
        handler.removeCallbacks(lockGetVifiryCodeBtn);
        if (mCountdownTimer != null) {
            mCountdownTimer.cancel();
        }
        closeLoadingDialog();
        unRegisterBroadcastReciver();
        super.onDestroy();
    }
}
