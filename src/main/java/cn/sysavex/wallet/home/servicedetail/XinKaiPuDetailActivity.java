/*
 * Shows the detail screen for one installed service card and runs its manage, install and delete
 * flows. onCreate looks up the service record once from the intent's id, and each onResume starts
 * a background task that loads events, card number and balance and then fills the views and the
 * event carousel. The manage button either launches the service's own app or walks an install or
 * update dialog chain, whose choice is kept in currentDialgFlag and whose install outcome arrives
 * through the registered broadcast receiver. Deleting hands off to the service app's
 * DeleteProvisionActivity for a result, then removes the local record and syncs the inbox, and
 * every sync outcome ends in displayHome, which returns to MainActivity. An OTA termination path
 * reports through otaResponseListener into the info dialog and doPositiveClick.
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

public class XinKaiPuDetailActivity extends BaseActivity implements
		TitleBarView.OnTitleBarEventListener, TitlePopup.OnPopupItemOnClickListener {
	private static final String TAG = "XinKaiPuDetailActivity";
	/**
	 * Intent extra key holding the service id; onCreate reads it, and both back paths put it in
	 * the result intent.
	 */
	public static final String SERVICE_ID = "service_id";
	public static final String SERVICE_DESC = "service_desc";
	public static final String PRIORITY = "priority";
	public final short MAIN_CARD_PRIORITY = 1;
	public final short VOLATILE_PRIORITY = 0;
	public final short NORMAL_PRIORITY = 100;
	/**
	 * Flag value that excuteApp passes as the literal 1 when the SP app is not installed; the
	 * two-button listener maps it to InstallUpdateApp.
	 */
	private final int FLAG_OPTIONAL_DOWN_SP_APP = 1;
	/**
	 * onActivityResult acts only on this request code, and only when the result is RESULT_OK.
	 */
	public static final int DELETE_REQUEST_CODE = 2; // 请求结果码
	/**
	 * Extra key for the deletion outcome. Only DELETE_RESULT_SUCCESS starts the local delete, so
	 * "02" or any other value leaves the screen unchanged.
	 */
	public static final String DELETE_RESULT = "result";
	public static final String DELETE_RESULT_SUCCESS = "01";
	public static final String DELETE_RESULT_FAIL = "02";
	/**
	 * Key for every service lookup on this screen: the record search, the event fetch, the install
	 * request and a successful OTA result.
	 */
	private String serviceId;
	/**
	 * Set together with isNeedKillProcess by showNoticeOneBtnDialog. The one-button listener reads
	 * both when OK is pressed and resets them.
	 */
	private boolean isNeedFinish = false;
	/**
	 * True from InstallUpdateApp until the receiver or onActivityResult clears it. While it is
	 * true, onResume skips reloading the details.
	 */
	private boolean isDownLoading = false;
	private boolean isNeedKillProcess = false;
	private Button serviceManagementBtn;
	private SPServiceManager spServiceManager;
	private WebView webviewDescription;
	private TitleBarView titleBarView;
	private RelativeLayout userGuide;
	private RelativeLayout merchantList;
	private ImageLoader imageLoader;
	/**
	 * The flag most recently given to the two-button or update dialog. Both dialogs share one
	 * listener, and this value decides what their buttons do.
	 */
	private int currentDialgFlag = 0;
	/**
	 * Balance string from the secure element, read in cents and divided by 100 for display. If a
	 * read fails, the earlier value stays, which starts as "0".
	 */
	private String balance = "0";
	private String cardNumber = "";
	/**
	 * serviceManage sets this to CLICKED_BTN_TOPUP. The receiver offers to open the app after a
	 * successful install only when it holds that value.
	 */
	private int clickedBtn = 0;
	private TitlePopup titlePopup;
	private WalletManager walletManager;
	private SpService spService;
	private SettingManager settingManager;
	private SEManager seManager;
	// ui
	private TextView cardNumberTextView;
	private TextView balanceTextView;
	private TextView callCenter;
	private ImageView detailImageView;
	/**
	 * Replaced on each completed load by onPostExecute on the main thread. The background thread
	 * fills the task's own list instead.
	 */
	private List<Event> eventList = new ArrayList<Event>();
	private EventListResult eventListResult;
	private LinearLayout mCarouselContainer;
	/**
	 * Side length in pixels of each square carousel thumbnail, computed in onResume. For example,
	 * a 1080 px wide screen gives (int)(1080 / 3.5) = 308.
	 */
	private int imageWidth = 0;
	/**
	 * Divisor for the screen width, so that three and a half thumbnails span it.
	 */
	private static final float INITIAL_ITEMS_COUNT = 3.5f;

	/**
	 * The dialogs are kept so their shared listeners can dismiss them, whichever one is showing.
	 */
	private Dialogs.NoticeOneBtnDialog noticeOneBtnDialog;	
	private Dialogs.NoticeTwoBtnDialog noticeTwoBtnDialog;
	private Dialogs.NoticeUpdateDialog noticeUpdateDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// init must run before anything else here, because the later steps and showDetailView use
		// the views it finds.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xin_kai_pu_detail);
		application.addActivity(this);
		init();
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
		// serviceId is an instance field, so each instance keeps the value its own onCreate set.
		serviceId = getIntent().getStringExtra(SERVICE_ID);
		// Looked up once. The click handlers, the receiver and the background task all read
		// spService without checking for null.
		spService = getSpServiceDetail(serviceId);
		showDetailView();
		setSessionOutListener();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION");
		intentFilter.addAction("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION");
		// The receiver is registered for the whole life of the activity and unregistered in
		// onDestroy. Install results therefore still arrive while the screen is paused behind the
		// installer.
		registerReceiver(receiver, intentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume>>>>>>");
		if (!isDownLoading) {
			showServiceDetail(spService);
		}
		// 屏幕宽度（像素）
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int screenWidth = metric.widthPixels;
		imageWidth = (int) (screenWidth / INITIAL_ITEMS_COUNT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		isDownLoading = false;
		if (requestCode == DELETE_REQUEST_CODE && resultCode == RESULT_OK) {
			String result = data.getStringExtra(DELETE_RESULT);
			if (result.equals(DELETE_RESULT_SUCCESS)) {
				showProgressDialog(this, getString(R.string.progress_deleting));
				mProgressDialog.setCancelable(false);
				// If this service is the stored main app, its setting key is removed so that no
				// main card points at a deleted service.
				if (spServiceManager.getMainApp() != null
						&& spServiceManager.getMainApp()
								.getServiceId().equals(serviceId)) {
					settingManager.remove("MAIN_APP_KEY");
				}
				// The new subscription state is saved through updateAppletState before the record
				// is deleted locally. The returned int is only logged.
				spService
						.setServiceSubscriptionState((short) 18);
				int i = spServiceManager.updateAppletState(spService);
				if (spService.getServiceId() != null) {
					Log.d(TAG, "serviceId>>>>>>>>>>>>" + spService.getServiceId());
				}
				spServiceManager.deleteSpservice(spService.getServiceId());
				// Every sync callback dismisses the progress dialog and ends in displayHome, so the
				// screen always leaves once the sync finishes, whatever the outcome.
				walletManager.syncInbox(syncDataListener);
				Log.d(TAG, "修改一个状态>>>>>>>>>>>>" + i);
			}
		}
	}

	/**
	 * All seven outcomes run the same two steps: dismiss the progress dialog, then leave through
	 * displayHome.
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
	 * Callbacks from OtaProxy after callOtaProxy registered this listener. The progress dialog is
	 * dismissed first on every message, whatever the code.
	 */
	private OtaResponseListener otaResponseListener = new OtaResponseListener() {

		@Override
		public void onReceivedMessage(String serviceID, int resultCode) {
			dismissProgressDialog();
			Log.d(TAG, "onReveivedMessage>>>>>>>>>" + serviceID);
			// Codes -5, -4, -2 and -1 show the delete-failure dialog with the code as its flag, so
			// its OK button returns to MainActivity. Code 0 deletes and syncs with no dialog, and
			// any other code only closes the progress dialog.
			switch (resultCode) {
			case -5:
				showInfoDialog(R.string.ota_delete_fail, -5, serviceID);
				break;
			case -4:
				showInfoDialog(R.string.ota_delete_fail, -4, serviceID);
				break;
			case -2:
				showInfoDialog(R.string.ota_delete_fail, -2, serviceID);
				break;
			case -1:
				showInfoDialog(R.string.ota_delete_fail, -1, serviceID);
				break;
			case 0:
				// Uses the activity's serviceId field, not the serviceID passed into the callback.
				hadleOtaResult(serviceId, 0);
				break;
			default:
				break;
			}
		}

		@Override
		public void onChangedProvisioningStatus(String serviceID, int state) {
			Log.d(TAG, "OTAPROXY>>onChanged>>>>>>>" + serviceID + "arg1:"
					+ state);
			switch (state) {
			default:
				break;
			}
		}

	};

	private void callOtaProxy(final SpService spService) {

		// The listener is set before the worker thread starts, so a reply from excute already
		// finds this activity's listener.
		OtaProxy.setListener(otaResponseListener);
		// excute runs on a new thread, off the main thread. Its results come back only through
		// otaResponseListener.
		new Thread(new Runnable() {

			@Override
			public void run() {
				OtaProxy.excute(
						XinKaiPuDetailActivity.this,
						"TerminateService",
						"",
						spService.getServiceId(),
						spService.getServiceVersion(),
						"0",
						null,
						"https://wallet.example:8643/ota/service/seram");
				Log.d(TAG, "OtaProxyParam>>>>>>>>>>>" + "serviceId:" + spService.getServiceId() + ">>" + "serviceVersion:" + spService.getServiceVersion()
						+ "URL:" + "https://wallet.example:8643/ota/service/seram");
			}
		}).start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(receiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets the same result as onBackClicked and finishes. The call to super still runs
		// afterwards, and its return value is passed on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra(SERVICE_ID, spService.getServiceId());
			setResult(RESULT_OK, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Used for the 5 dp gap to the right of each carousel thumbnail.
	 */
	public int convertDpToPixel(int dp) {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The density ratio keeps its fraction: 480 dpi gives 480/160 = 3, so 5 dp becomes 15 px,
		// while 240 dpi gives 1.5 and 5 dp becomes 7 px.
		int px = (int) (dp
				* (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
		return px;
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

		// Both row backgrounds are dimmed to alpha 40 out of 255. The same views are then looked
		// up again below as layouts.
		Drawable lineTop = (Drawable) findViewById(R.id.button_service_detail_guide)
				.getBackground();
		Drawable lineBottom = (Drawable) findViewById(
				R.id.button_service_detail_merchant_list).getBackground();
		lineTop.setAlpha(40);
		lineBottom.setAlpha(40);

		userGuide = (RelativeLayout) findViewById(R.id.button_service_detail_guide);
		// Both row listeners read spService when clicked, not when they are created, so they see
		// the record that onCreate looked up.
		userGuide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(XinKaiPuDetailActivity.this,
						ServiceGuideActivity.class);
				intent.putExtra("user_guide_url",
						spService.getHelpUrl());
				startActivity(intent);
			}
		});
		merchantList = (RelativeLayout) findViewById(R.id.button_service_detail_merchant_list);
		merchantList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(XinKaiPuDetailActivity.this,
						MerchantListActivity.class);
				intent.putExtra("service_detail_merchant_list_service_id",
						spService.getServiceId());
				startActivity(intent);
			}
		});
		mCarouselContainer = (LinearLayout) findViewById(R.id.carousel);
	}

	public void showDetailView() {
		titleBarView.showMore(true);
		imageLoader.displayImage(spService.getAppDetailImageUrl(),
				detailImageView);
		// The guide row is made visible only for a help URL that is neither null nor empty.
		// Otherwise it keeps the visibility set in the layout.
		if ((spService.getHelpUrl() != null) && !spService.getHelpUrl().equals("")) {
			userGuide.setVisibility(View.VISIBLE);
		}
	}

	private void hadleOtaResult(String serviceId, int resultFlag) {
		// Only flag 0 acts: it removes the local record and syncs, and the sync listener then
		// leaves through displayHome. Any other flag does nothing here.
		if (resultFlag == 0) {
			spServiceManager.deleteSpservice(serviceId);
			walletManager.syncInbox(syncDataListener);
		}
	}

	public void displayHome() {
		// The "applyAppletFromUP" broadcast goes out before MainActivity is started.
		Intent intent_home = new Intent();
		intent_home.setAction("applyAppletFromUP");
		sendBroadcast(intent_home);
		// The loop below declares a local spService that hides the field of the same name inside
		// it.
		Intent intent1 = new Intent(this, MainActivity.class);
		List<SpService> spList = application.getSpServiceManager()
				.getMySpAppList("ALL", (byte) 3);
		boolean isPaymentCard = false;
		if (spList != null && spList.size() != 0) {
			// The loop stops at the first service that has subscription state 16 and the category
			// "Payments", compared without regard to case.
			for (SpService spService : spList) {
				if (spService.getServiceSubscriptionState() == 16
						&& spService.getServiceCategoryId()
								.equalsIgnoreCase("Payments")) {
					isPaymentCard = true;
					break;
				}
			}
			// The main-card action is used only when such a payment service exists and no main app
			// is set. For example, one Payments service in state 16 with getMainApp null gives
			// sp_delete_main_card, while a null or empty list gives the normal-card action.
			if (isPaymentCard && spServiceManager.getMainApp() == null) {
				intent1.setAction("cn.sysavex.wallet.sp_delete_main_card");
			} else {
				intent1.setAction("cn.sysavex.wallet.sp_delete_normal_card");
			}
		} else {
			intent1.setAction("cn.sysavex.wallet.sp_delete_normal_card");
		}
		// CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front, delivers this
		// intent to it, and closes the activities above it.
		intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent1);
		finish();
	}

	private SpService getSpServiceDetail(String serviceId) {
		// The second argument is passed through as 11. The result can be null if no record
		// matches.
		return application.getSpServiceManager().searchMySpApp(serviceId,
				11);
	}

	private void showServiceDetail(SpService spService) {
		// The task reads the activity's spService and serviceId fields. The three null arguments
		// reach doInBackground as its params.
		new GetDetailTast().execute(null, null, null);
	}

	@Override
	public void onBackClicked() {
		// Returns the service id to the caller, the same as the back key does.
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
		titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The only popup item, so it is position 0 in onItemClick.
		titlePopup.addAction(new ActionItem(this, getString(R.string.service_detail_popup_delete),
				R.drawable.delete_icon));
		titlePopup.setItemOnClickListener(this);
	}

	public static class InfoDialogFragment extends DialogFragment {
		/**
		 * The message, flag and service id go into the arguments bundle, so the dialog can rebuild
		 * them after the fragment is recreated.
		 */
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
			// The host must be XinKaiPuDetailActivity, since both the inflater and the OK handler
			// cast getActivity to it.
			int msg = getArguments().getInt("msg");
			final int flag = getArguments().getInt("flag");
			final String serviceId = getArguments().getString("serviceId");
			View view = ((XinKaiPuDetailActivity) getActivity()).getInflater()
					.inflate(R.layout.dialog_notice_with_one_button, null);
			TextView dialogContent = (TextView) view
					.findViewById(R.id.dialog_content);
			dialogContent.setText(msg);
			Button dialogOK = (Button) view.findViewById(R.id.button_dialog_ok);
			dialogOK.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					((XinKaiPuDetailActivity) getActivity())
							.doPositiveClick(flag, serviceId);
				}
			});
			// show comes before setContentView because AlertDialog installs its own content when
			// it is first created during show. That step would otherwise replace the custom view.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			AlertDialog dialog = builder.create();
			dialog.show();
			dialog.setContentView(view);
			return dialog;
		}
	}

	/**
	 * Flag 0 deletes the local record and syncs. Flags -1, -2, -4 and -5 return to MainActivity
	 * with the normal-card action. Any other flag, such as 999, only dismisses the dialog.
	 * serviceManage uses 999 when the SP class is missing, so that path stays on this screen.
	 */
	final void doPositiveClick(final int flag, String serviceId) {
		if (infoDialog != null) {
			infoDialog.dismiss();
		}
		if (flag == 0) {
			hadleOtaResult(serviceId, flag);
		} else if (flag == -1
				|| flag == -2
				|| flag == -4
				|| flag == -5) {
			Intent intent_home = new Intent();
			intent_home.setAction("applyAppletFromUP");
			sendBroadcast(intent_home);
			Intent intent1 = new Intent(this, MainActivity.class);
			intent1.setAction("cn.sysavex.wallet.sp_delete_normal_card");
			intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent1);
			Log.d(TAG, "离开时的状态>>>>>>" + spService.getAppState());
			finish();
		}
	}

	/**
	 * Dismissed both by doDeletePositiveClick and by the cancel button of
	 * DeleteInfoDialogFragment. Both check it for null first.
	 */
	DialogFragment deleteInfoDialog;

	public static class DeleteInfoDialogFragment extends DialogFragment {
		/**
		 * Keeps the message resource id in the arguments, the same way InfoDialogFragment does.
		 */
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
			View view = ((XinKaiPuDetailActivity) getActivity()).getInflater()
					.inflate(R.layout.dialog_notice_with_two_button, null);
			TextView dialogContent = (TextView) view
					.findViewById(R.id.dialog_content);
			dialogContent.setText(msg);

			Button dialogOK = (Button) view
					.findViewById(R.id.button_dialog_update_ok);
			Button dialogCancel = (Button) view
					.findViewById(R.id.button_dialog_cancel);
			// OK closes the dialog and starts the deletion hand-off through doDeletePositiveClick,
			// and Cancel only dismisses it.
			dialogOK.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					((XinKaiPuDetailActivity) getActivity())
							.doDeletePositiveClick();
				}
			});

			dialogCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (((XinKaiPuDetailActivity) getActivity()).deleteInfoDialog != null) {
						((XinKaiPuDetailActivity) getActivity()).deleteInfoDialog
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
	 * Called from the popup item and from the confirm dialog. Either way it opens the service
	 * app's delete screen, and the answer arrives in onActivityResult.
	 */
	final void doDeletePositiveClick() {
		if (deleteInfoDialog != null) {
			deleteInfoDialog.dismiss();
		}
		try {
			Intent i = new Intent();
			// The component is the service's package with ".DeleteProvisionActivity" appended. For
			// a package p, the class started is p.DeleteProvisionActivity.
			ComponentName com = new ComponentName(spService.getAppPackageName(),
					spService.getAppPackageName() + ".DeleteProvisionActivity");
			i.setComponent(com);
			i.putExtra("AppID", spService.getServiceId());
			i.putExtra("AID", spService.getAppletAid());
			startActivityForResult(i, DELETE_REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			// Flag 999 makes the dialog's OK only dismiss it, so the user stays on this screen.
			showInfoDialog(R.string.can_not_find, 999, "");
			e.printStackTrace();
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Any tap for which Utils.isFastDoubleClick returns true is dropped.
			if (!Utils.isFastDoubleClick()) {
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

	private void InstallUpdateApp() {
		// Set before the request so that onResume, while the installer is in front, does not
		// reload the details and replace the download progress.
		isDownLoading = true;
		try {
			showProgressDialog(this, getString(R.string.progress_downloading));
			walletManager.requestInstallUpdateApp(this,
					spService.getAppDownloadUrl(), serviceId);
		} catch (DiskNotReadyException e) {
			// The notice is shown with isFinish true, so its OK button also finishes this
			// activity.
			dismissProgressDialog();
			showNoticeOneBtnDialog(getString(R.string.no_sdkard), true, false);
			e.printStackTrace();
		}
	}

	/**
	 * The applet AID is stored on the application as bytes before any branch runs. When
	 * getSpDeviceAppUseYn is not "Y", the package's MainActivity class is started directly.
	 * clickedBtn 201 tells the receiver to offer opening the app once an install succeeds.
	 */
	private void serviceManage() {
		application.setAid(HexString.hexStringToBytes(spService.getAppletAid()));
		if (spService != null) {
			clickedBtn = Variables.CLICKED_BTN_TOPUP;
			if (spService != null
					&& spService.getSpDeviceAppUseYn().equals("Y")) {
				if (isNeedUpgrade(spService.getAppPackageName(),
						spService.getAppVersionName())) {
					// An upgrade marked mandatory gets the mandatory flag, and any other value
					// gets the optional flag. Only the optional flag's negative button still
					// launches the current app.
					if (spService.getUpdateMandatoryYn().equals("Y")) {
						showNoticeUpdateDialog(getString(R.string.dialog_button_name_confirm),
								getString(R.string.dialog_button_name_remove), spService.getAppVersionName(),
								spService.getAppversionDesc(),
								Variables.FLAG_MANDATORY_UPDATE_TOPUP_APP);
					} else {
						showNoticeUpdateDialog(getString(R.string.dialog_button_name_confirm),
								getString(R.string.dialog_button_name_remove), spService.getAppVersionName(),
								spService.getAppversionDesc(),
								Variables.FLAG_OPTIONAL_UPDATE_TOPUP_APP);
					}
				} else {
					excuteApp(".MainActivity");
				}
			} else {
				// Class.forName uses this app's class loader, so this branch works only when that
				// MainActivity class is part of this app.
				Class<?> clazz = null;
				try {
					clazz = Class.forName(spService.getAppPackageName()
							+ ".MainActivity");
				} catch (ClassNotFoundException e) {
					showInfoDialog(R.string.can_not_find, 999,
							"");
					return;
				}
				// The broadcast goes out first, then the class is started with the service id and
				// applet AID as extras.
				Intent intent_home = new Intent();
				intent_home.setAction("applyAppletFromUP");
				sendBroadcast(intent_home);
				Intent intent1 = new Intent(this, clazz);
				intent1.putExtra("AppID", spService.getServiceId());
				Log.d(TAG,
						"AppID>>>>>>>>>>>>>>>>>>" + spService.getServiceId());
				intent1.putExtra("AID", spService.getAppletAid());
				startActivity(intent1);
			}
		}
	}

	/**
	 * If the SP app is not installed, a dialog with flag 1 is shown and its positive button
	 * installs the app. SpNotRegisteredException shows a notice whose OK only dismisses it.
	 */
	private void excuteApp(String activityName) {
		try {
			// On success, walletManager opens the named activity of the service app, and this
			// screen stays where it is.
			walletManager.executeApp(spService, activityName);
		} catch (SpNotInstalledException e) {
			showNoticeTwoBtnDialog(getString(R.string.dialog_button_name_confirm),
					getString(R.string.dialog_button_name_remove), "",
					getString(R.string.dialog_content_3),
					1);
			e.printStackTrace();
		} catch (SpNotRegisteredException e) {
			showInfoDialog(R.string.can_not_find, 999, "");
			e.printStackTrace();
		}
	}

	private NoticeDialogListener noticeDialogListener = new NoticeDialogListener() {

		// Kill takes precedence over finish. Each flag is cleared before it is acted on, so the
		// next dialog starts from false.
		@Override
		public void onPositiveClick() {
			if (noticeOneBtnDialog != null) {
				noticeOneBtnDialog.dismiss();
			}
			// The process is killed only when showNoticeOneBtnDialog was called with isKillProcess
			// true.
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
			if (noticeTwoBtnDialog != null) {
				noticeTwoBtnDialog.dismiss();
			}
			if (noticeUpdateDialog != null) {
				noticeUpdateDialog.dismiss();
			}

			// The not-installed flag and both update flags all install or update the app.
			// FLAG_EXCUTE_TOPUP_APP, set after a successful install, launches it.
			switch (currentDialgFlag) {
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
			if (noticeTwoBtnDialog != null) {
				noticeTwoBtnDialog.dismiss();
			}
			if (noticeUpdateDialog != null) {
				noticeUpdateDialog.dismiss();
			}
			// Declining an optional update still opens the installed version. Every other flag
			// only closes the dialog.
			switch (currentDialgFlag) {
			case Variables.FLAG_OPTIONAL_UPDATE_TOPUP_APP:
				excuteApp(".MainActivity");
				break;
			default:
				break;
			}
		}

	};

	private void showNoticeOneBtnDialog(String msg, boolean isFinish,
			boolean isKillProcess) {
		// When the activity is finishing, nothing is shown and the finish and kill flags keep
		// their earlier values.
		if (!isFinishing()) {
			isNeedFinish = isFinish;
			isNeedKillProcess = isKillProcess;
			noticeOneBtnDialog = Dialogs.NoticeOneBtnDialog.newInstance(getString(R.string.dialog_button_name_confirm),
					"", msg);
			noticeOneBtnDialog
					.setNoticeDialogListener(noticeDialogListener);
			noticeOneBtnDialog.setCancelable(false);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.add(noticeOneBtnDialog, "INFO_DIALOG_TAG");
			// commitAllowingStateLoss lets this run after onSaveInstanceState, for example from
			// the receiver, at the cost of the dialog not being restored. All the dialogs here
			// share the tag "INFO_DIALOG_TAG".
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	private void showNoticeTwoBtnDialog(String btn1, String btn2,
			String title, String content, int flag) {
		if (!isFinishing()) {
			currentDialgFlag = flag;
			noticeTwoBtnDialog = Dialogs.NoticeTwoBtnDialog.newInstance(
					btn1, btn2, title, content);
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

	private void showNoticeUpdateDialog(String btn1, String btn2,
			String title, String content, int flag) {
		if (!isFinishing()) {
			currentDialgFlag = flag;
			noticeUpdateDialog = Dialogs.NoticeUpdateDialog.newInstance(
					btn1, btn2, title, content);
			noticeUpdateDialog
					.setNoticeDialogListener(noticeTwoBtnDialogListener);
			noticeUpdateDialog.setCancelable(false);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.add(noticeUpdateDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	private DialogFragment infoDialog;

	private void showInfoDialog(int msgResId, int flag, String serviceId) {
		// This method is also reached from the OTA callback, so it checks that the fragment
		// manager is not destroyed before committing.
		if (!isFinishing() && !getSupportFragmentManager().isDestroyed()) {
			infoDialog = InfoDialogFragment.newInstance(msgResId, flag,
					serviceId);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.add(infoDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	// 弹出窗点击事件
	@Override
	public void onItemClick(ActionItem item, int position) {
		// Only position 0, the delete item, is handled. Any other position does nothing.
		switch (position) {
		case 0:
			// The AID is stored first, then the delete screen is opened directly, without
			// DeleteInfoDialogFragment's confirmation.
			application.setAid(HexString.hexStringToBytes(spService.getAppletAid()));
			doDeletePositiveClick();
			break;
		}
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every broadcast clears the download flag and the progress dialog, even one for
			// another service.
			isDownLoading = false;
			dismissProgressDialog();
			String actionName = intent.getAction();
			String packageName = intent
					.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_PACKACE_NAME");
			String serviceId = intent
					.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_APP_ID");
			Log.d(TAG, "actionName>>>>>>>>>>>>" + actionName
					+ ">>packageName>>>>>>>>>>>>" + packageName);
			Log.d(TAG,
					"spServiceID>>>>>>" + spService.getServiceId());
			// A broadcast counts as this service's when either its package name or its service id
			// matches the record.
			if ((packageName != null && packageName.equals(spService
					.getAppPackageName()))
					|| (serviceId != null && serviceId.equals(spService
							.getServiceId()))) {
				if (actionName.equals("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION")) {
					String result = intent
							.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT");
					// Success offers to open the app, but only after a manage-button install. Any
					// other result, including a missing one, shows a notice whose OK finishes the
					// activity.
					if (result != null && result.equals("success")) {
						Log.d(TAG, "receiver>>>>success");
						if (clickedBtn == Variables.CLICKED_BTN_TOPUP) {
							showNoticeTwoBtnDialog(getString(R.string.dialog_button_name_confirm),
									getString(R.string.dialog_button_name_remove), "",
									getString(R.string.dialog_content_5),
									Variables.FLAG_EXCUTE_TOPUP_APP);
						}
					} else {
						showNoticeOneBtnDialog(getString(R.string.dialog_content_4), true, false);
					}
				} else if (actionName
						.equals("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION")) {
					String result = intent
							.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT");
					// For the install action, only the result "fail" is reported. Other results
					// are ignored.
					if (result != null && result.equals("fail")) {
						showNoticeOneBtnDialog(getString(R.string.dialog_content_4), true, false);
					}
				}
			}
		}
	};

	/**
	 * The three null arguments are ignored. doInBackground fills loadedEvents off the main thread,
	 * and onPostExecute then copies them into eventList.
	 */
	private class GetDetailTast extends AsyncTask<String, String, String> {
		/**
		 * Filled only on the background thread. onPostExecute then copies it into eventList on the
		 * main thread.
		 */
		private final List<Event> loadedEvents = new ArrayList<Event>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(XinKaiPuDetailActivity.this,
					getString(R.string.progress_loading));
		}

		@Override
		protected String doInBackground(String... params) {
			// Events are kept only when the result exists and its code is 0. Otherwise the
			// carousel ends up empty.
			eventListResult = spServiceManager.getServiceDetailNewEvent(serviceId);
			// Either check failing leaves loadedEvents empty, so onPostExecute clears the carousel
			// and adds nothing.
			if ((eventListResult != null)
					&& (eventListResult.getResult().getCode() == 0)) {
				loadedEvents.addAll(eventListResult.getEvent());
			}
			// If a card read throws, cardNumber is set to null, so the failure text is shown, and
			// the balance keeps its earlier value, which starts as "0".
			try {
				// The card number is read before the balance. If the card-number read throws, the
				// balance read is skipped.
				cardNumber = seManager.getCardNumber(16,
						spService.getAppletAid());
				balance = seManager.getBalance(16,
						spService.getAppletAid());
			} catch (Exception e) {
				cardNumber = null;
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// The carousel and list are cleared here, so reloads on later resumes do not
			// duplicate thumbnails.
			mCarouselContainer.removeAllViews();
			eventList.clear();
			eventList.addAll(loadedEvents);
			// A null card number, from a failed read, is replaced with the failure text before it
			// is displayed.
			if (cardNumber == null) {
				cardNumber = getString(R.string.fail_get_carnumber);
			}
			cardNumberTextView.setText(getString(R.string.service_detail_my_card_number)
					+ "  " + cardNumber);
			// The balance is treated as cents. For example, "1234" gives 12.34 and shows as
			// "12.34", and an empty string shows as 0.00.
			double mbalance = 0;
			if (!balance.equals("")) {
				mbalance = Integer.parseInt(balance) / 100.0;
			}
			balanceTextView.setText(getString(R.string.service_detail_balance)
					+ "  " + String.format("%.2f", mbalance)
					+ getString(R.string.service_detail_yuan));
			// The HTML is Base64-encoded and passed with the "base64" encoding, so loadData takes
			// it as is, without percent-escaping characters such as # or %.
			String data = spService.getServiceDesc();
			String base64 = null;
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
			// Each event adds one square thumbnail with a 5 dp right margin. A tap opens
			// EventDetailActivity with the event's id, name and province code.
			if (eventList != null && eventList.size() > 0) {
				for (int i = 0; i < eventList.size(); i++) {
					final ImageView imageItem = new ImageView(
							XinKaiPuDetailActivity.this);
					final Event eventItem = eventList.get(i);
					imageLoader.displayImage(eventItem.getIconImageUrl(), imageItem);
					// The size comes from imageWidth as computed in onResume. If imageWidth is
					// still 0, each thumbnail is 0 by 0.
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
									XinKaiPuDetailActivity.this,
									EventDetailActivity.class);
							intent.putExtra("event_id", enentId);
							intent.putExtra("event_name", eventName);
							intent.putExtra("event_regname", provinceCd);
							startActivity(intent);
						}
					});
					mCarouselContainer.addView(imageItem);
				}
			}
			// Closes the progress dialog opened in onPreExecute, once all views are filled.
			dismissProgressDialog();
		}

	}

}
