/*
 * Shows one row per FinanceBankInfo: the bank name, plus its limitedAmount filled into a string
 * resource pattern with MessageFormat. Amounts longer than four characters are converted by
 * FormatUtils.decodeLimitedAmount and get the 万 suffix. Shorter ones go in unchanged, and a null
 * amount becomes an empty string.
 */
package com.unicom.wopay.finance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.finance.bean.FinanceBankInfo;
import com.unicom.wopay.finance.ui.FormatUtils;

import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * The payment limit of each supported bank: bank name and limitedAmount.
 */
public class FinanceBankCardLimitedAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<FinanceBankInfo> dataList;
    private LayoutInflater inflater;

    public FinanceBankCardLimitedAdapter(Context context, ArrayList<FinanceBankInfo> dataList) {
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
            convertView = inflater.inflate(R.layout.wopay_finance_bankcard_limited_item, null);
        }
        // For example, "5000" (four characters) is shown as it is, while "50000" goes through
        // decodeLimitedAmount before the suffix. The test counts characters, so a decimal point or
        // sign counts toward the four.
        FinanceBankInfo bank = dataList.get(position);
        ((TextView) convertView.findViewById(R.id.wopay_finance_limited_bankNameTv)).setText(bank.bankName);
        // As on the purchase page: five or more digits are shown in 万.
        String amount = bank.limitedAmount == null ? "" : bank.limitedAmount;
        ((TextView) convertView.findViewById(R.id.wopay_finance_limited_amountTv)).setText(MessageFormat.format(
                context.getResources().getString(R.string.wopay_finance_limited_amount),
                amount.length() > 4 ? FormatUtils.decodeLimitedAmount(amount) + "万" : amount));
        return convertView;
    }
}
