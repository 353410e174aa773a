/*
 * Runs the app's main screen as an ActivityGroup that hosts one of four embedded activities under
 * a row of tab labels, and steers users into login, gesture unlock, security prompts and
 * deep-linked features. onCreate builds the tab views and the four tab Intents, then picks the
 * first tab and registers one receiver on two channels: a global one for system events and a local
 * one for in-app actions. onResume and several broadcasts funnel into updateInfo, which checks
 * session age, pending message intents, the gesture lock and password-strength flags stored in
 * MySharedPreferences. Shared state lives in MySharedPreferences and static fields of
 * MyApplication (lastTime, isClickHome, listNotifierId, version flags), which onPause, the Handler
 * and entryForground read and write in turn. Incoming VIEW intents are split by myParser into
 * modelName, isLogine and route, and jumpTo then opens the matching screen, showing the login
 * dialog first when needed.
 */
package com.unicom.wopay.main.view;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.account.ui.GesturePassUnlockActivity;
import com.unicom.wopay.base.dialog.LoginDialog;
import com.unicom.wopay.base.dialog.MyAlertDialog;
import com.unicom.wopay.base.dialog.SecurityTipDialog;
import com.unicom.wopay.base.dialog.SecurityPromoteDialog;
import com.unicom.wopay.creditpay.ui.CreditPayActivity;
import com.unicom.wopay.finance.ui.FinanceProductMainActivity;
import com.unicom.wopay.life.ui.AgentsRechargeActivity;
import com.unicom.wopay.life.ui.GameActivity;
import com.unicom.wopay.life.ui.GroupsActivity;
import com.unicom.wopay.life.ui.InsureActivity;
import com.unicom.wopay.life.ui.LotteryTXWActivity;
import com.unicom.wopay.life.ui.LotteryWZLActivity;
import com.unicom.wopay.life.ui.MarketActivity;
import com.unicom.wopay.life.ui.MovieActivity;
import com.unicom.wopay.life.ui.PayWaterActivity;
import com.unicom.wopay.life.ui.QbiActivity;
import com.unicom.wopay.life.ui.WangShopActivity;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.me.bean.VersionBean;
import com.unicom.wopay.me.ui.MeMainActivity;
import com.unicom.wopay.me.ui.MessageActivity;
import com.unicom.wopay.me.ui.MessageContentActivity;
import com.unicom.wopay.me.ui.MessageWebActivity;
import com.unicom.wopay.nfc.ui.NFCMainActivity;
import com.unicom.wopay.purchase.ui.PurchaseActivity;
import com.unicom.wopay.recharge.ui.RechargeBankBindedActivity;
import com.unicom.wopay.recharge.ui.RechargeBankCheckActivity;
import com.unicom.wopay.recharge.ui.RechargeCardActivity;
import com.unicom.wopay.sys.engine.WaitDialogIFace;
import com.unicom.wopay.sys.service.LoginOutServices;
import com.unicom.wopay.sys.service.PollingService;
import com.unicom.wopay.transfer.ui.TransferCheckActivity;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.DeviceUtils;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.broadcast.MyBroadcast;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;
import com.unicom.wopay.wallet.view.WalletMainActivity;
import com.unicom.wopay.withdraw.ui.WithdrawActivity;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * Implements WaitDialogIFace with empty wait-dialog methods, so only showDialogRemind does visible
 * work through that interface.
 */
