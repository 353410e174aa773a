/*
 * Drives a purchase screen for the product passed in the starting intent: the user picks a bank
 * card, types an amount, requests an SMS code and submits. Three XML-over-HTTP requests go through
 * the application's request queue, each tagged with TAG: a card-list query, an SMS-code request
 * and the purchase itself. Each treats a result code of "0" as success and otherwise shows the
 * server's reason or a default busy message. Shared fields (bank, isGetCode, mCountdownTimer,
 * bankList) tie the watchers, click handler, broadcast receiver and responses together, so submit
 * enables only after a card is set, an amount is entered, a code was sent and six code characters
 * are typed. If the intent carries no card, an alert screen opens first and its result decides
 * whether this screen stays.
 */
package com.unicom.wopay.finance.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.finance.bean.FinanceBankInfo;
import com.unicom.wopay.finance.bean.MammonInfo;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.me.bean.BankLogo;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.Constants;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.diy.MyEditText;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

/**
 ** 理财金买入页
 **
 */

public class FinanceMammonPurchaseActivity extends BaseExActivity {
	private static final String TAG = FinanceMammonPurchaseActivity.class
			.getSimpleName();
	private TextView bankCardTv;
	private FinanceBankCardChoiceSpinerPopWindow bankcardListSpinerPop;
	private MyEditText amountEdt, smsNumEdt;
	private Button sendSmsBtn, submitBtn;

	private String virifyCodeIndex;
	/**
	 * Set true only after the SMS-code request succeeds, and cleared each time a new code is
	 * requested; both submit-enable checks require it.
	 */
	private boolean isGetCode = false;

	private Handler handler;

	/**
	 * Currently selected card; both the SMS-code and purchase request builders read its fields.
	 */
	private FinanceBankInfo bank = null;
	private MammonInfo product = null;
	/**
	 * Cards from the last card-list query, followed by one placeholder entry for adding a card;
	 * the broadcast receiver indexes into it by position.
	 */
	private ArrayList<FinanceBankInfo> bankList = new ArrayList<FinanceBankInfo>();
	/**
	 * Read from the intent; when it is zero the card row is tappable and the card list is built,
	 * otherwise the row gets a plain white background and taps do nothing.
	 */
	private double totalAmount = 0;
	/**
	 * Lets the first successful card-list response, the one started from onCreate, fill bankList
	 * silently; later responses open the dropdown.
	 */
	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base onCreate runs, so that call already has the content
		// view in place.
		setContentView(R.layout.wopay_finance_mammon_purchase);
		super.onCreate(savedInstanceState);
		MyLog.e(TAG, "============================purcase onCreate===============");
		Constants.financeEnter = Constants.ENTRENCE_PURCHASE;
		initView(R.string.wopay_finance_mammon_button_invest);

		handler = new Handler();
		bankCardTv = (TextView) findViewById(R.id.wopay_finance_bankcardTv);
		bankCardTv.setOnClickListener(this);

		sendSmsBtn = (Button) findViewById(R.id.wopay_bankcard_join_sendSmsBtn);
		sendSmsBtn.setOnClickListener(this);
		// Both buttons start disabled; the amount watcher and enableNext turn them on once the
		// inputs allow it.
		sendSmsBtn.setEnabled(false);

		submitBtn = (Button) findViewById(R.id.wopay_finance_invest_submitBtn);
		submitBtn.setOnClickListener(this);
		submitBtn.setEnabled(false);
		findViewById(R.id.wopay_finance_invest_rule).setOnClickListener(this);

