/*
 * Runs the form for applying for an electronic cash card and sends the application to the service
 * platform through the SpAppGateWay. onCreate loads the user's ID data by the SIM's ICCID, creates
 * one transaction ID and builds the public-key request in advance. A submit passes the checks for
 * the chosen account type, then goes through three chained handlers. switchHandler shows the
 * progress dialog, keyHandler fetches an RSA key on a worker thread for debit accounts, and
 * proHandler sends the hex-encoded XML application on another worker thread. handleResponse turns
 * the reply into a message for handler, which shows success or failure on the main thread.
 */
package com.sp_11002001.wallet.client.framework.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.DialerKeyListener;
import android.text.method.LinkMovementMethod;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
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

import com.sp_11002001.wallet.client.framework.util.CEBUtils;
import com.sp_11002001.wallet.client.framework.util.MxgsaTagHandler;
import com.sp_11002001.wallet.client.framework.util.RSAHelper;
import com.sp_11002001.wallet.client.framework.util.SerializerUtils;
import com.sp_11002001.wallet.client.framework.util.Status;
import com.sp_11002001.wallet.client.framework.util.StringUtils;
import com.sp_11002001.wallet.client.framework.util.ViewUtils;
import com.sp_11002001.wallet.client.framework.vo.Config;
import com.sp_11002001.wallet.client.framework.vo.ProCode;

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

public class ProvisioningActivity extends Activity {

	/**
	 * Required PIN length: the password watcher cuts input to this many characters and checkPWD
	 * rejects any other length.
	 */
	private final static int pwdLen = 6;

	private String  creType;
	protected String pubKey; // 初始获取公钥
	/**
	 * Key used to encrypt the PIN. getKey sets it, and null means no usable key. The credit path
	 * sets it to an empty string, which still passes outXmlProData's key guard.
	 */
	private String lastPubKey; // 最新公钥
	private  Map<String, String> userInfo = null; // 用户卡信息
	private String transactionId="";
	private String appId;
	private String promptMsg="电子现金卡申请失败";
	private String DESC;
	private Button reqProvisionButton;
	private EditText et_UserId;
	private TextView
	tv_card_num,
	tv_cvn2,
	tv_valid,
	tv_name;
	private EditText
	et_valid,
	et_bindMainAccount,
	et_pwd,
	et_cvn2;
	private CheckBox cb;
	private TextView tvXY;
	private ImageView iv_return;


	/** 用于spinner显示所有银行账户类型 */
	private Spinner sp_bindMAType;
	/** 用于spinner显示所有银行账户类型 */
	private ArrayAdapter<String> adapterMA;
	/** 用于保存银行账户类型的显示内容 */
	private ArrayList<String> MATypes;
	/** 用于保存与spinner显示内容对应的银行账户类型代码 */
	private ArrayList<String> dataMATypes;

	private SpAppGateWay spGw;

	/**
	 * Written by the proHandler worker thread and read by handleResponse, which clears it after
	 * parsing.
	 */
	private String respose;
	private Dialog dialog;
	private ProgressBar pb;
	/**
	 * Built once in onCreate with the activity's single transactionId, so every key fetch sends
	 * exactly the same request.
	 */
	private String publicKeyRequest;
	private Handler switchHandler; // 切换处理者
	private Handler keyHandler; // 获得公钥处理者
	private Handler proHandler; // 申请处理者
	private byte[] aid;// app 应用标识符
	/**
	 * Written twice into the application XML, as the first and the last item of USER_AUC_REQ.
	 */
	static String CARDTYPE="01";// 卡类型
	private String expeiryDate = "";// 银行账户的有效期
	private String cVN2 = "";// 卡片校验值
	/**
	 * Holds the plain PIN after checkPWD. outXmlProData overwrites it with its RSA-encrypted form,
	 * and getSendData re-reads the field before each submit, so a retry starts again from plain
	 * text.
	 */
	private String password = "";// 密码
	private String mainAccount = "";// 银行账户号
	private String UserId = "";// 用户证件号
	private int cardType = 4;
	private String mainAccountType = ""; //账号类型

