/*
 * Collects the card and identity details needed to bind a bank card, requests an SMS code, and
 * then submits the binding with an encrypted pay password. Card data comes from the launching
 * intent's "bundle" extra or from MyApplication.bankBundle. It can be replaced by a broadcast
 * after the user picks an entry from the list that KJCZ01 fetches. isPage1Checked copies the
 * validated form values into realName, idNumber, mobileNum, validDate and cvv2, which the request
 * builders then read, so it has to run before KJCZ03, KJSMS, CX20 or KJCZ05. Sending the SMS goes
 * through KJCZ03 when contractType is "2" or KJSMS when it is "3"; either reply stores protocol
 * and verifiCode and starts a 120-second countdown. Submitting runs MM10 to obtain a cipher key,
 * reads the encrypted password, and finishes with KJCZ04 or KJCZ05 according to contractType.
 */
package com.unicom.wopay.me.ui;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.account.bean.UserInfoBean;
import com.unicom.wopay.account.ui.RetrievePayPassPrevActivity;
import com.unicom.wopay.base.BaseActivity;
import com.unicom.wopay.base.dialog.LoadingDialog;
import com.unicom.wopay.finance.diy.MonPickerDialog;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.me.adapter.BankSelectItem;
import com.unicom.wopay.me.bean.BankLogo;
import com.unicom.wopay.me.diy.BankListSpinerPopWindow;
import com.unicom.wopay.pay.ui.PassSettingActivity;
import com.unicom.wopay.pay.ui.ScanActivity;
import com.unicom.wopay.recharge.ui.RechargeBankAgreeActivity;
import com.unicom.wopay.usermerge.bean.CX20Bean;
import com.unicom.wopay.usermerge.ui.NameIdDialog;
import com.unicom.wopay.usermerge.ui.UlistActivity;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.ContinuationClickUtils;
import com.unicom.wopay.utils.IdcardUtils;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.RegExpValidatorUtils;
import com.unicom.wopay.utils.Tools;
import com.unicom.wopay.utils.aes.Base64Coder;
import com.unicom.wopay.utils.diy.MyEditText;
import com.unicom.wopay.utils.diy.MyStrengEditText;
import com.unicom.wopay.utils.diy.MyToastHelper;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

/**
 * The activity is the listener for its own clicks, and it keeps the whole binding flow in instance
 * fields that its network callbacks read and write on the main thread.
 */
@SuppressLint("NewApi")
public class BankCardJoinActivity extends BaseActivity{
/**
 * Used as the log tag and as the tag under which every request in this class is added to the
 * application request queue.
 */
private static final String TAG=BankCardJoinActivity.class.getSimpleName();

private Button backBtn;
private TextView bankSelectTv;//选择银行
private MyEditText validDateEdt;//有效期
private MyEditText cvv2Edt;//cvv2码
private MyEditText realNameEdt;//真实姓名
private MyEditText idNumberEdt;//证件号
private MyEditText mobileNumEdt;//电话号码
private MyEditText smsNumEdt;//短信验证码
private Button sendSmsBtn;//获取短信
private CheckBox agreeCbx;//勾选协议
private TextView agreeTitle;//协议
private TextView forgetPasswordEdt;//忘记密码
private MyStrengEditText payPasswordEdt;//支付密码
private TextView errorTipsTV;//异常提示
private Button submitBtn;//提交
private Handler handler;

/**
 * Set in onResume to five years from now, with Locale.CHINA, and moved to whatever date the user
 * picks, so the picker reopens at the last choice.
 */
private Calendar dateAndTime;
/**
 * Holds the MMYY text written by updateValidDate. It is refreshed from the view only for A02 cards
 * in isPage1Checked; otherwise it keeps its earlier value, which starts as the empty string, and
 * is sent as is with KJCZ03, KJSMS and KJCZ05.
 */
private String validDate = "";
private String cvv2="";
private String realName;
/**
 * Stays null until isPage1Checked fills it; CX20, KJCZ03, KJSMS and KJCZ05 all send whatever value
 * it holds at that moment.
 */
private String idNumber = null;
private String mobileNum;
/**
 * Filled from key "201104" of a successful KJCZ03 or KJSMS reply. When it is empty, the
 * countdown's onFinish locks the SMS input again, and KJCZ05 sends it back to the server.
 */
private String verifiCode;//验证码
private String smsNum;//短信验证码
/**
 * Holds the encrypted output taken from the password field in MM10, after the cipher key has been
 * applied; KJCZ04 and KJCZ05 send it.
 */
private String payPassword;//支付密码
private String virifyCodeIndex;


private String cardNo = "";//卡号
private String bankNumber = "";
private String bankCode = "";
private String bankName = "";
private String bankLogo = "";
/**
 * Drives which fields are shown and checked: "A02" makes the validity date and CVV2 required in
 * isPage1Checked and setButtonEnable, and "A01" hides and clears them.
 */
private String cardType = "";//卡类型：A01借记卡A02信用卡
private String productCode = "";
/**
 * "2" routes the SMS step to KJCZ03 and the final step to KJCZ04; "3" routes them to KJSMS and
 * KJCZ05. Any other value makes both dispatches do nothing.
 */
private String contractType = "";//合同类型：2手机支付直接绑卡，3手机支付短信绑卡
private String bankUrl = "";
/**
 * auth is set to "1" in onResume and sent with the binding requests; protocol comes from key
 * "201103" of the SMS-step reply and is required later by KJCZ04 and KJCZ05.
 */
private String auth, protocol;

String goback = "";

/** 输入框变化时，删除不合法的姓名字符 */
private TextWatcher twRealName = new TextWatcher() {

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The check runs on the whole text first, so a name that already passes is left alone.
		String txtRealName = realNameEdt.getText().toString();
		boolean flag = Tools.isRealNameWord(txtRealName);
		 if (!flag) {
			// Scans from the end and deletes only the last character that Tools.isRealNameWord
			// rejects. Editing the Editable here makes afterTextChanged run again, so further
			// rejected characters are stripped one per pass until the text passes or no single
			// character is rejected.
			for (int i = s.length() - 1; i >= 0; i--) {
				if (!Tools.isRealNameWord(String.valueOf(s.charAt(i)))) {
					s.delete(i, i + 1);
					break;
				}
			}
		}
	}
};

// 选择银行的广播
BroadcastReceiver myBR = new BroadcastReceiver() {
	// Handles the choice made in the bank list popup: the broadcast carries an index into
	// dataList, and the chosen item's bank, product and contract fields replace the current ones.
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.unicom.wopay.utils.broadcast.managerBankListChoice")) {// 更新广播
			int position = intent.getIntExtra("manager_wopay_bank_position", -1);
			// A missing extra (-1), a list that was never loaded, or an index beyond the list is
			// ignored, so a stale broadcast cannot select a card.
			if (dataList == null || position < 0 || position >= dataList.size()) {
				return;
			}
			BankSelectItem bankListItem = dataList.get(position);
			Drawable bankLogo = bankListItem.getBankLogo();
			bankName = bankListItem.getBankName();
			bankNumber = bankListItem.getBankNumber();
			MyLog.e("bankcard", "banknumber====" + bankNumber);
			bankCode = bankListItem.getBankCode();
			productCode = bankListItem.getProductCode();
			cardType = bankListItem.getCardType();
			contractType = bankListItem.getContractType();
			if (bankLogo != null) {
				// The logo's bounds are 20 px smaller than its minimum width and height;
				// setCompoundDrawables needs explicit bounds, or the drawables would not be sized.
				bankLogo.setBounds(0, 0, bankLogo.getMinimumWidth()-20, bankLogo.getMinimumHeight()-20);
				Drawable right = context.getResources().getDrawable(R.drawable.wopay_arrow_black_right);
				right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
				bankSelectTv.setCompoundDrawables(bankLogo, null, right, null);
			} else {
				Drawable right = context.getResources().getDrawable(R.drawable.wopay_arrow_black_right);
				right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
				bankSelectTv.setCompoundDrawables(null, null, right, null);
			}
			String cardTypeName=BankLogo.getCardTypeName(cardType);
			// A leading ASCII space, then the bank name, a full-width space, and the card type
			// label from BankLogo.getCardTypeName, matching the text that initBankCard builds.
			String combBankName=" "+bankName+"　"+cardTypeName;
			bankSelectTv.setText(combBankName);//设置选择银行的名称
			// Recomputes both the SMS and the submit buttons, because the new card type changes
			// which fields are required.
			setButtonEnable("");
			
			// For a debit card the validity date and CVV2 are cleared as well as hidden, so values
			// typed for an earlier credit card are not left in the fields.
			if("A01".equals(cardType)){//A01借记卡，A02信用卡
				validDateEdt.setText("");
				cvv2Edt.setText("");
				validDateEdt.setVisibility(View.GONE);
				cvv2Edt.setVisibility(View.GONE);
			}else if("A02".equals(cardType)){
				validDateEdt.setVisibility(View.VISIBLE);
				cvv2Edt.setVisibility(View.VISIBLE);
			}	
		}
	  }
};

