/*
 * Lets the user turn gesture-lock protection and two message notifications on or off, and opens
 * the payment-password screen. The two message switches are saved on the server first. They are
 * written to preferences only when the server returns result code "0"; otherwise the switch is
 * flipped back. The gesture switch is not saved directly: a change opens a login verification
 * dialog, and the outcome arrives as a local broadcast. That broadcast either toggles the stored
 * flag or resets the switch. The receiver is registered only between onResume and onPause.
 */
package com.unicom.wopay.account.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.base.BaseActivity;
import com.unicom.wopay.base.dialog.LoadingDialog;
import com.unicom.wopay.base.dialog.LoginVerifyDialog;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.diy.MyToastHelper;
import com.unicom.wopay.utils.diy.SlipButton;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;

import org.xmlpull.v1.XmlPullParser;

public class SafeAccountActivity extends BaseActivity{
	private static final String TAG = SafeAccountActivity.class.getSimpleName();

	/**
	 * Holds the stored switch states and the mobile and user numbers sent with each request; it is
	 * created in onCreate, so it is null before that.
	 */
	MySharedPreferences prefs;
	Button backBtn;
	Button safePassBtn;
	SlipButton gestureSlip;
	SlipButton actSlip;
	SlipButton billSlip;
	
	LoadingDialog loadDialog = null;
	LoginVerifyDialog loginVerifyDialog = null;
	
