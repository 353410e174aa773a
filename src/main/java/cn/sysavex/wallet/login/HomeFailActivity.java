/*
 * Shows the stored start-up error and runs the chain that leads to SIM configuration.
 * checkPreCondition calls checkNfc, which stops when there is no NFC adapter. Otherwise, on KitKat
 * and later, it asks to make CuOffHostApduService the default payment service, then calls
 * preConditionStart. When that completes, launcherListener runs checkWalletUpdate. Each update
 * outcome except failures starts a background thread that looks up the customer id by ICCID and
 * then opens ConfigureSIMActivity or ManualInputPhoneNumberActivity. Failures at any step are
 * shown through skipFailActivity dialogs, and phoneLookupFailed carries the lookup outcome from
 * getPhoneNumberFromWebServer to the worker threads.
 */
package cn.sysavex.wallet.login;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.nfc.cardemulation.CardEmulation;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.sysavex.wallet.BaseActivity;
import cn.sysavex.wallet.R;
import cn.sysavex.wallet.client.framework.api.LauncherListener;
import cn.sysavex.wallet.client.framework.api.WalletManager;
import cn.sysavex.wallet.client.framework.api.WalletUpdateListener;
import cn.sysavex.wallet.client.framework.api.http.WalletGateWay;
import cn.sysavex.wallet.client.framework.api.http.model.RequestCustomerIdbyMobileUIDRq;
import cn.sysavex.wallet.client.framework.api.http.model.RequestCustomerIdbyMobileUIDRs;
import cn.sysavex.wallet.client.framework.util.DeviceInfo;
import cn.sysavex.wallet.client.framework.util.Util;
import cn.sysavex.wallet.home.sp.experience.AddExperienceServiceActivity;
import cn.sysavex.wallet.service.CuOffHostApduService;
import cn.sysavex.wallet.view.LinearGradientTextView;

import com.zenrevan.wallet.core.http.exception.NoAuthorizedException;
import com.zenrevan.wallet.core.http.exception.NoNetworkException;
import com.zenrevan.wallet.core.http.exception.NoResponseException;
import com.zenrevan.wallet.core.http.exception.ResNotOKException;
import com.unicom.wopay.base.dialog.MyAlertDialog;
import com.unicom.wopay.main.MyApplication;