//设置，监听，输入框，输入变化的
private TextWatcher textWatcher = new TextWatcher() {

	// Every edit hides the error tip and recomputes both buttons.
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		setErrorTips("");
		// setButtonEnable tests !"".equals(bankNumber), which is true for null, so a null
		// bankNumber would count as a selected card; turning it into "" makes it count as missing.
		if(bankNumber==null){
			bankNumber="";
		}
		setButtonEnable("");
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		setButtonEnable("");
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
};

NameIdDialog dialog = null;

/**
 * Resumes the SMS step when the activity is brought back with the extra sms="sms". The page-one
 * fields are validated again and the SMS request for the current contractType is sent.
 */
@Override
protected void onNewIntent(Intent intent) {
	super.onNewIntent(intent);
	if(intent.hasExtra("sms")){
		MyLog.e("sms", "sms=out====="+intent.getStringExtra("sms"));
		if(intent.getStringExtra("sms").equals("sms")){
			// Besides validating, this call fills realName, idNumber and mobileNum, which KJCZ03
			// and KJSMS read.
			if (isPage1Checked()) {
				MyLog.e("sms", "sms=in====="+intent.getStringExtra("sms"));
				MyLog.e("type", "contractType is " + contractType);
				// When get_201107() is "1", the name is locked and the ID field is filled from
				// get_201111() and hidden, the same layout that onResume applies for that state.
				if(prefs.getUserInfo().get_201107().equals("1")){
		    		realNameEdt.setReadOnly(true);
		    		idNumberEdt.setText(prefs.getUserInfo().get_201111());
		    		idNumberEdt.setVisibility(View.GONE);
		    	}
				if ("2".equals(contractType)) {
					KJCZ03();
				} else if ("3".equals(contractType)) {
					KJSMS();
				}
			}
		}
	}
	
}

/**
 * Looks up the views, configures the input fields and the secure password field, and routes every
 * clickable view to onClick. The validation text watchers are attached later, in onResume.
 */
@Override
protected void onCreate(Bundle savedInstanceState) {
	setContentView(R.layout.wopay_me_bank_card_join);
	super.onCreate(savedInstanceState);
	this.getWindow().setSoftInputMode(
		      WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
		);
	handler=new Handler();
	backBtn=(Button) findViewById(R.id.wopay_bankcard_join_backBtn);
	bankSelectTv=(TextView) findViewById(R.id.wopay_bankcard_join_selectBankTv);
	validDateEdt=(MyEditText) findViewById(R.id.wopay_bankcard_join_validDateEdt);
	validDateEdt.setImeOptions(EditorInfo.IME_ACTION_NEXT);
	// The validity field cannot take focus, so a tap reaches onClick and opens a month picker
	// instead of the soft keyboard.
	if (validDateEdt instanceof EditText){
		validDateEdt.setCursorVisible(false);
		validDateEdt.setFocusable(false);
		validDateEdt.setFocusableInTouchMode(false);
	}
	cvv2Edt=(MyEditText) findViewById(R.id.wopay_bankcard_join_cvv2Edt);
	cvv2Edt.setImeOptions(EditorInfo.IME_ACTION_NEXT);
	
	realNameEdt=(MyEditText) findViewById(R.id.wopay_bankcard_join_realNameEdt);
	realNameEdt.setImeOptions(EditorInfo.IME_ACTION_NEXT);
	
	idNumberEdt=(MyEditText) findViewById(R.id.wopay_bankcard_join_idNumberEdt);
	idNumberEdt.setRule(2);
	idNumberEdt.setImeOptions(EditorInfo.IME_ACTION_NEXT);
	
	mobileNumEdt=(MyEditText) findViewById(R.id.wopay_bankcard_join_mobileNumEdt);
	mobileNumEdt.setImeOptions(EditorInfo.IME_ACTION_NEXT);
	mobileNumEdt.setRule(1);
	// The phone field starts with the stored mobile number, so the user usually only confirms it.
	mobileNumEdt.setText(prefs.getMobile());
	
	smsNumEdt=(MyEditText) findViewById(R.id.wopay_bankcard_join_smsNumEdt);
	smsNumEdt.setImeOptions(EditorInfo.IME_ACTION_DONE);
	smsNumEdt.setRule(10);
	
	sendSmsBtn=(Button) findViewById(R.id.wopay_bankcard_join_sendSmsBtn);
	agreeCbx=(CheckBox) findViewById(R.id.wopay_bankcard_join_agreeCbx);
	agreeTitle=(TextView) findViewById(R.id.wopay_bankcard_join_agreeTitle);
	
	forgetPasswordEdt=(TextView) findViewById(R.id.wopay_bankcard_join_forgetPasswordEdt);
	forgetPasswordEdt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	// The license is set before the password field is configured and before initPassGuardKeyBoard
	// is called.
	MyStrengEditText.setLicense(getString(R.string.wopay_keybox_license_nfc));
	payPasswordEdt=(MyStrengEditText) findViewById(R.id.wopay_bankcard_join_payPasswordEdt);
	// Allowed characters are ASCII letters, digits and `~!@#$%^; isPage2Checked calls checkMatch
	// against this pattern before submitting.
	payPasswordEdt.setMatchRegex("^[A-Za-z0-9`~!@#$%^]+$");
	payPasswordEdt.setImeOptions(EditorInfo.IME_ACTION_DONE);
	payPasswordEdt.setEncrypt(true);
	payPasswordEdt.setButtonPress(true);
	// A maximum of 24 characters matches the 6–24 range that isPage2Checked enforces through
	// getOutput3.
	payPasswordEdt.setMaxLength(24);
	payPasswordEdt.needScrollView(true);
	// The secure keyboard scrolls the main layout so the password field stays visible above it.
	payPasswordEdt.setScrollView(findViewById(R.id.wopay_main_layout));
	payPasswordEdt.initPassGuardKeyBoard();
	
	errorTipsTV=(TextView) findViewById(R.id.wopay_bankcard_join_errorTipsTV);
	submitBtn=(Button) findViewById(R.id.wopay_bankcard_join_submitBtn);
	
	// The name-filtering watcher is added once, here; the button-state watcher is added to the
	// same field in onResume.
	realNameEdt.addTextChangedListener(twRealName);
	
	backBtn.setOnClickListener(this);
	bankSelectTv.setOnClickListener(this);
	validDateEdt.setOnClickListener(this);
	sendSmsBtn.setOnClickListener(this);
	submitBtn.setOnClickListener(this);
	agreeCbx.setOnClickListener(this);
	agreeTitle.setOnClickListener(this);
	forgetPasswordEdt.setOnClickListener(this);
	errorTipsTV.setOnClickListener(this);
}
/**
 * Reloads the card data, fills in stored user details, and re-arms the buttons, the receiver, the
 * date default and the real-name layout every time the screen comes back.
 */
