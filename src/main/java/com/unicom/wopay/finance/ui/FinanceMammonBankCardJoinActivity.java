/*
 * Runs the screen that links a bank card for a finance product, taking the card number, identity
 * number, real name, preselected bank and supported bank list from the launching intent. The user
 * enters a mobile number and asks for an SMS code, which posts a QYB01 request; on success
 * isGetCode is set and a 120-second countdown locks the send button. Next becomes enabled only
 * when the number, bank, sent code, 6-character code and agreement checkbox all line up, and it
 * posts a QYB02 request. A successful QYB02 updates the stored user info, stores the returned
 * protocol id on the bank and opens the next screen with result 39321. A broadcast from the bank
 * popup can swap the selected bank at any time, so the bank-list check runs again at submit.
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

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.account.bean.UserInfoBean;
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
 * 绑卡界面
 */
public class FinanceMammonBankCardJoinActivity extends BaseExActivity {
	/**
	 * Serves both as the log tag and as the tag under which both network requests are queued.
	 */
	private static final String TAG = FinanceMammonBankCardJoinActivity.class
			.getSimpleName();
	private MyEditText mobileNumEdt;
	private MyEditText smsNumEdt;
	private Button sendSmsBtn;

	Button nextBtn;

	private CheckBox agreeCbx;
	private TextView protocolTv;
	
	/**
	 * Used only to post lockGetVifiryCodeBtn after a code has been sent successfully.
	 */
	private Handler handler;

	/**
	 * The intent keys are "cardNo", "identityNoEt" and "realName". These three values are copied
	 * onto whichever bank is selected, whether it comes from the intent or from the popup.
	 */
	private String cardNo;
	private String identityNo;
	private String realName;
	
	private String virifyCodeIndex;

	TextView bankSelectTv;
	/**
	 * Stays null until the intent or a popup choice sets it, and several checks below test for
	 * that null.
	 */
	private FinanceBankInfo bank;
	private FinanceBankChoiceSpinerPopWindow bankListSpinerPop;