	/**
	 * 保存银行账户类型的显示内容从左往右依次是：借记（储蓄卡），贷记（信用卡），存贷合一卡
	 * 目前界面只显示前两种
	 */
	private String[] MATypesStrings=new String[]{"借记（储蓄卡）","贷记（信用卡）","存贷合一卡"};

	/**
	 * Spinner position: 0 for debit, 1 for credit. It chooses the checks on submit and whether
	 * switchHandler fetches a key. It stays 0 until a selection arrives, and it never reaches 2
	 * because the adapter holds only two entries.
	 */
	private int accountType;// 所选银行账户类型
	/**
	 * Created with the activity on the main thread, so the outcome from the worker thread is shown
	 * there. what 1 means status 00000000 and what 2 means any other status; obj is the transmitRs
	 * object.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			ViewUtils.dimissDlg(dialog);
			switch (msg.what) {
			case 1:
				pb.setVisibility(View.GONE);
				String res = null ;
				try {
					// If the result key is missing, res stays null. reResult matches neither 02
					// nor 00 and falls into its final branch, which reports success.
					res = ((JSONObject)msg.obj).getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				reResult(1,res);
				break;
			case 2:
				pb.setVisibility(View.GONE);
				String failRes = null ;
				try {
					failRes = ((JSONObject)msg.obj).getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				reResult(2,failRes);
				break;
			}

		}
	};


	@SuppressLint("NewApi")
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp_11002001_provisioning_activity);
		 CEBUtils.calculateScreenSize(this);
		Config.context= this.getApplicationContext();

		initView();
		setHandler();

		Intent intent = this.getIntent();
		appId = intent.getStringExtra("AppID");
		// The AID extra arrives as a hex string and is decoded to bytes for
		// StringUtils.getCardType.
		aid = StringUtils.hexStringToBytes(intent.getStringExtra("AID"));

		cardType = 4;
		cardType = StringUtils.getCardType(aid);

		WApplication app = (WApplication) this.getApplication();
		Config.context= app;

		WalletManager wm = app.getWalletManager();
		spGw = app.getNetworkManager().getSpAppGateWay();
		DeviceInfo dI = new DeviceInfo(this);
		String iccID = dI.getICCID();
		// IDValue, IDType and Name from this map fill the form here and the request XML later.
		userInfo = wm.getUserBasicInfo(iccID);
		UserId = userInfo.get("IDValue");
		et_UserId.setText(userInfo.get("IDValue"));
		creType = userInfo.get("IDType");
		int type = -1;
				if (StringUtils.isNumber(creType)){
					type = (new Integer(creType).intValue())-1;
				}
		// One transaction ID per activity, shared by the key request and the application request.
		transactionId = StringUtils.getTransCode();
		// 构建申请公钥报文
		String processCode = ProCode.PUBKEY.Code();
		String processData = null;
		try {
			processData = outKeyData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// ProcessData is sent as the hex of the XML's bytes in the platform default charset.
		processData = StringUtils.bytesToHexString(processData.getBytes());
		String request = "";

		JSONObject requestPubKey = new JSONObject();
		try {
			requestPubKey.put("AppID", appId);
			requestPubKey.put("TransactionID", transactionId);
			requestPubKey.put("ProcessCode", processCode);
			requestPubKey.put("ProcessData", processData);
			requestPubKey.put("ExtendData", "");
		} catch (Exception e) {

		}
		request = requestPubKey.toString();
		publicKeyRequest = request;
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		tv_card_num.setText(userInfo.get("IDValue"));
		tv_card_num.setTextColor(Color.WHITE);

		tv_name.setText(userInfo.get("Name"));

		reqProvisionButton = (Button) findViewById(R.id.btnpsshenqing);
		// lastTime and currentTime live in this listener, so the tap timing is kept across clicks.
		reqProvisionButton.setOnClickListener(new OnClickListener() {
			long lastTime =0;
			long currentTime =0;
			@Override
			public void onClick(View v) {
				currentTime = System.currentTimeMillis();
				// A tap within 500 ms of the previous tap is ignored, but it still moves lastTime.
				// With taps at 1000, 1300 and 1700 ms, only the first is processed, because 300
				// and 400 are both under 500.
				if ((currentTime - lastTime) < 500) {
					lastTime = currentTime;
				}else{
					lastTime = currentTime;
				// The box starts checked in initView, and onActivityResult can change it.
				if (!cb.isChecked()) {
					ViewUtils.showDialog(
							ProvisioningActivity.this,
							"提示信息",
							"请先阅读并同意用户协议");
				} else {
					if (!checkAccount()) {
						return;
					}
					// Position 0 needs the PIN; position 1 needs expiry date and CVN2.
					switch (accountType) {
					case 0:// 借记卡
						if (!checkPWD()) {
							return;
						}
						break;

					case 1:// 贷记卡
						if (!CheckDateAndCVV2()) {
							return;
						}
						break;
					case 2:
						if (!checkPWD()) {
							return;
						}
						break;
					}
					// Re-reads PIN, CVN2 and account from the fields, then starts the handler
					// chain that ends in handleResponse.
					getSendData();
					Message nMsg = switchHandler.obtainMessage();
					nMsg.what = 1;
					switchHandler.sendMessage(nMsg);
				}
				}
			}
		});
	}

	/**
	 * 申请公钥的报文
	 * @throws Exception
     */
	private  String outKeyData() throws XmlPullParserException, IOException,Exception {
		// <USER_AUC_REQ_ROOT>
		// <USER_AUC_REQ>
		// <DEAL_TYPE>3</DEAL_TYPE>
		// </USER_AUC_REQ>
		// </USER_AUC_REQ_ROOT>
		XmlSerializer serializer = XmlPullParserFactory.newInstance()
				.newSerializer();
		// Builds the XML shown above in a StringWriter; onCreate hex-encodes the string.
		StringWriter sw = new StringWriter();
		serializer.setOutput(sw);
		serializer.startDocument("utf-8", true);
		serializer.startTag(null, "USER_AUC_REQ_ROOT");
		{
			serializer.startTag(null, "USER_AUC_REQ");
			{
				// Integer.toHexString(3) gives "3", so the element text is 3.
				SerializerUtils.setItem(serializer, null, "DEAL_TYPE",
						Integer.toHexString(3));
			}
			serializer.endTag(null, "USER_AUC_REQ");
		}
		serializer.endTag(null, "USER_AUC_REQ_ROOT");
		serializer.endDocument();
		String processData = sw.toString();
		sw.close();

		return processData;
	}

