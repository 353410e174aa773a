/*
 * Supplies the pages of a ViewPager banner carousel: each page is an ImageView that AQuery fills
 * from one CX10Bean entry, and tapping it hands that entry to toForwordBanner. toForwordBanner
 * parses the entry's pipe-separated settings and picks either an in-app module or a web target. It
 * then opens the matching activity, or, for a logged-out user, sends a login-verify broadcast and
 * for most modules parks the prepared intent on MyApplication. Three modules call a server first:
 * DZJ01 and KJCZ02 directly, and TX01 after showWithdraw's real-name check; each posts an XML
 * request on the application's queue and picks the next screen from the reply. Login state and
 * user data all come from the shared MySharedPreferences.
 */
package com.unicom.wopay.wallet.model.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.androidquery.AQuery;
import com.unicom.wopay.R;
import com.unicom.wopay.account.bean.UserInfoBean;
import com.unicom.wopay.base.dialog.MyAlertDialog;
import com.unicom.wopay.coupons.ui.CouponMainActivity;
import com.unicom.wopay.creditpay.ui.CreditPayActivity;
import com.unicom.wopay.finance.ui.FinanceProductMainActivity;
import com.unicom.wopay.life.ui.AgentsRechargeActivity;
import com.unicom.wopay.life.ui.BannerWebViewActivity;
import com.unicom.wopay.life.ui.GameActivity;
import com.unicom.wopay.life.ui.GroupsActivity;
import com.unicom.wopay.life.ui.InsureActivity;
import com.unicom.wopay.life.ui.LotteryTXWActivity;
import com.unicom.wopay.life.ui.LotteryWZLActivity;
import com.unicom.wopay.life.ui.MarketActivity;
import com.unicom.wopay.life.ui.MovieActivity;
import com.unicom.wopay.life.ui.PayWaterActivity;
import com.unicom.wopay.life.ui.QbiActivity;
import com.unicom.wopay.life.ui.WangShopActivity;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.me.ui.IdentificationActivity;
import com.unicom.wopay.purchase.ui.PurchaseActivity;
import com.unicom.wopay.recharge.ui.RechargeBankBindedActivity;
import com.unicom.wopay.recharge.ui.RechargeBankCheckActivity;
import com.unicom.wopay.recharge.ui.RechargeCardActivity;
import com.unicom.wopay.transfer.ui.TransferCheckActivity;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.Modules;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.broadcast.MyBroadcast;
import com.unicom.wopay.utils.diy.MyToastHelper;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;
import com.unicom.wopay.wallet.model.bean.CX10Bean;
import com.unicom.wopay.withdraw.ui.WithdrawActivity;
import com.unicom.wopay.withdraw.ui.WithdrawBindActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class BannerPagerListAdapter extends PagerAdapter {
	/**
	 * Serves both as the log tag and as the tag every request from this adapter is queued under.
	 */
	private static final String TAG = BannerPagerListAdapter.class
			.getSimpleName();
	/**
	 * Backing entries, one page each, held by reference from setData; getCount reads it directly,
	 * so setData must run before the pager first asks for a count.
	 */
	ArrayList<CX10Bean> list;

	LayoutInflater mInflater;
	/**
	 * The same context builds the helpers and starts every activity below, so it has to be one
	 * that can start activities, such as an Activity; Android rejects a plain application context
	 * without FLAG_ACTIVITY_NEW_TASK.
	 */
	Context ctx;
	/**
	 * One AQuery instance is re-pointed at each page's view with id(view) before every image call.
	 */
	AQuery aq;
	/**
	 * Read at click time rather than cached, so each tap sees the current login state and user
	 * info.
	 */
	MySharedPreferences prefs;

	public BannerPagerListAdapter(Context context) {
		ctx = context;
		mInflater = LayoutInflater.from(ctx);
		aq = new AQuery(ctx);
		prefs = new MySharedPreferences(ctx);
	}

	/**
	 * Only swaps the reference; it does not notify the pager, so a caller replacing data on a live
	 * pager has to call notifyDataSetChanged itself.
	 */
	public void setData(ArrayList<CX10Bean> datas) {
		list = datas;
	}

	@Override
	public int getCount() {
		// One page per entry; an empty list gives a pager with no pages.
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison is enough because instantiateItem returns the page's ImageView
		// itself as the key object.
		return view == object;
	}

	/**
	 * The object received here is the ImageView that instantiateItem added and returned, so
	 * removing it undoes that add.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		((ViewPager) container).removeView((View) object);

	}

	/**
	 * Builds a fresh ImageView for every position instead of recycling one, adds it to the
	 * container at index 0 and returns it as the page key.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		ImageView imageView = new ImageView(ctx);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// Captured as final so the click listener keeps this page's own entry: a tap on the page
		// built for index 2 always routes the bean that was at index 2 when the page was created.
		final CX10Bean bean = list.get(position);
		MyLog.e("banner a", "position is " + position + ",url is "
				+ bean.get_201104());
		// Loads from get_201104's value with memory cache off and file cache on; the last argument
		// is AQuery's height-to-width ratio, so a page 700 px wide is laid out 200 px high (700 ×
		// 0.2857143), and FIT_XY stretches the bitmap to fill that box.
		aq.id(imageView).image(bean.get_201104(), false, true, 0,
				-1, null,
				-2,
				0.2857143F);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyLog.e("banner", "click...............click..............click................");
				toForwordBanner(bean);
			}
		});
		MyLog.e("banner a", "exist is " + aq.id(imageView).isExist());
		((ViewPager) container).addView(imageView, 0);
		return imageView;
	}

	/**
	 * 根据轮播配置跳转到对应的模块或网页
	 * 
	 * @param cx10 当前轮播对象
	 */
	private void toForwordBanner(CX10Bean cx10) {
		// Routing depends only on 201102, 201103 and 201108; the 201101 value is only logged.
		String _201101 = cx10.get_201101();
		String _201102 = cx10.get_201102();
		String _201103 = cx10.get_201103();
		String _201108 = cx10.get_201108();
		MyLog.e(TAG, "101 " + _201101);
		MyLog.e(TAG, "102 " + _201102);
		MyLog.e(TAG, "103 " + _201103);
		MyLog.e(TAG, "108 " + _201108);

		// These start as the raw 201102 and 201103 values, so for category "app" the whole 201103
		// string has to equal a module name exactly, for example "lottery".
		String modelCat = _201102;
		String modeleName = _201103;
		String routeUrl = _201108;
		MyLog.e(TAG, "url is " + routeUrl);

		// A key missing from 201103 leaves its value empty, which fails every equals("Y") test in
		// the web branch.
		String _type = "";
		String _wap = "";
		String _login = "";
		String _title = "";

		// 201103 is read as key=value segments joined by '|'. Keys are found by substring with
		// indexOf, in the order the branches test them, so a segment goes to the first key it
		// contains. Example: "type=DYP|wap=N|login=Y|title=Movies" yields _type "DYP", _wap "N",
		// _login "Y" and _title "Movies". The value kept is the text between the first and second
		// '='.
		String[] _temps = _201103.split("\\|");
		if (_temps != null && _temps.length > 0) {
			for (String tmp : _temps) {
				MyLog.e(TAG, "array val is " + tmp);
				if (tmp.indexOf("type") != -1) {
					_type = tmp.split("=")[1];
				} else if (tmp.indexOf("wap") != -1) {
					_wap = tmp.split("=")[1];
				} else if (tmp.indexOf("login") != -1) {
					_login = tmp.split("=")[1];
				} else if (tmp.indexOf("assem") != -1) {
					String _assem = tmp.split("=")[1];
				} else if (tmp.indexOf("title") != -1) {
					_title = tmp.split("=")[1];
				}
			}
		}

		// Category "other" is reclassified: if Modules recognises _type as an app module it is
		// routed like an "app" banner named by _type, otherwise it drops to the web branch, the
		// only path that reads _wap, _login and _title.
		if (_201102.equals("other")) {
			if (Modules.isAppTopModule(_type)
					|| Modules.isAppTwoModule(_type)) {
				modelCat = "app";
				modeleName = _type;
			} else {
				modelCat = "wap";
			}
		}

		MyLog.e(TAG, "modelCat is " + modelCat);
		MyLog.e(TAG, "modelName is " + modeleName);

		// For app modules a logged-out user gets the login-verify broadcast; most branches also
		// store their target intent through setBannerIntent instead of starting it, while
		// Quick_Recharge, Withdrawals and DZJTOP store nothing. A module name matching no branch
		// does nothing at all.
		if (modelCat.equals("app")) {
			if (modeleName.equals("Bill_Recharge")) {
				if (!prefs.getIsLogin()) {
					// 发送登录校验广播
					MyBroadcast.sendLoginVerifyBroadcast(ctx);
					// 跳转到缴话费
					Intent itt = new Intent(ctx, RechargeCardActivity.class);
					MyApplication.getInstance().setBannerIntent(itt);
				} else {
					// 跳转到缴话费
					Intent itt = new Intent(ctx, RechargeCardActivity.class);
					ctx.startActivity(itt);
				}
			} else if (modeleName.equals("Quick_Recharge")) {
				// 快捷充值
				if (!prefs.getIsLogin()) {
					// 发送登录校验广播
					MyBroadcast.sendLoginVerifyBroadcast(ctx);
				} else {
					// 流程处理
					KJCZ02();
				}

			} else if (modeleName.equals("lottery")) {
				// Branches that carry routeUrl put it under the extra key "rounteUrl" in both the
				// parked and the started intent, so the target gets the same URL whether or not
				// the login step came first.
				if (!prefs.getIsLogin()) {
					// 发送登录校验广播
					MyBroadcast.sendLoginVerifyBroadcast(ctx);
					// 跳转到彩票
					Intent itt = new Intent(ctx, LotteryWZLActivity.class);
					itt.putExtra("rounteUrl", routeUrl);
					MyApplication.getInstance().setBannerIntent(itt);
				} else {
					// 跳转到彩票
					Intent itt = new Intent(ctx, LotteryWZLActivity.class);
					itt.putExtra("rounteUrl", routeUrl);
					ctx.startActivity(itt);
				}
			} else if (modeleName.equals("TXWlottery")) {
				if (!prefs.getIsLogin()) {
					// 发送登录校验广播
					MyBroadcast.sendLoginVerifyBroadcast(ctx);
					// 跳转到彩票
					Intent itt = new Intent(ctx, LotteryTXWActivity.class);
					itt.putExtra("rounteUrl", routeUrl);
					MyApplication.getInstance().setBannerIntent(itt);
				} else {
					// 跳转到彩票
					Intent itt = new Intent(ctx, LotteryTXWActivity.class);
					itt.putExtra("rounteUrl", routeUrl);
					ctx.startActivity(itt);
				}
			} else if (modeleName.equals("limitSale")) {
				if (!prefs.getIsLogin()) {
					// 发送登录校验广播
					MyBroadcast.sendLoginVerifyBroadcast(ctx);
					// 跳转到限时抢购
					Intent itt = new Intent(ctx, PurchaseActivity.class);
					MyApplication.getInstance().setBannerIntent(itt);
				} else {
					// 跳转到限时抢购
					Intent itt = new Intent(ctx, PurchaseActivity.class);
					ctx.startActivity(itt);
				}
			} else if (modeleName.equals("Zhuanzhang")) {

				if (!prefs.getIsLogin()) {
					// 发送登录校验广播
					MyBroadcast.sendLoginVerifyBroadcast(ctx);
					// 跳转到转账
					Intent itt = new Intent(ctx, TransferCheckActivity.class);
					MyApplication.getInstance().setBannerIntent(itt);
				} else {
					// 跳转到转账
					Intent itt = new Intent(ctx, TransferCheckActivity.class);
					ctx.startActivity(itt);
				}

			} else if (modeleName.equals("Credit")) {

				if (!prefs.getIsLogin()) {
					// 发送登录校验广播
					MyBroadcast.sendLoginVerifyBroadcast(ctx);
					// 跳转到信用卡支付
					Intent itt = new Intent(ctx, CreditPayActivity.class);
					MyApplication.getInstance().setBannerIntent(itt);
				} else {
					// 跳转到信用卡支付
					Intent itt = new Intent(ctx, CreditPayActivity.class);
					ctx.startActivity(itt);
				}

			} else if (modeleName.equals("Withdrawals")) {

				// Logged-in users go through showWithdraw, which may stop at a real-name dialog
				// before any request is sent.
				if (!prefs.getIsLogin()) {
					// 发送登录校验广播
					MyBroadcast.sendLoginVerifyBroadcast(ctx);

				} else {
					// 业务流程处理
					showWithdraw();
				}

			} else if (modeleName.equals("agentsRecharge")) {

				// 跳转到代理充值
				Intent itt = new Intent(ctx, AgentsRechargeActivity.class);
				// This branch and the Fund branch below start their activity with no login check.
				itt.putExtra("rounteUrl", routeUrl);
				ctx.startActivity(itt);
			} else if (modeleName.equals("Fund")) {

				// 跳转到理财
				Intent itt = new Intent(ctx, FinanceProductMainActivity.class);
				ctx.startActivity(itt);
			} else if (modeleName.equals("handpayGame")) {
				if (!prefs.getIsLogin()) {
					// 发送登录校验广播
					MyBroadcast.sendLoginVerifyBroadcast(ctx);
					// 跳转到游戏
					Intent itt = new Intent(ctx, GameActivity.class);
					itt.putExtra("rounteUrl", routeUrl);
					MyApplication.getInstance().setBannerIntent(itt);
				} else {
					// 跳转到游戏
					Intent itt = new Intent(ctx, GameActivity.class);
					itt.putExtra("rounteUrl", routeUrl);
					ctx.startActivity(itt);
				}

			} else if (modeleName.equals("handpayMarket")) {
				if (!prefs.getIsLogin()) {
					// 发送登录校验广播
					MyBroadcast.sendLoginVerifyBroadcast(ctx);
					// 跳转到生活市场
					Intent itt = new Intent(ctx, MarketActivity.class);
					itt.putExtra("rounteUrl", routeUrl);
					MyApplication.getInstance().setBannerIntent(itt);
				} else {
					// 跳转到生活市场
					Intent itt = new Intent(ctx, MarketActivity.class);
					itt.putExtra("rounteUrl", routeUrl);
					ctx.startActivity(itt);
				}
			} else if (modeleName.equals("qBi")) {
				if (!prefs.getIsLogin()) {
					// 发送登录校验广播
					MyBroadcast.sendLoginVerifyBroadcast(ctx);
					// 跳转到Q币
					Intent itt = new Intent(ctx, QbiActivity.class);
					itt.putExtra("rounteUrl", routeUrl);
					MyApplication.getInstance().setBannerIntent(itt);
				} else {
					// 跳转到Q币
					Intent itt = new Intent(ctx, QbiActivity.class);
					itt.putExtra("rounteUrl", routeUrl);
					ctx.startActivity(itt);
				}
			} else if (modeleName.equals("DYP")) {
				if (!prefs.getIsLogin()) {
					// 发送登录校验广播
					MyBroadcast.sendLoginVerifyBroadcast(ctx);
					// 跳转到电影票
					Intent itt = new Intent(ctx, MovieActivity.class);
					itt.putExtra("rounteUrl", routeUrl);
					MyApplication.getInstance().setBannerIntent(itt);
				} else {
					// 跳转到电影票
					Intent itt = new Intent(ctx, MovieActivity.class);
					itt.putExtra("rounteUrl", routeUrl);
					ctx.startActivity(itt);
				}
			} else if (modeleName.equals("Tuangou")) {
				if (!prefs.getIsLogin()) {
					// 发送登录校验广播
					MyBroadcast.sendLoginVerifyBroadcast(ctx);
					// 跳转到生活服务团购
					Intent itt = new Intent(ctx, GroupsActivity.class);
					itt.putExtra("rounteUrl", routeUrl);
					MyApplication.getInstance().setBannerIntent(itt);
				} else {
					// 跳转到生活服务团购
					Intent itt = new Intent(ctx, GroupsActivity.class);
					itt.putExtra("rounteUrl", routeUrl);
					ctx.startActivity(itt);
				}
			} else if (modeleName.equals("payWater")) {
				if (!prefs.getIsLogin()) {
					// 发送登录校验广播
					MyBroadcast.sendLoginVerifyBroadcast(ctx);
					// 跳转到自来水
					Intent itt = new Intent(ctx, PayWaterActivity.class);
					itt.putExtra("rounteUrl", routeUrl);
					MyApplication.getInstance().setBannerIntent(itt);
				} else {
					// 跳转到自来水
					Intent itt = new Intent(ctx, PayWaterActivity.class);
					itt.putExtra("rounteUrl", routeUrl);
					ctx.startActivity(itt);
				}
			} else if (modeleName.equals("TBURL")) {
				if (!prefs.getIsLogin()) {
					// 发送登录校验广播
					MyBroadcast.sendLoginVerifyBroadcast(ctx);
					// 跳转到保险
					Intent itt = new Intent(ctx, InsureActivity.class);
					itt.putExtra("rounteUrl", routeUrl);
					MyApplication.getInstance().setBannerIntent(itt);
				} else {
					// 跳转到保险
					Intent itt = new Intent(ctx, InsureActivity.class);
					itt.putExtra("rounteUrl", routeUrl);
					ctx.startActivity(itt);
				}
			} else if (modeleName.equals("WANGSHOP")) {
				if (!prefs.getIsLogin()) {
					// 发送登录校验广播
					MyBroadcast.sendLoginVerifyBroadcast(ctx);
					// 跳转到网店
					Intent itt = new Intent(ctx, WangShopActivity.class);
					itt.putExtra("rounteUrl", routeUrl);
					MyApplication.getInstance().setBannerIntent(itt);
				} else {
					// 跳转到网店
					Intent itt = new Intent(ctx, WangShopActivity.class);
					itt.putExtra("rounteUrl", routeUrl);
					ctx.startActivity(itt);
				}
			} else if (modeleName.equals("DZJTOP")) {
				// Logged-in users trigger DZJ01, whose server reply decides the extras of the
				// coupon page.
				if (!prefs.getIsLogin()) {
					// 发送登录校验广播
					MyBroadcast.sendLoginVerifyBroadcast(ctx);

				} else {
					// 业务流程处理
					DZJ01();
				}

			}
		} else if (modelCat.equals("wap")) {
			if (routeUrl.equals("")) {
				// 链接为空
			} else {
				// With login=Y and no login only the broadcast is sent; unlike the app branch, no
				// intent is parked here.
				if (_login.equals("Y") && !prefs.getIsLogin()) {
					// 需要登录且当前未登录
					MyBroadcast.sendLoginVerifyBroadcast(ctx);
				} else {
					MyLog.e(TAG, "_wap is " + _wap);
					// Only "Y" hands the URL to whatever app handles ACTION_VIEW; any other value
					// opens BannerWebViewActivity with _title and routeUrl as the "title" and
					// "url" extras.
					if (_wap.equals("Y")) {
						// 发送到浏览器
						Uri uri = Uri.parse(routeUrl);
						Intent intent = new Intent(
								android.content.Intent.ACTION_VIEW, uri);
						ctx.startActivity(intent);
					} else {
						// 发送webview
						Bundle extras = new Bundle();
						extras.putString("title", _title);
						extras.putString("url", routeUrl);
						Intent itt = new Intent(ctx, BannerWebViewActivity.class);
						itt.putExtras(extras);
						ctx.startActivity(itt);
					}
				}
			}
		}

	}

	/**
	 * 查询电子券账户信息，并跳转到电子券页面
	 */
	private void DZJ01() {
		// 当前网络连接状态
		if (!AndroidTools.isNetworkConnected(ctx.getApplicationContext())) {
			// Without a connection the method toasts and returns before building or sending any
			// request.
			showToast(ctx.getString(R.string.wopay_comm_network_not_connected));
			return;
		}
		// Both values come from the stored user info and go into the XML body; the reply arrives
		// later on the listener, so DZJ01 itself returns as soon as the request is queued.
		String phone = prefs.getUserInfo().get_201104();
		String uno = prefs.getUserInfo().get_201101();
		String url = RequestUrlBuild.getUrl_DZJ01(ctx);
		String word = RequestXmlBuild.getXML_DZJ01(ctx, phone, uno);
		XMLHttpClient req = new XMLHttpClient(ctx, Request.Method.POST, url,
				word, new Response.Listener<XmlPullParser>() {
			// 是否是电子卷用户
			private boolean isDZJAccount;

			@Override
			public void onResponse(XmlPullParser response) {
				// A null parse result is treated as no reply from the server.
				ResponceXmlBean re = ResponceXmlAnalyze.analyzeXml(response);
				if (re == null) {
					showToast(ctx.getString(R.string.wopay_comm_server_not_responding));
				} else {
					// Any code other than "0" still opens CouponMainActivity, after a toast with
					// the server reason or the generic request-error text, with conn false,
					// balance "-.-" and isDZJAccount false, since the field is only ever set true
					// on success.
					if (!re.getResultcode().equals("0")) {
						if ("MKM01002".equals(re.getResultcode())) {
							isDZJAccount = false;
						}

						String errorMsg = ctx
								.getString(R.string.wopay_comm_server_request_error);
						if (!TextUtils.isEmpty(re.getReason())) {
							errorMsg = re.getReason();
						}
						showToast(errorMsg);

						Intent intent = new Intent(ctx,
								CouponMainActivity.class);
						String balance = "-.-";
						intent.putExtra("conn", false);
						intent.putExtra("isDZJAccount", isDZJAccount);
						intent.putExtra("balance", balance);
						ctx.startActivity(intent);
					} else {
						Intent intent = new Intent(ctx,
								CouponMainActivity.class);
						// On success the first result row sets the extras: conn is true only when
						// its "201106" is "1", and balance is its "201108", or "-.-" when that is
						// empty. Example: a row with 201106=1 and 201108=12.50 gives conn true,
						// balance "12.50" and isDZJAccount true.
						isDZJAccount = true;
						String balance = "-.-";
						boolean isWOPAYAccount = true;
						if (re.getResults().get(0)
								.get("201106").equals("1")) {
							isWOPAYAccount = true;
						} else {
							isWOPAYAccount = false;
						}
						if (TextUtils.isEmpty(re
								.getResults().get(0).get("201108"))) {
							balance = "-.-";
						} else {
							balance = re
									.getResults().get(0).get("201108");
						}

						intent.putExtra("conn", isWOPAYAccount);
						intent.putExtra("balance", balance);
						intent.putExtra("isDZJAccount", isDZJAccount);
						ctx.startActivity(intent);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// VolleyErrorHelper turns the failure into a key that is looked up in HttpState's
				// map, and the mapped text is what the toast shows.
				String state = VolleyErrorHelper.getMessage(error);
				String errorMsg = HttpState.getHttpStateMap().get(state);
				showToast(errorMsg);
			}
		});
		// Queued on the application-wide request queue under TAG.
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}

	/**
	 * 快捷充值：查询已绑定的银行卡后跳转
	 */
	private void KJCZ02() {
		// User number and mobile from prefs, plus the fixed arguments "2" and "0", make up the
		// request body; offline and HTTP failures come back through the error listener below.
		String userNumber = prefs.getUserNumber();
		String mobileNum = prefs.getMobile();
		String bankCardState = "2";
		String url = RequestUrlBuild.getUrl_KJCZ02(ctx);
		String word = RequestXmlBuild.getXML_KJCZ02(ctx, userNumber, mobileNum,
				bankCardState, "0");
		XMLHttpClient req = new XMLHttpClient(ctx, Request.Method.POST, url,
				word, new Response.Listener<XmlPullParser>() {
			@Override
			public void onResponse(XmlPullParser response) {
				ResponceXmlBean responceXmlBean = ResponceXmlAnalyze
						.analyzeXml(response);
				if (responceXmlBean == null) {
					showToast(ctx.getString(R.string.wopay_comm_server_not_responding));
				} else {
					// A code other than "0" only toasts; no screen opens.
					if (!responceXmlBean.getResultcode().equals("0")) {
						String errorMsg = ctx
								.getString(R.string.wopay_comm_server_request_error);
						if (!TextUtils.isEmpty(responceXmlBean.getReason())) {
							errorMsg = responceXmlBean.getReason();
						}
						showToast(errorMsg);
					} else {
						// The row count picks the screen: a reply with 2 rows opens
						// RechargeBankBindedActivity, one with 0 rows opens
						// RechargeBankCheckActivity.
						int rechargeBindBankNum = responceXmlBean.getResults()
								.size();
						Intent itt = new Intent();
						if (rechargeBindBankNum > 0) {
							itt.setClass(ctx, RechargeBankBindedActivity.class);
						} else {
							itt.setClass(ctx, RechargeBankCheckActivity.class);
						}
						ctx.startActivity(itt);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				String state = VolleyErrorHelper.getMessage(error);
				String errorMsg = HttpState.getHttpStateMap().get(state);
				showToast(errorMsg);
			}
		});
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}

	/**
	 * 提现：校验实名认证后查询提现银行卡
	 */
	private void showWithdraw() {
		// "1".equals also sends a null flag to the dialog branch instead of throwing, so only a
		// stored "1" reaches TX01.
		UserInfoBean userInfoBean = prefs.getUserInfo();
		String realNameFlag = userInfoBean.get_201107();
		if ("1".equals(realNameFlag)) {
			TX01();
		} else {
			// Only the positive button leads on, to IdentificationActivity; neither button calls
			// TX01, so no withdraw request is sent from this dialog.
			new MyAlertDialog.Builder(ctx)
					.setTitle(ctx.getString(R.string.wopay_comm_warm_remind))
					.setMessage(
							ctx.getString(R.string.wopay_money_wochange_remind_identification))
					.setPositiveButton(
							ctx.getString(R.string.wopay_money_wochange_indentification),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface,
										int i) {
									dialogInterface.dismiss();
									Intent intent = new Intent();
									intent.setClass(ctx,
											IdentificationActivity.class);
									ctx.startActivity(intent);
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
	}

	/**
	 * Posts the withdraw-card query with the user number, mobile and real name from prefs plus
	 * fixed field values, then opens WithdrawActivity when at least one row comes back or
	 * WithdrawBindActivity when none do; every failure path ends in a toast instead.
	 */
	private void TX01() {
		String userNumber = prefs.getUserNumber();
		String loginType = "2";
		String mobile = prefs.getMobile();
		UserInfoBean user = prefs.getUserInfo();
		String myRealName = user.get_201102();
		String completTime = "7";
		String sign = "FfX3pl2SuPdFwBxQg6QAPA==";
		String url = RequestUrlBuild.getUrl_TX01(ctx);
		String word = RequestXmlBuild.getXML_TX01(ctx, userNumber, loginType,
				mobile, myRealName, completTime, sign);
		XMLHttpClient req = new XMLHttpClient(ctx, Request.Method.POST, url,
				word, new Response.Listener<XmlPullParser>() {
			@Override
			public void onResponse(XmlPullParser response) {
				// analyzeXml keeps only the card rows (201), not the balance row (202), so the
				// count below is the number of bound cards.
				ResponceXmlBean responceXmlBean = ResponceXmlAnalyze
						.analyzeXml(response);
				if (responceXmlBean == null) {
					showToast("服务器有点不给力");
				} else {
					// Success needs a non-empty code equal to "0"; an empty or different code
					// toasts the server reason, or the fixed error text when the reason is empty.
					if (!TextUtils.isEmpty(responceXmlBean.getResultcode())
							&& responceXmlBean.getResultcode().equals("0")) {
						// A missing result list shows a toast, with the server reason or the fixed
						// text, and no page opens.
						if (responceXmlBean.getResults() != null) {
							int withdrawBindBankNum = responceXmlBean
									.getResults().size();
							Intent itt = new Intent();
							if (withdrawBindBankNum > 0) {
								itt.setClass(ctx, WithdrawActivity.class);
							} else {
								itt.setClass(ctx, WithdrawBindActivity.class);
							}
							ctx.startActivity(itt);
						} else {
							String errorMsg = "系统未返回数据";
							if (!TextUtils.isEmpty(responceXmlBean.getReason())) {
								errorMsg = responceXmlBean.getReason();
							}
							showToast(errorMsg);
						}

					} else {
						String errorMsg = "系统错误";
						if (!TextUtils.isEmpty(responceXmlBean.getReason())) {
							errorMsg = responceXmlBean.getReason();
						}
						showToast(errorMsg);
					}
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Same mapping as the other requests: the Volley error becomes a key into
				// HttpState's message map.
				String state = VolleyErrorHelper.getMessage(error);
				String errorMsg = HttpState.getHttpStateMap().get(state);
				showToast(errorMsg);
			}
		});
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}

	/**
	 * Every message from this adapter goes through here, so all of them use the long duration and
	 * the toast_anim animation style.
	 */
	private void showToast(String text) {
		MyToastHelper.makeText(ctx, text, MyToastHelper.LENGTH_LONG)
				.setAnimation(R.style.toast_anim).show();
	}

}
