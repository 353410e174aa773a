/*
 * Runs the on-screen application for a stored-value card bound to a bank account. onCreate reads
 * the user's identity from the wallet manager and prebuilds a public-key request. A click is
 * validated per account type, then passed along a chain of handlers: switchHandler shows a
 * progress dialog, keyHandler fetches an RSA key on a worker thread for debit types or skips it
 * for credit, and proHandler sends the application through the gateway. handleResponse posts the
 * parsed reply to handler, whose reResult shows the outcome on the UI thread. Account and
 * credential values are shared in fields written by the checks and read by outXmlProData.
 */
package com.sp_11001000.wallet.client.framework.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DialerKeyListener;
import android.text.method.LinkMovementMethod;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.sysavex.wallet.client.framework.WApplication;
import cn.sysavex.wallet.client.framework.api.WalletManager;
import cn.sysavex.wallet.client.framework.api.http.SpAppGateWay;
import cn.sysavex.wallet.client.framework.util.DeviceInfo;

import com.sp_11001000.wallet.client.framework.util.CEBUtils;
import com.sp_11001000.wallet.client.framework.util.MxgsaTagHandler;
import com.sp_11001000.wallet.client.framework.util.RSAHelper;
import com.sp_11001000.wallet.client.framework.util.SerializerUtils;
import com.sp_11001000.wallet.client.framework.util.Status;
import com.sp_11001000.wallet.client.framework.util.StringUtils;
import com.sp_11001000.wallet.client.framework.util.ViewUtils;
import com.sp_11001000.wallet.client.framework.vo.ProCode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class ProvisioningActivity extends Activity{

	/**
	 * Written both first and last in the application XML built by outXmlProData.
	 */
	static String CARDTYPE = "01";
	private Dialog dialog;
	/**
	 * Filled in onCreate from the wallet manager; the keys "IDValue", "IDType" and "Name" are read
	 * from it, so it must be non-null before any view text is set.
	 */
	private Map<String, String> userInfo = null;
	private  byte[] aid;
	private String appId;
	private SpAppGateWay spGw;
	/**
	 * Created once in onCreate and reused by both the key request and the application request, so
	 * both carry the same transaction id.
	 */
	private String transactionId ="";//流水号
	/**
	 * Fallback failure text for reResult when DESC is blank; handleResponse replaces it with
	 * Status.getRespMsg of the reply status.
	 */
	private String promptMsg = "电子现金卡申请失败";
	private Button reqProvisionButton;
	private String mainAccountType = "";
	private String mainAccount = "";
	private String UserId = "";
	private String expeiryDate = "";
	private String cVN2 = "";
	private String password = "";
	private Spinner sp_bindMAType;

	private EditText et_pwd;
	private EditText et_valid;
	private EditText et_cvn2;
	private EditText et_bindMainAccount,et_phoneno,et_UserId;;
	private TextView tv_card_num,tv_name,tv_valid,tv_cvn2;
	//********申请参数
	private String creType;
	/**
	 * Spinner position of the selected account type: 0 is debit, 1 is credit, and any other value
	 * takes the debit path in switchHandler.
	 */
	private int accountType;
	/**
	 * Only the first two labels are loaded into the spinner; the third is still matched in
	 * onItemSelected.
	 */
	private String[] MATypesStrings = {"借记（储蓄卡）","贷记（信用卡）","存贷合一卡"};
	private ArrayList<String> MATypes;
	private ArrayList<String> dataMATypes;
	private int cardType = 4;
	private String publicKeyRequest;
	private ArrayAdapter<String> adapterMA;
	private final static int pwdLen = 6;
	private ImageView iv_return;
	private CheckBox cb;
	private TextView tvXY;
	/**
	 * Wires the views and handlers first, because the code after it writes to the views and the
	 * click listener posts to switchHandler.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp_11001000_provisioning_activity);
		CEBUtils.calculateScreenSize(this);
		
		com.sp_11001000.wallet.client.framework.vo.Config.context = getApplicationContext();
		initView();
		setHandler();
		Intent intent = getIntent();
		appId = intent.getStringExtra("AppID");
		// The AID extra is a hex string turned into bytes here, and cardType is derived from those
		// bytes.
		aid = StringUtils.hexStringToBytes(intent.getStringExtra("AID"));
		cardType = 4 ;
		cardType = StringUtils.getCardType(aid);
		
		WApplication app = (WApplication) getApplication();
		com.sp_11001000.wallet.client.framework.vo.Config.context = app;
		WalletManager walletManager = app.getWalletManager();
		spGw = app.getNetworkManager().getSpAppGateWay();

        DeviceInfo device = new DeviceInfo(this);
        String iccID = device.getICCID();
		//取得用户基本信息
		userInfo = walletManager.getUserBasicInfo(iccID);
		UserId = userInfo.get("IDValue");
		et_UserId.setText(userInfo.get("IDValue"));
		creType = userInfo.get("IDType");

		if (StringUtils.isNumber(creType)) {

			int t = new Integer(creType)-1;
		}
		// outKeyData is only XML text; it is hex-encoded from its default-charset bytes and
		// wrapped in a JSON envelope, which getKey later sends unchanged.
		transactionId = StringUtils.getTransCode();
		String processCode = ProCode.PUBKEY.Code();
		String processData = null;
		try {
			processData = outKeyData();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		processData = StringUtils.bytesToHexString(processData.getBytes());
		JSONObject requestPubKey = new JSONObject();
		try {
			requestPubKey.put("AppID", appId);
			requestPubKey.put("TransactionID", transactionId);
			requestPubKey.put("ProcessCode", processCode);
			requestPubKey.put("ProcessData", processData);
			requestPubKey.put("ExtendData", "");
		} catch (Exception e2) {
		}
		// Kept as a ready string so every key fetch in keyHandler reuses this exact request.
		publicKeyRequest = requestPubKey.toString();
		
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		tv_card_num.setText(userInfo.get("IDValue"));
		tv_card_num.setTextColor(Color.WHITE);
		tv_name.setText(userInfo.get("Name"));
		reqProvisionButton = (Button) findViewById(R.id.btnshenqing);
		
		// Two timestamps kept inside the listener debounce clicks.
		reqProvisionButton.setOnClickListener(new View.OnClickListener() {
			long lastTime = 0;
			long currentTime = 0;
			
			@Override
			public void onClick(View v) {
				currentTime = System.currentTimeMillis();
				// A click under 500 ms after the last one is ignored, and still updates lastTime,
				// so a burst of taps only acts on the first.
				if((currentTime - lastTime) < 500){
					lastTime = currentTime;
					return;
				}
				lastTime = currentTime;
				// Checks run in order (agreement, account number, then the type-specific fields),
				// and the first failure stops the submission with a toast or dialog.
				if(!cb.isChecked()){
					ViewUtils.showDialog(ProvisioningActivity.this, "提示信息", "请先阅读并同意用户协议");
					return;
				}
				if(!checkAccount()){
					return;
				}
				switch (accountType) {
				case 0:// 借
					if(!checkPWD()){
						return;
					}
					break;
				case 1:// 贷
					if(!CheckDateAndCVV2()){
						return;
					}
					break;
				case 2:// 存贷一体
					if(!checkPWD()){
						return;
					}
					break;
				}
				
				// Re-reads the inputs into fields right before posting, so the request uses what
				// is on screen at this moment.
				getSendData();
				
				// Message 1 to switchHandler is the only way into the request chain.
				android.os.Message nMsg = switchHandler.obtainMessage();
				nMsg.what = 1;
				switchHandler.sendMessage(nMsg);
			}
		});
	}
	
	/**
	 * Builds the small XML body of the public-key request with a single DEAL_TYPE item;
	 * Integer.toHexString(3) yields "3".
	 */
	private String outKeyData() throws XmlPullParserException, IOException,
			Exception {

		XmlSerializer serializer = XmlPullParserFactory.newInstance()
				.newSerializer();
		StringWriter sw = new StringWriter();
		serializer.setOutput(sw);
		serializer.startDocument("utf-8", true);
		serializer.startTag(null, "USER_AUC_REQ_ROOT");
		serializer.startTag(null, "USER_AUC_REQ");
		SerializerUtils.setItem(serializer, null, "DEAL_TYPE", Integer.toHexString(3));
		serializer.endTag(null, "USER_AUC_REQ");
		serializer.endTag(null, "USER_AUC_REQ_ROOT");
		serializer.endDocument();
		String processData = sw.toString();
		sw.close();
		return processData;
	}
	
	/**
	 * Flag 1 means the gateway status was "00000000" and res is the reply's "result"; any other
	 * flag is a failure. Only the "02" result is treated as failure and skips setResult, so the
	 * caller sees no RESULT_OK.
	 */
	protected void  reResult(int flag, String res){
		if(flag==1){//成功
			Intent data = new Intent();
			data.putExtra("result", res);
			if("02".equals(res)){
				ViewUtils.showProFailDialog(ProvisioningActivity.this,  "失败", "电子现金卡申请失败");
			}
			else if("00".equals(res)){
				setResult(RESULT_OK, data);
				ViewUtils.showProFailDialog4Finish(ProvisioningActivity.this,  "成功", "电子现金卡申请成功。");
			}
			else{
				setResult(RESULT_OK, data);
				ViewUtils.showProFailDialog4Finish(ProvisioningActivity.this,  "成功", "电子现金卡申请成功。");
			}
		}else{
			// A blank or null DESC falls back to promptMsg. Both are reset afterwards, so a later
			// failure does not show stale text.
			String msg;
			if(DESC == null || "".equals(DESC.trim())){
				msg = promptMsg;
			}else{
				msg = DESC; 
			}
			
			ViewUtils.showProFailDialog(ProvisioningActivity.this,  "失败", msg);
			Intent data = new Intent();
			promptMsg = "电子现金卡申请失败。";
			DESC = "";
			data.putExtra("result", res);
		}
	}
	/**
	 * Needs only a non-blank account number; the digit-only key listener and the 18-character cap
	 * are enforced in initView, not here.
	 */
	private boolean checkAccount() {
		boolean ok = false;
		String s = et_bindMainAccount.getText().toString().trim();
		if (s == null || "".equals(s)) {
			et_bindMainAccount.setText("");
			Toast.makeText(getApplicationContext(), "绑定银行卡卡号不能为空",
					Toast.LENGTH_SHORT).show();
		} else {
			mainAccount = et_bindMainAccount.getText().toString().trim();
			ok = true;
		}
		return ok;

	}
	/**
	 * Checks, in order, that the expiry is non-blank, all digits and 4 long and a valid date, then
	 * that CVV2 is non-blank, all digits and 3 long. The first failure shows a toast and returns
	 * false, and expeiryDate is stored before the CVV2 is checked.
	 */
	private boolean CheckDateAndCVV2() {

		boolean ok = false;
		String date = et_valid.getText().toString().trim();
		String cvv2 = et_cvn2.getText().toString().trim();
		if (date == null || "".equals(date)) {
			Toast.makeText(getApplicationContext(), "有效期不能为空",
					Toast.LENGTH_SHORT).show();
			return ok;
		} else {
			for (int i = 0; i < date.length(); i++) {
				if (!Character.isDigit(date.charAt(i))) {
					Toast.makeText(getApplicationContext(), "有效期必须全为数字",
							Toast.LENGTH_SHORT).show();
					return ok;
				}
			}
			if (date.length() != 4) {
				Toast.makeText(getApplicationContext(), "有效期长度为4位",
						Toast.LENGTH_SHORT).show();
				return ok;
			}
			// 输入为月年，转换为年月
			date = date.substring(2, 4).concat(date.substring(0, 2));
			boolean RDate = StringUtils.isRDate(date);
			if (!RDate) {
				Toast.makeText(getApplicationContext(), "有效期不合法",
						Toast.LENGTH_SHORT).show();
				return ok;
			}
			expeiryDate = date;
			
			if ((cvv2 == null || "".equals(cvv2))) {
				Toast.makeText(getApplicationContext(), "CVV2不能为空",
						Toast.LENGTH_SHORT).show();
				return ok;
			}
			for (int i = 0; i < cvv2.length(); i++) {
				if (!Character.isDigit(cvv2.charAt(i))) {
					Toast.makeText(getApplicationContext(), "CVV2格式不正确",
							Toast.LENGTH_SHORT).show();
					return ok;
				}
			}
			if (cvv2.length() != 3) {
				Toast.makeText(getApplicationContext(), "CVV2长度为3位",
						Toast.LENGTH_SHORT).show();
				return ok;
			}
			cVN2 = cvv2;
			return true;
		}
	}
	/**
	 * Accepts exactly pwdLen (6) characters; digit-only input comes from the key listener set in
	 * initView.
	 */
	private boolean checkPWD() {
		boolean ok = false;
		String s = et_pwd.getText().toString().trim();
		if (s == null || "".equals(s)) {
			Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT)
					.show();
		} else {
			if (s.length() != pwdLen) {
				Toast.makeText(getApplicationContext(), "密码长度为" + pwdLen + "位",
						Toast.LENGTH_SHORT).show();
			} else {
				password = s;
				ok = true;
			}
		}
		return ok;

	}

	/**
	 * Finds the views, limits each input to digits with a length cap, hides the credit-only
	 * fields, and fills the account-type spinner. The selection listener then switches which
	 * fields show.
	 */
	private void initView() {
		//同意银行用户协议框
		cb = (CheckBox) findViewById(R.id.cb);
		cb.setChecked(true);
		tvXY = (TextView) findViewById(R.id.tv_xy);
		tvXY.setTextSize(12);
		tvXY.setTextColor(Color.WHITE);
		// The custom mxgsa tag is handled by MxgsaTagHandler, and LinkMovementMethod makes the
		// rendered link respond to taps.
		tvXY.setText(Html
				.fromHtml(
						"<h1>" + "同意<mxgsa >《银行用户协议》</mxgsa> " + "</h1>",
						null, new MxgsaTagHandler(this)));
		tvXY.setClickable(true);
		tvXY.setMovementMethod(LinkMovementMethod.getInstance());
		//返回
		iv_return=(ImageView) findViewById(R.id.iv_return);
		iv_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		pb = (ProgressBar) findViewById(R.id.pb);

		tv_card_num = (TextView)findViewById(R.id.tv_card_num);
		tv_cvn2 = (TextView)findViewById(R.id.tv_cvn2);
		tv_valid = (TextView)findViewById(R.id.tv_valid);
		et_valid = (EditText) findViewById(R.id.et_valid);
		et_cvn2 = (EditText) findViewById(R.id.et_cvn2);
		et_bindMainAccount = (EditText) findViewById(R.id.et_bindMainAccount);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		tv_name = (TextView)findViewById(R.id.tv_name);
		et_UserId=(EditText)findViewById(R.id.et_UserId);
		
		sp_bindMAType = (Spinner) findViewById(R.id.sp_bindMAType);
		
		sp_bindMAType.setVisibility(View.VISIBLE);
		
		// Limits CVV2 typing to the ten digits while still showing the phone keypad.
		et_cvn2.setKeyListener(new NumberKeyListener() {
			@Override
			protected char[] getAcceptedChars() {
				char[] sa = new char[] { '1', '2', '3', '4', '5', '6', '7',
						'8', '9', '0' };
				return sa;
			}

			public int getInputType() {
				return InputType.TYPE_CLASS_PHONE;
			}
		});
		et_cvn2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString().trim();
				// Trims anything past 3 characters and puts the cursor at the end. The setText
				// call fires this watcher again, but the text is then short enough to stop.
				if (str != null && str.length() > 3) {
					et_cvn2.setText(str.substring(0, 3));
					et_cvn2.setSelection(3);
				}
			}

		});
		et_bindMainAccount.setKeyListener(DialerKeyListener.getInstance());
		et_bindMainAccount.setKeyListener(new NumberKeyListener() {
			@Override
			protected char[] getAcceptedChars() {
				char[] sa = new char[] { '1', '2', '3', '4', '5', '6', '7',
						'8', '9', '0' };
				return sa;
			}

			public int getInputType() {
				return InputType.TYPE_CLASS_PHONE;
			}
		});

		et_bindMainAccount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString().trim();
				// Same truncation as the CVV2 field, with an 18-character limit for the account
				// number.
				if (str != null && str.length() > 18) {
					et_bindMainAccount.setText(str.substring(0, 18));
					et_bindMainAccount.setSelection(18);
				}
			}

		});
		et_pwd.setKeyListener(new NumberKeyListener() {
			@Override
			protected char[] getAcceptedChars() {
				char[] sa = new char[] { '1', '2', '3', '4', '5', '6', '7',
						'8', '9', '0' };
				return sa;
			}

			public int getInputType() {
				return InputType.TYPE_CLASS_PHONE;
			}
		});
		et_pwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString().trim();
				// Keeps the PIN at pwdLen characters; the limit is written here as the literal 6.
				if (str != null && str.length() > 6) {
					et_pwd.setText(str.substring(0, 6));
					et_pwd.setSelection(6);
				}
			}

		});
		et_valid.setKeyListener(new NumberKeyListener() {
			@Override
			protected char[] getAcceptedChars() {
				char[] sa = new char[] { '1', '2', '3', '4', '5', '6', '7',
						'8', '9', '0' };
				return sa;
			}

			public int getInputType() {
				return InputType.TYPE_CLASS_PHONE;
			}
		});
		et_valid.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString().trim();
				// Caps the expiry at the 4 digits that CheckDateAndCVV2 requires.
				if (str != null && str.length() > 4) {
					et_valid.setText(str.substring(0, 4));
					et_valid.setSelection(4);
				}
			}

		});
		// Expiry and CVV2 start hidden to match the debit layout, until the spinner selects
		// credit.
		ViewUtils.gone(tv_valid);
		ViewUtils.gone(et_valid);		
		ViewUtils.gone(tv_cvn2);
		ViewUtils.gone(et_cvn2);
		
		//根据不同的银行配置对应的贷记卡，借记卡，准贷记卡等输入项。
		MATypes = new ArrayList<String>();
		dataMATypes = new ArrayList<String>();
		
		Log.e("yang", ""+sp_bindMAType);
		
		// MATypes and dataMATypes are parallel lists; a spinner position indexes both, giving the
		// label and the MAINACCOUNTTYPE code ("0" or "1").
		MATypes = new ArrayList<String>();
		MATypes.add(MATypesStrings[0]);
		MATypes.add(MATypesStrings[1]);
		dataMATypes.add("0");
		dataMATypes.add("1");
		adapterMA = new ArrayAdapter<String>(this,
				R.layout.sp_11001000_sp_tv, MATypes);
		adapterMA
				.setDropDownViewResource(R.layout.sp_11001000_spinner_item);
		sp_bindMAType.setAdapter(adapterMA);
		sp_bindMAType
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					// Records the chosen type in mainAccountType and accountType, styles the
					// selected row's TextView, and shows the fields for that type.
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						String type = MATypes.get(position);
						mainAccountType = dataMATypes.get(position);
						accountType = position;
						TextView tv = (TextView) view;
						if (tv != null) {
							tv.setTextColor(Color.WHITE);
							tv.setPadding(25, 0, 0, 0);
							tv.setText(type);
						}
						if (MATypesStrings[0].equals(type)) {// 借记卡
							displayJJOfCD();
						} else if (MATypesStrings[1].equals(type)) {// 贷记卡
							displayDJOfCD();
						} else if(MATypesStrings[2].equals(type)){
							displayJJOfCD();
						}
					}

					// Credit layout: hides the PIN and shows the expiry and CVV2 inputs.
					private void displayDJOfCD() {//贷记卡开通申请
						ViewUtils.gone(et_pwd);
						ViewUtils.visible(tv_valid);
						ViewUtils.visible(et_valid);
						ViewUtils.visible(tv_cvn2);
						ViewUtils.visible(et_cvn2);
					}

					// Debit layout: the reverse of displayDJOfCD, showing the PIN and the account
					// number again.
					private void displayJJOfCD() {
						ViewUtils.gone(tv_valid);
						ViewUtils.gone(et_valid);
						ViewUtils.gone(tv_cvn2);
						ViewUtils.gone(et_cvn2);
						ViewUtils.visible(et_bindMainAccount);
						ViewUtils.visible(et_pwd);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						parent.getChildAt(0);
					}

				});
		
		
	}
	
	private Handler switchHandler;
	private ProgressBar pb;
	/**
	 * Must run on the UI thread in onCreate, before any click, so all three handlers exist and are
	 * bound to the main looper.
	 */
	private void setHandler() {
		switchHandler = new Handler() {

			@Override
			public void handleMessage(android.os.Message msg) {
				int key = msg.what;
				switch (key) {
				case 1:
					dialog = ViewUtils.showProcessDlg(ProvisioningActivity.this);
					// Every non-credit type needs an RSA key to encrypt the PIN, so it goes
					// through keyHandler message 1; credit uses message 0 and skips the key fetch.
					if (accountType != 1) {//借（存贷一体卡）
						android.os.Message nMsg = keyHandler.obtainMessage();
						nMsg.what = 1;
						keyHandler.sendMessage(nMsg);
					} else {//贷
						android.os.Message nMsg = keyHandler.obtainMessage();
						nMsg.what = 0;
						keyHandler.sendMessage(nMsg);
					}
					break;
				}
			}
		};

		// Message 0 skips the key and tells proHandler needPubKey=false. Message 1 fetches the key
		// on a new thread so the network call stays off the UI thread.
		keyHandler = new Handler() {

			@Override
			public void handleMessage(android.os.Message msg) {
				int key = msg.what;
				switch (key) {
				case 0:
					lastPubKey = "";
					android.os.Message nMsg = proHandler.obtainMessage();
					nMsg.what = 1;
					nMsg.obj = false;
					proHandler.sendMessage(nMsg);
					break;
				case 1:
					try {
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									// Cleared before the fetch, so a stale key from an earlier
									// attempt cannot pass the null check below.
									lastPubKey = null;
									getKey(publicKeyRequest);
								} catch (Exception e) {
									handleException("申请失败。");
									e.printStackTrace();
									return;
								}
								// getKey leaves lastPubKey null when the transmit fails or the
								// reply has no non-empty RSA element; that case ends with an error
								// dialog instead of a request.
								if (lastPubKey == null) {
									handleException("申请失败。");
								} else {
									android.os.Message nMsg = proHandler
											.obtainMessage();
									nMsg.what = 1;
									nMsg.obj = true;
									proHandler.sendMessage(nMsg);
								}
							}
						}).start();
					} catch (Exception e) {
						handleException("申请失败。");
						e.printStackTrace();
					}
					break;
				}
			}
		};
		// Builds and transmits the application on a worker thread, then hands the raw reply to
		// handleResponse through the respose field.
		proHandler = new Handler() {
			@SuppressWarnings("unused")
			@Override
			public void handleMessage(android.os.Message msg) {
				int key = msg.what;
				// Every message sent here must carry a Boolean in obj, because it is unboxed
				// before the switch.
				final boolean needPubKey = (Boolean)msg.obj;
				switch (key) {
				case 1:
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								String apRequest = outProData(
										userInfo, needPubKey);
								respose = null;
								// respose is the only channel to handleResponse, which parses it
								// and then clears it.
								respose = spGw.transmit(apRequest);
								ViewUtils.dimissDlg(dialog);
								handleResponse();
							} catch (Exception e) {
								handleException("申请失败。");
								e.printStackTrace();
							}
						}
					}).start();
					break;
				}
			}
		};
	}
	private Handler proHandler;
	private Handler keyHandler;
	private String lastPubKey;
	/**
	 * Field-initialised on the UI thread, so reResult and the progress-bar change run there even
	 * though handleResponse posts from a worker thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			ViewUtils.dimissDlg(dialog);
			switch (msg.what) {
			case 1:
				pb.setVisibility(View.INVISIBLE);
				String res = null;
				try {
					// msg.obj is the transmitRs object from handleResponse; a missing "result"
					// leaves res null, and reResult then takes its last branch for flag 1.
					res = ((JSONObject) msg.obj).getString("result");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				reResult(1, res);
				break;
			case 2:
				pb.setVisibility(View.INVISIBLE);
				String res_f = null;
				try {
					res_f = ((JSONObject) msg.obj).getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				reResult(2, res_f);
				break;
			default:
				break;
			}
		}
	};
	protected String pubKey;

	private String respose;

	/**
	 * Wraps the hex XML from outXmlProData in the same JSON envelope as the key request, but with
	 * the CHECKID process code and the shared transactionId.
	 */
	private String outProData(Map<String,String> userInfo, final boolean needPubKey)
			throws XmlPullParserException, IOException, Exception {
		
			String processData = outXmlProData(userInfo, needPubKey);
		
		String processCode = ProCode.CHECKID.Code();
		JSONObject requestHolder = new JSONObject();
		try {
			requestHolder.put("AppID", appId);
			requestHolder.put("TransactionID", transactionId);
			requestHolder.put("ProcessCode", processCode);
			requestHolder.put("ProcessData", processData);
			requestHolder.put("ExtendData", "");
		} catch (Exception e) {
			handleException("申请信息获取失败。");
			e.printStackTrace();
			return null;
		}
		return requestHolder.toString();
		
	}

	private void handleException(String msg) {
		this.handleException("提示信息", msg);
	}

	/**
	 * Goes through runOnUiThread, so it can be called from the worker threads; it closes the
	 * progress dialog before showing the message.
	 */
	private void handleException(final String title, final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ViewUtils.dimissDlg(dialog);
				ViewUtils.showDialog(ProvisioningActivity.this, title, msg);
			}
		});
	}
	
	/**
	 * Sends the prebuilt key request and reads the RSA public key out of the XML reply into
	 * lastPubKey. If several RSA elements appear, the last one wins.
	 */
	private void getKey(String jsonData) throws JSONException,
			org.xmlpull.v1.XmlPullParserException,
			UnsupportedEncodingException, IOException, Exception {
		try {
			// The raw JSON reply is kept in pubKey; the data under transmitRs.data is a hex string
			// of the XML.
			pubKey = spGw.transmit(jsonData);
		} catch (Exception e) {
			lastPubKey = null;
			return;
		}
		JSONObject j = new JSONObject(pubKey);
		String xmldata = j.getJSONObject("transmitRs").getString("data");
		XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = parserFactory.newPullParser();

		// The hex is decoded to bytes, turned into a String with the default charset, then
		// re-encoded as UTF-8 for the parser.
		byte[] buf = StringUtils.hexStringToBytes(xmldata);
		String s = new String(buf);
		InputStream in = new ByteArrayInputStream(s.getBytes("utf-8"));
		parser.setInput(in, "utf-8");
		int eventType = parser.getEventType();

		while (XmlPullParser.END_DOCUMENT != eventType) {
			String name = parser.getName();
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				// Matched without regard to case; an element with empty text counts as no key.
				if ("RSA".equalsIgnoreCase(name)) {
					lastPubKey = parser.nextText();
					if ("".equals(lastPubKey))
						lastPubKey = null;
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			default:
				break;
			}
			eventType = parser.next();
		}
		return;
	}

	/**
	 * Reads all three inputs whatever the account type, so a credit request still copies the
	 * hidden PIN field and a debit one the hidden CVV2 field.
	 */
	void getSendData() {
		password = et_pwd.getText().toString().trim();
		if (password == null) {
			password = "";
		}
		
		cVN2 = et_cvn2.getText().toString().trim();
		mainAccount = et_bindMainAccount.getText().toString().trim();
	}
	
	/**
	 * Runs on the worker thread after transmit. It decodes the description into DESC, maps the
	 * status to promptMsg, and posts what=1 for status "00000000" or what=2 for anything else,
	 * with transmitRs as obj. Parse errors show a dialog and post nothing.
	 */
	private void handleResponse() {
		android.os.Message msg = handler.obtainMessage();
		java.lang.String reFlag = null;
		JSONObject result;
		JSONObject bigResult;
		try {
			bigResult = new JSONObject(respose);
			respose = null;
			if (bigResult == null){
				return;
			}
			result = bigResult.getJSONObject("transmitRs");
			if (result == null){
				return;
			}
			try {
				// The desc value is hex of a string that is itself hex, so it is decoded twice;
				// the inner bytes are read with the "unicode" charset name.
				byte bs[] = StringUtils.hexStringToBytes(result.getString("desc")); 
				String innerHex = new String(bs); 
				System.out.println(innerHex);
				byte bss[] = StringUtils.hexStringToBytes(innerHex); 
				DESC = new String(bss,"unicode");
				
			} catch (UnsupportedEncodingException e) {

				handleException("申请失败。");
				return;
			}
			reFlag = result.getString("status");
			promptMsg = Status.getRespMsg(reFlag);
		} catch (JSONException e) {
			handleException("申请失败。");
			return;
		}
		if ("00000000".equals(reFlag)) {
			msg.what = 1;
		} else
			msg.what = 2;
		ViewUtils.dimissDlg(dialog);
		msg.obj = result;
		handler.sendMessage(msg);
	}
	
	//获取各项数据
	private String outXmlProData(Map<String,String> userInfo,
			final boolean needPubKey) throws XmlPullParserException,
			IOException, Exception {

		// Returns null when a key is needed but none was fetched, before anything is encrypted or
		// serialised.
		String hexData = null;
		if (needPubKey && lastPubKey == null)
			return hexData;
		if (needPubKey) {
			// Overwrites the password field with its RSA-encrypted form under lastPubKey, so the
			// field no longer holds the typed PIN after this call.
			password = RSAHelper.encryptPin(password, lastPubKey);
			
		}
		
		XmlSerializer serializer = XmlPullParserFactory.newInstance()
				.newSerializer();
		StringWriter sw = new StringWriter();
		serializer.setOutput(sw);
		serializer.startDocument("utf-8", true);
		serializer.startTag(null, "USER_AUC_REQ_ROOT");
		serializer.startTag(null, "USER_AUC_REQ");
		// The field order here is the order of the elements in the request XML.
		SerializerUtils.setItem(serializer, null, "CARDTYPE",
				CARDTYPE);
		SerializerUtils.setItem(serializer, null, "MAINACCOUNTTYPE", mainAccountType);
		SerializerUtils.setItem(serializer, null, "MAINACCOUNT", mainAccount);
		// PASSWORD is written only on the key path (debit types); EXPEIRYDATE and CVN2 only on the
		// credit path. A request never carries both.
		if (needPubKey) {
			SerializerUtils.setItem(serializer, null, "PASSWORD", password);
		}

		if (needPubKey == false) {
			SerializerUtils.setItem(serializer, null, "EXPEIRYDATE",
					expeiryDate);
			SerializerUtils.setItem(serializer, null, "CVN2", cVN2);
		}
		SerializerUtils.setItem(serializer, null, "AREAFLAG", "01");
		SerializerUtils.setItem(serializer, null, "USERNAME", userInfo.get("Name"));
		SerializerUtils.setItem(serializer, null, "USERIDTYPE", userInfo.get("IDType"));
		SerializerUtils.setItem(serializer, null, "USERID",
				UserId);
		SerializerUtils.setItem(serializer, null, "CARDTYPE",
				CARDTYPE);
		serializer.endTag(null, "USER_AUC_REQ");
		serializer.endTag(null, "USER_AUC_REQ_ROOT");
		serializer.endDocument();
		String processData = sw.toString();
		// Hex-encodes the XML's default-charset bytes, the same way onCreate encodes the key
		// request body.
		hexData = StringUtils.bytesToHexString(processData.getBytes());
		return hexData;
	}
	/**
	 * A returned "result" of "ok" (any case) ticks the agreement box, any other non-empty value
	 * unticks it, and a null or empty value leaves it unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data!=null){
			String result = data.getStringExtra("result");
			if (result == null || "".equals(result)) {
				return;
			} else if ("ok".equalsIgnoreCase(result)) {// 同意
				cb.setChecked(true);
			} else {// 不同意
				cb.setChecked(false);
			}
		}
	}
	/**
	 * Set from the reply description by handleResponse, and cleared by reResult after a failure is
	 * shown.
	 */
	private String DESC;//失败描述信息
}