	/**
	 * flag 1 comes from status 00000000 and flag 2 from any other status. With flag 1, a result
	 * code of 02 still shows failure; 00 or any other code sets RESULT_OK and shows a dialog that
	 * finishes the activity.
	 */
	protected void reResult(int flag,String res) {
		//显示结果页面
		if (flag == 1) {
			Intent data = new Intent();
			data.putExtra("result", res);
			if("02".equals(res)){
				//申请失败
				ViewUtils.showProFailDialog(
						ProvisioningActivity.this,
						"失败",
						"电子现金卡申请失败");
			}else if("00".equals(res)){
				setResult(Activity.RESULT_OK, data);
				ViewUtils.showProFailDialog4Finish(
						ProvisioningActivity.this,
						"成功",
						"电子现金卡申请成功。");
			}
			else{
				setResult(Activity.RESULT_OK, data);
				ViewUtils.showProFailDialog4Finish(ProvisioningActivity.this,
						"成功",
						"电子现金卡申请成功。");
			}
		}
		else {
			// Shows the server's decoded desc text when it is not blank; otherwise the text Status
			// mapped from the status code.
			String msg = (DESC!=null && !"".equals(DESC.trim()))?DESC:promptMsg;
			ViewUtils.showProFailDialog(
					ProvisioningActivity.this,
					"失败",
					msg);
			Intent data = new Intent();
			// Resets both, so a later failure without its own desc text shows the default message.
			promptMsg="电子现金卡申请失败。";
			DESC="";
			data.putExtra("result", res);
		}

	}

