/*
 * Turns a list of CX12Bean records into list rows. Every record gets the same type label and a "+"
 * sign. The status code from get_201107 sets the header result text and the detail status text,
 * using the same mapping in both places. The get_201101 timestamp is parsed once per row and shown
 * as a date in the header and as date plus time in the detail panel. The detail panel opens only
 * for the record whose get_201103 serial number equals isOpen, which the caller sets with
 * setIsOpen. setData stores the caller's list by reference, and getView reuses rows through a
 * ViewHolder kept as the row tag.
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

/**
 * 代发账单适配器
 */
public class BillDistrListAdapter extends BaseAdapter {

	private static final String TAG = BillDistrListAdapter.class
			.getSimpleName();
	
	private LayoutInflater inflater;
	private Context ctx;
	private ArrayList<CX12Bean> list;
	/**
	 * Holds the get_201103 serial number of the expanded row. Every record carrying that value
	 * shows its panel.
	 */
	private String isOpen = "";
	
	public BillDistrListAdapter(Context ctx) {
		this.ctx = ctx;
		this.inflater = LayoutInflater.from(ctx);
	}

	public void setData(ArrayList<CX12Bean> datas) {
		this.list = datas;
	}
	
	// 设置当前展开项
	public void setIsOpen(String serialNo) {
		this.isOpen = serialNo;
	}
	
	// 获取当前展开项
	public String getIsOpen() {
		return this.isOpen;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter may be attached before setData.
		return list == null ? 0 : list.size();
	}

	@Override
	public CX12Bean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift after remove.
		return position;
	}

	public void remove(int position) {
		// Edits the caller's list directly and does not notify the view, so the caller must
		// refresh it.
		list.remove(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every record is treated as incoming, so the amount always carries this sign.
		final String Income  = "+";   // 收入
		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.wopay_money_bill_listview_account_item,
					null);
			holder = new ViewHolder();
			holder.resultTV   = (TextView)   convertView.findViewById(R.id.resultTV);
			holder.typeTV     = (TextView)   convertView.findViewById(R.id.typeTV);
			holder.moneyTV    = (TextView)   convertView.findViewById(R.id.moneyTV);
			holder.dateTV     = (TextView)   convertView.findViewById(R.id.dateTV);
			holder.arrowIMG   = (ImageView)  convertView.findViewById(R.id.arrowIMG);
			holder.bodyLay    = (LinearLayout)convertView.findViewById(R.id.bodyLay);
			holder.param1T    = (TextView)   convertView.findViewById(R.id.param1T);
			holder.param1C    = (TextView)   convertView.findViewById(R.id.param1C);
			holder.param2T    = (TextView)   convertView.findViewById(R.id.param2T);
			holder.param2C    = (TextView)   convertView.findViewById(R.id.param2C);
			holder.param3T    = (TextView)   convertView.findViewById(R.id.param3T);
			holder.param3C    = (TextView)   convertView.findViewById(R.id.param3C);
			holder.param4T    = (TextView)   convertView.findViewById(R.id.param4T);
			holder.param4C    = (TextView)   convertView.findViewById(R.id.param4C);
			holder.param5T    = (TextView)   convertView.findViewById(R.id.param5T);
			holder.param5C    = (TextView)   convertView.findViewById(R.id.param5C);
			holder.param6T    = (TextView)   convertView.findViewById(R.id.param6T);
			holder.param6C    = (TextView)   convertView.findViewById(R.id.param6C);
			holder.param7T    = (TextView)   convertView.findViewById(R.id.param7T);
			holder.param7C    = (TextView)   convertView.findViewById(R.id.param7C);
			holder.param8T    = (TextView)   convertView.findViewById(R.id.param8T);
			holder.param8C    = (TextView)   convertView.findViewById(R.id.param8C);
			holder.param9T    = (TextView)   convertView.findViewById(R.id.param9T);
			holder.param9C    = (TextView)   convertView.findViewById(R.id.param9C);
			// Detail pairs 7 to 9 are hidden once, when the row is created. Nothing below makes
			// them visible, so recycled rows keep them hidden.
			holder.param7T.setVisibility(View.GONE);
			holder.param7C.setVisibility(View.GONE);
			holder.param8T.setVisibility(View.GONE);
			holder.param8C.setVisibility(View.GONE);
			holder.param9T.setVisibility(View.GONE);
			holder.param9C.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CX12Bean bean = getItem(position);
		// Parsing once lets both the yyyy-MM-dd header and the yyyy-MM-dd HH:mm detail use the
		// same Date. The seconds in the yyyyMMddHHmmss input are not shown.
		Date day = DateTool.strToDate("yyyyMMddHHmmss", bean.get_201101());
		String type = "代发";
		String inOrOut = Income;
		// "0" and "2" both mean processing, "1" means success and "4" means refund. Any other
		// value, including an unknown one, falls to the failure label.
		String statu = bean.get_201107();
		if (statu.equals("0") || statu.equals("2")) {
			holder.resultTV.setText("交易正在处理中");
		} else if (statu.equals("1")) {
			holder.resultTV.setText("交易成功");
		} else if (statu.equals("4")) {
			holder.resultTV.setText("交易退票");
		} else
			holder.resultTV.setText("交易失败");
		
		holder.typeTV.setText(type);
		holder.moneyTV.setText(inOrOut + Tools.getYuanByFen(bean.get_201106())+ "元");
		//展示时加入正负号
		holder.moneyTV.setTextColor(Color.parseColor("#FF8000"));
		holder.dateTV
				.setText(DateTool.dateToStr("yyyy-MM-dd", day));
		holder.param1T.setText("交易类型:");
		holder.param1C.setText("代发");
		holder.param2T.setText("交易流水号:");
		holder.param2C.setText(bean.get_201103());
		holder.param3T.setText("代发时间:");
		holder.param3C.setText(DateTool
				.dateToStr("yyyy-MM-dd HH:mm", day));
		holder.param4T.setText("代发金额:");
		holder.param4C.setText(Tools.getYuanByFen(bean.get_201106())
				+ "元");
		holder.param5T.setText("代发状态:");
		// Repeats the header mapping for the detail status. A change to one mapping must also be
		// made to the other, or header and detail will disagree.
		if (statu.equals("0") || statu.equals("2")) {
			holder.param5C.setText("交易正在处理中");
		} else if (statu.equals("1")) {
			holder.param5C.setText("交易成功");
		} else if (statu.equals("4")) {
			holder.param5C.setText("交易退票");
		} else
			holder.param5C.setText("交易失败");
		holder.bodyLay.setVisibility(View.GONE);
		// The same get_201103 value shown as the serial number in param2C decides which row is
		// expanded.
		if(bean.get_201103().equals(isOpen)){
			holder.bodyLay.setVisibility(View.VISIBLE);
			holder.arrowIMG.setImageResource(R.drawable.wopay_arrow_black_bottom);
		}else{
			holder.bodyLay.setVisibility(View.GONE);
			holder.arrowIMG.setImageResource(R.drawable.wopay_arrow_black_right);
		}
		
		return convertView;
	}
	
	/**
	 * Holds nine detail label/value pairs, of which getView fills the first five.
	 */
	private static class ViewHolder {
		public TextView resultTV, typeTV, moneyTV, dateTV;
		public TextView param1T,param1C,param2T,param2C,param3T,param3C;
		public TextView param4T,param4C,param5T,param5C;
		public TextView param6T,param6C,param7T,param7C;
		public TextView param8T,param8C,param9T,param9C;
		public LinearLayout bodyLay;
		public ImageView arrowIMG;
	}
}
