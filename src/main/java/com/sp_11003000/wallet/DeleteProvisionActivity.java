/*
 * Screen that deletes the card application named by the aid intent extra. onCreate builds the
 * wallet client and card handler, then initViews reads the card number and user info. It also
 * opens an SE channel just long enough to read the balance, then closes it. On OK, a zero balance
 * submits a DeleteRequest straight away. Any other balance must pass validateInput and is then
 * confirmed through ConfirmClickListener. The delete runs on ThreadPool, and handleMessage turns
 * the message codes below into dialogs and re-enables OK.
 */
package com.sp_11003000.wallet;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sp_11003000.keyboard.KeyboardTouchHandler;
import com.sp_11003000.payment.UnicomPaymentCard;
import com.sp_11003000.payment.WalletClient;
import com.sp_11003000.cardload.BindCardResponse;
import com.sp_11003000.cardload.CardCategory;
import com.sp_11003000.cardload.DeleteRequest;
import com.sp_11003000.common.CommonConstants;
import com.sp_11003000.common.crypto.HexUtil;
import com.sp_11003000.common.util.DialogUtil;
import com.sp_11003000.common.util.LoggerUtil;
import com.sp_11003000.common.util.StringUtil;
import com.sp_11003000.common.util.ThreadPool;

import java.util.HashMap;
import java.util.Map;

public class DeleteProvisionActivity extends BaseActivity  implements View.OnClickListener {
	private TextView balanceText;
	private Context context = this;
	private UnicomPaymentCard cardHandler;
	WalletClient seManager;
	private Button backButton;
	private Button okButton;
	private TextView titleText;
	/**
	 * Read once in initViews and left at 0 when the channel cannot be opened. It decides which
	 * branch onClick takes and which amount submitDelete sends.
	 */
	private double balance;
	private String aid;
	private String bindCardNumber;
	/**
	 * 银行电子现金卡号
	 */
	private String cardNumber;

	/**
	 * Message codes matched in handleMessage: msgFail carries error text in obj, msgBindCard a
	 * response body, and msgSuccess an id handed to ResultClickListener.
	 */
	final int msgSuccess = 0;
	final int msgError = 1;
	private EditText passwordInput;
	private TextView cardNumberText;
	private TextView passwordLabel;
	private DeleteRequest request;
	final int msgFail = 9;
	private final int msgBindCard = 4;
	private Map cardInfo;
	private KeyboardTouchHandler focusHelper;
	/**
	 * Non-null only while a channel opened in initViews is held. closeChannel always resets it to
	 * null, so the next open starts fresh.
	 */
	private byte[] seChannel;

	/**
	 * 构建参数映射表
	 */
	final Map buildParams(String processCode, String processData,
			String transactionId) {
		// AppID comes from the launching intent's AppID extra and is stored even if absent, and
		// ExtendData is always the empty string.
		Map map = new HashMap();
		String appId = this.getIntent().getStringExtra("AppID");
		map.put("AppID", appId);
		map.put("TransactionID", transactionId);
		map.put("ProcessCode", processCode);
		map.put("ProcessData", processData);
		map.put("ExtendData", "");
		return map;
	}

	private void showError(String error) {
		String netError = this.getString(R.string.msg_net_error);
		// Null or empty error text falls back to the generic network-error string.
		String content = StringUtil.isEmpty(error) ? netError : error;
		Dialog resultDialog = DialogUtil.createResultDialog(context,
				content, null, false);
		resultDialog.show();
	}

	final void goBack() {
		// The first back press only hides a showing custom keyboard. Only a press with the
		// keyboard hidden releases the channel and finishes.
		if (focusHelper.isKeyboardShowing()) {
			focusHelper.dismissKeyboard();
		} else {
			closeChannel();
			DeleteProvisionActivity.this.finish();
		}
	}

	private void closeChannel() {
		// The close call is made only when a manager exists and a channel is held, but seChannel
		// is cleared in every case.
		if (seManager != null && seManager.getSeManager() != null
				&& seChannel != null) {
			seManager.getSeManager().closeSEChannel();
		}
		seChannel = null;
	}

	final void submitDelete() {
		// Disabled so repeated taps cannot start a second delete. The success, error and fail
		// branches of handleMessage enable it again.
		okButton.setEnabled(false);
		request = new DeleteRequest();
		request.setPart1(aid);
		request.setPart2(seManager.getDeviceInfo().getICCID());
		request.setPart4((String) cardInfo.get("Name"));
		request.setPart5("01");
		request.setPart6((String) cardInfo.get("IDValue"));
		request.setPart7((String) cardInfo.get("PhoneNO"));
		request.setPart12(cardNumber);
		// The password is taken from the input's tag rather than its visible text, with spaces
		// removed.
		String pwd = StringUtil.removeSpaces((String) passwordInput.getTag());
		request.setPart11(pwd);
		// The balance goes through String.valueOf before StringUtil.toCents, so a balance of 0.5
		// is handed over as "0.5".
		request.setPart14(StringUtil.toCents(String.valueOf(balance)));

		String body = request.toString();
		// Each submit gets a fresh request id. The body and id go to DeleteAppRunnable on
		// ThreadPool rather than being sent inline.
		String tid = seManager.generateRequestId();
		ThreadPool.execute(new DeleteAppRunnable(this, body, tid));
	}

