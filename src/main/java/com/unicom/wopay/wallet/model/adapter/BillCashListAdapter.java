/*
 * Turns a list of CX13Bean records into list rows, each with a status label, a type label, a
 * signed amount, a date, and a detail panel that opens only for the row whose get_201101 serial
 * number equals isOpen. The caller supplies the list through setData and chooses the open row
 * through setIsOpen. The adapter keeps a reference to that list, not a copy, so remove changes the
 * caller's list too. getView reuses rows through a ViewHolder stored as the row tag and rewrites
 * every field on each call, because a recycled row still shows the values of its last record.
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
import com.unicom.wopay.wallet.model.bean.CX13Bean;

import java.util.ArrayList;

/**
 * 零钱账单适配器
 */
public class BillCashListAdapter extends BaseAdapter {

	private static final String TAG = BillCashListAdapter.class
			.getSimpleName();
	
	private LayoutInflater inflater;
	private Context ctx;
	private ArrayList<CX13Bean> list;
	/**
	 * Serial number of the expanded row. Because getView compares each record's get_201101 against
	 * this one value, only records with that serial number show their detail panel.
	 */
	private String isOpen = "";
	
	public BillCashListAdapter(Context ctx) {
		this.ctx = ctx;
		this.inflater = LayoutInflater.from(ctx);
	}

	public void setData(ArrayList<CX13Bean> datas) {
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
		// A null list counts as empty, so the adapter can be attached before setData runs.
		return list == null ? 0 : list.size();
	}

	@Override
	public CX13Bean getItem(int position) {
		// No bounds check; the list view only asks for positions below getCount.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id points to a different record after remove shifts the list.
		return position;
	}