public class MainActivity extends ActivityGroup implements View.OnClickListener,
        WaitDialogIFace {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Holds the decor view of the embedded tab activity; setTabSelection empties it before adding
     * the new one, so it has at most one child after each switch.
     */
    LinearLayout mTealtabcontent;

    TextView mTabMoney, mTabNFC, mTabLife, mTabAccount;

    /**
     * Position in this list is the tab index, so initActivity must add the Intents in tab order 0
     * to 3 before any setTabSelection call.
     */
    ArrayList<Intent> mItts = new ArrayList<Intent>();

    /**
     * Set alongside currIndex in setTabSelection and from the main broadcast; onClick compares
     * against currIndex, not this field.
     */
    int mTabIndex = 0;

    int currIndex = 0;

    MySharedPreferences mSharedPrefs;

    /**
     * Runs on the main thread; the only message used is FORE_GROUND, posted one second after
     * onPause so the foreground check sees the state after the pause has settled.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            MainActivity.this.dismissWaitDialog();
            switch (msg.what) {
                case FORE_GROUND:
                    // isClickHome becomes true when the app has left the foreground, and
                    // entryForground uses that on the next updateInfo to restart the polling
                    // service and clear notifications.
                    MyApplication.isClickHome = !MyApplication.isAppOnForeground(getApplicationContext());
                    break;
            }
        }
    };

    public static final int FORE_GROUND = 101;



    /**
     * At most one tip dialog is kept; showLevelDialog1 closes the previous one before replacing
     * this reference.
     */
    SecurityTipDialog levelDialog1 = null;

    /**
     * msg is the text shown and tab is passed straight to SecurityTipDialog; updateInfo passes
     * "account", "login" or "pay".
     */
    private void showLevelDialog1(String msg, String tab) {

        closeLevelDialog1();
        levelDialog1 = new SecurityTipDialog(MainActivity.this,
                R.style.myCommonDimDialog, R.style.dialog_top_anim,
                Gravity.CENTER, false, msg, tab);
        levelDialog1.show();
    }

    /**
     * Nulls the field only when the dialog is showing, so a dismissed but unreleased dialog keeps
     * its reference until the next show replaces it.
     */
    private void closeLevelDialog1() {
        if (levelDialog1 != null && levelDialog1.isShowing()) {
            levelDialog1.dismiss();
            levelDialog1 = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wopay_main);
        // Registers this activity with the application's activity manager so showQuitDialog's
        // exitActManager can close it along with the others.
        MyApplication.myApp.addActManager(this);

        // Must be built before initView and setTabSelection because updateInfo and the broadcast
        // handler both read it.
        mSharedPrefs = new MySharedPreferences(MainActivity.this);
        initView();
        initActivity();
        // A "tab_select" extra picks the starting tab; without it tab 0 is shown. The value must
        // be 0 to 3 or mItts.get throws.
        if (getIntent().hasExtra("tab_select")) {
            int tab = getIntent().getIntExtra("tab_select", 3);
            setTabSelection(tab);
        } else {
            setTabSelection(0);
        }
        // Registered after the first tab is shown, so broadcasts only arrive once the views and
        // Intents exist.
        registerBroadcastReciver();
        this.updateInfo();

    }

    private void initView() {
        mTealtabcontent = (LinearLayout) findViewById(R.id.realtabcontent);

        mTabMoney = (TextView) findViewById(R.id.tabMoney);
        mTabNFC = (TextView) findViewById(R.id.tabNFC);
        mTabLife = (TextView) findViewById(R.id.tabLife);
        mTabAccount = (TextView) findViewById(R.id.tabAccount);

        mTabMoney.setOnClickListener(this);
        mTabNFC.setOnClickListener(this);
        mTabLife.setOnClickListener(this);
        mTabAccount.setOnClickListener(this);
    }

    /**
     * The InlinedApi suppression covers FLAG_ACTIVITY_CLEAR_TASK, a constant added in API level
     * 11.
     */
    @SuppressLint("InlinedApi")
    private void initActivity() {

        Intent itt1 = new Intent(MainActivity.this, WalletMainActivity.class);
        itt1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mItts.add(itt1);

        Intent itt2 = new Intent(MainActivity.this, NFCMainActivity.class);
        itt2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mItts.add(itt2);

        // Tab 2 launches the same activity class as tab 0, but setTabSelection gives each index
        // its own id, so the two are hosted as separate embedded activities.
        Intent itt3 = new Intent(MainActivity.this, WalletMainActivity.class);
        itt3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mItts.add(itt3);

        Intent itt4 = new Intent(MainActivity.this, MeMainActivity.class);
        itt4.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mItts.add(itt4);
    }

    /**
     * Clicking the tab that is already current does nothing, which avoids restarting its embedded
     * activity.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.tabMoney) {
            if (currIndex != 0) {
                setTabSelection(0);
            }
        } else if (v.getId() == R.id.tabNFC) {
            if (currIndex != 1) {
                setTabSelection(1);
            }
        } else if (v.getId() == R.id.tabLife) {
            if (currIndex != 2) {
                setTabSelection(2);
            }
        } else if (v.getId() == R.id.tabAccount) {
            if (currIndex != 3) {
                setTabSelection(3);
            }
        }
    }

    /**
     * Marks only the chosen tab as focused, then starts its Intent through the
     * LocalActivityManager and shows that window's decor view. index must be 0 to 3, since it
     * indexes mItts.
     */
    private void setTabSelection(int index) {

        mTabIndex = index;
        currIndex = index;

        // Resets all four icons first, so exactly one tab shows the focus drawable afterwards.
        clearSelection();
        if (index == 0) {

            mTabMoney.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.wopay_tab_money_focus, 0, 0);
        } else if (index == 1) {

            mTabNFC.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.wopay_tab_nfc_focus, 0, 0);

        } else if (index == 2) {

            mTabLife.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.wopay_tab_life_focus, 0, 0);
        } else if (index == 3) {

            mTabAccount.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.wopay_tab_account_focus, 0, 0);
        }

        mTealtabcontent.removeAllViews();
        // The id is the index plus "subactivity", for example "2subactivity" for tab 2, which
        // keeps each tab's embedded activity distinct in the manager.
        Window subActivity = getLocalActivityManager().startActivity(
                currIndex + "subactivity", mItts.get(index));
        mTealtabcontent.addView(subActivity.getDecorView());
    }

    /**
     * Puts every tab back on its normal drawable; setTabSelection then highlights one.
     */
    private void clearSelection() {

        mTabMoney.setCompoundDrawablesWithIntrinsicBounds(0,
                R.drawable.wopay_tab_money_normel, 0, 0);
        mTabNFC.setCompoundDrawablesWithIntrinsicBounds(0,
                R.drawable.wopay_tab_nfc_normel, 0, 0);
        mTabLife.setCompoundDrawablesWithIntrinsicBounds(0,
                R.drawable.wopay_tab_life_normel, 0, 0);
        mTabAccount.setCompoundDrawablesWithIntrinsicBounds(0,
                R.drawable.wopay_tab_account_normel, 0, 0);
    }

    /**
     * Shows a confirm/cancel dialog; only confirm ends the app by clearing MyApplication.isStart,
     * closing all registered activities and finishing this one.
     */
    public void showQuitDialog() {

        MyAlertDialog.Builder alertBuilder = new MyAlertDialog.Builder(this);
        alertBuilder.setTitle("退出");
        alertBuilder.setMessage("您确认要退出吗?");
        alertBuilder.setPositiveButton("确认",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        MyApplication.isStart = false;
                        MyApplication.myApp.exitActManager();
                        MainActivity.this.finish();
                    }
                });

        alertBuilder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });
        alertBuilder.create().show();
    }

    /**
     * Back always asks before quitting instead of closing the screen directly.
     */
    private void back() {
        showQuitDialog();

    }

    /**
     * Clears the home-pressed flag first, so one screen-off or home press triggers at most one
     * unlock attempt.
     */
    private void openGesturePass() {
        mSharedPrefs.setIsPressHome(false);
        // Acts only when logged in, gesture lock is on and a pattern has been saved; otherwise
        // nothing but the flag reset happens.
        if (mSharedPrefs.getIsLogin() && mSharedPrefs.getIsOpenGesture()
                && MyApplication.getInstance().getLockPatternUtils().savedPatternExists()) {
            // When a fresh login is required the session is ended instead of unlocking: a logout
            // broadcast, local exit, the logout service, then a relogin broadcast, which myBR
            // answers with the login dialog if it reaches this receiver.
            if (mSharedPrefs.isRelogin()) {
                MyBroadcast.sendLoginOutBroadcast(this);
                mSharedPrefs.setExitSys();
                startService(new Intent(getApplicationContext(),
                        LoginOutServices.class));
                MyBroadcast.sendReLoginBroadcast(this);
            } else {
                Intent intent = new Intent(MainActivity.this, GesturePassUnlockActivity.class);
                startActivity(intent);

            }
        }
    }

    /**
     * Handles only the first ACTION_DOWN of the back key (repeat count 0), so holding the key does
     * not open several quit dialogs; returning true stops the default back handling that would
     * finish the activity.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {

            back();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * System events go to a normal receiver registration and the app's own actions to
     * LocalBroadcastManager, both delivered to the same myBR.
     */
    private void registerBroadcastReciver() {

        IntentFilter intentFilter = new IntentFilter();
        IntentFilter localFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        localFilter.addAction("com.unicom.wopay.utils.broadcast.main");
        localFilter.addAction("com.unicom.wopay.utils.broadcast.loginOut");
        localFilter.addAction("com.unicom.wopay.utils.broadcast.loginSuccess");
        localFilter.addAction("com.unicom.wopay.utils.broadcast.relogin");
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(myBR, intentFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(myBR, localFilter);
    }

    /**
     * Removes myBR from both channels; any exception, such as one raised for a receiver that is
     * not registered, is ignored.
     */
    private void unRegisterBroadcastReciver() {
        MyLog.e(TAG, "unRegisterBroadcastReciver");
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(myBR);
            unregisterReceiver(myBR);
        } catch (Exception e) {
        }
    }

    /**
     * Routes each action: app actions switch tabs or refresh state, screen and home events set or
     * act on the home-pressed flag, and connectivity changes may trigger a version check.
     */
    BroadcastReceiver myBR = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (action.equals("com.unicom.wopay.utils.broadcast.main")) {

                // The extra must be present and hold the tab index 0 to 3; getExtras() is read
                // without a null check.
                mTabIndex = intent.getExtras().getInt("wopay_main_tab_selection");
                setTabSelection(mTabIndex);
                updateInfo();
            } else if (action.equals("com.unicom.wopay.utils.broadcast.loginSuccess")) {
                updateInfo();
            } else if (action.equals("com.unicom.wopay.utils.broadcast.loginOut")) {
                updateInfo();
                setTabSelection(0);
            } else if (action.equals("com.unicom.wopay.utils.broadcast.relogin")) {

                showLoginDialog(null);
            } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                MyLog.e(TAG, "ACTION_SCREEN_ON");
                // Screen on after a screen-off or home press opens the gesture lock when it is
                // enabled.
                if (mSharedPrefs.getIsPressHome() && mSharedPrefs.getIsOpenGesture()) {

                    openGesturePass();
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                MyLog.e(TAG, "ACTION_SCREEN_OFF");
                // Screen off counts like a home press, so the gesture lock is asked for on the
                // next screen-on or updateInfo.
                mSharedPrefs.setIsPressHome(true);
            } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                MyLog.e(TAG, "ACTION_USER_PRESENT");

            } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                MyLog.e(TAG, "ACTION_CLOSE_SYSTEM_DIALOGS");
                String reason = intent.getStringExtra("reason");
                MyLog.e(TAG, "reason=" + reason);
                // The close-system-dialogs broadcast carries a "reason" extra; only "homekey" sets
                // the home-pressed flag, and a null reason is skipped.
                if ((reason != null) && (reason.equals("homekey"))) {
                    mSharedPrefs.setIsPressHome(true);
                }

            } else if ("android.intent.action.PROVIDER_CHANGED".equals(intent.getAction())) {
                showDialogRemind("main", "main", false, true);
            } else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                // This string is the value of ConnectivityManager.CONNECTIVITY_ACTION registered
                // above; the version check runs only when connected and isFirtEnterVersionDownload
                // is false.
                if (!MyApplication.isFirtEnterVersionDownload && AndroidTools.isNetworkConnected(MainActivity.this)) {
                    /**检测版本，然后提示下载**/
                    VersionBean versionBean = new VersionBean(MainActivity.this);
                    versionBean.startUpdateVersion(DeviceUtils.getVersionName(MainActivity.this), false);

                    MyBroadcast.sendMenuRefeshBroadcast(MainActivity.this);
                }
            }
        }
    };

    @Override
    public void onStart() {
        MyLog.e(TAG, "onStart");

        super.onStart();
    }

    /**
     * Like levelDialog1, a single promote dialog reference that is replaced on each show.
     */
    SecurityPromoteDialog levelDialog2 = null;

    private void showLevelDialog2(boolean showable_tag) {
        closeLevelDialog2();
        levelDialog2 = new SecurityPromoteDialog(MainActivity.this,
                R.style.myCommonDimDialog, R.style.dialog_top_anim,
                Gravity.CENTER, true);
        // With false the new dialog is dismissed and dropped at once, so a call with false only
        // closes any earlier dialog.
        if (showable_tag) {
            levelDialog2.show();
        } else {
            levelDialog2.dismiss();
            levelDialog2 = null;
        }

    }

    /**
     * onPause calls this so the promote dialog does not stay up across a pause.
     */
    private void closeLevelDialog2() {
        if (levelDialog2 != null && levelDialog2.isShowing()) {
            levelDialog2.dismiss();
            levelDialog2 = null;
        }
    }

    /**
     * A "modify_password" extra skips everything else and asks for login; otherwise a version
     * check, deep-link handling and updateInfo run in that order.
     */
    protected void onResume() {
        MyLog.e(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>MainActivity onResume");
        super.onResume();

        if (getIntent().getBooleanExtra("modify_password", false)) {
            MyLog.e("login", "416");
            showLoginDialog(null);
        } else {

            if (AndroidTools.isNetworkConnected(this)) {
                /**检测版本，然后提示下载**/
                VersionBean versionBean = new VersionBean(this);
                versionBean.startUpdateVersion(DeviceUtils.getVersionName(this), false);
            }

            String action = getIntent().getAction();

            if (Intent.ACTION_VIEW.equals(action)) {

                Uri uri = getIntent().getData();
                // Clearing the action stops the same link from being handled again on later
                // resumes, since getIntent() keeps returning this Intent.
                getIntent().setAction(null);
                // getData() is used without a null check, so a VIEW intent must carry a URI here.
                myParser(uri.toString());
                jumpTo();
            }
            updateInfo();
        }
    }


    /**
     * Checks session age, brings the app to the foreground state, then decides in order: relogin
     * for a password change, a login-gated pending message, the gesture lock, and security prompts
     * for a logged-in user.
     */
    public void updateInfo() {
        MyLog.e(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>MainActivity updateInfo");
        MyLog.e("main_pref", "logined is " + mSharedPrefs.getIsLogin());

        // The timeout check only applies when logged in without a gesture lock, since the gesture
        // lock has its own unlock flow.
        if (mSharedPrefs.getIsLogin() && !mSharedPrefs.getIsOpenGesture()) {

            // 30 * 60 * 1000 = 1,800,000 ms, so more than 30 minutes since the last onPause
            // (MyApplication.lastTime) counts as a timeout.
            if ((System.currentTimeMillis() - MyApplication.lastTime) > 30 * 60 * 1000) {
                MyLog.e(TAG, "chaoshi......");
                // Only login state 1 gets the timeout dialog; its button exits, broadcasts logout
                // and opens the login dialog.
                if (1 == mSharedPrefs.getLoginState()) {

                    new MyAlertDialog.Builder(this).setTitle("超时提示")
                            .setMessage("登录超时").setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mSharedPrefs.setExitSys();
                            MyBroadcast
                                    .sendLoginOutBroadcast(MainActivity.this);
                            showLoginDialog(null);
                            dialog.dismiss();
                        }
                    }).create().show();
                }


            }
        }

        // Runs before the branches below so notifications are cleared and the polling service
        // restarted even when this method returns early.
        entryForground();

        if (getIntent().getBooleanExtra("modify_password", false)) {
            MyLog.e("login", "416");
            showLoginDialog(null);

        } else {

            // A pending message intent is handled only for a user who is not logged in and only if
            // it has "message_need_login" set.
            Intent msgintent = MyApplication.getMsgIntent();
            if (msgintent != null && !mSharedPrefs.getIsLogin()) {
                boolean needlogin = msgintent.getBooleanExtra("message_need_login", false);

                if (needlogin) {

                    // Switches to tab 3 before asking for login, so that tab is showing behind the
                    // login dialog.
                    setTabSelection(3);

                    Intent intent = MyApplication.getMsgIntent();

                    // Target screen: no "bean" extra goes to MessageActivity; with a bean,
                    // "message_is_web" true goes to MessageWebActivity and false to
                    // MessageContentActivity, with the bean copied into the Intent's extras.
                    if (msgintent.getSerializableExtra("bean") == null) {
                        intent.setClass(this, MessageActivity.class);
                    } else {
                        boolean isWeb = msgintent.getBooleanExtra("message_is_web", false);
                        Bundle extras = new Bundle();
                        extras.putSerializable("bean", msgintent.getSerializableExtra("bean"));
                        intent.putExtras(extras);
                        if (!isWeb) {

                            intent.setClass(this, MessageContentActivity.class);
                        } else {
                            intent.setClass(this, MessageWebActivity.class);
                        }
                    }
                    MyLog.e("login", "442");
                    // The login dialog gets this Intent, and returning here skips the gesture and
                    // security checks for this pass.
                    showLoginDialog(intent);
                    return;
                }
            }

            // A "closegesture" extra on the launching Intent suppresses the unlock screen even
            // when the flag and gesture setting are on.
            if (mSharedPrefs.getIsPressHome() && mSharedPrefs.getIsOpenGesture()) {
                if (!getIntent().getBooleanExtra("closegesture", false)) {
                    openGesturePass();
                }
            }

            if (mSharedPrefs.getIsLogin()) {

                // A logged-in user no longer needs the login dialog, so any open one is dismissed.
                closeLoginDialog();

                MyLog.e("popup", "201119 is " + mSharedPrefs.getUserInfo().get_201119());
                MyLog.e("popup", "201120 is " + mSharedPrefs.getUserInfo().get_201120());
                MyLog.e("popup", "first login is " + mSharedPrefs.getFirstLogin());
                // _201119 must be "1"; _201120 is tested with contains, so "101,102" selects the
                // "account" tip, "101" alone "login" and "102" alone "pay". The order matters
                // because the both-codes case must be checked first.
                if (mSharedPrefs.getUserInfo().get_201119().equals("1") &&
                        mSharedPrefs.getUserInfo().get_201120().contains("101") &&
                        mSharedPrefs.getUserInfo().get_201120().contains("102")) {

                    showLevelDialog1("您的登录密码、支付密码为初始状态，" +
                                    "严重影响资金安全，请马上修改哦！",
                            "account");
                } else if (mSharedPrefs.getUserInfo().get_201119().equals("1") &&
                        mSharedPrefs.getUserInfo().get_201120().contains("101")) {

                    showLevelDialog1("您的登录密码为初始状态，" +
                                    "严重影响资金安全，请马上修改哦！",
                            "login");
                } else if (mSharedPrefs.getUserInfo().get_201119().equals("1") &&
                        mSharedPrefs.getUserInfo().get_201120().contains("102")) {

                    showLevelDialog1("您的支付密码为初始状态，" +
                                    "严重影响资金安全，请马上修改哦！",
                            "pay");
                } else {

                    MyLog.e(TAG, ">>>>>>>>>>sharedPrefs.getFirstLogin()=" + Integer.toString(mSharedPrefs.getFirstLogin()));

                    // Empty values skip the promote check; otherwise the text is parsed as an int.
                    if (!TextUtils.isEmpty(mSharedPrefs.getUserInfo().get_201119())) {

                        int l = Integer.valueOf(mSharedPrefs.getUserInfo().get_201119());

                        // Only levels 2, 3 and 4 qualify, together with a first-login value of 1;
                        // for example "3" shows the promote dialog and "5" does not.
                        if (l < 5 && l > 1
                                && mSharedPrefs.getFirstLogin() == 1
                                && mSharedPrefs.getFirstLogin() == 1) {

                            showLevelDialog2(true);
                            MyLog.e("trace", "set first login false");
                            MyLog.e("trace", "in....promotionbale is " + MyApplication.getPromo());
                        }
                    }

                    // A login started with "gotoscan" true leaves its Intent in LoginDialog; it is
                    // consumed here once (set to null) and tab 0 is selected.
                    if (LoginDialog.getIntent() != null
                            && LoginDialog.getIntent().hasExtra("gotoscan")
                            && LoginDialog.getIntent().getBooleanExtra("gotoscan", false)) {
                        MyLog.e("run", "main run.....gotoscan");
                        LoginDialog.setIntent(null);
                        setTabSelection(0);
                    }

                }
            }
        }
    }

    /**
     * setIntent is not called, so getIntent() in onResume and updateInfo still returns the Intent
     * that started this activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        MyLog.e(TAG, "onNewIntent");
        super.onNewIntent(intent);
        // Preferences are reloaded because a new Intent can arrive after another screen changed
        // the login state.
        mSharedPrefs = new MySharedPreferences(MainActivity.this);
        String action = intent.getAction();

        if (intent.getBooleanExtra("modify_password", false)) {

            MyLog.e("login", "416");
            showLoginDialog(null);
        } else if (Intent.ACTION_VIEW.equals(action)) {

            Uri uri = intent.getData();
            myParser(uri.toString());
            jumpTo();
        }
    }

    /**
     * Filled by myParser and read by jumpTo; all three keep their values between links unless a
     * later link sets them.
     */
    String modelName, isLogine, route;

    private void myParser(String content) {

        String part = content.replace("upclient://", "").toString();
        MyLog.e(TAG, "content is ===" + content);
        MyLog.e(TAG, "part is ===" + part);
        String substr = null;

        // "URL=" must appear after at least one character, and the character just before it is
        // dropped; for "modelname=DYP&login=Y&URL=abc" substr is "modelname=DYP&login=Y" and route
        // is "abc".
        if (part.indexOf("URL=") > 0) {
            substr = part.substring(0, part.indexOf("URL=") - 1);

            route = part.substring(part.indexOf("URL=") + 4);
            MyLog.e(TAG, "route===" + route);
        } else {
            substr = part;
            MyLog.e(TAG, "substr===" + route);
        }

        String[] parts = substr.split("&");

        for (int i = 0; i < parts.length; i++) {

            // Each pair is split on "=", so a pair without a value is skipped, and a value
            // containing "=" keeps only its first piece.
            String[] subparts = parts[i].split("=");//modelname=XXXMobile
            if (subparts.length < 2) continue;
            if ("modelname".equals(subparts[0])) {
                modelName = subparts[1];
            }

            if ("login".equals(subparts[0])) {
                isLogine = subparts[1];
            }
        }
    }

    /**
     * Does nothing without a modelName. logintag is true only for login "Y"; for most features a
     * false logintag means nothing opens at all.
     */
    private void jumpTo() {

        boolean logintag;

        if (modelName == null) return;

        if ("Y".equals(isLogine)) {
            logintag = true;
        } else {
            logintag = false;
        }

        // For recharge a user who is not logged in gets the login dialog only when the link asks
        // for login; otherwise tab 0 is shown.
        if (modelName.equals("TOP_Recharge")) {

            // 充值
            if (!mSharedPrefs.getIsLogin() && logintag) {

                showLoginDialog(null);

            } else {
                setTabSelection(0);

            }
        } else if (modelName.equals("limitSale")) {

            // Here and for transfer and online shop, the target Intent goes to the login dialog so
            // that screen can be opened after login.
            if (logintag) {
                Intent itt = new Intent(MainActivity.this, PurchaseActivity.class);
                if (!mSharedPrefs.getIsLogin()) {

                    showLoginDialog(itt);

                } else {
                    startActivity(itt);
                }
            }
        } else if (modelName.equals("Zhuanzhang")) {

            if (logintag) {
                // 转账
                MyApplication.transferParent = WalletMainActivity.class.getName();
                Intent itt = new Intent(MainActivity.this,
                        TransferCheckActivity.class);
                if (!mSharedPrefs.getIsLogin()) {
                    showLoginDialog(itt);
                } else {
                    startActivity(itt);
                }
            }
        } else if (modelName.equals("Credit")) {

            // Credit and fund links start their screen without checking the login state.
            if (logintag) {
                // 信用支付
                Intent itt = new Intent(MainActivity.this, CreditPayActivity.class);
                startActivity(itt);
            }
        } else if (modelName.equals("WANGSHOP")) {

            if (logintag) {
                // 网上商贸跳转
                Intent itt = new Intent(MainActivity.this,
                        WangShopActivity.class);
                if (!mSharedPrefs.getIsLogin()) {

                    showLoginDialog(itt);
                } else {
                    startActivity(itt);
                }
            }
        } else if (modelName.equals("Withdrawals")) {

            // Withdraw and both recharge links pass null to the login dialog, so after login no
            // target screen is carried over.
            if (logintag) {
                // 提现
                Intent itt = new Intent(MainActivity.this,
                        WithdrawActivity.class);
                if (!mSharedPrefs.getIsLogin()) {
                    showLoginDialog(null);
                } else {
                    startActivity(itt);
                }
            }
        } else if (modelName.equals("Bill_Recharge")) {

            if (logintag) {
                // 话费充值
                Intent itt = new Intent(MainActivity.this, RechargeCardActivity.class);
                if (!mSharedPrefs.getIsLogin()) {
                    showLoginDialog(null);
                } else {
                    startActivity(itt);
                }
            }
        } else if (modelName.equals("Quick_Recharge")) {

            if (logintag) {
                // 快捷充值
                Intent itt = new Intent(MainActivity.this, RechargeBankBindedActivity.class);
                if (!mSharedPrefs.getIsLogin()) {
                    showLoginDialog(null);
                } else {
                    startActivity(itt);
                }
            }
        } else if (modelName.equals("agentsRecharge")) {

            // Agent recharge opens even without login when the link does not ask for login, and
            // forwards route as "rounteUrl".
            if (!mSharedPrefs.getIsLogin() && logintag) {

                showLoginDialog(null);
            } else {
                // 代充
                Intent itt = new Intent(MainActivity.this, AgentsRechargeActivity.class);
                itt.putExtra("rounteUrl", route);
                startActivity(itt);
            }
        } else if (modelName.equals("Fund")) {

            if (logintag) {
                // 购买基金
                Intent itt = new Intent(MainActivity.this, FinanceProductMainActivity.class);
                startActivity(itt);
            }
        } else if (modelName.equals("TXWlottery") && logintag) {

            // For these route-based features the branch itself needs logintag, so inside it this
            // test reduces to not being logged in; the screen gets route as "rounteUrl", which is
            // null if the link had no "URL=" and route was never set.
            if (!mSharedPrefs.getIsLogin() && logintag) {

                showLoginDialog(null);
            } else {
                Intent itt = new Intent(MainActivity.this,
                        LotteryTXWActivity.class);
                itt.putExtra("rounteUrl", route);
                startActivity(itt);
            }
        } else if (modelName.equals("lottery") && logintag) {

            if (!mSharedPrefs.getIsLogin() && logintag) {

                showLoginDialog(null);
            } else {

                Intent itt = new Intent(MainActivity.this,
                        LotteryWZLActivity.class);
                itt.putExtra("rounteUrl", route);
                startActivity(itt);
            }
        } else if (modelName.equals("handpayGame") && logintag) {

            if (!mSharedPrefs.getIsLogin() && logintag) {

                showLoginDialog(null);
            } else {

                Intent itt = new Intent(MainActivity.this, GameActivity.class);
                itt.putExtra("rounteUrl", route);
                startActivity(itt);
            }
        } else if (modelName.equals("handpayMarket") && logintag) {

            if (!mSharedPrefs.getIsLogin() && logintag) {

                showLoginDialog(null);
            } else {

                Intent itt = new Intent(MainActivity.this, MarketActivity.class);
                itt.putExtra("rounteUrl", route);
                startActivity(itt);
            }
        } else if (modelName.equals("qBi") && logintag) {

            if (!mSharedPrefs.getIsLogin() && logintag) {

                showLoginDialog(null);
            } else {

                Intent itt = new Intent(MainActivity.this, QbiActivity.class);
                itt.putExtra("rounteUrl", route);
                startActivity(itt);
            }
        } else if (modelName.equals("DYP") && logintag) {

            if (!mSharedPrefs.getIsLogin() && logintag) {

                showLoginDialog(null);
            } else {

                Intent itt = new Intent(MainActivity.this, MovieActivity.class);
                itt.putExtra("rounteUrl", route);
                startActivity(itt);
            }
        } else if (modelName.equals("Tuangou") && logintag) {

            if (!mSharedPrefs.getIsLogin() && logintag) {

                showLoginDialog(null);
            } else {

                Intent itt = new Intent(MainActivity.this, GroupsActivity.class);
                itt.putExtra("rounteUrl", route);
                startActivity(itt);
            }
        } else if (modelName.equals("payWater") && logintag) {

            if (!mSharedPrefs.getIsLogin() && logintag) {

                showLoginDialog(null);
            } else {

                Intent itt = new Intent(MainActivity.this, PayWaterActivity.class);
                itt.putExtra("rounteUrl", route);
                startActivity(itt);
            }
        } else if (modelName.equals("TBURL") && logintag) {

            if (!mSharedPrefs.getIsLogin() && logintag) {

                showLoginDialog(null);
            } else {

                Intent itt = new Intent(MainActivity.this, InsureActivity.class);
                itt.putExtra("rounteUrl", route);
                startActivity(itt);
            }
        }
    }

    /**
     * Posts an XML request built from the stored user number and mobile, then opens the bound-card
     * recharge screen when any result comes back, or the card-check screen when the list is empty.
     */
    private void KJCZ02() {
        String userNumber = mSharedPrefs.getUserNumber();
        String mobileNum = mSharedPrefs.getMobile();
        String verpwd = "2";
        String requrl = RequestUrlBuild.getUrl_KJCZ02(MainActivity.this);
        String reqxml = RequestXmlBuild.getXML_KJCZ02(MainActivity.this, userNumber, mobileNum, verpwd, "0");

        XMLHttpClient req = new XMLHttpClient(MainActivity.this,
                Request.Method.POST, requrl, reqxml,
                new Response.Listener<XmlPullParser>() {

                    @Override
                    public void onResponse(XmlPullParser response) {

                        ResponceXmlBean bkBean = ResponceXmlAnalyze
                                .analyzeXml(response);
                        // Only result code "0" leads anywhere; a null bean or other code leaves
                        // the user on this screen.
                        if (bkBean != null
                                && bkBean.getResultcode().equals("0")) {

                            int rechargeBindBankNum = bkBean.getResults().size();

                            Intent intent = new Intent();
                            if (rechargeBindBankNum > 0) {
                                intent.setClass(MainActivity.this,
                                        RechargeBankBindedActivity.class);
                            } else {
                                intent.setClass(MainActivity.this,
                                        RechargeBankCheckActivity.class);
                            }
                            startActivity(intent);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                String strState = VolleyErrorHelper.getMessage(error);
                String desc = HttpState.getHttpStateMap().get(strState);
            }
        });
        // The request is tagged with TAG, which lets Volley cancel it by that tag.
        MyApplication.getInstance().addToRequestQueue(req, TAG);
    }

    /**
     * Both wait-dialog methods are empty, so the Handler's dismissWaitDialog call has no effect.
     */
    @Override
    public void showWaitDialog(boolean b) {
    }

    @Override
    public void dismissWaitDialog() {
    }

    /**
     * Builds a non-cancelable dialog with content as message and title as title; isBackTo adds a
     * cancel button with an empty handler.
     */
    @Override
    public void showDialogRemind(String content, String title, boolean isBackTo, final boolean isClose) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                if (isClose) {
                    arg0.dismiss();
                }
            }
        });

        if (isBackTo) {

            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                }
            });
        }
        builder.show();
    }

    /**
     * Reused for every login prompt; showLoginDialog always dismisses the previous one before
     * creating a new dialog.
     */
    LoginDialog loginDialoger = null;

    /**
     * itt is handed to LoginDialog; null means no follow-up screen after login.
     */
    private void showLoginDialog(Intent itt) {


        closeLoginDialog();

        loginDialoger = new LoginDialog(MainActivity.this,
                R.style.myCommonDimDialog, R.style.dialog_top_anim,
                Gravity.TOP, true, itt);

        loginDialoger.show();


    }

    /**
     * Dismisses without clearing the reference, so later calls dismiss the same old dialog again
     * until it is replaced.
     */
    private void closeLoginDialog() {
        if (loginDialoger != null) {

            loginDialoger.dismiss();
        }
    }

    /**
     * Sends a menu refresh when in the foreground, and after a home exit restarts the polling
     * service and clears the app's notifications.
     */
    private void entryForground() {

        if (MyApplication.isAppOnForeground(getApplicationContext())) {

            // 进入前台，发送广播
            MyBroadcast.sendMenuRefeshBroadcast(getApplicationContext());
        }

        // isClickHome is set by the FORE_GROUND message when the app left the foreground after a
        // pause.
        if (MyApplication.isClickHome) {

            Intent intent = new Intent(this,PollingService.class);
            intent.putExtra("isSys", true);
            startService(intent);

            // 进入前台，清除推送消息
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(
                            Context.NOTIFICATION_SERVICE);
            // Cancels each stored notification id, then empties the list so they are not cancelled
            // twice.
            for (int i = 0; i < MyApplication.listNotifierId.size(); i++) {
                notificationManager.cancel(MyApplication.listNotifierId.get(i));
            }

            MyApplication.listNotifierId.clear();
        }
        // Reset on every call, so the polling restart and notification clearing run once per
        // return to the foreground.
        MyApplication.isClickHome = false;
    }

    @Override
    protected void onPause() {
        MyLog.e(TAG, "onPause");
        super.onPause();
        closeLevelDialog2();
        // Records the pause time that updateInfo compares against the 30-minute limit.
        MyApplication.lastTime = System.currentTimeMillis();
        // The one-second delay lets the foreground check run after the next screen or the home
        // screen has taken over.
        mHandler.sendEmptyMessageDelayed(FORE_GROUND, 1000);
    }

    @Override
    public void onStop() {
        MyLog.e(TAG, "onStop");
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        MyLog.e(TAG, "onDestroy");
        // Receivers are removed before the flags are reset and before super.onDestroy.
        unRegisterBroadcastReciver();
        
        // 标记版本是否下载更新
        MyApplication.isVersionDownload = false;
        // Both version-download flags go back to false so a later launch starts with them cleared.
        MyApplication.isFirtEnterVersionDownload = false;
        
        super.onDestroy();
    }
}
