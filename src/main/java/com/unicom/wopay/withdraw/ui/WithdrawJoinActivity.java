/*
 * Form for binding a bank card before withdrawal. The real name comes from stored user info and is
 * shown read-only, the bank comes from intent extras, the card number is typed in, and province
 * and city are picked from a local database through background tasks and dropdown popups. Submit
 * is enabled only when the space-free card number has 16 to 19 characters and both place buttons
 * have text. On submit, isPageChecked validates the fields in a fixed order, then bindBankCard
 * posts a TX03 XML request on the application queue under TAG. Success opens WithdrawActivity;
 * failures show an inline tip or a toast.
 */
package com.unicom.wopay.withdraw.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.account.bean.UserInfoBean;
import com.unicom.wopay.base.BaseActivity;
import com.unicom.wopay.base.dialog.LoadingDialog;
import com.unicom.wopay.base.dialog.ReceiverAddressSpinerPopWindow;
import com.unicom.wopay.base.interfaces.IReceiverAddress;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.me.bean.BankLogo;
import com.unicom.wopay.purchase.bean.PurchaseReceiverAddressBean;
import com.unicom.wopay.purchase.bean.PurchaseReceiverBean;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.ContinuationClickUtils;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.RegExpValidatorUtils;
import com.unicom.wopay.utils.database2.MyDBHelper;
import com.unicom.wopay.utils.diy.MyEditText;
import com.unicom.wopay.utils.diy.MyToastHelper;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * 无卡提现加入界面
 */
public class WithdrawJoinActivity extends BaseActivity {
	private static final String TAG = WithdrawJoinActivity.class
			.getSimpleName();

	// 回退按钮
	private Button backBtn;

	// 真实姓名输入框
	private MyEditText realNameEdt;

	// 银行名称按钮
	private Button bankNameBtn;

	// 银行卡账号输入框
	private MyEditText cardNoEdt;

	// 省份选择按钮
	private Button provinceBtn;

	// 城市选择按钮
	private Button cityBtn;

	// 提交按钮
	private Button submitBtn;

	// 错误提示
	private TextView errorTipsTV;

	// 配置文件类
	private MySharedPreferences prefs;

	// 错误信息
	private String errorMsg;

	private String realName;

	/**
	 * Starts as an empty string so the length checks in the picker listeners work before anything
	 * has been typed.
	 */
	private String cardNo = "";
	private String bankName;
	private String branch = "";

	private String provinceName;
	private String cityName;
	/**
	 * Comes from the intent bundle in onCreate and is sent unchanged in the bind request.
	 */
	private String bankNo;

	// 银行卡输入框文字发生变化时监听
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// 清空错误提示信息
			setErrorTips("");
			// Example: "6222 0200 1234 5678" is trimmed and its spaces removed, giving 16
			// characters, which passes the length test below; 15 characters would disable submit.
			cardNo = cardNoEdt.getText().toString().trim();
			cardNo = cardNo.replace(" ", "");

