/*
 * Drives claiming a bonus for the account. It shows the bonus amount passed in the "bonus" extra.
 * On submit it either sends the user to card verification or chains two XML POST requests. The
 * first request loads the account totals into mammon and totalAssets, and only its success starts
 * the second, which fills bankList and picks the next screen from the cards returned and whether
 * totalAssets is above zero. Result codes sent back by the follow-on screens arrive in
 * onActivityResult, which either closes this screen or restarts the whole chain.
 */
package com.unicom.wopay.finance.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.base.dialog.MyAlertDialog;
import com.unicom.wopay.finance.bean.BonusInfo;
import com.unicom.wopay.finance.bean.FinanceBankInfo;
import com.unicom.wopay.finance.bean.MammonInfo;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.Constants;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * 领取奖励金
 */
public class FinanceMammonBonusActivity extends BaseExActivity {

    /**
     * Serves both as the log tag and as the tag under which every request from this screen is
     * added to the application-wide request queue.
     */
    private static final String TAG = FinanceMammonBonusActivity.class
            .getSimpleName();

    /**
     * Bonus taken from the launching intent. If it is null, the amount label is left unset. It is
     * forwarded unchanged in every "bonus" extra this screen sends to the next screen.
     */
    public BonusInfo bonus;// 红包数据

    public TextView bonusTv;// 红包标签

    /**
     * Rebuilt on each card-list response in the server's row order, so index 0 is the first card
     * the server returned.
     */
    private ArrayList<FinanceBankInfo> bankList = new ArrayList<FinanceBankInfo>();

    private ArrayList<MammonInfo> mammonProductList = new ArrayList<MammonInfo>();

    /**
     * One instance whose fields are overwritten by each account response. Of these, only
     * totalAssets is read back here.
     */
    private MammonInfo mammon = new MammonInfo();

    /**
     * Parsed from mammon.totalAssets. A value above zero makes loadBankCards require a card
     * flagged as master before signing. Zero or less lets the first card be used, and so does the
     * initial 0 if no account response has been parsed yet.
     */
    private double totalAssets = 0;// 总资金

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's onCreate runs with the
        // content view already in place.
        setContentView(R.layout.wopay_finance_mammon_get_bonus);
        super.onCreate(savedInstanceState);

        initView(R.string.wopay_finance_mammon_supermarket);

        // Writes shared static state on every creation. Any code that later reads
        // Constants.financeEnter sees this value until something overwrites it.
        Constants.financeEnter = Constants.ENTRENCE_BONUS;

        bonusTv = (TextView)findViewById(R.id.wopay_finance_bonus_amountTv);
        findViewById(R.id.wopay_finance_bonus_submitBtn).setOnClickListener(this);

