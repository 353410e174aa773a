/*
 * Shows the signed-in user's basic identity details and runs one of two flows: issuing a
 * membership applet to the secure element, or cancelling an existing membership. Issuing starts at
 * the apply button. If the membership already exists it goes straight to mobile authentication.
 * Otherwise it deploys over OTA, then syncs the inbox and activates the applet before
 * authenticating, and a successful authentication sends the record update with "00". Cancelling
 * starts when the launching intent carries the DELETE action: a server cancel check, then
 * authentication, then the update with "01". The flags isNeedFinish, isNeedLogin and
 * isNeedKillProcess are set whenever a dialog is shown and read when its confirm button is
 * pressed, so the last dialog shown decides what confirming does.
 */
package cn.sysavex.wallet.home.sp.koudianying;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.sysavex.wallet.BaseActivity;
import cn.sysavex.wallet.R;
import cn.sysavex.wallet.client.framework.WApplication;
import cn.sysavex.wallet.client.framework.api.AuthListener;
import cn.sysavex.wallet.client.framework.api.CRSManager;
import cn.sysavex.wallet.client.framework.api.CheckDeletionListener;
import cn.sysavex.wallet.client.framework.api.MembershipStateListener;
import cn.sysavex.wallet.client.framework.api.SPServiceManager;
import cn.sysavex.wallet.client.framework.api.SyncDataListener;
import cn.sysavex.wallet.client.framework.api.UpdateListener;
import cn.sysavex.wallet.client.framework.api.WalletManager;
import cn.sysavex.wallet.client.framework.api.http.SpAppGateWay;
import cn.sysavex.wallet.dialog.NoticeDialogListener;
import cn.sysavex.wallet.home.sp.membership.Dialogs;
import cn.sysavex.wallet.home.sp.membership.NoticeOneBtnDialogListener;
import cn.sysavex.wallet.home.sp.membership.TitleBarView;
import cn.sysavex.wallet.login.MainActivity;

import com.zenrevan.cortsm.otaproxy.OtaProxy;
import com.zenrevan.cortsm.otaproxy.OtaResponseListener;

import java.util.Map;

/**
 * Implements the title bar listener so that the back arrow simply finishes the activity without
 * setting a result.
 */
public class ProvisioningActivity extends BaseActivity implements TitleBarView.OnTitleBarEventListener {
    private static final String TAG = "ProvisioningActivity";
    private TitleBarView titleBarView;
    private WApplication app;
    private CRSManager crsManager;

    private LayoutInflater myInflater;
    private WalletManager walletManager;
    private String appId;
    private SpAppGateWay spGw;
    private SPServiceManager spServiceManager;

    private TextView name;
    private TextView phoneNumber;
    private TextView IDtype;
    private TextView IDNumber;
    private Button applyBtn;

    String aid = "A00000015143525300";
    private Map<String, String> infoMap;

    private cn.sysavex.wallet.dialog.Dialogs.NoticeOneBtnDialog noticeSEOneBtnDialog;
    private Dialogs.NoticeWMAOneBtnDialog noticeOneBtnDialog;

    /**
     * Overwritten from the isFinish argument each time a notice dialog is shown. Each
     * positive-click handler clears it just before finishing the activity.
     */
    private boolean isNeedFinish = false;
    /**
     * Set by the network and authorisation error callbacks. Only noticeDialogListener and
     * noticeMembershipDeletionListener read it, and only when isNeedFinish is also true; they then
     * open SIM configuration before finishing.
     */
    private boolean isNeedLogin = false;
    /**
     * Read only by noticeSEDialogListener, where it takes priority over isNeedFinish.
     */
    private boolean isNeedKillProcess = false;
    private String desc = "";

    /**
     * Both fields are written only by provisionOtaResponseListener.
     */
    private boolean isProvisioning = false;
    private int ProvisioningStatus = 0;

