/*
 * Lets the user exchange an account balance for an e-card in three stages: load the balance,
 * validate and confirm an amount, then submit the exchange and poll for its result. On each resume
 * the activity asks the server for the exchangeable balance and pre-fills the amount, capped at
 * 1000. A text-change broadcast keeps the tip line and the submit button in step with the amount
 * field. Submitting sends one exchange request, then polls the result about every 3 seconds
 * through `handler`, `checkResult` and a `CountDownTimer`, using `retryCount` as the budget.
 * `onDestroy` stops the polling and sets `mDestroyed` so that late poll responses are ignored.
 */
package com.unicom.wopay.coupons.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.base.ExtBaseActivity;
import com.unicom.wopay.base.dialog.MyAlertDialog;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.diy.MyEditText;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import org.xmlpull.v1.XmlPullParser;

public class ExchangeECardActivity extends ExtBaseActivity implements View.OnClickListener  {
	
	private static final String TAG = ExchangeECardActivity.class.getSimpleName();
	private ImageView mRefeshIv;
	private MyEditText mMoneyEdt;
	private Button mSubmitBtn;
	private TextView mBalanceTv;
	private TextView mErrrTv;
	private TextView mTipTv;
	private WebView mWebView;
	/**账户可兑换余额*/
	private String mBalance;
	private TextView mEcardTv;
	private Resources mResources;
	private Handler handler;
	/**
	 * Set only in onDestroy and read only by the polling listeners, so a poll answer that arrives
	 * after destruction opens no dialog.
	 */
	private boolean mDestroyed;
	
