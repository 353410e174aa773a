/*
 * Extends the product row binding with top rows, all drawn from one inflated layout whose frames
 * getView switches by visibility. An item with isTop set shows a promotional banner when the login
 * flag in shared preferences is false, and a total-assets panel with an optional bonus icon when
 * it is true. Every other item shows the regular product row. Because one view can serve any kind
 * of row, each branch sets every unused frame to GONE. The bonus passed to setBonus decides
 * whether the icon is shown, and it is sent as an Intent extra when the icon is tapped.
 */
package com.unicom.wopay.finance.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.finance.bean.BonusInfo;
import com.unicom.wopay.finance.bean.FinanceProductInfo;
import com.unicom.wopay.finance.ui.FinanceMammonBonusActivity;
import com.unicom.wopay.finance.ui.FormatUtils;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;

import java.text.MessageFormat;
import java.util.ArrayList;

public class FinanceProductAdapterEx extends BaseAdapter{


	private ArrayList<FinanceProductInfo> arrayList;
	private Context context;

	/**
	 * Null means no bonus: the icon is hidden on the next bind and taps on it do nothing.
	 */
	private BonusInfo bonus = null;
	/**
	 * Only stores the value. Visible rows change the icon's visibility the next time getView runs,
	 * while the click handler reads the field at tap time.
	 */
	public void setBonus(BonusInfo b){
		bonus =b;
	}

	protected MySharedPreferences prefs;
	public FinanceProductAdapterEx(Context mycontext, ArrayList<FinanceProductInfo> financeProducts){
		context = mycontext;
		arrayList = financeProducts;
		// Built once from the same context and read again on every bind of a top row.
		prefs = new MySharedPreferences(mycontext);
	}

