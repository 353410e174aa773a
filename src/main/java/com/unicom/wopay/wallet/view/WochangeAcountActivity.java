/*
 * Shows the wallet balance screen and sends its buttons to recharge by card, recharge by bank,
 * withdraw or transfer. On each resume and on each pull-to-refresh a REQUEST_CX01_DO message goes
 * through the handler to BB02, which rebuilds the module maps and, only on a non-empty successful
 * reply, calls CX01 to fetch and show the balance. KJCZ02 and TX01 count bound bank cards, store
 * the count in a field and post a handler message that picks the bound or binding screen from it.
 * activityEnabled is set in onResume and cleared in goBack, and it gates CX01 and its dialog
 * closing.
 */
package com.unicom.wopay.wallet.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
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
import com.unicom.wopay.recharge.ui.RechargeBankBindedActivity;
import com.unicom.wopay.recharge.ui.RechargeBankCheckActivity;
import com.unicom.wopay.recharge.ui.RechargeCardActivity;
import com.unicom.wopay.transfer.ui.TransferCheckActivity;
import com.unicom.wopay.usermerge.ui.NameIdActivity;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.ContinuationClickUtils;
import com.unicom.wopay.utils.Modules;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.broadcast.MyBroadcast;
import com.unicom.wopay.utils.diy.MyToastHelper;
import com.unicom.wopay.utils.diy.ylistview.RefreshableView;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;
import com.unicom.wopay.withdraw.ui.WithdrawActivity;
import com.unicom.wopay.withdraw.ui.WithdrawBindActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * 沃钱程主界面
 */
public class WochangeAcountActivity extends BaseActivity implements RefreshableView.RefreshListener{

	private static final String TAG = WochangeAcountActivity.class.getSimpleName();
	
	/**
	 * These codes are Message.what values handled by the handler below; they are not request codes
	 * for startActivityForResult.
	 */
	private static final int REQUEST_CX01_DO = 1;
	private static final int REQUEST_KJCZ02_SUCCESS = 2;
	private static final int REQUEST_TX01_SUCCESS = 3;
	private static final int REQUEST_CLOSE_REFRESH = 4;

	private Button backBtn; // 左上角的back按钮
	private Button rechargeCardBtn;// 充值卡充值
	private Button rechargeWoBtn; // 银行卡充值
	private Button withdrawBtn; // 提现到银行卡
	private Button transferBtn; // 转账
	private TextView balanceEdt; // 沃钱程余额
	
	/**
	 * Keeps its last parsed value across refreshes, so a balance reply without a matching entry
	 * shows the previous value again.
	 */
	private String balance;
	private String errorMsg;
	
	/**
	 * Both maps are used as key sets: BB02 puts each allowed module key with an empty string
	 * value, and the transfer button only checks containsKey.
	 */
	HashMap<String, String> topModeleDatas;
	HashMap<String, String> chirldModeleDatas;

	
	/** 控制进入充值已经绑定银行查询 **/
	private int rechargeBindBankNum = 0;
	
	/** 控制进入提现已经绑定银行查询 **/
	private int withdrawBindBankNum = 0;
	
	/**
	 * Source of the user number, mobile and user info sent with every request here.
	 */
	private MySharedPreferences prefs;
	
	/**
	 * True between onResume and goBack; CX01 sends nothing while it is false.
	 */
	private boolean activityEnabled; // activity是否关闭的标志
	
	private RefreshableView mRefreshableView ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before the findViewById calls below, which all depend on it.
		this.setContentView(R.layout.wopay_money_wochange_account);
		super.onCreate(savedInstanceState);
		prefs = new MySharedPreferences(this);
		backBtn = (Button) findViewById(R.id.wopay_money_wochange_account_backBtn);
		rechargeCardBtn = (Button) findViewById(R.id.wopay_money_rechargeCardBtn);
		rechargeWoBtn = (Button) findViewById(R.id.wopay_money_rechargeWoBtn);
		withdrawBtn = (Button) findViewById(R.id.wopay_money_withdrawBtn);
		transferBtn = (Button) findViewById(R.id.wopay_money_transferBtn);
		balanceEdt = (TextView) findViewById(R.id.wopay_money_wochange_account_balanceEdt);
		backBtn.setOnClickListener(this);
		rechargeCardBtn.setOnClickListener(this);
		rechargeWoBtn.setOnClickListener(this);
		withdrawBtn.setOnClickListener(this);
		transferBtn.setOnClickListener(this);
		
