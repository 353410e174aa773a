/*
 * Shows one stored service, chosen by the service id in the launching intent. Each time the screen
 * resumes, a background task reads the card number and balance from the secure element, plus CVN
 * and expiry for one applet AID. Deletion goes through a plugin activity; on success the service
 * is marked, deactivated through the CRS manager, and terminated by an OTA request on a worker
 * thread. The OTA listener either deletes the local record and syncs the inbox, or shows a failure
 * dialog; both paths end in MainActivity. Several dialog fragments share one tag and call back
 * into package-private methods of this activity.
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
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sysavex.wallet.BaseActivity;
import cn.sysavex.wallet.R;
import cn.sysavex.wallet.client.framework.api.CRSManager;
import cn.sysavex.wallet.client.framework.api.CRSResultCallback;
import cn.sysavex.wallet.client.framework.api.DiskNotReadyException;
import cn.sysavex.wallet.client.framework.api.SEManager;
import cn.sysavex.wallet.client.framework.api.SPServiceManager;
import cn.sysavex.wallet.client.framework.api.SettingManager;
import cn.sysavex.wallet.client.framework.api.SpNotInstalledException;
import cn.sysavex.wallet.client.framework.api.SpNotRegisteredException;
import cn.sysavex.wallet.client.framework.api.SyncDataListener;
import cn.sysavex.wallet.client.framework.api.WalletManager;
import cn.sysavex.wallet.client.framework.model.SpService;
import cn.sysavex.wallet.dialog.Dialogs;
import cn.sysavex.wallet.dialog.NoticeDialogListener;
import cn.sysavex.wallet.home.inbox.InboxActivity;
import cn.sysavex.wallet.login.MainActivity;
import cn.sysavex.wallet.util.Utils;
import cn.sysavex.wallet.view.ActionItem;
import cn.sysavex.wallet.view.FlipView;
import cn.sysavex.wallet.view.TitleBarView;
import cn.sysavex.wallet.view.TitlePopup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenrevan.cortsm.otaproxy.OtaProxy;
import com.zenrevan.cortsm.otaproxy.OtaResponseListener;
import com.zenrevan.wallet.core.se.util.HexString;

import java.util.List;

/**
 * Acts as the listener for the flip view's main-card button, the title bar buttons and the title
 * popup's items, so all three widgets route their events into this activity.
 */
