/*
 * Backs the finance home list, where each row is a group of FinanceMainInfo entries and the
 * group's size picks the row layout. Groups of 1, 3 and 5 entries map to three view types, so the
 * list hands a recycled row only to a row with the same layout.
 */
package com.unicom.wopay.finance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.finance.bean.FinanceMainInfo;

import java.util.ArrayList;

public class FinanceMainAdapter extends BaseAdapter {
    /**
     * Each inner list is one row, and getItem returns that whole group.
     */
    private ArrayList<ArrayList<FinanceMainInfo>> mData = null;
    private LayoutInflater mInflater = null;
    private Context mContext = null;

    public FinanceMainAdapter(Context context,
                              ArrayList<ArrayList<FinanceMainInfo>> data) {
        this.mContext = context;
        mData = data;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Every view type id returned by getItemViewType must stay below this count; the ids used
        // are 0, 1 and 2.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, a group of three entries gives type 1. Any other size returns
        // IGNORE_ITEM_VIEW_TYPE, which keeps such rows out of recycling.
        switch (mData.get(position).size()) {
            case 1:
                return 0;
            case 3:
                return 1;
            case 5:
                return 2;
            default:
                return IGNORE_ITEM_VIEW_TYPE;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only groups of 1, 3 or 5 entries get a layout here; a group of any other size reaches
        // setTag with no view, so callers must keep groups to those sizes.
        if (convertView == null) {
            ViewHolder viewHolder = new ViewHolder();
            ArrayList<FinanceMainInfo> infoList = mData.get(position);
            if (infoList.size() == 1) {
                convertView = mInflater.inflate(R.layout.wopay_finance_main_listitem2, null);
            } else if (infoList.size() == 3) {
                convertView = mInflater.inflate(R.layout.wopay_finance_main_listitem1, null);
                // Only the three-entry layout has its child views looked up into the holder. The
                // one- and five-entry layouts keep an empty holder, so every row still carries a
                // tag.
                viewHolder.mListBtn1 = convertView
                        .findViewById(R.id.wopay_finance_main_listitem1_btn1);
                viewHolder.mListBtn2 = convertView
                        .findViewById(R.id.wopay_finance_main_listitem1_btn2);
                viewHolder.mListBtn3 = convertView
                        .findViewById(R.id.wopay_finance_main_listitem1_btn3);
                viewHolder.mTitle = (TextView) convertView
                        .findViewById(R.id.wopay_finance_main_listitem1_title);
                viewHolder.mPs1 = (TextView) convertView
                        .findViewById(R.id.wopay_finance_main_listitem1_ps1);
                viewHolder.mPs2 = (TextView) convertView
                        .findViewById(R.id.wopay_finance_main_listitem1_ps2);
                viewHolder.mProName = (TextView) convertView
                        .findViewById(R.id.wopay_finance_main_listitem1_proName);
            } else if (infoList.size() == 5) {
                convertView = mInflater.inflate(R.layout.wopay_finance_main_listitem3, null);
            }
            convertView.setTag(viewHolder);
        } else {
            // A recycled row was inflated for a group of the same size as the current group.
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        }

        return convertView;
    }

    /**
     * Holds the child views of the three-entry layout: three button areas, a title, two secondary
     * text lines and a product name.
     */
    class ViewHolder {
        public View mListBtn1;
        public View mListBtn2;
        public View mListBtn3;

        public TextView mTitle;
        public TextView mPs1;
        public TextView mPs2;

        public TextView mProName;
    }
}
