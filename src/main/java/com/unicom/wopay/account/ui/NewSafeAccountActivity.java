/*
 * Shows the account security center and keeps its status rows in step with the server. Each resume
 * checks connectivity, posts a status query, copies the returned fields into the stored user info,
 * and then signals the handler. The handler redraws the tip texts, the real-name badge and the
 * security-level icon from that stored copy, not from the response. Rows open the screens for
 * login password, payment password, barcode payment password, security question, security email
 * and real-name binding, picking the target from stored flags. The gesture switch goes through a
 * verification dialog whose listener callbacks update the stored setting and the icon.
 */
package com.unicom.wopay.account.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.account.bean.QuestionBean;
import com.unicom.wopay.account.bean.UserInfoBean;
import com.unicom.wopay.base.ExtBaseActivity;
import com.unicom.wopay.base.dialog.LoginVerifyDialog;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.pay.ui.ChooseResetQrCodePassModeActivity;
import com.unicom.wopay.pay.ui.PassSettingActivity;
import com.unicom.wopay.usermerge.ui.NameIdActivity;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.Tools;
import com.unicom.wopay.utils.broadcast.MyBroadcast;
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
 * 改版-安全中心
 */
public class NewSafeAccountActivity extends ExtBaseActivity implements LoginVerifyDialog.onGestrueChangeListener {

	Button realnameBtn;
	Button loginPassBtn;
	Button questionBtn;
	Button emailBtn;
	Button backBtn;
	Button payPassBtn;
	Button barPayPassBtn;
	Button gestrueBtn;
	ImageView levelImg;
	TextView loginPassTipTv;
	TextView questionTipTv;
	TextView emailTipTv;
	TextView payPassTipTv;
	TextView barPayPassTipTv;
	TextView realnameTipTv;
	/**
	 * Holds the questions from the most recent question-list load; it is created once in onCreate
	 * and cleared before each refill.
	 */
	ArrayList<QuestionBean> list;
	/**
	 * The switch and badge drawables are loaded once in onCreate and reused by onCreate, the click
	 * handlers and the gesture callbacks.
	 */
	Drawable getstrueOn;
	Drawable getstrueOff;
	Drawable securityDrawable;

	Drawable realnameD;
	private static final int UPDATE_MESSAGE = 0x01;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * redraws run on the UI thread. UPDATE_MESSAGE is sent only by refreshSafeInfo, after it has
	 * saved the refreshed user info. The handler ignores the message contents and reads everything
	 * back from prefs.
	 */
	Handler handle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UPDATE_MESSAGE:
				UserInfoBean bean = prefs.getUserInfo();
				loginPassTipTv.setText(bean.get_301101());
				questionTipTv.setText(bean.get_301102());
				emailTipTv.setText(bean.get_301103());
				
