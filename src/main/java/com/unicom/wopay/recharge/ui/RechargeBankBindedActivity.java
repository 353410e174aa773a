/*
 * Runs a quick-recharge screen that pays into the account from a bank card the user has already
 * bound. On start, KJCZ02 loads the bound cards and initBankList preselects the one flagged as
 * default; the selection dialog can switch to another card. Leaving the amount field triggers the
 * KJCZFK risk check, and the SMS button runs YZ04 to obtain a verification-code index. Submit runs
 * isPageChecked, then MM10 fetches a cipher key to encrypt the password, then KJCZ places the
 * order and go opens the success or failure screen. The card fields, errorMsg, errorFKMsg and
 * checkType are shared by all these steps and together decide whether the submit button is
 * enabled.
 */
package com.unicom.wopay.recharge.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.account.bean.UserInfoBean;
import com.unicom.wopay.base.BaseActivity;
import com.unicom.wopay.base.dialog.MyAlertDialogWhite;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.me.bean.BankLogo;
import com.unicom.wopay.recharge.adapter.BankItem;
import com.unicom.wopay.recharge.adapter.BankSelectAdapter;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.ContinuationClickUtils;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.RegExpValidatorUtils;
import com.unicom.wopay.utils.Tools;
import com.unicom.wopay.utils.diy.KeyboardLayout;
import com.unicom.wopay.utils.diy.MyEditText;
import com.unicom.wopay.utils.diy.MyStrengEditText;
import com.unicom.wopay.utils.diy.MyToastHelper;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 快捷充值-已绑定银行卡
 */
public class RechargeBankBindedActivity extends BaseActivity {
	private static final String TAG = RechargeBankBindedActivity.class.getSimpleName();
	private MySharedPreferences prefs;
	private Handler handler;
	private Button backBtn;
	private TextView bankCardAddEdt;
	private Button bankNameBtn, sendSmsBtn, submitBtn;
	private LinearLayout msmLayout;
	private MyEditText smsNumEdt, rechargeAmountEdt;
	private MyStrengEditText payPasswordEdt;
	private TextView errorTipsTV;
	/**
	 * errorFKMsg holds the text of the last failed risk check and blocks submission while
	 * non-empty; virifyCodeIndex is the identifier returned by YZ04 and sent with KJCZ; the card
	 * fields are filled by initBankList or setSelectBank.
	 */
	private String smsNum, errorMsg = "", errorFKMsg = "", virifyCodeIndex,
			bankMobile, bankNumber, bankName, cardType, cardNo, rechargeAmount, payPassword, productCode,
			realName, idNumber, contractType, auth, protocol;
	/**
	 * "1" when the chosen card has no bank mobile and the SMS row is hidden, "0" when it has one;
	 * sent as is in the KJCZ request.
	 */
	private String checkType;
	
