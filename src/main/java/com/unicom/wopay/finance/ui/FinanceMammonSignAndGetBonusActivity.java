/*
 * Lets the user pick a bank card and claim a bonus. onCreate reads the starting assets, the bonus
 * and an optional preselected card from the launching Intent. The submit button starts a chain of
 * XML requests on the shared request queue. CXB02 loads the product list, and only when exactly
 * one product comes back does CXHB02 claim the bonus, then open a success or failure screen. Cards
 * are chosen through CXB06, which loads the list, and a broadcast from the drop-down popup, which
 * writes the choice into the bank field. isGetting keeps a second tap from starting the chain
 * again while one is running.
 */
package com.unicom.wopay.finance.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.finance.bean.BonusInfo;
import com.unicom.wopay.finance.bean.FinanceBankInfo;
import com.unicom.wopay.finance.bean.MammonInfo;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.me.bean.BankLogo;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.Constants;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * Implements OnCheckedChangeListener so the agreement checkbox can gate the submit button. Clicks
 * reach onClick through the listeners set up in onCreate, and the base class handles each click
 * first.
 */
public class FinanceMammonSignAndGetBonusActivity extends BaseExActivity implements CompoundButton.OnCheckedChangeListener
{
    private static final String TAG = FinanceMammonSignAndGetBonusActivity.class.getSimpleName();

    private TextView bankCardTv;
    private FinanceBankCardChoiceSpinerPopWindow bankcardListSpinerPop;
    private Button mSubmitBtn;
    private CheckBox mAgreeCbx;

    /**
     * Read from the Intent, defaulting to 0. Exactly 0 is the only value that lets the card field
     * be tapped and that makes a CXB06 response fill bankList. Any other value locks the card
     * choice.
     */
    public double totalAssets = 0; // 开通前余额
    /**
     * Supplies bonusId for the CXHB02 request and is taken from the "bonus" Intent extra.
     */
    public BonusInfo bonus;
    /**
     * Set true on submit. It goes back to false on every CXB02 outcome that does not lead on to
     * CXHB02, and on every CXHB02 outcome. Submit taps are ignored only while a chain is actually
     * running.
     */
    public boolean isGetting = false;// 是否正在领取活动中

    /**
     * The selected card: null until it arrives in the Intent or is picked from the popup. Submit
     * refuses to go on while it is null, and CXHB02 reads its protocolId.
     */
    private FinanceBankInfo bank = null;
    /**
     * Cleared and refilled on each successful CXB02 response. CXHB02 reads only entry 0, and runs
     * only when the list holds exactly one entry.
     */
    private ArrayList<MammonInfo> mammonProductList = new ArrayList<MammonInfo>();// CXB02的返回结果
    /**
     * Holds the cards from the latest successful CXB06 load. The popup is built on this same
     * instance, and broadcast positions index into it.
     */
    private ArrayList<FinanceBankInfo> bankList = new ArrayList<FinanceBankInfo>();
    /**
     * Stays true only when a card came in the Intent. The CXB06 fired from onCreate then fills the
     * list without opening the popup. The flag is cleared by the first successful CXB06 response,
     * so later loads show the popup.
     */
    private boolean isFirst = true;// 第一次进入时不弹出银行卡列表


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        this.setContentView(R.layout.wopay_finance_mammon_sign);
        super.onCreate(savedInstanceState);
        this.initView(R.string.wopay_finance_mammon_supermarket);
        bankCardTv = (TextView) findViewById(R.id.wopay_finance_bankcardTv);
        bankCardTv.setOnClickListener(this);
        mSubmitBtn = (Button) findViewById(R.id.wopay_finance_bonus_submitBtn);
        mSubmitBtn.setOnClickListener(this);

        findViewById(R.id.wopay_finance_protocolTv).setOnClickListener(this);
        mAgreeCbx = (CheckBox) findViewById(R.id.wopay_finance_agreeCbx);
        mAgreeCbx.setOnCheckedChangeListener(this);