	@Override
	protected final void initViews() {
		balanceText = (TextView) this.findViewById(R.id.id_main_txt_balance);
		passwordLabel = (TextView) this
				.findViewById(R.id.id_delete_textview_bank_card_password);
		passwordInput = (EditText) this
				.findViewById(R.id.id_delete_edittext_bank_card_password);
		cardNumberText = (TextView) this
				.findViewById(R.id.id_delete_textview_bank_card_number);
		okButton = (Button) this.findViewById(R.id.id_delete_ok);
		okButton.setOnClickListener(this);

		// 获取银行电子现金卡号
		cardNumber = seManager.getSeManager().getCardNumber(
				(CardCategory.PBOC_ECASH).getCode(), aid);
		cardNumberText.setText(cardNumber);

		cardInfo = seManager.getUserInfo();
		// For this one aid value the password row is hidden, and validateInput skips the password
		// check for the same value.
		if ("A0000003330101060003020000000101".equals(aid)) {
			// 隐藏交易密码输入框
			passwordLabel.setVisibility(View.GONE);
			passwordInput.setVisibility(View.GONE);
		}

		// 获取卡余额
		double bigBalance = 0;
		LoggerUtil.log("aid=" + aid);
		boolean openSucc = true;
		// A channel is opened only if none is held. If opening fails, the balance is never read
		// and stays 0.
		if (seChannel == null) {
			seChannel = seManager.getSeManager()
					.openSEChannel(HexUtil.hexToBytes(aid));
			if (seChannel == null) {
				openSucc = false;
			}
		}
		if (openSucc) {
			// The channel is released in finally, so it is closed even if reading or parsing the
			// balance throws.
			try {
				bigBalance = Double.parseDouble(cardHandler.getBalance());
			} finally {
				closeChannel();
			}
		}
		this.balance = bigBalance;
		// Formatted to two decimals, so a balance of 0.5 is shown as 0.50 in the
		// recharge_max_amount text.
		String yuan = String.format("%.2f", this.balance);
		balanceText.setText(this.getString(R.string.recharge_max_amount, yuan));
	}

	@Override
	protected final boolean validateInput() {
		boolean valid = false;
		// 不需要输入交易密码的校验密码输入框
		if (!"A0000003330101060003020000000101".equals(aid)) {
			String pwd = passwordInput.getText().toString();
			if (StringUtil.isEmpty(pwd) || (pwd.length() < 6)) {
				DialogUtil
						.createResultDialog(context,
								this.getString(R.string.msg_trade_password),
								null, false).show();
				passwordInput.requestFocus();
				return valid;
			}
		}
		// A balance of 1 or more blocks deletion: the dialog uses CancelClickListener and valid
		// stays false. For example, 0.99 passes and 1.00 does not.
		if (balance >= 1) {
			DialogUtil.createResultDialog(context,
					getString(R.string.msg_balance_big_1),
					new CancelClickListener(this), false).show();
		} else {
			valid = true;
		}

		return valid;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case msgSuccess: {
			DialogUtil.dismissProgress();
			// The posted object is trimmed to a string and passed to ResultClickListener.
			String appId = StringUtil.toTrimmedString(msg.obj);
			String tips = getString(R.string.msg_app_delete_success);
			Dialog resultDialog = DialogUtil.createResultDialog(context, tips,
					new ResultClickListener(this, appId), true);
			resultDialog.show();
			okButton.setEnabled(true);
			break;
		}
		case msgError: {
			DialogUtil.dismissProgress();
			String errorMsg = getString(R.string.msg_app_delete_error);

			showError(errorMsg);
			okButton.setEnabled(true);
			break;
		}

		case msgFail: {
			DialogUtil.dismissProgress();
			// Empty error text here is replaced by the network-error message inside showError.
			String errorMsg = StringUtil.toTrimmedString(msg.obj);

			showError(errorMsg);

			okButton.setEnabled(true);
			break;
		}

		case msgBindCard: {
			DialogUtil.dismissProgress();
			String body = (String) msg.obj;
			// The number from slot 2 replaces the displayed card number only when it is non-empty.
			BindCardResponse response = new BindCardResponse(body);
			bindCardNumber = response.getSlot2();

			LoggerUtil.log("获取绑定卡号==" + bindCardNumber);

			if (!StringUtil.isEmpty(bindCardNumber)) {
				cardNumberText.setText(bindCardNumber);
			}

			break;
		}

		default:
			break;
		}
		// Returns true for every code, including unknown ones, marking each message as handled.
		return true;
	}


	@Override
	public void onBackPressed() {
		goBack();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_delete_ok:
			// A balance of exactly zero skips validateInput, including the password check, and
			// submits at once. Any other balance must validate and then be confirmed.
			if (balance == 0) {
				DialogUtil.showProgress(context);
				submitDelete();
			} else {
				if (validateInput()) {
					Dialog ret = DialogUtil
							.createSuccessDialog(
									context,
									getString(R.string.msg_balance, balance),
									new ConfirmClickListener(this));
					ret.show();
				}
			}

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
		
		
		// The client and card handler must exist before initViews, which reads the card number,
		// user info and balance through them.
		seManager = new WalletClient(this);
		cardHandler = new UnicomPaymentCard(seManager.getApplication());
		Intent intent = getIntent();
		aid = intent.getStringExtra(CommonConstants.appId);

		// The layout must be set before initViews, because all of its findViewById calls depend on
		// it.
		this.setContentView(R.layout.sp_11003000_delete_activity);
		titleText = ((TextView) this
				.findViewById(R.id.id_common_header_title));
		titleText.setText(this.getString(R.string.app_delete));
		backButton = (Button) this.findViewById(R.id.id_header_back);
		backButton.setOnClickListener(this);
		
		initViews();

		// Created after initViews so that passwordInput is already bound. goBack relies on this
		// helper.
		focusHelper = new KeyboardTouchHandler(context, passwordInput,R.id.id_scrollview);

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen releases any channel still held.
		closeChannel();
	}
}
