/*
 * Checks a product's invitation code before purchase, then sends the user on according to whether
 * they have signed bank cards. Typing exactly six characters enables continue, which sends the
 * typed code to the YZA03 check. Skip is shown only for products marked "2", and it sends the
 * fixed code "AAAAAA" with flag "0". Once the code is accepted, it is stored on the product and
 * queryBankList runs the CXA04 query, which fills bankList and bankNum and opens either the bank
 * card check page or the purchase page. The loading dialog opened for the first request stays up
 * until the second request answers.
 */
package com.unicom.wopay.finance.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.finance.bean.FinanceBankInfo;
import com.unicom.wopay.finance.bean.FinanceProductInfo;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.diy.MyEditText;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * 产品邀请码验证页面
 * 
 */
public class FinanceInvitationCodeActivity extends BaseExActivity {

	/**
	 * Used both as the log tag and as the tag that both requests are queued under.
	 */
	private static final String TAG = FinanceInvitationCodeActivity.class
			.getSimpleName();
	private MyEditText codeEt;
	private FinanceProductInfo product = null;
	private Button goonBtn;
	private Button skipBtn;
	private ArrayList<FinanceBankInfo> bankList = new ArrayList<FinanceBankInfo>();
	/**
	 * Reset to 0 before each bank-list parse and then set from the row carrying key 201102, so a
	 * response without that row leaves it at 0.
	 */
	private int bankNum = 0;// 为0时跳转到信息核对页，不为0时跳转到购买页
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so its views already exist when the base
		// class's onCreate runs.
		setContentView(R.layout.wopay_finance_validate_code);
		super.onCreate(savedInstanceState);

		initView(0);