	// 检验银行账户号
	private boolean checkAccount() {
		boolean result = false;
		String bindMA = et_bindMainAccount.getText().toString().trim();
		// Input that is empty or only spaces is cleared from the field and rejected with a toast.
		if (bindMA == null || "".equals(bindMA)) {
			et_bindMainAccount.setText("");
			Toast.makeText(getApplicationContext(), "绑定银行卡卡号不能为空",
					Toast.LENGTH_SHORT).show();
		} else {
			mainAccount = et_bindMainAccount.getText().toString().trim();
			result = true;
		}
		return result;
	}

	// 贷记卡效验有效期和CVV2
	private boolean CheckDateAndCVV2() {
		boolean result = false;
		String date = et_valid.getText().toString().trim();
		String cvv2 = et_cvn2.getText().toString().trim();
		boolean isValidDate;
		if (date == null || "".equals(date)) {
			Toast.makeText(getApplicationContext(), "有效期不能为空",
					Toast.LENGTH_SHORT).show();
		} else {
			for (int i = 0; i < date.length(); i++) {
				if (!Character.isDigit(date.charAt(i))) {
					Toast.makeText(getApplicationContext(), "有效期必须全为数字",
							Toast.LENGTH_SHORT).show();
					return result;
				}
			}
			// The digit loop runs first, so any 4-character value that reaches the swap is all
			// digits.
			if (date.length() != 4) {
				Toast.makeText(getApplicationContext(), "有效期长度为4位",
						Toast.LENGTH_SHORT).show();
				return result;
			}
			// Swaps the two halves of the input: "1225" becomes "2512". The swapped value is
			// checked by StringUtils.isRDate and saved.
			date = date.substring(2, 4).concat(date.substring(0, 2));
			isValidDate = StringUtils.isRDate(date);
			if (!isValidDate) {
				Toast.makeText(getApplicationContext(), "有效期不合法",
						Toast.LENGTH_SHORT).show();
				return result;
			}
			// Saved only after the date check passes. getSendData does not touch it, so the value
			// from the last good check is what gets sent.
			expeiryDate=date;
			if (cvv2 == null || "".equals(cvv2)) {
				Toast.makeText(getApplicationContext(), "CVV2不能为空",
						Toast.LENGTH_SHORT).show();
				return result;
			} else {
				for (int i = 0; i < cvv2.length(); i++) {
					if (!Character.isDigit(cvv2.charAt(i))) {
						Toast.makeText(getApplicationContext(), "CVV2格式不正确",
								Toast.LENGTH_SHORT).show();
						return result;
					}
				}
				// The watcher already cuts input to 3 characters, so this mainly rejects shorter
				// entries.
				if (cvv2.length() != 3) {
					Toast.makeText(getApplicationContext(),
							"CVV2长度为3位", Toast.LENGTH_SHORT)
							.show();
					return result;
				}
				cVN2 = cvv2;
				return true;
			}

		}
		return result;
	}

	// 检验密码
	private boolean checkPWD() {
		boolean result = false;
		String pwd = et_pwd.getText().toString().trim();
		if (pwd == null || "".equals(pwd)) {
			Toast.makeText(getApplicationContext(), "密码不能为空",
					Toast.LENGTH_SHORT).show();
		} else {
			// Only the length is checked here; the NumberKeyListener on et_pwd keeps the input to
			// digits.
			if (pwd.length() != pwdLen) {
				Toast.makeText(getApplicationContext(), "密码长度为6位",
						Toast.LENGTH_SHORT).show();
			} else {
				password = pwd;
				result = true;
			}
		}
		return result;
	}

