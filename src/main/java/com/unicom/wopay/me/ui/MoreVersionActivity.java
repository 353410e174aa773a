/*
 * Shows the app name, the local version name and a fixed release label, and lets the user ask the
 * wallet manager whether a newer build exists. When a network is connected, the check button opens
 * a non-cancelable progress dialog and registers a listener. Each listener callback first
 * dismisses that dialog, then shows either a one-button message or an update prompt. Accepting an
 * update reuses the same progress dialog while the download is requested, and onActivityResult
 * dismisses it when the launched screen returns. So mProgressDialog is the shared state linking
 * the check, download and return steps.
 */
package com.unicom.wopay.me.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.sysavex.wallet.client.framework.api.DiskNotReadyException;
import cn.sysavex.wallet.client.framework.api.WalletManager;
import cn.sysavex.wallet.client.framework.api.WalletUpdateListener;

import com.unicom.wopay.R;
import com.unicom.wopay.base.BaseActivity;
import com.unicom.wopay.base.dialog.LoadingDialog;
import com.unicom.wopay.base.dialog.MyAlertDialog;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.ContinuationClickUtils;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.diy.MyToastHelper;

public class MoreVersionActivity extends BaseActivity {

	private final static String TAG = MoreVersionActivity.class.getSimpleName();
	
	private static Context mContext; 

	private static final String releaseDate = "2016-01";
	/**
	 * Built by showProgressDialog and closed by dismissProgressDialog; at most one progress dialog
	 * is visible through this field at a time.
	 */
	protected Dialog mProgressDialog;
	private TextView mProText;
	/**
	 * Built on the first showLoadingDialog call and reused by later calls.
	 */
	LoadingDialog loadDialog = null;
	
	protected static MyApplication application;
	private WalletManager walletManager;
	private static DialogFragment updateInfoDialog;
	private static DialogFragment infoDialog;

	private TextView softNameEdt;
	private TextView versionNameEdt;
	private TextView releaseDateEdt;
	private Button versionCheckBtn;
	private Button backBtn;
	
