/*
 * Shows the wallet user's details and the card's electronic cash balance for one card application,
 * then sends an encrypted delete request for that application once the user confirms. onCreate
 * shows a first view at once and runs getCardData on a worker thread; getCardData reads the ICCID,
 * the user's basic info, the card number and the balance from the SE, and a handler message then
 * rebuilds the view from those results. The delete button opens AlertDialog; its confirm button
 * starts getKEYData on a worker thread, which fetches a key index and public key with a fresh 3DES
 * key and posts requestProgress to the UI thread. requestProgress builds the fixed-width request,
 * encrypts it and sends it on another thread, and PromptDialog reports the outcome. Almost all
 * data passes between these steps through static fields, so their values outlive a single instance
 * of the activity.
 */
package com.sp_32001000.cupayment.mwallet.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sysavex.wallet.client.framework.WApplication;
import cn.sysavex.wallet.client.framework.api.SEManager;
import cn.sysavex.wallet.client.framework.api.WalletManager;
import cn.sysavex.wallet.client.framework.api.http.SpAppGateWay;
import cn.sysavex.wallet.client.framework.util.DeviceInfo;

import com.sp_32001000.cupayment.mwallet.R;
import com.sp_32001000.cupayment.mwallet.tools.CGBUtils;
import com.sp_32001000.cupayment.mwallet.tools.Des3Utils;
import com.sp_32001000.cupayment.mwallet.tools.RSAUtils;
import com.sp_32001000.cupayment.mwallet.widgets.LPComboxView;
import com.sp_32001000.cupayment.mwallet.widgets.LPLogoView;
import com.sp_32001000.cupayment.mwallet.widgets.LPProgressDialog;
import com.sp_32001000.cupayment.mwallet.widgets.LPTextView;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用删除界面
 */
public class DeleteProvisionActivity extends Activity {
	/**
	 * Shared by every LPButton of this activity, because LPButton is an inner class that reads and
	 * writes this field. A tap on one button can therefore suppress a tap on another button within
	 * 600 ms.
	 */
	public long lastTime;// 上一次点击按钮的时间
	WApplication app;                   //封装了网络管理和钱包管理的应用间全局类
	WalletManager walletManager;        //钱包管理器，用于钱包平台的相关功能管理
	SpAppGateWay spGw;                  //用于向钱包平台发送请求参数
	DeviceInfo device;                  //封装了对手机端相关设备信息的获取接口
	SEManager seManager;                //SE管理器，用于获取卡片基本信息、读取卡片余额等操作
	/**
	 * Created by the first LPButton constructor and reused by every later button.
	 */
	TextPaint  textPaint_;              //文本类的对象，用于字符的处理操作
	MyApplyDeleteActivity myApplyDeleteActivity;      //应用删除界面类的对象
	
	ScrollView sc;                                     //滚动条布局块
	/**
	 * Static, so it survives the activity. onDestroy clears it only while context_ still refers to
	 * the instance being destroyed.
	 */
	static LinearLayout layout;                        //存放其余各子布局的总父布局块
	Boolean isTouch_ = false;
	Boolean succeed = false;
	/**
	 * Set to true by the delete response when the result is "00" or "01". The OK button of
	 * PromptDialog checks it at click time to close the activity, then resets it.
	 */
	Boolean finish = false;                            //界面返回标志
	String key_fail = "";
	/**
	 * Set to true only at the end of getCardData. The confirm button in AlertDialog starts the key
	 * request only when this is true.
	 */
	Boolean read_card = false;            			   //卡片数据读取完成标志位
	/**
	 * Created in onCreate on the main thread, so handleMessage runs on the UI thread even though
	 * the worker thread sends the message.
	 */
	private Handler handler;              			   //定义消息回调Handler
	
	LPLogoView logoView;           //带箭头的图标的自定义控件类对象
	LPTextView lpTextView1;        //文本显示块
	LPTextView lpTextView2;        //文本显示块
	LPTextView lpTextView3;        //文本显示块
	LPTextView lpTextView4;        //文本显示块
	LPTextView lpTextView5;        //文本显示块
	LPTextView lpTextView6;        //文本显示块
	LPButton button1;              //“删除”按钮
	LPButton button2;              //“取消”按钮
	LPProgressDialog progressDialog_;  //长加载框
	LPComboxView lpComboxView;         //组合框
	
	/**
	 * Set each time a MyApplyDeleteActivity is constructed. All dialogs in this class are built on
	 * it.
	 */
	static Context context_;             //界面对象(静态)
	static String pointText_ = "";       //提示信息(静态)
	static String alertText_ = "";       //提示信息(静态)
	static String edtext1_ = "";         //卡号
	static String name = "";             //姓名
	static String id_type = "";          //证件类型
	static String id_value = "";         //证件号码
	static String request_data;          //请求参数
	static String response_data = "";    //返回参数
	static String transactionId;         //请求的流水号(静态)
	static String appId;                 //请求的应用ID(静态)
	static String public_key = "";       //密码键盘公钥(静态)
	static String key_index = "";        //密码箱唯一标识密码索引
	static String processCode;           //请求的业务类型(静态)
	static String processData;           //请求参数加密数据(静态)
	static String extendData;            //请求参数扩展字段(静态)
	static String des_key = "";          //随机密钥
	/**
	 * These card type codes are passed to seManager.getCardNumber and getExpirationDate.
	 * card_type_int holds whichever code getCardData picked from the AID.
	 */
	static int card_type_credit = 2;     //卡类型-----贷记卡
	static int card_type_debit = 3;      //卡类型-----借记卡
	static int card_type_int = 0;
	/**
	 * Filled in initView from the two-digit id_type code. Codes "03", "05", "06" and "07" leave it
	 * unchanged, so it keeps its earlier value, which is null in a new process.
	 */
	static String cgb_id_type;           //自定义证件类型
	/**
	 * "C" or "D", chosen by AID in getCardData. requestProgress later passes it to strCoverage
	 * with width 1.
	 */
	static String card_type = "";        //卡类型
	static String credit = "";           //信用卡号
	static String debit = "";            //借记卡号
	static String pan = "";              //账号
	/**
	 * Holds the result of openSEChannel. A non-null value is required both by closeSE and by
	 * requestProgress.
	 */
	static byte[] channel = null;        //SE通道
	static String transmitRs = "";       //返回参数的基本数据类型(静态)
	static String result = "";           //返回结果(静态)
	static String result_desc = "";      //返回结果描述(静态)
	static String status_ = "";          //返回参数状态(静态)
	static String desc_ = "";            //返回参数描述(静态)
	static String data_ = "";            //返回信息
	static String result_ = "";          //返回结果(静态)
	static String AID = "";              //AID
	static String ICCID;                 //ICCID
	static String pin_flag = "";     // 密码类型
	static String card_no_ss = "";   // 卡号
	static String expeiry_date = "";     // 有效期
	static String cvn2 = "";         // CVN2
	static String pin_block = "";   //PIN 
	/**
	 * Holds the value cut from the APDU reply, then that value divided by 100 and passed through
	 * parseMoney. card_his_amt is its form after doubleCoverage with width 12, which goes into the
	 * delete request.
	 */
	static String card_his_amt_value = "";      //卡余额数据定义
	static String card_his_amt = "";      //电子现金余额
	
	

