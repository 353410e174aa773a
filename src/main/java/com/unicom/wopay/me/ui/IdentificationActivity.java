/*
 * Hosts the card-binding and real-name form: the user picks a card tab (A01 or A02), chooses a
 * bank from a server-loaded list, fills in card and identity fields, and submits. Data flows in a
 * fixed chain: a bank-list request fills dataList, a popup reports the chosen row back through a
 * broadcast, and the commit button runs local validation, then a card check, a bind request on a
 * worker thread, and a user-info refresh, before navigating away. The validated values are kept in
 * fields shared by these steps, and cardType decides which fields are required at every stage.
 */
package com.unicom.wopay.me.ui;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.account.bean.UserInfoBean;
import com.unicom.wopay.base.BaseActivity;
import com.unicom.wopay.base.dialog.LoadingDialog;
import com.unicom.wopay.finance.diy.MonPickerDialog;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.main.view.MainActivity;
import com.unicom.wopay.me.adapter.BankSelectItem;
import com.unicom.wopay.me.bean.BankLogo;
import com.unicom.wopay.me.diy.IdentificationBankSpinerPopWindow;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.ContinuationClickUtils;
import com.unicom.wopay.utils.IdcardUtils;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.RegExpValidatorUtils;
import com.unicom.wopay.utils.Tools;
import com.unicom.wopay.utils.aes.Base64Coder;
import com.unicom.wopay.utils.broadcast.MyBroadcast;
import com.unicom.wopay.utils.diy.MyEditText;
import com.unicom.wopay.utils.diy.MyToastHelper;
import com.unicom.wopay.utils.net.CustomerHttpClient;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.ThreadUtil;
import com.unicom.wopay.utils.net.XMLHttpClient;
import com.unicom.wopay.withdraw.ui.WithdrawBindActivity;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

@SuppressLint("NewApi")
public class IdentificationActivity extends BaseActivity {
	
	/**
	 * Used as the Volley request tag for every request this screen queues.
	 */
	private static final String TAG = IdentificationActivity.class.getSimpleName();
	   
    private MySharedPreferences prefs;
    
    private Button backBtn;
    private TextView a01Edt,a02Edt;
    
    private TextView line1View,line2View;
    
    private Button selectBankBtn;
    private MyEditText cardNoEdt;
    private MyEditText validDateEdt;
    private MyEditText cvv2Edt,mobileNumEdt,realNameEdt,idNumberEdt;
    
    
    private TextView errorTipsTV;
    private Button commitBtn;
    
    

    
    /**
     * Filled from the selected bank list row by the broadcast receiver and cleared by
     * initCardTypeSelect; bankNumber being empty is what blocks submission in isPageChecked.
     */
    private String bankNumber,bankName,bankCode,productCode,cardType,contractType;
    /**
     * Hold the normalized values isPageChecked produces, which connect later sends; validDate and
     * cvv2 start empty and are only re-read from the form for A02.
     */
    private String cardNo,validDate = "",cvv2 = "",mobileNum,realName,idNumber;
    private String bankLogo;
    
    ArrayList<BankSelectItem> dataList;                                        //银行列表选中的实体数据
    
    private IdentificationBankSpinerPopWindow identificationBankSpinerPop;         //银行列表点击弹出的popwindown菜单
    
