/*
 * Lets the user pick the default payment source and confirm it with a pay password. Row 0 is
 * always the account-balance entry; KJCZ02 fetches bound cards, and initBankList rebuilds the list
 * as row 0 plus one row per card, marking the default card. Tapping a row sets currentIndex,
 * currentPayMode and bankProtocol. Leaving through the header back button or goBack runs
 * settingGoBack, which either finishes at once when nothing changed or opens PayPass6Dialog. When
 * that dialog closes, dialogClosed calls KJCZ07 to send the choice, and its success returns the
 * choice to the caller.
 */
package com.unicom.wopay.pay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.base.ExtBaseActivity;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.me.bean.BankLogo;
import com.unicom.wopay.pay.adapter.BindBandAdapter;
import com.unicom.wopay.pay.dialog.PayPass6Dialog;
import com.unicom.wopay.recharge.adapter.BankItem;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.ContinuationClickUtils;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.diy.ylistview.RefreshableView;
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

public class PaySettingActivity extends ExtBaseActivity implements
        PayPass6Dialog.OnDialogClosed,
        RefreshableView.RefreshListener{

    private final static String TAG = PaySettingActivity.class.getSimpleName();
    ListView bindBankLv;
    BindBandAdapter bindAdapter = null;
    /**
     * Row 0 is the account-balance entry with card number "accountpay"; card rows follow in the
     * order the server sent them.
     */
    private ArrayList<BankItem> bankList = new ArrayList<BankItem>();

    /**
     * Protocol of the selected card row; it is empty while row 0 is selected and is passed to
     * PayPass6Dialog in mode "02".
     */
    String bankProtocol = "";
    /**
     * Row of the server's default card, set only by initBankList. -4 matches no row, so until it
     * is set a "02" selection never counts as unchanged in settingGoBack.
     */
    public int defaultIndex = -4;

    /**
     * Selected row. It stays -1 until a row is tapped or a default card is found, and dialogClosed
     * calls KJCZ07 only when it is 0 or more.
     */
    public int currentIndex = -1;

    /**
     * Mode chosen on screen: "01" for row 0 and "02" for any card row. It starts from
     * MyApplication.PAYTYPE and is compared with it on leaving.
     */
    public String currentPayMode = "";

    RefreshableView mRefreshableView;

    public interface CancelBankSelected {
        void doCancelBank();
    }

    public CancelBankSelected cancelBank = null;

    PayPass6Dialog doneDialog = null;

    private static final int REQUEST_CLOSE_REFRESH = 4;

    /**
     * Ends the pull-refresh animation. onRefresh posts this message 200 ms after starting KJCZ02,
     * whether or not the reply has arrived.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_CLOSE_REFRESH:
                    mRefreshableView.finishRefresh();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.wopay_pay_setting);
        super.onCreate(savedInstanceState);
        initView(R.string.wopay_default_pay_settings);
        BankItem bank = new BankItem();
        bank.setBankName("沃账户余额支付");
        bank.setCardNo("accountpay");
        bank.setBankLogo(getResources().getDrawable(R.drawable.wopay_wo_icon));
        bankList.add(bank);
        bindBankLv = (ListView) findViewById(R.id.banklist);
        bindAdapter = new BindBandAdapter(this);
        bindAdapter.setDataList(bankList);
        bindBankLv.setAdapter(bindAdapter);
        bindBankLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                currentIndex = position;
                // showTag holds the card number of the highlighted row, and the adapter is redrawn
                // with it below.
                bindAdapter.showTag = bankList.get(position).getCardNo();
                // Card rows take their protocol and mode "02"; row 0 clears the protocol and uses
                // "01".
                if (position > 0) {
                    bankProtocol = bankList.get(position).getProtocol();
                    currentPayMode = "02";
                } else {
                    bankProtocol = "";
                    currentPayMode = "01";
                }
                MyLog.e(TAG, "tag=======" + bindAdapter.showTag);
                bindAdapter.notifyDataSetChanged();
            }

        });

        currentPayMode = MyApplication.PAYTYPE;
        // With stored mode "01", row 0 is highlighted at once, before any card list arrives.
        if (MyApplication.PAYTYPE.equals("01")) {
            bindAdapter.showTag = "accountpay";
        }

        KJCZ02();

        mRefreshableView = (RefreshableView) findViewById(R.id.wopay_money_wochange_account_refresh_root);
        mRefreshableView.setRefreshListener(this);
    }

    /**
     * Finishes without asking only when the stored and on-screen modes are both "01", or both "02"
     * with the selected row equal to defaultIndex. For example, stored "02" with the default at
     * row 2 and the user on row 3 opens the confirm dialog. Finishing first cancels requests
     * tagged with the class name and closes the loading dialog.
     */
    public void settingGoBack() {
        MyLog.e("setting", "currentPayMode===" + currentPayMode);
        MyLog.e("setting", "paytype===" + MyApplication.PAYTYPE);
        MyLog.e("setting", "recordIndex===" + defaultIndex);
        MyLog.e("setting", "currentIndex===" + currentIndex);
        if (MyApplication.PAYTYPE.equals("01") && currentPayMode.equals("01")) {
            MyApplication.getInstance().cancelPendingRequests(getClass().getName());
            closeLoadingDialog();
            finish();
        } else if (MyApplication.PAYTYPE.equals("02") && currentPayMode.equals("02") && currentIndex == defaultIndex) {
            MyApplication.getInstance().cancelPendingRequests(getClass().getName());
            closeLoadingDialog();
            finish();
        } else {
            showDoneDialog();
        }
    }

    @Override
    public void onClick(View v) {
        AndroidTools.keyBoxGone(this, v);
        // Fast repeated taps are dropped before any routing; the header back button goes through
        // settingGoBack so that an unconfirmed change prompts first.
        if (ContinuationClickUtils.isFastDoubleClick()) {
            return;
        }

        if (v.getId() == R.id.wopay_header_backBtn) {
            settingGoBack();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Any earlier dialog is closed first. Mode "01" opens the dialog with "01" and an empty
     * protocol; any other mode passes "02" and bankProtocol.
     */
    public void showDoneDialog() {
        closeDoneDialog();
        if (currentPayMode.equals("01")) {
            doneDialog = new PayPass6Dialog(PaySettingActivity.this,
                    R.style.myCommonDimDialog, R.style.dialog_top_anim, Gravity.TOP, (int) getResources().getDimension(R.dimen.height_95),
                    true, "01", "");
        } else {
            doneDialog = new PayPass6Dialog(PaySettingActivity.this,
                    R.style.myCommonDimDialog, R.style.dialog_top_anim, Gravity.TOP, (int) getResources().getDimension(R.dimen.height_95),
                    true, "02", bankProtocol);
        }
        doneDialog.show();
    }

    /**
     * A showing dialog is dismissed and the reference dropped; a hidden one is dismissed but kept.
     */
    public void closeDoneDialog() {
        if (doneDialog != null) {
            if (doneDialog.isShowing()) {
                doneDialog.dismiss();
                doneDialog = null;
            } else {
                doneDialog.dismiss();
            }
        }
    }

    /**
     * Requests the bound cards with a fixed state "2" and last argument "1". Code "0" with rows
     * rebuilds the list. Code "0" without rows only shows a no-data toast and keeps the current
     * list. Other codes show the server reason or a generic message, and an unparsed reply passes
     * without a message.
     */
    private void KJCZ02() {
        String userNumber = prefs.getUserNumber();
        String mobileNum = prefs.getMobile();
        String bankCardState = "2";
        showLoadingDialog();
        String url = RequestUrlBuild.getUrl_KJCZ02(this);
        String v = RequestXmlBuild.getXML_KJCZ02(this, userNumber,
                mobileNum, bankCardState, "1");
        XMLHttpClient req = new XMLHttpClient(PaySettingActivity.this,
                Request.Method.POST, url, v,
                new Response.Listener<XmlPullParser>() {

                    @Override
                    public void onResponse(XmlPullParser response) {
                        closeLoadingDialog();
                        ResponceXmlBean bean = ResponceXmlAnalyze
                                .analyzeXml(response);
                        if (bean != null) {
                            if (bean.getResultcode().equals("0")) {
                                if (bean.getResults() == null
                                        || bean.getResults().size() == 0) {
                                    showToast(getString(R.string.wopay_comm_server_not_data));
                                } else {
                                    MyLog.e("kjcz02", "return nums===="
                                            + bean.getResults().size());
                                    initBankList(bean.getResults());

                                }

                            } else {
                                String errorMsg = getString(R.string.wopay_comm_server_request_error);
                                if (!TextUtils.isEmpty(bean.getReason())) {
                                    errorMsg = bean.getReason();
                                }
                                showToast(errorMsg);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeLoadingDialog();
                String state = VolleyErrorHelper.getMessage(error);
                String errorMsg = HttpState.getHttpStateMap().get(state);
                showToast(errorMsg);
            }
        });
        MyApplication.getInstance().addToRequestQueue(req, TAG);
    }

    /**
     * Rebuilds bankList from scratch so a refresh never duplicates rows: row 0 first, then each
     * card at row i + 1.
     */
    private void initBankList(List<HashMap<String, String>> bankListDatas) {
        bankList.clear();
        BankItem bank = new BankItem();
        bank.setBankName("沃账户余额支付");
        bank.setCardNo("accountpay");
        bank.setBankLogo(getResources().getDrawable(R.drawable.wopay_wo_icon));
        bankList.add(bank);
        if (MyApplication.PAYTYPE.equals("01")) {
            bindAdapter.showTag = "accountpay";
        }
        for (int i = 0; i < bankListDatas.size(); i++) {
            HashMap<String, String> data = bankListDatas.get(i);
            BankItem item = new BankItem();
            item.setCardType(data.get("201101"));
            item.setCardNo(data.get("201102"));
            item.setBankEnglishName(data.get("201103"));
            item.setProtocol(data.get("201104"));
            item.setProductCode(data.get("201107"));
            item.setDefaultCard(data.get("201109"));
            item.setRealName(data.get("201110"));
            item.setIdNumber(data.get("201111"));
            item.setContractType(data.get("201115"));
            item.setBankName(data.get("201116"));
            item.setBankNumber(data.get("201117"));
            item.setBankMobile(data.get("201118"));
            item.setBankLogo(BankLogo.getDrawableBankLogo(getResources(),
                    item.getBankEnglishName()));
            MyLog.e("kjcz02", "bank no=====" + item.getCardNo());
            // The default card is marked only while currentPayMode is "02"; for example, a default
            // at index 2 sets currentIndex and defaultIndex to 3. Its card number is highlighted
            // when the stored mode is "02", otherwise showTag becomes the text "null". If several
            // cards are flagged, the last one wins.
            if ("1".equals(item.getDefaultCard()) && currentPayMode.equals("02")) {
                currentIndex = defaultIndex = i + 1;
                if (MyApplication.PAYTYPE.equals("02")) {
                    bindAdapter.showTag = item.getCardNo();
                } else {
                    bindAdapter.showTag = "null";
                }
            }
            bankList.add(item);
        }
        bindAdapter.notifyDataSetChanged();
    }

    /**
     * Called when PayPass6Dialog closes. Pending requests are cancelled and the loading and
     * confirm dialogs are closed; after the pay password went through with a row selected, KJCZ07
     * hands the choice back, else the screen finishes.
     */
    @Override
    public void dialogClosed() {
        MyApplication.getInstance().cancelPendingRequests(getClass().getName());
        closeLoadingDialog();
        // passed is read before closeDoneDialog, because that call can set doneDialog to null.
        boolean passed = doneDialog != null && doneDialog.passed;
        closeDoneDialog();
        if (passed && currentIndex >= 0) KJCZ07(); else finish();
    }

    /**
     * Sends the card selected at currentIndex. currentIndex must point into bankList when this is
     * called. On success with results, RESULT_OK is returned with the chosen "defaulttype" on the
     * launching intent.
     */
    public void KJCZ07() {
        String userNumber = prefs.getUserNumber();
        showLoadingDialog();
        String url = RequestUrlBuild.getUrl_KJCZ07(this);
        String reqXml = RequestXmlBuild.getXML_KJCZ07(this, userNumber,
                bankList.get(currentIndex).getBankCode());
        XMLHttpClient req = new XMLHttpClient(PaySettingActivity.this,
                Request.Method.POST, url, reqXml,
                new Response.Listener<XmlPullParser>() {

                    @Override
                    public void onResponse(XmlPullParser response) {
                        closeLoadingDialog();
                        ResponceXmlBean bean = ResponceXmlAnalyze
                                .analyzeXml(response);
                        if (bean == null) {
                            showToast(getString(R.string.wopay_comm_server_not_responding));
                        } else {
                            if (bean.getResultcode().equals("0")) {
                                // A success code without rows shows a no-data toast and leaves the
                                // screen open.
                                if (bean.getResults() == null
                                        || bean.getResults().size() == 0) {
                                    showToast(getString(R.string.wopay_comm_server_not_data));
                                } else {
                                    Intent it = getIntent();
                                    // ScanActivity reads the chosen mode as "defaulttype" ("wopay" / "bank"), with the card's name and logo.
                                    it.putExtra("defaulttype", currentIndex == 0 ? "wopay" : "bank");
                                    it.putExtra("bankname", bankList.get(currentIndex).getBankName());
                                    it.putExtra("banklogo", bankList.get(currentIndex).getBankEnglishName());
                                    setResult(RESULT_OK, it);
                                    finish();
                                }

                            } else {
                                String errorMsg = getString(R.string.wopay_comm_server_request_error);
                                if (!TextUtils.isEmpty(bean.getReason())) {
                                    errorMsg = bean.getReason();
                                }
                                showToast(errorMsg);

                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeLoadingDialog();
                String state = VolleyErrorHelper.getMessage(error);
                String errorMsg = HttpState.getHttpStateMap().get(state);
                showToast(errorMsg);

            }
        });
        MyApplication.getInstance().addToRequestQueue(req, TAG);
    }

    /**
     * Reloads the cards; the refresh animation is closed after 200 ms on a timer rather than when
     * KJCZ02 answers.
     */
    @Override
    public void onRefresh(RefreshableView view) {
        KJCZ02();
        handler.sendEmptyMessageDelayed(REQUEST_CLOSE_REFRESH, 200);
    }

    /**
     * goBack applies the same change check as the header back button.
     */
    @Override
    public void goBack() {
        settingGoBack();
    }
}
