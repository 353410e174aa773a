/*
 * Lists the user's bound bank cards and routes to adding a card or back to a main screen. Every
 * onResume asks the server for the cards through KJCZ02 when the network is up. A successful reply
 * is turned into BankListItem rows, with logos, by createBankListView. The join button forwards
 * this activity's own intent to BankCardCheckActivity. Both the back button and the hardware back
 * key call goBack, which starts a main activity looked up by class name and finishes this one.
 */
package com.unicom.wopay.me.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.base.BaseActivity;
import com.unicom.wopay.base.dialog.LoadingDialog;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.me.adapter.BankListAdapter;
import com.unicom.wopay.me.adapter.BankListItem;
import com.unicom.wopay.me.bean.BankLogo;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.ContinuationClickUtils;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.diy.MyToastHelper;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 
 * 银行卡绑定管理
 */
public class BankCardManagerActivity extends BaseActivity{

	/**
	 * The request queued by KJCZ02 is tagged with this class's simple name.
	 */
	private static final String TAG = BankCardManagerActivity.class.getSimpleName();
	private Button backBtn;
	private Button joinBtn;
	private TextView errorTipsTV;
	private ListView bankListViewLv;
	MySharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_me_bank_card_manager);
		super.onCreate(savedInstanceState);
		prefs = new MySharedPreferences(this);
		backBtn = (Button)findViewById(R.id.wopay_bankcard_manager_backBtn);
		joinBtn = (Button)findViewById(R.id.wopay_bankcard_manager_joinBtn);
		bankListViewLv = (ListView)findViewById(R.id.wopay_bankcard_managerlistView);
		errorTipsTV = (TextView)findViewById(R.id.wopay_bankcard_manager_errorTipsTV);
		backBtn.setOnClickListener(this);
		joinBtn.setOnClickListener(this);
	}

	@Override
	protected void onResume () {
		super.onResume();
		// Querying in onResume rather than onCreate refreshes the list each time the page returns
		// to the front, for example after adding a card.
		if(AndroidTools.isNetworkConnected(BankCardManagerActivity.this)){				
			KJCZ02();  // Query information
		}else{
			showToast(getString(R.string.wopay_comm_network_not_connected));
		}
	}

	/**
	 * Button click listener
	 */
	@Override
	public void onClick(View v) {
		AndroidTools.keyBoxGone(this, v);
		setErrorTips("");
		if(!ContinuationClickUtils.isFastDoubleClick()){		
			// The intent that started this page is reused, so its extras travel on to the check
			// page. setClass only changes the target.
			Intent toOpenIntent = getIntent();
			if(v.getId() == R.id.wopay_bankcard_manager_backBtn){			
				goBack();
			}
			if(v.getId() == R.id.wopay_bankcard_manager_joinBtn){
				toOpenIntent.setClass(BankCardManagerActivity.this, BankCardCheckActivity.class);
				startActivity(toOpenIntent);
			}
		}
	}

	/**
	 * Monitor the phone click back key
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed. Back goes through goBack instead of simply finishing this
		// page.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Pay page return to the front page
	 */
	private void goBack(){		
		try {
			// The target is resolved by name at runtime. If the class is not present, the
			// exception is caught and printed and this page stays open.
			Class<?> className = Class.forName("cn.sysavex.wallet.login.MainActivity");			
			if( className != null){
				Intent toOpenIntent = new Intent(BankCardManagerActivity.this, className);
				// With CLEAR_TOP and SINGLE_TOP, an existing instance of that activity in the task
				// has the activities above it removed and receives the intent instead of being
				// recreated.
				toOpenIntent.setFlags(  Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(toOpenIntent);
				this.finish();
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}		
	}  	


	/**
	 * online payment query information (KJCZ02)
	 */
	private void KJCZ02(){	

		String userNumber = prefs.getUserNumber();
		String mobileNum = prefs.getMobile();
		String bankCardState ="2";

		// loading
		showLoadingDialog();		
		String url = RequestUrlBuild.getUrl_KJCZ02(this);		
		String word = RequestXmlBuild.getXML_KJCZ02(this, userNumber, mobileNum, bankCardState, "1");		
		XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST, url, word,
				new Response.Listener<XmlPullParser>() {
			@Override
			public void onResponse(XmlPullParser response) {
				closeLoadingDialog();  //  close loading
				ResponceXmlBean analyzeXml = ResponceXmlAnalyze.analyzeXml(response);
				//Judgment server response
				if(analyzeXml==null){
					showToast(getString(R.string.wopay_comm_server_not_responding));
				} else {
					// A result code other than "0" shows the server's reason if it has one,
					// otherwise a generic error, and leaves the list untouched.
					if(!analyzeXml.getResultcode().equals("0")){
						String errorMsg =   getString(R.string.wopay_comm_server_request_error);
						if(!TextUtils.isEmpty(analyzeXml.getReason())){
							errorMsg = analyzeXml.getReason();
						}
						setErrorTips(errorMsg);
					}else{ //Bank card information flow
						// An empty result only shows a toast, so any rows already displayed stay
						// as they were.
						if(analyzeXml.getResults() == null || analyzeXml.getResults().size() == 0){
							showToast(getString(R.string.wopay_comm_server_not_data));
						}else{
							createBankListView(analyzeXml.getResults());
						}
					}					
				}
			}			
		}, 
		// 错误监听
		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				//关闭loading
				closeLoadingDialog();
				String httpStateKey = VolleyErrorHelper.getMessage(error);
				String errorMsg = HttpState.getHttpStateMap().get(httpStateKey);
				showToast(errorMsg);	
			}
		});

		// 添加到请求队列
		MyApplication.getInstance().addToRequestQueue(req, TAG);    
	}

	/**
	 * Create bank list view
	 */
	private  void createBankListView(List<HashMap<String,String>> bankListDatas){
		// A new list and adapter are built on each call, replacing any previous rows rather than
		// adding to them.
		ArrayList<BankListItem> dataList = new ArrayList<BankListItem>();	
		for(int i = 0; i < bankListDatas.size(); i++){
			HashMap<String,String> data = bankListDatas.get(i);
			BankListItem bankListItem = new BankListItem();
			// HashMap.get returns null for an absent key, so any field the server omits is stored
			// as null on the item.
			bankListItem.setCardType(data.get("201101"));
			bankListItem.setCardNo(data.get("201102"));
			bankListItem.setBankEnglishName(data.get("201103"));
			bankListItem.setProtocol(data.get("201104"));
			bankListItem.setRealName(data.get("201110"));
			bankListItem.setIdNumber(data.get("201111"));
			bankListItem.setContractType(data.get("201115"));
			bankListItem.setBankName(data.get("201116"));
			bankListItem.setBankNumber(data.get("201117"));
			bankListItem.setDefaultCard(data.get("201109"));
			// The logo is chosen from the bank English name, which comes from key "201103".
			Drawable bankLogo = BankLogo.getDrawableBankLogo(getResources(), bankListItem.getBankEnglishName());
			// Bounds are set to the drawable's minimum size so it has a defined drawing area
			// before the adapter uses it.
			bankLogo.setBounds(0, 0, bankLogo.getMinimumWidth(), bankLogo.getMinimumHeight());    	
			bankListItem.setBankLogo(bankLogo);
			dataList.add(bankListItem);
		}
		BankListAdapter bankListAdapter = new BankListAdapter(BankCardManagerActivity.this, dataList);
		bankListViewLv.setAdapter(bankListAdapter);
		bankListViewLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override  
			public void onItemClick(AdapterView<?> parent, View view,  
					int position, long id) {  


			}  

		});  		
	}



	/** 
	 * Show a loading bar
	 */
	LoadingDialog loadDialog = null;
	/**
	 * The dialog is built once on first use and shown again on later calls. It ignores back
	 * presses and outside touches.
	 */
	private void showLoadingDialog(){
		if (loadDialog == null) {
			loadDialog =  new LoadingDialog(this);
			loadDialog.setCancelable(false);  
			loadDialog.setCanceledOnTouchOutside(false); // 设置点击屏幕不会dismiss
			loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
		} 
		loadDialog.show();
	}



	/**
	 *set error tips
	 */
	private void setErrorTips(String errStr){
		errorTipsTV.setText(errStr);
		// An empty string hides the tip with GONE, so the view takes no space until a message
		// arrives.
		if(TextUtils.isEmpty(errStr)){
			errorTipsTV.setVisibility(View.GONE);
		}else{
			errorTipsTV.setVisibility(View.VISIBLE);
		}		
	}

	/**
	 * Load the panel to show shut down
	 */
	private void closeLoadingDialog(){
		// The null check allows closing before any request has created the dialog.
		if(loadDialog != null){			
			loadDialog.dismiss();
		}  
	}

	/**
	 *show toast (time = 4 seconds )
	 * @param toastStr
	 */
	private void showToast(String toastStr){
		// Toasts use MyToastHelper's long duration with the toast_anim animation style.
		MyToastHelper.makeText(this, toastStr, MyToastHelper.LENGTH_LONG).setAnimation(R.style.toast_anim).show();
	}



}