	// 初始化页面布局
	private void initView() {
		cb = (CheckBox) findViewById(R.id.cb);
		// Starts checked, so a first submit passes the agreement check unless the user unchecks
		// the box.
		cb.setChecked(true);
		tvXY = (TextView) findViewById(R.id.tv_xy);
		tvXY.setTextSize(12);
		tvXY.setTextColor(Color.WHITE);

		// MxgsaTagHandler renders the custom mxgsa tag, and LinkMovementMethod lets clickable
		// spans in this text receive taps.
		tvXY.setText(Html.fromHtml(
				"<h1>同意<mxgsa >《银行用户协议》</mxgsa> </h1>",
				null, new MxgsaTagHandler(ProvisioningActivity.this)));
		tvXY.setClickable(true);
		tvXY.setMovementMethod(LinkMovementMethod.getInstance());
		iv_return=(ImageView) findViewById(R.id.iv_return);

		iv_return.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ProvisioningActivity.this.finish();

			}
		});
		pb = (ProgressBar) findViewById(R.id.pb);

		tv_card_num = (TextView) findViewById(R.id.tv_card_num);
		tv_cvn2 = (TextView) findViewById(R.id.tv_cvn2);
		tv_valid = (TextView) findViewById(R.id.tv_valid);
		et_valid = (EditText) findViewById(R.id.et_valid);
		et_cvn2 = (EditText) findViewById(R.id.et_cvn2);
		et_bindMainAccount = (EditText) findViewById(R.id.et_bindMainAccount);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		tv_name = (TextView) findViewById(R.id.tv_name);
		et_UserId = (EditText) findViewById(R.id.et_UserId);
		sp_bindMAType = (Spinner) findViewById(R.id.sp_bindMAType);
		sp_bindMAType.setVisibility(View.VISIBLE);

		// Accepts only the digits 0 to 9 and shows the phone keypad.
		et_cvn2.setKeyListener(new NumberKeyListener() {
			@Override
			public int getInputType() {
				return android.text.InputType.TYPE_CLASS_PHONE;
			}

			@Override
			protected char[] getAcceptedChars() {
				char[] numberChars = { '1', '2', '3', '4', '5', '6', '7', '8',
						'9', '0' };
				return numberChars;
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
				// Cuts the text to 3 characters and moves the cursor to the end. setText runs this
				// watcher again, but the length is then 3, so it stops.
				if (null != str && str.length() > 3) {
					et_cvn2.setText(str.substring(0, 3));
					et_cvn2.setSelection(3);
				}
			}

		});

		et_bindMainAccount.setKeyListener(DialerKeyListener.getInstance());
		// Replaces the DialerKeyListener set just before, so only the digits 0 to 9 can be typed.
		et_bindMainAccount.setKeyListener(new NumberKeyListener() {
			@Override
			public int getInputType() {
				return android.text.InputType.TYPE_CLASS_PHONE;
			}

			@Override
			protected char[] getAcceptedChars() {
				char[] numberChars = { '1', '2', '3', '4', '5', '6', '7', '8',
						'9', '0' };
				return numberChars;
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
				// Keeps at most 18 characters in the account field, in the same way as the CVN2
				// watcher.
				if (null != str && str.length() > 18) {
					et_bindMainAccount.setText(str.substring(0, 18));
					et_bindMainAccount.setSelection(18);
				}
			}

		});

		et_pwd.setKeyListener(new NumberKeyListener() {
			@Override
			public int getInputType() {
				return android.text.InputType.TYPE_CLASS_PHONE;
			}

			@Override
			protected char[] getAcceptedChars() {
				char[] numberChars = { '1', '2', '3', '4', '5', '6', '7', '8',
						'9', '0' };
				return numberChars;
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
				// Keeps at most pwdLen characters, so checkPWD only rejects PINs that are too
				// short.
				if (null != str && str.length() > pwdLen) {
					et_pwd.setText(str.substring(0, pwdLen));
					et_pwd.setSelection(pwdLen);
				}
			}

		});

		et_valid.setKeyListener(new NumberKeyListener() {
			@Override
			public int getInputType() {
				return android.text.InputType.TYPE_CLASS_PHONE;
			}

			@Override
			protected char[] getAcceptedChars() {
				char[] numberChars = { '1', '2', '3', '4', '5', '6', '7', '8',
						'9', '0' };
				return numberChars;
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
				// Keeps at most 4 characters, the length CheckDateAndCVV2 requires.
				if (null != str && str.length() > 4) {
					et_valid.setText(str.substring(0, 4));
					et_valid.setSelection(4);
				}
			}
		});

		// Credit-only fields start hidden, matching the debit entry the spinner shows first.
		ViewUtils.gone(tv_valid);
		ViewUtils.gone(et_valid);
		ViewUtils.gone(tv_cvn2);
		ViewUtils.gone(et_cvn2);

		MATypes = new ArrayList<String>();
		dataMATypes = new ArrayList<String>();
		MATypes = new ArrayList<String>();
		MATypes.add(MATypesStrings[0]);
		MATypes.add(MATypesStrings[1]);
		// Codes sent as MAINACCOUNTTYPE. They match MATypes by index, so both lists must stay in
		// the same order.
		dataMATypes.add("0");
		dataMATypes.add("1");
		adapterMA = new ArrayAdapter<String>(this,R.layout.sp_11001000_sp_tv,MATypes);
		adapterMA.setDropDownViewResource(R.layout.sp_11002001_bc_spinner_item);
		sp_bindMAType.setAdapter(adapterMA);
		sp_bindMAType
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						String type = MATypes.get(position);
						mainAccountType = dataMATypes.get(position);
						accountType = position;

						// The view can be null, so styling is applied only when a view exists.
						TextView tv = (TextView) view;
						if (tv != null) {
							tv.setTextColor(Color.WHITE);
							tv.setPadding(25, 0, 0, 0);
							tv.setText(type);
						}

						if (MATypesStrings[0].equals(type)) {
							// 借记卡
							displayJJOfCD();
						} else if (MATypesStrings[1].equals(type)) {
							// 贷记卡
							displayDJOfCD();
						} else if (MATypesStrings[2].equals(type)) {
							// 存贷合一卡
							displayJJOfCD();
						}
					}

					// A credit account sends expiry date and CVN2 instead of a PIN, so the PIN
					// field is hidden.
					private void displayDJOfCD() {
						ViewUtils.gone(et_pwd);
						ViewUtils.visible(tv_valid);
						ViewUtils.visible(et_valid);
						ViewUtils.visible(tv_cvn2);
						ViewUtils.visible(et_cvn2);

					}

					// Used for debit and for the combined card; both send a PIN.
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

	/**
	 * The three handlers are created on the main thread, so their handleMessage runs there.
	 * Network work runs on the threads they start. Because they send messages to one another, all
	 * three must exist before the first submit.
	 */
	private void setHandler() {
		switchHandler = new Handler() {
			public void handleMessage(Message msg) {
				int key = msg.what;
				switch (key) {
				case 1:
					// Kept in the field so handleException, handleResponse and handler can dismiss
					// it later.
					dialog = ViewUtils
							.showProcessDlg(ProvisioningActivity.this);
					// 判断银行卡类型
					if (accountType != 1) {
						//借记卡需要先获取公钥加密密码，然后再发送申请报文
						Message nMsg = keyHandler.obtainMessage();
						nMsg.what = 1;
						keyHandler.sendMessage(nMsg);
					} else {
						//贷记卡不需要公钥，直接发送申请报文
						Message nMsg = keyHandler.obtainMessage();
						nMsg.what = 0;
						keyHandler.sendMessage(nMsg);
					}


					break;
				}
			}
		};

		keyHandler = new Handler() {
			public void handleMessage(Message msg) {
				int key = msg.what;
				switch (key) {
				case 0: // 不重新获得公钥
					// Empty rather than null so outXmlProData's key guard passes; with needPubKey
					// false, no encryption is done.
					lastPubKey = "";
					Message nMsg = proHandler.obtainMessage();
					nMsg.what = 1;
					// obj carries needPubKey; proHandler unboxes it directly, so each message to
					// it must set obj.
					nMsg.obj = false;
					proHandler.sendMessage(nMsg);
					break;
				case 1: // 获得公钥
					try {
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									// Cleared before the fetch so a key left from an earlier
									// attempt cannot pass the null check below.
									lastPubKey = null;
									getKey(publicKeyRequest);
								} catch (Exception e) {
									handleException("申请失败。");
									e.printStackTrace();
									return;
								}
								// getKey leaves lastPubKey null on a transport failure, an empty
								// RSA element or a reply with no RSA element at all.
								if (lastPubKey == null) {
									handleException("申请失败。");
								} else {
									Message nMsg = proHandler.obtainMessage();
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
		proHandler = new Handler() {// 发送申请报文，和结果处理，
			public void handleMessage(Message msg) {
				int key = msg.what;
				// Unboxes the flag set by keyHandler: true means encrypt the PIN, false means send
				// expiry date and CVN2.
				final boolean needPubKey = (Boolean) msg.obj;
				switch (key) {
				case 1:
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								String apRequest = outProData(userInfo, needPubKey);

								respose = null;
								// Blocking network call on this worker thread. Any exception here,
								// or from building the request, ends in a failure dialog.
								respose = spGw.transmit(apRequest);

								ViewUtils.dimissDlg(dialog);
								// Runs on this worker thread and passes the outcome to handler
								// through a message.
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

	// 构建申请报文
	private  String outProData(Map<String, String> userInfo,
			boolean needPubKey) throws XmlPullParserException, IOException, Exception {
		// Returns null only when a key is needed but lastPubKey is null; keyHandler sends true
		// only after a key is stored.
		String processData = outXmlProData(userInfo, needPubKey);
		String processCode = ProCode.CHECKID.Code();
		String request = "";
		JSONObject requestHolder = new JSONObject();
		try {
			requestHolder.put("AppID", appId);
			requestHolder.put("TransactionID", transactionId);
			requestHolder.put("ProcessCode", processCode);
			requestHolder.put("ProcessData", processData);
			requestHolder.put("ExtendData", "");
		} catch (Exception e) {
			// Shows a failure dialog and returns null when the JSON fields cannot be set.
			handleException("申请信息获取失败。");
			e.printStackTrace();
			return null;
		}
		request = requestHolder.toString();
		return request;
	}

	private void handleException(String msg) {
		 handleException("提示信息", msg);
	}

	/**
	 * Posts to the UI thread, because most callers run on worker threads. It also dismisses the
	 * progress dialog.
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
	 * Sends the prebuilt key request and reads the key from the RSA element of the reply. A
	 * transport failure returns quietly with lastPubKey null. JSON or XML parse errors are thrown
	 * to the worker in keyHandler, which shows a failure dialog.
	 */
	private void getKey(String jsonData) throws JSONException,
			XmlPullParserException, UnsupportedEncodingException, IOException, Exception {
		try{
			pubKey = spGw.transmit(jsonData);
		}
		catch(Exception e){
			lastPubKey = null;
			return;
		}


		// The reply's transmitRs.data holds the XML as hex.
		String xmldata = new JSONObject(pubKey).getJSONObject("transmitRs")
				.getString("data");// 获得服务平台返回的数据，
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		byte[] buf = StringUtils.hexStringToBytes(xmldata);
		// Decodes the bytes with the default charset, then encodes them again as UTF-8 for the
		// parser.
		String xml = new String(buf);
		InputStream in = new ByteArrayInputStream(xml.getBytes("utf-8"));
		parser.setInput(in, "utf-8");
		for (int eventType = parser.getEventType(); XmlPullParser.END_DOCUMENT != eventType; eventType = parser
				.next()) {
			String nodeName = parser.getName();
			switch (eventType) {
			case XmlPullParser.START_TAG:
				// Each RSA start tag overwrites lastPubKey, so when there are several, the last
				// one wins.
				if ("RSA".equalsIgnoreCase(nodeName)) {
					lastPubKey = parser.nextText();// 从XML中解析出服务平台传来的公钥
					if ("".equals(lastPubKey)) {
						lastPubKey = null;
					}
				}
			}
		}
	}

	// 获取输入各个界面有用信息的方法
	void getSendData() {

		// trim never returns null, so password always ends up as a string, possibly empty.
		password = et_pwd.getText().toString().trim();
		if (password == null) {
			password = "";
		}
		// Also read on the debit path, but sent only when no key is used.
		cVN2 = et_cvn2.getText().toString().trim();
		mainAccount = et_bindMainAccount.getText().toString().trim();
	}

	// 处理申请的返回报文
	private void handleResponse() {
		// Runs on the proHandler worker. It fills msg and hands it to handler, or shows a failure
		// dialog and returns.
		Message msg = handler.obtainMessage();
		JSONObject result;
		String re;
		try {
			JSONObject bigResult = new JSONObject(respose);
			// Cleared once parsed, so the next attempt cannot see an old reply.
			respose = null;
			if (bigResult == null) {
				return;
			}
			result = bigResult.getJSONObject("transmitRs");
			if (result == null) {
				return;
			}
			try {
				// desc is hex of a hex string. It is decoded twice, then read with the charset
				// named unicode into DESC, which reResult shows on failure.
				byte[] descBytes = StringUtils.hexStringToBytes(result.getString("desc"));
				String descText = new String(descBytes);
				System.out.println(descText);
				byte[] descDecoded = StringUtils.hexStringToBytes(descText);
				DESC = new String(descDecoded, "unicode");


			} catch (UnsupportedEncodingException e) {
				// Ends with a generic failure dialog without reading the status.
				handleException("申请失败。");
				return;
			}
			re = result.getString("status");
			// Status maps the status code to fallback text for reResult.
			promptMsg=Status.getRespMsg(re);

		} catch (JSONException e) {
			handleException("申请失败。");
			return;
		}
		// Only 00000000 counts as success; any other status goes to case 2.
		if ("00000000".equals(re)) {
			msg.what = 1;
		} else {
			msg.what = 2;
		}
		ViewUtils.dimissDlg(dialog);
		// handler reads the result field of this transmitRs object.
		msg.obj = result;
		handler.sendMessage(msg);
	}

	// 申请电子现金卡
	private  String outXmlProData(Map<String, String> userInfo,
			boolean needPubKey) throws XmlPullParserException, IOException, Exception {
		String xmlProData = null;
		// Builds XML only when no key is needed or a key is present; otherwise it returns null.
		if (!needPubKey || lastPubKey != null) {
			if (needPubKey) {
				// Replaces the plain PIN in the field with the encrypted value that goes into
				// PASSWORD.
				password = RSAHelper.encryptPin(password, lastPubKey);

			}
			XmlSerializer serializer = XmlPullParserFactory.newInstance()
					.newSerializer();
			StringWriter sw = new StringWriter();
			serializer.setOutput(sw);
			serializer.startDocument("utf-8", true);
			serializer.startTag(null, "USER_AUC_REQ_ROOT");
			{
				serializer.startTag(null, "USER_AUC_REQ");
				{
					SerializerUtils.setItem(serializer, null, "CARDTYPE",
							CARDTYPE);
					SerializerUtils.setItem(serializer, null, "MAINACCOUNTTYPE",
							mainAccountType);
					SerializerUtils.setItem(serializer, null, "MAINACCOUNT",
							mainAccount);
					// The debit path sends PASSWORD, and the credit path sends EXPEIRYDATE and
					// CVN2; never all three.
					if (needPubKey) {
						SerializerUtils.setItem(serializer, null, "PASSWORD",
								password);
					}
					if (!needPubKey) {
						SerializerUtils.setItem(serializer, null,
								"EXPEIRYDATE", expeiryDate);
						SerializerUtils.setItem(serializer, null, "CVN2", cVN2);
					}
					// Always sent with the fixed value 01.
					SerializerUtils.setItem(serializer, null, "AREAFLAG",
							"01");

					SerializerUtils.setItem(serializer, null, "USERNAME",
							userInfo.get("Name"));
					SerializerUtils.setItem(serializer, null, "USERIDTYPE",
							userInfo.get("IDType"));
					SerializerUtils.setItem(serializer, null, "USERID", UserId);
					SerializerUtils.setItem(serializer, null, "CARDTYPE",
							CARDTYPE);
				}
				serializer.endTag(null, "USER_AUC_REQ");
			}
			serializer.endTag(null, "USER_AUC_REQ_ROOT");
			serializer.endDocument();
			String processData = sw.toString();
			// Hex of the XML's default-charset bytes, as in the key request.
			xmlProData = StringUtils.bytesToHexString(processData.getBytes());
		}

		return xmlProData;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result extra of "ok" (any case) checks the agreement box; any other non-empty value
		// unchecks it. A missing or empty result leaves the box unchanged.
		if(data!=null){
			String result= data.getStringExtra("result");
			if(result!=null && !"".equals(result)){
				if("ok".equalsIgnoreCase(result)){
					cb.setChecked(true);
				}else{
					cb.setChecked(false);
				}

			}
		}
	}
}
