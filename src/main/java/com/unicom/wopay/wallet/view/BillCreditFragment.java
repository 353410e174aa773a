/*
 * Shows a paged list of transactions from the last three months, fetched with the XY12 XML request
 * over Volley. onActivityCreated sets the date window and starts a pull-refresh. The refresh
 * listener clears the rows and resets to page 1, and the load-more listener advances the page;
 * both call loadData. Its callbacks append each page's rows, roll pageNO back on any failure, and
 * end in updateAdapter. Row taps toggle one expanded row in the adapter, and onDestroy cancels
 * requests still queued under TAG.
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
import com.unicom.wopay.creditpay.adapter.CreditTransAdapter;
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
import com.unicom.wopay.wallet.model.bean.CX12Bean;

import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * 交易明细分页查询fragment
 * 
 */
public class BillCreditFragment extends Fragment {
	private static final String				TAG		= BillCreditFragment.class
															.getSimpleName();
	View									rootView;
	/**
	 * Rows of all pages loaded since the last refresh; each successful page is appended after the
	 * earlier ones.
	 */
	ArrayList<CX12Bean>						list;
	YListView								yListView;
	String									startDate;
	String									endDate;
	int										pageSize	= 20;
	/**
	 * 1-based page number sent with each request, raised before a load-more and lowered when that
	 * load fails.
	 */
	int										pageNO		= 1;
	CreditTransAdapter				adapter;
	MySharedPreferences						prefs;

	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		MyLog.e(TAG, "onAttach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog.e(TAG, "onCreate");
		// prefs must exist before the first load because loadData reads the user number from it
		// for each request.
		prefs = new MySharedPreferences(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MyLog.e(TAG, "onCreateView");
		rootView = inflater.inflate(R.layout.wopay_money_bill_listview, null);
		list = new ArrayList<CX12Bean>();

		yListView = (YListView) rootView.findViewById(R.id.yListView);
		yListView.setNoDataTips("暂无交易明细");
		yListView.setNoMoreDataTips("3个月前的数据,请登录billing.example查询.");
		yListView.setAutoLoadMore(true);

		adapter = new CreditTransAdapter(getActivity());
		// onActivityCreated replaces list with a new object after this, so updateAdapter passes
		// the current list to the adapter each time a response arrives.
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
				// The failure paths in loadData decrement pageNO, so a failed page is requested
				// again on the next load-more; for example, a failed page 3 resets pageNO to 2 and
				// the next load-more asks for 3 again.
				pageNO++;
				loadData();
			}
		});

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MyLog.e(TAG, "onActivityCreated");
		list = new ArrayList<CX12Bean>();
		pageNO = 1;
		pageSize = 20;
		// Dates come from the second DateTool variants and are sent unchanged, unlike a
		// dash-stripped form; the window spans the three months up to today.
		endDate = DateTool.getCurrentDay2();
		startDate = DateTool.convertAddMonth2(endDate, -3);
		// With no network only a toast appears; otherwise the pull-refresh fires the refresh
		// listener, which loads page 1.
		if (!AndroidTools.isNetworkConnected(getActivity())) {
			showToast(getString(R.string.wopay_comm_network_not_power_pull));
		} else {
			yListView.doPullRefreshing(true, 500);
		}
	}

	AdapterView.OnItemClickListener	itemClickListener	= new AdapterView.OnItemClickListener() {
												@Override
												public void onItemClick(
														AdapterView<?> arg0,
														View arg1,
														int position, long arg3) {
													// The click position is one ahead of the list index,
													// so position 1 selects entry 0.
													CX12Bean bean = list
															.get(position - 1);
													String obj = bean.get_201101();
													// The adapter marks one open row by its 201101
													// value: tapping the open row collapses it, and
													// tapping any other row opens that row instead.
													if (adapter.getIsOpen()
															.equals(obj)) {
														adapter.setIsOpen("");
													} else {
														adapter.setIsOpen(obj);
													}
													adapter.notifyDataSetChanged();
												}
											};

	

	/**
	 * Shared finish for all response paths: it rebinds list, collapses the open row, redraws, and
	 * ends yListView's refresh or load state.
	 */
	private void updateAdapter() {
		adapter.setData(list);
		adapter.setIsOpen("");
		adapter.notifyDataSetChanged();
		yListView.onComplete();
	}

	private void loadData() {
		String url = RequestUrlBuild.GetXML_XY12(getActivity());
		// Page size and number are sent as decimal strings, for example "20" and "2" for the
		// second page.
		String body = RequestXmlBuild.getXML_XY12(getActivity(),
				prefs.getUserNumber(), startDate, endDate, "06", "", "", "",
				"", pageSize + "", pageNO + "");
		XMLHttpClient req = new XMLHttpClient(getActivity(), Request.Method.POST, url,
				body, new Response.Listener<XmlPullParser>() {
					public void onResponse(XmlPullParser response) {
						ResponceXmlBean bean = ResponceXmlAnalyze
								.analyzeXml(response);
						// An unparseable response rolls pageNO back; after a failed first refresh
						// it becomes 0, so the next load-more asks for page 1.
						if (bean == null) {
							showToast("系统错误.");
							updateAdapter();
							pageNO--;
							return;
						}

						// A missing result code or any code other than "0" is a failure; the
						// server's reason is toasted only when it is not empty.
						if (TextUtils.isEmpty(bean.getResultcode())
								|| !bean.getResultcode().equals("0")) {
							if (!TextUtils.isEmpty(bean.getReason())) {
								showToast(bean.getReason());
							}
							updateAdapter();
							pageNO--;
							return;
						}

						// Each result map becomes one bean filled from keys 201101 through 201117.
						// A page with no results keeps pageNO, so the next load-more moves past
						// it.
						if (bean.getResults() != null
								&& bean.getResults().size() > 0) {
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
								list.add(o);
							}
							updateAdapter();
						} else {
							if (!TextUtils.isEmpty(bean.getReason())) {
								bean.getReason();
							}
							updateAdapter();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The Volley error becomes a code whose message is looked up in the
						// HttpState table; network and generic errors use the app's own network
						// string instead.
						String errorCode = VolleyErrorHelper.getMessage(error);
						String errorMsg = HttpState.getHttpStateMap().get(
								errorCode);
						if ("NetworkError".equals(errorCode)
								|| "GenericError".equals(errorCode)) {
							errorMsg = getString(R.string.wopay_comm_network_not_power_pull);
						}
						showToast(errorMsg);
						updateAdapter();
						pageNO--;
					}
				});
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
		// Cancels the requests that loadData queued under TAG so their callbacks no longer reach
		// this fragment.
		MyApplication.getInstance().cancelPendingRequests(TAG);
	}

}