    /**
     * Taken from the launching intent in onCreate. Comparing it with the DELETE action string
     * selects the cancellation flow, its messages and its dialog listeners throughout the class.
     */
    private String currentAction = null;
    /**
     * Makes onResume start the cancellation check only once, even though onResume runs again after
     * every dialog or pause.
     */
    private boolean isDeleteStarted = false;
    /**
     * Passed as the version argument of the OTA DeployService request.
     */
    private String serviceVersion;

    /**
     * recordNum and cardNumber come from the intent extras and are passed unchanged to the cancel
     * check and the record update.
     */
    private String recordNum = null;
    private String cardNumber = null;

    /**
     * Activated through the CRS manager only after a successful OTA result has been processed in
     * OtaRefreshTask.
     */
    public static final String MEMBERSHIP_AID = "F0000000000191452F02130100000081";

    /**
     * The progress dialog shown here stays up across the state query, OTA and authentication.
     * Later callbacks dismiss it, not this handler.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "apply btn clicked>>>>");
            showProgressDialog(ProvisioningActivity.this, getString(R.string.com_sp_membership_loding));
            walletManager.provisioningMembership(membershipStateListener);
        }
    };
    /**
     * Default confirm handler for notice dialogs. When finishing, it always returns result "01" to
     * the caller, optionally after launching SIM configuration.
     */
    private NoticeOneBtnDialogListener noticeDialogListener = new NoticeOneBtnDialogListener() {

        @Override
        public void onPositiveClick() {
            // 点击确定按钮关闭对话框
            if (noticeOneBtnDialog != null) {
                noticeOneBtnDialog.dismiss();
            }

            // 需要时关闭当前页面
            if (isNeedFinish) {

                if (isNeedLogin) {
                    isNeedLogin = false;
                    // Launches SIM configuration and still falls through, so the caller also
                    // receives "01" and this activity closes.
                    skipConfigureSimActivity(ProvisioningActivity.this);
                }
                isNeedFinish = false;
                Intent intent = new Intent();
                intent.putExtra("result", "01");
                setResult(RESULT_OK, intent);
                finish();


            }
        }
    };

    /**
     * Behaves the same as noticeDialogListener. It is attached only to the dialog that reports a
     * refused cancellation.
     */
    private NoticeOneBtnDialogListener noticeMembershipDeletionListener = new NoticeOneBtnDialogListener() {

        @Override
        public void onPositiveClick() {
            // 点击确定按钮关闭对话框
            if (noticeOneBtnDialog != null) {
                noticeOneBtnDialog.dismiss();
            }

            // 需要时关闭当前页面
            if (isNeedFinish) {

                if (isNeedLogin) {
                    isNeedLogin = false;
                    skipConfigureSimActivity(ProvisioningActivity.this);
                }
                isNeedFinish = false;
                Intent intent = new Intent();
                intent.putExtra("result", "01");
                setResult(RESULT_OK, intent);
                finish();


            }
        }
    };

    /**
     * Attached when the issue-success message is shown. Outside the delete flow, confirming
     * returns "00" to the caller. In the delete flow it broadcasts applyAppletFromUP, removes the
     * local service entry for appId, and returns to MainActivity.
     */
    private NoticeOneBtnDialogListener noticeSuccessIssueDialogListener = new NoticeOneBtnDialogListener() {

        @Override
        public void onPositiveClick() {
            // 点击确定按钮关闭对话框
            if (noticeOneBtnDialog != null) {
                noticeOneBtnDialog.dismiss();
            }

            // 需要时关闭当前页面
            if (isNeedFinish) {
                if (currentAction != null && currentAction.equals("cn_sysavex_wallet_home_servicedetail_DELETE_ACTION")) {
                    isNeedFinish = false;
                    Intent intent_home = new Intent();
                    intent_home.setAction("applyAppletFromUP");
                    sendBroadcast(intent_home);
                    Intent intent = new Intent(ProvisioningActivity.this, MainActivity.class);
                    intent.setAction("cn.sysavex.wallet.membership.delete.success");
                    // CLEAR_TOP removes the activities stacked above an existing MainActivity.
                    // SINGLE_TOP lets that instance receive the intent in onNewIntent instead of a
                    // new instance being created.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    spServiceManager.deleteSpservice(appId);
                    startActivity(intent);
                    ProvisioningActivity.this.finish();
                } else {
                    isNeedFinish = false;
                    Intent intent = new Intent();
                    intent.putExtra("result", "00");
                    setResult(RESULT_OK, intent);
                    finish();
                }

            }
        }
    };