	private String localVersionName;
	private static final String DIALOG_MSG = "msg";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_me_more_version);
		super.onCreate(savedInstanceState);

		mContext = this;
		application = (MyApplication) getApplication();
		// The wallet manager comes from the application object rather than being created here;
		// both the update check and the download request go through it.
		walletManager = application.getWalletManager();

		backBtn =(Button) findViewById(R.id.wopay_me_more_version_backBtn);
		softNameEdt = (TextView) findViewById(R.id.wopay_me_more_version_softNameEdt);
		versionNameEdt = (TextView) findViewById(R.id.wopay_me_more_version_versionNameEdt);
		releaseDateEdt = (TextView) findViewById((R.id.wopay_me_more_version_releaseDateEdt));
		versionCheckBtn = (Button) findViewById((R.id.wopay_me_more_version_versionCheckBtn));
		
		softNameEdt.setText(getString(R.string.unicom_app_name));
		localVersionName = MyApplication.getUnicom_VersionName();
		versionNameEdt.setText(localVersionName);
		releaseDateEdt.setText(releaseDate);
		
		// The activity is the click listener for both buttons, and onClick tells them apart by
		// view id.
		backBtn.setOnClickListener(this);
		versionCheckBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks that isFastDoubleClick reports as too quick are dropped entirely, so a double tap
		// cannot start two update checks.
		if(!ContinuationClickUtils.isFastDoubleClick()){
			if(v.getId() == R.id.wopay_me_more_version_backBtn){
				finish();
			}
			
			if(v.getId() == R.id.wopay_me_more_version_versionCheckBtn){
				// Without a connection no request is made: only a toast appears and no progress
				// dialog is opened.
				if(AndroidTools.isNetworkConnected(this)){
					showProgressDialog(this, getResources().getString(R.string.unicom_setting_page_updating));
					// Every callback below dismisses the progress dialog before showing its
					// result, so the spinner never stays on screen under the result dialog.
					walletManager.checkWalletUpdate(new WalletUpdateListener()
					{
						public void onSessionTimeOut()
						{
                            dismissProgressDialog();
                            showOneButtonDialog(getString(R.string.unicom_error_connect_timeout));
						}
						
						public void onNoResponse()
						{
							dismissProgressDialog();
							showOneButtonDialog(getString(R.string.unicom_error_no_server_response));
						}
						
						public void onNoNetwork()
						{
							dismissProgressDialog();
							showOneButtonDialog(getString(R.string.unicom_error_no_available_network));
						}

						public void onNoAuthorized()
						{
							dismissProgressDialog();
							showOneButtonDialog(getString(R.string.unicom_error_no_authorized_connection));
						}

						// The optional-update prompt offers confirm and cancel, and only confirm
						// starts the download from url.
						public void onOptionalUpdate(String url, String message, String latestVersion)
						{
							dismissProgressDialog();
							showTwoButtonOptionalUpdateDialog(latestVersion,message, url);
						}

						public void onNoUpdate() {
							dismissProgressDialog();
							showOneButtonDialog(getString(R.string.unicom_setting_page_no_update));
						}

						// The mandatory-update prompt is built like the optional one, but its only
						// button is confirm.
						public void onMandatoryUpdate(String url, String message, String latestVersion)
						{    
							dismissProgressDialog();
							showTwoButtonMandatoryUpdateDialog(latestVersion, message,url);
						}

						@Override
						public void onFailed(int errorCode, String errorMsg)
						{
							dismissProgressDialog();
							// The text is errorMsg, then a string resource, then the numeric code,
							// then a second resource; for example, code 500 puts "500" between the
							// two resource texts.
							showOneButtonDialog(errorMsg + getString(R.string.unicom_fail_error_code) + errorCode + getString(R.string.unicom_fail_error_code_2));
						}
					});

				}else{
					showToast(getString(R.string.wopay_comm_network_not_connected));
				}
			}
		}
	}
	
	/**
	 * 弹出toast
	 * @param str
	 */
	private void showToast(String str) {
		MyToastHelper.makeText(this, str, MyToastHelper.LENGTH_LONG).setAnimation(R.style.toast_anim).show();
	}

	@Override
	public void onStart() {
		 MyLog.e(TAG, "onStart");
		super.onStart();
	}

	@Override
	protected void onResume() {
		 MyLog.e(TAG, "onResume");
		super.onResume();
	}

	@Override
	protected void onPause() {
		 MyLog.e(TAG, "onPause");
		super.onPause();
	}

	@Override
	public void onStop() {
		 MyLog.e(TAG, "onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		 MyLog.e(TAG, "onDestroy");
		super.onDestroy();
	}

	public void showProgressDialog(Context context, String text) {
		  // A new dialog is built only when none exists or the old one is hidden. While one is
		  // showing, a second call keeps the old dialog and its text, and the new text is not
		  // shown.
		  if (mProgressDialog == null || !mProgressDialog.isShowing()) {  
			  mProgressDialog = new Dialog(this, R.style.unicom_theme_dialog_alert);
			  View v = View.inflate(getApplicationContext(), R.layout.unicom_progressdialog_item, null);
			  mProText = (TextView) v.findViewById(R.id.pro_text);  
			  mProText.setText(text);  
			  mProgressDialog.setContentView(v);
			  // Non-cancelable, so the back key cannot close it; only dismissProgressDialog
			  // removes it.
			  mProgressDialog.setCancelable(false);  
			  mProgressDialog.show();  
		  }  
	}

	public void dismissProgressDialog() {
		// Does nothing when no dialog exists or it is already hidden, so each listener callback
		// can call it unconditionally.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	/**
	 * 显示圈圈
	 */
	public void showLoadingDialog(){
		// Settings are applied only when the dialog is first built; later calls just show the same
		// instance again.
		if(loadDialog == null){
			loadDialog = new LoadingDialog(this);
			loadDialog.setCancelable(false);
			loadDialog.setCanceledOnTouchOutside(false);
			loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
				
			});
		}
		loadDialog.show();
	}
	
	public void closeLoadingDialog(){
		if(loadDialog != null){
			loadDialog.dismiss();
		}
	}
	
	/**
	 * Cancel only closes the prompt; confirm closes it and passes updateurl to
	 * doUpdatePositiveClick.
	 */
	public void showTwoButtonOptionalUpdateDialog(String latestVersion,String message,final String updateurl) {
		MyAlertDialog.Builder builder = new MyAlertDialog.Builder(MoreVersionActivity.this);
		builder.setTitle("信息");
		builder.setMessage(message);
		builder.setPositiveButton("确认",new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
				dialog.dismiss();
				doUpdatePositiveClick(updateurl);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
				dialog.dismiss();
			}
		} );
		builder.create().show();
	}
	
	/**
	 * The only button offered leads to doUpdatePositiveClick with updateurl.
	 */
	public void showTwoButtonMandatoryUpdateDialog(String latestVersion,String message,final String updateurl) {
		MyAlertDialog.Builder builder = new MyAlertDialog.Builder(MoreVersionActivity.this);
		builder.setTitle("信息");
		builder.setMessage(message);
		builder.setPositiveButton("确认",new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
				dialog.dismiss();
				doUpdatePositiveClick(updateurl);
			}
		});
		builder.create().show();
	}
	
	/**
	 * The single button only closes the dialog; every non-update outcome of the check ends here.
	 */
	public void showOneButtonDialog(String message) {
		MyAlertDialog.Builder builder = new MyAlertDialog.Builder(MoreVersionActivity.this);
		builder.setTitle("信息");
		builder.setMessage(message);
		builder.setPositiveButton("确认",new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	private void doUpdatePositiveClick(String updateurl){
		if (updateInfoDialog != null) {
			updateInfoDialog.dismiss();
		}
		try
		{
			// The progress dialog is shown before the request so it covers the download. It stays
			// up until onActivityResult or the catch branch below dismisses it.
			showProgressDialog(this, getResources().getString(R.string.unicom_setting_page_download));
			walletManager.requestUpdateWallet(this, updateurl);

		} catch (DiskNotReadyException e)
		{
			dismissProgressDialog();
			showOneButtonDialog(getString(R.string.unicom_no_sdkard));
		}		
	}
	
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2)
	{
		Log.d(TAG, "onActivityResult>>>arg0>>>" + arg0);
		Log.d(TAG, "onActivityResult>>>arg1>>>" + arg1);
		// Closes the download progress dialog whatever request or result codes arrive; both codes
		// are only logged.
		dismissProgressDialog();
		super.onActivityResult(arg0, arg1, arg2);
	}
}
