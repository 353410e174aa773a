/*
 * Runs the wallet's startup sequence: a network-usage consent dialog, then location, NFC and
 * payment-service checks, a wallet update check, a customer id lookup by ICCID, activation or
 * login, WMA provisioning (through the OTA proxy if needed), mobile auth and data sync, before
 * opening MainActivity. Each stage is a WalletManager call whose listener starts the next stage,
 * so the anonymous listener fields form one chain. Every failure callback ends in
 * skipFailActivity, which stores the message on the application and opens MainActivity in its
 * error state. Fields shared across the chain are customerId, customerIdEmpty, provinceCd,
 * upgradeWalletUrl and the dialog flags, which are written by one callback and read by a later
 * one.
 */
package cn.sysavex.wallet.login;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.nfc.cardemulation.CardEmulation;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sysavex.wallet.BaseActivity;
import cn.sysavex.wallet.R;
import cn.sysavex.wallet.client.framework.api.AuthListener;
import cn.sysavex.wallet.client.framework.api.DiskNotReadyException;
import cn.sysavex.wallet.client.framework.api.LauncherListener;
import cn.sysavex.wallet.client.framework.api.LoginListener;
import cn.sysavex.wallet.client.framework.api.SEManager;
import cn.sysavex.wallet.client.framework.api.SyncDataListener;
import cn.sysavex.wallet.client.framework.api.WalletManager;
import cn.sysavex.wallet.client.framework.api.WalletUpdateListener;
import cn.sysavex.wallet.client.framework.api.WmaStateListener;
import cn.sysavex.wallet.client.framework.api.WoAccountActivationListener;
import cn.sysavex.wallet.client.framework.api.http.WalletGateWay;
import cn.sysavex.wallet.client.framework.api.http.model.RequestCustomerIdbyMobileUIDRq;
import cn.sysavex.wallet.client.framework.api.http.model.RequestCustomerIdbyMobileUIDRs;
import cn.sysavex.wallet.client.framework.util.DeviceInfo;
import cn.sysavex.wallet.client.framework.util.Util;
import cn.sysavex.wallet.dialog.Dialogs;
import cn.sysavex.wallet.dialog.NoticeCheckBoxDialogListener;
import cn.sysavex.wallet.dialog.NoticeDialogListener;
import cn.sysavex.wallet.service.CuOffHostApduService;
import cn.sysavex.wallet.util.AdvertisementUtils;
import cn.sysavex.wallet.util.Utils;
import cn.sysavex.wallet.util.Variables;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zenrevan.cortsm.otaproxy.OtaProxy;
import com.zenrevan.cortsm.otaproxy.OtaResponseListener;
import com.zenrevan.wallet.core.http.exception.NoAuthorizedException;
import com.zenrevan.wallet.core.http.exception.NoNetworkException;
import com.zenrevan.wallet.core.http.exception.NoResponseException;
import com.zenrevan.wallet.core.http.exception.ResNotOKException;
import com.zenrevan.wallet.core.se.SException;
import com.unicom.wopay.main.MyApplication;

import java.util.List;

public class PreLoginActivity extends BaseActivity {

	/**
	 * Province code sent to syncData on auth success. The location listener writes it on each fix,
	 * so it stays null if no fix has arrived before auth succeeds.
	 */
	private String provinceCd;
	private String[] provinceCodeArray;
	private String[] provinceNameArray;

	/** 标示是否进入了激活页面 **/
	private boolean moveToActivationPage = false;
	private boolean isNeedFinish = false;
	private boolean isNeedKillProcess = false;

	/** dialogFlag **/
	private String upgradeWalletUrl = "";
	/**
	 * Chooses what noticeTwoBtnDialogListener does on a click. It starts at 0, which matches no
	 * case there, so a click before any flag is set only dismisses the dialogs.
	 */
	private int currentDialgFlag = 0;// 1:optionalUpdate,2:mandatoryUpdate,3:provisioningWmaFail
	private final int FLAG_DEFAULT = 101;
	private final int FLAG_OPTIONAL_UPDATE_WALLET = 1;
	private final int FLAG_MANDATORY_UPDATE_WALLET = 2;
	private final int FLAG_PROVISION_WMA_FAIL = 3;

	/**
	 * ui
	 */
	private TextView text, text2;
	private ImageView img;
	private final int LOGIN = 1;

	/**
	 * sharedpreference
	 */
	private static final String APP_FIRST_START_FLAG = "APP_FIRST_START_FLAG";
	public static final String MOVE_TO_ACTIVATION_PAGE = "move_to_activation_page";
	public static final String CUSTOMERINFOEXISTYN = "customerInfoExistYN";
	public static final String CUSTOMER_ID = "customerId";

	/**
	 * baidu locationservice
	 */
	public LocationClient mLocationClient = null;
	/**
	 * Registered with mLocationClient in checkPreCondition. It unregisters itself once a province
	 * arrives.
	 */
	public LocationListenner listener = new LocationListenner();

	/**
	 * network state dialog
	 **/
	private Dialogs.NoticeTwoBtnWithCheckBoxDialog netWorkDialog;
	/**
	 * Return values of netWorkActive. They are compared with the active network's type.
	 */
	private static final int NET_NULL = 0;
	private static final int NET_WIFI = 1;
	private static final int NET_MOBILE = 2;

	/**
	 * other
	 */
	private static final String TAG = "PreLoginActivity";

	/**
	 * Taken from the application in onCreate. Every stage of the startup chain goes through it.
	 */
	private WalletManager walletManager;

	private static final int FAILCODE_ON_SERVISE = 1;

	/**
	 * Each show method keeps its latest dialog here so the matching listener can dismiss it. Both
	 * update and two-button dialogs report to noticeTwoBtnDialogListener, which dismisses
	 * whichever is non-null.
	 */
	private Dialogs.NoticeOneBtnDialog noticeOneBtnDialog;
	private Dialogs.NoticeTwoBtnDialog noticeTwoBtnDialog;
	private Dialogs.NoticeUpdateDialog noticeUpdateDialog;
	/**
	 * Filled from the ICCID lookup, in onNoUpdate or once the user skips an optional update, and
	 * sent to login and activation.
	 */
	private String customerId = "";
	/**
	 * Encoded once when the activity is built. The same value is the password for every login
	 * call, whether from configSIM or after activation succeeds.
	 */
	String encodePwd = Utils.encode("111111");
	/**
	 * Set by moveToActivation from the application's value, or "N" when that is null, and sent
	 * with the activation request.
	 */
	private String customerIdExistYN = "";
	/** True when the last customer id lookup succeeded but returned an empty id. */
	private boolean customerIdEmpty = false;
	private static final String PAY_PWD_STRING = "sjqb";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout starts with the splash bitmap and both texts hidden. onAuthSuccess later
		// swaps in the welcome bitmap and shows the texts.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pre_login);
		walletManager = application.getWalletManager();
		img = (ImageView) findViewById(R.id.img);
		img.setImageBitmap(application.splashBitmap);
		text = (TextView) findViewById(R.id.text);
		text2 = (TextView) findViewById(R.id.text2);
		text.setVisibility(View.GONE);
		text2.setVisibility(View.GONE);
		// 获取intent数据
		parseIntent(getIntent());