@Override
protected void onResume() {
	super.onResume();
	initBankCard();
	UserInfoBean userInfoBean = prefs.getUserInfo();
	// Only a non-empty stored name or ID overwrites the field, so an empty profile keeps whatever
	// the user has typed.
	if(userInfoBean.get_201102()!=null&&!"".equals(userInfoBean.get_201102())){
		realNameEdt.setText(userInfoBean.get_201102());
	}
	if(userInfoBean.get_201111()!=null&&!"".equals(userInfoBean.get_201111())){
		MyLog.e("idcard", "idcard === "	+ userInfoBean.get_201111());
		idNumberEdt.setText(userInfoBean.get_201111());
	}

	// Submit starts disabled; only setButtonEnable turns it on, once all required fields are
	// filled.
	submitBtn.setEnabled(false);
	// The receiver listens for bank-list selections and is unregistered in onDestroy.
	registerBroadcastReciver();

	dateAndTime = Calendar.getInstance(Locale.CHINA);
	// The picker defaults to five years from today, for example a date in 2031 when opened in
	// 2026.
	dateAndTime.add(Calendar.YEAR, 5);
	
	realNameEdt.addTextChangedListener(textWatcher);
	idNumberEdt.addTextChangedListener(textWatcher);
	validDateEdt.addTextChangedListener(textWatcher);
	cvv2Edt.addTextChangedListener(textWatcher);
	mobileNumEdt.addTextChangedListener(textWatcher);
	smsNumEdt.addTextChangedListener(textWatcher);
	payPasswordEdt.addTextChangedListener(textWatcher);
	
	// auth ends up "1" in every branch below.
	auth = "1";
	if("1".equals(userInfoBean.get_201107())){
		MyLog.e("bankcard", "idcard ==="+userInfoBean.get_201111());
		realNameEdt.setReadOnly(true);
		idNumberEdt.setText(userInfoBean.get_201111());
		idNumberEdt.setVisibility(View.GONE);
		
		if("".equals(bankNumber)){
			MyLog.e("bankcard", "set true");
			sendSmsBtn.setEnabled(true);
		}

		// Focus is requested three times in a row and the last call wins, so the SMS code field
		// ends up focused.
		realNameEdt.requestFocus();
		mobileNumEdt.requestFocus();
		smsNumEdt.requestFocus();
	}else if("2".equals(userInfoBean.get_201107())){//实名认证
		MyLog.e("bankcard", "real name 2");
		realNameEdt.setReadOnly(true);
		idNumberEdt.setReadOnly(true);
		
		realNameEdt.requestFocus();
		idNumberEdt.requestFocus();
		mobileNumEdt.requestFocus();
		smsNumEdt.requestFocus();
	}else{//未实名认证
		MyLog.e("bankcard", "real name other..");
		auth = "1";
	}

}
/**
 * Loads the card fields from the launching intent's "bundle" extra and caches that bundle in
 * MyApplication.bankBundle. Without the extra, the cached bundle is used, so either the extra or a
 * non-null cached bundle must be present.
 */
private void initBankCard() {

	Intent intent=getIntent();
	if(intent.hasExtra("bundle")){
		Bundle bundle=intent.getBundleExtra("bundle");
		MyApplication.bankBundle=bundle;
		cardNo = bundle.getString("cardNo");
		bankName = bundle.getString("bankName");
		bankNumber = bundle.getString("bankNumber");
		MyLog.e("bankcard", "banknumber1 is "+bankNumber);
		// This reads "bankNumber" from the top-level extras rather than from the nested bundle; it
		// is used only for logging.
		MyLog.e("bankcard", "banknumber2 is "+getIntent().getExtras().getString("bankNumber", ""));
		MyLog.e("bankcard", "banknumber3 is "+getIntent().getBundleExtra("bundle").getString("bankNumber"));
		bankLogo = bundle.getString("bankLogo"); 
		cardType = bundle.getString("cardType");//卡类型：A01借记卡A02信用卡
		productCode = bundle.getString("productCode");
		contractType = bundle.getString("contractType");//合同类型：1协议支付,2，手机支付直接绑卡，3手机支付短信绑卡
		bankCode = bundle.getString("bankCode");
	}else{
		
		Bundle bundle=MyApplication.bankBundle;
		cardNo = bundle.getString("cardNo");
		bankName = bundle.getString("bankName");
		bankNumber = bundle.getString("bankNumber");
		bankLogo = bundle.getString("bankLogo"); 
		cardType = bundle.getString("cardType");
		productCode = bundle.getString("productCode");
		contractType = bundle.getString("contractType");
		bankCode=bundle.getString("bankCode");
	}
	
	String errorInfo = getString(R.string.wopay_me_bankcard_join_server_notBankCard);
	
	MyLog.e("cardtype", "cardtype is " + cardType+"  bankLogo is === "+bankLogo);
	// The logo is looked up by name through BankLogo; an empty or missing name leaves only the
	// right arrow.
	if (bankLogo != null&&!"".equals(bankLogo)) {
		Drawable dBankLogo = BankLogo.getDrawableBankLogo(getResources(), bankLogo);
		dBankLogo.setBounds(0, 0, dBankLogo.getMinimumWidth()-20, dBankLogo.getMinimumHeight()-20);
		Drawable right = getResources().getDrawable(R.drawable.wopay_arrow_black_right);
		right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
		bankSelectTv.setCompoundDrawables(dBankLogo, null, right, null);
	} else {
		Drawable right = getResources().getDrawable(R.drawable.wopay_arrow_black_right);
		right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
		bankSelectTv.setCompoundDrawables(null, null, right, null);
	}
	String cardTypeName=BankLogo.getCardTypeName(cardType);
	String combBankName=" "+bankName+"　"+cardTypeName;
	bankSelectTv.setText(combBankName);//设置选择银行的名称
	// Credit cards need the validity date and CVV2, so those fields are shown; nothing here hides
	// them for other types.
	if("A02".equals(cardType)){
		validDateEdt.setVisibility(View.VISIBLE);
		cvv2Edt.setVisibility(View.VISIBLE);
	}
}

/**
 * Ignores rapid repeat taps, clears the error tip and hides the secure keyboard, then acts on the
 * view id. The id checks are separate ifs, but each id matches only one of them.
 */
@Override
public void onClick(View v) {
	if(ContinuationClickUtils.isFastDoubleClick())
		return;
	setErrorTips("");
	AndroidTools.keyBoxGone(BankCardJoinActivity.this, v);
	Intent intent=getIntent();
	if(v.getId() == R.id.wopay_bankcard_join_backBtn){
		finish();
	}
	if(v.getId() == R.id.wopay_bankcard_join_selectBankTv){
		if(AndroidTools.isNetworkConnected(this)){
			KJCZ01();	
		}else{
			showToast(getString(R.string.wopay_comm_network_not_connected));
		}
	}
	if(v.getId() == R.id.wopay_bankcard_join_validDateEdt){
		// Below API 11 a standard date dialog is used, and its day column is hidden by reflection;
		// newer versions use MonPickerDialog. Both report to dateSetListener.
		if (android.os.Build.VERSION.SDK_INT < 11) {
			DatePickerDialog dpd=new DatePickerDialog(BankCardJoinActivity.this, dateSetListener, 
					dateAndTime.get(Calendar.YEAR), 
					dateAndTime.get(Calendar.MONTH), dateAndTime.get(Calendar.DAY_OF_MONTH));
    		hidePicker(dpd.getDatePicker());
    		dpd.show();
    	} else {
    		MonPickerDialog dpd=new MonPickerDialog(BankCardJoinActivity.this, dateSetListener,
    				dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH), dateAndTime.get(Calendar.DAY_OF_MONTH));
    		dpd.show();
    	}
	}
	if(v.getId() == R.id.wopay_bankcard_join_sendSmsBtn){
		if(AndroidTools.isNetworkConnected(this)){
			// For users in state "1" or "2", CX20 is skipped. Contract "2" calls KJCZ03, which
			// validates page one itself; contract "3" is validated here before KJSMS.
			if (prefs.getUserInfo().get_201107().equals("1")||prefs.getUserInfo().get_201107().equals("2")) {
				MyLog.e("type", "contractType is " + contractType);
				if ("2".equals(contractType)) {
					KJCZ03();
				} else if ("3".equals(contractType) && isPage1Checked()) {
					KJSMS();
				}
			}else {
				// Other users are validated and then checked with CX20, which decides whether
				// accounts need merging before the SMS request; the application's getSMS marker is
				// set to "cx20" first.
				if (isPage1Checked()) {//检查用户信息
					MyApplication.getInstance().setGetSMS("cx20");
					MyLog.e("sms", "click and set ===="+MyApplication.getInstance().getGetSMS());
					CX20();
				}
			}
		}else{
			showToast(getString(R.string.wopay_comm_network_not_connected));
		}
	}
	if(v.getId() == R.id.wopay_bankcard_join_forgetPasswordEdt){
		// MyApplication.transferParent records this screen before the password-recovery flow
		// starts.
		MyApplication.transferParent = "BankCardJoinActivity";
		CX03();
	}
	
	if(v.getId() == R.id.wopay_bankcard_join_agreeCbx){
		if(bankNumber==null){
			bankNumber="";
		}
		// The agreement checkbox affects only the submit button, so only flag "2" is recomputed.
		setButtonEnable("2");
	}
	if(v.getId() == R.id.wopay_bankcard_join_agreeTitle){
		// The activity's own launching intent is reused, so the agreement screen receives the
		// original extras plus "urlHome".
		String urlHome = RequestUrlBuild.GetXML_ZHIFU_FAST(BankCardJoinActivity.this);
		intent.putExtra("urlHome", urlHome);
		intent.setClass(BankCardJoinActivity.this, RechargeBankAgreeActivity.class);
		startActivity(intent);
	}
	if(v.getId() == R.id.wopay_bankcard_join_submitBtn){
		// Both pages must pass before anything is sent; the cached bank bundle is cleared just
		// before MM10 starts the final step.
		if(isPage1Checked()&&isPage2Checked()){
			if(AndroidTools.isNetworkConnected(this)){
				MyApplication.bankBundle=null;
				MM10();
			}else{
				showToast(getString(R.string.wopay_comm_network_not_connected));
			}
		}
	}
}
/**
 * 查询用户信息（CX03），成功后进入找回支付密码页面
 */

