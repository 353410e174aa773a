/*
 * Binds a list of transaction records to rows showing a signed amount, a shop name, a date and a
 * transaction-kind label. getView reads the record's amount, rounds it to two places and picks the
 * sign, label and text colour from the record's type code and status code. formatDate turns the
 * record's compact date into dotted form, falling back to the current day when the date is
 * missing.
 */
package com.unicom.wopay.pay.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.pay.bean.DealBean;
import com.unicom.wopay.utils.DateTool;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DealAdapter extends BaseAdapter {

	/**
	 * May become null through setDatas; getCount and getItem treat null as an empty list.
	 */
	List<DealBean> datas = null;
	Context ctx;
	LayoutInflater inflater;

	public DealAdapter(Context ctx) {
		this.ctx = ctx;
		this.inflater = LayoutInflater.from(ctx);
		datas = new ArrayList<DealBean>();
	}
	
	private String isOpen="";
	
	public void setIsOpen(String str){
		this.isOpen=str;
	}
	
	public String getIsOpen(){
		return isOpen;
	}

	public List<DealBean> getDatas() {
		return datas;
	}

	public void setDatas(List<DealBean> datas) {
		this.datas = datas;
	}

	@Override
	public int getCount() {
		 
		return (datas == null) ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		 
		return (datas == null) ? null : datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		 
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.wopay_pay_deal_item, null);

			holder = new ViewHolder();
			holder.money = (TextView) convertView
					.findViewById(R.id.coupon_trans_item_balancetv);
			holder.shopname = (TextView) convertView
					.findViewById(R.id.coupon_trans_item_shopnametv);
			holder.status = (TextView) convertView
					.findViewById(R.id.coupon_trans_item_statustv);
			holder.topdate = (TextView) convertView
					.findViewById(R.id.detail_item_order_date_topval_tv);
			holder.toptype = (TextView) convertView
					.findViewById(R.id.detail_item_order_toptype_val_tv);
			holder.arrowIMG = (ImageView) convertView
					.findViewById(R.id.coupon_trans_listitem_detail_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// getView is only called for positions below getCount, so datas is non-null here.
		DealBean o = datas.get(position);

		// The amount string must be a plain decimal or the BigDecimal constructor throws
		// NumberFormatException; half-up rounding turns "12.345" into 12.35.
		BigDecimal tmp = new BigDecimal(o.get_201106());

		tmp = tmp.setScale(2, BigDecimal.ROUND_HALF_UP);

		// Always shows two decimals; for example, "12.5" shows as "12.50".
		DecimalFormat df = new DecimalFormat("0.00");
		
		String tval="";
		// Type 01 shows the amount with a minus sign, 02 and 03 with a plus sign; status F picks
		// the same colour for all three and any other status a type-specific one. Codes outside
		// these three leave the label empty and do not touch the amount view.
		if(o.get_201103().equals("01")){//消费
			tval = "消费";
			holder.money.setText("- "+df.format(tmp) + "元");
			if (o.get_201104().equals("F")) {

				holder.money.setTextColor(Color.parseColor("#8e8e8e"));

			} else {

				holder.money.setTextColor(Color.parseColor("#7da926"));

			}
		}
		
		if (o.get_201103().equals("03")) {//退款

			tval = "退款";

			holder.money.setText("+ " + df.format(tmp) + "元");

			if (o.get_201104().equals("F")) {

				holder.money.setTextColor(Color.parseColor("#8e8e8e"));

			} else {

				holder.money.setTextColor(Color.parseColor("#ff4e00"));

			}

		}

		if (o.get_201103().equals("02")) {//消费撤销

			tval = "消费撤销";

			holder.money.setText("+ " + df.format(tmp) + "元");

			if (o.get_201104().equals("F")) {

				holder.money.setTextColor(Color.parseColor("#8e8e8e"));

			} else {

				holder.money.setTextColor(Color.parseColor("#ff4e00"));

			}

		}

		holder.shopname.setText(datas.get(position).get_201118());

		holder.topdate.setText(formatDate(datas.get(position).get_201102()));

		holder.toptype.setText(tval);

		return convertView;

	}

	/**
	 * Parses an eight-digit yyyyMMdd string and rewrites it as yyyy.MM.dd; null or empty input
	 * gives DateTool's current day instead.
	 */
	public String formatDate(String dat) {

		if (!TextUtils.isEmpty(dat)) {
			dat = DateTool.dateToStr("yyyy.MM.dd",
					DateTool.strToDate("yyyyMMdd", dat));

		} else {

			dat = DateTool.getCurrentDay();

		}

		return dat;

	}

	private static class ViewHolder {
		ImageView arrowIMG;
		TextView money, shopname, status, topdate, toptype;
	}

}
