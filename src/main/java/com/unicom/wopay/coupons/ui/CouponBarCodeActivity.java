/*
 * The activity shows a coupon's payment codes. Each resume starts a chain: a balance query
 * (DZJ01), whose success starts a barcode query (DZJ04), whose result is drawn both as a QR code
 * with a logo in its centre and as a CODE_128 strip. When the barcode reply carries a dynamic
 * password, a repeating Timer polls the payment result (DZJ08) for the current mBarcode; success
 * opens the success screen, while failure restarts the balance-and-barcode chain and shows a
 * dialog. The mBalance string set by the balance call decides whether the bottom bar and code area
 * appear. Pausing stops the timer and cancels every request queued under this class's name.
 */
package com.unicom.wopay.coupons.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.unicom.wopay.R;
import com.unicom.wopay.base.ExtBaseActivity;
import com.unicom.wopay.base.dialog.MyAlertDialog;
import com.unicom.wopay.common.CommonWebActivity;
import com.unicom.wopay.coupons.bean.CouponBean;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.pay.ui.ScanPayMenu;
import com.unicom.wopay.pay.ui.ShopsActivity;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.RegExpValidatorUtils;
import com.unicom.wopay.utils.Tools;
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

/**
 * 条形码
 */
public class CouponBarCodeActivity extends ExtBaseActivity implements View.OnClickListener, ScanPayMenu.IMenuSelected {

