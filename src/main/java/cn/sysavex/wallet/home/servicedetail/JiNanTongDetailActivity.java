/*
 * Shows one subscribed service card. It reads the service record by the id passed in the intent,
 * and on each resume loads events, card number and balance in a background task, then renders them
 * with a carousel of event images. The top-up button opens either a separately installed app,
 * offering install or update dialogs first, or a class named from the record's registration URL;
 * install outcomes arrive through a broadcast receiver held from onCreate to onDestroy. Deletion
 * starts a plugin activity for result; on success the record is marked and deactivated, and a
 * termination request goes through OtaProxy on a worker thread. Its listener either deletes the
 * record and syncs the inbox before going home, or shows a failure dialog; the flag fields tie
 * each dialog button to the next step.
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

public class JiNanTongDetailActivity extends BaseActivity implements TitleBarView.OnTitleBarEventListener,
        TitlePopup.OnPopupItemOnClickListener {
    /**
     * Each instance of this activity keeps the id read in its own onCreate.
     */
    private String serviceId;
    /**
     * Key used both to read the id in onCreate and to return it in the result set when the user
     * goes back.
     */
    public static final String SERVICE_ID = "service_id";
    public static final String SERVICE_DESC = "service_desc";
    public static final String PRIORITY = "priority";
    private TextView cardNumberTextView;
    private TextView balanceTextView;
    private TextView callCenter;
    private ImageView detailImageView;
    /**
     * Last InfoDialogFragment added by showInfoDialog; doPositiveClick dismisses it before acting
     * on the result code.
     */
    private DialogFragment infoDialog;
    /**
     * Package-private so the static DeleteInfoDialogFragment can reach it through getActivity();
     * every dismiss of it is null-checked.
     */
    DialogFragment deleteInfoDialog;
    /**
     * Record loaded in onCreate and read by nearly every handler, the background task and the OTA
     * call.
     */
    private SpService spService;
    private WalletManager walletManager;
    private TitleBarView titleBarView;
    private static final String TAG = "JiNanTongDetailActivity";
    public final short MAIN_CARD_PRIORITY = 1;
    public final short VOLATILE_PRIORITY = 0;
    public final short NORMAL_PRIORITY = 100;
    private TitlePopup titlePopup;
    private final int FLAG_OPTIONAL_DOWN_SP_APP = 1;
    /**
     * isNeedFinish and isNeedKillProcess are set together by showNoticeOneBtnDialog and cleared by
     * noticeDialogListener when its button is pressed.
     */
    private boolean isNeedFinish = false;
    /**
     * True from the start of an install or update request until the install broadcast or any
     * activity result arrives; while true, onResume skips reloading the detail.
     */
    private boolean isDownLoading = false;
    private boolean isNeedKillProcess = false;
    public static final int DELETE_REQUEST_CODE = 2;
    public static final String DELETE_RESULT = "result";
    public static final String DELETE_RESULT_SUCCESS = "01";
    public static final String DELETE_RESULT_FAIL = "02";
    /**
     * Tells the shared noticeTwoBtnDialogListener which two-button or update dialog is showing;
     * each show method overwrites it before adding its dialog.
     */
    private int currentDialgFlag = 0;
    private Dialogs.NoticeOneBtnDialog noticeOneBtnDialog;
    private Dialogs.NoticeTwoBtnDialog noticeTwoBtnDialog;
    private Dialogs.NoticeUpdateDialog noticeUpdateDialog;
    private WebView webviewDescription;
    /**
     * Balance in hundredths as text, and the card number below it; both are written by
     * GetDetailTast in the background and read in its onPostExecute, and keep their last values if
     * the read fails.
     */
    private String balance = "0";
    private String cardNumber = "";
    /**
     * Set to the top-up value by serviceManage; the install-success broadcast offers to launch the
     * app only when it holds that value.
     */
    private int clickedBtn = 0;
    private SettingManager settingManager;
    private RelativeLayout userGuide;
    private RelativeLayout merchantList;
    private SPServiceManager spServiceManager;
    private SEManager seManager;
    private LinearLayout mCarouselContainer;
    private List<Event> eventList = new ArrayList<Event>();
    private EventListResult eventListResult;
    /**
     * Square size of each carousel image, recomputed in onResume.
     */
    private int imageWidth = 0;
    private ImageLoader imageLoader;
    /**
     * Width divisor so three and a half images fit across the screen: at 1080 px, 1080 / 3.5 =
     * 308.57, cast to 308 px per image.
     */
    private static final float INITIAL_ITEMS_COUNT = 3.5f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wu_han_tong_detail);
        application.addActivity(JiNanTongDetailActivity.this);
        // init binds the views that showDetailView and the background task fill later, so it must
        // run before them; it also has to run before spService is set, which is why its click
        // handlers read spService only when clicked.
        init();
        String omaVersion = Utils.getModelName();
        Log.d(TAG, "OMA version>>>>" + omaVersion);
        walletManager = application.getWalletManager();
        seManager = application.getSEManager();
        settingManager = application.getSettingManager();
        initPopUpView();
        imageLoader = application.getImageLoader();
        spServiceManager = application.getSpServiceManager();
        // The same id is used by the background task, the install request and the OTA success
        // case, not only for this lookup.
        serviceId = getIntent().getStringExtra(SERVICE_ID);
        spService = getSpServiceDetail(serviceId);
        showDetailView();
        setSessionOutListener();

        // Both actions are handled by one receiver, which ignores broadcasts whose package name or
        // service id do not match this record; it is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION");
        filter.addAction("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION");
        registerReceiver(receiver, filter);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume>>>>>>");
        // The task started here posts its result after onResume returns, so imageWidth, computed
        // just below, is already set when the carousel is built.
        if (!isDownLoading) {
            showServiceDetail(spService);
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        imageWidth = (int) ((displayMetrics.widthPixels) / INITIAL_ITEMS_COUNT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared for any result, so a return from an installer or plugin activity lets the next
        // onResume reload the detail.
        isDownLoading = false;
        // Only a RESULT_OK from the delete plugin whose extra equals "01" starts deletion; cancel,
        // "02" or any other request code leaves the screen as it is.
        if (requestCode == DELETE_REQUEST_CODE && resultCode == RESULT_OK) {
            if (data.getStringExtra(DELETE_RESULT).equals(DELETE_RESULT_SUCCESS)) {
                showProgressDialog(JiNanTongDetailActivity.this, this.getString(R.string.progress_deleting));
                mProgressDialog.setCancelable(false);

                // When the deleted service is the current main app, its setting is removed so no
                // main card points to a deleted record.
                if (spServiceManager.getMainApp() != null
                        && spServiceManager.getMainApp().getServiceId().equals(serviceId)) {
                    settingManager.remove("MAIN_APP_KEY");
                }

                // 先更新本地状态，去激活后再通过OTA终止服务
                spService.setServiceSubscriptionState((short) 0x12);
                // The returned count is only logged; the flow goes on whatever it is.
                int i = spServiceManager.updateAppletState(spService);
                Log.d(TAG, "修改一个状态>>>>>>>>>>>>" + i);

                // Both callbacks go on to the OTA call, so a failed deactivation does not stop
                // termination; the non-cancelable progress dialog stays until otaResponseListener
                // dismisses it.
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
    }

    /**
     * Registers the listener on OtaProxy before starting the worker thread, so the response for
     * this request reaches this activity; the request itself runs off the main thread.
     */
    private void callOtaProxy(SpService spService) {
        OtaProxy.setListener(otaResponseListener);
        final SpService s = spService;
        new Thread(new Runnable() {

            @Override
            public void run() {
                OtaProxy.excute(JiNanTongDetailActivity.this, "TerminateService", "", s.getServiceId(),
                        s.getServiceVersion(), "0", null,
                        "https://wallet.example:8643/ota/service/seram");
                Log.d(TAG, "OtaProxyParam>>>>>>>>>>>serviceId:" + s.getServiceId() + ">>serviceVersion:"
                        + s.getServiceVersion() + "URL:https://wallet.example:8643/ota/service/seram");

            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hands back the service id as the result before finishing, like onBackClicked; the key is
        // still passed to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra(SERVICE_ID, spService.getServiceId());
            setResult(RESULT_OK, intent);
            finish(); // 退出Activity
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * In this file it converts the 5 dp gap between carousel images into pixels.
     */
    public int convertDpToPixel(int dp) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The density factor is densityDpi/160; at 480 dpi the factor is 3, so 5
        // dp gives 15 px.
        int px = Math.round(dp * metrics.densityDpi / 160f);

        return px;
    }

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
        // 设置背景的透明度
        Drawable lineTop = findViewById(R.id.button_service_detail_guide).getBackground();
        Drawable lineBottom = findViewById(R.id.button_service_detail_merchant_list).getBackground();

        // An alpha of 40 out of 255 leaves both row backgrounds at about 16 percent opacity.
        lineTop.setAlpha(40);
        lineBottom.setAlpha(40);

        userGuide = (RelativeLayout) findViewById(R.id.button_service_detail_guide);
        userGuide.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JiNanTongDetailActivity.this, ServiceGuideActivity.class);
                intent.putExtra("user_guide_url", spService.getHelpUrl());
                startActivity(intent);
            }
        });

        merchantList = (RelativeLayout) findViewById(R.id.button_service_detail_merchant_list);
        merchantList.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JiNanTongDetailActivity.this, MerchantListActivity.class);
                intent.putExtra("service_detail_merchant_list_service_id", spService.getServiceId());
                startActivity(intent);
            }
        });
        mCarouselContainer = (LinearLayout) findViewById(R.id.carousel);
        // The top-up button goes through the shared listener, which drops fast repeated clicks.
        findViewById(R.id.button_service_detail_top_up).setOnClickListener(onClickListener);
    }

    public void showDetailView() {
        // The guide row is made visible only when the help URL is neither null nor empty;
        // otherwise it keeps the visibility set by the layout.
        titleBarView.showMore(false);
        if (spService.getHelpUrl() != null && !spService.getHelpUrl().equals("")) {
            userGuide.setVisibility(View.VISIBLE);
        }
        imageLoader.displayImage(spService.getAppDetailImageUrl(), detailImageView);
    }

    /**
     * Only code 0 acts: it deletes the local record for appId and syncs the inbox, and every
     * callback of syncDataListener then calls displayHome, so the screen leaves whether the sync
     * works or not.
     */
    private void hadleOtaResult(String appId, int code) {
        if (code == 0) {
            spServiceManager.deleteSpservice(appId);
            walletManager.syncInbox(syncDataListener);
        }
    }

    /**
     * Broadcasts "applyAppletFromUP", then reopens MainActivity with an action naming the kind of
     * card removed. For example, a list holding a "Payments" card in state 16 while getMainApp
     * returns null gives sp_delete_main_card; a null or empty list, or any other case, gives
     * sp_delete_normal_card. CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and drops
     * the activities above it.
     */
    public void displayHome() {
        Intent intent_home = new Intent();
        intent_home.setAction("applyAppletFromUP");
        this.sendBroadcast(intent_home);
        Intent intent1 = new Intent(JiNanTongDetailActivity.this, MainActivity.class);
        List<SpService> spList = application.getSpServiceManager().getMySpAppList("ALL", (byte) 3);
        boolean isPaymentCard = false;
        if (spList != null && spList.size() != 0) {
            // This loop variable hides the spService field, so the test reads each listed record,
            // not the one shown here.
            for (SpService spService : spList) {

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
        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent1);
        this.finish();

    }

    private SpService getSpServiceDetail(String serviceId) {
        return application.getSpServiceManager().searchMySpApp(serviceId, (short) 11);
    }

    /**
     * The argument is not passed on; the task reads the spService and serviceId fields directly.
     */
    private void showServiceDetail(SpService spService) {
        new GetDetailTast().execute(null, null, null);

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
        Intent intent = new Intent(JiNanTongDetailActivity.this, InboxActivity.class);
        this.startActivity(intent);
    }

    @Override
    public void onMoreClicked(View container) {
        titlePopup.show(container);
    }

    @Override
    public void onRegionClicked(View container) {
        // do nothing here
    }

    @Override
    public void onRefreshClicked(View container) {
        // do nothing here
    }

    @Override
    public LayoutInflater getInflater() {

        return application.getInflater();
    }

    /**
     * The popup has one item, so position 0 in onItemClick is the delete entry.
     */
    private void initPopUpView() {
        titlePopup = new TitlePopup(this, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        titlePopup.addAction(new ActionItem(this, getString(R.string.service_detail_popup_delete),
                R.drawable.delete_icon));
        titlePopup.setItemOnClickListener(this);
    }

    /**
     * Keeps message, flag and service id in the arguments bundle, so they survive fragment
     * recreation; OK passes flag and id to doPositiveClick on the host activity.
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

            // The cast requires the fragment to be attached to this activity type.
            LayoutInflater factory = ((JiNanTongDetailActivity) getActivity()).getInflater();
            final View view = factory.inflate(R.layout.dialog_notice_with_one_button, null);

            TextView dialogContent = (TextView) view.findViewById(R.id.dialog_content);
            dialogContent.setText(msg);

            Button dialogOK = (Button) view.findViewById(R.id.button_dialog_ok);

            dialogOK.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((JiNanTongDetailActivity) getActivity()).doPositiveClick(flag, serviceId);
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            AlertDialog dialog = builder.create();
            // AlertDialog builds its own layout when first shown, so the custom view is set after
            // show(); set before, it would be replaced.
            dialog.show();
            dialog.setContentView(view);

            return dialog;
        }

    }

    /**
     * Code 0 deletes the record and syncs. Codes -1, -2, -4 and -5, the OTA failures, return home
     * with the normal-card action and leave the local record in place. Any other code, such as 999
     * from a missing plugin, only closes the dialog.
     */
    final void doPositiveClick(int resultCode, String appId) {
        if (infoDialog != null) {
            infoDialog.dismiss();
        }
        if (resultCode == 0) {
            hadleOtaResult(appId, resultCode);
        } else if (resultCode == -1 || resultCode == -2 || resultCode == -4 || resultCode == -5) {
            Intent intent_home = new Intent();
            intent_home.setAction("applyAppletFromUP");
            this.sendBroadcast(intent_home);
            Intent intent1 = new Intent(JiNanTongDetailActivity.this, MainActivity.class);
            intent1.setAction("cn.sysavex.wallet.sp_delete_normal_card");
            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent1);
            Log.d(TAG, "离开时的状态>>>>>>" + spService.getAppState());
            this.finish();// 直接结束吧
        }
    }

    /**
     * Two-button confirmation: OK runs doDeletePositiveClick, and cancel only dismisses the dialog
     * held in the activity's deleteInfoDialog field.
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

            LayoutInflater factory = ((JiNanTongDetailActivity) getActivity()).getInflater();
            final View view = factory.inflate(R.layout.dialog_notice_with_two_button, null);

            TextView dialogContent = (TextView) view.findViewById(R.id.dialog_content);
            dialogContent.setText(msg);

            Button dialogOK = (Button) view.findViewById(R.id.button_dialog_update_ok);
            Button dialogCancel = (Button) view.findViewById(R.id.button_dialog_cancel);
            dialogOK.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((JiNanTongDetailActivity) getActivity()).doDeletePositiveClick();
                }
            });

            dialogCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (((JiNanTongDetailActivity) getActivity()).deleteInfoDialog != null) {
                        ((JiNanTongDetailActivity) getActivity()).deleteInfoDialog.dismiss();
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
     * Loads the class named by the registration URL plus ".DeleteProvisionActivity". If it is
     * absent, a plugin-not-found dialog with code 999 appears, whose OK only closes it. Otherwise
     * the class is started for result with AppID and AID, and onActivityResult matches its reply
     * by DELETE_REQUEST_CODE.
     */
    final void doDeletePositiveClick() {
        if (deleteInfoDialog != null) {
            deleteInfoDialog.dismiss();
        }
        Class<?> c = null;
        try {
            c = Class.forName(spService.getSpRegistrationUrl() + ".DeleteProvisionActivity");
        } catch (ClassNotFoundException e) {
            showInfoDialog(R.string.can_not_find_plugin, 999, "");
            e.printStackTrace();
            return;
        }
        Intent intent = new Intent(JiNanTongDetailActivity.this, c);
        intent.putExtra("AppID", spService.getServiceId());
        intent.putExtra("AID", spService.getAppletAid());
        Log.d(TAG, "传递的AppID" + spService.getServiceId());
        Log.d(TAG, "传递的AID" + spService.getAppletAid());
        startActivityForResult(intent, DELETE_REQUEST_CODE);
    }

    private void InstallUpdateApp() {

        // Set before the request, so returning from the installer does not trigger a reload in
        // onResume; the progress dialog stays until the install broadcast dismisses it.
        isDownLoading = true;
        try {
            showProgressDialog(JiNanTongDetailActivity.this, getString(R.string.progress_downloading));
            walletManager.requestInstallUpdateApp(this, spService.getAppDownloadUrl(), serviceId);
        } catch (DiskNotReadyException e) {
            dismissProgressDialog();
            // With isFinish true, the dialog's OK button closes this screen.
            showNoticeOneBtnDialog(getString(R.string.no_sdkard), true, false);
            e.printStackTrace();
        }
    }

    private void showInfoDialog(int msg, int resultCode, String appId) {
        // commitAllowingStateLoss lets a callback add the dialog after state is saved without
        // throwing; such a dialog may not be restored. Every dialog here uses the same tag.
        if (!isFinishing() && !getSupportFragmentManager().isDestroyed()) {
            infoDialog = InfoDialogFragment.newInstance(msg, resultCode, appId);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(infoDialog, "INFO_DIALOG_TAG");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    private void serviceManage() {
        // Stores the applet AID on the application before either launch path, so whatever opens
        // next can read it.
        application.setAid(HexString.hexStringToBytes(spService.getAppletAid()));// 设置稍后要调用的AID
        if (spService != null) {
            clickedBtn = Variables.CLICKED_BTN_TOPUP;
            // "Y" means the service runs as a separately installed app, checked for an update
            // first; any other value opens a class named from the registration URL.
            if (spService != null && spService.getSpDeviceAppUseYn().equals("Y")) {
                if (isNeedUpgrade(spService.getAppPackageName(), spService.getAppVersionName())) {
                    // The two dialogs differ only in flag: after an optional update, remove still
                    // launches the current app, while for a mandatory one it just closes the
                    // dialog.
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
                Class<?> c = null;
                try {
                    c = Class.forName(spService.getSpRegistrationUrl() + ".MainActivity");
                } catch (ClassNotFoundException e) {
                    // Code 999 matches no branch in doPositiveClick, so OK only closes the dialog.
                    showInfoDialog(R.string.can_not_find_plugin, 999, "");
                    return;
                }

                // The same "applyAppletFromUP" broadcast is sent as before leaving for home, here
                // before opening the service's own activity.
                Intent intent_home = new Intent();
                intent_home.setAction("applyAppletFromUP");
                this.sendBroadcast(intent_home);
                Intent i = new Intent(JiNanTongDetailActivity.this, c);
                i.putExtra("AppID", spService.getServiceId());
                Log.d(TAG, "AppID>>>>>>>>>>>>>>>>>>" + spService.getServiceId());
                i.putExtra("AID", spService.getAppletAid());
                startActivity(i);
            }

        }
    }

    /**
     * Not installed offers a download through FLAG_OPTIONAL_DOWN_SP_APP, whose confirm runs
     * InstallUpdateApp; not registered shows the plugin-not-found dialog.
     */
    private void excuteApp(String mainActivitPath) {
        try {
            walletManager.executeApp(spService, mainActivitPath);
        } catch (SpNotInstalledException e) {
            showNoticeTwoBtnDialog(getString(R.string.dialog_button_name_confirm),
                    getString(R.string.dialog_button_name_remove), "",
                    getString(R.string.dialog_content_3), FLAG_OPTIONAL_DOWN_SP_APP);
            e.printStackTrace();
        } catch (SpNotRegisteredException e) {
            showInfoDialog(R.string.can_not_find_plugin, 999, "");
            e.printStackTrace();
        }
    }

    /**
     * Events are collected into a list owned by the task in the background, so eventList, which
     * the carousel reads, is changed only on the main thread. AsyncTask makes the cardNumber and
     * balance writes in doInBackground visible to onPostExecute.
     */
    private class GetDetailTast extends AsyncTask<String, String, String> {
        private final List<Event> loadedEvents = new ArrayList<Event>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(JiNanTongDetailActivity.this,
                    JiNanTongDetailActivity.this.getString(R.string.progress_loading));
            // The carousel and event list are cleared on the main thread in onPostExecute and
            // refilled from the events this task loaded.
        }

        @Override
        protected String doInBackground(String... params) {
            eventListResult = spServiceManager.getServiceDetailNewEvent(serviceId);
            // A null result or a non-zero code adds nothing, leaving the carousel empty for this
            // load.
            if (eventListResult != null && eventListResult.getResult().getCode() == 0) {

                loadedEvents.addAll(eventListResult.getEvent());
            }
            try {
                cardNumber = seManager.getCardNumber(18, spService.getAppletAid());
                balance = seManager.getBalance(18, spService.getAppletAid());

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Clearing before refilling keeps repeated resumes from stacking duplicate images.
            mCarouselContainer.removeAllViews();
            eventList.clear();
            eventList.addAll(loadedEvents);
            cardNumberTextView.setText(getString(R.string.service_detail_my_card_number) + "  " + cardNumber);
            double mbalance = 0;
            // The balance is in hundredths: "1234" becomes 12.34 and is shown as "12.34"; an empty
            // string shows 0.00.
            if (!balance.equals("")) {
                mbalance = Integer.parseInt(balance) / 100.00;

            }

            balanceTextView.setText(getString(R.string.service_detail_balance) + "  "
                    + String.format("%.2f", mbalance) + getString(R.string.service_detail_yuan));

            String data = spService.getServiceDesc();

            String enData = null;
            try {
                // Base64 makes loadData read the HTML as encoded bytes, so characters such as '#'
                // or '%' in the description are not taken as URL syntax.
                enData = Base64.encodeToString(data.getBytes("UTF-8"), Base64.DEFAULT);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            webviewDescription.loadData(enData, "text/html; charset=utf-8", "base64");
            callCenter.setText(getString(R.string.call_center) + "  " + spService.getCallCenterTel());
            if (eventList != null && eventList.size() > 0) {
                // Each event gets an imageWidth square with a 5 dp right margin; the captured
                // final eventItem supplies the id, name and province code passed to
                // EventDetailActivity on click.
                for (int i = 0; i < eventList.size(); i++) {
                    ImageView imageItem = new ImageView(JiNanTongDetailActivity.this);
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
                            Intent intent = new Intent(JiNanTongDetailActivity.this, EventDetailActivity.class);
                            intent.putExtra("event_id", enentId);
                            intent.putExtra("event_name", eventName);
                            intent.putExtra("event_regname", provinceCd);
                            startActivity(intent);
                        }
                    });

                    mCarouselContainer.addView(imageItem);
                }
            }

            // Dismissed last, so the progress dialog from onPreExecute covers the whole render.
            dismissProgressDialog();
        }

    }

    /**
     * 更新dialog
     *
     * @param okLabel
     *            确定按钮文字
     * @param cancelLabel
     *            取消按钮文字
     */
    private void showNoticeUpdateDialog(String okLabel, String cancelLabel, String version, String versionDesc,
            int flag) {
        // The flag is stored before the dialog is added, so the shared listener reads the right
        // value; non-cancelable forces the user to pick a button.
        if (!isFinishing()) {
            currentDialgFlag = flag;
            noticeUpdateDialog = Dialogs.NoticeUpdateDialog.newInstance(okLabel, cancelLabel, version, versionDesc);
            noticeUpdateDialog.setNoticeDialogListener(noticeTwoBtnDialogListener);
            noticeUpdateDialog.setCancelable(false);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(noticeUpdateDialog, "INFO_DIALOG_TAG");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * 显示两个按钮的dialog
     *
     * @param okLabel
     *            确定按钮文字
     * @param cancelLabel
     *            取消按钮文字
     */
    private void showNoticeTwoBtnDialog(String okLabel, String cancelLabel, String title, String content, int flag) {
        // Same pattern as the update dialog: flag first, then a non-cancelable dialog sharing
        // noticeTwoBtnDialogListener.
        if (!isFinishing()) {
            currentDialgFlag = flag;
            noticeTwoBtnDialog = Dialogs.NoticeTwoBtnDialog.newInstance(okLabel, cancelLabel, title, content);
            noticeTwoBtnDialog.setNoticeDialogListener(noticeTwoBtnDialogListener);
            noticeTwoBtnDialog.setCancelable(false);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(noticeTwoBtnDialog, "INFO_DIALOG_TAG");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * SyncDataListener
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
        public void onFailed(int errorCode, String errorMessage) {
            dismissProgressDialog();
            displayHome();
        }

    };
    /**
     * 监听dialog点击事件
     */
    private NoticeDialogListener noticeDialogListener = new NoticeDialogListener() {

        @Override
        public void onPositiveClick() {
            if (noticeOneBtnDialog != null) {
                noticeOneBtnDialog.dismiss();
            }

            // Killing the process is checked first; both flags are reset before acting, so a later
            // dialog does not inherit them.
            if (isNeedKillProcess) {

                isNeedKillProcess = false;
                android.os.Process.killProcess(android.os.Process.myPid());
            } else {
                if (isNeedFinish) {
                    isNeedFinish = false;
                    finish();
                }
            }
        }

        @Override
        public void onNegativeClick() {

        }

    };
    /**
     * 监听dialog点击事件
     */
    private NoticeDialogListener noticeTwoBtnDialogListener = new NoticeDialogListener() {

        @Override
        public void onPositiveClick() {
            // Both dialogs are dismissed because one listener serves the two-button and update
            // dialogs alike.
            if (noticeTwoBtnDialog != null) {
                noticeTwoBtnDialog.dismiss();
            }
            if (noticeUpdateDialog != null) {
                noticeUpdateDialog.dismiss();
            }

            switch (currentDialgFlag) {

            // Download, mandatory update and optional update fall through to the same install
            // request; FLAG_EXCUTE_TOPUP_APP, set after a successful install, launches the app.
            case FLAG_OPTIONAL_DOWN_SP_APP:

            case Variables.FLAG_MANDATORY_UPDATE_TOPUP_APP:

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
            // Only the optional update's remove button launches the installed version; for every
            // other flag this button just closes the dialog.
            switch (currentDialgFlag) {
            case Variables.FLAG_OPTIONAL_UPDATE_TOPUP_APP:
                excuteApp(".MainActivity");
                break;
            default:
                break;
            }

        }

    };

    /**
     * 显示一个按钮的dialog
     *
     * @param msg
     *            提示信息
     */
    private void showNoticeOneBtnDialog(String msg, boolean isFinish, boolean isKillProcess) {

        // The flags stored here are what noticeDialogListener acts on when the single button is
        // pressed.
        if (!isFinishing()) {
            isNeedFinish = isFinish;
            isNeedKillProcess = isKillProcess;
            noticeOneBtnDialog = Dialogs.NoticeOneBtnDialog.newInstance(getString(R.string.dialog_button_name_confirm),
                    "", msg);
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
        switch (position) {
        case 0:
            // Delete from the popup skips the confirmation fragment and opens the plugin's delete
            // activity directly, after storing the AID like serviceManage does.
            application.setAid(HexString.hexStringToBytes(spService.getAppletAid()));// 设置稍后要调用的AID
            doDeletePositiveClick();
            break;

        default:
            break;
        }

    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, android.content.Intent intent) {
            // Download state and progress are cleared for any broadcast received, even before the
            // package or service id is matched.
            isDownLoading = false;
            dismissProgressDialog();
            String actionName = intent.getAction();
            String spPackageName = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_PACKACE_NAME");
            String spServiceID = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_APP_ID");
            Log.d(TAG, "actionName>>>>>>>>>>>>" + actionName + ">>packageName>>>>>>>>>>>>" + spPackageName);
            Log.d(TAG, "spServiceID>>>>>>" + spService.getServiceId());
            // A match on either the package name or the service id is enough.
            if ((spPackageName != null && spPackageName.equals(spService.getAppPackageName()))
                    || (spServiceID != null && spServiceID.equals(spService.getServiceId()))) {
                if (actionName.equals("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION")) {
                    String result = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT");
                    // A missing or non-"success" result counts as failure and shows a dialog that
                    // closes the screen when confirmed.
                    if (result != null && result.equals("success")) {
                        Log.d(TAG, "receiver>>>>success");
                        if (clickedBtn == Variables.CLICKED_BTN_TOPUP) {
                            showNoticeTwoBtnDialog(getString(R.string.dialog_button_name_confirm),
                                    getString(R.string.dialog_button_name_remove), "",
                                    getString(R.string.dialog_content_5), Variables.FLAG_EXCUTE_TOPUP_APP);
                        }

                    } else {
                        showNoticeOneBtnDialog(getString(R.string.dialog_content_4), true, false);
                    }
                } else if (actionName.equals("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION")) {
                    String result = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT");
                    // For the install action only an explicit "fail" is handled; other results are
                    // ignored.
                    if (result != null && result.equals("fail")) {
                        showNoticeOneBtnDialog(getString(R.string.dialog_content_4), true, false);
                    }
                }
            }
        }
    };

    private OtaResponseListener otaResponseListener = new OtaResponseListener() {

        @Override
        public void onReceivedMessage(String msg, int resultCode) {
            dismissProgressDialog();
            Log.d(TAG, "onReveivedMessage>>>>>>>>>" + msg);
            // Each failure code is handed to showInfoDialog unchanged, so doPositiveClick can send
            // the user home; msg fills the appId slot, which those codes do not use. Codes other
            // than these five only dismiss the progress dialog.
            switch (resultCode) {
            case -5:
                showInfoDialog(R.string.ota_delete_fail, -5, msg);
                break;
            case -4:
                showInfoDialog(R.string.ota_delete_fail, -4, msg);
                break;
            case -2:
                showInfoDialog(R.string.ota_delete_fail, -2, msg);
                break;
            case -1:
                showInfoDialog(R.string.ota_delete_fail, -1, msg);
                break;
            case 0:
                // This uses the serviceId field, not msg, as the id of the record to delete.
                hadleOtaResult(serviceId, 0);
                break;
            default:
                break;
            }
        }

        @Override
        public void onChangedProvisioningStatus(String arg0, int arg1) {
            Log.d(TAG, "OTAPROXY>>onChanged>>>>>>>" + arg0 + "arg1:" + arg1);
        }
    };
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clicks that Utils reports as fast double clicks are dropped; only the top-up button
            // id is handled.
            if (!Utils.isFastDoubleClick()) {
                switch (v.getId()) {
                    case R.id.button_service_detail_top_up:
                        serviceManage();
                        break;
                }
            }
        }
    };
}
