/*
 * Runs the wallet sign-in screen. It checks the typed account id and password, logs in through the
 * WalletManager, and then chains the secure-element steps before opening the home screen. A
 * finished login calls provisioningWma. An available module goes straight to checkMobileAuth. An
 * unavailable one runs OtaProxy on a worker thread and, once the mobile id is read, posts back
 * through the handler to the same auth check. Auth success calls syncData with the province code
 * the location listener stored, and sync completion starts HomeActivity and saves or clears the
 * remembered encoded password. Most failures end in a notice dialog whose flags decide whether the
 * screen finishes or the process is killed.
 */
package cn.sysavex.wallet.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.sysavex.wallet.BaseActivity;
import cn.sysavex.wallet.R;
import cn.sysavex.wallet.SysavexApplication;
import cn.sysavex.wallet.client.framework.api.AuthListener;
import cn.sysavex.wallet.client.framework.api.CheckWoAccountIdListener;
import cn.sysavex.wallet.client.framework.api.LoginListener;
import cn.sysavex.wallet.client.framework.api.SEManager;
import cn.sysavex.wallet.client.framework.api.SyncDataListener;
import cn.sysavex.wallet.client.framework.api.WalletManager;
import cn.sysavex.wallet.client.framework.api.WmaStateListener;
import cn.sysavex.wallet.dialog.Dialogs;
import cn.sysavex.wallet.dialog.Dialogs.NoticeOneBtnDialog;
import cn.sysavex.wallet.dialog.Dialogs.NoticeTwoBtnDialog;
import cn.sysavex.wallet.dialog.NoticeDialogListener;
import cn.sysavex.wallet.home.HomeActivity;
import cn.sysavex.wallet.util.Utils;
import cn.sysavex.wallet.util.Variables;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zenrevan.cortsm.otaproxy.OtaProxy;
import com.zenrevan.cortsm.otaproxy.OtaResponseListener;
import com.zenrevan.wallet.core.se.SException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends BaseActivity {
    private static final String TAG = "LoginActivity";

    /**
     * Preference key for the encoded password saved by the last login with remember checked. A
     * non-empty value makes onCreate show DEFAULT_PASSWORD in the field, and the login click then
     * sends this stored value instead of encoding the field text.
     */
    private static final String REMEMBER_PASSWORD = "remember_password";

    /**
     * Intent extra keys: CUSTOMER_ID and CUSTOMERINFOEXISTYN are sent to WoActivationActivity, and
     * TERMINATE is read back in onResume.
     */
    public static final String CUSTOMER_ID = "customerId";
    public static final String CUSTOMERINFOEXISTYN = "customerInfoExistYN";
    public static final String TERMINATE = "terminate";
    /**
     * Encoded password of the current attempt. The login click sets it and syncDataListener reads
     * it again when saving, so it must not change between login and sync completion.
     */
    private String enCodePwd;

    /**
     * Set once in onCreate. The login, provisioning, auth and sync calls all go through this
     * instance and report to the listener fields below.
     */
    private WalletManager walletManager;

    /************************** View ****************************/
    private Button login;
    private EditText userId;
    private EditText userPassword;
    private CheckBox rememberPwd;
    private TextView forgotPassword;
    private Button woActivate;

    /************************** Request Code *********************/
    private static final int WALLET_REQUEST_CODE = 1;

    /************************** Dialog ***************************/
    private NoticeTwoBtnDialog noticeTwoBtnDialog;
    /**
     * Each show call replaces the dialog field, so the click listeners can dismiss only the newest
     * dialog of each kind.
     */
    private NoticeOneBtnDialog noticeOneBtnDialog;
    private Dialogs.NoticeTwoBtnWithCheckBoxDialog noticeTwoBtnWithCheckBoxDialog;

    /**
     * Province code taken from the latest location fix. It stays null until a fix arrives, and
     * onAuthSuccess passes it to syncData.
     */
    private String provinceCd;

    /************************** Error Code ***********************/
    private static final int DEFAULT_ERROR_CODE = 0;
    private static final int FAILCODE_ON_SERVISE = 1;

    private static final String APP_FIRST_START_FLAG = "APP_FIRST_START_FLAG";

    /************************** Input Check **********************/
    private static final int NO_USER_ID = 1;
    /**
     * Result codes of checkInputVal. DEFAULT_ERROR_CODE (0) means every check passed, and only the
     * first failing check is reported.
     */
    private static final int NO_PASSWORD = 2;
    private static final int NEW_PWD_HAS_ILLEGAL_CHARACTER = 5;
    /**
     * Inclusive password length bounds. They are used both in the explicit length check and as the
     * quantifier of the character regex.
     */
    public static final int USER_PWD_MAX_LEN = 24;
    public static final int USER_PWD_MIN_LEN = 6;
    private static final int NOT_AVALABLE_USER_PWD_LENGTH = 4;
    /**
     * Account ids and the device line number must both be exactly this many characters to be
     * accepted or compared.
     */
    public static final int DEFAULT_USER_ID_LENGTH = 11;
    private static final int NOT_AVALABLE_USER_ID_LENGTH = 3;
    private static final int NOT_AVALABLE_USER_ID = 8;
    private static final int NO_ACHIEVE_PHONENUMBER = 7;
    // 默认密码
    private static final String DEFAULT_PASSWORD = "wallet2013default";

    /**
     * True while the password field holds text the user typed. False while it shows
     * DEFAULT_PASSWORD for a remembered password; in that state the password rules are skipped and
     * the stored encoded value is sent. The text watcher sets it back to true on an edit.
     */
    private boolean userPwdNotEditable = true;
    public static final String MOVE_TO_ACTIVATION_PAGE = "move_to_activation_page";
    private boolean moveToActivationPage = false;
    
    private final int FLAG_DEFAULT = 101;
    private final int FLAG_OPTIONAL_UPDATE_WALLET = 1;
    private final int FLAG_MANDATORY_UPDATE_WALLET = 2;
    private final int FLAG_PROVISION_WMA_FAIL = 3;
    private String[] provinceCodeArray;
    private String[] provinceNameArray;


    /**
     * Value of arg1 in a handler message; handleMessage maps it to checkMobileAuth once the mobile
     * id has been read.
     */
    private final int LOGIN = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_newyear);

        Log.d(TAG, " onCreate>>>>>>>>>>>");

        // 将当前activity加入activity列表
        application.addActivity(this);

        // 用户id编辑框
        userId = (EditText) findViewById(R.id.edittext_login_userid);
        // 用户密码编辑框
        userPassword = (EditText) findViewById(R.id.edittext_login_userpassword);
        // 忘记密码
        forgotPassword = (TextView) findViewById(R.id.imageview_login_forgot_password);
        // 登录按钮
        login = (Button) findViewById(R.id.button_login_login);
        // 前去激活按钮
        woActivate = (Button) findViewById(R.id.button_login_woactivate);
        // 记住密码
        rememberPwd = (CheckBox) findViewById(R.id.checkbox_login_whetherargee);

        walletManager = application.getWalletManager();

        // 忘记密码绑定 click 事件

        forgotPassword.setOnClickListener(onForgotPasswordClicked);
        // 登录按钮绑定 click 事件


        login.setOnClickListener(onLoginClicked);
        
        // 前去激活按钮绑定 click 事件
        woActivate.setOnClickListener(onActivationClickListener);

        // 初始化百度定位
        mLocationClient = new LocationClient(this); 
        // The listener is registered before start() so that the first fix is delivered to it.
        mLocationClient.registerLocationListener(listener); 
        setLocationOption();
        mLocationClient.start(); 

        // The two arrays are parallel. getProvinceCode matches a name at index i and returns the
        // code at the same index, with index 0 as the fallback.
        provinceCodeArray = getResources().getStringArray(R.array.province_code);
        provinceNameArray = getResources().getStringArray(R.array.province_name);
        
        String uId = application.getSettingManager().getString("wo_account_id", "");
        userId.setText(uId);
        // A non-null account id held by the application replaces the value restored from settings
        // on the line above.
        if(application.getWoAccountId() != null)
        userId.setText(application.getWoAccountId());
        userPassword.addTextChangedListener(mTextWatcher);
        // The watcher is already attached, but userPwdNotEditable is still true while setText
        // runs, so afterTextChanged leaves the placeholder in place. The flag turns false only
        // after the text is set.
        if (!application.getSettingManager().getString(REMEMBER_PASSWORD, "").equals("")) {
            userPassword.setText(DEFAULT_PASSWORD);
            rememberPwd.setChecked(true);
            userPwdNotEditable = false;
        }
        // The unsupported-model notice is checked once, at creation.
        checkSupportModelDialog();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // This only replaces the stored intent; onResume reads its TERMINATE extra to decide
        // whether to reset the password field.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d(TAG, " in onResume >>>>>");

        // When the screen is reopened with TERMINATE and no password is remembered, the field and
        // checkbox are reset so the password must be typed again.
        if (getIntent().getBooleanExtra(TERMINATE, false)) {
            if (application.getSettingManager().getString(REMEMBER_PASSWORD, "").equals("")) {
                userPassword.setText("");
                rememberPwd.setChecked(false);
                userPwdNotEditable = true;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, " in onPause >>>>>");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // This does not affect a login already started with the listener. Its callbacks guard with
        // isFinishing() instead, and the notices also with the fragment manager's isDestroyed().
        loginListener = null;

        // Unregisters and stops the location client so no more fixes call into this finished
        // activity.
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(listener);
            mLocationClient.stop();
        }

        Log.d(TAG, " in onDestroy >>>>>");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK from the wallet request only shows the loading dialog; no further step is
        // started from here.
        if (requestCode == WALLET_REQUEST_CODE) {
            // 返回码为 RESULT_OK
            if (resultCode == RESULT_OK) {
                showProgressDialog(LoginActivity.this, getString(R.string.progress_loading));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back exits through the application's exit routine instead of returning to an earlier
        // screen.
        SysavexApplication.exit();
    }
    
    // 忘记密码点击处理
    private OnClickListener onForgotPasswordClicked = new OnClickListener() {

        @Override
        public void onClick(View v) {

            // Applies the same empty and 11-character id rules as checkInputVal, but not the
            // device-number or password checks. It then asks the server whether the account id
            // exists, and only onSuccess opens FindPasswordActivity.
            if (!Utils.isFastDoubleClick()) {
                String uIdString = userId.getText().toString().trim();
                if (("").equals(uIdString)) {
                    showNoticeOneBtnDialog(getString(R.string.userid_should_be_inputed), false, false);
                    return;
                }
                if (uIdString.length() != DEFAULT_USER_ID_LENGTH) {
                    showNoticeOneBtnDialog(getString(R.string.user_id_length_is_unavailable), false, false);
                    return;
                }
                showProgressDialog(LoginActivity.this, getString(R.string.progress_loading));
                WalletManager walletManager = application.getWalletManager();
                walletManager.checkWoAccountId(userId.getText().toString().trim(), new CheckWoAccountIdListener() {

                    @Override
                    public void onNoNetwork() {
                        dismissProgressDialog();
                        showNoticeOneBtnDialog(getString(R.string.error_no_available_network), false, false);
                    }

                    @Override
                    public void onNoResponse() {
                        dismissProgressDialog();
                        showNoticeOneBtnDialog(getString(R.string.error_no_server_response), false, false);
                    }

                    @Override
                    public void onNoAuthorized() {
                        dismissProgressDialog();
                        showNoticeOneBtnDialog(getString(R.string.error_no_authorized_connection), false, false);
                    }

                    @Override
                    public void onSessionTimeOut() {
                        // A session timeout only closes the progress dialog and shows no notice.
                        dismissProgressDialog();
                    }

                    @Override
                    public void onSuccess() {
                        dismissProgressDialog();
                        Intent intent = new Intent(LoginActivity.this, FindPasswordActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onFail(int errorCode, String failMsg) {
                        dismissProgressDialog();
                        // Server text first, then the numeric code placed between the two
                        // fail_error_code strings.
                        showNoticeOneBtnDialog(failMsg + getString(R.string.fail_error_code) + errorCode
                                + getString(R.string.fail_error_code_2), false, false);
                    }

                });
            }
        }
    };
    // 显示一个按钮的点击处理
    private NoticeDialogListener noticeOneBtnDialogListener = new NoticeDialogListener() {

        @Override
        public void onPositiveClick() {
            if (noticeOneBtnDialog != null) {
                noticeOneBtnDialog.dismiss();
            }
            // The flags come from the latest showNoticeOneBtnDialog call. Killing the process ends
            // the whole app, while finish only closes this screen.
            if (isNeedFinish) {
                if (isNeedKillProcess) {
                    Process.killProcess(Process.myPid());
                } else {
                    finish();
                }
            }
        }

        @Override
        public void onNegativeClick() {
        }

    };


    //登录按钮事件处理；
    private OnClickListener onLoginClicked = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Account-id problems are always reported. Password rules apply only to typed text.
            // Because checkInputVal returns the first failure, an id that differs from the device
            // number is reported even when the password is also empty.
            if (!Utils.isFastDoubleClick()) {
                // 输入有效性检查
                if (checkInputVal() == NO_USER_ID) {
                    showNoticeOneBtnDialog(getString(R.string.user_id_should_be_inputted), false, false);
                    // 必须输入用户id，如果用户id为空直接退出
                    return;
                } else if (checkInputVal() == NOT_AVALABLE_USER_ID_LENGTH) {
                    showNoticeOneBtnDialog(getString(R.string.user_id_length_is_unavailable), false, false);
                    // 用户id长度不可用，退出
                    return;
                } else if (checkInputVal() == NOT_AVALABLE_USER_ID) {
                    showNoticeOneBtnDialog(getString(R.string.new_user_id_is_unavailable), false, false);
                    // 用户id不可用，退出
                    return;
                } else if (checkInputVal() == NO_ACHIEVE_PHONENUMBER) {
                    showNoticeOneBtnDialog(getString(R.string.new_phonenumber_no_match), false, false);
                    //手机号对应不上，退出；
                    return;
                }
                // With a remembered password the field holds the placeholder, so every password
                // rule is skipped.
                if (userPwdNotEditable) {

                    if (checkInputVal() == NO_PASSWORD) {
                        showNoticeOneBtnDialog(getString(R.string.password_should_be_inputted), false, false);
                        // 密码不能为空时的处理
                        return;
                    }
                    if (checkInputVal() == NOT_AVALABLE_USER_PWD_LENGTH) {
                        showNoticeOneBtnDialog(getString(R.string.password_length_is_unavailable), false, false);
                        return;
                    }
                    if (checkInputVal() == NEW_PWD_HAS_ILLEGAL_CHARACTER) {
                        showNoticeOneBtnDialog(getString(R.string.have_illegal_character), false, false);
                        // 非法密码字符
                        return;
                    }
                }

                // 显示进度条对话框
                showProgressDialog(LoginActivity.this, getString(R.string.progress_loading));
                // 登录
                 if (userPwdNotEditable) {
                     // Typed passwords are encoded with Utils.encode. A remembered one is reused
                     // exactly as stored, so the placeholder text itself is never sent.
                     enCodePwd = Utils.encode(userPassword.getText().toString().trim());
                 } else {
                   enCodePwd = application.getSettingManager().getString(REMEMBER_PASSWORD, "");
                }
                // Login runs asynchronously. The progress dialog opened above stays up while
                // loginListener drives provisioning, auth and sync in turn.
                walletManager.login(userId.getText().toString().trim(), enCodePwd, loginListener);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(userPassword.getWindowToken(), 0); //强制隐藏键盘

            }
        }
    };
    // 前去激活按钮的点击处理
    private OnClickListener onActivationClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!Utils.isFastDoubleClick()) {

                // 之后获取新用户id字符串
                String newUserIdString = userId.getText().toString().trim();
                // Activation is refused when the application reports this fixed wallet status
                // code. Otherwise moveToActivation passes the trimmed id on.
                if (application.getWalletStatus() != null && application.getWalletStatus().equals("21001")) {
                    showNoticeOneBtnDialog(getString(R.string.activate_already_activated), false, false);

                    return;
                }
                moveToActivation();
            }
        }


    };

    //WmaStateListener
    private WmaStateListener wmaStateListener = new WmaStateListener() {
    	// 可用状态时检查手机认证；不可用状态时 OTA 安装 applet
        @Override
        public void onWmaState(boolean wmaStatus) {
            // Both branches lead to checkMobileAuth: the OTA branch reaches it through
            // handleWmaProvisionResult and the handler.
            if (wmaStatus) {
                 // 检查手机认证
                 walletManager.checkMobileAuth(authListener);
            } else {
                callOtaProxy();
            }
        }
        //没有SE接口
        @Override
        public void onNoSE() {
            // A missing SE and a locked module both pass true, true, so confirming either notice
            // kills the process.
            showNoticeOneBtnDialog(getString(R.string.new_modle_error_fail), true, true);
        }
        //模块锁定接口
		@Override
		public void onWmaLocked() {
			showNoticeOneBtnDialog(getString(R.string.new_wma_locked), true, true);
		}
    };

    /**
     * The login can report after the screen has gone, so UI callbacks check isFinishing(). Those
     * that add a notice also check that the fragment manager is not destroyed.
     */
    private LoginListener loginListener = new LoginListener() {
        // 登录失败的处理
        @Override
        public void onLoginFail(int errorcode, String erroMsg) {
            if (!isFinishing() && !getSupportFragmentManager().isDestroyed()) {
                dismissProgressDialog();
                // One server error code gets a fixed message and its own shown code instead of the
                // server text.
                if (errorcode == 10510003) {
                    showNoticeOneBtnDialog("用户账户登陆失败，请您拨打客服热线555-0100咨询处理" + getString(R.string.fail_error_code)
                            + "1021" + getString(R.string.fail_error_code_2), false, false);
                } else {
                    showNoticeOneBtnDialog(erroMsg + getString(R.string.fail_error_code) + errorcode
                            + getString(R.string.fail_error_code_2), false, false);
                }
            }
        }

        // 登录成功执行完毕之后，并且如果已经激活将进入
        @Override
        public void onFinished() {
            // The progress dialog is not dismissed here; it stays up through provisioning, auth
            // and sync.
            if (!isFinishing()) {
                //模块状态
                walletManager.provisioningWma(wmaStateListener);
            }
        }

        @Override
        public void onActivationNeeded() {
            if (!isFinishing()) {
                Intent intent = new Intent(LoginActivity.this, WoActivationActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing activation screen and clears
                // screens above it. The extras carry an empty customer id and "N", and this screen
                // then finishes.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra(CUSTOMER_ID, "");
                intent.putExtra(CUSTOMERINFOEXISTYN, "N");
                startActivity(intent);
                finish();
            }
        }

        @Override
        public void onNoNetwork() {
            if (!isFinishing() && !getSupportFragmentManager().isDestroyed()) {
                dismissProgressDialog();
                showNoticeOneBtnDialog(getString(R.string.error_no_available_network), false, false);
            }
        }

        @Override
        public void onNoResponse() {
            if (!isFinishing() && !getSupportFragmentManager().isDestroyed()) {
                dismissProgressDialog();
                showNoticeOneBtnDialog(getString(R.string.error_no_server_response), false, false);
            }
        }

        @Override
        public void onNoAuthorized() {
            if (!isFinishing() && !getSupportFragmentManager().isDestroyed()) {
                dismissProgressDialog();
                showNoticeOneBtnDialog(getString(R.string.error_no_authorized_connection), false, false);
            }
        }

        @Override
        public void onSessionTimeOut() {
            if (!isFinishing()) {
                dismissProgressDialog();
            }
        }

        //存在没有SE的情况处理
        @Override
        public void onNoSE() {
            // Confirming this notice finishes the screen but does not kill the process.
            showNoticeOneBtnDialog(getString(R.string.new_get_mobileId_fail), true, false);
        }

    };
    // 手机认证结果处理
    private AuthListener authListener = new AuthListener() {

        @Override
        public void onNoNetwork() {
            dismissProgressDialog();
            showNoticeOneBtnDialog(getString(R.string.error_no_available_network), false, false);
        }

        @Override
        public void onNoResponse() {
            dismissProgressDialog();
            showNoticeOneBtnDialog(getString(R.string.error_no_server_response), false, false);
        }

        @Override
        public void onNoAuthorized() {
            dismissProgressDialog();
            showNoticeOneBtnDialog(getString(R.string.error_no_authorized_connection), false, false);
        }

        @Override
        public void onSessionTimeOut() {
            dismissProgressDialog();
        }

        @Override
        public void onAuthFail() {
            dismissProgressDialog();
            showNoticeOneBtnDialog(getString(R.string.new_auth_fail), false, false);
        }

         // 认证成功后同步数据
        @Override
        public void onAuthSuccess() {
        	// A code of "00" becomes null before syncData, so that code and a missing location fix
        	// both reach syncData as null.
        	if(provinceCd!=null&&provinceCd.equals("00"))provinceCd=null;
            // The progress dialog is still showing; each syncDataListener callback dismisses it.
            walletManager.syncData(provinceCd, syncDataListener);
        }

    };
    //进入主页面
    private SyncDataListener syncDataListener = new SyncDataListener() {

        @Override
        public void onFinishedSync() {
            // 用户登录成功后，应该进入主界面。
            Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
            // HomeActivity is started before the password preference is updated. When the box is
            // unchecked, the stored password is removed and the field cleared, so returning to
            // this screen shows an empty field.
            startActivity(intent);
            if (rememberPwd.isChecked()) {
                // 将密码保存到sharepreference中。
                application.getSettingManager().putString(REMEMBER_PASSWORD, enCodePwd);
            } else {
                application.getSettingManager().remove(REMEMBER_PASSWORD);
                clearTextView();
            }
            dismissProgressDialog();

        }

        @Override
        public void onNoNetwork() {
            dismissProgressDialog();
            showNoticeOneBtnDialog(getString(R.string.error_no_available_network), false, false);
        }

        @Override
        public void onNoResponse() {
            dismissProgressDialog();
            showNoticeOneBtnDialog(getString(R.string.error_no_server_response), false, false);
        }

        @Override
        public void onNoAuthorized() {
            dismissProgressDialog();
            showNoticeOneBtnDialog(getString(R.string.error_no_authorized_connection), false, false);
        }

        @Override
        public void onSessionTimeOut() {
            dismissProgressDialog();
        }

        @Override
        public void onNoSE() {
            dismissProgressDialog();
            // Confirming the no-USIM notice kills the process.
            showNoticeOneBtnDialog(getString(R.string.no_usim), true, true);
        }

        //当前的失败信息及后台状态码；
        @Override
        public void onFailed(int errorCode, String errorMsg) {
            dismissProgressDialog();
            showNoticeOneBtnDialog(errorMsg + getString(R.string.fail_error_code) + errorCode + getString(R.string.fail_error_code_2), false, false);
        }

    };
    /************************* Value Func **********************************/
    // 依次检查 userid 和 pwd 的有效性，有错误直接返回
    private int checkInputVal() {
        // Checks run in a fixed order and the first failure sets the code. For example, a
        // 10-character id gives NOT_AVALABLE_USER_ID_LENGTH (3) before the password is looked at.
        // A valid id with the password "abc" gives NOT_AVALABLE_USER_PWD_LENGTH (4).
        int i = DEFAULT_ERROR_CODE;
        String userID = userId.getText().toString().trim();
        String userPwd = userPassword.getText().toString().trim();
        // This is null when the SIM reports no line number or one shorter than 11 characters, and
        // then the device comparison below is skipped.
        String phoneNumber = getPhoneNumber();

        if (("").equals(userID)) {
            i = NO_USER_ID;
        } else if (userID.trim().length() != LoginActivity.DEFAULT_USER_ID_LENGTH) {
            i = NOT_AVALABLE_USER_ID_LENGTH;
        } else if (phoneNumber != null && !phoneNumber.equals("") && !phoneNumber.equals(userID.trim())) {
            i = NO_ACHIEVE_PHONENUMBER;
        } else if (("").equals(userPwd)) {
            i = NO_PASSWORD;
        } else if (userPwd.length() < USER_PWD_MIN_LEN || userPwd.length() > USER_PWD_MAX_LEN) {
            i = NOT_AVALABLE_USER_PWD_LENGTH;
        } else if (userPwd != null && !userPwd.equals("")) {
            // The class allows digits, ASCII letters and the listed symbols, and the quantifier
            // repeats the 6–24 bound. "abc123" passes, while "abc 123" fails with code 5 because a
            // space is not in the class.
            String mobilePwd = "^[\\dA-Za-z(!@#$%&)]{" + USER_PWD_MIN_LEN + "," + USER_PWD_MAX_LEN + "}$";
            Pattern mobilePattern = Pattern.compile(mobilePwd);
            Matcher mobileMatcher = mobilePattern.matcher(userPwd);
            if (!mobileMatcher.matches()) {
                i = NEW_PWD_HAS_ILLEGAL_CHARACTER;
            }
        }
        return i;
    }

    @Override
    public LayoutInflater getInflater() {
        return application.getInflater();
    }

    private void clearTextView() {
        userPassword.setText("");
    }

    private void moveToActivation() {
        // Passes the trimmed id and the application's customer-info flag. Unlike the
        // onActivationNeeded path, this screen stays on the back stack.
        Log.d(TAG, ">>>>>>> moveToActivation >>>>>>>>> CustomerInfoExistYN : " + application.getCustomerInfoExistYN());
        Intent intent = new Intent(this, WoActivationActivity.class);
        intent.putExtra(CUSTOMER_ID, userId.getText().toString().trim());
        intent.putExtra(CUSTOMERINFOEXISTYN, application.getCustomerInfoExistYN());
        startActivity(intent);
    }
    
    private void callOtaProxy() {
        // The listener is set before the worker thread starts, so a response from excute finds it.
        OtaProxy.setListener(otaResponseListener);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // excute runs off the main thread, and its result arrives through
                // otaResponseListener.
                OtaProxy.excute(LoginActivity.this, "DeployService", "", "110010000001", "1", "0", null, "https://ota.example:8643/ota/service/seram");
            }
        }).start();
    }
    
    private OtaResponseListener otaResponseListener = new OtaResponseListener() {
        @Override
        public void onChangedProvisioningStatus(String arg0, int arg1) {
        }

        @Override
        public void onReceivedMessage(String arg0, int repCode) {
            // The progress dialog is dismissed for every code, including codes the default branch
            // ignores. Codes -1, -2 and -4 show the network notice and -5 a different one, all
            // through the support-model dialog, whose buttons do not retry.
            dismissProgressDialog();
            //处理网络超时，网络不稳定，硬件问题等，其他错误
            switch (repCode) {
                //获得mobileid
                case 0:
                    handleWmaProvisionResult(0);
                    break; 
                // Result 1 (success) becomes OTAPROXY_ACF_UPDATE_SUCCESS (9000), which
                // handleWmaProvisionResult shows as the ACF-update success dialog.
                case 1:
                	handleWmaProvisionResult(Variables.OTAPROXY_ACF_UPDATE_SUCCESS);
                    break;
                case -2:
                    showNoticeSupportModelTwoBtnDialog(getString(R.string.me_konw), getString(R.string.show), "", getString(R.string.new_pro_wma_fail_network));
                    break;
                case -1:
                    showNoticeSupportModelTwoBtnDialog(getString(R.string.me_konw), getString(R.string.show), "", getString(R.string.new_pro_wma_fail_network));
                    break;
                case -5:
                    showNoticeSupportModelTwoBtnDialog(getString(R.string.me_konw), getString(R.string.show), "", getString(R.string.new_pro_wma_fail_not_se_open));
                    break;
                case -4:
                    showNoticeSupportModelTwoBtnDialog(getString(R.string.me_konw), getString(R.string.show), "", getString(R.string.new_pro_wma_fail_network));
                    break;
                default:
                    break;
            }
        }
    };
    
    private void handleWmaProvisionResult(int provisionResult) {
        // An ACF-update success finishes the screen without killing the process. For code 0, the
        // mobile id is read from the SE. Any exception leaves mobileId null, which leads to the
        // kill notice below.
        if(provisionResult == Variables.OTAPROXY_ACF_UPDATE_SUCCESS){
        	showNoticeOneBtnDialog(getString(R.string.update_acf_success), true,false);
        } else if (provisionResult == 0) {
            SEManager seManager = application.getSEManager();
            String mobileId = null;
            try {
                mobileId = seManager.getMobileId();
                application.setMobileId(mobileId);
                Log.d(TAG, "getMobileId>>>>>>>application.mobileId :: " + application.getMobileId());
            } catch (SException see) {
                see.printStackTrace();
                int errCode = see.getInformation().errCode;
            } catch (Exception e) {
                e.printStackTrace();
                if ("not allowed access to specified AID".equals(e.getMessage())
                        || "Connection refused !!!".equals(e.getMessage())
                        || "Applet with the defined aid does not exist in the SE".equals(e.getMessage())) {
                }

            }
            Log.d(TAG, "getMobileId>>>>>>>mobileId :: " + mobileId);
            if (mobileId == null) {
                showNoticeOneBtnDialog(getString(R.string.new_get_mobileId_fail), true, true);
            } else {
                // The auth check is posted instead of called directly. The handler was built
                // without a Looper on the thread that constructs the activity, so checkMobileAuth
                // runs there even when this method is reached from the OTA callback.
                Message msMessage = handler.obtainMessage();
                msMessage.arg1 = LOGIN;
                handler.sendMessage(msMessage);
            }
		}
    }
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
            case LOGIN:
                    // 检查手机认证
                    walletManager.checkMobileAuth(authListener);
                break;
            default:
                break;
            }
        };
    };

  // 两个按钮对话框的点击处理
    private NoticeDialogListener noticeTwoBtnDialogListener = new NoticeDialogListener() {
        @Override
        public void onPositiveClick() {
            if (noticeTwoBtnDialog != null) {
                noticeTwoBtnDialog.dismiss();
            }
            //重新安装applet
            showProgressDialog(LoginActivity.this, getString(R.string.provisioning_wma));
            callOtaProxy();
        }

        @Override
        public void onNegativeClick() {
            if (noticeTwoBtnDialog != null) {
                noticeTwoBtnDialog.dismiss();
            }
            // 离开当前的activity
            finish();
        }
    };
    
    private void showNoticeTwoBtnDialog(String btn1, String btn2, String title, String content, int flag) {
        if (!isFinishing()) {
            noticeTwoBtnDialog = NoticeTwoBtnDialog.newInstance(btn1, btn2, title, content);
            noticeTwoBtnDialog.setNoticeDialogListener(noticeTwoBtnDialogListener);
            noticeTwoBtnDialog.setCancelable(false);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(noticeTwoBtnDialog, "INFO_DIALOG_TAG");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }
    public void checkSupportModelDialog() {
    	System.out.println("application.getSupportModelYn()="+application.getSupportModelYn() );
    	SharedPreferences checkboxShowModleDialog = getSharedPreferences("isShowModleDialog", MODE_PRIVATE);
    	// The notice shows only when the application reports "N" and the user has not set the
    	// checkboxModleDialog preference. A null support flag shows nothing.
    	if (application.getSupportModelYn() != null && application.getSupportModelYn().equals("N") && !checkboxShowModleDialog.getBoolean("checkboxModleDialog", false)) {
            showNoticeSupportModelTwoBtnDialog(getString(R.string.new_continue), getString(R.string.show), "", getString(R.string.modle_no_match));
        } 
	}
    public class LocationListenner implements BDLocationListener{ 

        @Override 
        public void onReceiveLocation(BDLocation location) { 
            // Once a fix includes a province, the listener unregisters, so later periodic fixes
            // stop reaching it. The city and province suffixes are stripped so the name can match
            // province_name entries. A fix without a province looks up an empty name and still
            // overwrites provinceCd.
            String province = location.getProvince() ;
            Log.d(TAG, "LocationCity is>>>>>>>"+province);
            String newProvince = "";
            if(province != null){
                mLocationClient.unRegisterLocationListener( listener ); 
                newProvince = province.replace("市","").replace("省","");
            }
            provinceCd = getProvinceCode(newProvince);
        } 

    } 
    /**
     * Linear search over the parallel arrays. An unmatched name returns the first code, so the
     * result is never null as long as the array is not empty.
     */
    private String getProvinceCode(String provinceName){
        for(int i=0;i<provinceCodeArray.length;i++){
            if(provinceName.equals(provinceNameArray[i])){
                return provinceCodeArray[i];
            }
        }
        return provinceCodeArray[0];
    } 

    public LocationClient mLocationClient = null;
    public LocationListenner listener = new LocationListenner();
    
    private void setLocationOption(){
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
        option.setCoorType("bd09ll");//返回的定位结果是百度经纬度
        // Fixes keep arriving every 5 seconds until the listener unregisters on the first fix with
        // a province.
        option.setScanSpan(5000);//设置发起定位请求的间隔时间为5000ms 
        option.setIsNeedAddress(true);//返回的定位结果包含地址信息  
        option.setNeedDeviceDirect(true);//返回的定位结果包含手机机头 的方向  
        option.setOpenGps(true);
        mLocationClient.setLocOption(option);

    }

 // 用正则表达式校验用户id号段
    private boolean isValidUserId(String userId) {
        String USERID_PATTERN = "1(30|31|32|35|55|56|85|86|76|70)+\\d*$";
        Pattern pattern = Pattern.compile(USERID_PATTERN);
        Matcher matcher = pattern.matcher(userId);
        return matcher.matches();
    }
    
    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence tempStr;
        private int editEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            tempStr = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            editEnd = userPassword.getSelectionEnd();
            // While a remembered password is shown, an edit (unless the earlier text compares
            // equal to DEFAULT_PASSWORD) deletes text up to the cursor. It then marks the field as
            // typed and removes the stored password, so the user must enter it again.
            if (!userPwdNotEditable && !tempStr.equals(DEFAULT_PASSWORD)) {
                s.delete(0, editEnd);
                Log.d(TAG, "testtempStr1>>>>>:");
                Log.d(TAG, "testtempStr2>>>>>:" + userPwdNotEditable);
                userPwdNotEditable = true;
                Log.d(TAG, "testtempStr3>>>>>:" + tempStr.equals(DEFAULT_PASSWORD));
                Log.d(TAG, "test移除了>1>>>>>>>>:");                     
                application.getSettingManager().remove(REMEMBER_PASSWORD);
            }
        }
    };
    /**
     * The dialog cannot be cancelled, so only its confirm button closes it and applies the finish
     * and kill flags. The caller is responsible for checking that the screen is still alive.
     */
    private void showNoticeOneBtnDialog(String msg, boolean isFinish, boolean isKillProcess) {
        isNeedFinish = isFinish;
        isNeedKillProcess = isKillProcess;
        noticeOneBtnDialog = NoticeOneBtnDialog.newInstance(getString(R.string.dialog_button_name_confirm), "", msg);
        noticeOneBtnDialog.setNoticeDialogListener(noticeOneBtnDialogListener);
        noticeOneBtnDialog.setCancelable(false);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(noticeOneBtnDialog, "INFO_DIALOG_TAG");
        fragmentTransaction.commitAllowingStateLoss();
    }
    /**
     * Read by noticeOneBtnDialogListener when the user confirms. A newer notice overwrites both
     * flags.
     */
    private boolean isNeedFinish = false;
    private boolean isNeedKillProcess = false;
    
    
    
    private NoticeDialogListener noticeSupportModelTwoBtnDialogListener = new NoticeDialogListener() {
        @Override
        public void onPositiveClick() {
            // The positive button only closes the dialog. The negative button also opens
            // ShowModleActivity, even when this dialog was shown for an OTA failure.
            if (noticeTwoBtnDialog != null) {
                noticeTwoBtnDialog.dismiss();
            }
        }


        @Override
        public void onNegativeClick() {
            if (noticeTwoBtnDialog != null) {
                noticeTwoBtnDialog.dismiss();
            }// 查看未支持机型功能
            Intent intent = new Intent(LoginActivity.this, ShowModleActivity.class);
            startActivity(intent);
        }
    };
    private void showNoticeSupportModelTwoBtnDialog(String btn1, String btn2, String title, String content) {
        // May be called from the OTA callback after the screen has closed, hence the checks on
        // both the activity and the fragment manager.
        if (!isFinishing() && !getSupportFragmentManager().isDestroyed()) {
            noticeTwoBtnDialog = NoticeTwoBtnDialog.newInstance(btn1, btn2, title, content);
            noticeTwoBtnDialog.setNoticeDialogListener(noticeSupportModelTwoBtnDialogListener);
            noticeTwoBtnDialog.setCancelable(false);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(noticeTwoBtnDialog, "INFO_DIALOG_TAG");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }
    private String getPhoneNumber() {
        TelephonyManager mTelephonyMgr;
        mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // getLine1Number can return null or an empty string; interceptString maps both to null.
        String useridNum = interceptString(mTelephonyMgr.getLine1Number()); // 获取本机号码
        return useridNum;
    }
    private String interceptString(String phoneNumber) {
        // Lengths are measured on the trimmed text. A 14-character number keeps its last 11
        // characters, and a 9-character one becomes null.
        if (phoneNumber == null || phoneNumber.equals("")) {
            phoneNumber = null;
        } else if (phoneNumber.trim().length() != DEFAULT_USER_ID_LENGTH) {
            if (phoneNumber.trim().length() > DEFAULT_USER_ID_LENGTH) {
                phoneNumber = phoneNumber.substring(phoneNumber.trim().length() - DEFAULT_USER_ID_LENGTH, phoneNumber.trim().length());
            } else {
                phoneNumber = null;
            }
        }
        return phoneNumber;
    }
}
