/*
 * Lets the user set a new password: two text fields are checked, the new value is encoded and
 * handed to the wallet manager, and each outcome is shown in a one-button dialog fragment. Submit
 * runs checkInputVal and maps a failing code to a message; a passing code shows a progress dialog
 * and starts resetPassword, whose listener callbacks dismiss the progress and either show a dialog
 * or leave the screen. Dialogs are added under one fixed tag, and their OK button calls back into
 * doPositiveClick, which dismisses the tagged dialog and, after a successful reset only, calls
 * skipConfigureSimActivity and finishes.
 */
package cn.sysavex.wallet.home.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.sysavex.wallet.BaseActivity;
import cn.sysavex.wallet.R;
import cn.sysavex.wallet.client.framework.api.ResetPasswordListener;
import cn.sysavex.wallet.client.framework.api.WalletManager;
import cn.sysavex.wallet.util.Utils;
import cn.sysavex.wallet.view.TitleBarView;
import cn.sysavex.wallet.view.TitleBarView.OnTitleBarEventListener;

public class ResetPasswordActivity extends BaseActivity implements
		OnTitleBarEventListener {

	/**
	 * Zero serves two roles: it is the "input valid" result of checkInputVal, and in a dialog it
	 * means no error code is appended to the message.
	 */
	private static final int DEFAULT_ERRORCODE = 0;
	private static final String INFODIALOG_MSG = "msg";
	private static final String INFODIALOG_ERRORCODE = "errorCode";
	private static final String INFODIALOG_RESETSUCCESS = "resetsuccess_flag";

	private TitleBarView titleBarView;
	private EditText newPassword;
	private EditText newPasswordConfirm;
	private Button submit;
	/**
	 * Static and overwritten on every showInfoDialog. doPositiveClick does not use it: it dismisses
	 * the dialog shown under its tag, which after the activity is recreated is the restored one.
	 */
	private static DialogFragment infoDialog;

	private Button cancel;

	/**
	 * Validation codes start at 2 so none of them collides with the valid result 0.
	 */
	private final int NEW_PWD_IS_NULL = 2;
	private final int NEW_PWD_CONFIRM_IS_NULL = 3;
	private final int NEW_PWD_LENGTH_IS_ILLEGAL = 4; // 新密码长度不合法
	private final int NEW_PWD_HAS_ILLEGAL_CHARACTER = 5; // 新密码含有非法字符
	private final int NEW_PWD_CONFIRM_IS_WRONG = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);

		titleBarView = (TitleBarView) findViewById(R.id.titlebar_view);
		titleBarView.setEventListener(this);
		titleBarView.setTitle(getString(R.string.setting_reset_password));
		titleBarView.showInbox(false);
		newPassword = (EditText) findViewById(R.id.edittext_reset_login_newpassword);
		newPasswordConfirm = (EditText) findViewById(R.id.edittext_reset_login_confirmpassword);
		submit = (Button) findViewById(R.id.button_reset_login_ok);
		cancel = (Button) findViewById(R.id.button_reset_login_cancel);
		submit.setOnClickListener(onSubmitClicked);
		cancel.setOnClickListener(onCancelClicked);

		setSessionOutListener();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onBackClicked() {
		finish();
	}


	@Override
	public void onInboxClicked() {
	}

	/**
	 * The methods are not used in this activity.
	 */

	@Override
	public void onRegionClicked(View view) {
	}

	@Override
	public void onMoreClicked(View view) {
	}

	@Override
	public void onRefreshClicked(View view) {

	}

	private OnClickListener onSubmitClicked = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clicks that Utils reports as a fast double click are ignored, so a second tap does
			// not start a second reset request.
			if (!Utils.isFastDoubleClick()) {
				if (checkInputVal() == NEW_PWD_IS_NULL) {
					showInfoDialog(
							getString(R.string.change_pwd_new_pwd_is_null),
							DEFAULT_ERRORCODE, false);

				} else if (checkInputVal() == NEW_PWD_CONFIRM_IS_NULL) {
					showInfoDialog(
							getString(R.string.change_pwd_new_pwd_confirm_is_null),
							DEFAULT_ERRORCODE, false);

				} else if (checkInputVal() == NEW_PWD_LENGTH_IS_ILLEGAL) {
					showInfoDialog(getString(R.string.change_pwd_new_pwd_length_illegal),
							DEFAULT_ERRORCODE, false);

				} else if (checkInputVal() == NEW_PWD_HAS_ILLEGAL_CHARACTER) {
					showInfoDialog(getString(R.string.change_pwd_new_pwd_has_illegal_character),
							DEFAULT_ERRORCODE, false);

				} else if (checkInputVal() == NEW_PWD_CONFIRM_IS_WRONG) {
					showInfoDialog(getString(R.string.change_pwd_confirm_new_pwd_is_not_equals),
							DEFAULT_ERRORCODE, false);

				} else {

					showProgressDialog(ResetPasswordActivity.this, getString(R.string.progress_loading));
					WalletManager walletManager = application.getWalletManager();
					// The value is trimmed before encoding, so the server receives exactly the
					// string that checkInputVal validated.
					String newPwd = Utils.encode(newPassword.getText().toString().trim());
					
					walletManager.resetPassword(newPwd, new ResetPasswordListener() {

						@Override
						public void onNoNetwork() {
							dismissProgressDialog();
							// Local failures pass error code 0, so the dialog shows only the
							// message with no code suffix.
							showInfoDialog(getResources().getString(R.string.error_no_available_network), 0, false);
						}

						@Override
						public void onNoResponse() {
							dismissProgressDialog();
							showInfoDialog(getResources().getString(R.string.error_no_server_response), 0, false);
						}

						@Override
						public void onSessionTimeOut() {
							dismissProgressDialog();
							showInfoDialog(getResources().getString(R.string.error_connect_timeout), 0, false);
						}

						@Override
						public void onNoAuthorized() {
							dismissProgressDialog();
							// An unauthorized reply shows no dialog; it calls
							// skipConfigureSimActivity and closes this screen at once.
							skipConfigureSimActivity(ResetPasswordActivity.this);
							finish();
						}

						@Override
						public void onSuccess() {
							dismissProgressDialog();
							// This is the only call that passes true, so only a successful reset
							// makes the OK button leave the screen.
							showInfoDialog(getResources().getString(R.string.modify_password_success), 0, true);
						}

						@Override
						public void onFail(int errorCode, String failMsg) {
							dismissProgressDialog();
							// The server's code is passed on; when it is nonzero the dialog
							// appends it after the message.
							showInfoDialog(failMsg, errorCode, false);
						}
					});

				}
			}
		}
	};

	private OnClickListener onCancelClicked = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * 密码由6至24位字母、数字、特殊字符!@#$%&()组成
	 * 
	 * @return the validation result code, DEFAULT_ERRORCODE if the input is valid
	 * 
	 */
	private int checkInputVal() {
		// Starting from the mismatch code means that when every earlier check passes and the
		// confirmation is non-empty but unequal, that code is returned without a separate branch.
		int result = NEW_PWD_CONFIRM_IS_WRONG;

		String newPwd = newPassword.getText().toString().trim();
		String newPwdConfirm = newPasswordConfirm.getText().toString().trim();
		
		// The checks run in a fixed order: empty, length, characters, empty confirmation, match.
		// For example, new "abc" with an empty confirmation returns the length code 4, not 3,
		// because the confirmation is only checked once the new password itself passes.
		if (!"".equals(newPwd)) {
			if (newPwd.length() < 6 || newPwd.length() > 24) {
				result = NEW_PWD_LENGTH_IS_ILLEGAL;
			} else {
				// Allowed characters are digits, ASCII letters and ( ! @ # $ % & ). Trim removes
				// only outer whitespace, so "abc 123" passes the length check but fails here on
				// the inner space.
				if (!newPwd.matches("^[\\dA-Za-z(!@#$%&)]{6,24}$")) {
					result = NEW_PWD_HAS_ILLEGAL_CHARACTER;
				} else{
					if ("".equals(newPwdConfirm)) {
						result = NEW_PWD_CONFIRM_IS_NULL;
					} else {
						if (newPwd.equals(newPwdConfirm)) {
							result = DEFAULT_ERRORCODE;
						}
					}
				}
			}
		} else {
			result = NEW_PWD_IS_NULL;
		}
		return result;
	}

	private void showInfoDialog(String msg, int errorCode,
			boolean resetSuccess) {
		// Each call builds a new fragment; arguments go in a Bundle so the framework can rebuild
		// the same dialog after the activity is recreated.
		infoDialog = InfoDialogFragment.newInstance(msg, errorCode,
				resetSuccess);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// The fixed tag is what doPositiveClick uses to find the dialog that is currently shown.
		fragmentTransaction.add(infoDialog, "INFO_DIALOG_TAG");
		// Allowing state loss lets a network callback that arrives after the activity saved its
		// state still add the dialog, at the cost that this dialog may not be restored.
		fragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * The nested class is public and static so the framework can create it again without an
	 * enclosing activity instance.
	 */
	public static class InfoDialogFragment extends DialogFragment {
		public static InfoDialogFragment newInstance(String msg,
				int errorCode, boolean resetSuccess) {
			InfoDialogFragment frag = new InfoDialogFragment();
			Bundle args = new Bundle();
			args.putString(INFODIALOG_MSG, msg);
			args.putInt(INFODIALOG_ERRORCODE, errorCode);
			args.putBoolean(INFODIALOG_RESETSUCCESS, resetSuccess);
			frag.setArguments(args);
			return frag;
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// A missing message falls back to an empty string, so setText never gets null from the
			// arguments.
			String msg = getArguments().getString(INFODIALOG_MSG, "");
			int errorCode = getArguments().getInt(INFODIALOG_ERRORCODE);
			final boolean resetSuccess = getArguments().getBoolean(INFODIALOG_RESETSUCCESS);
			// The cast ties this dialog to ResetPasswordActivity as its host; it inflates through
			// the activity's getInflater.
			View view = ((ResetPasswordActivity) getActivity()).getInflater()
					.inflate(R.layout.dialog_notice_with_one_button, null);
			TextView dialogContent = (TextView) view
					.findViewById(R.id.dialog_content);
			if (errorCode == DEFAULT_ERRORCODE) {
				dialogContent.setText(msg);
			} else {
				// For example, errorCode 1003 shows the message, then the fail_error_code text,
				// then "1003】".
				dialogContent.setText(msg
						+ getResources().getString(R.string.fail_error_code)
						+ errorCode + "】");
			}

			Button dialogOK = (Button) view.findViewById(R.id.button_dialog_ok);
			dialogOK.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((ResetPasswordActivity) getActivity()).doPositiveClick(resetSuccess);
				}
			});
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			AlertDialog dialog = builder.create();
			// The dialog is shown before setContentView so that the custom layout replaces the
			// content the AlertDialog installs when it is first shown.
			dialog.show();
			dialog.setContentView(view);
			return dialog;
		}
	}

	@Override
	public LayoutInflater getInflater() {
		return application.getInflater();
	}
	
	/**
	 * The dialog is looked up by tag rather than through the infoDialog field, so after recreation
	 * the restored dialog is the one dismissed.
	 */
	final void doPositiveClick(boolean resetSuccess) {
		DialogFragment shownDialog = (DialogFragment) getSupportFragmentManager()
				.findFragmentByTag("INFO_DIALOG_TAG");
		if (shownDialog != null) {
			shownDialog.dismiss();
		}
		if(resetSuccess)
		{
			skipConfigureSimActivity(this);
			finish();
		}
	}
	
}
