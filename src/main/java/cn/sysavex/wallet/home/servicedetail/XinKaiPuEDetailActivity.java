/*
 * Shows one service card's details. onCreate looks up the service record by the id passed in the
 * intent. Each onResume then starts a background task that fetches the service's events and reads
 * the card number and balance from the secure element, and fills the text views, a description
 * WebView and an image carousel. The management button either launches the service's own installed
 * app, first offering an update or download when needed, or starts a class named after the service
 * package in this process. The popup's delete item opens the service app's delete screen, and a
 * success result removes the service locally, syncs the inbox and returns to MainActivity. Fields
 * such as currentDialgFlag, isNeedFinish, isNeedKillProcess and clickedBtn carry the action that a
 * later dialog button press or install broadcast should take.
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
 * Handles title bar callbacks and popup item clicks itself. Its fields are shared between UI
 * callbacks, the GetDetailTast task, the install broadcast receiver and the dialog listeners.
 */
public class XinKaiPuEDetailActivity extends BaseActivity implements TitleBarView.OnTitleBarEventListener, TitlePopup.OnPopupItemOnClickListener {
	private static final String TAG = "XinKaiPuEDetailActivity";
	public static final int DELETE_REQUEST_CODE = 2;
	public static final String DELETE_RESULT = "result";
	/**
	 * These are the values of the DELETE_RESULT extra returned by the delete screen.
	 * onActivityResult compares the extra only against DELETE_RESULT_SUCCESS.
	 */
	public static final String DELETE_RESULT_FAIL = "02";
	public static final String DELETE_RESULT_SUCCESS = "01";
	public static final String SERVICE_DESC = "service_desc";
	public static final String PRIORITY = "priority";
	public final short MAIN_CARD_PRIORITY = 1;
	public final short VOLATILE_PRIORITY = 0;
	public final short NORMAL_PRIORITY = 100;
	public static final String SERVICE_ID = "service_id";
	/**
	 * onResume divides the screen width by this to get each carousel image's side. For example,
	 * 1080 px / 3.5 = 308.57, which is truncated to 308 px, so three and a half images fit across
	 * the screen.
	 */
	private static final float INITIAL_ITEMS_COUNT = 3.5f;
	private String serviceId;
	/**
	 * This is the two-button dialog flag used when excuteApp finds the app not installed. The
	 * positive button maps it to InstallUpdateApp.
	 */
	private final int FLAG_OPTIONAL_DOWN_SP_APP = 1;
	private SpService spService;
	private Button serviceManagementBtn;
	private TextView cardNumberTextView;
	private TextView balanceTextView;
	private WebView webviewDescription;
	private TextView callCenter;
	private ImageView detailImageView;
	private TitleBarView titleBarView;
	private TitlePopup titlePopup;
	private RelativeLayout userGuide;
	private RelativeLayout merchantList;
	/**
	 * showNoticeOneBtnDialog sets isNeedFinish and isNeedKillProcess, and noticeDialogListener
	 * reads them when OK is pressed. isDownLoading stops onResume from reloading details while an
	 * install is pending. The receiver or onActivityResult clears it.
	 */
	private boolean isNeedFinish = false;
	private boolean isDownLoading = false;
	private boolean isNeedKillProcess = false;
	private LinearLayout mCarouselContainer;
	/**
	 * The update and two-button dialogs share one listener, which switches on this flag. Showing a
	 * newer dialog therefore replaces the pending action of an older one.
	 */
	private int currentDialgFlag = 0;
	private SEManager seManager;
	private SettingManager settingManager;
	private WalletManager walletManager;
	private SPServiceManager spServiceManager;
	/**
	 * balance holds an integer amount in hundredths, parsed in onPostExecute. When a card read
	 * fails, cardNumber is set to null and replaced by a failure message.
	 */
	private String balance = "0";
	private String cardNumber = "";
	private Dialogs.NoticeOneBtnDialog noticeOneBtnDialog;
	private Dialogs.NoticeTwoBtnDialog noticeTwoBtnDialog;
	private Dialogs.NoticeUpdateDialog noticeUpdateDialog;
	private DialogFragment infoDialog;
	DialogFragment deleteInfoDialog;
	/**
	 * serviceManage sets this to CLICKED_BTN_TOPUP. The receiver offers to launch the app after a
	 * successful install only while it holds that value.
	 */
	private int clickedBtn = 0;
	/**
	 * This list is reused across loads and cleared in onPostExecute before it is refilled.
	 */
	private List<Event> eventList = new ArrayList<Event>();

