/*
 * Lists the user's fund transaction records, fetched by a GET request whose JSON reply is parsed
 * into JHY01Bean rows of an expandable list. onActivityCreated resets paging and, when the network
 * is up, starts an animated pull-refresh. Its onRefresh clears the list, sets pageNO to 1 and
 * calls loadData, while load-more raises pageNO first. The success callback rebuilds the shared
 * list from the fund_cttinf_lst_list array, then updateAdapter hands it to the adapter and stops
 * the refresh or load indicator. Tapping a row toggles which record is expanded, keyed by its
 * JRN_NO, and onDestroy cancels requests tagged TAG.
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
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.fund.bean.JHY01Bean;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.diy.MyToastHelper;
import com.unicom.wopay.utils.diy.ylistview.YListView;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.wallet.model.adapter.BillFundListAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillFundFragment extends Fragment {
	
	/**
	 * Serves as both the log tag and the request-queue tag that onDestroy cancels by.
	 */
	private static final String TAG = BillFundFragment.class.getSimpleName();
	
	View rootView;
	
	MySharedPreferences prefs;
	
	/**
	 * Shared by the listeners and the response callbacks. It is replaced in onActivityCreated
	 * after the adapter received the onCreateView instance, so updateAdapter re-sets it on every
	 * outcome.
	 */
	ArrayList<JHY01Bean> list;
	YListView yListView;
	BillFundListAdapter adapter;
	
	/**
	 * pageNO is 1 after each refresh and rises by one before each load-more. It falls by one on
	 * the failure paths that decrement it: after a refresh, two load-mores and one network error,
	 * it ends at 2.
	 */
	int pageSize=20;
	int pageNO=1;
	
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
        // Created here, before any view exists, because loadData reads the stored user info from
        // it.
        prefs= new MySharedPreferences(getActivity());
    } 

	@Override
	/** 创建视图 */  
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,Bundle savedInstanceState) {  
        MyLog.e(TAG,"onCreateView");
        rootView = inflater.inflate(R.layout.wopay_money_bill_listview, null);  
        list = new  ArrayList<JHY01Bean>();
        
        //初始化数据
        yListView = (YListView)rootView.findViewById(R.id.yListView);
        yListView.setNoDataTips("暂无交易明细");
        yListView.setNoMoreDataTips("3个月前的数据,请登录epay.10010.com查询.");
        yListView.setAutoLoadMore(true);//设置自动加载更多数据
        adapter = new BillFundListAdapter(getActivity());
        adapter.setData(list);
        yListView.setAdapter(adapter);
        yListView.setOnItemClickListener(itemClickListener);
        //如果不需要刷新功能,在YListView中忽略掉
        yListView.setOnRefreshListener(new YListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
            	// Posted 500 ms after onActivityCreated, the first refresh may come after the screen was left.
            	if (!isAdded()) return;
            	list.clear();
            	// Paging restarts at the first page whenever the user pulls down.
            	pageNO=1;
            	loadData();
            }
        });
        yListView.setOnLoadListener(new YListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
            	// The page is advanced before the request, and each failure path takes it back.
            	pageNO++;
            	loadData();
            }
        });
        return rootView;  
    }  
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {  
        @Override  
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,  
                long arg3) {  
        	JHY01Bean bean = list.get(position-1);//减去head
            String key = bean.getJRN_NO();//交易流水号
            String isOpen = adapter.getIsOpen();
            // Tapping the row whose JRN_NO is already open clears the open key; tapping any other
            // row makes its JRN_NO the open one.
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
        // Resets the shared state each time the activity is created. The first response then hands
        // this new list to the adapter through updateAdapter.
        list = new  ArrayList<JHY01Bean>();
        pageNO=1;
        pageSize=20;
        // Without a network only a toast appears and no request is queued; a later pull-down still
        // triggers onRefresh.
        if(!AndroidTools.isNetworkConnected(getActivity())){
        	showToast(getString(R.string.wopay_comm_network_not_power_pull));
        }else{
        	yListView.doPullRefreshing(true, 500);//第一次拉取由动画开始,会触发onRefresh()回调
        }
    }  
	
	/**
	 * Called on every handled outcome so the refresh or load-more indicator stops. It also
	 * collapses any open row, since the rows may have changed.
	 */
	private void updateAdapter(){
		adapter.setData(list);
        adapter.setIsOpen("");
        adapter.notifyDataSetChanged();
        yListView.onComplete();
	}
	
	private void loadData(){
		String url = RequestUrlBuild.getUrl_JHY01(getActivity());
		// The version field and the user number taken from the stored user info are appended to
		// the base URL as query parameters.
		url=url+"&ver=0001&userNo="+prefs.getUserInfo().get_201101();
		JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
			new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					MyLog.e(TAG, "response=" + response.toString());
					try {
						if(response==null){
							showToast("系统错误.");
							updateAdapter();
							pageNO--;
						}else{
							// A missing result is treated as 1 and a missing message as empty. A
							// reply lacking either therefore lands in the error branch with the
							// generic text.
							int result =response.isNull("result")?1:response.getInt("result");
							String message = response.isNull("message")?"":response.getString("message");
							if(result!=0){//错误
								if(TextUtils.isEmpty(message)){
									message="系统错误";
								}
								showToast(message);
								updateAdapter();
								pageNO--;
							}else{//正常
								// If a success reply lacks the JHY01 object, a toast is shown and
								// the list is redrawn as it was.
								JSONObject JHY01 = response.isNull("JHY01")?null:response.getJSONObject("JHY01");
								if(JHY01==null){//未获取到数据
									showToast("系统未返回数据");
									updateAdapter();
								}else{
									JSONArray jArr= JHY01.isNull("fund_cttinf_lst_list")?null:JHY01.getJSONArray("fund_cttinf_lst_list");
									// The list is cleared before the array is read, so afterwards
									// it holds only this reply's records. An absent or empty array
									// leaves it empty.
									list.clear();
									if(jArr!=null&&jArr.length()>0){
										for(int i=0;i<jArr.length();i++){
											JSONObject jo=jArr.getJSONObject(i);
											JHY01Bean bean= new JHY01Bean();
											// Every field follows the same rule: a missing or
											// JSON-null key becomes an empty string rather than
											// null. The transaction date alone is read from a
											// differently named key, TX_DT1.
											bean.setFUND_CODE(jo.isNull("FUND_CODE")?"":jo.getString("FUND_CODE"));//产品编码
											bean.setFUND_NM(jo.isNull("FUND_NM")?"":jo.getString("FUND_NM"));//产品名称
											bean.setFUND_CORG_CD(jo.isNull("FUND_CORG_CD")?"":jo.getString("FUND_CORG_CD"));//产品提供机构编码
											bean.setFUND_CORG_NM(jo.isNull("FUND_CORG_NM")?"":jo.getString("FUND_CORG_NM"));//产品提供机构名称
											bean.setCONTR_NO(jo.isNull("CONTR_NO")?"":jo.getString("CONTR_NO"));//合同代码
											bean.setCONTR_DT(jo.isNull("CONTR_DT")?"":jo.getString("CONTR_DT"));//合同日期
											bean.setCONTR_STS(jo.isNull("CONTR_STS")?"":jo.getString("CONTR_STS"));//合同状态
											bean.setCONTR_AMT(jo.isNull("CONTR_AMT")?"":jo.getString("CONTR_AMT"));//合同金额
											bean.setPERIOD(jo.isNull("PERIOD")?"":jo.getString("PERIOD"));//基金期限
											bean.setEFF_DT(jo.isNull("EFF_DT")?"":jo.getString("EFF_DT"));//生效日期
											bean.setEXP_DT(jo.isNull("EXP_DT")?"":jo.getString("EXP_DT"));//到期日期
											bean.setTERM_DT(jo.isNull("TERM_DT")?"":jo.getString("TERM_DT"));//终止日期
											bean.setJRN_NO(jo.isNull("JRN_NO")?"":jo.getString("JRN_NO"));//交易流水号
											bean.setTX_DT(jo.isNull("TX_DT1")?"":jo.getString("TX_DT1"));//交易日期
											bean.setTX_TYP(jo.isNull("TX_TYP")?"":jo.getString("TX_TYP"));//交易编码 
											bean.setTX_AMT(jo.isNull("TX_AMT")?"":jo.getString("TX_AMT"));//交易金额 
											bean.setBRK_AMT(jo.isNull("BRK_AMT")?"":jo.getString("BRK_AMT"));//损益金额
											bean.setTX_STS(jo.isNull("TX_STS")?"":jo.getString("TX_STS"));//交易状态 
											bean.setBNK_CODE(jo.isNull("BNK_CODE")?"":jo.getString("BNK_CODE"));//开户行代码
											bean.setBNK_NM(jo.isNull("BNK_NM")?"":jo.getString("BNK_NM"));//开户行名称
											bean.setCRD_NO(jo.isNull("CRD_NO")?"":jo.getString("CRD_NO"));//银行卡号
											bean.setRMK(jo.isNull("RMK")?"":jo.getString("RMK"));//备注 
											list.add(bean);
										}
									}
									updateAdapter();
								}
							}
						}
					} catch (Exception e) {
						// Parsing failures such as a JSONException are only printed, and no toast
						// is shown for them.
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// The Volley error becomes a state name that is looked up in HttpState's
					// message map. Network and generic errors are replaced with the no-network
					// string.
					String state=VolleyErrorHelper.getMessage(error);
					String msg=HttpState.getHttpStateMap().get(state);
					if("NetworkError".equals(state)||"GenericError".equals(state)){
						msg =getString(R.string.wopay_comm_network_not_power_pull);
					}
					showToast(msg);
					updateAdapter();
					// As on a failed result, the page counter is taken back after the list is
					// refreshed, so a load-more that fails leaves pageNO where it was before.
					pageNO--;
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
        // Cancels queued requests under the same TAG that loadData used when adding them to the
        // application queue.
        MyApplication.getInstance().cancelPendingRequests(TAG);
    }  
}
