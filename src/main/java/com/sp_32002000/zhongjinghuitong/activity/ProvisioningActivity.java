/*
 * Shows the user's basic wallet details and sends a provisioning request for them to a
 * service-provider gateway. onCreate wires up the wallet and gateway objects, reads "AppID" from
 * the intent, then calls init, which loads the user map shared by the screen and the request
 * builder. The apply button shows a progress dialog and starts a worker thread that builds the
 * JSON request, transmits it and parses the reply. Every outcome dismisses the progress dialog and
 * opens a one-button notice. Only a successful reply makes the notice's confirm button return
 * RESULT_OK and finish.
 */
package com.sp_32002000.zhongjinghuitong.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.sysavex.wallet.client.framework.WApplication;
import cn.sysavex.wallet.client.framework.api.WalletManager;
import cn.sysavex.wallet.client.framework.api.http.SpAppGateWay;

import com.zenrevan.wallet.core.http.exception.NoNetworkException;
import com.zenrevan.wallet.core.http.exception.NoResponseException;
import com.sp_32002000.zhongjinghuitong.R;
import com.sp_32002000.zhongjinghuitong.dialog.Dialogs;
import com.sp_32002000.zhongjinghuitong.dialog.NoticeOneBtnDialogListener;
import com.sp_32002000.zhongjinghuitong.util.CommonUtils;
import com.zenrevan.wallet.core.se.util.HexString;
import com.sp_32002000.zhongjinghuitong.util.Message;
import com.sp_32002000.zhongjinghuitong.util.MessageConvert;
import com.sp_32002000.zhongjinghuitong.view.TitleBarView;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProvisioningActivity extends FragmentActivity implements
		TitleBarView.OnTitleBarEventListener {

	private final static String TAG = "ProvisioningActivity";
	String aid = "A00000015143525300";
	private WApplication app;
	private LayoutInflater myInflater;
	private TextView name, phoneNumber, IDtype, IDNumber;
	private SpAppGateWay spGw;
	private WalletManager walletManager;
	private String appId;
	private TitleBarView titleBarView;
	protected Dialog mProgressDialog;
	private TextView mProText;
	/**
	 * Filled once in init from getUserBasicInfo, then read both for the labels and by
	 * getProcessata under the keys Name, PhoneNO, IDType and IDValue.
	 */
	private Map<String, String> infoMap;
	/**
	 * Written by showNoticeOneBtnDialog and read and cleared by the dialog listener, so it tells
	 * the confirm click whether the last notice came from a successful reply.
	 */
	private boolean isNeedFinish = false;
	/**
	 * Set on the worker thread from the decoded reply, then read by the posted runnable that shows
	 * it.
	 */
	private String desc = "";
	private Button applyBtn;
	private Dialogs.NoticeOneBtnDialog noticeOneBtnDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.com_sp_32002000_provisioning);
		Log.d(TAG, "onCreate>>>>>>>>>");
		myInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		app = (WApplication) getApplication();
		spGw = app.getNetworkManager().getSpAppGateWay();
		walletManager = app.getWalletManager();
		titleBarView = (TitleBarView) findViewById(R.id.titlebar_view);
		titleBarView
				.setTitle(getString(R.string.com_sp_32002000_provision_activity_title));
		titleBarView.showBack(true);
		titleBarView.setEventListener(this);

		// Null if the launching intent has no "AppID" extra; it is copied into every request.
		appId = getIntent().getStringExtra("AppID");

		// Must run after walletManager is assigned, because init reads the user map through it.
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume>>>>>>>>>");

	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause>>>>>>>>>");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy>>>>>>>>>");
		super.onDestroy();
	}

	@Override
	public void onBackClicked() {
		finish();

	}

	private void init() {
		applyBtn = (Button) this.findViewById(R.id.apply);
		applyBtn.setOnClickListener(onClickListener);
		name = (TextView) this.findViewById(R.id.zj_name);
		phoneNumber = (TextView) this.findViewById(R.id.zj_phone);
		IDtype = (TextView) this.findViewById(R.id.zj_type);
		IDNumber = (TextView) this.findViewById(R.id.zj_number);
		// If a key is absent, get returns null and string concatenation shows the text "null" in
		// the label.
		infoMap = walletManager.getUserBasicInfo("");
		name.setText(getString(R.string.com_sp_32002000_name) + ":"
				+ infoMap.get("Name"));
		phoneNumber.setText(getString(R.string.com_sp_32002000_phoneNumber)
				+ ":" + infoMap.get("PhoneNO"));
		// Only the ID-type code "02" gets the ID-card label; any other value, including null, gets
		// the unknown label.
		if ("02".equals(infoMap.get("IDType"))) {
			IDtype.setText(getString(R.string.com_sp_32002000_type) + ":"
					+ "身份证");
		} else {
			IDtype.setText(getString(R.string.com_sp_32002000_type) + ":"
					+ "未知");
		}

		IDNumber.setText(getString(R.string.com_sp_32002000_idNumber) + ":"
				+ infoMap.get("IDValue"));

	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.d(TAG, "apply btn clicked>>>>");
			// Shown on the UI thread before the worker starts; every branch below dismisses it.
			showProgressDialog(ProvisioningActivity.this,
					getString(R.string.com_sp_32002000_loding));
			// transmit blocks on the network, so the request and reply parsing run off the UI
			// thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					String respose;
					try {
						// requestData runs on this worker thread, reading appId and infoMap.
						respose = spGw.transmit(requestData());
					} catch (NoNetworkException e) {
						e.printStackTrace();
						// UI work from this thread is handed to CommonUtils.makeLooperThread
						// rather than touching views directly.
						CommonUtils.makeLooperThread(new Runnable() {

							@Override
							public void run() {
								dismissProgressDialog();
								showNoticeOneBtnDialog(
										getString(R.string.com_sp_32002000_failed_by_network),
										false);
							}
						});
						// Returning here skips parsing, since respose was never assigned.
						return;
					} catch (NoResponseException e) {
						e.printStackTrace();
						CommonUtils.makeLooperThread(new Runnable() {

							@Override
							public void run() {
								dismissProgressDialog();
								showNoticeOneBtnDialog(
										getString(R.string.com_sp_32002000_failed_by_noresponse),
										false);
							}
						});
						return;
					}
					Log.d(TAG, "respose>>>>>" + respose.toString());
					try {
						JSONObject resultJsonObject = new JSONObject(respose);
						// 解析获取transmitRs里的数据
						JSONObject transmitRs = resultJsonObject
								.getJSONObject("transmitRs");
						String status = transmitRs.getString("status");
						Log.d(TAG, "status>>>>>>>>:" + status);
						String result = transmitRs.getString("result");
						Log.d(TAG, "result>>>>>>>:" + result);
						String descStr = transmitRs.getString("desc");
						// descStr is hex-decoded into bytes and read as text in the platform
						// charset. That text is hex-decoded again and read with Java's "unicode"
						// (UTF-16) decoder.
						String temp = new String(
								HexString.hexStringToBytes(descStr));
						desc = new String(HexString.hexStringToBytes(temp),
								"unicode");
						Log.d(TAG, "desc>>>>>>>>>>>>:" + desc);
						// Success needs both status "00000000" and result "01". Only then is the
						// notice flagged to finish the activity; any other pair shows desc and
						// leaves the screen open.
						if (status.equals("00000000") && result.equals("01")) {
							CommonUtils.makeLooperThread(new Runnable() {

								@Override
								public void run() {
									dismissProgressDialog();
									showNoticeOneBtnDialog(desc, true);

								}
							});
						} else {
							CommonUtils.makeLooperThread(new Runnable() {

								@Override
								public void run() {
									dismissProgressDialog();
									showNoticeOneBtnDialog(desc, false);
								}
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();
						CommonUtils.makeLooperThread(new Runnable() {

							@Override
							public void run() {
								dismissProgressDialog();
								showNoticeOneBtnDialog(
										getString(R.string.com_sp_32002000_applay_failed),
										false);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						CommonUtils.makeLooperThread(new Runnable() {

							@Override
							public void run() {
								dismissProgressDialog();
								showNoticeOneBtnDialog(
										getString(R.string.com_sp_32002000_applay_failed),
										false);
							}
						});
					}

				}
			}).start();
		}
	};

	/**
	 * 自供应接口请求数据
	 */
	private String requestData() {
		// Stays empty if building the JSON throws, so an empty body is sent in that case.
		String result = "";
		JSONObject jsonObjects = new JSONObject();
		try {
			jsonObjects.put("TransactionID", CommonUtils.getTransactionID());
			jsonObjects.put("AppID", appId);
			// Fixed process code for this provisioning request; the payload goes in ProcessData.
			jsonObjects.put("ProcessCode", "91");
			jsonObjects.put("ProcessData", getProcessata());
			jsonObjects.put("ExtendData", "");
			Log.d(TAG, "request json built>>>>");
			result = jsonObjects.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 供应弹出框
	 * 
	 * @param message
	 * @param isNeedFinished
	 */
	private void showNoticeOneBtnDialog(String message, boolean isNeedFinished) {
		// Skips adding a fragment to an activity that is already finishing.
		if (!isFinishing()) {
			// Stored before the dialog exists, so the listener sees the flag for this notice.
			isNeedFinish = isNeedFinished;
			noticeOneBtnDialog = Dialogs.NoticeOneBtnDialog.newInstance(
					getString(R.string.com_sp_32002000_dialog_button_name_confirm),
					"", message, myInflater);
			// 添加监听器
			noticeOneBtnDialog.setNoticeDialogListener(noticeDialogListener);
			// Not cancelable, so the confirm button is the only way out and the finish path cannot
			// be bypassed.
			noticeOneBtnDialog.setCancelable(false);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.add(noticeOneBtnDialog, "INFO_DIALOG_TAG");
			// Lets the commit go through even if the activity state was already saved when the
			// reply arrives.
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	private NoticeOneBtnDialogListener noticeDialogListener = new NoticeOneBtnDialogListener() {

		@Override
		public void onPositiveClick() {
			if (noticeOneBtnDialog != null) {
				noticeOneBtnDialog.dismiss();
			}
			if (isNeedFinish) {
				// Cleared before finishing so a repeated click cannot set the result twice.
				isNeedFinish = false;
				Intent intent = new Intent();
				intent.putExtra("result", "01");
				// The caller receives RESULT_OK with extra "result" = "01".
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	};

	/**
	 * 供应时的processData
	 */
	private String getProcessata() {
		// LinkedList keeps insertion order, so encode receives phone number, name, ID type and ID
		// value in that sequence.
		List<Message> list = new LinkedList<Message>();
		Message msisdn = new Message();
		msisdn.setDat(infoMap.get("PhoneNO"));
		msisdn.setVariable(2);
		list.add(msisdn);

		Message userName = new Message();
		// The name is sent as hex of its "unicode" bytes. Java's encoder writes a big-endian
		// byte-order mark first, so "A" gives bytes FE FF 00 41, then hex "FEFF0041".
		userName.setIsHexString(1);
		try {
			userName.setDat(HexString.bytesToHexString(infoMap.get("Name")
					.getBytes("unicode")));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		userName.setVariable(2);
		list.add(userName);

		Message idType = new Message();
		// Prefixes the stored type code, so IDType "02" becomes "0002".
		idType.setHexValue("00" + infoMap.get("IDType"));
		idType.setVariable(0);
		list.add(idType);

		Message userID = new Message();
		userID.setDat(infoMap.get("IDValue"));
		userID.setVariable(2);
		list.add(userID);

		String processData = MessageConvert.encode(list);
		Log.d(TAG, ">>>>processData built");

		return processData;

	}

	// 显示进度条
	public void showProgressDialog(Context context, String message) {
		// A new dialog is built only when none is showing; a second call while one is visible
		// keeps the old message.
		if ((mProgressDialog == null) || (!mProgressDialog.isShowing())) {
			mProgressDialog = new Dialog(this,
					R.style.theme_dialog_alert);
			View view = View.inflate(getApplicationContext(),
					R.layout.com_sp_32002000_progressdialog_item, null);
			mProText = (TextView) view.findViewById(R.id.pro_text);
			mProText.setText(message);
			mProgressDialog.setContentView(view);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}
	}

	// 关掉进度条
	public void dismissProgressDialog() {
		// Safe to call when no dialog was ever created or it is already hidden; every reply path
		// calls it before showing a notice.
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}
}