	/**
	 * Read from the "banks" extra, this list feeds both the popup and the membership check by
	 * bankId.
	 */
	ArrayList<FinanceBankInfo> dataList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_finance_bank_card_join);
		super.onCreate(savedInstanceState);
		initView(R.string.wopay_finance_mammon_title_auth);
		handler=new Handler();
		cardNo = getIntent().getStringExtra("cardNo");
		identityNo = getIntent().getStringExtra("identityNoEt");
		realName = getIntent().getStringExtra("realName");
		bank = (FinanceBankInfo) getIntent().getSerializableExtra("bank");

		dataList = (ArrayList<FinanceBankInfo>) getIntent().getExtras()
				.getSerializable("banks");

		bankSelectTv = (TextView) findViewById(R.id.wopay_bankcard_join_selectBankTv);
		if (bank != null) {
			bank.cardNo = cardNo;
			bank.identityNo = identityNo;
			bank.realName = realName;
			// Keeps the last four characters, so "6222020012345678" gives "5678"; cardNo must have
			// at least four characters.
			bank.lastBankNo=cardNo.substring(cardNo.length()-4,cardNo.length());
			bankSelectTv.setText(MessageFormat.format(getResources().getString(R.string.wopay_finance_bank_card),bank.bankName));
			MyLog.e(TAG,"bankCode="+bank.bankCode);
			try {
				Drawable dBankLogo = BankLogo.getDrawableBankLogo(this.getResources(),bank.bankLogo);
				// Both sides shrink by 20 px below the minimum size, so an 80x80 logo is drawn at
				// 60x60. setCompoundDrawables needs explicit bounds, and any failure just leaves
				// the text without an icon.
				dBankLogo.setBounds(0, 0, dBankLogo.getMinimumWidth()-20, dBankLogo.getMinimumHeight()-20);
				bankSelectTv.setCompoundDrawables(dBankLogo, null, null, null);
			}catch(Exception e){
			}
		}
		bankSelectTv.setOnClickListener(this);

		mobileNumEdt = (MyEditText) findViewById(R.id.wopay_bankcard_join_mobileNumEdt);
		mobileNumEdt.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		mobileNumEdt.setRule(1);
		// The watcher is added after this prefill, so the prefilled number does not run
		// afterTextChanged, and the send button stays disabled until the number is edited.
		mobileNumEdt.setText(prefs.getMobile());
		mobileNumEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence charSequence, int i,
					int i2, int i3) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i2,
					int i3) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Spaces are stripped before counting, so "138 0000 0000" counts as 11. The Next
				// check here matches enableNext.
				cleanErrorTips();
				if (mobileNumEdt.getText().toString().replace(" ", "").length() == 11
						&& bank != null && isGetCode
						&& smsNumEdt.getText().toString().replace(" ", "")
								.length() == 6 && agreeCbx.isChecked()) {
					nextBtn.setEnabled(true);
				} else {
					nextBtn.setEnabled(false);
				}
				if (mobileNumEdt.getText().toString().replace(" ", "")
						.length() == 11) {
					// During a countdown the send button is left alone. Only onFinish or a later
					// edit after the countdown can enable it again.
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
			public void beforeTextChanged(CharSequence charSequence, int i,
					int i2, int i3) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i2,
					int i3) {
				// Each change to the code rechecks the Next button.
				enableNext();
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});

		sendSmsBtn = (Button) findViewById(R.id.wopay_bankcard_join_sendSmsBtn);
		sendSmsBtn.setOnClickListener(this);
		sendSmsBtn.setEnabled(false);

		nextBtn = (Button) findViewById(R.id.wopay_bankcard_join_submitBtn);
		nextBtn.setOnClickListener(this);
		nextBtn.setEnabled(false);

		agreeCbx = (CheckBox) findViewById(R.id.wopay_bankcard_join_agreeCbx);
		agreeCbx.setOnClickListener(this);
		protocolTv = (TextView) findViewById(R.id.wopay_bankcard_join_agreeTitle);
		protocolTv.setOnClickListener(this);
		// The receiver stays registered until onDestroy.
		registerBroadcastReciver();
		// With no list, no bank, or a bank whose bankId is not in the list, the unsupported-bank
		// tip appears. It stays until an edit calls cleanErrorTips.
		boolean isInBankList=false;
		if(this.dataList != null && bank != null){
			for (int i=0;i<this.dataList.size();i++){
				if (bank.bankId.equals(this.dataList.get(i).bankId)){
					isInBankList=true;
					break;
				}
			}
		}
		if (!isInBankList)
			setErrorTips("暂不支持此银行申购,请更换其他银行");
	}

	private void registerBroadcastReciver() {
		IntentFilter intentFilter = new IntentFilter();
		// Both actions are registered, but onReceive handles only bankListChoice.
		intentFilter.addAction("com.unicom.wopay.utils.broadcast.textChange");
		intentFilter.addAction("com.unicom.wopay.utils.broadcast.bankListChoice");
		registerReceiver(myBR, intentFilter);
	}

	/**
	 * unregisterReceiver throws if the receiver is not registered, so the exception is swallowed
	 * here.
	 */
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
				int position = intent.getIntExtra("wopay_bank_position", -1);
				// A missing extra gives -1, and that value, like any position outside the list, is
				// ignored.
				if (dataList == null || position < 0 || position >= dataList.size()) {
					return;
				}
				// The list element itself gets the card details, so they stay on that object
				// inside dataList.
				bank = dataList.get(position);
				bank.cardNo = cardNo;
				bank.identityNo = identityNo;
				bank.realName = realName;
				bank.lastBankNo=cardNo.substring(cardNo.length()-4,cardNo.length());
				bankSelectTv.setText(MessageFormat.format(getResources().getString(R.string.wopay_finance_bank_card),bank.bankName));
				try {
					// Here the logo is looked up by bankCode. If that fails, the icon from the
					// previous bank stays.
					Drawable dBankLogo = BankLogo.getDrawableBankLogo(context.getResources(),bank.bankCode);
					dBankLogo.setBounds(0, 0, dBankLogo.getMinimumWidth()-20, dBankLogo.getMinimumHeight()-20);
					bankSelectTv.setCompoundDrawables(dBankLogo, null, null, null);
				}catch(Exception e){
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.wopay_bankcard_join_submitBtn) {
			if (!AndroidTools.isNetworkConnected(this)) {
				showToast(getString(R.string.wopay_comm_network_not_connected));
			} else {
				// The check runs again because a popup choice may have replaced the bank since
				// onCreate.
				boolean isInBankList=false;
				if(this.dataList != null && bank != null){
					for (int i=0;i<this.dataList.size();i++){
						if (bank.bankId.equals(this.dataList.get(i).bankId)){
							isInBankList=true;
							break;
						}
					}
				}
				if (!isInBankList)
					setErrorTips("暂不支持此银行申购,请更换其他银行");
				else 
					submitBankCardAuth();
			}
		} else if (v.getId() == R.id.wopay_bankcard_join_sendSmsBtn) {
			if (!AndroidTools.isNetworkConnected(this)) {
				showToast(getString(R.string.wopay_comm_network_not_connected));
			} else {
				// The number must pass the regex check, and a bank must be selected, before a
				// request is sent.
				if (!RegExpValidatorUtils.IsMobile(mobileNumEdt.getText()
						.toString().replace(" ", ""))) {
					setErrorTips(getString(R.string.wopay_me_bankcard_join_inputErrorMobileNum));
				} else if (bank == null) {
					setErrorTips("暂不支持此银行申购,请更换其他银行");
				} else {
					sendVerifyCode();
				}
			}
		} else if (v.getId() == R.id.wopay_bankcard_join_selectBankTv) {
			showBankList();
		} else if (v.getId() == R.id.wopay_bankcard_join_agreeCbx) {
			enableNext();
		} else if (v.getId() == R.id.wopay_bankcard_join_agreeTitle) {
			Intent it=new Intent(this,FinanceProductProtocolActivity.class);
			it.putExtra("title",getResources().getString(R.string.wopay_finance_title_product_protocol));// 标题
			// The protocol screen gets a title and Constants.protocolKJ.
			it.putExtra("protocol", Constants.protocolKJ);
			startActivity(it);
		}
	}

	/**
	 * Next is enabled only when the number has 11 characters, a bank is set, a code was sent,
	 * the code has 6 characters and the agreement box is checked.
	 */
	public void enableNext() {
		// Called from the SMS watcher and from checkbox clicks; it clears any error tip first.
		cleanErrorTips();
		if (mobileNumEdt.getText().toString().replace(" ", "").length() == 11
				&& bank != null && isGetCode
				&& smsNumEdt.getText().toString().replace(" ", "").length() == 6) {
			if (agreeCbx.isChecked()) {
				nextBtn.setEnabled(true);
			} else {
				nextBtn.setEnabled(false);
			}
		} else {
			nextBtn.setEnabled(false);
		}
	}

	private void showBankList() {
		// The popup is built once, with its width taken from the bank text view at that moment,
		// and reused afterwards. It drops 5 px upward so it overlaps the view.
		if (bankListSpinerPop == null) {
			bankListSpinerPop = new FinanceBankChoiceSpinerPopWindow(this,
					dataList);
			bankListSpinerPop.setWidth(bankSelectTv.getWidth());
		}
		bankListSpinerPop.showAsDropDown(bankSelectTv, 0, -5);
	}

	private void sendVerifyCode() {
		// Both listeners close this dialog.
		showLoadingDialog();
		String url = RequestUrlBuild.GetURL_QYB01(this);
		// The request carries the current fund code, the user number, the stripped mobile number,
		// the card number and the bank name.
		String word = RequestXmlBuild.GetXML_QYB01(this,prefs.getCurrFundCode(),
				prefs.getUserNumber(), mobileNumEdt.getText().toString()
						.replace(" ", ""), cardNo, bank.bankName);
		XMLHttpClient req = new XMLHttpClient(this, Method.POST, url, word,
				new Listener<XmlPullParser>() {

					@Override
					public void onResponse(XmlPullParser response) {
						closeLoadingDialog();
						ResponceXmlBean bean = ResponceXmlAnalyze
								.analyzeXml(response);
						if (bean == null) {
							setErrorTips(getResources().getString(
									R.string.wopay_finance_server_is_too_busy));
						} else {
							// A result code of "0" means success. Clearing the code field runs its
							// watcher, which disables Next until a new 6-character code is typed.
							if (!TextUtils.isEmpty(bean.getResultcode())
									&& bean.getResultcode().equals(
											"0")) {
								isGetCode = true;
								smsNumEdt.setText("");
								handler.post(lockGetVifiryCodeBtn);
							} else {
								// The server's reason is shown when present; otherwise a generic
								// busy message is shown.
								String errorMsg = getResources().getString(
										R.string.wopay_finance_server_is_too_busy);
								if (!TextUtils.isEmpty(bean.getReason())) {
									errorMsg = bean.getReason();
								}
								setErrorTips(errorMsg);
							}
						}
					}

				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						closeLoadingDialog();
						String state = VolleyErrorHelper.getMessage(error);
						// The Volley error text is mapped to a message through HttpState's table.
						String errorMsg = HttpState.getHttpStateMap().get(state);
						MyLog.e(TAG, "state:" + state + "===errorMsg:"
								+ errorMsg);
						showToast(errorMsg);
					}
				});
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}

	private void submitBankCardAuth() {
		showLoadingDialog();
		// The phone number is set on the bank before building the request, because GetXML_QYB02
		// reads the whole bank object.
		bank.phoneNum = mobileNumEdt.getText().toString().replace(" ", "");
		String url = RequestUrlBuild.GetURL_QYB02(this);
		String word = RequestXmlBuild.GetXML_QYB02(this,prefs.getCurrFundCode(),
				prefs.getUserNumber(), bank, "0", smsNumEdt.getText()
				.toString().replace(" ", ""));
		XMLHttpClient req = new XMLHttpClient(this, Method.POST, url, word,
				new Listener<XmlPullParser>() {

					@Override
					public void onResponse(XmlPullParser response) {
						closeLoadingDialog();
						// analyzeXml3 is used here because success also needs a non-empty results
						// list.
						ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml3(response);
						if (bean == null) {
							setErrorTips(getResources().getString(
									R.string.wopay_finance_server_is_too_busy));
						} else {
							if (!TextUtils.isEmpty(bean.getResultcode())
									&& bean.getResultcode().equals(
											"0")) {
								if(bean.getResults()!=null && bean.getResults().size()>0){
									MyLog.e(TAG, "update prefs userInfo");
									// Real name and identity number are written only when the
									// stored user has none. _201107 is set to "1", and the user is
									// saved back to prefs.
									UserInfoBean user=prefs.getUserInfo();
									if(TextUtils.isEmpty(user.get_201102())){
										MyLog.e(TAG, "update prefs userInfo realName");
										user.set_201102(realName);
									}
									if(TextUtils.isEmpty(user.get_201111())){
										MyLog.e(TAG, "update prefs userInfo identityNo");
										user.set_201111(identityNo);
									}			
									MyLog.e(TAG, "update prefs userInfo auth");
									user.set_201107("1");
									prefs.setUserInfo(user);
									HashMap<String,String> data=bean.getResults().get(0);
									// The protocol id comes from key "201101". Without that key
									// the dialog closes and the screen stays as it is.
									if (data.containsKey("201101")) {
										bank.protocolId=data.get("201101");
										// The entry point stored in Constants picks the next
										// screen. The non-main path also passes on the "bonus"
										// extra, and both paths return result 39321 and finish.
										if(Constants.financeEnter.equals(Constants.ENTRENCE_MAIN)){
											Intent it=new Intent(FinanceMammonBankCardJoinActivity.this,FinanceMammonProductMainActivity.class);
											it.putExtra("bank", bank);
											startActivity(it);
											setResult(39321);
											finish();
										}else{
											Intent it=new Intent(FinanceMammonBankCardJoinActivity.this,FinanceMammonSignAndGetBonusActivity.class);
											it.putExtra("bank", bank);
											it.putExtra("bonus", getIntent().getSerializableExtra("bonus"));
											startActivity(it);
											setResult(39321);
											finish();
										}
									}
								}else{
									String errorMsg = getResources().getString(
											R.string.wopay_finance_server_is_too_busy);
									if (!TextUtils.isEmpty(bean.getReason())) {
										errorMsg = bean.getReason();
									}
									setErrorTips(errorMsg);
								}
							} else {
								String errorMsg = getResources().getString(
										R.string.wopay_finance_server_is_too_busy);
								if (!TextUtils.isEmpty(bean.getReason())) {
									errorMsg = bean.getReason();
								}
								setErrorTips(errorMsg);
							}
						}
					}

				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						closeLoadingDialog();
						String state = VolleyErrorHelper.getMessage(error);
						String errorMsg = HttpState.getHttpStateMap().get(state);
						MyLog.e(TAG, "state:" + state + "===errorMsg:"
								+ errorMsg);
						showToast(errorMsg);
					}
				});
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}

	/**
	 * Once set by a successful send, this flag is not reset here, so later edits only need a
	 * 6-character code to enable Next.
	 */
	private boolean isGetCode = false;
	CountDownTimer mCountdownTimer = null;

	Runnable lockGetVifiryCodeBtn = new Runnable() {
		@Override
		public void run() {
			// The code field is enabled and the send button locked before the countdown starts.
			smsNumEdt.setEnabled(true);
			sendSmsBtn.setEnabled(false);
			// 120001 ms with 1000 ms ticks makes the first tick read 120001/1000 = 120, so
			// "(120s)" appears first and the count runs down to about 1s. A new timer is created
			// each time; the button stays locked while one runs.
			mCountdownTimer = new CountDownTimer(120001, 1000) {
				public void onTick(long millisUntilFinished) {
					// isCounting goes true on the first tick, which comes right after start.
					isCounting=true;
					sendSmsBtn.setText("(" + millisUntilFinished / 1000
							+ "s)后重新获取");
				}

				public void onFinish() {
					isCounting=false;
					// When the countdown ends, the send button follows the current number length:
					// 11 characters enable it, anything else keeps it disabled.
					if (mobileNumEdt.getText().toString().replace(" ", "")
							.length() == 11) {
						sendSmsBtn.setEnabled(true);
					} else {
						sendSmsBtn.setEnabled(false);
					}
					sendSmsBtn
							.setText(getString(R.string.wopay_me_bankcard_join_sendnum));
				}
			}.start();
		}
	};

	/**
	 * This flag is read by the mobile watcher so that edits do not unlock the send button
	 * mid-countdown.
	 */
	private boolean isCounting=false;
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
		// The pending timer is cancelled so its callbacks stop touching views after destroy, and
		// the receiver is unregistered before super.onDestroy.
		closeLoadingDialog();
		if (mCountdownTimer != null) {
			mCountdownTimer.cancel();
		}
		unRegisterBroadcastReciver();
		super.onDestroy();
	}
}
