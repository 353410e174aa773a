/*
 * Runs phone activation in steps: an SMS request for an activation code, then the wallet client,
 * the wallet account, WMA provisioning and the Wo account. Each click checks its input and calls
 * WalletManager with a listener object, and each listener's success callback starts the next step.
 * The SMS path goes activationListener → walletStateListener → wmaStateListener → woStateListener,
 * and the code path enters at walletActivationListener → wmaStateListener. When WMA is inactive,
 * OtaProxy and otaResponseListener provision it. Failures end in dialogs whose buttons call
 * doPositiveClick or doConfirmClick to finish, kill the process, retry OTA or go on to the Wo
 * account.
 */
package cn.sysavex.wallet.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.sysavex.wallet.BaseActivity;
import cn.sysavex.wallet.R;
import cn.sysavex.wallet._OnTimerListener;
import cn.sysavex.wallet.client.framework.api.ActivationListener;
import cn.sysavex.wallet.client.framework.api.SEManager;
import cn.sysavex.wallet.client.framework.api.WalletActivationListener;
import cn.sysavex.wallet.client.framework.api.WalletManager;
import cn.sysavex.wallet.client.framework.api.WalletStateListener;
import cn.sysavex.wallet.client.framework.api.WmaStateListener;
import cn.sysavex.wallet.client.framework.api.WoStateListener;
import cn.sysavex.wallet.dialog.BaseDialogFragment;
import cn.sysavex.wallet.dialog.Dialogs;
import cn.sysavex.wallet.dialog.NoticeDialogListener;
import cn.sysavex.wallet.util.Utils;
import cn.sysavex.wallet.view.TitleBarView;

import com.zenrevan.cortsm.otaproxy.OtaProxy;
import com.zenrevan.cortsm.otaproxy.OtaResponseListener;
import com.zenrevan.wallet.core.se.SException;

/**
 * Implements _OnTimerListener so onTick and onFinished can drive the SMS button countdown; of the
 * title bar events, only back does anything.
 */
public class _WalletActivationActivity extends BaseActivity implements TitleBarView.OnTitleBarEventListener, _OnTimerListener{

	private static final String TAG = "WalletActivationActivity";
	/**
	 * These request codes tell the two child activities apart in onActivityResult.
	 */
	private static final int WO_REQUEST_CODE =  1;
	private static final int USERAGREEMENT_REQUEST_CODE =  2;
	/**
	 * An error code equal to this is shown as the bare message, with no error-code suffix.
	 */
	private static final int DEFAULT_ERROR_CODE =  0;
	
	/**
	 * Every dialog in this activity is shown under this one fragment tag.
	 */
	private static final String INFO_DIALOG_TAG = "INFO_DIALOG_TAG";
	/**
	 * Bundle keys for the dialog fragments' arguments, so a recreated fragment can rebuild its
	 * text and button behaviour from the bundle.
	 */
	private static final String INFODIALOG_MSG = "msg";
	private static final String INFODIALOG_ERRORCODE = "errorcode";
	private static final String INFODIALOG_KILL_APP_FLAG = "kill_app_flag";
	private static final String INFODIALOG_CHECK_WO_ACCOUNT_FLAG = "check_wo_account";
	private static final String INFODIALOG_KILL_PROCESS = "kill_process";
	private static final String BTN_NAME_FLAG = "btn_name_flag";
	private static final String WALLET_ACTIVATE_FLAG = "wallet_activate_flag";
	private static final String WO_ACTIVATE_FLAG = "wo_activate_flag";
	
	private EditText phoneNumber;
	private EditText activationCode;
	private Button sendSms;
	private Button walletActivation;
	private CheckBox userTermsAgree;
	private TextView woUserTerms;
	private WalletManager walletManager;
	
