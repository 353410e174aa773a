/*
 * Shows one stored SP service: its detail image, guide and merchant-list rows, HTML description,
 * call-centre number and a row of event thumbnails loaded in the background. The top-up button
 * either launches the service's device app, with download and update dialogs, or starts a plugin
 * activity; install outcomes arrive through a broadcast receiver. Deletion runs a plugin's
 * DeleteProvisionActivity for a result, then marks the service, deactivates it through the CRS
 * manager and sends a TerminateService OTA request on a worker thread. The OTA listener then
 * either deletes the local record, syncs the inbox and returns to MainActivity, or shows a failure
 * dialog. The shared isDownLoading flag keeps onResume from reloading details while a download or
 * deletion shows its own progress dialog.
 */
package cn.sysavex.wallet.home.servicedetail;

import android.app.Activity;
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

public class TianJinTongDetailActivity extends BaseActivity implements TitleBarView.OnTitleBarEventListener, TitlePopup.OnPopupItemOnClickListener
{

    private static final String TAG = "TianJinTongDetailActivity";

    public final short MAIN_CARD_PRIORITY = 1;// 主卡的优先级

    public final short VOLATILE_PRIORITY = 0;// 易失卡的优先级

    public final short NORMAL_PRIORITY = 100;// 普通卡的优先级

    /**
     * Extra key that onActivityResult reads from the delete plugin's result intent; only the value
     * DELETE_RESULT_SUCCESS continues the deletion.
     */
    public static final String DELETE_RESULT = "result";

    public static final String DELETE_RESULT_SUCCESS = "01";

    public static final String DELETE_RESULT_FAIL = "02";

    /**
     * Request code passed to startActivityForResult for the delete plugin, so that
     * onActivityResult can recognise its answer.
     */
    public static final int DELETE_REQUEST_CODE = 0x02;

    /**
     * Value stored in currentDialgFlag when the missing-app download dialog is shown;
     * noticeTwoBtnDialogListener matches it and calls InstallUpdateApp.
     */
    private final int FLAG_OPTIONAL_DOWN_SP_APP = 1;

    public static final String SERVICE_ID = "service_id";

    public static final String PRIORITY = "priority";

    public static final String SERVICE_DESC = "service_desc";

    private TitleBarView titleBarView;

    private TitlePopup titlePopup;

    private RelativeLayout userGuide;

    private RelativeLayout merchantList;

    /**
     * Set by showNoticeOneBtnDialog and read once by noticeDialogListener, which resets it before
     * finishing the activity.
     */
    private boolean isNeedFinish = false;

    /**
     * Set by InstallUpdateApp and by a confirmed deletion. Cleared by onActivityResult and by
     * every broadcast the receiver gets. While true, onResume skips the detail reload.
     */
    private boolean isDownLoading = false;;

    /**
     * Takes precedence over isNeedFinish in noticeDialogListener; when true, confirming the
     * one-button notice kills the whole process.
     */
    private boolean isNeedKillProcess = false;

    /**
     * Looked up once in onCreate from the service id extra. Nearly every method dereferences it,
     * so a failed lookup breaks the screen as soon as showDetailView runs.
     */
    private SpService spService;

    private TextView cardNumberTextView;

    private TextView balanceTextView;

    private ImageView detailImageView;

    private LinearLayout mCarouselContainer;

    private WebView webviewDescription;

    private SEManager seManager;

    private SPServiceManager spServiceManager;

    private ImageLoader imageLoader;

    private SettingManager settingManager;

    private WalletManager walletManager;

    private TextView callCenter;

    /**
     * Package-private so the static DeleteInfoDialogFragment can reach it through getActivity() to
     * dismiss it from its cancel button.
     */
    DialogFragment deleteInfoDialog;

    private DialogFragment infoDialog;

    private Dialogs.NoticeOneBtnDialog noticeOneBtnDialog;

    private Dialogs.NoticeTwoBtnDialog noticeTwoBtnDialog;

    private Dialogs.NoticeUpdateDialog noticeUpdateDialog;

    /**
     * Records which notice or update dialog is showing, so the shared two-button listener knows
     * what its buttons mean. It is overwritten each time a two-button or update dialog is shown.
     */
    private int currentDialgFlag = 0;

