/*
 * Collects an 11-digit user ID and a login password typed twice, validates them, and asks the
 * WalletManager to activate the account over the network. The click listener runs checkInputVal
 * for the ID, the device-number match and empty fields. It then runs checkPassWordVal and
 * isValidPassword for the password rules, and only then encodes the passwords and calls
 * activateWoAccount. Results come back through listener callbacks that dismiss the progress dialog
 * and show a one-button notice. isNeedFinish and isNeedKillProcess are shared state: a show method
 * sets them, and the dialog listener reads them when its button is pressed.
 */
package cn.sysavex.wallet.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.sysavex.wallet.BaseActivity;
import cn.sysavex.wallet.R;
import cn.sysavex.wallet.client.framework.api.WalletManager;
import cn.sysavex.wallet.client.framework.api.WoAccountActivationListener;
import cn.sysavex.wallet.dialog.Dialogs;
import cn.sysavex.wallet.dialog.NoticeDialogListener;
import cn.sysavex.wallet.util.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @explain 沃账户激活页面，通过此页面联网实现沃账户的激活
 */
public class WoActivationActivity extends BaseActivity {
    /**
     * Intent extra key for the customer ID; a non-empty value is placed in the ID field and the
     * field is locked.
     */
    public static final String CUSTOMER_ID = "customerId";
    private static final String TAG = WoActivationActivity.class.getSimpleName();

    private static final int FAILCODE_ON_SERVISE = 1;
    /**
     * Error codes returned by checkInputVal, which returns 0 when every check passes.
     */
    private static final int LOGIN_PWD_IS_NULL = 1;
    private static final int LOGIN_PWD_CONFIRM_IS_NULL = 2;
    private static final int NO_USER_ID = 3;
    private static final int NOT_AVALABLE_USER_ID_LENGTH = 4;
    private static final int NOT_AVALABLE_USER_ID = 5;
    private static final int NO_ACHIEVE_PHONENUMBER = 7;
    /**
     * Suffix appended to the confirmed password before it is encoded as the pay password value.
     */
    private static final String PAY_PWD_STRING="sjqb";
    
    private WalletManager walletManager;

    // 页面布局
    private Button woActivation;

    private EditText loginPassword;

    private EditText loginPasswordConfirm;
    
    private EditText userId;

    // 已加密项
    private String encodePwd;
    /**
     * noticeOneBtnDialog and activationSuccessDialog are replaced each time their show method
     * runs, so the listeners dismiss only the latest instance.
     */
    private Dialogs.NoticeOneBtnDialog noticeOneBtnDialog;
    private Dialogs.NoticeTwoBtnDialog noticeTwoBtnDialog;
    private Dialogs.NoticeOneBtnDialog activationSuccessDialog;
    /**
     * Set by each show method and read when that dialog's button is pressed, so the dialog shown
     * last decides whether the screen finishes or the process is killed.
     */
    private boolean isNeedFinish = false;
    private boolean isNeedKillProcess = false;
    private int currentDialgFlag = 0;
    private final int FLAG_PROVISION_WMA_FAIL = 1;

    private final int LOGIN = 1;
    
