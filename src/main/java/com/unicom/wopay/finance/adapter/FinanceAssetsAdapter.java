/*
 * Shows a user's held finance products in a list, one row per FinanceAssetsInfo, reusing rows
 * through a ViewHolder kept in the view tag. The product whose name matches the little-fund string
 * shows yesterday's revenue and hides the status line. Every other product shows its due date,
 * then real or expected revenue depending on whether its sale status is REDEEM.
 */
package com.unicom.wopay.finance.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.finance.bean.FinanceAssetsInfo;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FinanceAssetsAdapter extends BaseAdapter {

    private Context context;
    /**
     * 每条的数据
     */
    private ArrayList<FinanceAssetsInfo> arrayList;


    public FinanceAssetsAdapter(Context context, ArrayList<FinanceAssetsInfo> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both count as zero rows.
        return (arrayList != null && arrayList.size() > 0) ? arrayList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // The inflater is taken from the context cast to Activity, so this adapter must be
            // given an Activity; any other Context fails here with a ClassCastException.
            LayoutInflater mInflater = ((Activity) context).getLayoutInflater();
            convertView = mInflater.inflate(R.layout.wopay_finance_list_item_assets, null);

            viewHolder.productNameTv = (TextView) convertView.findViewById(R.id.wopay_finance_product_nameTv);
            viewHolder.productAmountTv = (TextView) convertView.findViewById(R.id.wopay_finace_product_amountTv);
            viewHolder.productRevenueTitleTv = (TextView) convertView.findViewById(R.id.wopay_finance_product_revenue_titleTv);
            viewHolder.productRevenueTv = (TextView) convertView.findViewById(R.id.wopay_finace_product_revenueTv);
            viewHolder.productStatusTv = (TextView) convertView.findViewById(R.id.wopay_finance_product_statusTv);

            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }

        FinanceAssetsInfo assetsInfo = arrayList.get(position);

        viewHolder.productNameTv.setText(assetsInfo.productName);
        viewHolder.productAmountTv.setText(assetsInfo.totalAmount);

        // equals is called on productName, so it must not be null. This match decides the whole
        // row layout.
        if (assetsInfo.productName.equals(context.getResources().getString(R.string.wopay_finance_little_fund))) {

            viewHolder.productRevenueTitleTv.setText(R.string.wopay_finance_yesterday_revenue);
            viewHolder.productRevenueTv.setText(assetsInfo.yesterdayRevenue);

            // The status line is hidden here and made visible in the other branch because a
            // recycled row may arrive in either state.
            viewHolder.productStatusTv.setVisibility(View.GONE);

        } else {
            /* 设置资产状态以及到期日 */
            viewHolder.productStatusTv.setVisibility(View.VISIBLE);
            SimpleDateFormat dateFormat = (SimpleDateFormat) DateFormat.getDateInstance();/* 获取日期格式 */
            // dueTime is expected as fourteen digits running from year to second. After parsing,
            // the same formatter is switched to yyyy.MM.dd, so only the date is shown, joined by
            // dots.
            dateFormat.applyPattern("yyyyMMddHHmmss");/* 设置时间格式 */
            Date time;
            try {
                time = dateFormat.parse(assetsInfo.dueTime);
                dateFormat.applyPattern("yyyy.MM.dd");
                String dateString = dateFormat.format(time);/* 按照指定格式输出时间 */
                viewHolder.productStatusTv.setText(MessageFormat.format(context.getResources().getString(R.string.wopay_finance_end_date), dateString));
            } catch (ParseException e) {
                // When dueTime does not fit the pattern, the raw string goes into the end-date
                // message instead, so the row still renders.
                viewHolder.productStatusTv.setText(MessageFormat.format(context.getResources().getString(R.string.wopay_finance_end_date), assetsInfo.dueTime));
                e.printStackTrace();
            }

            // Only the exact value REDEEM selects real revenue; any other value shows expected
            // revenue. productSaleStatus must not be null.
            if (assetsInfo.productSaleStatus.equals("REDEEM")) {//REDEEM:已赎回
                viewHolder.productRevenueTitleTv.setText(R.string.wopay_finance_real_revenue);
                viewHolder.productRevenueTv.setText(assetsInfo.realRevenue);
            } else {
                viewHolder.productRevenueTitleTv.setText(R.string.wopay_finance_expected_revenue2);
                viewHolder.productRevenueTv.setText(assetsInfo.expectedRevenue);
            }
        }

        return convertView;
    }

    /**
     * Caches a row's five text views so findViewById runs only when the row is first inflated.
     */
    class ViewHolder {
        TextView productNameTv;
        TextView productAmountTv;
        TextView productRevenueTitleTv;
        TextView productRevenueTv;
        TextView productStatusTv;
    }
}