    /**
     * Same logic as the issue-success handler. showNoticeOneBtnDialog also attaches it to the
     * authentication-failure message during deletion, but that dialog is shown with isFinish
     * false, so confirming there only dismisses it.
     */
    private NoticeOneBtnDialogListener noticeSuccessDeleteDialogListener = new NoticeOneBtnDialogListener() {

        @Override
        public void onPositiveClick() {
            // 点击确定按钮关闭对话框
            if (noticeOneBtnDialog != null) {
                noticeOneBtnDialog.dismiss();
            }

            // 需要时关闭当前页面
            if (isNeedFinish) {
                if (currentAction != null && currentAction.equals("cn_sysavex_wallet_home_servicedetail_DELETE_ACTION")) {
                    isNeedFinish = false;
                    Intent intent_home = new Intent();
                    intent_home.setAction("applyAppletFromUP");
                    sendBroadcast(intent_home);
                    Intent intent = new Intent(ProvisioningActivity.this, MainActivity.class);
                    intent.setAction("cn.sysavex.wallet.membership.delete.success");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    spServiceManager.deleteSpservice(appId);
                    startActivity(intent);
                    ProvisioningActivity.this.finish();
                } else {
                    isNeedFinish = false;
                    Intent intent = new Intent();
                    intent.putExtra("result", "00");
                    setResult(RESULT_OK, intent);
                    finish();
                }

            }
        }
    };