				// Either of these two status texts counts as verified: the tip is hidden and the
				// badge is drawn at the right edge of the button. Any other text stays visible as
				// a prompt.
				if (bean.get_301104().equals("已实名")||bean.get_301104().equals("强实名")) {
					realnameTipTv.setVisibility(View.INVISIBLE);
					realnameTipTv.setText(bean.get_301104());
					realnameBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, realnameD, null);
				}else {
					realnameTipTv.setText(bean.get_301104());
					realnameTipTv.setVisibility(View.VISIBLE);
				}
				
				payPassTipTv.setText(bean.get_301105());
				barPayPassTipTv.setText(bean.get_201123());
				// The barcode row gets its listener only here, after the first successful refresh;
				// until then onCreate leaves it without one and taps do nothing.
				barPayPassBtn.setOnClickListener(barclick);
				//等级图片
				if (!TextUtils.isEmpty(prefs.getUserInfo().get_201119())) {
					int level = Integer.valueOf(prefs.getUserInfo().get_201119());
					MyLog.e("NewSafeAccountActivity","201119 level is ====" + level);
					if (1 == level) {
						securityDrawable = getResources().getDrawable(R.drawable.security_level_icon5);
					}
					if (2 == level) {
						securityDrawable = getResources().getDrawable(R.drawable.security_level_icon4);
					}
					if (3 == level) {
						securityDrawable = getResources().getDrawable(R.drawable.security_level_icon3);
					}
					if (4 == level) {
						securityDrawable = getResources().getDrawable(R.drawable.security_level_icon2);
					}
					if (5 == level) {
						securityDrawable = getResources().getDrawable(R.drawable.security_level_icon);
					}
					levelImg.setImageDrawable(securityDrawable);
				}
				break;
			}
		}
	};
	
	/**
	 * Chooses the barcode-password screen from hasBarPayPass. When it returns false, the setting
	 * screen opens and is told it was started from here. When it returns true, the reset-mode
	 * chooser opens.
	 */
	OnClickListener barclick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (!hasBarPayPass()) { //未设置
				Intent intent = new Intent(NewSafeAccountActivity.this, PassSettingActivity.class);
				intent.putExtra("goto", "NewSafeAccountActivity");
				startActivity(intent);
			} else { //设置了
				Intent intent = new Intent(NewSafeAccountActivity.this, ChooseResetQrCodePassModeActivity.class);
				startActivity(intent);
			}
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.wopay_new_account_safe);
		
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		super.onCreate(savedInstanceState);
		list = new ArrayList<QuestionBean>();
		getstrueOff = getResources().getDrawable(R.drawable.wopay_gestrue_off);
		getstrueOn = getResources().getDrawable(R.drawable.wopay_gestrue_on);
		realnameD = getResources().getDrawable(R.drawable.realname_icon);

		backBtn = (Button) this.findViewById(R.id.backBtn);
		levelImg = (ImageView) findViewById(R.id.avatarImg);
		
		MyLog.e("NewSafeAccountActivity","201104 is ====" + prefs.getUserInfo().get_201104());
		MyLog.e("NewSafeAccountActivity","201119 is ====" + prefs.getUserInfo().get_201119());
		
		// Uses the same level mapping as the handler, but reads the cached stored values. This
		// lets the icon show before the resume-time refresh returns.
		if (!TextUtils.isEmpty(prefs.getUserInfo().get_201119())) {
			int level = Integer.valueOf(prefs.getUserInfo().get_201119());
			MyLog.e("NewSafeAccountActivity","201119 level is ====" + level);
			if (1 == level) {
				securityDrawable = getResources().getDrawable(R.drawable.security_level_icon5);
			}
			if (2 == level) {
				securityDrawable = getResources().getDrawable(R.drawable.security_level_icon4);
			}
			if (3 == level) {
				securityDrawable = getResources().getDrawable(R.drawable.security_level_icon3);
			}
			if (4 == level) {
				securityDrawable = getResources().getDrawable(R.drawable.security_level_icon2);
			}
			if (5 == level) {
				securityDrawable = getResources().getDrawable(R.drawable.security_level_icon);
			}
			levelImg.setImageDrawable(securityDrawable);
		}
		
		loginPassTipTv = (TextView) findViewById(R.id.login_pass_level_tip_tv);
		payPassTipTv = (TextView) findViewById(R.id.pay_pass_level_tip_tv);
		barPayPassTipTv = (TextView) findViewById(R.id.bar_pay_level_tip_tv);
		questionTipTv = (TextView) findViewById(R.id.question_pass_level_tip_tv);
		emailTipTv = (TextView) findViewById(R.id.email_pass_level_tip_tv);
		realnameTipTv = (TextView) findViewById(R.id.realname_level_tip_tv);

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		// 安全中心---修改登录密码
		loginPassBtn = (Button) this.findViewById(R.id.safeUpdateLoginPassBtn);
		loginPassBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewSafeAccountActivity.this, SafeUpdateLoginPassActivity.class);
				startActivity(intent);
			}
		});
		
		// 安全中心---修改支付密码
		payPassBtn = (Button) this.findViewById(R.id.safeUpdatePayPassBtn);
		payPassBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewSafeAccountActivity.this, SafeUpdatePayPassActivity.class);
				startActivity(intent);
			}
		});
		
		// 安全中心---查看条码支付密码
		barPayPassBtn = (Button) this.findViewById(R.id.safeBarPassBtn);
		// Starts with no listener on purpose; the handler attaches barclick once fresh barcode
		// data has been stored.
		barPayPassBtn.setOnClickListener(null);
		
		// 安全中心---设置密码保护问题
		questionBtn = (Button) this.findViewById(R.id.safeQuestionBtn);
		questionBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				checkSecurityQuestion();
			}
		});

		// 安全中心---设置安全邮箱
		emailBtn = (Button) this.findViewById(R.id.safeSetSecretMailBtn);
		emailBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MyLog.e("email", "security email == " + prefs.getUserInfo().get_201121());
				// A non-empty stored security email opens the modify flow; otherwise the add flow
				// opens. refreshSafeInfo fills this field from response key 201108.
				if (!TextUtils.isEmpty(prefs.getUserInfo().get_201121())) {
					Intent intent = new Intent(NewSafeAccountActivity.this, ModifyEmail1Activity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(NewSafeAccountActivity.this, AddSecurityEmailActivity.class);
					startActivity(intent);
				}

			}
		});
		
		// 安全中心---实名绑定
		realnameBtn = (Button) this.findViewById(R.id.safeRealnameBtn);
		realnameBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UserInfoBean userInfoBean = prefs.getUserInfo();
				String realNameFlag = userInfoBean.get_201107();
				// With flag "1" the screen only updates its own badge and tip and does not
				// navigate. With flag "2" the binding screen receives the stored name and id. Any
				// other value sends only the state. Both launching branches first record this
				// class as identificationParent.
				if (realNameFlag.equals("1")) { // 已验证
					realnameTipTv.setVisibility(View.INVISIBLE);
					realnameBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, realnameD, null);
				} else if (realNameFlag.equals("2")) { // 进行实名
					MyApplication.identificationParent = NewSafeAccountActivity.class.getName();
					Intent itt = new Intent(NewSafeAccountActivity.this, NameIdActivity.class);
					String userName = userInfoBean.get_201102();
					String userId = userInfoBean.get_201111();
					itt.putExtra("username", userName);
					itt.putExtra("userid", userId);
					itt.putExtra("userstate", realNameFlag);
					startActivity(itt);
				} else {
					MyApplication.identificationParent = NewSafeAccountActivity.class.getName();
					Intent itt = new Intent(NewSafeAccountActivity.this, NameIdActivity.class);
					itt.putExtra("userstate", realNameFlag);
					startActivity(itt);
				}
			}
		});
		
		// 安全中心---手势密码
		gestrueBtn = (Button) this.findViewById(R.id.safeGestrueBtn);
		// Clears any layout drawables, then sets the on or off icon that matches the stored
		// gesture flag.
		gestrueBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		if (!prefs.getIsOpenGesture()) {
			gestrueBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, getstrueOff, null);
		} else {
			gestrueBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, getstrueOn, null);
		}
		gestrueBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog operation follows the current stored state. The outcome comes back
				// through openGestrue or closeGestrue, not through this click.
				if (prefs.getIsOpenGesture()) { //手势密码已开启
					showLoginVerifyDialog("close");
				} else {
					showLoginVerifyDialog("open");
				}
			}
		});
	}
	
	/**
	 * Returns true only when user info exists and its 201123 value is empty. It returns false when
	 * that value is non-empty or no user info is stored. refreshSafeInfo fills 201123 from
	 * response key 201110.
	 */
	private boolean hasBarPayPass(){
		final UserInfoBean u = this.prefs.getUserInfo();
		if (u != null) {
			if (TextUtils.isEmpty(u.get_201123())) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	LoginVerifyDialog loginVerifyDialog = null;
	/**
	 * Dismisses any dialog still referenced before replacing the reference, so an earlier dialog
	 * does not stay on screen underneath the new one.
	 */
	private void showLoginVerifyDialog(String operation) {
		closeLoginVerifyDialog();
        loginVerifyDialog = new LoginVerifyDialog(this, R.style.myCommonDimDialog, R.style.dialog_top_anim, Gravity.TOP, true, operation);
        loginVerifyDialog.show();
	}
	
	private void closeLoginVerifyDialog() {
		if (loginVerifyDialog != null) {
			loginVerifyDialog.dismiss();
		}
	}
	
	/**
	 * Asks the server whether security questions are already set, keyed by the stored 201104
	 * value. The response decides between the modify screen and loadQuestionList.
	 */
	private void checkSecurityQuestion() {

		if (!AndroidTools.isNetworkConnected(this)) {
			showToast(this.getString(com.unicom.wopay.R.string.wopay_comm_network_not_power_pull));
		} else {
			showLoadingDialog();

			String url = RequestUrlBuild.getUrl_MM12(this);
			String xmlWord = RequestXmlBuild.getXML_MM12(this, prefs.getUserInfo().get_201104());
			XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST, url, xmlWord,
					new Response.Listener<XmlPullParser>() {
						@Override
						public void onResponse(XmlPullParser response) {
							closeLoadingDialog();

							ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);

							if (bean == null) {
								showToast("服务器无响应.");
								return;
							} else {

								// Success requires result code exactly "0". A non-empty result
								// list means questions exist, so the modify screen opens. An empty
								// list falls through to fetching the question list for the add
								// flow.
								if (!TextUtils.isEmpty(bean.getResultcode()) && bean.getResultcode().equals("0")) {
									if (bean.getResults().size() > 0) {
										StringBuilder sb = new StringBuilder();
										for (int i = 0; i < bean.getResults().size(); i++) {
											HashMap<String, String> map = bean.getResults().get(i);
											sb.append(map.get("201101"));
											sb.append("|");
										}
										Intent intent = new Intent(NewSafeAccountActivity.this,ModifySecurityQuestionActivity.class);
										startActivity(intent);
									} else {
										loadQuestionList();
									}
								} else {
									// Any non-success code shows the server's reason when one is
									// present, otherwise a generic system-error text.
									String showErrorReason = "系统错误";
									if (!TextUtils.isEmpty(bean.getReason())) {
										showErrorReason = bean.getReason();
									}
									showToast(showErrorReason);
								}

							}
						}
					},

					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							closeLoadingDialog();
							// Volley's error message is used as a key into the HttpState table,
							// and the looked-up text is shown as the toast.
							String state = VolleyErrorHelper.getMessage(error);
							HashMap<String, String> httpStateMap = HttpState.getHttpStateMap();
							state = httpStateMap.get(state);

							showToast(state);
						}
					});

			// The request is tagged with this activity's class name in the shared application
			// queue.
			MyApplication.getInstance().addToRequestQueue(req, this.getClass().getName());
		}
	}

	/**
	 * Fetches the selectable question list and opens the add-question screen with a single
	 * question chosen from it.
	 */
	private void loadQuestionList() {
		if (!AndroidTools.isNetworkConnected(this)) {
			showToast(this.getString(R.string.wopay_comm_network_not_connected));
		} else {
			showLoadingDialog();

			String url = RequestUrlBuild.getUrl_MB(this);
			String xmlWord = RequestXmlBuild.getXML_MB(this);
			XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST, url, xmlWord,
					new Response.Listener<XmlPullParser>() {
						@Override
						public void onResponse(XmlPullParser response) {
							closeLoadingDialog();
							ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);

							if (bean == null) {
								showToast("服务器无响应.");
								return;
							} else {

								if (!TextUtils.isEmpty(bean.getResultcode()) && bean.getResultcode().equals("0")) {
									// Clears earlier results so repeated taps do not accumulate
									// duplicate questions.
									if (list.size() > 0) {
										list.clear();
									}
									for (HashMap<String, String> map : bean.getResults()) {
										QuestionBean vo = new QuestionBean();
										vo.setQuesid(map.get("201101"));
										vo.setQuesContent(map.get("201102"));
										list.add(vo);
									}

									if (list.size() > 0) {
										// Sorts ascending by numeric question id. For example, ids
										// "3", "1", "2" become 1, 2, 3.
										Collections.sort(list, new Comparator<QuestionBean>() {

											@Override
											public int compare(QuestionBean o1, QuestionBean o2) {
												int i = Tools.convertStringToInt(o1.getQuesid());
												int j = Tools.convertStringToInt(o2.getQuesid());
												// Compares instead of subtracting, so large ids
												// cannot overflow int arithmetic.
												return i == j ? 0 : (i > j ? 1 : -1);
											}

										});

										Intent intent = new Intent(NewSafeAccountActivity.this, AddSecurityQuestionActivity.class);
										// After the sort, the last element is the one with the
										// highest id; in the example above, question 3 and its
										// text are passed on.
										intent.putExtra("question_no", list.get(list.size() - 1).getQuesid());
										intent.putExtra("question_content", list.get(list.size() - 1).getQuesContent());
										startActivity(intent);
									} else {
										// A successful reply with no rows produces this message
										// instead of opening the add screen.
										showToast("无密保问题列表");
									}

								} else {
									String showErrorReason = "系统错误";
									if (!TextUtils.isEmpty(bean.getReason())) {
										showErrorReason = bean.getReason();
									}
									showToast(showErrorReason);
								}

							}
						}
					},

					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							closeLoadingDialog();
							String state = VolleyErrorHelper.getMessage(error);
							HashMap<String, String> httpStateMap = HttpState.getHttpStateMap();
							state = httpStateMap.get(state);

							showToast(state);
						}
					});

			MyApplication.getInstance().addToRequestQueue(req, this.getClass().getName());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyLog.e("topActivity", "app top activity is ==== " + MyApplication.topActivity.getClass().getName());
		// Refreshes on every resume, so returning from any child screen shows the updated status.
		refreshSafeInfo();
	}

	private void refreshSafeInfo() {
		if (!AndroidTools.isNetworkConnected(this)) {
			showToast(this.getString(R.string.wopay_comm_network_not_connected));
		} else {
			// With no prefs or stored user info, nothing is requested, no loading dialog is shown
			// and no message appears.
			if (prefs != null && prefs.getUserInfo() != null) {
				showLoadingDialog();

				String url = RequestUrlBuild.getUrl_CX19(this);
				String xmlWord = RequestXmlBuild.getXML_CX19(this, prefs.getUserInfo().get_201101());
				XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST, url, xmlWord,
						new Response.Listener<XmlPullParser>() {
							@Override
							public void onResponse(XmlPullParser response) {
								closeLoadingDialog();

								ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);

								if (bean == null) {
									showToast("系统错误.");
								} else {

									if (!TextUtils.isEmpty(bean.getResultcode()) && bean.getResultcode().equals("0")) { // 成功

										if (bean.getResults() != null && bean.getResults().size() > 0) {
											// Only the first result row is read.
											HashMap<String, String> map = bean.getResults().get(0);

											// Response keys map to stored fields as follows. Keys
											// 201101–201105 go to _301101–_301105. Key 201106 is
											// the security level, stored as 201119. Key 201107
											// goes to 301106, 201108 is the email stored as
											// 201121, 201109 goes to 201120, and 201110 is the
											// barcode flag stored as 201123. Any missing key
											// becomes an empty string.
											String _301101 = "";
											if (map.containsKey("201101")) {
												_301101 = map.get("201101");
											}
											String _301102 = "";
											if (map.containsKey("201102")) {
												_301102 = map.get("201102");
											}
											String _301103 = "";
											if (map.containsKey("201103")) {
												_301103 = map.get("201103");
											}
											String _301104 = "";
											if (map.containsKey("201104")) {
												_301104 = map.get("201104");
											}
											String _301105 = "";
											if (map.containsKey("201105")) {
												_301105 = map.get("201105");
											}
											String _201119 = "";// 安全等级
											if (map.containsKey("201106")) {
												_201119 = map.get("201106");
											}
											String _301106 = "";
											if (map.containsKey("201107")) {
												_301106 = map.get("201107");
											}
											String _301107 = "";
											if (map.containsKey("201108")) {
												_301107 = map.get("201108");
											}
											String _301108 = "";
											if (map.containsKey("201109")) {
												_301108 = map.get("201109");
											}
											String barPayPass = "";//条码支付密码是否设置
											if(map.containsKey("201110")) {
												barPayPass = map.get("201110");
											}else {
												barPayPass = "";
											}
											
											// The stored copy is updated and written back with
											// setUserInfo before the handler is signalled. The
											// order matters because the handler reads only from
											// prefs; sending the message first would redraw stale
											// values.
											UserInfoBean userInfo = prefs.getUserInfo();
											userInfo.set_301101(_301101);
											userInfo.set_301102(_301102);
											userInfo.set_301103(_301103);
											userInfo.set_301104(_301104);
											userInfo.set_301105(_301105);
											userInfo.set_301106(_301106);
											userInfo.set_201119(_201119);
											userInfo.set_201121(_301107);
											userInfo.set_201120(_301108);
											userInfo.set_201123(barPayPass);
											prefs.setUserInfo(userInfo);

											handle.sendEmptyMessage(UPDATE_MESSAGE);

										} else {
											// A successful code with no rows shows the server
											// reason when given, otherwise a no-data text.
											String showErrorReason = "系统未返回数据";
											if (!TextUtils.isEmpty(bean.getReason()))
												showErrorReason = bean.getReason();
											showToast(showErrorReason);
										}

									} else {
										String showErrorReason = "系统错误";
										if (!TextUtils.isEmpty(bean.getReason())) {
											showErrorReason = bean.getReason();
										}
										showToast(showErrorReason);
									}
								}

							}
						},

						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								closeLoadingDialog();
								String state = VolleyErrorHelper.getMessage(error);
								HashMap<String, String> httpStateMap = HttpState.getHttpStateMap();
								state = httpStateMap.get(state);
								showToast(state);
							}
						});
				MyApplication.getInstance().addToRequestQueue(req, this.getClass().getName());
			}
		}
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	public void openGestrue() {
		// Called through the dialog's listener interface; it saves the flag first and then swaps
		// the icon, so onCreate draws the same state next time.
		prefs.setIsOpenGesture(true);
		gestrueBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, getstrueOn, null);
	}

	@Override
	public void closeGestrue() {
		// The mirror of openGestrue: it stores false and shows the off icon.
		prefs.setIsOpenGesture(false);
		gestrueBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, getstrueOff, null);
	}

	@Override
	public void goBack() {
		try {
			// Looks up the main screen by class name at runtime. If the lookup throws
			// ClassNotFoundException, the trace is printed and no navigation happens, but finish
			// and the base goBack still run.
			Class<?> className = Class.forName("cn.sysavex.wallet.login.MainActivity");
			if (className == null) {
				return;
			}
			Intent itt2 = new Intent(this, className);
			// The main-selection broadcast goes out before the main screen is started.
			MyBroadcast.sendMainSelectBroadcast(this, 3);
			// CLEAR_TOP with SINGLE_TOP brings an existing main-screen instance to the front and
			// removes the activities above it, instead of creating a new one.
			itt2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			this.startActivity(itt2);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		finish();
		super.goBack();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key takes the same path as the on-screen back button, and returning
		// true stops the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
