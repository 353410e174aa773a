/*
 * Checks a bank card number before a recharge and hands the card details to RechargeBankActivity.
 * The text watcher strips spaces and enables the next button only for 16 to 19 characters. On
 * click, isPageChecked checks the input for emptiness, digits only and length, and KJCZ06 then
 * posts an XML request through XMLHttpClient on the application's request queue. The response
 * listener copies the first result row into the bank fields and signals the handler. The handler
 * opens the recharge screen only when the card type is "A01" and otherwise shows an error tip.
 * cardNo and the bank fields are shared state: input handling and the response write them, and the
 * handler reads them.
 */
package com.unicom.wopay.recharge.ui;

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

public class RechargeBankCheckActivity extends BaseActivity {

	private static final String TAG = RechargeBankCheckActivity.class.getSimpleName();
	
	/**
	 * Posted by the KJCZ06 response listener once the bank fields are filled; it is the only
	 * message code handled.
	 */
	private static final int REQUEST_BANK_SUCCESS = 1;
	
	private Button backBtn;
	private TextView errorTipsTV;
	private MyEditText cardNoEdt;
	private Button nextBtn;

	private MySharedPreferences prefs;
	private String cardNo;
	private String cardType;
	private String bankLogo;
	private String productCode;
	private String contractType;
	private String bankName;
	private String bankCode;
	private String bankNumber;
	