    /**
     * 提交
     * */
    private String inxml;
    /**
     * The only message code the handler acts on; connect sends it once the bind request has
     * returned, whatever its outcome.
     */
    protected static final int REQEUST_SUCCESS = 1;
    /**
     * Created on the thread that builds the activity, so handleMessage runs there and may touch
     * views even though connect runs on a worker thread.
     */
    private Handler handler = new Handler(){
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
			case REQEUST_SUCCESS:
				closeLoadingDialog();
				// A null or empty reply only closes the dialog and shows nothing.
				if(inxml != null && !"".equals(inxml)){
					// The two sentinel strings are checked before any parsing, so they are shown
					// as errors and never reach identificationBack.
					if("error_no_network".equals(inxml)) {
						setErrorTips(getString(R.string.wopay_comm_network_not_connected));
						return;
					}
					if("error_conn_timeout".equals(inxml)) {
						setErrorTips(getString(R.string.wopay_comm_server_not_responding));
						return;
					}
					identificationBack();
				}
				break;

			default:
				break;
			}
    	};
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Reads the user's saved details and sets up the form: A01 is the starting card type with
    	// commit disabled, and the mobile, name and ID fields are prefilled.
    	setContentView(R.layout.wopay_me_identification);
        super.onCreate(savedInstanceState);
		prefs = new MySharedPreferences(this);
		
		backBtn =(Button)findViewById(R.id.wopay_me_identification_backBtn);
		
		a01Edt =(TextView)findViewById(R.id.wopay_me_identification_a01Edt);
		a02Edt =(TextView)findViewById(R.id.wopay_me_identification_a02Edt);
		
		line1View =(TextView)findViewById(R.id.wopay_me_identification_line1);
		line2View =(TextView)findViewById(R.id.wopay_me_identification_line2);
		
		selectBankBtn =(Button)findViewById(R.id.wopay_me_identification_selectBankBtn);
		
		cardNoEdt =(MyEditText)findViewById(R.id.wopay_me_identification_cardNoEdt);
		cardNoEdt.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		cardNoEdt.setRule(3);
		validDateEdt =(MyEditText)findViewById(R.id.wopay_me_identification_validDateEdt);
		validDateEdt.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		// The expiry field cannot take focus or show a cursor, so a tap goes to onClick and opens
		// the month picker rather than the keyboard.
		if(validDateEdt instanceof EditText){
			validDateEdt.setCursorVisible(false);      //设置输入框中的光标不可见  
			validDateEdt.setFocusable(false);           //无焦点
			validDateEdt.setFocusableInTouchMode(false);     //触摸时也得不到焦点 
		}
		cvv2Edt =(MyEditText)findViewById(R.id.wopay_me_identification_cvv2Edt);
		cvv2Edt.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		mobileNumEdt =(MyEditText)findViewById(R.id.wopay_me_identification_mobileNumEdt);
		mobileNumEdt.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		mobileNumEdt.setRule(1);
		realNameEdt =(MyEditText)findViewById(R.id.wopay_me_identification_realNameEdt);
		realNameEdt.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		idNumberEdt =(MyEditText)findViewById(R.id.wopay_me_identification_idNumberEdt);
		idNumberEdt.setImeOptions(EditorInfo.IME_ACTION_DONE);
		idNumberEdt.setRule(2);
		
		commitBtn =(Button)findViewById(R.id.wopay_me_identification_commitBtn);
		errorTipsTV =(TextView)findViewById(R.id.wopay_me_identification_errorTipsTV);
		
		   
		cardNoEdt.addTextChangedListener(textWatcher);
		validDateEdt.addTextChangedListener(textWatcher);
		cvv2Edt.addTextChangedListener(textWatcher);
		mobileNumEdt.addTextChangedListener(textWatcher);
		realNameEdt.addTextChangedListener(textWatcher);
		// realNameEdt has both watchers: the shared one for the commit button state and twRealName
		// to reject disallowed characters.
		realNameEdt.addTextChangedListener(twRealName);
		idNumberEdt.addTextChangedListener(textWatcher);
		
		backBtn.setOnClickListener(this);
		
		a01Edt.setOnClickListener(this);
		a02Edt.setOnClickListener(this);
		
		selectBankBtn.setOnClickListener(this);
		
		validDateEdt.setOnClickListener(this);
		
		commitBtn.setOnClickListener(this);
		
		registerBroadcastReciver();
		// Default date the expiry picker opens on: now plus five years; later picks overwrite it
		// so the picker reopens on the last chosen date.
		dateAndTime	= Calendar.getInstance(Locale.CHINA);
		dateAndTime.add(Calendar.YEAR, 5);
		
		/**
		 * 初始化
		 * */
		cardType = "A01";
		commitBtn.setEnabled(false);
		
		/**
		 * 初始化手机号及实名信息
		 * */
		mobileNumEdt.setText(prefs.getMobile());
		UserInfoBean user = prefs.getUserInfo();
		if(user.get_201102()!=null&&!"".equals(user.get_201102()))
			realNameEdt.setText(user.get_201102());
		if(user.get_201111()!=null&&!"".equals(user.get_201111()))
			idNumberEdt.setText(user.get_201111());
		// When stored user info has 201107 equal to "2", the prefilled name and ID become
		// read-only.
		if("2".equals(user.get_201107())){
			realNameEdt.setReadOnly(true);
			idNumberEdt.setReadOnly(true);
		}
		
		// Only the last focus request takes effect, so the card number field ends up focused.
		mobileNumEdt.requestFocus();
		cardNoEdt.requestFocus();
		// Intent extras are applied last, replacing any name and ID taken from stored user info.
		realNameEdt.setText(getIntent().getStringExtra("realname"));
		idNumberEdt.setText(getIntent().getStringExtra("realid"));
    }

	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	@Override
	public void onClick(View v) {
		// Every click first clears the error line and hides the keyboard; clicks that
		// ContinuationClickUtils reports as too fast are then ignored.
		setErrorTips("");							//清空错误提示 
		AndroidTools.keyBoxGone(this,v);
		if (ContinuationClickUtils.isFastDoubleClick()) {
		} else {
			// The two underline views mark the selected tab: the selected one is set to height 3
			// and the other to 1.
			ViewGroup.LayoutParams lineParams1 = line1View.getLayoutParams();                                 //获取当前控件的布局对象
			ViewGroup.LayoutParams lineParams2 = line2View.getLayoutParams();                                 //获取当前控件的布局对象
			if(v.getId() == R.id.wopay_me_identification_backBtn) {
				finish();
			}
			if(v.getId() == R.id.wopay_me_identification_selectBankBtn) {
				if(AndroidTools.isNetworkConnected(this)) {
					loadBankList();
				}
				else {
					showToast(getString(R.string.wopay_comm_network_not_connected));
				}
			}
			if(v.getId() == R.id.wopay_me_identification_validDateEdt) {
				// On older platform levels the stock date dialog is used with its day column
				// hidden by hidePicker; otherwise MonPickerDialog is shown. Both report through
				// dateSetListener.
				if(Build.VERSION.SDK_INT<11){
					DatePickerDialog dpd = new DatePickerDialog(this, dateSetListener,
							dateAndTime.get(Calendar.YEAR),
							dateAndTime.get(Calendar.MONTH),
							dateAndTime.get(Calendar.DAY_OF_MONTH));
					hidePicker(dpd.getDatePicker());
					dpd.show();
				}else{
					MonPickerDialog dpd = new MonPickerDialog(this, dateSetListener,
							dateAndTime.get(Calendar.YEAR),
							dateAndTime.get(Calendar.MONTH),
							dateAndTime.get(Calendar.DAY_OF_MONTH));
					dpd.show();
				}
			}
			// Switching tabs clears the bank choice and disables commit, then sets the card type;
			// A01 hides the expiry and CVV2 fields, A02 shows them.
			if(v.getId() == R.id.wopay_me_identification_a01Edt) {
				lineParams1.height = 3;
				line1View.setLayoutParams(lineParams1);
				lineParams2.height = 1;
				line2View.setLayoutParams(lineParams2);
				
				initCardTypeSelect();               //重置银行列表等选择
				/**
				 * 卡类型
				 * */
				cardType = "A01";
				validDateEdt.setVisibility(View.GONE);
				cvv2Edt.setVisibility(View.GONE);
			}
			if(v.getId() == R.id.wopay_me_identification_a02Edt) {
				lineParams1.height = 1;
				line1View.setLayoutParams(lineParams1);
				lineParams2.height = 3;
				line2View.setLayoutParams(lineParams2);
				
				initCardTypeSelect();               //重置银行列表等选择
				
				cardType = "A02";
				validDateEdt.setVisibility(View.VISIBLE);
				cvv2Edt.setVisibility(View.VISIBLE);
			}
			if(v.getId() == R.id.wopay_me_identification_commitBtn) {
				if (ContinuationClickUtils.isFastDoubleClick()) {
				} else {
					if(isPageChecked()) {
						verifyBankCard();
					}
				}
			}
		}
	}
	
	/**
	 * Stores the picked date so the next picker opens on it, then writes the month and year into
	 * the expiry field.
	 */
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			
			updateValidDate(year, monthOfYear);
		}
	};
	
	/**
	 * 有效期格式为MMyy
	 * */
	private void updateValidDate(int year, int month) {
		// Builds MMyy from the picked date. Example: year 2029 and monthOfYear 2 (the Calendar
		// month is zero-based) give "29" and "3", padded to "03", so the field shows "0329".
		String txtYear = String.valueOf(year).substring(2, 4);
		String txtMonth = String.valueOf(month+1);
		if(txtMonth.length()==1) {
			txtMonth = "0"+txtMonth;
		}
		validDateEdt.setText(txtMonth + txtYear);
    }
	
	Calendar dateAndTime;
	
	/**
	 * 真实姓名，不允许输入非法字符
	 * */
	private TextWatcher twRealName = new TextWatcher(){

		// Range of the latest edit, recorded in onTextChanged so afterTextChanged knows which
		// characters to remove.
		private int changeStart, changeCount;

		@Override
		public void afterTextChanged(Editable s) {
			String txtRealName = realNameEdt.getText().toString();
			// Checks the whole text but deletes only the just-inserted range. Example: pasting 3
			// characters at index 2 records start 2 and count 3, so delete(2, 5) removes them. The
			// delete fires the watcher again with count 0, so the nested pass deletes nothing and
			// the loop ends.
			if(!Tools.isRealNameWord(txtRealName)) {
				s.delete(changeStart, changeStart + changeCount);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			changeStart = start;
			changeCount = count;
		}
	};
	
	/**
     * 验证信息
     * */
    private boolean isPageChecked() {
    	
    	// Checks run in a fixed order and stop at the first failure, which is written to the error
    	// line; a bank must be chosen before anything else is checked.
    	if(bankNumber == null || "".equals(bankNumber)) {
    		setErrorTips(getString(R.string.wopay_me_identification_server_notBankCard));
    		return false;
    	}
    	
    	// Spaces are removed after the empty check, so the digit and length checks see the bare
    	// number, e.g. "6222 0000 1111 2222" becomes 16 digits and passes.
    	cardNo = cardNoEdt.getText().toString().trim();
	    if (cardNo.length() == 0) {
	    	setErrorTips(getString(R.string.wopay_me_identification_check_inputBankCardNo));
	        return false;
	    }
	    
	    /**
	     * 去空格用
	     * */
	    cardNo = cardNo.replace(" ", "");
	    
	    if(!RegExpValidatorUtils.IsNumber(cardNo)){
	    	setErrorTips(getString(R.string.wopay_me_identification_check_inputSureBankNum));
	    	return false;
	    }
	    // Valid card numbers have 16 to 19 digits once spaces are removed.
	    if(cardNo.length() < 16 || cardNo.length()>19){
	    	setErrorTips(getString(R.string.wopay_me_identification_check_inputSureBankNum));
	    	return false;
	    }
	    
	    // Expiry and CVV2 are only required for A02; the expiry must have at least 4 characters
	    // and a leading month of at most 12.
	    if("A02".equals(cardType)) {
	    	validDate = validDateEdt.getText().toString().trim();
	    	if(validDate.length() == 0){
	    		setErrorTips(getString(R.string.wopay_me_identification_inputValidDate));
	    		return false;
	    	}
	    	if(validDate.length() < 4){
	    		setErrorTips(getString(R.string.wopay_me_identification_inputValidDateError));
	    		return false;
	    	}
	    	String month = validDate.substring(0, 2);
	    	if(Integer.valueOf(month).intValue()>12){
	    		setErrorTips(getString(R.string.wopay_me_identification_inputValidDateError));
	    		return false;
	    	}
	    	cvv2 = cvv2Edt.getText().toString().trim();
			if(cvv2.length() == 0){
				setErrorTips(getString(R.string.wopay_me_identification_inputCvv2));
				return false;
			}
			if(cvv2.length() < 3){
				setErrorTips(getString(R.string.wopay_me_identification_inputCvv2Error));
				return false;
			}
	    }
	    
	    // The mobile number is checked by RegExpValidatorUtils.IsMobile only after its spaces are
	    // stripped.
	    mobileNum = mobileNumEdt.getText().toString().trim();
	    if (mobileNum.length() == 0) {
	    	setErrorTips(getString(R.string.wopay_me_identification_inputMobileNum));
	        return false;
	    }
	    
	    mobileNum = mobileNum.replace(" ", "");
	    if(!RegExpValidatorUtils.IsMobile(mobileNum)){
	    	setErrorTips(getString(R.string.wopay_me_identification_inputSureMobileNum));
	    	return false;
	    }
	    
	    realName = realNameEdt.getText().toString().trim();
		if(realName.length() == 0){
			setErrorTips(getString(R.string.wopay_me_identification_inputRealName));
			return false;
		}
		String errorInfo = RegExpValidatorUtils.getCheckRealName(realName);
		if(!"".equals(errorInfo)){
			setErrorTips(getString(R.string.wopay_me_identification_inputSureRealName));
			return false;
		}
		idNumber = idNumberEdt.getText().toString().trim();
		idNumber = idNumber.replace(" ", "");
    	if(idNumber.length() == 0){
	    	setErrorTips(getString(R.string.wopay_me_identification_inputIdNumber));
	    	return false;
	    }
	    // A 15-character ID is turned away with the 18-digit message before any pattern check
	    // runs.
	    if(idNumber.length()==15){
	    	setErrorTips(getString(R.string.wopay_me_identification_inputSure18IdNumber));
	    	return false;
	    }
	    /**
	     * 身份证的组成规则
	     * */
	    boolean IDCardValidate = RegExpValidatorUtils.IDCardValidate(idNumber);
	    if(!IDCardValidate){
	    	setErrorTips(getString(R.string.wopay_me_identification_inputSureIdNumber));
	    	return false;
	    }
	    // The ID is lowercased before IdcardUtils.validateCard sees it, and this lowercased value
	    // is the one later sent and saved.
	    idNumber = idNumber.toLowerCase();
	    boolean valid = IdcardUtils.validateCard(idNumber);
	    if(!valid){
	    	setErrorTips(getString(R.string.wopay_me_identification_inputSureIdNumber));
	    	return false;
	    }
	    
	    return true;
    }
    
    /**
     * Attached to every input field; on each edit it clears the error line and recomputes whether
     * commit is enabled.
     */
    private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			setErrorTips("");					//清空错误提示
			// A01 needs a bank name, card number, mobile, name and ID to be non-empty; A02 also
			// needs expiry and CVV2. For any other cardType, such as the empty value
			// initCardTypeSelect leaves, the button state is left as it is.
			if("A01".equals(cardType)) {
				if("".equals(bankName)||"".equals(cardNoEdt.getText().toString())||"".equals(mobileNumEdt.getText().toString())
						||"".equals(realNameEdt.getText().toString())||"".equals(idNumberEdt.getText().toString())) {
					commitBtn.setEnabled(false);
				}
				
				else {
					commitBtn.setEnabled(true);
				}
			}
			else if("A02".equals(cardType)) {
				MyLog.e("credit", "bankname=="    + bankName);
				MyLog.e("credit", "mobileNumEdt==" + mobileNumEdt.getText().toString());
				MyLog.e("credit", "realNameEdt==" + realNameEdt.getText().toString());
				MyLog.e("credit", "idNumberEdt==" + idNumberEdt.getText().toString());
				MyLog.e("credit", "validDateEdt==" + validDateEdt.getText().toString());
				if("".equals(bankName)||"".equals(cardNoEdt.getText().toString())||"".equals(mobileNumEdt.getText().toString())
						||"".equals(realNameEdt.getText().toString())||"".equals(idNumberEdt.getText().toString())
						||"".equals(validDateEdt.getText().toString())||"".equals(cvv2Edt.getText().toString())) {
					commitBtn.setEnabled(false);
				}
				
				else {
					commitBtn.setEnabled(true);
				}
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	/**
	 * 初始化卡类型选择条件
	 * */
	private void initCardTypeSelect() {
		// Resets the bank choice and all fields derived from it, and disables commit; callers set
		// cardType again right after calling this.
		selectBankBtn.setText("");							//银行名字
		bankName = "";
		bankNumber = "";									//银行编号
		bankCode = "";
		productCode = "";
		cardType = "";
		contractType = "";
		commitBtn.setEnabled(false);
	}
    
    private void loadBankList() {
    	String userNumber = prefs.getUserNumber();
    	String auth = "0";
    	// This local value is sent in the request and hides the contractType field, which stays
    	// unchanged here.
    	String contractType = "2|3";
    	showLoadingDialog();
    	
    	String url = RequestUrlBuild.getUrl_XY10(IdentificationActivity.this);
    	// The list request carries the current cardType, so the banks offered depend on the
    	// selected tab or the last chosen bank row.
    	String word = RequestXmlBuild.getXML_XY10(IdentificationActivity.this,userNumber,auth,contractType,cardType,"");
		XMLHttpClient req = new XMLHttpClient(IdentificationActivity.this, Request.Method.POST, url, word, new Response.Listener<XmlPullParser>() {
			@Override
			public void onResponse(XmlPullParser response) {
				closeLoadingDialog();
				// Replies are handled in three steps shared with the other requests: an
				// unparseable reply gives a toast, a result code other than "0" shows the server
				// reason (or a generic message) in the error line, and an empty result list gives
				// a toast.
				ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
				if (bean == null) {
					showToast(getString(R.string.wopay_comm_server_not_responding));
					return;
				}
				if (!bean.getResultcode().equals("0")) {
					String errorMsg = getString(R.string.wopay_comm_server_request_error);
					if (!TextUtils.isEmpty(bean.getReason())) {
						errorMsg =  bean.getReason();
					}
					setErrorTips(errorMsg);
					return;
				}
				if (bean.getResults() == null || bean.getResults().size() == 0) {
					showToast(getString(R.string.wopay_comm_server_not_data));
					return;
				}
				initBankList(bean.getResults()); 						// 处理数据
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				closeLoadingDialog();
				String state = VolleyErrorHelper.getMessage(error);
				// Maps the Volley error text to a display message via HttpState.
				String errorMsg = HttpState.getHttpStateMap().get(state);
				showToast(errorMsg);
			}
		});
		// Requests go on the application-wide queue under this screen's tag.
		MyApplication.getInstance().addToRequestQueue(req, TAG);
    }
	
	/**
	 * 显示银行列表
	 * @param bankListDatas
	 */
	private void initBankList(List<HashMap<String,String>> bankListDatas) {
		// Builds a new list on every load, so the position sent back by the popup indexes the rows
		// of the latest load.
		dataList = new ArrayList<BankSelectItem>();
		for (int i = 0; i < bankListDatas.size()-1; i++) {
			HashMap<String,String> data = bankListDatas.get(i);
			BankSelectItem item = new BankSelectItem();
			item.setBankNumber(data.get("201101"));
			item.setBankCode(data.get("201102"));
			item.setBankName(data.get("201104"));
			item.setCardType(data.get("201105"));
			item.setProductCode(data.get("201106"));
			item.setContractType(data.get("201108"));
			// The logo is looked up from the row's 201102 value, the same value stored as the bank
			// code.
			item.setBankLogo(BankLogo.getDrawableBankLogo(getResources(), data.get("201102")));
			dataList.add(item);
		}
		showBankList();
	}
	
	/**
	 * 弹出列表
	 */
	private void showBankList() {
		identificationBankSpinerPop = new IdentificationBankSpinerPopWindow(this, dataList);
		// The popup is as wide as the bank button and drops 5 pixels upward from it so it overlaps
		// the button edge.
		identificationBankSpinerPop.setWidth(selectBankBtn.getWidth());
		identificationBankSpinerPop.showAsDropDown(selectBankBtn, 0, -5);
	}
	
	/**
	 * 验证银行卡是否可以用
	 * */
	private void verifyBankCard() {
		showLoadingDialog();
    	String url = RequestUrlBuild.getUrl_XY11(IdentificationActivity.this);
    	// Checks the cleaned card number against the chosen bank number before any bind request is
    	// made.
    	String word = RequestXmlBuild.getXML_XY11(IdentificationActivity.this,cardNo,bankNumber,"-1");
    	XMLHttpClient req = new XMLHttpClient(IdentificationActivity.this, Request.Method.POST, url, word, new Response.Listener<XmlPullParser>() {
			@Override
			public void onResponse(XmlPullParser response) {
				closeLoadingDialog();
				ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
				if (bean == null) {
					showToast(getString(R.string.wopay_comm_server_not_responding));
					return;
				}
				if (!bean.getResultcode().equals("0")) {
					String errorMsg = getString(R.string.wopay_comm_server_request_error);
					if (!TextUtils.isEmpty(bean.getReason())) {
						errorMsg =  bean.getReason();
					}
					setErrorTips(errorMsg);
					return;
				}
				if (bean.getResults() == null || bean.getResults().size() == 0) {
					showToast(getString(R.string.wopay_comm_server_not_data));
					return;
				}
				
				// A 201101 value of "1" in the first row lets submission go on; any other value
				// shows that row's 201102 text as the error.
				String resultFlag = bean.getResults().get(0).get("201101");
				if("1".equals(resultFlag)) {
		    		//提交绑定信息
		    		submitIdentification();
		    	}
		    	else {
		    		String describe = bean.getResults().get(0).get("201102");
		    		setErrorTips(describe);
		    		return;
		    	}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				closeLoadingDialog();
				String state = VolleyErrorHelper.getMessage(error);
				String errorMsg = HttpState.getHttpStateMap().get(state);
				showToast(errorMsg);
			}
		});
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}
	
   /**
    * 提交绑定
    * */
   private void submitIdentification() {
        showLoadingDialog();
        // Runs the blocking bind request on the shared executor; the loading dialog stays up until
        // the handler closes it.
        ThreadUtil.getExecutorService().execute(new Runnable() {
        	
            @Override
            public void run() {
                connect();
            }
        });
    }
   
    private void connect() {
		String userNumber = prefs.getUserNumber();
		String url = RequestUrlBuild.getUrl_XY09(IdentificationActivity.this);
		// The real name is Base64-encoded before it goes into the request; the other fields are
		// sent as isPageChecked left them, plus bankCode and productCode from the chosen row.
		String word = RequestXmlBuild.getXML_XY09(IdentificationActivity.this,Base64Coder.encodeString(realName),userNumber,cardNo,mobileNum,idNumber,productCode,cardType,validDate,cvv2,bankCode,"");
		// Blocks the worker thread until the reply, or one of the sentinel strings the handler
		// checks, comes back.
		inxml = CustomerHttpClient.post(this,url,word);
		// inxml is written before the message is sent, so the handler reads this request's reply.
		handler.sendEmptyMessage(REQEUST_SUCCESS);
	}
    
    private void identificationBack() {
    	// Parses the raw bind reply with the same three-step checks as the Volley replies; on a
    	// 201101 value of "1" it shows success and refreshes stored user info.
    	XmlPullParser xpp = getXmlPullParser(inxml);
    	ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(xpp);
    	if (bean == null) {
			showToast(getString(R.string.wopay_comm_server_not_responding));
			return;
		}
		if (!bean.getResultcode().equals("0")) {
			String errorMsg = getString(R.string.wopay_comm_server_request_error);
			if (!TextUtils.isEmpty(bean.getReason())) {
				errorMsg =  bean.getReason();
			}
			setErrorTips(errorMsg);
			return;
		}
		
		if (bean.getResults() == null || bean.getResults().size() == 0) {
			showToast(getString(R.string.wopay_comm_server_not_data));
			return;
		}
		
		String resultFlag = bean.getResults().get(0).get("201101");
    	String describe = bean.getResults().get(0).get("201102");
    	if("1".equals(resultFlag)) {
    		//获取实名制信息并保存
    		showToast(getString(R.string.wopay_me_identification_ok));
    		refreshUserInfo();
    	}
    	else {
    		setErrorTips(describe);
    		return;
    	}
    }
    
    /**
     * 实名认证完成后返回来源页面
     * */
    private void navigateAfterIdentification() {
    	// When identificationParent names MeMainActivity, the marker is cleared, a broadcast asks
    	// MainActivity to select 3, and MainActivity is brought to front.
    	if(MyApplication.identificationParent.contains(MeMainActivity.class.getSimpleName())) {
    		MyApplication.identificationParent = "";
        	Intent itt = new Intent(this,MainActivity.class);
        	MyBroadcast.sendMainSelectBroadcast(this, 3);
        	// SINGLE_TOP with CLEAR_TOP reuses an existing MainActivity instance and removes the
        	// activities above it.
        	itt.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivity(itt);
    		finish();
    	}
    	else{
    		// Otherwise this screen's own intent, with its extras, is retargeted to
    		// WithdrawBindActivity.
    		Intent intent = getIntent();
			intent.setClass(this, WithdrawBindActivity.class);
    		startActivity(intent);
    		finish();
    	}
	}
    
    private void refreshUserInfo() {
    	String mobile = prefs.getMobile();
    	/**
		 * 登录方式
		 * */
		String loginType = "2";
		
		showLoadingDialog();
    	
    	String url = RequestUrlBuild.getUrl_CX05(IdentificationActivity.this);
    	String word = RequestXmlBuild.getXML_CX05(IdentificationActivity.this, loginType, mobile);
		XMLHttpClient req = new XMLHttpClient(IdentificationActivity.this, Request.Method.POST, url, word, new Response.Listener<XmlPullParser>() {
			@Override
			public void onResponse(XmlPullParser response) {
				closeLoadingDialog();
				ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
				if (bean == null) {
					showToast(getString(R.string.wopay_comm_server_not_responding));
					return;
				}
				if (!bean.getResultcode().equals("0")) {
					String errorMsg = getString(R.string.wopay_comm_server_request_error);
					if (!TextUtils.isEmpty(bean.getReason())) {
						errorMsg =  bean.getReason();
					}
					setErrorTips(errorMsg);
					return;
				}
				if (bean.getResults() == null || bean.getResults().size() == 0) {
					showToast(getString(R.string.wopay_comm_server_not_data));
					return;
				}
				// Takes 201102 and 201107 from the first row, falling back to empty strings, and
				// saves them together with the locally validated ID number.
				HashMap<String, String> map = bean.getResults().get(0);
				String _201102;
				if(map.containsKey("201102")){
					_201102 = map.get("201102");
				}else{
					_201102 = "";
				}
				String s;
				if(map.containsKey("201107")){
					s = map.get("201107");
				}else{
					s = "";
				}
				UserInfoBean user = prefs.getUserInfo();
				user.set_201107(s);
				user.set_201102(_201102);
				user.set_201111(idNumber);
				prefs.setUserInfo(user);
				
				// Navigation happens only after the refresh succeeds; any failure above stops on
				// this screen.
				navigateAfterIdentification();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				closeLoadingDialog();
				String state = VolleyErrorHelper.getMessage(error);
				String errorMsg = HttpState.getHttpStateMap().get(state);
				showToast(errorMsg);
			}
		});
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}

	private XmlPullParser getXmlPullParser(String xml) {
		XmlPullParser xmlPullParser = null;
		try {
			// The text is encoded with the platform default charset and decoded back; unless the
			// text declares GBK encoding, the bytes are decoded again as UTF-8.
			byte temp[] = xml.getBytes();
			String xmlString = new String(temp);
			if (xmlString.indexOf("encoding=\"GBK\"") == -1) {
				try {
					xmlString = new String(temp, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			xmlPullParser = factory.newPullParser();
			// Every "null" and "NULL" substring is stripped from the text before the parser reads
			// it.
			xmlPullParser.setInput(new StringReader(xmlString.replaceAll("null", "").replaceAll("NULL", "")));
		} catch (XmlPullParserException e) {
			MyLog.e(TAG, "getXmlPullParser error");
		}
		// Returns null when the parser cannot be created or given its input.
		return xmlPullParser;
	}
	
	/**
     * 注册广播
     * */
    private void registerBroadcastReciver() {
    	IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.unicom.wopay.utils.broadcast.identificationBankListChoice");
		
		// Registered in onCreate and unregistered in onDestroy, so selections from the popup
		// arrive for as long as the activity lives.
		registerReceiver(myBR, intentFilter);
    }
    BroadcastReceiver myBR = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.unicom.wopay.utils.broadcast.identificationBankListChoice".equals(intent.getAction())) {
				// A missing position gives -1, and any position outside the current dataList is
				// ignored.
				int position = intent.getIntExtra("identification_wopay_bank_position", -1);
				if (dataList == null || position < 0 || position >= dataList.size()) {
					return;
				}
				
				BankSelectItem bankListItem = dataList.get(position);
				Drawable bankLogo = bankListItem.getBankLogo(); 	//获取银行图标

				bankName = bankListItem.getBankName();
				bankNumber = bankListItem.getBankNumber();
				bankCode = bankListItem.getBankCode();
				productCode = bankListItem.getProductCode();
				// The selected row's card type replaces the one set by the tab, and later requests
				// and checks use this value.
				cardType = bankListItem.getCardType();
				contractType = bankListItem.getContractType();
				
				String combBankName = " " + bankName;
				selectBankBtn.setText(combBankName);
				
				// Bounds are set first because setCompoundDrawables draws the logo at the bounds
				// it already has.
				bankLogo.setBounds(0, 0, bankLogo.getMinimumWidth(), bankLogo.getMinimumHeight());
				selectBankBtn.setCompoundDrawables(bankLogo, null, null, null);
				
				
				// A null bank name is turned into an empty string so the enable checks below can
				// reject it.
				if(bankName == null) {
					bankName = "";
				}
				
				// Picking a bank edits no text field, so the text watcher never fires; the same
				// enable rule is applied here by hand.
				if("A01".equals(cardType)) {
					if("".equals(bankName)||"".equals(cardNoEdt.getText().toString())||"".equals(mobileNumEdt.getText().toString())
							||"".equals(realNameEdt.getText().toString())||"".equals(idNumberEdt.getText().toString())) {
						commitBtn.setEnabled(false);
					}
					
					else {
						commitBtn.setEnabled(true);
					}
				}
				else if("A02".equals(cardType)) {
					if("".equals(bankName)||"".equals(cardNoEdt.getText().toString())||"".equals(mobileNumEdt.getText().toString())
							||"".equals(realNameEdt.getText().toString())||"".equals(idNumberEdt.getText().toString())
							||"".equals(validDateEdt.getText().toString())||"".equals(cvv2Edt.getText().toString())) {
						commitBtn.setEnabled(false);
					}
					
					else {
						commitBtn.setEnabled(true);
					}
				}
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		unRegisterBroadcastReciver();
		super.onDestroy();
	}
	
	private void unRegisterBroadcastReciver() {
    	try {
    		// Any exception, such as from a receiver that is not registered, is swallowed so
    		// onDestroy can finish.
    		unregisterReceiver(myBR);	
    	} catch (Exception e) {}
    	
    }
	
	LoadingDialog loadDialog = null;
	private void showLoadingDialog() {
		// The dialog is built once and reused; it cannot be dismissed by back or outside taps, so
		// only closeLoadingDialog hides it.
		if (loadDialog == null) {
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
	
	private void closeLoadingDialog() {
		if (loadDialog != null) {
			loadDialog.dismiss();
		}
	}
	/**
	 * 顶部显示错误信息，内容为空时隐藏，请在失败方法及提示处调用
	 * */
	private void setErrorTips(String message) {
		// An empty or null message hides the error line instead of leaving a blank gap.
		errorTipsTV.setText(message);
		if(TextUtils.isEmpty(message))
			errorTipsTV.setVisibility(View.GONE);
		else
			errorTipsTV.setVisibility(View.VISIBLE);
	}
	private void showToast(String errorMsg) {
		// All toasts on this screen use the long duration and the toast_anim style.
		MyToastHelper.makeText(this, errorMsg,MyToastHelper.LENGTH_LONG).setAnimation(R.style.toast_anim).show();
	}
	
	/**
     * 隐藏日，只显示年月
     *
     * @param picker
     */
    public void hidePicker(DatePicker picker) {
        // Reaches the picker's private column views by reflection; the field names depend on the
        // platform level.
        Class<? extends DatePicker> pickerClass = picker.getClass();
        try {
            Field dayField;
            Field monthField;
            Field yearField;
            // 不同系统版本中DatePicker内部控件的字段名不同
            if (Build.VERSION.SDK_INT >= 14) {
                dayField = pickerClass.getDeclaredField("mDaySpinner");
                monthField = pickerClass.getDeclaredField("mMonthSpinner");
                yearField = pickerClass.getDeclaredField("mYearSpinner");
            } else {
                dayField = pickerClass.getDeclaredField("mDayPicker");
                monthField = pickerClass.getDeclaredField("mMonthPicker");
                yearField = pickerClass.getDeclaredField("mYearPicker");
            }
            dayField.setAccessible(true);
            monthField.setAccessible(true);
            yearField.setAccessible(true);
            View dayView = (View) dayField.get(picker);
            View monthView = (View) monthField.get(picker);
            View yearView = (View) yearField.get(picker);
            // Only the day column is hidden, so the dialog shows just month and year to match the
            // MMyy format.
            dayView.setVisibility(View.GONE);
            monthView.setVisibility(View.VISIBLE);
            yearView.setVisibility(View.VISIBLE);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
	
}
