/*
 * Runs the screen that deletes a payment card application from the SIM's secure element and the
 * server. On creation it reads the card number and balance from the card on background threads and
 * shows them with the user's stored name and ID. A confirmed password then starts a chain of
 * main-looper handlers and worker threads: an annul request, an optional card write with a result
 * notice, and finally a delete request whose server reply picks the closing dialog. The steps
 * share state through instance fields such as globalVal, message, response, apTransactionId and
 * the SE channel flags.
 */
package com.sp_11005000.wallet.client.framework.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.cmbc.passguard.PassGuardEdit;
import cn.sysavex.wallet.client.framework.WApplication;
import cn.sysavex.wallet.client.framework.api.SEManager;
import cn.sysavex.wallet.client.framework.api.WalletManager;
import cn.sysavex.wallet.client.framework.api.http.SpAppGateWay;
import cn.sysavex.wallet.client.framework.util.DeviceInfo;

import com.brarator.reader.action.ICAction;
import com.brarator.reader.action.PaymentICAction;
import com.brarator.reader.exception.ActionException;
import com.brarator.reader.trans.PaymentTransaction;
import com.sp_11005000.wallet.client.framework.util.AnnulCardUtils;
import com.sp_11005000.wallet.client.framework.util.CEBUtils;
import com.sp_11005000.wallet.client.framework.util.HexBinary;
import com.sp_11005000.wallet.client.framework.util.LoadMoneyUtils;
import com.sp_11005000.wallet.client.framework.util.LogUtil;
import com.sp_11005000.wallet.client.framework.util.SerializerUtils;
import com.sp_11005000.wallet.client.framework.util.StringUtils;
import com.sp_11005000.wallet.client.framework.util.Util;
import com.sp_11005000.wallet.client.framework.util.ViewUtils;
import com.sp_11005000.wallet.client.framework.vo.Config;
import com.sp_11005000.wallet.client.framework.vo.ProCode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * 删除配卡
 * 
 */
public class DeleteProvisionActivity extends Activity {

	/**
	 * Title text used by the error dialogs shown in the annul and write-card paths.
	 */
	private static final String Error = "错误";
	private int accountType;
	private Button reqProvisionButton; // 申请配卡
	private TextView tv_dznumber;// 电子现金账号
	private TextView tv_balance;// 余额
	private TextView tv_name;// 姓名
	private TextView tv_userType;// 证件类型
	private TextView tv_userId;// 证件号
	private ImageView iv_return;
	private PassGuardEdit et_pwd;
	String DESC;
	private Dialog dialog;
	boolean goon = true;
	private WApplication wapp;
	private String response;
	/**
	 * Set false when transmit4annul opens a channel and true by closeChannel, so the several error
	 * paths that call closeChannel close the channel once.
	 */
	private boolean isCloseChannel = false;
	private byte[] aid;
	byte[] channel;
	/**
	 * Channel bytes returned by openSEChannel in transmit4annul; they become the AID select bytes
	 * of the transaction.
	 */
	private byte[] cardChannel = null;
	private String balance = "";
	private String mainAccount = "";
	private String UserId = "";
	private String appId;
	private String creType;
	private String name;
	private String pwd;
	private String apTransactionId;
	/**
	 * Built once in onCreate and reused by transmit4annul, writeCard and transmit4WriteCard, so
	 * the same transaction object carries state through the whole annul flow.
	 */
	private PaymentTransaction transaction = null;
	private ICAction icAction = null;
	private String icCardNumber = "";
	private String lastPubKey = "";
	/**
	 * Shared between transmit4annul (user fields), parseAnnulResMessage (arpc, script, write flag)
	 * and writeCard (TCTRADE), then passed to the notify request builder.
	 */
	private Map<String, String> globalVal =new HashMap<String, String>();;
	/**
	 * Error text set by whichever step fails last; the handlers and dialogs read it afterwards.
	 */
	private String message = null;
	/**
	 * Placeholder only; every button click replaces it with a fresh value from getRequestRandom
	 * before it is used as the cipher key and in the annul request.
	 */
	private String randomData = "1111111111111111";
	private ArrayAdapter<String> adapterCard;
	private ArrayAdapter<String> adapterMA;

	private String[] cardTypes = new String[] 
			{"纯电卡","贷记IC卡"};
	private String[] creTypes = new String[] { "15位身份证","18位身份证","驾驶证","军官证","教师证","学生证","营业执照"
			,"护照","武警证身份证","港澳居民来往内地通行证","台湾居民来往大陆通行证",
			"户口簿","其他"};
	/**
	 * Handlers are created in setHandler on the main thread, so their handleMessage methods run on
	 * the UI thread even when messages are sent from worker threads. Being static, each onCreate
	 * replaces them.
	 */
	private static Handler switchHandler;
	/**
	 * Required password length; also the maximum length of the password field.
	 */
	private static final int pwdLen = 6;
	static final int toasTime = 300;
	private static Handler delHandler;
	private static Handler keyHandler;
	private static Handler wCardNotifyHandler;
	static String CARDTYPE = "01";
	static String ICCID;
	/**
	 * Used only as a factor in the button's click interval: 1.00 * 500 gives a 500 ms window.
	 */
	private static final double MaxMoney = 1.00; // 申请代写虚拟卡连续操作时间限制
	SEManager seManager;
	protected String pubKey;
	private SpAppGateWay spGw;
	private static final String TAG = "DeleteProvisionActivity";
	private static Handler cardHandler;
	private static Handler initCardHandler;
	private static Handler CardBanlanceHandler;
	private static Handler annulCardHandler; // 指令交互
	private static Handler annulCardResultHandler; // 结果通知
	
