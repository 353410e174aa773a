/*
 * Recharges the electronic cash balance held in a secure-element card applet. It reads the card
 * number and balance, fetches the bound bank account and available amount, and on a button press
 * validates the amount and 6-digit PIN. It then fetches a public key, encrypts the PIN, sends a
 * load request, writes the returned script to the card, sends a notification and, if the write
 * failed, a reversal. Each network or card step runs on a new Thread and posts a Message to a
 * Handler, which starts the next step: initCardHandler → bankCardNoHandler, then publicKeyHandler
 * → load → loadHandler → writeCardHandler → notifyHandler → reverseHandler. Worker threads and
 * handlers share plain fields such as message, globalVal, transaction and isCloseChannel, and
 * message is assigned before the Message whose handler shows it is sent. Steps are appended to a
 * per-attempt log file, and failed notifications or reversals go into a ten-slot ring in
 * SharedPreferences.
 */
package com.sp_11002001.wallet.client.framework.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.sysavex.wallet.client.framework.WApplication;
import cn.sysavex.wallet.client.framework.api.SEManager;
import cn.sysavex.wallet.client.framework.api.http.SpAppGateWay;
import cn.sysavex.wallet.client.framework.util.DeviceInfo;

import com.brarator.reader.action.ICAction;
import com.brarator.reader.action.PaymentICAction;
import com.brarator.reader.exception.ActionException;
import com.brarator.reader.trans.PaymentTransaction;
import com.sp_11002001.wallet.client.framework.util.CEBUtils;
import com.sp_11002001.wallet.client.framework.util.LoadMoneyUtils;
import com.sp_11002001.wallet.client.framework.util.LogUtil;
import com.sp_11002001.wallet.client.framework.util.PublicKeyUtils;
import com.sp_11002001.wallet.client.framework.util.RSAHelper;
import com.sp_11002001.wallet.client.framework.util.StringUtils;
import com.sp_11002001.wallet.client.framework.util.ViewUtils;
import com.sp_11002001.wallet.client.framework.vo.ProCode;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * 账户充值页面
 */
public class MainActivity extends Activity implements AdapterView.OnItemSelectedListener {
	// 日志TAG
	private static final String TAG = "Main";

	// 输入密码长度
	private static final int pwdLen = 6;

	// 保存日志的SharedPreferences名称
	private static final String CEBLOG = "CEBBANK";

	// 已保存日志数量的键
	private static final String LOGCOUNT = "COUNT";

	// 最后一次更新日志的索引的键
	private static final String LASTUPDATEINDEX = "INDEX";

	// 弹出对话框错误提示
	private static final String Error = "错误";
	// 弹出对话框信息提示
	private static final String INFO = "信息";

	// 界面相关定义
	private TextView tv_new_icNumber;
	private TextView tv_new_icBalance;
	private TextView tv_new_bankCardNumber;
	private TextView tv_new_limiteMoney;
	private TextView tv_new_welfare;
	private Spinner sp_new_spinner;
	private ArrayAdapter<String> adapter;
	private EditText balance;// 充值金额
	private EditText pwd; // 银行卡密码
	/**
	 * Filled from ACCOUNTMONEY in the bank-card response; reset to null when absent or empty,
	 * which makes the limit fall back to 1000 in bankCardNoHandler and onItemSelected.
	 */
	private String acMoney = null;
	/**
	 * Spinner labels; in onItemSelected position 0 sets qcType "2" and position 1 sets qcType "0".
	 */
	private String[] spn = { "单位福利充值", "绑定账户充值" };
	private ImageView iv_return;
	private Button topupButton;// 充值按钮

	// 充值操作限制金额
	private Double limit;

	private SEManager seManager;
	/**
	 * Parsed from the hex "AID" intent extra in initBase; a null result makes initBase fail.
	 */
	private byte[] aid = null; // 应用AID
	private int cardType = 0;// 卡类型
	private String icCardNumber = null;// IC卡号
	/**
	 * Balance string read on the background thread in onCreate; the click handler and limit
	 * calculations parse it as a double, which is why the button stays unclickable until it is
	 * set.
	 */
	private String icMoney; // IC卡余额
	/**
	 * Holds the typed PIN only until load replaces it with the RSA-encrypted form, so the click
	 * handler re-reads it from the field on every attempt.
	 */
	private String password = null;//  密码
	private String appId; //非接应用标识
	private String publicKey = null;

	/**
	 * Per-attempt values shared by the load steps: passed to getLoadRequest and getLoadInfo,
	 * filled with arpc, writeCardScript and TCTRADE, then read by the notify and reverse request
	 * builders. Cleared at the start of each click.
	 */
	private Map<String, String> globalVal = new HashMap<String, String>();

	private Dialog dialog = null;

	private ICAction icAction = null;// IC卡管理
	/**
	 * Replaced on each click from the same icAction, so every attempt works on a fresh
	 * PaymentTransaction.
	 */
	private PaymentTransaction transaction = null; 
	/**
	 * Error text passed from worker threads to handlers; a worker sets it before posting the
	 * Message whose handler displays it.
	 */
	private String message = null;
	private String qcMoney; // 充值金额
	/**
	 * Response returned by openSEChannel in load; handed to the transaction and to getLoadRequest,
	 * and rejected when shorter than 3 bytes.
	 */
	private byte[] loadChannel = null; // 打开的卡交易通道

	// 是否调用了closeChannel标志
	private boolean isCloseChannel = false;
	
	//快速点击时间
	private long clickFlag = System.currentTimeMillis();
	/**
	 * Debounce window in milliseconds; because clickFlag starts at construction time, a click
	 * within 1000 ms of the Activity being created is also ignored.
	 */
	private static final int clickSpace = 1000;
	
