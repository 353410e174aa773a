/*
 * Shows the user's transactions for the last three months in a pull-to-refresh list that loads
 * more pages on its own. onCreateView wires up the list, adapter and listeners, and
 * onActivityCreated sets the date range and, when online, starts the first refresh 500 ms later. A
 * refresh resets to page 1 and load-more advances pageNO before calling loadData, which posts a
 * CX12 XML request and appends the parsed, filtered rows to list. Every response path calls
 * updateAdapter, and failures step pageNO back, so the next load-more asks for the same page
 * again.
 */
package com.unicom.wopay.wallet.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.DateTool;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.diy.MyToastHelper;
import com.unicom.wopay.utils.diy.ylistview.YListView;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;
import com.unicom.wopay.wallet.model.adapter.BillAccountListAdapter;
import com.unicom.wopay.wallet.model.bean.CX12Bean;

import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * 账单中间的 账户明细
 * 
 */
public class BillAccountFragment extends Fragment {
	/** 日志的TAG */
	private final static String TAG = BillAccountFragment.class
			.getSimpleName();
	View rootView;
	YListView yListView;
	BillAccountListAdapter adapter;
	/**
	 * Rows from every page loaded so far; a refresh clears it and onActivityCreated replaces it.
	 */
	ArrayList<CX12Bean> list;
	MySharedPreferences prefs;
	// region 分页请求
	/** 起始日期 */
	String startDate;
	/** 截止日期 */
	String endDate;
	/** 分页请求信息---每页显示条数 */
	int pageSize = 20;
	/** 分页请求信息---当前页 */
	int pageNO = 1;
	// endregion