    private MembershipStateListener membershipStateListener = new MembershipStateListener() {
        @Override
        public void onMembershipState(boolean membershipStatus) {
            // true means the membership already exists, so only authentication and the record
            // update remain. false triggers the OTA deployment first.
            if (membershipStatus) {
                membershipAuthenticate();
            } else {//if not apply the membership then issue to SE
                // The listener is registered before the worker thread starts so that results from
                // the deploy call reach this activity. onDestroy clears it again.
                OtaProxy.setListener(provisionOtaResponseListener);

                // The deploy call runs on its own thread so the UI thread is not blocked. Its
                // outcome arrives later through provisionOtaResponseListener.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        OtaProxy.excute(ProvisioningActivity.this,
                                "DeployService",
                                "",//AppProvider
                                MEMBERSHIP_APP_ID, // app-id
                                serviceVersion,//ver
                                "0",//state
                                null,//arg
                                "https://ota.example:8643/ota/service/seram");// SeRam-url
                    }
                }).start();
            }

        }

        @Override
        public void onNoSE() {
            // Both flags are true, so confirming this dialog kills the whole app process, not just
            // this screen.
            showSENoticeOneBtnDialog(getString(R.string.get_mobileId_fail), true, true);

        }

        @Override
        public void onMembershipLocked() {
            showSENoticeOneBtnDialog(getString(R.string.wma_locked), true, true);
        }

    };

    private static String MEMBERSHIP_APP_ID = "110010000003";

    /**
     * Confirm handler for secure-element dialogs. A pending kill request wins over a pending
     * finish, and neither path sets an activity result.
     */
    private NoticeDialogListener noticeSEDialogListener = new NoticeDialogListener() {

        @Override
        public void onPositiveClick() {
            if (noticeSEOneBtnDialog != null) {
                noticeSEOneBtnDialog.dismiss();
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

    private OtaResponseListener provisionOtaResponseListener = new OtaResponseListener() {
        @Override
        public void onChangedProvisioningStatus(String arg0, int arg1) {
            Log.d(TAG, "OTAPROXY>>onChanged>>>>>>>" + arg0 + "arg1:" + arg1);
            // Status 1 is stored as 1, and statuses 2 and 3 both become 2. Any other value leaves
            // ProvisioningStatus unchanged.
            switch (arg1) {
                case 1:
                    ProvisioningStatus = 1;
                    break;
                case 2:
                    ProvisioningStatus = 2;
                    break;
                case 3:
                    ProvisioningStatus = 2;
                    break;
            }
        }

        @Override
        public void onReceivedMessage(String arg0, int arg1) {
            Log.d(TAG, "OTAPROXY>>onReceivedMessage>>>>>>>" + arg0 + "arg1:" + arg1);
            // Every message clears the progress dialog and the provisioning flag before the result
            // code is examined.
            dismissProgressDialog();
            isProvisioning = false;
            // Code 0 is passed on as success. Codes -1, -2, -4 and -5 are all folded into -1. Any
            // other code, for example -3, is only logged and dismisses the progress dialog.
            switch (arg1) {
                case 0: {// OK
                    handleProvisionOtaResult(arg0, 0);
                    break;
                }
                case -1: {
                    handleProvisionOtaResult(arg0, -1);
                    break;
                }
                case -2: {
                    handleProvisionOtaResult(arg0, -1);
                    break;
                }
                case -4: {
                    handleProvisionOtaResult(arg0, -1);
                    break;
                }
                case -5: {
                    handleProvisionOtaResult(arg0, -1);
                    break;
                }
            }
        }
    };
    /**
     * Authentication result handler shared by every flow. On success it continues to updateRecord
     * without dismissing the progress dialog, which the update callbacks close later.
     */
    private AuthListener membershipAuthListener = new AuthListener() {

        //验证超时
        @Override
        public void onSessionTimeOut() {
            dismissProgressDialog();//关闭等待对话框

            isNeedLogin = true;
            showNoticeOneBtnDialog(getString(R.string.error_connect_timeout), true);
        }


        //无网络
        @Override
        public void onNoNetwork() {
            dismissProgressDialog();//关闭等待对话框

            isNeedLogin = true;
            showNoticeOneBtnDialog(getString(R.string.error_no_available_network), true);
        }

        //无应答
        @Override
        public void onNoResponse() {
            dismissProgressDialog();//关闭等待对话框

            isNeedLogin = true;
            // isFinish is false here, so confirming only dismisses the dialog. The isNeedLogin
            // value set just above stays in place until a later finishing dialog reads it.
            showNoticeOneBtnDialog(getString(R.string.error_no_server_response), false);
        }

        //未授权
        @Override
        public void onNoAuthorized() {
            dismissProgressDialog();//关闭等待对话框

            // Skips any dialog: it opens SIM configuration and closes this screen immediately,
            // without setting a result.
            isNeedLogin = true;
            skipConfigureSimActivity(ProvisioningActivity.this);
            finish();
        }

        @Override
        public void onAuthSuccess() {
            updateRecord();

        }

        @Override
        public void onAuthFail() {
            Log.d(TAG, "Membership Authentication Fail");
            dismissProgressDialog();//关闭等待对话框
            showNoticeOneBtnDialog(getString(R.string.koudianying_membership_auth_fail), false);
        }
    };

    /**
     * Receives the outcome of doMembershipUpdate. currentAction decides whether the failure and
     * success messages refer to issuing or to deleting.
     */
    private UpdateListener membershipUpdateListener = new UpdateListener() {

        //无网络
        @Override
        public void onNoNetwork() {
            dismissProgressDialog();//关闭等待对话框

            isNeedLogin = true;
            showNoticeOneBtnDialog(getString(R.string.error_no_available_network), true);
        }

        //无应答
        @Override
        public void onNoResponse() {
            dismissProgressDialog();//关闭等待对话框

            // Clears isNeedLogin, so confirming this dialog finishes with result "01" without
            // going through SIM configuration.
            isNeedLogin = false;
            showNoticeOneBtnDialog(getString(R.string.error_no_server_response), true);
        }

        //验证超时
        @Override
        public void onSessionTimeOut() {
            dismissProgressDialog();//关闭等待对话框

            isNeedLogin = true;
            showNoticeOneBtnDialog(getString(R.string.error_connect_timeout), true);
        }

        //未授权
        @Override
        public void onNoAuthorized() {
            // Unlike the other callbacks here, it does not dismiss the progress dialog before
            // leaving for SIM configuration.
            isNeedLogin = true;
            skipConfigureSimActivity(ProvisioningActivity.this);
            finish();
        }

        @Override
        public void onUpdateFail() {
            Log.d(TAG, "Membership issue Fail");
            dismissProgressDialog();//关闭等待对话框

            // A failed delete closes the screen once confirmed. A failed issue keeps it open so
            // the apply button can be pressed again.
            if (currentAction != null && currentAction.equals("cn_sysavex_wallet_home_servicedetail_DELETE_ACTION")) {
                showNoticeOneBtnDialog(getString(R.string.membership_delete_koudianying_fail), true);
            } else {
                showNoticeOneBtnDialog(getString(R.string.koudianying_membership_down_fail), false);
            }
        }

        @Override
        public void onUpdateSuccess() {
            Log.d(TAG, "Membership issue Success");
            dismissProgressDialog();//关闭等待对话框
            // The exact success strings chosen here are what showNoticeOneBtnDialog compares
            // against to attach the success listeners.
            if (currentAction != null && currentAction.equals("cn_sysavex_wallet_home_servicedetail_DELETE_ACTION")) {
                showNoticeOneBtnDialog(getString(R.string.membership_delete_koudianying_success), true);
            } else {
                showNoticeOneBtnDialog(getString(R.string.koudianying_membership_issue_success), true);
            }
        }
    };

    /**
     * Result of the server's cancellation check, which is the first step of the delete flow
     * started from onResume.
     */
    CheckDeletionListener deletionListener = new CheckDeletionListener() {

        //验证超时
        @Override
        public void onSessionTimeOut() {
            dismissProgressDialog();//关闭等待对话框

            isNeedLogin = true;
            showNoticeOneBtnDialog(getString(R.string.error_connect_timeout), true);
        }

        //无应答
        @Override
        public void onNoResponse() {
            dismissProgressDialog();//关闭等待对话框

            isNeedLogin = false;
            showNoticeOneBtnDialog(getString(R.string.error_no_server_response), true);
        }

        //无网络
        @Override
        public void onNoNetwork() {
            dismissProgressDialog();//关闭等待对话框

            isNeedLogin = true;
            showNoticeOneBtnDialog(getString(R.string.error_no_available_network), true);
        }

        //未授权
        @Override
        public void onNoAuthorized() {
            isNeedLogin = true;
            skipConfigureSimActivity(ProvisioningActivity.this);
            finish();
        }

        @Override
        public void onDeletionOK() {
            Log.d(TAG, "Membership Cancel Allowed");
            //do authentication
            membershipAuthenticate();
        }

        @Override
        public void onDeletionNotOK(int nErrorCode, String strMessage) {
            Log.d(TAG, "Membership Cancel not allowed");
            dismissProgressDialog();//关闭等待对话框
            // Builds the text as server message, code prefix, numeric code and suffix. For
            // example, code 12 with message M gives M, the prefix string, 12 and the suffix string
            // in that order.
            showNoticeMembershipDeletionDialog(strMessage + getString(R.string.fail_error_code) + nErrorCode + getString(R.string.fail_error_code_2), true);
        }

        @Override
        public void onDeletionNotOK() {
            Log.d(TAG, "Membership deletion Fail");
            dismissProgressDialog();//关闭等待对话框

            showNoticeOneBtnDialog(getString(R.string.membership_delete_koudianying_fail), true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with the application object inherited from BaseActivity.
        application.addActivity(this);
        setContentView(R.layout.com_sp_membership_provisioning);
        Log.d(TAG, "onCreate>>>>>>>>>");
        myInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        app = (WApplication) getApplication();
        // The managers are looked up before init() runs because init reads user info through
        // walletManager.
        spGw = app.getNetworkManager().getSpAppGateWay();
        walletManager = app.getWalletManager();
        crsManager = app.getSEManager().getCrsManager();
        spServiceManager = app.getSpServiceManager();
        titleBarView = (TitleBarView) findViewById(R.id.titlebar_view);
        titleBarView.setTitle(getString(R.string.com_sp_membership_provision_activity_title));
        titleBarView.showBack(true);
        titleBarView.setEventListener(this);

        Intent intent = getIntent();
        // Each extra may be null if the caller omitted it. These values are read only here, once
        // per activity instance.
        appId = intent.getStringExtra("AppID");
        currentAction = intent.getAction();
        serviceVersion = intent.getStringExtra("ServiceVersion");
        recordNum = intent.getStringExtra("RecordNum");
        cardNumber = intent.getStringExtra("CardNumber");
        init();
        setSessionOutListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume>>>>>>>>>");
        // This runs on every resume, but the cancellation check with the DELETE action is only
        // started on the first one.
        if (currentAction != null) {
            if (currentAction.equals("cn_sysavex_wallet_home_servicedetail_DELETE_ACTION")) {
                // In the delete flow the title is switched to the delete title on every resume,
                // overriding the provisioning title set in onCreate.
                titleBarView.setTitle(getString(R.string.com_sp_membership_delete_activity_title));
                if (!isDeleteStarted) {
                    isDeleteStarted = true;
                    //显示加载中
                    showProgressDialog(ProvisioningActivity.this, getString(R.string.com_sp_membership_loding));
                    doDeleteMembership();
                }
            } else {
                titleBarView.setTitle(getString(R.string.com_sp_membership_provision_activity_title));
            }

        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only replaces the intent returned by getIntent. currentAction and the extras were read
        // in onCreate, so a new intent does not switch the flow.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause>>>>>>>>>");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy>>>>>>>>>");
        // OtaProxy keeps its listener in a static setter, so it is cleared here so later OTA
        // callbacks no longer reach this destroyed activity.
        OtaProxy.setListener(null);
        super.onDestroy();
    }

    @Override
    public void onBackClicked() {
        finish();
    }

    private void init() {
        applyBtn = (Button) findViewById(R.id.apply);
        applyBtn.setOnClickListener(onClickListener);

        name = (TextView) findViewById(R.id.membership_name);
        phoneNumber = (TextView) findViewById(R.id.membership_phone);
        IDtype = (TextView) findViewById(R.id.membership_type);
        IDNumber = (TextView) findViewById(R.id.membership_number);

        // When a key is absent, Java string concatenation below shows the text null for that
        // field.
        infoMap = walletManager.getUserBasicInfo("");

        name.setText(getString(R.string.com_sp_membership_name) + ":" + infoMap.get("Name"));
        phoneNumber.setText(getString(R.string.com_sp_membership_phoneNumber) + ":" + infoMap.get("PhoneNO"));
        // Only the code "02" is shown as an ID card. Any other value, including null, which
        // equals() tolerates, is shown as unknown.
        if ("02".equals(infoMap.get("IDType"))) {
            IDtype.setText(getString(R.string.com_sp_membership_type) + ":" + "身份证");
        } else {
            IDtype.setText(getString(R.string.com_sp_membership_type) + ":" + "未知");
        }

        IDNumber.setText(getString(R.string.com_sp_membership_idNumber) + ":" + infoMap.get("IDValue"));
    }

    /**
     * Does nothing once the activity is finishing or its fragment manager is destroyed. Otherwise
     * it records isFinish and picks the confirm listener by comparing the message text with
     * resource strings. commitAllowingStateLoss lets the dialog be added even after the state has
     * been saved.
     */
    private void showNoticeOneBtnDialog(String msg, boolean isFinish) {
        if (!isFinishing() && !getSupportFragmentManager().isDestroyed()) {
            isNeedFinish = isFinish;
            noticeOneBtnDialog = Dialogs.NoticeWMAOneBtnDialog.newInstance(getString(R.string.com_sp_membership_dialog_button_name_confirm), "", msg, myInflater);
            if (msg.equals(getString(R.string.koudianying_membership_issue_success))) {
                noticeOneBtnDialog.setNoticeDialogListener(noticeSuccessIssueDialogListener);
            } else if (msg.equals(getString(R.string.membership_delete_koudianying_success))) {
                noticeOneBtnDialog.setNoticeDialogListener(noticeSuccessDeleteDialogListener);
            } else if (currentAction != null && msg.equals(getString(R.string.koudianying_membership_auth_fail)) && currentAction.equals("cn_sysavex_wallet_home_servicedetail_DELETE_ACTION")) {
                noticeOneBtnDialog.setNoticeDialogListener(noticeSuccessDeleteDialogListener);
            } else {
                noticeOneBtnDialog.setNoticeDialogListener(noticeDialogListener);
            }
            noticeOneBtnDialog.setCancelable(false);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(noticeOneBtnDialog, "INFO_DIALOG_TAG");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Same guards and transaction as showNoticeOneBtnDialog, but always attaches the
     * cancellation-refusal listener.
     */
    private void showNoticeMembershipDeletionDialog(String msg, boolean isFinish) {
        if (!isFinishing() && !getSupportFragmentManager().isDestroyed()) {
            isNeedFinish = isFinish;
            noticeOneBtnDialog = Dialogs.NoticeWMAOneBtnDialog.newInstance(getString(R.string.com_sp_membership_dialog_button_name_confirm), "", msg, myInflater);
            noticeOneBtnDialog.setNoticeDialogListener(noticeMembershipDeletionListener);
            noticeOneBtnDialog.setCancelable(false);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(noticeOneBtnDialog, "INFO_DIALOG_TAG");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    protected Dialog mProgressDialog;
    private TextView mProText;

    @Override
    public synchronized void showProgressDialog(Context context, String message) {
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            mProgressDialog = new Dialog(this, R.style.theme_dialog_alert);
            View view = View.inflate(getApplicationContext(), R.layout.com_sp_membership_progressdialog_item, null);
            mProText = (TextView) view.findViewById(R.id.pro_text);
            mProText.setText(message);
            mProgressDialog.setContentView(view);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

    }

    @Override
    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Secure-element variant: it uses the other dialog class and also records whether confirming
     * should kill the process.
     */
    private void showSENoticeOneBtnDialog(String msg, boolean isFinish, boolean isKillProcess) {
        if (!isFinishing() && !getSupportFragmentManager().isDestroyed()) {
            isNeedFinish = isFinish;
            isNeedKillProcess = isKillProcess;
            noticeSEOneBtnDialog = cn.sysavex.wallet.dialog.Dialogs.NoticeOneBtnDialog.newInstance(getString(R.string.dialog_button_name_confirm), "", msg);
            noticeSEOneBtnDialog.setNoticeDialogListener(noticeSEDialogListener);
            noticeSEOneBtnDialog.setCancelable(false);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(noticeSEOneBtnDialog, "INFO_DIALOG_TAG");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * 处理 OTA 配置应用结果
     *
     * @param serviceId
     * @param otaResult 0=成功,-1=失败
     */
    private void handleProvisionOtaResult(String serviceId, int otaResult) {

        // AsyncTask takes String parameters, so the result is sent as text and parsed back in
        // doInBackground. For example, -1 becomes "-1" and then -1 again.
        String[] param = {serviceId, String.valueOf(otaResult)};
        OtaRefreshTask otaRefreshTask = new OtaRefreshTask();
        otaRefreshTask.execute(param);

    }

    /**
     * Reached from three places: the membership already existing, a successful OTA sync, and an
     * allowed cancellation. updateRecord follows on success.
     */
    private void membershipAuthenticate() {
        walletManager.checkMobileAuthForMembership(membershipAuthListener);
    }

    private void membershipDeletionRequest() {
        walletManager.checkMembershipCancel(appId, cardNumber, deletionListener);
    }

    /**
     * The first argument of doMembershipUpdate is "01" for the delete flow and "00" for issuing.
     * Only the delete branch catches exceptions from the call.
     */
    private void updateRecord() {
        boolean deleteResult = true;
        if (currentAction != null && currentAction.equals("cn_sysavex_wallet_home_servicedetail_DELETE_ACTION")) {

            try {
                walletManager.doMembershipUpdate("01", appId, recordNum, cardNumber, membershipUpdateListener);
            } catch (Exception e) {
                deleteResult = false;
                e.printStackTrace();
            }

            // When the call returns without throwing, the progress dialog is closed here, and the
            // outcome dialog comes later from membershipUpdateListener.
            if (deleteResult) {
                Log.d(TAG, "Membership delete Success");
                dismissProgressDialog();//关闭等待对话框
            } else {
                Log.d(TAG, "Membership delete Fail");
                dismissProgressDialog();//关闭等待对话框

                // Reached only if doMembershipUpdate threw. The screen closes once the dialog is
                // confirmed.
                showNoticeOneBtnDialog(getString(R.string.membership_delete_koudianying_fail), true);
            }
        } else {
            walletManager.doMembershipUpdate("00", appId, recordNum, cardNumber, membershipUpdateListener);
        }
    }

    //if the membership is already applied, then called the membership delete.
    private void doDeleteMembership() {
        membershipDeletionRequest();
    }

    /**
     * 异步申请更新服务器通知表信息
     *
     * @fun doInBackground
     * @fun onPostExecute
     * @para serviceID
     * @para otaResult ：0 成功 ， -1 失败
     */
    private class OtaRefreshTask extends AsyncTask<String, String, Integer> {

        /**
         * Callbacks for the inbox sync started in doInBackground. They only close the progress
         * dialog or report errors. They do not affect onPostExecute, which runs as soon as
         * doInBackground returns.
         */
        private SyncDataListener syncDataListener = new SyncDataListener() {

            @Override
            public void onFinishedSync() {
                dismissProgressDialog();//关闭等待对话框
            }


            //无网络
            @Override
            public void onNoNetwork() {
                dismissProgressDialog();//关闭等待对话框

                isNeedLogin = true;
                showNoticeOneBtnDialog(getString(R.string.error_no_available_network), true);
            }

            //无应答
            @Override
            public void onNoResponse() {
                dismissProgressDialog();//关闭等待对话框
                isNeedLogin = false;

                showNoticeOneBtnDialog(getString(R.string.error_no_server_response), true);
            }

            //未授权
            @Override
            public void onNoAuthorized() {
                dismissProgressDialog();//关闭等待对话框
                isNeedLogin = true;

                skipConfigureSimActivity(ProvisioningActivity.this);
                finish();
            }

            //验证超时
            @Override
            public void onSessionTimeOut() {
                dismissProgressDialog();//关闭等待对话框
                isNeedLogin = true;

                showNoticeOneBtnDialog(getString(R.string.error_connect_timeout), true);
            }

            //无SE
            @Override
            public void onNoSE() {
                dismissProgressDialog();//关闭等待对话框
            }

            @Override
            public void onFailed(int nErrorCode, String strMessage) {
                dismissProgressDialog();
            }
        };


        @Override
        protected Integer doInBackground(String... params) {
            String serviceID = params[0];
            int otaResult = Integer.parseInt(params[1]);

            // The inbox is synced only after a successful OTA result. A failure code is returned
            // unchanged.
            if (otaResult == 0) {
                walletManager.syncInbox(syncDataListener);
            }
            return otaResult;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Runs on the UI thread after doInBackground. On success the applet is activated
            // before authentication. On failure the dialog keeps the screen open so the user can
            // retry.
            if (result == 0) {
                crsManager.activateApp(MEMBERSHIP_AID);
                membershipAuthenticate();
            } else {
                //显示失败
                showNoticeOneBtnDialog(getString(R.string.koudianying_membership_down_fail), false);
                dismissProgressDialog();
            }
        }
    }
}
