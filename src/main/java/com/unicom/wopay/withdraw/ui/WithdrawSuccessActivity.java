/*
 * Shows the result screen after a withdrawal: the withdrawn amount comes from the launching
 * intent, and the available balance is fetched with the CX01 query. onCreate wires the three
 * buttons to onClick, starts the query only when a network is connected, then fills in the amount.
 * CX01 shows the loading dialog and posts an XML request to the application's request queue under
 * TAG, and both Volley listeners close that dialog. onDestroy closes the dialog and cancels any
 * request still pending under TAG. The screen is left by finishing, by returning to
 * WithdrawActivity, or by opening BillMainActivity.
 */
package com.unicom.wopay.withdraw.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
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
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.ContinuationClickUtils;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.Tools;
import com.unicom.wopay.utils.diy.MyToastHelper;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;
import com.unicom.wopay.wallet.view.BillMainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 *	提现成功
 */
public class WithdrawSuccessActivity extends BaseActivity {
	/**
	 * Used both when queuing the CX01 request and when cancelling it in onDestroy, so the two must
	 * stay the same tag.
	 */
	private static final String TAG = WithdrawSuccessActivity.class.getSimpleName();
	/** 属性保存 */
	private MySharedPreferences prefs;
	/**  返回按钮 */
	private Button backBtn;
	/**  提现金额 */
	private TextView cashAmountEdt;
	/**  可用余额 */
	private TextView balanceEdt;
	/**  继续提现 */
	private Button cashBtn;
	/**  查询提现详情 */
	private Button searchDetailBtn;

	
	/** 加载框 */
	LoadingDialog loadDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_withdraw_success);
		super.onCreate(savedInstanceState);
		prefs = new MySharedPreferences(this);
		backBtn = (Button)findViewById(R.id.wopay_withdraw_success_backBtn);
		cashAmountEdt = (TextView)findViewById(R.id.wopay_withdraw_success_cashAmountEdt);
		balanceEdt = (TextView)findViewById(R.id.wopay_withdraw_success_balanceEdt);
		cashBtn = (Button)findViewById(R.id.wopay_withdraw_success_cashBtn);
		searchDetailBtn = (Button)findViewById(R.id.wopay_withdraw_success_searchDetailBtn);

		backBtn.setOnClickListener(this);
		cashBtn.setOnClickListener(this);
		searchDetailBtn.setOnClickListener(this);
		
		// Without a connection only a toast is shown and this code never sets the balance view,
		// but the withdrawn amount below is still filled in.
		if(AndroidTools.isNetworkConnected(this)){
			CX01();
		} else {
			showToast(getString(R.string.wopay_comm_network_not_connected));
		}
		
		// Requires a "bundle" extra whose cashAmount parses as a double; the number is formatted
		// by Tools.getDecimal2Bit and then suffixed with the yuan string.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		String cashAmount = bundle.getString("cashAmount");
		cashAmountEdt.setText(new StringBuilder().append(Tools.getDecimal2Bit(Double.valueOf(cashAmount))).append(getString(R.string.wopay_comm_yuan)).toString());
	}

	@Override
	public void onClick(View v) {
		// Taps that ContinuationClickUtils reports as too close to the previous one are dropped,
		// so a double tap cannot start two activities.
		if (ContinuationClickUtils.isFastDoubleClick()) {
			return;
		}
		// The launching intent is reused, so its extras, including "bundle", travel to whichever
		// activity is started next.
		Intent intent = getIntent();
		if (v.getId() == R.id.wopay_withdraw_success_backBtn) {//返回
			goBack();
		}
		
		if (v.getId() == R.id.wopay_withdraw_success_cashBtn) {//继续提现
			intent.setClass(this, WithdrawActivity.class);
			// When a WithdrawActivity is already in the task, CLEAR_TOP finishes every activity
			// above it, this screen included, instead of stacking a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}	
		
		if (v.getId() == R.id.wopay_withdraw_success_searchDetailBtn) {//查询提现详情
			intent.setClass(this, BillMainActivity.class);
			// The "withdraw" type is added on top of the reused extras, and this screen stays in
			// the back stack behind the bill screen.
			intent.putExtra("type", "withdraw");
			startActivity(intent);
		}	
		
	}
	
	/**
	 * 返回键监听
	 * 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Back is consumed; other keys keep their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 返回
	 */
	private void goBack(){
		finish();
	}
	
	/***************************** 查询余额接口 **************************/
	/**
	 * 查询余额接口（CX01）
	 * 
	 */
	private void CX01() {
		// The URL and XML body are built from the stored user number and mobile; the dialog shown
		// here is closed by whichever listener runs.
		String OperationType = "1";
		String UserType = "2";
		showLoadingDialog();
		String url = RequestUrlBuild.getUrl_CX01(this);
		String word = RequestXmlBuild.getXML_CX01(this, OperationType,
				prefs.getUserNumber(), UserType, prefs.getMobile());

		XMLHttpClient req = new XMLHttpClient(this, Method.POST, url, word,
				new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {
						closeLoadingDialog();
						ResponceXmlBean bean = ResponceXmlAnalyze
								.analyzeXml(response);
						// A null bean means the reply could not be turned into a result; any
						// result code other than "0" shows the server's reason when it has one, or
						// the generic error otherwise.
						if (null == bean) {
							showToast(getString(R.string.wopay_comm_server_not_responding));
						} else {
							if (!bean.getResultcode().equals("0")) {
								String msg = getString(R.string.wopay_comm_server_request_error);
								if (!TextUtils.isEmpty(bean.getReason())){
									msg = bean.getReason();
								}
								showToast(msg);
							} else {
								if (bean.getResults() != null
										&& bean.getResults().size() != 0) {
									ArrayList<HashMap<String, String>> list = bean
											.getResults();
									Map<String, String> map1 = (Map<String, String>) list
											.get(0);
									// Field "201105" of the first result row holds comma-separated
									// key:value pairs, and only the pair keyed "201" is shown,
									// unformatted, with the yuan suffix. For "100:5,201:12.30" the
									// balance reads "12.30" plus that suffix; with no "201" pair
									// the view is left unchanged.
									String szye = map1.get("201105")
											.toString();
									String[] szye2 = szye.split(",");
									for (int i = 0; i < szye2.length; i++) {
										String[] zhckye = szye2[i].split(":");
										if ("201".equals(zhckye[0])) {
											String zhckye_fen = zhckye[1]
													.toString();
											balanceEdt
													.setText(new StringBuilder()
															.append(zhckye_fen).append(getString(R.string.wopay_comm_yuan)).toString());
										}
									}
								}
								else {
									// An absent or empty result list is reported as no data even
									// though the result code was "0".
									showToast(getString(R.string.wopay_comm_server_not_data));
								}
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						closeLoadingDialog();
						String errorMsg = VolleyErrorHelper.getMessage(error);
						// When HttpState has no text for this error, the generic request error is shown.
						String msg = HttpState.getHttpStateMap().get(errorMsg);
						showToast(TextUtils.isEmpty(msg) ? getString(R.string.wopay_comm_server_request_error) : msg);
					}
				});

		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}
	
	
	/***************************** 基本公共方法 **************************/
	
	/**
	 * 展现加载框
	 * 
	 */
	private void showLoadingDialog() {
		// The dialog is built once and reused; Back and outside touches cannot cancel it, so
		// within this class closeLoadingDialog is what hides it.
		if (loadDialog == null) {
			loadDialog = new LoadingDialog(this);
			loadDialog.setCancelable(false);
			loadDialog.setCanceledOnTouchOutside(false);
			loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
		}
		loadDialog.show();
	}

	/**
	 * 隐藏加载框
	 * 
	 */
	private void closeLoadingDialog() {
		// Does nothing when the dialog was never created, as when CX01 did not run for lack of a
		// network.
		if (loadDialog != null) {
			loadDialog.dismiss();
		}
	}

	/**
	 * 展现toast
	 * 
	 */
	private void showToast(String value) {
		MyToastHelper.makeText(this, value,
				MyToastHelper.LENGTH_LONG).setAnimation(R.style.toast_anim).show();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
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
		// Cancelling by TAG keeps Volley from delivering a CX01 response to this finished screen.
		closeLoadingDialog();
		MyApplication.getInstance().cancelPendingRequests(TAG);
		super.onDestroy();
	}

}