public class HomeFailActivity extends BaseActivity {
	private static final String TAG = "HomeFailActivity";
	private TextView text_error;
	private Button activated_again;
	/**
	 * Set to true by checkNfc when the device has no NFC adapter; in that case preConditionStart
	 * is not called.
	 */
	private boolean isNeedFinish = false;
	private LinearGradientTextView lineargradent_tv;
	private WalletManager walletManager;
	/**
	 * Written by the update worker threads with the result of the ICCID lookup.
	 */
	private String phoneNum;
	/**
	 * Reset at the start of every lookup and set on each failure path; the worker threads read it
	 * right after the lookup returns to decide whether to navigate.
	 */
	private boolean phoneLookupFailed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dl_homefail);
		walletManager = application.getWalletManager();
		text_error = (TextView) findViewById(R.id.text_error);
		
		// Only a non-null, non-empty application error replaces the text from the layout.
		if (application.getError_msg() != null && !application.getError_msg().equals("")) {
			text_error.setText(application.getError_msg());
		}
		
		activated_again = (Button) findViewById(R.id.activated_again);
		// The button is hidden but still shares ButtonOnclick with the gradient text view; both
		// open AddExperienceServiceActivity whichever view was clicked.
		activated_again.setVisibility(View.GONE);
		activated_again.setOnClickListener(new ButtonOnclick());
		
		/* 体验专区 */
		lineargradent_tv = (LinearGradientTextView) findViewById(R.id.lineargradent_tv);
		lineargradent_tv.setOnClickListener(new ButtonOnclick());

	}

	
	class ButtonOnclick implements View.OnClickListener {
		 @Override
		 public void onClick(View v) {
			 /* 体验专区 */
			 Intent intent = new Intent(HomeFailActivity.this, AddExperienceServiceActivity.class);
			 startActivity(intent);
		 }
		
	}
	
	/**
	 * Blocks on a network call, which is why the update callbacks run it on a new thread. It
	 * returns the customer id when the result code is 0 and the id is non-empty, and also saves
	 * that id to the "userinfo" preferences and MyApplication. It returns null with
	 * phoneLookupFailed false when code 0 carries no id, and null with phoneLookupFailed true on
	 * any failure, after handing the listener call to Util.makeLooperThread.
	 */
	public String getPhoneNumberFromWebServer(final LauncherListener l) {

    	final String iccid = new DeviceInfo(this).getICCID();
		RequestCustomerIdbyMobileUIDRq cmsreq = new RequestCustomerIdbyMobileUIDRq(
				iccid, "ICCID");
		WalletGateWay gateway = application.getNetworkManager()
				.getWalletGateWay();
		RequestCustomerIdbyMobileUIDRs res;
		String phoneNum = null;
		phoneLookupFailed = false;

		try {
			res = gateway.requestCustomerIdbyMobileUID(cmsreq);
			Log.d(TAG, ">>> RequestCustomerIdbyMobileUID >>>> RS >>>>>>>>>>> : " + res.getWalletStatus());
			// Success means a non-null wallet status and a result code of 0; any other code takes
			// the failure branch.
			if (res != null && res.getWalletStatus() != null
					&& res.getResult().getCode() == 0) {

				if(res.getCustomerId()!=null && !res.getCustomerId().equals("")){
					phoneNum=res.getCustomerId();
					SharedPreferences userInfo =  HomeFailActivity.this.getSharedPreferences("userinfo", HomeFailActivity.MODE_PRIVATE);
					SharedPreferences.Editor editor = userInfo.edit();
					editor.putString("simphonenumber", phoneNum);
					// commit writes synchronously, which is acceptable here because this runs on a
					// worker thread.
					editor.commit();
					MyApplication.setNFCPhone(phoneNum);
				}
				    
			} else {
				// A nonzero result code reaches the listener's onFailed with the server's code and
				// message.
				phoneLookupFailed = true;
				Util.makeLooperThread(new Runnable() {
					@Override
					public void run() {
						if (res != null) {
							l.onFailed(res.getResult().getCode(), res.getResult()
									.getMessage());
						}
					}
				});
			}
		} catch (NoNetworkException e) {
			phoneLookupFailed = true;
			Util.makeLooperThread(new Runnable() {

				@Override
				public void run() {
					l.onNoNetwork();
				}
			});
		} catch (NoResponseException e) {
			phoneLookupFailed = true;
			Util.makeLooperThread(new Runnable() {

				@Override
				public void run() {
					l.onNoResponse();
				}
			});
		} catch (NoAuthorizedException e) {
			phoneLookupFailed = true;
			e.printStackTrace();
			Util.makeLooperThread(new Runnable() {

				@Override
				public void run() {
					l.onNoAuthorized();
				}
			});
		} catch (ResNotOKException e) {
			phoneLookupFailed = true;
			// A final copy so the anonymous Runnable can read the exception's code and message.
			final ResNotOKException e2 = e;
			Util.makeLooperThread(new Runnable() {
				@Override
				public void run() {
					l.onFailed(e2.getCode(), e2.getMessage());
				}
			});
		}
		return phoneNum;
	}	
	/**
	 * Shows a one-button dialog whose button only dismisses it; the screen stays open.
	 */
	public void skipFailActivity(String msggg) {
		MyAlertDialog.Builder alertBuilder = new MyAlertDialog.Builder(this);
		alertBuilder.setTitle("信息");
		alertBuilder.setMessage(msggg);
		alertBuilder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// 创建对话框
		alertBuilder.create().show();
	}
	
	public void checkPreCondition() {
		checkNfc();
	}
	
	@SuppressLint("NewApi")
	private void checkNfc() {
		if(getNfcAdapter() ==null){
			/* 手機不支持NFC */
			isNeedFinish = true;
		}else{
			Log.d(TAG, ">>>>>>>>> Current Android Version >>>>>> "+Build.VERSION.SDK_INT);
			// CardEmulation exists from KitKat (API 19); older versions skip the default-service
			// check and go straight to preConditionStart.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				try {
					CardEmulation cEmulation = CardEmulation.getInstance(NfcAdapter.getDefaultAdapter(this));
					boolean isDefault = cEmulation.isDefaultServiceForCategory(new ComponentName(this, CuOffHostApduService.class), CardEmulation.CATEGORY_PAYMENT);
					Log.d(TAG, ">>>>>>>>> isDefaultServiceForCategory >>>>>> "+isDefault);
					
					// startActivity returns at once, so preConditionStart runs without waiting for
					// the user's answer in the system prompt.
					if (!isDefault) {
					Log.d(TAG, ">>>>>>>>> intent call >>>>>> ");
						Intent intent = new Intent();
						intent.setAction(CardEmulation.ACTION_CHANGE_DEFAULT);
	
						intent.putExtra(CardEmulation.EXTRA_SERVICE_COMPONENT, new ComponentName(this, CuOffHostApduService.class));
						intent.putExtra(CardEmulation.EXTRA_CATEGORY, CardEmulation.CATEGORY_PAYMENT);
						startActivity(intent);
					} 
				} catch (Exception e) {
					Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>> The device does not supprot HCE >>>>>>>>>");
					e.printStackTrace();
				}
			}else{
				Log.d(TAG, ">>>>>>>>>>>>>>> Android version is lower than Kitkat");
			}
			
			walletManager.preConditionStart(launcherListener);
		}
	}
	
	/**
	 * Outcomes of preConditionStart: most dismiss progress and show a dialog, onSessionTimeOut and
	 * onNeedActivate only dismiss progress, and onCompleted moves on to the update check. The
	 * lookup also reuses this listener for its failures.
	 */
	private LauncherListener launcherListener = new LauncherListener() {

		@Override
		public void onNoNetwork() {
			if (!HomeFailActivity.this.isFinishing()) {
				dismissProgressDialog();
				skipFailActivity(getString(R.string.error_no_available_network));
			}

		}

		@Override
		public void onNoResponse() {
			dismissProgressDialog();
			skipFailActivity(getString( R.string.error_no_server_response));

		}

		@Override
		public void onLocked() {
			dismissProgressDialog();
			skipFailActivity(getString(R.string.new_wallet_lock));
		}

		@Override
		public void onNoAuthorized() {
			dismissProgressDialog();
			skipFailActivity(getString(R.string.error_no_authorized_connection));
		}

		@Override
		public void onSessionTimeOut() {
			if (!HomeFailActivity.this.isFinishing()) {
				dismissProgressDialog();

			}

		}

		@Override
		public void onCompleted() {
			if (!HomeFailActivity.this.isFinishing()) {
				// Next step of the chain; its result arrives in walletUpdateListener.
				walletManager.checkWalletUpdate(walletUpdateListener);
			}

		}

		@Override
		public void onFailed(int errorCode, String errorMsg) {
			dismissProgressDialog();
			// For example, errorMsg "Busy" with code 7 gives "Busy", the fail_error_code string,
			// "7", then the fail_error_code_2 string.
			skipFailActivity(errorMsg
					+ getString(R.string.fail_error_code) + errorCode
					+ getString(R.string.fail_error_code_2));

		}

		
		@Override
		public void onNoSE() {
			if (!HomeFailActivity.this.isFinishing()) {
				dismissProgressDialog();
				skipFailActivity(getString(R.string.se_connection_exception));
			}
		}

		@Override
		public void onNeedActivate(String customerId, String customerInfoExistYN) {
			if (!HomeFailActivity.this.isFinishing()) {
				dismissProgressDialog();
			}

		}

		@Override
		public void onNoRegistration() {
			dismissProgressDialog();
			skipFailActivity(getString(R.string.not_regist_wallet));
		}
	};

	/**
	 * onNoUpdate, onOptionalUpdate and onMandatoryUpdate all run the same lookup-and-navigate
	 * thread; the two update callbacks ignore their URL, description and version name.
	 */
	private WalletUpdateListener walletUpdateListener = new WalletUpdateListener() {

		@Override
		public void onNoNetwork() {
			dismissProgressDialog();
			skipFailActivity(getString(R.string.error_no_available_network));
		}

		@Override
		public void onNoResponse() {
			dismissProgressDialog();
			skipFailActivity(getString( R.string.error_no_server_response));
		}

		@Override
		public void onNoAuthorized() {
			dismissProgressDialog();
			skipFailActivity(getString( R.string.error_no_authorized_connection));
		}

		@Override
		public void onSessionTimeOut() {
			dismissProgressDialog();

		}

		@Override
		public void onNoUpdate() {
			dismissProgressDialog();
			checkNFCInstalled();
			// A separate thread because getPhoneNumberFromWebServer blocks on the network request.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Passing launcherListener makes lookup failures show the same dialogs as the
					// start-up step.
					phoneNum = getPhoneNumberFromWebServer(launcherListener);
					dismissProgressDialog();
					if (phoneLookupFailed) return;
					// Unless the lookup failed, either branch finishes this screen. A found number goes to
					// ConfigureSIMActivity as the "customerId" extra, and null leads to manual
					// number entry.
					if(phoneNum!=null){
						Intent intent = new Intent(HomeFailActivity.this, ConfigureSIMActivity.class);
						intent.putExtra("customerId", phoneNum);
						startActivity(intent);
						finish();
					}else{
						Intent intent = new Intent(HomeFailActivity.this, ManualInputPhoneNumberActivity.class);
						startActivity(intent);
						finish();
					}
				}
			}).start();
		}

		@Override
		public void onOptionalUpdate(String updateUrl, String appversionDesc,
				String appVersionName) {
			checkNFCInstalled();
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					phoneNum = getPhoneNumberFromWebServer(launcherListener);
					dismissProgressDialog();
					// Same rule as in onNoUpdate: after a failed lookup the failure dialog is left
					// showing and this screen stays open.
					if (phoneLookupFailed) return;
					if(phoneNum!=null){
						Intent intent = new Intent(HomeFailActivity.this, ConfigureSIMActivity.class);
						intent.putExtra("customerId", phoneNum);
						startActivity(intent);
						finish();
					}else{
						Intent intent = new Intent(HomeFailActivity.this, ManualInputPhoneNumberActivity.class);
						startActivity(intent);
						finish();
					}
				}
			}).start();
		}

		@Override
		public void onMandatoryUpdate(String updateUrl, String appversionDesc,
				String appVersionName) {
			checkNFCInstalled();
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// A mandatory update takes the same path as no update; the update parameters
					// are not acted on here.
					phoneNum = getPhoneNumberFromWebServer(launcherListener);
					dismissProgressDialog();
					if (phoneLookupFailed) return;
					if(phoneNum!=null){
						Intent intent = new Intent(HomeFailActivity.this, ConfigureSIMActivity.class);
						intent.putExtra("customerId", phoneNum);
						startActivity(intent);
						finish();
					}else{
						Intent intent = new Intent(HomeFailActivity.this, ManualInputPhoneNumberActivity.class);
						startActivity(intent);
						finish();
					}
				}
			}).start();
		}

		@Override
		public void onFailed(int errorCode, String errorMsg) {
			dismissProgressDialog();
			skipFailActivity(errorMsg
					+ getString(R.string.fail_error_code) + errorCode
					+ getString(R.string.fail_error_code_2));
		}

	};
	
	
	private void checkNFCInstalled() {
		new Thread(new Runnable() {

			@Override
			public void run() {

			}
		}).start();

	}
}
