/*
 * Shows a paged list of transactions covering the last three months, fetched from the CXCZ
 * endpoint. onActivityCreated sets the date range and, if the network is up, starts a delayed
 * pull-refresh. A refresh empties the list and asks for page 1, while load-more asks for the next
 * page. Both paths go through loadData, which posts an XML request, turns each result map into a
 * CX12Bean, appends it to the shared list and rebinds the adapter. Tapping a row toggles its
 * expanded state. Requests are tagged with TAG so onDestroy can cancel the ones still pending.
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
import com.unicom.wopay.wallet.model.adapter.BillCTZListAdapter;
import com.unicom.wopay.wallet.model.bean.CX12Bean;

import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class BillRechargeFragment extends Fragment {
	
	private static final String TAG = BillRechargeFragment.class.getSimpleName();
	MySharedPreferences prefs;
	
	View rootView;
	YListView yListView;
	BillCTZListAdapter adapter;
    ArrayList<CX12Bean> list;

	/**
	 * Page size and page number are sent as strings in each request, and page numbers start at 1.
	 */
	int pageSize = 20;
	int pageNO = 1;
    
    String startDate;
    String endDate;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		MyLog.e(TAG, "onAttach");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog.e(TAG, "onCreate");
		prefs = new MySharedPreferences(this.getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MyLog.e(TAG, "onCreateView");
		rootView = inflater.inflate(R.layout.wopay_money_bill_listview, null);
		
		// The list is created again in onActivityCreated, so the adapter keeps this first instance
		// until updateAdapter hands it the current one.
		list = new ArrayList<CX12Bean>();
		yListView = (YListView) rootView.findViewById(R.id.yListView);
		yListView.setNoDataTips("暂无交易明细");
		yListView.setNoMoreDataTips("3个月之前的交易,请登录epay.10010.com查询");
		yListView.setAutoLoadMore(true);
		adapter = new BillCTZListAdapter(this.getActivity());
		adapter.setData(list);
		yListView.setAdapter(adapter);
		yListView.setOnItemClickListener(itemClickListener);
		yListView.setOnRefreshListener(new YListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Posted 500 ms after onActivityCreated, the first refresh may come after the screen was left.
				if (!isAdded()) return;
				// Emptying the list before asking for page 1 makes the refreshed page replace
				// everything shown instead of adding to it.
				list.clear();
				pageNO = 1;
				loadData();
			}
		});
		yListView.setOnLoadListener(new YListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Example: moving from page 2 to 3 sends page 3; if that fails, each failure path
				// sets it back to 2, so the next load-more asks for page 3 again.
				pageNO = pageNO+1;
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
		// The range runs from three months before today up to today. Any '-' separators are
		// stripped from both dates in loadData before sending.
		endDate = DateTool.getCurrentDay();
		startDate = DateTool.convertAddMonth(endDate, -3);
		// With no network there is only a toast and no automatic first load, so the list stays
		// empty until the user pulls to refresh.
		if(!AndroidTools.isNetworkConnected(this.getActivity())){
			showToast(this.getString(R.string.wopay_comm_network_not_power_pull));
		}else{	
			yListView.doPullRefreshing(true, 500);
		}
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
			// Row position p maps to list index p-1, so the first data row is at position 1.
			CX12Bean bean = list.get(position-1);
			String date = bean.get_201101();
			String cardID = bean.get_201111();
			// The open row is identified by date plus card ID joined together. Tapping the open
			// row closes it, and tapping any other row opens that one instead.
			if(adapter.getIsOpen().equals(date + cardID)){
				adapter.setIsOpen("", "");
			}else{
				adapter.setIsOpen(date, cardID);
			}
			adapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * Called on every response path, success or failure. It rebinds the current list, collapses
	 * any open row and ends the list's refresh or load indicator.
	 */
	private void updateAdapter(){
		adapter.setData(list);
		adapter.setIsOpen("", "");
		adapter.notifyDataSetChanged();
		yListView.onComplete();
	}
	

	
	private void loadData(){
		String url = RequestUrlBuild.getUrl_CXCZ(getActivity());
		// The five empty strings fill the request's optional filter slots. Page size and page
		// number go last, as decimal strings.
		String param = RequestXmlBuild.getXML_CXCZ(getActivity(), prefs.getUserNumber(),
			startDate.replaceAll("-", ""),endDate.replaceAll("-", ""),
			"","","","","",
			pageSize+"",pageNO+"");
		XMLHttpClient req = new XMLHttpClient(getActivity(),
				Request.Method.POST,
				url, 
				param,
				new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {
						ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
						// Each failure path decrements pageNO. After a failed refresh pageNO
						// becomes 0, so the next load-more asks for page 1 again.
						if(bean == null){
							showToast("系统错误.");
							updateAdapter();
							pageNO--;
						}else if(!TextUtils.isEmpty(bean.getResultcode())
								&& bean.getResultcode().equals("0")){
							// A result code of "0" with no rows still keeps the advanced pageNO.
							// The list is left unchanged and only the indicator stops.
							if(bean.getResults() != null && bean.getResults().size() > 0){
								ArrayList<HashMap<String, String>> results = new ArrayList<HashMap<String, String>>();
								results = bean.getResults();
								// Rows are copied field by field from maps keyed by numeric
								// strings; a key absent from a map leaves that field null.
								for(HashMap<String, String> item : results){
			  	    	    			CX12Bean bean2 = new CX12Bean();
			  	    	    			bean2.set_201101(item.get("201101"));
			  	    	    			bean2.set_201102(item.get("201102"));
			  	    	    			bean2.set_201103(item.get("201103"));
			  	    	    			bean2.set_201104(item.get("201104"));
			  	    	    			bean2.set_201105(item.get("201105"));
			  	    	    			bean2.set_201106(item.get("201106"));
			  	    	    			bean2.set_201107(item.get("201107"));
			  	    	    			bean2.set_201108(item.get("201108"));
			  	    	    			bean2.set_201109(item.get("201109"));
			  	    	    			bean2.set_201110(item.get("201110"));
			  	    	    			bean2.set_201111(item.get("201111"));
			  	    	    			bean2.set_201112(item.get("201112"));
			  	    	    			bean2.set_201113(item.get("201113"));
			  	    	    			bean2.set_201114(item.get("201114"));
			  	    	    			bean2.set_201115(item.get("201115"));
			  	    	    			bean2.set_201116(item.get("201116"));
			  	    	    			bean2.set_201117(item.get("201117"));
			  	    	    			bean2.set_201118(item.get("201118"));
			  	    	    			bean2.set_201119(item.get("201119"));
			  	    	    			list.add(bean2);
								}
								updateAdapter();
							}else{
								if(!bean.getResultcode().equals("0") && !TextUtils.isEmpty(bean.getReason())){
									bean.getReason();
								}
								updateAdapter();
							}
						}else{
							if(!TextUtils.isEmpty(bean.getReason())){
								showToast(bean.getReason());
							}
							updateAdapter();
							pageNO--;
						}
					}
				}
				, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {	
						String str = VolleyErrorHelper.getMessage(error); 
	      	    	  	// The Volley message is turned into display text through the HttpState
	      	    	  	// map. Network and generic errors are shown with the no-network message
	      	    	  	// instead.
	      	    	  	String errorMsg = HttpState.getHttpStateMap().get(str);
	      	    	  	if("NetworkError".equals(str) || "GenericError".equals(str)){
	      	    	  		errorMsg = getString(R.string.wopay_comm_network_not_power_pull);
	      	    	  	}
						showToast(errorMsg);
						updateAdapter();
						pageNO--;
					}
				});
		// The TAG tag is shared by every request this class sends, which lets the cancel call in
		// onDestroy find them.
		MyApplication.getInstance().addToRequestQueue(req,TAG);
	}
	
	
	private void showToast(String msg) {
		MyToastHelper.makeText(
				BillRechargeFragment.this.getActivity(), msg,
				MyToastHelper.LENGTH_LONG).setAnimation(R.style.toast_anim)
				.show();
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
		// Requests still queued under TAG are cancelled, so their listeners do not run after this
		// fragment is destroyed.
		MyApplication.getInstance().cancelPendingRequests(TAG);
	}	
}
