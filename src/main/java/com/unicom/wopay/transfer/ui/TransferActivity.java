/*
 * Runs the transfer confirmation screen. onCreate reads the payee, amount and save flag from the
 * launching intent's "bundle" extra, shows them, and queries the balance. Pressing confirm first
 * checks the password field. requestCipherKey then fetches a key and feeds it to that field, and
 * only its success callback calls doTransfer. All three requests go through the application's
 * Volley queue under TAG, open the shared loading dialog, and close it in both callbacks. A failed
 * reply shows an inline tip when resultpage is "0"; otherwise go opens the fail or success screen,
 * reusing this activity's intent.
 */
package com.unicom.wopay.transfer.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.base.BaseActivity;
import com.unicom.wopay.base.dialog.LoadingDialog;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.transfer.bean.UserItem;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.ContinuationClickUtils;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.Tools;
import com.unicom.wopay.utils.database2.MyDBHelper;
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

import org.xmlpull.v1.XmlPullParser;

/**
 * 转账确认页面
 */

public class TransferActivity extends BaseActivity {
	/**
	 * Tag given to every request this screen adds to the application request queue.
	 */
	private static final String TAG = TransferActivity.class.getSimpleName();
	private MyStrengEditText payPasswordEdt;
	private TextView targetUserNameEdt;
	private TextView targetUserMobileEdt;
	private TextView transferAmountEdt;
	private TextView sourceUserEdt;
	private TextView balanceEdt;
	private TextView errorTipsTV;
	private Button backBtn;
	private Button confirmBtn;
	/**
	 * Read from the field in isPageChecked and read again after the cipher key is applied;
	 * doTransfer sends the second value.
	 */
	private String payPassword;

	/** 账户余额 */
	private Double balance;

	private String targetUserNumber;
	private String targetAccount;
	private String targetUserName;
	private String transferAmount;
	/**
	 * When true, a successful transfer stores or updates the payee account in the local database.
	 */
	private Boolean isSaveTarget;
	/**
	 * Only the value "1" makes the payee name display masked.
	 */
	private String targetAuth;
	private MySharedPreferences prefs;

	/**
	 * Last error text from a server reply; go hands it to the fail screen when its flag is "0".
	 */
	private String errorMsg;

