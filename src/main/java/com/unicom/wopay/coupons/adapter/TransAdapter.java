/*
 * Backs a list of coupon transactions in which each row has a summary line and a detail body that
 * can be expanded. isOpen holds the get_201101 value of the expanded row, and getView compares
 * each record's get_201101 against it. The caller changes isOpen through setIsOpen before
 * redrawing. Code fields in each record are mapped to display text for status, transaction type
 * and payment method, and the amount is rounded to two places.
 */
package com.unicom.wopay.coupons.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.coupons.bean.CouponTransBean;
import com.unicom.wopay.utils.DateTool;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TransAdapter extends BaseAdapter {
	List<CouponTransBean> datas = null;
	Context ctx;
	LayoutInflater inflater;
	/**
	 * Holds at most one id, so expanding one row collapses any other on the next redraw.
	 */
	private String isOpen = "";
	public TransAdapter(Context context) {
		this.ctx = context;
		inflater = LayoutInflater.from(context);
		datas = new ArrayList<CouponTransBean>();
	}

	public List<CouponTransBean> getDatas() {
		return datas;
	}

	/**
	 * Replaces the list by reference. A null list makes getCount return 0.
	 */
	public void setDatas(List<CouponTransBean> alist) {
		this.datas = alist;
	}

	public void setIsOpen(String open) {
		this.isOpen = open;
	}

	public String getIsOpen() {
		return isOpen;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas == null ? null : datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static class ViewHolder {
		LinearLayout bodyLay;
		TextView shopname;
		TextView status;
		TextView money;
		TextView toptype;
		TextView topdate;

		TextView typeval;// 类型
		TextView paytypeval;// 支付方式
		TextView flowval;// 流水号
		TextView orderval;// 订单号
		TextView dateval;// 消费时间
		TextView sumval;// 消费金额
		TextView corpval;// 商户代码
		TextView corpnameval;// 商户名称
		TextView transtateval;// 交易状态
		TextView commodityval;// 交易商品
		ImageView arrowIMG;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.wopay_coupon_trans_item, null);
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
			holder.bodyLay = (LinearLayout) convertView
					.findViewById(R.id.coupon_trans_list_detail_rl);
			holder.typeval = (TextView) convertView
					.findViewById(R.id.detail_item_order_type_val_tv);
			holder.paytypeval = (TextView) convertView
					.findViewById(R.id.detail_item_order_paytype_val_tv);
			holder.flowval = (TextView) convertView
					.findViewById(R.id.detail_item_order_flow_val_tv);
			holder.dateval = (TextView) convertView
					.findViewById(R.id.detail_item_order_date_val_tv);
			holder.sumval = (TextView) convertView
					.findViewById(R.id.detail_item_order_sum_val_tv);
			holder.corpnameval = (TextView) convertView
					.findViewById(R.id.detail_item_corp_name_val_tv);
			holder.transtateval = (TextView) convertView
					.findViewById(R.id.detail_item_tran_state_val_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CouponTransBean o = (CouponTransBean) getItem(position);
		if (o != null) {
			holder.shopname.setText(o.get_201113());
			// Maps get_201111 to a status label for the codes S, C, D, R, U, F and E. Any other
			// code leaves the label empty.
			String sta = "";
			if (o.get_201111().equals("S")) {
				sta = "交易成功";
			}
			if (o.get_201111().equals("C")) {
				sta = "被冲正";
			}
			if (o.get_201111().equals("D")) {
				sta = "交易撤销";
			}
			if (o.get_201111().equals("R")) {
				sta = "交易退货";
			}
			if (o.get_201111().equals("U")) {
				sta = "预设状态";
			}
			if (o.get_201111().equals("F")) {
				sta = "交易失败";
			}
			if (o.get_201111().equals("E")) {
				sta = "其他错误";
			}
			holder.status.setText(sta);
			// get_201102 must be a decimal string. It is rounded half up to two places, so through
			// the 0.00 format 12.345 becomes 12.35 and 5 becomes 5.00.
			BigDecimal tmp = new BigDecimal(o.get_201102());
			tmp = tmp.setScale(2, BigDecimal.ROUND_HALF_UP);
			DecimalFormat df = new DecimalFormat("0.00");
			String tval = "";
			// Type 1 shows a minus sign in one color, and types 2 and 3 show a plus sign in
			// another. For any other code, tval stays empty and the money text and color are not
			// updated.
			if (o.get_201105().equals("1")) {
				tval = "消费";
				holder.money.setText("- " + df.format(tmp) + "元");
				holder.money.setTextColor(Color.parseColor("#7da926"));
			}
			if (o.get_201105().equals("3")) {
				tval = "退款";
				holder.money.setText("+ " + df.format(tmp) + "元");
				holder.money.setTextColor(Color.parseColor("#ff4e00"));
			}
			if (o.get_201105().equals("2")) {
				tval = "撤销";
				holder.money.setText("+ " + df.format(tmp) + "元");
				holder.money.setTextColor(Color.parseColor("#ff4e00"));
			}
			// A failed status overrides the type color with grey, so this check must come after
			// the type branches.
			if (sta.equals("交易失败")) {
				holder.money.setTextColor(Color.GRAY);
			}
			holder.toptype.setText(tval);
			holder.typeval.setText(tval);

			// Maps the get_201106 codes 00 to 03 to payment method labels. Any other code leaves
			// the label empty.
			String payval = "";
			if (o.get_201106().equals("00")) {
				payval = "短信随机码支付";
			}
			if (o.get_201106().equals("01")) {
				payval = "联通电子券";
			}
			if (o.get_201106().equals("02")) {
				payval = "NFC刷卡支付";
			}
			if ("03".equals(o.get_201106())) {
				payval = "电子券兑换";
			}
			holder.paytypeval.setText(payval);
			holder.flowval.setText(o.get_201101());
			String date = formatDate(o.get_201117());
			// Takes the first four characters of get_201118 as hours and minutes, so 1430 gives
			// 14:30. The field therefore needs at least four characters.
			String datetime = new StringBuilder(o.get_201118().substring(0, 2)).append(":").append(o.get_201118().substring(2, 4)).toString();
			holder.topdate.setText(date);
			holder.dateval.setText(new StringBuilder(String.valueOf(date)).append(" ").append(datetime).toString());
			holder.sumval.setText(new StringBuilder(df.format(tmp)).append(" 元").toString());
			holder.corpnameval.setText(o.get_201113());
			holder.transtateval.setText(sta);
			// Only the row whose get_201101 equals isOpen shows its detail body with the up arrow.
			// Every other row is collapsed with the down arrow, which also resets recycled views.
			if (o.get_201101().equals(isOpen)) {
				holder.bodyLay.setVisibility(View.VISIBLE);
				holder.arrowIMG.setBackgroundResource(R.drawable.wopay_arrow_black_top);
			} else {
				holder.bodyLay.setVisibility(View.GONE);
				holder.arrowIMG.setBackgroundResource(R.drawable.wopay_arrow_black_bottom);
			}
		}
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
}
