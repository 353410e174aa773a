/*
 * Tops up the balance held on a card applet in the phone's secure element. It reads the card
 * number and balance, checks the amount and password, sends a load request to the gateway, writes
 * the returned script to the card, notifies the server, and reverses the transaction when the load
 * times out or the card write fails. Worker threads make the secure-element and network calls, and
 * main-thread Handlers chain the steps in order: toLoadHandler, publicKeyHandler, load,
 * loadHandler, writeCardHandler, notifyHandler and reverseHandler. The fields transaction,
 * globalVal, transactionId, message, timeOut, loadOK and reverseAgain carry one attempt's state
 * across these threads. Failures that may leave server and card out of step are saved as Base64
 * records in a ten-slot ring in SharedPreferences.
 */
package com.sp_11005000.wallet.client.framework.ui;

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
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.cmbc.passguard.PassGuardEdit;
import cn.sysavex.wallet.client.framework.WApplication;
import cn.sysavex.wallet.client.framework.api.SEManager;
import cn.sysavex.wallet.client.framework.api.http.SpAppGateWay;

import com.brarator.reader.action.ICAction;
import com.brarator.reader.action.PaymentICAction;
import com.brarator.reader.exception.ActionException;
import com.brarator.reader.trans.PaymentTransaction;
import com.sp_11005000.wallet.client.framework.util.CEBUtils;
import com.sp_11005000.wallet.client.framework.util.HexBinary;
import com.sp_11005000.wallet.client.framework.util.LoadMoneyUtils;
import com.sp_11005000.wallet.client.framework.util.LogUtil;
import com.sp_11005000.wallet.client.framework.util.StringUtils;
import com.sp_11005000.wallet.client.framework.util.Util;
import com.sp_11005000.wallet.client.framework.util.ViewUtils;
import com.sp_11005000.wallet.client.framework.vo.ProCode;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends Activity {
	
	private static final String TAG = "Main";
	
	static {
		// Loads the native library named PassGuard once, when the class is initialised, before any
		// instance's onCreate runs.
		System.loadLibrary("PassGuard");
	}
	
	/**
	 * sharepreferences用于保存交易记录数据 
	 */
    private static final String CEBLOG = "CEBBANK";// 记录交易日志文件
    private static final String LOGCOUNT = "COUNT";// 记录日志条数
    private static final String LASTUPDATEINDEX = "INDEX";// 记录最后一次更新记录的INDEX
    /**
     * Set in initBase under the CEBLOG name with MODE_PRIVATE. writeLog reads and updates its
     * counters, so it stays null if initBase throws before that line.
     */
    private SharedPreferences sp = null;
	
    
	private static final int pwdLen = 6;// 输入密码的长度
    private static final int clickSpace = 1000;// 防止重复点击间隔
    private static final String Error = "错误";
    private static final String INFO = "信息";
    
	private SpAppGateWay spGw;
	private TextView tv_icNumber;
	private TextView tv_icBalance;
	private TextView tv_limiteMoney;// 可充值额度
	private TextView tv_bankNo;// 银行账号
	private EditText balance;
	private Button topupButton;
	private String icCardNumber;
	private String icMoney;
	private WApplication wapp;
	private SEManager seManager;
	private PassGuardEdit pwd;
	private ImageView iv_return;
	private Button transRecord;
	private int cardType;
	private String pubReqest = null;
	private String pubResponse = null;
	private byte[] aid = null;
	private String publicKey = null;// 公钥
	/**
	 * Holds the state of one top-up attempt. toLoadHandler clears it, getLoadRequest and
	 * parseLoadMessage fill it, writeCard adds TCTRADE, and the reverse and notify request
	 * builders read it.
	 */
	private Map<String, String> globalVal = new HashMap<String, String>();
	private Dialog dialog = null;
	/**
	 * Rebuilt from icAction at the start of each attempt in toLoadHandler, so every load starts
	 * from a fresh transaction object.
	 */
	private PaymentTransaction transaction = null;
	private ICAction icAction = null;
	/**
	 * Text for the next error dialog. Worker threads and handlers write it before they post a
	 * message, and the receiving handler shows it.
	 */
	private String message = null;
	/**
	 * The bytes returned by openSEChannel for the load. They are handed to the transaction and to
	 * getLoadRequest.
	 */
	private byte[] loadChannel = null;
	/**
	 * Reset to false whenever load opens a channel, so closeChannel closes each opened channel at
	 * most once, even when several failure paths call it.
	 */
	private boolean isCloseChannel = false;
	/**
	 * Starts at construction time, so a tap within clickSpace of the activity being created is
	 * ignored by the debounce.
	 */
	private long clickFlag = System.currentTimeMillis();// 时间参考

	private String qcMoney;// 充值金额
	private String password;// 密码
	private String appId;
	private String transactionId = null;// 交易流水号
	private String bankTransactionId = null;// 银行流水号
	
	
	private volatile boolean timeOut = false;// 标识充值是否在超时时间内完成，false为未超时，true为已超时
	private volatile boolean loadOK = false;// 标识充值是否完成（可能成功或失败），false为未完成，true为已完成
	private boolean reverseAgain = false;// 标识重试的过程中或重试失败后，再次发起重试
	
	private String randomData = "1111111111111111";// 随机数，加密随机因子
	/**
	 * Copied from the limit label, so it carries the "元" suffix. It is only used in the over-limit
	 * toast.
	 */
	private String limitMoney = "";
	/**
	 * Name of the per-attempt log file that every LogUtil call in the load, write, notify and
	 * reverse steps appends to.
	 */
	private String logName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CEBUtils.calculateScreenSize(MainActivity.this);
		// 此代码要放到setContentView前面
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sp_11005000_main);
		initView();
		// This progress dialog covers the card read. initCardHandler dismisses it, and so does
		// each early failure branch below.
		dialog = ViewUtils.showProcessDlg(MainActivity.this);
		
		// Must run before baseInfo starts, because it sets seManager, aid, cardType, appId, wapp
		// and spGw, which the rest of onCreate uses.
		boolean initFlag = initBase();
		
		Runnable baseInfo = new Runnable() {
			@Override
			public void run() {
				try {
					// Exceptions are swallowed here. A failed read leaves icCardNumber null, which
					// leads to what=2 below.
					icCardNumber = seManager.getCardNumber(cardType, StringUtils.bytesToHexString(aid));
				} catch (Exception e) {
				}
				byte[] channel_banlance = null;
				try {
					// The channel is opened only to read the balance and is closed in the finally
					// block. A null channel leaves icMoney null and also gives what=2.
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
				// Views may only be touched on the main thread, so the result is posted to
				// initCardHandler instead of applied here.
				Message msg = initCardHandler.obtainMessage();
				if (icCardNumber != null && icMoney != null) {
					msg.what = 1;
				} else {
					message = "SIM卡异常，请重试。";
					msg.what = 2;
				}
				initCardHandler.sendMessage(msg);
			}
		};
		
		if (!initFlag) {
			ViewUtils.dimissDlg(dialog);
			ViewUtils.showEndDialog(this, Error, "SIM卡异常，请重试。");
		} else {
			Map<String, Object> env = new HashMap<String, Object>();
			env.put("appInstance", wapp);
			try {
				icAction = new PaymentICAction(env);
				transaction = new PaymentTransaction(icAction);
				// Stops before any card access if the AID or AppID extras were missing, and shows
				// the same SIM error as the other failures.
				if (transaction == null || aid == null || appId == null) {
					ViewUtils.dimissDlg(dialog);
					ViewUtils.showEndDialog(this, Error, "SIM卡异常，请重试。");
					return;
				}
				// Starts the card read only after transaction exists, because getCardBalance is
				// given it.
				new Thread(baseInfo).start();
			} catch (Exception e) {
				ViewUtils.dimissDlg(dialog);
				ViewUtils.showEndDialog(this, Error, "SIM卡异常，请重试。");
				return;
			}

			topupButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					long end = System.currentTimeMillis();
					// A tap closer than clickSpace to the previous tap is ignored but still moves
					// clickFlag forward. With taps at 0, 800 and 1600 ms, the last two are both
					// ignored because each gap is under 1000 ms.
					if (end - clickFlag < clickSpace) {
						clickFlag = end;// 上次点击时间更新
					} else {
						clickFlag = end;// 上次点击时间更新
						dialog = ViewUtils.showProcessDlg(MainActivity.this);
						// After a failed network step, the pending reversal is sent first.
						// reverse(2) posts 291 to toLoadHandler only when the reversal gets a
						// response.
						if (reverseAgain) {// 冲正过
							reverse(2);// 先冲正，冲正有响应后再充值
						} else {
							toLoadHandler.sendEmptyMessage(291);
						}
					}
				}
			});
			// Stays unclickable until initCardHandler case 1 has shown a valid balance.
			topupButton.setClickable(false);
		}
	}
	
    /**
     * Receives the card read result from baseInfo: 1 means both number and balance were read, and
     * 2 means either is missing.
     */
    Handler initCardHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				tv_icBalance.setText(new StringBuilder(String.valueOf(icMoney)).append("元").toString());
				tv_icNumber.setText(StringUtils.parseCardNum(icCardNumber));
				// The card holds at most 1000, so the room left is 1000 minus the balance. A
				// balance of "250.00" gives 750.
				double limit = 1000 - Double.parseDouble(icMoney);
				tv_limiteMoney.setText(new StringBuilder(String.valueOf(StringUtils.parseMoney(limit))).append("元").toString());
				// Stored with the "元" suffix so the over-limit toast can show it as it is.
				limitMoney = tv_limiteMoney.getText().toString().trim();
				topupButton.setClickable(true);
				ViewUtils.dimissDlg(dialog);
				break;
			case 2:
				topupButton.setClickable(false);
				ViewUtils.dimissDlg(dialog);
				ViewUtils.showEndDialog(MainActivity.this, Error, message);
				break;
			}
		}
	};
    
    /**
     * Case 1 starts load on the main thread. Case 2 ends the attempt with the error in message.
     */
    Handler publicKeyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				load(publicKey);
				break;
			case 2:
				ViewUtils.dismissProcessDialog(dialog);
				ViewUtils.showTimeOutDialog(MainActivity.this, Error, message);
				break;
			}
		}
    };

	/**
	 * Posts rather than calls load directly, so load runs after the current toLoadHandler message
	 * has returned.
	 */
	private void getPublicKeyAndLoad() {
		Message msg = publicKeyHandler.obtainMessage();
		msg.what = 1;
		publicKeyHandler.sendMessage(msg);
	}

	/**
	 * Runs one top-up attempt on the main thread: it resets per-attempt state, checks the input,
	 * starts the watchdog and then triggers load. A click or a successful reverse(2) sends it
	 * message 291, and the message code is not examined.
	 */
	Handler toLoadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (globalVal.size() != 0) {
				globalVal.clear();
			}
			// A new transaction per attempt, so state from an earlier attempt is not reused.
			transaction = new PaymentTransaction(icAction);
			qcMoney = balance.getText().toString().trim();
			// A new random value is set as the cipher key before the password is read, so the
			// widget's output for this attempt depends on that value.
			randomData = StringUtils.getRequestRandom();
			pwd.setCipherKey(randomData);
			password = pwd.getText().toString().trim();
			globalVal.put("icCardNumber", icCardNumber);
			// Checks run in a fixed order: empty amount, non-numeric amount, zero amount, amount
			// over the limit, empty password, badly formed password. Each failure clears the
			// dialog and stops the attempt.
			if (qcMoney.length() == 0) {
				balance.requestFocus();
				ViewUtils.dismissProcessDialog(dialog);
				Toast.makeText(getApplicationContext(), "充值金额不能为空", Toast.LENGTH_SHORT).show();
			} else if (!StringUtils.isNum(qcMoney)) {
				balance.setText("");
				balance.requestFocus();
				ViewUtils.dismissProcessDialog(dialog);
				Toast.makeText(getApplicationContext(), "充值金额格式不正确", Toast.LENGTH_SHORT).show();
			} else {
				double dqcMoney = Double.parseDouble(qcMoney);
				double dicMoney = Double.parseDouble(icMoney);
				if (dqcMoney == 0) {
					balance.setText("");
					balance.requestFocus();
					ViewUtils.dismissProcessDialog(dialog);
					Toast.makeText(getApplicationContext(), "充值金额应大于0元", Toast.LENGTH_SHORT).show();
				}
				else if (dqcMoney + dicMoney > 1000) {
					balance.setText("");
					balance.requestFocus();
					ViewUtils.dismissProcessDialog(dialog);
					Toast.makeText(getApplicationContext(), "充值金额不能大于" + limitMoney, Toast.LENGTH_SHORT).show();
				} else if (password == null || "".equals(password)) {
					ViewUtils.dismissProcessDialog(dialog);
					Toast.makeText(MainActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
				} else if (!StringUtils.isPwd(password)) {
					ViewUtils.dismissProcessDialog(dialog);
					Toast.makeText(MainActivity.this, "密码格式不正确", Toast.LENGTH_SHORT).show();
				} else {
					// Each attempt logs to its own file, named from the current milliseconds.
					logName = "ceb_".concat(Long.toString(System.currentTimeMillis())).concat(".txt");
					LogUtil.saveToSDCardAppendMode(MainActivity.this, logName, "====" + logName + "====" + "\r\n");
					// Watchdog thread. Every 10 seconds it checks loadOK and stops once the load
					// step reports done. If more than 60 seconds have passed without that, it sets
					// timeOut and sends 291 to loadHandler.
					new Thread(new Runnable() {
						public void run() {
							timeOut = false;
							long time = System.currentTimeMillis();
							while (true) {
								try {
									Thread.sleep(10000);
									if (loadOK) {
										return;
									} else {
										long currentTime = System.currentTimeMillis();
										// Because it wakes only every 10 seconds, the timeout
										// fires between 60 and 70 seconds after start. For
										// example, it is checked at 10, 20 … 60 s (not over 60000
										// ms yet) and fires at 70 s.
										if (currentTime - time > 60000L) {
											timeOut = true;
											loadHandler.sendEmptyMessage(291);
											return;
										}
									}
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}).start();
					getPublicKeyAndLoad();
				}
			}
		}
	};

	// 充值
    private void load(String publicKey) {
    	// Runs on the main thread from publicKeyHandler. It opens the secure-element channel,
    	// prepares the transaction and builds the load request, then sends it on a worker thread.
    	// Each failure sets loadOK so the watchdog stops, and reports through loadHandler or a
    	// dialog.
    	transactionId = Util.getSequence();
    	// Replaces the text read in toLoadHandler with the widget's output, which is what goes
    	// into the load request.
    	password = pwd.getOutput1();
		loadChannel = seManager.openSEChannel(aid);
		if (loadChannel != null) {
			isCloseChannel = false;
			// A channel response shorter than 3 bytes is treated as an unsupported OS, and the
			// attempt ends here.
			if (loadChannel.length < 3) {
				message = "充值失败。您的手机系统版本过低，请升级系统后再试。";
				loadOK = true;
				closeChannel(seManager);
				ViewUtils.dismissProcessDialog(dialog);
				ViewUtils.showTimeOutDialog(MainActivity.this, Error, message);
			} else {
				transaction.setAidSelectBytes(loadChannel);
				String bqcMoney = StringUtils.parseNum(qcMoney);
				boolean beforeLoad;
				try {
					// beforeLoad gets the AID bytes turned into a String and the amount
					// reformatted by parseNum. A false result ends the attempt with the SIM error
					// in the else branch below.
					beforeLoad = transaction.beforeLoad(new String(aid),
							bqcMoney, false, wapp);
				} catch (ActionException e1) {
					message = "SIM卡异常，请重试。";
					loadOK = true;
					closeChannel(seManager);
					ViewUtils.dismissProcessDialog(dialog);
					ViewUtils.showTimeOutDialog(MainActivity.this, Error, message);
					return;
				}
				if (beforeLoad) {
					String icBalanceMoney = StringUtils.parseNum(icMoney);
					// The request builder also fills globalVal with values that later steps need.
					// A null result ends the attempt with a generic failure.
					final String loadRequest = LoadMoneyUtils.getLoadRequest(globalVal, transaction, password, wapp,
 loadChannel, cardType, aid, appId, icCardNumber, icBalanceMoney, bqcMoney, transactionId, bankTransactionId, randomData);
					if (loadRequest != null) {
						new Thread(new Runnable() {
							public void run() {
								String loadResponse = null;
								// Marks the load as in flight, so the watchdog keeps counting
								// until this thread finishes.
								loadOK = false;
								try {
									LogUtil.saveToSDCardAppendMode(MainActivity.this, logName,
											new StringBuilder(
													String.valueOf(StringUtils
															.formatDate(System
																	.currentTimeMillis())))
													.append("  圈存请求>>")
													.append("\r\n").toString());
									loadResponse = spGw.transmit(loadRequest);

									// If the watchdog already set timeOut, this late response is
									// dropped. The watchdog's message to loadHandler has already
									// led to reverse(1).
									if (timeOut) {
										return;
									} else {// 充值在超时时间内完成
										loadOK = true;
									}

									LogUtil.saveToSDCardAppendMode(MainActivity.this, logName,
											new StringBuilder(
													String.valueOf(StringUtils
															.formatDate(System
																	.currentTimeMillis())))
													.append("  圈存响应>>")
													.append(loadResponse)
													.append("\r\n").toString());
								} catch (Exception e) {
									// A failed transmit sets reverseAgain, so the next button
									// press reverses before loading again. The dialog is posted to
									// the UI thread because this is a worker thread.
									loadOK = true;
									reverseAgain = true;
									message = "网络异常，请稍后重试。";
									closeChannel(seManager);
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											ViewUtils.dismissProcessDialog(dialog);
											ViewUtils.showTimeOutDialog(
													MainActivity.this, Error, message);
										}
									});
									return;
								}
								
								Message msg = loadHandler.obtainMessage();
								if (loadResponse != null) {
									msg.what = 1;
									msg.obj = loadResponse;
								} else {
									// A null response is handled like a network error, including
									// the pending reversal on the next press.
									loadOK = true;
									reverseAgain = true;
									Log.v(TAG, "网络异常2，reverseAgain=[" + reverseAgain + "]");
									msg.what = 2;
									message = "网络异常，请稍后重试。";
								}
								loadHandler.sendMessage(msg);
							}
						}).start();
					} else {
						loadOK = true;
						Message msg = loadHandler.obtainMessage();
						msg.what = 2;
						message = "充值失败，请重试。";
						loadHandler.sendMessage(msg);
					}
				} else {
					loadOK = true;
					Message msg = loadHandler.obtainMessage();
					msg.what = 2;
					message = "SIM卡异常，请重试。";
					loadHandler.sendMessage(msg);
				}
			}
		} else {
			Log.d(TAG, "channel打开失败>>>>>>>>>>>>>>");
			loadOK = true;
			Message msg = loadHandler.obtainMessage();
			msg.what = 2;
			message = "SIM卡异常，请重试。";
			loadHandler.sendMessage(msg);
		}
    }
    
    /**
     * Acts on two state combinations only. A response in time (timeOut false, loadOK true) is
     * processed. A watchdog expiry with no response (timeOut true, loadOK false) triggers
     * reverse(1). Any other combination, such as a watchdog message arriving after the load
     * already finished, is ignored.
     */
    Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!timeOut && loadOK) {// in time, ok
				switch (msg.what) {
				case 1:
					boolean transmitFlag = false;
					String loadResponse = (String) msg.obj;
					// 解析返回的数据
					try {
						// On success parseLoadMessage puts arpc and writeCardScript into
						// globalVal. On refusal it sets message, which the else branch below
						// shows.
						transmitFlag = parseLoadMessage(globalVal, loadResponse);
					} catch (Exception e) {
						message = "服务器响应数据错误，请重试。";
						closeChannel(seManager);
						ViewUtils.dismissProcessDialog(dialog);
						ViewUtils.showTimeOutDialog(MainActivity.this, Error, message);
						return;
					}

					// Writing to the card happens off the main thread. The result is passed as
					// both what and obj, and writeCardHandler reads obj.
					if (transmitFlag) {
						// 写卡,写卡要在异步线程中进行
						new Thread(new Runnable() {
							public void run() {
								boolean writeFlag = false;
								try {
									writeFlag = writeCard(globalVal, transaction);
								} catch (Exception e) {
								}
								Message msg = writeCardHandler.obtainMessage();
								if (writeFlag) {
									msg.what = 1;
									msg.obj = true;
								} else {
									msg.what = 2;
									msg.obj = false;
								}
								writeCardHandler.sendMessage(msg);
							}
						}).start();
					} else {
						closeChannel(seManager);
						ViewUtils.dismissProcessDialog(dialog);
						ViewUtils.showTimeOutDialog(MainActivity.this, Error, message);
					}
					break;
				case 2:// 充值失败
					closeChannel(seManager);
					ViewUtils.dismissProcessDialog(dialog);
					ViewUtils.showTimeOutDialog(MainActivity.this, Error, message);
					break;
				}
			} else if (timeOut && !loadOK) {// overtime, not ok
				// Option 1 reports "圈存失败，已冲正" when the reversal gets a response.
				reverse(1);
			}
		}
    };
    
    /**
     * Sends a reversal for transactionId on a worker thread. Option 1 follows a timeout and ends
     * with a dialog. Option 2 precedes a retried load and posts 291 to toLoadHandler. Any failure
     * sets reverseAgain, so the next press tries the reversal again.
     */
    private void reverse(final int option) {
    	final String reverseRequest = LoadMoneyUtils.getReverseRequest(cardType,
    			appId, globalVal, transactionId);
		if (reverseRequest != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String reverseResponse = null;
					try {
						LogUtil.saveToSDCardAppendMode(MainActivity.this, logName, new StringBuilder(String.valueOf(StringUtils.formatDate(System.currentTimeMillis()))).append("  冲正请求>>").append(reverseRequest).append("\r\n").toString());
						reverseResponse = spGw.transmit(reverseRequest);
						LogUtil.saveToSDCardAppendMode(MainActivity.this, logName, new StringBuilder(String.valueOf(StringUtils.formatDate(System.currentTimeMillis()))).append("  冲正响应>>").append(reverseResponse).append("\r\n").toString());
					} catch (Exception e) {
						// A failed reversal is written to the ring log, so the unresolved
						// transaction stays on record.
						reverseAgain = true;
						String desc = "充值失败，冲正失败。";
						writeLog(sp, System.currentTimeMillis(), transactionId, qcMoney, icMoney, ProCode.RECHARGE.Code(), desc);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ViewUtils.dismissProcessDialog(dialog);
								ViewUtils.showTimeOutDialog(MainActivity.this, Error, "圈存失败");
							}
						});
						return;
					}
					// Any non-null response counts as a done reversal here. Its content is not
					// parsed, unlike in succeedOrReverse.
					if (reverseResponse != null) {
						if (option == 1) {
							reverseAgain = false;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ViewUtils.dismissProcessDialog(dialog);
									ViewUtils.showTimeOutDialog(MainActivity.this, Error, "圈存失败，已冲正");
								}
							});
						} else if (option == 2) {
							reverseAgain = false;
							toLoadHandler.sendEmptyMessage(291);
						}
					} else {
						reverseAgain = true;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ViewUtils.dismissProcessDialog(dialog);
								ViewUtils.showTimeOutDialog(MainActivity.this, Error, "网络异常，请稍后重试");
							}
						});
					}
				}
			}).start();
		} else {
			// No reversal request could be built. The flag is kept, so the next press tries again.
			reverseAgain = true;
			ViewUtils.dismissProcessDialog(dialog);
			ViewUtils.showTimeOutDialog(MainActivity.this, Error, "数据异常，请稍后重试");
		}
    }
	
	/**
	 * Reads the server's answer through getLoadInfo. Only flag "1" counts as approval. Otherwise
	 * message becomes ERRMSG with "。" appended, or "充值失败。" when ERRMSG is absent.
	 */
	private boolean parseLoadMessage(Map<String, String> globalVal,
			String response) {
		Map<String, String> info = LoadMoneyUtils.getLoadInfo(globalVal, response);
		boolean flag = false;
		if ("1".equals(info.get("flag"))) {
			String arpc = info.get("arpc");
			String writeCardScript = info.get("writeCardScript");
			globalVal.put("arpc", arpc);
			globalVal.put("writeCardScript", writeCardScript);
			flag = true;
		} else {
			String status = null;
			if (info.get("status") != null) {
				status = info.get("status");
			}
			message = info.get("ERRMSG") != null ? new StringBuilder(String.valueOf(info.get("ERRMSG"))).append("。").toString() : "充值失败。";
		}
		return flag;
	}
	
	/**
	 * Builds the notify request from the write result. The network call runs on a worker thread,
	 * and notifyHandler always gets a Bundle with "response" (null on failure) and "flag" (the
	 * write result).
	 */
	Handler writeCardHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			final boolean writeFlag = (Boolean) msg.obj;
			final String notifyRequest = LoadMoneyUtils.getNotifyRequest(appId, globalVal, cardType, writeFlag, transactionId, transaction);
			
			Runnable notifyThread = new Runnable() {
				@Override
				public void run() {
					String notifyResponse = null;
					try {
						LogUtil.saveToSDCardAppendMode(MainActivity.this, logName, new StringBuilder(String.valueOf(StringUtils.formatDate(System.currentTimeMillis()))).append("  圈存通知请求>>").append(notifyRequest).append("\r\n").toString());
						notifyResponse = spGw.transmit(notifyRequest);
						LogUtil.saveToSDCardAppendMode(MainActivity.this, logName, new StringBuilder(String.valueOf(StringUtils.formatDate(System.currentTimeMillis()))).append("  圈存通知响应>>").append(notifyResponse).append("\r\n").toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					Message msge = notifyHandler.obtainMessage();
					if (notifyResponse != null) {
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
			
			// When no notify request can be built, the same failure Bundle is posted directly, so
			// notifyHandler still decides between success and reversal.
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

	// 写卡
	private boolean writeCard(Map<String, String> globalVal,
			PaymentTransaction transaction) {
		// Runs on the worker thread started by loadHandler. It sends the server's script and ARPC
		// to the card, logs the outcome, and stores a slice of the generateACResult attribute as
		// TCTRADE for the notify request. The channel is closed in finally, whether the write
		// succeeded or not.
		boolean flag = false;
		try {
			String arpc = globalVal.get("arpc");
			String writeCardScript = globalVal.get("writeCardScript");
			LogUtil.saveToSDCardAppendMode(MainActivity.this, logName, new StringBuilder(String.valueOf(StringUtils.formatDate(System.currentTimeMillis()))).append("  写卡数据>>").append("ARPC=").append(arpc).append(", SCRIPT=").append(writeCardScript).append("\r\n").toString());
			flag = writeCardCommand(writeCardScript, arpc, transaction);
			LogUtil.saveToSDCardAppendMode(MainActivity.this, logName, new StringBuilder(String.valueOf(StringUtils.formatDate(System.currentTimeMillis()))).append("  写卡结果>>").append(flag ? "成功" : "失败").append("\r\n").toString());
			String tcTrade = transaction.getAttributes().getAttribute("generateACResult");
			// The slice bounds 10 and 26 are passed to parseTCTrade as they stand.
			tcTrade = StringUtils.parseTCTrade(tcTrade, 10, 26);
			globalVal.put("TCTRADE", tcTrade);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeChannel(seManager);
		}
		return flag;
	}

	// 写卡指令发送
	private boolean writeCardCommand(String writeCardScript, String arpc,
			PaymentTransaction transaction) {
		// Returns false instead of throwing when afterLoad fails, and appends the full stack trace
		// to the attempt's log file.
		boolean flag = false;
		try {
			// The third argument is half the length of arpc. A 20-character arpc gives 10.
			flag = transaction.afterLoad(writeCardScript, arpc, (arpc.length() / 2));
		} catch (Exception e) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			String msg = sw.toString();
			LogUtil.saveToSDCardAppendMode(MainActivity.this, logName, new StringBuilder(String.valueOf(StringUtils.formatDate(System.currentTimeMillis()))).append("  写卡时发生异常>>").append(msg).append("\r\n").toString());
		}
		return flag;
	}

	/**
	 * What 1 shows the masked bank number from msg.obj, or "--" when it is empty. What 2 shows
	 * "--". Both dismiss the dialog.
	 */
	Handler bankCardNoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String bankNo = (String) msg.obj;
				if (bankNo != null && bankNo.length() != 0) {
					bankNo = StringUtils.maskBankNo(bankNo);
				} else {
					bankNo = "--";
				}
				tv_bankNo.setText(bankNo);
				break;
			case 2:
				tv_bankNo.setText("--");
				break;
			}
			ViewUtils.dimissDlg(dialog);
		}
	};
    
	/**
	 * A failed notify (what 2) is recorded in the ring log with the write result, before
	 * succeedOrReverse decides the outcome.
	 */
	Handler notifyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = (Bundle) msg.obj;
			boolean flag = bundle.getBoolean("flag");
			if (msg.what == 2) {
				String desc;
				if (flag) {
					desc = "写卡成功，通知失败。";
				} else {
					desc = "写卡失败，通知失败。";
				}
				writeLog(sp, System.currentTimeMillis(), transactionId, qcMoney, icMoney, ProCode.NLOAD.Code(), desc);
			}
			succeedOrReverse(msg.obj);
		}
		
		// The card write result alone decides the outcome. A written card ends as success even if
		// the notify failed, and a failed write starts a reversal whose result reverseHandler
		// shows.
		private void succeedOrReverse(Object obj) {
			Bundle b = (Bundle) obj;
			String notifyResponse = b.getString("response");
			boolean notifyIsOk = false;
			if (notifyResponse != null) {
				notifyIsOk = LoadMoneyUtils.notifyIsOk(notifyResponse); 
			}
			boolean flag = b.getBoolean("flag");
			if (flag) {
				LogUtil.saveToSDCardAppendMode(MainActivity.this, logName, "=============================" + "\r\n");
				ViewUtils.dismissProcessDialog(dialog);
				ViewUtils.showEndDialog(MainActivity.this, INFO, "充值成功。");
			} else {
				message = "SIM卡异常，充值失败。";
				final String reverseRequest = LoadMoneyUtils.getReverseRequest(cardType, appId, globalVal, transactionId);
				if (reverseRequest != null) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							String reverseResponse = null;
							try {
								LogUtil.saveToSDCardAppendMode(MainActivity.this, logName, new StringBuilder(String.valueOf(StringUtils.formatDate(System.currentTimeMillis()))).append("  冲正请求>>").append(reverseRequest).append("\r\n").toString());
								reverseResponse = spGw.transmit(reverseRequest);
								LogUtil.saveToSDCardAppendMode(MainActivity.this, logName, new StringBuilder(String.valueOf(StringUtils.formatDate(System.currentTimeMillis()))).append("  冲正响应>>").append(reverseResponse).append("\r\n").toString());
							} catch (Exception e) {
								String desc = "充值失败，冲正失败。";
								writeLog(sp, System.currentTimeMillis(), transactionId, qcMoney, icMoney, ProCode.RECHARGE.Code(), desc);
							}
							Message msg = reverseHandler.obtainMessage();
							if (reverseResponse != null) {
								Map<String, String> info = LoadMoneyUtils.getReverseInfo(reverseResponse);
								// Only flag "1" in the parsed reversal reply counts as reversed
								// (what 1). A refusal uses ERRMSG with "。" as the message.
								if ("1".equals(info.get("flag"))) {
									message = "充值失败。";
									msg.what = 1;
								} else {
									msg.what = 2;
									String status = null;
									if (info.get("status") != null) {
										status = info.get("status");
									}
									String desc = info.get("ERRMSG") != null ? new StringBuilder(String.valueOf(info.get("ERRMSG"))).append("。").toString() : "充值失败。";
									message = desc;
								}
							} else {
								message = "充值失败。";
								msg.what = 2;
							}
							reverseHandler.sendMessage(msg);
						}
					}).start();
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
	 * Closes the attempt's log file section with a separator line. Case 2 means the write and the
	 * reversal both failed, so it is also written to the ring log.
	 */
	Handler reverseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LogUtil.saveToSDCardAppendMode(MainActivity.this, logName, "=============================" + "\r\n");
			switch (msg.what) {
			case 1:
				ViewUtils.dismissProcessDialog(dialog);
				ViewUtils.showTimeOutDialog(MainActivity.this, Error, message);
				break;
			case 2:
				String desc = "写卡失败，冲正失败。";
				writeLog(sp, System.currentTimeMillis(), transactionId, qcMoney, icMoney, ProCode.RECHARGE.Code(), desc);
				ViewUtils.dismissProcessDialog(dialog);
				ViewUtils.showTimeOutDialog(MainActivity.this, Error, message);
				break;
			}
		}
	};
	
	/**
	 * Reads everything the screen needs from the Intent and the application. It returns false when
	 * either extra is missing or any step throws, and onCreate then shows the SIM error.
	 */
	private boolean initBase() {
		boolean initFlag;
		try {
			sp = getSharedPreferences(CEBLOG, MODE_PRIVATE);
			Intent intent = getIntent();
			wapp = (WApplication) MainActivity.this.getApplication();
			seManager = wapp.getSEManager();
			appId = intent.getStringExtra("AppID");
			// The AID extra is hex text turned into bytes, and it is the same AID used to open
			// channels and read the card.
			aid = StringUtils.hexStringToBytes(intent.getStringExtra("AID"));
			if (aid == null || appId == null) {
				return false;
			}
			// cardType is derived from the AID and passed to every request builder.
			cardType = StringUtils.getCardType(aid);
			spGw = wapp.getNetworkManager().getSpAppGateWay();
			initFlag = true;
		} catch (Exception e) {
			initFlag = false;
			e.printStackTrace();
		}
		return initFlag;
	}

	/**
	 * Finds the views, wires the record and return buttons, and limits the amount field. It then
	 * configures the password widget; initPassGuardKeyBoard is called last, after length, key and
	 * pad settings.
	 */
	@SuppressWarnings("deprecation")
	private void initView() {
		tv_icNumber = (TextView) findViewById(R.id.tv_icNumber);
		tv_icBalance = (TextView) findViewById(R.id.tv_icBalance);
		tv_limiteMoney = (TextView) findViewById(R.id.tv_limitMoney);

		// The button ids are resolved by resource name at runtime instead of through R.
		int id = ViewUtils.getViewId(this, "btnchongzhi", "id", getPackageName());
		int id2 = ViewUtils.getViewId(this, "iv_return", "id", getPackageName());
		iv_return = (ImageView) findViewById(id2);
		transRecord = (Button) findViewById(R.id.btnTransRecord);

		transRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("aid", HexBinary.encode(aid));
				intent.setClass(MainActivity.this, TransRecordActivity.class);
				MainActivity.this.startActivity(intent);
			}
		});
		iv_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MainActivity.this.finish();
			}
		});
		topupButton = (Button) findViewById(id);
		
		int id4 = ViewUtils.getViewId(this, "et_chongzhisize", "id", getPackageName());
		balance = (EditText) findViewById(id4);
		// Only digits and '.' are accepted. The input type is text for the brand matched below and
		// the phone type otherwise.
		balance.setKeyListener(new NumberKeyListener() {
			
			@Override
			protected char[] getAcceptedChars() {
				char[] c = {'1','2','3','4','5','6','7','8','9','0','.'};
				return c;
			}
			
			@Override
			public int getInputType() {
				int type =InputType.TYPE_CLASS_TEXT;
				if ("samsung".equalsIgnoreCase(Build.BRAND)) {
					type = InputType.TYPE_CLASS_TEXT;
				}else {
					type = InputType.TYPE_CLASS_PHONE;
				}
				return type;
			}
		});
		balance.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			
			@Override
			public void afterTextChanged(final Editable s) {
				// Text that isn't a valid number loses its last character. For example, "1.2."
				// becomes "1.2". setText fires this watcher again, and the shorter text is then
				// checked.
				final String qcm = balance.getText().toString().trim();
				if (qcm != null && qcm.length() != 0 && !StringUtils.isNum(qcm)){
					balance.setText(s.subSequence(0, (qcm.length()-1)));
					balance.setSelection(balance.getText().toString().trim().length());
					return;
				}
				if (icMoney == null) {
					Toast.makeText(MainActivity.this, "正在准备数据，请稍候...", Toast.LENGTH_SHORT).show();
					return;
				}
				// An amount that would take the card over 1000 is replaced by the most that fits.
				// With balance 900, typing 200 becomes 100.
				if (qcm.length() != 0 && icMoney != null) {
					if (Double.parseDouble(qcm) + Double.parseDouble(icMoney) > 1000) {
						double limit = 1000 - Double.parseDouble(icMoney);
						balance.setText(StringUtils.parseMoney(limit));
						balance.setSelection(balance.getText().toString().trim().length());
						return;
					}
				}
			}
		});
		// Only a hint: leaving the amount field empty shows a toast but doesn't block anything.
		balance.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String s = balance.getText().toString().trim();
				if (s.length() == 0 && !hasFocus) {
					Toast.makeText(MainActivity.this, "请输入充值金额", Toast.LENGTH_SHORT).show();
				}
			}
		});
		findViewById(R.id.chongzhipsw).getTag();
		pwd = (PassGuardEdit) findViewById(R.id.chongzhipsw);
		pwd.setButtonPress(true);
		// Limits input to pwdLen digits, entered from the widget's own number pad.
		pwd.setMaxLength(pwdLen);
		// 设置公钥
		pwd.setPublicKey("30818702818100DC114AF4D58D3D9CC03AAEF00A529FBA1894B4FDFCF993E13594F5B29337431F1531AE35A2722F07807370EF5C2514CC1461D878132A5F702289F5080180A6D66CC1D74469AB95E9DF97FF646F02D8E5EA53B1B52B798248690EFD1310A447BC74134262FB92339CD5C85417853072E9F6F06EE3781604360B875C727B2BB73B020103");
		pwd.useNumberPad(true);
		pwd.initPassGuardKeyBoard();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Guarded by isCloseChannel so the many failure paths of one attempt can each call it without
	 * closing the channel twice.
	 */
	private void closeChannel(SEManager seManager) {
		if (!isCloseChannel) {
			seManager.closeSEChannel();
			isCloseChannel = true;
		}
	}
	
	/**
	 * 将充值信息记录在sharepreference中
	 * @param sp sharepreference对象
	 * @param time 交易时间戳
	 * @param transactionId 交易流水号
	 * @param qcMoney 充值金额
	 * @param icMoney sim卡余额
	 * @param ProcessCode 交易类型
	 * @param desc 描述
	 */
	private void writeLog(SharedPreferences sp, long time, String transactionId, String qcMoney, String icMoney, String ProcessCode, String desc){
		// Keeps the last ten records under keys "1" to "10". LOGCOUNT keeps growing, and
		// LASTUPDATEINDEX is the key written last.
		int count = sp.getInt(LOGCOUNT, 0);// 默认0
		int lastUpdateIndex = sp.getInt(LASTUPDATEINDEX, 1);// 默认1，因为key从1开始
		SharedPreferences.Editor e=sp.edit();
		int current;// key
		// Worked example: the first ten records take keys 1–10. The eleventh finds LASTUPDATEINDEX
		// 10, which is over 9, and overwrites key 1. The twelfth writes key 2, and so on, always
		// replacing the oldest.
		if (count < 10) {
			current = ++count;
		} else {// count>=10
			current = (lastUpdateIndex > 9) ? 1 : ++lastUpdateIndex;
			++count;
		}
		String key = Integer.toString(current);
		StringBuilder sb = new StringBuilder();
		sb.append("[").append("TIME:").append(StringUtils.formatDate(time)).append("]")
			.append("[").append("TRANSCATIONID:").append(transactionId).append("]")
			.append("[").append("QCMONEY:").append(StringUtils.parseMoney(qcMoney)).append("]")
			.append("[").append("ICMONEY:").append(icMoney).append("]")
			.append("[").append("PROCESSCODE:").append(ProcessCode).append("]")
			.append("[").append("DESC:").append(desc).append("]");
		String value = sb.toString();
		
		// The formatted record is stored as Base64 text. commit writes it synchronously, together
		// with both counters.
		value = Base64.encodeToString(value.getBytes(), Base64.DEFAULT);
		e.putString(key, value);
		e.putInt(LASTUPDATEINDEX, current);
		e.putInt(LOGCOUNT, count);
		e.commit();
	}
}