public class _ServiceDetailActivity extends BaseActivity implements
        FlipView.OnSetServiceStateEventListener, TitleBarView.OnTitleBarEventListener,
        TitlePopup.OnPopupItemOnClickListener {

    /**
     * Intent extra key: read in onCreate to find the service, and written back into the result
     * intent on back navigation.
     */
    public static final String SERVICE_ID = "service_id";
    /**
     * Key of the result extra returned by the delete plugin; onActivityResult starts deletion only
     * when it holds DELETE_RESULT_SUCCESS.
     */
    public static final String DELETE_RESULT = "result";
    public static final String DELETE_RESULT_SUCCESS = "01";
    public static final String DELETE_RESULT_FAIL = "02";
    public static final String PRIORITY = "priority";
    public static final String SERVICE_DESC = "service_desc";
    /**
     * Request code passed to startActivityForResult in doDeletePositiveClick and matched in
     * onActivityResult.
     */
    public static final int DELETE_REQUEST_CODE = 2;
    public final short MAIN_CARD_PRIORITY = (short) 1;
    public final short VOLATILE_PRIORITY = (short) 0;
    public final short NORMAL_PRIORITY = (short) 100;
    /**
     * Values stored in currentDialgFlag so the shared two-button dialog listener knows whether its
     * positive button downloads the service app or runs it.
     */
    private final int FLAG_OPTIONAL_DOWN_SP_APP = 1;
    private final int FLAG_OPTIONAL_EXCUTE_APP = 2;
    private static final String TAG = "ServiceDetailActivity";
    /**
     * Endpoint handed to OtaProxy.excute for the TerminateService request.
     */
    private static final String OTA_URL = "https://wallet.example:8643/ota/service/seram";
    private WalletManager walletManager;
    private Button mTopUp;
    private String serviceId;
    private TitleBarView titleBarView;
    private TextView mDelete;
    private SpService spService;
    private TitlePopup titlePopup;
    private ImageView detailImageView,imageView2;
    private TextView cardNumberTextView;
    private TextView balanceTextView;
    private TextView serviceDescTextView;
    private DialogFragment infoDialog;
    DialogFragment deleteInfoDialog;
    private Dialogs.NoticeOneBtnDialog noticeOneBtnDialog;
    private Dialogs.NoticeTwoBtnDialog noticeTwoBtnDialog;
    /**
     * Set once deletion starts so onResume stops reloading card data for a service that is being
     * removed.
     */
    private boolean isDeleted = false;
    /**
     * Read and cleared by noticeDialogListener; kill-process takes precedence over finish when
     * both are set.
     */
    private boolean isNeedFinish = false;
    private boolean isNeedKillProcess = false;
    /**
     * Holds the FLAG_OPTIONAL_* value of the two-button dialog that is currently shown; a newer
     * dialog overwrites it.
     */
    private int currentDialgFlag = 0;
    /**
     * Raw balance string from the secure element, in hundredths; "0" renders as 0.00 if nothing is
     * read.
     */
    private String balance = "0";
    private String cardNumber = "";
    private String cvn2Str = "";
    private String validDateStr_mm ="";
    private String validDateStr_yy = "";
    /**
     * Expiry as read from the card: the first two characters are used as year and the next two as
     * month.
     */
    private String validDateStr = "";
    private String desc;
    private ImageLoader imageLoader;
    private TextView callCenter;
    private TextView CVN2;
    private TextView validDate;
    private LinearLayout creditLayout;
    private LinearLayout paymentsView;

    private SPServiceManager spServiceManager;
    DialogFragment infoWithMainServiceDialog;
    private SettingManager settingManager;
    FlipView flipView;
    private SEManager seManager;

	/**
	 * Every outcome of the inbox sync, success or any failure, dismisses the progress dialog and
	 * goes home, so a finished deletion always leaves this screen.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_detail);
        application.addActivity(this);
        walletManager = application.getWalletManager();
        desc = getString(R.string.service_detail_intro);
        titleBarView = (TitleBarView) findViewById(R.id.titlebar_view);
        titleBarView.setEventListener(this);
        titleBarView.showInbox(false);
        titleBarView.setTitle(getString(R.string.service_card_detail_title));
        initPopUpView();

        flipView = (FlipView) findViewById(R.id.service_detail_flipview);
        flipView.setEventListener(this);

        seManager = application.getSEManager();
        settingManager = application.getSettingManager();
        cardNumberTextView = (TextView) findViewById(R.id.textview_service_detail_card_number);
        balanceTextView = (TextView) findViewById(R.id.textview_service_detail_balance);
        serviceDescTextView = (TextView) findViewById(R.id.textview_service_detail_desc);
        callCenter = (TextView) findViewById(R.id.call_center);
        detailImageView = (ImageView) findViewById(R.id.imageview_service_detail_image);
        CVN2 = (TextView) findViewById(R.id.textview_service_detail_CVN2);
        creditLayout = (LinearLayout) findViewById(R.id.for_credit_card_info);
        // Hidden by default; GetDetailTast.onPostExecute shows it only for the one AID whose CVN
        // and expiry are read.
        creditLayout.setVisibility(View.GONE);
        validDate = (TextView) findViewById(R.id.textview_service_detail_validDate);
        mTopUp = (Button) findViewById(R.id.button_service_detail_top_up);
        paymentsView = (LinearLayout) findViewById(R.id.payments_view);
        imageView2 = (ImageView) findViewById(R.id.detail_imageView2);
        mTopUp.setOnClickListener(onClickListener);
        mDelete = (TextView) findViewById(R.id.button_service_detail_delete);
        mDelete.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mDelete.setOnClickListener(onClickListener);
        imageLoader = application.getImageLoader();
        spServiceManager = application.getSpServiceManager();
        // spService is dereferenced without a null check in showDetailView and later, so the
        // intent must carry an id that searchMySpApp resolves.
        serviceId = getIntent().getStringExtra(SERVICE_ID);
        spService = getSpServiceDetail(serviceId);
        showDetailView();

        // Registered here and unregistered in onDestroy; it receives the broadcast that ends the
        // install started by InstallUpdateApp.
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION");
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
        // Reloads card data on every resume, so values change after returning from the service app
        // launched by doTopUp; skipped once deletion has begun.
        if (!isDeleted)
            showServiceDetail(spService);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result whose DELETE_RESULT extra equals "01" continues; any other result
        // leaves the service untouched.
        if (requestCode == DELETE_REQUEST_CODE && resultCode == Activity.RESULT_OK
                && data.getStringExtra(DELETE_RESULT).equals(DELETE_RESULT_SUCCESS)) {

            // Non-cancelable so the user cannot leave mid-deletion; the OTA listener dismisses it
            // when a response arrives.
            showProgressDialog(this, getString(R.string.progress_deleting));
            mProgressDialog.setCancelable(false);

            // If this service is the current main app, its stored main-app setting is removed, so
            // displayHome then sees no main app.
            if (spServiceManager.getMainApp() != null && spServiceManager.getMainApp().getServiceId().equals(serviceId)) {
                settingManager.remove("MAIN_APP_KEY");
            }

            // The subscription state is changed to 18 and persisted before deactivation;
            // updateAppletState's return value is only logged.
            spService.setServiceSubscriptionState((short) 18);

            int updateResult = spServiceManager.updateAppletState(spService);
            Log.d(TAG, "修改一个状态>>>>>>>>>>>>" + updateResult);

            isDeleted = true;

            // Both callbacks call callOtaProxy, so the termination request is sent whether
            // deactivation succeeds or fails.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key returns the service id as an OK result before finishing, the same result
        // onBackClicked produces.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra(SERVICE_ID, spService.getServiceId());
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void showDetailView() {

        // Service type 1 hides the title bar's "more" button, which removes access to the delete
        // popup item for that type.
        if (spService.getServiceType() == 1) {
            titleBarView.showMore(false);
        } else {
            titleBarView.showMore(true);
        }

        // Category "PAYMENTS" or "QUICKPASS", compared ignoring case, gets the payments layout and
        // a flip view showing main or normal state. Any other category shows only the second
        // image.
        if (spService.getServiceCategoryId().equalsIgnoreCase("PAYMENTS") || spService.getServiceCategoryId().equalsIgnoreCase("QUICKPASS")) {
            paymentsView.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.GONE);
            if (spServiceManager.getMainApp() != null && spService.getServiceId().equals(spServiceManager.getMainApp().getServiceId())) {
                flipView.showMainState();
            } else {
                flipView.showNormalState();
            }
            imageLoader.displayImage(spService.getAppDetailImageUrl(), detailImageView);
        } else {
            paymentsView.setVisibility(View.GONE);
            imageView2.setVisibility(View.VISIBLE);
            imageLoader.displayImage(spService.getAppDetailImageUrl(),imageView2);
        }
    }

    /**
     * 删除卡之后的操作：删除本地服务记录并同步收件箱，完成后跳转首页
     */
    private void hadleOtaResult(final String serviceId, int resultFlag) {

        // Only flag 0 acts: the local record is deleted, then syncInbox runs, and its listener
        // navigates home when the sync ends. Any other flag does nothing here.
        if (resultFlag == 0) {
            spServiceManager.deleteSpservice(serviceId);

            walletManager.syncInbox(syncDataListener);
        }
    }

    /**
     * Broadcasts "applyAppletFromUP", then picks how MainActivity is entered from the remaining
     * services returned by getMySpAppList("ALL", 3).
     */
    public void displayHome() {
        Intent intent_home = new Intent();
        intent_home.setAction("applyAppletFromUP");
        sendBroadcast(intent_home);
        Intent intent1 = new Intent(this, MainActivity.class);

        List<SpService> spList = application.getSpServiceManager().getMySpAppList(
                "ALL", (byte) 3);

        boolean isPaymentCard = false;
        // An empty or null list means no cards remain, so the plain delete action is used.
        if (spList == null || spList.size() == 0) {
            intent1.setAction("cn.sysavex.wallet.sp_delete_normal_card");
        } else {
            // Looks for any remaining service with subscription state 16 in category "Payments"
            // (case-insensitive); the first match ends the loop.
            for (SpService spService : spList) {
                if (spService.getServiceSubscriptionState() == 16
                        && spService.getServiceCategoryId().equalsIgnoreCase("Payments")) {
                    isPaymentCard = true;
                    break;
                }
            }

            // With such a card and no main app, MainActivity gets call_home_newIntent = 1 instead
            // of the delete action. Example: deleting the main card while another payments card in
            // state 16 remains takes this branch.
            if (isPaymentCard && spServiceManager.getMainApp() == null) {
                intent1.putExtra("call_home_newIntent", 1);
            } else {
                intent1.setAction("cn.sysavex.wallet.sp_delete_normal_card");
            }
        }

        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front and closes the
        // activities above it, instead of stacking a new copy.
        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent1);
        finish();
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes the download progress dialog opened by InstallUpdateApp, whatever the
            // broadcast's outcome.
            dismissProgressDialog();
            String actionName = intent.getAction();
            Log.d(TAG, "actionName>>>>>>>>>>>>" + actionName);

            if (actionName.equals("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION")) {
                String result = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT");
                // A "success" result offers to run the newly installed app: the positive button
                // takes the FLAG_OPTIONAL_EXCUTE_APP branch. Any other or missing result shows a
                // notice that finishes the screen on confirm.
                if (result != null && result.equals("success")) {
                    Log.d(TAG, "receiver>>>>success");
                    showNoticeTwoBtnDialog(getString(R.string.dialog_button_name_confirm),
                            getString(R.string.dialog_button_name_remove), "",
                            getString(R.string.dialog_content_5), FLAG_OPTIONAL_EXCUTE_APP);
                } else {
                    showNoticeOneBtnDialog(getString(R.string.dialog_content_4), true, false);
                }
            } else if (actionName.equals("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION")) {
                // In this branch only an explicit "fail" extra triggers the notice; other values
                // are ignored.
                String result = intent.getStringExtra("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION");
                if (result != null && result.equals("fail")) {
                    showNoticeOneBtnDialog(getString(R.string.dialog_content_4), true, false);
                }
            }
        }
    };

    // 调用 OTA PROXY接口
    private void callOtaProxy(final SpService spService) {
        // The listener is a static registration on OtaProxy and is set before the thread starts,
        // so it is in place for the response.
        OtaProxy.setListener(otaResponseListener);
        // The request runs on a new plain thread so the UI thread is not blocked while
        // OtaProxy.excute works.
        new Thread(new Runnable() {
            public void run() {
                OtaProxy.excute(_ServiceDetailActivity.this, "TerminateService", "", spService.getServiceId(),
                        spService.getServiceVersion(), "0", null, OTA_URL);

                Log.d(TAG, "OtaProxyParam>>>>>>>>>>>" + "serviceId:" + spService.getServiceId() + ">>" + "serviceVersion:" + spService.getServiceVersion() + "URL:" + OTA_URL);
            }
        }).start();
    }

    private OtaResponseListener otaResponseListener = new OtaResponseListener() {

        @Override
        public void onChangedProvisioningStatus(String serviceId, int currentStatus) {
            Log.d(TAG, "OTAPROXY>>onChanged>>>>>>>" + serviceId + "arg1:" + currentStatus);
            switch (currentStatus) {
                default:
                    break;
            }
        }

        @Override
        public void onReceivedMessage(String serviceId, int errorCode) {
            // Closes the deleting progress dialog from onActivityResult for any error code,
            // including codes that no case below handles.
            dismissProgressDialog();
            Log.d(TAG, "onReveivedMessage>>>>>>>>>" + serviceId);
            switch (errorCode) {
                // Success deletes by the activity's own serviceId field rather than the id passed
                // to the callback.
                case 0:
                    // 删除本地数据并同步收件箱
                    hadleOtaResult(_ServiceDetailActivity.this.serviceId, 0);
                    break;
                // These failure codes show a dialog whose button passes the same code to
                // doPositiveClick, which sends the user home.
                case -1:
                case -2:
                case -4:
                case -5:
                    showInfoDialog(R.string.ota_delete_fail, errorCode, serviceId);
                    break;
            }
        }

    };

    /**
     * Each call starts a new GetDetailTast; the parameter and the null array are not read by
     * doInBackground.
     */
    private void showServiceDetail(SpService spService) {
        new GetDetailTast().execute(new String[]{null, null, null});
    }

    /**
     * doInBackground writes the activity fields cardNumber, balance, cvn2Str and the expiry
     * strings; onPostExecute reads them on the UI thread to fill the views.
     */
    private class GetDetailTast extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before loading and dismissed at the end of onPostExecute on every path.
            showProgressDialog(_ServiceDetailActivity.this, getString(R.string.progress_loading));
        }

        protected String doInBackground(String... params) {
            try {
                cardNumber = seManager.getCardNumber(4, spService.getAppletAid());
                balance = seManager.getBalance(4, spService.getAppletAid());
                // For this one AID only, the CVN and expiry are read as well. Characters 1 to 3 of
                // the CVN string are kept. Example: expiry "0907" gives yy "09" and mm "07".
                if (spService.getAppletAid().equals("A0000003330101020003060000000201")  ) {
                    cvn2Str = seManager.getCVN(spService.getAppletAid()).substring(1, 4);
                    validDateStr = seManager.getExpirationDate(4, spService.getAppletAid());
                    validDateStr_mm = validDateStr.substring(2,4);
                    validDateStr_yy = validDateStr.substring(0,2);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "fail";
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            cardNumberTextView.setText(getString(R.string.service_detail_credit_card_number) + "  " + cardNumber);
            // Balance is in hundredths: "1234" parses to 1234 and shows as 12.34, while an empty
            // string shows 0.00.
            double mbalance = 0.00;
            if (!balance.equals("")) {
                mbalance = Integer.parseInt(balance) / 100.00;
            }
            balanceTextView.setText(getString(R.string.service_detail_balance) + "  " + String.format("%.2f", mbalance) + getString(R.string.service_detail_yuan));
            serviceDescTextView.setText(desc + "  " + spService.getServiceDesc());
            callCenter.setText(getString(R.string.call_center) + "  " + spService.getCallCenterTel());
            mTopUp.setText(getString(R.string.service_detail_top_up));
            if (spService.getAppletAid().equals("A0000003330101020003060000000201")) {
                creditLayout.setVisibility(View.VISIBLE);
                validDate.setText("有效期(月/年):  " + validDateStr_mm+"/"+validDateStr_yy);
                CVN2.setText("CVV2:  " + cvn2Str);
            }
            // Runs after the normal texts are set, so a failed read replaces the balance and card
            // number lines with failure text.
            if ("fail".equals(result)) {
                balanceTextView.setText(getString(R.string.service_detail_balance) + "  " + "读取失败");
                cardNumberTextView.setText(getString(R.string.service_detail_credit_card_number) + "  " + getString(R.string.fail_get_carnumber));
            }
            // Placed last, so these fixed texts and the relabelled top-up button override even the
            // failure text above.
            if (spService.getAppletAid().equals("9156000014010001")) {   //该卡显示固定的信息
                balanceTextView.setText(getString(R.string.service_detail_balance) + "  " + "x.x 元");
                cardNumberTextView.setText(getString(R.string.service_detail_credit_card_number) + "  " + "888888888888888");
                mTopUp.setText("一 卡 通 管 理");
            }
            dismissProgressDialog();
        }
    }

    @Override
    public void onSetMainClicked() {
        // isFastDoubleClick filters rapid repeat taps. The confirmation dialog is skipped once the
        // user has ticked "don't show"; the button is then disabled before setting the main app
        // directly.
        if (!Utils.isFastDoubleClick()) {
            if (!application.getSettingManager().getBoolean("dont_show_flag_4_main_dialog", false)) {
                showInfoWithMainServiceDialog();
            } else {
                flipView.setMainBtnClickable(false);
                setMainService(spService);
            }
        }
    }

    @Override
    public void onBackClicked() {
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
    public void onMoreClicked(View anchor) {
        titlePopup.show(anchor);
    }

    @Override
    public void onRegionClicked(View city) {
    }

    @Override
    public void onRefreshClicked(View refresh) {
    }

    @Override
    public LayoutInflater getInflater() {
        return application.getInflater();
    }

    private void showInfoWithMainServiceDialog() {
        // The main button stays disabled while the dialog is open; cancel re-enables it, and OK
        // keeps it disabled and moves on to setMainService.
        flipView.setMainBtnClickable(false);
        infoWithMainServiceDialog = MainServiceDialogFragment.newInstance();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(infoWithMainServiceDialog, "INFO_DIALOG_TAG");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Confirmation dialog for setting the main card; its checkbox lets the user skip this dialog
     * on later clicks.
     */
    public static class MainServiceDialogFragment extends DialogFragment {

        public MainServiceDialogFragment() {
        }

        public static MainServiceDialogFragment newInstance() {
            MainServiceDialogFragment frag = new MainServiceDialogFragment();
            return frag;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // A dialog restored after recreation becomes the one the new activity's handlers dismiss.
            ((_ServiceDetailActivity) getActivity()).infoWithMainServiceDialog = this;
            View view = ((_ServiceDetailActivity) getActivity()).getInflater().inflate(
                    R.layout.dialog_dont_show_with_two_button, null);
            TextView dialogContent = (TextView) view.findViewById(R.id.dialog_content);
            dialogContent.setText(getString(R.string.main_activity_set_main_service));
            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.dont_show_flag);

            Button dialogOK = (Button) view.findViewById(R.id.button_dialog_ok);
            Button dialogCancel = (Button) view.findViewById(R.id.button_dialog_cancel);

            dialogCancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Cancel dismisses the dialog and re-enables the main button that
                    // showInfoWithMainServiceDialog disabled.
                    if (((_ServiceDetailActivity) getActivity()).infoWithMainServiceDialog != null) {
                        ((_ServiceDetailActivity) getActivity()).infoWithMainServiceDialog.dismiss();
                        ((_ServiceDetailActivity) getActivity()).flipView.setMainBtnClickable(true);
                    }
                }
            });

            dialogOK.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((_ServiceDetailActivity) getActivity()).doInfoWithSetMainCheckBoxPositivieClick(checkBox
                            .isChecked());
                }
            });

            // The AlertDialog is shown first and its content then replaced with the inflated
            // custom view, so only that layout is visible.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            AlertDialog dialog = builder.create();
            dialog.show();
            dialog.setContentView(view);
            return dialog;
        }
    }

    /**
     * Builds a popup with a single delete item; onItemClick handles it as position 0.
     */
    private void initPopUpView() {
        titlePopup = new TitlePopup(this, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        titlePopup.addAction(new ActionItem(this, getString(R.string.service_detail_popup_delete),
                R.drawable.delete_icon));
        titlePopup.setItemOnClickListener(this);
    }

    private void setMainService(final SpService app) {
        // The progress dialog stays until a callback runs. On failure the main button is
        // re-enabled so the user can retry; on success the flip view switches to main state.
        showProgressDialog(this, getString(R.string.setting_single));

        CRSManager crsManager = application.getSEManager().getCrsManager();
        crsManager.setMainApp(new CRSResultCallback() {
            @Override
            public void onSuccess() {
                flipView.flipViewOnMainClicked();
                dismissProgressDialog();
            }

            @Override
            public void onFail(Object info) {
                dismissProgressDialog();
                flipView.setMainBtnClickable(true);
            }
        }, app);
    }

    /**
     * Stores the checkbox value so onSetMainClicked skips the dialog next time, then sets this
     * service as main.
     */
    final void doInfoWithSetMainCheckBoxPositivieClick(boolean dontShowFlag) {
        flipView.setMainBtnClickable(false);

        if (infoWithMainServiceDialog != null) {
            infoWithMainServiceDialog.dismiss();
        }
        application.getSettingManager().putBoolean("dont_show_flag_4_main_dialog", dontShowFlag);
        setMainService(spService);
    }

    /**
     * Handles the info dialog's button by the flag it was created with. 0 finishes deletion; -1,
     * -2, -4 and -5 go home with the delete action; 999, used for missing plugins, only dismisses
     * the dialog.
     */
    final void doPositiveClick(int flag, String serviceId) {
        if (infoDialog != null) {
            infoDialog.dismiss();
        }

        // 删除卡成功后的回调
        if (flag == 0) {
            hadleOtaResult(serviceId, flag);
        }
        // 删除卡失败后的回调
        else if (flag == -1 || flag == -2 || flag == -4 || flag == -5) {
            Intent intent_home = new Intent();
            intent_home.setAction("applyAppletFromUP");
            sendBroadcast(intent_home);
            Intent intent1 = new Intent(this, MainActivity.class);
            intent1.setAction("cn.sysavex.wallet.sp_delete_normal_card");
            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent1);
            Log.d(TAG, "离开时的状态>>>>>>" + spService.getAppState());
            finish();
        }
    }

    final void doDeletePositiveClick() {
        if (deleteInfoDialog != null) {
            deleteInfoDialog.dismiss();
        }
        Class<?> targetClass;
        try {
            // The plugin's delete screen is found by convention: for package name "a.b" the class
            // "a.b.DeleteProvisionActivity" is loaded through this class's loader. If it is not
            // found, an info dialog with flag 999 is shown.
            targetClass = Class.forName(spService.getAppPackageName() + ".DeleteProvisionActivity");
        } catch (ClassNotFoundException e) {
            showInfoDialog(R.string.can_not_find_plugin, 999, "");
            e.printStackTrace();
            return;
        }
        Intent intent = new Intent(this, targetClass);
        intent.putExtra("AppID", spService.getServiceId());
        intent.putExtra("AID", spService.getAppletAid());
        Log.d(TAG, "传递的AppID" + spService.getServiceId());
        Log.d(TAG, "传递的AID" + spService.getAppletAid());
        // Its result arrives in onActivityResult under DELETE_REQUEST_CODE, where a "01" result
        // starts deletion.
        startActivityForResult(intent, DELETE_REQUEST_CODE);
    }

    private void InstallUpdateApp() {
        try {
            // The progress dialog stays open until the receiver gets the install broadcast.
            // DiskNotReadyException closes it and shows a notice that finishes the screen.
            showProgressDialog(this, getString(R.string.progress_downloading));
            walletManager.requestInstallUpdateApp(this, spService.getAppDownloadUrl(), serviceId);
        } catch (DiskNotReadyException e) {
            dismissProgressDialog();
            showNoticeOneBtnDialog(getString(R.string.no_sdkard), true, false);
            e.printStackTrace();
        }
    }

    private void doTopUp() {
        // The hex AID is converted to bytes and stored in the application before either launch
        // path runs.
        application.setAid(HexString.hexStringToBytes(spService.getAppletAid()));

        // "Y" means the service has its own installed app, launched through executeApp. A missing
        // install offers a download; an unregistered app shows an info dialog with flag 999.
        if (spService.getSpDeviceAppUseYn().equals("Y")) {
            try {
                walletManager.executeApp(spService, "");
            } catch (SpNotInstalledException e) {

                showNoticeTwoBtnDialog(getString(R.string.dialog_button_name_confirm),
                        getString(R.string.dialog_button_name_remove), "",
                        getString(R.string.dialog_content_3), FLAG_OPTIONAL_DOWN_SP_APP);

                e.printStackTrace();
            } catch (SpNotRegisteredException e) {
                showInfoDialog(R.string.can_not_find, 999, "");
                e.printStackTrace();
            }
        } else {
            Class<?> clazz;
            try {
                // Otherwise the plugin's "<package>.MainActivity" is loaded by name and started
                // with the service id and AID. The broadcast is sent only after the class is
                // found.
                clazz = Class.forName(spService.getAppPackageName() + ".MainActivity");
            } catch (ClassNotFoundException e) {
                showInfoDialog(R.string.can_not_find_plugin, 999, "");
                return;
            }
            Intent intent_home = new Intent();
            intent_home.setAction("applyAppletFromUP");
            sendBroadcast(intent_home);
            Intent intent1 = new Intent(this, clazz);
            intent1.putExtra("AppID", spService.getServiceId());
            Log.d(TAG, "AppID>>>>>>>>>>>>>>>>>>" + spService.getServiceId());
            intent1.putExtra("AID", spService.getAppletAid());
            startActivity(intent1);
        }
    }

    private void showInfoDialog(int messageId, int flag, String serviceId) {
        // Does not add the fragment when the activity is finishing or its fragment manager is
        // destroyed. commitAllowingStateLoss still commits after the state has been saved.
        if (!isFinishing() && !getSupportFragmentManager().isDestroyed()) {
            infoDialog = InfoDialogFragment.newInstance(messageId, flag, serviceId);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(infoDialog, "INFO_DIALOG_TAG");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    private void showDeleteInfoDialog(int messageId) {
        if (!isFinishing()) {
            deleteInfoDialog = DeleteInfoDialogFragment.newInstance(messageId);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(deleteInfoDialog, "INFO_DIALOG_TAG");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    private void showNoticeTwoBtnDialog(String btn1, String btn2, String title, String content,
                                        int optionalFlag) {
        if (!isFinishing()) {
            // Set before the dialog is shown so noticeTwoBtnDialogListener acts on the flag
            // belonging to this dialog.
            currentDialgFlag = optionalFlag;
            noticeTwoBtnDialog = Dialogs.NoticeTwoBtnDialog.newInstance(btn1, btn2, title, content);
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
            noticeOneBtnDialog = Dialogs.NoticeOneBtnDialog.newInstance(getString(R.string.dialog_button_name_confirm), "", msg);
            noticeOneBtnDialog.setNoticeDialogListener(noticeDialogListener);
            noticeOneBtnDialog.setCancelable(false);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(noticeOneBtnDialog, "INFO_DIALOG_TAG");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Arguments go into a Bundle so message, flag and service id survive fragment recreation; the
     * OK button forwards flag and id to doPositiveClick.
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

            View view = ((_ServiceDetailActivity) getActivity()).getInflater().inflate(
                    R.layout.dialog_notice_with_one_button, null);
            TextView dialogContent = (TextView) view.findViewById(R.id.dialog_content);
            dialogContent.setText(msg);
            Button dialogOK = (Button) view.findViewById(R.id.button_dialog_ok);

            dialogOK.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((_ServiceDetailActivity) getActivity()).doPositiveClick(flag, serviceId);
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
     * OK hands over to doDeletePositiveClick, which dismisses this dialog and launches the delete
     * plugin; cancel only dismisses.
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
            View view = ((_ServiceDetailActivity) getActivity()).getInflater().inflate(
                    R.layout.dialog_notice_with_two_button, null);
            TextView dialogContent = (TextView) view.findViewById(R.id.dialog_content);
            dialogContent.setText(msg);

            Button dialogOK = (Button) view.findViewById(R.id.button_dialog_update_ok);
            Button dialogCancel = (Button) view.findViewById(R.id.button_dialog_cancel);
            dialogOK.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((_ServiceDetailActivity) getActivity()).doDeletePositiveClick();
                }
            });

            dialogCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((_ServiceDetailActivity) getActivity()).deleteInfoDialog != null) {
                        ((_ServiceDetailActivity) getActivity()).deleteInfoDialog.dismiss();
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

    @Override
    public void onItemClick(ActionItem item, int position) {
        // Position 0 is the only popup item. It stores the AID, then opens the delete plugin
        // directly, without the confirmation dialog that the delete link shows.
        switch (position) {
            case 0:
                application.setAid(HexString.hexStringToBytes(spService.getAppletAid()));
                doDeletePositiveClick();
                break;
        }
    }

    private SpService getSpServiceDetail(String serviceId) {
        // Looks up the service by id with the fixed argument 11; the result becomes spService.
        return application.getSpServiceManager().searchMySpApp(serviceId, 11);
    }

    private NoticeDialogListener noticeDialogListener = new NoticeDialogListener() {
        @Override
        public void onPositiveClick() {
            // Dismisses the one-button notice, then kills the process or finishes the activity
            // according to flags set in showNoticeOneBtnDialog. Each flag is cleared before it
            // acts.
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

    private NoticeDialogListener noticeTwoBtnDialogListener = new NoticeDialogListener() {
        @Override
        public void onPositiveClick() {
            if (noticeTwoBtnDialog != null) {
                noticeTwoBtnDialog.dismiss();
            }
            // The action depends on currentDialgFlag: the download flag installs the service app,
            // and the execute flag runs it.
            switch (currentDialgFlag) {
                case FLAG_OPTIONAL_DOWN_SP_APP:
                    InstallUpdateApp();
                    break;
                case FLAG_OPTIONAL_EXCUTE_APP:
                    try {
                        walletManager.executeApp(spService, "");
                    } catch (SpNotInstalledException e) {
                        // If the app turns out not to be installed, the dialog reopens with the
                        // download flag, so confirming it starts InstallUpdateApp.
                        showNoticeTwoBtnDialog(getString(R.string.dialog_button_name_confirm),
                                getString(R.string.dialog_button_name_remove), "",
                                getString(R.string.dialog_content_3), FLAG_OPTIONAL_DOWN_SP_APP);

                        e.printStackTrace();
                    } catch (SpNotRegisteredException e) {
                        showInfoDialog(R.string.can_not_find, 999, "");
                        e.printStackTrace();
                    }
                    break;
            }
        }

        @Override
        public void onNegativeClick() {
            // The negative button only dismisses the dialog; no flag value triggers any further
            // action.
            if (noticeTwoBtnDialog != null) {
                noticeTwoBtnDialog.dismiss();
            }
            switch (currentDialgFlag) {
            }
        }
    };
    /**
     * Shared by the top-up button and the delete link, with a fast-double-click guard. Delete
     * opens the confirmation dialog, and its OK leads to the plugin.
     */
    private OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!Utils.isFastDoubleClick()) {
                if (v.getId() == R.id.button_service_detail_top_up) {
                    doTopUp();
                }
                if (v.getId() == R.id.button_service_detail_delete) {
                    showDeleteInfoDialog(R.string.service_detail_delete_info);
                }
            }
        }
    };
}
