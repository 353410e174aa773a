/*
 * Collects a bank card number and password for an application request, with the name, ID number
 * and mobile number pre-filled read-only from the user info that WalletClient returns. On submit,
 * validateInput checks the form, onClick packs the entries into a LoadRequest and hands
 * applyRunnable to ThreadPool. handleMessage later receives a result code, closes the progress
 * dialog, shows a result dialog and re-enables the OK button. Back presses and the header back
 * button first dismiss the custom password keyboard if it is showing, and only otherwise finish
 * the activity.
 */
package com.sp_11003000.wallet;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sp_11003000.cardload.IdType;
import com.sp_11003000.cardload.LoadRequest;
import com.sp_11003000.keyboard.CardNumberFormatWatcher;
import com.sp_11003000.keyboard.KeyboardTouchHandler;
import com.sp_11003000.payment.WalletClient;
import com.sp_11003000.common.CommonConstants;
import com.sp_11003000.common.util.DialogUtil;
import com.sp_11003000.common.util.StringUtil;
import com.sp_11003000.common.util.ThreadPool;

import java.util.HashMap;
import java.util.Map;

public class ProvisioningActivity extends BaseActivity implements OnClickListener {

	private Context context = this;
	private TextView titleView;
	private Button backButton;

	private EditText nameEdit;
	private EditText idCardEdit;
	private EditText mobileEdit;
	private EditText bankCardEdit;
	private EditText passwordEdit;
	private KeyboardTouchHandler keyboardHelper;

	private CheckBox articleCheckBox;
	private TextView articleView;
	private Button okButton;
	/**
	 * Replaced with a new request on each OK click that passes validation.
	 */
	LoadRequest applyRequest;

	private String appId;

	/**
	 * Created in onCreate before initViews, which reads the user info from it.
	 */
	WalletClient userInfoLoader;
	private Map userInfo;

	// 构造请求参数
	static Map buildRequestMap(ProvisioningActivity activity,
			String processCode, String processData, String transactionId) {
		// AppID comes from the launching intent's "AppID" extra, not from the appId field, and
		// ExtendData is always an empty string.
		Map map = new HashMap();
		map.put("AppID", activity.getIntent().getStringExtra("AppID"));
		map.put("TransactionID", transactionId);
		map.put("ProcessCode", processCode);
		map.put("ProcessData", processData);
		map.put("ExtendData", "");
		return map;
	}

	/**
	 * Shows a one-button result dialog; a null or empty message falls back to the network error
	 * text.
	 */
	private void showError(String message) {
		String defaultMsg = getString(R.string.msg_net_error);
		if (StringUtil.isEmpty(message)) {
			message = defaultMsg;
		}
		Dialog dialog = DialogUtil.createResultDialog(context, message, null,
				false);
		dialog.show();
	}

	// 退出
	private void handleBack() {
		// The first back press closes the custom keyboard if it is showing; only a press while it
		// is hidden finishes the activity.
		if (keyboardHelper.isKeyboardShowing()) {
			keyboardHelper.dismissKeyboard();
		} else {
			finish();
		}
	}

	@Override
	protected final void initViews() {
		nameEdit = (EditText) findViewById(R.id.id_provisioning_edittext_user_name);
		idCardEdit = (EditText) findViewById(R.id.id_provisioning_edittext_user_idcard);
		mobileEdit = (EditText) findViewById(R.id.id_provisioning_edittext_user_mobile);
		bankCardEdit = (EditText) findViewById(R.id.id_provisioning_edittext_bank_card_no);

		// The card field's text may contain spaces, so validateInput and onClick both strip them
		// before use.
		CardNumberFormatWatcher textWatcher = new CardNumberFormatWatcher(
				bankCardEdit);
		bankCardEdit.addTextChangedListener(textWatcher);

		passwordEdit = (EditText) findViewById(R.id.id_provisioning_edittext_bank_card_password);

		articleCheckBox = (CheckBox) findViewById(R.id.id_provisioning_checkbox_article);
		articleView = (TextView) findViewById(R.id.id_provisioning_textview_article);
		articleView.setOnClickListener(this);
		// setFlags replaces all of the paint's flags with underline alone, which makes the
		// agreement text look like a link.
		articleView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		okButton = (Button) findViewById(R.id.id_provisioning_ok);
		okButton.setOnClickListener(this);

		// Needs userInfoLoader, so onCreate must create it before calling initViews; the
		// pre-filled fields below are set unfocusable so they cannot be edited.
		userInfo = userInfoLoader.getUserInfo();

		nameEdit.setText(StringUtil.trimOrEmpty((String) userInfo
				.get("Name")));
		nameEdit.setFocusable(false);

		String idTypeCode = (String) userInfo.get("IDType");
		String idType = IdType.labelForCode(idTypeCode);
		StringUtil.isEmpty(idType);

		idCardEdit.setText(StringUtil.trimOrEmpty((String) userInfo
				.get("IDValue")));
		idCardEdit.setFocusable(false);

		mobileEdit.setText(StringUtil.trimOrEmpty((String) userInfo
				.get("PhoneNO")));
		mobileEdit.setFocusable(false);
	}