	/**
	 * Retry budget for result polling. It is reset to its starting value when an exchange is
	 * submitted and decremented by each retry.
	 */
	private int retryCount=10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_coupon_exchange_ecard);
		super.onCreate(savedInstanceState);
		initView();
		initData();	
		// Must exist before `checkResult` is first posted, which happens only after an exchange
		// response arrives.
		handler = new Handler();
		// Paired with `unregisterReceiver` in onDestroy. The receiver stays live for the
		// activity's whole lifetime.
		registerBroadCast();
	}

	private void initView(){
		initView(R.string.wopay_coupon_exchange_title);
		mResources = getResources();
		mBalanceTv = (TextView) findViewById(R.id.wopay_coupon_exchange_balanceTv);
		mErrrTv = (TextView) findViewById(R.id.wopay_coupon_exchange_erroTv);
		mErrrTv.setVisibility(View.GONE);
		mEcardTv = (TextView) findViewById(R.id.wopay_coupon_my_ecard);
		mEcardTv.setOnClickListener(this);
		mRefeshIv = (ImageView) findViewById(R.id.wopay_coupon_exchange_refeshIv);
		mMoneyEdt = (MyEditText) findViewById(R.id.wopay_coupon_exchange_moneyEdt);
		mMoneyEdt.setBackgroudLine(true);
		mSubmitBtn = (Button) findViewById(R.id.wopay_coupon_exchange_submitBtn);
		mTipTv = (TextView) findViewById(R.id.wopay_coupon_exchange_tipTv);
		// The field starts empty, so the tip shows an amount of 0 until the first text-change
		// broadcast.
		mTipTv.setText(String.format(mResources.getString(R.string.wopay_coupon_exchange_tip), "0"));
		mWebView = (WebView) findViewById(R.id.wopay_coupon_tip_show_wv);
		mRefeshIv.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);
	}
	
	private void initData(){
		RequestUrlBuild.getUrl_ECard(this);
		mWebView.loadUrl(RequestUrlBuild.getUrl_ECard(this));
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.wopay_coupon_exchange_refeshIv) {
			refreshBalance();
		}else if (v.getId()==R.id.wopay_coupon_exchange_submitBtn) {
			updateTipMessage();
		}else if (v.getId()==R.id.wopay_coupon_my_ecard) {
			Intent intent = new Intent(this, CouponECardActivity.class);
			startActivity(intent);
		}
		// Runs after the local branches for every click, so the base class still gets to handle
		// its own views.
		super.onClick(v);
	}
	 /**注册广播接收器**/
    private void registerBroadCast(){
        // 注册广播
        IntentFilter filter=new IntentFilter();
        // The receiver compares the incoming action against this same literal, so the two strings
        // must stay identical.
        filter.addAction("com.unicom.wopay.utils.broadcast.textChange");
        registerReceiver(myReceiver, filter);
    }
	
    private BroadcastReceiver myReceiver =new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context,Intent intent) {
            String action = intent.getAction();
            if ("com.unicom.wopay.utils.broadcast.textChange".equals(action)) {
            	 // The tip repeats the raw text, spaces included, while the clamp below parses it
            	 // with spaces removed.
            	 mTipTv.setText(String.format(mResources.getString(R.string.wopay_coupon_exchange_tip), mMoneyEdt.getText().toString()));
            	 if (!TextUtils.isEmpty(mMoneyEdt.getText().toString())) {
            		 try {
            		 // Amounts above 1000 are clamped, so "1500" becomes "1000" with the cursor at
            		 // the end. Unparseable text is left unchanged and still enables the button,
            		 // because `updateTipMessage` rejects it later.
            		 if (Float.parseFloat(mMoneyEdt.getText().toString().replaceAll(" ", ""))>1000) {
     					mMoneyEdt.setText("1000");
     					mMoneyEdt.setSelection("1000".length());
     				}
            		 } catch (NumberFormatException e) {
            		 }
            		 mSubmitBtn.setEnabled(true);
				}else {
					// An empty field resets the tip to 0, hides any earlier error and disables
					// submission.
					mTipTv.setText(String.format(mResources.getString(R.string.wopay_coupon_exchange_tip), "0"));
					mErrrTv.setVisibility(View.GONE);
					mSubmitBtn.setEnabled(false);
				}
            	
            }
        }
	};
	
	/**
	 * Validates the amount and, only if every check passes, opens a confirmation dialog whose
	 * confirm button starts the exchange.
	 */
	private void updateTipMessage() {
		String money = mMoneyEdt.getText().toString();
		// Checks run in order: empty, below 1, above the balance. Only the first failing check
		// sets the message. A non-numeric amount, such as a lone ".", counts as below 1.
		if (TextUtils.isEmpty(money)) {
			mErrrTv.setVisibility(View.VISIBLE);
			mErrrTv.setText("您提交的金额为空");
		}else if (!money.trim().matches("\\d+\\.?\\d*|\\.\\d+") || Float.parseFloat(money)<1) {
			mErrrTv.setVisibility(View.VISIBLE);
			mErrrTv.setText("最少兑换1元哦");
		}else if (mBalance == null || Float.parseFloat(money)>Float.parseFloat(mBalance)) {
			mErrrTv.setVisibility(View.VISIBLE);
			mErrrTv.setText("超出可兑换余额啦");
		}else{
			showWopayDialog("", String.format(mResources.getString(R.string.wopay_coupon_exchange_dialog_msg), money)
					,mResources.getString(R.string.wopay_comm_confirm_exchange), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The request goes out first. The loading dialog it opens stays up
							// until polling reaches an outcome.
							submitExchange();
							dialog.dismiss();
						}
					},mResources.getString(R.string.wopay_comm_cancel), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		}
		
	}

	/**
	 * Taken from a successful exchange response. The serial number and the time are sent with each
	 * poll request.
	 */
	private String exchangeSerial;
	private String exchangeTime;
	private String exchangeBalance;
	
	private void submitExchange(){
		showLoadingDialog();
		String mobileNum = prefs.getUserInfo().get_201104();
		String uno = prefs.getUserInfo().get_201101();
		String pass = prefs.getPass();
		// Keeps the current millisecond count minus its first five digits, so a 13-digit value
		// contributes its last 8 digits after `uno`.
		String serialNum = uno+String.valueOf(System.currentTimeMillis()).substring(5);
		String url = RequestUrlBuild.getUrl_DZJ11(this);
		// The amount is sent as the field's raw text, the same string that passed validation.
		String word = RequestXmlBuild.getXML_DZJ11(this, uno, mobileNum, serialNum,mMoneyEdt.getText().toString() ,pass,"JD");
		XMLHttpClient req = new XMLHttpClient(this, 1,url, word, new Response.Listener<XmlPullParser>() {

			@Override
			public void onResponse(XmlPullParser response) {
				ResponceXmlBean re = ResponceXmlAnalyze.analyzeXml(response);
				if (re==null) {
					closeLoadingDialog();
					showToast("服务器无响应.");
				}else if (TextUtils.isEmpty(re.getResultcode()) || !re.getResultcode().equals("0")) {
					closeLoadingDialog();
					String errorMsg = getString(R.string.wopay_comm_server_request_error);
					if (!TextUtils.isEmpty(re.getReason())) {
						errorMsg = re.getReason();
					}
					showExchangeFailed(errorMsg);
				}else {
					exchangeSerial = re.getResults().get(0).get("201101");
					exchangeTime = re.getResults().get(0).get("201102");
					exchangeBalance = re.getResults().get(0).get("201103");
					// Resets the budget so that each exchange gets the full set of retries,
					// whatever earlier attempts used up.
					retryCount=10;
					// Starts polling. The first poll goes out about 3 seconds after this post.
					handler.post(checkResult);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				closeLoadingDialog();
				String message = VolleyErrorHelper.getMessage(error);
				// The Volley message is mapped through `HttpState`, but network and generic errors
				// always show a fixed connectivity message instead.
				String errorMsg = HttpState.getHttpStateMap().get(message);
				if ("NetworkError".equals(message) || "GenericError".equals(message)) {
					errorMsg = getString(R.string.wopay_comm_network_not_power_pull);
				}
				showExchangeFailed(errorMsg);
			}
		});
		// Queued on the application's shared request queue under this class's tag.
		MyApplication.getInstance().addToRequestQueue(
				req, TAG);
	}

	private void showExchangeFailed(String errorMsg) {
		new MyAlertDialog.Builder(ExchangeECardActivity.this).setTitle("兑换失败！")
				.setIcon(R.drawable.wopay_coupon_pay_fail).setMessage(errorMsg)
				.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}) 
				.create().show();
	}

	//轮询兑换结果
	CountDownTimer mCountdownTimer =null;
	/**
	 * Each run creates a new one-shot 3-second timer whose finish sends exactly one poll.
	 * `mCountdownTimer` keeps only the latest timer, which onDestroy cancels.
	 */
	Runnable checkResult  = new Runnable() {
		@Override
		public void run() {
			mCountdownTimer = new CountDownTimer(3000, 3000) {
				
				@Override
				public void onTick(long millisUntilFinished) {
					
				}
				
				@Override
				public void onFinish() {
					pollExchangeResult();

				}
			}.start();
		}
    };
    
    /**
     * Asks for the status of the submitted exchange using its serial number and the first eight
     * characters of the returned time. Every answer either ends the flow with a dialog or
     * schedules another poll.
     */
    private void pollExchangeResult(){
    	
		String mobileNum = prefs.getUserInfo().get_201104();
		String uno = prefs.getUserInfo().get_201101();
		String url = RequestUrlBuild.getUrl_DZJ12(this);
		String word = RequestXmlBuild.getXML_DZJ12(this, uno, mobileNum, exchangeSerial,exchangeTime.substring(0, 8));
		XMLHttpClient req = new XMLHttpClient(this, 1,url, word, new Response.Listener<XmlPullParser>() {
			@Override
			public void onResponse(XmlPullParser response) {
				if (mDestroyed) return;
				ResponceXmlBean re = ResponceXmlAnalyze.analyzeXml(response);
				if (re==null) {
					// An unparseable answer is retried while budget remains. Starting from 10,
					// that allows 10 retries after the first poll, so at most 11 polls about 3
					// seconds apart.
					if (retryCount>0) {
						retryCount--;
						handler.post(checkResult);
					}else {
						// The budget is spent, so the user is told to check later, and
						// acknowledging the dialog closes the activity.
						closeLoadingDialog();
						new MyAlertDialog.Builder(ExchangeECardActivity.this).setTitle("温馨提示")
						.setIcon(R.drawable.wopay_coupon_pay_fail).setMessage("兑换人太多，请稍后再试；如果您已经收到兑换成功短信，请到我的e卡查询e卡信息~")
						.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
							}
						}) 
						.create().show();
					}
				}else if (TextUtils.isEmpty(re.getResultcode()) || !re.getResultcode().equals("0")) {
					closeLoadingDialog();
					String errorMsg = re.getReason();
					showExchangeFailed(errorMsg);
				}else {
					// The status value "S" means success and "F" means failure, with the reason
					// under key 201108. Any other value is treated as still pending and retried.
					String result = re.getResults().get(0).get("201101");
					if (result.equals("S")) {
						closeLoadingDialog();
						new MyAlertDialog.Builder(ExchangeECardActivity.this).setTitle("兑换成功")
						.setMessage("您已经成功兑换京东E卡，可在3分钟后去\"我的e卡\"查询京东E卡信息")
						.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
							}
						}) 
						.create().show();
					}else if (result.equals("F")) {
						closeLoadingDialog();
						String	errorMsg = re.getResults().get(0).get("201108");
						showExchangeFailed(errorMsg);
					}else if(retryCount>0){
						retryCount--;
						handler.post(checkResult);
						
					}else {
						// This is the same exhausted-budget outcome as above, though here the
						// dialog opens before the loading dialog closes.
						new MyAlertDialog.Builder(ExchangeECardActivity.this).setTitle("温馨提示")
						.setIcon(R.drawable.wopay_coupon_pay_fail).setMessage("兑换人太多，请稍后再试；如果您已经收到兑换成功短信，请到我的e卡查询e卡信息~")
						.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
							}
						}) 
						.create().show();
						closeLoadingDialog();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (mDestroyed) return;
				// A timeout ends polling immediately without retrying, while every other error is
				// retried while budget remains.
				if (VolleyErrorHelper.getMessage(error).equals("TimeoutError")) {
					closeLoadingDialog();
					new MyAlertDialog.Builder(ExchangeECardActivity.this).setTitle("温馨提示")
					.setIcon(R.drawable.wopay_coupon_pay_fail).setMessage("兑换人太多，请稍后再试；如果您已经收到兑换成功短信，请到我的e卡查询e卡信息~")
					.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					}) 
					.create().show();
				}else if (retryCount>0) {
					retryCount--;
					handler.post(checkResult);
				}else {
					closeLoadingDialog();
					new MyAlertDialog.Builder(ExchangeECardActivity.this).setTitle("温馨提示")
					.setIcon(R.drawable.wopay_coupon_pay_fail).setMessage("兑换人太多，请稍后再试；如果您已经收到兑换成功短信，请到我的e卡查询e卡信息~")
					.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					}) 
					.create().show();
				}
			}
		});
		MyApplication.getInstance().addToRequestQueue(
				req, TAG);
    
    }

	
	/**
	 * Loads the exchangeable balance and pre-fills the amount field. An empty balance value
	 * becomes "0", and on any failure the refresh icon is shown again so the user can retry.
	 */
	private void refreshBalance(){
		if (!AndroidTools.isNetworkConnected(this)) {
			showToast(getString(R.string.wopay_comm_network_not_connected));
			return;
		}
		String phone = prefs.getUserInfo().get_201104();
		String uno = prefs.getUserInfo().get_201101();
		String url = RequestUrlBuild.getUrl_DZJ13(this);
		String pass = prefs.getPass();
		String word = RequestXmlBuild.getXML_DZJ13(this, uno, phone,"JD","",pass);
		XMLHttpClient req = new XMLHttpClient(this, 1,url, word, new Response.Listener<XmlPullParser>() {
			@SuppressLint("NewApi")
			@Override
			public void onResponse(XmlPullParser response) {
				ResponceXmlBean re = ResponceXmlAnalyze.analyzeXml(response);
				if (re==null) {
					mRefeshIv.setVisibility(View.VISIBLE);
					showToast(getString(R.string.wopay_comm_server_not_responding));
				}else if(re.getResultcode().equals("0")){
					mRefeshIv.setVisibility(View.GONE);
					// `mBalance` keeps the fraction, so validation compares against the exact
					// value while the field and label show only the integer part.
					mBalance = TextUtils.isEmpty(re.getResults().get(0).get("201103"))?"0":re.getResults().get(0).get("201103");
					// For "256.78", the field becomes "256" and the label "￥256". For "1500", the
					// field becomes "1000" while the label still shows "￥1500".
					int parseInt = (int) Double.parseDouble(mBalance);
					if (Float.parseFloat(mBalance)>1000) {
						mMoneyEdt.setText("1000");
					}else {
						mMoneyEdt.setText(String.valueOf(parseInt));
						mMoneyEdt.setSelection(String.valueOf(parseInt).length());
					}
					mBalanceTv.setText("￥"+parseInt);
				}else{
					String  errorMsg = getString(R.string.wopay_comm_server_request_error);
					if (!TextUtils.isEmpty(re.getReason())) {
						errorMsg = re.getReason();
					}
					showToast(errorMsg);
					mRefeshIv.setVisibility(View.VISIBLE);
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				  mRefeshIv.setVisibility(View.VISIBLE);
				  String message = VolleyErrorHelper.getMessage(error);
				  String errorMsg = HttpState.getHttpStateMap().get(message);
				  if (TextUtils.isEmpty(errorMsg)) {
					  errorMsg = getString(R.string.wopay_comm_server_request_error);
				  }
				  showToast(errorMsg);
			}
		});
		MyApplication.getInstance().addToRequestQueue(
				req, TAG);
	}
	
	@Override
	protected void onDestroy() {
		// In-flight requests are not cancelled here. Setting `mDestroyed` makes their poll
		// listeners return, and removing `checkResult` and cancelling the timer stop any poll
		// still waiting to be scheduled.
		unregisterReceiver(myReceiver);
		mDestroyed = true;
		handler.removeCallbacks(checkResult);
		if (mCountdownTimer != null) {
			mCountdownTimer.cancel();
		}
		super.onDestroy();
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first start and again each time the activity returns to the foreground, for
		// example from the e-card list, so the balance is fetched again every time.
		refreshBalance();
	}
}
