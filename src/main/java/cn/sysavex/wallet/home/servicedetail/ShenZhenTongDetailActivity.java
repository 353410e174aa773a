/*
 * Shows the detail screen for one stored card service and runs its top-up and delete flows.
 * onCreate looks the service up by the id in the launching Intent, and each onResume starts
 * GetDetailTast, which reads events, card number and balance off the main thread and then fills
 * the views and the event image row. The top-up button either starts a plugin activity found by
 * reflection or goes through WalletManager.executeApp, with download and upgrade dialogs whose
 * choice is carried in currentDialgFlag and finished by a BroadcastReceiver for install results.
 * Deletion runs plugin activity result, then CRS deactivation, then OTA termination on a worker
 * thread, then local removal and inbox sync, and ends in displayHome. spService and serviceId are
 * shared by every step.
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
 * Acts as its own title bar and popup listener, so back, inbox, more-menu and popup item clicks
 * all arrive as methods of this activity.
 */
public class ShenZhenTongDetailActivity extends BaseActivity implements TitleBarView.OnTitleBarEventListener,
        TitlePopup.OnPopupItemOnClickListener {
    private static final String TAG = "ShenZhenTongDetailActivity";
    private TitleBarView titleBarView;
    /**
     * Held per instance: each onCreate sets it for its own screen, and the OTA and sync
     * callbacks read this screen's value.
     */
    private String serviceId;
    private ImageView detailImageView;
    private WebView webviewDescription;
    private RelativeLayout userGuide;
    private RelativeLayout merchantList;
    private TextView cardNumberTextView;
    private TextView balanceTextView;
    private TextView callCenter;
    private ImageLoader imageLoader;
    private SPServiceManager spServiceManager;
    private SpService spService;
    public final short MAIN_CARD_PRIORITY = 1;
    public final short VOLATILE_PRIORITY = 0;
    public final short NORMAL_PRIORITY = 100;
    private TitlePopup titlePopup;
    private WalletManager walletManager;
    private SEManager seManager;
    private SettingManager settingManager;
    /**
     * Has the same value as the literal flag 1 that excuteApp passes when the app is not
     * installed, so that dialog's positive button starts the download.
     */
    private final int FLAG_OPTIONAL_DOWN_SP_APP = 1;
    private Dialogs.NoticeOneBtnDialog noticeOneBtnDialog;
    private Dialogs.NoticeTwoBtnDialog noticeTwoBtnDialog;
    private Dialogs.NoticeUpdateDialog noticeUpdateDialog;
    /**
     * Set from the isFinish argument of showNoticeOneBtnDialog; noticeDialogListener reads it when
     * OK is pressed and resets it before finishing.
     */
    private boolean isNeedFinish = false;
    /**
     * True from InstallUpdateApp until onActivityResult or the install receiver clears it; while
     * true, onResume does not reload the detail data.
     */
    private boolean isDownLoading = false;
    /*
     * 此标志需要在异步层面 回调层面根据事件类型改变
     */
    private boolean isNeedKillProcess = false;
    /**
     * Only one flag is remembered, so whichever of showNoticeTwoBtnDialog or
     * showNoticeUpdateDialog ran last decides what both buttons of noticeTwoBtnDialogListener do.
     */
    private int currentDialgFlag = 0;
    /**
     * Written by GetDetailTast.doInBackground and read in onPostExecute; it holds an integer count
     * of hundredths, and an empty string is shown as 0.00.
     */
    private String balance = "0";
    private String cardNumber = "";
    /**
     * serviceManage sets it to Variables.CLICKED_BTN_TOPUP; the install receiver offers to run the
     * app only when it holds that value.
     */
    private int clickedBtn = 0;// 记录点击马上开通或开始充值按钮时传递的不同是标志
    /**
     * The delete plugin started by doDeletePositiveClick must return RESULT_OK with the
     * DELETE_RESULT extra equal to DELETE_RESULT_SUCCESS for deletion to go on; any other reply
     * leaves the screen unchanged.
     */
    public static final int DELETE_REQUEST_CODE = 2;
    public static final String DELETE_RESULT = "result";
    public static final String DELETE_RESULT_SUCCESS = "01";
    public static final String DELETE_RESULT_FAIL = "02";
    /**
     * Cleared and refilled by each GetDetailTast run, so it only holds the events of the latest
     * load.
     */
    private List<Event> eventList = new ArrayList<Event>();
    private LinearLayout mCarouselContainer;// 显示活动图片的容器
    /**
     * Assigned on the background thread in doInBackground and read on the main thread in
     * onPostExecute; it is null when the request returns nothing.
     */
    private EventListResult eventListResult;// 用于接收返回值
    /**
     * Set in onResume as screen width divided by INITIAL_ITEMS_COUNT; for example 1080 px / 3.5 =
     * 308.57, truncated to 308 px per square event image.
     */
    private int imageWidth = 0;// 用于保存界面显示图片的宽度值
    private static final float INITIAL_ITEMS_COUNT = 3.5f;// 没有滚动前，一屏所显示图片的张数
    DialogFragment deleteInfoDialog;// 用于弹出删除确认框
    /**
     * onCreate reads the extra with the literal "service_id", which is this same key; the back
     * handlers put the service id under it in the result Intent.
     */
    public static final String SERVICE_ID = "service_id"; // 所对应的服务Id在Intent中的映射
    public static final String SERVICE_DESC = "service_desc";
    public static final String PRIORITY = "priority";
    /**
     * Ends the deletion flow started by hadleOtaResult: every sync outcome, success or failure,
     * does the same thing, closing the progress dialog and leaving for the home screen.
     */
    private SyncDataListener syncDataListener = new SyncDataListener() {
        @Override
        public void onNoResponse() {
            dismissProgressDialog();
            displayHome();
        }

        @Override
        public void onNoNetwork() {
            dismissProgressDialog();
            displayHome();
        }

        @Override
        public void onFinishedSync() {
            dismissProgressDialog();
            displayHome();
        }

        @Override
        public void onSessionTimeOut() {
            dismissProgressDialog();
            displayHome();
        }

        @Override
        public void onFailed(int resultCode, String errorMsg) {
            dismissProgressDialog();
            displayHome();
        }

        @Override
        public void onNoSE() {
            dismissProgressDialog();
            displayHome();
        }

        @Override
        public void onNoAuthorized() {
            dismissProgressDialog();
            displayHome();
        }
    };

    /**
     * The order matters: init must bind the views, and imageLoader and spService must be set,
     * before showDetailView reads them; the install receiver registered at the end is unregistered
     * in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wu_han_tong_detail);
        application.addActivity(this);

        init();
        String omaVersion = Utils.getModelName();
        Log.d("ShenZhenTongDetailActivity", "OMA version>>>>" + omaVersion);
        walletManager = application.getWalletManager();
        seManager = application.getSEManager();
        settingManager = application.getSettingManager(); // 获取应用的setting文件
        // 初始化PopUp界面的视图附加它的监听器
        initPopUpView();
        imageLoader = application.getImageLoader();
        spServiceManager = application.getSpServiceManager();

        Intent intent = getIntent();
        // The service id from the Intent keys every later lookup, delete and OTA call for this
        // screen.
        serviceId = intent.getStringExtra("service_id");

        // Every later step dereferences spService, so the Intent's id must match a stored service.
        spService = getSpServiceDetail(serviceId);

        // Needs titleBarView, userGuide, detailImageView and imageLoader from the steps above.
        showDetailView();
        setSessionOutListener();

        // 监听应用安装完成的Action
        IntentFilter myIntentFilter = new IntentFilter();
        // 应用安装完成的action
        myIntentFilter.addAction("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION");
        // 下载安装失败的action
        myIntentFilter.addAction("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION");
        // 注册广播
        registerReceiver(receiver, myIntentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    // 更新状态
    @Override
    protected void onResume() {
        // Each resume reloads events, card number and balance, so returning from a plugin or the
        // event detail screen shows fresh values.
        super.onResume();

        Log.d("ShenZhenTongDetailActivity", "onResume>>>>>>");
        // Skipped while a download started by InstallUpdateApp is running.
        if (!isDownLoading) {
            showServiceDetail(spService);
        }

        // The width is computed after the task is started, but onPostExecute runs later on the
        // main thread, so the event images use this new value.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        imageWidth = (int) (metrics.widthPixels / INITIAL_ITEMS_COUNT);
    }

    // 处理执行删除返回的结果
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Any returning activity clears the download mark, so the next onResume reloads the
        // detail.
        isDownLoading = false;
        // Check which request we're responding to
        if (requestCode == DELETE_REQUEST_CODE) {
            // Make sure the request was successful
            // 判断是否删除成功
            if (resultCode == RESULT_OK) {
                // Only the success code continues; a fail code or a cancelled result shows nothing
                // and keeps the service.
                if (data.getStringExtra(DELETE_RESULT).equals(DELETE_RESULT_SUCCESS)) {
                    showProgressDialog(this, getString(R.string.progress_deleting));
                    // The progress dialog cannot be cancelled; otaResponseListener closes it when
                    // the OTA result arrives.
                    mProgressDialog.setCancelable(false);

                    // 删除的是主卡 则remove（）Setting里面的mainAppKey
                    if (spServiceManager.getMainApp() != null && spServiceManager.getMainApp().getServiceId()
                            .equals(serviceId)) {
                        // The main-card setting is removed only when the deleted service is the
                        // current main app, so displayHome can then ask MainActivity to choose a
                        // new one.
                        settingManager.remove("MAIN_APP_KEY");
                    }
                    // 18：已删除状态
                    spService.setServiceSubscriptionState((short) 18);
                    // The returned count is only logged; the flow goes on whatever it is.
                    int i = spServiceManager.updateAppletState(spService);
                    Log.d(TAG, "修改一个状态>>>>>>>>>>>>" + i);
                    // Both success and failure of deactivation go on to callOtaProxy, so OTA
                    // termination is always attempted after the local state change.
                    application.getSEManager().getCrsManager().deActivate(new CRSResultCallback() {

                        @Override
                        public void onSuccess() {
                            callOtaProxy(spService);
                        }

                        @Override
                        public void onFail(Object object) {
                            callOtaProxy(spService);
                        }
                    }, spService);
                }
            }
        }
    }
    // A callback receives the result from OTA Proxy
    private OtaResponseListener otaResponseListener = new OtaResponseListener() {
        // Receives the result from OTA Proxy
        @Override
        public void onReceivedMessage(String message, int resultCode) {
            // Switch the result code
            dismissProgressDialog();// 关闭删除中的ProgressDialog
            Log.d(TAG, "onReveivedMessage>>>>>>>>>" + message);
            // Code 0 finishes deletion through hadleOtaResult; -1, -2, -4 and -5 show a failure
            // dialog whose flag is the same code, so its OK button calls doPositiveClick with it;
            // any other code just closes the progress dialog and stays on this screen. The message
            // goes into the dialog's serviceId argument, which doPositiveClick does not use for
            // these codes.
            switch (resultCode) {
            case 0:
                hadleOtaResult(serviceId, resultCode);// 进行删除后的收尾工作
                break;
            case -1:
                showInfoDialog(R.string.ota_delete_fail, resultCode, message);
                break;
            case -2:
                showInfoDialog(R.string.ota_delete_fail, resultCode, message);
                break;
            case -4:
                showInfoDialog(R.string.ota_delete_fail, resultCode, message);
                break;
            case -5:
                showInfoDialog(R.string.ota_delete_fail, resultCode, message);
                break;
            default:
                break;
            }
        }

        @Override
        public void onChangedProvisioningStatus(String message, int status) {
            // Status changes are only logged; no branch acts on them.
            Log.d(TAG, "OTAPROXY>>onChanged>>>>>>>" + message + "arg1:" + status);
            switch (status) {

            }
        }
    };
    // 界面销毁
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 取消注册广播
        unregisterReceiver(receiver);
    }

    // 拦截返回键，返回结果并关闭
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns the service id as RESULT_OK, the same result as the title bar back button,
        // then finishes.
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            Intent intent = new Intent();
            intent.putExtra(SERVICE_ID, spService.getServiceId());
            setResult(RESULT_OK, intent);
            finish();
            break;
        default:
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /*用于获取设备屏幕密度，实现屏幕适配*/
    public int convertDpToPixel(int dp) {
        // Scales dp by densityDpi over DENSITY_DEFAULT (160); for example 5 dp at 480 dpi gives
        // scale 3.0 and Math.round(15.0) = 15 px.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        /*对密度进行缩放*/
        float scale = metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
        int px = Math.round(dp * scale);
        return px;
    }

    /**
     * Initialize variable
     */
    private void init() {
        // The title bar sends its clicks back to this activity and hides the inbox button.
        titleBarView = (TitleBarView) findViewById(R.id.titlebar_view);
        titleBarView.setEventListener(this);
        titleBarView.showInbox(false);
        titleBarView.setTitle(getString(R.string.service_card_detail_title));

        cardNumberTextView = (TextView) findViewById(R.id.textview_service_detail_card_number);
        balanceTextView = (TextView) findViewById(R.id.textview_service_detail_balance);
        webviewDescription = (WebView) findViewById(R.id.webview_service_detail_desc);
        callCenter = (TextView) findViewById(R.id.call_center);
        detailImageView = (ImageView) findViewById(R.id.imageview_service_detail_image);

        Drawable background = findViewById(R.id.button_service_detail_guide).getBackground();
        Drawable merchantBackground = findViewById(R.id.button_service_detail_merchant_list).getBackground();

        // Alpha runs from 0 to 255, so 40 leaves both button backgrounds at about 16% opacity.
        background.setAlpha(40);
        merchantBackground.setAlpha(40);
        userGuide = (RelativeLayout) findViewById(R.id.button_service_detail_guide);
        userGuide.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShenZhenTongDetailActivity.this, ServiceGuideActivity.class);
                // showDetailView makes this button visible only when the help URL is non-null and
                // non-empty.
                intent.putExtra("user_guide_url", spService.getHelpUrl());
                startActivity(intent);
            }
        });

        merchantList = (RelativeLayout) findViewById(R.id.button_service_detail_merchant_list);
        merchantList.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShenZhenTongDetailActivity.this, MerchantListActivity.class);
                intent.putExtra("service_detail_merchant_list_service_id", spService.getServiceId());
                startActivity(intent);
            }
        });
        mCarouselContainer = (LinearLayout) findViewById(R.id.carousel);
        // The top-up button goes through the shared onClickListener, which drops fast double
        // clicks.
        findViewById(R.id.button_service_detail_top_up).setOnClickListener(onClickListener);
    }

    public void showDetailView() {
        // Hides the More button of the title bar; the delete popup is opened only through
        // onMoreClicked.
        titleBarView.showMore(false);
        if (spService.getHelpUrl() != null && !spService.getHelpUrl().equals("")) {
            userGuide.setVisibility(View.VISIBLE);
        }
        // The image loader fetches the detail image asynchronously into the view.
        imageLoader.displayImage(spService.getAppDetailImageUrl(), detailImageView);
    }

    // 处理删除返回的结果（result:0：删除成功，-1 -2 -4 -5:删除失败）
    private void hadleOtaResult(String serviceId, int result) {
        // Only result 0 acts: the service is removed from local storage, then the inbox sync's
        // listener ends on displayHome; other results do nothing here.
        if (result == 0) {
            spServiceManager.deleteSpservice(serviceId);
            walletManager.syncInbox(syncDataListener);
        }
    }

    // 显示首页
    public void displayHome() {
    	// Sends the "applyAppletFromUP" broadcast before leaving, as every path to MainActivity or
    	// a plugin in this class does.
    	Intent  intent_home= new  Intent();
    	intent_home.setAction("applyAppletFromUP");
		sendBroadcast(intent_home);

        Intent intent1 = new Intent(this, MainActivity.class);
        // Picks the MainActivity action from the remaining services: if one is in state 16 with
        // category "Payments" (case ignored) and no main app is set, the main-card action is used;
        // otherwise, including an empty or null list, the normal-card action.
        List<SpService> spList = application.getSpServiceManager().getMySpAppList("ALL", (byte) 3);
        if (spList != null && spList.size() != 0) {
            boolean isPaymentCard = false;
            for (SpService spService : spList) {
                // 16：可用状态
                if (spService.getServiceSubscriptionState() == 16
                        && spService.getServiceCategoryId().equalsIgnoreCase("Payments")) {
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
        // CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity and removes the
        // activities above it instead of stacking a new one.
        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent1);
        this.finish();
    }

    // 根据当前服务的ServiceID获得当前操作的卡的SpService对象
    private SpService getSpServiceDetail(String serviceId) {
        // Looks the service up by id in the SP service manager; the result feeds spService.
        return application.getSpServiceManager().searchMySpApp(serviceId, 11);

    }
    // 加载服务详情
    private void showServiceDetail(SpService sp) {

        // The sp argument is not used; the task reads spService and serviceId itself, and its null
        // string parameters are ignored by doInBackground.
        new GetDetailTast().execute(new String[]{null, null, null});
    }

    // Below is implementation of listeners
    // 返回按钮点击事件
    @Override
    public void onBackClicked() {
        // Same result as the hardware back key: the service id under SERVICE_ID with RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra(SERVICE_ID, spService.getServiceId());
        setResult(RESULT_OK, intent);
        this.finish();
    }

    /*
     ** Go to inbox
     */
    @Override
    public void onInboxClicked() {
        Intent intent = new Intent(this, InboxActivity.class);
        startActivity(intent);
    }

    /*
     ** Show menu list
     */
    @Override
    public void onMoreClicked(View v) {
        // Opens the popup built in initPopUpView, anchored at the clicked view.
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
        // Dialog fragments below cast their host to this activity and inflate their layouts
        // through this method.
        return application.getInflater();
    }

    // 初始化PopupView
    private void initPopUpView() {
        // The popup has one action, Delete, so it is always at position 0, the only position
        // onItemClick handles.
        titlePopup = new TitlePopup(ShenZhenTongDetailActivity.this, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        // 给titlePopup添加action
        titlePopup.addAction(new ActionItem(this, getString(R.string.service_detail_popup_delete),
                R.drawable.delete_icon));
        // 设置成员项被单击的监听器
        titlePopup.setItemOnClickListener(this);
    }
    // 删除弹出框，点击确定（销毁该cAcivity）
    final void doPositiveClick(int result, String serviceId) {
        // Called by the OK button of InfoDialogFragment with the flag it was built with: 0
        // finishes deletion, the OTA failure codes return to MainActivity with the normal-card
        // action, and any other flag, such as 999 for a missing plugin, only closes the dialog.
        if (infoDialog != null) {
            infoDialog.dismiss();
        }
        if (result == 0) {
            hadleOtaResult(serviceId, result);
        } else if (result == -1 || result == -2 || result == -4 || result == -5) {
            Intent  intent_home= new  Intent();
        	intent_home.setAction("applyAppletFromUP");
    		sendBroadcast(intent_home);

            Intent intent = new Intent(this, MainActivity.class);
            intent.setAction("cn.sysavex.wallet.sp_delete_normal_card");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            Log.d("ShenZhenTongDetailActivity", "离开时的状态>>>>>>" + spService.getAppState());
            finish();
        }
    }

    // 删除弹出框，点击 确定、取消
    final void doDeletePositiveClick() {
        // deleteInfoDialog is only dismissed here when it is set; deletion itself starts straight
        // away.
        if (deleteInfoDialog != null) {
            deleteInfoDialog.dismiss();
        }
        Class<?> clazz;
        try {
        	/**
    		 * 如果需要调用SP包名+类名，通过反射生成并调用
    		 */
        	Class c = Class.forName(spService.getSpRegistrationUrl() + ".DeleteProvisionActivity");
        	clazz = c;
        } catch (ClassNotFoundException e) {
            // With no such class a notice with flag 999 is shown, and its OK button only closes
            // it.
            showInfoDialog(R.string.can_not_find_plugin, 999, "");
            e.printStackTrace();
            return;
        }
        Intent intent = new Intent(this, clazz);
        /**
		 * 如果需要传递数据给SP，只需要putExtra即可；
		 */
        intent.putExtra("AppID", spService.getServiceId());
        intent.putExtra("AID", spService.getAppletAid());
        Log.d("ShenZhenTongDetailActivity", "传递的AppID" + spService.getServiceId());
        Log.d("ShenZhenTongDetailActivity", "传递的AID" + spService.getAppletAid());
        /**
		 * 使用startActivityForResult(intent, requestCode)启动，以便接收删除结果
		 */
        startActivityForResult(intent, DELETE_REQUEST_CODE); // Activity is started with requestCode
    }

    // 下载安装应用
    private void InstallUpdateApp() {
        // Marked before the request so an onResume during the download does not reload the detail;
        // the install receiver or onActivityResult clears it.
        isDownLoading = true;
        try {
            showProgressDialog(this, getString(R.string.progress_downloading));
            walletManager.requestInstallUpdateApp(this, spService.getAppDownloadUrl(), serviceId);
        } catch (DiskNotReadyException e) {
            // Without storage the download is not started; the notice closes this screen on OK
            // because isFinish is true.
            dismissProgressDialog();
            showNoticeOneBtnDialog(getString(R.string.no_sdkard), true, false);
            e.printStackTrace();
        }
    }

    // 管理卡服务
    private void serviceManage() {
        // Stores the applet AID as bytes in the application before any plugin is launched.
        application.setAid(HexString.hexStringToBytes(spService.getAppletAid()));
        if (spService != null) {
            // 优先判断本地是否有应用可以跳转
            clickedBtn = Variables.CLICKED_BTN_TOPUP;
            // When the service does not use a device app ("Y"), the plugin's MainActivity is
            // started by reflection from the registration URL with the service id and AID as
            // extras; otherwise the installed app is checked for upgrades first.
            if (spService == null || !spService.getSpDeviceAppUseYn().equals("Y")) {
                Class<?> clazz;
                try {
                	/**
            		 * 如果需要调用SP包名+类名，通过反射生成并调用
            		 */
                	Class c = Class.forName(spService.getSpRegistrationUrl() + ".MainActivity");
                	clazz = c;
                } catch (ClassNotFoundException e) {
                    showInfoDialog(R.string.can_not_find_plugin, 999, "");
                    return;
                }
            	Intent  intent_home= new  Intent();
            	intent_home.setAction("applyAppletFromUP");
        		sendBroadcast(intent_home);

                Intent intent1 = new Intent(this, clazz);
                intent1.putExtra("AppID", spService.getServiceId());
                Log.d("ShenZhenTongDetailActivity", "AppID>>>>>>>>>>>>>>>>>>" + spService.getServiceId());
                intent1.putExtra("AID", spService.getAppletAid());
                startActivity(intent1);
                return;
            }
            if (isNeedUpgrade(spService.getAppPackageName(), spService.getAppVersionName())) {
                // "Y" makes the upgrade mandatory; both flags start the download on the positive
                // button, but only the optional flag still runs the current app on the negative
                // one.
                if (spService.getUpdateMandatoryYn().equals("Y")) {// 强制升级
                    showNoticeUpdateDialog(getString(R.string.dialog_button_name_confirm),
                            getString(R.string.dialog_button_name_remove), spService.getAppVersionName(),
                            spService.getAppversionDesc(), Variables.FLAG_MANDATORY_UPDATE_TOPUP_APP);
                } else {// 选择升级
                    showNoticeUpdateDialog(getString(R.string.dialog_button_name_confirm),
                            getString(R.string.dialog_button_name_remove), spService.getAppVersionName(),
                            spService.getAppversionDesc(), Variables.FLAG_OPTIONAL_UPDATE_TOPUP_APP);
                }
            } else {
                // No upgrade needed, so the installed app is run directly.
                excuteApp(".MainActivity");
            }
        }
    }

    private void excuteApp(String activityName) {
        try {
            // A missing app offers a download through flag 1; an unregistered app shows the
            // missing-plugin notice, whose flag 999 only closes it.
            walletManager.executeApp(spService, activityName);// 跳转到插件onCreate()方法
        } catch (SpNotInstalledException e) {
            // 1：确认下载
            showNoticeTwoBtnDialog(getString(R.string.dialog_button_name_confirm),
                    getString(R.string.dialog_button_name_remove), "", getString(R.string.dialog_content_3),
                    1);
            // The dialog's flag 1 is FLAG_OPTIONAL_DOWN_SP_APP, which starts InstallUpdateApp on
            // confirm.
            e.printStackTrace();
        } catch (SpNotRegisteredException e) {
            showInfoDialog(R.string.can_not_find_plugin, 999, "");
            e.printStackTrace();
        }
    }

    /**
     * Handles the one-button notices: killing the process takes precedence over finishing, and
     * each flag is reset before use so a later notice starts clean. Every call in this class
     * passes false for kill and true for finish, so OK closes this screen.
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
    // This noticeTwoBtnDialog is defined for update or downlaod App
    private NoticeDialogListener noticeTwoBtnDialogListener = new NoticeDialogListener() {

        // Both dialogs are dismissed because either may have been shown with this listener; the
        // download flag and both upgrade flags start InstallUpdateApp, and the run-after-install
        // flag launches the app.
        @Override
        public void onPositiveClick() {
            if (noticeTwoBtnDialog != null) {
                noticeTwoBtnDialog.dismiss();
            }
            if (noticeUpdateDialog != null) {
                noticeUpdateDialog.dismiss();
            }

            switch (currentDialgFlag) {
            case FLAG_OPTIONAL_DOWN_SP_APP:// 确认下载
                InstallUpdateApp();
                break;
            case Variables.FLAG_MANDATORY_UPDATE_TOPUP_APP:// 强制升级
                InstallUpdateApp();
                break;
            case Variables.FLAG_OPTIONAL_UPDATE_TOPUP_APP:// 选择升级
                InstallUpdateApp();
                break;
            case Variables.FLAG_EXCUTE_TOPUP_APP:// 安装完成后运行应用
                excuteApp(".MainActivity");// 跳转到插件onCreate()方法
                break;
            }
        }

        @Override
        public void onNegativeClick() {
            // Cancel only acts for an optional upgrade, where the app already installed is run
            // anyway; for other flags it just closes the dialog.
            if (noticeTwoBtnDialog != null) {
                noticeTwoBtnDialog.dismiss();
            }
            if (noticeUpdateDialog != null) {
                noticeUpdateDialog.dismiss();
            }

            switch (currentDialgFlag) {
            case Variables.FLAG_OPTIONAL_UPDATE_TOPUP_APP:// 选择升级
                excuteApp(".MainActivity");// 跳转到插件onCreate()方法
                break;
            }
        }
    };

    /*
     ** Show notice update dialog
     */
    private void showNoticeUpdateDialog(String ok, String cancel, final String title, String content, int flag) {

        // Skipped while finishing; commitAllowingStateLoss lets the dialog be added even after
        // state was saved, at the cost of it not being restored. The title shown is the new
        // version name.
        if (!isFinishing()) {
            currentDialgFlag = flag;
            noticeUpdateDialog = Dialogs.NoticeUpdateDialog.newInstance(ok, cancel, title, content);
            noticeUpdateDialog.setNoticeDialogListener(noticeTwoBtnDialogListener);
            noticeUpdateDialog.setCancelable(false);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(noticeUpdateDialog, "INFO_DIALOG_TAG");
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * The last info dialog shown; doPositiveClick dismisses it when its OK is pressed.
     */
    private DialogFragment infoDialog;

    private void showInfoDialog(int msg, int flag, String appId) {

        // Also skipped once the fragment manager is destroyed, since a transaction can no longer
        // be committed.
        if (!isFinishing() && !getSupportFragmentManager().isDestroyed()) {
            infoDialog = InfoDialogFragment.newInstance(msg, flag, appId);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(infoDialog, "INFO_DIALOG_TAG");
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Static so the framework can recreate it from its arguments; the message resource, flag and
     * service id travel in the Bundle, and the OK button calls back into the host, which must be
     * this activity.
     */
    public static class InfoDialogFragment extends DialogFragment {

        public static InfoDialogFragment newInstance(int msg, int flag, String appId) {
            InfoDialogFragment frag = new InfoDialogFragment();
            Bundle args = new Bundle();
            args.putInt("flag", flag);
            args.putInt("msg", msg);
            args.putString("serviceId", appId);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Bundle.getInt returns 0 for a missing key, which doPositiveClick would treat as
            // success.
            int msg = getArguments().getInt("msg");
            final int flag = getArguments().getInt("flag");
            final String appId = getArguments().getString("serviceId");

            View v = ((ShenZhenTongDetailActivity) getActivity()).getInflater()
                    .inflate(R.layout.dialog_notice_with_one_button, null);
            TextView dialogContent = (TextView) v.findViewById(R.id.dialog_content);
            dialogContent.setText(msg);
            Button dialogOK = (Button) v.findViewById(R.id.button_dialog_ok);
            dialogOK.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((ShenZhenTongDetailActivity) getActivity()).doPositiveClick(flag, appId);
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The custom view is set after show(), replacing the default layout the AlertDialog
            // installs when it is first shown.
            AlertDialog dialog = builder.create();

            // Create the AlertDialog object and return it
            dialog.show();
            dialog.setContentView(v);
            return dialog;
        }
    }

    // popupwindwo被点击处理
    @Override
    public void onItemClick(ActionItem item, int position) {

        // Position 0 is the Delete item; the AID is stored first because the card operation reads
        // it, then the delete plugin is started without a confirmation step.
        switch (position) {
        case 0: // 删除
            // 设置AID，操作卡需要使用AID
            application.setAid(HexString.hexStringToBytes(spService.getAppletAid()));
            doDeletePositiveClick();
            break;
        default:
            break;
        }
    }
    // 此广播接收器是当应用下载之后，安装完后会触发该事件（即回调函数）
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The download mark and progress dialog are cleared for every broadcast received, even
            // ones about other services.
            isDownLoading = false;
            dismissProgressDialog();
            String actionName = intent.getAction();

            String spPackageName = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_PACKACE_NAME");
            String spServiceID = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_APP_ID");
            Log.d(TAG, "actionName>>>>>>>>>>>>" + actionName + ">>packageName>>>>>>>>>>>>" + spPackageName);
            Log.d(TAG, "spServiceID>>>>>>" + spService.getServiceId());
            // && binds tighter than ||, so the broadcast is handled when either the package name
            // or the service id matches this screen's service.
            if (spPackageName != null && spPackageName.equals(spService.getAppPackageName()) || spServiceID != null
                    && spServiceID.equals(spService.getServiceId())) {
                if (actionName.equals("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION")) {

                    String result = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT");
                    // On success a run prompt appears only after a top-up click; any other result,
                    // including a missing one, shows a notice that closes this screen.
                    if (result != null && result.equals("success")) {
                        Log.d(TAG, "receiver>>>>success");
                        if (clickedBtn == Variables.CLICKED_BTN_TOPUP) {
                            // 1007：安装完成后运行应用
                            showNoticeTwoBtnDialog(getString(R.string.dialog_button_name_confirm),
                                    getString(R.string.dialog_button_name_remove), "",
                                    getString(R.string.dialog_content_5), Variables.FLAG_EXCUTE_TOPUP_APP);
                        }
                    } else {
                        showNoticeOneBtnDialog(getString(R.string.dialog_content_4), true, false);
                    }
                } else if (actionName.equals("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION")) {
                    // 取值
                    String result = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT");
                    // For the install action only an explicit "fail" shows the notice; other
                    // values are ignored.
                    if (result != null) {
                        if (result.equals("fail")) {
                            showNoticeOneBtnDialog(getString(R.string.dialog_content_4), true, false);
                        }
                    }
                }
            }
        }
    };

    /**
     * Shares noticeTwoBtnDialogListener with the update dialog; the flag stored here decides what
     * its buttons do.
     */
    private void showNoticeTwoBtnDialog(String ok, String cancel, String title, String content, int flag) {

        if (!isFinishing()) {
            currentDialgFlag = flag;
            noticeTwoBtnDialog = Dialogs.NoticeTwoBtnDialog.newInstance(ok, cancel, title, content);
            noticeTwoBtnDialog.setNoticeDialogListener(noticeTwoBtnDialogListener);
            noticeTwoBtnDialog.setCancelable(false);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(noticeTwoBtnDialog, "INFO_DIALOG_TAG");
            ft.commitAllowingStateLoss();
        }
    }

    /*
     ** Show notice One Button dialog
     ** Query dialog information
     */
    private void showNoticeOneBtnDialog(String content, boolean isFinish, boolean needKillProcess) {

        // The two booleans are stored for noticeDialogListener, which reads them when OK is
        // pressed.
        if (!isFinishing()) {
            isNeedFinish = isFinish;
            isNeedKillProcess = needKillProcess;
            noticeOneBtnDialog = Dialogs.NoticeOneBtnDialog.newInstance(getString(R.string.dialog_button_name_confirm), "",
                    content);
            noticeOneBtnDialog.setNoticeDialogListener(noticeDialogListener);
            noticeOneBtnDialog.setCancelable(false);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(noticeOneBtnDialog, "INFO_DIALOG_TAG");
            ft.commitAllowingStateLoss();
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clicks that come too fast after the last one are dropped.
            if (!Utils.isFastDoubleClick())// 判断单击事件是否复合要求
            {
                switch (v.getId()) {
                case R.id.button_service_detail_top_up:
                    serviceManage();
                    break;
                }
            }
        }
    }; // end of onClickListener
    /*通过OTA Proxy终止服务*/
    private void callOtaProxy(final SpService spService) {
        // The listener is set on OtaProxy before the thread starts, so the termination result
        // reaches this screen's otaResponseListener.
        OtaProxy.setListener(otaResponseListener);
        // The OTA request runs on a new thread instead of the main thread; its result comes back
        // through the listener, not here.
        new Thread(new Runnable() {

            @Override
            public void run() {
                /*
                 * TerminateService - AppID：第三方服务的AppID
                 * - ServiceVersion：第三方服务的ServiceVersion
                 */
                OtaProxy.excute(ShenZhenTongDetailActivity.this, "TerminateService", "", spService.getServiceId(), spService.getServiceVersion(), "0", null,
                        "https://ota-server.example:8643/ota/service/seram");
                Log.d(TAG, "OtaProxyParam>>>>>>>>>>>" + "serviceId:" + spService.getServiceId() + ">>serviceVersion:" + spService.getServiceVersion() + "URL:https://ota-server.example:8643/ota/service/seram");

            }
        }).start();

    }

    /**
     * onPreExecute shows the loading dialog on the main thread, doInBackground fetches the events
     * and the card's number and balance, and onPostExecute fills the views and closes the dialog.
     */
    private class GetDetailTast extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(ShenZhenTongDetailActivity.this, getString(R.string.progress_loading));
        }

        @Override
        protected String doInBackground(String... params) {
            // 调用后台方法获取相应的列表数据
            eventListResult = spServiceManager.getServiceDetailNewEvent(serviceId);
            // If either SE read throws, the values from the last run stay, starting from "" and
            // "0".
            try {
                cardNumber = seManager.getCardNumber(14, spService.getAppletAid());
                balance = seManager.getBalance(14, spService.getAppletAid());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Each onResume starts a new task, so the carousel and event list are cleared here, on
            // the main thread, to avoid duplicates.
            mCarouselContainer.removeAllViews();
            eventList.clear();
            if(eventListResult != null){
                if(eventListResult.getResult().getCode() == 0){
                    eventList.addAll(eventListResult.getEvent());
                }
            }

            cardNumberTextView.setText(getString(R.string.service_detail_my_card_number) + "  " + cardNumber);

            double mbalance = 0;
            // The balance must be a decimal integer of hundredths: "1234" gives 12.34 and is shown
            // as "12.34"; an empty string shows 0.00.
            if (!balance.equals("")) {
                mbalance = (Integer.parseInt(balance)) / 100.0;
            }
            balanceTextView.setText(getString(R.string.service_detail_balance) + "  " + String.format("%.2f", mbalance) + getString(R.string.service_detail_yuan));

            String data = spService.getServiceDesc();
            String encodedImageString = null;
            try {
                // The HTML description is sent as base64 so characters such as '#' and '%' reach
                // the WebView unchanged.
                encodedImageString = Base64.encodeToString(data.getBytes("UTF-8"), Base64.DEFAULT);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            webviewDescription.loadData(encodedImageString, "text/html; charset=utf-8", "base64");

            callCenter.setText(getString(R.string.call_center) + "  " + spService.getCallCenterTel());

            // Each event becomes a square image imageWidth wide with a 5 dp right margin; tapping
            // it opens EventDetailActivity with the event's id, name and province code.
            if (eventList != null && eventList.size() > 0) {
                for (int i = 0; i < eventList.size(); i++) {
                    ImageView imageItem = new ImageView(ShenZhenTongDetailActivity.this);
                    final Event eventItem = eventList.get(i);
                    imageLoader.displayImage(eventItem.getIconImageUrl(), imageItem);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageWidth, imageWidth);
                    layoutParams.setMargins(0, 0, convertDpToPixel(5), 0);
                    imageItem.setLayoutParams(layoutParams);
                    imageItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String enentId = eventItem.getEventId();
                            String eventName = eventItem.getEventName();
                            String provinceCd = eventItem.getProvinceCd();

                            Intent intent = new Intent(ShenZhenTongDetailActivity.this, EventDetailActivity.class);
                            intent.putExtra("event_id", enentId);
                            intent.putExtra("event_name", eventName);
                            intent.putExtra("event_regname", provinceCd);
                            startActivity(intent);
                        }
                    });
                    mCarouselContainer.addView(imageItem);
                }
            }

            // Closed last, after all views are filled.
            dismissProgressDialog();// 关闭loading动画

        }
    }

    /**
     * A two-button confirmation: OK starts the delete plugin through doDeletePositiveClick, and
     * Cancel dismisses the host's deleteInfoDialog field when it is set; the host must be this
     * activity.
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
            View v = ((ShenZhenTongDetailActivity) getActivity()).getInflater()
                    .inflate(R.layout.dialog_notice_with_two_button, null);
            TextView dialogContent = (TextView) v.findViewById(R.id.dialog_content);
            dialogContent.setText(msg);
            Button dialogOK = (Button) v.findViewById(R.id.button_dialog_update_ok);
            Button dialogCancel = (Button) v.findViewById(R.id.button_dialog_cancel);
            dialogOK.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((ShenZhenTongDetailActivity) getActivity()).doDeletePositiveClick();
                }
            });
            dialogCancel.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (((ShenZhenTongDetailActivity) getActivity()).deleteInfoDialog != null) {
                        ((ShenZhenTongDetailActivity) getActivity()).deleteInfoDialog.dismiss();
                    }
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            AlertDialog dialog = builder.create();
            // Create the AlertDialog object and return it
            dialog.show();
            // As in InfoDialogFragment, the custom two-button layout replaces the content after
            // show().
            dialog.setContentView(v);
            return dialog;
        }
    }
}
