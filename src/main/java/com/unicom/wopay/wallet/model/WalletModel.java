/*
 * Builds the wallet home grid of menu entries and sends taps on it to the matching screens.
 * getMenuData first fills mData with thirteen built-in entries. loadLifeGirdData then either reads
 * a cached JSON list from a properties file when offline, or posts a menu request and rebuilds
 * mData from the server's top modules; either result is handed to the GetDataListener. A tap by
 * module name goes to a fixed switch of local screens, and a tap by grid position goes to forward,
 * which indexes this.mData. The constructor seeds the location fields from preferences and starts
 * a location client, and its listener can change the province and reload the grid.
 */
package com.unicom.wopay.wallet.model;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.unicom.wopay.R;
import com.unicom.wopay.account.bean.UserInfoBean;
import com.unicom.wopay.base.dialog.LoadingDialog;
import com.unicom.wopay.base.dialog.MyAlertDialog;
import com.unicom.wopay.coupons.ui.CouponMainActivity;
import com.unicom.wopay.creditpay.ui.CreditPayActivity;
import com.unicom.wopay.finance.ui.FinanceProductMainActivity;
import com.unicom.wopay.life.ui.AgentsRechargeActivity;
import com.unicom.wopay.life.ui.GameActivity;
import com.unicom.wopay.life.ui.GroupsActivity;
import com.unicom.wopay.life.ui.InsureActivity;
import com.unicom.wopay.life.ui.LotteryTXWActivity;
import com.unicom.wopay.life.ui.MarketActivity;
import com.unicom.wopay.life.ui.MovieActivity;
import com.unicom.wopay.life.ui.PayWaterActivity;
import com.unicom.wopay.life.ui.QbiActivity;
import com.unicom.wopay.life.ui.WangShopActivity;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.purchase.ui.PurchaseActivity;
import com.unicom.wopay.recharge.ui.RechargeCardActivity;
import com.unicom.wopay.transfer.ui.TransferCheckActivity;
import com.unicom.wopay.usermerge.ui.NameIdActivity;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.Modules;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.Tools;
import com.unicom.wopay.utils.database.bean.RounteBean;
import com.unicom.wopay.utils.database2.MyDBHelper;
import com.unicom.wopay.utils.diy.MyToastHelper;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;
import com.unicom.wopay.wallet.model.bean.MenuInfo;
import com.unicom.wopay.wallet.view.BillMainActivity;
import com.unicom.wopay.wallet.view.WalletMainActivity;
import com.unicom.wopay.withdraw.ui.WithdrawActivity;
import com.unicom.wopay.withdraw.ui.WithdrawBindActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import org.xmlpull.v1.XmlPullParser;

public class WalletModel implements IWalletModel {
	private static final String TAG = WalletModel.class.getSimpleName();

	/**
	 * The list the grid positions refer to. getMenuData, both loadLifeGirdData result paths and
	 * forward (when given a list) replace it wholesale rather than editing it in place.
	 */
	private ArrayList<MenuInfo> mData = null;

	/**
	 * mName, mBitmap and mModules are parallel arrays read with the same index in getMenuData, so
	 * each must keep the same length and order.
	 */
	private int[] mName = null;
	private Context mContext = null;
	private String[] mModules;
	private int[] mBitmap = null;
	private MySharedPreferences mPrefs = null;
	/**
	 * Created lazily on the first showLoadingDialog call and reused for every later request from
	 * this model.
	 */
	LoadingDialog loadDialog = null;
	private GetDataListener mDataListener;
	/**
	 * Cached menu version, sent with the menu request. A response of exactly one row whose
	 * "201101" equals it is treated as an unchanged menu.
	 */
	private String menuVer;
	/**
	 * These four location fields start from saved preferences and go into every menu request. The
	 * location listener may overwrite them in memory, and also in preferences when the user
	 * accepts a province switch.
	 */
	private String mLongitude;// 经度
	private String mLatitude;// 纬度
	private String mProvinceCode;// 省代码
	private String mProvinceName;// 省名称
	private LocationClient mLocationClient;
	private MyLocationListener mMyLocationListener;
	
	/**
	 * Both lists are cleared and refilled on each successful menu response that carries rows. Only
	 * the top list feeds the rebuilt grid.
	 */
	private ArrayList<RounteBean> mTopModeleDatas;
	private ArrayList<RounteBean> mChirldModeleDatas;
	private Resources mResources;
	
	private int loginSuccessFlag;