private void CX03() {
	// Queries the user with type "2" and the stored get_201104() value. On success it saves key
	// "201101" as the user number and opens the recovery screen.
	showLoadingDialog();
	String mobile = prefs.getUserInfo().get_201104();
	String url = RequestUrlBuild.getUrl_CX03(this);
	String word = RequestXmlBuild.getXML_CX03(this, "2", mobile);
	XMLHttpClient req = new XMLHttpClient(this, Method.POST, url, word,
			new Listener<XmlPullParser>() {
				private String question;
				private String questionNum;

				@Override
				public void onResponse(XmlPullParser response) {
					closeLoadingDialog();
					ResponceXmlBean bean = ResponceXmlAnalyze
							.analyzeXml(response);
					if (bean == null) {
						showToast("系统错误.");
					} else if (!TextUtils.isEmpty(bean.getResultcode())
							&& bean.getResultcode().equals("0")) {
						// Only the first result row is read.
						if (bean.getResults() != null
								&& bean.getResults().size() > 0) {
							HashMap<String, String> map = bean.getResults().get(
									0);
							String mobileNo = map.containsKey("201101") ? map.get("201101") : "";//通行证
							String security_question_no = map.containsKey("201102") ? map.get("201102") : "";//密码保护问题序号
							String userNo = map.containsKey("201104") ? map.get("201104") : "";
							prefs.setUserNumber(mobileNo);
							if (!TextUtils.isEmpty(security_question_no)
									&& !TextUtils.isEmpty(userNo)) {
								// questionNum is the "201104" value only when both "201102" and
								// "201104" are non-empty; otherwise it stays null, since each
								// request creates a new listener with its own fields.
								question = security_question_no;
								questionNum = userNo;
							}
							Intent intent = new Intent(BankCardJoinActivity.this,
									RetrievePayPassPrevActivity.class);
							intent.putExtra("security_question_no", questionNum);
							startActivity(intent);
						} else {
							String error = "系统未返回数据";
							if (!TextUtils.isEmpty(bean.getReason())) {
								error = bean.getReason();
							}
							showToast(error);
						}
					} else {
						String error = "系统错误";
						if (!TextUtils.isEmpty(bean.getReason())) {
							error = bean.getReason();
						}
						showToast(error);
					}
				}
			}, new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					closeLoadingDialog();
					String state = VolleyErrorHelper.getMessage(error);
					// The Volley error text is mapped to a message through HttpState; the same
					// mapping appears in every error listener here.
					String errorMsg = HttpState.getHttpStateMap().get(state);
					MyLog.e(TAG,
							"state:" + state + "===errorMsg:" + errorMsg);
					showToast(errorMsg);
				}
			});
	MyApplication.getInstance().addToRequestQueue(req, TAG);
}

/**
 * ****************************客户账户查询业务（证件号码）********************************
 */
public void CX20() {
	// Checks which accounts are linked to the entered ID, using the Base64-encoded realName and
	// the idNumber that isPage1Checked has just set. The reply decides between binding directly,
	// showing the merge dialog, or listing the accounts.
	String userNumber = prefs.getUserNumber();/* 用户标示号 */
	String url = RequestUrlBuild.getUrl_CX20(this);
	MyLog.e(TAG, "real name ==== " + realName);
	showLoadingDialog();
	String word = RequestXmlBuild.getXML_CX20(this, Base64Coder.encodeString(realName), idNumber, userNumber);
	XMLHttpClient req = new XMLHttpClient(this, Method.POST, url, word, new Listener<XmlPullParser>() {
		@Override
		public void onResponse(XmlPullParser response) {
			closeLoadingDialog();
			ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
			if (bean != null) {
				MyLog.e(TAG, "resultcode==========" + bean.getResultcode());
				// A non-"0" result code shows the server reason in the error tip; a null result
				// list means no merge is needed, so binding continues.
				if (!bean.getResultcode().equals("0")) {
					setErrorTips(bean.getReason());
				} else if (bean.getResults() == null) {// 用户不需要归并
					if(isPage1Checked()){
						MyLog.e("type", "contractType is " + contractType);
						if ("2".equals(contractType)) {//直接绑卡
							KJCZ03();
						} else if ("3".equals(contractType)) {//短信绑卡
							KJSMS();
						}
					}
				} else {// 用户需要归并
					// With more than one row, row 0 carries the ID's "201102" state and rows 1
					// onward are accounts, read from keys "301101" and "301102".
					if (bean.getResults().size() > 1) {// 证件号下有多个用户
						String userrealnamestate = bean.getResults().get(0).get("201102");//证件号关联的用户实名认证状态
						List<CX20Bean> beanlist = new ArrayList<CX20Bean>();
						for (int i = 1; i < bean.getResults().size(); i++) {
							CX20Bean cbean = new CX20Bean();
							MyLog.e("ulist", "cx20---301101===" + bean.getResults().get(i).get("301101"));
							MyLog.e("ulist", "cx20---301102===" + bean.getResults().get(i).get("301102"));
							cbean.set_201101(bean.getResults().get(i).get("301101"));
							cbean.set_201102(bean.getResults().get(i).get("301102"));
							beanlist.add(cbean);
						}
						// Six rows give five accounts, which reaches the limit and only shows the
						// dialog; five rows give four accounts, which opens UlistActivity with the
						// list.
						if (beanlist.size() >= 5) {//用户数达到上限，不进行归并
							String tip1 = "输入的证件号下用户数已达上限,";
							String tip2 = "请您更换证件号再进行归并";
							showNameIdDialog(tip1, tip2);
							return;// 不做归并操作
						}
						Intent itt = new Intent(BankCardJoinActivity.this, UlistActivity.class);
						itt.putExtra("username", realNameEdt.getText().toString());
			    		itt.putExtra("userid", idNumberEdt.getText().toString());
			    		itt.putExtra("userrealnamestate", userrealnamestate);
			    		Bundle bundle = new Bundle();
			    		bundle.putParcelableArrayList("ulist", (ArrayList<CX20Bean>) beanlist);
			    		itt.putExtras(bundle);
						BankCardJoinActivity.this.startActivity(itt);
					}else if(bean.getResults().size()==1 && !bean.getResults().get(0).get("201101").equals("1")){//提示用户是否要归并
						showNameIdDialog("","");
					}
					else {
						if(isPage1Checked()){
							MyLog.e("type", "contractType is " + contractType);
							if ("2".equals(contractType)) {//直接绑卡
								KJCZ03();
							} else if ("3".equals(contractType)) {//短信绑卡
								KJSMS();
							}
						}
					}
				}
			}
		}
	}, new ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			closeLoadingDialog();
			String state = VolleyErrorHelper.getMessage(error);
			String errorMsg = HttpState.getHttpStateMap().get(state);
			showToast(errorMsg);
		}
	});
	MyApplication.getInstance().addToRequestQueue(req, BankCardJoinActivity.TAG);
}
/**
 * 显示弹出框
 * @param tip1
 * @param tip2
 */
