/*
 * Runs a membership service through one of two flows: issuing it from the apply button, or
 * deleting it when the activity is launched with the delete action. Issuing first asks the wallet
 * manager whether the membership exists. If it exists, authentication starts at once. If not, an
 * OTA deploy runs on a background thread, and its result passes through OtaRefreshTask, which
 * activates the applet and then authenticates. Deleting starts once, on the first resume, with a
 * cancellation check and then authentication. A successful authentication leads to updateRecord,
 * and the outcome appears in one-button notices whose listeners read the shared flags
 * isNeedFinish, isNeedLogin and isNeedKillProcess to decide whether to finish, return a result or
 * open SIM configuration.
 */
package cn.sysavex.wallet.home.sp.membership;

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
import cn.sysavex.wallet.login.MainActivity;

import com.zenrevan.cortsm.otaproxy.OtaProxy;
import com.zenrevan.cortsm.otaproxy.OtaResponseListener;

import java.util.Map;

public class ProvisioningActivity extends BaseActivity implements TitleBarView.OnTitleBarEventListener{
	private static final String TAG = "ProvisioningActivity";
	/**
	 * Applet ID passed to crsManager.activateApp once an OTA deploy has reported success.
	 */
	public static final String MEMBERSHIP_AID = "F0000000000191452F02130100000081";
	/**
	 * Service ID handed to OtaProxy.excute as the deploy target when the membership is not yet
	 * present.
	 */
	private static String MEMBERSHIP_APP_ID = "110010000003";
	String	aid  = "A00000015143525300";	
	private Button applyBtn;
	private TextView name;
	private TextView phoneNumber;
	private TextView IDtype;
	private TextView IDNumber;
	private WalletManager walletManager;
	private WApplication app;
	private CRSManager crsManager;
	private SpAppGateWay spGw;
	private TitleBarView titleBarView;
	private Dialogs.NoticeWMAOneBtnDialog noticeOneBtnDialog;
	/**
	 * Set from the isFinish argument each time a notice is shown, and cleared by the notice
	 * listener when it acts on it.
	 */
	private boolean isNeedFinish = false;
	/**
	 * Decides whether confirming a finishing notice first opens the SIM configuration screen. It
	 * is set by the network and auth callbacks before they show their notice.
	 */
	private boolean isNeedLogin = false;
	/**
	 * Set only by showSENoticeOneBtnDialog. When true, confirming the SE notice kills the process
	 * instead of just finishing.
	 */
	private boolean isNeedKillProcess = false;
	private Map<String, String> infoMap;
	private String desc = "";	
	private boolean isProvisioning = false;
	/**
	 * Holds the last OTA provisioning status: status 1 is stored as 1, statuses 2 and 3 are both
	 * stored as 2, and any other status leaves the previous value.
	 */
	private int ProvisioningStatus = 0;
	private SPServiceManager spServiceManager;
	/**
	 * Action of the launching intent. Many branches compare it with the delete action string to
	 * choose delete behaviour over issue behaviour.
	 */
	private String currentAction = null;
	/**
	 * Keeps the delete flow to one start per activity instance, even though onResume runs again
	 * after every pause.
	 */
	private boolean isDeleteStarted = false;
	/**
	 * recordNum and cardNumber come from intent extras and are passed unchanged to
	 * checkMembershipCancel and doMembershipUpdate. Either is null when its extra is absent.
	 */
	private String recordNum = null;
	private String cardNumber = null;
	private LayoutInflater myInflater;
	private String serviceVersion;
	private cn.sysavex.wallet.dialog.Dialogs.NoticeOneBtnDialog noticeSEOneBtnDialog;
	/**
	 * Taken from the "AppID" extra and used by the cancellation check, the record update and,
	 * after a successful delete, deleteSpservice.
	 */
	private String appId;
	/**
	 * One progress dialog is shared by every flow, and showProgressDialog makes a new one only
	 * when none is showing.
	 */
	protected Dialog mProgressDialog;
	private TextView mProText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);	
		application.addActivity(ProvisioningActivity.this);
		setContentView(R.layout.com_sp_membership_provisioning);
		Log.d(TAG, "onCreate>>>>>>>>>");
		// The inflater is set on every onCreate and handed to the notice dialog
		// factory.
		myInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The managers must be fetched before init runs, because init reads the user's basic info
		// through walletManager.
		app = (WApplication)getApplication();
		spGw = app.getNetworkManager().getSpAppGateWay();
        walletManager = app.getWalletManager();
        crsManager = app.getSEManager().getCrsManager();
        spServiceManager = app.getSpServiceManager();
        titleBarView = (TitleBarView)findViewById(R.id.titlebar_view);
   	    titleBarView.setTitle(getString(R.string.com_sp_membership_provision_activity_title));
        titleBarView.showBack(true);
        titleBarView.setEventListener(this);
   	    // The extras are read once here. Later steps use these fields, not the current intent.
   	    Intent intent = getIntent();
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
		// This runs on every resume, but the delete flow starts only on the first one.
		// showProgressDialog ignores the call while a dialog is already showing.
		if (currentAction != null) {
			if (currentAction.equals("cn_sysavex_wallet_home_servicedetail_DELETE_ACTION")) {
    			// In the delete flow the title is switched to the delete title, replacing the
    			// provisioning title set in onCreate.
    			titleBarView.setTitle(getString(R.string.com_sp_membership_delete_activity_title));
    			if (!isDeleteStarted) {
    				isDeleteStarted = true;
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
		// Only the stored intent is replaced. currentAction and the extras read in onCreate keep
		// their first values, so the flow chosen at creation stays.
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
		// Unregisters the OTA response listener registered in onMembershipState before the
		// activity goes away.
		OtaProxy.setListener(null);
		super.onDestroy();
	}

	@Override
	public void onBackClicked() {
		finish();
	}

    /**
     * Starts the issue flow. The progress shown here stays up until one of the later callbacks
     * dismisses it.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Log.d(TAG, "apply btn clicked>>>>");
			showProgressDialog(ProvisioningActivity.this, getString(R.string.com_sp_membership_loding));
			walletManager.provisioningMembership(membershipStateListener);		
		}
	};
    /**
     * General notice handler. If isNeedFinish is false, confirming only closes the dialog and the
     * user stays. Otherwise it opens SIM configuration when isNeedLogin is set, then returns
     * result "01" and finishes.
     */
    private NoticeOneBtnDialogListener noticeDialogListener = new NoticeOneBtnDialogListener() {
		
		@Override
		public void onPositiveClick() {
			if(noticeOneBtnDialog!=null)
				noticeOneBtnDialog.dismiss();
			if(isNeedFinish)
			{
				if(isNeedLogin)
				{
					isNeedLogin = false;
					skipConfigureSimActivity(ProvisioningActivity.this);
				}
				isNeedFinish = false;
				Intent intent = new Intent();	
				intent.putExtra("result","01");//fail
    			setResult(RESULT_OK, intent);
    			finish();
			}
		}
	};
	
	/**
	 * Behaves the same as noticeDialogListener but is attached only to the notice that reports a
	 * refused cancellation.
	 */
	private NoticeOneBtnDialogListener noticeMembershipDeletionListener = new NoticeOneBtnDialogListener() {
		@Override
		public void onPositiveClick() {
			if(noticeOneBtnDialog!=null)
				noticeOneBtnDialog.dismiss();
			
			if(isNeedFinish)
			{
				if(isNeedLogin)
				{
					isNeedLogin = false;
					skipConfigureSimActivity(ProvisioningActivity.this);
				}
				isNeedFinish = false;
				Intent intent = new Intent();	
				intent.putExtra("result","01");//fail
    			setResult(RESULT_OK, intent);				
    			finish();
			}
		}
	};
	
	/**
	 * In the delete flow it broadcasts "applyAppletFromUP", removes the local service entry for
	 * appId and goes back to MainActivity. Otherwise it returns result "00" to the caller.
	 */
	private NoticeOneBtnDialogListener noticeSuccessIssueDialogListener = new NoticeOneBtnDialogListener() {
		
		@Override
		public void onPositiveClick() {
			if(noticeOneBtnDialog!=null)
				noticeOneBtnDialog.dismiss();
			if(isNeedFinish)
			{
				if (currentAction != null && currentAction.equals("cn_sysavex_wallet_home_servicedetail_DELETE_ACTION")) {
					isNeedFinish = false;
					Intent intent_home = new Intent();
					intent_home.setAction("applyAppletFromUP");
					sendBroadcast(intent_home);
					Intent intent1 = new Intent(ProvisioningActivity.this, MainActivity.class);
					intent1.setAction("cn.sysavex.wallet.membership.delete.success");
					// CLEAR_TOP with SINGLE_TOP reuses the existing MainActivity and removes the
					// activities above it, so this screen does not stay in the back stack.
					intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP); 
	    			spServiceManager.deleteSpservice(appId);
	    			startActivity(intent1);
	    			finish();
					
				} else {
					isNeedFinish = false;
					Intent intent = new Intent();	
					intent.putExtra("result","00");//success
	    			setResult(RESULT_OK, intent);
	    			finish();
	    			
				}		
			}
		}
	};
	
	/**
	 * Same handling as the issue-success listener. showNoticeOneBtnDialog attaches it to the
	 * delete-success notice and, in the delete flow, to the auth-failure notice. That failure
	 * notice passes isFinish false, so confirming it only dismisses the dialog.
	 */
	private NoticeOneBtnDialogListener noticeSuccessDeleteDialogListener = new NoticeOneBtnDialogListener() {
		
		@Override
		public void onPositiveClick() {
			if(noticeOneBtnDialog!=null)
				noticeOneBtnDialog.dismiss();		
			if(isNeedFinish)
			{
				if (currentAction != null && currentAction.equals("cn_sysavex_wallet_home_servicedetail_DELETE_ACTION")) {
					isNeedFinish = false;
					Intent intent_home = new Intent();
					intent_home.setAction("applyAppletFromUP");
					sendBroadcast(intent_home);
					Intent intent1 = new Intent(ProvisioningActivity.this, MainActivity.class);
					intent1.setAction("cn.sysavex.wallet.membership.delete.success");
					intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP); 
	    			spServiceManager.deleteSpservice(appId);
	    			startActivity(intent1);
	    			finish();
					
				} else {
					isNeedFinish = false;
					Intent intent = new Intent();	
					intent.putExtra("result","00");//success
	    			setResult(RESULT_OK, intent);
	    			finish();
	    			
				}
			}
		}
	};
	
	private MembershipStateListener membershipStateListener = new MembershipStateListener() {
		
		@Override
		public void  onMembershipState(boolean membershipStatus) {
			// Result of walletManager.provisioningMembership, which the apply button calls.
			if(membershipStatus){
				// membership already present: go straight to authentication
				membershipAuthenticate();				
			} else {
				// membership not present: deploy it over the air first
				OtaProxy.setListener(provisionOtaResponseListener);   
				// The OTA listener is registered before the thread starts. The result arrives
				// through onReceivedMessage, not through this call.
				new Thread(new Runnable() {
					@Override
					public void run() {
						OtaProxy.excute(ProvisioningActivity.this, "DeployService", "", MEMBERSHIP_APP_ID, serviceVersion, "0", null, "https://ota.wallet.example:8643/ota/service/seram");					
					}
				}).start();				
			}
		}

		@Override
		public void onNoSE() {				
			// Both flags are true, and the SE listener gives the process kill priority over
			// finishing, so confirming this notice kills the process.
			showSENoticeOneBtnDialog(getString(R.string.get_mobileId_fail),true, true);	
		}

		@Override
		public void onMembershipLocked() {
			showSENoticeOneBtnDialog(getString(R.string.wma_locked),true, true);				
		}
		
	};
	
    private NoticeDialogListener noticeSEDialogListener = new NoticeDialogListener() {
		
		@Override
		public void onPositiveClick() {
			if(noticeSEOneBtnDialog!=null)
				noticeSEOneBtnDialog.dismiss();
			// The kill check comes before the finish check, so a notice with both flags set never
			// reaches the plain finish.
			if(isNeedKillProcess)
			{
				isNeedKillProcess = false;
				android.os.Process.killProcess(android.os.Process.myPid());
			}else if(isNeedFinish)
			{
				isNeedFinish = false;
				finish();
			}
		}
		
		@Override
		public void onNegativeClick() {
			
		}
	};
	
    private OtaResponseListener provisionOtaResponseListener = new OtaResponseListener() {

		@Override
		public void onChangedProvisioningStatus(String serviceId, int status) {
			// Only ProvisioningStatus is updated here. Progress and the next steps depend on
			// onReceivedMessage alone.
			Log.d(TAG,"OTAPROXY>>onChanged>>>>>>>" + serviceId+"arg1:" + status);
			switch (status) {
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
		public void onReceivedMessage(String serviceId, int resultCode) {
			Log.d(TAG,"OTAPROXY>>onReceivedMessage>>>>>>>" + serviceId+"arg1:" + resultCode);
			// The progress is dismissed for every result code. Codes not listed in the switch,
			// such as -3, therefore just clear the progress and start nothing further.
			dismissProgressDialog();
			isProvisioning = false;
			// 0 means the OTA deployment completed; the listed negative codes are failures
			switch (resultCode) {
			// The failure codes -5, -4, -2 and -1 all collapse to -1, so OtaRefreshTask only ever
			// receives 0 or -1.
			case -5:
				handleProvisionOtaResult(serviceId, -1);
				break;
			case -4:
				handleProvisionOtaResult(serviceId, -1);
				break;
			case -2:
				handleProvisionOtaResult(serviceId, -1);
				break;
			case -1:
				handleProvisionOtaResult(serviceId, -1);
				break;
			case 0:
				handleProvisionOtaResult(serviceId, 0);
				break;
			default:
				break;
			}

		}

	};
	
	/*handle the OTA result for provisioning*/
    private void handleProvisionOtaResult(String serviceId, int otaResult){
		// AsyncTask here takes String parameters, so the code travels as text and doInBackground
		// parses it back, for example "0" gives 0.
		String[] param = {serviceId,String.valueOf(otaResult)};
		OtaRefreshTask otaRefreshTask  = new OtaRefreshTask();
		otaRefreshTask.execute(param);
	}
	
    /**
     * remote app installation result  
     * */
    private class OtaRefreshTask extends AsyncTask<String, String, Integer>{
    	
		@Override
		protected Integer doInBackground(String... params) {
			String serviceId = params[0];
			int otaResult = Integer.parseInt(params[1]);
			if(otaResult == 0){
				// The sync reports through syncDataListener, separately from the authentication
				// that onPostExecute starts.
				walletManager.syncInbox(syncDataListener);
			}
							
			return otaResult;
		}
	
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The boxed result is unboxed for the comparison. The 0 from a successful deploy
			// selects the activate-and-authenticate branch.
			if(result == 0){
				crsManager.activateApp(MEMBERSHIP_AID);
				membershipAuthenticate();
			}else{
				// isFinish is false, so after a failed deploy the user stays on this screen and
				// can tap apply again.
				showNoticeOneBtnDialog(getString(R.string.membership_provision_fail), false);
				dismissProgressDialog();
			}
		}
    
    }
    
    /**
     * Handles the result of the inbox sync started after a successful deploy. Each callback
     * dismisses the progress, and isNeedLogin decides whether a later confirm opens SIM
     * configuration.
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
		// An unauthorized session skips the notice and goes straight to SIM configuration before
		// finishing.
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
		public void onFailed(int errCode, String msg) {
			dismissProgressDialog();			
		}
	};
	
	/**
	 * Result of the mobile authentication used by both flows. Only onAuthSuccess leaves the
	 * progress up, because updateRecord follows.
	 */
	private AuthListener membershipAuthListener = new AuthListener() {

		@Override
		public void onSessionTimeOut() {
			dismissProgressDialog();			
			isNeedLogin = true;
			showNoticeOneBtnDialog(getString(R.string.error_connect_timeout), true);
		}

		@Override
		public void onNoResponse() {
			dismissProgressDialog();			
			isNeedLogin = true;
			// isFinish is false, so confirming only dismisses the notice. isNeedLogin stays true
			// for a later notice that does finish.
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
			dismissProgressDialog();			
			isNeedLogin = true;
			skipConfigureSimActivity(ProvisioningActivity.this);
			finish();
		}

		@Override
		public void onAuthSuccess() {
			//update membership status with membership issue success/fail
			updateRecord();			
		}

		@Override
		public void onAuthFail() {
			Log.d(TAG, "Membership Authentication Fail"); 			
			dismissProgressDialog();
			// In the delete flow this message text makes showNoticeOneBtnDialog attach the
			// delete-success listener. It still has no effect on confirm, because isFinish is
			// false.
			showNoticeOneBtnDialog(getString(R.string.membership_auth_fail), false);			
		}			
	};	
	
	/**
	 * Result of doMembershipUpdate. Success and failure pick different notice texts, and
	 * showNoticeOneBtnDialog uses those texts to choose the confirm listener.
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
			// A failed delete finishes with result "01" on confirm. A failed issue leaves the user
			// on the screen.
			if (currentAction != null && currentAction.equals("cn_sysavex_wallet_home_servicedetail_DELETE_ACTION")) {
				showNoticeOneBtnDialog(getString(R.string.membership_delete_fail), true);
			} else {
				showNoticeOneBtnDialog(getString(R.string.membership_issue_fail), false);
			}			
		}

		@Override
		public void onUpdateSuccess() {
			Log.d(TAG, "Membership issue Success");		
			dismissProgressDialog();
			if (currentAction != null && currentAction.equals("cn_sysavex_wallet_home_servicedetail_DELETE_ACTION")) {
				// This text matches the delete-success resource, which routes confirmation to
				// noticeSuccessDeleteDialogListener and its return to MainActivity.
				showNoticeOneBtnDialog(getString(R.string.membership_delete_success), true);
				
			} else {
				showNoticeOneBtnDialog(getString(R.string.membership_issue_success), true);
			}								
		}			
	};	
	
	/**
	 * Result of the cancellation check that starts the delete flow. Only onDeletionOK continues,
	 * to authentication and then updateRecord with "01".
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
		public void onDeletionNotOK(int errorCode, String errorMsg) {
	        Log.d(TAG, "Membership Cancel not allowed");      
	        dismissProgressDialog();
	        // The server message is followed by the error-code labels and the numeric code, for
	        // example errorMsg + label + 5 + closing label.
	        showNoticeMembershipDeletionDialog(errorMsg+getString(R.string.fail_error_code)+errorCode+getString(R.string.fail_error_code_2), true);
            
		}

		@Override
		public void onDeletionNotOK() {
	        Log.d(TAG, "Membership deletion Fail");    
	        dismissProgressDialog();
	        showNoticeOneBtnDialog(getString(R.string.membership_delete_fail), true);
		}			
	};
	
	private void init(){
		applyBtn = (Button) findViewById(R.id.apply);
		applyBtn.setOnClickListener(onClickListener);
		name = (TextView) findViewById(R.id.membership_name);
		phoneNumber = (TextView) findViewById(R.id.membership_phone);
		IDtype = (TextView) findViewById(R.id.membership_type);
		IDNumber = (TextView) findViewById(R.id.membership_number);
		// The map is read for the keys Name, PhoneNO, IDType and IDValue. A key with no mapping is
		// concatenated as the text "null".
		infoMap = walletManager.getUserBasicInfo("");
		name.setText(getString(R.string.com_sp_membership_name) +":"+ infoMap.get("Name"));
		phoneNumber.setText(getString(R.string.com_sp_membership_phoneNumber)+":"+ infoMap.get("PhoneNO"));
		// "02" is shown with the ID-card label, and any other value (or none) as unknown.
		if ("02".equals(infoMap.get("IDType"))) {
			IDtype.setText(getString(R.string.com_sp_membership_type) + ":"+"身份证");
		} else {
			IDtype.setText(getString(R.string.com_sp_membership_type) + ":"+"未知");				
		}		
		IDNumber.setText(getString(R.string.com_sp_membership_idNumber) +":"+ infoMap.get("IDValue"));
	}

    /**
     * The guard stops fragment transactions once the activity is finishing or its fragment manager
     * is destroyed. The confirm listener is chosen by matching the message text against string
     * resources, so changing those texts changes the behaviour.
     */
    private void showNoticeOneBtnDialog(String msg,boolean isFinish)
	{
		if(!isFinishing() && !getSupportFragmentManager().isDestroyed())
		{
			isNeedFinish = isFinish;
			noticeOneBtnDialog = Dialogs.NoticeWMAOneBtnDialog.newInstance(getString(R.string.com_sp_membership_dialog_button_name_confirm), "",msg,myInflater);
			if (msg.equals(getString(R.string.membership_issue_success))) {
				noticeOneBtnDialog.setNoticeDialogListener(noticeSuccessIssueDialogListener);
			} else if (msg.equals(getString(R.string.membership_delete_success))) {
				noticeOneBtnDialog.setNoticeDialogListener(noticeSuccessDeleteDialogListener);
			} else if (currentAction != null && msg.equals(getString(R.string.membership_auth_fail)) && currentAction.equals("cn_sysavex_wallet_home_servicedetail_DELETE_ACTION")) {
				noticeOneBtnDialog.setNoticeDialogListener(noticeSuccessDeleteDialogListener);
			} else {
				noticeOneBtnDialog.setNoticeDialogListener(noticeDialogListener);
			}
			noticeOneBtnDialog.setCancelable(false);
			FragmentManager fragmentManager =getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			// commitAllowingStateLoss lets the dialog be added from asynchronous callbacks even
			// after the activity state has been saved. All three notice helpers share the same
			// tag.
			fragmentTransaction.add(noticeOneBtnDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}
    private void showNoticeMembershipDeletionDialog(String msg,boolean isFinish)
	{
		if(!isFinishing() && !getSupportFragmentManager().isDestroyed())
		{
			isNeedFinish = isFinish;
			noticeOneBtnDialog = Dialogs.NoticeWMAOneBtnDialog.newInstance(getString(R.string.com_sp_membership_dialog_button_name_confirm), "",msg,myInflater);
			noticeOneBtnDialog.setNoticeDialogListener(noticeMembershipDeletionListener);
			noticeOneBtnDialog.setCancelable(false);
			FragmentManager fragmentManager =getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(noticeOneBtnDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

    /**
     * Returns early while a progress dialog is already showing, so repeated calls keep the first
     * message. setCancelable(false) keeps the back key from closing it.
     */
    @Override
    public synchronized void showProgressDialog(Context context, String message) {
        if (mProgressDialog != null && mProgressDialog.isShowing()){
			return;
		}
        mProgressDialog = new Dialog(ProvisioningActivity.this, R.style.theme_dialog_alert);
        View view = View.inflate(getApplicationContext(), R.layout.com_sp_membership_progressdialog_item, null);
        mProText = (TextView) view.findViewById(R.id.pro_text);
        mProText.setText(message);
        mProgressDialog.setContentView(view);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Does nothing when no dialog is showing, so several callbacks in one flow can each call it.
     */
    @Override
    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
            
	private void membershipAuthenticate() {
		walletManager.checkMobileAuthForMembership(membershipAuthListener);	
	}
	private void membershipDeletionRequest() {
		walletManager.checkMembershipCancel(appId, cardNumber, deletionListener);
	}
	private void updateRecord() {
		/**
		 * Reports the membership state change:
		 * "01" for deletion, "00" for issue,
		 * with the applet ID, record number and card number.
		 * */
		if (currentAction != null && currentAction.equals("cn_sysavex_wallet_home_servicedetail_DELETE_ACTION")) {
			// deleteResult turns false only when doMembershipUpdate throws straight away.
			// Otherwise the progress is dismissed here, and membershipUpdateListener shows the
			// delete outcome later.
			boolean deleteResult = true;
			try {
				walletManager.doMembershipUpdate("01", appId, recordNum, cardNumber, membershipUpdateListener);
			} catch (Exception e) {
				e.printStackTrace();
				deleteResult = false;
			}
			
			if (deleteResult) {
				Log.d(TAG, "Membership delete Success");				       
				dismissProgressDialog();
			} else {
				Log.d(TAG, "Membership delete Fail");				
				dismissProgressDialog();
				showNoticeOneBtnDialog(getString(R.string.membership_delete_fail), true);
			}	
			
		} else {
			// In the issue flow the progress stays up until membershipUpdateListener reports back.
			walletManager.doMembershipUpdate("00", appId, recordNum, cardNumber, membershipUpdateListener);		
		}

    }
    /**
     * Reached only from onResume, behind the isDeleteStarted guard.
     */
    private void doDeleteMembership(){
		membershipDeletionRequest();
	}
    
	/**
	 * Uses the plain notice dialog, which takes no inflater. It sets both the finish and the kill
	 * flag that noticeSEDialogListener reads.
	 */
	private void showSENoticeOneBtnDialog(String msg,boolean isFinish, boolean isKillProcess)
	{
		if(!isFinishing() && !getSupportFragmentManager().isDestroyed())
		{
			isNeedFinish = isFinish;
			isNeedKillProcess = isKillProcess;
			noticeSEOneBtnDialog = cn.sysavex.wallet.dialog.Dialogs.NoticeOneBtnDialog.newInstance(getString(R.string.dialog_button_name_confirm),"",msg);
			noticeSEOneBtnDialog.setNoticeDialogListener(noticeSEDialogListener);
			noticeSEOneBtnDialog.setCancelable(false);
			FragmentManager fragmentManager =getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(noticeSEOneBtnDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}
}
