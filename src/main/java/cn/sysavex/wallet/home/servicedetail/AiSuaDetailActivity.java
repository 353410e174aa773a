/*
 * Shows the detail screen of one subscribed service, found by the id passed in the launching
 * intent: its image, an HTML description, the call centre number and a carousel of event icons
 * that a background task loads each time the screen resumes. The management button starts the
 * provider's companion app, first offering install or update dialogs when they are needed. The
 * popup's delete item starts the provider's DeleteProvisionActivity for a result; on success the
 * service's state is changed, the service is removed locally, the inbox is synced and the user is
 * sent back to MainActivity. A broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, handles install results. A single listener serves both the update dialog and the
 * two-button dialog, and currentDialgFlag, set just before either dialog is shown, decides what
 * its buttons do.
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

/**
 * Implementing both listener interfaces lets the title bar send its back, inbox and more clicks
 * here, and lets the popup send its item clicks to onItemClick.
 */
public class AiSuaDetailActivity extends BaseActivity implements TitleBarView.OnTitleBarEventListener, TitlePopup.OnPopupItemOnClickListener
{

    /**
     * onResume divides the screen width by this value to size the square carousel images. A 1080
     * px wide screen gives 1080 / 3.5 = 308.57, cast to 308 px, so three and a half icons fit
     * across.
     */
    private final static float INITIAL_ITEMS_COUNT = 3.5F;
    /**
     * onCreate reads the service id from the intent under this key, and the back key and
     * onBackClicked return it to the caller under the same key.
     */
    public static final String SERVICE_ID = "service_id";
    public static final String SERVICE_DESC = "service_desc";
    public static final String PRIORITY = "priority";
    /**
     * Each instance of this activity keeps the id its own onCreate read from the intent. The event
     * task and the delete flow read this value, not the field on spService.
     */
    private String serviceId;

    public final short MAIN_CARD_PRIORITY = 1;
    public final short VOLATILE_PRIORITY = 0;
    public final short NORMAL_PRIORITY = 100;

    private static final String TAG = "AiSuaDetailActivity";

    /**
     * currentDialgFlag holds this value when excuteApp finds the companion app is not installed,
     * so a positive click runs InstallUpdateApp. It sits in the same switch as the Variables flags
     * and so must differ from all of them, because duplicate case labels do not compile.
     */
    private final int FLAG_OPTIONAL_DOWN_SP_APP = 1;

    /**
     * doDeletePositiveClick passes this code to startActivityForResult, and onActivityResult acts
     * only on this code together with RESULT_OK.
     */
    public static final int DELETE_REQUEST_CODE = 2;
    public static final String DELETE_RESULT = "result";
    /**
     * Only this value in the DELETE_RESULT extra removes the service. Any other value,
     * DELETE_RESULT_FAIL included, leaves it untouched.
     */
    public static final String DELETE_RESULT_SUCCESS = "01";
    public static final String DELETE_RESULT_FAIL = "02";

    /**
     * showNoticeOneBtnDialog sets this and isNeedKillProcess, and the one-button listener reads
     * them when OK is pressed.
     */
    private boolean isNeedFinish = false;
    /**
     * InstallUpdateApp sets this to true. The receiver and onActivityResult clear it. While it is
     * true, onResume skips reloading the detail, so returning from the installer does not start a
     * load.
     */
    private boolean isDownLoading = false;
    private boolean isNeedKillProcess = false;
    /**
     * showNoticeTwoBtnDialog and showNoticeUpdateDialog write this, and noticeTwoBtnDialogListener
     * switches on it.
     */
    private int currentDialgFlag = 0;
    private WalletManager walletManager;
    private SEManager seManager;
    private SPServiceManager spServiceManager;
    private SettingManager settingManager;
    private TitlePopup titlePopup;
    /**
     * Holds a whole number of cents as decimal digits. onPostExecute divides it by 100, so "1250"
     * is shown as 12.50. An empty string is shown as 0.00, and any other text that is not an
     * integer makes Integer.parseInt throw.
     */
    private String balance = "0";
    private String cardNumber = "";

    private ImageView detailImageView;
    private Button serviceManagementBtn;

