/*
 * Collects a bank card number, checks it, asks the server which bank the card belongs to, then
 * opens BankCardJoinActivity with the result. A text watcher enables the next button only while
 * the space-free input is 16 to 19 characters long. On click, isPageChecked repeats that check and
 * also requires digits. KJCZ06 then posts an XML request. Its success callback stores the bank
 * fields on the activity and sends a message to the handler, which packs those fields plus cardNo
 * into a bundle and starts the join page. cardNo is shared by the watcher, the check and the
 * handler.
 */
package com.unicom.wopay.me.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.unicom.wopay.utils.RegExpValidatorUtils;
import com.unicom.wopay.utils.diy.MyEditText;
import com.unicom.wopay.utils.diy.MyToastHelper;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * Bank card input page
 */
public class BankCardCheckActivity extends BaseActivity{

	/**
	 * The tag is built from BankCardJoinActivity's simple name, so the request queued by KJCZ06
	 * carries that name.
	 */
	private static final String TAG = BankCardJoinActivity.class.getSimpleName();
	private Button backBtn;
	private Button nextBtn;
	private MyEditText cardNoEdt;
	private TextView errorTipsTV;
	private String cardNo;
	private String errorMsg;
	private MySharedPreferences prefs;
	private String bankNumber;
	private String bankLogo;
	private String cardType;
	private String productCode;
	private String contractType;
	private String bankCode;
	private String bankName;
	private static final int REQUEST_BANK_SUCCESS = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_me_bank_card_check);
		super.onCreate(savedInstanceState);
		prefs = new MySharedPreferences(this);
		backBtn = (Button)findViewById(R.id.wopay_bankcard_check_backBtn);
		cardNoEdt = (MyEditText)findViewById(R.id.wopay_me_bankcard_check_cardNoEdt);
		cardNoEdt.setRule(3);
		errorTipsTV = (TextView)findViewById(R.id.wopay_bankcard_check_errorTipsTV);
		nextBtn = (Button)findViewById(R.id.wopay_bankcard_check_nextBtn);
		cardNoEdt.addTextChangedListener(textWatcher);
		backBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		// The next button stays disabled until the watcher first sees an allowed length.
		nextBtn.setEnabled(false);
	}

	/**
	 * Button click listener
	 */
	@Override
	public void onClick(View v) {
		// Every click clears the previous error tip before anything else runs.
		setErrorTips("");
		AndroidTools.keyBoxGone(this, v);
		// Clicks that ContinuationClickUtils reports as too fast are ignored, so a double tap
		// cannot queue two KJCZ06 requests.
		if(!ContinuationClickUtils.isFastDoubleClick()){	
			if(v.getId() == R.id.wopay_bankcard_check_backBtn){	
				finish();
			}
			if(v.getId() == R.id.wopay_bankcard_check_nextBtn){
				if(!AndroidTools.isNetworkConnected(BankCardCheckActivity.this)){
					showToast(getString(R.string.wopay_comm_network_not_connected));
				}else{
					// The request is sent only when the network is up and the input passes every
					// check. Otherwise the user gets a toast or an error tip.
					if(isPageChecked()){
						KJCZ06();
					}				
				}
			}
		}
	}

	/**
	 * Input bank card page checked
	 */
	private boolean isPageChecked(){
		boolean isNext = false;
		cardNo = cardNoEdt.getText().toString().trim();
		// The empty check runs after trim, so input made only of spaces is treated as empty.
		if(cardNo.length() == 0){
			setErrorTips(getString(R.string.wopay_me_bankcard_check_inputBankCardNo));
		}else{
			// Only spaces are removed. For example, "6222 0212 3456 7890" becomes
			// "6222021234567890".
			cardNo = cardNo.replace(" ", "");
			if(RegExpValidatorUtils.IsNumber(cardNo) == false){
				// judge is num
				setErrorTips(getString(R.string.wopay_me_bankcard_check_inputNum));
			}else{
				// The range is inclusive: 15 digits fail, 16 to 19 pass, and 20 fail. This matches
				// the watcher's rule.
				if(cardNo.length() < 16 || cardNo.length() > 19){
					setErrorTips(getString(R.string.wopay_me_bankcard_check_inputLength));
				}else{
					isNext = true;
				}
			}
		}
		return isNext;
	}


	/**
	 * online payment service inquiry service (KJCZ06)
	 */
	private void KJCZ06(){

		String userNumber = prefs.getUserNumber();	
		String auth ="1";

		// loading
		showLoadingDialog();

		String url = RequestUrlBuild.getUrl_KJCZ06(this);

		// cardNo here is the space-free value left by isPageChecked.
		String word = RequestXmlBuild.getXML_KJCZ06(this, userNumber, auth, cardNo, "1");
		XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST, url, word,
				new Response.Listener<XmlPullParser>() {
			@Override
			public void onResponse(XmlPullParser response) {
				//关闭loading
				closeLoadingDialog();
				ResponceXmlBean analyzeXml = ResponceXmlAnalyze.analyzeXml(response);
				//判断服务器返回
				if(analyzeXml==null){
					showToast(getString(R.string.wopay_comm_server_not_responding));
				} else {
					// Any result code other than "0" is a failure. The server's reason is shown
					// when it is non-empty, otherwise a generic request-error string.
					if(!analyzeXml.getResultcode().equals("0")){
						errorMsg =   getString(R.string.wopay_comm_server_request_error);
						if(!TextUtils.isEmpty(analyzeXml.getReason())){
							errorMsg = analyzeXml.getReason();
						}
						setErrorTips(errorMsg);
					}else{
						// A success with no result rows still moves on to the next page, with
						// every bank field set to "".
						if(analyzeXml.getResults() == null || analyzeXml.getResults().size() == 0){
							bankNumber = "";
							bankCode = "";
							bankLogo = "";
							cardType = "";
							productCode = "";
							bankName = "";
							cardType = "";
							contractType = "";
						}else{
							// Only the first result row is read. A missing key yields "", so the
							// bundle never gets null for these fields.
							HashMap<String,String> resultMap = analyzeXml.getResults().get(0);
							bankCode =resultMap.containsKey("201101") ? resultMap.get("201101") : "";
							bankLogo =resultMap.containsKey("201102") ? resultMap.get("201102") : "";
							cardType =resultMap.containsKey("201103") ? resultMap.get("201103") : "";
							productCode =resultMap.containsKey("201104") ? resultMap.get("201104") : "";
							contractType =resultMap.containsKey("201106") ? resultMap.get("201106") : "";
							bankName =resultMap.containsKey("201107") ? resultMap.get("201107") : "";
							bankNumber =resultMap.containsKey("201108") ? resultMap.get("201108") : "";
						}
						// Navigation runs in the handler rather than directly inside the response
						// callback.
						handler.sendEmptyMessage(REQUEST_BANK_SUCCESS);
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
				// If the error key is not in the HttpState map, the lookup returns null and the
				// toast receives null.
				String errorMsg = HttpState.getHttpStateMap().get(httpStateKey);
				showToast(errorMsg);	
			}
		});

		// 添加到请求队列
		MyApplication.getInstance().addToRequestQueue(req, TAG);    
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, so
	 * handleMessage runs on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REQUEST_BANK_SUCCESS:
				Intent toOpenIntent = new Intent();
				Bundle bundle=new Bundle();
				bundle.putString("cardNo", cardNo);
				bundle.putString("bankNumber", bankNumber);
				bundle.putString("bankLogo", bankLogo);
				bundle.putString("cardType", cardType);
				bundle.putString("productCode", productCode);
				bundle.putString("contractType", contractType);
				bundle.putString("bankName", bankName);
				bundle.putString("bankCode", bankCode);
				// The extras are nested under the single key "bundle", so the receiving page has
				// to read that bundle first.
				toOpenIntent.putExtra("bundle", bundle);
				if(!TextUtils.isEmpty("goback")){
					toOpenIntent.putExtra("goback", goback);
				}
				toOpenIntent.setClass(BankCardCheckActivity.this, BankCardJoinActivity.class);
				startActivityForResult(toOpenIntent, 0);				
				break;
			default:
				break;
			}

		}
	};

	/**
	 * input bank card no watcher
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		// This recomputes cardNo on every edit and only toggles the button based on length. Digit
		// checks are left to isPageChecked. For example, "1234 5678 9012 345" strips to 15
		// characters and keeps the button disabled.
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			setErrorTips("");
			cardNo = cardNoEdt.getText().toString().trim();
			cardNo = cardNo.replace(" ", "");
			if(cardNo.length() < 16 || cardNo.length() >19){
				nextBtn.setEnabled(false);
			}else{
				nextBtn.setEnabled(true);
			}
		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		public void afterTextChanged(Editable s) {}
	};

	/**
	 * The dialog is created on first use and reused for later requests.
	 */
	LoadingDialog loadDialog = null;
	/**
	 * show loading dialog
	 */
	private void showLoadingDialog(){
		if (loadDialog == null) {
			loadDialog =  new LoadingDialog(this);
			// Back presses and outside touches cannot dismiss the dialog, so the
			// closeLoadingDialog calls in both callbacks are what hide it.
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
	 * close loading dialog
	 */
	private void closeLoadingDialog(){
		// The null check lets this be called safely before any dialog has been created.
		if(loadDialog != null){			
			loadDialog.dismiss();
		}  
	}

	String goback = "";
	/**
	 * set error tips
	 */
	private void setErrorTips(String errStr){
		errorTipsTV.setText(errStr);
		// An empty message hides the tip with GONE, so it takes no layout space.
		if(TextUtils.isEmpty(errStr)){
			errorTipsTV.setVisibility(View.GONE);
		}else{
			errorTipsTV.setVisibility(View.VISIBLE);
		}		
	}

	/**
	 * show toast (time = 4 seconds )
	 * @param toastStr
	 */
	private void showToast(String toastStr){
		// Toasts use MyToastHelper's long duration and the toast_anim style.
		MyToastHelper.makeText(this, toastStr, MyToastHelper.LENGTH_LONG).setAnimation(R.style.toast_anim).show();
	}

}
