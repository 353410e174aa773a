/*
 * Shows the details of one subscribed card service and runs its top-up and delete actions.
 * onCreate loads the service record from the local installed list, and every onResume (except
 * during a download) starts a background task that reads events, card number and balance, then
 * fills the views and an event-image carousel. Top-up either launches the service's own app, after
 * a version check that may offer an install or update, or opens a plugin activity found by class
 * name. Delete opens the plugin's delete activity for a result. On success it marks the record,
 * deactivates it, sends an OTA TerminateService request, and on result 0 removes the record, syncs
 * the inbox and returns to MainActivity. Fields such as currentDialgFlag, isNeedFinish and
 * isNeedKillProcess decide what each dialog button does.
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
 * Serves as the title bar listener (back, inbox, more) and the popup listener, whose only item, at
 * position 0, starts the delete flow.
 */
public class ShouZhouTongDetailActivity extends BaseActivity implements
		TitleBarView.OnTitleBarEventListener, TitlePopup.OnPopupItemOnClickListener {

	private static final String TAG = "ShouZhouTongDetailActivity";
	private TitleBarView titleBarView;
	private TextView cardNumberTextView;
	private TextView balanceTextView;
	private WebView webviewDescription;
	private TextView callCenter;
	private ImageView detailImageView;
	private RelativeLayout userGuide;
	private RelativeLayout merchantList;

	private WalletManager walletManager;
	private SEManager seManager;
	private SettingManager settingManager;
	private TitlePopup titlePopup;
	private ImageLoader imageLoader;
	private SPServiceManager spServiceManager;
	/**
	 * Dismissed by doDeletePositiveClick and by DeleteInfoDialogFragment's cancel button, in each
	 * case only when non-null.
	 */
	DialogFragment deleteInfoDialog;

	public final static String SERVICE_ID = "service_id";
	public final static String SERVICE_DESC = "service_desc";
	public final static String PRIORITY = "priority";
	public final short MAIN_CARD_PRIORITY = 0b00000001;
	public final short VOLATILE_PRIORITY = 0b00000000;
	public final short NORMAL_PRIORITY = 100;
	/**
	 * Dialog flag 1, handled in noticeTwoBtnDialogListener by starting the install. excuteApp's
	 * not-installed dialog passes the same literal 1.
	 */
	private final int FLAG_OPTIONAL_DOWN_SP_APP = 1;

	/**
	 * Request code for the plugin delete activity. Its DELETE_RESULT extra is compared only with
	 * DELETE_RESULT_SUCCESS, so the fail code and any other value do nothing in onActivityResult.
	 */
	public static final int DELETE_REQUEST_CODE = 2;
	public static final String DELETE_RESULT = "result";
	public static final String DELETE_RESULT_SUCCESS = "01";
	public static final String DELETE_RESULT_FAIL = "02";
	/**
	 * isNeedFinish and isNeedKillProcess are set by showNoticeOneBtnDialog and used once by its OK
	 * button. isDownLoading becomes true in InstallUpdateApp and is cleared by the receiver or by
	 * onActivityResult. While it is true, onResume does not reload the details.
	 */
	private boolean isNeedFinish = false;
	private boolean isDownLoading = false;
	private boolean isNeedKillProcess= false;

	// 对话框
	private Dialogs.NoticeOneBtnDialog noticeOneBtnDialog;
	private Dialogs.NoticeTwoBtnDialog noticeTwoBtnDialog;
	private DialogFragment infoDialog;
	private Dialogs.NoticeUpdateDialog noticeUpdateDialog;
	// 当前对话框的标志
	private int currentDialgFlag = 0;
	/**
	 * Each instance keeps the id its own onCreate read. It is the one read by GetDetailTast and
	 * by the OTA result handler.
	 */
	private String serviceId;
	// 一屏显示的活动图片个数
	private static final float INITIAL_ITEMS_COUNT = 3.5f;
	private SpService spService;

	/**
	 * Changed only on the main thread in onPostExecute. The background task collects into its own
	 * loadedEvents list instead.
	 */
	private List<Event> eventList = new ArrayList<Event>();
	private LinearLayout mCarouselContainer;
	private EventListResult eventListResult;
	/**
	 * Set at the end of onResume. The detail task's onPostExecute runs on a later main-thread
	 * turn, so it sees this value even on the first resume.
	 */
	private int imageWidth = 0;

	/**
	 * Order matters here. init binds the views before showDetailView uses them, and the managers
	 * and spService must be set before showDetailView reads spService and the image loader.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wu_han_tong_detail);
		application.addActivity(this);
		init();
		String OMAversion = Utils.getModelName();
		Log.d(TAG, "OMA version>>>>" + OMAversion);
		walletManager = application.getWalletManager();
		seManager = application.getSEManager();
		settingManager = application.getSettingManager();
		initPopUpView();
		imageLoader = application.getImageLoader();
		// 从UP（已安装应用列表）取到已安装数据
		spServiceManager = application.getSpServiceManager();
		// The service id comes only from the launching intent's SERVICE_ID extra. It drives the
		// record lookup, the event query, installs and the OTA result.
		serviceId = getIntent().getStringExtra(SERVICE_ID);

		// 从DB中获取已订购好的卡片的服务详情
		spService = getSpServiceDetail(serviceId);

		// 显示卡片详情
		showDetailView();
		// 设置sessionout的处理
		setSessionOutListener();
		// 注册广播接收器，接收安装状态信息
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION");
		filter.addAction("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION");
		// Paired with unregisterReceiver in onDestroy. Both actions are handled by receiver, which
		// filters them by package name or service id.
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
		// While an install is in progress the screen is not reloaded, so the download progress
		// dialog stays up until the receiver clears the flag.
		if (!isDownLoading) {
			showServiceDetail(spService);
		}

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// For example, a 1080 px wide screen gives 1080 / 3.5 = 308.57, truncated to 308 px for
		// each square event image.
		imageWidth = (int) (metrics.widthPixels / INITIAL_ITEMS_COUNT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returned result, whatever its request code, ends the downloading state.
		isDownLoading = false;
		if (requestCode == DELETE_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				String deleteResult = data.getStringExtra(DELETE_RESULT);
				// Only the success code starts deletion. The progress dialog cannot be cancelled
				// because it stays up until the OTA listener reports back.
				if (deleteResult.equals(DELETE_RESULT_SUCCESS)) {
					showProgressDialog(this,
							getString(R.string.progress_deleting));
					mProgressDialog.setCancelable(false);
					//如果是主卡，先删除主卡的信息
					if(spServiceManager.getMainApp()!=null&&spServiceManager.getMainApp().getServiceId().equals(serviceId)){
						settingManager.remove("MAIN_APP_KEY");
					}
					// Marks the local record with subscription state 18 before the remote
					// teardown. The count returned by updateAppletState is only logged.
					spService.setServiceSubscriptionState((short) 18);
					int resultNumber = spServiceManager.updateAppletState(spService);
					Log.d(TAG, "修改一个状态>>>>>>>>>>>>"+resultNumber);
					// 用SE SDK中的注销接口
					application.getSEManager().getCrsManager()
							.deActivate(new CRSResultCallback() {

								// Success and failure both go on to the OTA termination, so a
								// failed deactivation does not stop the delete.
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
		}
	}

	/**
	 * Registers the static OtaProxy listener before starting the worker thread, so the response
	 * has a handler. The TerminateService request, with the service id and version, runs off the
	 * main thread.
	 */
	private void callOtaProxy(final SpService spService) {
		OtaProxy.setListener(otaResponseListener);
		new Thread(new Runnable() {

			@Override
			public void run() {
				OtaProxy.excute(ShouZhouTongDetailActivity.this,
						"TerminateService", "", spService.getServiceId(),
						spService.getServiceVersion(), "0", null,
						"https://ota.wallet.example:8643/ota/service/seram");
				Log.d(TAG, "OtaProxyParam>>>>>>>>>>>serviceId:"
						+ spService.getServiceId() + ">>serviceVersion:"
						+ spService.getServiceVersion()
						+ "URL:https://ota.wallet.example:8643/ota/service/seram");
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns the service id as the result, as onBackClicked does, so the caller can tell
		// which card was viewed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra(SERVICE_ID, spService.getServiceId());
			setResult(RESULT_OK, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	public int convertDpToPixel(int dp) {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Uses the ratio densityDpi / 160. For example, 480 dpi gives 3, so 5 dp
		// becomes 15 px, and 240 dpi gives 1.5, so 5 dp becomes 7 px after truncation.
		int px = (int) (dp
				* (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
		return px;
	}

	/**
	 * Binds views and listeners only. The click handlers read spService when tapped, and onCreate
	 * sets it right after init returns.
	 */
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
		View lineTop = findViewById(R.id.button_service_detail_guide);
		View lineBottom = findViewById(R.id.button_service_detail_merchant_list);
		Drawable temp = lineTop.getBackground();
		Drawable temp2 = lineBottom.getBackground();
		// Both row backgrounds get alpha 40 of 255, about 16% opacity.
		temp.setAlpha(40);
		temp2.setAlpha(40);
		userGuide = (RelativeLayout) findViewById(R.id.button_service_detail_guide);
		userGuide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShouZhouTongDetailActivity.this,
						ServiceGuideActivity.class);
				// 将服务指南的URL传过去
				intent.putExtra("user_guide_url", spService.getHelpUrl());
				startActivity(intent);

			}
		});
		merchantList = (RelativeLayout) findViewById(R.id.button_service_detail_merchant_list);
		merchantList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShouZhouTongDetailActivity.this,
						MerchantListActivity.class);
				// 将服务签约的appId传过去
				intent.putExtra("service_detail_merchant_list_service_id",
						spService.getServiceId());
				startActivity(intent);

			}
		});

		mCarouselContainer = (LinearLayout) findViewById(R.id.carousel);
		// The top-up button shares onClickListener, which ignores rapid repeat taps.
		findViewById(R.id.button_service_detail_top_up).setOnClickListener(onClickListener);
	}

	/**
	 * 数据显示
	 */
	public void showDetailView() {
		titleBarView.showMore(false);
		// The guide row is made visible only for a non-empty help URL. It is never hidden here, so
		// otherwise its layout default applies.
		if (spService.getHelpUrl()!=null&&!spService.getHelpUrl().equals("")) {
			userGuide.setVisibility(View.VISIBLE);
		}
		imageLoader.displayImage(spService.getAppDetailImageUrl(),
				detailImageView);
	}

	/**
	 * Acts only when resultFlag is 0. It deletes the local record, then starts an inbox sync, and
	 * every syncDataListener outcome leads to displayHome, which leaves this screen.
	 */
	private void hadleOtaResult(final String serviceId, int resultFlag) {
		if (resultFlag == 0) {
			// 删除卡面后从已安装应用中删除相应数据
			spServiceManager.deleteSpservice(serviceId);
			// 同步收件箱
			walletManager.syncInbox(syncDataListener);
		}
	}

	/**
	 * Broadcasts a refresh of the app list, then opens MainActivity with one of two actions. The
	 * main-card action is chosen only when some installed service is in state 16 with category
	 * Payments and no main app is set. A null or empty list, or no such service, gives the
	 * normal-card action.
	 */
	public void displayHome() {
		// 更新我的应用列表
		Intent intent_home = new Intent();
		intent_home.setAction("applyAppletFromUP");
		sendBroadcast(intent_home);
		// 发送遍历SP的action
		Intent intent = new Intent(ShouZhouTongDetailActivity.this,
				MainActivity.class);
		// 获取所有已经安装的APP列表
		List<SpService> spList = application.getSpServiceManager()
				.getMySpAppList("ALL", (byte) 3);
		if (spList != null && spList.size() != 0) {
			// For example, two installed services, one of them Payments in state 16, and
			// getMainApp returning null give the main-card action.
			boolean isPaymentCard = false;
			for (SpService spService : spList) {
				if (spService.getServiceSubscriptionState() == 16
						&& spService.getServiceCategoryId().equalsIgnoreCase(
								"Payments")) {
					isPaymentCard = true;
					break;
				}
			}
			if (isPaymentCard
					&& spServiceManager.getMainApp() == null) {
				intent.setAction("cn.sysavex.wallet.sp_delete_main_card");
			} else {
				intent.setAction("cn.sysavex.wallet.sp_delete_normal_card");
			}
		} else {
			intent.setAction("cn.sysavex.wallet.sp_delete_normal_card");
		}

		// If a MainActivity is already on the stack, the activities above it are cleared and that
		// instance gets the new action through onNewIntent.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * 获取SP卡片数据
	 * 
	 * @param serviceId
	 * @return 返回SP卡片数据
	 */
	private SpService getSpServiceDetail(String serviceId) {
		// Searches by service id with the literal 11 as the second argument. The result becomes
		// the spService field that every other method reads.
		return application.getSpServiceManager().searchMySpApp(serviceId,
				11);
	}

	/**
	 * The argument is not used; the task reads the spService and serviceId fields. Each call
	 * starts a new task, one per eligible onResume.
	 */
	private void showServiceDetail(SpService spService) {
		new GetDetailTast().execute(null, null, null);
	}

	/**
	 * Fetches events, card number and balance off the main thread, then fills the views in
	 * onPostExecute. Events are collected in this task's own list and copied to eventList only on
	 * the main thread.
	 */
	private class GetDetailTast extends AsyncTask<String, String, String> {
		private final List<Event> loadedEvents = new ArrayList<Event>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(ShouZhouTongDetailActivity.this,
					getString(R.string.progress_loading));
		}

		@Override
		protected String doInBackground(String... params) {

			// Events are kept only when the result code is 0. Otherwise loadedEvents stays empty
			// and the carousel ends up cleared.
			eventListResult = spServiceManager
					.getServiceDetailNewEvent(serviceId);
			if(eventListResult!=null&&eventListResult.getResult().getCode()==0){
				loadedEvents.addAll(eventListResult.getEvent());
			}
			// If either read throws, cardNumber and balance keep their previous values. The first
			// read can succeed while the second fails.
			try {

				cardNumber = seManager.getCardNumber(
						15,
						spService.getAppletAid());
				balance = seManager.getBalance(
						15,
						spService.getAppletAid());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			cardNumberTextView.setText(getString(R.string.service_detail_my_card_number) + "  " + cardNumber);
			// The balance string is divided by 100 and shown with two decimals. For example,
			// "1234" becomes 12.34 and "5" becomes 0.05, while an empty string shows 0.00.
			double mbalance = 0d;
			if(!balance.equals("")){
				
				mbalance = Integer.parseInt(balance)/100d;
			}
			balanceTextView.setText(getString(R.string.service_detail_balance)+"  "+String.format("%.2f", mbalance)+getString(R.string.service_detail_yuan));
			String data = spService.getServiceDesc();
			String base64 = null;
			try {
				// The HTML is sent base64-encoded so that loadData gets it intact; with plain
				// loadData, characters such as '#' or '%' would need escaping.
				base64 = Base64.encodeToString(data.getBytes("UTF-8"),
						Base64.DEFAULT);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			webviewDescription.loadData(base64, "text/html; charset=utf-8",
					"base64");
			callCenter.setText(getString(R.string.call_center) + "  "
					+ spService.getCallCenterTel());
			// The carousel and event list are cleared here, on the main thread, because this task
			// runs on every onResume. Without this, events would be added twice.
			mCarouselContainer.removeAllViews();
			eventList.clear();
			eventList.addAll(loadedEvents);
			if (eventList != null && eventList.size() > 0) {
				for (int i = 0; i < eventList.size(); i++) {
					final ImageView imageItem = new ImageView(
							ShouZhouTongDetailActivity.this);
					final Event eventItem = eventList.get(i);
					imageLoader.displayImage(eventItem.getIconImageUrl(), imageItem);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, imageWidth);
					// A 5 dp right margin separates the carousel images; see convertDpToPixel.
					params.setMargins(0, 0, convertDpToPixel(5), 0);
					imageItem.setLayoutParams(params);
					// Each listener captures its own Event, so a tap opens that event's detail
					// with its id, name and province code.
					imageItem.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String enentId = eventItem.getEventId();
							String eventName = eventItem.getEventName();
							String provinceCd = eventItem.getProvinceCd();
							Intent intent=new Intent(ShouZhouTongDetailActivity.this,EventDetailActivity.class);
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

	/** 点击返回按钮 */
	@Override
	public void onBackClicked() {
		Intent intent = new Intent();
		intent.putExtra(SERVICE_ID, spService.getServiceId());
		setResult(RESULT_OK, intent);
		finish();
	}

	/** 点击收件箱按钮 */
	@Override
	public void onInboxClicked() {
		Intent intent = new Intent(ShouZhouTongDetailActivity.this,InboxActivity.class);
		startActivity(intent);
	}

	/** 点击更多按钮 */
	@Override
	public void onMoreClicked(View v) {
		titlePopup.show(v);
	}

	@Override
	public void onRegionClicked(View v) {

	}

	@Override
	public void onRefreshClicked(View v) {

	}

	/** 获取Inflater */
	@Override
	public LayoutInflater getInflater() {
		return application.getInflater();
	}

	/** 初始化弹出窗口 */
	private void initPopUpView() {
		titlePopup = new TitlePopup(this, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		titlePopup.addAction(new ActionItem(this, getString(R.string.service_detail_popup_delete),
				R.drawable.delete_icon));
		titlePopup.setItemOnClickListener(this);
	}

	/** 确认按钮 */
	final void doPositiveClick(int flag, String serviceId) {

		if (infoDialog != null) {
			infoDialog.dismiss();
		}
		if (flag == 0) {
			hadleOtaResult(serviceId, flag);
		} else if (flag == -1 || flag == -2 || flag == -4 || flag == -5) {
			// 更新我的应用列表
			Intent intent_home = new Intent();
			intent_home.setAction("applyAppletFromUP");
			sendBroadcast(intent_home);
			// 发送遍历SP的action
			Intent intent = new Intent(ShouZhouTongDetailActivity.this,
					MainActivity.class);
			intent.setAction("cn.sysavex.wallet.sp_delete_normal_card");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			Log.d(TAG, "离开时的状态>>>>>>" + spService.getAppState());
			finish();
		}
	}

	/**
	 * Loads the plugin delete activity as a class by appending ".DeleteProvisionActivity" to the
	 * registration URL string. If the class is not found, it shows the missing-plugin dialog with
	 * flag 999 and stops. The result returns to onActivityResult under DELETE_REQUEST_CODE.
	 */
	final void doDeletePositiveClick() {

		if (deleteInfoDialog != null) {
			deleteInfoDialog.dismiss();
		}
		Class c = null;
		try {
			c = Class.forName(spService.getSpRegistrationUrl()
					+ ".DeleteProvisionActivity");
		} catch (ClassNotFoundException e) {
			// 显示卡面没有安装
			showInfoDialog(R.string.can_not_find_plugin,
					999, "");
			e.printStackTrace();
			return;
		}
		Intent intent = new Intent(this, c);
		intent.putExtra("AppID", spService.getServiceId());
		intent.putExtra("AID", spService.getAppletAid());
		Log.d(TAG, "传递的AppID" + spService.getServiceId());
		Log.d(TAG, "传递的AID" + spService.getAppletAid());
		startActivityForResult(intent, DELETE_REQUEST_CODE);
	}

	/**
	 * isDownLoading is set before the request so onResume will not reload while the installer is
	 * in front. On DiskNotReadyException the progress dialog closes and a notice that finishes the
	 * screen on OK is shown.
	 */
	private void InstallUpdateApp() {
		isDownLoading = true;
		try {
			showProgressDialog(ShouZhouTongDetailActivity.this, getString(R.string.progress_downloading));
			walletManager.requestInstallUpdateApp(
					ShouZhouTongDetailActivity.this,
					spService.getAppDownloadUrl(), serviceId);
		} catch (DiskNotReadyException e) {
			dismissProgressDialog();
			showNoticeOneBtnDialog(getString(R.string.no_sdkard),
					true, false);
			e.printStackTrace();
		}
	}

	/**
	 * If no upgrade is needed, the app's .MainActivity is launched at once. Otherwise a mandatory
	 * or optional update dialog is shown. Confirm on either one installs. Cancel launches the
	 * current version only for the optional update.
	 */
	private void serviceManage() {
		application.setAid(HexString
				.hexStringToBytes(spService.getAppletAid()));
		// SpDeviceAppUseYn "Y" launches the installed app, any other value the plugin. clickedBtn
		// 201 marks this path, so a later successful install broadcast offers to launch the app.
		if (spService != null) {
			// 根据是否绑定卡面，做出不同的响应
			clickedBtn = Variables.CLICKED_BTN_TOPUP;
			if (spService != null && spService.getSpDeviceAppUseYn().equals("Y")) {
				// 进来的第一步，确认版本是否需要更新
				if (!isNeedUpgrade(spService.getAppPackageName(),
						spService.getAppVersionName())) {
					excuteApp(".MainActivity");
				} else if (spService.getUpdateMandatoryYn().equals("Y")) {
					// 需要更新且必须更新
					showNoticeUpdateDialog(getString(R.string.dialog_button_name_confirm),
							getString(R.string.dialog_button_name_remove),
							spService.getAppVersionName(),
							spService.getAppversionDesc(),
							Variables.FLAG_MANDATORY_UPDATE_TOPUP_APP);
				} else {
					// 需要更新且可选择更新
					showNoticeUpdateDialog(getString(R.string.dialog_button_name_confirm),
							getString(R.string.dialog_button_name_remove),
							spService.getAppVersionName(),
							spService.getAppversionDesc(),
							Variables.FLAG_OPTIONAL_UPDATE_TOPUP_APP);
				}
			} else {

				// 取出主卡的AID的包名是用于跳转，来执行UP相关的任务
				Class c = null;
				try {
					// The plugin's main activity is found by class name, as in
					// doDeletePositiveClick. An app-list refresh is broadcast before it is started
					// with the service id and AID.
					c = Class.forName(spService.getSpRegistrationUrl()
							+ ".MainActivity");
				} catch (ClassNotFoundException e) {
					// 显示卡面没有安装
					showInfoDialog(R.string.can_not_find_plugin,
							999, "");
					return;
				}

				// 更新我的应用列表
				Intent intent_home = new Intent();
				intent_home.setAction("applyAppletFromUP");
				sendBroadcast(intent_home);

				Intent intent = new Intent(this, c);
				intent.putExtra("AppID", spService.getServiceId());
				Log.d(TAG, "AppID>>>>>>>>>>>>>>>>>>" + spService.getServiceId());
				intent.putExtra("AID", spService.getAppletAid());
				startActivity(intent);
			}
		}
	}

	/**
	 * Not installed shows a two-button dialog with flag 1, whose confirm starts the install. Not
	 * registered shows the missing-plugin dialog.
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
			showInfoDialog(R.string.can_not_find_plugin, 999, "");
			e.printStackTrace();
		}
	}

	/** 显示服务状态对话框 */
	private void showNoticeUpdateDialog(String btn1, String btn2,
			String title, String content, int flag) {
		// The flag is set only when the dialog is actually shown. noticeTwoBtnDialogListener reads
		// it to choose what its buttons do.
		if (!isFinishing()) {
			currentDialgFlag = flag;
			noticeUpdateDialog = Dialogs.NoticeUpdateDialog.newInstance(btn1,
					btn2, title, content);
			noticeUpdateDialog.setNoticeDialogListener(noticeTwoBtnDialogListener);
			noticeUpdateDialog.setCancelable(false);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.add(noticeUpdateDialog, "INFO_DIALOG_TAG");
			// commitAllowingStateLoss lets the dialog appear even after state is saved, for
			// example from a broadcast. All dialogs here share the tag INFO_DIALOG_TAG.
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	/** 显示提示信息对话框 */
	private void showInfoDialog(int msg, int flag, String serviceId) {
		// Also checks that the fragment manager is not destroyed, because the OTA callback reaches
		// this method and can arrive after the screen has closed. The flag travels in the fragment
		// arguments back to doPositiveClick.
		if (!isFinishing() && !getSupportFragmentManager().isDestroyed()) {
			infoDialog = InfoDialogFragment.newInstance(msg, flag, serviceId);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.add(infoDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	/** 显示服务状态对话框 */
	private void showNoticeTwoBtnDialog(String btn1, String btn2,
			String title, String content, int flag) {
		if (!isFinishing()) {
			currentDialgFlag = flag;
			noticeTwoBtnDialog = Dialogs.NoticeTwoBtnDialog.newInstance(btn1, btn2,
					title, content);
			noticeTwoBtnDialog.setNoticeDialogListener(noticeTwoBtnDialogListener);
			noticeTwoBtnDialog.setCancelable(false);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.add(noticeTwoBtnDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}
	
	/** 显示服务状态对话框 */
	private void showNoticeOneBtnDialog(String msg, boolean isFinish, boolean isKillProcess) {
		if (!isFinishing()) {
			// Kill takes precedence over finish when the OK button is pressed.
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

	/** 弹出列表监听 */
	@Override
	public void onItemClick(ActionItem item, int position) {
		switch (position) {
		case 0:
			// The AID is stored in the application before the plugin delete activity starts.
			application.setAid(HexString.hexStringToBytes(spService
					.getAppletAid()));
			doDeletePositiveClick();
			break;
		default:
			break;
		}
	}

	/**
	 * Keeps message, flag and service id in its arguments so they survive recreation. The OK
	 * button passes them back to the host, which must be this activity because of the casts.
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
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			int msg = getArguments().getInt("msg");
			final int flag = getArguments().getInt("flag");
			final String serviceId = getArguments().getString("serviceId");
			View view = ((ShouZhouTongDetailActivity) getActivity())
					.getInflater().inflate(R.layout.dialog_notice_with_one_button,
							null);
			TextView dialogContent = (TextView)view.findViewById(R.id.dialog_content);
			dialogContent.setText(msg);
			Button dialogOK = (Button)view.findViewById(R.id.button_dialog_ok);
			dialogOK.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((ShouZhouTongDetailActivity) getActivity())
							.doPositiveClick(flag, serviceId);
				}
			});
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			AlertDialog dialog = builder.create();
			// The dialog is shown before setContentView because AlertDialog installs its own
			// layout when first shown, which would replace a view set earlier.
			dialog.show();
			dialog.setContentView(view);
			return dialog;
		}
	}

	/**
	 * Two-button confirmation: OK runs doDeletePositiveClick, and Cancel dismisses the host's
	 * deleteInfoDialog if it is set.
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
			View view = ((ShouZhouTongDetailActivity) getActivity())
					.getInflater().inflate(R.layout.dialog_notice_with_two_button,
							null);
			TextView dialogContent = (TextView)view.findViewById(R.id.dialog_content);
			dialogContent.setText(msg);
			Button dialogOK = (Button)view.findViewById(R.id.button_dialog_update_ok);
			Button dialogCancel = (Button)view.findViewById(R.id.button_dialog_cancel);
			dialogOK.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((ShouZhouTongDetailActivity) getActivity())
							.doDeletePositiveClick();
				}
			});
			dialogCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (((ShouZhouTongDetailActivity) getActivity()).deleteInfoDialog != null) {
						((ShouZhouTongDetailActivity) getActivity()).deleteInfoDialog
								.dismiss();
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
	 * Set to CLICKED_BTN_TOPUP by serviceManage. After a successful install the receiver offers to
	 * launch the app only when it holds that value.
	 */
	private int clickedBtn = 0;

	/**
	 * Written by the background task and read in onPostExecute. With these defaults, a first read
	 * that fails shows 0.00 and an empty card number.
	 */
	private String balance = "0";
	private String cardNumber = "";
	/**
	 * Every outcome, success or failure, closes the progress dialog and goes home, so a failed
	 * inbox sync never keeps the user on the screen after a delete.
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
		public void onFailed(int errorCode, String message) {
			dismissProgressDialog();
			displayHome();
		}
	};

	/**
	 * Each flag is reset before it acts, so it applies once. Kill is checked first and wins over
	 * finish.
	 */
	private NoticeDialogListener noticeDialogListener = new NoticeDialogListener() {

		@Override
		public void onPositiveClick() {
			if(noticeOneBtnDialog != null){
				noticeOneBtnDialog.dismiss();
			}
			if(isNeedKillProcess){
				isNeedKillProcess = false;
				android.os.Process.killProcess(android.os.Process.myPid());
			}else if (isNeedFinish) {
				isNeedFinish = false;
				finish();
			}
		}

		@Override
		public void onNegativeClick() {

		}
	};
	/**
	 * Shared by the two-button and update dialogs, so it dismisses whichever exists. On confirm,
	 * flag 1 and both update flags install, and FLAG_EXCUTE_TOPUP_APP launches. On cancel, only
	 * the optional update launches the current version; other flags just close.
	 */
	private NoticeDialogListener noticeTwoBtnDialogListener = new NoticeDialogListener() {

		@Override
		public void onPositiveClick() {
			if(noticeTwoBtnDialog != null)
				noticeTwoBtnDialog.dismiss();
			if(noticeUpdateDialog != null)
				noticeUpdateDialog.dismiss();
			switch (currentDialgFlag) {
			case FLAG_OPTIONAL_DOWN_SP_APP:
				InstallUpdateApp();
				break;
			case Variables.FLAG_EXCUTE_TOPUP_APP:
				excuteApp(".MainActivity");
				break;
			case Variables.FLAG_MANDATORY_UPDATE_TOPUP_APP:
				InstallUpdateApp();
				break;
			case Variables.FLAG_OPTIONAL_UPDATE_TOPUP_APP:
				InstallUpdateApp();
				break;

			}
		}

		@Override
		public void onNegativeClick() {
			if(noticeTwoBtnDialog != null)
				noticeTwoBtnDialog.dismiss();
			if(noticeUpdateDialog != null)
				noticeUpdateDialog.dismiss();
			switch (currentDialgFlag) {
			case Variables.FLAG_OPTIONAL_UPDATE_TOPUP_APP:
				excuteApp(".MainActivity");
				break;
			}
		}
	};

	/**
	 * Any of the two actions ends the downloading state and closes the progress dialog, even
	 * before the broadcast is matched to this service. A match needs either the package name or
	 * the service id to be equal.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			isDownLoading = false;
			dismissProgressDialog();
			String actionName = intent.getAction();
			String packageName = intent
					.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_PACKACE_NAME");
			String serviceId = intent
					.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_APP_ID");
			Log.d(TAG, "actionName>>>>>>>>>>>>" + actionName
					+ ">>packageName>>>>>>>>>>>>" + packageName);
			Log.d(TAG, "spServiceID>>>>>>" + spService.getServiceId());
			if ((packageName != null && packageName.equals(spService
					.getAppPackageName()))
					|| (serviceId != null && serviceId.equals(spService
							.getServiceId()))) {
				if (actionName
						.equals("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION")) {
					String result = intent
							.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT");
					// Success offers to launch the app only after a top-up. Any other installed
					// result shows a notice that finishes the screen on OK.
					if (result != null && result.equals("success")) {
						Log.d(TAG, "receiver>>>>success");
						if (clickedBtn == Variables.CLICKED_BTN_TOPUP) {
							// 提示激活是否成功

							showNoticeTwoBtnDialog(
									getString(R.string.dialog_button_name_confirm),
									getString(R.string.dialog_button_name_remove),
									"",
									getString(R.string.dialog_content_5),
									Variables.FLAG_EXCUTE_TOPUP_APP);
						}
					} else {
						showNoticeOneBtnDialog(
								getString(R.string.dialog_content_4), true, false);
					}
				} else if (actionName
						.equals("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION")) {
					String result = intent
							.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT");
					// Only an explicit "fail" on the in-progress action is reported. Other values
					// are ignored.
					if (result != null && result.equals("fail")) {
						showNoticeOneBtnDialog(
								getString(R.string.dialog_content_4), true, false);
					}
				}
			}
		}
	};

	/**
	 * The progress dialog is closed for every result code. -1, -2, -4 and -5 show the
	 * delete-failed dialog with that code as its flag and errMsg as its data, and its OK returns
	 * home. 0 finishes the deletion using the serviceId field, ignoring errMsg. Any other code
	 * leaves the screen as it is.
	 */
	private OtaResponseListener otaResponseListener = new OtaResponseListener() {

		@Override
		public void onReceivedMessage(String errMsg, int result) {
			dismissProgressDialog();
			Log.d(TAG, "onReveivedMessage>>>>>>>>>" + errMsg);
			switch (result) {
			case -5:
				showInfoDialog(R.string.ota_delete_fail, -5, errMsg);
				break;
			case -4:
				showInfoDialog(R.string.ota_delete_fail, -4, errMsg);
				break;
			case -2:
				showInfoDialog(R.string.ota_delete_fail, -2, errMsg);
				break;
			case -1:
				showInfoDialog(R.string.ota_delete_fail, -1, errMsg);
				break;
			case 0:
				hadleOtaResult(serviceId, 0);
				break;
			default:
				break;
			}
		}

		// Status changes are only logged.
		@Override
		public void onChangedProvisioningStatus(
				String provisioningStatus, int sequence) {
			Log.d(TAG, "OTAPROXY>>onChanged>>>>>>>" + provisioningStatus
					+ "arg1:" + sequence);
		}
	};
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Utils.isFastDoubleClick filters rapid repeat taps, so one tap triggers serviceManage
			// at most once.
			if (!Utils.isFastDoubleClick()) {
				switch (v.getId()) {
				case R.id.button_service_detail_top_up:
					serviceManage();
					break;
				}
			}
		}
	};

}
