/*
 * Shows the user's payment code from the server as a CODE_128 barcode and as a QR code with a logo
 * in its centre, then polls for the payment result. onResume clears the code views, starts YEZF01
 * and creates the timer. YEZF01 stores the default pay type in MyApplication.PAYTYPE. For type
 * "01" it calls YEZF04 and KJCZ02 together; otherwise KJCZ02 picks the default card into bankPro
 * and then calls YEZF04. YEZF04 returns the code string m_bar, which CreateOneDCode and createCode
 * draw, and a timer task polls YEZF06 with m_bar every 10 seconds. Result code "BAL99999" opens a
 * login dialog, whose dismissal either reloads or runs logout, DC02 and the handler's exit steps.
 */
package com.unicom.wopay.pay.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.unicom.wopay.R;
import com.unicom.wopay.base.ExtBaseActivity;
import com.unicom.wopay.base.dialog.LoginDialog2;
import com.unicom.wopay.base.dialog.LoginVerifyDialog;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.main.view.MainActivity;
import com.unicom.wopay.me.bean.BankLogo;
import com.unicom.wopay.me.ui.BankCardCheckActivity;
import com.unicom.wopay.pay.dialog.PayFailDialog;
import com.unicom.wopay.sys.service.DaemonServices;
import com.unicom.wopay.sys.service.LoginOutServices;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.RegExpValidatorUtils;
import com.unicom.wopay.utils.broadcast.MyBroadcast;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;

