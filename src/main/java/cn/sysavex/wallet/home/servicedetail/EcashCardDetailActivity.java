/*
 * Shows one stored payment-card service: it loads the service record named by the intent's service
 * id, reads the card number and balance from the secure element in a background task, and fills in
 * the description, call-centre line and a carousel of event images. From here the user can top up,
 * set the card as the main app, or delete it. Deletion goes down one of three paths: the UPTSM
 * service, a plugin activity launched through the wallet manager, or a plugin class found by
 * reflection and started for a result. Boolean flags, clickedBtn and the dialog flag are shared
 * between the lifecycle methods, the dialog listeners, the install broadcast receiver and the OTA
 * listener, and they decide what each of those callbacks does next.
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
import cn.sysavex.wallet.SysavexApplication;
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
 * The activity acts as its own listener for the flip view (set main), the title bar (back, inbox,
 * more) and the title popup (delete item).
 */
public class EcashCardDetailActivity extends BaseActivity implements
		FlipView.OnSetServiceStateEventListener,
		TitleBarView.OnTitleBarEventListener, TitlePopup.OnPopupItemOnClickListener {

	private static final String TAG = "EcashCardDetailActivity";

	public final short MAIN_CARD_PRIORITY = 1;
	public final short VOLATILE_PRIORITY = 0;
	public final short NORMAL_PRIORITY = 100;

	public static final String SERVICE_ID = "service_id";
	public static final String SERVICE_DESC = "service_desc";
	public static final int DELETE_REQUEST_CODE = 2;
	/**
	 * Result values read from the DELETE_RESULT extra of the delete activity; "01" is also the
	 * value compared with the application's authenticate result in onResume.
	 */
	public static final String DELETE_RESULT_SUCCESS = "01";
	public static final String DELETE_RESULT_FAIL = "02";
	public static final String PRIORITY = "priority";
	public static final String DELETE_RESULT = "result";
	/**
	 * Info dialogs shown with this flag only close when OK is pressed, because doPositiveClick
	 * acts only on 0, -1, -2, -4 and -5.
	 */
	public static final int DEFAULT_FLAG = 999;

	/** SP输出类型：安装或更新SP应用  */
	private final int FLAG_OPTIONAL_DOWN_SP_APP = 1;

	private String serviceId;
	private SEManager seManager;
	private TitleBarView titleBarView;
	private TitlePopup titlePopup;
	private WalletManager walletManager;
	private SpService spService;
	FlipView flipView;
	private TextView cardNumberTextView;
	private TextView balanceTextView;
	private TextView serviceDescTextView;
	private TextView callCenter;
	private ImageView detailImageView;
	private Button mTopUp;
	private Button mUPDetail;
	private ImageView openupdetail_iv;
	/**
	 * Set once deletion starts, so that later onResume calls stop reloading details for a record
	 * that is being removed.
	 */
	private boolean isDeleted = false;
	/**
	 * True while an SP app install or update is requested. It keeps onResume from reloading
	 * details, and the install receiver or onActivityResult clears it.
	 */
	private boolean isDownLoading = false;
	
	/** 关闭当前界面标志 */
	private boolean isNeedFinish = false;
	/** 关闭当前应用标志 */
	private boolean isNeedKillProcess = false;
	/** 是否需要检查认证标志 */
	private boolean needCheckAuthenticateResult =false;
	
	private static boolean isUPDeleteCancel = false; // 点击删除时，取消时也会调用onResume()
	private Dialogs.NoticeOneBtnDialog noticeOneBtnDialog;
	private Dialogs.NoticeTwoBtnDialog noticeTwoBtnDialog;
	private Dialogs.NoticeUpdateDialog noticeUpdateDialog;
	private Dialogs.NoticeOneBtnDialog noticeOneBtnDialog_b;
	private Dialogs.NoticeTwoBtnDialog downloadUPNoticeDialogTwoBtn;
	/** 当前提示对话框类型 */
	private int currentDialgFlag = 0;
	private SettingManager settingManager;
	private LinearLayout mCarouselContainer;
	private RelativeLayout userGuide;
	private RelativeLayout merchantList;
	private ImageLoader imageLoader;
	private SPServiceManager spServiceManager;
	/**
	 * Stays "0" when the secure-element read throws before a value is assigned, so the balance
	 * still renders as 0.00.
	 */
	private String balance = "0";
	private String cardNumber = "";
	private EventListResult eventListResult;
	private int merchantListIsExist;
	/**
	 * Records whether delete or top up started an install, so the install-success broadcast can
	 * offer to continue that same action.
	 */
	private int clickedBtn = 0;
	/**
	 * Guards registration so that repeated onResume calls register the receiver only once, and
	 * onDestroy unregisters only what was registered.
	 */
	private boolean receiverRegistered = false;

	/**
	 * Written only on the main thread, in the task's pre- and post-execute steps, so the
	 * background step never touches it.
	 */
	private List<Event> eventList = new ArrayList<Event>();
	/** 默认每个ITEM的份数 */
	private static final float INITIAL_ITEMS_COUNT = 3.5f;
	/**
	 * Side length in pixels of each square carousel image. It is computed in onResume and read
	 * when the detail task finishes.
	 */
	private int imageWidth = 0;
	private UPTSMSevice uptsmService;
	/**
	 * Read by the UPTSM connect callback in initUnionPayService to choose between deleting the
	 * applet and opening its detail page.
	 */
	private boolean isDelete = false;
	/**
	 * Set by handler message 1. The next onResume then sends message 0 and leaves the screen after
	 * removing the record.
	 */
	private boolean isBack = false;
	private WebView webviewDescription;

	/**
	 * Package-visible so the static dialog fragments can reach and dismiss the instance stored on
	 * the activity.
	 */
	DialogFragment deleteInfoDialog;
	DialogFragment infoWithMainServiceDialog;
	private DialogFragment infoDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ecash_detail);
		application.addActivity(this);
		walletManager = application.getWalletManager();
		// init() runs before spService is loaded; its click listeners read spService only when
		// clicked, so the record only has to be present by then.
		init();
		seManager = application.getSEManager();
		settingManager = application.getSettingManager();
		initPopUpView();
		imageLoader = application.getImageLoader();
		spServiceManager = application.getSpServiceManager();
		serviceId = getIntent().getStringExtra(SERVICE_ID);
		// The record is dereferenced straight away below, so this screen requires the service id
		// to match a stored record.
		spService = getSpServiceDetail(serviceId);

		/** 是否显示商户列表, 1表示有,0表示无. */
		merchantListIsExist = spService.getMerchantListExist();
		// This setting overrides the one in init(), which ran while merchantListIsExist still held
		// its default of 0.
		merchantList.setVisibility(merchantListIsExist == 0 ? View.GONE : View.VISIBLE);
		Log.e(TAG, "getMerchantListExist : " + merchantListIsExist
				+ "=====================seven" + serviceId + "   spService appVersion"
				+ spService.getAppVersion());
		showDetailView();
		setSessionOutListener();
		uptsmService = application.getUptsmService();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Detaching the handler means messages posted through the application reach this screen
		// only while it is in the foreground.
		application.setECD_Handler(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume>>>>>>");
		// Re-attaches the handler on every resume, pairing with onPause.
		application.setECD_Handler(ECD_Handler);
		if (spService != null) {
			String spt = spService.getServiceProviderType();
			// For provider type "12", a pending cancel flag consumes this resume and skips the
			// detail refresh, the receiver registration and the width calculation.
			if (spt != null && spService.getServiceProviderType().equals("12") && isUPDeleteCancel) {
				isUPDeleteCancel = false;
				return;
			}
		}
		// Handler message 1 set isBack while the screen was away; message 0 now removes the record
		// and returns to MainActivity.
		if(isBack) {
			ECD_Handler.sendEmptyMessage(0);
			isBack = false;
		} else {
			// After a local-delete request, an application authenticate result of "01" runs the
			// same deletion flow as a successful delete-activity result, and it runs once because
			// the flag is cleared first.
			if(needCheckAuthenticateResult && application.getAuthenticateResult()!=null && application.getAuthenticateResult().equals("01")) {
				needCheckAuthenticateResult = false;
				doOnActivityResult(application.getAuthenticateResult());
			}else if (!isDeleted && !isDownLoading) {
				showServiceDetail(spService);
			}
			
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION");
			intentFilter.addAction("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION");
			if (!receiverRegistered) {
				registerReceiver(receiver, intentFilter);
				receiverRegistered = true;
			}

			DisplayMetrics safeDisplayMeMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(
					safeDisplayMeMetrics);
			int width = safeDisplayMeMetrics.widthPixels;
			// The screen width is divided into 3.5 image slots, so a 1080-pixel-wide display gives
			// 1080 / 3.5 = 308.57, truncated to 308 pixels per image.
			imageWidth = (int) (width / INITIAL_ITEMS_COUNT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every returning activity result clears the download flag, including results whose
		// request code is not the delete request.
		isDownLoading = false;
		if (requestCode == DELETE_REQUEST_CODE && resultCode == RESULT_OK) {
			Log.e(TAG, "resultCode is : " + resultCode);
			// The delete activity reports success or failure through the DELETE_RESULT string
			// extra.
			doOnActivityResult(data.getStringExtra(DELETE_RESULT));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering only when the flag is set avoids the exception thrown for a receiver that
		// was never registered.
		if (receiverRegistered) {
			unregisterReceiver(receiver);
			receiverRegistered = false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent data = new Intent();
			// Returns the service id to the caller, as onBackClicked does, before finishing;
			// super.onKeyDown still runs afterwards.
			data.putExtra(SERVICE_ID, spService.getServiceId());
			setResult(RESULT_OK, data);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Message codes: 0 removes the record and returns home with the deletion-success action, 1
	 * defers that until the next resume, 2 asks whether to download the app, and 3 starts that
	 * download.
	 */
	Handler ECD_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Deletes the local database row for this service before showing MainActivity, and
				// broadcasts applyAppletFromUP so listeners can refresh.
				long rowNum = application.getSpServiceManager().getDatabase().remove(spService);
				Log.d(TAG,"removeNewService>> rowNum:"+rowNum);
				Intent in = new Intent(EcashCardDetailActivity.this, MainActivity.class);
				in.setAction("cn.sysavex.wallet.unionpay.deletion.success");
				// CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward and drops the
				// activities above it, this one included.
				in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				Log.d(TAG,"removeNewService>> rowNum:"+rowNum);
		        startActivity(in);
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

	public int convertDpToPixel(int dp) {
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Scales by density relative to 160 dpi; at 480 dpi, 5 dp becomes 5 * 3 = 15 pixels.
		int px = (int) (dp * (metrics.densityDpi / 160f));
		return px;
	}

	/**
	 * Binds views and wires the click listeners; it runs before the service record is loaded.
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
		openupdetail_iv  = (ImageView) findViewById(R.id.openupdetail_iv);
		webviewDescription = (WebView) findViewById(R.id.webview_service_detail_desc);
		final Drawable lineTop = findViewById(R.id.button_service_detail_guide)
				.getBackground();
		final Drawable lineBottom = findViewById(
				R.id.button_service_detail_merchant_list).getBackground();
		// Sets the guide and merchant-list backgrounds to 40 of 255 opacity, making their divider
		// lines faint.
		lineTop.setAlpha(40);
		lineBottom.setAlpha(40);
		userGuide = (RelativeLayout) findViewById(R.id.button_service_detail_guide);
		userGuide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EcashCardDetailActivity.this,
						ServiceGuideActivity.class);
				intent.putExtra("user_guide_url", spService.getHelpUrl());
				startActivity(intent);
			}
		});
		merchantList = (RelativeLayout) findViewById(R.id.button_service_detail_merchant_list);
		merchantList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EcashCardDetailActivity.this,
						MerchantListActivity.class);
				intent.putExtra("service_detail_merchant_list_service_id",
						spService.getServiceId());
				startActivity(intent);

			}
		});
		/** 是否显示商户列表, 1表示有,0表示无. */
		if (merchantListIsExist == 0) {
			merchantList.setVisibility(View.GONE);
		} else {
			merchantList.setVisibility(View.VISIBLE);
		}
		mCarouselContainer = (LinearLayout) findViewById(R.id.carousel);
	}

	/**
	 * Only the "01" success result acts; any other result leaves the screen unchanged.
	 */
	private void doOnActivityResult(String result) {
		Log.e(TAG, "doOnActivityResult .....");
		if (result.equals(DELETE_RESULT_SUCCESS)) {
			Log.e(TAG, "result ..... is : " + result);
			showProgressDialog(this, getString(R.string.progress_deleting));
			// The progress dialog is made non-cancelable because it stays up until the OTA
			// listener or the inbox sync dismisses it.
			mProgressDialog.setCancelable(false);

			/** 刷新主应用标记. **/
			if (spServiceManager.getMainApp() != null
					&& spServiceManager.getMainApp().getServiceId().equals(serviceId)) {
				settingManager.remove("MAIN_APP_KEY");
			}
			
			// Marks the record with subscription state 18 and saves it before contacting the
			// secure element.
			spService.setServiceSubscriptionState((short) 18);
			int i = spServiceManager.updateAppletState(spService);
			Log.d(TAG,"修改一个状态>>>>>>>>>>>>"+i);
			isDeleted = true;
			// The OTA terminate request is sent whether CRS deactivation succeeds or fails; the
			// outcome is reported only through otaResponseListener.
			application.getSEManager().getCrsManager()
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

	/**
	 * Registers the listener before starting the request so the result can be delivered; the
	 * request itself runs on a new thread, off the main thread.
	 */
	private void callOtaProxy(final SpService spService) {
		OtaProxy.setListener(otaResponseListener);
		new Thread(new Runnable() {
			public void run() {
				OtaProxy.excute(
						EcashCardDetailActivity.this,
						"TerminateService",
						"",
						spService.getServiceId(),
						spService.getServiceVersion(),
						"0",
						null,
						"https://ota.example:8643/ota/service/seram");
				Log.d(TAG,"OtaProxyParam>>>>>>>>>>>serviceId:" + spService.getServiceId()
						+ ">>serviceVersion:" + spService.getServiceVersion()
						+ "URL:https://ota.example:8643/ota/service/seram");
			}
		}).start();
	}

	/**
	 * For PAYMENTS or QUICKPASS categories (case-insensitive) the flip view shows main or normal
	 * state by comparing this id with the stored main app, and the detail image loads; the guide
	 * row becomes visible only when a non-empty help URL exists.
	 */
	public void showDetailView() {
		titleBarView.showMore(true);
		if (spService.getServiceCategoryId().equalsIgnoreCase("PAYMENTS")
				|| spService.getServiceCategoryId().equalsIgnoreCase("QUICKPASS")) {

			// Check MainApp 查看是否为主应用
			if (spServiceManager.getMainApp() != null
					&& spService.getServiceId().equals(
							spServiceManager.getMainApp().getServiceId())) {
				flipView.showMainState();
			} else {
				flipView.showNormalState();
			}
			imageLoader.displayImage(spService.getAppDetailImageUrl(),
					detailImageView);
		} 
		if (spService.getHelpUrl() != null && !spService.getHelpUrl().equals("")) {
			userGuide.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only a zero result removes the service and starts an inbox sync; syncDataListener then
	 * leaves the screen.
	 */
	private void hadleOtaResult(String serviceId, int resultFlag) {
		if (resultFlag == 0) {
			spServiceManager.deleteSpservice(serviceId);
			walletManager.syncInbox(syncDataListener);
		}
	}

	/**
	 * Each of its seven outcomes, success or failure, dismisses the progress dialog and goes home,
	 * so the deletion flow ends in the same place either way.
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
		public void onFailed(int errorType, String message) {
			dismissProgressDialog();
			displayHome();
		}
	};

	/**
	 * Broadcasts applyAppletFromUP, then opens MainActivity with the intent built by
	 * Utils.handleDeletedService, clearing the activities above it.
	 */
	public void displayHome() {
		Intent intent_home=new Intent();
    	intent_home.setAction("applyAppletFromUP");
    	sendBroadcast(intent_home);
    	Intent intent = Utils.handleDeletedService(application, spServiceManager);
        intent.setClass(EcashCardDetailActivity.this, MainActivity.class);
        Log.d(TAG,"action>>>" + intent.getAction());
        Log.d(TAG,"serviceId>>>:" +intent.getStringExtra("serviceId"));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
	}

	/**
	 * Looks up the stored record for this id, passing 11 as the second argument to searchMySpApp.
	 */
	private SpService getSpServiceDetail(String serviceId) {
		return application.getSpServiceManager().searchMySpApp(serviceId, 11);
	}

	/**
	 * The task works from the spService and serviceId fields, not from this argument or the null
	 * strings it is given.
	 */
	private void showServiceDetail(SpService spService) {
		new GetDetailTast().execute(new String[] { null, null, null });
	}

	/**
	 * Fast double taps are ignored. Without a saved don't-show flag a confirmation dialog appears;
	 * with it, the button is disabled and the main app is set at once.
	 */
	@Override
	public void onSetMainClicked() {
		if (!Utils.isFastDoubleClick()) {
			boolean dontShowFlag = application.getSettingManager().getBoolean(
					"dont_show_flag_4_main_dialog", false);
			if (!dontShowFlag) {
				showInfoWithMainServiceDialog();
			} else {
				flipView.setMainBtnClickable(false);
				setMainService(spService);
			}
		}
	}

	/**
	 * Returns the service id to the caller with RESULT_OK, the same as the hardware back key.
	 */
	@Override
	public void onBackClicked() {
		Intent data = new Intent();
		data.putExtra(SERVICE_ID, spService.getServiceId());
		setResult(RESULT_OK, data);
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
	 * Disables the main button while the dialog is open; Cancel re-enables it, and OK passes
	 * control to setMainService.
	 */
	private void showInfoWithMainServiceDialog() {
		flipView.setMainBtnClickable(false);
		infoWithMainServiceDialog = MainServiceDialogFragment.newInstance();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.add(infoWithMainServiceDialog, "INFO_DIALOG_TAG");
		fragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * Fragments shown through FragmentTransaction, so they can be recreated with the activity;
	 * each one casts getActivity() to this class.
	 */
	public static class MainServiceDialogFragment extends DialogFragment {

		public MainServiceDialogFragment() {
		}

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
			// A dialog restored with a recreated activity is the one its buttons close.
			((EcashCardDetailActivity) getActivity()).infoWithMainServiceDialog = this;
			View view = ((EcashCardDetailActivity) getActivity()).getInflater()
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
				public void onClick(View v) {
					if (((EcashCardDetailActivity) getActivity()).infoWithMainServiceDialog != null) {
						((EcashCardDetailActivity) getActivity()).infoWithMainServiceDialog
								.dismiss();
						((EcashCardDetailActivity) getActivity()).flipView
								.setMainBtnClickable(true);
					}
				}

			});
			dialogOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((EcashCardDetailActivity) getActivity())
							.doInfoWithSetMainCheckBoxPositivieClick(checkBox
									.isChecked());
				}
			});
			// The AlertDialog is shown before setContentView so that the custom view replaces the
			// content AlertDialog sets up when it is first shown.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			AlertDialog dialog = builder.create();
			dialog.show();
			dialog.setContentView(view);
			return dialog;
		}
	}

	/**
	 * The popup holds a single delete entry, which onItemClick receives as position 0.
	 */
	private void initPopUpView() {
		titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		titlePopup.addAction(new ActionItem(this, getString(R.string.service_detail_popup_delete), R.drawable.delete_icon));
		titlePopup.setItemOnClickListener(this);
	}

	/**
	 * Success flips the card to its main state; failure re-enables the main button that the caller
	 * disabled before making the request.
	 */
	private void setMainService(SpService spService) {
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
		}, spService);
	}

	/**
	 * Saves the checkbox choice so later taps can skip this dialog, then sets the main app; the
	 * button stays disabled until the CRS call finishes.
	 */
	final void doInfoWithSetMainCheckBoxPositivieClick(boolean dontShowFlag) {
		flipView.setMainBtnClickable(false);
		if (infoWithMainServiceDialog != null) {
			infoWithMainServiceDialog.dismiss();
		}
		application.getSettingManager().putBoolean(
				"dont_show_flag_4_main_dialog", dontShowFlag);
		setMainService(spService);
	}

	/**
	 * Flag 0 finishes a successful OTA deletion; flags -1, -2, -4 and -5 (OTA failures) still
	 * return home; any other flag, such as 999, only closes the dialog.
	 */
	final void doPositiveClick(int flag, String serviceId) {
		if (infoDialog != null) {
			infoDialog.dismiss();
		}

		if (flag == 0) {
			hadleOtaResult(serviceId, flag);
		} else if (flag == -1 || flag == -2 || flag == -4 || flag == -5) {
			Intent intent_home=new Intent();
	    	intent_home.setAction("applyAppletFromUP");
	    	sendBroadcast(intent_home);
			Intent intent = Utils.handleDeletedService(application, spServiceManager);
			intent.setClass(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			Log.d(TAG,"离开时的状态>>>>>>"+spService.getAppState());
			finish();
		}
	}

	final void doDeletePositiveClick() {
		// "Y" means the SP app is handled on the device; any other value starts the plugin's
		// DeleteProvisionActivity by reflection and waits for its result.
		if(spService != null && spService.getSpDeviceAppUseYn().equals("Y")) { //可以本地改
			// Arms the authenticate-result check in onResume, so a "01" result on return runs the
			// deletion flow.
			needCheckAuthenticateResult=true;
			clickedBtn = Variables.CLICKED_BTN_DELETE;
			//应用商城安装删除
			String spt = spService.getServiceProviderType();
			// Provider type "12" deletes through the UPTSM service; when it has not yet been
			// initialised, this call only initialises it with the application's callback and
			// deletes nothing.
			if(spt != null && spt.equals("12")) {
				if(SysavexApplication.isFlag_UPinit()) {
					try {
						if(spService!=null) {
							String aid = spService.getAppletAid();
							String appVersion = spService.getAppVersion();
							if(aid!=null && appVersion!=null) {
								uptsmService.deleteApplet(aid, appVersion);
								Log.e(TAG,"onServiceConnected->deleteApplet successfully");
							}
						}
					} catch (RemoteException e) {
						e.printStackTrace();
						Log.e(TAG,"onServiceConnected->deleteApplet failed :　"+e.getMessage());
					}
				} else {
					IUPTSMCallback iUPTSMCallback = application.getiUPTSMCallbacknew();
					if(iUPTSMCallback!=null) {
						uptsmService.initUPTSM(iUPTSMCallback);
					}
				}
			} else {
				// An outdated SP app first gets the update dialog, mandatory or optional as the
				// record says; otherwise the app's delete activity starts straight away.
				if (isNeedUpgrade(spService.getAppPackageName(), spService.getAppVersionName())) {
					//应用提示环升级
					if(spService.getUpdateMandatoryYn().equals("Y")) {
						showNoticeUpdateDialog(getString(R.string.dialog_button_name_confirm)
								,getString(R.string.dialog_button_name_remove), spService.getAppVersionName(), spService.getAppversionDesc(), Variables.FLAG_MANDATORY_UPDATE_DELETE_APP);
					} else {
						showNoticeUpdateDialog(getString(R.string.dialog_button_name_confirm)
								,getString(R.string.dialog_button_name_remove), spService.getAppVersionName(), spService.getAppversionDesc(), Variables.FLAG_OPTIONAL_UPDATE_DELETE_APP);
					}
				} else {
					excuteApp(".DeleteProvisionActivity");
				}
			}
		}else { //不可以本地改，调老路拉公版界面
			Class<?> c = null;
			try {
				// Loads the plugin class from this app's own classpath; if it cannot be found, a
				// notice dialog is shown instead.
				c = Class.forName(spService.getAppPackageName()+".DeleteProvisionActivity");
			} catch (ClassNotFoundException e) {
				showInfoDialog(R.string.can_not_find_plugin, DEFAULT_FLAG, "");
				e.printStackTrace();
				return;
			}
			Intent intent = new Intent(EcashCardDetailActivity.this, c);
			intent.putExtra("AppID", spService.getServiceId());
			intent.putExtra("AID", spService.getAppletAid());
			Log.d(TAG,"传递的AppID" + spService.getServiceId());
			Log.d(TAG,"传递的AID" + spService.getAppletAid());
			// The result comes back through onActivityResult under DELETE_REQUEST_CODE.
			startActivityForResult(intent, DELETE_REQUEST_CODE);
		}
	}

	/**
	 * Sets isDownLoading before requesting, so onResume does not reload while the download runs;
	 * the install receiver or onActivityResult clears it.
	 */
	private void InstallUpdateApp(){
		isDownLoading = true;
		Log.e(TAG, "E InstallUpdateApp");
		try {
			showProgressDialog(this, getString(R.string.progress_downloading));
			walletManager.requestInstallUpdateApp(this,
					spService.getAppDownloadUrl(), serviceId);
		} catch (DiskNotReadyException e1) {
			dismissProgressDialog();
			// A missing storage card gets a notice whose OK finishes the screen.
			showNoticeOneBtnDialog(getString(R.string.no_sdkard), true, false);
			e1.printStackTrace();
		}
	}

	private void doTopUp() {
		// Stores the applet AID as bytes on the application before any path runs; the AID string
		// is hex.
		application.setAid(HexString
				.hexStringToBytes(spService.getAppletAid()));
		clickedBtn = Variables.CLICKED_BTN_TOPUP;
		// Follows the same split as delete: local apps go through the update check and the wallet
		// manager, others start the plugin's MainActivity by reflection.
		if(spService != null && spService.getSpDeviceAppUseYn().equals("Y")) { //可以本地改
			if (isNeedUpgrade(spService.getAppPackageName(), spService.getAppVersionName())) {
				//应用提示环升级
				if(spService.getUpdateMandatoryYn().equals("Y")) {
					showNoticeUpdateDialog(getString(R.string.dialog_button_name_confirm)
							,getString(R.string.dialog_button_name_remove), spService.getAppVersionName(), spService.getAppversionDesc(), Variables.FLAG_MANDATORY_UPDATE_TOPUP_APP);
				} else {
					showNoticeUpdateDialog(getString(R.string.dialog_button_name_confirm)
							,getString(R.string.dialog_button_name_remove), spService.getAppVersionName(), spService.getAppversionDesc(), Variables.FLAG_OPTIONAL_UPDATE_TOPUP_APP);
				}
			} else {
				excuteApp(".MainActivity");
			}
		}else { //不可以本地改
			Class c = null;
			try {
				c = Class.forName(spService.getAppPackageName()+".MainActivity");
			} catch (ClassNotFoundException e) {
				showInfoDialog(R.string.can_not_find_plugin, DEFAULT_FLAG, "");
				return;
			}
			// Only the reflection path broadcasts applyAppletFromUP before starting the plugin.
			Intent intent_home=new Intent();
	    	intent_home.setAction("applyAppletFromUP");
	    	sendBroadcast(intent_home);
			Intent intent = new Intent(EcashCardDetailActivity.this, c);
			intent.putExtra("AppID", spService.getServiceId());
			Log.d(TAG,"AppID>>>>>>>>>>>>>>>>>>" + spService.getServiceId());
			intent.putExtra("AID", spService.getAppletAid());
			startActivity(intent);
		}
	}

	/**
	 * Handles both action buttons behind one fast-double-tap guard; only one of the two is visible
	 * at a time, chosen by provider type in the detail task.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!Utils.isFastDoubleClick()) {
				if (v.getId() == R.id.button_service_detail_top_up) {
					doTopUp();
				}
				if (v.getId() == R.id.button_service_detail_openupdetail) {
					// When the UPTSM service is not ready, this tap only initialises it; the user
					// must tap again to open the applet detail.
					if(SysavexApplication.isFlag_UPinit()) {
						try {
							if(spService!=null) {
								String aid = spService.getAppletAid();
								Log.e(TAG, "aid == "+aid);
								String appVersion = spService.getAppVersion();
								Log.e(TAG, "appVersion == "+appVersion);
								if(aid!=null && appVersion!=null) {
									uptsmService.enterAppletDetail(aid, appVersion);
									Log.e(TAG,"onServiceConnected->enterAppletDetail successfully");
								} else {
									Log.e(TAG, "idversion == null  openupdetail");
								}
					 		} else {
					 			Log.e(TAG, "spService == null  openupdetail");
					 		}
						} catch (RemoteException e) {
							e.printStackTrace();
							Log.e(TAG, "onServiceConnected->enterAppletDetail failed :　"+e.getMessage());
						}
					} else {
						Log.e(TAG, "application.isFlag_UPinit :　"+SysavexApplication.isFlag_UPinit());
						IUPTSMCallback iUPTSMCallback = application.getiUPTSMCallbacknew();
						if(iUPTSMCallback!=null) {
							uptsmService.initUPTSM(iUPTSMCallback);
						} else {
							Log.e(TAG, "IUPTSMCallback is null ");
						}
					}
				}
			}
		}

	};

	/**
	 * An app that is not installed prompts a two-button download dialog with flag 1; an
	 * unregistered plugin shows the plugin-not-found notice.
	 */
	private void excuteApp(String activityName) {
		try {
			walletManager.executeApp(spService, activityName);
		} catch (SpNotInstalledException e) {
			showNoticeTwoBtnDialog(getString(R.string.dialog_button_name_confirm),
					getString(R.string.dialog_button_name_remove), "", getString(R.string.dialog_content_3), FLAG_OPTIONAL_DOWN_SP_APP);
			e.printStackTrace();
		} catch (SpNotRegisteredException e) {
			showInfoDialog(R.string.can_not_find_plugin, DEFAULT_FLAG, "");
			e.printStackTrace();
		}
	}
	
	/**
	 * Records the flag before showing the dialog, because the shared two-button listener switches
	 * on currentDialgFlag when the user answers.
	 */
	private void showNoticeUpdateDialog(String btn1,String btn2, String title, String content, int flag) {
		if(!isFinishing()) {
			currentDialgFlag = flag;
			noticeUpdateDialog = Dialogs.NoticeUpdateDialog.newInstance(btn1,btn2, title, content);
			noticeUpdateDialog.setNoticeDialogListener(noticeTwoBtnDialogListener);
			noticeUpdateDialog.setCancelable(false);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			// Every dialog here is added under the same tag, and commitAllowingStateLoss lets it
			// be added even after the state has been saved, though it may then be lost on restore.
			fragmentTransaction.add(noticeUpdateDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}
	
	public static class InfoDialogFragment extends DialogFragment {
		/**
		 * Arguments are kept in the Bundle so the message, flag and service id survive recreation
		 * of the fragment.
		 */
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
			View view = ((EcashCardDetailActivity) getActivity()).getInflater()
					.inflate(R.layout.dialog_notice_with_one_button, null);
			TextView dialogContent = (TextView) view
					.findViewById(R.id.dialog_content);
			dialogContent.setText(msg);
			Button dialogOK = (Button) view.findViewById(R.id.button_dialog_ok);
			dialogOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((EcashCardDetailActivity) getActivity()).doPositiveClick(flag, serviceId);
				}
			});
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			AlertDialog dialog = builder.create();
			dialog.show();
			dialog.setContentView(view);
			return dialog;
		}
	}
	
	private void showInfoDialog(int msgResId, int flag, String serviceId) {
		// Also skips the dialog once the fragment manager is destroyed, such as when an OTA
		// callback arrives after onDestroy.
		if(!isFinishing() && !getSupportFragmentManager().isDestroyed()) {
			infoDialog = InfoDialogFragment.newInstance(msgResId, flag, serviceId);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.add(infoDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	
	private void showNoticeTwoBtnDialog(String btn1, String btn2, String title, String content, int flag) {
		if(!isFinishing()) {
			currentDialgFlag = flag;
			noticeTwoBtnDialog = Dialogs.NoticeTwoBtnDialog.newInstance(btn1, btn2, title, content);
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
	 * Remembers what OK should do (kill the process, finish, or nothing) in fields that the shared
	 * one-button listener reads.
	 */
	private void showNoticeOneBtnDialog(String msg, boolean isFinish, boolean isKillProcess) {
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

	private NoticeDialogListener noticeDialogListener = new NoticeDialogListener() {
		@Override
		public void onPositiveClick() {
			if (noticeOneBtnDialog != null) {
				noticeOneBtnDialog.dismiss();
			}
			// Killing the process takes precedence over finishing; each flag is reset before it
			// acts, so a later dialog starts clean.
			if (isNeedKillProcess) {
				isNeedKillProcess=false;
				android.os.Process.killProcess(android.os.Process.myPid());
			} else if (isNeedFinish) {
				isNeedFinish=false;
				finish();
			}
		}

		@Override
		public void onNegativeClick() {
		}
	};

	// 1: SP app not installed; 1001/1002: mandatory update (top up / delete);
	// 1004/1005: optional update (top up / delete); 1007/1008: installed, continue (top up / delete)
	private NoticeDialogListener noticeTwoBtnDialogListener = new NoticeDialogListener() {
		// Closes whichever of the two-button or update dialogs exists, since both share this
		// listener and the flag field.
		@Override
		public void onPositiveClick() {
			if (noticeTwoBtnDialog != null) {
				noticeTwoBtnDialog.dismiss();
			}
			if (noticeUpdateDialog != null) {
				noticeUpdateDialog.dismiss();
			}
			// Install and update flags all lead to InstallUpdateApp; the two execute flags, set
			// after a successful install, run the chosen action in the SP app.
			switch(currentDialgFlag) {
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

		@Override
		public void onNegativeClick() {
			if (noticeTwoBtnDialog != null) {
				noticeTwoBtnDialog.dismiss();
			}
			if (noticeUpdateDialog != null) {
				noticeUpdateDialog.dismiss();
			}
			// Declining an optional update still runs the action with the installed version;
			// declining a mandatory update does nothing more.
			switch(currentDialgFlag) {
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

	/**
	 * Registered for the installed and install actions in onResume; it matches a broadcast to this
	 * screen by package name or service id.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast ends the waiting state, whether or not it concerns this service.
			isDownLoading = false;
			dismissProgressDialog();
			String actionName = intent.getAction();
			String packageName = intent
					.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_PACKACE_NAME");
			String serviceId = intent
					.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_APP_ID");
			Log.d(TAG,"actionName>>>>>>>>>>>>"+actionName+">>packageName>>>>>>>>>>>>"+packageName);
			Log.d(TAG,"spServiceID>>>>>>"+spService.getServiceId());
			if ((packageName != null && packageName.equals(spService
					.getAppPackageName()))
					|| (serviceId != null && serviceId.equals(spService
							.getServiceId()))) {
				if (actionName.equals("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION")) {
					String result = intent
							.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT");
					if (result != null
							&& result.equals("success")) {
						Log.d(TAG, "receiver>>>>success");
						String spt = spService.getServiceProviderType();
						// For providers other than "12", a successful install offers to continue
						// the delete or top up recorded in clickedBtn; with neither recorded,
						// nothing more is shown.
						if(spt == null || !spt.equals("12")) {
							if (clickedBtn == Variables.CLICKED_BTN_DELETE) {
								showNoticeTwoBtnDialog(getString(R.string.dialog_button_name_confirm),
										getString(R.string.dialog_button_name_remove), "", getString(R.string.dialog_content_5), Variables.FLAG_EXCUTE_DELETE_APP);
							}
							else if(clickedBtn == Variables.CLICKED_BTN_TOPUP) {
								showNoticeTwoBtnDialog(getString(R.string.dialog_button_name_confirm),
										getString(R.string.dialog_button_name_remove), "", getString(R.string.dialog_content_5), Variables.FLAG_EXCUTE_TOPUP_APP);
							}
						}
					} else {
						// Any install result other than "success" shows a notice whose OK finishes
						// the screen.
						showNoticeOneBtnDialog(getString(R.string.dialog_content_4), true, false);
					}
				} else if (actionName
						.equals("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION")) {
					String result = intent
							.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT");
					if (result != null
							&& result.equals("fail")) {
						showNoticeOneBtnDialog(getString(R.string.dialog_content_4), true, false);
					}
				}
			} else {
				// A broadcast for another package or service shows the same message, but OK does
				// not finish the screen.
				showNoticeOneBtnDialog(getString(R.string.dialog_content_4), false, false);
			}
		}
	};
	
	/**
	 * Every OTA result dismisses the progress dialog; codes -1, -2, -4 and -5 show a failure
	 * notice carrying the code, 0 finishes deletion, and other codes are ignored.
	 */
	private OtaResponseListener otaResponseListener = new OtaResponseListener() {
		
		@Override
		public void onReceivedMessage(String serviceId, int resultFlag) {
			dismissProgressDialog();
			Log.d(TAG, "onReveivedMessage>>>>>>>>>" + serviceId);
			switch (resultFlag) {
			case -5:
				showInfoDialog(R.string.ota_delete_fail, -5, serviceId);
				break;
			case -4:
				showInfoDialog(R.string.ota_delete_fail, -4, serviceId);
				break;
			case -2:
				showInfoDialog(R.string.ota_delete_fail, -2, serviceId);
				break;
			case -1:
				showInfoDialog(R.string.ota_delete_fail, -1, serviceId);
				break;
			case 0:
				// Uses the activity's own serviceId rather than the id passed to the callback.
				hadleOtaResult(EcashCardDetailActivity.this.serviceId, 0);
				break;
			default:
				break;
			}
		}

		@Override
		public void onChangedProvisioningStatus(String serviceId, int resultFlag) {
			Log.d(TAG, "OTAPROXY>>onChanged>>>>>>>" + serviceId + "arg1:" + resultFlag);
		}
	};
	
    
	/**
	 * Requests install of an app from a fixed download address and id; handler message 3 triggers
	 * it after the user confirms.
	 */
	private void InstallUPApp(){
		try {
		  showProgressDialog(this, getString(R.string.progress_downloading));
		  walletManager.requestInstallUpdateApp(this, "https://mpay.unionpay.com/iiMZZz", "210050000000");
		} catch (DiskNotReadyException e) {
			dismissProgressDialog();
			showNoticeOneBtnDialog_b(getString(R.string.no_sdkard), true, false);
			e.printStackTrace();
		}
	}
    
    /**
     * Uses its own dialog and listener so that its OK finishes the screen regardless of
     * isNeedFinish or isNeedKillProcess.
     */
    private void showNoticeOneBtnDialog_b(String msg, boolean isFinish, boolean isKillProcess) {
		if (!isFinishing()) {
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
			if (noticeOneBtnDialog_b != null) {
			    noticeOneBtnDialog_b.dismiss();
			}
			finish();
		}

		@Override
		public void onNegativeClick() {
		}
	};
	
	/**
	 * Shown for handler message 2 and left cancelable, unlike the other notice dialogs.
	 */
	private void showDLUPDialogTwoBtn() {
		if(!isFinishing()) {
			downloadUPNoticeDialogTwoBtn = Dialogs.NoticeTwoBtnDialog.newInstance(getString(R.string.dialog_button_name_confirm),
					getString(R.string.dialog_button_name_remove), "", getString(R.string.dialog_content_10));
			downloadUPNoticeDialogTwoBtn.setNoticeDialogListener(downloadUPDialogTwoBtnDialogListener);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(downloadUPNoticeDialogTwoBtn, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}
    
    private NoticeDialogListener downloadUPDialogTwoBtnDialogListener = new NoticeDialogListener() {
		@Override
		public void onPositiveClick() {
			if (downloadUPNoticeDialogTwoBtn != null) {
				downloadUPNoticeDialogTwoBtn.dismiss();
			}
			// Starts the install through the handler rather than calling it directly.
			ECD_Handler.sendEmptyMessage(3);
		}

		@Override
		public void onNegativeClick() {
			if (downloadUPNoticeDialogTwoBtn != null) {
				downloadUPNoticeDialogTwoBtn.dismiss();
			}
		}
	};

	/* 从服务器请求图片列表 */
	@SuppressWarnings("deprecation")
	private class GetDetailTast extends AsyncTask<String, String, String> {

		/**
		 * Collects the fetched events on the worker thread; they move into eventList on the main
		 * thread in onPostExecute.
		 */
		private final List<Event> loadedEvents = new ArrayList<Event>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The carousel and list are cleared before the load, so a reload does not show the
			// previous images while it runs.
			showProgressDialog(EcashCardDetailActivity.this, getString(R.string.progress_loading));
			mCarouselContainer.removeAllViews();
			eventList.clear();
		}

		@Override
		protected String doInBackground(String... params) {
			eventListResult = spServiceManager.getServiceDetailNewEvent(serviceId);
			// Events are used only when the result code is 0; any other code or a null result
			// leaves the carousel empty.
			if (eventListResult != null && eventListResult.getResult().getCode() == 0) {
				loadedEvents.addAll(eventListResult.getEvent());
			}
			try {
				Log.e(TAG, "开始读卡 start read SIM card");
				// Both reads use 4 as the first argument and the applet AID; any exception is only
				// logged, and the previous values are kept.
				cardNumber = seManager.getCardNumber(4, spService.getAppletAid());
				if(cardNumber!=null){
					Log.e(TAG, "SIM card Number is : " + cardNumber + "...... and start read balance");
				}
				balance = seManager.getBalance(4, spService.getAppletAid());
				if(balance!=null){
					Log.e(TAG, "SIM card balance is : " + balance + "......");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// If the card-number read returned null, the label shows the word null.
			cardNumberTextView.setText(getString(R.string.service_detail_ecash_card_number) + " " + cardNumber);
			double mbalance = 0;
			// The balance string is an integer in hundredths; "1234" becomes 1234 / 100.00 = 12.34
			// and is shown as "12.34".
			if(balance != null && !balance.equals("")){
				mbalance = Integer.parseInt(balance)/100.00;
			}
			balanceTextView.setText(getString(R.string.service_detail_balance) + "  " + String.format("%.2f", mbalance) + getString(R.string.service_detail_yuan));
			String data = spService.getServiceDesc();
			if (data != null && !data.equals("")) {
				String base64 = null;
				try {
					// The description HTML is passed base64-encoded with the "base64" encoding
					// argument, so characters such as % and # in it are not read as URL escapes by
					// loadData.
					base64 = Base64.encodeToString(data.getBytes("UTF-8"), Base64.DEFAULT);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
		    	webviewDescription.loadData(base64, "text/html; charset=utf-8", "base64");		
			} else{
				Log.e(TAG, "Ecash onPostExecute data is null");
			}

			callCenter.setText(getString(R.string.call_center) + "  " + spService.getCallCenterTel());
			mTopUp.setText(getString(R.string.service_detail_top_up));
			mUPDetail.setText(getString(R.string.service_detail_up_detail));
			// Provider type "12" shows the detail button and icon in place of top up; for any
			// other type, or no record, top up is shown.
			if(spService != null) {
					String pt = spService.getServiceProviderType();
					if(pt != null && pt.equals("12")) {
						mTopUp.setVisibility(View.GONE );
						mUPDetail.setVisibility(View.VISIBLE);
						openupdetail_iv.setVisibility(View.VISIBLE);
					} else {
						mTopUp.setVisibility(View.VISIBLE );
						mUPDetail.setVisibility(View.GONE);
						openupdetail_iv.setVisibility(View.GONE);
					}
			} else {
				mTopUp.setVisibility(View.VISIBLE );
				mUPDetail.setVisibility(View.GONE);
				openupdetail_iv.setVisibility(View.GONE);
			}
			// Cleared again because a second task may have added views since this task's own
			// pre-execute step.
			mCarouselContainer.removeAllViews();
			eventList.clear();
			eventList.addAll(loadedEvents);
			if (eventList != null && eventList.size() > 0) {
				for (int i = 0; i < eventList.size(); i++) {
					ImageView imageItem = new ImageView(EcashCardDetailActivity.this);
					final Event eventItem = eventList.get(i);
					imageLoader.displayImage(eventItem.getIconImageUrl(), imageItem);
					// Each image is a square of imageWidth pixels with a 5 dp right margin; at 308
					// pixels and 480 dpi that is 308 + 15 pixels per item.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, imageWidth);
					params.setMargins(0, 0, convertDpToPixel(5), 0);
					imageItem.setLayoutParams(params);
					imageItem.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							String enentId = eventItem.getEventId();
							String eventName = eventItem.getEventName();
							String provinceCd = eventItem.getProvinceCd();
							Intent intent = new Intent(EcashCardDetailActivity.this, EventDetailActivity.class);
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
	 * Sets the application AID before deleting, as doTopUp does for top up.
	 */
	@Override
	public void onItemClick(ActionItem item, int position) {
		switch (position) {
		case 0:
			application.setAid(HexString.hexStringToBytes(spService.getAppletAid()));
			doDeletePositiveClick();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRegionClicked(View v) {
	}

	@Override
	public void onRefreshClicked(View v) {
	}
	
	
	/**
	 * Initialises the UPTSM service with a callback that, once connected, deletes the applet when
	 * isDelete is set and otherwise opens its detail page, in both cases only when the AID and
	 * version are present.
	 */
	private void initUnionPayService() {
		application.getUptsmService().initUPTSM(new IUPTSMCallback() {

			@Override
			public void onServiceConnected() {
				Log.e(TAG, "onServiceConnected");
				 if(isDelete) {
					 try {
							if(spService!=null) {
								String aid = spService.getAppletAid();
								String appVersion = spService.getAppVersion();
								if(aid!=null && appVersion!=null) {
									application.getUptsmService().deleteApplet(aid, appVersion);
									Log.e(TAG,"onServiceConnected->deleteApplet successfully");
								}
							}
						} catch (RemoteException e) {
							e.printStackTrace();
							Log.e(TAG,"onServiceConnected->deleteApplet failed :　"+e.getMessage());
						}
				 } else {
					 try {
							if(spService!=null) {
								String aid = spService.getAppletAid();
								String appVersion = spService.getAppVersion();
								if(aid!=null && appVersion!=null) {
									application.getUptsmService().enterAppletDetail(aid, appVersion);
									Log.e(TAG,"onServiceConnected->enterAppletDetail successfully");
								}
							}
					 } catch (RemoteException e) {
							e.printStackTrace();
							Log.e(TAG,"onServiceConnected->enterAppletDetail failed :　"+e.getMessage());
					}
				 }
			}

			@Override
			public void onServiceDisconnected() {
			}

			@Override
			public void onServiceConnectFailed() {
				Log.e(TAG, "onServiceConnectFailed");
			}

			@Override
			public void applyAppletResult(String arg0, String arg1, String arg2) {
			}

			// A delete result removes the local record, broadcasts applyAppletFromUP and returns
			// to MainActivity with the deletion-success action; the result arguments are not
			// checked.
			@Override
			public void deleteAppletResult(String arg0, String arg1, String arg2) {
				 long rowNum = application.getSpServiceManager().getDatabase().remove(spService);
				Log.d(TAG,"addNewService>> rowNum:"+rowNum);
				Intent intent_home=new Intent();
		    	intent_home.setAction("applyAppletFromUP");
		    	sendBroadcast(intent_home);
		    	
				Intent in = new Intent(EcashCardDetailActivity.this, MainActivity.class);
				in.setAction("cn.sysavex.wallet.unionpay.deletion.success");
				in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				Log.d(TAG,"addNewService>> rowNum:"+rowNum);
		        startActivity(in);
		        finish();
			}

			@Override
			public void downloadAppletResult(String arg0, String arg1, String arg2) {
			}

			@Override
			public void downloadAppletProgress(String arg0, String arg1, int arg2) {
			}
		});
	}

	/**
	 * A two-button confirmation: OK starts the delete flow, and Cancel dismisses the instance
	 * stored in the activity's deleteInfoDialog field.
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
			View view = ((EcashCardDetailActivity) getActivity()).getInflater()
					.inflate(R.layout.dialog_notice_with_two_button, null);
			TextView dialogContent = (TextView) view
					.findViewById(R.id.dialog_content);
			dialogContent.setText(msg);
			Button dialogOK = (Button) view.findViewById(R.id.button_dialog_update_ok);
			Button dialogCancel = (Button) view
					.findViewById(R.id.button_dialog_cancel);
			dialogOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((EcashCardDetailActivity) getActivity()).doDeletePositiveClick();
				}
			});
			dialogCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissal goes through the activity's field, so it has no effect when the
					// field was never assigned.
					if (((EcashCardDetailActivity) getActivity()).deleteInfoDialog != null) {
						((EcashCardDetailActivity) getActivity()).deleteInfoDialog.dismiss();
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
