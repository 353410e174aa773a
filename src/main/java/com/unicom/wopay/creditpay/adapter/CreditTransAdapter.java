/*
 * Binds CX12Bean credit transactions to rows with a summary section and an expandable detail
 * section. A row shows its details and a down arrow only when its 201101 value equals isOpen;
 * every other row hides them and shows a right arrow. Views are inflated once per recycled row and
 * reused through a ViewHolder in the tag. Because of that reuse, getView sets visibility, arrow,
 * colour and text on every call so that no state is left over from an earlier row.
 */
package com.unicom.wopay.creditpay.adapter;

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

public class CreditTransAdapter extends BaseAdapter {
	
	private LayoutInflater inflater; 
	private ArrayList<CX12Bean> list;
	/**
	 * An empty string means no row is expanded; otherwise it holds the 201101 value of the one
	 * open row.
	 */
	private String isOpen = "";
	private Context context;
	
	public CreditTransAdapter() {
	}
	
	

	public CreditTransAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	/**
	 * Must be called before the adapter is attached, because getCount calls list.size() without a
	 * null check.
	 */
	public void setData(ArrayList<CX12Bean> data) {
		this.list = data;
	}
	
	public void setIsOpen(String isOpen){
		this.isOpen = isOpen;
	}
	
	public String getIsOpen(){
		return isOpen;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CX12Bean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.wopay_credit_pay_list_listitem, null);
			holder = new ViewHolder();
			//top item
			holder.top_transtate = (TextView) convertView.findViewById(R.id.credit_trans_state_top_tv);
			holder.top_type = (TextView) convertView.findViewById(R.id.credit_tran_type_top_tv);
			holder.top_sum = (TextView) convertView.findViewById(R.id.credit_trans_sum_top_tv);
			holder.top_date = (TextView) convertView.findViewById(R.id.credit_tran_date_top_tv);
			holder.arrowIMG = (ImageView) convertView.findViewById(R.id.credit_pay_list_listitem_detail_iv);
			//bottom item
			holder.bodyLay = (LinearLayout) convertView.findViewById(R.id.credit_pay_list_detail_rl);
			holder.typeval = (TextView) convertView.findViewById(R.id.detail_item_order_type_val_tv);
			holder.flowval = (TextView) convertView.findViewById(R.id.detail_item_order_flow_val_tv);
			holder.dateval = (TextView) convertView.findViewById(R.id.detail_item_order_date_val_tv);
			holder.sumval = (TextView) convertView.findViewById(R.id.detail_item_order_sum_val_tv);
			holder.transtateval = (TextView) convertView.findViewById(R.id.detail_item_tran_state_val_tv);
			holder.orderval = (TextView) convertView.findViewById(R.id.detail_item_order_number_val_tv);
			holder.corpval = (TextView) convertView.findViewById(R.id.detail_item_corp_type_val_tv);
			holder.corpnameval = (TextView) convertView.findViewById(R.id.detail_item_corp_name_val_tv);
			holder.commodityval = (TextView) convertView.findViewById(R.id.detail_item_commodity_name_val_tv);
			holder.paytypeval = (TextView) convertView.findViewById(R.id.detail_item_order_paytype_val_tv);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CX12Bean bean = getItem(position);
		// Field 201103 is parsed once with the full date-time pattern. The summary shows only the
		// day part and the detail shows it down to minutes.
		Date dateT = DateTool.strToDate("yyyy-MM-dd HH:mm:ss",bean.get_201103());
		//top item
		holder.top_transtate.setText(bean.get_201105());
		holder.top_type.setText(bean.get_201114());
		holder.top_date.setText(DateTool.dateToStr("yyyy-MM-dd",dateT));
		//bottom item
		holder.typeval.setText(bean.get_201114());
		holder.flowval.setText(bean.get_201101());
		holder.dateval.setText(DateTool.dateToStr("yyyy-MM-dd HH:mm",dateT));
		//还款显示绿色，其余都为橙色
		if("信用还款".equals(bean.get_201114())){
			holder.top_sum.setTextColor(Color.parseColor("#53A000"));
			holder.top_sum.setText("+"+Tools.getYuanByFen(bean.get_201104())+"元");
		}
		// This condition is the exact opposite of the one above, so every row sets both colour and
		// sign. That matters because a recycled view would otherwise keep the previous row's
		// colour.
		if(!"信用还款".equals(bean.get_201114())){
			holder.top_sum.setTextColor(Color.parseColor("#ff4e00"));
			holder.top_sum.setText("-"+Tools.getYuanByFen(bean.get_201104())+"元");
		}
		holder.sumval.setText(Tools.getYuanByFen(bean.get_201104())+"元");
		holder.transtateval.setText(bean.get_201105());
		holder.orderval.setText(bean.get_201109());
		holder.corpnameval.setText(bean.get_201108());
		holder.commodityval.setText(bean.get_201107());
		holder.paytypeval.setText(bean.get_201102());
		// Field 201101 must be non-null here, since equals is called on it. Both branches set
		// visibility and arrow, so a recycled row that was expanded does not stay open.
		if(bean.get_201101().equals(isOpen)){
			holder.bodyLay.setVisibility(View.VISIBLE);
			holder.arrowIMG.setBackgroundResource(R.drawable.arrow_down);
		}else{
			holder.bodyLay.setVisibility(View.GONE);
			holder.arrowIMG.setBackgroundResource(R.drawable.arrow_right);
		}
		
		return convertView;
	}

	private static class ViewHolder {
		//top item
		TextView top_transtate;
		TextView top_type;
		TextView top_sum;
		TextView top_date;
		//bottom item
		LinearLayout bodyLay;
		TextView typeval;
		TextView flowval;
		TextView dateval;
		TextView sumval; 
		TextView transtateval;
		TextView orderval;
		TextView corpval;
		TextView corpnameval;
		TextView commodityval; 
		TextView paytypeval;
		ImageView arrowIMG; 
	}
}