			// The same 16-to-19 rule and province/city condition are repeated in both picker
			// listeners, so changing the rule means editing all three places.
			if (cardNo.length() >= 16 && cardNo.length() <= 19
					&& !"".equals(provinceBtn.getText())
					&& !"".equals(cityBtn.getText())) {
				submitBtn.setEnabled(true);
			} else {
				submitBtn.setEnabled(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	PurchaseReceiverBean bean;
	// 省份选择弹出框
	ReceiverAddressSpinerPopWindow provincePop;
	// 城市选择弹出框
	ReceiverAddressSpinerPopWindow cityPop;
	// 数据库操作类
	MyDBHelper db;

	// 省份数据项
	PurchaseReceiverAddressBean province;
	// 城市数据项
	PurchaseReceiverAddressBean city;

	// IReceiverAddress 接口实现，获取选择的“省”信息
	IReceiverAddress provinceListener = new IReceiverAddress() {
		@Override
		public void onItemClick(int pos) {
			// The chosen province is kept because the city button queries cities by
			// province.getId().
			province = provincePop.getData(pos);
			provinceBtn.setText(province.getAreaName());
			// Enablement is re-checked here because choosing a province can be the step that
			// completes the form.
			if (!"".equals(provinceBtn.getText())
					&& (cardNo.length() >= 16 && cardNo.length() <= 19)
					&& !"".equals(cityBtn.getText())) {
				submitBtn.setEnabled(true);
			} else {
				submitBtn.setEnabled(false);
			}
		}
	};
	// IReceiverAddress 接口实现，获取选择的“城市”信息
	IReceiverAddress cityListener = new IReceiverAddress() {
		@Override
		public void onItemClick(int pos) {
			// The chosen city is cleared again by getProvinceDataTask whenever the province list
			// is reopened.
			city = cityPop.getData(pos);
			cityBtn.setText(city.getAreaName());

			// Same enablement rule as the text watcher, re-run because picking a city can complete
			// the form.
			if (!"".equals(provinceBtn.getText())
					&& (cardNo.length() >= 16 && cardNo.length() <= 19)
					&& !"".equals(cityBtn.getText())) {
				submitBtn.setEnabled(true);
			} else {
				submitBtn.setEnabled(false);
			}
		}
	};

	/**
	 * 加载圈对象
	 */
	LoadingDialog loadDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_withdraw_join);
		super.onCreate(savedInstanceState);

		prefs = new MySharedPreferences(this);

		backBtn = (Button) findViewById(R.id.wopay_withdraw_join_backBtn);
		bankNameBtn = (Button) findViewById(R.id.wopay_withdraw_join_bankNameBtn);
		realNameEdt = (MyEditText) findViewById(R.id.wopay_withdraw_join_realNameEdt);
		cardNoEdt = (MyEditText) findViewById(R.id.wopay_withdraw_join_bankCardNoEdt);
		cardNoEdt.setRule(3);
		provinceBtn = (Button) findViewById(R.id.wopay_withdraw_join_provinceBtn);
		cityBtn = (Button) findViewById(R.id.wopay_withdraw_join_cityBtn);
		errorTipsTV = (TextView) findViewById(R.id.wopay_withdraw_join_errorTipsTV);
		submitBtn = (Button) findViewById(R.id.wopay_withdraw_join_submitBtn);

		backBtn.setOnClickListener(this);
		provinceBtn.setOnClickListener(this);
		cityBtn.setOnClickListener(this);
		provinceBtn.setOnClickListener(this);

		submitBtn.setOnClickListener(this);
		cardNoEdt.addTextChangedListener(textWatcher);

		// 从配置文件获取用户信息
		UserInfoBean user = prefs.getUserInfo();
		// 获取真实姓名，若真实姓名为空，则进行提示；若不为空则显示
		realName = user.get_201102();
		// Only an empty name shows this tip, and the form still loads; isPageChecked blocks
		// submission later, since the name field cannot be edited here.
		if ("".equals(realName)) {
			errorMsg = getString(R.string.wopay_withdraw_join_notRealName);
			setErrorTips(errorMsg);
		}
		realNameEdt.setText(realName);
		// Turning off the cursor and focus keeps the stored real name visible while stopping the
		// user from typing into it.
		if (realNameEdt instanceof EditText) {
			realNameEdt.setCursorVisible(false);
			realNameEdt.setFocusable(false);
			realNameEdt.setFocusableInTouchMode(false);
		}

		// The intent must carry a "bundle" extra with "bankName", "bankNo" and "bankEnglisName" (the
		// code the logo is found by). Without the bundle, this line throws.
		Bundle bundle = this.getIntent().getBundleExtra("bundle");
		bankName = bundle.getString("bankName");
		bankNo = bundle.getString("bankNo");

		// The logo is looked up by the bundle's "bankEnglisName" value.
		Drawable dBankLogo = BankLogo.getDrawableBankLogo(getResources(),
				bundle.getString("bankEnglisName"));
		// 这一步必须要做,否则不会显示.
		dBankLogo.setBounds(0, 0, dBankLogo.getMinimumWidth() - 20,
				dBankLogo.getMinimumHeight() - 20);
		bankNameBtn.setCompoundDrawables(dBankLogo, null, null, null);
		// The two leading spaces keep the bank name from touching the logo.
		bankNameBtn.setText("  " + bankName);

		// Submit starts disabled; only the text watcher or the two picker listeners enable it.
		submitBtn.setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		if (ContinuationClickUtils.isFastDoubleClick()) {
			return;
		}
		// Any earlier error tip is cleared and the keyboard hidden before the click is handled, so
		// a tip only ever reflects the latest action.
		setErrorTips("");
		AndroidTools.keyBoxGone(this, v);
		if (v.getId() == R.id.wopay_withdraw_join_backBtn) {
			finish();
		}
		if (v.getId() == R.id.wopay_withdraw_join_provinceBtn) {
			loadProvince();
		}
		if (v.getId() == R.id.wopay_withdraw_join_cityBtn) {
			// A city list needs a province id, so the city button only warns until a province has
			// been picked.
			if (null != province) {
				loadCity(province.getId());
			} else {
				showToast(getString(R.string.wopay_withdraw_join_inputProvince));
			}
		}
		if (v.getId() == R.id.wopay_withdraw_join_submitBtn) {
			if (isPageChecked()) {
				// Connectivity is checked here and again inside bindBankCard.
				if (AndroidTools.isNetworkConnected(this)) {// 网络正常
					bindBankCard();
				} else {// 网络不正常
					showToast(getString(R.string.wopay_comm_network_not_connected));
				}
			}
		}
	}

