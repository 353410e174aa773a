/*
 * Shows the details of one service, fetched by the id passed in the starting intent, and lets the
 * user register it. The registration button is offered only when the service is available and not
 * already stored locally. Registration starts a bundled or reflectively loaded plugin activity, an
 * external app, or records the service directly. Results come back through several routes:
 * onActivityResult, an authenticate result that onResume reads from the application, a handler
 * message, install broadcasts and the TSM callbacks. On success each route stores spService in the
 * local database with a subscription state, broadcasts "applyAppletFromUP", opens MainActivity and
 * finishes. Most methods dereference spService, so they rely on getServiceDetail having delivered
 * it; currentDialgFlag decides what the shared dialog buttons do.
 */
package cn.sysavex.wallet.home.sp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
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
import cn.sysavex.wallet.home.sp.membership.ProvisioningActivity;
import cn.sysavex.wallet.login.LoginActivity;
import cn.sysavex.wallet.login.MainActivity;
import cn.sysavex.wallet.util.Utils;
import cn.sysavex.wallet.view.TitleBarView;
import cn.sysavex.wallet.util.Variables;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenrevan.cortsm.otaproxy.OtaResponseListener;
import com.unionpay.mobile.tsm.service.IUPTSMCallback;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Menu of optional services - when a service is selected, this Activity shows
 * details including a image corresponding to it.
 * 
 * It offers user an option to activate the selected service.
 * 
 */
