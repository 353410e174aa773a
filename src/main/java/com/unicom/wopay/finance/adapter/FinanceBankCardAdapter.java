/*
 * Feeds a list view with one row per FinanceBankInfo of the list given at construction. getView
 * inflates a row or reuses one, puts the bank logo left of the text, writes the bank name and last
 * card digits, and shows the check mark only where tag is 1. The adapter keeps the caller's list
 * reference, not a copy, so edits to that list show once notifyDataSetChanged is called.
 */
package com.unicom.wopay.finance.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.finance.bean.FinanceBankInfo;
import com.unicom.wopay.me.bean.BankLogo;

import java.util.ArrayList;

/**
 * The signed bank cards of the finance account: logo, bank name with the card's last digits, and
 * a mark on the card whose tag is 1 (the chosen one).
 */
public class FinanceBankCardAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<FinanceBankInfo> dataList;
    private LayoutInflater inflater;

    public FinanceBankCardAdapter(Context context, ArrayList<FinanceBankInfo> dataList) {
        this.context = context;
        this.dataList = dataList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A null parent means the layout root's own layout parameters are dropped and the list
            // view applies its defaults.
            convertView = inflater.inflate(R.layout.wopay_finance_bankcard_item, null);
        }
        FinanceBankInfo bank = dataList.get(position);
        TextView nameTv = (TextView) convertView.findViewById(R.id.wopay_finance_bankcard_nameTv);
        ImageView checkIv = (ImageView) convertView.findViewById(R.id.wopay_finance_bankcard_checkIv);
        Drawable logo = null;
        // Any exception from the logo lookup is swallowed, so one unknown bankLogo value leaves
        // that row without an icon instead of breaking the whole list.
        try {
            logo = BankLogo.getDrawableBankLogo(context.getResources(), bank.bankLogo);
        } catch (Exception e) {
        }
        if (logo != null) {
            // setCompoundDrawables draws nothing for a drawable whose bounds are empty, so the
            // bounds are set from its minimum size first.
            logo.setBounds(0, 0, logo.getMinimumWidth(), logo.getMinimumHeight());
        }
        nameTv.setCompoundDrawables(logo, null, null, null);
        // The leading space separates the text from the icon; a bank name "Bank" with last digits
        // "1234" shows as " Bank***1234".
        nameTv.setText(" " + bank.bankName + "***" + bank.lastBankNo);
        // INVISIBLE keeps the mark's space, so names line up whether checked or not. The
        // visibility is set on every call because a recycled convertView may still carry the
        // previous row's state.
        checkIv.setVisibility(bank.tag == 1 ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
