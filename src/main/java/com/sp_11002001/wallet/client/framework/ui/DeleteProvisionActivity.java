/*
 * Removes a card application from the secure element, identified by the AppID and hex AID in the
 * launching Intent, by sending a delete request through the gateway. On creation a worker thread
 * reads the card number, asks the gateway for the bound main account and its type, then reads the
 * card balance. The account type decides whether a six-digit PIN or an expiry date and CVV2 must
 * be entered. Pressing the request button validates the input and checks the balance, then a chain
 * of Handlers (switchHandler, keyHandler, delHandler) may fetch an RSA public key and sends the
 * request. The outcome goes to handler, which shows it and sets the activity result. Fields such
 * as mainAccount, mainAccountType, balance, lastPubKey and dialog are written by worker threads
 * and read on the UI thread.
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
import android.text.TextWatcher;
import android.text.method.DialerKeyListener;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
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
import com.sp_11002001.wallet.client.framework.util.CEBUtils;
import com.sp_11002001.wallet.client.framework.util.LoadMoneyUtils;
import com.sp_11002001.wallet.client.framework.util.RSAHelper;
import com.sp_11002001.wallet.client.framework.util.SerializerUtils;
import com.sp_11002001.wallet.client.framework.util.StringUtils;
import com.sp_11002001.wallet.client.framework.util.ViewUtils;
import com.sp_11002001.wallet.client.framework.vo.CardType;
import com.sp_11002001.wallet.client.framework.vo.Config;
import com.sp_11002001.wallet.client.framework.vo.ProCode;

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
	
	SEManager seManager;
	/**
	 * Non-null only while getCardBanlance holds an open SE channel; its finally block and
	 * onDestroy close the channel and reset this to null.
	 */
	byte[] channel;
	private String appId;
	private ProgressBar pb;
	private byte[] aid;
	/**
	 * Card balance as a decimal string from getCardBanlance; empty means it is not read yet, and
	 * the request button then refuses to continue and triggers another read.
	 */
	private String balance="";
	private TextView tv_card_num,tv_bindMAType,tv_valid,tv_bindMainAccount,tv_dznumber,
	 tv_cvn2,tv_name,tv_bindMA;
	private EditText et_pwd,et_cvn2,et_valid,et_UserId,et_userIdType;
	private SpAppGateWay spGw;
	private Button reqProvisionButton;
	private WApplication wapp;
	protected String pubKey;
	/**
	 * Raw gateway reply to the delete request; transmit4del clears it as soon as it has been
	 * parsed into JSON.
	 */
	private String respose;
	/**
	 * The one progress dialog reference; every path that finishes or fails dismisses it and sets
	 * it to null, and worker threads also write it.
	 */
	private Dialog dialog;
	private Spinner sp_choiceCardType;
	private Spinner sp_choiceCreType;
	private ArrayAdapter<String> adapterCard;
	private LinearLayout ll_choiceCardType,ll_MAtype;
	private ImageView iv_return;
	private String lastPubKey;
	/**
	 * Values sent in the delete request, filled by getSendData and then replaced by the validated
	 * values from CheckDateAndCVV2 and checkPWD.
	 */
	private String expeiryDate="";
	private String cVN2="";
	private String password="";
	private String mainAccount="";
	private String UserId="";
	private Spinner sp_bindMAType;
	private ArrayAdapter<String> adapterMA;
	/**
	 * Main account type code "0", "1" or "2", matching dataMATypes; set from the gateway's
	 * MAINACCOUNTTYPE or the type spinner. An empty value, like an empty mainAccount, means the
	 * card information is not loaded.
	 */
	private String mainAccountType="";
	private String creType;
	/**
	 * Spinner labels, kept in the same order as the codes in dataMATypes, so index i of one list
	 * matches index i of the other.
	 */
	private ArrayList<String> MATypes;
	private ArrayList<String> dataMATypes;
	/**
	 * Text decoded from the last delete reply's desc field; reResult uses it as the failure
	 * message and then resets it.
	 */
	String DESC;
	/**
	 * 0, 1 or 2, set only by freshView from the account type code; 1 needs expiry date and CVV2
	 * and sends no PIN, 0 and 2 need the PIN encrypted with a fetched public key.
	 */
	private int accountType;
	private String icCardNumber="";
	/**
	 * Default replaced in onCreate by StringUtils.getCardType of the AID; compared there with the
	 * CardType codes to pick the card type spinner entry.
	 */
	private int cardType=4;
	/**
	 * Sent as the CARDTYPE element of every delete request.
	 */
	static String CARDTYPE="01";
	private String[] cardTypes={"纯电卡","贷记IC卡"};
	/**
	 * 证件类型
	 */
	private String[] creTypes={"15位身份证","18位身份证","驾驶证","军官证","教师证","学生证","营业执照","护照","武警证身份证"
			,"港澳居民来往内地通行证","台湾居民来往大陆通行证","户口簿","其他"};
	private String[] MATypesStrings={"借记（储蓄卡）","贷记（信用卡）","存贷合一卡"};
	/**
	 * Static and reassigned by each setHandler call; all are created during onCreate on the main
	 * thread, so their handleMessage runs on the UI thread even when worker threads send to them.
	 */
	private static Handler switchHandler;
	private static Handler keyHandler;
	private static Handler delHandler;
	private static Handler cardHandler;
	private static Handler CardBanlanceHandler;
	/**
	 * checkPWD requires exactly this many characters; the PIN field's watcher and focus listener
	 * use the literal 6 instead.
	 */
	private static final int pwdLen=6;
	/**
	 * Balance limit in yuan: above it deletion is refused, above zero up to it the user must
	 * confirm, at zero the request goes ahead at once.
	 */
	private static final double MaxMoney=1;
	boolean goon=true;
	/**
	 * SIM ICCID read in onCreate; used to look up the user's basic info and sent in the card
	 * inquiry.
	 */
	static String ICCID;
	
	/**
	 * Passed as the duration argument of most Toast.makeText calls in this class.
	 */
	static final int toasTime=300;
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp_11001000_del_activity);
		CEBUtils.calculateScreenSize(this);
		Config.context = this.getApplicationContext();
		initView();
		// Handlers must exist before the worker thread below starts, because that thread posts to
		// CardBanlanceHandler and may hand cardHandler to a dialog.
		setHandler();
		// All spinners and their rows are hidden; input fields are shown later by freshView from
		// the account type the gateway returns.
		this.hideSpinner();
		this.wapp= (WApplication) this.getApplication();
		seManager = this.wapp.getSEManager();
		
		Intent intent = this.getIntent();
		this.appId = intent.getStringExtra("AppID");
		// The AID arrives as a hex string and is kept as bytes; the card type, card number, SE
		// channel and inquiry all derive from it.
		this.aid = StringUtils.hexStringToBytes(intent.getStringExtra("AID"));
		this.cardType=StringUtils.getCardType(this.aid);
		final WApplication app = (WApplication) this.getApplication();
		Config.context = app;
		WalletManager walletManager = app.getWalletManager();
		spGw = app.getNetworkManager().getSpAppGateWay();
		DeviceInfo device = new DeviceInfo(this);
		ICCID = device.getICCID();
		// Progress dialog that stays up while the card number, account and balance load;
		// transmit4Card or getCardBanlance dismisses it.
		dialog=ViewUtils.showProcessDlg(this);
		try {
			// Secure element and network calls run on a worker thread. The order matters: the card
			// number must be read before transmit4Card, because outCardInfo sends it as ICCOUNTNO.
			new Thread(new Runnable() {
				@Override
				public void run() {
					int type=StringUtils.getCardType(aid);
					icCardNumber = seManager.getCardNumber(type, StringUtils.bytesToHexString(aid));
					DeleteProvisionActivity.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							tv_dznumber.setText(StringUtils.parseCardNum(icCardNumber));
						}
					});
					// Runs synchronously on this worker thread and fills mainAccount and
					// mainAccountType, or leaves them empty on failure.
					transmit4Card();
					// Both the account and its type must be known before the balance is read;
					// otherwise the label shows "--" and showDialog4Card receives cardHandler,
					// whose case 0 repeats this same sequence.
					if (mainAccountType==null|| "".equals(mainAccountType)|| mainAccount==null|| "".equals(mainAccount)) {
						ViewUtils.dimissDlg(dialog);
						dialog=null;
						DeleteProvisionActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								tv_bindMainAccount.setText("--");
								ViewUtils.showDialog4Card(cardHandler, DeleteProvisionActivity.this, "", "获取卡信息失败。");
							}
						});
					}else{
						// Message 1 makes CardBanlanceHandler show a dialog if none is up and read
						// the balance on another thread.
						Message nMsg=CardBanlanceHandler.obtainMessage();
						nMsg.what=1;
						CardBanlanceHandler.sendMessage(nMsg);
					}
				}
			}).start();
		} catch (Exception e) {
			handleException("获取电子现金号失败。");
	}
		if (CardType.PBOC_ECASH.code()==cardType) {
			sp_choiceCardType.setSelection(0);
		}else if (CardType.PBOC_DEBIT.code()==cardType) {
			sp_choiceCardType.setVisibility(View.GONE);
		}else if (CardType.PBOC_CREDIT.code()==cardType) {
			sp_choiceCardType.setSelection(1);
		}
		// User details stored for this ICCID; IDValue, IDType and Name feed the form and the
		// delete request.
		Map<String, String> userInfo = walletManager.getUserBasicInfo(ICCID);
		UserId=userInfo.get("IDValue");
		et_UserId.setText(userInfo.get("IDValue"));
		creType=userInfo.get("IDType");
		// A numeric IDType n maps to creTypes[n-1], so "2" shows index 1; a non-numeric value
		// falls back to index 1.
		int i=1;
    	if (StringUtils.isNumber(creType)) {
    		i=Integer.valueOf(creType).intValue()-1;
		}
    	et_userIdType.setText(creTypes[i]);
		final String transactionId = StringUtils.getTransCode();
		final String processCode = ProCode.PUBKEY.Code();
		String processData = null;
		try {
			processData =  outKeyData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		processData = StringUtils.bytesToHexString(processData.getBytes());
	    JSONObject requestPubKey = new JSONObject();
		try {
			requestPubKey.put("AppID", appId);
			requestPubKey.put("TransactionID", transactionId);
			requestPubKey.put("ProcessCode", processCode);
			requestPubKey.put("ProcessData", processData);
			requestPubKey.put("ExtendData", "");
		} catch (Exception e1) {
		}

		final String request = requestPubKey.toString();
		// Keeps the soft keyboard closed when the screen opens.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		tv_card_num.setText(userInfo.get("IDValue"));
		tv_card_num.setTextColor(Color.WHITE);
		tv_name.setText(userInfo.get("Name"));
		reqProvisionButton = (Button)findViewById(R.id.btnshenqing);
		// Taps less than 500 ms after the previous tap are ignored but still move lastTime.
		// Example: taps at 1000, 1300 and 1700 ms: the first runs; 1300 is 300 ms after it and
		// 1700 is 400 ms after 1300, so both are ignored.
		reqProvisionButton.setOnClickListener(new OnClickListener() {
			long lastTime = 0;
			long currentTime=0;
			@Override
			public void onClick(View v) {
				currentTime=System.currentTimeMillis();
				if(currentTime - lastTime < 500){   
		            lastTime = currentTime;            
		        }else{
		        	lastTime = currentTime;  
		        	// Copies the raw field text first; the checks below overwrite these values
		        	// when they pass.
		        	getSendData();
		        	dialog=ViewUtils.showProcessDlg(DeleteProvisionActivity.this);
					// Without account information no delete can be built, so the user is offered
					// the card info retry through cardHandler.
					if (mainAccountType==null|| "".equals(mainAccountType)|| mainAccount==null|| "".equals(mainAccount)) {
						ViewUtils.dimissDlg(dialog);
						dialog=null;
						ViewUtils.showDialog(cardHandler, DeleteProvisionActivity.this, "提示信息", "获取卡信息失败。");
					}else if (balance==null|| "".equals(balance)) {
						ViewUtils.dimissDlg(dialog);
						dialog=null;
						ViewUtils.showDialog(DeleteProvisionActivity.this, "提示信息", "获取余额失败。");
						Message bMsg=CardBanlanceHandler.obtainMessage();
						bMsg.what=1;
						CardBanlanceHandler.sendMessage(bMsg);
					}else {
						double dicMoney =0;
						// The balance string is parsed as a double; a non-numeric balance throws
						// NumberFormatException here.
						if (balance!=null&& !"".equalsIgnoreCase(balance)) {
							 dicMoney = Double.parseDouble(balance);
						}
						// Types 0 and 2 need a six-digit PIN, type 1 needs expiry date and CVV2;
						// any other value skips the input checks.
						switch (accountType) {
						case 0://借记
							if (!checkPWD()) {
								ViewUtils.dimissDlg(dialog);
								dialog=null;
								return;
							}
							break;
						case 1://贷记
							if (!CheckDateAndCVV2()) {
								ViewUtils.dimissDlg(dialog);
								dialog=null;
								return;
							}
							break;
						case 2://存贷合一
							if (!checkPWD()) {
								ViewUtils.dimissDlg(dialog);
								dialog=null;
								return;
							}
							break;
						}
						// Examples: balance "1.50" gives 1.5 > 1 and deletion is refused; "0.80"
						// asks for confirmation, with switchHandler handed to the confirm dialog;
						// "0.00" sends message 1 to switchHandler at once.
						if (dicMoney>MaxMoney) {
							DeleteProvisionActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ViewUtils.dimissDlg(dialog);
									dialog=null;
									ViewUtils.showDialog(DeleteProvisionActivity.this, "提示信息", "您的卡内余额为"+balance+"元，请消费后再删除。");
								}
							});
						}else if (dicMoney >0) {
							DeleteProvisionActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ViewUtils.dimissDlg(dialog);
									dialog=null;
									ViewUtils.showDelDialog(DeleteProvisionActivity.this, "提示信息", "您的卡内余额为"+balance+"元，删除后将无法恢复，确认删除？", switchHandler);
								}
							});
						}else {
							ViewUtils.dimissDlg(dialog);
							dialog=null;
							Message nMsg=switchHandler.obtainMessage();
							nMsg.what=1;
							switchHandler.sendMessage(nMsg);
						}
					}
		        }
			}
		});
		return;
	}
	

	/**
	 * Checks the expiry and CVV2 fields in order, shows a Toast and returns false at the first
	 * failure, and stores each value only once it has passed.
	 */
	protected boolean CheckDateAndCVV2() {
		String date = et_valid.getText().toString().trim();
		String cvv2 = et_cvn2.getText().toString().trim();
		if (date==null||"".equals(date)) {
			Toast.makeText(this.getApplicationContext(), "有效期不能为空", toasTime).show();
			return false;
		}
		for (int i = 0; i < date.length(); i++) {
			char result = date.charAt(i);
			boolean isDigit = Character.isDigit(result);
			if (!isDigit) {
				Toast.makeText(this.getApplicationContext(), "有效期必须全为数字", toasTime).show();
				return false;
			}
		}
		// The digit loop runs first, so an entry like "12a" reports non-digits before its length
		// is checked.
		if (date.length()!=4) {
			Toast.makeText(this.getApplicationContext(), "有效期长度为4位", toasTime).show();
			return false;
		}
		// Swaps the two halves before StringUtils.isRDate sees it: "0827" becomes "2708".
		// expeiryDate holds the swapped form even if the CVV2 check then fails.
		date=(date.substring(2,4)).concat(date.substring(0,2));
    	boolean RDate=StringUtils.isRDate(date);
    	if (!RDate) {
    		Toast.makeText(this.getApplicationContext(), "有效期不合法", Toast. LENGTH_SHORT).show();
			return false;
		}
    	 expeiryDate=date;
    	if (cvv2==null||"".equals(cvv2)) {
			Toast.makeText(this.getApplicationContext(), "CVV2不能为空", toasTime).show();
			return false;
		}
		for (int i = 0; i < cvv2.length(); i++) {
			char result = cvv2.charAt(i);
			boolean isDigit = Character.isDigit(result);
			if (!isDigit) {
				Toast.makeText(this.getApplicationContext(), "CVV2格式不正确", toasTime).show();
				return false;
			}
		}
		// CVV2 must be exactly three digits; the field's watcher already cuts longer input to
		// three.
		if (cvv2.length()!=3) {
			Toast.makeText(this.getApplicationContext(), "CVV2长度为3位", toasTime).show();
			return false;
		}
		cVN2=cvv2;
		return true;
	}
	/**
	 * 读余额
	 */
	private void getCardBanlance() {
		// Refetches the gateway from the application before the read; runs on a worker thread
		// started by CardBanlanceHandler.
		spGw = wapp.getNetworkManager().getSpAppGateWay();
		final Map<String, Object> env = new HashMap<String, Object>();
        env.put("appInstance", wapp);
        // PaymentICAction gets the application through the "appInstance" entry of this map; the
        // transaction built on it is what LoadMoneyUtils reads the balance with.
        PaymentICAction icAction = new PaymentICAction(env);
        //获得交易对象
        PaymentTransaction transaction = new PaymentTransaction(icAction);
		 channel=null;
		try {
			// The balance is read only if a channel to this AID opens. If none opens, balance
			// keeps its earlier value, which is empty on the first read.
			channel = seManager.openSEChannel(aid);
			if (channel != null) {
				balance = LoadMoneyUtils.getCardBalance(wapp,transaction);
			}
			if (balance==null) {
				balance="";
			}
		} catch (Exception e) {
			balance="";
			handleException("读取余额失败。");
			e.printStackTrace();
		}finally{
			if (channel!=null) {
				seManager.closeSEChannel();
				 channel=null;
			}
			ViewUtils.dimissDlg(dialog);
			dialog=null;
		}
	
	}
	/**
	 * Same inquiry and parsing as transmit4Card, but on its own thread, with no "querying" label
	 * and no follow-up balance read; cardHandler message 1 starts it.
	 */
	private void transmit4cardInThread() {
		new Thread(new Runnable() {
			JSONObject result;
			JSONObject bigResult=null;
			@Override
			public void run() {
				// Nothing is queried when both the account and its type are already known.
				if (mainAccountType!=null&&!"".equals(mainAccountType)&&mainAccount!=null&&!"".equals(mainAccount)) {
					return;
				}
				String queData=outCardInfo();
				String cardRespose;
				try {
					cardRespose = spGw.transmit(queData);
					ViewUtils.dimissDlg(dialog);
					dialog=null;
				} catch (Exception e2) {
					// A transport failure ends the thread quietly; the label and the account
					// fields keep their earlier values.
					return;
				}
				try {
					bigResult = new JSONObject(cardRespose);
					if (bigResult != null) {
						result = bigResult.getJSONObject("transmitRs");
						if (result != null) {
							String xmldata = result.getString("data");
							XmlPullParserFactory parserFactory;
							parserFactory = XmlPullParserFactory.newInstance();
							XmlPullParser parser = parserFactory.newPullParser();
							// The data field is hex of the XML bytes; they become a String in the
							// platform charset and are fed to the parser as UTF-8.
							byte[] buf = StringUtils.hexStringToBytes(xmldata);
							String xml=new String(buf);
							InputStream in = new ByteArrayInputStream(xml.getBytes("utf-8"));
							parser.setInput(in, "utf-8");
							int eventType = parser.getEventType();
							// Pull loop over every event; only start tags matter. nextText moves
							// the parser to the matching end tag, so next() continues after the
							// element, and if a tag repeats the last value wins.
							while (XmlPullParser.END_DOCUMENT != eventType) {
								String nodeName = parser.getName();
								switch (eventType) {
								case XmlPullParser.START_TAG:
									if ("MAINACCOUNT".equalsIgnoreCase(nodeName)) {
										mainAccount= parser.nextText();
										if (mainAccount==null) {
											mainAccount="";
										}
									}
									if ("MAINACCOUNTTYPE".equalsIgnoreCase(nodeName)) {
										mainAccountType= parser.nextText();
										if (mainAccountType==null) {
											mainAccountType="";
										}else {
											DeleteProvisionActivity.this.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													// freshView sets accountType and changes which
													// inputs show, so it is posted to the UI thread.
													freshView(mainAccountType);
												}
											});
										}
									}
									break;
								}
								eventType = parser.next();
							}
							
							ViewUtils.dimissDlg(dialog);
							dialog=null;
							
							DeleteProvisionActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									tv_bindMainAccount.setText(StringUtils.maskBankNo(mainAccount));
									// The code picks the spinner entry by position: "1" selects
									// index 1. A code outside dataMATypes leaves the selection
									// alone.
									int i=dataMATypes.indexOf(mainAccountType);
									if (i!=-1) {
										sp_bindMAType.setSelection(i, true);
									}
								}
							});
						}else {
							tv_bindMainAccount.setText("--");
						}
					}
				} catch (Exception e) {
					DeleteProvisionActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							tv_bindMainAccount.setText("--");
						}
					});
				} 
			}
		}).start();
	}
	/**
	 * 查询卡内主账户信息
	 */ 
	private void transmit4Card() {
		// The label is set before the early return, so it reads "querying" even when nothing is
		// sent. This method runs on the caller's worker thread, and on failure it leaves the
		// account fields empty for the caller's check.
		DeleteProvisionActivity.this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				tv_bindMainAccount.setText("正在查询...");
			}
		});
		if (mainAccountType!=null&&!"".equals(mainAccountType)&&mainAccount!=null&&!"".equals(mainAccount)) {
			return;
		}
		String queData=outCardInfo();
		String cardRespose;
		try {
			cardRespose = spGw.transmit(queData);
			ViewUtils.dimissDlg(dialog);
			dialog=null;
		} catch (Exception e2) {
			// On a transport failure the dialog is left open; the caller sees the empty fields,
			// then dismisses it and offers a retry.
			return;
		}
		try {
			JSONObject bigResult = new JSONObject(cardRespose);
			if (bigResult != null) {
				JSONObject result = bigResult.getJSONObject("transmitRs");
				if (result != null) {
					String xmldata = result.getString("data");
					XmlPullParserFactory parserFactory;
					parserFactory = XmlPullParserFactory.newInstance();
					XmlPullParser parser = parserFactory.newPullParser();
					byte[] buf = StringUtils.hexStringToBytes(xmldata);
					String xml=new String(buf);
					InputStream in = new ByteArrayInputStream(xml.getBytes("utf-8"));
					parser.setInput(in, "utf-8");
					int eventType = parser.getEventType();
					// Same pull loop as transmit4cardInThread: MAINACCOUNT and MAINACCOUNTTYPE
					// text is captured, with null turned into an empty string.
					while (XmlPullParser.END_DOCUMENT != eventType) {
						String nodeName = parser.getName();
						switch (eventType) {
						case XmlPullParser.START_TAG:
							if ("MAINACCOUNT".equalsIgnoreCase(nodeName)) {
								mainAccount= parser.nextText();
								if (mainAccount==null) {
									mainAccount="";
								}
							}
							if ("MAINACCOUNTTYPE".equalsIgnoreCase(nodeName)) {
								mainAccountType= parser.nextText();
								if (mainAccountType==null) {
									mainAccountType="";
								}else {
									DeleteProvisionActivity.this.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											freshView(mainAccountType);
										}
									});
								}
							}
							break;
						}
						eventType = parser.next();
					}
					
					DeleteProvisionActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ViewUtils.dimissDlg(dialog);
							dialog=null;
						}
					});
					
					
					DeleteProvisionActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// StringUtils.maskBankNo formats the account for display; the full
							// number stays in mainAccount for the delete request.
							tv_bindMainAccount.setText(StringUtils.maskBankNo(mainAccount));
							int i=dataMATypes.indexOf(mainAccountType);
							if (i!=-1) {
								sp_bindMAType.setSelection(i, true);
							}
						}
						// Keeps the first and last four characters and fills the middle with one
						// more asterisk than it replaces: a 16-character input gives 4 + 9
						// asterisks + 4. Returns null for null or for input of eight characters or
						// fewer.
						String parseMainAccount(String ori){
							String parsString=null;
							String x="*";
							if (ori!=null) {
								int len=ori.length();
								if (len>8) {
									String before=ori.substring(0, 4);
									String after=ori.substring(len-4);
									int num=len-8;
									for (int i = 0; i <num; i++) {
										x=x.concat("*");
									}
									parsString=before.concat(x).concat(after);
								}
							}
							return parsString;
						}
					});
				}else {
					tv_bindMainAccount.setText("--");
				}
			}
		} catch (Exception e) {
			DeleteProvisionActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tv_bindMainAccount.setText("--");
				}
			});
		} 
	}
	/**
	 * 拼接获取密钥xml文本
	 */
	private String outKeyData() throws XmlPullParserException, IOException, Exception {
		// Builds a USER_AUC_REQ document with DEAL_TYPE "3" (Integer.toHexString(3)). It is
		// hex-encoded and wrapped in the gateway's JSON envelope with the PUBKEY process code and
		// a new transaction id, so the result can go straight to spGw.transmit, as getKey sends
		// it.
		XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();
    	StringWriter sw = new StringWriter();
    	serializer.setOutput(sw);    //输出到处定位
    	serializer.startDocument("utf-8",true);
    	serializer.startTag(null, "USER_AUC_REQ_ROOT");
    	serializer.startTag(null, "USER_AUC_REQ");
    	SerializerUtils.setItem(serializer, null, "DEAL_TYPE", Integer.toHexString(3));
    	serializer.endTag(null, "USER_AUC_REQ");
    	serializer.endTag(null, "USER_AUC_REQ_ROOT");
    	serializer.endDocument();
    	String processData = sw.toString();
    	processData = StringUtils.bytesToHexString(processData.getBytes());  
    	final String transactionId = StringUtils.getTransCode();
		final String processCode = ProCode.PUBKEY.Code();
    	JSONObject requestPubKey = new JSONObject();
		requestPubKey.put("AppID", appId);
		requestPubKey.put("TransactionID", transactionId);
		requestPubKey.put("ProcessCode", processCode);
		requestPubKey.put("ProcessData", processData);
		requestPubKey.put("ExtendData", "");
		String request = requestPubKey.toString();
		return request;
	}	
	/**
	 * Takes the delete outcome from transmit4del: what 1 means status "00000000", what 2 any other
	 * status, and obj is the transmitRs JSON. It is created during construction on the main
	 * thread, so it runs on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ViewUtils.dimissDlg(dialog);
			dialog=null;
			switch(msg.what){
			case 1://删除成功
				pb.setVisibility(View.INVISIBLE);
				String res=null;
				try {
					// A reply without a "result" field leaves res null, and null is passed on to
					// reResult.
					res = ((JSONObject)msg.obj).getString("result");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				reResult(1,res);//走退出流程
				break;
			case 2:
				pb.setVisibility(View.INVISIBLE);
				String res_f = null;
				try {
					res_f = ((JSONObject)msg.obj).getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				reResult(2,res_f);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * For flag 1, a result of "02" counts as failure: the activity finishes only if the failure
	 * dialog reports it was closed; any other result shows success. Both set RESULT_OK with the
	 * result extra. For flag 2, the server's DESC text, if not blank, becomes the message and DESC
	 * is then cleared; no activity result is set.
	 */
	protected void reResult(int flag,String res) {
		if (flag==1) {
			Intent data = new Intent();
			data.putExtra("result", res);
			if("02".equals(res))
			{
				boolean isClose=ViewUtils.showProFailDialog(this, "删除请求失败", "删除电子现金卡失败,请重新操作");
				setResult(RESULT_OK, data);
				if (isClose) {
					finish();
				}
			}else {
				setResult(RESULT_OK, data);
				ViewUtils.showProFailDialog4Finish(this, "删除成功", "删除电子现金卡成功。");
			}
		}else {
			String msg="删除电子现金卡失败";
			if (DESC!=null&&!"".equals(DESC.trim())) {
				msg=DESC+"。";
			}
			DESC="";
			ViewUtils.showProFailDialog(this, "删除电子现金卡失败。", msg);
			Intent data = new Intent();
			data.putExtra("result", res);
		}
	}
	/**
	 * Only the length is checked here; the field's key listener already limits input to digits and
	 * its watcher to six characters.
	 */
	private boolean checkPWD() {
		String lpwd=et_pwd.getText().toString();
		if (lpwd==null||"".equals(lpwd)) {
			Toast.makeText(this.getApplicationContext(), "密码不能为空", toasTime).show();
			return false;
		}
		if (lpwd.length()!=pwdLen) {
			Toast.makeText(this.getApplicationContext(), "密码长度为"+pwdLen+"位", Toast. LENGTH_SHORT).show();
			return false;
		}
		password=lpwd;
		return true;
	}
	/**
	 * Binds the views, limits what each input accepts, and wires the spinners. The expiry and CVV2
	 * inputs start hidden until freshView or the type spinner shows them.
	 */
	private void initView() {
		et_userIdType=(EditText) findViewById(R.id.et_userIdType);
		iv_return=(ImageView) findViewById(R.id.iv_return);
		iv_return.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		pb = (ProgressBar)findViewById(R.id.pb);
		ll_choiceCardType=(LinearLayout) findViewById(R.id.ll_choiceCardType);
		ll_MAtype=(LinearLayout) findViewById(R.id.ll_MAtype);
		tv_card_num=(TextView) findViewById(R.id.tv_card_num);
		tv_cvn2=(TextView) findViewById(R.id.tv_cvn2);
		tv_bindMA=(TextView) findViewById(R.id.tv_bindMA);
		tv_bindMAType=(TextView) findViewById(R.id.tv_bindMAType);
		tv_valid=(TextView) findViewById(R.id.tv_valid);
		tv_dznumber=(TextView) findViewById(R.id.tv_dznumber);
		et_valid=(EditText) findViewById(R.id.et_valid);
		et_cvn2=(EditText) findViewById(R.id.et_cvn2);
		tv_bindMainAccount=(TextView) findViewById(R.id.tv_bindMainAccount);
		et_pwd=(EditText) findViewById(R.id.et_pwd);
		tv_name=(TextView) findViewById(R.id.tv_name);
		et_UserId=(EditText) findViewById(R.id.et_UserId);
		
		
		sp_choiceCardType = (Spinner)findViewById(R.id.sp_choiceCardType);//对应Spinner控件
		sp_bindMAType = (Spinner)findViewById(R.id.sp_bindMAType);
		
		
		sp_choiceCreType = (Spinner)findViewById(R.id.sp_choiceCreType);//对应Spinner控件
		ArrayAdapter<String> creAdapter =new ArrayAdapter<String>(DeleteProvisionActivity.this ,R.layout.sp_11001000_sp_tv, creTypes);
		sp_choiceCreType.setAdapter(creAdapter);
		creAdapter.setDropDownViewResource(R.layout.sp_11002001_bc_spinner_item);
		sp_choiceCreType.setOnItemSelectedListener(new OnItemSelectedListener() {// 选择监听
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				TextView tv = (TextView)view;
				tv.setPadding(25, 0, 0, 0);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// DialerKeyListener limits the ID field to dialer characters.
		et_UserId.setKeyListener(DialerKeyListener.getInstance());
		// On losing focus a non-empty entry replaces UserId, which is sent as USERID. An empty
		// entry keeps the previous value.
		et_UserId.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String number = et_UserId.getText().toString();
				if(!hasFocus){    
					if (number==null||"".equals(number)) {
						et_UserId.setText("");
					}else {
						UserId=number;
					}
				}
			}
		});
		// Only the ten digits are accepted, and the phone keypad is requested.
		et_cvn2.setKeyListener(new NumberKeyListener() {
			@Override
			public int getInputType() {
				return android.text.InputType.TYPE_CLASS_PHONE;
			}
			@Override
			protected char[] getAcceptedChars() {
				char[] c = {'1','2','3','4','5','6','7','8','9','0'};
				return c;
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
				// Input longer than three characters is cut to three with the cursor at the end;
				// the setText call fires this watcher again, but the shorter text stops it there.
				String str = s.toString().trim();
				if (str!=null&&str.length()>3) {
					et_cvn2.setText(str.substring(0, 3));
					et_cvn2.setSelection(3);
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
				char[] c = {'1','2','3','4','5','6','7','8','9','0',};
				return c;
			}
		});
		et_pwd.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					TextView tv = (TextView) v;
					String text = tv.getText().toString().trim();
					// Leaving the PIN field with one to five digits clears it, so only an empty or
					// complete six-digit entry stays.
					if (text!=null&&text.length()!=0&&text.length()!=6) {
						EditText et = (EditText) v;
						et.setText("");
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
				String str = s.toString().trim();
				// Cuts the PIN to six characters, the same length checkPWD requires.
				if (str!=null&&str.length()>6) {
					et_pwd.setText(str.substring(0, 6));
					et_pwd.setSelection(6);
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
				String str = s.toString().trim();
				// Cuts the expiry to four characters, the length CheckDateAndCVV2 requires.
				if (str!=null&&str.length()>4) {
					et_valid.setText(str.substring(0, 4));
					et_valid.setSelection(4);
				}
			}
		});
		
		ViewUtils.gone(tv_valid);
		ViewUtils.gone(et_valid);
		ViewUtils.gone(tv_cvn2);
		ViewUtils.gone(et_cvn2);
		
        MATypes=new ArrayList<String>() ;
        dataMATypes=new ArrayList<String>();
        
        Log.e("tester",""+sp_bindMAType);
		adapterCard =new ArrayAdapter<String>(this, R.layout.sp_11001000_sp_tv, cardTypes);
		adapterCard.setDropDownViewResource(R.layout.sp_11002001_bc_spinner_item);//为适配器设置下拉列表下拉时的菜单样式。
		sp_choiceCardType.setAdapter(adapterCard);
		
		// MATypes is rebuilt here, replacing the list made above, before adapterMA is created from
		// it.
		MATypes=new ArrayList<String>() ;
		MATypes.add(MATypesStrings[0]);
		MATypes.add(MATypesStrings[1]);
		MATypes.add(MATypesStrings[2]);
		
		// Codes in the same order as the labels; these are the values the gateway sends as
		// MAINACCOUNTTYPE and the delete request sends back.
		dataMATypes.add("0");
		dataMATypes.add("1");
		dataMATypes.add("2");
		
		// adapterMA is assigned below; this listener relies on that happening before any selection
		// is delivered. Entry 0 only relabels; any other entry hides expiry and CVV2 and shows the
		// PIN field.
		sp_choiceCardType.setOnItemSelectedListener(new OnItemSelectedListener() {
			// 选择监听
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String text = cardTypes[position];
				TextView tv = (TextView)view;
				tv.setTextColor(Color.WHITE);
				tv_bindMainAccount.setHint("正在查询...");
				tv.setPadding(25, 0, 0, 0);
				tv.setText(text);
				if (cardTypes[0].equals(text)) {
					tv_bindMA.setText("绑定主账号");
					adapterMA.notifyDataSetChanged();
				}else {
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
		adapterMA =new ArrayAdapter<String>(this, R.layout.sp_11001000_sp_tv, MATypes);
		adapterMA.setDropDownViewResource(R.layout.sp_11002001_bc_spinner_item);//为适配器设置下拉列表下拉时的菜单样式。
		sp_bindMAType.setAdapter(adapterMA);
		// Sets mainAccountType to the code at the chosen position and shows the inputs that type
		// needs. The view can be null, hence the check before styling it.
		sp_bindMAType.setOnItemSelectedListener(new OnItemSelectedListener() {// 选择监听
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String type = MATypes.get(position);
				mainAccountType=dataMATypes.get(position);
				TextView tv = (TextView)view;
				if (tv!=null) {
					tv.setTextColor(Color.WHITE);
					tv.setPadding(25, 0, 0, 0);
					tv.setText(type);
				}
				if (MATypesStrings[0].equals(type)) {
					ViewUtils.gone(tv_valid);
					ViewUtils.gone(et_valid);
					ViewUtils.gone(tv_cvn2);
					ViewUtils.gone(et_cvn2);
					ViewUtils.visible(et_pwd);
				}else if (MATypesStrings[1].equals(type)) {
					ViewUtils.gone(et_pwd);
					ViewUtils.visible(tv_valid);
					ViewUtils.visible(et_valid);
					ViewUtils.visible(tv_cvn2);
					ViewUtils.visible(et_cvn2);
				}else if (MATypesStrings[2].equals(type)) {
					ViewUtils.gone(tv_valid);
					ViewUtils.gone(et_valid);
					ViewUtils.gone(tv_cvn2);
					ViewUtils.gone(et_cvn2);
					ViewUtils.visible(et_pwd);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				View selectedView = parent.getChildAt(0);
			}
		});
	}
	/**
	 * 拼接卡信息查询请求
	 */
	protected String outCardInfo() {
	    	// If building the XML fails, queData stays empty but the JSON envelope is still built
	    	// and returned.
	    	String queData="";
	    	try {
	    		XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();
		    	StringWriter sw = new StringWriter();
		    	serializer.setOutput(sw);    //输出到处定位
		    	serializer.startDocument("utf-8",true);
		    	serializer.startTag(null, "USER_QUE_REQ_ROOT");
		    	serializer.startTag(null, "USER_QUE_REQ");
		    	// The inquiry identifies the card by SIM ICCID, upper-case AID hex and the card
		    	// number read in onCreate; APPACCOUNT is always "00".
		    	SerializerUtils.setItem(serializer, null, "ICCID", ICCID);
		    	SerializerUtils.setItem(serializer, null, "AID", StringUtils.bytesToHexString(aid).toUpperCase());
		    	SerializerUtils.setItem(serializer, null, "ICCOUNTNO", icCardNumber);
		    	SerializerUtils.setItem(serializer, null, "APPACCOUNT", "00");
		    	serializer.endTag(null, "USER_QUE_REQ");
		    	serializer.endTag(null, "USER_QUE_REQ_ROOT");
		    	serializer.endDocument();
		    		queData = sw.toString();
		    	queData = StringUtils.bytesToHexString(queData.getBytes());
	    	} catch (Exception e) {
	    			e.printStackTrace();
	    		}
	    	JSONObject requestHolder = new JSONObject();
	        String apTransactionId = StringUtils.getTransCode();
	        try {
				requestHolder.put("AppID", appId);
				requestHolder.put("TransactionID", apTransactionId);
				requestHolder.put("ProcessCode", ProCode.INQUIRY.Code());
				requestHolder.put("ProcessData", queData);
				requestHolder.put("ExtendData", "");
			} catch (Exception e) {
			}
	        String apRequest = requestHolder.toString();
		return apRequest;
	}
	private void setHandler() {
		// Message 1 comes from the confirm dialog or from the zero-balance path. Account type 1
		// skips the key fetch (keyHandler 0); the others fetch a public key first (keyHandler 1).
		switchHandler=new Handler(){
			@Override
        	public void handleMessage(Message msg) {
        		int key = msg.what;
        		switch (key) {
				case 1://启动获取key
					dialog=ViewUtils.showProcessDlg(DeleteProvisionActivity.this);
					if (accountType!=1) {//借记或者存贷合一
						Message nMsg=keyHandler.obtainMessage();
						nMsg.what=1;
						keyHandler.sendMessage(nMsg);	
					}else {
						Message nMsg=keyHandler.obtainMessage();
						nMsg.what=0;
						keyHandler.sendMessage(nMsg);	
					}
					break;
				}
        	}
		};
		keyHandler=new Handler(){
			@Override
        	public void handleMessage(Message msg) {
        		int key = msg.what;
        		switch (key) {
				case 1://启动获取key
					try {
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									// Reset so a key from an earlier attempt is never reused; it
									// stays null if the fetch or the parse finds no RSA element.
									lastPubKey=null;
									String jsonData =   outKeyData();
									getKey(jsonData);
								} catch (Exception e) {
									handleException("删除失败。");
									e.printStackTrace();
									return;
								}
								if (lastPubKey==null) {
									handleException("删除失败。");
								}else {
									// obj true tells transmit4del to encrypt the PIN with
									// lastPubKey and send it.
									Message nMsg=delHandler.obtainMessage();
										nMsg.what=1;
										nMsg.obj=true;
									delHandler.sendMessage(nMsg);	
								}
							}
						}).start();
					} catch (Exception e) {
						handleException("删除失败。");
						e.printStackTrace();
					}
					break;
				case 0:
					// No key is needed for account type 1; obj false makes outDelData leave out
					// the PIN.
					lastPubKey="";
					Message nMsg=delHandler.obtainMessage();
					nMsg.what=1;
					nMsg.obj=false;
					delHandler.sendMessage(nMsg);
					break;
				}
        	}
		};
		delHandler=new Handler(){
			@Override
        	public void handleMessage(Message msg) {
				final int key = msg.what;
				// Every sender sets obj to a Boolean; a message without it would fail here on
				// unboxing.
				final boolean needPubKey=(Boolean)msg.obj;
        		switch (key) {
				case 1://转发删除请求
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The network call runs off the UI thread; the result comes back
							// through handler.
							transmit4del(needPubKey);
							
						}
					}).start();
					break;
				}
        	}
		};
		cardHandler=new Handler(){
			@Override
        	public void handleMessage(Message msg) {
        		int key = msg.what;
        		switch (key) {
				// Repeats onCreate's sequence, card info and then balance, showing a dialog first
				// if none is up. The new thread does not read the card number again.
				case 0:
					if (dialog==null) {
						DeleteProvisionActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dialog=ViewUtils.showProcessDlg(DeleteProvisionActivity.this);
							}
						});
					}
					new Thread(new Runnable() {
						@Override
						public void run() {
							transmit4Card();
							if (mainAccountType==null|| "".equals(mainAccountType)|| mainAccount==null|| "".equals(mainAccount)) {
								ViewUtils.dimissDlg(dialog);
								dialog=null;
								DeleteProvisionActivity.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										tv_bindMainAccount.setText("--");
										ViewUtils.showDialog4Card(cardHandler, DeleteProvisionActivity.this, "", "获取卡信息失败。");
									}
								});
							}else{
								Message nMsg=CardBanlanceHandler.obtainMessage();
								nMsg.what=1;
								CardBanlanceHandler.sendMessage(nMsg);
							}
						}
					}).start();
					break;
				case 1:
					// Queries the account on its own thread without the follow-up balance read.
					transmit4cardInThread();
					break;
				}
        	}
		};
		CardBanlanceHandler=new Handler(){
			@Override
        	public void handleMessage(Message msg) {
        		int key = msg.what;
        		switch (key) {
				case 1:
					// A dialog already up is reused, so a second one is not stacked over it.
					if (dialog==null) {
						dialog=ViewUtils.showProcessDlg(DeleteProvisionActivity.this);
					}
					new Thread(new Runnable() {
						@Override
						public void run() {
							getCardBanlance();
						}
					}).start();
					break;
				}
        	}
		};
	}
	
	/**
	 * Transport errors and parse errors reach the caller, which reports failure.
	 */
	private void getKey(String jsonData ) throws JSONException, XmlPullParserException, UnsupportedEncodingException, IOException, Exception {
		try {
			pubKey = spGw.transmit(jsonData);
		} catch (Exception e1) {
		//网络错误
			throw e1;
		}
		// A reply missing transmitRs or data throws JSONException, which reaches keyHandler's
		// thread and is reported as a failed delete.
		String xmldata = new JSONObject(pubKey).getJSONObject("transmitRs").getString("data");
		XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = parserFactory.newPullParser();
		byte[] buf = StringUtils.hexStringToBytes(xmldata);
		String xml=new String(buf);
		InputStream in = new ByteArrayInputStream(xml.getBytes("utf-8"));
		parser.setInput(in, "utf-8");
		int eventType = parser.getEventType();
		// Stores the text of each RSA element; if none appears, lastPubKey keeps the null set by
		// the caller.
		while (XmlPullParser.END_DOCUMENT != eventType) {
			String nodeName = parser.getName();
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if ("RSA".equalsIgnoreCase(nodeName)) {
					lastPubKey = parser.nextText();
				}
				break;
			}
			eventType = parser.next();
		}
	}
	
	private String  outDelData(Map<String, String> userInfo,boolean needPubKey) throws XmlPullParserException, IOException, Exception{
		String s = null;
		// Returns null when a key is needed but none was fetched.
		if (needPubKey&&lastPubKey==null) {
			return null;
		}
		if (needPubKey) {
			// password is overwritten with its ciphertext. The button path reads it again from
			// et_pwd before each attempt, so a retry encrypts the plain PIN again.
			password=RSAHelper.encryptPin(password, lastPubKey);
		}
		//交易请求明文数据
        XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();
    	StringWriter sw = new StringWriter();
    	serializer.setOutput(sw);    //输出到处定位
    	serializer.startDocument("utf-8",true);
    	serializer.startTag(null, "USER_DEL_REQ_ROOT");
    	serializer.startTag(null, "USER_DEL_REQ");
    	SerializerUtils.setItem(serializer, null, "ICCOUNTNO", icCardNumber);
    	SerializerUtils.setItem(serializer, null, "APPACCOUNT", "00");
    	SerializerUtils.setItem(serializer, null, "MAINACCOUNTTYPE", mainAccountType);
    	SerializerUtils.setItem(serializer, null, "MAINACCOUNT", mainAccount);
    	// PASSWORD is sent only when a key was used; EXPEIRYDATE and CVN2 are always sent, and are
    	// empty unless entered.
    	if (needPubKey) {
    		SerializerUtils.setItem(serializer, null, "PASSWORD", password);
		}
    	SerializerUtils.setItem(serializer, null, "EXPEIRYDATE", expeiryDate);
    	SerializerUtils.setItem(serializer, null, "CVN2", cVN2);
    	SerializerUtils.setItem(serializer, null, "AREAFLAG", "01");
    	SerializerUtils.setItem(serializer, null, "USERNAME", userInfo.get("Name"));
    	StringUtils.bytesToHexString(userInfo.get("Name").getBytes());
    	SerializerUtils.setItem(serializer, null, "USERIDTYPE", userInfo.get("IDType"));
    	// USERID comes from the edited field, while USERIDTYPE and USERNAME come from the stored
    	// user info.
    	SerializerUtils.setItem(serializer, null, "USERID", UserId);
    	SerializerUtils.setItem(serializer, null, "CARDTYPE", CARDTYPE);
    	// The balance goes out as the same string that was read from the card.
    	SerializerUtils.setItem(serializer, null, "ACCBALANCE", balance);
    	serializer.endTag(null, "USER_DEL_REQ");
    	serializer.endTag(null, "USER_DEL_REQ_ROOT");
    	serializer.endDocument();
    	String processData = sw.toString();
    	s = StringUtils.bytesToHexString(processData.getBytes());  
		return s;
	}
	/**
	 * 发送删除请求
	 */
	private void transmit4del(boolean needPubKey) {
		// User info is looked up again by the static ICCID because this runs on delHandler's
		// worker thread.
		WApplication app = (WApplication) this.getApplication();
		WalletManager walletManager = app.getWalletManager();
		Map<String, String> userInfo = walletManager.getUserBasicInfo(DeleteProvisionActivity.ICCID);
		String processData=null;
		try {
			processData=outDelData(userInfo,needPubKey);
		} catch (Exception e1) {
			handleException("删除失败。");
			e1.printStackTrace();
			return;
		}
		String processCode = ProCode.DEL.Code();
		JSONObject requestHolder = new JSONObject();
        String apTransactionId = StringUtils.getTransCode();
        try {
			requestHolder.put("AppID", appId);
			requestHolder.put("TransactionID", apTransactionId);
			requestHolder.put("ProcessCode", processCode);
			requestHolder.put("ProcessData", processData);
			requestHolder.put("ExtendData", "");
		} catch (Exception e) {
			handleException("删除失败。");
			ViewUtils.dimissDlg(dialog);
			dialog=null;
			return;
		}
        String apRequest = requestHolder.toString();
		try {
			// Any transport failure is shown as a network timeout and ends the attempt without a
			// message to handler.
			respose = spGw.transmit(apRequest);
			ViewUtils.dimissDlg(dialog);
			dialog=null;
		} catch (Exception e) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ViewUtils.dimissDlg(dialog);
					dialog=null;
					ViewUtils.showTimeOutDialog(DeleteProvisionActivity.this, "网络超时", "网络超时，请重试。")	;
				}
			});
			return;
		}
		Message msg = handler.obtainMessage();
		JSONObject result ;
		String reFlag;
		try {
			JSONObject bigResult = new JSONObject(respose);
			respose = null;
			if (bigResult != null) {
				result = bigResult.getJSONObject("transmitRs");
				if (result != null) {
					try {
				    	// desc is hex whose decoded bytes are themselves a hex string. That second
				    	// layer is decoded and read with Java's "unicode" charset (UTF-16, order
				    	// taken from a byte-order mark, big-endian without one).
				    	byte[] bs = StringUtils.hexStringToBytes(result.getString("desc"));
				    	String innerHex=new String(bs);
				    	System.out.println(innerHex);
				    	byte[] bss = StringUtils.hexStringToBytes(innerHex);
				    	DESC = new String(bss,"unicode");
					} catch (UnsupportedEncodingException e) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ViewUtils.dimissDlg(dialog);
								dialog=null;
								ViewUtils.showTimeOutDialog(DeleteProvisionActivity.this, "网络超时", "网络超时，请重试。")	;
							}
						});
						e.printStackTrace();
						return;
					}
					reFlag = result.getString("status");
				}else {
					return;
				}
			}else {
				return;
			}
		} catch (JSONException e) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ViewUtils.dimissDlg(dialog);
					dialog=null;
					ViewUtils.showTimeOutDialog(DeleteProvisionActivity.this, "网络超时", "网络超时，请重试。")	;
				}
			});
			e.printStackTrace();
			return;
		}
		
		// Only the exact status "00000000" counts as success.
		if ("00000000".equals(reFlag)){
			msg.what = 1;
		}else {
			msg.what = 2;
		}
		ViewUtils.dimissDlg(dialog);
		dialog=null;
		msg.obj =result;
		handler.sendMessage(msg);
	}
	/**
	 * Posts to the UI thread, so worker threads can report errors through it; any open progress
	 * dialog is dismissed first.
	 */
	private void handleException(String msg) {
		handleException("提示信息", msg);
	}
	private void handleException(final String title,final String msg) {
		DeleteProvisionActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ViewUtils.dimissDlg(dialog);
				dialog=null;
				ViewUtils.showDialog(DeleteProvisionActivity.this, title, msg);
			}
		});
	}
	/**
	 * Copies the raw field text for the request; the validation methods replace these values once
	 * their checks pass.
	 */
	void getSendData() {
		password=et_pwd.getText().toString();
		if (password==null) {
			password="";
		}
    	cVN2=et_cvn2.getText().toString();
    	expeiryDate=et_valid.getText().toString();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a channel that is still open when the activity is destroyed.
		if (channel!=null) {
			seManager.closeSEChannel();
			 channel=null;
		}
	}

	/**
	 * Hides every spinner and the card-type and account-type rows; the screen is driven by
	 * freshView instead.
	 */
	void hideSpinner(){
		ViewUtils.goneView(sp_bindMAType);
		ViewUtils.goneView(sp_choiceCardType);
		ViewUtils.goneView(sp_choiceCreType);
		ViewUtils.goneView(ll_choiceCardType);
		ViewUtils.goneView(ll_MAtype);
	}
	/**
	 * Maps the gateway's account type code to accountType and to the inputs it needs: "1" shows
	 * CVV2 and expiry, "0" and "2" show the PIN. All three are hidden first. An unknown code
	 * leaves accountType as it was and shows none.
	 */
	void freshView(String type){
	    ArrayList<View> list=new ArrayList<View>();
		if ("0".equals(type)) {
			list.add(et_pwd);
			accountType=0;
		}else if ("1".equals(type)) {
			list.add(et_cvn2);
			list.add(et_valid);
			accountType=1;
		}else if ("2".equals(type)) {
			list.add(et_pwd);
			accountType=2;
		}
		clearAllText();
		showView(list);
	}
	/**
	 * Visibility changes are posted to the UI thread; a null list shows nothing.
	 */
	void showView(final List<View> list){
		DeleteProvisionActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int size=0;
				if (list!=null) {
					size=list.size();
				}
				for (int i = 0; i < size; i++) {
					ViewUtils.visible(list.get(i));
				}
			}
		});
	}
	/**
	 * Hides the three input fields; their text is not changed.
	 */
	void clearAllText(){
		ViewUtils.gone(et_cvn2);
		ViewUtils.gone(et_pwd);
		ViewUtils.gone(et_valid);
	}
}
