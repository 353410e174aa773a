/*
 * Shows a grid of service tiles built from a server configuration request and opens the matching
 * screen when a tile is tapped. Each onResume re-registers the broadcast receiver, reloads the
 * grid and restarts location updates. loadLifeGirdData sends the current province and coordinates,
 * keeps the returned rows that pass its filters, sorts them into topModeleDatas (grid tiles) and
 * chirldModeleDatas (sub-choices), and updateUI switches between the live adapter and a fallback
 * adapter. forward() routes a tapped tile, usually behind a login dialog, and loginSuccessFlag
 * lets a later login broadcast resume recharge or withdraw. The location listener and the
 * province-choice broadcast both change the province fields and trigger a reload.
 */
package com.unicom.wopay.life.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.unicom.wopay.R;
import com.unicom.wopay.account.bean.UserInfoBean;
import com.unicom.wopay.base.dialog.LoadingDialog;
import com.unicom.wopay.base.dialog.LoginDialog;
import com.unicom.wopay.base.dialog.MenuDialog;
import com.unicom.wopay.base.dialog.MyAlertDialog;
import com.unicom.wopay.creditpay.ui.CreditPayActivity;
import com.unicom.wopay.finance.ui.FinanceProductMainActivity;
import com.unicom.wopay.life.adapter.DefaultAdapter;
import com.unicom.wopay.life.adapter.LifeGridAdapter;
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
import com.unicom.wopay.withdraw.ui.WithdrawActivity;
import com.unicom.wopay.withdraw.ui.WithdrawBindActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

//生活频道
public class LifeMainActivity extends Activity implements View.OnClickListener {
	/**
	 * Besides logging, TAG is the request-queue tag for every request queued here, so
	 * cancelPendingRequests(TAG) in the loading dialog's cancel listener targets exactly these
	 * requests.
	 */
	private static final String TAG = LifeMainActivity.class.getSimpleName();

	GridView lifeGridView;
	LifeGridAdapter adapter; // 顶部模块的适配器
	DefaultAdapter def; // 断网时的grid成员
	/**
	 * topModeleDatas is given to the grid adapter in onCreate, and loadLifeGirdData clears and
	 * refills it in place before calling notifyDataSetChanged. chirldModeleDatas is never shown in
	 * the grid; only showRecharge and the lottery branch of forward() read it.
	 */
	ArrayList<RounteBean> topModeleDatas,
			chirldModeleDatas;
	/**
	 * The item click listener sets this just before calling forward(), which reads it as the
	 * tapped tile.
	 */
	RounteBean bean = null; // 每个选择的成员

	Button gpsBtn;

	int mScreenHeight; // 屏幕的高和宽
	int mScreenWidth;

	MySharedPreferences prefs; // 保存在本地的用户的信息
	/**
	 * onResume resets this to 0, and the transfer branch of forward() resets it too. Only the
	 * recharge and withdraw branches set it, and both do so just before showing a login dialog
	 * with no intent.
	 */
	int loginSuccessFlag = 0;
	/*
	 * loginSuccessFlag 全局标志，值表示要跳转到充值还是提现 0 表示 没有广播要处理的 1 表示充值 2 表示提现
	 */

