/*
 * Lets the user change the login password. Three fields are checked locally, then the trimmed old
 * and new values are passed through Utils.encode to WalletManager.changePassword. Every validation
 * failure and every server outcome is reported through InfoDialogFragment, added under the tag
 * "INFO_DIALOG_TAG" with its message, error code and a success flag in its arguments. The dialog's
 * OK button calls back into doPositiveClick, which dismisses the dialog and closes the activity
 * only when the flag marks a successful change. A progress dialog covers the request, and every
 * listener callback dismisses it first.
 */
package cn.sysavex.wallet.home.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.sysavex.wallet.BaseActivity;
import cn.sysavex.wallet.R;
import cn.sysavex.wallet.client.framework.api.ChangePasswordListener;
import cn.sysavex.wallet.client.framework.api.WalletManager;
import cn.sysavex.wallet.util.Utils;
import cn.sysavex.wallet.view.TitleBarView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangePasswordActivity extends BaseActivity implements
		TitleBarView.OnTitleBarEventListener 
{
	private static final String TAG = "ChangePasswordActivity";
    private static final String INFODIALOG_MSG = "msg";
    private static final String INFODIALOG_ERRORCODE = "errorcode";
    private static final String INFODIALOG_RESETPASSWORD_SUCCESS = "reset_password_success";
    /**
     * Error code 0 makes the dialog show the message alone. Any other code is appended after the
     * message.
     */
    private static final int DEFAULT_ERRORCODE = 0;

	private TitleBarView titleBarView;
	
	private EditText oldPassword, newPassword, newPasswordConfirm;
	private Button submit, cancel;
	
	/**
	 * Static, so it holds the last dialog shown by any instance. doPositiveClick does not use it: it
	 * dismisses the dialog shown under its tag, which after the activity is recreated is the
	 * restored one.
	 */
	private static DialogFragment infoDialog = null;
	
	/**
	 * Result codes of checkInputVal, where 0 means every check passed. The numbers only need to be
	 * distinct, and their order does not match the order of the checks.
	 */
	private final int OLD_PWD_IS_NULL = 1;
	private final int NEW_PWD_IS_NULL = 2;
	private final int NEW_PWD_CONFIRM_IS_NULL = 3;
	private final int NEW_PWD_LENGTH_IS_ILLEGAL = 4;
	private final int NEW_PWD_HAS_ILLEGAL_CHARACTER = 5;
	private final int NEW_PWD_CONFIRM_IS_WRONG = 6;
	private final int OLD_PWD_LENGTH_IS_ILLEGAL = 7;
	private final int OLD_PWD_HAS_ILLEGAL_CHARACTER = 8;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, " in onCreate >>>>>");
		this.setContentView(R.layout.activity_change_password);
		application.addActivity(this);

		titleBarView = (TitleBarView) this.findViewById(R.id.titlebar_view);
		titleBarView.setEventListener(this);
		titleBarView.setTitle(getResources().getString(R.string.setting_alter_login_pwd));
		titleBarView.showInbox(false);
		
		oldPassword = (EditText)this.findViewById(R.id.edittext_changelogin_oldpassword);
		newPassword = (EditText)this.findViewById(R.id.edittext_changelogin_newpassword);
		newPasswordConfirm = (EditText)this.findViewById(R.id.edittext_changelogin_confirmpassword);
		submit = (Button)this.findViewById(R.id.button_changelogin_ok);
		cancel = (Button)this.findViewById(R.id.button_changelogin_cancel);
		submit.setOnClickListener(onSubmitClicked);
		cancel.setOnClickListener(onCancelClicked);
		
		setSessionOutListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, " in onResum >>>>>");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, " in onPause >>>>>");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, " in onDestroy >>>>>");
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	private View.OnClickListener onSubmitClicked = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			// Returns early when Utils.isFastDoubleClick reports a repeat tap, so that tap neither
			// validates the fields nor sends a request.
			if(Utils.isFastDoubleClick())
			{
				return;
			}
			
			// Each branch calls checkInputVal again. The fields cannot change while this handler
			// runs, so every call returns the same code and exactly one branch applies.
			if(checkInputVal() == OLD_PWD_IS_NULL){
				showInfoDialog(getString(R.string.change_pwd_old_pwd_is_null), DEFAULT_ERRORCODE, false);
			}
			else if(checkInputVal() == OLD_PWD_LENGTH_IS_ILLEGAL){
				showInfoDialog(getString(R.string.change_pwd_old_pwd_length_illegal), DEFAULT_ERRORCODE, false);
			}
			else if(checkInputVal() == OLD_PWD_HAS_ILLEGAL_CHARACTER){
				showInfoDialog(getString(R.string.change_pwd_old_pwd_has_illegal_character), DEFAULT_ERRORCODE, false);
			}
			else if(checkInputVal() == NEW_PWD_IS_NULL){
				showInfoDialog(getString(R.string.change_pwd_new_pwd_is_null), DEFAULT_ERRORCODE, false);
			}
			else if(checkInputVal() == NEW_PWD_CONFIRM_IS_NULL){
				showInfoDialog(getString(R.string.change_pwd_new_pwd_confirm_is_null), DEFAULT_ERRORCODE, false);
			}
			else if(checkInputVal() == NEW_PWD_LENGTH_IS_ILLEGAL){
				showInfoDialog(getString(R.string.change_pwd_new_pwd_length_illegal), DEFAULT_ERRORCODE, false);
			}
			else if(checkInputVal() == NEW_PWD_HAS_ILLEGAL_CHARACTER){
				showInfoDialog(getString(R.string.change_pwd_new_pwd_has_illegal_character), DEFAULT_ERRORCODE, false);
			}
			
			else if(checkInputVal() == NEW_PWD_CONFIRM_IS_WRONG){
				showInfoDialog(getString(R.string.change_pwd_confirm_new_pwd_is_not_equals), DEFAULT_ERRORCODE, false);
			}else{
				// Reached only when checkInputVal returns 0. The values are trimmed before
				// encoding, which matches the trimmed values that were validated.
				showProgressDialog(ChangePasswordActivity.this, getString(R.string.progress_loading));
				String oldPwd = Utils.encode(oldPassword.getText().toString().trim());
				String newPwd = Utils.encode(newPassword.getText().toString().trim());
				WalletManager walletMgr = application.getWalletManager();
				walletMgr.changePassword(oldPwd, newPwd, new ChangePasswordListener(){

					@Override
					public void onNoNetwork() {
						dismissProgressDialog();
						showInfoDialog(getResources().getString(R.string.error_no_available_network), DEFAULT_ERRORCODE, false);
					}

					@Override
					public void onNoResponse() {
						dismissProgressDialog();
						showInfoDialog(getResources().getString(R.string.error_no_server_response), DEFAULT_ERRORCODE, false);
					}

					// When not authorised, the code goes to skipConfigureSimActivity and closes
					// this screen without showing a dialog.
					@Override
					public void onNoAuthorized() {
						dismissProgressDialog();
						skipConfigureSimActivity(ChangePasswordActivity.this);
						finish();
					}

					@Override
					public void onSessionTimeOut() {
						dismissProgressDialog();
						showInfoDialog(getResources().getString(R.string.error_connect_timeout), DEFAULT_ERRORCODE, false);
					}

					@Override
					public void onSuccess() {
						dismissProgressDialog();
						// Success is the only call that passes true, so only its OK button
						// finishes the activity.
						showInfoDialog(getResources().getString(R.string.change_pwd_change_success), DEFAULT_ERRORCODE, true);
					}

					@Override
					public void onFail(int errorCode, String failMsg) {
						dismissProgressDialog();
						// The server message is shown with its code. A code of 0 would show the
						// message alone.
						showInfoDialog(failMsg, errorCode, false);
					}
					
				});
				
			}
			
		}
	};
	
	private View.OnClickListener onCancelClicked = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			finish();
		}
	};
	
	@Override
	public void onBackClicked() {

		finish();
	}

	@Override
	public void onInboxClicked() {
	}
	
	@Override
	public void onRegionClicked(View v) {
	}

	@Override
	public void onMoreClicked(View v) {
	}
	
	@Override
	public void onRefreshClicked(View v) {
		
	}
	

	
 	/**
 	 * Checks run in a fixed order and the first failure wins. For the old password: empty, length
 	 * outside 6..24, disallowed characters. The same three follow for the new password, then
 	 * confirmation empty, then confirmation different. Example: old "abc12" returns
 	 * OLD_PWD_LENGTH_IS_ILLEGAL before the new password is looked at. Old "abc 1234" has a valid
 	 * length but fails the pattern because of the space.
 	 */
 	private int checkInputVal(){
		String strOldPwd = oldPassword.getText().toString().trim();
		String strNewPwd = newPassword.getText().toString().trim();
		String strNewConfirmPwd = newPasswordConfirm.getText().toString().trim();
		if("".equals(strOldPwd)){
			return OLD_PWD_IS_NULL;
		}else{
			if(strOldPwd.length() < 6 || strOldPwd.length() > 24){
				return OLD_PWD_LENGTH_IS_ILLEGAL;
			}else{
				// The class allows digits, ASCII letters, round brackets and ! @ # $ % &. Its
				// {6,24} repeats the length check, which runs first so a value that is too short
				// or too long gets its own message.
				Pattern oldPwdPattern = Pattern.compile("^[\\dA-Za-z(!@#$%&)]{6,24}$");
				Matcher oldPwdMatcher = oldPwdPattern.matcher(strOldPwd);
				if(!oldPwdMatcher.matches()){
					return OLD_PWD_HAS_ILLEGAL_CHARACTER;
				}else if("".equals(strNewPwd)){
					return NEW_PWD_IS_NULL;
				}else if(strNewPwd.length() < 6 || strNewPwd.length() > 24){
					return NEW_PWD_LENGTH_IS_ILLEGAL;
				}else{
					Pattern newPwdPattern = Pattern.compile("^[\\dA-Za-z(!@#$%&)]{6,24}$");
					Matcher newPwdMatcher = newPwdPattern.matcher(strNewPwd);
					if(!newPwdMatcher.matches()){
						return NEW_PWD_HAS_ILLEGAL_CHARACTER;
					}
					if("".equals(strNewConfirmPwd)){
						return NEW_PWD_CONFIRM_IS_NULL;
					}else if(strNewPwd.equals(strNewConfirmPwd) == false){
						return NEW_PWD_CONFIRM_IS_WRONG;
					}
				}
			}
			
		}
		return 0;
	}
 	
 	/**
 	 * changePassWord is the success flag carried in the dialog's arguments.
 	 */
 	final void doPositiveClick(boolean changePassWord) {
		DialogFragment shownDialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("INFO_DIALOG_TAG");
		if(shownDialog != null){// Dismiss the dialog fragment attached to this activity.
			shownDialog.dismiss();
		}
		if(changePassWord){
			finish();
		}

	}
 	
 	private void showInfoDialog(String msg, int errorCode, boolean changePasswordSuccess) {
        // Skips the dialog once the activity is finishing or its fragment manager is destroyed, so
        // a callback that arrives after teardown adds nothing.
        if(!isFinishing() && !getSupportFragmentManager().isDestroyed()) {
            infoDialog = InfoDialogFragment.newInstance(msg, errorCode, changePasswordSuccess);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(infoDialog, "INFO_DIALOG_TAG");
            // commitAllowingStateLoss lets the add go through even after the activity state has
            // been saved, where commit would throw IllegalStateException. In that case the dialog
            // can be lost if the activity is recreated.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }
 	
 	@Override
    public LayoutInflater getInflater() {
        return application.getInflater();
    }
 	
 	/**
 	 * Static, with a newInstance factory, so the framework can recreate it through the no-argument
 	 * constructor. Everything it shows comes from the argument bundle, which is restored along
 	 * with it.
 	 */
 	public static class InfoDialogFragment extends DialogFragment {
        public static InfoDialogFragment newInstance(String msg, int errorCode, boolean changePasswordSuccess) {
            InfoDialogFragment frag = new InfoDialogFragment();
            Bundle args = new Bundle();
            args.putString(INFODIALOG_MSG, msg);
            args.putInt(INFODIALOG_ERRORCODE, errorCode);
            args.putBoolean(INFODIALOG_RESETPASSWORD_SUCCESS, changePasswordSuccess);
            frag.setArguments(args);
            return frag;
        }
        
        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
        }
        
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            
            
            String msg = getArguments().getString(INFODIALOG_MSG, "");
            int errorCode = getArguments().getInt(INFODIALOG_ERRORCODE);
            final boolean changePasswordSuccess = getArguments().getBoolean(INFODIALOG_RESETPASSWORD_SUCCESS);
            
            // Assumes the fragment is attached to ChangePasswordActivity. The OK button makes the
            // same cast.
            View view = ((ChangePasswordActivity)getActivity()).getInflater().inflate(R.layout.dialog_notice_with_one_button, null);
            
            TextView dialogContent = (TextView)view.findViewById(R.id.dialog_content);
            // Example: the message "Failed" with code 1002 becomes "Failed", then the
            // fail_error_code text, then "1002", then a fixed suffix character.
            if(errorCode == DEFAULT_ERRORCODE){
                dialogContent.setText(msg);
            }else{
                dialogContent.setText(msg + 
                        getResources().getString(R.string.fail_error_code) + errorCode + "\u3011");
            }
            
            
            Button dialogOK = (Button)view.findViewById(R.id.button_dialog_ok);
            // OK goes through the activity rather than dismissing this fragment directly, so the
            // success flag can also finish the activity.
            dialogOK.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    ((ChangePasswordActivity)getActivity()).doPositiveClick(changePasswordSuccess);
                }
                
            });
            
            AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
            AlertDialog ad = adb.create();
            // setContentView comes after show because the alert installs its own layout when first
            // shown. If set earlier, the custom view would be replaced.
            ad.show();
            ad.setContentView(view);
            
            return ad;
        }
    }

}
