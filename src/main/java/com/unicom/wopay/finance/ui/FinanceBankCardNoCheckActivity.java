/*
 * Collects a bank card number, the holder's name and an ID number, checks them locally, then runs
 * two server queries before opening FinanceBankCardJoinActivity. queryCardBank looks up the card's
 * bank and type into the shared bank field and rejects card type "A02". On success it calls
 * queryBankList(false), which rebuilds the shared bankList, copies product data for the matching
 * bankId onto bank, and launches the join screen with both. The limits button calls
 * queryBankList(true) instead, which shows the same list in FinanceProductLimitedDescActivity. A
 * RESULT_OK from the join screen is relayed to this screen's caller with its "bank" extra.
 */
package com.unicom.wopay.finance.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.account.bean.UserInfoBean;
import com.unicom.wopay.finance.bean.FinanceBankInfo;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.IdcardUtils;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.RegExpValidatorUtils;
import com.unicom.wopay.utils.Tools;
import com.unicom.wopay.utils.diy.MyEditText;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

// 绑定银行卡，输入银行卡号、姓名、身份证号
public class FinanceBankCardNoCheckActivity extends BaseExActivity {
    private static final String TAG = FinanceBankCardNoCheckActivity.class.getSimpleName();
    MyEditText cardNoEt, identityNoEt, realNameEt;
    Button nextBtn, limitedBtn;
    /**
     * Filled in two steps: queryCardBank sets the lookup fields, then queryBankList adds product
     * id, bank code and limit. This same instance is sent on as the "bank" extra.
     */
    FinanceBankInfo bank = new FinanceBankInfo();
    String realName;
    /**
     * Rebuilt by each successful list query and handed to the next screen under "banks".
     */
    ArrayList<FinanceBankInfo> bankList = new ArrayList();
    /**
     * Holds the mode of the latest queryBankList call. The response callback reads this field, not
     * the parameter, when the reply arrives.
     */
    boolean isShowDesc = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.wopay_finance_bank_card_check);
        super.onCreate(savedInstanceState);
        initView(R.string.wopay_finance_title_sign_bankcard);

        cardNoEt = (MyEditText) findViewById(R.id.wopay_me_bankcard_check_cardNoEdt);
        cardNoEt.setRule(3);
        cardNoEt.addTextChangedListener(txtWatcher);
        realNameEt = (MyEditText) findViewById(R.id.wopay_bankcard_join_realNameEdt);
        identityNoEt = (MyEditText) findViewById(R.id.wopay_bankcard_join_idNumberEdt);
        identityNoEt.setRule(2);
        nextBtn = (Button) findViewById(R.id.wopay_finance_check_nextBtn);
        nextBtn.setOnClickListener(this);

        limitedBtn = (Button) findViewById(R.id.wopay_finance_limited_desc);
        limitedBtn.setOnClickListener(this);

        // Real-name status 201107: empty or "3" needs the ID number entered, otherwise the ID field is hidden
        UserInfoBean userInfoBean = prefs.getUserInfo();
        String realNameFlag = userInfoBean.get_201107();
        MyLog.e(TAG, "realNameFlag=" + realNameFlag);
        if (TextUtils.isEmpty(realNameFlag)) {
            identityNoEt.addTextChangedListener(txtWatcher);
            realNameEt.addTextChangedListener(txtWatcher);
            realNameEt.addTextChangedListener(twRealName);
        } else if ("3".equals(realNameFlag)) {
            identityNoEt.addTextChangedListener(txtWatcher);
            realNameEt.addTextChangedListener(txtWatcher);
            realNameEt.addTextChangedListener(twRealName);
        } else {
            // In this branch the name comes from the stored profile and cannot be edited. The ID
            // field is hidden but still filled from the profile, so the ID checks in onClick run
            // on that stored value.
            identityNoEt.setVisibility(View.GONE);
            realNameEt.setEnabled(false);
            // setText runs before any watcher is attached, so filling the name here does not
            // trigger enableNext or the name filter.
            realNameEt.setText(userInfoBean.get_201102());
            realNameEt.addTextChangedListener(txtWatcher);
            realNameEt.addTextChangedListener(twRealName);
            // Focus moves to the name field and then to the card field, so the card field ends up
            // focused.
            realNameEt.requestFocus();
            cardNoEt.requestFocus();
            identityNoEt.setText(userInfoBean.get_201111());
        }
    }

    /**
     * After each edit, if the whole name fails Tools.isRealNameWord, the characters just inserted
     * are removed. That deletion edits s in place and runs the watchers again.
     */
    private TextWatcher twRealName = new TextWatcher() {
        // Position and length of the latest insertion, saved in onTextChanged so afterTextChanged
        // can remove exactly that range.
        private int changeStart, changeCount;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            changeStart = start;
            changeCount = count;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String txtRealName = realNameEt.getText().toString();
            // The changeCount > 0 guard lets pure deletions through, including the delete below,
            // whose pass reports a count of 0, so the filter does not loop. Example: one rejected
            // character typed at index 2 removes range 2 to 3.
            if (!Tools.isRealNameWord(txtRealName) && changeCount > 0) {
                int start = changeStart;
                int end = changeStart + changeCount;
                s.delete(start, end);
            }
        }
    };
    public TextWatcher txtWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            enableNext();
        }
    };

    /**
     * Re-evaluated after every edit in the watched fields. Error tips are cleared first, so an old
     * message disappears as soon as the user types.
     */
    public void enableNext() {
        cleanErrorTips();
        if (identityNoEt.isShown()) {
            // Spaces are stripped before counting, so "6222 0200 1234 5678" counts as 16 digits
            // and passes. The ID must be exactly 18 characters once its spaces are removed.
            if (cardNoEt.getText().toString().replace(" ", "").length() >= 16
                    && realNameEt.getText().toString().length() > 0
                    && identityNoEt.getText().toString().replace(" ", "").length() == 18) {
                nextBtn.setEnabled(true);
            } else {
                nextBtn.setEnabled(false);
            }
        } else {
            // With the ID field hidden, only the card length and a non-empty name are required.
            if (cardNoEt.getText().toString().replace(" ", "").length() >= 16
                    && realNameEt.getText().toString().length() > 0) {
                nextBtn.setEnabled(true);
            } else {
                nextBtn.setEnabled(false);
            }
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Relays a RESULT_OK from the join screen to this screen's caller by reusing its own
        // launch intent with "bank" replaced. Other results keep this screen open.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                FinanceBankInfo bank = (FinanceBankInfo) data.getSerializableExtra("bank");
                Intent it = getIntent();
                it.putExtra("bank", bank);
                setResult(RESULT_OK, it);
                finish();
            } else {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first. After that, while offline, any click only shows
        // the network toast.
        super.onClick(v);
        if (!AndroidTools.isNetworkConnected(this)) {
            showToast(getString(R.string.wopay_comm_network_not_connected));
        } else if (v.getId() == R.id.wopay_finance_check_nextBtn) {
            // Checks run in order and stop at the first failure, each with its own tip: non-empty
            // name, name rule, non-empty ID, two ID validators, then the 18-digit form.
            realName = realNameEt.getText().toString().trim();
            if (realName.length() == 0) {
                setErrorTips(getString(R.string.wopay_me_bankcard_join_inputRealName));
                return;
            } else {
                realName = realName.replace(" ", "");
                String errorInfo = RegExpValidatorUtils.getCheckRealName(realName);
                // getCheckRealName returns an empty string for an accepted name; any other text
                // means the name was refused.
                if (!"".equals(errorInfo)) {
                    setErrorTips(getString(R.string.wopay_me_bankcard_join_inputRealSureName));
                    return;
                }
            }
            String idNumber = identityNoEt.getText().toString().trim().replace(" ", "");
            if (idNumber.length() == 0) {
                setErrorTips(getString(R.string.wopay_me_bankcard_join_inputIdNumber));
                return;
            } else if (!RegExpValidatorUtils.IDCardValidate(idNumber)) {
                setErrorTips(getString(R.string.wopay_me_bankcard_join_inputSureIdNumber));
                return;
            } else {
                // The lowercased ID is used only for validation here. The join screen later
                // receives the field's own text with spaces removed.
                idNumber = idNumber.toLowerCase();
                boolean valid = IdcardUtils.validateCard(idNumber);
                if (!valid) {
                    setErrorTips(getString(R.string.wopay_me_bankcard_join_inputSureIdNumber));
                    return;
                } else if (idNumber.length() == 15) {
                    setErrorTips(getString(R.string.wopay_me_bankcard_join_inputSure18IdNumber));
                    return;
                } else {
                    queryCardBank();
                }
            }
        } else if (v.getId() == R.id.wopay_finance_limited_desc) {
            queryBankList(true);
        }
    }

    /**
     * Leaves the loading dialog open on the success path, because queryBankList(false) does not
     * open another and closes this one when its own response arrives.
     */
    private void queryCardBank() {
        showLoadingDialog();
        String url = RequestUrlBuild.GetXML_CXA03(this);
        String word = RequestXmlBuild.GetXML_CXA03(this, cardNoEt.getText().toString().replace(" ", ""));
        XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST, url, word, new Response.Listener<XmlPullParser>() {
            @Override
            public void onResponse(XmlPullParser response) {
                ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml2(response);
                if (bean == null) {
                    closeLoadingDialog();
                    setErrorTips(getResources().getString(R.string.wopay_finance_server_is_too_busy));
                } else if (!TextUtils.isEmpty(bean.getResultcode()) && bean.getResultcode().equals("0")) {
                    if (bean.getResults() != null && bean.getResults().size() > 0) {
                        HashMap h = (HashMap) bean.getResults().get(0);
                        // These keys belong to the card lookup response. The list query reads the
                        // same keys into different fields, for example 201101 is cardType here but
                        // bankCode there.
                        bank.cardType = (String) h.get("201101");
                        bank.bankId = (String) h.get("201102");
                        bank.bankName = (String) h.get("201103");
                        bank.bankLogo = (String) h.get("201104");
                        bank.limitedAmount = FormatUtils.decodeIntegerAmount((String) h.get("201105"));
                        // Card type "A02" ends the flow with a tip saying only debit cards are
                        // supported.
                        if (bank.cardType.equals("A02")) {
                            closeLoadingDialog();
                            setErrorTips("抱歉,本业务仅支持借记卡");
                        } else {
                            // bankList is emptied before the list query refills it.
                            bankList.clear();
                            queryBankList(false);
                        }
                    } else {
                        closeLoadingDialog();
                        String errorMsg = getResources().getString(R.string.wopay_finance_server_is_too_busy);
                        // A reason sent by the server replaces the generic busy message when it is
                        // present.
                        if (!TextUtils.isEmpty(bean.getReason())) {
                            errorMsg = bean.getReason();
                        }
                        setErrorTips(errorMsg);
                    }
                } else {
                    closeLoadingDialog();
                    String errorMsg = getResources().getString(R.string.wopay_finance_server_is_too_busy);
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
                // The Volley error text is used as a key into HttpState's message map, and the
                // mapped text is shown as a toast.
                String state = VolleyErrorHelper.getMessage(error);
                String errorMsg = HttpState.getHttpStateMap().get(state);
                MyLog.e(TAG, "state:" + state + "===errorMsg:" + errorMsg);
                showToast(errorMsg);
            }
        });

        // Add the request to the RequestQueue.
        MyApplication.getInstance().addToRequestQueue(req, TAG);
    }

    @SuppressWarnings("unchecked")
    private void queryBankList(boolean isShow) {
        // Only the limits button opens the dialog here; on the card-lookup path one is already
        // showing.
        if (isShow)
            showLoadingDialog();
        isShowDesc = isShow;
        String url = RequestUrlBuild.GetURL_CXA05(this);
        String word = RequestXmlBuild.GetXML_CXA05(this);
        XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST, url, word, new Response.Listener<XmlPullParser>() {
            @Override
            public void onResponse(XmlPullParser response) {
                closeLoadingDialog();
                // This response is parsed with analyzeXml3, while the card lookup uses
                // analyzeXml2.
                ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml3(response);

                if (bean == null) {
                    String errorMsg = getResources().getString(R.string.wopay_finance_server_is_too_busy);
                    setErrorTips(errorMsg);
                } else if (!TextUtils.isEmpty(bean.getResultcode()) && bean.getResultcode().equals("0")) {
                    if (bean.getResults() != null && bean.getResults().size() > 0) {
                        // Each successful reply replaces the whole list, so with 5 rows the list
                        // ends with exactly 5 entries.
                        bankList.clear();
                        for (int i = 0; i < bean.getResults().size(); i++) {
                            HashMap h = (HashMap) bean.getResults().get(i);
                            FinanceBankInfo item = new FinanceBankInfo();
                            item.bankCode = (String) h.get("201101");
                            item.bankId = (String) h.get("201102");
                            item.bankLogo = (String) h.get("201103");
                            item.bankName = (String) h.get("201104");
                            item.cardType = (String) h.get("201105");
                            item.bankProductId = (String) h.get("201106");
                            item.bankProductDesc = (String) h.get("201107");
                            item.limitedAmount = FormatUtils.decodeIntegerAmount((String) h.get("201109"));
                            bankList.add(item);
                        }
                        // The limits button only displays the list. The lookup path goes on to
                        // match the card's bank and open the join screen.
                        if (isShowDesc) {
                            Intent it = new Intent(FinanceBankCardNoCheckActivity.this, FinanceProductLimitedDescActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("banks", bankList);
                            it.putExtras(bundle);
                            startActivity(it);
                        } else {
                            boolean isInList = false;
                            for (int i = 0; i < bankList.size(); i++) {
                                // Banks are matched on the bankId from the card lookup. The first
                                // match supplies product id, bank code and limit, and overwrites
                                // the limit from the card lookup.
                                if (bankList.get(i).bankId.equals(bank.bankId)) {
                                    bank.bankProductId = bankList.get(i).bankProductId;
                                    bank.phoneNum = bankList.get(i).phoneNum;
                                    bank.bankCode = bankList.get(i).bankCode;
                                    bank.limitedAmount = bankList.get(i).limitedAmount;
                                    isInList = true;
                                    break;
                                }
                            }
                            // If no bank matches, the card keeps its lookup data and bankCode
                            // becomes "0".
                            if (!isInList) {
                                bank.bankCode = "0";
                            }
                            Intent it = new Intent(FinanceBankCardNoCheckActivity.this, FinanceBankCardJoinActivity.class);
                            it.putExtra("cardNo", cardNoEt.getText().toString().replace(" ", ""));
                            // The name is sent as typed without trimming, while the card and ID
                            // numbers have their spaces removed. The ID goes under the key
                            // "identityNoEt".
                            it.putExtra("realName", realNameEt.getText().toString());
                            it.putExtra("identityNoEt", identityNoEt.getText().toString().replace(" ", ""));
                            it.putExtra("bank", bank);
                            it.putExtra("product", getIntent().getSerializableExtra("product"));
                            // curBankNum is forwarded from this screen's intent and defaults to 0
                            // when absent.
                            it.putExtra("curBankNum", getIntent().getIntExtra("curBankNum", 0));
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("banks", bankList);
                            it.putExtras(bundle);
                            // Started for a result so that onActivityResult can relay the signed
                            // card back up.
                            startActivityForResult(it, 0);
                        }
                    } else {
                        String errorMsg = getResources().getString(R.string.wopay_finance_server_is_too_busy);
                        if (!TextUtils.isEmpty(bean.getReason())) {
                            errorMsg = bean.getReason();
                        }
                        setErrorTips(errorMsg);
                    }
                } else {
                    String errorMsg = getResources().getString(R.string.wopay_finance_server_is_too_busy);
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

        // Add the request to the RequestQueue.
        MyApplication.getInstance().addToRequestQueue(req, TAG);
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
        // Closing the dialog here keeps it from outliving the activity while a request is still
        // pending.
        closeLoadingDialog();
        super.onDestroy();
    }
}