	/**
	 * Created during activity construction on the main thread, so handleMessage runs on the main
	 * looper.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REQUEST_BANK_SUCCESS:
				// Any other value, including "" left by an empty result list, shows the error tip
				// instead of moving on.
				if ("A01".equals(cardType)) {// 可充值
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("cardNo", cardNo);
					bundle.putString("bankNumber", bankNumber);
					bundle.putString("bankLogo", bankLogo);
					bundle.putString("cardType", cardType);
					bundle.putString("productCode", productCode);
					bundle.putString("contractType", contractType);
					bundle.putString("bankName", bankName);
					bundle.putString("bankCode", bankCode);
				
					intent.putExtra("bundle", bundle);
					intent.setClass(RechargeBankCheckActivity.this, RechargeBankActivity.class);
					// Started for a result with request code 0, carrying all bank fields in a
					// single "bundle" extra.
					startActivityForResult(intent, 0);
				}else{
					setErrorTips(getString(R.string.wopay_me_bankcard_check_inputOnlyA01));
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Each edit clears the tip, removes spaces and checks only the length; digits are checked
	 * later in isPageChecked. Example: "6222 0212 3456 7890" has 16 digits once stripped, so next
	 * is enabled.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			setErrorTips("");
			//银行卡号去掉空格
			cardNo = cardNoEdt.getText().toString().trim();
			cardNo = cardNo.replace(" ", "");
			if(cardNo.length()>=16 && cardNo.length()<=19){
				nextBtn.setEnabled(true);
			}else{
				nextBtn.setEnabled(false);
			}
		}
	
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
		@Override
		public void afterTextChanged(Editable s) {}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_recharge_bank_check);
		super.onCreate(savedInstanceState);
		
		prefs = new MySharedPreferences(this);
		
		backBtn = (Button) findViewById(R.id.wopay_recharge_bank_check_backBtn);
		nextBtn = (Button) findViewById(R.id.wopay_recharge_bank_check_nextBtn);
		cardNoEdt = (MyEditText) findViewById(R.id.wopay_recharge_bank_check_bankCardNoEdt);
		cardNoEdt.setRule(3);
		errorTipsTV = (TextView) findViewById(R.id.wopay_recharge_bank_check_errorTipsTV);
		
		cardNoEdt.addTextChangedListener(textWatcher);
		
		backBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		// Next stays disabled until the watcher sees a length from 16 to 19.
		nextBtn.setEnabled(false);
		
	}
	
	@Override
	public void onClick(View v) {
		// The tip is cleared and the keyboard hidden before the double-click check, so these run
		// even for clicks that are dropped.
		setErrorTips("");
		AndroidTools.keyBoxGone(this, v);
		// A rapid repeat click is ignored, which keeps a second KJCZ06 request from being sent.
		if(ContinuationClickUtils.isFastDoubleClick()){
			return;
		}
		if(v.getId() == R.id.wopay_recharge_bank_check_backBtn){
			finish();
		}
		
		if(v.getId() == R.id.wopay_recharge_bank_check_nextBtn){
			if (isPageChecked()) {
				if (AndroidTools.isNetworkConnected(this)) {
					KJCZ06();
				} else {
					showToast(getString(R.string.wopay_recharge_bank_check_not_connected));
				}
			}
		}
	}
	
	/**
	 * Trim happens before the empty check, so input that is only spaces counts as empty. The
	 * checks run in order: empty, then non-digit, then length. Only the first failure sets a tip.
	 * Example: "1234 5678 9012 345" strips to 15 digits and gets the length tip. cardNo is left
	 * stripped, and the request sends that value.
	 */
	private boolean isPageChecked() {
		boolean isChecked = false;
		cardNo = cardNoEdt.getText().toString().trim();
		if(cardNo.length()==0){
			setErrorTips(getString(R.string.wopay_recharge_bank_check_inputBankCardNo));
		}else{
			cardNo = cardNo.replace(" ", "");
			if(!RegExpValidatorUtils.IsNumber(cardNo)){
				setErrorTips(getString(R.string.wopay_recharge_bank_check_inputNum));
			}else if(cardNo.length()<16 || cardNo.length()>19){
				setErrorTips(getString(R.string.wopay_recharge_bank_check_inputLength));
			}else {
				isChecked = true;
			}
		}
		return isChecked;
	}
	
	
	/**
	 * The account comes from the stored user number, and the merchant ID is fixed at "1". The
	 * loading dialog is shown before sending, and both listeners close it.
	 */
	private void KJCZ06(){
		String accountID = prefs.getUserNumber();
		String merchantID = "1";
		
		showLoadingDialog();
		String url = RequestUrlBuild.getUrl_KJCZ06(this);
		String word = RequestXmlBuild.getXML_KJCZ06(this, accountID, merchantID, cardNo, "0");
		XMLHttpClient req = new XMLHttpClient(this, 1, url, word,
				new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser xml) {
						closeLoadingDialog();
						ResponceXmlBean res = ResponceXmlAnalyze.analyzeXml(xml);
						// A null result from parsing the reply is reported as the server not
						// responding.
						if (res == null) {
							showToast(getString(R.string.wopay_comm_server_not_responding));
						}else{
							// A result code other than "0" shows the server's reason if there is
							// one, or a generic request-error text otherwise, and does not signal
							// the handler.
							if(!res.getResultcode().equals("0")){
								String errorMsg = getString(R.string.wopay_comm_server_request_error);
								if(!TextUtils.isEmpty(res.getReason())){
									errorMsg = res.getReason();
								}
								setErrorTips(errorMsg);
							}else{
								// Only the first result row is read, and each missing key becomes
								// "".
								if (res.getResults()!=null&&res.getResults().size()!=0) {
									HashMap<String, String> map = res.getResults().get(0);
									bankCode = map.containsKey("201101")? map.get("201101"): "";// 返回银行编码
									bankLogo = map.containsKey("201102")? map.get("201102"): "";// 返回银行logo
									cardType = map.containsKey("201103")? map.get("201103"): "";// 返回卡类型
									productCode = map.containsKey("201104")? map.get("201104"): "";// 返回产品代码
									contractType = map.containsKey("201106")? map.get("201106"): "";// 返回合约类型
									bankName = map.containsKey("201107")? map.get("201107"): "";// 返回银行名称
									bankNumber = map.containsKey("201108")? map.get("201108"): "";
								}else{
									// With no rows, every bank field is blanked, so the handler
									// sees an empty card type and shows the error tip.
									bankNumber = "";
									bankCode = "";
									bankLogo = "";
									cardType = "";
									productCode = "";
									bankName = "";
									cardType = "";
									contractType = "";
								}
								// Handing off through the handler queues navigation as a separate
								// main-thread message, after this callback returns.
								handler.sendEmptyMessage(REQUEST_BANK_SUCCESS);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						closeLoadingDialog();
						String code = VolleyErrorHelper.getMessage(error);
						// The Volley error is turned into a code string, and the toast text is
						// looked up by that code in the HttpState table.
						String msg = HttpState.getHttpStateMap().get(code);
						showToast(msg);
					}
				});
		// The request is queued under this activity's TAG.
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}

	/**
	 * An empty message hides the tip view entirely rather than leaving a blank line.
	 */
	private void setErrorTips(String msg){
		errorTipsTV.setText(msg);
		if(TextUtils.isEmpty(msg)){
			errorTipsTV.setVisibility(View.GONE);
		}else{
			errorTipsTV.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Created on first use and reused; unlike the agreement screen, its cancel listener only
	 * dismisses and does not touch queued requests.
	 */
	LoadingDialog loadDialog = null;
	private void showLoadingDialog(){
		if(loadDialog==null){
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
	private void closeLoadingDialog(){
		if (loadDialog != null)
			loadDialog.dismiss();
	}
	private void showToast(String str){
		MyToastHelper.makeText(this, str, MyToastHelper.LENGTH_LONG).setAnimation(R.style.toast_anim).show();
	}
	
	/**
	 * These lifecycle overrides only delegate to the base class.
	 */
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
