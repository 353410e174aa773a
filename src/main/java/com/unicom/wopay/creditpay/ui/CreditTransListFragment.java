/*
 * Lists the user's transactions from three months ago up to today, one page at a time.
 * onActivityCreated binds the adapter to a shared list, works out the date range, reads userNo and
 * calls loadData. loadData advances pageNO, posts the XY12 XML request through Volley and passes
 * the parsed reply to the private bindView, which appends rows to the list. A failed or empty
 * first result rolls pageNO back and shows a retry dialog through handleException. Tapping a row
 * makes it the single expanded item, keyed by its 201101 value.
 */
package com.unicom.wopay.creditpay.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.base.dialog.MyAlertDialog;
import com.unicom.wopay.creditpay.adapter.CreditTransAdapter;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.Tools;
import com.unicom.wopay.utils.diy.ylistview.YListView;
import com.unicom.wopay.utils.net.CreditRequestXMLBuild;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;
import com.unicom.wopay.wallet.model.bean.CX12Bean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * 信用卡支付 交易明细查询（查询信用卡的交易流水明细）
 */
@SuppressLint("ValidFragment")
public class CreditTransListFragment extends BaseFragment implements OnUiResponseListener{

	/**
	 * Also used as the Volley request tag when queuing.
	 */
	String TAG = "CreditTransListFragment";
	/**
	 * 查询的起始日期，格式 yyyyMMdd
	 */
	String startDate;
	/**
	 * 查询的结束日期，格式 yyyyMMdd
	 */
	String endDate;
	String userNo;
	/**
	 * 每页记录数
	 */
	int pageSize = 20;
	/**
	 * 待查询页 
	 */
	int pageNO = 0;
	/**
	 * 信用卡类型
	 */
	String creditType = "06";
	/**
	 * 信用卡业务小类
	 */
	String subCreditType = "";
	/**
	 * 最小支付金额
	 */
	String minSum = "";
	/**
	 * 最大支付金额
	 */
	String maxSum = "";
	/**
	 * 支付状态
	 */
	String transStatus = "";
	CreditTransAdapter adapter;
	YListView listView;
	/**
	 * Shared with the adapter. bindView only appends to it, so earlier pages stay visible.
	 */
	ArrayList<CX12Bean> list;
	
	public CreditTransListFragment() {
	}
	
