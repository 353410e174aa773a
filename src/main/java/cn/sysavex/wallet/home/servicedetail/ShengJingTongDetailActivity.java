/*
 * Shows one card service's detail screen and drives its top-up, install and delete flows. onCreate
 * loads the service by the id in the launch intent. Each onResume, unless a download is pending,
 * runs GetDetailTast, which fetches events, card number and balance off the main thread and then
 * fills the views and the event carousel. Deletion runs a plugin activity, then marks and
 * deactivates the service, asks the OTA proxy to terminate it, deletes the local record, syncs the
 * inbox and returns to MainActivity. Dialog answers come back through shared flag fields that the
 * dialog listeners read.
 */
package cn.sysavex.wallet.home.servicedetail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sysavex.wallet.BaseActivity;
import cn.sysavex.wallet.R;
import cn.sysavex.wallet.client.framework.api.CRSResultCallback;
import cn.sysavex.wallet.client.framework.api.DiskNotReadyException;
import cn.sysavex.wallet.client.framework.api.EventListResult;
import cn.sysavex.wallet.client.framework.api.SEManager;
import cn.sysavex.wallet.client.framework.api.SPServiceManager;
import cn.sysavex.wallet.client.framework.api.SettingManager;
import cn.sysavex.wallet.client.framework.api.SpNotInstalledException;
import cn.sysavex.wallet.client.framework.api.SpNotRegisteredException;
import cn.sysavex.wallet.client.framework.api.SyncDataListener;
import cn.sysavex.wallet.client.framework.api.WalletManager;
import cn.sysavex.wallet.client.framework.model.Event;
import cn.sysavex.wallet.client.framework.model.SpService;
import cn.sysavex.wallet.dialog.Dialogs;
import cn.sysavex.wallet.dialog.NoticeDialogListener;
import cn.sysavex.wallet.home.event.EventDetailActivity;
import cn.sysavex.wallet.home.inbox.InboxActivity;
import cn.sysavex.wallet.login.MainActivity;
import cn.sysavex.wallet.util.Utils;
import cn.sysavex.wallet.view.ActionItem;
import cn.sysavex.wallet.view.TitleBarView;
import cn.sysavex.wallet.view.TitlePopup;
import cn.sysavex.wallet.util.Variables;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenrevan.cortsm.otaproxy.OtaProxy;
import com.zenrevan.cortsm.otaproxy.OtaResponseListener;
import com.zenrevan.wallet.core.se.util.HexString;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ShengJingTongDetailActivity extends BaseActivity implements
		TitleBarView.OnTitleBarEventListener, TitlePopup.OnPopupItemOnClickListener {

	private static final String TAG = "ShengJingTongDetailActivity";
	private TitleBarView titleBarView;
	private ImageLoader imageLoader;
	/**
	 * Request code for the plugin delete activity. onActivityResult acts only when that activity
	 * returns RESULT_OK with extra DELETE_RESULT equal to DELETE_RESULT_SUCCESS;
	 * DELETE_RESULT_FAIL or any other value is ignored.
	 */
	public static final int DELETE_REQUEST_CODE = 2;
	public static final String DELETE_RESULT = "result";
	public static final String DELETE_RESULT_SUCCESS = "01";
	public static final String DELETE_RESULT_FAIL = "02";

	/**
	 * Intent extra key used both to read the service id at launch and to hand it back to the
	 * caller in the result set on back navigation.
	 */
	public static final String SERVICE_ID = "service_id";
	public static final String SERVICE_DESC = "service_desc";
	public static final String PRIORITY = "priority";

	public final short MAIN_CARD_PRIORITY = 1;
	public final short VOLATILE_PRIORITY = 0;
	public final short NORMAL_PRIORITY = 100;
	/**
	 * Dialog flag set when executing the app reports it is not installed; the two-button listener
	 * answers it by starting the install.
	 */
	private final int FLAG_OPTIONAL_DOWN_SP_APP = 1;

	private SEManager seManager;
	private SettingManager settingManager;
	private TitlePopup titlePopup;
	private ImageView detailImageView;
	private WebView webviewDescription;
	private TextView cardNumberTextView;
	private TextView balanceTextView;
	private TextView callCenter;
	private RelativeLayout userGuide;
	private RelativeLayout merchantList;

	private SpService spService;
	DialogFragment deleteInfoDialog;
	/**
	 * isNeedFinish and isNeedKillProcess are set together by showNoticeOneBtnDialog and read once,
	 * then reset, when that dialog's button is pressed.
	 */
	private boolean isNeedFinish = false;
	/**
	 * True from the start of an install request until an install broadcast or any activity result
	 * arrives; while set, onResume skips reloading the detail data.
	 */
	private boolean isDownLoading = false;
	private boolean isNeedKillProcess = false;
	/**
	 * Records which question the visible two-button or update dialog asks, so
	 * noticeTwoBtnDialogListener can pick the action; a second such dialog shown before the first
	 * is answered overwrites it.
	 */
	private int currentDialgFlag = 0;

	/**
	 * Set to the top-up value when the top-up button is handled; after a successful install the
	 * receiver offers to launch the app only when it holds that value.
	 */
	private int clickedBtn;
	/**
	 * Each instance keeps the id its own onCreate set. The OTA result handler and the install
	 * request read this field, not spService.
	 */
	private String serviceId;
	private WalletManager walletManager;
	private Dialogs.NoticeTwoBtnDialog noticeTwoBtnDialog;
	private Dialogs.NoticeUpdateDialog noticeUpdateDialog;
	private Dialogs.NoticeOneBtnDialog noticeOneBtnDialog;
	private DialogFragment infoDialog;
	private SPServiceManager spServiceManager;
	/**
	 * Raw balance string, divided by 100 for display in onPostExecute.
	 */
	private String balance = "0";// 余额，默认为0
	private String cardNumber = "";// 卡号，默认为空
	private LinearLayout mCarouselContainer;// 专题所在的HorizontalScrollView
	/**
	 * Replaced on the main thread in onPostExecute from each task's own list, so the background
	 * thread never writes it.
	 */
	private List<Event> eventList = new ArrayList<Event>();// 热门专题的数据源
	private EventListResult eventListResult;// 专题信息
	/**
	 * Width and height in pixels of each carousel image, recomputed in onResume so that 3.5 images
	 * span the screen width.
	 */
	private int imageWidth = 0;
	private static final float INITIAL_ITEMS_COUNT = 3.5F;

	/**
	 * Every sync outcome, success or any failure, does the same thing: close the progress dialog
	 * and leave for the home screen. The inbox sync result therefore never changes where the user
	 * lands after a delete.
	 */
	private SyncDataListener syncDataListener = new SyncDataListener() {
		@Override
		public void onFinishedSync() {
			dismissProgressDialog();
			displayHome();
		}

		@Override
		public void onNoNetwork() {
			dismissProgressDialog();
			displayHome();
		}

		@Override
		public void onNoResponse() {
			dismissProgressDialog();
			displayHome();
		}

		@Override
		public void onNoAuthorized() {
			dismissProgressDialog();
			displayHome();
		}

		@Override
		public void onSessionTimeOut() {
			dismissProgressDialog();
			displayHome();
		}

		@Override
		public void onNoSE() {
			dismissProgressDialog();
			displayHome();
		}

		@Override
		public void onFailed(int errorCode, String errorMsg) {
			dismissProgressDialog();
			displayHome();
		}
	};

	/**
	 * Listener for the one-button notice. The process kill takes precedence over finishing, and
	 * each flag is cleared before it acts so a later dialog starts clean.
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
	 * Shared by the two-button and update dialogs, so both are dismissed whichever is showing.
	 * Positive installs for the not-installed flag and both update flags, and launches the app for
	 * the execute flag. Negative acts only for an optional update, where the current version is
	 * launched anyway; other flags just close the dialog.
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
			case FLAG_OPTIONAL_DOWN_SP_APP:
				InstallUpdateApp();
				break;

			case Variables.FLAG_MANDATORY_UPDATE_TOPUP_APP:
				InstallUpdateApp();
				break;

			case Variables.FLAG_OPTIONAL_UPDATE_TOPUP_APP:
				InstallUpdateApp();
				break;

			case Variables.FLAG_EXCUTE_TOPUP_APP:
				excuteApp(".MainActivity");
				break;
			default:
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
			switch (currentDialgFlag) {
			case Variables.FLAG_OPTIONAL_UPDATE_TOPUP_APP:
				excuteApp(".MainActivity");
				break;

			default:
				break;
			}
		}
	};

	/**
	 * init must run before showDetailView, which writes to the views init finds. spService must be
	 * loaded from the intent's id before showDetailView and the later handlers read it. The
	 * receiver registered here is unregistered in onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wu_han_tong_detail);
		application.addActivity(this);
		init();

		String versionStr = Utils.getModelName();
		Log.d(TAG, "OMA version>>>>" + versionStr);
		walletManager = application.getWalletManager();
		seManager = application.getSEManager();
		settingManager = application.getSettingManager();
		initPopUpView();
		imageLoader = application.getImageLoader();
		spServiceManager = application.getSpServiceManager();

		Intent intent = getIntent();
		serviceId = intent.getStringExtra(SERVICE_ID);
		spService = getSpServiceDetail(serviceId);

		showDetailView();
		setSessionOutListener();
		// Both install actions are received for every service app; the receiver filters them by
		// package name or service id.
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION");
		filter.addAction("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume>>>>>>");

		// Returning from the installer would otherwise restart the detail task while the download
		// is still in progress.
		if (!isDownLoading) {
			showServiceDetail(spService);
		}

		// Example: a 1080-pixel-wide screen gives 1080 / 3.5 = 308.57, truncated to 308 pixels.
		// The task's onPostExecute runs on the main thread after this method returns, so it reads
		// this width rather than the initial 0.
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		imageWidth = (int) (outMetrics.widthPixels / INITIAL_ITEMS_COUNT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returning activity, including the installer, ends the downloading state.
		isDownLoading = false;
		if (requestCode == DELETE_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				String result = data.getStringExtra(DELETE_RESULT);
				if (result.equals(DELETE_RESULT_SUCCESS)) {
					// The uncancellable progress dialog stays up until onReceivedMessage dismisses
					// it when the OTA answer arrives.
					showProgressDialog(this,
							getString(R.string.progress_deleting));
					mProgressDialog.setCancelable(false);
					// 如果删除的是Main App，从sharedPreference删除
					if (spServiceManager.getMainApp() != null
							&& spServiceManager.getMainApp().getServiceId()
									.equals(serviceId)) {
						settingManager.remove("MAIN_APP_KEY");
					}

					// The new subscription state is stored through updateAppletState before
					// deactivation starts; the returned count is only logged.
					spService
							.setServiceSubscriptionState((short) 18);
					int modifyInt = spServiceManager
							.updateAppletState(spService);
					Log.d(TAG, "修改一个状态>>>>>>>>>>>>" + modifyInt);
					// Both deactivation outcomes continue to callOtaProxy, so the termination
					// request is sent even when deactivation fails.
					application.getSEManager()
							.getCrsManager()
							.deActivate(new CRSResultCallback() {
								public void onSuccess() {
									callOtaProxy(spService);
								}

								public void onFail(Object object) {
									callOtaProxy(spService);
								}
							}, spService);
				}

			}

		}
	}

	/**
	 * Registers otaResponseListener before starting the request so the reply is routed to it. It
	 * then sends a TerminateService request for the service's id and version on a new thread,
	 * keeping the call off the main thread. The answer arrives in
	 * otaResponseListener.onReceivedMessage.
	 */
	private void callOtaProxy(final SpService spService) {
		OtaProxy.setListener(otaResponseListener);
		new Thread(new Runnable() {
			@Override
			public void run() {
				OtaProxy.excute(ShengJingTongDetailActivity.this,
						"TerminateService", "", spService.getServiceId(),
						spService.getServiceVersion(), "0", null,
						"https://wallet-ota.example:8643/ota/service/seram");
				Log.d(TAG, "OtaProxyParam>>>>>>>>>>>" + "serviceId:"
						+ spService.getServiceId() + ">>" + "serviceVersion:"
						+ spService.getServiceVersion() + "URL:"
						+ "https://wallet-ota.example:8643/ota/service/seram");
			}
		}).start();
	}

	/**
	 * Pairs with registerReceiver in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * Back reports the service id to the caller with RESULT_OK, the same result onBackClicked
	 * sets, before finishing.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra(SERVICE_ID, spService.getServiceId());
			setResult(RESULT_OK, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Used for the 5 dp gap between carousel images.
	 */
	public int convertDpToPixel(int dp) {
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		// The density factor is fractional: 480 dpi gives 3, so 5 dp becomes 15 px; 240
		// dpi gives 1.5, so 5 dp becomes 7 px.
		return (int) (dp * (outMetrics.densityDpi / 160f));
	}

	/**
	 * Finds the views and wires the top-up button and the guide and merchant list rows. The rows
	 * open their screens with the help URL or the service id, and their click handlers read
	 * spService only when clicked, after onCreate has loaded it.
	 */
	@SuppressWarnings("deprecation")
	private void init() {

		titleBarView = (TitleBarView) findViewById(R.id.titlebar_view);
		titleBarView.setEventListener(this);
		titleBarView.showInbox(false);
		titleBarView.setTitle(getString(R.string.service_card_detail_title));

		cardNumberTextView = (TextView) findViewById(R.id.textview_service_detail_card_number);
		balanceTextView = (TextView) findViewById(R.id.textview_service_detail_balance);
		webviewDescription = (WebView) findViewById(R.id.webview_service_detail_desc);

		callCenter = (TextView) findViewById(R.id.call_center);
		detailImageView = (ImageView) findViewById(R.id.imageview_service_detail_image);
		Drawable d1 = ((View) findViewById(R.id.button_service_detail_guide))
				.getBackground();
		Drawable d2 = ((View) findViewById(R.id.button_service_detail_merchant_list))
				.getBackground();
		// Drawable alpha runs from 0 to 255, so 40 leaves both row backgrounds at about 16 percent
		// opacity.
		d1.setAlpha(40);
		d2.setAlpha(40);
		userGuide = (RelativeLayout) findViewById(R.id.button_service_detail_guide);
		userGuide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShengJingTongDetailActivity.this,
						ServiceGuideActivity.class);
				intent.putExtra("user_guide_url", spService.getHelpUrl());
				startActivity(intent);
			}
		});

		merchantList = (RelativeLayout) findViewById(R.id.button_service_detail_merchant_list);
		merchantList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShengJingTongDetailActivity.this,
						MerchantListActivity.class);
				intent.putExtra("service_detail_merchant_list_service_id",
						spService.getServiceId());
				startActivity(intent);
			}
		});

		/**
		 * 热门专题
		 */
		mCarouselContainer = (LinearLayout) findViewById(R.id.carousel);
		findViewById(R.id.button_service_detail_top_up).setOnClickListener(onClickListener);
	}

	/**
	 * The guide row is made visible only for a non-null, non-empty help URL; otherwise it keeps
	 * the visibility set in the layout.
	 */
	public void showDetailView() {
		titleBarView.showMore(false);
		if (null != spService.getHelpUrl()) {
			if (!("".equals(spService.getHelpUrl()))) {
				userGuide.setVisibility(View.VISIBLE);
			}
		}
		imageLoader.displayImage(spService.getAppDetailImageUrl(),
				detailImageView);
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// These steps run for every broadcast, including ones for other services, before the
			// filter below.
			isDownLoading = false;
			dismissProgressDialog();
			String actionName = intent.getAction();
			String packageName = intent
					.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_PACKACE_NAME");
			String serviceId = intent
					.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_APP_ID");
			Log.d(TAG, "actionName>>>>>>>>>>>>" + actionName
					+ ">>packageName>>>>>>>>>>>>" + packageName);
			Log.d(TAG, "spServiceID>>>>>>" + spService.getServiceId());
			// Broadcasts are for any service app. Only those matching this service's package name
			// or service id are handled. The local serviceId hides the field.
			if ((packageName != null && packageName.equals(spService
					.getAppPackageName()))
					|| (serviceId != null && serviceId.equals(spService
							.getServiceId()))) {
				if (actionName.equals("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION")) {
					// 安装完成
					String result = intent
							.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT");
					// After a successful install started from top-up, the user is asked whether to
					// launch the app. On failure, the one-button notice finishes this screen when
					// confirmed.
					if (result != null && result.equals("success")) {
						Log.d(TAG, "receiver>>>>success");
						if (clickedBtn == Variables.CLICKED_BTN_TOPUP) {
							showNoticeTwoBtnDialog(
									getString(R.string.dialog_button_name_confirm),
									getString(R.string.dialog_button_name_remove),
									"", getString(R.string.dialog_content_5),
									Variables.FLAG_EXCUTE_TOPUP_APP);
						}
					} else {
						showNoticeOneBtnDialog(
								getString(R.string.dialog_content_4), true,
								false);
					}
				} else if (actionName
						.equals("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION")) {
					String result = intent
							.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT");
					// For the install-request action only a failure is reported; other results are
					// ignored here.
					if (result != null && result.equals("fail")) {
						showNoticeOneBtnDialog(
								getString(R.string.dialog_content_4), true,
								false);
					}
				}
			}
		}
	};

	/**
	 * Broadcasts applyAppletFromUP, then returns to MainActivity with either the main-card or the
	 * normal-card delete action. The main-card action is chosen only when some listed service has
	 * subscription state 16 and category Payments (case-insensitive) while getMainApp returns
	 * null. A null or empty list and every other case give the normal action. Example: one
	 * Payments service in state 16 with no main app gives the main-card action; the same list with
	 * a main app set gives the normal one.
	 */
	public void displayHome() {
		Intent intent_home = new Intent();
		intent_home.setAction("applyAppletFromUP");
		sendBroadcast(intent_home);

		Intent intent = new Intent(this, MainActivity.class);
		List<SpService> spList = application.getSpServiceManager()
				.getMySpAppList("ALL", (byte) 3);
		if (spList == null || spList.size() == 0) {
			intent.setAction("cn.sysavex.wallet.sp_delete_normal_card");
		} else {
			boolean isPaymentCard = false;
			// found if there is a main application
			for (SpService spService : spList) {
				if (spService.getServiceSubscriptionState() == 16
						&& spService.getServiceCategoryId().equalsIgnoreCase(
								"Payments")) {
					isPaymentCard = true;
					break;
				}
			}
			if (isPaymentCard && spServiceManager.getMainApp() == null) {
				// Main Card Delete
				intent.setAction("cn.sysavex.wallet.sp_delete_main_card");
			} else {
				intent.setAction("cn.sysavex.wallet.sp_delete_normal_card");
			}
		}

		// CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward, closing activities
		// above it, and hands it this intent instead of creating a new instance.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * Looks the service up in the local list by id, passing the fixed argument 11 to
	 * searchMySpApp.
	 */
	private SpService getSpServiceDetail(String serviceId) {
		return application.getSpServiceManager().searchMySpApp(serviceId,
				11);
	}

	/**
	 * A new task is created for each call because an AsyncTask instance can run only once.
	 */
	private void showServiceDetail(SpService spService) {
		// 执行异步任务
		new GetDetailTast().execute(null, null, null);
	}

	@Override
	public void onBackClicked() {
		Intent intent = new Intent();
		intent.putExtra(SERVICE_ID, spService.getServiceId());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onInboxClicked() {
		Intent intent = new Intent(this, InboxActivity.class);
		startActivity(intent);
	}

	@Override
	public void onRegionClicked(View v) {

	}

	@Override
	public void onMoreClicked(View v) {
		titlePopup.show(v);
	}

	@Override
	public void onRefreshClicked(View v) {

	}

	@Override
	public LayoutInflater getInflater() {
		return application.getInflater();
	}

	/**
	 * The popup has a single delete item, so onItemClick sees it as position 0.
	 */
	private void initPopUpView() {
		titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		titlePopup.addAction(new ActionItem(this, this
				.getString(R.string.service_detail_popup_delete),
				R.drawable.delete_icon));

		titlePopup.setItemOnClickListener(this);
	}

	/**
	 * Stores the service's applet AID, converted from hex text to bytes, in the application before
	 * starting the delete plugin.
	 */
	@Override
	public void onItemClick(ActionItem item, int position) {

		switch (position) {
		case 0: // 删除

			application.setAid(HexString.hexStringToBytes(spService
					.getAppletAid()));
			doDeletePositiveClick();
			break;
		default:
			break;
		}
	}

	/**
	 * Called when the info dialog's button is pressed, with the flag and service id the dialog was
	 * created with. Flag 0 runs the post-OTA cleanup. The OTA failure codes -1, -2, -4 and -5 send
	 * the normal-card action to MainActivity and finish without deleting the local record.
	 */
	final void doPositiveClick(int flag, String serviceId) {
		if (infoDialog != null) {
			infoDialog.dismiss();
		}
		if (flag == 0) {
			hadleOtaResult(serviceId, flag);
		}
		else if(flag==-1||flag==-2||flag==-4||flag==-5)
		{
			Intent intent_home = new Intent();
			intent_home.setAction("applyAppletFromUP");
			sendBroadcast(intent_home);

			Intent intent1 = new Intent(this, MainActivity.class);
			intent1.setAction("cn.sysavex.wallet.sp_delete_normal_card");
			intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent1);
			
			Log.d(TAG, "离开时的状态>>>>>>" + spService.getAppState());

			finish();
		}
		}

	/**
	 * Builds the plugin's delete screen class name from the registration URL field plus
	 * .DeleteProvisionActivity and loads it by reflection. If the class is missing, an info dialog
	 * with flag 999 is shown and nothing starts. Otherwise the plugin gets AppID and AID extras
	 * and answers through onActivityResult with DELETE_REQUEST_CODE.
	 */
	final void doDeletePositiveClick() {
		if (deleteInfoDialog != null) {
			deleteInfoDialog.dismiss();
		}
		Class<?> clazz = null;
		try {
			clazz = Class.forName(spService.getSpRegistrationUrl()
					+ ".DeleteProvisionActivity");
		} catch (ClassNotFoundException e) {
			showInfoDialog(R.string.can_not_find_plugin,
					999, "");
			e.printStackTrace();
			return;
		}
		Intent intent = new Intent(this, clazz);
		intent.putExtra("AppID", spService.getServiceId());
		intent.putExtra("AID", spService.getAppletAid());
		Log.d(TAG, "传递的AppID" + spService.getServiceId());
		Log.d(TAG, "传递的AID" + spService.getAppletAid());
		startActivityForResult(intent, DELETE_REQUEST_CODE);

	}

	/**
	 * onChangedProvisioningStatus only logs. onReceivedMessage closes the progress dialog first,
	 * then code 0 continues the delete. The four listed failure codes show a failure dialog with
	 * that code as its flag and the info text in its service id argument; any other code leaves
	 * the screen as it is.
	 */
	private OtaResponseListener otaResponseListener = new OtaResponseListener() {
		@Override
		public void onChangedProvisioningStatus(String s, int i) {
			Log.d(TAG, "OTAPROXY>>onChanged>>>>>>>" + s + "arg1:" + i);
			switch (i) {
			default:
				break;
			}
		}

		@Override
		public void onReceivedMessage(String info, int resultCode) {
			dismissProgressDialog();
			Log.d(TAG, "onReveivedMessage>>>>>>>>>" + info);
			switch (resultCode) {
			case 0:
				// Uses the serviceId taken from the launch intent.
				hadleOtaResult(serviceId, resultCode);
				break;

			case -1:
				showInfoDialog(R.string.ota_delete_fail,
						-1, info);
				break;

			case -2:
				showInfoDialog(R.string.ota_delete_fail,
						-2, info);
				break;

			case -4:
				showInfoDialog(R.string.ota_delete_fail,
						-4, info);
				break;

			case -5:
				showInfoDialog(R.string.ota_delete_fail,
						-5, info);
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Acts only for result 0: it removes the local service record, then syncs the inbox, whose
	 * listener moves to the home screen on any outcome.
	 */
	private void hadleOtaResult(String serviceId, int resultFlag) {
		if (resultFlag == 0) {
			spServiceManager.deleteSpservice(serviceId);
			walletManager.syncInbox(syncDataListener);
		}
	}

	/**
	 * Sets the downloading state before the request, so onResume, reached again when the installer
	 * returns, does not reload. The install broadcast closes the progress dialog. A
	 * DiskNotReadyException closes it at once and shows a notice that finishes this screen.
	 */
	private void InstallUpdateApp() {
		isDownLoading = true;
		try {
			showProgressDialog(this, getString(R.string.progress_downloading));
			walletManager.requestInstallUpdateApp(this,
					spService.getAppDownloadUrl(), serviceId);
		} catch (DiskNotReadyException e) {
			dismissProgressDialog();
			showNoticeOneBtnDialog(getString(R.string.no_sdkard), true, false);
			e.printStackTrace();
		}
	}
	
	/**
	 * Top-up entry. When the device-app flag is Y, a needed upgrade shows the update dialog with
	 * the mandatory or optional flag; otherwise .MainActivity is executed. In the other case the
	 * plugin's MainActivity class is looked up from the registration URL prefix, applyAppletFromUP
	 * is broadcast, and the class is started with AppID and AID extras. A missing class shows the
	 * flag-999 info dialog.
	 */
	private void serviceManage()
	{
		// The AID is stored in the application before the branch, so it is set for whichever
		// screen opens next.
		application.setAid(HexString
				.hexStringToBytes(spService.getAppletAid()));
		// 判断是否是已经安装的应用程序
		if (spService != null) {
			clickedBtn = Variables.CLICKED_BTN_TOPUP;
			if (spService != null
					&& spService.getSpDeviceAppUseYn().equals("Y")) {
				// isInstalled
				if (isNeedUpgrade(spService.getAppPackageName(),
						spService.getAppVersionName())) {
					// isNeedUpgrade
					if (spService.getUpdateMandatoryYn().equals("Y")) {
						showNoticeUpdateDialog(
								getString(R.string.dialog_button_name_confirm),
								getString(R.string.dialog_button_name_remove),
								spService.getAppVersionName(), 
								spService.getAppversionDesc(), Variables.FLAG_MANDATORY_UPDATE_TOPUP_APP);
					} else {
						showNoticeUpdateDialog(
								getString(R.string.dialog_button_name_confirm),
								getString(R.string.dialog_button_name_remove),
								spService.getAppVersionName(), 
								spService.getAppversionDesc(), Variables.FLAG_OPTIONAL_UPDATE_TOPUP_APP);
					}

				} else {
					excuteApp(".MainActivity");
				}
			} else {
				Class<?> clazz = null;
				try {
					clazz = Class.forName(spService.getSpRegistrationUrl()
							+ ".MainActivity");
				} catch (ClassNotFoundException e) {
					showInfoDialog(R.string.can_not_find_plugin,
							999, "");
					return;
				}

				Intent intent_home = new Intent();
				intent_home.setAction("applyAppletFromUP");
				sendBroadcast(intent_home);

				Intent intent1 = new Intent(this, clazz);
				intent1.putExtra("AppID", spService.getServiceId());
				Log.d(TAG, "AppID>>>>>>>>>>>>>>>>>>"+spService.getServiceId());
				intent1.putExtra("AID", spService.getAppletAid());
				startActivity(intent1);

			}
		}
	
	}
	

	/**
	 * Asks walletManager to start the service's app at the entry named by flag; the two exceptions
	 * become dialogs instead of errors.
	 */
	private void excuteApp(String flag) {
		try {
			walletManager.executeApp(spService, flag);
		} catch (SpNotInstalledException e) {
			// An app that is not installed prompts for download under flag 1. An unregistered app
			// shows the missing-plugin notice, whose flag 999 only closes it.
			showNoticeTwoBtnDialog(
					getString(R.string.dialog_button_name_confirm),
					getString(R.string.dialog_button_name_remove), "",
					getString(R.string.dialog_content_3), FLAG_OPTIONAL_DOWN_SP_APP);
			e.printStackTrace();
		} catch (SpNotRegisteredException e) {
			showInfoDialog(R.string.can_not_find_plugin, 999, "");
			e.printStackTrace();
		}
	}

	/**
	 * The update, two-button and one-button dialogs are all added under the same tag and are
	 * skipped once the activity is finishing. commitAllowingStateLoss lets the commit go through
	 * even after the activity state is saved, though the dialog is then not restored.
	 */
	private void showNoticeUpdateDialog(String button1Name, String button2Name,
			String version, String content, int flag) {
		if (!isFinishing()) {
			// The flag is set only when the dialog is actually shown, so a skipped dialog leaves
			// the previous flag in place.
			currentDialgFlag = flag;
			// Create and show dialog
			noticeUpdateDialog = Dialogs.NoticeUpdateDialog.newInstance(
					button1Name, button2Name, version, content);
			noticeUpdateDialog
					.setNoticeDialogListener(noticeTwoBtnDialogListener);
			// Not cancelable, so back or outside taps cannot close it without a button choice
			// reaching the listener.
			noticeUpdateDialog.setCancelable(false);
			// Create and commit a Fragment Transaction
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.add(noticeUpdateDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Unlike the other helpers, this one also checks that the fragment manager is not destroyed.
	 * The flag and service id go into the fragment's arguments and come back through
	 * doPositiveClick.
	 */
	private void showInfoDialog(int msg, int flag, String serviceId) {
		if (!isFinishing() && !getSupportFragmentManager().isDestroyed()) {
			// Create and show dialog
			infoDialog = InfoDialogFragment.newInstance(msg, flag, serviceId);
			// Create and commit a Fragment Transaction
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.add(infoDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	private void showNoticeTwoBtnDialog(String button1Name, String button2Name,
			String title, String content, int flag) {

		if (!isFinishing()) {
			currentDialgFlag = flag;
			// Create and show dialog
			noticeTwoBtnDialog = Dialogs.NoticeTwoBtnDialog.newInstance(
					button1Name, button2Name, title, content);
			noticeTwoBtnDialog
					.setNoticeDialogListener(noticeTwoBtnDialogListener);
			noticeTwoBtnDialog.setCancelable(false);
			// Create and commit a Fragment Transaction
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.add(noticeTwoBtnDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	/**
	 * The finish and kill choices are stored in fields rather than in the dialog, so a one-button
	 * dialog shown before this one is answered replaces them.
	 */
	private void showNoticeOneBtnDialog(String msg, boolean isFinish,
			boolean isKillProcess) {
		if (!isFinishing()) {
			isNeedFinish = isFinish;
			isNeedKillProcess = isKillProcess;
			// Create and show dialog
			noticeOneBtnDialog = Dialogs.NoticeOneBtnDialog.newInstance(
					getString(R.string.dialog_button_name_confirm), "", msg);
			noticeOneBtnDialog.setNoticeDialogListener(noticeDialogListener);
			noticeOneBtnDialog.setCancelable(false);
			// Create and commit a Fragment Transaction
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.add(noticeOneBtnDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			// 解决按钮重复点击的问题
			if (Utils.isFastDoubleClick()) {
				return;
			}
			// Only the top-up button uses this listener; other ids fall through.
			switch (v.getId()) {
			case R.id.button_service_detail_top_up:
				serviceManage();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Two-button confirm dialog for deletion. OK calls doDeletePositiveClick, which closes the
	 * activity's deleteInfoDialog and starts the plugin; Cancel only dismisses that dialog. The
	 * message resource id travels in the fragment arguments, which are kept when the fragment is
	 * re-created.
	 */
	public static class DeleteInfoDialogFragment extends DialogFragment {

		public static DeleteInfoDialogFragment newInstance(int msg) {
			DeleteInfoDialogFragment frag = new DeleteInfoDialogFragment();
			Bundle args = new Bundle();
			args.putInt("msg", msg);
			frag.setArguments(args);
			return frag;
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			int msg = getArguments().getInt("msg");
			// Casts the host to this activity, so the fragment works only inside it.
			View view = ((ShengJingTongDetailActivity) getActivity())
					.getInflater().inflate(R.layout.dialog_notice_with_two_button,
							null);
			TextView dialogContent = (TextView) view
					.findViewById(R.id.dialog_content);
			dialogContent.setText(msg);

			Button dialogOK = (Button) view
					.findViewById(R.id.button_dialog_update_ok);
			Button dialogCancel = (Button) view
					.findViewById(R.id.button_dialog_cancel);

			dialogOK.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((ShengJingTongDetailActivity) (getActivity()))
							.doDeletePositiveClick();

				}
			});
			dialogCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (((ShengJingTongDetailActivity) (getActivity())).deleteInfoDialog != null) {
						((ShengJingTongDetailActivity) (getActivity())).deleteInfoDialog
								.dismiss();
					}

				}
			});

			// The dialog is shown and then given the inflated view as content before it is
			// returned to the fragment.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			AlertDialog dialog = builder.create();
			dialog.show();

			dialog.setContentView(view);

			return dialog;
		}
	}

	/**
	 * One-button notice whose OK passes its stored flag and service id back to the host's
	 * doPositiveClick, which also dismisses the host's infoDialog.
	 */
	public static class InfoDialogFragment extends DialogFragment {

		public static InfoDialogFragment newInstance(int msg, int flag,
				String serviceId) {
			InfoDialogFragment frag = new InfoDialogFragment();
			Bundle args = new Bundle();
			args.putInt("flag", flag);
			args.putInt("msg", msg);
			args.putString("serviceId", serviceId);
			frag.setArguments(args);
			return frag;
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			int msg = getArguments().getInt("msg");
			final int flag = getArguments().getInt("flag");
			final String serviceId = getArguments().getString("serviceId");
			View view = ((ShengJingTongDetailActivity) getActivity())
					.getInflater().inflate(
							R.layout.dialog_notice_with_one_button, null);
			TextView dialogContent = (TextView) view
					.findViewById(R.id.dialog_content);
			dialogContent.setText(msg);

			Button dialogOK = (Button) view.findViewById(R.id.button_dialog_ok);

			dialogOK.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((ShengJingTongDetailActivity) (getActivity())).doPositiveClick(
							flag, serviceId);

				}
			});

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			AlertDialog dialog = builder.create();
			dialog.show();

			dialog.setContentView(view);

			return dialog;
		}
	}

	/**
	 * Loads the detail data in three steps. onPreExecute shows the loading dialog. doInBackground
	 * fetches events into its own list and reads the card number and balance through seManager.
	 * onPostExecute copies the events, fills the text views, the HTML description and the
	 * carousel, then closes the dialog.
	 */
	private class GetDetailTast extends AsyncTask<String, String, String> {
		/**
		 * Private to each task, so a task still running in the background never touches the list
		 * the UI reads.
		 */
		private final List<Event> loadedEvents = new ArrayList<Event>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(ShengJingTongDetailActivity.this,
					getString(R.string.progress_loading));
		}

		@Override
		protected String doInBackground(String... params) {
			eventListResult = spServiceManager
					.getServiceDetailNewEvent(serviceId);// 获取专题
			// Events are kept only when the result is non-null with code 0; otherwise the carousel
			// ends up empty.
			if (eventListResult != null && eventListResult.getResult().getCode() == 0) {
				loadedEvents.addAll(eventListResult.getEvent());
			}
			// 获取卡号和余额
			try {
				cardNumber = seManager.getCardNumber(
						13, spService.getAppletAid());
				balance = seManager.getBalance(13,
						spService.getAppletAid());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Old carousel views are removed first, so each resume rebuilds the carousel instead
			// of appending to it.
			mCarouselContainer.removeAllViews();
			eventList.clear();
			eventList.addAll(loadedEvents);
			cardNumberTextView.setText(getString(R.string.service_detail_my_card_number) + "  " + cardNumber);
			// The balance is divided by 100 and shown with two decimals: "1234" becomes 12.34 and
			// "5" becomes 0.05, while an empty string shows 0.00.
			double mbalance = 0;
			if (!balance.equals("")) {
				mbalance = Integer.parseInt(balance) / 100.;
			}
			balanceTextView.setText(getString(R.string.service_detail_balance) + "  "
					+ String.format("%.2f", mbalance) + getString(R.string.service_detail_yuan));
			// The description's UTF-8 bytes are Base64-encoded and loaded with the base64
			// encoding, so loadData takes the HTML as is and characters such as # or % are not
			// read as URL syntax.
			String desc = spService.getServiceDesc();
			String data = null;
			try {
				data = Base64.encodeToString(desc.getBytes("UTF-8"),
						Base64.DEFAULT);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			webviewDescription
					.loadData(data, "text/html; charset=utf-8", "base64");

			callCenter.setText(getString(R.string.call_center) + "  " + spService.getCallCenterTel());

			// 热门专题
			if (eventList != null && eventList.size() > 0) {
				for (int i = 0; i < eventList.size(); i++) {
					ImageView imageItem;
					imageItem = new ImageView(
							ShengJingTongDetailActivity.this);
					final Event eventItem = eventList.get(i);
					imageLoader.displayImage(eventItem.getIconImageUrl(),
							imageItem);
					// Each image is a square imageWidth pixels wide with a 5 dp right margin, so
					// roughly three and a half show before scrolling.
					LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams (imageWidth, imageWidth);
					params.setMargins(0, 0,
							convertDpToPixel(5), 0);
					imageItem.setLayoutParams(params);
					
					// eventItem is final for each loop pass, so each click opens the event its
					// image was built for, passing its id, name and province code.
					imageItem.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String enentId = eventItem.getEventId();
							String eventName = eventItem.getEventName();
							String provinceCd = eventItem.getProvinceCd();
							Intent intent = new Intent(
									ShengJingTongDetailActivity.this,
									EventDetailActivity.class);
							intent.putExtra("event_id", enentId);
							intent.putExtra("event_name", eventName);
							intent.putExtra("event_regname", provinceCd);
							startActivity(intent);
						}
					});
					mCarouselContainer.addView(imageItem);
				}
			}
			dismissProgressDialog();// 进度条
		}

	}
}
