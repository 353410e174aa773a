/*
 * Runs a screen that either opens a membership service or, when launched with the delete action,
 * cancels it. To open one, the apply button shows a progress dialog and asks walletManager for the
 * membership state. An existing membership goes straight to authentication; otherwise OtaProxy
 * deploys the service on a background thread, and OtaRefreshTask then syncs, activates the applet
 * and authenticates. To cancel, the first onResume runs a cancel check, and an allowed result
 * joins the same authentication step. Authentication success calls updateRecord, which sends
 * either an issue or a delete update whose listener shows the result dialog. The flags
 * isNeedFinish, isNeedLogin and isNeedKillProcess are set when a dialog is shown and read by that
 * dialog's button listener to choose between staying, finishing, going through
 * skipConfigureSimActivity or ending the process.
 */
package cn.sysavex.wallet.home.sp.aacarrental;

import android.app.Activity;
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
 * Implements the title bar listener so that the back arrow finishes the screen with no result set.
 */
public class ProvisioningActivity extends BaseActivity implements TitleBarView.OnTitleBarEventListener {

	/**
	 * Passed to crsManager.activateApp once an OTA deployment reports code 0.
	 */
	public static final String MEMBERSHIP_AID = "F0000000000191452F02130100000081";
	private static final String TAG = "ProvisioningActivity";

	/************************** UI elements ******************************************/

	String aid = "A00000015143525300";
	/**
	 * Set in every onCreate for this instance.
	 */
	private LayoutInflater myInflater;
	private Button applyBtn;

	/**
	 * Each label is filled once in init as a resource label, a colon and a value from the user's
	 * basic info map.
	 */
	private TextView name;
	private TextView phoneNumber;
	private TextView IDtype;
	private TextView IDNumber;

	/** Title Bar */
	private TitleBarView titleBarView;

	// instances
	private WApplication app;
	/**
	 * The three managers and the gateway are fetched from WApplication in onCreate, so they are
	 * null until then.
	 */
	private WalletManager walletManager;
	private SpAppGateWay spGw;
	private CRSManager crsManager;

	// parameters
	private String appId;
	/**
	 * Static, so every instance shares it; it is passed to OtaProxy.excute as the service
	 * identifier.
	 */
	private static String MEMBERSHIP_APP_ID = "110010000003";
	/**
	 * serviceVersion, recordNum and cardNumber come from the launching intent's extras and are
	 * null when an extra is absent; they are passed unchanged to the OTA and update calls.
	 */
	private String serviceVersion;
	private String recordNum = null;
	private String cardNumber = null;
	private Map<String, String> infoMap;
	/**
	 * Written by every dialog-showing method and read, then cleared, by the dialog's button
	 * listener; false means confirming only dismisses the dialog.
	 */
	private boolean isNeedFinish = false;
	/**
	 * Set by network and authorization callbacks; noticeDialogListener calls
	 * skipConfigureSimActivity before finishing only while it is true.
	 */
	private boolean isNeedLogin = false;
	/**
	 * Written only by showSENoticeOneBtnDialog, and it takes precedence over isNeedFinish in
	 * noticeSEDialogListener.
	 */
	private boolean isNeedKillProcess = false;
	private String desc = "";
	/**
	 * Cleared whenever an OTA result message arrives.
	 */
	private boolean isProvisioning = false;
	/**
	 * Makes onResume send the delete request once per instance, even though the activity can
	 * resume many times.
	 */
	private boolean isDeleteRequested = false;
	/**
	 * Holds the last OTA progress code: 1 for code 1, and 2 for codes 2 or 3.
	 */
	private int ProvisioningStatus = 0;
	/**
	 * The launching intent's action; the delete action string switches titles, result messages,
	 * dialog listeners and the update code.
	 */
	private String currentAction = null;
	private SPServiceManager spServiceManager;