		amountEdt = (MyEditText) findViewById(R.id.wopay_finance_amountEt);
		amountEdt.addTextChangedListener(txtWatcher);
		smsNumEdt = (MyEditText) findViewById(R.id.wopay_bankcard_join_smsNumEdt);
		smsNumEdt.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		smsNumEdt.setRule(10);
		smsNumEdt.addTextChangedListener(new TextWatcher() {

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
				// Same rule as enableNext but without clearing error tips: amount non-empty, card
				// chosen, code requested, and exactly six code characters once spaces are removed.
				if (amountEdt.getText().toString().replace(" ", "").length() > 0
						&& bank != null
						&& isGetCode
						&& smsNumEdt.getText().toString().replace(" ", "")
								.length() == 6) {
					submitBtn.setEnabled(true);
				} else {
					submitBtn.setEnabled(false);
				}
			}
		});

		// The starting intent supplies the product, the total amount and optionally a preselected
		// card.
		product = (MammonInfo) getIntent().getSerializableExtra("product");
		totalAmount = getIntent().getDoubleExtra("totalAmount", 0);
		bank = (FinanceBankInfo) getIntent().getSerializableExtra("bank");
		if (bank != null) {
			bankCardTv.setText(bank.bankName + " ***" + bank.lastBankNo);

			try {
				Drawable dBankLogo = BankLogo.getDrawableBankLogo(
						getResources(), bank.bankLogo);
				// The logo is drawn 20 pixels narrower and shorter than its minimum size; any
				// failure loading it is swallowed, so the card text still shows without an icon.
				dBankLogo.setBounds(0, 0,
						dBankLogo.getMinimumWidth() - 20,
						dBankLogo.getMinimumHeight() - 20);
				bankCardTv.setCompoundDrawables(dBankLogo, null, null, null);
			} catch (Exception e) {
			}
			// Fetches the card list; because isFirst is still true, the result fills bankList
			// without opening the dropdown.
			queryBankCards();
		} else {
			// Without a preselected card the alert screen is shown first and given the total
			// amount; its result code is handled in onActivityResult.
			Intent it = new Intent(FinanceMammonPurchaseActivity.this,
					FinanceMammonAllRedeemAlertActivity.class);
			it.putExtra("totalAmount", totalAmount);
			startActivityForResult(it, 0);
		}
		registerBroadcastReciver();
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		// One result code closes this screen; another, when data is present, replaces the chosen
		// card with the returned one and redraws the row. Other codes change nothing here.
		if (arg1 == 39321) {
			finish();
		} else if (arg1 == 39319 && arg2 != null) {
			bank = (FinanceBankInfo) arg2.getSerializableExtra("bank");
			if (bank != null) {
				bankCardTv.setText(bank.bankName + " ***" + bank.lastBankNo);
				try {
					Drawable dBankLogo = BankLogo.getDrawableBankLogo(
							getResources(), bank.bankLogo);
					dBankLogo.setBounds(0, 0, dBankLogo.getMinimumWidth() - 20,
							dBankLogo.getMinimumHeight() - 20);
					bankCardTv
							.setCompoundDrawables(dBankLogo, null, null, null);
				} catch (Exception e) {
				}
			}
		}
		super.onActivityResult(arg0, arg1, arg2);
	}

	public void enableNext() {
		// Clears any error tip on each amount change before recomputing the submit state with the
		// same rule as the SMS field watcher.
		cleanErrorTips();
		if (amountEdt.getText().toString().replace(" ", "").length() > 0
				&& bank != null
				&& isGetCode
				&& smsNumEdt.getText().toString().replace(" ", "").length() == 6) {
			submitBtn.setEnabled(true);
		} else {
			submitBtn.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The network check comes first, so while offline every tap, including the card row and
		// the rules link, only shows a toast.
		if (!AndroidTools.isNetworkConnected(FinanceMammonPurchaseActivity.this)) {
			showToast(getString(R.string.wopay_comm_network_not_connected));
		} else if (v.getId() == R.id.wopay_finance_bankcardTv) {
			// The card list can be refreshed only when totalAmount is zero; once an earlier
			// successful response has cleared isFirst, this refresh opens the dropdown.
			if (totalAmount == 0) {
				queryBankCards();
			}
		} else if (v.getId() == R.id.wopay_bankcard_join_sendSmsBtn) {
			// Clearing the code and isGetCode keeps submit disabled until the new request
			// succeeds.
			smsNumEdt.setText("");
			isGetCode = false;
			sendSmsCode();
		} else if (v.getId() == R.id.wopay_finance_invest_submitBtn) {
			submitInvestment();
		} else if (v.getId() == R.id.wopay_finance_invest_rule) {
			Intent it = new Intent(FinanceMammonPurchaseActivity.this,
					FinanceProductProtocolActivity.class);
			it.putExtra("title", "投钱规则");
			it.putExtra("protocol", Constants.protocolInvest);
			startActivity(it);
		}
	}

	private void sendSmsCode() {
		// Parses the raw text; the amount watcher keeps at most one dot and two decimals, and
		// enables the send button only for a non-empty amount other than 0., 0.0 or 0.00.
		double amount = Double.parseDouble(amountEdt.getText().toString());

		showLoadingDialog();
		String url = RequestUrlBuild.GetURL_SGB01(this);
		// The amount is sent as a whole count of hundredths: Locale.US fixes the dot as separator,
		// so 12.5 becomes "12.50" and then "1250".
		String word = RequestXmlBuild.GetXML_SGB01(this,
				prefs.getCurrFundCode(), prefs.getUserNumber(),
				bank.protocolId, product.productId, product.productName,
				String.format(Locale.US, "%.2f", amount).replace(".", ""));

		XMLHttpClient req = new XMLHttpClient(this, Method.POST, url, word,
				new Response.Listener<XmlPullParser>() {

					@Override
					public void onResponse(XmlPullParser response) {
						closeLoadingDialog();
						ResponceXmlBean bean = ResponceXmlAnalyze
								.analyzeXml(response);
						if (bean == null) {
							setErrorTips(getResources().getString(
									R.string.wopay_finance_server_is_too_busy));
						} else {
							if (!TextUtils.isEmpty(bean.getResultcode())
									&& bean.getResultcode().equals("0")) {
								// Shows where the code went using the chosen card's phone number,
								// then posts the countdown runnable to start the resend lock.
								setErrorTips("验证码已发送至"
										+ FormatUtils
												.formatPhone(bank.phoneNum));
								isGetCode = true;
								handler.post(lockGetVifiryCodeBtn);
							} else {
								String errorMsg = getResources()
										.getString(
												R.string.wopay_finance_server_is_too_busy);
								if (!TextUtils.isEmpty(bean.getReason())) {
									errorMsg = bean.getReason();
								}
								setErrorTips(errorMsg);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						closeLoadingDialog();
						String state = VolleyErrorHelper.getMessage(error);
						// Translates Volley's error message into display text through the
						// HttpState table and shows it as a toast.
						String errorMsg = HttpState.getHttpStateMap()
								.get(state);
						MyLog.e(TAG, "state:" + state + "===errorMsg:"
								+ errorMsg);
						showToast(errorMsg);
					}
				});
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}

	private void queryBankCards() {
		showLoadingDialog();
		String url = RequestUrlBuild.GetURL_CXB06(this);
		String word = RequestXmlBuild.GetXML_CXB06(this,
				prefs.getUserNumber());

		XMLHttpClient req = new XMLHttpClient(this, Method.POST, url, word,
				new Response.Listener<XmlPullParser>() {

					@Override
					public void onResponse(XmlPullParser response) {
						closeLoadingDialog();
						ResponceXmlBean bean = ResponceXmlAnalyze
								.analyzeXml3(response);
						if (bean == null) {
							setErrorTips(getResources().getString(
									R.string.wopay_finance_server_is_too_busy));
						} else {
							if (!TextUtils.isEmpty(bean.getResultcode())
									&& bean.getResultcode().equals("0")) {
								if (bean.getResults() != null
										&& bean.getResults().size() > 0) {
									// With a nonzero totalAmount the list is not built at all;
									// only the row's background changes.
									if (totalAmount == 0) {
										bankCardTv
												.setBackgroundResource(R.drawable.wopay_question_btn);
										// The list is cleared and refilled in place, so the popup
										// created once in showBankList keeps being handed the same
										// list object.
										bankList.clear();
										for (int i = 0; i < bean.getResults()
												.size(); i++) {
											HashMap<String, String> data = bean
													.getResults().get(i);
											FinanceBankInfo bank = new FinanceBankInfo();
											bank.cardType = data.get("201101");
											bank.bankId = data.get("201102");
											bank.lastBankNo = data.get("201103");
											bank.bankLogo = data.get("201104");
											bank.protocolId = data.get("201106");
											// The card limit is decoded by FormatUtils from the
											// server's integer form.
											bank.limitedAmount = FormatUtils
													.decodeIntegerAmount(data
															.get("201107"));
											bank.phoneNum = data.get("201108");
											bank.bankName = data.get("201109");
											bankList.add(bank);
										}
										// Trailing placeholder row with an empty logo; the
										// receiver treats the last position as a request to bind a
										// new card.
										FinanceBankInfo bank = new FinanceBankInfo();
										bank.bankName = "添加银行卡";
										bank.bankLogo = "";
										bankList.add(bank);
										if (!isFirst) {
											showBankList();
										}
									} else {
										bankCardTv
												.setBackgroundResource(R.drawable.wopay_shape_rectangle_round_white);
									}

									// Cleared after any successful non-empty response, including
									// when totalAmount is nonzero.
									isFirst = false;
								} else {
									// A success code with no rows is reported the same way as an
									// error code.
									String errorMsg = getResources()
											.getString(
													R.string.wopay_finance_server_is_too_busy);
									if (!TextUtils.isEmpty(bean.getReason())) {
										errorMsg = bean.getReason();
									}
									setErrorTips(errorMsg);
								}
							} else {
								String errorMsg = getResources()
										.getString(
												R.string.wopay_finance_server_is_too_busy);
								if (!TextUtils.isEmpty(bean.getReason())) {
									errorMsg = bean.getReason();
								}
								setErrorTips(errorMsg);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						closeLoadingDialog();
						String state = VolleyErrorHelper.getMessage(error);
						String errorMsg = HttpState.getHttpStateMap()
								.get(state);
						MyLog.e(TAG, "state:" + state + "===errorMsg:"
								+ errorMsg);
						showToast(errorMsg);
					}
				});
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}

	private void submitInvestment() {
		// Same two-decimal encoding as sendSmsCode, so 100 is sent as "10000"; the SMS code is
		// sent with spaces removed.
		double amount = Double.parseDouble(amountEdt.getText().toString());
		showLoadingDialog();
		String url = RequestUrlBuild.GetURL_SGB02(this);
		String word = RequestXmlBuild.GetXML_SGB02(this,
				prefs.getUserNumber(), bank.protocolId,
				String.format(Locale.US, "%.2f", amount).replace(".", ""),
				product.productId, product.productName, product.fundCode,
				smsNumEdt.getText().toString().replace(" ", ""), bank.bankName,
				bank.lastBankNo, bank.limitedAmount, bank.bankId, bank.phoneNum);

		XMLHttpClient req = new XMLHttpClient(this, Method.POST, url, word,
				new Response.Listener<XmlPullParser>() {

					@Override
					public void onResponse(XmlPullParser response) {
						closeLoadingDialog();
						ResponceXmlBean bean = ResponceXmlAnalyze
								.analyzeXml(response);
						if (bean == null) {
							setErrorTips(getResources().getString(
									R.string.wopay_finance_server_is_too_busy));
						} else {
							if (!TextUtils.isEmpty(bean.getResultcode())
									&& bean.getResultcode().equals("0")) {
								// On success the first result row carries the confirmed amount and
								// date, which are passed unchanged to the success screen; this
								// screen stays open.
								HashMap<String, String> map = bean
										.getResults().get(0);
								String amount = map.get("201101");
								String date = map.get("201102");
								Intent it = new Intent(
										FinanceMammonPurchaseActivity.this,
										FinanceMammonInvestSuccessActivity.class);
								it.putExtra("amount", amount);
								it.putExtra("date", date);
								startActivity(it);
							} else {
								String errorMsg = getResources()
										.getString(
												R.string.wopay_finance_server_is_too_busy);
								if (!TextUtils.isEmpty(bean.getReason())) {
									errorMsg = bean.getReason();
								}
								setErrorTips(errorMsg);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						closeLoadingDialog();
						String state = VolleyErrorHelper.getMessage(error);
						String errorMsg = HttpState.getHttpStateMap()
								.get(state);
						MyLog.e(TAG, "state:" + state + "===errorMsg:"
								+ errorMsg);
						// Unlike the other two requests, network failures here go to the error
						// tips area instead of a toast.
						setErrorTips(errorMsg);
					}
				});
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}

	private void showBankList() {
		// The popup is created once, sized to the card row's width, and reused; every call shows
		// it as a dropdown 5 pixels up from the row's bottom edge.
		if (bankcardListSpinerPop == null) {
			bankcardListSpinerPop = new FinanceBankCardChoiceSpinerPopWindow(
					this, bankList);
			bankcardListSpinerPop.setWidth(bankCardTv.getWidth());
		}
		bankcardListSpinerPop.showAsDropDown(bankCardTv, 0, -5);
	}

	public TextWatcher txtWatcher = new TextWatcher() {
		/**
		 * 编辑框内容改变之前会执行这个方法
		 */
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		/**
		 * 编辑框内容改变的时候会执行这个方法，从start开始新增了count个字符
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// A leading "." or "0" typed at the start becomes "0."; setText re-enters this
			// watcher, which then finds one dot with nothing to trim and disables both buttons.
			if (start == 0
					&& amountEdt.getText().toString().equals(".")) {
				amountEdt.setText("0.");
				amountEdt.setSelection(2);
			} else if (start == 0 && amountEdt.getText().toString().equals("0")) {
				amountEdt.setText("0.");
				amountEdt.setSelection(2);
			} else {
				// Counts dots to decide whether to undo the characters just inserted at start
				// through start+count.
				int count2 = 0;
				for (int i = 0; i < amountEdt.getText().toString().length(); i++) {
					if (amountEdt.getText().toString().substring(i, i + 1)
							.equals(".")) {
						count2++;
					}
				}
				if (count2 != 0) {
					if (count2 == 1) {
						// 小数点后超过两位时撤销本次输入
						int index = amountEdt.getText().toString().indexOf(".");
						// More than two decimals: for "12.345" the dot is at index 2 and 2 < 6-3,
						// so the insertion is removed; "12.34" gives 2 < 2 and is kept.
						if (index < (amountEdt.getText().toString().length() - 3)) {
							String str = amountEdt.getText().toString();
							amountEdt.setText(str.substring(0, start)
									+ str.substring((start + count),
											str.length()));
							amountEdt.setSelection(amountEdt.getText()
									.toString().length());
						}
					} else {
						// 出现多个小数点时撤销本次输入
						String str = amountEdt.getText().toString();
						amountEdt.setText(str.substring(0, start)
								+ str.substring((start + count), str.length()));
						amountEdt.setSelection(amountEdt.getText().toString()
								.length());
					}
				}
			}

			// Sending is blocked for empty or zero-like amounts; with a card chosen, the send
			// button enables only while no countdown runs.
			if (amountEdt.getText().toString().length() == 0) {
				sendSmsBtn.setEnabled(false);
				submitBtn.setEnabled(false);
			} else if (amountEdt.getText().toString().equals("0.")
					|| amountEdt.getText().toString().equals("0.0")
					|| amountEdt.getText().toString().equals("0.00")) {
				sendSmsBtn.setEnabled(false);
				submitBtn.setEnabled(false);
			} else if (bank != null) {
				sendSmsBtn.setEnabled(mCountdownTimer == null);
				enableNext();
			} else {
				sendSmsBtn.setEnabled(false);
			}
		}

		/**
		 * 编辑框内容改变以后会执行这个方法
		 *
		 */
		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/*---------------------------------------验证码的倒数计时-----------------------------------------------------*/
	CountDownTimer mCountdownTimer = null;
	/**
	 * Posted after a successful code request: it disables resend and starts a two-minute countdown
	 * shown on the button, and mCountdownTimer stays non-null until it finishes, which the amount
	 * watcher checks.
	 */
	Runnable lockGetVifiryCodeBtn = new Runnable() {
		@Override
		public void run() {
			smsNumEdt.setEnabled(true);
			sendSmsBtn.setEnabled(false);
			// With 120001 ms and 1000 ms ticks, integer division makes the first label read 120
			// seconds.
			mCountdownTimer = new CountDownTimer(120001, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					sendSmsBtn.setText("("
							+ (millisUntilFinished / 1000)
							+ "s)"
							+ "后重新获取");
				}

				@Override
				public void onFinish() {
					// Clearing the field lets the amount watcher re-enable sending on the next
					// edit.
					mCountdownTimer = null;
					sendSmsBtn.setEnabled(true);
					sendSmsBtn
							.setText(getString(R.string.wopay_me_bankcard_join_sendnum));
				}
			}.start();
		}
	};

	BroadcastReceiver myBR = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the card-choice action is handled, although the receiver is also registered for
			// the text-change action.
			if ("com.unicom.wopay.utils.broadcast.bankListChoice2"
					.equals(intent.getAction())) {
				// The default of -1 and any out-of-range position are ignored; the last position
				// is the add-card placeholder, which opens the bind screen for a result instead of
				// selecting a card.
				int position = intent.getIntExtra("wopay_bank_position", -1);
				if (position < 0 || position >= bankList.size()) {
					return;
				}
				if (position == (bankList.size() - 1)) {
					Intent it = new Intent(
							FinanceMammonPurchaseActivity.this,
							FinanceMammonBankCardBindActivity.class);
					startActivityForResult(it, 0);
				} else {
					bank = bankList.get(position);
					bankCardTv.setText(bank.bankName + " ***"
							+ bank.lastBankNo);
					try {
						Drawable dBankLogo = BankLogo.getDrawableBankLogo(
								context.getResources(), bank.bankLogo);
						dBankLogo.setBounds(0, 0,
								dBankLogo.getMinimumWidth() - 20,
								dBankLogo.getMinimumHeight() - 20);
						bankCardTv.setCompoundDrawables(dBankLogo, null, null,
								null);
					} catch (Exception e) {
					}
				}
			}
		}
	};

	private void registerBroadcastReciver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.unicom.wopay.utils.broadcast.textChange");
		intentFilter
				.addAction("com.unicom.wopay.utils.broadcast.bankListChoice2");
		// Registered in onCreate and removed in onDestroy.
		registerReceiver(myBR, intentFilter);
	}

	private void unRegisterBroadcastReciver() {
		// unregisterReceiver throws if the receiver is not registered, and that exception is
		// swallowed here.
		try {
			unregisterReceiver(myBR);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		MyLog.e(TAG, "onDestroy");
		closeLoadingDialog();
		unRegisterBroadcastReciver();
		// Cancels a running countdown so its callbacks do not touch views after the screen is
		// gone.
		if (mCountdownTimer != null) {
			mCountdownTimer.cancel();
		}
		super.onDestroy();
	}

}