    //客户标识
    private String customerId="";
    /**
     * Read from the "customerInfoExistYN" extra and passed unchanged to activateWoAccount.
     */
    private String customerIdExistYN="";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wo_activation);
        Log.d(TAG, "onCreate()>>>>>");

        walletManager = application.getWalletManager();
        // 一些变量的初始化操作
        loginPassword = (EditText) findViewById(R.id.edittext_login_input_login_password);
        loginPasswordConfirm = (EditText) findViewById(R.id.edittext_login_input_login_password_confirm);
        userId = (EditText) findViewById(R.id.edittext_login_userid);
        
        Intent intent =getIntent();
        customerId=intent.getStringExtra(CUSTOMER_ID);
        customerIdExistYN=intent.getStringExtra("customerInfoExistYN");
        Log.d(TAG, ">>>>>>>onCreate >>>>>>>>> customerIdExistYN : "+customerIdExistYN);
        // 初始化监听器;
        woActivation = (Button) findViewById(R.id.button_login_agree_woactivation);
        woActivation.setOnClickListener(woActivationClickListener);

        // An empty customerId leaves the ID field editable; any other value is shown in the field
        // with editing disabled, so the caller's ID is the one that gets activated.
        if(customerId.equals("")){
        	userId.setEnabled(true);
        }else{
        	userId.setEnabled(false);
        	userId.setText(customerId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()>>");

    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause()>>");
        super.onPause();
    }

    // 响应登录的完成响应
    private NoticeDialogListener activationSuccessListener = new NoticeDialogListener() {

        // On the success path isNeedFinish is true and isNeedKillProcess is false, so the screen
        // finishes, a progress dialog is shown and LoginActivity is started.
        @Override
        public void onPositiveClick() {

        	// 开启登录页面并且结束当前页面
            if (activationSuccessDialog != null) {
            	activationSuccessDialog.dismiss();
            }

            if (isNeedFinish) {
                if (isNeedKillProcess) {
                    Process.killProcess(Process.myPid());
                } else {
                    WoActivationActivity.this.finish();
                }
            }
            showProgressDialog(WoActivationActivity.this, getString(R.string.progress_loading));
            
            Intent intent = new Intent(WoActivationActivity.this, LoginActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings an existing LoginActivity in the task to the front
            // and removes the screens above it, instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            WoActivationActivity.this.finish();
        }

        @Override
        public void onNegativeClick() {
        }
    };

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy()>>");
        super.onDestroy();
    }

    // 提示框监听
    private NoticeDialogListener noticeOneBtnDialogListener = new NoticeDialogListener() {
        // Validation errors and most failures pass isFinish false, so the user stays to correct
        // input; the general onFail branch passes true, so confirming closes the screen.
        @Override
        public void onPositiveClick() {
            if (noticeOneBtnDialog != null) {
                noticeOneBtnDialog.dismiss();
            }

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

    /**
     * 提示框
     * 
     * @param message
     * @param isFinish
     * @param isKillProcess 是否杀死进程
     */
    private void showNoticeOneBtnDialog(String message, boolean isFinish, boolean isKillProcess) {
        // Adding a fragment while the activity is finishing or its FragmentManager is destroyed
        // would throw, so in that case no dialog is shown.
        if (!this.isFinishing() && !getSupportFragmentManager().isDestroyed()) {
            isNeedFinish = isFinish;
            isNeedKillProcess = isKillProcess;

            noticeOneBtnDialog = Dialogs.NoticeOneBtnDialog.newInstance(getString(R.string.dialog_button_name_confirm), "", message);
            noticeOneBtnDialog.setNoticeDialogListener(noticeOneBtnDialogListener);
            noticeOneBtnDialog.setCancelable(false);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(noticeOneBtnDialog, "INFO_DIALOG_TAG");
            // commitAllowingStateLoss lets the dialog be added even after onSaveInstanceState, for
            // example when a network callback arrives while the screen is paused; such a dialog is
            // not restored later.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * 激活成功提示框
     * 
     * @param message
     * @param isFinish
     * @param isKillProcess
     */
    private void showActivationSuccessDialog(String message, boolean isFinish, boolean isKillProcess) {
        // Same guard and setup as showNoticeOneBtnDialog, but it attaches
        // activationSuccessListener so confirming leads on to LoginActivity.
        if (!this.isFinishing() && !getSupportFragmentManager().isDestroyed()) {
            isNeedFinish = isFinish;
            isNeedKillProcess = isKillProcess;

            activationSuccessDialog = Dialogs.NoticeOneBtnDialog.newInstance(getString(R.string.dialog_button_name_confirm), "", message);
            activationSuccessDialog.setNoticeDialogListener(activationSuccessListener);
            activationSuccessDialog.setCancelable(false);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(activationSuccessDialog, "INFO_DIALOG_TAG");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    private boolean isValidPassword(String str) {
        // The whole string must be 6 to 24 characters, each a digit, an ASCII letter or one of ( !
        // @ # $ % & ). "abc123" matches, "abc 123" fails on the space and "abc12" fails on length.
        String regEx = "^[\\dA-Za-z(!@#$%&)]{6,24}$";// 6--24：为最终密码必须满足的长度 
        // 编译正则表达式
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    /**
     * Checks run in a fixed order and the first failure wins: empty ID, length not 11, pattern
     * mismatch, device-number mismatch, empty password, empty confirmation.
     */
    private int checkInputVal() {
        int error = 0;
        if ("".equals(userId.getText().toString().trim())){
        	error = NO_USER_ID;
        }else if (userId.getText().toString().trim().length() != 11){
        	error = NOT_AVALABLE_USER_ID_LENGTH;
        }else if (!isValidUserId(userId.getText().toString().trim())) {	
            error = NOT_AVALABLE_USER_ID; 
        }else{
        	// getPhoneNumber returns null when the number is unavailable or shorter than 11
        	// characters, which skips this check; otherwise the typed ID must equal the device
        	// number exactly.
        	String phoneNumberStr=getPhoneNumber();
        	if (phoneNumberStr != null && !phoneNumberStr.equals("") && !phoneNumberStr.equals(userId.getText().toString().trim())){
        		error= NO_ACHIEVE_PHONENUMBER; 
            }else{
	            // The password fields are checked only for emptiness, and only once the ID checks
	            // pass; their content rules are in checkPassWordVal.
	            if ("".equals(this.loginPassword.getText().toString().trim())){
	            	error = LOGIN_PWD_IS_NULL;
	            }else if ("".equals(this.loginPasswordConfirm.getText().toString().trim())){
	            	error = LOGIN_PWD_CONFIRM_IS_NULL;
	            }
            }
        }
        return error;
    }
    private boolean isValidUserId(String userId ){
    	// matches() requires the whole input to be a 1, then one or more of the listed two-digit
    	// groups, then any digits. With the length check, "13012345678" passes and "12012345678"
    	// fails at its second digit.
    	String USERID_PATTERN = "1(30|31|32|55|56|85|86|76|70)+\\d*$";
		Pattern pattern = Pattern.compile(USERID_PATTERN);
		Matcher matcher = pattern.matcher(userId);
		return matcher.matches();
    }

    /**
     * 校验包含密码的内容是否符合规则
     * 
     * @return
     */
    private boolean checkPassWordVal() {
        // Checks length, then character set, then equality with the confirmation, and shows a
        // notice for the first failure. Returns true only when all three pass, so a matching
        // confirmation is valid too.
        boolean result = false;
        String loginPwd = loginPassword.getText().toString().trim();
        String loginPwdCofirm = loginPasswordConfirm.getText().toString().trim();
        // 以下为新密码与其确认密码的校验
        String regEx = "^[\\dA-Za-z(!@#$%&)]{6,24}$"; // 6--24：为密码必须满足的长度
        Pattern mobilePattern = Pattern.compile(regEx);
        Matcher mobileMatcher = mobilePattern.matcher(loginPwd);

        // 6--24：为密码必须满足的长度
        if (loginPwd.length() < 6 || loginPwd.length() > 24) {
            WoActivationActivity.this.showNoticeOneBtnDialog(this.getString(R.string.password_length_is_unavailable), false, false);
        } else {
            if (!mobileMatcher.matches()) {
                WoActivationActivity.this.showNoticeOneBtnDialog(this.getString(R.string.have_illegal_character), false, false);
            } else {
                if (!loginPwd.equals(loginPwdCofirm)) {
                    WoActivationActivity.this.showNoticeOneBtnDialog(this.getString(R.string.password_dont_match), false, false);
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * 激活按钮的监听
     */
    private View.OnClickListener woActivationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	String loginPwd = loginPassword.getText().toString().trim();// 获取登录密码
            String loginPwdConfirm = loginPasswordConfirm.getText().toString().trim();// 获取登录密码确认

            // ignore fast double clicks
            if (Utils.isFastDoubleClick()) {
                return;
            }
            
            // The first nonzero code picks the notice. A zero result falls through to
            // checkPassWordVal, which shows its own notice when it returns false.
            if (checkInputVal() == NO_USER_ID) {
                WoActivationActivity.this.showNoticeOneBtnDialog(WoActivationActivity.this.getString(R.string.user_id_should_be_inputted), false, false);
            }else if (checkInputVal() == NOT_AVALABLE_USER_ID_LENGTH) {
                WoActivationActivity.this.showNoticeOneBtnDialog(WoActivationActivity.this.getString(R.string.user_id_length_is_unavailable), false, false);
            }else if (checkInputVal() == NOT_AVALABLE_USER_ID){
            	WoActivationActivity.this.showNoticeOneBtnDialog(WoActivationActivity.this.getString(R.string.new_user_id_is_unavailable), false, false);                	
            }else if (checkInputVal() == NO_ACHIEVE_PHONENUMBER) {
            	 WoActivationActivity.this.showNoticeOneBtnDialog(WoActivationActivity.this.getString(R.string.new_phonenumber_no_match), false, false);
            }else if (checkInputVal() == LOGIN_PWD_IS_NULL) {
                WoActivationActivity.this.showNoticeOneBtnDialog(WoActivationActivity.this.getString(R.string.login_pwd_is_null), false, false);
            } 
            else if (checkInputVal() == LOGIN_PWD_CONFIRM_IS_NULL) {
                WoActivationActivity.this.showNoticeOneBtnDialog(WoActivationActivity.this.getString(R.string.login_pwd_confirm_is_null), false, false);
            } 
            else if (checkPassWordVal()) {
	                if (isValidPassword(loginPwd)&&isValidPassword(loginPwdConfirm)) {
	                    if (loginPwd.length() < 6 || loginPwd.length() > 24) {
	                        WoActivationActivity.this.showNoticeOneBtnDialog(WoActivationActivity.this.getString(R.string.password_length_is_unavailable), false, false);
	                    }
	
	                    // The progress dialog stays up until a callback below dismisses it, and
	                    // every callback dismisses it first.
	                    WoActivationActivity.this.showProgressDialog(WoActivationActivity.this, WoActivationActivity.this.getString(R.string.progress_loading));
	                    // Both values come from one typed password: the login value encodes it as
	                    // is, and the pay value encodes it with PAY_PWD_STRING appended.
	                    encodePwd = Utils.encode(loginPwdConfirm);
	                    //支付密码
	                    String payPwdEncoded=Utils.encode(loginPwdConfirm+PAY_PWD_STRING);
	                    walletManager.activateWoAccount(userId.getText().toString().trim(), encodePwd, customerIdExistYN,payPwdEncoded, new WoAccountActivationListener() {
	
	                        @Override
	                        public void onSessionTimeOut() {
	                            // A session timeout only removes the progress dialog and shows no
	                            // notice.
	                            WoActivationActivity.this.dismissProgressDialog();
	                        }
	
	                        @Override
	                        public void onNoResponse() {
	                            WoActivationActivity.this.dismissProgressDialog();
	                            WoActivationActivity.this.showNoticeOneBtnDialog(WoActivationActivity.this.getString(R.string.error_no_available_network), false, false);
	                        }
	
	                        @Override
	                        public void onNoNetwork() {
	                            WoActivationActivity.this.dismissProgressDialog();
	                            WoActivationActivity.this.showNoticeOneBtnDialog(WoActivationActivity.this.getString(R.string.error_no_available_network), false, false);
	                        }

	                        @Override
	                        public void onNoAuthorized() {
	                            WoActivationActivity.this.dismissProgressDialog();
	                            WoActivationActivity.this.showNoticeOneBtnDialog(WoActivationActivity.this.getString(R.string.error_no_authorized_connection), false, false);
	                        }

	                        @Override
	                        public void onSuccess() {
	                            WoActivationActivity.this.dismissProgressDialog();
	                        	WoActivationActivity.this.showActivationSuccessDialog(WoActivationActivity.this.getString(R.string.activation_is_finished), true, false);
	                        }

	                        @Override
	                        public void onFail(int failCode, String failReason) {
	                            WoActivationActivity.this.dismissProgressDialog();
	                            // This one failure code gets a fixed message with code 1020
	                            // appended and keeps the screen open. Any other code shows the
	                            // server's failReason plus failCode, and the screen closes on
	                            // confirm.
	                            if(failCode==10510003){
	                            	WoActivationActivity.this.showNoticeOneBtnDialog("\u7528\u6237\u8d26\u6237\u5f00\u901a\u5931\u8d25\uff0c\u8bf7\u60a8\u62e8\u6253\u5ba2\u670d\u70ed\u7ebf10188\u54a8\u8be2\u5904\u7406"+WoActivationActivity.this.getString(R.string.fail_error_code)+"1020"+WoActivationActivity.this.getString(R.string.fail_error_code_2), false, false);
	                            }else{
	                        	WoActivationActivity.this.showNoticeOneBtnDialog(failReason + WoActivationActivity.this.getString(R.string.fail_error_code) + failCode
                                          + WoActivationActivity.this.getString(R.string.fail_error_code_2), true, false);
	                            }
	                        }

	                    });
	                } else {
	                	WoActivationActivity.this.showNoticeOneBtnDialog(WoActivationActivity.this.getString(R.string.have_illegal_character), false, false);
	                }
            }
        }
    };

    @Override
    public LayoutInflater getInflater() {
        return application.getInflater();
    }
    
    /** 
    *get the phone number of user
    * @return phonenumber
    */
   private String getPhoneNumber() {
       // getLine1Number needs phone-state permission and may return null or an empty string on
       // devices that do not expose the number. null becomes "" so that trim and interceptString
       // can run.
       TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
       String line1Number = mTelephonyMgr.getLine1Number();
       if (line1Number == null) {
           line1Number = "";
       }
       System.out.println("mTelephonyMgr.getLine1Number()=" + interceptString(line1Number.trim()));
       return interceptString(line1Number.trim());
   }

   /**
    * 处理手机号码
    * 
    * @param String phoneNumberStr
    * @return String
    */
   private String interceptString(String phoneNumberStr) {
       // Exactly 11 characters are returned unchanged. A longer value keeps its last 11, so a
       // 14-character value with a country-code prefix drops its first 3. Shorter or empty input
       // gives null, which checkInputVal treats as no device number.
       int phoneLength = 0;
       if (phoneNumberStr != null && !phoneNumberStr.equals("")) {
           phoneLength = phoneNumberStr.length();
           // 有的手机获取不了手机号，先这样处置
           if ((phoneLength == 11)) {
               return phoneNumberStr;
           } else if (phoneLength > 11) {
               phoneNumberStr = phoneNumberStr.substring(phoneLength - 11, phoneLength);
           } else
               phoneNumberStr = null;
       } else {
           phoneNumberStr = null;
       }
       return phoneNumberStr;
   }

}