    private TextView cardNumberTextView;
    private TextView balanceTextView;
    private ImageLoader imageLoader;
    private SpService spService;
    private WebView webviewDescription;
    private TextView callCenter;
    private RelativeLayout userGuide;
    private RelativeLayout merchantList;
    private TitleBarView titleBarView;
    private Dialogs.NoticeOneBtnDialog noticeOneBtnDialog;
    private Dialogs.NoticeUpdateDialog noticeUpdateDialog;
    private Dialogs.NoticeTwoBtnDialog noticeTwoBtnDialog;
    private LinearLayout mCarouselContainer;
    /**
     * serviceManage sets this to CLICKED_BTN_TOPUP. After a successful install the receiver offers
     * to launch the app only when this value is set.
     */
    private int clickedBtn = 0;
    /**
     * Written only on the UI thread, in onPreExecute and onPostExecute. The background thread
     * fills each task's own loadedEvents and never this list.
     */
    private List<Event> eventList = new ArrayList<Event>();;
    private EventListResult eventListResult;
    /**
     * Set in onResume after showServiceDetail starts the task. onPostExecute is posted to the main
     * thread and cannot run until onResume returns, so the width is always computed before the
     * carousel uses it.
     */
    private int imageWidth = 0;
    /**
     * Every callback dismisses the progress dialog and calls displayHome. Whether the inbox sync
     * after a delete succeeds, fails or times out, the user always leaves this screen for
     * MainActivity.
     */
    private SyncDataListener syncDataListener = new SyncDataListener()
    {

        @Override
        public void onFinishedSync()
        {
            dismissProgressDialog();
            displayHome();
        }

        @Override
        public void onNoNetwork()
        {
            dismissProgressDialog();
            displayHome();
        }

        @Override
        public void onNoResponse()
        {
            dismissProgressDialog();
            displayHome();
        }

        @Override
        public void onNoAuthorized()
        {
            dismissProgressDialog();
            displayHome();
        }


		@Override
		public void onSessionTimeOut() {
			dismissProgressDialog();
			displayHome();
			
		}

        @Override
        public void onNoSE()
        {
            dismissProgressDialog();
            displayHome();
        }

        @Override
        public void onFailed(int code, String msg)
        {
            dismissProgressDialog();
            displayHome();
        }

    };

    /**
     * The cancel button of DeleteInfoDialogFragment dismisses whatever this field holds, and
     * doDeletePositiveClick dismisses it before starting the delete activity.
     */
    DialogFragment deleteInfoDialog;
    /**
     * showInfoDialog assigns this and doPositiveClick dismisses it.
     */
    private DialogFragment infoDialog;

