/*
 * Runs the screen that binds a new bank card for a finance product, in three steps. First the user
 * picks a bank. When dataList is empty, CXB07 fetches the supported banks and opens a drop-down.
 * The chosen position then comes back as a bankListChoice broadcast that sets bank. Next, QYB01
 * requests an SMS code and, on success, sets isGetCode and starts a 120-second resend countdown.
 * Finally, QYB02 submits the card, stores the returned protocol id and routes on by
 * Constants.financeEnter. The text watchers, the checkbox click and enableNext share bank,
 * isGetCode and isCounting to decide when the buttons are enabled.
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
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.finance.bean.FinanceBankInfo;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.me.bean.BankLogo;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.Constants;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.RegExpValidatorUtils;
import com.unicom.wopay.utils.diy.MyEditText;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * 绑定新银行卡
 * 
 */
public class FinanceMammonBankCardBindActivity extends BaseExActivity {
	private final static String TAG = FinanceMammonBankCardBindActivity.class.getSimpleName();
	
	TextView bankSelectTv;
	Button nextBtn;

	private MyEditText cardNoEdt;// 卡号

	private MyEditText mobileNumEdt;// 手机号
	private MyEditText smsNumEdt;
	private Button sendSmsBtn;
	private TextView protocolTv;
	private CheckBox agreeCbx;

	/**
	 * Read from the stored user info in onCreate and copied onto whichever bank the broadcast
	 * receiver selects, so the bind request carries them.
	 */
	private String identityNo, realName;

	private Handler handler;

	private FinanceBankChoiceSpinerPopWindow bankListSpinerPop;
	/**
	 * Stays null until a valid bankListChoice broadcast arrives. The submit branch of onClick
	 * dereferences it without a check, relying on nextBtn being enabled only while bank is
	 * non-null.
	 */
	private FinanceBankInfo bank = null;
	/**
	 * Set to true only after QYB01 succeeds and never cleared afterwards, so one successful code
	 * request satisfies this condition for the rest of the screen's life.
	 */
	private boolean isGetCode = false;// 是否获取验证码
	/**
	 * True while the resend countdown is ticking. It stops the mobile-number watcher from
	 * re-enabling sendSmsBtn before onFinish runs.
	 */
	private boolean isCounting = false;

	private String virifyCodeIndex;

