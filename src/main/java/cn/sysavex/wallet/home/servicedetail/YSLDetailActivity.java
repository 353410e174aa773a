/*
 * Shows the details of one provisioned wallet service and lets the user open its companion app or
 * delete the service. onCreate reads the service id from the intent and looks up the SpService. It
 * fills the image, the HTML description and the call-center line, then starts GetDetailTast to
 * load an event carousel. The start button checks install state, permission and upgrade need, then
 * either launches the app or opens a dialog; the shared two-button listener acts on
 * currentDialgFlag. Deleting goes through a delete activity started for a result, or through a
 * confirm dialog, into onActivityResultOK: it deactivates through the CRS manager, runs an OTA
 * TerminateService and, on result 0, removes the local record and syncs the inbox before
 * displayHome leaves the screen. A receiver registered in onCreate and unregistered in onDestroy
 * reports install results for this service's package or id.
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
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
import cn.sysavex.wallet.home.HomeActivity;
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
 * Acts as the title bar's listener, so the back button returns the service id as the activity
 * result, and as the popup listener, so its single delete item starts deletion.
 */
public class YSLDetailActivity extends BaseActivity implements
		TitleBarView.OnTitleBarEventListener , TitlePopup.OnPopupItemOnClickListener {
	
	private static final String TAG = "YSLDetailActivity";
	
	/**
	 * Key under which displayHome puts the chosen delete action string in the "applyAppletFromUP"
	 * broadcast.
	 */
	public static final String PARAM_PROVISIONING_RESULT = "provisioning_result";
	/**
	 * Extra read in onCreate to pick the service to show, and written back into the result intent
	 * when the user leaves with back.
	 */
	public static final String SERVICE_ID = "service_id";
	public static final String SERVICE_DESC = "service_desc";
	public static final String PRIORITY = "priority";
	
	public final short MAIN_CARD_PRIORITY = 1;
	public final short VOLATILE_PRIORITY = 0;
	public final short NORMAL_PRIORITY = 100;
	
	/**
	 * Deletion goes ahead only when the activity started with DELETE_REQUEST_CODE returns
	 * RESULT_OK with DELETE_RESULT equal to "01". "02", any other value or a missing extra leaves
	 * the service untouched.
	 */
	public static final String DELETE_RESULT = "result";
	public static final String DELETE_RESULT_SUCCESS = "01";
	public static final String DELETE_RESULT_FAIL = "02";
	public static final int DELETE_REQUEST_CODE = 2;
	
	/**
	 * These values share the switch on currentDialgFlag with the Variables update flags, so they
	 * must differ from those constants, or the switch stops compiling.
	 */
	private final int FLAG_OPTIONAL_DOWN_SP_APP = 1;
	private final int FLAG_OPTIONAL_EXCUTE_APP = 2;
	
    /**
     * Set by showNoticeOneBtnDialog and read by the one-button listener. Killing the process takes
     * precedence over finishing, and each flag is reset before it is acted on.
     */
    private boolean isNeedFinish = false;
    private boolean isNeedKillProcess = false;
	/**
	 * Records which question the latest two-button or update dialog asks, so the shared listener
	 * knows what its buttons mean. Each show overwrites it, so only the newest dialog's flag
	 * counts.
	 */
	private int currentDialgFlag = 0;
	
	private TitleBarView titleBarView;
	private WebView webviewDescription;
	private TextView callCenter;
	private ImageView detailImageView;
	
	/**
	 * Each instance of this activity keeps its own value. The OTA listener reads it when a result
	 * arrives, and the receiver's local variable of the same name hides it.
	 */
	private String serviceId;
	private Button mTopUp;
	private RelativeLayout userGuide;
	private RelativeLayout merchantList;
	private WalletManager walletManager;
	private SPServiceManager spServiceManager;
	private SpService spService;
	private SettingManager settingManager;
	
	private TitlePopup titlePopup;
	
	private Dialogs.NoticeUpdateDialog noticeUpdateDialog;
	private Dialogs.NoticeTwoBtnDialog noticeTwoBtnDialog;
	private Dialogs.NoticeOneBtnDialog noticeOneBtnDialog;


    /**
     * Last InfoDialogFragment shown; doPositiveClick dismisses it before acting on the flag.
     */
    private DialogFragment infoDialog;
    
    private ImageLoader imageLoader;
    /**
     * Written on the background thread by GetDetailTast and read in its onPostExecute;
     * onPreExecute clears the list so a rerun does not duplicate events.
     */
    private EventListResult eventListResult;
	private List<Event> eventList = new ArrayList<Event>();
	private LinearLayout mCarouselContainer;
	//一屏显示的轮播图片数
	private static final float INITIAL_ITEMS_COUNT = 3.5f;
	/**
	 * Side length in pixels of each square carousel image. It stays 0 until onResume computes it
	 * from the screen width.
	 */
	private int imageWidth = 0;
	
	/**
	 * Each of the seven callbacks, whether success or any failure, ends in displayHome. Once the
	 * inbox sync starts after a delete, the screen therefore always leaves for the main activity.
	 */
	private SyncDataListener syncDataListener = new SyncDataListener(){

		@Override
		public void onFinishedSync() {
			Log.e(TAG, "syncDataListener onFinishedSync");
			displayHome();
		}

		@Override
		public void onNoNetwork() {
			displayHome();
		}

		@Override
		public void onNoResponse() {
			displayHome();
		}

		@Override
		public void onNoAuthorized() {
			displayHome();
		}

		@Override
		public void onSessionTimeOut() {
			displayHome();
		}

		@Override
		public void onNoSE() {
			displayHome();
		}

		@Override
		public void onFailed(int errorCode, String errorMsg) {
			displayHome();
		}
		
	};
	
	/**
	 * Listener of the one-button notice. Positive dismisses it, then kills the process if flagged,
	 * or else finishes if flagged; with neither flag it only closes. The negative callback has
	 * nothing to do because the dialog has one button.
	 */
	private NoticeDialogListener noticeDialogListener = new NoticeDialogListener(){
    	 @Override
         public void onPositiveClick() {
             if(noticeOneBtnDialog!=null)
		    	 noticeOneBtnDialog.dismiss();
	    	 if(isNeedKillProcess){
	    		 isNeedKillProcess = false;
	    			android.os.Process.killProcess(android.os.Process.myPid()); //获取PID 
	    	 }else if(isNeedFinish){
	    		 isNeedFinish = false;
	    		 finish();
	    	 }
         }
         @Override
         public void onNegativeClick() {
         }
    };
	/**
	 * Shared by the two-button and the update dialogs, so both are dismissed whichever one is
	 * showing. The positive button then installs the app for the download and both update flags,
	 * and launches ".MainActivity" for the execute flag.
	 */
	private NoticeDialogListener noticeTwoBtnDialogListener = new NoticeDialogListener(){
    	 @Override
         public void onPositiveClick() {
    		 if(noticeTwoBtnDialog!=null)
			    	 noticeTwoBtnDialog.dismiss();
    		 if(noticeUpdateDialog!=null)
    			 noticeUpdateDialog.dismiss();
	    	    switch (currentDialgFlag) {
				case FLAG_OPTIONAL_DOWN_SP_APP:
					InstallUpdateApp();
					break;
				case FLAG_OPTIONAL_EXCUTE_APP:
					excuteApp(".MainActivity");
					break;
				case Variables.FLAG_MANDATORY_UPDATE_TOPUP_APP:
					InstallUpdateApp();
					break;
				case Variables.FLAG_OPTIONAL_UPDATE_TOPUP_APP:
					InstallUpdateApp();
					break;
				default:
					break;
				}
         }
         // On the negative button only an optional update goes on to launch the installed version.
         // A mandatory update, a declined download or a declined launch just closes.
         @Override
         public void onNegativeClick() {
     		 if(noticeTwoBtnDialog!=null)
			    	 noticeTwoBtnDialog.dismiss();
     		 if(noticeUpdateDialog!=null)
    			 noticeUpdateDialog.dismiss();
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
	 * Handles install progress broadcasts from the wallet framework. Every broadcast dismisses the
	 * progress dialog first, even one about another service.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			dismissProgressDialog();
			String actionName = intent.getAction();
			String packageName = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_PACKACE_NAME");
			String serviceId = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_APP_ID");
			Log.d(TAG, "actionName>>>>>>>>>>>>" + actionName + ">>packageName>>>>>>>>>>>>" + packageName);
			Log.d(TAG, "spServiceID>>>>>>" + spService.getServiceId());
			
			// A broadcast concerns this screen when either its package name or its service id
			// matches the current service; one match is enough.
			if((packageName != null && packageName.equals(spService.getAppPackageName()))
					||(serviceId != null && serviceId.equals(spService.getServiceId()))){
				// The installed action with "success" asks whether to open the app now. Any other
				// result, including a missing extra, shows a failure notice that finishes the
				// activity on confirm.
				if(actionName.equals("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION")){
					String result = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT");
					
					if(result != null && result.equals("success")){
						Log.d(TAG, "receiver>>>>success");
						showNoticeTwoBtnDialog(getString(R.string.dialog_button_name_confirm), getString(R.string.dialog_button_name_remove)
								, "", getString(R.string.dialog_content_5), FLAG_OPTIONAL_EXCUTE_APP);
					}else{
						showNoticeOneBtnDialog(getString(R.string.dialog_content_4), true, false);
					}
				}
				else if(actionName.equals("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION")){
					String result = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT");
					if(result != null && result.equals("fail")){
						showNoticeOneBtnDialog(getString(R.string.dialog_content_4), true, false);
					}
				}
			}
			
		}
		
	};
	
	/**
	 * Set as the OtaProxy listener in callOtaProxy just before the terminate call. Code 0 removes
	 * the service locally. Codes -1, -2, -4 and -5 open an info dialog whose OK sends the user
	 * home, and any other code is ignored.
	 */
	private OtaResponseListener otaResponseListener = new OtaResponseListener(){

		@Override
		public void onReceivedMessage(String message, int resultCode) {
			Log.d(TAG, "onReveivedMessage>>>>>>>>>" + message);

			switch (resultCode) {
			case 0:
				hadleOtaResult(serviceId, 0);
				break;
			case -1:
				// The OTA message is passed as the dialog's serviceId argument, which
				// doPositiveClick does not use for these negative flags.
				showInfoDialog(R.string.ota_delete_fail, -1, message);
				break;
			case -2:
				showInfoDialog(R.string.ota_delete_fail, -2, message);
				break;
			case -4:
				showInfoDialog(R.string.ota_delete_fail, -4, message);
				break;
			case -5:
				showInfoDialog(R.string.ota_delete_fail, -5, message);
				break;
			default:
				break;
			}
		}

		@Override
		public void onChangedProvisioningStatus(String message, int status) {
			Log.d(TAG , "OTAPROXY>>onChanged>>>>>>>" + message + "arg1:" + status);
			switch(status){
			default:
				return;
			}
		}
		
	};
	
	/**
	 * The order matters: init must find the views, and imageLoader, spServiceManager and serviceId
	 * must be set before showDetailView and showServiceDetail use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eticket_detail);
		application.addActivity(YSLDetailActivity.this);
		init();
		walletManager = application.getWalletManager();
		settingManager = application.getSettingManager();
		
		initPopUpView();
		imageLoader = application.getImageLoader();
		
		spServiceManager = application.getSpServiceManager();
		// The same id drives the service lookup here and the event fetch in GetDetailTast, which
		// reads the field.
		serviceId = getIntent().getStringExtra(SERVICE_ID);
		spService = getSpServiceDetail(serviceId);
		showDetailView();
		showServiceDetail(spService);
		setSessionOutListener();
		// The receiver is registered only after spService is set, because onReceive dereferences
		// it for each broadcast.
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION");
		filter.addAction("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION");
		registerReceiver(receiver, filter);
	}
	@Override
	protected void onPause() {
		super.onPause();
		
	}
	
	/**
	 * Recomputes the carousel image size on each resume from the current display width. For
	 * example, 1080 px / 3.5 = 308.57, cast down to 308 px per square image.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume>>>>>>");
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		imageWidth = (int) (displayMetrics.widthPixels / INITIAL_ITEMS_COUNT);
	}
	
	/**
	 * Results with any other request code, a non-OK result code or a null intent are ignored, so
	 * the service stays as it was.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e(TAG,"resultCode is : "+ resultCode + " , intent is : ");
		if(data==null) Log.e(TAG," , intent is : null");
		if (requestCode == DELETE_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
			if (DELETE_RESULT_SUCCESS.equals(data.getStringExtra(DELETE_RESULT))) {
				Log.e(TAG," , intent is : " +data.getStringExtra(DELETE_RESULT) );
				onActivityResultOK();
			}
		}
	}
	
	/**
	 * Entered from a successful delete activity result or from the OK of DeleteInfoDialogFragment.
	 * If this service is the main app, the main-app setting is cleared. The local state is set to
	 * 18 and saved, and the card is deactivated through the CRS manager. OTA termination follows
	 * whether deactivation fails or succeeds. The progress dialog cannot be cancelled, so the user
	 * waits for the outcome.
	 */
	final void onActivityResultOK(){
		showProgressDialog(this, getString(R.string.progress_deleting));
		mProgressDialog.setCancelable(false);
		Log.d(TAG, "before setting MainApp");
		if (spServiceManager.getMainApp() != null
				&& spServiceManager.getMainApp().getServiceId()
						.equals(serviceId)) {
			settingManager.remove("MAIN_APP_KEY");
		}

		spService.setServiceSubscriptionState((short) 18);
		int updateResult = spServiceManager.updateAppletState(spService);
		Log.d(TAG, "修改一个状态>>>>>>>>>>>>" + updateResult);
		application.getSEManager().getCrsManager().deActivate(new CRSResultCallback(){

			@Override
			public void onFail(Object info) {
				callOtaProxy(spService);
			}

			@Override
			public void onSuccess() {
				callOtaProxy(spService);
			}
			
		}, spService);
	}
	
	/**
	 * The listener is registered before the thread starts, so the result is reported to this
	 * activity. OtaProxy.excute runs on a new thread instead of the UI thread, with the service's
	 * id and version.
	 */
	private void callOtaProxy(final SpService spService){
		OtaProxy.setListener(otaResponseListener);
		new Thread(new Runnable(){

			@Override
			public void run() {
				OtaProxy.excute(YSLDetailActivity.this, "TerminateService", "", spService.getServiceId() , 
						spService.getServiceVersion() ,"0", null,  "https://ota.example:8643/ota/service/seram");
				Log.d(TAG , "OtaProxyParam>>>>>>>>>>>"
						+ "serviceId:" + spService.getServiceId() + ">>" 
						+"serviceVersion:" + spService.getServiceVersion() + "URL:https://ota.example:8643/ota/service/seram");
			}
			
		}).start();
	}
	
	/**
	 * Pairs with registerReceiver in onCreate; without it the receiver would outlive the activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	
	/**
	 * The back key sets the same result as onBackClicked, putting the service id in a RESULT_OK
	 * intent before finishing.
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
	 * Looks up the views and wires their listeners; it must run after setContentView.
	 */
	private void init(){
		titleBarView = (TitleBarView) findViewById(R.id.titlebar_view);
		titleBarView.setEventListener(this);
		titleBarView.showInbox(false);
		titleBarView.setTitle(getString(R.string.service_card_detail_title));
		webviewDescription = (WebView) findViewById(R.id.webview_service_detail_desc);
		callCenter = (TextView) findViewById(R.id.call_center);
		detailImageView = (ImageView) findViewById(R.id.imageview_service_detail_image);
		mTopUp = (Button) findViewById(R.id.button_service_detail_top_up);
		mTopUp.setOnClickListener(onClickListener);
		Drawable lineTop = (Drawable) findViewById(R.id.button_service_detail_guide).getBackground();//设置排线
		Drawable lineBottom = (Drawable) findViewById(R.id.button_service_detail_merchant_list).getBackground();
		// Drawable alpha runs from 0 to 255, so 40 draws the divider backgrounds at about 16%
		// opacity.
		lineTop.setAlpha(40);
		lineBottom.setAlpha(40);
		userGuide = (RelativeLayout) findViewById(R.id.button_service_detail_guide);
		// Opens the guide page with the service's help URL; showDetailView makes this row visible
		// only when that URL is non-empty.
		userGuide.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(YSLDetailActivity.this , ServiceGuideActivity.class);
				intent.putExtra("user_guide_url", spService.getHelpUrl());
				startActivity(intent);
			}
			
		});
		merchantList = (RelativeLayout) findViewById(R.id.button_service_detail_merchant_list);
		// Opens the merchant list for this service, passing its id.
		merchantList.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(YSLDetailActivity.this , MerchantListActivity.class);
				intent.putExtra("service_detail_merchant_list_service_id", spService.getServiceId());
				startActivity(intent);
			}
			
		});
		mCarouselContainer = (LinearLayout) findViewById(R.id.carousel);
	}
	
	/**
	 * Shows the more button that opens the delete popup, and loads the detail image asynchronously
	 * through the image loader.
	 */
	public void showDetailView(){
		titleBarView.showMore(true);
		imageLoader.displayImage(spService.getAppDetailImageUrl(), detailImageView);
		// A null or empty help URL leaves the guide row's visibility as the layout sets it.
		if(spService.getHelpUrl() != null && !"".equals(spService.getHelpUrl())){
			userGuide.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Only flag 0 acts: the local record is removed first, then the inbox sync starts, and its
	 * listener ends in displayHome.
	 */
	private void hadleOtaResult(String serviceId , int resultFlag){
		
		if(resultFlag == 0){
			spServiceManager.deleteSpservice(serviceId);
			walletManager.syncInbox(syncDataListener);
		}
		
	}
	
	/**
	 * Chooses the action for both the MainActivity intent and the broadcast extra. With no
	 * services left, or a null list, it is the normal-card action. If any service is in state 16
	 * in the "Payments" category while no main app is set, it is the main-card action; otherwise
	 * the normal one. SINGLE_TOP with CLEAR_TOP reuses an existing MainActivity and clears
	 * activities above it, and this activity then finishes.
	 */
	public void displayHome() {
		Log.e(TAG, "displayHome in");
		Intent intent = new Intent(this , MainActivity.class);
		Intent intent_home = new Intent();
		boolean isPaymentCard = false;
		List<SpService> spList = application.getSpServiceManager().getMySpAppList("ALL", (byte) 3);	
		if(spList ==null || spList.size() ==0){
			intent.setAction("cn.sysavex.wallet.sp_delete_normal_card");
			intent_home.putExtra(PARAM_PROVISIONING_RESULT, "cn.sysavex.wallet.sp_delete_normal_card");
		}else{
			// The loop variable hides the spService field, and the search stops at the first
			// payment service in state 16.
			for(SpService spService : spList){
				if(spService.getServiceSubscriptionState() == 16 
						&& spService.getServiceCategoryId().equalsIgnoreCase("Payments")){
					isPaymentCard = true;
					break;
				}
			}
			if(isPaymentCard && spServiceManager.getMainApp() == null){
				intent.setAction("cn.sysavex.wallet.sp_delete_main_card");
				intent_home.putExtra(PARAM_PROVISIONING_RESULT, "cn.sysavex.wallet.sp_delete_main_card");
			}else{
				intent.setAction("cn.sysavex.wallet.sp_delete_normal_card");
				intent_home.putExtra(PARAM_PROVISIONING_RESULT, "cn.sysavex.wallet.sp_delete_normal_card");
			}
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		dismissProgressDialog();
		startActivity(intent);
		intent_home.setAction("applyAppletFromUP");
		sendBroadcast(intent_home);
		
		Log.e(TAG, "displayHome out");
		this.finish();
	}
	
	/**
	 * Looks up the service through the application's manager, passing 11 as the second argument.
	 */
	private SpService getSpServiceDetail(String serviceId) {
		
		return application.getSpServiceManager().searchMySpApp(
				serviceId, 11);
	}

	/**
	 * Encoding the HTML as base64 hands WebView.loadData the exact UTF-8 bytes, so characters such
	 * as '#' or '%' in the description need no escaping. UTF-8 is a charset every Java platform
	 * must support, so the catch is not reached in practice.
	 */
	private void showServiceDetail(SpService spService) {
		String data = spService.getServiceDesc();
		String base64 = null;
		try {
			base64 = Base64.encodeToString(data.getBytes("UTF-8"),
					      Base64.DEFAULT);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		webviewDescription.loadData(base64, "text/html; charset=utf-8", "base64");
		// The call-center line is the localized label, two spaces, then the service's phone
		// number.
		callCenter.setText(new StringBuilder(getString(R.string.call_center))
				.append("  ").append(spService.getCallCenterTel()).toString());
		mTopUp.setText("开 始 体 验");
		mTopUp.setVisibility(View.VISIBLE);
		
	    // Starts the event fetch; its onPreExecute shows the loading dialog and clears the
	    // carousel.
	    new GetDetailTast().execute(null,null,null);
	}
	
	/**
	 * Returns the service id in a RESULT_OK intent so the caller knows which service was shown.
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

	/**
	 * Anchors the delete popup built in initPopUpView at the clicked view.
	 */
	@Override
	public void onMoreClicked(View v) {
		titlePopup.show(v);
	}

	@Override
	public void onRefreshClicked(View v) {
		
	}

	@Override
	public void onRegionClicked(View v) {
		
	}
	/**
	 * Used by both dialog fragments to inflate their layouts through the hosting activity.
	 */
	@Override
	public LayoutInflater getInflater() {
		return application.getInflater();
	}
	
	/**
	 * Adds exactly one item, so position 0 in onItemClick is the delete entry; adding items ahead
	 * of it would shift that index.
	 */
	private void initPopUpView() {
		titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		titlePopup.addAction(new ActionItem(this, getString(R.string.service_detail_popup_delete),
				R.drawable.delete_icon));
		titlePopup.setItemOnClickListener(this);
	}
	
	/**
	 * Called from the OK button of InfoDialogFragment. Flag 0 removes the service and syncs. Flags
	 * -1, -2, -4 and -5 reopen HomeActivity with the normal-card delete action and finish. Flag
	 * 999, used for "cannot find" notices, only closes the dialog.
	 */
	final void doPositiveClick(int flag , String serviceId){
		if (infoDialog != null) {
			infoDialog.dismiss();
		}
		if(flag == 0){
			hadleOtaResult(serviceId, flag);
		}
		else if(flag == -1
				|| flag == -2
				|| flag == -4
				|| flag == -5){
			Intent intent = new Intent(this , HomeActivity.class);
			intent.setAction("cn.sysavex.wallet.sp_delete_normal_card");
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			Log.d(TAG, "离开时的状态>>>>>>" + spService.getAppState());
			this.finish();
		}
	}
	
	/**
	 * Deletion goes through a delete activity only when registration is needed ("Y", any case).
	 * When the device-app flag is exactly "Y", that activity lives in the installed companion app
	 * and is addressed by package plus ".DeleteProvisionActivity"; if it is missing, a 999 notice
	 * only closes. Otherwise the class is loaded from this app's class path, and a missing class
	 * shows the plugin notice and stops. Both paths pass AppID and AID and expect
	 * DELETE_REQUEST_CODE back. Without registration, a confirm dialog calls onActivityResultOK
	 * directly.
	 */
	private void doDeletePositiveClick(){
		if (spService.getRegistrationNeedYn().equalsIgnoreCase("Y")) {
			if (spService != null && spService.getSpDeviceAppUseYn().equals("Y")) {
				Log.e(TAG, "go delete");
				Intent i;
				try {
					i = new Intent();
					ComponentName com = new ComponentName(
							spService.getAppPackageName(),
							spService.getAppPackageName()
									+ ".DeleteProvisionActivity");
					i.setComponent(com);
					i.putExtra("AppID", spService.getServiceId());
					i.putExtra("AID", spService.getAppletAid());
					startActivityForResult(i, DELETE_REQUEST_CODE);
				} catch (ActivityNotFoundException e1) {
					showInfoDialog(R.string.can_not_find, 999, "");
					e1.printStackTrace();
				}
			}else{
				Class deleteClass;
				try {
					deleteClass = Class.forName(spService.getAppPackageName()
							+ ".DeleteProvisionActivity");
				} catch (ClassNotFoundException e) {
					showInfoDialog(R.string.can_not_find_plugin, 999, "");
					e.printStackTrace();
					return;
				}
				
				Intent intent = new Intent(this, deleteClass);
				intent.putExtra("AppID", spService.getServiceId());
				intent.putExtra("AID", spService.getAppletAid());
				Log.d(TAG, "传递的AppID" + spService.getServiceId());
				Log.d(TAG , "传递的AID"+ spService.getAppletAid());
				startActivityForResult(intent, DELETE_REQUEST_CODE);
			}
		} else {
			Log.d(TAG, "donot need Registration>>>>");
			showDeleteInfoDialog(R.string.service_detail_delete_info);
		}
	}
	
	/**
	 * The downloading dialog stays up until a broadcast reaches the receiver, which dismisses it.
	 * A DiskNotReadyException dismisses it at once and shows a notice that finishes the activity
	 * on confirm.
	 */
	private void InstallUpdateApp(){
		try {
			showProgressDialog(YSLDetailActivity.this, getString(R.string.progress_downloading));
			walletManager.requestInstallUpdateApp(this, spService.getAppDownloadUrl(), serviceId);
		} catch (DiskNotReadyException e) {
			dismissProgressDialog();
			showNoticeOneBtnDialog(getString(R.string.no_sdkard), true, false);
			e.printStackTrace();
		}
	}
	
	/**
	 * The applet AID is stored on the application first. When the device-app flag is "Y" and the
	 * AID equals the literal below, the installed companion app must also request the wallet
	 * permission string; if it is not installed or lacks that permission, a download is offered.
	 * Otherwise, when isNeedUpgrade reports true, an update dialog opens, mandatory if the
	 * mandatory flag is exactly "Y" and optional if not, and with no upgrade ".MainActivity" is
	 * launched. Any other AID skips the permission check.
	 */
	private void doTopUp() {
		
		application.setAid(HexString.hexStringToBytes(spService
				.getAppletAid()));
		if (spService != null  && spService.getSpDeviceAppUseYn().equals("Y")) {
			if (spService.getAppletAid().equals(
					"F0000000000191452F020E0100000081")) {
				try {
					PackageInfo packageInfo = getPackageManager()
							.getPackageInfo(
									spService.getAppPackageName(),
									PackageManager.GET_PERMISSIONS);
					boolean hasPermission = false;
					if (packageInfo.requestedPermissions != null)
					for (String permission : packageInfo.requestedPermissions) {
						Log.d(TAG, "QuNar>>Permission>>>>>>:" + permission);
						if (permission
								.equals("cn.sysavex.wallet.WalLetPermiSiOn")) {
							hasPermission = true;
							break;
						}
					}
					if (hasPermission) {
						if (isNeedUpgrade(spService.getAppPackageName() , spService.getAppVersionName())) {
							if(spService.getUpdateMandatoryYn().equals("Y")){
								showNoticeUpdateDialog(getString(R.string.dialog_button_name_confirm), getString(R.string.dialog_button_name_remove)
										, spService.getAppVersionName() , spService.getAppversionDesc(), Variables.FLAG_MANDATORY_UPDATE_TOPUP_APP);
							}else{
								showNoticeUpdateDialog(getString(R.string.dialog_button_name_confirm), getString(R.string.dialog_button_name_remove)
										, spService.getAppVersionName() , spService.getAppversionDesc(), Variables.FLAG_OPTIONAL_UPDATE_TOPUP_APP);
							}
						} else {
							excuteApp(".MainActivity");
						}
					} else {
						Log.d(TAG, "permission not matched>>>>>>");
						showNoticeTwoBtnDialog(getString(R.string.dialog_button_name_confirm), getString(R.string.dialog_button_name_remove)
								, "", getString(R.string.dialog_content_3), FLAG_OPTIONAL_DOWN_SP_APP);
					}
					
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					showNoticeTwoBtnDialog(getString(R.string.dialog_button_name_confirm), getString(R.string.dialog_button_name_remove)
							, "", getString(R.string.dialog_content_3), FLAG_OPTIONAL_DOWN_SP_APP);
				}
			} else {
				if (isNeedUpgrade(spService.getAppPackageName() , spService.getAppVersionName())) {
					if(spService.getUpdateMandatoryYn().equals("Y")){
						showNoticeUpdateDialog(getString(R.string.dialog_button_name_confirm), getString(R.string.dialog_button_name_remove)
								, spService.getAppVersionName() , spService.getAppversionDesc(), Variables.FLAG_MANDATORY_UPDATE_TOPUP_APP);
					}else{
						showNoticeUpdateDialog(getString(R.string.dialog_button_name_confirm), getString(R.string.dialog_button_name_remove)
								, spService.getAppVersionName() , spService.getAppversionDesc(), Variables.FLAG_OPTIONAL_UPDATE_TOPUP_APP);
					}
				} else {
					excuteApp(".MainActivity");
				}
			}
	
		} else {
			// When the device-app flag is not "Y", the service runs as a class inside this app:
			// its MainActivity is started directly with AppID and AID, and no result is expected.
			Class mainClass;
			try {
				mainClass = Class.forName(spService.getAppPackageName()
						+ ".MainActivity");
			} catch (ClassNotFoundException e) {
				showInfoDialog(R.string.can_not_find_plugin, 999, "");
				return;
			}

			Intent intent = new Intent(this, mainClass);
			intent.putExtra("AppID", spService.getServiceId());
			Log.d(TAG , "AppID>>>>>>>>>>>>>>>>>>" +  spService.getServiceId());
			intent.putExtra("AID", spService.getAppletAid());
			
			startActivity(intent);
		}
	
	}
	
	/**
	 * If the app is not installed, a download is offered. Not being registered shows a notice
	 * whose button only closes it.
	 */
	private void excuteApp(String activityName){
		try {
			walletManager.executeApp(spService, activityName);
		} catch (SpNotInstalledException e) {
			showNoticeTwoBtnDialog(getString(R.string.dialog_button_name_confirm), getString(R.string.dialog_button_name_remove)
					, "", getString(R.string.dialog_content_3), FLAG_OPTIONAL_DOWN_SP_APP);
			e.printStackTrace();
		} catch (SpNotRegisteredException e) {
			showInfoDialog(R.string.can_not_find, 999, "");
			e.printStackTrace();
		}
	}
	
	/**
	 * Skipped while the activity is finishing. The dialog cannot be cancelled, so only its buttons
	 * close it. commitAllowingStateLoss lets it be shown after the state has been saved without
	 * throwing IllegalStateException. Every dialog in this activity uses the same tag.
	 */
	private void showNoticeUpdateDialog(String btn1 , String btn2 , String title , String content , int flag){
		if (!isFinishing()) {
			currentDialgFlag = flag;
			noticeUpdateDialog = Dialogs.NoticeUpdateDialog
					.newInstance(btn1, btn2, title , content);
			noticeUpdateDialog.setNoticeDialogListener(noticeTwoBtnDialogListener);
			noticeUpdateDialog.setCancelable(false);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.add(noticeUpdateDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}
	
	/**
	 * Also skipped once the fragment manager is destroyed. The flag and the string travel in the
	 * fragment's arguments and come back to doPositiveClick.
	 */
	private void showInfoDialog(int string , int flag , String serviceId) {
		if (!isFinishing() && !getSupportFragmentManager().isDestroyed()) {
			infoDialog = InfoDialogFragment.newInstance(string , flag , serviceId);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.add(infoDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}
	
	 DialogFragment deleteInfoDialog;
	
	/**
	 * The instance is kept in deleteInfoDialog so the fragment's buttons can dismiss it through
	 * the activity.
	 */
	private void showDeleteInfoDialog(int string) {
		if (!isFinishing()) {
			deleteInfoDialog = DeleteInfoDialogFragment.newInstance(string);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.add(deleteInfoDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}
	
	/**
	 * Stores the flag before showing, so the shared listener reads it when a button is pressed.
	 */
	private void showNoticeTwoBtnDialog(String btn1 , String btn2, String title, String content, int flag) {
		if (!isFinishing()) {
			currentDialgFlag = flag;
			noticeTwoBtnDialog = Dialogs.NoticeTwoBtnDialog
					.newInstance(btn1, btn2, title, content);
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
	 * The finish and kill flags are stored before showing, and the listener applies them on
	 * confirm.
	 */
	private void showNoticeOneBtnDialog(String msg, boolean isFinish , boolean isKillProcess) {
		if (!isFinishing()) {
			isNeedFinish = isFinish;
			isNeedKillProcess = isKillProcess;
			noticeOneBtnDialog = Dialogs.NoticeOneBtnDialog
					.newInstance(getString(R.string.dialog_button_name_confirm), "", msg);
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
	 * Returns early when Utils.isFastDoubleClick reports true, so a rapid second tap does not run
	 * doTopUp again.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(Utils.isFastDoubleClick()){
				return ;
			}
			switch (v.getId()) {
			case R.id.button_service_detail_top_up:
				doTopUp();
				break;
			}
		}
	};
	
	 /**
	  * The AID is stored on the application before deletion, just as doTopUp does before
	  * launching.
	  */
	 @Override
	    public void onItemClick(ActionItem item, int position) {
			switch (position) {
			case 0:// Delete
				application.setAid(HexString.hexStringToBytes(spService.getAppletAid()));
				doDeletePositiveClick();
				break;
			default:
				break;
			}
		}
	 
	 /**
	  * Reads its message, flag and string from the fragment arguments, so the values survive if
	  * the fragment is recreated.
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
	         
	         // The inflated one-button layout replaces the dialog's content after show(), and its
	         // OK hands the flag back to doPositiveClick.
	         View view = ((YSLDetailActivity) getActivity()).getInflater().inflate(
				            R.layout.dialog_notice_with_one_button, null,
				            false);
	         TextView dialogContent = (TextView)view.findViewById(R.id.dialog_content);
	         dialogContent.setText(msg);
	         
	         Button dialogOK = (Button) view.findViewById(R.id.button_dialog_ok);

	         dialogOK.setOnClickListener(new View.OnClickListener() {

				@Override
	             public void onClick(View v){
					//用处理的结果来处理相应的操作
					((YSLDetailActivity) getActivity()).doPositiveClick(flag, serviceId);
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
	  * The OK button dismisses the dialog and starts deletion through onActivityResultOK; cancel
	  * only dismisses.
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
	         
	         View view = ((YSLDetailActivity) getActivity()).getInflater().inflate(
				            R.layout.dialog_notice_with_two_button, null,
				            false);
	         TextView dialogContent = (TextView)view.findViewById(R.id.dialog_content);
	         dialogContent.setText(msg);
	         
	         Button dialogOK = (Button) view.findViewById(R.id.button_dialog_update_ok);
	         Button dialogCancel = (Button) view.findViewById(R.id.button_dialog_cancel);
	         
	         dialogOK.setOnClickListener(new View.OnClickListener() {

				@Override
	             public void onClick(View v){
					if (((YSLDetailActivity) getActivity()).deleteInfoDialog != null) {
						((YSLDetailActivity) getActivity()).deleteInfoDialog.dismiss();
					}
					((YSLDetailActivity) getActivity()).onActivityResultOK();
				}
			});
	         
	         dialogCancel.setOnClickListener(new View.OnClickListener() {

				@Override
	             public void onClick(View v){
					if (((YSLDetailActivity) getActivity()).deleteInfoDialog != null) {
						((YSLDetailActivity) getActivity()).deleteInfoDialog.dismiss();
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
	  * onPreExecute runs on the UI thread and clears both the carousel and the list.
	  * doInBackground adds events only when the result code is 0, and any exception leaves the
	  * list empty. onPostExecute then builds one square image per event and dismisses the progress
	  * dialog in every case.
	  */
	 private class GetDetailTast extends AsyncTask<String, String, String>{
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showProgressDialog(YSLDetailActivity.this ,getString(R.string.progress_loading));
				mCarouselContainer.removeAllViews();
				eventList.clear();
			}

			@Override
			protected String doInBackground(String... params) {
				try {
					eventListResult = spServiceManager.getServiceDetailNewEvent(serviceId);
					if(eventListResult !=null && eventListResult.getResult().getCode()==0){
						eventList.addAll(eventListResult.getEvent());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}			
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				if(eventList!=null&&eventList.size()>0){
					for(int i=0;i<eventList.size();i++){
						 ImageView imageItem = new ImageView(YSLDetailActivity.this);
						 final Event eventItem = eventList.get(i);
						 imageLoader.displayImage(eventItem.getIconImageUrl(), imageItem);
						 // Each image is imageWidth square with a 5 dp right margin. For example,
						 // a 1080 px wide 480 dpi screen gives 308 px images 15 px apart.
						 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, imageWidth);
						 params.setMargins(0, 0, convertDpToPixel(5), 0);
						 imageItem.setLayoutParams(params);
						 // A tap opens EventDetailActivity with that event's id, name and province
						 // code; eventItem is final so the listener captures this loop iteration's
						 // event.
						 imageItem.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								String enentId = eventItem.getEventId();
								String eventName = eventItem.getEventName();
								String provinceCd = eventItem.getProvinceCd();
								Intent intent = new Intent(YSLDetailActivity.this , EventDetailActivity.class);
								intent.putExtra("event_id", enentId);
								intent.putExtra("event_name", eventName);
								intent.putExtra("event_regname", provinceCd);
								startActivity(intent);
							}
						});
						 mCarouselContainer.addView(imageItem);
																
					  }				 
				}  
				Log.e(TAG ,"datail task dpd");
				dismissProgressDialog();
			}
		}
	 /**
	  * Pixels per dp use floating-point division, and the result is rounded. For example, 480 dpi
	  * gives 480 / 160 = 3, so 5 dp becomes 15 px; 240 dpi gives 1.5, so 5 dp becomes 8 px; 120
	  * dpi gives 0.75, so 5 dp becomes 4 px.
	  */
	 public int convertDpToPixel(int dp){

			DisplayMetrics displayMetrics = new DisplayMetrics();

			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

			int px = Math.round(dp * (displayMetrics.densityDpi / 160f));

			return px;

			}
}
