/*
 * Drives the SIM setup screen from account activation through login, secure-element provisioning,
 * mobile authorization and data sync, then opens MainActivity. onCreate shows the formatted
 * customer number and model-support banner, starts periodic location updates and calls configSIM.
 * Each listener starts the next asynchronous wallet call: login, then provisioningWma, then either
 * checkMobileAuth directly or an OTA deploy on a background thread followed by a mobile-ID read,
 * then syncData. Failure callbacks route through skipFailActivity. The province code read from
 * location is shared state consumed only when sync starts.
 */
package cn.sysavex.wallet.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sysavex.wallet.BaseActivity;
import cn.sysavex.wallet.R;
import cn.sysavex.wallet.SysavexApplication;
import cn.sysavex.wallet.client.framework.api.AuthListener;
import cn.sysavex.wallet.client.framework.api.LoginListener;
import cn.sysavex.wallet.client.framework.api.SEManager;
import cn.sysavex.wallet.client.framework.api.SyncDataListener;
import cn.sysavex.wallet.client.framework.api.WalletManager;
import cn.sysavex.wallet.client.framework.api.WmaStateListener;
import cn.sysavex.wallet.client.framework.api.WoAccountActivationListener;
import cn.sysavex.wallet.dialog.Dialogs;
import cn.sysavex.wallet.dialog.NoticeDialogListener;
import cn.sysavex.wallet.util.Utils;
import cn.sysavex.wallet.util.Variables;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zenrevan.cortsm.otaproxy.OtaProxy;
import com.zenrevan.cortsm.otaproxy.OtaResponseListener;
import com.zenrevan.wallet.core.se.SException;

public class ConfigureSIMActivity extends BaseActivity {
	private static final String TAG ="ConfigureSIMActivity";
	private static final String PAY_PWD_STRING = "sjqb";

	private WalletManager walletManager;
	
	private TextView sim_phonenumber;
	private LinearLayout phonemodelmatching_false_linear;
	private LinearLayout phonemodelmatching_true_linear;
	
	/**
	 * Taken from the launching intent's customerId extra; ChangeFormat calls length() on it, so
	 * the intent must carry this extra.
	 */
	private String customerId = "";
	private String customerIdExistYN = "";

	/**
	 * Written by LocationListenner; stays null until the first location callback, and syncData
	 * receives whatever value is present when authorization succeeds.
	 */
	private String provinceCd;

	/**
	 * Parallel arrays from resources: the name at index i maps to the code at index i, so
	 * getProvinceCode needs them to be the same length.
	 */
	private String[] provinceCodeArray;
	private String[] provinceNameArray;
	//百度定位
	public  LocationClient mLocationClient = null;
	public  LocationListenner listener = new LocationListenner();

	/**
	 * Read by the one-button dialog's confirm handler to choose between finishing the activity and
	 * killing the process.
	 */
	private boolean isNeedFinish = false;
	private boolean isNeedKillProcess = false;
	public static final String CUSTOMER_ID = "customerId";
	public static final String CUSTOMERINFOEXISTYN = "customerInfoExistYN";
	private final int FLAG_PROVISION_WMA_FAIL = 3;
	/**
	 * Put in Message.arg1 so the handler knows to run checkMobileAuth.
	 */
	private final int LOGIN = 1;

	/**
	 * Encoded default password passed to every login call in this class.
	 */
	String encodePwd = Utils.encode("111111");