	private ArrayList<BankItem> bankList;// 绑卡列表数据
	/**
	 * Index into bankList picked in the selection dialog; -1 means nothing is ticked.
	 */
	private int selectIndex = -1;
	private String bankLogo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_recharge_bank_binded);
		super.onCreate(savedInstanceState);
		
		prefs = new MySharedPreferences(this);
		handler = new Handler();
		
		backBtn = (Button) findViewById(R.id.wopay_recharge_bank_binded_backBtn);
		bankCardAddEdt = (TextView) findViewById(R.id.wopay_recharge_bank_binded_bankCardAddEdt);
		bankNameBtn = (Button) findViewById(R.id.wopay_recharge_bank_binded_bankNameBtn);
		msmLayout = (LinearLayout) findViewById(R.id.wopay_recharge_bank_msmLayout);
		smsNumEdt = (MyEditText) findViewById(R.id.wopay_recharge_bank_binded_smsNumEdt);
		// 5 is EditorInfo.IME_ACTION_NEXT, so the keyboard action moves focus to the next field.
		smsNumEdt.setImeOptions(5);
		smsNumEdt.setRule(10);
		sendSmsBtn = (Button) findViewById(R.id.wopay_recharge_bank_binded_sendSmsBtn);
		rechargeAmountEdt = (MyEditText) findViewById(R.id.wopay_recharge_bank_binded_rechargeAmountEdt);
		rechargeAmountEdt.setImeOptions(5);
		MyStrengEditText.setLicense(getString(R.string.wopay_keybox_license_nfc));
		payPasswordEdt = (MyStrengEditText) findViewById(R.id.wopay_recharge_bank_binded_payPasswordEdt);
		// Allows only ASCII letters, digits and the symbols `~!@#$%^; isPageChecked later calls
		// checkMatch against this pattern.
		payPasswordEdt.setMatchRegex("^[A-Za-z0-9`~!@#$%^]+$");
		payPasswordEdt.setEncrypt(true);
		payPasswordEdt.setButtonPress(true);
		// Matches the upper bound of the 6 to 24 length range enforced in isPageChecked.
		payPasswordEdt.setMaxLength(24);
		payPasswordEdt.needScrollView(true);
		payPasswordEdt.setScrollView(findViewById(R.id.wopay_main_layout));
		payPasswordEdt.initPassGuardKeyBoard();
		
		errorTipsTV = (TextView) findViewById(R.id.wopay_recharge_bank_binded_errorTipsTV);
		submitBtn = (Button) findViewById(R.id.wopay_recharge_bank_binded_submitBtn);
		
		// All three fields share one watcher, so any edit re-runs setSubmitEnable.
		smsNumEdt.addTextChangedListener(textWatcher);
		rechargeAmountEdt.addTextChangedListener(textWatcher);
		payPasswordEdt.addTextChangedListener(textWatcher);
		
		backBtn.setOnClickListener(this);
		bankCardAddEdt.setOnClickListener(this);
		bankNameBtn.setOnClickListener(this);
		sendSmsBtn.setOnClickListener(this);
		payPasswordEdt.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		
		// Runs the risk check once the user leaves a non-empty amount field, so errorFKMsg is
		// known before submit.
		rechargeAmountEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					rechargeAmount = rechargeAmountEdt.getText().toString()
							.trim();
					if (rechargeAmount.length() != 0) // 不为空
						checkFk();
				}
			}
		});
        KeyboardLayout mainView = (KeyboardLayout) findViewById(R.id.wopay_main_layout);
        // State -2 means the soft keyboard was hidden; the amount field can keep focus in that
        // case, so the risk check is triggered here as well.
        mainView.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
        	@Override
        	public void onKeyBoardStateChange(int state) {
        		switch (state) {
        		case -2: // 软键盘隐藏
        			if (rechargeAmountEdt.isFocused()) {
        				rechargeAmount = rechargeAmountEdt.getText().toString()
        						.trim();
        				if (rechargeAmount.length() != 0) // 不为空
        					checkFk();
        			}
        			break;
        		default:
        			break;
        		}
        	}
        });
		
		UserInfoBean userInfoBean = prefs.getUserInfo();
		auth = "1";
		// auth defaults to "1" and becomes "0" only when the stored user info field _201107 equals
		// "1".
		if ("1".equals(userInfoBean.get_201107())) {
			auth = "0";
		}
		// Stays disabled until setSubmitEnable or setSelectBank finds every required input
		// present.
		submitBtn.setEnabled(false);
		if (AndroidTools.isNetworkConnected(this)) {
			KJCZ02();
		} else {
			showToast(getString(R.string.wopay_comm_network_not_connected));
		}
	}
	
	@Override
	public void onClick(View v) {
		// Drops repeated clicks that arrive too close together, so a double tap cannot send two
		// requests.
		if (ContinuationClickUtils.isFastDoubleClick())
			return;
		setErrorTips("");
		AndroidTools.keyBoxGone(this, v);
		// The activity's own intent is reused, so any extras it was started with travel on to the
		// next screen.
		Intent intent = getIntent();
		if (v.getId() == R.id.wopay_recharge_bank_binded_backBtn) {
			finish();
		}
		// The id checks are separate ifs rather than else-ifs, but a view has only one id, so at
		// most one branch runs.
		if (v.getId() == R.id.wopay_recharge_bank_binded_bankCardAddEdt) {
			intent.setClass(this, RechargeBankCheckActivity.class);
			startActivity(intent);
		}
		if (v.getId() == R.id.wopay_recharge_bank_binded_sendSmsBtn) {
			if (AndroidTools.isNetworkConnected(this)) {
				YZ04();
			} else
				showToast(getString(R.string.wopay_comm_network_not_connected));
		}
		if (v.getId() == R.id.wopay_recharge_bank_binded_bankNameBtn) {
			showBankSelectDialog();
		}
		if (v.getId() == R.id.wopay_recharge_bank_binded_submitBtn) {
			if (!AndroidTools.isNetworkConnected(this)) {
				showToast(getString(R.string.wopay_comm_network_not_connected));
			} else {
				// 提交交易
				if (isPageChecked()) {
					MM10();
				}
			}
		}
	}
	
	
	
	/**
	 * Builds the card list dialog; its buttons are swapped, so the positive button is labelled
	 * cancel and only dismisses, while the negative button labelled confirm applies the choice.
	 */
	private void showBankSelectDialog() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.wopay_recharge_bank_select, null);
		ListView listView = (ListView) view
				.findViewById(R.id.wopay_recharge_bank_select_listView);
		// Reset on every opening, so pressing confirm without ticking a card shows the "select a
		// card" toast instead of reusing the last pick.
		selectIndex = -1;
		BankSelectAdapter adapter = new BankSelectAdapter(this, bankList,
				selectIndex) {
			@Override
			public void addListener(View convertView) {
				CheckBox checkBox = (CheckBox) convertView
						.findViewById(R.id.wopay_recharge_bank_select_item_check);
				checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CheckBox checkBox = (CheckBox) v;
						// Unticking a box clears the selection; ticking parses the checkbox tag,
						// which must be a decimal string, as the index into bankList.
						RechargeBankBindedActivity.this.selectIndex = -1;
						if (checkBox.isChecked()) {
							String position = (String) checkBox.getTag();
							RechargeBankBindedActivity.this.selectIndex = Integer.valueOf(position);
						}
					}
				});
			}
		};
		listView.setAdapter(adapter);
		MyAlertDialogWhite.Builder ADbuilder = new MyAlertDialogWhite.Builder(
				this);
		ADbuilder.setContentView(view);
		ADbuilder.setTitle(R.string.wopay_recharge_bank_select_title);
		ADbuilder.setMessage(null);
		ADbuilder.setPositiveButton(R.string.wopay_comm_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		ADbuilder.setNegativeButton(R.string.wopay_comm_confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (selectIndex == -1) {
							showToast(getString(R.string.wopay_recharge_bank_select_bank_card));
						} else {
							setSelectBank();
							dialog.dismiss();
						}
					}
				});
		ADbuilder.create().show();
	}
	/**
	 * Copies the chosen BankItem into the activity fields that the SMS, risk and order requests
	 * read; requires selectIndex to be a valid index into bankList.
	 */
	private void setSelectBank() {
		BankItem bankItem = bankList.get(selectIndex);
		
		Drawable bankLogo = bankItem.getBankLogo();
		bankNumber = bankItem.getBankNumber();
		bankName = bankItem.getBankName();
		cardType = bankItem.getCardType();
		cardNo = bankItem.getCardNo();
		protocol = bankItem.getProtocol();
		contractType = bankItem.getContractType();
		productCode = bankItem.getProductCode();
		idNumber = bankItem.getIdNumber();
		
		if (bankLogo != null) {
			// The logo is drawn 20 px narrower and 20 px shorter than its minimum size, with a
			// right arrow on the far side of the button.
			bankLogo.setBounds(0, 0, bankLogo.getMinimumWidth()-20,
					bankLogo.getMinimumHeight()-20);
			Drawable arrow = getResources().getDrawable(
					R.drawable.wopay_arrow_black_right);
			arrow.setBounds(0, 0, arrow.getMinimumWidth(),
					arrow.getMinimumHeight());

			bankNameBtn.setCompoundDrawables(bankLogo, null, arrow, null);
		}
		// Shows only the last four characters, e.g. card number 6222001234567890 is shown as "***
		// 7890"; a card number shorter than four characters throws
		// StringIndexOutOfBoundsException.
		String cardNo4 = cardNo.substring(cardNo.length() - 4, cardNo.length());
		bankNameBtn.setText("  " + bankName + "  *** "
				+ cardNo4);
		bankMobile = bankItem.getBankMobile();
		
		// With no bank mobile the SMS step is skipped: the row is hidden and isPageChecked does
		// not ask for a code.
		if(TextUtils.isEmpty(bankMobile)){
			checkType="1";
			msmLayout.setVisibility(View.GONE);
		}else{
			checkType="0";
			msmLayout.setVisibility(View.VISIBLE);
		}
		
		// Normalized to an empty string because the submit checks compare bankNumber with "".
		if (bankNumber == null)
			bankNumber = "";
		if("".equals(bankNumber) || "".equals(smsNumEdt.getText().toString()) || "".equals(rechargeAmountEdt.getText().toString()) || payPasswordEdt.getOutput3()==0){
			submitBtn.setEnabled(false);
		}else{
			submitBtn.setEnabled(true);
		}

	}
	
	

	/**
	 * Ends the order flow: it stops the SMS countdown, restores the SMS button, clears and
	 * disables the code field, then opens the result screen. Flag "0" opens
	 * RechargeBankFailActivity with the error text and "1" opens RechargeBankSuccessActivity with
	 * amount, bank name and card number, each inside a Bundle stored under "bundle".
	 */
	private void go(String flag, String error) {
		if (mCountdownTimer != null)
			mCountdownTimer.cancel();
		// Removes a pending lock runnable that YZ04 may have posted, so the button is not locked
		// again after the reset.
		handler.removeCallbacks(lockGetVifiryCodeBtn);
		sendSmsBtn.setEnabled(true);
		sendSmsBtn.setText(getString(R.string.wopay_me_bankcard_join_getVirifyCode));
		smsNumEdt.setEnabled(false);
		smsNumEdt.setText("");
		Intent intent = getIntent();
		Bundle bundle = new Bundle();
		if ("0".equals(flag)) {// 失败
			bundle.putString("errorMsg", error);
			intent.putExtra("bundle", bundle);
			intent.setClass(this, RechargeBankFailActivity.class);
		} else if ("1".equals(flag)) {// 成功
			bundle.putString("rechargeAmount", rechargeAmount);
			bundle.putString("bankName", bankName);
			bundle.putString("cardNo", cardNo);
			intent.putExtra("bundle", bundle);
			intent.setClass(this, RechargeBankSuccessActivity.class);
		}
		startActivity(intent);
	}

	// 判断各项信息是否符合要求
	private boolean isPageChecked() {
		boolean flag = false;
		// Checks run in a fixed order and stop at the first failure: card, SMS code, amount, risk
		// result, password length, password characters; each failure shows its own tip.
		if (bankNumber == null || "".equals(bankNumber)) {
			setErrorTips(getString(R.string.wopay_recharge_bank_binded_notBankCard));

			return flag;
		}
		if (!TextUtils.isEmpty(bankMobile)) {
			// 短信验证码非空验证
			smsNum = smsNumEdt.getText().toString().trim();
			// Spaces inside the code are removed before the length test; fewer than 6 characters
			// is rejected and longer codes pass.
			smsNum = smsNum.replace(" ", "");
			if (smsNum.length() == 0) { // 内容为空
				setErrorTips(getString(R.string.wopay_recharge_bank_binded_inputSmsNum));
				return flag;
			} else {
				if (smsNum.length() < 6) { // 验证码位数小于6位
					setErrorTips(getString(R.string.wopay_recharge_bank_binded_inputErrorSmsNum));
					return flag;
				}
			}
		}

		// 充值金额非空验证
		rechargeAmount = rechargeAmountEdt.getText().toString().trim();
		if (rechargeAmount.length() == 0) { // 内容为空
			setErrorTips(getString(R.string.wopay_recharge_bank_binded_inputAmount));
		} else if (!RegExpValidatorUtils.IsDecimal(rechargeAmount)) {
			setErrorTips(getString(R.string.wopay_recharge_bank_binded_inputSureAmount));
		} else {
			// A decimal that parses to zero is rejected with the same message as a malformed
			// amount.
			Double doubleTransferAmount = Double.valueOf(rechargeAmount);
			if (doubleTransferAmount == 0) {
				setErrorTips(getString(R.string.wopay_recharge_bank_binded_inputSureAmount));

			} else {
				// A stored risk-check failure blocks payment even when every field is valid, until
				// a later KJCZFK call succeeds and clears it.
				if (!errorFKMsg.equals("")) {
					setErrorTips(errorFKMsg);
				} else {
					if (payPasswordEdt.getOutput3() == 0) { // 长度为0
						setErrorTips(getString(R.string.wopay_recharge_bank_binded_inputPayPassword));
					} else if (payPasswordEdt.getOutput3() < 6
							|| payPasswordEdt.getOutput3() > 24) {
						setErrorTips(getString(R.string.wopay_recharge_bank_binded_inputErrorPayPassword));
					} else {
						// 判断是否包含非法字符
						if (!payPasswordEdt.checkMatch()) {
							setErrorTips(getString(R.string.wopay_comm_password_input_punctuation_errror));
						} else {
							flag = true;// 可以支付
						}
					}
				}

			}
		}
		return flag;
	}
	

	// 对付款金额进行风控检查
	private void checkFk() {
		// Validates the amount locally before spending a network call; only a decimal greater than
		// zero reaches KJCZFK.
		if (!RegExpValidatorUtils.IsDecimal(rechargeAmount)) {
			setErrorTips(getString(R.string.wopay_recharge_bank_inputSureAmount));
		} else {
			Double doubleTransferAmount = Double.valueOf(rechargeAmount);
			if (doubleTransferAmount == 0) {
				setErrorTips(getString(R.string.wopay_recharge_bank_binded_inputSureAmount));

			} else {
				KJCZFK();
			}
		}
	}
	
	/**
	 * Created by lockGetVifiryCodeBtn; go and onDestroy cancel it so its callbacks stop updating
	 * the button.
	 */
	CountDownTimer mCountdownTimer = null;
	Runnable lockGetVifiryCodeBtn = new Runnable() {
		public void run() {
			smsNumEdt.setEnabled(true);
			sendSmsBtn.setEnabled(false);
			// Ticks once a second for about 120 seconds; millisUntilFinished / 1000 truncates, so
			// the first tick shows about 120 s and the count falls by one each second.
			mCountdownTimer = new CountDownTimer(120001, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					sendSmsBtn.setText("(" + millisUntilFinished / 1000
							+ "s)后重新获取");

				}

				@Override
				public void onFinish() {
					sendSmsBtn.setEnabled(true);
					sendSmsBtn.setText(getString(R.string.wopay_me_bankcard_join_getVirifyCode));
					// When the countdown ends without a code index, the code field is disabled and
					// emptied again so the user must request a new code.
					if(TextUtils.isEmpty(virifyCodeIndex)){
						smsNumEdt.setEnabled(false);
						smsNumEdt.setText("");
					}
				}
			}.start();
		}
	};

	private void YZ04() { // 获取短信验证码
		showLoadingDialog();
		String reqAddress = RequestUrlBuild.getUrl_YZ04(this);
		// The request carries the bank mobile, the user number, the business code "KJCZ" and the
		// card number of the currently selected card.
		String sndSms = RequestXmlBuild.getXML_YZ04(this, bankMobile, prefs.getUserNumber(),
				"KJCZ", cardNo);
		XMLHttpClient req = new  XMLHttpClient(this,
				com.android.volley.Request.Method.POST, reqAddress, sndSms,
				new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {
						closeLoadingDialog();
						ResponceXmlBean root = ResponceXmlAnalyze.analyzeXml(response);
						if (root == null) {
							showToast(getString(R.string.wopay_comm_server_not_responding));
						} else if (!root.getResultcode().equals("0")) { 
							// 获取短信验证码错误																
							errorMsg = getString(R.string.wopay_comm_server_request_error);
							if (!TextUtils.isEmpty(root.getReason()))
								errorMsg = root.getReason();
							showToast(errorMsg);
						} else {
							if (root.getResults() == null
									|| root.getResults().size() == 0) {
								showToast( getString(R.string.wopay_comm_server_not_data));
							} else {
								// Only the first result row is read; its "201101" value becomes
								// virifyCodeIndex, and only a non-empty value starts the resend
								// lock.
								HashMap<String, String> row = root.getResults().get(0);
								String _201101 = "";
								if (row.containsKey("201101"))
									_201101 = row.get("201101");
								// 验证短信成功获取短信唯一标识
								if (!TextUtils.isEmpty(_201101)) {
									virifyCodeIndex = _201101;
									// Posted to the main-thread handler, so the UI changes and the
									// CountDownTimer start run on the main thread.
									handler.post(lockGetVifiryCodeBtn);
								} else {
                                    setErrorTips(getString(R.string.wopay_me_bankcard_join_server_getVirifyCodeFail));
								}
							}
						}
					}
				},new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						closeLoadingDialog();
						String httpError = VolleyErrorHelper.getMessage(error);
						// The Volley error message is mapped to display text through the HttpState
						// table before the toast is shown.
						String msg = HttpState.getHttpStateMap().get(httpError);
						showToast(msg);
					}
				});
		MyApplication.getInstance().addToRequestQueue(req,TAG);
	}

	private void KJCZFK() {
		// Cleared before the request so an earlier risk failure does not keep blocking submit; if
		// the response is null the value stays empty.
		errorFKMsg = "";
		showLoadingDialog();
		String reqAddress = RequestUrlBuild.getUrl_KJCZFK(this);
		// 风控检查
		String sndRiskXML = RequestXmlBuild.getXML_KJCZFK(
				this,
				"KJCZFK",
				prefs.getUserNumber(),
				Tools.getFenByYuan(rechargeAmount));
		XMLHttpClient req = new  XMLHttpClient(this,
				com.android.volley.Request.Method.POST,
				reqAddress, sndRiskXML,
				new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {
						closeLoadingDialog();
						ResponceXmlBean root = ResponceXmlAnalyze.analyzeXml(response);
						if (root == null) {
							showToast(getString(R.string.wopay_comm_server_not_responding));
						} else if (!root.getResultcode().equals("0")) {
							errorFKMsg = getString(R.string.wopay_comm_server_request_error);
							if (!TextUtils.isEmpty(root.getReason()))
								errorFKMsg = root.getReason();
							setErrorTips(errorFKMsg);
						} else {
							// 风控通过，确认可以进行交易
							setErrorTips("");
							// A passed risk check re-evaluates the submit button right away,
							// without waiting for another text change.
							setSubmitEnable();
						}
					}
				},new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						closeLoadingDialog();
						String httpError = VolleyErrorHelper.getMessage(error);
						String msg = HttpState.getHttpStateMap().get(httpError);
						showToast(msg);
					}
				});
		MyApplication.getInstance().addToRequestQueue(req,TAG);
	}

	/**
	 * 快捷充值 初始化绑卡列表，固定格式的请求
	 */
	private void KJCZ02() {
		String userNumber = prefs.getUserNumber();
		String mobileNum = prefs.getMobile();
		// The state value "2" restricts the query to cards whose binding succeeded, per the inline
		// note; isDefalt is sent as "0".
		String bankCardState = "2"; // 查询绑卡成功的数据
		String isDefalt = "0";
		showLoadingDialog();
		String reqAddress = RequestUrlBuild.getUrl_KJCZ02(this);
		String sndXML = RequestXmlBuild.getXML_KJCZ02(this, userNumber, mobileNum,
				bankCardState, isDefalt);
		XMLHttpClient req = new  XMLHttpClient(RechargeBankBindedActivity.this,
				com.android.volley.Request.Method.POST, reqAddress, sndXML,
				new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {
						closeLoadingDialog();
						ResponceXmlBean root = ResponceXmlAnalyze.analyzeXml(response);
						if (root == null) {
							showToast(getString(R.string.wopay_comm_server_not_responding));
						} else if (!root.getResultcode().equals("0")) {
							// On failure the reason is stored and shown as a toast; the next
							// setErrorTips call clears it again.
							errorMsg = getString(R.string.wopay_comm_server_request_error);
							if (!TextUtils.isEmpty(root.getReason()))
								errorMsg = root.getReason();
							showToast(errorMsg);
						} else {
							if (root.getResults() == null
									|| root.getResults().size() == 0) {
								showToast(getString(R.string.wopay_comm_server_not_data));
							} else {
								initBankList(root.getResults());
							}
						}
					}
				},new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						closeLoadingDialog();
						String httpError = VolleyErrorHelper.getMessage(error);
						String msg = HttpState.getHttpStateMap().get(httpError);
						showToast(msg);
					}
				});
		MyApplication.getInstance().addToRequestQueue(req,TAG);
	}

	/**
	 * Rebuilds bankList from scratch, one BankItem per response row, and copies each row's keyed
	 * values into its setters.
	 */
	private void initBankList(List<HashMap<String, String>> datas) {
		bankList = new ArrayList<BankItem>();
		for (int i = 0; i < datas.size(); i++) {
			HashMap<String, String> row = datas.get(i);
			BankItem bankItem = new BankItem();
			bankItem.setCardType(row.get("201101"));
			bankItem.setCardNo(row.get("201102"));
			bankItem.setBankEnglishName(row.get("201103"));
			bankItem.setProtocol(row.get("201104"));
			bankItem.setProductCode(row.get("201107"));
			bankItem.setDefaultCard(row.get("201109"));
			bankItem.setRealName(row.get("201110"));
			bankItem.setIdNumber(row.get("201111"));// 身份证号
			bankItem.setContractType(row.get("201115"));
			bankItem.setBankName(row.get("201116"));
			bankItem.setBankNumber(row.get("201117"));
			bankItem.setBankMobile(row.get("201118"));
			
			// The logo drawable is looked up from the bank number, so the row's bank number
			// decides which logo is shown.
			bankItem.setBankLogo(BankLogo.getDrawableBankLogo(getResources(), bankItem.getBankNumber()));
			
			bankList.add(bankItem);
			
			// Each row marked "1" as default overwrites the selection fields, so if several rows
			// carry the flag the last one wins; if none does, nothing is preselected and
			// isPageChecked reports a missing card.
			if ("1".equals(bankItem.getDefaultCard())) {
				Drawable dBankLogo = bankItem.getBankLogo();
				// Unlike setSelectBank, there is no null check on the logo here, so a default card
				// must have a logo drawable.
				dBankLogo.setBounds(0, 0, dBankLogo.getMinimumWidth()-20,
						dBankLogo.getMinimumHeight()-20);
				Drawable arrow = getResources().getDrawable(
						R.drawable.wopay_arrow_black_right);
				arrow.setBounds(0, 0, arrow.getMinimumWidth(),
						arrow.getMinimumHeight());
				bankNameBtn.setCompoundDrawables(dBankLogo, null, arrow, null);
				
				cardNo = bankItem.getCardNo();
				contractType = bankItem.getContractType();
				bankName = bankItem.getBankName();
				bankNumber = bankItem.getBankNumber();
				cardType = bankItem.getCardType();
				protocol = bankItem.getProtocol();
				realName = bankItem.getRealName();
				idNumber = bankItem.getIdNumber();
				productCode = bankItem.getProductCode();
				bankMobile = bankItem.getBankMobile();
				String cardNo4Bit = cardNo.substring(cardNo.length() - 4, cardNo.length());
				bankNameBtn.setText("  " + bankItem.getBankName() + "  *** "
						+ cardNo4Bit);
				
				if(TextUtils.isEmpty(bankMobile)){
					checkType="1";
					msmLayout.setVisibility(View.GONE);
				}else{
					checkType="0";
					msmLayout.setVisibility(View.VISIBLE);
				}
				
			}
		}
	}

	/**
	 * Places the recharge order with the selected card, the converted amount, the encrypted
	 * password from MM10, the SMS code, checkType, the bank mobile and virifyCodeIndex; it must
	 * run after MM10 has set payPassword.
	 */
	private void KJCZ() {
		if (!AndroidTools.isNetworkConnected(this)) {
			showToast(getString(R.string.wopay_comm_network_not_connected));
			return;
		}

		String businessCode = "KJCZ";
		String userName = prefs.getUserNumber();
		String mobileNum = prefs.getMobile();
		String loginType = "1";
		showLoadingDialog();
		String reqAddress = RequestUrlBuild.getUrl_KJCZ(this);
		String jiaoyiXML = RequestXmlBuild.getXML_KJCZ(
				this,
				businessCode, userName,
				mobileNum, loginType, protocol, cardNo, bankNumber,
				Tools.getFenByYuan(rechargeAmount), payPassword, smsNum,
				checkType, bankMobile,virifyCodeIndex);
		XMLHttpClient req = new  XMLHttpClient(
				RechargeBankBindedActivity.this,
				com.android.volley.Request.Method.POST,
				reqAddress, jiaoyiXML,
				new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {
						closeLoadingDialog();
						ResponceXmlBean root = ResponceXmlAnalyze.analyzeXml(response);
						if (root == null) {
							showToast(getString(R.string.wopay_comm_server_not_responding));
						} else if (!root.getResultcode().equals("0")) {
							errorMsg = getString(R.string.wopay_comm_server_request_error);
							if (!TextUtils.isEmpty(root.getReason()))
								errorMsg = root.getReason();
							
							// A failure with result page "0" is shown inline so the user can
							// correct the input; any other failure goes to the failure screen
							// through go("0").
							if("0".equals(root.getResultpage())){
								setErrorTips(errorMsg); 
							}else{
								go("0", errorMsg);
							}
						} else {
							go("1", "");
						}
					}

				},new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						closeLoadingDialog();
						String httpError = VolleyErrorHelper.getMessage(error);
						String msg = HttpState.getHttpStateMap().get(httpError);
						showToast(msg);
					}
				});
		MyApplication.getInstance().addToRequestQueue(req,TAG);
	}

	/**
	 * First step of submission: asks the server for a cipher key, where method 1 is Volley's POST
	 * and the data type is "3".
	 */
	private void MM10() {
		showLoadingDialog();
		String reqAddress = RequestUrlBuild.getUrl_MM10(this);
		String mobile = prefs.getMobile();
		String dataType = "3";
		String reqXML = RequestXmlBuild.getXML_MM10(this, dataType, mobile);
		XMLHttpClient xmlHttpClient = new  XMLHttpClient(this, 1, reqAddress, reqXML, 
				new Response.Listener<XmlPullParser>() {

					@Override
					public void onResponse(XmlPullParser response) {
						closeLoadingDialog();
						ResponceXmlBean root = ResponceXmlAnalyze.analyzeXml(response);
						if (root == null) {
							showToast(getString(R.string.wopay_comm_server_not_responding));
						} else if (!root.getResultcode().equals("0")) {
							errorMsg = getString(R.string.wopay_comm_server_request_error);
							if (!TextUtils.isEmpty(root.getReason()))
								errorMsg = root.getReason();
								showToast(errorMsg);
						} else {
							if (root.getResults() == null
									|| root.getResults().size() == 0) {
								showToast(getString(R.string.wopay_comm_server_not_data));
								errorMsg = getString(R.string.wopay_comm_server_not_data);
							} else {
								HashMap<String, String> row = root.getResults().get(0);
								String _201101 = "";
								if (row.containsKey("201101"))
									_201101 = row.get("201101");
								// The key from the first row's "201101" value is given to the
								// password field before getOutput4 reads the encrypted password,
								// so this order must stay; KJCZ then sends the order.
								payPasswordEdt.setCipherKey(_201101);
								payPassword = payPasswordEdt.getOutput4();
								KJCZ();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						closeLoadingDialog();
						String httpError = VolleyErrorHelper.getMessage(error);
						String msg = HttpState.getHttpStateMap().get(httpError);
						showToast(msg);
					}
				});
		MyApplication.getInstance().addToRequestQueue(xmlHttpClient, TAG);
	}

	
	/**
	 * Enables submit only when there is no risk failure and no stored error, a card is chosen, and
	 * the amount and password are filled; the SMS code is also required only when the card has a
	 * bank mobile.
	 */
	private void setSubmitEnable() {
		if(TextUtils.isEmpty(bankMobile)){
			if("".equals(errorFKMsg) && "".equals(errorMsg) && !"".equals(bankNumber) && !"".equals(rechargeAmountEdt.getText().toString()) && payPasswordEdt.getOutput3()!=0){
				submitBtn.setEnabled(true);
			}else{
				submitBtn.setEnabled(false);
			}
		}else{
			if("".equals(errorFKMsg) && "".equals(errorMsg) && !"".equals(bankNumber) && !"".equals(smsNumEdt.getText().toString()) && !"".equals(rechargeAmountEdt.getText().toString()) && payPasswordEdt.getOutput3()!=0){
				submitBtn.setEnabled(true);
			}else{
				submitBtn.setEnabled(false);
			}
		}
	}
	
	// 文本变化监听
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The tip is cleared on typing only when no risk failure is pending, so the risk
			// message stays visible while the user edits other fields.
			if (errorFKMsg.equals("")) {
				setErrorTips("");
			}
			// The card field can still be null before the card list loads; !"".equals(null) is
			// true, so without this the card check in setSubmitEnable would treat a missing card
			// as present.
			if(bankNumber==null){
				bankNumber="";
			}
			setSubmitEnable();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Reads the amount field whatever field changed, and when Tools.getOverDecimal2
			// returns a non-zero value, deletes the last character of the text being edited.
			rechargeAmount = rechargeAmountEdt.getText().toString();
			if (Tools.getOverDecimal2(rechargeAmount) != 0) 
				s.delete(s.length() - 1, s.length());
		}
	};

	// 设置错误提示信息，隐藏或者显示错误提示控件
	private void setErrorTips(String errMsg) {
		// Every call also clears errorMsg, whose emptiness setSubmitEnable requires, so showing or
		// hiding a tip can unblock submit.
		errorMsg = "";
		errorTipsTV.setText(errMsg);
		if (TextUtils.isEmpty(errMsg)) {
			errorTipsTV.setVisibility(View.GONE);
		} else {
			errorTipsTV.setVisibility(View.VISIBLE);
		}
	}

	
 
	
	@Override
	public void onStart() {
		super.onStart();
	}

	com.unicom.wopay.base.dialog.LoadingDialog loadDialog = null;

	/**
	 * The dialog is created once and reused; back press and outside touches cannot dismiss it, so
	 * only closeLoadingDialog in each response callback hides it.
	 */
	private void showLoadingDialog() {
		if (loadDialog == null) {
			loadDialog = new com.unicom.wopay.base.dialog.LoadingDialog(this);
			loadDialog.setCancelable(false);// 禁用回退按键
			loadDialog.setCanceledOnTouchOutside(false);// 点击外围不消失
			loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
            });
		}
		loadDialog.show();
	}

	private void closeLoadingDialog() {
		if (loadDialog != null)
			loadDialog.dismiss();
	}

	private void showToast(String errorMsg) {
		MyToastHelper.makeText(RechargeBankBindedActivity.this,errorMsg,MyToastHelper.LENGTH_LONG)
				.setAnimation(R.style.toast_anim).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning to the screen clears the SMS code, password and both error states, so a
		// payment cannot be repeated with stale input.
		smsNumEdt.setText("");
		payPasswordEdt.setText("");
		setErrorTips("");
		errorMsg = "";
		errorFKMsg = "";
	}

	// ap 暂停
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown and removes any pending lock runnable so no timer or handler
		// callback touches the views after the activity is destroyed.
		if (mCountdownTimer != null)
			mCountdownTimer.cancel();
		if (handler != null)
			handler.removeCallbacks(lockGetVifiryCodeBtn);
		super.onDestroy();

	}

}
