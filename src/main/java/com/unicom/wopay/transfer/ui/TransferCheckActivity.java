/*
 * Collects a payee mobile number and a transfer amount, checks them, and hands them to
 * TransferActivity. Each time the screen resumes, it reloads the saved contacts and sends CX01 to
 * fetch the user's own status and balance. Typing an 11-digit number posts a message to the
 * handler, which runs CX05 to look up the payee. That response fills the target fields and
 * errorMsg, and checkTargetUser uses them to enable the next button. On a next press,
 * isPageChecked validates the inputs and transfer() compares the amount with the balance, then
 * either forwards a bundle or offers a card recharge dialog.
 */
package com.unicom.wopay.transfer.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.base.BaseActivity;
import com.unicom.wopay.base.dialog.LoadingDialog;
import com.unicom.wopay.base.dialog.MyAlertDialog;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.recharge.ui.RechargeBankBindedActivity;
import com.unicom.wopay.recharge.ui.RechargeBankCheckActivity;
import com.unicom.wopay.recharge.ui.RechargeCardActivity;
import com.unicom.wopay.transfer.bean.UserItem;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.ContinuationClickUtils;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.RegExpValidatorUtils;
import com.unicom.wopay.utils.Tools;
import com.unicom.wopay.utils.broadcast.MyBroadcast;
import com.unicom.wopay.utils.database2.MyDBHelper;
import com.unicom.wopay.utils.diy.MyEditText;
import com.unicom.wopay.utils.diy.MyToastHelper;
import com.unicom.wopay.utils.diy.SlipButton;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class TransferCheckActivity extends BaseActivity {
	private static final String TAG = TransferCheckActivity.class.getSimpleName();
	/**
	 * Message code that the account watcher posts and the handler turns into a CX05 call.
	 */
	private static final int REQUEST_CX05 = 1;
	
	private LinearLayout userNameLayout;
	private TextView targetUserNameEdt;
	private TextView errorTipsTV;
	
	private MySharedPreferences prefs;
	private Button backBtn;
	private Button nextBtn;
	private ImageButton selectAccountBtn;
	private MyEditText targetAccountEdt;
	private MyEditText transferAmountEdt;
	private SlipButton saveSlip;
	
	/**
	 * The payee fields are reset to "" by the account watcher before each lookup, filled from the
	 * first CX05 result row, and then read by isPageChecked and bundled by transfer().
	 */
	private String targetUserNumber;
	private String targetAccount;
	private String targetUserName = "";
	private Boolean isSaveTarget;
	private String transferAmount;
	private String targetMail;
	private String targetAuth;
	private String targetStatus;
	private String targetRegister;
	/**
	 * Set only by a failed CX05 or KJCZ02 response; while non-empty, isPageChecked refuses to
	 * continue. It is cleared when CX05 starts or a new valid number is typed.
	 */
	private String errorMsg;
	/**
	 * Filled by CX01 and compared in transfer(). It starts at 0.0, so until CX01 succeeds any
	 * amount of 1 or more opens the recharge dialog.
	 */
	private double balance; //帐户余额
	private int rechargeBindBankNum; //充值绑定银行列表数
	
	/**
	 * onActivityResult sets this false so the onResume that follows keeps the typed amount;
	 * onResume then sets it back to true.
	 */
	private boolean isClearEdt = true;
	/**
	 * Loaded from the local database in onResume; onClick checks its size before opening the
	 * contact picker.
	 */
	private ArrayList<UserItem> userList;

	// 收到消息后隐藏收款人姓名并查询收款人
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REQUEST_CX05:
				userNameLayout.setVisibility(View.GONE);
				CX05();
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_transfer_check);

		super.onCreate(savedInstanceState);
		prefs = new MySharedPreferences(TransferCheckActivity.this);

		backBtn = (Button) findViewById(R.id.wopay_transfer_check_backBtn);
		saveSlip = (SlipButton) findViewById(R.id.wopay_transfer_check_saveSlip);
		targetAccountEdt = (MyEditText) findViewById(R.id.wopay_transfer_check_targetAccountEdt);
		targetAccountEdt.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		selectAccountBtn = (ImageButton) findViewById(R.id.wopay_transfer_check_selectAccountBtn);
		userNameLayout = (LinearLayout) findViewById(R.id.wopay_transfer_check_userNameLayout);
		targetUserNameEdt = (TextView) findViewById(R.id.wopay_transfer_check_targetUserNameEdt);
		transferAmountEdt = (MyEditText) findViewById(R.id.wopay_transfer_check_transferAmountEdt);
		transferAmountEdt.setImeOptions(EditorInfo.IME_ACTION_DONE);
		errorTipsTV = (TextView) findViewById(R.id.wopay_transfer_check_errorTipsTV);
		nextBtn = (Button) findViewById(R.id.wopay_transfer_check_nextBtn);

		targetAccountEdt.setRule(1);
		targetAccountEdt.addTextChangedListener(textWatcherAccount);
		transferAmountEdt.addTextChangedListener(textWatcherAmount);
		
		// Saving the payee defaults to on; the slip listener keeps isSaveTarget in step, and that
		// flag is passed in the transfer bundle.
		isSaveTarget = true;
		saveSlip.setCheck(true);
		saveSlip.SetOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void OnChanged(boolean checkState) {
				isSaveTarget = checkState;
			}
		});
		
		backBtn.setOnClickListener(this);
		selectAccountBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);

		// Next starts disabled; checkTargetUser or the amount watcher enable it once both boxes
		// have text and targetUserNumber is non-empty.
		nextBtn.setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		// Clicks arriving too quickly after the previous one are dropped as a whole.
		if (!ContinuationClickUtils.isFastDoubleClick()) {
			setErrorTips("");
			AndroidTools.keyBoxGone(this, v);
			// The intent that started this screen is re-targeted rather than a new one built, so
			// its existing extras travel to the next screen.
			Intent intent = getIntent();
			
			if (v.getId() == R.id.wopay_transfer_check_backBtn) {
				goBack();
			}

			if (v.getId() == R.id.wopay_transfer_check_selectAccountBtn) {
				// The list comes from onResume; an empty list shows a dialog instead of the
				// picker.
				if (userList.size() > 0) {
					intent.setClass(TransferCheckActivity.this,
							TransferUserSelectActivity.class);
					startActivityForResult(intent, 0);
				} else {
					showNotLinkManMsg();
				}
			}

			if (v.getId() == R.id.wopay_transfer_check_nextBtn) {
				if (isPageChecked()) {
					transfer();
				}
			}
		}
	}

	// 选择返回的联系人
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cleared even when the picker is cancelled, so returning from it never wipes the amount.
		isClearEdt = false;
		if (resultCode == RESULT_OK) {
			targetAccount = data.getStringExtra("contacts");
			// setText fires the account watcher, which starts a CX05 lookup when the chosen number
			// has 11 characters after removing spaces.
			targetAccountEdt.setText(targetAccount);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	// 页面数据校验
	private boolean isPageChecked() {
		// A stored server error blocks the step before any field is checked.
		if (errorMsg != null && !"".equals(errorMsg)) {
			setErrorTips(errorMsg);
			return false;
		} 
		
		targetAccount = targetAccountEdt.getText().toString().trim();
		if (targetAccount.length() == 0) {
			setErrorTips(getString(R.string.wopay_transfer_inputTargetAccount));
			return false;

		} else {
			// Spaces are removed so a formatted entry such as "138 0000 0000" is tested as
			// 13800000000, both against the pattern and against the user's own number.
			String mobile = targetAccount.replace(" ", "");
			if (!RegExpValidatorUtils.IsMobile(mobile)) {
				setErrorTips(getString(R.string.wopay_transfer_check_inputErrorMobileNum));
				return false;

			} else if (prefs.getMobile().replace(" ", "").equals(mobile)) {
				setErrorTips(getString(R.string.wopay_transfer_inputTargetAccountSame));
				return false;
			}
		}

		transferAmount = transferAmountEdt.getText().toString().trim();
		if (transferAmount.length() == 0) {
			setErrorTips(getString(R.string.wopay_transfer_inputTransferAmount));
			return false;

		} else {
			String firstChar = transferAmount.substring(0, 1);
			// A leading dot followed by more characters, e.g. ".5", is rejected as below 1; a lone
			// "." falls through to IsDecimal.
			if (".".equals(firstChar) && transferAmount.length() > 1) {
				setErrorTips(getString(R.string.wopay_transfer_inputLow1Amount));
				return false;
			}

			if (!RegExpValidatorUtils.IsDecimal(transferAmount)) {
				setErrorTips(getString(R.string.wopay_transfer_inputTrueTransferAmount));
				return false;
			}

			Double doubleTransferAmount = Double.valueOf(transferAmount);
			// The accepted range is 1 to 999999.99 inclusive: "1" passes, while "0.99" and
			// "1000000" fail.
			if (doubleTransferAmount < 1) {
				setErrorTips(getString(R.string.wopay_transfer_inputLow1Amount));
				return false;
			} 

			if (doubleTransferAmount > 999999.99) {
				setErrorTips(getString(R.string.wopay_transfer_inputOver9Amount));
				return false;
			}
			
			// These checks repeat checkTargetUser's rules on the stored lookup fields; if no
			// lookup has filled them, they are null and no error is raised.
			if ("0".equals(targetRegister)) {
				setErrorTips(getString(R.string.wopay_transfer_inputUserRegisterError));
				return false;
			}

			if ("0".equals(targetStatus)) {
				setErrorTips(getString(R.string.wopay_transfer_inputUserNotExist));
				return false;

			} else if ("8".equals(targetStatus) || "9".equals(targetStatus)) {
				setErrorTips(getString(R.string.wopay_transfer_inputUserStatusError));
				return false;
			}
		}

		return true;
	}

	// 通过联系人查询收款人
	private void CX05() {
		// With no network, only a toast is shown and errorMsg keeps its previous value.
		if (!AndroidTools.isNetworkConnected(TransferCheckActivity.this)) {
			showToast(getString(R.string.wopay_comm_network_not_connected));
			return;
		}

		// Clearing errorMsg first stops an earlier failure from blocking after a new lookup.
		errorMsg = "";
		String loginType = "2";
		showLoadingDialog();
		String url = RequestUrlBuild.getUrl_CX05(TransferCheckActivity.this);
		String word = RequestXmlBuild.getXML_CX05(TransferCheckActivity.this,
				loginType, targetAccount);
		XMLHttpClient req = new XMLHttpClient(TransferCheckActivity.this,
				Request.Method.POST, url, word,
				new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {
						closeLoadingDialog();
						ResponceXmlBean bean = ResponceXmlAnalyze
								.analyzeXml(response);
						if (null == bean) {
							showToast(getString(R.string.wopay_comm_server_not_responding));
						} else if (!bean.getResultcode().equals("0")) {
							// 当联系人中号码出现在钱包时才能点击下一步
							if ("-10520103".equals(bean.getResultcode())) {
								setErrorTips(getString(R.string.wopay_transfer_inputUserNotExist));
							} else {
								// For any other failure the text is stored, so a later next press
								// shows it again and stops.
								errorMsg = getString(R.string.wopay_comm_server_request_error);
								if (!TextUtils.isEmpty(bean.getReason())) {
									errorMsg = bean.getReason();
								}
								setErrorTips(errorMsg);
							}
						} else if (bean.getResults() == null
								|| bean.getResults().size() == 0) {
							showToast(getString(R.string.wopay_comm_server_not_data));
						} else {
							// Only the first result row is used; each missing key yields "".
							// targetAccount is replaced by the server's value.
							HashMap<String, String> map = bean
									.getResults().get(0);
							targetUserNumber = map.containsKey("201101") ? map
									.get("201101") : "";

							targetUserName = map.containsKey("201102") ? map
									.get("201102") : "";

							targetStatus = map.containsKey("201103") ? map
									.get("201103") : "";
									
							targetAccount = map.containsKey("201104") ? map
									.get("201104") : "";

							targetMail = map.containsKey("201105") ? map
									.get("201105") : "";

							targetAuth = map.containsKey("201107") ? map
									.get("201107") : "";
							
							targetRegister = map.containsKey("201108") ? map
									.get("201108") : "";

							checkTargetUser();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						closeLoadingDialog();
						String state = VolleyErrorHelper.getMessage(error);
						String errorMsg1 = HttpState.getHttpStateMap()
								.get(state);
						showToast(errorMsg1);
					}
				});
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}
	
	// 判断收款人状态
	private void checkTargetUser() {
		String checkMsg = "";
		// The status checks come later and overwrite the registration message, so with register
		// "0" and status "8" the status message is shown.
		if ("0".equals(targetRegister)) {
			checkMsg = getString(R.string.wopay_transfer_inputUserRegisterError);
		} 
		
		if ("0".equals(targetStatus)) {
			checkMsg = getString(R.string.wopay_transfer_inputUserNotExist);
		} else if ("8".equals(targetStatus) || "9".equals(targetStatus)) {
			checkMsg = getString(R.string.wopay_transfer_inputUserStatusError);
		} 
		
		if (!"".equals(checkMsg)) {
			setErrorTips(checkMsg);
			// A rejected payee locks the amount box until the watcher sees a new valid number and
			// re-enables it.
			transferAmountEdt.setEnabled(false);
		} else {
			if ("1".equals(targetAuth) || "1".equals(targetAuth)) {
				// The name is masked by replacing its first character with "*", e.g. a
				// three-character name shows as "*" plus its last two characters.
				if (targetUserName != null && !"".equals(targetUserName)) {
					userNameLayout.setVisibility(View.VISIBLE);
					String txtTargetuserName = getString(R.string.wopay_transfer_check_targetUserName)
							+ "*"
							+ targetUserName.substring(1, targetUserName.length())
							+ getString(R.string.wopay_transfer_check_checkName);
					targetUserNameEdt.setText(txtTargetuserName);
				}
			}

			// This is the same enable rule the amount watcher uses: both boxes non-empty and a
			// payee number returned.
			if (!"".equals(targetAccountEdt.getText().toString())
					&& !"".equals(transferAmountEdt.getText().toString())
					&& !"".equals(targetUserNumber)) {
				nextBtn.setEnabled(true);
			} else {
				nextBtn.setEnabled(false);
			}

		}
	}
	
	// 查询自身余额
	private void CX01() {
		// Runs from every onResume, using the stored user number and mobile from prefs.
		String operationType = "1";
		String loginType = "2";
		showLoadingDialog();
		String url = RequestUrlBuild.getUrl_CX01(TransferCheckActivity.this);
		String word = RequestXmlBuild.getXML_CX01(TransferCheckActivity.this,
				operationType, prefs.getUserNumber(), loginType, prefs.getMobile());
		XMLHttpClient req = new XMLHttpClient(TransferCheckActivity.this,
				Request.Method.POST, url, word,
				new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {
						closeLoadingDialog();
						ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
						if (null == bean) {
							showToast(getString(R.string.wopay_comm_server_not_responding));
						} else if (!bean.getResultcode().equals("0")) {
							String requestErrorMsg = getString(R.string.wopay_comm_server_request_error);
							if (!TextUtils.isEmpty(bean.getReason())) {
								requestErrorMsg = bean.getReason();
							}
							showToast(requestErrorMsg);
						} else if (bean.getResults() == null || bean.getResults().size() == 0) {
							showToast(getString(R.string.wopay_comm_server_not_data));
						} else {
							Map<String, String> map = (Map<String, String>) bean
									.getResults().get(0);
							String selfStatus = map.get("201102").toString();
							// The balance value is a comma-separated list of type:value pairs.
							// Only a pair whose type is "201" sets balance; e.g.
							// "201:150.00,202:3" gives 150.0.
							String[] accountBalanceArr = map.get("201105").toString().split(",");
							for (int i = 0; i < accountBalanceArr.length; i++) {
								String[] accountTypeArr = accountBalanceArr[i].split(":");
								if ("201".equals(accountTypeArr[0])) {
									String fen = accountTypeArr[1].toString();
									String txtBalance = fen;
									// An empty value for that pair sets balance to 0; a list with
									// no "201" pair leaves the previous balance in place.
									if (txtBalance != null && !"".equals(txtBalance)) {
										balance = Double.valueOf(txtBalance);
									} else {
										balance = 0D;
									}
								}
							}

							checkUser(selfStatus);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						closeLoadingDialog();
						String state = VolleyErrorHelper.getMessage(error);
						String errorMsg1 = HttpState.getHttpStateMap()
								.get(state);
						showToast(errorMsg1);
					}
				});
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}

	// 判断自身状态
	private void checkUser(String selfStatus) {
		// 钱包账户状态
		if (!"1".equals(selfStatus) && !TextUtils.isEmpty(selfStatus)) {
			// Only a non-empty status other than "1" shows the error and locks the amount box; an
			// empty status passes silently.
			setErrorTips(getString(R.string.wopay_transfer_inputSelfStatusError));
			transferAmountEdt.setEnabled(false);
		} 
	}
	
	// 没有联系人弹框
	private void showNotLinkManMsg() {
		MyAlertDialog.Builder alertBuilder = new MyAlertDialog.Builder(TransferCheckActivity.this);
		alertBuilder.setTitle(R.string.wopay_comm_warm_remind);
		alertBuilder.setMessage(R.string.wopay_transfer_inputNotLinkMan);
		alertBuilder.setPositiveButton(R.string.wopay_comm_sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		alertBuilder.create().show();
	}
	
	// 转账跳转
	private void transfer() {
		// transferAmount was set and checked by isPageChecked just before this call.
		double doubleTransferAmount = Double.valueOf(transferAmount);
		// The dialog opens only when the amount is strictly above the balance; with a balance of
		// 100 and an amount of 100, the transfer proceeds.
		if (balance < doubleTransferAmount) {
			MyAlertDialog.Builder alertBuilder = new MyAlertDialog.Builder(TransferCheckActivity.this);
			alertBuilder.setTitle(R.string.wopay_comm_warm_remind);
			alertBuilder.setMessage(R.string.wopay_transfer_check_recharge_message);
			alertBuilder.setPositiveButton(R.string.wopay_comm_back, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			// The recharge choice goes to the card recharge screen through rechargeCard.
			alertBuilder.setNegativeButton(R.string.wopay_transfer_check_recharge, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							rechargeCard();
							dialog.dismiss();
						}
					});
			alertBuilder.create().show();
		} else {
			Intent intent = getIntent();
			// The payee fields, save flag and amount are packed into one Bundle under the extra
			// key "bundle".
			Bundle bundle = new Bundle();
			bundle.putString("targetUserNumber", targetUserNumber);
			bundle.putString("targetAccount", targetAccount);
			bundle.putString("targetUserName", targetUserName);
			bundle.putBoolean("isSaveTarget", isSaveTarget);
			bundle.putString("transferAmount", transferAmount);
			bundle.putString("targetAuth", targetAuth);
			intent.putExtra("bundle", bundle);
			intent.setClass(TransferCheckActivity.this, TransferActivity.class);
			startActivity(intent);
		}

	}
	
	// 快捷充值接口，查询绑定银行卡
	private void KJCZ02() {
		String userNumber = prefs.getUserNumber();
		String mobileNum = prefs.getMobile();
		String bankCardState = "2";
		showLoadingDialog();
		String url = RequestUrlBuild.getUrl_KJCZ02(TransferCheckActivity.this);
		String word = RequestXmlBuild.getXML_KJCZ02(TransferCheckActivity.this,
				userNumber, mobileNum, bankCardState, "0");
		XMLHttpClient req = new XMLHttpClient(TransferCheckActivity.this,
				Request.Method.POST, url, word,
				new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {
						closeLoadingDialog();
						ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
						if (null == bean) {
							showToast(getString(R.string.wopay_comm_server_not_responding));
						} else if (!bean.getResultcode().equals("0")) {
							errorMsg = getString(R.string.wopay_comm_server_request_error);
							if (!TextUtils.isEmpty(bean.getReason())) {
								errorMsg = bean.getReason();
							}
							showToast(errorMsg);
						} else {
							// The count of returned rows decides in rechargeBank whether the
							// bound-card screen or the card-check screen opens.
							rechargeBindBankNum = bean.getResults().size();
							rechargeBank();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						closeLoadingDialog();
						String state = VolleyErrorHelper.getMessage(error);
						String errorMsg1 = HttpState.getHttpStateMap()
								.get(state);
						showToast(errorMsg1);
					}
				});
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}

	private void rechargeBank() {
		Intent intent = getIntent();
		// Stores this class name in a static field of MyApplication before launching the recharge
		// screen.
		MyApplication.rechargeBankParent = TransferCheckActivity.class.getName();
		if (rechargeBindBankNum > 0) {
			intent.setClass(TransferCheckActivity.this, RechargeBankBindedActivity.class);
		} else {
			intent.setClass(TransferCheckActivity.this, RechargeBankCheckActivity.class);
		}
		startActivity(intent);
	}

	private void rechargeCard() {
		Intent intent = getIntent();
		// Same pattern as rechargeBank, using the card recharge parent field.
		MyApplication.rechargeCardParent = TransferCheckActivity.class.getName();
		intent.setClass(TransferCheckActivity.this, RechargeCardActivity.class);
		startActivity(intent);
	}
	
	// 监听收款人输入框
	private TextWatcher textWatcherAccount = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The box is re-read and stripped of spaces. Only a result of exactly 11 characters
			// triggers checks, so at other lengths earlier lookup results stay in place.
			targetAccount = targetAccountEdt.getText().toString().trim();
			targetAccount = targetAccount.replace(" ", "");
			if (targetAccount.length() == 11) {
				if (!RegExpValidatorUtils.IsMobile(targetAccount)) {
					setErrorTips(getString(R.string.wopay_transfer_check_inputErrorMobileNum));

				} else if (prefs.getMobile().replace(" ", "").equals(targetAccount)) {
					setErrorTips(getString(R.string.wopay_transfer_inputTargetAccountSame));

				} else {
					// Clearing the payee fields and disabling next stops a previous payee from
					// staying usable while the new lookup runs.
					targetUserNumber = "";
					targetUserName = "";
					targetStatus = "";
					targetRegister = "";
					targetUserNameEdt.setText("");
					errorMsg = "";
					setErrorTips(errorMsg);
					nextBtn.setEnabled(false);
					transferAmountEdt.setEnabled(true);
					handler.sendEmptyMessage(REQUEST_CX05);
				}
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

	// 监听金额输入框
	private TextWatcher textWatcherAmount = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// 清除之前的错误提示
			setErrorTips("");

			// Any edit to the amount re-applies the enable rule, so clearing the box disables next
			// at once.
			if ("".equals(targetAccountEdt.getText().toString())
					|| "".equals(transferAmountEdt.getText().toString())
					|| "".equals(targetUserNumber)) {
				nextBtn.setEnabled(false);
				return;
			}

			nextBtn.setEnabled(true);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String txtTransferAmount = transferAmountEdt.getText().toString();
			// Deleting from the Editable inside afterTextChanged fires both watchers again with
			// the shortened text.
			int count = Tools.getOverDecimal2(txtTransferAmount);
			if (count != 0) { // 输入小数位>2
				s.delete(s.length() - 1, s.length());
			}

			// Read again because the deletion above may have changed the text.
			txtTransferAmount = transferAmountEdt.getText().toString();
			if (txtTransferAmount == null || "".equals(txtTransferAmount)) {
				return;
			}
			
			// A lone "." is skipped because Double.valueOf(".") would throw NumberFormatException.
			if (!".".equals(txtTransferAmount)) {
				Double doubleTransferAmount = Double.valueOf(txtTransferAmount);
				// Typing a seventh integer digit, e.g. "1000000", drops the last character back to
				// "100000".
				if (doubleTransferAmount > 999999.99) {
					s.delete(s.length() - 1, s.length());
				}
			}

			// This uses the text read before the cap deletion, so it reflects the value as typed.
			String firstChar = txtTransferAmount.substring(0, 1);
			if (".".equals(firstChar) && txtTransferAmount.length() > 1) {
				setErrorTips(getString(R.string.wopay_transfer_inputLow1Amount));
			}
			
			// "00" is cut back to "0" so no leading zero run can build up.
			if ("00".equals(txtTransferAmount)) {
				s.delete(s.length() - 1, s.length());
			}
		}
	};

	//用于加载等待框
	LoadingDialog loadDialog=null;
	
	private void showLoadingDialog(){
		if(loadDialog==null){
			loadDialog = new LoadingDialog(this);
			// Back and outside touches cannot close it, so it stays up until a response or error
			// arrives.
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
	private void closeLoadingDialog(){
		if(loadDialog!=null){
			loadDialog.dismiss();
		}
	}
	/**
	 * An empty text also hides the tip line, so setErrorTips("") clears both text and space.
	 */
	private void setErrorTips(String tips) {
		errorTipsTV.setText(tips);
		if (TextUtils.isEmpty(tips)) {
			errorTipsTV.setVisibility(View.GONE);
		} else {
			errorTipsTV.setVisibility(View.VISIBLE);
		}
	}
	
	private void showToast(String message){
		MyToastHelper.makeText(this, message, MyToastHelper.LENGTH_LONG).setAnimation(R.style.toast_anim).show();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Each resume reloads the contacts and starts a fresh CX01, so the balance is refreshed
		// after returning from recharge or transfer screens.
		MyDBHelper db = new MyDBHelper(getContentResolver());
		userList = db.searchAllUserAccount(prefs.getUserNumber());
		
		// This skips the clear only when the resume follows the contact picker.
		if (isClearEdt) {
			transferAmountEdt.setText("");
		}

		isClearEdt = true;
		CX01();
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

	public void goBack() {
		try {
			// The main screen is loaded by class name. CLEAR_TOP with SINGLE_TOP returns to an
			// existing instance, with index 0 and a broadcast selecting tab 0. If the class cannot
			// be found, the stack trace is printed and this screen stays open.
			Class<?> className = Class.forName("cn.sysavex.wallet.login.MainActivity");
			if (className != null) {
				Intent itt2 = new Intent(TransferCheckActivity.this, className);
				itt2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				itt2.putExtra("index", 0);
				itt2.putExtra("HOMESTATE", prefs.getHomeState());
				startActivity(itt2);
				
				MyBroadcast.sendMainSelectBroadcast(this, 0);
				
				finish();
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { // 按下键的监控事件
		boolean returnBoolean = false;
		// Back is routed to goBack and consumed; other keys go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			returnBoolean = true;
		}
		return returnBoolean || super.onKeyDown(keyCode, event);
	}
}
