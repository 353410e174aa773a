/*
 * Collects a six-digit payment password twice, across two pages, using secure keyboard fields,
 * then either opens a confirmation dialog or sends an MM15 request with it. onCreate configures
 * both fields. It then gets a cipher key, either from the launching intent or from an MM10 server
 * request. Once the key is set, a handler message attaches the two text watchers. The first
 * watcher fills dot images and switches to the confirm page after six digits. The second watcher
 * enables the next button, which compares both entries. The fields cipher, payPass and ppDialog
 * are shared between the network callbacks, the watchers and the dialog code, and the back paths
 * either step from page two to page one or leave the screen.
 */
package com.unicom.wopay.pay.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.account.bean.UserInfoBean;
import com.unicom.wopay.account.ui.NewSafeAccountActivity;
import com.unicom.wopay.base.ExtBaseActivity;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.main.view.MainActivity;
import com.unicom.wopay.pay.dialog.PayPassDialog;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.ContinuationClickUtils;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.diy.MyStrengEditText;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class PassSettingActivity extends ExtBaseActivity implements PayPassDialog.onSubmitClick {

	/**
	 * Empty-slot and filled-dot images, loaded once in onCreate and shared by both watchers to
	 * draw the six entry slots.
	 */
	Drawable emptyd, pointd;

	/**
	 * Slot images for the first entry; each is clickable, and a click restarts first entry through
	 * commonHandle.
	 */
	ImageView iv1, iv2, iv3, iv4, iv5, iv6;
	/**
	 * Slot images for the confirm entry, handled the same way through the second field.
	 */
	ImageView reiv1, reiv2, reiv3, reiv4, reiv5, reiv6;
	MyStrengEditText m_guardEt;
	MyStrengEditText m_guardEt2;
	Button next;
	LinearLayout page1, page2;

	/**
	 * payPass comes from the intent extra "paypass"; when it is empty, a matching confirm opens
	 * the dialog, otherwise it sends MM15 with this value.
	 */
	String pass1 = "", pass2 = "",payPass = "";

	TextView passerrorTips;
	/**
	 * Message code telling the handler that the cipher key is in place and the watchers can be
	 * attached.
	 */
	static final int UPDATEPASS_UI = 10;

	static {
		// Loads the native PassGuard library once, when the class is initialized, so it is loaded
		// before onCreate sets up the keyboard fields.
		System.loadLibrary("PassGuard");
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that builds the activity, so watcher
	 * attachment runs on the UI thread even when posted from a network callback.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UPDATEPASS_UI:
				closeLoadingDialog();
				// Watchers are attached only here, after a cipher key was set, so entry before
				// that does not update the slots or advance pages.
				m_guardEt.addTextChangedListener(firstPassWatcher);
				m_guardEt2.addTextChangedListener(confirmPassWatcher);
				break;

			default:
				break;
			}
		};
	};

	@Override
	public void onBackPressed() {
		showErr("");
		// page1 gone means the confirm page is showing: both fields are cleared and the first page
		// returns, so entry starts over.
		if (page1.getVisibility() == View.GONE) {
			commonHandle(m_guardEt);
			commonHandle(m_guardEt2);
			page2.setVisibility(View.GONE);
			page1.setVisibility(View.VISIBLE);
		} else {
			commonHandle(m_guardEt);
			commonHandle(m_guardEt2);
			// A "goto" extra containing NewSafeAccountActivity just finishes back to the caller;
			// any other case opens MainActivity with CLEAR_TOP and SINGLE_TOP, reusing an instance
			// already in the stack and dropping activities above it.
			if (getIntent().hasExtra("goto")) {
				MyLog.e("back","goto==="+getIntent().getStringExtra("goto"));
				if (getIntent().getStringExtra("goto").contains("NewSafeAccountActivity")) {
					finish();
					return;
				}
			}else{
				MyLog.e("back","goto===null");
			}
			Intent itt = new Intent(this, MainActivity.class);
			itt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(itt);
			finish();
		}
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onClick(View v) {
		// The keyboard is hidden before anything else, and rapid repeat clicks are then ignored by
		// the fast-double-click check.
		AndroidTools.keyBoxGone(this, v);
		if (!ContinuationClickUtils.isFastDoubleClick()) {
			if (v.getId() == R.id.wopay_header_backBtn) {
				showErr("");
				if (page1.getVisibility() == View.GONE) {
					commonHandle(m_guardEt2);
					commonHandle(m_guardEt);
					page2.setVisibility(View.GONE);
					page1.setVisibility(View.VISIBLE);
				} else {
					commonHandle(m_guardEt);
					commonHandle(m_guardEt2);
					if (getIntent().hasExtra("goto")) {
						MyLog.e("back","goto==="+getIntent().getStringExtra("goto"));
						// Here the extra must equal the name exactly, unlike the substring test in
						// onBackPressed.
						if (getIntent().getStringExtra("goto").equals("NewSafeAccountActivity")) {
							finish();
							return;
						}else{
							MyLog.e("back","goto===null"+getIntent().getStringExtra("goto"));
						}
					}
					Intent itt = new Intent(this, MainActivity.class);
					itt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(itt);
					finish();
				}
			} else if (v.getId() == R.id.wopay_in1 || v.getId() == R.id.wopay_in2 || v.getId() == R.id.wopay_in3 || v.getId() == R.id.wopay_in4 || v.getId() == R.id.wopay_in5 || v.getId() == R.id.wopay_in6) {
				commonHandle(m_guardEt);

			} else if (v.getId() == R.id.wopay_re_in1 || v.getId() == R.id.wopay_re_in2 || v.getId() == R.id.wopay_re_in3 || v.getId() == R.id.wopay_re_in4 || v.getId() == R.id.wopay_re_in5 || v.getId() == R.id.wopay_re_in6) {
				commonHandle(m_guardEt2);
			} else {
				// Any other view, such as buttons the base class manages, falls through to the
				// base handler.
				super.onClick(v);
			}
		}
	}

	/**
	 * Resets the slot images that belong to the given field, clears its input and reopens its
	 * keyboard; callers must pass one of the two MyStrengEditText fields, or the cast throws
	 * ClassCastException.
	 */
	private void commonHandle(View v) {
		Drawable emptyd = getResources().getDrawable(R.drawable.wopay_passguard_six_bg);
		if (v.getId() == R.id.wopay_paypass_setting_edit1) {
			iv1.setImageDrawable(emptyd);
			iv2.setImageDrawable(emptyd);
			iv3.setImageDrawable(emptyd);
			iv4.setImageDrawable(emptyd);
			iv5.setImageDrawable(emptyd);
			iv6.setImageDrawable(emptyd);
		}
		if (v.getId() == R.id.wopay_paypass_setting_edit2) {
			reiv1.setImageDrawable(emptyd);
			reiv2.setImageDrawable(emptyd);
			reiv3.setImageDrawable(emptyd);
			reiv4.setImageDrawable(emptyd);
			reiv5.setImageDrawable(emptyd);
			reiv6.setImageDrawable(emptyd);
		}
		((MyStrengEditText) v).clear();
		((MyStrengEditText) v).StartPassGuardKeyBoard();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_account_offline_pay_pass_setting);
		super.onCreate(savedInstanceState);
		// Sets the screen title from the string resource through the base class.
		initView(R.string.wopay_set_qrcode_pay_pass);
		emptyd = getResources().getDrawable(R.drawable.wopay_passguard_six_bg);
		pointd = getResources().getDrawable(R.drawable.wopay_passguard_six_point);

		page1 = (LinearLayout) findViewById(R.id.page1_ll);
		page2 = (LinearLayout) findViewById(R.id.page2_ll);

		passerrorTips = (TextView) findViewById(R.id.passerrorTips);

		next = (Button) findViewById(R.id.paypassNextBtn);

		m_guardEt = (MyStrengEditText) findViewById(R.id.wopay_paypass_setting_edit1);
		// Both fields are set up alike: encrypted, limited to six characters and using the number
		// pad, matching the six slot images.
		m_guardEt.setEncrypt(true);
		m_guardEt.setMaxLength(6);
		m_guardEt.useNumberPad(true);
		m_guardEt.initPassGuardKeyBoard();

		m_guardEt2 = (MyStrengEditText) findViewById(R.id.wopay_paypass_setting_edit2);
		m_guardEt2.setEncrypt(true);
		m_guardEt2.setMaxLength(6);
		m_guardEt2.useNumberPad(true);
		m_guardEt2.initPassGuardKeyBoard();

		iv1 = (ImageView) findViewById(R.id.wopay_in1);
		iv1.setOnClickListener(this);
		iv2 = (ImageView) findViewById(R.id.wopay_in2);
		iv2.setOnClickListener(this);
		iv3 = (ImageView) findViewById(R.id.wopay_in3);
		iv3.setOnClickListener(this);
		iv4 = (ImageView) findViewById(R.id.wopay_in4);
		iv4.setOnClickListener(this);
		iv5 = (ImageView) findViewById(R.id.wopay_in5);
		iv5.setOnClickListener(this);
		iv6 = (ImageView) findViewById(R.id.wopay_in6);
		iv6.setOnClickListener(this);

		reiv1 = (ImageView) findViewById(R.id.wopay_re_in1);
		reiv1.setOnClickListener(this);
		reiv2 = (ImageView) findViewById(R.id.wopay_re_in2);
		reiv2.setOnClickListener(this);
		reiv3 = (ImageView) findViewById(R.id.wopay_re_in3);
		reiv3.setOnClickListener(this);
		reiv4 = (ImageView) findViewById(R.id.wopay_re_in4);
		reiv4.setOnClickListener(this);
		reiv5 = (ImageView) findViewById(R.id.wopay_re_in5);
		reiv5.setOnClickListener(this);
		reiv6 = (ImageView) findViewById(R.id.wopay_re_in6);
		reiv6.setOnClickListener(this);

		Intent itt = getIntent();

		// With "paypass" in the intent, the key comes from the "cipherKey" extra and the watcher
		// message is queued at once; it runs after onCreate returns. Without it, the key is
		// requested from the server.
		if (itt.hasExtra("paypass")) {
			payPass = itt.getStringExtra("paypass");
			String cipherKey = itt.getStringExtra("cipherKey");
			cipher = cipherKey;
			m_guardEt.setCipherKey(cipherKey);
			m_guardEt2.setCipherKey(cipherKey);
			handler.sendEmptyMessage(UPDATEPASS_UI);
		} else
			requestCipherKey();

		// The keyboard license is set through a static call after both fields are initialized.
		MyStrengEditText.setLicense(getString(R.string.wopay_keybox_license_nfc));
	}

	/**
	 * Drives the confirm page: draws dots and, at six digits, arms the next button.
	 */
	TextWatcher confirmPassWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// getOutput3 acts as the entered length: each value from 0 to 6 fills that many
			// leading slots. For example, 3 shows dots in slots one to three and empty slots four
			// to six, with next still disabled. A value outside 0..6 changes nothing.
			if (m_guardEt2.getOutput3() == 0) {
				reiv1.setImageDrawable(emptyd);
				reiv2.setImageDrawable(emptyd);
				reiv3.setImageDrawable(emptyd);
				reiv4.setImageDrawable(emptyd);
				reiv5.setImageDrawable(emptyd);
				reiv6.setImageDrawable(emptyd);
				next.setEnabled(false);
			}
			if (m_guardEt2.getOutput3() == 1) {
				reiv1.setImageDrawable(null);
				reiv1.setImageDrawable(pointd);
				reiv2.setImageDrawable(emptyd);
				reiv3.setImageDrawable(emptyd);
				reiv4.setImageDrawable(emptyd);
				reiv5.setImageDrawable(emptyd);
				reiv6.setImageDrawable(emptyd);
				next.setEnabled(false);
			}
			if (m_guardEt2.getOutput3() == 2) {
				reiv1.setImageDrawable(null);
				reiv1.setImageDrawable(pointd);
				reiv2.setImageDrawable(null);
				reiv2.setImageDrawable(pointd);
				reiv3.setImageDrawable(emptyd);
				reiv4.setImageDrawable(emptyd);
				reiv5.setImageDrawable(emptyd);
				reiv6.setImageDrawable(emptyd);
				next.setEnabled(false);
			}
			if (m_guardEt2.getOutput3() == 3) {
				reiv1.setImageDrawable(pointd);
				reiv2.setImageDrawable(pointd);
				reiv3.setImageDrawable(pointd);
				reiv4.setImageDrawable(emptyd);
				reiv5.setImageDrawable(emptyd);
				reiv6.setImageDrawable(emptyd);
				next.setEnabled(false);
			}
			if (m_guardEt2.getOutput3() == 4) {
				reiv1.setImageDrawable(pointd);
				reiv2.setImageDrawable(pointd);
				reiv3.setImageDrawable(pointd);
				reiv4.setImageDrawable(pointd);
				reiv5.setImageDrawable(emptyd);
				reiv6.setImageDrawable(emptyd);
				next.setEnabled(false);
			}
			if (m_guardEt2.getOutput3() == 5) {
				reiv1.setImageDrawable(pointd);
				reiv2.setImageDrawable(pointd);
				reiv3.setImageDrawable(pointd);
				reiv4.setImageDrawable(pointd);
				reiv5.setImageDrawable(pointd);
				reiv6.setImageDrawable(emptyd);
				next.setEnabled(false);
			}
			if (m_guardEt2.getOutput3() == 6) {
				reiv1.setImageDrawable(pointd);
				reiv2.setImageDrawable(pointd);
				reiv3.setImageDrawable(pointd);
				reiv4.setImageDrawable(pointd);
				reiv5.setImageDrawable(pointd);
				reiv6.setImageDrawable(pointd);

				// At six digits the keyboard closes and next is enabled. A fresh click listener is
				// installed each time length six is reached, replacing the previous one.
				m_guardEt2.StopPassGuardKeyBoard();
				next.setEnabled(true);
				next.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showErr("");
						// Compares getOutput4 of both fields. When they are equal, the dialog
						// opens if no payPass was passed in and MM15 is sent otherwise. When they
						// differ, an error is shown and the page stays put.
						if (m_guardEt2.getOutput4().equals(m_guardEt.getOutput4())) {
							if(payPass.isEmpty())
								showPPDilaog();
							else
								MM15();
						} else {
							showErr("两遍输入不一样哦");
						}
					}
				});
			}
		}

	};
	/**
	 * Drives the first page, drawing one dot per entered digit by the same length scheme as the
	 * confirm watcher.
	 */
	TextWatcher firstPassWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (m_guardEt.getOutput3() == 0) {
				iv1.setImageDrawable(emptyd);
				iv2.setImageDrawable(emptyd);
				iv3.setImageDrawable(emptyd);
				iv4.setImageDrawable(emptyd);
				iv5.setImageDrawable(emptyd);
				iv6.setImageDrawable(emptyd);
			}
			if (m_guardEt.getOutput3() == 1) {
				iv1.setImageDrawable(pointd);
				iv2.setImageDrawable(emptyd);
				iv3.setImageDrawable(emptyd);
				iv4.setImageDrawable(emptyd);
				iv5.setImageDrawable(emptyd);
				iv6.setImageDrawable(emptyd);

			}
			if (m_guardEt.getOutput3() == 2) {
				iv1.setImageDrawable(pointd);
				iv2.setImageDrawable(pointd);
				iv3.setImageDrawable(emptyd);
				iv4.setImageDrawable(emptyd);
				iv5.setImageDrawable(emptyd);
				iv6.setImageDrawable(emptyd);
			}
			if (m_guardEt.getOutput3() == 3) {
				iv1.setImageDrawable(pointd);
				iv2.setImageDrawable(pointd);
				iv3.setImageDrawable(pointd);
				iv4.setImageDrawable(emptyd);
				iv5.setImageDrawable(emptyd);
				iv6.setImageDrawable(emptyd);
			}
			if (m_guardEt.getOutput3() == 4) {
				iv1.setImageDrawable(pointd);
				iv2.setImageDrawable(pointd);
				iv3.setImageDrawable(pointd);
				iv4.setImageDrawable(pointd);
				iv5.setImageDrawable(emptyd);
				iv6.setImageDrawable(emptyd);
			}
			if (m_guardEt.getOutput3() == 5) {
				iv1.setImageDrawable(pointd);
				iv2.setImageDrawable(pointd);
				iv3.setImageDrawable(pointd);
				iv4.setImageDrawable(pointd);
				iv5.setImageDrawable(pointd);
				iv6.setImageDrawable(emptyd);
			}
			// At six digits the first keyboard closes, page two appears and focus moves to the
			// confirm field; no comparison happens until next is pressed.
			if (m_guardEt.getOutput3() == 6) {
				iv1.setImageDrawable(pointd);
				iv2.setImageDrawable(pointd);
				iv3.setImageDrawable(pointd);
				iv4.setImageDrawable(pointd);
				iv5.setImageDrawable(pointd);
				iv6.setImageDrawable(pointd);

				m_guardEt.StopPassGuardKeyBoard();

				page1.setVisibility(View.GONE);
				page2.setVisibility(View.VISIBLE);

				m_guardEt.clearFocus();
				m_guardEt2.requestFocus();
			}

		}

	};

	/**
	 * Passing an empty string clears the error line, which every navigation path does first.
	 */
	private void showErr(String s) {
		passerrorTips.setText(s);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume puts focus back on the first field, even when page two is the one visible.
		m_guardEt2.clearFocus();
		m_guardEt.requestFocus();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The dialog instance shared between showPPDilaog and closePPDialog; null until first shown.
	 */
	PayPassDialog ppDialog = null;

	/**
	 * The dialog is built whenever none is showing, with the cipher and the confirm output read at
	 * that moment. A call while it shows reuses that instance.
	 */
	public void showPPDilaog() {

		if (ppDialog == null || !ppDialog.isShowing())
			ppDialog = new PayPassDialog(this, R.style.myCommonDimDialog, R.style.dialog_top_anim, Gravity.CENTER, true, cipher, this, m_guardEt2.getOutput4());
		// The current instance, fresh or already showing, is dismissed before show, so a showing
		// dialog is redisplayed rather than stacked.
		closePPDialog();
		ppDialog.show();

	}

	public void closePPDialog() {
		if (ppDialog != null)
			ppDialog.dismiss();
	}

	/**
	 * The cipher key from the intent or the MM10 response, passed on to the dialog.
	 */
	String cipher = "";

	/**
	 * Fetches the cipher key with an MM10 request. Without a network it only shows a toast, and
	 * the watchers stay unattached.
	 */
	private void requestCipherKey() {
		// 检查网络状态
		if (!AndroidTools.isNetworkConnected(this)) {
			showToast(getString(R.string.wopay_comm_network_not_connected));
		} else {
			// 获得打开加载层动画
			showLoadingDialog();

			String url = RequestUrlBuild.getUrl_MM10(this);
			String mobile = prefs.getMobile();
			String word = RequestXmlBuild.getXML_MM10(this, "6", mobile);

			XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST, url, word, new Response.Listener<XmlPullParser>() {

				@Override
				public void onResponse(XmlPullParser response) {

					ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
					if (bean != null) {
						// 后台请求结果状态
						if (!bean.getResultcode().equals("0")) {
							String result = getString(R.string.wopay_comm_server_request_error);

							if (!TextUtils.isEmpty(bean.getReason())) {
								result = bean.getReason();
							}
							closeLoadingDialog();
							showErr(result);
						} else if (bean.getResults() != null && bean.getResults().size() != 0) {
							HashMap<String, String> map = bean.getResults().get(0);

							// the cipher key for the password fields
							String s = "";
							// The key is read from the first result row; if that row lacks the
							// entry, both fields receive an empty key.
							if (map.containsKey("201101")) {

								s = map.get("201101");
							}
							cipher = s;

							m_guardEt.setCipherKey(s);
							m_guardEt2.setCipherKey(s);

							handler.sendEmptyMessage(UPDATEPASS_UI);
						}
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {

					// The Volley error is mapped to a message string through the HttpState table
					// before display.
					String state = VolleyErrorHelper.getMessage(error);

					state = HttpState.getHttpStateMap().get(state);
					closeLoadingDialog();
					showErr(state);

				}
			});

			// The request is tagged with the class name in the shared queue, so requests from this
			// screen can be found by that tag.
			MyApplication.getInstance().addToRequestQueue(req, getClass().getName());
		}
	}

	@Override
	public void submitClick(String password) {

		if (getIntent().hasExtra("goto")) {
			if (getIntent().getStringExtra("goto").equals("scanactivity")) {
				MyLog.e("scan","goto==="+getIntent().getStringExtra("goto"));
				Intent itt = new Intent(this, ScanActivity.class);
				startActivity(itt);
			}  else {
				MyLog.e("scan","goto===else");
				Intent itt = new Intent(this, NewSafeAccountActivity.class);
				itt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(itt);
			}
		}
		finish();

	}

	/**
	 * Sends payPass and the confirmed entry, plus fields of the stored user info, in one MM15
	 * request. On success it updates local state and returns to NewSafeAccountActivity.
	 */
	public void MM15() {
		// 获得打开加载层动画
		showLoadingDialog();
		// The password itself is never logged; only "***" marks that one is present.
		MyLog.e("PassSettingActivity", "MM15 payPassEdt="+(TextUtils.isEmpty(payPass) ? "" : "***"));
		String url = RequestUrlBuild.getUrl_MM15(this);
		String word = RequestXmlBuild.getXML_MM15(this, prefs.getUserInfo().get_201104(), prefs.getUserInfo().get_201101(), "", "", prefs.getUserInfo().get_201104(), "2", payPass, m_guardEt2.getOutput4(), "1");

		XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST, url, word, new Response.Listener<XmlPullParser>() {

			@Override
			public void onResponse(XmlPullParser response) {
				// The loading layer is closed first, so it goes away whatever the outcome.
				closeLoadingDialog();
				ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
				if (bean == null) {
					showErr("服务器无响应.");
				} else {
					// An empty result code counts as failure too, and the server reason replaces
					// the default message when present.
					if (TextUtils.isEmpty(bean.getResultcode()) || !bean.getResultcode().equals("0")) {
						String errorMsg = "系统错误";
						if (!TextUtils.isEmpty(bean.getReason()))
							errorMsg = bean.getReason();

						showErr(errorMsg);
					} else {
						UserInfoBean b = prefs.getUserInfo();
						// The stored user info is read, given an empty value for that entry and
						// saved back, so later reads see the change.
						b.set_201123("");
						prefs.setUserInfo(b);
						// Sets the application-wide static flag to "done", where code elsewhere in
						// the app can read it.
						MyApplication.SCANPAYPASS = "done";
						MyLog.e("paypass", "paypass===="+prefs.getUserInfo().get_201123());

						Intent itt = new Intent(PassSettingActivity.this, NewSafeAccountActivity.class);
						itt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(itt);

						finish();
					}
				}
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				closeLoadingDialog();
				String state = VolleyErrorHelper.getMessage(error);
				String errorMsg = HttpState.getHttpStateMap().get(state);
				showErr(errorMsg);

			}
		});
		MyApplication.getInstance().addToRequestQueue(req, getClass().getName());
	}

}
