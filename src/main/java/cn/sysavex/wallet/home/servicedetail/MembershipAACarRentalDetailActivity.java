/*
 * Shows the detail screen for one stored service card. onCreate looks up the SpService from the
 * intent's id. Each onResume hides the balance panel, sizes carousel tiles from the screen width
 * and starts GetDetailTast. That task fetches events and reads card info off the UI thread, then
 * fills in the card number, HTML description, call-center text and event carousel. The popup's
 * delete item launches ProvisioningActivity for a result. The balance button queries
 * SPServiceManager, whose listener shows the figures or a notice dialog; notice dialog listeners
 * either dismiss, retry deletion or finish.
 */
package cn.sysavex.wallet.home.servicedetail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import cn.sysavex.wallet.client.framework.api.DiskNotReadyException;
import cn.sysavex.wallet.client.framework.api.EventListResult;
import cn.sysavex.wallet.client.framework.api.MembershipCardinfoListener;
import cn.sysavex.wallet.client.framework.api.SEManager;
import cn.sysavex.wallet.client.framework.api.SPServiceManager;
import cn.sysavex.wallet.client.framework.api.SyncDataListener;
import cn.sysavex.wallet.client.framework.api.WalletManager;
import cn.sysavex.wallet.client.framework.model.Event;
import cn.sysavex.wallet.client.framework.model.SpService;
import cn.sysavex.wallet.dialog.Dialogs;
import cn.sysavex.wallet.dialog.NoticeDialogListener;
import cn.sysavex.wallet.home.event.EventDetailActivity;
import cn.sysavex.wallet.home.inbox.InboxActivity;
import cn.sysavex.wallet.home.sp.aacarrental.ProvisioningActivity;
import cn.sysavex.wallet.login.LoginActivity;
import cn.sysavex.wallet.login.MainActivity;
import cn.sysavex.wallet.util.Utils;
import cn.sysavex.wallet.view.ActionItem;
import cn.sysavex.wallet.view.TitleBarView;
import cn.sysavex.wallet.view.TitlePopup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenrevan.wallet.core.se.util.HexString;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class MembershipAACarRentalDetailActivity extends BaseActivity implements
		TitleBarView.OnTitleBarEventListener,
		TitlePopup.OnPopupItemOnClickListener {

	/**
	 * Intent extra key that onCreate reads to find which service to show.
	 */
	public static final String SERVICE_ID = "service_id";
	public static final String SERVICE_DESC = "service_desc";
	private ImageLoader imageLoader;
	private TitleBarView titleBarView;
	private TextView cardNumberTextView;
	private TextView callCenter;
	private TextView cardBalanceTextView;
	private TextView cardPointTextView;
	private TextView cardBackupTextView;
	private WebView webviewDescription;
	private RelativeLayout userGuide;
	private RelativeLayout balanceLayout;
	private RelativeLayout merchantList;

	private Button balanceButton;
	private TitlePopup titlePopup;
	/**
	 * Passed to startActivityForResult for deletion and matched again in onActivityResult.
	 */
	public static final int DELETE_REQUEST_CODE = 2;
	/**
	 * Extra key whose value onActivityResult only logs; the success and failure codes below are
	 * not compared in this class.
	 */
	public static final String DELETE_RESULT = "result";
	public static final String DELETE_RESULT_SUCCESS = "01";
	public static final String DELETE_RESULT_FAIL = "02";
	public final short MAIN_CARD_PRIORITY = 1;
	public final short VOLATILE_PRIORITY = 0;
	public final short NORMAL_PRIORITY = 100;

	/**
	 * Written by GetDetailTast on its background thread.
	 */
	private EventListResult eventListResult;

	private SpService spService;
	private DialogFragment infoDialog;
	private LinearLayout mCarouselContainer;
	private ImageView detailImageView;
	public final int AUTH_ERROR = 1;
	private String serviceId;

	/**
	 * Set as the action of the intent that starts ProvisioningActivity for deletion.
	 */
	public static final String MEMBERSHIP_DELETE_ACTION = "cn_sysavex_wallet_home_servicedetail_DELETE_ACTION";

	/**
	 * Screen width is divided by this so three and a half tiles fit across, e.g. 1080 px / 3.5 =
	 * 308.57, stored as 308.
	 */
	private static final float INITIAL_ITEMS_COUNT = 3.5f;

	private static final String TAG = "MembershipKouDinaYingDetailActivity";

	/**
	 * Filled by the background card read and forwarded to ProvisioningActivity on delete;
	 * cardNumber starts empty so onPostExecute can tell that no number was read.
	 */
	private String recordNum;
	private String cardNumber = "";
	public static final String PRIORITY = "priority";
	private WalletManager walletManager;
	private SEManager seManager;
	private List<Event> eventList = new ArrayList<Event>();
	private SPServiceManager spServiceManager;
	/**
	 * Holds the same key string as SERVICE_ID and is used for the id returned to the caller on
	 * back.
	 */
	public static final String PARAM_SERVICE_ID2 = "service_id";

	/**
	 * Set in onResume before the detail task runs, because onPostExecute uses it as both width and
	 * height of each carousel tile.
	 */
	private int imageWidth=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_membership_card_detail);
		application.addActivity(this);

		// Views are bound before anything else so showDetailView and onResume can use them; click
		// listeners read spService only when clicked, so it may be assigned afterwards.
		init();

		seManager = application.getSEManager();
		walletManager = application.getWalletManager();
		initPopUpView();
		imageLoader = application.getImageLoader();
		spServiceManager = application.getSpServiceManager();

		serviceId = getIntent().getStringExtra(SERVICE_ID);
		// Later methods dereference spService without checking it, so this lookup must find the
		// service for the screen to work.
		spService = getSpServiceDetail(serviceId);

		// Runs only once per creation; the parts that can change are refreshed from onResume
		// instead.
		showDetailView();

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
		// Hides any balance shown on an earlier visit; it appears again only after a successful
		// balance query.
		balanceLayout.setVisibility(View.GONE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		imageWidth=(int) (displayMetrics.widthPixels/INITIAL_ITEMS_COUNT);
		showServiceDetail(spService);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back returns RESULT_OK with the service id so the caller knows which service was viewed,
		// just as onBackClicked does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra(PARAM_SERVICE_ID2, spService.getServiceId());
			setResult(RESULT_OK, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void init() {
		// initUIComponent
		titleBarView = (TitleBarView) findViewById(R.id.titlebar_view);
		titleBarView.setEventListener(this);
		titleBarView.showInbox(false);
		titleBarView.showMore(true);
		titleBarView.setTitle(getString(R.string.service_card_detail_title));
		cardNumberTextView = (TextView) findViewById(R.id.textview_service_detail_card_number);
		balanceButton = (Button) findViewById(R.id.button_service_balance_display);
		balanceButton.setOnClickListener(onClickListener);
		balanceLayout = (RelativeLayout) findViewById(R.id.layout_service_detail_balance_display);
		callCenter = (TextView) findViewById(R.id.call_center);
		detailImageView = (ImageView) findViewById(R.id.imageview_service_detail_image);

		cardBalanceTextView = (TextView) findViewById(R.id.textview_service_detail_balance_display);
		cardPointTextView = (TextView) findViewById(R.id.textview_service_detail_point_display);
		cardBackupTextView = (TextView) findViewById(R.id.textview_service_detail_backup_display);
		webviewDescription = (WebView) findViewById(R.id.webview_service_detail_desc);


		Drawable lineTop = findViewById(R.id.button_service_detail_guide)
				.getBackground();
		Drawable lineBottom = findViewById(
				R.id.button_service_detail_merchant_list).getBackground();
		// Alpha 40 out of 255 makes the divider backgrounds of the guide and merchant rows mostly
		// transparent.
		lineTop.setAlpha(40);
		lineBottom.setAlpha(40);

		userGuide = (RelativeLayout) findViewById(R.id.button_service_detail_guide);
		userGuide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						MembershipAACarRentalDetailActivity.this,
						ServiceGuideActivity.class);
				// The guide screen receives the help URL under this key.
				intent.putExtra("user_guide_url",
						spService.getHelpUrl());

				startActivity(intent);
			}
		});




		merchantList = (RelativeLayout) findViewById(R.id.button_service_detail_merchant_list);
		merchantList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						MembershipAACarRentalDetailActivity.this,
						MembershipMerchantListActivity.class);
				// The merchant list screen receives the service id under this key.
				intent.putExtra(
						"service_detail_merchant_list_service_id",
						spService.getServiceId());
				startActivity(intent);
			}
		});

		mCarouselContainer = (LinearLayout) findViewById(R.id.carousel);

	}

	public void showDetailView() {
		imageLoader
				.displayImage(spService.getAppDetailImageUrl(), detailImageView);
		// The guide row is made visible only when a non-empty help URL exists; otherwise it keeps
		// the visibility set in the layout.
		if (!(spService.getHelpUrl() == null || spService.getHelpUrl().equals(""))) {
			userGuide.setVisibility(View.VISIBLE);
		}
	}

	private void hadleOtaResult(String serviceId, int resultFlag) {

		// Only flag 0 does anything: the local service record is deleted and the inbox is synced,
		// and syncDataListener then goes home whatever the sync outcome.
		if (resultFlag == 0) {

			spServiceManager.deleteSpservice(serviceId);

			walletManager.syncInbox(syncDataListener);

		}
	}

	/**
	 * Broadcasts the applet action, then reuses the intent built by Utils.handleDeletedService but
	 * forces its target to MainActivity. Clear-top and single-top bring back an existing
	 * MainActivity instead of stacking a new one, and this screen finishes.
	 */
	public void displayHome() {
		Intent intent_home = new Intent();
		intent_home.setAction("applyAppletFromUP");
		sendBroadcast(intent_home);
		Intent intent = Utils.handleDeletedService(application,
				spServiceManager);
		intent.setClass(this, MainActivity.class);
		Log.d(TAG, "action>>>" + intent.getAction());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);

		finish();
	}

	private SpService getSpServiceDetail(String serviceId) {
		// The number 11 is passed through to the search unchanged.
		return application.getSpServiceManager().searchMySpApp(serviceId, 11);
	}

	private void showServiceDetail(SpService spService) {

		// The three null arguments and the spService parameter are ignored; the task reads
		// serviceId, spService and the managers from the activity's fields.
		new GetDetailTast().execute(new String[] { null, null, null });
	}

	private class GetDetailTast extends AsyncTask<String, String, String> {
		/**
		 * Events are collected here on the background thread and copied into eventList only in
		 * onPostExecute, so the shared list and the carousel change only on the UI thread.
		 */
		private List<Event> loadedEvents = new ArrayList<Event>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(MembershipAACarRentalDetailActivity.this,
					getString(R.string.progress_loading));
		}

		@Override
		protected String doInBackground(String... params) {

			eventListResult = spServiceManager
					.getServiceDetailNewEvent(serviceId);
			// Events are kept only when a result came back with code 0; otherwise the carousel
			// stays empty.
			if (eventListResult != null
					&& eventListResult.getResult().getCode() == 0) {
				loadedEvents.addAll(eventListResult.getEvent());
			}

			try {
				// The card info list is read as record number at index 0 and card number at index
				// 1. Any exception, including a list that is too short, is only logged, and both
				// fields keep their earlier values.
				List<String> cardInfo = seManager.getCardInfo(8, spService.getServiceId());
				recordNum = cardInfo.get(0);
				cardNumber = cardInfo.get(1);
				Log.d(TAG, "Card Record Num : " + recordNum + ", Card Number : "
						+ cardNumber);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;

		}

		@Override
		protected void onPostExecute(String result) {
			if (cardNumber != null && !cardNumber.equals("")) {
				// Only the first 12 characters of the card number are shown.
				String card1 = cardNumber.substring(0, 12);
				cardNumberTextView.setText(getString(R.string.service_detail_my_card_number) + "  " + card1);
			}
			else {
				// When no card number was read, the service with this one package name gets a
				// tag-operation layout with the number, guide and merchant rows hidden. Every
				// other service gets the retry-deletion notice, which showNoticeDialog recognises
				// by its text.
				if(spService.getAppPackageName().equals("cn.com.yunnfc.nfcaction")){
					cardNumberTextView.setVisibility(View.GONE);
					if(balanceButton != null){
						balanceButton.setText(getString(R.string.operate_nfc_tag));
					}
					if(userGuide != null){
						userGuide.setVisibility(View.GONE);
					}
					if(merchantList != null){
						merchantList.setVisibility(View.GONE);
					}
				}else{
					showNoticeDialog(getString(R.string.membership_delete_retry));
				}
			}

			String data = spService.getServiceDesc();
			String base64 = null;
			try {
				// The HTML is passed to loadData as UTF-8 Base64, because loadData with plain data
				// would treat characters such as '#' and '%' specially. If encoding fails, base64
				// stays null.
				base64 = Base64.encodeToString(data.getBytes("UTF-8"),
						Base64.DEFAULT);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			webviewDescription.loadData(base64, "text/html; charset=utf-8",
					"base64");


			callCenter.setText(getString(R.string.call_center)+"  "+spService.getCallCenterTel());

			// onResume reruns this task on every visit, so old tiles and events are cleared first;
			// without this the carousel would grow by one full set on each resume.
			mCarouselContainer.removeAllViews();
			eventList.clear();
			eventList.addAll(loadedEvents);
			if (eventList != null && eventList.size() > 0) {
				for (int i = 0; i < eventList.size(); i++) {
					ImageView imageItem = new ImageView(
							MembershipAACarRentalDetailActivity.this);
					// Copied to a final local so the click listener below can capture this tile's
					// own event.
					final Event eventItem = eventList.get(i);
					imageLoader.displayImage(eventItem.getIconImageUrl(),
							imageItem);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, imageWidth);
					// Adds a 5 dp right margin, converted to pixels, between tiles.
					params.setMargins(0, 0, convertDpToPixel(5), 0);
					imageItem.setLayoutParams(params);
					imageItem.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String enentId = eventItem.getEventId();
							String eventName = eventItem.getEventName();
							String provinceCd = eventItem.getProvinceCd();
							Intent intent = new Intent(
									MembershipAACarRentalDetailActivity.this,
									EventDetailActivity.class);
							// The event screen receives the id, name and province code under these
							// keys.
							intent.putExtra("event_id", enentId);
							intent.putExtra("event_name", eventName);
							intent.putExtra("event_regname", provinceCd);
							startActivity(intent);

						}
					});
					mCarouselContainer.addView(imageItem);
				}
			}

			// Closes the progress dialog opened in onPreExecute once all views are filled.
			dismissProgressDialog();

		}
	}

	@Override
	public void onBackClicked() {
		Intent intent = new Intent();
		intent.putExtra(PARAM_SERVICE_ID2, spService.getServiceId());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onRefreshClicked(View view) {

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
	public LayoutInflater getInflater() {
		return application.getInflater();
	}

	/**
	 * 初始化更多选项窗口
	 */
	private void initPopUpView() {
		// The popup holds a single delete action, so it arrives in onItemClick as position 0.
		titlePopup = new TitlePopup(this, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		titlePopup.addAction(new ActionItem(this, getString(
				R.string.service_detail_popup_delete), R.drawable.delete_icon));
		titlePopup.setItemOnClickListener(this);

	}

	/**
	 * Every sync outcome, success or any failure, closes the progress dialog and goes home the
	 * same way, so navigation after a deletion does not depend on the sync result.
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
	 * Stores its message, flag and service id in the arguments bundle so they survive recreation.
	 * OK calls doPositiveClick on the host, so the host activity must be
	 * MembershipAACarRentalDetailActivity for the casts to hold.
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
			View view = ((MembershipAACarRentalDetailActivity) getActivity())
					.getInflater().inflate(
							R.layout.dialog_notice_with_one_button, null);
			TextView dialogContent = (TextView) view
					.findViewById(R.id.dialog_content);
			dialogContent.setText(msg);

			Button dialogOK = (Button) view.findViewById(R.id.button_dialog_ok);
			dialogOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((MembershipAACarRentalDetailActivity) getActivity())
							.doPositiveClick(flag, serviceId);
				}
			});

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			AlertDialog dialog = builder.create();
			// AlertDialog installs its own layout when first shown, so the custom view is set
			// after show() to replace it.
			dialog.show();
			dialog.setContentView(view);
			return dialog;
		}
	}

	/** 需要执行的确认按钮操作 */
	final void doPositiveClick(int flag, String serviceId) {

		// 关闭通知对话框
		if (infoDialog != null) {
			infoDialog.dismiss();
		}
		// Flag 0 deletes the service and syncs. Flags -1, -2, -4 and -5 go home the same way
		// displayHome does. AUTH_ERROR (1) clears the login flag, cancels the session timer and
		// opens login with "terminate". Any other flag only closes the dialog.
		if (flag == 0) {
			hadleOtaResult(serviceId, flag);
		} else if (flag == -1
				|| flag == -2
				|| flag == -4
				|| flag == -5) {
			Intent intent_home = new Intent();
			intent_home.setAction("applyAppletFromUP");
			sendBroadcast(intent_home);
			Intent intent = Utils.handleDeletedService(application,
					spServiceManager);
			intent.setClass(this, MainActivity.class);
			Log.d(TAG, "action>>>" + intent.getAction());
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			Log.d(TAG, "离开时的状态>>>>>>" + spService.getAppState());
			finish();
		} else if (flag == AUTH_ERROR) {

			if (infoDialog != null) {
				infoDialog.dismiss();
			}
			Intent exitIntent = new Intent(this, LoginActivity.class);
			exitIntent.putExtra("terminate", true);
			exitIntent
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			application.setLoginFlag(false);
			application.getSessionTimer().cancelSessionTimer();
			startActivity(exitIntent);
			finish();
		}
	}

	@Override
	public void onItemClick(ActionItem item, int position) {
		switch (position) {
		case 0:
			String str_pn=spService.getAppPackageName();
			
			if(str_pn!=null&&!str_pn.equals("")){
			if(str_pn.equals("cn.com.yunnfc.nfcaction")){
				
			}
			}
			// The applet AID is turned from hex text into bytes and stored on the application
			// before deletion starts.
			application.setAid(HexString.hexStringToBytes(spService.getAppletAid()));
			doDeletePositiveClick();
			break;


		}
	}

	/**
	 * Also reached from the retry-deletion notice. It passes the id, record number and card number
	 * read by the detail task, so after a failed card read the record number and card number are
	 * whatever the fields last held.
	 */
	private void doDeletePositiveClick() {

		Intent intent = new Intent(this, ProvisioningActivity.class);
		intent.putExtra("AppID", spService.getServiceId());
		intent.putExtra("RecordNum", recordNum);
		intent.putExtra("CardNumber", cardNumber);
		intent.setAction(MEMBERSHIP_DELETE_ACTION);
		Log.d(TAG, "传递的AppID" + spService.getServiceId());
		startActivityForResult(intent, DELETE_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.d(TAG, "resultCode>>>>>" + resultCode);

		// The progress dialog is closed for any returning request, whatever its result.
		dismissProgressDialog();

		if (requestCode == DELETE_REQUEST_CODE) {
			// Only RESULT_OK acts: it broadcasts the applet action and opens MainActivity with the
			// delete-success action, without finishing this activity itself.
			if (resultCode == RESULT_OK) {
				Log.d(TAG, "MembershipDetail>>>>OnActivityResult--:"
						+ data.getStringExtra(DELETE_RESULT));

				Intent intent_home = new Intent();
				intent_home.setAction("applyAppletFromUP");
				sendBroadcast(intent_home);

				Intent intent = new Intent(this, MainActivity.class);
				intent.setAction("cn.sysavex.wallet.membership.delete.success");
				startActivity(intent);
			}
			Log.d(TAG, "onActivityResult");

		}

	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// For the one tag-operation package the button does nothing here. For other services
			// the balance request is sent first and the progress dialog is then shown;
			// membershipInfoListener closes that dialog on each callback.
			if(!spService.getAppPackageName().equals("cn.com.yunnfc.nfcaction")){
				spServiceManager.getMembershipBalance(serviceId, cardNumber,
						membershipInfoListener);
				showProgressDialog(MembershipAACarRentalDetailActivity.this,
						getString(R.string.progress_loading));
			}
		
		}
	};

	private MembershipCardinfoListener membershipInfoListener = new MembershipCardinfoListener() {

		@Override
		public void onDetail(String balance, String points, String backup) {
			if (balance != null) {
				// The balance string is read as an integer in hundredths and shown with two
				// decimals, e.g. "1234" becomes 12.34 followed by the yuan label.
				int balanceTemp = Integer.parseInt(balance);
				double mbalance = balanceTemp * 1.0 / 100;

				cardBalanceTextView.setText(getString(R.string.service_detail_balance) + " "+ String.format("%.2f", mbalance)+getString(R.string.service_detail_yuan));
				cardBalanceTextView.setVisibility(View.VISIBLE);
			} else {
				cardBalanceTextView.setVisibility(View.GONE);
			}

			// Points and the backup value are shown only when non-empty; otherwise their rows are
			// hidden.
			if (points != null && !points.equals("")) {

				cardPointTextView.setText(getString(R.string.service_detail_point) + " "
						+ points);
				cardPointTextView.setVisibility(View.VISIBLE);
			} else {
				cardPointTextView.setVisibility(View.GONE);
			}

			if (backup != null && !backup.equals("")) {
				cardBackupTextView.setText(getString(R.string.service_detail_backup) + " "
						+ backup);
				cardBackupTextView.setVisibility(View.VISIBLE);
			} else {
				cardBackupTextView.setVisibility(View.GONE);
			}

			// On success the panel is shown and the balance button is hidden, and the button stays
			// hidden for as long as this screen exists.
			balanceLayout.setVisibility(View.VISIBLE);
			balanceLayout.invalidate();
			balanceButton.setVisibility(View.GONE);
			dismissProgressDialog();
		}

		@Override
		public void onError(int errorCode, String errorMsg) {
			dismissProgressDialog();
			showNoticeDialog(getString(R.string.error_no_available_network));

			balanceLayout.setVisibility(View.GONE);
			balanceLayout.invalidate();

		}

		@Override
		public void onNoNetwork() {
			dismissProgressDialog();
			showNoticeDialog(getString(R.string.error_no_available_network));
			balanceLayout.setVisibility(View.GONE);
			balanceLayout.invalidate();

		}

		@Override
		public void onNoResponse() {
			dismissProgressDialog();
			showNoticeDialog(getString(R.string.error_no_server_response));
			balanceLayout.setVisibility(View.GONE);
			balanceLayout.invalidate();
		}

		@Override
		public void onNoAuthorized() {

			dismissProgressDialog();
			balanceLayout.setVisibility(View.GONE);
			balanceLayout.invalidate();
			// Unlike the other errors, this one leaves the screen for SIM setup and finishes
			// instead of showing a notice.
			skipConfigureSimActivity(MembershipAACarRentalDetailActivity.this);// SIM认证失败
			finish();
		}

		@Override
		public void onSessionTimeOut() {
			dismissProgressDialog();
			displayHome();
		}

	};

	private NoticeDialogListener noticeDialogListener = new NoticeDialogListener() {

		@Override
		public void onPositiveClick() {
			dismissNoticeDialog();
		}

		@Override
		public void onNegativeClick() {
		}
	};

	private void showNoticeDialog(String msg) {
		// Skips the dialog while the activity is finishing or its fragment manager is destroyed;
		// commitAllowingStateLoss lets the dialog be added even after state has been saved.
		if (!MembershipAACarRentalDetailActivity.this.isFinishing() && !getSupportFragmentManager().isDestroyed()) {

			noticeDialog = Dialogs
					.NoticeOneBtnDialog.newInstance(getString(R.string.dialog_button_name_confirm), "",
							msg);
			// The listener is chosen by comparing message text, so only the retry-deletion message
			// gets a confirm button that starts deletion again.
			if(msg.equals(getString(R.string.membership_delete_retry))){
				noticeDialog.setNoticeDialogListener(retryDeletionNoticeDialogListener);
			}else{
				noticeDialog.setNoticeDialogListener(noticeDialogListener);
			}
			
			noticeDialog.setCancelable(false);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.add(noticeDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}
	private NoticeDialogListener retryDeletionNoticeDialogListener = new NoticeDialogListener() {

		@Override
		public void onPositiveClick() {
			dismissNoticeDialog();
			doDeletePositiveClick();
		}

		@Override
		public void onNegativeClick() {
		
		}
	};
	/**
	 * Holds only the most recent notice; dismissNoticeDialog closes that one alone if several were
	 * added.
	 */
	private Dialogs.NoticeOneBtnDialog noticeDialog;
	private Dialogs.NoticeOneBtnDialog noticeOneBtnDialog_b;

	/**
	 * Confirming this notice closes it and finishes the activity.
	 */
	private NoticeDialogListener noticeDialogListener_b = new NoticeDialogListener() {

		@Override
		public void onPositiveClick() {
			if (noticeOneBtnDialog_b != null) {
				noticeOneBtnDialog_b.dismiss();
			}
			finish();
		}

		@Override
		public void onNegativeClick() {
		
		}
	};


	private void dismissNoticeDialog() {
		if (noticeDialog != null) {
			noticeDialog.dismiss();
		}
	}

	/**
	 * Scales by densityDpi / 160 and rounds, e.g. 5 dp at 480 dpi gives 15 px.
	 */
	public int convertDpToPixel(int dp) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int px = Math.round(dp * (displayMetrics.densityDpi / 160f));
		return px;
	}
	private void InstallUpdateApp() {
		try {
			// The progress dialog is shown before the install request. If the disk is not ready it
			// is closed, and a notice whose confirm finishes this screen is shown instead.
			showProgressDialog(this, getString(R.string.progress_downloading));
			walletManager.requestInstallUpdateApp(this,
					spService.getAppDownloadUrl(), serviceId);

		} catch (DiskNotReadyException e) {
			dismissProgressDialog();
			showNoticeOneBtnDialog_m(getString(R.string.no_sdkard), true, false);
			e.printStackTrace();
		} 

	}
	/**
	 * Uses the same fragment tag as showNoticeDialog, but keeps its dialog in a separate field
	 * with a listener that finishes the activity.
	 */
	private void showNoticeOneBtnDialog_m(String msg, boolean isFinish,
			boolean isKillProcess) {
		if (!MembershipAACarRentalDetailActivity.this.isFinishing()) {

			noticeOneBtnDialog_b = Dialogs
					.NoticeOneBtnDialog
					.newInstance(getString(R.string.dialog_button_name_confirm), "", msg);
			noticeOneBtnDialog_b.setNoticeDialogListener(noticeDialogListener_b);
			noticeOneBtnDialog_b.setCancelable(false);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.add(noticeOneBtnDialog_b, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	
	@Override
	public void onRegionClicked(View v) {
		
	}

	
}