	//构造函数传参：context上下文
	public CreditTransListFragment(Context context) {
		super(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 设置标题
		fragmentSwitchListener.setTitle(R.string.credit_tran_title);
		View view = inflater.inflate(R.layout.wopay_credit_pay_common_list, null);
		
		listView = (YListView)view.findViewById(R.id.credit_common_list);
		listView.setNoDataTips("暂无交易明细");
		return view;
	}

	@Override
	public void closeLoadingProgressDialog() {
	    if (getActivity() != null){
	        ((CreditPayActivity)getActivity()).closeLoadingDialog();
        }
	}

	@Override
	public void showToast(String tip) {
		// The first Toast is replaced by makeText. The result is a long toast centred on screen.
		Toast t = new Toast(context);
		t = Toast.makeText(context, tip, Toast.LENGTH_LONG);
		t.setGravity(Gravity.CENTER, 0, 0);
		t.show();
	}

	/**
	 * Left empty because server replies here go to the private bindView(ResponceXmlBean).
	 */
	@Override
	public void bindView(HashMap<String, String> map) {
	    
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		list = new ArrayList<CX12Bean>();
		adapter = new CreditTransAdapter(context);
	    adapter.setData(list);
	    listView.setAdapter(adapter);
	    
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CX12Bean bean = list.get(position - 1); // row 0 is the list's pull header
                String _201101 = bean.get_201101();
                
                // 再次点击已展开的条目时收起
                if(adapter.getIsOpen().equals(_201101)){
                    adapter.setIsOpen("");
                }else{
                    adapter.setIsOpen(_201101);
                }
                adapter.notifyDataSetChanged();
            }
	        
	    });
		
	    // Replaces the field default of 20, so each request asks for 10 rows.
	    pageSize = 10;
		pageNO = 0;
		Date date = new Date();
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd");
		endDate = sDateFormat.format(date);
		
		Calendar calSix = Calendar.getInstance();
		// Start date is three months before today. Calendar clamps the day when the earlier month
		// is shorter.
		calSix.add(Calendar.MONTH, -3);
		date = calSix.getTime();
		startDate = sDateFormat.format(date);
		userNo = getArguments().getString("userNo");
		
		loadData();
		
	}
	String errorMsg;
	public void loadData(){
		
		// Advanced before any check, so the first request asks for page 1. Failure paths decrement
		// it, so a retry asks for the same page again.
		pageNO++;
		
		if(!hasNetWork(this)) return;
		if (getActivity() == null) return;
		((CreditPayActivity)getActivity()).showLoadingDialog();
		
		String url = RequestUrlBuild.GetXML_XY12(getActivity());
		String xml = CreditRequestXMLBuild.GetXML_XY12(context, userNo, startDate, endDate, creditType, subCreditType, minSum, maxSum, transStatus, String.valueOf(pageSize), String.valueOf(pageNO));

		MyLog.e(TAG, "url=" + url);
		MyLog.e(TAG, "xml=" + xml);
		
		XMLHttpClient req = new XMLHttpClient(context,Request.Method.POST, url, xml, new Response.Listener<XmlPullParser>() {
			@Override
			public void onResponse(XmlPullParser response) {
				// A reply that arrives after the fragment detaches is dropped.
				if (getActivity() == null) return;
				((CreditPayActivity)getActivity()).closeLoadingDialog();
				ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
				
				bindView(bean);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (getActivity() == null) return;
				((CreditPayActivity)getActivity()).closeLoadingDialog();
				String state = VolleyErrorHelper.getMessage(error);
				// Maps Volley's message to a text through HttpState. Type 3 shows the retry
				// dialog, and the decrement keeps the page number for that retry.
				errorMsg = HttpState.getHttpStateMap().get(state);
				handleException(3);
				pageNO--;
				
			}
		});
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}
	
	private void bindView(ResponceXmlBean bean){
		if(bean != null && bean.getResults() != null && bean.getResults().size() > 0){
			ArrayList<HashMap<String, String>> results = bean.getResults();

			for(HashMap<String, String> map : results){
				CX12Bean o = new CX12Bean();
				o.set_201101(map.get("201101") );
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
		}
		// Checks the whole list, not just this reply. An empty later page with earlier rows
		// present only refreshes the adapter and shows no dialog.
		if(list != null && list.size() > 0){
			adapter.setData(list);
			adapter.notifyDataSetChanged();
		} else {
			pageNO--;
			// Result code "0" with no rows gives type 2, and anything else gives type 3. Both
			// currently show the same dialog.
			if(bean != null && Tools.convertObject(bean.getResultcode()).equals("0")){
				handleException(2);
			} else {
				handleException(3);
			}
		}
	}
	

	private void tipDialog() {
		com.unicom.wopay.base.dialog.MyAlertDialog.Builder builder = new com.unicom.wopay.base.dialog.MyAlertDialog.Builder(context);
		builder.setMessage("交易信息查询失败!");
		builder.setPositiveButton("重试", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int paramInt) {
				dialog.dismiss();
				// loadData advances pageNO again, after the failure path has stepped it back.
				loadData();
			}
		});
		
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Passes code 1 when rows exist and 0 when none exist. Offline, it shows the loading dialog
	 * and hands the code to handleException after 2000 ms. Online, it loads the next page
	 * directly.
	 */
	private void refresh(){
		int code = 0;
		if(list != null && list.size() > 0){
			code = 1;
		}

		if(!AndroidTools.isNetworkConnected(context)){
		((CreditPayActivity)getActivity()).showLoadingDialog();
		handler.sendEmptyMessageDelayed(code, 2000);
		}else{
			loadData();
		}
	}
	
	/**
	 * Created without a Looper, so it binds to the looper of the thread that constructs the
	 * fragment.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			handleException(msg.what);
			
			super.handleMessage(msg);
		}
	};

	/**
	 * Always closes the loading dialog first. Types 0 and 1 toast no_network, types 2 and 3 show
	 * the retry dialog, and any other value does nothing more.
	 */
	private void handleException(int type) {
	    
	    ((CreditPayActivity)getActivity()).closeLoadingDialog();

		if(type == 0){
			Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_LONG).show();
		}else if(type == 1){
			Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_LONG).show();
		}else if(type == 2){
			tipDialog();
		}else if(type == 3){
			tipDialog();
		}
	}

}
