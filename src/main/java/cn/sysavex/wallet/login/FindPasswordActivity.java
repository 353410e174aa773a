/*
 * Lets the user submit a mobile number to recover a password, then opens the reset screen on
 * success or shows the outcome in a one-button dialog. A submit tap is debounced and checked for
 * non-blank input. It then shows a progress dialog and calls WalletManager.findPassword with a
 * listener whose every callback first dismisses that progress dialog. showInfoDialog adds an
 * InfoDialogFragment under the tag "INFO_DIALOG_TAG", and the fragment's OK button calls back into
 * doPositiveClick, which finds the fragment by that same tag and dismisses it. The fragment casts
 * its host to FindPasswordActivity, so it only works while attached to this activity.
 */
package cn.sysavex.wallet.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import cn.sysavex.wallet.client.framework.api.FindPasswordListener;
import cn.sysavex.wallet.client.framework.api.WalletManager;
import cn.sysavex.wallet.home.setting.ResetPasswordActivity;
import cn.sysavex.wallet.util.Utils;

public class FindPasswordActivity  extends BaseActivity {
	private static final String TAG = "FindPasswordActivity";
	private EditText userID;
	private Button submit,cancel;
	/**
	 * Static, so it is shared by every instance. It holds only the most recently shown dialog;
	 * doPositiveClick dismisses the most recent one found by its tag in this activity.
	 */
	private static DialogFragment infoDialog;
	/**
	 * Bundle keys shared by newInstance, which writes the arguments, and onCreateDialog, which
	 * reads them back.
	 */
	private static final String INFODIALOG_MSG = "msg";
	private static final String INFODIALOG_ERRORCODE = "error_Code";
	/**
	 * A code equal to this shows the message alone; any other code is appended to the message in
	 * the dialog.
	 */
	private static final int DEFAULT_ERRORCODE = 0;
	