    /**
     * Written on the background thread of GetDetailTast; its events are copied into the task's own
     * list before they reach the UI.
     */
    private EventListResult eventListResult;

    /**
     * Holds an amount that onPostExecute divides by 100 for display. The default "0" shows 0.00,
     * and an empty string also shows 0.00.
     */
    private String balance = "0";

    private String cardNumber = "";

    /**
     * Set to Variables.CLICKED_BTN_TOPUP by serviceManage. The install receiver offers to launch
     * the app only when it holds that value.
     */
    private int clickedBtn = 0;

    /**
     * Replaced on the UI thread each time the detail task finishes; the carousel is rebuilt from
     * it.
     */
    private List<Event> eventList = new ArrayList<Event>();

    /**
     * Thumbnails are sized so that three and a half fit across the screen, which leaves a partly
     * visible fourth one.
     */
    private static final float INITIAL_ITEMS_COUNT = 3.5f; // 初始显示的数量

    /**
     * Computed in onResume. With a 1080 px wide screen it is 1080 / 3.5 = 308 px, and each
     * thumbnail is that many pixels square.
     */
    private int imageWidth = 0; // 活动文字下面的图片宽度

    /**
     * Each instance of this activity keeps the id its own onCreate read. The detail load and the
     * OTA result handler both read it.
     */
    private String serviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // init must run before spService is used, because showDetailView writes into the views
        // that init looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wu_han_tong_detail);
        application.addActivity(this);
        init();

        // Only logs the device model name.
        String OMA = Utils.getModelName();
        Log.d(TAG, "OMA version>>>>" + OMA);

        walletManager = application.getWalletManager();
        seManager = application.getSEManager();

        settingManager = application.getSettingManager();

