/*
 * Lets the user redeem an amount up to a cap taken from the "amount" extra, paid out to the card
 * taken from the "bank" extra. A text watcher keeps the typed amount to at most one dot and two
 * fractional digits. It also enables the submit button only for a positive value not above the
 * cap. Submitting checks the network, then SHB01 posts an XML request. On result code "0" with at
 * least one result row, fields 201101 and 201102 are forwarded as "amount" and "date" to
 * FinanceMammonRedeemSuccessActivity, and this screen finishes.
 */
package com.unicom.wopay.finance.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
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
import com.unicom.wopay.utils.diy.MyEditText;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

/**
 * @ClassName: FinanceMammonRedeemActivity
 * @Description: 收钱
 */
public class FinanceMammonRedeemActivity extends BaseExActivity {
	
	private static final String TAG = FinanceMammonRedeemActivity.class
			.getSimpleName();
	
	private TextView avaiableAmountTv;	// 最高赎回金额
	private TextView bankCardTv;		// 银行卡名
	private TextView redeemMethodTv;	// 赎回方式
	private MyEditText amountEdt;		// 赎回金额
	private Button redeemBtn;			// 赎回按钮
	
	/**
	 * Starts empty and is set once in onCreate; the watcher parses it on every edit, so it must
	 * hold a number before any text is typed.
	 */
	private String totalAmount = ""; 	// 最大可赎回金额
	
	/**
	 * Sent unchanged as the redeem method in the SHB01 request.
	 */
	private String redeemMethod = "0"; 	// 赎回方式
	
