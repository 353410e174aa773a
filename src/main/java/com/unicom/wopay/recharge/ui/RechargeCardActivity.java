/*
 * Lets the user top up with a prepaid card: it fetches the cards on offer, shows up to three
 * suppliers and up to six card prices for the chosen supplier, and collects the card number and
 * password. requestCardList posts the request, creatData turns each result row into a
 * RechargeMobileInfo in allCardList and keeps the first entry per supplier type in supplierList,
 * and the handler then labels the supplier buttons and selects the first supplier. Choosing a
 * supplier fills the amount buttons and preselects its default price, and rechargeMobileInfo holds
 * the selected card. Submit is enabled only while a card is selected and both fields are
 * non-empty. A submit that passes the length checks hands the values to RechargeCardDoingActivity.
 */
package com.unicom.wopay.recharge.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.base.BaseActivity;
import com.unicom.wopay.base.dialog.LoadingDialog;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.recharge.bean.RechargeMobileBean;
import com.unicom.wopay.recharge.bean.RechargeMobileInfo;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.ContinuationClickUtils;
import com.unicom.wopay.utils.broadcast.MyBroadcast;
import com.unicom.wopay.utils.diy.MyEditText;
import com.unicom.wopay.utils.diy.MyToastHelper;
import com.unicom.wopay.utils.diy.ylistview.RefreshableView;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * Implements RefreshListener so that a pull on the refreshable view reloads the card list through
 * onRefresh.
 */
public class RechargeCardActivity extends BaseActivity implements RefreshableView.RefreshListener {

	private static final String TAG = RechargeCardActivity.class.getSimpleName();

	/**
	 * Sent after creatData has filled the lists, so the buttons are updated from the handler.
	 */
	private static final int REQUEST_SUCCESS = 1;

	/**
	 * Used to end a pull-to-refresh after a short delay when there is no network and no request is
	 * made.
	 */
	private static final int REQUEST_CLOSE_REFRESH = 2;

	private Button backBtn;
	private Button supplier1Btn;
	private Button supplier2Btn;
	private Button supplier3Btn;

	private Button amount1Btn;
	private Button amount2Btn;
	private Button amount3Btn;
	private Button amount4Btn;
	private Button amount5Btn;
	private Button amount6Btn;
	
	/**
	 * Show the recharge amount and fee of the selected card, filled by clickCardButton.
	 */
	private TextView rechargeAmountEdt;
	private TextView feesAmountEdt;
	
	private MyEditText cardNoEdt;
	private MyEditText cardPasswordEdt;

	private TextView errorTipsTV;

	private Button submitBtn;

	/**
	 * Card number and password with spaces removed, written by isPageChecked and only meaningful
	 * after it returns true.
	 */
	private String cardNo;
	private String cardPassword;

	private RefreshableView mRefreshableView;

	/**
	 * The card the user has selected; null means no selection, which keeps submit disabled and
	 * fails isPageChecked.
	 */
	RechargeMobileInfo rechargeMobileInfo = null;

	// map集合
	HashMap<String, Button> supplierButtonMap = new HashMap<String, Button>();

	/**
	 * Amount buttons keyed "0" to "5", where key i shows entry i of supplierCardList, just as
	 * supplierButtonMap keys "0" to "2" match supplierList indexes.
	 */
	HashMap<String, Button> buttonMap = new HashMap<String, Button>();

	// 所有供应商的充值卡
	ArrayList<RechargeMobileInfo> allCardList = new ArrayList<RechargeMobileInfo>();

	// 特定供应商的充值卡
	ArrayList<RechargeMobileInfo> supplierCardList = new ArrayList<RechargeMobileInfo>();

	/**
	 * One entry per supplier type, used by creatData to skip types it has already seen.
	 */
	HashMap<String, RechargeMobileInfo> supplierMap = new HashMap<String, RechargeMobileInfo>();
	
