/*
 * Shows FinanceTransInfo transaction records. Each row holds a reformatted timestamp, a direction
 * label with a signed, colored amount, and a result label. Data arrives through setData after
 * construction, so the list stays empty until then, and remove deletes from that same list. Row
 * views are recycled through a ViewHolder kept as each view's tag.
 */
package com.unicom.wopay.finance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.finance.bean.FinanceTransInfo;
import com.unicom.wopay.finance.ui.FormatUtils;
import com.unicom.wopay.utils.DateTool;

import java.util.ArrayList;
import java.util.Date;

public class FinanceTransAdapter extends BaseAdapter{
	@SuppressWarnings("unused")
	private static final String TAG = FinanceTransAdapter.class.getSimpleName();
	private Context ctx;
	private ArrayList<FinanceTransInfo> list;
	private LayoutInflater inflater;
	private String isOpen="";


	public FinanceTransAdapter(Context ctx) {
		super();
		this.ctx = ctx;
		this.inflater = LayoutInflater.from(ctx);
	}
	/**
	 * Keeps the caller's list itself, so remove() also edits the caller's list. The list view
	 * shows changes only after notifyDataSetChanged.
	 */
	public void setData(ArrayList<FinanceTransInfo> datas){
		list = datas;
	}
	
	public void setIsOpen(String open){
		isOpen = open;
	}
	
	public String getIsOpen(){
		return isOpen;
	}

	@Override
	public int getCount() {
		// A null list, as before setData is called, gives zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public FinanceTransInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void remove(int position){
		list.remove(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.wopay_finance_mammon_list_item_trans, null);
			holder = new ViewHolder();
			holder.resultTV = (TextView) convertView.findViewById(R.id.resultTV);
			holder.typeTV = (TextView) convertView.findViewById(R.id.typeTV);
			holder.moneyTV = (TextView) convertView.findViewById(R.id.moneyTV);
			holder.dateTV = (TextView) convertView.findViewById(R.id.dateTV);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		FinanceTransInfo o = getItem(position);
		
		// transTime must follow the yyyyMMddHHmmss pattern; DateTool parses it and renders it
		// again with dots and colons.
		Date day = DateTool.strToDate("yyyyMMddHHmmss", o.transTime);
		
		holder.dateTV.setText(DateTool.dateToStr("yyyy.MM.dd HH:mm:ss",day));
		// Type "01" gets a plus sign and red text. Any other type, not just one other code, gets a
		// minus sign and light gray.
		if(o.type.equals("01")){
			holder.typeTV.setText("投钱");
			holder.moneyTV.setText("+"+FormatUtils.decodeIntegerAmount2(o.amount));
			holder.moneyTV.setTextColor(ctx.getResources().getColor(R.color.wopay_finance_red));
		}else{
			holder.typeTV.setText("收钱");
			holder.moneyTV.setText("-"+FormatUtils.decodeIntegerAmount2(o.amount));
			holder.moneyTV.setTextColor(ctx.getResources().getColor(R.color.wopay_finance_light_gray));
		}
		
		// F maps to the failed text and S to the succeeded text; every other status, including an
		// empty one, shows the in-progress text.
		if(o.status.equals("F")){
			holder.resultTV.setText("交易失败");
		}else if(o.status.equals("S")){
			holder.resultTV.setText("交易成功");
		}else{
			holder.resultTV.setText("交易处理中");
		}
		return convertView;
	}

	private static class ViewHolder {
		public TextView dateTV;
		public TextView moneyTV;
		public TextView resultTV;
		public TextView typeTV;
	}
}
