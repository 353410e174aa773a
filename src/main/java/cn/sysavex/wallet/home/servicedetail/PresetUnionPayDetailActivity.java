/*
 * Shows the detail of one installed card service, whose id arrives in the SERVICE_ID extra, and
 * runs set-as-main, top-up and delete for it. onCreate loads the SpService record and fills the
 * fixed views. onResume normally starts GetDetailTast, which fetches events and reads card number
 * and balance off the main thread, then fills the labels, the description WebView and an icon
 * carousel. Delete takes one of three routes chosen by the record: the uptsmService calls for
 * provider type "12", a provider activity loaded by class name and answered through
 * onActivityResult, or walletManager.executeApp behind update and install dialogs. A confirmed
 * local delete marks the record, deactivates it through the CRS manager and sends a terminate
 * request through OtaProxy; a zero result removes the record and returns to MainActivity. Shared
 * fields route dialog buttons: currentDialgFlag picks what the two-button listener does, and
 * clickedBtn picks which provider activity follows an install.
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
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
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
import com.unionpay.mobile.tsm.service.IUPTSMCallback;
import com.unionpay.mobile.tsm.service.UPTSMSevice;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the flip view, title bar and popup listener interfaces, so those views call back into
 * this activity's methods.
 */
public class PresetUnionPayDetailActivity extends BaseActivity implements
		FlipView.OnSetServiceStateEventListener, TitleBarView.OnTitleBarEventListener,
		TitlePopup.OnPopupItemOnClickListener {
	public static final String SERVICE_DESC = "service_desc";
	public static final String PRIORITY = "priority";
	private static final String TAG = "PresetUnionPayDetailActivity";

	public final short MAIN_CARD_PRIORITY = 1;
	public final short VOLATILE_PRIORITY = 0;
	public final short NORMAL_PRIORITY = 100;
	/**
	 * Intent extra key for the service id. onCreate reads it, and it goes back into the result
	 * intent when the user leaves by the back key or the title-bar back.
	 */
	public static final String SERVICE_ID = "service_id";

	/**
	 * onActivityResult acts only on this request code with RESULT_OK. The provider's
	 * DeleteProvisionActivity is started with it when spDeviceAppUseYn is not "Y".
	 */
	public static final int DELETE_REQUEST_CODE = 2;
	/**
	 * Key of the delete outcome in the returned data. Only DELETE_RESULT_SUCCESS starts
	 * doOnActivityResult's deletion; DELETE_RESULT_FAIL or any other value does nothing.
	 */
	public static final String DELETE_RESULT = "result";
	public static final String DELETE_RESULT_SUCCESS = "01";
	public static final String DELETE_RESULT_FAIL = "02";

	/**
	 * currentDialgFlag value for the not-installed notice from excuteApp. Confirming that notice
	 * downloads the provider app through InstallUpdateApp.
	 */
	private final int FLAG_OPTIONAL_DOWN_SP_APP = 1;
	private TitlePopup titlePopup;
	private TitleBarView titleBarView;
	private ImageLoader imageLoader;
	private WalletManager walletManager;
	private SPServiceManager spServiceManager;
	private SpService spService;
	/**
	 * Each instance keeps the id its own onCreate set. The OTA and deletion paths read this
	 * field, not the id of their own spService.
	 */
	private String serviceId;
	private SEManager seManager;
	private WebView webviewDescription;
	private TextView cardNumberTextView;
	private TextView balanceTextView;
	private ImageView detailImageView;
	private TextView serviceDescTextView;
	FlipView flipView;
	private DialogFragment infoDialog;
	DialogFragment infoWithMainServiceDialog;
	DialogFragment deleteInfoDialog;
	private SettingManager settingManager;

	/**
	 * Set when the local deletion starts, so later resumes no longer reload the detail of the
	 * service being removed.
	 */
	private boolean isDeleted = false;
	/**
	 * True while a provider app download runs, which also stops onResume from reloading.
	 * onActivityResult clears it, and so does every broadcast the install receiver gets.
	 */
	private boolean isDownLoading = false;
	/**
	 * Read by noticeDialogListener when OK is pressed. showNoticeOneBtnDialog sets both, and the
	 * kill request wins when both are true.
	 */
	private boolean isNeedFinish = false;
	private boolean isNeedKillProcess = false;
	/**
	 * Set when a delete starts on the spDeviceAppUseYn "Y" route. It stays set, and each resume
	 * checks the application's authenticate result, until one resume finds "01".
	 */
	private boolean needCheckAuthenticateResult = false;

	/**
	 * Set just before a two-button or update dialog is shown and read when its buttons are
	 * pressed, so only the latest dialog's action survives.
	 */
	private int currentDialgFlag = 0;

	private Dialogs.NoticeTwoBtnDialog noticeTwoBtnDialog;
	private Dialogs.NoticeUpdateDialog noticeUpdateDialog;

	private TextView callCenter;
	private RelativeLayout userGuide;
	private Dialogs.NoticeOneBtnDialog noticeOneBtnDialog;

	/**
	 * Static, so one value is shared by all instances. For a provider type "12" service, onResume
	 * returns early once when it is true and clears it, which skips the reload and the receiver
	 * registration.
	 */
	private static boolean isUPDeleteCancel = false;

	private Button mTopUp;
	private Button mUPDetail;

	private ImageView openupdetail_iv;

	/**
	 * 999 is none of 0, -1, -2, -4 or -5, the only flags doPositiveClick acts on.
	 */
	public static final int DEFAULT_FLAG = 999;
	/**
	 * Both are written by GetDetailTast on its worker thread and read in onPostExecute. balance
	 * starts at "0", and either can become null when the SE read returns null.
	 */
	private String balance = "0";
	private String cardNumber = "";
	/**
	 * Records whether top-up or delete started the flow, so the install receiver can offer to run
	 * the matching provider activity once the app is installed.
	 */
	private int clickedBtn = 0;
	private LinearLayout mCarouselContainer;
	/**
	 * Each carousel icon is the screen width divided by 3.5, so three and a half fit across. At
	 * 1080 px wide, 1080 / 3.5 = 308.57, which truncates to a 308 px square.
	 */
	private static final float INITIAL_ITEMS_COUNT = 3.5f;
	private List<Event> eventList = new ArrayList<Event>();
	private EventListResult eventListResult;
	private int imageWidth = 0;
	private RelativeLayout merchantList;
	private int merchantListIsExist;
	private UPTSMSevice uptsmService;
	private boolean isDelete = false;
	/**
	 * Set by message 1 on PREUP_Handler. The next onResume then sends message 0, which removes the
	 * record and returns home.
	 */
	private boolean isBack = false;
	/**
	 * Keeps repeated resumes from registering the receiver twice, and lets onDestroy unregister
	 * only what was registered.
	 */
	private boolean receiverRegistered = false;

	/**
	 * Every sync outcome, success or any failure, ends the same way: the progress dialog closes
	 * and displayHome leaves for MainActivity.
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
	 * Order matters here. init needs the layout, and spService must be loaded before the merchant
	 * row, showDetailView and the log line read it. The detail data itself loads later, in
	 * onResume.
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
		serviceId = getIntent().getStringExtra(SERVICE_ID);
		spService = getSpServiceDetail(serviceId);
		merchantListIsExist = spService.getMerchantListExist();
		merchantList.setVisibility(merchantListIsExist == 0 ? View.GONE : View.VISIBLE);
		Log.e(TAG, "getMerchantListExist : " + merchantListIsExist + "=====================seven" + serviceId + "   spService appVersion" + spService.getAppVersion());
		showDetailView();
		setSessionOutListener();
		uptsmService = application.getUptsmService();
	}

	/**
	 * Paired with onResume, so the application holds this activity's handler only while the
	 * activity is in the foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		application.setPREUP_Handler(null);
	}

	/**
	 * There are three outcomes. The first is an early return after a cancelled type "12" delete.
	 * The second finishes a delete flagged by isBack. The normal path either completes an
	 * authenticated delete or reloads the detail, then registers the install receiver and sizes
	 * the carousel.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume>>>>>>");
		application.setPREUP_Handler(PREUP_Handler);
		if (spService != null) {
			String spt = spService.getServiceProviderType();
			if (spt != null && spService.getServiceProviderType().equals("12") && isUPDeleteCancel) {
				isUPDeleteCancel = false;
				return;
			}
		}

		if (isBack) {
			PREUP_Handler.sendEmptyMessage(0);
			isBack = false;
		} else {
			// When the application holds the authenticate result "01" (the same value as
			// DELETE_RESULT_SUCCESS) after a delete was started here, the next resume runs the
			// local deletion flow once instead of reloading the detail.
			if (needCheckAuthenticateResult && application.getAuthenticateResult() != null
					&& application.getAuthenticateResult().equals("01")) {
				needCheckAuthenticateResult = false;
				doOnActivityResult(application.getAuthenticateResult());
			} else if (!isDeleted && !isDownLoading) {
				showServiceDetail(spService);
			}
			// The receiver stays registered across pauses until onDestroy, so install results
			// still arrive while another activity is in front.
			IntentFilter filter = new IntentFilter();
			filter.addAction("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION");
			filter.addAction("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION");
			if (!receiverRegistered) {
				registerReceiver(receiver, filter);
				receiverRegistered = true;
			}
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			// This is computed after the task starts, yet still in time: onPostExecute runs later
			// on this same main thread, after onResume has returned.
			imageWidth = (int) (displayMetrics.widthPixels / INITIAL_ITEMS_COUNT);
		}
	}

	/**
	 * Any returning activity ends the download state. Only the delete activity with RESULT_OK goes
	 * further, and its data must carry DELETE_RESULT.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		isDownLoading = false;
		if (requestCode == DELETE_REQUEST_CODE && resultCode == RESULT_OK) {
			Log.e(TAG, "resultCode is : " + resultCode);
			doOnActivityResult(data.getStringExtra(DELETE_RESULT));
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiverRegistered) {
			unregisterReceiver(receiver);
		}
	}
	/**
	 * Back hands the service id to the caller with RESULT_OK, as onBackClicked does. The super
	 * call still runs after finish().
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

	public int convertDpToPixel(int dp) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// The density ratio is computed in floating point and the result is rounded. For example,
		// at 480 dpi it is 480/160 = 3, so 5 dp becomes 15 px.
		int px = Math.round(dp * (displayMetrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
		return px;
	}

	/**
	 * Looks up views and wires listeners before spService is loaded. The guide and merchant rows
	 * read spService only when clicked, and by then onCreate has set it.
	 */
	private void init() {
		titleBarView = (TitleBarView) findViewById(R.id.titlebar_view);
		titleBarView.setEventListener(this);
		titleBarView.showInbox(false);
		titleBarView.setTitle(getString(R.string.service_card_detail_title));
		flipView = (FlipView) findViewById(R.id.service_detail_flipview);
		flipView.setEventListener(this);
		cardNumberTextView = (TextView) findViewById(R.id.textview_service_detail_card_number);
		balanceTextView = (TextView) findViewById(R.id.textview_service_detail_balance);
		serviceDescTextView = (TextView) findViewById(R.id.textview_service_detail_desc);
		callCenter = (TextView) findViewById(R.id.call_center);
		detailImageView = (ImageView) findViewById(R.id.imageview_service_detail_image);

		mTopUp = (Button) findViewById(R.id.button_service_detail_top_up);
		mTopUp.setOnClickListener(onClickListener);

		mUPDetail = (Button) findViewById(R.id.button_service_detail_openupdetail);
		mUPDetail.setOnClickListener(onClickListener);

		openupdetail_iv = (ImageView) findViewById(R.id.openupdetail_iv);

		webviewDescription = (WebView) findViewById(R.id.webview_service_detail_desc);
		Drawable lineTop = findViewById(R.id.button_service_detail_guide).getBackground();
		Drawable lineBottom = findViewById(R.id.button_service_detail_merchant_list).getBackground();
		// Alpha 40 of 255 draws both row backgrounds at about 16% opacity.
		lineTop.setAlpha(40);
		lineBottom.setAlpha(40);
		userGuide = (RelativeLayout) findViewById(R.id.button_service_detail_guide);
		userGuide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PresetUnionPayDetailActivity.this, ServiceGuideActivity.class);
				intent.putExtra("user_guide_url", spService.getHelpUrl());
				startActivity(intent);
			}
		});
		merchantList = (RelativeLayout) findViewById(R.id.button_service_detail_merchant_list);
		merchantList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PresetUnionPayDetailActivity.this, MerchantListActivity.class);
				intent.putExtra("service_detail_merchant_list_service_id", spService.getServiceId());
				startActivity(intent);
			}
		});
		// merchantListIsExist still holds its default 0 when init runs from onCreate, so this
		// hides the row. onCreate sets the real visibility once the record is loaded.
		if (merchantListIsExist == 0) {
			merchantList.setVisibility(View.GONE);
		} else {
			merchantList.setVisibility(View.VISIBLE);
		}

		mCarouselContainer = (LinearLayout) findViewById(R.id.carousel);
	}

	/**
	 * Rapid double taps are ignored. For the detail button, if the application reports the UPTSM
	 * service as initialised, the applet detail opens for the record's AID and version. Otherwise
	 * this tap only starts initialisation with the application's callback and opens nothing
	 * itself.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (!Utils.isFastDoubleClick()) {
				if (v.getId() == R.id.button_service_detail_top_up) {
					doTopUp();
				}
				if (v.getId() == R.id.button_service_detail_openupdetail) {
					if (application.isFlag_UPinit()) {
						try {
							if (spService != null) {
								String aid = spService.getAppletAid();
								Log.e(TAG, "aid == " + aid);
								String appVersion = spService.getAppVersion();
								Log.e(TAG, "appVersion == " + appVersion);
								if (aid != null && appVersion != null) {
									uptsmService.enterAppletDetail(aid, appVersion);
									Log.e(TAG, "onServiceConnected->enterAppletDetail successfully");
								} else {
									Log.e(TAG, "idversion == null  openupdetail");
								}
							} else {
								Log.e(TAG, "spService == null  openupdetail");
							}
						} catch (RemoteException e) {
							e.printStackTrace();
							Log.e(TAG, "onServiceConnected->enterAppletDetail failed :\u3000" + e.getMessage());
						}
					} else {
						Log.e(TAG, "application.isFlag_UPinit :\u3000" + application.isFlag_UPinit());
						IUPTSMCallback callback = application.getiUPTSMCallbacknew();
						if (callback != null) {
							uptsmService.initUPTSM(callback);
						} else {
							Log.e(TAG, "IUPTSMCallback is null ");
						}
					}
				}
			}
		}
	};

	/**
	 * The local half of a delete, run only for DELETE_RESULT_SUCCESS; result must not be null. It
	 * shows a progress dialog that can't be cancelled and clears the main-app setting when this is
	 * the main service. It stores subscription state 18 in the record and sets isDeleted before
	 * deactivating. Both deactivation callbacks go on to callOtaProxy, so a failed deactivation
	 * still sends the terminate request. onReceivedMessage closes the dialog.
	 */
	private void doOnActivityResult(String result) {
		Log.e(TAG, "doOnActivityResult .....");
		if (result.equals(DELETE_RESULT_SUCCESS)) {
			Log.e(TAG, "result ..... is : " + result);
			showProgressDialog(this, getString(R.string.progress_deleting));
			mProgressDialog.setCancelable(false);
			if (spServiceManager.getMainApp() != null) {
				if (spServiceManager.getMainApp().getServiceId().equals(serviceId)) {
					settingManager.remove("MAIN_APP_KEY");
				}
			}
			spService.setServiceSubscriptionState((short) 18);
			int i = spServiceManager.updateAppletState(spService);
			Log.d(TAG,"修改一个状态>>>>>>>>>>>>"+i);
			isDeleted = true;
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
	 * Registers otaResponseListener on OtaProxy before starting the thread, so the listener is in
	 * place when the response comes. It then runs excute on a new thread, off the main thread. The
	 * id and version come from the passed record, and onReceivedMessage handles the reply.
	 */
	private void callOtaProxy(SpService spService) {
		OtaProxy.setListener(otaResponseListener);
		new Thread(new Runnable() {
			public void run() {
				OtaProxy.excute(PresetUnionPayDetailActivity.this, "TerminateService", "",
						spService.getServiceId(), spService.getServiceVersion(), "0", null,
						"https://wallet.ota.example:8643/ota/service/seram");
								Log.d(TAG,"OtaProxyParam>>>>>>>>>>>"+"serviceId:"+spService.getServiceId()+">>serviceVersion:"+spService.getServiceVersion()+"URL:"+"https://wallet.ota.example:8643/ota/service/seram");
			}
		}).start();
	};

	/**
	 * Only the PAYMENTS and QUICKPASS categories, compared ignoring case, get a flip view state
	 * and the detail image. The state is main when this id matches the main app's. A non-empty
	 * help URL shows the guide row, and nothing here hides it.
	 */
	public void showDetailView() {
		titleBarView.showMore(false);
		if (spService.getServiceCategoryId().equalsIgnoreCase("PAYMENTS")
				|| spService.getServiceCategoryId().equalsIgnoreCase("QUICKPASS")) {
			if (spServiceManager.getMainApp() != null && spService.getServiceId().equals(spServiceManager.getMainApp().getServiceId())) {
				flipView.showMainState();
			} else {
				flipView.showNormalState();
			}
			imageLoader.displayImage(spService.getAppDetailImageUrl(), detailImageView);
		}

		if (spService.getHelpUrl() != null && !spService.getHelpUrl().equals("")) {
			userGuide.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 返回处理状态
	 */
	private void hadleOtaResult(String serviceId, int resultFlag) {
		// Only 0 deletes the stored record and starts an inbox sync, after which syncDataListener
		// leaves for MainActivity. Any other value does nothing.
		if (resultFlag == 0) {
			spServiceManager.deleteSpservice(serviceId);
			walletManager.syncInbox(syncDataListener);
		}
	}

	/**
	 * Broadcasts applyAppletFromUP and lets Utils.handleDeletedService build the intent, then
	 * retargets it to MainActivity. With CLEAR_TOP and SINGLE_TOP, an existing MainActivity in the
	 * task has the activities above it closed and gets the intent through onNewIntent.
	 */
	public void displayHome() {
		Intent intent_home = new Intent();
		intent_home.setAction("applyAppletFromUP");
		sendBroadcast(intent_home);
		Intent intent1 = Utils.handleDeletedService(application, spServiceManager);
		intent1.setClass(this, MainActivity.class);
		Log.d(TAG,"action>>>"+intent1.getAction());
		Log.d(TAG,"serviceId>>>:"+intent1.getStringExtra("serviceId"));
		intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent1);
		finish();
	}

	private SpService getSpServiceDetail(String serviceId) {
		return application.getSpServiceManager().searchMySpApp(serviceId, 11);
	}

	/**
	 * The argument is ignored, because the task reads the spService and serviceId fields. Each
	 * call starts a new task.
	 */
	private void showServiceDetail(SpService spService) {
		new GetDetailTast().execute(null, null, null);
	}

	/**
	 * Events are collected into loadedEvents, which this task owns, and copied into eventList only
	 * in onPostExecute on the main thread.
	 */
	private class GetDetailTast extends AsyncTask<String, String, String> {
		private final List<Event> loadedEvents = new ArrayList<Event>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(PresetUnionPayDetailActivity.this, getString(R.string.progress_loading));
		}

		@Override
		protected String doInBackground(String... params) {
			// Events are kept only when the result is present and its code is 0. Otherwise the
			// carousel ends up empty.
			eventListResult = spServiceManager.getServiceDetailNewEvent(serviceId);
			if (eventListResult != null && eventListResult.getResult().getCode() == 0) {
				loadedEvents.addAll(eventListResult.getEvent());
			}

			// The number and balance reads share one try. If the number read throws, the balance
			// read is skipped and balance keeps its earlier value, which is "0" on the first load.
			try {
				Log.e(TAG, "开始读卡 start read SIM card");
				cardNumber = seManager.getCardNumber(4, spService.getAppletAid());
				if (cardNumber != null) {
					Log.e(TAG, "SIM card Number is read...... and start read balance");
				}

				balance = seManager.getBalance(4, spService.getAppletAid());
				if (balance != null) {
					Log.e(TAG, "SIM card balance is : " + balance + "......");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			cardNumberTextView.setText(getString(R.string.service_detail_ecash_card_number) + " " + cardNumber);
			double mbalance = 0d;
			if (balance != null && !balance.equals("")) {
				// The balance is a decimal string in hundredths. "1234" shows as 12.34, and an
				// empty or missing (null) balance shows 0.00.
				mbalance = (Integer.parseInt(balance)) / 100.0;
			}
			balanceTextView.setText(getString(R.string.service_detail_balance) + "  "
					+ String.format("%.2f", mbalance) + getString(R.string.service_detail_yuan));

			// Encoding the HTML as Base64 for loadData keeps characters such as '#' and '%' from
			// being read as URL syntax. An empty or null description leaves the WebView unchanged.
			String data = spService.getServiceDesc();
			if (data != null && !data.equals("")) {
				String base64 = null;
				try {
					base64 = Base64.encodeToString(data.getBytes("UTF-8"), Base64.DEFAULT);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				webviewDescription.loadData(base64, "text/html; charset=utf-8", "base64");
			} else {
				Log.e(TAG, "Ecash onPostExecute data is null");
			}
			callCenter.setText(getString(R.string.call_center) + "  " + spService.getCallCenterTel());

			mTopUp.setText(getString(R.string.service_detail_top_up));
			mUPDetail.setText(getString(R.string.service_detail_up_detail));
			// Provider type "12" shows the detail button and its arrow in place of top-up. Any
			// other type, a null type or a null record shows top-up.
			if (spService != null) {
				String pt = spService.getServiceProviderType();
				if (pt != null && pt.equals("12")) {
					mTopUp.setVisibility(View.GONE);
					mUPDetail.setVisibility(View.VISIBLE);
					openupdetail_iv.setVisibility(View.VISIBLE);
				} else {
					mTopUp.setVisibility(View.VISIBLE);
					mUPDetail.setVisibility(View.GONE);
					openupdetail_iv.setVisibility(View.GONE);
				}
			} else {
				mTopUp.setVisibility(View.VISIBLE);
				mUPDetail.setVisibility(View.GONE);
				openupdetail_iv.setVisibility(View.GONE);
			}

			// Clearing here, on the main thread, keeps repeated resumes from duplicating carousel
			// icons.
			mCarouselContainer.removeAllViews();
			eventList.clear();
			eventList.addAll(loadedEvents);
			// Each event becomes a square icon, imageWidth on a side, with a 5 dp right margin. A
			// tap opens EventDetailActivity with the event's id, name and province code, captured
			// through the final eventItem.
			if (eventList != null && eventList.size() > 0) {
				for (int i = 0; i < eventList.size(); i++) {
					ImageView imageItem = new ImageView(
							PresetUnionPayDetailActivity.this);
					final Event eventItem = eventList.get(i);
					imageLoader.displayImage(eventItem.getIconImageUrl(), imageItem);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							imageWidth, imageWidth);

					params.setMargins(0, 0, convertDpToPixel(5), 0);
					imageItem.setLayoutParams(params);
					imageItem.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							String enentId = eventItem.getEventId();
							String eventName = eventItem.getEventName();
							String provinceCd = eventItem.getProvinceCd();
							Intent intent = new Intent(
									PresetUnionPayDetailActivity.this,
									EventDetailActivity.class);
							intent.putExtra(
									"event_id",
									enentId);
							intent.putExtra(
									"event_name",
									eventName);
							intent.putExtra(
									"event_regname",
									provinceCd);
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
	 * onChangedProvisioningStatus only logs. onReceivedMessage first closes the deletion progress
	 * dialog. A code of 0 finishes the deletion with the serviceId field, and -1, -2, -4 and -5
	 * show the failure notice with the code as its flag. Any other code leaves the screen with no
	 * dialog.
	 */
	private OtaResponseListener otaResponseListener = new OtaResponseListener() {
		public void onChangedProvisioningStatus(String arg0, int arg1) {
			Log.d(TAG,"OTAPROXY>>onChanged>>>>>>>"+arg0+"arg1:"+arg1);
			switch (arg1) {
			case 0:
				break;
			default:
				break;
			}
		}

		public void onReceivedMessage(String arg0, int arg1) {
			dismissProgressDialog();
			Log.d(TAG,"onReveivedMessage>>>>>>>>>"+arg0);
			switch (arg1) {
			case 0:
				hadleOtaResult(serviceId, arg1);
				break;
			// Passing the code as the flag makes OK on the notice return to MainActivity through
			// doPositiveClick.
			case -1:
				showInfoDialog(R.string.ota_delete_fail, arg1, arg0);
				break;
			case -2:
				showInfoDialog(R.string.ota_delete_fail, arg1, arg0);
				break;
			case -4:
				showInfoDialog(R.string.ota_delete_fail, arg1, arg0);
				break;
			case -5:
				showInfoDialog(R.string.ota_delete_fail, arg1, arg0);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Unless the dont_show flag was saved as true, the user confirms in MainServiceDialogFragment.
	 * Otherwise the button is locked and the service is set as main at once.
	 */
	@Override
	public void onSetMainClicked() {
		if (!Utils.isFastDoubleClick()) {
			if(!application.getSettingManager().getBoolean("dont_show_flag_4_main_dialog", false)) {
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
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onInboxClicked() {
		Intent intent = new Intent(this, InboxActivity.class);
		startActivity(intent);
	}

	@Override
	public void onMoreClicked(View v) {
		titlePopup.show(v);
	}
	
	@Override
	public LayoutInflater getInflater() {
		return application.getInflater();
	}
	
	/**
	 * Locks the main button while the dialog is up. Cancel unlocks it, and OK keeps it locked
	 * until setMainService reports. commitAllowingStateLoss lets the add go through even after the
	 * activity state is saved.
	 */
	private void showInfoWithMainServiceDialog(){
		flipView.setMainBtnClickable(false);
		infoWithMainServiceDialog = MainServiceDialogFragment.newInstance();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.add(infoWithMainServiceDialog, "INFO_DIALOG_TAG");
		fragmentTransaction.commitAllowingStateLoss();
	}
	
	/**
	 * Needs the public no-argument constructor so the framework can recreate it. Both buttons
	 * reach the host through getActivity().
	 */
	public static class MainServiceDialogFragment extends DialogFragment {


		public MainServiceDialogFragment(){}
		public static MainServiceDialogFragment newInstance() {
			MainServiceDialogFragment frag = new MainServiceDialogFragment();
			return frag;
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
		}
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			View view = ((PresetUnionPayDetailActivity)getActivity()).getInflater().inflate(R.layout.dialog_dont_show_with_two_button, null);
			TextView dialogContent = (TextView)view.findViewById(R.id.dialog_content);
			dialogContent.setText(getString(R.string.main_activity_set_main_service));
			final CheckBox checkBox = (CheckBox)view.findViewById(R.id.dont_show_flag);
			
			Button dialogOK = (Button)view.findViewById(R.id.button_dialog_ok);
			Button dialogCancel = (Button)view.findViewById(R.id.button_dialog_cancel);
			// Each button closes this fragment itself: after a rotation the framework restores it
			// into a new activity, whose infoWithMainServiceDialog field is still null.
			dialogCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((PresetUnionPayDetailActivity) getActivity()).flipView.setMainBtnClickable(true);
					dismiss();
				}
			});
			dialogOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((PresetUnionPayDetailActivity)getActivity()).doInfoWithSetMainCheckBoxPositivieClick(checkBox.isChecked());
					dismiss();
				}
			});

			// show() comes before setContentView because AlertDialog installs its own layout when
			// first shown, which would replace a view set earlier.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			AlertDialog dialog = builder.create();
			dialog.show();
			
			dialog.setContentView(view);
			return dialog;

		}
	}
	
	/**
	 * The popup's single item is delete, so onItemClick handles only position 0.
	 */
	private void initPopUpView(){
		titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		titlePopup.addAction(new ActionItem(this, getString(R.string.service_detail_popup_delete),R.drawable.delete_icon));
		titlePopup.setItemOnClickListener(this);
	}
	
	/**
	 * On success the flip view switches to main state and the button stays locked. On failure the
	 * button is unlocked so the user can retry.
	 */
	private void setMainService(SpService app) {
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
	 * Saves the checkbox as dont_show_flag_4_main_dialog, so once it is ticked, later taps skip
	 * the dialog. Then sets this service as main.
	 */
	final void doInfoWithSetMainCheckBoxPositivieClick(boolean dontShowFlag) {
		flipView.setMainBtnClickable(false);
		if(infoWithMainServiceDialog != null) {
			infoWithMainServiceDialog.dismiss();
		}
		application.getSettingManager().putBoolean("dont_show_flag_4_main_dialog", dontShowFlag);
		setMainService(spService);
	}
	
	/**
	 * A flag of 0 finishes the deletion through hadleOtaResult with the passed id. The failure
	 * codes -1, -2, -4 and -5 repeat displayHome's steps and leave the record in place. Any other
	 * flag, such as DEFAULT_FLAG, only closes the dialog.
	 */
	final void doPositiveClick(int flag, String serviceId) {
		if(infoDialog != null) {
			infoDialog.dismiss();
		}
		
		if (flag == 0) {
			hadleOtaResult(serviceId, flag);
		}else if(flag ==-1||flag ==-2||flag ==-4||flag ==-5)
		{
			   Intent intent_home=new Intent();
		        intent_home.setAction("applyAppletFromUP");
		        sendBroadcast(intent_home);
			Intent intent1 = Utils.handleDeletedService(application,spServiceManager);
			intent1.setClass(this, MainActivity.class);
			intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent1);
			Log.d(TAG,"离开时的状态>>>>>>"+spService.getAppState());
			finish();
		}
	}
	
	/**
	 * Keeps message, flag and id in its arguments, so a copy restored by the framework still shows
	 * the same text and passes the same values to doPositiveClick.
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

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			int msg = getArguments().getInt("msg");
			final int flag = getArguments().getInt("flag");
			final String serviceId = getArguments().getString("serviceId");
			View view = ((PresetUnionPayDetailActivity) getActivity())
					.getInflater().inflate(
							R.layout.dialog_notice_with_one_button, null);
			TextView dialogContent = (TextView) view
					.findViewById(R.id.dialog_content);
			dialogContent.setText(msg);

			Button dialogOK = (Button) view.findViewById(R.id.button_dialog_ok);
			dialogOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((PresetUnionPayDetailActivity) getActivity()).doPositiveClick(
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
	 * Chooses the delete route from the record. With spDeviceAppUseYn "Y" it arms the authenticate
	 * check and records delete in clickedBtn. Provider type "12" then goes to the UPTSM service,
	 * while other types check for a provider app update before running DeleteProvisionActivity
	 * through excuteApp. Any other spDeviceAppUseYn loads the package's DeleteProvisionActivity by
	 * class name and waits for its result under DELETE_REQUEST_CODE.
	 */
	final void doDeletePositiveClick() {
		if (spService != null && spService.getSpDeviceAppUseYn().equals("Y")) {
			needCheckAuthenticateResult = true;
		    clickedBtn = Variables.CLICKED_BTN_DELETE;
		    String spt = spService.getServiceProviderType();
		    if (spt != null && spt.equals("12")) {
		    	// When the UPTSM service isn't initialised, this tap only starts initialisation
		    	// and nothing is deleted.
		    	if (application.isFlag_UPinit()) {
					try {
						if (spService != null) {
							String aid = spService.getAppletAid();
							String appVersion = spService.getAppVersion();
							if (aid != null && appVersion != null) {
								uptsmService.deleteApplet(aid, appVersion);
								Log.e(TAG, "onServiceConnected->deleteApplet successfully");
							}
						}
					} catch (RemoteException e) {
						e.printStackTrace();
						Log.e(TAG, "onServiceConnected->deleteApplet failed :\u3000" + e.getMessage());
					}
				} else {
					IUPTSMCallback callback = application.getiUPTSMCallbacknew();
					if (callback != null) {
						uptsmService.initUPTSM(callback);
					}
				}
		    } else {
		    	// Mandatory and optional updates show the same dialog, and only the flag differs.
		    	// The optional flag lets Cancel still run the delete activity.
		    	if (isNeedUpgrade(spService.getAppPackageName(), spService.getAppVersionName())) {
			    	if (spService.getUpdateMandatoryYn().equals("Y")) {
			    		showNoticeUpdateDialog(getString(R.string.dialog_button_name_confirm), 
				    			getString(R.string.dialog_button_name_remove), spService.getAppVersionName(), spService.getAppversionDesc(), Variables.FLAG_MANDATORY_UPDATE_DELETE_APP);
			    	} else {
			    		showNoticeUpdateDialog(getString(R.string.dialog_button_name_confirm), 
				    			getString(R.string.dialog_button_name_remove), spService.getAppVersionName(), spService.getAppversionDesc(), Variables.FLAG_OPTIONAL_UPDATE_DELETE_APP);
			    	}
		        } else {
		        	excuteApp(".DeleteProvisionActivity");       	
		        }   
		    }
		} else {
			// The provider activity must be loadable by this app's class loader. When it isn't,
			// the plugin notice is shown and nothing starts.
			Class<?> clazz;
			try {
				clazz = Class.forName(
						new StringBuilder(String.valueOf(spService.getAppPackageName()))
								.append(".DeleteProvisionActivity").toString());
			} catch (ClassNotFoundException e) {
				showInfoDialog(R.string.can_not_find_plugin, DEFAULT_FLAG, "");
				e.printStackTrace();
				return;
			}

			Intent intent = new Intent(PresetUnionPayDetailActivity.this, clazz);
			intent.putExtra("AppID", spService.getServiceId());
			intent.putExtra("AID", spService.getAppletAid());
			Log.d(TAG,"传递的AppID"+spService.getServiceId());
			Log.d(TAG,"传递的AID"+spService.getAppletAid());
			startActivityForResult(intent, DELETE_REQUEST_CODE);
		}
	}

	/**
	 * Marks a download as running, which stops onResume from reloading, and requests the provider
	 * app from the record's download URL under the serviceId field. The install receiver later
	 * clears the flag and the progress dialog. Without storage, the progress dialog closes and a
	 * notice finishes the screen on OK.
	 */
	private void InstallUpdateApp()  {
    	isDownLoading = true;
        try {
			showProgressDialog(this,getString(R.string.progress_downloading));
			walletManager.requestInstallUpdateApp(this,spService.getAppDownloadUrl(),serviceId);
		} catch (DiskNotReadyException e) {
			dismissProgressDialog();
			showNoticeOneBtnDialog(getString(R.string.no_sdkard), true, false);
			e.printStackTrace();
		}
    }
	
	/**
	 * Stores the applet AID on the application as bytes, then routes the same way delete does.
	 * With spDeviceAppUseYn "Y" it checks for an update and otherwise runs the provider's
	 * MainActivity through excuteApp. Any other value loads the package's MainActivity by class
	 * name, broadcasts applyAppletFromUP and starts it with the service id and AID.
	 */
	private void doTopUp() {
		application.setAid(HexString
				.hexStringToBytes(spService.getAppletAid()));
		clickedBtn = Variables.CLICKED_BTN_TOPUP;
		if (spService != null && spService.getSpDeviceAppUseYn().equals("Y")) {
			if (isNeedUpgrade(spService.getAppPackageName(), spService.getAppVersionName())) {
		    	if (spService.getUpdateMandatoryYn().equals("Y")) {
		    		showNoticeUpdateDialog(getString(R.string.dialog_button_name_confirm), 
			    			getString(R.string.dialog_button_name_remove), spService.getAppVersionName(), spService.getAppversionDesc(), Variables.FLAG_MANDATORY_UPDATE_TOPUP_APP);
		    	} else {
		    		showNoticeUpdateDialog(getString(R.string.dialog_button_name_confirm), 
			    			getString(R.string.dialog_button_name_remove), spService.getAppVersionName(), spService.getAppversionDesc(), Variables.FLAG_OPTIONAL_UPDATE_TOPUP_APP);
		    	}
	        } else {
	        	excuteApp(".MainActivity");       	
	        }
		} else {
			Class<?> clazz;
			try {
				clazz = Class.forName(
						new StringBuilder(String.valueOf(spService.getAppPackageName()))
								.append(".MainActivity").toString());
			} catch (ClassNotFoundException e) {
				// DEFAULT_FLAG makes OK on this notice only close it, as on the delete path.
				showInfoDialog(R.string.can_not_find_plugin, DEFAULT_FLAG, "");
				return;
			}
		    Intent intent_home=new Intent();
	        intent_home.setAction("applyAppletFromUP");
	        sendBroadcast(intent_home);
			Intent intent1 = new Intent(this, clazz);
			intent1.putExtra("AppID", spService.getServiceId());
			Log.d(TAG,"AppID>>>>>>>>>>>>>>>>>>"+spService.getServiceId());
		    intent1.putExtra("AID", spService.getAppletAid());
			startActivity(intent1);
		}
	}
	
	/**
	 * If the provider app is not installed, the user is offered a download under
	 * FLAG_OPTIONAL_DOWN_SP_APP. An unregistered provider shows the missing-plugin notice under
	 * DEFAULT_FLAG, which only closes it.
	 */
	private void excuteApp(String activityName) {
		try {
			walletManager.executeApp(spService, activityName);
		} catch (SpNotInstalledException e) {
			showNoticeTwoBtnDialog(getString(R.string.dialog_button_name_confirm),
					getString(R.string.dialog_button_name_remove), "", getString(R.string.dialog_content_3),
					FLAG_OPTIONAL_DOWN_SP_APP);
			e.printStackTrace();
		} catch (SpNotRegisteredException e) {
			showInfoDialog(R.string.can_not_find_plugin, DEFAULT_FLAG, "");
			e.printStackTrace();
		} 
	}
	
	/**
	 * Does nothing while finishing. The flag is stored for noticeTwoBtnDialogListener before the
	 * dialog shows. The dialog can't be cancelled, so only its buttons close it.
	 */
	private void showNoticeUpdateDialog(String btn1, String btn2, String title, String content, int flag) {
		if(!isFinishing()) {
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
	
	/**
	 * The infoDialog field keeps the latest copy so doPositiveClick can dismiss it.
	 */
	private void showInfoDialog(int msg, int flag, String serviceId){
		if(!isFinishing() && !getSupportFragmentManager().isDestroyed()) {
			infoDialog = InfoDialogFragment.newInstance(msg, flag, serviceId);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(infoDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}
	/**
	 * OK on the one-button notice dismisses it, then kills the process or finishes the screen as
	 * the flags request. Each flag is cleared before it acts. The single-button dialog has no
	 * negative action.
	 */
	private NoticeDialogListener noticeDialogListener = new NoticeDialogListener() {

		@Override
		public void onPositiveClick() {
			if(noticeOneBtnDialog != null) {
				noticeOneBtnDialog.dismiss();
			}

			if(isNeedKillProcess) {
				isNeedKillProcess = false;
				android.os.Process.killProcess(android.os.Process.myPid());
			} else if(isNeedFinish) {
				isNeedFinish = false;
				finish();
			}
		}

		@Override
		public void onNegativeClick() {

		}

	};

	/**
	 * Shared by the two-button and update dialogs. Either button dismisses whichever of them
	 * exists, then acts on currentDialgFlag. Confirm downloads for the download and update flags
	 * and runs the provider activity for the two execute flags.
	 */
	private NoticeDialogListener noticeTwoBtnDialogListener = new NoticeDialogListener() {

		@Override
		public void onPositiveClick() {
			if(noticeTwoBtnDialog != null) {
				noticeTwoBtnDialog.dismiss();
			}
			if (noticeUpdateDialog!=null) {
				noticeUpdateDialog.dismiss();
			}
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
			default:
				break;
			}
		}

		// Declining an optional update still runs the provider activity at its current version.
		// For other flags, Cancel only closes the dialog.
		@Override
		public void onNegativeClick() {
			if(noticeTwoBtnDialog != null) {
				noticeTwoBtnDialog.dismiss();
			}
			if (noticeUpdateDialog!=null) {
				noticeUpdateDialog.dismiss();
			}
			switch (currentDialgFlag) {
			case Variables.FLAG_OPTIONAL_UPDATE_TOPUP_APP:
				excuteApp(".MainActivity");
				break;
			case Variables.FLAG_OPTIONAL_UPDATE_DELETE_APP:
				excuteApp(".DeleteProvisionActivity");
				break;
			default:
				break;
			}
		}

	};
	private void showNoticeTwoBtnDialog(String btn1, String btn2,
			String title, String content, int flag) {
		if(!isFinishing()) {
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

	/**
	 * Display OneBtn Notice Dialog
	 */
	private void showNoticeOneBtnDialog(String msg, boolean isFinish, boolean isKillProcess) {
		// The finish and kill choices are stored before the notice shows, for noticeDialogListener
		// to read at OK. A second notice shown before then overwrites them.
		if(!isFinishing()) {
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
	 * Any broadcast ends the download state and closes the progress dialog. When the package name
	 * or service id matches the record, a successful install of a non-"12" provider offers to run
	 * the delete or top-up activity, as clickedBtn says. A failed install or failed install
	 * request shows a notice that finishes the screen on OK. A broadcast for another app shows
	 * that notice without finishing.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			isDownLoading = false;
			dismissProgressDialog();
			String actionName = intent.getAction();
			String packageName = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_PACKACE_NAME");
			String serviceId = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_APP_ID");
			Log.d(TAG,"actionName>>>>>>>>>>>>"+actionName+">>packageName>>>>>>>>>>>>"+packageName);
			Log.d(TAG,"spServiceID>>>>>>"+spService.getServiceId());
			if((packageName!=null&&packageName.equals(spService.getAppPackageName()))||(serviceId!=null&&serviceId.equals(spService.getServiceId()))) {
				if(actionName.equals("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION")) {
					String result = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT");
					if(result!=null&&result.equals("success")) {
						Log.d(TAG, "receiver>>>>success");
									String spt = spService.getServiceProviderType();
								if (spt != null && spt.equals("12")) {
								} else {				
									if (clickedBtn == Variables.CLICKED_BTN_DELETE) {
										showNoticeTwoBtnDialog(getString(
												R.string.dialog_button_name_confirm),
												getString(R.string.dialog_button_name_remove), "",
												getString(R.string.dialog_content_5), Variables.FLAG_EXCUTE_DELETE_APP);
									} else if(clickedBtn == Variables.CLICKED_BTN_TOPUP) {
										 showNoticeTwoBtnDialog(getString(
												R.string.dialog_button_name_confirm),
												getString(R.string.dialog_button_name_remove), "",
												getString(R.string.dialog_content_5), Variables.FLAG_EXCUTE_TOPUP_APP);
									}
								}
					} else {
						showNoticeOneBtnDialog(getString(R.string.dialog_content_4), true, false);
					}
				} else if(actionName.equals(("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION"))) {
					String result = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT");
					if(result!=null&&result.equals("fail")) {
						showNoticeOneBtnDialog(getString(R.string.dialog_content_4), true, false);
					}
				}
			} else {
				showNoticeOneBtnDialog(getString(R.string.dialog_content_4), false, false);
			}
		}
	};

	/**
	 * Position 0 is the popup's only item, delete. The applet AID is stored on the application
	 * before the delete route starts.
	 */
	@Override
	public void onItemClick(ActionItem item, int position) {
		switch(position) {
			case 0:
				application.setAid(HexString
						.hexStringToBytes(spService.getAppletAid()));
				doDeletePositiveClick();
				break;
			default:
				break;
		}	
	}

	@Override
	public void onRegionClicked(View v) {
		
	}    
	 /**
	  * OK runs doDeletePositiveClick and leaves this dialog open. Cancel dismisses it through the
	  * activity's deleteInfoDialog field.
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
				View view = ((PresetUnionPayDetailActivity) getActivity())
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
						((PresetUnionPayDetailActivity) getActivity()).doDeletePositiveClick();
					}
				});
				dialogCancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (((PresetUnionPayDetailActivity) getActivity()).deleteInfoDialog != null) {
							((PresetUnionPayDetailActivity) getActivity()).deleteInfoDialog.dismiss();
						}	
					}
				});
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				AlertDialog dialog = builder.create();
				dialog.show();

				dialog.setContentView(view);
				return dialog;
			}
		}
		/**
		 * Starts the UPTSM service with its own callback. On connect it deletes the applet when
		 * isDelete is set and otherwise opens the applet detail, each only when AID and version
		 * are both present. deleteAppletResult removes the stored record, broadcasts
		 * applyAppletFromUP and returns to MainActivity with the deletion-success action.
		 */
		private void initUnionPayService() {
			
			application.getUptsmService().initUPTSM(new IUPTSMCallback() {
				
				@Override
				public void onServiceDisconnected() {

				}
				
				@Override
				public void onServiceConnected() {
					Log.e(TAG, "onServiceConnected");
					
					if (isDelete) {
						try {
							if (spService != null) {
								String aid = spService.getAppletAid();
								String appVersion = spService.getAppVersion();
								if (aid != null && appVersion != null) {
									application.getUptsmService().deleteApplet(aid, appVersion);
									Log.e(TAG, "onServiceConnected->deleteApplet successfully");
								}
							}
						} catch (RemoteException e) {
							e.printStackTrace();
							Log.e(TAG, "onServiceConnected->deleteApplet failed :\u3000" + e.getMessage());
						}
					} else {
						try {
							if (spService != null) {
								String aid = spService.getAppletAid();
								String appVersion = spService.getAppVersion();
								if (aid != null && appVersion != null) {
									application.getUptsmService().enterAppletDetail(aid, appVersion);
									Log.e(TAG, "onServiceConnected->enterAppletDetail successfully");
								}
							}
						} catch (RemoteException e) {
							e.printStackTrace();
							Log.e(TAG, "onServiceConnected->enterAppletDetail failed :\u3000" + e.getMessage());
						}
					}
				}
				
				@Override
				public void onServiceConnectFailed() {
					Log.e(TAG, "onServiceConnectFailed");
				}
				
				@Override
				public void deleteAppletResult(String aid, String appVersion, String result) {
					long rownum =application.getSpServiceManager().getDatabase().remove(spService);
					Log.d(TAG, "addNewService>> rowNum:"+rownum);
				    Intent intent_home=new Intent();
			        intent_home.setAction("applyAppletFromUP");
			        sendBroadcast(intent_home);
					Intent intent1 = new Intent(PresetUnionPayDetailActivity.this, MainActivity.class);
					intent1.setAction("cn.sysavex.wallet.unionpay.deletion.success");
					intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					Log.d(TAG, "addNewService>> rowNum:"+rownum);
					startActivity(intent1);
					finish();
					
				}
				
				@Override
				public void downloadAppletResult(String aid, String appVersion, String result) {
					
				}
				
				@Override
				public void downloadAppletProgress(String aid, String appVersion, int progress) {
					
				}
				
				@Override
				public void applyAppletResult(String aid, String appVersion, String result) {
					
				}
			});
		
	    }

	@Override
	public void onRefreshClicked(View v) {
		
	}
	/**
	 * Built on the main thread, so its messages run there, and onResume and onPause set and clear
	 * it on the application. Message 0 removes the record and returns to MainActivity with the
	 * deletion-success action. Message 1 sets isBack for the next resume, 2 shows the download
	 * offer and 3 starts InstallUPApp.
	 */
	Handler PREUP_Handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				long rownum =application.getSpServiceManager().getDatabase().remove(spService);
				Log.d(TAG, "removeNewService>> rowNum:"+rownum);
				Intent intent1 = new Intent(PresetUnionPayDetailActivity.this, MainActivity.class);
				intent1.setAction("cn.sysavex.wallet.unionpay.deletion.success");
				intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				Log.d(TAG, "removeNewService>> rowNum:"+rownum);
				startActivity(intent1);
			    Intent intent_home=new Intent();
		        intent_home.setAction("applyAppletFromUP");
		        sendBroadcast(intent_home);
				finish();
				break;
			case 1:
				isBack = true;
				break;
			case 2:
				showDLUPDialogTwoBtn();
				break;
			case 3:
				InstallUPApp();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Downloads through the same requestInstallUpdateApp call as InstallUpdateApp, but with a
	 * fixed URL and id instead of the record's, and without setting isDownLoading. A storage
	 * failure uses the _b notice.
	 */
	private void InstallUPApp() {
		try {
			showProgressDialog(this,getString(R.string.progress_downloading));
			walletManager.requestInstallUpdateApp(this,"https://mpay.unionpay.com/iiMZZz","210050000000");
		} catch (DiskNotReadyException e) {
			dismissProgressDialog();
			showNoticeOneBtnDialog_b(getString(R.string.no_sdkard), true, false);
			e.printStackTrace();
		}
    }
	/**
	 * isFinish and isKillProcess are not stored. noticeDialogListener_b always dismisses and
	 * finishes on OK.
	 */
	private void showNoticeOneBtnDialog_b(String msg, boolean isFinish, boolean isKillProcess) {
			if(!isFinishing()) {
			noticeOneBtnDialog_b = Dialogs.NoticeOneBtnDialog.newInstance(
					getString(R.string.dialog_button_name_confirm), "", msg);
			noticeOneBtnDialog_b.setNoticeDialogListener(noticeDialogListener_b);
			noticeOneBtnDialog_b.setCancelable(false);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.add(noticeOneBtnDialog_b, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
			}
		}
		private NoticeDialogListener noticeDialogListener_b = new NoticeDialogListener() {

			@Override
			public void onPositiveClick() {
				if(noticeOneBtnDialog_b != null) {
					noticeOneBtnDialog_b.dismiss();
		             
				}
				finish();
		     }
			@Override
			public void onNegativeClick() {

			}
		};
	private Dialogs.NoticeOneBtnDialog noticeOneBtnDialog_b;
	/**
	 * Has its own listener and no setCancelable(false) call, so it can be cancelled. Confirming
	 * posts message 3 to PREUP_Handler, which calls InstallUPApp.
	 */
	private void showDLUPDialogTwoBtn() {
		if (!isFinishing()) {
			downloadUPNoticeDialogTwoBtn = Dialogs.NoticeTwoBtnDialog
					.newInstance(getString(R.string.dialog_button_name_confirm),
							getString(R.string.dialog_button_name_remove), "",
							getString(R.string.dialog_content_10));
			downloadUPNoticeDialogTwoBtn.setNoticeDialogListener(downloadUPDialogTwoBtnDialogListener);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.add(downloadUPNoticeDialogTwoBtn, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}
	private NoticeDialogListener downloadUPDialogTwoBtnDialogListener = new NoticeDialogListener() {

		public void onNegativeClick() {
			// dismiss dialog
			if (downloadUPNoticeDialogTwoBtn != null) {
				downloadUPNoticeDialogTwoBtn.dismiss();
			}
		}

		public void onPositiveClick() {
			if (downloadUPNoticeDialogTwoBtn != null) {
				downloadUPNoticeDialogTwoBtn.dismiss();
			}
			PREUP_Handler.sendEmptyMessage(3);
			
		}
	};
	private Dialogs.NoticeTwoBtnDialog downloadUPNoticeDialogTwoBtn;
	
	
	
	
	}
