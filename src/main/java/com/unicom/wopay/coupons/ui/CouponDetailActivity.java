/*
 * Shows one electronic coupon passed in by the previous screen and, below it, an expandable list
 * of shops fetched from the server. onCreate reads the CouponBean extra and fills the name, split
 * balance and date views. It calls loadCouponDetail only when the coupon number is present.
 * loadCouponDetail posts an XML request through the application's Volley queue; its success
 * callback turns each result row into a ShopBean, appends it to datas and rebinds the ShopAdapter.
 * The group click listener and CLICKINDEX together keep at most one shop group open.
 */
package com.unicom.wopay.coupons.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.base.ExtBaseActivity;
import com.unicom.wopay.coupons.adapter.ShopAdapter;
import com.unicom.wopay.coupons.bean.CouponBean;
import com.unicom.wopay.coupons.bean.ShopBean;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 电子券详情界面
 */
public class CouponDetailActivity extends ExtBaseActivity {

	/** 前页面传入的信息 */
	CouponBean bean = null;
	ShopAdapter adapter;
	/**
	 * Created empty in onCreate, so the adapter always gets a list even when no request is made or
	 * the network is down.
	 */
	List<ShopBean> datas = null;
	ExpandableListView listView;

	TextView couponName;
	TextView couponBanlance;
	TextView couponBanlance2;
	TextView couponStartline;
	TextView couponDeadline;

