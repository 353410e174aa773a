/*
 * Shows the banks a withdrawal card can be added for, loaded through the TX06 request, and opens
 * WithdrawJoinActivity for the bank the user taps. onCreate wires a pull-to-refresh YListView
 * whose refresh callback clears dataList and calls queryBankList. queryBankList posts the request
 * through the application's request queue under TAG. On success, createBankList rebuilds dataList
 * from the result maps, and createAdapter hands it to the adapter and switches between the list
 * and the empty-state text. Every outcome path, including the no-network one, ends with
 * yListView.onComplete so the refresh indicator stops, and onDestroy cancels requests still tagged
 * with TAG.
 */
package com.unicom.wopay.withdraw.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.base.BaseActivity;
import com.unicom.wopay.base.dialog.LoadingDialog;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.me.bean.BankLogo;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.ContinuationClickUtils;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.diy.MyToastHelper;
import com.unicom.wopay.utils.diy.ylistview.YListView;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;
import com.unicom.wopay.withdraw.adapter.BankByUsually;
import com.unicom.wopay.withdraw.adapter.BankItem;
import com.unicom.wopay.withdraw.adapter.BankListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 提现---银行卡列表
 */
public class WithdrawListActivity extends BaseActivity{

	/**
	 * Every request this activity queues carries this tag, so onDestroy can cancel the ones still
	 * pending.
	 */
	private static final String TAG = WithdrawListActivity.class.getSimpleName(); //当前activity的标签
	private Button backBtn; //退回按钮
	private MySharedPreferences prefs; //preferences辅助类
	BankListAdapter adapter;
	private YListView yListView;
	/**
	 * Rows shown in the list. createBankList replaces this with a new list object, so the adapter
	 * must be handed the new reference again, which createAdapter does.
	 */
	ArrayList<BankItem> dataList;
	private TextView emptyDataTv;
	/**
	 * Created lazily by the first showLoadingDialog call and reused for later queries.
	 */
	LoadingDialog loadDialog = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.wopay_withdraw_list);
		super.onCreate(savedInstanceState);

		prefs = new MySharedPreferences(this);
		backBtn = (Button) findViewById(R.id.wopay_withdraw_list_backBtn);
		emptyDataTv=(TextView) findViewById(R.id.withdrow_bank_list_emptyDataTv);

		// The activity itself receives the click through the onClick override below.
		backBtn.setOnClickListener(this);

		dataList=new ArrayList<BankItem>();
		adapter=new BankListAdapter(this);
		// The adapter starts out sharing the same empty list that the refresh listener clears.
		adapter.setDataList(dataList);
		
		yListView=(YListView)findViewById(R.id.withdrow_bank_list_yListView);
		yListView.setNoDataTips("暂无数据");
		yListView.setNoMoreDataTips("");
		yListView.setAdapter(adapter);
		yListView.setOnItemClickListener(itemClickListener);
		// A refresh empties the current rows and notifies the adapter first, so stale banks vanish
		// while the new TX06 query runs.
		yListView.setOnRefreshListener(new YListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				dataList.clear();
				adapter.notifyDataSetChanged();
				queryBankList();
			}
		});
		// Puts the list into its pull-refresh state at startup with the arguments true and 500.
		// Rows only arrive through onRefresh and queryBankList.
		yListView.doPullRefreshing(true, 500);
	}

	@Override
	public void onClick(View v) {
		// Taps that isFastDoubleClick flags as repeats are ignored.
		if (!ContinuationClickUtils.isFastDoubleClick()) {
			if (v.getId() == R.id.wopay_withdraw_list_backBtn) { // 退回按钮点击事件
				this.finish();
			}
		}
	}
	
	/**
	 * Tapping a row sends that bank's name, number and English name in a Bundle stored under the
	 * extra key "bundle", and starts WithdrawJoinActivity with request code 0.
	 */
	AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The list position is shifted down by one before it indexes dataList, so position 1
			// reads dataList index 0.
			String bankName = dataList.get(arg2-1).getBankName();
			String bankNo = dataList.get(arg2-1).getBankNumber();
			String bankEnglisName=dataList.get(arg2-1).getBankEnglishName();
			Intent intent=new Intent();
			Bundle bundle=new Bundle();
			bundle.putString("bankName",bankName);
			bundle.putString("bankNo",bankNo);
			bundle.putString("bankEnglisName",bankEnglisName);
			intent.putExtra("bundle",bundle);
			intent.setClass(WithdrawListActivity.this, WithdrawJoinActivity.class);
			WithdrawListActivity.this.startActivityForResult(intent, 0);
		}
	};

	/**
	 * 浏览银行卡（TX06接口）
	 */
	private void queryBankList() {
		// Without a network no request is sent. The dividers are dropped so the list shows blank,
		// and onComplete stops the refresh indicator.
		if (!AndroidTools.isNetworkConnected(this)) { // 检查网络连接
			showToast(getString(R.string.wopay_comm_network_not_power_pull));
			//显示空白数据
			yListView.setDivider(null);
			yListView.setDividerHeight(0);
			yListView.onComplete();
			return;
		}
		// The stored user number is the only per-user value passed into the TX06 body.
		String mobile=prefs.getUserNumber();
		// The dialog is shown before the request is queued, and both listeners close it before
		// doing anything else.
		showLoadingDialog();
		String tempUrl = RequestUrlBuild.getUrl_TX06(this);
		String sendXml = RequestXmlBuild.getXML_TX06(this,mobile);
		XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST,
				tempUrl, sendXml, 
				new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {
						// 响应成功时调用此方法，返回response
						closeLoadingDialog();
						ResponceXmlBean responceXmlBean = ResponceXmlAnalyze
								.analyzeXml(response);
						// A null result from analyzeXml is treated as no server response.
						if (responceXmlBean == null) {
							showToast(getString(R.string.wopay_comm_server_not_responding)); // 提示：服务器未响应，请重新访问
							yListView.onComplete();
							return;
						} else {
							// Any result code other than "0" is a failure. The server's reason
							// text replaces the generic message when it is non-empty.
							if (!responceXmlBean.getResultcode().equals("0")) {
								String errMsg=getString(R.string.wopay_comm_server_request_error);
								if(!TextUtils.isEmpty(responceXmlBean.getReason())){
									errMsg=responceXmlBean.getReason();
								}
								showToast(errMsg);  //提示：服务器请求错误，请重新访问
								yListView.onComplete();
								return;
							}

							// An empty result keeps whatever dataList holds and only refreshes
							// the view state through createAdapter.
							if (responceXmlBean.getResults() == null
									|| responceXmlBean.getResults().size() == 0) {
								showToast(getString(R.string.wopay_comm_server_not_data)); // 提示：服务器没有返回数据，请重新访问
								createAdapter();
								return;
							}

							// 查询银行列表
							createBankList(responceXmlBean.getResults());
							createAdapter();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// 响应失败时调用此方法，返回error
						closeLoadingDialog();
						// The Volley error message is looked up in the HttpState map.
						// "NetworkError" and "GenericError" are overridden with the network
						// message, and an unmapped or empty value falls back to the generic
						// request-error text.
						String errorStr = VolleyErrorHelper.getMessage(error);
						String str = HttpState.getHttpStateMap().get(errorStr);
						if("NetworkError".equals(errorStr) ||
								"GenericError".equals(errorStr)){
							str = getString(R.string.wopay_comm_network_not_power_pull);
						}
						showToast(TextUtils.isEmpty(str) ? getString(R.string.wopay_comm_server_request_error) : str);
						yListView.onComplete();
					}
				});
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}

	/**
	 * 生成银行列表数据
	 * @param bankListDatas --- 银行列表数据
	 */
	private void createBankList(List<HashMap<String, String>> bankListDatas) {
		// A fresh list is built on each load, so rows from an earlier load are never appended to.
		dataList=new ArrayList<BankItem>();
		for (int i = 0; i < bankListDatas.size(); i++) {
			HashMap<String, String> data = bankListDatas.get(i);
			
			BankItem item=new BankItem();
			// TX06 field codes map to the item: 201101 is the number, 201102 the name and 201103
			// the English name, which also selects the logo. 201104 is the usually flag.
			item.setBankNumber(data.get("201101"));
			item.setBankName(data.get("201102"));
			item.setBankEnglishName(data.get("201103"));
			item.setUsually(data.get("201104"));
			item.setBankLogo(BankLogo.getDrawableBankLogo(getResources(), data.get("201103")));
			dataList.add(item);
		}
		// Ordering comes entirely from the BankByUsually comparator.
		Collections.sort(dataList,new BankByUsually());
	}
	
	/**
	 * 显示浮层窗口
	 */
	private void showLoadingDialog() {
		// Built once and made non-cancelable by the back key or an outside touch. Later calls only
		// show it again.
		if (loadDialog == null) {
			loadDialog = new LoadingDialog(this);
			loadDialog.setCancelable(false);
			loadDialog.setCanceledOnTouchOutside(false);
			loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
		}
		loadDialog.show();
	}

	/**
	 * 关闭浮层窗口
	 */
	private void closeLoadingDialog() {
		// The null check lets onDestroy call this even when no query ever showed the dialog.
		if (loadDialog != null) {
			loadDialog.dismiss();
		}
	}
	
	/**
	 * 显示提示消息
	 * @param str --- 消息内容
	 */
	private void showToast(String str) {
		MyToastHelper.makeText(this,str,MyToastHelper.LENGTH_LONG).setAnimation(R.style.toast_anim).show();
	}
	
	/**
	 * 创建适配器
	 */
	private void createAdapter(){
		// An empty dataList hides the list and shows emptyDataTv. Otherwise the list is made
		// visible and the empty text hidden.
		emptyDataTv.setVisibility(View.GONE);
		yListView.setVisibility(View.VISIBLE);
		if(dataList.size()==0){
			emptyDataTv.setVisibility(View.VISIBLE);
			yListView.setVisibility(View.GONE);
		}
		// The adapter is rebound because createBankList may have swapped dataList for a new list.
		adapter.setDataList(dataList);
		adapter.notifyDataSetChanged();
		yListView.onComplete();
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Closing the dialog and cancelling tagged requests before super.onDestroy means queued
		// Volley responses are not delivered to this destroyed activity.
		closeLoadingDialog();
		MyApplication.getInstance().cancelPendingRequests(TAG);
		super.onDestroy();
	}
}
