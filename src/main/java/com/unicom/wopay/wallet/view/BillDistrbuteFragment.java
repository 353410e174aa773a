/*
 * Shows the user's transaction records for the three months up to today, fetched by one XML POST
 * request and shown in an expandable list. onActivityCreated fixes the date range and, when the
 * network is up, starts an animated pull-refresh. Its onRefresh callback clears the list and calls
 * loadData. The response callbacks turn each result map into a CX12Bean appended to the shared
 * list, then updateAdapter hands that list back to the adapter and ends the refresh animation.
 * Tapping a row toggles which record the adapter shows expanded, keyed by its _201103 value, and
 * onDestroy cancels requests queued under TAG.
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
import com.unicom.wopay.wallet.model.adapter.BillDistrListAdapter;
import com.unicom.wopay.wallet.model.bean.CX12Bean;

import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class BillDistrbuteFragment extends Fragment{
	
	/**
	 * Used both as the log tag and as the request-queue tag, so onDestroy targets the same
	 * requests that loadData added.
	 */
	private static final String TAG = BillDistrbuteFragment.class.getSimpleName();
	
	View rootView;
	
	MySharedPreferences prefs;
	
	/**
	 * Shared by the refresh listener, the click listener and the response callbacks. It is created
	 * in onCreateView and replaced again in onActivityCreated, which is why updateAdapter passes
	 * it back to the adapter on every outcome.
	 */
	ArrayList<CX12Bean> list;
	YListView yListView; 
	BillDistrListAdapter adapter;
	
	/**
	 * Both dates are set once in onActivityCreated and reused by every refresh; loadData strips
	 * their dashes before sending.
	 */
	String startDate; //开始日期格式yyyy-MM-dd
	String endDate;   //结束日期格式yyyy-MM-dd
	
	
	@Override  
    /** 建立上下文联系 */  
    public void onAttach(Activity activity) {  
        super.onAttach(activity);  
        MyLog.e(TAG,"onAttach");
    }  
    
	@Override
	/** 新创建 */  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        MyLog.e(TAG,"onCreate");  
        // Created before any view exists because loadData reads the user number from it.
        prefs= new MySharedPreferences(getActivity());
    } 

	@Override
	/** 创建视图 */  
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,Bundle savedInstanceState) {  
        MyLog.e(TAG,"onCreateView");
        rootView = inflater.inflate(R.layout.wopay_money_bill_listview, null);  
        list = new  ArrayList<CX12Bean>();
        
        //初始化数据
        yListView = (YListView)rootView.findViewById(R.id.yListView);
        yListView.setNoDataTips("暂无交易明细");
        yListView.setNoMoreDataTips("3个月之前的交易,请登录epay.10010.com查询");
        yListView.setAutoLoadMore(true);//设置自动加载更多数据
        adapter = new BillDistrListAdapter(getActivity());
        adapter.setData(list);
        yListView.setAdapter(adapter);
        yListView.setOnItemClickListener(itemClickListener);
        //如果不需要刷新功能,在YListView中忽略掉
        yListView.setOnRefreshListener(new YListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
            	// Posted 500 ms after onActivityCreated, the first refresh may come after the screen was left.
            	if (!isAdded()) return;
            	// Each refresh starts from an empty list because the success path in loadData only
            	// appends.
            	list.clear();
            	loadData();
            }
        });
        return rootView;  
    }  
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {  
        @Override  
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,  
                long arg3) {  
        	// The header row takes position 0, so the first record arrives as position 1. If row K
        	// is open, tapping K sets the open key to empty and collapses it; tapping any other
        	// row opens that row instead.
        	CX12Bean bean = list.get(position-1);
            String key = bean.get_201103();
            String isOpen = adapter.getIsOpen();
            if(isOpen.equals(key)){
            	adapter.setIsOpen("");
            	
            }else{
            	adapter.setIsOpen(key);
            }
            adapter.notifyDataSetChanged();
        }  
    };
	
	@Override
	/** 取得相关的Activity要处理的事务已经完成 */  
    public void onActivityCreated(Bundle savedInstanceState) {  
        super.onActivityCreated(savedInstanceState);  
        MyLog.e(TAG,"onActivityCreated");
        // This new list replaces the one built in onCreateView; the adapter keeps the old object
        // until updateAdapter runs after the first response.
        list = new  ArrayList<CX12Bean>();
        endDate = DateTool.getCurrentDay();
        // Counts three months back from today; both values stay in yyyy-MM-dd form.
        startDate = DateTool.convertAddMonth(endDate,-3);//起始日期格式yyyy-MM-dd,添加月份以后,也是yyyy-MM-dd
        // With no network only a toast is shown and no request is sent, so the list stays empty
        // until the user pulls to refresh.
        if(!AndroidTools.isNetworkConnected(getActivity())){
        	showToast(getString(R.string.wopay_comm_network_not_power_pull));
        }else{
        	yListView.doPullRefreshing(true, 500);//第一次拉取由动画开始,会触发onRefresh()回调
        }
    }  
	
	/**
	 * Runs on every outcome, success or failure, so the refresh indicator is stopped each time. It
	 * also collapses any open row because the list may have changed under it.
	 */
	private void updateAdapter(){
		adapter.setData(list);
        adapter.setIsOpen("");
        adapter.notifyDataSetChanged();
        yListView.onComplete();
	}
	
	private void loadData(){
		String url = RequestUrlBuild.getUrl_DFCX(getActivity());
		// Dashes are removed so each date is sent as eight digits, yyyyMMdd; the remaining
		// arguments are passed as empty strings.
		String body=RequestXmlBuild.getXML_DFCX(getActivity(),prefs.getUserNumber(),"DF01",
				startDate.replaceAll("-", ""),endDate.replaceAll("-", ""),"","","","");
		XMLHttpClient req=new XMLHttpClient(getActivity(),Request.Method.POST, url, body,
				new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {
						// A null bean means the reply could not be read into a result; the list is
						// still refreshed so the indicator stops.
						ResponceXmlBean bean=ResponceXmlAnalyze.analyzeXml(response);
						if(bean==null){
							showToast("系统错误.");
							updateAdapter();
						}else if(!TextUtils.isEmpty(bean.getResultcode())&&bean.getResultcode().equals("0")){
							if(bean.getResults()!=null&&bean.getResults().size()>0){//有数据
								// Keys 201101 to 201109 are copied into the matching CX12Bean
								// setters; a key missing from the map passes null.
								for(HashMap<String, String> map:bean.getResults()){
									CX12Bean o=new CX12Bean();
									o.set_201101(map.get("201101"));
									o.set_201102(map.get("201102"));
									o.set_201103(map.get("201103"));
									o.set_201104(map.get("201104"));
									o.set_201105(map.get("201105"));
									o.set_201106(map.get("201106"));
									o.set_201107(map.get("201107"));
									o.set_201108(map.get("201108"));
									o.set_201109(map.get("201109"));
									list.add(o);
								}
								updateAdapter();
							}else{//resultcode=0 但无数据
								String reason="系统错误";
								if(bean.getResultcode().equals("0")){
									reason="交易明细为空!";
								}else if(!TextUtils.isEmpty(bean.getReason())){
									reason=bean.getReason();
								}
								updateAdapter();
							}
						}else{//resultcode!=0
							String reason="系统错误";
							if(!TextUtils.isEmpty(bean.getReason())){
								reason=bean.getReason();
							}
							showToast(reason);
							updateAdapter();
						}
					}
				},
				new Response.ErrorListener() {// 错误请求的回调接口
					@Override
					public void onErrorResponse(VolleyError error) {
						// The Volley error is reduced to a state name and looked up in HttpState's
						// message map. Network and generic errors show the no-network string
						// instead.
						String state=VolleyErrorHelper.getMessage(error);
						String msg=HttpState.getHttpStateMap().get(state);
						if("NetworkError".equals(state)||"GenericError".equals(state)){
							msg =getString(R.string.wopay_comm_network_not_power_pull);
						}
						showToast(msg);
						updateAdapter();
					}
				});
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}
	private void showToast(String str){
		MyToastHelper.makeText(getActivity(),str,MyToastHelper.LENGTH_LONG).setAnimation(R.style.toast_anim).show();
	}
	@Override
	/** 启动 */  
    public void onStart() {  
        super.onStart();  
        MyLog.e(TAG,"onStart");  
    }  
  
	@Override
	/** 重新显示到用户 */  
    public void onResume() {  
        super.onResume();  
        MyLog.e(TAG,"onResume");  
    }  
  
	@Override
	/** 暂停 */  
    public void onPause() {  
        super.onPause();  
        MyLog.e(TAG,"onPause");  
    }  
	
	@Override
    /** 停止 */  
    public void onStop() {  
        super.onStop();  
        MyLog.e(TAG,"onStop");  
    }  
  
	@Override
    /** 视图移除 */  
    public void onDestroyView() {  
        super.onDestroyView();  
        MyLog.e(TAG,"onDestroyView");  
    }  
  
	@Override
    /** 销毁 */  
    public void onDestroy() {  
        super.onDestroy();  
        MyLog.e(TAG,"onDestroy");  
        // Asks the application queue to cancel requests tagged TAG, the same tag loadData used
        // when adding them.
        MyApplication.getInstance().cancelPendingRequests(TAG);
    }  
}