	/**
	 * Null when the caller passed no "bank" extra; SHB01 refuses to send in that case.
	 */
	private FinanceBankInfo bank = null; 	// 当前银行卡信息
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_finance_mammon_redeem);
		super.onCreate(savedInstanceState);
		// The caller must supply an "amount" extra that Double.parseDouble accepts, or the next
		// statement throws before the view is wired.
		initView(R.string.wopay_finance_mammon_button_redeem);
		
		//赎回可用金额，两位小数
		totalAmount = BigDecimal.valueOf(Double.parseDouble(getIntent().getStringExtra("amount"))).setScale(2, RoundingMode.DOWN).toPlainString();
		avaiableAmountTv = (TextView) findViewById(R.id.wopay_finance_avaiable_amountTv);
		// The maximum is cut to two decimals here, e.g. "12.345" becomes "12.34", and the same
		// string is the upper bound for the button check below.
		avaiableAmountTv.setText(MessageFormat.format(getResources().getString(R.string.wopay_finance_avaiable_amount), totalAmount));
		
		//账户信息
		bankCardTv = (TextView) findViewById(R.id.wopay_finance_bankcardTv);
		
		//赎回方式选择
		redeemMethodTv = (TextView) findViewById(R.id.wopay_finance_redeem_methodTv);
		redeemMethodTv.setOnClickListener(this);
		
		//收钱规则
		findViewById(R.id.wopay_finance_redeem_rule).setOnClickListener(this);
		
		//收钱输入
		redeemBtn = (Button) findViewById(R.id.wopay_finance_redeem_submitBtn);
		redeemBtn.setOnClickListener(this);
		amountEdt = (MyEditText) findViewById(R.id.wopay_finance_redeem_amountEt);
		amountEdt.addTextChangedListener(new TextWatcher() {

			// Runs after each edit, where start is the edit offset and count is the number of
			// inserted characters. A lone leading "." or "0" is replaced by "0." with the cursor
			// after the dot. Otherwise, an edit that leaves two dots, or more than two digits
			// after one dot, has its inserted span [start, start+count) cut out. For example,
			// typing 4 into "1.23" gives "1.234" with k=1, length 5 and 1 < 2, so it reverts to
			// "1.23".
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				//起始位是."."和"0",重置为"0."并把光标放置.的后面
				if (start == 0 && amountEdt.getText().toString().equals(".")) {
					amountEdt.setText("0.");
					amountEdt.setSelection(2);
				}else if(start == 0 &&amountEdt.getText().toString().equals("0") ){
					amountEdt.setText("0.");
					amountEdt.setSelection(2);
				}else {	
					//截取小数点后两位max.limit
					int j = 0;
					// Counts the dots in the current text; only zero or one dot is allowed to
					// stand.
					for (int i = 0; i < amountEdt.getText().toString().length(); i++) {
						if (amountEdt.getText().toString().substring(i, i+1).equals(".")) {
							j++;
						}	
					}
					if (j == 0) {
						//0个"."，不做处理
					}else if(j == 1) {
						//1个"."，判断"."后有几位字符
						int k = amountEdt.getText().toString().indexOf(".");
						// The dot index must be at least length-3, leaving no more than two digits
						// after it: "1.23" has 1 < 1 false and is kept.
						if (k < amountEdt.getText().toString().length() - 3) {
							//超过2位，则去掉1位
							String temp = amountEdt.getText().toString();
							amountEdt.setText(temp.substring(0, start)+temp.substring((start+count), temp.length()));
							//光标移动至最后
							amountEdt.setSelection(amountEdt.getText().toString().length());
						}		
					}else {
						//超过1个"."，去掉1位
						String temp = amountEdt.getText().toString();
						amountEdt.setText(temp.substring(0, start)+temp.substring((start+count), temp.length()));
						//光标移动至最后
						amountEdt.setSelection(amountEdt.getText().toString().length());
					}
				}
				//判断赎回按键 字符串是数字通过
				if(amountEdt.getText().toString().length()==0){
					redeemBtn.setEnabled(false);
				}else if(amountEdt.getText().toString().equals("0.")
						||amountEdt.getText().toString().equals("0.0")
						||amountEdt.getText().toString().equals("0.00")){
					redeemBtn.setEnabled(false);
				} else{
					// Compared as doubles against the truncated cap, so "12.34" passes for a cap
					// of "12.34" but "12.35" disables the button. A trailing dot such as "5."
					// still parses as 5.0.
					double allowmount = Double.parseDouble(totalAmount);
					double inputAmount = Double.parseDouble(amountEdt.getText().toString());
					if(inputAmount > allowmount){
						redeemBtn.setEnabled(false);
					}else{
						redeemBtn.setEnabled(true);
					}
				}			
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				MyLog.e(TAG, "afterTextChanged="+s);
			}
		});
		
		//如果第一次进入赎回界面，需要把页面上的数据自动填充为当前选中的银行卡信息
		bank = (FinanceBankInfo) getIntent().getSerializableExtra("bank");
		// Without a card the text stays blank, and pressing submit shows the select-card tip
		// instead of sending.
		if (bank != null) {
			bankCardTv.setText(bank.bankName + " " + "***" + bank.lastBankNo);
			try {
				Drawable dBankLogo = BankLogo.getDrawableBankLogo(getResources(), bank.bankLogo);
				// Shrinks the logo by 20 pixels in each dimension from its minimum size. Any
				// failure loading the logo is swallowed, so the card name still shows without an
				// icon.
				dBankLogo.setBounds(0 , 0, dBankLogo.getMinimumWidth()-20, dBankLogo.getMinimumHeight()-20);
				bankCardTv.setCompoundDrawables(dBankLogo, null, null, null);
			} catch (Exception e) {
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId() == R.id.wopay_finance_redeem_methodTv) {
			
		}else if(v.getId() == R.id.wopay_finance_redeem_submitBtn) {
			// No request is built when offline; only a toast is shown.
			if(!AndroidTools.isNetworkConnected(this)){
				showToast(getString(R.string.wopay_comm_network_not_connected));
			}else {
				SHB01();
			}
			
		}else if(v.getId() == R.id.wopay_finance_redeem_rule) {
			Intent it = new Intent(this, FinanceProductProtocolActivity.class);
			it.putExtra("title", "收钱规则");
			it.putExtra("protocol", Constants.protocolRedeem);
			startActivity(it);
		}
	}
	
	/**
	 * @Method: SHB01
	 * @Description: 产品收钱
	 *
	 */
	private void SHB01() {
		if (bank == null) {
			setErrorTips("请选择银行卡");
			return;
		}
		// Reached only through the enabled button, whose watcher has already parsed this text as a
		// positive number not above the cap.
		double amount = Double.parseDouble(amountEdt.getText().toString());
	
		showLoadingDialog();
		String url = RequestUrlBuild.GetURL_SHB01(this);
		// The amount goes out as integer hundredths: 12.5 formats to "12.50" and becomes "1250".
		// Locale.US guarantees a dot separator, so the replace always strips it.
		String word = RequestXmlBuild.GetXML_SHB01(this, prefs.getCurrFundCode(), 
				bank.protocolId, redeemMethod, String.format(Locale.US, "%.2f", amount).replace(".", ""), bank.bankName, bank.lastBankNo, prefs.getUserNumber());
		XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST, url, word,
				new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {
						closeLoadingDialog();
						ResponceXmlBean bean = ResponceXmlAnalyze
								.analyzeXml(response);
						// A null parse result is shown as the server-busy message.
						if (bean == null) {
							setErrorTips(getResources().getString(R.string.wopay_finance_server_is_too_busy));
						} else {
							// resultcode服务器请求是否成功的标示：0表示请求成功，非0表示请求失败
							if (!TextUtils.isEmpty(bean.getResultcode())
									&& bean.getResultcode().equals("0")) {
								// Only the first result row is read; success also needs a
								// non-empty results list.
								if (bean.getResults() != null
										&& bean.getResults().size() > 0) {							
									HashMap<String, String> map = bean.getResults().get(0);
									String amount = map.get("201101");
									String date = map.get("201102");
									Intent it = new Intent(FinanceMammonRedeemActivity.this, FinanceMammonRedeemSuccessActivity.class);
									it.putExtra("amount", amount);
									it.putExtra("date", date);
									startActivity(it);
									
									//运行到这里，赎回成功，关掉当前页面
									FinanceMammonRedeemActivity.this.finish();									
								} else {
									// Code "0" with no rows counts as an error, with the server's
									// reason preferred over the default text.
									String errorMsg = "系统未返回数据";
									if (!TextUtils.isEmpty(bean.getReason())) {
										errorMsg = bean.getReason();
									}
									setErrorTips(errorMsg);
								}
							} else {
								// Any non-zero or empty result code shows the server reason if
								// present, otherwise the busy message.
								String errorMsg = getResources().getString(R.string.wopay_finance_server_is_too_busy);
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
						// The Volley error is turned into a state key, which is looked up in
						// HttpState's map to pick the text shown.
						String state = VolleyErrorHelper
								.getMessage(error);
						String errorMsg = HttpState.getHttpStateMap().get(
								state);
						MyLog.e(TAG, "state:" + state + "===errorMsg:"
								+ errorMsg);
						setErrorTips(errorMsg);
					}
				});

		// The request is queued under TAG, the class's simple name.
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}
}
