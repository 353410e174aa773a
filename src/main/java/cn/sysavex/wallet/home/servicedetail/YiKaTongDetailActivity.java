/*
 * Shows the detail screen for one stored card service and lets the user open the service's app or
 * delete the service. onCreate looks up the service record by the id in the starting intent, and
 * onResume runs GetDetailTast to load the card number, balance, description and event carousel.
 * Deletion runs as a chain: the popup item starts the package's DeleteProvisionActivity,
 * onActivityResult deactivates the service and calls OtaProxy, otaResponseListener removes the
 * local record and syncs the inbox, and syncDataListener returns to MainActivity. The flags
 * currentDialgFlag, isNeedFinish, isNeedKillProcess and isDownLoading are set by the dialog and
 * install methods and read later by the listeners.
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

/**
 * Screen for one service, identified by the SERVICE_ID extra. It handles the title bar's callbacks
 * and the clicks on its popup menu.
 */
public class YiKaTongDetailActivity extends BaseActivity implements
		TitleBarView.OnTitleBarEventListener, TitlePopup.OnPopupItemOnClickListener {

	private final static String TAG = "YiKaTongDetailActivity";

	/**
	 * Request code for DeleteProvisionActivity. doDeletePositiveClick passes it to
	 * startActivityForResult, and onActivityResult checks it.
	 */
	public final static int DELETE_REQUEST_CODE = 2;
	/**
	 * Extra key and values that the delete activity returns. Only DELETE_RESULT_SUCCESS starts the
	 * local deletion; any other value leaves the service in place.
	 */
	public final static String DELETE_RESULT = "result";

	public final static String DELETE_RESULT_SUCCESS = "01";
	public final static String DELETE_RESULT_FAIL = "02";

	/**
	 * Divisor for the width of each carousel icon. On a 1080 px wide screen, 1080 / 3.5 gives 308
	 * px, so three and a half icons fit across.
	 */
	private final static float INITIAL_ITEMS_COUNT = 3.5F;

	/**
	 * One key serves both purposes: it reads the incoming service id in onCreate and carries the
	 * id back in the result when the user leaves.
	 */
	public static final String SERVICE_ID = "service_id";
	public static final String SERVICE_DESC = "service_desc";
	public static final String PRIORITY = "priority";

	public final short MAIN_CARD_PRIORITY = 1;
	public final short VOLATILE_PRIORITY = 0;
	public final short NORMAL_PRIORITY = 100;

	private ImageLoader imageLoader;
	private WalletManager walletManager;
	private SEManager seManager;
	private SPServiceManager spServiceManager;
	private SettingManager settingManager;

	private TitleBarView titleBarView;
	private TitlePopup titlePopup;
	private ImageView detailImageView;
	private TextView cardNumberTextView;
	private TextView balanceTextView;
	private Button serviceManagementBtn;
	private WebView webviewDescription;
	private TextView callCenter;
	private RelativeLayout userGuide;
	private RelativeLayout merchantList;
	private LinearLayout mCarouselContainer;
	private DialogFragment infoDialog;
	DialogFragment deleteInfoDialog;
	private String serviceId;
	private SpService spService;

	private Dialogs.NoticeOneBtnDialog noticeOneBtnDialog;
	private Dialogs.NoticeTwoBtnDialog noticeTwoBtnDialog;
	private Dialogs.NoticeUpdateDialog noticeUpdateDialog;
	/**
	 * Dialog flag meaning the service app is not installed. Tapping the positive button then
	 * downloads and installs it.
	 */
	private final int FLAG_OPTIONAL_DOWN_SP_APP = 1;
	/**
	 * Set by showNoticeOneBtnDialog and read once by noticeDialogListener when its button is
	 * tapped.
	 */
	private boolean isNeedFinish = false;
	/**
	 * True from the start of InstallUpdateApp until the install broadcast or an activity result
	 * arrives. While it is true, onResume does not reload the details.
	 */
	private boolean isDownLoading = false;
	/**
	 * Guards the receiver so it is registered and unregistered at most once.
	 */
	private boolean receiverRegistered = false;
	/**
	 * The most recent detail load. showServiceDetail uses it to avoid starting a second load while
	 * one is still running.
	 */
	private GetDetailTast detailTask;
	private boolean isNeedKillProcess = false;
	/**
	 * Records which action the two-button and update dialogs stand for. Every show call overwrites
	 * it, so it describes the dialog shown last.
	 */
	private int currentDialgFlag = 0;
	/**
	 * Balance as an integer string in hundredths. onPostExecute turns "1234" into 12.34.
	 */
	private String balance = "0";
	private String cardNumber = "";
	/**
	 * Set to CLICKED_BTN_TOPUP by serviceManage. The install receiver only offers to launch the
	 * app when the install began from that button.
	 */
	private int clickedBtn = 0;

	/**
	 * Filled on the background thread in doInBackground and read on the main thread in
	 * onPostExecute. onPreExecute clears it.
	 */
	private List<Event> eventList = new ArrayList<Event>();

	private EventListResult eventListResult;


	/**
	 * Pixel size of each square carousel icon, recomputed in onResume.
	 */
	private int imageWidth = 0;

	/**
	 * Every sync outcome, whether success, failure or no network, does the same two things. It
	 * closes the progress dialog and leaves the deleted service's screen through displayHome.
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
			// The progress dialog is dismissed before displayHome finishes the activity.
			dismissProgressDialog();
			displayHome();
		}

		@Override
		public void onNoSE() {
			dismissProgressDialog();
			displayHome();

		}

		@Override
		public void onFailed(int id, String message) {
			dismissProgressDialog();
			displayHome();
		}
	};

	/**
	 * Listener for the one-button notice. The kill request takes priority over the finish request,
	 * and each flag is cleared before it is acted on.
	 */
	private NoticeDialogListener noticeDialogListener = new NoticeDialogListener() {

		@Override
		public void onPositiveClick() {
			if (noticeOneBtnDialog != null) {
				noticeOneBtnDialog.dismiss();
			}

			if (isNeedKillProcess) {
				isNeedKillProcess = false;

				// Ends the whole app process, not only this activity.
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
	 * Shared by the two-button dialog and the update dialog. Both are dismissed because either one
	 * may be the dialog showing.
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

			// Positive button: the not-installed flag and both update flags download and install
			// the app, and the execute flag launches the app's MainActivity.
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
			// Negative button: only a declined optional update still launches the installed app.
			// Declining a mandatory update does nothing more.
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
	 * Handles the framework's install broadcasts. Every broadcast clears the download state, but
	 * only one whose package name or service id matches this screen's service is acted on.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			isDownLoading = false;
			dismissProgressDialog();
			String actionName = intent.getAction();
			String packageName = intent
					.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_PACKACE_NAME");
			String serviceId = intent
					.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_APP_ID");
			Log.d(TAG, "actionName>>>>>>>>>>>>" + actionName + ">>"
					+ "packageName>>>>>>>>>>>>" + packageName);
			Log.d(TAG, "spServiceID>>>>>>" + spService.getServiceId());
			if ((packageName != null && packageName.equals(spService
					.getAppPackageName()))
					|| (serviceId != null && serviceId.equals(spService
							.getServiceId()))) {
				// A finished install with "success" offers to launch the app, but only after a
				// manage-button click. Any other result shows a failure notice that closes the
				// screen.
				if (actionName
						.equals("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION")) {
					String result = intent
							.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT");
					if (result != null && result.equals("success")) {
						Log.d(TAG, "receiver>>>>success");

						if (clickedBtn == Variables.CLICKED_BTN_TOPUP) {
							showNoticeTwoBtnDialog(
									getString(R.string.dialog_button_name_confirm),
									getString(R.string.dialog_button_name_remove),
									"", getString(R.string.dialog_content_5),
									Variables.FLAG_EXCUTE_TOPUP_APP);
						}
					} else
						showNoticeOneBtnDialog(
								getString(R.string.dialog_content_4), true,
								false);
				} else if (actionName
						.equals("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION")) {
					// The install-progress action is only examined for a "fail" result.
					String result = intent
							.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT");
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
	 * Receives the result of the OTA terminate request started by callOtaProxy.
	 */
	private OtaResponseListener otaResponseListener = new OtaResponseListener() {
		@Override
		public void onReceivedMessage(String resultMsg, int result) {

			dismissProgressDialog();
			Log.d(TAG, "onReveivedMessage>>>>>>>>>" + resultMsg);

			// A result of 0 removes the local record and syncs the inbox. Codes -1, -2, -4 and -5
			// show a delete-failure dialog whose OK button sends the user home. Any other code
			// only closes the progress dialog.
			switch (result) {
			case 0:

				hadleOtaResult(serviceId, result);

				break;
			case -1:

				// resultMsg goes into the dialog's serviceId argument. doPositiveClick only reads
				// that argument when the flag is 0.
				showInfoDialog(R.string.ota_delete_fail, result, resultMsg);

				break;

			case -2:
				showInfoDialog(R.string.ota_delete_fail, result, resultMsg);

				break;

			case -4:
				showInfoDialog(R.string.ota_delete_fail, result, resultMsg);
				break;

			case -5:
				showInfoDialog(R.string.ota_delete_fail, result, resultMsg);

				break;

			default:
				break;
			}

		}

		
		@Override
		public void onChangedProvisioningStatus(String resultMsg,
				int provisioningStatus) {
			Log.d(TAG, "OTAPROXY>>onChanged>>>>>>>" + resultMsg + "arg1:"
					+ provisioningStatus);

			switch (provisioningStatus) {

			}

		}

	};

	/**
	 * Utils.isFastDoubleClick filters out rapid repeated taps, so the manage action runs once per
	 * burst.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (!Utils.isFastDoubleClick()) {
				switch (v.getId()) {
				case R.id.button_service_detail_top_up:
					serviceManage();
					break;
				}
			}

		}
	};

	/**
	 * init must run before the button text is set, because init looks up the button. spService
	 * must be looked up before showDetailView, which reads its image and help URL.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yi_ka_tong_detail);
		application.addActivity(this);// 保存当前activity
		init();
		serviceManagementBtn.setText(getString(R.string.manage_yikatong));

		String OMAVersion = Utils.getModelName();
		Log.d(TAG, "OMA version>>>>" + OMAVersion);

		serviceManagementBtn.setVisibility(View.VISIBLE);

		walletManager = application.getWalletManager();
		seManager = application.getSEManager();
		settingManager = application.getSettingManager();
		initPopUpView();
		imageLoader = application.getImageLoader();
		spServiceManager = application.getSpServiceManager();
		serviceId = getIntent().getStringExtra(SERVICE_ID);
		// This same record drives every later screen, dialog and deletion step.
		spService = getSpServiceDetail(serviceId);
		showDetailView();
		setSessionOutListener();
	}

	@Override
	protected void onPause() {

		super.onPause();

	}

	/**
	 * Reloads the details each time the screen becomes visible, unless an app download is still
	 * pending.
	 */
	@Override
	protected void onResume() {

		super.onResume();
		Log.d(TAG, "onResume>>>>>>");

		if (!isDownLoading)
			showServiceDetail(spService);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION");
		intentFilter.addAction("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION");
		if (!receiverRegistered) {
			registerReceiver(receiver, intentFilter);
			receiverRegistered = true;
		}

		// The icon width is computed after the load starts. onPostExecute runs on the main thread
		// after onResume returns, so the value is ready before the icons are built.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		imageWidth = (int) (dm.widthPixels / INITIAL_ITEMS_COUNT);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		isDownLoading = false;
		// here is to process the result of detail activity
		if (requestCode == DELETE_REQUEST_CODE && resultCode == RESULT_OK) {
			String resultStr = data.getStringExtra(DELETE_RESULT);
			if (resultStr.equals(DELETE_RESULT_SUCCESS)) {
				showProgressDialog(YiKaTongDetailActivity.this,
						getString(R.string.progress_deleting));
				// The progress dialog cannot be cancelled, so it stays up until the OTA result or
				// the sync finishes.
				mProgressDialog.setCancelable(false);

				// If this service is the main app, its stored setting is removed so it does not
				// point at a deleted service.
				if (spServiceManager.getMainApp() != null
						&& spServiceManager.getMainApp().getServiceId()
								.equals(serviceId)) {
					settingManager.remove("MAIN_APP_KEY");
				}

				// The new subscription state is written with updateAppletState before deactivation
				// starts.
				spService
						.setServiceSubscriptionState((short) 18);
				int i = spServiceManager.updateAppletState(spService);
				Log.d(TAG, "修改一个状态>>>>>>>>>>>>" + i);
				// Both callbacks go on to the OTA terminate call, so a failed deactivation does
				// not stop the deletion.
				application.getSEManager().getCrsManager()
						.deActivate(new CRSResultCallback() {

							@Override
							public void onSuccess() {
								callOtaProxy(spService);

							}

							@Override
							public void onFail(Object msg) {
								callOtaProxy(spService);
							}

						}, spService);
			}
		}

	}

	/**
	 * The listener is set before the thread starts, so the result reaches otaResponseListener. The
	 * call itself runs off the main thread and sends "TerminateService" with the service's id and
	 * version.
	 */
	private void callOtaProxy(final SpService spService) {
		// 调用OtaProxy进行删除

		OtaProxy.setListener(otaResponseListener);
		new Thread(new Runnable() {

			@Override
			public void run() {

				OtaProxy.excute(YiKaTongDetailActivity.this,
						"TerminateService", "", spService.getServiceId(),
						spService.getServiceVersion(), "0", null,
						"https://ota-server.example:8643/ota/service/seram");
				Log.d(TAG, "OtaProxyParam>>>>>>>>>>>"
						+ "serviceId:"
						+ spService.getServiceId()
						+ ">>"
						+ "serviceVersion:"
						+ spService.getServiceVersion()
						+ "URL:https://ota-server.example:8643/ota/service/seram");

			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Unregisters only if onResume registered the receiver.
		if (receiverRegistered) {
			unregisterReceiver(receiver);
		}

	}

	/**
	 * The back key returns the service id as an OK result and closes the screen, like
	 * onBackClicked.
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
	 * Converts using px = dp * densityDpi / 160. For example, 5 dp at 480 dpi gives 15 px.
	 */
	public int convertDpToPixel(int dp) {
		DisplayMetrics metrics = new DisplayMetrics();
		YiKaTongDetailActivity.this.getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		// 将dp转换成px值
		int px = (int) (dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
		return px;
	}

	/**
	 * Looks up the views and wires their listeners. The click handlers read spService when they
	 * fire, which is after onCreate has set it.
	 */
	private void init() {
		// 获取标题栏布局
		titleBarView = (TitleBarView) findViewById(R.id.titlebar_view);
		titleBarView.setEventListener(this);
		titleBarView.showInbox(false);
		titleBarView.setTitle(getString(R.string.service_card_detail_title));
		cardNumberTextView = (TextView) findViewById(R.id.textview_service_detail_card_number);
		balanceTextView = (TextView) findViewById(R.id.textview_service_detail_balance);
		webviewDescription = (WebView) findViewById(R.id.webview_service_detail_desc);
		callCenter = (TextView) findViewById(R.id.call_center);
		detailImageView = (ImageView) findViewById(R.id.imageview_service_detail_image);
		serviceManagementBtn = (Button) findViewById(R.id.button_service_detail_top_up);
		serviceManagementBtn.setOnClickListener(onClickListener);
		Drawable buttonGuide = findViewById(R.id.button_service_detail_guide)
				.getBackground();
		Drawable buttomMerchantList = findViewById(
				R.id.button_service_detail_merchant_list).getBackground();
		// Alpha 40 of 255 makes the two button backgrounds mostly transparent.
		buttonGuide.setAlpha(40);
		buttomMerchantList.setAlpha(40);

		userGuide = (RelativeLayout) findViewById(R.id.button_service_detail_guide);
		userGuide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(YiKaTongDetailActivity.this,
						ServiceGuideActivity.class);
				i.putExtra("user_guide_url", spService.getHelpUrl());
				startActivity(i);
			}
		});

		merchantList = (RelativeLayout) findViewById(R.id.button_service_detail_merchant_list);
		merchantList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(YiKaTongDetailActivity.this,
						MerchantListActivity.class);
				intent.putExtra("service_detail_merchant_list_service_id",
						spService.getServiceId());
				startActivity(intent);
			}
		});
		mCarouselContainer = (LinearLayout) findViewById(R.id.carousel);
	}

	/**
	 * The guide entry is only made visible when the help URL is non-empty. Otherwise the layout's
	 * own visibility stays.
	 */
	public void showDetailView() {
		titleBarView.showMore(false);
		imageLoader.displayImage(spService.getAppDetailImageUrl(),
				detailImageView);
		if (spService.getHelpUrl() != null && !spService.getHelpUrl().equals("")) {
			userGuide.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Only a result of 0 does anything. It deletes the local record first, then syncs the inbox,
	 * and the sync callbacks leave the screen.
	 */
	private void hadleOtaResult(String serviceId, int resultFlag) {
		if (resultFlag == 0) {
			spServiceManager.deleteSpservice(serviceId);

			walletManager.syncInbox(syncDataListener);
		}

	}

	/**
	 * Broadcasts "applyAppletFromUP", then opens MainActivity with CLEAR_TOP and SINGLE_TOP so the
	 * activities above it are dropped.
	 */
	public void displayHome() {
		Intent intent_home = new Intent();
		intent_home.setAction("applyAppletFromUP");
		sendBroadcast(intent_home);

		Intent intent = new Intent(this, MainActivity.class);
		List<SpService> spList = application
				.getSpServiceManager().getMySpAppList("ALL", (byte) 3);
		boolean isPaymentCard = false;

		// The main-card action is chosen only when some listed service has subscription state 16
		// and category "Payments" (compared ignoring case), and no main app is set. An empty or
		// null list, or any other case, uses the normal-card action.
		if (spList != null && spList.size() != 0) {
			for (SpService spService : spList) {
				if ((spService.getServiceSubscriptionState() == 16)
						&& spService.getServiceCategoryId()
								.equalsIgnoreCase("Payments")) {
					isPaymentCard = true;
					break;
				}
			}
			if (isPaymentCard && spServiceManager.getMainApp() == null) {
				intent.setAction("cn.sysavex.wallet.sp_delete_main_card");
			} else {
				intent.setAction("cn.sysavex.wallet.sp_delete_normal_card");
			}
		} else {
			intent.setAction("cn.sysavex.wallet.sp_delete_normal_card");
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();

	}

	/**
	 * Finds the stored service record for this id through searchMySpApp.
	 */
	private SpService getSpServiceDetail(String serviceId) {
		SPServiceManager spServiceManager = application
				.getSpServiceManager();

		return spServiceManager
				.searchMySpApp(
						serviceId,
						11);
	}

	/**
	 * An AsyncTask can run only once, so each load creates a new task. A task that has not
	 * finished makes this call return without starting another.
	 */
	private void showServiceDetail(final SpService spService) {

		if (detailTask != null
				&& detailTask.getStatus() != AsyncTask.Status.FINISHED) {
			return;
		}
		detailTask = new GetDetailTast();
		detailTask.execute(null, null, null);
	}

	/**
	 * onPreExecute and onPostExecute run on the main thread. doInBackground queries events and
	 * reads the card through SEManager off the main thread.
	 */
	private class GetDetailTast extends AsyncTask<String, String, String> {

		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(YiKaTongDetailActivity.this,
					getString(R.string.progress_loading));
			// The carousel and the event list are emptied first, so each load rebuilds them
			// without duplicates.
			mCarouselContainer.removeAllViews();
			eventList.clear();

		}

		@Override
		protected String doInBackground(String... params) {
			// Events are only added when the result code is 0. Otherwise the carousel stays empty.
			eventListResult = spServiceManager
					.getServiceDetailNewEvent(serviceId);
			if (eventListResult != null
					&& eventListResult.getResult().getCode() == 0) {
				eventList.addAll(eventListResult.getEvent());

			}

			// If either card read throws, cardNumber is set to null, so the failure text is shown.
			// balance keeps whatever it held before, which is "0" on the first load.
			try {
				cardNumber = seManager.getCardNumber(5,
						spService.getAppletAid());
				balance = seManager
						.getBalance(5, spService.getAppletAid());
			} catch (Exception e) {
				cardNumber = null;
				e.printStackTrace();
			}

			return null;
		}

		protected void onPostExecute(String result) {

			if (cardNumber == null) {
				cardNumber = getString(R.string.fail_get_carnumber);
			}
			cardNumberTextView.setText(getString(R.string.service_detail_my_card_number)
					+ "  "
					+ cardNumber);
			// An empty balance string displays as 0.00. "1234" becomes 1234 / 100 = 12.34,
			// formatted with two decimals.
			double mbalance = 0;
			if (!balance.equals("")) {
				mbalance = ((double) Integer.parseInt(balance)) / 100;
			}

			balanceTextView.setText(getString(R.string.service_detail_balance)
					+ "  "
					+ String.format("%.2f", mbalance)
					+ getString(R.string.service_detail_yuan));
			// Encoding the HTML as base64 stops loadData from misreading characters such as '#' or
			// '%' and non-ASCII text.
			String data = spService.getServiceDesc();
			String base64 = null;
			try {
				base64 = Base64.encodeToString(data.getBytes("UTF-8"),
						Base64.DEFAULT);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			webviewDescription.loadData(base64, "text/html; charset=utf-8",
					"base64");
			callCenter.setText(getString(R.string.call_center)
					+ "  " + spService.getCallCenterTel());

			// Each event becomes a square icon imageWidth wide with a 5 dp right margin. Tapping
			// it opens EventDetailActivity with the event id, name and province code.
			if (eventList != null && eventList.size() > 0) {
				for (int i = 0; i < eventList.size(); i++) {
					ImageView imageItem = new ImageView(
							YiKaTongDetailActivity.this);
					final Event eventItem = eventList.get(i);
					imageLoader
							.displayImage(eventItem.getIconImageUrl(), imageItem);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							imageWidth, imageWidth);
					layoutParams.setMargins(0, 0, convertDpToPixel(5), 0);

					imageItem.setLayoutParams(layoutParams);
					imageItem.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String enentId = eventItem.getEventId();
							String eventName = eventItem.getEventName();
							String provinceCd = eventItem.getProvinceCd();
							Intent i = new Intent(YiKaTongDetailActivity.this,
									EventDetailActivity.class);
							i.putExtra("event_id", enentId);
							i.putExtra("event_name", eventName);
							i.putExtra("event_regname", provinceCd);
							startActivity(i);

						}
					});

					mCarouselContainer.addView(imageItem);

				}
			}

			// The progress dialog closes only after all views are filled.
			dismissProgressDialog();

		}
	}

	/**
	 * Returns the service id as an OK result and closes the screen.
	 */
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
	public void onRefreshClicked(View v) {
	}

	@Override
	public void onMoreClicked(View v) {
		titlePopup.show(v);
	}

	@Override
	public void onRegionClicked(View v) {
	}

	@Override
	public LayoutInflater getInflater() {
		return application.getInflater();
	}

	/**
	 * The popup holds one delete item, which onItemClick handles as position 0.
	 */
	private void initPopUpView() {
		titlePopup = new TitlePopup(YiKaTongDetailActivity.this, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		titlePopup.addAction(new ActionItem(YiKaTongDetailActivity.this, getString(R.string.service_detail_popup_delete),
				R.drawable.delete_icon));

		titlePopup.setItemOnClickListener(this);
	}

	/**
	 * Called from InfoDialogFragment's OK button. Flag 0 continues the deletion, the four failure
	 * codes go home with the normal-card action, and any other flag such as 999 only closes the
	 * dialog.
	 */
	final void doPositiveClick(int flag, String serviceId) {
		if (infoDialog != null) {
			infoDialog.dismiss();
		}

		if (flag == 0) {
			hadleOtaResult(serviceId, flag);
		} else if (flag == -1 || flag == -2 || flag == -4 || flag == -5) {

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
	 * Looks up the class "<package>.DeleteProvisionActivity" by name. If it is missing, an info
	 * dialog with flag 999 appears and only closes. Otherwise the class starts for a result
	 * carrying the service id and applet AID, which onActivityResult handles.
	 */
	final void doDeletePositiveClick() {
		if (deleteInfoDialog != null) {
			deleteInfoDialog.dismiss();
		}

		Class c = null;
		try {
			c = Class.forName(spService.getAppPackageName()
					+ ".DeleteProvisionActivity");
		} catch (ClassNotFoundException e) {
			showInfoDialog(R.string.can_not_find_plugin, 999, "");
			e.printStackTrace();
			return;
		}
		Intent intent = new Intent(this, c);
		intent.putExtra("AppID", spService.getServiceId());
		intent.putExtra("AID", spService.getAppletAid());
		Log.d(TAG, "传递的AppID" + spService.getServiceId());
		Log.d(TAG, "传递的AID" + spService.getAppletAid());
		startActivityForResult(intent, DELETE_REQUEST_CODE);
	}

	/**
	 * Sets isDownLoading before the request so that onResume does not reload during the install.
	 * The progress dialog stays until the install receiver fires.
	 */
	private void InstallUpdateApp() {

		isDownLoading = true;
		try {
			showProgressDialog(this, getString(R.string.progress_downloading));

			walletManager.requestInstallUpdateApp(this,
					spService.getAppDownloadUrl(), serviceId);

		} catch (DiskNotReadyException e) {
			dismissProgressDialog();
			// A storage that is not ready shows a notice that closes the screen when confirmed.
			showNoticeOneBtnDialog(getString(R.string.no_sdkard), true, false);
			e.printStackTrace();
		}

	}

	/**
	 * Stores the applet AID in the application as bytes before any branch runs.
	 */
	private void serviceManage() {

		application.setAid(HexString
				.hexStringToBytes(spService.getAppletAid()));

		// Services whose device-app flag is "Y" launch their installed app. Any other value starts
		// the package's MainActivity class directly.
		if (spService != null) {
			clickedBtn = Variables.CLICKED_BTN_TOPUP;
			if (spService != null
					&& spService.getSpDeviceAppUseYn().equals("Y")) {// spDeviceAppUseYn区分apk是否可用
				// isNeedUpgrade compares the installed package with the service's version name. An
				// upgrade shows the update dialog, with a mandatory or optional flag set by
				// getUpdateMandatoryYn. Otherwise the app launches directly.
				boolean isNeedUpgrade = isNeedUpgrade(
						spService.getAppPackageName(),
						spService.getAppVersionName());
				if (isNeedUpgrade) {

					if (spService.getUpdateMandatoryYn().equals("Y")) {
						showNoticeUpdateDialog(
								getString(R.string.dialog_button_name_confirm),
								getString(R.string.dialog_button_name_remove),
								spService.getAppVersionName(),
								spService.getAppversionDesc(),
								Variables.FLAG_MANDATORY_UPDATE_TOPUP_APP);

					} else {
						showNoticeUpdateDialog(
								getString(R.string.dialog_button_name_confirm),
								getString(R.string.dialog_button_name_remove),
								spService.getAppVersionName(),
								spService.getAppversionDesc(),
								Variables.FLAG_OPTIONAL_UPDATE_TOPUP_APP);
					}

				} else {
					// 不需要更新，直接执行
					excuteApp(".MainActivity");

				}

			} else {

				// This branch loads "<package>.MainActivity" by name. It broadcasts
				// "applyAppletFromUP" and starts that class with the service id and applet AID.
				Class c = null;
				try {
					c = Class.forName(spService.getAppPackageName()
							+ ".MainActivity");
				} catch (ClassNotFoundException e) {

					showInfoDialog(R.string.can_not_find_plugin, 999, "");

					return;
				}

				// 发添加applet广播

				Intent intent_home = new Intent();
				intent_home.setAction("applyAppletFromUP");
				sendBroadcast(intent_home);

				Intent intent1 = new Intent(this, c);
				intent1.putExtra("AppID", spService.getServiceId());
				Log.d(TAG, "AppID>>>>>>>>>>>>>>>>>>" + spService.getServiceId());
				intent1.putExtra("AID", spService.getAppletAid());

				startActivity(intent1);
			}
		}
	}

	/**
	 * A service app that is not installed brings up an offer to download it under
	 * FLAG_OPTIONAL_DOWN_SP_APP. An unregistered service shows an info dialog with flag 999, which
	 * only closes.
	 */
	private void excuteApp(String activityName) {
		try {
			walletManager.executeApp(spService, activityName);

		} catch (SpNotInstalledException e) {

			showNoticeTwoBtnDialog(
					getString(R.string.dialog_button_name_confirm),
					getString(R.string.dialog_button_name_remove), "",
					getString(R.string.dialog_content_3),
					FLAG_OPTIONAL_DOWN_SP_APP);

			e.printStackTrace();
		} catch (SpNotRegisteredException e) {
			showInfoDialog(R.string.can_not_find, 999, "");
			e.printStackTrace();
		}
	}

	/**
	 * Skipped while the screen is finishing. The flag is stored before the dialog is shown so the
	 * shared listener can read it. The dialog is not cancellable, so only its buttons close it.
	 */
	private void showNoticeUpdateDialog(String btn1, String btn2, String title,
			String content, int flag) {
		if (!isFinishing()) {

			currentDialgFlag = flag;

			noticeUpdateDialog = Dialogs.NoticeUpdateDialog.newInstance(btn1,
					btn2, title, content);

			noticeUpdateDialog
					.setNoticeDialogListener(noticeTwoBtnDialogListener);
			noticeUpdateDialog.setCancelable(false);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.add(noticeUpdateDialog, "INFO_DIALOG_TAG");
			// commitAllowingStateLoss lets the dialog be added even after the activity has saved
			// its state.
			fragmentTransaction.commitAllowingStateLoss();
		}

	}

	/**
	 * Also skipped once the fragment manager is destroyed. The message id, flag and third argument
	 * are passed into the fragment's arguments.
	 */
	private void showInfoDialog(int msg, int flag, String serviceId) {

		if (!isFinishing() && !getSupportFragmentManager().isDestroyed()) {
			infoDialog = InfoDialogFragment.newInstance(msg, flag, serviceId);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.add(infoDialog, "INFO_DIALOG_TAG");

			fragmentTransaction.commitAllowingStateLoss();
		}

	}

	private void showNoticeTwoBtnDialog(String btn1, String btn2, String title,
			String content, int flag) {
		if (!isFinishing()) {

			currentDialgFlag = flag;

			noticeTwoBtnDialog = Dialogs.NoticeTwoBtnDialog.newInstance(btn1,
					btn2, title, content);

			noticeTwoBtnDialog.setNoticeDialogListener(noticeTwoBtnDialogListener);
			noticeTwoBtnDialog.setCancelable(false);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.add(noticeTwoBtnDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Stores the finish and kill requests that noticeDialogListener acts on when the dialog is
	 * confirmed.
	 */
	private void showNoticeOneBtnDialog(String msg, boolean isFinish,
			boolean isKillProcess) {
		if (!isFinishing()) {

			isNeedFinish = isFinish;
			isNeedKillProcess = isKillProcess;

			noticeOneBtnDialog = Dialogs.NoticeOneBtnDialog.newInstance(
					getString(R.string.dialog_button_name_confirm), "", msg);

			noticeOneBtnDialog.setNoticeDialogListener(noticeDialogListener);
			noticeOneBtnDialog.setCancelable(false);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.add(noticeOneBtnDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}

	}

	/**
	 * Info dialog with one OK button. Its message id, flag and service id are kept in the
	 * arguments Bundle, so they are read back in onCreateDialog.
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

			// The cast means this fragment must be hosted by YiKaTongDetailActivity.
			View view = ((YiKaTongDetailActivity) getActivity()).getInflater()
					.inflate(R.layout.dialog_notice_with_one_button, null);

			TextView dialogContent = (TextView) view
					.findViewById(R.id.dialog_content);

			dialogContent.setText(msg);

			Button dialogOK = (Button) view.findViewById(R.id.button_dialog_ok);

			// OK forwards the stored flag and service id to the activity's doPositiveClick.
			// Closing the dialog is left to that method.
			dialogOK.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((YiKaTongDetailActivity) getActivity()).doPositiveClick(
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
	 * Position 0 is the delete item. It stores the AID, then starts the delete activity directly.
	 */
	@Override
	public void onItemClick(ActionItem item, int position) {
		switch (position) {
		case 0:
			application.setAid(HexString.hexStringToBytes(spService
					.getAppletAid()));
			doDeletePositiveClick();

			break;

		default:
			break;
		}

	}

	/**
	 * Two-button delete confirmation. OK starts the delete flow through doDeletePositiveClick, and
	 * Cancel dismisses the deleteInfoDialog field held by the activity.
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

			View view = ((YiKaTongDetailActivity) getActivity()).getInflater()
					.inflate(R.layout.dialog_notice_with_two_button, null);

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
					((YiKaTongDetailActivity) getActivity()).doDeletePositiveClick();
				}
			});
			dialogCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Cancel dismisses only through the activity's deleteInfoDialog field, so it
					// does nothing while that field is null.
					if (((YiKaTongDetailActivity) getActivity()).deleteInfoDialog != null) {
						((YiKaTongDetailActivity) getActivity()).deleteInfoDialog
								.dismiss();
					}
				}
			});

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			AlertDialog dialog = builder.create();

			dialog.show();
			dialog.setContentView(view);

			return dialog;
		}
	}

}