	/**
	 * Message 1 hides the secure keyboard; onResume queues it so the hide runs on a later pass of
	 * the main looper rather than inside onResume.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				payPasswordEdt.StopPassGuardKeyBoard();
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_transfer);
		super.onCreate(savedInstanceState);

		prefs = new MySharedPreferences(this);
		backBtn = (Button) findViewById(R.id.wopay_transfer_backBtn);
		MyStrengEditText.setLicense(getString(R.string.wopay_keybox_license_nfc));
		payPasswordEdt = (MyStrengEditText) findViewById(R.id.wopay_transfer_payPasswordEdt);
		// The field accepts letters, digits and the listed punctuation, up to 24 characters, with
		// encrypted output; checkMatch in isPageChecked tests this regex.
		payPasswordEdt.setMatchRegex("^[A-Za-z0-9`~!@#$%^]+$");
		payPasswordEdt.setEncrypt(true);
		payPasswordEdt.setMaxLength(24);
		payPasswordEdt.needScrollView(true);
		payPasswordEdt.setScrollView(findViewById(R.id.wopay_main_layout)); // 需要滚动的layout
		payPasswordEdt.initPassGuardKeyBoard();

		targetUserNameEdt = (TextView) findViewById(R.id.wopay_transfer_targetUserNameEdt);
		targetUserMobileEdt = (TextView) findViewById(R.id.wopay_transfer_targetUserMobileEdt);
		transferAmountEdt = (TextView) findViewById(R.id.wopay_transfer_transferAmountEdt);
		sourceUserEdt = (TextView) findViewById(R.id.wopay_transfer_sourceUserEdt);
		balanceEdt = (TextView) findViewById(R.id.wopay_transfer_balanceEdt);
		errorTipsTV = (TextView) findViewById(R.id.wopay_transfer_errorTipsTV);
		confirmBtn = (Button) findViewById(R.id.wopay_transfer_confirmBtn);

		// This activity handles clicks for both buttons, and the watcher decides when confirm is
		// enabled.
		backBtn.setOnClickListener(this);
		payPasswordEdt.addTextChangedListener(textWatcher);
		confirmBtn.setOnClickListener(this);

		// getBundleExtra returns null when the caller set no "bundle" extra, and the next line
		// would then throw.
		Bundle bundle = this.getIntent().getBundleExtra("bundle");
		targetUserNumber = bundle.getString("targetUserNumber");
		targetAccount = bundle.getString("targetAccount");
		targetUserName = bundle.getString("targetUserName");
		isSaveTarget = bundle.getBoolean("isSaveTarget");
		transferAmount = bundle.getString("transferAmount");

		targetAuth = bundle.getString("targetAuth");
		// 收款人姓名首字以*代替显示
		if (("1".equals(targetAuth) || "1".equals(targetAuth)) && (targetUserName != null)
				&& (!"".equals(targetUserName))) {
			// Example: "ABC" is shown as "*BC" and a one-character name as just "*"; when
			// targetAuth is not "1" the name view keeps its layout text.
			String txtTargetuserName = "*" + targetUserName.substring(1, targetUserName.length());
			targetUserNameEdt.setText(txtTargetuserName);
		}

		// 收款人号码
		targetUserMobileEdt.setText(targetAccount);
		// 金额
		String myTransferAmount = new StringBuilder(String.valueOf(Tools.getDecimal2Bit(Double.valueOf(transferAmount))))
				.append(getString(R.string.wopay_comm_yuan)).toString();
		// The amount string from the extras was parsed as a double, passed through
		// Tools.getDecimal2Bit and suffixed with the unit string.
		transferAmountEdt.setText(myTransferAmount);

		// Confirm stays off until the watcher sees password input.
		confirmBtn.setEnabled(false);
		sourceUserEdt.setText(prefs.getMobile());
		// Without a connection no balance is fetched, so neither the balance nor the
		// insufficient-funds tip appears.
		if (AndroidTools.isNetworkConnected(this)) {
			queryAccountBalance();
		} else {
			showToast(getString(R.string.wopay_comm_network_not_connected));
		}
	}

	@Override
	public void onClick(View v) {
		// Rapid repeat taps are ignored; each accepted tap hides both the system and the secure
		// keyboard before acting.
		if (!ContinuationClickUtils.isFastDoubleClick()) {
			AndroidTools.keyBoxGone(this, v);
			payPasswordEdt.StopPassGuardKeyBoard();
			if (v.getId() == R.id.wopay_transfer_backBtn) {
				finish();
			}

			// 确认按钮
			if (v.getId() == R.id.wopay_transfer_confirmBtn) {
				// A valid password starts the chain: cipher key request first, then doTransfer
				// from its success callback.
				if (isPageChecked()) {
					if (AndroidTools.isNetworkConnected(this)) {
						requestCipherKey();
					} else {
						showToast(getString(R.string.wopay_comm_network_not_connected));
					}
				}
			}
		}
	}

	/**
	 * 跳转至Successs或Failed页
	 * 
	 * @param flag
	 *            0:失败1:成功
	 */
	private void go(String flag) {
		// Keeps the incoming intent's other extras but replaces "bundle" with one holding only
		// errorMsg (flag "0") or transferAmount (any other flag); finishing means back does not
		// return here.
		Intent intent = this.getIntent();
		Bundle bundle = new Bundle();
		if ("0".equals(flag)) {
			bundle.putString("errorMsg", errorMsg);
			intent.putExtra("bundle", bundle);
			intent.setClass(this, TransferFailActivity.class);
		} else {
			bundle.putString("transferAmount", transferAmount);
			intent.putExtra("bundle", bundle);
			intent.setClass(this, TransferSuccessActivity.class);
		}
		startActivity(intent);
		finish();
	}

	/**
	 * getOutput3 is treated as the entered length. 0 shows the empty-input tip, 5 or 25 shows the
	 * length tip, and 6 to 24 moves on to the regex check; true only when every check passes.
	 */
	private boolean isPageChecked() {
		boolean isChecked = false;
		payPassword = payPasswordEdt.getOutput4();
		// 未输入
		if (payPasswordEdt.getOutput3() <= 0) {
			setErrorTips(getString(R.string.wopay_transfer_inputPayPassword));
		} else {
			// 密码小于6位或大于24位
			if (payPasswordEdt.getOutput3() < 6 || payPasswordEdt.getOutput3() > 24) {
				setErrorTips(getString(R.string.wopay_transfer_inputErrorPayPassword));
			} else {
				// 密码含有除指定以外的标点符号
				if (!payPasswordEdt.checkMatch()) {
					setErrorTips(getString(R.string.wopay_comm_password_input_punctuation_errror));
				} else {
					isChecked = true;
				}
			}
		}
		return isChecked;
	}

