/*
 * Shows the detail screen for one transit card service, named by the service_id intent extra. The
 * service record and its transit detail come from the local SPServiceManager store; a missing
 * transit detail is fetched remotely. GetDetailTast then reads the card number and balance from
 * the secure element and fills the description, call-centre line and event carousel. The
 * management button either launches a separately installed SP app, after a version check with
 * update dialogs, or starts an in-process plugin activity. Deleting from the title-bar popup runs
 * the SP app's DeleteProvisionActivity for a result, then CRS deactivation, an OTA
 * TerminateService call and an inbox sync before returning to MainActivity. Shared flag fields
 * carry state between the dialogs, the broadcast receiver and these callbacks.
 */
package cn.sysavex.wallet.home.servicedetail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import cn.sysavex.wallet.client.framework.api.AppStoreListener;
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
import cn.sysavex.wallet.client.framework.model.TransitDetail;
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
import java.util.Vector;

public class CommonTransitDetailActivity extends BaseActivity implements
		TitleBarView.OnTitleBarEventListener, TitlePopup.OnPopupItemOnClickListener {
	private static final String TAG = "CommonTransitDetailActivity";
	private static final int DEFAULT_ERROR_CODE = 0;
	public final short MAIN_CARD_PRIORITY = 1;
	public final short VOLATILE_PRIORITY = 0;
	public final short NORMAL_PRIORITY = 100;
	private final int FLAG_OPTIONAL_DOWN_SP_APP = 1;
	/**
	 * Divisor that sizes the square event thumbnails. For example, a 1080 px wide screen gives
	 * (int)(1080 / 3.5) = 308 px per item, so three and a half items fit across.
	 */
	private static final float INITIAL_ITEMS_COUNT = 3.5f;
	/**
	 * Set by showNoticeOneBtnDialog and read by noticeDialogListener, which finishes the screen on
	 * OK and resets this flag first.
	 */
	private boolean isNeedFinish = false;
	/**
	 * True from InstallUpdateApp until onActivityResult or the install receiver clears it. While
	 * true, onResume and the SETUI handler skip reloading the details.
	 */
	private boolean isDownLoading = false;
	/**
	 * Read together with isNeedFinish when the one-button dialog is confirmed; when both are set,
	 * killing the process takes precedence.
	 */
	private boolean isNeedKillProcess = false;
	private boolean isReceiverRegistered = false;
	/**
	 * Tells the shared two-button listener what its buttons mean. Each show method overwrites it,
	 * so only the most recently shown two-button or update dialog is honoured.
	 */
	private int currentDialgFlag = 0;
	/**
	 * Written by GetDetailTast on its worker thread and parsed in onPostExecute as a whole number
	 * of hundredths.
	 */
	private String balance = "0";
	private String cardNumber = "";
	private SpService spService;
	private TransitDetail transitDetail_;
	private SPServiceManager spServiceManager;
	private SEManager seManager;
	private WalletManager walletManager;
	private TitleBarView titleBarView;
	private TitlePopup titlePopup;
	private Button serviceManagementBtn;
	private RelativeLayout userGuide;
	private RelativeLayout merchantList;
	private TextView cardNumberTextView;
	private TextView balanceTextView;
	private WebView webviewDescription;
	private TextView callCenter;
	private String serviceId;
	/**
	 * Set to CLICKED_BTN_TOPUP by serviceManage. A successful install broadcast offers to open the
	 * app only when this matches.
	 */
	private int clickedBtn = 0;
	private ImageView detailImageView;
	private ImageLoader imageLoader;
	private SettingManager settingManager;
	public static final String PRIORITY = "priority";
	public static final String SERVICE_ID = "service_id";
	public static final String DELETE_RESULT = "result";
	public static final String SERVICE_DESC = "service_desc";
	/**
	 * Request code for the SP app's delete activity. Its result extra "result" is compared with
	 * DELETE_RESULT_SUCCESS in onActivityResult.
	 */
	public static final int DELETE_REQUEST_CODE = 2;
	public static final String DELETE_RESULT_SUCCESS = "01";
	public static final String DELETE_RESULT_FAIL = "02";
	private EventListResult eventListResult;
	/**
	 * Rebuilt on the main thread from the task's private list, so the carousel and this list
	 * always describe the same events.
	 */
	private List<Event> eventList = new ArrayList<Event>();
	private LinearLayout mCarouselContainer;
	/**
	 * Computed in onResume from the screen width and used for both sides of each carousel image.
	 */
	private int imageWidth = 0;

	private DialogFragment infoDialog;
	/**
	 * Package-private so the cancel button in DeleteInfoDialogFragment can reach it through the
	 * host activity.
	 */
	DialogFragment deleteInfoDialog;
	private Dialogs.NoticeOneBtnDialog noticeOneBtnDialog;
	private Dialogs.NoticeTwoBtnDialog noticeTwoBtnDialog;
	private Dialogs.NoticeUpdateDialog noticeUpdateDialog;

	/**
	 * Message code posted by fetchServiceDetail once a fetched transit detail has been stored.
	 */
	private static final int SETUI = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qingdao_tong_detail);

		// Adds this screen to the application's own activity list, kept by the application object.
		application.addActivity(CommonTransitDetailActivity.this);

		// Binds every view and listener. It must run before the button, title bar and
		// showDetailView below touch those views.
		init();

		// Get the OMA version
		String oma_version = Utils.getModelName();
		Log.d(TAG, "OMA version>>>>" + oma_version);

		walletManager = application.getWalletManager();
		seManager = application.getSEManager();
		settingManager = application.getSettingManager();
		initPopUpView();
		imageLoader = application.getImageLoader();
		spServiceManager = application.getSpServiceManager();

		// serviceId is an instance field, so each instance of this screen keeps its own. The OTA
		// listener reads it through CommonTransitDetailActivity.this.
		serviceId = getIntent().getStringExtra(SERVICE_ID);
		// Looks up the locally stored service with searchMySpApp(serviceId, 11). The checks below
		// treat null as not found.
		spService = getSpServiceDetail(serviceId);

		// Only services in the TRANSIT category get a transit detail. Other categories keep
		// transitDetail_ null, so the card number and balance are not read from the secure
		// element.
		if (spService != null
				&& spService.getServiceCategoryId().equals("TRANSIT")) {
			transitDetail_ = getTransitDetail(serviceId);
			// Not cached locally yet. fetchServiceDetail fetches it, stores it, and posts SETUI so
			// the same button and menu setup runs again later.
			if (transitDetail_ == null) {
				fetchServiceDetail();
			}
		}

		if (transitDetail_ != null) {
			String bName = transitDetail_.getButtonName();
			// A null button name hides the management button; any non-null name becomes its label.
			if (bName != null) {
				serviceManagementBtn.setText(bName);
				serviceManagementBtn.setVisibility(TextView.VISIBLE);
			} else
				serviceManagementBtn.setVisibility(TextView.GONE);

			String eDYN = transitDetail_.getEnableDeleteYN();
			// "Y" shows the More menu and "N" hides it. Null or any other value leaves the title
			// bar as the layout set it.
			if (eDYN != null) {
				if (eDYN.equals("Y"))
					titleBarView.showMore(true);
				else if (eDYN.equals("N"))
					titleBarView.showMore(false);
			}
		}

		showDetailView();

		setSessionOutListener();

	}

	/**
	 * Each outcome, success or any failure, dismisses the deleting progress and goes home. Once
	 * the local record is deleted, the screen leaves whatever the sync result.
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

	private NoticeDialogListener noticeDialogListener = new NoticeDialogListener() {

		@Override
		public void onPositiveClick() {

			if (noticeOneBtnDialog != null) {
				noticeOneBtnDialog.dismiss();
			}

			// Both flags are cleared before acting, so the next one-button dialog starts from its
			// own settings.
			if (isNeedKillProcess) {
				isNeedKillProcess = false;
				android.os.Process.killProcess(android.os.Process.myPid());
			} else {
				if (isNeedFinish) {
					isNeedFinish = false;

					finish();
				}
			}

		}

		@Override
		public void onNegativeClick() {
		}

	};

	/**
	 * Shared by the two-button notice and the update dialog. Both are dismissed because either one
	 * may be showing.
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

			// The optional download and both update flags all start an install.
			// FLAG_EXCUTE_TOPUP_APP opens the installed SP app's .MainActivity instead.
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

			// Declining an optional update still opens the installed app. Declining a mandatory
			// update or a download only closes the dialog.
			switch (currentDialgFlag) {
			case Variables.FLAG_OPTIONAL_UPDATE_TOPUP_APP:
				excuteApp(".MainActivity");
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume>>>>>>");
		// Skipped while an install is under way, so returning from the installer does not start a
		// second load with its own progress dialog.
		if (!isDownLoading) {
			showServiceDetail(spService);
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION");
		filter.addAction("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION");
		// The filter is rebuilt on every resume but registered only once. The receiver stays
		// registered while the screen is paused and is removed only in onDestroy.
		if (!isReceiverRegistered) {
			registerReceiver(receiver, filter);
			isReceiverRegistered = true;
		}

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The first GetDetailTast was queued above, but its onPostExecute runs on the main thread
		// after onResume returns, so this width is set before the carousel is built.
		imageWidth = (int) (metrics.widthPixels / INITIAL_ITEMS_COUNT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returning activity ends the download state, not only the delete request.
		isDownLoading = false;
		if (requestCode == DELETE_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				String result = data.getStringExtra(DELETE_RESULT);
				// Only DELETE_RESULT_SUCCESS continues; any other value, such as
				// DELETE_RESULT_FAIL, leaves the screen unchanged.
				if (result.equals(DELETE_RESULT_SUCCESS)) {
					showProgressDialog(this,
							getString(R.string.progress_deleting));
					// Not cancelable. The OTA listener or syncDataListener dismisses it once
					// termination finishes.
					mProgressDialog.setCancelable(false);
					// When the deleted service is the current main app, MAIN_APP_KEY is removed so
					// no main card remains set.
					if (spServiceManager.getMainApp() != null
							&& spServiceManager.getMainApp().getServiceId()
									.equals(serviceId)) {
						settingManager.remove("MAIN_APP_KEY");
					}

					// Writes subscription state 18 to the local record before deactivation;
					// updateAppletState returns an int that is only logged.
					spService.setServiceSubscriptionState((short) 18);
					int i = spServiceManager.updateAppletState(spService);

					Log.d(TAG, "修改一个状态>>>>>>>>>>>>" + i);

					// Both onSuccess and onFail continue to the OTA call, so termination is
					// requested whatever the CRS outcome.
					application
							.getSEManager()
							.getCrsManager()
							.deActivate(new CRSResultCallback() {

								@Override
								public void onSuccess() {
									callOtaProxy(spService);
								}

								@Override
								public void onFail(Object info) {
									callOtaProxy(spService);
								}
							}, spService);

				}
			}
		}
	}

	/**
	 * The listener is installed statically on OtaProxy before the thread starts, so the response
	 * is routed to this activity. The call itself runs on a new thread off the UI thread, asking
	 * for TerminateService with the service's id and version.
	 */
	private void callOtaProxy(SpService spService) {
		OtaProxy.setListener(otaResponseListener);

		final SpService sp = spService;
		new Thread(new Runnable() {

			@Override
			public void run() {
				OtaProxy.excute(
						CommonTransitDetailActivity.this,
						"TerminateService",
						"",
						sp.getServiceId(),
						sp.getServiceVersion(),
						String.valueOf(0),
						null,
						"https://wallet.example:8643/otaservice/service/seram");

				Log.d(TAG,
						"OtaProxyParam>>>>>>>>>>>serviceId:"
								+ sp.getServiceId() + ">>serviceVersion:"
								+ sp.getServiceVersion()
								+ "URL:https://wallet.example:8643/otaservice/service/seram");
			}
		}).start();
	}

	private OtaResponseListener otaResponseListener = new OtaResponseListener() {

		@Override
		public void onReceivedMessage(String message, int resultFlag) {

			// Dismissed first for every result flag, so values not handled below still clear the
			// deleting progress.
			dismissProgressDialog();

			Log.d(TAG, "onReveivedMessage>>>>>>>>>" + message);
			// The failure flags -1, -2, -4 and -5 show ota_delete_fail. The message travels in the
			// dialog's serviceId argument, which doPositiveClick does not read for non-zero flags.
			// Flag 0 deletes the local record and syncs, and any other flag only logs.
			switch (resultFlag) {
			case -5:
				showInfoDialog(R.string.ota_delete_fail, -5, message);
				break;
			case -4:
				showInfoDialog(R.string.ota_delete_fail, -4, message);
				break;
			case -2:
				showInfoDialog(R.string.ota_delete_fail, -2, message);
				break;
			case -1:
				showInfoDialog(R.string.ota_delete_fail, -1, message);
				break;
			case 0:
				hadleOtaResult(CommonTransitDetailActivity.this.serviceId, 0);
				break;

			default:
				break;
			}
		}

		@Override
		public void onChangedProvisioningStatus(String arg0, int arg1) {

			// Provisioning status changes are only logged; no case acts on them.
			Log.d(TAG, "OTAPROXY>>onChanged>>>>>>>" + arg0 + "arg1:" + arg1);
			switch (arg1) {
			case 0:

				break;
			case 1:

				break;
			case 2:

				break;
			default:
				break;
			}
		}

	};

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Cleared for every matching broadcast, even one for another service, before the
			// filter below.
			isDownLoading = false;
			dismissProgressDialog();
			String actionName = intent.getAction();
			String packageName = intent
					.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_PACKACE_NAME");
			String serviceId = intent
					.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_APP_ID");

			Log.d(TAG, "actionName>>>>>>>>>>>>" + actionName + ">>packageName>>>>>>>>>>>>"
					+ packageName);

			Log.d(TAG, "spServiceID>>>>>>" + spService.getServiceId());

			// A match on either the package name or the service id is enough to treat the
			// broadcast as being for this card.
			if ((packageName != null && packageName.equals(spService
					.getAppPackageName()))
					|| (serviceId != null && serviceId.equals(spService
							.getServiceId()))) {

				if (actionName.equals("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION")) {
					String result = intent
							.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT");

					// A "success" result offers to open the app only after a top-up click. Any
					// other installed result, including a missing extra, shows dialog_content_4
					// and finishes the screen on OK.
					if (result != null && result.equals("success")) {
						Log.d(TAG, "receiver>>>>success");
						if (clickedBtn == Variables.CLICKED_BTN_TOPUP) {
							showNoticeTwoBtnDialog(
									getString(R.string.dialog_button_name_confirm),
									getString(R.string.dialog_button_name_remove),
									"",
									getString(R.string.dialog_content_5), Variables.FLAG_EXCUTE_TOPUP_APP);
						}
					} else {
						showNoticeOneBtnDialog(
								getString(R.string.dialog_content_4), true,
								false);

					}

				} else if (actionName.equals("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION")) {
					// During installation only an explicit "fail" is reported. Other interim
					// results are ignored.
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guarded because onResume may not have run before destruction, and unregistering an
		// unknown receiver throws.
		if (isReceiverRegistered) {
			unregisterReceiver(receiver);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns the service id as RESULT_OK and finishes, the same as the title bar's back
		// button; super still handles the key afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra(SERVICE_ID, spService.getServiceId());
			setResult(RESULT_OK, intent);
			finish();

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The int cast truncates toward zero: at 420 dpi, 5 dp is 13.125 and becomes 13 px.
	 */
	public int convertDpToPixel(int dp) {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Pixels per dp is densityDpi over 160. For example, 320 dpi gives 2,
		// so 5 dp becomes 10 px.
		int px = (int) (dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
		return px;
	}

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

		serviceManagementBtn = (Button) findViewById(R.id.button_service_detail_top_up);
		serviceManagementBtn.setOnClickListener(onClickListener);

		Drawable line1 = findViewById(R.id.button_service_detail_guide)
				.getBackground();
		Drawable line2 = findViewById(R.id.button_service_detail_merchant_list)
				.getBackground();

		// Sets the background drawables of the guide and merchant rows to an alpha of 40 out of
		// 255.
		line1.setAlpha(40);
		line2.setAlpha(40);

		userGuide = (RelativeLayout) findViewById(R.id.button_service_detail_guide);
		userGuide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CommonTransitDetailActivity.this,
						ServiceGuideActivity.class);
				// The guide screen receives the service's help URL; showDetailView makes this row
				// visible only when that URL is non-empty.
				intent.putExtra("user_guide_url", spService.getHelpUrl());
				startActivity(intent);
			}
		});

		merchantList = (RelativeLayout) findViewById(R.id.button_service_detail_merchant_list);
		merchantList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CommonTransitDetailActivity.this,
						MerchantListActivity.class);
				// The merchant list is keyed by this service's id.
				intent.putExtra("service_detail_merchant_list_service_id",
						spService.getServiceId());
				startActivity(intent);
			}
		});

		mCarouselContainer = (LinearLayout) findViewById(R.id.carousel);

	}

	/**
	 * ImageLoader loads the detail image by URL into the header view. The guide row is made
	 * visible only for a non-null, non-empty help URL; otherwise it keeps its layout visibility.
	 */
	public void showDetailView() {
		imageLoader
				.displayImage(spService.getAppDetailImageUrl(), detailImageView);
		if (!(spService.getHelpUrl() == null || spService.getHelpUrl().equals(""))) {
			userGuide.setVisibility(View.VISIBLE);
		}

	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Utils.isFastDoubleClick filters rapid repeat taps, so a double tap does not launch
			// the SP app or plugin twice.
			if (!Utils.isFastDoubleClick()) {
				switch (v.getId()) {
				case R.id.button_service_detail_top_up:
					serviceManage();
					break;

				default:
					break;
				}

			}
		}
	};

	/**
	 * Only result 0 acts: the local service record is deleted before the inbox sync, and
	 * syncDataListener then always navigates home.
	 */
	private void hadleOtaResult(String serviceId, int resultFlag) {

		// OTA call successfully
		if (resultFlag == 0) {
			// to delete the SP from local database
			spServiceManager.deleteSpservice(serviceId);
			// to get new SP list and update the home page

			walletManager.syncInbox(syncDataListener);

		}
	}

	/**
	 * Broadcasts "applyAppletFromUP", then picks MainActivity's action. For example, if the
	 * remaining list holds a Payments service in state 16 and no main app is set, the action is
	 * sp_delete_main_card. With a main app set, with no such service, or with an empty or null
	 * list, it is sp_delete_normal_card.
	 */
	public void displayHome() {

		Intent intent_home = new Intent();
		intent_home.setAction("applyAppletFromUP");
		sendBroadcast(intent_home);

		Intent intent = new Intent(CommonTransitDetailActivity.this,
				MainActivity.class);

		List<SpService> spList = application.getSpServiceManager()
				.getMySpAppList("ALL", (byte) 3);
		boolean isPaymentCard = false;
		if (spList != null && spList.size() != 0) {
			for (SpService spService : spList) {
				if (spService.getServiceSubscriptionState() == 16
						&& spService.getServiceCategoryId().equalsIgnoreCase(
								"Payments")) {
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

		// CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward and removes the
		// activities above it, then this screen finishes.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP

		| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	private SpService getSpServiceDetail(String serviceId) {
		return application.getSpServiceManager().searchMySpApp(serviceId,
				11);

	}

	private TransitDetail getTransitDetail(String serviceId) {
		// A null return means the detail is not cached locally; onCreate then calls
		// fetchServiceDetail.
		SPServiceManager spServiceManager = application.getSpServiceManager();
		return spServiceManager.searchMyTransitDetail(serviceId);
	}

	private void showServiceDetail(SpService spService) {
		// A fresh task is created on every call because an AsyncTask instance can execute only
		// once. The task reads the activity's fields rather than its argument.
		GetDetailTast mGetDetailTast = new GetDetailTast();
		mGetDetailTast.execute(new String[] { null, null, null });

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
		Intent intent = new Intent(CommonTransitDetailActivity.this,
				InboxActivity.class);
		startActivity(intent);

	}

	@Override
	public void onRegionClicked(View sourceView) {
	}

	@Override
	public void onMoreClicked(View sourceView) {
		// Shows the popup anchored to the More button; its single delete item is handled in
		// onItemClick.
		titlePopup.show(sourceView);

	}

	@Override
	public LayoutInflater getInflater() {
		return application.getInflater();
	}

	@Override
	public void onRefreshClicked(View sourceView) {
	}

	private void initPopUpView() {
		titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// The only action, so it sits at position 0, which onItemClick maps to deletion.
		titlePopup.addAction(new ActionItem(this,
				getString(R.string.service_detail_popup_delete),
				R.drawable.delete_icon));

		titlePopup.setItemOnClickListener(this);
	}

	/**
	 * Called from InfoDialogFragment's OK button. Flag 0 deletes and syncs; the OTA failure flags
	 * return to MainActivity with the normal-card action. Other flags, such as 999 for a missing
	 * plugin, only dismiss the dialog and stay here.
	 */
	final void doPositiveClick(int flag, String serviceId) {
		if (infoDialog != null) {
			infoDialog.dismiss();
		}
		if (flag == 0) {
			hadleOtaResult(serviceId, flag);
		} else if (flag == -1
				|| flag == -2
				|| flag == -4
				|| flag == -5) {
			Intent intent_home = new Intent();
			intent_home.setAction("applyAppletFromUP");
			sendBroadcast(intent_home);
			Intent intent = new Intent(CommonTransitDetailActivity.this,
					MainActivity.class);
			intent.setAction("cn.sysavex.wallet.sp_delete_normal_card");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP

			| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			Log.d(TAG, "离开时的状态>>>>>>" + spService.getAppState());
			finish();
		}
	}

	final void doDeletePositiveClick() {
		if (deleteInfoDialog != null) {
			deleteInfoDialog.dismiss();
		}
		Log.e(TAG, "spservice.pN is : " + spService.getAppPackageName());
		try {
			// Targets the SP app explicitly: package "a.b" gives component
			// "a.b.DeleteProvisionActivity". The result comes back in onActivityResult under
			// DELETE_REQUEST_CODE.
			Intent intent = new Intent();
			ComponentName componentName = new ComponentName(
					spService.getAppPackageName(), spService
							.getAppPackageName()
							+ ".DeleteProvisionActivity");
			intent.setComponent(componentName);
			intent.putExtra("AppID", spService.getServiceId());
			intent.putExtra("AID", spService.getAppletAid());
			Log.d(TAG, "传递的AppID" + spService.getServiceId());
			Log.d(TAG, "传递的AID" + spService.getAppletAid());
			startActivityForResult(intent, DELETE_REQUEST_CODE);
			Log.d(TAG, "executeApp>> start SP activity");
		} catch (ActivityNotFoundException anfe) {
			// When the SP app is not installed, this dialog offers a download. Its positive click
			// reaches InstallUpdateApp through FLAG_OPTIONAL_DOWN_SP_APP.
			showNoticeTwoBtnDialog(
					getString(R.string.dialog_button_name_confirm),
					getString(R.string.dialog_button_name_remove), "",
					getString(R.string.dialog_content_3),
					FLAG_OPTIONAL_DOWN_SP_APP);
			anfe.printStackTrace();
		}

	}

	private void InstallUpdateApp() {
		// Set before the request so the onResume that follows the installer does not reload the
		// details. The receiver or onActivityResult clears it and dismisses the progress.
		isDownLoading = true;
		try {
			showProgressDialog(this, getString(R.string.progress_downloading));
			walletManager
					.requestInstallUpdateApp(this,
							spService.getAppDownloadUrl(), serviceId);
		} catch (DiskNotReadyException e) {
			dismissProgressDialog();
			// Without a ready disk the error dialog finishes the screen when confirmed.
			showNoticeOneBtnDialog(getString(R.string.no_sdkard), true, false);
			e.printStackTrace();
		}
	}

	private void serviceManage() {
		Class<?> clazz;
		// The applet AID is decoded from hex and stored on the application before either launch
		// path runs.
		application.setAid(HexString.hexStringToBytes(spService.getAppletAid()));
		if (spService != null) {
			// "Y" means the card is served by a separately installed SP app. Its installed version
			// is checked against the listed one before launch. Otherwise a plugin activity starts.
			clickedBtn = Variables.CLICKED_BTN_TOPUP;
			if (!(spService == null || !spService.getSpDeviceAppUseYn()
					.equals("Y"))) {
				// isNeedUpgrade is given the package name and the listed version name. A mandatory
				// update and an optional one differ only in the flag, which decides what declining
				// does.
				if (isNeedUpgrade(spService.getAppPackageName(),
						spService.getAppVersionName())) {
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
				// The plugin path loads packageName + ".MainActivity" as a class in this process.
				// If it is missing, the 999 info dialog only closes when confirmed.
				try {
					clazz = Class.forName(spService.getAppPackageName()
							+ ".MainActivity");
				} catch (ClassNotFoundException e1) {
					showInfoDialog(R.string.can_not_find_plugin, 999, "");
					return;
				}
				Intent intent_home = new Intent();
				intent_home.setAction("applyAppletFromUP");
				sendBroadcast(intent_home);
				Intent intent = new Intent(CommonTransitDetailActivity.this,
						clazz);
				// The plugin receives the service id as AppID and the applet AID as AID, the same
				// extras the delete activity gets.
				intent.putExtra("AppID", spService.getServiceId());
				Log.d(TAG, "AppID>>>>>>>>>>>>>>>>>>" + spService.getServiceId());
				intent.putExtra("AID", spService.getAppletAid());
				startActivity(intent);
			}
		}
	}

	private void excuteApp(String activityName) {
		try {
			// Not installed leads to the download offer; installed but not registered shows the
			// plugin-not-found notice.
			walletManager.executeApp(spService, activityName);
		} catch (SpNotInstalledException e) {
			showNoticeTwoBtnDialog(
					getString(R.string.dialog_button_name_confirm),
					getString(R.string.dialog_button_name_remove), "",
					getString(R.string.dialog_content_3),
					FLAG_OPTIONAL_DOWN_SP_APP);
			e.printStackTrace();
		} catch (SpNotRegisteredException e) {
			showInfoDialog(R.string.can_not_find_plugin, 999, "");
			e.printStackTrace();
		}

	}

	private void showNoticeUpdateDialog(String btn1, String btn2, String title,
			String content, int flag) {
		// Skipped while finishing. The flag is stored before the dialog can be clicked.
		// commitAllowingStateLoss lets the dialog be added even after state was saved, for example
		// from the broadcast receiver while paused.
		if (!isFinishing()) {
			currentDialgFlag = flag;

			noticeUpdateDialog = Dialogs.NoticeUpdateDialog.newInstance(btn1,
					btn2, title, content);
			noticeUpdateDialog.setNoticeDialogListener(noticeTwoBtnDialogListener);
			noticeUpdateDialog.setCancelable(false);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();

			fragmentTransaction.add(noticeUpdateDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();

		}
	}

	private void showInfoDialog(int msgResId, int flag, String serviceId) {

		// Also checks that the fragment manager is not destroyed, because committing to a
		// destroyed manager throws. This path is reached from the OTA and CRS callbacks.
		if (!isFinishing() && !getSupportFragmentManager().isDestroyed()) {
			infoDialog = InfoDialogFragment.newInstance(msgResId, flag,
					serviceId);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.add(infoDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	private void showNoticeTwoBtnDialog(String btn1, String btn2, String title,
			String content, int flag) {
		// Same pattern as the update dialog: store the flag, show it non-cancelable, and allow
		// state loss. All these dialogs share the tag "INFO_DIALOG_TAG".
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

	private void showNoticeOneBtnDialog(String msg, boolean isFinish,
			boolean isKillProcess) {
		if (!isFinishing()) {

			// These values are stored in fields because noticeDialogListener reads them only when
			// OK is pressed.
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

	@Override
	public void onItemClick(ActionItem item, int position) {

		// Position 0 is the delete item. It goes straight to the SP app's delete activity, with no
		// confirmation dialog in between.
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
	 * The message id, flag and service id are kept in the arguments bundle, so they survive
	 * fragment recreation. The host is cast to this activity, so the fragment must be shown only
	 * from here.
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
			View view = ((CommonTransitDetailActivity) getActivity())
					.getInflater().inflate(
							R.layout.dialog_notice_with_one_button, null);
			TextView dialogContent = (TextView) view
					.findViewById(R.id.dialog_content);
			dialogContent.setText(msg);

			Button dialogOK = (Button) view.findViewById(R.id.button_dialog_ok);

			dialogOK.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					((CommonTransitDetailActivity) getActivity())
							.doPositiveClick(flag, serviceId);
				}
			});

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			AlertDialog dialog = builder.create();
			// show() runs first so the AlertDialog installs its own layout; setContentView then
			// replaces that layout with the inflated view. In the reverse order, the builder's
			// layout would overwrite it.
			dialog.show();
			dialog.setContentView(view);

			return dialog;
		}

	}

	/**
	 * The two-button variant: OK starts the SP delete flow and Cancel dismisses the activity's
	 * deleteInfoDialog when it is set.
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

			View view = ((CommonTransitDetailActivity) getActivity())
					.getInflater().inflate(
							R.layout.dialog_notice_with_two_button, null);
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
					((CommonTransitDetailActivity) getActivity())
							.doDeletePositiveClick();

				}
			});

			dialogCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Goes through the host's field rather than this fragment, so it acts only
					// when deleteInfoDialog references the shown dialog.
					if (((CommonTransitDetailActivity) getActivity()).deleteInfoDialog != null) {
						((CommonTransitDetailActivity) getActivity()).deleteInfoDialog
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

	/**
	 * Requests the service detail remotely. Only the two-argument onDetail stores anything; error
	 * callbacks just dismiss any progress.
	 */
	private void fetchServiceDetail() {

		SPServiceManager spAppManager = application.getSpServiceManager();
		spAppManager.getServiceDetail(serviceId, new AppStoreListener() {

			@Override
			public void onDetail(SpService app) {

			}

			@Override
			public void onDetail(SpService app, TransitDetail transitDetail) {

				transitDetail_ = transitDetail;

				// A non-null detail is inserted locally together with spService, so the next visit
				// finds it through getTransitDetail. SETUI is then posted, so the views update on
				// the handler's thread.
				if (transitDetail_ != null) {
					long rownum_td = application.getSpServiceManager()
							.getDatabase()
							.insert(spService, transitDetail_);
					Log.d(TAG, "addNewTD>> rownum_td:" + rownum_td);
					commonTDHandler.sendEmptyMessage(SETUI);
				}

			}

			@Override
			public void onList(Vector<SpService> apps) {

			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				dismissProgressDialog();

			}

			@Override
			public void onNoNetwork() {
				dismissProgressDialog();

			}

			@Override
			public void onNoResponse() {
				dismissProgressDialog();

			}

			@Override
			public void onNoAuthorized() {
				dismissProgressDialog();

			}

			@Override
			public void onSessionTimeOut() {
				dismissProgressDialog();

			}

		});

	}

	/**
	 * Created with the no-argument Handler while the activity is constructed, so it runs on the
	 * main looper. SETUI repeats onCreate's button and menu setup and reloads the details unless a
	 * download is active.
	 */
	Handler commonTDHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String bName = null;
			String eDYN = null;

			switch (msg.what) {
			case SETUI:

				if (transitDetail_ != null) {

					Log.d(TAG, "addNewTD>> SETUI");
					bName = transitDetail_.getButtonName();
					if (bName != null) {
						serviceManagementBtn.setText(bName);
						serviceManagementBtn.setVisibility(TextView.VISIBLE);
					} else
						serviceManagementBtn.setVisibility(TextView.GONE);

					eDYN = transitDetail_.getEnableDeleteYN();
					if (eDYN != null) {
						if (eDYN.equals("Y"))
							titleBarView.showMore(true);
						else if (eDYN.equals("N"))
							titleBarView.showMore(false);
					}

					if (!isDownLoading) {
						showServiceDetail(spService);
					}

				}
				break;
			}
		}

	};

	/**
	 * Events are collected into taskEvents on the worker thread and copied into eventList only in
	 * onPostExecute, so the shared list and the views change only on the main thread.
	 */
	private class GetDetailTast extends AsyncTask<String, String, String> {

		private final List<Event> taskEvents = new ArrayList<Event>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(CommonTransitDetailActivity.this,
					getString(R.string.progress_loading));
			// Clears the old carousel before loading, so stale events are not shown during the
			// progress dialog.
			mCarouselContainer.removeAllViews();
			eventList.clear();

		}

		@Override
		protected String doInBackground(String... args) {

			// get the events list
			eventListResult = spServiceManager
					.getServiceDetailNewEvent(serviceId);
			// Events are accepted only when the result code is 0; any other code or a null result
			// leaves the carousel empty.
			if (eventListResult != null
					&& eventListResult.getResult().getCode() == 0) {
				taskEvents.addAll(eventListResult.getEvent());
			}

			try {
				// The card number and balance are read with the value 21 and the applet AID. Any
				// exception is swallowed, leaving the previous values, initially "" and "0".
				if (transitDetail_ != null) {
					cardNumber = seManager.getCardNumber(21,
							spService.getAppletAid(), transitDetail_);
					balance = seManager.getBalance(21,
							spService.getAppletAid(), transitDetail_);
					Log.e(TAG, "cardNumber is : " + cardNumber
							+ " , balance is :　" + balance);
				}
			} catch (Exception e) {
				e.printStackTrace();

			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			// get the card number
			cardNumberTextView.setText(getString(R.string.service_detail_my_card_number)
					+ "  " + cardNumber);

			// get the balance
			double mbalance = 0;
			// The balance string is taken as hundredths: "1234" becomes 12.34 and is shown as
			// "12.34". A null or empty string shows 0.00.
			if (balance != null && !balance.equals("")) {
				mbalance = Integer.parseInt(balance) / 100.0;
			}
			balanceTextView.setText(getString(R.string.service_detail_balance)
					+ "  " + String.format("%.2f", mbalance)
					+ getString(R.string.service_detail_yuan));

			// get the service description
			String data = spService.getServiceDesc();

			// The description is base64-encoded because plain loadData treats characters such as
			// '#' and '%' specially; base64 passes the UTF-8 HTML through unchanged.
			String base64 = null;
			try {
				base64 = Base64.encodeToString(data.getBytes("UTF-8"),
						Base64.DEFAULT);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			webviewDescription.loadData(base64, "text/html; charset=utf-8",
					"base64");

			// get the call center number
			callCenter.setText(getString(R.string.call_center) + "  "
					+ spService.getCallCenterTel());

			// get the events
			mCarouselContainer.removeAllViews();
			// Cleared again here because onResume and SETUI can each start a task. The last task
			// to finish replaces the carousel instead of adding to it.
			eventList.clear();
			eventList.addAll(taskEvents);
			if (eventList != null && eventList.size() > 0) {
				for (int i = 0; i < eventList.size(); i++) {
					final Event eventItem;
					ImageView imageItem = new ImageView(
							CommonTransitDetailActivity.this);
					eventItem = eventList.get(i);
					imageLoader.displayImage(eventItem.getIconImageUrl(),
							imageItem);

					// Each thumbnail is an imageWidth square with a 5 dp right margin between
					// items.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth,
							imageWidth);
					params.setMargins(0, 0, convertDpToPixel(5), 0);

					imageItem.setLayoutParams(params);
					imageItem.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// eventItem is a final local per iteration, so each listener opens its
							// own event's id, name and province code.
							String enentId = eventItem.getEventId();
							String eventName = eventItem.getEventName();
							String provinceCd = eventItem.getProvinceCd();
							Intent intent = new Intent(
									CommonTransitDetailActivity.this,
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

			// Dismissed only after all fields and the carousel are filled, so the user does not
			// see a partly built screen.
			dismissProgressDialog();

		}
	}
};
