/*
 * Turns a list of JHY01Bean records into list rows whose amount, date and status strings come
 * straight from the bean, with no unit or date conversion. The transaction type text sets the
 * sign: subscription and unknown types get "-", while redemption and cancellation get "+". The
 * sign also sets the amount colour. A seven-pair detail panel, including bank name and masked card
 * number, opens only for the record whose JRN_NO equals isOpen. setData stores the caller's list
 * by reference, and getView reuses rows through a ViewHolder kept as the row tag.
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
import com.unicom.wopay.fund.bean.JHY01Bean;

import java.util.ArrayList;

/**
 * 基金账单适配器
 */
public class BillFundListAdapter extends BaseAdapter {

	private static final String TAG = BillFundListAdapter.class
			.getSimpleName();
	
	private LayoutInflater inflater; 
	private Context ctx;
	private ArrayList<JHY01Bean> list;
	/**
	 * The JRN_NO of the expanded row. Any record with that journal number shows its panel.
	 */
	private String isOpen = "";
	
	public BillFundListAdapter(Context ctx) {
		this.ctx = ctx;
		this.inflater = LayoutInflater.from(ctx);
	}

	public void setData(ArrayList<JHY01Bean> datas) {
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
		// Reads the list with no null check, so setData must be called before the list view asks
		// for a count.
		return list.size();
	}

	@Override
	public JHY01Bean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions and shift after remove.
		return position;
	}

	public void remove(int position) {
		// Edits the caller's list and does not notify the view.
		list.remove(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.wopay_money_bill_listview_fund_item,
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
			holder.param6T   = (TextView)   convertView.findViewById(R.id.param6T);
			holder.param6C   = (TextView)   convertView.findViewById(R.id.param6C);
			holder.param7T   = (TextView)   convertView.findViewById(R.id.param7T);
			holder.param7C   = (TextView)   convertView.findViewById(R.id.param7C);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		JHY01Bean bean = getItem(position);
		String type = "";
		String inOrOut = "";
		
		// Compares the type text itself, so a type string with different wording falls to the
		// default branch, which shows the raw text with "-".
		if(bean.getTX_TYP().equals("申购")){
			type  = "申购";
			inOrOut = "-";
		}else if(bean.getTX_TYP().equals("赎回")){
			type  = "赎回";
			inOrOut = "+";
		}else if(bean.getTX_TYP().equals("撤销")){
			type  = "撤销";
			inOrOut = "+";
		}else{
			type  = bean.getTX_TYP();	
			inOrOut = "-";
		}
		
		holder.resultTV.setText(bean.getTX_STS());
		holder.typeTV.setText(type);
		// TX_AMT is shown unchanged, with only the sign and the yuan suffix added.
		holder.moneyTV.setText(inOrOut + bean.getTX_AMT()+ "元");
		//展示时加入正负号
		if(inOrOut.equals("-")){
			holder.moneyTV.setTextColor(Color.parseColor("#228B22"));
		}else if(inOrOut.equals("+")){
			holder.moneyTV.setTextColor(Color.parseColor("#FF8000"));
		}
		holder.dateTV.setText(bean.getTX_DT());
		holder.param1T.setText("交易流水号");
		holder.param1C.setText(bean.getJRN_NO());
		holder.param2T.setText("交易日期");
		holder.param2C.setText(bean.getTX_DT());
		holder.param3T.setText("交易类型");
		holder.param3C.setText(type);
		holder.param4T.setText("交易金额");
		holder.param4C.setText(bean.getTX_AMT()+ "元");
		holder.param5T.setText("交易状态");
		holder.param5C.setText(bean.getTX_STS());
		holder.param6T.setText("银行卡信息");
		// Shows the bank name, four asterisks and the last four characters of CRD_NO; for example,
		// a card number of "12345678" shows as the bank name followed by "****5678". A card number
		// shorter than four characters makes substring throw StringIndexOutOfBoundsException.
		holder.param6C.setText(bean.getBNK_NM()+"****"+bean.getCRD_NO().substring(bean.getCRD_NO().length()-4));
		holder.param7T.setText("交易摘要");
		holder.param7C.setText(bean.getRMK());
		
		holder.bodyLay.setVisibility(View.GONE);
		// Matching on JRN_NO keeps the open panel with its record even when positions change.
		if(bean.getJRN_NO().equals(isOpen)){
			holder.bodyLay.setVisibility(View.VISIBLE);
			holder.arrowIMG.setImageResource(R.drawable.wopay_arrow_black_bottom);
		}else{
			holder.bodyLay.setVisibility(View.GONE);
			holder.arrowIMG.setImageResource(R.drawable.wopay_arrow_black_right);
		}
		
		return convertView;
	}
	
	private static class ViewHolder {
		public TextView resultTV, typeTV, moneyTV, dateTV;
		public TextView param1T,param1C,param2T,param2C,param3T,param3C;
		public TextView param4T,param4C,param5T,param5C;
		public TextView param6T,param6C,param7T,param7C;
		public LinearLayout bodyLay;
		public ImageView arrowIMG;
	}
}
