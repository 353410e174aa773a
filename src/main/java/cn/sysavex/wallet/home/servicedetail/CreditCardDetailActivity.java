/*
 * Shows the detail screen for one card service and runs its top-up, set-main and delete flows.
 * onCreate reads the service id from the launching intent, looks up the service record and
 * registers a receiver for install broadcasts. Each onResume starts GetDetailTast, which reads
 * events and card data off the main thread and then fills the views and the event carousel. Top-up
 * and delete either run the provider's installed app, offering an install or update first when
 * needed, or start an in-process class found from the package name. A successful delete result
 * marks the record, deactivates it, calls OtaProxy to terminate the service, then deletes the
 * local record, syncs the inbox and returns to MainActivity. Flags such as isDeleted,
 * isDownLoading, needCheckAuthenticateResult, clickedBtn and currentDialgFlag carry state between
 * these callbacks.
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

public class CreditCardDetailActivity extends BaseActivity implements FlipView.OnSetServiceStateEventListener,TitleBarView.OnTitleBarEventListener,TitlePopup.OnPopupItemOnClickListener {

	private static final String TAG = "CreditCardDetailActivity";
	private TextView CVN2,validDate;
	private RelativeLayout userGuide;
	private RelativeLayout merchantList;
	/**
	 * Intent extra key for the service id, read in onCreate and returned to the caller on back.
	 */
	public static final String SERVICE_ID = "service_id";
	public static final String SERVICE_DESC = "service_desc";
	public static final String PRIORITY = "priority";
	/**
	 * Key of the extra that the delete activity returns; onActivityResult passes its value to
	 * doOnActivityResult.
	 */
	public static final String DELETE_RESULT = "result";
	/**
	 * Compared both with the delete activity's returned extra and with the application's
	 * authenticate result in onResume; any other value starts no deletion.
	 */
	public static final String DELETE_RESULT_SUCCESS = "01";
	public static final String DELETE_RESULT_FAIL = "02";
	private TitleBarView titleBarView;	
	//Detail of Credit card
	private WebView webviewDescription;
	/**
	 * Divisor for the carousel icon size: a 1080 px wide screen gives 1080 / 3.5 = 308.57,
	 * truncated to 308 px per side.
	 */
	private static final float INITIAL_ITEMS_COUNT = 3.5f;
	private String serviceId;
	DialogFragment infoWithMainServiceDialog;
	public final short MAIN_CARD_PRIORITY = 1;
	public final short VOLATILE_PRIORITY = 0;
	public final short NORMAL_PRIORITY = 100;

	private TextView cardNumberTextView;
	private TextView balanceTextView;
	private TextView serviceDescTextView;
	private Button mTopUp;
	private ImageView detailImageView;
	private TextView callCenter;
	/**
	 * Dialog flag for the prompt shown when the provider app is not installed; the positive button
	 * starts an install.
	 */
	private final int FLAG_OPTIONAL_DOWN_SP_APP = 1;
	/**
	 * Set by showNoticeOneBtnDialog and read once by noticeDialogListener, which resets it and
	 * finishes the activity.
	 */
	private boolean isNeedFinish = false;
	/**
	 * Same as isNeedFinish but kills the whole process; the listener checks it first, so it wins
	 * when both are set.
	 */
	private boolean isNeedKillProcess = false;
	/**
	 * Set when delete goes through the provider app, which returns no activity result; onResume
	 * then reads the application's authenticate result instead.
	 */
	private boolean needCheckAuthenticateResult = false;

	/**
	 * Once true, onResume stops reloading the details of a service that is being removed.
	 */
	private boolean isDeleted = false;
	/**
	 * True while an install is requested; onResume skips reloading then, and onActivityResult and
	 * the receiver clear it.
	 */
	private boolean isDownLoading = false;
	DialogFragment deleteInfoDialog;
	private DialogFragment infoDialog;
	/**
	 * Flag of the last two-button or update dialog; both use one listener, which switches on this
	 * value, so it is stored before the dialog is added.
	 */
	private int currentDialgFlag = 0;
	public final static int DELETE_REQUEST_CODE = 2;
	private SPServiceManager spServiceManager;
	private WalletManager walletManager;
	private EventListResult eventListResult;
	private List<Event> eventList = new ArrayList<>();
	private SettingManager settingManager;
	/**
	 * Balance string from the secure element in hundredths; an empty string shows 0.00.
	 */
	private String balance = "0";
	private String cardNumber = "";
	private String cvn2Str = "";
	private String validDateStr_mm = "";
	private String validDateStr_yy = "";
	/**
	 * Expiry string from the secure element; its first two characters are shown as the year and
	 * the next two as the month.
	 */
	private String validDateStr = "";
	/**
	 * Carousel icon side in pixels, computed in onResume and 0 until then.
	 */
	private int imageWidth = 0;
	
	// Imageview
	private ImageLoader imageLoader;
	private LinearLayout mCarouselContainer;
	// 201: top up clicked, 202: delete clicked
    private int clickedBtn = 0;
	private SpService spService;
	private SEManager seManager;
	private TitlePopup titlePopup;
	private Dialogs.NoticeUpdateDialog noticeUpdateDialog;
	private Dialogs.NoticeOneBtnDialog noticeOneBtnDialog;
	private Dialogs.NoticeTwoBtnDialog noticeTwoBtnDialog;
	FlipView flipView;
	
	/**
	 * Views are bound before the managers are fetched, and the service record is loaded before
	 * displayDetailView, which reads spService, flipView and imageLoader.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit_card_detail);
		application.addActivity(this);
		init();
		seManager = application.getSEManager();
		walletManager = application.getWalletManager();
		settingManager = application.getSettingManager();
		imageLoader = application.getImageLoader();
		spServiceManager= application.getSpServiceManager();
		
		// This id is also used by the OTA result handler and the install request, not just for the
		// lookup below.
		serviceId = getIntent().getStringExtra(SERVICE_ID);
		spService = getSpServiceDetail(serviceId);
		displayDetailView();
		setSessionOutListener();
		// Both actions are filtered again in onReceive by package name, so broadcasts for other
		// services are ignored.
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION"); 
		filter.addAction("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION");
	    // Paired with unregisterReceiver in onDestroy.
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
		Log.d(TAG,"getAuthenticateResult>>>>>" + application.getAuthenticateResult());
		// The flag is cleared before deletion starts so a later resume does not run the delete a
		// second time. If the result is not "01", control falls through to the reload branch.
		if (needCheckAuthenticateResult && application.getAuthenticateResult() != null
				&& application.getAuthenticateResult().equals(DELETE_RESULT_SUCCESS)) {
			needCheckAuthenticateResult = false;
			doOnActivityResult(application.getAuthenticateResult());
		} else if (!isDeleted && !isDownLoading ) {
			// Starts a new GetDetailTast on every resume unless the service is deleted or an
			// install is in progress.
			showServiceDetail(spService);
		}

		// onPostExecute runs on the main thread only after onResume returns, so the width set here
		// is in place before the carousel icons are sized.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		imageWidth = (int)(displayMetrics.widthPixels / INITIAL_ITEMS_COUNT);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult>>>>request>>>>>" + requestCode + ">resultCode>>>>>" + resultCode);
		// Cleared for every returning activity, whatever the request code.
		isDownLoading = false;
		// Only a RESULT_OK from the delete activity started in doDeletePositiveClick continues the
		// deletion.
		if (requestCode == DELETE_REQUEST_CODE  && resultCode==RESULT_OK) {
			doOnActivityResult(data.getStringExtra(DELETE_RESULT));
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		   unregisterReceiver(receiver);
	}

	// 监听back键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns the service id with RESULT_OK, the same as the title bar back button,
		// before the default key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra(SERVICE_ID, spService.getServiceId());
			setResult(RESULT_OK, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Used for the 5 dp carousel margin, which is 15 px at 480 dpi.
	 */
	public int convertDpToPixel(int dp){
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// The scale is a float quotient: 480 dpi gives 3, 320 gives 2 and 240 gives 1.5.
		int px = (int) (dp * (displayMetrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));  
		return px;         
	}
		
	/**
	 * Binds the views and wires their listeners; it needs setContentView to have run and reads
	 * spService only later, inside click handlers.
	 */
	private void init() {
		cardNumberTextView = (TextView) findViewById(R.id.textview_service_detail_card_number);
		balanceTextView = (TextView) findViewById(R.id.textview_service_detail_balance);
		webviewDescription = (WebView) findViewById(R.id.webview_service_detail_desc);
		callCenter= (TextView) findViewById(R.id.call_center);
		titleBarView = (TitleBarView) findViewById(R.id.titlebar_view);
		titleBarView.setTitle(getString(R.string.service_card_detail_title));
		titleBarView.setEventListener(this);
		titleBarView.showInbox(false);
		titleBarView.showMore(true);
		flipView = (FlipView) findViewById(R.id.service_detail_flipview);
		flipView.setEventListener(this);
		detailImageView = (ImageView) findViewById(R.id.imageview_service_detail_image);
		CVN2 = (TextView) findViewById(R.id.textview_service_detail_CVN2);
		validDate = (TextView) findViewById(R.id.textview_service_detail_validDate);
		mTopUp = (Button) findViewById(R.id.button_service_detail_top_up);
		mTopUp.setOnClickListener(onClickListener);

		Drawable lineTop=findViewById(R.id.button_service_detail_guide).getBackground();
		Drawable lineBottom=findViewById(R.id.button_service_detail_merchant_list).getBackground();
		// Both row backgrounds are set to alpha 40 out of 255, so their divider lines show
		// faintly.
		lineTop.setAlpha(40);
		lineBottom.setAlpha(40);
		userGuide = (RelativeLayout)findViewById(R.id.button_service_detail_guide);
		// spService is read when the row is clicked, after onCreate has loaded it.
		userGuide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CreditCardDetailActivity.this, ServiceGuideActivity.class);
				intent.putExtra("user_guide_url", spService.getHelpUrl());
				startActivity(intent);
			}
		});
		merchantList = (RelativeLayout)findViewById(R.id.button_service_detail_merchant_list);
		merchantList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CreditCardDetailActivity.this, MerchantListActivity.class);
				intent.putExtra("service_detail_merchant_list_service_id", spService.getServiceId());
				startActivity(intent);
			}
		});
		mCarouselContainer = (LinearLayout) findViewById(R.id.carousel);
		initPopUpView();
	}
	
	/**
	 * Handles only the top-up button; Utils.isFastDoubleClick drops repeated taps.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (Utils.isFastDoubleClick()){
				return;
			}
			switch (v.getId()) {
			case R.id.button_service_detail_top_up:
				doTopUp();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Any value other than "01" leaves the service untouched.
	 */
	private void doOnActivityResult(String result) {
		if (result.equals(DELETE_RESULT_SUCCESS)) {
			// The progress dialog cannot be cancelled; otaResponseListener dismisses it when the
			// terminate call answers.
			showProgressDialog(CreditCardDetailActivity.this,getString(R.string.progress_deleting));
			mProgressDialog.setCancelable(false);
			//when back to home,unset main service
			if (spServiceManager.getMainApp() != null && spServiceManager.getMainApp().getServiceId().equals(serviceId)) {
				settingManager.remove("MAIN_APP_KEY");
			}
			// The new subscription state is stored locally with updateAppletState before any
			// remote step.
			spService.setServiceSubscriptionState((short) 18);
			int stateResult = spServiceManager.updateAppletState(spService);
			Log.d(TAG,"修改一个状态>>>>>>>>>>>>" + stateResult);
			// From here on onResume stops reloading this service's details.
			isDeleted = true;
			//删除注册信息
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
	
	public void displayDetailView() {
		// Only PAYMENTS and QUICKPASS services, matched ignoring case, get the main or normal flip
		// state and the detail image; others leave both untouched.
		if (spService.getServiceCategoryId().equalsIgnoreCase("PAYMENTS") || 
				spService.getServiceCategoryId().equalsIgnoreCase("QUICKPASS") ) {
			if (spServiceManager.getMainApp() != null && spService.getServiceId().equals(spServiceManager.getMainApp().getServiceId())) {
				flipView.showMainState();
			} else {
				flipView.showNormalState();
			}
			imageLoader.displayImage(spService.getAppDetailImageUrl(), detailImageView);
		} 
		// The guide row is made visible only for a non-empty help URL; otherwise it keeps its
		// layout visibility.
		if (spService.getHelpUrl() != null && !spService.getHelpUrl().equals("") )
		{
			userGuide.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only flag 0 acts. It deletes the local record and syncs the inbox, and every
	 * syncDataListener outcome then goes home.
	 */
	private void hadleOtaResult(String serviceId, int resultFlag) {
		if (resultFlag == 0) {
			spServiceManager.deleteSpservice(serviceId);
			walletManager.syncInbox(syncDataListener);
		}
	}
	
	/**
	 * Broadcasts applyAppletFromUP before navigating. The intent from Utils.handleDeletedService
	 * is retargeted to MainActivity, and CLEAR_TOP with SINGLE_TOP reuses a running MainActivity
	 * and closes the activities above it.
	 */
	public void displayHome() {
		Intent intent_home = new Intent();
		intent_home.setAction("applyAppletFromUP");
		sendBroadcast(intent_home);
		Intent intent1 = Utils.handleDeletedService(application,spServiceManager);
		intent1.setClass(this, MainActivity.class);
		Log.d(TAG, "action>>>" + intent1.getAction());
		intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent1);
	   finish();
	}

	/**
	 * The listener is set before the thread starts so the answer reaches otaResponseListener. The
	 * blocking excute call runs on a worker thread with the TerminateService operation, the
	 * service id and version, and "0".
	 */
	private void callOtaProxy(final SpService spService) {
		OtaProxy.setListener(otaResponseListener);
		new Thread(new Runnable() {
			@Override
			public void run() {
				OtaProxy.excute(CreditCardDetailActivity.this, "TerminateService", "", spService.getServiceId(), spService.getServiceVersion(), "0",
						null, "https://ota.example:8643/ota/service/seram");
				Log.d(TAG, "OtaProxyParam>>>>>>>>>>>serviceId:" + spService.getServiceId() + ">>serviceVersion:" + spService.getServiceVersion()+"URL:https://ota.example:8643/ota/service/seram");
			}
		}).start();
	}

	// 获取要显示的卡片
	private SpService getSpServiceDetail(String serviceId) {
		return application.getSpServiceManager().searchMySpApp(serviceId, 11);
	}


	/**
	 * show selected CardInfo and service detail
	 */
	private void showServiceDetail(SpService spService) {
		new GetDetailTast().execute(null, null, null);
	}

	/**
	 * Listener of the set main service button; shows a hint dialog unless the user chose not to see it again
	 */
	@Override
	public void onSetMainClicked() {
		if (Utils.isFastDoubleClick()){
			return;
		}
		
		if (!application.getSettingManager().getBoolean("dont_show_flag_4_main_dialog",
				false)) {
			showInfoWithMainServiceDialog();
		} else {
			// The button is disabled before the request so repeated taps cannot start a second
			// one; setMainService enables it again on failure.
			flipView.setMainBtnClickable(false);
			setMainService(spService);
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
	 * Disables the main button until the dialog is answered; its cancel button enables it again.
	 * commitAllowingStateLoss lets the dialog be added after the activity state is saved.
	 */
	private void showInfoWithMainServiceDialog() {
		flipView.setMainBtnClickable(false);
		infoWithMainServiceDialog = MainServiceDialogFragment.newInstance();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.add(infoWithMainServiceDialog, "INFO_DIALOG_TAG");
		fragmentTransaction.commitAllowingStateLoss();

	}
	/**
	 * The popup holds one delete item, which arrives as position 0 in onItemClick.
	 */
	private void initPopUpView() {
		titlePopup = new TitlePopup(this, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		titlePopup.addAction(new ActionItem(this, getString(R.string.service_detail_popup_delete), R.drawable.delete_icon));
		titlePopup.setItemOnClickListener(this);
				
	}
	
    /**
     * The progress dialog is shown before the asynchronous call, and both callbacks dismiss it.
     */
    private void setMainService(SpService app) {
    	showProgressDialog(CreditCardDetailActivity.this,getString(R.string.setting_single));
		CRSManager crsManager = application.getSEManager().getCrsManager();
		crsManager.setMainApp(new CRSResultCallback() {
			@Override
			public void onSuccess() {
				// The view flips to the main state only on success. A failure dismisses the
				// progress dialog and makes the main button usable again.
				flipView.flipViewOnMainClicked();
				dismissProgressDialog();

			}
			@Override
			public void onFail(Object info) {
				dismissProgressDialog();
				flipView.setMainBtnClickable(true);
			}
		},app);
    }
	
    /**
	 * Linster of set main service as My Default Service ,user choose OK button or not always show hin
	 * @param dontShowFlag A flag indicates if the hint will not appear anymore.
	 */
	final void doInfoWithSetMainCheckBoxPositivieClick(boolean dontShowFlag) {
		flipView.setMainBtnClickable(false);
		if (infoWithMainServiceDialog != null) {
			infoWithMainServiceDialog.dismiss();
		}
		// Storing true makes onSetMainClicked skip this hint next time and set the main service at
		// once.
		application.getSettingManager().putBoolean("dont_show_flag_4_main_dialog", dontShowFlag);
		setMainService(spService);
	}
	
	/**
	 * Linster of application or provisioning resoure deleted or not error,Positive button click
	 * @param flag
	 */
	final void doPositiveClick(int flag, String serviceId) {
		if (infoDialog != null) {
			infoDialog.dismiss();
		}
		// The plugin-not-found dialogs use flag 999, which only closes the dialog.
		if (flag == 0 ) {
			hadleOtaResult(serviceId, flag);
		} else if (flag == -1 || flag == -2 || flag == -4 || flag == -5) {
			Intent intent_home = new Intent();
			intent_home.setAction("applyAppletFromUP");
			sendBroadcast(intent_home);
			Intent intent1 = Utils.handleDeletedService(application,spServiceManager);
			intent1.setClass(this, MainActivity.class);
			intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent1);
			Log.d(TAG, "离开时的状态>>>>>>" + spService.getAppState());
		   finish();
		}
	}
	
	
	/**
	 * Linster of delete confirm dialog positiv button click and negative button click click
	 */
	final void doDeletePositiveClick() {
		// Provider-app path. This path uses no startActivityForResult, so
		// needCheckAuthenticateResult makes onResume read the application's authenticate result on
		// return.
		if (spService != null && spService.getSpDeviceAppUseYn().equals("Y")) {
			needCheckAuthenticateResult = true;
			clickedBtn = Variables.CLICKED_BTN_DELETE;
			// A mandatory update offers only install or close; an optional one lets the negative
			// button run the current delete activity anyway.
			if (isNeedUpgrade(spService.getAppPackageName(), spService.getAppVersionName())) {
				if (spService.getUpdateMandatoryYn().equals("Y")) {
					showNoticeUpdateDialog(getString(R.string.dialog_button_name_confirm),
							getString(R.string.dialog_button_name_remove), spService.getAppVersionName(),
							spService.getAppversionDesc(), Variables.FLAG_MANDATORY_UPDATE_DELETE_APP);
				} else {
					showNoticeUpdateDialog(getString(R.string.dialog_button_name_confirm),
							getString(R.string.dialog_button_name_remove), spService.getAppVersionName(),
							spService.getAppversionDesc(), Variables.FLAG_OPTIONAL_UPDATE_DELETE_APP);
				}
			} else {
				// No upgrade needed, so the provider's delete activity runs at once; excuteApp
				// handles a missing or unregistered app.
				excuteApp(".DeleteProvisionActivity");
			}
		} else {
			Class<?> targetClass = null;
			try {
				// The class name is the service package name plus ".DeleteProvisionActivity". A
				// missing class shows the plugin dialog with flag 999, which only closes it.
				targetClass = Class.forName(spService.getAppPackageName() + ".DeleteProvisionActivity");
			} catch (ClassNotFoundException e) {
				showInfoDialog(R.string.can_not_find_plugin, 999, "");
				e.printStackTrace();
				return;
			}

			// The class receives the service id as AppID and the applet AID, and onActivityResult
			// reads its DELETE_RESULT extra.
			Intent intent = new Intent(this, targetClass);
			intent.putExtra("AppID", spService.getServiceId());
			intent.putExtra("AID", spService.getAppletAid());
			Log.d(TAG, "传递的AppID" + spService.getServiceId());
			Log.d(TAG, "传递的AID" + spService.getAppletAid());
			startActivityForResult(intent, DELETE_REQUEST_CODE);
		}
	}
	
	/**
	 * isDownLoading is set first so onResume does not reload while the install runs; the install
	 * receiver clears it and dismisses the progress dialog.
	 */
	private void InstallUpdateApp() {
		isDownLoading = true ;
		try {
			showProgressDialog(this, getString(R.string.progress_downloading));
			walletManager.requestInstallUpdateApp(this, spService.getAppDownloadUrl(), serviceId);
		} catch (DiskNotReadyException e) {
			dismissProgressDialog();
			showNoticeOneBtnDialog(getString(R.string.no_sdkard), true, false);
			e.printStackTrace();
		}
	}

	private void doTopUp() {
		// The applet AID is stored in the application as bytes before either launch path runs.
		application.setAid(HexString.hexStringToBytes(spService.getAppletAid()));
		// Recorded so the install receiver offers top-up after a successful install.
		clickedBtn = Variables.CLICKED_BTN_TOPUP;
		if (spService != null && spService.getSpDeviceAppUseYn().equals("Y")) {
			if (isNeedUpgrade(spService.getAppPackageName(),spService.getAppVersionName())) {
				if (spService.getUpdateMandatoryYn().equals("Y")) {
					showNoticeUpdateDialog(getString(R.string.dialog_button_name_confirm),
							getString(R.string.dialog_button_name_remove), spService.getAppVersionName(),
							spService.getAppversionDesc(), Variables.FLAG_MANDATORY_UPDATE_TOPUP_APP);
				} else {
					showNoticeUpdateDialog(getString(R.string.dialog_button_name_confirm),
							getString(R.string.dialog_button_name_remove), spService.getAppVersionName(),
							spService.getAppversionDesc(), Variables.FLAG_OPTIONAL_UPDATE_TOPUP_APP);
				}
			} else {
				// Same structure as delete, with the top-up flags and ".MainActivity".
				excuteApp(".MainActivity");
			}
		} else {		
			Class<?> clazz = null;
			try {
				clazz = Class.forName(spService.getAppPackageName() + ".MainActivity");
			} catch (ClassNotFoundException e) {
				showInfoDialog(R.string.can_not_find_plugin, 999, "");
				return;
			}
			Intent intent_home = new Intent();
			intent_home.setAction("applyAppletFromUP");
			sendBroadcast(intent_home);
			Intent intent1 = new Intent(this, clazz);
			intent1.putExtra("AppID", spService.getServiceId());
			Log.d(TAG, "AppID>>>>>>>>>>>>>>>>>>" + spService.getServiceId());
			intent1.putExtra("AID", spService.getAppletAid());
			startActivity(intent1);
		}
	}
	//Excute application client side  part
	private void excuteApp(String activityName) {
		try {
			walletManager.executeApp(spService, activityName);
		} catch (SpNotInstalledException e) {
			showNoticeTwoBtnDialog(getString(R.string.dialog_button_name_confirm),
					getString(R.string.dialog_button_name_remove),
					"",
					getString(R.string.dialog_content_3), FLAG_OPTIONAL_DOWN_SP_APP);
			e.printStackTrace();
		} catch (SpNotRegisteredException e) {
			showInfoDialog(R.string.can_not_find_plugin, 999, "");
			e.printStackTrace();
		}
	}
	
	private void showNoticeUpdateDialog(String btn1,String btn2,String title,String content,int flag) {
		// Nothing is shown while the activity is finishing. The flag is stored before the dialog
		// exists, and the dialog cannot be cancelled, so the user must pick a button.
		if (!isFinishing()) {
			currentDialgFlag = flag;
			noticeUpdateDialog = Dialogs.NoticeUpdateDialog.newInstance(btn1,btn2,title,content);
			noticeUpdateDialog.setNoticeDialogListener(noticeTwoBtnDialogListener);
			noticeUpdateDialog.setCancelable(false);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(noticeUpdateDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}
	
	private void showInfoDialog(int msgId, int flag, String serviceId) {
		// Nothing is shown, and infoDialog keeps its old value, when the activity is finishing or
		// its fragment manager is destroyed.
		if (!isFinishing() && !getSupportFragmentManager().isDestroyed()) {
			infoDialog = InfoDialogFragment.newInstance(msgId, flag, serviceId);

			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(infoDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}
	
	private void showNoticeTwoBtnDialog(String btn1,String btn2,String title,String content,int flag) {
		if (!isFinishing()) {
			currentDialgFlag = flag;
			noticeTwoBtnDialog = Dialogs.NoticeTwoBtnDialog.newInstance(btn1,btn2,title,content);
			noticeTwoBtnDialog.setNoticeDialogListener(noticeTwoBtnDialogListener);
			noticeTwoBtnDialog.setCancelable(false);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(noticeTwoBtnDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}
	
	/**
	 * The two flags are read by noticeDialogListener when the single button is pressed.
	 */
	private void showNoticeOneBtnDialog(String msg,boolean isFinish,boolean isKillProcess) {
		if (!isFinishing()) {
			isNeedFinish = isFinish;
			isNeedKillProcess = isKillProcess;
			noticeOneBtnDialog = Dialogs.NoticeOneBtnDialog.newInstance(getString(R.string.dialog_button_name_confirm),
								"",
								msg);
			noticeOneBtnDialog.setNoticeDialogListener(noticeDialogListener);
			noticeOneBtnDialog.setCancelable(false);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(noticeOneBtnDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}
	/**
	 * AsyncTask used for loading the service events and the card info from the SE
	 */
	private class GetDetailTast extends AsyncTask<String, String, String> {
		private final List<Event> loadedEvents = new ArrayList<Event>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(CreditCardDetailActivity.this, getString(R.string.progress_loading));
			// The carousel and list are cleared before loading, so a reload never shows stale
			// icons.
			mCarouselContainer.removeAllViews();
			eventList.clear();
		}
		@Override
		protected String doInBackground(String... params) {
			eventListResult= spServiceManager.getServiceDetailNewEvent(serviceId);
			// Events are kept only when the result code is 0; otherwise the carousel stays empty.
			if (eventListResult != null && eventListResult.getResult().getCode() == 0) {
			  loadedEvents.addAll(eventListResult.getEvent());
			}	
			// All secure-element reads share one try block. An exception stops at the failing
			// read: earlier fields keep their new values and later ones keep their previous
			// values.
			try {
				cardNumber = seManager.getCardNumber(4, spService.getAppletAid());
				balance = seManager.getBalance(4, spService.getAppletAid());
			    // substring(1,4) keeps three characters starting at index 1, so "0123" gives
			    // "123".
			    cvn2Str = seManager.getCVN(spService.getAppletAid()).substring(1,4);
			    validDateStr = seManager.getExpirationDate(4, spService.getAppletAid());
			    // An expiry of "2708" gives month "08" and year "27", shown as 08/27.
			    validDateStr_mm = validDateStr.substring(2,4);
			    validDateStr_yy = validDateStr.substring(0,2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The result is not used; onPostExecute reads the fields this method set.
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			cardNumberTextView.setText(getString(R.string.service_detail_credit_card_number) + " " + cardNumber);
			double mbalance=0;
			// The balance is in hundredths: "12345" becomes 123.45 and is shown as "123.45" by the
			// two-decimal format.
			if (!balance.equals("")) {
				mbalance = Integer.parseInt(balance)/(double)100;
			}
			balanceTextView.setText(getString(R.string.service_detail_balance) + "  " + String.format("%.2f",mbalance) +getString(R.string.service_detail_yuan));	
			String data = spService.getServiceDesc();
			String base64 = null;
			try {
				// The HTML is Base64 encoded so loadData with "base64" keeps non-ASCII text
				// intact.
				base64 = Base64.encodeToString(data.getBytes("UTF-8"), Base64.DEFAULT);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			webviewDescription.loadData(base64, "text/html; charset=utf-8", "base64");
			callCenter.setText(getString(R.string.call_center) + "  " + spService.getCallCenterTel());
			mTopUp.setText(getString(R.string.service_detail_top_up));
			validDate.setText("有效期(月/年):  " + validDateStr_mm + "/" +validDateStr_yy);
			CVN2.setText("CVV2:  " + cvn2Str);
			// The list is cleared again on the main thread before copying, so only this load's
			// events are shown.
			mCarouselContainer.removeAllViews();
			eventList.clear();
			eventList.addAll(loadedEvents);
			if (eventList != null && eventList.size() > 0 ) {
				for (int i = 0; i < eventList.size(); i++) {
					ImageView imageItem = new ImageView(CreditCardDetailActivity.this);
					final Event eventItem = eventList.get(i);					
					imageLoader.displayImage(eventItem.getIconImageUrl(), imageItem);
					// Square icons of imageWidth pixels with a 5 dp right margin.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, imageWidth);
					params.setMargins(0, 0, convertDpToPixel(5), 0);
					imageItem.setLayoutParams(params);
				    // Each listener captures its own final eventItem, so a tap opens that event's
				    // detail.
				    imageItem.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							String enentId = eventItem.getEventId();
							String eventName = eventItem.getEventName();
							String provinceCd = eventItem.getProvinceCd();
							Intent intent = new Intent(CreditCardDetailActivity.this, EventDetailActivity.class);
							intent.putExtra("event_id", enentId);
							intent.putExtra("event_name", eventName);
							intent.putExtra("event_regname", provinceCd);
							startActivity(intent);
						}});
					mCarouselContainer.addView(imageItem);
				}
			}
			dismissProgressDialog();
		}
	}
	
	
	
	/**
	 * Dialog use for user choice to delete provisioning resoure from right side pop up window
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

			View view = ((CreditCardDetailActivity) getActivity()).getInflater()
					.inflate(R.layout.dialog_notice_with_two_button, null);
			TextView dialogContent = (TextView) view.findViewById(R.id.dialog_content);
			dialogContent.setText(msg);
			Button dialogOK = (Button) view.findViewById(R.id.button_dialog_update_ok);
			Button dialogCancel = (Button) view.findViewById(R.id.button_dialog_cancel);

			// OK starts the delete flow; cancel dismisses the dialog held in the activity's
			// deleteInfoDialog field.
			dialogOK.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					((CreditCardDetailActivity) getActivity()).doDeletePositiveClick();
				}
			});

			dialogCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (((CreditCardDetailActivity) getActivity()).deleteInfoDialog != null) {
						((CreditCardDetailActivity) getActivity()).deleteInfoDialog.dismiss();
					}
				}
			});
			// The AlertDialog is shown before setContentView, so the inflated layout replaces its
			// default content.
			final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			final AlertDialog dialog = builder.create();
			dialog.show();
			dialog.setContentView(view);
			return dialog;
		}
	}

	/**
	 * Dialog use for user infomation display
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

			View view = ((CreditCardDetailActivity) getActivity()).getInflater().inflate(R.layout.dialog_notice_with_one_button, null);
			TextView dialogContent = (TextView) view.findViewById(R.id.dialog_content);
			dialogContent.setText(msg);
			Button dialogOK = (Button) view.findViewById(R.id.button_dialog_ok);
			dialogOK.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					((CreditCardDetailActivity) getActivity()).doPositiveClick(flag, serviceId);
				}
			});
			final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			final AlertDialog dialog = builder.create();
			dialog.show();
			dialog.setContentView(view);
			return dialog;
		}
	}

	/**
	 * Dialog uesd for user record,you will not be prompted with flag Main Service anymore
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
			((CreditCardDetailActivity) getActivity()).infoWithMainServiceDialog = this;
			View view = ((CreditCardDetailActivity) getActivity()).getInflater().inflate(R.layout.dialog_dont_show_with_two_button, null);
			TextView dialogContent = (TextView) view.findViewById(R.id.dialog_content);
			dialogContent.setText(getString(R.string.main_activity_set_main_service));
			final CheckBox checkBox = (CheckBox) view.findViewById(R.id.dont_show_flag);
			Button dialogOK = (Button) view.findViewById(R.id.button_dialog_ok);
			Button dialogCancel = (Button) view.findViewById(R.id.button_dialog_cancel);

			// Cancel closes the dialog and enables the main button again; it acts only when the
			// activity field is set.
			dialogCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (((CreditCardDetailActivity) getActivity()).infoWithMainServiceDialog != null) {
						((CreditCardDetailActivity) getActivity()).infoWithMainServiceDialog.dismiss();
						((CreditCardDetailActivity) getActivity()).flipView.setMainBtnClickable(true);
					}
				}
			});

			// OK passes the checkbox state to the activity, which stores it and sets the main
			// service.
			dialogOK.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					((CreditCardDetailActivity) getActivity()).doInfoWithSetMainCheckBoxPositivieClick(checkBox.isChecked());
				}
			});
			final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			final AlertDialog dialog = builder.create();
			dialog.show();
			dialog.setContentView(view);
			return dialog;
		}
	}

	@Override
	public void onItemClick(ActionItem item, int position) {
		switch (position) {
		case 0://删除 
			  // The AID is stored as in doTopUp; the delete flow then starts at once, without the
			  // confirmation fragment.
			  application.setAid(HexString.hexStringToBytes(spService.getAppletAid()));	
			  doDeletePositiveClick();	  
			break;
		default:
			break;
		}
		
	}


	/**
	 * Listener callbacks that this screen leaves empty.
	 */
	@Override
	public void onRegionClicked(View v) {
	}

	@Override
	public void onRefreshClicked(View v) {
	}
	/**
	 * Listener of the one-button notice. Each flag is reset before it is acted on; killing the
	 * process is checked before finishing.
	 */
	private NoticeDialogListener noticeDialogListener = new NoticeDialogListener() {
		public void onPositiveClick() {
			if (noticeOneBtnDialog!=null) {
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

		public void onNegativeClick() {
		}
	};
	
	// 1: app not installed; 1001/1002: top up/delete mandatory update; 1004/1005: top up/delete optional update;
	// 1007/1008: app installed, start top up/delete
	private NoticeDialogListener noticeTwoBtnDialogListener = new NoticeDialogListener() {
		// Both dialogs share this listener, so each is dismissed if it exists before acting on the
		// stored flag.
		public void onPositiveClick() {
			if (noticeTwoBtnDialog!=null) {
				noticeTwoBtnDialog.dismiss();
			}
			if (noticeUpdateDialog!=null) {
				noticeUpdateDialog.dismiss();
			}
			// Every update or not-installed flag starts an install; the two execute flags, set
			// after a successful install, run the matching app activity.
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

		public void onNegativeClick() {
			if (noticeTwoBtnDialog!=null) {
				noticeTwoBtnDialog.dismiss();
			}
			if (noticeUpdateDialog!=null) {
				noticeUpdateDialog.dismiss();
			}
			// Only the optional-update flags run the current app version; mandatory updates and
			// the other flags just close the dialog.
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
		
	/**
	 * Every sync outcome, success or failure, dismisses the progress dialog and goes home, so a
	 * deletion always ends on MainActivity.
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
	
   BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with these actions ends the download state and dismisses the progress
			// dialog before the package check.
			isDownLoading = false;
			dismissProgressDialog();
	        String actionName = intent.getAction();
	        String packageName = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_PACKACE_NAME");
	        String serviceId = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_APP_ID");
	        Log.d(TAG,"actionName>>>>>>>>>>>>" + actionName + ">>packageName>>>>>>>>>>>>" + packageName);
	        // The event is acted on only when the package extra equals this service's package
	        // name.
	        if (((packageName != null && packageName.equals(spService.getAppPackageName())) || ( serviceId != null && serviceId.equals(spService.getServiceId()))) 
	        		&& spService.getAppPackageName().equals(packageName)) {
		        //下载完成后
		        if(actionName.equals("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION")) {
		            String result = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT");
	                // On success the prompt depends on clickedBtn, delete or top-up; with any
	                // other value nothing is shown.
	                if (result != null && result.equals("success")) {
	                	Log.d(TAG,"receiver>>>>success");
	                	if (clickedBtn == Variables.CLICKED_BTN_DELETE) {
		                	showNoticeTwoBtnDialog(getString(R.string.dialog_button_name_confirm),
		        					getString(R.string.dialog_button_name_remove),
		        					"",
		        					getString(R.string.dialog_content_5), Variables.FLAG_EXCUTE_DELETE_APP);
	                	} else if (clickedBtn == Variables.CLICKED_BTN_TOPUP) {
		                	showNoticeTwoBtnDialog(getString(R.string.dialog_button_name_confirm),
		        					getString(R.string.dialog_button_name_remove),
		        					"",
		        					getString(R.string.dialog_content_5), Variables.FLAG_EXCUTE_TOPUP_APP);
	                	} 	                	
	                } else {
	        			// Any other install result shows the failure notice, which finishes the
	        			// activity on confirm.
	        			showNoticeOneBtnDialog(getString(R.string.dialog_content_4), true, false);
	                }
		        } else if (actionName.equals("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION")) {
	                String result = intent.getStringExtra("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION");
	                //下载失败后
	                if (result != null && result.equals("fail")) {
	                	showNoticeOneBtnDialog(getString(R.string.dialog_content_4), true, false);
	                }
		        }
	        }
		}
	};

	private OtaResponseListener otaResponseListener = new OtaResponseListener() {

		@Override
		public void onReceivedMessage(String msg, int arg1) {
			// The progress dialog from doOnActivityResult is dismissed for every code; codes not
			// listed below do nothing more.
			dismissProgressDialog();
			Log.d(TAG, "onReveivedMessage>>>>>>>>>" + msg);
			switch (arg1) {
			// Each negative code shows the delete-failed dialog with msg as its service id;
			// confirming it goes home through doPositiveClick.
			case -5:
				showInfoDialog(R.string.ota_delete_fail, -5, msg);
				break;
			case -4:
				showInfoDialog(R.string.ota_delete_fail, -4, msg);
				break;
			case -2:
				showInfoDialog(R.string.ota_delete_fail, -2, msg);
				break;
			case -1:
				showInfoDialog(R.string.ota_delete_fail, -1, msg);
				break;
			case 0:
				// This uses the serviceId read from the launching intent, not msg.
				hadleOtaResult(serviceId, 0);
			    break;
			default:
				break;
			}
		}

		@Override
		public void onChangedProvisioningStatus(String arg0, int arg1) {
			Log.d(TAG, "OTAPROXY>>onChanged>>>>>>>" + arg0 + "arg1:" + arg1);
			
			// Provisioning status changes are only logged.
			switch (arg1) {
			default:
				break;
			}

		}	
	};
}