        // Missing extras fall back to 0 for the assets and null for the bonus and card.
        totalAssets = this.getIntent().getDoubleExtra("totalAssets", 0);
        bonus = (BonusInfo) getIntent().getSerializableExtra("bonus");
        bank = (FinanceBankInfo) this.getIntent().getSerializableExtra("bank");
        // With a preselected card, the bank name and last digits are shown at once and the list
        // loads quietly. Without one, isFirst is cleared here, so the first tap's load opens the
        // popup.
        if (bank != null)
        {
            bankCardTv.setText(bank.bankName + " ***" + bank.lastBankNo);
            // Any exception while loading or sizing the logo is swallowed, which leaves the text
            // without an icon.
            try
            {
                Drawable d = BankLogo.getDrawableBankLogo(getResources(), bank.bankLogo);
                // setCompoundDrawables uses these bounds as given, so the icon is drawn 20 px
                // smaller in each dimension. For example, a 60x40 minimum size gives 40x20 bounds.
                d.setBounds(0, 0, d.getMinimumWidth() - 20, d.getMinimumHeight() - 20);
                // 改变drawableLeft图标的大小
                bankCardTv.setCompoundDrawables(d, null, null, null); // 设置左图标
            }
            catch (Exception e)
            {
            }
            CXB06();
        }
        else
            isFirst = false;
        // Registered here and unregistered in onDestroy, so popup choices reach this activity for
        // its whole lifetime.
        registerBroadcastReciver();

    }

    /**
     * Handles results from the success and failure screens, both started with request code 0. Code
     * 39321 is passed up to the parent and closes this screen. Code 39320 reruns CXB02 and the
     * claim chain. Other codes fall through to the base class only.
     */
    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2)
    {
        if (arg1 == 39321)
        {
            setResult(39321); // 返回父界面
            finish();
        }
        else if (arg1 == 39320)
        {
            CXB02();
        }
        super.onActivityResult(arg0, arg1, arg2);
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        // Submit needs a network connection and a chosen card. While isGetting is true, further
        // taps do nothing.
        if (v.getId() == R.id.wopay_finance_bonus_submitBtn)
        {
            if (!AndroidTools.isNetworkConnected(this))
                showToast(getString(R.string.wopay_comm_network_not_connected));
            else
            {
                if (bank == null)
                    showToast("请选择银行卡");
                else if (isGetting == false)
                {
                    isGetting = true;
                    CXB02();
                }
            }
        }
        else if (v.getId() == R.id.wopay_finance_bankcardTv)
        {
            // Each allowed tap reloads CXB06. The response opens the popup unless the load started
            // in onCreate has not yet succeeded, in which case it only fills the list.
            if (totalAssets == 0)
            { // 第一次购买的情况下才能选择银行卡
                if (!AndroidTools.isNetworkConnected(this))
                    showToast(getString(R.string.wopay_comm_network_not_connected));
                else
                {
                    CXB06();
                }
            }
        }
        else if (v.getId() == R.id.wopay_finance_protocolTv)
        {
            // Opens the agreement screen with a fixed title and the protocol text from Constants.
            Intent it = new Intent(this, FinanceProductProtocolActivity.class);
            it.putExtra("title", "小财神业务用户协议");
            it.putExtra("protocol", Constants.protocolLittelFund);
            startActivity(it);
        }
    }

    /**
     * Sends the user number. On a "0" result code it rebuilds bankList only when totalAssets is 0;
     * otherwise it only changes the card field's background. Network errors show a toast whose
     * text is looked up from HttpState by the Volley error message.
     */
    private void CXB06()
    { // 获取签约卡列表
        this.showLoadingDialog();
        String url = RequestUrlBuild.GetURL_CXB06(this);
        String word = RequestXmlBuild.GetXML_CXB06(this, prefs.getUserNumber());
        XMLHttpClient req = new XMLHttpClient(this, 1, url, word, new Response.Listener<XmlPullParser>()
        {

            @Override
            public void onResponse(XmlPullParser response)
            {
                closeLoadingDialog();
                ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
                // A null parse result, or a result code that is empty or not "0", counts as
                // failure. The server's reason is shown when present, otherwise the generic busy
                // string.
                if (bean == null)
                    FinanceMammonSignAndGetBonusActivity.this.showToast(FinanceMammonSignAndGetBonusActivity.this
                            .getResources().getString(R.string.wopay_finance_server_is_too_busy));
                else if (TextUtils.isEmpty(bean.getResultcode()) || !bean.getResultcode().equals("0"))
                {
                    String errorMsg = FinanceMammonSignAndGetBonusActivity.this.getResources().getString(
                            R.string.wopay_finance_server_is_too_busy);
                    if (!TextUtils.isEmpty(bean.getReason()))
                        errorMsg = bean.getReason();
                    FinanceMammonSignAndGetBonusActivity.this.showToast(errorMsg);
                }
                else
                { // 成功
                    if (totalAssets == 0)
                    {
                        bankCardTv.setBackgroundResource(R.drawable.wopay_question_btn);
                        bankList.clear();
                        // Each result row becomes one FinanceBankInfo filled from its keyed
                        // entries, with the limit decoded by FormatUtils. The local variable
                        // shadows the field, so the current selection is not touched.
                        for (int i = 0; i < bean.getResults().size(); i++)
                        {
                            HashMap<String, String> data = bean.getResults().get(i);
                            FinanceBankInfo bank = new FinanceBankInfo();

                            bank.cardType = data.get("201101");
                            bank.bankId = data.get("201102");
                            bank.lastBankNo = data.get("201103");
                            bank.bankLogo = data.get("201104");
                            bank.protocolId = data.get("201106");
                            bank.limitedAmount = FormatUtils.decodeIntegerAmount(data.get("201107"));
                            bank.phoneNum = data.get("201108");
                            bank.bankName = data.get("201109");
                            bankList.add(bank);
                        }
                        // The popup is skipped for the load made from onCreate with a preselected
                        // card.
                        if (!isFirst)
                            showBankList();
                    }
                    else
                        bankCardTv.setBackgroundResource(R.drawable.wopay_shape_rectangle_round_white);
                    // Cleared on every successful response, including when totalAssets is not 0.
                    isFirst = false;
                }

            }
        }, new Response.ErrorListener()
        {

            @Override
            public void onErrorResponse(VolleyError error)
            {
                closeLoadingDialog();
                String state = VolleyErrorHelper.getMessage(error);
                String errorMsg = HttpState.getHttpStateMap().get(state);
                MyLog.e(TAG, "state:" + state + "===errorMsg:" + errorMsg);
                FinanceMammonSignAndGetBonusActivity.this.showToast(errorMsg);
            }
        });
        // Queued on the application-wide queue under this activity's TAG.
        MyApplication.getInstance().addToRequestQueue(req, TAG);
    }

    /**
     * 获取产品列表 CXB02
     */
    private void CXB02()
    {
        // On the path that leads into CXHB02 this dialog stays open, and CXHB02 closes it. Every
        // other path closes it here.
        this.showLoadingDialog();
        String url = RequestUrlBuild.GetURL_CXB02(this);
        String word = RequestXmlBuild.GetXML_CXB02(this);
        XMLHttpClient req = new XMLHttpClient(this, 1, url, word, new Response.Listener<XmlPullParser>()
        {

            @Override
            public void onResponse(XmlPullParser response)
            {
                ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
                if (bean == null)
                {
                    FinanceMammonSignAndGetBonusActivity.this.closeLoadingDialog();
                    isGetting = false;
                    FinanceMammonSignAndGetBonusActivity.this.showToast(FinanceMammonSignAndGetBonusActivity.this
                            .getResources().getString(R.string.wopay_finance_server_is_too_busy));
                }
                else if (TextUtils.isEmpty(bean.getResultcode()) || !bean.getResultcode().equals("0"))
                {
                    FinanceMammonSignAndGetBonusActivity.this.closeLoadingDialog();
                    isGetting = false;
                    String errorMsg = FinanceMammonSignAndGetBonusActivity.this.getResources().getString(
                            R.string.wopay_finance_server_is_too_busy);
                    if (!TextUtils.isEmpty(bean.getReason()))
                        errorMsg = bean.getReason();
                    FinanceMammonSignAndGetBonusActivity.this.showToast(errorMsg);
                }
                else
                {
                    { // 成功,将数据依次加入产品列表
                        // A success code with zero rows is treated like a server failure: dialog
                        // closed, flag reset, busy toast.
                        if (bean.getResults() == null || bean.getResults().size() <= 0) // 需要在验证一遍，避免有时候没数据
                        {
                            FinanceMammonSignAndGetBonusActivity.this.closeLoadingDialog();
                            isGetting = false;
                            FinanceMammonSignAndGetBonusActivity.this.showToast(FinanceMammonSignAndGetBonusActivity.this
                                    .getResources().getString(R.string.wopay_finance_server_is_too_busy));
                            return;
                        }
                        mammonProductList.clear();
                        for (int i = 0; i < bean.getResults().size(); i++)
                        {
                            HashMap<String, String> data = bean.getResults().get(i);
                            MammonInfo mam = new MammonInfo();
                            mam.fundCode = data.get("201101");
                            mam.productName = data.get("201102");
                            mam.productSimpleName = data.get("201103");
                            // The yield goes through decodeYeild and the per-million revenue
                            // through decodeIntegerAmount.
                            mam.sevendayYeild = FormatUtils.decodeYeild((data.get("201104")));
                            mam.perMillionRevenue = FormatUtils.decodeIntegerAmount(data.get("201105"));
                            mam.productId = data.get("201106");
                            mammonProductList.add(mam);
                        }

                        // Only a single product leads to a claim. For example, two rows give a
                        // busy toast and no CXHB02 call.
                        if (mammonProductList.size() == 1)
                        {
                            CXHB02();
                        }
                        else
                        {
                            FinanceMammonSignAndGetBonusActivity.this.closeLoadingDialog();
                            isGetting = false;
                            FinanceMammonSignAndGetBonusActivity.this.showToast(FinanceMammonSignAndGetBonusActivity.this
                                    .getResources().getString(R.string.wopay_finance_server_is_too_busy));
                        }
                    }
                }
            }
        }, new Response.ErrorListener()
        {

            @Override
            public void onErrorResponse(VolleyError error)
            {
                FinanceMammonSignAndGetBonusActivity.this.closeLoadingDialog();
                isGetting = false;
                String state = VolleyErrorHelper.getMessage(error);
                String errorMsg = HttpState.getHttpStateMap().get(state);
                MyLog.e(TAG, "state:" + state + "===errorMsg:" + errorMsg);
                FinanceMammonSignAndGetBonusActivity.this.showToast(errorMsg);
            }
        });
        MyApplication.getInstance().addToRequestQueue(req, TAG);
    }

    /**
     * 领取奖励 CXHB02
     */
    private void CXHB02()
    {
        String url = RequestUrlBuild.GetURL_CXHB02(this);
        // The request carries the user number, the card's protocolId, the bonusId and the fundCode
        // of the single product. No loading dialog is opened here because CXB02 left its dialog
        // showing.
        String word = RequestXmlBuild.GetXML_CXHB02(this, prefs.getUserNumber(), bank.protocolId, bonus.bonusId,
                mammonProductList.get(0).fundCode);
        XMLHttpClient req = new XMLHttpClient(this, 1, url, word, new Response.Listener<XmlPullParser>()
        {

            @Override
            public void onResponse(XmlPullParser response)
            {
                // The dialog is closed and the flag reset before parsing, so every response ends
                // the chain.
                FinanceMammonSignAndGetBonusActivity.this.closeLoadingDialog();
                isGetting = false;
                ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
                // Failures open the failure screen instead of a toast, so the user can retry from
                // there through onActivityResult.
                if (bean == null)
                    showFailedReason(FinanceMammonSignAndGetBonusActivity.this.getResources().getString(
                            R.string.wopay_finance_server_is_too_busy));
                else if (TextUtils.isEmpty(bean.getResultcode()) || !bean.getResultcode().equals("0"))
                {
                    String errorMsg = FinanceMammonSignAndGetBonusActivity.this.getResources().getString(
                            R.string.wopay_finance_server_is_too_busy);
                    if (!TextUtils.isEmpty(bean.getReason()))
                        errorMsg = bean.getReason();
                    showFailedReason(errorMsg);
                }
                else
                {
                    // 成功
                    Intent it = new Intent(FinanceMammonSignAndGetBonusActivity.this,
                            FinanceMammonGetBonusSuccessActivity.class);
                    // Result 39321 is set right after starting the success screen. If this
                    // activity finishes without another setResult, the parent still receives that
                    // code.
                    FinanceMammonSignAndGetBonusActivity.this.startActivityForResult(it, 0);
                    FinanceMammonSignAndGetBonusActivity.this.setResult(39321);
                    isGetting = false;
                }
            }
        }, new Response.ErrorListener()
        {

            @Override
            public void onErrorResponse(VolleyError error)
            {
                FinanceMammonSignAndGetBonusActivity.this.closeLoadingDialog();
                isGetting = false;
                String state = VolleyErrorHelper.getMessage(error);
                String errorMsg = HttpState.getHttpStateMap().get(state);
                MyLog.e(TAG, "state:" + state + "===errorMsg:" + errorMsg);
                showFailedReason(errorMsg);
            }
        });
        MyApplication.getInstance().addToRequestQueue(req, TAG);
    }

    /**
     * Started with request code 0, so its result comes back through onActivityResult, where 39320
     * retries the claim.
     */
    public void showFailedReason(String reason)
    {
        Intent it = new Intent(this, FinanceMammonGetBonusFailedActivity.class);
        it.putExtra("reason", reason);
        this.startActivityForResult(it, 0);
    }

    /**
     * 显示银行列表弹出框
     */
    private void showBankList()
    {
        // The popup is created once on the bankList instance and then reused. Its width matches
        // the card field's width at creation.
        if (bankcardListSpinerPop == null)
        {
            bankcardListSpinerPop = new FinanceBankCardChoiceSpinerPopWindow(this, bankList);
            bankcardListSpinerPop.setWidth(bankCardTv.getWidth());// 自适应宽度
        }
        // Anchored under the card field and shifted up 5 px.
        bankcardListSpinerPop.showAsDropDown(bankCardTv, 0, -5);
    }

    private void registerBroadcastReciver()
    {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.unicom.wopay.utils.broadcast.textChange");
        intentFilter.addAction("com.unicom.wopay.utils.broadcast.bankListChoice2");
        this.registerReceiver(myBR, intentFilter);
    }

    private void unRegisterBroadcastReciver()
    {
        // Exceptions from unregistering, such as when the receiver is not registered, are
        // swallowed so teardown goes on.
        try
        {
            this.unregisterReceiver(myBR);
        }
        catch (Exception e)
        {

        }
    }

    BroadcastReceiver myBR = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {

            if ("com.unicom.wopay.utils.broadcast.bankListChoice2".equals(intent.getAction()))
            {
                // A missing extra gives -1, and out-of-range indexes are ignored. For example,
                // with 3 cards, position 3 is dropped rather than throwing.
                int position = intent.getIntExtra("wopay_bank_position", -1); // 点击银行列表后回调
                if (position < 0 || position >= bankList.size())
                    return;

                bank = bankList.get(position);
                bankCardTv.setText(bank.bankName + " ***" + bank.lastBankNo);
                try
                {
                    // Same logo shrinking as in onCreate, using the receiver's context for
                    // resources.
                    Drawable d = BankLogo.getDrawableBankLogo(context.getResources(), bank.bankLogo);
                    d.setBounds(0, 0, d.getMinimumWidth() - 20, d.getMinimumHeight() - 20);
                    // 改变drawableLeft图标的大小
                    bankCardTv.setCompoundDrawables(d, null, null, null); // 设置左图标
                }
                catch (Exception e)
                {
                }
            }
        }
    };

    @Override
    protected void onDestroy()
    {
        MyLog.e(TAG, "onDestroy");
        // Any request still in flight may have left the loading dialog open, so it is closed
        // before teardown.
        this.closeLoadingDialog();
        unRegisterBroadcastReciver();
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // The submit button's enabled state follows the checkbox. Nothing here sets its state
        // before the first change.
        if (isChecked)
            mSubmitBtn.setEnabled(true);
        else
            mSubmitBtn.setEnabled(false);
    }
}