	static {
		System.loadLibrary("PassGuard");
	}

	/**
	 * Order matters here: initView must run before setHandler and the worker thread, because the
	 * handlers and the thread write to the views, and setHandler must run before the thread posts
	 * to CardBanlanceHandler.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sp_11005000_del_activity);
		CEBUtils.calculateScreenSize(DeleteProvisionActivity.this);
		Config.context = getApplicationContext();
		this.initView();
		setHandler();
		wapp = (WApplication) this.getApplication();
		seManager = wapp.getSEManager();

		Intent intent = getIntent();
		appId = intent.getStringExtra("AppID");
		// The AID extra is a hex string; it is kept as bytes for opening the SE channel and
		// converted back to hex when building requests.
		aid = StringUtils.hexStringToBytes(intent.getStringExtra("AID"));

		WApplication app = (WApplication) this.getApplication();
		Config.context = app;
		WalletManager walletManager = app.getWalletManager();
		spGw = app.getNetworkManager().getSpAppGateWay();
		Map<String, Object> env = new HashMap<String, Object>();
		env.put("appInstance", wapp);
		// If the card action cannot be built, an end dialog is shown and onCreate returns before
		// the card number, user info and button listener are set up.
		try {
			icAction = new PaymentICAction(env);
			transaction = new PaymentTransaction(icAction);
		} catch (Exception e2) {
			ViewUtils.dimissDlg(dialog);
			ViewUtils.showEndDialog(DeleteProvisionActivity.this, Error,
					"SIM卡异常，请重试。");
			return;
		}
		// The SIM ICCID is kept in a static field so transmit4del and outCardInfo can read it
		// later.
		DeviceInfo device = new DeviceInfo(DeleteProvisionActivity.this); // 获取ICCID
		String iccID = device.getICCID();
		ICCID = iccID;

		// This progress dialog stays until getCardBanlance finishes and dismisses it in its
		// finally block.
		dialog = ViewUtils.showProcessDlg(DeleteProvisionActivity.this);
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Reads the card number off the UI thread, shows it through runOnUiThread,
					// then asks CardBanlanceHandler to start the balance read, so the balance is
					// read after the number.
					int type = StringUtils.getCardType(aid);
					icCardNumber = seManager.getCardNumber(type,
							StringUtils.bytesToHexString(aid));
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							tv_dznumber.setText(StringUtils
									.parseCardNum(icCardNumber));
						}
					});
					Message nMsg = CardBanlanceHandler.obtainMessage();
					nMsg.what = 1;
					CardBanlanceHandler.sendMessage(nMsg);
				}
			}).start();
		} catch (Exception e2) {
			handleException("获取电子现金号失败。");
		}

		// User name and ID come from the wallet's stored info keyed by ICCID, not from the card.
		Map<String, String> userInfo = walletManager
				.getUserBasicInfo(iccID);
		UserId = userInfo.get("IDValue");
		tv_userId.setText(UserId);
		creType = userInfo.get("IDType");
		if (StringUtils.isNumber(creType)) {
			int i1 = Integer.valueOf(creType) - 1;
		}
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		tv_name.setText(userInfo.get("Name"));
		this.reqProvisionButton = ((Button) this.findViewById(R.id.btnshenqing));

		this.reqProvisionButton.setOnClickListener(new View.OnClickListener() {
			long lastTime = 0;
			long currentTime = 0;

			@Override
			public void onClick(View v) {
				// A new cipher key is made on every click, before the debounce check, so even an
				// ignored click changes it.
				randomData = StringUtils.getRequestRandom(); // 生成PIN密钥
				et_pwd.setCipherKey(randomData);
				currentTime = System.currentTimeMillis();
				// Clicks within 500 ms of the previous click are ignored, and lastTime still moves
				// forward; for example clicks at 1000, 1300 and 1700 ms after a processed click at
				// 500 ms are all ignored because each gap is under 500 ms.
				if ((currentTime - lastTime) < DeleteProvisionActivity.MaxMoney * 500) {
					lastTime = currentTime;
				} else {
					lastTime = currentTime;
					boolean pwd = checkPWD();
					// getSendData runs before the balance check so mainAccount and name hold the
					// displayed values when transmit4annul copies them into globalVal.
					if (pwd) {
						getSendData();
						dialog = ViewUtils.showProcessDlg(DeleteProvisionActivity.this);
						// An empty balance means the earlier read failed; the user is told and a
						// new balance read is queued instead of starting the deletion.
						if (null == balance || "".equals(balance)) { // 判断是否获取到余额
							ViewUtils.dimissDlg(dialog);
							dialog = null;
							ViewUtils.showDialog(DeleteProvisionActivity.this,
									"提示信息", "获取余额失败。");
							Message bMsg = CardBanlanceHandler.obtainMessage();
							bMsg.what = 1;
							CardBanlanceHandler.sendMessage(bMsg);
						} else {
							// With a balance present, switchHandler starts the annul step on the
							// main looper.
							ViewUtils.dimissDlg(dialog);
							dialog = null;
							Message nMsg = switchHandler.obtainMessage();
							nMsg.what = 1;
							switchHandler.sendMessage(nMsg);
						}
					}
				}
			}
		});
	}

	/**
	 * Runs on a worker thread started by CardBanlanceHandler. It builds its own action and
	 * transaction, opens the SE channel for aid, reads the balance only if a channel came back,
	 * and always closes the channel in finally.
	 */
	private void getCardBanlance() {
		spGw = wapp.getNetworkManager().getSpAppGateWay();
		Map<String, Object> env = new HashMap<String, Object>();
		env.put("appInstance", wapp);
		PaymentICAction icAction = new PaymentICAction(env);
		PaymentTransaction transaction = new PaymentTransaction(
				icAction);
		channel = null;
		try {
			channel = seManager.openSEChannel(aid);
			if (null != channel) {
				balance = LoadMoneyUtils.getCardBalance(wapp, transaction);
			}
			// A null result is turned into an empty string, which the button handler treats as a
			// failed read.
			if (null == balance) {
				balance = "";
			}
		} catch (Exception e) {
			balance = "";
			handleException("读取余额失败。");
			e.printStackTrace();
			return;
		} finally {
			if (null != channel) {
				seManager.closeSEChannel();
				channel = null;
			}
			Message msg = initCardHandler.obtainMessage();
			msg.what = 1;
			initCardHandler.sendMessage(msg);
			ViewUtils.dimissDlg(dialog);
			dialog = null;
		}
	}

