/*
 * Backs a list of e-card exchange records, binding each record's date, order number and exchanged
 * amount into a recycled row. The caller supplies the list through setDataList. Until then
 * getCount is 0 and no rows are built.
 */
package com.unicom.wopay.coupons.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.coupons.bean.CouponECardBean;
import com.unicom.wopay.utils.DateTool;

import java.util.ArrayList;

public class CouponECardAdapter extends BaseAdapter {
	private Context mContext = null;
	private ArrayList<CouponECardBean> mList = null;
	private LayoutInflater mInflater;

	public CouponECardAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Stores the given list itself rather than a copy. A null list makes the adapter empty.
	 */
	public void setDataList(ArrayList<CouponECardBean> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Each row view is inflated once and then reused. The holder kept in the view's tag saves
		// repeating the findViewById lookups.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.wopay_coupon_ecard_list_item, null);
			viewHolder.validiteDate = (TextView) convertView
					.findViewById(R.id.wopay_coupon_ecard_list_date);
			viewHolder.orderNum = (TextView) convertView
					.findViewById(R.id.wopay_coupon_ecard_order_list_num);
			viewHolder.money = (TextView) convertView
					.findViewById(R.id.wopay_coupon_ecard_list_money);
			viewHolder.totalMoney = (TextView) convertView
					.findViewById(R.id.wopay_coupon_ecard_list_total_money);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.validiteDate.setText(formatDate(mList.get(position)
				.getExchangeDate()));
		viewHolder.orderNum.setText(mList.get(position).getOrderNum());
		// The same exchange amount is shown twice. In money it is followed by one string resource,
		// and in totalMoney it is preceded by another.
		viewHolder.money.setText(mList.get(position).getExchageMoney()
				+ mContext.getResources().getString(
						R.string.wopay_coupon_exchage_money));
		viewHolder.totalMoney.setText(mContext.getResources().getString(
				R.string.wopay_coupon_exchage_total)
				+ mList.get(position).getExchageMoney());
		return convertView;
	}

	/**
	 * Turns yyyyMMdd into yyyy-MM-dd, falling back to DateTool.getCurrentDay() for null or empty
	 * input.
	 */
	public String formatDate(String dat) {
		return TextUtils.isEmpty(dat) ? DateTool.getCurrentDay() : DateTool
				.dateToStr("yyyy-MM-dd", DateTool.strToDate("yyyyMMdd", dat));
	}

	static class ViewHolder {
		TextView money;
		TextView orderNum;
		TextView totalMoney;
		TextView validiteDate;
	}
}
