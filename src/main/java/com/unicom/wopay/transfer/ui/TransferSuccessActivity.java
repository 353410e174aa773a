/*
 * Shows the screen that follows a transfer. The amount from the launching intent's "bundle" extra
 * is shown with two decimals. When the network is connected, an XML balance query is posted
 * through the application's request queue, and the balance field is filled from its reply. The
 * back button and the hardware back key both go through goBack, which picks a return screen from
 * the transfer entry read from the application in onCreate. The pending request and the loading
 * dialog are held in fields so onDestroy can cancel and dismiss them.
 */
package com.unicom.wopay.transfer.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.base.BaseActivity;
import com.unicom.wopay.base.dialog.LoadingDialog;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.ContinuationClickUtils;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.Tools;
import com.unicom.wopay.utils.broadcast.MyBroadcast;
import com.unicom.wopay.utils.diy.MyToastHelper;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;
import com.unicom.wopay.wallet.view.BillMainActivity;
import com.unicom.wopay.wallet.view.WochangeAcountActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

@SuppressWarnings("deprecation")
public class TransferSuccessActivity extends BaseActivity{
	
	private static final String TAG = TransferSuccessActivity.class.getSimpleName();
	/**
	 * Read once in onCreate from the application; goBack compares it case-insensitively with
	 * "money" and "life", and any other value only finishes this screen.
	 */
	String entry;
	private MySharedPreferences prefs;
	private Button backBtn;
	private TextView transferAmountEdt;
	private TextView balanceEdt;
	private Button transferBtn;
	private Button searchBalanceBtn;
	
	@Override
	protected void onCreate(Bundle arg0) {
		setContentView(R.layout.wopay_transfer_success);
		super.onCreate(arg0);
		prefs = new MySharedPreferences(this);
		
		backBtn = (Button) this.findViewById(R.id.wopay_transfer_success_backBtn);
		transferAmountEdt = (TextView) this.findViewById(R.id.wopay_transfer_success_transferAmountEdt);
		balanceEdt = (TextView) this.findViewById(R.id.wopay_transfer_success_balanceEdt);
		backBtn = (Button) this.findViewById(R.id.wopay_transfer_success_backBtn);
		transferBtn = (Button) this.findViewById(R.id.wopay_transfer_success_transferBtn);
		searchBalanceBtn = (Button) this.findViewById(R.id.wopay_transfer_success_searchBalanceBtn);
		
		backBtn.setOnClickListener(this);
		transferBtn.setOnClickListener(this);
		searchBalanceBtn.setOnClickListener(this);
		
		entry = MyApplication.getInstance().getTransEntry();
		// Without a connection no request is made, so the balance field keeps its layout text and
		// only a toast explains why.
		if(AndroidTools.isNetworkConnected(this)){
			queryBalance();
		}else{
			showToast(this.getString(R.string.wopay_comm_network_not_connected));
		}
		
		// The amount arrives as a string and is parsed with Double.valueOf, so the extra must hold
		// a decimal number; the formatted value gets the yuan label appended.
		String transferAmount = getIntent().getBundleExtra("bundle").getString("transferAmount");
		transferAmountEdt.setText(Tools.getDecimal2Bit(Double.valueOf(transferAmount))+getString(R.string.wopay_comm_yuan));

	}
	
	
	@Override
	public void onClick(View v) {
		// Clicks arriving too soon after the previous one are ignored, so a double tap cannot
		// start the bill screen twice.
		if(!ContinuationClickUtils.isFastDoubleClick()){
			// The current intent is reused for the bill screen, so its existing extras travel
			// along with the added "type" of "transfer".
			Intent intent = getIntent();
			if(v.getId() == R.id.wopay_transfer_success_backBtn){	
				goBack();
			}
			if(v.getId() == R.id.wopay_transfer_success_transferBtn){	
				this.finish();
			}
			if(v.getId() == R.id.wopay_transfer_success_searchBalanceBtn){	
				// This changes the entry stored in the application for later screens; this
				// activity's own entry field keeps the value read in onCreate.
				MyApplication.getInstance().setTransEntry("moneychange");
				intent.setClass(this, BillMainActivity.class);
				intent.putExtra("type", "transfer");
				this.startActivity(intent);
			}
		}
		
		
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through goBack so the hardware key returns to the same screen as the
		// on-screen back button.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			goBack();
			return true ;
		}
		// Only back is consumed here; other keys keep their default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	public void goBack(){
		