	// 显示、隐藏 每一项的详细信息
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			CX12Bean bean = list.get(arg2-1);//注意，这里最初添加了一个headerview，所以容易造成下标错误
			String _201101 = bean.get_201101();
			// The adapter keeps one open row, identified by its 201101 value. Tapping that row
			// again closes it, and tapping another row opens that one instead.
			String isOpen = adapter.getIsOpen();
			if (isOpen.equals(_201101)) {
				isOpen = "";
				adapter.setIsOpen(isOpen);
			} else {
				isOpen = _201101;
				adapter.setIsOpen(isOpen);
			}

			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		MyLog.e(TAG, "onAttach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog.e(TAG, "onCreate");
		prefs = new MySharedPreferences(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MyLog.e(TAG, "onCreateView");
		rootView = inflater.inflate(R.layout.wopay_money_bill_listview, null);
		list = new ArrayList<CX12Bean>();
		yListView = (YListView)rootView.findViewById(R.id.yListView);
		yListView.setNoDataTips("暂无交易明细");
		yListView.setNoMoreDataTips("3个月之前的交易,请登录epay.10010.com查询");
		yListView.setAutoLoadMore(true);
		adapter = new BillAccountListAdapter(getActivity());
		adapter.setData(list);
		yListView.setAdapter(adapter);
		yListView.setOnItemClickListener(itemClickListener);
		yListView.setOnRefreshListener(new YListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Posted 500 ms after onActivityCreated, the first refresh may come after the screen was left.
				if (!isAdded()) return;
				list.clear();
				pageNO = 1;
				loadData();
			}
		});
		yListView.setOnLoadListener(new YListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The page number is advanced before the request. Each failure path steps it back.
				pageNO = pageNO + 1;
				loadData();
			}
		});
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MyLog.e(TAG, "onActivityCreated");
		
		// Replaces the list built in onCreateView. The adapter keeps the old object until
		// updateAdapter hands it this one.
		list = new ArrayList<CX12Bean>();
		pageNO = 1;
		pageSize = 20;
		endDate = DateTool.getCurrentDay();
		// The query runs from three months before today up to today. loadData strips the dashes
		// before sending the dates.
		startDate = DateTool.convertAddMonth(endDate, -3);
		if(!AndroidTools.isNetworkConnected(getActivity())){
			showToast(getString(R.string.wopay_comm_network_not_power_pull));
		}else{
			yListView.doPullRefreshing(true, 500);
		}
	}

	/**
	 * Called on every response path: it hands list to the adapter again, collapses any open row
	 * and calls onComplete on the list view.
	 */
	private void updateAdapter() {
		adapter.setData(list);
		adapter.setIsOpen("");
		adapter.notifyDataSetChanged();
        yListView.onComplete();
	}

	private void loadData() {
		String url = RequestUrlBuild.getUrl_CX12(getActivity());
		XMLHttpClient req = null;
		// The unused filter fields are sent as empty strings, and the page size and page number go
		// as decimal strings.
		String xml = RequestXmlBuild.getXML_CX12(getActivity(),
				prefs.getUserNumber(), startDate.replaceAll("-", ""),
				endDate.replaceAll("-", ""), "", "", "", "", "",
				pageSize + "", pageNO + "");
		req = new XMLHttpClient(getActivity(), Request.Method.POST, url, xml,
				new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {
						ResponceXmlBean bean = ResponceXmlAnalyze
								.analyzeXml(response);
						// A null parse result and any result code other than "0" count as
						// failures. Both refresh the list and step pageNO back, and the non-"0"
						// branch also shows the server's reason when one is given.
						if (bean == null) {
							showToast("系统错误.");
							updateAdapter();
							pageNO = pageNO - 1;
						} else if (!TextUtils.isEmpty(bean.getResultcode())
								&& bean.getResultcode().equals("0")) {
							if (bean.getResults() != null
									&& bean.getResults().size() > 0) {
								ArrayList<CX12Bean> lists = new ArrayList<CX12Bean>();
								for (HashMap<String, String> map : bean
										.getResults()) {
									CX12Bean o = new CX12Bean();
									o.set_201101(map.get("201101"));
									o.set_201102(map.get("201102"));
									o.set_201103(map.get("201103"));
									o.set_201104(map.get("201104"));
									o.set_201105(map.get("201105"));
									o.set_201106(map.get("201106"));
									o.set_201107(map.get("201107"));
									o.set_201108(map.get("201108"));
									o.set_201109(map.get("201109"));
									o.set_201110(map.get("201110"));
									o.set_201111(map.get("201111"));
									o.set_201112(map.get("201112"));
									o.set_201113(map.get("201113"));
									o.set_201114(map.get("201114"));
									o.set_201115(map.get("201115"));
									o.set_201116(map.get("201116"));
									o.set_201117(map.get("201117"));
									o.set_201118(map.get("201118"));
									o.set_201119(map.get("201119"));
									// Rows whose 201113 code is one of these six values are
									// dropped, so a page can add fewer than pageSize rows.
									if (o.get_201113().equals("01A")
											|| o.get_201113().equals("01B")
											|| o.get_201113().equals("01C")
											|| o.get_201113().equals("03A")
											|| o.get_201113().equals("03B")
											|| o.get_201113().equals("04A")) {
										continue;
									}
									list.add(o);
								}
								// Surviving rows are appended, so list holds all loaded pages in
								// order.
								updateAdapter();
							} else {
								// A success with no rows only refreshes the list. pageNO is not
								// stepped back here, so the next load-more asks for the following
								// page.
								if (bean.getResultcode().equals("0")
										|| TextUtils.isEmpty(bean.getReason())) {

								} else {
									String error= bean.getReason();
								}
								updateAdapter();
							}
						} else {
							if (!TextUtils.isEmpty(bean.getReason())) {
								String error= bean.getReason();
								showToast(error);
							}
							updateAdapter();
							pageNO = pageNO - 1;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						String state = VolleyErrorHelper.getMessage(error);
						String errorMsg = HttpState.getHttpStateMap()
								.get(state);
						// Network and generic Volley failures show the no-network message; other
						// states show the text that HttpState maps to the helper's message.
						if ("NetworkError".equals(state)
								|| "GenericError".equals(state)) {
							errorMsg = getString(R.string.wopay_comm_network_not_power_pull);
						}
						showToast(errorMsg);
						updateAdapter();
						pageNO = pageNO - 1;
					}
				}
				);

		// The TAG lets onDestroy cancel the requests still in flight.
		MyApplication.getInstance().addToRequestQueue(req, TAG);

	}

	private void showToast(String str) {
		MyToastHelper.makeText(getActivity(), str, MyToastHelper.LENGTH_LONG)
				.setAnimation(R.style.toast_anim).show();
	}

	@Override
	public void onStart() {
		super.onStart();
		MyLog.e(TAG, "onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		MyLog.e(TAG, "onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		MyLog.e(TAG, "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		MyLog.e(TAG, "onStop");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		MyLog.e(TAG, "onDestroyView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MyLog.e(TAG, "onDestroy");
		MyApplication.getInstance().cancelPendingRequests(TAG);
	}
}
