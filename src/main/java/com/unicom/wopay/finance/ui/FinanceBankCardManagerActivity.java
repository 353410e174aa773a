/*
 * Shows the user's signed bank cards in a list, marks the card passed in as "bank" as the current
 * one, and returns a tapped card to the caller as a RESULT_OK result with a "bank" extra. A footer
 * row starts FinanceBankCardNoCheckActivity to sign a new card. Any card that flow returns with
 * RESULT_OK is passed straight back up through onActivityResult, so this screen closes once a card
 * is either chosen or added.
 */
package com.unicom.wopay.finance.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.unicom.wopay.R;
import com.unicom.wopay.finance.adapter.FinanceBankCardAdapter;
import com.unicom.wopay.finance.bean.FinanceBankInfo;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.ContinuationClickUtils;
import com.unicom.wopay.utils.MyLog;

import java.util.ArrayList;

public class FinanceBankCardManagerActivity extends BaseExActivity {

    private static final String TAG = FinanceBankCardManagerActivity.class.getSimpleName();
    private ArrayList<FinanceBankInfo> bankList = null;
    private FinanceBankCardAdapter adapter = null;
    private ListView bankListViewLv;
    private View footView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.wopay_finance_bankcard_manager);
        super.onCreate(savedInstanceState);
        initView(R.string.wopay_finance_title_sign_bankcard);
        initFootView();
        FinanceBankInfo bank = (FinanceBankInfo) getIntent().getSerializableExtra("bank");
        bankList = (ArrayList<FinanceBankInfo>) getIntent().getExtras().getSerializable("banks");
        if (bankList != null) {
            for (int i = 0; i < bankList.size(); i++) {
                // Cards are matched to the current one by lastBankNo alone. Tag 1 goes to each
                // card whose lastBankNo equals the current card's, and every other card gets 0.
                if (bankList.get(i).lastBankNo.equals(bank.lastBankNo)) {
                    bankList.get(i).tag = 1;
                } else {
                    bankList.get(i).tag = 0;
                }
            }
        }
        bankListViewLv = (ListView) findViewById(R.id.wopay_finance_bankcardLv);
        adapter = new FinanceBankCardAdapter(this, bankList);
        // The footer is added before setAdapter because older ListView versions reject
        // addFooterView once an adapter is set.
        bankListViewLv.addFooterView(footView);
        bankListViewLv.setAdapter(adapter);
        bankListViewLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer sits just past the last card, so with 3 cards a tap at position 3 is
                // the add-card row and is ignored here; its own click listener handles it.
                if (position < bankList.size()) {
                    for (int i = 0; i < bankList.size(); i++) {
                        bankList.get(i).tag = 0;
                    }
                    bankList.get(position).tag = 1;
                    adapter.notifyDataSetChanged();

                    // The activity's own launch intent is reused as the result, so the caller gets
                    // back its original extras with "bank" replaced by the tapped card.
                    Intent it = getIntent();
                    it.putExtra("bank", bankList.get(position));
                    setResult(RESULT_OK, it);
                    finish();
                }
            }
        });
        MyLog.e(TAG, "bankList size=" + Integer.toString(bankList.size()));
    }

    public void onClick(View v) {
        AndroidTools.keyBoxGone(FinanceBankCardManagerActivity.this, v);
        if (!ContinuationClickUtils.isFastDoubleClick()) {

            if (v.getId() == R.id.wopay_finance_add_bankCardTv) {
                //签约新银行卡
                Intent it = new Intent(FinanceBankCardManagerActivity.this, FinanceBankCardNoCheckActivity.class);
                // curBankNum tells the signing flow how many cards are already listed. product is
                // forwarded unchanged from this screen's intent.
                it.putExtra("curBankNum", bankList.size());
                it.putExtra("product", getIntent().getSerializableExtra("product"));
                startActivityForResult(it, 0);
            }
            super.onClick(v);
        }
    }

    public void initFootView() {
        footView = getLayoutInflater().inflate(R.layout.wopay_finance_bankcard_footview, null);
        footView.findViewById(R.id.wopay_finance_add_bankCardTv).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK from the signing flow closes this screen too, relaying its "bank" extra
        // when present. A cancelled flow leaves the list open.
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
}