	String coupon_no;
	String coupon_name;
	String coupon_sum;
	String coupon_balance;
	String coupon_startline;
	String coupon_deadline;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.wopay_coupon_detail);

		/** 实例化变量 */
		datas = new ArrayList<ShopBean>();

		super.onCreate(savedInstanceState);
		initView("电子券详情");

		couponName = (TextView) findViewById(R.id.coupon_name_tv);
		couponBanlance = (TextView) findViewById(R.id.coupon_balance_tv);
		couponBanlance2 = (TextView) findViewById(R.id.coupon_balance_tv2);
		couponStartline = (TextView) findViewById(R.id.coupon_startline_tv);
		couponDeadline = (TextView) findViewById(R.id.coupon_deadline_tv);
		listView = (ExpandableListView) findViewById(R.id.coupon_couponlist);
		listView.setGroupIndicator(null);
		listView.setChildDivider(null);

		adapter = new ShopAdapter(this);
		listView.setAdapter(adapter);

		// Without this extra the coupon fields stay null, the views keep their layout text and no
		// shop request is sent.
		if (this.getIntent().hasExtra("couponbean")) {
			bean = (CouponBean) getIntent().getSerializableExtra("couponbean");

			// coupon_no is the value sent as the key of the detail request, so it decides whether
			// loadCouponDetail runs at all.
			coupon_no = bean.get_201101();
			coupon_name = bean.get_201102();
			coupon_sum = bean.get_201103();
			coupon_balance = bean.get_201104();
			coupon_startline = this.formatDate(bean.get_201106());
			coupon_deadline = formatDate(bean.get_201107());
			MyLog.e("coupon_detail", "name===" + coupon_name + ",balance==="
					+ coupon_balance + ",start====" + coupon_startline
					+ ",end====" + coupon_deadline);

			couponName.setText(coupon_name);
			// The balance is split at its first dot into two views, e.g. "12.50" shows "12" and
			// ".50", while "100" shows "100" and an empty second view.
			if (coupon_balance.contains(".")) {
				couponBanlance.setText(coupon_balance.substring(0,
						coupon_balance.indexOf(".")));
				couponBanlance2.setText(coupon_balance.substring(coupon_balance
						.indexOf(".")));
			} else {
				couponBanlance.setText(coupon_balance);
				couponBanlance2.setText("");
			}

			couponStartline.setText(coupon_startline);
			couponDeadline.setText(coupon_deadline);

			// An empty coupon number skips the request, leaving the shop list empty.
			if (!TextUtils.isEmpty(coupon_no)) {
				this.loadCouponDetail();
			}
		}

		/** 注册事件 */
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						MyLog.e("shop", "index==" + CLICKINDEX + ",gp==="
								+ groupPosition);
						// Clicking the open group closes it and resets CLICKINDEX to -1. Clicking
						// another group first closes the open one, e.g. with group 0 open a click
						// on group 2 collapses 0 and expands 2.
						if (CLICKINDEX == groupPosition) {
							listView.collapseGroup(CLICKINDEX);
							CLICKINDEX = -1;
						} else {
							if (CLICKINDEX != -1) {
								listView.collapseGroup(CLICKINDEX);
							}
							CLICKINDEX = groupPosition;
							listView.expandGroup(groupPosition);
						}
						MyLog.e("shop", "index 22==" + CLICKINDEX + ",gp==="
								+ groupPosition);
						// Returning true consumes the click so the list's default toggle does not
						// also run and undo the manual expand or collapse.
						return true;
					}
				});
	}

	/** 变量 **/
	int CLICKINDEX = -1;

	/** 方法 */
	private void loadCouponDetail() {
		// When offline, the empty list is still bound so the view shows no shops instead of stale
		// data.
		if (!AndroidTools.isNetworkConnected(this)) {
			showToast(getString(R.string.wopay_comm_network_not_connected));
			adapter.setData(datas);
			adapter.notifyDataSetChanged();
		} else {

			// The dialog is closed in both the success and the error callback.
			showLoadingDialog();

			String uno = prefs.getUserInfo().get_201101();
			String phone = prefs.getUserInfo().get_201104();
			String url = RequestUrlBuild.getUrl_DZJ05(this);
			String word = RequestXmlBuild.getXML_DZJ05(this, coupon_no, uno,
					phone);

			XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST, url, word,
					new Response.Listener<XmlPullParser>() {

						@Override
						public void onResponse(XmlPullParser response) {
							closeLoadingDialog();

							ResponceXmlBean bean = ResponceXmlAnalyze
									.analyzeXml(response);

							// A null parse result is treated as no answer from the server.
							if (bean == null) {
								showToast("服务器无响应.");
							} else {
								// Only result code "0" counts as success; any other code shows the
								// server's reason, or a generic message if it gives none.
								if (!TextUtils.isEmpty(bean.getResultcode())
										&& bean.getResultcode().equals("0")) {
									/** 电子券列表 */
									if (datas == null) {
										datas = new ArrayList<ShopBean>();
									}

									// Rows without a 201101 value are skipped. Rows are appended
									// without clearing datas; this method is only called once,
									// from onCreate.
									for (HashMap<String, String> map : bean
											.getResults()) {
										if (!TextUtils.isEmpty(map
												.get("201101"))) {
											ShopBean shop = new ShopBean();
											shop.set_201101(map
													.get("201101"));
											shop.set_201102(map
													.get("201102"));
											shop.set_201103(map
													.get("201103"));
											shop.set_201104(map
													.get("201104"));
											shop.set_201105(map
													.get("201105"));
											shop.set_201106(map
													.get("201106"));
											shop.set_201107(map
													.get("201107"));
											shop.set_201108(map
													.get("201108"));
											datas.add(shop);
										}
									}
									adapter.setData(datas);
									adapter.notifyDataSetChanged();
								} else {
									String msg = "系统错误";
									if (!TextUtils.isEmpty(bean.getReason())) {
										msg = bean.getReason();
									}
									showToast(msg);
								}
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							closeLoadingDialog();
							// The Volley error is turned into a key and looked up in the HttpState
							// map to get the toast text.
							String str = VolleyErrorHelper.getMessage(error);
							String msg = HttpState.getHttpStateMap().get(str);
							showToast(msg);
						}
					});

			// Tagging with the class name lets pending requests be cancelled by that name.
			MyApplication.getInstance().addToRequestQueue(req,
					getClass().getName());
		}
	}
}