        // 获取传递的红包数据
        bonus = (BonusInfo)getIntent().getSerializableExtra("bonus");
        if (bonus != null) {
            // The stored amount is turned into display text by FormatUtils.decodeIntegerAmount2
            // and prefixed with the yuan sign.
            bonusTv.setText("￥"+ FormatUtils.decodeIntegerAmount2(bonus.bonusAmount));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 39321 is the code FinanceMammonGetBonusSuccessActivity sets on its confirm button, and
        // 39320 the code FinanceMammonGetBonusFailedActivity sets on its confirm button. Any other
        // result code is ignored here.
        if (resultCode == 39321){// 成功领取了钱包的奖励金，关闭当前页面
            finish();
        } else if (resultCode == 39320) {// 领取失败,重新领取
            // A retry restarts from the top of the chain, re-fetching both the account and the
            // card list before choosing a screen again.
            getBonus();
        }
        // The base class is called after this handling, so it still sees every result, including
        // the one that finished this screen.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.wopay_finance_bonus_submitBtn) {
            getBonus();
        }
    }

    /**
     * 已开通网上金融则查询账户信息，否则进入银行卡验证页面
     */
    public void getBonus() {

        // Only when field 201107 of the stored user info is "1" does anything go to the network.
        // Any other value opens the card verification screen with the bonus, and no request is
        // sent.
        if (prefs.getUserInfo().get_201107().equals("1")) {

            // Checked before loading, so while offline no request is queued and the user only gets
            // a toast.
            if (!AndroidTools.isNetworkConnected(this)) {
                showToast(getString(R.string.wopay_comm_network_not_connected));
            } else {
                loadMammonAccount();// 获取总资产
            }
        } else {
            Intent it = new Intent(this,
                    FinanceMammonBankCardNoCheckActivity.class);
            it.putExtra("bonus", bonus);
            startActivity(it);
        }
    }

    /**
     * 获取用户钱宝账户信息
     */
    @SuppressWarnings("unchecked")
    private void loadMammonAccount() {

        // This dialog is not closed when the account request succeeds. It stays up through
        // loadBankCards, which closes it when its own response or error arrives.
        showLoadingDialog();

        String url = RequestUrlBuild.GetUrl_CXB01(this);
        String word = RequestXmlBuild.GetXML_CXB01(this, prefs.getUserNumber());

        XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST, url, word,
                new Response.Listener<XmlPullParser>() {
                    @Override
                    public void onResponse(XmlPullParser response) {
                        // A null bean, a result code other than "0", and "0" are the three cases.
                        // Only "0" with at least one row goes on to load the cards.
                        ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
                        if (bean == null) {
                            // 系统正忙
                            showToast(getResources().getString(R.string.wopay_finance_server_is_too_busy));
                            closeLoadingDialog();
                        } else if (!TextUtils.isEmpty(bean.getResultcode())
                                && bean.getResultcode().equals("0")){
                            // A "0" result with no rows just closes the dialog. No toast is shown
                            // and no card lookup follows.
                            if (bean.getResults() != null && bean.getResults().size() > 0) {

                                // Only the first row is read. Keys 201101 to 201108 fill the
                                // account fields, and the amounts and yield are decoded by
                                // FormatUtils.
                                HashMap<String, String> data = bean.getResults().get(0);

                                mammon.yesterdayRevenue = FormatUtils.decodeIntegerAmount(data.get("201101"));
                                mammon.totalAssets = FormatUtils.decodeIntegerAmount(data.get("201102"));
                                mammon.totalRevenue = FormatUtils.decodeIntegerAmount(data.get("201103"));
                                mammon.sevendayYeild = FormatUtils.decodeYeild(data.get("201104"));
                                mammon.currProductCode = data.get("201105");
                                mammon.perMillionRevenue = FormatUtils.decodeIntegerAmount(data.get("201106"));
                                mammon.perMonthRevenue = FormatUtils.decodeIntegerAmount(data.get("201107"));
                                mammon.productItems = data.get("201108");

                                // Drives the branch taken in loadBankCards. For example, a decoded
                                // "0.00" parses to 0.0 and lets the first card be used, while
                                // "12.50" parses to 12.5 and requires a master card.
                                totalAssets = Double.parseDouble(mammon.totalAssets);

                                // The card request is issued only from here, after totalAssets has
                                // been set, because its branching reads that field.
                                loadBankCards();
                            } else {
                                closeLoadingDialog();
                            }
                        } else {
                            // The server's reason replaces the generic busy message whenever it is
                            // non-empty.
                            String errorMsg = getResources().getString(R.string.wopay_finance_server_is_too_busy);
                            closeLoadingDialog();
                            if (!TextUtils.isEmpty(bean.getReason())) {
                                errorMsg = bean.getReason();
                            }
                            showToast(errorMsg);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        closeLoadingDialog();
                        // The toast text is looked up in HttpState's map by the state string that
                        // VolleyErrorHelper derives from the error. Both values are logged.
                        String state = VolleyErrorHelper.getMessage(error);
                        String errorMsg = HttpState.getHttpStateMap().get(
                                state);
                        MyLog.e(TAG, "state:" + state + "===errorMsg:" + errorMsg);
                        showToast(errorMsg);
                    }
                });
        MyApplication.getInstance().addToRequestQueue(req, TAG);
    }

    /**
     * 获取已绑定银行卡列表
     */
    private void loadBankCards() {
        showLoadingDialog();

        String url = RequestUrlBuild.GetURL_CXB06(this);
        String word = RequestXmlBuild.GetXML_CXB06(this, prefs.getUserNumber());

        XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST, url, word,
                new Response.Listener<XmlPullParser>() {
                    @SuppressWarnings({"unchecked", "static-access"})
                    @Override
                    public void onResponse(XmlPullParser response) {
                        // Closing at the top of every response also closes the dialog left open by
                        // loadMammonAccount, whichever branch follows.
                        closeLoadingDialog();

                        ResponceXmlBean bean = ResponceXmlAnalyze
                                .analyzeXml(response);
                        if (bean == null) {
                            // 系统正忙
                            showToast(getResources().getString(R.string.wopay_finance_server_is_too_busy));
                        } else if (!TextUtils.isEmpty(bean.getResultcode())
                                && bean.getResultcode().equals("0")){
                            if (bean.getResults() != null && bean.getResults().size() > 0){
                                // Cleared first so that a retry from onActivityResult replaces the
                                // earlier cards instead of appending copies of them.
                                bankList.clear();
                                for (int i = 0; i < bean.getResults().size(); i++){
                                    HashMap<String, String> data = bean.getResults().get(i);

                                    // Each result row becomes one card. The limit amount is
                                    // decoded, and the other fields are copied as raw strings.
                                    FinanceBankInfo bank = new FinanceBankInfo();
                                    bank.cardType = data.get("201101");
                                    bank.bankId = data.get("201102");
                                    bank.lastBankNo = data.get("201103");
                                    bank.bankLogo = data.get("201104");
                                    bank.protocolId = data.get("201106");
                                    bank.limitedAmount = FormatUtils.decodeIntegerAmount(data.get("201107"));
                                    bank.phoneNum = data.get("201108");
                                    bank.bankName = data.get("201109");
                                    bank.isClosed = data.get("201110");
                                    bank.isMasterCard = data.get("201111");
                                    bankList.add(bank);
                                }
                                if (bankList.size() > 0){
                                    if (totalAssets > 0){// 有资产而且没有主卡则提示无法领奖
                                        boolean hasMasterCard = false;
                                        // The index lives outside the loop so that after the break
                                        // it still points at the matching card. For example, with
                                        // cards [A: isMasterCard "false"; B: isMasterCard "true",
                                        // isClosed "true"], the loop breaks at i = 1 and B is
                                        // sent. When nothing matches, i ends at bankList.size(),
                                        // but it is only read when hasMasterCard is true.
                                        int i = 0;
                                        for (i = 0; i < bankList.size(); i++){
                                            // Both flags must equal the exact string "true" for a
                                            // card to count.
                                            if (bankList.get(i).isMasterCard.equals("true")
                                                    && bankList.get(i).isClosed.equals("true")){// 主卡
                                                hasMasterCard = true;
                                                break;
                                            }
                                        }

                                        if (hasMasterCard){// 有主卡进入签约
                                            // Carries the matched card, the bonus and totalAssets.
                                            // It is started for a result so that a 39321 or 39320
                                            // code it sets comes back to onActivityResult.
                                            Intent it = new Intent(FinanceMammonBonusActivity.this, FinanceMammonSignAndGetBonusActivity.class);
                                            it.putExtra("bank", (Serializable) bankList.get(i));
                                            it.putExtra("bonus", bonus);
                                            it.putExtra("totalAssets", totalAssets);
                                            startActivityForResult(it, 0);
                                        }else {// 友好提示无法领取
                                            // The single button dismisses the dialog and finishes
                                            // this screen, so in this case the user can only
                                            // leave.
                                            MyAlertDialog.Builder builder = new MyAlertDialog.Builder(FinanceMammonBonusActivity.this);
                                            builder.setTitle("温馨提示");
                                            builder.setMessage(R.string.wopay_finance_can_not_get_bonus);
                                            builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    finish();
                                                }
                                            });
                                            builder.create().show();
                                        }
                                    }else {// 没有资产进入签约
                                        // With no assets, the first card is sent without any
                                        // master check, and no totalAssets extra is added.
                                        Intent it = new Intent(FinanceMammonBonusActivity.this, FinanceMammonSignAndGetBonusActivity.class);
                                        it.putExtra("bank", (Serializable) bankList.get(0));
                                        it.putExtra("bonus", bonus);
                                        startActivityForResult(it, 0);
                                    }
                                }else {// 没有绑卡
                                    if (totalAssets > 0){// 有资产提示无法领取
                                        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(FinanceMammonBonusActivity.this);
                                        builder.setTitle("温馨提示");
                                        builder.setMessage(R.string.wopay_finance_can_not_get_bonus);
                                        builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                finish();
                                            }
                                        });
                                        builder.create().show();
                                    }else {// 无资产进入绑卡
                                        Intent it = new Intent(FinanceMammonBonusActivity.this, FinanceMammonBankCardBindActivity.class);
                                        it.putExtra("bonus", bonus);
                                        startActivity(it);
                                    }
                                }
                            }else {// 未绑卡，判断是否开通了网上金融，开通则进入绑卡，未开通则调用鉴权
                                // An empty card list is routed by the same 201107 flag that
                                // getBonus tests: "1" opens card binding, anything else opens
                                // verification. Neither screen is started for a result.
                                if (prefs.getUserInfo().get_201107().equals("1")){// 开通
                                    Intent it = new Intent(FinanceMammonBonusActivity.this, FinanceMammonBankCardBindActivity.class);
                                    it.putExtra("bonus", bonus);
                                    startActivity(it);
                                }else {
                                    Intent it = new Intent(FinanceMammonBonusActivity.this, FinanceMammonBankCardNoCheckActivity.class);
                                    it.putExtra("bonus", bonus);
                                    startActivity(it);
                                }
                            }
                        }else {
                            // The dialog was already closed at the top of onResponse, so this
                            // branch only shows the message.
                            String errorMsg = getResources().getString(R.string.wopay_finance_server_is_too_busy);
                            if (!TextUtils.isEmpty(bean.getReason())) {
                                errorMsg = bean.getReason();
                            }
                            showToast(errorMsg);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The same error handling as the account request. It is also the path that
                        // closes a dialog still open from that request.
                        closeLoadingDialog();
                        String state = VolleyErrorHelper.getMessage(error);
                        String errorMsg = HttpState.getHttpStateMap().get(
                                state);
                        MyLog.e(TAG, "state:" + state + "===errorMsg:" + errorMsg);
                        showToast(errorMsg);
                    }
                });
        MyApplication.getInstance().addToRequestQueue(req, TAG);
    }

    /**
     * 领取红包
     */
    @SuppressWarnings("unchecked")
    private void submitBonusGet(){
        showLoadingDialog();

        String url = RequestUrlBuild.GetURL_CXHB02(this);
        String word = RequestXmlBuild.GetXML_CXHB02(FinanceMammonBonusActivity.this, prefs.getUserNumber(), bankList.get(0).protocolId, bonus.bonusId, mammonProductList.get(0).fundCode);

        XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST, url, word, new Response.Listener<XmlPullParser>() {
            @Override
            public void onResponse(XmlPullParser response) {
                closeLoadingDialog();

                ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
                if (bean == null) {
                    showFailedReason(getResources().getString(R.string.wopay_finance_server_is_too_busy));
                }else if (!TextUtils.isEmpty(bean.getResultcode())
                        && bean.getResultcode().equals("0")) {
                    Intent it = new Intent(FinanceMammonBonusActivity.this, FinanceMammonGetBonusSuccessActivity.class);
                    startActivityForResult(it, 0);
                }else {
                    String errorMsg = getResources().getString(
                            R.string.wopay_finance_server_is_too_busy);
                    if (!TextUtils.isEmpty(bean.getReason())) {
                        errorMsg = bean.getReason();
                    }
                    showFailedReason(errorMsg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeLoadingDialog();

                String state = VolleyErrorHelper.getMessage(error);
                String errorMsg = HttpState.getHttpStateMap().get(state);
                MyLog.e(TAG, "state:"+state+"===errorMsg:"+errorMsg);
                showFailedReason(errorMsg);
            }
        });
        MyApplication.getInstance().addToRequestQueue(req, TAG);
    }

    /**
     * 领取失败提示
     */
    public void showFailedReason(String reason){
        // Opens the failure screen with the reason text. It is started for a result so that its
        // confirm button's 39320 code triggers a retry through onActivityResult.
        Intent it = new Intent(FinanceMammonBonusActivity.this, FinanceMammonGetBonusFailedActivity.class);
        it.putExtra("reason", reason);
        startActivityForResult(it, 0);
    }

    /**
     * 获取钱宝基金
     */
    @SuppressWarnings("unused")
    private void loadMammonProducts(){

        String url = RequestUrlBuild.GetURL_CXB02(this);
        String word = RequestXmlBuild.GetXML_CXB02(this);

        XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST, url, word,
                new Response.Listener<XmlPullParser>() {
                    @SuppressWarnings({"unchecked", "static-access"})
                    @Override
                    public void onResponse(XmlPullParser response) {
                        closeLoadingDialog();

                        ResponceXmlBean bean = ResponceXmlAnalyze
                                .analyzeXml(response);
                        if (bean == null) {
                            // 系统正忙
                            showToast(getResources().getString(R.string.wopay_finance_server_is_too_busy));
                        } else if (!TextUtils.isEmpty(bean.getResultcode())
                                && bean.getResultcode().equals("0")){
                            if (bean.getResults() != null && bean.getResults().size() > 0){

                                mammonProductList.clear();
                                for (int i = 0; i < bean.getResults().size(); i++){
                                    HashMap<String, String> data = bean.getResults().get(i);

                                    MammonInfo mam = new MammonInfo();
                                    mam.fundCode = data.get("201101");
                                    mam.productName = data.get("201102");
                                    mam.productSimpleName = data.get("201103");
                                    mam.sevendayYeild = FormatUtils.decodeYeild(data.get("201104"));
                                    mam.perMillionRevenue = FormatUtils.decodeIntegerAmount(data.get("201105"));
                                    mam.productId = data.get("201106");
                                    mammonProductList.add(mam);
                                }
                                // 只有一个钱宝产品时领取红包
                                if (mammonProductList.size() == 1){
                                    submitBonusGet();
                                }
                            }
                        } else {
                            String errorMsg = getResources().getString(R.string.wopay_finance_server_is_too_busy);
                            if (!TextUtils.isEmpty(bean.getReason())) {
                                errorMsg = bean.getReason();
                            }
                            showToast(errorMsg);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        closeLoadingDialog();
                        String state = VolleyErrorHelper.getMessage(error);
                        String errorMsg = HttpState.getHttpStateMap().get(
                                state);
                        MyLog.e(TAG, "state:" + state + "===errorMsg:" + errorMsg);
                        showToast(errorMsg);
                    }
                });
        MyApplication.getInstance().addToRequestQueue(req, TAG);
    }
}
