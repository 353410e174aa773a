/*
 * Displays a form that enrolls a bank card. It fills name, ID type, ID number and phone number
 * from the wallet user record for the device's ICCID, and the user enters card number, expiry
 * date, CVV2 and a six-digit phone service password. onCreate binds the views, builds one shared
 * message dialog and a progress dialog, attaches the custom keyboard to the password field and
 * wires the listeners. checkInput validates the entered fields and leaves the cleaned values in
 * fields. It then checks the terms box and the network, reporting problems through the shared
 * dialog.
 */
package com.sp_11004000.Wallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sysavex.wallet.client.framework.WApplication;
import cn.sysavex.wallet.client.framework.api.WalletManager;
import cn.sysavex.wallet.client.framework.api.http.SpAppGateWay;
import cn.sysavex.wallet.client.framework.util.DeviceInfo;

import com.sp_11004000.Wallet.util.LayerMask_ProgressDialog;
import com.elmenia.KeyBoardHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * checkInput copies the entered values into the String fields, so those fields hold what the last
 * check read, not live text.
 */
public class ProvisioningActivity extends Activity{
	
	private TextView clauseTv;
	private ImageView backIv;
	private LayoutInflater layoutInflater;
	private View dialogView;
	private RelativeLayout dialogLayout;
	private Intent intent;
	private WApplication application;
	private WalletManager walletManager;
	private Map userInfo;
	private String phoneNumber;
	private EditText nameEt;
	private EditText idTypeEt;
	private EditText idNumberEt;
	private EditText phoneNumberEt;
	private EditText cardNumberEt;
	private EditText expireDateEt;
	private EditText cvv2Et;
	private ScrollView scrollView;
	private TextView passwordTv;
	private TextView cardTv;
	private TextView expireDateTv;
	private TextView cvv2Tv;
	private CheckBox agreeCheck;
	private Button submitBtn;
	private Button cancelBtn;
	private Map idTypeNames;
	private DeviceInfo deviceInfo;
	/**
	 * Set true when startup loading fails and false when checkInput stops at the terms or network
	 * step; this class never reads it.
	 */
	Boolean submitBlocked = false;
	KeyBoardHandler keyBoardHandler;
	EditText passwordEt;
	String appId;
	String userName;
	String idType;
	String idNumber;	
	Intent pendingIntent;		
	SpAppGateWay gateway;
	Dialog dialog;
	TextView dialogInfoTv;
	LayerMask_ProgressDialog progressDialog;
	String cardNumber;
	String expireDate;
	String cvv2;
	String password;
//handler
	Handler handler = new ProvisioningHandler(this);

	
	