	/**
	 * The location fields are read from preferences here, before any menu request can be sent. The
	 * location client is built on the application context.
	 */
	public WalletModel(Context contex) {
		mContext = contex;
		mPrefs = new MySharedPreferences(contex);
		mLongitude = mPrefs.getGpsLng();
		mLatitude = mPrefs.getGpsLati();
		mProvinceCode = mPrefs.getGpsCode();
		mProvinceName = mPrefs.getGpsName();
		mLocationClient = new LocationClient(contex.getApplicationContext());
		InitLocation();
		mMyLocationListener = new MyLocationListener();
		mTopModeleDatas = new ArrayList<RounteBean>();
		mChirldModeleDatas = new ArrayList<RounteBean>();
		mLocationClient.registerLocationListener(mMyLocationListener);
	}

	/**
	 * Returns mData as it stands when loadLifeGirdData returns. Offline with a readable cache, the
	 * listener is called synchronously and the return value is the cached list. Online, the
	 * thirteen local entries are returned at once, and the server list arrives later through the
	 * listener, replacing mData without changing the list already returned.
	 */
	@Override
	public ArrayList<MenuInfo> getMenuData(GetDataListener data) {
		mResources = mContext.getResources();
		mName = new int[] {				
				R.string.wopay_money_main_btn_riche,
				R.string.wopay_money_main_btn_coupon,
				R.string.wopay_transfer_check_recharge,
				R.string.wopay_withdraw_bind_title,
				R.string.wopay_transfer_check_title,
				R.string.setting_question_time_limit_buy,
				R.string.wopay_life_paywater_title,
				R.string.wopay_life_qbi_title,
				R.string.wopay_life_game_title,
				R.string.wopay_life_market_title,
				R.string.wopay_life_wangshop_title,
				R.string.wopay_life_lottery_title,
				R.string.wopay_life_agentsrecharge_title,
				};

		mBitmap = new int[] { 
				R.drawable.wopay_money_main_icon_finance,
				R.drawable.wopay_money_main_icon_electronic,	
				R.drawable.wopay_money_mian_icon_recharge,
				R.drawable.wopay_money_main_icon_withdraw,
				R.drawable.wopay_money_main_icon_transfer,
				R.drawable.wopay_money_main_icon_limit,
				R.drawable.wopay_money_main_icon_water,
				R.drawable.wopay_money_main_icon_qb,
				R.drawable.wopay_money_main_icon_game,
				R.drawable.wopay_money_main_icon_market,
				R.drawable.wopay_money_main_icon_wangshop,
				R.drawable.wopay_life_grid_lottery_normal,
				R.drawable.wopay_money_main_icon_agentscharge,
				};

		mModules = new String[] { 
				"Fund",
				"DZJTOP",				
				"TOP_Recharge",
				"Withdrawals",
				"Zhuanzhang",					
				"limitSale",
				"payWater",
				"qBi",
				"handpayGame",
				"handpayMarket",
				"WANGSHOP",
				"TOPlottery",
				"agentsRecharge",
			};

		mData = new ArrayList<MenuInfo>();
		mData.clear();
		// The listener has to be stored before loadLifeGirdData runs, because the offline path
		// calls it synchronously.
		this.mDataListener = data;
		for (int i = 0; i < mName.length; i++) {
			MenuInfo info = new MenuInfo();
			info.setName(mResources.getString(mName[i]));
			info.setLocalImg(mBitmap[i]);
			// Local entries carry position -1. Only entries rebuilt in setMenuIfo get a real
			// index.
			info.setPosition(-1);
			// Indexes 0 to 5 (Fund through limitSale) are marked local. They are exactly the six
			// names the single-argument takeFunction dispatches; the rest are online modules
			// handled by forward.
			if (i<6) {
				info.setType("local");
			}else{
				info.setType("online");
			}
			info.setMoudleName(mModules[i]);
			mData.add(info);
		}
		loadLifeGirdData();
		return mData;
	}

	@Override
	public void takeFunction(String function) {
		// function must be non-null, since equals is called on it. Names outside the six local
		// modules fall through and do nothing.
		if (function.equals("Fund")) {
			showFinance();
		}  else if (function.equals("TOP_Recharge")) {
			showRecharge();
		} else if (function.equals("Withdrawals")) {
			showWithdraw();
		} else if (function.equals("Zhuanzhang")) {
			showTransfer();
		} else if (function.equals("DZJTOP")) {
			showElectronic();
		} else if (function.equals("limitSale")) {
			showLimitPurhcase();
		}
	}

	@Override
	public void takeFunction(String url, String title, String moudleName,
				int position) {
			// Passing null makes forward keep the current this.mData.
			forward(url, title, moudleName, position,null);
	}
	
	public void takeFunction(String url, String title, String moudleName,
			int position, ArrayList<MenuInfo> mData) {
		 // Lets the caller supply the list that position indexes. A non-null list replaces
		 // this.mData before the lookup.
		 forward(url, title, moudleName, position, mData);
	}

	/**
	 * 理财
	 */
	private void showFinance() {
		Intent itt = new Intent(mContext, FinanceProductMainActivity.class);
		mContext.startActivity(itt);
	}

