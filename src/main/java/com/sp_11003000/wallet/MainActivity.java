/*
 * Recharge screen for the card application named by the aid intent extra. initViews reads the card
 * number and balance over a briefly opened SE channel and caps the amount at 1000 minus the
 * balance. For one aid value it also asks in the background for a bound card number. On OK,
 * validateInput checks the amount and password, then EpurseLoadRunnable runs on ThreadPool. Later
 * steps arrive as messages: arpcMsg parses a server reply, has the card handler write the card and
 * sends a result notice. The success, error and write-fail codes show dialogs, close the shared
 * seChannel and re-enable OK.
 */
package com.sp_11003000.wallet;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sp_11003000.keyboard.KeyboardTouchHandler;
import com.sp_11003000.payment.UnicomPaymentCard;
import com.sp_11003000.payment.WalletClient;
import com.sp_11003000.cardload.BindCardResponse;
import com.sp_11003000.cardload.BoundCardInfo;
import com.sp_11003000.cardload.CardCategory;
import com.sp_11003000.cardload.LoadRecord;
import com.sp_11003000.cardload.ReportResponse;
import com.sp_11003000.cardload.ResultInfo;
import com.sp_11003000.cardload.ResultNotice;
import com.sp_11003000.common.CommonConstants;
import com.sp_11003000.common.crypto.HexUtil;
import com.sp_11003000.common.util.DialogUtil;
import com.sp_11003000.common.util.LoggerUtil;
import com.sp_11003000.common.util.StringUtil;
import com.sp_11003000.common.util.ThreadPool;
import com.sp_11003000.wallet.popup.PopupList;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	private Button showMoreButton;
	private TextView outCardNoText;
	EditText amountInput;
	EditText passwordInput;
	private PopupList amountPopup;
	UnicomPaymentCard cardHandler;
	WalletClient seManager;
	private Button backButton;
	private Button okButton;
	private TextView titleText;
	/**
	 * 电子现金余额
	 */
	double balance = 0;

	/**
	 * Message codes for handleMessage. arpcMsg and bindMsg carry a response body in obj, and
	 * writeFailMsg carries optional error text.
	 */
	final int successMsg = 100;
	private final int errorMsg = 101;
	final int arpcMsg = 102;
	final int writeFailMsg = 103;
	final int bindMsg = 104;
	private Context context = this;
	/**
	 * Largest allowed recharge, set in initViews as 1000 minus the balance. For example, a balance
	 * of 250.5 gives 749.5.
	 */
	private double maxAmount;
	private TextView amountNoticeText;
	String aid;


	/**
	 * Set by validateInput through StringUtil.formatAmount. prepareCardLoad parses it as a double,
	 * and buildRechargeInfo sends it as part 10.
	 */
	String encodedAmount;


	private KeyboardTouchHandler focusHelper;

	/**
	 * Filled by buildRechargeInfo. buildRequest copies parts 1 to 3, 6 and 7 from it, so it must
	 * be built before any notice.
	 */
	LoadRecord rechargeInfo = new LoadRecord();
	private ResultNotice rechargeRequest = new ResultNotice();

	/**
	 * 银行电子现金卡号
	 */
	String ecashCardNumber;
	/**
	 * 绑定银行电子现金卡号
	 */
	private String bindCardNumber;

	/**
	 * The held channel, or null when none is open. openChannel reuses it when set, and
	 * closeChannel clears it.
	 */
	byte[] seChannel = null;
	TextWatcher amountWatcher = new AmountTextWatcher(this);

	/**
	 * 通知写卡脚本结果，无论通知成功与否都发送交易失败消息
	 */
	final void notifyScriptResult(String transactionId, String processData) {
		boolean succ = processCommand("02", transactionId, processData);
		LoggerUtil.log("写卡脚本结果通知：" + (succ ? "成功" : "失败"));
		// Both branches post errorMsg; they differ only in the log line.
		if (succ) {
			LoggerUtil.log("通知成功");
			messageHandler.sendEmptyMessage(errorMsg);
		} else {
			LoggerUtil.log("通知失败");
			messageHandler.sendEmptyMessage(errorMsg);
		}
	}

	private void showError(String error) {
		String netError = this.getString(R.string.msg_net_error);
		String content = StringUtil.isEmpty(error) ? netError : error;
		Dialog resultDialog = DialogUtil.createResultDialog(context,
				content, null, false);
		resultDialog.show();
	}

	private void buildRequest(String step, String result) {
		// A new notice is created each time, so no parts from an earlier attempt carry over.
		rechargeRequest = new ResultNotice();

		rechargeRequest.setPart1(rechargeInfo.getPart1());
		rechargeRequest.setPart2(rechargeInfo.getPart2());
		rechargeRequest.setPart3(rechargeInfo.getPart3());
		// Load-record parts 6 and 7 go into notice parts 5 and 6. The result code fills both parts
		// 7 and 9, and the step value (the TC at the call sites) fills part 8.
		rechargeRequest.setPart5(rechargeInfo.getPart6());
		rechargeRequest.setPart6(rechargeInfo.getPart7());
		rechargeRequest.setPart9(result);
		rechargeRequest.setPart7(result);
		rechargeRequest.setPart8(step);
	}

	/**
	 * 提交处理请求
	 * 
	 * @param processCode
	 *            处理码
	 * @param transactionId
	 *            交易流水号
	 * @param processData
	 *            处理数据
	 * @return 是否处理成功
	 */
	final boolean processCommand(String processCode, String transactionId, String processData) {
		// buildParams takes (code, data, id), so processData goes second and transactionId third.
		// A null ResultInfo counts as failure.
		Map map = buildParams(processCode, processData, transactionId);

		ResultInfo resultInfo = seManager.transmit(map);

		boolean succ = false;
		if (resultInfo != null && resultInfo.isSuccess()) {
			succ = true;
		}
		return succ;
	}

	/**
	 * 构建参数映射表
	 * 
	 * @param processCode
	 *            处理码
	 * @param processData
	 *            处理数据
	 * @param transactionId
	 *            交易流水号
	 * @return 参数映射表
	 */
	final Map buildParams(String processCode, String processData, String transactionId) {
		Map map = new HashMap();
		String appId = this.getIntent().getStringExtra("AppID");
		map.put("AppID", appId);
		map.put("TransactionID", transactionId);
		map.put("ProcessCode", processCode);
		map.put("ProcessData", processData);
		map.put("ExtendData", "");
		return map;
	}

	/**
	 * 读取余额并执行圈存前准备
	 */
	final boolean prepareCardLoad() {
		// Opens the channel if needed and refreshes the balance. If the open fails, the balance
		// becomes 0 and prepareTransaction still receives seChannel as it stands.
		LoggerUtil.log("channel 是关闭状态");
		double bigBalance = 0;
		if (openChannel()) {
			bigBalance = Double.parseDouble(cardHandler.getBalance());
			LoggerUtil.log("获取余额==" + bigBalance);
		}
		balance = bigBalance;
		LoggerUtil.log("圈存准备中");
		boolean prepared;
		// Needs encodedAmount to be set by validateInput first, because Double.parseDouble throws
		// on null.
		if (!cardHandler.prepareTransaction(seChannel,
				Double.parseDouble(encodedAmount))) {
			LoggerUtil.log("圈存前准备失败。");
			prepared = false;
		} else {
			prepared = true;
		}
		return prepared;
	}

	/**
	 * 构建圈存申请信息
	 */
	final void buildRechargeInfo() {
		// Part 13 uses the balance last set by prepareCardLoad or initViews. Parts 14 to 20 come
		// from the card handler, and the password again comes from the input's tag, not its text.
		rechargeInfo = new LoadRecord();
		rechargeInfo.setPart1((String) seManager.getUserInfo().get("PhoneNO"));
		rechargeInfo.setPart2(seManager.getDeviceInfo().getICCID());
		rechargeInfo.setPart3(aid);
		rechargeInfo.setPart5(StringUtil.generateSerialNo());
		rechargeInfo.setPart6(ecashCardNumber);
		rechargeInfo.setPart7(ecashCardNumber);
		rechargeInfo.setPart8((String) passwordInput.getTag());
		rechargeInfo.setPart9("2");
		rechargeInfo.setPart10(encodedAmount);
		rechargeInfo.setPart11(ecashCardNumber);
		rechargeInfo.setPart13(Double.toString(balance));
		rechargeInfo.setPart14(cardHandler.buildDataTags());
		rechargeInfo.setPart15(cardHandler.getAttribute("5F34"));
		rechargeInfo.setPart16(cardHandler.getAttribute("9F10"));
		rechargeInfo.setPart17(cardHandler.getAttribute("9F26"));
		rechargeInfo.setPart18(cardHandler.getAttribute("ARQCDS"));
		rechargeInfo.setPart19(cardHandler.getAttribute("9F36"));
		rechargeInfo.setPart20(cardHandler.getAttribute("95"));
		rechargeInfo.setPart21(StringUtil.formatNow("yyyyMMddHHmmss"));
	}

	final boolean openChannel() {
		// Returns true without reopening when a channel is already held. A failed open returns
		// false and leaves seChannel null.
		boolean result = true;
		if (seChannel == null) {
			LoggerUtil.log("open channel.......");
			LoggerUtil.log("..aid=" + aid);
			seChannel = seManager.getSeManager().openSEChannel(
					HexUtil.hexToBytes(aid));
			LoggerUtil.log("channel==" + HexUtil.bytesToHex(seChannel));
			if (seChannel == null) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Walks the hex TLV data element by element, entering constructed values, and returns the
	 * value of the given tag, or null when it is absent or its length runs past the data.
	 */
	private static String findTlvValue(String data, String tag) {
		int i = 0;
		// Positions count hex characters, two per byte. Each element needs at least a one-byte tag
		// and a one-byte length, and non-hex text makes parseInt throw.
		while (i + 4 <= data.length()) {
			int first = Integer.parseInt(data.substring(i, i + 2), 16);
			int tagEnd = i + 2;
			// A first byte whose low five bits are all set starts a multi-byte tag. Following
			// bytes with bit 0x80 set continue it, and the next byte ends it. Example: for 9F36,
			// 0x9F & 0x1F is 0x1F and 0x36 lacks 0x80, so the tag is 9F36.
			if ((first & 0x1F) == 0x1F) {
				while (tagEnd + 2 <= data.length() && (Integer.parseInt(
						data.substring(tagEnd, tagEnd + 2), 16) & 0x80) != 0) {
					tagEnd += 2;
				}
				tagEnd += 2;
			}
			if (tagEnd + 2 > data.length()) {
				return null;
			}
			// A length byte with nothing after it ends the scan with null.
			int len = Integer.parseInt(data.substring(tagEnd, tagEnd + 2), 16);
			int valueStart = tagEnd + 2;
			// Above 0x80, the low bits give how many following bytes hold the length. Example: 82
			// 0100 means n = 4 hex chars and a length of 256 bytes. A length byte of exactly 0x80
			// is read as 128.
			if (len > 0x80) {
				int n = (len - 0x80) * 2;
				if (valueStart + n > data.length()) {
					return null;
				}
				len = Integer.parseInt(data.substring(valueStart, valueStart + n), 16);
				valueStart += n;
			}
			// The whole value, len * 2 hex chars, must fit inside data, or the scan stops with
			// null.
			if (valueStart + len * 2 > data.length()) {
				return null;
			}
			// The tag match ignores case, so 9f36 matches 9F36.
			if (data.substring(i, tagEnd).equalsIgnoreCase(tag)) {
				return data.substring(valueStart, valueStart + len * 2);
			}
			// Bit 0x20 marks a constructed element, so the scan steps into its value rather than
			// over it. Example: in 7006 9104AABBCCDD, 0x70 has 0x20 set, so i moves to 91 and
			// AABBCCDD is returned for tag 91.
			i = ((first & 0x20) != 0) ? valueStart : valueStart + len * 2;
		}
		return null;
	}

	private void closeChannel() {
		LoggerUtil.log("检查是否要close channel......");
		// The close call is made only when a manager exists and a channel is held, but seChannel
		// is cleared either way.
		if (seManager != null && seManager.getSeManager() != null
				&& seChannel != null) {
			LoggerUtil.log("close channel......");
			seManager.getSeManager().closeSEChannel();
		}
		seChannel = null;
	}

	private void goBack() {
		// With the keyboard showing, back only hides it. Otherwise it releases the channel and
		// finishes.
		if (focusHelper.isKeyboardShowing()) {
			focusHelper.dismissKeyboard();
		} else {
			closeChannel();
			MainActivity.this.finish();
		}
	}

	@Override
	protected final void initViews() {
		amountInput = (EditText) this
				.findViewById(R.id.id_main_edittext_recharge_amount);
		amountInput.addTextChangedListener(amountWatcher);
		showMoreButton = (Button) this.findViewById(R.id.id_main_btn_show_more);
		showMoreButton.setOnClickListener(this);
		outCardNoText = (TextView) this.findViewById(R.id.id_main_txt_out_card_no);
		passwordInput = (EditText) this
				.findViewById(R.id.id_main_edittext_recharge_password);
		amountNoticeText = (TextView) this
				.findViewById(R.id.id_main_txt_recharge_amount);
		okButton = (Button) this.findViewById(R.id.id_main_button_ok);
		okButton.setOnClickListener(this);
		// Pre-fills the first preset amount; the watcher registered above sees this change.
		amountInput.setText(CommonConstants.amountOptions[0]);

		// 获取银行电子现金卡号
		ecashCardNumber = seManager.getSeManager().getCardNumber(
				(CardCategory.PBOC_ECASH).getCode(), aid);

		LoggerUtil.log("电子现金账户==" + ecashCardNumber);

		// 获取卡余额
		double bigBalance = 0;
		// The channel is opened here only to read the balance and is closed straight after. The
		// load flow opens it again in prepareCardLoad.
		if (openChannel()) {
			bigBalance = Double.parseDouble(cardHandler.getBalance());
			LoggerUtil.log("获取余额==" + bigBalance);
		}

		closeChannel();

		balance = bigBalance;
		// Computed with BigDecimal so the difference is exact. A balance of 999.99 gives 0.01,
		// where plain double subtraction would give 0.00999999999999.
		maxAmount = (new BigDecimal(1000)).subtract(
				BigDecimal.valueOf(balance)).doubleValue();

		amountNoticeText.setText(this.getString(
				R.string.recharge_max_amount_notice, maxAmount));

		// 如果是银联卡
		if ("A0000003330101060003020000000101".equals(aid)) {
			// 弹出进度框
			DialogUtil.showProgress(context);
			DialogUtil.enableProgressCancel();

			String tid = seManager.generateRequestId();

			// 请求获取绑定卡号

			BoundCardInfo request = new BoundCardInfo();
			request.part1 = ecashCardNumber;
			String body = request.toString();

			ThreadPool.execute(new BoundCardNumberRunnable(this, body, tid));

		} else {
			outCardNoText.setText(ecashCardNumber);
		}
	}

	@Override
	protected final boolean validateInput() {
		boolean valid = false;
		String amount = amountInput.getText().toString();
		// encodedAmount is set before any check, so it changes even when validation then fails.
		encodedAmount = StringUtil.formatAmount(amount);
		// Checks run in order: empty or above maxAmount, then not positive, then a password under
		// six characters. With maxAmount 749.5, an amount of 800 fails the first check and 0 fails
		// the second.
		if (StringUtil.isEmpty(amount) || Double.parseDouble(amount) > maxAmount) {
			Dialog resultDialog = DialogUtil.createResultDialog(context,
					this.getString(R.string.msg_recharge_amount_limit), null,
					false);
			resultDialog.show();
		} else {
			BigDecimal bigAmount = new BigDecimal(amount);

			// compareTo ignores scale, so 0.00 is rejected as well.
			if (bigAmount.compareTo(new BigDecimal("0")) <= 0) {
				Dialog resultDialog = DialogUtil.createResultDialog(context,
						this.getString(R.string.msg_recharge_amount_limit_0),
						null, false);
				resultDialog.show();
			} else {
				String pwd = passwordInput.getText().toString();
				if (StringUtil.isEmpty(pwd) || (pwd.length() < 6)) {
					Dialog resultDialog = DialogUtil.createResultDialog(
							context,
							this.getString(R.string.msg_trade_password), null,
							false);
					resultDialog.show();
					passwordInput.requestFocus();
				} else {
					valid = true;
				}
			}
		}

		return valid;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case successMsg: {
			DialogUtil.dismissProgress();
			// Every terminal code dismisses progress, closes the channel and enables OK again.
			closeChannel();
			Dialog resultDialog = DialogUtil.createResultDialog(context,
					this.getString(R.string.msg_trade_success),
					new FinishActivityClickListener(this), true);
			resultDialog.show();
			okButton.setEnabled(true);
			break;
		}
		case errorMsg: {
			DialogUtil.dismissProgress();

			closeChannel();

			showError(this.getString(R.string.msg_trade_error));

			okButton.setEnabled(true);
			break;
		}
		case arpcMsg: {
			// Slot 1 goes to loadCard together with the ARPC, and slot 3 is hex TLV data searched
			// for tag 91.
			String body = (String) msg.obj;
			ReportResponse response = new ReportResponse(body);
			String no = response.getSlot1();
			LoggerUtil.log("准备开始写卡:" + no);
			// 验证arpc并执行脚本
			String slot3 = response.getSlot3();
			String arpc = "";
			if (!StringUtil.isEmpty(slot3)) {
				// 标签91后为一字节十六进制长度，再后为arpc数据
				String tag = "91";
				String value = findTlvValue(slot3, tag);
				if (value != null) {
					arpc = value;
				}
			}
			LoggerUtil.log("arpc:" + arpc);

			boolean success = false;
			String TC = "";
			// The card is written only when a channel is still held and an ARPC was found.
			// Otherwise success stays false and TC stays empty.
			if (seChannel != null && !StringUtil.isEmpty(arpc)) {
				LoggerUtil.log("验证arpc并且执行脚本,获取TC");
				success = cardHandler.loadCard(no, arpc);
				TC = cardHandler.getAttribute("TC");
			}
			// Progress stays up here because the flow continues. Either outcome posts a notice on
			// a fresh request id, with result 0 through CardScriptResultRunnable or result 1
			// through CardScriptRunnable.
			if (success) {
				LoggerUtil.log("圈存写卡成功");
				buildRequest(TC, "0");

				String tid = seManager.generateRequestId();
				String body2 = this.rechargeRequest.toString();
				ThreadPool
						.execute(new CardScriptResultRunnable(this, tid, body2));
			} else {
				LoggerUtil.log("圈存写卡失败");
				buildRequest(TC, "1");

				String tid = seManager.generateRequestId();
				String body2 = this.rechargeRequest.toString();
				ThreadPool.execute(new CardScriptRunnable(this, tid, body2));
			}
			break;
		}

		case writeFailMsg: {
			DialogUtil.dismissProgress();

			closeChannel();

			String error = (String) msg.obj;

			// Empty text shows only the generic trade error; otherwise the text is appended after
			// a colon.
			if (StringUtil.isEmpty(error)) {
				showError(this.getString(R.string.msg_trade_error));
			} else {
				showError(this.getString(R.string.msg_trade_error) + ":"
						+ error);
			}

			okButton.setEnabled(true);
			break;
		}

		case bindMsg: {
			DialogUtil.dismissProgress();
			String body = (String) msg.obj;
			BindCardResponse response = new BindCardResponse(body);
			// The bound number from slot 2 replaces the displayed number only when it is
			// non-empty.
			bindCardNumber = response.getSlot2();

			LoggerUtil.log("获取绑定卡号==" + bindCardNumber);

			if (!StringUtil.isEmpty(bindCardNumber)) {
				outCardNoText.setText(bindCardNumber);
			}

			break;
		}

		default:
			break;
		}
		// Returns true for every code, including unknown ones.
		return true;
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_main_button_ok:
			// OK is disabled only after validation passes, and the terminal message branches
			// enable it again.
			if (validateInput()) {
				okButton.setEnabled(false);
				if (focusHelper.isKeyboardShowing()) {
					focusHelper.dismissKeyboard();
				}
				LoggerUtil.log("进入圈存申请业务");
				DialogUtil.showProgress(context);
				ThreadPool.execute(new EpurseLoadRunnable(this));
			}
			break;
		case R.id.id_main_btn_show_more:
			// The popup and its adapter of preset amounts are built on the first tap and reused
			// afterwards.
			if (amountPopup == null) {
				amountPopup = new PopupList(context, amountInput);
				amountPopup.setTitle(this.getString(R.string.recharge_amount_title));
				AmountListAdapter adapter = new AmountListAdapter(this, this, 
						Arrays.asList(CommonConstants.amountOptions));
				amountPopup.setAdapter(adapter);
			}
			amountPopup.show();
			break;
		case R.id.id_header_back:
			goBack();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sp_11003000_main_activity);
		// The client, card handler and aid must be set before initViews, which reads the card
		// through them.
		seManager = new WalletClient(this);
		cardHandler = new UnicomPaymentCard(seManager.getApplication());
		Intent intent = getIntent();
		aid = intent.getStringExtra(CommonConstants.appId);

		titleText = ((TextView) this
				.findViewById(R.id.id_common_header_title));
		titleText.setText(this.getString(R.string.bank_recharge));
		backButton = (Button) this.findViewById(R.id.id_header_back);
		backButton.setOnClickListener(this);
		initViews();

		// Created after initViews so that passwordInput is already bound.
		focusHelper = new KeyboardTouchHandler(context, passwordInput,
				R.id.id_scrollview);

	}

	@Override
	protected void onDestroy() {
		// Normally onStop has already run by now, so the channel is usually closed already. With
		// the keyboard showing, goBack only hides it.
		goBack();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen releases any channel still held.
		closeChannel();
	}
}
