/*
 * Runs the wallet's home screen: a pull-to-refresh list of the user's service cards, which
 * getMySpServices rebuilds from SPServiceManager with the main card moved to the front, plus the
 * flows that install, activate, delete, reissue or re-apply those cards. The provider type picks
 * one of three install routes: an OtaProxy DeployService request, a UPTSM applet download through
 * uptsmService, or an AIDL service bound from the provider's own package. Results come back
 * through listeners, a broadcast receiver and binder callbacks, and most of them are posted to two
 * Handlers. home_handler switches on msg.what, and handler switches on msg.arg1; both refresh the
 * list and open dialogs. Shared fields such as isProvisioning, isDeleting, currentSpService,
 * ProvisioningStatus and progressCounter link these flows and block navigation and list taps while
 * an install runs.
 */
package cn.sysavex.wallet.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sysavex.wallet.BaseActivity;
import cn.sysavex.wallet.R;
import cn.sysavex.wallet.SysavexApplication;
import cn.sysavex.wallet.client.framework.api.ActivationEcouponListener;
import cn.sysavex.wallet.client.framework.api.ActivationScanCodePayListener;
import cn.sysavex.wallet.client.framework.api.CRSManager;
import cn.sysavex.wallet.client.framework.api.CRSResultCallback;
import cn.sysavex.wallet.client.framework.api.DiskNotReadyException;
import cn.sysavex.wallet.client.framework.api.RemoveAuthFailedServiceListener;
import cn.sysavex.wallet.client.framework.api.SPServiceManager;
import cn.sysavex.wallet.client.framework.api.SearchDataListener;
import cn.sysavex.wallet.client.framework.api.SyncDataListener;
import cn.sysavex.wallet.client.framework.api.WalletManager;
import cn.sysavex.wallet.client.framework.api.getApplicationListener;
import cn.sysavex.wallet.client.framework.model.MySpService;
import cn.sysavex.wallet.client.framework.model.SpService;
import cn.sysavex.wallet.dialog.Dialogs;
import cn.sysavex.wallet.dialog.NoticeDialogListener;
import cn.sysavex.wallet.home.event.EventFragmentActivity;
import cn.sysavex.wallet.home.inbox.InboxActivity;
import cn.sysavex.wallet.home.setting.SettingsActivity;
import cn.sysavex.wallet.home.sp.AddServiceActivity;
import cn.sysavex.wallet.home.sp.AddServiceDetailActivity;
import cn.sysavex.wallet.sp.jar.service.ClientServiceConnection;
import cn.sysavex.wallet.sp.jar.service.IOprApduNotify;
import cn.sysavex.wallet.sp.jar.service.ISpAIDLService;
import cn.sysavex.wallet.util.Utils;
import cn.sysavex.wallet.view.BottomBarView;
import cn.sysavex.wallet.view.TitleBarView;

import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenrevan.cortsm.otaproxy.OtaProxy;
import com.zenrevan.cortsm.otaproxy.OtaResponseListener;
import com.unicom.wopay.base.dialog.MyAlertDialog;
import com.unionpay.mobile.tsm.service.IUPTSMCallback;
import com.unionpay.mobile.tsm.service.UPTSMSevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Implements the title-bar and bottom-bar listeners for navigation and refresh, and IUPTSMCallback
 * so that uptsmService can report connection and applet download results back to this screen.
 */
public class HomeActivity extends BaseActivity implements TitleBarView.OnTitleBarEventListener,BottomBarView.OnBottomBarEventListener,IUPTSMCallback{
	
	private static final String TAG = "HomeActivity";
	
	/**
	 * Settings key read with a default of true and then stored as false, so it reads true only
	 * until the first onCreate has run.
	 */
	private static final String APP_FIRST_TRANSPARENT = "APP_FIRST_TRANSPARENT";

	/**
	 * Dialog flags decide what a confirm button does next. showInfoDialog passes its flag to
	 * doPositiveClick, which acts on DIALOG_FLAG_CHECK_NFC and NO_SESSION_ID. showTwoButtonDialog
	 * passes its flag to infoDialogPositiveClick, which acts on DIALOG_FLAG_CHECK_NFC and
	 * DIALOG_FLAG_LOGOUT. The two QUNA flags reach their listener through currentDialogFlag. Every
	 * other flag only closes the dialog.
	 */
	private static final int DIALOG_FLAG_NORMAL = 0;
	private static final int DIALOG_FLAG_OTA_PROVISION = 1;
	private static final int DIALOG_FLAG_OTA_DELETE = 2;
	private static final int DIALOG_FLAG_SERVICE_LOCK = 3;
	private static final int DIALOG_FLAG_NOTICE_SET_MAIN_CARD = 4;
	private static final int DIALOG_FLAG_CHECK_NFC = 5;
	private static final int DIALOG_FLAG_LOGOUT = 6;
	private static final int DIALOG_FLAG_QUNA_SUCCESS = 7;
	private static final int DIALOG_FLAG_QUNA_FAIL = 8;
	private static final int NO_SESSION_ID = 9;
	/**
	 * Request code used by moveToServiceDetail; onActivityResult reloads the list only when the
	 * detail screen returns RESULT_OK for this code.
	 */
	private static final int SERVICE_DETAIL_CODE = 1;
	/**
	 * Status flag for placeholder rows that have no service id. A tap on such a row opens
	 * AddServiceActivity, and getMySpServices carries the flag over when it copies those rows.
	 */
	public static final int DEFAULT_ADD_CARD = 1001;
	public static boolean donotRefreshProgressBar = false;
	private static final String SYSTEM_NFC_VIEW = "system_nfc_view";
	
	/**
	 * Server endpoint passed as the last argument to every OtaProxy.excute call, for both
	 * DeployService and TerminateService.
	 */
	private static final String seramUrl = "https://ota.wallet.example:8643/ota/service/seram";
	
	/**
	 * Rows shown by the list. The adapter receives this same instance in onCreate, so
	 * getMySpServices clears and refills it in place. Reassigning the field would leave the
	 * adapter drawing an old list.
	 */
	private List<MySpService> spServiceList = new ArrayList<MySpService>();
	private ImageView add_service_iv;
	private TitleBarView titleBarView;
    private BottomBarView bottomBarView;
	private PullToRefreshListView listViewServiceList;
	private SPServiceManager spServiceManager;
	private OwnedServiceListAdapter adapter;
	
	private WalletManager walletManager;
	/**
	 * Row whose applet is being installed through the UPTSM or AIDL route. home_handler cases 0,
	 * 1, 5 and 6, onServiceConnected and downloadAppletResult read its service id to report the
	 * outcome, so it must be set before any of those results arrive.
	 */
	private MySpService currentSpService;

	/**
	 * Written by OtaRefreshTask.doInBackground after a successful install and read by its
	 * onPostExecute, which either makes it the main card or activates it through CRS.
	 */
	private SpService willSetMainService = null;
	
	/**
	 * Targets remembered between a row button and its confirm dialog. doDeletePositiveClick,
	 * doDeleteSubscriptionPositiveClick and doReIssueServiceClick read them, so each must be set
	 * before its dialog is confirmed.
	 */
	private SpService deleteService = null;
	private SpService deleteSubscriptionService = null;
	private SpService reIssueService = null;
	
	/**
	 * True from the start of an install until its result is handled. While it is set, list taps,
	 * the event and setting tabs, the add button, the ready button, the ecoupon button and back
	 * are ignored. isDeleting blocks back in the same way while an OTA delete runs.
	 */
	private boolean isProvisioning = false;
	private boolean isDeleting = false;
	/**
	 * Set in onCreate to 10 or 7 depending on the screen size reported by Utils.getScreenSize.
	 */
	private int showDefaultCardNumber = 5;
	/**
	 * Written by provisionOtaResponseListener.onChangedProvisioningStatus and read by the
	 * onAddService countdown. On the next visible tick the countdown shows the installing text and
	 * puts this back to 0, so each status change updates the label once.
	 */
	private int ProvisioningStatus = 0;
	/**
	 * Set by checkCondition when any stored card is in state 2. It is cleared as soon as the
	 * ready-card notice is shown, either directly or after an eticket dialog closes.
	 */
	private boolean hasReadyCard = false;
	private PullToRefreshListFragment mPullRefreshListFragment;
	private DialogFragment infoDialog;
	private boolean receiverRegistered;
	DialogFragment infoWithCheckNFCDialog;
	DialogFragment getAppletFromCRSDialog;
	DialogFragment deleteInfoDialog;
	DialogFragment deleteSubscriptionInfoDialog;
	DialogFragment reIssueServiceDialog;
	private PullToRefreshListView mPullRefreshListView;
	private ImageLoader imageLoader;
	/**
	 * Progress bar of the row being installed through the UPTSM or AIDL route. onAddService
	 * captures it, and home_handler cases 2 and 7 advance it. Because the field is static, it
	 * holds whichever bar was stored last.
	 */
	private static ProgressBar globalProgressBar;
	/**
	 * Copied from a row tapped in state 4 and read by authFailedDialogListener. After the failed
	 * service is removed, the app id and version go to uptsmService.applyApplet through handler.
	 */
	private String authFailedServiceId = null;
	private String authFailedAppId = null;
	private String authFailedServicePT = null;
	private String authFailedAppVersion = null;
	/**
	 * Service id of a row tapped in state 5, read by both buttons of p3DataExpiredDialogListener.
	 */
	private String p3DataExpiredServiceId = null;
	private UPTSMSevice uptsmService;
	
	private Dialogs.NoticeOneBtnDialog noticeDialog;
	private Dialogs.NoticeOneBtnDialog deleteProvinceDialog;
	private Dialogs.NoticeOneBtnDialog qunaNoticeDialogOneBtn;
	private Dialogs.NoticeTwoBtnDialog qunaNoticeDialogTwoBtn;
	private Dialogs.NoticeOneBtnDialog illegalUserDialog;
	private Dialogs.NoticeTwoBtnDialog p3DataExpiredDialog;
	private Dialogs.NoticeTwoBtnDialog authFailedDialog;
	
	private Context mContext;
	
	/**
	 * Set by showQuNaDialogOneBtn so that qunaDialogOneBtnDialogListener knows whether the success
	 * or the failure message was shown.
	 */
	private int currentDialogFlag = DIALOG_FLAG_NORMAL;
	
	/**
	 * arg1 codes understood by handler. They are not msg.what codes, so home_handler ignores them.
	 */
	private final int REFRESH = 1;
	private final int MOVE_TO_SERVICE_DETAIL = 2;
	
	public static short minPriority;
	
	/**
	 * Simulated progress for the OTA route. 180000 ms at 1800 ms per tick gives about 100 ticks
	 * over three minutes, and each tick raises progressCounter by one.
	 * OtaRefreshTask.onPostExecute cancels the timer once the install result is processed.
	 */
	private CountDownTimer countDownTimer = null;
	private long millisInFuture = 180000;
	private long countDownInterval= 1800;
	/**
	 * Set in onPause and cleared in onResume and by several handler cases. While it is true,
	 * countdown ticks still advance progressCounter but leave the views alone. For example, after
	 * 18 seconds in the background the bar jumps by about 10 on the next visible tick.
	 */
	private boolean inPause = false;
	/**
	 * Set by searchDataListener when the wallet reports whether the searched membership applet AID
	 * was found.
	 */
	private boolean searchAid = false;
	private boolean isInstalledNFCTag = false;
	/**
	 * Static tick count that drives the countdown bar. provisionOtaResponseListener resets it to 0
	 * when a final OTA result arrives. The label switches to the complete text only on the tick
	 * where it equals exactly 78.
	 */
	private static int progressCounter = 0;
	/**
	 * Set by home_handler case 4. The next onResume turns it into message 1, which reports the
	 * install of currentSpService as failed, and then clears it.
	 */
	private boolean isUpDowdloadClick = false;
	/**
	 * Set by downloadUPApplet. It makes home_handler case 0 treat the message as the successful
	 * UPTSM result for currentSpService instead of reading an AID from the bundle, and case 0 then
	 * clears it.
	 */
	private boolean isFromCU = false; 
	private static final String ACTION_NAME = "com.sysavex.wallet.login.mainactivity";
    /**
     * Binding to the provider's AIDL service. unBindService clears both fields, so onReadyClicked
     * and doGetAppletFromCRSPositiveClick always install a new callback, whose onServiceConnected
     * runs oprProvince or delProvince for the chosen service.
     */
    private ClientServiceConnection clientServiceConnection;
    private ISpAIDLService iSpAIDLService;
    /**
     * Return values of netWorkActive; the pull-to-refresh listener starts a data refresh only for
     * NET_WIFI or NET_MOBILE.
     */
    private static final int NET_NULL = 0; /* 没有网络 */
    private static final int NET_WIFI = 1; /* wifi网络 */
    private static final int NET_MOBILE = 2; /* 手机网络 */
    
    private static final int NEED_CHECK_NFC = 5;
	
