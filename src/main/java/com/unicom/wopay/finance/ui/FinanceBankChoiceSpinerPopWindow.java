/*
 * Shows a bank list in a popup sized to its content and reports the tapped row by broadcasting its
 * position, not the bank object. A receiver has to index the same list the popup was given to find
 * the chosen bank.
 */
package com.unicom.wopay.finance.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.unicom.wopay.R;
import com.unicom.wopay.finance.adapter.FinanceBankChoiceAdapter;
import com.unicom.wopay.finance.bean.FinanceBankInfo;
import com.unicom.wopay.utils.broadcast.MyBroadcast;

import java.util.ArrayList;

/**
 * 用于显示银行列表的
 */
public class FinanceBankChoiceSpinerPopWindow extends PopupWindow {

    private Context context;
    private ArrayList<FinanceBankInfo> dataList;
    private ListView listView;
    private FinanceBankChoiceAdapter bankChoiceAdapter;

    /**
     * The caller's list goes to the adapter, and the broadcast position refers to its order.
     */
    public FinanceBankChoiceSpinerPopWindow(Context context, ArrayList<FinanceBankInfo> dataList) {
        super(context);
        this.context = context;
        this.dataList = dataList;
        init();
    }

    private void init() {

        View view = LayoutInflater.from(context).inflate(
                R.layout.wopay_me_bank_card_bank_select, null);

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup takes touches and key presses. Together with the transparent
        // ColorDrawable background set below, a tap outside or the back key closes it.
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0);
        this.setBackgroundDrawable(dw);

        listView = (ListView) view.findViewById(R.id.wopay_bankcard_bank_select_listView);

        bankChoiceAdapter  = new FinanceBankChoiceAdapter(context,dataList);

        listView.setAdapter(bankChoiceAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is dismissed first, then the tapped position is broadcast using the
                // context it was built with.
                FinanceBankChoiceSpinerPopWindow.this.dismiss();
                //这里需要发送广播
                MyBroadcast.sendBankListChoiceBroadcast(context,position);
            }
        });

    }

}