	/** 等待框 */
	protected Dialog mProgressDialog;
	private TextView mProText;
	/**
	 * Overwritten by every call to showNoticeOneBtnDialog or showNoticeMembershipDeletionDialog,
	 * so the listeners dismiss only the most recent one-button dialog.
	 */
	private Dialogs.NoticeWMAOneBtnDialog noticeOneBtnDialog;
	/**
	 * A dialog class from a different Dialogs package, used only for the secure-element notices
	 * that can end the process.
	 */
	private cn.sysavex.wallet.dialog.Dialogs.NoticeOneBtnDialog noticeSEOneBtnDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application.addActivity(this);
		setContentView(R.layout.com_sp_membership_provisioning);
		Log.d(TAG, "onCreate>>>>>>>>>");
		myInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The managers must be fetched before init runs, because init reads user info through
		// walletManager.
		app = (WApplication) getApplication();
		spGw = app.getNetworkManager().getSpAppGateWay();
		walletManager = app.getWalletManager();
		crsManager = app.getSEManager().getCrsManager();
		spServiceManager = app.getSpServiceManager();

		titleBarView = (TitleBarView) findViewById(R.id.titlebar_view);
		titleBarView.setTitle(getString(R.string.com_sp_membership_provision_activity_title));
		titleBarView.showBack(true);
		titleBarView.setEventListener(this);

		Intent intent = this.getIntent();
		// The extras and the action are read only here, from the intent that created the activity.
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
		// A null action leaves the title set in onCreate unchanged.
		if (currentAction != null) {
			// The deletion request is sent and the progress dialog shown only on the first resume
			// with the delete action.
			if (currentAction.equals("cn_sysavex_wallet_home_servicedetail_DELETE_ACTION")) {
				titleBarView.setTitle(getString(R.string.com_sp_membership_delete_activity_title));
				if (!isDeleteRequested) {
					isDeleteRequested = true;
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
		// setIntent only changes what getIntent returns; currentAction, appId and the other fields
		// read in onCreate keep their first values.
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
		// Clears the static OTA listener so that later OTA callbacks no longer reach this
		// destroyed activity's listener.
		OtaProxy.setListener(null);
		super.onDestroy();
	}

	@Override
	public void onBackClicked() {
		finish();
	}

	/**
	 * Each tap shows the progress dialog, which does nothing if one is already showing, and starts
	 * the state check; its answer arrives in membershipStateListener.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d(TAG, "apply btn clicked>>>>");
			/** 显示等待框 */
			showProgressDialog(ProvisioningActivity.this, getString(R.string.com_sp_membership_loding));
			// 开通流程开始
			walletManager.provisioningMembership(membershipStateListener);
		}
	};

	/**
	 * Initializes various fields.
	 */
	private void init() {
		applyBtn = (Button) findViewById(R.id.apply);
		applyBtn.setOnClickListener(onClickListener);

		name = (TextView) findViewById(R.id.membership_name);
		phoneNumber = (TextView) findViewById(R.id.membership_phone);
		IDtype = (TextView) findViewById(R.id.membership_type);
		IDNumber = (TextView) findViewById(R.id.membership_number);

		// Each label concatenates infoMap.get, so a missing key shows as the text null; for
		// example, with no Name entry the label ends in ":null".
		infoMap = walletManager.getUserBasicInfo("");

		name.setText(getString(R.string.com_sp_membership_name) + ":" + infoMap.get("Name"));
		phoneNumber.setText(getString(R.string.com_sp_membership_phoneNumber) + ":" + infoMap.get("PhoneNO"));
		// Only IDType "02" gets the ID-card label; every other value, or none, shows unknown.
		if ("02".equals(infoMap.get("IDType"))) {
			IDtype.setText(getString(R.string.com_sp_membership_type) + ":" + "身份证");
		} else {
			IDtype.setText(getString(R.string.com_sp_membership_type) + ":" + "未知");
		}
		IDNumber.setText(getString(R.string.com_sp_membership_idNumber) + ":" + infoMap.get("IDValue"));
	}

