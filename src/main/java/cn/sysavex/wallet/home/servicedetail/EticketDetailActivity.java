package cn.sysavex.wallet.home.servicedetail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
 * Implementing DeleteInfoHost lets DeleteInfoDialogFragment call onActivityResultOK on its host
 * activity without knowing its concrete class.
 */
public class EticketDetailActivity extends BaseActivity implements TitleBarView.OnTitleBarEventListener,
        TitlePopup.OnPopupItemOnClickListener, DeleteInfoHost {
    
    /**
     * Request code for the deletion activities started in doDeletePositiveClick; onActivityResult
     * goes on to deletion only when the code matches.
     */
    public static final int DELETE_REQUEST_CODE = 2;
    
    /**
     * Extra key the deletion activity puts in its result; onActivityResult compares its value with
     * DELETE_RESULT_SUCCESS.
     */
    public static final String DELETE_RESULT = "result";
    
    public static final String DELETE_RESULT_SUCCESS = "01";

    public static final String DELETE_RESULT_FAIL = "02";
    
    /**
     * Extra key used both ways: onCreate reads the service id to show from it, and the back paths
     * return the id under it with RESULT_OK.
     */
    public static final String SERVICE_ID = "service_id";
    
    public static final String SERVICE_DESC = "service_desc";
    
    public static final String PRIORITY = "priority";
    
    private static final String TAG = "EticketDetailActivity";
    /**
     * Each instance holds the id its own onCreate read. The OTA listener and the event task read
     * it from there.
     */
    private String serviceId;
    public final short MAIN_CARD_PRIORITY = 1;
    public final short VOLATILE_PRIORITY = 0;
    public final short NORMAL_PRIORITY = 100;
    /**
     * Both flags are stored in currentDialgFlag and used as case labels next to the Variables
     * flags in noticeTwoBtnDialogListener, so their values must differ from those flags or the
     * switch will not compile. 1 starts a download, 2 launches the app.
     */
    private final int FLAG_OPTIONAL_DOWN_SP_APP = 1;
    private final int FLAG_OPTIONAL_EXCUTE_APP = 2;
    /**
     * Set by showNoticeOneBtnDialog and read and reset to false by noticeDialogListener when its
     * button is pressed; the kill flag is checked first, so it wins when both are true.
     */
    private boolean isNeedFinish = false;
    private boolean isNeedKillProcess = false;
    /**
     * Flag of the most recently shown two-button or update dialog; both kinds share one listener,
     * so showing another dialog overwrites the flag of the earlier one.
     */
    private int currentDialgFlag = 0;
    
    
    private TextView callCenter;
    private WebView webviewDescription;
    private TitleBarView titleBarView;
    private TitlePopup titlePopup;
    private SPServiceManager spServiceManager;
    private SpService spService;
    private SettingManager settingManager;
    private EventListResult eventListResult;
    private Button mTopUp;
    private RelativeLayout userGuide;
    private RelativeLayout merchantList;
    private ImageView detailImageView;
    private Dialogs.NoticeTwoBtnDialog noticeTwoBtnDialog;
    private Dialogs.NoticeOneBtnDialog noticeOneBtnDialog;
    private Dialogs.NoticeUpdateDialog noticeUpdateDialog;
    private ImageLoader imageLoader;
    private WalletManager walletManager;
    
    private LinearLayout mCarouselContainer;
    /**
     * Touched only in the task's onPreExecute and onPostExecute, which run on the UI thread.
     */
    private List<Event> eventList = new ArrayList<Event>();
    /**
     * Side length in pixels of each carousel image; it stays 0 until onResume sets it from the
     * screen width.
     */
    private int imageWidth = 0;
    
    /**
     * Three and a half items fit across the screen. For example, a 1080 px wide display gives 1080
     * / 3.5 = 308.57, cast to 308 px per image.
     */
    private static final float INITIAL_ITEMS_COUNT = 3.5f;
    
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eticket_detail);
        // Registers this activity in the application's activity list.
        application.addActivity(this);
        // init binds the views and listeners first; the click handlers read spService only when
        // clicked, by which time it has been loaded below.
        init();
        walletManager = application.getWalletManager();
        settingManager = application.getSettingManager();
        initPopUpView();
        imageLoader = application.getImageLoader();
        spServiceManager = application.getSpServiceManager();
        // serviceId must be set before the lookup here and before onResume starts the event task,
        // which reads the field.
        serviceId = getIntent().getStringExtra(SERVICE_ID);
        
        // The service found here is kept in spService, which the listeners, dialogs, receiver and
        // OTA callback all read later.
        spService = getSpServiceDetail(serviceId);
        showDetailView();
        setSessionOutListener();
        // The receiver hears the framework's install-finished and install broadcasts; it is
        // unregistered in onDestroy, so each instance pairs one registration with one
        // unregistration.
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION");
        filter.addAction("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION");
        registerReceiver(receiver, filter);
       
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume>>>>>>");
        // Runs on every resume, so the description reloads and the event task runs again each time
        // the screen returns to the front.
        showServiceDetail(spService);
        // The width is set after the task starts, but onPostExecute is posted to the UI thread and
        // cannot run until onResume returns, so the carousel sees this width.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        imageWidth = (int) (displayMetrics.widthPixels / INITIAL_ITEMS_COUNT);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The progress dialog is closed whatever the outcome of the started activity.
        dismissProgressDialog();
        // Deletion goes on only for this request code, RESULT_OK and a result extra of "01"; every
        // other result just returns after the dismissal above.
        if (requestCode == DELETE_REQUEST_CODE &&
                resultCode == Activity.RESULT_OK &&
                data.getStringExtra(DELETE_RESULT).equals(DELETE_RESULT_SUCCESS)) {
            onActivityResultOK();
        }
    }
    
    /**
     * Also reached from DeleteInfoDialogFragment's OK button through DeleteInfoHost, for services
     * that need no registration.
     */
    public final void onActivityResultOK() {
        showProgressDialog(this, getString(R.string.progress_deleting));
        // The dialog cannot be cancelled; the OTA result handlers and the sync listener are what
        // dismiss it.
        mProgressDialog.setCancelable(false);
        // When this service is the current main app, the stored main app key is removed so it no
        // longer counts as the main app.
        if (spServiceManager.getMainApp() != null &&
                spServiceManager.getMainApp().getServiceId().equals(serviceId)) {
            settingManager.remove("MAIN_APP_KEY");
        }
        // State 18 is set and saved through updateAppletState before deactivation starts; the
        // returned number is only logged.
        spService.setServiceSubscriptionState((short) 18);
        int i = spServiceManager.updateAppletState(spService);
        Log.d(TAG, "修改一个状态>>>>>>>>>>>>" + i);
        // Both the success and the failure callbacks go on to the OTA terminate request, so a
        // failed deactivation does not stop the deletion.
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
    
    private void callOtaProxy(final SpService spService) {
        // The listener is set on OtaProxy statically before the request starts, so the result
        // reaches this activity's otaResponseListener.
        OtaProxy.setListener(otaResponseListener);
        // The terminate request runs on a new thread so the UI thread is not blocked; it sends the
        // service id and version with a "TerminateService" command.
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                OtaProxy.excute(EticketDetailActivity.this, "TerminateService", "",
                        spService.getServiceId(), spService.getServiceVersion(), "0",
                        null, "https://wallet.example:8643/ota/service/seram");
                Log.d(TAG,
                        "OtaProxyParam>>>>>>>>>>>" + "serviceId:" + spService.getServiceId()
                                + ">>" + "serviceVersion:" + spService.getServiceVersion()
                                + "URL:" + "https://wallet.example:8643/ota/service/seram");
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
        // Back returns the service id with RESULT_OK and finishes, the same as the title bar back
        // button in onBackClicked.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra(SERVICE_ID, spService.getServiceId());
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void init() {
        titleBarView = (TitleBarView) findViewById(R.id.titlebar_view);
        titleBarView.setEventListener(this);
        // The inbox button is hidden on this screen, so onInboxClicked is reachable only if it is
        // shown again.
        titleBarView.showInbox(false);
        titleBarView.setTitle(getString(R.string.service_card_detail_title));
        webviewDescription = (WebView) findViewById(R.id.webview_service_detail_desc);
        callCenter = (TextView)findViewById(R.id.call_center);
        detailImageView = (ImageView) findViewById(R.id.imageview_service_detail_image);
        mTopUp = (Button) findViewById(R.id.button_service_detail_top_up);
        mTopUp.setOnClickListener(onClickListener);
        // The row backgrounds are faded to alpha 40 out of 255.
        Drawable lineTop = findViewById(R.id.button_service_detail_guide).getBackground();
        Drawable lineBottom = findViewById(R.id.button_service_detail_merchant_list).getBackground();
        lineTop.setAlpha(40);
        lineBottom.setAlpha(40);

        userGuide = (RelativeLayout) findViewById(R.id.button_service_detail_guide);
        userGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(EticketDetailActivity.this,ServiceGuideActivity.class);
                // The help URL is read at click time under the extra key "user_guide_url".
                intent.putExtra("user_guide_url", spService.getHelpUrl());

                startActivity(intent);
            }
        });

        merchantList = (RelativeLayout) findViewById(R.id.button_service_detail_merchant_list);
        merchantList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(EticketDetailActivity.this,MerchantListActivity.class);
                // The merchant list screen receives only the service id, under its own extra key.
                intent.putExtra("service_detail_merchant_list_service_id", spService.getServiceId());

                startActivity(intent);
            }
        });

        mCarouselContainer = (LinearLayout)findViewById(R.id.carousel);
    }
    
    public void showDetailView() {
        // Showing the more button makes the popup, and with it the delete action, reachable.
        titleBarView.showMore(true);
        imageLoader.displayImage(spService.getAppDetailImageUrl(), detailImageView);

        // The guide row is made visible only when the help URL is non-null and non-empty;
        // otherwise it keeps the visibility set in the layout.
        if(spService.getHelpUrl() != null && !spService.getHelpUrl().isEmpty()){
            userGuide.setVisibility(View.VISIBLE);
        }

    }

    // Removes the service locally after a successful OTA deletion and resyncs the inbox
    private void hadleOtaResult(String serviceId, int resultFlag) {
            // Any nonzero flag does nothing here.
            if (resultFlag == 0) {
                spServiceManager.deleteSpservice(serviceId);
                walletManager.syncInbox(syncDataListener);
            } 
    }
    
    /**
     * Every outcome, success or failure, dismisses the progress dialog and goes home, so the
     * screen is left whatever the sync result.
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
     * Broadcasts "applyAppletFromUP" first, then opens MainActivity with an action that tells it
     * which kind of card was deleted, then finishes.
     */
    public void displayHome() {
        Intent intent_home = new Intent();
        intent_home.setAction("applyAppletFromUP");
        sendBroadcast(intent_home);
        Intent intent1 = new Intent(EticketDetailActivity.this, MainActivity.class);
        // Lists the user's services with "ALL" and 3 to decide between the main-card and
        // normal-card actions.
        List<SpService> spList = application.getSpServiceManager().getMySpAppList(
                "ALL", (byte) 3);
        boolean isPaymentCard = false;
        if (spList != null && spList.size() != 0) {
            // The loop variable shadows the spService field; inside the loop it is the listed
            // service.
            for (SpService spService : spList) {
                // For example, if one listed service is in state 16 with category "payments"
                // (compared case-insensitively) and getMainApp returns null, the action is
                // sp_delete_main_card. A null or empty list, or no such service, gives
                // sp_delete_normal_card.
                if (spService.getServiceSubscriptionState() == 16
                        && spService.getServiceCategoryId().equalsIgnoreCase("Payments")) {
                    isPaymentCard = true;
                    break;
                }
            }
            if (isPaymentCard && (spServiceManager.getMainApp() == null)) {
                intent1.setAction("cn.sysavex.wallet.sp_delete_main_card");
            } else {
                intent1.setAction("cn.sysavex.wallet.sp_delete_normal_card");
            }
        } else {
            intent1.setAction("cn.sysavex.wallet.sp_delete_normal_card");
        }
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward and removes the
        // activities above it instead of creating a new instance.
        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent1);
        finish();
    }

    /**
     * Looks up the service by id with searchMySpApp and 11; the result becomes spService in
     * onCreate.
     */
    private SpService getSpServiceDetail(String serviceId) {
        return application.getSpServiceManager().searchMySpApp(serviceId, 11);
    }
    
    private void showServiceDetail(SpService spService) {
        String data = spService.getServiceDesc();
        String base64 = null;
        // The HTML is sent to loadData as Base64 of its UTF-8 bytes, so characters such as # or %
        // and non-ASCII text are not read as URL syntax.
        try {
             base64 = Base64.encodeToString(data.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        
        // The MIME type names utf-8, so the decoded bytes are read as UTF-8.
        webviewDescription.loadData(base64, "text/html; charset=utf-8", "base64");
        callCenter.setText(getString(R.string.call_center) + "  " + spService.getCallCenterTel());
        mTopUp.setText("充值及管理");
        mTopUp.setVisibility(View.VISIBLE);
        // The three null parameters are not used by doInBackground, which reads serviceId from the
        // activity.
        new GetDetailTast().execute(new String[] {
                null, null, null
        });
        dismissProgressDialog();
    }
    
    /**
     * Loads the service's events off the UI thread and rebuilds the image carousel from them.
     */
    private class GetDetailTast extends AsyncTask<String, String, String> {
        private final List<Event> loadedEvents = new ArrayList<Event>();
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(EticketDetailActivity.this,
                    getString(R.string.progress_loading));
            // The old carousel items and events are cleared before loading, so items from the last
            // run do not stay while the new list loads.
            mCarouselContainer.removeAllViews();
            eventList.clear();
        }
        
        @Override
        protected String doInBackground(String... params) {
            try {
                // Any exception from the lookup is caught and logged, which leaves loadedEvents
                // empty and the carousel blank.
                eventListResult = spServiceManager.getServiceDetailNewEvent(serviceId);
                // Events are taken only when a result exists and its code is 0; any other code
                // also leaves the list empty.
                if (eventListResult != null && eventListResult.getResult().getCode() == 0) {
                    loadedEvents.addAll(eventListResult.getEvent());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The return value is not used by onPostExecute.
            return null;
        }
        
        @Override
        protected void onPostExecute(String result) {
            // The background thread fills only this task's list; the shared list is refilled from it
            // here on the UI thread.
            mCarouselContainer.removeAllViews();
            eventList.clear();
            eventList.addAll(loadedEvents);
            if (eventList != null && eventList.size() > 0) {
                for (int i = 0; i < eventList.size(); i++) {
                    ImageView imageItem = new ImageView(EticketDetailActivity.this);
                    // The final local lets each click listener capture its own item's event rather
                    // than the loop index.
                    final Event eventItem = eventList.get(i);
                    imageLoader.displayImage(eventItem.getIconImageUrl(), imageItem);
                    // Each image is a square of imageWidth pixels with a 5 dp right margin, for
                    // example 308 px with 15 px at 480 dpi.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, imageWidth);
                    params.setMargins(0, 0, convertDpToPixel(5), 0);
                    imageItem.setLayoutParams(params);
                    imageItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                
                            String enentId = eventItem.getEventId();
                            String eventName = eventItem.getEventName();
                            String provinceCd = eventItem.getProvinceCd();
                            
                            Intent intent = new Intent(EticketDetailActivity.this,
                                    EventDetailActivity.class);
                            // The event screen gets the event id, the name, and the province code
                            // under the "event_regname" key.
                            intent.putExtra("event_id", enentId);
                            intent.putExtra("event_name", eventName);
                            intent.putExtra("event_regname", provinceCd);
                            
                            EticketDetailActivity.this.startActivity(intent);
                        }
                    });
                    mCarouselContainer.addView(imageItem);
                }
            }
            dismissProgressDialog();
        }
    }
    
    @Override
    public void onBackClicked() {
        // Returns the service id to the caller with RESULT_OK, the same as the back key.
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
        // The popup is anchored to the pressed view.
        titlePopup.show(v);
    }

    @Override
    public LayoutInflater getInflater() {
        // The dialog fragments below inflate their layouts through this inflater.
        return application.getInflater();
    }

    @Override
    public void onRegionClicked(View v) {
    }
    
    @Override
    public void onRefreshClicked(View v) {
    }

    private void initPopUpView() {
        titlePopup = new TitlePopup(this, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The popup has one action, at position 0, which onItemClick maps to deletion.
        titlePopup.addAction(new ActionItem(this, getString(R.string.service_detail_popup_delete),
                R.drawable.delete_icon));
        titlePopup.setItemOnClickListener(this);
    }
    
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A fast second tap is ignored, so doTopUp does not start twice.
            if (Utils.isFastDoubleClick()) {
                return;
            }
            switch (v.getId()) {
                case R.id.button_service_detail_top_up:
                    doTopUp();
                    break;
                
                default:
                    break;
            }
        }
    };
    
    /**
     * Holds the most recent InfoDialogFragment so that doPositiveClick can dismiss it, since the
     * fragment's own OK button does not.
     */
    private DialogFragment infoDialog;

    /**
     * Holds the most recent confirmation dialog shown by showDeleteInfoDialog.
     */
    DialogFragment deleteInfoDialog;
    
    /**
     * Listener for the one-button notice, whose positive button acts on the flags set by
     * showNoticeOneBtnDialog.
     */
    private NoticeDialogListener noticeDialogListener = new NoticeDialogListener() {
        @Override
        public void onNegativeClick() {
        }

        @Override
        public void onPositiveClick() {
            if (noticeOneBtnDialog != null) {
                noticeOneBtnDialog.dismiss();
            }

            // Each flag is reset before it is acted on, so the next notice starts from the values
            // its own show call sets.
            if (isNeedKillProcess) {
                isNeedKillProcess = false;
                // Ends the whole application process, not only this activity.
                android.os.Process.killProcess(android.os.Process.myPid());
            } else {
                if (isNeedFinish) {
                    isNeedFinish = false;
                    finish();
                }
            }
        }
    };

    /**
     * Called by InfoDialogFragment's OK button with the flag and id it was created with.
     */
    final void doPositiveClick(int Flag, String applicationId) {
        if (infoDialog != null) {
            infoDialog.dismiss();
        }
        // Flag 0 runs the local delete and sync. The OTA failure flags -1, -2, -4 and -5 leave for
        // MainActivity with the normal-card action. Any other flag stops after the dismissal.
        if (Flag == 0) {
            hadleOtaResult(applicationId,Flag);
        } else {
            if (Flag == -1 || Flag == -2 || Flag == -4 || Flag == -5) {
                Intent intent_home = new Intent();
                intent_home.setAction("applyAppletFromUP");
                sendBroadcast(intent_home);
                Intent intent1 = new Intent(EticketDetailActivity.this, MainActivity.class);
                intent1.setAction("cn.sysavex.wallet.sp_delete_normal_card");
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent1);
                Log.d(TAG, "离开时的状态>>>>>>" + spService.getAppState());
                finish();
            }
        }
    }
    
    /**
     * Three routes: a registered service with its own app opens that app's deletion activity; a
     * registered service without one opens a plugin class from this APK; a service needing no
     * registration shows the confirmation dialog, which calls onActivityResultOK directly.
     */
    private void doDeletePositiveClick() {
        if(spService.getRegistrationNeedYn().equalsIgnoreCase("Y")) {
            if (spService != null && spService.getSpDeviceAppUseYn().equals("Y")) {
                Log.e(TAG,"go delete");
                try {
                    
                    Intent i = new Intent();     
                    // The target activity is the package name plus ".DeleteProvisionActivity"; for
                    // example, package "a.b" gives "a.b.DeleteProvisionActivity" in package "a.b".
                    ComponentName component = new ComponentName(        
                      spService.getAppPackageName(),
                      spService.getAppPackageName() + ".DeleteProvisionActivity");
                    i.setComponent(component);                                                            
                    i.putExtra("AppID",spService.getServiceId());
                    i.putExtra("AID", spService.getAppletAid());
                    // The result comes back to onActivityResult under DELETE_REQUEST_CODE.
                    startActivityForResult(i, DELETE_REQUEST_CODE);

                } catch (ActivityNotFoundException e1) {
                    // Reached when no activity matches the component; flag 999 means the info
                    // dialog's OK only closes it.
                    showInfoDialog(R.string.can_not_find, 999, "");
                    e1.printStackTrace();
                } 
            } else {
                Class<?> pluginClass;
                try {
                    // The same naming rule is applied to a class inside this APK, found by
                    // reflection.
                    pluginClass = Class.forName(spService.getAppPackageName()+".DeleteProvisionActivity");
                } catch (ClassNotFoundException e) {
                    showInfoDialog(R.string.can_not_find_plugin, 999, "");
                    e.printStackTrace();
                    // Returns so that no intent is built without a class.
                    return;
                }
                Intent intent = new Intent (this, pluginClass);
                intent.putExtra("AppID",spService.getServiceId());
                intent.putExtra("AID", spService.getAppletAid());
                Log.d(TAG, "传递的AppID"+spService.getServiceId());
                Log.d(TAG, "传递的AID"+spService.getAppletAid());
                startActivityForResult(intent, DELETE_REQUEST_CODE);
            }
                                 
        }else {
          Log.d(TAG, "donot need Registration>>>>");
          showDeleteInfoDialog(R.string.service_detail_delete_info);
        }
    }
    
    /**
     * The progress dialog shown here is dismissed by the receiver when an install broadcast
     * arrives, or right away if the disk is not ready.
     */
    private void InstallUpdateApp() {
        try {
            showProgressDialog(this, getString(R.string.progress_downloading));
            // Requests download and install of the service's app from its download URL, tagged
            // with serviceId.
            walletManager.requestInstallUpdateApp(this,spService.getAppDownloadUrl(), serviceId);
        } catch (DiskNotReadyException e) {
            dismissProgressDialog();
            // This notice finishes the activity when its button is pressed.
            showNoticeOneBtnDialog(getString(R.string.no_sdkard), true, false);
            e.printStackTrace();
        }
        
    }
    
    private void doTopUp() {
        // The applet AID is stored in the application before any route runs, the plugin route
        // included.
        application.setAid(HexString.hexStringToBytes(spService.getAppletAid()));
        // Services with their own app go through the update check and a launch; the others go to
        // the plugin route at the end.
        if (spService != null && spService.getSpDeviceAppUseYn().equals("Y")) {
            // For this one AID the installed package must also request the wallet permission named
            // below; if it does not, or the package is not installed, a download is offered
            // instead.
            if (spService.getAppletAid().equals("F0000000000191452F020E0100000081")) { //Qunar
                PackageInfo packageInfo;
                try {
                    // GET_PERMISSIONS fills requestedPermissions, which stays null when the
                    // package requests none.
                    packageInfo = getPackageManager().getPackageInfo(spService.getAppPackageName(), PackageManager.GET_PERMISSIONS);
                    boolean hasPermission = false;
                    if (packageInfo.requestedPermissions != null) {
                        for (String permission : packageInfo.requestedPermissions) {
                            Log.d(TAG, "QuNar>>Permission>>>>>>:" + permission);
                            if (permission .equals("cn.sysavex.wallet.WalLetPermiSiOn") ) {
                                hasPermission = true;
                                break;
                            }
                        }
                    }
                    if (hasPermission) {
                        // A mandatory update sets a flag whose negative button only closes the
                        // dialog; an optional update's negative button launches the installed app
                        // anyway.
                        if (isNeedUpgrade(spService.getAppPackageName(),spService.getAppVersionName())) {
                            if (spService.getUpdateMandatoryYn().equals("Y")) {
                                   showNoticeUpdateDialog(getString(R.string.dialog_button_name_confirm), getString(R.string.dialog_button_name_remove), spService.getAppVersionName(),spService.getAppversionDesc(), Variables.FLAG_MANDATORY_UPDATE_TOPUP_APP);
                            } else {
                                   showNoticeUpdateDialog(getString(R.string.dialog_button_name_confirm), getString(R.string.dialog_button_name_remove), spService.getAppVersionName(),spService.getAppversionDesc(), Variables.FLAG_OPTIONAL_UPDATE_TOPUP_APP);
                            }
                        } else {
                            excuteApp(".MainActivity");
                        }
                    } else {
                        Log.d(TAG, "permission not matched>>>>>>");
                        showNoticeTwoBtnDialog(getString(R.string.dialog_button_name_confirm), getString(R.string.dialog_button_name_remove), "", getString(R.string.dialog_content_3), FLAG_OPTIONAL_DOWN_SP_APP);    
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    showNoticeTwoBtnDialog(getString(R.string.dialog_button_name_confirm), getString(R.string.dialog_button_name_remove), "", getString(R.string.dialog_content_3), FLAG_OPTIONAL_DOWN_SP_APP);
                }
                
            } else {
                // Other services with their own app get the same update check without the
                // permission check.
                if (isNeedUpgrade(spService.getAppPackageName(),spService.getAppVersionName())) {
                    if (spService.getUpdateMandatoryYn().equals("Y")) {
                        showNoticeUpdateDialog(getString(R.string.dialog_button_name_confirm),getString(R.string.dialog_button_name_remove), spService.getAppVersionName(),spService.getAppversionDesc(), Variables.FLAG_MANDATORY_UPDATE_TOPUP_APP);
                    } else {
                        showNoticeUpdateDialog(getString(R.string.dialog_button_name_confirm), getString(R.string.dialog_button_name_remove), spService.getAppVersionName(),spService.getAppversionDesc(), Variables.FLAG_OPTIONAL_UPDATE_TOPUP_APP);
                    }
                } else {
                    excuteApp(".MainActivity");
                }
            }
        } else {
            // Plugin path: the activity class must exist in this APK. If it does not, an info
            // dialog with flag 999 is shown, whose OK only closes it.
            Class<?> pluginClass;
            try {
                pluginClass = Class.forName(spService.getAppPackageName()+".MainActivity");
            } catch (ClassNotFoundException e) {
                showInfoDialog(R.string.can_not_find_plugin, 999, "");
                return;
            }
            // Before the plugin starts, the same "applyAppletFromUP" broadcast is sent as on the
            // way home, and the plugin receives the service id and AID.
            Intent intent_home = new Intent();
            intent_home.setAction("applyAppletFromUP");
            sendBroadcast(intent_home);
            Intent intent1 = new Intent(EticketDetailActivity.this,pluginClass);
            intent1.putExtra("AppID",spService.getServiceId());
            Log.d(TAG, "AppID>>>>>>>>>>>>>>>>>>"+spService.getServiceId());
            intent1.putExtra("AID", spService.getAppletAid());
            startActivity(intent1);
        }
    }
    
    /**
     * If the app is not installed, the user is offered a download. If it is not registered, a
     * notice (flag 999) says the plugin was not found.
     */
    private void excuteApp(String activityName) {
        try {
            // The activity name is passed as a suffix such as ".MainActivity".
            walletManager.executeApp(spService, activityName);
        } catch (SpNotInstalledException e) {
            showNoticeTwoBtnDialog(getString(R.string.dialog_button_name_confirm), getString(R.string.dialog_button_name_remove), "", getString(R.string.dialog_content_3), FLAG_OPTIONAL_DOWN_SP_APP);
            e.printStackTrace();
        } catch (SpNotRegisteredException e) {
            showInfoDialog(R.string.can_not_find_plugin, 999, "");
            e.printStackTrace();
        }
    }

    /**
     * Reacts to the framework's install broadcasts for this screen's service.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The progress dialog is dismissed for every broadcast received, even one for another
            // service.
            dismissProgressDialog();
            String actionName = intent.getAction();
            String packageName = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_PACKACE_NAME");
            String serviceId = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_APP_ID");
            Log.d(TAG,"actionName>>>>>>>>>>>>"+ actionName + ">>"+ "packageName>>>>>>>>>>>>" + packageName );
            Log.d(TAG,"spServiceID>>>>>>" +spService.getServiceId());
            // A broadcast counts as this service's when either the package name or the service id
            // matches.
            if (((packageName != null && packageName.equals(spService
                    .getAppPackageName())) ||
                    (serviceId != null && serviceId.equals(spService.getServiceId())))) {
                // A "success" result offers to launch the app; any other result, a missing one
                // included, shows a notice that finishes the activity on OK.
                if (actionName.equals("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION")) {
                    String result = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT");
                    if (result != null && result.equals("success")) {
                        Log.d(TAG, "receiver>>>>success");
                        showNoticeTwoBtnDialog(getString(R.string.dialog_button_name_confirm), getString(R.string.dialog_button_name_remove), "", getString(R.string.dialog_content_5), FLAG_OPTIONAL_EXCUTE_APP);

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
    
    /**
     * Shared by the two-button and the update dialogs; each handler dismisses both when present,
     * because it cannot tell which one was pressed.
     */
    private NoticeDialogListener noticeTwoBtnDialogListener = new NoticeDialogListener() {
        @Override
        public void onNegativeClick() {
            if (noticeTwoBtnDialog != null) {
                noticeTwoBtnDialog.dismiss();
            }
            if (noticeUpdateDialog != null) {
                noticeUpdateDialog.dismiss();
            }
            // Only an optional update's negative button does more than close: it launches the
            // installed version; a mandatory update's negative button just cancels.
            switch (currentDialgFlag) {
                case Variables.FLAG_OPTIONAL_UPDATE_TOPUP_APP:
                    excuteApp(".MainActivity");
                    break;
                default:
                    break;
            }

        }

        @Override
        public void onPositiveClick() {
            if (noticeTwoBtnDialog != null) {
                noticeTwoBtnDialog.dismiss();
            }
            if (noticeUpdateDialog != null) {
                noticeUpdateDialog.dismiss();
            }
            // For example, an optional update dialog's confirm downloads the new version, while a
            // launch offer (flag 2) opens the app.
            switch (currentDialgFlag) {
                case FLAG_OPTIONAL_DOWN_SP_APP:
                    InstallUpdateApp();
                    break;
                case FLAG_OPTIONAL_EXCUTE_APP:
                    excuteApp(".MainActivity");
                    break;
                case Variables.FLAG_MANDATORY_UPDATE_TOPUP_APP:
                    InstallUpdateApp();
                    break;
                case Variables.FLAG_OPTIONAL_UPDATE_TOPUP_APP:
                    InstallUpdateApp();
                    break;
                default:
                    break;
            }
        }
    };
    
    private void showNoticeUpdateDialog(String btn1, String btn2, String title, String content, int flag){
        // Nothing is shown while finishing. The flag is stored before the dialog is added, and the
        // dialog cannot be cancelled, so a button always runs the listener.
        if (!isFinishing()) {
            currentDialgFlag = flag;
            noticeUpdateDialog=  Dialogs.NoticeUpdateDialog.newInstance(btn1, btn2,  title,  content);
            noticeUpdateDialog.setNoticeDialogListener(noticeTwoBtnDialogListener);
            noticeUpdateDialog.setCancelable(false);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(noticeUpdateDialog, "INFO_DIALOG_TAG");
            // commitAllowingStateLoss lets the dialog be added after the state is saved, for
            // example from the receiver, without an IllegalStateException.
            fragmentTransaction.commitAllowingStateLoss();
    
    
        }
    }
    
    private void showInfoDialog(int msg, int flag, String applicationId) {
        // Unlike the other show methods, this one also checks that the fragment manager has not
        // been destroyed before adding the dialog.
        if (!isFinishing() && !getSupportFragmentManager().isDestroyed()) {
            infoDialog = InfoDialogFragment.newInstance(msg, flag, applicationId);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(infoDialog, "INFO_DIALOG_TAG");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }
    
    private void showDeleteInfoDialog(int msg) {
        if (!isFinishing()) {
            // All these dialogs are added under the same "INFO_DIALOG_TAG" tag.
            deleteInfoDialog = DeleteInfoDialogFragment.newInstance(msg);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(deleteInfoDialog, "INFO_DIALOG_TAG");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }
    
    private void showNoticeTwoBtnDialog(String btn1, String btn2, String title, String content, int flag){
        if (!isFinishing()) {
            currentDialgFlag = flag;
            noticeTwoBtnDialog=  Dialogs.NoticeTwoBtnDialog.newInstance(btn1, btn2,  title,  content);
            noticeTwoBtnDialog.setNoticeDialogListener(noticeTwoBtnDialogListener);
            noticeTwoBtnDialog.setCancelable(false);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(noticeTwoBtnDialog, "INFO_DIALOG_TAG");
            fragmentTransaction.commitAllowingStateLoss();
    
    
        }
    }
    
    private void showNoticeOneBtnDialog(String msg, boolean isFinish, boolean isKillProcess){
        if (!isFinishing()) {
            // The flags are set before the dialog is shown, so noticeDialogListener reads the
            // values for this notice.
            isNeedFinish = isFinish;
            isNeedKillProcess = isKillProcess;
            noticeOneBtnDialog=  Dialogs.NoticeOneBtnDialog.newInstance(getString(R.string.dialog_button_name_confirm), "", msg);
            noticeOneBtnDialog.setNoticeDialogListener(noticeDialogListener);
            noticeOneBtnDialog.setCancelable(false);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(noticeOneBtnDialog, "INFO_DIALOG_TAG");
            fragmentTransaction.commitAllowingStateLoss();
    
    
        }
    }

    @Override
    public void onItemClick(ActionItem item, int position) {
        // Position 0 is the popup's only item, the delete action.
        switch (position) {
            case 0:
                // The applet AID is stored before the deletion route runs, as it is for top-up.
                application.setAid(HexString.hexStringToBytes(spService.getAppletAid()));
                doDeletePositiveClick();
                break;
            default:
                break;
        }
    }
    
    /**
     * Asks the user to confirm deleting a service that needs no registration.
     */
    public static class DeleteInfoDialogFragment extends DialogFragment {
        
        public static DeleteInfoDialogFragment newInstance(int msg) {
            DeleteInfoDialogFragment frag = new DeleteInfoDialogFragment();
            Bundle args = new Bundle();
            // The message resource id is kept in the fragment's arguments, so it is still there if
            // the fragment is recreated.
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
            // The host is cast to BaseActivity only to reach its inflater; the OK button below
            // also needs the host to implement DeleteInfoHost.
            View view = ((BaseActivity) getActivity()).getInflater().inflate(
                    R.layout.dialog_notice_with_two_button, null);
            TextView dialogContent = (TextView) view.findViewById(R.id.dialog_content);
            dialogContent.setText(msg);
            Button dialogOK = (Button) view.findViewById(R.id.button_dialog_update_ok);
            Button dialogCancel = (Button) view.findViewById(R.id.button_dialog_cancel);
            dialogOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the host starts the deletion.
                    dismiss();
                    ((DeleteInfoHost) getActivity()).onActivityResultOK();
                }
            });
            dialogCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            // The builder is given no buttons; the shown dialog's content is replaced by the
            // inflated layout, which has its own OK and cancel buttons.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            AlertDialog dialog = builder.create();
            dialog.show();
            dialog.setContentView(view);
            return dialog;
        }
    }
    
    /**
     * One-button info dialog whose OK button passes its stored flag and service id back to the
     * host's doPositiveClick.
     */
    public static class InfoDialogFragment extends DialogFragment {
        
        public static InfoDialogFragment newInstance(int msg, int flag, String applicationId) {
            InfoDialogFragment frag = new InfoDialogFragment();
            Bundle args = new Bundle();
            args.putInt("flag", flag);
            args.putInt("msg", msg);
            args.putString("serviceId", applicationId);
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
            // The host must be an EticketDetailActivity, since both the inflater and the OK
            // handler are taken from it by cast.
            View view = ((EticketDetailActivity) getActivity()).getInflater().inflate(
                    R.layout.dialog_notice_with_one_button, null);
            TextView dialogContent = (TextView) view.findViewById(R.id.dialog_content);
            dialogContent.setText(msg);
            Button dialogOK = (Button) view.findViewById(R.id.button_dialog_ok);
            // OK does not dismiss this fragment itself; doPositiveClick closes it through the
            // infoDialog field.
            dialogOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((EticketDetailActivity) getActivity()).doPositiveClick(flag, serviceId);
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
     * Receives the OTA proxy's result for the terminate request made in callOtaProxy.
     */
    private OtaResponseListener otaResponseListener = new OtaResponseListener() {

        @Override
        public void onReceivedMessage(String arg0, int resultFlag) {
            // The deletion progress dialog is closed for every result, and the zero case opens a
            // new progress step through the inbox sync.
            dismissProgressDialog();
            Log.d(TAG,"onReveivedMessage>>>>>>>>>" + arg0);
            // Results -1, -2, -4 and -5 show the delete-failure info dialog with that result as
            // its flag and the callback's first argument as its id; any other nonzero result only
            // closes the progress dialog.
            switch (resultFlag) {
                case -1:
                    showInfoDialog(R.string.ota_delete_fail, -1, arg0);
                    break;
                case -2:
                    showInfoDialog(R.string.ota_delete_fail, -2, arg0);
                    break;
                case -4:
                    showInfoDialog(R.string.ota_delete_fail, -4, arg0);
                    break;
                case -5:
                    showInfoDialog(R.string.ota_delete_fail, -5, arg0);
                    break;
                case 0:// ota operation ok
                    // Uses the serviceId field rather than the id passed in the callback.
                    hadleOtaResult(serviceId,0);
                    break;
                default:
                    
                    break;
            }
        }

        @Override
        public void onChangedProvisioningStatus(String arg0, int arg1) {
            Log.d(TAG,"OTAPROXY>>onChanged>>>>>>>" + arg0 + "arg1:" + arg1);
            switch (arg1) {
                default: {
                    break;
                }
            }

        }

    };

    /**
     * Converts dp to pixels from the current display density, read fresh on each call; the
     * carousel uses it for its 5 dp margin.
     */
    public int convertDpToPixel(int dp){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // densityDpi / 160f is float division. For example, 480 dpi gives 3.0, so 5 dp is 15 px;
        // 120 dpi gives 0.75, so 5 dp is 3 px after truncation.
        int px = (int) (dp * (displayMetrics.densityDpi / 160f));
        return px;
    }
    
}