		mRefreshableView = (RefreshableView)findViewById(R.id.wopay_money_wochange_account_refresh_root);
		mRefreshableView.setRefreshListener(this);
	}
	
	/**
	 * Called by the pull-to-refresh view; it starts the same BB02 then CX01 chain as onResume.
	 */
	public void onRefresh(RefreshableView view){
		if(AndroidTools.isNetworkConnected(this)){
			handler.sendEmptyMessage(REQUEST_CX01_DO);
		}else{
			showToast(getString(R.string.wopay_comm_network_not_power_pull));
			// With no network no request is sent, so the refresh is closed here after 200 ms
			// instead of by a response callback.
			handler.sendEmptyMessageDelayed(REQUEST_CLOSE_REFRESH, 200);
		}

	}

	@Override
	public void onClick(View v) {
		
		// Clicks that ContinuationClickUtils reports as a fast repeat are dropped entirely, so a
		// double tap cannot start two requests or two screens.
		if(!ContinuationClickUtils.isFastDoubleClick()){
			
			// The activity's own launch intent is reused with setClass, so any extras it arrived
			// with go on to the card recharge and transfer screens.
			Intent intent = getIntent();
			if (v.getId() == R.id.wopay_money_wochange_account_backBtn) {
				goBack();
			}
			if (v.getId() == R.id.wopay_money_rechargeCardBtn) {// 充值卡充值
				if (AndroidTools.isNetworkConnected(this)) {
					MyApplication.rechargeCardParent = WochangeAcountActivity.class.getName();		
					intent.setClass(this, RechargeCardActivity.class);
					startActivity(intent);
				}else {
					showToast(getString(R.string.wopay_comm_network_not_connected));
				}
			}
			if (v.getId() == R.id.wopay_money_rechargeWoBtn) {// 银行卡充值
				if (AndroidTools.isNetworkConnected(this)) {
				    // Bank recharge does not open a screen directly; it waits for KJCZ02 to count
				    // bound cards and the handler to choose the screen.
				    KJCZ02(); //查询是否绑定银行卡
				} else {
					showToast(getString(R.string.wopay_comm_network_not_connected));
				}
	
			}
			if (v.getId() == R.id.wopay_money_withdrawBtn) { // 提现到银行卡
				
				MyApplication.withdrawParent = WochangeAcountActivity.class.getName();
				if (AndroidTools.isNetworkConnected(this)) {
					final UserInfoBean userInfoBean = prefs.getUserInfo();
					final String realNameFlag = userInfoBean.get_201107(); //获取用户实名状态
					// Only the flag value "1" goes on to TX01; any other value, including null,
					// shows the dialog instead.
					if ("1".equals(realNameFlag)) { //已经实名，进入提现
						TX01();
					} else {
						new MyAlertDialog.Builder(this)
						.setTitle(getString(R.string.wopay_comm_warm_remind))
						.setMessage(getString(R.string.wopay_money_wochange_remind_identification))
						.setPositiveButton(getString(R.string.wopay_money_wochange_indentification), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								// A flag of "2" also passes the user's name and id to
								// NameIdActivity; every other value passes only the flag.
								if ("2".equals(realNameFlag)) {
									Intent itt = new Intent(WochangeAcountActivity.this, NameIdActivity.class);
									String un = userInfoBean.get_201102();
									String ui = userInfoBean.get_201111();
									
									itt.putExtra("username", un);
									itt.putExtra("userid", ui);
									itt.putExtra("userstate", realNameFlag);
									startActivity(itt);
								}else {
									Intent itt = new Intent(WochangeAcountActivity.this, NameIdActivity.class);
									itt.putExtra("userstate", realNameFlag);
									startActivity(itt);
									dialog.dismiss();
								}

							}
						}).setNegativeButton(getString(R.string.wopay_comm_cancel), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
					}
				}else {
					showToast(getString(R.string.wopay_comm_network_not_connected));
				}
			}
			if (v.getId() == R.id.wopay_money_transferBtn) {// 转账
				if (AndroidTools.isNetworkConnected(this)) {
					// While BB02 has not yet filled topModeleDatas this button does nothing at
					// all; once filled, a missing "Zhuanzhang" key shows the network toast.
					if (topModeleDatas != null) {
						if(topModeleDatas.containsKey("Zhuanzhang")){//转账
							intent.setClass(this, TransferCheckActivity.class);
							startActivity(intent);
						} else {
							showToast(getString(R.string.wopay_comm_network_not_connected));
						}
					}					
				} else {
					showToast(getString(R.string.wopay_comm_network_not_connected));
				}
	
			}
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyProcess = false;
		// Back is consumed and sent through goBack so the broadcast, request cancelling and flag
		// reset happen before finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isKeyProcess = true;
			goBack();
		}else{
			isKeyProcess = super.onKeyDown(keyCode, event);
		}
		return isKeyProcess;
	}

	/**
	 * Sends the main-select broadcast with 0, cancels the requests queued under TAG and clears
	 * activityEnabled so late CX01 callbacks skip closing the dialog.
	 */
	private void goBack(){
		MyBroadcast.sendMainSelectBroadcast(WochangeAcountActivity.this, 0);
		// 取消该Activity所有的请求
		MyApplication.getInstance().cancelPendingRequests(TAG);
		closeLoadingDialog();
		activityEnabled = false;
		finish();
	}
	
	/**
	 * Created with no Looper while the activity is being built, so messages are handled on the
	 * main thread and can touch views and start activities.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A new empty Intent is used here, so unlike onClick no extras from the launch intent
			// are passed on.
			Intent intent = new Intent();
			switch (msg.what) {
			case REQUEST_CX01_DO:
				BB02();
				break;
			case REQUEST_KJCZ02_SUCCESS: //有绑定,进入已经绑定页面
				MyApplication.rechargeBankParent = WochangeAcountActivity.class.getName();
				// rechargeBindBankNum is the size of KJCZ02's result list; for example 2 opens
				// RechargeBankBindedActivity and 0 opens RechargeBankCheckActivity.
				if (rechargeBindBankNum > 0) {
					intent.setClass(WochangeAcountActivity.this, RechargeBankBindedActivity.class);
				} else { //无绑定，进入绑定页面
					intent.setClass(WochangeAcountActivity.this, RechargeBankCheckActivity.class);
				}
				startActivity(intent);
				break;
			case REQUEST_TX01_SUCCESS:
				MyApplication.withdrawParent = WochangeAcountActivity.class.getName();
				// Same choice for withdrawal: a count from TX01 of 1 or more opens
				// WithdrawActivity, 0 opens WithdrawBindActivity.
				if (withdrawBindBankNum > 0) { 					
					intent.setClass(WochangeAcountActivity.this, WithdrawActivity.class);
					startActivity(intent);
				} else {
					intent.setClass(WochangeAcountActivity.this, WithdrawBindActivity.class);
					startActivity(intent);							
				}					
				break;

			case REQUEST_CLOSE_REFRESH:
				// Reached only from onRefresh when there is no network.
				mRefreshableView.finishRefresh();
				break;
			}
		}
	};
	
	
	/**
	 * 查询各功能模块的状态
	 */
	private void BB02() {
		
		// 请求地址
		String url = RequestUrlBuild.getUrl_BB02(this);
		// 请求参数
		String xml = RequestXmlBuild.getXML_BB02(this, "", "", "", "", "");
		// 发送请求
		XMLHttpClient req = new XMLHttpClient(
				this,
				Request.Method.POST,
				url,
				xml,
				new Response.Listener<XmlPullParser>() {

					@Override
					public void onResponse(XmlPullParser response) {
						ResponceXmlBean resBean = ResponceXmlAnalyze
								.analyzeXml(response);
						if (resBean != null) {
							// Only result code "0" with a non-empty list rebuilds the maps; every
							// other path just ends the refresh and leaves the old maps in place.
							if (!TextUtils.isEmpty(resBean.getResultcode())
									&& resBean.getResultcode().equals("0")) {
								// 请求数据成功
								if (resBean.getResults() != null
										&& resBean.getResults().size() > 0) {
									// 返回数据正常
									topModeleDatas = new HashMap<String, String>();
									// The maps are replaced rather than cleared, so a reply always
									// shows only the modules from the latest response.
									chirldModeleDatas = new HashMap<String, String>();
									for (HashMap<String, String> map : resBean
											.getResults()) {
										// Missing fields default to an empty string, so equals
										// below cannot fail and such entries are dropped.
										String typeKey = "";
										String typeStatus = "";
										String typeDisplay = "";
										
										if (map.containsKey("201108")) {//类型编码
											typeKey = map.get("201108");
										}
										if (map.containsKey("201109")) {//可操作性状态
											typeStatus = map.get("201109");
										}
										if (map.containsKey("201116")) {//入口可见性
											typeDisplay = map.get("201116");
										}
										// An entry counts only when its "201109" value is "online"
										// and its "201116" value is "1"; for example online with
										// "0" is skipped.
										if ( typeStatus.equals("online") && typeDisplay.equals("1")) {//必需是在线的功能,并且可以看到
											if (Modules.isAppTopModule(typeKey) && 
													!topModeleDatas.containsKey(typeKey)) {
												topModeleDatas.put(typeKey, "");
												// continue skips the second check, so a key that
												// Modules reports as both top and second level goes
												// only into topModeleDatas, and a repeated key is
												// stored once.
												continue;
											}
											if (Modules.isAppTwoModule(typeKey) && 
													!chirldModeleDatas.containsKey(typeKey)) {	
												chirldModeleDatas.put(typeKey, "");
												continue;
											}			
										}
									}
									// The balance query runs only after the module list has been
									// stored, so the transfer button sees the new maps first.
									CX01();
								} else {
									mRefreshableView.finishRefresh();
									if (!TextUtils.isEmpty(resBean.getReason())) {
										String error = resBean.getReason();
									}
								}

							} else {
								mRefreshableView.finishRefresh();
								if (!TextUtils.isEmpty(resBean.getReason())) {
									String error = resBean.getReason();
								}
							}
						} else {
							mRefreshableView.finishRefresh();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mRefreshableView.finishRefresh();
						String errorStr = VolleyErrorHelper.getMessage(error);
						String temp = HttpState.getHttpStateMap().get(errorStr);
					}
				});
		// This request is queued under "fundweb", not TAG, so goBack's cancelPendingRequests(TAG)
		// does not cancel it.
		MyApplication.getInstance().addToRequestQueue(req, "fundweb");
	}
	
	
	
	
	LoadingDialog loadDialog = null;
	
	/**
	 * 获取钱包余额
	 */
	private void CX01() {
	
		// After goBack this is false and nothing is sent, even when BB02 answers later.
		if (activityEnabled) {
			String operationType = "1";
			String loginType = "2";
			// 显示载入动画
			showLoadingDialog();
			// 请求地址
			String url = RequestUrlBuild.getUrl_CX01(this);
			// 请求参数
			String xml = RequestXmlBuild.getXML_CX01(this, operationType,
					prefs.getUserNumber(), loginType, prefs.getMobile());
			// 发送请求
			XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST, url, xml,
					new Response.Listener<XmlPullParser>() {
	
						@Override
						public void onResponse(XmlPullParser response) {
							// 关闭loading界面
							if (activityEnabled) {
								closeLoadingDialog();
							}
							// Every reply and error of BB02 and CX01 ends the pull-to-refresh.
							mRefreshableView.finishRefresh();
							ResponceXmlBean resBean = ResponceXmlAnalyze
									.analyzeXml(response);
							if (resBean != null) {
								if (resBean.getResultcode().equals("0")) {
									// 请求数据成功	
	                                                              
									if (resBean.getResults() == null
											|| resBean.getResults().size() == 0) {
	
									} else {
	
										// 请求数据成功
										ArrayList<HashMap<String, String>> moreList = resBean.getResults();
										
										// Only the first result row is read.
										HashMap<String,String> map = moreList.get(0);

										// The "201105" value is a comma list of key:value pairs;
										// for "201:1050,202:30" the loop keeps "1050" from the
										// "201" pair and shows it as is.
										String[] blArr = map.get("201105").toString().split(",");
										
										String keyStr = "";
										
										for (int i = 0; i < blArr.length; i++) {
											
											String[] smallBlArr = blArr[i].split(":");										
											
											keyStr = smallBlArr[0];
											
											if ("201".equals(keyStr)) { // 表示现金
											
												String fen = smallBlArr[1].toString();

												balance = fen;
											} 
										}
										// When no pair has key "201", balance keeps its earlier
										// value, which replaces the "--.--" set in onResume.
										balanceEdt.setText(balance);
									}
	
								} else {
									// A non-zero result code shows the server's reason when
									// present, else the generic request error text.
									String error = getString(R.string.wopay_comm_server_request_error);
									if (!TextUtils.isEmpty(resBean.getReason())) {
										error = resBean.getReason();
									}
									showToast(error);
									
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (activityEnabled) {
								closeLoadingDialog();
							}
							mRefreshableView.finishRefresh();
							String errorStr = VolleyErrorHelper.getMessage(error);
							String temp = HttpState.getHttpStateMap().get(errorStr);
							// Network errors are mapped through HttpState to a message; an
							// unmapped error falls back to the generic request error text.
							showToast(TextUtils.isEmpty(temp) ? getString(R.string.wopay_comm_server_request_error) : temp);
						}
					});
			MyApplication.getInstance().addToRequestQueue(req, TAG);
		}
	}
	

	
	/**
	 * 查询用户绑定银行卡信息
	 */
	private void KJCZ02() {
		// The user number and mobile come from saved preferences and are sent as the query's user
		// fields.
		String userNO = prefs.getUserNumber();
		String userName = prefs.getMobile();
		String bankType = "2";
		// 显示载入动画
		showLoadingDialog();
		// 请求地址
		String url = RequestUrlBuild.getUrl_KJCZ02(this);
		// 请求参数
		String xml = RequestXmlBuild.getXML_KJCZ02(this,userNO,userName,bankType,"0");
		// 发送请求
		XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST, url, xml,
				new Response.Listener<XmlPullParser>() {
	
					@Override
					public void onResponse(XmlPullParser response) {
						// 关闭loading界面
						closeLoadingDialog();	
						
						ResponceXmlBean resBean = ResponceXmlAnalyze
								.analyzeXml(response);
						if (resBean==null) {
							// 服务器无响应
							showToast(getString(R.string.wopay_comm_server_not_responding));
						} else {
							// Success stores the size of the result list as the bound card count;
							// the handler then picks the recharge screen from it.
							if (resBean.getResultcode().equals("0")) {
								// 请求数据成功
								rechargeBindBankNum = resBean.getResults().size();
								handler.sendEmptyMessage(REQUEST_KJCZ02_SUCCESS);	
							} else {
								// 交易异常
								
								errorMsg = getString(R.string.wopay_comm_server_request_error);
								if (!TextUtils.isEmpty(resBean.getReason())) {
									errorMsg = resBean.getReason();
								}
								showToast(errorMsg);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						closeLoadingDialog();						
						String errorStr = VolleyErrorHelper.getMessage(error);
						String errorMsg =  HttpState.getHttpStateMap()
								.get(errorStr);
						showToast(errorMsg);
					}
				});
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}
	
	/**
	 * 查询是否绑定，是否可以提现到银行卡
	 */
	private void TX01() {
		// This network check repeats the one in onClick, so a network drop between the click and
		// this call still only shows a toast.
		if (!AndroidTools.isNetworkConnected(this)) { // 判断网络
			showToast(getString(R.string.wopay_comm_network_not_connected));
			return;
		}
		String userNO  = prefs.getUserNumber();
		String loginType = "2";
		String mobile = prefs.getMobile();
		
		UserInfoBean userInfoBean = prefs.getUserInfo();
		// The user's name is read from the stored user info and sent with the withdrawal query.
		String realNme = userInfoBean.get_201102();
		
		// 显示载入动画
		showLoadingDialog();
		
		// bankId and authCode are fixed values passed straight into the TX01 request body.
		String bankId = "7";
		String authCode = "FfX3pl2SuPdFwBxQg6QAPA==";
		// 显示载入动画
		showLoadingDialog();
		// 请求地址
		String url = RequestUrlBuild.getUrl_TX01(this);
		// 请求参数
		String xml = RequestXmlBuild.getXML_TX01(this, userNO, loginType, mobile, realNme, bankId, authCode);
		// 发送请求
		XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST, url, xml,
				new Response.Listener<XmlPullParser>() {
	
					@Override
					public void onResponse(XmlPullParser response) {
						// 关闭loading界面
						closeLoadingDialog();						
						ResponceXmlBean resBean = ResponceXmlAnalyze
								.analyzeXml(response);
						if (resBean==null) {
							// 服务器无响应
							showToast(getString(R.string.wopay_comm_server_not_responding));
						} else {
							if (resBean.getResultcode().equals("0")) {
								// 请求数据成功
								if (resBean.getResults() == null) { // 用户没数据，给出提示
									showToast(getString(R.string.wopay_comm_server_not_data));									
								} else {
									withdrawBindBankNum = resBean.getResults().size();
									handler.sendEmptyMessage(REQUEST_TX01_SUCCESS);
								}	
							} else {
								// 交易异常
								
								errorMsg = getString(R.string.wopay_comm_server_request_error);
								if (!TextUtils.isEmpty(resBean.getReason())) {
									errorMsg = resBean.getReason();
								}
								showToast(errorMsg);
							}								
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						closeLoadingDialog();						
						String errorStr = VolleyErrorHelper.getMessage(error);
						String errorMsg =  HttpState.getHttpStateMap()
								.get(errorStr);
						showToast(errorMsg);
					}
				});
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}
	
	
	// loadingDialog 相关===================================================
	
	/**
	 * 显示加载层Dialog
	 */
	private void showLoadingDialog() {
		// The dialog is built once and reused; back presses and outside touches cannot cancel it,
		// so only closeLoadingDialog hides it.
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
		if (!loadDialog.isShowing()) {
			loadDialog.show();
		}
	}
	
	/**
	 * 关闭加载层Dialog
	 */
	private void closeLoadingDialog() {
		// The null check covers the case where no request has shown the dialog yet.
		if (loadDialog != null) {
			loadDialog.dismiss();
		}
	}
	// loadingDialog 相关===================================================
	
	private void showToast(String str) {
		// Every message on this screen is shown through this long, animated toast.
		MyToastHelper.makeText(this, str, MyToastHelper.LENGTH_LONG).setAnimation(R.style.toast_anim).show();
	}
	
	
	public void onStart() {

		super.onStart();

	}

	protected void onResume() {

		super.onResume();
		// Set before the message is sent so CX01 passes its activityEnabled check when BB02 calls
		// it.
		activityEnabled = true;
		// The placeholder is reset on each resume and stays until a CX01 reply with a "201" pair
		// replaces it.
		balanceEdt.setText("--.--");
		if(AndroidTools.isNetworkConnected(this)){
			handler.sendEmptyMessage(REQUEST_CX01_DO);
		}else{
			// Unlike onRefresh, no close message is posted here, since no pull refresh was
			// started.
			showToast(getString(R.string.wopay_comm_network_not_power_pull));
		}
		

	}

	protected void onPause() {

		super.onPause();
	}

	public void onStop() {

		super.onStop();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	
	
}