public class ScanActivity extends ExtBaseActivity implements
		LoginVerifyDialog.onGestrueChangeListener, ScanPayMenu.IMenuSelected, OnClickListener {

	/**
	 * Used as the wake lock tag, the log tag and the request queue tag, so onPause can cancel
	 * every request this screen queued.
	 */
	private static final String TAG = ScanActivity.class.getSimpleName();

	/**
	 * Message code the handler acts on once DC02 reports result code "0".
	 */
	protected static final int REQEUST_SUCCESS = 1;

	PullToRefreshScrollView mRefreshableView;
	RelativeLayout qrcodeRl, errorRl, titleLay;
	Button back, menu;
	TextView bar_tv, changeTypeTv, payModeTv;
	ImageView iv1, iv2, payModeLogo;

	int width = 0;
	int height = 0;
	/**
	 * m_bar holds the last code string from YEZF04, and YEZF06 sends it when polling. bankPro is
	 * the "201104" value of the default card chosen in KJCZ02; it is cleared for pay type "01" and
	 * passed to YEZF04.
	 */
	String m_bar = "", bankPro = "";
	private String m_bar_reg;
	/**
	 * Half the side, in pixels, of the square logo inside the QR code. onCreate sets it from the
	 * screen density, and densities not listed there keep 30.
	 */
	int IMAGE_HALFWIDTH = 30;
	private PowerManager.WakeLock mWakeLock = null;
	Bitmap bmp = null;
	/**
	 * Set when the refresh view reports PULL_TO_REFRESH, so that the following RESET reloads only
	 * after a real pull.
	 */
	boolean isPulling = false;
	ScanPayMenu menuPop = null;

	/**
	 * Created in onResume and set to null in stopMyTimer, so each resume schedules on a new Timer.
	 */
	private Timer mTimer = null;
	private MyTimerTask mTimerTask = null;

	PayFailDialog fDialog = null;

	LoginDialog2 loginDialoger = null;

	/**
	 * Screen light value read from prefs, which backHome restores after onCreate has forced
	 * brightness to 200.
	 */
	private int mScreenBrightness;

	private View mBottonBar_rl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_pay_qrcode_main);
		super.onCreate(savedInstanceState);
		// Brightness is raised to 200 while this screen is shown; the preference read next is the
		// level restored on the way back home.
		AndroidTools.setScreenBrightness(ScanActivity.this, 200);
		mScreenBrightness = prefs.getScreenLight();

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The wake lock is released and set to null in onPause; the two window flags below also
		// keep the screen on while this window is visible.
		mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, TAG);
		mWakeLock.acquire();// 屏幕保持常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; // 屏幕宽度（像素）
		height = metric.heightPixels; // 屏幕高度（像素）
		float density = metric.density; // 屏幕密度（0.75 / 1.0 / 1.5）
		int densityDpi = metric.densityDpi; // 屏幕密度DPI（120 / 160 / 240）
		MyLog.e("dpi", "density===" + density + ",densityDpi===" + densityDpi);
		// Picks the logo half width by density. 120 and 160 dpi give 30, 240 gives 40 and 480
		// gives 60, so on a 240 dpi screen the logo is 80 by 80 pixels.
		if (densityDpi == 120) {
			IMAGE_HALFWIDTH = 30;
		}

		if (densityDpi == 160) {
			IMAGE_HALFWIDTH = 30;
		}

		if (densityDpi == 240) {
			IMAGE_HALFWIDTH = 40;
		}

		if (densityDpi == 480) {
			IMAGE_HALFWIDTH = 60;
		}

		titleLay = (RelativeLayout) findViewById(R.id.titleLay);
		qrcodeRl = (RelativeLayout) findViewById(R.id.wopay_qrcodeRl);
		// Both the code panel and the error panel start hidden; a request outcome later shows one
		// of them.
		qrcodeRl.setVisibility(View.GONE);
		errorRl = (RelativeLayout) findViewById(R.id.wopay_errorRl);
		errorRl.setVisibility(View.GONE);
		bar_tv = (TextView) findViewById(R.id.bar_tv);

		payModeTv = (TextView) findViewById(R.id.wopay_paymode_tv);
		payModeTv.setText("");
		payModeLogo = (ImageView) findViewById(R.id.woapy_logo_iv);
		payModeLogo.setImageBitmap(null);

		changeTypeTv = (TextView) findViewById(R.id.changeTypeTv);
		MyLog.e(
				"scan",
				"bind card state===="
						+ prefs.getUserInfo()
								.get_201122());
		mBottonBar_rl = findViewById(R.id.bottombar1_rl);
		// The button text chosen here is what changePayMode compares against, so "添加卡" leads to
		// card binding and "更换" leads to pay settings. get_201122() must not be null for this
		// equals call.
		if (prefs
				.getUserInfo()
				.get_201122()
				.equals("1")) {
			changeTypeTv.setText("更换");
		} else {
			changeTypeTv.setText("添加卡");
		}
		changeTypeTv.setOnClickListener(this);

		Resources res = getResources();
		// The logo is decoded once here, and every createCode call scales a copy of it.
		bmp = BitmapFactory.decodeResource(res, R.drawable.wopay_icon_qrcode_logo);

		back = (Button) findViewById(R.id.backBtn);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// When MyApplication.BINDBANK is "ok", back returns to MainActivity through
				// backHome instead of only closing this screen.
				if (MyApplication.BINDBANK.equals("ok")) {
					backHome();
				} else {
					finish();
				}

			}
		});

		iv1 = (ImageView) findViewById(R.id.wopay_code_iv1);
		iv2 = (ImageView) findViewById(R.id.wopay_code_iv2);

		menu = (Button) findViewById(R.id.menuTitleBtn);

		menu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showMenuPop();
			}
		});

		mRefreshableView = (PullToRefreshScrollView) findViewById(R.id.wopay_money_wochange_account_refresh_root);
		mRefreshableView.setMode(Mode.PULL_FROM_START);
		mRefreshableView.setOnPullEventListener(new OnPullEventListener<ScrollView>() {

			@Override
			public void onPullEvent(
					PullToRefreshBase<ScrollView> refreshView,
					State state,
					Mode direction) {
				// On RESET after a pull, the codes are cleared and reloaded. An empty pay mode
				// label means no pay mode was resolved yet, so the whole chain restarts from
				// YEZF01; otherwise the stored PAYTYPE and bankPro are reused and only YEZF04
				// runs, behind a loading dialog.
				if (state == State.RESET) {
					MyLog.e(TAG, "onPullEvent state RESET");
					if (isPulling) {
						if (payModeTv.getText().toString()
								.equals("")) {
							qrcodeRl.setVisibility(View.GONE);
							errorRl.setVisibility(View.GONE);
							iv1.setImageBitmap(null);
							bar_tv.setText("");
							iv2.setImageBitmap(null);
							YEZF01();
						} else {
							qrcodeRl.setVisibility(View.GONE);
							errorRl.setVisibility(View.GONE);
							iv1.setImageBitmap(null);
							bar_tv.setText("");
							iv2.setImageBitmap(null);
							showLoadingDialog();
							YEZF04();
						}

					}
					// The flag is cleared on every RESET, so a reset that follows no pull does not
					// reload.
					isPulling = false;
				} else if (state == State.PULL_TO_REFRESH) {
					MyLog.e(TAG, "onPullEvent state PULL_TO_REFRESH");
					isPulling = true;
				} else if (state == State.OVERSCROLLING) {
					MyLog.e(TAG, "onPullEvent state OVERSCROLLING");
				}
			}
		});
	}

	/**
	 * A header back click with BINDBANK "ok" returns early. The pay mode text opens changePayMode,
	 * and every click, including those, except the early return, is then passed to super.onClick.
	 */
	public void onClick(View v) {

		if (v.getId() == R.id.wopay_header_backBtn) {
			if (MyApplication.BINDBANK.equals("ok")) {
				backHome();
				return;
			}
		} else if (v.getId() == R.id.changeTypeTv) {
			changePayMode();
		}

		super.onClick(v);
	}

	private void backHome() {

		// BINDBANK is cleared so the return-home behaviour applies only once.
		MyApplication.BINDBANK = "";

		Intent itt = new Intent(ScanActivity.this, MainActivity.class);
		// CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front and removes the
		// activities above it, rather than stacking a new instance.
		itt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(itt);
		// The brightness saved in onCreate is restored before this screen finishes.
		AndroidTools.setScreenBrightness(ScanActivity.this, mScreenBrightness);
		finish();
	}

	@Override
	public void onBackPressed() {
		if (MyApplication.BINDBANK.equals("ok")) {
			backHome();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 生成二维码，在生成的中间加入logo图片
	 * 
	 * @param str
	 *            生成二维码的内容
	 * @param mBitmap
	 *            中间的图片
	 */
	public Bitmap createCode(String str, Bitmap mBitmap,
			BarcodeFormat formattype) throws WriterException {

		// The QR size comes from the current screen width: 75 percent of it is requested, so a
		// 1080 pixel wide screen asks for 810 by 810. This also overwrites the width field that
		// CreateOneDCode reads.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);

		width = metric.widthPixels; // 屏幕宽度（像素）

		Matrix m = new Matrix();
		// The logo is scaled to a square of 2 × IMAGE_HALFWIDTH. For example, with half width 30
		// and a 120 pixel logo, sx is 60 / 120 = 0.5.
		float sx = (float) 2 * IMAGE_HALFWIDTH / mBitmap.getWidth();
		float sy = (float) 2 * IMAGE_HALFWIDTH / mBitmap.getHeight();
		m.setScale(sx, sy);// 设置缩放信息
		// 将logo图片按martix设置的信息缩放
		mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), m, false);

		MultiFormatWriter writer = new MultiFormatWriter();
		Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
		// The UTF-8 hint makes the encoder read the content as UTF-8.
		hst.put(EncodeHintType.CHARACTER_SET, "UTF-8");

		// 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
		BitMatrix matrix = writer.encode(str, formattype, (int) (width * 0.75),
				(int) (width * 0.75), hst);
		// These locals shadow the fields and take the matrix's own size, which the pixel loop and
		// the bitmap then use.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		// 二维矩阵转为一维像素数组,也就是一直横着排了
		int halfW = width / 2;
		int halfH = height / 2;
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Pixels strictly inside the centre square take logo pixels, shifted so that
				// column halfW − IMAGE_HALFWIDTH maps to logo column 0. With halfW 405 and half
				// width 30, x runs from 376 to 434 and reads logo columns 1 to 59.
				if (x > halfW - IMAGE_HALFWIDTH && x < halfW + IMAGE_HALFWIDTH
						&& y > halfH - IMAGE_HALFWIDTH
						&& y < halfH + IMAGE_HALFWIDTH) {
					pixels[y * width + x] = mBitmap.getPixel(x - halfW
							+ IMAGE_HALFWIDTH, y - halfH + IMAGE_HALFWIDTH);
				} else {
					// Set modules become opaque black. Unset ones keep the array default 0, which
					// is transparent in ARGB_8888.
					if (matrix.get(x, y)) {
						pixels[y * width + x] = 0xff000000;
					}
				}

			}
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/**
	 * 生成一维码
	 */
	public Bitmap CreateOneDCode(String val) throws WriterException {
		// 生成一维条码,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
		BitMatrix matrix = new MultiFormatWriter().encode(val, BarcodeFormat.CODE_128, (int) (width * 0.9f), (int) (width * 0.25f));
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		// 二维矩阵转为一维像素数组,也就是一直横着排了
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (matrix.get(x, y)) {
					pixels[y * width + x] = 0xff000000;
				}
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/**
	 * 切换支付方式。
	 */
	private void changePayMode() {
		// Depends on the label set in onCreate. "添加卡" marks BINDBANKENTRY as "scanpay" and opens
		// card binding; any other text opens PaySettingActivity for a result, and onActivityResult
		// does not check the request code.
		if (changeTypeTv.getText().toString()
				.equals("添加卡")) {
			Intent itt = new Intent();
			MyApplication.BINDBANKENTRY = "scanpay";
			itt.setClass(ScanActivity.this, BankCardCheckActivity.class);
			startActivity(itt);
		} else {
			Intent itt = new Intent(ScanActivity.this, PaySettingActivity.class);
			startActivityForResult(itt, 000);
		}
	}

	/**
	 * Asks the server for card data with the user number, the mobile number, the fixed state "2"
	 * and a count of "1". The answer either relabels the button or picks the default card and
	 * chains to YEZF04.
	 */
	private void KJCZ02() {
		int resCount = 1;

		String userNumber = prefs.getUserNumber();
		String mobileNum = prefs.getMobile();
		String bankCardState = "2";

		Context context = getApplicationContext();
		String url = RequestUrlBuild.getUrl_KJCZ02(context);

		String word = RequestXmlBuild.getXML_KJCZ02(context, userNumber, mobileNum, bankCardState, Integer.toString(resCount));

		XMLHttpClient req = new XMLHttpClient(context, com.android.volley.Request.Method.POST, url, word,
				new Listener<XmlPullParser>() {

					@Override
					public void onResponse(XmlPullParser response) {
						ResponceXmlBean bean = ResponceXmlAnalyze
								.analyzeXml(response);

						if (bean == null) {
							showErrorHint(getString(R.string.wopay_comm_server_not_responding));
							closeLoadingDialog();

						} else {
							// Any result code other than "0" shows the error panel and ends the
							// loading state without fetching a code.
							if (!bean.getResultcode().equals("0")) {
								String errorMsg = getString(R.string.wopay_comm_server_request_error);
								if (!TextUtils.isEmpty(bean.getReason())) {
									errorMsg = bean.getReason();
								}
								showErrorHint(errorMsg);
								closeLoadingDialog();

							} else {

								// With PAYTYPE "01", YEZF01 has already queued YEZF04, so this
								// response only relabels the button by whether any result came
								// back.
								if (MyApplication.PAYTYPE.equals("01")) {// 现金厅
									if (bean.getResults().size() >= 1) {
										changeTypeTv
												.setText(R.string.wopay_change_pay_mode);
									} else {
										changeTypeTv.setText(R.string.wopay_add_card);
									}
								} else {
									payModeTv.setText("");
									boolean hasDefaultCard = false;
									// Stops at the first entry whose "201109" is "1"; entries with
									// other values are skipped.
									for (int i = 0; i < bean.getResults().size(); i++) {
										@SuppressWarnings("unchecked")
										HashMap<String, String> data = bean.getResults().get(i);
										if ("1".equals(data
												.get("201109"))) {
											hasDefaultCard = true;
											String type = "";
											if (data
													.get("201101")
													.equals("A01")) {
												type = "储蓄卡";
											}
											if (data
													.get("201101")
													.equals("A02")) {
												type = "信用卡";
											}

											// The label is "201116", the card type word and the
											// last four characters of "201102" in brackets. For
											// example, "201102" = "6222000012345678" ends the
											// label with "(5678)". "201102" needs at least four
											// characters for this substring.
											payModeTv.setText(data
													.get("201116")
													+ type
													+ "("
													+ data
															.get("201102")
															.substring(
																	data.get("201102").length() - 4)
													+ ")");

											Drawable d = BankLogo
													.getDrawableBankLogo(getResources(), data.get("201103"));
											d.getIntrinsicHeight();
											d.getIntrinsicWidth();

											// Wrap content lets the bank logo show at the
											// drawable's own size.
											ViewGroup.LayoutParams para = payModeLogo
													.getLayoutParams();
											para.height =
													ViewGroup.LayoutParams.WRAP_CONTENT;
											para.width =
													ViewGroup.LayoutParams.WRAP_CONTENT;
											payModeLogo.setLayoutParams(para);
											payModeLogo
													.setImageDrawable(d);

											// Kept for the YEZF04 request that follows and for
											// later pull refreshes.
											bankPro = data.get("201104");

											break;
										} else {
											continue;
										}
									}

									// YEZF04 closes the loading dialog in its own response.
									// Without a default card the dialog is closed here and no code
									// is drawn.
									if (hasDefaultCard) {
										YEZF04();
									} else {
										closeLoadingDialog();
									}
								}

							}
						}
					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						closeLoadingDialog();

						// The Volley error message is mapped through HttpState to the text passed
						// to showErrorHint.
						String state = VolleyErrorHelper.getMessage(error);
						String errorMsg = HttpState.getHttpStateMap().get(state);
						showErrorHint(errorMsg);
					}
				});

		// Queued under TAG so that cancelPendingRequests in onPause drops it.
		MyApplication.getInstance().addToRequestQueue(req, TAG);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		MyLog.e("scanpay", "onActivityResult....");

		// Only a RESULT_OK result that carries data updates the pay mode label and logo. onResume
		// runs after this and starts YEZF01 again, which resets these views from the server's
		// answer.
		if (data != null && resultCode == Activity.RESULT_OK) {

			MyLog.e(
					"scanpay",
					"default type is ==="
							+ data.getStringExtra("defaulttype"));
			// The "defaulttype" extra must be present, since equals is called on it directly.
			if (data.getStringExtra("defaulttype").equals("wopay")) {
				payModeTv.setText(R.string.wopay_balance_pay);
				payModeLogo
						.setImageResource(R.drawable.wopay_wo_icon);

			}
			if (data.getStringExtra("defaulttype").equals("bank")) {
				payModeTv.setText(data.getStringExtra("bankname"));

				payModeLogo.setImageDrawable(BankLogo
						.getDrawableBankLogo(getResources(), data.getStringExtra("banklogo")));

			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void showMenuPop() {

		// The menu is built once and reused, and it is shown anchored under the title bar.
		if (menuPop == null) {
			menuPop = new ScanPayMenu(this);
			menuPop.setOnMenuSelected(this);
		}
		menuPop.showAsDropDown(titleLay, 0, 0);
	}

	private void startMyTimer() {
		mTimerTask = new MyTimerTask();
		// The first run is 10 seconds after scheduling, then every 10 seconds. mTimer must already
		// exist, which onResume ensures just before calling this.
		mTimer.schedule(mTimerTask, 10000, 10000);
	}

	private void stopMyTimer() {
		if (mTimer != null) {
			if (mTimerTask != null) {
				mTimerTask.cancel();

			}
			// A cancelled java.util.Timer cannot schedule again, which is why both references are
			// set to null and onResume makes a new Timer.
			mTimer.cancel();
			mTimer = null;
			mTimerTask = null;
		}
	}

	protected void onResume() {
		super.onResume();

		// Each resume clears the codes and reloads from YEZF01, so a stale code is never shown
		// after returning to this screen.
		qrcodeRl.setVisibility(View.GONE);
		errorRl.setVisibility(View.GONE);
		iv1.setImageBitmap(null);
		bar_tv.setText("");
		iv2.setImageBitmap(null);
		YEZF01();

		// The Timer runs on a daemon thread.
		mTimer = new Timer(true);
		startMyTimer();
	}

	public void showFailDialog(String tip) {

		// Any open fail dialog is closed first, so at most one is shown.
		closeFailDialog();
		fDialog = new PayFailDialog(this, R.style.myCommonDimDialog,
				R.style.dialog_top_anim, Gravity.CENTER, true, tip);
		fDialog.show();
	}

	public void closeFailDialog() {
		if (fDialog != null && fDialog.isShowing()) {
			fDialog.dismiss();
			fDialog = null;
		}

	}

	/**
	 * Called from the timer thread every 10 seconds. It sends the user field and the current m_bar
	 * to ask whether a payment was made with that code.
	 */
	public void YEZF06() {

		String url = RequestUrlBuild.getUrl_YEZF06(this);

		String word = RequestXmlBuild.getXML_YEZF06(this, prefs
				.getUserInfo()
				.get_201101(), m_bar);

		XMLHttpClient req = new XMLHttpClient(this, Method.POST, url, word,
				new Listener<XmlPullParser>() {

					@Override
					public void onResponse(XmlPullParser response) {

						ResponceXmlBean bean = ResponceXmlAnalyze
								.analyzeXml(response);

						// A null bean or a result code other than "0" does nothing, so polling
						// simply continues.
						if (bean != null) {
							if (!TextUtils.isEmpty(bean.getResultcode())
									&& bean.getResultcode().equals("0")) {

								String re = bean.getResults()
										.get(0)
										.get("201106");
								String re_desc = bean.getResults()
										.get(0)
										.get("201107");

								// Status "S" in "201106" copies the first result's fields into
								// extras and opens DealDetailActivity, while the timer keeps
								// running. Any other status cancels the task and the timer and
								// shows the "201107" text in the fail dialog. The first result
								// must exist.
								if (re.equalsIgnoreCase("S")) {

									Bundle b = new Bundle();
									b.putString("dealOK", "1");
									b.putString("typaval", bean
											.getResults()
											.get(0)
											.get("201104"));
									b.putString("paytyeval", bean
											.getResults()
											.get(0)
											.get("201105"));
									b.putString("streamval", bean
											.getResults()
											.get(0)
											.get("201102"));
									b.putString("datetimeval", bean
											.getResults()
											.get(0)
											.get("201103"));
									b.putString("stateval", bean
											.getResults()
											.get(0)
											.get("201107"));
									b.putString("shopval", bean
											.getResults()
											.get(0)
											.get("201110"));
									b.putString("sumval", bean
											.getResults()
											.get(0)
											.get("201109"));
									b.putString("stateval2", bean
											.getResults()
											.get(0)
											.get("201106"));

									b.putString("realsumval", bean
											.getResults()
											.get(0)
											.get("201111"));
									b.putString("discountsumval", bean
											.getResults()
											.get(0)
											.get("201113"));

									Intent itt = new Intent(ScanActivity.this, DealDetailActivity.class);
									itt.putExtras(b);
									startActivity(itt);

								} else {
									mTimerTask.cancel();
									mTimer.cancel();

									showFailDialog(re_desc);
								}

							}

						}

					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						// Errors are only logged, and the next timer tick tries again.
						String state = VolleyErrorHelper.getMessage(error);
						String errorMsg = HttpState.getHttpStateMap().get(state);
						MyLog.e(TAG, "state:" + state + "===" + "errorMsg:"
								+ errorMsg);
					}
				});

		MyApplication.getInstance().addToRequestQueue(req, TAG);

	}

	public void YEZF01() {
		// With no network, the error panel is shown and no loading dialog is opened.
		if (!AndroidTools.isNetworkConnected(this)) {
			showErrorHint(getString(R.string.wopay_comm_network_not_connected));
			return;
		}
		MyLog.e(TAG, "YEZF01");
		showLoadingDialog();
		String url = RequestUrlBuild.getUrl_YEZF01(this);

		// Sends two user info fields with an empty string between them.
		String word = RequestXmlBuild
				.getXML_YEZF01(this, prefs.getUserInfo().get_201101(), "", prefs.getUserInfo().get_201104());

		XMLHttpClient req = new XMLHttpClient(this, Method.POST, url, word, new Listener<XmlPullParser>() {

			@Override
			public void onResponse(XmlPullParser response) {

				ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);

				if (bean == null) {
					payModeTv.setText("");
					showErrorHint(getString(R.string.wopay_comm_server_not_responding));
					closeLoadingDialog();

				} else if (!TextUtils.isEmpty(bean.getResultcode()) && bean.getResultcode().equals("0")) {
					if (bean.getResults() != null && bean.getResults().size() > 0) {

						// "201101" of the first result becomes MyApplication.PAYTYPE, which KJCZ02
						// and YEZF04 read later.
						String deftype = bean
								.getResults().get(0).get("201101");
						MyApplication.PAYTYPE = deftype;
						// Type "01" clears bankPro, shows the balance pay label and queues YEZF04
						// and KJCZ02 together. Any other type waits for KJCZ02 to choose a card
						// before YEZF04 runs.
						if (deftype.equals("01")) {

							bankPro = "";
							payModeTv.setText(R.string.wopay_balance_pay);
							payModeLogo
									.setImageResource(R.drawable.wopay_wo_icon);

							YEZF04();
							KJCZ02();
						} else {
							payModeTv.setText("");
							KJCZ02();
						}

					} else {
						// A success code with no results is handled like a failure: the label is
						// cleared and the error panel is shown.
						payModeTv.setText("");
						showErrorHint(bean.getReason());
						closeLoadingDialog();
					}
				} else {
					payModeTv.setText("");
					showErrorHint(bean.getReason());
					closeLoadingDialog();
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				closeLoadingDialog();
				String state = VolleyErrorHelper.getMessage(error);
				String errorMsg = HttpState.getHttpStateMap().get(state);
				payModeTv.setText("");
				MyLog.e(TAG, "state:" + state + "===" + "errorMsg:" + errorMsg);
				showErrorHint(errorMsg);
			}
		});

		MyApplication.getInstance().addToRequestQueue(req, TAG);

	}

	public void YEZF04() {

		MyLog.e(TAG, "YEZF04");

		String url = RequestUrlBuild.getUrl_YEZF04(this);

		// Sends the user field, PAYTYPE, the bankPro chosen by KJCZ02 and the stored pass from
		// prefs.
		String word = RequestXmlBuild.getXML_YEZF04(this, prefs.getUserInfo().get_201101(),
				MyApplication.PAYTYPE, bankPro, prefs.getPass());

		XMLHttpClient req = new XMLHttpClient(this, Method.POST, url,
				word,
				new Listener<XmlPullParser>() {

					@SuppressWarnings("unchecked")
					public void onResponse(XmlPullParser response) {

						// The loading dialog is closed at the start of every successful HTTP
						// response, whatever the result code.
						closeLoadingDialog();

						ResponceXmlBean bean = ResponceXmlAnalyze
								.analyzeXml(response);

						if (bean == null) {
							showErrorHint(getString(R.string.wopay_comm_server_not_responding));
							closeLoadingDialog();
						} else if (!TextUtils.isEmpty(bean.getResultcode())
								&& bean.getResultcode().equals("0")) {

							if (bean.getResults() != null
									&& bean.getResults().size() > 0) {

								// "201103" is the code string. It feeds both images, and the
								// version from RegExpValidatorUtils.separateNum is shown under the
								// barcode.
								String bar = bean.getResults()
										.get(0).get("201103");

								m_bar = bar;
								m_bar_reg = RegExpValidatorUtils.separateNum(bar);
								// An empty code leaves the views as the caller cleared them.
								if (!TextUtils.isEmpty(m_bar)) {
									try {
										iv1.setImageBitmap(null);
										bar_tv.setText("");
										iv2.setImageBitmap(null);

										iv1.setImageBitmap(CreateOneDCode(m_bar));
										bar_tv.setText(m_bar_reg);
										mBottonBar_rl.setVisibility(View.VISIBLE);

										// The panel becomes visible only after both encoders
										// succeed. A WriterException leaves it hidden, and the
										// stack trace is printed.
										iv2.setImageBitmap(createCode(
												m_bar, bmp, BarcodeFormat.QR_CODE));
										qrcodeRl.setVisibility(View.VISIBLE);
										errorRl.setVisibility(View.GONE);

									} catch (WriterException e) {
										e.printStackTrace();
									}

								}

							} else {
								showErrorHint(bean.getReason());
								closeLoadingDialog();
							}

						} else if (bean.getResultcode().equals("BAL99999")) {

							closeLoadingDialog();
							prefs.setIsNeedLogout(true);
							showLoginDialog();
						} else {
							showErrorHint(bean.getReason());
							closeLoadingDialog();
						}

					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						closeLoadingDialog();

						String state = VolleyErrorHelper.getMessage(error);
						String errorMsg = HttpState.getHttpStateMap().get(state);
						MyLog.e(TAG, "state:" + state + "===" + "errorMsg:"
								+ errorMsg);
						showErrorHint(errorMsg);
					}
				});

		MyApplication.getInstance().addToRequestQueue(req, TAG);

	}

	protected void onPause() {
		super.onPause();
		// The wake lock is released once and set to null, so a second pause does not release it
		// again.
		if (null != mWakeLock) {
			mWakeLock.release();
			mWakeLock = null;
		}
		stopMyTimer();
		// Cancels every request queued with TAG, so no responses reach this screen after it
		// pauses.
		MyApplication.getInstance().cancelPendingRequests(TAG);
	}

	/**
	 * Each run calls YEZF06 on the Timer's thread.
	 */
	class MyTimerTask extends TimerTask {

		@Override
		public void run() {

			YEZF06();
		}

	}

	@Override
	public void onMenuSelected(int menuId) {
		// Menu id 1 opens ShopsActivity and id 2 opens DealRecordActivity; any other id is
		// ignored.
		if (menuId == 1) {

			Intent itt = new Intent(ScanActivity.this, ShopsActivity.class);
			startActivity(itt);

		}
		if (menuId == 2) {
			Intent itt = new Intent(ScanActivity.this, DealRecordActivity.class);
			startActivity(itt);
		}
	}

	/**
	 * Required by LoginVerifyDialog.onGestrueChangeListener; this screen does nothing when
	 * gestures are turned on or off.
	 */
	@Override
	public void openGestrue() {

	}

	@Override
	public void closeGestrue() {

	}

	/**
	 * Created with the no-argument constructor on the thread that builds the activity. DC02 posts
	 * REQEUST_SUCCESS here, and the handler sends the logout broadcast, marks the exit in prefs,
	 * clears BINDBANK, starts LoginOutServices, stops DaemonServices and finishes.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case REQEUST_SUCCESS: {
				MyBroadcast.sendLoginOutBroadcast(ScanActivity.this);
				prefs.setExitSys();
				MyApplication.BINDBANK = "";
				startService(new Intent(getApplicationContext(), LoginOutServices.class));
				stopService(new Intent(ScanActivity.this, DaemonServices.class));
				finish();
			}
				break;

			default:
				break;

			}

		}
	};

	public void showErrorHint(String err) {
		// Hides the bottom bar and the code panel, shows the error panel and clears both images
		// and the code text.
		mBottonBar_rl.setVisibility(View.GONE);
		errorRl.setVisibility(View.VISIBLE);
		qrcodeRl.setVisibility(View.GONE);
		iv1.setImageBitmap(null);
		bar_tv.setText("");
		iv2.setImageBitmap(null);
	}

	private void showLoginDialog() {
		// The dialog and its dismiss listener are built only on the first call and reused
		// afterwards.
		if (loginDialoger == null) {
			loginDialoger =
					new LoginDialog2(this, R.style.myCommonDimDialog,
							R.style.dialog_top_anim, Gravity.TOP, true, null);
			loginDialoger
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							if (!prefs.isNeedLogout()) {
								qrcodeRl.setVisibility(View.GONE);
								errorRl.setVisibility(View.GONE);
								iv1.setImageBitmap(null);
								bar_tv.setText("");
								iv2.setImageBitmap(null);
								YEZF01();
							} else {
								logout();
							}
						}
					});

		}
		// Dismisses the dialog before showing it again, so repeated calls do not stack show calls.
		closeLoginDialog();
		loginDialoger.show();

	}

	private void closeLoginDialog() {
		if (loginDialoger != null) {
			loginDialoger.dismiss();
		}
	}

	public void logout() {

		// Clears the first-login and first-barcode markers in prefs, and the static fields below.
		// The final exit waits for DC02 to succeed.
		prefs.clearFirstLogin();
		prefs.clearFirstBarcode();

		// 清除缓存的数据
		MyApplication.fundParent = "";
		MyApplication.gesturePassParent = "";
		MyApplication.product = null;
		MyApplication.rechargeBankParent = "";
		MyApplication.rechargeCardParent = "";
		MyApplication.transferParent = "";
		MyApplication.withdrawParent = "";
		MyApplication.identificationParent = "";
		MyApplication.findLogPassParent = "";

		// 清空实名制相关的信息
		MyApplication.NameIdActivity_name = "";
		MyApplication.NameIdActivity_id = "";

		DC02();

	}

	/**
	 * Sends the session ID from prefs. Only result code "0" posts REQEUST_SUCCESS to the handler;
	 * after a failure code, a null bean or a network error, the activity stays open.
	 */
	private void DC02() {

		String url = RequestUrlBuild.getUrl_DC02(this);

		MyLog.e("session", "exit session");
		String word = RequestXmlBuild.getXML_DC02(this, prefs.getSessionID());

		XMLHttpClient req = new XMLHttpClient(this, Method.POST, url,
				word,
				new Listener<XmlPullParser>() {

					@Override
					public void onResponse(XmlPullParser response) {

						ResponceXmlBean bean = ResponceXmlAnalyze
								.analyzeXml(response);

						if (bean != null) {

							if (!bean.getResultcode().equals("0")) {

								String errorMsg = getString(R.string.wopay_comm_server_request_error);
								if (!TextUtils.isEmpty(bean.getReason())) {
									errorMsg = bean.getReason();
								}

							} else {

								handler.sendEmptyMessage(REQEUST_SUCCESS);

							}
						}

					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						String state = VolleyErrorHelper.getMessage(error);
						String errorMsg = HttpState.getHttpStateMap().get(state);

					}
				});

		MyApplication.getInstance().addToRequestQueue(req, TAG);

	}

}