	private EventListResult eventListResult;
	private ImageLoader imageLoader;
	private int imageWidth = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xin_kai_pu_detail);
		application.addActivity(this);
		init();
		// The button always shows the manage label and is made visible below.
		serviceManagementBtn.setText(getString(R.string.manage_yikatong));

		String version = Utils.getModelName();
		Log.d(TAG, "OMA version>>>>" + version);

		serviceManagementBtn.setVisibility(View.VISIBLE);
		walletManager = application.getWalletManager();
		seManager = application.getSEManager();
		settingManager = application.getSettingManager();
		initPopUpView();
		imageLoader = application.getImageLoader();
		spServiceManager = application.getSpServiceManager();
		// serviceId is an instance field. GetDetailTast and otaResponseListener both read it
		// rather than spService.
		serviceId = getIntent().getStringExtra(SERVICE_ID);
		// Precondition: the id must resolve to a service. showDetailView and the later handlers
		// call methods on spService without a null check.
		spService = getSpServiceDetail(serviceId);
		// This must follow the assignments of imageLoader and spService above, because
		// showDetailView uses both.
		showDetailView();
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION");
		filter.addAction("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION");
		// This receiver is registered once here and unregistered in onDestroy.
		registerReceiver(receiver, filter);
		setSessionOutListener();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume>>>>>>");
		// Details reload on every resume, including the first, except while an install or update
		// download started by InstallUpdateApp is pending.
		if (!isDownLoading) {
			showServiceDetail(spService);
		}

		/*
		 * It is used to calculate the size of the picture.(per picture's width is 1/3.5 the width of screen)
		 */
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// imageWidth is set after the task starts. The task's onPostExecute runs on the main
		// thread only after onResume returns, so it sees this width.
		imageWidth = (int) (dm.widthPixels / INITIAL_ITEMS_COUNT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		isDownLoading = false; // has returned from delete activity.
		// DELETE_REQUEST_CODE is the one doDeletePositiveClick passes to startActivityForResult. Only
		// an explicit "01" result triggers local cleanup. Any other result or a cancel leaves the
		// service untouched.
		if (requestCode == DELETE_REQUEST_CODE && resultCode == RESULT_OK && data.getStringExtra(DELETE_RESULT).equals(DELETE_RESULT_SUCCESS)) {
			// This progress dialog cannot be cancelled. Every syncDataListener callback dismisses
			// it and then calls displayHome.
			showProgressDialog(this, getString(R.string.progress_deleting));
			mProgressDialog.setCancelable(false);

			// If the deleted service is the current main app, the stored main-app key is removed
			// so that displayHome no longer finds it through getMainApp.
			if (spServiceManager.getMainApp() != null && spServiceManager.getMainApp().getServiceId().equals(serviceId)) {
				settingManager.remove("MAIN_APP_KEY");
			}
			// The new subscription state is persisted through updateAppletState, whose return
			// value is only logged. After that, the service record is deleted.
			spService.setServiceSubscriptionState((short) 18);
			int k = spServiceManager.updateAppletState(spService);
			if (spService.getServiceId() != null) {
				Log.d(TAG, "serviceId>>>>>>>>>>>>" + spService.getServiceId());
			}
			spServiceManager.deleteSpservice(spService.getServiceId());
			// Every sync outcome, success or failure, leads to displayHome, so the activity always
			// leaves after a successful delete.
			walletManager.syncInbox(syncDataListener);
			Log.d(TAG, "修改一个状态>>>>>>>>>>>>" + k);
		}
	}

	// 通过OTA代理终止该服务
	private void callOtaProxy(final SpService spService) {
		OtaProxy.setListener(otaResponseListener);
		new Thread(new Runnable() {

			@Override
			public void run() {
				OtaProxy.excute(XinKaiPuEDetailActivity.this, "TerminateService", "", spService.getServiceId(), spService.getServiceVersion(), "0", null,
						"https://ota.example:8643/otaservice/service/seram");
				Log.d(TAG, "OtaProxyParam>>>>>>>>>>>serviceId:" + spService.getServiceId() + ">>serviceVersion:" + spService.getServiceVersion()
						+ "URL:https://ota.example:8643/otaservice/service/seram");
			}
		}).start();
	}

	/**
	 * Install progress is reported by broadcast. The download flag and progress dialog are cleared
	 * before the match check, so a broadcast for any other service clears them too.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			isDownLoading = false;
			dismissProgressDialog();
			String actionName = intent.getAction();
			String packageName = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_PACKACE_NAME");
			// This local serviceId shadows the field of the same name. A broadcast matches this
			// service when either its package name or its service id equals that of spService.
			String serviceId = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_APP_ID");
			Log.d(TAG, "actionName>>>>>>>>>>>>" + actionName + ">>packageName>>>>>>>>>>>>" + packageName);
			Log.d(TAG, "spServiceID>>>>>>" + spService.getServiceId());
			if ((packageName != null && packageName.equals(spService.getAppPackageName())) || (serviceId != null && serviceId.equals(spService.getServiceId()))) {
				if (actionName.equals("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION")) {
					String result = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT");
					// A success result prompts to launch the app only after a management button
					// press. Any other result, null included, shows a notice whose OK button
					// finishes the activity.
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
					if (result != null && result.equals("fail")) {
						showNoticeOneBtnDialog(getString(R.string.dialog_content_4), true, false);
					}
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with the single registerReceiver call in onCreate.
		unregisterReceiver(receiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns the service id as a RESULT_OK extra, as onBackClicked does, and finishes.
		// The key event is still passed to super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra(SERVICE_ID, spService.getServiceId());
			setResult(RESULT_OK, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 根据屏幕密度将dp转换为像素
	 */
	public int convertDpToPixel(int dp) {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int pixel_screen = metrics.densityDpi;
		// The density ratio keeps its fraction and the product is truncated. At 240 dpi,
		// 240/160 = 1.5 and 5 dp gives 7 px. At 480 dpi, the ratio is 3 and 5 dp gives 15 px.
		int ret = (int) (dp * (pixel_screen / 160f));
		return ret;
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

		Drawable lineTop = findViewById(R.id.button_service_detail_guide).getBackground();
		Drawable lineBottom = findViewById(R.id.button_service_detail_merchant_list).getBackground();

		// An alpha of 40 on the 0–255 scale dims the two row backgrounds used as divider lines.
		lineTop.setAlpha(40);
		lineBottom.setAlpha(40);

		userGuide = (RelativeLayout) findViewById(R.id.button_service_detail_guide);
		userGuide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(XinKaiPuEDetailActivity.this, ServiceGuideActivity.class);
				// ServiceGuideActivity receives the service's help URL. This row is shown only
				// when that URL is non-empty; see showDetailView.
				intent.putExtra("user_guide_url", spService.getHelpUrl());
				startActivity(intent);
			}
		});

		merchantList = (RelativeLayout) findViewById(R.id.button_service_detail_merchant_list);
		merchantList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(XinKaiPuEDetailActivity.this, MerchantListActivity.class);
				// The merchant list is looked up by service id under this extra key.
				intent.putExtra("service_detail_merchant_list_service_id", spService.getServiceId());
				startActivity(intent);
			}
		});

		mCarouselContainer = (LinearLayout) findViewById(R.id.carousel);
	}

	/**
	 * The guide row is made visible only for a non-null, non-empty help URL. Otherwise it keeps
	 * its layout visibility.
	 */
	public void showDetailView() {
		titleBarView.showMore(true);
		imageLoader.displayImage(spService.getAppDetailImageUrl(), detailImageView);
		if (spService.getHelpUrl() != null && !spService.getHelpUrl().equals("")) {
			userGuide.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only result 0 deletes the service record and starts an inbox sync that ends in displayHome.
	 * Any other value does nothing.
	 */
	private void hadleOtaResult(String serviceId, int resultFlag) {
		if (resultFlag == 0) {
			spServiceManager.deleteSpservice(serviceId);
			walletManager.syncInbox(syncDataListener);
		}
	}

	/**
	 * displayHome broadcasts applyAppletFromUP and then returns to MainActivity with an action
	 * that tells it what kind of card was deleted. The main-card action is used only when a listed
	 * service in state 16 with category "Payments" (case ignored) exists and getMainApp returns
	 * null. An empty or null list, or no such card, gives the normal-card action.
	 */
	public void displayHome() {
		Intent intent_home = new Intent();
		intent_home.setAction("applyAppletFromUP");
		sendBroadcast(intent_home);
		Intent intent1 = new Intent(this, MainActivity.class);
		List<SpService> spList = application.getSpServiceManager().getMySpAppList("ALL", (byte) 3);
		boolean isPaymentCard = false;
		if (spList == null || spList.size() == 0) {
			intent1.setAction("cn.sysavex.wallet.sp_delete_normal_card");
		} else {
			// The loop variable shadows the spService field. The loop stops at the first matching
			// payment card.
			for (SpService spService : spList) {
				if (spService.getServiceSubscriptionState() == 16
						&& spService.getServiceCategoryId().equalsIgnoreCase("Payments")) {
					isPaymentCard = true;
					break;
				}
			}
			if (isPaymentCard && spServiceManager.getMainApp() == null) {
				intent1.setAction("cn.sysavex.wallet.sp_delete_main_card");
			} else {
				intent1.setAction("cn.sysavex.wallet.sp_delete_normal_card");
			}
		}

		// With CLEAR_TOP and SINGLE_TOP, an existing MainActivity is reused and the activities
		// above it are closed, instead of a new one being stacked.
		intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent1);
		finish();
	}

	private SpService getSpServiceDetail(String serviceId) {
		return application.getSpServiceManager().searchMySpApp(serviceId, 11);
	}

	/**
	 * The task reads the spService and serviceId fields, not this argument.
	 */
	private void showServiceDetail(SpService spService) {
		new GetDetailTast().execute(null, null, null);
	}

	@Override
	public void onBackClicked() {
		Intent intent = new Intent();
		intent.putExtra(SERVICE_ID, spService.getServiceId());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onRegionClicked(View v) {

	}

	@Override
	public void onRefreshClicked(View v) {

	}

	@Override
	public void onInboxClicked() {
		Intent intent = new Intent(this, InboxActivity.class);
		startActivity(intent);
	}

	@Override
	public void onMoreClicked(View v) {
		// The popup holds a single item, delete, which arrives at onItemClick as position 0.
		titlePopup.show(v);
	}

	@Override
	public LayoutInflater getInflater() {
		return this.application.getInflater();
	}

	private void initPopUpView() {
		titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		titlePopup.addAction(new ActionItem(this, getString(R.string.service_detail_popup_delete), R.drawable.delete_icon));
		titlePopup.setItemOnClickListener(this);
	}

	/** 确定按钮回调函数 **/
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
			Intent intent1 = new Intent(this, MainActivity.class);
			intent1.setAction("cn.sysavex.wallet.sp_delete_normal_card");
			intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent1);
			Log.d(TAG, "离开时的状态>>>>>>" + spService.getAppState());
			finish();
		}
	}

	/**
	 * 启动该服务应用的删除界面
	 */
	final void doDeletePositiveClick() {
		if (deleteInfoDialog != null) {
			deleteInfoDialog.dismiss();
		}

		try {
			Intent intent = new Intent();
			// The delete screen is addressed explicitly as package plus
			// ".DeleteProvisionActivity". For package "a.b", that is component
			// a.b/a.b.DeleteProvisionActivity. It receives the service id and applet AID.
			ComponentName component = new ComponentName(spService.getAppPackageName(), spService.getAppPackageName() + ".DeleteProvisionActivity");
			intent.setComponent(component);
			intent.putExtra("AppID", spService.getServiceId());
			intent.putExtra("AID", spService.getAppletAid());
			// onActivityResult checks this request code.
			startActivityForResult(intent, DELETE_REQUEST_CODE); // start deleting activity of
												// this sp app.
		} catch (ActivityNotFoundException e) {
			// If the service app has no such activity, a "cannot find" info dialog with flag 999
			// is shown, and its OK only closes it.
			showInfoDialog(R.string.can_not_find, 999, "");
			e.printStackTrace();
		}
	}

	/**
	 * 这里是打开页面升级的下载事件
	 * */
	private void InstallUpdateApp() {
		// The flag is set before the request so that onResume skips reloading while the installer
		// is in front. The receiver clears it when an install result arrives.
		isDownLoading = true;
		try {
			showProgressDialog(this, getString(R.string.progress_downloading));
			walletManager.requestInstallUpdateApp(this, spService.getAppDownloadUrl(), serviceId);
		} catch (DiskNotReadyException e) {
			dismissProgressDialog();
			// A DiskNotReadyException shows a notice whose OK button finishes the activity.
			showNoticeOneBtnDialog(getString(R.string.no_sdkard), true, false);
			e.printStackTrace();
		}
	}

	private void serviceManage() {
		application.setAid(HexString.hexStringToBytes(spService.getAppletAid()));

		if (spService != null) {
			clickedBtn = Variables.CLICKED_BTN_TOPUP;
			// When getSpDeviceAppUseYn is "Y", the service runs as a separately installed app. An
			// outdated version gets an update dialog, flagged mandatory or optional by
			// getUpdateMandatoryYn. Otherwise the app's .MainActivity is launched through
			// walletManager.
			if (spService != null && spService.getSpDeviceAppUseYn().equals("Y")) {
				if (isNeedUpgrade(spService.getAppPackageName(), spService.getAppVersionName())) {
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
				// Otherwise the activity class must be loadable from this app by the name package
				// plus ".MainActivity". A missing class shows the 999 info dialog and returns
				// before anything is broadcast.
				Class<?> clazz;
				try {
					clazz = Class.forName(spService.getAppPackageName() + ".MainActivity");
				} catch (ClassNotFoundException e) {
					showInfoDialog(R.string.can_not_find, 999, "");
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
	}

	/**
	 * If the app is not installed, a download is offered with FLAG_OPTIONAL_DOWN_SP_APP, whose
	 * positive button calls InstallUpdateApp. If it is not registered, the 999 "cannot find" info
	 * dialog is shown.
	 */
	private void excuteApp(String activityName) {
		try {
			walletManager.executeApp(spService, activityName);

		} catch (SpNotInstalledException e) {
			showNoticeTwoBtnDialog(getString(R.string.dialog_button_name_confirm), getString(R.string.dialog_button_name_remove), "",
					getString(R.string.dialog_content_3), FLAG_OPTIONAL_DOWN_SP_APP);
			e.printStackTrace();
		} catch (SpNotRegisteredException e) {
			showInfoDialog(R.string.can_not_find, 999, "");
			e.printStackTrace();
		}
	}

	/**
	 * The four show methods all add their dialog under the same tag and commit with
	 * commitAllowingStateLoss. A dialog requested after state is saved therefore does not throw,
	 * though that state may be lost. Nothing is shown once the activity is finishing.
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

	private void showInfoDialog(int string, int flag, String serviceId) {
		// This method also checks that the fragment manager is not destroyed. It does not change
		// currentDialgFlag, because InfoDialogFragment carries its own flag in its arguments.
		if (!isFinishing() && !getSupportFragmentManager().isDestroyed()) {
			infoDialog = InfoDialogFragment.newInstance(string, flag, serviceId);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(infoDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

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

	/**
	 * The finish and kill choices are stored here and read by noticeDialogListener when OK is
	 * pressed. Its single button is labelled confirm.
	 */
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
	 * All seven outcomes, success, no network, no response, unauthorized, session timeout, no
	 * secure element and failure, dismiss progress and leave through displayHome.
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

	private OtaResponseListener otaResponseListener = new OtaResponseListener() {

		@Override
		public void onReceivedMessage(String ret, int arg1) {
			dismissProgressDialog();
			Log.d(TAG, "onReveivedMessage>>>>>>>>>" + ret);
			// The result is keyed to the serviceId field, not to the service passed to
			// callOtaProxy. Only code 0 deletes. -1, -2, -4 and -5 show a failure dialog that
			// carries the code on to doPositiveClick. Other codes are ignored.
			switch (arg1) {
			case 0:
				hadleOtaResult(serviceId, arg1);
				break;
			case -1:
				showInfoDialog(R.string.ota_delete_fail, -1, ret);
				break;

			case -2:
				showInfoDialog(R.string.ota_delete_fail, -2, ret);
				break;

			case -4:
				showInfoDialog(R.string.ota_delete_fail, -4, ret);
				break;

			case -5:
				showInfoDialog(R.string.ota_delete_fail, -5, ret);
				break;

			default:
				break;
			}
		}

		@Override
		public void onChangedProvisioningStatus(String arg0, int arg1) {
			Log.d(TAG, "OTAPROXY>>onChanged>>>>>>>" + arg0 + "arg1:" + arg1);
			switch (arg1) {
			default:
				break;
			}
		}
	};

	private NoticeDialogListener noticeDialogListener = new NoticeDialogListener() {

		@Override
		public void onPositiveClick() {
			// Killing the process takes precedence over finishing. Each flag is reset before it is
			// acted on, so a later notice starts clean.
			if (noticeOneBtnDialog != null) {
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

	private NoticeDialogListener noticeTwoBtnDialogListener = new NoticeDialogListener() {

		@Override
		public void onPositiveClick() {
			// Both dialogs are dismissed because they share this listener. The stored flag then
			// picks the action: both update flags and the download flag call InstallUpdateApp, and
			// the execute flag launches the app.
			if (noticeTwoBtnDialog != null) {
				noticeTwoBtnDialog.dismiss();
			}
			if (noticeUpdateDialog != null) {
				noticeUpdateDialog.dismiss();
			}
			switch (currentDialgFlag) {
			case Variables.FLAG_MANDATORY_UPDATE_TOPUP_APP:
				InstallUpdateApp();
				break;

			case Variables.FLAG_OPTIONAL_UPDATE_TOPUP_APP:
				InstallUpdateApp();
				break;

			case Variables.FLAG_EXCUTE_TOPUP_APP:
				excuteApp(".MainActivity");
				break;

			case FLAG_OPTIONAL_DOWN_SP_APP:
				InstallUpdateApp();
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
			// Declining an optional update still launches the installed version. Declining
			// anything else, a mandatory update included, does nothing further.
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
	public void onItemClick(ActionItem item, int position) {
		switch (position) {
		case 0:
			// The applet AID is passed to the application object as bytes decoded from its hex
			// string, before the delete screen is launched.
			application.setAid(HexString.hexStringToBytes(spService.getAppletAid()));
			doDeletePositiveClick();
			break;

		default:
			break;
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Taps that Utils.isFastDoubleClick reports as repeats are dropped, so a double tap
			// cannot start two launches or dialogs.
			if (Utils.isFastDoubleClick()) {
				return;
			}
			switch (v.getId()) {
			case R.id.button_service_detail_top_up:
				serviceManage();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * The message resource, flag and service id are stored in the arguments bundle, so they
	 * survive fragment recreation. The OK button hands the flag and id back to doPositiveClick,
	 * which dismisses the stored infoDialog.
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
			// The cast means this fragment works only while attached to XinKaiPuEDetailActivity.
			View view = ((XinKaiPuEDetailActivity) getActivity()).getInflater().inflate(R.layout.dialog_notice_with_one_button, null);

			TextView dialogContent = (TextView) view.findViewById(R.id.dialog_content);
			dialogContent.setText(msg);
			Button dialogOK = (Button) view.findViewById(R.id.button_dialog_ok);
			dialogOK.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((XinKaiPuEDetailActivity) getActivity()).doPositiveClick(flag, serviceId);
				}
			});
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			AlertDialog dialog = builder.create();
			dialog.show();
			// The custom view is set after show(), so it replaces the AlertDialog's own content.
			// No title or buttons come from the builder.
			dialog.setContentView(view);
			return dialog;

		}
	}

	/**
	 * OK forwards to doDeletePositiveClick. Cancel dismisses the activity's deleteInfoDialog field
	 * when that field is set.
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
			View view = ((XinKaiPuEDetailActivity) getActivity()).getInflater().inflate(R.layout.dialog_notice_with_two_button, null);
			TextView dialogContent = (TextView) view.findViewById(R.id.dialog_content);
			dialogContent.setText(msg);
			Button dialogOK = (Button) view.findViewById(R.id.button_dialog_update_ok);
			Button dialogCancel = (Button) view.findViewById(R.id.button_dialog_cancel);
			dialogOK.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((XinKaiPuEDetailActivity) getActivity()).doDeletePositiveClick();
				}
			});
			dialogCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (((XinKaiPuEDetailActivity) getActivity()).deleteInfoDialog != null) {
						((XinKaiPuEDetailActivity) getActivity()).deleteInfoDialog.dismiss();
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

	/** 用于查询详情数据 **/
	private class GetDetailTast extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(XinKaiPuEDetailActivity.this, getString(R.string.progress_loading));
		}

		@Override
		protected String doInBackground(String... params) {
			// 先获取活动列表
			eventListResult = spServiceManager.getServiceDetailNewEvent(serviceId);

			// If a card read throws, the exception is swallowed, the card number is set to null so
			// the failure message is shown, and the balance keeps its previous value.
			try {
				cardNumber = seManager.getCardNumber(22, spService.getAppletAid());
				balance = seManager.getBalance(22, spService.getAppletAid());
			} catch (Exception e) {
				cardNumber = null;
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null card number after a failed read is replaced with the failure message.
			if (cardNumber == null) {
				cardNumber = getString(R.string.fail_get_carnumber);
			}
			cardNumberTextView.setText(getString(R.string.service_detail_my_card_number) + "  " + cardNumber);
			double mbalance = 0.00f;
			// The balance is read as an integer in hundredths. "1234" becomes 12.34 and displays
			// as "12.34" followed by the yuan label. An empty string displays 0.00.
			if (!balance.equals("")) {
				mbalance = Integer.parseInt(balance) / 100.0;
			}
			balanceTextView.setText(getString(R.string.service_detail_balance) + "  " + String.format("%.2f", mbalance) + getString(R.string.service_detail_yuan));
			String data;
			data = spService.getServiceDesc();

			String base64 = null;
			try {
				// The HTML description is Base64-encoded and loaded with the "base64" encoding, so
				// that loadData does not treat characters such as '#' or '%' in raw HTML as URL
				// syntax.
				base64 = Base64.encodeToString(data.getBytes("UTF-8"), Base64.DEFAULT);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			webviewDescription.loadData(base64, "text/html; charset=utf-8", "base64");

			callCenter.setText(getString(R.string.call_center) + "  " + spService.getCallCenterTel());

			// The carousel and event list are cleared here on the main thread, because this task
			// runs on every onResume and would otherwise add duplicate images.
			mCarouselContainer.removeAllViews();
			eventList.clear();
			// Events are added only when the result code is 0. Any other code, or a null result,
			// leaves the list empty.
			if (eventListResult != null && eventListResult.getResult().getCode() == 0) {
				eventList.addAll(eventListResult.getEvent());
			}
			/* 显示活动图片，屏幕宽度内显示3.5张图 */
			if (null != eventList && 0 < eventList.size()) {
				// Each event becomes a square image of imageWidth with a 5 dp right margin. Taking
				// 1080 px at 480 dpi, that is 308 px images with 15 px gaps.
				for (int i = 0; i < eventList.size(); i++) {
					ImageView imageItem = new ImageView(XinKaiPuEDetailActivity.this);
					final Event eventItem = eventList.get(i);
					imageLoader.displayImage(eventItem.getIconImageUrl(), imageItem);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, imageWidth);
					params.setMargins(0, 0, convertDpToPixel(5), 0);
					imageItem.setLayoutParams(params);

					// A tap opens EventDetailActivity for this event with its id, name and
					// province code. eventItem is final so the listener can capture it.
					imageItem.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String enentId = eventItem.getEventId();
							String eventName = eventItem.getEventName();
							String provinceCd = eventItem.getProvinceCd();

							Intent intent = new Intent(XinKaiPuEDetailActivity.this, EventDetailActivity.class);
							intent.putExtra("event_id", enentId);
							intent.putExtra("event_name", eventName);
							intent.putExtra("event_regname", provinceCd);
							startActivity(intent);
						}
					});
					mCarouselContainer.addView(imageItem);
				}
			}

			// Progress is dismissed only after all views, including the carousel, have been
			// filled.
			dismissProgressDialog();
		}

	}
}
