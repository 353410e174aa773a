/*
 * Submits a prepaid card recharge, then polls for its outcome while a waiting animation runs.
 * onCreate reads supplier, face value, card number and password from the "bundle" extra and, when
 * the network is up, calls submitCardRecharge. Its success callback stores the order number and a
 * start time, then calls queryCardRechargeResult, which posts itself again while the server
 * reports the order pending, for up to five minutes. Outcomes end in go, which opens the success
 * or failure screen unless goFlag shows the user already left through the shop or continue
 * buttons. Both requests are tagged with TAG so back can cancel them.
 */
package com.unicom.wopay.recharge.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.utils.broadcast.MyBroadcast;
import com.unicom.wopay.base.BaseActivity;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.ContinuationClickUtils;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.diy.MyToastHelper;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * 
 * 充值卡充值--充值处理中界面
 * <p/>
 */

public class RechargeCardDoingActivity extends BaseActivity {

	/** 用于log */
	private static final String TAG = RechargeCardDoingActivity.class.getSimpleName();
	
	/** 返回 */
	private Button backBtn;
	/** 充值图标 */
	private ImageView rechargeIv;
	/** 充值提示 */
	private TextView messageEdt;
	/** 前往购物 */
	private Button shopingBtn;
	/** 继续充值 */
	private Button rechargeBtn;

	/** 共享文件，用于读取系统内的公共信息 */
	private MySharedPreferences prefs;

	/** 充值面额 */
	private String cardPrice;
	/** 订单号 */
	private String serialNo;// 商家流水号
	/** 开始查询充值结果的时间 */
	private long tempTime;

	/** 接收界面传递过来的数据 */
	private String cardNo;
	/** 接收界面传递过来的数据 */
	private String cardPassword;
	
	/**供货商*/
	private String supplierType;
	
	/**失败跳转标志*/
	private int goFlag = 0;
	
	/**错误信息*/
	private String errorMsg;
	
