/*
 * Lets the user delete a card application, identified by the AID passed in the intent, through the
 * service gateway. On start a worker thread reads the card number from the secure element and asks
 * the gateway for the bound main account and its type. It then reads the card balance over a
 * secure-element channel. The account type (0, 1 or 2) decides which inputs the user fills: a
 * 6-digit PIN for 0 and 2, expiry and CVN2 for 1. Tapping the request button validates input and
 * balance, then static handlers on the main thread pass control along switchHandler, keyHandler
 * (which fetches an RSA key unless the type is 1), delHandler, transmit4del on a worker thread,
 * handler and finally reResult. Fields such as mainAccount, mainAccountType, balance, dialog and
 * lastPubKey are written by worker threads and read on the main thread, and every gateway request
 * is a JSON envelope whose ProcessData is hex-encoded XML.
 */
package com.sp_11001000.wallet.client.framework.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DialerKeyListener;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.sysavex.wallet.client.framework.WApplication;
import cn.sysavex.wallet.client.framework.api.SEManager;
import cn.sysavex.wallet.client.framework.api.WalletManager;
import cn.sysavex.wallet.client.framework.api.http.SpAppGateWay;
import cn.sysavex.wallet.client.framework.util.DeviceInfo;

import com.brarator.reader.action.PaymentICAction;
import com.brarator.reader.trans.PaymentTransaction;
import com.sp_11001000.wallet.client.framework.util.CEBUtils;
import com.sp_11001000.wallet.client.framework.util.LoadMoneyUtils;
import com.sp_11001000.wallet.client.framework.util.RSAHelper;
import com.sp_11001000.wallet.client.framework.util.SerializerUtils;
import com.sp_11001000.wallet.client.framework.util.StringUtils;
import com.sp_11001000.wallet.client.framework.util.ViewUtils;
import com.sp_11001000.wallet.client.framework.vo.CardType;
import com.sp_11001000.wallet.client.framework.vo.Config;
import com.sp_11001000.wallet.client.framework.vo.ProCode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class DeleteProvisionActivity extends Activity {
	private EditText et_UserId;
	private EditText et_userIdType;
	private TextView tv_name;
	private Button reqProvisionButton;
	private EditText	et_pwd;
	private EditText et_valid,et_cvn2;
	private TextView tv_bindMA,tv_bindMAType,tv_valid,tv_cvn2,tv_bindMainAccount,tv_dznumber;
	/**
	 * Balances above this amount, parsed from the balance string, block deletion; a balance above
	 * 0 and up to 1.00 only asks for confirmation.
	 */
	private final static double MaxMoney = 1.00;
	/**
	 * Required PIN length, kept by checkPWD, by the focus listener that erases entries of any
	 * other length, and by the watcher that truncates longer typing.
	 */
	private static final int pwdLen = 6;

	boolean goon = true;
	/**
	 * Raw gateway response to the public-key request, stored by getKey.
	 */
	protected	String pubKey;
	/**
	 * Passed as the Toast duration in several validation messages.
	 */
	static final int toasTime = 300;
	/**
	 * 卡
	 */
	byte[] channel;
	/**
	 * ICCID comes from DeviceInfo in onCreate and keys both the user-info lookup and the inquiry
	 * XML; CARDTYPE is sent unchanged in the delete request. Both are static, so every instance of
	 * this activity shares them.
	 */
	static String ICCID, CARDTYPE ="01";
	/**
	 * Values for the delete request. getSendData loads raw field text on each click and the
	 * validators then overwrite password, expeiryDate and cVN2 with checked values; balance comes
	 * from getCardBanlance and is empty when the read fails.
	 */
	private String balance = "", expeiryDate = "", cVN2 = "", password = "";
	/**
	 * mainAccount and mainAccountType stay empty until the inquiry response supplies them, and the
	 * paths to balance reading and deletion check that both are non-empty. UserId starts from the
	 * stored user info and follows the ID field when it loses focus with text in it.
	 */
	private	 String mainAccount = "", UserId = "",mainAccountType = "";
	/**
	 * back按钮
	 */
	private ImageView iv_return;
	private Spinner 	sp_choiceCreType,
						sp_choiceCardType,
						sp_bindMAType;
	private LinearLayout ll_choiceCardType,ll_MAtype;
	private ArrayAdapter<String> adapterCard,adapterMA;
	private ArrayList<String> MATypes;
	private ArrayList<String> dataMATypes;
	private ProgressBar pb;
	private TextView tv_card_num;
	/**
	 * Overwritten in onCreate from StringUtils.getCardType(aid) and compared with CardType codes
	 * to preselect the card-type spinner.
	 */
	private	int cardType = 4;
	private	int accountType;// 账户类别：0借记，1贷记，2存贷合一
	/**
	 * Description decoded from the delete response; reResult shows it instead of the default
	 * failure text and then resets it to empty.
	 */
	String DESC;
	private String appId;
	SEManager seManager;
	/**
	 * Bytes of the hex AID intent extra; used to open the channel, to read the card number and in
	 * the inquiry XML.
	 */
	private byte[] aid ;
	private WApplication wapp;//全局对象
	/**
	 * Progress dialog shared by UI and worker threads. Code that dismisses it also sets it to
	 * null, and cardHandler and CardBanlanceHandler test for null before opening another.
	 */
	private Dialog dialog;
	private String creType ;
	/**
	 * null means no key has been fetched or the key response had no RSA element; empty is set by
	 * keyHandler when no key is needed. outDelData refuses to build a PIN request while it is
	 * null.
	 */
	private String lastPubKey ;
	/**
	 * Raw delete response; set to null once it has been parsed into JSON.
	 */
	private String respose;
	/**
	 * creTypes is indexed by the stored IDType minus one, so IDType 1 to 13 map to entries 0 to
	 * 12; cardTypes feeds the card-type spinner.
	 */
	private String[] cardTypes = {"纯电卡" ,"贷记IC卡"},
										creTypes = { "15位身份证", "18位身份证",
												"驾驶证", "军官证", "教师证", "学生证",
												"营业执照", "护照", "武警证身份证",
												"港澳居民来往内地通行证",
												"台湾居民来往大陆通行证", "户口簿", "其他" };
	/**
	 * Card number read from the secure element on the start-up thread; sent as ICCOUNTNO in both
	 * the inquiry and the delete request.
	 */
	private String icCardNumber = "";
	private SpAppGateWay spGw;
	/**
	 * Labels for the account-type spinner, in the same order as the codes 0, 1 and 2 held in
	 * dataMATypes.
	 */
	private String[] MATypesStrings = { "借记（储蓄卡）","贷记（信用卡）","存贷合一卡",};
	/**
	 * Built in setHandler on the main thread, so their handleMessage runs there; each new instance
	 * of the activity replaces these static handlers.
	 */
	private static Handler keyHandler ;
	private static Handler cardHandler ;
	private static Handler CardBanlanceHandler ;
	private static Handler delHandler ;
	private static Handler switchHandler ;

	/**
	 * Receives the transmitRs object from transmit4del, with what 1 for status 00000000 and what 2
	 * otherwise. It dismisses the shared dialog first and passes the result field to reResult; a
	 * missing result field leaves res null.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ViewUtils.dimissDlg(dialog) ;
			JSONObject jsonObject = null;
			dialog = null;
			switch (msg.what) {
			case 1:
				pb.setVisibility(android.view.View.INVISIBLE);
				jsonObject = (JSONObject) msg.obj;
				String res = null;
				try {
					res = jsonObject.getString("result");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				reResult(1, res);
				break;
			case 2:
				pb.setVisibility(android.view.View.INVISIBLE);
				JSONObject jsonObject_f = (JSONObject) msg.obj;
				String res_f = null;
				try {
					res_f = jsonObject_f.getString("result");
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



	/**
	 * Wires the views and handlers and reads AppID and AID from the intent. A worker thread then
	 * reads the card number, queries the bound account and, when both account fields arrive, hands
	 * off to CardBanlanceHandler; otherwise it shows a failure dialog wired to cardHandler. The
	 * rest fills in the user details and installs the delete button.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp_11001000_del_activity);
		CEBUtils.calculateScreenSize(this);
		Config.context = this.getApplicationContext();
		initView();
		// Must run before the worker thread below, which posts to CardBanlanceHandler and
		// cardHandler.
		setHandler();
		hideSpinner();
		wapp = (WApplication) getApplication();
		seManager = wapp.getSEManager();
		Intent intent = getIntent();
		appId = intent.getStringExtra("AppID");
		aid = StringUtils.hexStringToBytes(intent.getStringExtra("AID"));
		cardType = StringUtils.getCardType(aid);

		WApplication app = (WApplication) this.getApplication();
		Config.context = app;
		WalletManager walletManager = app.getWalletManager();
		spGw = app.getNetworkManager().getSpAppGateWay();
		DeviceInfo device = new DeviceInfo(this);
		// Set before the worker thread starts, because outCardInfo puts it into the inquiry XML.
		ICCID = device.getICCID();
		dialog = ViewUtils.showProcessDlg(this);
		try {		
			new Thread(new Runnable() {
				public void run() {
					int type = StringUtils.getCardType(aid);
					icCardNumber = seManager.getCardNumber(type,
							StringUtils.bytesToHexString(aid));
					runOnUiThread(new Runnable() {
						public void run() {
							tv_dznumber.setText(StringUtils
									.parseCardNum(icCardNumber));
						}
					});
					// Runs on this worker thread because transmit4Card calls the gateway
					// synchronously; it fills the account fields only when the response carries
					// them.
					transmit4Card();
					// The delete request needs both account fields; when either is empty no
					// balance is read and a failure dialog wired to cardHandler is shown.
					if(mainAccountType != null && !"".equals(mainAccountType) && mainAccount != null && !"".equals(mainAccount)){
						Message nMsg = CardBanlanceHandler.obtainMessage() ;
						nMsg.what = 1 ;
						CardBanlanceHandler.sendMessage(nMsg) ;
					}else{
						ViewUtils.dimissDlg(dialog) ;
						dialog = null;
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								tv_bindMainAccount.setText("--");								
								ViewUtils.showDialog4Card(cardHandler,DeleteProvisionActivity.this,
										"", "获取卡信息失败。");
							}
						});
					}
				}
			}).start();

		} catch (Exception e2) {
			handleException("获取电子现金号失败。");
		}
		// Preselects the card-type spinner from the AID's card type; debit cards hide it instead.
		if (CardType.PBOC_ECASH.code() == cardType) {
			sp_choiceCardType.setSelection(0);
		} else if (CardType.PBOC_DEBIT.code() == cardType) {
			sp_choiceCardType.setVisibility(android.view.View.GONE);
		} else if (CardType.PBOC_CREDIT.code() == cardType) {
			sp_choiceCardType.setSelection(1);
		}
		Map<String, String> userInfo = walletManager.getUserBasicInfo(ICCID);
		// Index 1 is the default when IDType is not numeric; IDType "2" gives 2 - 1 = 1, the
		// second credential label.
		int i = 1 ;
		et_UserId.setText(UserId = userInfo.get("IDValue"));
		creType = userInfo.get("IDType");
		if(StringUtils.isNumber(creType)){
			i = Integer.valueOf(creType) - 1 ;
		}
		et_userIdType.setText(creTypes[i]);
		String transactionId = StringUtils.getTransCode();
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
		String requestPubKeyStr = requestPubKey.toString();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		tv_card_num.setText(userInfo.get("IDValue"));
		tv_card_num.setTextColor(0xffffffff);
		tv_name.setText(userInfo.get("Name"));
		reqProvisionButton = (Button) this.findViewById(R.id.btnshenqing);
		reqProvisionButton.setOnClickListener(new View.OnClickListener() {
			// Per-listener timestamps for a 500 ms tap guard. lastTime updates even on ignored
			// taps, so of taps at 0, 400 and 800 ms only the first runs, since 400 - 0 and 800 -
			// 400 are both under 500.
			long lastTime = 0, currentTime = 0;

			@Override
			public void onClick(View v) {
				currentTime = System.currentTimeMillis();
				if (currentTime - lastTime < 500) {
					lastTime = currentTime;
					return;
				} else {
					lastTime = currentTime;
				}
				// Loads raw field text first; the validators below replace password, expeiryDate
				// and cVN2 with checked values.
				getSendData();
				dialog = ViewUtils.showProcessDlg(DeleteProvisionActivity.this);
				if (mainAccountType != null && !"".equals(mainAccountType) && mainAccount != null && !"".equals(mainAccount)) {
					// With the account known but no balance, the tap is refused and a fresh
					// balance read is queued through CardBanlanceHandler.
					if (balance == null || "".equals(balance)) {
						ViewUtils.dimissDlg(dialog) ;
						dialog = null;
						ViewUtils.showDialog(DeleteProvisionActivity.this,
								"提示信息", "获取余额失败。");
						Message bMsg = CardBanlanceHandler.obtainMessage() ;
						bMsg.what = 1 ;
						CardBanlanceHandler.sendMessage(bMsg) ;
						return;
					}
					double dicMoney = 0;
					if (balance != null && !"".equalsIgnoreCase(balance)) {
						dicMoney = Double.parseDouble(balance);
					}
					// accountType comes from freshView: 0 and 2 need the PIN and 1 needs expiry
					// and CVN2; any other value skips validation.
					switch (accountType) {
					case 0:
						//借
						if(!checkPWD()){
							ViewUtils.dimissDlg(dialog) ;
							dialog = null;
							return ;
						}
						break;
					case 1:
						if(!CheckDateAndCVV2()){
							ViewUtils.dimissDlg(dialog) ;
							dialog = null;
							return ;
						}
						break;
					case 2:
						if(!checkPWD()){
							ViewUtils.dimissDlg(dialog) ;
							dialog = null;
							return ;
						}
						break;
					default:
						break;
					}
					// A balance of "1.50" is refused. "0.50" or "1.00" asks for confirmation
					// through showDelDialog with switchHandler. A balance of zero or less goes
					// straight to switchHandler with what 1.
					if (dicMoney > MaxMoney) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ViewUtils.dimissDlg(dialog) ;
								dialog = null;
								ViewUtils.showDialog(DeleteProvisionActivity.this,
										"提示信息", "您的卡内余额为"
												+ balance + "元，请消费后再删除。");
							}
						});
						return;
					} else if (dicMoney > 0) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ViewUtils.dimissDlg(dialog) ;
								dialog = null;
								ViewUtils.showDelDialog(DeleteProvisionActivity.this,
										"提示信息", "您的卡内余额为"
												+ balance + "元，删除后将无法恢复，确认删除？",switchHandler);
							}
						});
					} else {
						ViewUtils.dimissDlg(dialog) ;
						dialog = null;
						Message nMsg = switchHandler.obtainMessage() ;
						nMsg.what = 1 ;
						switchHandler.sendMessage(nMsg) ;
					}
				}else{
					ViewUtils.dimissDlg(dialog) ;
					dialog = null;
					ViewUtils.showDialog(DeleteProvisionActivity.cardHandler,DeleteProvisionActivity.this,
							"提示信息", "获取卡信息失败。");
				}
			}

		});
}
	
	
/*******
 * 
 * @return true 说明 符合， false 说明不符合
 */
protected boolean CheckDateAndCVV2() {
	// Checks expiry, then CVV2, and stops at the first failure with a toast. CVV2 must be exactly
	// three digits and is stored in cVN2; expeiryDate may already be updated when the CVV2 check
	// then fails.
	boolean z = false ;
	String date = et_valid.getText().toString().trim();
	String cvv2 = et_cvn2.getText().toString().trim();

	if (date == null || "".equals(date)) {
		Toast.makeText(getApplicationContext(), "有效期不能为空", toasTime).show();
		return z ;
	}
	// Digits are checked before length, so a non-digit entry gets the digit message whatever its
	// length.
	for (int i = 0; i < date.length(); i++) {
		if (!Character.isDigit(date.charAt(i))) {
			Toast.makeText(getApplicationContext(), "有效期必须全为数字",
					toasTime).show();
			return z;
		}
	}
	if (date.length() != 4) {
		Toast.makeText(getApplicationContext(), "有效期长度为4位", toasTime).show();
		return z ;
	}
	// 输入为月年，转成年月
	date = date.substring(2, 4).concat(date.substring(0, 2));
	// isRDate receives the swapped form, e.g. typed 0827 arrives as 2708.
	boolean RDate = StringUtils.isRDate(date);
	if (!RDate) {
		Toast.makeText(getApplicationContext(), "有效期不合法", Toast.LENGTH_SHORT).show();
		return z ;
	}
	expeiryDate = date;
	if (cvv2 == null || "".equals(cvv2)) {
		Toast.makeText(getApplicationContext(), "CVV2不能为空", toasTime).show();
		return z;
	} else {// 0-9
		for (int i = 0; i < cvv2.length(); i++) {
			if (!Character.isDigit(cvv2.charAt(i))) {
				Toast.makeText(getApplicationContext(), "CVV2格式不正确",
						toasTime).show();
				return z;
			}
		}

		if (cvv2.length() != 3) {
			Toast.makeText(getApplicationContext(), "CVV2长度为3位", toasTime)
					.show();
			return z;
		} else {
			cVN2 = cvv2;
		}
	}
	return true;
}

/**
 * Reads the card balance over a channel opened for aid, through a PaymentTransaction built on a
 * PaymentICAction whose env carries the application; callers run it on a worker thread. A null
 * result becomes empty, and any exception empties balance and shows 读取余额失败. The finally block
 * closes the channel and clears the dialog, and the click handler treats an empty balance as a
 * failed read.
 */
private void getCardBanlance() {
	spGw = wapp.getNetworkManager().getSpAppGateWay();
	Map<String, Object> env = new HashMap<String, Object>();
	env.put("appInstance", wapp);
	PaymentICAction icAction = new PaymentICAction(env);
	PaymentTransaction transaction = new PaymentTransaction(icAction);
	// Kept in a field; onDestroy also closes it if it is still open.
	channel = null;
	try {
		channel = seManager.openSEChannel(aid);
		if (channel != null) {
			balance = LoadMoneyUtils.getCardBalance(wapp, transaction);
		}
		if(balance == null){
			balance = "";
		}
	} catch (Exception e) {
		balance = "";
		handleException("读取余额失败。");
		e.printStackTrace();
		return ;
	}finally {
		if (channel != null) {
			seManager.closeSEChannel();
			channel = null;
		}
		ViewUtils.dimissDlg(dialog) ;
		dialog = null;
	}
}

/**
 * Same inquiry as transmit4Card, but on its own thread and without the 正在查询 placeholder;
 * cardHandler starts it for what 1. It does nothing when both account fields are already known,
 * and a transport error leaves them empty with no message.
 */
private void transmit4cardInThread() {
	new Thread(new Runnable() {
		JSONObject result, bigResult = null;

		@Override
		public void run() {
			if (mainAccountType == null || "".equals(mainAccountType)
					|| mainAccount == null || "".equals(mainAccount)) {
				String queData = outCardInfo();
				String cardRespose = null;
				try {
					cardRespose = spGw.transmit(queData);
					ViewUtils.dimissDlg(dialog) ;
					dialog = null;
				} catch (Exception e) {
					return;
				}
				try {
					bigResult = new JSONObject(cardRespose);
					if (bigResult != null) {
						result = bigResult.getJSONObject("transmitRs");
						if (result != null) {
							String xmldata = result.getString("data");
							XmlPullParserFactory parserFactory = XmlPullParserFactory
									.newInstance();
							XmlPullParser parser = parserFactory
									.newPullParser();
							byte[] buf = StringUtils
									.hexStringToBytes(xmldata);
							String xml = new String(buf);
							InputStream in = new ByteArrayInputStream(
									xml.getBytes("utf-8"));
							parser.setInput(in, "utf-8");
							for (int eventType = parser.getEventType(); XmlPullParser.END_DOCUMENT != eventType; eventType = parser
									.next()) {
								String nodeName = parser.getName();
								// START_TAG has no break and falls through to END_TAG's break, so
								// each start tag is checked once for the two account items.
								switch (eventType) {
								case XmlPullParser.START_DOCUMENT:
									break;
								case XmlPullParser.START_TAG:

									// nextText moves the parser to the element's end tag, so the
									// loop continues after the element.
									if ("MAINACCOUNT"
											.equalsIgnoreCase(nodeName)) {
										mainAccount = parser
												.nextText();
										if (mainAccount == null) {
											mainAccount = "";
										}
									}
									if ("MAINACCOUNTTYPE"
											.equalsIgnoreCase(nodeName)) {
										mainAccountType = parser
												.nextText();
										if (mainAccountType == null) {
											mainAccountType = "";
										}else {
											// freshView sets accountType and shows the matching
											// inputs, so it runs on the UI thread.
											runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													freshView(mainAccountType) ;
												}
											});
										}
									}
								case XmlPullParser.END_TAG:
									break;
								default:
									break;
								}
							}
							ViewUtils.dimissDlg(dialog) ;
							dialog = null;
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// 银行卡号
									tv_bindMainAccount
											.setText(StringUtils.maskBankNo(mainAccount));
									// dataMATypes holds codes 0, 1 and 2 at the spinner's
									// positions, so type "1" selects the credit label; an unknown
									// code leaves the selection as it is.
									int i = dataMATypes
											.indexOf(mainAccountType);
									if(i != (-1)){
										sp_bindMAType.setSelection(i, true);
									}
								}
							});
						} else {
							tv_bindMainAccount.setText("--");
						}
					}
				} catch (Exception e) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							tv_bindMainAccount.setText("--");
						}
					});
				}
			}
		}
	}).start();
}