	/**
	 * 查询账户余额
	 */
	private void queryAccountBalance() {
		String operationType = "1";
		String loginType = "2";
		showLoadingDialog();
		String url = RequestUrlBuild.getUrl_CX01(this);
		String word = RequestXmlBuild.getXML_CX01(this, operationType, prefs.getUserNumber(), loginType,
				prefs.getMobile());
		XMLHttpClient req = new XMLHttpClient(this, Method.POST, url, word, new Listener<XmlPullParser>() {
			@Override
			public void onResponse(XmlPullParser response) {
				closeLoadingDialog();
				ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
				if (bean != null) {
					// Any resultcode other than "0" is a failure. A non-empty server reason
					// replaces the generic text, and resultpage "0" keeps the user here, while any
					// other value opens the fail screen.
					if (!bean.getResultcode().equals("0")) {
						errorMsg = getString(R.string.wopay_comm_server_request_error);
						if (!TextUtils.isEmpty(bean.getReason())) {
							errorMsg = bean.getReason();
						}
						if ("0".equals(bean.getResultpage())) {// 本页显示错误提示
							setErrorTips(errorMsg);
							return;
						} else { // 跳转至FailActivity
							go("0");
							return;
						}
					}
					// A success with no result rows counts as a failure and leaves this screen.
					if (bean.getResults() == null || bean.getResults().size() == 0) {
						showToast(getString(R.string.wopay_comm_server_not_data));
						errorMsg = getString(R.string.wopay_comm_server_not_data);
						go("0");
						return;
					}
					ArrayList<HashMap<String, String>> results = bean.getResults();
					// The "201105" value is a comma-separated list of type:value pairs, and only
					// the pair whose type is "201" sets balance and its display. Example:
					// "201:150.00,202:3" gives balance 150.0, shown as 150.00 plus the unit
					// string.
					String[] accountBalanceArr = results.get(0).get("201105").toString().split(",");
					for (int i = 0; i < accountBalanceArr.length; i++) {
						String[] accountTypeArr = accountBalanceArr[i].split(":");
						// 账户余额
						if ("201".equals(accountTypeArr[0])) {
							String fen = accountTypeArr[1].toString();
							if (fen != null && !"".equals(fen)) {
								String txtBalance = fen;
								balance = Double.valueOf(txtBalance);
								balanceEdt.setText(new StringBuilder(String.valueOf(txtBalance)).append(getString(R.string.wopay_comm_yuan)).toString());
							}
						}
					}
					// A shortfall only shows a tip; confirm is not disabled by it.
					if (balance != null && balance < Double.valueOf(transferAmount)) {
						setErrorTips(getString(R.string.wopay_transfer_inputBalanceNotEnough));
					}
				} else {
					showToast(getString(R.string.wopay_comm_server_not_responding));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				closeLoadingDialog();
				// The Volley error message is looked up in HttpState's table to get the text
				// shown.
				String state = VolleyErrorHelper.getMessage(error);
				String errorMsg = HttpState.getHttpStateMap().get(state);
				showToast(errorMsg);
			}
		});
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}

	/**
	 * 进行转账
	 */
	private void doTransfer() {
		String userNumber = prefs.getUserNumber();
		// Spaces are stripped from the payee account, and this stripped value is also what gets
		// saved to the database on success.
		targetAccount = targetAccount.replace(" ", "");
		String accountType = "201";
		// The amount string from the extras goes through Tools.getFenByYuan before sending.
		String amount = Tools.getFenByYuan(transferAmount);
		// 是否发送短信息
		String sendSMSFlag = "Y";
		String remark = "";

		showLoadingDialog();
		String url = RequestUrlBuild.getUrl_ZZ01(this);
		// payPassword is the value captured after requestCipherKey applied the key; the payee
		// account fills two slots of the request.
		String word = RequestXmlBuild.getXML_ZZ01(this, userNumber, targetAccount, "", accountType, amount, payPassword,
				sendSMSFlag, remark, targetAccount);

		XMLHttpClient req = new XMLHttpClient(this, Method.POST, url, word, new Listener<XmlPullParser>() {

			@Override
			public void onResponse(XmlPullParser response) {
				closeLoadingDialog();
				ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
				if (bean == null) {
					showToast(getString(R.string.wopay_comm_server_not_responding));
				} else {
					// Failure routing matches the balance query: inline tip for resultpage "0",
					// fail screen otherwise.
					if (!bean.getResultcode().equals("0")) {
						errorMsg = getString(R.string.wopay_comm_server_request_error);
						if (!TextUtils.isEmpty(bean.getReason())) {
							errorMsg = bean.getReason();
						}
						if ("0".equals(bean.getResultpage())) {// 本页显示错误提示
							setErrorTips(errorMsg);
						} else { // 跳转至FailActivity
							go("0");
						}
					} else { // 请求成功
						// Finds an existing row for this user and payee account. None found
						// inserts one; otherwise the first match's id is reused, so that row is
						// updated instead of duplicated.
						if (isSaveTarget) {
							MyDBHelper db = new MyDBHelper(getContentResolver());
							UserItem userAccountBean = new UserItem();
							userAccountBean.setUserNumber(prefs.getUserNumber());
							// 记录收款账号
							userAccountBean.setContacts(targetAccount);
							ArrayList<UserItem> list = db.searchUserAccount(prefs.getUserNumber(), targetAccount);
							if (list.size() == 0) {
								db.saveUserAccount(userAccountBean);
							} else {
								String id = list.get(0).getId();
								userAccountBean.setId(id);
								db.updateUserAccount(userAccountBean);
							}
						}
						// The success screen opens whether or not the payee was saved.
						go("1");
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				closeLoadingDialog();
				String state = VolleyErrorHelper.getMessage(error);
				String errorMsg = HttpState.getHttpStateMap().get(state);
				showToast(errorMsg);
			}
		});
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}

	/**
	 * 获取key
	 */
	private void requestCipherKey() {
		showLoadingDialog();
		String url = RequestUrlBuild.getUrl_MM10(this);
		String mobile = prefs.getMobile();
		String word = RequestXmlBuild.getXML_MM10(this, "6", mobile);
		XMLHttpClient req = new XMLHttpClient(this, Method.POST, url, word, new Listener<XmlPullParser>() {

			@Override
			public void onResponse(XmlPullParser response) {
				closeLoadingDialog();
				ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
				if (bean == null) {
					showToast(getString(R.string.wopay_comm_server_not_responding));
				} else {
					if (!bean.getResultcode().equals("0")) {
						errorMsg = getString(R.string.wopay_comm_server_request_error);
						if (!TextUtils.isEmpty(bean.getReason())) {
							errorMsg = bean.getReason();
						}
						// Key failures always stay on this screen, unlike the other two requests,
						// which may open the fail screen.
						setErrorTips(errorMsg);
					} else { // 请求成功
						ArrayList<HashMap<String, String>> resultArray = bean.getResults();
						if (resultArray == null || resultArray.size() == 0) {
							showToast(getString(R.string.wopay_comm_server_not_data));
							errorMsg = getString(R.string.wopay_comm_server_not_data);
							setErrorTips(errorMsg);
						} else {
							HashMap<String, String> map = resultArray.get(0);
							// A reply without "201101" leaves the key empty, yet it is still set
							// and the transfer still proceeds.
							String cipherKey = "";
							if (map.containsKey("201101")) {
								cipherKey = map.get("201101");
							}
							// 输出key
							payPasswordEdt.setCipherKey(cipherKey);
							// Re-read after the key is set, so the password sent reflects this key
							// rather than the value read in isPageChecked.
							payPassword = payPasswordEdt.getOutput4();
							doTransfer();
						}
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				closeLoadingDialog();
				String state = VolleyErrorHelper.getMessage(error);
				String errorMsg = HttpState.getHttpStateMap().get(state);
				showToast(errorMsg);
			}
		});
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}

	/**
	 * Created lazily and reused by all three requests; back and outside touches do not cancel it,
	 * so it stays until a response callback closes it.
	 */
	LoadingDialog loadDialog = null;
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
		if (loadDialog != null) {
			loadDialog.dismiss();
		}
	}

	/**
	 * 设置错误提示信息
	 * @param tips
	 * 	错误提示信息
	 */
	private void setErrorTips(String tips) {
		// Empty or null text hides the tip view; any other text shows it.
		errorTipsTV.setText(tips);
		if (TextUtils.isEmpty(tips)) {
			errorTipsTV.setVisibility(View.GONE);
		} else {
			errorTipsTV.setVisibility(View.VISIBLE);
		}
	}

	private void showToast(String message) {
		MyToastHelper.makeText(this, message, MyToastHelper.LENGTH_LONG).setAnimation(R.style.toast_anim).show();
	}

	/**
	 * Every edit clears the tip, and confirm is enabled only while getOutput3 is non-zero.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			setErrorTips("");
			if (payPasswordEdt.getOutput3() == 0) {
				confirmBtn.setEnabled(false);
			} else {
				confirmBtn.setEnabled(true);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume clears the password field and queues message 1 to hide the secure keyboard.
		payPasswordEdt.setText("");
		handler.sendEmptyMessage(1);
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
		super.onDestroy();
	}
}