	/**
	 * Each launch must carry "AppID" and "AID" extras. The activity shows a view at once and fills
	 * it after the card has been read on a worker thread.
	 */
	@Override
	@SuppressLint("HandlerLeak")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//计算屏幕大小
		CGBUtils.calculateScreenSize(this);
		//取出AppID号
		Intent intent = getIntent();
		// Stored on the static CGBUtils.appId because both request JSON bodies take AppID from
		// there.
		CGBUtils.appId = intent.getStringExtra("AppID");
		// AID picks every branch that depends on card type. The first of the two literal values
		// compared in this class leads to credit handling ("C", code 2), and the second to debit
		// handling ("D", code 3). Any other value matches neither branch.
		AID = intent.getStringExtra("AID");
		CGBUtils.printOutToConsole("AppID==" + CGBUtils.appId);
		CGBUtils.printOutToConsole("AID==" + AID);
		device = new DeviceInfo(this);
		app = (WApplication) getApplication();

		walletManager = app.getWalletManager();
		seManager = app.getSEManager();
		spGw = app.getNetworkManager().getSpAppGateWay();
		// This first view is built from whatever the static fields hold now, which is empty
		// strings in a new process. That lets the screen appear while the card is still being
		// read.
		myApplyDeleteActivity = new MyApplyDeleteActivity(DeleteProvisionActivity.this);
		setContentView(myApplyDeleteActivity);
		// Message 1 builds a new root view, and its initView reads the static fields that
		// getCardData has just filled. setContentView then replaces the placeholder view.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					myApplyDeleteActivity = new MyApplyDeleteActivity(DeleteProvisionActivity.this);
					setContentView(myApplyDeleteActivity);
				}
			}
		};
		// Keeps the ICCID, wallet and SE calls off the UI thread. The refresh message is sent only
		// after getCardData returns.
		new Thread(new Runnable() {
			@Override
			public void run() {
				getCardData();
				handler.sendEmptyMessage(1);
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Another instance may have replaced context_ and layout since this one was created.
		// Clearing them only when they still belong to this instance leaves the newer screen's
		// references intact.
		if (context_ == DeleteProvisionActivity.this) {
			context_ = null;
			layout = null;
		}
	}

	/**
	 * Root view of the screen. Each construction repoints context_ and rebuilds every child view,
	 * reassigning the activity's view fields such as layout, the text views and both buttons.
	 */
	@SuppressLint("DrawAllocation")
	public class MyApplyDeleteActivity extends LinearLayout {
		@SuppressLint("DrawAllocation")
		public MyApplyDeleteActivity(Context context) {
			super(context);
			context_ = context;
			// Keeps the soft keyboard hidden when the screen opens.
			DeleteProvisionActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));  //界面背景图
			this.setBackgroundResource(R.drawable.sp_32001000_bg);
			this.setOrientation(VERTICAL);
			initView();
		}

		/**
		 * Builds the header, the user fields, the card and balance rows, the two buttons and the
		 * tips inside a ScrollView. The order of the addView calls below is the order shown on
		 * screen.
		 */
		private void initView() {
			//带箭头有图标按钮
			logoView = new LPLogoView(context_);
			logoView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,CGBUtils.getSystemScaledValue(50)));
			logoView.text_ = "应用删除";
			this.addView(logoView);
  
			//带滚动条布局块
			sc = new ScrollView(context_);

			//主布局块
			layout = new LinearLayout(context_);
			layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			layout.setPadding(CGBUtils.getSystemScaledValue(10),
					CGBUtils.getSystemScaledValue(20),CGBUtils.getSystemScaledValue(10),0);
			layout.setOrientation(LinearLayout.VERTICAL);

			//重载自定义文本显示控件
			lpTextView1 = new LPTextView(context_);
			lpTextView1.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					CGBUtils.getSystemScaledValue(32)));

			lpTextView2 = new LPTextView(context_);
			lpTextView2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					CGBUtils.getSystemScaledValue(32)));

			lpTextView3 = new LPTextView(context_);
			lpTextView3.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					CGBUtils.getSystemScaledValue(32)));

			lpTextView4 = new LPTextView(context_);
			lpTextView4.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					CGBUtils.getSystemScaledValue(32)));

			//文本显示控件赋值
			lpTextView1.text1_ = "姓名:";
			lpTextView1.text2_ = name;

			lpTextView2.text1_ = "证件类型:";
			// Turns the two-digit code from the wallet into a display name and sets the separate
			// id type code used in the request. For example, "02" becomes "18位身份证" with
			// cgb_id_type "0". id_type is overwritten with the display text, so a later rebuild
			// matches no branch and leaves both values as they are.
			if (id_type.equals("01")) {
				id_type = "15位身份证"  ;
				cgb_id_type = "0";
			} else if (id_type.equals("02")) {
				id_type = "18位身份证";   
				cgb_id_type = "0";
			} else if (id_type.equals("03")) {
				id_type = "驾驶证"  ;       
			} else if (id_type.equals("04")) {
				id_type = "军官证";  	
				cgb_id_type = "3";
			} else if (id_type.equals("05")) {
				id_type = "教师证";   	
			} else if (id_type.equals("06")) {
				id_type = "学生证";          
			} else if (id_type.equals("07")) {
				id_type = "营业执照"; 	
			} else if (id_type.equals("08")) {
				id_type = "护照"  ;  
				cgb_id_type = "2";
			} else if (id_type.equals("09")) {
				id_type = "武警证身份证" ; 
				cgb_id_type = "9";
			} else if (id_type.equals("10")) {
				id_type = "港澳居民来往内地通行证"; 
				cgb_id_type = "5";
			} else if (id_type.equals("11")) {
				id_type = "台湾居民来往大陆通行证" ;
				cgb_id_type = "6";
			} else if (id_type.equals("12")) {
				id_type = "户口簿"  ; 
				cgb_id_type = "1";
			} else if (id_type.equals("13")) {
				id_type = "其他"  ;
				cgb_id_type = "X";
			}
			lpTextView2.text2_ = id_type;

			lpTextView3.text1_ = "证件号码:";
			lpTextView3.text2_ = id_value;

			lpTextView4.text1_ = "手机号码:";
			lpTextView4.text2_ = CGBUtils.phone_no;
			
			//文本显示控件
			TextView textView00 = new TextView(context_);
			textView00.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, CGBUtils.getSystemScaledValue(32)));
			textView00.setTextSize(15);
			textView00.setTextColor(Color.WHITE);
			textView00.setText("卡号");

			//处理下拉框组合控件，卡号
			lpComboxView = new LPComboxView(context_);
			lpComboxView.activity = DeleteProvisionActivity.this;
			lpComboxView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					CGBUtils.getSystemScaledValue(40)));
			lpComboxView.setTextSize(15);
			lpComboxView.setTextColor(Color.GRAY);
			lpComboxView.setBackgroundResource(R.drawable.sp_32001000_inputbox01);
			// edtext1_ is read from the combo's static value_ right after initDatas.
			// requestProgress later uses it as the pan field of the delete request.
			lpComboxView.initDatas(card_no_ss);
			edtext1_ = LPComboxView.value_;

			lpTextView5 = new LPTextView(context_);
			lpTextView5.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					CGBUtils.getSystemScaledValue(32)));
			lpTextView5.text1_ = "卡号:";
			// Copies the combo's current text once. Later changes to the combo do not update this
			// row.
			lpTextView5.text2_ = lpComboxView.getText().toString();

			lpTextView6 = new LPTextView(context_);
			lpTextView6.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					CGBUtils.getSystemScaledValue(32)));
			lpTextView6.text1_ = "当前电子现金余额：";
			// On the first, placeholder build in a new process the balance is still "", so this
			// row shows only "元".
			lpTextView6.text2_ = card_his_amt_value + "元";
			
			TextView textView05 = new TextView(context_);
			textView05.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, CGBUtils.getSystemScaledValue(15)));
			
			//水平布局块
			LinearLayout layout5 = new LinearLayout(context_);
			layout5.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			layout5.setOrientation(LinearLayout.HORIZONTAL);

			//重载自定义“删除”按钮控件
			button1 = new LPButton(context_);
			// Each button is (screenWidth_ − 60)/2 scaled units wide. Two buttons plus the 40-unit
			// spacer plus the layout's 10-unit left and right padding add up to the full screen
			// width; for example, 360 gives 150 + 40 + 150 + 20.
			button1.setLayoutParams(new LayoutParams((CGBUtils.screenWidth_ - CGBUtils.getSystemScaledValue(60)) / 2,
					CGBUtils.getSystemScaledValue(45)));
			button1.setTextSize(16);
			button1.setText("删  除");
			button1.setTextColor(Color.WHITE);
			button1.setBackgroundResource(R.drawable.sp_32001000_redbutton);

			//文本显示块
			TextView textView = new TextView(context_);
			textView.setLayoutParams(new LayoutParams(CGBUtils.getSystemScaledValue(40), LayoutParams.WRAP_CONTENT));

			//重载自定义“取消”按钮控件
			button2 = new LPButton(context_);
			button2.setLayoutParams(new LayoutParams((CGBUtils.screenWidth_ - CGBUtils.getSystemScaledValue(60)) / 2,
					CGBUtils.getSystemScaledValue(45)));
			button2.setTextSize(16);
			button2.setText("取  消");
			button2.setTextColor(Color.WHITE);
			button2.setBackgroundResource(R.drawable.sp_32001000_redbutton);
			
			layout5.addView(button1);
			layout5.addView(textView);
			layout5.addView(button2);

			TextView textView03 = new TextView(context_);
			textView03.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, CGBUtils.getSystemScaledValue(20)));

			TextView textView3 = new TextView(context_);
			textView3.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			textView3.setTextSize(16);
			textView3.setTextColor(Color.GRAY);
			textView3.setText("温馨提示:");

			TextView textView4 = new TextView(context_);
			textView4.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			textView4.setTextSize(16);
			textView4.setTextColor(Color.GRAY);
			
			// The tip text is chosen by AID. For any other AID, pointText_ keeps whatever static
			// value it already had.
			if (AID.equals("A0000003330101020003060000000201")) {
				pointText_ = "        1.为保证您的电子现金使用权益，该删除功能需要您注销手机信用卡一个月后才可使用；";
			}else if (AID.equals("A0000003330101010003060000000101")) {
				pointText_ = "        1.为保证您的电子现金使用权益，请您持手机联同SIM卡、有效身份证件至我行网点办理注销手机理财通卡后才可使用应用删除功能。";
			}	
			textView4.setText(pointText_);
			
			TextView textView5 = new TextView(context_);
			textView5.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			textView5.setTextSize(16);
			textView5.setTextColor(Color.GRAY);
			if (AID.equals("A0000003330101020003060000000201")) {
				pointText_ = "        2.删除前请您确保电子现金余额为0，一旦删除，剩余电子现金将不可再用。您可通过银行柜面办理注销圈提。";
				
			} else if (AID.equals("A0000003330101010003060000000101")) {
				pointText_ = "        2.删除前请您确保电子现金余额为0，一旦删除应用，剩余电子现金将不可再用。您可通过银行网点办理注销手机理财通卡时进行圈提。";
			}
			textView5.setText(pointText_);
			
			layout.addView(lpTextView1);
			layout.addView(lpTextView2);
			layout.addView(lpTextView3);
			layout.addView(lpTextView4);
			layout.addView(lpTextView5);
			layout.addView(lpTextView6);
			layout.addView(textView05);
			layout.addView(layout5);
			layout.addView(textView03);
			layout.addView(textView3);
			layout.addView(textView4);
			layout.addView(textView5);
			
			sc.addView(layout);
			this.addView(sc);

			//监听按钮“删除”按钮的点击事件
			button1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					int his_amt;//0--卡余额不大于零,1--卡余额大于零
					if (card_his_amt_value == null || card_his_amt_value.equals("")) {
						PromptDialog("读取卡余额失败！", false);
						return;
					}
					// A balance that parses to 0.0 or less, such as "0.00", gets the plain
					// warning. Any positive value gets the warning that quotes the amount.
					if (Double.valueOf(card_his_amt_value) <= 0.0) {
						his_amt = 0;
					} else {
						his_amt = 1;
					}
					if(his_amt == 0){						
						alertText_ =  "应用删除后将无法再使用手机支付业务！";
					}else if(his_amt > 0){
						card_his_amt_value = CGBUtils.parseMoney(card_his_amt_value);
						alertText_ = "您当前电子现金余额为"+card_his_amt_value+"元，删除后电子现金将不可用，请确认是否删除。";
					}
					// AlertDialog sizes and shows the static alertText_, so alertText_ must be set
					// before this call.
					AlertDialog();
				}
			});

			button2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Closes the screen without sending any request.
					finish();
					myApplyDeleteActivity = null;
				}
			});
		}
	}

	/**
	 * 读取ICCID、用户基础信息、卡号及电子现金余额
	 */
	public void getCardData() {
		// getCardData runs on a worker thread, so the progress dialog is shown through
		// runOnUiThread. The dismiss posted at the end goes onto the same main-thread queue, so it
		// always runs after this show.
		runOnUiThread(new Runnable() {
			public void run() {
				progressDialog();   //调用长加载框
			}
		});
		// 获取ICCID
		try {
			// The ICCID is the key used to look up the user's basic info in the wallet.
			ICCID = device.getICCID();
			CGBUtils.printOutToConsole("ICCID的值："+ICCID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 获取用户基础信息
		try {
			// If a lookup throws, the name, id and phone fields keep their previous static values.
			// Each field is fetched with its own getUserBasicInfo call.
			CGBUtils.printOutToConsole("由手机钱包平台获取基础信息:"
					+ walletManager.getUserBasicInfo(ICCID));
			name = walletManager.getUserBasicInfo(ICCID).get("Name");
        	id_type = walletManager.getUserBasicInfo(ICCID).get("IDType");
        	id_value = walletManager.getUserBasicInfo(ICCID).get("IDValue");
        	CGBUtils.phone_no = walletManager.getUserBasicInfo(ICCID).get("PhoneNO");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// initView calls id_type.equals on this value, so a null from the wallet is turned into
		// "".
		if (id_type == null) {
			id_type = "";
		}
		// 获取卡号
		try {
			CGBUtils.printOutToConsole("AID的值为："+AID);
			// Only the two known AIDs set card_type and card_no_ss. On an exception the failure is
			// logged, and card_no_ss keeps its earlier value.
			if(AID.equals("A0000003330101020003060000000201")){
				card_type_int = card_type_credit;
				card_type = "C";
				credit = seManager.getCardNumber(card_type_int,
						AID);
				card_no_ss =credit;
			}else if (AID.equals("A0000003330101010003060000000101")) {
				card_type_int = card_type_debit;
				card_type = "D";
				debit = seManager.getCardNumber(card_type_int,
						AID);
				card_no_ss = debit;
			}
		} catch (Exception e) {
			CGBUtils.printOutToConsole("获取卡号失败！！！！");
		}
		CGBUtils.printOutToConsole("卡号：" + card_no_ss);
		// 检查SE连接状态
		try {
			// If this throws, isSEConnected keeps its current value, which is false for a new
			// instance. requestProgress will not send anything unless it is true.
			isSEConnected = seManager.isSEConnected();
		} catch (Exception e) {

		}

		// 打开SE通道
		byte[] aid = null;
		// The AID hex string is converted to bytes to open the SE channel. When AID is null, null
		// is passed instead.
		if (AID != null) {
			aid = CGBUtils.HexString2Bytes(AID);
		}
		try {
			channel = seManager.openSEChannel(aid);
			CGBUtils.printOutToConsole("打开SE通道成功！！");
		} catch (Exception e) {
			CGBUtils.printOutToConsole("打开SE通道失败！！");
		}
		
		//读取卡余额
		String commands = "80CA9F7900";
		// The reply bytes are turned into hex, and cutoutString extracts the part after the tag
		// "9F79". That extracted part becomes the stored balance. On an exception the balance
		// keeps its earlier value.
		byte[] command = CGBUtils.HexString2Bytes(commands);
		try {
			byte[] reply = seManager.transceiveAPDU(command);
			String replyHex = CGBUtils.bytesToHexString(reply);
			CGBUtils.printOutToConsole("读取卡余额返回结果："+replyHex);
			String value = CGBUtils.cutoutString("9F79", replyHex);
			CGBUtils.printOutToConsole("截取得到的卡余额数据："+value);
			card_his_amt_value = value;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//关闭SE通道
		closeSE();
		//金额处理
		if(card_his_amt_value != null && !card_his_amt_value.equals("")){
			// The extracted value is parsed as a decimal number and divided by 100. For example,
			// "1234" becomes 12.34, and the string "12.34" is then passed through parseMoney. This
			// runs after the channel has been closed.
			card_his_amt_value = String.valueOf((Double.valueOf(card_his_amt_value)/100));
			card_his_amt_value = CGBUtils.parseMoney(card_his_amt_value);
		}
		// Set only after every read step, so the confirm button cannot start a request while the
		// card is still being read.
		read_card = true;
		runOnUiThread(new Runnable() {
			public void run() {
				progressDialog_.dismiss();
			}
		});
	}
	
	//随机数生成32为密钥，请求密码箱公钥
	public void getKEYData() {
		// This transaction ID is also used by requestProgress, so the key request and the delete
		// request carry the same TransactionID.
		transactionId = CGBUtils.TransactionID(5);
		processCode = "03";
		pin_flag = "1";
		// A new 32-character key for each attempt. The same key decrypts the key response here and
		// encrypts and decrypts the delete request in requestProgress, so getKEYData must run
		// before each requestProgress.
		des_key = CGBUtils.getRandom(32);
		CGBUtils.printOutToConsole("随机产生的32为密钥：****");
		// The 32-character key plus the one-character pin_flag gives 33 characters. This is
		// encrypted with RSA under CGBUtils.key before it is sent.
		processData = des_key+pin_flag;
		extendData = "";
		//RSA加密
		try {
			RSAUtils rsaUtils = new RSAUtils(CGBUtils.key);
			processData = rsaUtils.encrypt(processData);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		JSONObject jsonObjects = new JSONObject();
		try {
			jsonObjects.put("TransactionID", transactionId);
			jsonObjects.put("AppID", CGBUtils.appId);
			jsonObjects.put("ProcessCode", processCode);
			jsonObjects.put("ProcessData", processData);
			jsonObjects.put("ExtendData", extendData);
			request_data = jsonObjects.toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		CGBUtils.printOutToConsole("请求密钥参数："+request_data);
		// Reset before sending so that the checks below see this round's response, not the
		// previous one.
		response_data = "";
		status_ = "";
		data_ = "";
		try {
			response_data = spGw.transmit(request_data);
			CGBUtils.printOutToConsole("请求密钥参数的返回结果："+response_data);
		} catch (Exception e1) {
			e1.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		
		// 解析返回数据
		try {
			// The gateway reply holds transmitRs, which in turn holds status and data. The data
			// part is 3DES-decrypted with des_key.
			transmitRs = CGBUtils.jsonStr(response_data, "transmitRs");
			status_ = CGBUtils.jsonStr(transmitRs, "status");
			data_ = CGBUtils.jsonStr(transmitRs, "data");
			try {  //密钥解密
				// strDefaultKey is static, so it is set to this attempt's key just before the
				// Des3Utils instance is created and used, as every 3DES step in this class does.
				Des3Utils.strDefaultKey = des_key;
				Des3Utils desUtils1 = new Des3Utils();
				data_ = desUtils1.decrypt(data_);
				CGBUtils.printOutToConsole("解密后的密钥返回数据："+data_);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Decrypted data of 20 characters or fewer counts as having no key. An error prompt is
		// shown here only when the status is not "00000000" or the response was empty.
		if (data_.equals("") || data_ == null || data_.length() <= 20) {
			if (status_.equals("00000000") && !response_data.equals("")) {

			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						CGBUtils.printOutToConsole("获取公钥失败！！！");
						runOnUiThread(new Runnable() {
							public void run() {
								progressDialog_.dismiss();
								PromptDialog("网络异常，获取公钥失败...请您稍候再试！", false);
							}
						});
					}
				});
			}
		} else {
			// The first 20 characters are the key index and the rest is the public key, with any
			// spaces removed. For example, 30 characters of data give characters 0–19 and 20–29.
			key_index = data_.substring(0, 20);
			CGBUtils.printOutToConsole("唯一标识密码索引："+key_index);
			public_key = data_.substring(20, data_.length());
			if (public_key.contains(" ")) {
				public_key = public_key.replace(" ", "");
			}
			CGBUtils.printOutToConsole("获取到的加密公钥："+public_key+"****");
		}
		
		// requestProgress is posted to the UI thread whenever the status matches. It shows
		// "获取公钥失败！！" if key_index or public_key is still empty.
		if(status_.equals("00000000")){
			runOnUiThread(new Runnable() {
				public void run() {
					requestProgress();
				}
			});
		}
	}
	
	/**
	 * Runs on the UI thread. It does anything only when the SE channel was opened and the SE
	 * reported itself connected.
	 */
	public void requestProgress() {
		if (channel != null && isSEConnected) {   //SE通道已开通时
			if(!(key_index.equals("")) && !(public_key.equals(""))){ //密钥索引和加密公钥取到值时
				processCode = "92";
				pan = edtext1_;
				CGBUtils.printOutToConsole("卡类型是："+card_type);
				if(card_type.equals("C")){
					// The expiry date is read from the SE only for credit cards. Debit cards send
					// an empty value instead.
					expeiry_date = seManager.getExpirationDate(card_type_credit, AID);
				}else{
					expeiry_date = "";
				}
				try {
					// The fields are passed to strCoverage with widths 122, 1, 30, 15, 32, 1, 512,
					// 3, 4 and 12, which add up to 732. They are joined below in this same order.
					// Each converted value is written back into its shared static field.
					name = CGBUtils.strCoverage(name, 122);
					cgb_id_type = CGBUtils.strCoverage(cgb_id_type, 1);
					id_value = CGBUtils.strCoverage(id_value, 30);
					CGBUtils.phone_no = CGBUtils.strCoverage(CGBUtils.phone_no, 15);
					pan = CGBUtils.strCoverage(pan, 32);
					card_type = CGBUtils.strCoverage(card_type, 1);
					pin_block = CGBUtils.strCoverage(pin_block, 512);
					cvn2 = CGBUtils.strCoverage(cvn2, 3);
					expeiry_date = CGBUtils.strCoverage(expeiry_date, 4);
					card_his_amt = CGBUtils.doubleCoverage(card_his_amt_value, 12);
					
				} catch (UnsupportedEncodingException e2) {
					e2.printStackTrace();
				}
				//行方定义删除请求参数
				processData = name+cgb_id_type+id_value+CGBUtils.phone_no+pan+card_type
						+pin_block+cvn2+expeiry_date+card_his_amt;
				// The request data sent is the encoded key index followed by the 3DES-encrypted
				// field string.
				CGBUtils.printOutToConsole("行方定义删除请求参数："+processData);
				/******************************3DES加密处理*******************************/
				try {
					Des3Utils.strDefaultKey = des_key;
					Des3Utils desUtils = new Des3Utils();
					processData = CGBUtils.encode(key_index)+desUtils.encrypt(processData);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				extendData = ""; //扩展字段
				//保存发送信息
				JSONObject jsonObjects = new JSONObject();
				try {
					jsonObjects.put("TransactionID", transactionId);
					jsonObjects.put("AppID", CGBUtils.appId);
					jsonObjects.put("ProcessCode", processCode);
					jsonObjects.put("ProcessData", processData);
					jsonObjects.put("ExtendData", extendData);
					request_data = jsonObjects.toString();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				CGBUtils.printOutToConsole("刪除请求参数："+request_data);
				/*****************调用接口删除应用*****************/
				response_data = null;
				// requestProgress is on the UI thread, so the gateway call runs on a new thread.
				// response_data is set to null first, so a failed call fails the non-null check
				// below.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							response_data = spGw.transmit(request_data);
							CGBUtils.printOutToConsole("删除请求参数返回结果："+response_data);
						} catch (Exception e) {
							e.printStackTrace();
						} catch (Error e) {
							e.printStackTrace();
						}
						
						// After decryption, result_desc keeps everything after the first four
						// characters of the data. desc_ is converted by unicodestr and becomes the
						// text shown to the user.
						try {
							//解析返回数据
							transmitRs = CGBUtils.jsonStr(response_data, "transmitRs");
							status_ = CGBUtils.jsonStr(transmitRs, "status");
							result = CGBUtils.jsonStr(transmitRs, "result");
							desc_ = CGBUtils.jsonStr(transmitRs, "desc");
							desc_ = CGBUtils.unicodestr(desc_);
							data_ = CGBUtils.jsonStr(transmitRs, "data");
							Des3Utils.strDefaultKey = des_key;
							Des3Utils desUtils1 = new Des3Utils();
							data_ = desUtils1.decrypt(data_);
							CGBUtils.printOutToConsole("解密后的返回参数："+data_);
							result_desc = data_.substring(4, data_.length());
						} catch (JSONException e3) {
							e3.printStackTrace();
						}catch(Exception e3){
							e3.printStackTrace();
						}
						
						// Success requires the status "00000000" and a non-empty response. The
						// result code is returned to the caller through setResult, and
						// CGBUtils.resultType_ is set to 2.
						if (status_.equals("00000000") && response_data != null && !response_data.equals("")) {
							if (status_.equals("00000000")) {
								new Thread(new Runnable() {
									public void run() {
										try {
											// The 500 ms pause runs on its own thread, so neither
											// the network thread nor the UI thread waits on it.
											Thread.sleep(500);
											CGBUtils.resultType_ = 2;
											Intent intent = new Intent();
											intent.putExtra("result",result);
											setResult(RESULT_OK, intent);

											runOnUiThread(new Runnable() {
												public void run() {
													progressDialog_.dismiss();
													PromptDialog(desc_, true);
													// The prompt cannot be cancelled. Result "00" or
													// "01" sets finish, so its OK button closes the
													// activity, while any other result leaves the screen
													// open. Setting the flag after show still works
													// because the listener reads it only at click time.
													if (result
															.equals("00")
															|| result
																	.equals("01")) {
														finish = true;
													}
												}
											});
										} catch (InterruptedException e1) {
											e1.printStackTrace();
										}
									}
								}).start();
							}
						} else {
							// On failure desc_ is shown as is. If it is empty, PromptDialog
							// replaces it with the network error text.
							runOnUiThread(new Runnable() {
								public void run() {
									progressDialog_.dismiss();
									PromptDialog(desc_, false);
								}
							});
						}
					}
				}).start();
			}else{
				// The SE is ready, but the key request left no key index or public key.
				runOnUiThread(new Runnable() {
					public void run() {
						progressDialog_.dismiss();
						PromptDialog("获取公钥失败！！", false);
					}
				});
			}
		}
	}

	/**
	 * 
	 * 应用删除前卡余额提示信息对话框
	 */
	public void AlertDialog(){
		// The dialog body is 100 units tall for text under 15 characters, 140 for text over 30
		// characters, and 120 otherwise. The 18-character zero-balance warning gets 120, while the
		// balance warning is already 32 characters before the amount and gets 140.
		final Dialog dialog = new Dialog(context_, R.style.myDialogTheme);
		LinearLayout ll = new LinearLayout(context_);
		ll.setLayoutParams(new LinearLayout.LayoutParams(
				CGBUtils.getSystemScaledValue(300), LinearLayout.LayoutParams.WRAP_CONTENT));
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.CENTER);

		LinearLayout layout10 = new LinearLayout(context_);
		layout10.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				CGBUtils.getSystemScaledValue(45)));
		layout10.setOrientation(LinearLayout.VERTICAL);
		layout10.setGravity(Gravity.CENTER);
		layout10.setBackgroundResource(R.drawable.sp_32001000_dialogboxtitle);

		int height;
		if (alertText_.length() < 15) {
			height = 100;
		} else if(alertText_.length() > 30){
			height = 140;
		}else{
		    height = 120;
		}
		LinearLayout layout20 = new LinearLayout(context_);
		layout20.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                CGBUtils.getSystemScaledValue(height)));
		layout20.setOrientation(LinearLayout.VERTICAL);
		layout20.setPadding(0, 0, 0, 0);
		layout20.setBackgroundResource(R.drawable.sp_32001000_dialogboxbg);

		TextView textView = new TextView(context_);
		// The indent is added after the height has been chosen, so the four spaces do not affect
		// the size. alertText_ is set again before every call, so the indent does not build up.
		alertText_ = "    "+alertText_;
		textView.setText(alertText_);
		textView.setTextColor(Color.GRAY);
		textView.setTextSize(16);
		textView.setPadding(CGBUtils.getSystemScaledValue(10),
				CGBUtils.getSystemScaledValue(10), CGBUtils.getSystemScaledValue(10), 0);

		LinearLayout layout21 = new LinearLayout(context_);
		layout21.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout21.setOrientation(LinearLayout.HORIZONTAL);
		layout21.setPadding(CGBUtils.getSystemScaledValue(10),
				CGBUtils.getSystemScaledValue(15), CGBUtils.getSystemScaledValue(10), CGBUtils.getSystemScaledValue(5));
   
		final LPButton button10 = new LPButton(context_);
		button10.setLayoutParams(new LinearLayout.LayoutParams(CGBUtils.getSystemScaledValue(120), CGBUtils.getSystemScaledValue(40)));
		button10.setTextSize(16);
		button10.setText("确  认");
		button10.setTextColor(Color.WHITE);
		button10.setBackgroundResource(R.drawable.sp_32001000_redbutton);

		TextView textView0 = new TextView(context_);
		textView0.setLayoutParams(new LinearLayout.LayoutParams(
				CGBUtils.getSystemScaledValue(40),
				LinearLayout.LayoutParams.WRAP_CONTENT));

		final LPButton button20 = new LPButton(context_);
		button20.setLayoutParams(new LinearLayout.LayoutParams(CGBUtils.getSystemScaledValue(120), CGBUtils.getSystemScaledValue(40)));
		button20.setTextSize(16);
		button20.setText("取  消");
		button20.setTextColor(Color.WHITE);
		button20.setBackgroundResource(R.drawable.sp_32001000_redbutton);

		layout21.addView(button10);
		layout21.addView(textView0);
		layout21.addView(button20);

		layout20.addView(textView);
		layout20.addView(layout21);

		ll.addView(layout10);
		ll.addView(layout20);

		dialog.setContentView(ll);
		Window mWindow = dialog.getWindow();
		mWindow.setGravity(Gravity.CENTER);
		mWindow.setLayout(CGBUtils.getSystemScaledValue(300), LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.show();

		button10.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// If the card has not been read, the dialog just closes. runOnUiThread runs the
				// block at once here because a click listener is already on the UI thread.
				if (read_card) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The key request runs on a worker thread, and it posts
							// requestProgress back to the UI thread when it succeeds.
							progressDialog();
							// 正常开始交易
							new Thread(new Runnable() {
								@Override
								public void run() {
									getKEYData();  // 获取密钥后发送删除请求
								}
							}).start();
						}
					});
				}
			}
		});

		button20.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {			
				dialog.dismiss();
			}
		});
	}

	/**
	 * 
	 * 提示对话框，CanceledOnTouchOutside为true时对话框不可取消
	 */
	TextPaint textPaint1_;
	/**
	 * Shows a one-button message whose size depends on how wide the text measures against a
	 * 260-unit limit. Its OK button also closes the activity when the finish flag is set.
	 */
	public void PromptDialog(String promptName, boolean CanceledOnTouchOutside) {
		final Dialog dialog = new Dialog(context_,R.style.myDialogTheme);
		LinearLayout ll = new LinearLayout(context_);
		ll.setLayoutParams(new LinearLayout.LayoutParams(CGBUtils
				.getSystemScaledValue(280), LinearLayout.LayoutParams.WRAP_CONTENT));
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.CENTER);

		LinearLayout layout10 = new LinearLayout(context_);
		layout10.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				CGBUtils.getSystemScaledValue(45)));
		layout10.setOrientation(LinearLayout.VERTICAL);
		layout10.setGravity(Gravity.CENTER);
		layout10.setBackgroundResource(R.drawable.sp_32001000_dialogboxtitle);

		// A single paint object for the whole activity, used only to measure prompt text.
		if (textPaint1_ == null) {
			textPaint1_ = new TextPaint();
			textPaint1_.setTextSize(CGBUtils.getScaledValue(16));
			textPaint1_.setAntiAlias(true);
		}
		int height;
		// An empty or null message becomes the generic network error text, so the dialog always
		// has something to show.
		if (promptName == null || promptName.equals("")) {
			promptName = "网络异常，交易失败！";
		}
		// Narrow text gets a 100-unit body and is centred by left padding. Wider text gets a
		// 120-unit body and a four-space indent.
		if (textPaint1_.measureText(promptName) < CGBUtils
				.getSystemScaledValue(260)) {
			height = 100;
		} else {
			height = 120;
			promptName = "    " + promptName;
		}

		LinearLayout layout20 = new LinearLayout(context_);
		layout20.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				CGBUtils.getSystemScaledValue(height)));
		layout20.setOrientation(LinearLayout.VERTICAL);
		layout20.setPadding(0, 0, 0, 0);
		layout20.setBackgroundResource(R.drawable.sp_32001000_dialogboxbg);

		TextView textView = new TextView(context_);
		textView.setText(promptName);
		textView.setTextColor(Color.GRAY);
		textView.setTextSize(16);
		// The text is measured again after the indent may have been added. Indented text is only
		// longer, so it still falls into the wide branch. For narrow text the left padding is (280
		// − width)/2; a width of 160 at a scale of one gives 60.
		if (textPaint1_.measureText(promptName) < CGBUtils
				.getSystemScaledValue(260)) {
			textView.setPadding((int) (CGBUtils
					.getSystemScaledValue(280) - textPaint1_
					.measureText(promptName)) / 2, CGBUtils
					.getSystemScaledValue(10), CGBUtils
					.getSystemScaledValue(10), 0);
		} else {
			textView.setPadding(CGBUtils.getSystemScaledValue(10), CGBUtils
					.getSystemScaledValue(10), CGBUtils
					.getSystemScaledValue(10), 0);
		}

		LinearLayout layout21 = new LinearLayout(context_);
		layout21.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout21.setOrientation(LinearLayout.HORIZONTAL);
		layout21.setGravity(Gravity.CENTER);
		layout21.setPadding(CGBUtils.getSystemScaledValue(10),
				CGBUtils.getSystemScaledValue(15), CGBUtils.getSystemScaledValue(10), CGBUtils.getSystemScaledValue(5));

		LPButton button = new LPButton(context_);
		button.setLayoutParams(new LinearLayout.LayoutParams(CGBUtils.getSystemScaledValue(230), CGBUtils.getSystemScaledValue(45)));
		button.setTextSize(16);
		button.setText("确  认");
		button.setTextColor(Color.WHITE);
		button.setBackgroundResource(R.drawable.sp_32001000_redbutton);

		layout21.addView(button);

		layout20.addView(textView);
		layout20.addView(layout21);

		ll.addView(layout10);
		ll.addView(layout20);

		dialog.setContentView(ll);
		Window mWindow = dialog.getWindow();
		mWindow.setGravity(Gravity.CENTER);
		mWindow.setLayout(CGBUtils.getSystemScaledValue(280),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// With true, the dialog cannot be dismissed by the back key or an outside touch, only by
		// its button.
		if (CanceledOnTouchOutside) {
			dialog.setCancelable(false);
		}
		dialog.show();
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// Closes the activity only after a delete response that set finish, and clears the
				// flag so that later prompts do not close it too.
				if (finish) {
					finish();
					finish = false;
				}
			}
		});
	}

	/**
	 * 关闭SE通道
	 */
	protected void closeSE() {
		// Calls closeSEChannel only when a channel was opened. A failure is logged and does not
		// stop the caller.
		if (channel != null) {
			try {
				seManager.closeSEChannel();
				CGBUtils.printOutToConsole("关闭SE通道成功！");
			} catch (Exception e) {
				CGBUtils.printOutToConsole("关闭SE通道失败！");
			}
		}
	}

	/**
	 * Set by getCardData and read by requestProgress. It is an instance field, so it starts as
	 * false for each new instance.
	 */
	boolean isSEConnected = false;
	/**
	 * Must run on the UI thread. Every call creates a new dialog and replaces progressDialog_, so
	 * later dismiss calls close only the newest one.
	 */
	private void progressDialog() {
		progressDialog_ = new LPProgressDialog(this,
				R.style.dialog, "");
		Window mWindow = progressDialog_.getWindow();
		mWindow.setGravity(Gravity.CENTER);
		mWindow.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		progressDialog_.setCanceledOnTouchOutside(false);
		progressDialog_.show();
	}

	/**
	 * A button that switches its background while pressed and drops taps that come too soon after
	 * the previous one.
	 */
	public class LPButton extends Button {
		public LPButton(Context context) {
			super(context);
			// Only the first button creates the shared paint, and later buttons reuse it.
			if (textPaint_ == null) {
				textPaint_ = new TextPaint();
				textPaint_.setTextSize(CGBUtils.getScaledValue(16));
				textPaint_.setColor(Color.WHITE);
				textPaint_.setAntiAlias(true);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// 按下时切换背景，600毫秒内的重复点击不处理
			int touchEvent = event.getAction();
			switch (touchEvent) {
			case MotionEvent.ACTION_DOWN:
				this.setBackgroundResource(R.drawable.sp_32001000_redbutton_pressd);
				break;
			// A negative time difference, when the clock has moved back, is allowed through. Taps
			// at 1000 ms and 1400 ms give a difference of 400, so the second is dropped; lastTime
			// still moves to 1400, so a third tap at 1900 is dropped too.
			case MotionEvent.ACTION_UP:
				this.setBackgroundResource(R.drawable.sp_32001000_redbutton);
				long currentTime = System.currentTimeMillis();
				long timedifference = currentTime - lastTime;
				if (timedifference < 0) {
					lastTime = currentTime;
					break;
				} else if (timedifference < 600) {
					lastTime = currentTime;
					return false;
				} else {
					lastTime = currentTime;
					break;
				}
			// A move restores the normal background, so the pressed look ends as soon as the
			// finger moves.
			case MotionEvent.ACTION_MOVE:
				this.setBackgroundResource(R.drawable.sp_32001000_redbutton);
				break;
			default:
				break;
			}
			return super.onTouchEvent(event);
		}
	}
}