	protected static final String TAG = null;
	private ImageView mBarCodeIv, mCodeIv;
	private TextView mBarCodeTv, mUnSucessTv, mActivityDetail, mSmsCodeTv, mMobileTv, mShopTv, mBalanceTv;
	/**
	 * Screen size in pixels; mWidth sizes both codes, the QR square at 75% of it and the strip at
	 * 90% by 25%.
	 */
	private int mWidth = 0,mHeight=0;
	private View mQrcodeRl, mErrorRl,  mBotoombar_rl;
	private Button mBackBtn;
	private Button menuTitleBtn;
	private ImageView mNoBalanceIv;
	private PullToRefreshScrollView mRefreshableView;
	/**
	 * mBalance holds the raw text of field 201108 from the balance reply, or "0" when that field
	 * is empty, and is compared literally with "0" and "0.00". mBarcode holds field 201102 from
	 * the barcode reply and is what the payment poll sends.
	 */
	private String mBalance,mBarcode="",mBarcodeReg;
	/**
	 * The timer and its task are cancelled and nulled together in stopMyTimer, so a cancelled
	 * Timer is never reused.
	 */
	private Timer mTimer;
	private MyTimerTask mTimerTask;
	private View mTitleLay;
	/**
	 * mUserState becomes 3 when the balance reply marks the coupon locked. IMAGE_HALFWIDTH is half
	 * the side, in pixels, of the logo square drawn over the QR code.
	 */
	private int mUserState,IMAGE_HALFWIDTH=30;
	private LinearLayout mTipLiner;
	/**
	 * Brightness level read from prefs after the screen is forced to 200, written back in
	 * onDestroy.
	 */
	private int mScreenBrightness;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wopay_coupon_barcode);
		initView();
	}

	/**
	 * 设定屏幕的亮度参数，暂设为200
	 */
	private void initView() {
		// Reads the display metrics once here, both to size the codes and to pick the logo size by
		// density.
		DisplayMetrics metric = new DisplayMetrics();   
		getWindowManager().getDefaultDisplay().getMetrics(metric);   
		mWidth = metric.widthPixels;     // 屏幕宽度（像素）   
		mHeight = metric.heightPixels;   // 屏幕高度（像素）   
		float density = metric.density;      // 屏幕密度（0.75 / 1.0 / 1.5）
		int densityDpi = metric.densityDpi;  // 屏幕密度DPI（120 / 160 / 240）  
		// The brightness is forced before the stored level is read, and onDestroy writes that
		// stored level back.
		AndroidTools.setScreenBrightness(this, 200);
		mScreenBrightness = prefs.getScreenLight();
		MyLog.e("dpi", "density==="+density+",densityDpi==="+densityDpi);
		// Only these exact dpi values change the logo size; for example 240 gives a 40 half width,
		// an 80 by 80 logo, while any other dpi keeps the field's starting value of 30.
		if (densityDpi == 120) {
			IMAGE_HALFWIDTH = 30;
		}
		if (densityDpi == 160) {
			IMAGE_HALFWIDTH = 30;
		}
		if (densityDpi == 240) {
			IMAGE_HALFWIDTH = 40;
		}
		if (densityDpi == 480) {//XXHDPI
			IMAGE_HALFWIDTH = 60;
		}
		
		mBackBtn = (Button) findViewById(R.id.wopay_coupon_backBtn);
		mTitleLay = findViewById(R.id.titleLay);
		menuTitleBtn = (Button) findViewById(R.id.wopay_coupon_menuTitleBtn);
		
		mErrorRl = findViewById(R.id.wopay_coupon_errorRl);
		mQrcodeRl = findViewById(R.id.wopay_coupon_codebar_qrcodeRl);
		mBarCodeIv = (ImageView) findViewById(R.id.wopay_coupon_code_iv1);
		mBarCodeTv = (TextView) findViewById(R.id.wopay_coupon_codebar_bar_tv);
		mCodeIv = (ImageView) findViewById(R.id.wopay_coupon_codebar_code_iv2);
		mUnSucessTv = (TextView) findViewById(R.id.wopay_coupon_barcode_unsuccess);
		mTipLiner = (LinearLayout) findViewById(R.id.wopay_coupon_barcode_tip_ll);
		mActivityDetail = (TextView) findViewById(R.id.wopay_coupon_codebar_activity_detail);
		
		mSmsCodeTv = (TextView) findViewById(R.id.coupon_pay_smscode_tv);
		mMobileTv = (TextView) findViewById(R.id.coupon_pay_mobile_tv);
		// The phone number shown is field _201104 of the stored user info, the same value sent as
		// the phone in every request.
		mMobileTv.setText(getText(R.string.wopay_coupon_barcode_mobile_tip) + prefs.getUserInfo().get_201104());
		mShopTv= (TextView) findViewById(R.id.wopay_coupon_codebar_shop);
		mBalanceTv = (TextView) findViewById(R.id.wopay_coupon_barcode_balance);
		mNoBalanceIv = (ImageView) findViewById(R.id.wopay_coupon_no_banlance_iv);
		
		mBotoombar_rl=findViewById(R.id.bottombar1_rl);
		mActivityDetail.setOnClickListener(this);
		mShopTv.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
		menuTitleBtn.setOnClickListener(this);
		mUnSucessTv.setOnClickListener(this);
		
		mRefreshableView = (PullToRefreshScrollView) findViewById(R.id.wopay_coupon_account_refresh_root);
		// Only a pull from the top is allowed, so this one gesture is the manual refresh.
		mRefreshableView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mRefreshableView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ScrollView>() {

			@Override
			public void onPullEvent(PullToRefreshBase<ScrollView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				// On RESET the code area is cleared and the balance chain reruns, and that in turn
				// reloads the barcode.
				if (state == PullToRefreshBase.State.RESET) {
					mQrcodeRl.setVisibility(View.GONE);
					mErrorRl.setVisibility(View.GONE);
					mBarCodeIv.setImageBitmap(null);
					mBarCodeTv.setText("");
					mCodeIv.setImageBitmap(null);
					
					showLoadingDialog();
					loadBalance();
				} else if (state == PullToRefreshBase.State.PULL_TO_REFRESH) {
					MyLog.e(TAG, "onPullEvent state PULL_TO_REFRESH");
				} else if (state == PullToRefreshBase.State.OVERSCROLLING) {
					
					MyLog.e(TAG, "onPullEvent state OVERSCROLLING");
				}
			}

		});
	}

	/**
	 * Draws a QR code for cardCode in format f, with logoBitmap scaled into a square of
	 * 2*IMAGE_HALFWIDTH pixels and pasted over its centre.
	 */
	public Bitmap createCode(String cardCode,Bitmap logoBitmap,BarcodeFormat f) throws WriterException {
		// mWidth is read again here, so the QR size follows the current display width.
		DisplayMetrics metric = new DisplayMetrics();   
		getWindowManager().getDefaultDisplay().getMetrics(metric);   
		mWidth = metric.widthPixels;     // 屏幕宽度（像素）  
		
		Matrix m = new Matrix();   
        // The scale maps the logo onto the square; a 120 by 120 logo with half width 30 gives sx =
        // sy = 0.5, so the result is 60 by 60.
        float sx = (float) 2 * IMAGE_HALFWIDTH / logoBitmap.getWidth();  
        float sy = (float) 2 * IMAGE_HALFWIDTH / logoBitmap.getHeight();  
        m.setScale(sx, sy);//设置缩放信息  
        //将logo图片按martix设置的信息缩放  
        Bitmap bm = Bitmap.createBitmap(logoBitmap, 0, 0, logoBitmap.getWidth(), logoBitmap.getHeight(), m, false);  
        MultiFormatWriter writer = new MultiFormatWriter();
        Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
        hst.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        
        // The matrix is a square of 0.75 of the screen width; on a 1080 px wide screen that is 810
        // by 810, so halfW and halfH are 405.
        BitMatrix matrix = writer.encode(cardCode, f, (int)(mWidth * 0.75), (int)(mWidth * 0.75), hst);//编码格式，宽度，高度
        
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int halfW = width / 2;  
        int halfH = height / 2;
        int[] pixels = new int[width * height];
        
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
            	///开始二维码中插入logo
            	if(x > halfW - IMAGE_HALFWIDTH && x < halfW + IMAGE_HALFWIDTH  
                        && y > halfH - IMAGE_HALFWIDTH && y < halfH + IMAGE_HALFWIDTH) { 
            		// The bounds test above uses strict inequalities, so with halfW 405 and half
            		// width 30 it covers x 376 to 434, and the logo is read at x 1 to 59, inside
            		// the 60 px scaled logo.
            		pixels[y * width + x] = bm.getPixel(x - halfW + IMAGE_HALFWIDTH, y - halfH + IMAGE_HALFWIDTH);
            	}else{
            		// Set modules become opaque black, and untouched entries stay 0, which is
            		// transparent in ARGB_8888, so the background shows through.
            		if (matrix.get(x, y)) {
            			pixels[y * width + x] = 0xff000000;
            		}
            		
            	}
            }
        }
        
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }//  end createCode
	
	/**
	 * 长方形的条形码
	 * @throws WriterException 
	 */
	public Bitmap CreateOneDCode(String content) throws WriterException   {       
       
        // 生成二维矩阵,编码时要指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败   
        MultiFormatWriter writer = new MultiFormatWriter();
        
        // Encodes as CODE_128 at 0.9 by 0.25 of mWidth, for example 972 by 270 on a 1080 px
        // screen, with no character set hint; mWidth must already be set by initView or
        // createCode.
        BitMatrix matrix = writer.encode(content, BarcodeFormat.CODE_128, (int)(mWidth * 0.9f), (int)(mWidth * 0.25f));//编码格式，宽度，高度
    	int width = matrix.getWidth();   
        int height = matrix.getHeight();   
        
        // 二维矩阵转为一维像素数组,也就是一直横着排了   
        int[] pixels = new int[width * height];   
        for (int y = 0; y < height; y++) {   
            for (int x = 0; x < width; x++) {   
                // Same mapping as createCode: black for set modules, transparent for the rest.
                if(matrix.get(x, y)){   
                    pixels[y * width + x] = 0xff000000;   
                }   
            }   
        }   
        
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);   
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);   
        return bitmap;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.wopay_coupon_backBtn) {
			finish();
		} else if (v.getId() == R.id.wopay_coupon_menuTitleBtn) {
			showMenuPop();
		}else if (v.getId() == R.id.wopay_coupon_barcode_unsuccess) {
			// Hides the "not successful" link and shows the tips layout in its place.
			mUnSucessTv.setVisibility(View.GONE);
			mTipLiner.setVisibility(View.VISIBLE);
		}else if (v.getId() == R.id.wopay_coupon_codebar_activity_detail) {
			Intent intent = new Intent(this, CommonWebActivity.class);
			intent.putExtra("title", getText(R.string.wopay_coupon_barcode_activity_detail));
			startActivity(intent);
		}else if (v.getId() == R.id.wopay_coupon_codebar_shop) {
			Intent intent = new Intent(this, CouponDetailActivity.class);
			// Forwards the "couponbean" extra this activity was started with, so it relies on the
			// starting intent carrying extras.
			intent.putExtra("couponbean", getIntent().getExtras().getSerializable("couponbean"));
			startActivity(intent);
		}
	}

	/**
	 * Switches the screen into its error state: code images and text are cleared, and the code
	 * area and bottom bar are hidden.
	 */
	public void showErrorHint(String err) {
		mErrorRl.setVisibility(View.VISIBLE);
		mQrcodeRl.setVisibility(View.GONE);
		mBarCodeIv.setImageBitmap(null);
		mBarCodeTv.setText("");
		mCodeIv.setImageBitmap(null);
		mBotoombar_rl.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new daemon Timer is made on each resume because onPause cancels and nulls the old one,
		// and a cancelled java.util.Timer cannot schedule again.
		mTimer = new Timer(true);
		loadBalance();
		// The first-barcode flag is cleared the first time this screen resumes with the flag set
		// to 1.
		if (prefs.getFirstBarcode() == 1) {
			prefs.setFirstBarcode();
		}
	}
	
	/**
	 * Second step of the chain, called from a successful balance reply, so mBalance is already set
	 * when the reply arrives.
	 */
	private void loadBarcode() {
		if (!AndroidTools.isNetworkConnected(this)) {
			closeLoadingDialog();
			showErrorHint(getString(R.string.wopay_comm_server_not_responding));
		} else {
			showLoadingDialog();
			String phone = prefs.getUserInfo().get_201104();
			String url = RequestUrlBuild.getUrl_DZJ04(this);
			String uno = prefs.getUserInfo().get_201101();
			String pass = prefs.getPass();
			String word = RequestXmlBuild.getXML_DZJ04(this, phone, uno, pass);
			// Posts DZJ04 with the phone, user number and stored password.
			XMLHttpClient req = new XMLHttpClient(this, Method.POST, url, word, new Response.Listener<XmlPullParser>() {
						@Override
						public void onResponse(XmlPullParser response) {
							closeLoadingDialog();
							ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
							if (bean == null) {
								showErrorHint(getString(R.string.wopay_comm_server_not_responding));
							} else {
								// Any result code other than "0", including an empty one, goes to
								// the error state.
								if (TextUtils.isEmpty(bean.getResultcode()) || !bean.getResultcode().equals("0")) {
									if (!TextUtils.isEmpty(bean.getReason())) {
										bean.getReason();
									}
									showErrorHint(getString(R.string.wopay_comm_server_not_responding));
								} else {
									// Field 201101 of the first result row carries the dynamic
									// password; when it is empty, no polling is started.
									String dynamicpass = bean.getResults().get(0).get("201101");
									if (!"0".equals(mBalance) && !"0.00".equals(mBalance)) {
										mBotoombar_rl.setVisibility(View.VISIBLE);
									}
									mUnSucessTv.setVisibility(View.VISIBLE);
									mQrcodeRl.setVisibility(View.VISIBLE);
									mErrorRl.setVisibility(View.GONE);
									mBarcode = bean.getResults().get(0).get("201102");
									// mBarcodeReg is only the display form from separateNum; the
									// raw mBarcode is what gets encoded and polled.
									mBarcodeReg = RegExpValidatorUtils.separateNum(mBarcode);
									mBarCodeTv.setText(mBarcodeReg);
									try {
										// The QR code is drawn first, so mWidth is fresh when the
										// strip is drawn.
										mCodeIv.setImageBitmap(createCode(mBarcode, BitmapFactory.decodeResource(getResources(), R.drawable.wopay_icon_qrcode_logo), BarcodeFormat.QR_CODE));
										mBarCodeIv.setImageBitmap(CreateOneDCode(mBarcode));
										// Showing the password hides the tips and starts the 10
										// second payment poll.
										if (!TextUtils.isEmpty(dynamicpass)) {
											mSmsCodeTv.setText(getText(R.string.wopay_coupon_barcode_paypass_tip) + dynamicpass);
											mTipLiner.setVisibility(View.GONE); 
											startMyTimer();
										}
										// A zero balance, written as "0" or "0.00", hides the code
										// area again and shows the no-balance image instead.
										if (!"0".equals(mBalance) && !"0.00".equals(mBalance)) {
											mNoBalanceIv.setVisibility(View.GONE);
											mQrcodeRl.setVisibility(View.VISIBLE);
										} else {
											mNoBalanceIv.setVisibility(View.VISIBLE);
											mQrcodeRl.setVisibility(View.GONE);
										}
										closeLoadingDialog();
									} catch (WriterException e) {
										e.printStackTrace();
										closeLoadingDialog();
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
							showErrorHint(getString(R.string.wopay_comm_server_not_responding));
						}
					});
			// Requests are tagged with the class name so onPause and onDestroy can cancel them.
			MyApplication.getInstance().addToRequestQueue(req, getClass().getName());
		}
	}

	private void startMyTimer() {
		// Stopping first ensures only one poll task is scheduled at a time.
		stopMyTimer();
		mTimerTask = new MyTimerTask();
		if (mTimer == null) {
			mTimer = new Timer(true);
		}
		// The first poll runs 10 s after the start and then every 10 s, so at 10 s, 20 s, 30 s and
		// so on.
		mTimer.schedule(mTimerTask, 10 * 1000, 10 * 1000);
	}
	
	private void stopMyTimer() {
		if (mTimer != null) {
			if (mTimerTask != null) {
				mTimerTask.cancel();// 将原任务从队列中移除
			}
			mTimer.cancel();
			mTimer = null;
			mTimerTask = null;
		}
	}

	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer's own background thread, not on the UI thread.
			checkPayResult();
		}
	}
	
	private void checkPayResult() {
		// When offline the tick is skipped without a message, and the next tick tries again.
		if (AndroidTools.isNetworkConnected(this)) {
			String phone = prefs.getUserInfo().get_201104();
			String url = RequestUrlBuild.getUrl_DZJ08(this);
			String word = RequestXmlBuild.getXML_DZJ08(this, phone, prefs.getUserNumber(), mBarcode);
			XMLHttpClient req = new XMLHttpClient(this, Method.POST, url, word, new Response.Listener<XmlPullParser>() {
						@Override
						public void onResponse(XmlPullParser response) {
							ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
							if (bean == null) {
								showToast("服务器无响应.");
							} else {
								if (TextUtils.isEmpty(bean.getResultcode())) {
									if (!TextUtils.isEmpty(bean.getReason())) {
										bean.getReason();
									}
								} else {
									// Only non-zero codes containing "MKM" count as a payment
									// failure; other codes are ignored and polling goes on.
									if (!bean.getResultcode().equals("0")) {
										if (bean.getResultcode().indexOf("MKM") != -1) {
											payFail(bean.getReason());
										}
									} else {
										String _201103 = bean.getResults().get(0).get("201103");
										String _201104 = bean.getResults().get(0).get("201104");
										String _201105 = bean.getResults().get(0).get("201105");
										String _201106 = bean.getResults().get(0).get("201106");
										String _201107 = bean.getResults().get(0).get("201107");
										String _201108 = bean.getResults().get(0).get("201108");
										String _201109 = bean.getResults().get(0).get("201109");
										String _201110 = bean.getResults().get(0).get("201110");
										String _201112 = bean.getResults().get(0).get("201112");
										CouponBean o = new CouponBean();
										o.set_201103(_201103);
										o.set_201104(_201104);
										o.set_201105(_201105);
										o.set_201106(_201106);
										o.set_201107(_201107);
										o.set_201108(_201108);
										o.set_201109(_201109);
										o.set_201110(_201110);
										// Status field 201104 decides the outcome: "s" is success,
										// "f" is failure with reason 201112, and any other value
										// leaves the poll running.
										if (_201104.equalsIgnoreCase("s")) {
											payOK(o);
										}
										if (_201104.equalsIgnoreCase("f")) {
											payFail(_201112);
										}
									}
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// A network error only shows a toast; the timer keeps polling.
							closeLoadingDialog();
							String state = VolleyErrorHelper.getMessage(error);
							String errorMsg = HttpState.getHttpStateMap().get(state);
							showToast(errorMsg);
						}
					});
			MyApplication.getInstance().addToRequestQueue(req, getClass().getName());
		}
	}

	private void payOK(CouponBean o) {
		// The poll stops before the success screen opens, so no further result checks are sent.
		stopMyTimer();
		Intent intent = new Intent(this, CouponPaySucessActivity.class);
		intent.putExtra("couponbean", o);
		startActivity(intent);
	}
	
	private void payFail(final String reason) {
		// The poll stops, a fresh Timer is made, and the balance chain reruns, which starts
		// polling again if a new dynamic password comes back.
		stopMyTimer();
		mTimer = new Timer(true);
		loadBalance();
		// The failure dialog is posted through runOnUiThread with the reason from the reply.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				new MyAlertDialog.Builder(CouponBarCodeActivity.this).setTitle("支付失败！").setIcon(R.drawable.wopay_coupon_pay_fail)
						.setMessage(reason).setPositiveButton("知道了", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
			}
		});
	}
	
	@Override
	protected void onPause() {
		// The poll stops and queued requests are cancelled while the screen is not in front;
		// onResume restarts both.
		stopMyTimer();
		MyApplication.getInstance().cancelPendingRequests(getClass().getName());
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		MyApplication.getInstance().cancelPendingRequests(getClass().getName());
		// Restores the brightness level read in initView.
		AndroidTools.setScreenBrightness(this, mScreenBrightness);
		super.onDestroy();
	}

    /** 菜单Pop*/
    ScanPayMenu menuPop=null;
	private void showMenuPop() {
		// The menu popup is created once and reused on later clicks.
		if(menuPop==null)
		{
			menuPop = new ScanPayMenu(this);
			menuPop.setOnMenuSelected(this);
		}
		menuPop.showAsDropDown(mTitleLay, 0, 0);
	}

	@Override
	public void onMenuSelected(int i) {
		// Item 1 opens the shops list and item 2 opens the transaction records; any other index
		// does nothing.
		if(i==1)
		{
			Intent itt =new Intent(this,ShopsActivity.class);
			startActivity(itt);
		}
		if(i==2)
		{
			Intent itt =new Intent(this,TransrecodActivity.class);
			startActivity(itt);
		}
	}

	/**
	 * 查询余额
	 */
	private void loadBalance() {
		// When offline the screen shows the error state and the chain stops here.
		if (!AndroidTools.isNetworkConnected(CouponBarCodeActivity.this)) {
			showErrorHint(getString(R.string.wopay_comm_server_not_responding));
			closeLoadingDialog();
			return;
		}
		showLoadingDialog();

		// Posts DZJ01 with the phone and the user number.
		String phone = prefs.getUserInfo().get_201104();
		String uno = prefs.getUserInfo().get_201101();
		String url = RequestUrlBuild.getUrl_DZJ01(CouponBarCodeActivity.this);
		String word = RequestXmlBuild.getXML_DZJ01(CouponBarCodeActivity.this, phone, uno);

		XMLHttpClient req = new XMLHttpClient(CouponBarCodeActivity.this, Method.POST, url, word, new Response.Listener<XmlPullParser>() {

					@SuppressLint("NewApi")
					@Override
					public void onResponse(XmlPullParser response) {
						ResponceXmlBean re = ResponceXmlAnalyze.analyzeXml(response);
						closeLoadingDialog();

						if (re == null) {
							showToast(getString(R.string.wopay_comm_server_not_responding));
							return;
						}
						// A failure toast uses the server's reason when present, and the barcode
						// is not loaded.
						if (!re.getResultcode().equals("0")) {
							String errorMsg = getString(R.string.wopay_comm_server_request_error);
							if (!TextUtils.isEmpty(re.getReason())) {
								errorMsg = re.getReason();
							}
							showToast(errorMsg);
							return;
						} else {
							// An empty balance field is treated as "0", so the zero checks below
							// hide the bottom bar.
							mBalance = TextUtils.isEmpty(re.getResults().get(0).get("201108")) ? "0" : re.getResults().get(0).get("201108");

							if (!"0".equals(mBalance) && !"0.00".equals(mBalance)) {
								mBotoombar_rl.setVisibility(View.VISIBLE);
							} else {
								mBotoombar_rl.setVisibility(View.GONE);
							}
							// The balance is shown through Tools.toTwoPointNum, while mBalance
							// keeps the raw text for the zero checks.
							mBalanceTv.setText(getResources().getString(R.string.wopay_coupon_barcode_balance) + "￥" + Tools.toTwoPointNum(mBalance));
							String _201105 = re.getResults().get(0).get("201105");
							// Field 201105 equal to "3" marks the coupon locked: mUserState
							// becomes 3 and the balance line is replaced with a grey notice, but
							// the barcode still loads.
							if (_201105.equals("3")) {//锁定状态
								mUserState = 3;
								mBalanceTv.setText(Html.fromHtml("<font color = '#bbbbbb'> 电子券已锁定，请联系客服10188</font>"));
							}
							// Chains into the barcode request only after a successful balance
							// reply.
							loadBarcode();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						closeLoadingDialog();
						String state = VolleyErrorHelper.getMessage(error);
						String msg = HttpState.getHttpStateMap().get(state);
						showToast(msg);
						// Any network error leaves the screen in its error state.
						showErrorHint(getString(R.string.wopay_comm_server_not_responding));
					}
				});

		MyApplication.getInstance().addToRequestQueue(req, getClass().getName());
	}
}