		Intent intent = new Intent();
		//根据调用的入口 判断调用返回界面
		if(entry.equalsIgnoreCase("money")){
			// The stored entry is reset before leaving so a later transfer does not inherit this
			// return route.
			MyApplication.getInstance().setTransEntry("");
			intent.setClass(this, WochangeAcountActivity.class);
			this.startActivity(intent);
			MyBroadcast.sendMainSelectBroadcast(this, 0);
		}else if(entry.equalsIgnoreCase("life")){
			MyApplication.getInstance().setTransEntry("");
			try {    
		        // The main screen is looked up by class name; if it cannot be loaded, the stack
		        // trace is printed and the activity still finishes below.
		        Class<?> className = Class.forName("cn.sysavex.wallet.login.MainActivity");
		        if (className == null) {return;}
		        Intent mainIntent = new Intent(this, className);
		        // CLEAR_TOP with SINGLE_TOP brings an existing instance forward and removes the
		        // activities above it instead of stacking a new copy.
		        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		        this.startActivity(mainIntent);
		        MyBroadcast.sendMainSelectBroadcast(this, 0);
		    }catch (ClassNotFoundException e)    {e.printStackTrace();}  
		}
		// Reached on every path except the early return, so this screen never stays on the back
		// stack after goBack.
		this.finish();
	}
	
	/**************************** 查询余额  *************************************/
	
	private void  queryBalance(){
		// Fixed values passed to the CX01 XML builder together with the stored user number and
		// mobile number.
		String initpin = "1";
		String loginType = "2";
		// Shown before the request is queued; both the success and the error listener close it as
		// their first step.
		showLoadingDialog();
		String url = RequestUrlBuild.getUrl_CX01(this);
		String word = RequestXmlBuild.getXML_CX01(this,initpin, prefs.getUserNumber() ,loginType,prefs.getMobile());
		
		XMLHttpClient XMLreq = new XMLHttpClient(
				this,
				Request.Method.POST, 
				url, 
				word, 
				new Response.Listener<XmlPullParser>() {
			@Override
			public void onResponse(XmlPullParser response) {
				closeLoadingDialog();
				ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
				if(bean == null) {
					showToast(TransferSuccessActivity.this.getString(R.string.wopay_comm_server_not_responding));
					return;
				}
				
				// Any result code other than "0" is a failure; the server's reason text is
				// preferred over the generic error string when it is present.
				if(!bean.getResultcode().equals("0")){
					String errorMsg = TransferSuccessActivity.this.getString(R.string.wopay_comm_server_request_error);
					//UI文案  与开发平台服务器约定的错误文案
					if(!TextUtils.isEmpty(bean.getReason())){
						errorMsg = bean.getReason();
					}
					showToast(errorMsg);
					return; 
				}
				
				if(bean.getResults() != null && bean.getResults().size() != 0){
					ArrayList<HashMap<String, String>> results = bean.getResults();
					
					// Field "201105" of the first result row holds comma-separated "type:value"
					// pairs, and only type "201" is shown. For example, "201:35.00,202:1.00"
					// splits into two pairs, and the balance becomes "35.00" plus the yuan label.
					String[] accountBalanceArr = results.get(0).get("201105").toString().split(",");
					
					
					for(int i=0 ; i< accountBalanceArr.length ;i++){
						
						String[] accountTypeArr = accountBalanceArr[i].split(":");
						
						if("201".equals(accountTypeArr[0])){
							String fen = accountTypeArr[1].toString();
							balanceEdt.setText(fen + TransferSuccessActivity.this.getString(R.string.wopay_comm_yuan));
						}
					}
				}else{
					showToast(TransferSuccessActivity.this.getString(R.string.wopay_comm_server_not_data));
				}
				
			}
		}, 
		new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				closeLoadingDialog();
				// 获取服务器错误的CODE
				String state = VolleyErrorHelper.getMessage(error);
				// The message from the Volley error is used as a key into HttpState's table to get
				// the text shown to the user.
				String errorMsg = HttpState.getHttpStateMap().get(state);
				showToast(errorMsg);
			}
		});
		MyApplication.getInstance().addToRequestQueue(XMLreq, TAG);
		// Kept so onDestroy can cancel a reply that is still pending.
		balanceReq = XMLreq;
	}

	XMLHttpClient balanceReq = null;
	/**
	 * Created on first use and reused by later calls.
	 */
	LoadingDialog loadDialog = null;
	private void showLoadingDialog(){
		if( loadDialog == null){
			loadDialog = new LoadingDialog(this);
			// The dialog cannot be cancelled by back or an outside touch, so it stays up until
			// closeLoadingDialog runs.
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
		// Does nothing when the dialog was never created, for example when the query was skipped
		// for lack of network.
		if( loadDialog != null){
			loadDialog.dismiss();
		}
	}
	private void showToast(String msg){
		MyToastHelper.makeText(this, msg,
				MyToastHelper.LENGTH_LONG)
				.setAnimation(R.style.toast_anim).show();
	}

	
	
	@Override
	public void onStart() {super.onStart();}
	@Override
	protected void onResume() {super.onResume();}
	@Override
	protected void onPause() {super.onPause();}
	@Override
	public void onStop() {super.onStop();}
	@Override
	protected void onDestroy() {
		if(balanceReq != null){
			// Cancelling a Volley request stops its listeners from being delivered, so no callback
			// touches this destroyed activity or its dialog.
			balanceReq.cancel();
		}
		closeLoadingDialog();
		super.onDestroy();
	}	
	
	
	
}
