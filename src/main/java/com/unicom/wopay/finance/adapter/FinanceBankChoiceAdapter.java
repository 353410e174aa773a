/*
 * Lists banks to choose from, one row per FinanceBankInfo, showing the bank's logo, when one
 * loads, beside its name. It uses the same row reuse and logo sizing as
 * FinanceBankCardChoiceAdapter, but shows no card digits and has no add-card entry.
 */
package com.unicom.wopay.finance.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.finance.bean.FinanceBankInfo;
import com.unicom.wopay.me.bean.BankLogo;

import java.util.ArrayList;

public class FinanceBankChoiceAdapter extends BaseAdapter {

    /**
     * 上下文
     */
    private Context context;
    /**
     * 数据集合
     */
    private ArrayList<FinanceBankInfo> dataList;

    private LayoutInflater inflater;

    public FinanceBankChoiceAdapter(Context context, ArrayList<FinanceBankInfo> dataList) {
        this.context = context;
        this.dataList = dataList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // dataList must not be null, since its size is read directly.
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
        SelectItemView selectItemView;
        // A row is inflated and its text view looked up only when no recycled view is given;
        // otherwise the holder stored in the tag is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.wopay_me_bank_card_bank_select_item, null);
            selectItemView = new SelectItemView();
            selectItemView.bankNameTv = (TextView) convertView.findViewById(R.id.wopay_bank_card_select_bankNameTv);
            convertView.setTag(selectItemView);
        } else {
            selectItemView = (SelectItemView) convertView.getTag();
        }

        Drawable bankLogoDrawable = null;
        // Any failure to load the logo is swallowed and leaves the drawable null, which drops the
        // icon from the row.
        try {
            bankLogoDrawable = BankLogo.getDrawableBankLogo(context.getResources(), dataList.get(position).bankLogo);
        } catch (Exception e) {
        }

        String bankName = dataList.get(position).bankName;// 银行名称
        String cardType = dataList.get(position).cardType;// 卡种类
        // Bounds are set before setCompoundDrawables, which draws with them. Each side is 20 px
        // under the minimum size, so 48 by 48 becomes 28 by 28.
        if (bankLogoDrawable != null) {
            /** 调整logo大小,logo图片宽高各小20px */
            bankLogoDrawable.setBounds(0, 0, bankLogoDrawable.getMinimumWidth() - 20,
                    bankLogoDrawable.getMinimumHeight() - 20);
            selectItemView.bankNameTv.setCompoundDrawables(bankLogoDrawable, null, null, null);
        } else {
            // The drawable is cleared so a recycled row does not keep the previous bank's logo.
            selectItemView.bankNameTv.setCompoundDrawables(null, null, null, null);
        }
        BankLogo.getCardTypeName(cardType);
        // Only a leading space is added to the name; no card digits appear in this list.
        String combBankName = " " + bankName;
        selectItemView.bankNameTv.setText(combBankName);
        return convertView;
    }

    private static class SelectItemView {
        TextView bankNameTv;
    }
}
