/*
 * Shows the detail page for one installed card service and drives its top-up and delete flows.
 * onCreate looks the service up by the id in the launching intent, and each resume (unless a
 * download is under way) runs a background task that loads event banners from the service manager
 * and the card number and balance from the secure element, then fills the views and a horizontal
 * carousel. Delete starts a plugin activity found by reflection; a success result sets state 18,
 * deactivates the service through the CRS manager and then sends a terminate request through
 * OtaProxy on a new thread, whose listener removes the local record and syncs the inbox before
 * returning home. Top-up either runs the service's device app, with install or update prompts, or
 * starts a plugin MainActivity. Dialog buttons act on shared flag fields that are set just before
 * each dialog is shown.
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
 * Serves as its own title bar and popup item listener, so back, inbox, more and the delete popup
 * item all land in methods of this activity.
 */
public class HongChengTongDetailActivity extends BaseActivity implements
		TitleBarView.OnTitleBarEventListener,
		TitlePopup.OnPopupItemOnClickListener {

	/**
	 * Request code for the plugin delete activity; onActivityResult goes on only for this code
	 * with RESULT_OK and a DELETE_RESULT extra equal to DELETE_RESULT_SUCCESS.
	 */
	public static final int DELETE_REQUEST_CODE = 2;
	public static final String DELETE_RESULT = "result";
	public static final String DELETE_RESULT_SUCCESS = "01";
	public static final String DELETE_RESULT_FAIL = "02";
	public static final String PRIORITY = "priority";
	public static final String SERVICE_DESC = "service_desc";
	/**
	 * Used both as the input extra read in onCreate and as the output extra returned to the caller
	 * when the user goes back.
	 */
	public static final String SERVICE_ID = "service_id";

	/**
	 * Screen width is divided by this to size each square carousel image: a 1080 px wide screen
	 * gives 1080 / 3.5 = 308.57, cut to 308 px, so three and a half images fit across.
	 */
	private static final float INITIAL_ITEMS_COUNT = 3.5F;

	/**
	 * Each instance keeps the id its own onCreate read. The OTA success path reads this field
	 * rather than the id the callback reports.
	 */
	private String serviceId;

	/**
	 * Looked up once in onCreate and read by the click handlers, the background task and the
	 * receiver; onActivityResult changes its subscription state in place before deactivation.
	 */
	private SpService spService;
	private SPServiceManager spServiceManager;

	private WalletManager walletManager;
	private SettingManager settingManager;
	private SEManager seManager;

	private TextView cardNumberTextView;
	private TextView balanceTextView;
	private WebView webviewDescription;
	private TextView callCenter;
	private ImageView detailImageView;

	private static final String TAG = "HongChengTongDetailActivity";

	public final short MAIN_CARD_PRIORITY = 1;
	public final short VOLATILE_PRIORITY = 0;
	public final short NORMAL_PRIORITY = 100;
	/**
	 * Same value that excuteApp passes as a literal 1, so confirming that install prompt routes to
	 * InstallUpdateApp.
	 */
	private final int FLAG_OPTIONAL_DOWN_SP_APP = 1;
	/**
	 * Set together with isNeedKillProcess by showNoticeOneBtnDialog and read by
	 * noticeDialogListener, which clears the flag it acts on.
	 */
	private boolean isNeedFinish = false;
	/**
	 * Set by InstallUpdateApp and cleared by onActivityResult and the receiver; while true,
	 * onResume does not start a detail reload that would replace the download progress dialog.
	 */
	private boolean isDownLoading = false;
	private boolean isNeedKillProcess = false;
	private Dialogs.NoticeOneBtnDialog noticeOneBtnDialog;
	private Dialogs.NoticeTwoBtnDialog noticeTwoBtnDialog;
	private Dialogs.NoticeUpdateDialog noticeUpdateDialog;

	/**
	 * Both the two-button and the update dialog share one listener, so this value, written by
	 * whichever was shown last, decides what their buttons do.
	 */
	private int currentDialgFlag = 0;
	private TitlePopup titlePopup;

	private ImageLoader imageLoader;
	/**
	 * Written by GetDetailTast on its worker thread; if the secure element read throws, the
	 * previous values stay and are shown again.
	 */
	private String balance = "0";
	private String cardNumber = "";

	/**
	 * Set to CLICKED_BTN_TOPUP by serviceManage; after a successful install broadcast the receiver
	 * offers to run the app only when it holds that value.
	 */
	private int clickedBtn = 0;
	private LinearLayout mCarouselContainer;
	private List<Event> eventList = new ArrayList<Event>();
	/**
	 * onResume sets this after starting GetDetailTast, yet onPostExecute still sees the new value
	 * because it runs on the main thread only after onResume returns.
	 */
	private int imageWidth = 0;
	private EventListResult eventListResult;

	private TitleBarView titleBarView;
	private RelativeLayout userGuide;
	private RelativeLayout merchantList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wu_han_tong_detail);

		application.addActivity(this);
		// Views must be bound before showDetailView uses them; the listeners set up here read
		// spService only at click time, so it can still be null at this point.
		init();

		String version = Utils.getModelName();
		Log.d(TAG, "OMA version>>>>" + version);

		walletManager = application.getWalletManager();
		seManager = application.getSEManager();
		settingManager = application.getSettingManager();

		initPopUpView();
		imageLoader = application.getImageLoader();
		spServiceManager = application.getSpServiceManager();
		// showDetailView dereferences the looked-up service straight away, so onCreate expects
		// this id to match an installed service.
		serviceId = getIntent().getStringExtra(SERVICE_ID);

		spService = getSpServiceDetail(serviceId);

		showDetailView();

		setSessionOutListener();
		// 注册接收SP安装，卸载消息的广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION");
		filter.addAction("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION");
		// Registered here and unregistered in onDestroy, so install results still arrive while the
		// installer or another screen is in front.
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

		// Skipped while a download is flagged so the download progress dialog is not replaced by
		// the loading dialog.
		if (!isDownLoading) {
			showServiceDetail(spService);
		}
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		imageWidth = (int) (metrics.widthPixels / INITIAL_ITEMS_COUNT);
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cleared for any returning activity, including cancelled ones, and since this runs before
		// onResume, the resume that follows reloads the details.
		isDownLoading = false;
		// Any other request code, result code or extra value ends here with only the download flag
		// cleared.
		if (requestCode == DELETE_REQUEST_CODE && resultCode == RESULT_OK) {
			String result = data.getStringExtra(DELETE_RESULT);
			if (result.equals(DELETE_RESULT_SUCCESS)) {
				showProgressDialog(this,
						getString(R.string.progress_deleting));
				// Not cancelable so the user cannot close it while deactivation and the OTA
				// request run; it is dismissed by onReceivedMessage or by the sync listener.
				mProgressDialog.setCancelable(false);
				// 删除的是main app时，也需要删除它对应的设置值
				if (spServiceManager.getMainApp() != null) {
					if (spServiceManager.getMainApp().getServiceId()
							.equals(serviceId)) {
						settingManager.remove("MAIN_APP_KEY");
					}
				}
				// State 18 is written to the record and persisted before deactivation starts; the
				// return value of updateAppletState is only logged.
				spService
						.setServiceSubscriptionState((short) 18);
				int ret = spServiceManager.updateAppletState(spService);
				Log.d(TAG, "修改一个状态>>>>>>>>>>>>" + ret);
				// onSuccess and onFail both call callOtaProxy, so the terminate request is sent
				// whatever the deactivation outcome.
				application.getSEManager().getCrsManager()
						.deActivate(new CRSResultCallback() {

							@Override
							public void onSuccess() {
								callOtaProxy(spService);
							}

							@Override
							public void onFail(Object e) {
								callOtaProxy(spService);
							}
						}, spService);
			}
		}
	}

	/**
	 * The listener is set on the static OtaProxy before the thread starts, so the callbacks for
	 * this request reach this instance's otaResponseListener; the request itself runs on a new
	 * thread, not the main thread.
	 */
	private void callOtaProxy(final SpService spService) {
		OtaProxy.setListener(otaResponseListener);
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				OtaProxy.excute(HongChengTongDetailActivity.this,
						"TerminateService", "", spService
								.getServiceId(), spService.getServiceVersion(),
						"0", null,
						"https://ota.wallet.example:8643/ota/service/seram");

				Log.d(TAG, "OtaProxyParam>>>>>>>>>>>" + "serviceId:"
						+ spService.getServiceId() + ">>serviceVersion:"
						+ spService.getServiceVersion() + "URL:"
						+ "https://ota.wallet.example:8643/ota/service/seram");
			}
		});
		thread.start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(receiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns the service id to the caller the same way onBackClicked does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra(SERVICE_ID, spService.getServiceId());
			setResult(RESULT_OK, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Used for the 5 dp right margin after each carousel image.
	 */
	public int convertDpToPixel(int dp) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// The density ratio is a float division done before the multiply, so 240 dpi gives 240/160
		// = 1.5 and 5 dp becomes 7 px, while 480 dpi gives 3 and 5 dp becomes 15 px.
		int px = (int) (dp * (displayMetrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
		return px;
	}

	/**
	 * Binds the views and wires the guide, merchant list and top-up rows; the guide listener
	 * passes the help URL and the merchant listener the service id to their activities.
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

		Drawable lineTop = findViewById(R.id.button_service_detail_guide)
				.getBackground();
		Drawable lineBottom = findViewById(
				R.id.button_service_detail_merchant_list).getBackground();
		// Drawable alpha runs from 0 to 255, so 40 draws both row backgrounds at about 16 percent
		// opacity.
		lineTop.setAlpha(40);
		lineBottom.setAlpha(40);
		userGuide = (RelativeLayout) findViewById(R.id.button_service_detail_guide);
		userGuide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HongChengTongDetailActivity.this,
						ServiceGuideActivity.class);
				intent.putExtra("user_guide_url", spService.getHelpUrl());
				startActivity(intent);
			}
		});
		merchantList = (RelativeLayout) findViewById(R.id.button_service_detail_merchant_list);
		merchantList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HongChengTongDetailActivity.this,
						MerchantListActivity.class);
				intent.putExtra("service_detail_merchant_list_service_id",
						spService.getServiceId());
				startActivity(intent);
			}
		});
		mCarouselContainer = (LinearLayout) findViewById(R.id.carousel);
		findViewById(R.id.button_service_detail_top_up).setOnClickListener(onClickListener);
	}

	public void showDetailView() {
		titleBarView.showMore(false);

		// The guide row is made visible only for a non-null, non-empty help URL; otherwise it
		// keeps the visibility from the layout.
		if (spService.getHelpUrl() != null && !"".equals(spService.getHelpUrl())) {
			userGuide.setVisibility(View.VISIBLE);
		}
		imageLoader
				.displayImage(spService.getAppDetailImageUrl(), detailImageView);
	}

	/**
	 * Only code 0 deletes the local record and starts an inbox sync, after which every sync
	 * outcome returns home; any other code does nothing here.
	 */
	private void hadleOtaResult(String serviceId, int resultCode) {
		if (resultCode == 0) { // delete success
			// 删除卡位
			spServiceManager.deleteSpservice(serviceId);
			walletManager.syncInbox(syncDataListener);
		}
	}

	/**
	 * Broadcasts "applyAppletFromUP", picks an action for MainActivity, and brings it forward with
	 * CLEAR_TOP and SINGLE_TOP before finishing this activity.
	 */
	public void displayHome() {
		Intent intent_home = new Intent();
		intent_home.setAction("applyAppletFromUP");
		sendBroadcast(intent_home);
		Intent intent1 = new Intent(this, MainActivity.class);
		boolean isPaymentCard = false;
		List<SpService> spList = application.getSpServiceManager().getMySpAppList(
				"ALL", (byte) 3);
		// A null or empty list of services always leads to the normal-card action.
		if (spList == null || spList.size() == 0) {
			intent1.setAction("cn.sysavex.wallet.sp_delete_normal_card");
		} else {
			// The loop variable hides the spService field, so only the listed entries are checked
			// here; the first one in state 16 with category "Payments" (case-insensitive) stops
			// the scan.
			for (SpService spService : spList) {
				if (spService.getServiceSubscriptionState() == 16) {
					if (spService.getServiceCategoryId().equalsIgnoreCase(
							"Payments")) {
						isPaymentCard = true;
						break;
					}
				}
			}
			// Example: one Payments service in state 16 and no main app set gives the main-card
			// action; the same list with a main app set, or a list without such a service, gives
			// the normal-card action.
			if (isPaymentCard
					&& spServiceManager.getMainApp() == null) {
				intent1.setAction("cn.sysavex.wallet.sp_delete_main_card");
			} else {
				intent1.setAction("cn.sysavex.wallet.sp_delete_normal_card");
			}
		}
		intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent1);
		finish();
	}

	private SpService getSpServiceDetail(String serviceId) {
		return application.getSpServiceManager().searchMySpApp(serviceId, 11);
	}

	/**
	 * The argument is not passed on; GetDetailTast reads the spService and serviceId fields.
	 */
	private void showServiceDetail(SpService spService) {
		new GetDetailTast().execute(null, null, null);
	}

	/**
	 * Returns the service id to the caller with RESULT_OK, as the back key does.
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

	@Override
	public void onMoreClicked(View view) {
		titlePopup.show(view);
	}

	@Override
	public void onRegionClicked(View view) {

	}

	@Override
	public void onRefreshClicked(View view) {
	}

	@Override
	public LayoutInflater getInflater() {
		return application.getInflater();
	}

	/**
	 * Adds a single delete item, which therefore sits at position 0, the only position onItemClick
	 * acts on.
	 */
	private void initPopUpView() {
		titlePopup = new TitlePopup(this, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		titlePopup.addAction(new ActionItem(this,
				getString(R.string.service_detail_popup_delete),
				R.drawable.delete_icon));
		titlePopup.setItemOnClickListener(this);
	}

	// 接收SP安装，卸载消息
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
			Log.d(TAG, "actionName>>>>>>>>>>>>" + actionName + ">>packageName>>>>>>>>>>>>" + packageName);
			Log.d(TAG, "spServiceID>>>>>>" + spService.getServiceId());
			if ((packageName != null && packageName.equals(spService
					.getAppPackageName()))
					|| (serviceId != null && serviceId.equals(spService
							.getServiceId()))) {
				if (actionName.equals("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION")) {
					String result = intent
							.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT");
					// Any result other than "success", including a missing extra, shows a failure
					// notice that finishes the activity on confirm.
					if (result != null && result.equals("success")) {// success
						Log.d(TAG, "receiver>>>>success");
						if (clickedBtn == Variables.CLICKED_BTN_TOPUP) {
							showNoticeTwoBtnDialog(
									getString(R.string.dialog_button_name_confirm),
									getString(R.string.dialog_button_name_remove),
									"",
									getString(R.string.dialog_content_5),
									Variables.FLAG_EXCUTE_TOPUP_APP);
						}
					} else { // fail
						showNoticeOneBtnDialog(
								getString(R.string.dialog_content_4), true,
								false);
					}
				} else if (actionName
						.equals("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION")) {
					String result = intent
							.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT");
					// For the install action only an explicit "fail" result shows a notice; other
					// results just leave the cleared flag and dismissed dialog.
					if (result != null && result.equals("fail")) {
						showNoticeOneBtnDialog(
								getString(R.string.dialog_content_4), true,
								false);
					}
				}
			}
		}
	};

	/**
	 * Runs when the info dialog's OK button is pressed: code 0 goes to hadleOtaResult, the
	 * delete-failure codes -1, -2, -4 and -5 return to MainActivity with the normal-card action
	 * and finish, and any other flag such as 999 only dismisses the dialog.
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
	 * Keeps the message resource id, flag and service id in its arguments bundle, so the OK button
	 * reports the same flag and id given to newInstance.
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
			final int msg = getArguments().getInt("msg");
			final int flag = getArguments().getInt("flag");
			final String serviceId = getArguments().getString("serviceId");
			// The cast means this fragment must be hosted by this activity.
			View view = ((HongChengTongDetailActivity) getActivity())
					.getInflater().inflate(
							R.layout.dialog_notice_with_one_button, null);
			TextView dialogContent = (TextView) view
					.findViewById(R.id.dialog_content);
			dialogContent.setText(msg);
			Button dialogOK = (Button) view.findViewById(R.id.button_dialog_ok);
			dialogOK.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((HongChengTongDetailActivity) getActivity())
							.doPositiveClick(flag, serviceId);
				}
			});
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			AlertDialog dialog = builder.create();
			// Showing before setContentView lets the custom view replace the content AlertDialog
			// builds on its first show.
			dialog.show();
			dialog.setContentView(view);
			return dialog;
		}
	}

	/**
	 * Holds the last info dialog shown, so doPositiveClick can dismiss it.
	 */
	private DialogFragment infoDialog;
	/**
	 * Package-private so DeleteInfoDialogFragment's cancel button can reach it through the
	 * activity.
	 */
	DialogFragment deleteInfoDialog;

	/**
	 * Two-button confirmation whose OK calls doDeletePositiveClick and whose cancel only dismisses
	 * the activity's deleteInfoDialog.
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
			final int msg = getArguments().getInt("msg");
			View view = ((HongChengTongDetailActivity) getActivity())
					.getInflater().inflate(
							R.layout.dialog_notice_with_two_button, null);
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
					((HongChengTongDetailActivity) getActivity())
							.doDeletePositiveClick();
				}
			});

			dialogCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (((HongChengTongDetailActivity) getActivity()).deleteInfoDialog != null) {
						((HongChengTongDetailActivity) getActivity()).deleteInfoDialog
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

	final void doDeletePositiveClick() {
		if (deleteInfoDialog != null) {
			deleteInfoDialog.dismiss();
		}
		// 启动插件中的删除界面
		Class<?> c = null;
		try {
			// The plugin class name is the registration value plus a suffix, so a registration of
			// "a.b" loads "a.b.DeleteProvisionActivity"; a missing class shows the flag-999
			// notice, which only closes.
			c = Class.forName(spService.getSpRegistrationUrl()
					+ ".DeleteProvisionActivity");
		} catch (ClassNotFoundException e) {
			// 找不到类，所以不能删除
			showInfoDialog(R.string.can_not_find_plugin, 999, "");
			e.printStackTrace();
			return;
		}
		Intent intent = new Intent(this, c);
		// The plugin receives the service id as "AppID" and the applet AID as "AID".
		intent.putExtra("AppID", spService.getServiceId());
		intent.putExtra("AID", spService.getAppletAid());
		Log.d(TAG, "传递的AppID" + spService.getServiceId());
		Log.d(TAG, "传递的AID" + spService.getAppletAid());
		// onActivityResult checks DELETE_REQUEST_CODE before it starts the delete sequence.
		startActivityForResult(intent, DELETE_REQUEST_CODE);

	}

	/**
	 * Top-up entry point; it stores the applet AID in the application first, then either runs the
	 * service's device app when SpDeviceAppUseYn is "Y" or starts the plugin's MainActivity by
	 * reflection.
	 */
	private void serviceManage() {
		application.setAid(HexString.hexStringToBytes(spService.getAppletAid()));
		if (spService != null) {
			clickedBtn = Variables.CLICKED_BTN_TOPUP;
			if (spService != null && spService.getSpDeviceAppUseYn().equals("Y")) {
				if (isNeedUpgrade(spService.getAppPackageName(), spService.getAppVersionName())) {
					// Both update flags install on confirm, but on cancel only the optional flag
					// still runs the current app, while the mandatory one does nothing.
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
				Class<?> c = null;
				try {
					c = Class.forName(spService.getSpRegistrationUrl()
							+ ".MainActivity");
				} catch (ClassNotFoundException e) {
					showInfoDialog(R.string.can_not_find_plugin, 999, "");
					return;
				}

				// The plugin path sends the same "applyAppletFromUP" broadcast as displayHome
				// before starting the plugin with the AppID and AID extras.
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

	private void InstallUpdateApp() {
		// Set before the request so the resume that follows the installer does not reload the
		// details; the receiver clears it when the install result arrives.
		isDownLoading = true;
		try {
			showProgressDialog(this, getString(R.string.progress_downloading));
			walletManager.requestInstallUpdateApp(this,
					spService.getAppDownloadUrl(), serviceId);
		} catch (DiskNotReadyException e) {
			// Without storage the progress dialog is closed and a notice is shown that finishes
			// the activity on confirm.
			dismissProgressDialog();
			showNoticeOneBtnDialog(getString(R.string.no_sdkard), true, false);
			e.printStackTrace();
		}
	}

	/**
	 * If the app is missing, the prompt uses flag 1 so confirming installs it; an unregistered app
	 * shows the plugin-not-found notice (flag 999), which only closes.
	 */
	private void excuteApp(String actvityName) {
		try {
			walletManager.executeApp(spService, actvityName);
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

	/**
	 * Events gather in loadedEvents on the worker thread and are copied into eventList in
	 * onPostExecute, so the shared list and the carousel are changed only on the main thread.
	 */
	private class GetDetailTast extends AsyncTask<String, String, String> {
		private final List<Event> loadedEvents = new ArrayList<Event>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(HongChengTongDetailActivity.this,
					getString(R.string.progress_loading));
			// Clears stale banners while the new ones load.
			mCarouselContainer.removeAllViews();
			eventList.clear();
		}

		@Override
		protected String doInBackground(String... params) {
			eventListResult = spServiceManager.getServiceDetailNewEvent(
					serviceId);
			if (eventListResult != null) {
				// Events are kept only for a non-null result with code 0; anything else leaves the
				// carousel empty.
				if (eventListResult.getResult().getCode() == 0) {
					loadedEvents.addAll(eventListResult.getEvent());
				}
			}
			// Both reads share one try: if getCardNumber throws, the balance is not read and both
			// keep their old values; if only getBalance throws, the new card number is shown with
			// the old balance.
			try {
				cardNumber = seManager.getCardNumber(19,
						spService.getAppletAid());
				balance = seManager.getBalance(19, spService.getAppletAid());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			cardNumberTextView
					.setText(getString(R.string.service_detail_my_card_number)
							+ "  " + cardNumber);

			double mbalance = 0;
			if (!balance.equals("")) {
				// The balance string is in hundredths: "1234" becomes 1234 / 100 = 12.34, shown as
				// "12.34"; an empty string gives 0.00.
				mbalance = (double) Integer.parseInt(balance) / 100;
			}
			balanceTextView
					.setText(getString(R.string.service_detail_balance)
							+ "  "
							+ String.format("%.2f", mbalance)
							+ getString(R.string.service_detail_yuan));

			String data = spService.getServiceDesc();
			String base64 = null;
			try {
				// Base64 with flag 0 (DEFAULT), plus the "base64" encoding argument, lets loadData
				// take the HTML as it is, so characters such as '#' or '%' in it need no escaping.
				base64 = Base64.encodeToString(data.getBytes("UTF-8"), 0);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			webviewDescription.loadData(base64, "text/html; charset=utf-8",
					"base64");
			callCenter.setText(getString(R.string.call_center) + "  "
					+ spService.getCallCenterTel());
			// Cleared again so that if two tasks overlap, the one that finishes last replaces the
			// carousel instead of adding to it.
			mCarouselContainer.removeAllViews();
			eventList.clear();
			eventList.addAll(loadedEvents);
			if (eventList != null && eventList.size() > 0) {
				for (int i = 0; i < eventList.size(); i++) {
					ImageView imageItem = new ImageView(
							HongChengTongDetailActivity.this);
					final Event eventItem = eventList.get(i);
					imageLoader.displayImage(eventItem.getIconImageUrl(),
							imageItem);
					// Each image is a square of imageWidth with a 5 dp right margin.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, imageWidth);
					params.setMargins(0, 0, convertDpToPixel(5), 0);
					imageItem.setLayoutParams(params);
					// Each listener captures its own final eventItem, so a tap opens that event's
					// detail with its id, name and province code.
					imageItem.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String enentId = eventItem.getEventId();
							String eventName = eventItem.getEventName();
							String provinceCd = eventItem.getProvinceCd();
							Intent intent = new Intent(HongChengTongDetailActivity.this,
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
			dismissProgressDialog();
		}
	}

	/**
	 * Skipped while finishing or after the fragment manager is destroyed; commitAllowingStateLoss
	 * still adds the dialog after the state is saved, for example when an OTA callback arrives in
	 * the background, at the risk that it is not restored.
	 */
	private void showInfoDialog(int msg, int flag, String serviceId) {
		if (!isFinishing() && !getSupportFragmentManager().isDestroyed()) {
			infoDialog = InfoDialogFragment.newInstance(msg, flag, serviceId);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.add(infoDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Killing the process takes precedence over finishing, and each flag is cleared before it is
	 * acted on.
	 */
	private NoticeDialogListener noticeDialogListener = new NoticeDialogListener() {
		@Override
		public void onPositiveClick() {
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

	/**
	 * Shared by the two-button and update dialogs: it dismisses whichever exists, then confirm
	 * installs for flag 1 and both update flags, and runs the app for FLAG_EXCUTE_TOPUP_APP.
	 */
	private NoticeDialogListener noticeTwoBtnDialogListener = new NoticeDialogListener() {

		@Override
		public void onPositiveClick() {
			if (noticeTwoBtnDialog != null) {
				noticeTwoBtnDialog.dismiss();
			}
			if (noticeUpdateDialog != null) {
				noticeUpdateDialog.dismiss();
			}
			switch (currentDialgFlag) {
			case FLAG_OPTIONAL_DOWN_SP_APP:
			case Variables.FLAG_MANDATORY_UPDATE_TOPUP_APP:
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
	 * The flag is saved before the dialog is added, and the dialog is not cancelable, so the user
	 * must pick a button and the listener reads this flag.
	 */
	private void showNoticeTwoBtnDialog(String btnOk,
			String btncancel, String title, String content, int flag) {
		if (!isFinishing()) {
			currentDialgFlag = flag;
			noticeTwoBtnDialog = Dialogs.NoticeTwoBtnDialog.newInstance(btnOk,
					btncancel, title, content);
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

	private void showNoticeUpdateDialog(String btnOk,
			String btncancel, String title, String content, int flag) {
		if (!isFinishing()) {
			currentDialgFlag = flag;
			noticeUpdateDialog = Dialogs.NoticeUpdateDialog.newInstance(btnOk,
					btncancel, title, content);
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

	/**
	 * Stores the finish and kill choices for noticeDialogListener; the dialog has one confirm
	 * button and an empty second label.
	 */
	private void showNoticeOneBtnDialog(String msg, boolean isFinish,
			boolean isKillPrcess) {
		if (!isFinishing()) {
			isNeedFinish = isFinish;
			isNeedKillProcess = isKillPrcess;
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
	 * Position 0 is the only popup item; the applet AID is stored in the application before the
	 * plugin delete activity starts.
	 */
	@Override
	public void onItemClick(ActionItem item, int position) {
		switch (position) {
		case 0:
			// 删除
			application.setAid(HexString.hexStringToBytes(spService.getAppletAid()));
			doDeletePositiveClick();

			break;

		default:
			break;
		}
	}

	/**
	 * Every sync outcome dismisses the progress dialog and returns home.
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
		public void onFailed(int errorCode, String reason) {
			dismissProgressDialog();
			displayHome();
		}

	};

	/**
	 * onChangedProvisioningStatus only logs; onReceivedMessage dismisses progress, passes code 0
	 * on to hadleOtaResult, and shows a failure dialog for -1, -2, -4 and -5 whose OK then returns
	 * home; other codes leave only the dialog dismissed.
	 */
	private OtaResponseListener otaResponseListener = new OtaResponseListener() {

		@Override
		public void onChangedProvisioningStatus(String serviceId, int resultCode) {
			Log.d(TAG, "OTAPROXY>>onChanged>>>>>>>" + serviceId + "arg1:"
					+ resultCode);
			switch (resultCode) {

			default:
				break;
			}
		}

		@Override
		public void onReceivedMessage(String serviceId, int resultCode) {
			dismissProgressDialog();
			Log.d(TAG, "onReveivedMessage>>>>>>>>>" + serviceId);
			switch (resultCode) {
			case 0: // 删除成功
				hadleOtaResult(HongChengTongDetailActivity.this.serviceId, resultCode);

				break;
			case -1: // 操作失败
				showInfoDialog(R.string.ota_delete_fail, resultCode, serviceId);
				break;
			case -2: // 操作失败
				showInfoDialog(R.string.ota_delete_fail, resultCode, serviceId);
				break;
			case -4:
				showInfoDialog(R.string.ota_delete_fail, resultCode, serviceId);
				break;
			case -5:
				showInfoDialog(R.string.ota_delete_fail, resultCode, serviceId);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Rapid repeat taps are dropped so serviceManage does not run twice; only the top-up row uses
	 * this listener.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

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

}
