/*
 * Shows one finance product passed in through the intent and leads the user from it towards
 * purchase. Each resume either marks a closed product sold out or reruns the remaining-amount
 * query, which in refresh mode only sets the submit button: sold out, coming soon, a live
 * countdown to the begin date, or enabled. Pressing submit clears the refresh flag and chains
 * three requests: product detail, then remaining amount, then bound bank cards. After the card
 * query the screen finishes and opens either the bind-card or the purchase screen. When an
 * invitation code is required and none is held, a code screen is started for result instead, and
 * its returned code is written into the shared product object.
 */
package com.unicom.wopay.finance.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.finance.bean.FinanceBankInfo;
import com.unicom.wopay.finance.bean.FinanceProductInfo;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.io.Serializable;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class FinanceProductDetailActivity extends BaseExActivity
{
	/**
	 * Used both as the log tag and as the request-queue tag for all three queries.
	 */
	private static final String TAG = FinanceProductDetailActivity.class.getSimpleName();
	
	TextView collectedAmountTv, dueTimeTv, expectedYeildTv, beginDateTv;
	TextView detailTv;
	Button submitBtn;
	FinanceProductInfo product = null;
	/**
	 * True while the remaining-amount query should only update the submit button; the submit click
	 * sets it false so the same query continues into the purchase flow, and onResume sets it back
	 * to true.
	 */
	boolean isOnlyRefresh = true;
	TextView beginValueTv;
	TextView endValueTv;
	TextView beginAmount;
	private Handler handler;
	/**
	 * Filled by queryBankCards from rows keyed 301101; only the first entry is handed to the
	 * purchase screen.
	 */
	private ArrayList<FinanceBankInfo> bankList = new ArrayList<FinanceBankInfo>();
	/**
	 * Card count read from the 201102 row of the bank-card response; it stays 0 when that row is
	 * absent or unparsable, and 0 routes to the bind-card screen.
	 */
	private int bankNum = 0;
	/**
	 * Server time in yyyyMMddHHmmss form from the amount response; calculteTime measures from it,
	 * so the countdown follows the server clock rather than the device clock.
	 */
	private String currTime = "";//页面刷新的时间
	/**
	 * Milliseconds from currTime to the product begin date; it sets the CountDownTimer length and
	 * is negative once the begin date has passed.
	 */
	private long time = 0;//倒计时的周期
	private static String PAGE_SIZE = "5";
	private int totalPageNo = 1;
	/**
	 * A non-empty code returned by the invitation-code screen is stored and the need flag set to
	 * "0", so the next submit skips that screen; Android delivers this result before onResume,
	 * which then reruns the amount refresh.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		MyLog.e(TAG, "onActivityResult begin");
	    if (resultCode == RESULT_OK)
	    {
	    	MyLog.e(TAG, "onActivityResult RESULT_OK");
	        if (null != data)
	        {
	        	MyLog.e(TAG, "onActivityResult has code");
	            String code = data.getStringExtra("code");
	            if(!TextUtils.isEmpty(code))
	        	{
	            	product.productInvitationCode = code;
	            	product.productIsNeedCode = "0";
	        	}
	        }
	    }
	    MyLog.e(TAG, "onActivityResult end");
	    super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Binds the views and fills them when the intent carries a serialized product under "product";
	 * without one the views keep their layout defaults.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		this.setContentView(R.layout.wopay_finance_product_detail);
		super.onCreate(savedInstanceState);
				
		collectedAmountTv = (TextView)this.findViewById(R.id.wopay_finance_collected_amountTv);
		handler = new Handler();
		
		dueTimeTv = (TextView)this.findViewById(R.id.wopay_finance_param_content1);
		expectedYeildTv = (TextView)this.findViewById(R.id.wopay_finance_param_content2);
		beginDateTv = (TextView)this.findViewById(R.id.wopay_finance_param_content3);
		detailTv = (TextView)this.findViewById(R.id.wopay_finance_more_detailTv);
		detailTv.setOnClickListener(this);
		submitBtn = (Button)this.findViewById(R.id.submitBtn);
		submitBtn.setOnClickListener(this);
		
		beginValueTv = (TextView)this.findViewById(R.id.wopay_finance_param_content4);
		endValueTv = (TextView)this.findViewById(R.id.wopay_finance_param_content5);
		beginAmount = (TextView)this.findViewById(R.id.wopay_finance_param_content7);
		
		
		product = (FinanceProductInfo)this.getIntent().getSerializableExtra("product");
    	if(product != null)
    	{
    		updateView();
    		MyLog.e(TAG, "need code="+product.productIsNeedCode);
    	}
	}
	
	/**
	 * Copies the product fields into the views. Each date arrives as yyyyMMddHHmmss; the begin
	 * date is shown with time of day, the value start and end dates as day only, and a value that
	 * fails to parse is shown as its raw string.
	 */
	public void updateView()
	{
		initView(product.productName);
		
		collectedAmountTv.setText(product.productTotalAmount);
		dueTimeTv.setText(product.productDueTime+"天");
		expectedYeildTv.setText(product.productYeild);
		
		SimpleDateFormat df = (SimpleDateFormat) SimpleDateFormat.getDateInstance();
		df.applyPattern("yyyyMMddHHmmss");
	    try
	    {
	    	Date date = df.parse(product.productBeginDate);
	    	df.applyPattern("yyyy.MM.dd HH:mm");
	    	beginDateTv.setText(df.format(date));
	    }
	    catch (ParseException e)
	    {
	    	beginDateTv.setText(product.productBeginDate);
	        e.printStackTrace();
	    }
	    
	    // The pattern must be reset to the input form because the shared formatter was just
	    // switched to an output pattern; parsing the next date with that pattern would fail and
	    // fall back to raw text.
	    df.applyPattern("yyyyMMddHHmmss");
	    try
	    {
	    	Date date = df.parse(product.productStartDate);
	    	df.applyPattern("yyyy.MM.dd");
	    	beginValueTv.setText(df.format(date));
	    }
	    catch (ParseException e)
	    {
	    	beginValueTv.setText(product.productStartDate);
	        e.printStackTrace();
	    }
	    df.applyPattern("yyyyMMddHHmmss");
	    try
	    {
	    	Date date = df.parse(product.productEndDate);
	    	df.applyPattern("yyyy.MM.dd");
	    	endValueTv.setText(df.format(date));
	    }
	    catch (ParseException e)
	    {
	    	endValueTv.setText(product.productEndDate);
	        e.printStackTrace();
	    }
	    beginAmount.setText(product.productLeastAmount+"元");
	}
	
	/**
	 * Every action needs a network connection; without one only a toast is shown. Submit switches
	 * the amount query out of refresh mode before starting the detail query, so the chain ends in
	 * navigation rather than a button update.
	 */
	@Override
	public void onClick(View v)
	{
	
		super.onClick(v);
		if(!AndroidTools.isNetworkConnected(this))
		{
			showToast(getString(R.string.wopay_comm_network_not_connected));
		}
		else
		{
			if(v.getId() == R.id.submitBtn)
			{
				isOnlyRefresh = false;
				queryProductDetail();//查询理财产品详情
			}
			else if(v.getId() == R.id.wopay_finance_more_detailTv)
			{
				// The protocol screen gets the product name as title and productDetail as its
				// text, both as last updated by queryProductDetail.
				Intent it = new Intent(this,FinanceProductProtocolActivity.class);
				it.putExtra("title", product.productName);
				it.putExtra("protocol", product.productDetail);
				startActivity(it);
			}
		}
	}
	
	/**
	 * 查询理财产品详情
	 */
	private void queryProductDetail()
	{
		// The dialog opened here is not closed on success; it stays up while queryAvailableAmount
		// runs and is closed when queryBankCards gets a response or an earlier step fails.
		this.showLoadingDialog();
		
		String url = RequestUrlBuild.GetXML_CXA01(this);
		String word = RequestXmlBuild.GetXML_CXA01(this, prefs.getUserNumber(),"0","0");
		XMLHttpClient req = new XMLHttpClient(this,1, url, word, new Response.Listener<XmlPullParser>(){

			@Override
			public void onResponse(XmlPullParser response)
			{
				ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml3(response);
				// An unparsable response closes the dialog and shows the retry tip without going
				// on to the amount query.
				if(bean == null)
				{
					FinanceProductDetailActivity.this.closeLoadingDialog();
					FinanceProductDetailActivity.this.setErrorTips(FinanceProductDetailActivity.this.getResources().getString(R.string.wopay_finance_pull_to_retry));
				}
				else
				{
					if(!TextUtils.isEmpty(bean.getResultcode()) && bean.getResultcode().equals("0"))//成功
					{
						if((bean.getResults() != null) && (bean.getResults().size() > 0))
						{
							// Only rows carrying 301101 are product records, and only the one
							// whose 301102 equals the current productId is copied. If none
							// matches, the product keeps its old values and the amount query still
							// runs. An invitation code already entered is kept, with its flag.
							for(int i=0;i<bean.getResults().size();i++)
							{
								HashMap<String, String> data = (HashMap) bean.getResults().get(i);
								if(data.containsKey("301101"))
								{
									if(data.get("301102").equals(product.productId))
									{
										// Yield and amounts pass through the FormatUtils decoders;
										// the other fields are stored as the raw strings of the
										// row.
										product.productType = data.get("301101");
										product.productId = data.get("301102");
										product.productName = data.get("301103");
										product.productRevenue = data.get("301104");
										product.productYeild = FormatUtils.decodeYeild(data.get("301105"));
										product.productBeginDate = data.get("301106");
										product.productFinishDate = data.get("301107");
										product.productDueTime = data.get("301108");
										product.productStartDate = data.get("301109");
										product.productEndDate = data.get("301110");
										product.productAvailableAmount = FormatUtils.decodeIntegerAmount(data.get("301111"));
										product.productTotalAmount = FormatUtils.decodeIntegerAmount(data.get("301112"));
										product.productStatus = data.get("301113");//产品状态
										product.productSaleStatus = data.get("301114");//销售状态
										product.productLeastAmount = FormatUtils.decodeIntegerAmount(data.get("301116"));
										product.productStepAmount = FormatUtils.decodeIntegerAmount(data.get("301117"));
										product.productDetail = data.get("301118");
										product.productProtocol = data.get("301119");
										if(TextUtils.isEmpty(product.productInvitationCode))
										{
											product.productIsNeedCode = data.get("301120");
											product.productInvitationCode = data.get("301121");
										}
										product.productProtocol2 = data.get("301122");
										product.productFastProtocol = data.get("301123");
										break;
									}
								}
							}
							//查询产品的剩余额度
							queryAvailableAmount();
						}
						else
						{
							// A success code with no rows: a server reason is shown as a toast
							// through the retry format string, otherwise the default retry text
							// goes to the error tips.
							String errorMsg = FinanceProductDetailActivity.this.getResources().getString(R.string.wopay_finance_pull_to_retry);
							if(!TextUtils.isEmpty(bean.getReason()))
							{
								errorMsg = bean.getReason();
								FinanceProductDetailActivity.this.closeLoadingDialog();
								showToast(MessageFormat.format(FinanceProductDetailActivity.this.getResources().getString(R.string.wopay_finance_pull_to_retry2), errorMsg));
							}
							else
							{
								FinanceProductDetailActivity.this.closeLoadingDialog();
								FinanceProductDetailActivity.this.setErrorTips(errorMsg);
							}
						}
					}
					else
					{
						// A non-zero or empty result code is reported the same way as an empty row
						// list.
						String errorMsg = FinanceProductDetailActivity.this.getResources().getString(R.string.wopay_finance_pull_to_retry);
						if(!TextUtils.isEmpty(bean.getReason()))
						{
							errorMsg = bean.getReason();
							FinanceProductDetailActivity.this.closeLoadingDialog();
							showToast(MessageFormat.format(FinanceProductDetailActivity.this.getResources().getString(R.string.wopay_finance_pull_to_retry2), errorMsg));
						}
						else
						{
							FinanceProductDetailActivity.this.closeLoadingDialog();
							FinanceProductDetailActivity.this.setErrorTips(errorMsg);
						}
					}
				}
			}}, new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error)
			{
				// A network failure only closes the dialog, leaving the button as it was.
				FinanceProductDetailActivity.this.closeLoadingDialog();
			}});
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}
	
	/**
	 * 查询理财产品剩余额度
	 */
	private void queryAvailableAmount()
	{
		// Asks for the remaining amount of productId. The first row gives the server time (201102)
		// and the amount (201101); the amount decides between sold out and the next step, and
		// isOnlyRefresh decides whether that step is the countdown or the purchase flow.
		String url = RequestUrlBuild.GetXML_CXA06(this);
		String word = RequestXmlBuild.GetXML_CXA06(this, product.productId);
		XMLHttpClient req = new XMLHttpClient(this,1, url, word, new Response.Listener<XmlPullParser>(){

			@Override
			public void onResponse(XmlPullParser response)
			{
				// In refresh mode nothing further needs the dialog, so it is closed at once; in
				// purchase mode it stays open for the next step.
				if(isOnlyRefresh)
				{
					FinanceProductDetailActivity.this.closeLoadingDialog();	
				}
				ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
				if(bean == null)
				{
					FinanceProductDetailActivity.this.closeLoadingDialog();
					FinanceProductDetailActivity.this.setErrorTips(FinanceProductDetailActivity.this.getResources().getString(R.string.wopay_finance_server_is_too_busy));
				}
				else
				{
					if(!TextUtils.isEmpty(bean.getResultcode()) && bean.getResultcode().equals("0"))//成功
					{
						if((bean.getResults() != null) && (bean.getResults().size() > 0))
						{
							
							HashMap<String, String> data = (HashMap) bean.getResults().get(0);
							
							// Saved before the amount check so calculteTime can use it later in
							// this same callback.
							currTime = data.get("201102");
							
							if(data.containsKey("201101"))
							{
								String availableAmountStr = data.get("201101");
								try
								{
									product.productAvailableAmount = FormatUtils.decodeIntegerAmount(availableAmountStr);
									// The sign test runs on the raw string, so "0" or "0.00" gives
									// sold out; a string that either parse rejects lands in the
									// catch and disables the button.
									if(Double.parseDouble(availableAmountStr) > 0)
					                {
					                    //判断邀请码输入流程
					                	if(isOnlyRefresh)
										{
					                		calculteTime();
										}
					                	else
					                	{
					                		//0:不需要 1：需要 2:选填
						                	if(product.productIsNeedCode.equals("1") || product.productIsNeedCode.equals("2") ||TextUtils.isEmpty(product.productInvitationCode) )
						                	{
						                		// Taken together, the nesting opens the invitation
						                		// screen only when no code is held and the need flag
						                		// is "1"; every other combination, including flag
						                		// "2" with no code, goes on to the bank-card query.
						                		if(TextUtils.isEmpty(product.productInvitationCode))
						                		{
						                			//0:不需要 1：需要 2:选填
						                			if(!product.productIsNeedCode.equals("1"))//邀请码选填或不需要
						        		        	{
						                				queryBankCards();
						                			}
						                			else//需要输入邀请码
						                			{
						        		        		Intent it = new Intent(FinanceProductDetailActivity.this,FinanceInvitationCodeActivity.class);
						        		                it.putExtra("product", product);
						        		                // Started for result so onActivityResult can store
						        		                // the entered code in product.
						        		                startActivityForResult(it, 0);
						                			}
						                		}
						                		else
						                		{
						                			queryBankCards();
						                		}
						                	}
						                	else
						                	{
						                		queryBankCards();
						                	}
					                	}
					                }
					                else
					                {
					                	// A zero or negative amount disables the button and shows
					                	// the sold-out label.
					                	FinanceProductDetailActivity.this.closeLoadingDialog();
					                	submitBtn.setEnabled(false);
					                	submitBtn.setText("抢完了");
					                }
								}
								catch(Exception e)
								{
									FinanceProductDetailActivity.this.closeLoadingDialog();
									submitBtn.setEnabled(false);
								}
								
							}
							else
							{
								// Without an amount key the button is disabled but its label is
								// left unchanged.
								FinanceProductDetailActivity.this.closeLoadingDialog();
								submitBtn.setEnabled(false);
							}
						}
						else
						{
							String errorMsg = FinanceProductDetailActivity.this.getResources().getString(R.string.wopay_finance_server_is_too_busy);
							if(!TextUtils.isEmpty(bean.getReason()))
								errorMsg = bean.getReason();
							FinanceProductDetailActivity.this.closeLoadingDialog();
							FinanceProductDetailActivity.this.setErrorTips(errorMsg);
						}
					}
					else
					{
						String errorMsg = FinanceProductDetailActivity.this.getResources().getString(R.string.wopay_finance_server_is_too_busy);
						if(!TextUtils.isEmpty(bean.getReason()))
							errorMsg = bean.getReason();

						FinanceProductDetailActivity.this.closeLoadingDialog();
						FinanceProductDetailActivity.this.setErrorTips(errorMsg);
					}
				}
			}}, new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error)
			{
				// A network failure also disables the button, so purchase stays blocked until the
				// next resume repeats the query.
				FinanceProductDetailActivity.this.closeLoadingDialog();	
				submitBtn.setEnabled(false);
			}});
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}
	
	/**
	 * Sets the button from the gap between server time and the begin date. A gap of 5,400,000 ms
	 * shows the coming-soon label and starts the timer, 600,000 ms starts the countdown directly,
	 * and 2,000 ms or any negative gap enables purchase at once. If either date fails to parse,
	 * the button is left untouched.
	 */
	public void calculteTime()
	{
		MyLog.e(TAG, "calculteTime currTime="+currTime);
		SimpleDateFormat df=(SimpleDateFormat) SimpleDateFormat.getDateInstance();
	    df.applyPattern("yyyyMMddHHmmss");
	    try
	    {
	    	Date curDate=df.parse(currTime);
	    	Date beginDate=df.parse(product.productBeginDate);
	    	time = beginDate.getTime() - curDate.getTime();

			MyLog.e(TAG, "currTime="+currTime);
	    	MyLog.e(TAG, "time="+Long.toString(time));
	    	
	    	if(time>=3600000)//倒计时大于1小时  即将开放
	    	{
	 		   submitBtn.setEnabled(false);
			   submitBtn.setText("即将发售");			   
	    	    // The timer is posted even above an hour so onTick can switch to the countdown
	    	    // text once the gap drops under 3,600,000 ms.
	    	    handler.post(lockGetVifiryCodeBtn);
	    	}
	    	else if(time<3600000&&time>3000)//倒计时小于1小时、大于3秒 开启倒计时
	    	{
	    	    handler.post(lockGetVifiryCodeBtn);
	    	}
	    	else{
	    		submitBtn.setEnabled(true);
	    		submitBtn.setText("开始抢购");
	    		}
	    }
	    catch(ParseException e)
	    {
	    	e.printStackTrace();
	    }
	}

	/**
	 * At most one timer runs: the runnable cancels the previous one before starting another, and
	 * onDestroy cancels the last.
	 */
	CountDownTimer mCountdownTimer=null;
	Runnable lockGetVifiryCodeBtn = new Runnable(){

		@Override
		public void run()
		{
			MyLog.e(TAG, "倒计时time="+Long.toString(time));
			if(mCountdownTimer != null)
			{
				mCountdownTimer.cancel();
			}
			// Ticks every second over the whole gap; time is read when the runnable runs, not when
			// it was posted.
			mCountdownTimer = new CountDownTimer(time, 1000) {  
		        @Override  
		        public void onTick(long millisUntilFinished) {  
		        	// Only gaps under an hour reach this branch, so the hour field is fixed at 00.
		        	// For millisUntilFinished of 125,000 the minutes are 125000/60000 = 2 and the
		        	// seconds (125000/1000)%60 = 5, giving 00:02:05.
		        	if(millisUntilFinished>3000&&millisUntilFinished<3600000)
		        	{
	        			submitBtn.setEnabled(false);
	            		submitBtn.setText("倒计时  00:"+FormatUtils.leftPad(Integer.toString((int)(millisUntilFinished/60000)), 2, "0")+":"+FormatUtils.leftPad(Integer.toString((int)(millisUntilFinished/1000)%60), 2, "0"));
		        	}
		        	else if(millisUntilFinished>=3600000)
		        	{
       		 		    submitBtn.setEnabled(false);
       				    submitBtn.setText("即将发售");			   
		        	}
		        	else
		        	{//停止倒计时
		        	    // At 3,000 ms or less the button is already enabled, before onFinish
		        	    // fires.
		        	    MyLog.e(TAG, "开始抢购1");
		        	    //开始购买用
		        	    submitBtn.setEnabled(true);
		        	    submitBtn.setText("开始抢购");
		            }
		        }  
		         
		        @Override  
		        public void onFinish() {  
		            //倒计结束用 
        	        MyLog.e(TAG, "开始抢购2");
        	 	    // onFinish sets the same state, which covers a timer whose last tick came
        	 	    // before the three-second mark.
        	 	    submitBtn.setEnabled(true);
        	 	    submitBtn.setText("开始抢购");
		        }  
		  
		    }.start();  		
		}};
		/**
		 * 查询已绑定的银行卡
		 */
		private void queryBankCards()
		{
			// Fetches the user's bound cards and, on a successful response with rows, leaves this
			// screen. The dialog is closed as soon as any response arrives, ending the chain begun
			// by queryProductDetail.
			String url = RequestUrlBuild.GetXML_CXA04(this);
			String word = RequestXmlBuild.GetXML_CXA04(this, prefs.getUserNumber());
			XMLHttpClient req = new XMLHttpClient(this,1, url, word, new Response.Listener<XmlPullParser>(){

				@Override
				public void onResponse(XmlPullParser response)
				{
					FinanceProductDetailActivity.this.closeLoadingDialog();
					ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml3(response);
					if(bean == null)
					{
						FinanceProductDetailActivity.this.setErrorTips(FinanceProductDetailActivity.this.getResources().getString(R.string.wopay_finance_server_is_too_busy));
					}
					else
					{
						if(!TextUtils.isEmpty(bean.getResultcode()) && bean.getResultcode().equals("0"))//成功
						{
							if((bean.getResults() != null) && (bean.getResults().size() > 0))
							{
								// List and count are reset first so a repeated query does not add
								// to cards from an earlier response.
								bankList.clear();
								bankNum = 0;
								for(int i=0;i<bean.getResults().size();i++)
								{
									HashMap<String, String> data = (HashMap) bean.getResults().get(i);
									// The count row is keyed 201102 and card rows 301101; a row
									// carrying both keys is read only as the count.
									if(data.containsKey("201102"))
									{
										String numberStr = data.get("201102");
										try
										{
											bankNum = Integer.parseInt(numberStr);
										}
										catch(Exception e)
										{
											bankNum = 0;
										}
									}
									else if(data.containsKey("301101"))
									{
										FinanceBankInfo bank = new FinanceBankInfo();
										bank.cardType = data.get("301101");
										bank.bankId = data.get("301102");
										bank.lastBankNo = data.get("301103");
										bank.bankLogo = data.get("301104");
										bank.bankName = data.get("301105");
										bank.protocolId = data.get("301106");
										bank.limitedAmount = FormatUtils.decodeIntegerAmount(data.get("301107"));
										bank.phoneNum = data.get("301108");
										bankList.add(bank);
									}
								}
								
								// A count of 0 opens the bind-card screen with the product and the
								// number of card rows received; otherwise the first card and the
								// product go to the purchase screen. This screen finishes in both
								// cases.
								if(bankNum == 0)//还没绑卡，跳转绑卡界面
								{
									Intent it = new Intent(FinanceProductDetailActivity.this,FinanceBankCardNoCheckActivity.class);
									it.putExtra("product", product);
									it.putExtra("curBankNum", bankList.size());
						    	    startActivity(it);
									finish();
								}
								else
								{
									MyLog.e(TAG, "bankcardList size="+Integer.toString(bankList.size()));
									Intent it = new Intent(FinanceProductDetailActivity.this,FinanceProductPurchaseActivity.class);
									it.putExtra("bank", (Serializable) bankList.get(0));
									it.putExtra("product", product);
									startActivity(it);
									finish();
								}
							}
							else
							{
								// With no rows the dialog is already closed, so only the error tip
								// is set, using the server reason when one is given.
								String errorMsg = FinanceProductDetailActivity.this.getResources().getString(R.string.wopay_finance_server_is_too_busy);
								if(!TextUtils.isEmpty(bean.getReason()))
									errorMsg = bean.getReason();

								FinanceProductDetailActivity.this.setErrorTips(errorMsg);

							}
						}
						else
						{
							String errorMsg = FinanceProductDetailActivity.this.getResources().getString(R.string.wopay_finance_server_is_too_busy);
							if(!TextUtils.isEmpty(bean.getReason()))
								errorMsg = bean.getReason();

							FinanceProductDetailActivity.this.setErrorTips(errorMsg);

						}
					}
				}}, new Response.ErrorListener(){
				@Override
				public void onErrorResponse(VolleyError error)
				{
					FinanceProductDetailActivity.this.closeLoadingDialog();	
					// The VolleyErrorHelper message is looked up in HttpState's map, and the toast
					// shows whatever that lookup returns.
					String state = VolleyErrorHelper.getMessage(error);
	            	String errorMsg=HttpState.getHttpStateMap().get(state);
	            	MyLog.e(TAG, "state:"+state+"==="+"errorMsg:"+errorMsg);
	            	showToast(errorMsg);
				}});
			MyApplication.getInstance().addToRequestQueue(req, TAG);
		}
	    @Override
	public void onStart()
	    {
			MyLog.e(TAG, "onStart");
			super.onStart();
	    }
	    /**
	     * Each resume refreshes the button: status "0", or a sale status other than UNOPEN and
	     * ONSALE, marks the product sold out without a request; otherwise refresh mode is forced
	     * and the amount query sets the button. This also runs on return from the invitation
	     * screen, so the user presses submit again.
	     */
	    @Override
	    protected void onResume()
	    {
			MyLog.e(TAG, "onResume");
			if(product != null)
			{
				if(product.productStatus.equals("0"))
				{
					submitBtn.setEnabled(false);
					submitBtn.setText("抢完了");
				}
				else
				{
					if(product.productSaleStatus.equals("UNOPEN") || product.productSaleStatus.equals("ONSALE"))
					{
						isOnlyRefresh = true;
						queryAvailableAmount();
					}
					else
					{
						submitBtn.setEnabled(false);
						submitBtn.setText("抢完了");
					}
				}
			}
			super.onResume();
			
		}
		@Override
		protected void onPause()
		{
			MyLog.e(TAG, "onPause");
			super.onPause();
		}
		@Override
		public void onStop()
		{
			MyLog.e(TAG, "onStop");
			super.onStop();
		}
	    /**
	     * Closes the dialog and stops both the pending runnable and any running timer, so no tick
	     * or post updates the button after the screen is destroyed.
	     */
	    @Override
	protected void onDestroy()
	    {
			MyLog.e(TAG, "onDestroy");
			this.closeLoadingDialog();
			handler.removeCallbacks(lockGetVifiryCodeBtn);
			if(mCountdownTimer != null)
			{
				mCountdownTimer.cancel();
			}
			
			super.onDestroy();
	    }    
}