	/**
	 * Builds the screen in a fixed order. It first redirects to an SP plugin when the application
	 * holds a pending service id, callback view and package name. It then wires the views and the
	 * adapter and fetches the managers. Next it either warns an illegal user or runs
	 * checkCondition. Finally it loads the list, starts the session timer and registers
	 * home_handler with the application so code elsewhere can post to it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this.getApplicationContext();
		setContentView(R.layout.activity_home);
		Log.d(TAG,"isIllegalLoginState>>" + application.isIllegalUser());

		imageLoader = application.getImageLoader();
		application.addActivity(this);
		// All three values must be non-empty; a missing one skips the redirect and the home screen
		// simply continues.
		if(!TextUtils.isEmpty(application.getSpServiceId()) && !TextUtils.isEmpty(application.getSpCallBackView()) && !TextUtils.isEmpty(application.getSpPackageName())){
			Log.d(TAG,"moveToPlugin>>>>>");
			moveToPlugin(application.getSpPackageName(), application.getSpCallBackView(), application.getSpParams());
		}

		// Clears the first-launch flag; nothing else in this activity reads its value.
		if(application.getSettingManager().getBoolean(APP_FIRST_TRANSPARENT, true)){
			application.getSettingManager().putBoolean(APP_FIRST_TRANSPARENT, false);
		}
		if(Utils.getScreenSize(this) >= 6.0){
			showDefaultCardNumber = 10;
		}else{
			showDefaultCardNumber = 7;
		}
		Log.d(TAG, " in onCreate >>>>>");
		titleBarView = (TitleBarView)findViewById(R.id.titlebar_view);      
		titleBarView.setTitle(getString(R.string.home_activity_title));
    	titleBarView.showBack(false);        	
    	titleBarView.showInbox(false);
    	titleBarView.showRefresh(true);

    	bottomBarView = (BottomBarView)findViewById(R.id.bottombar_view);    
    	add_service_iv = (ImageView)findViewById(R.id.home_add_service);

    	getLayoutInflater().inflate(R.layout.list_head, null);
    	
		listViewServiceList = (PullToRefreshListView)findViewById(R.id.listview_main_owned_service_list);
		// Pull-to-refresh calls walletManager.refreshData only on Wi-Fi or mobile networks;
		// syncDataListener then reloads the list and calls onRefreshComplete. With no network, the
		// alert's confirm button has to end the refresh animation itself.
		listViewServiceList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), 
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				if(netWorkActive(HomeActivity.this) == NET_WIFI || netWorkActive(HomeActivity.this) == NET_MOBILE){
					showProgressDialog(HomeActivity.this, getString(R.string.progress_loading));
					walletManager.refreshData(syncDataListener);
				}else{
					if(!isFinishing()){
		    			MyAlertDialog.Builder alertBuilder = new MyAlertDialog.Builder(HomeActivity.this);   
			        	alertBuilder.setTitle("信息"); 
		    			alertBuilder.setMessage(getString(R.string.error_no_available_network)); 
			    		alertBuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {  
			    			  @Override
			    			  public void onClick(DialogInterface dialog, int which) {  
			    				  	adapter.notifyDataSetChanged();
			    					listViewServiceList.onRefreshComplete();
			    				 	dialog.dismiss();  
			    			  }  
			    		});  
			    		alertBuilder.create().show();
		    		}
				}
			}
		});

		// The adapter gets spServiceList by reference and serviceFuncListener for the per-row
		// buttons: ready, delete, lock, reissue, ecoupon and install progress.
		adapter = new OwnedServiceListAdapter(this, R.layout.list_item_owned_service, spServiceList, serviceFuncListener,imageLoader);		
		listViewServiceList.setAdapter(adapter);
    	
		// walletManager is assigned after the refresh listener above is attached, which works
		// because that listener reads it only when a pull happens, after onCreate has returned.
		spServiceManager = application.getSpServiceManager();
		walletManager = application.getWalletManager();
		
		// An illegal user sees only the warning; checkCondition, with its ready-card, eticket and
		// NFC prompts, is skipped.
		if(application.isIllegalUser()){
			System.out.println(">>>>application.isIllegalUser()>>>>>" + application.isIllegalUser());
			showIllegalUserDialog(getString(R.string.login_is_illegal_login));
		}else{
			checkCondition();
		}
		// Listeners are attached here and again by handleProvisionOtaResult, because
		// callProvisionOtaProxy detaches them while an OTA install runs.
		setListeners();
		getMySpServices();
		adapter.notifyDataSetChanged();
		Log.e("HomeActivity", "home oncreate");
		
		application.setLoginFlag(true);
		setSessionOutListener();
		application.getSessionTimer().startSession();
		uptsmService = application.getUptsmService();
		// Registering home_handler lets code outside this activity post the numbered what-codes
		// handled below.
		application.setHome_handler(home_handler);	
		System.out.println("+++++++++onCreate++++++++Home++++++++" );
	}
	
	/**
	 * Runs on every return to the screen and also when doPositiveClick calls it directly, so each
	 * step must be safe to repeat. The receiver is registered only once thanks to
	 * receiverRegistered. A session that fails the check leads to skipConfigureSimActivity and
	 * finish. The badges and list are then redrawn from the application's counters.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("+++++++++onResume++++++++Home++++++++" );
		// Both actions are delivered to progressReceiver: the SP install action closes the
		// progress dialog, and applyAppletFromUP carries provisioning results.
		IntentFilter filter = new IntentFilter();
		filter.addAction("applyAppletFromUP");
		filter.addAction("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION");  
		if (!receiverRegistered) {
			registerReceiver(progressReceiver, filter);
			receiverRegistered = true;
		}
		bottomBarView.serviceButton.setBackgroundResource(R.drawable.selector_bottom_main);
    	bottomBarView.eventButton.setBackgroundResource(R.drawable.selector_bottom_event_off);
    	bottomBarView.settingButton.setBackgroundResource(R.drawable.selector_bottom_setting_off);
		dismissProgressDialog();		
		Log.d(TAG, " in onResume >>>>>");

		Log.d(TAG,"Check Session >>>>>" + application.getWalletManager().checkSessionAvailability());
		if(!application.getWalletManager().checkSessionAvailability()){
			skipConfigureSimActivity(HomeActivity.this);
			finish();
		}
		
		inPause = false;
		// Clears any authentication result left in the application so it is not read again after
		// returning here.
		application.setAuthenticateResult(null);
		
		int unReadMsg = application.getUnReadMessage();
		Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>> un read message >>>>>>>>>>: " + unReadMsg );
		Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>> new event >>>>>>>>>>: " + application.newEventCount );
		// A count of zero or less hides the unread dot; any positive count is shown with the dot.
		if (unReadMsg > 0){
			bottomBarView.showNewDot(true, unReadMsg);
			bottomBarView.invalidate();
		}else{
			bottomBarView.showNewDot(false, 0);
			bottomBarView.invalidate();
		}
		
		if (application.newEventCount > 0){
			bottomBarView.showNewEventDot(true, application.newEventCount);
			bottomBarView.invalidate();
		}else{
			bottomBarView.showNewEventDot(false, 0);
			bottomBarView.invalidate();
		}
		adapter.notifyDataSetChanged();
		
		// Deferred failure report: a message 4 received earlier makes this resume post message 1
		// exactly once.
		if(isUpDowdloadClick){
			home_handler.sendEmptyMessage(1);
			isUpDowdloadClick = false;
		}
	}
	
	@Override
	protected void onRestart() {
		System.out.println("+++++++++onRestart++++++++Home++++++++" );	
		super.onRestart();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		inPause = true;
		Log.d(TAG, " in onPause >>>>>");
	}
	
	@Override
	protected void onDestroy() {
		System.out.println("+++++++++onDestroy++++++++Home++++++++" );
		super.onDestroy();
		unregisterReceiver(progressReceiver);
		Log.d(TAG, " in onDestroy >>>>>");
	}

	@Override
	public void onBackClicked() {
		finish();
	}

	@Override
	public void onInboxClicked() {
    	Intent intent = new Intent(HomeActivity.this, InboxActivity.class);
    	startActivity(intent);
	}
	
	/**
	 * The home tab is this screen already, so a tap only goes through the double-click check.
	 */
	@Override
	public void onServiceClicked() {
		if(Utils.isFastDoubleClick()){
			return;
		}
	}

	/**
	 * Both tabs are ignored on a fast double click or while isProvisioning is set. CLEAR_TOP with
	 * SINGLE_TOP reuses a running instance of the target screen instead of stacking a new one.
	 */
	@Override
	public void onEventClicked() {
		if(Utils.isFastDoubleClick() || isProvisioning){
			return;
		}else{
	    	Intent intent = new Intent(HomeActivity.this, EventFragmentActivity.class);
	    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    	startActivity(intent);
		}
	}

	@Override
	public void onSettingClicked() {
		if(Utils.isFastDoubleClick() || isProvisioning){
			return;
		}else{
	    	Intent intent = new Intent(HomeActivity.this, SettingsActivity.class);
	    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    	startActivity(intent);
		}
	}
	
	@Override
	public void onMoreClicked(View v) {
		
	}
	
	@Override
	public void onRegionClicked(View v) {
		
	}
	
	/**
	 * Reloads the list first so the lookups below see current rows, then dispatches on the intent
	 * action. For sp_provision with provisioning_result "01", it picks the row whose id matches
	 * service_id (the last match if several) and starts an OTA install, showing a progress dialog
	 * for MEMBERSHIP. Any other result only redraws.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String action = intent.getAction();
		Log.d(TAG, "action>>>>" + action);
		Log.d(TAG, "onNewIntent>>>>>>>");
		getMySpServices();
		if(action.equals("cn.sysavex.wallet.sp_provision")){
			if(intent.getStringExtra("provisioning_result").equals("01")){
				MySpService newSpService = null;
				//若service_id正确就执行Ota.
				for(MySpService myservice : spServiceList){
					if(myservice.getSpService().getServiceId() != null && myservice.getSpService().getServiceId().equals(intent.getStringExtra("service_id"))){
						newSpService = myservice;
					}
				}
				//Membership add service
				if(newSpService.getSpService().getServiceCategoryId().equals("MEMBERSHIP")){
		        	showProgressDialog(HomeActivity.this, getString(R.string.progress_loading));
				}
				callProvisionOtaProxy(newSpService);
			}else{
				adapter.notifyDataSetChanged();
			}
		}else if(action.equals("cn.sysavex.wallet.sp_delete_main_card")){
			showInfoDialog(R.string.delete_main_card_notice, false, DIALOG_FLAG_NOTICE_SET_MAIN_CARD);	
			adapter.notifyDataSetChanged();
		}else if (action.equals("cn.sysavex.wallet.sp_delete_main_set_main_card")){
			SpService spService = null;
			for(MySpService myservice : spServiceList){
				if(myservice.getSpService().getServiceId() != null && myservice.getSpService().getServiceId().equals(intent.getStringExtra("serviceId"))){
					spService = myservice.getSpService();
				}
			}
			if(spServiceManager.getMainApp() == null && spService != null) {
				Log.d(TAG,"homeActivity on new Intent当没有主卡>>>>>>>");
				setMainService(spService); 
			}else {
				Log.d(TAG,"homeActivity on new Intent 12当前有主卡>>>>>>>");
			}
		}else if (action.equals("cn.sysavex.wallet.membership.success")){
			Log.d(TAG,"onNewIntent Membership success>>>>>");
			adapter.notifyDataSetChanged();
		}else if (action.equals("cn.sysavex.wallet.membership.delete.success")){
			Log.d(TAG,"onNewIntent Membership deletion success>>>>>");
			adapter.notifyDataSetChanged();
		}else{
			Log.d(TAG,"onNewIntent else>>>>>");
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * A RESULT_OK return from the detail screen reloads the rows because the detail screen may
	 * have changed the stored services; request code 102 only closes the progress dialog.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if(requestCode==SERVICE_DETAIL_CODE && resultCode == RESULT_OK) {
			Log.d(TAG,">>>>>>>>>>>>>>>>onActivityResult");
			getMySpServices();
			adapter.notifyDataSetChanged();
		}else if(requestCode == 102) {
			Log.d(TAG,">>>>>>>>>>>>>>>>onActivityResult action installed");
			dismissProgressDialog();
		}
	}
	
	/**
	 * Back is swallowed while an install or a delete runs. Otherwise it asks to exit, and
	 * confirming with DIALOG_FLAG_LOGOUT clears the login flag and calls SysavexApplication.exit.
	 */
	@Override
	public void onBackPressed() {
		if(!isProvisioning && !isDeleting){
			showTwoButtonDialog(getString(R.string.dialog_exit), DIALOG_FLAG_LOGOUT);
		}
	}
	
