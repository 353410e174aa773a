/*
 * Shows one held finance asset, passed in as the serializable "assets" extra: amount, revenue,
 * yield and due date, with titles switched for redeemed holdings. The detail and protocol rows
 * open FinanceProductProtocolActivity. For the protocol row, a URL is built from the asset plus a
 * masked user name and ID number read from preferences. dueTime is parsed as yyyyMMddHHmmss and
 * reformatted, and the raw text is shown if parsing fails. The lifecycle overrides only log, and
 * on destroy the loading dialog is closed.
 */
package com.unicom.wopay.finance.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.finance.bean.FinanceAssetsInfo;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.net.RequestUrlBuild;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FinanceAssetsDetailActivity extends BaseExActivity 
{
	private static final String TAG = FinanceAssetsDetailActivity.class.getSimpleName();
	
	ListView productDetailLv;
	TextView totalAmountTv;
	TextView expectedRevenueTv;
	TextView expectedRevenueTitleTv;
	TextView dueTimeTv;
	TextView dueTimeTitleTv;
	TextView expectedYeildTv;
	TextView detailTv;
	TextView protocolTv;
	
	FinanceAssetsInfo assets=null;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// The layout is set first so the findViewById calls below find its views.
		setContentView(R.layout.wopay_finance_assets_detail);
		super.onCreate(savedInstanceState);
		totalAmountTv=(TextView) findViewById(R.id.wopay_finance_assetsTv);
		expectedRevenueTitleTv=(TextView) findViewById(R.id.wopay_finance_expected_revenue_TitleTv);
		expectedRevenueTv=(TextView) findViewById(R.id.wopay_finance_expected_revenueTv);
		dueTimeTitleTv=(TextView) findViewById(R.id.wopay_finance_param1);
		dueTimeTitleTv.setOnClickListener(this);
		dueTimeTv=(TextView) findViewById(R.id.wopay_finance_param_content1);
		expectedYeildTv=(TextView) findViewById(R.id.wopay_finance_param_content2);
		
		// Clicks on param1 and param2 reach only the base class handling, which hides the
		// keyboard.
		findViewById(R.id.wopay_finance_param2).setOnClickListener(this);
		detailTv=(TextView) findViewById(R.id.wopay_finance_param3);
		detailTv.setOnClickListener(this);
		protocolTv=(TextView) findViewById(R.id.wopay_finance_param4);
		protocolTv.setOnClickListener(this);
		
		// If the extra is missing, assets stays null: no field is filled and initView is not
		// called, so the header stays unbound.
		assets=(FinanceAssetsInfo) getIntent().getSerializableExtra("assets");
		
		if(assets!=null)
		{
			initView(assets.productName);
			totalAmountTv.setText(assets.totalAmount);
			// productSaleStatus must be non-null. "REDEEM" shows the real revenue with the redeem
			// title, and any other value shows the expected revenue with the end-date title.
			if (assets.productSaleStatus.equals("REDEEM")) {
				expectedRevenueTitleTv.setText(R.string.wopay_finance_real_revenue);
				dueTimeTitleTv.setText(R.string.wopay_finance_redeem);
				expectedRevenueTv.setText(assets.realRevenue);
			}else {
				expectedRevenueTitleTv.setText(R.string.wopay_finance_expected_revenue2);
				dueTimeTitleTv.setText(R.string.wopay_finance_end_date2);
				expectedRevenueTv.setText(assets.expectedRevenue);
			}
			expectedYeildTv.setText(assets.yeild);
			// The default date instance is cast to SimpleDateFormat so one object can parse with
			// the 14-digit pattern and then format with the "yyyy.MM.dd" pattern.
			SimpleDateFormat df = (SimpleDateFormat) DateFormat.getDateInstance(); 
	        df.applyPattern("yyyyMMddHHmmss");
	        Date date;
			try {
				date = df.parse(assets.dueTime);
	        	df.applyPattern("yyyy.MM.dd");
	        	dueTimeTv.setText(df.format(date));
			} catch (ParseException e) {
				dueTimeTv.setText(assets.dueTime);
				e.printStackTrace();
			}
		}
		
	}
	
	@Override
	public void onClick(View v) 
	{
		super.onClick(v);
		// The detail row passes the productDetail text as the "protocol" extra, titled with the
		// product name.
		if (v.getId()==R.id.wopay_finance_param3)
		{
			Intent it = new Intent(this, FinanceProductProtocolActivity.class);
			it.putExtra("title", assets.productName);
			it.putExtra("protocol", assets.productDetail);
			startActivity(it);
		}else if (v.getId()==R.id.wopay_finance_param4) {
				// Here the due date is formatted with the year, month and day characters for the
				// protocol page. The raw string is used if parsing fails.
				String dueTime = null;
				SimpleDateFormat df = (SimpleDateFormat) DateFormat.getDateInstance(); 
		        df.applyPattern("yyyyMMddHHmmss");
		        
		        Date date;
				try {
					date = df.parse(assets.dueTime);
					df.applyPattern("yyyy年MM月dd日");
					dueTime = df.format(date);
				} catch (ParseException e) {
					dueTime = assets.dueTime;
					e.printStackTrace();
				}
					
				// 姓名与证件号脱敏
				String nameStr = prefs.getUserInfo().get_201102().substring(0,1);
					
				// Name masking keeps the first character and calls FormatUtils.rightPad with "*"
				// and the full name length. The name must be at least one character long.
				nameStr = FormatUtils.rightPad(nameStr, prefs.getUserInfo().get_201102().length(), "*");
				// ID masking keeps the first 3 characters and pads to the length minus 7 (11 for
				// an 18-character number). The last 4 characters are then appended, so the number
				// needs at least 4 characters.
				String idNoStr = prefs.getUserInfo().get_201111().substring(0, 3);
				idNoStr = FormatUtils.rightPad(idNoStr, prefs.getUserInfo().get_201111().length()-7, "*");
				idNoStr += prefs.getUserInfo().get_201111().substring(prefs.getUserInfo().get_201111().length()-4, prefs.getUserInfo().get_201111().length());
				
			    Intent it=new Intent(this,FinanceProductProtocolActivity.class);
			    it.putExtra("title", assets.productName);
			    // The URL combines the product protocol, masked ID and name, total amount,
			    // formatted due date and product ID. It is logged and sent as the "protocol"
			    // extra.
			    String url = RequestUrlBuild.GetURL_YYWB01(
						FinanceAssetsDetailActivity.this, assets.productProtocol,
						"02", idNoStr, nameStr, assets.totalAmount, dueTime, assets.productId);
			    MyLog.e(TAG, url);
				it.putExtra("protocol", url);
				startActivity(it);
		}
	}
	
	@Override
	public void onStart()
	{
		MyLog.e(TAG, "onStart");
		super.onStart();
		
	}

	@Override
	protected void onResume()
	{
		MyLog.e(TAG, "onResume");
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		MyLog.e(TAG, "onPause");
		super.onPause();
	}

	@Override
	public void onStop()
	{
		MyLog.e(TAG, "onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() 
	{
		MyLog.e(TAG, "onDestroy");
		// Closes the loading dialog so it does not stay attached to a destroyed activity's window.
		closeLoadingDialog();
		super.onDestroy();
	}
	
	
}