	//check
	final Boolean checkInput(){	
	//password	
		try{
			// The password comes from the field's tag rather than its text. A null tag makes
			// toString throw, and the catch turns that into an empty string, which the six-digit
			// check below rejects.
			password = passwordEt.getTag().toString().trim();
		}catch(Exception e){
			password = "";
		}
	//others
		cardNumber = cardNumberEt.getText().toString().trim();
		expireDate = expireDateEt.getText().toString().trim();
		cvv2 = cvv2Et.getText().toString().trim();

	//check
		Boolean allIsLegal = true;
		// focused stays true until the first invalid field is met. Every bad field gets an error
		// mark, but only the first in the order card, expiry, CVV2, password takes focus and is
		// scrolled into view.
		Boolean focused = true;
		//card
		if("".equals(cardNumber) || !isDigits(cardNumber) || (cardNumber.length()!=16 && cardNumber.length()!=15)){
			// isDigits accepts the empty string, so the explicit empty test is needed; only
			// strings of 15 or 16 digits pass.
			cardNumberEt.setError("请输入15位或16位卡号");
			if(focused){
				cardNumberEt.requestFocus();
				scrollView.scrollTo(0, cardTv.getTop());
				focused = false;
			}
			allIsLegal = false;
		}
		//expireDate
		if("".equals(expireDate) || !isDigits(expireDate) || expireDate.length() !=4){
			expireDateEt.setError("请输入\"月月/年年\"4位有效期");
			if(focused){
				expireDateEt.requestFocus();
				scrollView.scrollTo(0, expireDateTv.getTop());
				focused = false;
			}
			allIsLegal = false;
		}
		//cvv2
		if("".equals(cvv2) || !isDigits(cvv2) || cvv2.length() != 3){
			cvv2Et.setError("请输入3位CVV2");
			if(focused){
				cvv2Et.requestFocus();
				scrollView.scrollTo(0, cvv2Tv.getTop());
				focused = false;
			}
			allIsLegal = false;
		}
		//password
		if(password==null || "".equals(password) || !isDigits(password) || password.length() != 6){
			passwordEt.setError("请输入6位电话服务密码");
			if(focused){
				passwordEt.requestFocus();
				scrollView.scrollTo(0, passwordTv.getTop());
				focused = false;
			}
			allIsLegal = false;
		}
        
		//reorder expireDate from MMYY to YYMM
		try{
			// Runs even after a failed check. For example, "1225" becomes "25" followed by "12",
			// giving "2512". Input shorter than four characters makes substring throw, which
			// leaves an empty string.
			expireDate = new StringBuilder(String.valueOf(expireDate.substring(2, 4))).append(expireDate.substring(0, 2)).toString();
		}catch(Exception e){
			expireDate = "";
		}
		
        //agree
		if(!allIsLegal){
			// Field errors return before the terms and network checks, so the shared dialog
			// appears only once every field is valid.
			return false;
		}
		// In this branch and the network branch, submitBlocked is cleared before the dialog is
		// shown.
		if(!agreeCheck.isChecked()){
			dialogInfoTv.setText("请先同意用户条款");
			submitBlocked = false;
			dialog.show();
			return false;
		}
		//network
		ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// A null active network means no connection at all; isAvailable covers a network that is
		// present but unusable.
		if(info == null || !info.isAvailable()){
			dialogInfoTv.setText("无法联网，请检查您的网络状态");
			submitBlocked = false;
			dialog.show();
			return false;		
		}		
	
	// Reached only when card, expiry, CVV2, password, terms and network all passed; expireDate now
	// holds the YYMM order.
	return true;
	}

	/**
	 * The pattern uses *, so it matches zero or more digits and returns true for "".
	 */
	private static boolean isDigits(String str){
		return Pattern.compile("[0-9]*").matcher(str).matches();
	}
	