	/**成功状态码*/
	private String stateCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_recharge_card_doing);
		super.onCreate(savedInstanceState);

		// 获取SharedPreferences
		prefs = new MySharedPreferences(this);

		// 实例化界面空间
		backBtn = (Button) findViewById(R.id.wopay_recharge_card_doing_backBtn);
		rechargeIv = (ImageView) findViewById(R.id.wopay_recharge_card_doing_rechargeIv);
		messageEdt = (TextView) findViewById(R.id.wopay_recharge_card_doing_messageEdt);
		shopingBtn = (Button) findViewById(R.id.wopay_recharge_card_doing_shopingBtn);
		rechargeBtn = (Button) findViewById(R.id.wopay_recharge_card_doing_rechargeBtn);

		// 按钮监听
		backBtn.setOnClickListener(this);
		shopingBtn.setOnClickListener(this);
		rechargeBtn.setOnClickListener(this);

		// 加载动画
		rechargeIv.startAnimation(AnimationUtils.loadAnimation(this, R.anim.wopay_recharge_wait));

		// 接收Bundle的参数值
		Bundle bundle = this.getIntent().getBundleExtra("bundle");
		// The launching intent must carry a "bundle" extra; without it getBundleExtra yields null
		// and these reads throw.
		supplierType = bundle.getString("supplierType");
		cardPrice = bundle.getString("cardPrice");
		cardNo = bundle.getString("cardNo");
		cardPassword = bundle.getString("cardPassword");

		// Without a network only a toast is shown: no request is sent and the animation keeps
		// running until a button is pressed.
		if (AndroidTools.isNetworkConnected(this)) {
			submitCardRecharge();
		} else {
			showToast(getString(R.string.wopay_comm_network_not_connected));
		}
	}

	@Override
	public void onClick(View v) {
		// The animation is stopped on any click, even one the double-click guard then ignores.
		rechargeIv.clearAnimation();
		if (!ContinuationClickUtils.isFastDoubleClick()) {
			Intent intent = new Intent();
			
			if (v.getId() == R.id.wopay_recharge_card_doing_backBtn) {
				//返回
				MyApplication.getInstance().cancelPendingRequests(TAG);
				finish();
			}
			if (v.getId() == R.id.wopay_recharge_card_doing_shopingBtn) {
				//超市
				goFlag = 1;
				Intent itt2;
				Class<?> className;
				try {
					//调沃支付模块内容
					className = Class.forName("cn.sysavex.wallet.login.MainActivity");
					if(className == null)
						return;
					itt2 = new Intent(this, className);
					// CLEAR_TOP with SINGLE_TOP brings an existing main screen to the front
					// instead of stacking a new instance.
					itt2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(itt2);
					// The running main screen switches tab on this broadcast (its showTab(int, boolean)).
					MyBroadcast.sendMainSelectBroadcast(this, 2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (v.getId() == R.id.wopay_recharge_card_doing_rechargeBtn) {
				//继续充值
				goFlag = 1;
				intent.setClass(this, RechargeCardActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * 
	 * 页面跳转
	 * flag为"0"时跳转到失败界面，为"1"时跳转到成功界面
	 */
	private void go(String flag,HashMap<String, String> map) {
		// On failure this screen's own intent is reused, so the original "bundle" with the card
		// details travels on beside errorMsg.
		if(goFlag == 0){
			rechargeIv.clearAnimation();		
			Intent intent = getIntent();
			Bundle bundle = new Bundle();
			if ("0".equals(flag)) {
				intent.putExtra("errorMsg", errorMsg);
				intent.setClass(this, RechargeCardFailActivity.class);
			}else if("1".equals(flag)){
				// The result row must hold all five keys 201102 to 201106, since each value is
				// dereferenced; putting this new bundle replaces the incoming card bundle on the
				// same intent.
				bundle.putString("describe", map.get("201102").toString());
				bundle.putString("cardPrice", map.get("201103").toString());
				bundle.putString("rechargePrice", map.get("201104").toString());
				bundle.putString("feesAmount", map.get("201105").toString());
				bundle.putString("balance", map.get("201106").toString());
				intent.putExtra("bundle", bundle);
				intent.setClass(this, RechargeCardSuccessActivity.class);

			}
			startActivity(intent);
			finish();
		}
	}

	protected void onResume() {
		super.onResume();
	}

	/**
	* <p>
	 * 充值卡充值请求接口.
	 * <p>
	 */
	private void submitCardRecharge() {
		
		String url = RequestUrlBuild.getUrl_CZ04(this);// 获得提交URL接口
		// The face value gets "00" appended as text, so a cardPrice of "50" is sent as "5000".
		String word = RequestXmlBuild.getXML_CZ04(this, supplierType, cardPrice + "00"
								, cardNo, cardPassword, "1",
								prefs.getMobile(), prefs.getUserNumber());// 获得报文内容
		
		XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST, url, word,
				new Response.Listener<XmlPullParser>() {
					public void onResponse(XmlPullParser response) {
						ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
						// A null parse result only stops the animation and shows a toast; no
						// result screen opens and nothing is retried.
						if (bean == null) {
							rechargeIv.clearAnimation();
							showToast(getString(R.string.wopay_comm_server_not_responding));
						} else {
							// A non-zero result code goes to the failure screen with the server's
							// reason, or with a generic message when the reason is empty.
							if (!bean.getResultcode().equals("0")) {
								errorMsg = getString(R.string.wopay_comm_server_request_error);
								if (!TextUtils.isEmpty(bean.getReason())) {
									errorMsg = bean.getReason();
								}
								go("0",null);
									
							} else {
								if(bean.getResults() == null  || bean.getResults().size() == 0){
									errorMsg = getString(R.string.wopay_comm_server_not_data);
									go("0",null);
									return;
								}
								ArrayList<HashMap<String, String>> results = bean.getResults();
								// The first row's "201101" value is the order number that the
								// query request sends back.
								serialNo = results.get(0).get("201101"); // 订单号
								
								// tempTime marks the start of the five-minute polling window
								// checked in queryCardRechargeResult.
								tempTime  = System.currentTimeMillis();
								//获取到订单号去查询充值结果
								queryCardRechargeResult();
							}
						}
					}

				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						String state = VolleyErrorHelper.getMessage(error);
						// This local errorMsg only feeds the toast; the field that go reads is
						// left unchanged, and the lookup yields null for a message the map does
						// not contain.
						String errorMsg = HttpState.getHttpStateMap().get(state);
						
						rechargeIv.clearAnimation();
						showToast(errorMsg);
					}
		});
		
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}

	/**
	 * 
	 * <p>
	 * 查询充值结果.
	 * <p>
	 */
	private void queryCardRechargeResult() {

		String url = RequestUrlBuild.getUrl_CZ05(this);// 获得提交URL接口
		String word = RequestXmlBuild
				.getXML_CZ05(this, serialNo, "2", prefs.getMobile(), prefs.getUserNumber());// 获得报文内容
		
		XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST, url, word,
				new Response.Listener<XmlPullParser>() {
					public void onResponse(XmlPullParser response) {
						ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
						if (bean == null) {
							rechargeIv.clearAnimation();
							showToast(getString(R.string.wopay_comm_server_not_responding));
						} else {
							// 下文处理返回值
							String resultcode = bean.getResultcode();
							MyLog.e(TAG, "resultcode=" + resultcode);

							if (!resultcode.equals("0")) {
								// Codes -999 and 10128888 mean the order is still pending, so the
								// query is posted again straight from this callback. With tempTime
								// at 0, a pending reply at 299999 ms queries again, while one at
								// 300000 ms (5 × 60 × 1000) fails with the timeout message.
								if ("-999".equals(resultcode) || "10128888".equals(resultcode)) {
									//调用查询接口
									if(System.currentTimeMillis() - tempTime >= 5 * 60 * 1000){
										//超时
										errorMsg = getString(R.string.wopay_recharge_card_doing_timeout);
										go("0",null);
									}else{
										MyLog.e(TAG,"调用CZ05()" );
										queryCardRechargeResult();
									}
									
								}else if("10120306".equals(resultcode)){
									// For code 10120306 the server's reason is used as it is, even
									// when empty, unlike the branch below, which falls back to a
									// generic message.
									errorMsg = bean.getReason();
									go("0",null);
								}else {
									errorMsg = getString(R.string.wopay_comm_server_request_error);
									if (!TextUtils.isEmpty(bean.getReason())) {
										errorMsg = bean.getReason();
									}
									go("0",null);
								}
							} else {
								if(bean.getResults() == null  || bean.getResults().size() == 0){
									errorMsg = getString(R.string.wopay_comm_server_not_data);
									go("0",null);
								}else{
									// In the query reply, key 201101 holds the recharge state
									// rather than the order number. Only "99999999" counts as
									// success and hands its row to go; any other state fails
									// without errorMsg being set first.
									stateCode = bean.getResults()
											.get(0).get("201101");
									if("99999999".equals(stateCode)){
										//充值成功
										go("1",bean.getResults().get(0));
									}else{
										//充值未成功
										go("0",null);
									}
								}
							}
						}
					}

				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						String state = VolleyErrorHelper.getMessage(error);
						String errorMsg = HttpState.getHttpStateMap().get(state);
						
						rechargeIv.clearAnimation();
						showToast(errorMsg);
					}
				});
		
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}

	/**
	 * 通用Toast
	 *
	 * @param message 要显示的信息
	 */
	private void showToast(String message) {
		MyToastHelper.makeText(this, message, MyToastHelper.LENGTH_LONG).setAnimation(R.style.toast_anim).show();
	}

	public void onStart() {
		super.onStart();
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
		super.onDestroy();
	}

	/**
	* <p>
	 * 按下返回键.
	 * <p>
	 * 
	 * @param keyCode
	 * @param event
	 * @return
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back cancels the tagged requests and consumes the key without finishing, so the screen
		// stays open until a button is pressed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MyApplication.getInstance().cancelPendingRequests(TAG);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;

	}
}