	@Override
	public int getCount() {		
		// Returns 0 for a null list and the list size otherwise; the size check adds no other
		// case.
		return arrayList != null && arrayList.size() > 0 ? arrayList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order and shift when items move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();

			// The context must be an Activity, or this cast throws.
			LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
			convertView = layoutInflater.inflate(R.layout.wopay_finance_list_item_product_ex, null);
			viewHolder.mainFrame1 = (RelativeLayout) convertView.findViewById(R.id.wopay_finance_main_ad1);
			viewHolder.mainFrame2 = (RelativeLayout) convertView.findViewById(R.id.wopay_finance_main_ad2);
			
			viewHolder.assestsFrame = (RelativeLayout) convertView.findViewById(R.id.wopay_finance_assetsRl);
			viewHolder.productItemFrame = (LinearLayout) convertView.findViewById(R.id.wopay_product_item);
			viewHolder.view1 =  convertView.findViewById(R.id.view1);
			viewHolder.productNameTv1 = (TextView) convertView.findViewById(R.id.wopay_finance_product_name1);
			viewHolder.productYeildTitleTv1 = (TextView) convertView.findViewById(R.id.wopay_finance_expected_yeildTv1);

			viewHolder.productNameTv2 = (TextView) convertView.findViewById(R.id.wopay_finance_product_name2);
			viewHolder.productYeildTitleTv2 = (TextView) convertView.findViewById(R.id.wopay_finance_expected_yeildTv2);

			viewHolder.totalAssets = (TextView) convertView.findViewById(R.id.wopay_finance_total_assetsTv);
			viewHolder.bonusImg = (ImageView) convertView.findViewById(R.id.wopay_finance_bonusImg);
			// The listener is attached once per inflated view and reads the adapter's bonus field
			// when tapped, so it always sends the current bonus, not the one present at inflation.
			// putExtra compiles only because BonusInfo is Serializable or Parcelable.
			viewHolder.bonusImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(bonus != null){							
						Intent it = new Intent(context, FinanceMammonBonusActivity.class);
						it.putExtra("bonus", bonus);
						context.startActivity(it);
					}
				}
			});
			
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
		// Logs the position and product name on every bind.
		MyLog.e("FinanceProductAdapterEx", "positon="+Integer.toString(position)+"name="+financeProducts.productName);
		// Top rows use the banner or assets frames and always hide the product item frame.
		if(financeProducts.isTop){
			// Login state is read on every bind, so a change to it alters the top row the next
			// time the list redraws.
			if(!prefs.getIsLogin()){
				viewHolder.assestsFrame.setVisibility(View.GONE);
				viewHolder.productItemFrame.setVisibility(View.GONE);
				// Type 002 uses the second banner and appends a percent sign, so yield 3.5 shows
				// as 3.5%. Other types use the first banner with the yield unchanged.
				if (financeProducts.productType.equals("002")) {
					viewHolder.mainFrame1.setVisibility(View.GONE);
					viewHolder.mainFrame2.setVisibility(View.VISIBLE);
					viewHolder.productNameTv2.setText(financeProducts.productName);
					viewHolder.productYeildTitleTv2.setText(new StringBuilder().append(financeProducts.productYeild).append("%").toString());
				}else {
					viewHolder.mainFrame1.setVisibility(View.VISIBLE);
					viewHolder.mainFrame2.setVisibility(View.GONE);
					viewHolder.productNameTv1.setText(financeProducts.productName);
					viewHolder.productYeildTitleTv1.setText(financeProducts.productYeild);
				}
			}else {
				viewHolder.mainFrame1.setVisibility(View.GONE);
				viewHolder.mainFrame2.setVisibility(View.GONE);
				viewHolder.productItemFrame.setVisibility(View.GONE);
				viewHolder.assestsFrame.setVisibility(View.VISIBLE);
				// For a logged-in top row, productTotalAmount is shown as the total assets,
				// formatted through FormatUtils.
				viewHolder.totalAssets.setText(FormatUtils.decodeIntegerAmount2(financeProducts.productTotalAmount));
				if(bonus != null){
					viewHolder.bonusImg.setVisibility(View.VISIBLE);
				}else {
					viewHolder.bonusImg.setVisibility(View.GONE);
				}
			}
			
			
			// The divider is hidden for top rows and shown for ordinary rows, since both kinds can
			// reuse the same recycled view.
			viewHolder.view1.setVisibility(View.GONE);
		}else {
			// Ordinary rows hide all three top frames so that a view reused from a top row does
			// not keep showing them.
			viewHolder.mainFrame1.setVisibility(View.GONE);
			viewHolder.mainFrame2.setVisibility(View.GONE);
			viewHolder.assestsFrame.setVisibility(View.GONE);
			viewHolder.productItemFrame.setVisibility(View.VISIBLE);
			viewHolder.view1.setVisibility(View.VISIBLE);
			viewHolder.productNameTv.setText(financeProducts.productName);
			//002类产品显示七日年化收益
			if (financeProducts.productType.equals("002")) {

				viewHolder.productYeildTv.setText(new StringBuilder().append(financeProducts.productYeild).append("%").toString());
				viewHolder.productDueTimeTv.setText(financeProducts.productBeginDate);
				// Type 002 totals go through FormatUtils, while the other branch puts the raw
				// total into the collected-amount template.
				viewHolder.productTotalAmountTv.setText(FormatUtils.decodeIntegerAmount2(financeProducts.productTotalAmount));
				viewHolder.productStatusTv.setVisibility(View.GONE);
				viewHolder.productYeildTitleTv.setText(R.string.wopay_finance_seven_day_yield);	//将文字更改为‘七日年化收益’
				viewHolder.productYeildTv.setTextColor(context.getResources().getColor(R.color.wopay_finance_main_ad1));
			}else {
				viewHolder.productYeildTv.setText(financeProducts.productYeild);	//其他产品不增加%号
				viewHolder.productDueTimeTv.setText(MessageFormat.format(context.getResources().getString(R.string.wopay_finance_due_time), financeProducts.productDueTime));
				viewHolder.productTotalAmountTv.setText(MessageFormat.format(context.getResources().getString(R.string.wopay_finance_collected_amount), financeProducts.productTotalAmount));
				viewHolder.productStatusTv.setVisibility(View.VISIBLE);

				// Only productStatus "1" with sale status UNOPEN or ONSALE gets the enabled label
				// and highlight color. Any other combination gets the disabled label and dark gray
				// yield.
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
		}

		
		
		return convertView;
	}

	/**
	 * Holds the views of all three row kinds, since one inflated layout contains every frame.
	 */
	class ViewHolder{
		LinearLayout productItemFrame;
		RelativeLayout assestsFrame,mainFrame1,mainFrame2;
		ImageView bonusImg;
		View view1;
		TextView productNameTv1,productYeildTitleTv1;
		TextView productNameTv2,productYeildTitleTv2;
		TextView totalAssets;
		
		TextView productNameTv;
		TextView productYeildTitleTv;
		TextView productYeildTv;
		TextView productDueTimeTv;
		TextView productTotalAmountTv;
		TextView productStatusTv;
	}

}