		// A stored "showNetWork" of true means the user ticked the dialog checkbox earlier, so the
		// consent dialog is skipped. A missing key reads as false.
		SharedPreferences checkboxShowModleDialog = getSharedPreferences(
				"showNetWorkTAG", Context.MODE_PRIVATE);
		// The two arrays are matched by index in getProvinceCode, so they must have the same
		// length and order.
		provinceCodeArray = getResources().getStringArray(R.array.province_code);
		provinceNameArray = getResources().getStringArray(R.array.province_name);

		// When this application flag is set, startup stops here and the fail screen shows the
		// given message. No listener or location client is created.
		if (application.isExistOpenMoblieApi) {
			skipFailActivity(getString(R.string.no_exist_openmoblieapi));
			return;
		}

		if (checkboxShowModleDialog != null) {
			boolean netOpen = checkboxShowModleDialog.getBoolean(
					"showNetWork", false);
			if (netOpen) {
				checkPreCondition();
			} else {
				checkNetwork();
			}
		} else {
			checkNetwork();
		}
	}

	/**
	 * If any welcome image file named by a URL is missing from the album folder, the whole folder
	 * is deleted and every URL is downloaded again. If all files exist, or the list is null,
	 * nothing is downloaded.
	 */
	private void downImages(){
		boolean is_down = false;
		if(application.getWelcomeImageUrls() != null){
			/** 检查图片是否存在 **/
			for (int i = 0; i < application.getWelcomeImageUrls().size(); i++) {
				// One missing file is enough. The loop breaks so the folder is cleared only once.
				if (!AdvertisementUtils.isFileExists(
						AdvertisementUtils.ALBUM_PATH, 
						AdvertisementUtils.getFileNameByUrl(application.getWelcomeImageUrls().get(i)))) {
					AdvertisementUtils.deleteFiles(AdvertisementUtils.ALBUM_PATH);
					is_down = true;
					break;
				}
			}
			/** 下载图片 **/
			if (is_down) {				
				// The download runs on its own thread so the startup chain is not held up by it.
				new DownFileThread(application.getWelcomeImageUrls()).start();				
			} else {
				System.out.println("不需要下载");
			}
		}
	}
	

	/**
	 * Linear search by index. A name not found in provinceNameArray falls back to
	 * provinceCodeArray[0]. For example, if "X" is the second name, "X" gives the second code, and
	 * an unmatched name gives the first code.
	 */
	private String getProvinceCode(String provinceName) {
		for (int i = 0; i < provinceCodeArray.length; i++) {
			if (provinceName.equals(provinceNameArray[i])) {
				return provinceCodeArray[i];
			}
		}
		return provinceCodeArray[0];
	}

	/**
	 * Must run after mLocationClient is created and before start(). The 5000 ms scan span makes
	 * the client keep sending fixes until the listener stops it.
	 */
	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度定位模式
		option.setCoorType("bd09ll");// 返回的定位结果坐标系
		int span = 5000;
		option.setScanSpan(span);// 连续定位请求的间隔
		option.setIsNeedAddress(true);// 需要地址信息
		option.setNeedDeviceDirect(true);// 需要设备方向结果
		option.setOpenGps(true);// 使用gps
		mLocationClient.setLocOption(option);
	}

	/**
	 * Picks login or activation by the wallet status stored on the application. Either of the two
	 * listed codes means log in with customerId directly. A null or any other status goes to
	 * activation, which logs in only after activation succeeds. It is called from the worker
	 * threads started in onNoUpdate and the optional-update decline.
	 */
	public void configSIM() {
		if (application.getWalletStatus() != null
				&& (application.getWalletStatus().equals("21001")
						|| application.getWalletStatus().equals("21005"))) {
			/** 调用登录接口 **/
			walletManager.login(customerId, encodePwd, loginListener);
		} else {
			/** 调用激活流程 **/
			moveToActivation();
		}
	}

	/**
	 * Activates the account with customerId, then logs in through the same loginListener used by
	 * configSIM. Every failure callback dismisses progress and, except for session timeout, leads
	 * to the fail screen.
	 */
	private void moveToActivation() {
		Utils.encode("111111" + PAY_PWD_STRING);
		if (application.getCustomerInfoExistYN() != null) {
			customerIdExistYN = application.getCustomerInfoExistYN();
		} else {
			customerIdExistYN = "N";
		}
		walletManager.activateWoAccount(customerId, customerIdExistYN,
				new WoAccountActivationListener() {
					@Override
					public void onSuccess() {
						/** login **/
						walletManager.login(customerId, encodePwd,
								loginListener);
					}

					@Override
					public void onFail(int errorCode, String failMsg) {
						dismissProgressDialog();
						// This one error code is shown with a fixed message and the code 1015 in
						// place of its own. Every other code is shown with the server message
						// followed by the code.
						if (errorCode == 10510003) {
							skipFailActivity("\u6fc0\u6d3b\u5931\u8d25\uff0c\u8bf7\u60a8\u62e8\u6253\u5ba2\u670d\u70ed\u7ebf10188\u54a8\u8be2\u5904\u7406 "
									+ getString(R.string.fail_error_code)
									+ "1015"
									+ getString(R.string.fail_error_code_2));
						} else {
							skipFailActivity(failMsg
									+ getString(R.string.fail_error_code)
									+ errorCode
									+ getString(R.string.fail_error_code_2));
						}

					}

					@Override
					public void onNoResponse() {
						dismissProgressDialog();
						skipFailActivity(getString(R.string.error_no_server_response));

					}

					@Override
					public void onNoNetwork() {
						dismissProgressDialog();
						skipFailActivity(getString(R.string.error_no_available_network));
					}

					@Override
					public void onNoAuthorized() {
						dismissProgressDialog();
						skipFailActivity(getString(R.string.error_no_authorized_connection));
					}

					@Override
					public void onSessionTimeOut() {
						dismissProgressDialog();
					}
				});
	}

	/**
	 * Starts OTA provisioning when the WMA is not ready, or when the user retries after a
	 * provisioning failure. The listener is set before the thread starts so the result reaches
	 * otaResponseListener. excute runs on a new thread, so the caller does not block.
	 */
	private void callOtaProxy() {
		OtaProxy.setListener(otaResponseListener);
		new Thread(new Runnable() {
			@Override
			public void run() {
				/******** START OTA *********************/
				/** CoRTSM_OTA setting */
				OtaProxy.excute(PreLoginActivity.this,
						"DeployService",
						"", // UUID는 값이 없음
						"110010000001",
						"1",
						"0",
						null,
						"https://ota.wallet.example:8643/ota/service/seram");
				/******** END OTA ***********************/
			}
		}).start();
	}

	/**
	 * Handles the OTA results that reached the SE. ACF update success shows a dialog whose confirm
	 * click finishes the activity. Result 0 reads the mobile id from the SE and goes on to auth.
	 * Any other value does nothing here.
	 */
	private void handleWmaProvisionResult(int provisionResult) {
		if (provisionResult == Variables.OTAPROXY_ACF_UPDATE_SUCCESS) {
			showNoticeOneBtnDialog(getString(R.string.update_acf_success),
					true, false);
		} else if (provisionResult == 0) {
			// Any exception from getMobileId leaves mobileId null, so every failure ends at the
			// fail screen below. The message checks only log.
			SEManager seManager = application.getSEManager();
			String mobileId = null;
			try {
				mobileId = seManager.getMobileId();
				application.setMobileId(mobileId);
				Log.d(TAG,
						"getMobileId>>>>>>>application.mobileId :: "
								+ application.getMobileId());
			} catch (SException see) {
				see.printStackTrace();
				int errCode = see.getInformation().errCode;
			} catch (Exception e) {
				e.printStackTrace();
				if ("not allowed access to specified AID".equals(e.getMessage())
						|| "Connection refused !!!".equals(e.getMessage())) {

				} else if ("Applet with the defined aid does not exist in the SE"
						.equals(e.getMessage())) {

				}
			}
			Log.d(TAG, "getMobileId>>>>>>>mobileId :: " + mobileId);
			if (mobileId == null) {
				skipFailActivity(getString(R.string.new_get_mobileId_fail));
			} else {
				// checkMobileAuth is posted through the handler so it runs on the main looper
				// rather than on the thread that delivered the OTA result.
				Message msMessage = handler.obtainMessage();
				msMessage.arg1 = LOGIN;
				handler.sendMessage(msMessage);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Receives the broadcast that requestUpdateWallet's download posts when it finishes. It is
		// unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.sysavex.wallet.client.framework.WALLET_UPDATE_ACTION");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The location client exists only if checkPreCondition ran. Stopping it here covers the
		// case where no province fix ever arrived.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		// unregisterReceiver throws if the receiver was never registered. That happens when
		// onCreate finishes the activity before onResume runs, so the call is wrapped in try.
		try {
			unregisterReceiver(receiver);
			walletUpdateListener = null;
			launcherListener = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any returned result ends this screen, whatever the request or result code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Log.d(TAG, "onActivityResult>>>arg0>>>" + requestCode);
		Log.d(TAG, "onActivityResult>>>arg1>>>" + resultCode);
		dismissProgressDialog();
		super.onActivityResult(requestCode, resultCode, data);
		finish();
	}

	private void checkPreCondition() {
		// 定位
		mLocationClient = new LocationClient(this);
		// The listener must be registered before start() so the first fix is not lost. Location
		// runs in parallel with the NFC and precondition checks that follow.
		mLocationClient.registerLocationListener(listener);
		setLocationOption();
		mLocationClient.start();
		checkNfc();
	}

	/**
	 * Shows the consent text with a "don't show again" checkbox. Only the confirm button goes on
	 * to checkPreCondition; cancel finishes the activity.
	 */
	private void checkNetwork() {

		netWorkTwoBtnDialog(
				getString(R.string.dialog_ok),
				getString(R.string.dialog_cancel),
				"",
				"\t\t\u6b22\u8fce\u4f7f\u7528\u6c83\u652f\u4ed8\u624b\u673a\u94b1\u5305\uff0c\u624b\u673a\u94b1\u5305\u5ba2\u6237\u7aef\u4f7f\u7528\u5b8c\u5168\u514d\u8d39\uff0c\u5728\u4f7f\u7528\u8fc7\u7a0b\u4e2d\u4f1a\u4ea7\u751f\u6d41\u91cf\u8d39\uff0c\u6d41\u91cf\u8d39\u7528\u8bf7\u54a8\u8be2\u5f53\u5730\u8fd0\u8425\u5546\uff1b\u4fdd\u62a4\u7528\u6237\u9690\u79c1\u662f\u624b\u673a\u94b1\u5305\u5ba2\u6237\u7aef\u7684\u4e00\u9879\u57fa\u7840\u653f\u7b56\uff0c\u5728\u7528\u6237\u672a\u6388\u6743\u7684\u60c5\u51b5\u4e0b\uff0c\u624b\u673a\u94b1\u5305\u5ba2\u6237\u7aef\u4e0d\u4f1a\u6536\u96c6\u7528\u6237\u7684\u57fa\u672c\u4fe1\u606f\u3002\n\n\t\t\u6c83\u652f\u4ed8\u624b\u673a\u94b1\u5305\u5ba2\u6237\u7aef\u4f7f\u7528\u4e2d\u9700\u83b7\u53d6\u5982\u4e0b\u6743\u9650\uff1a\u8bbf\u95ee\u7f51\u7edc\u3001\u83b7\u53d6wlan\u4fe1\u606f\u53ca\u7f51\u7edc\u72b6\u6001\u3001\u5141\u8bb8\u7a0b\u5e8f\u5728\u624b\u673a\u5c4f\u5e55\u5173\u95ed\u540e\u7ee7\u7eed\u8fd0\u884c\u3001\u83b7\u53d6\u62e8\u6253\u7535\u8bdd\u6743\u9650\u3001\u83b7\u53d6\u5f53\u524d\u7528\u6237\u4f4d\u7f6e\u4fe1\u606f\u3001\u8bbf\u95ee\u624b\u673aSIM\u5361\u6743\u9650\u3001\u83b7\u53d6\u624b\u673a\u8bbe\u5907\u7801\u3001\u83b7\u53d6IMSI\u4e32\u7801\u53ca\u624b\u673a\u53f7\u3002\n\n\t\t\u60a8\u5f53\u524d\u6b63\u5728\u4f7f\u7528\u624b\u673a\u6570\u636e\u7f51\u7edc\u73af\u5883.\n\t\t\u7ee7\u7eed\u4f7f\u7528\u8bf7\u786e\u5b9a\u3002");
	}

	private void netWorkTwoBtnDialog(String btn1, String btn2, String title,
			String content) {
		if (!isFinishing()) {
			netWorkDialog = Dialogs.NoticeTwoBtnWithCheckBoxDialog
					.newInstance(btn1, btn2, title, content);
			netWorkDialog.setNoticeDialogListener(netWorkDialogListener);
			netWorkDialog.setCancelable(false);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.add(netWorkDialog,
					"INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Static, so it can be called without an activity instance. It uses the application context.
	 * The last matching type wins: an active Wi-Fi network gives NET_WIFI (1), a mobile one gives
	 * NET_MOBILE (2), and no active network or a missing ConnectivityManager gives NET_NULL (0).
	 * Any other type stays NET_NULL.
	 */
	public static int netWorkActive(Context icontext) {
		ConnectivityManager connectivity = (ConnectivityManager) icontext
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		int netType = NET_NULL;
		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (null == info) {
				netType = NET_NULL;
				Log.d(TAG, "\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b当前网络=NULL");
			}

			if (null != info && info.getType() == ConnectivityManager.TYPE_WIFI) {
				netType = NET_WIFI;
				Log.d(TAG, "\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b当前网络=WIFI");
			}
			if (null != info
					&& info.getType() == ConnectivityManager.TYPE_MOBILE) {
				netType = NET_MOBILE;
				Log.d(TAG, "\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b当前网络=MOBILE");
			}
		}
		return netType;
	}

	/**
	 * Same as the consent dialog but without the checkbox. Its clicks go to
	 * noticeNetWorkDialogListener, which continues to checkPreCondition or finishes.
	 */
	private void showNoticeTwoBtnDialogNetWork(String btn1, String btn2,
			String title, String content) {
		if (!isFinishing()) {
			noticeTwoBtnDialog = Dialogs.NoticeTwoBtnDialog.newInstance(btn1,
					btn2, title, content);
			noticeTwoBtnDialog
					.setNoticeDialogListener(noticeNetWorkDialogListener);
			noticeTwoBtnDialog.setCancelable(false);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.add(noticeTwoBtnDialog,
					"INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	/**
	 * isFinish and isKillProcess are stored only when the dialog is actually shown, and the
	 * confirm click reads them. commitAllowingStateLoss lets the dialog be added from callbacks
	 * that arrive after onSaveInstanceState.
	 */
	private void showNoticeOneBtnDialog(String msg, boolean isFinish,
			boolean isKillProcess) {
		// Adding a fragment to a destroyed FragmentManager throws, so both conditions are checked.
		if (!isFinishing() && !getSupportFragmentManager().isDestroyed()) {
			isNeedFinish = isFinish;
			isNeedKillProcess = isKillProcess;
			noticeOneBtnDialog = Dialogs.NoticeOneBtnDialog.newInstance(
					getString(R.string.dialog_button_name_confirm), "", msg);
			noticeOneBtnDialog.setNoticeDialogListener(noticeDialogListener);
			noticeOneBtnDialog.setCancelable(false);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.add(noticeOneBtnDialog,
					"INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	@Override
	public LayoutInflater getInflater() {
		return application.getInflater();
	}

	/**
	 * With no NFC adapter, startup ends at the fail screen. Otherwise, from KitKat on, the user is
	 * asked to make CuOffHostApduService the default payment service if it is not.
	 * preConditionStart then runs in every adapter-present case, including when the HCE check
	 * throws or the device is older than KitKat.
	 */
	@SuppressLint("NewApi")
	private void checkNfc() {
		// 判断手机是否支持NFC
		if (getNfcAdapter() == null) {
			isNeedFinish = true;
			skipFailActivity(getString(R.string.no_exist_nfc));
		} else {
			Log.d(TAG, ">>>>>>>>> Current Android Version >>>>>> " + Build.VERSION.SDK_INT);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
				try{
					// CardEmulation first exists at API 19, which is why this block runs only from
					// KitKat on.
					boolean isDefault = CardEmulation.getInstance(NfcAdapter.getDefaultAdapter(this)).
							isDefaultServiceForCategory(new ComponentName(this, CuOffHostApduService.class), CardEmulation.CATEGORY_PAYMENT);
					Log.d(TAG, ">>>>>>>>> isDefaultServiceForCategory >>>>>> " + isDefault);
					if(!isDefault) {
						Log.d(TAG, ">>>>>>>>> intent call >>>>>> ");
						Intent intent = new Intent();
						intent.setAction(CardEmulation.ACTION_CHANGE_DEFAULT);
						intent.putExtra(CardEmulation.EXTRA_SERVICE_COMPONENT, new ComponentName(this, CuOffHostApduService.class));
						intent.putExtra(CardEmulation.EXTRA_CATEGORY, CardEmulation.CATEGORY_PAYMENT);
						// Starts the system's change-default screen without waiting for its
						// result, so preConditionStart below runs at the same time.
						this.startActivity(intent);
					}
				}catch(Exception e){
					Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>> The device does not supprot HCE >>>>>>>>>");
					e.printStackTrace();
				}
			}else{
				Log.d(TAG, ">>>>>>>>>>>>>>> Android version is lower than Kitkat");
			}			
			walletManager.preConditionStart(launcherListener);
		}
	}

	/**
	 * Downloads each URL in list order on one thread. An exception on one URL ends the loop, so
	 * the later files are skipped until the next downImages finds them missing.
	 */
	class DownFileThread extends Thread {
		List<String> path = null;
		public DownFileThread(List<String> url) {
			this.path = url;
			System.out.println("=====" + path);
		}
		@Override
		public void run() {
			try {
				for (int i = 0; i < path.size(); i++) {
					String fileName = AdvertisementUtils.getFileNameByUrl(path.get(i));
					AdvertisementUtils.downFiletoLocat(path.get(i), fileName);
					System.out.println(path.get(i));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Any broadcast it receives ends the progress shown by updataWallet. Only a result extra of
	 * "fail" shows a dialog, and that dialog's confirm click finishes the activity. A success
	 * result shows nothing here.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			dismissProgressDialog();
			String actionName = intent.getAction();
			String result = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_UPDATE_RESULT");
			Log.d(TAG, "actionName>>>>>>>>>>>>" + actionName);
			if (actionName.equals("cn.sysavex.wallet.client.framework.WALLET_UPDATE_ACTION")) {
				if (result != null && result.equals("fail")) {
					showNoticeOneBtnDialog(getString(R.string.update_fail),
							true, false);
				}
			}
		}
	};

	/**
	 * Copies the caller's four extras onto the application. An absent extra is stored as null.
	 */
	public void parseIntent(Intent intent) {
		if (intent != null) {
			String serviceId = intent
					.getStringExtra("serviceId");
			String spCallBackView = intent
					.getStringExtra("sysavex_callback_view");
			String params = intent.getStringExtra("params");
			String packageName = intent
					.getStringExtra("package_name");

			application.setSpServiceId(serviceId);
			application.setSpCallBackView(spCallBackView);
			application.setSpParams(params);
			application.setSpPackageName(packageName);

			Log.d(TAG, ">>>>serviceId:" + serviceId + ">>>>callBackView:"
					+ spCallBackView + ">>>>params" + params + ">>>>packageName:"
					+ packageName);
		} else {
			Log.e(TAG, ">>>>>>intent is null!!");
		}
	}

	/**
	 * The progress dialog stays up until the update broadcast arrives at receiver. If storage is
	 * not ready, a dialog is shown instead, and its confirm click finishes the activity.
	 */
	private void updataWallet(String url) {
		try {
			showProgressDialog(this, getString(R.string.setting_page_download));
			walletManager.requestUpdateWallet(this, url);
		} catch (DiskNotReadyException e) {
			showNoticeOneBtnDialog(getString(R.string.no_sdkard), true, false);
		}
	}

	/**
	 * The common exit for failures. The message is stored on the application, and MainActivity
	 * with HOMESTATE true is expected to show it. This activity then finishes.
	 */
	public void skipFailActivity(String msg) {
		application.setError_msg(msg);
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("HOMESTATE", true);
		startActivity(intent);
		finish();
	}

	/**
	 * Created on the main thread when the activity is built, so it is bound to the main looper. It
	 * handles only arg1 == LOGIN.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.arg1) {
			case LOGIN:
				walletManager.checkMobileAuth(authListener);
				break;
			}
		}
	};

	/**
	 * Confirm handler for showNoticeOneBtnDialog. Killing the process takes priority over
	 * finishing. Each flag is cleared before it is acted on so a second click does not repeat the
	 * action.
	 */
	private NoticeDialogListener noticeDialogListener = new NoticeDialogListener() {
		@Override
		public void onPositiveClick() {
			if (noticeOneBtnDialog != null) {
				noticeOneBtnDialog.dismiss();
			}
			if (isNeedKillProcess) {
				isNeedKillProcess = false;
				android.os.Process.killProcess(android.os.Process.myPid());
			} else if (isNeedFinish) {
				isNeedFinish = false;
				finish();
			}
		}

		@Override
		public void onNegativeClick() {

		}
	};

	/**
	 * Shared by the update dialogs and the two-button dialog. currentDialgFlag, set when the
	 * dialog was shown, decides the action. Confirm on either update stores APP_FIRST_START_FLAG
	 * as true, so the welcome page appears again on the next activation, and then downloads
	 * upgradeWalletUrl.
	 */
	private NoticeDialogListener noticeTwoBtnDialogListener = new NoticeDialogListener() {
		@Override
		public void onPositiveClick() {
			if (noticeTwoBtnDialog != null) {
				noticeTwoBtnDialog.dismiss();
			}
			if (noticeUpdateDialog != null) {
				noticeUpdateDialog.dismiss();
			}

			switch (currentDialgFlag) {
			case FLAG_DEFAULT:
				break;
			case FLAG_OPTIONAL_UPDATE_WALLET:
				application.getSettingManager().putBoolean(
						APP_FIRST_START_FLAG, true);
				updataWallet(upgradeWalletUrl);
				break;
			case FLAG_MANDATORY_UPDATE_WALLET:
				application.getSettingManager().putBoolean(
						APP_FIRST_START_FLAG, true);
				updataWallet(upgradeWalletUrl);
				break;
			case FLAG_PROVISION_WMA_FAIL:
				showProgressDialog(PreLoginActivity.this,
						getString(R.string.provisioning_wma));
				callOtaProxy();
				break;
			}
		}

		@Override
		public void onNegativeClick() {
			if (noticeTwoBtnDialog != null) {
				noticeTwoBtnDialog.dismiss();
			}
			if (noticeUpdateDialog != null) {
				noticeUpdateDialog.dismiss();
			}
			// Declining an optional update continues exactly as onNoUpdate does. Declining a
			// mandatory update, or a provisioning retry, finishes the activity.
			switch (currentDialgFlag) {
			case FLAG_DEFAULT:
				break;
			case FLAG_OPTIONAL_UPDATE_WALLET:
				// The ICCID lookup blocks on the network, so it runs on a worker thread. A null
				// result with customerIdEmpty false means the lookup failed and was already
				// reported to launcherListener, so nothing more happens here.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						String phoneNum = getPhoneNumberFromWebServer(launcherListener);
						if (phoneNum != null) {
							customerId = phoneNum;
							configSIM();
						} else if (customerIdEmpty) {
							Intent intent = new Intent(
									PreLoginActivity.this,
									ManualInputPhoneNumberActivity.class);
							startActivity(intent);
							finish();
						}
					}
				}).start();
				break;
			case FLAG_MANDATORY_UPDATE_WALLET:
				finish();
				break;
			case FLAG_PROVISION_WMA_FAIL:
				finish();
				break;
			}
		}
	};

	/**
	 * Clicks of showNoticeTwoBtnDialogNetWork: confirm continues startup, cancel finishes.
	 */
	private NoticeDialogListener noticeNetWorkDialogListener = new NoticeDialogListener() {
		@Override
		public void onPositiveClick() {
			if (noticeTwoBtnDialog != null) {
				noticeTwoBtnDialog.dismiss();
			}
			if (noticeUpdateDialog != null) {
				noticeUpdateDialog.dismiss();
			}
			checkPreCondition();
		}

		@Override
		public void onNegativeClick() {
			if (noticeTwoBtnDialog != null) {
				noticeTwoBtnDialog.dismiss();
			}
			if (noticeUpdateDialog != null) {
				noticeUpdateDialog.dismiss();
			}	
			finish();
		}
	};

	/**
	 * Clicks of the consent dialog. The checkbox state is written both on each toggle and on
	 * confirm, so unticking before confirm stores false.
	 */
	private NoticeCheckBoxDialogListener netWorkDialogListener = new NoticeCheckBoxDialogListener() {

		@Override
		public void onPositiveClick() {
			if (netWorkDialog != null) {
				netWorkDialog.dismiss();
			}
			// The checkbox is read from the dialog object after dismiss(). Only a ticked box is
			// written here; an unticked one was already saved by onCheckboxClick.
			CheckBox cb = netWorkDialog.getCheckBox();
			if (cb != null && cb.isChecked()) {
				SharedPreferences checkboxShowModleDialog = PreLoginActivity.this
						.getSharedPreferences("showNetWorkTAG",
								Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = checkboxShowModleDialog
						.edit();
				editor.putBoolean("showNetWork",
						cb.isChecked());
				editor.commit();
			}
			checkPreCondition();
		}

		@Override
		public void onNegativeClick() {
			if (netWorkDialog != null) {
				netWorkDialog.dismiss();
			}
			finish();
		}

		@Override
		public void onCheckboxClick(boolean isChecked) {
			SharedPreferences checkboxShowModleDialog = PreLoginActivity.this
					.getSharedPreferences("showNetWorkTAG",
							Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = checkboxShowModleDialog.edit();
			editor.putBoolean("showNetWork",
					isChecked);
			editor.commit();
		}
	};

	/**
	 * Result of checkMobileAuth. Success turns the splash into the welcome screen and starts data
	 * sync. Every failure except session timeout goes to the fail screen.
	 */
	private AuthListener authListener = new AuthListener() {

		@Override
		public void onAuthSuccess() {
			// A province code of "00" is sent to syncData as null.
			if (provinceCd != null && provinceCd.equals("00")) {
				provinceCd = null;
			}
			img.setImageBitmap(application.welcomeBitmap);
			text2.setVisibility(View.VISIBLE);
            // The phone-model text is shown only when the application has the flag. A trimmed
            // value of "Y" selects the supported message; any other value selects the unsupported
            // one.
            if(application.getSupportModelYn() != null){
            	if (application.getSupportModelYn().trim()
                        .equals("Y")) {
                    text.setText(getString(R.string.phonemodel_true));
                } else {
                    text.setText(getString(R.string.phonemodel_false));
                }
                text.setVisibility(View.VISIBLE);
            }

			walletManager.syncData(provinceCd, syncDataListener);
		}

		@Override
		public void onAuthFail() {
			dismissProgressDialog();
			skipFailActivity(getString(R.string.new_auth_fail));
		}

		@Override
		public void onSessionTimeOut() {
			dismissProgressDialog();
		}

		@Override
		public void onNoAuthorized() {
			dismissProgressDialog();
			skipFailActivity(getString(R.string.error_no_authorized_connection));
		}

		@Override
		public void onNoResponse() {
			dismissProgressDialog();
			skipFailActivity(getString(R.string.error_no_server_response));
		}

		@Override
		public void onNoNetwork() {
			dismissProgressDialog();
			skipFailActivity(getString(R.string.error_no_available_network));
		}

	};

	/**
	 * Last stage of the chain. Finished sync opens MainActivity in its normal state; every failure
	 * except session timeout opens it in the error state.
	 */
	private SyncDataListener syncDataListener = new SyncDataListener() {

		@Override
		public void onFinishedSync() {
			Intent intent = new Intent(PreLoginActivity.this, MainActivity.class);
			// CLEAR_TOP removes activities above an existing MainActivity instance. HOMESTATE
			// false tells it this is not the error path.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("HOMESTATE", false);
			PreLoginActivity.this.finish();
			PreLoginActivity.this.startActivity(intent);
			dismissProgressDialog();
		}

		@Override
		public void onSessionTimeOut() {
			dismissProgressDialog();
		}

		@Override
		public void onNoAuthorized() {
			dismissProgressDialog();
			skipFailActivity(getString(R.string.error_no_authorized_connection));

		}

		@Override
		public void onNoResponse() {
			dismissProgressDialog();
			skipFailActivity(getString(R.string.error_no_server_response));

		}

		@Override
		public void onNoNetwork() {
			dismissProgressDialog();
			skipFailActivity(getString(R.string.error_no_available_network));
		}

		@Override
		public void onFailed(int errorCode, String errorMsg) {
			dismissProgressDialog();
			skipFailActivity(errorMsg + getString(R.string.fail_error_code)
					+ errorCode + getString(R.string.fail_error_code_2));

		}

		@Override
		public void onNoSE() {
			dismissProgressDialog();
			skipFailActivity(getString(R.string.no_usim));
		}

	};

	/**
	 * The OTA proxy's result codes map to actions: 1 goes to the ACF-success dialog, 0 goes to the
	 * mobile id read, -5 shows the SE-open message, and -4, -2 and -1 show the network message.
	 * Any other code only dismisses the progress dialog, which leaves the screen with no further
	 * step.
	 */
	private OtaResponseListener otaResponseListener = new OtaResponseListener() {

		@Override
		public void onReceivedMessage(String message, int result) {
			dismissProgressDialog();
			switch (result) {
			case 1:
				handleWmaProvisionResult(Variables.OTAPROXY_ACF_UPDATE_SUCCESS);
				break;
			case 0:
				handleWmaProvisionResult(0);
				break;
			case -5:
				skipFailActivity(getString(R.string.new_pro_wma_fail_not_se_open));
				break;
			case -4:
				skipFailActivity(getString(R.string.new_pro_wma_fail_network));
				break;
			case -2:
				skipFailActivity(getString(R.string.new_pro_wma_fail_network));
				break;
			case -1:
				skipFailActivity(getString(R.string.new_pro_wma_fail_network));
				break;
			}
		}

		@Override
		public void onChangedProvisioningStatus(String seId, int status) {
		}
	};

	/**
	 * Result of preConditionStart. Completion starts the image check and the update check. Needing
	 * activation leaves for the welcome or activation page. Every other case except session
	 * timeout goes to the fail screen. getPhoneNumberFromWebServer also reports its failures
	 * through this listener.
	 */
	private LauncherListener launcherListener = new LauncherListener() {

		@Override
		public void onCompleted() {
			if (!isFinishing()) {
				System.out.println("+++++++++++++==="+application.getWelcomeImageUrls());
				// The image download runs in parallel and does not block the update check.
				downImages();
				walletManager.checkWalletUpdate(walletUpdateListener);
			}

		}

		// APP_FIRST_START_FLAG reads true when unset, so the first activation goes through
		// WelcomeActivity and flips the flag to false. Later activations go straight to
		// WoActivationActivity. Accepting an update sets the flag back to true.
		@Override
		public void onNeedActivate(String customerId, String customerInfoExistYN) {
			if (!isFinishing()) {
				moveToActivationPage = true;
				dismissProgressDialog();
				if (application.getSettingManager().getBoolean(
						APP_FIRST_START_FLAG, true)) {
					application.getSettingManager().putBoolean(
							APP_FIRST_START_FLAG, false);
					Intent intent = new Intent(PreLoginActivity.this,
							WelcomeActivity.class);
					intent.putExtra(CUSTOMER_ID, customerId);
					intent.putExtra(CUSTOMERINFOEXISTYN,
							customerInfoExistYN);
					intent.putExtra(MOVE_TO_ACTIVATION_PAGE,
							moveToActivationPage);
					PreLoginActivity.this.startActivity(intent);
					PreLoginActivity.this.finish();
				} else {
					Intent intent = new Intent(PreLoginActivity.this,
							WoActivationActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra(CUSTOMER_ID, customerId);
					intent.putExtra(CUSTOMERINFOEXISTYN,
							customerInfoExistYN);
					PreLoginActivity.this.startActivity(intent);
					PreLoginActivity.this.finish();
				}
			}
		}

		@Override
		public void onNoResponse() {
			dismissProgressDialog();
			skipFailActivity(getString(R.string.error_no_server_response));
		}

		@Override
		public void onNoNetwork() {
			if (!isFinishing()) {
				dismissProgressDialog();
				skipFailActivity(getString(R.string.error_no_available_network));
			}
		}

		@Override
		public void onNoAuthorized() {
			dismissProgressDialog();
			skipFailActivity(getString(R.string.error_no_authorized_connection));
		}

		@Override
		public void onSessionTimeOut() {
			if (!isFinishing()) {
				dismissProgressDialog();
			}
		}

		@Override
		public void onFailed(int errorCode, String errorMsg) {
			dismissProgressDialog();
			skipFailActivity(errorMsg + getString(R.string.fail_error_code)
					+ errorCode + getString(R.string.fail_error_code_2));

		}

		@Override
		public void onLocked() {
			skipFailActivity(getString(R.string.new_wallet_lock));
		}

		@Override
		public void onNoRegistration() {
			skipFailActivity(getString(R.string.not_regist_wallet));
		}

		@Override
		public void onNoSE() {
			if (!isFinishing()) {
				dismissProgressDialog();
				skipFailActivity(getString(R.string.se_connection_exception));
			}
		}
	};

	/**
	 * Result of provisioningWma. A ready WMA goes straight to mobile auth; otherwise provisioning
	 * goes through the OTA proxy, whose result comes back through otaResponseListener.
	 */
	private WmaStateListener wmaStateListener = new WmaStateListener() {

		@Override
		public void onWmaState(boolean wmaStatus) {
			if (wmaStatus) {// wma is OK
				walletManager.checkMobileAuth(authListener);
			} else {// wma is not Ok
				callOtaProxy();
			}
		}

		@Override
		public void onWmaLocked() {
			skipFailActivity(getString(R.string.new_wma_locked));
		}

		@Override
		public void onNoSE() {
			skipFailActivity(getString(R.string.new_modle_error_fail));
		}

	};

	/**
	 * Result of the login started by configSIM or after activation. On success, WMA provisioning
	 * starts. Most callbacks check isFinishing first so they do nothing once the screen is
	 * closing.
	 */
	private LoginListener loginListener = new LoginListener() {

		@Override
		public void onNoSE() {
			skipFailActivity(getString(R.string.new_get_mobileId_fail));
		}

		@Override
		public void onSessionTimeOut() {
			if (!isFinishing()) {
				dismissProgressDialog();
			}
		}

		@Override
		public void onNoResponse() {
			if (!isFinishing()) {
				dismissProgressDialog();
				skipFailActivity(getString(R.string.error_no_server_response));
			}
		}

		@Override
		public void onNoNetwork() {
			if (!isFinishing()) {
				dismissProgressDialog();
				skipFailActivity(getString(R.string.error_no_available_network));
			}
		}

		@Override
		public void onNoAuthorized() {
			if (!isFinishing()) {
				dismissProgressDialog();
				skipFailActivity(getString(R.string.error_no_authorized_connection));
			}
		}

		@Override
		public void onFinished() {

			if (!isFinishing()) {
				walletManager
						.provisioningWma(wmaStateListener);
			}
		}

		// Login can still ask for activation. In that case the activation page opens with an empty
		// customer id and "N", not with the values found earlier.
		@Override
		public void onActivationNeeded() {
			if (!isFinishing()) {
				Intent intent = new Intent(PreLoginActivity.this,
						WoActivationActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra(CUSTOMER_ID, "");
				intent.putExtra(CUSTOMERINFOEXISTYN, "N");
				PreLoginActivity.this.startActivity(intent);
				PreLoginActivity.this.finish();
			}
		}

		@Override
		public void onLoginFail(int errorcode, String erroMsg) {
			if (!isFinishing()) {
				dismissProgressDialog();
				// As in moveToActivation, this error code gets a fixed message with 1015 in place
				// of the code. The text of the fixed message differs from the activation one.
				if (errorcode == 10510003) {
					skipFailActivity("\u7cfb\u7edf\u7e41\u5fd9\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5 "
							+ getString(R.string.fail_error_code)
							+ "1015"
							+ getString(R.string.fail_error_code_2));
				} else {
					skipFailActivity(erroMsg
							+ getString(R.string.fail_error_code)
							+ errorcode
							+ getString(R.string.fail_error_code_2));
				}
			}
		}

	}; 

	/**
	 * Result of checkWalletUpdate. Both update kinds store the URL and show the same dialog; the
	 * flag passed decides whether declining continues startup or finishes it.
	 */
	private WalletUpdateListener walletUpdateListener = new WalletUpdateListener() {

		@Override
		public void onOptionalUpdate(final String updateUrl, String appversionDesc,
				String appVersionName) {
			dismissProgressDialog();
			// Stored so the confirm click in noticeTwoBtnDialogListener can download it later.
			upgradeWalletUrl = updateUrl;
			showNoticeUpdateDialog(getString(R.string.dialog_button_name_confirm),
					getString(R.string.dialog_button_name_remove),
					appVersionName,
					appversionDesc,
					FLAG_OPTIONAL_UPDATE_WALLET);
		}

		@Override
		public void onNoUpdate() {
			dismissProgressDialog();
			// The lookup blocks on the network, so it runs off the main thread. A null result
			// from an empty id sends the user to enter the number by hand.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					String phoneNum = getPhoneNumberFromWebServer(launcherListener);
					if (phoneNum != null) {
						customerId = phoneNum;
						configSIM();
					} else if (customerIdEmpty) {
						Intent intent = new Intent(
								PreLoginActivity.this,
								ManualInputPhoneNumberActivity.class);
						startActivity(intent);
						finish();
					}
				}
			}).start();
		}

		@Override
		public void onNoNetwork() {
			dismissProgressDialog();
			skipFailActivity(getString(R.string.error_no_available_network));
		}

		@Override
		public void onNoResponse() {
			dismissProgressDialog();
			skipFailActivity(getString(R.string.error_no_server_response));
		}

		@Override
		public void onNoAuthorized() {
			dismissProgressDialog();
			skipFailActivity(getString(R.string.error_no_authorized_connection));
		}

		@Override
		public void onSessionTimeOut() {
			dismissProgressDialog();
		}

		@Override
		public void onMandatoryUpdate(String updateUrl, String appversionDesc,
				String appVersionName) {
			dismissProgressDialog();
			upgradeWalletUrl = updateUrl;
			showNoticeUpdateDialog(getString(R.string.dialog_button_name_confirm),
					getString(R.string.dialog_button_name_remove),
					appVersionName,
					appversionDesc,
					FLAG_MANDATORY_UPDATE_WALLET);
		}

		@Override
		public void onFailed(int errorCode, String errorMsg) {
			dismissProgressDialog();
			skipFailActivity(errorMsg + getString(R.string.fail_error_code)
					+ errorCode + getString(R.string.fail_error_code_2));

		}
	};

	/**
	 * Blocking lookup of the customer id by the SIM's ICCID. It must run off the main thread. It
	 * returns the id only when the response has a wallet status and result code 0 and a non-empty
	 * id. For example, code 0 with id "abc" saves "abc" and returns it. Code 0 with an empty id
	 * sets customerIdEmpty and returns null. A non-zero code or an exception reports to the
	 * listener passed in and returns null.
	 */
	public String getPhoneNumberFromWebServer(
			LauncherListener l) {
		// A final copy of the argument so the anonymous runnables can call it. It hides the field
		// of the same name.
		final LauncherListener launcherListener;
		launcherListener = l;
		String phoneNum = null;
		// Cleared on every call so callers see only this lookup's result when they get null.
		customerIdEmpty = false;
		DeviceInfo device = new DeviceInfo(PreLoginActivity.this);
		String iccid = device.getICCID();

		RequestCustomerIdbyMobileUIDRq cmsreq = new RequestCustomerIdbyMobileUIDRq(
				iccid, "ICCID");
		WalletGateWay gateway = application.getNetworkManager()
				.getWalletGateWay();
		try {
			final RequestCustomerIdbyMobileUIDRs res = gateway
					.requestCustomerIdbyMobileUID(cmsreq);
			Log.d(TAG,
					">>> RequestCustomerIdbyMobileUID >>>> RS >>>>>>>>>>> : "
							+ res.getWalletStatus());
			// All three conditions must hold for success. Otherwise the server's code and message,
			// when there is a response, go to onFailed on a looper thread.
			if (res != null && res.getWalletStatus() != null
					&& res.getResult().getCode() == 0) {

				if (res.getCustomerId() == null
						|| res.getCustomerId().equals("")) {
					customerIdEmpty = true;
					return phoneNum;
				} else {
					phoneNum = res.getCustomerId();
				}
			} else {
				Util.makeLooperThread(new Runnable() {
					public void run() {
						if (res != null) {
							launcherListener.onFailed(res.getResult().getCode(),
									res.getResult().getMessage());
						}
					}
				});
				return phoneNum;
			}
		} catch (NoNetworkException e) {
			// Each exception maps to the matching LauncherListener callback. The callback is
			// posted to a looper thread because this method runs on a plain worker thread.
			Util.makeLooperThread(new Runnable() {
				public void run() {
					launcherListener.onNoNetwork();
				}
			});
			return phoneNum;
		} catch (NoResponseException e) {
			Util.makeLooperThread(new Runnable() {
				public void run() {
					launcherListener.onNoResponse();
				}
			});
			return phoneNum;
		} catch (NoAuthorizedException e) {
			e.printStackTrace();
			Util.makeLooperThread(new Runnable() {
				public void run() {
					launcherListener.onNoAuthorized();
				}
			});
			return phoneNum;
		} catch (final ResNotOKException e) {
			Util.makeLooperThread(new Runnable() {
				public void run() {
					launcherListener.onFailed(e.getCode(),
							e.getMessage());
				}
			});
			return phoneNum;
		}
		// Reached only on a non-empty id. It is saved under "userinfo" and handed to MyApplication
		// before being returned.
		SharedPreferences userInfo = getSharedPreferences(
				"userinfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userInfo.edit();
		editor.putString("simphonenumber", phoneNum);
		editor.commit();
		MyApplication.setNFCPhone(phoneNum);
		return phoneNum;
	}
	
	// 位置监听
	public class LocationListenner implements BDLocationListener {
		/**
		 * Every fix, even one without a province, overwrites provinceCd. A null province looks up
		 * an empty name and so gets the fallback first code.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			String province = location.getProvince();
			Log.d(TAG, "LocationCity is>>>>>>>" + province);
			String newProvince = "";
			// The first non-null province unregisters the listener and stops the client. Until
			// then the listener stays registered and gets a fresh fix every 5000 ms.
			if (province != null) {
				mLocationClient.unRegisterLocationListener(listener);
				mLocationClient.stop();
				// Removes the 市 and 省 characters so the name can match the entries in the
				// province_name array.
				newProvince = province.replace("市", "").replace("省", "");
			}
			provinceCd = getProvinceCode(newProvince);
		}
	}

	/**
	 * Same as showNoticeUpdateDialog but uses the plain two-button dialog. The flag is stored
	 * before showing so the shared listener knows which action to run.
	 */
	private void showNoticeTwoBtnDialog(String btn1, String btn2,
			String title, String content, int flag) {
		if (!isFinishing()) {
			currentDialgFlag = flag;
			noticeTwoBtnDialog = Dialogs.NoticeTwoBtnDialog.newInstance(btn1,
					btn2, title, content);
			noticeTwoBtnDialog
					.setNoticeDialogListener(noticeTwoBtnDialogListener);
			noticeTwoBtnDialog.setCancelable(false);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.add(noticeTwoBtnDialog,
					"INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}
	
	private void showNoticeUpdateDialog(String btn1, String btn2,
			String title, String content, int flag) {
		// The flag is set only when the dialog is actually shown. If the activity is finishing,
		// currentDialgFlag keeps its earlier value.
		if (!isFinishing() && !getSupportFragmentManager().isDestroyed()) {
			currentDialgFlag = flag;
			noticeUpdateDialog = Dialogs.NoticeUpdateDialog.newInstance(btn1,
					btn2, title, content);
			noticeUpdateDialog
					.setNoticeDialogListener(noticeTwoBtnDialogListener);
			noticeUpdateDialog.setCancelable(false);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.add(noticeUpdateDialog,
					"INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}
}
