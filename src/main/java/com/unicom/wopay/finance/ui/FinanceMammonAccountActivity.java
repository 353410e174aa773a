/*
 * Shows one user's account summary for the current fund and routes the user to chart, record,
 * purchase, bind-card and redeem screens. Every figure comes from an XML POST request queued with
 * Volley under this class's tag. On each resume, and after a pull-to-refresh, loadAccountInfo
 * fetches the summary and then always calls loadProductList, so the loading dialog opened by the
 * first request is closed by the second. The fields mammon, currProductCode, totalAmount and tag
 * are shared by the click handler and the response callbacks, and currProductCode is also saved to
 * prefs for the redeem request.
 */
package com.unicom.wopay.finance.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.unicom.wopay.R;
import com.unicom.wopay.finance.bean.FinanceBankInfo;
import com.unicom.wopay.finance.bean.MammonInfo;
import com.unicom.wopay.finance.bean.RevenueInfo;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.Constants;
import com.unicom.wopay.utils.DateTool;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class FinanceMammonAccountActivity extends BaseExActivity {
	private static final String TAG = FinanceMammonAccountActivity.class.getSimpleName();
	private LinearLayout mainLl;
	private TextView yesterdayRevenueTv, totalRevenueTv, totalAmountTv, sevendayYeildTv, perMillinRevenueTv,
			perMonthRevenueTv;
	private PullToRefreshScrollView mPullRefreshScrollView;
	/**
	 * Becomes true when the pull enters PULL_TO_REFRESH, and is cleared on the following RESET
	 * after it has triggered a reload.
	 */
	boolean isPulling = false;

	/**
	 * The single summary object for the account. The CXB01 response fills its figures, and the
	 * CXB02 response fills its fund identity when exactly one product is returned; it is then
	 * passed to the purchase and redeem screens.
	 */
	private MammonInfo mammon = new MammonInfo();
	private ArrayList<MammonInfo> mammonProductList = new ArrayList<MammonInfo>();
	private ArrayList<RevenueInfo> yeildList = new ArrayList<RevenueInfo>();
	private ArrayList<RevenueInfo> revenueList = new ArrayList<RevenueInfo>();
	private ArrayList<FinanceBankInfo> bankList = new ArrayList<FinanceBankInfo>();
	/**
	 * Product code sent with the chart request. It is set from the account response and then
	 * overwritten when the product list has exactly one entry; until a response arrives it keeps
	 * its initial value.
	 */
	private String currProductCode = "";
	/**
	 * Selects which series the chart screen shows: 0 for the seven-day yield views and 1 for the
	 * per-million revenue views. It is set just before loadRevenueChart and forwarded unchanged.
	 */
	private int tag = 0;
	/**
	 * Balance read from the displayed total when the invest button is tapped. The card-list
	 * callback reads it later to choose between the existing-balance and first-purchase flows.
	 */
	private double totalAmount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_finance_mammon_account);
		super.onCreate(savedInstanceState);

		initView(R.string.wopay_finance_mammon);
		Constants.financeEnter = Constants.ENTRENCE_MAIN;
		mainLl = (LinearLayout) findViewById(R.id.wopay_main_layout);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int height = metric.heightPixels;
		LinearLayout.LayoutParams layoutPra = (LinearLayout.LayoutParams) mainLl.getLayoutParams();
		// The main block is sized to 380/480 of the screen height. Multiplying before dividing
		// keeps integer precision: a 1920 px screen gives 1920*380 = 729600, and 729600/480 = 1520
		// px.
		layoutPra.height = height * 380 / 480;
		mainLl.setLayoutParams(layoutPra);

		yesterdayRevenueTv = (TextView) findViewById(R.id.wopay_finance_mammon_yesterday_revenueTv);
		totalRevenueTv = (TextView) findViewById(R.id.wopay_finance_mammon_total_revenueTv);
		totalRevenueTv.setOnClickListener(this);
		totalAmountTv = (TextView) findViewById(R.id.wopay_finance_mammon_total_amountTv);
		sevendayYeildTv = (TextView) findViewById(R.id.wopay_finance_mammon_seven_day_yeildTv);
		sevendayYeildTv.setOnClickListener(this);
		perMonthRevenueTv = (TextView) findViewById(R.id.wopay_finance_mammon_per_month_revenueTv);
		perMonthRevenueTv.setOnClickListener(this);
		perMillinRevenueTv = (TextView) findViewById(R.id.wopay_finance_mammon_per_million_revenueTv);
		perMillinRevenueTv.setOnClickListener(this);

		findViewById(R.id.wopay_finance_mammon_seven_day_yeildTv_title).setOnClickListener(this);
		findViewById(R.id.wopay_finance_mammon_per_million_revenueTv_title).setOnClickListener(this);

		findViewById(R.id.wopay_finance_mammon_yesterday_revenueTv).setOnClickListener(this);
		findViewById(R.id.wopay_finance_mammon_yesterday_revenueTv_title).setOnClickListener(this);

		findViewById(R.id.wopay_finance_mammon_total_amountTv_title).setOnClickListener(this);
		findViewById(R.id.wopay_finance_mammon_total_amountTv).setOnClickListener(this);

		findViewById(R.id.btn_wopay_finance_mammon_invest).setOnClickListener(this);
		findViewById(R.id.btn_wopay_finance_mammon_redeem).setOnClickListener(this);

		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);

		// Only a pull down from the top is allowed, which is the gesture the RESET/PULL_TO_REFRESH
		// handling below expects.
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshScrollView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ScrollView>() {

			@Override
			public void onPullEvent(PullToRefreshBase<ScrollView> refreshView, PullToRefreshBase.State state,
					PullToRefreshBase.Mode direction) {
				if (state == PullToRefreshBase.State.RESET) {
					MyLog.e(TAG, "onPullEvent state RESET");
					// reload only when the reset follows a user pull
					if (isPulling) {
						loadAccountInfo();
					}
					isPulling = false;
				} else if (state == PullToRefreshBase.State.PULL_TO_REFRESH) {
					MyLog.e(TAG, "onPullEvent state PULL_TO_REFRESH");
					// Only this state arms the reload, so a RESET reached by some other route does
					// not refetch.
					isPulling = true;
				} else if (state == PullToRefreshBase.State.OVERSCROLLING) {
					MyLog.e(TAG, "onPullEvent state OVERSCROLLING");
				}

			}

		});
	}

	@Override
	protected void onResume() {
		// Reloading on every resume refreshes the figures after returning from the purchase,
		// redeem or record screens.
		loadAccountInfo();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The network check runs before any dispatch, so offline even the taps that only open
		// local screens are blocked.
		if (!AndroidTools.isNetworkConnected(this)) {
			showToast(getString(R.string.wopay_comm_network_not_connected));
			return;
		}
		if (v.getId() == R.id.wopay_finance_mammon_per_million_revenueTv
				|| v.getId() == R.id.wopay_finance_mammon_per_million_revenueTv_title) {
			tag = 1;
			loadRevenueChart();
		} else if (v.getId() == R.id.wopay_finance_mammon_seven_day_yeildTv
				|| v.getId() == R.id.wopay_finance_mammon_seven_day_yeildTv_title) {
			tag = 0;
			loadRevenueChart();
		} else if (v.getId() == R.id.btn_wopay_finance_mammon_invest) {
			MyLog.e(TAG, "+++++++++++++++++++++++++mammon fundCode22=" + mammon.fundCode);
			// The balance comes from the text shown in the view, which the last successful account
			// response set from totalAssets.
			totalAmount = Double.parseDouble(totalAmountTv.getText().toString());
			// Chooses the flow. A positive balance always goes to the card list. With no balance,
			// a user flag of "1" plus isOpen "0" also goes to the card list; a flag of "1" with
			// any other isOpen opens the product screen; any other flag opens the card-check
			// screen.
			if (totalAmount > 0) {
				loadBankCardsForPurchase();
			} else {
				if (prefs.getUserInfo().get_201107().equals("1")) {
					if (mammon.isOpen.equals("0")) {
						loadBankCardsForPurchase();
					} else {
						Intent it = new Intent(this, FinanceMammonProductMainActivity.class);
						startActivity(it);
					}
				} else {
					Intent it = new Intent(this, FinanceMammonBankCardNoCheckActivity.class);
					startActivity(it);
				}
			}

		} else if (v.getId() == R.id.btn_wopay_finance_mammon_redeem) {
			loadMasterCardForRedeem();
		} else if (v.getId() == R.id.wopay_finance_mammon_total_revenueTv
				|| v.getId() == R.id.wopay_finance_mammon_total_revenueTv_title
				|| v.getId() == R.id.wopay_finance_mammon_per_month_revenueTv_title
				|| v.getId() == R.id.wopay_finance_mammon_per_month_revenueTv
				|| v.getId() == R.id.wopay_finance_mammon_yesterday_revenueTv_title
				|| v.getId() == R.id.wopay_finance_mammon_yesterday_revenueTv) {
			// Revenue-related views open the records screen with tag 0; the total-amount views
			// below use tag 1.
			Intent it = new Intent(this, FinanceMammonRecordsActivity.class);
			it.putExtra("tag", 0);
			startActivity(it);
		} else if (v.getId() == R.id.wopay_finance_mammon_total_amountTv_title
				|| v.getId() == R.id.wopay_finance_mammon_total_amountTv) {
			Intent it = new Intent(this, FinanceMammonRecordsActivity.class);
			it.putExtra("tag", 1);
			startActivity(it);
		}
	}

	/**
	 * Fetches the account summary (CXB01). The dialog shown here is closed here only on failure.
	 * On success the chained loadProductList call closes it, including when no rows come back.
	 */
	private void loadAccountInfo() {
		showLoadingDialog();
		String url = RequestUrlBuild.GetUrl_CXB01(this);
		String word = RequestXmlBuild.GetXML_CXB01(this, prefs.getUserNumber());
		XMLHttpClient req = new XMLHttpClient(this, Method.POST, url, word, new Response.Listener<XmlPullParser>() {
			@Override
			public void onResponse(XmlPullParser response) {
				ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
				if (bean == null) {
					showToast(getResources().getString(R.string.wopay_finance_server_is_too_busy));
					closeLoadingDialog();
					return;
				}
				// Success requires the result code to be exactly "0". Otherwise the server's
				// reason is shown, or the generic busy message when there is no reason.
				if (TextUtils.isEmpty(bean.getResultcode()) || !bean.getResultcode().equals("0")) {
					String errorMsg = getResources().getString(R.string.wopay_finance_server_is_too_busy);
					closeLoadingDialog();
					if (!TextUtils.isEmpty(bean.getReason())) {
						errorMsg = bean.getReason();
					}
					showToast(errorMsg);
					return;
				}
				// Only the first result row is read; the keys map positionally onto the summary
				// fields.
				if (bean.getResults() != null && bean.getResults().size() > 0) {
					HashMap<String, String> data = bean.getResults().get(0);
					mammon.yesterdayRevenue = FormatUtils.decodeIntegerAmount(data.get("201101"));
					mammon.totalAssets = FormatUtils.decodeIntegerAmount2(data.get("201102"));
					mammon.totalRevenue = FormatUtils.decodeIntegerAmount2(data.get("201103"));
					mammon.sevendayYeild = FormatUtils.decodeYeild(data.get("201104"));
					mammon.currProductCode = data.get("201105");
					currProductCode = mammon.currProductCode;
					// The code is also persisted because loadMasterCardForRedeem reads it from
					// prefs, not from this field.
					prefs.setCurrFundCode(currProductCode);
					MyLog.e(TAG, "+++++++++++++++++++++++++currProductCode=" + mammon.currProductCode);
					mammon.perMillionRevenue = FormatUtils.decodeIntegerAmount2(data.get("201106"));
					mammon.perMonthRevenue = FormatUtils.decodeIntegerAmount2(data.get("201107"));
					mammon.productItems = data.get("201108");
					mammon.isOpen = data.get("201109");
					yesterdayRevenueTv.setText(mammon.yesterdayRevenue);
					totalRevenueTv.setText(mammon.totalRevenue);
					totalAmountTv.setText(mammon.totalAssets);
					perMonthRevenueTv.setText(mammon.perMonthRevenue);
					// The test compares text, so redeem is disabled only when the formatted total
					// is exactly "0.00".
					if (mammon.totalAssets.equals("0.00")) {
						findViewById(R.id.btn_wopay_finance_mammon_redeem).setEnabled(false);
					} else {
						findViewById(R.id.btn_wopay_finance_mammon_redeem).setEnabled(true);
					}

					// With a yield of "0.00%", the yield and per-million views are not touched
					// here; loadProductList may still fill them when there is a single product.
					// Both branches chain to the product list.
					if (mammon.sevendayYeild.equals("0.00%")) {
						loadProductList();
					} else {
						sevendayYeildTv.setText(mammon.sevendayYeild);
						perMillinRevenueTv.setText(mammon.perMillionRevenue);
						loadProductList();
					}

					MyLog.e(TAG, "+++++++++++++++++++++++++CXB01 mammon fundCode22=" + mammon.fundCode);
				} else {
					// The chain continues even with no summary rows, so the loading dialog still
					// gets closed.
					loadProductList();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				closeLoadingDialog();
				String state = VolleyErrorHelper.getMessage(error);
				// The Volley error is mapped to a message through HttpState's table, keyed by the
				// helper's state string. A state missing from the table yields null.
				String errorMsg = HttpState.getHttpStateMap().get(state);
				MyLog.e(TAG, "state:" + state + "===" + "errorMsg:" + errorMsg);
				showToast(errorMsg);
			}
		});
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}

	/**
	 * Fetches the product list (CXB02). It is called only from loadAccountInfo's success path and
	 * closes the dialog that method opened.
	 */
	private void loadProductList() {
		String url = RequestUrlBuild.GetURL_CXB02(this);
		String word = RequestXmlBuild.GetXML_CXB02(this);
		XMLHttpClient req = new XMLHttpClient(this, Method.POST, url, word, new Response.Listener<XmlPullParser>() {
			@Override
			public void onResponse(XmlPullParser response) {
				closeLoadingDialog();
				ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
				if (bean == null) {
					showToast(getResources().getString(R.string.wopay_finance_server_is_too_busy));
					return;
				}
				if (TextUtils.isEmpty(bean.getResultcode()) || !bean.getResultcode().equals("0")) {
					String errorMsg = getResources().getString(R.string.wopay_finance_server_is_too_busy);
					if (!TextUtils.isEmpty(bean.getReason())) {
						errorMsg = bean.getReason();
					}
					showToast(errorMsg);
					return;
				}
				if (bean.getResults() != null && bean.getResults().size() > 0) {
					// The list is cleared only when new rows arrived, so an empty response leaves
					// the previous list in place.
					mammonProductList.clear();
					for (int i = 0; i < bean.getResults().size(); i++) {
						HashMap<String, String> data = bean.getResults().get(i);
						MammonInfo mam = new MammonInfo();
						mam.fundCode = data.get("201101");
						mam.productName = data.get("201102");
						mam.productSimpleName = data.get("201103");
						mam.sevendayYeild = FormatUtils.decodeYeild(data.get("201104"));
						mam.perMillionRevenue = FormatUtils.decodeIntegerAmount2(data.get("201105"));
						mam.productId = data.get("201106");
						mammonProductList.add(mam);
					}

					// A product becomes current only when there is exactly one. Its code replaces
					// the one from the account response, both in the field and in prefs, and its
					// yield figures and identity fields are copied into the views and into mammon.
					// With two or more products, nothing is selected here.
					if (mammonProductList.size() == 1) {
						MyLog.e(TAG, "+++++++++++++++++++++++++fundCode=" + mammonProductList.get(0).fundCode);
						currProductCode = mammonProductList.get(0).fundCode;
						prefs.setCurrFundCode(currProductCode);
						sevendayYeildTv.setText(mammonProductList.get(0).sevendayYeild);
						perMillinRevenueTv.setText(mammonProductList.get(0).perMillionRevenue);

						mammon.fundCode = mammonProductList.get(0).fundCode;
						mammon.productName = mammonProductList.get(0).productName;
						mammon.productSimpleName = mammonProductList.get(0).productSimpleName;
						mammon.productId = mammonProductList.get(0).productId;

					}
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				closeLoadingDialog();
				String state = VolleyErrorHelper.getMessage(error);
				String errorMsg = HttpState.getHttpStateMap().get(state);
				MyLog.e(TAG, "state:" + state + "===" + "errorMsg:" + errorMsg);
				showToast(errorMsg);
			}
		});
		MyApplication.getInstance().addToRequestQueue(req, TAG);

	}

	/**
	 * Fetches the chart data (CXB03) for currProductCode, using the separate analyzeXml3 parser.
	 * It opens the chart screen with the series chosen by tag.
	 */
	private void loadRevenueChart() {
		showLoadingDialog();
		String url = RequestUrlBuild.GetURL_CXB03(this);
		String word = RequestXmlBuild.GetXML_CXB03(this, currProductCode);
		XMLHttpClient req = new XMLHttpClient(this, Method.POST, url, word, new Response.Listener<XmlPullParser>() {
			@Override
			public void onResponse(XmlPullParser response) {
				closeLoadingDialog();
				ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml3(response);
				if (bean == null) {
					showToast(getResources().getString(R.string.wopay_finance_server_is_too_busy));
					return;
				}
				if (TextUtils.isEmpty(bean.getResultcode()) || !bean.getResultcode().equals("0")) {
					String errorMsg = getResources().getString(R.string.wopay_finance_server_is_too_busy);
					if (!TextUtils.isEmpty(bean.getReason())) {
						errorMsg = bean.getReason();
					}
					showToast(errorMsg);
					return;
				}

				// Both lists are cleared before the results are checked, so an empty response
				// leaves them empty and opens no chart.
				revenueList.clear();
				yeildList.clear();

				if (bean.getResults() != null && bean.getResults().size() > 0) {
					// results hold revenue rows (301101/301102) and yield rows (401101/401102)
					for (int i = bean.getResults().size() - 1; i >= 0; i--) {
						HashMap<String, String> row = bean.getResults().get(i);
						if (row.containsKey("301101")) {
							RevenueInfo r = new RevenueInfo();
							// An eight-digit year-month-day string is reformatted into a short
							// month.day label for the chart axis.
							Date day = DateTool.strToDate("yyyyMMdd", row.get("301101"));
							r.date = DateTool.dateToStr("MM.dd", day);
							r.revenue = Double.parseDouble(row.get("301102"));
							revenueList.add(r);
						} else {
							RevenueInfo r = new RevenueInfo();
							Date day = DateTool.strToDate("yyyyMMdd", row.get("401101"));
							r.date = DateTool.dateToStr("MM.dd", day);
							r.yeild = Double.parseDouble(row.get("401102"));
							MyLog.e(TAG, "================" + Double.toString(r.yeild));
							yeildList.add(r);
						}

					}

					Intent it = new Intent(FinanceMammonAccountActivity.this, FinanceMammonChartActivity.class);
					it.putExtra("tag", tag);
					Bundle extras = new Bundle();
					// Both lists are always sent, whichever series tag selects. They are this
					// activity's reusable fields, passed as Serializable extras.
					extras.putSerializable("yeild", yeildList);
					extras.putSerializable("revenue", revenueList);
					it.putExtras(extras);
					startActivity(it);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				closeLoadingDialog();
				String state = VolleyErrorHelper.getMessage(error);
				String errorMsg = HttpState.getHttpStateMap().get(state);
				MyLog.e(TAG, "state:" + state + "===" + "errorMsg:" + errorMsg);
				showToast(errorMsg);
			}
		});
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}

	/**
	 * Fetches the user's bound cards (CXB06) and opens the purchase or bind-card screen. The
	 * choice depends on whether any cards were returned and on totalAmount captured at tap time.
	 */
	private void loadBankCardsForPurchase() {
		showLoadingDialog();
		String url = RequestUrlBuild.GetURL_CXB06(this);
		String word = RequestXmlBuild.GetXML_CXB06(this, prefs.getUserNumber());
		XMLHttpClient req = new XMLHttpClient(this, Method.POST, url, word, new Response.Listener<XmlPullParser>() {
			@Override
			public void onResponse(XmlPullParser response) {
				closeLoadingDialog();
				ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
				if (bean == null) {
					showToast(getResources().getString(R.string.wopay_finance_server_is_too_busy));
					return;
				}
				if (TextUtils.isEmpty(bean.getResultcode()) || !bean.getResultcode().equals("0")) {
					String errorMsg = getResources().getString(R.string.wopay_finance_server_is_too_busy);
					if (!TextUtils.isEmpty(bean.getReason())) {
						errorMsg = bean.getReason();
					}
					showToast(errorMsg);
					return;
				}

				if (bean.getResults() != null && bean.getResults().size() > 0) {
					bankList.clear();
					for (int i = 0; i < bean.getResults().size(); i++) {
						HashMap<String, String> data = bean.getResults().get(i);
						FinanceBankInfo bank = new FinanceBankInfo();
						bank.cardType = data.get("201101");
						bank.bankId = data.get("201102");
						bank.lastBankNo = data.get("201103");
						bank.bankLogo = data.get("201104");
						bank.protocolId = data.get("201106");
						bank.limitedAmount = FormatUtils.decodeIntegerAmount(data.get("201107"));
						bank.phoneNum = data.get("201108");
						bank.bankName = data.get("201109");
						bank.isClosed = data.get("201110");
						bank.isMasterCard = data.get("201111");
						bankList.add(bank);
					}
					// With an existing balance, the first card whose isMasterCard and isClosed are
					// both "true" is sent with the purchase. If no card matches, the purchase
					// screen opens without a card; either way the current total is passed along.
					if (totalAmount > 0) {
						Boolean hasMasterCard = false;
						for (int i = 0; i < bankList.size(); i++) {
							if (bankList.get(i).isMasterCard.equals("true") && bankList.get(i).isClosed.equals("true")) {
								hasMasterCard = true;

								Intent it = new Intent(FinanceMammonAccountActivity.this,
										FinanceMammonPurchaseActivity.class);
								// This local shadows the field and re-reads the displayed total,
								// which is the same text parsed in onClick.
								double totalAmount = Double.parseDouble(totalAmountTv.getText().toString());
								it.putExtra("product", mammon);
								it.putExtra("bank", bankList.get(i));
								it.putExtra("totalAmount", totalAmount);
								startActivity(it);

								break;
							}
						}
						if (!hasMasterCard) {
							Intent it = new Intent(FinanceMammonAccountActivity.this,
									FinanceMammonPurchaseActivity.class);
							double totalAmount = Double.parseDouble(totalAmountTv.getText().toString());
							it.putExtra("product", mammon);
							it.putExtra("totalAmount", totalAmount);
							startActivity(it);

						}
					} else {
						// With no balance, the first card in the response order is used and no
						// total is passed.
						Intent it = new Intent(FinanceMammonAccountActivity.this,
								FinanceMammonPurchaseActivity.class);
						it.putExtra("product", mammon);
						it.putExtra("bank", bankList.get(0));
						startActivity(it);
					}

				} else if (bean.getResults() != null && bean.getResults().size() == 0) {

					// With no cards at all, a user with a balance still goes to purchase without a
					// card, and a user without one is sent to bind a card. If results are null,
					// neither branch runs and only the dialog is closed.
					if (totalAmount > 0) {
						Intent it = new Intent(FinanceMammonAccountActivity.this,
								FinanceMammonPurchaseActivity.class);
						double totalAmount = Double.parseDouble(totalAmountTv.getText().toString());
						it.putExtra("product", mammon);
						it.putExtra("totalAmount", totalAmount);
						startActivity(it);
					} else {
						Intent it = new Intent(FinanceMammonAccountActivity.this,
								FinanceMammonBankCardBindActivity.class);
						it.putExtra("product", mammon);
						startActivity(it);
					}

				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				closeLoadingDialog();
				String state = VolleyErrorHelper.getMessage(error);
				String errorMsg = HttpState.getHttpStateMap().get(state);
				MyLog.e(TAG, "state:" + state + "===" + "errorMsg:" + errorMsg);
				showToast(errorMsg);
			}
		});
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}

	/**
	 * Fetches the card used for redemption (CXB09). The fund code comes from prefs, which holds
	 * the last value saved by loadAccountInfo or loadProductList.
	 */
	private void loadMasterCardForRedeem() {
		showLoadingDialog();
		String url = RequestUrlBuild.GetURL_CXB09(this);
		String word = RequestXmlBuild.GetXML_CXB09(this, prefs.getUserNumber(), prefs.getCurrFundCode());
		XMLHttpClient req = new XMLHttpClient(this, Method.POST, url, word, new Response.Listener<XmlPullParser>() {
			@Override
			public void onResponse(XmlPullParser response) {
				closeLoadingDialog();
				ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
				if (bean == null) {
					showToast(getResources().getString(R.string.wopay_finance_server_is_too_busy));
					return;
				}
				if (TextUtils.isEmpty(bean.getResultcode()) || !bean.getResultcode().equals("0")) {
					String errorMsg = getResources().getString(R.string.wopay_finance_server_is_too_busy);
					if (!TextUtils.isEmpty(bean.getReason())) {
						errorMsg = bean.getReason();
					}
					showToast(errorMsg);
					return;
				}
				if (bean.getResults() != null && bean.getResults().size() > 0) {

					// Only the first row is used, and limitedAmount below is kept as the raw
					// string, whereas the purchase path decodes it.
					HashMap<String, String> data = bean.getResults().get(0);

					FinanceBankInfo bank = new FinanceBankInfo();
					bank.cardType = data.get("201101");
					bank.bankId = data.get("201102");
					bank.lastBankNo = data.get("201103");
					bank.bankLogo = data.get("201104");
					bank.protocolId = data.get("201106");
					bank.limitedAmount = data.get("201107");
					bank.phoneNum = data.get("201108");
					bank.bankName = data.get("201109");

					Intent it = new Intent(FinanceMammonAccountActivity.this, FinanceMammonRedeemActivity.class);
					// The amount passed is the formatted totalAssets string from the last account
					// response.
					it.putExtra("amount", mammon.totalAssets);
					it.putExtra("bank", bank);
					startActivity(it);

				} else {
					// When no card row comes back, a fixed message is shown and no screen opens.
					showToast("没有添加主卡");
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				closeLoadingDialog();
				String state = VolleyErrorHelper.getMessage(error);
				String errorMsg = HttpState.getHttpStateMap().get(state);
				MyLog.e(TAG, "state:" + state + "===" + "errorMsg:" + errorMsg);
				showToast(errorMsg);
			}
		});
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}
}
