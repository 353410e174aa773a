/*
 * Lists bank cards to choose from, each shown with its bank logo, its bank name and the card's
 * last digits. A special "添加银行卡" entry shows only its text. Rows are reused through a holder kept
 * in the view tag.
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

public class FinanceBankCardChoiceAdapter extends BaseAdapter {

    /**
     * 上下文
     */
    private Context context;
    /**
     * 数据集合
     */
    private ArrayList<FinanceBankInfo> dataList;

    private LayoutInflater inflater;

    public FinanceBankCardChoiceAdapter(Context context, ArrayList<FinanceBankInfo> dataList) {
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
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.wopay_me_bank_card_bank_select_item, null);
            selectItemView = new SelectItemView();
            selectItemView.bankNameTv = (TextView) convertView.findViewById(R.id.wopay_bank_card_select_bankNameTv);
            convertView.setTag(selectItemView);
        } else {
            selectItemView = (SelectItemView) convertView.getTag();
        }

        Drawable bankLogoDrawable = null;
        // Any exception from the logo lookup leaves the drawable null, so the row is drawn without
        // an icon instead of failing.
        try {
            bankLogoDrawable = BankLogo.getDrawableBankLogo(context.getResources(), dataList.get(position).bankLogo);
        } catch (Exception e) {
        }

        String bankName = dataList.get(position).bankName;// 银行名称
        // The name is matched against this exact text. This entry never shows a logo, and its
        // drawables are cleared because a recycled row may still hold another bank's logo.
        if (bankName.equals("添加银行卡")) {
            selectItemView.bankNameTv.setText(bankName);
            selectItemView.bankNameTv.setCompoundDrawables(null, null, null, null);
        } else {
            String cardType = dataList.get(position).cardType;// 卡种类
            // setCompoundDrawables draws with the drawable's bounds, so they are set first, 20 px
            // under the minimum size each way; a 60 by 60 logo is drawn at 40 by 40.
            if (bankLogoDrawable != null) {
                /** 调整logo大小,logo图片宽高各小20px */
                bankLogoDrawable.setBounds(0, 0, bankLogoDrawable.getMinimumWidth() - 20,
                        bankLogoDrawable.getMinimumHeight() - 20);
                selectItemView.bankNameTv.setCompoundDrawables(bankLogoDrawable, null, null, null);
            } else {
                // The drawable is cleared so a recycled row does not keep the previous card's
                // logo.
                selectItemView.bankNameTv.setCompoundDrawables(null, null, null, null);
            }
            BankLogo.getCardTypeName(cardType);
            // Builds a leading space, the bank name, three asterisks and the card's last digits,
            // for example " BankName***1234".
            String combBankName = " " + bankName + "***" + dataList.get(position).lastBankNo;
            selectItemView.bankNameTv.setText(combBankName);
        }
        return convertView;
    }

    private static class SelectItemView {
        TextView bankNameTv;
    }
}
