/*
 * Shows one service's detail page and drives its provisioning. onCreate starts an asynchronous
 * detail request. Its onDetail callback stores the result in spService and picks which
 * registration view is visible. The registration button then takes one of three paths: launch an
 * installed device app through walletManager (with install and update dialogs, and broadcasts
 * reporting install progress), start a ProvisioningActivity class found by reflection, or skip
 * straight to the result. Every finished provisioning goes through onActivityResultOk, which
 * writes the subscription state to the local database and returns to MainActivity.
 * currentDialgFlag, needCheckAuthenticateResult and the spService field carry state between these
 * asynchronous steps.
 */
package cn.sysavex.wallet.home.sp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sysavex.wallet.BaseActivity;
import cn.sysavex.wallet.R;
import cn.sysavex.wallet.client.framework.WApplication;
import cn.sysavex.wallet.client.framework.api.AppStoreListener;
import cn.sysavex.wallet.client.framework.api.CRSManager;
import cn.sysavex.wallet.client.framework.api.CRSResultCallback;
import cn.sysavex.wallet.client.framework.api.DiskNotReadyException;
import cn.sysavex.wallet.client.framework.api.SPServiceManager;
import cn.sysavex.wallet.client.framework.api.SpNotInstalledException;
import cn.sysavex.wallet.client.framework.api.SpNotRegisteredException;
import cn.sysavex.wallet.client.framework.api.SynServiceStateOperationListener;
import cn.sysavex.wallet.client.framework.api.SyncDataListener;
import cn.sysavex.wallet.client.framework.api.WalletManager;
import cn.sysavex.wallet.client.framework.model.SpService;
import cn.sysavex.wallet.client.framework.model.TransitDetail;
import cn.sysavex.wallet.dialog.Dialogs;
import cn.sysavex.wallet.dialog.NoticeDialogListener;
import cn.sysavex.wallet.home.inbox.InboxActivity;
import cn.sysavex.wallet.home.sp.aacarrental.ProvisioningActivity;
import cn.sysavex.wallet.login.MainActivity;
import cn.sysavex.wallet.util.Utils;
import cn.sysavex.wallet.view.TitleBarView;
import cn.sysavex.wallet.util.Variables;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenrevan.cortsm.otaproxy.OtaResponseListener;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Screen for one service's detail and registration; it is also its own title bar listener, so
 * back, inbox and the empty region, more and refresh handlers all land here.
 */
public class AddAACarRentalServiceDetailActivity extends BaseActivity implements TitleBarView.OnTitleBarEventListener{
	private static final String TAG = "AddAACarRentalServiceDetailActivity";
	/**
	 * InfoDialogFragment shows the message alone when the code equals this value; any other code
	 * is appended after the fail_error_code text.
	 */
	private static final int DEFAULT_ERROR_CODE = 0;
	private static final int DIALOG_FLAG_OTA_PROVISION = 1;
	/**
	 * Request code shared by both startActivityForResult calls; onActivityResult ignores results
	 * that do not carry it.
	 */
	private final int PROVISIONING_REQUEST_CODE = 1;
	/**
	 * Stored in currentDialgFlag so noticeTwoBtnDialogListener knows which action the visible
	 * dialog stands for; both values must differ from the Variables update flags, because all four
	 * are case labels of the same switch.
	 */
	private final int FLAG_OPTIONAL_DOWN_SP_APP = 101;
	private final int FLAG_OPTIONAL_EXCUTE_SP_APP = 102;
	
	/**
	 * Intent extras read once in onCreate; a PARAM_NEW value of "Y" in any case makes onResume
	 * record the service as seen.
	 */
	public static final String PARAM_SERVICE_ID = "service_id";
	public static final String PARAM_NEW = "is_new_service";
	
	/**
	 * Extra sent to MainActivity carrying "00", "01" or "02", copied from the provisioning outcome
	 * handled in onActivityResultOk.
	 */
	public static final String PARAM_PROVISIONING_RESULT = "provisioning_result";
	public static final String PARAM_PROVISIONING_AUTHENTICATION_OK = "authentication_ok";
	/**
	 * Key read from the provisioning activity's result Intent on RESULT_OK.
	 */
	public static final String SP_RESULT = "result";
	/**
	 * Compared with the launching intent's action, not with an extra.
	 */
	public static final String RE_ISSUE_SERVICE = "re_issue_service";// 再次下载服务时，不显示是否申请的dialog，直接申请。
	
	/**
	 * Written by showNoticeUpdateDialog and showNoticeTwoBtnDialog and read by both callbacks of
	 * noticeTwoBtnDialogListener; it holds one value, so the most recently shown dialog decides
	 * what the buttons do.
	 */
	private int currentDialgFlag = 0;
	/**
	 * Set by showNoticeOneBtnDialog and reset to false when its OK button is pressed; killing the
	 * process takes precedence over finishing.
	 */
	private boolean isNeedFinish = false;
	private boolean isNeedKillProcess = false;

	private WebView webviewServiceDescription;
	private ImageView imageViewSpImage;
	private TextView textviewServiceDescriptionTitle;
	private TextView callCenter;
	private Button buttonServiceRegistration;
	private TextView textviewServiceRegistrationNotAvailable;
	private TextView textviewServiceAlreadyExists;
	/**
	 * Kept so doPositiveClick and doPositiveClick2 can dismiss the fragment they created.
	 */
	private DialogFragment infoDialog;
	private DialogFragment infoDialog2;
	private TitleBarView titleBarView;

