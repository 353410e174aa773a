/*
 * Alert that confirms redeeming the whole current holding in one step. Cancel, a tap on the root
 * layout and Back each finish the page with result code 39321. Confirm runs the CXB09 query for
 * the user number and current fund code. On success it builds a FinanceBankInfo from the first
 * result row, opens FinanceMammonRedeemActivity with that card and the total amount this page was
 * started with, and finishes with the same 39321.
 */
package com.unicom.wopay.finance.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.finance.bean.FinanceBankInfo;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * 金矿活期一键赎回弹出框页面
 * 
 */
public class FinanceMammonAllRedeemAlertActivity extends BaseExActivity{
	private static final String TAG = FinanceMammonAllRedeemAlertActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) { 
		setContentView(R.layout.wopay_finance_mammon_all_redeem);
		super.onCreate(savedInstanceState);
		
		initView(0);
		findViewById(R.id.wopay_finance_iknowBtn).setOnClickListener(this);
		findViewById(R.id.wopay_finance_cancelBtn).setOnClickListener(this);
		findViewById(R.id.wopay_main_layoutRl).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// A tap on the root layout counts as cancel, so tapping anywhere outside the buttons
		// closes the alert.
		if(v.getId()==R.id.wopay_finance_cancelBtn || v.getId()==R.id.wopay_main_layoutRl){
			setResult(39321);
			finish();
		}else if(v.getId()==R.id.wopay_finance_iknowBtn){
			queryRedeemBankCard();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets the result and finishes, and the key event is still passed on to the
		// superclass afterwards.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			setResult(39321);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 查询可赎回的银行卡信息 CXB09
	 */
	private void queryRedeemBankCard(){

		showLoadingDialog();
		String url = RequestUrlBuild.GetURL_CXB09(FinanceMammonAllRedeemAlertActivity.this);
		String word = RequestXmlBuild.GetXML_CXB09(FinanceMammonAllRedeemAlertActivity.this, prefs.getUserNumber(),prefs.getCurrFundCode());
		XMLHttpClient req = new XMLHttpClient(FinanceMammonAllRedeemAlertActivity.this, 1, url, word, 
				new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {
						closeLoadingDialog();
						ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
						if (bean == null) {
							showToast(FinanceMammonAllRedeemAlertActivity.this.getResources().getString(R.string.wopay_finance_server_is_too_busy));

						} else {

							if (!TextUtils.isEmpty(bean.getResultcode())
									&& bean.getResultcode().equals("0")) {

								// Only the first row is read, even when the server returns several
								// cards.
								if (bean.getResults() != null 
										&& bean.getResults().size() > 0) {

									@SuppressWarnings("unchecked")
									HashMap<String, String> data = bean.getResults().get(0);
									FinanceBankInfo bank = new FinanceBankInfo();
									// Card fields come from keys 201101 to 201109, without 201105.
									// The limit at 201107 is stored exactly as received.
									bank.cardType = data.get("201101");
									bank.bankId = data.get("201102");
									bank.lastBankNo = data.get("201103");
									bank.bankLogo = data.get("201104");
									bank.protocolId = data.get("201106");
									bank.limitedAmount = data.get("201107");
									bank.phoneNum = data.get("201108");
									bank.bankName = data.get("201109");
									
									Intent it=new Intent(FinanceMammonAllRedeemAlertActivity.this,FinanceMammonRedeemActivity.class);
									// The total arrives as a double extra and is passed on as a
									// string. For example, 1234.5 becomes "1234.5", and a missing
									// extra becomes "0.0".
									it.putExtra("amount",Double.toString(getIntent().getDoubleExtra("totalAmount", 0.0)));
									it.putExtra("bank",bank);
									startActivity(it);
									setResult(39321);
									finish();
								}
								else{
									
									//未返回银行卡信息
									setResult(39321);
									finish();
								}

							} else {

								String errorMsg = FinanceMammonAllRedeemAlertActivity.this.getResources().getString(R.string.wopay_finance_server_is_too_busy);
								if (!TextUtils.isEmpty(bean.getReason())) {
									errorMsg = bean.getReason();
								}

								// For a non-zero result code the error is only toasted and the
								// alert stays open, so the user can press confirm again.
								showToast(errorMsg);
							}
						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						closeLoadingDialog();
						String state = VolleyErrorHelper.getMessage(error);
						String errorMsg = HttpState.getHttpStateMap().get(state);
						MyLog.e(TAG, "state:" + state + "===errorMsg:" + errorMsg);
						// A network failure is mapped through HttpState's table and toasted, and
						// the alert stays open.
						showToast(errorMsg);
					}
				});
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}
}