public class AddServiceDetailActivity extends BaseActivity implements
		TitleBarView.OnTitleBarEventListener,IUPTSMCallback {
	private static final String TAG = "AddServiceDetailActivity";
	private ImageLoader imageLoader;
	/**
	 * Intent extra keys; PARAM_SERVICE_ID is read in onCreate and also put on the intents sent to
	 * MainActivity and on the "applyAppletFromUP" broadcast.
	 */
	public static final String PARAM_SERVICE_ID = "service_id";
	public static final String PARAM_NEW = "is_new_service";
	/**
	 * Extra name under which a provisioning activity returns its result string ("00", "01" or
	 * "02") to onActivityResult.
	 */
	public static final String SP_RESULT = "result";
	/**
	 * Intent action that makes onDetail start registration at once, without waiting for a button
	 * press.
	 */
	public static final String RE_ISSUE_SERVICE = "re_issue_service";
	public static final String PARAM_PROVISIONING_AUTHENTICATION_OK = "authentication_ok";
	public static final String PARAM_PROVISIONING_RESULT = "provisioning_result";
	/**
	 * Dialog instances are kept so their listeners can dismiss them; each show method overwrites
	 * the previous instance.
	 */
	private Dialogs.NoticeOneBtnDialog noticeOneBtnDialog;
	private Dialogs.NoticeTwoBtnDialog noticeTwoBtnDialog;
	private Dialogs.NoticeUpdateDialog noticeUpdateDialog;
	private Dialogs.NoticeTwoBtnDialog addPluginNoticeTwoBtnDialog;

	private ImageView imageViewSpImage;
	private WebView webviewServiceDescription;
	private TextView textviewServiceDescriptionTitle;
	private TextView callCenter;
	private Button buttonServiceRegistration;
	private TextView textviewServiceRegistrationNotAvailable;
	private TextView textviewServiceAlreadyExists;

	private TitleBarView titleBarView;
	private String serviceId;
	/**
	 * "Y" (case-insensitive) marks the service as new; onResume then inserts it as new once and
	 * clears this field.
	 */
	private String isNewService;
	/**
	 * Action of the starting intent, compared with RE_ISSUE_SERVICE once the detail has loaded.
	 */
	private String intentAction;
	private WalletManager walletManager;

	/**
	 * Stays null until onDetail delivers the service; it is then the record that gets inserted,
	 * updated or removed.
	 */
	private SpService spService;
	/**
	 * Stored with the service only when its category name is "TRANSIT".
	 */
	private TransitDetail transitDetail_;

	/**
	 * A code of 0 tells InfoDialogFragment to show the message without the error-code suffix.
	 */
	private static final int DEFAULT_ERROR_CODE = 0;

	private DialogFragment infoDialog;

	private DialogFragment infoDialog2;
	
	// one-button info dialog; OK may send the user back to login
	public static class InfoDialogFragment extends DialogFragment{

		/**
		 * The code and message travel in the fragment arguments, so onCreateDialog reads them from
		 * the Bundle rather than from fields.
		 */
		public static InfoDialogFragment newInstance(int errorCode, String msg){
			InfoDialogFragment frag = new InfoDialogFragment();
			Bundle args = new Bundle();
			args.putInt("code", errorCode);
			args.putString("msg",msg);
			frag.setArguments(args);
			return frag;
		}
		
		@Override
		public void	onDismiss (DialogInterface dialog) {
			
			super.onDismiss(dialog);
		}
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Arguments are read back here because the fragment may be recreated by the framework
			// from its Bundle.
			int code =  getArguments().getInt("code");
			String msg =  getArguments().getString("msg");
			
			// The cast means this fragment works only when hosted by AddServiceDetailActivity,
			// whose getInflater supplies the layout inflater.
			View view = ((AddServiceDetailActivity)getActivity()).getInflater().inflate(R.layout.dialog_notice_with_one_button, null);
			TextView dialogContent = (TextView) view.findViewById(R.id.dialog_content);
			// Example: code 0 and msg "X" shows "X"; code 500 shows "X", then the fail_error_code
			// text, then "500】".
			if(code == DEFAULT_ERROR_CODE){
				dialogContent.setText(msg);	
			}else{
				dialogContent.setText(msg+ getResources().getString(R.string.fail_error_code) + code +"】");
			}
			Button dialogOK = (Button) view.findViewById(R.id.button_dialog_ok);
			// Only the no-authorized message is tagged true, which makes the OK button log the
			// user out and return to login.
			if(msg.equals(getString(R.string.error_no_authorized_connection))){
				dialogOK.setTag(true);
			}else{
			  dialogOK.setTag(false);
			}
			dialogOK.setOnClickListener( new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					((AddServiceDetailActivity)getActivity()).doPositiveClick((Boolean)v.getTag());
				}});
				
			// The AlertDialog is created empty and shown first, then its whole content is replaced
			// by the inflated one-button view.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			AlertDialog dialog = builder.create();
			dialog.show();
			dialog.setContentView(view);
			return dialog;
		}
	}
	
	// one-button info dialog that only closes itself
	public static class InfoDialogFragment2 extends DialogFragment{
		/**
		 * Same layout as InfoDialogFragment but without a code; OK only closes the dialog and
		 * leaves the activity open.
		 */
		public static InfoDialogFragment2 newInstance(String msg){
			InfoDialogFragment2 frag = new InfoDialogFragment2();
			Bundle args = new Bundle();
			args.putString("msg",msg);
			frag.setArguments(args);
			return frag;
		}
		
		@Override
		public void	onDismiss (DialogInterface dialog) {
			
			super.onDismiss(dialog);
		}
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			String msg =  getArguments().getString("msg");
			View view = ((AddServiceDetailActivity)getActivity()).getInflater().inflate(R.layout.dialog_notice_with_one_button, null);
			TextView dialogContent = (TextView) view.findViewById(R.id.dialog_content);
			dialogContent.setText(msg);
			Button dialogOK = (Button) view.findViewById(R.id.button_dialog_ok);
			dialogOK.setOnClickListener( new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					((AddServiceDetailActivity)getActivity()).doPositiveClick2();
				}});
				
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			AlertDialog dialog = builder.create();
			dialog.show();
			dialog.setContentView(view);
			return dialog;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_service_detail);
		// Registers this activity with the application object, which keeps its own collection of
		// activities.
		application.addActivity(this);
		// Publishes asd_handler so that code elsewhere can post message 0 (return from the SDK) or
		// 4 (retry registration); onDestroy clears it again.
		application.setAsd_handler(asd_handler);
		walletManager = application.getWalletManager();
		titleBarView = (TitleBarView) findViewById(R.id.titlebar_view);
		titleBarView.setEventListener(this);
		titleBarView.setTitle(getString(R.string.title_activity_add_service_detail));
		titleBarView.showInbox(false);
		imageLoader = application.getImageLoader();
		
		Intent intent = getIntent();
		// serviceId drives both the remote detail request and the local lookup in
		// getServiceInfoFromLocal.
		serviceId = intent.getStringExtra(PARAM_SERVICE_ID);
		isNewService = intent.getStringExtra(PARAM_NEW);
		intentAction = intent.getAction();

		imageViewSpImage = (ImageView) findViewById(R.id.imageview_add_new_service_detail_img);
		
		webviewServiceDescription = (WebView) findViewById(R.id.webview_add_new_service_detail_service_intro);
		textviewServiceDescriptionTitle = (TextView) findViewById(R.id.textview_add_new_service_detail_title);
		callCenter = (TextView) findViewById(R.id.call_center);
		buttonServiceRegistration = (Button) findViewById(R.id.button_add_new_service_detail_service_registration);
		buttonServiceRegistration.setOnClickListener(registrationClickListener);
		
		textviewServiceRegistrationNotAvailable = (TextView) findViewById(R.id.textview_add_new_service_detail_registration_is_not_available);
		textviewServiceAlreadyExists = (TextView) findViewById(R.id.textview_add_new_service_detail_service_already_exists);

		// The receiver handles plugin install results and an auth-accept notice; it is
		// unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION");
		filter.addAction("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION");
		filter.addAction("cn.sysavex.wallet.client.framework.UNIONPAY_AUTH_ACCEPT");
		this.registerReceiver(receiver, filter);

		// This progress dialog is dismissed by whichever getServiceDetail callback runs.
		showProgressDialog(this, getString(R.string.progress_loading));

		getServiceDetail();

		setSessionOutListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		Log.d(TAG, "onResume>>> START");
		Log.d(TAG,"getAuthenticateResult>>>>>"+ application.getAuthenticateResult());
		Log.d(TAG,"needCheckAuthenticateResult>>>>>"+ needCheckAuthenticateResult);
		
		Log.e(TAG,isback+"  =  isbacke");
		// isback is set by handler message 0 while the activity was in the background; the stored
		// SDK result is forwarded here instead of running the normal resume checks.
		if ( isback ) {
			Intent i = new Intent(this, MainActivity.class);
			i.setAction("cn.sysavex.wallet.sp_provision");
			i.putExtra(PARAM_SERVICE_ID, serviceID);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			Intent intent_home = new Intent();
			intent_home.putExtra(PARAM_SERVICE_ID, serviceID);
			
			// Example: fromSDKResult "02" puts "02" on both intents; a null or unrecognised value
			// adds no result extra, and MainActivity is still started.
			if ( fromSDKResult != null ) {
				if ( fromSDKResult.equals("00") ){
					i.putExtra(PARAM_PROVISIONING_RESULT, "00" );
					intent_home.putExtra(PARAM_PROVISIONING_RESULT, "00" );
					Log.d(TAG,"PARAM_PROVISIONING_RESULT>>>>>00");
				} else if ( fromSDKResult.equals("01" )) {
					Log.d(TAG,"PARAM_PROVISIONING_RESULT>>>>>01");
					i.putExtra(PARAM_PROVISIONING_RESULT, "01" );
					intent_home.putExtra(PARAM_PROVISIONING_RESULT, "01" );
				} else if ( fromSDKResult.equals("02" )) {
					Log.d(TAG,"PARAM_PROVISIONING_RESULT>>>>>02");
					i.putExtra(PARAM_PROVISIONING_RESULT, "02");
					intent_home.putExtra(PARAM_PROVISIONING_RESULT, "02" );
				}			
				
			}
			startActivity(i);
			
			intent_home.setAction("applyAppletFromUP");
			sendBroadcast(intent_home);
			 
			// isback is cleared after finish() so that a later resume of this same instance does
			// not forward the result twice.
			finish();
			isback = false;
		 } else {

		// needCheckAuthenticateResult is true only after excuteApp has launched an external app,
		// whose outcome arrives through the application's authenticate result rather than
		// onActivityResult.
		if (needCheckAuthenticateResult) {
			if ( spService != null ) {
				if ( application.getAuthenticateResult() != null 
						&& (application.getAuthenticateResult().equals("01") || application.getAuthenticateResult().equals("00") ||application.getAuthenticateResult().equals("02") ) ) {
					// "00", "01" and "02" are handled like a provisioning result; resetting the
					// value to "" stops the next resume from handling it again.
					onActivityResultOk(application.getAuthenticateResult());
					application.setAuthenticateResult("");
				}
			}
		}
		// drop a leftover pre-access record
		if ( spService != null ) {
			// State 20 is the pre-access marker that excuteApp inserts before launching the app;
			// if the user comes back without a result, the placeholder row is removed.
			if ( spService.getServiceSubscriptionState() == 20 ) { 
			long rownum = application.getSpServiceManager().getDatabase().remove(spService);
			Log.d(TAG,"onResume Remove PRE_ACCESS_STATUS rownum>>>>>"+rownum);
			}
		}
		
		// Runs once per intent: the service is inserted as new, the application's new-service
		// counter is lowered, and the field is nulled so later resumes skip this.
		if ( isNewService != null && isNewService.equalsIgnoreCase("Y") ) {
			SPServiceManager spAppManager = ((WApplication) getApplication()).getSpServiceManager();
			spAppManager.insertNewService(serviceId);
			
			application.newServiceCount--;
			isNewService = null;
		}
		
		Log.d(TAG, "onResume>>> END");
		}
	 }
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause>>> START");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches registerReceiver in onCreate; clearing the handler keeps other code from posting
		// to a destroyed activity.
		unregisterReceiver(receiver);
		application.setAsd_handler(null);
	}
	
	/**
	 * The guards skip showing when the activity is finishing or its fragment manager is destroyed;
	 * commitAllowingStateLoss lets the dialog be added even after the state has been saved.
	 */
	private void showInfoDialog(int code,String msg) {

		if( !this.isFinishing() && !getSupportFragmentManager().isDestroyed() ){
			infoDialog =
					InfoDialogFragment.newInstance(code,msg);
			
			FragmentManager fragmentManager = getSupportFragmentManager();
           FragmentTransaction fragmentTransaction =    fragmentManager.beginTransaction();
           fragmentTransaction.add(infoDialog, "INFO_DIALOG_TAG");
           fragmentTransaction.commitAllowingStateLoss();
                 
		}	    		
	}
	
	private void showInfoDialog2(String msg) {
		if( !this.isFinishing() && !getSupportFragmentManager().isDestroyed() ){
			infoDialog2 =InfoDialogFragment2.newInstance(msg);
			
			FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction =    fragmentManager.beginTransaction();
            fragmentTransaction.add(infoDialog2, "INFO_DIALOG_TAG");
            fragmentTransaction.commitAllowingStateLoss(); 
		}	    		
	}
	
	/**
	 * Called from InfoDialogFragment's OK button. With toLogin true it clears the login flag,
	 * cancels the session timer and restarts LoginActivity with "terminate"; in both cases this
	 * activity finishes.
	 */
	final void doPositiveClick(boolean toLogin) {

		if (infoDialog != null) {
			infoDialog.dismiss();
		}
		if(toLogin){
			Intent exitIntent = new Intent(this, LoginActivity.class);
			exitIntent.putExtra("terminate", true);
			exitIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			application.setLoginFlag(false);
			application.getSessionTimer().cancelSessionTimer();
			startActivity(exitIntent);
		}
		
		finish();
	}
	
	
	/**
	 * Called from InfoDialogFragment2; only closes the dialog.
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
	public void onInboxClicked() {
		Intent intent = new Intent(this, InboxActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onMoreClicked(View v) {
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		Log.d(TAG,"resultCode>>>>>"+resultCode );
		
		dismissProgressDialog();
		
		// All provisioning launches use request code 1, so any result for another code is ignored
		// here; the progress dialog has already been dismissed above.
		if (requestCode == PROVISIONING_REQUEST_CODE) {
			// On RESULT_OK the SP_RESULT string decides the stored state in onActivityResultOk,
			// except that a membership service returning "01" is skipped and the activity stays
			// open.
			if (resultCode == RESULT_OK) {
				Log.d(TAG,
						"AddServiceDetail>>>>OnActivityResult--:"
								+ data.getStringExtra(SP_RESULT));
				// The membership ProvisioningActivity returns "01" for a failed issue.
				if (!(spService.getServiceCategoryId().equals("MEMBERSHIP") && "01".equals(data.getStringExtra(SP_RESULT))))
					onActivityResultOk(data.getStringExtra(SP_RESULT));

			} else if (resultCode == RESULT_CANCELED) {
				// A cancel is acted on only for this one package: the server is told state "01",
				// and the service is then recorded locally as if "01" had been returned.
				if(spService.getAppPackageName().equals("cn.com.yunnfc.nfcaction")){
					WalletManager wm = application.getWalletManager();
		    		wm.synServiceStateOperation(spService.getServiceId(),
		    				 "01", new SynServiceStateOperationListener(){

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
									Log.e("notifyServer", "onFail     NFC tag : errorCode is "+errorCode + "  msg is : "+msg);
								}});
					onActivityResultOk("01");
				}
			}
			Log.d(TAG, "onActivityResult");
		}
	}

	/**
	 * Returns the service stored locally for serviceId, using the same second argument 11 as
	 * OtaRefreshTask; null means it is not stored, which is what shows the registration options.
	 */
	private SpService getServiceInfoFromLocal() {

		SPServiceManager spAppManager = ((WApplication) getApplication())
				.getSpServiceManager();
		return spAppManager.searchMySpApp(serviceId, 11);
	}

	/**
	 * Turns a provisioning result into a stored service. The pre-access row is removed first so
	 * the insert does not duplicate it. Mapping: "00" gives state 3, "01" gives 2 and "02" gives
	 * 16; any other string, such as "", keeps the current state and adds no result extra.
	 * Membership services always get state 16, are inserted and then updated, and open
	 * MainActivity with the membership success action. spService must be loaded before this is
	 * called.
	 */
	private void onActivityResultOk(String resultType) {
		Log.d(TAG,"Handle Result>>>>>>");
		
		// drop the pre-access record, then store the service with its new state
		
		if ( spService != null ) {
			if ( spService.getServiceSubscriptionState() == 20 ) {
				long rownum = application.getSpServiceManager().getDatabase().remove(spService);
				Log.d(TAG,"Remove PRE_ACCESS_STATUS rownum>>>>>"+rownum);
				}			
		}
		
		if ( spService.getServiceCategoryId().equals("MEMBERSHIP")) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.setAction("cn.sysavex.wallet.membership.success");
			intent.putExtra(PARAM_SERVICE_ID, spService.getServiceId());
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			//add service directly 
			Intent intent_home = new Intent();
			intent_home.setAction("applyAppletFromUP");
			sendBroadcast(intent_home);
			// For membership the result string is not checked; the service is always stored as
			// state 16.
			spService.setServiceSubscriptionState((short) 16);
			long rownum = application.getSpServiceManager().getDatabase().insert(spService);
			
			if(spService != null){
				String categoryName =  spService.getCategoryName();
				if(categoryName != null && categoryName.equals("TRANSIT")){
					long rownum_td = application.getSpServiceManager().getDatabase().insert(spService, transitDetail_);
					Log.d(TAG, "addNewService>> rownum_td:" + rownum_td);
				}
			}
			// The update follows the insert so that an existing row also takes the new state.
			int rows = application.getSpServiceManager().getDatabase().update(spService);
			Log.d(TAG, "addNewService>> rowNum:" + rownum);
			Log.d(TAG, "updateService>> rowNum:" + rows);
			startActivity(intent);
			finish();	
		} else {			
		Intent i = new Intent(this, MainActivity.class);
		i.setAction("cn.sysavex.wallet.sp_provision");
		i.putExtra(PARAM_SERVICE_ID, spService.getServiceId());
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Intent intent_home = new Intent();
		intent_home.putExtra(PARAM_SERVICE_ID, spService.getServiceId());
		
		// Example: "00" sets state 3 and puts "00" on both the MainActivity intent and the
		// "applyAppletFromUP" broadcast.
		if ( resultType.equals("00") ) {
			i.putExtra(PARAM_PROVISIONING_RESULT, "00" );
			intent_home.putExtra(PARAM_PROVISIONING_RESULT, "00" );
			spService.setServiceSubscriptionState((short) 3);
			Log.d(TAG,"PARAM_PROVISIONING_RESULT>>>>>00");
			
		} else if ( resultType.equals("01" )) {
			spService.setServiceSubscriptionState((short) 2);
			Log.d(TAG,"PARAM_PROVISIONING_RESULT>>>>>01");
			i.putExtra(PARAM_PROVISIONING_RESULT, "01" );
			intent_home.putExtra(PARAM_PROVISIONING_RESULT, "01" );
		} else if ( resultType.equals("02" )) {			
			spService.setServiceSubscriptionState((short) 16);
			Log.d(TAG,"PARAM_PROVISIONING_RESULT>>>>>02");
			i.putExtra(PARAM_PROVISIONING_RESULT, "02");
			intent_home.putExtra(PARAM_PROVISIONING_RESULT, "02");
		}
		
			// The insert uses whichever state the branch above set; transit details are inserted
			// only for the "TRANSIT" category.
			long rownum = application.getSpServiceManager().getDatabase().insert(spService);
			
			if(spService != null){
				String categoryName =  spService.getCategoryName();
				if(categoryName != null && categoryName.equals("TRANSIT")){
					long rownum_td = application.getSpServiceManager().getDatabase().insert(spService, transitDetail_);
					Log.d(TAG, "addNewService>> rownum_td:" + rownum_td);
				}
			}
			Log.d(TAG, "addNewService>> rowNum:" + rownum);
		
		// MainActivity is started with CLEAR_TOP | SINGLE_TOP, the home broadcast is sent, and
		// this screen finishes.
		startActivity(i);
		intent_home.setAction("applyAppletFromUP");
		sendBroadcast(intent_home);
		finish();
		}
		 
	}

	/**
	 * Asks the SP service manager for the service detail asynchronously; one listener callback
	 * runs, and every callback dismisses the progress dialog shown in onCreate.
	 */
	private void getServiceDetail() {
		SPServiceManager spAppManager = application.getSpServiceManager();
		spAppManager.getServiceDetail(serviceId, new AppStoreListener() {
			@Override
			public void onDetail(final SpService spApp, TransitDetail transitDetail) {
				// The service is stored before anything else, because the registration paths
				// called below read spService.
				spService = spApp;
				Log.e(TAG,"getServiceSubscriptionState is : "+spService.getServiceSubscriptionState() );
				transitDetail_ = transitDetail;
				// if intent from remaining discovery, directly request provisioning
				if(intentAction != null && intentAction.equals(RE_ISSUE_SERVICE)) {
					if(spService.getServiceAvailableYn().equals("Y")){
						onRegistrationClicked();
						dismissProgressDialog();
					}else{
						dismissProgressDialog();
						showInfoDialog(DEFAULT_ERROR_CODE,
								getString(R.string.changecard_reissue_fail));
					}	
				} 
				
				// A locally stored service shows the already-exists text; otherwise the
				// availability flag is checked first, then service states 3 and 4, and anything
				// else shows the generic not-available text.
				SpService localService = getServiceInfoFromLocal();
				if (localService == null) {
					if (spApp.getServiceAvailableYn()
							.equalsIgnoreCase("Y")) {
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
					// This one package gets a fixed button label instead of the layout's default
					// text.
					String str_pn = spService.getAppPackageName();
					if (str_pn != null) {
						if (str_pn.equals("cn.com.yunnfc.nfcaction")) {
							buttonServiceRegistration.setText("下载申请");
						}
					}
				}
				
				// The HTML description is Base64 encoded from UTF-8 bytes so that loadData with
				// the "base64" encoding shows non-ASCII text correctly.
				String data = spService.getServiceDesc2();
				String encodedData = null;
				try {
					encodedData = Base64.encodeToString(data.getBytes("UTF-8"), Base64.DEFAULT);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				webviewServiceDescription.loadData(encodedData, "text/html; charset=utf-8",
						"base64");
				
				callCenter.setText(spService.getCallCenterTel());

				// The placeholder drawable is shown until ImageLoader has fetched the detail
				// image; the tag holds the image URL.
				imageViewSpImage.setImageDrawable(getResources().getDrawable(
						R.drawable.no_card_big));
				imageViewSpImage.setTag(spService.getAppDetailImageUrl());
				getImageLoader().displayImage(
						spService.getAppDetailImageUrl(), imageViewSpImage);

				dismissProgressDialog();
				
				
			}

			@Override
			public void onList(Vector<SpService> apps) {

			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				dismissProgressDialog();
				
				// Server errors show their own code and message; the other failure callbacks use
				// code 0 with a fixed string.
				showInfoDialog(errorCode, errorMsg);
			}

			@Override
			public void onNoNetwork() {	
				dismissProgressDialog();
				
				showInfoDialog(DEFAULT_ERROR_CODE, getString(R.string.error_no_available_network));
			}

			@Override
			public void onNoResponse() {				
				dismissProgressDialog();
				
				showInfoDialog(DEFAULT_ERROR_CODE,
						getString(R.string.error_no_server_response));
			}

			@Override
			public void onNoAuthorized() {
				dismissProgressDialog();
				// Because of this message, InfoDialogFragment tags its OK button true, so pressing
				// it sends the user back to login.
				showInfoDialog(DEFAULT_ERROR_CODE,
						getString(R.string.error_no_authorized_connection));
			}

			@Override
			public void onSessionTimeOut() {
				dismissProgressDialog();
				
				showInfoDialog(DEFAULT_ERROR_CODE, getString(R.string.error_connect_timeout));
			}

			@Override
			public void onDetail(SpService spApp) {
				
			}

		});

	}

	private ImageLoader getImageLoader() {
		return imageLoader;
	}

	/**
	 * The three helpers below keep exactly one of the button, the not-available text and the
	 * already-exists text visible.
	 */
	private void setRegistrationVisible() {
		buttonServiceRegistration.setVisibility(View.VISIBLE);
		textviewServiceRegistrationNotAvailable.setVisibility(View.GONE);
		textviewServiceAlreadyExists.setVisibility(View.GONE);
	}

	private void setRegistrationInvisible(String text) {
		buttonServiceRegistration.setVisibility(View.GONE);
		textviewServiceRegistrationNotAvailable.setVisibility(View.VISIBLE);
		textviewServiceRegistrationNotAvailable.setText(text);
		textviewServiceAlreadyExists.setVisibility(View.GONE);
	}

	private void setServiceAlreadyExistsVisible() {
		buttonServiceRegistration.setVisibility(View.GONE);
		textviewServiceRegistrationNotAvailable.setVisibility(View.GONE);
		textviewServiceAlreadyExists.setVisibility(View.VISIBLE);
	}

	private  OtaResponseListener provisionOtaResponseListener = new OtaResponseListener(){
		@Override
		public void onChangedProvisioningStatus(String serviceid, int stepno) {
			Log.d(TAG,"OTAPROXY>>onChanged>>>>>>>"+ serviceid+ "arg1:"+ stepno);
			switch (stepno) {
			case 1:
				ProvisioningStatus = 1;
				break;
			case 2:
				ProvisioningStatus = 2;
				break;
			case 3:
				ProvisioningStatus = 2;
				break;
			default:
				break;
			}
		}

		@Override
		public void onReceivedMessage(String serviceid, int rtncode) {
			
			dismissProgressDialog();
			isProvisioning = false;
			switch (rtncode) {
			case 0:
				handleProvisionOtaResult(serviceid, 0);
				break;
			case -1:
				handleProvisionOtaResult(serviceid, -1);
				break;
			case -2:
				handleProvisionOtaResult(serviceid, -1);
				break;
			case -4:
				handleProvisionOtaResult(serviceid, -1);
				break;
			case -5:
				handleProvisionOtaResult(serviceid, -1);
				break;
			default:
				break;
			}
		}
	};
	    private static final int DIALOG_FLAG_OTA_PROVISION = 1;
    /**
     * Shared request code for every provisioning launch, checked in onActivityResult.
     */
    private final int PROVISIONING_REQUEST_CODE = 1;
	/**
	 * Values for currentDialgFlag that tell noticeTwoBtnDialogListener whether to download the SP
	 * app or execute it; the update flags come from Variables.
	 */
	private final int FLAG_OPTIONAL_DOWN_SP_APP = 101;
	private final int FLAG_OPTIONAL_EXCUTE_SP_APP = 102;
	private int currentDialgFlag = 0;
	/**
	 * Read by the one-button dialog listeners when OK is pressed and reset there; kill-process
	 * takes priority over finish.
	 */
	private boolean isNeedFinish = false;
	private boolean isNeedKillProcess = false;
	/**
	 * Set by excuteApp and read in onResume to decide whether to check the application's
	 * authenticate result.
	 */
	private boolean needCheckAuthenticateResult = false;
	private boolean flag_init_detail = false;
	private boolean isProvisioning = false;
	private int ProvisioningStatus = 0;
	/**
	 * These three are written by handler message 0 and consumed at the next onResume.
	 */
	private boolean isback = false;
	private String fromSDKResult = null;
	private String serviceID = null;
	private View.OnClickListener registrationClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Utils.isFastDoubleClick filters out rapid repeated taps, so one tap starts one
			// registration.
			if ( !Utils.isFastDoubleClick()) {
			onRegistrationClicked();
			}
		}};

		
		
		/**
		 * Both buttons of the add-plugin dialog only dismiss it.
		 */
		private NoticeDialogListener addPluginDialogTwoBtnDialogListener = new NoticeDialogListener(){
			@Override
			public void onPositiveClick() {
				if (addPluginNoticeTwoBtnDialog != null) {
					addPluginNoticeTwoBtnDialog.dismiss();
				}
			}

			@Override
			public void onNegativeClick() {
				if (addPluginNoticeTwoBtnDialog != null) {
					addPluginNoticeTwoBtnDialog.dismiss();
				}
			}
			
		};

	/**
	 * Shows the add-plugin notice; unlike the other show methods it checks only isFinishing.
	 */
	private void showAddPluginDialogTwoBtn() {
		if (!isFinishing()) {
			addPluginNoticeTwoBtnDialog = Dialogs.NoticeTwoBtnDialog.newInstance(getString(R.string.dialog_button_name_confirm),
					getString(R.string.dialog_button_name_remove), "", getString(R.string.dialog_content_8));
			addPluginNoticeTwoBtnDialog.setNoticeDialogListener(addPluginDialogTwoBtnDialogListener);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(addPluginNoticeTwoBtnDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

    /**
     * Chooses how to register. With registration needed and a device app in use, the app is
     * executed directly for provider type "12"; otherwise it is first checked for an upgrade, and
     * either the update dialog is shown or the app is executed. With registration needed but no
     * device app, a plugin activity is started for result. Without registration the service is
     * recorded at once as "01", which gives state 2.
     */
    private void onRegistrationClicked(){

    	 //如果不需要申请，则激活
    	if ( spService.getRegistrationNeedYn().equalsIgnoreCase("Y")) {
    	// 1 查找本地是否安装
    	// 2 是否需要升级
    		System.out.println(spService);
    	if ( spService != null && spService.getSpDeviceAppUseYn().equals("Y")) {
    		if ( spService.getServiceProviderType() != null && spService.getServiceProviderType().equals("12")) {
    			//联通系插件
    			excuteApp();
    			isApplyFromCU = true;
    			
    		} else {
    			//不一定是联通系
        		if ( isNeedUpgrade(spService.getAppPackageName(), spService
    					.getAppVersionName()) ) {
    			 
    			// 如果有新版本 后台下载。
    				showUpdateDialog(spService.getUpdateMandatoryYn(), spService.getAppversionDesc(),spService.getAppVersionName());
    				
    			} else {
        			excuteApp();
    			}
        		
    		}
    	} else {
    		// In-process plugin: membership uses the bundled ProvisioningActivity; other services
    		// load a class named after their package, e.g. package "a.b" gives
    		// "a.b.ProvisioningActivity".
    		Intent intent;
			try {
				if(spService.getServiceCategoryId().equals("MEMBERSHIP")){
					intent=new Intent(AddServiceDetailActivity.this,ProvisioningActivity.class);
				}
				else{
				Class<?> clazz = Class.forName(spService.getAppPackageName()+ ".ProvisioningActivity");
				 intent=new Intent(AddServiceDetailActivity.this,clazz);
				}
					
				intent.putExtra("AppID",spService.getServiceId());
				intent.putExtra("AID",spService.getAppletAid());
				
				intent.putExtra("ServiceVersion", spService.getServiceVersion());
				
				Log.d(TAG,"传递的AppID"+spService.getServiceId());
				Log.d(TAG,"传递的AID"+spService.getAppletAid());
				Log.d(TAG,"ServiceVersion"+spService.getServiceVersion());
			} catch (ClassNotFoundException e) {
				// A missing plugin class shows a dialog that only closes itself, and the method
				// returns without launching anything.
				showInfoDialog2(getString(R.string.can_not_find_plugin));
				e.printStackTrace();
				return;
			}
    		
    		Log.d(TAG,"executePlugIn>> start SP activity");
			// The result returns to onActivityResult with PROVISIONING_REQUEST_CODE.
			startActivityForResult(intent, PROVISIONING_REQUEST_CODE);
    	 
    	}
    	} else {
    		onActivityResultOk("01");  //不需要query查询，所有状态为2
    	}
   }
   
	
	/**
	 * The flag chooses mandatory or optional; confirm installs in both cases, while only the
	 * optional flag runs the installed version when the dialog is declined.
	 */
	private void  showUpdateDialog(String isMandatory, String desc, String appVersionName) {
		if (isMandatory.equals("Y")) {
			// update
					showNoticeUpdateDialog(getString(R.string.dialog_button_name_confirm),
							getString(R.string.dialog_button_name_remove),appVersionName,desc,Variables.FLAG_MANDATORY_UPDATE_PROVISION_APP);
							} else {
								// update
								showNoticeUpdateDialog(getString(R.string.dialog_button_name_confirm),
										getString(R.string.dialog_button_name_remove),appVersionName,desc,Variables.FLAG_OPTIONAL_UPDATE_PROVISION_APP);
		}
	}

	/**
	 * Launches the external SP app and records the service as pre-access state 20 so onResume can
	 * remove it if no result comes back. needCheckAuthenticateResult is set before the launch. If
	 * the app is not installed, the state is not set and a download dialog
	 * (FLAG_OPTIONAL_DOWN_SP_APP) is shown; if it is not registered, the flag is cleared, the
	 * stored row is removed and a dialog that leaves the activity open is shown.
	 */
	private void excuteApp() {
		needCheckAuthenticateResult = true;
		try {
			walletManager.executeApp(spService, ".ProvisioningActivity");
			spService.setServiceSubscriptionState((short) 20);
			Log.d(TAG, "SET PRE_ACCESS_STATUS>>>>>" + spService.getServiceSubscriptionState());
			application.getSpServiceManager().getDatabase().insert(spService);
			if (spService != null) {
				String categoryName = spService.getCategoryName();
				if (categoryName != null && categoryName.equals("TRANSIT")) {
					long rownum_td = application.getSpServiceManager().getDatabase().insert(spService, transitDetail_);
					Log.d(TAG, "addNewService>> rownum_td:" + rownum_td);
				}
			}
		} catch (SpNotInstalledException e) {
			showNoticeTwoBtnDialog(getString(R.string.dialog_button_name_confirm),
					getString(R.string.dialog_button_name_remove), "", getString(R.string.dialog_content_3),
					FLAG_OPTIONAL_DOWN_SP_APP);
			e.printStackTrace();
		} catch (SpNotRegisteredException e) {
			needCheckAuthenticateResult = false;
			application.getSpServiceManager().getDatabase().remove(spService);
			showNoticeOneBtnDialog(getString(R.string.can_not_find_plugin), false, false);
			e.printStackTrace();
		}
	}

	/**
	 * Starts an explicit component made of the package name plus activityName, passing the service
	 * id and applet AID; ActivityNotFoundException is rethrown as SpNotInstalledException.
	 */
	private void executeAppAddService(SpService spApp, Bundle param, String activityName)
			throws SpNotInstalledException, SpNotRegisteredException {
		try {
			Intent intent = new Intent();
			ComponentName componentName = new ComponentName(spApp.getAppPackageName(),
					spApp.getAppPackageName() + activityName);
			intent.setComponent(componentName);
			intent.putExtra("AppID", spApp.getServiceId());
			intent.putExtra("AID", spApp.getAppletAid());
			Log.d(TAG, "传递的AppID" + spApp.getServiceId());
			Log.d(TAG, "传递的AID" + spApp.getAppletAid());
			startActivityForResult(intent, PROVISIONING_REQUEST_CODE);
			Log.d(TAG, "executeApp>> start SP activity");
		} catch (ActivityNotFoundException e) {
			throw new SpNotInstalledException();
		}
	}

	/**
	 * Requests download and install of the SP app; the outcome comes back as broadcasts to
	 * receiver, which dismisses this progress dialog. A disk that is not ready shows a dialog
	 * whose OK finishes the activity.
	 */
	private void InstallUpdateApp() {
		try {
			showProgressDialog(this, getString(R.string.progress_downloading));
			walletManager.requestInstallUpdateApp(this, spService.getAppDownloadUrl(), serviceId);
		} catch (DiskNotReadyException e) {
			dismissProgressDialog();
			showNoticeOneBtnDialog(getString(R.string.no_sdkard), true, false);
			e.printStackTrace();
		}
	}

	@Override
	public LayoutInflater getInflater() {
		// Used by both info dialog fragments to inflate their layout.
		return application.getInflater();
	}

	private void showNoticeUpdateDialog(String btn1, String btn2, String title, String content, int flag) {
		if (!isFinishing() && !getSupportFragmentManager().isDestroyed()) {
			// currentDialgFlag is recorded before the dialog is added so the shared listener knows
			// what confirm means; the update dialog uses the same listener as the two-button
			// dialog.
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
			// These flags are stored for noticeDialogListener and applied when OK is pressed.
			isNeedFinish = isFinish;
			isNeedKillProcess = isKillProcess;
			noticeOneBtnDialog = Dialogs.NoticeOneBtnDialog.newInstance(getString(R.string.dialog_button_name_confirm),
					"", msg);
			noticeOneBtnDialog.setNoticeDialogListener(noticeDialogListener);
			noticeOneBtnDialog.setCancelable(false);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(noticeOneBtnDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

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

	/**
	 * Shown after a successful install; its listener opens the newly installed app on OK.
	 */
	private void showNoticeOpenPlusOneBtnDialog(String msg, boolean isFinish, boolean isKillProcess) {
		if (!isFinishing()) {
			isNeedFinish = isFinish;
			isNeedKillProcess = isKillProcess;
			noticeOneBtnDialog = Dialogs.NoticeOneBtnDialog.newInstance(getString(R.string.dialog_button_name_confirm),
					"", msg);
			noticeOneBtnDialog.setNoticeDialogListener(noticeOpenPlusDialogListener);
			noticeOneBtnDialog.setCancelable(false);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(noticeOneBtnDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}
   	
   /**
    * Shared by the two-button and update dialogs; both instances are dismissed because either one
    * may be the dialog on screen.
    */
   private NoticeDialogListener noticeTwoBtnDialogListener = new NoticeDialogListener(){

		@Override
		public void onPositiveClick() {
			if (noticeTwoBtnDialog != null) {
				noticeTwoBtnDialog.dismiss();
			}
			if(noticeUpdateDialog != null){
				noticeUpdateDialog.dismiss();
			}
			switch(currentDialgFlag){
			// Confirm on the download dialog and on either update dialog starts InstallUpdateApp.
			case FLAG_OPTIONAL_DOWN_SP_APP: {
					InstallUpdateApp();
				break;
			}
		
				// For this one package an implicit action is started for result; any other package
				// goes through excuteApp.
				case FLAG_OPTIONAL_EXCUTE_SP_APP: {
				if(spService != null) {
					if(spService.getAppPackageName().equals("cn.com.yunnfc.nfcaction")){
		    		      Intent nfcIntent = new Intent("action.com.yunnfc.nfcaction");
		    		      startActivityForResult(nfcIntent, PROVISIONING_REQUEST_CODE);
		    		      Log.e("AddServiceDetailActivity","startActivity4Result.......!!!!!!1");
					    } else {
							excuteApp();
						}
				}
			break;
			}
			case Variables.FLAG_MANDATORY_UPDATE_PROVISION_APP: {
				InstallUpdateApp();
				break;
			}
			case Variables.FLAG_OPTIONAL_UPDATE_PROVISION_APP:  {
				InstallUpdateApp();
				break;
			}
			}
		}

		@Override
		public void onNegativeClick() {
			if (noticeTwoBtnDialog != null) {
				noticeTwoBtnDialog.dismiss();
			}
			if(noticeUpdateDialog != null){
				noticeUpdateDialog.dismiss();
			}
			switch(currentDialgFlag){
			// Declining the download removes the stored service row; the returned row count is not
			// used.
			case FLAG_OPTIONAL_DOWN_SP_APP: {
				// delete services from database
				long result = application.getSpServiceManager().getDatabase().remove(spService);
				
				} break;
			// For this one package, declining records the service through onActivityResultOk(""),
			// which matches no result branch and so keeps the current state.
			case FLAG_OPTIONAL_EXCUTE_SP_APP: 
				if(spService != null) {
					if(spService.getAppPackageName().equals("cn.com.yunnfc.nfcaction")){
						onActivityResultOk("");
					} 
				} 
			    break;
			// Declining an optional update runs the installed version; declining a mandatory
			// update only closes the dialog.
			case Variables.FLAG_OPTIONAL_UPDATE_PROVISION_APP: {
				excuteApp();
				break;
			}
			
			}
		}
   };

   
   
	/**
	 * OK kills the process, finishes the activity, or only closes the dialog, depending on the
	 * flags set by showNoticeOneBtnDialog.
	 */
	private NoticeDialogListener noticeDialogListener = new NoticeDialogListener(){

			@Override
			public void onPositiveClick() {
					if (noticeOneBtnDialog != null) {
						noticeOneBtnDialog.dismiss();
					}
					if(isNeedKillProcess){
						isNeedKillProcess = false;
						android.os.Process.killProcess(android.os.Process.myPid());
					}else{
						if(isNeedFinish){
							isNeedFinish = false;
							finish();
						}
					}				
			}

			@Override
			public void onNegativeClick() {
					
			}};
			
		/**
		 * Same flag handling as noticeDialogListener, then the installed app is opened: this one
		 * package by its implicit action, others through excuteApp.
		 */
		private NoticeDialogListener noticeOpenPlusDialogListener = new NoticeDialogListener(){

			@Override
			public void onPositiveClick() {								
				if (noticeOneBtnDialog != null) {
					noticeOneBtnDialog.dismiss();
				}
				if(isNeedKillProcess){
					isNeedKillProcess = false;
					android.os.Process.killProcess(android.os.Process.myPid());
				}else{
					if(isNeedFinish){
						isNeedFinish = false;
						finish();
					}
					// open plus
					if(spService != null) {
						if(spService.getAppPackageName().equals("cn.com.yunnfc.nfcaction")){
			    		      Intent nfcIntent = new Intent("action.com.yunnfc.nfcaction");
			    		      startActivityForResult(nfcIntent, PROVISIONING_REQUEST_CODE);
			    		      Log.e("AddServiceDetailActivity","noticeOpenPlusDialogListener>>>");
			    		      Log.e("AddServiceDetailActivity","startActivity4Result.......!!!!!!1");
					       } else 
							excuteApp();
							
					}
				}

					
			}

			@Override
			public void onNegativeClick() {
					
			}};
		   
		/**
		 * Install broadcasts are acted on only when their package name or service id matches
		 * spService. When spService is null or nothing matches, only the auth-accept action is
		 * handled: it sends the home broadcast, opens MainActivity and finishes.
		 */
		BroadcastReceiver receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String actionName = intent.getAction();
				String packageName = intent
						.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_PACKACE_NAME");
				String serviceId = intent
						.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_APP_ID");

				Log.d("AddServiceDetailActivity","actionName>>>>>>>>>>>>" + actionName+ ">>packageName>>>>>>>>>>>>"
								+ packageName);
				
				if (spService != null && ((packageName != null && packageName.equals(spService
						.getAppPackageName()))
						|| (serviceId != null && serviceId.equals(spService
								.getServiceId())))) {

					// A successful install offers to open the app; any other result, including a
					// missing one, shows a failure dialog that finishes the activity.
					if (actionName.equals("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION")) {
						String result = intent
								.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT");
						if (result != null
								&& result.equals("success")) {
							Log.d("AddServiceDetailActivity","receiver>>>>success");
							dismissProgressDialog();
							showNoticeOpenPlusOneBtnDialog(
									getString(R.string.dialog_content_5), false, false);

						} else {
							dismissProgressDialog();
							showNoticeOneBtnDialog(
									getString(R.string.dialog_content_4), true, false);
						}
					} else if (actionName.equals("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION")) {
						String result = intent
								.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT");
						dismissProgressDialog();
						
						if (result != null
								&& result.equals("fail")) {
							showNoticeOneBtnDialog(
									getString(R.string.dialog_content_4), true, false);
						}
					}
				} else {
					if ( actionName != null && actionName.equals("cn.sysavex.wallet.client.framework.UNIONPAY_AUTH_ACCEPT") ) {
						dismissProgressDialog();
						Intent intent_home = new Intent();
						intent_home.setAction("applyAppletFromUP");
						sendBroadcast(intent_home);
						
						Intent mainIntent = new Intent(AddServiceDetailActivity.this, MainActivity.class);
						mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(mainIntent);
					
						AddServiceDetailActivity.this.finish();
					}
				}
			}

		};

	@Override
	public void onRefreshClicked(View v) {	
	}
	
	/**
	 * Takes params {serviceId, result as a string}. In the background a result of 0 marks the
	 * stored service as state 16, and the inbox is synced in every case. onPostExecute then
	 * activates spService when the result was 0.
	 */
	private class OtaRefreshTask extends AsyncTask<String, String, Integer> {
        private SyncDataListener syncDataListener = new SyncDataListener(){

			@Override
			public void onFinishedSync() {
				dismissProgressDialog();		
			}

			@Override
			public void onNoNetwork() {
				dismissProgressDialog();
			}

			@Override
			public void onNoResponse() {
				dismissProgressDialog();
				
			}

			@Override
			public void onNoAuthorized() {
				dismissProgressDialog();	
				
			}

			@Override
			public void onSessionTimeOut() {
				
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
        @Override
        protected Integer doInBackground(String... params) {
            String serviceId = params[0];
            // Example: handleProvisionOtaResult("S1", -1) passes "-1", which parses back to -1, so
            // the state update and activation are skipped.
            int otaResult = Integer.parseInt(params[1]);
            if (otaResult == 0) {
                SpService app =
            			 application.getSpServiceManager().searchMySpApp(serviceId, 11);
                app.setServiceSubscriptionState((short) 16);
                int index = application.getSpServiceManager().updateAppletState(app);
                Log.d(TAG,"OtaRefreshTask>>update>result>>>>>>>>"+index);
                
            }
            // sync inbox
            walletManager.syncInbox(syncDataListener);
            return otaResult;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (result == 0) {
                 // Activates the activity's spService, not the service looked up from params[0].
                 activateService(spService);
            }
        }
    }
	
	    /**
	     * AsyncTask takes String parameters, so the int result is passed as text.
	     */
	    private void handleProvisionOtaResult(String serviceId,  int otaResult) {
            String[] param = new String[] { serviceId, otaResult + "" };
            OtaRefreshTask otaRefreshTask = new OtaRefreshTask();
            otaRefreshTask.execute(param);
    }
	    
		/**
		 * Asks the CRS manager to activate the service; success only logs, while failure sets
		 * state 255 and saves it through updateAppletState.
		 */
		private void activateService(final SpService spService){
			 
			Log.d(TAG,"activateService>>>>>");
			CRSManager crsManager = application.getSEManager().getCrsManager();
			crsManager.activate(new CRSResultCallback(){

				@Override
				public void onSuccess() {
					Log.d(TAG,"activateService onSuccess>>>>>");
				}

				@Override
				public void onFail(Object info) {
					Log.d(TAG,"activateService onFail>>>>>");
					
					spService.setServiceSubscriptionState((short) 255);
				    application.getSpServiceManager().updateAppletState(spService);
				}}, spService);
		}
		
		// define handler
		Handler asd_handler = new Handler(){ 
			@Override 
			public void handleMessage(Message msg) { 
				super.handleMessage(msg);
				
				// Message 0 marks a return from the SDK and stores its result and service id for
				// the next onResume; message 4 restarts registration; other codes are ignored.
				switch(msg.what){
				case 0:
					isback = true;
					
					Bundle b = msg.getData();
					if(b != null){
						fromSDKResult = b.getString("result");
						serviceID = b.getString("serviceId");
						
						Log.e(TAG,"is back show : "+fromSDKResult +" , " + serviceID);
					}
					break;
				case 4:
					onRegistrationClicked();
					break;
				}
			} 
		}; 
	
	@Override
	public void onRegionClicked(View v) {
		
	}
	/**
	 * Only a result equal to "true", ignoring case, acts. The service is stored as state 3,
	 * inserted with its transit detail if any, then updated, before the home broadcast and
	 * MainActivity with the applet-success action. Any other value does nothing.
	 */
	@Override
	public void applyAppletResult(String aid, String appVersion, String result) { //Boolean 转成String
		boolean result_b = false;
		if(result.equalsIgnoreCase("true")) {
			result_b = true;
		}else if(result.equalsIgnoreCase("false")){
			result_b = false;
		}
		
		
		Log.d(TAG,">>>>>>>>>>>>>>applyAppletResult >>>>> : " + result_b);
		 if ( result_b ) {     
			 //   insert service to mobile phone
			  if(spService != null){
				  spService.setServiceSubscriptionState((short) 3);
	              long rominsert = application.getSpServiceManager().getDatabase().insert(spService);  
					
	              if(spService != null){
	      			String categoryName =  spService.getCategoryName();
	      			if(categoryName != null && categoryName.equals("TRANSIT")){
	      				long rownum_td = application.getSpServiceManager().getDatabase().insert(spService, transitDetail_);
	      				Log.d(TAG, "addNewService>> rownum_td:" + rownum_td);
	      			}
	      		}
	              
	              long romupdate = application.getSpServiceManager().getDatabase().update(spService);
	              
	              Log.e(TAG, "applyAppletResult : rominsert is : "+rominsert);
	              Log.e(TAG, "applyAppletResult : romupdate is : "+romupdate);
			  }

            Intent intent_home = new Intent();
            intent_home.setAction("applyAppletFromUP");
            sendBroadcast(intent_home);
            
      		Intent intent = new Intent(AddServiceDetailActivity.this, MainActivity.class);
			intent.setAction("cn.sysavex.wallet.unionpay.apply.applet.success");
    			 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
           	 	startActivity(intent);
           	 	finish();
            
		 }
	}
	/**
	 * The delete and download callbacks of the TSM interface do nothing here.
	 */
	@Override
	public void deleteAppletResult(String aid, String appVersion, String result) {
		
	}
	@Override
	public void downloadAppletProgress(String aid, String appVersion,
			int progress) {
		
	}
	@Override
	public void downloadAppletResult(String aid, String appVersion,
			String result) {
		
		
	}
		  
	
	/**
	 * A failed connection is not reported on this screen.
	 */
	@Override
	public void onServiceConnectFailed() {
	}
		 
		 
		 
	/**
	 * Once the TSM service connects, the applet is requested with spService's AID; the outcome
	 * arrives in applyAppletResult. A RemoteException is only logged.
	 */
	@Override
	public void onServiceConnected() {
			
		String appletAid = spService.getAppletAid();
		String appletVersion = spService.getAppVersion();
		Log.e(TAG,"onServiceConnected AddServiceDetailActivity................seven:  aid : "+appletAid+" , appletVersion : "+appletVersion);
		// a fixed applet version is requested, not the one from getAppVersion()
		appletVersion = "01.00.00";
		// After the assignment above the version is never empty, so in practice only a null or
		// empty AID skips the request.
		if(appletAid != null && !appletAid.equals("") && appletVersion != null && !appletVersion.equals("")){
			try {
				application.getUptsmService().applyApplet(appletAid, appletVersion);
			} catch (RemoteException e) {
				Log.e(TAG,"onServiceConnected is error msg is : "+e.getMessage());
				e.printStackTrace();
			}
		}
			
			
			
	}
	@Override
	public void onServiceDisconnected() {
			     
	}
}