	private Dialogs.NoticeOneBtnDialog noticeOneBtnDialog;
	private Dialogs.NoticeTwoBtnDialog noticeTwoBtnDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_configuresim);
		walletManager = application.getWalletManager();
		application.addActivity(this);
		customerId = getIntent().getStringExtra("customerId");
		
		sim_phonenumber = (TextView) findViewById(R.id.sim_phonenumber);
		sim_phonenumber.setText(ChangeFormat(customerId));

		phonemodelmatching_false_linear = (LinearLayout)findViewById(R.id.phonemodelmatching_false_linear);
		phonemodelmatching_true_linear = (LinearLayout)findViewById(R.id.phonemodelmatching_true_linear);

		// When the support flag is null, neither banner's visibility is changed, so both keep
		// their layout defaults.
		if(application.getSupportModelYn()!=null){
			if(application.getSupportModelYn().trim().equals("Y")){
				phonemodelmatching_true_linear.setVisibility(View.VISIBLE);
				phonemodelmatching_false_linear.setVisibility(View.GONE);
			}else{
				phonemodelmatching_false_linear.setVisibility(View.VISIBLE);
				phonemodelmatching_true_linear.setVisibility(View.GONE);
			}
		}


		// The listener and options are set before start(), so the first result already uses them.
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(listener);
		setLocationOption();
		mLocationClient.start();
		provinceCodeArray = getResources().getStringArray(R.array.province_code);
		provinceNameArray = getResources()
				.getStringArray(R.array.province_name);
		configSIM();
	}
	//配置SIM卡方法
	public void configSIM(){
		//wallet和支付密码已经在服务器上存在
		if(application.getWalletStatus()!=null&&(application.getWalletStatus().equals("21001")||application.getWalletStatus().equals("21005"))){
			// Either of these two status codes means the wallet already exists on the server, so
			// login runs directly; a null or any other status goes through activation first.
			walletManager.login(customerId,encodePwd, loginListener);
		}else{//wallet不存在 去激活
			// Activation's onSuccess makes the same login call, so both paths end in
			// loginListener.
			moveToActivation();
		}
	}
	/**
	 * 跳转到激活页面
	 */
	private void moveToActivation() {
		Utils.encode("111111" + PAY_PWD_STRING);
		
		// A null flag from the application is sent as "N".
		if(application.getCustomerInfoExistYN() != null){
			customerIdExistYN = application.getCustomerInfoExistYN();
		} else {
			customerIdExistYN = "N";
		}

		walletManager.activateWoAccount(customerId, customerIdExistYN, new WoAccountActivationListener() {
			
			@Override
			public void onSessionTimeOut() {
				// A session timeout only hides the progress dialog and leaves the user on this
				// screen.
				dismissProgressDialog();
			}
			
			@Override
			public void onNoResponse() {
				dismissProgressDialog();
				skipFailActivity(getString(R.string.error_no_server_response));	
			}
			
			@Override
			public void onNoNetwork() {
				dismissProgressDialog();
				skipFailActivity(getString(R.string.error_no_available_network));				
			}
			
			@Override
			public void onNoAuthorized() {
				dismissProgressDialog();
				skipFailActivity(getString(R.string.error_no_authorized_connection));
				
			}
			
			@Override
			public void onSuccess() {
				walletManager.login(customerId, encodePwd, loginListener);
			}
			
			@Override
			public void onFail(int errorCode, String failMsg) {
				dismissProgressDialog();
				// This one code is shown with a fixed message and the displayed code 1015 instead
				// of the raw value; any other code shows the server message followed by its
				// number.
				if(errorCode==10510003){
					skipFailActivity("激活失败，请您拨打客服热线10188咨询处理 "+getString(R.string.fail_error_code)+"1015"+getString(R.string.fail_error_code_2));
				} else {
					skipFailActivity(failMsg + getString(R.string.fail_error_code) + errorCode + getString(R.string.fail_error_code_2));
				}
			}
			
		});
	}
	/**
	 * Every callback except onNoSE checks isFinishing, so a late result after the activity is
	 * closing does nothing.
	 */
	private LoginListener loginListener = new LoginListener() {


		@Override
		public void onLoginFail(int errorcode,String erroMsg) {
			if(!isFinishing()){
				dismissProgressDialog();
				if(errorcode==10510003){
					skipFailActivity("系统繁忙，请稍后再试 "+getString(R.string.fail_error_code)+"1015"+getString(R.string.fail_error_code_2));
				} else {
					skipFailActivity(erroMsg+getString(R.string.fail_error_code)+errorcode+getString(R.string.fail_error_code_2));
				}
			}
		}

		@Override
		public void onFinished() {
			if(!isFinishing()){
			// Login succeeded; the next step is WMA provisioning.
			walletManager.provisioningWma(wmaStateListener);}
		}

		@Override
		public void onActivationNeeded() {
			if(!isFinishing()){
			// Restarts activation with an empty customer id and flag "N", replacing this screen.
			Intent intent = new Intent(ConfigureSIMActivity.this, WoActivationActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("customerId", "");
			intent.putExtra("customerInfoExistYN", "N");
			startActivity(intent);
			finish();}
		}

		@Override
		public void onNoNetwork() {
			if(!isFinishing()){
			dismissProgressDialog();
			skipFailActivity(getString(R.string.error_no_available_network));}
		}

		@Override
		public void onNoResponse() {
			if(!isFinishing()){
			dismissProgressDialog();
			skipFailActivity(getString(R.string.error_no_server_response));}
		}

		@Override
		public void onNoAuthorized() {
			if(!isFinishing()){
			dismissProgressDialog();
			skipFailActivity(getString(R.string.error_no_authorized_connection));}
		}

		@Override
		public void onSessionTimeOut() {
			if(!isFinishing()){
				dismissProgressDialog();
			}
		}

		@Override
		public void onNoSE() {
			skipFailActivity(getString(R.string.new_get_mobileId_fail));
		}
	};

	//SE开通预授权
	private WmaStateListener wmaStateListener = new WmaStateListener() {

		@Override
		public void onWmaState(boolean wmaStatus) {
			// True goes straight to mobile authorization; false starts the OTA deploy, whose
			// result re-enters the chain through otaResponseListener.
			if(wmaStatus) {
				walletManager.checkMobileAuth(authListener);
			} else {
				callOtaProxy();
			}
		}

		@Override
		public void onNoSE() {
			skipFailActivity(getString(R.string.new_modle_error_fail));
		}

		@Override
		public void onWmaLocked() {
			skipFailActivity(getString(R.string.new_wma_locked));
		}

	};
	private AuthListener authListener =  new AuthListener() {
		
		@Override
		public void onNoNetwork() {
			dismissProgressDialog();
			skipFailActivity(getString(R.string.error_no_available_network));			
		}
		
		@Override
		public void onNoResponse() {
			dismissProgressDialog();
			skipFailActivity(getString(R.string.error_no_server_response));
		}
		
		@Override
		public void onNoAuthorized() {
			dismissProgressDialog();
			skipFailActivity(getString(R.string.error_no_authorized_connection));
			
		}

		@Override
		public void onSessionTimeOut() {
			dismissProgressDialog();
		}

		@Override
		public void onAuthFail() {
			dismissProgressDialog();

			skipFailActivity(getString(R.string.new_auth_fail));
		}

		@Override
		public void onAuthSuccess() {
			// A code of "00" is sent to syncData as null; null also passes through if no location
			// has arrived yet.
			if (provinceCd!=null&&provinceCd.equals("00")) {
				provinceCd = null;
			}
			walletManager.syncData(provinceCd, syncDataListener);
		}
	};
	private SyncDataListener syncDataListener = new SyncDataListener() {
		
		@Override
		public void onSessionTimeOut() {
			dismissProgressDialog();
		}
		
		@Override
		public void onNoResponse() {
			dismissProgressDialog();
			skipFailActivity(getString(R.string.error_no_server_response));			
		}
		
		@Override
		public void onNoNetwork() {
			dismissProgressDialog();
			skipFailActivity(getString(R.string.error_no_available_network));			
		}
		
		@Override
		public void onNoAuthorized() {
			dismissProgressDialog();
			skipFailActivity(getString(R.string.error_no_authorized_connection));
			
		}
		
		@Override
		public void onNoSE() {
			dismissProgressDialog();
			skipFailActivity(getString(R.string.no_usim));
		}
		
		@Override
		public void onFinishedSync() {
			// HOMESTATE false is the opposite of the true value that skipFailActivity sends with
			// an error message.
			Intent intent = new Intent(ConfigureSIMActivity.this, MainActivity.class);
    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		intent.putExtra("HOMESTATE", false);
    		finish();
    		startActivity(intent);
    		dismissProgressDialog();		
		}

		@Override
		public void onFailed(int errorCode, String errorMsg) {
			dismissProgressDialog();
			skipFailActivity(errorMsg+ getString(R.string.fail_error_code) + errorCode+ getString(R.string.fail_error_code_2));
		}
	};
	
	private OtaResponseListener otaResponseListener =  new OtaResponseListener() {
		
		@Override
		public void onReceivedMessage(String message, int resultCode) {
			dismissProgressDialog();
			// Codes -1, -2 and -4 share the network message and -5 has its own; 0 continues to the
			// mobile-ID read; 1 shows the ACF-update notice; any other code, such as -3, only
			// dismisses the progress dialog and leaves the screen as it is.
			switch (resultCode) {
			case -5:
				skipFailActivity(getString(R.string.new_pro_wma_fail_not_se_open));
				break;
			case -4:
				skipFailActivity(getString(R.string.new_pro_wma_fail_network));
				break;
			case -2:
				skipFailActivity(getString(R.string.new_pro_wma_fail_network));
				break;
			case -1:
				skipFailActivity(getString(R.string.new_pro_wma_fail_network));
				break;
			case 0:
				handleWmaProvisionResult(0);
				break;
			case 1:
				handleWmaProvisionResult(Variables.OTAPROXY_ACF_UPDATE_SUCCESS);
				break;
			default:
				break;
			}

		}
		
		@Override
		public void onChangedProvisioningStatus(String status, int resultCode) {
			
		}
	};

	/**
	 * Created with the activity on the main thread, so checkMobileAuth posted from
	 * handleWmaProvisionResult runs on that thread's looper.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case LOGIN:
				walletManager.checkMobileAuth(authListener);
				break;
			default:
				break;
			}
		}
	};
	private void showNoticeOneBtnDialog(String msg, boolean isFinish,
			boolean isKillProcess) {
		isNeedFinish = true;
		isNeedKillProcess = isKillProcess;

		// Committed allowing state loss so the dialog can still be added after the activity has
		// saved its state; it is not cancelable, so the confirm button is the only way out.
		noticeOneBtnDialog = Dialogs.NoticeOneBtnDialog.newInstance(
				getString(R.string.dialog_button_name_confirm), "", msg);
		noticeOneBtnDialog.setNoticeDialogListener(noticeOneBtnDialogListener);
		noticeOneBtnDialog.setCancelable(false);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.add(noticeOneBtnDialog, "INFO_DIALOG_TAG");
		fragmentTransaction.commitAllowingStateLoss();
	}
	

	private NoticeDialogListener noticeOneBtnDialogListener = new NoticeDialogListener() {

		@Override
		public void onPositiveClick() {
			if (noticeOneBtnDialog != null) {
				noticeOneBtnDialog.dismiss();
			}
			if (isNeedFinish) {
				if (isNeedKillProcess) {
					// Ends the whole process instead of finishing only this activity.
					android.os.Process.killProcess(android.os.Process.myPid());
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
	 * The listener is set before the thread starts, so the result callback is already in place;
	 * the deploy call runs off the main thread.
	 */
	private void callOtaProxy() {
		OtaProxy.setListener(otaResponseListener);
		new Thread(new Runnable() {

			@Override
			public void run() {
				String service_url = "https://ota.wallet.example:8643/ota/service/seram";
				OtaProxy.excute(ConfigureSIMActivity.this, "DeployService", "",
						"110010000001", "1", "0", null, service_url);
			}
		}).start();

	}

	private void handleWmaProvisionResult(int provisionResult) {
		// The ACF-update code shows a notice whose confirm finishes the activity; 0 reads the
		// mobile ID from the SE; any other value does nothing.
		if (provisionResult == Variables.OTAPROXY_ACF_UPDATE_SUCCESS) {
			showNoticeOneBtnDialog(getString(R.string.update_acf_success), true, false);
		} else if (provisionResult == 0) {
			SEManager seManager = application.getSEManager();
			String mobileId = null;
			// If getMobileId throws, mobileId stays null and the check below sends the user to the
			// failure screen.
			try {
				mobileId = seManager.getMobileId();
				application.setMobileId(mobileId);
				Log.d(TAG,"getMobileId>>>>>>>application.mobileId :: "+application.getMobileId());
			} catch (SException see) {
				see.printStackTrace();
				int errCode = see.getInformation().errCode;
			}catch (Exception e) {
				e.printStackTrace();
				if("not allowed access to specified AID".equals(e.getMessage()) || "Connection refused !!!".equals(e.getMessage())){
				}else if("Applet with the defined aid does not exist in the SE".equals(e.getMessage())){
				}
			}
			Log.d(TAG,"getMobileId>>>>>>>mobileId :: "+mobileId);
			if (mobileId == null) {
				skipFailActivity(getString(R.string.new_get_mobileId_fail));
			}else{
				// Posted through the handler, not called directly, so authorization starts on the
				// main thread.
				Message msMessage = handler.obtainMessage();
				msMessage.arg1 = LOGIN;
				handler.sendMessage(msMessage);
			}

		} 
	}
	private String getProvinceCode(String provinceName) {
		// Linear scan by name; an unmatched name, including the empty string from a location
		// without a province, returns the first code.
		for (int i = 0; i < provinceCodeArray.length; i++) {
			if (provinceName.equals(provinceNameArray[i])) {
				return provinceCodeArray[i];
			}
		}
		return provinceCodeArray[0];
	}
	public class LocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Until a province arrives the listener stays registered and provinceCd falls back to
			// the first code on each update; the first named province unregisters it and fixes the
			// code. The two suffix characters are stripped so the name matches the resource list.
			String province = location.getProvince();
			Log.d(TAG, "LocationCity is>>>>>>>" + province);
			String newProvince = "";
			if (null != province) {
				mLocationClient.unRegisterLocationListener(listener);
				newProvince = province.replace("市", "").replace("省", "");
			}
			provinceCd = getProvinceCode(newProvince);
		}
	}
	private void showNoticeTwoBtnDialog(String btn1,String btn2,String title, String content, int flag) {
		if(!isFinishing()){
			noticeTwoBtnDialog = Dialogs.NoticeTwoBtnDialog.newInstance(btn1, btn2,title, content);
		noticeTwoBtnDialog.setNoticeDialogListener(noticeTwoBtnDialogListener);
		noticeTwoBtnDialog.setCancelable(false);

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.add(noticeTwoBtnDialog, "INFO_DIALOG_TAG");
		fragmentTransaction.commitAllowingStateLoss();}
	}
	private NoticeDialogListener noticeTwoBtnDialogListener = new NoticeDialogListener() {
	
		@Override
		public void onPositiveClick() {
			if (noticeTwoBtnDialog != null) {
				noticeTwoBtnDialog.dismiss();
			}
				// Confirm retries the OTA deploy under a progress dialog; cancel just finishes the
				// activity.
				showProgressDialog(ConfigureSIMActivity.this,
						getString(R.string.provisioning_wma));
				callOtaProxy();
		}
	
		@Override
		public void onNegativeClick() {
			if (noticeTwoBtnDialog != null) {
				noticeTwoBtnDialog.dismiss();
			}
			
			finish();
		}
	};

	private void setLocationOption(){
		//百度定位
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
		option.setCoorType("bd09ll");//可选，默认gcj02，设置返回的定位结果坐标系
		option.setScanSpan(5000);//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
		option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
		option.setNeedDeviceDirect(true);//可选，设置是否需要设备方向结果
		option.setOpenGps(true);//可选，默认false,设置是否使用gps
		mLocationClient.setLocOption(option);
	}

	/**
	 * Only 11-character input is split, as 3-4-4 with two spaces between groups: "12345678901"
	 * becomes "123  4567  8901". Any other length returns an empty string.
	 */
	public String ChangeFormat(String pN){
		String newPN="";
		if(pN.length()==11){
			newPN=pN.substring(0, 3)+"  "+pN.substring(3, 7)+"  "+pN.substring(7, pN.length());
		}
		return newPN;
	}

	/**
	 * Stores the message in the application, then replaces this screen with MainActivity in its
	 * error state.
	 */
	public void skipFailActivity(String msg){
		application.setError_msg(msg);
		Intent i = new Intent(this, MainActivity.class);
		i.putExtra("HOMESTATE", true);
		startActivity(i);
		finish();
	}
	
	/**
	 * Back never just pops this activity; it always goes through SysavexApplication.exit().
	 */
	@Override
	public void onBackPressed() {
		SysavexApplication.exit();
	}

	@Override
	protected void onDestroy() {
		// Unregistering and stopping keeps location callbacks from reaching a destroyed activity.
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(listener);
			mLocationClient.stop();
		}
		super.onDestroy();
	}
}