	/**
	 * On success the stored gesture flag is inverted rather than copied from the switch, so each
	 * verified change toggles it once. Turning it on clears any saved lock pattern and opens
	 * GesturePassCreateActivity to draw a new one; turning it off only updates the flag. On close
	 * the switch is put back to the stored value, undoing the user's flip.
	 */
	BroadcastReceiver myBR = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("com.unicom.wopay.utils.broadcast.passVerifySuccess")){
				prefs.setIsOpenGesture(!prefs.getIsOpenGesture());
				gestureSlip.setCheck(prefs.getIsOpenGesture());
				gestureSlip.invalidate();
				if(prefs.getIsOpenGesture()){
					MyApplication.getInstance().getLockPatternUtils().clearLock();
					startActivity(new Intent(SafeAccountActivity.this,GesturePassCreateActivity.class));
				}
				
			} else if(action.equals("com.unicom.wopay.utils.broadcast.passVerifyClose")){
				gestureSlip.setCheck(prefs.getIsOpenGesture());
				gestureSlip.invalidate();
			}
		}
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		this.setContentView(R.layout.wopay_account_safe_account);
		super.onCreate(savedInstanceState);

		prefs = new MySharedPreferences(this);
		
		backBtn = (Button) findViewById(R.id.backBtn);
		safePassBtn = (Button) findViewById(R.id.safePassBtn);
		backBtn.setOnClickListener(this);
		safePassBtn.setOnClickListener(this);
		
		gestureSlip = (SlipButton) findViewById(R.id.gestureSlip);
		// Each switch starts from its stored preference value.
		gestureSlip.setCheck(prefs.getIsOpenGesture());
		
		actSlip = (SlipButton) findViewById(R.id.actSlip);
		actSlip.setCheck(prefs.getMsgActState());
		
		billSlip = (SlipButton) findViewById(R.id.billSlip);
		billSlip.setCheck(prefs.getMsgBillState());
		
		gestureSlip.SetOnChangedListener(new SlipButton.OnChangedListener() {
			
			@Override
			public void OnChanged(boolean checkState) {
				MyLog.e(TAG, "OnChanged==============");
				// The dialog opens only when the new position differs from the stored flag, so a
				// position that already matches preferences asks for no verification.
				if(checkState != prefs.getIsOpenGesture().booleanValue()){
					showLoginVerifyDialog();
				}
			}
		});
		
		actSlip.SetOnChangedListener(new SlipButton.OnChangedListener() {
			
			@Override
			public void OnChanged(boolean checkState) {
				// Code "200" pairs with actSlip and the act message preference, and "100" with
				// billSlip and the bill preference. The response handler and restoreSwitch use the
				// same pairing.
				updateSwitchState("200",checkState);
			}
		});
		
		billSlip.SetOnChangedListener(new SlipButton.OnChangedListener() {
			
			@Override
			public void OnChanged(boolean checkState) {
				updateSwitchState("100",checkState);
			}
		});
		
		
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backBtn) {
			finish();
		} else if (v.getId() == R.id.safePassBtn) {
			startActivity(new Intent(SafeAccountActivity.this,SafePassActivity.class));
		}
	}

	private void updateSwitchState(final String code,final boolean state){
		showLoadingDialog();
		
		// The requested position is sent as "1" for on and "0" for off.
		String isOpen = "0";
		if(state){
			isOpen = "1";
		}
		
		String url = RequestUrlBuild.getUrl_SZ02(this);
		String word = RequestXmlBuild.getXML_SZ02(this, prefs.getMobile(), prefs.getUserNumber(),code,isOpen);

		com.unicom.wopay.utils.net.XMLHttpClient req = 
				new com.unicom.wopay.utils.net.XMLHttpClient(
				this, Request.Method.POST,
				url, 
				word,
				new Response.Listener<XmlPullParser>() {

					@Override
					public void onResponse(XmlPullParser response) {
						closeLoadingDialog();
						
						ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
						// Example: turning billSlip on sends code "100" with "1". A reply with
						// result code "0" stores true for the bill setting. Any other reply sets
						// billSlip back to off and shows the server's reason, or the default text
						// when the reason is empty.
						if(bean != null && bean.getResultcode().equals("0")){
							//设置成功
							if(code.equals("100")){
								prefs.setMsgBillState(state);
							}else if(code.equals("200")){
								prefs.setMsgActState(state);
							}
						}else{
							String error = "\u7cfb\u7edf\u9519\u8bef";
							if(bean != null && !TextUtils.isEmpty(bean.getReason())){
								error = bean.getReason();
							}
							// state is the requested position, so !state is the position before
							// the tap.
							restoreSwitch(code, !state);
							showToast(error);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						closeLoadingDialog();
						// Here state still means the captured boolean; the String declared on the
						// next line shadows it only from that point on, so this call must stay
						// above that declaration.
						restoreSwitch(code, !state);
						
						String state = VolleyErrorHelper.getMessage(error);
						String errorMsg = HttpState.getHttpStateMap().get(state);
						MyLog.e(TAG, "state:" + state + "===errorMsg:" + errorMsg);
						showToast(errorMsg);
					}
				});
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}
	
	private void restoreSwitch(String code, boolean state){
		// Any code other than "100" selects actSlip.
		SlipButton slip = code.equals("100") ? billSlip : actSlip;
		slip.setCheck(state);
		slip.invalidate();
	}
	
	//wait wheel
	private void showLoadingDialog(){
		// Built once and reused. Back presses and outside touches cannot cancel it, so it stays
		// until closeLoadingDialog runs from a response or error callback or from onDestroy.
		if(loadDialog == null){
			loadDialog = new LoadingDialog(this);
			loadDialog.setCancelable(false);  
			loadDialog.setCanceledOnTouchOutside(false); 
			loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
		}
		loadDialog.show();
	}
	
	private void closeLoadingDialog(){
		if(loadDialog != null){
			loadDialog.dismiss();
		}
	}

	//验证密码
	private void showLoginVerifyDialog(){
		// A new dialog is created on every call and replaces the reference, so
		// closeLoginVerifyDialog only dismisses the most recent one.
		loginVerifyDialog = new LoginVerifyDialog(this,
				R.style.myCommonDimDialog,
				R.style.dialog_top_anim,
				Gravity.TOP,
				true,
				"");
		loginVerifyDialog.show();
	}
	
	private void closeLoginVerifyDialog(){
		if(loginVerifyDialog != null){
			loginVerifyDialog.dismiss();
		}
	}
	
	
	private void registerBroadcastReciver() {
		MyLog.e(TAG, "registerBroadcastReciver");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.unicom.wopay.utils.broadcast.passVerifySuccess");
		intentFilter.addAction("com.unicom.wopay.utils.broadcast.passVerifyClose");
		LocalBroadcastManager.getInstance(this).registerReceiver(myBR, intentFilter);
	}

	private void unRegisterBroadcastReciver() {
		MyLog.e(TAG, "unRegisterBroadcastReciver");
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(myBR);
		} catch (Exception e) {
		}
	}
	
	private void showToast(String str){
		MyToastHelper.makeText(this,
				str,
				MyToastHelper.LENGTH_LONG)
				.setAnimation(R.style.toast_anim)
				.show();
	}

	@Override
	public void onStart() {
		MyLog.e(TAG, "onStart");
		super.onStart();
	}

	@Override
	protected void onResume() {
		MyLog.e(TAG, "onResume");
		// Verification broadcasts are received only while this activity is in the foreground;
		// pairing this with the unregister in onPause keeps registrations balanced.
		registerBroadcastReciver();
		super.onResume();
	}

	@Override
	protected void onPause() {
		MyLog.e(TAG, "onPause");
		unRegisterBroadcastReciver();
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
		// Both dialogs are dismissed before destruction so that no dialog window stays attached to
		// the finished activity.
		closeLoadingDialog();
		closeLoginVerifyDialog();
		super.onDestroy();
	}

}