	private SpService spService;
	private WalletManager walletManager;
	/**
	 * Raw PARAM_NEW extra; set to null after the first handling, so the insert and counter
	 * decrement run at most once per activity instance.
	 */
	private String isNewService;
	private String serviceId;
	private String intentAction;
	/**
	 * Set true just before excuteApp launches the device app and reset when that app turns out not
	 * to be registered; while true, onResume polls the application-wide authentication result.
	 */
	private boolean needCheckAuthenticateResult = false;
	private boolean flag_init_detail = false;
	/**
	 * Written only by provisionOtaResponseListener: ProvisioningStatus becomes 1 on status 1 and 2
	 * on status 2 or 3.
	 */
	private boolean isProvisioning = false;
	private int ProvisioningStatus = 0;
	private ImageLoader imageLoader;
	private Dialogs.NoticeOneBtnDialog noticeOneBtnDialog;
	private Dialogs.NoticeTwoBtnDialog noticeTwoBtnDialog;
	private Dialogs.NoticeUpdateDialog noticeUpdateDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_koudianying_service_detail);
		application.addActivity(this);
		walletManager = application.getWalletManager();
		titleBarView = (TitleBarView) findViewById(R.id.titlebar_view);
		titleBarView.setEventListener(this);
		titleBarView.setTitle(getString(R.string.title_activity_add_service_detail));
		titleBarView.showInbox(false);
		imageLoader = application.getImageLoader();
		// Extras are read before getServiceDetail is called, because its callbacks rely on
		// serviceId and intentAction.
		serviceId = getIntent().getStringExtra(PARAM_SERVICE_ID);
		isNewService = getIntent().getStringExtra(PARAM_NEW);
		intentAction = getIntent().getAction();
		imageViewSpImage = (ImageView) findViewById(R.id.imageview_add_new_service_detail_img);
		webviewServiceDescription = (WebView) findViewById(R.id.webview_add_new_service_detail_service_intro);
		textviewServiceDescriptionTitle = (TextView) findViewById(R.id.textview_add_new_service_detail_title);
		callCenter = (TextView) findViewById(R.id.call_center);
		buttonServiceRegistration = (Button) findViewById(R.id.button_add_new_service_detail_service_registration);
		buttonServiceRegistration.setText(getString(R.string.add_service_detail_apply));
		// Clicks go through the debouncing listener, not straight to onRegistrationClicked.
		buttonServiceRegistration.setOnClickListener(registrationClickListener);
		textviewServiceRegistrationNotAvailable = (TextView) findViewById(R.id.textview_add_new_service_detail_registration_is_not_available);
		textviewServiceAlreadyExists = (TextView) findViewById(R.id.textview_add_new_service_detail_service_already_exists);
		// All three actions are handled by receiver; it is registered here and unregistered in
		// onDestroy, so the two calls must stay paired.
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION");
		filter.addAction("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION");
		filter.addAction("cn.sysavex.wallet.client.framework.UNIONPAY_AUTH_ACCEPT");
		registerReceiver(receiver, filter);
		// The progress dialog is shown before the asynchronous detail request; each
		// getServiceDetail callback dismisses it.
		showProgressDialog(this, getString(R.string.progress_loading));
		getServiceDetail();
		setSessionOutListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume>>> START");
		Log.d(TAG, "getAuthenticateResult>>>>>" + application.getAuthenticateResult());
		Log.d(TAG, "needCheckAuthenticateResult>>>>>" + needCheckAuthenticateResult);
		
		// Runs only after excuteApp has launched a device app. A stored result of "01", "00" or
		// "02" is forwarded to onActivityResultOk (which finishes this screen) and then cleared to
		// "", so a later resume does not replay it; any other value is left in place.
		if (needCheckAuthenticateResult && spService != null) {
			if (application.getAuthenticateResult() != null
					&& (application.getAuthenticateResult().equals("01") || application.getAuthenticateResult().equals("00") || application
							.getAuthenticateResult().equals("02"))) {
				onActivityResultOk(application.getAuthenticateResult());
				application.setAuthenticateResult("");
			}
		}
		
		if (spService != null) {
			// 将本地数据中状态为PRE_ACCESS_STATUS的删除掉
			if (spService.getServiceSubscriptionState() == 20) {
				long removeRow = application.getSpServiceManager().getDatabase().remove(spService);
				Log.d(TAG, "Remove PRE_ACCESS_STATUS rownum>>>>>" + removeRow);
			}
		}
		
		// Example: PARAM_NEW "y" passes equalsIgnoreCase, so the service is inserted,
		// newServiceCount goes down by 1, and the field is nulled so the next resume skips this
		// block.
		if (isNewService != null) {
			if (isNewService.equalsIgnoreCase("Y")) {
				SPServiceManager spAppManager = ((WApplication) getApplication()).getSpServiceManager();
				spAppManager.insertNewService(serviceId);
				application.newServiceCount = application.newServiceCount - 1;
				isNewService = null;
			}
		}
		Log.d(TAG, "onResume>>> END");
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause>>> START");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(receiver);
	}

	/**
	 * Skipped while finishing or after the fragment manager is destroyed. commitAllowingStateLoss
	 * lets network callbacks show it even after state has been saved; every dialog here shares the
	 * tag "INFO_DIALOG_TAG", so the tag cannot tell them apart.
	 */
	private void showInfoDialog(int code, String msg) {
		if (!isFinishing() && !getSupportFragmentManager().isDestroyed()) {
			infoDialog = InfoDialogFragment.newInstance(code, msg);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(infoDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	private void showInfoDialog2(String msg) {
		if (!isFinishing() && !getSupportFragmentManager().isDestroyed()) {
			infoDialog2 = InfoDialogFragment2.newInstance(msg);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(infoDialog2, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Called by InfoDialogFragment's OK button. toLogin is true only when the message equals
	 * error_no_authorized_connection, and the activity finishes in every case.
	 */
	final void doPositiveClick(boolean toLogin) {
		if (infoDialog != null) {
			infoDialog.dismiss();
		}
		if (toLogin) {
			skipConfigureSimActivity(this);
		}
		finish();
	}

	/**
	 * Called by InfoDialogFragment2 only; it dismisses the dialog and leaves the screen open,
	 * unlike doPositiveClick.
	 */
	final void doPositiveClick2() {
		if (infoDialog2 != null) {
			infoDialog2.dismiss();
		}
	}

	@Override
	public void onBackClicked() {
		finish();
	}

	@Override
	public void onRegionClicked(View v) {

	}

	@Override
	public void onInboxClicked() {
		// Opens the inbox and closes this screen rather than stacking above it.
		Intent intent = new Intent(this, InboxActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onMoreClicked(View v) {

	}

	@Override
	public void onRefreshClicked(View v) {

	}

	/**
	 * One-button error dialog; the code and message live in the arguments Bundle so they survive
	 * fragment recreation.
	 */
	public static class InfoDialogFragment extends DialogFragment {

		public static InfoDialogFragment newInstance(int errorCode, String msg) {
			InfoDialogFragment frag = new InfoDialogFragment();
			Bundle args = new Bundle();
			args.putInt("code", errorCode);
			args.putString("msg", msg);
			frag.setArguments(args);
			return frag;
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			int code = getArguments().getInt("code");
			String msg = getArguments().getString("msg");
			// Casts the host to this activity, so the fragment can only be attached here.
			View view = ((AddAACarRentalServiceDetailActivity) getActivity()).getInflater().inflate(R.layout.dialog_notice_with_one_button, null);
			TextView dialogContent = (TextView) view.findViewById(R.id.dialog_content);
			if (code == DEFAULT_ERROR_CODE) {
				dialogContent.setText(msg);
			} else {
				// Example: code 1002 with message "X" shows "X", then the fail_error_code text,
				// then "1002】".
				dialogContent.setText(msg + getResources().getString(R.string.fail_error_code) + code + "】");
			}

			Button dialogOK = (Button) view.findViewById(R.id.button_dialog_ok);
			// The Boolean tag carries the login decision to the click handler, which casts it
			// back.
			if (msg.equals(getString(R.string.error_no_authorized_connection))) {
				dialogOK.setTag(true);
			} else {
				dialogOK.setTag(false);
			}

			dialogOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((AddAACarRentalServiceDetailActivity) getActivity()).doPositiveClick((Boolean) v.getTag());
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
	 * Same layout as InfoDialogFragment but without a code; its OK button only dismisses the
	 * dialog.
	 */
	public static class InfoDialogFragment2 extends DialogFragment {

		public static InfoDialogFragment2 newInstance(String msg) {
			InfoDialogFragment2 frag = new InfoDialogFragment2();
			Bundle args = new Bundle();
			args.putString("msg", msg);
			frag.setArguments(args);
			return frag;
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			String msg = getArguments().getString("msg");
			View view = ((AddAACarRentalServiceDetailActivity) getActivity()).getInflater().inflate(R.layout.dialog_notice_with_one_button, null);
			TextView dialogContent = (TextView) view.findViewById(R.id.dialog_content);
			dialogContent.setText(msg);

			Button dialogOK = (Button) view.findViewById(R.id.button_dialog_ok);
			dialogOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((AddAACarRentalServiceDetailActivity) getActivity()).doPositiveClick2();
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "resultCode>>>>>" + resultCode);
		// Dismissed whatever the request or result code is.
		dismissProgressDialog();
		if (requestCode == PROVISIONING_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				// On RESULT_OK the result data is read directly, so the provisioning activity has
				// to return an Intent.
				Log.d(TAG, "AddServiceDetail>>>>OnActivityResult--:" + data.getStringExtra(SP_RESULT));
				// The membership ProvisioningActivity returns "01" for a failed issue.
				if (!(spService.getServiceCategoryId().equals("MEMBERSHIP") && "01".equals(data.getStringExtra(SP_RESULT))))
					onActivityResultOk(data.getStringExtra(SP_RESULT));
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// Cancellation is acted on only for one hard-coded package; other cancels leave
				// the screen as it is. The server is told "01" through synServiceStateOperation,
				// whose listener only logs, and onActivityResultOk("01") runs at once without
				// waiting for that reply.
				if (spService.getAppPackageName().equals("cn.com.yunnfc.nfcaction")) {
					WalletManager wm = application.getWalletManager();
					wm.synServiceStateOperation(spService.getServiceId(), "01", new SynServiceStateOperationListener() {

						@Override
						public void onNoNetwork() {

						}

						@Override
						public void onNoResponse() {

						}

						@Override
						public void onSessionTimeOut() {

						}

						@Override
						public void onNoAuthorized() {

						}

						@Override
						public void onSuccess() {
							Log.e("notifyServer", "onSuccess     NFC tag");
						}

						@Override
						public void onFail(int errorCode, String msg) {
							Log.e("notifyServer", "onFail     NFC tag : errorCode is " + errorCode + "  msg is : " + msg);
						}

					});
					onActivityResultOk("01");
				}
			}

			Log.d(TAG, "onActivityResult");

		}
	}

	/**
	 * Looks up the local record by serviceId with a fixed second argument of 11. A null result
	 * means no local copy, which onDetail treats as "not yet added".
	 */
	private SpService getServiceInfoFromLocal() {
		SpService spService = null;
		SPServiceManager spAppManager = ((WApplication) getApplication()).getSpServiceManager();
		spService = spAppManager.searchMySpApp(serviceId, 11);
		return spService;
	}

	/**
	 * Records the outcome locally, broadcasts "applyAppletFromUP", opens MainActivity with
	 * CLEAR_TOP and SINGLE_TOP, and finishes. For example, "00" writes state 3, "01" writes 2 and
	 * "02" writes 16; any other value, such as "" from the dialog's negative button, keeps the
	 * current state and adds no result extra, but still inserts the record and navigates.
	 */
	private void onActivityResultOk(String resultType) {
		Log.d(TAG, "Handle Result>>>>>>");
		if (spService != null) {
			// 将本地数据中状态为PRE_ACCESS_STATUS的删除掉
			if (spService.getServiceSubscriptionState() == 20) {
				long removeRow = application.getSpServiceManager().getDatabase().remove(spService);
				Log.d(TAG, "Remove PRE_ACCESS_STATUS rownum>>>>>" + removeRow);
			}
		}

		// MEMBERSHIP ignores resultType: it always stores state 16, and it calls update after
		// insert on the same record.
		if (spService.getServiceCategoryId().equals("MEMBERSHIP")) {
			Intent intent_home = new Intent();
			intent_home.setAction("applyAppletFromUP");// 带过去申领applet
			sendBroadcast(intent_home);
			Intent intent1 = new Intent(this, MainActivity.class);
			intent1.setAction("cn.sysavex.wallet.membership.success");
			intent1.putExtra(AddAACarRentalServiceDetailActivity.PARAM_SERVICE_ID, spService.getServiceId());
			intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			spService.setServiceSubscriptionState((short) 16);
			long rownum = application.getSpServiceManager().getDatabase().insert(spService);
			int rows = application.getSpServiceManager().getDatabase().update(spService);
			Log.d(TAG, "addNewService>> rowNum:" + rownum);
			Log.d(TAG, "updateService>> rowNum:" + rows);
			startActivity(intent1);
			finish();
			return;
		}else{
			Intent intent_home = new Intent();
			intent_home.setAction("applyAppletFromUP");// 带过去申领applet
			sendBroadcast(intent_home);
			Intent intent1 = new Intent(this, MainActivity.class);
			intent1.setAction("cn.sysavex.wallet.sp_provision");
			intent1.putExtra(AddAACarRentalServiceDetailActivity.PARAM_SERVICE_ID, spService.getServiceId());
			intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			if (resultType.equals("00")) {
				intent1.putExtra(PARAM_PROVISIONING_RESULT, "00");
				spService.setServiceSubscriptionState((short) 3);
				Log.d(TAG, "PARAM_PROVISIONING_RESULT>>>>>00");
			} else if (resultType.equals("01")) {
				spService.setServiceSubscriptionState((short) 2);
				Log.d(TAG, "PARAM_PROVISIONING_RESULT>>>>>01");
				intent1.putExtra(PARAM_PROVISIONING_RESULT, "01");
			} else if (resultType.equals("02")) {
				spService.setServiceSubscriptionState((short) 16);
				Log.d(TAG, "PARAM_PROVISIONING_RESULT>>>>>02");
				intent1.putExtra(PARAM_PROVISIONING_RESULT, "02");
			}
			long rownum = application.getSpServiceManager().getDatabase().insert(spService);
			Log.d(TAG, "addNewService>> rowNum:" + rownum);
			startActivity(intent1);
			finish();
		}
	}

	/**
	 * Result handling: error 1001 and onNoAuthorized send the user to the SIM configuration screen
	 * and finish. Other failures show InfoDialogFragment, whose OK button also finishes; network
	 * and timeout failures pass DEFAULT_ERROR_CODE, so only their message appears.
	 */
	private void getServiceDetail() {
		SPServiceManager spAppManager = application.getSpServiceManager();
		spAppManager.getServiceDetail(serviceId, new AppStoreListener() {
			@Override
			public void onError(int errorCode, String errorMsg) {
				dismissProgressDialog();
				if (errorCode == 1001) {
					skipConfigureSimActivity(AddAACarRentalServiceDetailActivity.this);
					finish();
				} else {
					showInfoDialog(errorCode, errorMsg);
				}
			}

			@Override
			public void onNoNetwork() {
				dismissProgressDialog();
				showInfoDialog(DEFAULT_ERROR_CODE, getString(R.string.error_no_available_network));
			}

			@Override
			public void onNoAuthorized() {
				dismissProgressDialog();
				skipConfigureSimActivity(AddAACarRentalServiceDetailActivity.this);
				finish();
			}

			@Override
			public void onNoResponse() {
				dismissProgressDialog();
				showInfoDialog(DEFAULT_ERROR_CODE, getString(R.string.error_no_server_response));
			}

			@Override
			public void onSessionTimeOut() {
				dismissProgressDialog();
				showInfoDialog(DEFAULT_ERROR_CODE, getString(R.string.error_connect_timeout));
			}

			@Override
			public void onDetail(SpService spApp) {
				// Stored first, because onRegistrationClicked and every later handler read the
				// field rather than the argument.
				spService = spApp;
				// For a re-issue, an available service goes straight into registration without a
				// tap, and the page is still rendered below.
				if (intentAction != null && intentAction.equals(RE_ISSUE_SERVICE)) {
					if (spService.getServiceAvailableYn().equals("Y")) {
						onRegistrationClicked();
						dismissProgressDialog();
					} else {
						dismissProgressDialog();
						showInfoDialog(DEFAULT_ERROR_CODE, getString(R.string.changecard_reissue_fail));
					}
					
				}
				// Chooses one of four views: a local record shows "already exists"; otherwise
				// available "Y" (any case) shows the button, state 3 or 4 shows its own text, and
				// anything else shows the generic text. Example: available "N" with state 4 shows
				// add_service_detail_preset_service.
				SpService localService = getServiceInfoFromLocal();
				if (localService == null) {
					if (spApp.getServiceAvailableYn().equalsIgnoreCase("Y")) {
						setRegistrationVisible();
					} else if (spApp.getServiceState() == 3) {
						setRegistrationInvisible(getString(R.string.add_new_service_detail_service_will_on_line));
					} else if (spApp.getServiceState() == 4) {
						setRegistrationInvisible(getString(R.string.add_service_detail_preset_service));
					} else {
						setRegistrationInvisible(getString(R.string.add_new_service_detail_registration_not_available));
					}
				} else {
					setServiceAlreadyExistsVisible();
				}

				webviewServiceDescription.setFocusable(false);
				if (spService != null) {
					String str_pn = spService.getAppPackageName();
					if (str_pn != null) {
						// Only this one package gets a different button label.
						if (str_pn.equals("cn.com.yunnfc.nfcaction")) {
							buttonServiceRegistration.setText("下载申请");
						}
					}
				}
				// The HTML is sent through loadData as UTF-8 base64, so characters such as '#',
				// '%' and non-ASCII text need no percent-encoding.
				String data = spService.getServiceDesc2();
				String base64 = null;
				try {
					base64 = Base64.encodeToString(data.getBytes("UTF-8"), Base64.DEFAULT);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				webviewServiceDescription.loadData(base64, "text/html; charset=utf-8", "base64");
				callCenter.setText(spService.getCallCenterTel());

				// The placeholder image is set first; the URL goes into the view tag, and the
				// image loader replaces the placeholder once the download arrives.
				imageViewSpImage.setImageDrawable(getResources().getDrawable(R.drawable.no_card_big));
				imageViewSpImage.setTag(spService.getAppDetailImageUrl());

				getImageLoader().displayImage(spService.getAppDetailImageUrl(), imageViewSpImage);
				dismissProgressDialog();
			}

			@Override
			public void onList(Vector<SpService> apps) {
			}

			// Same steps as the single-argument onDetail; only spApp is read.
			@Override
			public void onDetail(SpService spApp, TransitDetail transitDetail) {
				spService = spApp;
				if (intentAction != null && intentAction.equals(RE_ISSUE_SERVICE)) {
					if (spService.getServiceAvailableYn().equals("Y")) {
						onRegistrationClicked();
						dismissProgressDialog();
					} else {
						dismissProgressDialog();
						showInfoDialog(DEFAULT_ERROR_CODE, getString(R.string.changecard_reissue_fail));
					}
				}
				SpService localService = getServiceInfoFromLocal();
				if (localService == null) {
					if (spApp.getServiceAvailableYn().equalsIgnoreCase("Y")) {
						setRegistrationVisible();
					} else if (spApp.getServiceState() == 3) {
						setRegistrationInvisible(getString(R.string.add_new_service_detail_service_will_on_line));
					} else if (spApp.getServiceState() == 4) {
						setRegistrationInvisible(getString(R.string.add_service_detail_preset_service));
					} else {
						setRegistrationInvisible(getString(R.string.add_new_service_detail_registration_not_available));
					}
				} else {
					setServiceAlreadyExistsVisible();
				}

				webviewServiceDescription.setFocusable(false);
				if (spService != null) {
					String str_pn = spService.getAppPackageName();
					if (str_pn != null) {
						if (str_pn.equals("cn.com.yunnfc.nfcaction")) {
							buttonServiceRegistration.setText("下载申请");
						}
					}
				}
				String data = spService.getServiceDesc2();
				String base64 = null;
				try {
					base64 = Base64.encodeToString(data.getBytes("UTF-8"), Base64.DEFAULT);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				webviewServiceDescription.loadData(base64, "text/html; charset=utf-8", "base64");
				callCenter.setText(spService.getCallCenterTel());

				imageViewSpImage.setImageDrawable(getResources().getDrawable(R.drawable.no_card_big));
				imageViewSpImage.setTag(spService.getAppDetailImageUrl());

				getImageLoader().displayImage(spService.getAppDetailImageUrl(), imageViewSpImage);
				dismissProgressDialog();
			}
		});
	}

	private ImageLoader getImageLoader() {
		return imageLoader;
	}

	/**
	 * These three helpers keep exactly one of the button, the not-available text and the
	 * already-exists text visible.
	 */
	private void setRegistrationVisible() {
		buttonServiceRegistration.setVisibility(View.VISIBLE);
		textviewServiceRegistrationNotAvailable.setVisibility(View.GONE);
		textviewServiceAlreadyExists.setVisibility(View.GONE);
	}

	private void setRegistrationInvisible(String str) {
		buttonServiceRegistration.setVisibility(View.GONE);
		textviewServiceRegistrationNotAvailable.setVisibility(View.VISIBLE);
		textviewServiceRegistrationNotAvailable.setText(str);
		textviewServiceAlreadyExists.setVisibility(View.GONE);
	}

	private void setServiceAlreadyExistsVisible() {
		buttonServiceRegistration.setVisibility(View.GONE);
		textviewServiceRegistrationNotAvailable.setVisibility(View.GONE);
		textviewServiceAlreadyExists.setVisibility(View.VISIBLE);
	}

	private View.OnClickListener registrationClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Taps that Utils.isFastDoubleClick judges too quick are dropped, so rapid tapping
			// starts only one flow.
			if (!Utils.isFastDoubleClick()) {
				onRegistrationClicked();
			}
		}
	};

	/**
	 * Three paths. If RegistrationNeedYn is not "Y" in any case, the result is handled at once as
	 * "01". A service that uses a device app goes to the update check or excuteApp. Otherwise a
	 * plugin ProvisioningActivity is started for a result carrying AppID, AID and ServiceVersion.
	 */
	private void onRegistrationClicked() {
		if (spService.getRegistrationNeedYn().equalsIgnoreCase("Y")) {
			System.out.println(spService);
			if (spService != null) {
				if (spService.getSpDeviceAppUseYn().equals("Y")) {
					if (isNeedUpgrade(spService.getAppPackageName(), spService.getAppVersionName())) {
						showUpdateDialog(spService.getUpdateMandatoryYn(), spService.getAppversionDesc(), spService.getAppVersionName());
					} else
						excuteApp();
				} else {
					Intent intent = null;
					try {
						// MEMBERSHIP uses the bundled ProvisioningActivity. Other services load
						// the class named after their package, so "a.b" resolves to
						// "a.b.ProvisioningActivity"; if no such class exists, InfoDialogFragment2
						// is shown and nothing starts.
						if (spService.getServiceCategoryId().equals("MEMBERSHIP")) {
							intent = new Intent(this, ProvisioningActivity.class);
						} else {
							Class<?> clazz = Class.forName(spService.getAppPackageName() + ".ProvisioningActivity");
							intent = new Intent(this, clazz);
						}
					} catch (ClassNotFoundException e) {
						showInfoDialog2(getString(R.string.can_not_find_plugin));
						e.printStackTrace();
						return;
					}

					intent.putExtra("AppID", spService.getServiceId());
					intent.putExtra("AID", spService.getAppletAid());
					intent.putExtra("ServiceVersion", spService.getServiceVersion());// 服务版本号
					Log.d(TAG, "传递的AppID" + spService.getServiceId());
					Log.d(TAG, "传递的AID" + spService.getAppletAid());
					Log.d(TAG, "ServiceVersion" + spService.getServiceVersion());

					Log.d(TAG, "executePlugIn>> start SP activity");
					startActivityForResult(intent, PROVISIONING_REQUEST_CODE);

				}
			}
		} else {
			onActivityResultOk("01");
		}
	}

	/**
	 * Only an exact "Y" selects the mandatory flag. The flag later decides what the negative
	 * button does: the optional flag runs the installed version through excuteApp, while the
	 * mandatory flag has no negative case and only closes the dialog.
	 */
	private void showUpdateDialog(String isMandatory, String desc, String appVersionName) {
		if (isMandatory.equals("Y")) {
			showNoticeUpdateDialog(getString(R.string.dialog_button_name_confirm), getString(R.string.dialog_button_name_remove), appVersionName,
					desc, Variables.FLAG_MANDATORY_UPDATE_PROVISION_APP);
		} else {
			showNoticeUpdateDialog(getString(R.string.dialog_button_name_confirm), getString(R.string.dialog_button_name_remove), appVersionName,
					desc, Variables.FLAG_OPTIONAL_UPDATE_PROVISION_APP);
		}
	}

	/**
	 * needCheckAuthenticateResult is raised before the launch, so onResume can pick up the stored
	 * result. If executeApp returns normally, the record is saved with state 20, which onResume
	 * and onActivityResultOk later remove.
	 */
	private void excuteApp() {

		needCheckAuthenticateResult = true;
		try {
			walletManager.executeApp(spService, ".ProvisioningActivity");
			spService.setServiceSubscriptionState((short) 20);
			Log.d(TAG, "SET PRE_ACCESS_STATUS>>>>>" + spService.getServiceSubscriptionState());
			long rownum = application.getSpServiceManager().getDatabase().insert(spService);
		} catch (SpNotInstalledException e) {
			showNoticeTwoBtnDialog(getString(R.string.dialog_button_name_confirm), getString(R.string.dialog_button_name_remove), "",
					getString(R.string.dialog_content_3), FLAG_OPTIONAL_DOWN_SP_APP);
			e.printStackTrace();
		} catch (SpNotRegisteredException e) {
			// Clears the flag and the local row, then shows a dialog whose OK neither finishes the
			// screen nor kills the process.
			needCheckAuthenticateResult = false;
			long rownum = application.getSpServiceManager().getDatabase().remove(spService);
			showNoticeOneBtnDialog(getString(R.string.can_not_find_plugin), false, false);
			e.printStackTrace();
		}
	}

	/**
	 * The progress dialog stays up until receiver gets an install broadcast for this service. On
	 * DiskNotReadyException it is dismissed, and the notice is shown with isFinish true so its OK
	 * button closes the screen.
	 */
	private void InstallUpdateApp() {
		try {
			showProgressDialog(this, getString(R.string.progress_downloading));
			walletManager.requestInstallUpdateApp(this, spService.getAppDownloadUrl(), serviceId);
		} catch (DiskNotReadyException e) {
			dismissProgressDialog();
			// 设置全局变量：isNeedFinish
			showNoticeOneBtnDialog(getString(R.string.no_sdkard), true, false);
			e.printStackTrace();
		}
	}

	/**
	 * Used by both info dialog fragments to inflate their layout.
	 */
	@Override
	public LayoutInflater getInflater() {
		return application.getInflater();
	}

	/**
	 * Not cancelable, so the dialog can only close through a button, which always runs the flag
	 * switch in noticeTwoBtnDialogListener.
	 */
	private void showNoticeUpdateDialog(String btn1, String btn2, String title, String content, int flag) {
		if (!isFinishing() && !getSupportFragmentManager().isDestroyed()) {
			currentDialgFlag = flag;
			noticeUpdateDialog = Dialogs.NoticeUpdateDialog.newInstance(btn1, btn2, title, content);
			noticeUpdateDialog.setNoticeDialogListener(noticeTwoBtnDialogListener);
			noticeUpdateDialog.setCancelable(false);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(noticeUpdateDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	private void showNoticeOneBtnDialog(String msg, boolean isFinish, boolean isKillProcess) {
		if (!isFinishing() && !getSupportFragmentManager().isDestroyed()) {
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
	 * Shared by the two-button and update dialogs; each callback dismisses whichever of them
	 * exists, then acts on currentDialgFlag.
	 */
	private NoticeDialogListener noticeTwoBtnDialogListener = new NoticeDialogListener() {
		public void onPositiveClick() {
			if (noticeTwoBtnDialog != null) {
				noticeTwoBtnDialog.dismiss();
			}
			if (noticeUpdateDialog != null) {
				noticeUpdateDialog.dismiss();
			}
			switch (currentDialgFlag) {
			case FLAG_OPTIONAL_DOWN_SP_APP:
				InstallUpdateApp();
				break;
			// After a successful install, the hard-coded package is started for a result through
			// an implicit intent action; every other package goes through excuteApp.
			case FLAG_OPTIONAL_EXCUTE_SP_APP:
				if (spService != null) {
					if (spService.getAppPackageName().equals("cn.com.yunnfc.nfcaction")) {
						Intent intent = new Intent("action.com.yunnfc.nfcaction");
						startActivityForResult(intent, PROVISIONING_REQUEST_CODE);
						Log.e("AddAACarRentalServiceDetailActivity", "startActivity4Result.......!!!!!!1");
					} else {
						excuteApp();
					}
				}
				break;
			case Variables.FLAG_MANDATORY_UPDATE_PROVISION_APP:
				InstallUpdateApp();
				break;
			case Variables.FLAG_OPTIONAL_UPDATE_PROVISION_APP:
				InstallUpdateApp();
				break;
			}
		}

		public void onNegativeClick() {
			if (noticeTwoBtnDialog != null) {
				noticeTwoBtnDialog.dismiss();
			}
			if (noticeUpdateDialog != null) {
				noticeUpdateDialog.dismiss();
			}
			switch (currentDialgFlag) {
			// Declining the download deletes the local record for this service.
			case FLAG_OPTIONAL_DOWN_SP_APP:
				long l = application.getSpServiceManager().getDatabase().remove(spService);
				break;
			case FLAG_OPTIONAL_EXCUTE_SP_APP:
				if (spService != null) {
					if (spService.getAppPackageName().equals("cn.com.yunnfc.nfcaction")) {
						// An empty result type keeps the record's state unchanged but still
						// inserts it and returns to MainActivity.
						onActivityResultOk("");
					}
				}
				break;
			// Declining an optional update runs the installed version anyway.
			case Variables.FLAG_OPTIONAL_UPDATE_PROVISION_APP:
				excuteApp();
				break;
			}
		}

	};

	/**
	 * Both flags are reset before acting, so a later notice starts from false.
	 */
	private NoticeDialogListener noticeDialogListener = new NoticeDialogListener() {
		public void onPositiveClick() {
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

		public void onNegativeClick() {
		}

	};

	private void showNoticeTwoBtnDialog(String btn1, String btn2, String title, String content, int flag) {
		if (!isFinishing() && !getSupportFragmentManager().isDestroyed()) {
			currentDialgFlag = flag;
			noticeTwoBtnDialog = Dialogs.NoticeTwoBtnDialog.newInstance(btn1, btn2, title, content);
			noticeTwoBtnDialog.setNoticeDialogListener(noticeTwoBtnDialogListener);
			noticeTwoBtnDialog.setCancelable(false);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(noticeTwoBtnDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String actionName = intent.getAction();
			// This serviceId is the broadcast extra and hides the field of the same name inside
			// onReceive.
			String packageName = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_PACKACE_NAME");
			String serviceId = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_APP_ID");
			Log.d(TAG, "actionName>>>>>>>>>>>>" + actionName + ">>packageName>>>>>>>>>>>>" + packageName);
			Log.d(TAG, "spServiceID>>>>>>" + (spService == null ? null : spService.getServiceId()));
			// A broadcast counts as being about this service when its package matches spService's
			// package or its service id matches; nothing is matched before onDetail has set
			// spService.
			if (spService != null && ((packageName != null && packageName.equals(spService.getAppPackageName())) || (serviceId != null && serviceId.equals(spService.getServiceId())))) {
				if (actionName.equals("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION")) {
					String result = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT");
					// Any result other than "success", including a missing one, is treated as a
					// failed install and closes the screen once the user confirms.
					if (result != null && result.equals("success")) {
						Log.d(TAG, "receiver>>>>success");
						dismissProgressDialog();
						showNoticeTwoBtnDialog(getString(R.string.dialog_button_name_confirm), getString(R.string.dialog_button_name_remove), "",
								getString(R.string.dialog_content_5), FLAG_OPTIONAL_EXCUTE_SP_APP);
					} else {
						dismissProgressDialog();
						showNoticeOneBtnDialog(getString(R.string.dialog_content_4), true, false);
					}
				} else if (actionName.equals("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION")) {
					String result = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT");
					// The progress dialog is dismissed on every install broadcast, but only an
					// explicit "fail" shows an error.
					dismissProgressDialog();
					if (result != null && result.equals("fail")) {
						showNoticeOneBtnDialog(getString(R.string.dialog_content_4), true, false);
					}
				}
			} else if (actionName != null && actionName.equals("cn.sysavex.wallet.client.framework.UNIONPAY_AUTH_ACCEPT")) {
				dismissProgressDialog();

				Intent intent_home = new Intent();
				intent_home.setAction("applyAppletFromUP");// 带过去申领applet
				sendBroadcast(intent_home);

				Intent intent_tmp = new Intent(AddAACarRentalServiceDetailActivity.this, MainActivity.class);
				intent_tmp.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent_tmp);
				AddAACarRentalServiceDetailActivity.this.finish();
			}
		}
	};

	/**
	 * onReceivedMessage passes msg as the service id. Code 0 is treated as success, codes -1, -2,
	 * -4 and -5 all become -1, and any other code, for example -3, only dismisses the progress
	 * dialog and clears isProvisioning.
	 */
	private OtaResponseListener provisionOtaResponseListener = new OtaResponseListener() {

		@Override
		public void onReceivedMessage(String msg, int resultCode) {
			dismissProgressDialog();
			isProvisioning = false;
			switch (resultCode) {
			case 0:
				handleProvisionOtaResult(msg, 0);
				break;

			case -1:
			case -2:
			case -4:
			case -5:
				handleProvisionOtaResult(msg, -1);
				break;
			}

		}

		@Override
		public void onChangedProvisioningStatus(String msg, int resultCode) {
			Log.d(TAG, "OTAPROXY>>onChanged>>>>>>>" + msg+"arg1:"+resultCode);
			switch (resultCode) {
			case 1:
				ProvisioningStatus = 1;
				break;
			case 2:
			case 3:
				// could get several times.
				ProvisioningStatus = 2;
				break;
			}
		}
	};

	/**
	 * Takes the service id and the result as a decimal string; the database work runs off the UI
	 * thread and activation runs in onPostExecute.
	 */
	private class OtaRefreshTask extends AsyncTask<String, String, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			String serviceId = params[0];
			int otaResult = Integer.parseInt(params[1]);

			// On success the local record (looked up with 11) is set to state 16 and written
			// through updateAppletState; the inbox sync runs whatever the result was.
			if (otaResult == 0) {
				SpService updateApp = application.getSpServiceManager().searchMySpApp(serviceId, 11);
				updateApp.setServiceSubscriptionState((short) 16);
				int index = application.getSpServiceManager().updateAppletState(updateApp);
				Log.d(TAG, "OtaRefreshTask>>update>result>>>>>>>>" + index);
			}

			walletManager.syncInbox(syncDataListener);

			return otaResult;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// Activates the spService field, not the record updated in doInBackground.
			if (result == 0) {
				// 更改状态后，刷新激活服务
				activateService(spService);
			}
		}

		/**
		 * Every callback except onSessionTimeOut dismisses the progress dialog.
		 */
		private SyncDataListener syncDataListener = new SyncDataListener() {

			public void onFinishedSync() {
				dismissProgressDialog();
			}

			public void onFailed(int errorCode, String errorMsg) {
				dismissProgressDialog();
			}

			public void onNoNetwork() {
				dismissProgressDialog();
			}

			public void onNoResponse() {
				dismissProgressDialog();
			}

			public void onNoAuthorized() {
				dismissProgressDialog();
			}

			public void onSessionTimeOut() {
			}

			public void onNoSE() {
				dismissProgressDialog();
			}
		};

	}

	/**
	 * AsyncTask parameters are typed String, so the int is turned into text here and parsed back
	 * in doInBackground; for example, -1 travels as "-1".
	 */
	private void handleProvisionOtaResult(String serviceId, int otaResult) {
		String[] param = new String[] { serviceId, Integer.toString(otaResult) };
		OtaRefreshTask otaRefreshTask = new OtaRefreshTask();
		otaRefreshTask.execute(param);
	}

	/**
	 * On success only logs; on failure the given record is set to state 255 and written through
	 * updateAppletState.
	 */
	private void activateService(final SpService sps) {
		Log.d(TAG, "activateService>>>>>");
		CRSManager crsManager = application.getSEManager().getCrsManager();
		crsManager.activate(new CRSResultCallback() {

			@Override
			public void onSuccess() {
				Log.d(TAG, "activateService onSuccess>>>>>");
			}

			@Override
			public void onFail(Object info) {
				Log.d(TAG, "activateService onFail>>>>>");
				sps.setServiceSubscriptionState((short) 255);
				application.getSpServiceManager().updateAppletState(sps);
			}
		}, sps);
	}
}
