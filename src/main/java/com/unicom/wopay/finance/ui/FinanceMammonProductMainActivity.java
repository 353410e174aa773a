/*
 * Lists the fund products from a server query, then handles the user tapping next after agreeing
 * to the protocol. That tap triggers a second query for the user's bound bank card, which decides
 * the next screen. loadProductList runs on every onResume and rebuilds mammonProductList, which
 * onClick checks and queryBankCardAndProceed reads. Both requests are XML POSTs queued on the
 * application request queue under TAG, and each opens a loading dialog that its response or error
 * listener closes. With no bound card the flow goes to the card-binding screen; otherwise it goes
 * to the purchase screen with the first card returned.
 */
package com.unicom.wopay.finance.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.finance.bean.FinanceBankInfo;
import com.unicom.wopay.finance.bean.MammonInfo;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.Constants;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class FinanceMammonProductMainActivity extends BaseExActivity {
	private static final String TAG = FinanceMammonProductMainActivity.class
			.getSimpleName();

	/**
	 * Filled only by loadProductList; element 0 is the product handed on to binding or purchase.
	 */
	private ArrayList<MammonInfo> mammonProductList = new ArrayList<MammonInfo>();

	private TextView productNameTv1, yeildTv1;
	private CheckBox agreeCh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_finance_mammon_product_main);
		super.onCreate(savedInstanceState);
		initView(R.string.wopay_finance_little_fund);
		productNameTv1 = (TextView) findViewById(R.id.wopay_finance_mammon_product_nameTv1);
		yeildTv1 = (TextView) findViewById(R.id.wopay_finance_mammon_seven_day_yeildTv1);
		findViewById(R.id.wopay_finance_check_nextBtn).setOnClickListener(this);
		findViewById(R.id.wopay_finance_protocolTv2).setOnClickListener(this);
		agreeCh = (CheckBox) findViewById(R.id.wopay_finance_agreeCbx);
		agreeCh.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.wopay_finance_check_nextBtn) {
			// The guards run in order: no network, then no product loaded yet, and only then the
			// bank card query, so the list is non-empty whenever that query starts.
			if (!AndroidTools.isNetworkConnected(this)) {
				showToast(getString(R.string.wopay_comm_network_not_connected));
			} else if (mammonProductList.isEmpty()) {
				showToast(getString(R.string.wopay_finance_server_is_too_busy));
			} else {
				queryBankCardAndProceed();
			}
		} else if (v.getId() == R.id.wopay_finance_protocolTv2) {
			// Opens the protocol screen with a fixed title and the protocol text held in
			// Constants.
			Intent it = new Intent(this, FinanceProductProtocolActivity.class);
			it.putExtra("title", "小财神业务用户协议");
			it.putExtra("protocol", Constants.protocolLittelFund);
			startActivity(it);
		} else if (v.getId() == R.id.wopay_finance_agreeCbx) {
			// The next button's enabled state follows the checkbox on each click of it; its state
			// before the first click comes from the layout.
			if (agreeCh.isChecked()) {
				findViewById(R.id.wopay_finance_check_nextBtn).setEnabled(true);
			} else {
				findViewById(R.id.wopay_finance_check_nextBtn)
						.setEnabled(false);
			}
		}
	}

	@Override
	protected void onResume() {
		// Reloading here refreshes the products every time the screen returns to the front, for
		// instance after coming back from purchase or binding.
		loadProductList();
		super.onResume();
	}

	/**
	 * 查询产品列表
	 */
	private void loadProductList() {
		showLoadingDialog();

		String url = RequestUrlBuild.GetURL_CXB02(this);
		String word = RequestXmlBuild.GetXML_CXB02(this);

		final XMLHttpClient req = new XMLHttpClient(this, Method.POST, url,
				word, new Response.Listener<XmlPullParser>() {

					@Override
					public void onResponse(XmlPullParser response) {
						closeLoadingDialog();
						ResponceXmlBean bean = ResponceXmlAnalyze
								.analyzeXml(response);

						// A null bean from analyzeXml is treated as a busy server. A result code
						// of "0" means success, and any other code shows the server's reason when
						// one is given.
						if (bean == null) {
							showToast(getResources().getString(
									R.string.wopay_finance_server_is_too_busy));
						} else if (!TextUtils.isEmpty(bean.getResultcode())
								&& bean.getResultcode().equals("0")) {

							// An empty or missing result list returns before clear(), so any list
							// loaded earlier stays in place.
							if (bean.getResults() == null
									|| bean.getResults().size() <= 0) {
								return;
							}
							mammonProductList.clear();
							// Each result row is a map keyed by field codes and is copied into one
							// MammonInfo. The yield and per-million revenue pass through
							// FormatUtils before they are stored.
							for (int i = 0; i < bean.getResults().size(); i++) {
								@SuppressWarnings("unchecked")
								HashMap<String, String> data = bean
										.getResults().get(i);
								MammonInfo mam = new MammonInfo();
								mam.fundCode = data.get("201101");
								mam.productName = data.get("201102");
								mam.productSimpleName = data.get("201103");
								mam.sevendayYeild = FormatUtils.decodeYeild(data
										.get("201104"));
								mam.perMillionRevenue = FormatUtils
										.decodeIntegerAmount(data.get("201105"));
								mam.productId = data.get("201106");
								mammonProductList.add(mam);
							}

							// The name, yield and saved fund code are set only when exactly one
							// product came back. With more than one, the views and prefs keep
							// their previous values, while onClick still uses the first product.
							if (mammonProductList.size() == 1) {
								productNameTv1
										.setText(mammonProductList.get(0).productSimpleName);
								yeildTv1.setText(mammonProductList.get(0).sevendayYeild);
								prefs.setCurrFundCode(mammonProductList.get(0).fundCode);
							}

						} else {
							String errorMsg = getResources().getString(
									R.string.wopay_finance_server_is_too_busy);
							if (!TextUtils.isEmpty(bean.getReason())) {
								errorMsg = bean.getReason();
							}
							showToast(errorMsg);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						closeLoadingDialog();
						// The Volley error message is looked up in HttpState's map to get the text
						// shown to the user, and both values are logged.
						String state = VolleyErrorHelper.getMessage(error);
						String errorMsg = HttpState.getHttpStateMap()
								.get(state);
						MyLog.e(TAG, "state:" + state + "===errorMsg:"
								+ errorMsg);
						showToast(errorMsg);
					}
				});
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}

	/**
	 * 判断是否绑卡，并执行后续操作
	 */
	private void queryBankCardAndProceed() {
		showLoadingDialog();

		// The request carries the user number from prefs, and its reply is parsed with analyzeXml3
		// rather than analyzeXml.
		String url = RequestUrlBuild.GetURL_CXB06(this);
		String word = RequestXmlBuild.GetXML_CXB06(this,
				prefs.getUserNumber());

		final XMLHttpClient req = new XMLHttpClient(this, Method.POST, url,
				word, new Response.Listener<XmlPullParser>() {

					@Override
					public void onResponse(XmlPullParser response) {
						closeLoadingDialog();
						ResponceXmlBean bean = ResponceXmlAnalyze
								.analyzeXml3(response);

						// Server-side failures of this query are shown through setErrorTips,
						// whereas network failures in the error listener below use showToast.
						if (bean == null) {
							setErrorTips(getResources().getString(
									R.string.wopay_finance_server_is_too_busy));
						} else if (!TextUtils.isEmpty(bean.getResultcode())
								&& bean.getResultcode().equals("0")) {
							// A null result list counts as a failure. An empty list is different
							// and means no card is bound.
							if (bean.getResults() == null) {
								String errorMsg = getResources().getString(
										R.string.wopay_finance_server_is_too_busy);
								if (!TextUtils.isEmpty(bean.getReason())) {
									errorMsg = bean.getReason();
								}
								setErrorTips(errorMsg);
							} else if (bean.getResults().size() == 0) {
								// 没有绑卡，跳转到绑卡界面
								Intent it = new Intent(
										FinanceMammonProductMainActivity.this,
										FinanceMammonBankCardBindActivity.class);
								// Both branches read mammonProductList.get(0); onClick starts this
								// query only once a product has loaded. The cast
								// selects the Serializable overload of putExtra.
								it.putExtra("product", (Serializable)mammonProductList.get(0));
								startActivity(it);
							} else {
								// 已经绑卡，跳转到购买界面
								@SuppressWarnings("unchecked")
								HashMap<String, String> data = bean
										.getResults().get(0);
								// Only the first returned card is used; its fields are copied by
								// field code into a FinanceBankInfo, which is passed as the "bank"
								// extra.
								FinanceBankInfo bank = new FinanceBankInfo();
								bank.cardType = data.get("201101");
								bank.bankId = data.get("201102");
								bank.lastBankNo = data.get("201103");
								bank.bankLogo = data.get("201104");
								bank.protocolId = data.get("201106");
								bank.limitedAmount = data.get("201107");
								bank.phoneNum = data.get("201108");
								bank.bankName = data.get("201109");
								Intent it = new Intent(
										FinanceMammonProductMainActivity.this,
										FinanceMammonPurchaseActivity.class);
								it.putExtra("product", (Serializable)mammonProductList.get(0));
								it.putExtra("bank", bank);
								startActivity(it);
							}

						} else {
							String errorMsg = getResources().getString(
									R.string.wopay_finance_server_is_too_busy);
							if (!TextUtils.isEmpty(bean.getReason())) {
								errorMsg = bean.getReason();
							}
							setErrorTips(errorMsg);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						closeLoadingDialog();
						String state = VolleyErrorHelper.getMessage(error);
						String errorMsg = HttpState.getHttpStateMap()
								.get(state);
						MyLog.e(TAG, "state:" + state + "===errorMsg:"
								+ errorMsg);
						showToast(errorMsg);
					}
				});
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}
}
