/*
 * Shows one prepaid card service stored on the secure element and runs the actions offered on it.
 * It reads the service record named by the launching intent, reloads events, card number, status
 * and balance in a background task on every resume, and wires buttons for top-up, history, guide,
 * merchant list, main-card selection and deletion. Top-up and deletion either launch the service
 * provider app through the wallet manager, or start a class named after the app package. When they
 * use the wallet manager, update or download prompts may come first, and their outcome is routed
 * through currentDialgFlag and the install broadcasts. A confirmed deletion marks the service,
 * deactivates it through the CRS manager, and sends a TerminateService request through OtaProxy.
 * On status 0 the record is removed and the inbox is synced, and the sync listener returns to
 * MainActivity; isDeleted and isDownLoading keep onResume from reloading the screen while these
 * flows run.
 */
package cn.sysavex.wallet.home.servicedetail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.Toast;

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
 * Acts as its own listener for the flip view's main-card button, the title bar's buttons and the
 * popup menu's delete item. The static dialog fragments below call back into it by casting
 * getActivity(), so they work only when hosted by this activity.
 */
public class WoPrepaidDetailActivity extends BaseActivity implements
	FlipView.OnSetServiceStateEventListener,TitleBarView.OnTitleBarEventListener,
	TitlePopup.OnPopupItemOnClickListener{
	
	private final static String TAG = "WoPrepaidDetailActivity";
	
	/**
	 * Key of the extra that names the service on launch, and of the extra that carries the service
	 * id back to the caller when the user leaves by the back key or the title-bar back button.
	 */
	public static final String SERVICE_ID = "service_id";
	public static final String SERVICE_DESC = "service_desc";
	public static final String PRIORITY = "priority";
	/**
	 * Flag given to info dialogs for failures that need no follow-up. doPositiveClick only
	 * dismisses the dialog for it, because 999 is neither 0 nor one of the negative OTA statuses.
	 */
	public static final int DEFAULT_FLAG = 999;
	public static final String WO_APPLET_ID = "applet_id";

	private SPServiceManager spServiceManager;
	private SettingManager settingManager;
	private ImageLoader imageLoader;
	private WalletManager walletManager;
	private SEManager seManager;
	private SpService spService;
	private TextView cardNumberTextView;
	private TextView cardStatusTextView;
	private TextView balanceTextView;
	private WebView webviewDescription;
	private LinearLayout mCarouselContainer;
	private TextView serviceDescTextView;
	FlipView flipView;
	private TextView cardStatusErrorTextView;
	private TextView callCenter;
	private ImageView detailImageView;
	private RelativeLayout userGuide;
	private RelativeLayout merchantList;

	private Button mTopUp;
	private Button viewHistory;
	private Button onlineChargeH;
	
	/**
	 * Number of event images that fit across the screen width. onResume divides the width by it,
	 * so a 1080 px wide display gives (int)(1080 / 3.5) = 308 px images, and three and a half of
	 * them are visible at once.
	 */
	private final static float INITIAL_ITEMS_COUNT = 3.5f;

	public final short MAIN_CARD_PRIORITY = 1;
	public final short VOLATILE_PRIORITY = 0;

	public final short NORMAL_PRIORITY = 100;
	/**
	 * currentDialgFlag value for the prompt to download a missing provider app. It shares the
	 * two-button listener's switch with the Variables flags, so a value equal to one of them would
	 * not compile as a duplicate case label.
	 */
	private final int FLAG_OPTIONAL_DOWN_SP_APP = 1;
	/**
	 * Request code used when starting the provider's DeleteProvisionActivity; onActivityResult
	 * ignores every other code.
	 */
	public static final int DELETE_REQUEST_CODE = 2;
	/**
	 * Extra read from the delete screen's result. Only DELETE_RESULT_SUCCESS starts the deletion
	 * in doOnActivityResult; any other value, DELETE_RESULT_FAIL included, leaves the service
	 * untouched.
	 */
	public static final String DELETE_RESULT="result";
	public static final String DELETE_RESULT_SUCCESS="01";
	public static final String DELETE_RESULT_FAIL="02";
	
	/**
	 * Set once doOnActivityResult starts removing the service and never cleared, so no later
	 * onResume reloads a service that is being deleted.
	 */
	private boolean isDeleted=false;
	/**
	 * True from InstallUpdateApp until any install broadcast or any activity result arrives; while
	 * it is true, onResume skips the detail reload.
	 */
	private boolean isDownLoading=false;
	
	/**
	 * Each instance holds the id its own onCreate read. The OTA callback and the install request
	 * read it.
	 */
	private String serviceId;
	
	DialogFragment deleteInfoDialog;
	private ImageView detailErrorImageView;
	
	/**
	 * Set both when showInfoWithMainServiceDialog creates the fragment and when the fragment
	 * builds its dialog. The dialog's cancel button and doInfoWithSetMainCheckBoxPositivieClick
	 * dismiss it through this field.
	 */
	DialogFragment infoWithMainServiceDialog;
	
	/**
	 * Actions for the one-button notice's confirm button. showNoticeOneBtnDialog writes them and
	 * noticeDialogListener resets them before acting; killing the process wins when both are set.
	 */
	private boolean isNeedFinish = false;
	private boolean isNeedKillProcess = false;
	private boolean needCheckAuthenticateResult=false;
	
	private DialogFragment infoDialog;
	
	/**
	 * Which action the shared two-button listener takes. Each showNoticeTwoBtnDialog or
	 * showNoticeUpdateDialog call overwrites it, so the most recently shown prompt decides.
	 */
	private int currentDialgFlag = 0;
	/**
	 * Card data written by GetDetailTast's background thread and read in its onPostExecute.
	 * balance holds hundredths of the displayed amount, so "1234" is shown as 12.34.
	 */
	private String balance="0";
	private String cardNumber="";
	private String cardStatus=null;
	
	private Dialogs.NoticeOneBtnDialog noticeOneBtnDialog;
	private Dialogs.NoticeTwoBtnDialog noticeTwoBtnDialog;
	private Dialogs.NoticeUpdateDialog noticeUpdateDialog;
	private DialogFragment commonDialog;
	
    /**
     * Which button started the current top-up or delete flow. After a successful install
     * broadcast, the receiver uses it to choose which provider activity to offer launching.
     */
    private int clickedBtn=0; 
	
	/**
	 * Events shown in the carousel; changed only in onPostExecute, on the UI thread.
	 */
	private List<Event> eventList = new ArrayList<Event>();
	
	private EventListResult eventListResult;
	
	/**
	 * Side of each square carousel image, in pixels. onResume sets it after starting the load
	 * task, which works because onPostExecute is posted to the UI thread and cannot run before
	 * onResume returns.
	 */
	private int imageWidth = 0;
	
	private TitleBarView titleBarView;
	private TitlePopup titlePopup;
	/**
	 * Every sync outcome, success or failure, dismisses the progress dialog and returns home. A
	 * deletion therefore ends on MainActivity however the inbox sync that follows it ends.
	 */
	private SyncDataListener syncDataListener=new SyncDataListener() {
		@Override
		public void onSessionTimeOut() {
			dismissProgressDialog();
			displayHome();
		}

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
		public void onNoSE() {
			dismissProgressDialog();
			displayHome();
		}

		@Override
		public void onFailed(final int errorCode, final String errorMsg) {
			dismissProgressDialog();
			displayHome();
		}
	};
	
	/**
	 * Confirm handler for one-button notices. Each flag is cleared before it is acted on, so a
	 * later notice starts from a clean state.
	 */
	private NoticeDialogListener noticeDialogListener = new NoticeDialogListener() {

		@Override
		public void onPositiveClick() {
			if(noticeOneBtnDialog!=null){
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
	 * Shared by the two-button notice and the update notice; both are dismissed because either may
	 * be the one showing. Confirm installs or updates for the download and update flags, and
	 * launches the provider activity for the execute flags.
	 */
	private NoticeDialogListener noticeTwoBtnDialogListener = new NoticeDialogListener() {

		@Override
		public void onPositiveClick() {
			if(noticeTwoBtnDialog!=null){
				noticeTwoBtnDialog.dismiss();
			}
			if(noticeUpdateDialog!=null){
				noticeUpdateDialog.dismiss();
			}
			switch(currentDialgFlag){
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

		// Declining an optional update still runs the installed version of the provider app. For a
		// mandatory update or any other flag, declining only closes the dialog.
		@Override
		public void onNegativeClick() {
			if(noticeTwoBtnDialog!=null){
				noticeTwoBtnDialog.dismiss();
			}
			if(noticeUpdateDialog!=null){
				noticeUpdateDialog.dismiss();
			}
			switch(currentDialgFlag){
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
	 * Receives the wallet framework's install broadcasts. isDownLoading and the progress dialog
	 * are reset for any broadcast, before the check that it concerns this service.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			isDownLoading=false;
			
			dismissProgressDialog();
			String actionName = intent.getAction();
			String packageName = intent
					.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_PACKACE_NAME");
			String serviceId = intent
					.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_APP_ID");
			Log.d(TAG, "actionName>>>>>>>>>>>>" + actionName + ">>packageName>>>>>>>>>>>>" + packageName);
			Log.d(TAG, "spServiceID>>>>>>" + spService.getServiceId());
			// A broadcast counts as this service's if either the package name or the service id
			// matches. If both extras are absent, it is ignored.
			if ((packageName != null && packageName.equals(spService.getAppPackageName()))
					|| (serviceId != null && serviceId.equals(spService
							.getServiceId()))) {
				// A finished install offers to launch DeleteProvisionActivity or MainActivity,
				// depending on clickedBtn. A failed install shows a notice whose confirm closes
				// this screen.
				if (actionName.equals("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION")) {
					String result = intent
							.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT");
					if (result != null && result.equals("success")) { // 下载成功
						Log.d(TAG, "receiver>>>>success");
						if(clickedBtn==Variables.CLICKED_BTN_DELETE){
							showNoticeTwoBtnDialog(getString(R.string.dialog_button_name_confirm),
								getString(R.string.dialog_button_name_remove), "",
								getString(R.string.dialog_content_5), Variables.FLAG_EXCUTE_DELETE_APP);
						}else if(clickedBtn==Variables.CLICKED_BTN_TOPUP){
							showNoticeTwoBtnDialog(getString(R.string.dialog_button_name_confirm),
								getString(R.string.dialog_button_name_remove), "",
								getString(R.string.dialog_content_5), Variables.FLAG_EXCUTE_TOPUP_APP);
						}
					} else {
						showNoticeOneBtnDialog(
								getString(R.string.dialog_content_4), true, false);
					}
				} else if (actionName
						.equals("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION")) {
					String result = intent
							.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT");
					// For the install-progress action only a "fail" result is handled; other
					// results wait for the installed action.
					if (result != null && result.equals("fail")) { // 下载失败
						showNoticeOneBtnDialog(
								getString(R.string.dialog_content_4), true, false);
					}
				}
			}
		}
	};
	
	/**
	 * Receives the result of the TerminateService request sent by callOtaProxy.
	 */
	private OtaResponseListener otaResponseListener = new OtaResponseListener(){
	
		@Override
		public void onReceivedMessage(String sessionID, int status) {
			dismissProgressDialog();
			Log.d(TAG, "onReveivedMessage>>>>>>>>>"+sessionID);
			// Statuses -1, -2, -4 and -5 show the delete-failed dialog with the status as its
			// flag, and its confirm returns home through doPositiveClick. Any other non-zero
			// status only dismisses the progress dialog.
			switch(status){
				case 0:
					// Uses the serviceId taken in onCreate, not the session id passed in.
					hadleOtaResult(serviceId,0);
					break;
				case -5:
					showInfoDialog(R.string.ota_delete_fail, -5,sessionID);
					break;
				case -4:
					showInfoDialog(R.string.ota_delete_fail, -4,sessionID);
					break;
				case -2:
					showInfoDialog(R.string.ota_delete_fail, -2,sessionID);
					break;
				case -1:
					showInfoDialog(R.string.ota_delete_fail, -1,sessionID);
					break;
				default:
					break;
			}
			
			
		}
	
		// Provisioning status changes are only logged.
		@Override
		public void onChangedProvisioningStatus(String sessionID, int status) {
			Log.d(TAG, "OTAPROXY>>onChanged>>>>>>>"+sessionID+"arg1:"+status);
			switch(status){
				default:
					break;
			}
			
		}
	};
	

	/**
	 * The order matters: init binds the views that showDetailView uses, and serviceId must be read
	 * before spService is looked up from it. The receiver registered here is unregistered in
	 * onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wo_detail);
		application.addActivity(this);
		walletManager = application.getWalletManager();
		init();
		seManager = application.getSEManager();
		settingManager = application.getSettingManager();
		initPopUpView();
		imageLoader = application.getImageLoader();
		spServiceManager=application.getSpServiceManager();
		serviceId = getIntent().getStringExtra(SERVICE_ID);
		spService = getSpServiceDetail(serviceId);		
		showDetailView();
		setSessionOutListener();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION");
		intentFilter.addAction("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION");
		registerReceiver(receiver, intentFilter);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Runs on every return to the screen, so card data and events are reloaded after any other
	 * activity finishes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume>>>>>>");
		// An authentication result of "01" equals DELETE_RESULT_SUCCESS, so it takes the same
		// deletion path as a result from the delete screen, once. needCheckAuthenticateResult is
		// set only when deletion goes through the installed SP app.
		if(needCheckAuthenticateResult && application.getAuthenticateResult()!=null && application.getAuthenticateResult().equals("01")){
			needCheckAuthenticateResult=false;
			doOnActivityResult(application.getAuthenticateResult());
		}else{
			if(!isDeleted && !isDownLoading){  //在deleted的过程中不显示
				showServiceDetail(spService);
			}
		}
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		imageWidth = (int) (dm.widthPixels/INITIAL_ITEMS_COUNT);
	}
	
	/**
	 * Clears isDownLoading for any returning activity. Only a RESULT_OK from the delete request
	 * passes its result string on.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		isDownLoading=false;
		if (requestCode == DELETE_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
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
	 * The back key ends the screen with the same RESULT_OK and service id as the title bar's back
	 * button.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent();
			intent.putExtra(SERVICE_ID, spService.getServiceId());
			setResult(RESULT_OK,intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public int convertDpToPixel(int dp) {
		DisplayMetrics metrics = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Scales by densityDpi / 160 and rounds, so 5 dp becomes 4, 5, 8, 10 or 15 px at 120, 160,
		// 240, 320 or 480 dpi.
		int pixel = (int) (dp * metrics.densityDpi / 160f + 0.5f); 
		return pixel;   
	}
	
	/**
	 * Binds views and click handlers. The top-up button starts hidden and is the only view on the
	 * shared onClickListener; showDetailView later shows the user-guide row when a help URL
	 * exists.
	 */
	private void init(){
		titleBarView = (TitleBarView) findViewById(R.id.titlebar_view);
		titleBarView.setEventListener(this);
		titleBarView.showInbox(false);
		titleBarView.setTitle(getString(R.string.service_card_detail_title));
		flipView = (FlipView) findViewById(R.id.service_detail_flipview);
		flipView.setEventListener(this);
		cardNumberTextView = (TextView) findViewById(R.id.textview_service_detail_card_number);
		cardStatusTextView = (TextView) findViewById(R.id.textview_service_detail_card_status);
		balanceTextView = (TextView) findViewById(R.id.textview_service_detail_balance);
		webviewDescription = (WebView) findViewById(R.id.webview_service_detail_desc);
		cardStatusErrorTextView = (TextView) findViewById(R.id.textview_service_detail_card_error);
		callCenter = (TextView) findViewById(R.id.call_center);
		detailImageView = (ImageView) findViewById(R.id.imageview_service_detail_image);
		detailErrorImageView = (ImageView) findViewById(R.id.imageview_service_detail_error_image);
		mTopUp = (Button) findViewById(R.id.button_service_detail_top_up);
		mTopUp.setOnClickListener(onClickListener);
		mTopUp.setVisibility(View.GONE);
		viewHistory = (Button) findViewById(R.id.button_service_detail_view_history);
		viewHistory.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WoPrepaidDetailActivity.this,TransactionHistoryActivity.class);
				intent.putExtra("applet_id", spService.getAppletAid());
				// History opens with listtype 1; the online-charge button below opens the same
				// screen for the same applet with listtype 0.
				intent.putExtra("listtype", 1); 
				startActivity(intent);
			}
		
		});
		onlineChargeH = (Button) findViewById(R.id.button_service_detail_onlinecharge_h);
		onlineChargeH.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                Toast.makeText(WoPrepaidDetailActivity.this, "空中充值记录", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(WoPrepaidDetailActivity.this,TransactionHistoryActivity.class);
				intent.putExtra("applet_id", spService.getAppletAid());
				intent.putExtra("listtype", 0); // 0 空中
				startActivity(intent);
			}
		
		});
		userGuide = (RelativeLayout) findViewById(R.id.button_service_detail_guide);
		userGuide.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WoPrepaidDetailActivity.this,ServiceGuideActivity.class);
				
				intent.putExtra("user_guide_url",  spService.getHelpUrl());
				startActivity(intent);
				
			}
		
		});
		merchantList = (RelativeLayout) findViewById(R.id.button_service_detail_merchant_list);
		merchantList.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WoPrepaidDetailActivity.this,MerchantListActivity.class);
				intent.putExtra("service_detail_merchant_list_service_id", spService.getServiceId());
				startActivity(intent);
			}
		});
		mCarouselContainer = (LinearLayout) findViewById(R.id.carousel);
	}
	
	/**
	 * Starts removing the service when the delete flow reports DELETE_RESULT_SUCCESS; other
	 * results do nothing. The progress dialog cannot be cancelled, and it stays up through
	 * deactivation and the OTA request until otaResponseListener dismisses it.
	 */
	private void doOnActivityResult(String result) {
		if (result.equals(DELETE_RESULT_SUCCESS)) {
			showProgressDialog(this, getString(R.string.progress_deleting));
			mProgressDialog.setCancelable(false);
			
			// The stored main-app setting is removed only when this service is the current main
			// app.
			if(spServiceManager.getMainApp()!=null && spServiceManager.getMainApp().getServiceId().equals(serviceId)){
				settingManager.remove("MAIN_APP_KEY");
			}
			// State 18 is written to the record through updateAppletState before the secure
			// element is touched; the returned count is only logged.
			spService.setServiceSubscriptionState((short) 18);
        	int i=spServiceManager.updateAppletState(spService);   //改变状态
        	Log.d(TAG, "修改一个状态>>>>>>>>>>>>"+i);
        	isDeleted = true;
			final CRSManager crsManager = this.application.getSEManager().getCrsManager();
			// Deactivation success and failure both go on to the OTA termination, so a failed
			// deactivation does not stop the deletion.
			crsManager.deActivate(new CRSResultCallback() {
				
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
	 * The listener is installed on OtaProxy before the worker thread starts, so it is in place
	 * before the request can answer. The request itself runs off the UI thread and sends the
	 * service id and version with the TerminateService operation.
	 */
	private void callOtaProxy(final SpService spService){
		OtaProxy.setListener(otaResponseListener);
		new Thread(new Runnable(){

			@Override
			public void run() {
				OtaProxy.excute(WoPrepaidDetailActivity.this,"TerminateService" ,"", spService.getServiceId() , spService.getServiceVersion() , "0" , null ,"https://wallet.example:8643/ota/service/seram");
				Log.d(TAG, "OtaProxyParam>>>>>>>>>>>serviceId:"+spService.getServiceId()+">>serviceVersion:"+spService.getServiceVersion()+"URL:https://wallet.example:8643/ota/service/seram");
			}
			
		}).start();
		
	}
	
	/**
	 * Hides the title bar's more button. Only PAYMENTS and QUICKPASS services, compared ignoring
	 * case, get the main-card or normal flip state and the detail image. The user-guide row is
	 * shown only for a non-empty help URL.
	 */
	public void showDetailView(){
		titleBarView.showMore(false);
		if ((spService.getServiceCategoryId()).equalsIgnoreCase("PAYMENTS")
				|| ((spService.getServiceCategoryId()).equalsIgnoreCase("QUICKPASS"))) {
			if (spServiceManager.getMainApp()!=null&& spService.getServiceId().equals(spServiceManager.getMainApp().getServiceId())) {// 设置当前主卡
				flipView.showMainState();
			} else {
				flipView.showNormalState();
			}
			imageLoader.displayImage(spService.getAppDetailImageUrl(),detailImageView);
			
		}
		if(spService.getHelpUrl()!=null&&!spService.getHelpUrl().equals("")){
			userGuide.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Only result 0 deletes the local record and starts an inbox sync. syncDataListener then
	 * leaves for MainActivity, so after a successful deletion the screen closes whatever outcome
	 * the sync reports.
	 */
	private void hadleOtaResult(String serviceId, int resultFlag) {
		if (resultFlag == 0) {
			spServiceManager.deleteSpservice(serviceId);
			walletManager.syncInbox(syncDataListener);
		}

	}

	/**
	 * Broadcasts the applyAppletFromUP action, then opens MainActivity with the intent built by
	 * Utils.handleDeletedService. CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the
	 * front, clears the activities above it and delivers the intent to it, and then this screen
	 * finishes.
	 */
	public void displayHome() {
		Intent intent_home = new Intent();
		intent_home.setAction("applyAppletFromUP");
		sendBroadcast(intent_home);
		Intent intent1 = Utils.handleDeletedService(application,
				spServiceManager);
		intent1.setClass(this, MainActivity.class);
		Log.d(TAG, "action>>>"+intent1.getAction());
		Log.d(TAG, "serviceId>>>:"+intent1.getStringExtra("serviceId"));
		intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent1);
		finish();
	}
	
	/**
	 * Looks the service up among the user's apps by the given id; every later step of the screen
	 * reads the returned record.
	 */
	private SpService getSpServiceDetail(String serviceId){
		return application.getSpServiceManager().searchMySpApp(serviceId, 11);
	}
	
	/**
	 * The argument is not read; the task works from the spService and serviceId fields. Each call
	 * starts a new task.
	 */
	private void showServiceDetail(SpService spService) {
		new GetDetailTast().execute(null,null,null);
	}
	
	/**
	 * Double taps inside the click guard are ignored. The confirmation dialog is skipped once the
	 * user has ticked its don't-show box, which doInfoWithSetMainCheckBoxPositivieClick saves.
	 */
	@Override
	public void onSetMainClicked() {
		if(!Utils.isFastDoubleClick()){
			if(!application.getSettingManager().getBoolean("dont_show_flag_4_main_dialog", false)){
				showInfoWithMainServiceDialog();
			}else{
				// The request is made with the main button disabled; cancelling the dialog or a
				// failed request re-enables it.
				flipView.setMainBtnClickable(false);
				setMainService(spService);
			}
		}
	}
	
	/**
	 * Same result as the back key in onKeyDown.
	 */
	@Override
	public void onBackClicked() {
		Intent intent = new Intent();
		intent.putExtra(SERVICE_ID, spService.getServiceId());
		setResult(RESULT_OK,intent);
		finish();
	}
	
	@Override
	public void onInboxClicked() {
		Intent intent = new Intent(WoPrepaidDetailActivity.this,InboxActivity.class);
		startActivity(intent);
	}
	
	@Override
	public void onRegionClicked(View region) {
	}
	
	@Override
	public void onMoreClicked(View more) {
		titlePopup.show(more);		
	}
	
	@Override
	public void onRefreshClicked(View refresh) {
		
	}
	
	/**
	 * Used by the dialog fragments below to inflate their custom layouts.
	 */
	@Override
	public LayoutInflater getInflater(){
		return application.getInflater();
	}
	
	/**
	 * Disables the main button while the dialog is up; cancel or a failed setMainService
	 * re-enables it. commitAllowingStateLoss lets the dialog be added even after the activity's
	 * state has been saved, at the cost of it not being restored.
	 */
	private void showInfoWithMainServiceDialog(){
		flipView.setMainBtnClickable(false);
		infoWithMainServiceDialog = MainServiceDialogFragment.newInstance();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.add(infoWithMainServiceDialog, "INFO_DIALOG_TAG");
		fragmentTransaction.commitAllowingStateLoss();
	}
	
	private void initPopUpView(){
		titlePopup = new TitlePopup(this,LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		//给标题栏弹出菜单添加子类
		titlePopup.addAction(new ActionItem(this,getString(R.string.service_detail_popup_delete), R.drawable.delete_icon));
		// The only item is delete, at position 0, which onItemClick handles.
		titlePopup.setItemOnClickListener(this);
	}
	
	/**
	 * Shows a progress dialog while the CRS manager makes the app the main one. Success flips the
	 * card view to the main state; failure re-enables the main button.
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
	 * Saves the checkbox state, so a ticked box makes later main-card taps skip the dialog, and
	 * then sets the main service.
	 */
	final void doInfoWithSetMainCheckBoxPositivieClick(boolean dontShowFlag){
		flipView.setMainBtnClickable(false);
		if(infoWithMainServiceDialog!=null){
			infoWithMainServiceDialog.dismiss();
		}
		this.application.getSettingManager().putBoolean("dont_show_flag_4_main_dialog", dontShowFlag);
		setMainService(spService);
	}
	
	/**
	 * Confirm handler for InfoDialogFragment. Flag 0 deletes and syncs like a successful OTA
	 * result, and -1, -2, -4 and -5 return home as displayHome does. Any other flag, such as
	 * DEFAULT_FLAG, only closes the dialog.
	 */
	final void doPositiveClick(int flag,String serviceId){
		if(infoDialog!=null){
			infoDialog.dismiss();
		}
		if(flag==0){
			hadleOtaResult(serviceId, flag);
		}else if(flag==-1||flag==-2||flag==-4||flag==-5){
			Intent intent_home = new Intent();
			intent_home.setAction("applyAppletFromUP");
			sendBroadcast(intent_home);
			Intent intent1 = Utils.handleDeletedService(application, spServiceManager);
			intent1.setClass(this, MainActivity.class);
			intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent1);
			Log.d(TAG, "离开时的状态>>>>>>"+spService.getAppState());
			finish();
		}
	}
	
	/**
	 * Two-button delete confirmation whose message resource id is kept in the fragment arguments,
	 * so it survives recreation. OK runs doDeletePositiveClick; cancel dismisses through the
	 * activity's deleteInfoDialog field, and only when that field is non-null.
	 */
	public static class DeleteInfoDialogFragment extends DialogFragment{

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
			final int msg = getArguments().getInt("msg");
			View view = ((WoPrepaidDetailActivity)getActivity()).getInflater().inflate(R.layout.dialog_notice_with_two_button,null);
			TextView dialogContent = (TextView)view.findViewById(R.id.dialog_content);
			dialogContent.setText(msg);
			Button dialogOK = (Button)view.findViewById(R.id.button_dialog_update_ok);
			Button dialogCancel = (Button)view.findViewById(R.id.button_dialog_cancel);
			dialogOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((WoPrepaidDetailActivity)getActivity()).doDeletePositiveClick();
				}
			});
			dialogCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(((WoPrepaidDetailActivity)getActivity()).deleteInfoDialog!=null){
						((WoPrepaidDetailActivity)getActivity()).deleteInfoDialog.dismiss();
					}
				}
			});

			// The custom view is set after show() because an AlertDialog installs its own layout
			// when first shown, which would replace a view set earlier.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			final AlertDialog dialog = builder.create();
			dialog.show();
			dialog.setContentView(view);
			return dialog;
		}
	}
	
	/**
	 * One-button notice whose OK passes the flag to doCommonPositiveClick, which finishes the
	 * activity whatever the flag.
	 */
	public static class CommonDialogFragment extends DialogFragment{

		public static CommonDialogFragment newInstance(int msg,int flag) {
			CommonDialogFragment frag = new CommonDialogFragment();
			Bundle args = new Bundle();
			args.putInt("flag", flag);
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
			final int msg = getArguments().getInt("msg");
			final int flag = getArguments().getInt("flag");
			View view = ((WoPrepaidDetailActivity)getActivity()).getInflater().inflate(R.layout.dialog_notice_with_one_button,null);
			TextView dialogContent = (TextView)view.findViewById(R.id.dialog_content);
			dialogContent.setText(msg);
			Button dialogOK = (Button)view.findViewById(R.id.button_dialog_ok);
			dialogOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((WoPrepaidDetailActivity)getActivity()).doCommonPositiveClick(flag);
				}
			});

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			final AlertDialog dialog = builder.create();
			dialog.show();
			dialog.setContentView(view);
			return dialog;
		}
	}
	
	final void doCommonPositiveClick(int flag){
		if(infoDialog!=null){
			infoDialog.dismiss();
		}
		finish();
	}
	
	/**
	 * Deletion entry point from the popup menu. When getSpDeviceAppUseYn is "Y", deletion goes
	 * through the installed provider app: an update prompt comes first if isNeedUpgrade reports
	 * one, mandatory or optional by getUpdateMandatoryYn, and otherwise DeleteProvisionActivity
	 * runs directly. Otherwise a DeleteProvisionActivity class in the provider package is looked
	 * up by name and started for its result.
	 */
	final void doDeletePositiveClick(){
		if(spService!=null && spService.getSpDeviceAppUseYn().equals("Y")){
			needCheckAuthenticateResult=true;
			clickedBtn=Variables.CLICKED_BTN_DELETE;
			if(isNeedUpgrade(spService.getAppPackageName(),spService.getAppVersionName())){
				if(spService.getUpdateMandatoryYn().equals("Y")){
					showNoticeUpdateDialog(getString(R.string.dialog_button_name_confirm), 
							getString(R.string.dialog_button_name_remove), spService.getAppVersionName(), 
							spService.getAppversionDesc(), Variables.FLAG_MANDATORY_UPDATE_DELETE_APP); //强制升级
				}else{
					showNoticeUpdateDialog(getString(R.string.dialog_button_name_confirm), 
							getString(R.string.dialog_button_name_remove), spService.getAppVersionName(), 
							spService.getAppversionDesc(), Variables.FLAG_OPTIONAL_UPDATE_DELETE_APP); //选择升级
				}
			}else{
				excuteApp(".DeleteProvisionActivity");
			}
			
		}else{
		Class c ; 
		
		try {
			// Class.forName resolves through this app's class loader, so the class must be part of
			// this app. A missing class shows the plugin-not-found dialog and stops the flow.
			c = Class.forName(spService.getAppPackageName() +".DeleteProvisionActivity");
		} catch (ClassNotFoundException e) {
			showInfoDialog(R.string.can_not_find_plugin, DEFAULT_FLAG,"");
			e.printStackTrace();
			return ;
		}
		// AppID and AID are the extras the delete screen receives; its answer comes back through
		// onActivityResult with DELETE_REQUEST_CODE.
		Intent intent = new Intent(this, c);
		intent.putExtra("AppID", spService.getServiceId());
		intent.putExtra("AID", spService.getAppletAid());
		Log.d(TAG, "传递的AppID"+spService.getServiceId());
		Log.d(TAG, "传递的AID"+spService.getAppletAid());
		startActivityForResult(intent, DELETE_REQUEST_CODE);
		}
	}
	
	/**
	 * isDownLoading is set before the request, so onResume skips reloading while the download
	 * runs; the install broadcasts clear it and dismiss the progress dialog. A
	 * DiskNotReadyException shows a notice whose confirm closes this screen.
	 */
	private void InstallUpdateApp(){
		isDownLoading=true;
		try{
			showProgressDialog(WoPrepaidDetailActivity.this,getString(R.string.progress_downloading));
			walletManager.requestInstallUpdateApp(this, spService.getAppDownloadUrl(), serviceId);
		} catch (DiskNotReadyException e) {
			dismissProgressDialog();
			showNoticeOneBtnDialog(getString(R.string.no_sdkard),
					true, false);
			e.printStackTrace();
		}
	}
	
	/**
	 * Top-up follows the same two paths as deletion, but launches the provider's MainActivity
	 * without waiting for a result. The applet AID is handed to the application first, on both
	 * paths.
	 */
	private void doTopUp(){
		application.setAid(HexString.hexStringToBytes(spService.getAppletAid()));
		clickedBtn=Variables.CLICKED_BTN_TOPUP;
		if(spService!=null && spService.getSpDeviceAppUseYn().equals("Y")){
			if(isNeedUpgrade(spService.getAppPackageName(),spService.getAppVersionName())){
				if(spService.getUpdateMandatoryYn().equals("Y")){
					showNoticeUpdateDialog(getString(R.string.dialog_button_name_confirm), 
							getString(R.string.dialog_button_name_remove), spService.getAppVersionName(), 
							spService.getAppversionDesc(), Variables.FLAG_MANDATORY_UPDATE_TOPUP_APP); //强制升级
				}else{
					showNoticeUpdateDialog(getString(R.string.dialog_button_name_confirm), 
							getString(R.string.dialog_button_name_remove), spService.getAppVersionName(), 
							spService.getAppversionDesc(), Variables.FLAG_OPTIONAL_UPDATE_TOPUP_APP); //选择升级
				}
			}else{
				excuteApp(".MainActivity");
			}
			
		}else{
		Class c ;
		try {
			c = Class.forName(spService.getAppPackageName() + ".MainActivity");
		} catch (ClassNotFoundException e) {
			// DEFAULT_FLAG makes the info dialog's button only close it; nothing was deleted.
			showInfoDialog(R.string.can_not_find_plugin, DEFAULT_FLAG,"");
			return;
		}
		// This path broadcasts applyAppletFromUP before opening the provider screen; the
		// device-app path above does not.
		Intent intent_home = new Intent();
    	intent_home.setAction("applyAppletFromUP");
    	sendBroadcast(intent_home);
		Intent intent = new Intent(this, c);    
		intent.putExtra("AppID", spService.getServiceId());
		Log.d(TAG, "AppID>>>>>>>>>>>>>>>>>>"+spService.getServiceId());
		intent.putExtra("AID", spService.getAppletAid());
		startActivity(intent);
		}
	}
	
	/**
	 * Main-card confirmation with a don't-show checkbox. The public no-argument constructor is
	 * what the fragment manager uses to recreate it.
	 */
	public static class MainServiceDialogFragment extends DialogFragment{

		public MainServiceDialogFragment(){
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
			// A dialog restored after recreation becomes the one the new activity's handlers dismiss.
			((WoPrepaidDetailActivity)getActivity()).infoWithMainServiceDialog = this;
			View view = ((WoPrepaidDetailActivity)getActivity()).getInflater().inflate(R.layout.dialog_dont_show_with_two_button,null);
			TextView dialogContent = (TextView)view.findViewById(R.id.dialog_content);
			dialogContent.setText(getString(R.string.main_activity_set_main_service));
			final CheckBox checkBox = (CheckBox)view.findViewById(R.id.dont_show_flag);
			Button dialogOK = (Button)view.findViewById(R.id.button_dialog_ok);
			Button dialogCancel = (Button)view.findViewById(R.id.button_dialog_cancel);
			// Cancel dismisses the dialog and re-enables the main button only when the activity
			// still holds the dialog in its field.
			dialogCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(((WoPrepaidDetailActivity)getActivity()).infoWithMainServiceDialog!=null){
						((WoPrepaidDetailActivity)getActivity()).infoWithMainServiceDialog.dismiss();
						((WoPrepaidDetailActivity)getActivity()).flipView.setMainBtnClickable(true);
					}
				}
			});
			dialogOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((WoPrepaidDetailActivity)getActivity()).doInfoWithSetMainCheckBoxPositivieClick(checkBox.isChecked());
				}
			});
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			final AlertDialog dialog = builder.create();
			dialog.show();
			dialog.setContentView(view);
			return dialog;
		}	
	}
	
	/**
	 * Launches the named activity of the provider app. If the app is not installed, the user is
	 * offered a download: its confirm runs InstallUpdateApp, and the success broadcast that
	 * follows offers this launch again. If the app is not registered, the plugin-not-found dialog
	 * is shown.
	 */
	private void excuteApp(String className) {
		try {
			walletManager.executeApp(spService,className);
		} catch (SpNotInstalledException e) {
			showNoticeTwoBtnDialog(getString(R.string.dialog_button_name_confirm), 
					getString(R.string.dialog_button_name_remove), "", 
					getString(R.string.dialog_content_3), FLAG_OPTIONAL_DOWN_SP_APP);
			e.printStackTrace();
		} catch (SpNotRegisteredException e) {
			showInfoDialog(R.string.can_not_find_plugin, DEFAULT_FLAG,"");
			e.printStackTrace();
		}
	}
	
	/**
	 * Does nothing once the activity is finishing. The dialog cannot be cancelled, so it closes
	 * only through its buttons, which read the flag recorded here.
	 */
	private void showNoticeUpdateDialog(final String button1, final String button2,
			final String version, final String using, final int flag) {
		if (!(isFinishing())) {
			currentDialgFlag = flag;
			noticeUpdateDialog = Dialogs.NoticeUpdateDialog
					.newInstance(button1, button2, version,using);
			noticeUpdateDialog.setNoticeDialogListener(noticeTwoBtnDialogListener);
			noticeUpdateDialog.setCancelable(false);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			// Several dialogs in this class share the INFO_DIALOG_TAG tag.
			transaction.add(noticeUpdateDialog, "INFO_DIALOG_TAG");
			transaction.commitAllowingStateLoss();
		}
	}
	
	/**
	 * Besides skipping a finishing activity, it skips a destroyed fragment manager, where
	 * committing a transaction would throw.
	 */
	private void showInfoDialog(int msg,int flag,String serviceId){
		if(!(isFinishing()) && !(getSupportFragmentManager().isDestroyed())){
			infoDialog = InfoDialogFragment.newInstance(msg,flag,serviceId);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(infoDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}
	
	/**
	 * Uses its own COMMON_DIALOG_TAG rather than the INFO_DIALOG_TAG shared by the other dialogs.
	 */
	private void showCommonDialog(int msg,int flag){
		if(!(isFinishing())){
			commonDialog = CommonDialogFragment.newInstance(msg,flag);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(commonDialog, "COMMON_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}
	
	/**
	 * One-button dialog whose message, flag and service id live in the fragment arguments; OK
	 * passes the flag and service id to doPositiveClick.
	 */
	public static class InfoDialogFragment extends DialogFragment{

		public static InfoDialogFragment newInstance(int msg,int flag,String serviceId) {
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
			final int msg = getArguments().getInt("msg");
			final int flag = getArguments().getInt("flag");
			final String serviceId = getArguments().getString("serviceId");
			View view = ((WoPrepaidDetailActivity)getActivity()).getInflater().inflate(R.layout.dialog_notice_with_one_button,null);
			TextView dialogContent = (TextView)view.findViewById(R.id.dialog_content);
			dialogContent.setText(msg);
			Button dialogOK = (Button)view.findViewById(R.id.button_dialog_ok);
			dialogOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((WoPrepaidDetailActivity)getActivity()).doPositiveClick(flag,serviceId);
				}
			});

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			final AlertDialog dialog = builder.create();
			dialog.show();
			dialog.setContentView(view);
			return dialog;
		}
	}
	
	/**
	 * Records the flag that the shared listener reads when a button is pressed. The dialog cannot
	 * be cancelled, so it closes only through those buttons.
	 */
	private void showNoticeTwoBtnDialog(final String button1, final String button2,
			final String title, final String content, final int flag) {
		if (!(isFinishing())) {
			currentDialgFlag = flag;
			noticeTwoBtnDialog = Dialogs.NoticeTwoBtnDialog
					.newInstance(button1, button2, title, content);
			noticeTwoBtnDialog.setNoticeDialogListener(noticeTwoBtnDialogListener);
			noticeTwoBtnDialog.setCancelable(false);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.add(noticeTwoBtnDialog, "INFO_DIALOG_TAG");
			transaction.commitAllowingStateLoss();
		}
	}
	
	/**
	 * Stores what the confirm button should do. A newer notice replaces these flags before an
	 * older one is confirmed.
	 */
	private void showNoticeOneBtnDialog(final String msg,
			final boolean isFinish, final boolean isKillProcess) {
		if (!(isFinishing())) {
			isNeedFinish = isFinish;
			isNeedKillProcess = isKillProcess;
			noticeOneBtnDialog = Dialogs.NoticeOneBtnDialog
					.newInstance(getString(R.string.dialog_button_name_confirm), "",
							msg);
			noticeOneBtnDialog.setNoticeDialogListener(noticeDialogListener);
			noticeOneBtnDialog.setCancelable(false);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.add(noticeOneBtnDialog, "INFO_DIALOG_TAG");
			transaction.commitAllowingStateLoss();
		}
	}
	
	/**
	 * Position 0 is the delete item; the applet AID is handed to the application before the delete
	 * flow starts.
	 */
	@Override
	public void onItemClick(ActionItem item, int position) {
		switch (position) {
		case 0://删除
			application.setAid(HexString
					.hexStringToBytes(spService.getAppletAid()));
			doDeletePositiveClick();
			break;
		default:
			break;
			
       }
	}
	
	/**
	 * Fast double taps are dropped; only the top-up button is attached to this listener.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(!Utils.isFastDoubleClick()){
				switch(v.getId()){
					case R.id.button_service_detail_top_up:
						doTopUp();
						break;
				}
			}
		}
	};
	
	/**
	 * Reloads the screen's data: doInBackground reads events and card data off the UI thread, and
	 * onPostExecute rebuilds every view from them. The progress dialog shown in onPreExecute is
	 * dismissed at the end of onPostExecute.
	 */
	private class GetDetailTast extends AsyncTask<String,String,String>{
		
		/**
		 * Filled on the background thread and read only in onPostExecute, so the activity's
		 * eventList is changed only on the UI thread.
		 */
		private final List<Event> loadedEvents = new ArrayList<Event>();
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(WoPrepaidDetailActivity.this, getString(R.string.progress_loading));
		}
		@Override
		protected String doInBackground(String... params) {
			eventListResult = spServiceManager.getServiceDetailNewEvent(serviceId);
			// Events are kept only when the result exists and its code is 0; otherwise the
			// carousel ends up empty.
			if(eventListResult!=null&&eventListResult.getResult().getCode()==0){
				loadedEvents.addAll(eventListResult.getEvent());
			}
			// A failure reading the card resets the fields to their defaults "0", "" and null, so
			// the error status is shown.
			try {
                 cardStatus = seManager.getWoCardStatus();
                 Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>> Card Status0 >>>>>>>>>>>>"+cardStatus);
                 // The card number is read for every status, the balance only for status "01".
                 // Otherwise balance keeps its last value, which is displayed only for "01".
                 cardNumber = seManager.getCardNumber(9, spService.getAppletAid());
                 if(cardStatus!=null && cardStatus.equals("01")){
                	 Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>> Card Status1 >>>>>>>>>>>>"+cardStatus);
                     balance = seManager.getBalance(9, spService.getAppletAid());
                 }
			} catch (Exception e) {
				cardStatus = null;
				cardNumber = "";
				balance = "0";
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			mCarouselContainer.removeAllViews();
			// the carousel is rebuilt from scratch on the UI thread, so the events of the previous
			// load are replaced by the ones this task loaded
			eventList.clear();
			eventList.addAll(loadedEvents);
			Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>> Card Status2 >>>>>>>>>>>>"+cardStatus);
			cardNumberTextView.setText(getString(R.string.service_detail_ecash_card_number )+" "+cardNumber );
			// Status "01" hides the error views and shows the description, balance and history
			// buttons. The balance string is parsed as an integer and divided by 100, so "1234"
			// shows as 12.34 and an empty string as 0.00.
			if(cardStatus!=null && cardStatus.equals("01")){
				Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>> Card Status Case: 01>>>>>>>>>>>>");
				detailErrorImageView.setVisibility(View.GONE);
				cardStatusTextView.setVisibility(View.GONE);
				cardStatusErrorTextView.setVisibility(View.GONE);
				webviewDescription.setVisibility(View.VISIBLE);
				double mbalance=0.0;
				if(!(balance.equals(""))){
					mbalance = Integer.parseInt(balance)/(double)100;
					}
				balanceTextView.setText(getString(R.string.service_detail_balance) + "  "
						+String.format("%.2f", mbalance)+ getString(R.string.service_detail_yuan));
				viewHistory.setVisibility(View.VISIBLE);
				onlineChargeH.setVisibility(View.VISIBLE);
			}else if(cardStatus!=null && cardStatus.equals("00")){
				Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>> Card Status Case: 00>>>>>>>>>>>>");
				cardStatusTextView.setVisibility(View.VISIBLE);
				cardStatusTextView.setText(R.string.service_detail_wo_prepaid_status_00);
				detailErrorImageView.setVisibility(View.VISIBLE);
				cardStatusErrorTextView.setVisibility(View.VISIBLE);
				cardStatusErrorTextView.setText(R.string.service_detail_wo_prepaid_status_inactive);
				webviewDescription.setVisibility(View.GONE);
				viewHistory.setVisibility(View.GONE);
				onlineChargeH.setVisibility(View.GONE);
			}else if(cardStatus!=null && cardStatus.equals("02")){
				Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>> Card Status Case: 02>>>>>>>>>>>>");
				cardStatusTextView.setVisibility(View.VISIBLE);
				cardStatusTextView.setText(R.string.service_detail_wo_prepaid_status_02);
				detailErrorImageView.setVisibility(View.VISIBLE);
				cardStatusErrorTextView.setVisibility(View.VISIBLE);
				cardStatusErrorTextView.setText(R.string.service_detail_wo_prepaid_status_pause);
				webviewDescription.setVisibility(View.GONE);
				viewHistory.setVisibility(View.GONE);
				onlineChargeH.setVisibility(View.GONE);
			}
			else if(cardStatus!=null && cardStatus.equals("03")){
				Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>> Card Status Case: 03>>>>>>>>>>>>");
				cardStatusTextView.setVisibility(View.VISIBLE);
				cardStatusTextView.setText(R.string.service_detail_wo_prepaid_status_03);
				detailErrorImageView.setVisibility(View.VISIBLE);
				cardStatusErrorTextView.setVisibility(View.VISIBLE);
				cardStatusErrorTextView.setText(R.string.service_detail_wo_prepaid_status_lock);
				webviewDescription.setVisibility(View.GONE);
				viewHistory.setVisibility(View.GONE);
				onlineChargeH.setVisibility(View.GONE);
			}else{
				Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>> Card Status Case: 99>>>>>>>>>>>>");
				cardStatusTextView.setVisibility(View.GONE);
				detailErrorImageView.setVisibility(View.VISIBLE);
				cardStatusErrorTextView.setVisibility(View.VISIBLE);
				cardStatusErrorTextView.setText(R.string.service_detail_wo_prepaid_status_error);
				webviewDescription.setVisibility(View.GONE);
				viewHistory.setVisibility(View.GONE);
				onlineChargeH.setVisibility(View.GONE);
			}
			// The description is sent Base64-encoded so that characters such as % and # and
			// non-ASCII text reach the WebView unchanged. Every Java platform must support UTF-8,
			// so the encoding exception cannot occur here.
			String data = spService.getServiceDesc();
			String post = null;
			try {
				post = Base64.encodeToString(data.getBytes("UTF-8"), Base64.DEFAULT);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			webviewDescription.loadData(post, "text/html; charset=utf-8", "base64");
			callCenter.setText(getString(R.string.call_center) +"  "+ spService.getCallCenterTel());
			mTopUp.setText(getString(R.string.service_detail_top_up));
			viewHistory.setText(getString(R.string.service_detail_view_history));
			onlineChargeH.setText(getString(R.string.service_detail_onlinecharge_h));
			// Each event becomes a square image imageWidth pixels wide with a 5 dp right margin;
			// at 308 px and 480 dpi each item takes 308 + 15 = 323 px. Tapping one opens
			// EventDetailActivity with its id, name and province code.
			if(eventList!=null&&eventList.size()>0){
				for (int i = 0; i < eventList.size(); i++) {
					ImageView imageItem = new ImageView(WoPrepaidDetailActivity.this); 
					Event eventItem = eventList.get(i);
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
							Intent intent = new Intent(WoPrepaidDetailActivity.this,EventDetailActivity.class);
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
}