	/**
	 * Holds the dialog from showInfoDialog(int, String); infoDialog below is shared by
	 * showInfoDialog(int, listener) and showInfoDialog2, so showing one overwrites the reference
	 * to the other.
	 */
	private DialogFragment mInfoDialog;
	DialogFragment mTwoButton_Dialog;
	/**
	 * While true, every show*Dialog method returns without showing anything, so a result that
	 * arrives during a pause is dropped, including its finish or kill action.
	 */
	private boolean isPause = false;
	private DialogFragment infoDialog;
	private Dialogs.NoticeOneBtnDialog getCodeErrorDialog;

	/**
	 * The error dialog from showGetCodeErrorDialog only closes itself, leaving the user on this
	 * screen to retry.
	 */
	private NoticeDialogListener getCodeErrorDialogListener = new NoticeDialogListener(){
		@Override
		public void onPositiveClick() {
			if (getCodeErrorDialog != null) {
				getCodeErrorDialog.dismiss();
			}
		}

		@Override
		public void onNegativeClick() {
		}
	};
	
	/**
	 * The agreement screen is opened for a result; RESULT_OK there re-checks the terms box.
	 */
	private View.OnClickListener UserTermsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			 Intent intent = new Intent(_WalletActivationActivity.this, _UserAgreementActivity.class);
			startActivityForResult(intent, USERAGREEMENT_REQUEST_CODE);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet_activation);
		
		walletManager = application.getWalletManager();
		
		phoneNumber = (EditText) findViewById(R.id.edittext_login_input_phone_number);
		activationCode = (EditText) findViewById(R.id.edittext_login_enter_activation_number);
		sendSms = (Button) findViewById(R.id.button_login_send_sms);
		sendSms.setText(getString(R.string.wallet_activation_code_sms));
		walletActivation = (Button) findViewById(R.id.button_login_wallet_activation);
		userTermsAgree = (CheckBox) findViewById(R.id.checkbox_login_whetherargee);
		woUserTerms = (TextView) findViewById(R.id.textview_userterms);
		woUserTerms.setOnClickListener(UserTermsClickListener);
		// The box starts checked, so activation passes the terms check unless the user unchecks
		// it.
		userTermsAgree.setChecked(true);
		
		sendSms.setOnClickListener(sendSmsClick);
		walletActivation.setOnClickListener(activationClick);

	}

	@Override
	protected void onResume() {
		super.onResume();
		isPause = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isPause = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		// A RESULT_OK from the Wo activation screen closes this one too; any other result leaves
		// it open.
		if (arg0 == WO_REQUEST_CODE) {
			if (arg1 == RESULT_OK) {
				finish();
			}
		} else if (arg0 == USERAGREEMENT_REQUEST_CODE) {
			if (arg1 == RESULT_OK) {
				userTermsAgree.setChecked(true);
			}
		}
	}
	/**
	 * 点击发送短信按钮监听时间
	 */
	private View.OnClickListener sendSmsClick = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Repeated taps inside Utils' double-click window are ignored, so one request is
				// sent per tap.
				if (!Utils.isFastDoubleClick()) {
					String userId = phoneNumber.getText().toString().trim();
					
					if ("".equals(userId)) {
						showInfoDialog(R.string.phone_number_should_be_inputted, dialogListener);
						return;
					}
					// Counts characters of the trimmed text, not digits: a 10-character entry such
					// as "1380013800" is rejected, and so is a 12-character one.
					if (userId.length() != 11) {
						showInfoDialog((R.string.user_id_length_is_unavailable),dialogListener);
						return;
					}
					// The button stays disabled until cancelSendMsgState (a state failure or a
					// session timeout) or the timer's onFinished enables it again. The other
					// failure callbacks show a dialog whose OK finishes the activity instead.
					sendMsgState();
					walletManager.activate(phoneNumber.getText().toString().trim(), activationListener);
				}
			}

		};
		
	private View.OnClickListener activationClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Utils.isFastDoubleClick()) {
					if ("".equals(activationCode.getText().toString().trim())) {
						showInfoDialog(R.string.activation_code_should_be_inputted, dialogListener);
						return;
					}
					// The code must be at least 6 characters after trimming; there is no upper
					// limit.
					if (activationCode.getText().toString().trim().length() < 6) {
						showInfoDialog(R.string.activation_code_length_is_worng, dialogListener);
						return;
					}
					if(!userTermsAgree.isChecked()) {
						showInfoDialog(R.string.user_tnc_is_null, dialogListener);
						return;
					}
					// This progress dialog stays up until a walletActivationListener callback
					// dismisses it.
					showProgressDialog(_WalletActivationActivity.this, getString(R.string.progress_loading));
					walletManager.activateWalletClient(activationCode.getText().toString().trim(), walletActivationListener);
				}
			}};

			
			
	@Override
	public void onBackClicked() {
		finish();
	}

	@Override
	public void onInboxClicked() {
		
	}

	@Override
	public void onMoreClicked(View v) {
		
	}

	@Override
	public void onFinished() {
		// Called when the countdown ends: the button is re-enabled with the retry label.
		sendSms.setBackgroundResource(R.drawable.wallet_activate_send_message_enabled);
		sendSms.setText(getString(R.string.retry_wallet_activation_code_sms));
		sendSms.setEnabled(true);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// The remaining time is shown in whole seconds by integer division, e.g. 59999 ms shows
		// 59.
		sendSms.setText(getString(R.string.sms_has_been_send) + millisUntilFinished/1000);
		sendSms.setBackgroundResource(R.drawable.wallet_activate_send_message_disabled);
	}
	
	/**
	 * 发短信时，发短信按钮不可点击
	 */
	private void sendMsgState() {
		// Only disables the button; onTick sets the countdown text and disabled background.
		sendSms.setEnabled(false);
	}
	
	/**
	 * 发送短信失败，恢复按钮可点击状态
	 */
	private void cancelSendMsgState() {
		// Restores the initial label and selector background, undoing both sendMsgState and any
		// countdown text.
		sendSms.setText(getString(R.string.wallet_activation_code_sms));
		sendSms.setBackgroundResource(R.drawable.selector_login);
		sendSms.setEnabled(true);

	}
	private void showGetCodeErrorDialog(String msg){
		// Not cancelable, so only the confirm button, through getCodeErrorDialogListener, closes
		// it.
		getCodeErrorDialog = Dialogs.NoticeOneBtnDialog.newInstance(getString(R.string.dialog_button_name_confirm), "", msg);
		getCodeErrorDialog.setNoticeDialogListener(getCodeErrorDialogListener);
		getCodeErrorDialog.setCancelable(false);
		getCodeErrorDialog.show(getSupportFragmentManager(), "BASE_DIALOG_TAG");
	}
				
	/**
	 * Each callback first dismisses the progress dialog from activationClick. Failures show
	 * dialogs that only close themselves and keep the activity open, while onSuccess goes straight
	 * to WMA provisioning.
	 */
	private WalletActivationListener walletActivationListener = new WalletActivationListener() {
		
		@Override
		public void onNoNetwork() {
			dismissProgressDialog();
			showInfoDialog(R.string.error_no_available_network, dialogListener);
		}
		
		@Override
		public void onNoResponse() {
			dismissProgressDialog();
			showInfoDialog(R.string.error_no_server_response, dialogListener);
		}
		
		@Override
		public void onNoAuthorized() {
			dismissProgressDialog();
			showInfoDialog(R.string.error_no_authorized_connection, dialogListener);
		}
		
		@Override
		public void onSessionTimeOut() {
			dismissProgressDialog();
		}
		
		@Override
		public void onSuccess() {
			dismissProgressDialog();
			walletManager.provisioningWma(wmaStateListener);
		}
		
		// The code reaches InfoDialogFragment: 0 shows failMsg alone, and another value such as 12
		// shows failMsg, the error-code label, 12 and a closing bracket.
		@Override
		public void onFail( int code,String failMsg) {
			dismissProgressDialog();
			showInfoDialog(code, failMsg);
		}
	};
	
	/**
	 * Callbacks for the SMS request. Most failures use showInfoDialog2 with the finish flag set,
	 * so pressing OK closes this activity.
	 */
	private ActivationListener activationListener = new ActivationListener() {
		/**
		* 网络不可用
		*/
		@Override
		public void onNoNetwork() {
			dismissProgressDialog();
			showInfoDialog2(0, getString(R.string.error_no_available_network),true,false,false);
		}
		
		/**
		 * 连接服务器但未响应
		 */
		@Override
		public void onNoResponse() {
			dismissProgressDialog();
			showInfoDialog2(0,getString(R.string.error_no_server_response),true,false,false);
		}
		
		/**
		 * 连接服务器但未授权
		 */
		@Override
		public void onNoAuthorized() {
			dismissProgressDialog();
			showInfoDialog2(0,getString(R.string.error_no_authorized_connection),true,false,false);
		}
		
		/**
		 * 连接服务器超时
		 */
		@Override
		public void onSessionTimeOut() {
			dismissProgressDialog();
			cancelSendMsgState();
		}
		/**
		 * 不需要激活钱包客户端
		 */
		@Override
		public void onFinished() {
			// Skips the dialog when the activity is already finishing, since a fragment cannot be
			// shown for it then.
			if(!isFinishing()){
				dismissProgressDialog();
				showInfoDialog2(0,getString(R.string.dont_need_active),true,false,false);
			}
		}

		/**
		 * 获取钱包状态失败
		 * @param errorCode 错误码
		 * @param errorMsg 错误描述信息
		 */
		@Override
		public void onGettingStateFailed(int errorCode, String errorMsg) {
			dismissProgressDialog();
			cancelSendMsgState();
			// Besides a session timeout, this is the only activation failure that re-enables the
			// SMS button. Its dialog only closes itself and leaves this activity open.
			showGetCodeErrorDialog(errorMsg+getString(R.string.fail_error_code)+errorCode+getString(R.string.fail_error_code_2));
		}

		/**
		 * 需要激活钱包客户端
		 * 电子钱包处于未激活状态 
		 */
		@Override
		public void onActivationNeeded() {
			//激活钱包帐户
			walletManager.activateWalletAccount(walletStateListener);
		}

		@Override
		public void onNoSe() {
			// The last flag is isKill, so OK here ends the whole process instead of finishing the
			// activity.
			showInfoDialog2(0, getResources().getString(R.string.no_usim), true,false,true);
			return;
		}
	};
	
	/**
	 * Only onWalletActivated continues the chain; the pre-activated, pre-terminated and terminated
	 * states just hide the progress dialog and show no message.
	 */
	private WalletStateListener walletStateListener = new WalletStateListener(){
		@Override
		public void onWalletNotRegistered() {
			//钱包未注册
			dismissProgressDialog();
			showInfoDialog2(0, getResources().getString(R.string.wallet_not_register), true,false,false);
			return;
		}

		@Override
		public void onWalletPreActivated() {
			//钱包待激活
			dismissProgressDialog();
		}

		@Override
		public void onWalletActivated() {
			//钱包已激活
			dismissProgressDialog();
			walletManager.provisioningWma(wmaStateListener);
		}

		@Override
		public void onWalletPreTerminated() {
			//钱包待注销
			dismissProgressDialog();
		}

		@Override
		public void onWalletTerminated() {
			//钱包已注销
			dismissProgressDialog();
		}
	};
	
	/**
	 * 供应WMA回调
	 */
	private WmaStateListener wmaStateListener = new WmaStateListener(){

		@Override
		public void onWmaState(boolean wmaStatus) {
			//wmaStatus == true 表示WMA已激活; false 表示WMA未激活
			if (wmaStatus) {
				// WMA is active, so go straight to the Wo account; otherwise provision it over the
				// air first.
				walletManager.activateWoAccount(woStateListener);
			} else {
				callOtaProxy();
			}
		}

		@Override
		public void onNoSE() {
			// Like onNoSe above, OK on this dialog kills the process.
			showInfoDialog2(0, getString(R.string.get_mobileId_fail), true,false,true);
		}

		@Override
		public void onWmaLocked() {
			
		}
	};
	
	/**
	 * OtaResponseListener.
	 * OTA回调，当ota执行结束后，会自动返回到此回调中。
	 */
