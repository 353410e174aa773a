/*
 * Shows the details of one stored service, found by the id in the launching intent, and drives its
 * top-up and delete flows. Each resume starts a background task that loads events, card number and
 * balance, then fills the text views, a description web view and an icon carousel. The top-up
 * button either runs a companion device app, offering install or update dialogs first, or starts a
 * plugin class found by reflection. The delete action starts the plugin's delete screen for a
 * result, and on success runs card deactivation, then an OTA termination call. When that call
 * succeeds, the local record is deleted, the inbox is synced and the user is sent back to
 * MainActivity. The fields spService, serviceId, isDownLoading and currentDialgFlag carry state
 * between these callbacks, the install broadcast receiver and the dialogs.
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
 * Title-bar and popup callbacks are implemented here. The popup has a single delete item, handled
 * at position 0 in onItemClick.
 */
public class ZaoZhuangDetailActivity extends BaseActivity implements TitleBarView.OnTitleBarEventListener,
		TitlePopup.OnPopupItemOnClickListener {

	// Logging
	private static final String TAG = "ZaoZhuangDetailActivity";//TAG

	/**
	 * Set once in onCreate from the SERVICE_ID extra.
	 */
	private String serviceId;
	/**
	 * The same key reads the incoming service id and returns it as the result extra on back.
	 */
	public static final String SERVICE_ID = "service_id";
	public static final String SERVICE_DESC = "service_desc";
	public static final String PRIORITY = "priority";
	
    /**
     * onActivityResult acts only on this request code, RESULT_OK and a DELETE_RESULT extra equal
     * to DELETE_RESULT_SUCCESS; any other result only clears isDownLoading.
     */
    public static final int DELETE_REQUEST_CODE= 2;
    public static final String DELETE_RESULT="result";
    public static final String DELETE_RESULT_SUCCESS="01";
    public static final String DELETE_RESULT_FAIL="02";

	public final short MAIN_CARD_PRIORITY = 1;
	public final short VOLATILE_PRIORITY = 0;
	public final short NORMAL_PRIORITY = 100;
	/**
	 * Value 1 is also the flag excuteApp passes literally to its not-installed dialog, so
	 * confirming that dialog reaches this case and calls InstallUpdateApp.
	 */
	private final int FLAG_OPTIONAL_DOWN_SP_APP = 1;

	/**
	 * isNeedFinish and isNeedKillProcess are set by showNoticeOneBtnDialog and read and reset by
	 * noticeDialogListener when its button is pressed.
	 */
	private boolean isNeedFinish = false;
	/**
	 * True while an install request is pending; onResume skips the reload then, and the receiver
	 * or onActivityResult sets it back to false.
	 */
	private boolean isDownLoading = false;
	private boolean isNeedKillProcess = false;

	private WalletManager walletManager;
	private SPServiceManager spServiceManager;
	private SettingManager settingManager;
	private SEManager seManager;

	private SpService spService;//服务报文体
	private EventListResult eventListResult;//事件列表报文体
	private ImageLoader imageLoader;
	private TitleBarView titleBarView;

	private TextView callCenter;
	private ImageView detailImageView;
	private TitlePopup titlePopup;

	private TextView cardNumberTextView;
	private TextView balanceTextView;
	private WebView webviewDescription;

	private Dialogs.NoticeOneBtnDialog noticeOneBtnDialog;
	private Dialogs.NoticeTwoBtnDialog noticeTwoBtnDialog;
	private Dialogs.NoticeUpdateDialog noticeUpdateDialog;
	private DialogFragment infoDialog;
	/**
	 * Holds the flag of the latest two-button or update dialog; noticeTwoBtnDialogListener
	 * switches on it, so showing a newer dialog replaces the action of an older one.
	 */
	private int currentDialgFlag = 0;

	private RelativeLayout userGuide;
	private RelativeLayout merchantList;

	private LinearLayout mCarouselContainer;
	/**
	 * Both values are written in doInBackground and read in onPostExecute; AsyncTask orders those
	 * two steps. The balance string holds whole hundredths of a yuan.
	 */
	private String balance = "0";
	private String cardNumber = "";

	/**
	 * Set to the top-up value by serviceManage; the receiver offers to launch the app after a
	 * successful install only when this matches.
	 */
	private int clickedBtn = 0;

	/**
	 * Filled only on the UI thread, from the task's loadedEvents in onPostExecute.
	 */
	private List<Event> eventList = new ArrayList<Event>();

	/**
	 * Icon side length: screen width divided by 3.5, so 1080 px gives (int) 308.57 = 308 px, and
	 * three and a half icons fit across the screen.
	 */
	private int imageWidth = 0;
	private final static float INITIAL_ITEMS_COUNT = 3.5f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before init, because init looks up every view by id.
		setContentView(R.layout.activity_wu_han_tong_detail);
		application.addActivity(this);
		init();
		String otaVersion = "";
		otaVersion = Utils.getModelName();
		Log.d(TAG, "OMA version>>>>" + otaVersion);

		// The managers are assigned before the service lookup and showDetailView, which use them.
		walletManager = application.getWalletManager();
		seManager = application.getSEManager();
		settingManager = application.getSettingManager();
		initPopUpView();
		imageLoader = this.application.getImageLoader();
		spServiceManager = this.application.getSpServiceManager();
		// serviceId is an instance field, so each instance of this activity keeps its own. The OTA
		// listener and the install request read it.
		serviceId = this.getIntent().getStringExtra(SERVICE_ID);
		// The lookup argument 11 is passed as is. showDetailView and the click handlers read
		// spService, so this lookup must find a record.
		spService = getSpServiceDetail(serviceId);//获取服务
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION");
		filter.addAction("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION");
		// Paired with unregisterReceiver in onDestroy; the receiver reacts only to these two
		// actions.
		this.registerReceiver(receiver, filter);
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
		
		// Each resume starts a new load, unless an install is in progress.
		if (!isDownLoading) {
			showServiceDetail(spService);
		}
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The width is set here, after the task starts, but it is still in place before the task's
		// onPostExecute runs on this same thread.
		imageWidth = (int) (metrics.widthPixels / INITIAL_ITEMS_COUNT);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every returning result ends the download state, whichever request produced it.
		isDownLoading = false;
		
		if(requestCode==DELETE_REQUEST_CODE && resultCode==RESULT_OK && data.getStringExtra(DELETE_RESULT).equals(DELETE_RESULT_SUCCESS)){
			showProgressDialog(this, getString(R.string.progress_deleting));
			mProgressDialog.setCancelable(false);
			
            // When the deleted service is the main app, its stored key is removed; displayHome
            // then sees no main app when it chooses the card action.
            if(spServiceManager.getMainApp()!=null&&spServiceManager.getMainApp().getServiceId().equals(serviceId)){
                settingManager.remove("MAIN_APP_KEY");
            }
            // The local record gets state 18 and is saved before the card-side deactivation
            // starts.
            spService.setServiceSubscriptionState((short) 18);
            int i = spServiceManager.updateAppletState(spService);
            Log.d(TAG, "修改一个状态>>>>>>>>>>>>" + i);
   
            // Both callbacks call callOtaProxy, so the OTA termination runs whether deactivation
            // succeeds or fails.
            application.getSEManager().getCrsManager().deActivate(new CRSResultCallback() {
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

    /**
     * The listener is registered before the worker thread starts, so the termination result
     * reaches otaResponseListener. The request itself runs off the UI thread.
     */
    private void callOtaProxy(final SpService spService){
        
        OtaProxy.setListener(otaResponseListener);
        new Thread(new Runnable() {

            @Override
            public void run() {
                OtaProxy.excute(ZaoZhuangDetailActivity.this, "TerminateService", "", spService.getServiceId(),
                        spService.getServiceVersion(), "0", null, "https://ota.example:8643/otagateway/service/seram");
                Log.d(TAG, "OtaProxyParam>>>>>>>>>>>serviceId:"+spService.getServiceId()+">>serviceVersion:"+spService.getServiceVersion()+"URL:https://ota.example:8643/otagateway/service/seram");
            }

        }).start();
    
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns RESULT_OK with the service id, like onBackClicked, and the key event is
		// still passed to super.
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
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// densityDpi / 160f is a float factor. At 480 dpi the factor is 3 and 5 dp gives 15 px.
		// At 240 dpi the factor is 1.5, so 5 dp gives 7 px.
		int px = (int) (dp * (metrics.densityDpi / 160f));
		return px;
	}

	private void init() {
		titleBarView = (TitleBarView) this.findViewById(R.id.titlebar_view);
		titleBarView.setEventListener(this);
		titleBarView.showInbox(false);
		titleBarView.setTitle(getString(R.string.service_card_detail_title));
		cardNumberTextView = (TextView) this.findViewById(R.id.textview_service_detail_card_number);
		balanceTextView = (TextView) this.findViewById(R.id.textview_service_detail_balance);
		webviewDescription = (WebView) this.findViewById(R.id.webview_service_detail_desc);
		callCenter = (TextView) this.findViewById(R.id.call_center);
		detailImageView = (ImageView) this.findViewById(R.id.imageview_service_detail_image);

		// Both row backgrounds are set to alpha 40 out of 255.
		Drawable lineTop = findViewById(R.id.button_service_detail_guide).getBackground();
		Drawable lineBottom = findViewById(R.id.button_service_detail_merchant_list).getBackground();

		lineTop.setAlpha(40);
		lineBottom.setAlpha(40);
		userGuide = (RelativeLayout) this.findViewById(R.id.button_service_detail_guide);
		// The click handlers read spService when clicked, not here, so they see the record that
		// onCreate assigns after init returns.
		userGuide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ZaoZhuangDetailActivity.this, ServiceGuideActivity.class);
				intent.putExtra("user_guide_url", spService.getHelpUrl());
				startActivity(intent);
			}
		});
		merchantList = (RelativeLayout) this.findViewById(R.id.button_service_detail_merchant_list);
		merchantList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ZaoZhuangDetailActivity.this, MerchantListActivity.class);
				intent.putExtra("service_detail_merchant_list_service_id",
						spService.getServiceId());
				startActivity(intent);
			}
		});
		mCarouselContainer = (LinearLayout) this.findViewById(R.id.carousel);
		// The top-up button goes through the shared onClickListener, which also filters fast
		// double clicks.
		this.findViewById(R.id.button_service_detail_top_up).setOnClickListener(onClickListener);
	}

	public void showDetailView() {
		titleBarView.showMore(false);

		// The guide row is made visible only for a non-null, non-empty help URL; otherwise its
		// visibility from the layout stays.
		if (spService.getHelpUrl() != null && !spService.getHelpUrl().equals("")) {

			userGuide.setVisibility(View.VISIBLE);
		}
		imageLoader.displayImage(spService.getAppDetailImageUrl(), detailImageView);
	}

	/**
	 * Only result 0 acts: the record is deleted, then the inbox is synced. Every syncDataListener
	 * callback ends in displayHome, so the screen leaves whether the sync succeeds or fails.
	 */
	private void hadleOtaResult(String serviceId, int resultFlag) {
		if (resultFlag == 0) {
			spServiceManager.deleteSpservice(serviceId);
			walletManager.syncInbox(syncDataListener);
		}
	}

	/**
	 * Broadcasts applyAppletFromUP, then opens MainActivity with a delete action. The main-card
	 * action is chosen only when some listed service has state 16 and category "Payments" (any
	 * case) and no main app is set. Example: one payment card at state 16 remains and the main app
	 * key was removed in onActivityResult, so the main-card action is used. An empty or null list
	 * gives the normal action.
	 */
	public void displayHome() {
	    
	    Intent intent_home = new Intent();
	    intent_home.setAction("applyAppletFromUP");
        this.sendBroadcast(intent_home);
        
		Intent intent1 = new Intent(this, MainActivity.class);
		// The arguments "ALL" and 3 are passed as is.
		List<SpService> spList = this.application.getSpServiceManager().getMySpAppList("ALL",
				(byte) 3);
		
		boolean isPaymentCard = false;
		
		if(spList!=null&&spList.size()!=0){
			
			// This loop variable hides the spService field inside the loop.
			for (SpService spService : spList) {

				if (spService.getServiceSubscriptionState() == 16
						&& spService.getServiceCategoryId().equalsIgnoreCase("Payments")) {
					isPaymentCard = true;
					break;
				}
			}
			
			if (isPaymentCard && spServiceManager.getMainApp() == null) {
				intent1.setAction("cn.sysavex.wallet.sp_delete_main_card");
			}else{
				intent1.setAction("cn.sysavex.wallet.sp_delete_normal_card");
			}
			
		}else{
			intent1.setAction("cn.sysavex.wallet.sp_delete_normal_card");
		}
		
		// CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity and removes the
		// activities above it.
		intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent1);
		finish();
	}
	
	private SpService getSpServiceDetail(String serviceId){
	    
	    return application.getSpServiceManager().searchMySpApp(serviceId, 11);
	}
	
	/**
	 * A new task is built on every call, because an AsyncTask instance can be executed only once.
	 */
	private void showServiceDetail(SpService spService){
	       
	    new GetDetailTast().execute(new String[]{null,null,null});
	}
	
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
		titlePopup.show(v);// displays popup
	}

	@Override
	public LayoutInflater getInflater() {
		return this.application.getInflater();
	}

	/**
	 * The popup holds a single delete action, so onItemClick only handles position 0.
	 */
	private void initPopUpView() {
		titlePopup = new TitlePopup(this, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		titlePopup.addAction(new ActionItem(this, getString(R.string.service_detail_popup_delete),
				R.drawable.delete_icon));
		titlePopup.setItemOnClickListener(this);
	}
	
    /**
     * Every result first dismisses the progress dialog. Codes -1, -2, -4 and -5 show a failure
     * dialog whose flag is the code, with the message passed in the serviceId slot. Code 0
     * continues the deletion, and any other code shows nothing more.
     */
    private OtaResponseListener otaResponseListener = new OtaResponseListener() {
        @Override
        public void onReceivedMessage(String message, int resultCode) {
            dismissProgressDialog();
            Log.d(TAG, "onReveivedMessage>>>>>>>>>" + message);

            switch (resultCode) {
                case -1:
                    showInfoDialog(R.string.ota_delete_fail, -1, message);
                    break;
               case -2:
                   showInfoDialog(R.string.ota_delete_fail, -2, message);
                   break;
                   case -4: 
                    showInfoDialog(R.string.ota_delete_fail, -4, message);
                    break;
                   case -5: 
                       showInfoDialog(R.string.ota_delete_fail, -5, message);
                       break;
                   case 0:
                       // This uses the serviceId read from the launching intent, not
                       // anything in the message.
                       hadleOtaResult(serviceId,resultCode);
                         break;

            }
        }

        // Provisioning status changes are only logged; the switch has no cases.
        @Override
        public void onChangedProvisioningStatus(String info, int arg1) {   
          Log.d(TAG, "OTAPROXY>>onChanged>>>>>>>"+info+"arg1:"+arg1);
            switch (arg1) {
            default:
                break;
            }
          
        }
    };

	/**
	 * Called by the info dialog's OK button. Flag 0 runs hadleOtaResult; the four failure flags
	 * broadcast and return to MainActivity with the normal-card action; any other flag, such as
	 * 999, only dismisses the dialog.
	 */
	final void doPositiveClick(int flag, String serviceId) {
		if(infoDialog!=null){
            
            infoDialog.dismiss();
        }
		
		if (flag == 0) {
			hadleOtaResult(serviceId, flag);
		} else if (flag == -1||flag == -2||flag == -4||flag == -5) {
		    
		    Intent intent_home = new Intent();
            intent_home.setAction("applyAppletFromUP");
            this.sendBroadcast(intent_home);
			
			Intent intent1 = new Intent(this, MainActivity.class);
			intent1.setAction("cn.sysavex.wallet.sp_delete_normal_card");
			intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent1);
			Log.d(TAG,"离开时的状态>>>>>>"+spService.getAppState());
			finish();
		}
	}
	
	/**
	 * Message id, flag and service id travel in the fragment arguments, so they survive
	 * recreation. The button casts getActivity to this class, so the fragment works only while
	 * hosted here.
	 */
	public static class InfoDialogFragment extends DialogFragment {
        public static InfoDialogFragment newInstance(int msg, int flag,String serviceId) {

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
            View view = ((ZaoZhuangDetailActivity) getActivity()).getInflater().inflate(
                    R.layout.dialog_notice_with_one_button, null);
            TextView dialogContent = (TextView) view.findViewById(R.id.dialog_content);
            dialogContent.setText(msg);
            Button dialogOK = (Button) view.findViewById(R.id.button_dialog_ok);

            dialogOK.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((ZaoZhuangDetailActivity) getActivity()).doPositiveClick(flag, serviceId);
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // The dialog is shown first so that setContentView afterwards puts the inflated notice
            // layout in place of the builder's empty content.
            final AlertDialog dialog = builder.create();
            dialog.show();
            dialog.setContentView(view);

           
            return dialog;
        }
    }
	
    /**
     * Dismissed by doDeletePositiveClick and by the delete dialog's cancel button whenever it is
     * set.
     */
    DialogFragment deleteInfoDialog;
	
	/**
	 * The plugin class name is the registration URL plus ".DeleteProvisionActivity", so "a.b"
	 * gives "a.b.DeleteProvisionActivity". If the class is missing, an info dialog with flag 999
	 * is shown, which doPositiveClick only dismisses. Otherwise the service id and applet AID are
	 * passed, and the outcome returns through onActivityResult with DELETE_REQUEST_CODE.
	 */
	final void doDeletePositiveClick(){ 
	    if(deleteInfoDialog!=null){
	      
	        deleteInfoDialog.dismiss();
	    }
	    
        Class<?> clazz = null;
        try {
            clazz = Class.forName(spService.getSpRegistrationUrl() + ".DeleteProvisionActivity");
        } catch (ClassNotFoundException e) {
            showInfoDialog(R.string.can_not_find_plugin, 999, "");
            e.printStackTrace();
            return;
        }
    
        Intent intent = new Intent(this, clazz);
        intent.putExtra("AppID", spService.getServiceId());
        intent.putExtra("AID", spService.getAppletAid());
        Log.d(TAG,"传递的AppID"+spService.getServiceId());
        Log.d(TAG,"传递的AID"+spService.getAppletAid());
        startActivityForResult(intent, DELETE_REQUEST_CODE);
	}

	/**
	 * Two-button confirmation: OK runs doDeletePositiveClick, and cancel dismisses the activity's
	 * deleteInfoDialog field.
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
            View view = ((ZaoZhuangDetailActivity) getActivity()).getInflater().inflate(
                    R.layout.dialog_notice_with_two_button, null);
            TextView dialogContent = (TextView) view.findViewById(R.id.dialog_content);
            dialogContent.setText(msg);
            Button dialogOK = (Button) view.findViewById(R.id.button_dialog_update_ok);
            Button dialogCancel = (Button) view.findViewById(R.id.button_dialog_cancel);

            dialogOK.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((ZaoZhuangDetailActivity) getActivity()).doDeletePositiveClick();
                }
            });

            dialogCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(((ZaoZhuangDetailActivity) getActivity()).deleteInfoDialog!=null){
                        ((ZaoZhuangDetailActivity) getActivity()).deleteInfoDialog.dismiss();
                    }
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            final AlertDialog dialog = builder.create();
            dialog.show();
            dialog.setContentView(view);
            return dialog;
        }
    }
	
	/**
	 * isDownLoading is set before the request, so a resume during the download does not reload. If
	 * the disk is not ready, the progress dialog is closed and a one-button notice is shown whose
	 * confirm button finishes the activity.
	 */
	private void InstallUpdateApp() {

		try {
			isDownLoading = true;
			showProgressDialog(this, getString(R.string.progress_downloading));
			this.walletManager.requestInstallUpdateApp(this, spService.getAppDownloadUrl(),
					serviceId);
		} catch (DiskNotReadyException e) {
			dismissProgressDialog();
			showNoticeOneBtnDialog(getString(R.string.no_sdkard), true, false);
			e.printStackTrace();
		}
	}

	/**
	 * The applet AID is stored on the application before anything else. A service that uses a
	 * device app ("Y") launches it: a mandatory update uses flag 1001 and an optional one uses
	 * 1004, and without an update the app's MainActivity is launched. Any other service starts
	 * its plugin's MainActivity class directly.
	 */
	private void serviceManage() {
		application.setAid(HexString.hexStringToBytes(spService.getAppletAid()));
		if (spService != null) {
			clickedBtn = Variables.CLICKED_BTN_TOPUP;
			if (spService != null && spService.getSpDeviceAppUseYn().equals("Y")) {

				if (this.isNeedUpgrade(spService.getAppPackageName(), spService.getAppVersionName())) {

					if (spService.getUpdateMandatoryYn().equals("Y")) {
						showNoticeUpdateDialog(getString(R.string.dialog_button_name_confirm),
								getString(R.string.dialog_button_name_remove), spService.getAppVersionName(),
								spService.getAppversionDesc(), Variables.FLAG_MANDATORY_UPDATE_TOPUP_APP);
					} else {
						showNoticeUpdateDialog(getString(R.string.dialog_button_name_confirm),
							getString(R.string.dialog_button_name_remove), spService.getAppVersionName(),
							spService.getAppversionDesc(), Variables.FLAG_OPTIONAL_UPDATE_TOPUP_APP);	
					}
				} else {
					excuteApp(".MainActivity");
				}
			} else {

				// If the plugin class cannot be loaded, flag 999 is used and the method returns
				// before the broadcast is sent.
				Class<?> clazz = null;
				try {
					clazz = Class.forName(spService.getSpRegistrationUrl() + ".MainActivity");
				} catch (ClassNotFoundException e) {
					showInfoDialog(R.string.can_not_find_plugin, 999, "");
					return;
				}
				Intent intent_home = new Intent();
		        intent_home.setAction("applyAppletFromUP");
		        this.sendBroadcast(intent_home);
		        
				Intent intent1 = new Intent(this, clazz);
				intent1.putExtra("AppID", spService.getServiceId());//服务ID
				Log.d(TAG, "AppID>>>>>>>>>>>>>>>>>>"+spService.getServiceId());
				intent1.putExtra("AID", spService.getAppletAid());//applet的AID
				startActivity(intent1);
			}

		}
	}

	/**
	 * If the app is not installed, a two-button dialog with flag 1 is shown, and confirming it
	 * installs the app. If it is not registered, an info dialog with flag 999 is shown, which its
	 * OK button only dismisses.
	 */
	private void excuteApp(String activityName) {
		try {
			this.walletManager.executeApp(spService, activityName);
		} catch (SpNotInstalledException e) {
			showNoticeTwoBtnDialog(getString(R.string.dialog_button_name_confirm),
					getString(R.string.dialog_button_name_remove), "", getString(R.string.dialog_content_3),
					1);
			e.printStackTrace();
		} catch (SpNotRegisteredException e) {
			showInfoDialog(R.string.can_not_find, 999, "");
			e.printStackTrace();
		}
	}

	/**
	 * Skipped while finishing. commitAllowingStateLoss lets the dialog be added even after the
	 * state has been saved. All the dialogs in this class share the tag "INFO_DIALOG_TAG".
	 */
	private void showNoticeUpdateDialog(String btn1, String btn2, String title, String content, int flag) {
		if (!isFinishing()) {
			currentDialgFlag = flag;
			noticeUpdateDialog = Dialogs.NoticeUpdateDialog.newInstance(btn1,
					btn2, title, content);
			noticeUpdateDialog.setNoticeDialogListener(noticeTwoBtnDialogListener);
			noticeUpdateDialog.setCancelable(false);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(noticeUpdateDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Also skipped once the fragment manager is destroyed. The OTA listener and the plugin lookups
	 * call this method.
	 */
	private void showInfoDialog(int msgResId, int flag,String serviceId) {
		if (!isFinishing() && !getSupportFragmentManager().isDestroyed()) {   
		    infoDialog = InfoDialogFragment.newInstance(msgResId, flag, serviceId);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(infoDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Killing the process comes before finishing; each flag is reset before it is acted on, so it
	 * fires at most once per dialog.
	 */
	private NoticeDialogListener noticeDialogListener = new NoticeDialogListener() {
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
		public void onNegativeClick() {
		}
	};
	
	private void showNoticeTwoBtnDialog(String btn1, String btn2, String title, String content, int flag) {
		if (!isFinishing()) {
			currentDialgFlag = flag;
			noticeTwoBtnDialog = Dialogs.NoticeTwoBtnDialog.newInstance(btn1,
					btn2, title, content);
			noticeTwoBtnDialog.setNoticeDialogListener(noticeTwoBtnDialogListener);
			noticeTwoBtnDialog.setCancelable(false);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(noticeTwoBtnDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	private void showNoticeOneBtnDialog(String msg, boolean isFinish, boolean isKillProcess) {
		if (!isFinishing()) {
			isNeedFinish = isFinish;
			isNeedKillProcess = isKillProcess;
			noticeOneBtnDialog = Dialogs.NoticeOneBtnDialog.newInstance(
					getString(R.string.dialog_button_name_confirm), "", msg);
			noticeOneBtnDialog.setNoticeDialogListener(noticeDialogListener);
			noticeOneBtnDialog.setCancelable(false);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(noticeOneBtnDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Either dialog may be the one showing, so both are dismissed. Confirm installs for flag 1 and
	 * both update flags, and runs the app after a finished install. Cancel runs the current app
	 * only after an optional update prompt; for a mandatory update it does nothing more.
	 */
	private NoticeDialogListener noticeTwoBtnDialogListener = new NoticeDialogListener() {
		public void onPositiveClick() {
			if (noticeTwoBtnDialog != null) {
				noticeTwoBtnDialog.dismiss();
			}
			if (noticeUpdateDialog != null) {
				noticeUpdateDialog.dismiss();
			}
	        switch(currentDialgFlag){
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
           
	        }
		}
		public void onNegativeClick() {
            if (noticeTwoBtnDialog != null) {
                noticeTwoBtnDialog.dismiss();
            }
            
            if(noticeUpdateDialog != null){
                noticeUpdateDialog.dismiss();
            }

	        switch(currentDialgFlag){
                case Variables.FLAG_OPTIONAL_UPDATE_TOPUP_APP:
                excuteApp(".MainActivity");
                break;
	        }
	    }
	};

	/**
	 * Every sync outcome is treated the same way: the progress dialog is dismissed and the screen
	 * goes home through displayHome.
	 */
	private SyncDataListener syncDataListener = new SyncDataListener() {
		@Override
		public void onFinishedSync() {
			dismissProgressDialog();
			
			   displayHome();
			
		}

		public void onNoNetwork() {
			dismissProgressDialog();
			displayHome();
		}

		public void onNoResponse() {
			dismissProgressDialog();
			displayHome();
		}

		public void onNoAuthorized() {
			dismissProgressDialog();
			displayHome();
		}

		public void onSessionTimeOut() {  
			
			dismissProgressDialog();
			displayHome();
		}

		public void onNoSE(){ 
			
			dismissProgressDialog();  
			
			displayHome();
		}

		public void onFailed(int errorCode, String errorMsg) { 
			
			dismissProgressDialog();    
			
			displayHome();
		}
	};

	/**
	 * Each broadcast clears isDownLoading and the progress dialog, even one for another service.
	 * It is then matched to this service by package name or service id. For the installed action,
	 * "success" after a top-up click offers to launch the app, and any other result, null
	 * included, shows a notice that finishes the screen. For the install action, only "fail" shows
	 * that notice.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			isDownLoading = false;
			dismissProgressDialog();
			String actionName = intent.getAction();
			String packageName = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_PACKACE_NAME");
			String serviceId = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_APP_ID");
			Log.d(TAG, "actionName>>>>>>>>>>>>" + actionName + ">>packageName>>>>>>>>>>>>" + packageName);
			Log.d(TAG, "spServiceID>>>>>>" +spService.getServiceId());
			if ((packageName != null && packageName.equals(spService.getAppPackageName()))||(serviceId!=null&&serviceId.equals(spService.getServiceId()))) {
				if (actionName.equals("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION")) {
					String result = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT");
					if (result!=null&&result.equals("success")) {
						Log.d(TAG, "receiver>>>>success");
						if (clickedBtn == Variables.CLICKED_BTN_TOPUP) {
						    showNoticeTwoBtnDialog(getString(R.string.dialog_button_name_confirm),
									getString(R.string.dialog_button_name_remove), "", getString(R.string.dialog_content_5),
									Variables.FLAG_EXCUTE_TOPUP_APP);
						}
					} else {
						showNoticeOneBtnDialog(getString(R.string.dialog_content_4), true, false);
					}
					
				} else if (actionName.equals("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION")) {
					String result = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT");
					if (result!=null&&result.equals("fail")) {
						showNoticeOneBtnDialog(getString(R.string.dialog_content_4), true, false);
					}
					
				}
			}
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the top-up button id is handled, and clicks that isFastDoubleClick reports are
			// dropped.
			if (!Utils.isFastDoubleClick() && v.getId() == R.id.button_service_detail_top_up) {
				serviceManage();
			}
		}
	};
	
	@Override
	public void onRefreshClicked(View v) {
	}

    @Override
    public void onRegionClicked(View v) {
    }

	@Override
	public void onItemClick(ActionItem item, int position) {
		switch (position) {
		case 0:

			// The AID is stored first, then the plugin delete screen is started directly, without
			// the DeleteInfoDialogFragment confirmation.
			application.setAid(HexString.hexStringToBytes(spService.getAppletAid()));
			doDeletePositiveClick();

			break;

		default:
			break;
		}
	}
	
    /**
     * The string parameters and result are not used. Events are collected into loadedEvents off
     * the UI thread and copied into eventList in onPostExecute, so eventList is only touched on
     * the UI thread.
     */
    private class GetDetailTast extends AsyncTask<String, String, String> {
		
		private final List<Event> loadedEvents = new ArrayList<Event>();
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(ZaoZhuangDetailActivity.this, getString(R.string.progress_loading));
			// The carousel and event list are cleared in onPostExecute because this task runs on
			// every resume. Without that, the icons would be added again each time.
		}

		@Override
		protected String doInBackground(String... params) {
			eventListResult = spServiceManager.getServiceDetailNewEvent(serviceId);
			// Events are added only when a result exists and its code is 0; otherwise the carousel
			// ends up empty.
			if (eventListResult!=null && eventListResult.getResult().getCode() == 0) {
				loadedEvents.addAll(eventListResult.getEvent());
			}
			
            try {
            	// Any exception while reading the card sets cardNumber to null, so the failure
            	// text is shown. The balance keeps its previous value, "0" on first load.
            	cardNumber = seManager.getCardNumber(0x17, spService.getAppletAid());
				balance = seManager.getBalance(0x17, spService.getAppletAid());
				
			} catch (Exception e) {
				cardNumber = null;
				e.printStackTrace();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
		    mCarouselContainer.removeAllViews();
		    eventList.clear();
		    eventList.addAll(loadedEvents);
		    
		    if (cardNumber == null) {
		        cardNumber = getString(R.string.fail_get_carnumber);
		    }
		    cardNumberTextView.setText(getString(R.string.service_detail_my_card_number) + "  " + cardNumber);
            double mbalance = 0;
            // The balance is parsed as an int and divided by 100: "1234" gives 12.34, shown as
            // "12.34". An empty string gives 0.00.
            if(!balance.equals("")){
                mbalance = Integer.parseInt(balance) / 100.0;
            }
            balanceTextView.setText(getString(R.string.service_detail_balance) + "  "
                    + String.format("%.2f", mbalance) + getString(R.string.service_detail_yuan));
			String data = spService.getServiceDesc();
			String base64 = null;
			try {
				// The HTML is sent base64-encoded, and loadData is told so with "base64", so
				// characters such as '#' or '%' in the description are not read as URL syntax.
				base64 = Base64.encodeToString(data.getBytes("UTF-8"), Base64.DEFAULT);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			webviewDescription.loadData(base64, "text/html; charset=utf-8", "base64");
			callCenter.setText(getString(R.string.call_center) + "  " + spService.getCallCenterTel());
			if (eventList != null  && eventList.size() > 0) {
				
				// Each event gets a square icon imageWidth wide with a 5 dp right margin.
				// eventItem is final per iteration, so each click handler opens
				// EventDetailActivity with its own event's id, name and province code.
				for (int i = 0; i < eventList.size(); i++) {
				    ImageView imageItem = new ImageView(ZaoZhuangDetailActivity.this);
				    final Event eventItem = eventList.get(i);
					imageLoader.displayImage(eventItem.getIconImageUrl(), imageItem);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, imageWidth);
					params.setMargins(0, 0, convertDpToPixel(5), 0);
					imageItem.setLayoutParams(params);
					imageItem.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String enentId = eventItem.getEventId();
							String eventName = eventItem.getEventName();
							String provinceCd = eventItem.getProvinceCd();
							Intent intent = new Intent(ZaoZhuangDetailActivity.this, EventDetailActivity.class);
							intent.putExtra("event_id", enentId);
							intent.putExtra("event_name", eventName);
							intent.putExtra("event_regname", provinceCd);
							startActivity(intent);
							
						}
					});
					mCarouselContainer.addView(imageItem);
				}
			}
			// The progress dialog opened in onPreExecute is closed only after all the views are
			// filled.
			dismissProgressDialog();
		}
    } 
}
