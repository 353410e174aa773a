/*
 * Shows the detail screen for one installed membership service and handles its balance query,
 * event carousel and deletion. onCreate binds the views and looks up the SpService record named by
 * the intent's service id. Each onResume starts GetDetailTast, which fetches the service's events
 * and reads a record number and card number from the secure element off the UI thread, then fills
 * the description, call-center line, card number and carousel on the UI thread. The balance button
 * and the delete flow both reuse recordNum and cardNumber from the latest completed read.
 * Deletion, dialog flags and sync callbacks all end by opening MainActivity or LoginActivity.
 */
package cn.sysavex.wallet.home.servicedetail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import cn.sysavex.wallet.home.sp.koudianying.ProvisioningActivity;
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

/**
 * Implements the title bar and popup listener interfaces so that back, inbox and more clicks and
 * the popup's item selection all arrive at this activity.
 */
public class MembershipKouDinaYingDetailActivity extends BaseActivity implements
			TitleBarView.OnTitleBarEventListener, TitlePopup.OnPopupItemOnClickListener {
	private static final String TAG = "MembershipKouDinaYingDetailActivity";

	private TitleBarView titleBarView;
	private WebView webviewDescription;
	private ImageView detailImageView;
	private TextView serviceDescTextView;
	private TextView callCenter;
	private TextView cardNumberTextView;
	private RelativeLayout merchantList;
	private LinearLayout mCarouselContainer;

	private TextView cardBackupTextView;
	private TextView cardPointTextView;
	private TextView cardBalanceTextView;

	private DialogFragment infoDialog;

	private Button balanceButton;
	private Button buttonMakeKoudianying;
	private RelativeLayout balanceLayout;
	private RelativeLayout userGuide;

	/**
	 * Holds the same key string as SERVICE_ID, so the extra read in onCreate and the extra put
	 * into the result intent both use "service_id".
	 */
	public static final String PARAM_SERVICE_ID2 = "service_id";

	/**
	 * First element of the card info read in GetDetailTast; it stays null until a read succeeds
	 * and is passed to ProvisioningActivity as "RecordNum".
	 */
	private String recordNum;
	private SpService spService;
	private SEManager seManager;
	private WalletManager walletManager;

	private TitlePopup titlePopup;
	/**
	 * onActivityResult matches this code to tell a return from the ProvisioningActivity delete
	 * flow apart from other results.
	 */
	public static final int DELETE_REQUEST_CODE = 2;

	public static final String MEMBERSHIP_DELETE_ACTION = "cn_sysavex_wallet_home_servicedetail_DELETE_ACTION";
	/**
	 * onActivityResult reads this extra from the returned intent only to log it; the success and
	 * failure codes below are not compared in this class.
	 */
	public static final String DELETE_RESULT = "result";
	public static final String DELETE_RESULT_SUCCESS = "01";
	public static final String DELETE_RESULT_FAIL = "02";

	/**
	 * Each instance of this activity reads the value its own onCreate wrote.
	 */
	private String serviceId;
	private SPServiceManager spServiceManager;
	private EventListResult eventListResult;
	
	/**
	 * Divisor for the carousel icon size, so three and a half icons span the screen width; a 1080
	 * px wide display gives 1080 / 3.5 = 308.57, truncated to 308 px square.
	 */
	private static final float INITIAL_ITEMS_COUNT = 3.5f;

	public static final String SERVICE_DESC = "service_desc";
	public static final String SERVICE_ID = "service_id";
	public static final String PRIORITY = "priority";

	public final short MAIN_CARD_PRIORITY = 1;
	public final short VOLATILE_PRIORITY = 0;
	public final short NORMAL_PRIORITY = 100;

	public final int AUTH_ERROR = 1;
	/**
	 * Starts as "" rather than null, so onPostExecute's emptiness check and a balance request made
	 * before any card read both see an empty value.
	 */
	private String cardNumber = "";
	/**
	 * Touched only on the UI thread, in onPreExecute and onPostExecute; the background thread
	 * fills the task's own buffer instead.
	 */
	private List<Event> eventList = new ArrayList<Event>();

	private ImageLoader imageLoader;

	/**
	 * Zero until onResume computes it; onResume sets it before starting the task, so every
	 * carousel icon gets the computed size.
	 */
	private int imageWidth = 0;
	private Dialogs.NoticeOneBtnDialog noticeDialog;

	private Dialogs.NoticeOneBtnDialog noticeOneBtnDialog_b;

	/**
	 * The order matters: init must bind the views before showDetailView uses detailImageView and
	 * userGuide, and imageLoader and spServiceManager must be set before showDetailView and before
	 * onResume starts the task.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_membership_card_detail);
		application.addActivity(this);
		init();
		seManager = application.getSEManager();
		walletManager = application.getWalletManager();
		initPopUpView();
		imageLoader = application.getImageLoader();
		spServiceManager = application.getSpServiceManager();
		// The service id extra selects the installed service; searchMySpApp is queried with it and
		// the fixed argument 11, and every later flow reads the returned spService.
		serviceId = getIntent().getStringExtra(PARAM_SERVICE_ID2);
		spService = getSpServiceDetail(serviceId);
		showDetailView();
		setSessionOutListener();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
	}

	/**
	 * Runs on every return to the screen: it hides the balance panel, recomputes the icon size for
	 * the current display, and reloads events and card data.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume>>>>>>");
		// The panel is hidden here, so balance figures from an earlier visit are never shown
		// alongside freshly reloaded card data.
		balanceLayout.setVisibility(View.GONE);
		//加载服务详情（描述，callcenter，事件列表）
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		imageWidth = (int)(displayMetrics.widthPixels/INITIAL_ITEMS_COUNT); 
		showServiceDetail(spService);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * The back key returns the service id under SERVICE_ID with RESULT_OK, the same result
	 * onBackClicked sets.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra(SERVICE_ID, spService.getServiceId());
			setResult(RESULT_OK, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Binds the views and their click handlers; the guide row is made visible later by
	 * showDetailView, and only when a help URL exists.
	 */
	private void init() {
		titleBarView = (TitleBarView) this.findViewById(R.id.titlebar_view);
		titleBarView.setEventListener(this);
		titleBarView.showInbox(false);
		titleBarView.showMore(true);
		titleBarView.setTitle(getString(R.string.service_card_detail_title));

		cardNumberTextView = (TextView) this.findViewById(R.id.textview_service_detail_card_number);
		balanceButton = (Button) this.findViewById(R.id.button_service_balance_display);
		balanceButton.setOnClickListener(onClickListener);

		balanceLayout = (RelativeLayout) this.findViewById(R.id.layout_service_detail_balance_display);
		callCenter = (TextView) this.findViewById(R.id.call_center);
		detailImageView = (ImageView) this.findViewById(R.id.imageview_service_detail_image);
		cardBalanceTextView = (TextView) this.findViewById(R.id.textview_service_detail_balance_display);
		cardPointTextView = (TextView) this.findViewById(R.id.textview_service_detail_point_display);
		cardBackupTextView = (TextView) this.findViewById(R.id.textview_service_detail_backup_display);
		webviewDescription = (WebView) this.findViewById(R.id.webview_service_detail_desc);
		buttonMakeKoudianying = (Button) this.findViewById(R.id.button_service_koudianying_display);
		buttonMakeKoudianying.setVisibility(View.VISIBLE);
		// Sends a VIEW intent for a fixed web address, so whichever app handles that address opens
		// it.
		buttonMakeKoudianying.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent= new Intent();
		        intent.setAction("android.intent.action.VIEW");    
		        Uri koudianying_url = Uri.parse("http://m.komovie.cn");  
		        intent.setData(koudianying_url);  
		        startActivity(intent);
			}
		});

		// The guide and merchant rows get background alpha 40 out of 255, which makes their
		// divider lines faint.
		Drawable lineTop = this.findViewById(R.id.button_service_detail_guide).getBackground();
		Drawable lineBottom = this.findViewById(R.id.button_service_detail_merchant_list).getBackground();
		lineTop.setAlpha(40);
		lineBottom.setAlpha(40);

		userGuide = (RelativeLayout) this.findViewById(R.id.button_service_detail_guide);
		userGuide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MembershipKouDinaYingDetailActivity.this, ServiceGuideActivity.class);
				// spService is read at click time, so the help URL always comes from the record
				// loaded in onCreate.
				intent.putExtra("user_guide_url", spService.getHelpUrl());
				startActivity(intent);
			}
		});
		
		merchantList = (RelativeLayout) this.findViewById(R.id.button_service_detail_merchant_list);
		merchantList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent (MembershipKouDinaYingDetailActivity.this, MembershipMerchantListActivity.class);
				intent.putExtra("service_detail_merchant_list_service_id",
						spService.getServiceId());
				startActivity(intent);
			}
		});
		
		mCarouselContainer = (LinearLayout)findViewById(R.id.carousel);
	}

	/**
	 * Only for services whose package differs from the one special-cased package, requests the
	 * balance using serviceId and the cardNumber from the last card read; each
	 * membershipInfoListener callback dismisses the progress dialog opened here.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!spService.getAppPackageName().equals("cn.com.yunnfc.nfcaction")){
					spServiceManager.getMembershipBalance (serviceId, cardNumber, membershipInfoListener);
					showProgressDialog(MembershipKouDinaYingDetailActivity.this, getString(R.string.progress_loading));
				}	
			}
		};
			
	/**
	 * Loads the detail banner asynchronously through the image loader and shows the guide row only
	 * when the help URL is neither null nor empty.
	 */
	public void showDetailView() {
		imageLoader.displayImage(spService.getAppDetailImageUrl(), detailImageView);
		if (spService.getHelpUrl() != null && !"".equals(spService.getHelpUrl())) {
			userGuide.setVisibility(View.VISIBLE);
		}	
	}
	
	/**
	 * Only flag 0 acts: it deletes the local service record and syncs the inbox, and
	 * syncDataListener then calls displayHome whatever the sync outcome.
	 */
	private void hadleOtaResult (String serviceId, int resultFlag) {
		if (resultFlag == 0) {
			spServiceManager.deleteSpservice(serviceId);
			walletManager.syncInbox(syncDataListener);			
		}
	}
	
	/**
	 * Broadcasts the "applyAppletFromUP" action, then retargets the intent from
	 * Utils.handleDeletedService to MainActivity; CLEAR_TOP with SINGLE_TOP reuses a running
	 * MainActivity and drops the activities above it before this one finishes.
	 */
	public void displayHome () {
		Intent intent_home = new Intent();
		intent_home.setAction("applyAppletFromUP");
		sendBroadcast(intent_home);
		
		Intent intent1 = Utils.handleDeletedService(application, spServiceManager);
		intent1.setClass(this, MainActivity.class);
		Log.d(TAG, "action>>>" + intent1.getAction());
		intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent1);
		finish();
	}

	private SpService getSpServiceDetail(String serviceId) {
		return application.getSpServiceManager().searchMySpApp(serviceId, 11);
	}

	/**
	 * Receives the balance query started by onClickListener; every callback closes that query's
	 * progress dialog.
	 */
	private MembershipCardinfoListener membershipInfoListener = new MembershipCardinfoListener() {
		
		@Override
		public void onDetail(String balance, String points, String backup) {
			if (balance != null ) {
				// The balance arrives as a whole number of hundredths: "1234" becomes 12.34 and is
				// shown as "12.34" plus the yuan string. A non-numeric string makes parseInt throw
				// NumberFormatException.
				int bl = Integer.parseInt(balance);
				double mbalance = bl / 100.0 ;
				cardBalanceTextView.setText(getString(R.string.service_detail_balance) + " "
					+ String.format("%.2f", mbalance) + getString(R.string.service_detail_yuan));
				cardBalanceTextView.setVisibility(View.VISIBLE);
				
			} else {
				cardBalanceTextView.setVisibility(View.GONE);
			}
			
			// Points and backup lines are hidden when null or empty, while the balance line is
			// hidden only when null.
			if (points != null && ! points.equals("")) {
				cardPointTextView.setText(getString(R.string.service_detail_point) + " " + points);
				cardPointTextView.setVisibility(View.VISIBLE);
			} else {
				cardPointTextView.setVisibility(View.GONE);
			}
			
			if (backup != null && ! backup.equals("")) {
				cardBackupTextView.setText(getString(R.string.service_detail_backup) + " " + backup);
				cardBackupTextView.setVisibility(View.VISIBLE);
			} else {
				cardBackupTextView.setVisibility(View.GONE);
			}
			
			// On success the panel appears and the button is hidden, so the same figures are not
			// requested twice while the panel is up.
			balanceLayout.setVisibility(View.VISIBLE);
			balanceLayout.invalidate();
			balanceButton.setVisibility(View.GONE);
			dismissProgressDialog();
		}
		
		@Override
		public void onError(int code, String msg) {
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
		
		// Closes the panel, opens the SIM configuration screen and finishes this activity.
		@Override
		public void onNoAuthorized() {
			dismissProgressDialog();
			balanceLayout.setVisibility(View.GONE);
			balanceLayout.invalidate();
			skipConfigureSimActivity(MembershipKouDinaYingDetailActivity.this);
			finish();
		}
		

		@Override
		public void onSessionTimeOut() {
			dismissProgressDialog();
			displayHome();
		}

	};
	
	/**
	 * Each call creates a new task, because an AsyncTask instance can run only once.
	 */
	private void showServiceDetail (SpService spService) {
		new GetDetailTast().execute(null, null, null);
	}

	/**
	 * Splits the loading work: doInBackground fetches data into loadedEvents and the card fields,
	 * and onPostExecute alone touches views and eventList.
	 */
	private class GetDetailTast extends AsyncTask<String, String, String> {
		/**
		 * Filled only inside the task, so the background thread never touches eventList, which the
		 * UI thread owns.
		 */
		private final List<Event> loadedEvents = new ArrayList<Event>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(MembershipKouDinaYingDetailActivity.this, getString(R.string.progress_loading));
			// Clearing happens on the UI thread, and onPostExecute refills the list there. Without
			// it, each resume would append a second copy of the events.
			mCarouselContainer.removeAllViews();
			eventList.clear();
		}

		@Override
		protected String doInBackground(String... params) {
			// Events are copied only when the result is non-null with code 0; otherwise the
			// carousel stays empty.
			EventListResult detailResult = spServiceManager.getServiceDetailNewEvent(serviceId);
			eventListResult = detailResult;
			if (detailResult != null && detailResult.getResult().getCode() == 0) {
				loadedEvents.addAll(detailResult.getEvent());
			}
			
			try {
				// The first element of the returned list is taken as the record number and the
				// second as the card number. Any exception, including a list shorter than two, is
				// only logged, and the earlier values stay in place.
				List<String> cardInfo = seManager.getCardInfo(8, spService.getServiceId());
				recordNum = cardInfo.get(0);
				cardNumber = cardInfo.get(1);
				Log.d(TAG, "Card Record Num : " + recordNum + ", Card Number : " + cardNumber);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// The card number is shown as two 10-character halves, each prefixed with "48":
			// "ABCDEFGHIJKLMNOPQRST" shows as "48ABCDEFGHIJ" and "48KLMNOPQRST". This needs at
			// least 20 characters, and characters past the twentieth are not shown.
			if (cardNumber != null && !cardNumber.equals("")) {
				String card1 = cardNumber.substring(0, 10);
				String card2 = cardNumber.substring(10, 20);
				cardNumberTextView.setText(getString(R.string.service_detail_my_card_number_koudianying1)
					+ "  " + "48" + card1 + "\n" + getString(R.string.service_detail_my_card_number_koudianying2) + "  " + "48" +card2);
				
			} else {
				// With no card number, the special-cased package hides the card number, guide and
				// merchant rows and relabels the balance button. Other services get the retry
				// message, whose listener restarts the delete flow.
				if(spService.getAppPackageName().equals("cn.com.yunnfc.nfcaction")){
					cardNumberTextView.setVisibility(View.GONE);
					if(balanceButton != null){
						balanceButton.setText(getString(R.string.operate_nfc_tag));
					}
					if(userGuide != null){
						userGuide.setVisibility(View.GONE);
					}
					if(merchantList !=null){
						merchantList.setVisibility(View.GONE);
					}
				}else{
					showNoticeDialog(getString(R.string.membership_delete_retry));
				}
			}
			
			// The description is sent to loadData as Base64 of its UTF-8 bytes, so non-ASCII text
			// and characters such as '#' or '%' reach the WebView unaltered.
			String data = spService.getServiceDesc();
			String base64 = null;
			try {
				base64 = Base64.encodeToString(data.getBytes("UTF-8"), Base64.DEFAULT);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			
			webviewDescription.loadData(base64, "text/html; charset=utf-8", "base64");
			callCenter.setText(getString(R.string.call_center) + "  " + spService.getCallCenterTel());
			
			// Clearing again here leaves only this task's events on screen, even if another task
			// added icons after this task's onPreExecute ran.
			mCarouselContainer.removeAllViews();
			eventList.clear();
			eventList.addAll(loadedEvents);
			
			if (eventList != null && eventList.size() > 0) {
				for (int i = 0; i < eventList.size(); i ++) {
					ImageView imageItem = new ImageView(MembershipKouDinaYingDetailActivity.this);
					// Declared final so each icon's click listener captures the event from its own
					// iteration.
					final Event eventItem = eventList.get(i);
					imageLoader.displayImage(eventItem.getIconImageUrl(), imageItem);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						imageWidth, imageWidth);
					// Adds a 5 dp gap to the right of each icon.
					params.setMargins(0, 0, convertDpToPixel(5), 0);
					imageItem.setLayoutParams(params);
					
					imageItem.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String enentId = eventItem.getEventId();
							String eventName = eventItem.getEventName();
							String provinceCd = eventItem.getProvinceCd();
							Intent intent = new Intent(MembershipKouDinaYingDetailActivity.this, EventDetailActivity.class);
							intent.putExtra("event_id", enentId);
							intent.putExtra("event_name", eventName);
							intent.putExtra("event_regname", provinceCd);
							MembershipKouDinaYingDetailActivity.this.startActivity(intent);
						}
					});
					mCarouselContainer.addView(imageItem);
				}
			}
			dismissProgressDialog();
		}
	}

	/**
	 * Returns the service id to the caller with RESULT_OK before finishing.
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
	public void onMoreClicked(View v) {
		titlePopup.show(v);
	}

	@Override
	public void onRefreshClicked(View v) {
	}
	
	@Override
	public void onRegionClicked(View v) {
	}

	@Override
	public LayoutInflater getInflater() {
		return application.getInflater();
	}

	/**
	 * The popup gets a single delete action, which is why onItemClick handles only position 0.
	 */
	private void initPopUpView () {
		titlePopup = new TitlePopup(this, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		titlePopup.addAction(new ActionItem(this, getString(R.string.service_detail_popup_delete), R.drawable.delete_icon));
		titlePopup.setItemOnClickListener(this);
	}

	@Override
	public void onItemClick(ActionItem item, int position) {
		switch(position) {
			case 0:
				String str_pn = spService.getAppPackageName();
				if( str_pn !=null && ! str_pn.equals(""))
				{
					if(str_pn.equals("cn.com.yunnfc.nfcaction")){
					}
				}

		    application.setAid(HexString.hexStringToBytes(spService.getAppletAid()));
				doDeletePositiveClick();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Keeps the message, flag and service id in the fragment's arguments, which are restored when
	 * the fragment is recreated. Its OK button casts the host activity to this class to call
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
	    
	    @Override
	    public void onDismiss(DialogInterface dialog) {
	    	super.onDismiss(dialog);
	    }
	    
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			int msg = getArguments().getInt("msg");
			final int flag = getArguments().getInt("flag");
			final String serviceId = getArguments().getString("serviceId");
			View view = ((MembershipKouDinaYingDetailActivity)getActivity()).getInflater().inflate(R.layout.dialog_notice_with_one_button, null);
			TextView dialogContent = (TextView) view.findViewById(R.id.dialog_content);
			dialogContent.setText(msg);
			Button dialogOK = (Button) view.findViewById(R.id.button_dialog_ok);
			dialogOK.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((MembershipKouDinaYingDetailActivity)getActivity()).doPositiveClick(flag , serviceId);
				}

			});

			// The dialog is shown before setContentView, so the inflated view replaces the content
			// AlertDialog builds during show.
			AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
			AlertDialog dialog = builder.create();
			dialog.show();
			dialog.setContentView(view);
			return dialog;
	    }
	}
	
	/**
	 * Flag 0 deletes the record and syncs. Flags -1, -2, -4 and -5 return to MainActivity. Flag 1
	 * logs out: it clears the login flag, cancels the session timer and opens LoginActivity with
	 * "terminate" set. Any other flag only dismisses the dialog.
	 */
	final void doPositiveClick (int flag, String serviceId) {
		if (infoDialog != null) {
			infoDialog.dismiss();
		}
		if (flag == 0) {
			hadleOtaResult(serviceId, flag);
		} else if (flag == -1
				|| flag == -2
				|| flag == -4
				|| flag == -5) {
			//失败时跳转主界面
			Intent intent_home = new Intent();
			intent_home.setAction("applyAppletFromUP");
			sendBroadcast(intent_home);
			
			Intent intent1 = Utils.handleDeletedService(application, spServiceManager);
			intent1.setClass(this, MainActivity.class);
			Log.d(TAG, "action>>>" + intent1.getAction());
			intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent1);
			Log.d(TAG, "离开时的状态>>>>>>" + spService.getAppState());
			finish();
		} else if (flag == 1) {
			if (infoDialog != null) {
				infoDialog.dismiss();
			}
			Intent exitIntent = new Intent (this, LoginActivity.class);
			exitIntent.putExtra("terminate", true);
			exitIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			application.setLoginFlag(false);
			application.getSessionTimer().cancelSessionTimer();
			startActivity(exitIntent);
			finish();
		}
	}

	/**
	 * Passes recordNum and cardNumber from the last completed card read, which are null and empty
	 * if no read has succeeded yet.
	 */
	private void doDeletePositiveClick () {
		Intent intent = new Intent(this, ProvisioningActivity.class);
		intent.putExtra("AppID", spService.getServiceId());
		intent.putExtra("RecordNum", recordNum);
		intent.putExtra("CardNumber", cardNumber);
		intent.setAction(MembershipKouDinaYingDetailActivity.MEMBERSHIP_DELETE_ACTION);
		Log.d(TAG, "传递的AppID" + spService.getServiceId());
		startActivityForResult(intent, DELETE_REQUEST_CODE);
	}
	
	/**
	 * The progress dialog is dismissed for every result. Only RESULT_OK on the delete request code
	 * broadcasts the refresh action and opens MainActivity with the delete-success action.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Log.d(TAG, "resultCode>>>>>" + resultCode);
		dismissProgressDialog();
		if ( requestCode == DELETE_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				Log.d(TAG ,"MembershipDetail>>>>OnActivityResult--:" + intent.getStringExtra(DELETE_RESULT));
				
				//跳转主页并刷新
				Intent intent_home = new Intent();
				intent_home.setAction("applyAppletFromUP");
				sendBroadcast(intent_home);
				Intent intent1 = new Intent(MembershipKouDinaYingDetailActivity.this, MainActivity.class);
				intent1.setAction("cn.sysavex.wallet.membership.delete.success");
				startActivity(intent1);
			}
			Log.d(TAG, "onActivityResult");
		}
	}
	
	/**
	 * Skips the dialog when the activity is finishing or its fragment manager is destroyed.
	 * commitAllowingStateLoss lets the dialog be added after state is saved without throwing. The
	 * listener is chosen by comparing the message text with the retry string.
	 */
	private void showNoticeDialog (String msg) {
		if (! isFinishing() && !getSupportFragmentManager().isDestroyed()) {
			noticeDialog = Dialogs.NoticeOneBtnDialog.newInstance(getString(R.string.dialog_button_name_confirm),
					"", msg);
			if (msg.equals(getString(R.string.membership_delete_retry))) {
				noticeDialog.setNoticeDialogListener(retryDeletionNoticeDialogListener);
			} else {
				noticeDialog.setNoticeDialogListener(noticeDialogListener);
			}
			noticeDialog.setCancelable(false);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(noticeDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}
	
	private NoticeDialogListener noticeDialogListener = new NoticeDialogListener() {

		@Override
		public void onPositiveClick() {
			dismissNoticeDialog();
		}

		@Override
		public void onNegativeClick() {
			
		}
		
	};
	
	/**
	 * Confirming the retry message restarts the delete flow with the current recordNum and
	 * cardNumber.
	 */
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
	 * Confirming this dialog closes it and then finishes the activity.
	 */
	private NoticeDialogListener noticeDialogListener_b = new NoticeDialogListener() {

		@Override
		public void onPositiveClick() {
			if(noticeOneBtnDialog_b != null) {
				noticeOneBtnDialog_b.dismiss();
			}
			finish();
		}

		@Override
		public void onNegativeClick() {
			
		}
		
	};
	
	private void dismissNoticeDialog () {
		if (noticeDialog != null) {
			noticeDialog.dismiss();
		}
	}
	
	/**
	 * Rounds down, because the cast to int truncates the product.
	 */
	public int convertDpToPixel(int dp) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// The density factor is densityDpi / 160. At 480 dpi, 5 dp becomes 15 px. At 240 dpi the
		// factor is 1.5, so 5 dp becomes 7 px.
		int px = (int) (dp * (displayMetrics.densityDpi / 160f));
		return px;
	}
	
	/**
	 * If the download cannot start with DiskNotReadyException, the progress dialog closes and a
	 * no-SD-card notice appears, whose confirmation finishes the activity.
	 */
	private void InstallUpdateApp() {
		try {
			showProgressDialog(MembershipKouDinaYingDetailActivity.this, getString(R.string.progress_downloading));
			walletManager.requestInstallUpdateApp(this, spService.getAppDownloadUrl(), serviceId);
		} catch (DiskNotReadyException e) {
			dismissProgressDialog();
			showNoticeOneBtnDialog_m(getString(R.string.no_sdkard), true, false);
			e.printStackTrace();
		} 
	}
	
	private void showNoticeOneBtnDialog_m(String msg, boolean needKillEsp, boolean isShowTip) {
		if (!isFinishing()) {
			noticeOneBtnDialog_b = Dialogs.NoticeOneBtnDialog.newInstance(getString(R.string.dialog_button_name_confirm), "", msg);
			noticeOneBtnDialog_b.setNoticeDialogListener(noticeDialogListener_b);
			noticeOneBtnDialog_b.setCancelable(false);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(noticeOneBtnDialog_b, "INFO_DIALOG_TAG");	
			fragmentTransaction.commitAllowingStateLoss();
		}
	}
	
	/**
	 * Every sync outcome, success or failure, dismisses the progress dialog and calls displayHome,
	 * so deletion always ends on MainActivity.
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
		public void onFailed(int code, String msg) {
			dismissProgressDialog();
			displayHome();
		}
	};	
}