private OtaResponseListener otaResponseListener = new OtaResponseListener() {
		
		// Receives the outcome of callOtaProxy; the progress dialog that callOtaProxy showed is
		// dismissed before the state is handled.
		@Override
		public void onReceivedMessage(String seId, int state) {
			dismissProgressDialog();
			// State 0 and 1 map to handleWmaProvisionResult's codes 0 and 9000; -1, -2, -4 and -5
			// offer an OTA retry.
			switch (state) {
				case 0:
					handleWmaProvisionResult(0);
					break;
				case 1:
					handleWmaProvisionResult(9000);
					break;
				case -1:
					showTwoButtonInfoDialog(true, R.string.provision_wma_fail,false,false);
					break;
				case -2:
					showTwoButtonInfoDialog(true, R.string.provision_wma_fail,false,false);
					break;
				case -4:
					showTwoButtonInfoDialog(true, R.string.provision_wma_fail,false,false);
					break;
				case -5:
					showTwoButtonInfoDialog(true, R.string.provision_wma_fail,false,false);
					break;
				// Any other state, such as -3, only loses the progress dialog and shows nothing.
				default:
					break;
			}
		}
		@Override
		public void onChangedProvisioningStatus(String seId, int state) {
		}
	};
				
				
	/**
	 * Last step of the chain: the Wo account state decides between an error, the Wo activation
	 * screen or the finished message.
	 */
	private WoStateListener woStateListener = new WoStateListener(){
		
		/**
		 * 沃钱包帐户未注册
		 */
		@Override
		public void onWoNotRegistered() {
			dismissProgressDialog();
			Log.d(TAG, "onWoNotRegistered_---" );
			showInfoDialog2(0, getResources().getString(R.string.woaccount_not_register), true,false,false);
			return;
		}

		@Override
		public void onWoPreActivated() {
			//沃钱包帐户待激活,进入沃钱包帐户激活界面
			dismissProgressDialog();
			// A RESULT_OK from this screen is caught in onActivityResult and closes this activity.
			Intent intent = new Intent(_WalletActivationActivity.this, WoActivationActivity.class);
			startActivityForResult(intent, WO_REQUEST_CODE);
		}

		@Override
		public void onWoActivated() {
			//沃钱包帐户激活完成
			dismissProgressDialog();
			// The finish flag is set, so OK on the completion message closes this activity.
			showInfoDialog2(0, getResources().getString(R.string.activation_is_finished), true,false,false);
		}

		@Override
		public void onTerminated() {
			//沃钱包帐户注销完成
			dismissProgressDialog();
		}
		
	};
	 
	/**
	 * Maps 9000 to a success dialog that finishes the activity and 0 to a mobile-ID check; any
	 * other value does nothing.
	 */
	private void handleWmaProvisionResult(int provisionResult){
		if (provisionResult == 9000) {
			showInfoDialog2(0, getString(R.string.update_acf_success), true,false,false);
			return;
		}
		
		if(provisionResult == 0){
			
			SEManager seManager = application.getSEManager();
			String mobileId = null;
			// Any exception from getMobileId leaves mobileId null, which leads to the kill-process
			// dialog below.
			try {
				mobileId= seManager.getMobileId();
			} catch (SException see) {
				int errCode = see.getInformation().errCode;
			} catch (Exception e) {
				if ("not allowed access to specified AID".equals(e.getMessage())) {
					//Connection refused || not allowed access to specified AID
				} else if ("Connection refused !!!".equals(e.getMessage())) {
				} else if ("Applet with the defined aid does not exist in the SE".equals(e.getMessage())) {
				}
				e.printStackTrace();
			}
			Log.d(TAG, "getMobileId>>>>>>>mobileId :: " + mobileId);
			if (mobileId == null) {
				//供应WMA后需杀进程
				showInfoDialog2(0, getString(R.string.get_mobileId_fail), true,false,true);
			} else {
				// Finish is false and checkWoAccount is true, so OK keeps the activity and
				// doPositiveClick calls activateWoAccount.
				showInfoDialog2(0, getString(R.string.provision_wma_success), false,true,false);
			}

		}
	}
	
	/**
	 * Shows a progress dialog, registers the response listener and runs OtaProxy.excute on a new
	 * thread, so the call stays off the UI thread.
	 */
	private void callOtaProxy () {
		showProgressDialog(this,getString(R.string.provisioning_wma));
		// The listener is registered before the thread starts, so a response from the run already
		// goes to otaResponseListener.
		OtaProxy.setListener(otaResponseListener);
		new Thread (new Runnable() { 
			@Override
			public void run() {
				OtaProxy.excute(_WalletActivationActivity.this, "DeployService", "", "110010000001", "1", "0", null, 
					"https://ota.wallet.example:8643/ota/service/seram");
				
			}
		}).start(); 
	}
	
	/**
	 * OK handler of the two-button dialog: retry repeats the OTA run, and woactivate_flag opens
	 * the Wo activation screen for a result.
	 */
	final void doConfirmClick(boolean retry,boolean walletactivate_flag,boolean woactivate_flag) {
		if ( mTwoButton_Dialog != null ) {
			mTwoButton_Dialog.dismiss();
		}
		if (retry) {
			callOtaProxy();
		}
		if (woactivate_flag) {
			Intent intent = new Intent(_WalletActivationActivity.this, WoActivationActivity.class);
			startActivityForResult(intent, WO_REQUEST_CODE);
		}
		
	}
	
	/**
	 * OK handler of InfoDialogFragment2. A kill ends the process, so nothing after it runs; finish
	 * and checkWoAccount are never both set by the shown calls.
	 */
	final void doPositiveClick(boolean finishFlag,boolean checkWoAccount,boolean isKill) {
		if ( infoDialog != null ) {
			infoDialog.dismiss();
		}
		if (finishFlag) {
			if (isKill) {
				android.os.Process.killProcess(android.os.Process.myPid());
			} else {
				finish();
			}
		}
		if (checkWoAccount) {
			walletManager.activateWoAccount(woStateListener);
		}
	}
	@SuppressLint("ValidFragment")
	public static class TwoButtonInfoDialogFragment extends DialogFragment{
		/**
		 * Values travel in the argument bundle, not in fields, so they can be read again when the
		 * fragment is recreated.
		 */
		public static TwoButtonInfoDialogFragment newInstance(Boolean btnNameFlag,int msg,boolean wallet_activate_flag,boolean wo_activate_flag) {
			TwoButtonInfoDialogFragment frag = new TwoButtonInfoDialogFragment();
			Bundle args = new Bundle();
			args.putInt(INFODIALOG_MSG, msg);
			args.putBoolean(BTN_NAME_FLAG, btnNameFlag);
			args.putBoolean(WALLET_ACTIVATE_FLAG, wallet_activate_flag);
			args.putBoolean(WO_ACTIVATE_FLAG, wo_activate_flag);
			frag.setArguments(args);
			return frag;
		}
		
		public void onDismiss(final DialogInterface dialog) {
			super.onDismiss(dialog);
		};
		
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			int msg = getArguments().getInt(INFODIALOG_MSG);
			boolean wallet_activate_Flag = getArguments().getBoolean(WALLET_ACTIVATE_FLAG);
			boolean wo_activate_Flag = getArguments().getBoolean(WO_ACTIVATE_FLAG);
			boolean btnNameFlag = getArguments().getBoolean(BTN_NAME_FLAG);
			// The cast means these fragments work only when hosted by this activity.
			View view = ((_WalletActivationActivity) getActivity()).getInflater().inflate(R.layout.dialog_notice_with_two_button, null);
			
			TextView dialogContent = (TextView) view.findViewById(R.id.dialog_content);
			dialogContent.setText(msg);

			Button dialogOK = (Button) view.findViewById(R.id.button_dialog_update_ok);
			Button dialogCancel = (Button) view.findViewById(R.id.button_dialog_cancel);
			// The same flag both renames OK to the retry label and is passed to doConfirmClick as
			// retry; every shown caller sets it.
			if (btnNameFlag) {
				dialogOK.setText(getString(R.string.dialog_retry));
			}
			
			dialogOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((_WalletActivationActivity) getActivity()).doConfirmClick(btnNameFlag,wallet_activate_Flag,wo_activate_Flag);
				}
			});
			
			dialogCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (((_WalletActivationActivity)getActivity()).mTwoButton_Dialog != null) {
						((_WalletActivationActivity)getActivity()).mTwoButton_Dialog.dismiss();
					}
				}
			});

			// The dialog is shown before setContentView, so the inflated view replaces the layout
			// the AlertDialog installs when it is first shown.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			AlertDialog dialog = builder.create();
			dialog.show();
			dialog.setContentView(view);
			return dialog;
		}
	}
	
	/**
	 * 显示双按钮提示dialog
	 * @param msg 提示信息
	 */
	private void showTwoButtonInfoDialog(boolean btnNameFlag,int msg,boolean wallet_acitvai_flag,boolean wo_activate_flag) {
		if (!isPause) {
			mTwoButton_Dialog = TwoButtonInfoDialogFragment.newInstance(btnNameFlag,msg, wallet_acitvai_flag,wo_activate_flag);
			mTwoButton_Dialog.show(getSupportFragmentManager(), INFO_DIALOG_TAG);
		}
	}

	/**
	 * 显示提示dialog
	 * @param msg 提示信息
	 */
	private void showInfoDialog(int msg, NoticeDialogListener dialogListener) {
		if (!isPause) {
			// Replaces infoDialog, so dialogListener's OK dismisses whichever dialog was shown
			// last through this field.
			infoDialog = BaseDialogFragment.newInstance(msg, dialogListener);
			infoDialog.show(getSupportFragmentManager(), INFO_DIALOG_TAG);
		}
	}

	/**
	 * 关闭提示dialog
	 */
	private NoticeDialogListener dialogListener = new NoticeDialogListener() {
		@Override
		public void onPositiveClick() {
			if (infoDialog != null) {
				infoDialog.dismiss();
			}
		}

		@Override
		public void onNegativeClick() {
		}
	};

	@SuppressLint("ValidFragment")
	public static class InfoDialogFragment2 extends DialogFragment {
		/**
		 * The flag argument is stored as the finish flag that doPositiveClick reads; isKill only
		 * matters when it is true.
		 */
		public static InfoDialogFragment2 newInstance(int errorCode,String msg,boolean flag,boolean checkWoAccount,boolean isKill) {
			InfoDialogFragment2 frag = new InfoDialogFragment2();
			Bundle args = new Bundle();
			args.putInt(INFODIALOG_ERRORCODE, errorCode);
			args.putString(INFODIALOG_MSG, msg);
			args.putBoolean(INFODIALOG_KILL_APP_FLAG, flag);
			args.putBoolean(INFODIALOG_CHECK_WO_ACCOUNT_FLAG, checkWoAccount);
			args.putBoolean(INFODIALOG_KILL_PROCESS, isKill);
			frag.setArguments(args);
			return frag;
		}

		public void onDismiss(final DialogInterface dialog) {
			super.onDismiss(dialog);
		};

		public Dialog onCreateDialog(Bundle savedInstanceState) {
			int errorCode = getArguments().getInt(INFODIALOG_ERRORCODE);
			String msg = getArguments().getString(INFODIALOG_MSG, "");
			boolean flag = getArguments().getBoolean(INFODIALOG_KILL_APP_FLAG);
			boolean checkWoAccountFlag = getArguments().getBoolean(INFODIALOG_CHECK_WO_ACCOUNT_FLAG);
			boolean isKill = getArguments().getBoolean(INFODIALOG_KILL_PROCESS);
			View view = ((_WalletActivationActivity) getActivity()).getInflater().inflate(R.layout.dialog_notice_with_one_button,null);

			TextView dialogContent = (TextView) view.findViewById(R.id.dialog_content);
			// Every shown caller of showInfoDialog2 passes 0, so only the message is shown;
			// another code would be appended with the label and a closing bracket.
			if (errorCode == DEFAULT_ERROR_CODE) {
				dialogContent.setText(msg);
			} else {
				dialogContent.setText(msg + getResources().getString(R.string.fail_error_code)+ errorCode +"】");
			}

			Button dialogOK = (Button) view.findViewById(R.id.button_dialog_ok);
			dialogOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((_WalletActivationActivity) getActivity()).doPositiveClick(flag,checkWoAccountFlag,isKill);
				}
			});

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			AlertDialog dialog = builder.create();
			dialog.show();
			dialog.setContentView(view);
			return dialog;
		}
	}
	@SuppressLint("ValidFragment")
	public static class InfoDialogFragment extends DialogFragment {
		/**
		 * Unlike InfoDialogFragment2, its OK calls the no-argument doPositiveClick, which only
		 * closes the dialog.
		 */
		public static InfoDialogFragment newInstance(int errorCode,String msg) {
			InfoDialogFragment frag = new InfoDialogFragment();
			Bundle args = new Bundle();
			args.putInt(INFODIALOG_ERRORCODE, errorCode);
			args.putString(INFODIALOG_MSG, msg);
			frag.setArguments(args);
			return frag;
		}

		public void onDismiss(final DialogInterface dialog) {
			super.onDismiss(dialog);
		};

		/**
		 * Builds the one-button dialog the same way as InfoDialogFragment2, but its button carries
		 * no finish or kill action.
		 */
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			int errorCode = getArguments().getInt(INFODIALOG_ERRORCODE);
			String msg = getArguments().getString(INFODIALOG_MSG, "");
			View view = ((_WalletActivationActivity) getActivity()).getInflater().inflate(R.layout.dialog_notice_with_one_button,null);
			
			TextView dialogContent = (TextView) view.findViewById(R.id.dialog_content);
			if (errorCode == DEFAULT_ERROR_CODE) {
				dialogContent.setText(msg);
			} else {
				dialogContent.setText(msg + getResources().getString(R.string.fail_error_code)+ errorCode +"】");
			}
				
			Button dialogOK = (Button) view.findViewById(R.id.button_dialog_ok);
			dialogOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((_WalletActivationActivity) getActivity()).doPositiveClick();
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
	 * 显示提示dialog
	 * @param msg 提示信息
	 */
	private void showInfoDialog2(int errorcode,String msg,boolean isfinish,boolean checkWoAccount,boolean isKill) {
		// Made non-cancelable so back cannot dismiss it, leaving OK and its finish or kill action
		// as the only way out.
		if ( !isPause ) {
			infoDialog = InfoDialogFragment2.newInstance(errorcode,msg,isfinish,checkWoAccount,isKill);
			infoDialog.show(getSupportFragmentManager(), INFO_DIALOG_TAG);
			infoDialog.setCancelable(false);
		}
	}
	/**
	 * 显示提示dialog
	 * @param msg 提示信息
	 */
	private void showInfoDialog(int errorcode,String msg) {
		// Sets mInfoDialog, the one field the no-argument doPositiveClick dismisses.
		if ( !isPause ) {
			mInfoDialog = InfoDialogFragment.newInstance(errorcode,msg);
			mInfoDialog.show(getSupportFragmentManager(), INFO_DIALOG_TAG);
		}
	}
	/**
	 * Only closes the dialog; the activity stays open and no request is repeated.
	 */
	final void doPositiveClick() { 
		if ( mInfoDialog != null ) { 
			 mInfoDialog .dismiss(); 
		} 
	}
	
	/**
	 * The dialog fragments inflate their layouts through this, so they use the application's
	 * inflater rather than one tied to the activity.
	 */
	public LayoutInflater getInflater() {
		return application.getInflater();
	}

	@Override
	public void onRegionClicked(View v) {
		
	}

	@Override
	public void onRefreshClicked(View v) {
		
	}
}
