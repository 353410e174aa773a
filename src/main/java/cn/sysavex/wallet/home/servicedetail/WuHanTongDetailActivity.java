/*
 * Shows the detail screen for one subscribed service card and drives its top-up and delete flows.
 * onCreate reads the service id from the launching intent and loads the stored service record.
 * Each onResume, unless an install is running, starts GetDetailTast, which fetches events and
 * reads card number and balance off the UI thread, then fills the views and an icon row. Deleting
 * launches a plug-in activity for result, marks and deactivates the record, and runs an OTA
 * terminate call whose result code decides between a failure dialog and a local delete plus inbox
 * sync. Shared fields such as currentDialgFlag, isDownLoading and clickedBtn link the dialogs, the
 * broadcast receiver and the lifecycle methods.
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
 * Implements both listener interfaces so that init and initPopUpView can register this activity
 * directly with the title bar and the popup.
 */
public class WuHanTongDetailActivity extends BaseActivity implements
		TitleBarView.OnTitleBarEventListener, TitlePopup.OnPopupItemOnClickListener {

	private ImageLoader imageLoader;
	private TitleBarView titleBarView;
	private TextView cardNumberTextView;
	private TextView balanceTextView;
	private WebView webviewDescription;
	private TextView callCenter;
	private ImageView detailImageView;
	private RelativeLayout merchantList;
	private RelativeLayout userGuide;
	private SpService spService;
	/**
	 * Each instance holds the id its own onCreate read. The OTA success path reads this field,
	 * not spService.
	 */
	private String serviceId;
	private static final String TAG = "WuHanTongDetailActivity";
	/**
	 * Request code for the plug-in delete activity; onActivityResult acts on no other code.
	 */
	public static final int DELETE_REQUEST_CODE = 2;
	/**
	 * Result extra key; only a value equal to DELETE_RESULT_SUCCESS starts the local delete, and
	 * any other value, including DELETE_RESULT_FAIL, leaves everything unchanged.
	 */
	public static final String DELETE_RESULT = "result";
	public static final String DELETE_RESULT_SUCCESS = "01";
	public static final String DELETE_RESULT_FAIL = "02";
	public static final String PRIORITY = "priority";
	public static final String SERVICE_DESC = "service_desc";
	public final short MAIN_CARD_PRIORITY = 1;
	public final short VOLATILE_PRIORITY = 0;
	public final short NORMAL_PRIORITY = 100;
	/**
	 * Set to the top-up value by serviceManage; the install broadcast offers to launch the app
	 * only while it holds that value, and it starts at 0.
	 */
	private int clickedBtn = 0;
	public static final String SERVICE_ID = "service_id";
	/**
	 * Dismissed, when non-null, by doDeletePositiveClick and by the cancel button of
	 * DeleteInfoDialogFragment.
	 */
	DialogFragment deleteInfoDialog;
	/**
	 * Balance string in cents as read from the card; onPostExecute divides it by 100, and an empty
	 * string shows 0.00.
	 */
	private String balance = "0";
	private String cardNumber = "";
	
	private SettingManager settingManager;

	/**
	 * Two-button confirmation dialog whose message is a string resource id kept in the fragment
	 * arguments; both buttons cast getActivity(), so it must be hosted by this activity.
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

		/**
		 * The dialog is shown before setContentView so the inflated layout replaces the default
		 * alert layout that is set up when the dialog is first shown.
		 */
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			int msg = getArguments().getInt("msg");
			View view = ((WuHanTongDetailActivity) getActivity()).getInflater()
					.inflate(R.layout.dialog_notice_with_two_button, null);
			TextView dialogContent = (TextView) view
					.findViewById(R.id.dialog_content);
			dialogContent.setText(msg);

			Button dialogOK = (Button) view
					.findViewById(R.id.button_dialog_update_ok);
			Button dialogCancel = (Button) view
					.findViewById(R.id.button_dialog_cancel);

			// OK goes straight into the delete flow, and cancel only dismisses the activity's
			// deleteInfoDialog field.
			dialogOK.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					((WuHanTongDetailActivity) getActivity())
							.doDeletePositiveClick();
				}
			});

			dialogCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (((WuHanTongDetailActivity) getActivity()).deleteInfoDialog != null) {
						((WuHanTongDetailActivity) getActivity()).deleteInfoDialog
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

	private EventListResult eventListResult;
	private LinearLayout mCarouselContainer;
	private List<Event> eventList = new ArrayList<Event>();
	/**
	 * Width divisor for event icons: 3.5 lets three and a half icons fit across the screen, so a
	 * 1080 px display gives 308 px squares.
	 */
	private static final float INITIAL_ITEMS_COUNT = 3.5f;
	/**
	 * Set in onResume after the detail task starts; onPostExecute runs later on the main thread,
	 * after onResume has returned, so the width is already known when icons are sized.
	 */
	private int imageWidth = 0;

	/**
	 * onPreExecute shows the loading dialog, doInBackground queries the service manager and the
	 * card, and onPostExecute fills every view on the UI thread and closes the dialog.
	 */
	private class GetDetailTast extends AsyncTask<String, String, String> {
		/**
		 * Per-task buffer filled in the background; it is copied into eventList only in
		 * onPostExecute, so the shared list is changed only on the UI thread.
		 */
		private final List<Event> loadedEvents = new ArrayList<Event>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(WuHanTongDetailActivity.this,
					getString(R.string.progress_loading));
		}

		@Override
		protected String doInBackground(String... params) {
			eventListResult = spServiceManager
					.getServiceDetailNewEvent(serviceId);
			// Events are kept only for a non-null result with code 0; otherwise loadedEvents stays
			// empty and the icon row ends up empty.
			if (eventListResult != null
					&& eventListResult.getResult().getCode() == 0) {
				loadedEvents.addAll(eventListResult.getEvent());
			}

			// Any failure reading the card sets cardNumber to null, so the failure message is
			// shown; the balance keeps its previous value, "0" on the first run.
			try {
				cardNumber = seManager.getCardNumber(10,
						spService.getAppletAid());
				balance = seManager.getBalance(10, spService.getAppletAid());

			} catch (Exception e) {
				cardNumber = null;
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String result) {
			// The container and list are emptied first so that repeated resumes do not stack
			// duplicate icons.
			mCarouselContainer.removeAllViews();
			eventList.clear();
			eventList.addAll(loadedEvents);
			if (cardNumber == null) {
				cardNumber = getString(R.string.fail_get_carnumber);
			}
			cardNumberTextView.setText(getString(R.string.service_detail_my_card_number)+"  "+cardNumber);

			// Cents to yuan: a balance of "1234" becomes 12.34, shown as "12.34" followed by the
			// currency string.
			double mbalance = 0.00;
			if (!balance.equals("")) {
				mbalance = (double) Integer.parseInt(balance) / 100;
			}
			balanceTextView.setText(getString(R.string.service_detail_balance)
					+ "  " + String.format("%.2f", mbalance)
					+ getString(R.string.service_detail_yuan));

			String data = spService.getServiceDesc();
			String base64 = null;
			// Base64 encoding keeps loadData from treating characters such as '#' or '%' in the
			// HTML as URL syntax; UTF-8 is always supported, so the catch is not reached in
			// practice.
			try {
				base64 = Base64.encodeToString(data.getBytes("UTF-8"),
						Base64.DEFAULT);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			webviewDescription.loadData(base64, "text/html; charset=utf-8",
					"base64");
			callCenter.setText(getString(R.string.call_center) + "  "
					+ spService.getCallCenterTel());

			// Each event becomes a square ImageView of imageWidth pixels with a 5 dp right margin,
			// and tapping it opens EventDetailActivity with the event id, name and province code.
			if (eventList != null && eventList.size() > 0) {

				for (int i = 0; i < eventList.size(); i++) {
					ImageView imageItem = new ImageView(
							WuHanTongDetailActivity.this);
					// Declared final so the click listener captures this iteration's event.
					final Event eventItem = eventList.get(i);
					imageLoader.displayImage(eventItem.getIconImageUrl(),
							imageItem);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							imageWidth, imageWidth);
					params.setMargins(0, 0, convertDpToPixel(5), 0);
					imageItem.setLayoutParams(params);
					imageItem.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {

							String enentId = eventItem.getEventId();
							String eventName = eventItem.getEventName();
							String provinceCd = eventItem.getProvinceCd();
							Intent intent = new Intent(
									WuHanTongDetailActivity.this,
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
	 * init must run before showDetailView because it finds the views that showDetailView fills,
	 * and the managers and imageLoader must be set before the record lookup and image load; the
	 * detail data itself is loaded in onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wu_han_tong_detail);
		application.addActivity(this);
		init();
		String modelName = Utils.getModelName();
		Log.d(TAG, "OMA version>>>>" + modelName);
		walletManager = application.getWalletManager();
		seManager = application.getSEManager();
		settingManager = application.getSettingManager();
		
		initPopUpView();
		imageLoader = application.getImageLoader();
		spServiceManager = application.getSpServiceManager();
		serviceId = getIntent().getStringExtra(SERVICE_ID);
		// The record is looked up once here; later refreshes reuse this object, and the delete
		// flow changes its state in place.
		spService = getSpServiceDetail(serviceId);
		showDetailView();
		setSessionOutListener();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Runs after onCreate and after returning from any child screen, so every return triggers a
	 * fresh card read unless an install is in progress.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume>>>>>>");

		// Skipped while downloading so the download progress dialog is not replaced by the loading
		// dialog.
		if (!isDownLoading) {
			showServiceDetail(spService);
		}

		// The flag makes registration happen once per instance, even though onResume runs many
		// times.
		if (!isReceiverRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION");
			filter.addAction("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION");
			registerReceiver(receiver, filter);
			isReceiverRegistered = true;
		}

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		imageWidth = (int) (displayMetrics.widthPixels / INITIAL_ITEMS_COUNT);

	}

	/**
	 * Set by InstallUpdateApp and cleared by onActivityResult and by the receiver when an install
	 * broadcast arrives.
	 */
	private boolean isDownLoading = false;
	private boolean isReceiverRegistered = false;

	/**
	 * isDownLoading is cleared for every request code, since returning from any child activity
	 * ends the download wait.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		isDownLoading = false;
		switch (requestCode) {
		case DELETE_REQUEST_CODE:
			// Only an OK result carrying the success code continues; the progress dialog is made
			// non-cancelable because it stays up until the OTA listener dismisses it.
			if (resultCode == RESULT_OK
					&& data.getStringExtra(DELETE_RESULT).equals(
							DELETE_RESULT_SUCCESS)) {
				showProgressDialog(this, getString(R.string.progress_deleting));
				mProgressDialog.setCancelable(false);
				// If this service is the stored main app, its setting key is removed so the
				// main-card check in displayHome sees the change.
				if (spServiceManager.getMainApp() != null
						&& spServiceManager.getMainApp().getServiceId()
								.equals(serviceId)) {
					settingManager.remove("MAIN_APP_KEY");
				}

				// The new subscription state is saved through updateAppletState before
				// deactivation starts.
				spService
						.setServiceSubscriptionState((short) 18);
				int i = spServiceManager.updateAppletState(spService);
				Log.d(TAG, "修改一个状态>>>>>>>>>>>>" + i);
				// Both deactivation outcomes continue to the OTA terminate call, so a failed
				// deactivation does not stop the delete.
				application.getSEManager()
						.getCrsManager()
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
			break;
		default:
			break;
		}
	}

	/**
	 * The listener is set before the thread starts so the response always reaches
	 * otaResponseListener; the call runs on a new thread to keep the network exchange off the UI
	 * thread.
	 */
	private void callOtaProxy(final SpService spService) {
		OtaProxy.setListener(otaResponseListener);
		new Thread(new Runnable() {

			@Override
			public void run() {
				String url = "https://ota.wallet.example:8643/ota/service/seram";
				OtaProxy.excute(WuHanTongDetailActivity.this,
						"TerminateService", "",
						spService.getServiceId(),
						spService.getServiceVersion(), "0", null, url);
				Log.d(TAG,
						"OtaProxyParam>>>>>>>>>>>serviceId:"
								+ spService.getServiceId() + ">>serviceVersion:"
								+ spService.getServiceVersion() + "URL:" + url);
			}
		}).start();
	}

	/**
	 * Unregisters only if onResume registered, since unregistering a receiver that was never
	 * registered throws.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isReceiverRegistered) {
			unregisterReceiver(receiver);
		}
	}

	/**
	 * The back key returns the service id as an OK result, the same as onBackClicked, so the
	 * caller can tell which card was shown.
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
	 * Reads the current display metrics on each call and truncates the product to whole pixels.
	 */
	public int convertDpToPixel(int dp) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// The density factor is kept fractional. At 480 dpi, 5 dp becomes 15 px. At 240 dpi, 5 dp
		// becomes 7 px.
		int px = (int) (dp * displayMetrics.densityDpi / 160f);
		return px;
	}

	/**
	 * Finds every view and wires the static click handlers; the guide and merchant handlers read
	 * spService at click time, so they use the record loaded later in onCreate.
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
		Drawable lineBottom = findViewById(R.id.button_service_detail_merchant_list)
				.getBackground();
		// Alpha 40 out of 255 dims both row backgrounds to about 16 percent opacity.
		lineTop.setAlpha(40);
		lineBottom.setAlpha(40);
		userGuide = (RelativeLayout) findViewById(R.id.button_service_detail_guide);
		userGuide.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(WuHanTongDetailActivity.this,
						ServiceGuideActivity.class);
				intent.putExtra("user_guide_url",
						spService.getHelpUrl());
				startActivity(intent);
			}
		});
		merchantList = (RelativeLayout) findViewById(R.id.button_service_detail_merchant_list);
		merchantList.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(WuHanTongDetailActivity.this,
						MerchantListActivity.class);
				intent.putExtra("service_detail_merchant_list_service_id",
								spService.getServiceId());
				startActivity(intent);
			}
		});

		mCarouselContainer = (LinearLayout) findViewById(R.id.carousel);
		// The top-up button uses the shared onClickListener, which checks the view id and filters
		// double taps.
		findViewById(R.id.button_service_detail_top_up).setOnClickListener(onClickListener);
	}

	/**
	 * The user guide row is made visible only when the help URL is non-null and non-empty;
	 * otherwise it keeps the visibility set by the layout.
	 */
	public void showDetailView() {
		titleBarView.showMore(false);
		if (spService.getHelpUrl() != null
				&& !spService.getHelpUrl().equals("")) {
			userGuide.setVisibility(View.VISIBLE);
		}

		imageLoader.displayImage(spService.getAppDetailImageUrl(),
				detailImageView);
	}

	/**
	 * Only result 0 acts: it deletes the local record and syncs the inbox, and every sync outcome
	 * then leads to displayHome.
	 */
	private void hadleOtaResult(String serviceId, int resultFlag) {
		if (resultFlag == 0) {
			spServiceManager.deleteSpservice(serviceId);
			walletManager.syncInbox(syncDataListener);
		}
	}

	/**
	 * Broadcasts applyAppletFromUP, then chooses the action for MainActivity: if any listed
	 * service has state 16 with category "Payments" (case-insensitive) and no main app is set, the
	 * main-card action is used, otherwise the normal one. The activity is opened with clear-top
	 * and single-top and this screen finishes.
	 */
	public void displayHome() {
		Intent intent_home = new Intent();
		intent_home.setAction("applyAppletFromUP");
		sendBroadcast(intent_home);
		Intent intent = new Intent(WuHanTongDetailActivity.this,
				MainActivity.class);
		List<SpService> spList = application.getSpServiceManager()
				.getMySpAppList("ALL", (byte) 3);
		boolean isPaymentCard = false;
		if (spList != null && spList.size() != 0) {
			// This loop variable shadows the spService field within the loop.
			for (SpService spService : spList) {
				if (spService.getServiceSubscriptionState() == 16
						&& spService.getServiceCategoryId().equalsIgnoreCase(
								"Payments")) {
					isPaymentCard = true;
					break;
				}
			}

			if (isPaymentCard && spServiceManager.getMainApp() == null) {
				intent.setAction("cn.sysavex.wallet.sp_delete_main_card");
			} else {
				intent.setAction("cn.sysavex.wallet.sp_delete_normal_card");
			}

		} else {
			intent.setAction("cn.sysavex.wallet.sp_delete_normal_card");
		}

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	private SpService getSpServiceDetail(String serviceId) {
		return application.getSpServiceManager().searchMySpApp(serviceId,
				11);
	}

	/**
	 * A new task object is created each time because an AsyncTask instance can be executed only
	 * once.
	 */
	private void showServiceDetail(SpService spService) {

		new GetDetailTast().execute(null, null, null);
	}

	/**
	 * Same result as the back key: the service id is returned with RESULT_OK before finishing.
	 */
	@Override
	public void onBackClicked() {
		Intent intent = new Intent();
		intent.putExtra(SERVICE_ID, spService.getServiceId());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onRefreshClicked(View v) {

	}

	@Override
	public void onRegionClicked(View v) {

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

	/**
	 * Both dialog fragments inflate their layouts through this method after casting their host
	 * activity.
	 */
	@Override
	public LayoutInflater getInflater() {
		return application.getInflater();
	}

	// ////////////////////////////Popup View////////////////////////////////

	private TitlePopup titlePopup;

	/**
	 * The popup has a single entry, the delete action, which becomes position 0 in onItemClick.
	 */
	private void initPopUpView() {

		titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		titlePopup.addAction(new ActionItem(this,
				getString(R.string.service_detail_popup_delete),
				R.drawable.delete_icon));
		titlePopup.setItemOnClickListener(this);
	}

	@Override
	public void onItemClick(ActionItem item, int position) {
		// Position 0 stores the applet AID bytes on the application and goes straight to the
		// delete flow without showing a confirmation dialog.
		switch (position) {
		case 0:
			application.setAid(HexString.hexStringToBytes(spService
					.getAppletAid()));
			doDeletePositiveClick();
			break;
		default:
			break;
		}
	}

	// ////////////////////////////Popup View////////////////////////////////
	final void doDeletePositiveClick() {
		// Dismisses any open delete confirmation, then loads "<app
		// package>.DeleteProvisionActivity" by reflection and starts it for DELETE_REQUEST_CODE
		// with the service id and applet AID; onActivityResult continues the delete.
		if (deleteInfoDialog != null) {
			deleteInfoDialog.dismiss();
		}
		Class<?> activityClass = null;
		try {
			activityClass = Class.forName(spService.getAppPackageName()
					+ ".DeleteProvisionActivity");
		} catch (ClassNotFoundException e) {
			// Flag 999 is not handled by doPositiveClick, so this dialog's OK button only closes
			// it.
			showInfoDialog(R.string.can_not_find_plugin, 999, "");
			e.printStackTrace();
			return;
		}
		Intent intent = new Intent(this, activityClass);

		intent.putExtra("AppID", spService.getServiceId());
		intent.putExtra("AID", spService.getAppletAid());
		Log.d(TAG, "传递的AppID" + spService.getServiceId());
		Log.d(TAG, "传递的AID" + spService.getAppletAid());
		startActivityForResult(intent, DELETE_REQUEST_CODE);
	}


	/**
	 * isDownLoading is set before the request so onResume does not start a new detail load while
	 * the installer runs; a DiskNotReadyException closes the progress dialog and shows a dialog
	 * that finishes this activity on confirm.
	 */
	private void InstallUpdateApp() {
		isDownLoading = true;
		try {
			showProgressDialog(this,
					getString(R.string.progress_downloading));
			walletManager.requestInstallUpdateApp(
					this, spService.getAppDownloadUrl(), serviceId);
		} catch (DiskNotReadyException e) {
			dismissProgressDialog();
			showNoticeOneBtnDialog(
					getString(R.string.no_sdkard), true, false);

			e.printStackTrace();
		}
	}

	/**
	 * Entry point of the top-up button. clickedBtn is set so a later install-success broadcast
	 * offers to launch the app. When the service uses a device app ("Y"), an upgrade check either
	 * shows an update dialog or launches the app; otherwise the plug-in's MainActivity is loaded
	 * by reflection and started with the service id and AID.
	 */
	private void serviceManage() {
		application
		.setAid(HexString.hexStringToBytes(spService
				.getAppletAid()));
		if (spService != null) {
			clickedBtn = Variables.CLICKED_BTN_TOPUP;

			if (spService != null && spService.getSpDeviceAppUseYn().equals("Y")) {

				if (isNeedUpgrade(spService.getAppPackageName(), spService.getAppVersionName())) {
					// Mandatory and optional updates differ only in the negative button: for the
					// optional flag the two-button listener still launches the current app, and
					// for the mandatory flag it does nothing.
					if (spService.getUpdateMandatoryYn().equals("Y")) {
						showNoticeUpdateDialog(getString(R.string.dialog_button_name_confirm),
								getString(R.string.dialog_button_name_remove),
								spService.getAppVersionName(),
								spService.getAppversionDesc(),
								Variables.FLAG_MANDATORY_UPDATE_TOPUP_APP);
					} else {
						showNoticeUpdateDialog(getString(R.string.dialog_button_name_confirm),
								getString(R.string.dialog_button_name_remove),
								spService.getAppVersionName(),
								spService.getAppversionDesc(),
								Variables.FLAG_OPTIONAL_UPDATE_TOPUP_APP);
					}
				} else {
					excuteApp(".MainActivity");
				}
				
			} else {
				Class<?> clazz = null;
				try {
					clazz = Class.forName(spService.getAppPackageName()
							+ ".MainActivity");
				} catch (ClassNotFoundException e) {
					showInfoDialog(R.string.can_not_find_plugin, 999, "");
					return;
				}
				
				// The applyAppletFromUP broadcast is sent before the plug-in activity starts, the
				// same broadcast displayHome sends.
				Intent intent_home = new Intent();
				intent_home.setAction("applyAppletFromUP");
				sendBroadcast(intent_home);
				Intent intent = new Intent(this, clazz);

				intent.putExtra("AppID", spService.getServiceId());
				Log.d(TAG, "AppID>>>>>>>>>>>>>>>>>>" + spService.getServiceId());
				intent.putExtra("AID", spService.getAppletAid());
				startActivity(intent);	

			}
		}
	
		
	}
	/**
	 * A missing app offers a download under FLAG_OPTIONAL_DOWN_SP_APP, whose confirm calls
	 * InstallUpdateApp; an unregistered app shows an info dialog with flag 999, which only closes.
	 */
	private void excuteApp(String activityName) {
		try {
			walletManager.executeApp(spService,	activityName);
		} catch (SpNotInstalledException e) {
			showNoticeTwoBtnDialog(getString(R.string.dialog_button_name_confirm),
					getString(R.string.dialog_button_name_remove), "",
					getString(R.string.dialog_content_3), FLAG_OPTIONAL_DOWN_SP_APP);
			e.printStackTrace();
		} catch (SpNotRegisteredException e) {
			showInfoDialog(R.string.can_not_find, 999, "");
			e.printStackTrace();
		}
	}

	private SEManager seManager;
	private WalletManager walletManager;
	private SPServiceManager spServiceManager;

	/**
	 * Stores the flag in currentDialgFlag and attaches the shared two-button listener, which uses
	 * that flag to pick the action; commitAllowingStateLoss lets the dialog be added even after
	 * the activity state has been saved.
	 */
	private void showNoticeUpdateDialog(String btn1, String btn2, String title,
			String content, int flag) {
		if (!isFinishing()) {
			currentDialgFlag = flag;
			noticeUpdateDialog = Dialogs.NoticeUpdateDialog.newInstance(btn1, btn2, title,
					content);
			noticeUpdateDialog.setNoticeDialogListener(noticeTwoBtnDialogListener);
			// Make it unable to be canceled
			noticeUpdateDialog.setCancelable(false);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.add(noticeUpdateDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}
	
	private DialogFragment infoDialog;
	/**
	 * Also checks that the fragment manager is not destroyed, since this is reached from
	 * asynchronous OTA and install callbacks.
	 */
	private void showInfoDialog(int msgResId, int flag, String serviceId) {
		if (!isFinishing() && !getSupportFragmentManager().isDestroyed()) {
			infoDialog = InfoDialogFragment.newInstance(msgResId, flag, serviceId);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.add(infoDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}
	
	/**
	 * Shares currentDialgFlag and its listener with showNoticeUpdateDialog, so a newer dialog
	 * overwrites the flag of an earlier one.
	 */
	private void showNoticeTwoBtnDialog(String btn1, String btn2, String title,
			String content, int flag) {
		if (!isFinishing()) {
			currentDialgFlag = flag;
			noticeTwoBtnDialog = Dialogs.NoticeTwoBtnDialog.newInstance(btn1, btn2, title,
					content);
			noticeTwoBtnDialog.setNoticeDialogListener(noticeTwoBtnDialogListener);
			// Make it unable to be canceled
			noticeTwoBtnDialog.setCancelable(false);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.add(noticeTwoBtnDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}
	
	/**
	 * Used as a case label next to the Variables flags in the same switch, so its value must
	 * differ from theirs or the switch will not compile.
	 */
	private final int FLAG_OPTIONAL_DOWN_SP_APP = 1;

	/**
	 * Read and reset by noticeDialogListener when the one-button dialog is confirmed.
	 */
	private boolean isNeedFinish = false;
	private boolean isNeedKillProcess = false;
	private int currentDialgFlag = 0;//记录当前弹框的标记信息
	private Dialogs.NoticeOneBtnDialog noticeOneBtnDialog;
	private Dialogs.NoticeTwoBtnDialog noticeTwoBtnDialog;
	private Dialogs.NoticeUpdateDialog noticeUpdateDialog;
	/**
	 * Records whether confirming should kill the process or finish the activity, then adds a
	 * non-cancelable dialog with a single confirm button.
	 */
	private void showNoticeOneBtnDialog(String msg, boolean isFinish,
			boolean isKillProcess) {
		if (!isFinishing()) {
			isNeedFinish = isFinish;
			isNeedKillProcess = isKillProcess;
			noticeOneBtnDialog = Dialogs.NoticeOneBtnDialog.newInstance(
					getString(R.string.dialog_button_name_confirm),
					"", msg);
			noticeOneBtnDialog.setNoticeDialogListener(noticeDialogListener);
			// Make it unable to be canceled
			noticeOneBtnDialog.setCancelable(false);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.add(noticeOneBtnDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Every sync outcome, success or failure, closes the progress dialog and calls displayHome, so
	 * a completed delete always leaves this screen once the sync reports back.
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
	 * Killing the process takes precedence over finishing; each flag is cleared before it is acted
	 * on so a later dialog does not reuse it.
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
	 * Both buttons dismiss whichever of the two shared dialogs exist. Confirm installs the app for
	 * the download and both update flags, and launches it for the execute flag; cancel launches
	 * the app only for an optional update.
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
			switch (currentDialgFlag) {
			case Variables.FLAG_OPTIONAL_UPDATE_TOPUP_APP:
				excuteApp(".MainActivity");
				break;
			default:
				break;
			}
		}
	};

	//监听广播消息
	BroadcastReceiver receiver = new BroadcastReceiver() {
		// Either action clears isDownLoading and closes the progress dialog before the package
		// check, so broadcasts about other apps also end the wait.
		@Override
		public void onReceive(Context context, Intent intent) {
			isDownLoading = false;
			dismissProgressDialog();
			String actionName = intent.getAction();
			String packageName = intent
					.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_PACKACE_NAME");
			String serviceId = intent
					.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_APP_ID");
			Log.d(TAG, "actionName>>>>>>>>>>>>" + actionName + ">>packageName>>>>>>>>>>>>"
					+ packageName);
			Log.d(TAG, "spServiceID>>>>>>" + spService.getServiceId());
			// A broadcast is treated as this service's when either its package name or its service
			// id matches the loaded record.
			if ((packageName != null && packageName.equals(spService
					.getAppPackageName()))
					|| (serviceId != null && serviceId
							.equals(spService.getServiceId()))) {
				// On an installed broadcast, "success" offers to launch the app only in the top-up
				// flow; any other result, including a missing one, shows a failure dialog that
				// finishes the activity on confirm.
				if (actionName.equals("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION")) {
					String result = intent
							.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT");
					if (result != null && result.equals("success")) {
						Log.d(TAG, "receiver>>>>success");
						if (clickedBtn == Variables.CLICKED_BTN_TOPUP) {
							showNoticeTwoBtnDialog(getString(R.string.dialog_button_name_confirm),
									getString(R.string.dialog_button_name_remove), "",
									getString(R.string.dialog_content_5),
									Variables.FLAG_EXCUTE_TOPUP_APP);
						}
					} else {
						showNoticeOneBtnDialog(
								getString(R.string.dialog_content_4), true,
								false);
					}
				} else if (actionName
						.equals("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION")) {
					// On an install broadcast, only an explicit "fail" shows the failure dialog;
					// other results are ignored.
					String result = intent
							.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT");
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
	 * Codes -1, -2, -4 and -5 show a delete-failure dialog that carries the code as its flag and
	 * the message in the serviceId slot; code 0 finishes the local delete; any other code only
	 * closes the progress dialog.
	 */
	private OtaResponseListener otaResponseListener = new OtaResponseListener() {
		@Override
		public void onReceivedMessage(String message, int arg1) {
			dismissProgressDialog();
			Log.d(TAG, "onReveivedMessage>>>>>>>>>" + message);
			switch (arg1) {
			case -5:
				showInfoDialog(R.string.ota_delete_fail, -5,
						message);
				break;
			case -4:
				showInfoDialog(R.string.ota_delete_fail, -4,
						message);
				break;
			case -2:
				showInfoDialog(R.string.ota_delete_fail, -2,
						message);
				break;
			case -1:
				showInfoDialog(R.string.ota_delete_fail, -1,
						message);
				break;
			case 0:
				// Uses the serviceId field, not the id of the service passed to
				// callOtaProxy.
				hadleOtaResult(serviceId, 0);
				break;
			default:
				break;
			}
		}

		// Provisioning status changes are only logged; the switch has no cases.
		@Override
		public void onChangedProvisioningStatus(String provisioningInfo,
				int provisioningStatus) {
			Log.d(TAG, "OTAPROXY>>onChanged>>>>>>>" + provisioningInfo + "arg1:"
					+ provisioningStatus);
			switch (provisioningStatus) {
			default:
				break;
			}
		}
	};

	/**
	 * Utils.isFastDoubleClick filters repeated taps so serviceManage does not open two dialogs or
	 * start two launches.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!Utils.isFastDoubleClick() && v.getId() == R.id.button_service_detail_top_up) {
				serviceManage();
			}
		}
	};

	/**
	 * One-button info dialog that stores message, flag and service id in its arguments, which are
	 * kept when the fragment is recreated; its OK button hands flag and id to doPositiveClick.
	 */
	public static class InfoDialogFragment extends DialogFragment {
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

		public Dialog onCreateDialog(Bundle savedInstanceState) {
			int msg = getArguments().getInt("msg");
			final int flag = getArguments().getInt("flag");
			final String serviceId = getArguments().getString("serviceId");
			View view = ((WuHanTongDetailActivity)getActivity()).getInflater()
					.inflate(R.layout.dialog_notice_with_one_button, null);
			TextView dialogContent = (TextView) view
					.findViewById(R.id.dialog_content);
			
			dialogContent.setText(msg);
			Button dialogOK = (Button) view.findViewById(R.id.button_dialog_ok);
			dialogOK.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					((WuHanTongDetailActivity)getActivity()).doPositiveClick(flag,serviceId);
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
	 * Flag 0 runs hadleOtaResult with the given id. Flags -1, -2, -4 and -5 broadcast
	 * applyAppletFromUP and return to MainActivity with the normal-card delete action, for example
	 * after an OTA result of -4. Any other flag, such as 999, only dismisses the dialog.
	 */
	final void doPositiveClick(int flag,String serviceId) {
		if (infoDialog != null) {
			infoDialog.dismiss();
		}
		if (flag == 0) {
			hadleOtaResult(serviceId, flag);
		}else if (flag == -1
				|| flag == -2
				|| flag == -4
				|| flag == -5) {
			Intent intent_home = new Intent();
			intent_home.setAction("applyAppletFromUP");
			sendBroadcast(intent_home);
			Intent intent = new Intent(WuHanTongDetailActivity.this,
					MainActivity.class);
			intent.setAction("cn.sysavex.wallet.sp_delete_normal_card");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			Log.d(TAG, "离开时的状态>>>>>>"
					+ spService.getAppState());
			finish();
		}
	}
}
