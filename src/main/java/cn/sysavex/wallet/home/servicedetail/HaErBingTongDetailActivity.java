/*
 * Shows the detail screen for one stored service card and runs its manage, install and delete
 * flows. onCreate looks the service up by the ID in the launching intent, and each onResume starts
 * GetDetailTast, which reads events, card number and balance off the main thread and then fills
 * the views. The manage button leads through install or update prompts to launching the service's
 * plugin app. The delete popup item starts the plugin's DeleteProvisionActivity; a success result
 * marks the service, deactivates it and sends TerminateService through OtaProxy, and every OTA
 * outcome the listener handles ends on the home screen. Dialog choices travel through shared
 * fields: currentDialgFlag, isNeedFinish and isNeedKillProcess are set when a dialog is shown and
 * read when its button is pressed.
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
 * Implements both listener interfaces, so title bar buttons and the popup's delete item call
 * straight back into this activity.
 */
public class HaErBingTongDetailActivity extends BaseActivity implements
		TitleBarView.OnTitleBarEventListener, TitlePopup.OnPopupItemOnClickListener {
	private static final String TAG = "HaErBingTongDetailActivity";
	
	/**
	 * The delete provisioning activity returns its outcome under this key; onActivityResult starts
	 * deletion only for DELETE_RESULT_SUCCESS and ignores any other value.
	 */
	public static final String DELETE_RESULT = "result";
	public static final String DELETE_RESULT_SUCCESS = "01";
	public static final String DELETE_RESULT_FAIL = "02";
	public static final String PRIORITY = "priority";
	public static final String SERVICE_DESC = "service_desc";
	/**
	 * The same key reads the service ID in onCreate and returns it to the caller on back.
	 */
	public static final String SERVICE_ID = "service_id";

	/**
	 * Ties the DeleteProvisionActivity launch in doDeletePositiveClick to its result in
	 * onActivityResult.
	 */
	public static final int DELETE_REQUEST_CODE = 2;

	// view
	private TitleBarView titleBarView;

	// min view
	private Button serviceManagementBtn;
	private ImageView detailImageView;
	private TextView cardNumberTextView;
	private TextView balanceTextView;
	private WebView webviewDescription;
	private TextView callCenter;
	private RelativeLayout userGuide, merchantList;
	private LinearLayout mCarouselContainer;
	
	// data
	public final short MAIN_CARD_PRIORITY =1;
	public final short VOLATILE_PRIORITY =0;
	public final short NORMAL_PRIORITY =100;
	/**
	 * Dialog flag for the prompt shown when executeApp reports the plugin not installed; its
	 * positive button starts the download.
	 */
	private final int FLAG_OPTIONAL_DOWN_SP_APP =1;
	private ImageLoader imageLoader;
	/**
	 * isDownLoading is set before an install request and stops onResume from reloading details
	 * while it is pending. The install broadcast receiver and onActivityResult clear it.
	 */
	private boolean isNeedFinish = false, isDownLoading = false;
	private boolean isNeedKillProcess = false;
	/**
	 * Records which two-button or update prompt is showing. The shared noticeTwoBtnDialogListener
	 * switches on it, so it must be set before the dialog appears, and a newer prompt overwrites
	 * it.
	 */
	private int currentDialgFlag = 0;
	/**
	 * otaResponseListener reads it when a delete result arrives. Each instance of this activity
	 * holds the ID its own onCreate read.
	 */
	private String serviceId;
	private SpService spService;
	/**
	 * Holds the balance in hundredths as read from the SE. If the read throws, the previous value
	 * stays, so the first load shows 0.00.
	 */
	private String balance = "0";
	private String cardNumber ="";
	private SEManager seManager;
	private SettingManager settingManager;
	private DialogFragment infoDialog;
	DialogFragment deleteInfoDialog;
	private Dialogs.NoticeUpdateDialog noticeUpdateDialog;
	private Dialogs.NoticeTwoBtnDialog noticeTwoBtnDialog;
	private Dialogs.NoticeOneBtnDialog noticeOneBtnDialog;
	/**
	 * serviceManage sets this to CLICKED_BTN_TOPUP. Until then, a successful install broadcast
	 * offers no prompt to launch the app.
	 */
	private int clickedBtn = 0;
	/**
	 * Touched only on the main thread, in onPreExecute and onPostExecute; the background step
	 * collects into the task's own list.
	 */
	private List<Event> eventList = new ArrayList<Event>();
	private EventListResult eventListResult;
	/**
	 * Side length of each square event icon, computed in onResume as screen width / 3.5. For
	 * example, 1080 px gives (int) 308.57 = 308 px, so about three and a half icons fit across.
	 */
	private int imageWidth = 0;
	private static final float INITIAL_ITEMS_COUNT = 3.5F;
	private WalletManager walletManager;
	private SPServiceManager spServiceManager;
	private TitlePopup titlePopup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_heb_tong_detail);
		application.addActivity(this);
		// init must run first, because it binds the views that the lines below and showDetailView
		// use.
		init();
		
		this.serviceManagementBtn.setText(getString(R.string.manage_yikatong));
		
		String version = Utils.getModelName();
		Log.d(TAG, "OMA version>>>>" + version);
        serviceManagementBtn.setVisibility(View.VISIBLE);

		walletManager = application.getWalletManager();
		seManager = application.getSEManager();
		settingManager = application.getSettingManager();
		initPopUpView();
		// imageLoader has to be assigned before showDetailView below, which uses it to load the
		// detail image.
		imageLoader = application.getImageLoader();
		spServiceManager = application.getSpServiceManager();
		Intent it = getIntent();
		serviceId = it.getStringExtra(SERVICE_ID);
		// Almost every handler dereferences this SpService, so the whole screen depends on this
		// lookup by the intent's ID.
		spService = getSpServiceDetail(serviceId);
		showDetailView();
		setSessionOutListener();
		// Listens for both install broadcasts for the lifetime of the activity; onDestroy
		// unregisters the same receiver.
		IntentFilter filter = new IntentFilter(
				"cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION");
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
		// While an install is pending, returning from the installer skips the reload; the
		// receiver's broadcast ends that state instead.
		if(!isDownLoading){
			showServiceDetail(spService);
		}
		
		// Setting imageWidth after execute is still in time: onPostExecute is posted to the main
		// thread, so it runs only after onResume returns.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.imageWidth = ((int) (dm.widthPixels / INITIAL_ITEMS_COUNT));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returning activity clears the pending-download state, whatever its request code.
		this.isDownLoading = false;
		if(requestCode == DELETE_REQUEST_CODE && resultCode == RESULT_OK ){
			if(data.getStringExtra(DELETE_RESULT).equals(DELETE_RESULT_SUCCESS))
				{
				showProgressDialog(this, getString(R.string.progress_deleting));
				mProgressDialog.setCancelable(false);
				// If the card being deleted is the main app, its MAIN_APP_KEY setting is removed
				// so no main app stays recorded for it.
				if(spServiceManager.getMainApp() != null && spServiceManager.getMainApp().getServiceId().equals(serviceId)){
					settingManager.remove("MAIN_APP_KEY");
				}
				// Stores subscription state 18 and persists it; the count returned by
				// updateAppletState is only logged.
				spService.setServiceSubscriptionState((short) 18);
				int i = spServiceManager.updateAppletState(spService);
				Log.d(TAG, "修改一个状态>>>>>>>>>>>>"+i);
				// Both callbacks go on to callOtaProxy, so the termination request is sent whether
				// or not deactivation succeeded. The non-cancelable progress dialog stays up until
				// otaResponseListener dismisses it.
				application.getSEManager().getCrsManager().deActivate(new CRSResultCallback() {
					@Override
					public void onSuccess() {
						callOtaProxy(spService);
					}
					@Override
					public void onFail(Object errorInfo) {
						callOtaProxy(spService);
					}
				}, spService);
			}
		}
	}
	
	/**
	 * Registers otaResponseListener first so the response to this request reaches it. The
	 * TerminateService call with the service ID and version then runs on a new thread, off the
	 * main thread.
	 */
	private void callOtaProxy(final SpService spService) {
		/* 1、设置响应监听  */
		OtaProxy.setListener(otaResponseListener);
		/* 2、发送删除请求 */
		new Thread(new Runnable() {
			@Override
			public void run() {
				OtaProxy.excute(HaErBingTongDetailActivity.this,
						"TerminateService", "",
						spService.getServiceId(), spService
								.getServiceVersion(), "0", null,
						"https://ota-server.example:8643/ota/service/seram" );
				Log.d(TAG, "OtaProxyParam>>>>>>>>>>>serviceId:"+spService.getServiceId() + ">>serviceVersion:"+ spService.getServiceVersion()+"URL:https://ota-server.example:8643/ota/service/seram");
			}
		}).start();
	}

	/**
	 * Each run clears the carousel, loads events and SE card data in the background, then rebuilds
	 * every view on the main thread. A task instance runs only once, so showServiceDetail creates
	 * a new one each time.
	 */
	private class GetDetailTast extends AsyncTask<String, String, String> {
		private final List<Event> loadedEvents = new ArrayList<Event>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(HaErBingTongDetailActivity.this, getString(R.string.progress_loading));
			mCarouselContainer.removeAllViews();
			eventList.clear();
		}

		@Override
		protected String doInBackground(String... params) {
			//获取event信息
			eventListResult = spServiceManager.getServiceDetailNewEvent(serviceId);
			// Events are added only when a result exists and its code is 0; otherwise the carousel
			// ends up empty.
			if(eventListResult != null && eventListResult.getResult().getCode() == 0){
				loadedEvents.addAll(eventListResult.getEvent());
			
			}
			try {
				// Both values are read from the SE by the applet AID. Any exception is printed and
				// leaves the previous cardNumber and balance in place.
				cardNumber = seManager.getCardNumber(11, spService.getAppletAid());
				balance = seManager.getBalance(11, spService.getAppletAid());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			cardNumberTextView.setText(getString(R.string.service_detail_my_card_number) + "  " + cardNumber);
			double mbalance = 0D;
			// The balance is in hundredths: "1234" becomes 12.34 and shows as "12.34". An empty
			// string skips parsing and shows 0.00.
			if(!balance.equals(""))
				mbalance = Integer.parseInt(balance)/100d;
			balanceTextView.setText(getString(R.string.service_detail_balance) + "  " + String.format("%.2f", mbalance) +getString(R.string.service_detail_yuan));
			String data = spService.getServiceDesc();
			String base64 = null;
			try {
				// The HTML description is Base64-encoded as UTF-8 so that loadData with the
				// "base64" encoding keeps non-ASCII text intact.
				base64 = Base64.encodeToString(data.getBytes("UTF-8"), Base64.DEFAULT);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			webviewDescription.loadData(base64, "text/html; charset=utf-8", "base64");
			callCenter.setText(getString(R.string.call_center) + "  " + spService.getCallCenterTel());
			//display event icon
			mCarouselContainer.removeAllViews();
			eventList.clear();
			eventList.addAll(loadedEvents);
			if(eventList != null && eventList.size() > 0){
				for (int i = 0; i < eventList.size(); i++) {
					ImageView imageItem = new ImageView(HaErBingTongDetailActivity.this);
					final Event eventItem = eventList.get(i);
					imageLoader.displayImage(eventItem.getIconImageUrl(), imageItem);
					final LinearLayout.LayoutParams params;
					// Square icons sized by imageWidth from onResume, with a 5 dp gap on the right
					// converted to pixels.
					params = new LinearLayout.LayoutParams(imageWidth, imageWidth);
					params.setMargins(0, 0, convertDpToPixel(5), 0);
					imageItem.setLayoutParams(params);
					//添加点击事件
					imageItem.setOnClickListener(new View.OnClickListener() {					
						@Override
						public void onClick(View v) {
							String enentId = eventItem.getEventId();
							String eventName = eventItem.getEventName();
							String provinceCd = eventItem.getProvinceCd();
							Intent it = new Intent(HaErBingTongDetailActivity.this ,EventDetailActivity.class);
							it.putExtra("event_id", enentId);
							it.putExtra("event_name", eventName);
							it.putExtra("event_regname", provinceCd);
							startActivity(it);
						}
					});
					mCarouselContainer.addView(imageItem);
				}
			}
			dismissProgressDialog();
		}
	}

	/**
	 * Every sync outcome, success or failure, dismisses the progress dialog and ends on the home
	 * screen.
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(receiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns the service ID with RESULT_OK and finishes, the same as the title bar back
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent it = new Intent();
			it.putExtra(SERVICE_ID, this.spService.getServiceId());
			setResult(RESULT_OK, it);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The density factor is densityDpi / 160. For example, densityDpi 480 gives a factor of 3,
	 * so 5 dp becomes 15 px.
	 */
	public int convertDpToPixel(int dp){
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int px = (int) (dp * (metrics.densityDpi / 160f));
		return px;
	}

	private void init() {
		this.titleBarView = (TitleBarView) findViewById(R.id.titlebar_view);
		titleBarView.setEventListener(this);
		titleBarView.showInbox(false);
		titleBarView.setTitle(getString(R.string.service_card_detail_title));
		
		this.cardNumberTextView = (TextView) findViewById(R.id.textview_service_detail_card_number);
		this.balanceTextView = (TextView) findViewById(R.id.textview_service_detail_balance);
		this.webviewDescription = (WebView) findViewById(R.id.webview_service_detail_desc);
		this.callCenter = (TextView) findViewById(R.id.call_center);
		this.detailImageView = (ImageView) findViewById(R.id.imageview_service_detail_image);
		this.serviceManagementBtn = (Button) findViewById(R.id.button_service_detail_top_up);
		this.serviceManagementBtn.setOnClickListener(onClickListener);
		
		//设置列表分割线颜色不透明度
		Drawable line1 = findViewById(R.id.button_service_detail_guide).getBackground();
		Drawable line2 = findViewById(R.id.button_service_detail_merchant_list).getBackground();
		line1.setAlpha(40);
		line2.setAlpha(40);
		
		this.userGuide = (RelativeLayout) findViewById(R.id.button_service_detail_guide);
		// Opens the guide with the service's help URL; showDetailView makes this row visible only
		// when that URL is non-empty.
		this.userGuide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(HaErBingTongDetailActivity.this, ServiceGuideActivity.class);
	        	it.putExtra("user_guide_url", spService.getHelpUrl());
				startActivity(it);
			}
		});
		
		// Opens the merchant list for this service's ID.
		this.merchantList = (RelativeLayout) findViewById(R.id.button_service_detail_merchant_list);
		this.merchantList.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent it = new Intent(HaErBingTongDetailActivity.this ,MerchantListActivity.class);
				it.putExtra("service_detail_merchant_list_service_id", spService.getServiceId());
				startActivity(it);
			}
		});

		mCarouselContainer = (LinearLayout) findViewById(R.id.carousel);
	}

	@Override
	public void onBackClicked() {
		// Sends the service ID back to the caller before finishing.
		Intent it = new Intent();
		it.putExtra(SERVICE_ID, this.spService.getServiceId());
		setResult(RESULT_OK, it);
		finish();
	}

	@Override
	public void onInboxClicked() {
		Intent it = new Intent(this, InboxActivity.class);
		startActivity(it);
	}

	@Override
	public void onMoreClicked(View view) {
		titlePopup.show(view);
	}
	
	@Override
	public void onRegionClicked(View view) {}

	@Override
	public void onRefreshClicked(View view) {}

	/**
	 * The dialog fragments below cast their host to this activity and inflate their layouts with
	 * this inflater.
	 */
	@Override
    public LayoutInflater getInflater() {
        return application.getInflater();
    }
	
	/**
	 * The popup has a single action, at position 0, which onItemClick maps to delete.
	 */
	private void initPopUpView(){
        titlePopup = new TitlePopup(this, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titlePopup.addAction(new ActionItem(this, getString(R.string.service_detail_popup_delete), R.drawable.delete_icon));
        titlePopup.setItemOnClickListener(this);
    }

	/**
	 * Hides the More button and loads the header image. The guide row is made visible only for a
	 * non-null, non-empty help URL and otherwise keeps its layout visibility.
	 */
	public void showDetailView() {
		this.titleBarView.showMore(false);
		this.imageLoader.displayImage(
				this.spService.getAppDetailImageUrl(), this.detailImageView);
		if (spService.getHelpUrl() != null
				&& !spService.getHelpUrl().equals(""))
			this.userGuide.setVisibility(View.VISIBLE);
	}

	/**
	 * Handles the two install broadcasts registered in onCreate.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every broadcast ends the pending-download state and dismisses progress, even before
			// checking which service it is for.
			isDownLoading = false;
			dismissProgressDialog();
			String actionName = intent.getAction();
			String packageName = intent
					.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_PACKACE_NAME");
			String serviceId = intent
					.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_APP_ID");
			Log.d(TAG, "actionName>>>>>>>>>>>>" + actionName+">>packageName>>>>>>>>>>>>"+packageName);
			Log.d(TAG, "spServiceID>>>>>>"+spService.getServiceId());
			// The broadcast counts as this card's if either the package name or the service ID
			// matches.
			if ((packageName != null && packageName.equals(spService
					.getAppPackageName()))
					|| (serviceId != null && serviceId.equals(spService
							.getServiceId()))) {
				// An "installed" broadcast with "success" offers to launch the app, flag
				// FLAG_EXCUTE_TOPUP_APP, but only after the manage button was pressed. Any other
				// result shows a notice whose button finishes the activity.
				if (actionName
						.equals("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION")) { // 安装成功
					String result = intent
							.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT");
					if (result != null && result.equals("success")) {
						Log.d(TAG,"receiver>>>>success");
						if(clickedBtn == Variables.CLICKED_BTN_TOPUP){
							showNoticeTwoBtnDialog(getString(R.string.dialog_button_name_confirm), getString(R.string.dialog_button_name_remove), "", getString(R.string.dialog_content_5), Variables.FLAG_EXCUTE_TOPUP_APP);
						}
					} else {
						showNoticeOneBtnDialog(getString(R.string.dialog_content_4), true , false);
					}
				} else if (actionName
						.equals("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION")) { // 主动下载失败
					String result = intent
							.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT");
					if (result != null && result.equals("fail")) {
						
						showNoticeOneBtnDialog(getString(R.string.dialog_content_4), true , false);
					}
				}
			}
		}

	};

	/**
	 * Starts the plugin's delete activity, whose result comes back through onActivityResult under
	 * DELETE_REQUEST_CODE.
	 */
	final void doDeletePositiveClick() {
		if (deleteInfoDialog != null) {
			deleteInfoDialog.dismiss();
		}
		// 启动插件provision activity
		Intent intent = null;
		Class<?> deleteActivityClass;
		try {
			// The class is resolved by name as the service's package plus
			// ".DeleteProvisionActivity". If it is missing, an info dialog with flag 999 appears,
			// and doPositiveClick only closes it.
			deleteActivityClass = Class.forName(spService.getAppPackageName()+".DeleteProvisionActivity");
		} catch (ClassNotFoundException e) {
			showInfoDialog(R.string.can_not_find_plugin, 999, "");
			e.printStackTrace();
			return;
		}
		intent = new Intent(this, deleteActivityClass);
		intent.putExtra("AppID", spService.getServiceId());
		intent.putExtra("AID", spService.getAppletAid());
		Log.d(TAG, "传递的AppID"+spService.getServiceId());
		Log.d(TAG, "传递的AID"+spService.getAppletAid());
		startActivityForResult(intent, DELETE_REQUEST_CODE);
	}
	
	/**
	 * Runs when an info dialog's button is pressed, always dismissing the dialog first.
	 */
	final void doPositiveClick(int flag, String serviceId) {
		
		if (infoDialog != null) {
			infoDialog.dismiss();
		}
		
		// Flag 0 deletes the local record and syncs. Flags -1, -2, -4 and -5 (OTA failures) return
		// home with the normal-card action. Any other flag, such as 999, only closes the dialog.
		if(flag == 0){
			hadleOtaResult(serviceId, flag);
		}
		else if(flag == -1 || flag == -2
				|| flag == -4 || flag == -5){
			Intent intent_home = new Intent();
			intent_home.setAction("applyAppletFromUP");
			sendBroadcast(intent_home);
			Intent intent11 = new Intent(this,	MainActivity.class);
			intent11.setAction("cn.sysavex.wallet.sp_delete_normal_card");
			// CLEAR_TOP with SINGLE_TOP reuses a running MainActivity and removes the screens
			// above it instead of stacking a new one.
			intent11.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent11);
			Log.d(TAG, "离开时的状态>>>>>>"+spService.getAppState());
			finish();
		}
	}

	private void InstallUpdateApp() {
		// Set before the request so that onResume, on return from the installer, skips reloading.
		// The result arrives through the broadcast receiver.
		this.isDownLoading = true;
		try {
			showProgressDialog(this, getString(R.string.progress_downloading));
			walletManager.requestInstallUpdateApp(this, spService.getAppDownloadUrl(), serviceId);
		} catch (DiskNotReadyException e) {
			dismissProgressDialog();
			// A not-ready disk shows a notice whose button finishes the activity.
			showNoticeOneBtnDialog(getString(R.string.no_sdkard), true , false);
			e.printStackTrace();
		}
	}

	private void serviceManage() {
		
		// set aid for send apdu
		this.application.setAid(HexString.hexStringToBytes(spService.getAppletAid()));
		Class<?> clazz;
		if (this.spService != null) {
			// Recorded so that a later successful install broadcast offers to launch the app.
			clickedBtn = Variables.CLICKED_BTN_TOPUP;
			// A "Y" service uses a separately installed app: it is updated when needed or launched
			// through executeApp. Otherwise the plugin's MainActivity class is started in this
			// process.
			if (this.spService != null&& this.spService.getSpDeviceAppUseYn().equals("Y")) {
				// 检测是否需要安装或者更新，然后进行相应处理
				if (isNeedUpgrade(spService.getAppPackageName(), spService.getAppVersionName())) {
					// The two flags differ only on cancel: after an optional update prompt, cancel
					// still launches the current app; after a mandatory one, cancel does nothing.
					if(spService.getUpdateMandatoryYn().equals("Y")){
						showNoticeUpdateDialog(getString(R.string.dialog_button_name_confirm), getString(R.string.dialog_button_name_remove), spService.getAppVersionName(), spService.getAppversionDesc(), Variables.FLAG_MANDATORY_UPDATE_TOPUP_APP);
					}else {
						showNoticeUpdateDialog(getString(R.string.dialog_button_name_confirm), getString(R.string.dialog_button_name_remove), spService.getAppVersionName(), spService.getAppversionDesc(), Variables.FLAG_OPTIONAL_UPDATE_TOPUP_APP);
					}
				}else {
					excuteApp(".MainActivity");
				}
			} else {
				try {
					// Resolved as the service's package plus ".MainActivity". If it is missing,
					// the flag-999 info dialog appears and nothing is launched.
					clazz = Class.forName(spService.getAppPackageName()+".MainActivity");
				} catch (ClassNotFoundException e) {
					showInfoDialog(R.string.can_not_find_plugin, 999, "");
					return;
				}
				// Sends the applyAppletFromUP broadcast before starting the plugin, as displayHome
				// and doPositiveClick also do.
				Intent intent_home = new Intent();
				intent_home.setAction("applyAppletFromUP");
				sendBroadcast(intent_home);
				Intent intent = new Intent(this, clazz);
				intent.putExtra("AppID", spService.getServiceId());
				Log.d(TAG, "AppID>>>>>>>>>>>>>>>>>>"+spService.getServiceId());
				intent.putExtra("AID", spService.getAppletAid());
				startActivity(intent);
			}
		}
	}
	
	/**
	 * If the plugin is not installed, an install prompt opens with flag 1. Not-registered errors
	 * show the plugin-not-found notice (flag 999), which only closes.
	 */
	private void excuteApp(String className){
		try {
			walletManager.executeApp(spService, className);
		} catch (SpNotInstalledException e) {
			
			showNoticeTwoBtnDialog(getString(R.string.dialog_button_name_confirm),
					getString(R.string.dialog_button_name_remove), "",
					getString(R.string.dialog_content_3), FLAG_OPTIONAL_DOWN_SP_APP);
			e.printStackTrace();
		} catch (SpNotRegisteredException e) {
			showInfoDialog(R.string.can_not_find_plugin, 999, "");
			e.printStackTrace();
		}
	}
	
	/**
	 * The message, flag and service ID are kept in the arguments bundle, so they are available
	 * again if the fragment is recreated. The OK button hands flag and service ID to
	 * doPositiveClick.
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
            // Casting the host means this fragment works only inside HaErBingTongDetailActivity.
            View view =  ((HaErBingTongDetailActivity)getActivity()).getInflater().inflate(R.layout.dialog_notice_with_one_button, null);
            // set text
            TextView dialogContent = (TextView) view.findViewById(R.id.dialog_content);
            dialogContent.setText(msg);
            // set ok listener
            Button dialogOK = (Button) view.findViewById(R.id.button_dialog_ok);
            dialogOK.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					((HaErBingTongDetailActivity)getActivity()).doPositiveClick(flag, serviceId);
				}
			});

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            AlertDialog dialog = builder.create();
            // setContentView runs after show, once the AlertDialog has built its own layout, so
            // the custom view replaces that layout.
            dialog.show();
            dialog.setContentView(view);
            // Create the AlertDialog object and return it
            return dialog;
        }
    }
	
	/**
	 * Two-button confirmation: OK runs doDeletePositiveClick on the host, and Cancel dismisses
	 * whatever the host holds in deleteInfoDialog.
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
            View view =  ((HaErBingTongDetailActivity)getActivity()).getInflater().inflate(R.layout.dialog_notice_with_two_button, null);
            // set text
            TextView dialogContent = (TextView) view.findViewById(R.id.dialog_content);
            dialogContent.setText(msg);
            // set ok listener
            Button dialogOK = (Button) view.findViewById(R.id.button_dialog_update_ok);
            Button dialogCancel = (Button) view.findViewById(R.id.button_dialog_cancel);
            dialogOK.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					((HaErBingTongDetailActivity)getActivity()).doDeletePositiveClick();
				}
			});
            dialogCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (((HaErBingTongDetailActivity)getActivity()).deleteInfoDialog != null) {
						((HaErBingTongDetailActivity)getActivity()).deleteInfoDialog.dismiss();
					}
				}
			});


            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            AlertDialog dialog = builder.create();
            // As in InfoDialogFragment, showing before setContentView lets the custom layout
            // replace the built one.
            dialog.show();
            dialog.setContentView(view);
            return dialog;
        }
    }

	// get sp application information
	private SpService getSpServiceDetail(String serviceId) {

		// Looks the service up by ID with the value 11 as the second argument; the result becomes
		// spService.
		SpService spInfo = this.application.getSpServiceManager().searchMySpApp(serviceId, 11);
		return spInfo;
	}

	private void showServiceDetail(SpService spInfo) {
		// A fresh task is needed for each call, because an AsyncTask instance can execute only
		// once.
		new GetDetailTast().execute((String)null,null,null);
	}
	
	private void showNoticeUpdateDialog(String btn1, String btn2, String title, String content, int flag){
		// Skipped while finishing. commitAllowingStateLoss lets the dialog be added even after
		// state is saved, without throwing, though it may then not be restored. All dialogs share
		// the tag "INFO_DIALOG_TAG".
		if (!isFinishing()) {
			currentDialgFlag = flag;
	        	// Create the fragment and show it as a dialog.
	        	noticeUpdateDialog = Dialogs.NoticeUpdateDialog.newInstance(btn1, btn2, title, content);
	        	noticeUpdateDialog.setNoticeDialogListener(noticeTwoBtnDialogListener);
	        	noticeUpdateDialog.setCancelable(false);
	        	FragmentManager fragmentManager = getSupportFragmentManager();
	            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	            fragmentTransaction.add(noticeUpdateDialog, "INFO_DIALOG_TAG");
	            fragmentTransaction.commitAllowingStateLoss();
		}
	}

	private void showInfoDialog(int strId, int flag, String serviceId){
		// Also requires a live FragmentManager, since a destroyed one cannot take a transaction.
		if (!isFinishing() && !getSupportFragmentManager().isDestroyed()) {	
	        	// Create the fragment and show it as a dialog.
			infoDialog = InfoDialogFragment.newInstance(strId, flag, serviceId);
	        	FragmentManager fragmentManager = getSupportFragmentManager();
	            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	        fragmentTransaction.add(infoDialog, "INFO_DIALOG_TAG");
	        fragmentTransaction.commitAllowingStateLoss();
		}
	}

	private void showNoticeTwoBtnDialog(String btn1, String btn2, String title,
			String content, int flag) {
		if (!isFinishing()) {
			currentDialgFlag = flag;
			// Create the fragment and show it as a dialog.
			noticeTwoBtnDialog = Dialogs.NoticeTwoBtnDialog.newInstance(btn1, btn2,
					title, content);
			noticeTwoBtnDialog
					.setNoticeDialogListener(noticeTwoBtnDialogListener);
			noticeTwoBtnDialog.setCancelable(false);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.add(noticeTwoBtnDialog,"INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}
	

	private void showNoticeOneBtnDialog(String msg, boolean isFinish, boolean isKillProcess){
		if (!isFinishing()) {
			// These choices decide what noticeDialogListener does when the single button is
			// pressed.
			isNeedFinish = isFinish;
			isNeedKillProcess = isKillProcess;
	        // Create the fragment and show it as a dialog.
			noticeOneBtnDialog = Dialogs.NoticeOneBtnDialog.newInstance(getString(R.string.dialog_button_name_confirm), "", msg);
			noticeOneBtnDialog.setNoticeDialogListener(noticeDialogListener);
			noticeOneBtnDialog.setCancelable(false);
	        FragmentManager fragmentManager = getSupportFragmentManager();
	        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction(); 
	        fragmentTransaction.add(noticeOneBtnDialog,"INFO_DIALOG_TAG");
	        fragmentTransaction.commitAllowingStateLoss();
		}
	}
	
	private NoticeDialogListener noticeDialogListener = new NoticeDialogListener() {
		
		@Override
		public void onPositiveClick() {
			if(noticeOneBtnDialog != null){
				noticeOneBtnDialog.dismiss();
			}
			// Killing the process takes precedence over finishing. Each flag is reset before it is
			// acted on, so a later notice starts clean.
			if(isNeedKillProcess){
				isNeedKillProcess = false;
				android.os.Process.killProcess(android.os.Process.myPid());
			}else if(isNeedFinish){
				isNeedFinish = false;
				HaErBingTongDetailActivity.this.finish();
			}
		}
		
		@Override
		public void onNegativeClick() {
		}
	};
	
	/**
	 * Shared by the two-button and update dialogs, so each button dismisses both and then branches
	 * on currentDialgFlag.
	 */
	private NoticeDialogListener noticeTwoBtnDialogListener = new NoticeDialogListener() {
		
		@Override
		public void onPositiveClick() {
			if(noticeTwoBtnDialog != null){
				noticeTwoBtnDialog.dismiss();
			}
			if(noticeUpdateDialog != null){
				noticeUpdateDialog.dismiss();
			}
			switch (currentDialgFlag) {
			// All three download or update flags start the install; FLAG_EXCUTE_TOPUP_APP launches
			// the now-installed app.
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
			if(noticeTwoBtnDialog != null){
			    noticeTwoBtnDialog.dismiss();
			}
			if(noticeUpdateDialog != null){
				noticeUpdateDialog.dismiss();
			}
			switch (currentDialgFlag) {
			// Only cancelling an optional update still launches the installed version; every other
			// cancel just closes.
			case Variables.FLAG_OPTIONAL_UPDATE_TOPUP_APP:
				excuteApp(".MainActivity");
				break;
			default:
				break;
			}
		}
	};

	private void hadleOtaResult(String serviceId, int resultFlag){
		
		// Only result 0 removes the local service record. The inbox sync's listener then dismisses
		// progress and goes home, whatever the sync outcome.
		if(resultFlag == 0){
			spServiceManager.deleteSpservice(serviceId);
			walletManager.syncInbox(syncDataListener);
		}
	}
	
	public void displayHome() {
		Intent intent_home = new Intent();
		intent_home.setAction("applyAppletFromUP");
		sendBroadcast(intent_home);
		Intent intent = new Intent(this,	MainActivity.class);
		//多次检测是否存在主卡
		List<SpService> spList = application.getSpServiceManager().getMySpAppList("ALL", (byte) 3);
		boolean isPaymentCard = false;
		if(spList != null && spList.size() != 0 ){
			for(SpService spService : spList){
				if(spService.getServiceSubscriptionState() == 16 && spService.getServiceCategoryId().equalsIgnoreCase("Payments")){
					isPaymentCard = true;
					break;
				}
			}
			//如果已经存在主卡了，就不设置sp_delete_main_card
			if(isPaymentCard && spServiceManager.getMainApp() == null){
				intent.setAction("cn.sysavex.wallet.sp_delete_main_card");
			}else{
				intent.setAction("cn.sysavex.wallet.sp_delete_normal_card");
			}
		}else{
			intent.setAction("cn.sysavex.wallet.sp_delete_normal_card");
		}
		// Reuses a running MainActivity, as in doPositiveClick, and finishes this screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Taps that Utils.isFastDoubleClick reports as too quick are dropped, so one press
			// cannot start the manage flow twice.
			if(!Utils.isFastDoubleClick()){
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

	@Override
	public void onItemClick(ActionItem item, int position) {
		switch (position) {
		case 0:// 删除
			// Stores the applet AID, as serviceManage does, then starts the delete activity
			// directly without the DeleteInfoDialogFragment confirmation.
			application.setAid(HexString.hexStringToBytes(spService.getAppletAid()));
			doDeletePositiveClick();
			break;
			
		default:
			break;
		}
	}

	private OtaResponseListener otaResponseListener = new OtaResponseListener() {
		@Override
		public void onReceivedMessage(String message, int resultFlag) {

			// Progress is dismissed for every message, including result flags the switch ignores.
			dismissProgressDialog();
			Log.d(TAG, "onReveivedMessage>>>>>>>>>" + message);
			switch (resultFlag) {
			case 0:
				hadleOtaResult(HaErBingTongDetailActivity.this.serviceId, resultFlag);
				break;
			// Each failure opens an info dialog whose flag equals the result, and the message is
			// passed in the service ID slot. doPositiveClick later sends every one of these home.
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
			default:
				break;
			}
		}

		@Override
		public void onChangedProvisioningStatus(String message, int status) {
			// Provisioning status changes are only logged; no status is handled.
			Log.d(TAG, "OTAPROXY>>onChanged>>>>>>>" + message + "arg1:" + status);
			switch (status) {

			default:
				break;

			}
		}
	};
}
