/*
 * Runs a top-up of an IC card application on the phone's secure element. onCreate reads the AppID
 * and AID from the intent, builds a PaymentTransaction and starts a thread that reads the card
 * number and balance; initCardHandler then shows them, enables the button and asks for the bound
 * bank card number. A valid click drives a fixed chain of worker threads and Handlers: public key
 * request, load request, card write, notification, and a reversal when the write fails. Workers
 * set the shared message field before posting, and the main-thread handlers show it, so message,
 * dialog, globalVal and the open SE channel are shared across the chain. Each attempt is logged to
 * its own file through LogUtil, and failed outcomes are also kept as Base64 entries in
 * SharedPreferences by writeLog.
 */
package com.sp_11001000.wallet.client.framework.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.sp_11001000.wallet.client.framework.util.CEBUtils;
import com.sp_11001000.wallet.client.framework.util.LoadMoneyUtils;
import com.sp_11001000.wallet.client.framework.util.LogUtil;
import com.sp_11001000.wallet.client.framework.util.PublicKeyUtils;
import com.sp_11001000.wallet.client.framework.util.RSAHelper;
import com.sp_11001000.wallet.client.framework.util.StringUtils;
import com.sp_11001000.wallet.client.framework.util.ViewUtils;
import com.sp_11001000.wallet.client.framework.vo.ProCode;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * 首页
 */
public class MainActivity extends Activity {

	/** 日志标志位 */
	private static final String TAG = "Main";

	/** 日志条数键 */
	private static final String LOGCOUNT = "COUNT";

	/**
	 * SharedPreferences key holding the slot last written by writeLog, used to rotate through
	 * slots once ten entries exist.
	 */
	private static final String LASTUPDATEINDEX = "INDEX";

	/** 点击间隔 */
	private static final int clickSpace = 1000;

	/** 密码位数 */
	private static final int pwdLen = 6;

	/**
	 * Back image; its click listener in initView only finishes the activity.
	 */
	private ImageView iv_return;

	/** 日志存储名 */
	private static final String CEBLOG = "CEBBANK";

	/** sharedPreferences */
	private SharedPreferences sp = null;

	/** 信息 */
	private static final String INFO = "信息";

	/** 错误 */
	private static final String Error = "错误";

	/** 公钥请求 */
	private String pubReqest = null;

	/** 公钥响应 */
	private String pubResponse = null;

	/** AID */
	private byte[] aid = null;

	/** 公钥 */
	private String publicKey = null;

	/** 全局变量 */
	private Map<String, String> globalVal = new HashMap<String, String>();

	/** 网络交易异步界面 */
	private Dialog dialog = null;

	/** 交易ID */
	private String transactionId = null;

	/** 银行交易ID */
	private String bankTransactionId = null;
	
	/** UI */
	// 标题
	private TextView tv_icNumber, tv_bankNo;
	// 内容
	private TextView tv_icBalance, tv_limiteMoney;
	// 中间输入框.Button
	private EditText balance, pwd;
	/**
	 * Disabled at the end of onCreate and enabled by initCardHandler only after both card number
	 * and balance were read, so the click handler can parse icMoney.
	 */
	private Button topupButton;

	/** IC数据 */
	// 卡号
	private String icCardNumber;

	// IC卡余额
	private String icMoney;

	// 圈存金额
	private String qcMoney;

	/** 密码 */
	private String password;

	/** 卡类型 */
	private int cardType;

	/** 信息 */
	private String message = null;

	/** 交易类 */
	private PaymentTransaction transaction = null;