		codeEt = (MyEditText) findViewById(R.id.wopay_finance_codeEt);
		codeEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				cleanErrorTips();
				// The button is enabled only at exactly six characters. For example, "12345"
				// leaves it disabled, "123456" enables it, and a seventh character disables it
				// again.
				if (codeEt.getText().toString().length() == 6) {
					goonBtn.setEnabled(true);
				} else {
					goonBtn.setEnabled(false);
				}
			}
		});

		goonBtn = (Button) findViewById(R.id.wopay_finance_goonBtn);
		goonBtn.setOnClickListener(this);
		// The button starts disabled because the field starts empty and the watcher has not fired
		// yet.
		goonBtn.setEnabled(false);

		skipBtn = (Button) findViewById(R.id.wopay_finance_skipBtn);
		skipBtn.setOnClickListener(this);
		// Skip is hidden by default. It is shown only when productIsNeedCode is "2", so "1" or any
		// other value keeps it hidden.
		skipBtn.setVisibility(View.GONE);

		product = (FinanceProductInfo) getIntent().getSerializableExtra(
				"product");

		if (product != null) {
			if (!product.productIsNeedCode.equals("1")) {
				// 邀请码可做可不做 显示跳过按钮
				if (product.productIsNeedCode.equals("2")) {
					skipBtn.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Continue submits the typed text with flag "1". Skip submits "AAAAAA" with flag "0", and
		// that flag later decides whether the code is kept.
		if (v.getId() == R.id.wopay_finance_goonBtn) {
			submitInvitationCode(codeEt.getText().toString(),
					"1");
		} else if (v.getId() == R.id.wopay_finance_skipBtn) {
			submitInvitationCode("AAAAAA",
					"0");
		}
	}

	/**
	 * 提交邀请码接口
	 */
	private void submitInvitationCode(final String code, final String isSkip) {

		// On the success path this dialog is not closed here; queryBankList closes it in its own
		// callbacks. Every failure branch in this method closes it before showing the error.
		showLoadingDialog();
		String url = RequestUrlBuild.GetXML_YZA03(this);
		String word = RequestXmlBuild.GetXML_YZA03(this, product.productId,
				code, prefs.getUserNumber(), isSkip);
		XMLHttpClient req = new XMLHttpClient(this, 1, url, word,
				new Response.Listener<XmlPullParser>() {

					@Override
					public void onResponse(XmlPullParser response) {

						ResponceXmlBean bean = ResponceXmlAnalyze
								.analyzeXml(response);
						if (bean == null) {

							closeLoadingDialog();
							setErrorTips(FinanceInvitationCodeActivity.this
									.getResources().getString(
											R.string.wopay_finance_server_is_too_busy));
						} else {
							// Result code "0" means the code was accepted. The product then keeps
							// the typed code when the flag is "1" and an empty string after a
							// skip.
							if (!TextUtils.isEmpty(bean.getResultcode())
									&& bean.getResultcode().equals(
											"0")) {
								// 将验证码保存在product对象里，便于购买
							    product.productInvitationCode = "1".equals(isSkip) ? code : "";
								// 前置查询签约的银行卡
								queryBankList();

							} else {

								String errorMsg = FinanceInvitationCodeActivity.this
										.getResources().getString(
												R.string.wopay_finance_server_is_too_busy);
								// A non-empty reason from the server replaces the generic
								// server-busy text, and it is shown inline through setErrorTips.
								if (!TextUtils.isEmpty(bean.getReason())) {
									errorMsg = bean.getReason();
								}

								closeLoadingDialog();
								setErrorTips(errorMsg);
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						closeLoadingDialog();
						// A transport failure is mapped through HttpState's table by the error
						// message and shown as a toast rather than inline.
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

	/**
	 * Opens no dialog of its own; it relies on the one shown by submitInvitationCode and closes it
	 * first thing in both callbacks.
	 */
	private void queryBankList() {

		String url = RequestUrlBuild.GetXML_CXA04(this);
		String word = RequestXmlBuild.GetXML_CXA04(this,
				prefs.getUserNumber());
		XMLHttpClient req = new XMLHttpClient(this, 1, url, word,
				new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {
						closeLoadingDialog();
						ResponceXmlBean bean = ResponceXmlAnalyze
								.analyzeXml3(response);
						if (bean == null) {

							setErrorTips(FinanceInvitationCodeActivity.this
									.getResources().getString(
											R.string.wopay_finance_server_is_too_busy));

						} else {

							if (!TextUtils.isEmpty(bean.getResultcode())
									&& bean.getResultcode().equals(
											"0")) {

								// An empty or missing result list is treated as an error, and the
								// server's reason is shown if it gave one.
								if (bean.getResults() != null
										&& bean.getResults().size() > 0) {

									// 清空bankList
									bankList.clear();
									
									bankNum = 0;
									// Each row either carries 201102, the signed-card count, or
									// 301101, a card whose fields are keys 301101 to 301108. Rows
									// with neither key are skipped, and a row with both is read
									// only as the count.
									for (int i = 0; i < bean.getResults().size(); i++) {
										@SuppressWarnings("unchecked")
										HashMap<String, String> data = bean.getResults().get(i);

										if (data.containsKey("201102")) {
											String numberStr = data.get("201102");
											try {
												// A value of "2" gives bankNum 2, while a value that
												// cannot be parsed, such as "x", falls back to 0 and
												// sends the user to the check page.
												bankNum = Integer.parseInt(numberStr);
												
											} catch (Exception e) {
												bankNum = 0;
											}

										} else if (data.containsKey("301101")) {
											FinanceBankInfo bank = new FinanceBankInfo();
											bank.cardType = data.get("301101");
											bank.bankId = data.get("301102");
											bank.lastBankNo = data.get("301103");
											bank.bankLogo = data.get("301104");
											bank.bankName = data.get("301105");
											bank.protocolId = data.get("301106");
											bank.limitedAmount = FormatUtils.decodeIntegerAmount(data.get("301107"));
											bank.phoneNum = data.get("301108");
											bankList.add(bank);

										}
									}

									// Even when the count is 0, the card rows already collected
									// are counted and passed as curBankNum to the check page.
									if (bankNum == 0) {
										// 如果未签约要先跳到核对页核对用户信息
										Intent it = new Intent(
												FinanceInvitationCodeActivity.this,
												FinanceBankCardNoCheckActivity.class);
										it.putExtra("product", product);
										it.putExtra("curBankNum",
												bankList.size());
										startActivity(it);
										// The accepted code (empty after a skip) goes back to the caller in this
										// page's own intent, and the page finishes so Back skips it.
										Intent itt = getIntent();
										itt.putExtra("code", product.productInvitationCode);
										setResult(Activity.RESULT_OK, itt);
										finish();

									} else {

										// 默认选择第一张卡
										MyLog.e(TAG, "bankcardList size="
												+ Integer.toString(bankList
														.size()));
										Intent it = new Intent(
												FinanceInvitationCodeActivity.this,
												FinanceProductPurchaseActivity.class);
										// The first card in response order becomes the default
										// card. It is cast to Serializable so that the
										// Serializable putExtra overload is chosen.
										it.putExtra("bank", (Serializable) bankList.get(0));
										it.putExtra("product", product);
										startActivity(it);
										// Same hand-back as the check-page branch: the stored code
										// goes into this page's own intent with RESULT_OK, and the
										// page finishes.
										Intent itt = getIntent();
										itt.putExtra("code", product.productInvitationCode);
										setResult(Activity.RESULT_OK, itt);
										finish();
									}

								} else {

									// 未返回银行卡
									String errorMsg = FinanceInvitationCodeActivity.this
											.getResources().getString(
													R.string.wopay_finance_server_is_too_busy);
									if (!TextUtils.isEmpty(bean.getReason())) {
										errorMsg = bean.getReason();
									}
									setErrorTips(errorMsg);
								}

							} else {

								String errorMsg = FinanceInvitationCodeActivity.this
										.getResources().getString(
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
		// Closing the dialog here dismisses it together with the page, even when a request is
		// still waiting for an answer.
		closeLoadingDialog();
		super.onDestroy();

	}
	
}
