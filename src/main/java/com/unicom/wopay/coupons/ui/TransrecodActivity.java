/*
 * Shows a paged list of coupon transaction records fetched from the server by XML POST requests,
 * covering the span from startDate to endDate as DateTool derives them from the current day with a
 * month offset of -3. onCreate wires a YListView: pull-refresh clears datas and resets pageNO to
 * 1, and load-more raises pageNO, both then calling requestTransRecords. Each successful response
 * appends parsed CouponTransBean rows to datas, which is also handed to the TransAdapter.
 * updateAdapter then posts a redraw that collapses any expanded row and ends the list's loading
 * state. Every failure path steps pageNO back so the next load-more asks for the same page again.
 */
package com.unicom.wopay.coupons.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.base.ExtBaseActivity;
import com.unicom.wopay.coupons.adapter.TransAdapter;
import com.unicom.wopay.coupons.bean.CouponTransBean;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.DateTool;
import com.unicom.wopay.utils.diy.ylistview.YListView;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class TransrecodActivity extends ExtBaseActivity {

	YListView recordlist;
	TransAdapter adapter;
	List<CouponTransBean> datas;
	
	private View mBottomLL;
	
	private View mHeaderLL;

	String startDate;

	String endDate;

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The tapped position is shifted down by one before indexing datas, so list position 1
			// reads datas index 0.
			CouponTransBean bean = datas.get(position - 1);
			String transId = bean.get_201101();
			// Tapping the expanded row collapses it by clearing isOpen; tapping any other row
			// expands that one instead. Because isOpen holds a single id, at most one row is open
			// at a time.
			if (adapter.getIsOpen().equals(transId)) {
				adapter.setIsOpen("");
			} else {
				adapter.setIsOpen(transId);
			}
			adapter.notifyDataSetChanged();

		}
	};

	@Override
	protected void onResume() {
		super.onResume();

	};

	/**
	 * Every response path and the offline refresh path end here, so the list's refresh or load
	 * indicator is always stopped through onComplete. A new Handler posts to the calling thread's
	 * looper, which runs the work after the current callback returns rather than inline.
	 */
	private void updateAdapter() {
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public synchronized void run() {
				adapter.setIsOpen("");
				adapter.setDatas(datas);
				adapter.notifyDataSetChanged();
				recordlist.onComplete();
			}
		});
	}

	/**
	 * query trans recodes
	 */
	private void requestTransRecords() {
		// The phone and user number come from the stored user info and go into every page request.
		final String phone = prefs.getUserInfo().get_201104();
		final String uno = prefs.getUserInfo().get_201101();
		endDate = DateTool.getCurrentDay2();
		startDate = DateTool.convertAddMonth2(endDate, -3);
		String url = RequestUrlBuild.getUrl_DZJ06(this);
		// The request carries pageNO and pageSize, so the server returns the page selected by the
		// refresh or load-more listener.
		String word = RequestXmlBuild.getXML_DZJ06(this, 
				phone, "", "", startDate, endDate, pageNO, pageSize, uno);
		Context context = getApplicationContext();
		XMLHttpClient req = new XMLHttpClient(context, Request.Method.POST, url, word, 
				new Response.Listener<XmlPullParser>() {
			@Override
			public void onResponse(XmlPullParser response) {
				closeLoadingDialog();
				ResponceXmlBean resbean = ResponceXmlAnalyze.analyzeXml(response);
				// A response that cannot be parsed is treated as no response: a toast is shown and
				// the page counter rolls back.
				if (resbean == null) {
					showToast(getString(R.string.wopay_comm_server_not_responding));
					// Example: load-more moved pageNO from 2 to 3, this failure returns it to 2,
					// and the next load-more asks for page 3 again. Page 1 is never decremented.
					if (pageNO > 1) pageNO--;
				} else {
					if (resbean.getResultcode().equals("0")) {
						for (HashMap<String, String> map : resbean.getResults()) {
							// Rows without a 201101 value are skipped, since that value is the id
							// the item click and the adapter's expanded state compare against.
							if(TextUtils.isEmpty(map.get("201101"))){
								continue;
							}
							CouponTransBean record = new CouponTransBean();
							record.set_201101(map.get("201101"));
							record.set_201102(map.get("201102"));
							record.set_201103(map.get("201103"));
							record.set_201104(map.get("201104"));
							record.set_201105(map.get("201105"));
							record.set_201106(map.get("201106"));
							record.set_201107(map.get("201107"));
							record.set_201108(map.get("201108"));
							record.set_201109(map.get("201109"));
							record.set_201110(map.get("201110"));
							record.set_201111(map.get("201111"));
							record.set_201112(map.get("201112"));
							record.set_201113(map.get("201113"));
							record.set_201114(map.get("201114"));
							record.set_201115(map.get("201115"));
							record.set_201116(map.get("201116"));
							record.set_201117(map.get("201117"));
							record.set_201118(map.get("201118"));
							// The list is capped at 50 records and extra rows are dropped. With
							// pageSize 20, page 3 can add only 10, and later pages add none.
							if(datas.size()<50){
								datas.add(record);
							}
						}
						updateAdapter();
					} else {
						@SuppressWarnings("unused")
						String error_hit = getString(R.string.wopay_comm_server_request_error);
						if (!TextUtils.isEmpty(resbean.getReason())) {
							error_hit = resbean.getReason();
						}
						updateAdapter();
						// Result code MKM01014 on the first page hides the header and bottom
						// sections. Any other error, or MKM01014 on a later page, shows them.
						if("MKM01014".equals(resbean.getResultcode()) && pageNO == 1){
							mBottomLL.setVisibility(View.GONE);
							mHeaderLL.setVisibility(View.GONE);
						}else{
							mBottomLL.setVisibility(View.VISIBLE);
							mHeaderLL.setVisibility(View.VISIBLE);
						}
						if (pageNO > 1) pageNO--;
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				closeLoadingDialog();
				// The Volley error is turned into a code, and the code is looked up in HttpState's
				// map for the message. Network and generic errors are replaced by the no-network
				// text.
				String errorCode = VolleyErrorHelper.getMessage(error);
				String errorHit = HttpState.getHttpStateMap().get(errorCode);
				if ("NetworkError".equals(errorCode) || "GenericError".equals(errorCode))
					errorHit = getString(R.string.wopay_comm_network_not_power_pull);
				showToast(errorHit);
				if (pageNO > 1) pageNO--;
				updateAdapter();
			}
		});
		// The request is tagged with this class name when it is added to the application's shared
		// request queue.
		MyApplication.getInstance().addToRequestQueue(req, getClass().getName());
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Page size sent with every request; it also sets how fast the 50-record cap in the response
	 * handler is reached.
	 */
	int pageSize = 20;

	int pageNO = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_coupon_trans_record);
		super.onCreate(savedInstanceState);
		initView("交易记录");
		datas = new ArrayList<CouponTransBean>();
		recordlist = (YListView) findViewById(R.id.coupon_trans_list);
		mBottomLL = findViewById(R.id.wopay_coupon_trans_record_botom);
		mHeaderLL = findViewById(R.id.wopay_coupon_trans_record_head_ll);
		recordlist.setNoDataTips("暂无交易明细");
		recordlist.setNoMoreDataTips("");
		recordlist.setAutoLoadMore(true);
		adapter = new TransAdapter(this);
		adapter.setDatas(datas);
		recordlist.setAdapter(adapter);
		recordlist.setOnItemClickListener(itemClickListener);
		recordlist.setOnRefreshListener(new YListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// When offline, the list keeps its current rows and updateAdapter is still called
				// so the pull-refresh indicator finishes.
				if ( !AndroidTools.isNetworkConnected(TransrecodActivity.this)) {
					showToast(getString(R.string.wopay_comm_network_not_connected));
					updateAdapter();
					return;
				}
				// Old rows are cleared and the page is reset before the request, so a refresh
				// replaces the list instead of appending to it.
				datas.clear();
				adapter.notifyDataSetChanged();
				pageNO = 1;
				requestTransRecords();
				
			}
		});

		// 触发加载更多
		recordlist.setOnLoadListener(new YListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// pageNO is raised before the request is sent, and the response handlers undo this
				// if the load fails.
				pageNO = pageNO + 1;
				requestTransRecords();
			}
		});
		// Starts an initial pull refresh with the 500L argument, which goes through onRefresh and
		// loads page 1.
		recordlist.doPullRefreshing(true, 500L);
	}
}