public void showNameIdDialog(String tip1, String tip2) {
	// Any dialog that is still showing is dismissed first, so only one is visible.
	closeNameIdDialog();
	dialog = new NameIdDialog(this,R.style.myCommonDimDialog, R.style.dialog_top_anim,
			Gravity.CENTER, true,tip1,tip2);
	dialog.show();
}
/**
 * 关闭弹出框
 */
public void closeNameIdDialog(){
	// The reference is cleared only when the dialog was showing; a dialog that is not showing
	// stays referenced until the next showNameIdDialog replaces it.
	if(dialog != null){
		if(dialog.isShowing()){
			dialog.dismiss();
			dialog = null;
		}
	}
}
/** 检查银行卡和用户信息是否正确 */
private boolean isPage1Checked() {
	// Checks the fields in a fixed order and shows the first error it finds. It returns true only
	// when the card, credit-card data, name, ID, mobile and agreement all pass, and it leaves the
	// cleaned values in the fields that the requests read.
	setErrorTips("");
	// bankNumber must not be null here; the text watcher and the checkbox path turn null into "".
	if (bankNumber.length() == 0) {
		setErrorTips(getString(R.string.wopay_me_bankcard_join_server_notBankCard));// 服务器未返回银行卡
	} else {
		if("A02".equals(cardType)){
			validDate=validDateEdt.getText().toString().trim();
			if(validDate.length()==0){
				setErrorTips(getString(R.string.wopay_me_identification_inputValidDate));// 用户没有输入有效期
				return false;
			}else if(validDate.length()<4){
				setErrorTips(getString(R.string.wopay_me_identification_inputValidDateError));// 用户输入有效期错误
				return false;
			}else{
				// The first two characters are the month of the MMYY text: "1329" fails because 13
				// > 12, while "0729" passes.
				String month=validDate.substring(0, 2);
				if(Integer.valueOf(month)>12){
					setErrorTips(getString(R.string.wopay_me_identification_inputValidDateError));// 用户输入有效期错误
					return false;
				}
			}
			
			cvv2=cvv2Edt.getText().toString().trim();
			if(cvv2.length()==0){
				setErrorTips(getString(R.string.wopay_me_identification_inputCvv2));// 用户没有输入cvv2码
				return false;
			}else if(cvv2.length()<3){
				setErrorTips(getString(R.string.wopay_me_identification_inputCvv2Error));// 用户cvv2码错误
				return false;
			}
		}
		realName = realNameEdt.getText().toString().trim();
		if (realName.length() == 0) {
			setErrorTips(getString(R.string.wopay_me_bankcard_join_inputRealName));// 用户没有输入姓名
		}
		else {
			// Spaces are removed before the name check, and the cleaned name is what gets sent.
			realName = realName.replace(" ", "");
			String errorInfo = RegExpValidatorUtils.getCheckRealName(realName);
			if (!"".equals(errorInfo)) {
				setErrorTips(getString(R.string.wopay_me_bankcard_join_inputRealSureName));// 姓名错误
			} else {
				// 实名状态不为1时校验证件号
				if (!"1".equals(prefs.getUserInfo().get_201107())) {
					idNumber = idNumberEdt.getText().toString().trim();
					idNumber = idNumber.replace(" ", "");
					MyLog.e("check........", "idNumber===" + idNumber);

					if (idNumber.length() == 0) {
						setErrorTips(getString(R.string.wopay_me_bankcard_join_inputIdNumber));// 没有输入身份证号码
						return false;
					} else if (!RegExpValidatorUtils.IDCardValidate(idNumber)) {
						setErrorTips(getString(R.string.wopay_me_bankcard_join_inputSureIdNumber));// 输入的身份证号码错误
						return false;
					} else {
						// Lower-casing turns a trailing X into x before IdcardUtils checks it. A
						// 15-digit number that validates is still rejected, because only 18-digit
						// IDs are accepted.
						idNumber = idNumber.toLowerCase();
						boolean valid = IdcardUtils.validateCard(idNumber);
						if (!valid) {
							setErrorTips(getString(R.string.wopay_me_bankcard_join_inputSureIdNumber));// 输入的身份证号码错误
							return false;
						} else if (idNumber.length() == 15) {
							setErrorTips(getString(R.string.wopay_me_bankcard_join_inputSure18IdNumber));// 需要18位身份证号码
							return false;
						}
					}
				} else {
					// In state "1" the ID is not checked; it is whatever onResume or onNewIntent
					// put in the field from get_201111().
					idNumber = idNumberEdt.getText().toString().trim();
					idNumber = idNumber.replace(" ", "");
				}

				mobileNum = mobileNumEdt.getText().toString().trim();
				mobileNum = mobileNum.replace(" ", "");
				if (mobileNum.length() == 0) {
					setErrorTips(getString(R.string.wopay_me_bankcard_join_inputMobileNum));// 没有输入手机号码
				} else if (!RegExpValidatorUtils.IsMobile(mobileNum)) {
					setErrorTips(getString(R.string.wopay_me_bankcard_join_inputErrorMobileNum));// 手机号码错误
				} else {
					// The agreement checkbox is checked last, so a field error is shown before the
					// agreement reminder.
					if (!agreeCbx.isChecked()) {
						setErrorTips(getString(R.string.wopay_me_bankcard_join_read_protocal));// 没有阅读协议
					} else {
						// This is the only return of true; every failure that does not return
						// early falls through to return false.
						return true;
					}
				}
			}
		}
	}
	return false;
}

/** 检查验证码和支付密码是否正确 */
private boolean isPage2Checked() {
	// Requires an SMS code of at least six characters and a password whose length, from
	// getOutput3, is between 6 and 24, for example rejecting five characters. It then requires
	// checkMatch to pass against the onCreate pattern, and it stores the cleaned code in smsNum
	// for the final request.
	setErrorTips("");
	smsNum = smsNumEdt.getText().toString().trim();
	smsNum = smsNum.replace(" ", "");
	if (smsNum.length() == 0) {
		setErrorTips(getString(R.string.wopay_me_bankcard_join_inputSmsNum));// 没有输入手机验证码
	} else if (smsNum.length() < 6) {
		setErrorTips(getString(R.string.wopay_me_bankcard_join_inputErrorSmsNum));// 手机验证码错误
	} else if (payPasswordEdt.getOutput3() == 0) {
		setErrorTips(getString(R.string.wopay_me_bankcard_join_inputPayPassword));// 没有输入支付密码
	} else if(payPasswordEdt.getOutput3()<6 || payPasswordEdt.getOutput3()>24){
		setErrorTips(getString(R.string.wopay_me_bankcard_join_inputErrorPayPassword));// 支付密码必须6-24位
	} else {
		if(payPasswordEdt.checkMatch()){
			return true;
		} else {
			setErrorTips(getString(R.string.wopay_comm_password_input_punctuation_errror));// 密码包含非法字符
		}
	}
	
	return false;
}

/**
 * 查询可选择的银行列表（KJCZ01）
 */