	/**
	 * Show notice one button dialog.
	 *
	 * @param msg
	 *            the msg
	 */
	private void showNoticeOneBtnDialog(String msg, boolean isFinish) {
		// When the activity is finishing or its fragment manager is destroyed, nothing happens,
		// and isNeedFinish keeps its old value.
		if (!isFinishing() && !getSupportFragmentManager().isDestroyed()) {
			isNeedFinish = isFinish;
			noticeOneBtnDialog = Dialogs.NoticeWMAOneBtnDialog.newInstance(getString(R.string.com_sp_membership_dialog_button_name_confirm), "", msg, myInflater);
			// The listener is chosen by comparing the message with resource strings: issue success
			// and delete success each get their own listener, an authentication failure in delete
			// mode gets the delete listener, and every other message gets the generic one.
			if (msg.equals(getString(R.string.aacarrental_membership_issue_success))) {
				noticeOneBtnDialog.setNoticeDialogListener(noticeSuccessIssueDialogListener);
			} else if (msg.equals(getString(R.string.membership_delete_aacarrental_success))) {
				noticeOneBtnDialog.setNoticeDialogListener(noticeSuccessDeleteDialogListener);
			} else if (currentAction != null && msg.equals(getString(R.string.aacarrental_membership_auth_fail))
					&& currentAction.equals("cn_sysavex_wallet_home_servicedetail_DELETE_ACTION")) {
				noticeOneBtnDialog.setNoticeDialogListener(noticeSuccessDeleteDialogListener);
			} else {
				noticeOneBtnDialog.setNoticeDialogListener(noticeDialogListener);
			}
			noticeOneBtnDialog.setCancelable(false);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			// commitAllowingStateLoss still adds the dialog after the state is saved, at the cost
			// of losing it on restore; the SE dialog uses the same tag.
			fragmentTransaction.add(noticeOneBtnDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	/** NoticeOneBtn Listener */
	private NoticeOneBtnDialogListener noticeDialogListener = new NoticeOneBtnDialogListener() {

		@Override
		public void onPositiveClick() {
			// Confirming a finishing dialog returns RESULT_OK with result "01" to the caller.
			if (noticeOneBtnDialog != null) {
				noticeOneBtnDialog.dismiss();
			}
			if (isNeedFinish) {
				if (isNeedLogin) {
					isNeedLogin = false;
					skipConfigureSimActivity(ProvisioningActivity.this);
				}
				isNeedFinish = false;
				Intent intent = new Intent();
				intent.putExtra("result", "01");
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
	};

	/**
	 * Used only by showNoticeMembershipDeletionDialog; its steps match noticeDialogListener.
	 */
	private NoticeOneBtnDialogListener noticeMembershipDeletionListener = new NoticeOneBtnDialogListener() {

		@Override
		public void onPositiveClick() {
			if (noticeOneBtnDialog != null) {
				noticeOneBtnDialog.dismiss();
			}
			if (isNeedFinish) {
				if (isNeedLogin) {
					isNeedLogin = false;
					skipConfigureSimActivity(ProvisioningActivity.this);
				}
				isNeedFinish = false;
				Intent intent = new Intent();
				intent.putExtra("result", "01");
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
	};

	/** NoticeOneBtn Listener */
	private NoticeOneBtnDialogListener noticeSuccessIssueDialogListener = new NoticeOneBtnDialogListener() {

		// When finishing in delete mode, it broadcasts applyAppletFromUP, removes the local
		// service record for appId, brings MainActivity to the front and finishes; otherwise it
		// returns result "00".
		@Override
		public void onPositiveClick() {
			if (noticeOneBtnDialog != null) {
				noticeOneBtnDialog.dismiss();
			}
			if (isNeedFinish) {
				if (currentAction != null && currentAction.equals("cn_sysavex_wallet_home_servicedetail_DELETE_ACTION")) {
					isNeedFinish = false;
					Intent intent_home = new Intent();
					intent_home.setAction("applyAppletFromUP");
					sendBroadcast(intent_home);

					Intent intent1 = new Intent(ProvisioningActivity.this, MainActivity.class);
					intent1.setAction("cn.sysavex.wallet.membership.delete.success");
					// CLEAR_TOP with SINGLE_TOP closes any activities above an existing
					// MainActivity and hands it this intent through onNewIntent, rather than
					// creating a new instance.
					intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					spServiceManager.deleteSpservice(appId); // 如果注销成功，则先删除本地表
					startActivity(intent1);
					finish();
				} else {
					isNeedFinish = false;
					Intent intent = new Intent();
					intent.putExtra("result", "00");
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		}
	};

	/** NoticeOneBtn Listener */
	private NoticeOneBtnDialogListener noticeSuccessDeleteDialogListener = new NoticeOneBtnDialogListener() {

		// Same steps as noticeSuccessIssueDialogListener; showNoticeOneBtnDialog picks it for the
		// delete-success message and for an authentication failure in delete mode.
		@Override
		public void onPositiveClick() {
			if (noticeOneBtnDialog != null) {
				noticeOneBtnDialog.dismiss();
			}
			if (isNeedFinish) {
				if (currentAction != null && currentAction.equals("cn_sysavex_wallet_home_servicedetail_DELETE_ACTION")) {
					isNeedFinish = false;
					Intent intent_home = new Intent();
					intent_home.setAction("applyAppletFromUP");
					sendBroadcast(intent_home);

					Intent intent1 = new Intent(ProvisioningActivity.this, MainActivity.class);
					intent1.setAction("cn.sysavex.wallet.membership.delete.success");
					intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					spServiceManager.deleteSpservice(appId); // 如果注销成功，则先删除本地表
					startActivity(intent1);
					finish();
				} else {
					isNeedFinish = false;
					Intent intent = new Intent();
					intent.putExtra("result", "00");
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		}
	};

	private MembershipStateListener membershipStateListener = new MembershipStateListener() {

		@Override
		public void onMembershipState(boolean state) {
			// true skips deployment and goes straight to authentication; false deploys the service
			// first.
			if (state) {
				membershipAuthenticate();
			} else {
				// OTA开始
				OtaProxy.setListener(provisionOtaResponseListener);
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Runs the DeployService operation with the shared app id and the
						// serviceVersion from the intent; the result comes back through
						// provisionOtaResponseListener.
						OtaProxy.excute(ProvisioningActivity.this, "DeployService", "", MEMBERSHIP_APP_ID, serviceVersion, "0", null,
								"https://wallet.unicompayment.com:8643/unicomota/service/seram");
					}
				}).start();
			}
		}

		@Override
		public void onNoSE() {
			// Both flags are true, so confirming this notice ends the whole process instead of
			// just finishing.
			showSENoticeOneBtnDialog(getString(R.string.get_mobileId_fail), true, true);
		}

		@Override
		public void onMembershipLocked() {
			showSENoticeOneBtnDialog(getString(R.string.wma_locked), true, true);
		}
	};

	/**
	 * Show notice one button dialog.
	 *
	 * @param msg
	 *            the msg
	 */
	private void showSENoticeOneBtnDialog(String msg, boolean isFinish, boolean isKillProcess) {
		if (!isFinishing() && !getSupportFragmentManager().isDestroyed()) {
			isNeedFinish = isFinish;
			isNeedKillProcess = isKillProcess;
			// Always paired with noticeSEDialogListener, whatever the message.
			noticeSEOneBtnDialog = cn.sysavex.wallet.dialog.Dialogs.NoticeOneBtnDialog.newInstance(getString(R.string.dialog_button_name_confirm), "", msg);
			noticeSEOneBtnDialog.setNoticeDialogListener(noticeSEDialogListener);
			noticeSEOneBtnDialog.setCancelable(false);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(noticeSEOneBtnDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	@Override
	public synchronized void showProgressDialog(Context context, String message) {
		if (mProgressDialog == null || !mProgressDialog.isShowing()) {

			mProgressDialog = new Dialog(this, R.style.theme_dialog_alert);
			// Inflated with the application context and placed in a dialog built with this
			// activity.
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
		// Does nothing when no dialog was ever created or it is already hidden, so callbacks can
		// call it more than once.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * provisioning OTA listener.
	 */
	private OtaResponseListener provisionOtaResponseListener = new OtaResponseListener() {

		@Override
		public void onChangedProvisioningStatus(String listItem, int arg1) {
			Log.d(TAG, "OTAPROXY>>onChanged>>>>>>>" + listItem + "arg1:" + arg1);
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
		public void onReceivedMessage(String listItem, int arg1) {
			Log.d(TAG, "OTAPROXY>>onReceivedMessage>>>>>>>" + listItem + "arg1:" + arg1);
			dismissProgressDialog();
			isProvisioning = false;
			switch (arg1) {
			case -5:
				handleProvisionOtaResult(listItem, -1);
				break;
			case -4:
				handleProvisionOtaResult(listItem, -1);
				break;
			case -2:
				handleProvisionOtaResult(listItem, -1);
				break;
			case -1:
				handleProvisionOtaResult(listItem, -1);
				break;
			case 0:
				handleProvisionOtaResult(listItem, 0);
				break;
			}
		}
	};

	/**
	 * handle OTA result
	 */
	private void handleProvisionOtaResult(String retListItem, int retNum) {
		// AsyncTask here takes String parameters, so the code is sent as text and parsed back; for
		// example, -1 travels as "-1".
		String[] param = new String[] { retListItem, retNum + "" };
		OtaRefreshTask otaRefreshTask = new OtaRefreshTask();
		otaRefreshTask.execute(param);
	}

	/**
	 * Membership authentication.
	 */
	private AuthListener membershipAuthListener = new AuthListener() {
		@Override
		public void onSessionTimeOut() {
			dismissProgressDialog();
			// With isFinish true, confirming the dialog runs skipConfigureSimActivity and then
			// finishes with result "01".
			isNeedLogin = true;
			showNoticeOneBtnDialog(getString(R.string.error_connect_timeout), true);
		}

		@Override
		public void onNoResponse() {
			dismissProgressDialog();
			isNeedLogin = true;
			// isFinish is false, so confirming only dismisses the dialog, and isNeedLogin stays
			// true until a later finishing dialog uses it.
			showNoticeOneBtnDialog(getString(R.string.error_no_server_response), false);
		}

		@Override
		public void onNoNetwork() {
			dismissProgressDialog();
			isNeedLogin = true;
			showNoticeOneBtnDialog(getString(R.string.error_no_available_network), true);
		}

		@Override
		public void onNoAuthorized() {
			// Shows no dialog; it goes straight to skipConfigureSimActivity and finishes.
			dismissProgressDialog();
			isNeedLogin = true;
			skipConfigureSimActivity(ProvisioningActivity.this);
			finish();
		}

		@Override
		public void onAuthSuccess() {
			// The progress dialog stays up, because updateRecord sends the update next.
			updateRecord();
		}

		@Override
		public void onAuthFail() {
			Log.d(TAG, "Membership Authentication Fail");
			dismissProgressDialog();
			// In delete mode showNoticeOneBtnDialog pairs this message with the delete listener,
			// but isFinish is false, so confirming only dismisses.
			showNoticeOneBtnDialog(getString(R.string.aacarrental_membership_auth_fail), false);
		}
	};

	/**
	 * Membership issue result.
	 */
	private UpdateListener membershipUpdateListener = new UpdateListener() {
		@Override
		public void onNoNetwork() {
			dismissProgressDialog();
			isNeedLogin = true;
			showNoticeOneBtnDialog(getString(R.string.error_no_available_network), true);
		}

		@Override
		public void onNoResponse() {
			dismissProgressDialog();
			// Clears isNeedLogin, so confirming returns result "01" without calling
			// skipConfigureSimActivity.
			isNeedLogin = false;
			showNoticeOneBtnDialog(getString(R.string.error_no_server_response), true);
		}

		@Override
		public void onSessionTimeOut() {
			dismissProgressDialog();
			isNeedLogin = true;
			showNoticeOneBtnDialog(getString(R.string.error_connect_timeout), true);
		}

		@Override
		public void onNoAuthorized() {
			isNeedLogin = true;
			skipConfigureSimActivity(ProvisioningActivity.this);
			finish();
		}

		@Override
		public void onUpdateFail() {
			Log.d(TAG, "Membership issue Fail");
			dismissProgressDialog();
			// A failed delete finishes the screen; a failed issue leaves it open, so apply can be
			// pressed again.
			if (currentAction != null && currentAction.equals("cn_sysavex_wallet_home_servicedetail_DELETE_ACTION")) {
				showNoticeOneBtnDialog(getString(R.string.membership_delete_aacarrental_fail), true);
			} else {
				showNoticeOneBtnDialog(getString(R.string.aacarrental_membership_down_fail), false);
			}
		}

		@Override
		public void onUpdateSuccess() {
			Log.d(TAG, "Membership issue Success");
			dismissProgressDialog();
			// Both result messages finish the screen; which listener runs is chosen from the
			// message text in showNoticeOneBtnDialog.
			if (currentAction != null && currentAction.equals("cn_sysavex_wallet_home_servicedetail_DELETE_ACTION")) {
				showNoticeOneBtnDialog(getString(R.string.membership_delete_aacarrental_success), true);
			} else {
				showNoticeOneBtnDialog(getString(R.string.aacarrental_membership_issue_success), true);
			}
		}
	};

	/**
	 * Membership deletion.
	 */
	CheckDeletionListener deletionListener = new CheckDeletionListener() {

		@Override
		public void onSessionTimeOut() {
			dismissProgressDialog();
			isNeedLogin = true;
			showNoticeOneBtnDialog(getString(R.string.error_connect_timeout), true);
		}

		@Override
		public void onNoResponse() {
			dismissProgressDialog();
			isNeedLogin = false;
			showNoticeOneBtnDialog(getString(R.string.error_no_server_response), true);
		}

		@Override
		public void onNoNetwork() {
			dismissProgressDialog();
			isNeedLogin = true;
			showNoticeOneBtnDialog(getString(R.string.error_no_available_network), true);
		}

		@Override
		public void onNoAuthorized() {
			isNeedLogin = true;
			skipConfigureSimActivity(ProvisioningActivity.this);
			finish();
		}

		@Override
		public void onDeletionOK() {
			Log.d(TAG, "Membership Cancel Allowed");
			membershipAuthenticate();
		}

		@Override
		public void onDeletionNotOK(int errorCode, String errorMessage) {
			Log.d(TAG, "Membership Cancel not allowed");
			dismissProgressDialog();
			// Joins the server message and code with two resource strings; for errorCode 12 the
			// text is the message, the first label, 12 and then the second label.
			showNoticeMembershipDeletionDialog(errorMessage + getString(R.string.fail_error_code) + errorCode + getString(R.string.fail_error_code_2), true);
		}

		@Override
		public void onDeletionNotOK() {
			Log.d(TAG, "Membership deletion Fail");
			dismissProgressDialog();
			showNoticeOneBtnDialog(getString(R.string.membership_delete_aacarrental_fail), true);
		}
	};

	/**
	 * Show notice one button dialog.
	 *
	 * @param msg
	 *            the msg
	 */
	private void showNoticeMembershipDeletionDialog(String msg, boolean isFinish) {
		// Same steps as showNoticeOneBtnDialog, except that the listener is always
		// noticeMembershipDeletionListener.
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

	/** NoticeDialog Listener */
	private NoticeDialogListener noticeSEDialogListener = new NoticeDialogListener() {

		@Override
		public void onPositiveClick() {
			if (noticeSEOneBtnDialog != null) {
				noticeSEOneBtnDialog.dismiss();
			}
			// Ending the process is checked first; with the shown callers both flags are true, so
			// that branch is taken.
			if (isNeedKillProcess) {
				isNeedKillProcess = false;
				android.os.Process.killProcess(android.os.Process.myPid());
			} else if (isNeedFinish) {
				isNeedFinish = false;
				finish();
			}
		}

		// Left empty, because these dialogs have only a confirm button.
		@Override
		public void onNegativeClick() {
		}
	};

	/** Handles the OTA deployment result: syncs, activates and issues the membership. **/
	private class OtaRefreshTask extends AsyncTask<String, String, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			String resultMessage_list = params[0];
			int resultNum = Integer.parseInt(params[1]);
			// Only a success code starts the sync; any other code is returned unchanged.
			if (resultNum == 0) {
				walletManager.syncInbox(syncDataListener);
			}
			return resultNum;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Runs on the main thread. On success it activates the applet before authenticating;
			// otherwise it shows a non-finishing download-failure dialog.
			if (result == 0) {
				// 激活
				crsManager.activateApp(MEMBERSHIP_AID);
				// membership authentication and issue
				membershipAuthenticate();
			} else {
				showNoticeOneBtnDialog(getString(R.string.aacarrental_membership_down_fail), false);
				dismissProgressDialog();
			}
		}

		/**
		 * Each sync callback hides the progress dialog; onNoSE and onFailed show nothing further.
		 */
		private SyncDataListener syncDataListener = new SyncDataListener() {

			@Override
			public void onFinishedSync() {
				dismissProgressDialog();
			}

			@Override
			public void onNoNetwork() {
				dismissProgressDialog();
				isNeedLogin = true;
				showNoticeOneBtnDialog(getString(R.string.error_no_available_network), true);
			}

			@Override
			public void onNoResponse() {
				dismissProgressDialog();
				isNeedLogin = false;
				showNoticeOneBtnDialog(getString(R.string.error_no_server_response), true);
			}

			@Override
			public void onNoAuthorized() {
				dismissProgressDialog();
				isNeedLogin = true;
				skipConfigureSimActivity(ProvisioningActivity.this);
				finish();
			}

			@Override
			public void onSessionTimeOut() {
				dismissProgressDialog();
				isNeedLogin = true;
				showNoticeOneBtnDialog(getString(R.string.error_connect_timeout), true);
			}

			@Override
			public void onNoSE() {
				dismissProgressDialog();
			}

			@Override
			public void onFailed(int errorCode, String errorMsg) {
				dismissProgressDialog();
			}
		};
	}

	/**
	 * Membership authenticate.
	 */
	private void membershipAuthenticate() {
		// Shared entry to authentication for an existing membership, a successful OTA deployment
		// and an allowed cancel; membershipAuthListener takes the result.
		walletManager.checkMobileAuthForMembership(membershipAuthListener);
	}

	/**
	 * Membership deletion.
	 */
	private void membershipDeletionRequest() {
		// Uses the appId and cardNumber extras from the launching intent; deletionListener takes
		// the answer.
		walletManager.checkMembershipCancel(appId, cardNumber, deletionListener);
	}

	/**
	 * Membership issue result.
	 */
	private void updateRecord() {
		// Delete mode sends update code "01" and issue mode sends "00". In delete mode the
		// progress dialog is hidden right after the call returns, and the failure dialog appears
		// only if the call throws.
		if (currentAction != null && currentAction.equals("cn_sysavex_wallet_home_servicedetail_DELETE_ACTION")) {
			boolean res = true;
			try {
				walletManager.doMembershipUpdate("01", appId, recordNum, cardNumber, membershipUpdateListener);
			} catch (Exception e) {
				e.printStackTrace();
				res = false;
			}
			if (res) {
				Log.d(TAG, "Membership delete Success");
				dismissProgressDialog();
			} else {
				Log.d(TAG, "Membership delete Fail");
				dismissProgressDialog();
				showNoticeOneBtnDialog(getString(R.string.membership_delete_aacarrental_fail), true);
			}
		} else {
			walletManager.doMembershipUpdate("00", appId, recordNum, cardNumber, membershipUpdateListener);
		}
	}

	/**
	 * Do delete membership
	 */
	private void doDeleteMembership() {
		// Called only from the first delete-action onResume.
		membershipDeletionRequest();
	}
}