	private View.OnClickListener onSubmitClicked = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// A tap that Utils.isFastDoubleClick reports is ignored entirely, so a quick second
			// tap cannot start a second request.
			if (!Utils.isFastDoubleClick()){
			if(!checkInputVal()){
				// Blank input is reported with the default code, so the dialog shows only the
				// prompt text.
				showInfoDialog(getResources().getString(R.string.find_password_input_pwd), DEFAULT_ERRORCODE);
			}else{
				showProgressDialog(FindPasswordActivity.this,getString(R.string.progress_loading));
				// Trimmed before sending, so " 13800 " is sent as "13800"; checkInputVal trims the
				// same way.
				String mobileNumber = userID.getText().toString().trim();
				WalletManager walletManager = application.getWalletManager();
				FindPasswordListener listener = new FindPasswordListener(){
						
					@Override
					public void onNoNetwork() {
						dismissProgressDialog();
						showInfoDialog(getResources().getString(R.string.error_no_available_network), DEFAULT_ERRORCODE);
					}
					
					@Override
					public void onNoResponse() {
						dismissProgressDialog();
						showInfoDialog(getResources().getString(R.string.error_no_server_response), DEFAULT_ERRORCODE);
					}
					
					@Override
					public void onSessionTimeOut() {
						dismissProgressDialog();
						showInfoDialog(getResources().getString(R.string.error_connect_timeout), DEFAULT_ERRORCODE);
					}
					
					@Override
					public void onNoAuthorized() {
						dismissProgressDialog();
						showInfoDialog(getResources().getString(R.string.error_no_authorized_connection), DEFAULT_ERRORCODE);
					}
					
					@Override
					public void onSuccess() {
						dismissProgressDialog();
						Intent intent = new Intent();
						intent.setClass(FindPasswordActivity.this, ResetPasswordActivity.class);
						startActivity(intent);
						// Finishing here means Back from the reset screen does not return to this
						// form.
						finish();
					}
					
					@Override
					public void onFail(int errorCode,String failMsg) {
						dismissProgressDialog();
						// The server's code is passed through, so a nonzero code appears in the
						// dialog text.
						showInfoDialog(failMsg, errorCode);
					}
				};
						
				walletManager.findPassword(mobileNumber, listener);
		
			}
		} 
		}
	}; 

	private View.OnClickListener onCancelClicked = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			finish();
		} 
	}; 
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		Log.d(TAG, " in onCreate >>>>>");
		userID = (EditText)findViewById(R.id.edittext_find_password_answer);
		submit = (Button)findViewById(R.id.button_find_password_confirm);
		cancel = (Button)findViewById(R.id.button_find_password_cancel);
		
		submit.setOnClickListener(onSubmitClicked);
		cancel.setOnClickListener(onCancelClicked);
		
	}

	
			
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, " in onResume >>>>>");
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
	
	/**
	 * True only when the trimmed text is non-empty; input of only spaces gives false.
	 */
	private boolean checkInputVal() { 
	    boolean result = false;

	    if(!("".equals(userID.getText().toString().trim()))){
	    	result = true;
	    }
	    
	    return result;
	} 
	
	final void doPositiveClick() {
		// Looks the dialog up by tag rather than through the static field; if none is attached,
		// nothing happens.
		DialogFragment shown = (DialogFragment) getSupportFragmentManager().findFragmentByTag("INFO_DIALOG_TAG");
		if(shown != null){
			shown.dismiss();
		}
	}

	
	private void showInfoDialog(String msg, int errorCode) {
		// Callbacks can arrive after the user has left, so nothing is added once the activity is
		// finishing or its fragment manager is destroyed.
		if (!this.isFinishing() && !getSupportFragmentManager().isDestroyed()) {
			infoDialog = InfoDialogFragment.newInstance(msg, errorCode);
			FragmentManager fragmentManager = this.getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(infoDialog, "INFO_DIALOG_TAG");
			// commitAllowingStateLoss does not throw when the state is already saved, but such a
			// dialog may not be restored afterwards.
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	public static class InfoDialogFragment extends DialogFragment {
		/**
		 * Message and code travel in the arguments bundle, so they are available again if the
		 * fragment is recreated.
		 */
		public static InfoDialogFragment newInstance(String msg, int errorCode) {
			InfoDialogFragment frag = new InfoDialogFragment();
			Bundle args = new Bundle();
			args.putString(INFODIALOG_MSG, msg);
			args.putInt(INFODIALOG_ERRORCODE, errorCode);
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
		    View view = ((FindPasswordActivity)getActivity()).getInflater().inflate(R.layout.dialog_notice_with_one_button, null);
		    TextView dialogContent = (TextView) view.findViewById(R.id.dialog_content);
		    // For example, msg "Failed" with code 12 shows "Failed", then the fail_error_code
		    // string, then "12" and a closing bracket; code 0 shows just "Failed".
		    if (errorCode == DEFAULT_ERRORCODE) {
		    	dialogContent.setText(msg);
		    } else {
		    	dialogContent.setText(msg + getResources().getString(R.string.fail_error_code) + errorCode + "】");
		    }
		    Button dialogOK = (Button) view.findViewById(R.id.button_dialog_ok);
		    dialogOK.setOnClickListener(new View.OnClickListener(){
		    	@Override
		    	public void onClick(View v){
		    		((FindPasswordActivity) getActivity()).doPositiveClick();
		    	}
		    });

		    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		    AlertDialog dialog = builder.create(); 
		    // The dialog is shown before setContentView so the custom view replaces the layout
		    // AlertDialog installs when it is first created.
		    dialog.show();
		    dialog.setContentView(view);
			return dialog;	
		}
	}
	
	/**
	 * Delegates to the application's inflater; onCreateDialog reaches it through the host
	 * activity.
	 */
	@Override
	public LayoutInflater getInflater() {
		return application.getInflater();
	}



}
