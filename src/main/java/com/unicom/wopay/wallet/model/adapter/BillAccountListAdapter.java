/*
 * Binds a list of CX12Bean records to bill rows. Each row has a header with status, type, a signed
 * amount and a date, and a collapsible body of up to nine label/value pairs. Callers pass the
 * records to setData and choose the expanded row with setIsOpen, using the get_201101 value of
 * that record. getView compares each record against that value to show or hide the body, and the
 * record's get_201113 code picks which labels and fields fill the body. Rows are recycled through
 * a ViewHolder kept in the view tag. Because of that, every branch explicitly sets rows 7 to 9
 * visible or gone, so a reused view never shows rows left over from an earlier record.
 */
package com.unicom.wopay.wallet.model.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.utils.DateTool;
import com.unicom.wopay.utils.Tools;
import com.unicom.wopay.wallet.model.bean.CX12Bean;

import java.util.ArrayList;
import java.util.Date;

public class BillAccountListAdapter extends BaseAdapter {

	private static final String TAG = BillAccountListAdapter.class
			.getSimpleName();
	/**
	 * Holds the reference given to setData as is, so remove() changes the caller's list too. It is
	 * null until setData is called, and getCount then reports 0.
	 */
	private ArrayList<CX12Bean> list;
	private Context ctx;
	private LayoutInflater inflater;
	/**
	 * A single value, so at most one row is expanded at a time. It is matched against each
	 * record's get_201101 in getView.
	 */
	private String isOpen = ""; // 展开哪一项

	public BillAccountListAdapter(Context _ctx) {
		this.ctx = _ctx;
		inflater = LayoutInflater.from(this.ctx);
	}

	/**
	 * Neither this setter nor setIsOpen refreshes the list. The caller must ask the adapter to
	 * redraw before the change shows.
	 */
	public void setData(ArrayList<CX12Bean> _list) {
		this.list = _list;
	}

	public void setIsOpen(String _isOpen) {
		this.isOpen = _isOpen;
	}

	public String getIsOpen() {
		return this.isOpen;
	}

	@Override
	public int getCount() {
		return (this.list == null) ? 0 : this.list.size();
	}

