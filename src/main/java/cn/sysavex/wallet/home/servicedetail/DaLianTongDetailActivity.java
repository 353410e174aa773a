/*
 * Shows one card service, looked up by the service id in the launching intent, and drives its
 * top-up and delete flows. Each resume starts GetDetailTast, unless an app download is pending;
 * the task loads events, card number and balance in the background and fills the views on the main
 * thread. Top-up either updates or launches the provider app through walletManager, or starts a
 * plugin MainActivity found by class name. Delete starts a plugin DeleteProvisionActivity for a
 * result, then marks the applet state, deactivates it and sends a TerminateService request through
 * OtaProxy; a result of 0 deletes the local record, syncs the inbox and returns home. Dialog
 * outcomes depend on flags stored in fields by the show methods and read later by the shared
 * listeners.
 */
package cn.sysavex.wallet.home.servicedetail;

import android.app.Activity;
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
import android.view.WindowManager;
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
 * 大连通卡片详情
 */
public class DaLianTongDetailActivity extends BaseActivity implements
		TitleBarView.OnTitleBarEventListener, TitlePopup.OnPopupItemOnClickListener {
	private TitlePopup titlePopup;
	/**
	 * Divisor for carousel image size: onResume sets imageWidth to widthPixels / 3.5, so a 1080 px
	 * screen gives 308 px squares and about three and a half images fit across.
	 */
	private final static float INITIAL_ITEMS_COUNT = 3.5F;

	private TitleBarView titleBarView;
	private WalletManager walletManager;
	private SEManager seManager;
	private SettingManager settingManager;
	
	private SPServiceManager spServiceManager;

	private TextView cardNumberTextView;
	private TextView balanceTextView;
	private WebView webviewDescription;
	private TextView callCenter;
	private ImageView detailImageView;

	private RelativeLayout merchantList;

	private RelativeLayout userGuide;
	

	private LinearLayout mCarouselContainer;

	private ImageLoader imageLoader;

	public static final String SERVICE_ID = "service_id";
	public static final String SERVICE_DESC = "service_desc";
	public static final String PRIORITY = "priority";

	/**
	 * Extra read from the delete plugin's result; only the value "01" starts the removal, and any
	 * other value is ignored.
	 */
	public static final String DELETE_RESULT = "result";
	public static final String DELETE_RESULT_SUCCESS = "01";
	public static final String DELETE_RESULT_FAIL = "02";

	public final short MAIN_CARD_PRIORITY = 1;
	public final short VOLATILE_PRIORITY = 0;
	public final short NORMAL_PRIORITY = 100;

	/**
	 * Passed to startActivityForResult in doDeletePositiveClick and matched in onActivityResult;
	 * both must use the same value.
	 */
	public static final int DELETE_REQUEST_CODE = 2;
	/**
	 * Matched in noticeTwoBtnDialogListener; excuteApp passes a literal 1 when the provider app is
	 * missing, so this must stay 1 for the confirm button to install the app.
	 */
	private final int FLAG_OPTIONAL_DOWN_SP_APP = 1;
	private static final String TAG = "DaLianTongDetailActivity";
	private DialogFragment infoDialog;
	DialogFragment deleteInfoDialog;
	private Dialogs.NoticeTwoBtnDialog noticeTwoBtnDialog;
	private Dialogs.NoticeOneBtnDialog noticeOneBtnDialog;
	private Dialogs.NoticeUpdateDialog noticeUpdateDialog;
	/**
	 * Set by showNoticeOneBtnDialog and read and reset by noticeDialogListener when the user
	 * confirms.
	 */
	private boolean isNeedFinish = false;
	/**
	 * True from InstallUpdateApp until the install broadcast or any activity result arrives; while
	 * it is true, onResume skips the detail reload.
	 */
	private boolean isDownLoading = false;
	private boolean isNeedKillProcess = false;

	private String serviceId;

	/**
	 * Last flag given to showNoticeTwoBtnDialog or showNoticeUpdateDialog. Both dialogs share
	 * noticeTwoBtnDialogListener, which switches on this value, so showing a new dialog changes
	 * what an older open one does.
	 */
	private int currentDialgFlag = 0x00;

	private android.view.View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Rapid repeat taps are dropped before the top-up flow runs, so dialogs and launches
			// are not doubled.
			if (!Utils.isFastDoubleClick() && v.getId() == R.id.button_service_detail_top_up) {
				serviceManage();
			}
		}
	};
	private SpService spService;

	/**
	 * Written on the background thread in doInBackground and read in onPostExecute; if the SE read
	 * throws, the earlier values stay.
	 */
	private String balance = "0";
	private String cardNumber = "";

	/**
	 * Set only in serviceManage; the install receiver offers to open the app only when this equals
	 * the top-up constant.
	 */
	private int clickedBtn = 0;

	private EventListResult eventListResult;
	/**
	 * Owned by the main thread: cleared before each load and refilled from the task's private
	 * buffer in onPostExecute.
	 */
	private List<Event> eventList = new ArrayList<Event>();

	/**
	 * Stays 0 until onResume runs. The task started in onResume delivers onPostExecute on the main
	 * thread after onResume returns, so the carousel already sees the computed width.
	 */
	private int imageWidth = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wu_han_tong_detail);
		// Registers this activity with the application object before any views are used.
		this.application.addActivity(this);
		init();
		
		String om=Utils.getModelName();
		Log.d("DaLianTongDetailActivity","OMA version>>>>"+om);

		// Managers come from the application object and must be set before showServiceDetail and
		// the click handlers use them.
		walletManager = application.getWalletManager();
		seManager = application.getSEManager();
		settingManager = application.getSettingManager();
		initPopUpView();

		imageLoader = this.application.getImageLoader();
		spServiceManager = this.application.getSpServiceManager();

		// The detail lookup needs this id; showDetailView dereferences spService at once, so the
		// id must match a stored service.
		serviceId = this.getIntent().getStringExtra(SERVICE_ID);
		spService = getSpServiceDetail(serviceId);
		showDetailView();

		setSessionOutListener();

		// Both install actions go to the one receiver, which is unregistered in onDestroy to pair
		// with this call.
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION");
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
		Log.d(TAG,"onResume>>>>>>");
		// When the installer returns while a download is still pending, no reload runs; the
		// receiver or onActivityResult clears the flag first.
		if (isDownLoading == false) {
			showServiceDetail(spService);
		}
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		imageWidth = (int) (dm.widthPixels / INITIAL_ITEMS_COUNT);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cleared for every result, whatever the request code, so a later resume reloads the
		// details.
		isDownLoading = false;
		if (requestCode == DELETE_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				// Only a RESULT_OK reply with "01" in the result extra reaches this point; other
				// replies leave the card untouched.
				String result = data.getStringExtra(DELETE_RESULT);
				if (result.equals(DELETE_RESULT_SUCCESS)) {
					showProgressDialog(DaLianTongDetailActivity.this,
							getString(R.string.progress_deleting));
					// Cannot be cancelled because it must stay up until the OTA listener dismisses
					// it.
					mProgressDialog.setCancelable(false);
					// If this card is the stored main app, its setting key is removed so no
					// deleted service stays marked as main.
					if (spServiceManager.getMainApp() != null) {
						if (spServiceManager.getMainApp().getServiceId()
								.equals(serviceId)) {
							settingManager.remove("MAIN_APP_KEY");
						}
					}

					// The new subscription state is saved locally before deactivation; the update
					// count is only logged.
					spService
							.setServiceSubscriptionState((short) 18);
					int updateResult = spServiceManager
							.updateAppletState(spService);
					Log.d(TAG, "修改一个状态>>>>>>>>>>>>" + updateResult);

					// Success and failure callbacks both continue to the OTA terminate call, so
					// the server request is sent even when deactivation fails.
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
		}
	}

	private void callOtaProxy(final SpService spService) {
		// The listener is registered before the request starts, so the response reaches
		// otaResponseListener.
		OtaProxy.setListener(otaResponseListener);
		// The OTA call runs on a new thread instead of the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Sends the TerminateService command for this service id and version; the outcome
				// arrives through otaResponseListener.onReceivedMessage.
				OtaProxy.excute(DaLianTongDetailActivity.this, "TerminateService",
						"", spService.getServiceId(),
						spService.getServiceVersion(), "0", null,
						"https://ota.wallet.example:8643/ota/service/seram");
				
				Log.d(TAG,"OtaProxyParam>>>>>>>>>>>serviceId:"+spService.getServiceId()+
						">>serviceVersion:"+spService.getServiceVersion()+"URL:https://ota.wallet.example:8643/ota/service/seram");
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns the service id as a RESULT_OK result, the same way onBackClicked does,
		// before super handles the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra(SERVICE_ID, spService.getServiceId());
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	// receiver安装app后的回调
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// These two steps run before the service filter, so an install broadcast for any other
			// service also clears the download flag and the progress dialog.
			isDownLoading = false;
			dismissProgressDialog();
			String actionName = intent.getAction();
 
			String packageName = intent
					.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_PACKACE_NAME");
			String serviceId = intent
					.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_APP_ID");
			Log.d(TAG, "actionName>>>>>>>>>>>>" + actionName
					   + ">>packageName>>>>>>>>>>>>" + packageName);
			Log.d(TAG, "spServiceID>>>>>>"
					   + spService.getServiceId());
			// only handle broadcasts that belong to this card's service
			if (!(packageName != null
					&& packageName.equals(spService.getAppPackageName())||( serviceId!=null&&serviceId.equals(spService.getServiceId())))) {
				return;
			}

			if (actionName
					.equals("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION")) {
				String result = intent
						.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT");
				// Any INSTALLED result other than "success", null included, shows the failure
				// dialog, which finishes this activity when confirmed.
				if (result != null && result.equals("success")) {
					Log.d(TAG, "receiver>>>>success");
					// After a successful install, the user is offered the option to open the app
					// only if the install came from the top-up button.
					if (clickedBtn == Variables.CLICKED_BTN_TOPUP){
						showNoticeTwoBtnDialog(
								getString(R.string.dialog_button_name_confirm),
								getString(R.string.dialog_button_name_remove), "",
								getString(R.string.dialog_content_5),
								Variables.FLAG_EXCUTE_TOPUP_APP);
					}
				} else {
					showNoticeOneBtnDialog(getString(R.string.dialog_content_4),
							true, false);
				}

			} else if (actionName.equals("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION")) {
				String result = intent
						.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT");
				// For the INSTALL action only an explicit "fail" is reported; any other value is
				// ignored.
				if (result != null && result.equals("fail")) {
					showNoticeOneBtnDialog(getString(R.string.dialog_content_4),
							true, false);
				}
			}
		}
	};
	/**
	 * Every sync outcome, failure or success, dismisses progress and goes home, so the delete flow
	 * always leaves this screen once the inbox sync ends.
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
		public void onSessionTimeOut(){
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

	private NoticeDialogListener noticeDialogListener = new NoticeDialogListener() {

		@Override
		public void onPositiveClick() {
			if (noticeOneBtnDialog != null) {
				noticeOneBtnDialog.dismiss();
			}

			// The flags are reset before acting. Killing the process takes precedence over
			// finishing when both are set.
			if (isNeedKillProcess) {
				isNeedKillProcess = false;
				int id = android.os.Process.myPid();
				android.os.Process.killProcess(id);
			} else {
				if (isNeedFinish) {
					isNeedFinish = false;
					finish();
				}
			}
		}

		@Override
		public void onNegativeClick() {

		}

	};

	/**
	 * Scales by densityDpi / 160 and truncates; for example 5 dp at 480 dpi gives 5 × 3 = 15 px.
	 */
	public int convertDpToPixel(int dp) {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int px = (int) (dp * (metrics.densityDpi / 160f));
		return px;
	} 

	/**
	 * Looks up views from the layout set in onCreate, so it must run after setContentView.
	 */
	private void init() {
		titleBarView = (TitleBarView) findViewById(R.id.titlebar_view);
		titleBarView.setEventListener(this);
		titleBarView.showInbox(false);
		titleBarView.setTitle(getString(R.string.service_card_detail_title));

		cardNumberTextView = (TextView) this
				.findViewById(R.id.textview_service_detail_card_number);
		balanceTextView = (TextView) this
				.findViewById(R.id.textview_service_detail_balance);
		webviewDescription = (WebView) this
				.findViewById(R.id.webview_service_detail_desc);
		callCenter = (TextView) this.findViewById(R.id.call_center);
		detailImageView = (ImageView) this.findViewById(R.id.imageview_service_detail_image);

		Drawable lineTop = this.findViewById(R.id.button_service_detail_guide)
				.getBackground();
		Drawable lineBottom = this.findViewById(
				R.id.button_service_detail_merchant_list).getBackground();
		// Alpha 40 of 255 makes the two row backgrounds mostly transparent.
		lineTop.setAlpha(40);
		lineBottom.setAlpha(40);

		userGuide = (RelativeLayout) findViewById(R.id.button_service_detail_guide);
		userGuide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DaLianTongDetailActivity.this,
						ServiceGuideActivity.class);
				// The guide screen gets the help URL; the row is only made visible in
				// showDetailView when that URL is non-empty.
				intent.putExtra("user_guide_url",
						spService.getHelpUrl());
				startActivity(intent);
			}
		});

		merchantList = (RelativeLayout) findViewById(R.id.button_service_detail_merchant_list);
		merchantList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DaLianTongDetailActivity.this,
						MerchantListActivity.class);
				// The merchant list is keyed by this card's service id.
				intent.putExtra(
						"service_detail_merchant_list_service_id",
						spService.getServiceId());
				startActivity(intent);
			}
		});

		mCarouselContainer = (LinearLayout) findViewById(R.id.carousel);
		findViewById(R.id.button_service_detail_top_up).setOnClickListener(onClickListener);
	}

	public void showDetailView() {
		// The More button is hidden here, so the delete popup is only reachable if something else
		// shows it again.
		titleBarView.showMore(false);

		// A null or empty help URL leaves the guide row with its layout visibility.
		if (spService.getHelpUrl() != null && !spService.getHelpUrl().equals("")) {
			userGuide.setVisibility(View.VISIBLE);
		}
		imageLoader.displayImage(spService.getAppDetailImageUrl(),
				detailImageView);

	}

	/**
	 * Only result 0 deletes the local service record and starts an inbox sync; syncDataListener
	 * then calls displayHome. Other values do nothing here.
	 */
	private void hadleOtaResult(String serviceId, int resultFlag) {
		if (resultFlag == 0) {
			spServiceManager.deleteSpservice(serviceId);
			walletManager.syncInbox(syncDataListener);
		}

	}

	public void displayHome() {
		// Broadcasts applyAppletFromUP before returning to MainActivity, as the other exits from
		// this screen do.
		Intent intent_home = new Intent();
		intent_home.setAction("applyAppletFromUP");
		this.sendBroadcast(intent_home);

		Intent intent = new Intent(DaLianTongDetailActivity.this,
				MainActivity.class);
				
				// Picks the MainActivity action from the remaining services. If the list is null
				// or empty, the normal-card action is used. If any entry has state 16 and category
				// Payments (case ignored) and no main app is set, the main-card action is used.
				// For example, one state-16 "payments" card with getMainApp() null gives
				// sp_delete_main_card.
				List<SpService> spList = application.getSpServiceManager()
						.getMySpAppList("ALL", (byte) 3);
				boolean isPaymentCard = false;
				if (spList == null || spList.size() == 0) {
					intent.setAction("cn.sysavex.wallet.sp_delete_normal_card");
				} else {
					// The loop variable hides the spService field only inside this loop; the field
					// is not changed.
					for (SpService spService : spList) {
						if (spService.getServiceSubscriptionState() == 16) {
							if (spService.getServiceCategoryId().equalsIgnoreCase("Payments")){
								isPaymentCard = true;
								break;
							}
						}
					}
				
					if (isPaymentCard == true && spServiceManager.getMainApp() == null) {
						intent.setAction("cn.sysavex.wallet.sp_delete_main_card");
					} else {
						intent.setAction("cn.sysavex.wallet.sp_delete_normal_card");
					}
				}
				// CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward and removes
				// the screens above it, so it gets the action as a new intent instead of a second
				// instance.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
		finish();
	}

	private SpService getSpServiceDetail(String serviceId) {
		SpService sp = application.getSpServiceManager().searchMySpApp(
				serviceId, 11);
		return sp;
	}

	/**
	 * The argument is not read; the task uses the spService and serviceId fields, and each call
	 * starts a new GetDetailTast.
	 */
	private void showServiceDetail(SpService spService) {
		new GetDetailTast().execute(null, null, null);
	}

	@Override
	public void onBackClicked() {
		Intent intent = new Intent();
		intent.putExtra(SERVICE_ID, spService.getServiceId());
		setResult(Activity.RESULT_OK, intent);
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
	public void onRegionClicked(View v) {

	}

	@Override
	public void onRefreshClicked(View v) {

	}

	@Override
	public LayoutInflater getInflater() {
		return application.getInflater();
	}

	private void initPopUpView() {
		// The popup holds a single action, so position 0 in onItemClick is always delete.
		titlePopup = new TitlePopup(this, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		titlePopup.addAction(new ActionItem(this,
				getString(R.string.service_detail_popup_delete),
				R.drawable.delete_icon));
		titlePopup.setItemOnClickListener(this);
	}

	@Override
	public void onItemClick(ActionItem item, int position) {
		switch (position) {
		case 0: // 删除sp
			// The applet AID, converted from hex, is stored in the application before the delete
			// plugin starts.
			application.setAid(HexString.hexStringToBytes(spService
					.getAppletAid()));
			doDeletePositiveClick();
			break;
		default:
			break;
		}
	}

	/**
	 * Flag 0 finishes the local deletion. Flags -1, -2, -4 and -5 (OTA failures) return to
	 * MainActivity with the normal-card action and close this screen. Any other flag, such as 999
	 * for a missing plugin, only closes the dialog.
	 */
	final void doPositiveClick(int flag, String serviceId) {
		if (infoDialog != null) {
			infoDialog.dismiss();
		}
		if (flag == 0) {
			hadleOtaResult(serviceId, flag);
		} else if (flag == -1 || flag == -2 || flag == -4 || flag == -5) {
			Intent intent_home = new Intent();
			intent_home.setAction("applyAppletFromUP");
			this.sendBroadcast(intent_home);

			Intent intent = new Intent(DaLianTongDetailActivity.this,
					MainActivity.class);

			intent.setAction("cn.sysavex.wallet.sp_delete_normal_card");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			Log.d(TAG, "离开时的状态>>>>>>" + spService.getAppState());

			finish();
		}
	}

	final void doDeletePositiveClick() {
		if (deleteInfoDialog != null) {
			deleteInfoDialog.dismiss();
		}
		Class<?> activityClass;
		try {
			// The delete screen is found by name: the registration value plus
			// ".DeleteProvisionActivity" must be a class this app can load. If not, the info
			// dialog with flag 999 is shown and the flow stops.
			activityClass = Class.forName(spService.getSpRegistrationUrl()
					+ ".DeleteProvisionActivity");
		} catch (ClassNotFoundException e) {
			showInfoDialog(R.string.can_not_find_plugin,
					999, "");
			e.printStackTrace();
			return;
		}

		Intent intent = new Intent(DaLianTongDetailActivity.this, activityClass);

		// The plugin receives the service id and applet AID; its reply comes back to
		// onActivityResult under DELETE_REQUEST_CODE.
		intent.putExtra("AppID", spService.getServiceId());
		intent.putExtra("AID", spService.getAppletAid());
		Log.d(TAG, "传递的AppID" + spService.getServiceId());
		Log.d(TAG, "传递的AID" + spService.getAppletAid());
		this.startActivityForResult(intent, DELETE_REQUEST_CODE);
	}

	/**
	 * Dialog carrying a message resource, a flag and a service id; OK sends the flag and id back
	 * to the host's doPositiveClick.
	 */
	public static class InfoDialogFragment extends DialogFragment {

		public static InfoDialogFragment newInstance(int msg, int flag, String serviceId) {
			InfoDialogFragment frag = new InfoDialogFragment();
			// Values go in the arguments bundle so the fragment can rebuild its dialog after being
			// recreated.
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

			// Casting to the host means this fragment must be attached to a
			// DaLianTongDetailActivity.
			View view = ((DaLianTongDetailActivity) getActivity()).getInflater()
					.inflate(R.layout.dialog_notice_with_one_button, null);
			TextView dialogContent = (TextView) view
					.findViewById(R.id.dialog_content);
			dialogContent.setText(msg);
			Button dialogOK = (Button) view
					.findViewById(R.id.button_dialog_ok);
			dialogOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((DaLianTongDetailActivity) getActivity()).doPositiveClick(
							flag, serviceId);
				}
			});

			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			AlertDialog dialog = builder.create();
			// The custom view is set after show, so it replaces the content AlertDialog installs
			// when it is first shown.
			dialog.show();
			dialog.setContentView(view);

			return dialog;
		}
	}

	/**
	 * Two-button confirmation: OK runs the host's doDeletePositiveClick, and Cancel dismisses the
	 * host's deleteInfoDialog when that field is set.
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

			View view = ((DaLianTongDetailActivity) getActivity()).getInflater()
					.inflate(R.layout.dialog_notice_with_two_button, null);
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
					((DaLianTongDetailActivity) getActivity()).doDeletePositiveClick();
				}
			});

			dialogCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is reached through the host's field rather than this fragment, so
					// Cancel does nothing while that field is null.
					if (((DaLianTongDetailActivity) getActivity()).deleteInfoDialog != null) {
						((DaLianTongDetailActivity) getActivity()).deleteInfoDialog
								.dismiss();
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

	private NoticeDialogListener noticeTwoBtnDialogListener = new NoticeDialogListener() {

		@Override
		public void onPositiveClick() {
			// Both dialog types share this listener, so each click dismisses whichever one is
			// present before acting on currentDialgFlag.
			if (noticeTwoBtnDialog != null) {
				noticeTwoBtnDialog.dismiss();
			}

			if (noticeUpdateDialog != null) {
				noticeUpdateDialog.dismiss();
			}

			switch (currentDialgFlag) {
			// The missing-app, mandatory and optional update cases all go to the same download and
			// install.
			case FLAG_OPTIONAL_DOWN_SP_APP: // sp app not installed
				InstallUpdateApp();
				break;
			case Variables.FLAG_MANDATORY_UPDATE_TOPUP_APP: // mandatory update
				InstallUpdateApp();
				break;
			case Variables.FLAG_OPTIONAL_UPDATE_TOPUP_APP: // optional update
				InstallUpdateApp();
				break;
			case Variables.FLAG_EXCUTE_TOPUP_APP: // sp app installed, open it
				excuteApp(".MainActivity");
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

			// Declining an optional update still opens the installed version. Declining a
			// mandatory update or an install only closes the dialog.
			switch (currentDialgFlag) {
			case Variables.FLAG_OPTIONAL_UPDATE_TOPUP_APP: // optional update declined, open current version
				excuteApp(".MainActivity");
				break;
			default:
				break;
			}
		}
	};

	private void InstallUpdateApp() {
		// The flag is set before the request so that returning from the installer does not trigger
		// a reload in onResume.
		isDownLoading = true;
		
			try {
				showProgressDialog(this, getString(R.string.progress_downloading));
			walletManager
					.requestInstallUpdateApp(this, spService.getAppDownloadUrl(), serviceId);
			} catch (DiskNotReadyException e) {
			// If storage is not ready, the progress dialog is dismissed and the notice shown
			// finishes the activity when confirmed.
			dismissProgressDialog();
				showNoticeOneBtnDialog(getString(R.string.no_sdkard), true, false);
			e.printStackTrace();
		}

	}

	/**
	 * The top-up entry point. If the service uses a device app, it checks for an update, offering
	 * a mandatory or optional one, or launches the app. Otherwise it starts the plugin
	 * MainActivity found by class name.
	 */
	private void serviceManage() {
		// 设置全局aid变量
		application.setAid(HexString
				.hexStringToBytes(spService.getAppletAid()));

		if (spService != null) {

			clickedBtn = Variables.CLICKED_BTN_TOPUP;

			if (spService != null
					&& spService.getSpDeviceAppUseYn().equals("Y")) {
				// An update dialog appears only when isNeedUpgrade returns true for this package
				// and version name; the mandatory flag chooses which flag the dialog carries.
				if (isNeedUpgrade(spService.getAppPackageName(),
						spService.getAppVersionName())) {
					if (spService.getUpdateMandatoryYn().equals("Y")) {
						showNoticeUpdateDialog(
								getString(R.string.dialog_button_name_confirm),
								getString(R.string.dialog_button_name_remove),
								spService.getAppVersionName(),
								spService.getAppversionDesc(),
								Variables.FLAG_MANDATORY_UPDATE_TOPUP_APP);
					} else {
						showNoticeUpdateDialog(
								getString(R.string.dialog_button_name_confirm),
								getString(R.string.dialog_button_name_remove),
								spService.getAppVersionName(),
								spService.getAppversionDesc(),
								Variables.FLAG_OPTIONAL_UPDATE_TOPUP_APP);
					}

				} else {
					excuteApp(".MainActivity");
				}
			} else {
				Class<?> activityClass;
				try {
					// Plugin route: the registration value plus ".MainActivity" must name a
					// loadable class, or the missing-plugin dialog (flag 999) appears.
					activityClass = Class.forName(spService
							.getSpRegistrationUrl()
							+ ".MainActivity");
				} catch (ClassNotFoundException e) {
					showInfoDialog(R.string.can_not_find_plugin,
							999, "");
					return;
				}
				Intent intent_home = new Intent();
				intent_home.setAction("applyAppletFromUP");
				DaLianTongDetailActivity.this.sendBroadcast(intent_home);

				Intent intent = new Intent(DaLianTongDetailActivity.this,
						activityClass);
				// The plugin receives the service id and applet AID, the same extras the delete
				// plugin gets.
				intent.putExtra("AppID", spService.getServiceId());
				Log.d(TAG, "AppID>>>>>>>>>>>>>>>>>>"
						+ spService.getServiceId());
				intent.putExtra("AID", spService.getAppletAid());
				DaLianTongDetailActivity.this.startActivity(intent);
			}
		}
	}

	/**
	 * A missing app leads to an install prompt with flag 1, which confirm turns into a download. A
	 * registration failure leads to the missing-plugin dialog.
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

	private void showNoticeUpdateDialog(String dialogButton1Name,
			String dialogButton2Name, String versionUpgrade,
			String versionUpgradeDescription, int msg) {
		// Nothing is shown once the activity is finishing; the flag is stored first so the shared
		// listener knows which choice this dialog offers.
		if (!isFinishing()) {
			currentDialgFlag = msg;
			noticeUpdateDialog = Dialogs.NoticeUpdateDialog.newInstance(
					dialogButton1Name, dialogButton2Name, versionUpgrade,
					versionUpgradeDescription);
			noticeUpdateDialog
					.setNoticeDialogListener(noticeTwoBtnDialogListener);
			noticeUpdateDialog.setCancelable(false);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.add(noticeUpdateDialog, "INFO_DIALOG_TAG");
			// Committing with state loss allowed lets the dialog appear after state is saved, for
			// example from a broadcast, without an exception; the dialog is then not restored. All
			// four dialog types use the same tag.
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	private void showInfoDialog(int messageResId, int flag, String serviceId) {
		// The fragment manager is also checked for being destroyed, because this dialog is shown
		// from OTA and plugin callbacks.
		if (!isFinishing() && !getSupportFragmentManager().isDestroyed()) {
			infoDialog = InfoDialogFragment.newInstance(messageResId, flag,
					serviceId);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.add(infoDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	private void showNoticeTwoBtnDialog(String dialogButton1Name,
			String dialogButton2Name, String content1, String content2, int msg) {
		if (!isFinishing()) {
			currentDialgFlag = msg;
			noticeTwoBtnDialog = Dialogs.NoticeTwoBtnDialog.newInstance(
					dialogButton1Name, dialogButton2Name, content1, content2);
			noticeTwoBtnDialog
					.setNoticeDialogListener(noticeTwoBtnDialogListener);
			noticeTwoBtnDialog.setCancelable(false);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.add(noticeTwoBtnDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	private void showNoticeOneBtnDialog(String msg, boolean isFinish,
			boolean isKillProcess) {
		if (!isFinishing()) {
			// These flags decide what noticeDialogListener does when the user confirms, and they
			// are overwritten by the next one-button dialog.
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
	 * Receives the OTA terminate outcome. Code 0 completes the local delete. Codes -1, -2, -4 and
	 * -5 show a failure dialog that carries the code, with the message in the serviceId slot.
	 * Other codes only dismiss the progress dialog.
	 */
	private OtaResponseListener otaResponseListener = new OtaResponseListener() {

		@Override
		public void onReceivedMessage(String s, int arg1) {

			dismissProgressDialog();

			Log.d(TAG, "onReveivedMessage>>>>>>>>>" + s);

			switch (arg1) {
			case 0:
				// Uses the activity's serviceId field, which is the id from the launching intent.
				hadleOtaResult(DaLianTongDetailActivity.this.serviceId, 0);
				break;
			case -1:
				showInfoDialog(R.string.ota_delete_fail, -1, s);
				break;
			case -2:
				showInfoDialog(R.string.ota_delete_fail, -2, s);
				break;
			case -4:
				showInfoDialog(R.string.ota_delete_fail, -4, s);
				break;
			case -5:
				showInfoDialog(R.string.ota_delete_fail, -5, s);
				break;
			default:
			}

		}

		@Override
		public void onChangedProvisioningStatus(String s, int arg1) {
			// Status changes are only logged; the switch has no cases.
			Log.d(TAG, "OTAPROXY>>onChanged>>>>>>>" + s + "arg1:" + arg1);
			switch (arg1) {
			default:
				break;
			}

		}
	};

	/**
	 * Loads events, card number and balance off the main thread and then fills every detail view
	 * and the carousel image list.
	 */
	private class GetDetailTast extends AsyncTask<String, String, String> {

		/**
		 * Each task has its own buffer, so the background thread never changes eventList while the
		 * UI reads it.
		 */
		private final List<Event> loadedEvents = new ArrayList<Event>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(DaLianTongDetailActivity.this,
					getString(R.string.progress_loading));
			// Clears the carousel before loading so stale images from an earlier resume are not
			// shown.
			mCarouselContainer.removeAllViews();
			eventList.clear();
		}

		@Override
		protected String doInBackground(String... params) {
			eventListResult = spServiceManager
					.getServiceDetailNewEvent(serviceId);
			// Events are kept only when the result exists and its code is 0; otherwise the
			// carousel stays empty.
			if (eventListResult != null
					&& eventListResult.getResult().getCode() == 0) {
				loadedEvents.addAll(eventListResult.getEvent());
			}

			try {
				// Both SE reads use the applet AID. Any exception is swallowed, so the views show
				// the previous or default values.
				cardNumber = seManager.getCardNumber(
						17,
						spService.getAppletAid());
				balance = seManager.getBalance(
						17,
						spService.getAppletAid());
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			cardNumberTextView.setText(getString(R.string.service_detail_my_card_number) 
					+ "  " 
					+ cardNumber);

			double mbalance = 0;
			// The balance string is read as hundredths: "1234" becomes 12.34 and is shown as
			// "12.34" with the yuan suffix. An empty string shows 0.00, and a non-numeric one
			// makes parseInt throw NumberFormatException.
			if (balance.equals("")) {
				mbalance = 0;
			} else {
				mbalance = Integer.parseInt(balance) / 100.00;
			}
			balanceTextView.setText(getString(R.string.service_detail_balance) 
					+ "  "
					+ String.format("%.2f", mbalance)
					+ getString(R.string.service_detail_yuan));

			String data = spService.getServiceDesc();
			String base64 = null;
			// The HTML is sent to the WebView Base64-encoded, so characters such as '#' or '%' in
			// the description are not read as URL syntax.
			try {
				base64 = Base64.encodeToString(data.getBytes("UTF-8"),
						Base64.DEFAULT);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			webviewDescription.loadData(base64, "text/html; charset=utf-8",
					"base64");

			callCenter.setText(getString(R.string.call_center) + "  "
					+ spService.getCallCenterTel());

			// The list is cleared again and refilled from this task's buffer, so overlapping
			// resumes do not duplicate images.
			mCarouselContainer.removeAllViews();
			eventList.clear();
			eventList.addAll(loadedEvents);
			if (eventList != null && eventList.size() > 0) {
				for (int i = 0; i < eventList.size(); i++) {

					ImageView imageItem = new ImageView(
							DaLianTongDetailActivity.this);
					final Event eventItem = eventList.get(i);

					imageLoader.displayImage(eventItem.getIconImageUrl(),
							imageItem);
					// Each image is an imageWidth square with a 5 dp right margin.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							imageWidth, imageWidth);
					params.setMargins(0, 0, convertDpToPixel(5), 0);
					imageItem.setLayoutParams(params);
					imageItem.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							String enentId = eventItem.getEventId();
							String eventName = eventItem.getEventName();
							String provinceCd = eventItem.getProvinceCd();
							
							Intent intent = new Intent(
									DaLianTongDetailActivity.this,
									EventDetailActivity.class);
							// The event's province code is passed under the event_regname key.
							intent.putExtra("event_id",
									enentId);
							intent.putExtra("event_name",
									eventName);
							intent.putExtra("event_regname",
									provinceCd);
							startActivity(intent);
						}
					});

					mCarouselContainer.addView(imageItem);
				}
			}
			// Runs after the views are filled, closing the dialog opened in onPreExecute.
			dismissProgressDialog();
		}
	}
}
