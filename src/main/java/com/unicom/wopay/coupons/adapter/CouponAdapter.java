/*
 * Backs a coupon list in which each row shows a coupon's amount, description and expiry, on a
 * background chosen by amount band. getView hides rows whose status code (get_201105) is U, E or
 * H, and greys out rows whose user state is 3. setBgColorWithBalance works on the holder field
 * that getView has just bound, so it only makes sense inside getView. setList and setDatas both
 * replace the same list reference, and getList and getDatas return it.
 */
package com.unicom.wopay.coupons.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.coupons.bean.CouponBean;
import com.unicom.wopay.utils.DateTool;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.Tools;

import java.util.Date;
import java.util.List;

public class CouponAdapter extends BaseAdapter {
	private List<CouponBean> mList = null;
	private Date now = null;
	private Context mContext;
	private boolean canClick = true;
	private LayoutInflater mInflater;

	public CouponAdapter(Context ctx) {
		this.mContext = ctx;
		mInflater = LayoutInflater.from(ctx);
		now = new Date();
	}

	public void setClickable(boolean flag) {
		canClick = flag;
	}

	public List<CouponBean> getList() {
		return mList;
	}

	public void setList(List<CouponBean> mList) {
		this.mList = mList;
	}

	public List<CouponBean> getDatas() {
		return mList;
	}

	public void setDatas(List<CouponBean> alist) {
		this.mList = alist;
	}

	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns true when there is no list, when the position is past its end, when the status code
	 * is empty, or when the code is E, H or U. Unlike isNormalState, it treats an empty code as
	 * out of date.
	 */
	public boolean isOutofDate(int position) {
		if (mList == null) {
			return true;
		} else {
			if (mList.size() <= position) {
				return true;
			} else {
				if (TextUtils.isEmpty(mList.get(position).get_201105())) {
					return true;
				}
				return (mList.get(position).get_201105().equals("E") || mList
						.get(position).get_201105().equals("H") || mList.get(
						position).get_201105().equals("U"));
			}
		}
	}

	/**
	 * Converts a yyyyMMdd string to yyyy.MM.dd. A null or empty input yields
	 * DateTool.getCurrentDay() instead.
	 */
	public String formatDate(String dat) {
		return TextUtils.isEmpty(dat) ? DateTool.getCurrentDay() : DateTool
				.dateToStr("yyyy.MM.dd", DateTool.strToDate("yyyyMMdd", dat));
	}

	/**
	 * Each getView call sets this field, and setBgColorWithBalance reads it, since that method
	 * takes no holder argument.
	 */
	ViewHolder holder = null;

	public View getView(int position, View convertView, ViewGroup parent) {
		MyLog.e("couponlist", "in position=========" + position);
		holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater
					.inflate(R.layout.wopay_coupon_normal_list_item, null);
			holder.activityTv = (TextView) convertView
					.findViewById(R.id.wopay_coupon_normal_list_activityTv);
			holder.balance = (TextView) convertView
					.findViewById(R.id.wopay_coupon_normal_list_balance);
			holder.bg = (ImageView) convertView
					.findViewById(R.id.wopay_coupon_normal_list_bg);
			holder.datetime = (TextView) convertView
					.findViewById(R.id.wopay_coupon_normal_list_date);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		/* 根据优惠券是否为正常状态显示 */
		String tag = mList.get(position).get_201105();
		// A hidden row is still counted by getCount and is only set to GONE. The else branch
		// restores VISIBLE on a recycled view.
		if (!isNormalState(tag)) {
			convertView.setVisibility(View.GONE);
		} else {
			convertView.setVisibility(View.VISIBLE);
			String copval = Tools.toTwoPointNum(mList.get(position)
					.get_201104());
			float copflo = Float.parseFloat(copval);
			int copint = (int) copflo;
			// Splits the formatted amount into its whole part and its last two characters. If it
			// reads 12.50, copint is 12 and strEnd becomes .50, shown as ￥ 12 followed by a small
			// .50.
			String strEnd = copval.substring(copval.length() - 2,
					copval.length());
			strEnd = "." + strEnd;
			copval = "" + copint;

			holder.balance.setText(Html.fromHtml("<font >￥ " + copval
					+ "</font>" + "<font><small>" + strEnd + "</small></font>"));
			holder.activityTv.setText(mList.get(position).get_201102());
			holder.datetime.setText("有效期："
					+ formatDate(mList.get(position).get_201107()));
			setBgColorWithBalance(mList.get(position).get_201104(), position);
			/* 优惠券灰态显示 */
			if (mList.get(position).getUserState() == 3) {
				holder.bg.setImageResource(R.drawable.wopay_coupon_normal_gray);
				holder.balance.setText(Html.fromHtml("<font color='#999999'>￥ "
						+ Tools.toTwoPointNum(mList.get(position)
								.get_201104()) + "</font>"));
				holder.activityTv.setText(Html.fromHtml("<font color='#999999'>"
						+ mList.get(position).get_201102() + "</font>"));
			}
		}
		return convertView;
	}

	/**
	 * Picks the band by amount: above 500 red, above 100 dark blue, above 50 yellow, above 10
	 * blue, otherwise green, so 75 gets yellow. An empty balance leaves the current image
	 * unchanged.
	 */
	private void setBgColorWithBalance(String balance, int position) {
		if (!TextUtils.isEmpty(balance)) {
			float money = Float.parseFloat(balance);
			if (money > 500) {
				holder.bg.setImageResource(R.drawable.wopay_coupon_normal_red);
			} else if (money > 100 && money <= 500) {
				holder.bg
						.setImageResource(R.drawable.wopay_coupon_normal_darkblue);
			} else if (money <= 100 && money > 50) {
				holder.bg
						.setImageResource(R.drawable.wopay_coupon_normal_yellow);
			} else if (money > 10 && money <= 50) {
				holder.bg.setImageResource(R.drawable.wopay_coupon_normal_blue);
			} else if (money <= 10) {
				holder.bg
						.setImageResource(R.drawable.wopay_coupon_normal_green);
			}
		}
	}

	/**
	 * Only U, E and H count as abnormal. Null, empty or any other code is treated as normal.
	 */
	private boolean isNormalState(String tmp) {
		if (!TextUtils.isEmpty(tmp)) {
			if (tmp.equals("U")) {
				return false;
			} else if (tmp.equals("E")) {
				return false;
			} else if (tmp.equals("H")) {
				return false;
			} else {
				return true;
			}
		}
		return true;
	}

	private static class ViewHolder {
		TextView activityTv;
		TextView balance;
		TextView datetime;
		ImageView bg;
	}
}
