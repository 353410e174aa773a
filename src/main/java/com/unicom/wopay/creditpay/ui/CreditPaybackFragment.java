/*
 * Shows the current bill's capital, fee, interest, due day and full amount, all read from the
 * fragment arguments, and lets the user repay either the full amount or an amount they type in.
 * The payAll switch flips ispaybackall. That flag decides whether submit sends the full-amount
 * text or the typed amount. On the typed path, the "credit_bill_install" argument picks which
 * validator runs. submitPayback turns the yuan amount into a two-decimal string in hundredths and
 * calls payBack_XY06 with this fragment as the listener. bindView then opens
 * CreditWebPaybackActivity with the URL and decoded parameter from the reply map, and finishes the
 * host activity. onResume must run before any submit, because it sets moneyAll and the full-amount
 * text that the submit path reads.
 */
package com.unicom.wopay.creditpay.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.unicom.wopay.R;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.aes.Base64Coder;

import java.math.BigDecimal;
import java.util.HashMap;

@SuppressLint({"NewApi", "ValidFragment"})
public class CreditPaybackFragment extends BaseFragment implements
		OnUiResponseListener {

	TextView paycaptial, paycharge, payintrest, payday, payalltv;

	EditText customMoney;

	ImageView payAll, clear;

	RelativeLayout customPayRl;

	Button submit;

	// True while the full bill is to be repaid. It chooses which row is visible (payalltv or
	// customPayRl) and which amount submitPayback sends.
	boolean ispaybackall = true;

	TextView errTip;

	String phone;
	String orderNo, installNo, param3, isInstall, ispayAll;
	// Filled from key "201101" of the reply map in bindView and handed to the web payback screen.
	String submitURL = null;

	public CreditPaybackFragment() {
		
	}

	public CreditPaybackFragment(Context context) {
		super(context);
		
	}

	// Hides the loading dialog through the host activity, which must be a CreditPayActivity. The
	// call is skipped once the fragment is detached.
	@Override
	public void closeLoadingProgressDialog() {
		if (getActivity() != null){
			((CreditPayActivity)getActivity()).closeLoadingDialog();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void showErr(String tip) {
		errTip.setVisibility(View.VISIBLE);
		errTip.setText(tip);

	}

	// Runs on every keystroke through beforeTextChanged, so a shown error disappears as soon as
	// the user edits the amount.
	private void closeErr() {
		errTip.setText("");
		errTip.setVisibility(View.GONE);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentSwitchListener.setTitle(R.string.credit_title_payback_bill);
		View v = inflater.inflate(R.layout.wopay_credit_pay_bill, null);
		errTip = (TextView) v.findViewById(R.id.credit_payback_custom_err_tv);

		payAll = (ImageView) v.findViewById(R.id.credit_payback_line_iv);

		customPayRl = (RelativeLayout) v
				.findViewById(R.id.credit_pay_back_custom_rl);

		payday = (TextView) v.findViewById(R.id.pay_back_day_tv);
		paycharge = (TextView) v.findViewById(R.id.credit_bill_extra_charge_tv);
		paycaptial = (TextView) v.findViewById(R.id.credit_bill_capital_tv);
		payintrest = (TextView) v.findViewById(R.id.credit_bill_interest_tv);
		customMoney = (EditText) v.findViewById(R.id.credit_pay_bill_sum_et);
		customMoney.addTextChangedListener(new TextWatcher() {

			private boolean isChanged = false;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 最多保留两位小数
				if (s.toString().contains(".")) {
					// Keeps at most two digits after the dot. For example, "12.345" has length 6
					// and its dot at index 2, so 6-1-2=3 > 2 and the text is cut to index 5,
					// giving "12.34" with the cursor at the end. setText re-enters this watcher
					// with the trimmed text.
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0,
								s.toString().indexOf(".") + 2 + 1);
						customMoney.setText(s);
						customMoney.setSelection(s.length());
					}
				}

				// 以小数点开头时补0
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					customMoney.setText(s);
					customMoney.setSelection(2);
				}

				// 以0开头时后面只能跟小数点
				if (s.toString().startsWith("0")
						&& s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						customMoney.setText(s.subSequence(0, 1));
						customMoney.setSelection(1);
						return;
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				closeErr();
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the clear icon once any text is present. The null check avoids a failure
				// when the icon is not bound.
				if (s.length() > 0 && clear != null) {
					clear.setVisibility(View.VISIBLE);
				}
			}
		});
		submit = (Button) v.findViewById(R.id.credit_bill_payback_now_btn);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The full-amount path submits without validation. The typed path validates first,
				// and the check it uses depends on the instalment flag.
				if (ispaybackall) {
					submitPayback();
				} else {
					MyLog.e("back", "is install : "+ getArguments().getString("credit_bill_install"));
					// "0" uses checkZeroValue and "1" uses checkValue. Any other value, including
					// a missing argument, submits nothing.
					if ("0".equals(getArguments().getString(
							"credit_bill_install"))) {
						if (checkZeroValue()) {
							MyLog.e("back","run...0");
							submitPayback();
						}
					}

					if ("1".equals(getArguments().getString(
							"credit_bill_install"))) {
						if (checkValue()) {
							MyLog.e("back","run...1");
							submitPayback();
						}
					}
				}
			}
		});
		payalltv = (TextView)v.findViewById(R.id.credit_payback_line_tv);
		payAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switching off reveals the custom amount row. Switching back on hides that row
				// and the error tip but leaves the typed text in place. The switch background
				// follows the state.
				if (ispaybackall) {
					ispaybackall = false;
					v.setBackgroundResource(R.drawable.wopay_credit_bill_switch_off);

					payalltv.setVisibility(View.GONE);
					customPayRl.setVisibility(View.VISIBLE);

				} else {
					ispaybackall = true;
					v.setBackgroundResource(R.drawable.wopay_credit_bill_switch_on);
					customPayRl.setVisibility(View.GONE);
					payalltv.setVisibility(View.VISIBLE);
					errTip.setVisibility(View.GONE);
				}
			}
		});

		return v;
	}

	@Override

	public void onResume() {
		super.onResume();
		// Re-read on every resume. new BigDecimal throws if "credit_bill_all" is null or not a
		// number.
		String sum = getArguments().getString("credit_bill_total_sum");
		String fee = getArguments().getString("credit_bill_charge");
		String interst = getArguments().getString("credit_bill_interest");
		String backday = getArguments().getString("credit_bill_backday");
		String ball = getArguments().getString("credit_bill_all");
		moneyAll = new BigDecimal(ball);
		paycharge.setText(fee + "元");
		paycaptial.setText(sum + "元");
		payintrest.setText(interst + "元");
		payday.setText(backday);
		// Set without the "元" suffix, because submitPayback parses this text back into a number.
		payalltv.setText(ball);

		
	}

	@Override
	public void showToast(String tip) {
		Toast t = Toast.makeText(this.context, tip, Toast.LENGTH_LONG);
		t.setGravity(Gravity.CENTER, 0, 0);
		t.show();
	}

	@Override
	public void bindView(HashMap<String, String> map) {
		// An empty reply map is ignored. Otherwise the web payback screen is started, and
		// finishing the host activity takes the bill screen off the back stack.
		if (map.size() > 0) {
			submitURL = map.get("201101");
			String p1 = map.get("201103");

			Intent i = new Intent(getActivity(), CreditWebPaybackActivity.class);
			i.putExtra("credit_payback_url", submitURL);
//			H5参数需要进行base64解码
			i.putExtra("credit_payback_p1",Base64Coder.decodeString( p1));
			startActivity(i);
			getActivity().finish();
		}

	}
	// Upper bound for a custom repayment, set from "credit_bill_all" in onResume.
	BigDecimal moneyAll;
	// Checks run in order: empty, more than one dot, trailing dot, above moneyAll, zero. Each
	// failure shows a tip and returns false. Text that is not a number makes new BigDecimal throw.
	private boolean checkValue() {
		if (!ispaybackall) {
			String cmoney = customMoney.getText().toString().trim();
			if (!TextUtils.isEmpty(cmoney)) {
				if (cmoney.indexOf(".") != cmoney.lastIndexOf(".")) {
					MyLog.e("back", "error  1");
					showErr("请输入正确金额");
					return false;
				}
				if (cmoney.lastIndexOf(".") == cmoney.length() -1) {
					MyLog.e("back", "format error 1");
					showErr("请输入正确金额如:12.34");
					return false;
				}
				BigDecimal back = new BigDecimal(cmoney);

				// compareTo returns 1 only when greater. With moneyAll at 100.00, "100.01" is
				// rejected and "100" is allowed.
				if (back.compareTo(moneyAll) == 1) {
					MyLog.e("back", "sum error 1");
					showErr("只还本期账单金额即可");
					return false;
				}
				double d = Double.valueOf(cmoney);
				BigDecimal zero = new BigDecimal(d);
				// BigDecimal compareTo ignores scale, so "0", "0.0" and "0.00" are all rejected.
				if (zero.compareTo(new BigDecimal("0.00")) == 0) {
					MyLog.e("back", "zero error 1");
					showErr("还款金额不能为0");
					return false;
				}
			} else {
				MyLog.e("back", "null");
				showErr("请输入金额");
				return false;
			}
		}
		return true;
	}

	// Checks for empty input, more than one dot and zero. There is no moneyAll bound check here,
	// and Double.valueOf throws on non-numeric text.
	private boolean checkZeroValue() {
		String cmoney = customMoney.getText().toString().trim();
		if (!TextUtils.isEmpty(cmoney)) {
			if (cmoney.indexOf(".") != cmoney.lastIndexOf(".")) {
				MyLog.e("back", "error  0");
				showErr("请输入正确金额");
				return false;
			}
			// Double.valueOf accepts a trailing dot, so "12." passes here as 12.0, although
			// checkValue rejects it.
			double moneydouble = Double.valueOf(cmoney);
			BigDecimal back = new BigDecimal(moneydouble);
			if ((back.compareTo(new BigDecimal("0.00")) == 0)) {
				MyLog.e("back", "zero...");
				showErr("还款金额不能为0");
				return false;
			}
		} else {
			MyLog.e("back", "null...");
			showErr("请输入金额");
			return false;
		}

		return true;
	}

	/**
	 * 提交还款申请，进入还款界面
	 */
	private void submitPayback() {
		// Proceeds only when hasNetWork reports a connection. The loading dialog is shown before
		// the request is sent.
		if (hasNetWork(submit)) {
			 if (getActivity() != null) {
				 ((CreditPayActivity)getActivity()).showLoadingDialog();
				
				 phone = myPrefs.getLoginPhone();
				 isInstall = getArguments().getString("credit_bill_install");
				 if (!ispaybackall ) {
					// Converts yuan to hundredths and rounds half-up at scale 2 to absorb double
					// error. For example, "1.5" becomes 150.0 and is sent as "150.00".
					double cmoney = Double.valueOf(customMoney.getText()
							.toString().trim()) * 100;
					BigDecimal b = new BigDecimal(cmoney);
					b = b.setScale(2, BigDecimal.ROUND_HALF_UP);
					String payback = b.toString();
					if ("1".equals(isInstall)) {
						orderNo = getArguments().getString(
								"credit_bill_install_orderno");
						installNo = getArguments().getString(
								"credit_bill_install_installno");

						ispayAll = (ispaybackall ? "1" : "0");
						// Instalment bills send "1|orderNo|installNo|0" as the third parameter.
						// Other bills send the fixed "0|||1".
						param3 = "1" + "|" + orderNo + "|" + installNo + "|" + "0";
						mWcp.payBack_XY06(context, phone, payback,param3 , this);
					} else {
						mWcp.payBack_XY06(context, phone, payback, "0|||1", this);
					}
				} else {
					// The full amount comes from payalltv, which onResume filled from
					// "credit_bill_all".
					double backmoney = Double.valueOf(payalltv.getText().toString()) * 100;
					BigDecimal bbackmoney = new BigDecimal(backmoney);
					bbackmoney = bbackmoney.setScale(2, BigDecimal.ROUND_HALF_UP);
					String paybackm  = bbackmoney.toString();
					if ("1".equals(isInstall)) {
						orderNo = getArguments().getString(
								"credit_bill_install_orderno");
						installNo = getArguments().getString(
								"credit_bill_install_installno");
						ispayAll = (ispaybackall ? "1" : "0");
						param3 = "1" + "|" + orderNo + "|" + installNo + "|" + "0";
						mWcp.payBack_XY06(context, phone, paybackm, param3, this);
					} else {
						mWcp.payBack_XY06(context, phone, paybackm, "0|||1", this);
					}
				}
			}
		}
	}

}
