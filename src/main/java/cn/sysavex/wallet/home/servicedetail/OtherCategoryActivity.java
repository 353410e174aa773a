/*
 * Shows the detail screen for one subscribed service, found by the id in the launching intent, and
 * runs that service's deletion. On each resume a background task loads the service's events and
 * reads the card number from the secure element. The main thread then fills in the card number,
 * the HTML description, the call-center text and a row of event icons. For services that need
 * registration, deletion hands off to a DeleteProvisionActivity. On a success result the service
 * is marked, deactivated and terminated through OtaProxy on a worker thread. OTA result 0 removes
 * the local record and syncs the inbox, and every sync outcome returns to MainActivity.
 */
package cn.sysavex.wallet.home.servicedetail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import cn.sysavex.wallet.client.framework.api.EventListResult;
import cn.sysavex.wallet.client.framework.api.SEManager;
import cn.sysavex.wallet.client.framework.api.SPServiceManager;
import cn.sysavex.wallet.client.framework.api.SettingManager;
import cn.sysavex.wallet.client.framework.api.SyncDataListener;
import cn.sysavex.wallet.client.framework.api.WalletManager;
import cn.sysavex.wallet.client.framework.model.Event;
import cn.sysavex.wallet.client.framework.model.SpService;
import cn.sysavex.wallet.home.event.EventDetailActivity;
import cn.sysavex.wallet.home.inbox.InboxActivity;
import cn.sysavex.wallet.login.MainActivity;
import cn.sysavex.wallet.util.Utils;
import cn.sysavex.wallet.view.ActionItem;
import cn.sysavex.wallet.view.TitleBarView;
import cn.sysavex.wallet.view.TitlePopup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenrevan.cortsm.otaproxy.OtaProxy;
import com.zenrevan.cortsm.otaproxy.OtaResponseListener;
import com.zenrevan.wallet.core.se.util.HexString;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the title-bar and popup callbacks itself; getInflater, overridden below, is what
 * InfoDialogFragment calls to inflate its dialog layout.
 */