	/**
	 * 此方法是在上面交易类创建以后,交易类创建出来以后
	 * 
	 * A-获取IC卡号
	 * 
	 * B-获取IC余额
	 * 
	 * C-获取银行卡号,并进行掩码
	 * 
	 * D-获取充值限额,充值金额可以输入的,不能超过1000-余额
	 * 
	 * E-完成信息后的效果
	 */
	Handler initCardHandler = new Handler() {
		// Created as an instance field, so the no-argument Handler binds to the looper of the
		// thread building the activity, the main thread; all UI updates below therefore run there.
		@Override
		public void handleMessage(Message msg) {
			// what 1 means getBaseInfo read both icCardNumber and icMoney; what 2 means either is
			// null and message was already set by the worker.
			switch (msg.what) {
			case 1:
				// icMoney is shown as read from the card, with the yuan unit appended.
				tv_icBalance.setText(new StringBuilder(icMoney).append("元")
						.toString());
				// 作用：卡号显示详细
				tv_icNumber.setText(StringUtils.parseCardNum(icCardNumber));
				// The card may hold at most 1000 after loading. For example a balance of 250.5
				// gives a limit of 749.5, formatted by StringUtils.parseMoney before the unit is
				// appended.
				double limit = 1000.0 - Double.parseDouble(icMoney);
				tv_limiteMoney.setText(new StringBuilder(StringUtils.parseMoney(limit))
						.append("元").toString());
				
				// The limit text, unit included, is kept for the over-limit toast in the click
				// handler.
				limitMoney = tv_limiteMoney.getText().toString().trim();
				// 充值可点击
				topupButton.setClickable(true);
				// The bank card request reuses the same progress dialog; bankCardNoHandler
				// dismisses it, so the dialog from onCreate stays up until that request ends.
				getBankCardNo(); // 获取银行卡号
				break;
			// Card data could not be read, so the button stays disabled and the error dialog ends
			// the flow.
			case 2:
				topupButton.setClickable(false);
				ViewUtils.dimissDlg(dialog);
				ViewUtils.showEndDialog(MainActivity.this, Error,
						message);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取到公钥
	 * 
	 * C-开始圈存
	 * 
	 * D-开始写卡
	 * 
	 * E-写卡完成后的处理
	 */
	Handler publicKeyHandler = new Handler() {
		// Receives the public key response from getPublicKeyAndLoad and, on success, starts the
		// load on the main thread.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// obj is the raw gateway response string set by the worker thread.
				String publicKeyResponse = (String) msg.obj;
				Map<String, String> info = PublicKeyUtils
						.getKeyInfo(publicKeyResponse);
				String key = info.get("publicKey");
				// A missing or blank key fails the attempt; the server's ERRMSG is shown with a
				// full stop appended, or a default text when ERRMSG is absent.
				if (key == null || key.trim().length() == 0) {
					// 如果公钥为空
					String status = info.get("status");

					message = info.get("ERRMSG") == null ? "充值失败，请稍后重试。"
							: info.get("ERRMSG") + "。";
					// Returning here before load() means no SE channel was opened, so no channel
					// needs closing on this path.
					ViewUtils.dismissProcessDialog(dialog);
					ViewUtils.showTimeOutDialog(MainActivity.this, Error,
							message);
					return;
				}
				// The key is kept in the field and passed on; load() uses it to encrypt the PIN.
				publicKey = key;
				// 公钥获取到后开始充值
				load(publicKey);
				break;
			// Transmit failed or threw; message was set to the network error by the worker.
			case 2:
				ViewUtils.dismissProcessDialog(dialog);
				ViewUtils.showTimeOutDialog(MainActivity.this, Error,
						message);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 圈存响应处理
	 */
	Handler loadHandler = new Handler() {
		// Handles the load response; every failure path closes the SE channel opened in load()
		// before showing the error.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// obj is the response string; it is only present for what 1.
				String loadResponse = (String) msg.obj;
				boolean z = false;
				try {
					// Puts arpc and the prefixed write script into globalVal. Any exception, such
					// as a response without a script, is reported as bad server data.
					z = parseLoadXML(globalVal, loadResponse);
				} catch (Exception e) {
					message = "服务器响应数据错误，请重试。";
					// closeChannel checks isCloseChannel, so repeated calls on later failure paths
					// close the channel only once.
					closeChannel(seManager);
					ViewUtils.dismissProcessDialog(dialog);
					ViewUtils.showTimeOutDialog(MainActivity.this, Error,
							message);
					return;
				}
				if (z) {
					// 如果圈存响应解析成功,开线程写卡
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The card write talks to the SE, so it runs off the main thread; any
							// exception is swallowed and leaves writeFlag false.
							boolean writeFlag = false;
							try {
								writeFlag = writeCard(globalVal, transaction);
							} catch (Exception e) {
							}
							// The outcome is put in obj as a Boolean, which writeCardHandler
							// reads; what is not checked there.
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
					// parseLoadXML returned false and already set message from the server's
					// ERRMSG.
					closeChannel(seManager);
					ViewUtils.dismissProcessDialog(dialog);
					ViewUtils.showTimeOutDialog(MainActivity.this, Error,
							message);
					return;
				}
				break;
			// Posted by load() when the channel, beforeLoad or request building fails, or by the
			// load thread on network failure; message is already set.
			case 2:
				closeChannel(seManager);
				ViewUtils.dismissProcessDialog(dialog);
				ViewUtils.showTimeOutDialog(MainActivity.this, Error,
						message);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 写卡结果处理，发送圈存通知
	 */
	Handler writeCardHandler = new Handler() {
		// Runs for both write outcomes, because the server is notified with writeFlag either way;
		// notifyHandler later decides between success and reversal.
		@Override
		public void handleMessage(Message msg) {
			// Unboxes the Boolean the write thread put in obj.
			final boolean writeFlag = (Boolean) msg.obj;
			// The request includes globalVal, which now also holds TCTRADE from writeCard, and
			// writeFlag.
			final String notifyRequest = LoadMoneyUtils.getNotifyRequest(appId,
					globalVal, cardType, writeFlag, transactionId);

			// Final copy of the request for logging inside the runnable.
			final String logNotifyRequest = notifyRequest;

			// Prepared here but started only when a request could be built.
			final Runnable notifyThread = new Runnable() {
				@Override
				public void run() {
					String notifyResponse = null;
					try {
						LogUtil.saveToSDCardAppendMode(MainActivity.this,
								logName,
								StringUtils.formatDate(System
										.currentTimeMillis())
										+ "  圈存通知请求>>"
										+ logNotifyRequest + "\r\n");
						// Network call on the worker thread; an exception leaves notifyResponse
						// null and takes the failure branch below.
						notifyResponse = spGw.transmit(notifyRequest);
						LogUtil.saveToSDCardAppendMode(MainActivity.this,
								logName,
								StringUtils.formatDate(System
										.currentTimeMillis())
										+ "  圈存通知响应>>"
										+ notifyResponse
										+ "\r\n");
					} catch (Exception e) {
					}
					// Both branches send a Bundle with the response and the write flag, so
					// notifyHandler can always read flag from it.
					Message msg = notifyHandler.obtainMessage();
					if (notifyResponse != null) {
						Bundle b = new Bundle();
						b.putString("response", notifyResponse);
						b.putBoolean("flag", writeFlag);
						msg.what = 1;
						msg.obj = b;
					} else {
						Bundle b = new Bundle();
						b.putString("response", null);
						b.putBoolean("flag", writeFlag);
						// Failure text; notifyHandler logs what 2 results to SharedPreferences.
						message = "充值通知发送失败。";
						msg.obj = b;
						msg.what = 2;
						msg.obj = b;
						
					}
					notifyHandler.sendMessage(msg);
				}
			};

			// If no request could be built, the failure message is sent directly without a network
			// call, with the same Bundle shape.
			if (notifyRequest != null) {
				// 调用通知线程
				new Thread(notifyThread).start();
			} else {
				Message msg1 = notifyHandler.obtainMessage();
				Bundle b = new Bundle();
				b.putString("response", null);
				b.putBoolean("flag", writeFlag);
				message = "充值通知发送失败。";
				msg1.obj = b;
				msg1.what = 2;
				notifyHandler.sendMessage(msg1);
			}

		}
	};

	/**
	 * Per-attempt log file name, set to "ceb_" plus the click time in milliseconds plus ".txt"
	 * when a valid top-up starts; empty before that.
	 */
	private String logName = "";

	/**
	 * 获取银行卡号回调
	 */
	Handler bankCardNoHandler = new Handler() {
		// Shows the bound bank card number, masked, or "--" when it is missing or the request
		// failed.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String mainAccount = (String) msg.obj;
				// An empty or null account from a successful response still shows the placeholder.
				if (mainAccount == null || mainAccount.length() == 0) {
					mainAccount = "--";
				} else {
					// Masking is done by StringUtils.maskBankNo before display.
					mainAccount = StringUtils.maskBankNo(mainAccount);
				}
				tv_bankNo.setText(mainAccount);
				break;
			case 2:
				tv_bankNo.setText("--");
				break;
			default:
				break;
			}
			// Runs for every message and closes the loading dialog opened in onCreate.
			ViewUtils.dimissDlg(dialog);
		}
	};

	/**
	 * Sets up the views, reads intent parameters, starts the background card read and wires the
	 * top-up button's validation and start of the flow.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Screen measurement happens before any view is created.
		CEBUtils.calculateScreenSize(this);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Views are looked up after this, and the progress dialog is shown after the layout is
		// set.
		setContentView(R.layout.sp_11001000_main);
		// UI初始化
		initView();
		// 显示进度条
		dialog = ViewUtils.showProcessDlg(MainActivity.this);
		// 作用：判断Application是否正确，如果Application正确初始化上面的信息，对上面的值进行判断，
		boolean initFlag = initBase();
		/**
		 * 获取IC卡基础信息(IC卡号, IC卡余额) 作用：异步获取IC卡的基础信息
		 */
		final Runnable getBaseInfo = new Runnable() {
			// Runs on a worker thread and reports to initCardHandler with either both values or an
			// error.
			@Override
			public void run() {
				// A failure to read the card number leaves icCardNumber null, which leads to what
				// 2 below.
				try {
					// 获取到IC卡号
					icCardNumber = seManager.getCardNumber(cardType,
							StringUtils.bytesToHexString(aid));
				} catch (Exception e) {
				}
				// openSEChannel returns the select response; null means no channel was opened, so
				// the balance is read only when it is not null.
				byte[] channelBalance = null;
				try {
					// 打开SE通道
					channelBalance = seManager.openSEChannel(aid);
				} catch (Exception e) {
				}
				if (channelBalance != null) {
					try {
						icMoney = LoadMoneyUtils.getCardBalance(wapp,
								transaction);
					} catch (Exception e) {

					} finally {
						// The channel is closed after the balance read; load() opens a new one for
						// the top-up.
						if (channelBalance != null) {
							seManager.closeSEChannel();
						}

					}
				}

				Message msg = initCardHandler.obtainMessage();
				// Both values are required; a missing balance also blocks the top-up because the
				// click handler parses icMoney.
				if (icCardNumber != null && icMoney != null) {
					msg.what = 1;
				} else {
					message = "SIM卡异常，请重试。";
					msg.what = 2;
				}
				initCardHandler.sendMessage(msg);
			}
		};
		// initBase failed, so the error dialog is shown and no listener is set on the button.
		if (!initFlag) {
			ViewUtils.dimissDlg(dialog);
			ViewUtils.showEndDialog(MainActivity.this, Error,
					"SIM卡异常，请重试。");
		} else {

			/**
			 * 充值主流程 1-获取支付名柄PaymentTransaction 2-开启线程获取基础数据(IC卡号,IC卡余额,银行卡号)
			 * 3-充值信息输入校验 4-基础信息校验 5-获取公钥,在响应中处理充值请求,异步方式处理.
			 * 6-后台圈存写卡,异步向后台通知信息 7-展示充值结果提示
			 */
			// 初始化交易类
			Map<String, Object> env = new HashMap<String, Object>();
			// The application instance is handed to PaymentICAction through this map.
			env.put("appInstance", wapp);
			try {
				icAction = new PaymentICAction(env);
				transaction = new PaymentTransaction(icAction);
				// aid and appId are checked again here, though initBase already required them.
				if (transaction == null || aid == null || appId == null) {
					ViewUtils.dimissDlg(dialog);
					ViewUtils.showEndDialog(MainActivity.this, Error,
							"SIM卡异常，请重试。");
					return;
				}
				// 开启线程获取基本信息
				new Thread(getBaseInfo).start();
			} catch (Exception e) {
				ViewUtils.dimissDlg(dialog);
				ViewUtils.showEndDialog(MainActivity.this, Error,
						"SIM卡异常，请重试。");
				return;
			}
			/**
			 * 监听充值按钮被点击
			 */
			topupButton.setOnClickListener(new View.OnClickListener() {
				// Rejects taps closer than clickSpace. For example, with the last accepted tap at
				// 4500 ms, a tap at 5000 ms gives 500 < 1000 and is ignored; clickFlag still moves
				// to 5000, so a burst of fast taps keeps being ignored.
				@Override
				public void onClick(View v) {
					long end = System.currentTimeMillis();
					// 如果2次点击间隔小于1000ms,则不处理请求
					if (end - clickFlag < clickSpace) {
						clickFlag = end;
						return;
					}
					clickFlag = end;
					// A fresh progress dialog per attempt; every validation failure below
					// dismisses it again.
					dialog = ViewUtils
							.showProcessDlg(MainActivity.this);
					// 清除globalVal的Key-Value
					if (globalVal.size() != 0) {
						// Clears arpc, script and other values left over from an earlier attempt.
						globalVal.clear();
					}
					// Each attempt gets a new transaction on the same icAction, so state from a
					// previous load is not reused.
					transaction = new PaymentTransaction(icAction);
					qcMoney = balance.getText().toString().trim();
					password = pwd.getText().toString().trim();
					// 输入框的校验
					if (qcMoney.length() == 0) {
						balance.requestFocus();
						ViewUtils.dismissProcessDialog(dialog);
						Toast.makeText(getApplicationContext(), "充值金额不能为空", Toast.LENGTH_SHORT)
								.show();
					} else {
						if (!StringUtils.isNum(qcMoney)) {
							balance.setText("");
							balance.requestFocus();
							ViewUtils.dismissProcessDialog(dialog);
							Toast.makeText(getApplicationContext(), "充值金额格式不正确", Toast.LENGTH_SHORT)
									.show();
						} else {
							// icMoney is not null here because the button is enabled only after
							// the balance was read.
							double dqcMoney = Double.parseDouble(qcMoney);
							double dicMoney = Double.parseDouble(icMoney);
							// A value such as "0" or "0.00" passes isNum but is rejected as a zero
							// amount.
							if (dqcMoney == 0) {
								balance.setText("");
								balance.requestFocus();
								ViewUtils.dismissProcessDialog(dialog);
								Toast.makeText(getApplicationContext(),
										"充值金额应大于0元", Toast.LENGTH_SHORT).show();
							} else {
								// For example, a balance of 900 with an amount of 150 gives 1050
								// and is rejected, while 100 gives exactly 1000 and is allowed.
								if (dqcMoney + dicMoney > 1000.0) {
									balance.setText("");
									balance.requestFocus();
									ViewUtils
											.dismissProcessDialog(dialog);
									Toast.makeText(getApplicationContext(),
											"充值金额不能大于" + limitMoney, Toast.LENGTH_SHORT).show();
								} else {
									// The password was trimmed above, so it is never null here;
									// the empty check is what applies.
									if (password == null
											|| "".equals(password)) {
										ViewUtils
												.dismissProcessDialog(dialog);
										Toast.makeText(
												MainActivity.this,
												"密码不能为空", Toast.LENGTH_SHORT).show();
									} else {
										// StringUtils.isPwd decides the accepted format; the input
										// field already limits it to six digits.
										if (!StringUtils.isPwd(password)) {
											ViewUtils
													.dismissProcessDialog(dialog);
											Toast.makeText(
													MainActivity.this,
													"密码格式不正确", Toast.LENGTH_SHORT).show();
										} else {
											// One log file per attempt, named with the current
											// time in milliseconds.
											logName = "ceb_"
													.concat(Long.toString(System
															.currentTimeMillis()))
													.concat(".txt");

											// Writes a header line with the file name;
											// notifyHandler and reverseHandler append a closing
											// separator.
											LogUtil.saveToSDCardAppendMode(MainActivity.this,
													logName,
													"====" + logName
															+ "====\r\n");
											// Validation passed; the asynchronous chain starts
											// with the public key request.
											getPublicKeyAndLoad();
										}
									}
								}
							}
						}
					}
				}
			});
			// 设置Button不可点击
			topupButton.setClickable(false);
		}
	}

	/**
	 * 获取公钥并并进行圈存操作
	 */
	private void getPublicKeyAndLoad() {
		// Builds the key request; a null request fails at once on the main thread without a
		// network call.
		pubReqest = PublicKeyUtils.getPublicKeyRequest(appId, transactionId);
		if (pubReqest != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						LogUtil.saveToSDCardAppendMode(MainActivity.this,
								logName,
								StringUtils.formatDate(System
										.currentTimeMillis())
										+ "  公钥请求>>" + pubReqest + "\r\n");
						// Cleared first, so a throwing transmit leaves null instead of the
						// previous attempt's response.
						pubResponse = null;
						pubResponse = spGw.transmit(pubReqest);

						LogUtil.saveToSDCardAppendMode(MainActivity.this,
								logName,
								StringUtils.formatDate(System
										.currentTimeMillis())
										+ "  公钥响应>>"
										+ pubResponse + "\r\n");
					} catch (Exception e) {
					}
					Message msg = publicKeyHandler.obtainMessage();
					// Any non-null response goes to what 1; publicKeyHandler checks whether a key
					// is inside.
					if (pubResponse != null) {
						msg.what = 1;
						msg.obj = pubResponse;
					} else {
						message = "网络异常，请稍后重试。";
						msg.what = 2;
					}
					publicKeyHandler.sendMessage(msg);
				}
			}).start();
		} else {
			// No request could be built, so the error is shown directly.
			message = "充值失败，请稍后重试。";
			ViewUtils.dismissProcessDialog(dialog);
			ViewUtils.showTimeOutDialog(MainActivity.this, Error, message);
		}
	}
	
	/** 圈存时SE通道返回值 */
	private byte[] loadChannel = null;
	
	/**
	 * 开始圈存工作
	 * @param publicKey 公钥
	 */
	private void load(String publicKey){
		// 加密
		password = RSAHelper.encryptPin(password, publicKey);
		// 重新打开通道
		loadChannel = seManager.openSEChannel(aid);
		// A null channel skips everything and posts what 2, with the SIM error text, from the
		// final else.
		if (loadChannel != null) {
			// A new channel is open, so the guard is reset and closeChannel will close it once.
			isCloseChannel = false;
			// A select response shorter than three bytes is treated as too old a system version
			// and ends the attempt.
			if (loadChannel.length < 3) {
				message = "充值失败。您的手机系统版本过低，请升级系统后再试。";
				closeChannel(seManager);
				ViewUtils.dismissProcessDialog(dialog);
				ViewUtils.showTimeOutDialog(MainActivity.this, Error,
						message);
				return;
			}
			/**
			 * 作用:圈存预处理
			 */
			transaction.setAidSelectBytes(loadChannel);
			// The amount is converted by StringUtils.parseNum for beforeLoad, while the load
			// request below uses the parseMoney form.
			String bqcMoney = StringUtils.parseNum(qcMoney);
			boolean beforeLoad;
			try {
				// An ActionException from the preparation step ends the attempt with the SIM
				// error.
				beforeLoad = transaction.beforeLoad(new String(aid), bqcMoney,
						false, wapp);
			} catch (ActionException e) {
				message = "SIM卡异常，请重试。";
				closeChannel(seManager);
				ViewUtils.dismissProcessDialog(dialog);
				ViewUtils.showTimeOutDialog(MainActivity.this, Error,
						message);
				return;
			}
			// When beforeLoad returns false, the SIM error is posted to loadHandler, which closes
			// the channel.
			if (beforeLoad) {
				// 获取圈存请求的报文
				final String loadRequest = LoadMoneyUtils.getLoadRequest(
						globalVal, transaction, password, wapp,
						loadChannel, cardType, aid, appId, icCardNumber,
						icMoney, StringUtils.parseMoney(qcMoney),
						transactionId, bankTransactionId);
				/***
				 * 圈存信息开始
				 */
				if (loadRequest != null) {
                    // The load request is sent on a worker thread and its result goes to
                    // loadHandler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String loadResponse = null;
                            try {
                                // Only a marker is logged for this request; its body is not
                                // written to the file.
                                LogUtil.saveToSDCardAppendMode(MainActivity.this,
                                        logName,
                                        StringUtils.formatDate(System
                                                .currentTimeMillis())
                                                + "  圈存请求>>" + "\r\n");
                                loadResponse = spGw.transmit(loadRequest);
                                LogUtil.saveToSDCardAppendMode(MainActivity.this,
                                        logName,
                                        StringUtils.formatDate(System
                                                .currentTimeMillis())
                                                + "  圈存响应>>"
                                                + loadResponse
                                                + "\r\n");
                            } catch (Exception e1) {
                                // On exception the worker posts what 2 and returns, so no second
                                // message is sent.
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
                    }).start();
                }else {
					// Building the request failed; loadHandler case 2 closes the channel and shows
					// the message.
					Message msg = loadHandler.obtainMessage();
					msg.what = 2;
					message = "充值失败，请重试。";
					loadHandler.sendMessage(msg);
				}
				
			} else {
				// beforeLoad refused the load.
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
	 * 获取IC卡绑定银行卡号
	 */
	private void getBankCardNo() {
		// The request carries the SIM's ICCID from DeviceInfo with the card and app identifiers.
		String bankCardNoRequest = LoadMoneyUtils.getBankCardNoRequest(appId,
				aid, icCardNumber, new DeviceInfo(this).getICCID(),
				transactionId);
		if (bankCardNoRequest != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					String bankCardNoResponse = null;
					try {

						// An exception leaves the response null, which is reported as what 2.
						bankCardNoResponse = spGw.transmit(bankCardNoRequest);
					} catch (Exception e) {
					}
					Message msg = bankCardNoHandler.obtainMessage();
					if (bankCardNoResponse != null) {
						Map<String, String> info = LoadMoneyUtils
								.getBankCardNoInfo(bankCardNoResponse);
						// Only a flag of "1" counts as success; the account then comes from
						// MAINACCOUNT.
						String flag = info.get("flag");
						if ("1".equals(flag)) {
							msg.what = 1;
							msg.obj = info.get("MAINACCOUNT");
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
			}).start();
		} else {
			message = "获取绑定银行卡号失败。";
			Message msg = bankCardNoHandler.obtainMessage();
			msg.what = 2;
			bankCardNoHandler.sendMessage(msg);
		}
	}

	/**
	 * 
	 * @param globalVal
	 *            全局参数
	 * @param loadResponse
	 *            请求返回值
	 * @return 圈存响应是否成功
	 */
	private boolean parseLoadXML(Map<String, String> globalVal,
			String loadResponse) {
		// Returns true only when the response flag is "1"; otherwise it sets message for
		// loadHandler.
		boolean flag = false;
		Map<String, String> info = LoadMoneyUtils.getLoadInfo(globalVal,
				loadResponse);
		if ("1".equals(info.get("flag"))) {
			String arpc = info.get("arpc");
			String writeCardScript = info.get("writeCardScript");
			// The script is prefixed with the fixed value 72 and its byte count in hex. For
			// example, a 20-character hex script is 10 bytes, so it becomes "72", then
			// StringUtils.IntToHex(10), then the script.
			int len = writeCardScript.length() / 2;
			writeCardScript = "72" + StringUtils.IntToHex(len)
					+ writeCardScript;
			globalVal.put("arpc", arpc);
			globalVal.put("writeCardScript", writeCardScript);
			flag = true;
		} else {
			String status = info.get("status");
			// ERRMSG with a full stop appended is shown; without it a default failure text is
			// used.
			message = info.get("ERRMSG") == null ? "充值失败。"
					: info.get("ERRMSG") + "。";
		}
		return flag;
	}

	/**
	 * 写卡
	 * 
	 * @param globalVal
	 *            全局变量
	 * @param transaction
	 *            付款处理类
	 */
	private boolean writeCard(Map<String, String> globalVal,
			PaymentTransaction transaction) {
		// Returns whether the card accepted the script; the channel is closed in every case by the
		// finally block.
		boolean flag = false;
		try {
			String arpc = globalVal.get("arpc");
			String writeCardScript = globalVal
					.get("writeCardScript");
			LogUtil.saveToSDCardAppendMode(MainActivity.this,
					logName,
					StringUtils.formatDate(System.currentTimeMillis())
							+ "  写卡数据>>" + "ARPC=" + arpc + ", "
							+ "SCRIPT="
							+ writeCardScript + "\r\n");
			// Exceptions from the write are caught and logged inside writeCardCommand, so this
			// returns false instead of throwing.
			flag = writeCardCommand(writeCardScript, arpc, transaction);
			LogUtil.saveToSDCardAppendMode(MainActivity.this,
					logName,
					StringUtils.formatDate(System.currentTimeMillis())
							+ "  写卡结果>>" + ((flag ? "成功" : "失败")) + "\r\n");
			// The generateACResult attribute is cut by StringUtils.parseTCTrade with 10 and 26 and
			// stored as TCTRADE in globalVal, which writeCardHandler passes to the notification
			// builder.
			String tcTrade = transaction.getAttributes().getAttribute(
					"generateACResult");
			tcTrade = StringUtils.parseTCTrade(tcTrade, 10, 26);
			globalVal.put("TCTRADE", tcTrade);
		} catch (Exception e) {
			e.printStackTrace();
			return flag;
		} finally {
			// Runs after success, failure and exceptions alike, so the channel opened in load() is
			// always released here.
			closeChannel(seManager);
		}
		return flag;
	}

	/**
	 * 执行写卡指令，异常时记录日志
	 * 
	 * @param writeCardScript
	 *            写卡指令代码
	 * @param arpc
	 *            arpc代码
	 * @param transaction
	 *            支付处理类
	 */
	private boolean writeCardCommand(String writeCardScript, String arpc,
			PaymentTransaction transaction) {
		// Returns false when afterLoad throws; the full stack trace is appended to the attempt's
		// log file.
		boolean flag = false;
		/**
		 * 捕获异常信息
		 */
		try {
			// The third argument is the ARPC length in bytes; for example a 16-character hex ARPC
			// gives 8.
			flag = transaction.afterLoad(writeCardScript, arpc, arpc.length()/2);
		} catch (Exception e) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			String msg = sw.toString();
			LogUtil.saveToSDCardAppendMode(MainActivity.this,
					logName,
					StringUtils.formatDate(System.currentTimeMillis())
							+ "  写卡时发生异常>>" + msg + "\r\n");
		}
		return flag;
	}

	/**
	 * 作用：初始化操作，读取交易参数
	 * 
	 * @return 初始化是否成功
	 */
	private boolean initBase() {
		// Returns true only when intent data, application objects and gateway were all obtained;
		// any exception yields false.
		boolean z = false;
		try {
			// Both ids are made once per activity and reused by every top-up attempt on this
			// screen.
			transactionId = StringUtils.getTransCode();
			bankTransactionId = StringUtils.getBankTransCode();
			// Private store that writeLog uses for its rotating failure records.
			sp = getSharedPreferences(CEBLOG, Context.MODE_PRIVATE);
			final Intent intent = getIntent(); // 作用：接收Intent的值;
			wapp = (WApplication) getApplication(); 
			seManager = wapp.getSEManager();
			appId = intent.getStringExtra("AppID");
			String hexAid = intent.getStringExtra("AID");
			// The AID arrives as a hex string and is kept as bytes; a missing extra leads to the
			// failure branch.
			aid = StringUtils.hexStringToBytes(hexAid);
			if (aid == null || appId == null) {
				z = false;
			} else {
				// The card type is derived from the AID and sent with later requests.
				cardType = StringUtils.getCardType(aid);
				// The gateway is set only on success; every network step uses it.
				spGw = wapp.getNetworkManager().getSpAppGateWay();
				z = true;
			}
		} catch (Exception e) {
			z = false;
		}
		return z;
	}

	/**
	 * 初始化界面控件
	 */
	private void initView() {
		// 标题 
		tv_icNumber = (TextView) findViewById(R.id.tv_icNumber);
		// 上面的标题行
		tv_icBalance = (TextView) findViewById(R.id.tv_icBalance);
		tv_bankNo = (TextView) findViewById(R.id.tv_bankCardNumber);
		tv_limiteMoney = (TextView) findViewById(R.id.tv_limitMoney);
		// The button, back image and input fields are found by resource name through
		// ViewUtils.getViewId.
		int topupButtonId = ViewUtils.getViewId(MainActivity.this,
				"btnchongzhi", "id", getPackageName());
		// 获取返回按钮
		int iv_returnId = ViewUtils.getViewId(MainActivity.this,
				"iv_return", "id", getPackageName());
		iv_return = (ImageView) findViewById(iv_returnId);
		// 返回按钮被点击
		iv_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		topupButton = (Button) findViewById(topupButtonId);
		balance = (EditText) findViewById(ViewUtils
				.getViewId(MainActivity.this, "et_chongzhisize", "id",
						getPackageName()));
		// 充值金额输入框，只想输入数字
		balance.setKeyListener(new NumberKeyListener() {
			@Override
			protected char[] getAcceptedChars() {
				// Only digits and a decimal point can be typed into the amount.
				char[] arr = new char[] { '1', '2', '3', '4', '5', '6', '7',
						'8', '9', '0', '.' };
				return arr;
			}

			@Override
			public int getInputType() {
				// Devices whose Build.BRAND equals one listed value get a text keyboard; all
				// others get the phone keypad.
				return "samsung".equalsIgnoreCase(Build.BRAND) ? InputType.TYPE_CLASS_TEXT
						: InputType.TYPE_CLASS_PHONE;
			}

		});
		/**
		 * 充值金额监听 作用：大于1000提示
		 */
		balance.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			/**
			 * 金额输入变化时校验格式，并限制充值后余额不超过1000
			 * 
			 * @param s
			 */
			@Override
			public void afterTextChanged(Editable s) {
				// Calling setText here fires this watcher again; each rewrite yields a valid
				// value, so the recursion stops after one more pass.
				String qcm = balance.getText().toString().trim();
				// 如果输入的值中，有非数字与.时,删掉最后一个字符
				if(qcm != null && qcm.length() != 0 && !StringUtils.isNum(qcm)) {
					// Drops the last character when the text is not a valid number, for example a
					// second decimal point.
					balance.setText(s.subSequence(0, qcm.length() - 1));
					balance.setSelection(balance.getText().toString().trim()
							.length());
				} else {
					// The balance is not read yet, so the limit cannot be checked and only a wait
					// notice is shown.
					if (icMoney == null) {
						Toast.makeText(MainActivity.this, "正在准备数据，请稍候...",
								0).show();
					} else {
						if (qcm.length() != 0) {
							if (icMoney != null) {
								// Caps the amount at the limit. With a balance of 900, typing 200
								// gives 1100, so the text becomes 100; the repeated call then sees
								// 1000 and leaves it.
								if (Double.parseDouble(qcm)
										+ Double.parseDouble(icMoney) > 1000.0) {
									double limit = 1000.0
											- Double.parseDouble(icMoney);
									balance.setText(StringUtils.parseMoney(limit));
									balance.setSelection(balance.getText()
											.toString().trim().length());
								}
							}
						}
					}
				}
			}
		});
		/**
		 * balance失去焦点且未输入充值金额时，提示
		 */
		balance.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Leaving an empty amount field shows a reminder; nothing is changed.
				String s = balance.getText().toString().trim();
				if (s.length() == 0) {
					if (!hasFocus)
						Toast.makeText(MainActivity.this, "请输入充值金额", Toast.LENGTH_SHORT)
								.show();
				}
			}
		});

		findViewById(R.id.chongzhipsw).getTag();
		
		// The PIN field is found by name, like the other inputs.
		pwd = (EditText) findViewById(ViewUtils.getViewId(MainActivity.this,
				"chongzhipsw", "id", getPackageName()));
		// 密码输入框，只能输入数字
		pwd.setKeyListener(new NumberKeyListener() {
			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_PHONE;
			}

			@Override
			protected char[] getAcceptedChars() {
				// The PIN accepts digits only.
				char[] arr = new char[] { '1', '2', '3', '4', '5', '6', '7',
						'8', '9', '0' };
				return arr;
			}
		});
		pwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			/**
			 * 密码长度大于6时截断
			 * 
			 */
			@Override
			public void afterTextChanged(Editable s) {
				// Text longer than six characters is cut to six; the rewrite calls this watcher
				// again with six characters, which changes nothing.
				String str = s.toString().trim();
				if (str != null && str.length() > pwdLen) {
					pwd.setText(str.subSequence(0, pwdLen));
					pwd.setSelection(pwdLen);
				}
			}
		});
		pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On losing focus, any PIN that is not exactly six characters is cleared and the
				// user is reminded.
				if (!hasFocus) {
					String text = ((TextView) v).getText().toString().trim();
					if (text != null && text.length() != pwdLen) {
						((EditText) v).setText("");
						Toast.makeText(getApplicationContext(), "请输入6位银行卡密码",
								0).show();
					}
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/** SEManager */
	private SEManager seManager;

	/** 是否关闭了SE通道,暂时用 */
	private boolean isCloseChannel = false;

	/**
	 * 关闭通道
	 * 
	 * @param seManager
	 *            SEManager
	 */
	private void closeChannel(SEManager seManager) {
		// Closes the SE channel at most once per opening; load() resets the flag when it opens a
		// new channel.
		if (!isCloseChannel) {
			seManager.closeSEChannel();
			isCloseChannel = true;
		}
	}

	/** ICAction */
	private ICAction icAction = null;

	/** SpAppGateWay */
	private SpAppGateWay spGw;

	/** 应用实例 */
	private WApplication wapp;

	/** AppId */
	private String appId;

	/** 点击标志位 */
	private long clickFlag = System.currentTimeMillis();

	/** 充值限额显示文本 */
	private String limitMoney = "";

	/***
	 * 将日志记录下来
	 * 
	 * @param sp
	 *            SharedPreferences
	 * @param time
	 *            时间
	 * @param transactionId
	 *            交易ID
	 * @param qcMoney
	 *            圈存金额
	 * @param icMoney
	 *            IC卡金额
	 * @param ProcessCode
	 *            处理码
	 * @param desc
	 *            描述
	 */
	private void writeLog(SharedPreferences sp, long time,
			String transactionId, String qcMoney, String icMoney,
			String ProcessCode, String desc) {
		// Keeps up to ten records under keys "1" to "10". The first ten calls fill slots 1 to 10;
		// after that the slot after lastUpdateIndex is written, wrapping from 10 back to 1. Count
		// keeps growing past 10.
		int count = sp.getInt(LOGCOUNT, 0);
		int lastUpdateIndex = sp.getInt(LASTUPDATEINDEX, 1);
		SharedPreferences.Editor editor = sp.edit();
		int current = 0;
		// 如果日志数量小于10条
		if (count < 10) {
			// 将日志加1
			count++;
			// 当前索引为日志条数
			current = count;
		} else {
			// With ten records stored and slot 10 written last, the next record goes back to slot
			// 1.
			if (lastUpdateIndex > 9) {
				current = 0;
				current++;
			} else {
				current = lastUpdateIndex;
				current++;
			}
			count++;
		}
		String key = Integer.toString(current);
		String value = "[TIME:"
				+ StringUtils.formatDate(time) + "]["
				+ "TRANSCATIONID:" + bankTransactionId + "]["
				+ "QCMONEY:" + StringUtils.parseMoney(qcMoney)
				+ "][" + "ICMONEY:" + icMoney + "]["
				+ "PROCESSCODE:" + ProcessCode + "]["
				+ "DESC:" + desc + "]";
		// The record text is stored Base64-encoded.
		value = Base64.encodeToString(value.getBytes(), Base64.DEFAULT);
		editor.putString(key, value);
		editor.putInt(LASTUPDATEINDEX, current);
		editor.putInt(LOGCOUNT, count);
		// commit writes synchronously and returns before the next step.
		editor.commit();
	}

	/**
	 * 通知返回回调
	 */
	Handler notifyHandler = new Handler() {
		// Receives the notification result; failed notifications are recorded first, then the
		// write outcome decides between success and reversal.
		@Override
		public void handleMessage(Message msg) {
			String desc = null;
			Bundle b = (Bundle) msg.obj;
			boolean flag = b.getBoolean("flag");
			// what 2 means the notification was not delivered; the record's text depends on
			// whether the write worked.
			if (msg.what == 2) {
				if (flag) {
					desc = "写卡成功，通知失败。";
				} else {
					desc = "写卡失败，通知失败。";
				}
				writeLog(sp, System.currentTimeMillis(), transactionId, qcMoney,
						icMoney, ProCode.NLOAD.Code(), desc);
			}
			// Runs for both notification results; only the write flag decides the next step.
			succeedOrReverse(msg.obj);
		}

		/**
		 * 写卡成功，显示消息，写卡失败，冲正
		 * 
		 * @param obj
		 */
		private void succeedOrReverse(Object obj) {
			Bundle b = (Bundle) obj;
			String notifyResponse = b.getString("response");
			boolean notifyIsOk = false;
			if (notifyResponse != null) {
				notifyIsOk = LoadMoneyUtils.notifyIsOk(notifyResponse);
			}
			boolean flag = b.getBoolean("flag");
			// 如果写卡成功
			if (flag) {
				// The card write succeeded: the log file is closed with a separator and success is
				// shown.
				LogUtil.saveToSDCardAppendMode(MainActivity.this, logName,"=============================\r\n");
				ViewUtils.dismissProcessDialog(dialog);
				ViewUtils.showEndDialog(MainActivity.this, INFO,
						"充值成功。");
			} else {
				// The card write failed, so a reversal request is sent; reverseHandler shows the
				// outcome.
				message = "SIM卡异常，充值失败。";

				// Built from globalVal, which holds the values from the load exchange.
				final String reverseRequest = LoadMoneyUtils.getReverseRequest(
						cardType, appId, globalVal, transactionId);
				if (reverseRequest != null) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							String reverseResponse = null;
							try {
								LogUtil.saveToSDCardAppendMode(MainActivity.this,
										logName,
										StringUtils.formatDate(System
												.currentTimeMillis())
												+ "  冲正请求>>"
												+ reverseRequest + "\r\n");

								reverseResponse = spGw.transmit(reverseRequest);
								LogUtil.saveToSDCardAppendMode(MainActivity.this,
										logName,
										StringUtils.formatDate(System
												.currentTimeMillis())
												+ "  冲正响应>>"
												+ reverseResponse
												+ "\r\n");
							} catch (Exception e) {
								// A reversal transmit exception is recorded here; the null
								// response then also sends what 2.
								String desc = "充值失败，冲正失败。";
								writeLog(sp, System.currentTimeMillis(),
										transactionId, qcMoney, icMoney,
										ProCode.RECHARGE.Code(),
										desc);
							}
							Message msg = reverseHandler.obtainMessage();
							if (reverseResponse != null) {
								Map<String, String> info = LoadMoneyUtils
										.getReverseInfo(reverseResponse);
								String flag = info
										.get("flag");
								// flag "1" means the reversal worked, and a plain failure text is
								// shown.
								if ("1".equals(flag)) {
									message = "充值失败。";
									msg.what = 1;
								} else {
									msg.what = 2;
									String status = info
											.get("status");
									message = info
											.get("ERRMSG") == null ? "充值失败。"
											: info.get("ERRMSG")
													+ "。";
								}
							} else {
								message = "充值失败。";
								msg.what = 2;
							}
							reverseHandler.sendMessage(msg);
						}
					}).start();
				} else {
					// No reversal request could be built, so the failed path runs without a
					// network call.
					message = "充值失败。";
					Message msg = reverseHandler.obtainMessage();
					msg.what = 2;
					reverseHandler.sendMessage(msg);
				}
			}

		}
	};

	/** 冲正回调 */
	Handler reverseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Closes the attempt's log file with a separator before any result is shown.
			LogUtil.saveToSDCardAppendMode(MainActivity.this, logName,"=============================\r\n");
			switch (msg.what) {
			// Reversal succeeded; the top-up is still reported as failed.
			case 1:
				ViewUtils.dismissProcessDialog(dialog);
				ViewUtils.showTimeOutDialog(MainActivity.this, Error,
						message);
				break;
			case 2:
				// Reversal failed or was not sent; a record is stored in SharedPreferences before
				// the error is shown.
				String desc = "写卡失败，冲正失败。";
				writeLog(sp, System.currentTimeMillis(), transactionId, qcMoney,
						icMoney, ProCode.RECHARGE.Code(), desc);
				ViewUtils.dismissProcessDialog(dialog);
				ViewUtils.showTimeOutDialog(MainActivity.this, Error,
						message);
				break;
			default:
				break;
			}
		}
	};
}