	//get Activity result
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is inspected. A result of 1 from any request ticks the terms box, and
		// any other code leaves the box as it is.
		switch (resultCode) {
		case 1:
			agreeCheck.setChecked(true);
			break;
		default:
			break;
		}
	}
		
	@Override
	public void onBackPressed() {
		// Back first closes the custom keyboard when it is shown; only a press with the keyboard
		// hidden leaves the screen.
		if(keyBoardHandler.kbIsVisibility()){
			keyBoardHandler.hideKeyBoard();
			passwordEt.clearFocus();
		}else{
			super.onBackPressed();
			finish();
		}
	}

	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title request that follows has to come before setContentView, because Android
		// rejects window features requested after content is set.
		super.onCreate(savedInstanceState);
	//no title
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	//layout
		setContentView(R.layout.sp_11004000_provisioning_activity);
	//setSoftInputMode
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	//findView
		passwordTv = (TextView) findViewById(R.id.sp_11004000_sq_passwordTv);
		cardTv = (TextView) findViewById(R.id.sp_11004000_sq_cardTv);
		expireDateTv = (TextView) findViewById(R.id.sp_11004000_sq_expireDateTv);
		cvv2Tv = (TextView) findViewById(R.id.sp_11004000_sq_cvv2Tv);
		phoneNumberEt = (EditText) findViewById(R.id.sp_11004000_sq_phoneNumber);
		agreeCheck = (CheckBox) findViewById(R.id.sp_11004000_sq_check);
		submitBtn = (Button) findViewById(R.id.sp_11004000_sq_SubmitBtn);
		cancelBtn = (Button) findViewById(R.id.sp_11004000_sq_cancelBtn);
		scrollView = (ScrollView) findViewById(R.id.sp_11004000_provisioning_scroll);
		nameEt = (EditText) findViewById(R.id.sp_11004000_sq_name);
		idTypeEt = (EditText) findViewById(R.id.sp_11004000_sq_idType);
		idNumberEt = (EditText) findViewById(R.id.sp_11004000_sq_idNumber);
		passwordEt = (EditText) findViewById(R.id.sp_11004000_sq_password);
		cardNumberEt = (EditText) findViewById(R.id.sp_11004000_sq_cardNumer);
		expireDateEt = (EditText) findViewById(R.id.sp_11004000_sq_expireDate);
		cvv2Et = (EditText) findViewById(R.id.sp_11004000_sq_cvv2);
		clauseTv = (TextView) findViewById(R.id.sp_11004000_sq_clause);
		// The label is underlined through HTML and given a link movement method; opening the terms
		// is left to the click listener set below.
		clauseTv.setText(Html.fromHtml("<u>用户条款</u>"));
		clauseTv.setMovementMethod(LinkMovementMethod.getInstance());
		backIv = (ImageView) findViewById(R.id.sp_11004000_sq_BackIv);
	//dialog
		layoutInflater = getLayoutInflater();
		// The message dialog is built once and reused; checkInput and the startup error path only
		// change its text and show it.
		dialogView = layoutInflater.inflate(R.layout.sp_11004000_dialog,(ViewGroup) findViewById(R.id.sp_11004000_dialog_ll));
		dialog = new Dialog(this,R.style.sp_11004000_DialogTheme);
		dialog.setContentView(dialogView);
		// A touch outside cancels the dialog, which fires the cancel listener set below.
		dialog.setCanceledOnTouchOutside(true);
		dialogLayout = (RelativeLayout) dialogView.findViewById(R.id.sp_11004000_dialog_ll);
		dialogInfoTv = (TextView) dialogView.findViewById(R.id.sp_11004000_dialog_infoTv);
	//progress
        progressDialog = new LayerMask_ProgressDialog(this);
        // Touching outside does not dismiss the progress dialog.
        progressDialog.setCanceledOnTouchOutside(false);
     //key board
		keyBoardHandler = new KeyBoardHandler(this, passwordEt,R.id.sp_11004000_provisioning_scroll);
	//listener
		clauseTv.setOnClickListener(new OpenClauseListener(this));
		backIv.setOnClickListener(new BackClickListener(this));
		dialogLayout.setOnClickListener(new DialogCancelButtonListener(this));
		dialog.setOnCancelListener(new DialogCancelFinishListener(this));
		cancelBtn.setOnClickListener(new FinishClickListener(this));
		submitBtn.setOnClickListener(new ProvisionSubmitListener(this));
	//idTypeNames
		idTypeNames = new HashMap();
		// Maps ID type codes from the user record to display names, and "01" and "02" share one
		// name. A code missing from this map makes the ID type field show empty text.
		idTypeNames.put("01", "身份证");
		idTypeNames.put("02", "身份证");
		idTypeNames.put("05", "教师证");
		idTypeNames.put("06", "学生证");
		idTypeNames.put("08", "护照");
		idTypeNames.put("09", "武警身份证");
		idTypeNames.put("10", "港澳居民来往内地通行证");
		idTypeNames.put("11", "台湾居民来往大陆通行证");
		idTypeNames.put("12", "户口本");
		idTypeNames.put("13", "组织机构代码证");
		idTypeNames.put("153", "其他");
	//set
		try{
			intent = getIntent();
			appId = intent.getStringExtra("AppID");
			// Only AppID is kept; the AID extra is read and its value dropped.
			try{
				intent.getStringExtra("AID");
			}catch(Exception e){
				
			}		
		//userInfo
			application = (WApplication) getApplication();
			walletManager = application.getWalletManager();
			gateway = application.getNetworkManager().getSpAppGateWay();
			deviceInfo = new DeviceInfo(this);
			// The user record is copied into a new HashMap, looked up by the device ICCID. If
			// Name, IDType, IDValue or PhoneNO is missing, toString is called on null and throws,
			// which jumps to the catch below.
			userInfo = new HashMap(walletManager.getUserBasicInfo(deviceInfo.getICCID()));
			userName = ((String) userInfo.get("Name")).toString().trim();
			nameEt.setText(userName);
			idType = ((String) userInfo.get("IDType")).toString().trim();
			idTypeEt.setText((CharSequence) idTypeNames.get(idType));
			idNumber = ((String) userInfo.get("IDValue")).toString().trim();
			idNumberEt.setText(idNumber);
			phoneNumber = ((String) userInfo.get("PhoneNO")).toString().trim();
			phoneNumberEt.setText(phoneNumber);
		}catch(Exception e){
			// Any startup failure shows the shared dialog with a load error and sets submitBlocked
			// to true.
			dialog.show();
			dialogInfoTv.setText("初始化数据失败，\n请退出后再次尝试");
			submitBlocked = true;
		}		
	}

	/**
	 * onPause and onResume only call the superclass.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	
	
}