	/**
	 * 输入内容校验
	 */
	private boolean isPageChecked() {
		// Checks stop at the first failure and show a single tip. Order: name non-empty, name
		// rules, card non-empty, digits only, length 16 to 19, province, city. On success it also
		// stores realName, cardNo, provinceName and cityName, which bindBankCard sends, so it must
		// run first.
		boolean z = false;
		// 获取真实姓名输入的内容，并进行校验，包括输入不为空和由规则进行拦截
		realName = realNameEdt.getText().toString().trim();
		if (realName.length() == 0) {
			setErrorTips(getString(R.string.wopay_withdraw_join_inputRealName));
		} else {
			// An empty result means the name is valid; codes "1", "2" and "3" map to string
			// resources, and any other non-empty text is shown as it is.
			String errorInfo = RegExpValidatorUtils.getCheckRealName(realName);
			if (!"".equals(errorInfo)) {
				if ("1".equals(errorInfo)) {
					setErrorTips(getString(R.string.wopay_withdraw_join_inputRealNameLength));
				} else if ("2".equals(errorInfo)) {
					setErrorTips(getString(R.string.wopay_withdraw_join_inputRealNameNotNum));
				} else if ("3".equals(errorInfo)) {
					setErrorTips(getString(R.string.wopay_withdraw_join_inputRealNameExsitPunctuation));
				} else {
					setErrorTips(errorInfo);
				}
			} else {
				// 获取银行卡号码输入的内容，并进行非空校验
				cardNo = cardNoEdt.getText().toString().trim();
				if (cardNo.length() == 0) {
					setErrorTips(getString(R.string.wopay_withdraw_join_inputBankCardNo));
				} else {
					// 输入内容由规则拦截，，即只能输入数字，并按银行卡号格式进行输入
					cardNo = cardNo.replace(" ", "");
					// Example: "6222 02ab" becomes "622202ab" after removing spaces; it is not
					// numeric, so the digits-only tip is shown.
					if (!RegExpValidatorUtils.IsNumber(cardNo)) {
						setErrorTips(getString(R.string.wopay_withdraw_join_inputNum));
					} else {
						// Example: 15 digits shows the length tip, while 16 or 19 digits moves on
						// to the province check.
						if (cardNo.length() >= 16 && cardNo.length() <= 19) {
							if (provinceBtn.getText().length() == 0) {
								setErrorTips(getString(R.string.wopay_withdraw_join_inputProvince));
							} else {
								provinceName = provinceBtn.getText().toString();
								if (cityBtn.getText().length() == 0) {
									setErrorTips(getString(R.string.wopay_withdraw_join_inputCity));
								} else {
									cityName = cityBtn.getText().toString();
									z = true;
								}
							}
						} else {
							setErrorTips(getString(R.string.wopay_withdraw_join_inputLength));
						}
					}
				}
			}
		}
		return z;
	}