/**
 * Synchronous inquiry for the bound main account; spGw.transmit blocks, and the callers shown run
 * this on worker threads. It sends outCardInfo, hex-decodes transmitRs.data to XML and reads
 * MAINACCOUNT and MAINACCOUNTTYPE into the fields, calling freshView on a type. A transport error
 * returns with the fields still empty, which callers detect and report. Nothing is sent when both
 * fields are already set.
 */
private void transmit4Card() {
	runOnUiThread(new Runnable() {
		@Override
		public void run() {
			tv_bindMainAccount.setText("正在查询...");
		}
	});
	if (mainAccountType == null || "".equals(mainAccountType)
			|| mainAccount == null || "".equals(mainAccount)) {
		String queData = outCardInfo();
		String cardRespose = null;
		try {
			cardRespose = spGw.transmit(queData);
			ViewUtils.dimissDlg(dialog) ;
			dialog = null;
		} catch (Exception e) {
			return;
		}
		try {
			// A malformed body or a missing transmitRs throws and lands in the catch below, which
			// shows -- as the account.
			JSONObject bigResult = new JSONObject(cardRespose);
			if (bigResult != null) {
				JSONObject result = bigResult.getJSONObject("transmitRs");
				if (result != null) {
					String xmldata = result.getString("data");
					XmlPullParserFactory parserFactory = XmlPullParserFactory
							.newInstance();
					XmlPullParser parser = parserFactory.newPullParser();
					byte[] buf = StringUtils.hexStringToBytes(xmldata);
					// data is the hex of the XML bytes; they are decoded with the platform charset
					// and then re-encoded as UTF-8 for the parser.
					String xml = new String(buf);
					InputStream in = new ByteArrayInputStream(xml.getBytes("utf-8"));
					parser.setInput(in, "utf-8");
					for (int eventType = parser.getEventType(); XmlPullParser.END_DOCUMENT != eventType; eventType = parser.next()) {
						String nodeName = parser.getName();
						switch (eventType) {
						case XmlPullParser.START_DOCUMENT:break;
						case XmlPullParser.START_TAG:

							if ("MAINACCOUNT".equalsIgnoreCase(nodeName)) {
								mainAccount = parser.nextText();
								if (mainAccount == null) {
									mainAccount = "";
								}
							}
							if ("MAINACCOUNTTYPE".equalsIgnoreCase(nodeName)) {
								mainAccountType = parser.nextText();
								if (mainAccountType == null) {
									mainAccountType = "";
								}else {
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											freshView(mainAccountType) ;
										}
									});
								}
							}
						case XmlPullParser.END_TAG:
							break;
						default:
							break;
						}
					}
					
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ViewUtils.dimissDlg(dialog) ;
							dialog = null;
						}
					});
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// 银行卡号
							tv_bindMainAccount
							.setText(StringUtils.maskBankNo(mainAccount));
							int i = dataMATypes
									.indexOf(mainAccountType);
							if (i != (-1)) {
								sp_bindMAType.setSelection(i, true);
							}
						}
						String parseMainAccount(String ori){
							String parsString = null;
							if (ori != null) {
								int len = ori.length();
								if (len > 8) {
									String before = ori.substring(0, 4);
									String after = ori.substring(len - 4);
									String x = "*";
									int num = len - 8;
									for (int i = 0; i < num; i++) {
										x = x.concat("*");
									}
									parsString = before.concat(x)
											.concat(after);
									return parsString;
								}
							}
							return parsString;
						}
					});
				}else{
					tv_bindMainAccount.setText("--");								
				}
			}
		} catch (Exception e) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					tv_bindMainAccount.setText("--");
				}
			});
		}
	}
}
	/**
	 * Builds the public-key request: an XML USER_AUC_REQ with DEAL_TYPE "3" from
	 * Integer.toHexString(3), hex-encoded and wrapped in the JSON envelope with AppID, a new
	 * TransactionID and the PUBKEY process code. getKey sends the returned JSON text.
	 */
	private String outKeyData() throws XmlPullParserException, IOException,
				Exception {
		// 组织获取公钥的请求参数。
		XmlSerializer userSerializer = XmlPullParserFactory.newInstance()
				.newSerializer();
		StringWriter sw = new StringWriter();
		userSerializer.setOutput(sw);
		userSerializer.startDocument("utf-8", true);
		userSerializer.startTag(null, "USER_AUC_REQ_ROOT");
		userSerializer.startTag(null, "USER_AUC_REQ");

		SerializerUtils.setItem(userSerializer, null, "DEAL_TYPE",
				Integer.toHexString(3));
		userSerializer.endTag(null, "USER_AUC_REQ");
		userSerializer.endTag(null, "USER_AUC_REQ_ROOT");
		userSerializer.endDocument();
		String processData = sw.toString();
		processData = StringUtils.bytesToHexString(processData.getBytes());
		String transactionId = StringUtils.getTransCode();
		String processCode = ProCode.PUBKEY.Code();
		JSONObject requestPubKey = new JSONObject();
		requestPubKey.put("AppID", appId);
		requestPubKey.put("TransactionID", transactionId);
		requestPubKey.put("ProcessCode", processCode);
		requestPubKey.put("ProcessData", processData);
		requestPubKey.put("ExtendData", "");
		String request = requestPubKey.toString();
		return request ;
	}

	/**
	 * Sends the key request and stores the RSA element's text in lastPubKey. Transport errors and
	 * parse errors reach keyHandler's worker, which reports 删除失败.
	 */
	private void getKey(final String jsonData) throws JSONException,
			XmlPullParserException, UnsupportedEncodingException, IOException,
			Exception {

		try {
			pubKey = spGw.transmit(jsonData);
		} catch (Exception e) {
			throw e;
		}
		// transmitRs.data holds the hex of an XML document, decoded the same way as the inquiry
		// response.
		String xmldata = new JSONObject(pubKey).getJSONObject("transmitRs")
				.getString("data");

		XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = parserFactory.newPullParser();
		byte[] buf = StringUtils.hexStringToBytes(xmldata);
		String xml = new String(buf);
		InputStream in = new ByteArrayInputStream(xml.getBytes("utf-8"));
		parser.setInput(in, "utf-8");

		for (int eventType = parser.getEventType(); XmlPullParser.END_DOCUMENT != eventType; eventType = parser
				.next()) {
			String nodeName = parser.getName();

			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:

				// lastPubKey changes only when an RSA element is present; otherwise it stays null,
				// as keyHandler's worker set it.
				if ("RSA".equalsIgnoreCase(nodeName)) {
					lastPubKey = parser.nextText();
				}
			case XmlPullParser.END_TAG:
				break;
			default:
				break;

			}
		}
	}

	// 组织删除请求数据
	private String outDelData(Map<String, String> userInfo,
			final boolean needPubKey) throws XmlPullParserException,
			IOException, Exception {
		// Builds USER_DEL_REQ and returns its hex when no key is needed or a key has been fetched.
		// With a key needed and lastPubKey null it returns null. keyHandler sends needPubKey true
		// only after a non-null key and false only for account type 1.
		if (!needPubKey || lastPubKey != null) {
			String processData = null;
			if (needPubKey) {
				// password is replaced by its RSA-encrypted form; on the next click getSendData
				// and checkPWD reload the plain digits before this runs again.
				password = RSAHelper.encryptPin(password, lastPubKey);
			}
			XmlSerializer serializer = XmlPullParserFactory.newInstance()
					.newSerializer();
			StringWriter sw = new StringWriter();
			serializer.setOutput(sw);
			serializer.startDocument("utf-8", true);
			serializer.startTag(null, "USER_DEL_REQ_ROOT");
			serializer.startTag(null, "USER_DEL_REQ");
			SerializerUtils.setItem(serializer, null, "ICCOUNTNO",
					icCardNumber);
			SerializerUtils.setItem(serializer, null, "APPACCOUNT", "00");
			SerializerUtils.setItem(serializer, null, "MAINACCOUNTTYPE",
					mainAccountType);
			SerializerUtils.setItem(serializer, null, "MAINACCOUNT",
					mainAccount);
			// PASSWORD appears only on the key path. EXPEIRYDATE and CVN2 are written in both
			// cases, holding checked values for type 1 and whatever raw text the hidden fields
			// held otherwise.
			if (needPubKey) {
				SerializerUtils.setItem(serializer, null, "PASSWORD", password);
			}
			SerializerUtils.setItem(serializer, null, "EXPEIRYDATE",
					expeiryDate);
			SerializerUtils.setItem(serializer, null, "CVN2", cVN2);
			SerializerUtils.setItem(serializer, null, "AREAFLAG", "01");
			SerializerUtils.setItem(serializer, null, "USERNAME",
					userInfo.get("Name"));
			StringUtils.bytesToHexString(userInfo.get("Name").getBytes());
			SerializerUtils
					.setItem(serializer, null, "USERIDTYPE",userInfo.get("IDType"));
			SerializerUtils.setItem(serializer, null, "USERID", UserId);
			SerializerUtils.setItem(serializer, null, "CARDTYPE", CARDTYPE);
			SerializerUtils.setItem(serializer, null, "ACCBALANCE", balance);
			serializer.endTag(null, "USER_DEL_REQ");
			serializer.endTag(null, "USER_DEL_REQ_ROOT");
			serializer.endDocument();
			processData = sw.toString();
			return StringUtils.bytesToHexString(processData.getBytes());
		}
		return null ;
	}

	/**
	 * Builds the inquiry envelope: USER_QUE_REQ with ICCID, upper-case hex AID, card number and
	 * APPACCOUNT 00, hex-encoded, under ProcessCode INQUIRY. If the XML cannot be built,
	 * ProcessData is sent as an empty string.
	 */
	protected String outCardInfo() {
		String queData = "";
		try {
			// 查询卡号
			XmlSerializer userSerializer = XmlPullParserFactory.newInstance()
					.newSerializer();
			StringWriter sw = new StringWriter();
			userSerializer.setOutput(sw);
			userSerializer.startDocument("utf-8", true);
			userSerializer.startTag(null, "USER_QUE_REQ_ROOT");
			userSerializer.startTag(null, "USER_QUE_REQ");
			SerializerUtils.setItem(userSerializer, null, "ICCID", ICCID);
			SerializerUtils.setItem(userSerializer, null, "AID",
					StringUtils.bytesToHexString(aid).toUpperCase());
			SerializerUtils.setItem(userSerializer, null, "ICCOUNTNO",
					icCardNumber);
			SerializerUtils
					.setItem(userSerializer, null, "APPACCOUNT", "00");
			userSerializer.endTag(null, "USER_QUE_REQ");
			userSerializer.endTag(null, "USER_QUE_REQ_ROOT");
			userSerializer.endDocument();
			queData = sw.toString();
			queData = StringUtils.bytesToHexString(queData.getBytes());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		JSONObject requestHolder = new JSONObject();
		String apTransactionId = StringUtils.getTransCode();
		String apRequest = "";
		try {
			requestHolder.put("AppID", appId);
			requestHolder.put("TransactionID", apTransactionId);
			requestHolder.put("ProcessCode", ProCode.INQUIRY.Code());
			requestHolder.put("ProcessData", queData);
			requestHolder.put("ExtendData", "");
		} catch (Exception e) {
		}
		apRequest = requestHolder.toString();
		return apRequest;
	}

	/**
	 * Runs on the thread started by delHandler. It builds the delete data, sends it under
	 * ProcessCode DEL and forwards transmitRs to handler, with what 1 for status 00000000 and 2
	 * otherwise. Build failures show 删除失败, while transport failures and unreadable responses show
	 * the timeout dialog.
	 */
	private void transmit4del(final boolean needPubKey) {
		WApplication app = (WApplication) getApplication();
	
		String processData = null;

		WalletManager walletManager = app.getWalletManager();
		// Fetched again on this thread; USERNAME and USERIDTYPE come from it, while USERID comes
		// from the UserId field.
		Map<String, String> userInfo = walletManager.getUserBasicInfo(ICCID);


		try {
			processData = outDelData(userInfo, needPubKey);
		} catch (Exception e1) {
			handleException("删除失败。");
			e1.printStackTrace();
			return;
		}
		String processCode = ProCode.DEL.Code();

		JSONObject requestHolder = new JSONObject();
		String apTransactionId = StringUtils.getTransCode();
		String apRequest = "";
		try {
			requestHolder.put("AppID", appId);
			requestHolder.put("TransactionID", apTransactionId);
			requestHolder.put("ProcessCode", processCode);
			requestHolder.put("ProcessData", processData);
			requestHolder.put("ExtendData", "");
		} catch (Exception e) {
			handleException("删除失败。");
			ViewUtils.dimissDlg(dialog) ;
			dialog = null;
			return;
		}

		apRequest = requestHolder.toString();
		try {
			respose = spGw.transmit(apRequest);
			ViewUtils.dimissDlg(dialog) ;
			dialog = null;
		} catch (Exception e) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ViewUtils.dimissDlg(dialog) ;
					dialog = null;
					ViewUtils.showTimeOutDialog(DeleteProvisionActivity.this,
							"网络超时", "网络超时，请重试。");
				}
			});
			return;
		}

		JSONObject result;
		Message msg = handler.obtainMessage();
		JSONObject bigResult;
		try {

			bigResult = new JSONObject(respose);
			respose = null;
			if (bigResult != null) {
				result = bigResult.getJSONObject("transmitRs");
				if (result != null) {
						try {
							// desc is required: a missing key throws JSONException past the inner
							// catch to the outer one, which shows the timeout dialog before status
							// is read.
							String desc = result.getString("desc");
							byte[] bs = StringUtils.hexStringToBytes(desc);
							String s = new String(bs);
							System.out.println(s);
							bs = null;
							
							// desc 经过两次十六进制编码
							bs = StringUtils.hexStringToBytes(s);
							// The inner bytes are decoded with the charset named unicode; an
							// UnsupportedEncodingException takes the timeout-dialog path.
							DESC = new String(bs,"unicode");
						} catch (UnsupportedEncodingException e1) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									ViewUtils.dimissDlg(dialog) ;
									dialog = null;
									ViewUtils.showTimeOutDialog(DeleteProvisionActivity.this,
											"网络超时", "网络超时，请重试。");
								}
							});
							e1.printStackTrace();
							return;
						} 
					String reFlag = result.getString("status");
					// Only this exact status counts as success; reResult then examines the result
					// field inside it.
					if ("00000000".equals(reFlag)) {
						msg.what = 1;
					} else {

						msg.what = 2;

					}
					ViewUtils.dimissDlg(dialog) ;
					dialog = null;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			}
		} catch (JSONException e) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ViewUtils.dimissDlg(dialog) ;
					dialog = null;
					ViewUtils.showTimeOutDialog(DeleteProvisionActivity.this,
							"网络超时", "网络超时，请重试。");
				}
			});

			e.printStackTrace();
			return;
		}
	}

	/**
	 * Uses the default title 提示信息.
	 */
	private void handleException(String msg) {
		handleException("提示信息", msg);
	}

	/**
	 * Posts to the UI thread, so worker threads may call it; it swaps the shared progress dialog
	 * for a message dialog.
	 */
	private void handleException(final String title, final String msg) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ViewUtils.dimissDlg(dialog) ;
				dialog = null;
				ViewUtils.showDialog(DeleteProvisionActivity.this, title, msg);
			}
		});
	}

	/**
	 * Copies raw field text into the request fields; CheckDateAndCVV2 and checkPWD replace these
	 * with checked values for the inputs the account type uses. A null password becomes empty.
	 */
	void getSendData() {
		password = et_pwd.getText().toString();
		if (password == null) {
			password = "";
		}
		cVN2 = et_cvn2.getText().toString();
		expeiryDate = et_valid.getText().toString();
	}

	/**
	 * flag 1 means status 00000000. A result of "02" there still counts as a failed deletion, and
	 * the activity finishes only if showProFailDialog returns true; any other result reports
	 * success, and both set RESULT_OK with the result extra. flag 2 reports failure, using DESC
	 * when it has non-blank text.
	 */
	protected void reResult(int flag, String res) {
		if (flag == 1) {
			Intent data = new Intent();
			data.putExtra("result", res);
			if ("02".equals(res)) {
				boolean isClose = ViewUtils.showProFailDialog(DeleteProvisionActivity.this, "删除请求失败",
						"删除电子现金卡失败,请重新操作");
				setResult(RESULT_OK, data);
				if(isClose){
					finish();
				}
			} else {
				setResult(RESULT_OK, data);
				ViewUtils.showProFailDialog4Finish(DeleteProvisionActivity.this, "删除成功",
						"删除电子现金卡成功。");
			}
		} else {
			String msg = "删除电子现金卡失败";
			if(DESC!=null&&!"".equals(DESC.trim())){
				msg = DESC+"。";
			}
			DESC = "";
			ViewUtils.showProFailDialog(DeleteProvisionActivity.this, "删除电子现金卡失败。", msg);
			Intent data = new Intent();
			data.putExtra("result", res);
		}
		
	}

	/**
	 * Closes a secure-element channel that getCardBanlance left open.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (channel != null) {
			seManager.closeSEChannel();
			channel = null;
		}
	}


	/**
	 * Requires exactly pwdLen characters; et_pwd's key listener limits typing to digits. On
	 * success copies the text into password for outDelData.
	 */
	private boolean checkPWD(){
		boolean z = false ;
		String lpwd = et_pwd.getText().toString();
		if (lpwd == null || "".equals(lpwd)) {
			Toast.makeText(getApplicationContext(), "密码不能为空", toasTime).show();
		} else if (lpwd.length() != pwdLen) {
			Toast.makeText(getApplicationContext(), "密码长度为"+pwdLen+"位", Toast.LENGTH_SHORT).show();
		} else {
			password = lpwd;
			z = true;
		}
		return  z ;
	}
	/**
	 * Binds the views and installs input limits: numeric key listeners and truncating watchers cap
	 * CVN2 at 3, the PIN at pwdLen and expiry at 4 characters. Expiry and CVN2 start hidden.
	 * MATypes and dataMATypes are parallel lists that pair the label at index i with code i.
	 */
	private void initView() {
		et_userIdType = (EditText) findViewById(R.id.et_userIdType);
		iv_return = (ImageView) this.findViewById(R.id.iv_return);
		iv_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		pb = (ProgressBar) findViewById(R.id.pb) ;
		ll_choiceCardType = (LinearLayout) findViewById(R.id.ll_choiceCardType);
		ll_MAtype = (LinearLayout) findViewById(R.id.ll_MAtype);
		tv_card_num = (TextView) findViewById(R.id.tv_card_num);
		tv_cvn2 = (TextView) findViewById(R.id.tv_cvn2);
		tv_bindMA = (TextView) findViewById(R.id.tv_bindMA);
		tv_bindMAType = (TextView) findViewById(R.id.tv_bindMAType);
		tv_valid = (TextView) findViewById(R.id.tv_valid);
		tv_dznumber = (TextView) findViewById(R.id.tv_dznumber);

		et_valid = (EditText) findViewById(R.id.et_valid);
		et_cvn2 = (EditText) findViewById(R.id.et_cvn2);
		
		tv_bindMainAccount = (TextView) findViewById(R.id.tv_bindMainAccount);// 绑定主账号内容
		et_pwd = (EditText) findViewById(R.id.et_pwd);

		tv_name = (TextView) findViewById(R.id.tv_name);
		et_UserId = (EditText) findViewById(R.id.et_UserId);

		sp_choiceCardType = (Spinner) findViewById(R.id.sp_choiceCardType);
		sp_bindMAType = (Spinner) findViewById(R.id.sp_bindMAType);

		sp_choiceCreType = (Spinner) findViewById(R.id.sp_choiceCreType);
		ArrayAdapter<String> creAdapter = new ArrayAdapter<String>(this,
				R.layout.sp_11001000_sp_tv, creTypes);
		sp_choiceCreType.setAdapter(creAdapter);
		creAdapter.setDropDownViewResource(R.layout.sp_11001000_spinner_item);
		sp_choiceCreType
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						TextView tv = (TextView) view;
						tv.setPadding(25, 0, 0, 0);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		et_UserId.setKeyListener(DialerKeyListener.getInstance());
		et_UserId.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String number = et_UserId.getText().toString();
				// On focus loss, non-empty text becomes UserId; empty text leaves UserId
				// unchanged.
				if (!hasFocus) {

					if (number != null && !"".equals(number)) {
						UserId = number;
					} else {
						et_UserId.setText("");
					}
				}
			}
		});

		// Accepts only the ten digits, with a phone-style keyboard.
		et_cvn2.setKeyListener(new NumberKeyListener() {
			
			@Override
			protected char[] getAcceptedChars() {
				char number[] = { '1', '2', '3', '4', '5', '6', '7', '8', '9',
						'0' };
				return number;
			}
			
			@Override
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
				String pwdString = s.toString().trim();
				if (pwdString == null) {
					return;
				}
				// setText here fires this watcher again, but the shortened text is 3 long so the
				// branch stops; the cursor then moves to the end.
				if (pwdString.length() > 3) {
					et_cvn2.setText(pwdString.substring(0, 3));
					
					et_cvn2.setSelection(3);
				}
			}
		});
		et_pwd.setKeyListener(new NumberKeyListener() {

			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_PHONE;
			}

			@Override
			protected char[] getAcceptedChars() {
				char number[] = { '1', '2', '3', '4', '5', '6', '7', '8', '9',
						'0' };
				return number;
			}

		});
		et_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String text = ((TextView) v).getText().toString().trim();
					if (text != null && text.length() != 0) {
						// A PIN of the wrong length is erased when the field loses focus; four
						// digits typed and then focus moved leave it empty.
						if (text.length() != pwdLen) {
							((EditText) v).setText("");
						} 
					}
				}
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
				String pwdString = s.toString().trim();
				if (pwdString == null) {
					return;
				}
				if (pwdString.length() > pwdLen) {
					et_pwd.setText(pwdString.substring(0, pwdLen));
					et_pwd.setSelection(pwdLen);
				}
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
				String pwdString = s.toString().trim();
				if (pwdString == null) {
					return;
				}
				// Caps expiry at the 4 characters of the MMYY form that CheckDateAndCVV2 expects.
				if (pwdString.length() > 4) {
					et_valid.setText(pwdString.substring(0, 4));
					et_valid.setSelection(4);
				}
			}
		});
		ViewUtils.gone(tv_valid);
		ViewUtils.gone(et_valid);
		ViewUtils.gone(tv_cvn2);
		ViewUtils.gone(et_cvn2);

		MATypes = new ArrayList<String>();
		dataMATypes = new ArrayList<String>();
		Log.e("yang", ""+sp_bindMAType);
		adapterCard = new ArrayAdapter<String>(this,
				R.layout.sp_11001000_sp_tv, cardTypes);
		adapterCard.setDropDownViewResource(R.layout.sp_11001000_spinner_item);
		sp_choiceCardType.setAdapter(adapterCard);

		MATypes = new ArrayList<String>();
		MATypes.add(MATypesStrings[0]);
		MATypes.add(MATypesStrings[1]);
		MATypes.add(MATypesStrings[2]);

		dataMATypes.add("0");
		dataMATypes.add("1");
		dataMATypes.add("2");

		sp_choiceCardType
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						String text = cardTypes[position];
						TextView tv = (TextView) view;
						tv.setTextColor(0xffffffff);
						tv_bindMainAccount.setHint("正在查询...");
						tv.setPadding(25, 0, 0, 0);
						tv.setText(text);
						Log.e("yang", "text=" + text);
						// The first card type keeps the account label; any other hides expiry and
						// CVN2, shows the PIN field and changes the labels.
						if (cardTypes[0].equals(text)) {
							tv_bindMA.setText("绑定主账号");
							adapterMA.notifyDataSetChanged();
						} else {
							ViewUtils.gone(tv_valid);
							ViewUtils.gone(et_valid);
							ViewUtils.gone(tv_cvn2);
							ViewUtils.gone(et_cvn2);
							ViewUtils.visible(et_pwd);
							tv_bindMainAccount.setHint("请输入您已有的银行卡卡号");
							tv_bindMAType.setVisibility(View.GONE);
							tv_bindMA.setText("请输入您已有的银行卡卡号");
							adapterMA.notifyDataSetChanged();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		adapterMA = new ArrayAdapter<String>(this,
				R.layout.sp_11001000_sp_tv, MATypes);
		adapterMA.setDropDownViewResource(R.layout.sp_11001000_spinner_item);
		sp_bindMAType.setAdapter(adapterMA);
		sp_bindMAType
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						String text = MATypes.get(position);
						// Overwrites mainAccountType with the code at the same position, so the
						// chosen code goes into the delete request.
						mainAccountType = dataMATypes.get(position);
						TextView tv = (TextView) view;
						if (tv != null) {
							tv.setTextColor(0xffffffff);

							tv.setPadding(25, 0, 0, 0);
							tv.setText(text);
						}
						// Credit shows expiry and CVN2 and hides the PIN; debit and the combined
						// type do the reverse.
						if (MATypesStrings[0].equals(text)) {
							ViewUtils.gone(tv_valid);
							ViewUtils.gone(et_valid);
							ViewUtils.gone(tv_cvn2);
							ViewUtils.gone(et_cvn2);
							ViewUtils.visible(et_pwd);
						} else if (MATypesStrings[1].equals(text)) {
							ViewUtils.gone(et_pwd);
							ViewUtils.visible(tv_valid);
							ViewUtils.visible(et_valid);
							ViewUtils.visible(tv_cvn2);
							ViewUtils.visible(et_cvn2);
						} else if (MATypesStrings[2].equals(text)) {
							ViewUtils.gone(tv_valid);
							ViewUtils.gone(et_valid);
							ViewUtils.gone(tv_cvn2);
							ViewUtils.gone(et_cvn2);
							ViewUtils.visible(et_pwd);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						View view = parent.getChildAt(0);
					}
				});
	}
	
	/**
	 * Builds the handlers for deletion, card inquiry and balance. It runs on the main thread, and
	 * onCreate calls it before starting the worker thread that posts to them.
	 */
	private void setHandler(){

			// this handler shows the progress dialog and sends a message to
			// "keyHandler".
			switchHandler =  new Handler() {
				@Override
				public void handleMessage(Message msg) {
					int key = msg.what;
					switch (key) {
					case 1:
						dialog = ViewUtils.showProcessDlg(DeleteProvisionActivity.this);


						// Account type 1 is sent without a PIN, so no key is fetched; every other
						// type asks keyHandler for one.
						if (accountType != 1) {
							Message nMsg = keyHandler.obtainMessage();
							nMsg.what = 1;
							keyHandler.sendMessage(nMsg);
						} else {
							Message nMsg = keyHandler.obtainMessage();
							nMsg.what = 0;
							keyHandler.sendMessage(nMsg);
						}
						break;
					}
				}
			};
			
			// this handler use to get the pubKey from SP and send a message to
			// "delHandler".
			keyHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					int key = msg.what;

					switch (key) {
					case 0: {
						// Empty rather than null marks that no key is needed; outDelData skips
						// encryption because needPubKey is false.
						lastPubKey = "";
						Message nMsg = delHandler.obtainMessage();
						nMsg.what = 1;
						nMsg.obj = false;
						delHandler.sendMessage(nMsg);
						break;
					}
					case 1:
						try {
							new Thread(new Runnable() {
								public void run() {
									try {
										// Reset before each fetch, so a key from an earlier
										// attempt is not reused.
										lastPubKey = null;
										String jsonData = outKeyData();
										getKey(jsonData);
									} catch (Exception e) {
										handleException("删除失败。");
										e.printStackTrace();
										return;
									}
									// lastPubKey stays null when the response lacks an RSA
									// element. That is reported as a failed deletion.
									if (lastPubKey == null) {
										handleException("删除失败。");
									} else {
										Message nMsg = delHandler.obtainMessage();
										nMsg.what = 1;
										nMsg.obj = true;
										delHandler.sendMessage(nMsg);
									}
								}
							}).start();
						} catch (Exception e) {
							handleException("删除失败。");
							e.printStackTrace();
						}
						break;

					default:
						break;
					}
				}
			};
			delHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					int key = msg.what;
					// msg.obj must be a Boolean: keyHandler sends false on the no-key path and
					// true after a key was fetched.
					final boolean needPubKey = (Boolean) msg.obj;
					switch (key) {
					case 1:

						// A new thread is used because transmit4del blocks on the gateway.
						new Thread(new Runnable() {
							public void run() {
								transmit4del(needPubKey);

							}
						}).start();

						break;
					}
				}
			};
			// this handler queries the card info.
			cardHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					int key = msg.what;
					switch (key) {
					// what 0 retries the whole inquiry and, on success, the balance read. A
					// failure shows the same dialog wired to cardHandler again, so the user can
					// retry repeatedly.
					case 0:
						if (dialog == null) {
							runOnUiThread(new Runnable() {
	
								@Override
								public void run() {
									dialog = ViewUtils
											.showProcessDlg(DeleteProvisionActivity.this);
								}
							});
						}
						new Thread(new Runnable() {
	
							@Override
							public void run() {
								transmit4Card();
								if (mainAccountType != null
										&& !"".equals(mainAccountType)
										&& mainAccount != null
										&& !"".equals(mainAccount)) {
									Message nMsg = CardBanlanceHandler
											.obtainMessage();
									nMsg.what = 1;
									CardBanlanceHandler.sendMessage(nMsg);
								} else {
									ViewUtils.dimissDlg(dialog);
									dialog = null;
									runOnUiThread(new Runnable() {
	
										@Override
										public void run() {
											tv_bindMainAccount.setText("--");
											ViewUtils
													.showDialog4Card(
															cardHandler,
															DeleteProvisionActivity.this,
															"",
															"获取卡信息失败。");
										}
									});
								}
							}
							
							
	
						}).start();
						break;
					// what 1 runs only the inquiry, without the balance read.
					case 1:
	
						transmit4cardInThread();
						break;
					default:
						break;
					}
				}
			};
			// Reads the balance on a worker thread; getCardBanlance dismisses the dialog when it
			// ends.
			CardBanlanceHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					int key = msg.what;
					switch (key) {
					case 1:
						if (dialog == null) {
							dialog = ViewUtils.showProcessDlg(DeleteProvisionActivity.this);
						}
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								getCardBanlance();
							}
						}).start();
						break;
	
					default:
						break;
					}
				}
			};}
	/**
	 * Hides the three spinners and their rows; the account type shown here comes from the inquiry
	 * through freshView.
	 */
	void hideSpinner() {
		ViewUtils.goneView(sp_bindMAType);
		ViewUtils.goneView(sp_choiceCardType);
		ViewUtils.goneView(sp_choiceCreType);
		ViewUtils.goneView(ll_choiceCardType);
		ViewUtils.goneView(ll_MAtype);
	}
	/**
	 * Maps the server type code to accountType and the inputs to show: 0 shows the PIN, 1 shows
	 * CVN2 and expiry, 2 shows the PIN. An unknown code leaves accountType unchanged and all
	 * inputs hidden, because clearAllText hides all three first.
	 */
	void freshView(String type) {
		ArrayList<View> list = new ArrayList<View>();
		if ("0".equals(type)) {
			// 借记
			list.add(et_pwd);
			accountType = 0;
		} else if ("1".equals(type)) {
			list.add(et_cvn2);
			list.add(et_valid);
			accountType = 1;
		} else if ("2".equals(type)) {
			list.add(et_pwd);
			accountType = 2;
		}
		clearAllText();
		showView(list);
	}

	/**
	 * Posts the visibility changes to the UI thread; a null list shows nothing.
	 */
	void showView(final List<View> list) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				int size = 0 ;
				if(list != null){
					size = list.size() ;
				}
				for (int i = 0; i < size; i++) {
					ViewUtils.visible(list.get(i));
				}
			}
		});
	}

	/**
	 * Hides the PIN, CVN2 and expiry inputs; their text is left as it is.
	 */
	void clearAllText(){
		ViewUtils.gone(et_cvn2) ;
		ViewUtils.gone(et_pwd) ;
		ViewUtils.gone(et_valid) ;
	}
}
