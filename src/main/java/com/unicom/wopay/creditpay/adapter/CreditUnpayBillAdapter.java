/*
 * Feeds an expandable list of unpaid credit bills. Each group is an XY07Bean from list, and its
 * children are the XY08Bean rows stored in sublist under that group's position. getGroupView picks
 * a layout for each group. A group whose get_201101() count is above 1 is drawn as an installment
 * row with a monthly day, an amount and a status. Otherwise it is drawn as a single bill with days
 * left, amount and due date, or as an empty-state layout when that amount is not positive. Each
 * render records in installTag whether the group was drawn as installments, and getChildView draws
 * each installment line using the parent group's count.
 */
package com.unicom.wopay.creditpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.creditpay.bean.XY07Bean;
import com.unicom.wopay.creditpay.bean.XY08Bean;
import com.unicom.wopay.utils.DateTool;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.Tools;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class CreditUnpayBillAdapter extends BaseExpandableListAdapter {

	Context context;
	LayoutInflater inflater;

	/**
	 * Group rows, replaced whole by setList, which also sizes installTag to match. setList must
	 * therefore run before any group is drawn.
	 */
	ArrayList<XY07Bean> list = new ArrayList<XY07Bean>();
	/**
	 * Child rows for each group, keyed by group position; a group with no key has zero children.
	 * Stays null until setSubList is called.
	 */
	HashMap<Integer, ArrayList<XY08Bean>> sublist = null;

	/**
	 * One flag per group, true when that group was last drawn as an installment row. Flags are
	 * only filled as groups render, so entries for groups not yet drawn stay false.
	 */
	boolean[] installTag;
	boolean hasChild = false;

	@Override
	public int getGroupCount() {
		return list.size();
	}

	public void setList(ArrayList<XY07Bean> l) {
		list = l;
		MyLog.e("group_list", "bind list size is : " + list.size());
		installTag = new boolean[list.size()];
	}

	public boolean[] getInstallTag() {
		return installTag;
	}

	public void setSubList(HashMap<Integer, ArrayList<XY08Bean>> subl) {
		sublist = subl;
	}
	public HashMap<Integer, ArrayList<XY08Bean>> getSubList(){
		return sublist;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Groups missing from sublist, and every group while sublist is null, report zero
		// children, so the list never asks getChild or getChildView for them.
		if(sublist!=null&&sublist.containsKey(groupPosition)){
			return sublist.get(groupPosition).size();		
		}else{
			return 0;
		}
		
	}

	@Override
	public Object getGroup(int groupPosition) {

		return  list.get(groupPosition);
	}

	@Override
	public XY08Bean getChild(int groupPosition, int childPosition) {
		if(sublist!=null&&sublist.containsKey(groupPosition))
		return sublist.get(groupPosition).get(childPosition);
		return null;

	}

	/**
	 * Every id is 0 and hasStableIds returns false, so the list cannot use ids to track rows
	 * across data changes.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	protected String generateYuan(String fen) {
		// An empty string yields "0.00"; any other value is converted from fen by
		// Tools.getYuanByFen. A null argument throws.
		return fen.length() > 0 ? Tools.getYuanByFen(fen) : "0.00";
	}

	static class ViewHolder {
		TextView money, date, days;
		ImageView arrow;
	}
	
	static class ViewHolder2{

		TextView installnum, money, date, state;
		ImageView arrow;
	}

	public CreditUnpayBillAdapter(Context c) {
		context = c;
		inflater = LayoutInflater.from(c);
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {


		ViewHolder viewHolder;
		View view;
		ViewHolder2 holder2;
		
		// Parses the group's get_201109() string as yyyyMMdd; both branches show this value as the
		// group's date.
		Date day = DateTool.strToDate("yyyyMMdd", list.get(groupPosition).get_201109());

		// Counts above 1 take the installment layout; Integer.valueOf throws NumberFormatException
		// for a non-numeric count. A new view is inflated on every call, which lets neighbouring
		// groups use different layouts.
		if (Integer.valueOf(list.get(groupPosition).get_201101()) > 1) {
			installTag[groupPosition] = true;
			view = inflater.inflate(R.layout.wopay_credit_bill_list_item_green, null);
			holder2 = new ViewHolder2();
			holder2.installnum = (TextView) view
					.findViewById(R.id.credit_bill_install_num_tv);
			holder2.date = (TextView) view
					.findViewById(R.id.credit_nopay_install_date_tv);
			holder2.money = (TextView) view
					.findViewById(R.id.credite_unpay_bill_no_install_money_tv);
			holder2.arrow = (ImageView) view
					.findViewById(R.id.credit_unpay_bill_no_install_arrow_iv);
			holder2.state = (TextView) view
					.findViewById(R.id.credit_unpay_bill_no_install_state_tv);

			// Single-digit counts get spaces around the number, so 6 shows as "分 6 期" while 12
			// shows as "分12期".
			if (Integer.valueOf(list.get(groupPosition).get_201101()) < 10) {

				holder2.installnum.setText("分 "
						+ list.get(groupPosition).get_201101() + " 期");
				
			} else {

				holder2.installnum.setText("分"
						+ list.get(groupPosition).get_201101() + "期");
			}

			// The characters from index 8 of the yyyy-MM-dd text are the two-digit day of the
			// month, so a day of 15 shows as 每月15日.
			holder2.date.setText("每月"
					+ DateTool.dateToStr("yyyy-MM-dd", day).substring(8)
					+ "日");
			
			//金额转为bigdecimal处理 float转bigdecimal误差
			BigDecimal tmp = new BigDecimal(list.get(groupPosition).get_201115());
			// Rounded half-up to two places before formatting, so "12.345" shows as ￥12.35.
			tmp = tmp.setScale(2, BigDecimal.ROUND_HALF_UP);
			DecimalFormat df = new DecimalFormat("0.00");
			holder2.money.setText("￥"+df.format(tmp));
			
			// A status code other than 00, 01, 10 or 11 leaves the state text at the layout's
			// default.
			if ("00".equals(list.get(groupPosition).get_201113())) {
				holder2.state.setText("分期还款中");
			}
			if ("01".equals(list.get(groupPosition).get_201113())) {
				holder2.state.setText("已经结清");
			}
			if ("10".equals(list.get(groupPosition).get_201113())) {
				holder2.state.setText("已退货");
			}
			if ("11".equals(list.get(groupPosition).get_201113())) {
				holder2.state.setText("已冲正");
			}
			
			// The arrow follows the expand state that the list passes in: down when the group is
			// open, right when it is closed.
			if (isExpanded) {
				MyLog.e("expandable", "11111111111111111111");
				holder2.arrow.setBackgroundResource(R.drawable.arrow_down);
			} else {
				MyLog.e("expandable", "000000000000000000000");
				holder2.arrow.setBackgroundResource(R.drawable.arrow_right);
			}

			view.setTag(holder2);

		} else {
			// Cleared so the flag matches this render even if the group was earlier drawn as
			// installments.
			installTag[groupPosition] = false;
			view = inflater.inflate(
					R.layout.wopay_credit_bill_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.days = (TextView) view
					.findViewById(R.id.credit_unpay_bill_no_install_days_tv);
			viewHolder.money = (TextView) view
					.findViewById(R.id.credite_unpay_bill_no_install_money_tv);
			viewHolder.arrow = (ImageView) view
					.findViewById(R.id.credit_unpay_bill_no_install_arrow_iv);
			viewHolder.date = (TextView) view
					.findViewById(R.id.credit_unpay_bill_no_install_paydate_tv);

			BigDecimal p1 = new BigDecimal(list.get(groupPosition).get_201105());
			BigDecimal p2 = new BigDecimal(list.get(groupPosition).get_201106());
			BigDecimal payment = p1.subtract(p2);
			payment.setScale(2, BigDecimal.ROUND_HALF_UP);

			// For a single bill, the shown amount is the group's get_201113() value, rounded
			// half-up to two places.
			BigDecimal payback = new BigDecimal(list.get(groupPosition).get_201113());
			payback = payback.setScale(2, BigDecimal.ROUND_HALF_UP);
			
			DecimalFormat df = new DecimalFormat("0.00");
			
			// compareTo returns 1 only for a strictly positive amount. A zero or negative amount,
			// such as 0.00, replaces the row with the wopay_credit_no_install_list layout, whose
			// views are left unbound and untagged.
			if (payback.compareTo(new BigDecimal(0.00)) == 1) {
				// The days column is getQuot applied to the same due-date string that fills the
				// date field.
				viewHolder.days.setText(String.valueOf(getQuot(list.get(groupPosition).get_201109())));
				viewHolder.money.setText("￥"+df.format(payback));
				viewHolder.date.setText(DateTool.dateToStr("yyyy-MM-dd", day));
				view.setTag(viewHolder);
				view.setVisibility(View.VISIBLE);
			} else {
				view = inflater.inflate(
						R.layout.wopay_credit_no_install_list,
						null);
			}

		}

		return view;

	}

	private int getEndIndex(final String money) {

		String fen = "";
		int length = 0;
		int pointindex = 0;

		if (money.indexOf(".") != -1) {

			pointindex = money.indexOf(".");
			fen = money.substring(pointindex);
			length = fen.length();

		} else {
			length = money.length();
		}

		return length;

	}

	/**
	 * Returns whole days from now until the yyyyMMdd date, which is parsed as local midnight.
	 * Integer division truncates toward zero, so a date of tomorrow checked at 15:00 today is 9
	 * hours away and gives 0 days; past dates give zero or negative counts. A string that fails to
	 * parse prints the stack trace and returns 0.
	 */
	public static long getQuot(String time1) {
		long quot = 0;
		Date today = new Date();
		SimpleDateFormat ft = new SimpleDateFormat("yyyyMMdd");
		try {
			Date date1 = ft.parse(time1);
			quot = date1.getTime() - today.getTime();
			quot = quot / 1000 / 60 / 60 / 24;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return quot;
	}

 static class SubViewHolder {
		TextView installmoney, installdate, installnum;
		RelativeLayout rl;

	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, final ViewGroup parent) {
		SubViewHolder subholder = null;

		// convertView is reused here because every child uses the same layout, and its
		// SubViewHolder tag holds the views already looked up.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.wopay_credit_bill_list_item_subitem, null);
			subholder = new SubViewHolder();
			subholder.rl = (RelativeLayout) convertView
					.findViewById(R.id.credit_install_sublist_item_rl);
			subholder.installmoney = (TextView) convertView
					.findViewById(R.id.credit_unpay_bill_install_money_tv);
			subholder.installdate = (TextView) convertView
					.findViewById(R.id.credit_unpay_bill_install_date_tv);
			subholder.installnum = (TextView) convertView
					.findViewById(R.id.credit_expand_sublit_left_tv);
			convertView.setTag(subholder);

		} else {
			subholder = (SubViewHolder) convertView.getTag();
		}

		// The first child takes the top background even when it is also the last, so a group with
		// a single child shows only the first-row style.
		if (childPosition == 0) {
			subholder.rl.setBackgroundResource(R.drawable.wopay_credit_install_sublist_first_bg);
		} else if (isLastChild) {
			subholder.rl.setBackgroundResource(R.drawable.wopay_credit_install_sublist_last_bg);
		} else {
			subholder.rl.setBackgroundResource(R.drawable.wopay_credit_install_sublist_bg);
		}

		// Assumes sublist holds this group; getChildrenCount ensures that for any child the list
		// asks to draw.
		String fen = sublist.get(groupPosition).get(childPosition).get_201108();
		String date = sublist.get(groupPosition).get(childPosition).get_201109();

		Date daytime = DateTool.strToDate("yyyyMMdd", date);

		// The count label follows the same spacing rule as the installment group row.
		int c = Integer.valueOf(list.get(groupPosition).get_201101());
		MyLog.e("unpay", "c is " + c);
		if (c < 10) {
			subholder.installnum.setText("分 "
					+ list.get(groupPosition).get_201101() + " 期");
		} else {
			subholder.installnum.setText("分"
					+ list.get(groupPosition).get_201101() + "期");
		}

		// The child amount string is shown as stored, with no fen-to-yuan conversion or rounding.
		subholder.installmoney.setText("￥"+fen);
		subholder.installdate.setText(DateTool.dateToStr("yyyy-MM-dd", daytime));

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

}
