/*
 * Lists the user's saved withdrawal bank cards from the TX01 request, lets the user delete one
 * through TX03, and opens WithdrawListActivity to add another. onCreate queries once if the
 * network is up. On success, createBankList fills dataList and createAdapter builds a fresh
 * BankMyListAdapter whose delete buttons copy the chosen card's fields into activity fields.
 * confirmDelete asks the user to confirm, then deleteBankCard sends those fields. On a "0" result
 * code it calls queryMyBankCards again, so the list reloads. Requests are tagged with TAG and
 * cancelled in onDestroy.
 */
package com.unicom.wopay.withdraw.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.account.bean.UserInfoBean;
import com.unicom.wopay.base.BaseActivity;
import com.unicom.wopay.base.dialog.LoadingDialog;
import com.unicom.wopay.base.dialog.MyAlertDialog;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.me.bean.BankLogo;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.ContinuationClickUtils;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.diy.MyToastHelper;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;
import com.unicom.wopay.withdraw.adapter.BankItem;
import com.unicom.wopay.withdraw.adapter.BankMyListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 提现---已经添加的银行卡列表
 */
public class WithdrawMyListActivity extends BaseActivity {

	/**
	 * Every request this activity queues carries this tag, so onDestroy can cancel the ones still
	 * pending.
	 */
	private static final String TAG = WithdrawMyListActivity.class
			.getSimpleName(); // 当前activity的标签