	// ------------------------------------Gps定位------------------------------------
	private LocationClient mLocationClient;
	private MyLocationListener mMyLocationListener;
	/**
	 * These start from the values saved in preferences. Every grid request sends them. The
	 * location listener or the province-choice broadcast can overwrite them.
	 */
	String longitude = "";
	String latitude = "";
	String provinceCode = "";
	String provinceName = "";

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_life_main);
		super.onCreate(savedInstanceState);

		prefs = new MySharedPreferences(this);
		// 屏幕宽和高
		Display display = getWindowManager().getDefaultDisplay();
		mScreenHeight = display.getHeight();
		mScreenWidth = display.getWidth();
		// 获取判断的集合的数据
		topModeleDatas = new ArrayList<RounteBean>();
		chirldModeleDatas = new ArrayList<RounteBean>();

		// 已经本地保存的数据
		longitude = prefs.getGpsLng();
		latitude = prefs.getGpsLati();
		provinceCode = prefs.getGpsCode();
		provinceName = prefs.getGpsName();

		gpsBtn = (Button) findViewById(R.id.gpsBtn);
		gpsBtn.setOnClickListener(this);
		// The button text is the saved province name wrapped in 【】 brackets. The listener and the
		// broadcast rewrite it in the same format.
		gpsBtn.setText("【" + prefs.getGpsName() + "】");

		// viewController
		lifeGridView = (GridView) findViewById(R.id.lifeGridView);
		// The listener indexes topModeleDatas by grid position. updateUI(0) installs an identical
		// listener again, because the fallback branch replaces this one.
		lifeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				bean = topModeleDatas.get(position);
				forward();
			}
		});
		adapter = new LifeGridAdapter(this);
		adapter.setData(topModeleDatas);
		lifeGridView.setAdapter(adapter);
		// ---------------------------------------gpsTest----------------------------------------------
		mLocationClient = new LocationClient(getApplicationContext());
		InitLocation();
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		// ---------------------------------------gpsTest----------------------------------------------
	}

	@Override
	public void onClick(View v) {
		// Only the province button registers this activity as its click listener.
		if (v.getId() == R.id.gpsBtn) {
			if (AndroidTools.isNetworkConnected(this)) {
				// 有网络的情况下，进入省份选择页面
				Intent itt = new Intent(LifeMainActivity.this,
						LifeGpsActivity.class);
				itt.putExtra("longitude", longitude);
				itt.putExtra("latitude", latitude);
				itt.putExtra("province", provinceName);
				// Location updates stop before the chooser opens, so no further fixes reach
				// MyLocationListener while it is shown. The chosen province comes back through the
				// gpsChoice broadcast handled in myBR.
				mLocationClient.stop();
				startActivity(itt);
			} else {
				showToast(getString(R.string.wopay_comm_network_not_connected));
			}
		}
	}

	// --------------------------------------gpsTest-----------------------------------------------------------
	// 获取配置默认的配置，地理位置的定位的变量，不需要改变
	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("gcj02");// 返回的定位结果坐标类型为gcj02
		// With a 5000 ms span the client keeps reporting every 5 seconds until stop() is called.
		// MyLocationListener stops it after the first fix that has a province.
		option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setNeedDeviceDirect(true);// 返回的定位结果包含手机机头的方向
		option.setOpenGps(true); // 打开GPS
		mLocationClient.setLocOption(option);
	}

	/**
	 * Opens the system location-source settings in a new task. If no activity handles that action,
	 * it retries with the general settings screen and ignores any failure of that second attempt.
	 */
	public void turnGPSOn() {
		Intent intent = new Intent();
		intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			// Fall back to the general settings when the location settings
			// activity is missing.
			intent.setAction(android.provider.Settings.ACTION_SETTINGS);
			try {
				startActivity(intent);
			} catch (Exception e) {
			}
		}
	}

	// 在不同情况下获取的数据，点击跳转的不同，
	private void forward() {
		// Routing depends on get_201108() and runs only when get_201116() is "1"; a name that
		// matches no branch does nothing. For rows built by loadLifeGirdData, isEnable is always
		// true, because only rows whose 201116 value is "1" are kept.
		String modeleName = bean.get_201108();
		boolean isEnable = (bean.get_201116().equals("1")) ? true : false;

		// Recharge and withdraw pass a null intent to the login dialog and record a flag instead.
		// Their next step is a menu or a server request, which myBR starts when the loginSuccess
		// broadcast arrives.
		if (modeleName.equals("TOP_Recharge") && isEnable) {
			// 充值
			if (!prefs.getIsLogin()) {
				loginSuccessFlag = 1;
				showLoginDialog(null);
			} else {
				showRecharge();
			}

		} else if (modeleName.equals("limitSale") && isEnable) {
			// 限时抢购
			Intent itt = new Intent(LifeMainActivity.this,
					PurchaseActivity.class);
			// For intent-based routes the pending intent goes to LoginDialog, and onResume starts
			// it once the login state is 1.
			if (!prefs.getIsLogin()) {
				showLoginDialog(itt);
			} else {
				startActivity(itt);
			}
		} else if (modeleName.equals("Zhuanzhang")
				&& isEnable) {
			// 转账
			loginSuccessFlag = 0;
			// Before opening, the transfer route stores this class name as the transfer parent and
			// "life" as the transfer entry in application-wide state.
			MyApplication.transferParent = LifeMainActivity.class.getName();
			MyLog.e("trans", "write application ===life===");
			MyApplication.getInstance().setTransEntry("life");
			Intent itt = new Intent(LifeMainActivity.this,
					TransferCheckActivity.class);
			if (!prefs.getIsLogin()) {
				showLoginDialog(itt);
			} else {
				startActivity(itt);
			}
		} else if (modeleName.equals("Credit") && isEnable) {
			// 信用卡代还
			Intent itt = new Intent(LifeMainActivity.this,
					CreditPayActivity.class);
			// The Credit route, like Fund and agentsRecharge, opens without any login check.
			startActivity(itt);
		} else if (modeleName.equals("WANGSHOP") && isEnable) {
			// 沃店
			Intent itt = new Intent(LifeMainActivity.this,
					WangShopActivity.class);
			if (!prefs.getIsLogin()) {
				showLoginDialog(itt);
			} else {
				startActivity(new Intent(LifeMainActivity.this,
						WangShopActivity.class));
			}

		} else if (modeleName.equals("Withdrawals") && isEnable) {
			// 提现
			if (!prefs.getIsLogin()) {
				loginSuccessFlag = 2;
				showLoginDialog(null);
			} else {
				showWithdraw();
			}
		} else if (modeleName.equals("agentsRecharge") && isEnable) {
			// 代人充值
			Intent itt = new Intent(LifeMainActivity.this,
					AgentsRechargeActivity.class);
			// The tile's route URL is passed as the "rounteUrl" extra, the same extra the
			// web-style routes below use.
			itt.putExtra("rounteUrl", bean.getRounteURL());
			startActivity(itt);

		} else if (modeleName.equals("Fund") && isEnable) {
			// 基金
			Intent itt = new Intent(LifeMainActivity.this,
					FinanceProductMainActivity.class);
			startActivity(itt);
		} else if (modeleName.equals("TOPlottery") && isEnable) {
			// 彩票
			ArrayList<RounteBean> lotterylist = new ArrayList<RounteBean>();
			// Only child rows named "lottery" or "TXWlottery" are collected. With two or more, a
			// login-gated bottom menu is built from them. With exactly one, the matching activity
			// opens with that row's route URL. With none, the tap does nothing. Example: if only a
			// "lottery" row exists, LotteryWZLActivity opens.
			if (chirldModeleDatas != null && chirldModeleDatas.size() > 0) {
				lotterylist.clear();
				for (RounteBean o : chirldModeleDatas) {
					String _201108 = o.get_201108();
					if (_201108.equals("lottery")
							|| _201108.equals("TXWlottery")) {
						lotterylist.add(o);
					}
				}
				MyLog.e("lottery", "final size is " + lotterylist.size());
			}

			if (lotterylist.size() > 1) {
				if (!prefs.getIsLogin()) {
					// No pending intent is passed and loginSuccessFlag is not set here. After
					// login, neither onResume nor myBR reopens the lottery menu, so the user taps
					// the tile again.
					showLoginDialog(null);
				} else {
					MenuDialog dialog = new MenuDialog(LifeMainActivity.this,
							R.style.myCommonDimDialog,
							R.style.dialog_bottom_anim, Gravity.BOTTOM, true,
							lotterylist);
					if (!dialog.isShowing()) {
						dialog.show();
					}
				}
			} else if (lotterylist.size() != 0) {
				if (lotterylist.get(0).get_201108().equals("lottery")) {
					Intent itt = new Intent(LifeMainActivity.this,
							LotteryWZLActivity.class);
					itt.putExtra("rounteUrl", lotterylist.get(0)
							.getRounteURL());
					if (!prefs.getIsLogin()) {
						showLoginDialog(itt);
					} else {
						startActivity(itt);
					}
				} else if (lotterylist.get(0).get_201108().equals("TXWlottery")) {
					Intent itt = new Intent(LifeMainActivity.this,
							LotteryTXWActivity.class);
					itt.putExtra("rounteUrl", lotterylist.get(0)
							.getRounteURL());
					if (!prefs.getIsLogin()) {
						showLoginDialog(itt);
					} else {
						startActivity(itt);
					}
				}
			}
		} else if (modeleName.equals("handpayGame") && isEnable) {
			// 游戏
			Intent itt = new Intent(LifeMainActivity.this, GameActivity.class);
			itt.putExtra("rounteUrl", bean.getRounteURL());
			if (!prefs.getIsLogin()) {
				showLoginDialog(itt);
			} else {
				startActivity(itt);
			}
		} else if (modeleName.equals("handpayMarket") && isEnable) {
			// 应用市场
			Intent itt = new Intent(LifeMainActivity.this, MarketActivity.class);
			itt.putExtra("rounteUrl", bean.getRounteURL());
			if (!prefs.getIsLogin()) {
				showLoginDialog(itt);
			} else {
				startActivity(itt);
			}
		} else if (modeleName.equals("qBi") && isEnable) {

			// q币
			Intent itt = new Intent(LifeMainActivity.this, QbiActivity.class);
			itt.putExtra("rounteUrl", bean.getRounteURL());
			if (!prefs.getIsLogin()) {
				showLoginDialog(itt);
			} else {
				startActivity(itt);
			}
		} else if (modeleName.equals("DYP") && isEnable) {
			// 电影票
			Intent itt = new Intent(LifeMainActivity.this, MovieActivity.class);
			itt.putExtra("rounteUrl", bean.getRounteURL());
			if (!prefs.getIsLogin()) {
				showLoginDialog(itt);
			} else {
				startActivity(itt);
			}
		} else if (modeleName.equals("Tuangou") && isEnable) {
			// 团购
			Intent itt = new Intent(LifeMainActivity.this, GroupsActivity.class);
			itt.putExtra("rounteUrl", bean.getRounteURL());
			if (!prefs.getIsLogin()) {
				showLoginDialog(itt);
			} else {
				startActivity(itt);
			}
		} else if (modeleName.equals("payWater") && isEnable) {
			// 水费缴费
			Intent itt = new Intent(LifeMainActivity.this,
					PayWaterActivity.class);
			itt.putExtra("rounteUrl", bean.getRounteURL());
			if (!prefs.getIsLogin()) {
				showLoginDialog(itt);
			} else {
				startActivity(itt);
			}
		} else if (modeleName.equals("TBURL") && isEnable) {
			// 保险
			Intent itt = new Intent(LifeMainActivity.this, InsureActivity.class);
			itt.putExtra("rounteUrl", bean.getRounteURL());
			if (!prefs.getIsLogin()) {

				showLoginDialog(itt);
			} else {
				startActivity(itt);
			}
		} else if (modeleName.equals("REMENHUODONG") && isEnable) {
			// 热门活动
			Class<?> className = null;
			// The target activity is resolved by class name at runtime. If it is missing, the
			// ClassNotFoundException is printed and the tap is ignored.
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

			Intent itt = new Intent(LifeMainActivity.this, className);
			startActivity(itt);
		}
	}

	// 显示布控的视图
	View emptyView;

	/**
	 * Inflates the error layout once and caches it. It starts hidden, fills its parent, and
	 * tapping it calls loadLifeGirdData to retry.
	 */
	private View getGridEmptyView() {
		if (emptyView == null) {
			LayoutInflater inflater = LayoutInflater.from(this);
			emptyView = inflater.inflate(R.layout.wopay_error_layout, null);
			emptyView.setVisibility(View.GONE);
			emptyView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadLifeGirdData();
				}
			});
			emptyView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return emptyView;
	}

	// 修改页面
	private void updateUI(int type) {
		// A type of 0 means fresh data was loaded. Any other value selects the fallback grid;
		// callers pass 1 when offline, 2 for an unusable response and 3 for a network error.
		int len = topModeleDatas.size();
		MyLog.e(TAG, "grid size is ___=== " + len);
		MyLog.e(TAG, "2 grid size is ___=== " + chirldModeleDatas.size());
		if (type == 0) {
			// This re-attaches the live adapter if the fallback one was showing, then restores the
			// tile listener that the fallback branch replaced.
			if (!(lifeGridView.getAdapter() instanceof LifeGridAdapter)) {
				lifeGridView.setAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
			lifeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					bean = topModeleDatas.get(position);
					forward();
				}
			});
		} else {
			// 断网或请求失败的情况下,显示默认的grid

			if (lifeGridView.getAdapter() instanceof DefaultAdapter) {
				showToast(getString(R.string.wopay_comm_network_not_connected));
			} else {
				def = new DefaultAdapter(LifeMainActivity.this);
				lifeGridView.setAdapter(def);
				lifeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						loadLifeGirdData();
					}
				});
			}
		}
	}

	// 获取主页的配置数据
	private void loadLifeGirdData() {
		// With no network, no request is made and the fallback grid appears at once.
		if (!AndroidTools.isNetworkConnected(this)) {
			updateUI(1);
			return;
		} else {
			showLoadingDialog();

			String url = RequestUrlBuild.getUrl_BB02(this);
			String word = RequestXmlBuild.getXML_BB02(this, longitude, latitude,
					provinceCode, provinceName, "");
			XMLHttpClient req = new XMLHttpClient(this, 1,
					url, word, new Response.Listener<XmlPullParser>() {
						@Override
						public void onResponse(XmlPullParser parser) {
							closeLoadingDialog();
							ResponceXmlBean bean = ResponceXmlAnalyze
									.analyzeXml(parser);
							// An unparsable response, or a result code that is empty or not "0",
							// switches to the fallback grid. A valid response with no result rows
							// only shows the reason, or "请稍后再试", and leaves the current grid
							// unchanged.
							if (bean == null) {
								updateUI(2);
								return;
							} else {
								if (TextUtils.isEmpty(bean.getResultcode())
										|| !bean.getResultcode().equals("0")) {
									String msg = TextUtils.isEmpty(bean
											.getReason()) ? "请稍后再试" : bean
											.getReason();
									updateUI(2);
									return;
								}
								if (bean.getResults() == null
										|| bean.getResults().size() <= 0) {
									String msg = TextUtils.isEmpty(bean
											.getReason()) ? "请稍后再试" : bean
											.getReason();
									showToast(msg);
									return;
								}
							
								// All returned rows are saved to the database before filtering, so
								// rows that are offline or hidden are stored too.
								MyDBHelper db = new MyDBHelper(
										getContentResolver());
								db.saveVerRounte(bean.getResults());
								// The lists are cleared only once a non-empty result has arrived,
								// so every failure path keeps the previous rows in memory.
								topModeleDatas.clear();
								chirldModeleDatas.clear();
								for (HashMap<String, String> map : bean
										.getResults()) {
									String moduleName = (map
											.containsKey("201108")) ? map
											.get("201108") : "";
									String state = (map.containsKey("201109")) ? map
											.get("201109") : "";
									String display = (map.containsKey("201116")) ? map
											.get("201116") : "";
									// A row is kept only when 201109 is "online" and 201116 is
									// "1". Missing keys default to "", so a row lacking either key
									// is dropped.
									if (state.equals("online")
											&& display.equals("1")) {
										RounteBean o = new RounteBean();
										o.set_201101((map.containsKey("201101")) ? map
												.get("201101") : "");
										o.set_201102((map.containsKey("201102")) ? map
												.get("201102") : "");
										o.set_201103((map.containsKey("201103")) ? map
												.get("201103") : "");
										o.set_201104((map.containsKey("201104")) ? map
												.get("201104") : "");
										o.set_201105((map.containsKey("201105")) ? map
												.get("201105") : "");
										o.set_201106((map.containsKey("201106")) ? map
												.get("201106") : "");
										o.set_201107((map.containsKey("201107")) ? map
												.get("201107") : "");
										o.set_201108(moduleName);
										o.set_201109(state);
										o.set_201110((map.containsKey("201110")) ? map
												.get("201110") : "");
										o.set_201111((map.containsKey("201111")) ? map
												.get("201111") : "");
										o.set_201112((map.containsKey("201112")) ? map
												.get("201112") : "");
										o.set_201113((map.containsKey("201113")) ? map
												.get("201113") : "");
										o.set_201114((map.containsKey("201114")) ? map
												.get("201114") : "");
										o.set_201115((map.containsKey("201115")) ? map
												.get("201115") : "");
										o.set_201116((map.containsKey("201116")) ? map
												.get("201116") : "");
										o.set_201117((map.containsKey("201117")) ? map
												.get("201117") : "");
										o.set_201118((map.containsKey("201118")) ? map
												.get("201118") : "");
										MyLog.e("lottery", "grid module name "
												+ moduleName);
										// Modules decides the destination: top modules go to the
										// grid, and otherwise second-level modules go to the child
										// list. Names matching neither are dropped. indexOf and
										// contains use RounteBean.equals to skip duplicates.
										if (Modules
												.isAppTopModule(moduleName)
												&& topModeleDatas
														.indexOf(o) == -1) {
											MyLog.e("lottery",
													"top modulename is "
															+ moduleName);
											topModeleDatas.add(o);
										}

										else if (Modules
												.isAppTwoModule(moduleName)
												&& !chirldModeleDatas
														.contains(o)) {
											MyLog.e("lottery", "modulename is "
													+ moduleName);
											chirldModeleDatas.add(o);
										}
									}
								}
								MyLog.e("lottery",
										"topModeleDatas size is ==="
												+ topModeleDatas.size());
								MyLog.e("lottery", "chirldModeleDatas size is ==="
										+ chirldModeleDatas.size());

								if (topModeleDatas != null) {
									if (topModeleDatas.size() > 0) {
										// Both lists are sorted ascending by get_201117()
										// converted through Tools.convertStringToInt. For example,
										// keys "3", "1", "2" give the order 1, 2, 3.
										// Collections.sort is stable, so rows with equal keys keep
										// their server order.
										Collections.sort(topModeleDatas,
												new Comparator<RounteBean>() {
													@Override
													public int compare(
															RounteBean o1,
															RounteBean o2) {
														int idx1 = Tools
																.convertStringToInt(o1
																		.get_201117());
														int idx2 = Tools
																.convertStringToInt(o2
																		.get_201117());

														return idx1 == idx2 ? 0
																: (idx1 > idx2 ? 1
																		: -1);
													}
												});
									}
								}

								if (chirldModeleDatas != null) {
									if (chirldModeleDatas.size() > 0) {
										Collections.sort(chirldModeleDatas,
												new Comparator<RounteBean>() {
													@Override
													public int compare(
															RounteBean o1,
															RounteBean o2) {
														int idx1 = Tools
																.convertStringToInt(o1
																		.get_201117());
														int idx2 = Tools
																.convertStringToInt(o2
																		.get_201117());

														return idx1 == idx2 ? 0
																: (idx1 > idx2 ? 1
																		: -1);
													}
												});
									}
								}

								// The grid is refreshed only after both lists have been rebuilt
								// and sorted.
								updateUI(0);
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							// The error text is looked up in HttpState's map by the message
							// VolleyErrorHelper extracts, and is only logged. The user sees the
							// fallback grid.
							closeLoadingDialog();
							String state = VolleyErrorHelper.getMessage(arg0);
							String errorMsg = HttpState.getHttpStateMap()
									.get(state);
							MyLog.e(TAG, "state:" + state + "===errorMsg:"
									+ errorMsg);
							updateUI(3);
						}
					});
			// The request is queued under TAG, which lets the loading dialog's cancel listener
			// cancel it.
			MyApplication.getInstance().addToRequestQueue(req, TAG);
		}
	}

	// 显示提现页面
	private void showWithdraw() {
		// If the saved user info's 201107 value is "1", the TX01 request runs. Otherwise a
		// reminder dialog offers the identification screen, and confirming records this class as
		// both the identification parent and the withdraw parent before opening it.
		UserInfoBean userInfoBean = prefs.getUserInfo();
		String realNameFlag = userInfoBean.get_201107();
		if ("1".equals(realNameFlag)) {
			TX01();
		} else {
			new MyAlertDialog.Builder(this)
					.setTitle(getString(R.string.wopay_comm_warm_remind))
					.setMessage(
							getString(R.string.wopay_money_wochange_remind_identification))
					.setPositiveButton(
							getString(R.string.wopay_money_wochange_indentification),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialoginterface, int i) {
									Intent intent = new Intent();
									MyApplication.identificationParent = LifeMainActivity.class
											.getName();
									MyApplication.withdrawParent = LifeMainActivity.class
											.getName();
									intent.setClass(LifeMainActivity.this,
											IdentificationActivity.class);
									startActivity(intent);
									dialoginterface.dismiss();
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

	// 显示充值页面
	private void showRecharge() {
		// 弹出充值方式－话费充值和快捷充值
		ArrayList<RounteBean> list = new ArrayList<RounteBean>();
		// Collects the child rows named "Bill_Recharge" or "Quick_Recharge". Two or more open a
		// bottom menu built from them. One opens its target directly: the card recharge screen, or
		// a network check followed by KJCZ02. With none, nothing happens.
		if (chirldModeleDatas != null && chirldModeleDatas.size() > 0) {
			for (RounteBean o : chirldModeleDatas) {
				String _201108 = o.get_201108();
				if (_201108.equals("Bill_Recharge")
						|| _201108.equals("Quick_Recharge")) {
					list.add(o);
				}
			}
		}

		if (list.size() > 1) {
			MenuDialog dialog = new MenuDialog(LifeMainActivity.this,
					R.style.myCommonDimDialog, R.style.dialog_bottom_anim,
					Gravity.BOTTOM, true, list);
			dialog.show();
		} else if (list.size() != 0) {
			if (list.get(0).get_201108().equals("Bill_Recharge")) {
				// 充话费
				MyApplication.rechargeCardParent = LifeMainActivity.class
						.getName();
				Intent itt = new Intent(LifeMainActivity.this,
						RechargeCardActivity.class);
				startActivity(itt);
			} else if (list.get(0).get_201108().equals("Quick_Recharge")) {
				// 快捷充值直接进入查询页面
				if (!AndroidTools.isNetworkConnected(this)) {
					showToast(getString(R.string.wopay_comm_network_not_connected));
				} else {
					KJCZ02();
				}

			}
		}
	}

	// 快充2 请求方法
	private void KJCZ02() {
		// The request sends the user number, the mobile number, the fixed card state "2" and a
		// final "0". On result code "0", the number of result rows picks the screen: more than
		// zero opens RechargeBankBindedActivity, zero opens RechargeBankCheckActivity.
		String userNumber = prefs.getUserNumber();
		String mobileNum = prefs.getMobile();
		String bankCardState = "2"; // 已绑定信用卡和储蓄卡。
		showLoadingDialog();

		String url = RequestUrlBuild.getUrl_KJCZ02(LifeMainActivity.this);
		String word = RequestXmlBuild.getXML_KJCZ02(LifeMainActivity.this,
				userNumber, mobileNum, bankCardState, "0");
		XMLHttpClient req = new XMLHttpClient(this, 1,
				url, word, new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser parser) {
						closeLoadingDialog();
						ResponceXmlBean responceXmlBean = ResponceXmlAnalyze
								.analyzeXml(parser);
						if (responceXmlBean == null) {
							showToast(getString(R.string.wopay_comm_server_not_responding));
						} else {
							if (responceXmlBean.getResultcode().equals("0")) {
								int rechargeBindBankNum = responceXmlBean
										.getResults().size();
								Intent itt = new Intent();
								MyApplication.rechargeBankParent = LifeMainActivity.class
										.getName();
								if (rechargeBindBankNum > 0) {
									itt.setClass(LifeMainActivity.this,
											RechargeBankBindedActivity.class);
								} else {
									itt.setClass(LifeMainActivity.this,
											RechargeBankCheckActivity.class);
								}
								startActivity(itt);
							} else {
								// For a non-"0" result code, the server's reason is shown when
								// present, otherwise the generic request-error string.
								String errorMsg = getString(R.string.wopay_comm_server_request_error);
								if (!TextUtils.isEmpty(responceXmlBean
										.getReason())) {
									errorMsg = responceXmlBean.getReason();
								}
								showToast(errorMsg);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						closeLoadingDialog();
						String state = VolleyErrorHelper.getMessage(arg0);
						String errorMsg = HttpState.getHttpStateMap()
								.get(state);
						// On a network error, the text mapped from the Volley error message is
						// shown as a toast.
						showToast(errorMsg);
					}
				});
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}

	// 金额TX01请求方法
	private void TX01() {
		// The request sends the user number, login type "2", the mobile number, the real name from
		// user info 201102, completTime "7" and the fixed sign string.
		String userNumber = prefs.getUserNumber();
		String loginType = "2";
		String mobile = prefs.getMobile();
		UserInfoBean user = prefs.getUserInfo();
		String myRealName = user.get_201102();
		showLoadingDialog();
		String completTime = "7";
		String sign = "FfX3pl2SuPdFwBxQg6QAPA==";
		showLoadingDialog();
		String url = RequestUrlBuild.getUrl_TX01(LifeMainActivity.this);
		String word = RequestXmlBuild.getXML_TX01(LifeMainActivity.this,
				userNumber, loginType, mobile, myRealName, completTime, sign);
		XMLHttpClient req = new XMLHttpClient(this, 1,
				url, word, new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser parser) {
						closeLoadingDialog();
						ResponceXmlBean bean = ResponceXmlAnalyze
								.analyzeXml(parser);
						// An unparsable response, or an empty or non-"0" result code, ends with a
						// toast of the server reason, or "请稍后再试" when none is given.
						if (bean == null) {
							showToast(getString(R.string.wopay_comm_server_not_responding));
							return;
						} else {
							if (TextUtils.isEmpty(bean.getResultcode())
									|| !bean.getResultcode().equals("0")) {
								String msg = TextUtils.isEmpty(bean.getReason()) ? "请稍后再试"
										: bean.getReason();
								showToast(msg);
								return;
							}

							MyLog.e(TAG,
									"return :::"
											+ bean.getResults());

							// A null result list does not open any withdraw screen; it only
							// redraws the grid through updateUI(0).
							if (bean.getResults() == null) {
								String msg = TextUtils.isEmpty(bean.getReason()) ? "请稍后再试"
										: bean.getReason();
								updateUI(0);
								return;
							}
							// The number of result rows chooses the target: more than zero opens
							// WithdrawActivity, zero opens WithdrawBindActivity. In both cases
							// this class is recorded first as the withdraw parent.
							int withdrawBindBankNum = bean.getResults().size();
							Intent itt = new Intent();
							MyApplication.withdrawParent = LifeMainActivity.class
									.getName();
							if (withdrawBindBankNum > 0) {
								itt.setClass(LifeMainActivity.this,
										WithdrawActivity.class);
							} else {
								itt.setClass(LifeMainActivity.this,
										WithdrawBindActivity.class);
							}
							startActivity(itt);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						closeLoadingDialog();
						String state = VolleyErrorHelper.getMessage(arg0);
						String errorMsg = HttpState.getHttpStateMap()
								.get(state);
						showToast(errorMsg);
					}
				});
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}

	/**
	 * One receiver handles both actions. For gpsChoice it stops location updates, and it reloads
	 * only when the saved province code differs from provinceCode. It compares the saved code, not
	 * the broadcast's extras, so with both equal (for example both "") the new choice is ignored.
	 * For loginSuccess it resumes recharge when loginSuccessFlag is 1 and withdraw when it is 2.
	 */
	BroadcastReceiver myBR = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.unicom.wopay.utils.broadcast.gpsChoice")) {
				mLocationClient.stop();
				// 如果两次定位的位置一样,则不执行
				if (!prefs.getGpsCode().equals(provinceCode)) {
					provinceCode = intent.getStringExtra("provinceCode");
					provinceName = intent.getStringExtra("provinceName");
					gpsBtn.setText("【" + provinceName + "】");
					loadLifeGirdData();
				}
			}// 登录界面进行广播传递
			else if (action.equals("com.unicom.wopay.utils.broadcast.loginSuccess")) {
				if (loginSuccessFlag == 1) {
					showRecharge();
				} else if (loginSuccessFlag == 2) {
					showWithdraw();
				}
			}
		}
	};

	// 注册定位和登录需要的广播
	private void registerBroadcastReciver() {
		MyLog.e(TAG, "registerBroadcastReciver");
		// gpsChoice is registered as a system-wide broadcast, while loginSuccess goes through
		// LocalBroadcastManager. The login broadcast is received only if it is sent locally within
		// the app.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.unicom.wopay.utils.broadcast.gpsChoice");
		registerReceiver(myBR, intentFilter);
		LocalBroadcastManager.getInstance(this).registerReceiver(myBR, new IntentFilter("com.unicom.wopay.utils.broadcast.loginSuccess"));
	}

	// 注销广播
	private void unRegisterBroadcastReciver() {
		MyLog.e(TAG, "unRegisterBroadcastReciver");
		// The local registration is removed first. The system call throws when the receiver is not
		// registered, and catching that lets onResume call this before registering without
		// failing.
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(myBR);
			unregisterReceiver(myBR);
		} catch (Exception e) {
		}
	}

	// 登录Dialog
	LoginDialog loginDialoger = null;

	/**
	 * Any earlier login dialog is dismissed first. The field keeps the new dialog so onResume can
	 * read and clear its pending intent after login.
	 */
	private void showLoginDialog(Intent itt) {
		closeLoginDialog();
		loginDialoger = new LoginDialog(this, R.style.myCommonDimDialog,
				R.style.dialog_top_anim, Gravity.TOP, true, itt);
		loginDialoger.show();
	}

	private void closeLoginDialog() {
		if (loginDialoger != null) {
			loginDialoger.dismiss();
		}
	}

	// 加载中dialog
	LoadingDialog loadDialog = null;

	/**
	 * The loading dialog is built once and reused. The back key and outside touches are disabled,
	 * so its cancel listener, which cancels this activity's queued requests, runs only when the
	 * dialog is cancelled in code.
	 */
	private void showLoadingDialog() {
		if (loadDialog == null) {
			loadDialog = new LoadingDialog(this);
			loadDialog.setCancelable(false);
			loadDialog.setInverseBackgroundForced(false);
			loadDialog.setCanceledOnTouchOutside(false);
			loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					MyApplication.getInstance().cancelPendingRequests(TAG);
				}
			});
		}
		loadDialog.show();
	}

	private void closeLoadingDialog() {
		if (loadDialog != null) {
			loadDialog.dismiss();
		}
	}

	private void showToast(String str) {
		MyToastHelper.makeText(this, str, MyToastHelper.LENGTH_LONG)
				.setAnimation(R.style.toast_anim).show();
	}

	@Override
	public void onStart() {
		MyLog.e(TAG, "onStart");
		super.onStart();
	}

	@Override
	protected void onResume() {
		MyLog.e(TAG, "onResume");
		// Clearing the flag on each resume means a recharge or withdraw choice from an earlier
		// visit cannot fire on a later loginSuccess broadcast.
		loginSuccessFlag = 0;
		super.onResume();
		MyApplication.topActivity = LifeMainActivity.this;
		// Unregistering before registering keeps repeated resumes from registering the same
		// receiver twice.
		unRegisterBroadcastReciver();
		registerBroadcastReciver();
		
		// The grid is refetched on every resume using the current province and coordinate fields.
		loadLifeGirdData();	
		
		// After a login (state 1), the intent the user originally chose is started and then
		// cleared, so it runs only once.
		if (prefs.getLoginState() == 1) {
			if (loginDialoger != null) {
				if (loginDialoger.getLoginIntent() != null) {
					MyLog.e("onresume", "life clear login intent");
					startActivity(loginDialoger.getLoginIntent());
					loginDialoger.setLoginIntent(null);
				}
			}
		}
		
		// Location updates restart on every resume, so the province prompt in MyLocationListener
		// can appear again.
		mLocationClient.start();
	}

	@Override
	protected void onPause() {
		MyLog.e(TAG, "onPause");
		super.onPause();
	}

	@Override
	public void onStop() {
		MyLog.e(TAG, "onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		MyLog.e(TAG, "onDestroy");
		// The login dialog, both receiver registrations and location updates are released before
		// the activity is destroyed.
		closeLoginDialog();
		unRegisterBroadcastReciver();
		mLocationClient.stop();
		super.onDestroy();
	}

	// 提示框
	public void showDialogRemind(String content, String title,
			boolean hasCancel, final boolean isFinish) {
		// The dialog cannot be dismissed by back or outside taps. The positive button calls
		// dismiss only when isFinish is true, and a do-nothing cancel button is added only when
		// hasCancel is true.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle(title);
		builder.setMessage(content);
		builder.setPositiveButton("我知道了",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (isFinish) {
							dialog.dismiss();
						}
					}
				});
		if (hasCancel) {
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
		}
		builder.show();
	}

	/**
	 * 实现定位回调监听
	 */
	public class MyLocationListener implements BDLocationListener {
		/**
		 * Every "省" and "市" is removed from the province name, so "广东省" becomes "广东", and the
		 * client is stopped after the first fix that has a province. If the location has already
		 * been confirmed, nothing more happens. Otherwise a name that differs from the saved one
		 * marks the location confirmed and asks whether to switch. A matching name updates the
		 * fields in memory only and reloads the grid.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// 获取定位到的省名称
			if (location != null && location.getProvince() != null) {

				final String pName = location.getProvince()
						.replaceAll("省", "").replaceAll("市", "");
				final String lat = location.getLatitude() + "";
				final String lng = location.getLongitude() + "";

				MyLog.e(TAG, "latitude=" + lat);
				MyLog.e(TAG, "lontitude=" + lng);
				MyLog.e(TAG, "province=" + pName);
				MyLog.e(TAG, "city=" + location.getCity());
				MyLog.e(TAG, "addr=" + location.getAddrStr());
				// 终止百度地图继续向下执行
				mLocationClient.stop();
				// 在检查不是第一次定位的情况下
				MyLog.e(TAG, "prefs.isConfirmLocation="
						+ Boolean.toString(prefs.isConfirmLocation()));

				if (!prefs.isConfirmLocation()) {
					// 如果当前地址和定位信息不一致
					if (!pName.equals(prefs.getGpsName())) {
						// 进入页面就定义一次
						prefs.confirmLocation();
						// 提醒更改地址
						MyAlertDialog.Builder alertBuilder = new MyAlertDialog.Builder(
								LifeMainActivity.this);
						alertBuilder.setTitle("温馨提示");
						alertBuilder.setMessage("系统定位您在"
								+ pName
								+ "，是否切换省份？");
						alertBuilder.setPositiveButton(
								"确认",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// The province code is cleared because a fix supplies only
										// a name. The name, the cleared code and the new
										// coordinates are then saved to preferences before the
										// grid reloads.
										provinceCode = "";
										provinceName = pName;
										longitude = lng;
										latitude = lat;
										gpsBtn.setText("【" + pName
												+ "】");

										prefs.setGpsCode(provinceCode);
										prefs.setGpsName(provinceName);
										prefs.setGpsLati(lat);
										prefs.setGpsLng(lng);

										mLocationClient.stop();
										loadLifeGirdData();
									}
								});
						alertBuilder.setNegativeButton(
								"取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Declining keeps the saved province and coordinates but
										// still reloads the grid.
										dialog.dismiss();
										mLocationClient.stop();
										
										loadLifeGirdData();
									}
								});
						alertBuilder.create().show();
					} else {
						// 把定位到的赋值修改

						provinceName = pName;
						longitude = lng;
						latitude = lat;
						gpsBtn.setText("【" + pName + "】");
						loadLifeGirdData();
					}
				}
			} else {
				// With no location or no province, updates stop and a prompt appears whose buttons
				// only dismiss it. The second setTitle call replaces the first title.
				mLocationClient.stop();
				MyAlertDialog.Builder alertBuilder = new MyAlertDialog.Builder(
						LifeMainActivity.this);
				alertBuilder.setTitle("温馨提示");
				alertBuilder.setTitle("沃支付");
				alertBuilder.setMessage("要使用您当前的位置");
				
				alertBuilder.setPositiveButton(
						"确认",
						new DialogInterface.OnClickListener() {
							@Override
							@SuppressLint("NewApi")
							public void onClick(
									DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				alertBuilder.setNegativeButton(
						"取消",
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
}