    private NoticeDialogListener noticeDialogListener = new NoticeDialogListener()
    {

        @Override
        public void onPositiveClick()
        {
            if (noticeOneBtnDialog != null)
            {
                noticeOneBtnDialog.dismiss();
            }
            // Both flags come from the last showNoticeOneBtnDialog call. Killing the process takes
            // precedence over finishing, and each flag is reset before it is acted on.
            if (isNeedKillProcess)
            {
                isNeedKillProcess = false;
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            else if (isNeedFinish)
            {
                isNeedFinish = false;
                finish();
            }
        }

        @Override
        public void onNegativeClick()
        {
        }

    };

    /**
     * The update dialog and the two-button dialog share this listener. Both dialogs are dismissed
     * because either one may be the one showing.
     */
    private NoticeDialogListener noticeTwoBtnDialogListener = new NoticeDialogListener()
    {

        @Override
        public void onPositiveClick()
        {
            if (noticeTwoBtnDialog != null)
            {
                noticeTwoBtnDialog.dismiss();
            }
            if (noticeUpdateDialog != null)
            {
                noticeUpdateDialog.dismiss();
            }
            switch (currentDialgFlag)
            {
            // All three install-related flags lead to the same download. The FLAG_EXCUTE_TOPUP_APP
            // flag is set only after a successful install, and it launches the provider app's
            // MainActivity.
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

        @Override
        public void onNegativeClick()
        {
            if (noticeTwoBtnDialog != null)
            {
                noticeTwoBtnDialog.dismiss();
            }
            if (noticeUpdateDialog != null)
            {
                noticeUpdateDialog.dismiss();
            }
            switch (currentDialgFlag)
            {
            // Declining an optional update still runs the installed version. For a mandatory
            // update or a declined download the negative button only closes the dialog.
            case Variables.FLAG_OPTIONAL_UPDATE_TOPUP_APP:
                excuteApp(".MainActivity");
                break;
            }
        }
    };

    /**
     * Registered in onCreate for the two install actions. It clears isDownLoading and dismisses
     * the progress dialog for every broadcast, before checking whether the broadcast concerns this
     * screen's service.
     */
    BroadcastReceiver receiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            isDownLoading = false;
            dismissProgressDialog();
            String actionName = intent.getAction();
            String packageName = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_PACKACE_NAME");
            // This local variable shadows the serviceId field and holds the id carried by the
            // broadcast.
            String serviceId = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_APP_ID");
            Log.d(TAG, "actionName>>>>>>>>>>>>" + actionName + ">>packageName>>>>>>>>>>>>" + packageName);
            // The progress dialog is already closed at this point, so a null spService just
            // ignores the broadcast.
            if (spService == null)
            {
                return;
            }
            Log.d(TAG, "spServiceID>>>>>>" + spService.getServiceId());

            // && binds tighter than ||, so the broadcast matches when its package name equals the
            // app package, or when its service id equals the service id.
            if (packageName != null && packageName.equals(spService.getAppPackageName()) || serviceId != null
                    && serviceId.equals(spService.getServiceId()))
            {
                if (actionName.equals("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION"))
                {
                    String result = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT");
                    // A missing result extra counts as a failure here and shows the error dialog,
                    // which finishes the activity on OK because isFinish is true.
                    if (result != null && result.equals("success"))
                    {
                        Log.d(TAG, "receiver>>>>success");
                        if (clickedBtn == Variables.CLICKED_BTN_TOPUP)
                        {
                            showNoticeTwoBtnDialog(getString(R.string.dialog_button_name_confirm), getString(R.string.dialog_button_name_remove), "", getString(R.string.dialog_content_5),
                                    Variables.FLAG_EXCUTE_TOPUP_APP);
                        }
                    }
                    else
                    {
                        showNoticeOneBtnDialog(getString(R.string.dialog_content_4), true, false);
                    }
                }
                else if (actionName.equals("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION"))
                {
                    String result = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT");
                    // For the install action only an explicit "fail" shows the error. Any other
                    // result, or none, changes nothing beyond the dismissed progress dialog.
                    if (result != null && result.equals("fail"))
                    {
                        showNoticeOneBtnDialog(getString(R.string.dialog_content_4), true, false);
                    }

                }

            }

        }
    };

    private OtaResponseListener otaResponseListener = new OtaResponseListener()
    {

        @Override
        public void onReceivedMessage(String serviceId, int resultFlag)
        {
            // Only dismisses the progress dialog and logs. The result flag does not change the
            // outcome here.
            dismissProgressDialog();
            Log.d(TAG, "onReveivedMessage>>>>>>>>>" + serviceId);
            switch (resultFlag)
            {
            default:
                break;
            }

        }

        @Override
        public void onChangedProvisioningStatus(String statusMessage, int percent)
        {

            Log.d(TAG, "OTAPROXY>>onChanged>>>>>>>" + statusMessage + "arg1:" + percent);
            switch (percent)
            {
            default:
                break;
            }

        }

    };

    /**
     * The order matters. init must find the views before the button text is set, the managers must
     * be fetched before getSpServiceDetail and showDetailView use them, and spService may be null
     * when the id is not found, which showDetailView and onPostExecute check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_sua_detail);
        application.addActivity(AiSuaDetailActivity.this);
        init();
        serviceManagementBtn.setText(getString(R.string.manage_aisua));
        String modelName = Utils.getModelName();
        Log.d(TAG, "OMA version>>>>" + modelName);
        serviceManagementBtn.setVisibility(View.VISIBLE);
        walletManager = application.getWalletManager();
        seManager = application.getSEManager();
        settingManager = application.getSettingManager();
        initPopUpView();
        imageLoader = application.getImageLoader();
        spServiceManager = application.getSpServiceManager();
        Intent intent = getIntent();
        serviceId = intent.getStringExtra(SERVICE_ID);
        spService = getSpServiceDetail(serviceId);
        showDetailView();
        setSessionOutListener();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION");
        filter.addAction("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION");
        // Paired with unregisterReceiver in onDestroy, so the receiver is active for the whole
        // life of the activity, including while it is in the background.
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.d(TAG, "onResume>>>>>>");
        // Reloads the events each time the screen comes to the foreground, unless a download is
        // pending. The task runs even when spService is null and then stops after filling the
        // hidden card and balance fields.
        if (!isDownLoading)
        {
            showServiceDetail(spService);
        }
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        imageWidth = (int) (dm.widthPixels / INITIAL_ITEMS_COUNT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cleared for every result, because the installer or delete activity has returned control
        // to this screen.
        isDownLoading = false;
        if (requestCode == DELETE_REQUEST_CODE && resultCode == RESULT_OK)
        {
            // With this request code and RESULT_OK, data and its DELETE_RESULT extra must both be
            // present, or the calls on them throw.
            String result = data.getStringExtra(DELETE_RESULT);
            if (result.equals(DELETE_RESULT_SUCCESS))
            {
                showProgressDialog(this, getString(R.string.progress_deleting));
                // The progress dialog cannot be cancelled. It closes only through
                // syncDataListener, which then leaves the screen.
                mProgressDialog.setCancelable(false);
                // When the deleted service is the stored main app, its setting key is removed so
                // the main app entry does not refer to a deleted service.
                if (spServiceManager.getMainApp() != null && spServiceManager.getMainApp().getServiceId().equals(serviceId))
                {
                    settingManager.remove("MAIN_APP_KEY");
                }
                spService.setServiceSubscriptionState((short) 18);
                int i = spServiceManager.updateAppletState(spService);
                Log.d(TAG, "修改一个状态>>>>>>>>>>>>" + i);
                if (spService.getServiceProviderType() != null && spService.getServiceProviderType().equals("1"))
                {
                    spServiceManager.deleteSpservice(spService.getServiceId());
                    walletManager.syncInbox(syncDataListener);
                }
                else
                {
                    spServiceManager.deleteSpservice(spService.getServiceId());
                    walletManager.syncInbox(syncDataListener);
                }
            }

        }
    }

    private void callOtaProxy(final SpService spService)
    {

        // The listener is registered before the worker thread starts, so callbacks for this
        // request reach otaResponseListener. The request runs on a new thread to keep its network
        // work off the UI thread, and it sends the service id and version with a terminate
        // command.
        OtaProxy.setListener(otaResponseListener);
        new Thread(new Runnable()
        {
            public void run()
            {
                OtaProxy.excute(AiSuaDetailActivity.this, "TerminateService", "", spService.getServiceId(),
                        spService.getServiceVersion(), "0", null,
                        "https://ota.wallet.example:8643/ota/service/seram");
                Log.d(TAG, "OtaProxyParam>>>>>>>>>>>"
                        + "serviceId:" + spService.getServiceId()
                        + ">>serviceVersion:" + spService.getServiceVersion()
                        + "URL:" + "https://ota.wallet.example:8643/ota/service/seram");
            }
        }).start();

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Undoes the registerReceiver call made in onCreate.
        unregisterReceiver(receiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returns the service id from the launching intent as the result, so the caller knows
        // which service was viewed. onBackClicked does the same for the title bar's back button.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            Intent intent = new Intent();
            intent.putExtra(AiSuaDetailActivity.SERVICE_ID, getIntent().getStringExtra(SERVICE_ID));
            setResult(RESULT_OK, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    public int convertDpToPixel(int dp)
    {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The ratio keeps its fraction. 480 dpi gives 3, so 5 dp becomes 15 px; 240
        // dpi gives 1.5.
        float densityRatio = metrics.densityDpi / 160f;
        // The cast truncates toward zero. 5 dp at 240 dpi is 7.5, which becomes 7 px.
        return (int) (dp * densityRatio);
    }

    /**
     * Finds the views and wires their listeners. onCreate calls it before any other method touches
     * these fields.
     */
    private void init()
    {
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
        Drawable Background01 = (findViewById(R.id.button_service_detail_guide)).getBackground();
        Drawable Background02 = (findViewById(R.id.button_service_detail_merchant_list)).getBackground();
        // An alpha of 40 out of 255 leaves the two button backgrounds mostly transparent.
        Background01.setAlpha(40);
        Background02.setAlpha(40);
        userGuide = (RelativeLayout) findViewById(R.id.button_service_detail_guide);
        userGuide.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(AiSuaDetailActivity.this, ServiceGuideActivity.class);
                // spService is read when the view is clicked, not when the listener is created, so
                // the help URL comes from the service loaded in onCreate.
                intent.putExtra("user_guide_url", spService.getHelpUrl());
                startActivity(intent);
            }
        });

        merchantList = (RelativeLayout) findViewById(R.id.button_service_detail_merchant_list);
        merchantList.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(AiSuaDetailActivity.this, MerchantListActivity.class);
                intent.putExtra("service_detail_merchant_list_service_id", spService.getServiceId());
                startActivity(intent);
            }
        });
        mCarouselContainer = (LinearLayout) findViewById(R.id.carousel);
    }

    /**
     * Showing the more button makes the popup, and with it the delete item, reachable. The guide
     * row is made visible only when the help URL is neither null nor empty.
     */
    public void showDetailView()
    {
        titleBarView.showMore(true);
        if (spService != null)
        {
            String appDetailUrl = spService.getAppDetailImageUrl();
            imageLoader.displayImage(appDetailUrl, detailImageView);
            if (null != spService.getHelpUrl() && !"".equals(spService.getHelpUrl()))
            {
                userGuide.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only a result flag of 0 removes the service locally and starts the inbox sync. Any other
     * flag does nothing.
     */
    private void hadleOtaResult(String serviceId, int resultFlag)
    {
        if (resultFlag == 0)
        {
            spServiceManager.deleteSpservice(serviceId);
            walletManager.syncInbox(syncDataListener);
        }

    }

    /**
     * The applyAppletFromUP broadcast lets receivers refresh. The intent from handleDeletedService
     * keeps its action and extras but is redirected to MainActivity. CLEAR_TOP with SINGLE_TOP
     * brings an existing MainActivity forward and delivers the intent to it instead of stacking a
     * new one, and then this screen finishes.
     */
    public void displayHome()
    {

        Intent intent_home = new Intent();
        intent_home.setAction("applyAppletFromUP");
        sendBroadcast(intent_home);
        Intent intent = Utils.handleDeletedService(application, spServiceManager);
        intent.setClass(this, MainActivity.class);
        Log.d(TAG, "action>>>" + intent.getAction());
        Log.d(TAG, "serviceId>>>:" + intent.getStringExtra("serviceId"));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Called from onCreate with the id from the intent. The returned service, which may be null,
     * becomes spService.
     */
    private SpService getSpServiceDetail(String serviceId)
    {
        return application.getSpServiceManager().searchMySpApp(serviceId, 11);
    }

    @SuppressWarnings("unchecked")
	private void showServiceDetail(SpService spService)
    {
    	// The three null parameters are not read. The task loads by the serviceId field.
    	new GetDetailTast().execute(new String[]
    	        {null, null, null});
    }

    /**
     * Each call of showServiceDetail creates a new task with its own loadedEvents list.
     * doInBackground fills only that list, and onPostExecute copies it into the shared eventList
     * on the UI thread.
     */
    private class GetDetailTast extends AsyncTask<String, String, String> {
        private final List<Event> loadedEvents = new ArrayList<Event>();

        @Override
    	protected void onPreExecute(){
            super.onPreExecute();
            showProgressDialog(AiSuaDetailActivity.this, getString(R.string.progress_loading));
            // This runs on the UI thread before doInBackground, so the list and carousel are empty
            // before the results are added.
            mCarouselContainer.removeAllViews();
            eventList.clear();
    			
    	}
    	
    	@Override
    	protected String doInBackground(String... params) {
        // The result is kept in eventListResult, but its events are used only when the result is
        // non-null and its code is 0. Otherwise the carousel stays empty.
        EventListResult loadedResult = spServiceManager.getServiceDetailNewEvent(serviceId);
        eventListResult = loadedResult;
        if (loadedResult != null && loadedResult.getResult().getCode() == 0)
        {
            loadedEvents.addAll(loadedResult.getEvent());
        }
    		return null;
            
    	}
    	
    	@Override
    	protected void onPostExecute(String result) {
            cardNumberTextView.setText(getString(R.string.service_detail_my_card_number) + "  " + cardNumber);
        // The card number and balance are filled in but hidden. INVISIBLE keeps the card number's
        // space in the layout, while GONE removes the balance line completely.
        cardNumberTextView.setVisibility(View.INVISIBLE);
        double mbalance = 0.0;
        if (!balance.equals("")){ 
            mbalance = Integer.parseInt(balance) / 100.0;
        }
        balanceTextView.setText(getString(R.string.service_detail_balance) + "  "
                + String.format("%.2f", mbalance) + getString(R.string.service_detail_yuan));
        balanceTextView.setVisibility(View.GONE);
        // Without a service the description, call centre and carousel stay empty, and only the
        // progress dialog is closed.
        if (spService == null)
        {
            dismissProgressDialog();
            return;
        }
        String data = spService.getServiceDesc();
        
            String base64 = null;
            try {
                // The description is sent as base64 and loadData is told the encoding is "base64",
                // so characters such as '#' or '%' in the HTML reach the WebView without needing
                // percent-encoding. UTF-8 is always supported in Java, so the catch is not reached
                // in practice.
                base64 = Base64.encodeToString(data.getBytes("UTF-8"),
                        Base64.DEFAULT);
            } catch (UnsupportedEncodingException e1) {

                e1.printStackTrace();
            }
        webviewDescription.loadData(base64, "text/html; charset=utf-8", "base64");
        callCenter.setText(getString(R.string.call_center) + "  " + spService.getCallCenterTel());

        // Cleared again here because a task started on an earlier resume may have added icons
        // after onPreExecute ran. The last task to finish decides what is shown.
        mCarouselContainer.removeAllViews();
        eventList.clear();
        eventList.addAll(loadedEvents);
        if (eventList != null && eventList.size() > 0)
        {
            for (int i = 0; i < eventList.size(); i++)
            {
                ImageView imageItem = new ImageView(AiSuaDetailActivity.this);
                final Event eventItem = eventList.get(i);
                imageLoader.displayImage(eventItem.getIconImageUrl(), imageItem);
                // Each icon is a square imageWidth pixels on a side, with a 5 dp gap on its right,
                // converted for the screen density.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageWidth, imageWidth);
                layoutParams.setMargins(0, 0, convertDpToPixel(5), 0);
                imageItem.setLayoutParams(layoutParams);
                imageItem.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        // The event's id, name and province code go to EventDetailActivity. The
                        // province code is sent under the "event_regname" key.
                        String enentId = eventItem.getEventId();
                        String eventName = eventItem.getEventName();
                        String provinceCd = eventItem.getProvinceCd();
                        Intent intent = new Intent(AiSuaDetailActivity.this, EventDetailActivity.class);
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

    @Override
    public void onBackClicked()
    {
        Intent intent = new Intent();
        intent.putExtra(AiSuaDetailActivity.SERVICE_ID, getIntent().getStringExtra(SERVICE_ID));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onInboxClicked()
    {
        Intent intent = new Intent(this, InboxActivity.class);
        startActivity(intent);
    }

    @Override
    public void onRegionClicked(View v)
    {
    }

    @Override
    public void onRefreshClicked(View v)
    {
    }

    @Override
    public void onMoreClicked(View v)
    {
        // Shows the delete popup built in initPopUpView, anchored to the clicked title bar view.
        titlePopup.show(v);
    }

    @Override
    public LayoutInflater getInflater()
    {
        return application.getInflater();
    }

    /**
     * 初始化
     */
    private void initPopUpView()
    {
        // The popup has only the delete item, so that item is at position 0, which onItemClick
        // handles.
        titlePopup = new TitlePopup(this, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titlePopup.addAction(new ActionItem(this, getString(R.string.service_detail_popup_delete), R.drawable.delete_icon));
        titlePopup.setItemOnClickListener(this);
    }

    /**
     * The flag comes from the InfoDialogFragment that was clicked. A flag of 0 removes the service
     * and syncs. The listed negative flags send the user to MainActivity with the
     * sp_delete_normal_card action. Any other flag, such as 999 used for the "can not find"
     * message, only closes the dialog.
     */
    final void doPositiveClick(int flag, String serviceId)
    {
        if (infoDialog != null)
        {
            infoDialog.dismiss();
        }

        if (flag == 0)
        {
            hadleOtaResult(serviceId, flag);
        }

        else if (flag == -1 || flag == -2 || flag == -4 || flag == -5)
        {
            Intent intent_home = new Intent();
            intent_home.setAction("applyAppletFromUP");
            sendBroadcast(intent_home);
            Intent intent = new Intent(this, MainActivity.class);
            intent.setAction("cn.sysavex.wallet.sp_delete_normal_card");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            Log.d(TAG, "离开时的状态>>>>>>" + spService.getAppState());
            finish();
        }
    }

    /**
     * 删除弹框 确定弹框的确定事件
     */
    final void doDeletePositiveClick()
    {
        if (deleteInfoDialog != null)
        {
            deleteInfoDialog.dismiss();
        }
        try
        {

            Intent i = new Intent();
            ComponentName com = new ComponentName(spService.getAppPackageName(), spService.getAppPackageName() + ".DeleteProvisionActivity");
            i.setComponent(com);
            i.putExtra("AppID", spService.getServiceId());
            i.putExtra("AID", spService.getAppletAid());
            startActivityForResult(i, DELETE_REQUEST_CODE);
        }
        catch (ActivityNotFoundException e)
        {
            showInfoDialog(R.string.can_not_find, 999, "");
            e.printStackTrace();
        }
    }

    /**
     * 下载更新
     */
    private void InstallUpdateApp()
    {
        isDownLoading = true;
        try
        {
            showProgressDialog(this, getString(R.string.progress_downloading));
            walletManager.requestInstallUpdateApp(this, spService.getAppDownloadUrl(), serviceId);
        }
        catch (DiskNotReadyException e)
        {
            dismissProgressDialog();
            showNoticeOneBtnDialog(getString(R.string.no_sdkard), true, false);
            e.printStackTrace();
        }
    }

    /**
     * Stores the applet AID in the application first. When the service has a device app ("Y"), the
     * app is updated or launched. Otherwise a MainActivity class in the provider's package is
     * started directly.
     */
    private void serviceManage()
    {
        if (spService == null)
        {
            return;
        }
        application.setAid(HexString.hexStringToBytes(spService.getAppletAid()));
        if (spService != null)
        {
            clickedBtn = Variables.CLICKED_BTN_TOPUP;
            if (spService != null && spService.getSpDeviceAppUseYn().equals("Y"))
            {
                // A mandatory update and an optional update use the same dialog. Only the flag
                // differs, which decides whether declining still runs the current version.
                if (isNeedUpgrade(spService.getAppPackageName(), spService.getAppVersionName()))
                {
                    if (spService.getUpdateMandatoryYn().equals("Y"))
                    {
                        showNoticeUpdateDialog(getString(R.string.dialog_button_name_confirm), getString(R.string.dialog_button_name_remove), spService.getAppVersionName(),
                                spService.getAppversionDesc(), Variables.FLAG_MANDATORY_UPDATE_TOPUP_APP);
                    }
                    else
                    {
                        showNoticeUpdateDialog(getString(R.string.dialog_button_name_confirm), getString(R.string.dialog_button_name_remove), spService.getAppVersionName(),
                                spService.getAppversionDesc(), Variables.FLAG_OPTIONAL_UPDATE_TOPUP_APP);

                    }
                }
                else
                {
                    excuteApp(".MainActivity");

                }

            }
            else
            {
                Class<?> clazz;
                try
                {
                    // Class.forName uses this app's class loader, so this succeeds only when that
                    // class is packaged inside this application. The activity is then started
                    // explicitly, within this app.
                    clazz = Class.forName(spService.getAppPackageName() + ".MainActivity");
                }
                catch (ClassNotFoundException e)
                {
                    showInfoDialog(R.string.can_not_find, 999, "");
                    return;
                }
                Intent intent_home = new Intent();
                intent_home.setAction("applyAppletFromUP");
                sendBroadcast(intent_home);
                Intent intent = new Intent(AiSuaDetailActivity.this, clazz);
                intent.putExtra("AppID", spService.getServiceId());
                Log.d(TAG, "AppID>>>>>>>>>>>>>>>>>>" + spService.getServiceId());
                intent.putExtra("AID", spService.getAppletAid());
                startActivity(intent);

            }
        }
    }

    /**
     * The childActivityName suffix is passed through to executeApp. An app that is not installed
     * leads to an offer to download it, and an app that is not registered leads to the "can not
     * find" dialog.
     */
    private void excuteApp(String childActivityName)
    {

        try
        {
            walletManager.executeApp(spService, childActivityName);
        }
        catch (SpNotInstalledException e)
        {
            showNoticeTwoBtnDialog(getString(R.string.dialog_button_name_confirm), getString(R.string.dialog_button_name_remove), "", getString(R.string.dialog_content_3),
                    FLAG_OPTIONAL_DOWN_SP_APP);
            e.printStackTrace();
        }
        catch (SpNotRegisteredException e)
        {
            showInfoDialog(R.string.can_not_find, 999, "");
            e.printStackTrace();
        }
    }

    /**
     * 显示更新按钮的弹出框
     * 
     * @param btn1
     * @param btn2
     * @param title
     * @param content
     * @param flag
     */
    private void showNoticeUpdateDialog(String btn1, String btn2, String title, String content, int flag)
    {
        // Skipped while the activity is finishing. commitAllowingStateLoss lets the dialog be
        // added even after the state has been saved, for example from the receiver while in the
        // background, but such a dialog is not restored if the activity is recreated.
        if (!isFinishing())
        {
            // The flag is stored before the dialog is shown, because noticeTwoBtnDialogListener
            // reads it when either button is pressed.
            currentDialgFlag = flag;
            noticeUpdateDialog = Dialogs.NoticeUpdateDialog.newInstance(btn1, btn2, title, content);
            noticeUpdateDialog.setNoticeDialogListener(noticeTwoBtnDialogListener);
            noticeUpdateDialog.setCancelable(false);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(noticeUpdateDialog, "INFO_DIALOG_TAG");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    private void showInfoDialog(int msgId, int flag, String serviceId)
    {
        if (!isFinishing())
        {
            // The message id, flag and service id travel in the fragment's arguments, so they are
            // still available to onCreateDialog after the fragment is recreated.
            infoDialog = InfoDialogFragment.newInstance(msgId, flag, serviceId);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(infoDialog, "INFO_DIALOG_TAG");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * 显示两个按钮的提示框
     * 
     * @param msg1
     * @param msg2
     * @param title
     * @param content
     * @param flag
     */
    private void showNoticeTwoBtnDialog(String msg1, String msg2, String title, String content, int flag)
    {
        if (!isFinishing())
        {
            this.currentDialgFlag = flag;
            noticeTwoBtnDialog = Dialogs.NoticeTwoBtnDialog.newInstance(msg1, msg2, title, content);
            noticeTwoBtnDialog.setNoticeDialogListener(noticeTwoBtnDialogListener);
            noticeTwoBtnDialog.setCancelable(false);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(noticeTwoBtnDialog, "INFO_DIALOG_TAG");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * 显示提示框
     * 
     * @param msg
     * @param isFinish
     * @param isKillProcess
     */
    private void showNoticeOneBtnDialog(String msg, boolean isFinish, boolean isKillProcess)
    {
        if (!isFinishing())
        {
            // These flags apply to the dialog being shown now and replace the values from any
            // earlier one-button dialog.
            isNeedFinish = isFinish;
            isNeedKillProcess = isKillProcess;
            noticeOneBtnDialog = Dialogs.NoticeOneBtnDialog.newInstance(getString(R.string.dialog_button_name_confirm), "", msg);
            noticeOneBtnDialog.setNoticeDialogListener(noticeDialogListener);
            noticeOneBtnDialog.setCancelable(false);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(noticeOneBtnDialog, "INFO_DIALOG_TAG");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onItemClick(ActionItem item, int position)
    {
        if (spService == null)
        {
            return;
        }
        switch (position)
        {
        case 0:
            // Stores the AID and then starts the delete activity directly, without a confirmation
            // dialog.
            application.setAid(HexString.hexStringToBytes(spService.getAppletAid()));
            doDeletePositiveClick();
            break;

        default:
            break;
        }
    }

    /**
     * 弹出框
     * 
     */
    public static class InfoDialogFragment extends DialogFragment
    {

        public static InfoDialogFragment newInstance(int msg, int flag, String serviceId)
        {
            InfoDialogFragment frag = new InfoDialogFragment();
            Bundle args = new Bundle();
            args.putInt("flag", flag);
            args.putInt("msg", msg);
            args.putString("serviceId", serviceId);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public void onDismiss(DialogInterface dialog)
        {
            super.onDismiss(dialog);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            int msg = getArguments().getInt("msg");
            final int flag = getArguments().getInt("flag");
            final String serviceId = getArguments().getString("serviceId");
            // The cast requires the host activity to be an AiSuaDetailActivity, both for the
            // inflater here and for the click handler below.
            View view = ((AiSuaDetailActivity) getActivity()).getInflater().inflate(R.layout.dialog_notice_with_one_button, null);
            TextView dialogContent = (TextView) view.findViewById(R.id.dialog_content);
            dialogContent.setText(msg);
            Button dialogOK = (Button) view.findViewById(R.id.button_dialog_ok);

            dialogOK.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    ((AiSuaDetailActivity) getActivity()).doPositiveClick(flag, serviceId);
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            AlertDialog dialog = builder.create();
            // setContentView is called after show, once the dialog window exists, so the inflated
            // layout replaces the dialog's default content.
            dialog.show();
            dialog.setContentView(view);
            return dialog;
        }
    }

    /**
     * 删除的弹出框
     * 
     */
    public static class DeleteInfoDialogFragment extends DialogFragment
    {
        public static DeleteInfoDialogFragment newInstance(int msg)
        {
            DeleteInfoDialogFragment frag = new DeleteInfoDialogFragment();
            Bundle args = new Bundle();
            args.putInt("msg", msg);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public void onDismiss(DialogInterface dialog)
        {
            super.onDismiss(dialog);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            int msg = getArguments().getInt("msg");
            View view = ((AiSuaDetailActivity) getActivity()).getInflater().inflate(R.layout.dialog_notice_with_two_button, null);
            TextView dialogContent = (TextView) view.findViewById(R.id.dialog_content);
            dialogContent.setText(msg);
            Button dialogOK = (Button) view.findViewById(R.id.button_dialog_update_ok);
            Button dialogCancel = (Button) view.findViewById(R.id.button_dialog_cancel);

            dialogOK.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    ((AiSuaDetailActivity) getActivity()).doDeletePositiveClick();
                }
            });

            dialogCancel.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    if (((AiSuaDetailActivity) getActivity()).deleteInfoDialog != null)
                    {
                        ((AiSuaDetailActivity) getActivity()).deleteInfoDialog.dismiss();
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

    private View.OnClickListener onClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // Taps that come too quickly after the previous one are dropped, so serviceManage
            // cannot start two launches or dialogs at once.
            if (Utils.isFastDoubleClick())
                return;
            switch (v.getId())
            {
            // Only the management button is given this listener, in init.
            case R.id.button_service_detail_top_up:
                serviceManage();

                break;
            }
        }
    };

}