	/**
	 * 账单
	 */
	@SuppressWarnings("unused")
	private void showBill() {
		Intent itt = new Intent(mContext, BillMainActivity.class);
		// The entry tag is set on the application singleton before the bill screen starts.
		MyApplication.getInstance().setTransEntry("moneybill");
		mContext.startActivity(itt);
	}

	/**
	 * 转账
	 */
	private void showTransfer() {
		MyLog.e("trans", "write application ===life===");
		Intent intent = new Intent(mContext, TransferCheckActivity.class);
		mContext.startActivity(intent);
	}

	/**
	 * 充值
	 */
	private void showRecharge() {
		// The launching screen's class name is stored in a static application field before the
		// recharge screen opens.
		MyApplication.rechargeCardParent = WalletMainActivity.class.getName();
		Intent itt = new Intent(mContext, RechargeCardActivity.class);
		mContext.startActivity(itt);
	}

	private void showLimitPurhcase() {
		Intent itt = new Intent(mContext, PurchaseActivity.class);
		mContext.startActivity(itt);
	}

	private void showWithdraw() {
		// Stored before the verification check, so both the direct withdrawal path and the
		// verification dialog see the same parent screen.
		MyApplication.withdrawParent = WalletMainActivity.class.getName();
		// Expects getUserInfo to return a profile. Only a flag of "1" goes straight to the TX01
		// request; "0", "2" or null show the verification prompt.
		final UserInfoBean userInfoBean = mPrefs.getUserInfo();
		final String realNameFlag = userInfoBean.get_201107(); // “0”表示未进行实名认证；“1”表示实名认证通过；“2”表示实名认证未通过
		if ("1".equals(realNameFlag)) {
			TX01();
		} else {
			new MyAlertDialog.Builder(mContext)
					.setTitle(mContext.getString(R.string.wopay_comm_warm_remind))
					.setMessage(mContext.getString(R.string.wopay_money_wochange_remind_identification))
					.setPositiveButton(mContext.getString(R.string.wopay_money_wochange_indentification), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface, int i) {
							MyApplication.identificationParent = WalletMainActivity.class.getName();
							MyApplication.withdrawParent = WalletMainActivity.class.getName();
							// A rejected review ("2") also passes the stored user name and id to
							// the verification screen. Any other state passes only the state, and
							// only that branch dismisses the dialog explicitly.
							if("2".equals(realNameFlag))
							{
								//wopay账户实名审核未通过状态下
								Intent itt = new Intent(mContext, NameIdActivity.class);
								String un=userInfoBean.get_201102();
								String ui=userInfoBean.get_201111();
								itt.putExtra("username",un);
								itt.putExtra("userid",ui);
								itt.putExtra("userstate", realNameFlag);
								mContext.startActivity(itt);
								
							}else{
								Intent itt = new Intent(mContext, NameIdActivity.class);
								itt.putExtra("userstate", realNameFlag);
								mContext.startActivity(itt);
								dialoginterface.dismiss();
							}
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();

		}
	}

	private void showElectronic() {
		// When offline, a toast is shown and no request is sent. This path never shows the loading
		// dialog, so the closeLoadingDialog calls in its callbacks only hide a dialog left from an
		// earlier request.
		if (!AndroidTools.isNetworkConnected(mContext.getApplicationContext())) {
			showToast(mContext.getString(R.string.wopay_comm_network_not_connected));
		} else {

			String phone = mPrefs.getUserInfo().get_201104();
			String uno = mPrefs.getUserInfo().get_201101();

			String url = RequestUrlBuild.getUrl_DZJ01(mContext);

			String word = RequestXmlBuild.getXML_DZJ01(mContext, phone, uno);
			XMLHttpClient req = new XMLHttpClient(
					mContext,
					Method.POST,
					url,
					word,
					new Listener<XmlPullParser>() {
						// Starts false. In the failure branch it is only ever set to false, so a
						// failed lookup opens the coupon screen with isDZJAccount false and conn
						// false.
						private boolean isDZJAccount = false;

						public void onResponse(XmlPullParser response) {
							closeLoadingDialog();
							ResponceXmlBean re = ResponceXmlAnalyze
									.analyzeXml(response);
							if (re == null) {
								showToast(mContext
										.getString(R.string.wopay_comm_server_not_responding));
							} else {

								// Expects a non-null result code. A non-"0" code shows the server
								// reason (or a generic message) and still opens the coupon screen
								// with the placeholder balance "-.-".
								if (!re.getResultcode().equals("0")) {
									if ("MKM01002".equals(re.getResultcode())) {
										isDZJAccount = false;
									}
									String errorMsg = mContext
											.getString(R.string.wopay_comm_server_request_error);
									if (!TextUtils.isEmpty(re.getReason()))
										errorMsg = re.getReason();
									showToast(errorMsg);

									Intent intent = new Intent(mContext,
											CouponMainActivity.class);
									String balance = "-.-";
									intent.putExtra("conn", false);
									intent.putExtra("isDZJAccount",
											isDZJAccount);
									intent.putExtra("balance", balance);
									mContext.startActivity(intent);
								} else {
									Intent intent = new Intent(mContext,
											CouponMainActivity.class);
									isDZJAccount = true;
									boolean isWOPAYAccount = false;
									String balance = "";
									// Reads only the first result row, so a "0" response must
									// carry at least one row. A "201106" of "1" sets conn true,
									// and an empty "201108" falls back to "-.-".
									if (re.getResults().get(0).get("201106")
											.equals("1")) {
										isWOPAYAccount = true;
									}
									if (TextUtils.isEmpty(re.getResults()
											.get(0).get("201108"))) {
										balance = "-.-";
									} else {
										balance = re.getResults().get(0)
												.get("201108");
									}
									intent.putExtra("conn", isWOPAYAccount);
									intent.putExtra("balance", balance);
									intent.putExtra("isDZJAccount",
											isDZJAccount);
									mContext.startActivity(intent);
								}
							}

						}
					}, new Response.ErrorListener() {
						public void onErrorResponse(VolleyError error) {
							closeLoadingDialog();
							String state = VolleyErrorHelper.getMessage(error);
							// The Volley error message is used as a key into HttpState's map, and
							// the toast shows whatever text that lookup returns.
							String errorMsg = HttpState.getHttpStateMap().get(
									state);
							showToast(errorMsg);
						}
					});

			// Tagging with TAG ties the request to the cancelPendingRequests(TAG) call in the
			// loading dialog's cancel listener.
			MyApplication.getInstance().addToRequestQueue(req, TAG);
		}
	}

	/**
	 * 提现 TX01
	 */
	private void TX01() {
		// Builds the withdrawal query from stored user data. loginType "2", completTime "7" and
		// sign are fixed values passed to the XML builder unchanged.
		String userNumber = mPrefs.getUserNumber();
		String loginType = "2";
		String mobile = mPrefs.getMobile();
		UserInfoBean user = mPrefs.getUserInfo();
		String myRealName = user.get_201102();
		showLoadingDialog();
		String completTime = "7";
		String sign = "FfX3pl2SuPdFwBxQg6QAPA==";

		showLoadingDialog();
		String url = RequestUrlBuild.getUrl_TX01(mContext);

		String word = RequestXmlBuild.getXML_TX01(mContext, userNumber,
				loginType, mobile, myRealName, completTime, sign);
		XMLHttpClient req = new XMLHttpClient(mContext, Method.POST, url, word,
				new Listener<XmlPullParser>() {
					public void onResponse(XmlPullParser response) {
						closeLoadingDialog();
						ResponceXmlBean responceXmlBean = ResponceXmlAnalyze
								.analyzeXml(response);
						// A null parse result only closes the dialog; nothing else is shown.
						if (responceXmlBean != null) {
							if (!TextUtils.isEmpty(responceXmlBean
									.getResultcode())
									&& responceXmlBean.getResultcode().equals(
											"0")) {
								// A "0" code with no result list opens no screen and shows no
								// message.
								if (responceXmlBean.getResults() == null) {
									if (!TextUtils.isEmpty(responceXmlBean
											.getReason())) {
										responceXmlBean.getReason();
									}
								} else {
									// The number of returned rows picks the screen. For example,
									// two rows open WithdrawActivity, and an empty list opens
									// WithdrawBindActivity to bind a card first.
									int withdrawBindBankNum = responceXmlBean
											.getResults().size();
									Intent itt = new Intent();
									MyApplication.withdrawParent = WalletMainActivity.class
											.getName();
									if (withdrawBindBankNum > 0) {
										itt.setClass(
												mContext,
												WithdrawActivity.class);
									} else {
										itt.setClass(
												mContext,
												WithdrawBindActivity.class);
									}
									mContext.startActivity(itt);
								}
							} else {
								if (!TextUtils.isEmpty(responceXmlBean
										.getReason())) {
									showToast(responceXmlBean.getReason());
								}
							}
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						closeLoadingDialog();
						String state = VolleyErrorHelper.getMessage(error);
						String errorMsg = HttpState.getHttpStateMap().get(state);
						// Falls back to a generic message when the map has no text for the state.
						// mResources is only set in getMenuData, so this path relies on
						// getMenuData having run first.
						showToast(TextUtils.isEmpty(errorMsg) ? mResources.getString(R.string.wopay_comm_server_request_error) : errorMsg);
					}
				});

		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}

	/**
	 * Builds the dialog once and shows the same instance on every call. Back-key and outside-touch
	 * cancellation are turned off, and the cancel listener drops every queued request tagged TAG.
	 */
	private void showLoadingDialog() {
		if (loadDialog == null) {
			loadDialog = new LoadingDialog(mContext);
			loadDialog.setCancelable(false);// 不能用“返回键”取消
			loadDialog.setInverseBackgroundForced(false);
			loadDialog.setCanceledOnTouchOutside(false);
			loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					MyApplication.getInstance().cancelPendingRequests(TAG);
				}
			});
		}
		loadDialog.show();
	}

	private void closeLoadingDialog() {
		// Does nothing if no dialog has been created yet, so callbacks can call it
		// unconditionally.
		if (loadDialog != null) {
			loadDialog.dismiss();
		}
	}

	private void showToast(String str) {
		MyToastHelper.makeText(mContext, str, MyToastHelper.LENGTH_LONG).setAnimation(R.style.toast_anim).show();
	}

	/**
	 * 
	 * @param moudleName
	 *            菜单的名称（并非汉字标签）
	 * @param position
	 *            菜单在list中的位置
	 */
	private void forward(String url, String title, String moudleName,
			int position,ArrayList<MenuInfo> mData) {
		// The entry is chosen by position alone. url, title and the moudleName argument do not
		// affect which screen opens.
		if (mData!=null) {
			this.mData=mData;
		}
		// position must be a valid index into this.mData, or get throws. After a server rebuild,
		// this list holds only the server's top modules, in server order.
		MenuInfo bean = this.mData.get(position);
		String moudleName1 = bean.getMoudleName();
		boolean isEnable = bean.isEnable();
		// Every branch also requires the entry to be enabled. A disabled entry, or a module with
		// no branch here (including the six local ones), opens nothing.
		if (moudleName1.equals("Credit") && isEnable) {
			// 快捷支付
			Intent itt = new Intent(mContext, CreditPayActivity.class);
			mContext.startActivity(itt);
		} else if (moudleName1.equals("WANGSHOP") && isEnable) {
			Intent itt = new Intent(mContext, WangShopActivity.class);
			mContext.startActivity(itt);
		} else if (moudleName1.equals("agentsRecharge") && isEnable) {
			Intent itt = new Intent(mContext, AgentsRechargeActivity.class);
			itt.putExtra("rounteUrl", bean.getRounteURL());
			mContext.startActivity(itt);
		} else if (moudleName1.equals("TOPlottery") && isEnable) {
			Intent itt = new Intent(mContext, LotteryTXWActivity.class);
			itt.putExtra("rounteUrl", bean.getRounteURL());
			mContext.startActivity(itt);
		} else if (moudleName1.equals("handpayGame") && isEnable) {
			Intent itt = new Intent(mContext, GameActivity.class);
			itt.putExtra("rounteUrl", bean.getRounteURL());
			mContext.startActivity(itt);
		} else if (moudleName1.equals("handpayMarket") && isEnable) {
			Intent itt = new Intent(mContext, MarketActivity.class);
			itt.putExtra("rounteUrl", bean.getRounteURL());
			mContext.startActivity(itt);
		} else if (moudleName1.equals("qBi") && isEnable) {
			Intent itt = new Intent(mContext, QbiActivity.class);
			itt.putExtra("rounteUrl", bean.getRounteURL());
			mContext.startActivity(itt);
		} else if (moudleName1.equals("DYP") && isEnable) {
			Intent itt = new Intent(mContext, MovieActivity.class);
			itt.putExtra("rounteUrl", bean.getRounteURL());
			mContext.startActivity(itt);
		} else if (moudleName1.equals("Tuangou") && isEnable) {
			// 手机团购
			Intent itt = new Intent(mContext, GroupsActivity.class);
			itt.putExtra("rounteUrl", bean.getRounteURL());
			mContext.startActivity(itt);
		} else if (moudleName1.equals("payWater") && isEnable) {
			Intent itt = new Intent(mContext, PayWaterActivity.class);
			itt.putExtra("rounteUrl", bean.getRounteURL());
			mContext.startActivity(itt);
		} else if (moudleName1.equals("TBURL") && isEnable) {
			Intent itt = new Intent(mContext, InsureActivity.class);
			itt.putExtra("rounteUrl", bean.getRounteURL());
			mContext.startActivity(itt);
		} else if (moudleName1.equals("REMENHUODONG") && isEnable) {
			// 热门活动 
			Class<?> className = null;
			// The event screen is looked up by name at runtime. If the class cannot be found, the
			// stack trace is printed and nothing opens.
			try {
				className = Class
						.forName("cn.sysavex.wallet.home.event.EventFragmentActivity");
				if (className == null) {
					return;
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				return;
			}
			Intent itt = new Intent(mContext, className);
			mContext.startActivity(itt);
		}
	}

	
	

	/****
	 * 加载菜单数据：无网络时读取本地缓存，否则向服务器请求
	 */
	private void loadLifeGirdData() {
		// Offline, the cached list under key "mebuPath" is handed to the listener. If the
		// properties file cannot be loaded, the listener is never called. If the JSON is absent,
		// Gson yields null, so the listener gets null and mData is kept.
		if (!AndroidTools.isNetworkConnected(mContext)) {
			Properties loadConfig = Tools.loadConfig(mContext, "walletData_nfc.properties");
			if (loadConfig != null) {
				String jsonStr = (String) loadConfig.get("mebuPath");
				ArrayList<MenuInfo> retList = new Gson().fromJson(jsonStr,
						new TypeToken<ArrayList<MenuInfo>>() {
						}.getType());
				if (retList != null) {
					mData = retList;
				}
				mDataListener.success(retList);
			}
		} else {
			// Online, the cached version (if any) goes into the request. With no cache, menuVer
			// keeps its earlier value, which starts as null.
			showLoadingDialog();
			Properties loadConfig = Tools.loadConfig(mContext,"walletData_nfc.properties");
			if (loadConfig != null) {
				menuVer = (String) loadConfig.get("menuVer");
			}
		
			String url = RequestUrlBuild.getUrl_BB02(mContext);
			String word = RequestXmlBuild.getXML_BB02(mContext, mLongitude,
					mLatitude, mProvinceCode, mProvinceName, menuVer);

			XMLHttpClient req = new XMLHttpClient(mContext, Method.POST, url,word, 
						new Listener<XmlPullParser>() {
						private String _201122;

						public void onResponse(XmlPullParser response) {
							closeLoadingDialog();
							ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
							// A null parse result only closes the dialog, and the listener is not
							// called.
							if (bean != null) {
								if (!TextUtils.isEmpty(bean.getResultcode())
										&& bean.getResultcode().equals("0")) {
									if (bean.getResults() != null && bean.getResults().size() > 0) {
										// 存储在数据库中
										MyDBHelper db = new MyDBHelper(
												mContext.getContentResolver());
										// Every returned row is written to the database before
										// filtering. The two lists are cleared only after that, so
										// they never mix rows from two responses.
										db.saveVerRounte(bean.getResults());
										mTopModeleDatas.clear();
										mChirldModeleDatas.clear();
										// 通过版本号更新
										if (!(bean.getResults().size() == 1 && menuVer != null && menuVer.equals(bean.getResults().get(0).get("201101")))) {
											for (HashMap<String, String> map : bean.getResults()) {
												String moduleName = "";
												if (map.containsKey("201108")) {
													moduleName = map.get("201108");
												}
												String state = "";
												if (map.containsKey("201109")) {
													state = map.get("201109");
												}
												//0隐藏 1显示
												String display = "";
												if (map.containsKey("201116")) {
													display = map.get("201116");
												}
												// Only rows whose "201109" state is "online" and
												// whose display flag is "1" become RounteBean
												// entries. Every other row is skipped.
												if (state.equals("online")&&display.equals("1")) {
													RounteBean o = new RounteBean();
													o.set_201101(map.containsKey("201101") ? map.get("201101"): "");
													o.set_201102(map.containsKey("201102") ? map.get("201102"): "");
													o.set_201103(map.containsKey("201103") ? map.get("201103"): "");
													o.set_201104(map.containsKey("201104") ? map.get("201104"): "");
													o.set_201105(map.containsKey("201105") ? map.get("201105"): "");
													o.set_201106(map.containsKey("201106") ? map.get("201106"): "");
													o.set_201107(map.containsKey("201107") ? map.get("201107"): "");
													o.set_201108(moduleName);
													o.set_201109(state);
													o.set_201110(map.containsKey("201110") ? map.get("201110"): "");
													o.set_201111(map.containsKey("201111") ? map.get("201111"): "");
													o.set_201112(map.containsKey("201112") ? map.get("201112"): "");
													o.set_201113(map.containsKey("201113") ? map.get("201113"): "");
													o.set_201114(map.containsKey("201114") ? map.get("201114"): "");
													o.set_201115(map.containsKey("201115") ? map.get("201115"): "");
													o.set_201116(map.containsKey("201116") ? map.get("201116"): "");
													o.set_201117(map.containsKey("201117") ? map.get("201117"): "");
													o.set_201118(map.containsKey("201118") ? map.get("201118"): "");
													o.set_201119(map.containsKey("201119") ? map.get("201119"): "");
													o.set_201120(map.containsKey("201120") ? map.get("201120"): "");
													o.set_201121(map.containsKey("201121") ? map.get("201121"): "");
													// Overwritten for each kept row, so the last kept
													// row's "201122" becomes the stored menu version in
													// preferences and, below, in the cache file.
													_201122 = map.get("201122");			
													mPrefs.setMenuVer(_201122);
														
													MyLog.e("lottery", "grid module name "+moduleName);
													// A kept row goes to the top list or the child list
													// according to Modules. A row that is neither is
													// dropped, and the child list skips rows the list's
													// contains check already finds.
													if (Modules.isAppTopModule(moduleName)) {
														MyLog.e("lottery", "top modulename is "+moduleName);
														mTopModeleDatas.add(o);
													} else if(Modules.isAppTwoModule(moduleName)){
														if(!mChirldModeleDatas.contains(o)){
															MyLog.e("lottery", "modulename is "+moduleName);
															mChirldModeleDatas.add(o);
														}
													}	
												}
											}
										
											MyLog.e("lottery", "topModeleDatas size is ===" + mTopModeleDatas.size());
											MyLog.e("lottery", "chirldModeleDatas size is ===" + mChirldModeleDatas.size());
											ArrayList<MenuInfo>  mDataTemp = new ArrayList<MenuInfo>();
											// Walks the top modules in server order and pairs each
											// with entries of the current mData that have the same
											// module name. Local image, name and type are copied
											// from the match, while image URL, route and styling
											// come from the server. A module with no match in
											// mData is left out.
											for (int i = 0; i < mTopModeleDatas.size(); i++) {												
												RounteBean rounteBean2 = mTopModeleDatas.get(i);
												String modeleName = rounteBean2.get_201108();
												String modeleStat = rounteBean2.get_201109();
												// 0 隐藏 1 显示
												boolean isEnable = rounteBean2.get_201116().equals("1") ? true : false;
												String isHot = rounteBean2.get_201119();
												String textColor = rounteBean2.get_201120();
												String textSize = rounteBean2.get_201121();
												if (isEnable) {
													MenuInfo entity = new MenuInfo();
													// Matching runs against the current mData. On a
													// reload from the location listener, that is the
													// previously rebuilt list rather than the thirteen
													// local entries, so a module already dropped cannot
													// come back then.
													for (int k = 0; k < mData.size(); k++) {
														String type2 = mData.get(k).getType();
														String dataName = mData.get(k).getMoudleName();
														int imgInt = mData.get(k).getLocalImg();
														String name = mData.get(k).getName();
														if (modeleName.equals(dataName)) {
															setMenuIfo(rounteBean2,isEnable, i, type2, entity,
																	imgInt, name,modeleName, isHot, textColor,textSize);
															mDataTemp.add(entity);
														}
													}
												} else {
													break;
												}
											}
											
											Gson sonGson= new Gson();
											String menuPath = sonGson.toJson(mDataTemp);  

											Properties prop=new Properties();
											// The cache file is written only when a kept row
											// supplied a version. Otherwise the new list is used
											// but not cached.
											if(_201122!=null){
												prop.put("menuVer", _201122);
												prop.put("mebuPath", menuPath);
												Tools.saveConfig(mContext,"walletData_nfc.properties",prop);
											}
										
											mData = mDataTemp;
											mDataListener.success(mDataTemp);
										} else {
											// Relies on the cache file from an earlier rebuild.
											// The cached list replaces mData exactly as in the
											// offline path.
											Properties loadConfig = Tools.loadConfig(mContext,"walletData_nfc.properties");
											String jsonStr = (String) loadConfig.get("mebuPath");
											ArrayList<MenuInfo> retList = new Gson().fromJson(jsonStr,new TypeToken<ArrayList<MenuInfo>>(){}.getType());
											mData = retList;
											mDataListener.success(retList);
										}
									} else if (!TextUtils.isEmpty(bean.getReason())) {
										// A "0" code with no rows, or a non-"0" code, leaves mData
										// and the grid unchanged and does not call the listener.
										bean.getReason();
									}
								} else {
									if (!TextUtils.isEmpty(bean.getReason())) {
										bean.getReason();
									}
								}
							}
						}
					}, new Response.ErrorListener() {
						// Network errors are only logged. The listener is not called, so the grid
						// keeps the local entries returned by getMenuData.
						public void onErrorResponse(VolleyError error) {
							closeLoadingDialog();
							String state = VolleyErrorHelper.getMessage(error);
							String errorMsg = HttpState.getHttpStateMap().get(
									state);
							MyLog.e(TAG, "state:" + state + "===errorMsg:"
									+ errorMsg);
						}
					});
			MyApplication.getInstance().addToRequestQueue(req, TAG);
		}
	}

	/**
	 * Merges one server route into a grid entry. The image URL, route URL, hot flag, text colour
	 * and text size come from the server row, while the local image, label and type come from the
	 * matching local entry.
	 */
	private void setMenuIfo(RounteBean rounteBean2,boolean isEnable, 
			int i, String type2,
			MenuInfo entity, int imgInt, String name,String modeleName,String isHot,String textColor,String textSize) {
		entity.setBitmapUrl(rounteBean2.get_201115());
		entity.setRounteURL(rounteBean2.getRounteURL());
		// The position is the index among the server's top modules, not the index in mData. Nothing
		// reads it back: a tap hands forward() the grid position, which indexes this.mData.
		entity.setPosition(i);
		entity.setEnable(isEnable);
		entity.setLocalImg(imgInt);
		entity.setName(name);
		entity.setMoudleName(modeleName);
		entity.setType(type2);
		entity.setIsHot(isHot);
		entity.setTextColor(textColor);
		entity.setTextSzie(textSize);
	}

	
	/**
	 * Reacts to location fixes and may switch the province used in menu requests, then reload the
	 * grid.
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null && location.getProvince() != null) {
				// Strips the province and municipality suffixes so the name compares with the
				// stored one; for example "广东省" becomes "广东".
				String pName = location.getProvince().replaceAll("省", "").replaceAll("市", "");
				String lat = location.getLatitude() + "";
				String lng = location.getLongitude() + "";
				MyLog.e(TAG, "latitude=" + lat);
				MyLog.e(TAG, "lontitude=" + lng);
				MyLog.e(TAG, "province=" + pName);
				MyLog.e(TAG, "city=" + location.getCity());
				MyLog.e(TAG, "addr=" + location.getAddrStr());
				// Stops the client after the first fix with a province, so the 5000 ms scan does
				// not keep delivering fixes.
				mLocationClient.stop();
				MyLog.e(TAG, "mPrefs.isConfirmLocation=" + String.valueOf(mPrefs.isConfirmLocation()));
				// Prompts only until the location has been confirmed once. confirmLocation is
				// called before the dialog is shown, so later fixes never prompt again, and once
				// confirmed a fix triggers no reload.
				if (!mPrefs.isConfirmLocation()) { // 没有确认过位置
					// A province different from the stored one asks the user. Confirming clears
					// the province code, saves the new name and coordinates to preferences and
					// reloads. Cancelling reloads with the old values.
					if (!pName.equals(mPrefs.getGpsName())) { // 请确认定位省份
						mPrefs.confirmLocation();
						MyAlertDialog.Builder alertBuilder = new MyAlertDialog.Builder(
								mContext);
						alertBuilder.setTitle("温馨提示");
						alertBuilder.setMessage("系统定位您在" + pName + "，是否切换省份？");
						alertBuilder.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
										mProvinceCode = "";
										mProvinceName = pName;
										mLongitude = lng;
										mLatitude = lat;
										mPrefs.setGpsCode(mProvinceCode);
										mPrefs.setGpsName(mProvinceName);
										mPrefs.setGpsLati(lat);
										mPrefs.setGpsLng(lng);
										mLocationClient.stop();
										loadLifeGirdData();
									}
								});
						alertBuilder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
										mLocationClient.stop();
										loadLifeGirdData();
									}
								});
						alertBuilder.create().show();
					} else { // 直接刷新生活页面
						// The province matches, so the fresh coordinates are kept only in memory,
						// not in preferences, before reloading.
						mProvinceName = pName;
						mLongitude = lng;
						mLatitude = lat;
						loadLifeGirdData();
					}
				}
			} else {
			
				// Reached when there is no fix or the fix has no province. The client is stopped
				// first, so the next scan does not show the prompt again.
				mLocationClient.stop();
				MyAlertDialog.Builder alertBuilder = new MyAlertDialog.Builder(
						mContext);
				alertBuilder.setTitle("温馨提示");
				// This second setTitle replaces the first, so the dialog shows this title.
				alertBuilder.setTitle("沃支付");
				alertBuilder.setMessage("要使用您当前的位置");
				alertBuilder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							@SuppressLint("NewApi")
							@Override
							public void onClick(
									DialogInterface dialog, int which) {
								// Confirming only closes the prompt; no location request or reload
								// follows.
								dialog.dismiss();
							}
						});
				alertBuilder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								mLocationClient.stop();
							}
						});
				alertBuilder.create().show();
			}
		}
}
	/**
	 * Asks for high-accuracy GPS fixes in gcj02 coordinates every 5000 ms, with the address
	 * included so getProvince can be filled. The client is started at once.
	 */
	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式：高精度
		option.setCoorType("gcj02");// 设置返回的定位结果坐标系
		option.setScanSpan(5000);// 设置发起定位请求的间隔
		option.setIsNeedAddress(true);// 需要地址信息
		option.setNeedDeviceDirect(true);// 需要设备方向结果
		option.setOpenGps(true);// 使用gps
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	/**
	 * Opens the location settings screen, falling back to the general settings screen if it is
	 * missing. FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity. A
	 * failure on the fallback is swallowed.
	 */
	public void turnGPSOn() {
		Intent intent = new Intent();
		intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			// 找不到定位设置页面时打开系统设置
			intent.setAction("android.settings.SETTINGS");
			try {
				mContext.startActivity(intent);
			} catch (Exception e) {
			}
		}
	}
}