	/**
	 * 绑定银行卡
	 */
	private void bindBankCard() {

		if (!AndroidTools.isNetworkConnected(this)) {// 网络不正常
			showToast(getString(R.string.wopay_comm_network_not_connected));
		} else {
			String userNumber = prefs.getUserNumber(); // 用户号码
			String operateType = "1"; // 操作类型
			String loginType = "1"; // 登录类型
			String mobile = prefs.getMobile();
			// 提交时去除卡号中的空格
			String newBankCardNo = deleteSpace(cardNo);
			// 显示进度条
			showLoadingDialog();

			String url = RequestUrlBuild.getUrl_TX03(this);

			String word = RequestXmlBuild.getXML_TX03(this, userNumber,
					operateType, loginType, mobile, bankNo, cardNo,
					newBankCardNo, bankName, realName, provinceName, cityName,
					branch);

			XMLHttpClient req = new XMLHttpClient(this, 1, url, word,
					new Response.Listener<XmlPullParser>() {

						@Override
						public void onResponse(XmlPullParser response) {
							// 隐藏进度条
							closeLoadingDialog();

							ResponceXmlBean bean = ResponceXmlAnalyze
									.analyzeXml(response);
							// A null bean means the reply could not be parsed. Result code "0"
							// means success; any other code shows the server's reason when one is
							// given, or a generic message otherwise.
							if (bean == null) {
								showToast(getString(R.string.wopay_comm_server_not_responding));
							} else if (!bean.getResultcode().equals("0")) {
								errorMsg = getString(R.string.wopay_comm_server_request_error);

								if (!TextUtils.isEmpty(bean.getReason())) {
									errorMsg = bean.getReason();
								}

								setErrorTips(errorMsg);
							} else {
								// 页面跳转，跳转到提现主页
								Intent intent = new Intent();
								intent.setClass(WithdrawJoinActivity.this,
										WithdrawActivity.class);
								startActivity(intent);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// 隐藏进度条
							closeLoadingDialog();

							String state = VolleyErrorHelper
									.getMessage(error);
							// The Volley error text is mapped to a readable message through
							// HttpState's map; when there is no entry, a generic request error is
							// shown.
							String errorMsg = HttpState.getHttpStateMap().get(
									state);
							showToast(TextUtils.isEmpty(errorMsg) ? getString(R.string.wopay_comm_server_request_error) : errorMsg);
						}
					});

			// The request is queued under TAG, the same tag onDestroy passes to
			// cancelPendingRequests.
			MyApplication.getInstance().addToRequestQueue(req, TAG);

		}
	}

	/**
	 * 显示省份弹出窗口
	 */
	private class getProvinceDataTask extends
			AsyncTask<String, Integer, ArrayList<PurchaseReceiverAddressBean>> {

		@Override
		protected ArrayList<PurchaseReceiverAddressBean> doInBackground(
				String... params) {
			String parentID = params[0];
			ArrayList<PurchaseReceiverAddressBean> datas = db
					.searchReceiverAddress(parentID);
			return datas;
		}

		@Override
		protected void onPostExecute(ArrayList<PurchaseReceiverAddressBean> datas) {
			city = null;
			cityBtn.setText("");
			if (null != cityPop)
				cityPop.refreshData(new ArrayList<PurchaseReceiverAddressBean>());
			showProvincePop(datas);
			cancel(false);
		}
	}

	/**
	 * 显示城市弹出窗口
	 */
	private class getCityDataTask extends
			AsyncTask<String, Integer, ArrayList<PurchaseReceiverAddressBean>> {

		@Override
		protected ArrayList<PurchaseReceiverAddressBean> doInBackground(
				String... params) {
			String parentID = params[0];
			ArrayList<PurchaseReceiverAddressBean> datas = db
					.searchReceiverAddress(parentID);
			return datas;
		}

		@Override
		protected void onPostExecute(ArrayList<PurchaseReceiverAddressBean> datas) {
			showCityPop(datas);
			cancel(false);
		}
	}

	/**
	 * 获取省份信息
	 */
	private void loadProvince() {
		// Top-level areas are queried with parent id "0", and their ids then serve as parent ids
		// for the city query.
		new getProvinceDataTask().execute("0");
	}

	/**
	 * 获取城市信息
	 * 
	 * @param provinceID
	 *            省份标识
	 */
	private void loadCity(String provinceID) {
		new getCityDataTask().execute(provinceID);
	}

	/**
	 * 显示省份弹出窗口
	 * 
	 * @param fullData
	 *            数据项列表
	 */
	private void showProvincePop(ArrayList<PurchaseReceiverAddressBean> fullData) {
		// The popup is built once, with its width taken from the button's width at that moment and
		// the province listener attached; later calls reuse it and only swap its data.
		if (null == provincePop) {
			provincePop = new ReceiverAddressSpinerPopWindow(this);
			provincePop.setWidth(provinceBtn.getWidth());
			provincePop.setItemListener(provinceListener);
		}

		provincePop.showAsDropDown(provinceBtn, 0, 0);
		provincePop.refreshData(fullData);
	}

	/**
	 * 显示城市弹出窗口
	 * 
	 * @param fullData
	 *            数据项列表
	 */
	private void showCityPop(ArrayList<PurchaseReceiverAddressBean> fullData) {
		// Built lazily like the province popup; the width is taken from cityBtn the first time
		// only.
		if (null == cityPop) {
			cityPop = new ReceiverAddressSpinerPopWindow(this);
			cityPop.setWidth(cityBtn.getWidth());
			cityPop.setItemListener(cityListener);
		}
		cityPop.showAsDropDown(cityBtn, 0, 0);
		cityPop.refreshData(fullData);
	}

	/**
	 * 去除所有空格
	 * 
	 * @param oriStr
	 *            含有空格的原始字符串
	 * @return 去除空格后的字符串
	 */
	public static String deleteSpace(String oriStr) {

		// Example: "6222 0200 1234" splits into three parts that are joined as "622202001234". A
		// string with no space yields one part and is returned unchanged, and only the space
		// character is removed, not tabs.
		String[] fragmentStr = oriStr.split(" ");

		if (fragmentStr.length > 1) {
			StringBuffer fullSb = new StringBuffer();
			for (int i = 0; i < fragmentStr.length; i++) {
				fullSb.append(fragmentStr[i]);

			}
			oriStr = fullSb.toString();
		}
		return oriStr;
	}

	/**
	 * 加载过程框
	 */
	private void showLoadingDialog() {
		// Created once and reused; it cannot be dismissed with Back or an outside touch, so only
		// closeLoadingDialog hides it.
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

	/**
	 * 加载过程框
	 */
	private void closeLoadingDialog() {
		if (loadDialog != null) {
			loadDialog.dismiss();
		}
	}

	/**
	 * 错误提示信息
	 */
	private void setErrorTips(String str) {
		// Null or empty text hides the tip view entirely, so clearing with "" also removes the
		// space it takes up.
		errorTipsTV.setText(str);
		if (TextUtils.isEmpty(str)) {
			errorTipsTV.setVisibility(View.GONE);
		} else {
			errorTipsTV.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 通用Toast方法
	 */
	private void showToast(String str) {
		MyToastHelper.makeText(this, str, MyToastHelper.LENGTH_LONG)
				.setAnimation(R.style.toast_anim).show();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		// A new database helper is created on every resume; the province and city tasks query it,
		// so they depend on onResume having run.
		showLoadingDialog();
		db = new MyDBHelper(getContentResolver());
		closeLoadingDialog();
		super.onResume();
	}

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
		closeLoadingDialog();
		// Dismisses a dialog still showing from an unanswered request and cancels what is queued
		// under TAG before the screen is destroyed.
		MyApplication.getInstance().cancelPendingRequests(TAG);
		super.onDestroy();
	}
}
