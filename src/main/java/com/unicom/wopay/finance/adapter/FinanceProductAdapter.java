/*
 * Binds a list of FinanceProductInfo items to product rows in an Android list view. Each row
 * layout is inflated only when no recycled view is given, and its six TextViews are cached in a
 * ViewHolder stored as the view's tag. getView then fills the row in one of two ways. Type "002"
 * products show the yield with a percent sign, the begin date and the raw total, with the status
 * label hidden. Every other type shows the yield as given, the due time and total through
 * string-resource templates, and a status label whose text, enabled state and yield color depend
 * on productStatus and productSaleStatus.
 */
package com.unicom.wopay.finance.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.finance.bean.FinanceProductInfo;

import java.text.MessageFormat;
import java.util.ArrayList;

public class FinanceProductAdapter extends BaseAdapter{


	/**
	 * Held by reference and not copied, so later changes to the caller's list appear once the list
	 * view redraws; only getCount tolerates null.
	 */
	private ArrayList<FinanceProductInfo> arrayList;
	private Context context;

	public FinanceProductAdapter(Context mycontext, ArrayList<FinanceProductInfo> financeProducts){
		context = mycontext;
		arrayList = financeProducts;
	}

	@Override
	public int getCount() {		
		// A null list gives an empty list view instead of an exception.
		return arrayList != null ? arrayList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Child views are looked up only for a fresh inflation; a recycled view reuses the holder
		// from its tag. That is why both branches below set visibility, text and color explicitly
		// instead of relying on layout defaults.
		if (convertView == null) {
			viewHolder = new ViewHolder();

			// The context must be an Activity, or this cast throws.
			LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
			convertView = layoutInflater.inflate(R.layout.wopay_finance_list_item_product, null);

			viewHolder.productNameTv = (TextView) convertView.findViewById(R.id.wopay_finance_product_nameTv);
			viewHolder.productYeildTitleTv = (TextView) convertView.findViewById(R.id.wopay_finance_yeild_titleTv);
			viewHolder.productYeildTv = (TextView) convertView.findViewById(R.id.wopay_finace_product_yeildTv);
			viewHolder.productDueTimeTv = (TextView) convertView.findViewById(R.id.wopay_finance_product_due_timeTv);
			viewHolder.productTotalAmountTv = (TextView) convertView.findViewById(R.id.wopay_finace_product_collected_amountTv);
			viewHolder.productStatusTv = (TextView) convertView.findViewById(R.id.wopay_finance_product_statusTv);
			convertView.setTag(viewHolder); 
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		FinanceProductInfo financeProducts = arrayList.get(position);
		viewHolder.productNameTv.setText(financeProducts.productName);
		//002类产品显示七日年化收益
		if (financeProducts.productType.equals("002")) {

			// Adds a percent sign, so a yield of 3.5 shows as 3.5%.
			viewHolder.productYeildTv.setText(new StringBuilder().append(financeProducts.productYeild).append("%").toString());
			viewHolder.productDueTimeTv.setText(financeProducts.productBeginDate);
			viewHolder.productTotalAmountTv.setText(financeProducts.productTotalAmount);
			// The label is hidden, not cleared; the other branch sets it back to VISIBLE because
			// this view may be reused for a non-002 row.
			viewHolder.productStatusTv.setVisibility(View.GONE);
			viewHolder.productYeildTitleTv.setText(R.string.wopay_finance_seven_day_yield);	//将文字更改为‘七日年化收益’
			viewHolder.productYeildTv.setTextColor(context.getResources().getColor(R.color.wopay_finance_main_ad1));
		}else {
			viewHolder.productYeildTv.setText(financeProducts.productYeild);	//其他产品不增加%号
			// The resource strings serve as MessageFormat patterns, with the field filling
			// argument {0}.
			viewHolder.productDueTimeTv.setText(MessageFormat.format(context.getResources().getString(R.string.wopay_finance_due_time), financeProducts.productDueTime));
			viewHolder.productTotalAmountTv.setText(MessageFormat.format(context.getResources().getString(R.string.wopay_finance_collected_amount), financeProducts.productTotalAmount));
			viewHolder.productStatusTv.setVisibility(View.VISIBLE);

			// Only productStatus "1" with sale status UNOPEN or ONSALE gets the enabled label and
			// highlight color. Every other combination, including status "1" with any other sale
			// status, gets the same disabled label and dark gray yield.
			if (financeProducts.productStatus.equals("1")) {
				//判断在售状态是否为“特惠标”或“预售”
				if (financeProducts.productSaleStatus.equals("UNOPEN")||financeProducts.productSaleStatus.equals("ONSALE")) {
					viewHolder.productStatusTv.setText("特惠标");
					viewHolder.productStatusTv.setEnabled(true);
					viewHolder.productYeildTv.setTextColor(context.getResources().getColor(R.color.wopay_finance_main_ad1));
				}else {
					viewHolder.productStatusTv.setText("售罄");
					viewHolder.productStatusTv.setEnabled(false);
					viewHolder.productYeildTv.setTextColor(context.getResources().getColor(R.color.wopay_finance_dark_gray));
				}
			}else {
				viewHolder.productStatusTv.setText("售罄");
				viewHolder.productStatusTv.setEnabled(false);
				viewHolder.productYeildTv.setTextColor(context.getResources().getColor(R.color.wopay_finance_dark_gray));
			}

			viewHolder.productYeildTitleTv.setText(R.string.wopay_finance_expected_yield);	//将文字改为‘预期年化收益’
		}

		return convertView;
	}

	/**
	 * Cached child views for one inflated row, attached to that row as its tag.
	 */
	class ViewHolder{
		TextView productNameTv;
		TextView productYeildTitleTv;
		TextView productYeildTv;
		TextView productDueTimeTv;
		TextView productTotalAmountTv;
		TextView productStatusTv;
	}

}