	/**
	 * Both identifiers are generated once in initBase, so every attempt made within one Activity
	 * instance reuses them.
	 */
	private String transactionId = null;// 业务流水号
	private String bankTransactionId = null; // 银行交易流水号
	private String pubReqest = null;// 公钥请求
	private String pubResponse = null;// 公钥响应

	// 记录日志的文件名称
	private String logName = "";

	private WApplication wapp;
	private String qcType = "";
	/**
	 * Preferences file named by CEBLOG; holds the ring of failure records kept by writeLog.
	 */
	private SharedPreferences sp = null;
	private SpAppGateWay spGw;
	

	/**
	 * Builds the views, shows a progress dialog and runs initBase. On success it creates the
	 * PaymentICAction with an env map holding the WApplication, starts the card read and installs
	 * the top-up click handler; each failure path closes the dialog and shows an end dialog
	 * instead.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 计算屏幕尺寸
		CEBUtils.calculateScreenSize(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
		setContentView(R.layout.sp_11002001_bc_main);
		// 初始化界面
		initView();

		dialog = ViewUtils.showProcessDlg(MainActivity.this);

		// 初始化基本数据
		boolean initFlag = initBase();

		// 开线程进行获取卡号以及卡余额
		Runnable baseInfo = new Runnable() {

			@Override
			public void run() {

				try {
					// Any exception is swallowed; icCardNumber then stays null and the check below
					// reports the SIM error.
					icCardNumber = seManager.getCardNumber(cardType, StringUtils.bytesToHexString(aid));
				} catch (Exception e) {

				}

				byte[] channel_banlance = null;
				try {
					// The channel is opened here only to confirm the secure element answers; the
					// balance itself is read through transaction, and the finally block closes the
					// channel whether or not that read succeeds.
					channel_banlance = seManager.openSEChannel(aid);
				} catch (Exception e) {
				}

				if (channel_banlance != null) {

					try {

						icMoney = LoadMoneyUtils.getCardBalance(wapp, transaction);

					} catch (Exception e) {

					} finally {
						if (channel_banlance != null) {
							seManager.closeSEChannel();
						}
					}
				}

				Message msg = initCardHandler.obtainMessage();

				// Success requires both values; either one missing sends what=2 with the SIM error
				// text.
				if (null != icCardNumber && null != icMoney) {
					msg.what = 1;
				} else {
					message = "SIM卡异常，请重试。";
					msg.what = 2;
				}
				initCardHandler.sendMessage(msg);
			}
		};

		// When initBase fails no click listener is installed, so the button has no action.
		if (!initFlag) {
			ViewUtils.dimissDlg(dialog);
			ViewUtils.showEndDialog(this, Error, "SIM卡异常，请重试。");
		} else {
			Map<String, Object> env = new HashMap<String, Object>();

			env.put("appInstance", wapp);

			try {
				icAction = new PaymentICAction(env);
				transaction = new PaymentTransaction(icAction);

				// 判断是否成功获取数据
				if (transaction == null || aid == null || appId == null) {
					ViewUtils.dimissDlg(dialog);
					ViewUtils.showEndDialog(this, Error, "SIM卡异常，请重试。");
					return;
				}

				// Started only after transaction exists, because the background read uses it to
				// fetch the balance.
				new Thread(baseInfo).start();

			} catch (Exception e) {
				ViewUtils.dimissDlg(dialog);
				ViewUtils.showEndDialog(this, Error, "SIM卡异常，请重试。");
				return;
			}

			topupButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					//重复点击
					long end = System.currentTimeMillis();
					// Each ignored click also resets clickFlag: clicks at 0 ms and 600 ms leave
					// the second ignored and clickFlag at 600, so the next accepted click must
					// come at 1600 ms or later.
					if((end - clickFlag) < clickSpace){
						clickFlag = end;
						return;
					}else{
						clickFlag = end;
					}
					
					dialog = ViewUtils.showProcessDlg(MainActivity.this);

					if (globalVal.size() != 0) {
						globalVal.clear();
					}

					// A new transaction per attempt, paired with clearing globalVal above, keeps
					// data from a failed attempt out of the next one.
					transaction = new PaymentTransaction(icAction);

					qcMoney = balance.getText().toString().trim();

					password = pwd.getText().toString().trim();
					// 充值金额检查
					if (qcMoney.length() == 0) {
						balance.requestFocus();
						ViewUtils.dismissProcessDialog(dialog);
						Toast.makeText(getApplicationContext(), "充值金额不能为空", Toast.LENGTH_SHORT).show();
						return;
					}
					if (!StringUtils.isNum(qcMoney)) {
						balance.setText("");
						balance.requestFocus();
						ViewUtils.dismissProcessDialog(dialog);
						Toast.makeText(getApplicationContext(), "充值金额格式不正确", Toast.LENGTH_SHORT).show();
						return;
					}

					// icMoney is non-null here because the button becomes clickable only in
					// initCardHandler case 1, which requires it.
					double dqcMoney = Double.parseDouble(qcMoney);
					double dicMoney = Double.parseDouble(icMoney);

					if (dqcMoney == 0) {
						balance.setText("");
						balance.requestFocus();
						ViewUtils.dismissProcessDialog(dialog);
						Toast.makeText(getApplicationContext(), "充值金额应大于0元", Toast.LENGTH_SHORT).show();
						return;
					}
					// The check uses the fixed cap of 1000 on balance plus amount: balance 300 and
					// amount 750 sum to 1050 and are rejected, while the toast text shows the
					// current limit.
					if (dqcMoney + dicMoney > 1000) {
						balance.setText("");
						balance.requestFocus();
						ViewUtils.dismissProcessDialog(dialog);
						Toast.makeText(getApplicationContext(), "充值金额不能大于" + Double.toString(limit), Toast.LENGTH_SHORT).show();
						return;

					}

					// 密码检查
					if (password == null || "".equals(password)) {
						ViewUtils.dismissProcessDialog(dialog);
						Toast.makeText(MainActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
						return;
					}
					if (!StringUtils.isPwd(password)) {
						ViewUtils.dismissProcessDialog(dialog);
						Toast.makeText(MainActivity.this, "密码格式不正确", Toast.LENGTH_SHORT).show();
						return;
					}
					// 生成日志文件名
					logName = "ceb_".concat(Long.toString(System.currentTimeMillis())).concat(".txt");
					// 写入日志头
					LogUtil.saveToSDCardAppendMode(MainActivity.this, logName, "====" + logName + "====\r\n");
					// 获取公钥 执行充值操作
					getPublicKeyAndLoad();
				}
			});
			// setOnClickListener marks the view clickable, so this call must follow it to keep the
			// button disabled until initCardHandler enables it.
			topupButton.setClickable(false);
		}
	}

	/**
	 * Handlers created in field initializers bind to the Looper of the thread constructing the
	 * Activity, the main thread, so handleMessage may update views.
	 */
	Handler initCardHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				tv_new_icBalance.setText(icMoney + "元");
				tv_new_icNumber.setText(StringUtils.parseCardNum(icCardNumber));
				// Started only after the card number is known, since the bank-card request
				// includes icCardNumber.
				getBankCardNo();
				topupButton.setClickable(true);
				break;

