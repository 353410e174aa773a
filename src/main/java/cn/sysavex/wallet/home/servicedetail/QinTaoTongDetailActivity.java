/*
 * Shows one wallet service's detail screen: card number and balance read from the secure element,
 * an HTML description, the call-center number and a carousel of event images, all filled by a
 * background task that starts on every resume unless a download is under way. The top-up button
 * decides whether the service's companion app must be downloaded or upgraded, then launches it
 * through the wallet manager or starts the in-app plugin activity; install outcomes come back as
 * broadcasts and lead to follow-up dialogs. Unsubscribing runs as a chain: the popup item starts
 * the plugin's delete activity for a result, a success result marks and persists the service
 * state, deactivates it through the CRS manager and calls the OTA proxy on a worker thread, and an
 * OTA code of 0 deletes the service locally and syncs the inbox. Shared fields such as
 * isDownLoading, clickedBtn and currentDialgFlag carry state between these asynchronous steps and
 * the dialog listeners that finish them.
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

/**
 * Implements the title bar and popup listener interfaces so that back, inbox, more and popup-item
 * events are delivered straight to this activity.
 */
public class QinTaoTongDetailActivity extends BaseActivity implements TitleBarView.OnTitleBarEventListener,
		TitlePopup.OnPopupItemOnClickListener {

	private final static String TAG = "QinTaoTongDetailActivity";

	/**
	 * Intent extra key: onCreate reads the service id from it, and the back paths return the id
	 * under the same key with RESULT_OK.
	 */
	public final static String SERVICE_ID = "service_id";

	public final static String SERVICE_DESC = "service_desc";

	public final static String PRIORITY = "priority";
	public final short MAIN_CARD_PRIORITY = 1;
	public final short VOLATILE_PRIORITY = 0;
	public final short NORMAL_PRIORITY = 100;
	/**
	 * Stored in currentDialgFlag when the companion app is not installed, so that confirming in
	 * noticeTwoBtnDialogListener starts the download; as a case label it must differ from the
	 * Variables flags in the same switch.
	 */
	private final int FLAG_OPTIONAL_DOWN_SP_APP = 1;

	/**
	 * Each instance of this screen keeps its own value; its onCreate decides which service the
	 * OTA result handler and the detail task act on.
	 */
	private String serviceId;
	/**
	 * Set by showNoticeOneBtnDialog and reset when noticeDialogListener consumes it, so a later
	 * one-button dialog does not finish the screen unless it asks to.
	 */
	private boolean isNeedFinish = false;
	/**
	 * Becomes true in InstallUpdateApp and false when an install broadcast or any activity result
	 * arrives; while it is true, onResume does not start another detail load behind the download
	 * progress dialog.
	 */
	private boolean isDownLoading = false;
	/**
	 * Checked before isNeedFinish in the one-button listener; every call to showNoticeOneBtnDialog
	 * in this class passes false.
	 */
	private boolean isNeedKillProcess = false;
	/**
	 * Tells the shared two-button listener which question it is answering; both
	 * showNoticeUpdateDialog and showNoticeTwoBtnDialog overwrite it, so the most recently shown
	 * dialog decides what a click does.
	 */
	private int currentDialgFlag = 0;

	private RelativeLayout userGuide;
	private RelativeLayout merchantList;
	private Button serviceManagementBtn;
	private TextView cardNumberTextView;
	private TextView balanceTextView;
	private TextView callCenter;
	private ImageView detailImageView;
	private WebView webviewDescription;
	private SpService spService;
	private SPServiceManager spServiceManager;
	private ImageLoader imageLoader;
	private TitleBarView titleBarView;
	private TitlePopup titlePopup;
	/**
	 * Holds the balance text in hundredths. If a read throws, it keeps its previous value, so the
	 * first load shows 0.00.
	 */
	private String balance = "0";
	private String cardNumber = "";
	private DialogFragment infoDialog;
	/**
	 * Package-private so the static DeleteInfoDialogFragment can dismiss it through getActivity().
	 */
	DialogFragment deleteInfoDialog;

	private Dialogs.NoticeOneBtnDialog noticeOneBtnDialog;
	private Dialogs.NoticeTwoBtnDialog noticeTwoBtnDialog;
	private Dialogs.NoticeUpdateDialog noticeUpdateDialog;
	private SEManager seManager;
	/**
	 * Set only by serviceManage; the install-success broadcast offers to open the app only when it
	 * matches, so an install that finishes without a top-up click shows no dialog.
	 */
	private int clickedBtn = 0;
	private SettingManager settingManager;
	private WalletManager walletManager;
	/**
	 * The plugin delete activity returns its outcome under this key; onActivityResult continues
	 * only for DELETE_REQUEST_CODE, RESULT_OK and DELETE_RESULT_SUCCESS together.
	 */
	public final static String DELETE_RESULT = "result";
	public final static String DELETE_RESULT_SUCCESS = "01"; // 退订成功
	public final static String DELETE_RESULT_FAIL = "02"; // 退订失败
	public final static int DELETE_REQUEST_CODE = 2;

	/**
	 * Each carousel square is the screen width divided by this value; a 1080 px wide screen gives
	 * 1080 / 3.5 = 308.57, truncated to 308 px, so three and a half items fit.
	 */
	private final static float INITIAL_ITEMS_COUNT = 3.5f;
	private LinearLayout mCarouselContainer;
	private List<Event> eventList = new ArrayList<Event>();

	private EventListResult eventListResult;
	/**
	 * Set in onResume after the task is started. This still works because onPostExecute runs as a
	 * later main-thread message, after onResume has returned.
	 */
	private int imageWidth = 0;

	// every sync outcome leads back to the home screen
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
	 * Order matters: init binds the views and spService must be looked up before showDetailView
	 * uses both. The receiver registered at the end stays registered until onDestroy, so install
	 * results reach this screen even while another activity is in front.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qingdao_tong_detail);
		application.addActivity(this);
		init();
		String modelName = Utils.getModelName();
		Log.d(TAG, "OMA version>>>>" + modelName);
		walletManager = application.getWalletManager();
		seManager = application.getSEManager();
		settingManager = application.getSettingManager();
		initPopUpView();
		imageLoader = application.getImageLoader();
		spServiceManager = application.getSpServiceManager();
		serviceId = getIntent().getStringExtra(SERVICE_ID);
		spService = getSpServiceDetail(serviceId);
		showDetailView();
		setSessionOutListener();
		// INSTALLED carries the final install result and INSTALL reports a failed request; the
		// receiver handles each action differently.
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
		// Runs on every resume, including the return from the plugin, guide or event screens, so
		// the balance and events reflect anything changed there.
		if (!isDownLoading) {
			showServiceDetail(spService);
		}
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		imageWidth = (int) (metrics.widthPixels / INITIAL_ITEMS_COUNT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cleared for any returned request, not only the delete request, because returning from
		// another activity ends any pending download wait.
		isDownLoading = false;
		if (requestCode == DELETE_REQUEST_CODE && resultCode == RESULT_OK && data.getStringExtra(DELETE_RESULT).equals(DELETE_RESULT_SUCCESS)) {
			showProgressDialog(this, getString(R.string.progress_deleting));
			// Not cancelable, because the progress dialog is dismissed only when the OTA listener
			// answers.
			mProgressDialog.setCancelable(false);
			// 退订的是主app，清空预先设置
			if (spServiceManager.getMainApp() != null && spServiceManager.getMainApp().getServiceId().equals(serviceId)) {
				settingManager.remove("MAIN_APP_KEY");
			}
			// The new state is stored before deactivation and the OTA call, so it persists even if
			// those later steps fail; updateAppletState's return value is only logged.
			spService.setServiceSubscriptionState((short) 0x12);
			int i = spServiceManager.updateAppletState(spService);
			Log.d(TAG, "修改一个状态>>>>>>>>>>>>"+i);
			// Both callbacks continue to callOtaProxy, so a failed CRS deactivation does not stop
			// the OTA termination request.
			application.getSEManager().getCrsManager().deActivate(new CRSResultCallback() {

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

	/**
	 * Sets the static listener first so the answer reaches otaResponseListener, then runs the
	 * blocking excute call on a new thread to keep it off the main thread.
	 */
	private void callOtaProxy(SpService spService) {
		OtaProxy.setListener(otaResponseListener);
		new Thread(new Runnable() {
			public void run() {
				OtaProxy.excute(QinTaoTongDetailActivity.this, "TerminateService", "", spService.getServiceId(), spService.getServiceVersion(), "0", null,
						"https://ota.example:8643/tsm/service/seram");
				Log.d(TAG, "OtaProxyParam>>>>>>>>>>>serviceId:" + spService.getServiceId() + ">>serviceVersion:" + spService.getServiceVersion()
						+ "URL:https://ota.example:8643/tsm/service/seram");
			}
		}).start();
	}

	/**
	 * Reacts only to broadcasts that name this screen's service, either by package name or by
	 * service id; because && binds tighter than ||, either match is enough.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Clears the download state and progress dialog for every broadcast received, before
			// the service match is checked.
			isDownLoading = false;
			dismissProgressDialog();
			String actionName = intent.getAction();
			String packageName = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_PACKACE_NAME");
			String serviceId = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_APP_ID");
			Log.d(TAG, "actionName>>>>>>>>>>>>" + actionName + ">>packageName>>>>>>>>>>>>" + packageName);
			Log.d(TAG, "spServiceID>>>>>>"+spService.getServiceId());
			if (packageName != null && packageName.equals(spService.getAppPackageName()) || serviceId != null && serviceId.equals(spService.getServiceId())) {
				if (actionName.equals("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION")) {
					String result = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT");
					// Success offers to open the app only after a top-up click; any other result
					// shows the failure dialog, whose confirm finishes this screen because
					// isFinish is true.
					if (result != null && result.equals("success")) {
						Log.d(TAG, "receiver>>>>success");
						if (clickedBtn == Variables.CLICKED_BTN_TOPUP) {
							showNoticeTwoBtnDialog(getString(R.string.dialog_button_name_confirm), getString(R.string.dialog_button_name_remove), "",
									getString(R.string.dialog_content_5), Variables.FLAG_EXCUTE_TOPUP_APP);
						}
					} else {
						showNoticeOneBtnDialog(getString(R.string.dialog_content_4), true, false);
					}
				} else if (actionName.equals("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION")) {
					String result = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT");
					// For this action only "fail" is handled; a successful request waits for the
					// INSTALLED broadcast.
					if (result != null && result.equals("fail")) {
						showNoticeOneBtnDialog(getString(R.string.dialog_content_4), true, false);
					}
				}
			}

		}
	};

	/**
	 * Code 0 continues the deletion with this screen's serviceId. Codes -1, -2, -4 and -5 show a
	 * failure dialog whose flag is the code itself, and its OK button leads home through
	 * doPositiveClick. Any other code only dismisses the progress dialog and leaves the screen
	 * open.
	 */
	private OtaResponseListener otaResponseListener = new OtaResponseListener() {

		@Override
		public void onReceivedMessage(String message, int code) {
			dismissProgressDialog();
			Log.d(TAG, "onReveivedMessage>>>>>>>>>" + message);

			switch (code) {
			case 0:
				hadleOtaResult(serviceId, 0);
				break;
			case -1:
				// The OTA message fills the serviceId slot of the dialog, which doPositiveClick
				// does not use for negative flags.
				showInfoDialog(R.string.ota_delete_fail, -1, message);
				break;
			case -2:
				showInfoDialog(R.string.ota_delete_fail, -2, message);
				break;
			case -5:
				showInfoDialog(R.string.ota_delete_fail, -5, message);
				break;
			case -4:
				showInfoDialog(R.string.ota_delete_fail, -4, message);
				break;
			}

		}

		@Override
		public void onChangedProvisioningStatus(String message, int code) {
			Log.d(TAG, "OTAPROXY>>onChanged>>>>>>>" + message + "arg1:" + code);
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The fast double-click check keeps one rapid double tap from starting serviceManage
			// twice.
			if (!Utils.isFastDoubleClick() && v.getId() == R.id.button_service_detail_top_up) {
				serviceManage();
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hands the service id back to the caller before finishing, the same as onBackClicked.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra(SERVICE_ID, spService.getServiceId());
			setResult(RESULT_OK, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
	}

	public int convertDpToPixel(int dp) {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The factor is fractional: at 480 dpi it is 3 and 5 dp becomes 15 px, while at 240 dpi it
		// is 1.5 and 5 dp becomes 7 px.
		int px = (int) (dp * (metrics.densityDpi / 160f));
		return px;
	}

	@SuppressWarnings("deprecation")
	private void init() {
		titleBarView = (TitleBarView) findViewById(R.id.titlebar_view);
		titleBarView.setEventListener(this);
		titleBarView.showInbox(false);
		titleBarView.setTitle(getString(R.string.service_card_detail_title));
		// my card number
		cardNumberTextView = (TextView) findViewById(R.id.textview_service_detail_card_number);
		// balance
		balanceTextView = (TextView) findViewById(R.id.textview_service_detail_balance);
		// service detail desc
		webviewDescription = (WebView) findViewById(R.id.webview_service_detail_desc);
		// call center
		callCenter = (TextView) findViewById(R.id.call_center);
		// detail image
		detailImageView = (ImageView) findViewById(R.id.imageview_service_detail_image);
		// Alpha 40 out of 255 leaves the two row backgrounds about 16% opaque.
		Drawable lineTop = findViewById(R.id.button_service_detail_guide).getBackground();
		Drawable lineBottom = findViewById(R.id.button_service_detail_merchant_list).getBackground();
		lineTop.setAlpha(40);
		lineBottom.setAlpha(40);
		// user guide
		userGuide = (RelativeLayout) findViewById(R.id.button_service_detail_guide);
		// spService is read only when the row is clicked, so the listener can be registered in
		// init before onCreate assigns spService.
		userGuide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(QinTaoTongDetailActivity.this, ServiceGuideActivity.class);
				intent.putExtra("user_guide_url", spService.getHelpUrl());
				startActivity(intent);
			}
		});
		// merchant list
		merchantList = (RelativeLayout) findViewById(R.id.button_service_detail_merchant_list);
		merchantList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(QinTaoTongDetailActivity.this, MerchantListActivity.class);
				intent.putExtra("service_detail_merchant_list_service_id", spService.getServiceId());
				startActivity(intent);
			}
		});
		mCarouselContainer = (LinearLayout) findViewById(R.id.carousel);
		// The top-up button shares onClickListener, which filters on this view id.
		findViewById(R.id.button_service_detail_top_up).setOnClickListener(onClickListener);
	}

	/**
	 * Hides the "more" button. The guide row is made visible only for a non-empty help URL;
	 * otherwise it keeps its visibility from the layout.
	 */
	public void showDetailView() {
		titleBarView.showMore(false);
		// 设置服务图片
		imageLoader.displayImage(spService.getAppDetailImageUrl(), detailImageView);
		if (spService.getHelpUrl() != null && !spService.getHelpUrl().equals("")) {
			userGuide.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Only flag 0 acts: the local record is deleted, then the inbox sync starts, and
	 * syncDataListener moves to the home screen on every outcome.
	 */
	private void hadleOtaResult(String serviceId, int resultFlag) {
		if (resultFlag == 0) {
			spServiceManager.deleteSpservice(serviceId);
			walletManager.syncInbox(syncDataListener);
		}

	}

	/**
	 * First sends the applyAppletFromUP broadcast, then picks the MainActivity action. For
	 * example, after one of two payment services is deleted, if the other still has the checked
	 * subscription state and getMainApp() returns null, the action is sp_delete_main_card; with no
	 * matching service, or with a main app already set, it is sp_delete_normal_card.
	 */
	public void displayHome() {
		Intent intent_home = new Intent();
		intent_home.setAction("applyAppletFromUP");
		sendBroadcast(intent_home);
		Intent intent = new Intent(this, MainActivity.class);
		boolean isPaymentCard = false;
		List<SpService> spList = application.getSpServiceManager().getMySpAppList("ALL", (byte) 3);
		if (spList != null && spList.size() != 0) {
			// The loop variable hides the spService field, so the field keeps pointing to the
			// deleted service.
			for (SpService spService : spList) {
				if (spService.getServiceSubscriptionState() == (short) 0x10 && spService.getServiceCategoryId().equalsIgnoreCase("Payments")) {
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
		// CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity below this screen, which
		// receives the action through onNewIntent instead of being recreated.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	private SpService getSpServiceDetail(String serviceId) {
		// The returned service is kept for the life of the screen and changed in place when the
		// user unsubscribes.
		return application.getSpServiceManager().searchMySpApp(serviceId, 11);
	}

	private void showServiceDetail(SpService spService) {
		// The argument is not used; the task reads serviceId and spService from the activity's
		// fields.
		new GetDetailTast().execute(null, null, null);
	}

	/**
	 * doInBackground collects events into this task's own list and reads the card number and
	 * balance into activity fields; onPostExecute then renders everything and dismisses the
	 * progress dialog shown in onPreExecute.
	 */
	private class GetDetailTast extends AsyncTask<String, String, String> {
		private final List<Event> loadedEvents = new ArrayList<Event>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(QinTaoTongDetailActivity.this, getString(R.string.progress_loading));
		}

		@Override
		protected String doInBackground(String... params) {
			// Events are kept only when the result code is 0; a null result or any other code
			// leaves the carousel empty.
			eventListResult = spServiceManager.getServiceDetailNewEvent(serviceId);
			if (eventListResult != null) {
				if (eventListResult.getResult().getCode() == 0) {
					loadedEvents.addAll(eventListResult.getEvent());
				}
			}

			// One try covers both reads, so if the card-number read throws, the balance is not
			// read and keeps its previous value.
			try {
				cardNumber = seManager.getCardNumber(12, spService.getAppletAid());
				balance = seManager.getBalance(12, spService.getAppletAid());
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			cardNumberTextView.setText(getString(R.string.service_detail_my_card_number) + "  " + cardNumber);
			double mbalance = 0;
			// Converts hundredths to yuan: "12345" becomes 123.45, and an empty string shows 0.00.
			if (!balance.equals("")) {
				mbalance = Integer.parseInt(balance) / (double) 100;
			}
			balanceTextView.setText(getString(R.string.service_detail_balance) + "  " + String.format("%.2f", mbalance) + getString(R.string.service_detail_yuan));
			String data = spService.getServiceDesc();
			String base64 = null;
			try {
				// Base64-encoding the UTF-8 bytes and passing "base64" to loadData delivers
				// non-ASCII description text to the WebView without escaping problems.
				base64 = Base64.encodeToString(data.getBytes("UTF-8"), Base64.DEFAULT);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			webviewDescription.loadData(base64, "text/html; charset=utf-8", "base64");
			callCenter.setText(getString(R.string.call_center) + "  " + spService.getCallCenterTel());
			// Cleared and refilled here, on the main thread, so that a task started by a later
			// resume does not add the events a second time.
			mCarouselContainer.removeAllViews();
			eventList.clear();
			eventList.addAll(loadedEvents);
			if (eventList != null && eventList.size() > 0) {
				for (int i = 0; i < eventList.size(); i++) {
					ImageView imageItem = new ImageView(QinTaoTongDetailActivity.this);
					final Event eventItem = eventList.get(i);
					imageLoader.displayImage(eventItem.getIconImageUrl(), imageItem);
					// Square items of imageWidth per side, each with a 5 dp right margin converted
					// by convertDpToPixel.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, imageWidth);
					params.setMargins(0, 0, convertDpToPixel(5), 0);
					imageItem.setLayoutParams(params);
					// eventItem is final, so each click listener opens the event it was created
					// for.
					imageItem.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String enentId = eventItem.getEventId();
							String eventName = eventItem.getEventName();
							String provinceCd = eventItem.getProvinceCd();
							Intent intent = new Intent(QinTaoTongDetailActivity.this, EventDetailActivity.class);
							intent.putExtra("event_id", enentId);
							intent.putExtra("event_name", eventName);
							intent.putExtra("event_regname", provinceCd);
							startActivity(intent);
						}
					});
					mCarouselContainer.addView(imageItem);
				}
			}
			dismissProgressDialog();
		}
	}

	/**
	 * Static so the fragment manager can recreate it; all its state travels in the arguments
	 * bundle, and the OK button calls back into the hosting activity.
	 */
	public static class InfoDialogFragment extends DialogFragment {
		public static InfoDialogFragment newInstance(int msg, int flag, String serviceId) {
			InfoDialogFragment frag = new InfoDialogFragment();
			Bundle args = new Bundle();
			args.putInt("flag", flag);
			args.putInt("msg", msg);
			args.putString("serviceId", serviceId);
			frag.setArguments(args);
			return frag;
		}

		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			int msg = getArguments().getInt("msg");
			final int flag = getArguments().getInt("flag");
			final String serviceId = getArguments().getString("serviceId");
			// Requires the host to be this activity, both for the inflater and for
			// doPositiveClick.
			View view = ((QinTaoTongDetailActivity) getActivity()).getInflater().inflate(R.layout.dialog_notice_with_one_button, null);
			TextView dialogContent = (TextView) view.findViewById(R.id.dialog_content);
			dialogContent.setText(msg);
			Button dialogOK = (Button) view.findViewById(R.id.button_dialog_ok);

			dialogOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((QinTaoTongDetailActivity) getActivity()).doPositiveClick(flag, serviceId);
				}
			});

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			AlertDialog dialog = builder.create();
			// The content view is replaced after show(), because AlertDialog installs its own
			// layout when it is first shown and would overwrite content set earlier.
			dialog.show();
			dialog.setContentView(view);
			return dialog;
		}
	}

	/**
	 * Flag 0 repeats the local deletion and sync. Negative OTA codes go home with the normal-card
	 * action and finish. Any other flag, such as 999 from the missing-plugin paths, only dismisses
	 * the dialog.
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
			Intent intent = new Intent(this, MainActivity.class);
			intent.setAction("cn.sysavex.wallet.sp_delete_normal_card");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			Log.d(TAG, "离开时的状态>>>>>>" + spService.getAppState());
			finish();
		}
	}

	/**
	 * Static two-button confirmation fragment; OK calls doDeletePositiveClick and Cancel dismisses
	 * the activity's deleteInfoDialog.
	 */
	public static class DeleteInfoDialogFragment extends DialogFragment {
		public static DeleteInfoDialogFragment newInstance(int msg) {
			DeleteInfoDialogFragment frag = new DeleteInfoDialogFragment();
			Bundle args = new Bundle();
			args.putInt("msg", msg);
			frag.setArguments(args);
			return frag;
		}

		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			int msg = getArguments().getInt("msg");

			View view = ((QinTaoTongDetailActivity) getActivity()).getInflater().inflate(R.layout.dialog_notice_with_two_button, null);
			TextView dialogContent = (TextView) view.findViewById(R.id.dialog_content);
			dialogContent.setText(msg);
			Button dialogOK = (Button) view.findViewById(R.id.button_dialog_update_ok);
			Button dialogCancel = (Button) view.findViewById(R.id.button_dialog_cancel);

			dialogOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((QinTaoTongDetailActivity) getActivity()).doDeletePositiveClick();
				}
			});

			dialogCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (((QinTaoTongDetailActivity) getActivity()).deleteInfoDialog != null) {
						((QinTaoTongDetailActivity) getActivity()).deleteInfoDialog.dismiss();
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
	 * Looks up the plugin class as the app package name plus ".DeleteProvisionActivity" through
	 * Class.forName, so it must be present in this app's own class path; if it is not found, an
	 * info dialog with flag 999 is shown and nothing else happens.
	 */
	final void doDeletePositiveClick() {
		if (deleteInfoDialog != null) {
			deleteInfoDialog.dismiss();
		}
		Class<?> c;
		try {
			c = Class.forName(spService.getAppPackageName() + ".DeleteProvisionActivity");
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
		// The returned result is handled in onActivityResult, which continues the unsubscribe
		// chain.
		startActivityForResult(intent, DELETE_REQUEST_CODE);
	}

	/**
	 * Sets isDownLoading before the request so the resume after the installer does not reload;
	 * completion is reported to the receiver by broadcast.
	 */
	private void InstallUpdateApp() {
		isDownLoading = true;
		try {
			showProgressDialog(this, getString(R.string.progress_downloading));
			walletManager.requestInstallUpdateApp(this, spService.getAppDownloadUrl(), serviceId);
		} catch (DiskNotReadyException e) {
			dismissProgressDialog();
			showNoticeOneBtnDialog(getString(R.string.no_sdkard), true, false);
			e.printStackTrace();
		}

	}

	/**
	 * With SpDeviceAppUseYn "Y", the companion app is checked for an upgrade and launched through
	 * the wallet manager; otherwise the plugin's MainActivity is loaded by class name and started
	 * directly with the service and applet ids.
	 */
	private void serviceManage() {
		application.setAid(HexString.hexStringToBytes(spService.getAppletAid()));
		if (spService != null) {
			clickedBtn = Variables.CLICKED_BTN_TOPUP;
			if (spService != null && spService.getSpDeviceAppUseYn().equals("Y")) {
				if (isNeedUpgrade(spService.getAppPackageName(), spService.getAppVersionName())) {
					// The mandatory and optional flags differ only on decline: declining an
					// optional update still opens the installed app, while declining a mandatory
					// one does nothing.
					if (spService.getUpdateMandatoryYn().equals("Y")) {
						showNoticeUpdateDialog(getString(R.string.dialog_button_name_confirm), getString(R.string.dialog_button_name_remove),
								spService.getAppVersionName(), spService.getAppversionDesc(), Variables.FLAG_MANDATORY_UPDATE_TOPUP_APP);
					} else {
						showNoticeUpdateDialog(getString(R.string.dialog_button_name_confirm), getString(R.string.dialog_button_name_remove),
								spService.getAppVersionName(), spService.getAppversionDesc(), Variables.FLAG_OPTIONAL_UPDATE_TOPUP_APP);
					}
				} else {
					excuteApp(".MainActivity");
				}
			} else {
				Class<?> clazz;
				try {
					clazz = Class.forName(spService.getAppPackageName() + ".MainActivity");
				} catch (ClassNotFoundException e) {
					showInfoDialog(R.string.can_not_find_plugin, 999, "");
					return;
				}

				Intent intent_home = new Intent();
				intent_home.setAction("applyAppletFromUP");
				sendBroadcast(intent_home);

				Intent intent = new Intent(this, clazz);
				intent.putExtra("AppID", spService.getServiceId());
				Log.d(TAG, "AppID>>>>>>>>>>>>>>>>>>" + spService.getServiceId());
				intent.putExtra("AID", spService.getAppletAid());
				startActivity(intent);
			}
		}
	}

	/**
	 * A missing app leads to a download offer with FLAG_OPTIONAL_DOWN_SP_APP; an unregistered one
	 * shows the plugin-not-found dialog with flag 999.
	 */
	private void excuteApp(String activityName) {
		try {
			walletManager.executeApp(spService, activityName);
		} catch (SpNotInstalledException e) {
			showNoticeTwoBtnDialog(getString(R.string.dialog_button_name_confirm), getString(R.string.dialog_button_name_remove), "",
					getString(R.string.dialog_content_3), FLAG_OPTIONAL_DOWN_SP_APP);
			e.printStackTrace();
		} catch (SpNotRegisteredException e) {
			showInfoDialog(R.string.can_not_find_plugin, 999, "");
			e.printStackTrace();
		}

	}

	/**
	 * Skipped while the activity is finishing. commitAllowingStateLoss lets the dialog be added
	 * from callbacks that arrive after the state is saved, at the cost of it not being restored.
	 */
	private void showNoticeUpdateDialog(String btn1, String btn2, String title, String content, int flag) {
		if (!isFinishing()) {
			currentDialgFlag = flag;
			noticeUpdateDialog = Dialogs.NoticeUpdateDialog.newInstance(btn1, btn2, title, content);
			noticeUpdateDialog.setNoticeDialogListener(noticeTwoBtnDialogListener);
			noticeUpdateDialog.setCancelable(false);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(noticeUpdateDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	private void showInfoDialog(int messageId, int flag, String serviceId) {
		// Also checks that the fragment manager is not destroyed, because OTA callbacks can arrive
		// after the screen has closed.
		if (!isFinishing() && !getSupportFragmentManager().isDestroyed()) {
			infoDialog = InfoDialogFragment.newInstance(messageId, flag, serviceId);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(infoDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Handles the one-button dialogs: confirming kills the process or finishes the screen
	 * according to the flags stored by showNoticeOneBtnDialog, clearing each flag as it is used.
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
			} else {

				if (isNeedFinish) {
					isNeedFinish = false;
					finish();
				}
			}
		}

		@Override
		public void onNegativeClick() {
			// 不做处理
		}
	};

	private NoticeDialogListener noticeTwoBtnDialogListener = new NoticeDialogListener() {
		@Override
		public void onPositiveClick() {
			if (noticeTwoBtnDialog != null) {
				noticeTwoBtnDialog.dismiss();
			}
			if (noticeUpdateDialog != null) {
				noticeUpdateDialog.dismiss();
			}
			// Both update flags and the download flag start InstallUpdateApp;
			// FLAG_EXCUTE_TOPUP_APP opens the freshly installed app.
			switch (currentDialgFlag) {
			case Variables.FLAG_MANDATORY_UPDATE_TOPUP_APP:
				InstallUpdateApp();
				break;
			case FLAG_OPTIONAL_DOWN_SP_APP:
				InstallUpdateApp();
				break;
			case Variables.FLAG_OPTIONAL_UPDATE_TOPUP_APP:
				InstallUpdateApp();
				break;
			case Variables.FLAG_EXCUTE_TOPUP_APP:
				excuteApp(".MainActivity");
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
			// Only an optional update falls back to the installed version on decline; other
			// declines just close the dialog and leave the user on this screen.
			switch (currentDialgFlag) {
			case Variables.FLAG_OPTIONAL_UPDATE_TOPUP_APP:
				excuteApp(".MainActivity");
				break;
			}
		}
	};

	private void showNoticeTwoBtnDialog(String btn1, String btn2, String title, String content, int flag) {
		if (!isFinishing()) {
			currentDialgFlag = flag;
			noticeTwoBtnDialog = Dialogs.NoticeTwoBtnDialog.newInstance(btn1, btn2, title, content);
			noticeTwoBtnDialog.setNoticeDialogListener(noticeTwoBtnDialogListener);
			noticeTwoBtnDialog.setCancelable(false);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(noticeTwoBtnDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	private void showNoticeOneBtnDialog(String msg, boolean isFinish, boolean isKillProcess) {
		if (!isFinishing()) {
			isNeedFinish = isFinish;
			isNeedKillProcess = isKillProcess;
			noticeOneBtnDialog = Dialogs.NoticeOneBtnDialog.newInstance(getString(R.string.dialog_button_name_confirm), "", msg);
			noticeOneBtnDialog.setNoticeDialogListener(noticeDialogListener);
			noticeOneBtnDialog.setCancelable(false);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(noticeOneBtnDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Position 0 is the only item added in initPopUpView; it sets the applet id and starts the
	 * plugin delete activity without a confirmation dialog.
	 */
	@Override
	public void onItemClick(ActionItem item, int position) {
		switch (position) {
		case 0:// 服务退订
			application.setAid(HexString.hexStringToBytes(spService.getAppletAid()));
			doDeletePositiveClick();
			break;
		}
	}

	@Override
	public void onBackClicked() {
		Intent intent = new Intent();
		intent.putExtra(SERVICE_ID, spService.getServiceId());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onRegionClicked(View view) {
		// 不做处理
	}

	@Override
	public void onInboxClicked() {
		Intent intent = new Intent(this, InboxActivity.class);
		startActivity(intent);
	}

	@Override
	public void onMoreClicked(View view) {
		titlePopup.show(view);
	}

	@Override
	public void onRefreshClicked(View view) {
		// 不做处理
	}

	@Override
	public LayoutInflater getInflater() {
		return application.getInflater();
	}

	/**
	 * The one delete item added here is position 0 in onItemClick; this activity receives the
	 * clicks as the popup's listener.
	 */
	private void initPopUpView() {
		titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 给标题栏弹窗添加子类
		titlePopup.addAction(new ActionItem(this, getString(R.string.service_detail_popup_delete), R.drawable.delete_icon));
		titlePopup.setItemOnClickListener(this);
	}

}