	/**
	 * Sends an inquiry built by outCardInfo on a worker thread and, from the reply's
	 * transmitRs.data, takes the MAINACCOUNT element text into mainAccount. A transmit failure
	 * ends the thread without any message.
	 */
	private void transmit4cardInThread() {

		new Thread(new Runnable() {
			JSONObject result;
			JSONObject bigResult = null;

			public void run() {
				String queData = outCardInfo();
				String cardRespose;
				try {
					cardRespose = spGw.transmit(queData);
					ViewUtils.dimissDlg(dialog);
					dialog = null;
				} catch (Exception e) {
					return;
				}
				try {
					bigResult = new JSONObject(cardRespose);
					if (null == bigResult) {
						return;
					}
					// The reply nests the payload under transmitRs; its data field is hex text
					// whose bytes form an XML document.
					result = bigResult.getJSONObject("transmitRs");
					if (null == result) {
						return;
					}
					String xmldata = result.getString("data");
					XmlPullParserFactory parserFactory = XmlPullParserFactory
							.newInstance();
					XmlPullParser parser = parserFactory.newPullParser();
					// The hex is decoded to bytes, turned into a String with the default charset,
					// then re-encoded as UTF-8 for the parser.
					byte[] buf = StringUtils.hexStringToBytes(xmldata);
					String xml = new String(buf);
					InputStream in = new ByteArrayInputStream(
							xml.getBytes("utf-8"));
					parser.setInput(in, "utf-8");
					int eventType = parser.getEventType();
					// Walks every parser event until the end of the document; only a START_TAG
					// named MAINACCOUNT, matched without case, is used, and nextText moves the
					// parser past its text.
					while (XmlPullParser.END_DOCUMENT != eventType) {
						String nodeName = parser.getName();
						switch (eventType) {
						case XmlPullParser.START_TAG:
							/* 主账号 */
							if ("MAINACCOUNT".equalsIgnoreCase(nodeName)) {
								mainAccount = parser.nextText();
								if (mainAccount == null) {
									mainAccount = "";
								}
							}
							break;

						default:
							break;
						}
						eventType = parser.next();
					}
					ViewUtils.dimissDlg(dialog);
					dialog = null;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

						}

					});
				} catch (Exception e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

						}

					});
					return;
				}
			}
		}).start();

	}

	/**
	 * Shows the final outcome of the delete request: flag 1 means the server status was 00000000,
	 * flag 2 any other status. res is the reply's result field and may be null if it was missing.
	 */
	protected void reResult(int flag, String res) {
		if (flag == 1) {
			Intent data = new Intent();
			data.putExtra("result", res);
			// A result of 02 under a success status is still shown as a failed deletion; the
			// activity closes only if the failure dialog reports that it should.
			if ("02".equals(res)) {
				boolean isClose = ViewUtils.showProFailDialog(
						DeleteProvisionActivity.this, "删除请求失败", "删除移动支付卡失败,请重新操作");
				setResult(Activity.RESULT_OK, data);
				if (isClose) {
					this.finish();
				}
			} else {
				// Any other result, null included, is reported as success.
				setResult(Activity.RESULT_OK, data);
				ViewUtils.showProFailDialog4Finish(
						DeleteProvisionActivity.this, "删除成功",
						"删除移动支付卡成功,"
								+ "谢谢您的使用。");
			}

		} else {
			// For a failed status the server's decoded desc text, when not blank, replaces the
			// default text; DESC is then cleared so a later failure does not reuse it.
			String msg = "删除移动支付卡失败";
			if (DESC != null && !"".equals(DESC.trim())) {
				msg = DESC + "。";
			}
			DESC = "";
			ViewUtils.showProFailDialog(DeleteProvisionActivity.this,
					"删除移动支付卡失败", msg);
			Intent data = new Intent();
			data.putExtra("result", res);

		}
	}

	/**
	 * Binds the views and sets up the password field for a six-digit numeric entry with its own
	 * keyboard.
	 */
	private void initView() {
		iv_return = (ImageView) findViewById(R.id.iv_return);
		iv_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DeleteProvisionActivity.this.finish();
			}
		});
		tv_dznumber = ((TextView) this.findViewById(R.id.tv_dznumber)); // 电子现金账号
		tv_name = ((TextView) this.findViewById(R.id.tv_userName)); // 姓名
		tv_userType = ((TextView) this.findViewById(R.id.tv_userType)); // 证件类型
		tv_userId = ((TextView) this.findViewById(R.id.tv_userId)); // 证件号码
		tv_balance = ((TextView) this.findViewById(R.id.tv_balance)); // 现金余额
		et_pwd = ((PassGuardEdit) this.findViewById(R.id.et_pwd)); // 输入密码
		et_pwd.setButtonPress(true);
		et_pwd.setMaxLength(pwdLen);

		et_pwd.setPublicKey("30818702818100DC114AF4D58D3D9CC03AAEF00A529FBA1894B4FDFCF993E13594F5B29337431F1531AE35A2722F07807370EF5C2514CC1461D878132A5F702289F5080180A6D66CC1D74469AB95E9DF97FF646F02D8E5EA53B1B52B798248690EFD1310A447BC74134262FB92339CD5C85417853072E9F6F06EE3781604360B875C727B2BB73B020103");
		et_pwd.useNumberPad(true);
		et_pwd.initPassGuardKeyBoard();
	}

	/** 校验输入密码的合法性 **/
	private boolean checkPWD() {
		// Only the length of the typed text is checked here; the value kept for the request is
		// taken afterwards from getOutput1.
		String inputPWD = et_pwd.getText().toString().trim();
		if (null == inputPWD || "".equals(inputPWD)) {
			Toast.makeText(DeleteProvisionActivity.this,
					"密码不能为空", Toast.LENGTH_LONG).show();
			return false;
		} else if (inputPWD.length() != pwdLen) {
			Toast.makeText(DeleteProvisionActivity.this,
					"密码长度为6位", Toast.LENGTH_LONG).show();
			return false;
		}

		// pwd is what transmit4annul later stores in globalVal under pwd.
		pwd = et_pwd.getOutput1();
		return true;
	}

	/* 取卡片信息 */
	protected String outCardInfo() {

		// If building the XML fails, ProcessData is sent as an empty string.
		String queData = "";
		try {
			XmlSerializer serializer = XmlPullParserFactory.newInstance()
					.newSerializer();
			StringWriter sw = new StringWriter();
			serializer.setOutput(sw);
			// The query XML holds the ICCID, the uppercase hex AID, the card number and a fixed
			// APPACCOUNT of 00.
			serializer.startDocument("utf-8", true);
			serializer.startTag(null, "USER_QUE_REQ_ROOT");
			serializer.startTag(null, "USER_QUE_REQ");
			SerializerUtils.setItem(serializer, null, "ICCID", ICCID); // 手机SIM卡号
			SerializerUtils.setItem(serializer, null, "AID",
					StringUtils.bytesToHexString(aid).toUpperCase()); // AID
			SerializerUtils.setItem(serializer, null, "ICCOUNTNO",
					icCardNumber); // 电子现金号
			SerializerUtils.setItem(serializer, null, "APPACCOUNT", "00");
			serializer.endTag(null, "USER_QUE_REQ");
			serializer.endTag(null, "USER_QUE_REQ_ROOT");
			serializer.endDocument();

			queData = sw.toString();
			// The whole XML text is hex-encoded from its default-charset bytes before it is placed
			// in the JSON ProcessData field.
			queData = StringUtils.bytesToHexString(queData.getBytes());

		} catch (Exception e) {
			e.printStackTrace();
		}

		JSONObject requestHolder = new JSONObject();
		// A new transaction id is drawn and kept in apTransactionId, which replaces any earlier
		// one.
		apTransactionId = Util.getSequence(); // 交易流水号
		try {

			requestHolder.put("AppID", appId);
			requestHolder.put("TransactionID", apTransactionId);
			requestHolder.put("ProcessCode", ProCode.INQUIRY.Code());
			requestHolder.put("ProcessData", queData);
			requestHolder.put("ExtendData", "");
		} catch (Exception e1) {

		}
		String apRequest = requestHolder.toString();
		return apRequest;
	}

	/**
	 * Creates the handlers that chain the steps: switchHandler to annulCardHandler to
	 * transmit4annul, annulCardResultHandler to wCardNotifyHandler to keyHandler to delHandler to
	 * transmit4del; CardBanlanceHandler and initCardHandler serve the balance read.
	 */
	private void setHandler() {
		// what 1 shows a progress dialog and queues the annul step rather than calling it
		// directly.
		switchHandler = new Handler() {
			public void handleMessage(Message msg) {
				int key = msg.what;
				switch (key) {
				case 1:
					dialog = ViewUtils
							.showProcessDlg(DeleteProvisionActivity.this);
					Message aMsg = annulCardHandler.obtainMessage();
					annulCardHandler.sendMessage(aMsg);
					break;
				default:
					break;
				}
			}
		};
		// what 0 starts the delete without a public key; what 1 checks lastPubKey on a worker
		// thread and starts it with needPubKey true.
		keyHandler = new Handler() {
			public void handleMessage(Message msg) {
				int key = msg.what;
				switch (key) {
				// lastPubKey is reset to empty, which outDelData does not treat as missing.
				case 0:
					lastPubKey = "";
					Message nMsg = delHandler.obtainMessage();
					nMsg.what = 1;
					nMsg.obj = false;
					delHandler.sendMessage(nMsg);
					break;
				case 1:
					try {
						new Thread(new Runnable() {
							public void run() {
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
		// Runs transmit4del on a worker thread because it makes a blocking network call.
		delHandler = new Handler() {
			public void handleMessage(Message msg) {
				int key = msg.what;
				// Every sender must put a Boolean in obj; a missing value would fail on unboxing.
				final boolean needPubKey = (Boolean) msg.obj;
				switch (key) {
				case 1:
					new Thread(new Runnable() {
						public void run() {
							transmit4del(needPubKey);
						}
					}).start();
					break;
				default:
					break;
				}
			}
		};
		// Any message, whatever its what value, runs transmit4annul on the main looper.
		annulCardHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				transmit4annul(); // 指令交互
			}
		};
		// what 1 carries the annul reply in obj; what 2 stands for no reply or a local failure and
		// shows a fixed network-timeout title and text.
		annulCardResultHandler = new Handler() { // 交易结果通知
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					String loadResponse = (String) msg.obj;
					boolean z;
					try {
						// A parse that throws is treated as a bad server reply; the channel is
						// closed and an error dialog is shown.
						z = parseAnnulResMessage(globalVal, loadResponse); // 解析返回数据
					} catch (Exception e) {
						message = "服务器响应数据错误，请重试。";
						closeChannel(seManager);
						ViewUtils.dismissProcessDialog(dialog);
						ViewUtils.showTimeOutDialog(
								DeleteProvisionActivity.this, Error, message);
						break;
					}
					if (z) {
						// A write flag of 1 skips the card write: the channel is closed and the
						// flow goes straight to the delete request through wCardNotifyHandler what
						// 2.
						if (globalVal.get("writeCardFlag").equals("1")) { // 判断是否不需要写卡
							closeChannel(seManager);
							Message wMsg = wCardNotifyHandler.obtainMessage();
							wMsg.what = 2; // 不写卡
							wCardNotifyHandler.sendMessage(wMsg);
						} else {
							// The card write runs on a worker thread; any exception leaves
							// writeFlag false, and the outcome is always sent back as what 1 so
							// the server is notified either way.
							new Thread(new Runnable() { // 写卡
										public void run() {
											boolean writeFlag = false;
											try {
												writeFlag = writeCard(
														globalVal, transaction);
											} catch (Exception e) {

											}
											Message msg = wCardNotifyHandler
													.obtainMessage();
											if (writeFlag) {
												msg.what = 1;
												msg.obj = true;
											} else {
												msg.what = 1;
												msg.obj = false;
											}
											wCardNotifyHandler
													.sendMessage(msg);
										}
									}).start();
						}
					} else {
						closeChannel(seManager);
						ViewUtils.dismissProcessDialog(dialog);
						ViewUtils.showTimeOutDialog(
								DeleteProvisionActivity.this, Error, message);
					}
					break;
				// Also reached when transmit4annul fails locally, since those paths send what 2 as
				// well.
				case 2: // 网络超时
					closeChannel(seManager);
					ViewUtils.dismissProcessDialog(dialog);
					ViewUtils.showTimeOutDialog(DeleteProvisionActivity.this,
							"网络超时", "网络超时，请重试");
					break;
				default:
					break;
				}
			}
		};

		// what 1 sends the write result to the server on a worker thread; any other value goes
		// straight to the delete step.
		wCardNotifyHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					final boolean flag = (Boolean) msg.obj;
					new Thread(new Runnable() {
						public void run() {
							transmit4WriteCard(flag); // 写卡,结果返回服务器
						}
					}).start();
				} else {
					// keyHandler what 0 starts the delete without a public key.
					Message nMsg = keyHandler.obtainMessage();
					nMsg.what = 0;
					keyHandler.sendMessage(nMsg);
				}
			}
		};
		// Refreshes the balance view on the UI thread once getCardBanlance has set balance.
		initCardHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					tv_balance.setText(balance + "元");
					break;
				default:
					break;
				}
			}
		};
		// what 0 re-queues a balance read; what 1 starts the card inquiry.
		cardHandler = new Handler() {
			public void handleMessage(Message msg) {
				int key = msg.what;
				switch (key) {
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
							tv_dznumber.setText("正在查询...");
							Message nMsg = CardBanlanceHandler.obtainMessage();
							nMsg.what = 1;
							CardBanlanceHandler.sendMessage(nMsg);
						}
					}).start();
					break;
				case 1:
					transmit4cardInThread();
					break;
				default:
					break;
				}
			}
		};
		// Shows a progress dialog if none is open and reads the balance on a worker thread, since
		// the SE call blocks.
		CardBanlanceHandler = new Handler() {
			public void handleMessage(Message msg) {
				int key = msg.what;
				switch (key) {
				case 1:
					if (dialog == null) {
						dialog = ViewUtils
								.showProcessDlg(DeleteProvisionActivity.this);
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
		};
	}

	/**
	 * Applies the server's script and ARPC to the card, then stores the TCTRADE value parsed from
	 * the transaction's generateACResult attribute in globalVal for the notify request. The
	 * channel is closed in finally whether the write worked or not.
	 */
	private boolean writeCard(Map<String, String> globalVal,
			PaymentTransaction transaction) {
		boolean flag = false;
		try {
			String arpc = globalVal.get("arpc");
			String writeCardScript = globalVal.get("writeCardScript");
			LogUtil.d("写卡数据>>>>>>", "ARPC=" + arpc + ", SCRIPT="
					+ writeCardScript + "\r\n");
			flag = writeCardCommand(writeCardScript, arpc, transaction);
			String tcTrade = transaction.getAttributes().getAttribute(
					"generateACResult");
			// parseTCTrade is called with the bounds 10 and 26 on the raw attribute text.
			tcTrade = StringUtils.parseTCTrade(tcTrade, 10, 26);
			globalVal.put("TCTRADE", tcTrade);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeChannel(seManager);
		}
		return flag;
	}

	/**
	 * 写卡指令
	 * 
	 * @param writeCardScript
	 * @param arpc
	 * @param transaction
	 * @return
	 */
	private boolean writeCardCommand(String writeCardScript, String arpc,
			PaymentTransaction transaction) {
		// Returns false if afterLoad throws; the stack trace is written into a local writer only.
		boolean flag = false;
		try {
			// The third argument is the ARPC length in bytes, taken from its hex text: a
			// 20-character ARPC gives 10.
			flag = transaction.afterLoad(writeCardScript, arpc,
					arpc.length() / 2);
		} catch (Exception e) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
		}

		return flag;
	}

	/**
	 * 解析返回数据
	 * 
	 * @param globalVal
	 * @param response
	 * @return
	 */
	private boolean parseAnnulResMessage(Map<String, String> globalVal,
			String response) {
		boolean flag = false;
		// The flag 1 in the parsed info marks success; then the ARPC, write script and write flag
		// are copied into globalVal for the following steps.
		Map<String, String> info = AnnulCardUtils.getAnnulCardInfo(globalVal,
				response);
		if ("1".equals(info.get("flag"))) {
			flag = true;
			String arpc = info.get("arpc");
			String writeCardScript = info.get("writeCardScript");
			String writeCardFlag = info.get("writeCardFlag");
			globalVal.put("arpc", arpc);
			globalVal.put("writeCardScript", writeCardScript);
			globalVal.put("writeCardFlag", writeCardFlag);
		} else {
			String status = info.get("status");
			if (null != info.get("status")) {
				status = info.get("status");
			}
			// On failure message gets the server's ERRMSG followed by a full stop, or a default
			// text when ERRMSG is absent.
			message = null == info.get("ERRMSG") ? "销卡失败。" : info
					.get("ERRMSG") + "。";
		}
		return flag;
	}

	/**
	 * Builds the hex ProcessData for the delete request as a run of encoded fields; with
	 * needPubKey true and lastPubKey null it returns null.
	 */
	private String outDelData(Map<String, String> userInfo,
			boolean needPubKey, String transactionId) throws XmlPullParserException,
			IOException, Exception {
		String s = null;
		if (needPubKey) {
			if (lastPubKey == null) {
				return s;
			}
		}
		StringBuffer params = new StringBuffer();
		String sequence = transactionId;
		// The prefix is the id length in bytes as a two-byte big-endian short, since ByteBuffer
		// defaults to big-endian: a 16-character hex id gives 8, written as bytes 0x00 0x08 before
		// HexBinary.encode.
		ByteBuffer sequenceBufer = ByteBuffer.allocate(2);
		sequenceBufer.putShort((short) (sequence.length() / 2));
		params.append(HexBinary.encode(sequenceBufer.array()));
		params.append(sequence);
		String SEID = "";
		params.append(Util.encodeMessage(SEID));
		String VERNO = "";
		params.append(Util.encodeMessage(VERNO));
		// This local shadows the static CARDTYPE, so the static value is not used in this message.
		String CARDTYPE = "";
		params.append(Util.encodeMessage(CARDTYPE));
		String MOBILETYPE = "";
		params.append(Util.encodeHexMessage(MOBILETYPE));
		String IDTYPE = "";
		params.append(Util.encodeMessage(IDTYPE));
		String IDVALUE = "";
		params.append(Util.encodeMessage(IDVALUE));
		String EASEPWD = "";
		params.append(Util.encodeMessage(EASEPWD));
		String CARDPWD = "";
		params.append(Util.encodeMessage(CARDPWD));
		String BANKID = "";
		params.append(Util.encodeMessage(BANKID));
		// mainAccount holds the displayed card number copied by getSendData, passed through
		// getAccountForRemSpace before encoding.
		mainAccount = StringUtils.getAccountForRemSpace(mainAccount);
		params.append(Util.encodeMessage(mainAccount));
		String APPCURRENCY = StringUtils.parseNum(null);
		params.append(Util.encodeHexMessage(APPCURRENCY));
		String APPTYPE = "00000000";
		params.append(Util.encodeMessage(APPTYPE));
		s = params.toString();
		return s;
	}

	/**
	 * Runs on the main looper. It copies the user fields into globalVal, opens the SE channel,
	 * prepares the transaction, builds the annul request and sends it on a worker thread. Every
	 * outcome ends in annulCardResultHandler or an error dialog.
	 */
	private void transmit4annul() {
		globalVal.put("name", name);
		globalVal.put("creType", creType);
		globalVal.put("UserId", UserId);
		globalVal.put("pwd", pwd);
		globalVal.put("mainAccount", mainAccount);

		// A fresh transaction id is used for the annul request, the write-result notice and the
		// delete request that follow.
		this.apTransactionId = Util.getSequence(); // 交易流水号
		cardChannel = seManager.openSEChannel(aid);
		Log.d(TAG, "cardChannel>>>" + StringUtils.bytesToHexString(cardChannel));
		if (null != cardChannel) {
			isCloseChannel = false;
			// A channel reply shorter than 3 bytes is rejected with a message asking for a system
			// upgrade.
			if (cardChannel.length < 3) {
				message = "销卡失败。您的手机系统版本过低，请升级系统后再试。";
				closeChannel(seManager);
				ViewUtils.dismissProcessDialog(dialog);
				ViewUtils
						.showTimeOutDialog(DeleteProvisionActivity.this, Error,
								message);
				return;
			}
			// The channel bytes must be set on the transaction before beforeLoad is called.
			transaction.setAidSelectBytes(cardChannel);
			// The amount passed to beforeLoad is parseNum of null.
			String bqcMoney = StringUtils.parseNum(null);
			boolean beforeLoad;
			try {
				beforeLoad = transaction.beforeLoad(new String(aid), bqcMoney,
						false, wapp);
			} catch (ActionException e2) {
				message = "SIM卡异常，请重试。";
				closeChannel(seManager);
				ViewUtils.dismissProcessDialog(dialog);
				ViewUtils
						.showTimeOutDialog(DeleteProvisionActivity.this, Error,
								message);
				return;
			}
			if (beforeLoad) {
				// The balance read at start-up is formatted by parseNum and sent as the card
				// balance in the annul request.
				String icBalanceMoney = StringUtils.parseNum(balance);
				final String annulData = AnnulCardUtils.getAnnulCardRequest( // 返回XML数据
						appId, globalVal, apTransactionId, transaction,
						randomData, icBalanceMoney);

				if (null != annulData) {
					new Thread(new Runnable() {
						public void run() {
							try {
								LogUtil.saveToSDCardAppendMode(DeleteProvisionActivity.this,
										"annulCard",
										StringUtils.formatDate(System
												.currentTimeMillis())
												+ "销卡请求>>" + apTransactionId + "\r\n");
								response = spGw.transmit(annulData); // 网络发送
								LogUtil.saveToSDCardAppendMode(DeleteProvisionActivity.this,
										"annulCard",
										StringUtils.formatDate(System
												.currentTimeMillis())
												+ "销卡响应>>" + apTransactionId
												+ "\r\n");
							} catch (Exception e) {
								message = "网络异常，请稍后重试。";
								closeChannel(seManager);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										ViewUtils.dismissProcessDialog(dialog);
										ViewUtils.showTimeOutDialog(
												DeleteProvisionActivity.this, Error,
												message);
									}
								});
								return;
							}
							Message msg = annulCardResultHandler
									.obtainMessage();
							// A null reply with no exception is reported as a network timeout
							// through what 2.
							if (response != null) { // 网络返回
								msg.what = 1; // 交易结果通知
								msg.obj = response;
							} else { // 网络超时
								msg.what = 2;
							}
							annulCardResultHandler.sendMessage(msg);
						}
					}).start(); // 开启线程网络请求
				} else { // 销卡失败
					// A null request from getAnnulCardRequest is reported as a failure through
					// what 2.
					Message msg = annulCardResultHandler.obtainMessage();
					msg.what = 2;
					message = "销卡失败，请重试。";
					annulCardResultHandler.sendMessage(msg);
				}
			} else {
				Message msg = annulCardResultHandler.obtainMessage();
				msg.what = 2;
				message = "SIM卡异常，请重试。";
				annulCardResultHandler.sendMessage(msg);
			}
		} else {
			Message msg = annulCardResultHandler.obtainMessage();
			msg.what = 2;
			message = "SIM卡异常，请重试。";
			annulCardResultHandler.sendMessage(msg);
		}
	}

	/**
	 * 写卡结果通知
	 * 
	 * @param result
	 */
	private void transmit4WriteCard(boolean result) {
		// Sends the card write outcome to the server and, only when the server status is 00000000
		// and the write succeeded, starts the delete request through keyHandler what 0.
		String annulResultResData = "";
		try {
			annulResultResData = AnnulCardUtils.getAnnulCardNotifyRequest( // 返回XML
					appId, globalVal, result, apTransactionId, transaction);
		} catch (Exception e) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			String errStr = sw.toString();
		}
		// If building the request threw, an empty string is sent.
		String apAnnulRequest = annulResultResData.toString();
		try {
			response = spGw.transmit(apAnnulRequest); // 网络请求
			Log.d("", "销卡结果通知响应报文>>>>>" + response);
		} catch (Exception e) {
			response = "";
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			String errStr = sw.toString();
		}

		// A send failure leaves response empty, so parsing it throws and the user sees the notify
		// error.
		String notifyRepStatus;
		try {
			JSONObject transmitRs = new JSONObject(response)
					.getJSONObject("transmitRs");
			notifyRepStatus = transmitRs.getString("status"); // 返回码
		} catch (JSONException e) {
			message = "通知应答错误，请重试";
			handleException(Error, message);
			return;
		}

		if ("00000000".equals(notifyRepStatus)) {
			if (result) { // 已写卡成功，发送删除请求
				Message nMsg = keyHandler.obtainMessage();
				nMsg.what = 0;
				keyHandler.sendMessage(nMsg);
			} else { // 写卡失败
				message = "写卡失败，请重试";
				handleException(Error, message);
			}
		} else {
			message = "通知应答错误，请重试";
			handleException(Error, message);
		}
	}

	/**
	 * Runs on a worker thread. It builds and sends the delete request with the id from
	 * transmit4annul, decodes the reply's desc into DESC, and passes the reply's status as what 1
	 * or 2 to handler.
	 */
	private void transmit4del(final boolean needPubKey) {
		WApplication app = (WApplication) DeleteProvisionActivity.this
				.getApplication();
		WalletManager walletManager = app.getWalletManager();
		Map<String, String> userInfo = walletManager
				.getUserBasicInfo(ICCID);
		String processData = "";
		try {
			// A null result from outDelData is put into ProcessData as it is.
			processData = outDelData(userInfo, needPubKey, apTransactionId);
		} catch (Exception e1) {
			handleException("删除失败。");
			e1.printStackTrace();
			return;
		}
		String processCode = ProCode.DEL.Code();
		JSONObject requestHolder = new JSONObject();
		try {
			requestHolder.put("AppID", appId);
			requestHolder.put("TransactionID", apTransactionId);
			requestHolder.put("ProcessCode", processCode);
			requestHolder.put("ProcessData", processData);
			requestHolder.put("ExtendData", "");
		} catch (Exception e2) {
			handleException("删除失败。");
			ViewUtils.dimissDlg(dialog);
			dialog = null;
			return;
		}
		String apRequest = requestHolder.toString();
		try {
			response = spGw.transmit(apRequest);
			ViewUtils.dimissDlg(dialog);
			dialog = null;
		} catch (Exception e2) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ViewUtils.dimissDlg(dialog);
					dialog = null;
					ViewUtils.showTimeOutDialog(DeleteProvisionActivity.this,
							"网络超时", "网络超时，请重试。");
				}
			});
			return;
		}
		// handler is an instance field created with the activity on the main thread, so reResult
		// runs on the UI thread.
		Message msg = handler.obtainMessage();
		JSONObject result;
		String reFlag;
		try {
			JSONObject bigResult = new JSONObject(response);
			response = null;
			if (null == bigResult) {
				return;
			}
			result = bigResult.getJSONObject("transmitRs");
			if (null == result) {
				return;
			}
			try {
				// desc is decoded twice: its hex gives a string that is itself hex, and those
				// bytes are decoded with the charset named unicode.
				byte[] bs = StringUtils.hexStringToBytes(result
						.getString("desc"));
				String s = new String(bs);
				System.out.println(s);
				byte[] bss = StringUtils.hexStringToBytes(s);
				DESC = new String(bss, "unicode");
			} catch (UnsupportedEncodingException e2) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ViewUtils.dimissDlg(dialog);
						dialog = null;
						ViewUtils.showTimeOutDialog(
								DeleteProvisionActivity.this, "网络超时",
								"网络超时，请重试。");
					}
				});
				e2.printStackTrace();
				return;
			}
			reFlag = result.getString("status");
			// Only the status 00000000 counts as success; any other value gives what 2.
			if ("00000000".equals(reFlag)) {
				msg.what = 1;
			} else {
				msg.what = 2;
			}
		} catch (JSONException e2) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ViewUtils.dimissDlg(dialog);
					dialog = null;
					ViewUtils.showTimeOutDialog(DeleteProvisionActivity.this,
							"网络超时", "网络超时，请重试。");
				}
			});
			e2.printStackTrace();
			return;
		}
		ViewUtils.dimissDlg(dialog);
		dialog = null;
		msg.obj = result;
		handler.sendMessage(msg);
	}

	/**
	 * handler
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed before any result is shown; a missing result field leaves
			// res null for reResult.
			ViewUtils.dimissDlg(dialog);
			dialog = null;
			switch (msg.what) {
			case 1:
				String res = null;
				try {
					res = ((JSONObject) msg.obj).getString("result");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				reResult(1, res);
				break;
			case 2:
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

	/* 异常 */
	private void handleException(String msg) {
		// Uses a fixed prompt title.
		handleException("提示信息", msg);
	}

	/**
	 * Posts to the UI thread, so worker threads may call it; it dismisses the progress dialog
	 * before showing the message.
	 */
	private void handleException(final String title, final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ViewUtils.dimissDlg(dialog);
				dialog = null;
				ViewUtils.showDialog(DeleteProvisionActivity.this, title, msg);
			}
		});

	}

	/* 获取数据 */
	void getSendData() {
		// Reads the card number as displayed by parseCardNum, so later steps get the formatted
		// text.
		mainAccount = tv_dznumber.getText().toString().trim();
		name = tv_name.getText().toString().trim();
	}

	/**
	 * Closes a channel left open by getCardBanlance; the annul flow tracks its channel separately
	 * through isCloseChannel.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != channel) {
			seManager.closeSEChannel();
			channel = null;
		}
	}

	void showView(final List<View> list) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// A null list gives size 0, so nothing is shown.
				int size = 0;
				if (null != list) {
					size = list.size();
				}
				for (int i = 0; i < size; i++) {
					ViewUtils.visible(list.get(i));
				}
			}
		});

	}

	/**
	 * Closes the SE channel only if this flow has not already closed it since the last open in
	 * transmit4annul.
	 */
	private void closeChannel(SEManager seManager) {
		if (!isCloseChannel) {
			seManager.closeSEChannel();
			isCloseChannel = true;
		}
	}
}
