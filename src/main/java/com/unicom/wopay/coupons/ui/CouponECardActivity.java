/*
 * Lists the user's exchanged cards page by page in a YListView, with pull-to-refresh and automatic
 * load-more. onRefresh resets startpo to page 0 and onLoadMore advances it while TOTALPAGE allows.
 * Each then calls loadECardList, which posts an XML request. The response callback fills the
 * shared mList with CouponECardBean entries, records TOTALPAGE and rebinds the adapter through
 * updateAdapter. Tapping an entry opens CouponECardDetailActivity with that bean as an extra.
 */
package com.unicom.wopay.coupons.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.base.ExtBaseActivity;
import com.unicom.wopay.coupons.adapter.CouponECardAdapter;
import com.unicom.wopay.coupons.bean.CouponECardBean;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.diy.ylistview.YListView;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * The activity itself is the list's refresh, load-more and item-click listener, so all three
 * events are handled by the methods below.
 */
public class CouponECardActivity extends ExtBaseActivity implements YListView.OnRefreshListener, YListView.OnLoadMoreListener, AdapterView.OnItemClickListener {

	private static final String TAG = CouponECardActivity.class.getSimpleName();

	private YListView mCouponList;
	private CouponECardAdapter mAdapter;
	private ArrayList<CouponECardBean> mList = null;
	/**
	 * Shown in place of the list when the server returns no entries or reports that no card is
	 * available.
	 */
	private ImageView mNodataIv;
	//总共有多少页
	private Integer TOTALPAGE;
	//当前页，从0起
	private int startpo = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wopay_coupon_ecard);
		initView();
	}

	private void initView() {
		initView(R.string.wopay_coupon_my_ecard_title);

		mCouponList = (YListView) findViewById(R.id.wopay_coupon_ecard_couponlist);
		mNodataIv = (ImageView) findViewById(R.id.wopay_coupon_ecard_nodata_logo_iv);

		// The list's own empty texts are blanked because mNodataIv covers those cases.
		mCouponList.setNoDataTips("");
		mCouponList.setNoMoreDataTips("");
		mCouponList.setAutoLoadMore(true);

		mAdapter = new CouponECardAdapter(CouponECardActivity.this);
		mList = new ArrayList<CouponECardBean>();
		// The adapter holds the same mList instance that the response callback clears and fills.
		mAdapter.setDataList(mList);

		mCouponList.setAdapter(mAdapter);
		mCouponList.setOnItemClickListener(CouponECardActivity.this);

		mCouponList.setOnRefreshListener(CouponECardActivity.this);
		mCouponList.setOnLoadListener(CouponECardActivity.this);
		mCouponList.doPullRefreshing(true, 500);
	}

	@Override
	public void onLoadMore() {
		// The next page is asked for only while the server's page count has more.
		if (TOTALPAGE == null || startpo + 1 < TOTALPAGE) {
			// Example: with TOTALPAGE 3 and startpo 1, page 2 is asked for; at startpo 2 the check
			// fails and no request is sent. Before the first response TOTALPAGE is null, so any
			// load more is sent.
			startpo++;
			loadECardList();
		}
		// Runs right after the request is queued, before its answer, so the list's load-more state
		// always ends even when no request was sent.
		updateAdapter();
	}

	@Override
	public void onRefresh() {
		// Page 0 makes the response callback clear mList before adding rows.
		startpo = 0;
		loadECardList();
		updateAdapter();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		Intent intent = new Intent(CouponECardActivity.this, CouponECardDetailActivity.class);
		// Positions are offset by one: list position 1 maps to mList index 0.
		intent.putExtra("CouponECardBean", mList.get(position - 1));
		startActivity(intent);
	}

	private void updateAdapter() {
		mAdapter.setDataList(mList);
		mAdapter.notifyDataSetChanged();
		// onComplete ends the list's refreshing or loading state; every callback path reaches it
		// through updateAdapter.
		mCouponList.onComplete();
	}

	private void loadECardList() {
		String mobileNum = prefs.getUserInfo().get_201104();
		String uno = prefs.getUserInfo().get_201101();
		String url = RequestUrlBuild.getUrl_DZJ10(this);
		// The query is fixed to card type "JD" and asks for page startpo of 10 entries: page 0 on
		// refresh, the next page on load more.
		String cardType = "JD";//卡类型
        // Entries per page; together with startpo it decides which slice the server returns.
        int countpo = 10;
		String word = RequestXmlBuild.getXML_DZJ10(CouponECardActivity.this, uno, mobileNum,
				cardType, startpo, countpo);

		XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST, url, word,
				new Response.Listener<XmlPullParser>() {

					@Override
					public void onResponse(XmlPullParser response) {
						closeLoadingDialog();
						
						// Guards against a null list before rows are added.
						if(mList == null) {
							mList = new ArrayList<CouponECardBean>();
						}
						// Page 0 replaces the shown entries; a later page adds to them.
						if (startpo == 0) mList.clear();

						ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);

						if (bean == null) {
							// Steps the page back so the next load more asks again for the page
							// that got no answer.
							if (startpo > 0) startpo--;
							updateAdapter();
							showToast("服务器无响应.");
						} else {
							if (!TextUtils.isEmpty(bean.getResultcode()) && bean.getResultcode().equals("0")) {

								// The visibility choice depends only on this response's row count,
								// whatever page it was for.
								if (bean.getResults().size() == 0) {
									mNodataIv.setVisibility(View.VISIBLE);
									mCouponList.setVisibility(View.GONE);
								} else {
									mNodataIv.setVisibility(View.GONE);
									mCouponList.setVisibility(View.VISIBLE);
								}
								/** E卡列表 */
								for (HashMap<String, String> map : bean.getResults()) {
									// A row carrying 301101 holds the paging data; its 301103
									// value sets TOTALPAGE, which onLoadMore uses as the limit.
									if(!TextUtils.isEmpty(map.get("301101"))) {
										MyLog.e("dzj", "301101===" + map.get("301101"));
										TOTALPAGE = Integer.valueOf(map.get("301103"));
									}
									// Rows with a 201101 value become entries; their 201102,
									// 201104, 201107 and 201108 values fill the type, amount, date
									// and time.
									if (!TextUtils.isEmpty(map.get("201101"))) {
										CouponECardBean info = new CouponECardBean();
										info.setOrderNum(map.get("201101"));
										info.setCardType(map.get("201102"));
										info.setExchageMoney(map.get("201104"));
										info.setExchangeDate(map.get("201107"));
										info.setTime(map.get("201108"));

										mList.add(info);
									}
								}
								updateAdapter();
							} else {
								// This result code also shows the no-data image. The list shows
								// the entries left above, and no toast is shown for it.
								if (startpo > 0) startpo--;
								updateAdapter();
								if("SCM60004".equals(bean.getResultcode())) // 无E卡可用
								{
									mNodataIv.setVisibility(View.VISIBLE);
									mCouponList.setVisibility(View.GONE);
								}
								String msg = "";
								if (!TextUtils.isEmpty(bean.getReason())) {
									msg = bean.getReason();
								}
								if (!TextUtils.isEmpty(msg) && !"SCM60004".equals(bean.getResultcode())) {
									showToast(msg);
								}
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						closeLoadingDialog();
						String str = VolleyErrorHelper.getMessage(error);

						String msg = HttpState.getHttpStateMap().get(str);

						// For these two error keys, the text from the HttpState map is replaced by
						// a string resource.
						if ("NetworkError".equals(str) || "GenericError".equals(str)) {
							msg = getString(R.string.wopay_comm_network_not_power_pull);
						}
						// Called on failure as well, so the list's refresh or load-more state is
						// ended. A failed page is asked for again on the next load more.
						if (startpo > 0) startpo--;
						updateAdapter();

						showToast(msg);
					}
				});

		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}

}
