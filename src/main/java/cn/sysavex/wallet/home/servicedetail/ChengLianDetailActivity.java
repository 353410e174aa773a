/*
 * Shows one wallet service's detail screen: its card number and balance read from the secure
 * element, an HTML description, a call-center number and a row of event images, and it launches,
 * installs or updates the service's companion app. onCreate looks up the SpService for the id in
 * the intent, and each onResume reloads the details through GetDetailTast unless an install is
 * running. Deleting goes from the popup item to the service package's DeleteProvisionActivity,
 * then onActivityResult, CRS deactivation, an OTA terminate request, local removal, an inbox sync
 * and finally displayHome. The shared fields currentDialgFlag, isNeedFinish and isNeedKillProcess
 * carry what a dialog's buttons must do once pressed.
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

public class ChengLianDetailActivity extends BaseActivity implements
        TitleBarView.OnTitleBarEventListener, TitlePopup.OnPopupItemOnClickListener {
    public final short MAIN_CARD_PRIORITY = 1;
    public final short VOLATILE_PRIORITY = 0;
    public final short NORMAL_PRIORITY = 100;
    /**
     * Same value as the literal flag 1 that excuteApp passes when the app is not installed, so
     * confirming that dialog reaches InstallUpdateApp through noticeTwoBtnDialogListener.
     */
    private final int FLAG_OPTIONAL_DOWN_SP_APP = 1;
    /**
     * Divisor for the carousel image width in onResume, so that three and a half square images
     * span the screen width.
     */
    private static final float INITIAL_ITEMS_COUNT = 3.5f;

    private static final String TAG = "ChengLianDetailActivity";
    public static final String SERVICE_ID = "service_id";
    public static final String SERVICE_DESC = "service_desc";
    public static final String PRIORITY = "priority";
    /**
     * Request code for DeleteProvisionActivity; onActivityResult acts only on this code combined
     * with RESULT_OK.
     */
    public static final int DELETE_REQUEST_CODE = 2;
    public static final String DELETE_RESULT = "result";
    /**
     * Only "01" starts the local deletion; "02" or any other value leaves the screen as it is.
     */
    public static final String DELETE_RESULT_SUCCESS = "01";
    public static final String DELETE_RESULT_FAIL = "02";
    private SettingManager settingManager;
    private TextView cardNumberTextView;
    private TextView balanceTextView;
    private TextView callCenter;
    private WebView webviewDescription;
    private ImageView detailImageView;
    private RelativeLayout userGuide;
    private RelativeLayout merchantList;
    private ImageLoader imageLoader;
    private WalletManager walletManager;
    private TitlePopup titlePopup;
    /**
     * Each instance of this screen keeps its own id, read in its onCreate.
     */
    private String serviceId;
    /**
     * Set by showNoticeOneBtnDialog and read, then cleared, when that dialog's button is pressed.
     */
    private boolean isNeedFinish = false;
    /**
     * True from InstallUpdateApp until an install broadcast or an activity result arrives; while
     * set, onResume skips reloading the details.
     */
    private boolean isDownLoading = false;
    /**
     * Checked before isNeedFinish, so a pending process kill wins over a plain finish.
     */
    private boolean isNeedKillProcess = false;
    /**
     * Flag of the most recent two-button or update dialog. Both dialogs share one listener that
     * switches on this value, and a newer dialog overwrites it.
     */
    private int currentDialgFlag = 0;
    /**
     * Integer count of hundredths as returned by the SE; onPostExecute divides it by 100 and shows
     * an empty string as zero.
     */
    private String balance = "0";
    private String cardNumber = "";
    /**
     * Set to CLICKED_BTN_TOPUP by serviceManage; after a successful install the receiver offers to
     * launch the app only while it holds that value.
     */
    private int clickedBtn = 0;
    /**
     * Only changed on the main thread, in onPreExecute and onPostExecute; the background step
     * fills a separate buffer instead.
     */
    private List<Event> eventList = new ArrayList<Event>();
    private EventListResult eventListResult;
    private LinearLayout mCarouselContainer;
    /**
     * Zero until the first onResume computes it, which always happens before any onPostExecute of
     * the load task runs.
     */
    private int imageWidth = 0;
    private Button serviceManagementBtn;

    /**
     * Looked up once in onCreate and dereferenced without a null check by most handlers below.
     */
    private SpService spService;
    private SPServiceManager spServiceManager;

    private DialogFragment infoDialog;
    /**
     * Package-private so DeleteInfoDialogFragment's cancel button can reach it through the host
     * activity.
     */
    DialogFragment deleteInfoDialog;
    private Dialogs.NoticeOneBtnDialog noticeOneBtnDialog;
    private Dialogs.NoticeTwoBtnDialog noticeTwoBtnDialog;
    private Dialogs.NoticeUpdateDialog noticeUpdateDialog;
    private SEManager seManager;
    private TitleBarView titleBarView;

    /**
     * Order matters here: init must bind serviceManagementBtn and the other views before they are
     * used, and spService must be loaded before showDetailView reads it. The receiver registered
     * last is unregistered in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yi_ka_tong_detail);
        application.addActivity(this);
        init();
        serviceManagementBtn.setText(getString(R.string.manage_yikatong));
        // The model name is only logged.
        String modelName = Utils.getModelName();
        Log.d(TAG, "OMA version>>>>" + modelName);
        serviceManagementBtn.setVisibility(View.VISIBLE);
        walletManager = application.getWalletManager();
        seManager = application.getSEManager();
        settingManager = application.getSettingManager();
        initPopUpView();
        imageLoader = application.getImageLoader();
        spServiceManager = application.getSpServiceManager();
        serviceId = getIntent().getStringExtra(SERVICE_ID);
        spService = getSpServiceDetail(serviceId);
        showDetailView();
        setSessionOutListener();
        // Listens for both the install-finished action and the install action, the latter being
        // used only to report an explicit failure.
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION");
        filter.addAction("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Reloads the details on every return to this screen, for example after the companion app ran,
     * so the balance is fresh. The width below is set after execute(), but onPostExecute runs
     * later on the main thread and so already sees it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume>>>>>>");
        if (!isDownLoading) {
            showServiceDetail(spService);
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // On a screen 1080 px wide, 1080 / 3.5 = 308.57, which is truncated to 308 px per square
        // image.
        imageWidth = (int) (displayMetrics.widthPixels / INITIAL_ITEMS_COUNT);
    }

    /**
     * Reacts to install broadcasts for this screen's service, matched either by package name or by
     * app id.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The download flag and progress dialog are cleared for every broadcast this filter
            // passes, even one for another service, before the match below is checked.
            isDownLoading = false;
            dismissProgressDialog();
            String actionName = intent.getAction();
            final String packageName = intent
                    .getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_PACKACE_NAME");
            // This local variable shadows the serviceId field.
            String serviceId = intent
                    .getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_APP_ID");
            Log.d(TAG, "actionName>>>>>>>>>>>>" + actionName + ">>packageName>>>>>>>>>>>>"
                    + packageName);
            Log.d(TAG, "spServiceID>>>>>>" + spService.getServiceId());
            if ((packageName != null && packageName.equals(spService.getAppPackageName()))
                    || (serviceId != null && serviceId.equals(spService.getServiceId()))) {
                if (actionName
                        .equals("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION")) {
                    // check the operation result
                    String result = intent
                            .getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT");
                    // A missing result or anything other than "success" takes the else branch and
                    // shows a dialog that finishes the screen.
                    if (result != null
                            && result.equals("success")) {
                        Log.d(TAG, "receiver>>>>success");
                        // Without a prior press of the manage button nothing is shown, even on
                        // success.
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
                    String result = intent
                            .getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT");
                    // Only an explicit "fail" is reported; any other result or none is ignored
                    // here, since completion arrives with the installed action.
                    if (result != null
                            && result.equals("fail")) {
                        showNoticeOneBtnDialog(
                                getString(R.string.dialog_content_4), true,
                                false);
                    }

                }
            }
        }
    };

    /**
     * Completes a deletion confirmed by the companion app's DeleteProvisionActivity. The download
     * flag is cleared for any result, because this screen is back in front.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        isDownLoading = false;
        if (requestCode == DELETE_REQUEST_CODE
                && resultCode == RESULT_OK) {
            String result = data.getStringExtra(DELETE_RESULT);
            if (result.equals(DELETE_RESULT_SUCCESS)) {
                // Made non-cancelable so the user can't leave while the remote termination runs;
                // it is dismissed in otaResponseListener or in syncDataListener.
                showProgressDialog(this,
                        getString(R.string.progress_deleting));
                mProgressDialog.setCancelable(false);
                // If the deleted service is the stored main app, its setting is removed so no main
                // app points at a deleted service.
                if (spServiceManager.getMainApp() != null
                        && spServiceManager.getMainApp().getServiceId()
                                .equals(serviceId)) {
                    settingManager.remove("MAIN_APP_KEY");
                }
                // The subscription state is set to 18 and written back through updateAppletState;
                // the returned count is only logged.
                spService
                        .setServiceSubscriptionState((short) 18);
                int i = spServiceManager.updateAppletState(spService);
                Log.d(TAG, "修改一个状态>>>>>>>>>>>>" + i);
                // Both onSuccess and onFail continue to callOtaProxy, so the terminate request is
                // sent whether or not deactivation succeeded.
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
        }
    }

    /**
     * Registers the static listener before starting the thread, so the response can't arrive
     * before a listener is set. The network call runs off the main thread with the
     * TerminateService operation, the service id and the service version.
     */
    private void callOtaProxy(final SpService spService) {
        OtaProxy.setListener(otaResponseListener);
        new Thread(new Runnable() {
            @Override
            public void run() {
                OtaProxy.excute(ChengLianDetailActivity.this,
                        "TerminateService", "", spService.getServiceId(), spService.getServiceVersion(), "0",
                        null, "https://wallet.example:8643/ota/service/seram");
                Log.d(TAG, "OtaProxyParam>>>>>>>>>>>serviceId:"
                        + spService.getServiceId() + ">>serviceVersion:"
                        + spService.getServiceVersion()
                        + "URL:https://wallet.example:8643/ota/service/seram");
            }
        }).start();
    }

    /**
     * Pairs with the registerReceiver call in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(receiver);
    }

    /**
     * Receives the OTA terminate outcome. Codes -5, -4, -2 and -1 show an info dialog whose flag
     * is the code and whose string argument carries the message. Its OK button then returns home
     * through doPositiveClick. Code 0 finishes the local deletion, and any other code only
     * dismisses the progress dialog, leaving the screen open.
     */
    private OtaResponseListener otaResponseListener = new OtaResponseListener() {
        @Override
        public void onReceivedMessage(String message, int resultCode) {
            dismissProgressDialog();
            Log.d(TAG, "onReveivedMessage>>>>>>>>>" + message);
            switch (resultCode) {
            case -5:
                showInfoDialog(R.string.ota_delete_fail,
                        -5, message);
                break;
            case -4:
                showInfoDialog(R.string.ota_delete_fail,
                        -4, message);
                break;
            case -2:
                showInfoDialog(R.string.ota_delete_fail,
                        -2, message);
                break;
            case -1:
                showInfoDialog(R.string.ota_delete_fail,
                        -1, message);
                break;
            case 0:
                // This uses the serviceId field, not the id in the message.
                hadleOtaResult(serviceId, 0);
                break;
            default:
                break;
            }
        }

        @Override
        public void onChangedProvisioningStatus(String message, int resultCode) {
            Log.d(TAG, "OTAPROXY>>onChanged>>>>>>>" + message + "arg1:" + resultCode);
            switch (resultCode) {
            default:
                break;
            }
        }
    };

    /**
     * Back returns the service id as an OK result and finishes, then still passes the key on to
     * the superclass.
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

    /** 根据手机的分辨率从 dp 的单位 转成为 px(像素) */
    public int convertDpToPixel(int dp) {
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The scale factor is densityDpi / 160 in float division, so the fraction is kept until the
        // cast. At 240 dpi the factor is 1.5 and 5 dp gives 7 px; at 480 dpi it is 3 and gives
        // 15 px.
        int px = (int) (dp * (displayMetrics.densityDpi / 160f));
        return px;
    }

    /**
     * Binds the views and their click handlers; must run after setContentView and before any code
     * in onCreate that touches these fields.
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
        serviceManagementBtn = (Button) findViewById(R.id.button_service_detail_top_up);
        serviceManagementBtn.setOnClickListener(onClickListener);

        // Both rows' background drawables are dimmed to alpha 40 out of 255.
        Drawable lineTop = findViewById(R.id.button_service_detail_guide)
                .getBackground();
        Drawable lineBottom = findViewById(
                R.id.button_service_detail_merchant_list).getBackground();
        lineTop.setAlpha(40);
        lineBottom.setAlpha(40);
        userGuide = (RelativeLayout) findViewById(R.id.button_service_detail_guide);
        // Opens the guide with the service's help URL; showDetailView makes this row visible only
        // when that URL is non-empty.
        userGuide.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChengLianDetailActivity.this, ServiceGuideActivity.class);
                intent.putExtra("user_guide_url",
                        spService.getHelpUrl());
                startActivity(intent);
            }
        });
        merchantList = (RelativeLayout) findViewById(R.id.button_service_detail_merchant_list);
        merchantList.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChengLianDetailActivity.this, MerchantListActivity.class);
                intent.putExtra("service_detail_merchant_list_service_id", spService.getServiceId());
                startActivity(intent);
            }
        });
        mCarouselContainer = (LinearLayout) findViewById(R.id.carousel);
    }

    /**
     * Ignores a second tap that Utils.isFastDoubleClick reports as too quick, so a double tap
     * can't start two management flows.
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

    /**
     * Shows the title bar's More button for the delete popup, loads the detail image and reveals
     * the guide row when there is a help URL; with a null or empty URL the row keeps its layout
     * visibility.
     */
    public void showDetailView() {
        titleBarView.showMore(true);

        imageLoader.displayImage(spService.getAppDetailImageUrl(),
                detailImageView);

        if (spService.getHelpUrl() != null && !spService.getHelpUrl().equals("")) {
            userGuide.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Only result 0 acts: the local service record is deleted and the inbox synced. Every sync
     * outcome, failure included, leads to displayHome, so leaving the screen never waits on the
     * network.
     */
    private void hadleOtaResult(String serviceId, int resultFlag) {
        if (resultFlag == 0) {
            spServiceManager.deleteSpservice(serviceId);

            walletManager.syncInbox(syncDataListener);

        }
    }

    /**
     * Each callback, success or any failure, dismisses the progress dialog and returns home the
     * same way.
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
     * Broadcasts "applyAppletFromUP", then opens MainActivity with one of two actions and
     * finishes. The main-card action is chosen only when some service is in state 16 with category
     * "Payments" (compared ignoring case) and no main app is set. For example, a list holding one
     * such Payments service with getMainApp() null yields the main-card action, while the same
     * list with a main app set, or an empty or null list, yields the normal-card action.
     */
    public void displayHome() {
        Intent intent_home = new Intent();
        intent_home
                .setAction("applyAppletFromUP");
        sendBroadcast(intent_home);

        Intent intent1 = new Intent(this, MainActivity.class);
        List<SpService> spList = application.getSpServiceManager()
                .getMySpAppList("ALL",
                        (byte) 3);
        boolean isPaymentCard = false;
        if (spList != null && spList.size() != 0) {
            // The loop variable shadows the spService field only inside this loop.
            for (SpService spService : spList) {
                if (spService.getServiceSubscriptionState() == 16
                        && spService.getServiceCategoryId().equalsIgnoreCase(
                                "Payments")) {
                    isPaymentCard = true;
                    break;
                }
            }
            if (isPaymentCard && spServiceManager.getMainApp() == null) {
                intent1.setAction("cn.sysavex.wallet.sp_delete_main_card");
            } else {
                intent1.setAction("cn.sysavex.wallet.sp_delete_normal_card");
            }
        } else {
            intent1.setAction("cn.sysavex.wallet.sp_delete_normal_card");
        }
        // CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity and drops the activities
        // above it instead of stacking a new one.
        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent1);
        finish();
    }

    private SpService getSpServiceDetail(String serviceId) {
        return application.getSpServiceManager().searchMySpApp(serviceId,
                11);
    }

    /**
     * The task reads the serviceId and spService fields, not this parameter or its execute
     * arguments.
     */
    private void showServiceDetail(SpService spService) {
        new GetDetailTast().execute(null, null, null);
    }

    /**
     * Loads the screen in three steps: onPreExecute shows progress and clears the carousel,
     * doInBackground fetches events and SE card data, and onPostExecute fills the views and
     * dismisses progress.
     */
    private class GetDetailTast extends AsyncTask<String, String, String> {

        /**
         * Per-task buffer filled off the main thread and copied into eventList only in
         * onPostExecute.
         */
        private final List<Event> loadedEvents = new ArrayList<Event>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(ChengLianDetailActivity.this,
                    getString(R.string.progress_loading));
            // Cleared at once so the carousel from an earlier load is not shown during this one.
            mCarouselContainer.removeAllViews();
            eventList.clear();
        }

        @Override
        protected String doInBackground(String... params) {
            eventListResult = spServiceManager
                    .getServiceDetailNewEvent(serviceId);
            // Events are kept only when the result exists and its code is 0; otherwise the
            // carousel stays empty.
            if (eventListResult != null && eventListResult.getResult().getCode() == 0) {
                loadedEvents.addAll(eventListResult.getEvent());
            }
            // Both reads use the applet AID. If getCardNumber throws, the balance is not read, and
            // both fields keep their previous values ("" and "0" on first load).
            try {
                cardNumber = seManager.getCardNumber(
                        20,
                        spService.getAppletAid());
                balance = seManager.getBalance(
                        20,
                        spService.getAppletAid());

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
            // A balance of "1234" gives 1234 / 100.0 = 12.34, shown as "12.34"; an empty string
            // shows "0.00".
            double mbalance = 0.0;
            if (!balance.equals("")) {
                mbalance = Integer.parseInt(balance) / 100.0;
            }
            balanceTextView.setText(getString(R.string.service_detail_balance)
                    + "  " + String.format("%.2f", mbalance)
                    + getString(R.string.service_detail_yuan));
            
            // The HTML is Base64-encoded before loadData so characters such as '#' or '%' in it
            // are not read as URL syntax, and the MIME type declares UTF-8 so non-ASCII text
            // decodes correctly.
            String data = spService.getServiceDesc();
            String base64 = null;
            try {
                base64 = Base64.encodeToString(data.getBytes("UTF-8"), Base64.DEFAULT);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            webviewDescription.loadData(base64, "text/html; charset=utf-8",
                    "base64");
            callCenter.setText(getString(R.string.call_center) + "  "
                    + spService.getCallCenterTel());

            // Cleared again because overlapping loads, such as two quick resumes, could both add
            // their images after a single onPreExecute clear.
            mCarouselContainer.removeAllViews();
            eventList.clear();
            eventList.addAll(loadedEvents);
            if (eventList != null && eventList.size() > 0) {
                for (int i = 0; i < eventList.size(); i++) {
                    ImageView imageItem = new ImageView(
                            ChengLianDetailActivity.this);
                    final Event eventItem = eventList.get(i);
                    imageLoader.displayImage(eventItem.getIconImageUrl(),
                            imageItem);
                    // Each image is a square of imageWidth with a 5 dp right margin.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            imageWidth, imageWidth);
                    params.setMargins(0, 0, convertDpToPixel(5), 0);
                    imageItem.setLayoutParams(params);
                    // eventItem is final per iteration, so each image opens the detail of its own
                    // event, passing id, name and province code.
                    imageItem.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String enentId = eventItem.getEventId();
                            String eventName = eventItem.getEventName();
                            String provinceCd = eventItem.getProvinceCd();
                            Intent intent = new Intent(ChengLianDetailActivity.this,
                                    EventDetailActivity.class);
                            intent.putExtra(
                                    "event_id",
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
            dismissProgressDialog();
        }

    }

    /**
     * Same result as the hardware back key: the service id with RESULT_OK.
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

    /**
     * Dialog fragments inflate their layouts through this, so they must be attached to this
     * activity.
     */
    @Override
    public LayoutInflater getInflater() {
        return application.getInflater();
    }

    /**
     * The popup holds a single item, at position 0, which starts deletion.
     */
    private void initPopUpView() {
        titlePopup = new TitlePopup(this, -2, -2);
        titlePopup.addAction(new ActionItem(this,
                getString(R.string.service_detail_popup_delete),
                R.drawable.delete_icon));
        titlePopup.setItemOnClickListener(this);
    }

    /**
     * Position 0 stores the applet AID as bytes on the application before starting the delete
     * flow.
     */
    @Override
    public void onItemClick(ActionItem item, int position) {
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

    /**
     * Handles the info dialog's OK. Flag 0 finishes the local deletion for the given id, while -1,
     * -2, -4 and -5 return home with the normal-card action and finish. Any other flag, such as
     * 999, only dismisses the dialog.
     */
    final void doPositiveClick(int flag, String serviceId) {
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
            intent_home
                    .setAction("applyAppletFromUP");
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
     * Starts the service package's own DeleteProvisionActivity by explicit component, with the app
     * id and AID, and awaits its answer in onActivityResult. If that activity doesn't exist, a 999
     * info dialog only closes.
     */
    final void doDeletePositiveClick() {
        if (deleteInfoDialog != null) {
            deleteInfoDialog.dismiss();
        }
        try {
            Intent i = new Intent();
            ComponentName com = new ComponentName(
                    spService.getAppPackageName(),
                    spService.getAppPackageName() + ".DeleteProvisionActivity");
            i.setComponent(com);
            i.putExtra("AppID", spService.getServiceId());
            i.putExtra("AID", spService.getAppletAid());
            startActivityForResult(i, DELETE_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            showInfoDialog(R.string.can_not_find, 999, "");
            e.printStackTrace();
        }
    }

    /**
     * The download flag is set before the request so onResume won't reload details while the
     * installer is in front. If the disk isn't ready, progress is dismissed and a one-button
     * dialog finishes the screen.
     */
    private void InstallUpdateApp() {
        isDownLoading = true;
        try {
            showProgressDialog(this,
                    getString(R.string.progress_downloading));
            walletManager.requestInstallUpdateApp(this,
                    spService.getAppDownloadUrl(), serviceId);
        } catch (DiskNotReadyException e) {
            dismissProgressDialog();
            showNoticeOneBtnDialog(getString(R.string.no_sdkard), true,
                    false);
            e.printStackTrace();
        }
    }

    /**
     * When getSpDeviceAppUseYn is "Y", a mandatory update uses flag 1001 and an optional one
     * 1004. Declining 1004 still launches the installed app, while declining 1001 only closes the
     * dialog. With no update needed, the app is launched directly. Otherwise the plugin's
     * MainActivity starts.
     */
    private void serviceManage() {
        application.setAid(HexString.hexStringToBytes(spService.getAppletAid()));
        if (spService != null) {
            clickedBtn = Variables.CLICKED_BTN_TOPUP;
            if (spService != null
                    && spService.getSpDeviceAppUseYn().equals(
                            "Y")) {
                if (isNeedUpgrade(spService.getAppPackageName(),
                        spService.getAppVersionName())) {
                    // 判断是强制升级，还是非强制升级
                    if (spService.getUpdateMandatoryYn().equals(
                            "Y")) {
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

                // Class.forName uses this app's class loader, so the plugin's MainActivity must be
                // packaged inside this app; if it is not found, a 999 dialog is shown and nothing
                // starts.
                Class<?> clazz;
                try {

                    clazz = Class.forName(spService.getAppPackageName()
                            + ".MainActivity");
                } catch (ClassNotFoundException e) {
                    showInfoDialog(R.string.can_not_find, 999, "");
                    return;
                }

                Intent intent_home = new Intent();
                intent_home
                        .setAction("applyAppletFromUP");
                sendBroadcast(intent_home);
                Intent intent1 = new Intent(this, clazz);
                intent1.putExtra("AppID", spService.getServiceId());
                Log.d(TAG, "AppID>>>>>>>>>>>>>>>>>>" + spService.getServiceId());
                intent1.putExtra("AID", spService.getAppletAid());
                startActivity(intent1);
            }
        }
    }

    /**
     * An app that is not installed leads to a two-button dialog with flag 1, whose confirm starts
     * the install. SpNotRegisteredException shows info dialog 999, which only closes.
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
            showInfoDialog(R.string.can_not_find, 999, "");
            e.printStackTrace();
        }
    }

    /**
     * 显示更新对话框
     */
    @SuppressWarnings("deprecation")
    private void showNoticeUpdateDialog(String btn1, String btn2, String title,
            String content, int flag) {
        // Skipped while finishing. The flag is stored before the dialog shows, and the dialog
        // shares noticeTwoBtnDialogListener. Being non-cancelable, it can only be closed through
        // its buttons. commitAllowingStateLoss lets it be added even after the state is saved, for
        // example from a broadcast, at the cost of not restoring it.
        if (!isFinishing()) {
            currentDialgFlag = flag;
            noticeUpdateDialog = Dialogs.NoticeUpdateDialog.newInstance(btn1, btn2,
                    title, content);
            noticeUpdateDialog.setNoticeDialogListener(noticeTwoBtnDialogListener);
            noticeUpdateDialog.setCancelable(false);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            fragmentTransaction.add(noticeUpdateDialog, "INFO_DIALOG_TAG");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * 显示信息对话框
     */
    @SuppressWarnings("deprecation")
    private void showInfoDialog(int messageId, int flag, String serviceId) {
        // Also checks the fragment manager, since this can run from the OTA or install callbacks
        // after the activity began tearing down.
        if (!isFinishing() && !getSupportFragmentManager().isDestroyed()) {
            infoDialog = InfoDialogFragment.newInstance(messageId, flag,
                    serviceId);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            fragmentTransaction.add(infoDialog, "INFO_DIALOG_TAG");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @SuppressWarnings("deprecation")
    private void showNoticeTwoBtnDialog(String btn1, String btn2, String title,
            String content, int flag) {
        // Same pattern as the update dialog and under the same tag; currentDialgFlag selects what
        // the shared listener does.
        if (!isFinishing()) {
            currentDialgFlag = flag;
            noticeTwoBtnDialog = Dialogs.NoticeTwoBtnDialog.newInstance(btn1, btn2,
                    title, content);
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

    @SuppressWarnings("deprecation")
    private void showNoticeOneBtnDialog(String msg, boolean isFinish, boolean isKillProcess) {
        if (!isFinishing()) {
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
     * Keeps the message id, flag and string in its arguments so they survive recreation; OK defers
     * to the host's doPositiveClick, which also dismisses it.
     */
    @SuppressWarnings("deprecation")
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
            // For the OTA failure dialogs the serviceId argument holds the OTA message text, not
            // an id.
            final int msg = getArguments().getInt("msg");
            final int flag = getArguments().getInt("flag");
            final String serviceId = getArguments().getString("serviceId");
            View view = ((ChengLianDetailActivity) getActivity()).getInflater()
                    .inflate(R.layout.dialog_notice_with_one_button, null);
            TextView dialogContent = (TextView) view
                    .findViewById(R.id.dialog_content);
            dialogContent.setText(msg);
            Button dialogOK = (Button) view.findViewById(R.id.button_dialog_ok);
            dialogOK.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((ChengLianDetailActivity) getActivity()).doPositiveClick(flag,
                            serviceId);
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // The custom view is set after show() because AlertDialog builds its own layout when
            // first shown, which would replace a view set earlier.
            AlertDialog dialog = builder.create();
            dialog.show();
            dialog.setContentView(view);

            return dialog;
        }
    }

    /**
     * Two-button confirmation whose OK runs doDeletePositiveClick and whose cancel dismisses the
     * host's deleteInfoDialog if it is set.
     */
    @SuppressWarnings("deprecation")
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
            View view = ((ChengLianDetailActivity) getActivity()).getInflater()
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
                    ((ChengLianDetailActivity) getActivity())
                            .doDeletePositiveClick();
                }
            });
            dialogCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (((ChengLianDetailActivity) getActivity()).deleteInfoDialog != null) {
                        ((ChengLianDetailActivity) getActivity()).deleteInfoDialog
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
     * Listener of the one-button dialog: it dismisses the dialog, then kills the process or
     * finishes, clearing the flag it acted on first so a later dialog starts clean.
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
            }else if (isNeedFinish) {
                isNeedFinish = false;
                finish();
            }

        }

        @Override
        public void onNegativeClick() {

        }
    };

    /**
     * Shared by the two-button and update dialogs, so both are dismissed whichever is shown.
     * Confirm installs for flag 1 and both update flags, and launches the app for
     * FLAG_EXCUTE_TOPUP_APP.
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
            // Declining an optional update still opens the installed app; declining a mandatory
            // update or any other dialog only closes it.
            switch (currentDialgFlag) {
            case Variables.FLAG_OPTIONAL_UPDATE_TOPUP_APP:
                excuteApp(".MainActivity");
                break;

            default:
                break;
            }

        }
    };
}