	/**
	 * Starts the named class in another package explicitly, trimming both names first, and passes
	 * params as an extra. FLAG_ACTIVITY_NEW_TASK opens it in its own task.
	 */
	private void moveToPlugin(String packageName, String callBackView, String params){
		Log.d(TAG,"packageName>>>>>:" + packageName + "callBackView>>>>>>>>>>:" + callBackView + "params>>>>>>>:" + params);
		Intent intent = new Intent();
		ComponentName componentName = new ComponentName(packageName.trim(), callBackView.trim());
		intent.setComponent(componentName);
		intent.setAction("cn.sysavex.wallet.ACTION_EXECUTE_BY_CALL_BACK_VIEW");
		intent.putExtra("params", params);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);		
	}
	
	/**
	 * Asks CRSManager whether the applet with this AID exists. Every outcome closes the progress
	 * dialog that the item click opened. It then opens the detail screen, offers to fetch the
	 * applet, or shows the no_usim notice. position is already an index into spServiceList.
	 */
	private void existInCRS(String serviceId, String aid, int position){
		Log.d(TAG,"existInCRS>>>>>>>>>>>>>");
		CRSManager crsManager = application.getSEManager().getCrsManager();
		crsManager.existInCRS(new getApplicationListener(){

			@Override
			public void onExist() {
				dismissProgressDialog();
				moveToServiceDetail(serviceId, position);
			}

			@Override
			public void notExist() {
				dismissProgressDialog();
				showGetAppletFromCRSDialog(position);
			}

			@Override
			public void noSE() {
				dismissProgressDialog();
				showInfoDialog(R.string.no_usim,true,DIALOG_FLAG_NORMAL);
			}
		}, aid);
	}

	
	/**
	 * Detaches the title bar, bottom bar and item-click listeners for the length of an OTA
	 * install; setListeners restores them. The add button keeps its listener, because message 21
	 * checks isProvisioning itself.
	 */
	private void removeAllListener(){
		titleBarView.removeEventListener();
		bottomBarView.removeEventListener();
		listViewServiceList.setOnItemClickListener(null);
	}
	
	private void setListeners() {
		titleBarView.setEventListener(this);
		bottomBarView.setEventListener(this);
		listViewServiceList.setOnItemClickListener(serviceListClickListener);
		add_service_iv.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				home_handler.sendEmptyMessage(21);
			}
			
		});
	}
	
	/**
	 * Chooses the startup prompt. An eticket status of "01", "02" or "03" takes precedence and
	 * shows its dialog. That dialog's listeners clear the eticket data and then run the ready-card
	 * and NFC check themselves. Without an eticket status, the ready-card notice is shown, or else
	 * the NFC prompt when the adapter is off.
	 */
	private void checkCondition(){
		
		List<SpService> spList = application.getSpServiceManager().getMySpAppList("ALL", (byte) 3);
		Log.d(TAG,"listOn>>>2>>>" + spList.size());
		for(SpService spService: spList){
			// 2: card is ready to be opened
			if(spService.getServiceSubscriptionState() == 2){
				hasReadyCard = true;
				break;
			}
		}
		
		Log.d(TAG,"去哪儿Status>>>>>>>>>>>" + application.getEticket_status());
		if(application.getEticket_status() != null && (application.getEticket_status().equals("01") || application.getEticket_status().equals("02")
				|| application.getEticket_status().equals("03"))){
			if(application.getEticket_status().equals("01")){
				Log.d(TAG, "去哪儿 write success>>>>");
				showQuNaDialogOneBtn((String) application.getWalletManager().getEticketData().get("eticket_successMsg"), DIALOG_FLAG_QUNA_SUCCESS);
			}else if(application.getEticket_status().equals("02")){
				Log.d(TAG, "去哪儿 write fail>>>>");
				showQuNaDialogOneBtn((String) application.getWalletManager().getEticketData().get("eticket_failMsg"), DIALOG_FLAG_QUNA_FAIL);
			}else if(application.getEticket_status().equals("03")){
				Log.d(TAG, "去哪儿 Applet not exist>>>>");
				showQuNaDialogTwoBtn();
			}
		}else{
			if(hasReadyCard){
				showInfoDialog(R.string.home_you_have_ready_card, false, DIALOG_FLAG_CHECK_NFC);
				hasReadyCard = false;
			}else{
				// Shown only when no card is ready; the two-button dialog's confirm opens the
				// system settings through DIALOG_FLAG_CHECK_NFC.
				if(!getNfcAdapter().isEnabled()){
					showTwoButtonDialog(getString(R.string.nfc_no_open), DIALOG_FLAG_CHECK_NFC);
				}
			}
		}
	}
	
	
	
	/**
	 * Activates a freshly installed service that is not a payment card through CRSManager. On
	 * failure the service is stored with state 255 and the list is reloaded so the row reflects
	 * the stored state.
	 */
	private void activateService(SpService spService){
		Log.d(TAG,"activateService>>>>>");
		CRSManager crsManager = application.getSEManager().getCrsManager();
		crsManager.activate(new CRSResultCallback(){

			@Override
			public void onSuccess() {
				Log.d(TAG,"activateService onSuccess>>>>>");
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFail(Object info) {
				Log.d(TAG,"activateService onFail>>>>>");
				spService.setServiceSubscriptionState((short)255);
				application.getSpServiceManager().updateAppletState(spService);
				getMySpServices();
				adapter.notifyDataSetChanged();
			}}, spService);
	}
	
	
	/**
	 * On success the list is rebuilt, so the new main card moves to the front in getMySpServices;
	 * on failure the rows are only redrawn.
	 */
	private void setMainService(SpService app){
		CRSManager crsManager = application.getSEManager().getCrsManager();
		crsManager.setMainApp(new CRSResultCallback(){

			@Override
			public void onSuccess() {
				getMySpServices();
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFail(Object info) {
				adapter.notifyDataSetChanged();
			}}, app);
	}
	
	
	/**
	 * Common exit point for every install route. It reattaches the input listeners removed by
	 * callProvisionOtaProxy and hands the service id and result to OtaRefreshTask as strings. For
	 * example, a successful install of service S becomes params {"S", "0"}, which doInBackground
	 * parses back to 0.
	 */
	private void handleProvisionOtaResult(String serviceId, int otaResult){
		
		setListeners();

		String[] param = new String[2];
		param[0] = serviceId;
		param[1] = otaResult + "";
		OtaRefreshTask otaRefreshTask = new OtaRefreshTask();
		otaRefreshTask.execute(param);
	}
	
	/**
	 * Only a result of 0 removes the service locally; any other value leaves the stored record
	 * untouched.
	 */
	private void hadleDeleteOtaResult(String serviceId, int resultFlag){
		
		if(resultFlag == 0) {
			OtaDeleteRefreshTask otaRefreshTask = new OtaDeleteRefreshTask();
			otaRefreshTask.execute(serviceId);
		}
	}
	
	/**
	 * currentDialogFlag is set before the dialog is built so the confirm handler can tell the
	 * success message from the failure message. Both then clear the eticket data and continue with
	 * the ready-card and NFC check.
	 */
	private void showQuNaDialogOneBtn( String msg, int flag){
		if(!isFinishing()){
			currentDialogFlag = flag;

			MyAlertDialog.Builder alertBuilder = new MyAlertDialog.Builder(this);   
        	alertBuilder.setTitle("信息"); 
			alertBuilder.setMessage(msg); 
    		alertBuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {  
    			  @Override
    			  public void onClick(DialogInterface dialog, int which) {  
    				 	dialog.dismiss();  
    				 	qunaDialogOneBtnDialogListener.onPositiveClick();
    			  }  
    		});  
    		alertBuilder.create().show();
		}
	}
	
	/**
	 * Confirm clears the eticket data and opens AddServiceActivity. Cancel clears the data, then
	 * calls onNegativeClick, which clears it again and runs the ready-card and NFC check.
	 */
	private void showQuNaDialogTwoBtn(){
		if(!isFinishing()){
			MyAlertDialog.Builder alertBuilder = new MyAlertDialog.Builder(this);   
        	alertBuilder.setTitle("信息"); 
			alertBuilder.setMessage(getString(R.string.dialog_content_6)); 
    		alertBuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {  
    			  @Override
    			  public void onClick(DialogInterface dialog, int which) {  
    				 	dialog.dismiss();  
    				 	qunaDialogTwoBtnDialogListener.onPositiveClick();
    			  }  
    		});
    		alertBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
    			  @Override
    			  public void onClick(DialogInterface dialog, int which) {  
    				 	dialog.dismiss();  
    				 	removeQuNaInfo();
    				 	qunaDialogTwoBtnDialogListener.onNegativeClick();
    			  }  
    		});
    		alertBuilder.create().show();
		}
	}
	
	private void showNoticeDialog( String msg){
		if(!isFinishing()){
			MyAlertDialog.Builder alertBuilder = new MyAlertDialog.Builder(this);   
        	alertBuilder.setTitle("信息"); 
			alertBuilder.setMessage(msg); 
    		alertBuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {  
    			  @Override
    			  public void onClick(DialogInterface dialog, int which) {  
    				 	dialog.dismiss();
    			  }  
    		});  
    		alertBuilder.create().show();
		}
	}
	
	/**
	 * Confirm only closes the dialog; the activity stays open.
	 */
	private void showIllegalUserDialog( String msg){
		if(!isFinishing()){
			MyAlertDialog.Builder alertBuilder = new MyAlertDialog.Builder(this);   
        	alertBuilder.setTitle("信息"); 
			alertBuilder.setMessage(msg); 
    		alertBuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {  
    			  @Override
    			  public void onClick(DialogInterface dialog, int which) {  
    				 	dialog.dismiss();
    			  }  
    		});  
    		alertBuilder.create().show();
		}
	}
	
	/**
	 * Confirm re-applies the service: it removes the failed service, and handler then applies the
	 * applet again. Cancel removes the service. Both go through authFailedDialogListener using the
	 * ids stored when the row was tapped.
	 */
	private void showAuthFailedDialog(){
		if(!isFinishing()){
			MyAlertDialog.Builder alertBuilder = new MyAlertDialog.Builder(this);   
			alertBuilder.setTitle("信息"); 
			alertBuilder.setMessage(getString(R.string.dialog_content_1)); 
    		alertBuilder.setPositiveButton(getString(R.string.dialog_button_name_reApply), new DialogInterface.OnClickListener() {  
    			  @Override
    			  public void onClick(DialogInterface dialog, int which) {  
    				 	dialog.dismiss();
    				 	authFailedDialogListener.onPositiveClick();
    			  }  
    		});  
    		alertBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
    			  @Override
    			  public void onClick(DialogInterface dialog, int which) {  
    				 	dialog.dismiss();
    				 	authFailedDialogListener.onNegativeClick();
    			  }  
    		});  
    		alertBuilder.create().show();
		}
	}
	
	/**
	 * Shown by home_handler case 11; both buttons make the same listener call, which dismisses
	 * deleteProvinceDialog only when it is set.
	 */
	private void showDeleteDialog(){
		if(!isFinishing()){
			MyAlertDialog.Builder alertBuilder = new MyAlertDialog.Builder(this);   
        	alertBuilder.setTitle("信息"); 
			alertBuilder.setMessage(getString(R.string.homeactivity_delete_failed)); 
    		alertBuilder.setPositiveButton(getString(R.string.dialog_button_name_confirm), new DialogInterface.OnClickListener() {  
    			  @Override
    			  public void onClick(DialogInterface dialog, int which) {  
    				 	dialog.dismiss();
    				 	delProvinceOneBtnDialogListener.onPositiveClick();
    			  }  
    		});  
    		alertBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
    			  @Override
    			  public void onClick(DialogInterface dialog, int which) {  
    				 	dialog.dismiss();
    				 	delProvinceOneBtnDialogListener.onPositiveClick();
    			  }  
    		});  
    		alertBuilder.create().show();
		}
	}
	
	/**
	 * Both buttons remove the expired service via p3DataExpiredDialogListener. Confirm refreshes
	 * through MOVE_TO_SERVICE_DETAIL, and cancel through REFRESH.
	 */
	private void showp3DataExpiredDialog(){
		if(!isFinishing()){
			MyAlertDialog.Builder alertBuilder = new MyAlertDialog.Builder(this);   
			alertBuilder.setTitle("信息"); 
			alertBuilder.setMessage(getString(R.string.dialog_content_2)); 
    		alertBuilder.setPositiveButton(getString(R.string.dialog_button_name_reApply), new DialogInterface.OnClickListener() {  
    			  @Override
    			  public void onClick(DialogInterface dialog, int which) {  
    				 	dialog.dismiss();
    				 	p3DataExpiredDialogListener.onPositiveClick();
    			  }  
    		});  
    		alertBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
    			  @Override
    			  public void onClick(DialogInterface dialog, int which) {  
    				 	dialog.dismiss();
    				 	p3DataExpiredDialogListener.onNegativeClick();
    			  }  
    		});  
    		alertBuilder.create().show();
		}
	}
	
	/**
	 * The null checks make these dismiss helpers do nothing when the dialog was never created.
	 */
	private void dismissNoticeDialog(){
		if(noticeDialog != null) noticeDialog.dismiss();
	}
	
	
	private void dismissAuthFailedDialog(){
		if(authFailedDialog != null) authFailedDialog.dismiss();
	}
	
	private void dismissP3DataExpiredDialog(){
		if(p3DataExpiredDialog != null)p3DataExpiredDialog.dismiss();
	}
	
	/**
	 * Confirm starts the OTA TerminateService for deleteService, so the caller must set that field
	 * before showing this dialog.
	 */
	private void showDeleteInfoDialog(int messageId){
		if(!isFinishing()){
			MyAlertDialog.Builder alertBuilder = new MyAlertDialog.Builder(this);   
        	alertBuilder.setTitle("信息"); 
			alertBuilder.setMessage(getString(messageId)); 
    		alertBuilder.setPositiveButton(getString(R.string.dialog_button_name_confirm), new DialogInterface.OnClickListener() {  
    			  @Override
    			  public void onClick(DialogInterface dialog, int which) {  
    				 	dialog.dismiss();
    				 	doDeletePositiveClick();
    			  }  
    		});  
    		alertBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
    			  @Override
    			  public void onClick(DialogInterface dialog, int which) {  
    				 	dialog.dismiss();
    			  }  
    		});  
    		alertBuilder.create().show();
		}
	}
	
	/**
	 * Confirm removes deleteSubscriptionService first on the server and then in the local
	 * database.
	 */
	private void showDeleteSubscriptionInfoDialog(int messageId){
		if(!isFinishing()){
			MyAlertDialog.Builder alertBuilder = new MyAlertDialog.Builder(this);   
			alertBuilder.setTitle("信息"); 
			alertBuilder.setMessage(getString(messageId)); 
    		alertBuilder.setPositiveButton(getString(R.string.dialog_button_name_confirm), new DialogInterface.OnClickListener() {  
    			  @Override
    			  public void onClick(DialogInterface dialog, int which) {  
    				 	dialog.dismiss();
    				 	doDeleteSubscriptionPositiveClick();
    			  }  
    		});  
    		alertBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
    			  @Override
    			  public void onClick(DialogInterface dialog, int which) {  
    				 	dialog.dismiss();
    			  }  
    		});  
    		alertBuilder.create().show();
		}
	}
	
	/**
	 * Confirm opens AddServiceDetailActivity for reIssueService with the re_issue_service action.
	 */
	private void showReIssueServiceDialog(int messageId){
		if(!isFinishing()){
			MyAlertDialog.Builder alertBuilder = new MyAlertDialog.Builder(this);   
			alertBuilder.setTitle("信息"); 
			alertBuilder.setMessage(getString(messageId)); 
    		alertBuilder.setPositiveButton(getString(R.string.dialog_button_name_confirm), new DialogInterface.OnClickListener() {  
    			  @Override
    			  public void onClick(DialogInterface dialog, int which) {  
    				 	dialog.dismiss();
    				 	doReIssueServiceClick();
    			  }  
    		});  
    		alertBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
    			  @Override
    			  public void onClick(DialogInterface dialog, int which) {  
    				 	dialog.dismiss();
    			  }  
    		});  
    		alertBuilder.create().show();
		}
	}
	
	/**
	 * Generic confirm and cancel dialog. Confirm calls doPositiveClick with the given flag, so the
	 * flag decides any follow-up such as the NFC prompt. Nothing is shown once the activity is
	 * finishing.
	 */
	private void showInfoDialog(int messageId, boolean isFinish, int flag){
		if(!isFinishing()){
			MyAlertDialog.Builder alertBuilder = new MyAlertDialog.Builder(this);   
			alertBuilder.setTitle("信息"); 
			alertBuilder.setMessage(getString(messageId)); 
    		alertBuilder.setPositiveButton(getString(R.string.dialog_button_name_confirm), new DialogInterface.OnClickListener() {  
    			  @Override
    			  public void onClick(DialogInterface dialog, int which) {  
    				 	dialog.dismiss();
    				 	doPositiveClick(isFinish,flag);
    			  }  
    		});  
    		alertBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
    			  @Override
    			  public void onClick(DialogInterface dialog, int which) {  
    				 	dialog.dismiss();
    			  }  
    		});  
    		alertBuilder.create().show();
		}
	}
	
	/**
	 * Confirm posts message 18 with the service id and download URL, so the install request runs
	 * inside home_handler. Cancel only closes the dialog.
	 */
	private void showDownloadInfoDialog(int messageId,  final String serviceId, final String downURL_){
		MyAlertDialog.Builder alertBuilder = new MyAlertDialog.Builder(this);
		alertBuilder.setTitle("提示");
		alertBuilder.setMessage(getString(messageId));
		alertBuilder.setPositiveButton(getString(R.string.dialog_button_name_confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
                android.os.Message msg = new android.os.Message();
                msg.what = 18;
                Bundle b = new Bundle();
                b.putString("id",serviceId);
                b.putString("downURL",downURL_);
                msg.setData(b);
                home_handler.sendMessage(msg);
			}
		});
		alertBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertBuilder.create().show();
	}
	
	/**
	 * Confirm calls infoDialogPositiveClick(flag). DIALOG_FLAG_CHECK_NFC opens the system
	 * settings, and DIALOG_FLAG_LOGOUT exits the application.
	 */
	public void showTwoButtonDialog(String msg, int flag){
		MyAlertDialog.Builder alertBuilder = new MyAlertDialog.Builder(this);   
    	alertBuilder.setTitle("信息"); 
		alertBuilder.setMessage(msg); 
		alertBuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {  
			  @Override
			  public void onClick(DialogInterface dialog, int which) {  
				 	dialog.dismiss();
				 	infoDialogPositiveClick(flag);
			  }  
		});  
		alertBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
			  @Override
			  public void onClick(DialogInterface dialog, int which) {  
				 	dialog.dismiss();
			  }  
		});  
		alertBuilder.create().show();
	}
	
	/**
	 * commitAllowingStateLoss lets the fragment be added even after the activity's state was
	 * saved; the cost is that it may not come back after re-creation.
	 */
	private void showCommonInfoDialog(String msg,int flag){
		if(!isFinishing()){
			infoWithCheckNFCDialog = CommonInfoDialogFragment.newInstance(msg,flag);
			infoWithCheckNFCDialog.setCancelable(false);
        	FragmentManager fragmentManager = getSupportFragmentManager();
	        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	        fragmentTransaction.add(infoWithCheckNFCDialog, "INFO_DIALOG_TAG");
	        fragmentTransaction.commitAllowingStateLoss();
		}
	}
	
	/**
	 * position is an index into spServiceList that the item click has already reduced by one, and
	 * it is passed on unchanged to doGetAppletFromCRSPositiveClick.
	 */
	private void showGetAppletFromCRSDialog(int position){
		if(!isFinishing()){
			MyAlertDialog.Builder alertBuilder = new MyAlertDialog.Builder(this);   
			alertBuilder.setTitle("信息"); 
			alertBuilder.setMessage(getString(R.string.main_activity_applet_not_exist)); 
    		alertBuilder.setPositiveButton(getString(R.string.dialog_button_name_confirm), new DialogInterface.OnClickListener() {  
    			  @Override
    			  public void onClick(DialogInterface dialog, int which) {  
    				 	dialog.dismiss();
    				 	doGetAppletFromCRSPositiveClick(position);
    			  }  
    		});  
    		alertBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
    			  @Override
    			  public void onClick(DialogInterface dialog, int which) {  
    				 	dialog.dismiss();
    			  }  
    		});  
    		alertBuilder.create().show();
		}
	}
	
	/**
	 * The dialog fragments below inflate their layouts through this method after casting
	 * getActivity(), so they can only be hosted by HomeActivity.
	 */
	@Override
	public LayoutInflater getInflater() {
		return application.getInflater();
	}
	
	/**
	 * Records whether the searched AID was found and closes the progress dialog in both cases.
	 */
	private SearchDataListener searchDataListener = new SearchDataListener() {
		@Override
		public void onFound() {
			dismissProgressDialog();
			searchAid = true;
		}

		@Override
		public void onNotFound() {
			dismissProgressDialog();
			searchAid = false;
		}
	};
	
	/**
	 * Starts an OTA install. It marks the matching row with status flag 1 so the adapter draws it
	 * as installing and routes OtaProxy results to provisionOtaResponseListener. It also detaches
	 * input listeners until handleProvisionOtaResult runs. Each branch then runs OtaProxy.excute
	 * with DeployService on a new thread.
	 */
	private void callProvisionOtaProxy(MySpService myService){

		//just for ota
		isProvisioning = true;
		//Refresh main interface data
		for(MySpService mySpService : spServiceList){
			// The id check skips placeholder rows that have no service id, so only the row being
			// installed gets status flag 1.
			if(mySpService.getSpService() != null && mySpService.getSpService().getServiceId() != null && mySpService.getSpService().getServiceId().equals(myService.getSpService().getServiceId())){
				mySpService.setStatusFlag(1);
			}
		}
		
		OtaProxy.setListener(provisionOtaResponseListener);
		
		//Refresh main interface data
		adapter.notifyDataSetChanged();
		
		removeAllListener();

		// For MEMBERSHIP the AID search is issued first; after it, both branches start the same
		// DeployService request.
		if(myService.getSpService().getServiceCategoryId().equals("MEMBERSHIP")) {
			//如果是会员卡申领，要判断AID是否存在
			application.getWalletManager().searchAid(myService.getSpService().getAppletAid(), searchDataListener);
			if(searchAid) {
				Log.e("HomeActivity", "home ota2");
				new Thread(new Runnable() {
					@Override
					public void run() {
						OtaProxy.excute(HomeActivity.this, 
								"DeployService", "", myService.getSpService().getServiceId(),
								myService.getSpService().getServiceVersion(), "0", null, 
								seramUrl);
					}
				}).start();
			}else{
				Log.e("HomeActivity", "home ota3");
				new Thread(new Runnable() {
					@Override
					public void run() {
						OtaProxy.excute(HomeActivity.this, 
								"DeployService", "", myService.getSpService().getServiceId(),
								myService.getSpService().getServiceVersion(), "0", null, 
								seramUrl);
					}
				}).start();
			}
		}else{
			Log.e("HomeActivity", "home ota1");
			new Thread(new Runnable() {
				@Override
				public void run() {
					OtaProxy.excute(HomeActivity.this, 
							"DeployService", "", myService.getSpService().getServiceId(),
							myService.getSpService().getServiceVersion(), "0", null, 
							seramUrl);
				}
			}).start();
		}
	}
	
	/**
	 * Receives progress and final results of a DeployService request while it is the listener set
	 * on OtaProxy.
	 */
	private OtaResponseListener provisionOtaResponseListener = new OtaResponseListener() {
		@Override
		public void onChangedProvisioningStatus(String serviceId, int status) {
			Log.d(TAG, "OTAPROXY>>onChanged>>>>>>>" + serviceId + "arg1:" + status );
			// Status 1 maps to 1, and statuses 2 and 3 both map to 2; any other value leaves
			// ProvisioningStatus unchanged.
			switch (status) {
			case 1:
				
				ProvisioningStatus = 1;
				break;
			case 2:
				
				ProvisioningStatus = 2;
				break;
			case 3:
				
				ProvisioningStatus = 2;
				break;
			}
		}
		// Every final result clears isProvisioning and resets progressCounter. Code 0 posts
		// message 16, a success dialog with DIALOG_FLAG_OTA_PROVISION, and passes 0 to
		// handleProvisionOtaResult. Codes -1, -2, -4 and -5 post message 19 with the failure text
		// and pass -1. Any other code only resets that state. Dialogs go through home_handler
		// rather than being shown here.
		@Override
		public void onReceivedMessage(String serviceId, int resultCode) {
			Log.d(TAG, "OTAPROXY>>onReceivedMessage>>>>>>>" + serviceId + "arg1:" + resultCode );
			
			dismissProgressDialog();
			isProvisioning = false;
			progressCounter = 0;
			android.os.Message msg = new android.os.Message();
			Bundle b = new Bundle();
			switch (resultCode) {
			case 0:
				msg.what = 16;
				b.putInt("tips",R.string.ota_ok_info);
				b.putBoolean("isFinish",false);
				b.putInt("flag", DIALOG_FLAG_OTA_PROVISION);
				msg.setData(b);
				home_handler.sendMessage(msg);
				
				handleProvisionOtaResult(serviceId, 0);
				Log.d(TAG, "OTAPROXY>>onReceivedMessage>>>>>>>RESULT_SUCCESS");
				break;
			case -1:
				msg.what = 19;
				msg.obj = getString(R.string.ota_fail_info);
				home_handler.sendMessage(msg);
				handleProvisionOtaResult(serviceId, -1);
				Log.d(TAG, "OTAPROXY>>onReceivedMessage>>>>>>>RESULT_FAIL");
				break;
			case -2:
				msg.what = 19;
				msg.obj = getString(R.string.ota_fail_info);
				home_handler.sendMessage(msg);			
				handleProvisionOtaResult(serviceId, -1);
				Log.d(TAG, "OTAPROXY>>onReceivedMessage>>>>>>>RESULT_FAIL_BY_NETWORK");
				break;
			case -4:
				msg.what = 19;
				msg.obj = getString(R.string.ota_fail_info);
				home_handler.sendMessage(msg);
				handleProvisionOtaResult(serviceId, -1);
				Log.d(TAG, "OTAPROXY>>onReceivedMessage>>>>>>>RESULT_SERVER_ERROR");
				break;
			
			case -5:
				msg.what = 19;
				msg.obj = getString(R.string.ota_fail_info);
				home_handler.sendMessage(msg);
				handleProvisionOtaResult(serviceId, -1);
				Log.d(TAG, "OTAPROXY>>onReceivedMessage>>>>>>>RESULT_FAIL_NOT_SE_OPEN");
				break;
			}
			
		}
	};
	
	/**
	 * Sets isDeleting to block back, shows the deleting dialog, routes OtaProxy results to
	 * deleteOtaResponseListener and runs TerminateService on a new thread. OtaProxy takes its
	 * listener through a static setter, so each request sets its own listener just before it
	 * starts.
	 */
	private void callDeleteOtaProxy(final SpService spService){
		isDeleting = true;
		showProgressDialog(this,getString(R.string.progress_deleting));
		OtaProxy.setListener(deleteOtaResponseListener);
		new Thread(new Runnable() {
			@Override
			public void run() {
				OtaProxy.excute(HomeActivity.this,"TerminateService","",
						spService.getServiceId(),spService.getServiceVersion(),"0",null,seramUrl);
			}
		}).start();
	}
	
	private OtaResponseListener deleteOtaResponseListener = new OtaResponseListener(){

		@Override
		public void onChangedProvisioningStatus(String serviceId, int status) {
			Log.d(TAG, "OTAPROXY>>onChanged>>>>>>>" + serviceId + "arg1:" + status );
			switch (status) {
			default:
				break;
			}
			
		}

		// Every listed code posts message 16 with DIALOG_FLAG_OTA_DELETE and a tip: success for 0,
		// the network text for -2, and the general failure text otherwise. Only 0 goes on to
		// OtaDeleteRefreshTask. msg.obj is filled, but case 16 reads only the bundle.
		@Override
		public void onReceivedMessage(String serviceId, int resultCode) {
			dismissProgressDialog();
			isDeleting = false;
			Log.d(TAG, "onReceivedMessage>>>>>>>>>" + serviceId);
			android.os.Message msg = new android.os.Message();
			msg.what = 16;
			Bundle b = new Bundle();
			switch (resultCode){
			case 0:
				msg.obj = (R.string.ota_delete_success);
				b.putInt("tips",R.string.ota_delete_success);
				b.putBoolean("isFinish",false);
				b.putInt("flag", DIALOG_FLAG_OTA_DELETE);
				msg.setData(b);
				home_handler.sendMessage(msg);//refresh ui's msg
				hadleDeleteOtaResult(serviceId, 0);
				break;
			case -1:
				msg.obj = (R.string.ota_delete_fail);
				b.putInt("tips",R.string.ota_delete_fail);
				b.putBoolean("isFinish",false);
				b.putInt("flag", DIALOG_FLAG_OTA_DELETE);
				msg.setData(b);
				home_handler.sendMessage(msg);
				hadleDeleteOtaResult(serviceId, -1);
				break;
			case -2:
				msg.obj = (R.string.ota_delete_fail);
				b.putInt("tips",R.string.ota_delete_fail_network);
				b.putBoolean("isFinish",false);
				b.putInt("flag", DIALOG_FLAG_OTA_DELETE);
				msg.setData(b);
				home_handler.sendMessage(msg);
				hadleDeleteOtaResult(serviceId, -1);
				break;
			case -4:
				msg.obj = (R.string.ota_delete_fail);
				b.putInt("tips",R.string.ota_delete_fail);
				b.putBoolean("isFinish",false);
				b.putInt("flag", DIALOG_FLAG_OTA_DELETE);
				msg.setData(b);
				home_handler.sendMessage(msg);
				hadleDeleteOtaResult(serviceId, -1);
				break;
			case -5:
				msg.obj = (R.string.ota_delete_fail);
				b.putInt("tips",R.string.ota_delete_fail);
				b.putBoolean("isFinish",false);
				b.putInt("flag", DIALOG_FLAG_OTA_DELETE);
				msg.setData(b);
				home_handler.sendMessage(msg);
				hadleDeleteOtaResult(serviceId, -1);
				break;
			}
		}
		
	};
	
	/**
	 * Rebuilds spServiceList in place from SPServiceManager, wrapping each service with status
	 * flag 0, which clears any installing mark. When a main app exists and appears in the list, it
	 * moves to the front and the rest follow in stored order; rows without a service id get new
	 * wrappers. Example: stored [A, B, C] with main card B gives [B, A, C].
	 */
	public void getMySpServices(){
		spServiceList.clear();
		
		List<SpService> spList = application.getSpServiceManager().getMySpAppList("ALL", (byte) 3);
		Log.d(TAG,"listOn>>>1>>>" + spList.size());
		int totalSize = spList.size();
		int styleServiceCount = totalSize > showDefaultCardNumber ? showDefaultCardNumber: totalSize;
		int defaultServiceCount = showDefaultCardNumber - styleServiceCount; 
		for(SpService spService: spList){
			Log.d(TAG,">>>>>>>serviceId:" + spService.getServiceId() + "serviceState>>>>:" + spService.getServiceSubscriptionState() + " , " + spService.getAppVersion());
			MySpService mySpService = new MySpService();
			mySpService.setSpService(spService);
			mySpService.setStatusFlag(0);
			spServiceList.add(mySpService);
		}
		// tempList keeps the stored order while spServiceList is cleared and refilled around the
		// main card.
		List<MySpService> tempList = new ArrayList<MySpService>();
		tempList.addAll(spServiceList);
		if(spServiceManager.getMainApp() != null){
			// put the main card first
			String mainAppServiceId = spServiceManager.getMainApp().getServiceId();
			for (MySpService mySpService : tempList) {
				if (mySpService.getSpService().getServiceId() != null && mainAppServiceId.equals(mySpService.getSpService().getServiceId())) {
					spServiceList.clear();
					spServiceList.add(mySpService);
				}
			}
			// Rows with a null id are copied into new wrappers that keep DEFAULT_ADD_CARD when the
			// original had it, and get 0 otherwise.
			for (MySpService mySpService : tempList) {
				if (mySpService.getSpService().getServiceId() == null) {
					
					MySpService mSpService = new MySpService();
					mSpService.setSpService(mySpService.getSpService());
					if(mySpService.getStatusFlag() == DEFAULT_ADD_CARD) {
						mSpService.setStatusFlag(DEFAULT_ADD_CARD);
					} else {
						mSpService.setStatusFlag(0);
					}
					spServiceList.add(mSpService);
					
				} else if (!mainAppServiceId.equals(mySpService.getSpService().getServiceId())) {
					
					spServiceList.add(mySpService);
				}
			}

		}
	}
	
	/**
	 * Handler:refrash layout<BR>
	 */
	Handler handler = new Handler(){
			
			// Handles arg1 codes posted from the remove-service worker threads, so list reloads
			// and dialog dismissal happen on the thread that created this Handler. REFRESH reloads
			// the list. MOVE_TO_SERVICE_DETAIL reloads and, when UPTSM is initialised, calls
			// applyApplet with AppId and AppVersion. Message.getData never returns null, so a
			// message without a bundle, as on the P3 path, reads null ids and skips applyApplet.
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.arg1) {
				case REFRESH:
					getMySpServices();
					adapter.notifyDataSetChanged();
					dismissProgressDialog();
					break;
				case MOVE_TO_SERVICE_DETAIL:
					dismissProgressDialog();
					getMySpServices();
					adapter.notifyDataSetChanged();
					Bundle b = msg.getData();
					if(b != null){
						String servicePT = b.getString("ServicePT");
						if(SysavexApplication.isFlag_UPinit() && uptsmService != null) {
							String aid = b.getString("AppId");
							String appVersion = b.getString("AppVersion");
							if((aid != null) && (appVersion != null)){
								try{
									uptsmService.applyApplet(aid, appVersion);
									Log.e(TAG, "auth failed  and applyApplet again");
								}catch (RemoteException e) {
									e.printStackTrace();
								}
							}
						}
					}
					break;
				}
			}
		};
		
	/**
	 * Ignored during an install and for position 0. Otherwise position minus one indexes
	 * spServiceList; for example, a tap on position 3 acts on row 2.
	 */
	private AdapterView.OnItemClickListener serviceListClickListener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,  
                long id) {  
        	Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>" + position);
        	
        	// position 0 is the list header
        	if(isProvisioning || position == 0){
        		return;
        	}else{
        		int modifyPosition = position - 1;
        		SpService spService_i = spServiceList.get(modifyPosition).getSpService();	
        		short serviceSubscriptionState = spService_i.getServiceSubscriptionState();
        		String serviceCategoryId = spService_i.getServiceCategoryId();
        		String serviceId = spService_i.getServiceId();
        		String servicePT = spService_i.getServiceProviderType();
        		
				String appID_i = spService_i.getAppletAid();
				String appVersion_i = spService_i.getAppVersion();
				
        		Log.d(TAG,">>>>>getServiceCategoryId>>>>" + serviceCategoryId + "ServiceSubscriptionState>>>>>>" + serviceSubscriptionState + "serviceID" + serviceId);
        		// 16: subscribed, 4: authentication failed, 5: P3 data expired
	        	if(serviceSubscriptionState == 16){
		        	//show progress
		        	showProgressDialog(HomeActivity.this, getString(R.string.progress_loading));
		        	// For these categories the applet is first checked with existInCRS, which
		        	// closes the progress dialog itself; the LOYALTY and IDCARD branches close it
		        	// here instead.
		        	if(serviceCategoryId.equalsIgnoreCase("PAYMENTS") || serviceCategoryId.equalsIgnoreCase("TRANSIT")
		        			|| serviceCategoryId.equalsIgnoreCase("MEMBERSHIP") || serviceCategoryId.equalsIgnoreCase("OTHER")
		        			|| serviceCategoryId.equalsIgnoreCase("ECARD") || serviceCategoryId.equalsIgnoreCase("QUICKPASS") || serviceCategoryId.equalsIgnoreCase("VOUCHERS")){
		        		existInCRS(serviceId, spServiceList.get(modifyPosition).getSpService().getAppletAid(), modifyPosition);
		        	}else if(serviceCategoryId.equalsIgnoreCase("LOYALTY")){
		        		dismissProgressDialog();
		        		// Two specific LOYALTY service ids show a fixed notice instead of opening
		        		// a detail screen; any other LOYALTY id opens its detail screen.
		        		if(serviceId.equals("110010000006")){
		        			showNoticeDialog("现在可以刷手机消费电子券啦！");
		        		}else if(serviceId.equals("110010000007")){
		        			showNoticeDialog("现在可以刷手机使用扫码付啦！");
		        		}else{
		        			moveToServiceDetail(serviceId, modifyPosition);
		        		}
		        		
		        	}else if(serviceCategoryId.equalsIgnoreCase("IDCARD")){
		        		dismissProgressDialog();
		        		moveToServiceDetail(serviceId, modifyPosition);
		        	}
	        	}else if(serviceSubscriptionState == 4){
	        		authFailedServiceId = serviceId;
	        		authFailedAppId = appID_i;
	        		authFailedServicePT = servicePT;
	        		authFailedAppVersion = appVersion_i;
	        		showAuthFailedDialog();
	        	}else if(serviceSubscriptionState == 5){
	        		p3DataExpiredServiceId = serviceId;
	        		showp3DataExpiredDialog();
	        	}
	        	//点击+号跳转添加页面
	        	if(spServiceList.get(modifyPosition).getStatusFlag() == DEFAULT_ADD_CARD && spServiceList.get(modifyPosition).getSpService().getServiceId() == null && !isProvisioning){
	        		Intent intent = new Intent(HomeActivity.this,AddServiceActivity.class);
		    		startActivity(intent);
	        	}
        	}
        }
    };
    
    /**
     * Receives the per-row button callbacks from OwnedServiceListAdapter and turns them into
     * install, delete, lock, reissue and activation flows.
     */
    private ServiceFunctionsListener serviceFuncListener = new ServiceFunctionsListener(){
    	
		// One service id goes to activateEcoupon and another to activateScanCodePay; on success
		// both listeners refresh all data. Any other id closes the progress dialog and shows a
		// notice, and rows without a service id are ignored.
		@Override
		public void onEcouponClicked(MySpService myService) {
			if(Utils.isFastDoubleClick() || isProvisioning){
				return;
			}else{
				if(myService.getSpService() != null && myService.getSpService().getServiceId() != null){
					showProgressDialog(HomeActivity.this, getString(R.string.progress_loading));
					Log.d(TAG, "ServiceId>>>>>>" + myService.getSpService().getServiceId());
					if(myService.getSpService().getServiceId().equals("110010000006")){
						Log.d(TAG, "walletManager.activateEcoupon>>>>>>>>>>>>>" + application.getWoAccountId() + "," + myService.getSpService().getServiceId() 
								+"," + application.getUserProv() +"," + application.getUserCity()) ;
						walletManager.activateEcoupon(application.getWoAccountId(), myService.getSpService().getServiceId(), application.getUserProv(), application.getUserCity(), ecouponListener);
					}else if(myService.getSpService().getServiceId().equals("110010000007")){
						Log.d(TAG, "walletManager.activateEcoupon>>>>>>>>>>>>>" + application.getWoAccountId() + "," + myService.getSpService().getServiceId()) ;
						walletManager.activateScanCodePay(application.getWoAccountId(), myService.getSpService().getServiceId(), scanCodePayListener);
					}else{
						dismissProgressDialog();
						showNoticeDialog("服务ID不存在");
					}
				}
			}
		}		
    		
		@Override
		public void onLockClicked(MySpService myService) {
			if(!Utils.isFastDoubleClick()){
				showInfoDialog(R.string.card_lock_info, false, DIALOG_FLAG_SERVICE_LOCK);
			}
		}
		
		// Picks the install route from the provider type. Exactly "12" uses the UPTSM download.
		// Any other type whose first element from getStringArrays is "1" binds the provider's AIDL
		// service. Everything else, including a null type, goes to OtaProxy. Because "12" is
		// tested first, it never reaches the AIDL branch.
		@Override
		public void onReadyClicked(MySpService myService) {
			
			if(!Utils.isFastDoubleClick() && !isProvisioning){//开通
				String spt_ = myService.getSpService().getServiceProviderType();
				char[] spt_s = getStringArrays(spt_);
				if( spt_!= null && spt_.equals("12")){
					Log.e(TAG, "Ready>>Clicked >>>>>" + "is unionPay");

					currentSpService = myService;
					downloadUPApplet(myService);
					adapter.notifyDataSetChanged();

				}
				else if(
						spt_!= null && (spt_s[0] + "").equals("1")
						) {
					
					Log.e(TAG, "Ready>>Clicked >>>>>" + "is DM");
					currentSpService = myService;
					final MySpService ms = myService;
					
					String resistruURL = myService.getSpService().getSpRegistrationUrl();
					String packageName = myService.getSpService().getAppPackageName();
					String serviceId_ = myService.getSpService().getServiceId();
					String downURL_ = myService.getSpService().getAppDownloadUrl();
					// The registration URL doubles as the intent action used for binding; without
					// it nothing is bound and the click has no further effect.
					if(resistruURL == null){
						Log.e(TAG , "province resistruURL is NULL");
					}else{
						Log.e(TAG , "province resistruURL is : " + resistruURL);
						Intent intent = new Intent(resistruURL); 
						if(packageName != null){
							Log.e(TAG , "province pck is : " + resistruURL);
							intent.setPackage(packageName); 
						}else{
							Log.e(TAG , "packageName is null");
						}
						Log.e(TAG, "ISpAIDLService.class.getName is : " + ISpAIDLService.class.getName());
						
						// Unbinding first always leaves clientServiceConnection null, so a new
						// callback tied to this row is installed before the bind below.
						unBindService();
						if (clientServiceConnection == null) {
							clientServiceConnection = ClientServiceConnection.getInstance();
							clientServiceConnection.setCscInter(new ClientServiceConnection.CSCInter() {
								
								@Override
								public void onServiceConnected(ComponentName name, IBinder service) {
									
									iSpAIDLService = ISpAIDLService.Stub.asInterface(service); 		
									Log.e(TAG, "ISpAIDLService onServiceConnected");
									oprProvince(ms);
								}
								
								@Override
								public void onServiceDisconnected(ComponentName name) {
									iSpAIDLService = null;
									Log.e(TAG, "ISpAIDLService onServiceDisConnected");
								}
							});
						}
						mContext.bindService(intent, clientServiceConnection, Context.BIND_AUTO_CREATE);
						
						if(iSpAIDLService == null){
							mContext.bindService(intent, clientServiceConnection, Context.BIND_AUTO_CREATE);
						}
						// When the provider's package is not installed, message 17 asks the user
						// to download it; the bind above does not wait for that.
						if(packageName != null){
							boolean isAvilible =  SysavexApplication.isAvilible(mContext, packageName);
							if(isAvilible == false){
								
								android.os.Message msg = new android.os.Message();
								msg.what = 17;
								Bundle b = new Bundle();
								b.putString("serviceid",serviceId_);
								b.putString("downURL",downURL_);
								msg.setData(b);
								home_handler.sendMessage(msg);
							}
						}
						
					}
					
					
				}else{
					Log.e(TAG, "Ready>>Clicked >>>>>" + "is SIMPLE");
					callProvisionOtaProxy(myService);
					inPause = false;
				}
			}
			
		}

		@Override
		public void onDeleteClicked(MySpService myService) {
			deleteService = myService.getSpService();
			if("MEMBERSHIP".equals(deleteService.getServiceCategoryId())){
				deleteSubscriptionService = deleteService;
				doDeleteSubscriptionPositiveClick();
			}else{
				showDeleteInfoDialog(R.string.service_detail_delete_info);
			}
		}
		
		@Override
		public void onDeleteSubscriptionClicked(MySpService myService) {
			deleteSubscriptionService = myService.getSpService();
			if("MEMBERSHIP".equals(deleteSubscriptionService.getServiceCategoryId())){
				doDeleteSubscriptionPositiveClick();
			}else{
				showDeleteSubscriptionInfoDialog(R.string.service_detail_delete_info);
			}
			
		}
		
		@Override
		public void onReIssueClicked(MySpService myService) {
			reIssueService = myService.getSpService();
			if("MEMBERSHIP".equals(myService.getSpService().getServiceCategoryId())){
				doReIssueServiceClick();
			}else{
				showReIssueServiceDialog(R.string.service_detail_reissue_service);
			}
		}
		
		// The adapter hands over the progress views of the row being installed. UPTSM and AIDL
		// installs store the bar in globalProgressBar for real progress messages. OTA installs, or
		// a call with no currentSpService, start the countdown instead. It moves the bar one step
		// per tick, updates the label when ProvisioningStatus is set, and shows the complete text
		// at tick 78.
		@Override
		public void onAddService(ProgressBar progressBar, TextView textView) {//增加一个textview控件在progressbar上显示进度
				
				if(currentSpService != null){
					if(currentSpService.getSpService()!=null && currentSpService.getSpService().getServiceProviderType().equals("12")){
						
						globalProgressBar = progressBar;
						
					}else{
						if(currentSpService.getSpService()!=null && currentSpService.getSpService().getServiceProviderType()!= null){
							String spt_ = currentSpService.getSpService().getServiceProviderType();
							char[] spt_s = getStringArrays(spt_);
							if( spt_!= null && (spt_s[0] + "").equals("1")){
								globalProgressBar = progressBar;
							}
							
						}else{

							// Any earlier timer is cancelled first so that only one countdown
							// advances progressCounter at a time.
							if (countDownTimer != null) {
								countDownTimer.cancel();
							}

							// onFinish only clears the field; the bar stays where the last tick
							// left it.
							countDownTimer  = new CountDownTimer(millisInFuture,countDownInterval) {

								@Override
								public void onTick(long millisUntilFinished) {
									Log.d("progressbar","倒计时：" + progressCounter + ">>>>>>" + inPause);
									if(!inPause){
										progressBar.setProgress(progressCounter);
										if(ProvisioningStatus == 1){
											textView.setText(getString(R.string.provision_installing_status));
											ProvisioningStatus = 0;
										}else if(ProvisioningStatus == 2){
											textView.setText(getString(R.string.provision_installing_status));
											ProvisioningStatus = 0;
										}else if(progressCounter == 78){
											textView.setText(getString(R.string.provision_complete_status));
										}
									}
									progressCounter ++;
								}

								@Override
								public void onFinish() {
									Log.d(TAG, "onFinish>>>>>>");
									countDownTimer =null;
								}

							};
							countDownTimer.start();
						}
					}
				}else{
					
					if (countDownTimer != null) {
						countDownTimer.cancel();
					}

					countDownTimer  = new CountDownTimer(millisInFuture,countDownInterval) {

						@Override
						public void onTick(long millisUntilFinished) {
							Log.d("progressbar","倒计时：" + progressCounter + ">>>>>>" + inPause);
							if(!inPause){
								progressBar.setProgress(progressCounter);
								if(ProvisioningStatus == 1){
									textView.setText(getString(R.string.provision_installing_status));
									ProvisioningStatus = 0;
								}else if(ProvisioningStatus == 2){
									textView.setText(getString(R.string.provision_installing_status));
									ProvisioningStatus = 0;
								}else if(progressCounter == 78){
									textView.setText(getString(R.string.provision_complete_status));
								}
							}
							progressCounter ++;
						}

						@Override
						public void onFinish() {
							Log.d(TAG, "onFinish>>>>>>");
							countDownTimer =null;
						}

					};
					countDownTimer.start();
				}
			
		}

	};
    
	/**
	 * Confirm handler of showInfoDialog. It re-runs onResume to refresh the badges, session check
	 * and list. Then DIALOG_FLAG_CHECK_NFC prompts again while NFC is still off, and NO_SESSION_ID
	 * calls skipConfigureSimActivity and finishes. Other flags stop after onResume.
	 */
	final void doPositiveClick(boolean isFinish, int flag){
		if(infoDialog!= null)
			{
				infoDialog.dismiss();	
				onResume();
			}
		onResume();
		if(flag == DIALOG_FLAG_CHECK_NFC){
			if(!getNfcAdapter().isEnabled()){
				showTwoButtonDialog(getString(R.string.nfc_no_open), DIALOG_FLAG_CHECK_NFC);
			}
		}else if(flag == NO_SESSION_ID) {
			skipConfigureSimActivity(this);
			finish();
		}
	}
	
	/**
	 * DIALOG_FLAG_CHECK_NFC opens the general Settings screen from Settings.ACTION_SETTINGS.
	 * DIALOG_FLAG_LOGOUT clears the login flag before calling SysavexApplication.exit.
	 */
	final void infoDialogPositiveClick(int flag){
		switch (flag) {
		case DIALOG_FLAG_CHECK_NFC:
			Intent settingsIntent = new Intent(Settings.ACTION_SETTINGS);
			startActivity(settingsIntent);
			break;
		case DIALOG_FLAG_LOGOUT:
			application.setLoginFlag(false);
			SysavexApplication.exit();
			break;

		default:
			break;
		}
		if(infoWithCheckNFCDialog!= null)
		{
			infoWithCheckNFCDialog.dismiss();

		}
	}
	
	
	/**
	 * deleteService must already be set, as onDeleteClicked does, since it is handed straight to
	 * callDeleteOtaProxy.
	 */
	final void doDeletePositiveClick(){
		if(deleteInfoDialog!= null)
		{
			deleteInfoDialog.dismiss();
		}
		callDeleteOtaProxy(deleteService);
	}
	
	/**
	 * reIssueService must already be set; its id goes to AddServiceDetailActivity as service_id
	 * together with the re_issue_service action.
	 */
	final void doReIssueServiceClick(){
		if(reIssueServiceDialog!= null){
			reIssueServiceDialog.dismiss();
		}
		Intent intent = new Intent(HomeActivity.this,AddServiceDetailActivity.class);
		intent.putExtra("service_id", reIssueService.getServiceId());
		intent.setAction("re_issue_service");
		startActivity(intent);
	}
	
	/**
	 * Removes deleteSubscriptionService on the server with removeAuthFailedService. On success a
	 * worker thread deletes the local record and posts REFRESH to handler, so the list reloads on
	 * the handler's thread. Error callbacks close the progress dialog and show a notice.
	 * onNoAuthorized calls skipConfigureSimActivity and finishes.
	 */
	final void doDeleteSubscriptionPositiveClick(){
		if(deleteSubscriptionInfoDialog!= null)
		{
			deleteSubscriptionInfoDialog.dismiss();
		}
		showProgressDialog(HomeActivity.this, getString(R.string.progress_loading));
		Vector<String> serviceIdList = new Vector<String>();
		serviceIdList.add(deleteSubscriptionService.getServiceId());
		application.getSpServiceManager().removeAuthFailedService(serviceIdList, new RemoveAuthFailedServiceListener() {

			@Override
			public void onSessionTimeOut() {
			}

			@Override
			public void onNoResponse() {
				dismissProgressDialog();
				showNoticeDialog(getString(R.string.error_no_server_response));
			}

			@Override
			public void onNoNetwork() {
				dismissProgressDialog();
				showNoticeDialog(getString(R.string.error_no_available_network));
			}

			@Override
			public void onNoAuthorized() {
				dismissProgressDialog();
				skipConfigureSimActivity(HomeActivity.this);
				finish();
			}

			@Override
			public void onSuccess() {
				new Thread(new Runnable(){
					@Override
					public void run(){
						application.getSpServiceManager().getDatabase().remove(deleteSubscriptionService.getServiceId());
						android.os.Message msMessage = handler.obtainMessage();
						msMessage.arg1 = REFRESH;
						msMessage.obj = deleteSubscriptionService.getServiceId();
						handler.sendMessage(msMessage);
					}
				}).start();
			}

			@Override
			public void onFailed(int errorCode, String errorMsg) {
				dismissProgressDialog();
				showNoticeDialog(errorMsg + getString(R.string.fail_error_code) + errorCode + getString(R.string.fail_error_code_2));
			}
			
		});
	}
	
	/**
	 * Confirm of the applet-missing dialog. For a provider type starting with "1", it binds that
	 * provider's AIDL service and runs delProvince once connected. MEMBERSHIP services are removed
	 * through doDeleteSubscriptionPositiveClick. Any other service gets an OTA TerminateService.
	 */
	final void doGetAppletFromCRSPositiveClick(int position){
		
		if(getAppletFromCRSDialog != null){
			getAppletFromCRSDialog.dismiss();
		}
		SpService spService_d = spServiceList.get(position).getSpService();	
		if(spService_d == null) {
			Log.e("HomeActivity", "spService is null    doGetAppletFromCRSPositiveClick");
		}else{
			Log.e("HomeActivity", "spService is null    doGet" + spService_d.getServiceProviderType());
			
			String spt_ = spService_d.getServiceProviderType();
			char[] spt_s = getStringArrays(spt_);
			if( spt_!= null && (spt_s[0] + "").equals("1")){
				// Stored here because home_handler case 10, reached after the provider reports
				// back, removes this service with doDeleteSubscriptionPositiveClick.
				deleteSubscriptionService = spService_d;
				final SpService spService_f = spService_d;
				String resistruURL = spService_d.getSpRegistrationUrl();
				String serviceId_ = spService_d.getServiceId();
				String packageName = spService_d.getAppPackageName();
				String downURL = spService_d.getAppDownloadUrl();
				if(resistruURL == null){
					Log.e("HomeActivity" , "province resistruURL is NULL");
				}else{
					Intent intent = new Intent(resistruURL); 
					if(packageName != null){
						intent.setPackage(packageName); 
					}else{
						Log.e("HomeActivity" , "packageName is null");
					}
					Log.e("HomeActivity" , "province resistruURL is : " + resistruURL + " , packageName is : " + packageName);
					Log.e("HomeActivity", "ISpAIDLService.class.getName is : " + ISpAIDLService.class.getName());
					
					unBindService();
					if (clientServiceConnection == null) {
						clientServiceConnection = ClientServiceConnection.getInstance();
						clientServiceConnection.setCscInter(new ClientServiceConnection.CSCInter() {
							
							@Override
							public void onServiceConnected(ComponentName name, IBinder service) {
								
								iSpAIDLService = ISpAIDLService.Stub.asInterface(service); 		
								Log.e("HomeActivity", "ISpAIDLService onServiceConnected");
								delProvince(spService_f);
							}
							
							@Override
							public void onServiceDisconnected(ComponentName name) {
								iSpAIDLService = null;
								Log.e("HomeActivity", "ISpAIDLService onServiceDisConnected");
							}
						});
					}
					mContext.bindService(intent, clientServiceConnection, Context.BIND_AUTO_CREATE);
					
					if(iSpAIDLService == null){
						mContext.bindService(intent, clientServiceConnection, Context.BIND_AUTO_CREATE);
					}
					if(packageName != null){
						boolean isAvilible =  SysavexApplication.isAvilible(mContext, packageName);
						if(isAvilible == false){
							
							android.os.Message msg = new android.os.Message();
							msg.what = 17;
							Bundle b = new Bundle();
							b.putString("serviceid",serviceId_);
							b.putString("downURL",downURL);
							msg.setData(b);
	                        home_handler.sendMessage(msg);
						}
					}
				}
			}else if("MEMBERSHIP".equals(spServiceList.get(position).getSpService().getServiceCategoryId())){
				deleteSubscriptionService = spServiceList.get(position).getSpService();
				doDeleteSubscriptionPositiveClick();
			}else{
				callDeleteOtaProxy(spServiceList.get(position).getSpService());
			}
			
		}
	}
	
	/**
	 * Turns an install result into stored state and UI updates. doInBackground stores a successful
	 * service as state 16 and syncs the inbox. onPostExecute rebuilds the list and stops the
	 * countdown. It then makes a PAYMENTS or QUICKPASS service the main card when none exists,
	 * activates other categories through CRS, and only redraws on failure.
	 */
	private class OtaRefreshTask extends AsyncTask<String, String, Integer>{
		
		@Override
		protected Integer doInBackground(String... params) {
			String serviceId = params[0];
			// params come from handleProvisionOtaResult: the service id first, then the result as
			// text.
			int otaResult = Integer.parseInt(params[1]);
			if(otaResult == 0){
				//set success
				SpService app = application.getSpServiceManager().searchMySpApp(serviceId, 11);
				app.setServiceSubscriptionState((short) 16);
				int index = application.getSpServiceManager().updateAppletState(app);
				willSetMainService = app;
				Log.d(TAG,"OtaRefreshTask>>update>result>>>>>>>>" + index);
			}
			
			walletManager.syncInbox(syncDataListener);
			return otaResult;
		}
		
		/**
		 * Inbox sync listener for this task. Every callback closes the progress dialog, and error
		 * notices are shown only while noticeDialog is null.
		 */
		private SyncDataListener syncDataListener = new SyncDataListener(){

			@Override
			public void onFinishedSync() {
				dismissProgressDialog();
			}

			@Override
			public void onFailed(int errorCode, String errorMsg) {
				dismissProgressDialog();
			}

			@Override
			public void onNoResponse() {
				dismissProgressDialog();
				if(noticeDialog == null){
					showNoticeDialog(getString(R.string.error_no_server_response));
				}
			}

			@Override
			public void onNoNetwork() {
				dismissProgressDialog();
				if(noticeDialog == null){
					showNoticeDialog(getString(R.string.error_no_available_network));
				}
			}

			@Override
			public void onSessionTimeOut() {
			}

			@Override
			public void onNoAuthorized() {
				dismissProgressDialog();
				if(noticeDialog == null){
					skipConfigureSimActivity(HomeActivity.this);
					finish();
				}
			}

			@Override
			public void onNoSE() {
				dismissProgressDialog();
				
			}
			
		};
		
        @Override
        protected void onPostExecute(Integer result) {
           super.onPostExecute(result);
           getMySpServices();
           if (countDownTimer != null) {
        	   countDownTimer.cancel();
        	   countDownTimer = null;
           }
           // willSetMainService is assigned only on the success path of doInBackground, and this
           // branch reads it only when the result is 0.
           if (result == 0) {
                 if(willSetMainService.getServiceCategoryId().equals("PAYMENTS") || willSetMainService.getServiceCategoryId().equals("QUICKPASS")){
                	if(spServiceManager.getMainApp() != null) {
                		Log.d(TAG, "当前有主卡>>>>>>>");
                		adapter.notifyDataSetChanged();
                	}else {
	              		Log.d(TAG, "当没有主卡>>>>>>>");
	            		setMainService(willSetMainService);
                	}
            	}else{
            		activateService(willSetMainService);
                }
            	
           }else{
                 adapter.notifyDataSetChanged();
           }
        }
    }
	
	/**
	 * After a successful OTA delete, removes the service locally on a background thread.
	 * Utils.handleDeletedService then returns an intent whose action decides what happens: another
	 * card becomes the main card, the set-main-card notice is shown, or the list is only redrawn.
	 */
	private class OtaDeleteRefreshTask extends AsyncTask<String, String, String>{
		
		@Override
		protected String doInBackground(String... params) {
			String serviceId = params[0];
			spServiceManager.deleteSpservice(serviceId);
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			getMySpServices();
			Intent intent = Utils.handleDeletedService(application, spServiceManager);
			// When the chosen replacement id is not in the rebuilt list, the rows are only redrawn
			// and no main card is set.
			if(intent.getAction().equals("cn.sysavex.wallet.sp_delete_main_set_main_card")){
				MySpService mySpService = null;
				String serviceId = intent.getStringExtra("serviceId");
				for(MySpService spService : spServiceList){
					if(spService.getSpService().getServiceId() != null && spService.getSpService().getServiceId().equals(serviceId)){
						mySpService = spService;
						break;
					}
				}
				if(mySpService != null){
					setMainService(mySpService.getSpService());
				}else{
					adapter.notifyDataSetChanged();
				}
			}else if(intent.getAction().equals("cn.sysavex.wallet.sp_delete_main_card")){
				showInfoDialog(R.string.delete_main_card_notice, false, DIALOG_FLAG_NOTICE_SET_MAIN_CARD);
				adapter.notifyDataSetChanged();
			}else{
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Loads the detail screen class named by the row's template name; an unknown or null name
	 * shows a toast and stops. The screen is started for a result so that a RESULT_OK return
	 * reloads the list.
	 */
	private void moveToServiceDetail(String serviceId, int position){
		
		Class<?> className;
		try {
			className = Class.forName(spServiceList.get(position).getSpService().getServiceTmpltName());
			if(className == null) return;
			Log.e(TAG, "moveToServiceDetail's class name is : " + className + "=============");
		} catch (ClassNotFoundException e) {
			Toast.makeText(HomeActivity.this, "未找到对应页面", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			return;
		}catch(Exception e ) {
			Toast.makeText(HomeActivity.this, "未找到对应页面", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			return;
		}
		Intent intent = new Intent(HomeActivity.this,className);
		intent.putExtra("service_id", serviceId);
		startActivityForResult(intent, SERVICE_DETAIL_CODE);
	}
	
	

	/**
	 * When UPTSM is initialised, marks the row as installing, sets isProvisioning, hides refresh
	 * and asks uptsmService to download the applet by AID and version. The result returns through
	 * home_handler or downloadAppletResult, and a missing version skips the download. Otherwise it
	 * only starts UPTSM initialisation with the application's callback.
	 */
	private void downloadUPApplet(MySpService myService ) {
		
		if(SysavexApplication.isFlag_UPinit()) {
			
			titleBarView.showRefresh(false);
			isProvisioning = true;
			isFromCU = true;
			for(MySpService mySpService : spServiceList){
				if(mySpService.getSpService() != null && mySpService.getSpService().getServiceId() != null && mySpService.getSpService().getServiceId().equals(currentSpService.getSpService().getServiceId())){
					mySpService.setStatusFlag(1);
				}
			}
			
			try {
				SpService sp = currentSpService.getSpService();
				if(sp != null){
				if (sp.getAppVersion() == null) {
					Log.e(TAG, "sp getAppViewsion is null");
				}else {
					uptsmService.downloadApplet(sp.getAppletAid(), sp.getAppVersion());
					Log.e(TAG, "downloadUPApplet : " + "-------1-------------------");
				}
			}else {
				Log.e(TAG, "sp is null "+ " ...") ;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			Log.e(TAG, "downloadUPApplet : " + "-------1-------------------"+ " : " + e.getMessage()) ;
		}
		}else{
			IUPTSMCallback callback = application.getiUPTSMCallbacknew();
			if(callback != null) uptsmService.initUPTSM(callback);
		}
		
		
	}
	
	/**
	 * Counts oprProvince and delProvince calls made while the AIDL service was not connected.
	 */
	private int count = 0;
	
	/**
	 * Runs once the AIDL service is connected. It marks currentSpService as installing, registers
	 * the application's result notifier with the service, and posts message 8 with oprcode 1 so
	 * home_handler starts oprApplet on a worker thread.
	 */
	private void oprProvince(MySpService myService) {
		Log.e(TAG, "oprProvince 1");
		isProvisioning = true;
		
		for(MySpService mySpService : spServiceList){
			if(mySpService.getSpService() != null && mySpService.getSpService().getServiceId() != null 
					&& mySpService.getSpService().getServiceId().equals(currentSpService.getSpService().getServiceId())){
				mySpService.setStatusFlag(1);
			}
		}
		if (iSpAIDLService != null) {
			Log.e(TAG, "oprProvince 2");
			SpService spService = myService.getSpService();	
			String aid = spService.getAppletAid();
			String serviceId = spService.getServiceId();
			try {
				IOprApduNotify ior = application.getIopr();
				iSpAIDLService.registerResultNotify(ior);
				android.os.Message msg = new android.os.Message();
				Bundle b = new Bundle();
				b.putString("aid", aid);
				b.putInt("oprcode", 1);
				b.putString("serviceId", serviceId);
				msg.setData(b);
				msg.what = 8;
				home_handler.sendMessage(msg);
				Log.e(TAG, "oprProvince 3");
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			count++;
		}
		Log.e(TAG, "downloadProvinceApplet : -------1-------------------");
	}
	
	/**
	 * Same steps as oprProvince with oprcode 2 and message 9, but without marking any row as
	 * installing.
	 */
	private void delProvince(SpService spService) {
		if (iSpAIDLService != null) {
			Log.e(TAG, "oprProvince 2");
			String aid = spService.getAppletAid();
			String serviceId = spService.getServiceId();
			try {
				IOprApduNotify ior = application.getIopr();
				iSpAIDLService.registerResultNotify(ior);
				android.os.Message msg = new android.os.Message();
				Bundle b = new Bundle();
				b.putString("aid", aid);
				b.putInt("oprcode", 2);
				b.putString("serviceId", serviceId);
				msg.setData(b);
				msg.what = 9;
				home_handler.sendMessage(msg);
				Log.e(TAG, "oprProvince 3");
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			count++;
		}
		Log.e(TAG, "downloadProvinceApplet : -------1-------------------");
	}
	
	public void myNewintent() {
	}
	
	/**
	 * Main dispatcher keyed on msg.what. Within this activity, 1 and 6 report a failed install of
	 * currentSpService, and 0, 5 and 12 a successful one. 2 and 7 move globalProgressBar, and 8
	 * and 9 run oprApplet. 13 and 14 follow progressReceiver, and 16 and 19 show OTA results. 17
	 * and 18 offer and install a missing plugin, 20 shows the main-card notice, and 21 opens the
	 * add screen.
	 */
	Handler home_handler = new Handler(){

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
           
            switch (msg.what) {
			// Reports failure for currentSpService, clears isProvisioning and shows refresh again;
			// nothing happens if any link to the service id is null.
			case 1:
				if(currentSpService!= null){
					SpService mySpservice = currentSpService.getSpService();
					if(mySpservice != null){
						String serviceId = mySpservice.getServiceId();
						if(serviceId!=null){
							Log.e(TAG, "failed =====download service id: " + serviceId);
							handleProvisionOtaResult(serviceId, -1);
		            		
		            		isProvisioning = false;
		            		titleBarView.showRefresh(true);
		            		
						}
					}
				}
				
				break;
			// With isFromCU set, this is the UPTSM success for currentSpService. Otherwise the
			// bundle's AID is looked up. For provider type "12", the service is stored as state 3
			// by both insert and update, its row is marked installing and success is reported. In
			// both branches it becomes the main card when none exists.
			case 0: {
				if(isFromCU) {
					
					if(currentSpService!= null){
						SpService mySpservice = currentSpService.getSpService();
						if(mySpservice != null){
							String serviceId = mySpservice.getServiceId();
							if(serviceId!=null){
								Log.e(TAG, "successfully =====download service id: " + serviceId);
								handleProvisionOtaResult(serviceId, 0);
				        		
				        		isProvisioning = false;

				        		titleBarView.showRefresh(true);
				        		isFromCU = false;//mark to false
							}
						}
					}
					break;
				}
				Bundle bundle = msg.getData();
				if (bundle == null) {
					Log.e(TAG, "homeActivity 12 bundle is null");
					break;
				}
				String aid_str = bundle.getString("aid");
				if(aid_str == null) {
					Log.e(TAG, " aid_str is null !");
					break;
				}
				Log.e(TAG, "homeActivity 12 aid_str is : " + aid_str);
				SpService spService = application.getSpServiceManager().searchMySpApp(aid_str, 14);
				if(spService != null){
					if(spService.getServiceProviderType() != null && spService.getServiceProviderType().equals("12")){
						
						spService.setServiceSubscriptionState((short) 3);
						long rominsert = application.getSpServiceManager().getDatabase().insert(spService);
						long romupdate = application.getSpServiceManager().getDatabase().update(spService);
						Log.e(TAG, "AppletResult zhuanqu: rominsert is : " + rominsert);
						Log.e(TAG, "AppletResult zhuanqu: romupdate is : " + romupdate);
						for(MySpService mySpService : spServiceList){
							if(mySpService.getSpService() != null && mySpService.getSpService().getServiceId() != null) {
								
								if(mySpService.getSpService().getServiceId().equals(spService.getServiceId())){
									mySpService.setStatusFlag(1);//local provision flag
								}
							}
						}
						
						String serviceId = spService.getServiceId();
						if(serviceId == null){
							break;
						}
						Log.e(TAG, "successfully zhuanqu=====download service id: " + serviceId);
						handleProvisionOtaResult(serviceId, 0);
						isProvisioning = false;
		        		titleBarView.showRefresh(true);	
					}
					
					if(spServiceManager.getMainApp() == null) {
						Log.d(TAG,"homeactivity 0 当没有主卡>>>>>>>");
						setMainService(spService); 
					}else {
						Log.d(TAG,"homeactivity 0 当前有主卡>>>>>>>");
					}
					
				}else {
					Log.e(TAG, "spservice is null");
				}

				break;
			}
			// UPTSM download progress: rate from the bundle is applied directly to
			// globalProgressBar when one is stored.
			case 2:
				Bundle b = msg.getData();
				if(b != null){
					String aid = b.getString("aid");
					String appV = b.getString("appVersion");
					int rate = b.getInt("rate");
					Log.e(TAG,"............." + rate + "%" + "  aid is : " + aid + ", appVersion is : " + appV);
					if(globalProgressBar != null){
						globalProgressBar.setProgress(rate);
					}
				}
				break;
			// Same refresh as the title bar button: progress dialog, then refreshData with
			// syncDataListener.
			case 3:
				Toast.makeText(application, "Refresh list", Toast.LENGTH_SHORT).show();
				showProgressDialog(HomeActivity.this, getString(R.string.progress_loading));
				walletManager.refreshData(syncDataListener);
				break;
			case 4:
				isUpDowdloadClick = true;
				break;
			// AIDL install succeeded: reports success for currentSpService and unbinds. It returns
			// early, without unbinding, when no service id can be found.
			case 5:
				if(currentSpService == null){
					Log.e(TAG, "结果码： currentSpService is null");
					return;
				}
				SpService mySpservice_pro = currentSpService.getSpService();
				if(mySpservice_pro == null){
					Log.e(TAG, "结果码： mySpservice_pro is null");
					return;
				}
				String serviceId_pro = mySpservice_pro.getServiceId();
				if(serviceId_pro == null){
					Log.e(TAG, "结果码： serviceId_pro is null");
					return;
				}
				Log.e(TAG, "successfully =====download service id: " + serviceId_pro);
				handleProvisionOtaResult(serviceId_pro, 0);
				isProvisioning = false;
        		titleBarView.showRefresh(true);
        		unBindService();
				break;
			// AIDL install failed: reports -1 for currentSpService, clears isProvisioning, shows
			// refresh and unbinds.
			case 6:
				if(currentSpService!= null){
					SpService mySpservice2_pro = currentSpService.getSpService();
					if(mySpservice2_pro != null){
						String serviceId2_pro = mySpservice2_pro.getServiceId();
						if(serviceId2_pro!=null){
							Log.e(TAG, "failed =====download service id: " + serviceId2_pro);
							handleProvisionOtaResult(serviceId2_pro, -1);
		            		
		                    isProvisioning = false;
		            		titleBarView.showRefresh(true);
		            		unBindService();
						}
					}
				}
				break;
			// Progress from the AIDL route; progress from the bundle is applied directly to
			// globalProgressBar when one is stored.
			case 7:
				Bundle b2 = msg.getData();
				if(b2 != null){
					int progress = b2.getInt("progress");
					Log.e(TAG,"............." + progress + "%");
					if(globalProgressBar != null){
						globalProgressBar.setProgress(progress);
					}
				}
				break;
			// oprApplet is a binder call, so it runs on a new thread. The refresh button stays
			// hidden until a result case such as 5 or 6 restores it.
			case 8:
				Log.e(TAG, "home_handler 8 was excuted");
				
				titleBarView.showRefresh(false);
				adapter.notifyDataSetChanged();
				Bundle b3 = msg.getData();
				final String aid = b3.getString("aid");
				final int oprcode = b3.getInt("oprcode");
				final String serviceId3 = b3.getString("serviceId");
				if (aid == null) {
					Log.e(TAG, "province download aid is null");
					return;
				}
				if (serviceId3 == null) {
					Log.e(TAG, "province download serviceId3 is null");
					return;
				}
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							Log.e(TAG, "province run t");
							iSpAIDLService.oprApplet(aid, oprcode, serviceId3);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}).start();
				break;
			// Delete counterpart of case 8: runs oprApplet with oprcode 2 on a new thread after
			// checking that the AID and service id are present.
			case 9:
				Log.e(TAG, "home_handler 8 was excuted");
				
				titleBarView.showRefresh(false);
				adapter.notifyDataSetChanged();
				final Bundle b4 = msg.getData();
				final String aid2 = b4.getString("aid");
				final int oprcode2 = b4.getInt("oprcode");
				final String serviceId4 = b4.getString("serviceId");
				if (aid2 == null) {
					Log.e(TAG, "province delete aid is null");
					return;
				}
				if (serviceId4 == null) {
					Log.e(TAG, "province delete serviceId3 is null");
					return;
				}
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							Log.e(TAG, "province run t");
							iSpAIDLService.oprApplet(aid2, oprcode2, serviceId4);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}).start();
				
				
				break;
			// Removes deleteSubscriptionService, which doGetAppletFromCRSPositiveClick set before
			// binding, and then unbinds the AIDL service.
			case 10:
				doDeleteSubscriptionPositiveClick();
				unBindService();
				break;
			// Shows the delete-failed dialog and unbinds the AIDL service.
			case 11:
				showDeleteDialog();
				unBindService();
				break;
			// Same as the non-UPTSM path of case 0, except that a missing AID is not checked
			// before the lookup.
			case 12: {
				Bundle bundle2 = msg.getData();
				if (bundle2 == null) {
					Log.e(TAG, "homeActivity 12 bundle is null");
					break;
				}
				String aid_str2 = bundle2.getString("aid");
				Log.e(TAG, "homeActivity 12 aid_str is : " + aid_str2);
				SpService spService2 = application.getSpServiceManager().searchMySpApp(aid_str2, 14);
				if(spService2 != null){
					if(spService2.getServiceProviderType() != null && spService2.getServiceProviderType().equals("12")){
						
						spService2.setServiceSubscriptionState((short) 3);
						long rominsert = application.getSpServiceManager().getDatabase().insert(spService2);
						long romupdate = application.getSpServiceManager().getDatabase().update(spService2);
						Log.e(TAG, "AppletResult zhuanqu: rominsert is : " + rominsert);
						Log.e(TAG, "AppletResult zhuanqu: romupdate is : " + romupdate);
						for(MySpService mySpService : spServiceList){
							if(mySpService.getSpService() != null && mySpService.getSpService().getServiceId() != null) {
								
								if(mySpService.getSpService().getServiceId().equals(spService2.getServiceId())){
									mySpService.setStatusFlag(1);//local provision flag
								}
							}
						}
						
						String serviceId5 = spService2.getServiceId();
						if(serviceId5 == null){
							break;
						}
						Log.e(TAG, "successfully zhuanqu=====download service id: " + serviceId5);
						handleProvisionOtaResult(serviceId5, 0);
						
						isProvisioning = false;
		        		titleBarView.showRefresh(true);
					}
					
					if(spServiceManager.getMainApp() == null) {
						Log.d(TAG,"homeActivity 12当没有主卡>>>>>>>");
						setMainService(spService2); 
					}else {
						Log.d(TAG,"homeActivity 12当前有主卡>>>>>>>");
					}
				}				
				break;
			}
			// Same reload as syncDataListener.onFinishedSync and ends the pull-to-refresh. With no
			// main card, the first PAYMENTS or QUICKPASS row becomes main; for example, rows
			// [MEMBERSHIP, QUICKPASS, PAYMENTS] make QUICKPASS the main card.
			case 13:
				getMySpServices();
	            inPause = false;
	            adapter.notifyDataSetChanged();
				listViewServiceList.onRefreshComplete();
				Log.e(TAG, "home_handler 13" );
				
				if(spServiceManager.getMainApp() == null) {
					Log.d(TAG,"homeActivity on handler 13当没有主卡>>>>>>>");
					int size = spServiceList.size();
					if(size > 0) {
						
						for(int i = 0; i < size; i ++) {
							MySpService mySpService = spServiceList.get(i);
							SpService service = mySpService.getSpService();
							String categoryId = service.getServiceCategoryId();
							if(categoryId != null && (categoryId.equals("PAYMENTS") || categoryId.equals("QUICKPASS"))) {
								setMainService(service);
								Log.d(TAG,"homeActivity 13 设置主卡>>>>>>>" + service.getServiceName());
								return;
							}							
						}
					}
				}
				break;
			// Mirror of the sp_provision branch of onNewIntent, fed by progressReceiver: a result
			// of "01" installs the service named by service_id over OTA.
			case 14:
				getMySpServices();
	            inPause = false;
				Bundle bundle14 = msg.getData();
				if(bundle14.getString("provisioning_result").equals("01")){
					
					MySpService newSpService = null;
					//若service_id正确就执行Ota.
					for(MySpService myservice : spServiceList){
						if(myservice.getSpService().getServiceId() != null && myservice.getSpService().getServiceId().equals(bundle14.getString("service_id"))){
							newSpService = myservice;
						}
					}
					//Membership add service
					if(newSpService.getSpService().getServiceCategoryId().equals("MEMBERSHIP")){
			        	showProgressDialog(HomeActivity.this, getString(R.string.progress_loading));
					}
					callProvisionOtaProxy(newSpService);
				}else{
					adapter.notifyDataSetChanged();
				}
				break;
			// msg.obj must hold an Integer string resource id, which is shown with
			// DIALOG_FLAG_OTA_DELETE.
			case 15:
				int tipId = (Integer) msg.obj;
				showInfoDialog(tipId, false, DIALOG_FLAG_OTA_DELETE);
				
				break;
			// Shows the tip, isFinish and flag that the OTA listeners packed into the bundle.
			case 16:
				Bundle delete_b = msg.getData();
				if(delete_b != null){
					int tip = delete_b.getInt("tips");
					boolean isFinish = delete_b.getBoolean("isFinish");
					int flag = delete_b.getInt("flag");
					showInfoDialog(tip, isFinish, flag);
					Log.e(TAG, "handler is 15");
				}
				break;
			// The download prompt appears only when both the service id and the URL are present.
			case 17:
				Bundle b_17 = msg.getData();
				if(b_17 != null){
					String serviceId_ = b_17.getString("serviceid");
					String downURL_ = b_17.getString("downURL");
					if (serviceId_ != null && downURL_ != null) {
						showDownloadInfoDialog(R.string.home_download_plugin, serviceId_, downURL_);
					}
				}
				break;
			// The progress dialog opened here is closed by the SP install broadcast in
			// progressReceiver or by a request-code 102 result; DiskNotReadyException is only
			// logged.
			case 18:
				Bundle b_18 = msg.getData();
				if(b_18 != null){
					String serviceId_ = b_18.getString("id");
					String downURL_ = b_18.getString("downURL");

					if (serviceId_ != null && downURL_ != null) {
						try {
							showProgressDialog(HomeActivity.this, getString(R.string.progress_loading));
							walletManager.requestInstallUpdateApp(HomeActivity.this, downURL_, serviceId_);

						} catch (DiskNotReadyException e) {
							e.printStackTrace();
						}

					}
				}
				break;
			case 19:
				String message = (String) msg.obj;
				showNoticeDialog(message);	
				break;
			// Posted by progressReceiver when the deleted card was the main card.
			case 20:
	            showInfoDialog(R.string.delete_main_card_notice, false, DIALOG_FLAG_NOTICE_SET_MAIN_CARD);
	            adapter.notifyDataSetChanged();
				break;	
			// The add button's message; ignored while an install is running.
			case 21:
				//跳转申领页面
				if (!isProvisioning) {
					Intent intent = new Intent(HomeActivity.this, AddServiceActivity.class);
					startActivity(intent);
				}
				break;
			default:
				break;
			}
        }
    };
	
	/**
	 * One-button dialog whose message id, isFinish and flag travel in the fragment arguments, so
	 * they survive re-creation; OK calls doPositiveClick on the hosting HomeActivity.
	 */
	public static class InfoDialogFragment extends DialogFragment {

		private static final String MSG = "msg";
		private static final String ISFINISH = "isfinish";
		private static final String FLAG = "flag";
		
	    public static InfoDialogFragment newInstance(int msg,boolean isFinish,int flag) {
	    	InfoDialogFragment frag = new InfoDialogFragment();
	        Bundle args = new Bundle();
	        args.putInt(MSG, msg);
	        args.putBoolean(ISFINISH, isFinish);
	        args.putInt(FLAG, flag);
	        frag.setArguments(args);
	        return frag;
	    }

	    @Override
		public void onDismiss(DialogInterface dialog) {
	    	super.onDismiss(dialog);

		}
	    
	    /**
	     * The dialog is shown before setContentView because AlertDialog installs its own layout
	     * when it is first shown, which would replace a view set earlier.
	     */
	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {

	    	int msg =  getArguments().getInt(MSG);
	    	final boolean isFinish = getArguments().getBoolean(ISFINISH);
	    	final int flag = getArguments().getInt(FLAG);
	    	
	    	View view = ((HomeActivity)getActivity()).getInflater().inflate(R.layout.dialog_notice_with_one_button, null);
			TextView dialogContent = (TextView)view.findViewById(R.id.dialog_content);
			dialogContent.setText(msg);
			Button dialogOK = (Button)view.findViewById(R.id.button_dialog_ok);

			dialogOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((HomeActivity) getActivity()).doPositiveClick(isFinish,flag);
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
	 * Two-button dialog carrying a message string and a flag; OK calls infoDialogPositiveClick on
	 * the host, and cancel only dismisses.
	 */
	public static class CommonInfoDialogFragment extends DialogFragment {

		public static CommonInfoDialogFragment newInstance(String msg,int flag) {
			CommonInfoDialogFragment frag = new CommonInfoDialogFragment();
	        Bundle args = new Bundle();
	        args.putString("msg", msg);
	        args.putInt("flag", flag);
	        frag.setArguments(args);
	        return frag;
	    }

	    @Override
		public void onDismiss(DialogInterface dialog) {
	    	super.onDismiss(dialog);
		}
	    
	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	    	
	    	final int flag = getArguments().getInt("flag");
	    	String msg = getArguments().getString("msg");

	    	View view = ((HomeActivity)getActivity()).getInflater().inflate(R.layout.dialog_notice_with_two_button, null);
			TextView dialogContent = (TextView)view.findViewById(R.id.dialog_content);
			dialogContent.setText(msg);
			Button dialogOK = (Button)view.findViewById(R.id.button_dialog_update_ok);
			Button dialogCancel = (Button)view.findViewById(R.id.button_dialog_cancel);
			dialogCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getDialog().dismiss();
				}
			});

			dialogOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((HomeActivity)getActivity()).infoDialogPositiveClick(flag);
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
	 * Two-button dialog whose OK calls doDeletePositiveClick, so deleteService must be set before
	 * it is shown.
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
	    	
	    	int msg =  getArguments().getInt("msg");

			View view = ((HomeActivity)getActivity()).getInflater().inflate(R.layout.dialog_notice_with_two_button, null);
			TextView dialogContent = (TextView)view.findViewById(R.id.dialog_content);
			dialogContent.setText(msg);
			Button dialogOK = (Button)view.findViewById(R.id.button_dialog_update_ok);
			Button dialogCancel = (Button)view.findViewById(R.id.button_dialog_cancel);
			dialogOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((HomeActivity)getActivity()).doDeletePositiveClick();
				}
			});
			dialogCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getDialog().dismiss();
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
	 * Two-button dialog whose OK calls doDeleteSubscriptionPositiveClick, so
	 * deleteSubscriptionService must be set first.
	 */
	public static class DeleteSubscriptionInfoDialogFragment extends DialogFragment {

	    public static DeleteSubscriptionInfoDialogFragment newInstance(int msg) {
	    	DeleteSubscriptionInfoDialogFragment frag = new DeleteSubscriptionInfoDialogFragment();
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
	    	
	    	int msg =  getArguments().getInt("msg");

			View view = ((HomeActivity)getActivity()).getInflater().inflate(R.layout.dialog_notice_with_two_button, null);
			TextView dialogContent = (TextView)view.findViewById(R.id.dialog_content);
			dialogContent.setText(msg);
			Button dialogOK = (Button)view.findViewById(R.id.button_dialog_update_ok);
			Button dialogCancel = (Button)view.findViewById(R.id.button_dialog_cancel);
			dialogOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((HomeActivity)getActivity()).doDeleteSubscriptionPositiveClick();
				}
			});
			dialogCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getDialog().dismiss();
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
	 * Two-button dialog whose OK calls doReIssueServiceClick, so reIssueService must be set first.
	 */
	public static class ReIssueServiceDialogFragment extends DialogFragment {

	    public static ReIssueServiceDialogFragment newInstance(int msg) {
	    	ReIssueServiceDialogFragment frag = new ReIssueServiceDialogFragment();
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
	    	
	    	int msg =  getArguments().getInt("msg");

			View view = ((HomeActivity)getActivity()).getInflater().inflate(R.layout.dialog_notice_with_two_button, null);
			TextView dialogContent = (TextView)view.findViewById(R.id.dialog_content);
			dialogContent.setText(msg);
			Button dialogOK = (Button)view.findViewById(R.id.button_dialog_update_ok);
			Button dialogCancel = (Button)view.findViewById(R.id.button_dialog_cancel);
			dialogOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((HomeActivity)getActivity()).doReIssueServiceClick();
				}
			});
			dialogCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getDialog().dismiss();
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
	 * Stores the list index under the key "flag" and passes it back to
	 * doGetAppletFromCRSPositiveClick when OK is tapped.
	 */
	public static class GetAppletFromCRSDialogFragment extends DialogFragment {

	    public static GetAppletFromCRSDialogFragment newInstance(int flag) {
	    	GetAppletFromCRSDialogFragment frag = new GetAppletFromCRSDialogFragment();
	        Bundle args = new Bundle();
	        args.putInt("flag", flag);
	        frag.setArguments(args);
	        return frag;
	    }

	    @Override
		public void onDismiss(DialogInterface dialog) {
	    	super.onDismiss(dialog);
		}
	    
	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	    	
	    	final int position = getArguments().getInt("flag");

			View view = ((HomeActivity)getActivity()).getInflater().inflate(R.layout.dialog_notice_with_two_button, null);
			TextView dialogContent = (TextView)view.findViewById(R.id.dialog_content);
			dialogContent.setText(getString(R.string.main_activity_applet_not_exist));
			Button dialogOK = (Button)view.findViewById(R.id.button_dialog_update_ok);
			Button dialogCancel = (Button)view.findViewById(R.id.button_dialog_cancel);
			dialogCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getDialog().dismiss();
				}
			});

			dialogOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((HomeActivity)getActivity()).doGetAppletFromCRSPositiveClick(position);
				}
			});
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()); 
			AlertDialog dialog = builder.create();
			dialog.show();
			dialog.setContentView(view); 

	    	return dialog;
	    }
	}
	
	private NoticeDialogListener noticeDialogListener = new NoticeDialogListener(){

		@Override
		public void onPositiveClick() {
			dismissNoticeDialog();
		}

		@Override
		public void onNegativeClick() {
		}
		
	};
	
	/**
	 * 业务删除提示框点击事件
	 */
	private NoticeDialogListener delProvinceOneBtnDialogListener = new NoticeDialogListener() {
		// Both buttons of showDeleteDialog end here; it only dismisses deleteProvinceDialog when
		// that field is set.
		@Override
		public void onPositiveClick() {
			if (deleteProvinceDialog != null) {
				deleteProvinceDialog.dismiss();
			}
		}
		
		@Override
		public void onNegativeClick() {
		}
	};
	/**
	 * 去哪儿电子票写入成功或失败提示框点击事件
	 */
	private NoticeDialogListener qunaDialogOneBtnDialogListener = new NoticeDialogListener() {
		// Both outcomes clear the eticket data and then run the same ready-card and NFC check that
		// checkCondition skipped while the eticket prompt was pending.
		@Override
		public void onPositiveClick() {
			if(qunaNoticeDialogOneBtn != null) qunaNoticeDialogOneBtn.dismiss();
			switch (currentDialogFlag) {
			case DIALOG_FLAG_QUNA_SUCCESS:
				removeQuNaInfo();
				if (hasReadyCard) {
					showInfoDialog(R.string.home_you_have_ready_card, false, DIALOG_FLAG_CHECK_NFC);
					hasReadyCard = false;
				} else {
					if (!getNfcAdapter().isEnabled()) {
						showTwoButtonDialog(getString(R.string.nfc_no_open), DIALOG_FLAG_CHECK_NFC);
					}
				}
				break;
			case DIALOG_FLAG_QUNA_FAIL:
				removeQuNaInfo();
				if (hasReadyCard) {
					showInfoDialog(R.string.home_you_have_ready_card, false, DIALOG_FLAG_CHECK_NFC);
					hasReadyCard = false;
				} else {
					if (!getNfcAdapter().isEnabled()) {
						showTwoButtonDialog(getString(R.string.nfc_no_open), DIALOG_FLAG_CHECK_NFC);
					}
				}
				break;
			default:
				break;
			}
		}
		
		@Override
		public void onNegativeClick() {
		}
	};
	/**
	 * 去哪儿电子票Applet不存在提示框点击事件
	 */
	private NoticeDialogListener qunaDialogTwoBtnDialogListener = new NoticeDialogListener() {
		// Confirm clears the eticket data and opens AddServiceActivity without running the
		// ready-card or NFC check; cancel runs that check after clearing.
		@Override
		public void onPositiveClick() {
			if(qunaNoticeDialogTwoBtn != null) qunaNoticeDialogTwoBtn.dismiss();
			removeQuNaInfo();
			Intent intent = new Intent(HomeActivity.this,AddServiceActivity.class);
			startActivity(intent);
		}
		
		@Override
		public void onNegativeClick() {
			if(qunaNoticeDialogTwoBtn != null) qunaNoticeDialogTwoBtn.dismiss();
			removeQuNaInfo();
			if (hasReadyCard) {
				showInfoDialog(R.string.home_you_have_ready_card, false, DIALOG_FLAG_CHECK_NFC);
				hasReadyCard = false;
			} else {
				if (!getNfcAdapter().isEnabled()) {
					showTwoButtonDialog(getString(R.string.nfc_no_open), DIALOG_FLAG_CHECK_NFC);
				}
			}
		}
	};
	
	/**
	 * Clears all six eticket fields; once the status is null, checkCondition no longer shows an
	 * eticket dialog.
	 */
	public void removeQuNaInfo() {
		application.setEticket_aid(null);
		application.setEticket_apdu(null);
		application.setEticket_serviceId(null);
		application.setEticket_successMsg(null);
		application.setEticket_failMsg(null);
		application.setEticket_status(null);
	}
	
	/**
	 * 非法用户提示框点击事件
	 */
	private NoticeDialogListener illegalUserDialogListener = new NoticeDialogListener() {
		// Confirm closes the dialog and finishes the activity.
		@Override
		public void onPositiveClick() {
			if(illegalUserDialog != null) illegalUserDialog.dismiss();
			finish();
		}
		
		@Override
		public void onNegativeClick() {
			
		}
	};

	/**
	 * 重新申请AP
	 */
	private NoticeDialogListener p3DataExpiredDialogListener = new NoticeDialogListener(){
		// Removes the expired service on the server and in the local database, then posts
		// MOVE_TO_SERVICE_DETAIL without a bundle, so handler only reloads the list.
		@Override
		public void onPositiveClick(){
			dismissP3DataExpiredDialog();			
			showProgressDialog(HomeActivity.this, getString(R.string.progress_loading));
	        Vector<String> serviceIdList = new Vector<String>();
	        serviceIdList.add(p3DataExpiredServiceId);
	        application.getSpServiceManager().removeAuthFailedService(serviceIdList, new RemoveAuthFailedServiceListener() {

				@Override
				public void onSessionTimeOut() {
				}

				@Override
				public void onNoResponse() {
					dismissProgressDialog();
					showNoticeDialog(getString(R.string.error_no_server_response));
				}

				@Override
				public void onNoNetwork() {
					dismissProgressDialog();
					showNoticeDialog(getString(R.string.error_no_available_network));
				}

				@Override
				public void onNoAuthorized() {
					dismissProgressDialog();
					skipConfigureSimActivity(HomeActivity.this);
					finish();
				}

				@Override
				public void onSuccess() {
					new Thread(new Runnable(){
						@Override
						public void run(){
							application.getSpServiceManager().getDatabase().remove(p3DataExpiredServiceId);
							android.os.Message msMessage = handler.obtainMessage();
							msMessage.arg1 = MOVE_TO_SERVICE_DETAIL;
							msMessage.obj = p3DataExpiredServiceId;
							handler.sendMessage(msMessage);
						}
					}).start();
				}

				@Override
				public void onFailed(int errorCode, String errorMsg) {
					dismissProgressDialog();
					showNoticeDialog(errorMsg + getString(R.string.fail_error_code) + errorCode + getString(R.string.fail_error_code_2));
				}
	        	
	        });
		}
		
		// Same removal as the positive button with the deleting text, ending with REFRESH.
		@Override
		public void onNegativeClick(){
			dismissP3DataExpiredDialog();			
			showProgressDialog(HomeActivity.this, getString(R.string.progress_deleting));
	        Vector<String> serviceIdList = new Vector<String>();
	        serviceIdList.add(p3DataExpiredServiceId);
	        application.getSpServiceManager().removeAuthFailedService(serviceIdList, new RemoveAuthFailedServiceListener() {

				@Override
				public void onSessionTimeOut() {
				}

				@Override
				public void onNoResponse() {
					dismissProgressDialog();
					showNoticeDialog(getString(R.string.error_no_server_response));
				}

				@Override
				public void onNoNetwork() {
					dismissProgressDialog();
					showNoticeDialog(getString(R.string.error_no_available_network));
				}

				@Override
				public void onNoAuthorized() {
					dismissProgressDialog();
					skipConfigureSimActivity(HomeActivity.this);
					finish();
				}

				@Override
				public void onSuccess() {
					new Thread(new Runnable(){
						@Override
						public void run(){
							application.getSpServiceManager().getDatabase().remove(p3DataExpiredServiceId);
							android.os.Message msMessage = handler.obtainMessage();
							msMessage.arg1 = REFRESH;
							handler.sendMessage(msMessage);
						}
					}).start();
				}

				@Override
				public void onFailed(int errorCode, String errorMsg) {
					dismissProgressDialog();
					showNoticeDialog(errorMsg + getString(R.string.fail_error_code) + errorCode + getString(R.string.fail_error_code_2));
				}
	        	
	        });
		}
		
	};

	/**
	 * 重新申请AP/取消
	 */
	private NoticeDialogListener authFailedDialogListener = new NoticeDialogListener(){
		// Removes the failed service, then posts MOVE_TO_SERVICE_DETAIL with AppId, ServicePT and
		// AppVersion so that handler can call applyApplet again for the same applet.
		@Override
		public void onPositiveClick(){
			Log.e(TAG, "onPositiveClick..............");
			dismissAuthFailedDialog();			
			showProgressDialog(HomeActivity.this, getString(R.string.progress_loading));
	        Vector<String> serviceIdList = new Vector<String>();
	        serviceIdList.add(authFailedServiceId);
	        application.getSpServiceManager().removeAuthFailedService(serviceIdList, new RemoveAuthFailedServiceListener() {

				@Override
				public void onSessionTimeOut() {
				}

				@Override
				public void onNoResponse() {
					dismissProgressDialog();
					showNoticeDialog(getString(R.string.error_no_server_response));
				}

				@Override
				public void onNoNetwork() {
					dismissProgressDialog();
					showNoticeDialog(getString(R.string.error_no_available_network));
				}

				@Override
				public void onNoAuthorized() {
					dismissProgressDialog();
					skipConfigureSimActivity(HomeActivity.this);
					finish();
				}

				@Override
				public void onSuccess() {
					new Thread(new Runnable(){
						@Override
						public void run(){
							application.getSpServiceManager().getDatabase().remove(authFailedServiceId);
							android.os.Message msMessage = handler.obtainMessage();
							msMessage.arg1 = MOVE_TO_SERVICE_DETAIL;
							msMessage.obj = authFailedServiceId;
							Bundle b = new Bundle();
			                b.putString("AppId", authFailedAppId);
			                b.putString("ServicePT", authFailedServicePT);
			                b.putString("AppVersion", authFailedAppVersion);
			                msMessage.setData(b);
							handler.sendMessage(msMessage);
						}
					}).start();
				}

				@Override
				public void onFailed(int errorCode, String errorMsg) {
					dismissProgressDialog();
					showNoticeDialog(errorMsg + getString(R.string.fail_error_code) + errorCode + getString(R.string.fail_error_code_2));
				}
	        	
	        });
		}
		
		// Same removal with the deleting text, ending with REFRESH, so the service is gone and
		// nothing is re-applied.
		@Override
		public void onNegativeClick(){
			dismissAuthFailedDialog();			
			showProgressDialog(HomeActivity.this, getString(R.string.progress_deleting));
	        Vector<String> serviceIdList = new Vector<String>();
	        serviceIdList.add(authFailedServiceId);
	        application.getSpServiceManager().removeAuthFailedService(serviceIdList, new RemoveAuthFailedServiceListener() {

				@Override
				public void onSessionTimeOut() {
				}

				@Override
				public void onNoResponse() {
					dismissProgressDialog();
					showNoticeDialog(getString(R.string.error_no_server_response));
				}

				@Override
				public void onNoNetwork() {
					dismissProgressDialog();
					showNoticeDialog(getString(R.string.error_no_available_network));
				}

				@Override
				public void onNoAuthorized() {
					dismissProgressDialog();
					skipConfigureSimActivity(HomeActivity.this);
					finish();
				}

				@Override
				public void onSuccess() {
					new Thread(new Runnable(){
						@Override
						public void run(){
							application.getSpServiceManager().getDatabase().remove(authFailedServiceId);
							android.os.Message msMessage = handler.obtainMessage();
							msMessage.arg1 = REFRESH;
							handler.sendMessage(msMessage);
						}
					}).start();
				}

				@Override
				public void onFailed(int errorCode, String errorMsg) {
					dismissProgressDialog();
					showNoticeDialog(errorMsg + getString(R.string.fail_error_code) + errorCode + getString(R.string.fail_error_code_2));
				}
	        	
	        });
		}
		
	};
	
	/**
	 * Receives the two actions registered in onResume. The SP install action only closes the
	 * progress dialog. For applyAppletFromUP, the provisioning_result extra decides: the
	 * delete-main-card action string posts 20, any other value posts 14 with service_id, and a
	 * missing extra posts 13.
	 */
	BroadcastReceiver progressReceiver = new BroadcastReceiver() {  
		  
        @Override  
        public void onReceive(Context context, Intent intent) {  
        	if(intent.getAction().equals("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION")){
        		dismissProgressDialog();
        	}else {
				String intent_str = intent.getStringExtra("provisioning_result");
					
					if (intent_str != null) {
						if(intent_str.equals("cn.sysavex.wallet.sp_delete_main_card")) {
							android.os.Message msg = new android.os.Message();
							msg.what = 20;
							home_handler.sendMessage(msg);
						}else {
							
							Bundle bundler = new Bundle();
							bundler.putString("provisioning_result", intent_str);
							String serviceId = intent.getStringExtra("service_id");
							bundler.putString("service_id", serviceId);
							android.os.Message msg = new android.os.Message();
							msg.what = 14;
							msg.setData(bundler);
							home_handler.sendMessage(msg);
						}
					} else {
						home_handler.sendEmptyMessage(13);
					}
        	}
        }  
    };
    
    /**
     * 电子券激活回调
     */
    private ActivationEcouponListener ecouponListener = new ActivationEcouponListener(){

		// A failed activation closes the progress dialog and shows the server message. onFinished
		// refreshes all data instead, and syncDataListener closes the dialog when the refresh
		// ends.
		@Override
		public void onActivationFailed(int errorCode, String msg) {
			dismissProgressDialog();
			showNoticeDialog(msg);
		}

		@Override
		public void onFinished() {
			walletManager.refreshData(syncDataListener);
		}

		@Override
		public void onSessionTimeOut() {
		}

		@Override
		public void onNoResponse() {
			dismissProgressDialog();
			showNoticeDialog(getString(R.string.error_no_server_response));
		}

		@Override
		public void onNoNetwork() {
			dismissProgressDialog();
			showNoticeDialog(getString(R.string.error_no_available_network));
		}

		@Override
		public void onNoAuthorized() {
			dismissProgressDialog();
			skipConfigureSimActivity(HomeActivity.this);
			finish();
		}

		@Override
		public void onNoSe() {
			dismissProgressDialog();
		}};
		
	/**
	 * Same handling as ecouponListener, used for the scan-code-pay activation.
	 */
	private ActivationScanCodePayListener scanCodePayListener = new ActivationScanCodePayListener(){
		@Override
		public void onActivationFailed(int errorCode, String msg) {
			dismissProgressDialog();
			showNoticeDialog(msg);
		}

		@Override
		public void onFinished() {
			walletManager.refreshData(syncDataListener);
		}

		@Override
		public void onSessionTimeOut() {
		}

		@Override
		public void onNoResponse() {
			dismissProgressDialog();
			showNoticeDialog(getString(R.string.error_no_server_response));
		}

		@Override
		public void onNoNetwork() {
			dismissProgressDialog();
			showNoticeDialog(getString(R.string.error_no_available_network));
		}

		@Override
		public void onNoAuthorized() {
			dismissProgressDialog();
			skipConfigureSimActivity(HomeActivity.this);
			finish();
		}

		@Override
		public void onNoSe() {
			dismissProgressDialog();
		}
		
	};
	
	/**
	 * Shared by pull-to-refresh, the refresh button, message 3 and the activation listeners. On
	 * success it reloads, ends the pull animation and, with no main card, makes the first PAYMENTS
	 * or QUICKPASS row main. A row with a null category stops the search, so rows [null, PAYMENTS]
	 * set nothing. Error callbacks only close the progress dialog.
	 */
	private SyncDataListener syncDataListener = new SyncDataListener(){

		@Override
		public void onFinishedSync() {
			getMySpServices();
			adapter.notifyDataSetChanged();
			listViewServiceList.onRefreshComplete();
			dismissProgressDialog();
			if(spServiceManager.getMainApp() == null) {
				Log.d(TAG,"homeActivity on handler 13当没有主卡>>>>>>>");
				int size = spServiceList.size();
				if(size > 0) {
					
					for(int i = 0; i < size; i ++) {
						MySpService mySpService = spServiceList.get(i);
						SpService service = mySpService.getSpService();
						String categoryId = service.getServiceCategoryId();
						if(categoryId == null) {
							return;
						}
						if(categoryId != null && (categoryId.equals("PAYMENTS") || categoryId.equals("QUICKPASS"))) {
							setMainService(service);
							Log.d(TAG,"homeActivity 13 设置主卡>>>>>>>" + service.getServiceName());
							return;
						}							
					}
				}
			}
		}

		@Override
		public void onNoSE() {
			dismissProgressDialog();
		}

		@Override
		public void onFailed(int errorCode, String errorMsg) {
			dismissProgressDialog();
		}

		@Override
		public void onNoResponse() {
			dismissProgressDialog();
		}

		@Override
		public void onNoNetwork() {
			dismissProgressDialog();
		}

		@Override
		public void onSessionTimeOut() {
		}

		@Override
		public void onNoAuthorized() {
			dismissProgressDialog();
		}
		
	};
	
	/**
	 * Title bar refresh: a toast, the progress dialog and a full data refresh through
	 * syncDataListener.
	 */
	@Override
	public void onRefreshClicked(View v) {
		Toast.makeText(application, "正在刷新列表，请稍后！", Toast.LENGTH_SHORT).show();
		showProgressDialog(HomeActivity.this, getString(R.string.progress_loading));
		walletManager.refreshData(syncDataListener);
	}

	/**
	 * UPTSM callback after initialisation. It marks currentSpService as installing, sets
	 * isProvisioning and starts the applet download. A missing AID or version returns before the
	 * download, and currentSpService must already be set.
	 */
	@Override
	public void onServiceConnected() {
		
		isProvisioning = true;
		for(MySpService mySpService : spServiceList){
			if(mySpService.getSpService() != null && mySpService.getSpService().getServiceId() != null 
					&& mySpService.getSpService().getServiceId().equals(currentSpService.getSpService().getServiceId())){
				mySpService.setStatusFlag(1);
			}
		}
		
		try {
			String aid = currentSpService.getSpService().getAppletAid();
			String appVersion = currentSpService.getSpService().getAppVersion();
			if (aid == null || appVersion == null) {
				return ;
			}
			
			application.getUptsmService().downloadApplet(aid, appVersion);
			
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onServiceDisconnected() {
		
	}

	@Override
	public void onServiceConnectFailed() {
		Log.e("HomeActivity", "onServiceConnectFailed|||||||||||||||||||");
	}
	
	
	/**
	 * Only the exact string "true" counts as success; "TRUE", "false" or any other text reports -1
	 * for currentSpService.
	 */
	@Override
	public void downloadAppletResult(String aid, String appVersion, String result) {
		Log.e(TAG, "downloadAppletResult result is : " + result + "||||||||||||||||||||||||||||||");
		boolean result_boolean = false; 
		if(result.equals("true")) {
			result_boolean = true;
		}else if(result.equals("false")) {
			result_boolean = false;
		}
		if(result_boolean){
			Log.e(TAG, "currentSpService service id: " + currentSpService.getSpService().getServiceId());
			handleProvisionOtaResult(currentSpService.getSpService().getServiceId(), 0);
		}else{
			handleProvisionOtaResult(currentSpService.getSpService().getServiceId(), -1);
		}
	}

	@Override
	public void deleteAppletResult(String aid, String appVersion, String result) {
		
	}
	
	@Override
	public void downloadAppletProgress(String aid, String appVersion, int rate) {
		
	}

	@Override
	public void applyAppletResult(String aid, String appVersion, String result) {
		
	}
	
	/**
	 * Unbinds through mContext, the same context used for binding, and clears both connection
	 * fields so the next install installs a new callback; it does nothing when nothing is bound.
	 */
	public void unBindService() {
		Log.d(TAG, "unBindService>>>>>>>>>>>>>" );
		if(clientServiceConnection!= null) {
			Log.d(TAG,"Unbind Service>>>>>");
			mContext.unbindService(clientServiceConnection);
			clientServiceConnection = null;
			iSpAIDLService = null;
		}
	}
	

	
	/**
	 * Returns NET_WIFI or NET_MOBILE from the active network's type. It returns NET_NULL when
	 * there is no active network or when the type is any other, so an Ethernet connection also
	 * yields NET_NULL.
	 */
	public static int netWorkActive(Context icontext){ /* 测试网络的连通性   返回网络类型 */
		int netType = NET_NULL;
		 ConnectivityManager connectivity = (ConnectivityManager)icontext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);   
		 if (connectivity != null){   
			 NetworkInfo info = connectivity.getActiveNetworkInfo();
			 
			 if ( info == null){  /* 没有连接可用网络 */
				netType = NET_NULL;
				Log.d(TAG, "》》》》》》》》》》》》》当前网络=NULL");
			 }
			 if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI){  /* wifi连接 */
				 netType = NET_WIFI;
				 Log.d(TAG, "》》》》》》》》》》》》》当前网络=WIFI");
			 }
			 if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE){  /* 手机连接 */
				 netType = NET_MOBILE;
				 Log.d(TAG, "》》》》》》》》》》》》》当前网络=MOBILE");
			 }
		}
		return netType;
	}
	
	/**
	 * Row-level actions that OwnedServiceListAdapter reports back; serviceFuncListener in this
	 * activity implements all seven.
	 */
	public interface ServiceFunctionsListener {
		void onAddService(ProgressBar progressBar, TextView textView);

		void onDeleteClicked(MySpService myService);

		void onDeleteSubscriptionClicked(MySpService myService);

		void onEcouponClicked(MySpService myService);

		void onLockClicked(MySpService myService);

		void onReIssueClicked(MySpService myService);

		void onReadyClicked(MySpService myService);
	}
}