	private Button backBtn, joinBtn; // 退回按钮和添加按钮
	private MySharedPreferences prefs; // preferences辅助类
	private ListView bankListView;
	/**
	 * These fields hold the card whose delete button was tapped. The click handler writes them
	 * before confirmDelete runs, and deleteBankCard reads them to build the TX03 body.
	 */
	private String bankNumber,cardNo,bankName,realName,province,city;
	/**
	 * Stays null until the first successful TX01 response. After that it is replaced by a new list
	 * on every load, including an empty list when no cards come back.
	 */
	ArrayList<BankItem> dataList;
	/**
	 * Created lazily by the first showLoadingDialog call and reused for every request.
	 */
	LoadingDialog loadDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.wopay_withdraw_mylist);
		super.onCreate(savedInstanceState);

		prefs = new MySharedPreferences(this);
		backBtn = (Button) findViewById(R.id.wopay_withdraw_mylist_backBtn);
		bankListView = (ListView) findViewById(R.id.wopay_withdraw_mylist_listView);
		joinBtn = (Button) findViewById(R.id.wopay_withdraw_mylist_joinBtn);

		backBtn.setOnClickListener(this);
		joinBtn.setOnClickListener(this);

		// The list loads only here and again after a successful delete. When offline, only a toast
		// is shown and no rows appear.
		if (AndroidTools.isNetworkConnected(this)) { // 检查网络连接
			queryMyBankCards(); // 查询我的银行卡
		} else {
			showToast(getString(R.string.wopay_comm_network_not_connected)); // 提示：网络不可用，请检查网络连接
		}
	}

	@Override
	public void onClick(View v) {
		if (!ContinuationClickUtils.isFastDoubleClick()) {
			if (v.getId() == R.id.wopay_withdraw_mylist_backBtn) { // 退回按钮点击事件
				this.finish();
			}
			if (v.getId() == R.id.wopay_withdraw_mylist_joinBtn) {
				// At 10 or more loaded cards the add flow is blocked. While dataList is still null
				// (nothing loaded yet), the check passes and the add screen opens.
				if(dataList != null && dataList.size()>=10){ //最多添加10张银行卡
					showToast(getString(R.string.wopay_withdraw_mylist_max10card));
				}else{
					// The incoming intent is reused and retargeted with setClass, so its extras
					// carry over to WithdrawListActivity.
					Intent intent = this.getIntent();
					intent.setClass(this, WithdrawListActivity.class);
					this.startActivity(intent);
				}
			}
		}
	}

	/**
	 * 浏览我的银行卡（TX01接口）
	 */
	private void queryMyBankCards() {
		// 检查网络连接
		if (!AndroidTools.isNetworkConnected(this)) {
			showToast(getString(R.string.wopay_comm_network_not_connected)); // 提示：网络不可用，请检查网络连接
			return;
		}
		String userPhoneNum = this.prefs.getUserNumber();
		String cardType = "2";
		String bankUserMobile = prefs.getMobile();
		// realName for the TX01 body comes from the stored user info's 201102 field.
		UserInfoBean userInfoBean = prefs.getUserInfo();
		String realName = userInfoBean.get_201102();

		showLoadingDialog();

		String acntPwd = "7";
		String ver = "FfX3pl2SuPdFwBxQg6QAPA==";
		showLoadingDialog();
		String tempUrl = RequestUrlBuild.getUrl_TX01(this);
		String sendXml = RequestXmlBuild.getXML_TX01(this, userPhoneNum, cardType, 
				bankUserMobile, realName, acntPwd, ver);
		XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST,
				tempUrl, sendXml, 
				new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {
						// 响应成功时调用此方法，返回response
						closeLoadingDialog();
						ResponceXmlBean responceXmlBean = ResponceXmlAnalyze
								.analyzeXml(response);
						// When the response cannot be parsed, only a toast is shown, and the
						// current list and adapter are left untouched.
						if (responceXmlBean == null) {
							showToast(getString(R.string.wopay_comm_server_not_responding)); // 提示：服务器未响应，请重新访问
							return;
						} else {
							// Any result code other than "0" is a failure. A non-empty server
							// reason replaces the generic message.
							if (!responceXmlBean.getResultcode().equals("0")) {
								String errMsg=getString(R.string.wopay_comm_server_request_error);
								if(!TextUtils.isEmpty(responceXmlBean.getReason())){
									errMsg=responceXmlBean.getReason();
								}
								showToast(errMsg);  //提示：服务器请求错误，请重新访问
								return;
							}

							// Missing or empty results become an empty list, so createAdapter
							// still runs and shows no rows, for example after the last card is
							// deleted.
							if (responceXmlBean.getResults() != null && 
									responceXmlBean.getResults().size() != 0) { // 查询到银行卡列表
								createBankList(responceXmlBean.getResults());
							}else{
								dataList=new ArrayList<BankItem>();
							}
							createAdapter();  //生成列表
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// 响应失败时调用此方法，返回error
						closeLoadingDialog();
						// The Volley error message is looked up in the HttpState map. An unmapped
						// or empty value falls back to the generic request-error text.
						String errorStr = VolleyErrorHelper.getMessage(error);
						String str = HttpState.getHttpStateMap().get(errorStr);
						showToast(TextUtils.isEmpty(str) ? getString(R.string.wopay_comm_server_request_error) : str);
					}
				});
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}

	/**
	 * 生成银行列表数据
	 * @param bankListDatas --- 银行列表数据
	 */
	private void createBankList(List<HashMap<String, String>> bankListDatas) {
		// Each load starts a new list, so cards from an earlier load are not kept.
		dataList=new ArrayList<BankItem>();
		for (int i = 0; i < bankListDatas.size(); i++) {
			HashMap<String, String> data = bankListDatas.get(i);
			
			BankItem item=new BankItem();
			// TX01 field codes map to the item: 201101 is the bank number, 201102 the name, 201103
			// the card number and 201104 the English name, which also picks the logo. 201105 is
			// the default flag, 201106 the real name, and 201107 and 201108 the province and city
			// codes.
			item.setBankNumber(data.get("201101"));
			item.setBankName(data.get("201102"));
			item.setCardNo(data.get("201103"));
			item.setBankEnglishName(data.get("201104"));
			item.setDefaultCard(data.get("201105"));
			item.setRealName(data.get("201106"));
			item.setProvinceCode(data.get("201107"));
			item.setCityCode(data.get("201108"));
			item.setBankLogo(BankLogo.getDrawableBankLogo(getResources(), item.getBankEnglishName()));
			dataList.add(item);
		}
	}
	
	/**
	 * 创建适配器
	 */
	private void createAdapter() {
		// A new adapter is built on every load. Its addListener override wires the delete view of
		// each row it is given.
		BankMyListAdapter adapter = new BankMyListAdapter(this, dataList) {
			@Override
			public void addListener(View convertView) {
				TextView bankDelEdt = (TextView) convertView
						.findViewById(R.id.wopay_withdraw_mylist_item_bankDelEdt);
				bankDelEdt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						TextView delText = (TextView) arg0;
						// The delete view's tag is read as a decimal string index into dataList,
						// so tag "2" selects the third card. A non-numeric tag would make
						// Integer.valueOf throw NumberFormatException.
						String tagStr = (String) delText.getTag();
						int pos = Integer.valueOf(tagStr);
						
						bankName = WithdrawMyListActivity.this.dataList.get(pos).getBankName(); //开户行
						bankNumber = WithdrawMyListActivity.this.dataList.get(pos).getBankNumber(); //银行编码
						cardNo = WithdrawMyListActivity.this.dataList.get(pos).getCardNo(); //银行卡号
						realName=WithdrawMyListActivity.this.dataList.get(pos).getRealName();
						province=WithdrawMyListActivity.this.dataList.get(pos).getProvinceCode();
						city=WithdrawMyListActivity.this.dataList.get(pos).getCityCode();
						
						// The card's fields are captured before the dialog opens, so the positive
						// button deletes the card tapped last.
						confirmDelete();  //确认删除
					}
				});
			}
		};
		bankListView.setAdapter(adapter);
		bankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
		});
		adapter.notifyDataSetChanged();
	}

	/**
	 * 确认删除银行卡
	 */
	private void confirmDelete() {
		// The positive button dismisses the dialog and then starts the TX03 delete. The negative
		// button only dismisses it.
		new MyAlertDialog.Builder(this)
				.setTitle(getString(R.string.wopay_comm_warm_remind))
				.setMessage(getString(R.string.wopay_withdraw_mylist_isDelete))
				.setPositiveButton(getString(R.string.wopay_comm_sure),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialoginterface,
									int i) {
								dialoginterface.dismiss();
								deleteBankCard(); // 删除请求
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();
	}

	/**
	 * 删除银行卡 TX03接口
	 */
	private void deleteBankCard() {
		// 检查网络连接
		if (!AndroidTools.isNetworkConnected(this)) {
			showToast(getString(R.string.wopay_comm_network_not_connected)); // 提示：网络不可用，请检查网络连接
			return;
		}
		// The user number, mobile and the card fields captured by the delete click all go into the
		// TX03 body.
		String userPhoneNum = this.prefs.getUserNumber();

		String oprateType = "3"; // 操作类型（3：删除）

		String cardType = "1";
		String bankUserMobile = prefs.getMobile();
		// Spaces are stripped for the second card number field. For example, "6222 0212" becomes
		// "62220212", while cardNo is still sent as stored.
		String newCardNo = cardNo.replace(" ", ""); // 不含空格的卡号
		String acntPwd = "";

		showLoadingDialog();
		String tempUrl = RequestUrlBuild.getUrl_TX03(this);
		String sendXml = RequestXmlBuild.getXML_TX03(this, userPhoneNum,
				oprateType, cardType, bankUserMobile, bankNumber, cardNo,
				newCardNo, bankName, realName, province, city, acntPwd);
		XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST,
				tempUrl, sendXml, 
				new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {
						// 响应成功时调用此方法，返回response
						closeLoadingDialog();
						ResponceXmlBean responceXmlBean = ResponceXmlAnalyze
								.analyzeXml(response);
						// When the response cannot be parsed, only a toast is shown, and the list
						// still shows the card.
						if (responceXmlBean == null) {
							showToast(getString(R.string.wopay_comm_server_not_responding)); // 提示：服务器未响应，请重新访问
							return;
						} else {
							if (!responceXmlBean.getResultcode().equals("0")) {
								String errMsg=getString(R.string.wopay_comm_server_request_error);
								if(!TextUtils.isEmpty(responceXmlBean.getReason())){
									errMsg=responceXmlBean.getReason();
								}
								showToast(errMsg);  //提示：服务器请求错误，请重新访问
								return;
							} else {
								// After a successful delete the whole list is fetched again. That
								// second request rebuilds dataList and a new adapter instead of
								// removing the row locally.
								queryMyBankCards();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// 响应失败时调用此方法，返回error
						closeLoadingDialog();
						// Error text is chosen the same way as in queryMyBankCards: a mapped
						// HttpState message, or else the generic request-error text.
						String errorStr = VolleyErrorHelper.getMessage(error);
						String str = HttpState.getHttpStateMap().get(errorStr);
						showToast(TextUtils.isEmpty(str) ? getString(R.string.wopay_comm_server_request_error) : str);
					}
				});
		MyApplication.getInstance().addToRequestQueue(req, TAG);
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
		// The null check lets onDestroy call this even when no request ever showed the dialog.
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
		// Closing the dialog and cancelling requests tagged with TAG means no queued TX01 or TX03
		// response is delivered to this destroyed activity.
		closeLoadingDialog();
		MyApplication.getInstance().cancelPendingRequests(TAG);
		super.onDestroy();
	}
}