public class OtherCategoryActivity extends BaseActivity implements
		TitleBarView.OnTitleBarEventListener, TitlePopup.OnPopupItemOnClickListener, DeleteInfoHost {
	private static final String TAG = "OtherCategoryActivity";
	private SpService spService;
	private String serviceId;
	private ImageView detailImageView;
	private RelativeLayout userGuide;
	private RelativeLayout merchantList;
	private TitleBarView titleBarView;
	private TitlePopup titlePopup;

	private TextView cardNumberTextView;
	private WebView webviewDescription;

	private SPServiceManager spServiceManager;
	private WalletManager walletManager;
	private SEManager seManager;
	private SettingManager settingManager;
	public static final String SERVICE_ID = "service_id";
	public static final String PRIORITY = "priority";
	public static final String SERVICE_DESC = "service_desc";
	private TextView callCenter;
	/**
	 * Result contract with the delete activity: onActivityResult continues only for
	 * DELETE_REQUEST_CODE with RESULT_OK and a "result" extra equal to DELETE_RESULT_SUCCESS.
	 */
	public static final String DELETE_RESULT = "result";
	public static final String DELETE_RESULT_SUCCESS = "01";
	public static final String DELETE_RESULT_FAIL = "02";
	public static final int DELETE_REQUEST_CODE = 2;
	/**
	 * Values for Message.what sent to handler; any other value is ignored there.
	 */
	private static final int VIEW_GONE = 1;
	private static final int VIEW_VISIBLE = 0;
	public final short MAIN_CARD_PRIORITY = 0x0001;
	public final short VOLATILE_PRIORITY = 0x0000;
	public final short NORMAL_PRIORITY = 0x0064;
	private ImageLoader imageLoader;
	/**
	 * Written on the AsyncTask worker thread and read by changeUrl and onPostExecute; if a later
	 * card read throws, it keeps its previous value.
	 */
	private String cardNumber = "";

	// 用来存放从eligible interface返回的eventList数据。用来动态生成cardnumber_detail_center_content布局
	// eligible返回eventList不一定总是同样几个event,可能动态减少或者增多。
	private List<Event> eventList = new ArrayList<Event>();
	private EventListResult eventListResult;
	private LinearLayout mCarouselContainer;
	private RelativeLayout zjht_link;
	private DialogFragment infoDialog;
	private DialogFragment deleteInfoDialog;
	private static final String ZJHT_GuangDong_URL = "http://203.0.113.10/wohuifu.php?";
	private static final String ZJHT_FuJian_URL = "http://203.0.113.10/wohuifu_fj.php?";
	/**
	 * Static, so one value is shared by all instances; it is only assigned when the province
	 * matches, and otherwise the link is hidden so it is never opened.
	 */
	private static String ZJHT_URL;
	private String userCity;
	private String userProv;
	private static final String ZJHT_Mobile_Param = "&mobile=";
	private static final String ZJHT_CardNo_Param = "cardno=";
	// 代表信息在一屏幕中显示的个数
	private static final float INITIAL_ITEMS_COUNT = 3.5f;
	// 一个图片所占的尺寸
	private int imageWidth = 0;

	/**
	 * Receives the outcome of the TerminateService request started in callOtaProxy. Code 0
	 * continues in hadleOtaResult. Codes -1, -2, -4 and -5 show the failure dialog with the
	 * message text passed in its serviceId slot. The other listed codes only dismiss the progress
	 * dialog.
	 */
	private OtaResponseListener otaResponseListener = new OtaResponseListener() {
		@Override
		public void onReceivedMessage(String arg0, int arg1) {
			dismissProgressDialog();
			Log.d(TAG, "onReveivedMessage>>>>>>>>>" + arg0 + " arg1 is : "
					+ arg1);
			switch (arg1) {
			case 0:
				hadleOtaResult(serviceId, 0);
				break;
			case -1:
				showInfoDialog(R.string.ota_delete_fail, -1, arg0);
				break;
			case -2:
				showInfoDialog(R.string.ota_delete_fail, -2, arg0);
				break;
			case -3:
				break;
			case -4:
				showInfoDialog(R.string.ota_delete_fail, -4, arg0);
				break;
			case -5:
				showInfoDialog(R.string.ota_delete_fail, -5, arg0);
				break;
			case -6:
				break;
			case -7:
				break;
			case -8:
				break;
			case -9:
				break;
			case -10:
				break;
			case -11:
				break;
			}
		}

		@Override
		public void onChangedProvisioningStatus(String arg0, int arg1) {
			Log.d(TAG, "OTAPROXY>>onChanged>>>>>>>" + arg0 + "arg1:" + arg1);
			switch (arg1) {
			case 0:
				break;
			case 1:
				break;
			case 2:
				break;
			case -1:
				break;
			case -2:
				break;
			}
		}
	};

	// 根据省份显示或隐藏ZJHT链接
	private Handler handler = new Handler() {
		// Created during field initialisation on the main thread, so changeUrl can post here from
		// doInBackground and the visibility change still runs on the UI thread.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case VIEW_VISIBLE:
				zjht_link.setVisibility(View.VISIBLE);
				break;
			case VIEW_GONE:
				zjht_link.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	// 同步结束后，无论结果如何都返回首页
	private SyncDataListener syncDataListener = new SyncDataListener() {
		// Every outcome dismisses the progress dialog shown in onActivityResultOK and leaves
		// through displayHome.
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
	 * Order matters: init binds the views before initPopUpView and the listeners use them.
	 * imageLoader must be set before showDetailView, and spService must be loaded here before
	 * onResume starts the detail task that dereferences it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_category_detail);
		application.addActivity(this);
		init();
		seManager = application.getSEManager();
		walletManager = application.getWalletManager();
		settingManager = application.getSettingManager();
		initPopUpView();
		imageLoader = application.getImageLoader();
		spServiceManager = application.getSpServiceManager();

		serviceId = getIntent().getStringExtra(SERVICE_ID);

		spService = getSpServiceDetail(serviceId);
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
		// The detail task is rerun on every resume, for example after returning from the delete
		// activity or an event page.
		showServiceDetail(spService);

		// 获取屏幕宽度，初始化图片尺寸
		DisplayMetrics displayMetrics;

		displayMetrics = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Computed after the task starts, which works because onPostExecute reads imageWidth only
		// on the main thread after onResume returns; for example, a 1080-pixel-wide screen gives
		// 1080 / 3.5 = 308.57, truncated to 308.
		imageWidth = (int) (displayMetrics.widthPixels / INITIAL_ITEMS_COUNT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The progress dialog is dismissed first, for any request code or result.
		dismissProgressDialog();
		Log.e(TAG, "on ActivityResult requestCode : " + requestCode
				+ " , resultCode : " + resultCode);
		if (data != null) {
			Log.e(TAG, "on ActivityResult data : "
					+ data.getStringExtra(DELETE_RESULT));
		}

		if (requestCode == DELETE_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
			if (DELETE_RESULT_SUCCESS.equals(data.getStringExtra(DELETE_RESULT))) {
				onActivityResultOK();
			}
		}
	}

	/**
	 * Runs once the delete activity reports success. It clears the stored main-app key if this
	 * service is the main app and writes state 18 to the local record. It then deactivates through
	 * the CRS manager, and OtaProxy is called whether deactivation succeeds or fails. The progress
	 * dialog cannot be cancelled and stays until the OTA listener dismisses it.
	 */
	public void onActivityResultOK() {

		showProgressDialog(this, getString(R.string.progress_deleting));
		mProgressDialog.setCancelable(false);

		// 查询该app是否为主应用
		if (spServiceManager.getMainApp() != null
				&& spServiceManager.getMainApp().getServiceId()
						.equals(serviceId)) {
			settingManager.remove("MAIN_APP_KEY");
		}

		spService.setServiceSubscriptionState((short) 18);

		int i = spServiceManager.updateAppletState(spService);
		Log.d(TAG, "修改一个状态>>>>>>>>>>>>" + i);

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
		// 调用ota功能删除app，销毁一个spService
	}

	// 调用OtaProxy删除卡上该app
	private void callOtaProxy(SpService spService) {
		// The listener is registered before the worker starts, so the result of this request is
		// delivered to otaResponseListener; excute itself runs off the main thread.
		OtaProxy.setListener(otaResponseListener);
		new Thread(new Runnable() {
			public void run() {
				// 根据spService来进行OtaProxy.excute()
				OtaProxy.excute(OtherCategoryActivity.this,
						"TerminateService", "",
						spService.getServiceId(), spService.getServiceVersion(),
						"0", null, "https://ota.example:8643/ota/service/seram");
				Log.d(TAG, "OtaProxyParam>>>>>>>>>>>serviceId:"
						+ spService.getServiceId() + ">>serviceVersion:"
						+ spService.getServiceVersion() + "URL:"
						+ "https://ota.example:8643/ota/service/seram");
			}
		}).start();
	}

	/**
	 * This method converts dp unit to equivalent device specific value in
	 * pixels.
	 * 
	 * @param dp
	 *            A value in dp (Device independent pixels).
	 * @return A value in pixels.
	 */
	public int convertDpToPixel(int dp) {
		int px;
	    DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
	    // Scales by densityDpi / DENSITY_DEFAULT (160); for example, 5 dp on a 480 dpi screen
	    // gives 5 × 3.0 = 15 px, and fractions are truncated.
	    px = (int) (dp * (displayMetrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
	    
	    return px;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns the service id with RESULT_OK, like onBackClicked; the key event is still
		// passed to super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra(SERVICE_ID,
					spService.getServiceId());
			setResult(RESULT_OK, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void init() {

		titleBarView = (TitleBarView) findViewById(R.id.titlebar_view);
		titleBarView.setEventListener(this);
		titleBarView.showInbox(false);
		titleBarView.showMore(false);
		titleBarView.setTitle(getString(R.string.service_card_detail_title));

		cardNumberTextView = (TextView) findViewById(R.id.textview_service_detail_card_number);
		webviewDescription = (WebView) findViewById(R.id.webview_service_detail_desc);
		callCenter = (TextView) findViewById(R.id.call_center);
		detailImageView = (ImageView) findViewById(R.id.imageview_service_detail_image);

		Drawable lineTop = findViewById(R.id.button_service_detail_guide).getBackground();
		Drawable lineBottom = findViewById(R.id.button_service_detail_merchant_list).getBackground();
		// Dims the backgrounds of the guide and merchant-list rows to alpha 40 out of 255.
		lineTop.setAlpha(40);
		lineBottom.setAlpha(40);

		userGuide = (RelativeLayout) findViewById(R.id.button_service_detail_guide);
		userGuide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OtherCategoryActivity.this,
						ServiceGuideActivity.class);
				// The guide screen receives the service's help URL as is, which may be empty.
				intent.putExtra("user_guide_url", spService.getHelpUrl());
				startActivity(intent);
			}
		});

		merchantList = (RelativeLayout) findViewById(R.id.button_service_detail_merchant_list);
		merchantList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OtherCategoryActivity.this,
						MerchantListActivity.class);
				intent.putExtra(
						"service_detail_merchant_list_service_id",
						spService.getServiceId());
				startActivity(intent);
			}
		});
		// Its visibility is decided later by changeUrl through handler, after the card number is
		// known.
		zjht_link = (RelativeLayout) findViewById(R.id.button_zjht_detail_link);
		zjht_link.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openBrowser(ZJHT_URL);
			}
		});
		// cardnumber_detail_center_content 对应的布局。在从eligible成功返回event 列表的时候再设置该布局
		mCarouselContainer = (LinearLayout) findViewById(R.id.carousel);
	}

	public void openBrowser(String url) {
		Intent intent = new Intent(this, ZJHTSearchManagerHtmlActivity.class);
		intent.putExtra("URL", url);
		startActivity(intent);
	}

	/**
	 * Called from doInBackground, so the visibility change is posted through handler and the view
	 * is not touched here. The trimmed province "38" selects the FuJian base and "51" the
	 * GuangDong base. Each base is followed by cardno=<card number>&mobile=<phone number>. A null,
	 * empty or any other province hides the link.
	 */
	public void changeUrl() {
		userCity = application.getUserCity();
		userProv = application.getUserProv();
		String pn = application.getPhoneNo();
		String mobileString = application.getMobileId();
		Log.d(TAG, "连接地址>>>>>>>>>>>>>：" + " userCity=" + userCity);
		Log.d(TAG, "连接地址>>>>>>>>>>>>>：" + " userProv=" + userProv);
		Log.d(TAG, "连接地址>>>>>>>>>>>>>：" + " pn=" + pn);
		Log.d(TAG, "连接地址>>>>>>>>>>>>>：" + " mobileString=" + mobileString);
		Log.d(TAG, "连接地址>>>>>>>>>>>>>：" + " cardNumber=" + cardNumber);
		Message msg = new Message();
		if (userProv == null || userProv.equals("")) {			
			msg.what = VIEW_GONE;
		} else if ("38".equals(userProv.trim())) {			
			msg.what = VIEW_VISIBLE;
			ZJHT_URL = ZJHT_FuJian_URL + ZJHT_CardNo_Param + cardNumber
					+ ZJHT_Mobile_Param + application.getPhoneNo();
		} else if ("51".equals(userProv.trim())) {		
			msg.what = VIEW_VISIBLE;
			ZJHT_URL = ZJHT_GuangDong_URL + ZJHT_CardNo_Param + cardNumber
					+ ZJHT_Mobile_Param + application.getPhoneNo();
		} else {
			msg.what = VIEW_GONE;
		}
		handler.sendMessage(msg);
	}

	/**
	 * Loads the service's detail image asynchronously into the header image view.
	 */
	public void showDetailView() {
		imageLoader.displayImage(spService.getAppDetailImageUrl(),
				detailImageView);
	}

	/**
	 * Only result 0 deletes the local record and starts an inbox sync, whose listener then returns
	 * home. The guide button is made visible whenever the help URL is non-empty, whatever the
	 * result.
	 */
	private void hadleOtaResult(String serviceId, int resultFlag) {

		if (resultFlag == 0) {
			// unistore 卡上删除该app成功后，删除本地db缓存数据，并且从eligible刷新数据
			spServiceManager.deleteSpservice(serviceId);
			walletManager.syncInbox(syncDataListener);
		}
		// 一切情况下，都根据用户guide url是否为空来决定要不要显示service guide按钮。
		if(spService.getHelpUrl() != null && !spService.getHelpUrl().equals("")){
			userGuide.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * Broadcasts the "applyAppletFromUP" action, then starts MainActivity with the intent built by
	 * Utils.handleDeletedService. CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and
	 * removes activities above it, and finish closes this screen.
	 */
	public void displayHome() {

		Intent intent_home = new Intent();
		intent_home.setAction("applyAppletFromUP");
		sendBroadcast(intent_home);

		Intent intent1 = Utils.handleDeletedService(application,
				spServiceManager);
		intent1.setClass(this, MainActivity.class);// 正常的返回
		Log.d(TAG, "action>>>" + intent1.getAction());
		intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent1);

		finish();
	}

	/**
	 * Looks up the service by id, passing 11 as the second argument; the result becomes spService,
	 * which every later step dereferences.
	 */
	private SpService getSpServiceDetail(String serviceId) {
		return application.getSpServiceManager().searchMySpApp(serviceId,
				11);
	}

	private void showServiceDetail(SpService spService) {

		// A fresh task is created each time because an AsyncTask instance can be executed only
		// once.
		new GetDetailTast().execute(new String[] { null, null, null });
	}

	// 异步获取卡号打开 cardnumber_detail_center_content 内容
	private class GetDetailTast extends AsyncTask<String, String, String> {
		/**
		 * Filled on the worker thread and copied into eventList only in onPostExecute, so
		 * eventList is changed only on the main thread.
		 */
		private final List<Event> loadedEvents = new ArrayList<Event>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(OtherCategoryActivity.this,
					getString(R.string.progress_loading));
		}

		@Override
		protected String doInBackground(String... params) {
			// 刷新event数据
			eventListResult = spServiceManager
					.getServiceDetailNewEvent(serviceId);
			if (eventListResult != null
					&& eventListResult.getResult().getCode() == 0) {
				loadedEvents.addAll(eventListResult.getEvent());
			}
			// 获取刷新后的卡的cardnumber
			try {
				// Reads the card number using 7 and the applet AID; any exception hides the link
				// through handler and leaves cardNumber unchanged.
				cardNumber = seManager.getCardNumber(7,
						spService.getAppletAid());
				Log.d(TAG, "cardNumber>>>>>>>>>>>>>：" + " cardNumber="
						+ cardNumber);
				changeUrl();
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(VIEW_GONE);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			cardNumberTextView.setText(getString(R.string.service_detail_my_card_number) + "  " + cardNumber);
			String data = spService.getServiceDesc();
			String base64 = null;
			try {
				// The HTML is passed base64-encoded with the "base64" encoding argument of
				// loadData, so characters in the description such as '#' or '%' are not read as
				// URL syntax.
				base64 = Base64.encodeToString(data.getBytes("UTF-8"),
						Base64.DEFAULT);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			webviewDescription.loadData(base64, "text/html; charset=utf-8",
					"base64");
			callCenter.setText(getString(R.string.call_center) + "  " + spService.getCallCenterTel());

			// 具体内容在刷到数据后再逐个填充
			mCarouselContainer.removeAllViews();
			// 清空Activity对应的形参 eventList，在主线程中换成本次读到的数据
			eventList.clear();
			eventList.addAll(loadedEvents);
			// Each event gets an ImageView sized imageWidth by imageWidth with a 5 dp right
			// margin, added in list order.
			if (eventList != null && eventList.size() > 0) {

				for (int i = 0; i < eventList.size(); i++) {
					ImageView imageItem = new ImageView(OtherCategoryActivity.this);
					// Kept final per iteration so each click handler opens its own event.
					final Event eventItem = eventList.get(i);
					imageLoader.displayImage(eventItem.getIconImageUrl(),
							imageItem);

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, imageWidth);
			
					params.setMargins(0, 0, convertDpToPixel(5), 0);
					imageItem.setLayoutParams(params);

					// 设置点击事件。链接到event详情
					imageItem.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
							String enentId = eventItem.getEventId();
							String eventName = eventItem.getEventName();
							String provinceCd = eventItem.getProvinceCd();
							
							// Opens the event detail page with the event id, name and province
							// code.
							Intent intent = new Intent(OtherCategoryActivity.this,
									EventDetailActivity.class);
							intent.putExtra("event_id",
									enentId);
							intent.putExtra("event_name",
									eventName);
							intent.putExtra(
									"event_regname",
									provinceCd);
							startActivity(intent);
						}
					});
					mCarouselContainer.addView(imageItem);
				}

			}

			// Dismisses the progress dialog shown in onPreExecute once the views are filled.
			dismissProgressDialog();
		}
	}

	@Override
	public void onBackClicked() {
		Intent intent = new Intent();
		intent.putExtra(SERVICE_ID,
				spService.getServiceId());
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
		titlePopup.show(v);
	}

	@Override
	public LayoutInflater getInflater() {
		return application.getInflater();
	}

	/**
	 * The popup has a single delete action at position 0, which onItemClick matches.
	 */
	private void initPopUpView() {
		titlePopup = new TitlePopup(this, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		titlePopup
				.addAction(new ActionItem(this, getString(R.string.service_detail_popup_delete), R.drawable.delete_icon));
		titlePopup.setItemOnClickListener(this);
	}

	/**
	 * Called by the OK button of InfoDialogFragment with the flag it was created with. Flag 0
	 * reruns hadleOtaResult. The four OTA failure codes broadcast and return to MainActivity the
	 * same way displayHome does. Any other flag, such as 999, only dismisses the dialog.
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

			Intent intent1 = Utils.handleDeletedService(application,
					spServiceManager);
			intent1.setClass(this, MainActivity.class);// 正常的返回
			Log.d(TAG, "action>>>" + intent1.getAction());
			intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent1);
			Log.d(TAG, "离开时的状态>>>>>>"
					+ spService.getAppState());
			finish();
		}
	}

	@Override
	public void onItemClick(ActionItem item, int position) {
		// Position 0 stores the applet AID bytes in the application before deletion starts.
		switch (position) {
		case 0:
			Log.e(TAG, "onItemClick");
			application.setAid(HexString.hexStringToBytes(spService.getAppletAid()));
			doDeletePositiveClick();
			break;
		default:
			break;
		}

	}

	/**
	 * When registration is "Y" (case ignored) and getSpDeviceAppUseYn is "Y",
	 * DeleteProvisionActivity is started by component name in the service's own package. Otherwise
	 * the class is loaded by name through this app's class loader. Both paths pass AppID and AID
	 * and request DELETE_REQUEST_CODE. Services that need no registration show the delete prompt
	 * dialog instead.
	 */
	private void doDeletePositiveClick() {

		if (spService.getRegistrationNeedYn().equalsIgnoreCase("Y")) { // 实名制
			if (spService != null
					&& spService.getSpDeviceAppUseYn().equals("Y")) {
				Log.e(TAG, "go delete");
				try {
					Intent i = new Intent();
					ComponentName com = new ComponentName(
							spService.getAppPackageName(),
							spService.getAppPackageName()
									+ ".DeleteProvisionActivity");
					i.setComponent(com);
					i.putExtra("AppID", spService.getServiceId());
					i.putExtra("AID", spService.getAppletAid());
					startActivityForResult(i, DELETE_REQUEST_CODE);
				} catch (ActivityNotFoundException e) {
					showInfoDialog(R.string.can_not_find, 999, "");
					e.printStackTrace();
				}
			} else {
				Log.e(TAG, "onot SpdeviceAppUse");
				Class c = null;
				try {
					c = Class.forName(spService.getAppPackageName()
							+ ".DeleteProvisionActivity");
				} catch (ClassNotFoundException e) {
					showInfoDialog(R.string.can_not_find_plugin, 999, "");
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

		} else {
			Log.d(TAG, "donot need Registration>>>>");
			showDeleteInfoDialog(R.string.service_detail_delete_info);
		}

	}

	/**
	 * Skipped while finishing or once the fragment manager is destroyed; commitAllowingStateLoss
	 * lets the dialog be added even after state is saved, such as when an OTA result arrives while
	 * the screen is paused.
	 */
	private void showInfoDialog(int string, int flag, String serviceId) {
		if (!isFinishing() && !getSupportFragmentManager().isDestroyed()) {
			infoDialog = InfoDialogFragment.newInstance(string, flag, serviceId);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.add(infoDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Keeps the message id, flag and serviceId in its arguments so they survive re-creation; the
	 * OK button hands flag and serviceId back to the hosting activity.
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

			// Assumes the host is OtherCategoryActivity and uses its getInflater.
			View view = ((OtherCategoryActivity) getActivity()).getInflater().inflate(
					R.layout.dialog_notice_with_one_button, null);

			// 设置内容
			TextView dialogContent = (TextView) view
					.findViewById(R.id.dialog_content);
			dialogContent.setText(msg);

			Button dialogOK = (Button) view.findViewById(R.id.button_dialog_ok);
			dialogOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((OtherCategoryActivity) getActivity()).doPositiveClick(flag,
							serviceId);
				}
			});

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			AlertDialog dialog = builder.create();
			dialog.show();
			dialog.setContentView(view);
			return dialog;
		}

	}

	// 弹出删除提示对话框
	private void showDeleteInfoDialog(int string) {

		if (!isFinishing()) {
			deleteInfoDialog = EticketDetailActivity.DeleteInfoDialogFragment.newInstance(string);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.add(deleteInfoDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

}
