/*
 * Shows a paged list of finance products fetched from the server as XML, with pull-to-refresh and
 * loading on scroll. loadProductList parses each page into productTotalList, which gathers entries
 * across pages. After each successful page the displayed productList is rebuilt from it with one
 * entry moved to the top, and pageNo advances. The pull, scroll, click and lifecycle callbacks all
 * share the page counters, both lists and the retry layout, and onResume restarts from page one
 * whenever the screen returns. For a logged-in user each product response also starts
 * loadBonusInfo, which hands bonus data to the adapter.
 */
package com.unicom.wopay.finance.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.unicom.wopay.R;
import com.unicom.wopay.finance.adapter.FinanceProductAdapterEx;
import com.unicom.wopay.finance.bean.BonusInfo;
import com.unicom.wopay.finance.bean.FinanceProductInfo;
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

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class FinanceProductMainActivity extends BaseExActivity {
	private static final String TAG = FinanceProductMainActivity.class
			.getSimpleName();
	/**
	 * Passed as the page size of every list request alongside the page number, and kept as a
	 * string like the converted pageNo.
	 */
	private static String PAGE_SIZE = "5";

	/**
	 * Retry layout: shown when a load fails or the device is offline; tapping it reloads the page
	 * in pageNo.
	 */
	LinearLayout errorLl;
	PullToRefreshListView productLv;

	/**
	 * Every entry received since the last restart from page one, in server order, with the fund
	 * and assets entries merged in; later pages append here.
	 */
	ArrayList<FinanceProductInfo> productTotalList = new ArrayList<FinanceProductInfo>();
	/**
	 * The list the adapter displays. It is rebuilt from productTotalList after each successful
	 * page with one entry at index 0, and cleared when loading restarts at page one.
	 */
	ArrayList<FinanceProductInfo> productList = new ArrayList<FinanceProductInfo>();
	FinanceProductAdapterEx adapter;
	/**
	 * The entry moved to the top on the last rebuild. It is the same object held in
	 * productTotalList, so its isTop flag stays set there and fund insertion on later pages skips
	 * it.
	 */
	FinanceProductInfo recommendProduct;

	/**
	 * Set once a pull reaches PULL_TO_REFRESH and consumed on RESET, so only an actual pull
	 * restarts the list.
	 */
	boolean isPulling = false;
	/**
	 * pageNo is the next page to request and advances only after a page returns rows; totalPageNo
	 * comes from the server's paging row and caps loading on scroll. Example: with totalPageNo 3,
	 * pageNo is 4 after three successful loads, so reaching the end no longer requests.
	 */
	int pageNo = 1,totalPageNo=1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base class's onCreate runs with this
		// layout already in place.
		setContentView(R.layout.wopay_finance_main_ex);
		super.onCreate(savedInstanceState);
		initView(R.string.wopay_finance_title_supermarket);

		errorLl = (LinearLayout) findViewById(R.id.wopay_finance_errorLl);
		errorLl.setOnClickListener(this);

		productLv = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView1);
		productLv.setMode(Mode.BOTH);
		adapter = new FinanceProductAdapterEx(this, productList);
		productLv.setAdapter(adapter);

		productLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The position given here counts one row before the adapter's data, so position -
				// 1 indexes productList. A nameless entry in the first row is the assets entry,
				// which is built without a productName.
				if (TextUtils.isEmpty(productList.get(position-1).productName)
						&& position==1) {// 首项无名称时为我的资产
					Intent it = new Intent(FinanceProductMainActivity.this,
							FinanceMyAssetsActivity.class);
					// The assets screen receives the whole accumulated list, not just the
					// reordered displayed one.
					it.putExtra("product", productTotalList);
					startActivity(it);
				} else if (productList.get(position - 1).productName
						.equals(getResources().getString(
								R.string.wopay_finance_little_fund))) {// 小财神
					Intent itt = new Intent(FinanceProductMainActivity.this,
							FinanceMammonAccountActivity.class);
					// Records this screen as the caller in shared application state before the
					// fund-account screen opens, whether it opens directly or after login.
					MyApplication.fundParent = FinanceProductMainActivity.class.getName();
					if (!prefs.getIsLogin()) {
						// Without login the intent is not started but handed to the login dialog
						// together with the target class name.
						showLoginDialog(itt,FinanceMammonAccountActivity.class.getName());
					}else{
						startActivity(itt);
					}
				} else {
					Intent itt = new Intent(FinanceProductMainActivity.this,
							FinanceProductDetailActivity.class);
					itt.putExtra("product", productList.get(position - 1));
					// totalPageNo travels with the product, so the detail screen receives the page
					// count from the last paging row.
					itt.putExtra("totalPage", totalPageNo);
					if (!prefs.getIsLogin()) {
						// While login is pending, the selected product is also kept in shared
						// application state, beside the intent given to the dialog.
						MyApplication.product = productList.get(position - 1);
						showLoginDialog(itt,FinanceProductDetailActivity.class.getName());
					}else{
						startActivity(itt);
					}
				}
			}
		});

		// This replaces the Mode.BOTH set above, so only pulling down from the top is enabled;
		// further pages come from the last-item listener instead.
		productLv.setMode(Mode.PULL_FROM_START);
		productLv.setOnPullEventListener(new OnPullEventListener<ListView>() {

			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
					State state, Mode direction) {
				// A pull that reached PULL_TO_REFRESH restarts from page one once the view returns
				// to RESET. pageNo is reset and the accumulated list cleared, and loadProductList
				// then clears productList because pageNo is 1. A RESET with no prior pull only
				// clears the flag.
				if (state == State.RESET) {
					MyLog.e(TAG, "onPullEvent state RESET");
					if (isPulling) {
						pageNo = 1;
						productTotalList.clear();
						loadProductList();
					}
					isPulling = false;
				} else if (state == State.PULL_TO_REFRESH) {
					MyLog.e(TAG, "onPullEvent state PULL_TO_REFRESH");
					isPulling = true;
				} else if (state == State.OVERSCROLLING) {
					MyLog.e(TAG, "onPullEvent state OVERSCROLLING");
				}
			}
		});
		productLv.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				MyLog.e(TAG, "pageNo=" + Integer.toString(pageNo)
						+ ";totalPageNo=" + Integer.toString(totalPageNo));
				// Requests the next page while pageNo has not passed totalPageNo; each such call
				// shows its own loading dialog.
				if (pageNo <= totalPageNo) {
					loadProductList();
				}
			}
		});

		// Being offline at creation only shows the retry layout; the first load still runs from
		// onResume.
		if (!AndroidTools.isNetworkConnected(this)) {
			errorLl.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Every click routed here rechecks the network first; when offline the retry layout is
		// shown and nothing reloads.
		if (!AndroidTools.isNetworkConnected(this)) {
			errorLl.setVisibility(View.VISIBLE);
		} else {
			if (v.getId() == R.id.wopay_finance_errorLl) {
				// Requests the page in pageNo, which is unchanged after a failed load, so the same
				// page is retried. The retry image then fades out over 500 ms, and the retry
				// layout is hidden when the fade ends.
				this.loadProductList();

				AnimationSet animationSet = new AnimationSet(true);
				AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
				alphaAnimation.setDuration(500);
				alphaAnimation.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						errorLl.setVisibility(View.GONE);
					}
				});
				animationSet.addAnimation(alphaAnimation);
				// fade out the retry image
				View imageView = findViewById(R.id.imageView1);
				imageView.startAnimation(animationSet);
			}
		}

	}

	/**
	 * Appends four fixed entries to productTotalList. The last one sets only a name and a yield,
	 * so its status, type and sale status keep whatever FinanceProductInfo starts with.
	 */
	public void getFinanceProductList() {
		FinanceProductInfo product2 = new FinanceProductInfo();
		product2.productName = "保理产品测试名称";
		product2.productYeild = "13.5%";
		product2.productBeginDate = "2015-02-14";
		product2.productTotalAmount = "200,000,000";
		product2.productDueTime = "365";
		product2.productStatus = "0";

		productTotalList.add(product2);

		FinanceProductInfo product3 = new FinanceProductInfo();
		product3.productName = "保理产品测试名称2";
		product3.productYeild = "12.5%";
		product3.productBeginDate = "2015-02-15";
		product3.productTotalAmount = "800,000,000";
		product3.productDueTime = "320";
		product3.productStatus = "0";

		productTotalList.add(product3);

		FinanceProductInfo product4 = new FinanceProductInfo();
		product4.productName = "保理产品测试3";
		product4.productYeild = "12.5%";
		product4.productBeginDate = "2015-02-16";
		product4.productTotalAmount = "800,000,000";
		product4.productDueTime = "320";
		product4.productStatus = "0";

		productTotalList.add(product4);

		FinanceProductInfo product1 = new FinanceProductInfo();
		product1.productName = "小财神";
		product1.productYeild = "5.55%";
		productTotalList.add(product1);
	}

	/**
	 * Posts one page request built from the user number, pageNo and PAGE_SIZE, and merges the
	 * reply into productTotalList. The request is queued under TAG, and either callback closes the
	 * loading dialog shown here.
	 */
	private void loadProductList() {
		// The adapter list is emptied only when a request starts again from page 1, and is
		// refilled on a successful response.
		if (pageNo == 1) {
			productList.clear();
			adapter.notifyDataSetChanged();
		}
		showLoadingDialog();
		String url = RequestUrlBuild.GetXML_CXA01(this);
		String word = RequestXmlBuild
				.GetXML_CXA01(this, prefs.getUserNumber(),
						Integer.toString(pageNo), PAGE_SIZE);
		XMLHttpClient req = new XMLHttpClient(this, Method.POST, url, word,
				new Listener<XmlPullParser>() {

					@Override
					public void onResponse(XmlPullParser response) {
						closeLoadingDialog();
						// For a logged-in user a bonus request starts on every product response,
						// before parsing and whether or not the page parses.
						if(prefs.getIsLogin()){
							loadBonusInfo();
						}
						// A null bean means the reply could not be parsed; the retry layout and
						// the pull-to-retry tips are shown and pageNo stays the same.
						ResponceXmlBean bean = ResponceXmlAnalyze
								.analyzeXml3(response);

						if (bean == null) {
							errorLl.setVisibility(View.VISIBLE);
							setErrorTips(getResources()
									.getString(
											R.string.wopay_finance_pull_to_retry));
						} else {
							// Only a result code of "0" counts as success; rows are then handled
							// one by one according to the key each row contains.
							if (!TextUtils.isEmpty(bean.getResultcode())
									&& bean.getResultcode().equals("0")) {
								if (bean.getResults() != null
										&& bean.getResults().size() > 0) {
									HashMap<String, String> data;
									for (int i = 0; i < bean.getResults()
											.size(); i++) {
										data = bean.getResults().get(i);
										// The assets row is used only for a logged-in user and
										// only on page one, so later pages do not add it again. It
										// is added only when the amount is non-empty, and its
										// empty type and isTop flag let it be chosen as the top
										// entry.
										if (data.containsKey("201101") && prefs.getIsLogin()) {// 我的资产
											if (pageNo == 1) {
												FinanceProductInfo product = new FinanceProductInfo();
												String totalAssets = data
														.get("201101");
												product.productTotalAmount = FormatUtils
														.decodeIntegerAmount2(totalAssets);
												product.productType = "";// 空类型标识我的资产
												product.isTop = true;

												if (!TextUtils
														.isEmpty(totalAssets)) {
													productTotalList
															.add(product);
												}

												MyLog.e(TAG, "totalAssets:"
														+ totalAssets);
											}
										} else if (data.containsKey("301101")) {// 保理
											// Each row with this key becomes a new entry appended
											// in server order. Amounts and yield pass through
											// FormatUtils decoders, and the other fields are
											// copied as received.
											FinanceProductInfo product = new FinanceProductInfo();
											product.productType = data
													.get("301101");// 产品类型
											product.productId = data
													.get("301102");// 产品代码
											product.productName = data
													.get("301103");// 产品名称
											product.productRevenue = data
													.get("301104");// 提前赎回收益率（年化）
											product.productYeild = FormatUtils
													.decodeYeild(data
															.get("301105"));// 到期收益率（年化）
											product.productBeginDate = data
													.get("301106");// 销售开始日期
											product.productFinishDate = data
													.get("301107");// 销售结束日期
											product.productDueTime = data
													.get("301108");// 投资期限（天）
											product.productStartDate = data
													.get("301109");// 产品起息日期
											product.productEndDate = data
													.get("301110");// 产品到期日期
											product.productAvailableAmount = FormatUtils
													.decodeIntegerAmount(data
															.get("301111"));// 剩余可投资金额（元）
											product.productTotalAmount = FormatUtils
													.decodeIntegerAmount(data
															.get("301112"));// 募集规模（元）
											product.productStatus = data
													.get("301113");// 产品状态
											product.productSaleStatus = data
													.get("301114");// 销售状态
											product.productLeastAmount = FormatUtils
													.decodeIntegerAmount(data
															.get("301116"));// 起投金额（元）
											product.productStepAmount = FormatUtils
													.decodeIntegerAmount(data
															.get("301117"));// 递增金额（元）
											product.productDetail = data
													.get("301118");// 产品详情
											product.productProtocol = data
													.get("301119");// 投资协议
											product.productIsNeedCode = data
													.get("301120");// 是否需要推荐码
											product.productInvitationCode = data
													.get("301121");// 推荐码
											product.productProtocol2 = data
													.get("301122");// 询问函
											product.productFastProtocol = data
													.get("301123");// 快捷支付协议
											productTotalList.add(product);
										} else if (data.containsKey("401101")) {// 基金
											// Earlier fund entries, typed 002, are removed first,
											// so each fund row replaces the one inserted before
											// instead of adding a second entry.
											for(int j=0;j<productTotalList.size();j++){
												if(!TextUtils.isEmpty(productTotalList.get(j).productType) && productTotalList.get(j).productType.equals("002")){
													productTotalList.remove(j);
												}
											}
											
											FinanceProductInfo product = new FinanceProductInfo();
											product.productType = "002";
											product.productId = data
													.get("401101");// 产品代码
											product.productName = data
													.get("401102");// 产品名称
											product.productYeild = FormatUtils
													.decodeDouble(data
															.get("401103"));// 算法收益率
											product.productBeginDate = data
													.get("401104");// 基金成立日期
											product.productTotalAmount = data
													.get("401105");// 资产规模（万元）

											// The protocol values go into static Constants fields,
											// so the latest fund row sets them for any code that
											// reads them.
											Constants.protocolInvest = data
													.get("401107");// 基金申购协议
											Constants.protocolRedeem = data
													.get("401108");// 基金赎回协议
											Constants.protocolLittelFund = data
													.get("401109");// 小财神协议
											Constants.protocolKJ = data
													.get("401110");// 快捷支付协议
											// Entries marked isTop are skipped. Example: with [A
											// status 1 sale ONSALE, B status 0], A is passed and
											// the fund goes in at index 1, giving [A, fund, B]; if
											// no entry qualifies, it is appended. Both status
											// fields are compared with equals, so non-top entries
											// need them set.
											boolean hasInserted = false;
											// 基金插入到首个状态为"0"或销售状态非UNOPEN/ONSALE的产品之前
											for (int j = 0; j < productTotalList
													.size(); j++) {
												if (productTotalList
														.get(j).isTop) {
													continue;
												}
												MyLog.e(TAG,
														"productNameAA1:"
																+ productTotalList
																		.get(j).productName);
												if (productTotalList
														.get(j).productStatus
														.equals("0")) {
													productTotalList.add(j,
															product);
													hasInserted = true;
													MyLog.e(TAG,
															"productNameAA2:"
																	+ productTotalList
																			.get(j).productName);
													break;
												} else {
													if (!productTotalList
															.get(j).productSaleStatus
															.equals("UNOPEN")
															&& !productTotalList
																	.get(j).productSaleStatus
																	.equals("ONSALE")) {
														MyLog.e(TAG,
																"productNameAA4:"
																		+ productTotalList
																				.get(j).productName);
														productTotalList
																.add(j, product);
														hasInserted = true;
														break;
													} else {
														MyLog.e(TAG,
																"productNameAA3:"
																		+ productTotalList
																				.get(j).productName);
													}
												}
											}
											if (!hasInserted) {
												productTotalList.add(product);
											}
											
											for(int j=0;j<productTotalList.size();j++){
												MyLog.e(TAG,
														"productNameAA:"
																+ productTotalList
																		.get(j).productName);
											}

										} else if(data.containsKey("501101")){// 获取分页信息
											// The paging row's value replaces totalPageNo, which
											// bounds loading on scroll and is passed to the detail
											// screen.
											totalPageNo = Integer.parseInt(data.get("501101"));
											MyLog.e(TAG, "totalPageNo:"
													+ totalPageNo);
										}
									}

									// productList is rebuilt from the whole accumulated list, so
									// the adapter shows every page loaded so far as one reordered
									// copy; an empty accumulated list leaves the display empty.
									if (productTotalList.isEmpty()) {
										productList.clear();
									} else if (!prefs.getIsLogin()) {
										// Index 0 remains the pick when nothing matches. Example:
										// [fund, X status 0, Y status 1 sale 02] gives index 2,
										// and productList becomes [Y, fund, X]. Fund entries are
										// skipped by type, so every entry needs a non-null
										// productType here.
										int recommemdFundIndex = 0;
										//未登录情况下，选择首个开放且可认购或申购的非基金产品作为推荐
										for (int i = 0; i < productTotalList
												.size(); i++) {
											MyLog.e(TAG,
													"productName:"
															+ productTotalList
																	.get(i).productName);
											//跳过基金类型
											if (productTotalList.get(i).productType
													.equals("002")) {
												continue;
											}
											
											//产品开放
											if (productTotalList
													.get(i).productStatus
													.equals("1")) {
												//认购或者申购
												if (productTotalList.get(i).productSaleStatus.equals("01") || productTotalList.get(i).productSaleStatus.equals("02")) {
													recommemdFundIndex = i;
													break;
												}
											}
										}
										
										recommendProduct = productTotalList
												.get(recommemdFundIndex);
										// isTop is set on the shared object, so the entry also
										// stays marked in productTotalList and fund insertion on
										// later pages skips it.
										recommendProduct.isTop = true;
										productList.clear();
										productList.addAll(productTotalList);
										productList.remove(recommemdFundIndex);
										productList.add(0, recommendProduct);
									} else {
										// On page one with an assets row, the assets entry is the
										// first isTop entry and moves to index 0; otherwise an
										// entry marked isTop earlier, or failing that index 0, is
										// used.
										int recommemdFundIndex = 0;
										//已登录情况下，将首个置顶项（我的资产）放在最前
										for (int i = 0; i < productTotalList
												.size(); i++) {
											if (productTotalList
													.get(i).isTop) {
												recommemdFundIndex = i;
												break;
											}
										}
										recommendProduct = productTotalList
												.get(recommemdFundIndex);
										recommendProduct.isTop = true;
										productList.clear();
										productList.addAll(productTotalList);
										productList.remove(recommemdFundIndex);
										productList.add(0, recommendProduct);
									}
									// Only this successful path hides the retry layout and
									// advances pageNo; the failure paths below leave pageNo alone,
									// so a retry requests the same page.
									errorLl.setVisibility(View.GONE);
									adapter.notifyDataSetChanged();
									pageNo++;
								} else {
									// A success code with no rows: a server reason is shown as a
									// toast and the retry layout keeps its current visibility;
									// without a reason the retry layout shows the default tips.
									String errorMsg = getResources()
											.getString(
													R.string.wopay_finance_pull_to_retry);
									if (!TextUtils.isEmpty(bean.getReason())) {
										errorMsg = bean.getReason();
										showToast(MessageFormat
												.format(getResources()
														.getString(
																R.string.wopay_finance_pull_to_retry2),
														errorMsg));
									} else {
										errorLl.setVisibility(View.VISIBLE);
										setErrorTips(errorMsg);
									}
								}
							} else {
								// A failure code: with a reason the retry layout is shown and the
								// reason is shown as a toast; without one only the tips text
								// changes, and the layout's visibility stays as it was.
								String errorMsg = getResources()
										.getString(
												R.string.wopay_finance_pull_to_retry);
								if (!TextUtils.isEmpty(bean.getReason())) {
									errorMsg = bean.getReason();
									errorLl.setVisibility(View.VISIBLE);
									showToast(MessageFormat
											.format(getResources()
													.getString(
															R.string.wopay_finance_pull_to_retry2),
													errorMsg));
								} else {
									setErrorTips(errorMsg);
								}
							}
						}

					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A network or HTTP failure only closes the dialog and shows the retry
						// layout; pageNo is unchanged.
						closeLoadingDialog();
						errorLl.setVisibility(View.VISIBLE);
					}
				});

		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}

	/**
	 * Requests the user's bonus using the user number and the stored mobile number stripped of
	 * spaces, then passes the first result row to the adapter. The bonus is cleared first, so rows
	 * show none until a reply arrives. Parse failures, error codes and network errors redraw the
	 * rows with no bonus.
	 */
	private void loadBonusInfo() {
		adapter.setBonus(null);
		String url = RequestUrlBuild.GetURL_CXHB01(this);
		String word = RequestXmlBuild.GetXML_CXHB01(this,
				prefs.getUserNumber(), prefs.getMobile().replace(" ", ""));
		XMLHttpClient req = new XMLHttpClient(this, Method.POST, url, word,
				new Listener<XmlPullParser>() {

					@Override
					public void onResponse(XmlPullParser response) {
						// This also closes the loading dialog, because loadProductList starts this
						// request from its own response.
						closeLoadingDialog();
						ResponceXmlBean bean = ResponceXmlAnalyze
								.analyzeXml(response);
						if (bean == null) {
							adapter.notifyDataSetChanged();
						} else {
							if (!TextUtils.isEmpty(bean.getResultcode())
									&& bean.getResultcode().equals("0")) {
								if (bean.getResults() != null
										&& bean.getResults().size() > 0) {
									// Only the first result row is read; any further rows are
									// ignored.
									HashMap<String, String> data = bean
											.getResults().get(0);
									BonusInfo bonus = new BonusInfo();
									bonus.bonusId = data.get("201101");
									bonus.bonusName = data.get("201102");
									bonus.bonusAmount = data.get("201103");
									adapter.setBonus(bonus);
									adapter.notifyDataSetChanged();
								}
							} else {
								String errorMsg = getResources()
										.getString(
												R.string.wopay_finance_server_is_too_busy);
								if (!TextUtils.isEmpty(bean.getReason())) {
									errorMsg = bean.getReason();
								}
								adapter.notifyDataSetChanged();
							}
						}

					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						closeLoadingDialog();
						// The error text is looked up in the HTTP state map and only logged; the
						// user sees no message.
						String state = VolleyErrorHelper.getMessage(error);
						String errorMsg = HttpState.getHttpStateMap().get(state);
						MyLog.e(TAG, "state:" + state + "===errorMsg:"
								+ errorMsg);
						adapter.notifyDataSetChanged();
					}
				});

		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}

	@Override
	public void onStart() {
		MyLog.e(TAG, "onStart");
		super.onStart();
	}

	@Override
	protected void onResume() {
		MyLog.e(TAG, "onResume");
		// Each time the screen resumes, including right after onCreate, loading restarts at page
		// one with both lists emptied, so pages loaded earlier are dropped and fetched again.
		this.pageNo = 1;
		this.productList.clear();
		this.productTotalList.clear();
		loadProductList();
		super.onResume();
	}

	@Override
	protected void onPause() {
		MyLog.e(TAG, "onPause");
		super.onPause();
	}

	@Override
	public void onStop() {
		MyLog.e(TAG, "onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		MyLog.e(TAG, "onDestroy");
		// Closes the loading dialog so that it does not outlive the activity while a request is
		// still pending.
		this.closeLoadingDialog();
		super.onDestroy();
	}

}
