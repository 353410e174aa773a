/*
 * Shows one debit-card service, looked up by the service id in the launching intent, and lets the
 * user make it the main card, top it up or delete it. On each resume that is not in the middle of
 * a delete or download, an AsyncTask reads the latest events, card number and balance in the
 * background. It then fills the card text, the description web view and the event carousel on the
 * main thread. Top-up and delete hand off to a provider app, first offering an install or update
 * through notice dialogs whose buttons act according to currentDialgFlag; install outcomes arrive
 * through the registered broadcast receiver. A confirmed delete marks the service locally, calls
 * CRS deactivation, asks OtaProxy to terminate it, and on a zero result removes the record, syncs
 * the inbox and returns to the main activity.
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
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sysavex.wallet.BaseActivity;
import cn.sysavex.wallet.R;
import cn.sysavex.wallet.client.framework.api.CRSManager;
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
import cn.sysavex.wallet.view.FlipView;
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
 * Implements the flip view, title bar and popup callbacks itself, so the flip view's set-main
 * button, the title bar's back, inbox and more buttons, and the popup's delete item all land in
 * methods of this activity.
 */
public class DebitCardDetailActivity extends BaseActivity implements FlipView.OnSetServiceStateEventListener,
		TitleBarView.OnTitleBarEventListener, TitlePopup.OnPopupItemOnClickListener {

	private TextView cardNumberTextView, balanceTextView, serviceDescTextView;
	private Button mTopUp;
	private WebView webviewDescription;
	private TextView callCenter;
	private ImageLoader imageLoader;
	private ImageView detailImageView;
	private RelativeLayout userGuide;
	private TitlePopup titlePopup;
	private DialogFragment infoDialog;
	private DialogFragment deleteInfoDialog;
	/**
	 * Package-visible so the nested MainServiceDialogFragment can assign itself here and close
	 * itself from its buttons; doInfoWithSetMainCheckBoxPositivieClick also dismisses it through
	 * this field.
	 */
	DialogFragment infoWithMainServiceDialog;
	/**
	 * Service record loaded once in onCreate from the SERVICE_ID extra; it is read by nearly every
	 * handler, by the detail task, and by the receiver to decide whether a broadcast concerns this
	 * screen.
	 */
	private SpService spService;
	public final short MAIN_CARD_PRIORITY = 1;
	public final short VOLATILE_PRIORITY = 0;
	public final short NORMAL_PRIORITY = 100;
	/**
	 * The value 1 is what excuteApp passes to showNoticeTwoBtnDialog when the provider app is not
	 * installed, so a positive click on that dialog lands on this case and starts
	 * InstallUpdateApp.
	 */
	private final int FLAG_OPTIONAL_DOWN_SP_APP = 1;
	/**
	 * Set once a delete succeeds; together with isDownLoading it stops onResume from reloading the
	 * details of a service that is being removed.
	 */
	private boolean isDeleted = false;
	/**
	 * True from InstallUpdateApp until onActivityResult or the receiver clears it, so the resume
	 * that follows leaving for the installer does not start another detail load.
	 */
	private boolean isDownLoading = false;
	/**
	 * Read once by the one-button dialog's positive click: killing the process takes precedence
	 * over finishing, and each flag is cleared before it acts.
	 */
	private boolean isNeedFinish = false;
	private boolean isNeedKillProcess = false;
	/**
	 * Set when delete is routed through the provider app; onResume then checks the application's
	 * authenticate result and, when it is "01", runs the delete flow instead of reloading.
	 */
	private boolean needCheckAuthenticateResult = false;
	/**
	 * Written by the two-button and update show methods just before a dialog appears;
	 * noticeTwoBtnDialogListener switches on it, so the dialog shown last decides what the buttons
	 * of either dialog do.
	 */
	private int currentDialgFlag = 0;
	/**
	 * Passed to showInfoDialog for plugin-not-found messages; doPositiveClick handles only 0, -1,
	 * -2, -4 and -5, so with this flag OK just closes the dialog.
	 */
	public final static int DEFAULT_FLAG = 999;
	private static final String TAG = "DebitCardDetailActivity";
	private SettingManager settingManager;
	private String serviceId;
	/**
	 * Result contract with the provider's delete activity: it is started with DELETE_REQUEST_CODE
	 * and returns DELETE_RESULT, and only the value DELETE_RESULT_SUCCESS starts the removal in
	 * doOnActivityResult.
	 */
	public static final int DELETE_REQUEST_CODE = 2;
	public static final String SERVICE_ID = "service_id";
	public static final String SERVICE_DESC = "service_desc";
	public static final String PRIORITY = "priority";
	public static final String DELETE_RESULT = "result";
	public static final String DELETE_RESULT_SUCCESS = "01";
	public static final String DELETE_RESULT_FAIL = "02";
	private TitleBarView titleBarView;
	/**
	 * Raw balance string read from the secure element on the background thread; onPostExecute
	 * treats it as hundredths, so "1234" is shown as 12.34.
	 */
	private String balance = "0";
	private String cardNumber = "";
	/**
	 * Remembers whether top-up or delete started the install, so the receiver's success dialog
	 * offers to run the matching provider activity.
	 */
	private int clickedBtn = 0;
	/**
	 * Only touched on the main thread: onPostExecute replaces its contents with the task's fetched
	 * events before building the carousel.
	 */
	private List<Event> eventList = new ArrayList<Event>();
	private EventListResult eventListResult;
	/**
	 * Computed in onResume as screen width divided by INITIAL_ITEMS_COUNT; on a 1080-pixel-wide
	 * screen that is 1080 / 3.5 = 308.57, truncated to 308, so three and a half square images fit
	 * across.
	 */
	private int imageWidth = 0;
	private static final float INITIAL_ITEMS_COUNT = 3.5f;
	private SEManager seManager;
	private WalletManager walletManager;
	private SPServiceManager spServiceManager;
	private LinearLayout mCarouselContainer;
	private RelativeLayout merchantList;
	private Dialogs.NoticeOneBtnDialog noticeOneBtnDialog;
	private Dialogs.NoticeTwoBtnDialog noticeTwoBtnDialog;
	private Dialogs.NoticeUpdateDialog noticeUpdateDialog;
	FlipView flipView;
	/**
	 * Every outcome of the inbox sync, success or failure, closes the progress dialog and leaves
	 * for the home screen, because this listener is used only after the service record has been
	 * deleted locally.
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
		public void onFailed(int failReason, String errMsg) {
			dismissProgressDialog();
			displayHome();
		}

	};

	/**
	 * 执行dialog选择动作监听器
	 */
	private NoticeDialogListener noticeDialogListener = new NoticeDialogListener() {

		// Dismisses the one-button notice and then applies the flags stored by
		// showNoticeOneBtnDialog; with both flags false the click only closes it.
		@Override
		public void onPositiveClick() {
			if (noticeOneBtnDialog != null) {
				noticeOneBtnDialog.dismiss();
			}
			if (isNeedKillProcess) {
				isNeedKillProcess = false;
				// Ends this app's whole process immediately, not just the activity, so nothing
				// after this call runs.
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
	 * Shared by the two-button notice and the update dialog, so each click dismisses whichever of
	 * the two exists before acting on currentDialgFlag.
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
			// Every install or update flag downloads the provider app, while the two execute flags
			// launch its MainActivity for top-up or its DeleteProvisionActivity for delete; any
			// other flag just closes the dialog.
			switch (currentDialgFlag) {
			case FLAG_OPTIONAL_DOWN_SP_APP:
				InstallUpdateApp();
				break;
			case Variables.FLAG_MANDATORY_UPDATE_TOPUP_APP:
				InstallUpdateApp();
				break;
			case Variables.FLAG_MANDATORY_UPDATE_DELETE_APP:
				InstallUpdateApp();
				break;
			case Variables.FLAG_OPTIONAL_UPDATE_TOPUP_APP:
				InstallUpdateApp();
				break;
			case Variables.FLAG_OPTIONAL_UPDATE_DELETE_APP:
				InstallUpdateApp();
				break;
			case Variables.FLAG_EXCUTE_TOPUP_APP:
				excuteApp(".MainActivity");
				break;
			case Variables.FLAG_EXCUTE_DELETE_APP:
				excuteApp(".DeleteProvisionActivity");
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

			// Declining an optional update still runs the currently installed provider app;
			// declining a mandatory update, an install offer or an execute offer runs nothing.
			switch (currentDialgFlag) {
			case Variables.FLAG_OPTIONAL_UPDATE_TOPUP_APP:
				excuteApp(".MainActivity");
				break;
			case Variables.FLAG_OPTIONAL_UPDATE_DELETE_APP:
				excuteApp(".DeleteProvisionActivity");
				break;
			}
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Fast double-clicks are dropped so one tap cannot start two top-up flows.
			if (!Utils.isFastDoubleClick() && v.getId() == R.id.button_service_detail_top_up) {
				doTopUp();
			}
		}
	};

	/**
	 * Order matters here: init must bind the views before showDetailView uses them, and spService
	 * must be looked up from the intent before showDetailView reads it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ecash_detail);
		application.addActivity(this);
		walletManager = application.getWalletManager();
		init();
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
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION");
		filter.addAction("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION");
		// Listens for both the install-result and install-request actions; receiver filters them
		// down to this service, and onDestroy unregisters it.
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
		// An authenticate result of "01", the same value as DELETE_RESULT_SUCCESS, left by the
		// provider app resumes the delete flow and is consumed once by clearing the flag;
		// otherwise details reload unless a delete or download is under way.
		if (needCheckAuthenticateResult
				&& application.getAuthenticateResult() != null
				&& application.getAuthenticateResult().equals("01")) {
			needCheckAuthenticateResult = false;
			doOnActivityResult(application.getAuthenticateResult());
		} else if (!isDeleted && !isDownLoading) {
			showServiceDetail(spService);
		}
		// The carousel size is recomputed on every resume, so a new screen width takes effect; the
		// task started above reads imageWidth only in onPostExecute, which runs on this thread
		// after onResume returns.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		imageWidth = (int) (dm.widthPixels / INITIAL_ITEMS_COUNT);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returning result clears the download flag, including results for request codes other
		// than the delete one.
		isDownLoading = false;
		Log.d(TAG, "onActivityResult>>>>>requestCode>>>>>+"+ requestCode+ ">>resultCode>>>>>" + resultCode);
		if (requestCode == DELETE_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				// Only an OK result is passed on; a cancelled delete activity leaves the service
				// untouched.
				doOnActivityResult(data.getStringExtra(DELETE_RESULT));
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * Back hands the service id to the caller as the result before finishing, mirroring
	 * onBackClicked.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra(SERVICE_ID, spService.getServiceId());
			// 设置返回数据
			setResult(RESULT_OK, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Scales by densityDpi over the 160-dpi baseline in integer math, so 5 dp on a 480-dpi screen
	 * becomes 5 * 480 / 160 = 15 pixels, and fractional results are truncated.
	 */
	public int convertDpToPixel(int dp) {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int px = dp
				* metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
		return px;
	}

	private void init() {

		titleBarView = (TitleBarView) findViewById(R.id.titlebar_view);
		titleBarView.setEventListener(this);
		titleBarView.showInbox(false);
		titleBarView.setTitle(getString(R.string.service_card_detail_title));

		flipView = (FlipView) findViewById(R.id.service_detail_flipview);
		flipView.setEventListener(this);
		cardNumberTextView = (TextView) findViewById(R.id.textview_service_detail_card_number);
		balanceTextView = (TextView) findViewById(R.id.textview_service_detail_balance);
		webviewDescription = (WebView) findViewById(R.id.webview_service_detail_desc);
		callCenter = (TextView) findViewById(R.id.call_center);
		detailImageView = (ImageView) findViewById(R.id.imageview_service_detail_image);
		mTopUp = (Button) findViewById(R.id.button_service_detail_top_up);
		mTopUp.setOnClickListener(onClickListener);

		// Dims the backgrounds of the guide and merchant-list rows to alpha 40 out of 255.
		Drawable lineTop = findViewById(R.id.button_service_detail_guide)
				.getBackground();
		Drawable lineBottom = findViewById(R.id.button_service_detail_merchant_list)
				.getBackground();
		lineTop.setAlpha(40);
		lineBottom.setAlpha(40);

		// The guide row's visibility is set later by showDetailView from the help URL; its click
		// passes that URL to ServiceGuideActivity.
		userGuide = (RelativeLayout) findViewById(R.id.button_service_detail_guide);
		userGuide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(DebitCardDetailActivity.this,
						ServiceGuideActivity.class);
				// 获取用户帮助相关信息
				in.putExtra("user_guide_url", spService.getHelpUrl());
				startActivity(in);
			}
		});

		merchantList = (RelativeLayout) findViewById(R.id.button_service_detail_merchant_list);
		merchantList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DebitCardDetailActivity.this,
						MerchantListActivity.class);
				intent.putExtra("service_detail_merchant_list_service_id",spService.getServiceId());
				startActivity(intent);				
			}
		});
		
		mCarouselContainer = (LinearLayout) findViewById(R.id.carousel);

	}

	/**
	 * Runs the removal once the provider reports success: clears the main-card setting if this was
	 * the main card, writes the new subscription state to the local store, then calls CRS
	 * deactivation. Any other result is ignored.
	 */
	private void doOnActivityResult(String result) {
		if (result.equals(DELETE_RESULT_SUCCESS)) {
			showProgressDialog(this, getString(R.string.progress_deleting));
			// Not cancellable because the dialog has to stay up until the OTA response or the
			// inbox sync dismisses it.
			mProgressDialog.setCancelable(false);
			if (spServiceManager.getMainApp() != null
					&& spServiceManager.getMainApp().getServiceId()
							.equals(serviceId)) {
				// 从设置里面将main 卡删除
				settingManager.remove("MAIN_APP_KEY");
			}
			// 同时修改内部数据库里面的状态//表明卡已经删除
			spService.setServiceSubscriptionState((short) 18);
			int i = spServiceManager.updateAppletState(spService);
			Log.d(TAG, "修改一个状态>>>>>>>>>>>>" + i);
			// Set before the asynchronous steps start so a resume in between does not reload the
			// details of a service being removed.
			isDeleted = true;
			// The OTA terminate request follows whether deactivation succeeds or fails, so a CRS
			// failure does not stop the delete.
			application.getSEManager().getCrsManager()
					.deActivate(new CRSResultCallback() {

						public void onSuccess() {
							callOtaProxy(spService);
						}

						public void onFail(Object info) {
							callOtaProxy(spService);
						}
					}, spService);
		}
	}

	/**
	 * Registers the response listener before starting the worker thread, because OtaProxy.excute
	 * runs there and its outcome comes back through otaResponseListener.
	 */
	private void callOtaProxy(final SpService spService) {
		OtaProxy.setListener(otaResponseListener);
		new Thread(new Runnable() {
			public void run() {
				// Sends a TerminateService request with this service's id and version to the fixed
				// OTA endpoint.
				OtaProxy.excute(
						DebitCardDetailActivity.this,
						"TerminateService",
						"",
						spService.getServiceId(),
						spService.getServiceVersion(),
						"0",
						null,
						"https://ota.example:8643/ota/service/seram");
				Log.d(TAG, "OtaProxyParam>>>>>>>>>>>serviceId:"
						+ spService.getServiceId() + ">>serviceVersion:"
						+ spService.getServiceVersion()
						+ "URL:https://ota.example:8643/ota/service/seram");
			}
		}).start();
	}

	/**
	 * Only the PAYMENTS and QUICKPASS categories, compared case-insensitively, get the flip-view
	 * state and the detail image; the main state is shown when this service id equals the current
	 * main app's id.
	 */
	public void showDetailView() {
		titleBarView.showMore(true);
		if (spService.getServiceCategoryId().equalsIgnoreCase("PAYMENTS")
				|| spService.getServiceCategoryId().equalsIgnoreCase("QUICKPASS")) {
			if (spServiceManager.getMainApp() != null
					&& spService.getServiceId().equals(
							spServiceManager.getMainApp().getServiceId())) {
				// main services
				flipView.showMainState();
			} else {
				// non-main services
				flipView.showNormalState();
			}
			imageLoader.displayImage(
					spService.getAppDetailImageUrl(),detailImageView);
		}
		// A null or empty help URL leaves the guide row's visibility unchanged.
		if (spService.getHelpUrl() !=null && !spService.getHelpUrl().equals("")) {
			userGuide.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Only result 0 counts as a completed termination: the service is removed from the local store
	 * and an inbox sync starts, whose listener then goes home. Other values are ignored here.
	 */
	private void hadleOtaResult(String serviceId, int resultFlag) {
		if (resultFlag == 0) {
			spServiceManager.deleteSpservice(serviceId);
			walletManager.syncInbox(syncDataListener);
		}
	}

	/**
	 * Utils.handleDeletedService builds the intent; this method retargets it at MainActivity with
	 * clear-top and single-top, so an existing main screen is reused and the activities above it
	 * are closed, then broadcasts applyAppletFromUP and finishes.
	 */
	public void displayHome() {
		Intent intent = Utils
				.handleDeletedService(application, spServiceManager);
		intent.setClass(this, MainActivity.class);
		Log.d(TAG, "action>>>" + intent.getAction());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		Intent intent_home = new Intent();
		intent_home.setAction("applyAppletFromUP");
		sendBroadcast(intent_home);
		finish();
	}

	private SpService getSpServiceDetail(String serviceId) {
		SpService spService = application.getSpServiceManager().searchMySpApp(
				serviceId, 11);
		return spService;
	}

	/**
	 * The argument is not used; the task reads the spService and serviceId fields directly.
	 */
	private void showServiceDetail(SpService spService) {
		new GetDetailTast().execute(null, null, null);
	}

	/**
	 * set main service from others
	 */
	public void onSetMainClicked() {
		// Unless the user earlier ticked the do-not-show box, the confirmation dialog asks first;
		// with that setting stored, the main button is disabled and the change starts at once.
		if (!Utils.isFastDoubleClick()) {
			if(!application
					.getSettingManager()
					.getBoolean("dont_show_flag_4_main_dialog",
							false)) {
			showInfoWithMainServiceDialog();
			} else {
				flipView.setMainBtnClickable(false);
				setMainService(spService);
			}
		}
	}
	
	@Override
	public void onBackClicked() {
		Intent intent = new Intent();
		intent.putExtra(SERVICE_ID, spService.getServiceId());
		// 设置返回数据
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onInboxClicked() {
		//跳转至inbox页
		Intent intent = new Intent(this, InboxActivity.class);
		startActivity(intent);
	}

	/**
	 * The popup holds only the delete item, so any selection goes to onItemClick position 0.
	 */
	@Override
	public void onMoreClicked(View v) {
		//点击更多后弹出删除界面
		titlePopup.show(v);
	}

	@Override
	public void onRegionClicked(View v) {
	}

	@Override
	public void onRefreshClicked(View v) {
	}

	@Override
	public LayoutInflater getInflater() {
		return application.getInflater();
	}

	/**
	 * The main button stays disabled while the dialog is up; Cancel re-enables it, while OK keeps
	 * it disabled until setMainService fails. commitAllowingStateLoss lets the dialog be added
	 * even after state has been saved.
	 */
	private void showInfoWithMainServiceDialog() {
		flipView.setMainBtnClickable(false);
		infoWithMainServiceDialog = MainServiceDialogFragment.newInstance();
		android.support.v4.app.FragmentManager fragmentManager = this
				.getSupportFragmentManager();
		android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.add(infoWithMainServiceDialog, "INFO_DIALOG_TAG");
		fragmentTransaction.commitAllowingStateLoss();

	}

	/**
	 * Static nested so the fragment manager can recreate it without an outer instance; it reaches
	 * the activity only through getActivity cast to this class.
	 */
	public static class MainServiceDialogFragment extends DialogFragment {

		public static MainServiceDialogFragment newInstance() {
			MainServiceDialogFragment frag = new MainServiceDialogFragment();
			return frag;
		}

		@Override
		public void onDismiss(final DialogInterface dialog) {
			super.onDismiss(dialog);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// A dialog restored with a recreated activity is the one its buttons close.
			((DebitCardDetailActivity) getActivity()).infoWithMainServiceDialog = this;
			View view = ((DebitCardDetailActivity) getActivity())
					.getInflater()
					.inflate(R.layout.dialog_dont_show_with_two_button, null);
			TextView dialogContent = (TextView) view
					.findViewById(R.id.dialog_content);
			dialogContent.setText(getString(R.string.main_activity_set_main_service));
			final CheckBox checkBox = (CheckBox) view
					.findViewById(R.id.dont_show_flag);
			Button dialogOK = (Button) view.findViewById(R.id.button_dialog_ok);
			Button dialogCancel = (Button) view
					.findViewById(R.id.button_dialog_cancel);

			dialogCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The null check guards the case where the field was never set for this
					// activity instance; after dismissing, the main button becomes clickable
					// again.
					if(((DebitCardDetailActivity) getActivity()).infoWithMainServiceDialog != null) {
					((DebitCardDetailActivity) getActivity()).infoWithMainServiceDialog
						.dismiss();
					((DebitCardDetailActivity) getActivity()).flipView.setMainBtnClickable(true);
					}
				}
			});

			// OK passes the checkbox state on so the activity stores it as the do-not-show setting
			// and starts setting the main card.
			dialogOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					((DebitCardDetailActivity) getActivity())
							.doInfoWithSetMainCheckBoxPositivieClick(checkBox
									.isChecked());
				}
			});
			// The dialog is shown before setContentView, and the inflated custom layout then
			// replaces the builder's default content.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			AlertDialog dialog = builder.create();
			dialog.show();
			dialog.setContentView(view);			
			return dialog;

		}
	}

	/**
	 * Holds a single delete item, which is why onItemClick handles only position 0.
	 */
	private void initPopUpView() {
		titlePopup = new TitlePopup(this, LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		titlePopup.addAction(new ActionItem(this, getString(R.string.service_detail_popup_delete), R.drawable.delete_icon));
		titlePopup.setItemOnClickListener(this);
	}

	/**
	 * On success the flip view switches to its main-card state; on failure the main button is
	 * re-enabled so the user can retry. The progress dialog closes in both cases.
	 */
	private void setMainService(final SpService app) {
		showProgressDialog(this, getString(R.string.setting_single));
		CRSManager crsManager = application.getSEManager().getCrsManager();
		crsManager.setMainApp(new CRSResultCallback() {
			@Override
			public void onSuccess() {
				flipView.flipViewOnMainClicked();
				dismissProgressDialog();
			}

			@Override
			public void onFail(Object info) {
				dismissProgressDialog();
				flipView.setMainBtnClickable(true);
			}
		}, app);
	}

	/**
	 * Stores the checkbox value, so ticking it makes later set-main clicks skip the confirmation
	 * dialog.
	 */
	final void doInfoWithSetMainCheckBoxPositivieClick(boolean dontShowFlag) {
		flipView.setMainBtnClickable(false);
		if (infoWithMainServiceDialog != null) {
			infoWithMainServiceDialog.dismiss();
		}
		// 存储dont_show_flag
		application.getSettingManager().putBoolean(
				"dont_show_flag_4_main_dialog", dontShowFlag);
		setMainService(spService);
	}

	/**
	 * Flag 0 completes the removal as a successful OTA result would; -1, -2, -4 and -5 are the
	 * failure codes from otaResponseListener and send the user home without deleting the service
	 * record. Any other flag, such as DEFAULT_FLAG, only closes the dialog.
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
			// The broadcast goes out before MainActivity is started, matching the order used in
			// displayHome reversed only in timing of the start.
			Intent intent_home = new Intent();
			intent_home.setAction("applyAppletFromUP");
			sendBroadcast(intent_home);
			Intent in = Utils.handleDeletedService(application,
					spServiceManager);
			in.setClass(this, MainActivity.class);
			in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(in);
			Log.d(TAG, "离开时的状态>>>>>>" + spService.getAppState());
			finish();
		}
	}

	/**
	 * If the service uses a device app ("Y"), delete goes through that provider app, first
	 * offering a mandatory or optional update when isNeedUpgrade returns true; otherwise the
	 * package's DeleteProvisionActivity class is loaded by name and started for a result.
	 */
	private void doDeletePositiveClick() {

		if (spService != null
				&& spService.getSpDeviceAppUseYn().equals("Y")) {
			// Armed before launching so onResume can pick up the provider's authenticate result
			// when the user returns.
			needCheckAuthenticateResult = true;
			clickedBtn = Variables.CLICKED_BTN_DELETE;
			if (isNeedUpgrade(spService.getAppPackageName(),
					spService.getAppVersionName())) {
				if (spService.getUpdateMandatoryYn().equals("Y")) {
					showNoticeUpdateDialog(
							getString(R.string.dialog_button_name_confirm),
							getString(R.string.dialog_button_name_remove),
							spService.getAppVersionName(),
							spService.getAppversionDesc(),
							Variables.FLAG_MANDATORY_UPDATE_DELETE_APP);
				} else {
					showNoticeUpdateDialog(
							getString(R.string.dialog_button_name_confirm),
							getString(R.string.dialog_button_name_remove),
							spService.getAppVersionName(),
							spService.getAppversionDesc(),
							Variables.FLAG_OPTIONAL_UPDATE_DELETE_APP);
				}
			} else {
				excuteApp(".DeleteProvisionActivity");
			}
		} else {
			// Class.forName looks the class up through this app's class loader, so it succeeds
			// only when that activity is packaged in this app; otherwise the plugin-not-found
			// dialog is shown and nothing starts.
			Class<?> c;
			try {
				c = Class.forName(spService.getAppPackageName()
						+ ".DeleteProvisionActivity");
			} catch (ClassNotFoundException e) {
				showInfoDialog(R.string.can_not_find_plugin, DEFAULT_FLAG, "");
				e.printStackTrace();
				return;
			}
			Intent intent = new Intent(DebitCardDetailActivity.this, c);
			// The delete activity receives the service id as AppID and the applet AID as AID; its
			// answer comes back through onActivityResult with DELETE_REQUEST_CODE.
			intent.putExtra("AppID", spService.getServiceId());
			intent.putExtra("AID", spService.getAppletAid());
			Log.d(TAG, "传递的AppID"+ spService.getServiceId());
			Log.d(TAG, "传递的AID"+ spService.getAppletAid());
			startActivityForResult(intent, DELETE_REQUEST_CODE);
		}
	}
	
	/**
	 * 下载安装最新的SP应用
	 */
	private void InstallUpdateApp() {
		// isDownLoading is set first so the resume after the installer does not reload details;
		// the receiver clears it when the install outcome arrives.
		isDownLoading = true;
		try {
			showProgressDialog(this, getString(R.string.progress_downloading));
			walletManager.requestInstallUpdateApp(this, spService.getAppDownloadUrl(), serviceId);
		} catch (DiskNotReadyException e) {
			dismissProgressDialog();
			// Confirming this notice finishes the activity, because isFinish is passed as true and
			// isKillProcess as false.
			showNoticeOneBtnDialog(getString(R.string.no_sdkard), true, false);
			e.printStackTrace();
		}
	}
	/**
	 * Stores the applet AID, converted from hex to bytes, on the application, then follows the
	 * same provider-app or packaged-class split as doDeletePositiveClick but launches MainActivity
	 * with a plain start.
	 */
	private void doTopUp() {
		// 保存要充值的AID
		application.setAid(HexString.hexStringToBytes(spService.getAppletAid()));
		clickedBtn = Variables.CLICKED_BTN_TOPUP;
		if (spService != null
				&& spService.getSpDeviceAppUseYn().equals("Y")) {
			if (isNeedUpgrade(spService.getAppPackageName(),
					spService.getAppVersionName())) {
				if (spService.getUpdateMandatoryYn().equals("Y")) {
					showNoticeUpdateDialog(getString(R.string.dialog_button_name_confirm),
							getString(R.string.dialog_button_name_remove),
							spService.getAppVersionName(),
							spService.getAppversionDesc(), Variables.FLAG_MANDATORY_UPDATE_TOPUP_APP);
				} else {
					showNoticeUpdateDialog(getString(R.string.dialog_button_name_confirm),
							getString(R.string.dialog_button_name_remove), "",
							spService.getAppversionDesc(), Variables.FLAG_OPTIONAL_UPDATE_TOPUP_APP);
				}

			} else {
				excuteApp(".MainActivity");
			}
		} else {
			Class<?> c;
			try {
				c = Class.forName(spService.getAppPackageName()
						+ ".MainActivity");
			} catch (ClassNotFoundException e) {
				showInfoDialog(R.string.can_not_find_plugin, DEFAULT_FLAG, "");
				return;
			}
			// Broadcasts applyAppletFromUP before opening the packaged top-up activity, which
			// receives the same AppID and AID extras as the delete path.
			Intent intent_home = new Intent();
			intent_home.setAction("applyAppletFromUP");
			sendBroadcast(intent_home);
			Intent intent = new Intent(DebitCardDetailActivity.this, c);
			intent.putExtra("AppID", spService.getServiceId());
			Log.d(TAG, "AppID>>>>>>>>>>>>>>>>>>"+ spService.getServiceId());
			intent.putExtra("AID", spService.getAppletAid());
			startActivity(intent);

		}
	}

	/**
	 * Asks the wallet manager to start the named activity of the provider app; if it is not
	 * installed, offers an install with flag 1, and if it is not registered, shows the
	 * plugin-not-found message.
	 */
	private void excuteApp(String activityName) {
		try {
			walletManager.executeApp(spService, activityName);
		} catch (SpNotInstalledException e) {
			showNoticeTwoBtnDialog(
					getString(R.string.dialog_button_name_confirm),
					getString(R.string.dialog_button_name_remove), "",
					getString(R.string.dialog_content_3),
					1);
			e.printStackTrace();
		} catch (SpNotRegisteredException e) {
			showInfoDialog(R.string.can_not_find_plugin, DEFAULT_FLAG, "");
			e.printStackTrace();
		}
	}

	/**
	 * Skipped while the activity is finishing, in which case currentDialgFlag keeps its previous
	 * value; the dialog cannot be cancelled, so only its two buttons close it.
	 */
	private void showNoticeUpdateDialog(String btn1, String btn2, String title,
			String content, int flag) {
		if (!this.isFinishing()) {
			currentDialgFlag = flag;
			noticeUpdateDialog = Dialogs.NoticeUpdateDialog.newInstance(btn1, btn2,
					title, content);
			noticeUpdateDialog.setNoticeDialogListener(noticeTwoBtnDialogListener);
			noticeUpdateDialog.setCancelable(false);
			android.support.v4.app.FragmentManager fragmentManager = this
					.getSupportFragmentManager();
			android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.add(noticeUpdateDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}

	}

	/**
	 * Also checks that the fragment manager is not destroyed; the flag and service id travel in
	 * the fragment arguments, so a recreated dialog keeps them.
	 */
	private void showInfoDialog(int msgId, int flag, String serviceId) {
		if (!this.isFinishing() && !getSupportFragmentManager().isDestroyed()) {
			infoDialog = InfoDialogFragment.newInstance(msgId, flag, serviceId);
			android.support.v4.app.FragmentManager fragmentManager = this
					.getSupportFragmentManager();
			android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.add(infoDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss(); 
		}
	}

	private void showNoticeTwoBtnDialog(String btn1, String btn2, String title,
			String content, int flag) {
		if (!this.isFinishing()) {
			currentDialgFlag = flag;
			noticeTwoBtnDialog = Dialogs.NoticeTwoBtnDialog.newInstance(btn1, btn2,
					title, content);
			noticeTwoBtnDialog
					.setNoticeDialogListener(noticeTwoBtnDialogListener);
			noticeTwoBtnDialog.setCancelable(false);
			android.support.v4.app.FragmentManager fragmentManager = this
					.getSupportFragmentManager();
			android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.add(noticeTwoBtnDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Stores the finish and kill choices for noticeDialogListener before showing, so they apply to
	 * the most recent one-button notice only.
	 */
	private void showNoticeOneBtnDialog(String msg, boolean isFinish, boolean isKillProcess) {
		if (!this.isFinishing()) {
			isNeedFinish = isFinish;
			isNeedKillProcess = isKillProcess;
			noticeOneBtnDialog = Dialogs.NoticeOneBtnDialog.newInstance(
					getString(R.string.dialog_button_name_confirm), "", msg);
			noticeOneBtnDialog.setNoticeDialogListener(noticeDialogListener);
			noticeOneBtnDialog.setCancelable(false);
			android.support.v4.app.FragmentManager fragmentManager = this
					.getSupportFragmentManager();
			android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.add(noticeOneBtnDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	/**
	 * One-button message dialog whose OK forwards its stored flag and service id to
	 * doPositiveClick on the hosting activity.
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
		public void onDismiss(final DialogInterface dialog) {
			super.onDismiss(dialog);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			int msg = getArguments().getInt("msg");
			final int flag = getArguments().getInt("flag");
			final String serviceId = getArguments().getString("serviceId");
			View view = ((DebitCardDetailActivity) getActivity()).getInflater()
					.inflate(R.layout.dialog_notice_with_one_button, null);
			TextView dialogContent = (TextView) view
					.findViewById(R.id.dialog_content);
			// msg is a string resource id, so setText(int) resolves it to the localized text.
			dialogContent.setText(msg);
			Button dialogOK = (Button) view.findViewById(R.id.button_dialog_ok);

			dialogOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					((DebitCardDetailActivity) getActivity()).doPositiveClick(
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

	@Override
	public void onItemClick(ActionItem item, int position) {
		switch (position) {
		case 0: // 删除
			// Saves the applet AID as bytes on the application before starting delete, as doTopUp
			// does before top-up.
			application
					.setAid(HexString.hexStringToBytes(spService.getAppletAid()));
			doDeletePositiveClick();
			break;
		}
	}

	/**
	 * Failure codes -5, -4, -2 and -1 each show the delete-failed dialog carrying the same code,
	 * so its OK routes through doPositiveClick; 0 completes the removal using the activity's
	 * serviceId field, not the message. Other codes only close the progress dialog.
	 */
	OtaResponseListener otaResponseListener = new OtaResponseListener() {
		@Override
		public void onReceivedMessage(String message, int arg1) {
			dismissProgressDialog();
			Log.d(TAG, "onReveivedMessage>>>>>>>>>" + message);
			switch (arg1) {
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
				hadleOtaResult(serviceId, arg1);
				break;
			}

		}

		@Override
		public void onChangedProvisioningStatus(String s, int n) {
			// Provisioning status changes are only logged; they do not change the screen.
			Log.d(TAG, "OTAPROXY>>onChanged>>>>>>>" + s + "arg1:" + n);
		}
	};

	/**
	 * Background work fills fetchedEvents and the cardNumber and balance fields; only
	 * onPostExecute touches views and eventList, so the list is never changed off the main thread.
	 */
	private class GetDetailTast extends AsyncTask<String, String, String> {

		private List<Event> fetchedEvents = new ArrayList<Event>();

		protected void onPreExecute() {
			super.onPreExecute();
			// 在加载数据过程中显示进度条
			showProgressDialog(DebitCardDetailActivity.this,
					getString(R.string.progress_loading));

		}

		protected String doInBackground(String... str) {

			// 根据serviceId获取最新活动
			eventListResult = spServiceManager.getServiceDetailNewEvent(serviceId);
			// 处理result为0
			if (eventListResult != null) {
				// Events are taken only when the result code is 0; a null result or any other code
				// leaves the carousel empty.
				if (eventListResult.getResult().getCode() == 0)
					// 获取event列表
					fetchedEvents.addAll(eventListResult.getEvent());
			}
			// 获得cardNumber和balance
			try {
				cardNumber = seManager.getCardNumber(4,
						spService.getAppletAid());
				balance = seManager.getBalance(4,
						spService.getAppletAid());
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		protected void onPostExecute(String result) {
			mCarouselContainer.removeAllViews();
			eventList.clear();
			eventList.addAll(fetchedEvents);
			// 设置cardNumber
			cardNumberTextView.setText(getString(R.string.service_detail_debit_card_number) + " " + cardNumber);
			// 设置余额
			double mbalance = 0.0D;
			// An empty balance shows 0.00; otherwise the integer is in hundredths, so "500"
			// becomes 500 / 100.0 = 5.0 and is printed as 5.00 by the %.2f format.
			if (!balance.equals("")) {
				mbalance = Integer.parseInt(balance) / 100.0D;
			}
			balanceTextView.setText(getString(R.string.service_detail_balance)
					+ "  " + String.format("%.2f", mbalance) + getString(R.string.service_detail_yuan));
			String data = spService.getServiceDesc();
			
			String base64 = null;
			try {
				// Encoding the HTML as base64 and loading it with the base64 encoding keeps
				// characters such as '#' and '%' and non-ASCII text from being misread by
				// loadData.
				base64 = Base64.encodeToString(data.getBytes("UTF-8"), Base64.DEFAULT);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			webviewDescription.loadData(base64,
					"text/html; charset=utf-8", "base64");
			callCenter.setText(getString(R.string.call_center) + "  " + spService.getCallCenterTel());
			// 设置充值txt
			mTopUp.setText(getString(R.string.service_detail_top_up));
			mTopUp.setVisibility(View.VISIBLE);

			// 为每个活动添加图片
			if (eventList != null && eventList.size() > 0) {
				for (int i = 0; i < eventList.size(); i++) {
					ImageView imageItem = new ImageView(DebitCardDetailActivity.this);
					// Held in a final local per iteration so each click listener opens its own
					// event rather than the last one.
					final Event eventItem = eventList.get(i);
					imageLoader.displayImage(eventItem.getIconImageUrl(), imageItem);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, imageWidth);
					params.setMargins(0, 0, convertDpToPixel(5), 0);
					imageItem.setLayoutParams(params);
					imageItem.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String enentId = eventItem.getEventId();
							String eventName = eventItem.getEventName();
							String provinceCd = eventItem.getProvinceCd();
							Intent intent = new Intent(DebitCardDetailActivity.this, EventDetailActivity.class);
							intent.putExtra("event_id", enentId);
							intent.putExtra("event_name",eventName);
							intent.putExtra("event_regname", provinceCd);
							startActivity(intent);
						}
					});
					mCarouselContainer.addView(imageItem);

				}
			}
			// The progress dialog shown in onPreExecute closes only here, after the views are
			// filled.
			dismissProgressDialog();
		}
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "onReceive>>>>>");
			// Any broadcast, matching or not, closes the progress dialog and clears isDownLoading
			// before the service check.
			dismissProgressDialog();
			  isDownLoading = false;
			String actionName = intent.getAction();
			String packageName = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_PACKACE_NAME");
			String serviceId = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_APP_ID");
			Log.d(TAG, "actionName>>>>>>>>>>>>" + actionName + ">>packageName>>>>>>>>>>>>" + packageName + "MyPackage>>>>" + spService.getAppPackageName());
			Log.d(TAG, "spServiceID>>>>>>" + spService.getServiceId());
			// && binds tighter than ||, so a matching package name or a matching service id is
			// each enough to act on the broadcast.
			if (packageName != null
					&& packageName.equals(spService.getAppPackageName())
					|| serviceId != null && serviceId.equals(spService.getServiceId())) {
				// 判断是否为同一个Serviceid来触发我的判断
				if (actionName.equals("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION")) {
					String result = intent
							.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT");
					// After a successful install, the offer to run the provider app uses the
					// delete or top-up execute flag according to clickedBtn; with neither set, no
					// dialog appears.
					if (result != null && result.equals("success")) {
						Log.d(TAG, "receiver>>>>success");
						if (clickedBtn == Variables.CLICKED_BTN_DELETE) {
							showNoticeTwoBtnDialog(
									getString(R.string.dialog_button_name_confirm),
									getString(R.string.dialog_button_name_remove),
									"", getString(R.string.dialog_content_5),
									Variables.FLAG_EXCUTE_DELETE_APP);
						} else if (clickedBtn == Variables.CLICKED_BTN_TOPUP) {
							showNoticeTwoBtnDialog(
									getString(R.string.dialog_button_name_confirm),
									getString(R.string.dialog_button_name_remove),
									"", getString(R.string.dialog_content_5),
									Variables.FLAG_EXCUTE_TOPUP_APP);
						}
					} else {
						// Any other install result, including a missing one, shows an error notice
						// that finishes the activity when confirmed.
						showNoticeOneBtnDialog(getString(R.string.dialog_content_4), true, false);
					}
				} else if (actionName.equals("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION")) {
					String result = intent
							.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT");
					// For the install-request action only an explicit "fail" is reported; other
					// results are ignored.
					if (result != null && result.equals("fail")) {
						showNoticeOneBtnDialog(getString(R.string.dialog_content_4), true, false);
					}
				}
			}
		}
	};
}
