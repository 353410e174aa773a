/*
 * Collects a payment password on a secure keyboard and runs a chain of POST requests from the
 * dialog's confirm button. MM10 fetches a cipher key and sets it on the password field. Only after
 * that does CX21 read the field's output and send it with the name, id and two account numbers.
 * When CX21 succeeds, the stored user info is updated and the dialog routes to bank-card binding,
 * to CX19, or to identification. CX19 stores a returned value and opens the main screen on tab 3.
 * Each callback casts the context to UlistActivity for toasts, the loading dialog and finishing,
 * so the dialog must be created by that activity.
 */
package com.unicom.wopay.usermerge.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.account.bean.UserInfoBean;
import com.unicom.wopay.base.BaseDialog;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.main.view.MainActivity;
import com.unicom.wopay.me.ui.BankCardJoinActivity;
import com.unicom.wopay.me.ui.IdentificationActivity;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.aes.Base64Coder;
import com.unicom.wopay.utils.broadcast.MyBroadcast;
import com.unicom.wopay.utils.diy.MyStrengEditText;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class PayPassDialog extends BaseDialog {

	/**
	 * Secure password field; its output is read in CX21 only after MM10 has set the cipher key on
	 * it.
	 */
	MyStrengEditText ppass;

	/**
	 * Holds the output read from the field in CX21 and is sent as the last argument of the CX21
	 * request.
	 */
	String paypass = "";

	Button cancel, done;

	TextView phoneTV, errTv;

	/**
	 * Supplied by the constructor; a nameState of "1" sends a successful CX21 into CX19 instead of
	 * identification.
	 */
	String uname, uid, nameState;

	/**
	 * UlistActivity passes the current user's get_201101 as uno1, and the selected list entry's
	 * get_201101 and get_201102 as uno2 and selectedPhone.
	 */
	String uno1, uno2, selectedPhone;

	public PayPassDialog(Context context, int style, int anim, int position,
			boolean iscancel, String name, String id, String realname,
			String no1, String no2, String selectedPhone) {
		super(context, style, anim, position, iscancel);
		this.uname = name;
		this.uid = id;
		this.nameState = realname;
		this.uno1 = no1;
		this.uno2 = no2;
		this.selectedPhone = selectedPhone;
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Masks only an 11-character, all-digit number by keeping the first 3 and last 4 digits, so
	 * 13812345678 becomes 138****5678 inside the prompt; any other input is shown as given.
	 */
	private String showPhoneTip(String mobile) {
		String s = "";
		if (TextUtils.isDigitsOnly(mobile) && mobile.length() == 11) {
			String phone = mobile;
			String pre = phone.substring(0, 3);
			String end = phone.substring(7);
			String tmp = pre + "****" + end;
			s = "请输入授权账号" + tmp + "的支付密码";
		} else {
			s = "请输入授权账号" + mobile + "的支付密码";
		}
		return s;
	}

	@Override
	protected View initView() {

		// The keyboard license is set on the class before the layout is inflated and the field is
		// initialised.
		MyStrengEditText.setLicense(this.context
				.getString(R.string.wopay_keybox_license_nfc));

		View view = LayoutInflater.from(context).inflate(
				R.layout.wopay_merge_pass_dialog, null);
		ppass = (MyStrengEditText) view.findViewById(R.id.pay_pass_edt);
		// Encryption and button press are switched on before the keyboard is initialised.
		ppass.setEncrypt(true);
		ppass.setButtonPress(true);
		ppass.initPassGuardKeyBoard();

		phoneTV = (TextView) view.findViewById(R.id.security_tip_tv);
		phoneTV.setText(showPhoneTip(selectedPhone));

		errTv = (TextView) view.findViewById(R.id.errtip_tv);

		cancel = (Button) view.findViewById(R.id.toCancelBtn);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PayPassDialog.this.dismiss();
			}
		});
		done = (Button) view.findViewById(R.id.tobindBtn);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the previous error so a new attempt starts without a stale message.
				showErrTip("");
				MM10();
			}
		});

		return view;
	}

	private void MM10() {

		// Returns before the loading dialog is shown, so this path never needs to close it.
		if (AndroidTools.isNetworkConnected(context) == false) {
			((UlistActivity) context).showToast(context
					.getString(R.string.wopay_comm_network_not_connected));
			return;
		}
		((UlistActivity) context).showLoadingDialog();

		String url = RequestUrlBuild.getUrl_MM10(context);
		String mobile = prefs.getMobile();
		String word = RequestXmlBuild.getXML_MM10(context, "10", mobile);

		XMLHttpClient req = new XMLHttpClient(context, Method.POST, url, word,
				new Response.Listener<XmlPullParser>() {

					@Override
					public void onResponse(XmlPullParser response) {
						((UlistActivity) context).closeLoadingDialog();

						ResponceXmlBean bean = ResponceXmlAnalyze
								.analyzeXml(response);
						if (bean == null) {
							showErrTip(context
									.getString(R.string.wopay_comm_server_not_responding));
						} else {
							// A non-"0" result code shows the server's reason when it is
							// non-empty, otherwise a generic request-error string.
							if (bean.getResultcode().equals("0") == false) {
								String s = context
										.getString(R.string.wopay_comm_server_request_error);
								if (TextUtils
										.isEmpty(bean.getReason()) == false) {
									s = bean.getReason();
								}
								showErrTip(s);
							} else {
								// A "0" result code that carries no result rows is still treated
								// as an error.
								if (bean.getResults() == null
										|| bean.getResults().size() == 0) {
									String s = context
											.getString(R.string.wopay_comm_server_request_error);
									if (TextUtils.isEmpty(bean.getReason()) == false) {
										s = bean.getReason();
									}
									showErrTip(s);
								} else {
									HashMap<String, String> map = bean
											.getResults().get(0);
									// If the first row has no 201101 entry, key stays "" and is
									// still set before CX21 runs.
									String key = "";
									if (map.containsKey("201101")) {
										key = map.get("201101");
									}
									ppass
											.setCipherKey(key);
									// CX21 is started only from here, after the cipher key is in
									// place.
									CX21();
								}
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						((UlistActivity) context).closeLoadingDialog();
						// The Volley error message is looked up in the HttpState map, and a
						// missing or empty entry falls back to the generic error text.
						String errStr = VolleyErrorHelper.getMessage(error);
						String state = HttpState.getHttpStateMap()
								.get(errStr);
						showErrTip(TextUtils.isEmpty(state) ? context
								.getString(R.string.wopay_comm_server_request_error) : state);
					}
				});
		// Queued under this class's name as the tag.
		MyApplication.getInstance().addToRequestQueue(req, getClass().getName());
	}

	/**
	 * Sends the encrypted password with the Base64-encoded name, the id with spaces removed and
	 * both account numbers, then routes according to the result.
	 */
	public void CX21() {
		String url = RequestUrlBuild.getUrl_CX21(context);
		String mobile = prefs.getMobile();
		paypass = ppass.getOutput4();

		((UlistActivity) context).showLoadingDialog();
		// Spaces are stripped from the id, so "12 34" is sent as "1234".
		String word = RequestXmlBuild.getXML_CX21(context,
				Base64Coder.encodeString(uname), uid.replace(" ", ""), uno1,
				uno2, paypass);

		XMLHttpClient req = new XMLHttpClient(context, Method.POST, url, word,
				new Response.Listener<XmlPullParser>() {

					@Override
					public void onResponse(XmlPullParser response) {
						((UlistActivity) context).closeLoadingDialog();
						ResponceXmlBean bean = ResponceXmlAnalyze
								.analyzeXml(response);

						if (bean == null) {
							showErrTip(context
									.getString(R.string.wopay_comm_server_not_responding));
						} else {
							if (bean.getResultcode().equals("0") == false) {
								String s = context
										.getString(R.string.wopay_comm_server_request_error);
								if (TextUtils
										.isEmpty(bean.getReason()) == false) {
									s = bean.getReason();
								}
								showErrTip(s);
							} else {

								// On success the name, name state and stripped id are written into
								// the stored user info before the dialog closes.
								UserInfoBean user = prefs.getUserInfo();
								user.set_201102(uname);
								user.set_201107(nameState);
								user.set_201111(uid.replace(" ", ""));
								prefs.setUserInfo(user);
								PayPassDialog.this.dismiss();

								MyLog.e("sms",
										"dialog read sms==="
												+ MyApplication.getInstance()
														.getGetSMS());
								// The app-wide "cx20" flag wins over the name state and is reset
								// to "" so the bank-card route is taken once. Otherwise a name
								// state of "1" runs CX19, and anything else opens identification
								// with the name and the unstripped id.
								if (MyApplication.getInstance().getGetSMS()
										.equals("cx20")) {
									MyApplication.getInstance().setGetSMS("");
									Intent itt = new Intent(context,
											BankCardJoinActivity.class);
									itt.putExtra("sms", "sms");
									context.startActivity(itt);
									((UlistActivity) context).finish();
									return;
								} else if (nameState.equals("1")) {
									CX19();
								} else {
									Intent itt = new Intent(context,
											IdentificationActivity.class);
									itt.putExtra("realname", uname);
									itt.putExtra("realid", uid);
									context.startActivity(itt);
									((UlistActivity) context).finish();
								}

							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						((UlistActivity) context).closeLoadingDialog();
						String errStr = VolleyErrorHelper.getMessage(error);
						String state = HttpState.getHttpStateMap()
								.get(errStr);
						showErrTip(TextUtils.isEmpty(state) ? context
								.getString(R.string.wopay_comm_server_request_error) : state);
					}
				});
		MyApplication.getInstance().addToRequestQueue(req, getClass().getName());
	}

	/**
	 * Writes into the error line; an empty string clears it.
	 */
	private void showErrTip(String tip) {
		errTv.setText(tip);
	}

	/**
	 * Returns without a message when the network is down or the user info is unavailable. It shows
	 * no loading dialog.
	 */
	private void CX19() {
		if (AndroidTools.isNetworkConnected(context) == false
				|| prefs == null || prefs.getUserInfo() == null) {
			return;
		}

		String url = RequestUrlBuild.getUrl_CX19(context);
		String word = RequestXmlBuild.getXML_CX19(context, uno1);

		XMLHttpClient req = new XMLHttpClient(context, Method.POST, url, word,
				new Response.Listener<XmlPullParser>() {

					@Override
					public void onResponse(XmlPullParser parser) {
						ResponceXmlBean bean = ResponceXmlAnalyze
								.analyzeXml(parser);
						if (bean == null) {

							return;
						}

						// Only a "0" result code with at least one row changes anything; every
						// other response leaves the screen as it is.
						if (TextUtils.isEmpty(bean.getResultcode()) == false
								&& bean.getResultcode().equals("0")) {
							// 返回正确数据
							if (bean.getResults() != null
									&& bean.getResults().size() > 0) {
								HashMap<String, String> map = bean.getResults()
										.get(0);
								// Defaults to "" when the first row lacks 201106.
								String kindNO = "";
								if (map.containsKey("201106")) {
									kindNO = map.get("201106");
								}

								// Marks 201107 as "1" and stores the name and kindNO before
								// leaving the screen.
								UserInfoBean bean1 = prefs
										.getUserInfo();
								bean1.set_201107("1");
								bean1.set_201102(uname);
								bean1.set_201119(kindNO);
								prefs.setUserInfo(bean1);

								// Opens the main screen with tab_select 3, broadcasts the same tab
								// selection and finishes the list activity.
								Intent itt = new Intent(context,
										MainActivity.class);
								itt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
								itt.putExtra("tab_select", 3);
								context.startActivity(itt);

								MyBroadcast.sendMainSelectBroadcast(context, 3);
								((UlistActivity) context).finish();
							} else {
								// 没有数据
								if (TextUtils.isEmpty(bean.getReason()) == false) {
									String reason = bean.getReason();
								}
							}
						} else {
							// 返回的resultType不为0
							if (TextUtils.isEmpty(bean.getReason()) == false) {
								String reason = bean.getReason();
							}
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						String errStr = VolleyErrorHelper.getMessage(error);
						String state = HttpState.getHttpStateMap()
								.get(errStr);
					}
				});
		MyApplication.getInstance().addToRequestQueue(req, getClass().getName());
	}
}