	@Override
	public CX12Bean getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the index, so after remove() the rows that follow take new ids.
		return position;
	}

	/**
	 * Removes from the shared list without notifying observers. The caller triggers the redraw.
	 */
	public void remove(int position) {
		this.list.remove(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;

		// Inflates and looks up all child views only for a new row. A recycled row reuses the
		// holder stored in its tag, which saves the findViewById calls.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.wopay_money_bill_listview_account_item, null);

			vh = new ViewHolder();
			vh.resultTV = (TextView) convertView.findViewById(R.id.resultTV);
			vh.typeTV = (TextView) convertView.findViewById(R.id.typeTV);
			vh.moneyTV = (TextView) convertView.findViewById(R.id.moneyTV);
			vh.dateTV = (TextView) convertView.findViewById(R.id.dateTV);
			vh.arrowIMG = (ImageView) convertView.findViewById(R.id.arrowIMG);

			vh.bodyLay = (LinearLayout) convertView.findViewById(R.id.bodyLay);
			vh.param1T = (TextView) convertView.findViewById(R.id.param1T);
			vh.param1C = (TextView) convertView.findViewById(R.id.param1C);
			vh.param2T = (TextView) convertView.findViewById(R.id.param2T);
			vh.param2C = (TextView) convertView.findViewById(R.id.param2C);
			vh.param3T = (TextView) convertView.findViewById(R.id.param3T);
			vh.param3C = (TextView) convertView.findViewById(R.id.param3C);
			vh.param4T = (TextView) convertView.findViewById(R.id.param4T);
			vh.param4C = (TextView) convertView.findViewById(R.id.param4C);
			vh.param5T = (TextView) convertView.findViewById(R.id.param5T);
			vh.param5C = (TextView) convertView.findViewById(R.id.param5C);
			vh.param6T = (TextView) convertView.findViewById(R.id.param6T);
			vh.param6C = (TextView) convertView.findViewById(R.id.param6C);
			vh.param7T = (TextView) convertView.findViewById(R.id.param7T);
			vh.param7C = (TextView) convertView.findViewById(R.id.param7C);
			vh.param8T = (TextView) convertView.findViewById(R.id.param8T);
			vh.param8C = (TextView) convertView.findViewById(R.id.param8C);
			vh.param9T = (TextView) convertView.findViewById(R.id.param9T);
			vh.param9C = (TextView) convertView.findViewById(R.id.param9C);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		final CX12Bean o = getItem(position);

		// Parsed once with the full timestamp pattern. It is later shown as date only in the
		// header and as date plus minutes in the body.
		Date day = DateTool.strToDate("yyyy-MM-dd HH:mm:ss", o.get_201103());

		// Sign defaults to "+". Code "1" keeps "+", "2" gives "-", and any other value also shows
		// "+".
		String inOrOut = "+";
		if (o.get_201110().equals("1")) {
			// 收入
			inOrOut = "+";
		} else if (o.get_201110().equals("2")) {
			// 支出
			inOrOut = "-";
		}

		String cardNO = "";
		// Masks all but the last four characters: "6222021234567890" becomes "****7890". Values of
		// four characters or fewer are shown whole.
		if (o.get_201115().length() > 4) {
			// 截取最后四位银行卡号
			cardNO = "****"
					+ o.get_201115().substring(o.get_201115().length() - 4);
		} else {
			cardNO = o.get_201115();
		}

		vh.resultTV.setText(o.get_201105());
		vh.typeTV.setText(o.get_201102());
		// The amount goes through Tools.getYuanByFen with the sign in front and "元" appended, for
		// example "-" plus the formatted value plus "元".
		vh.moneyTV.setText(inOrOut + Tools.getYuanByFen(o.get_201104()) + "元");
		// Outgoing amounts are drawn green (#228B22) and incoming ones orange (#FF8000). Since
		// inOrOut is always one of these two, one branch always runs and the recycled colour is
		// always overwritten.
		if (inOrOut.equals("-")) {
			vh.moneyTV.setTextColor(Color.parseColor("#228B22"));
		} else if (inOrOut.equals("+")) {
			vh.moneyTV.setTextColor(Color.parseColor("#FF8000"));
		}
		vh.dateTV.setText(DateTool.dateToStr("yyyy-MM-dd", day));

		// get_201113 is the record's category code and selects the body layout. Codes that match
		// none of the branches fall to the generic final branch.
		if (o.get_201113().equals("01A")) {
			// 充值
			vh.param1T.setText("交易类型:");
			// The type line joins get_201107 and get_201102 with no separator.
			vh.param1C.setText(o.get_201107() + o.get_201102());
			vh.param2T.setText("交易流水号:");
			vh.param2C.setText(o.get_201101());
			vh.param3T.setText("交易时间:");
			vh.param3C.setText(DateTool.dateToStr("yyyy-MM-dd HH:mm", day));
			vh.param4T.setText("充值金额:");
			vh.param4C.setText(Tools.getYuanByFen(o.get_201104()) + "元");
			vh.param5T.setText("交易状态:");
			vh.param5C.setText(o.get_201105());
			vh.param6T.setText("资金渠道:");
			// The card tail follows the channel name directly here, with no space, unlike the
			// other branches.
			vh.param6C.setText(o.get_201112() + cardNO);
			// The fee row appears only when the formatted fee differs from the exact text "0.00".
			// Otherwise rows 7 to 9 are all hidden.
			if (!"0.00".equals(Tools.getYuanByFen(o.get_201118()))) {
				vh.param7T.setText("手续费:");
				vh.param7C.setText(Tools.getYuanByFen(o.get_201118()) + "元");
				vh.param7T.setVisibility(View.VISIBLE);
				vh.param7C.setVisibility(View.VISIBLE);
			} else {
				vh.param7T.setVisibility(View.GONE);
				vh.param7C.setVisibility(View.GONE);
			}
			vh.param8T.setVisibility(View.GONE);
			vh.param8C.setVisibility(View.GONE);
			vh.param9T.setVisibility(View.GONE);
			vh.param9C.setVisibility(View.GONE);
		} else if (o.get_201113().equals("01B")) {
			// Codes 01B, 01C and 04A all fill the body the same way. They list the channel before
			// the status, and the channel is separated from the masked card by a space.
			vh.param1T.setText("交易类型:");
			vh.param1C.setText(o.get_201102());
			vh.param2T.setText("交易流水号:");
			vh.param2C.setText(o.get_201101());
			vh.param3T.setText("交易时间:");
			vh.param3C.setText(DateTool.dateToStr("yyyy-MM-dd HH:mm", day));
			vh.param4T.setText("交易金额:");
			vh.param4C.setText(Tools.getYuanByFen(o.get_201104()) + "元");
			vh.param5T.setText("资金渠道:");
			vh.param5C.setText(o.get_201112() + " " + cardNO);
			vh.param6T.setText("交易状态:");
			vh.param6C.setText(o.get_201105());
			if (!"0.00".equals(Tools.getYuanByFen(o.get_201118()))) {
				vh.param7T.setText("手续费:");
				vh.param7C.setText(Tools.getYuanByFen(o.get_201118()) + "元");
				vh.param7T.setVisibility(View.VISIBLE);
				vh.param7C.setVisibility(View.VISIBLE);
			} else {
				vh.param7T.setVisibility(View.GONE);
				vh.param7C.setVisibility(View.GONE);
			}
			vh.param8T.setVisibility(View.GONE);
			vh.param8C.setVisibility(View.GONE);
			vh.param9T.setVisibility(View.GONE);
			vh.param9C.setVisibility(View.GONE);
		} else if (o.get_201113().equals("01C")) {
			vh.param1T.setText("交易类型:");
			vh.param1C.setText(o.get_201102());
			vh.param2T.setText("交易流水号:");
			vh.param2C.setText(o.get_201101());
			vh.param3T.setText("交易时间:");
			vh.param3C.setText(DateTool.dateToStr("yyyy-MM-dd HH:mm", day));
			vh.param4T.setText("交易金额:");
			vh.param4C.setText(Tools.getYuanByFen(o.get_201104()) + "元");
			vh.param5T.setText("资金渠道:");
			vh.param5C.setText(o.get_201112() + " " + cardNO);
			vh.param6T.setText("交易状态:");
			vh.param6C.setText(o.get_201105());
			if (!"0.00".equals(Tools.getYuanByFen(o.get_201118()))) {
				vh.param7T.setText("手续费:");
				vh.param7C.setText(Tools.getYuanByFen(o.get_201118()) + "元");
				vh.param7T.setVisibility(View.VISIBLE);
				vh.param7C.setVisibility(View.VISIBLE);
			} else {
				vh.param7T.setVisibility(View.GONE);
				vh.param7C.setVisibility(View.GONE);
			}
			vh.param8T.setVisibility(View.GONE);
			vh.param8C.setVisibility(View.GONE);
			vh.param9T.setVisibility(View.GONE);
			vh.param9C.setVisibility(View.GONE);
		} else if (o.get_201113().equals("02A")
				|| o.get_201113().equals("02B")
				|| o.get_201113().equals("02C")) {
			// Codes 02A, 02B and 02C all use get_201114 as the type. It also replaces the header
			// type that was set earlier from get_201102, while get_201102 moves to the last body
			// row. These are the only branches that use all nine rows.
			String tempName = o.get_201114();
			vh.typeTV.setText(tempName);
			vh.param1T.setText("交易类型:");
			vh.param1C.setText(tempName);
			vh.param2T.setText("交易流水号:");
			vh.param2C.setText(o.get_201101());
			vh.param3T.setText("交易时间:");
			vh.param3C.setText(DateTool.dateToStr("yyyy-MM-dd HH:mm", day));
			vh.param4T.setText("交易金额:");
			vh.param4C.setText(Tools.getYuanByFen(o.get_201104()) + "元");
			vh.param5T.setText("交易状态:");
			vh.param5C.setText(o.get_201105());
			vh.param6T.setText("商户订单号:");
			vh.param6C.setText(o.get_201109());
			String shopName = o.get_201108();
			vh.param7T.setText("商户名称:");
			vh.param7C.setText(shopName);
			String goodsName = o.get_201107();
			vh.param8T.setText("商品名称:");
			vh.param8C.setText(goodsName);
			vh.param9T.setText("支付方式:");
			vh.param9C.setText(o.get_201102());
			// All three optional rows are made visible again, because a recycled view may have
			// hidden them for a previous record.
			vh.param7T.setVisibility(View.VISIBLE);
			vh.param7C.setVisibility(View.VISIBLE);
			vh.param8T.setVisibility(View.VISIBLE);
			vh.param8C.setVisibility(View.VISIBLE);
			vh.param9T.setVisibility(View.VISIBLE);
			vh.param9C.setVisibility(View.VISIBLE);
		} else if (o.get_201113().equals("03A")) {
			// 转账转出
			vh.typeTV.setText("账户转出");
			// The header and body type are fixed text here rather than taken from the record. Rows
			// 5 and 6 hold the counterparty contact and the status.
			vh.param1T.setText("交易类型:");
			vh.param1C.setText("账户转出");
			vh.param2T.setText("交易流水号:");
			vh.param2C.setText(o.get_201101());
			vh.param3T.setText("交易时间:");
			vh.param3C.setText(DateTool.dateToStr("yyyy-MM-dd HH:mm", day));
			vh.param4T.setText("交易金额:");
			vh.param4C.setText(Tools.getYuanByFen(o.get_201104()) + "元");
			vh.param5T.setText("对方手机号/邮箱:");
			vh.param5C.setText(o.get_201111());
			vh.param6T.setText("交易状态:");
			vh.param6C.setText(o.get_201105());
			// The counterparty row appears only for a non-null, non-empty get_201119. The first
			// character is replaced by "*", so "ABC" becomes "*BC" and a single-character value
			// becomes just "*".
			if (o.get_201119() != null && !"".equals(o.get_201119())) {
				String realName = o.get_201119();
				realName = "*" + realName.substring(1, realName.length());
				vh.param7T.setText("对方账户:");
				vh.param7C.setText(realName);
				vh.param7T.setVisibility(View.VISIBLE);
				vh.param7C.setVisibility(View.VISIBLE);
			} else {
				vh.param7T.setVisibility(View.GONE);
				vh.param7C.setVisibility(View.GONE);
			}
			vh.param8T.setVisibility(View.GONE);
			vh.param8C.setVisibility(View.GONE);
			vh.param9T.setVisibility(View.GONE);
			vh.param9C.setVisibility(View.GONE);
		} else if (o.get_201113().equals("03B")) {
			// 转账转入
			vh.typeTV.setText("账户转入");
			vh.param1T.setText("交易类型:");
			vh.param1C.setText("账户转入");
			vh.param2T.setText("交易流水号:");
			vh.param2C.setText(o.get_201101());
			vh.param3T.setText("交易时间:");
			vh.param3C.setText(DateTool.dateToStr("yyyy-MM-dd HH:mm", day));
			vh.param4T.setText("交易金额:");
			vh.param4C.setText(Tools.getYuanByFen(o.get_201104()) + "元");
			vh.param5T.setText("对方手机号/邮箱:");
			vh.param5C.setText(o.get_201111());
			vh.param6T.setText("交易状态:");
			vh.param6C.setText(o.get_201105());
			// Same masking and visibility rule as the outgoing transfer branch above.
			if (o.get_201119() != null && !"".equals(o.get_201119())) {
				String realName = o.get_201119();
				realName = "*" + realName.substring(1, realName.length());
				vh.param7T.setText("对方账户:");
				vh.param7C.setText(realName);
				vh.param7T.setVisibility(View.VISIBLE);
				vh.param7C.setVisibility(View.VISIBLE);
			} else {
				vh.param7T.setVisibility(View.GONE);
				vh.param7C.setVisibility(View.GONE);
			}
			vh.param8T.setVisibility(View.GONE);
			vh.param8C.setVisibility(View.GONE);
			vh.param9T.setVisibility(View.GONE);
			vh.param9C.setVisibility(View.GONE);
		} else if (o.get_201113().equals("04A")) {
			// Same layout as 01B and 01C, including the fee rule.
			vh.param1T.setText("交易类型:");
			vh.param1C.setText(o.get_201102());
			vh.param2T.setText("交易流水号:");
			vh.param2C.setText(o.get_201101());
			vh.param3T.setText("交易时间:");
			vh.param3C.setText(DateTool.dateToStr("yyyy-MM-dd HH:mm", day));
			vh.param4T.setText("交易金额:");
			vh.param4C.setText(Tools.getYuanByFen(o.get_201104()) + "元");
			vh.param5T.setText("资金渠道:");
			vh.param5C.setText(o.get_201112() + " " + cardNO);
			vh.param6T.setText("交易状态:");
			vh.param6C.setText(o.get_201105());
			if (!"0.00".equals(Tools.getYuanByFen(o.get_201118()))) {
				vh.param7T.setText("手续费:");
				vh.param7C.setText(Tools.getYuanByFen(o.get_201118()) + "元");
				vh.param7T.setVisibility(View.VISIBLE);
				vh.param7C.setVisibility(View.VISIBLE);
			} else {
				vh.param7T.setVisibility(View.GONE);
				vh.param7C.setVisibility(View.GONE);
			}
			vh.param8T.setVisibility(View.GONE);
			vh.param8C.setVisibility(View.GONE);
			vh.param9T.setVisibility(View.GONE);
			vh.param9C.setVisibility(View.GONE);
		} else if (o.get_201113().equals("05A")) {
			// 退款
			String goodsName = o.get_201107() + o.get_201102();
			// The type joins get_201107 and get_201102, as in the 01A branch. Row 5 shows
			// get_201108 as the refunding merchant, and no fee row is ever shown.
			vh.param1T.setText("交易类型:");
			vh.param1C.setText(goodsName);
			vh.param2T.setText("交易流水号:");
			vh.param2C.setText(o.get_201101());
			vh.param3T.setText("交易时间:");
			vh.param3C.setText(DateTool.dateToStr("yyyy-MM-dd HH:mm", day));
			vh.param4T.setText("退款金额:");
			vh.param4C.setText(Tools.getYuanByFen(o.get_201104()) + "元");
			String shopName = o.get_201108();
			vh.param5T.setText("退款商户:");
			vh.param5C.setText(shopName);
			vh.param6T.setText("退款状态:");
			vh.param6C.setText(o.get_201105());
			vh.param7T.setVisibility(View.GONE);
			vh.param7C.setVisibility(View.GONE);
			vh.param8T.setVisibility(View.GONE);
			vh.param8C.setVisibility(View.GONE);
			vh.param9T.setVisibility(View.GONE);
			vh.param9C.setVisibility(View.GONE);
		} else {
			// Generic layout for any unlisted code. Row 6 is blanked with empty text rather than
			// hidden, so its space stays in the body, while rows 7 to 9 are hidden.
			vh.param1T.setText("交易类型:");
			vh.param1C.setText(o.get_201102());
			vh.param2T.setText("交易流水号:");
			vh.param2C.setText(o.get_201101());
			vh.param3T.setText("交易时间:");
			vh.param3C.setText(DateTool.dateToStr("yyyy-MM-dd HH:mm", day));
			vh.param4T.setText("交易金额:");
			vh.param4C.setText(Tools.getYuanByFen(o.get_201104()) + "元");
			vh.param5T.setText("交易状态:");
			vh.param5C.setText(o.get_201105());
			vh.param6T.setText("");
			vh.param6C.setText("");
			vh.param7T.setVisibility(View.GONE);
			vh.param7C.setVisibility(View.GONE);
			vh.param8T.setVisibility(View.GONE);
			vh.param8C.setVisibility(View.GONE);
			vh.param9T.setVisibility(View.GONE);
			vh.param9C.setVisibility(View.GONE);
		}

		// The body starts collapsed, and the check below decides the final state for this record.
		vh.bodyLay.setVisibility(View.GONE);

		// A match with the stored key expands the body and points the arrow down. Any other record
		// is collapsed with the arrow pointing right, which resets views recycled from the
		// expanded row.
		if (o.get_201101().equals(isOpen)) {
			// 判断是否展开
			vh.bodyLay.setVisibility(View.VISIBLE);
			vh.arrowIMG
					.setImageResource(R.drawable.wopay_arrow_black_bottom);
		} else {
			// 折叠
			vh.bodyLay.setVisibility(View.GONE);
			vh.arrowIMG
					.setImageResource(R.drawable.wopay_arrow_black_right);
		}

		return convertView;
	}

	/**
	 * Caches the header views and the nine body rows of one row view. Each numbered pair is a
	 * label view (T) and its value view (C), and getView fills and toggles them as a pair.
	 */
	private static class ViewHolder {

		// head区域
		public TextView resultTV;
		public TextView typeTV;
		public TextView moneyTV;
		public TextView dateTV;
		public ImageView arrowIMG;
		// body区域
		public LinearLayout bodyLay; // body区域
		public TextView param1T;
		public TextView param1C;
		public TextView param2T;
		public TextView param2C;
		public TextView param3T;
		public TextView param3C;
		public TextView param4T;
		public TextView param4C;
		public TextView param5T;
		public TextView param5C;
		public TextView param6T;
		public TextView param6C;
		public TextView param7T;
		public TextView param7C;
		/**
		 * Rows 8 and 9 are filled only by the 02A/02B/02C branch. Every other branch hides them.
		 */
		public TextView param8T; // 商品
		public TextView param8C;
		public TextView param9T; // 支付方式
		public TextView param9C;
	}
}