	public void remove(int position) {
		// Later rows move up one position. Nothing here calls notifyDataSetChanged, so the caller
		// must refresh the view.
		list.remove(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// A row is inflated and its views are looked up only when there is no recycled row; the
		// holder tag lets later calls skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.wopay_money_bill_listview_cash_item,
					null);
			holder = new ViewHolder();
			holder.resultTV  = (TextView)   convertView.findViewById(R.id.resultTV);
			holder.typeTV    = (TextView)   convertView.findViewById(R.id.typeTV);
			holder.moneyTV   = (TextView)   convertView.findViewById(R.id.moneyTV);
			holder.dateTV    = (TextView)   convertView.findViewById(R.id.dateTV);
			holder.arrowIMG  = (ImageView)  convertView.findViewById(R.id.arrowIMG);
			holder.bodyLay   = (LinearLayout)convertView.findViewById(R.id.bodyLay);
			holder.param1T   = (TextView)   convertView.findViewById(R.id.param1T);
			holder.param1C   = (TextView)   convertView.findViewById(R.id.param1C);
			holder.param2T   = (TextView)   convertView.findViewById(R.id.param2T);
			holder.param2C   = (TextView)   convertView.findViewById(R.id.param2C);
			holder.param3T   = (TextView)   convertView.findViewById(R.id.param3T);
			holder.param3C   = (TextView)   convertView.findViewById(R.id.param3C);
			holder.param4T   = (TextView)   convertView.findViewById(R.id.param4T);
			holder.param4C   = (TextView)   convertView.findViewById(R.id.param4C);
			holder.param5T   = (TextView)   convertView.findViewById(R.id.param5T);
			holder.param5C   = (TextView)   convertView.findViewById(R.id.param5C);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CX13Bean bean = getItem(position);
		String result = "", type = "", inOrOut = "";
		
		// Maps the single-letter status code to a display label. An unknown code is shown raw; for
		// example, a code of "Z" displays "Z".
		if(bean.get_201105().equals("S")){
			result = "交易成功";
		}else if(bean.get_201105().equals("F")){
			result = "交易失败";			
		}else if(bean.get_201105().equals("C")){
			result = "被冲正";				
		}else if(bean.get_201105().equals("U")){
			result = "预记状态";				
		}else if(bean.get_201105().equals("X")){
			result = "发送失败";				
		}else if(bean.get_201105().equals("T")){
			result = "发送超时";				
		}else if(bean.get_201105().equals("E")){
			result = "其他错误";				
		}else{
			result = bean.get_201105();	
		}
		
		// Picks both the type label and the sign. "01", "07" and "09" get "-"; the other known
		// codes get "+". An unknown code shows as its raw value with "+".
		if(bean.get_201102().equals("01")){
			type  = "圈存";
			inOrOut = "-";
		}else if(bean.get_201102().equals("02")){
			type  = "圈存撤销";
			inOrOut = "+";
		}else if(bean.get_201102().equals("03")){
			type  = "圈提";
			inOrOut = "+";
		}else if(bean.get_201102().equals("04")){
			type  = "消费撤销";
			inOrOut = "+";
		}else if(bean.get_201102().equals("05")){
			type  = "消费退货";
			inOrOut = "+";
		}else if(bean.get_201102().equals("06")){
			type  = "坏卡余额处理";
			inOrOut = "+";
		}else if(bean.get_201102().equals("07")){
			type  = "消费";
			inOrOut = "-";
		}else if(bean.get_201102().equals("09")){
			type  = "查询全部";
			inOrOut = "-";
		}else{
			type  = bean.get_201102();
			inOrOut = "+";
		}
		
		holder.resultTV.setText(result);
		holder.typeTV.setText(type);
		// The sign is prepended to the amount after Tools.getYuanByFen converts it, and the yuan
		// suffix is appended.
		holder.moneyTV.setText(inOrOut + Tools.getYuanByFen(bean.get_201104())+ "元");
		//展示时加入正负号
		if(inOrOut.equals("-")){
			holder.moneyTV.setTextColor(Color.parseColor("#228B22"));
		}else if(inOrOut.equals("+")){
			holder.moneyTV.setTextColor(Color.parseColor("#FF8000"));
		}
		// The yyyyMMdd string from get_201103 is parsed and printed as yyyy-MM-dd. The same
		// conversion fills param4C.
		holder.dateTV.setText(DateTool.dateToStr("yyyy-MM-dd", DateTool.strToDate("yyyyMMdd",bean.get_201103())));
		holder.param1T.setText("交易类型:");
		holder.param1C.setText(type);
		holder.param2T.setText("交易流水号:");
		holder.param2C.setText(bean.get_201101());
		holder.param3T.setText("交易金额:");
		holder.param3C.setText(Tools.getYuanByFen(bean.get_201104())+ "元");
		holder.param4T.setText("交易时间:");
		holder.param4C.setText(DateTool.dateToStr("yyyy-MM-dd", DateTool.strToDate("yyyyMMdd",bean.get_201103())));
		holder.param5T.setText("交易状态:");
		holder.param5C.setText(result);
		
		holder.bodyLay.setVisibility(View.GONE);
		// Matching is by serial number, not position, so the open panel stays with its record
		// after remove or reordering.
		if(bean.get_201101().equals(isOpen)){
			holder.bodyLay.setVisibility(View.VISIBLE);
			holder.arrowIMG.setImageResource(R.drawable.wopay_arrow_black_bottom);
		}else{
			holder.bodyLay.setVisibility(View.GONE);
			holder.arrowIMG.setImageResource(R.drawable.wopay_arrow_black_right);
		}
		
		return convertView;
	}
	
	/**
	 * Caches one row's views so a recycled row can be refilled without looking them up again.
	 */
	private static class ViewHolder {
		public TextView resultTV, typeTV, moneyTV, dateTV;
		public TextView param1T,param1C,param2T,param2C,param3T,param3C;
		public TextView param4T,param4C,param5T,param5C;
		public LinearLayout bodyLay;
		public ImageView arrowIMG;
	}
}