	/**
	 * Filled by CXB07 in server order. Broadcast positions index into this list, so its order must
	 * not change between showing the drop-down and receiving the choice.
	 */
	ArrayList<FinanceBankInfo> dataList = new ArrayList<FinanceBankInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_finance_mammon_bind_bank_card);
		super.onCreate(savedInstanceState);
		initView(R.string.wopay_finance_bind_card);
		
		handler = new Handler();
		// The two user-info getters are used as they stand. Their values are only stored here and
		// later written onto the chosen bank.
		identityNo = prefs.getUserInfo().get_201111();
		realName = prefs.getUserInfo().get_201102();

		cardNoEdt = (MyEditText) findViewById(R.id.wopay_me_bankcard_check_cardNoEdt);
		cardNoEdt.setRule(3);

		bankSelectTv = (TextView) findViewById(R.id.wopay_bankcard_join_selectBankTv);
		bankSelectTv.setOnClickListener(this);

		mobileNumEdt = (MyEditText) findViewById(R.id.wopay_bankcard_join_mobileNumEdt);
		mobileNumEdt.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		mobileNumEdt.setRule(1);
		mobileNumEdt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				cleanErrorTips();
				// Spaces are stripped before counting, so "138 0013 8000" counts as 11 digits. The
				// SMS code is only trimmed here, while enableNext strips every space, so the two
				// checks can disagree when the code contains inner spaces.
				if (mobileNumEdt.getText().toString().replace(" ","").length() == 11 && bank!=null &&
						isGetCode&&smsNumEdt.getText().toString().trim().length()==6 && agreeCbx.isChecked()) {
					nextBtn.setEnabled(true);
				} else {
					nextBtn.setEnabled(false);
				}
				// The resend button follows the number's length only while no countdown is
				// running; during the countdown it stays locked whatever is typed.
				if (mobileNumEdt.getText().toString().replace(" ","")
						.length() == 11) {
					if (!isCounting)
						sendSmsBtn.setEnabled(true);
				} else {
					if (!isCounting)
						sendSmsBtn.setEnabled(false);
				}
			}
		});
		
		smsNumEdt = (MyEditText) findViewById(R.id.wopay_bankcard_join_smsNumEdt);
		smsNumEdt.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		smsNumEdt.setRule(10);
		smsNumEdt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every edit of the code re-runs the full enable rule, so nextBtn reacts to the
				// sixth digit immediately.
				enableNext();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		sendSmsBtn = (Button) findViewById(R.id.wopay_bankcard_join_sendSmsBtn);
		sendSmsBtn.setOnClickListener(this);
		// Both buttons start disabled until the watchers and enableNext find their conditions met.
		sendSmsBtn.setEnabled(false);

		nextBtn = (Button) findViewById(R.id.wopay_bankcard_join_submitBtn);
		nextBtn.setOnClickListener(this);
		nextBtn.setEnabled(false);

		agreeCbx = (CheckBox) findViewById(R.id.wopay_bankcard_join_agreeCbx);
		// Ticking the checkbox changes no text, so its click is routed to onClick, which calls
		// enableNext to re-check the agreement condition.
		agreeCbx.setOnClickListener(this);
		protocolTv = (TextView) findViewById(R.id.wopay_bankcard_join_agreeTitle);
		protocolTv.setOnClickListener(this);
		registerBroadcastReciver();
	}

	private void registerBroadcastReciver() {
		IntentFilter intentFilter = new IntentFilter();
		// Both actions are registered, but the receiver below only acts on bankListChoice;
		// textChange broadcasts reach it and are ignored.
		intentFilter.addAction("com.unicom.wopay.utils.broadcast.textChange");
		intentFilter.addAction("com.unicom.wopay.utils.broadcast.bankListChoice");
		registerReceiver(myBR, intentFilter);
	}

	private void unRegisterBroadcastReciver() {
		try {
			unregisterReceiver(myBR);
		} catch (Exception e) {
		}
	}

	BroadcastReceiver myBR = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.unicom.wopay.utils.broadcast.bankListChoice")) {
				// A missing extra gives -1, and any index outside dataList, such as a stale
				// position after the list was refilled, is dropped without changing the selection.
				int position = intent.getIntExtra("wopay_bank_position", -1);
				if (position < 0 || position >= dataList.size()) {
					return;
				}
				bank = dataList.get(position);
				bank.identityNo = identityNo;
				bank.realName = realName;
				bankSelectTv.setText(MessageFormat.format(getResources().getString(R.string.wopay_finance_bank_card), 
						bank.bankName));
				try {
					Drawable dBankLogo = BankLogo.getDrawableBankLogo(context.getResources(),bank.bankCode);
					// The logo is shrunk by 20 pixels in each dimension, so a 60x60 drawable is
					// drawn at 40x40. Any exception from the lookup or the sizing is swallowed,
					// leaving the bank name shown without an icon.
					dBankLogo.setBounds(0, 0, dBankLogo.getMinimumWidth()-20, dBankLogo.getMinimumHeight()-20);
					bankSelectTv.setCompoundDrawables(dBankLogo, null, null, null);
				} catch (Exception e) {					
				}
			}
			
		}
	};
	
	/**
	 * Enables nextBtn only when all five conditions hold: an 11-digit mobile after removing
	 * spaces, a chosen bank, a successful code request, a 6-digit code and the agreement ticked.
	 * It also clears any error tip, so each edit hides the previous message.
	 */
	public void enableNext() {
		cleanErrorTips();
		if (mobileNumEdt.getText().toString().replace(" ","").length() == 11 && bank!=null &&
				isGetCode && smsNumEdt.getText().toString().replace(" ","").length()==6 && agreeCbx.isChecked()) {
			nextBtn.setEnabled(true);
		} else {
			nextBtn.setEnabled(false);
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.wopay_bankcard_join_submitBtn) {// 下一步
			if (!AndroidTools.isNetworkConnected(this)) {
				showToast(getString(R.string.wopay_comm_network_not_connected));
				return;
			}
			// Spaces are removed before saving the card number. lastBankNo keeps the last four
			// digits, so "6222020200112233" gives "2233", and Math.max keeps a number shorter than
			// four digits whole instead of throwing.
			bank.cardNo = cardNoEdt.getText().toString().replace(" ","");
			bank.lastBankNo = bank.cardNo.substring(Math.max(0, bank.cardNo.length()-4), bank.cardNo.length());
			
			// The chosen bank's bankId must appear in dataList. If it does not, the user is shown
			// an error instead of the bind request being sent.
			boolean isInBankList = false;
			if (dataList!=null && bank!=null) {
				for (int i = 0; i < dataList.size(); i++) {
					if (bank.bankId.equals(dataList.get(i).bankId)) {
						isInBankList = true;
						break;
					} 
				}
			}
			
			if (!isInBankList) {
				setErrorTips("暂不支持此银行申购,请更换其他银行");
			} else {
				QYB02();								
			}
		} else if (v.getId() == R.id.wopay_bankcard_join_sendSmsBtn) {// 验证码
			if (!AndroidTools.isNetworkConnected(this)) {
				showToast(getString(R.string.wopay_comm_network_not_connected));
				return;
			}
			// The mobile number is validated before the bank check, so an invalid number is
			// reported even when no bank has been chosen.
			if (!RegExpValidatorUtils.IsMobile(mobileNumEdt.getText().toString().replace(" ",""))) {
				setErrorTips(getString(R.string.wopay_me_bankcard_join_inputErrorMobileNum));
			} else if (bank == null) {
				setErrorTips("请选择银行");
			} else {
				QYB01();
			}
		} else if (v.getId() == R.id.wopay_bankcard_join_selectBankTv) {
			if (!AndroidTools.isNetworkConnected(this)) {
				showToast(getString(R.string.wopay_comm_network_not_connected));
				return;
			}
			// Once loaded, the bank list is reused from memory; CXB07 runs only while dataList is
			// still empty.
			if (dataList.size()>0) {
				showBankList();
			} else {	
				CXB07();				
			}
		} else if (v.getId() == R.id.wopay_bankcard_join_agreeCbx) {
			enableNext();
		} else if (v.getId() == R.id.wopay_bankcard_join_agreeTitle) {
			Intent it = new Intent(FinanceMammonBankCardBindActivity.this, FinanceProductProtocolActivity.class);
			it.putExtra("title", getResources().getString(R.string.wopay_finance_title_product_protocol));
			it.putExtra("protocol", Constants.protocolKJ);
			startActivity(it);
		}

	}


	private void showBankList() {
		// The popup is built once around the same dataList instance, and its width is taken from
		// bankSelectTv at first display only.
		if (bankListSpinerPop == null) {
			bankListSpinerPop = new FinanceBankChoiceSpinerPopWindow(
					FinanceMammonBankCardBindActivity.this, dataList);
			// 设置默认的宽度
			bankListSpinerPop.setWidth(bankSelectTv.getWidth());
		}
		// Opens directly under the bank selector, shifted 5 pixels up so it overlaps the
		// selector's bottom edge.
		bankListSpinerPop.showAsDropDown(bankSelectTv, 0, -5);
	}

	// 查询快捷支持银行列表
	private void CXB07() {
		showLoadingDialog();

		String url = RequestUrlBuild.GetURL_CXB07(this);
		String word = RequestXmlBuild.GetXML_CXB07(this);
		XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST,
				url, word, new Response.Listener<XmlPullParser>() {

					@Override
					public void onResponse(XmlPullParser response) {
						closeLoadingDialog();
						ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml3(response);
						if (bean == null) {
							setErrorTips(getResources().getString(R.string.wopay_finance_server_is_too_busy));
							return;
						}
						// Only a result code of exactly "0" counts as success. Otherwise the
						// server's reason is shown when present, or a generic busy message when it
						// is not.
						if (TextUtils.isEmpty(bean.getResultcode())||!bean.getResultcode().equals("0")) {
							String errorMsg = getResources().getString(R.string.wopay_finance_server_is_too_busy);
							if (!TextUtils.isEmpty(bean.getReason())) {
								errorMsg = bean.getReason();
							}
							setErrorTips(errorMsg);
						  return;
						}
						if (bean.getResults()!=null && bean.getResults().size()>0) {
							// The list is cleared only once a non-empty result has arrived, so a
							// failed or empty refresh keeps the previous banks and the same fetch
							// never duplicates entries.
							dataList.clear();
							for (int i = 0; i < bean.getResults().size(); i++) {
								HashMap<String,String> data = bean.getResults().get(i);
								FinanceBankInfo item = new FinanceBankInfo();
								// Each result row is a map keyed by numeric field codes, and each
								// code is copied into the matching FinanceBankInfo field.
								item.bankCode = data.get("201101");
								item.bankId = data.get("201102");
								item.bankLogo = data.get("201103");
								item.bankName = data.get("201104");
								item.cardType = data.get("201105");
								item.bankProductId = data.get("201106");
								item.bankProductDesc = data.get("201107");
								item.limitedAmount = FormatUtils.decodeIntegerAmount(data.get("201109"));
								dataList.add(item);								
							}
							showBankList();
						} else {
							String errorMsg = getResources().getString(R.string.wopay_finance_server_is_too_busy);
							if (!TextUtils.isEmpty(bean.getReason())) {
								errorMsg = bean.getReason();
							}
							setErrorTips(errorMsg);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						closeLoadingDialog();
						String state = VolleyErrorHelper.getMessage(error);
						// Network failures are shown as a toast looked up from HttpState by
						// Volley's error message, unlike the server-side failures above, which go
						// to the error tips.
						String errorMsg = HttpState.getHttpStateMap().get(state);
						MyLog.e(TAG, "state:" + state + "===errorMsg:" + errorMsg);
						showToast(errorMsg);
					}
				});
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}
	
	
	
	// 绑定新银行卡请求短信验证码
	private void QYB01() {
		showLoadingDialog();

		String url = RequestUrlBuild.GetURL_QYB01(this);
		// The mobile number is sent with spaces removed, while the card number is passed exactly
		// as typed.
		String word = RequestXmlBuild.GetXML_QYB01(this,
				prefs.getCurrFundCode(), prefs.getUserNumber(), mobileNumEdt
						.getText().toString().replace(" ",""), cardNoEdt
						.getText().toString(), bank.bankName);
		XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST,
				url, word, new Response.Listener<XmlPullParser>() {

					@Override
					public void onResponse(XmlPullParser response) {
						closeLoadingDialog();
						// This response is parsed with analyzeXml, whereas CXB07 and QYB02 use
						// analyzeXml3.
						ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
						if (bean == null) {
							setErrorTips(getResources().getString(R.string.wopay_finance_server_is_too_busy));
							return;
						}
						if (TextUtils.isEmpty(bean.getResultcode())||!bean.getResultcode().equals("0")) {
							String errorMsg = getResources().getString(R.string.wopay_finance_server_is_too_busy);
							if (!TextUtils.isEmpty(bean.getReason())) {
								errorMsg = bean.getReason();
							}
							setErrorTips(errorMsg);
						    return;
						}
						
						// The code is marked as requested, any previously typed code is cleared,
						// and the countdown is started through the handler.
						isGetCode = true;
						smsNumEdt.setText("");
						handler.post(lockGetVifiryCodeBtn);
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						closeLoadingDialog();
						String state = VolleyErrorHelper.getMessage(error);
						String errorMsg = HttpState.getHttpStateMap().get(state);
						MyLog.e(TAG, "state:" + state + "===errorMsg:" + errorMsg);
						showToast(errorMsg);
					}
				});
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}

	// 绑定新银行卡提交
	private void QYB02() {
		showLoadingDialog();
		// The phone number is read at submit time, so edits made after the code was sent are what
		// gets bound.
		bank.phoneNum = mobileNumEdt.getText().toString().replace(" ","");
		String url = RequestUrlBuild.GetURL_QYB02(this);
		String word = RequestXmlBuild.GetXML_QYB02(this, prefs.getCurrFundCode(),
				prefs.getUserNumber(), bank, "0", smsNumEdt.getText().toString().replace(" ",""));
		XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST,
				url, word, new Response.Listener<XmlPullParser>() {

					@Override
					public void onResponse(XmlPullParser response) {
						closeLoadingDialog();
						ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml3(response);
						if (bean == null) {
							setErrorTips(getResources().getString(R.string.wopay_finance_server_is_too_busy));
							return;
						}
						if (TextUtils.isEmpty(bean.getResultcode())||!bean.getResultcode().equals("0")) {
							String errorMsg = getResources().getString(R.string.wopay_finance_server_is_too_busy);
							if (!TextUtils.isEmpty(bean.getReason())) {
								errorMsg = bean.getReason();
							}
							setErrorTips(errorMsg);
						  return;
						}
						
						if (bean.getResults()!=null && bean.getResults().size()>0) {
							// The protocol id comes from key "201101" of the first result row and
							// travels with the bank object to the next screen.
							bank.protocolId = (String) ((HashMap) bean.getResults().get(0)).get("201101");
							
							// Routing depends on the global entry point. From the main entry, the
							// purchase screen is reopened with CLEAR_TOP and SINGLE_TOP, and the
							// incoming "product" is passed along. From purchase, the original
							// intent is returned with result code 39319. From the bonus entry, the
							// bonus-signing screen is opened. When none of these matches, the
							// screen stays open with no message.
							if (Constants.financeEnter.equals(Constants.ENTRENCE_MAIN)) {
								Intent it = new Intent(FinanceMammonBankCardBindActivity.this,FinanceMammonPurchaseActivity.class);
								it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
										| Intent.FLAG_ACTIVITY_SINGLE_TOP);
								it.putExtra("product", getIntent().getSerializableExtra("product"));
								it.putExtra("bank", bank);
								startActivity(it);
								finish();
							} else if (Constants.financeEnter.equals(Constants.ENTRENCE_PURCHASE)) {
								Intent it = getIntent();
								it.putExtra("bank", bank);
								setResult(39319, it);
								finish();
							} else if (Constants.financeEnter.equals(Constants.ENTRENCE_BONUS)) {
								Intent it = new Intent(FinanceMammonBankCardBindActivity.this,
										FinanceMammonSignAndGetBonusActivity.class);
								it.putExtra("bank", bank);
								it.putExtra("bonus", getIntent().getSerializableExtra("bonus"));
								startActivity(it);
								finish();
							}
							
						} else {
							String errorMsg = getResources().getString(R.string.wopay_finance_server_is_too_busy);
							if (!TextUtils.isEmpty(bean.getReason())) {
								errorMsg = bean.getReason();
							}
							setErrorTips(errorMsg);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						closeLoadingDialog();
						String state = VolleyErrorHelper.getMessage(error);
						String errorMsg = HttpState.getHttpStateMap().get(state);
						MyLog.e(TAG, "state:" + state + "===errorMsg:" + errorMsg);
						showToast(errorMsg);
					}
				});
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}
	
	CountDownTimer mCountdownTimer = null;

	// 发送验证码后锁定按钮并开始倒计时
	Runnable lockGetVifiryCodeBtn = new Runnable() {

		@Override
		public void run() {
			smsNumEdt.setEnabled(true);
			sendSmsBtn.setEnabled(false);

			// The extra millisecond makes the first tick report 120001 / 1000 = 120 seconds rather
			// than 119. Ticks then count down at one-second intervals.
			mCountdownTimer = new CountDownTimer(120001L, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					// Set on every tick rather than once before start; the first tick fires right
					// after start, which locks the mobile watcher almost at once.
					isCounting = true;
					sendSmsBtn.setText("(" + millisUntilFinished / 1000 + "s)后重新获取");
				}

				@Override
				public void onFinish() {
					isCounting = false;
					// When the countdown ends, the resend button is re-enabled only if the current
					// number still has 11 digits.
					if (mobileNumEdt.getText().toString().replace(" ","").length() == 11) {
						sendSmsBtn.setEnabled(true);
					} else {
						sendSmsBtn.setEnabled(false);
					}
					sendSmsBtn.setText(getString(R.string.wopay_me_bankcard_join_sendnum));
				}
			}.start();
		};
	};

	@Override
	public void onStart() {
		MyLog.e(TAG, "onStart");
		super.onStart();
	}

	@Override
	protected void onResume() {
		MyLog.e(TAG, "onResume");
		super.onResume();
	}

	@Override
	protected void onPause() {
		MyLog.e(TAG, "onPause");
		super.onPause();
	}

	@Override
	public void onStop() {
		MyLog.e(TAG, "onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		MyLog.e(TAG, "onDestroy");
		// Removes a countdown still queued on the handler and cancels a running timer, so neither
		// touches views after destruction. The receiver is then unregistered, and any failure
		// there is ignored.
		handler.removeCallbacks(lockGetVifiryCodeBtn);
		if (mCountdownTimer != null) {
			mCountdownTimer.cancel();
		}
		closeLoadingDialog();
		unRegisterBroadcastReciver();
		super.onDestroy();
	}
}