	/**
	 * Sorted by supplier type; entry i is shown on supplier button i, so the first entry is the
	 * supplier selected after loading.
	 */
	ArrayList<RechargeMobileInfo> supplierList = new ArrayList<RechargeMobileInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.wopay_recharge_card);
		super.onCreate(savedInstanceState);

		backBtn = (Button) findViewById(R.id.wopay_recharge_card_backBtn);
		supplier1Btn = (Button) findViewById(R.id.wopay_recharge_card_supplier1Btn);
		supplier2Btn = (Button) findViewById(R.id.wopay_recharge_card_supplier2Btn);
		supplier3Btn = (Button) findViewById(R.id.wopay_recharge_card_supplier3Btn);
		amount1Btn = (Button) findViewById(R.id.wopay_recharge_card_amount1Btn);
		amount2Btn = (Button) findViewById(R.id.wopay_recharge_card_amount2Btn);
		amount3Btn = (Button) findViewById(R.id.wopay_recharge_card_amount3Btn);
		amount4Btn = (Button) findViewById(R.id.wopay_recharge_card_amount4Btn);
		amount5Btn = (Button) findViewById(R.id.wopay_recharge_card_amount5Btn);
		amount6Btn = (Button) findViewById(R.id.wopay_recharge_card_amount6Btn);
		
		rechargeAmountEdt = (TextView) findViewById(R.id.wopay_recharge_card_rechargeAmountEdt);
		feesAmountEdt = (TextView) findViewById(R.id.wopay_recharge_card_feesAmountEdt);

		cardNoEdt = (MyEditText) findViewById(R.id.wopay_recharge_card_cardNoEdt);
		cardNoEdt.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		cardPasswordEdt = (MyEditText) findViewById(R.id.wopay_recharge_card_cardPasswordEdt);
		cardPasswordEdt.setImeOptions(EditorInfo.IME_ACTION_DONE);

		errorTipsTV = (TextView) findViewById(R.id.wopay_recharge_card_errorTipsTV);
		submitBtn = (Button) findViewById(R.id.wopay_recharge_card_submitBtn);
		submitBtn.setEnabled(false);

		backBtn.setOnClickListener(this);
		supplier1Btn.setOnClickListener(this);
		supplier2Btn.setOnClickListener(this);
		supplier3Btn.setOnClickListener(this);
		amount1Btn.setOnClickListener(this);
		amount2Btn.setOnClickListener(this);
		amount3Btn.setOnClickListener(this);
		amount4Btn.setOnClickListener(this);
		amount5Btn.setOnClickListener(this);
		amount6Btn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);

		// Both fields share one watcher, so editing either one re-evaluates whether submit may be
		// enabled.
		cardNoEdt.addTextChangedListener(textWatcher);
		cardPasswordEdt.addTextChangedListener(textWatcher);

		// Keys are list indexes as strings, letting initSupplierButton and the handler pair
		// position i in supplierList with a button.
		supplierButtonMap.put("0", supplier1Btn);
		supplierButtonMap.put("1", supplier2Btn);
		supplierButtonMap.put("2", supplier3Btn);

		buttonMap.put("0", amount1Btn);
		buttonMap.put("1", amount2Btn);
		buttonMap.put("2", amount3Btn);
		buttonMap.put("3", amount4Btn);
		buttonMap.put("4", amount5Btn);
		buttonMap.put("5", amount6Btn);

		// The request is asynchronous and Volley delivers its result on the main thread after
		// onCreate returns, so mRefreshableView below is assigned before the callbacks call
		// finishRefresh on it.
		if (AndroidTools.isNetworkConnected(this)) {
			requestCardList();
		} else {
			showToast(getString(R.string.wopay_comm_network_not_connected));
		}

		mRefreshableView = (RefreshableView) findViewById(R.id.wopay_money_wochange_account_refresh_root);
		mRefreshableView.setRefreshListener(this);
	}

	@Override
	public void onRefresh(RefreshableView view) {
		if (AndroidTools.isNetworkConnected(this)) {
			cardNoEdt.setText("");
			cardPasswordEdt.setText("");
			
			// creatData appends to these lists and uses supplierMap to skip known suppliers, so
			// they must be emptied first or a reload would duplicate cards and keep stale
			// suppliers.
			rechargeMobileInfo = null;
			allCardList.clear();
			supplierCardList.clear();
			supplierMap.clear();
			supplierList.clear();
			
			requestCardList();
		} else {
			showToast(getString(R.string.wopay_recharge_card_network_not_power_pull));
			// With no request nothing else calls finishRefresh, so the refresh indicator is closed
			// through the handler after 200 ms.
			handler.sendEmptyMessageDelayed(REQUEST_CLOSE_REFRESH, 200);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A "redo" extra of "1" keeps the entered card number; any other value, or no extra at
		// all, clears it and puts focus back on it.
		if (intent.hasExtra("redo")) {
			String redo = intent.getStringExtra("redo");
			if (!"1".equals(redo)) {
				cardNoEdt.setText("");
				cardNoEdt.requestFocus();
			}
		} else {
			cardNoEdt.setText("");
			cardNoEdt.requestFocus();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The password is cleared every time the screen comes back to the foreground, including
		// the return from the next screen.
		cardPasswordEdt.setText("");
	}

	@Override
	public void onClick(View v) {
		// Every click first clears the error tip and hides the keyboard.
		setErrorTips("");
		AndroidTools.keyBoxGone(this, v);
		int vid = v.getId();
		if (vid == R.id.wopay_recharge_card_backBtn) {
			goBack();
		} else if (vid == R.id.wopay_recharge_card_supplier1Btn || vid == R.id.wopay_recharge_card_supplier2Btn
				|| vid == R.id.wopay_recharge_card_supplier3Btn) {
			// Switching supplier drops the previous card selection; initCardButton may then set a
			// new one from the default price.
			rechargeMobileInfo = null;
			initSupplierButton(vid);
		} else if (vid == R.id.wopay_recharge_card_amount1Btn || vid == R.id.wopay_recharge_card_amount2Btn
				|| vid == R.id.wopay_recharge_card_amount3Btn || vid == R.id.wopay_recharge_card_amount4Btn
				|| vid == R.id.wopay_recharge_card_amount5Btn || vid == R.id.wopay_recharge_card_amount6Btn) {
			clickCardButton(vid);
		} else if (vid == R.id.wopay_recharge_card_submitBtn) {
			// Repeated fast taps on submit are ignored so the next screen is not started twice.
			if (ContinuationClickUtils.isFastDoubleClick()) {
				return;
			}
			if (isPageChecked()) {
				if (AndroidTools.isNetworkConnected(this)) {
					cardNoEdt.setFocusable(true);
					// The activity's own launch intent is reused, so its existing extras travel
					// along with the new "bundle" extra.
					Intent intent = getIntent();
					Bundle bundle = new Bundle();
					bundle.putString("supplierType", rechargeMobileInfo.getSupplierType());
					// The price was stored as a truncated whole number, so it is passed as a
					// string such as "50".
					bundle.putString("cardPrice", rechargeMobileInfo.getCardPrice().toString());
					bundle.putString("cardNo", cardNo);
					bundle.putString("cardPassword", cardPassword);
					intent.putExtra("bundle", bundle);
					intent.setClass(this, RechargeCardDoingActivity.class);
					startActivity(intent);
				} else {
					showToast(getString(R.string.wopay_comm_network_not_connected));
				}
			}
		}
		// Recomputed after every click, with the same rule as the text watcher, because supplier
		// and amount clicks change rechargeMobileInfo without touching the text fields.
		if (rechargeMobileInfo != null && !"".equals(cardNoEdt.getText().toString())
				&& !"".equals(cardPasswordEdt.getText().toString())) {
			submitBtn.setEnabled(true);
		} else {
			submitBtn.setEnabled(false);
		}
	}

	/**
	 * Resets the supplier buttons to gray. For the one whose id matches vid, it sets the input
	 * rules for that supplier type, fills the amount buttons and highlights it orange. The loop
	 * covers only as many buttons as supplierList has entries.
	 */
	private void initSupplierButton(int vid) {
		for (int i = 0; i < supplierList.size(); i++) {
			RechargeMobileInfo rechargeMobile = supplierList.get(i);
			Button supplierBtn = supplierButtonMap.get(String.valueOf(i));
			supplierBtn.setBackgroundResource(R.drawable.wopay_shape_rectangle_round_gray);
			
			if (vid == supplierBtn.getId()) {
				cardNoEdt.setRule(getRule(rechargeMobile.getSupplierType(), 1));
			    cardPasswordEdt.setRule(getRule(rechargeMobile.getSupplierType(), 2));
			    initCardButton(rechargeMobile.getSupplierType());
				supplierBtn.setBackgroundResource(R.drawable.wopay_shape_rectangle_round_orange);
			}
		}
	}

	/**
	 * Takes the given supplier's cards from allCardList and fills the six amount buttons in order.
	 * Each used button keeps its card as a tag under its own id, and the card whose price equals
	 * the default price is selected. Unused buttons get a white background and the text "00".
	 */
	private void initCardButton(String supplierType) {
		supplierCardList = RechargeMobileBean.getCardListByType(supplierType, allCardList);
		for (int i = 0; i < 6; i++) {
			Button amountBtn = buttonMap.get(String.valueOf(i));
			if(i < supplierCardList.size()){
				amountBtn.setBackgroundResource(R.drawable.wopay_shape_rectangle_round_gray);
				RechargeMobileInfo rechargeMobileInfo = supplierCardList.get(i);
				// The tag must be set before clickCardButton below reads it for this same button.
				amountBtn.setTag(amountBtn.getId(), rechargeMobileInfo);
				amountBtn.setText(rechargeMobileInfo.getCardPrice().toString());
				int defultCardPrice = RechargeMobileBean.getDefultCardPrice(supplierCardList);
				if(rechargeMobileInfo.getCardPrice().intValue() == defultCardPrice){
					// If no card matches the default price, rechargeMobileInfo stays as it was
					// (null after a supplier click) and submit stays disabled.
					clickCardButton(amountBtn.getId());
				}
			}else{
				amountBtn.setBackgroundColor(Color.parseColor("#FFFFFF"));
				amountBtn.setText("00");
			}
		}
	}

	/**
	 * Highlights the button with the given id and makes its tagged card the selection, showing the
	 * card's recharge amount and its fee with the currency suffix; the other buttons go gray. Only
	 * the first supplierCardList.size() buttons are scanned, so a button beyond that never becomes
	 * the selection.
	 */
	private void clickCardButton(int vid) {
		for (int i = 0; i < supplierCardList.size(); i++) {
			Button amountBtn = buttonMap.get(String.valueOf(i));
			if (vid == amountBtn.getId()) {
				amountBtn.setBackgroundResource(R.drawable.wopay_shape_rectangle_round_orange);
				rechargeMobileInfo = (RechargeMobileInfo) amountBtn.getTag(amountBtn.getId());
				rechargeAmountEdt.setText(rechargeMobileInfo.getRechargeAmount().toString());
				feesAmountEdt.setText(rechargeMobileInfo.getFeesAmount().toString() + getString(R.string.wopay_comm_yuan));
			} else {
				amountBtn.setBackgroundResource(R.drawable.wopay_shape_rectangle_round_gray);
			}
		}
	}

	/**
	 * Checks in order that a card is selected, the number is non-empty, its length matches the
	 * card's number length, the password is non-empty and its length matches. The first failure
	 * sets the error tip and returns false.
	 */
	private boolean isPageChecked() {
		boolean isChecked = false;
		if (rechargeMobileInfo == null) {
			setErrorTips(getString(R.string.wopay_recharge_card_inputSelectCard));
		} else {
			cardNo = cardNoEdt.getText().toString().trim();
			if (cardNo.length() == 0) {
				setErrorTips(getString(R.string.wopay_recharge_card_inputCardNo));
			} else {
				// Inner spaces are removed before the length check, e.g. "1234 5678 9012" becomes
				// 12 digits and passes only if getCardNoLength() is 12.
				cardNo = cardNo.replace(" ", "");
				if (cardNo.length() != rechargeMobileInfo.getCardNoLength()) {
					setErrorTips(getString(R.string.wopay_recharge_card_inputCardNotLength));
				} else {
					cardPassword = cardPasswordEdt.getText().toString().trim();
					if (cardPassword.length() == 0) {
						setErrorTips(getString(R.string.wopay_recharge_card_inputCardPassword));
					} else {
						cardPassword = cardPassword.replace(" ", "");
						if (cardPassword.length() != rechargeMobileInfo.getCardPasswordLength()) {
							setErrorTips(getString(R.string.wopay_recharge_card_inputCardPasswordNotSure));
						} else {
							isChecked = true;
						}
					}
				}
			}
		}
		return isChecked;
	}

	private void requestCardList() {

		// Both callbacks below close this dialog and end any pull-to-refresh before handling the
		// result.
		showLoadingDialog();

		String url = RequestUrlBuild.getUrl_CZ03(this);
		String xmlBody = RequestXmlBuild.getXML_CZ03(this);

		XMLHttpClient request = new XMLHttpClient(this, Method.POST, url, xmlBody,
				new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {
						closeLoadingDialog();
						mRefreshableView.finishRefresh();
						ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
						if (bean == null) {
							showToast(getString(R.string.wopay_comm_server_not_responding));
						} else if (!bean.getResultcode().equals("0")) {
							String errorMsg = getString(R.string.wopay_comm_server_request_error);
							if (!TextUtils.isEmpty(bean.getReason())) {
								errorMsg = bean.getReason();
							}
							showToast(errorMsg);
						} else if (bean.getResults() == null || bean.getResults().size() == 0) {
							showToast(getString(R.string.wopay_comm_server_not_data));
						} else {
							// The lists are built here, and the button update follows through the
							// handler as REQUEST_SUCCESS.
							creatData(bean.getResults());
							handler.sendEmptyMessage(REQUEST_SUCCESS);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						closeLoadingDialog();
						mRefreshableView.finishRefresh();
						// The Volley error is reduced to a key that the HttpState map turns into
						// the message shown.
						String state = VolleyErrorHelper.getMessage(error);
						String errorMsg = HttpState.getHttpStateMap().get(state);
						showToast(errorMsg);
					}
				});
		MyApplication.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * Turns each result row into a RechargeMobileInfo appended to allCardList; numeric fields are
	 * parsed as doubles and truncated to int.
	 */
	private void creatData(ArrayList<HashMap<String, String>> results) {
		for (int i = 0; i < results.size(); i++) {
			HashMap<String, String> map = results.get(i);
			RechargeMobileInfo rechargeMobileInfo = new RechargeMobileInfo();
			
			String supplierType = map.get("201107");
			rechargeMobileInfo.setSupplierType(supplierType);
			rechargeMobileInfo.setSupplierName(RechargeMobileBean.getSupplierName(supplierType));
			// The price is divided by 100 before truncation, so "5000" becomes 50 and "5050" also
			// becomes 50.
			Double cardPrice = Double.parseDouble(map.get("201108"))/100;
			rechargeMobileInfo.setCardPrice(cardPrice.intValue());
			rechargeMobileInfo.setCardNoLength(Integer.valueOf(map.get("201109")));
			rechargeMobileInfo.setCardPasswordLength(Integer.valueOf(map.get("201110")));
			
			rechargeMobileInfo.setFeesType(map.get("201101"));
			Double feesMax = Double.parseDouble(map.get("201104"));
			rechargeMobileInfo.setFeesMax(feesMax.intValue());
			Double feesMin = Double.parseDouble(map.get("201105"));
			rechargeMobileInfo.setFeesMin(feesMin.intValue());
			Double feesSingleRatio = Double.parseDouble(map.get("201102"));
			rechargeMobileInfo.setFeesSingleRatio(feesSingleRatio.intValue());
			Double feesSinglePrice = Double.parseDouble(map.get("201103"));
			rechargeMobileInfo.setFeesSinglePrice(feesSinglePrice.intValue());
			
			// The fee is computed only after every field above is set, and the recharge amount is
			// built from the fee, so these steps must keep this order.
			String feesAmount = RechargeMobileBean.getFeesAmount(rechargeMobileInfo);
			rechargeMobileInfo.setFeesAmount(feesAmount);
			
			String rechargeAmount = RechargeMobileBean.getRechargeAmount(rechargeMobileInfo.getCardPrice(), feesAmount);
			rechargeMobileInfo.setRechargeAmount(rechargeAmount);
			
			allCardList.add(rechargeMobileInfo);
			
			// The first row seen for a supplier type stands for that supplier.
			if(!supplierMap.containsKey(rechargeMobileInfo.getSupplierType())){
				supplierMap.put(rechargeMobileInfo.getSupplierType(), rechargeMobileInfo);
				supplierList.add(rechargeMobileInfo);
			}
		}
		
		// Types are compared as strings, so "1" sorts before "2" and "3" and the first supplier
		// button shows the smallest type.
		Collections.sort(supplierList, new Comparator<RechargeMobileInfo>() {
			@Override
			public int compare(RechargeMobileInfo lhs, RechargeMobileInfo rhs) {
				return lhs.getSupplierType().compareTo(rhs.getSupplierType());
			}
		});
	}

	// 按供应商类型取输入规则：flag 1 为卡号，2 为密码
	private int getRule(String supplierType, int flag) {
		// Supplier "1" gives 4 and 5, "2" gives 8 and 9, and "3" gives 6 and 7 for number and
		// password; when no branch matches the result stays 0. The value goes to
		// MyEditText.setRule.
		int rule = 0;
		if ("1".endsWith(supplierType) && flag == 1) {
			rule = 4;
		} else if ("1".endsWith(supplierType) && flag == 2) {
			rule = 5;
		} else if ("2".endsWith(supplierType) && flag == 1) {
			rule = 8;
		} else if ("2".endsWith(supplierType) && flag == 2) {
			rule = 9;
		} else if ("3".endsWith(supplierType) && flag == 1) {
			rule = 6;
		} else if ("3".endsWith(supplierType) && flag == 2) {
			rule = 7;
		}
		return rule;
	}

	/**
	 * An empty message hides the tip view; any other text shows it.
	 */
	private void setErrorTips(String message) {
		errorTipsTV.setText(message);
		if (TextUtils.isEmpty(message)) {
			errorTipsTV.setVisibility(View.GONE);
		} else {
			errorTipsTV.setVisibility(View.VISIBLE);
		}
	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			setErrorTips("");
			if (rechargeMobileInfo != null && !"".equals(cardNoEdt.getText().toString())
					&& !"".equals(cardPasswordEdt.getText().toString())) {
				submitBtn.setEnabled(true);
			} else {
				submitBtn.setEnabled(false);
			}
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REQUEST_SUCCESS:
				// Labels one supplier button per supplierList entry with its name, tags it with
				// its type and resets it to gray, then selects the first supplier as if
				// supplier1Btn had been clicked.
				for (int i = 0; i < supplierList.size(); i++) {
					RechargeMobileInfo rechargeMobile = supplierList.get(i);
					Button supplierBtn = supplierButtonMap.get(String.valueOf(i));
					supplierBtn.setText(rechargeMobile.getSupplierName());
					supplierBtn.setTag(rechargeMobile.getSupplierType());
					supplierBtn.setBackgroundResource(R.drawable.wopay_shape_rectangle_round_gray);
				}
				initSupplierButton(R.id.wopay_recharge_card_supplier1Btn);
				break;
			case REQUEST_CLOSE_REFRESH:
				mRefreshableView.finishRefresh();
				break;
			default:
				break;
			}
		};
	};

	LoadingDialog loadDialog = null;

	/**
	 * Created once and reused; it cannot be cancelled by the back key or an outside touch, so only
	 * closeLoadingDialog removes it.
	 */
	private void showLoadingDialog() {
		if (loadDialog == null) {
			loadDialog = new LoadingDialog(this);
			loadDialog.setCancelable(false);
			loadDialog.setCanceledOnTouchOutside(false);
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

	private void showToast(String message) {
		MyToastHelper.makeText(this, message, MyToastHelper.LENGTH_LONG).setAnimation(R.style.toast_anim).show();
	}

	@Override
	public void onStart() {
		super.onStart();
	};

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
		super.onDestroy();
	}

	/**
	 * Returns to the main screen, loaded by class name. CLEAR_TOP with SINGLE_TOP reuses an
	 * existing instance, index 0 and the saved home state are passed, a select broadcast with 0 is
	 * sent, and this activity finishes. If the class cannot be found, only the stack trace is
	 * printed and this screen stays open.
	 */
	public void goBack() {
		Class clazz;
		try {
			clazz = Class.forName("cn.sysavex.wallet.login.MainActivity");
			if (clazz == null) {
				return;
			}
			Intent mainIntent = new Intent(RechargeCardActivity.this, clazz);
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			mainIntent.putExtra("index", 0);
			mainIntent.putExtra("HOMESTATE", prefs.getHomeState());
			startActivity(mainIntent);
			MyBroadcast.sendMainSelectBroadcast(this, 0);
			this.finish();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// The back key is consumed (true is returned) and routed to goBack instead of the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