			case 2:
				topupButton.setClickable(false);
				ViewUtils.dimissDlg(dialog);
				ViewUtils.showEndDialog(MainActivity.this, Error, message);
				break;
			}
		};
	};

	// 处理公钥获取的Handler
	Handler publicKeyHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String publicKeyResponse = (String) msg.obj;
				// A missing or blank publicKey ends the attempt with ERRMSG plus "。", or a default
				// text when ERRMSG is absent.
				Map<String, String> info = PublicKeyUtils.getKeyInfo(publicKeyResponse);
				String key = info.get("publicKey");
				if (key == null || key.trim().length() == 0) {
					String status = info.get("status");
					if (status != null) {
						status = info.get("status");

					}
					String err = info.get("ERRMSG");
					if (err == null) {
						err = "充值失败，请稍后重试。";
					} else {
						err = err.concat("。");
					}
					message = err;
					ViewUtils.dismissProcessDialog(dialog);
					ViewUtils.showTimeOutDialog(MainActivity.this, Error, message);
					return;
				}
				MainActivity.this.publicKey = key;
				
				// load runs on the main thread here, including PIN encryption, opening the SE
				// channel and beforeLoad.
				load(publicKey);
				
				break;

			case 2:
				ViewUtils.dismissProcessDialog(dialog);
				ViewUtils.showTimeOutDialog(MainActivity.this, Error, message);
				break;
			}
		};
	};

	// 处理圈存的Handler
	Handler loadHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String loadResponse = (String) msg.obj;
				boolean parseFlag = true;
				try {
					// parseLoadXML sets message itself when it returns false; an exception instead
					// gets a generic response-error message, and both paths close the channel
					// opened in load.
					parseFlag = parseLoadXML(globalVal, loadResponse);
				} catch (Exception e) {
					message = "服务器响应数据错误，请重试。";
					closeChannel(seManager);
					ViewUtils.dismissProcessDialog(dialog);
					ViewUtils.showTimeOutDialog(MainActivity.this, Error, message);
					break;
				}

				if (parseFlag) {

					Runnable writeCard = new Runnable() {

						@Override
						public void run() {
							boolean writeFlag = false;
							try {
								// The card write runs off the main thread; any exception leaves
								// writeFlag false and is reported as a failed write.
								writeFlag = writeCard(globalVal, transaction);
							} catch (Exception e) {
							}
							Message msg = writeCardHandler.obtainMessage();
							if (writeFlag) {
								msg.what = 1;
								// writeCardHandler unboxes obj as a Boolean, so obj must be set in
								// both branches.
								msg.obj = true;
							} else {
								msg.what = 2;
								msg.obj = false;
							}
							writeCardHandler.sendMessage(msg);
						}
					};

					new Thread(writeCard).start();
				} else {
					closeChannel(seManager);
					ViewUtils.dismissProcessDialog(dialog);
					ViewUtils.showTimeOutDialog(MainActivity.this, Error, message);
				}
				break;

			case 2:

				// Reached for network errors and for failures inside load after the channel was
				// opened; closeChannel's flag keeps a second close from reaching the SE.
				closeChannel(seManager);

				ViewUtils.dismissProcessDialog(dialog);
				ViewUtils.showTimeOutDialog(MainActivity.this, Error, message);
				break;
			}
		};
	};

	// 处理写卡的Handler
	Handler writeCardHandler = new Handler() {
		public void handleMessage(Message msg) {
			boolean writeFlag = (Boolean) msg.obj;
			// The notification is built for both outcomes and carries writeFlag; when it cannot be
			// built, notifyHandler gets what=2 directly and no request is sent.
			final String notifyRequest = LoadMoneyUtils.getNotifyRequest(appId, globalVal, cardType, writeFlag, transactionId);
			Runnable notifyThread = new Runnable() {

				@Override
				public void run() {
					String notifyResponse = null;
					try {

						LogUtil.saveToSDCardAppendMode(MainActivity.this, logName, StringUtils.formatDate(System.currentTimeMillis()) + "  圈存通知请求>>" + notifyRequest + "\r\n");

						notifyResponse = spGw.transmit(notifyRequest);

						LogUtil.saveToSDCardAppendMode(MainActivity.this, logName,
								StringUtils.formatDate(System.currentTimeMillis()) + "  圈存通知响应>>" + notifyResponse + "\r\n");

					} catch (Exception e) {
					}
					Message msge = notifyHandler.obtainMessage();
					if (notifyResponse != null) {
						// The Bundle carries the response and the write flag so notifyHandler can
						// choose between success and reversal.
						Bundle bundle = new Bundle();
						bundle.putString("response", notifyResponse);
						bundle.putBoolean("flag", writeFlag);
						msge.what = 1;
						msge.obj = bundle;
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("response", null);
						bundle.putBoolean("flag", writeFlag);
						message = "充值通知发送失败。";
						msge.obj = bundle;
						msge.what = 2;
						msge.obj = bundle;
					}
					notifyHandler.sendMessage(msge);
				}
			};

			if (notifyRequest != null) {
				new Thread(notifyThread).start();
			} else {
				Message msge = notifyHandler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putString("response", null);
				bundle.putBoolean("flag", writeFlag);
				message = "充值通知发送失败。";
				msge.obj = bundle;
				msge.what = 2;
				notifyHandler.sendMessage(msge);
			}
		}
	};

	// 处理获取绑定银行卡号的Handler
	Handler bankCardNoHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Bundle b = (Bundle) msg.obj;
				String bankNo = b.getString("bankNo");
				acMoney = b.getString("acMoney");

				// An empty account number shows "--"; otherwise it is masked before display.
				if (bankNo == null || bankNo.length() == 0) {
					bankNo = "--";
				} else {
					bankNo = StringUtils.maskBankNo(bankNo);
				}
				if (acMoney == null || acMoney.length() == 0) {
					acMoney = null;
					tv_new_welfare.setText("--");

				} else {
					tv_new_welfare.setText(acMoney + "元");

				}
				tv_new_bankCardNumber.setText(bankNo);
				// 充值类型默认为单位福利充值
				qcType = "2";
				if (acMoney != null && icMoney != null) {
					// Limit is the smaller of the room under 1000 and the welfare amount: balance
					// 300 with acMoney 500 gives 700 ≥ 500, so limit 500; with acMoney 900 the
					// limit is 700.
					if ((1000 - Double.parseDouble(icMoney)) >= Double.parseDouble(acMoney)) {
						limit = Double.parseDouble(acMoney);
						tv_new_limiteMoney.setText(Double.toString(limit) + "元");
					} else {
						limit = 1000 - Double.parseDouble(icMoney);
						tv_new_limiteMoney.setText(Double.toString(limit) + "元");
					}
				} else {
					// Without both amounts the limit defaults to 1000.
					limit = Double.parseDouble("1000");
					tv_new_limiteMoney.setText(Double.toString(limit) + "元");
					break;
				}

				break;

			case 2:
				ViewUtils.showEndDialog(MainActivity.this, Error, message);
				tv_new_bankCardNumber.setText("--");
				tv_new_welfare.setText("--");
				break;
			}

			// Dismisses the progress dialog opened in onCreate for both outcomes.
			ViewUtils.dimissDlg(dialog);
			
		};
	};

	// 处理冲正的Handler
	Handler reverseHandler = new Handler() {
		public void handleMessage(Message msg) {
			LogUtil.saveToSDCardAppendMode(MainActivity.this, logName, "=============================\r\n");
			switch (msg.what) {
			// what=1 means the reversal response carried flag "1"; only the error dialog is shown.
			case 1:
				ViewUtils.dismissProcessDialog(dialog);
				ViewUtils.showTimeOutDialog(MainActivity.this, Error, message);
				break;
			case 2:
				// what=2 covers a rejected, unsent or unanswered reversal, and is also recorded in
				// the preferences ring.
				String desc = "写卡失败，冲正失败。";
				writeLog(sp, System.currentTimeMillis(), transactionId, qcMoney, icMoney, ProCode.RECHARGE.Code(), desc);

				ViewUtils.dismissProcessDialog(dialog);
				ViewUtils.showTimeOutDialog(MainActivity.this, Error, message);
				break;
			}

		};
	};

	// 圈存通知的Handler
	Handler notifyHandler = new Handler() {
		public void handleMessage(Message msg) {

			Bundle b = (Bundle) msg.obj;
			boolean flag = b.getBoolean("flag");

			// 通知失败时记录日志
			if (msg.what == 2) {
				// A failed notification is recorded with the NLOAD code and a text stating whether
				// the card write had succeeded.
				String desc;
				if (flag) {
					desc = "写卡成功，通知失败。";
				} else {
					desc = "写卡失败，通知失败。";
				}
				writeLog(sp, System.currentTimeMillis(), transactionId, qcMoney, icMoney, ProCode.NLOAD.Code(), desc);
			}
			// Both what values continue to the success-or-reversal decision.
			succeedOrReverse(msg.obj);
		}

		private void succeedOrReverse(Object obj) {
			Bundle b = (Bundle) obj;

			String notifyResponse = b.getString("response");

			boolean notifyIsOk = false;
			if (notifyResponse != null) {
				notifyIsOk = LoadMoneyUtils.notifyIsOk(notifyResponse);
			}

			boolean flag = b.getBoolean("flag");

			// The branch depends only on the write flag from writeCard: a successful write shows
			// success even when the notification failed.
			if (flag) {

				LogUtil.saveToSDCardAppendMode(MainActivity.this, logName, "=============================\r\n");

				ViewUtils.dismissProcessDialog(dialog);
				ViewUtils.showEndDialog(MainActivity.this, INFO, "充值成功。");

			} else {
				message = "SIM卡异常，充值失败。";
				// A null request skips the network and sends what=2 to reverseHandler with
				// "充值失败。".
				final String reverseRequest = LoadMoneyUtils.getReverseRequest(cardType, appId, globalVal, transactionId);

				if (reverseRequest != null) {

					Runnable connectRun = new Runnable() {

						@Override
						public void run() {
							String reverseResponse = null;
							try {
								LogUtil.saveToSDCardAppendMode(MainActivity.this, logName, StringUtils.formatDate(System.currentTimeMillis()) 
										+ "  冲正请求>>"+ reverseRequest + "\r\n");

								reverseResponse = spGw.transmit(reverseRequest);

								LogUtil.saveToSDCardAppendMode(MainActivity.this, logName, StringUtils.formatDate(System.currentTimeMillis())
										+ "  冲正响应>>" + reverseResponse + "\r\n");

							} catch (Exception e) {

								// This records a failure entry, and because reverseResponse stays
								// null the code below also sends what=2, whose handler writes
								// another entry.
								String desc = "充值失败，冲正失败。";

								writeLog(sp, System.currentTimeMillis(), transactionId, qcMoney, icMoney,
										ProCode.RECHARGE.Code(), desc);
							}

							// 回应Handler处理
							Message msg = reverseHandler.obtainMessage();
							if (reverseResponse != null) {
								// Parsed with the getReverseInfo helper of the LoadMoneyUtils
								// class in the com.sp_11001000 package.
								Map<String, String> info = com.sp_11001000.wallet.client.framework.util.LoadMoneyUtils.getReverseInfo(reverseResponse);

								String flag = info.get("flag");

								// Flag "1" is handled as an accepted reversal; any other value
								// shows ERRMSG plus "。", or a default text.
								if ("1".equals(flag)) {
									message = "充值失败。";
									msg.what = 1;
								} else {

									msg.what = 2;

									String status = info.get("status");

									if (status != null) {
										status = info.get("status");
									}
									String err = info.get("ERRMSG");
									if (err == null) {
										err = "充值失败。";
									} else {
										err = err.concat("。");
									}
									message = err;
								}

							} else {
								message = "充值失败。";
								msg.what = 2;
							}
							reverseHandler.sendMessage(msg);
						}
					};

					new Thread(connectRun).start();
				} else {
					message = "充值失败。";
					Message msg = reverseHandler.obtainMessage();
					msg.what = 2;
					reverseHandler.sendMessage(msg);
				}

			}
		}
	};

	/**
	 * 获取公钥并进行圈存
	 */
	private void getPublicKeyAndLoad() {

		// 获取公钥的请求
		pubReqest = PublicKeyUtils.getPublicKeyRequest(appId, transactionId);

		// 获取公钥
		if (pubReqest != null) {
			// Runs the public-key exchange on a worker thread; an exception leaves the result to
			// the null check below.
			Runnable publicKeyThread = new Runnable() {

				@Override
				public void run() {

					try {

						// 保存日志并发送
						LogUtil.saveToSDCardAppendMode(MainActivity.this, logName, StringUtils.formatDate(System.currentTimeMillis())
								+ "  公钥请求>>" + pubReqest + "\r\n");

						pubResponse = spGw.transmit(pubReqest);

						LogUtil.saveToSDCardAppendMode(MainActivity.this, logName, StringUtils.formatDate(System.currentTimeMillis())
								+ "  公钥响应>>" + pubResponse + "\r\n");

					} catch (Exception e) {

					}

					Message msg = publicKeyHandler.obtainMessage();
					if (pubResponse != null) {
						msg.what = 1;
						msg.obj = pubResponse;
					} else {
						message = "网络异常，请稍后重试。";
						msg.what = 2;
					}
					publicKeyHandler.sendMessage(msg);
				}
			};

			new Thread(publicKeyThread).start();

		} else {
			// A request that cannot be built ends the attempt before any thread is started.
			message = "充值失败，请稍后重试。";
			ViewUtils.dismissProcessDialog(dialog);
			ViewUtils.showTimeOutDialog(MainActivity.this, Error, message);
		}

	}

	/**
	 * 进行电子现金圈存操作
	 * 
	 * @param publicKey
	 */
	private void load(String publicKey) {

		// 对密码进行加密
		password = RSAHelper.encryptPin(password, publicKey);

		// 打开卡圈存通道

		loadChannel = seManager.openSEChannel(aid);

		// A null channel reports the SIM error through loadHandler case 2.
		if (loadChannel != null) {

			// 将是否关闭卡通道标志置为false
			isCloseChannel = false;

			// 比较手机应用最小字节长度和当前手机应用字节长度
			if (loadChannel.length < 3) {
				// A select response under 3 bytes ends the attempt with a system-version message
				// after closing the channel.
				message = "充值失败。您的手机系统版本过低，请升级系统后再试。";
				// 关闭卡通道
				closeChannel(seManager);
				ViewUtils.dismissProcessDialog(dialog);
				ViewUtils.showTimeOutDialog(MainActivity.this, Error, message);
				return;
			}

			// The select response is handed to the transaction before beforeLoad, which runs on
			// the same transaction.
			transaction.setAidSelectBytes(loadChannel);

			// 充值金额处理
			String bqcMoney = StringUtils.parseNum(qcMoney);

			// beforeLoad
			boolean beforeLoad = true;

			try {
				// new String(aid) decodes the raw AID bytes with the platform default charset; an
				// ActionException closes the channel and ends the attempt, while a false result
				// reports a SIM error through loadHandler.
				beforeLoad = transaction.beforeLoad(new String(aid), bqcMoney, false, wapp);
			} catch (ActionException e1) {
				message = "SIM卡异常，请重试。";
				// 关闭卡通道
				closeChannel(seManager);
				ViewUtils.dismissProcessDialog(dialog);
				ViewUtils.showTimeOutDialog(MainActivity.this, Error, message);
				return;
			}

			if (beforeLoad) {
				// Built from the encrypted PIN, the channel response, card data, the amount
				// formatted by parseMoney, both transaction identifiers and qcType.
				final String loadRequest = LoadMoneyUtils.getLoadRequest(globalVal, transaction, password, wapp,
						loadChannel, cardType, aid, appId, icCardNumber, icMoney, StringUtils.parseMoney(qcMoney),
						transactionId, bankTransactionId, qcType);

				// 获取充值数据成功发送数据
				if (loadRequest != null) {

					Runnable connectRun = new Runnable() {

						@Override
						public void run() {

							String loadResponse;
							try {
								// 保存日志并发送
								LogUtil.saveToSDCardAppendMode(MainActivity.this, logName, StringUtils.formatDate(System.currentTimeMillis())
										+ "  圈存请求>>" + "\r\n");

								loadResponse = spGw.transmit(loadRequest);

								LogUtil.saveToSDCardAppendMode(MainActivity.this, logName, StringUtils.formatDate(System.currentTimeMillis())
										+ "  圈存响应>>" + loadResponse + "\r\n");

							} catch (Exception e) {
								// Any transmit failure returns here after posting what=2, so the
								// normal posting below is skipped.
								message = "网络异常，请稍后重试。";
								Message errMsg = loadHandler.obtainMessage();
								errMsg.what = 2;
								loadHandler.sendMessage(errMsg);
								return;
							}

							Message msg = loadHandler.obtainMessage();
							if (loadResponse != null) {
								msg.what = 1;
								msg.obj = loadResponse;
							} else {
								msg.what = 2;
								message = "网络异常，请稍后重试。";
							}
							loadHandler.sendMessage(msg);
						}
					};
					new Thread(connectRun).start();

				} else {
					Message msg = loadHandler.obtainMessage();
					msg.what = 2;
					message = "充值失败，请重试。";
					loadHandler.sendMessage(msg);
				}
			} else {
				Message msg = loadHandler.obtainMessage();
				msg.what = 2;
				message = "SIM卡异常，请重试。";
				loadHandler.sendMessage(msg);
			}
		} else {
			Message msg = loadHandler.obtainMessage();
			msg.what = 2;
			message = "SIM卡异常，请重试。";
			loadHandler.sendMessage(msg);
		}
	}

	/**
	 * 获取绑定银行卡卡号
	 */
	private void getBankCardNo() {
		// 获取请求数据

		DeviceInfo di = new DeviceInfo(this);
		
		// The request also carries the device ICCID from DeviceInfo.
		final String bankCardNoRequest = LoadMoneyUtils.getBankCardNoRequest(appId, aid, icCardNumber, di.getICCID(),
				transactionId);
		if (bankCardNoRequest != null) {

			Runnable getBankCardNoRun = new Runnable() {

				@Override
				public void run() {
					String bankCardNoResponse = null;

					try {

						bankCardNoResponse = spGw.transmit(bankCardNoRequest);

					} catch (Exception e) {

					}

					Message msg = bankCardNoHandler.obtainMessage();

					if (bankCardNoResponse != null) {

						Map<String, String> info = LoadMoneyUtils.getBankCardNoInfo(bankCardNoResponse);

						String flag = info.get("flag");

						String bankCardNo = info.get("MAINACCOUNT");

						String acMoney = info.get("ACCOUNTMONEY");

						// Only flag "1" counts as success; MAINACCOUNT and ACCOUNTMONEY are passed
						// on in a Bundle even when either is null.
						if ("1".equals(flag)) {
							msg.what = 1;
							Bundle bundle = new Bundle();
							bundle.putString("bankNo", bankCardNo);
							bundle.putString("acMoney", acMoney);
							msg.obj = bundle;
						} else {
							message = "获取绑定银行卡号失败。";
							msg.what = 2;
						}

					} else {
						message = "获取绑定银行卡号失败。";
						msg.what = 2;
					}
					bankCardNoHandler.sendMessage(msg);
				}
			};
			new Thread(getBankCardNoRun).start();
		} else {
			message = "获取绑定银行卡号失败。";
			Message msg = bankCardNoHandler.obtainMessage();
			msg.what = 2;
			bankCardNoHandler.sendMessage(msg);
		}
	}

	/**
	 * 解析充值时返回的报文
	 * 
	 * @param globalVal
	 * @param loadResponse
	 * @return
	 */
	private boolean parseLoadXML(Map<String, String> globalVal, String loadResponse) {

		// A flag of "1" stores arpc and the framed script in globalVal; anything else sets message
		// from ERRMSG and returns false.
		Map<String, String> info = LoadMoneyUtils.getLoadInfo(globalVal, loadResponse);
		boolean flag = true;

		if ("1".equals(info.get("flag"))) {

			// 获取arpc响应码
			String arpc = info.get("arpc");

			// 获取写卡脚本
			String writeCardScript = info.get("writeCardScript");

			// 计算写卡脚本长度并拼接
			int len = writeCardScript.length() / 2;
			// The script is prefixed with "72" and its byte length, the hex-character count
			// halved: a 20-character script gives len 10, passed to IntToHex.
			writeCardScript = "72" + StringUtils.IntToHex(len) + writeCardScript;

			// 存放响应码和写卡脚本
			globalVal.put("arpc", arpc);
			globalVal.put("writeCardScript", writeCardScript);
			flag = true;
		} else {

			// 存放交易状态和交易结果描述

			if (info.get("status") != null) {
				String status = info.get("status");
			}
			String err = info.get("ERRMSG");
			if (err == null) {
				err = "充值失败。";
			} else {
				err = err.concat("。");
			}
			message = err;

			flag = false;
		}
		return flag;
	}

	/**
	 * 准备向SE写卡数据,并保存交易TC
	 * 
	 * @param globalVal
	 * @param transaction
	 * @return
	 */
	private boolean writeCard(Map<String, String> globalVal, PaymentTransaction transaction) {
		// Called on a worker thread; the finally block closes the channel after every write
		// attempt.
		boolean flag = false;

		try {

			// 获取存放在Map中的ARPC和SCRIPT
			String arpc = globalVal.get("arpc");
			String script = globalVal.get("writeCardScript");

			LogUtil.saveToSDCardAppendMode(MainActivity.this, logName, StringUtils.formatDate(System.currentTimeMillis()) + "  写卡数据>>"
					+ "ARPC=" + arpc + ", SCRIPT=" + script + "\r\n");

			// 调用writeCardCommand开始写卡
			flag = writeCardCommand(script, arpc, transaction);

			LogUtil.saveToSDCardAppendMode(MainActivity.this, logName, StringUtils.formatDate(System.currentTimeMillis()) + "  写卡结果>>"
					+ (flag ? "成功" : "失败") + "\r\n");

			// 获取交易TC并保存
			String tcTrade = transaction.getAttributes().getAttribute("generateACResult");
			// Takes the generateACResult attribute after the write and stores what parseTCTrade
			// returns for positions 10 and 26 under TCTRADE.
			tcTrade = StringUtils.parseTCTrade(tcTrade, 10, 26);
			globalVal.put("TCTRADE", tcTrade);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeChannel(seManager);
		}

		return flag;
	}

	/**
	 * 向SE执行写卡命令
	 */
	private boolean writeCardCommand(String script, String arpc, PaymentTransaction transaction) {
		boolean flag = false;
		try {
			// The ARPC length is passed in bytes: a 16-character hex ARPC gives 8. Exceptions are
			// written to the log with their stack trace and return false.
			flag = transaction.afterLoad(script, arpc, arpc.length() / 2);
		} catch (Exception e) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			final String msg = sw.toString();
			LogUtil.saveToSDCardAppendMode(MainActivity.this, logName, StringUtils.formatDate(System.currentTimeMillis()) + "  写卡时发生异常>>" + msg +"\r\n");
		}

		return flag;
	}

	/**
	 * 初始化数据
	 */
	private boolean initBase() {

		// Returns false when the AppID or AID extra is missing or unparsable, or when any step
		// throws.
		try {
			// 生成业务流水号
			transactionId = StringUtils.getTransCode();
			// 生成银行交易流水号
			bankTransactionId = StringUtils.getBankTransCode();
			// 初始化SharedPreferences获取日志
			sp = getSharedPreferences(CEBLOG, Activity.MODE_PRIVATE);

			Intent intent = this.getIntent();

			// 得到WApplication实例
			wapp = (WApplication) getApplication();

			// 获取SE管理对象
			seManager = wapp.getSEManager();

			// 得到服务提供方应用标识
			appId = intent.getStringExtra("AppID");

			// 得到卡AID
			String aidString = intent.getStringExtra("AID");
			aid = StringUtils.hexStringToBytes(aidString);

			if (aid == null || appId == null) {
				return false;
			}

			// 获取卡类型
			cardType = StringUtils.getCardType(aid);
			
			// 获取后台网络处理对象SpAppGateWay
			spGw = wapp.getNetworkManager().getSpAppGateWay();
			
		}catch(Exception e){
			return false;
		}
		return true;
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		tv_new_icNumber = (TextView) findViewById(R.id.tv_new_icNumber);
		tv_new_icBalance = (TextView) findViewById(R.id.tv_new_icBalance);
		tv_new_bankCardNumber = (TextView) findViewById(R.id.tv_new_bankCardNumber);
		tv_new_limiteMoney = (TextView) findViewById(R.id.tv_new_limiteMoney);
		tv_new_welfare = (TextView) findViewById(R.id.tv_new_welfare);
		// 充值类型
		sp_new_spinner = (Spinner) findViewById(R.id.sp_new_spinner);

		adapter = new ArrayAdapter<String>(this, R.layout.sp_11002001_bc_spinner_item, spn);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		sp_new_spinner.setAdapter(adapter);
		sp_new_spinner.setSelection(0, true);
		// Each selection recomputes the limit; before bank data arrives acMoney is null, so the
		// limit is 1000.
		sp_new_spinner.setOnItemSelectedListener(this);

		// These views are looked up by resource name through ViewUtils rather than by R constants.
		int topupButtonId = ViewUtils.getViewId(this, "btnchongzhi", "id", getPackageName());

		int iv_returnId = ViewUtils.getViewId(this, "iv_return", "id", getPackageName());

		iv_return = (ImageView) findViewById(iv_returnId);

		iv_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MainActivity.this.finish();
			}
		});

		topupButton = (Button) findViewById(topupButtonId);

		// 充值金额框设置
		balance = (EditText) findViewById(ViewUtils.getViewId(this, "et_new_chongzhisize", "id", getPackageName()));
		// 只允许输入数字和小数点
		balance.setKeyListener(new NumberKeyListener() {
			@Override
			protected char[] getAcceptedChars() {

				// Only digits and a dot can be typed; format checks happen in the TextWatcher and
				// the click handler.
				char[] numberChars = { '1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '.' };

				return numberChars;
			}

			@Override
			public int getInputType() {
				// samsung使用文本类型输入，其他使用电话号码类型输入
				return ("samsung".equalsIgnoreCase(Build.BRAND)) ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_PHONE;
			}
		});

		balance.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				String qcm = balance.getText().toString().trim();

				// Truncates to two decimals: "12.345" becomes "12.34". Each setText here triggers
				// this watcher again with the shortened text.
				if (qcm.toString().contains(".")) {
					if (qcm.length() - 1 - qcm.toString().indexOf(".") > 2) {
						qcm = qcm.toString().subSequence(0, qcm.toString().indexOf(".") + 3).toString();
						balance.setText(qcm);
						balance.setSelection(qcm.length());
					}
				}
				// A lone "." becomes "0." with the cursor after it.
				if (qcm.toString().trim().substring(0).equals(".")) {

					qcm = "0" + qcm;
					balance.setText(qcm);
					balance.setSelection(2);
				}

				// A leading zero not followed by a dot collapses to "0": typing "05" leaves "0".
				if (qcm.toString().startsWith("0") && qcm.toString().trim().length() > 1) {
					if (!qcm.toString().substring(1, 2).equals(".")) {
						balance.setText(qcm.subSequence(0, 1));
						balance.setSelection(1);
						return;
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String qcm = balance.getText().toString().trim();

				// Until the card balance is read, every edit only shows a wait toast.
				if (icMoney == null) {
					Toast.makeText(MainActivity.this, "正在准备数据，请稍候...", Toast.LENGTH_SHORT).show();

				} else {
					if (qcm.length() == 0) {
						return;
					} else {
						double dqcm;
						try {
							dqcm = Double.parseDouble(qcm);
						} catch (NumberFormatException e) {
							return;
						}
						// An amount above the limit is replaced by it: limit 500.0 and input 650
						// become "500.0".
						if (dqcm > limit) {
							balance.setText(Double.toString(limit));
							balance.setSelection(balance.getText().toString().trim().length());
						}
					}
				}
			}
		});

		balance.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String s = balance.getText().toString().trim();

				// Shows a reminder when focus leaves an empty amount field.
				if (s.length() == 0 && !hasFocus) {
					Toast.makeText(MainActivity.this, "请输入充值金额", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// 银行密码
		findViewById(R.id.new_chongzhipsw).getTag();
		pwd = (EditText) findViewById(ViewUtils.getViewId(this, "new_chongzhipsw", "id", getPackageName()));
		// PIN input is restricted to digits with a phone keyboard.
		pwd.setKeyListener(new NumberKeyListener() {
			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_PHONE;
			}

			@Override
			protected char[] getAcceptedChars() {

				char[] numberChars = { '1', '2', '3', '4', '5', '6', '7', '8', '9', '0' };

				return numberChars;
			}
		});

		pwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				String str = s.toString().trim();
				// Text longer than pwdLen is cut to its first 6 characters and the cursor placed
				// at the end.
				if (str != null && str.length() > pwdLen) {
					pwd.setText(str.subSequence(0, pwdLen));
					pwd.setSelection(pwdLen);
				}
			}
		});

		pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (!hasFocus) {

					String text = ((TextView) v).getText().toString().trim();

					// On losing focus, any PIN not exactly 6 characters long is cleared with a
					// prompt.
					if (text != null && text.length() != 6) {
						((EditText) v).setText("");
						Toast.makeText(MainActivity.this.getApplicationContext(), "请输入6位银行卡密码", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// No cleanup happens here; a load still running keeps posting to this instance's handlers.
		super.onDestroy();
	}

	/**
	 * 关闭卡通道
	 */
	private void closeChannel(SEManager seManager) {

		// The flag, reset to false in load when a channel is opened, lets the many failure paths
		// call this without closing the SE channel twice.
		if (!isCloseChannel) {
			seManager.closeSEChannel();
			isCloseChannel = true;
		}
	}

	/**
	 * 写入日志，最多保存10条，循环覆盖
	 * 
	 * @param sp
	 * @param time
	 * @param transactionId
	 * @param qcMoney
	 * @param icMoney
	 * @param ProcessCode
	 * @param desc
	 */
	@SuppressLint("NewApi")
	private void writeLog(SharedPreferences sp, long time, String transactionId, String qcMoney, String icMoney,
			String ProcessCode, String desc) {

		// 已存放的日志数量
		int count = sp.getInt(LOGCOUNT, 0);
		// 最后一次更新日志的索引
		int lastUpdateIndex = sp.getInt(LASTUPDATEINDEX, 1);
		SharedPreferences.Editor e = sp.edit();
		int current;
		// Slots "1" to "10" form a ring: below 10 entries the next slot is count+1; afterwards the
		// slot after lastUpdateIndex is used, wrapping after 10. With count 10 and index 10 the
		// slot is 1, then 2. count keeps increasing past 10.
		if (count < 10) {
			current = ++count;
		} else {
			if (lastUpdateIndex > 9) {
				current = 0;
				++current;
				++count;
			} else {
				current = ++lastUpdateIndex;
				++count;
			}
		}
		String key = Integer.toString(current);
		// The entry records the bankTransactionId field under TRANSCATIONID, plus the formatted
		// time, amount, balance, process code and description.
		String value = "[TIME:" + StringUtils.formatDate(time) + "][TRANSCATIONID:" + bankTransactionId + "][QCMONEY:"
				+ StringUtils.parseMoney(qcMoney) + "][ICMONEY:" + icMoney + "][PROCESSCODE:" + ProcessCode + "][DESC:"
				+ desc + "]";

		// Stored Base64-encoded from the platform default charset bytes, so readers must decode
		// before parsing.
		value = Base64.encodeToString(value.getBytes(), Base64.DEFAULT);

		e.putString(key, value);
		e.putInt(LASTUPDATEINDEX, current);
		e.putInt(LOGCOUNT, count);
		e.commit();
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View view, int position, long arg3) {

		// Recomputes qcType and the limit for the chosen recharge type; without both amounts the
		// limit is 1000 for either type.
		if (acMoney != null && icMoney != null) {

			if (position == 0) {
				qcType = "2";
				if (((1000 - Double.parseDouble(icMoney)) >= Double.parseDouble(acMoney))) {
					limit = Double.parseDouble(acMoney);
					tv_new_limiteMoney.setText(Double.toString(limit) + "元");
				} else {
					limit = 1000 - Double.parseDouble(icMoney);
					tv_new_limiteMoney.setText(Double.toString(limit) + "元");
				}
			} else if (position == 1) {
				// Position 1 ignores the welfare amount: balance 300 gives a limit of 700.
				qcType = "0";
				limit = 1000 - Double.parseDouble(icMoney);
				tv_new_limiteMoney.setText(Double.toString(limit) + "元");
			}
		} else {

			limit = Double.parseDouble("1000");
			tv_new_limiteMoney.setText(Double.toString(limit) + "元");

		}
	}

	/**
	 * No action; the previous qcType and limit remain.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

}