private void KJCZ01() {
	// Requests the selectable bank list with card state "2" and a final argument "1". A non-empty
	// result is handed to showBankList; an empty list only shows a toast.
	String userNumber = prefs.getUserNumber();
	String bankCardState = "2";// 银行卡绑定状态
	showLoadingDialog();
	String url = RequestUrlBuild.getUrl_KJCZ01(this);
	String word = RequestXmlBuild.getXML_KJCZ01(this, userNumber,bankCardState, "1");
	XMLHttpClient req = new XMLHttpClient(this, Method.POST, url, word, 
			new Listener<XmlPullParser>() {
				@Override
				public void onResponse(XmlPullParser response) {
					closeLoadingDialog();
					ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
					if (bean == null) {
						showToast(getString(R.string.wopay_comm_server_not_responding));//数据解析错误
					} else if (!bean.getResultcode().equals("0")) {
						String errorMsg = getString(R.string.wopay_comm_server_request_error);
						if (!TextUtils.isEmpty(bean.getReason())){
							errorMsg = bean.getReason();
						}
						setErrorTips(errorMsg);
					} else if (bean.getResults() == null || bean.getResults().size() == 0) {// 没有银行数据
						showToast(getString(R.string.wopay_comm_server_not_data));
					} else {
						showBankList(bean.getResults());
					}
				}
			}, new ErrorListener() {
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

ArrayList<BankSelectItem> dataList;// 绑卡列表

/**
 * Builds BankSelectItem entries from result keys "201101" to "201108" and shows them under the
 * bank field. The broadcast receiver later indexes into this dataList.
 */
private void showBankList(List<HashMap<String, String>> bankListDatas) {
	dataList = new ArrayList<BankSelectItem>();
	for (int i = 0; i < bankListDatas.size(); i++) {
		HashMap<String, String> data = bankListDatas.get(i);
		BankSelectItem item = new BankSelectItem();
		item.setBankCode(data.get("201101"));//bankCode 银行代码
		item.set_201102(data.get("201102"));//bankLogo 银行logo路径
		item.setCardType(data.get("201103"));//cardType 银行卡类型(A01借记卡A02信用卡)
		item.setProductCode(data.get("201104"));//productCode
		item.setContractType(data.get("201106"));//contractType合同类型
		item.setBankName(data.get("201107"));//bankName银行名称
		item.setBankNumber(data.get("201108"));//bankNumber 银行卡号码
		item.setBankLogo(BankLogo.getDrawableBankLogo(getResources(), item.get_201102()));
		dataList.add(item);
	}
	// The popup is created once, sized to the bank field's width, and shown as a drop-down 5 px
	// above the field's bottom edge.
	if (bankListSpinerPop == null) {
		bankListSpinerPop = new BankListSpinerPopWindow(this, dataList);
		bankListSpinerPop.setWidth(bankSelectTv.getWidth());
	}
	bankListSpinerPop.showAsDropDown(bankSelectTv, 0, -5);
}

private BankListSpinerPopWindow bankListSpinerPop;// 绑卡列表控件

CountDownTimer mCountdownTimer = null;
/**
 * Posted after a successful SMS request. It enables the code input and locks the send button for
 * 120 seconds.
 */
Runnable lockGetVifiryCodeBtn = new Runnable() {// 获取验证码倒计时
	@Override
	public void run() {
		smsNumEdt.setEnabled(true);
		sendSmsBtn.setEnabled(false);
		// 120001 / 1000 is 120 in integer division, so the first tick reads "(120s)". While the
		// label differs from the idle text, setButtonEnable keeps the send button disabled.
		mCountdownTimer = new CountDownTimer(120001, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				sendSmsBtn.setText("(" + millisUntilFinished / 1000 + "s)"	+ "后重新获取");
			}

			@Override
			public void onFinish() {
				sendSmsBtn.setEnabled(true);
				// Restoring the idle label is what lets setButtonEnable enable the send button
				// again.
				sendSmsBtn.setText(getString(R.string.wopay_me_bankcard_join_sendnum));
				if (TextUtils.isEmpty(verifiCode)) {// 没有验证序号时锁定验证码输入框
					smsNumEdt.setEnabled(false);
				}
			}
		}.start();
	}
};

/*
 * 快捷支付绑卡接口KJCZ03：校验信息后绑卡并发送验证码，成功后开始验证码倒计时。
 */
private void KJCZ03() {
	// Validates page one itself, then sends the binding data with the Base64-encoded name. On
	// success it stores bankUrl, protocol and verifiCode and posts the countdown.
	String businessCode = "KJCZ03";
	String userNumber = prefs.getUserNumber();
	String url = RequestUrlBuild.getUrl_KJCZ03(this);
	if (isPage1Checked()) {
		showLoadingDialog();
		MyLog.e("check.....", "id====" + idNumber);
		String word = RequestXmlBuild.getXML_KJCZ03(this, businessCode,Base64Coder.encodeString(realName), userNumber, cardNo,
				mobileNum, idNumber, productCode, cardType, bankCode,
				auth, validDate, cvv2, "1");
		XMLHttpClient req = new XMLHttpClient(this, Method.POST, url, word,	new Listener<XmlPullParser>() {
				@Override
				public void onResponse(XmlPullParser response) {
					closeLoadingDialog();
					ResponceXmlBean bean = ResponceXmlAnalyze
							.analyzeXml(response);
					if (bean == null) {
						showToast(getString(R.string.wopay_comm_server_not_responding));// 解析错误
					} else if (!bean.getResultcode().equals("0")) {
						String errorMsg = getString(R.string.wopay_comm_server_request_error);
						if (!TextUtils.isEmpty(bean.getReason())){
							errorMsg = bean.getReason();
						}
						setErrorTips(errorMsg);
					} else if (bean.getResults() == null	|| bean.getResults().size() == 0) {
						showToast(getString(R.string.wopay_comm_server_not_data));// 没有数据
					} else {
						HashMap<String, String> map = bean.getResults().get(0);
						bankUrl = map.containsKey("201102") ? map.get("201102") : "";//交易url
						protocol = map.containsKey("201103") ? map.get("201103") : "";
						verifiCode = map.containsKey("201104") ? map.get("201104") : "";//验证码
						
						handler.post(lockGetVifiryCodeBtn);
					}
				}
			}, 
			new ErrorListener() {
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
}

/*
 * 快捷充值直接绑卡接口KJCZ04
 */
private void KJCZ04() {
	// The final step for contract type "2". It sends protocol, payPassword and smsNum from the
	// earlier steps, with the stored mobile number stripped of spaces.
	if (!AndroidTools.isNetworkConnected(this)) {
		showToast(getString(R.string.wopay_comm_network_not_connected));
	} else {
		String businessCode = "KJCZ04";
		String userNumber = prefs.getUserNumber();
		String mobile = prefs.getMobile().replace(" ", "");
		String state = "";
		String describe = "";
		String loginType = "1";
		String rechargeAmount = "";

		showLoadingDialog();
		String url = RequestUrlBuild.getUrl_KJCZ04(this);
		String word = RequestXmlBuild.getXML_KJCZ04(this, businessCode,	protocol, userNumber, state, describe,
								payPassword, smsNum, mobile, loginType,	cardNo, productCode, rechargeAmount);
		XMLHttpClient req = new XMLHttpClient(this, Method.POST, url, word, new Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {
						closeLoadingDialog();
						ResponceXmlBean bean = ResponceXmlAnalyze
								.analyzeXml(response);
						if (bean == null) {
							showToast(getString(R.string.wopay_comm_server_not_responding));
						} else if (!bean.getResultcode().equals("0")) {
							String errorMsg = getString(R.string.wopay_comm_server_request_error);
							if (!TextUtils.isEmpty(bean.getReason())){
								errorMsg = bean.getReason();
							}
							setErrorTips(errorMsg);
						}
						else if ("0".equals(bean.getResultcode())) {
							showToast(getString(R.string.wopay_me_bankcard_join_handler_bindSuccess));
							// Success updates the stored profile with set_201102 as the entered
							// name and set_201122 and set_201107 as "1", so onResume later treats
							// the user as state "1".
							UserInfoBean user = prefs.getUserInfo();
							user.set_201102(realName);
							user.set_201122("1");
							user.set_201107("1");
							prefs.setUserInfo(user);
							MyApplication.BINDBANK = "ok";
							// When the flow started from "scanpay", that marker is cleared and the
							// user goes to ScanActivity if get_201123() is empty, or otherwise to
							// PassSettingActivity with goto=scanactivity. Any other entry point
							// opens BankCardManagerActivity.
							if(MyApplication.BINDBANKENTRY.equals("scanpay")){
								MyApplication.BINDBANKENTRY = "";
								if (TextUtils.isEmpty(prefs.getUserInfo().get_201123())) {
									Intent intent=new Intent();
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
									intent.setClass(BankCardJoinActivity.this, ScanActivity.class);
									startActivity(intent);
								} else {
									Intent intent=new Intent();
									intent.setClass(BankCardJoinActivity.this, PassSettingActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
									intent.putExtra("goto", "scanactivity");
									startActivity(intent);
									finish();
								}
							}else{
								Intent intent=new Intent();
								intent.setClass(BankCardJoinActivity.this,BankCardManagerActivity.class);
								startActivity(intent);
							}
							
						}
					}
				},
				new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						closeLoadingDialog();
						String state = VolleyErrorHelper
								.getMessage(error);
						String errorMsg = HttpState
								.getHttpStateMap().get(state);
						showToast(errorMsg);
					}
				});
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}
}

/**
 * 短信验证码获取KJSMS
 */
private void KJSMS() {
	// Requests the SMS code for contract type "3", using the stored mobile number as loginAuth
	// with loginType "2" and the page-one fields. The caller must have run isPage1Checked so that
	// realName, idNumber and mobileNum are set.
	String userNumber = prefs.getUserNumber();
	String loginAuth = prefs.getMobile();
	String loginType = "2";
	String url = RequestUrlBuild.getUrl_KJSMS(this);
	showLoadingDialog();
	String word = RequestXmlBuild.getXML_KJSMS(this, userNumber,loginAuth, loginType, mobileNum,
			Base64Coder.encodeString(realName), cardNo, idNumber, productCode, cardType,
			bankCode, auth, validDate, cvv2, "1");
	XMLHttpClient req = new XMLHttpClient(this, Method.POST, url, word, new Listener<XmlPullParser>() {
				@Override
				public void onResponse(XmlPullParser response) {
					closeLoadingDialog();
					ResponceXmlBean bean = ResponceXmlAnalyze
							.analyzeXml(response);
					if (bean == null) {
						showToast(getString(R.string.wopay_comm_server_not_responding));
					} else if (!bean.getResultcode().equals("0")) {
						String errorMsg = getString(R.string.wopay_comm_server_request_error);
						if (!TextUtils.isEmpty(bean.getReason())){
							errorMsg = bean.getReason();
						}
						setErrorTips(errorMsg);
					} else if (bean.getResults() == null || bean.getResults().size() == 0) {
						showToast(getString(R.string.wopay_comm_server_not_data));
					} else {
						HashMap<String, String> map = bean.getResults().get(
								0);
						// Same reply handling as KJCZ03: protocol and verifiCode are kept for
						// KJCZ05, and the countdown starts.
						bankUrl = map.containsKey("201102") ? map.get("201102") : "";
						protocol = map.containsKey("201103") ? map.get("201103") : "";
						verifiCode = map.containsKey("201104") ? map.get("201104") : "";
						
						handler.post(lockGetVifiryCodeBtn);
					}
				}
			}, new ErrorListener() {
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
 * 传入交易序号，直接交易
 */
private void KJCZ05() {
	// The final step for contract type "3". It sends the card and identity fields together with
	// smsNum, protocol, payPassword and the verifiCode from KJSMS.
	if (!AndroidTools.isNetworkConnected(this)) {
		showToast(getString(R.string.wopay_comm_network_not_connected));
	} else {
		String businessCode = "KJCZ05";
		String userNumber = prefs.getUserNumber();
		String mobile = prefs.getMobile().replace(" ", "");
		String loginType = "1";
		String rechargeAmount = "";
		String url = RequestUrlBuild.getUrl_KJCZ05(this);
		showLoadingDialog();
		String word = RequestXmlBuild.getXML_KJCZ05(this, businessCode,
				Base64Coder.encodeString(realName), userNumber, cardNo,
				mobileNum, idNumber, productCode, cardType, bankCode, auth,
				validDate, cvv2, smsNum, mobile, loginType, rechargeAmount,
				protocol, payPassword, verifiCode);
		XMLHttpClient req = new XMLHttpClient(this, Method.POST, url, word, new Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {
						closeLoadingDialog();
						ResponceXmlBean bean = ResponceXmlAnalyze
								.analyzeXml(response);
						if (bean == null) {
							showToast(getString(R.string.wopay_comm_server_not_responding));
						} else if (!bean.getResultcode().equals("0")) {
							String errorMsg = getString(R.string.wopay_comm_server_request_error);
							if (!TextUtils.isEmpty(bean.getReason())){
								errorMsg = bean.getReason();
							}
							setErrorTips(errorMsg);
						} else if ("0".equals(bean.getResultcode())) {
							// Updates the stored profile in the same way as KJCZ04, then navigates
							// by the same "scanpay" rule. Here the success toast is shown only on
							// the BankCardManagerActivity path.
							UserInfoBean u = prefs.getUserInfo();
							u.set_201102(realName);
							u.set_201122("1");
							u.set_201107("1");
							prefs.setUserInfo(u);
							MyApplication.BINDBANK = "ok";
							if(MyApplication.BINDBANKENTRY.equals("scanpay")){
								MyApplication.BINDBANKENTRY = "";
								if (TextUtils.isEmpty(prefs.getUserInfo().get_201123())) {
									Intent intent=new Intent();
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
									intent.setClass(BankCardJoinActivity.this, ScanActivity.class);
									startActivity(intent);
									finish();
								} else {
									Intent intent=new Intent();
									intent.setClass(BankCardJoinActivity.this, PassSettingActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
									intent.putExtra("goto", "scanactivity");
									startActivity(intent);
									finish();
								}
							}else{
								showToast(getString(R.string.wopay_me_bankcard_join_handler_bindSuccess));
								Intent intent=new Intent();
								intent.setClass(BankCardJoinActivity.this,BankCardManagerActivity.class);
								startActivity(intent);
							}
						}
					}
				}, new ErrorListener() {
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
}

/**
 * MM10 获得加密密钥，加密支付密码后提交绑卡
 */
private void MM10() {
	// Fetches a cipher key with type "3" and the stored mobile number, encrypts the password with
	// it, resets the SMS controls, and then calls KJCZ04 or KJCZ05 according to contractType.
	showLoadingDialog();
	String url = RequestUrlBuild.getUrl_MM10(this);
	String mobile = prefs.getMobile();
	String word = RequestXmlBuild.getXML_MM10(this, "3", mobile);
	XMLHttpClient req = new XMLHttpClient(this, Method.POST, url, word,	
								new Listener<XmlPullParser>() {
				@Override
				public void onResponse(XmlPullParser response) {
					closeLoadingDialog();
					ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
					if (bean == null) {
						showToast(getString(R.string.wopay_comm_server_not_responding));
					} else if (!bean.getResultcode().equals("0")) {
						String errorMsg = getString(R.string.wopay_comm_server_request_error);
						if (!TextUtils.isEmpty(bean.getReason())){
							errorMsg = bean.getReason();
						}
						setErrorTips(errorMsg);
					} else if (bean.getResults() == null || bean.getResults().size() == 0) {
						showToast(getString(R.string.wopay_comm_server_not_data));
						String errorMsg = getString(R.string.wopay_comm_server_not_data);
						setErrorTips(errorMsg);
					} else {
						HashMap<String, String> map = bean.getResults().get(0);
						String cinpherKey = map.containsKey("201101") ? map.get("201101") : "";
						// The key from "201101" must be set before getOutput4 is read, because
						// getOutput4 is what gets sent as payPassword.
						payPasswordEdt.setCipherKey(cinpherKey);
						payPassword = payPasswordEdt.getOutput4();
						// The countdown and any pending post are stopped, and the send button gets
						// back its idle label. The code field is cleared and locked, but smsNum
						// was already captured in isPage2Checked, so the final request still
						// carries it.
						if (mCountdownTimer != null) {
							mCountdownTimer.cancel();
						}
						handler.removeCallbacks(lockGetVifiryCodeBtn);
						sendSmsBtn.setEnabled(true);
						sendSmsBtn.setText(getString(R.string.wopay_me_bankcard_join_sendnum));
						smsNumEdt.setEnabled(false);
						smsNumEdt.setText("");
						
						if("2".equals(contractType)){
							KJCZ04();
						}else if("3".equals(contractType)){
							KJCZ05();
						}
					}
				}
			}, new ErrorListener() {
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

/** 判断格式，设置提交按钮状态 */
private void setButtonEnable(String buttonFlag) {
	// Flag "1" updates only the SMS button, "2" only the submit button, and "" both. For any card
	// type other than A01 or A02, neither button changes.
	if("1".equals(buttonFlag)||"".equals(buttonFlag)){
		if("A01".equals(cardType)){//A01借记卡，A02信用卡
			// The send button needs a card, name, ID and mobile, and no countdown in progress,
			// which is read from its label. Credit cards also need a validity date and CVV2.
			if (!"".equals(bankNumber) && !"".equals(realNameEdt.getText().toString().toString())
					&& !"".equals(idNumberEdt.getText().toString()) && !"".equals(mobileNumEdt.getText().toString())
					&& sendSmsBtn.getText().toString().equals(getString(R.string.wopay_me_bankcard_join_sendnum))) {
				sendSmsBtn.setEnabled(true);
			} else {
				sendSmsBtn.setEnabled(false);
			}
			MyLog.e("bankcard", "==" + bankNumber + ",==" + realNameEdt.getText().toString() + ",=="
					+ idNumberEdt.getText().toString() + ",=="
					+ mobileNumEdt.getText().toString());
		}else if("A02".equals(cardType)){
			if (!"".equals(bankNumber) && !"".equals(realNameEdt.getText().toString().toString())
					&& !"".equals(idNumberEdt.getText().toString()) && !"".equals(mobileNumEdt.getText().toString())
					&& sendSmsBtn.getText().toString().equals(getString(R.string.wopay_me_bankcard_join_sendnum))
					&& !"".equals(validDateEdt.getText().toString()) && !"".equals(cvv2Edt.getText().toString())) {
				sendSmsBtn.setEnabled(true);
			} else {
				sendSmsBtn.setEnabled(false);
			}
		}
	}
	
	if("2".equals(buttonFlag)||"".equals(buttonFlag)){
		if("A01".equals(cardType)){
			// Submit also needs a non-empty SMS code and a non-zero password length from
			// getOutput3.
			if (!"".equals(bankNumber) && !"".equals(realNameEdt.getText().toString().toString())
					&& !"".equals(idNumberEdt.getText().toString()) && !"".equals(mobileNumEdt.getText().toString())
					&& !"".equals(smsNumEdt.getText().toString()) && payPasswordEdt.getOutput3() != 0) {
				submitBtn.setEnabled(true);
			} else {
				submitBtn.setEnabled(false);
			}	
		}else if("A02".equals(cardType)){
			if (!"".equals(bankNumber) && !"".equals(realNameEdt.getText().toString().toString())
					&& !"".equals(idNumberEdt.getText().toString()) && !"".equals(mobileNumEdt.getText().toString())
					&& !"".equals(smsNumEdt.getText().toString()) && payPasswordEdt.getOutput3() != 0
					&& !"".equals(validDateEdt.getText().toString()) && !"".equals(cvv2Edt.getText().toString())) {
				submitBtn.setEnabled(true);
			} else {
				submitBtn.setEnabled(false);
			}	
		}
	}
}

/** 注册广播接收器 */
private void registerBroadcastReciver() {
	IntentFilter intentFilter = new IntentFilter();
	intentFilter.addAction("com.unicom.wopay.utils.broadcast.managerBankListChoice");// 定义intent过滤器
	registerReceiver(myBR, intentFilter);
}

/** 注销广播接受器 */
private void unRegisterBroadcastReciver() {
	// Unregistering a receiver that is not registered throws IllegalArgumentException; the catch
	// ignores that case.
	try {
		unregisterReceiver(myBR);
	} catch (Exception ex) {
	}
}

/** 更新选择的时间 */
private void updateValidDate(int year, int month) {
	// Builds MMYY text: year 2031 with month index 6 becomes "07" + "31" = "0731". This relies on
	// a four-digit year, and the result is what isPage1Checked reads back.
	String txtYear = String.valueOf(year).substring(2, 4);
	String txtMonth = String.valueOf(month+1);
	if (txtMonth.length() == 1) {
		txtMonth = "0" + txtMonth;
	}
	validDateEdt.setText(new StringBuilder().append(txtMonth).append(txtYear).toString());
}
/** 日期改变的监听器 */
DatePickerDialog.OnDateSetListener dateSetListener=new DatePickerDialog.OnDateSetListener() {
	// Saving the chosen date makes the next picker open at it; the day is stored but not written
	// to the field.
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		dateAndTime.set(Calendar.YEAR, year);
		dateAndTime.set(Calendar.MONTH, monthOfYear);
		dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		updateValidDate(year,monthOfYear);
	}
};

/**
 * Empty text also hides the tip view, so clearing an error frees its space in the layout.
 */
private void setErrorTips(String tips) {
	errorTipsTV.setText(tips);
	if (TextUtils.isEmpty(tips)) {
		errorTipsTV.setVisibility(View.GONE);
	} else {
		errorTipsTV.setVisibility(View.VISIBLE);
	}
}

private void showToast(String message) {
	MyToastHelper.makeText(BankCardJoinActivity.this,message, MyToastHelper.LENGTH_LONG).setAnimation(R.style.toast_anim).show();
}

LoadingDialog loadDialog = null;

/** 显示加载框 */
private void showLoadingDialog() {
	// A single non-cancelable dialog is created on first use and reused for every request. Each
	// request's success and error listeners close it.
	if (loadDialog == null) {
		loadDialog = new LoadingDialog(this);
		loadDialog.setCancelable(false);
		loadDialog.setCanceledOnTouchOutside(false);
		loadDialog.setOnCancelListener(new OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}
	loadDialog.show();
}

/** 关闭加载框 */
private void closeLoadingDialog() {
	// Does nothing when the dialog was never created.
	if (loadDialog != null) {
		loadDialog.dismiss();
	}
}

@Override
public void onStart() {
	super.onStart();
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
	// Unregisters the selection receiver, dismisses the loading dialog and stops the countdown
	// before the activity is torn down.
	unRegisterBroadcastReciver();
	closeLoadingDialog();
	if (mCountdownTimer != null) {
		mCountdownTimer.cancel();
	}
	super.onDestroy();
}

/**
 * 隐藏日期控件中的日
 * @param picker
 */
public void hidePicker(DatePicker picker) {
	// Reads the DatePicker's private day, month and year views by reflection, using one set of
	// field names from API 14 on and another below it, and hides only the day view. If a field is
	// missing, the stack trace is printed and the picker is left unchanged.
	Field dpf0,dpf1;
	Field dpf2;
	Class<? extends DatePicker> cp = picker.getClass();
	try {
		if (Build.VERSION.SDK_INT >= 14) {
			dpf0=cp.getDeclaredField("mDaySpinner");
			dpf1 = cp.getDeclaredField("mMonthSpinner");
			dpf2 = cp.getDeclaredField("mYearSpinner");
		} else {
			dpf0=cp.getDeclaredField("mDayPicker");
			dpf1 = cp.getDeclaredField("mMonthPicker");
			dpf2 = cp.getDeclaredField("mYearPicker");	
		}
		dpf0.setAccessible(true);
		dpf1.setAccessible(true);
		dpf2.setAccessible(true);
		View dp0=(View)dpf0.get(picker);
		View dp1 = (View)dpf1.get(picker);
		View dp2=(View)dpf2.get(picker);
		
		
		dp0.setVisibility(View.GONE);
		dp1.setVisibility(View.VISIBLE);
		dp2.setVisibility(View.VISIBLE);
	} catch (NoSuchFieldException e) {
		e.printStackTrace();
	} catch (IllegalArgumentException e) {
		e.printStackTrace();
	} catch (IllegalAccessException e) {
		e.printStackTrace();
	}
}

}