	// 检查输入有效性
	@Override
	protected final boolean validateInput() {
		// Spaces are removed first, so a formatted entry such as "6222 0000 1111" is checked as
		// digits only; it must be numeric and also pass isValidCardNumber.
		String bankCardNumber = StringUtil.removeSpaces(bankCardEdit.getText()
				.toString());
		if (!StringUtil.isNumeric(bankCardNumber)
				|| !StringUtil.isValidCardNumber(bankCardNumber)) {
			String message = getString(R.string.msg_card_no_iiiegal);
			Dialog dialog = DialogUtil.createResultDialog(context,
					message, null, false);
			dialog.show();
			bankCardEdit.requestFocus();
			return false;
		}

		String bankCardPassword = passwordEdit.getText().toString();
		// An empty entry or one shorter than 6 characters fails; for example, a 5-character entry
		// shows the password message and moves focus back to that field.
		if (StringUtil.isEmpty(bankCardPassword)
				|| bankCardPassword.length() < 6) {
			Dialog dialog = DialogUtil.createResultDialog(context,
					getString(R.string.msg_trade_password),
					null, false);
			dialog.show();
			passwordEdit.requestFocus();
			return false;
		}

		// 验证已选中用户协议
		if (!articleCheckBox.isChecked()) {
			Dialog dialog = DialogUtil.createResultDialog(context,
					getString(R.string.msg_user_article), null, false);
			dialog.show();
			return false;
		}
		// Reached only when the card, password and agreement checks all pass; the first check that
		// fails shows its own dialog and returns false.
		return true;
	}

	/**
	 * Result codes read by handleMessage; failure and network error are handled the same way, each
	 * showing the trimmed message or the default network error text.
	 */
	final int msgSuccess = 0;
	final int msgFailure = 1;
	final int msgNetError = 9;

	/**
	 * Every handled case dismisses the progress dialog and re-enables the OK button that onClick
	 * disabled; on success, the dialog's button gets a ResultReturnClickListener carrying the
	 * trimmed result data. Unknown codes change nothing but still return true.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		Context context = this;
		switch (msg.what) {
		case msgSuccess:
			DialogUtil.dismissProgress();
			String resultData = StringUtil.toTrimmedString(msg.obj);
			String message = getString(R.string.msg_app_apply_success);
			OnClickListener listener = new ResultReturnClickListener(this,
					resultData);
			Dialog dialog = DialogUtil.createResultDialog(context, message,
					listener, true);
			dialog.show();
			okButton.setEnabled(true);
			break;
		case msgFailure:
			DialogUtil.dismissProgress();
			showError(StringUtil.toTrimmedString(msg.obj));
			okButton.setEnabled(true);
			break;
		case msgNetError:
			DialogUtil.dismissProgress();
			showError(StringUtil.toTrimmedString(msg.obj));
			okButton.setEnabled(true);
			break;
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		handleBack();
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.id_provisioning_ok) {
			if (validateInput()) {
				DialogUtil.showProgress(this);
				// Disabled so a second tap cannot start another request while one is running;
				// handleMessage re-enables it.
				okButton.setEnabled(false);
				applyRequest = new LoadRequest();
				applyRequest.setPart1(appId);// 应用ID
				applyRequest.setPart2(userInfoLoader.getDeviceInfo()
						.getICCID());
				applyRequest.setPart4((String) userInfo.get("Name"));
				applyRequest.setPart5("01");
				applyRequest.setPart6((String) userInfo
						.get("IDValue"));
				applyRequest.setPart7((String) userInfo
						.get("PhoneNO"));
				String bankCardNumber = StringUtil
						.removeSpaces(bankCardEdit.getText().toString());
				applyRequest.setPart9(bankCardNumber);
				// The password is read from the field's tag rather than its visible text, with
				// spaces removed.
				String bankCardPassword = StringUtil
						.removeSpaces((String) passwordEdit.getTag());
				applyRequest.setPart10(bankCardPassword);
				// applyRunnable is a UserAuthRunnable built with this activity when the activity
				// is constructed.
				ThreadPool.execute(applyRunnable);
			}
		} else if (id == R.id.id_header_back) {
			handleBack();
		} else if (id == R.id.id_provisioning_textview_article) {
			Intent intent = new Intent();
			intent.setClass(this, ProtocalActivity.class);
			
			// One specific app ID opens the protocol screen with type "2"; every other ID,
			// including null, gets type "1".
			if("A0000003330101060003020000000101".equals(appId)){
				intent.putExtra("type", "2");
			}else{
				intent.putExtra("type", "1");
			}
			
			
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created before setContentView and initViews because initViews reads user info from it.
		userInfoLoader = new WalletClient(this);
		appId = getIntent().getStringExtra(CommonConstants.appId);

		setContentView(R.layout.sp_11003000_provisioning_activity);

		titleView = (TextView) findViewById(R.id.id_common_header_title);
		titleView.setText(getString(R.string.app_apply));

		backButton = (Button) findViewById(R.id.id_header_back);
		backButton.setOnClickListener(this);

		initViews();

		// Built after initViews so that passwordEdit is already assigned.
		keyboardHelper = new KeyboardTouchHandler(context, passwordEdit,
				R.id.id_scrollview);
	}

	// 应用申请
	Runnable applyRunnable = new UserAuthRunnable(this);
}