        initPopUpView();
        imageLoader = application.getImageLoader();
        spServiceManager = application.getSpServiceManager();
        Intent intent = getIntent();
        // The id must be read before the lookup and before any detail task runs, since both the
        // task and the OTA listener read this field.
        serviceId = intent.getStringExtra(SERVICE_ID);
        spService = getSpServiceDetail(serviceId);
        showDetailView();
        setSessionOutListener();
        // Listens for install-finished and install-progress broadcasts for the downloaded SP app.
        // The receiver is registered here and unregistered in onDestroy, so it lives as long as
        // the activity.
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION");
        filter.addAction("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION");
        registerReceiver(receiver, filter);

    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * Details are not reloaded while a download started by InstallUpdateApp or a deletion is
     * running, because a reload would replace its progress dialog with the loading one.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        Log.d(TAG, "onResume>>>>>>");
        if (!isDownLoading)
        {
            showServiceDetail(spService);
        }
        // 设置图片宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        imageWidth = (int) (dm.widthPixels / INITIAL_ITEMS_COUNT);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cleared for any returning activity, including a cancelled deletion, so that the
        // following onResume reloads the details again.
        isDownLoading = false;
        if (requestCode == DELETE_REQUEST_CODE && resultCode == Activity.RESULT_OK)
        {
            if (data.getStringExtra(DELETE_RESULT).equals(DELETE_RESULT_SUCCESS))
            {
                showProgressDialog(this, getString(R.string.progress_deleting));
                mProgressDialog.setCancelable(false);
                // Keeps the next onResume from reloading details over the deleting dialog.
                isDownLoading = true;

                // When the deleted service is the current main app, the stored main-app setting is
                // removed so that no main card remains selected.
                if (spServiceManager.getMainApp() != null && spServiceManager.getMainApp().getServiceId().equals(serviceId))
                {
                    settingManager.remove("MAIN_APP_KEY");
                }
                
                // The new subscription state is written to local storage before deactivation
                // starts.
                spService.setServiceSubscriptionState((short)18);
                int result = spServiceManager.updateAppletState(spService);
                Log.d(TAG, "修改一个状态>>>>>>>>>>>>" + result);
                // Termination continues through callOtaProxy whether deactivation succeeds or
                // fails; only the OTA result decides what happens next.
                application.getSEManager().getCrsManager().deActivate(new CRSResultCallback()
                {

                    @Override
                    public void onSuccess()
                    {
                        callOtaProxy(spService);
                    }

                    @Override
                    public void onFail(Object info)
                    {
                        callOtaProxy(spService);
                    }
                }, spService);
            }
        }
    }

    private void callOtaProxy(final SpService spService)
    {
        // The listener is set before the request thread starts, so the first response already
        // reaches this activity's otaResponseListener.
        OtaProxy.setListener(otaResponseListener);
        // The OTA request runs on a new plain thread, which keeps it off the UI thread.
        new Thread(new Runnable() {

            @Override
            public void run()
            {
                OtaProxy.excute(TianJinTongDetailActivity.this, "TerminateService", "", spService.getServiceId(), spService.getServiceVersion(), "0", null, "https://ota.wallet.example:8643/otaservice/service/seram");
                Log.d(TAG, "OtaProxyParam>>>>>>>>>>>" +
                		"" +
                		"" +
                		"" +
                		"serviceId:"+spService.getServiceId()+">>" +
                		"serviceVersion:"+spService.getServiceVersion()+"URL:"+"https://ota.wallet.example:8643/otaservice/service/seram");
            }
        }).start();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(receiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back returns RESULT_OK with the service id to the caller, exactly as onBackClicked does,
        // and then lets the superclass handle the key as well.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            Intent intent = new Intent();
            intent.putExtra(SERVICE_ID, spService.getServiceId());
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * dp转成 px
     * 
     * @param dp
     * @return
     */
    public int convertDpToPixel(int dp)
    {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The density factor keeps its fraction. 480 dpi gives 480 / 160 = 3, so 5 dp
        // becomes 15 px. 240 dpi gives 1.5, so 5 dp becomes 7 px.
        int px = (int) (dp * (displaymetrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    /**
     * Looks up the views and wires the guide row, merchant-list row and top-up button. Later steps
     * assume every one of these views exists in the layout.
     */
    private void init()
    {

        titleBarView = (TitleBarView) findViewById(R.id.titlebar_view);
        titleBarView.setEventListener(this);
        titleBarView.showInbox(false);
        titleBarView.setTitle(getString(R.string.service_card_detail_title));

        cardNumberTextView = (TextView) findViewById(R.id.textview_service_detail_card_number);
        balanceTextView = (TextView) findViewById(R.id.textview_service_detail_balance);
        // Card number and balance start hidden. onPostExecute only sets their text.
        cardNumberTextView.setVisibility(View.INVISIBLE);
        balanceTextView.setVisibility(View.INVISIBLE);
        webviewDescription = (WebView) findViewById(R.id.webview_service_detail_desc);

        callCenter = (TextView) findViewById(R.id.call_center);

        detailImageView = (ImageView) findViewById(R.id.imageview_service_detail_image);

        // Both row backgrounds get alpha 40 out of 255, which makes their divider lines faint.
        Drawable lineTop = findViewById(R.id.button_service_detail_guide).getBackground();
        Drawable lineBottom = findViewById(R.id.button_service_detail_merchant_list).getBackground();
        lineTop.setAlpha(40);
        lineBottom.setAlpha(40);

        userGuide = (RelativeLayout) findViewById(R.id.button_service_detail_guide);
        userGuide.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                Intent intent = new Intent(TianJinTongDetailActivity.this, ServiceGuideActivity.class);
                // The guide screen receives the help URL. The row is only made visible by
                // showDetailView when that URL is non-empty.
                intent.putExtra("user_guide_url", spService.getHelpUrl());
                startActivity(intent);

            }
        });

        merchantList = (RelativeLayout) findViewById(R.id.button_service_detail_merchant_list);
        merchantList.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                Intent intent = new Intent(TianJinTongDetailActivity.this, MerchantListActivity.class);
                intent.putExtra("service_detail_merchant_list_service_id", spService.getServiceId());
                startActivity(intent);

            }
        });

        mCarouselContainer = (LinearLayout) findViewById(R.id.carousel);
        // The top-up button shares onClickListener, which ignores fast repeated clicks before
        // calling serviceManage.
        findViewById(R.id.button_service_detail_top_up).setOnClickListener(onClickListener);

    }

    public void showDetailView()
    {
        // The more button, and with it the delete popup, is hidden here.
        titleBarView.showMore(false);
        // The guide row becomes visible only for a non-null, non-empty help URL; otherwise it
        // keeps its layout visibility.
        if (spService.getHelpUrl() != null && !spService.getHelpUrl().equals(""))
        {
            userGuide.setVisibility(View.VISIBLE);
        }
        imageLoader.displayImage(spService.getAppDetailImageUrl(), detailImageView);
    }

    /**
     * Only result 0 does anything here: the local record is deleted, then the inbox is synced, and
     * syncDataListener leaves for the home screen whatever the sync outcome.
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
     * @do 同步数据的回调函数，结束后返回首页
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
        public void onSessionTimeOut()
        {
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
        public void onFailed(int failCode, String msg)
        {
            dismissProgressDialog();
            displayHome();
        }
    };

    /**
     * Broadcasts "applyAppletFromUP" and then reopens MainActivity with an action that depends on
     * the remaining services. Example: if a Payments service is in state 16 and no main app is
     * set, the main-card action is used; an empty list or a set main app gives the normal action.
     */
    public void displayHome()
    {
        Intent intent_home = new Intent();
        intent_home.setAction("applyAppletFromUP");
        sendBroadcast(intent_home);

        Intent intent = new Intent(TianJinTongDetailActivity.this, MainActivity.class);
        List<SpService> spList = application.getSpServiceManager().getMySpAppList("ALL", (byte) 3);
        boolean isPaymentCard = false;

        if (spList != null && spList.size() != 0)
        {
            // The loop variable shadows the spService field; only the listed services are checked
            // here.
            for (SpService spService : spList)
            {
                if (spService.getServiceSubscriptionState() == 16 && spService.getServiceCategoryId().equalsIgnoreCase("Payments"))
                {
                    isPaymentCard = true;
                    break;
                }
            }
            if (isPaymentCard && spServiceManager.getMainApp() == null)
            {
                intent.setAction("cn.sysavex.wallet.sp_delete_main_card");
            }
            else
            {
                intent.setAction("cn.sysavex.wallet.sp_delete_normal_card");
            }
        }
        else
        {
            intent.setAction("cn.sysavex.wallet.sp_delete_normal_card");
        }
        // CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity and removes the
        // activities above it, including this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Looks the service up among the user's own services; the second argument is passed through
     * unchanged.
     */
    private SpService getSpServiceDetail(String serviceId)
    {
        return application.getSpServiceManager().searchMySpApp(serviceId, 11);
    }

    /**
     * The parameter is not read. The task takes serviceId and spService from the fields.
     */
    private void showServiceDetail(SpService spService)
    {
        new GetDetailTast().execute(null, null, null);
    }

    /**
     * Loads the service's events off the UI thread, then fills every detail view and rebuilds the
     * carousel on the UI thread while a loading dialog is showing.
     */
    private class GetDetailTast extends AsyncTask<String, String, String>
    {
        /**
         * Owned by one task run, so the background thread never touches eventList or the views
         * that the UI thread uses.
         */
        private final List<Event> loadedEvents = new ArrayList<Event>();

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            showProgressDialog(TianJinTongDetailActivity.this, getString(R.string.progress_loading));
            // Old thumbnails and events are cleared on the UI thread in onPostExecute and replaced
            // by the events this task loaded. Without this, every onResume would add the carousel
            // again.
        }

        @Override
        protected String doInBackground(String... params)
        {
            // Events are taken only when a result exists and its code is 0; otherwise the carousel
            // ends up empty.
            eventListResult = spServiceManager.getServiceDetailNewEvent(serviceId);
            if (eventListResult != null && eventListResult.getResult().getCode() == 0)
            {
                loadedEvents.addAll(eventListResult.getEvent());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            // Old thumbnails and events are replaced rather than added to, so that repeated
            // onResume calls do not duplicate the carousel.
            mCarouselContainer.removeAllViews();
            eventList.clear();
            eventList.addAll(loadedEvents);
            // 显示卡号
            cardNumberTextView.setText(getString(R.string.service_detail_my_card_number) + "  "+cardNumber);
            // 显示余额
            double mbalance = 0;
            if (!balance.equals(""))
            {
                // The stored value is read as an integer count of hundredths. For example, "1234"
                // becomes 12.34 and is formatted with two decimals.
                mbalance = (double) Integer.parseInt(balance) / 100;
            }
            balanceTextView.setText(getString(R.string.service_detail_balance) + "  " + String.format("%.2f", mbalance) + getString(R.string.service_detail_yuan));
            // 显示卡片详情

            String data = spService.getServiceDesc();
            String base64Data = null;
            try
            {
                // The HTML is sent to the WebView as UTF-8 bytes in base64, so that Chinese text
                // and characters such as '#' or '%' survive loadData.
                base64Data = Base64.encodeToString(data.getBytes("UTF-8"), Base64.DEFAULT);
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            webviewDescription.loadData(base64Data, "text/html; charset=utf-8", "base64");
            // 显示客服电话
            callCenter.setText(getString(R.string.call_center) + "  " + spService.getCallCenterTel());

            // 显示轮播图片
            if (eventList != null && eventList.size() > 0)
            {
                // Each event gets a square ImageView of imageWidth with a 5 dp right margin.
                // Tapping it opens EventDetailActivity with that event's id, name and province
                // code.
                for (int i = 0; i < eventList.size(); i++)
                {
                    ImageView imageItem = new ImageView(TianJinTongDetailActivity.this);
                    final Event eventItem = eventList.get(i);
                    imageLoader.displayImage(eventItem.getIconImageUrl(), imageItem);
                    // 设置item图片的间隔
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, imageWidth);
                    params.setMargins(0, 0, convertDpToPixel(5), 0);
                    imageItem.setLayoutParams(params);
                    imageItem.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View arg0)
                        {
                            String enentId = eventItem.getEventId();
                            String eventName = eventItem.getEventName();
                            String provinceCd = eventItem.getProvinceCd();
                            Intent intent = new Intent(TianJinTongDetailActivity.this, EventDetailActivity.class);
                            intent.putExtra("event_id", enentId);
                            intent.putExtra("event_name", eventName);
                            intent.putExtra("event_regname", provinceCd);
                            startActivity(intent);
                        }
                    });
                    mCarouselContainer.addView(imageItem);
                }
            }

            // The loading dialog shown in onPreExecute is closed only after all views are filled.
            dismissProgressDialog();
        }
    }

    /**
     * Same result as the back key: RESULT_OK with the service id, then finish.
     */
    @Override
    public void onBackClicked()
    {
        Intent intent = new Intent();
        intent.putExtra(SERVICE_ID, spService.getServiceId());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onInboxClicked()
    {
        Intent intent = new Intent(this, InboxActivity.class);
        startActivity(intent);
    }

    @Override
    public void onMoreClicked(View v)
    {
        titlePopup.show(v);
    }

    @Override
    public LayoutInflater getInflater()
    {
        return application.getInflater();
    }

    @Override
    public void onRegionClicked(View v)
    {
        // no need to do anything
    }

    @Override
    public void onRefreshClicked(View v)
    {

    }

    private void initPopUpView()
    {
        titlePopup = new TitlePopup(this, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The popup has a single entry, so its position 0 is the delete action handled in
        // onItemClick.
        titlePopup.addAction(new ActionItem(this, getString(R.string.service_detail_popup_delete), R.drawable.delete_icon));
        titlePopup.setItemOnClickListener(this);
    }

    @Override
    public void onItemClick(ActionItem item, int position)
    {
        switch (position)
        {
            case 0:
                // The applet AID is converted from hex into bytes and stored in the application
                // before the delete plugin starts.
                application.setAid(HexString.hexStringToBytes(spService.getAppletAid()));
                doDeletePositiveClick();
                break;
            default:
                break;
        }
    }

    /**
     * Called by InfoDialogFragment's OK button with the flag the dialog was created with. Flag 0
     * completes the deletion. OTA codes -1, -2, -4 and -5 go home with the normal-card action. Any
     * other flag, such as 999, only closes the dialog.
     */
    final void doPositiveClick(int flag, String serviceId)
    {
        if (infoDialog != null)
        {
            infoDialog.dismiss();
        }
        if (flag == 0)// 成功则刷数据
        {
            hadleOtaResult(serviceId, flag);
        }
        else if (flag == -1 || flag == -2 || flag == -4 || flag == -5)
        {
            Intent intent_home = new Intent();
            intent_home.setAction("applyAppletFromUP");
            sendBroadcast(intent_home);

            Intent intent = new Intent(TianJinTongDetailActivity.this, MainActivity.class);
            intent.setAction("cn.sysavex.wallet.sp_delete_normal_card");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            Log.d(TAG, "离开时的状态>>>>>>" + spService.getAppState());
            finish();
        }
    }

    final void doDeletePositiveClick()
    {
        if (deleteInfoDialog != null)
        {
            deleteInfoDialog.dismiss();
        }
        Class<?> clazz = null;
        try
        {
            // The plugin activity's class name is the service's registration value followed by
            // ".DeleteProvisionActivity". If no such class can be loaded, a notice with flag 999
            // appears and deletion stops.
            clazz = Class.forName(spService.getSpRegistrationUrl() + ".DeleteProvisionActivity");
        }
        catch (ClassNotFoundException e)
        {
            showInfoDialog(R.string.can_not_find_plugin, 999, "");
            e.printStackTrace();
            return;
        }

        Intent intent = new Intent(this, clazz);
        intent.putExtra("AppID", spService.getServiceId());
        intent.putExtra("AID", spService.getAppletAid());
        Log.d(TAG, "传递的AppID" + spService.getServiceId());
        Log.d(TAG, "传递的AID" + spService.getAppletAid());
        // The request code lets onActivityResult tell this result apart and continue the deletion.
        startActivityForResult(intent, DELETE_REQUEST_CODE);
    }

    private void showInfoDialog(int msg, int flag, String serviceId)
    {
        // Nothing is shown once the activity is finishing or its fragment manager is destroyed.
        // commitAllowingStateLoss still allows showing after the state has been saved.
        if (isFinishing() == false && getSupportFragmentManager().isDestroyed() == false)
        {
            infoDialog = InfoDialogFragment.newInstance(msg, flag, serviceId);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(infoDialog, "INFO_DIALOG_TAG");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Message, flag and service id are stored in the fragment's arguments, so they are still
     * available when the dialog is built again after recreation.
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
            // The casts assume the host is this activity. The OK button passes the stored flag and
            // service id back through doPositiveClick.
            View view = ((TianJinTongDetailActivity) getActivity()).getInflater().inflate(R.layout.dialog_notice_with_one_button, null);
            TextView dialogContent = (TextView) view.findViewById(R.id.dialog_content);
            dialogContent.setText(msg);
            Button dialogOK = (Button) view.findViewById(R.id.button_dialog_ok);
            dialogOK.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    ((TianJinTongDetailActivity) getActivity()).doPositiveClick(flag, serviceId);
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // The dialog is shown first and its content view set afterwards, so the inflated
            // one-button layout replaces the dialog's own content.
            AlertDialog dialog = builder.create();
            dialog.show();
            dialog.setContentView(view);
            return dialog;
        }
    }

    /**
     * Two-button confirmation: OK starts deletion through doDeletePositiveClick, and cancel
     * dismisses the dialog that the activity's deleteInfoDialog field points to.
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
            View view = ((TianJinTongDetailActivity) getActivity()).getInflater().inflate(R.layout.dialog_notice_with_two_button, null);
            TextView dialogContent = (TextView) view.findViewById(R.id.dialog_content);
            dialogContent.setText(msg);
            Button dialogOK = (Button) view.findViewById(R.id.button_dialog_update_ok);
            Button dialogCancel = (Button) view.findViewById(R.id.button_dialog_cancel);
            dialogOK.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    ((TianJinTongDetailActivity) getActivity()).doDeletePositiveClick();
                }
            });
            dialogCancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    if (((TianJinTongDetailActivity) getActivity()).deleteInfoDialog != null)
                    {
                        ((TianJinTongDetailActivity) getActivity()).deleteInfoDialog.dismiss();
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

    // 服务管理
    private void serviceManage()
    {
        // 设置AID
        application.setAid(HexString.hexStringToBytes(spService.getAppletAid()));
        // With SpDeviceAppUseYn "Y" the installed SP app is launched; otherwise the plugin's
        // MainActivity class is started. clickedBtn = 201 tells the install receiver to offer
        // launching the app once installation succeeds.
        if (spService != null)
        {
            // Set before any dialog appears, so a later successful install offers to launch the
            // app.
            clickedBtn = Variables.CLICKED_BTN_TOPUP;
            if (spService != null && spService.getSpDeviceAppUseYn().equals("Y"))
            {
                if (isNeedUpgrade(spService.getAppPackageName(), spService.getAppVersionName()))
                {
                    // Mandatory and optional updates use different flags. Confirm installs either
                    // way, but only for an optional update does the other button still launch the
                    // current app.
                    if (spService.getUpdateMandatoryYn().equals("Y"))
                    {
                        showNoticeUpdateDialog(getString(R.string.dialog_button_name_confirm), getString(R.string.dialog_button_name_remove), spService.getAppVersionName(), spService.getAppversionDesc(), Variables.FLAG_MANDATORY_UPDATE_TOPUP_APP);
                    }
                    else
                    {
                        showNoticeUpdateDialog(getString(R.string.dialog_button_name_confirm), getString(R.string.dialog_button_name_remove), spService.getAppVersionName(), spService.getAppversionDesc(), Variables.FLAG_OPTIONAL_UPDATE_TOPUP_APP);
                    }
                }
                else
                {
                    excuteApp(".MainActivity");
                }
            }
            else
            {
                Class<?> clazz = null;
                try
                {
                    // Without a device app the plugin's class is the registration value plus
                    // ".MainActivity". The broadcast is sent only after that class is found.
                    clazz = Class.forName(spService.getSpRegistrationUrl() + ".MainActivity");
                }
                catch (ClassNotFoundException e)
                {
                    showInfoDialog(R.string.can_not_find_plugin, 999, "");
                    return;
                }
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

    private void excuteApp(String className)
    {
        try
        {
            walletManager.executeApp(spService, className);
        }
        catch (SpNotInstalledException e)
        {
            // A missing app offers a download with flag 1, which is FLAG_OPTIONAL_DOWN_SP_APP. A
            // service that is not registered shows a notice whose button only closes it.
            showNoticeTwoBtnDialog(getString(R.string.dialog_button_name_confirm), getString(R.string.dialog_button_name_remove), "", getString(R.string.dialog_content_3), FLAG_OPTIONAL_DOWN_SP_APP);
            e.printStackTrace();
        }
        catch (SpNotRegisteredException e)
        {
            showInfoDialog(R.string.can_not_find, 999, "");
            e.printStackTrace();
        }
    }

    /**
     * 显示升级对话框
     */
    private void showNoticeUpdateDialog(String btn1, String btn2, String title, String content, int flag)
    {
        if (isFinishing() == false)
        {
            // The flag must be stored before the dialog is shown, because the shared listener
            // reads it on click.
            currentDialgFlag = flag;
            noticeUpdateDialog = Dialogs.NoticeUpdateDialog.newInstance(btn1, btn2, title, content);
            noticeUpdateDialog.setNoticeDialogListener(noticeTwoBtnDialogListener);
            noticeUpdateDialog.setCancelable(false);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The one-button, two-button, update and info dialogs all use the same fragment tag.
            fragmentTransaction.add(noticeUpdateDialog, "INFO_DIALOG_TAG");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Handles the one-button notice. Killing the process is checked first, and each flag is reset
     * before it is acted on.
     */
    private NoticeDialogListener noticeDialogListener = new NoticeDialogListener()
    {
        @Override
        public void onPositiveClick()
        {
            if (noticeOneBtnDialog != null)
            {
                noticeOneBtnDialog.dismiss();
            }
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

    private void showNoticeOneBtnDialog(String msg, boolean isFinish, boolean isKillProcess)
    {
        if (isFinishing() == false)
        {
            // The flags are stored here and read when the notice is confirmed.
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

    private void showNoticeTwoBtnDialog(String btn1, String btn2, String msg, String msg2, int flag)
    {
        if (isFinishing() == false)
        {
            currentDialgFlag = flag;
            noticeTwoBtnDialog = Dialogs.NoticeTwoBtnDialog.newInstance(btn1, btn2, msg, msg2);
            noticeTwoBtnDialog.setNoticeDialogListener(noticeTwoBtnDialogListener);
            noticeTwoBtnDialog.setCancelable(false);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(noticeTwoBtnDialog, "INFO_DIALOG_TAG");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Shared by the two-button notice and the update dialog; whichever of them is showing gets
     * dismissed, and currentDialgFlag chooses the action.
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
                // A missing app, a mandatory update and an optional update all download and
                // install through InstallUpdateApp.
                case FLAG_OPTIONAL_DOWN_SP_APP:
                case Variables.FLAG_MANDATORY_UPDATE_TOPUP_APP:
                    InstallUpdateApp();
                    break;
                case Variables.FLAG_OPTIONAL_UPDATE_TOPUP_APP:
                    InstallUpdateApp();
                    break;
                // Flag set by the receiver after a successful install, so confirming launches the
                // newly installed app.
                case Variables.FLAG_EXCUTE_TOPUP_APP:
                    excuteApp(".MainActivity");
                default:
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
            // Declining does nothing except for an optional update, where the installed version is
            // launched anyway.
            switch (currentDialgFlag)
            {
                default:
                    break;
                case Variables.FLAG_OPTIONAL_UPDATE_TOPUP_APP:
                    excuteApp(".MainActivity");
                    break;
            }
        }
    };

    private void InstallUpdateApp()
    {
        // Set before the request, so onResume does not replace the downloading dialog. The
        // receiver clears it when a result broadcast arrives.
        isDownLoading = true;
        try
        {
            showProgressDialog(this, getString(R.string.progress_downloading));
            // On DiskNotReadyException the download dialog is closed, and the notice finishes this
            // activity when it is confirmed.
            walletManager.requestInstallUpdateApp(this, spService.getAppDownloadUrl(), serviceId);
        }
        catch (DiskNotReadyException e)
        {
            dismissProgressDialog();
            showNoticeOneBtnDialog(getString(R.string.no_sdkard), true, false);
            e.printStackTrace();
        }

    }

    BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The flag and the progress dialog are cleared for every broadcast of either action,
            // even one for another app, before the match below is checked.
            isDownLoading = false;
            dismissProgressDialog();
            String actionName = intent.getAction();
            String packageName = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_PACKACE_NAME");
            String serviceId = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_APP_ID");
            Log.d(TAG, "actionName>>>>>>>>>>>>" + actionName + ">>packageName>>>>>>>>>>>>" + packageName);
            Log.d(TAG, "spServiceID>>>>>>" + spService.getServiceId());
            // A broadcast applies to this screen when either its package name or its service id
            // matches the current service.
            if ((packageName != null && packageName.equals(spService.getAppPackageName())) || (serviceId != null && serviceId.equals(spService.getServiceId())))
            {
                // Install finished: success after a top-up click offers to launch the app, and any
                // other result shows a notice that finishes the activity.
                if (actionName.equals("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION"))
                {
                    String result = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT");
                    if (result != null && result.equals("success"))
                    {
                        Log.d(TAG, "receiver>>>>success");
                        if (clickedBtn == Variables.CLICKED_BTN_TOPUP)
                        {
                            showNoticeTwoBtnDialog(getString(R.string.dialog_button_name_confirm), getString(R.string.dialog_button_name_remove), "", getString(R.string.dialog_content_5), Variables.FLAG_EXCUTE_TOPUP_APP);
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
        public void onReceivedMessage(String info, int arg)
        {
            // The deleting dialog is closed before any result handling, including codes that are
            // otherwise ignored.
            dismissProgressDialog();
            Log.d(TAG, "onReveivedMessage>>>>>>>>>" + info);
            switch (arg)
            {
                case 0:
                    // On success the serviceId field is used, not the info text. hadleOtaResult
                    // deletes the record and syncs before going home.
                    hadleOtaResult(serviceId, arg);
                    break;
                case -5:
                    // Failures show a notice that carries the code and the info text. Its OK
                    // button goes to doPositiveClick, which returns home with the normal-card
                    // action.
                    showInfoDialog(R.string.ota_delete_fail, -5, info);
                    break;
                case -4:
                    showInfoDialog(R.string.ota_delete_fail, -4, info);
                    break;
                case -2:
                    showInfoDialog(R.string.ota_delete_fail, -2, info);
                    break;
                case -1:
                    showInfoDialog(R.string.ota_delete_fail, -1, info);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onChangedProvisioningStatus(String state, int arg1)
        {
            Log.d(TAG, "OTAPROXY>>onChanged>>>>>>>" + state + "arg1:" + arg1);
            switch (arg1)
            {
                case 1:
                    break;
                case 2:
                    break;
                case 3:
                    break;
                default:
                    break;
            }

        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Clicks that Utils.isFastDoubleClick reports as repeated are ignored, so
            // serviceManage cannot open duplicate dialogs or launches.
            if (!Utils.isFastDoubleClick() && v.getId() == R.id.button_service_detail_top_up)
            {
                serviceManage();
            }
        }
    };

}
