/*
 * Runs a card-opening form. onCreate picks one of two inner LinearLayout screens from the AID
 * extra. Each screen loads the user's basic info through WalletManager, shows it beside input
 * fields, and keeps its apply button grey and unclickable until the TR checkbox is ticked. Apply
 * shows a spinner and starts a thread running getKEYData, which sends ProcessCode 03 with a random
 * session key under RSA and 3DES-decrypts the reply into key_index and public_key. On status
 * 00000000 it posts requestProgress, which packs fixed-width fields, encrypts them with the same
 * session key and sends ProcessCode 91 on another thread. Almost all request and reply data lives
 * in static fields shared by these steps.
 */
package com.sp_32001000.cupayment.mwallet.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sysavex.wallet.client.framework.WApplication;
import cn.sysavex.wallet.client.framework.api.WalletManager;
import cn.sysavex.wallet.client.framework.api.http.SpAppGateWay;
import cn.sysavex.wallet.client.framework.util.DeviceInfo;

import com.sp_32001000.cupayment.mwallet.R;
import com.sp_32001000.cupayment.mwallet.tools.CGBUtils;
import com.sp_32001000.cupayment.mwallet.tools.Des3Utils;
import com.sp_32001000.cupayment.mwallet.tools.RSANoPadding;
import com.sp_32001000.cupayment.mwallet.tools.RSAUtils;
import com.sp_32001000.cupayment.mwallet.widgets.LPLogoView;
import com.sp_32001000.cupayment.mwallet.widgets.LPPasswordView;
import com.sp_32001000.cupayment.mwallet.widgets.LPProgressDialog;
import com.sp_32001000.cupayment.mwallet.widgets.LPTextView;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开通界面
 *
 */
public class ProvisioningActivity extends Activity {

	/**
	 * Set by whichever screen constructor runs. PromptDialog and all view building use it, so
	 * PromptDialog can only work after a screen has been built.
	 */
	Context context_;

	/**
	 * Only the screen that matches the AID in onCreate is created; the other stays null.
	 */
	MyCreditCardApplyActivity myCreditCardApplyActivity;
	MyManageCardApplyActivity myManageCardApplyActivity;

	/* let the View invoke the custom methods*/
	static LinearLayout layout;
	/**
	 * Scroll container that wraps the static layout. Because layout is static it outlives this
	 * instance until onDestroy releases it.
	 */
	ScrollView sc;

	WApplication app;
	WalletManager walletManager;
	SpAppGateWay spGw;
	DeviceInfo device;

	/**
	 * Read-only label rows for name, ID type, ID number and phone. MyCreditCardApplyActivity
	 * creates only the first three.
	 */
	LPTextView lpTextView1,lpTextView2,lpTextView3,lpTextView4;
	EditText editText1,editText2,editText3;
	LPPasswordView lpPasswordView;
	LPButtonFirst button1;
	LPButtonTwo button2;
	TextPaint textPaint_;
	TextPaint textPaint1_;
	Bitmap uncheckboxImg_;
	Bitmap checkboxImg_;

	LPLogoView logoView;
	/**
	 * Checkbox state toggled by TR. LPButtonFirst reads it on every draw to decide whether the
	 * apply button is grey and disabled.
	 */
	Boolean checkTouch_ = false;
	/**
	 * Mirror of checkTouch_, written by TR.onDraw after each paint.
	 */
	Boolean checkTouchs_ = false;
	/**
	 * Set on ACTION_DOWN over the TR label so that onDraw calls drawTouchRowBg.
	 */
	Boolean isTouch_ = false;
	/**
	 * True from ACTION_DOWN on the apply button until a MOVE or an accepted UP.
	 * LPButtonFirst.onDraw uses it to pick the pressed background.
	 */
	Boolean buttonTouch1_ = false;
	Boolean buttonTouch2_ = false;

	static String appId;

	/**
	 * Label that TR draws and measures. Each screen overwrites it before creating its TR, and TR's
	 * tap width is computed from it.
	 */
	static String text_ = "本人已阅读广发银行信用卡客户协议";
	static String pointText_;
	/**
	 * Number of ACTION_DOWN presses inside the TR box; an odd count means ticked. It is static, so
	 * onCreate resets it to 0 for each new instance.
	 */
	static int count = 0;
	/**
	 * Card number, expiry, CVV2 and password copied from the inputs. They are static, so they
	 * survive into later instances in the same process until the apply handlers overwrite the
	 * fields their screen shows.
	 */
	static String edtext1_="",edtext2_="",edtext3_="",password_="";

	/* web interface interactive declaration */
	static String transactionId;
	/**
	 * Request and reply values shared by getKEYData, requestProgress and their worker threads.
	 * Each step overwrites them in place.
	 */
	static String processCode;
	static String processData;
	static String extendData;
	static String request_data;
	/**
	 * Cleared before each transmit, to "" for the 03 step and to null for the 91 step, so a failed
	 * call leaves a value the following checks recognise.
	 */
	static String response_data = "";
	static String transmitRs = "";
	static String status_ = "";
	static String result = "";
	static String desc_ = "";
	static String data_ = "";
	static String result_ = "";

	/**
	 * Key text that follows the first 20 characters of the decrypted 03 reply, with spaces
	 * removed. requestProgress sizes the PIN block from its length.
	 */
	static String public_key="";
	/**
	 * First 20 characters of the decrypted 03 reply. It is sent back, passed through
	 * CGBUtils.encode, ahead of the 91 payload.
	 */
	static String key_index="";
	/**
	 * Session key from CGBUtils.getRandom(32), new on each getKEYData call. It is assigned to
	 * Des3Utils.strDefaultKey before every 3DES encrypt or decrypt of the same attempt.
	 */
	static String des_key="";
	static String pin_flag="";
	static String name;
	static String id_type;
	static String id_value;
	static String pan="";
	static String card_type="";
	static String pin_block="";
	static String cvn2="";
	static String expeiry_date="";
	static String card_his_amt="";
	static String ICCID;
	static String AID="";
	/**
	 * One-character ID type used in the 91 payload, set in the screens' initView from the ID code.
	 * Codes 03, 05, 06 and 07 leave it unchanged.
	 */
	static String cgb_id_type;
	static String result_desc = "";

	/**
	 * Created by progressDialog() before the request thread starts. Every success or failure
	 * branch dismisses it on the UI thread.
	 */
	LPProgressDialog progressDialog_;
	/**
	 * Time of the last ACTION_UP on LPButtonFirst or LPButtonTwo. Because it is shared, the 600 ms
	 * window spans the apply, cancel and prompt buttons together.
	 */
	public long lastTime;
	Boolean succeed = false;

	/**
	 * Set only after a 91 reply with status 00000000 and a result of 00 or 01. The prompt's
	 * confirm button then closes the activity and clears the flag.
	 */
	Boolean finish = false;

	String key_fail = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);                            

		/* 计算手机屏幕尺寸和密度 */
		CGBUtils.calculateScreenSize(this);

		/* get AppID */
		Intent intent = getIntent();
		// AppID is stored in CGBUtils.appId, which both requests copy into their AppID field.
		CGBUtils.appId = intent.getStringExtra("AppID");
		// The AID chooses the screen here, the card type and PIN handling in requestProgress, and
		// resultDescribe_ in TR.
		AID = intent.getStringExtra("AID");
		CGBUtils.printOutToConsole("AppID=="+CGBUtils.appId);
		CGBUtils.printOutToConsole("AID=="+AID);
		/* 复选框状态随界面重新开始 */
		count = 0;

		/* WApplication object */
		device = new DeviceInfo(this);
		// The wallet manager and gateway must be resolved before a screen is built, because each
		// screen's initView calls getCardData, which uses walletManager.
		app = (WApplication)ProvisioningActivity.this.getApplication();
		walletManager = app.getWalletManager();
		spGw = app.getNetworkManager().getSpAppGateWay();

		/* 拿到AID根据不同的AID加载不同的界面*/
		if(!AID.equals("")){
			// Only two AIDs are handled. Any other non-empty value leaves the activity without a
			// content view.
			if(AID.equals("A0000003330101020003060000000201")||AID=="A0000003330101020003060000000201"){
				/* 贷记卡的AID */
				myCreditCardApplyActivity = new MyCreditCardApplyActivity(this);  
				setContentView(myCreditCardApplyActivity);  
			}else if(AID.equals("A0000003330101010003060000000101")||AID=="A0000003330101010003060000000101"){
				/* 借记卡的AID */
				myManageCardApplyActivity = new MyManageCardApplyActivity(this);  
				setContentView(myManageCardApplyActivity);  
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		/* 释放本界面的静态布局引用 */
		if(layout != null && layout.getContext() == this){
			// layout is static and would keep this activity's view tree reachable after destroy.
			// The context check stops this instance from clearing a layout that a newer instance
			// built.
			layout = null;
		}
	}

	/**
	 * 获取移动端信息
	 */
	public void getCardData(){
		/* 获取终端ICCID*/
		try {
			// If this throws, the failure is only logged and ICCID keeps its previous static
			// value.
			ICCID = device.getICCID();
			CGBUtils.printOutToConsole("ICCID的值："+ICCID);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		/* 请求网关获取基础信息*/
		try {
			// getUserBasicInfo is called once per field plus once for logging, and each result is
			// read by key. An exception stops at the failing field, and the remaining fields keep
			// their earlier static values.
			CGBUtils.printOutToConsole("基础信息："+walletManager.getUserBasicInfo(ICCID));
			name = walletManager.getUserBasicInfo(ICCID).get("Name");
			id_type = walletManager.getUserBasicInfo(ICCID).get("IDType");
			id_value = walletManager.getUserBasicInfo(ICCID).get("IDValue");
			CGBUtils.phone_no = walletManager.getUserBasicInfo(ICCID).get("PhoneNO");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// initView calls equals on id_type, so a missing IDType becomes an empty string. That
		// matches no code and shows as a blank label.
		if(id_type == null){
			id_type = "";
		}
	}

	/**
	 * 获取每次交易需要的KEY
	 */
	public void getKEYData(){
		/* 交易业务参数拼接*/
		transactionId = CGBUtils.TransactionID(5);
		// ProcessCode 03 asks for key material. pin_flag is appended to the session key inside the
		// RSA-encrypted data.
		processCode = "03";
		pin_flag = "1";

		/* 保存随机密钥*/
		des_key = CGBUtils.getRandom(32);
		CGBUtils.printOutToConsole("随机产生的32为密钥：****");

		/*加密字段为随机密钥+pin标志*/
		String des_param = des_key+pin_flag;
		// Example: a 32-character random key plus the flag "1" gives a 33-character plaintext for
		// RSAUtils.
		processData = des_param;

		extendData = "";

		/*使用RSA加密*/
		try {
			// RSAUtils is built from CGBUtils.key and replaces processData with its ciphertext.
			RSAUtils rsaUtils = new RSAUtils(CGBUtils.key);
			processData = rsaUtils.encrypt(processData);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// The 91 request in requestProgress uses the same five-field JSON envelope.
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
		/*清空上次返回结果*/
		response_data = "";
		// Resetting status_ and data_ keeps an earlier attempt's values out of the checks below.
		status_ = "";
		data_ = "";
		try {
			/*try-catch信息请求密钥传参*/
			response_data = spGw.transmit(request_data);
			CGBUtils.printOutToConsole("请求密钥返回结果："+response_data);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}

		try {
			// status and data are nested under transmitRs. data is ciphertext under this attempt's
			// session key, so it is decrypted with des_key before it is split.
			transmitRs     = CGBUtils.jsonStr(response_data, "transmitRs");
			/*获取到密码密钥的返回数据*/
			status_     = CGBUtils.jsonStr(transmitRs, "status");
			data_     = CGBUtils.jsonStr(transmitRs, "data");
			try {
				/*解密后的密钥返回数据，需要拆分，前20位为唯一标识密钥索引，后面是公钥*/
				Des3Utils.strDefaultKey = des_key;
				Des3Utils des = new Des3Utils();
				/*获取到数据解密*/
				data_     = des.decrypt(data_);
				CGBUtils.printOutToConsole("解密后的密钥返回数据："+data_);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		/*密钥解析*/
		if(!data_.equals("")&&data_!=null&&data_.length()>20){
			key_index = data_.substring(0, 20);
			CGBUtils.printOutToConsole("唯一标识密码索引："+key_index);
			public_key = data_.substring(20,data_.length());
			if(public_key.contains(" ")){
				public_key = public_key.replace(" ", "");
			}
			CGBUtils.printOutToConsole("获取到的加密公钥："+public_key+"****");
		}else{
			// The failure prompt appears only when the status is not 00000000 or no reply arrived
			// at all.
			if(!status_.equals("00000000")||response_data.equals("")){
				/*密码密钥返回失败*/
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CGBUtils.printOutToConsole("获取公钥失败！！！");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressDialog_.dismiss();
								PromptDialog("网络异常，获取公钥失败...请您稍候再试！",false);
							}
						});
					}
				});
			}
		}

		/*正常状态下status的值为00000000*/
		if(status_.equals("00000000")){
			/*密码密钥返回成功*/
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					requestProgress();
				}
			});		
		}
	}

	/**
	 * 加密公钥请求线程
	 */
	public void  requestProgress(){
		/*请求加密公钥正常返回*/
		if(!key_index.equals("")&&!public_key.equals("")){
			/*卡开通的processCode还是91*/
			processCode = "91";
			/*卡号*/
			pan = edtext1_;
			// Reached only when key_index and public_key are both non-empty. card_type is C or D
			// depending on the AID, and only the D branch builds pin_block.
			if(!AID.equals("")){
				/*贷记卡的AID*/
				if(AID.equals("A0000003330101020003060000000201")||AID=="A0000003330101020003060000000201"){
					/*信用卡卡类型*/
					card_type = "C";
				}else if(AID.equals("A0000003330101010003060000000101")||AID=="A0000003330101010003060000000101"){
					/*借记卡的AID*/
					/*借记卡卡类型*/
					card_type = "D";
					/*交易密码进行加密*/
					try {
						/*使用RSA加密公钥加密后的密码密文*/
						RSANoPadding rsanopadding = new RSANoPadding(public_key);
						// The PIN plaintext is the characters 06 followed by the password, copied
						// to the start of a zero-filled block.
						String pin_value = "06"+password_;
						// The block is half as long as public_key in characters, treating two
						// characters as one byte. Example: a 256-character key gives a 128-byte
						// block; "06123456" fills the first 8 bytes, the other 120 stay zero, and
						// RSANoPadding encrypts the whole block.
						int plainLen = public_key.length()/2;
						byte[] block = new byte[plainLen];
						byte[] pwd_ch = pin_value.getBytes();
						System.arraycopy(pwd_ch, 0, block, 0, pwd_ch.length);
						CGBUtils.printOutToConsole("要加密的密码明文是：******");
						byte[] encryptedData = rsanopadding.encrypt(block);
						// The ciphertext is hex-encoded here and later passed through strCoverage
						// with a width of 512.
						pin_block =  CGBUtils.bytesToHexString(encryptedData);
						CGBUtils.printOutToConsole("加密后的密码密文："+pin_block);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
			/*交易有效期*/
			expeiry_date = edtext2_;
			/*CVV2*/
			cvn2 = edtext3_;

			/*拼接预请求参数*/
			try {
				/* 各字段按固定长度补齐 */
				name = CGBUtils.strCoverage(name,122);
				// The widths 122, 1, 30, 15, 32, 1, 512, 3, 4 and 12 follow the concatenation
				// order below and sum to 732. bank_param has no separators, so its fields are told
				// apart only by these widths. Each static field, CGBUtils.phone_no included, is
				// replaced by its padded form.
				cgb_id_type = CGBUtils.strCoverage(cgb_id_type,1);
				id_value = CGBUtils.strCoverage(id_value,30);
				CGBUtils.phone_no = CGBUtils.strCoverage(CGBUtils.phone_no,15);
				pan = CGBUtils.strCoverage(pan,32);
				card_type = CGBUtils.strCoverage(card_type,1);
				pin_block = CGBUtils.strCoverage(pin_block,512);
				cvn2 = CGBUtils.strCoverage(cvn2,3);
				expeiry_date = CGBUtils.strCoverage(expeiry_date,4);
				card_his_amt = CGBUtils.strCoverage(card_his_amt,12);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			
			/* 行方定义*/
			String bank_param = name+cgb_id_type+id_value+CGBUtils.phone_no+pan+card_type+pin_block+cvn2+expeiry_date+card_his_amt;

			CGBUtils.printOutToConsole("行方定义认证请求参数：****");

			/*加密字段*/
			processData =  bank_param;
			try {
				/*使用DES3加密*/
				Des3Utils.strDefaultKey = des_key;
				Des3Utils des = new Des3Utils();
				// The session key that decrypted the 03 reply also encrypts this payload.
				// CGBUtils.encode(key_index) is placed in front of the 3DES ciphertext, outside
				// the encryption.
				processData = CGBUtils.encode(key_index)+des.encrypt(processData);
			} catch (Exception e) {
				e.printStackTrace();
			}
			extendData = "";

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
			CGBUtils.printOutToConsole("认证请求参数："+request_data);

			/*清空上次返回结果*/
			response_data=null;

			// transmit blocks, so it runs on a new thread. response_data stays null until transmit
			// returns, and the failure check below tests for both null and empty.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {            
						response_data = spGw.transmit(request_data);
						CGBUtils.printOutToConsole("认证请求参数返回结果："+response_data);
					} catch (Exception e) {
						e.printStackTrace();
					} catch (Error e) {
						e.printStackTrace();
					}
					try {
						transmitRs     = CGBUtils.jsonStr(response_data, "transmitRs");
						status_        = CGBUtils.jsonStr(transmitRs, "status");
						// result decides whether the activity closes after the prompt. desc_ is
						// passed through unicodestr and becomes the prompt text.
						result         = CGBUtils.jsonStr(transmitRs, "result");
						desc_          = CGBUtils.jsonStr(transmitRs, "desc");
						desc_          = CGBUtils.unicodestr(desc_);
						data_          = CGBUtils.jsonStr(transmitRs, "data");
						/*使用解密密钥数据*/
						Des3Utils.strDefaultKey = des_key;
						Des3Utils des = new Des3Utils();
						data_     = des.decrypt(data_);
						CGBUtils.printOutToConsole("解密后的返回参数："+data_);
						// Drops the first four characters of the decrypted data. A shorter string
						// throws, the exception is caught below, and result_desc keeps its earlier
						// value.
						result_desc = data_.substring(4,data_.length());
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					/*请求加密公钥提交开通信息失败*/
					if(!status_.equals("00000000")||response_data==null||response_data.equals("")){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressDialog_.dismiss();
								PromptDialog(desc_,false);
							}
						});
					/*请求加密公钥提交开通信息成功*/
				    }else if(status_.equals("00000000")&&!response_data.equals("")){
				    	if(status_.equals("00000000")){
				    	/*延迟*/	
				    	new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(300);
									/*弹出提示框后面传参的结果类型*/
									CGBUtils.resultType_ = 2;
									Intent intent = new Intent();
									intent.putExtra("result", result);
									setResult(RESULT_OK, intent);
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											progressDialog_.dismiss();
											// Passing true makes the prompt non-cancellable, so
											// only its confirm button closes it.
											PromptDialog(desc_,true);
											/*开通成功跳转刷新主页*/
											if (status_.equals("00000000")&&(result.equals("00") || result.equals("01"))) {
												finish = true;
											}
										}
									});
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
				    }
				 }
			  }
		    }).start();
	   }else{
		   /*请求网关获取公钥为null*/
		   runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Reached when key_index or public_key is empty; no 91 request is sent.
				progressDialog_.dismiss();
				PromptDialog("获取公钥失败！！",false);
			}
		   });
	     }
	   }

	/*错误提示弹框*/
	public void PromptDialog(String message,boolean CanceledOnTouchOutside){
		// Builds and shows a modal prompt in code: a title strip, the message and one confirm
		// button, 280 scaled units wide. context_ must already be set by a screen constructor.
		final Dialog dialog = new Dialog(context_, R.style.myDialogTheme);

		//最外层线性布局
		LinearLayout ll = new LinearLayout(context_);
		ll.setLayoutParams(new LayoutParams(CGBUtils.getSystemScaledValue(280) ,LayoutParams.WRAP_CONTENT));
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.CENTER);

		//标题线性布局
		LinearLayout layout10 = new LinearLayout(context_);
		layout10.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT ,CGBUtils.getSystemScaledValue(45)));
		layout10.setOrientation(LinearLayout.VERTICAL);
		layout10.setGravity(Gravity.CENTER);
		layout10.setBackgroundResource(R.drawable.sp_32001000_dialogboxtitle);

		// textPaint1_ is used only to measure the message. It is created once and then reused.
		if(textPaint1_ == null){
			textPaint1_ = new TextPaint();
			textPaint1_.setTextSize(CGBUtils.getScaledValue(16f));
			textPaint1_.setAntiAlias(true);
		}

		// A null or empty message is replaced with the generic network-failure text, so the prompt
		// is never blank.
		if(message==null||message.equals(""))
			message = "网络异常，交易失败！";

		/*内容较长时加高并首行缩进*/
		int height;
		// Messages narrower than 260 scaled units get a 100-unit body. Longer ones get a 120-unit
		// body and a four-space indent at the start.
		if(textPaint1_.measureText(message) < CGBUtils.getSystemScaledValue(260)){
			height = 100;
		}else{
			height = 120;
			message ="    " + message;
		}

		//确定线性布局
		LinearLayout layout20 = new LinearLayout(context_);
		layout20.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT ,CGBUtils.getSystemScaledValue(height)));
		layout20.setOrientation(LinearLayout.VERTICAL);
		layout20.setPadding(0, 0, 0, 0);
		layout20.setBackgroundResource(R.drawable.sp_32001000_dialogboxbg);

		//tip
		TextView textView = new TextView(context_);
		textView.setText(message);
		textView.setTextColor(Color.GRAY);
		textView.setTextSize(16);
		/*短内容水平居中*/
		if(textPaint1_.measureText(message) < CGBUtils.getSystemScaledValue(260)){
			// Short text is centred by giving it half of the spare width as left padding. Example:
			// in a 280-wide dialog, a message 200 wide gets a left padding of 40.
			textView.setPadding((int) (CGBUtils.getSystemScaledValue(280) - textPaint1_.measureText(message)) / 2,
					CGBUtils.getSystemScaledValue(10), CGBUtils.getSystemScaledValue(10), 0);
		}else{
			textView.setPadding(CGBUtils.getSystemScaledValue(10), CGBUtils.getSystemScaledValue(10),
					CGBUtils.getSystemScaledValue(10), 0);
		}

		LinearLayout layout21 = new LinearLayout(context_);
		layout21.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT ,LayoutParams.WRAP_CONTENT));
		layout21.setOrientation(LinearLayout.HORIZONTAL);
		layout21.setGravity(Gravity.CENTER);
		layout21.setPadding(CGBUtils.getSystemScaledValue(10), CGBUtils.getSystemScaledValue(15),
				            CGBUtils.getSystemScaledValue(10), CGBUtils.getSystemScaledValue(5));

		//确定
		final LPButtonTwo button = new LPButtonTwo(context_);
		button.setLayoutParams(new LayoutParams(CGBUtils.getSystemScaledValue(230) ,CGBUtils.getSystemScaledValue(45)));
		button.setTextSize(16);
		button.setText("确  认");
		button.setTextColor(Color.WHITE);
		button.setBackgroundResource(R.drawable.sp_32001000_redbutton);

		layout21.addView(button);
		layout20.addView(textView);
		layout20.addView(layout21);
		ll.addView(layout10);
		ll.addView(layout20);

		//和dialog关联
		dialog.setContentView(ll);

		Window mWindow = dialog.getWindow();
		mWindow.setGravity(Gravity.CENTER);
		mWindow.setLayout(CGBUtils.getSystemScaledValue(280) ,LayoutParams.WRAP_CONTENT);

		// A true argument calls setCancelable(false), so the confirm button is the only way to
		// close the prompt.
		if(CanceledOnTouchOutside)
			dialog.setCancelable(false);

		dialog.show();

		// The listener is attached after show. When finish is set, confirming closes the activity
		// and clears the flag.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				/*开通成功检查界面*/
				if(finish){
					ProvisioningActivity.this.finish();
					finish = false;
				}
			}
		});
	}

	/**
	 * 进入后请求密钥提示转态
	 */
	private void progressDialog(){
		// The spinner is shown before the request thread starts, so both request steps have a
		// progressDialog_ to dismiss. Touching outside does not close it.
		progressDialog_ =  new LPProgressDialog(this,R.style.dialog, "");
		Window mWindow = progressDialog_.getWindow();
		mWindow.setGravity(Gravity.CENTER);
		mWindow.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressDialog_.setCanceledOnTouchOutside(false);
		progressDialog_.show();
	}

	/**
	 * 借记卡的转态界面
	 */
	public class MyManageCardApplyActivity extends LinearLayout{
		/**
		 * Builds the screen for the AID that requestProgress maps to card type D: the info rows, a
		 * card number field and a six-character password field.
		 */
		public MyManageCardApplyActivity(Context context) {
			super(context);
			context_ = context;
			// Keeps the soft keyboard hidden when the screen opens.
			ProvisioningActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); 
			setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
			setBackgroundResource(R.drawable.sp_32001000_bg);
			setOrientation(LinearLayout.VERTICAL);
			initView();
		}

		/**
		 * 初始化UI
		 */
		@SuppressLint("NewApi")
		private void initView(){

			/*获取基础信息*/
			getCardData();

			// getCardData ran just above, synchronously on the UI thread, so name, id_type,
			// id_value and phone_no are filled before the rows are labelled.
			logoView = new LPLogoView(context_);
			logoView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,CGBUtils.getSystemScaledValue(50)));
			logoView.text_ = "借记卡电子现金申请";
			addView(logoView);

			sc = new ScrollView(context_);

			layout = new LinearLayout(context_);
			layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT ,LayoutParams.WRAP_CONTENT));
			layout.setPadding(CGBUtils.getSystemScaledValue(10), CGBUtils.getSystemScaledValue(20), CGBUtils.getSystemScaledValue(10), 0);
			layout.setOrientation(LinearLayout.VERTICAL);

			lpTextView1 = new LPTextView(context_);
			lpTextView1.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT ,CGBUtils.getSystemScaledValue(32)));

			lpTextView2 = new LPTextView(context_);
			lpTextView2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT ,CGBUtils.getSystemScaledValue(32)));

			lpTextView3 = new LPTextView(context_);
			lpTextView3.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT ,CGBUtils.getSystemScaledValue(32)));

			lpTextView4 = new LPTextView(context_);
			lpTextView4.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT ,CGBUtils.getSystemScaledValue(32)));

			lpTextView1.text1_ = "姓名:";
			lpTextView1.text2_ = name;
			lpTextView2.text1_ = "证件类型:";
			// Maps the wallet's two-digit ID code to a display label and, for nine of the codes,
			// to the one-character cgb_id_type used in the payload. id_type itself is overwritten
			// with the label, and a code outside 01 to 13 stays as its raw text.
			if(id_type.equals("01")){
				id_type = "15位身份证";
				cgb_id_type = "0";
			}else if(id_type.equals("02")){
				id_type = "18位身份证";
				cgb_id_type = "0";
			}else if(id_type.equals("03")){
				id_type = "驾驶证";
			}else if(id_type.equals("04")){
				id_type = "军官证";
				cgb_id_type = "3";
			}else if(id_type.equals("05")){
				id_type = "教师证";
			}else if(id_type.equals("06")){
				id_type = "学生证";
			}else if(id_type.equals("07")){
				id_type = "营业执照";
			}else if(id_type.equals("08")){
				id_type = "护照";
				cgb_id_type = "2";
			}else if(id_type.equals("09")){
				id_type = "武警证身份证";
				cgb_id_type = "9";
			}else if(id_type.equals("10")){
				id_type = "港澳居民来往内地通行证";
				cgb_id_type = "5";
			}else if(id_type.equals("11")){
				id_type = "台湾居民来往大陆通行证";
				cgb_id_type = "6";
			}else if(id_type.equals("12")){
				id_type = "户口簿";
				cgb_id_type = "1";
			}else if(id_type.equals("13")){
				id_type = "其他";
				cgb_id_type = "X";
			}
			lpTextView2.text2_ = id_type;
			lpTextView3.text1_  = "证件号码:";
			lpTextView3.text2_  = id_value;
			lpTextView4.text1_  = "手机号码:";
			lpTextView4.text2_  = CGBUtils.phone_no;

			/*卡号文字提示*/
			TextView textView1 = new TextView(context_);
			textView1.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT ,CGBUtils.getSystemScaledValue(30)));
			textView1.setTextSize(16);
			textView1.setTextColor(Color.WHITE);
			textView1.setText("卡号");
			/*卡号输入*/
			editText1 = new EditText(context_);
			editText1.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT ,CGBUtils.getSystemScaledValue(40)));
			editText1.setTextSize(16);
			editText1.setTextColor(Color.GRAY);
			editText1.setBackgroundResource(R.drawable.sp_32001000_inputbox01);
			editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
			editText1.setHint("广发借记卡卡号");

			TextView textView0 = new TextView(context_);
			textView0.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT ,CGBUtils.getSystemScaledValue(10)));
			//密码提示
			TextView textView2 = new TextView(context_);
			textView2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT ,CGBUtils.getSystemScaledValue(30)));
			textView2.setTextSize(16);
			textView2.setTextColor(Color.WHITE);
			textView2.setText("取款密码");

			/* 交易密码输入 */ 
			lpPasswordView = new LPPasswordView(context_,true,6,6,1);
			// The password view receives this activity and the static layout.
			lpPasswordView.activity = ProvisioningActivity.this;
			lpPasswordView.layout = layout;
			lpPasswordView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT ,CGBUtils.getSystemScaledValue(40)));
			lpPasswordView.setTextSize(16);
			lpPasswordView.setTextColor(Color.GRAY);
			lpPasswordView.setBackgroundResource(R.drawable.sp_32001000_inputbox01);

			text_ = "本人已阅读广发银行借记卡客户协议";

			// TR is created before the buttons, so its constructor creates the shared textPaint_
			// at size 15 in black, and the button constructors skip their own setup.
			TR tr = new TR(context_);
			tr.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT ,CGBUtils.getSystemScaledValue(50)));

			LinearLayout layout5 = new LinearLayout(context_);
			layout5.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT ,LayoutParams.WRAP_CONTENT));
			layout5.setOrientation(LinearLayout.HORIZONTAL);

			button1 = new LPButtonFirst(context_);
			// The two buttons split the width left after 60 scaled units, which are taken by the
			// 40-unit spacer and the 10-unit paddings on each side. Example: on a 720-pixel screen
			// with a scale of one, each button is 330 wide.
			button1.setLayoutParams(new LayoutParams((CGBUtils.screenWidth_-CGBUtils.getSystemScaledValue(60))/2 ,CGBUtils.getSystemScaledValue(45)));
			button1.setTextSize(16);
			button1.setText("申  请");
			button1.setTextColor(Color.WHITE);
			// Starts grey. TR and LPButtonFirst.onDraw turn it red and clickable only while the
			// box is ticked.
			button1.setBackgroundResource(R.drawable.sp_32001000_graybutton);

			TextView textView = new TextView(context_);
			textView.setLayoutParams(new LayoutParams(CGBUtils.getSystemScaledValue(40) ,LayoutParams.WRAP_CONTENT));

			button2 = new LPButtonTwo(context_);
			button2.setLayoutParams(new LayoutParams((CGBUtils.screenWidth_-CGBUtils.getSystemScaledValue(60))/2 ,CGBUtils.getSystemScaledValue(45)));
			button2.setTextSize(16);
			button2.setText("取  消");
			button2.setTextColor(Color.WHITE);
			button2.setBackgroundResource(R.drawable.sp_32001000_redbutton);

			layout5.addView(button1);
			layout5.addView(textView);
			layout5.addView(button2);

			TextView textView4 = new TextView(context_);
			textView4.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT ,CGBUtils.getSystemScaledValue(15)));

			TextView textView5 = new TextView(context_);
			textView5.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT ,LayoutParams.WRAP_CONTENT));
			textView5.setTextSize(16);
			textView5.setTextColor(Color.GRAY);
			textView5.setText("温馨提示:");

			TextView text = new TextView(context_);
			text.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT ,LayoutParams.WRAP_CONTENT));
			text.setTextSize(16);
			text.setTextColor(Color.GRAY);
			pointText_ = "        每天23:00-01:00期间申请信息处理会有延迟，请注意留意审批结果通知。";
			text.setText(pointText_);

			TextView textViews = new TextView(context_);
			textViews.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,CGBUtils.getSystemScaledValue(5)));

			layout.addView(lpTextView1);
			layout.addView(lpTextView2);
			layout.addView(lpTextView3);
			layout.addView(lpTextView4);
			layout.addView(textView1);
			layout.addView(editText1);

			layout.addView(textView0);
			layout.addView(textView2);
			layout.addView(lpPasswordView);

			layout.addView(tr);
			layout.addView(layout5);
			layout.addView(textView4);
			layout.addView(textView5);
			layout.addView(text);
			layout.addView(textViews);

			sc.addView(layout);
			addView(sc);

			/* 卡号输入*/
			editText1.addTextChangedListener(new TextWatcher() {  
				@Override  
				public void onTextChanged(CharSequence s, int start, int before,  
						int count) {  

				}  
				@Override  
				public void beforeTextChanged(CharSequence s, int start, int count,  
						int after) {  
				} 

				@Override  
				public void afterTextChanged(Editable s) {  

					// Copies the card number into edtext1_ on every edit; the apply handler also
					// reads it directly.
					edtext1_ = s.toString();
				}
			});   

			/* 交易密码 */ 
			lpPasswordView.addTextChangedListener(new TextWatcher() {  
				@Override  
				public void onTextChanged(CharSequence s, int start, int before,  
						int count) {  

				}  
				@Override  
				public void beforeTextChanged(CharSequence s, int start, int count,  
						int after) {  
				} 

				@Override  
				public void afterTextChanged(Editable s) {  

				}
			});   

			/* 申请提交 */ 
			button1.setOnClickListener(new View.OnClickListener() {  
				@Override  
				public void onClick(View v) {  
					/* 输入卡号*/
					edtext1_ = editText1.getText().toString();
					/* 交易密码*/
					password_=lpPasswordView.attrValue_; 
					// The card number must be non-empty, then the password must be exactly six
					// characters. Each failure shows a prompt and returns before any request is
					// made.
					if(edtext1_!=null&&!edtext1_.equals("")){  
				    }else{
				    	PromptDialog("输入卡号不能为空！",false);
				    	return;
				    }
					/* 交易密码输入不能为空 */
					if(!edtext1_.equals("")&&(password_.equals("")||password_.length()!=6)){
						PromptDialog("输入交易密码不能为空或交易密码格式有误！",false);
						return;
					}
					// The click already runs on the UI thread. The spinner is shown first, then
					// getKEYData runs on a new thread because it blocks on the gateway.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog();
							/* 请求加密公钥*/
							new Thread(new Runnable() {
								public void run() {
									getKEYData();
								}
							}).start();
						}
					});	
				}
			});  

			/*取消操作*/
			button2.setOnClickListener(new View.OnClickListener() {  
				@Override  
				public void onClick(View v) {  
					// Cancel closes the activity without setting a result.
					finish();
				}  
			});  
		}
	}

	/**
	 * 贷记卡的转态界面
	 */
	public class MyCreditCardApplyActivity extends LinearLayout{
		/**
		 * Builds the screen for the AID that requestProgress maps to card type C: card number,
		 * expiry and CVV2 inputs, with no phone row and no password field.
		 */
		public MyCreditCardApplyActivity(Context context) {
			super(context);
			context_ = context;
			ProvisioningActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); 
			setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
			setBackgroundResource(R.drawable.sp_32001000_bg);
			setOrientation(LinearLayout.VERTICAL);
			initView();
		}

		@SuppressLint("NewApi")
		private void initView(){

			/*获取基础信息*/
			getCardData();

			logoView = new LPLogoView(context_);
			logoView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,CGBUtils.getSystemScaledValue(50)));
			logoView.text_ = "贷记卡电子现金申请";
			addView(logoView);

			sc = new ScrollView(context_);
			layout = new LinearLayout(context_);
			layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT ,LayoutParams.WRAP_CONTENT));
			layout.setPadding(CGBUtils.getSystemScaledValue(10), CGBUtils.getSystemScaledValue(20), CGBUtils.getSystemScaledValue(10), 0);
			layout.setOrientation(LinearLayout.VERTICAL);

			lpTextView1 = new LPTextView(context_);
			lpTextView1.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT ,CGBUtils.getSystemScaledValue(32)));

			lpTextView2 = new LPTextView(context_);
			lpTextView2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT ,CGBUtils.getSystemScaledValue(32)));

			lpTextView3 = new LPTextView(context_);
			lpTextView3.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT ,CGBUtils.getSystemScaledValue(32)));

			lpTextView1.text1_ = "姓名:";
			lpTextView1.text2_ = name;

			lpTextView2.text1_ = "证件类型:";

			if(id_type.equals("01")){
				id_type = "15位身份证";
				cgb_id_type = "0";
			}else if(id_type.equals("02")){
				id_type = "18位身份证";
				cgb_id_type = "0";
			}else if(id_type.equals("03")){
				id_type = "驾驶证";
			}else if(id_type.equals("04")){
				id_type = "军官证";
				cgb_id_type = "3";
			}else if(id_type.equals("05")){
				id_type = "教师证";
			}else if(id_type.equals("06")){
				id_type = "学生证";
			}else if(id_type.equals("07")){
				id_type = "营业执照";
			}else if(id_type.equals("08")){
				id_type = "护照";
				cgb_id_type = "2";
			}else if(id_type.equals("09")){
				id_type = "武警证身份证";
				cgb_id_type = "9";
			}else if(id_type.equals("10")){
				id_type = "港澳居民来往内地通行证";
				cgb_id_type = "5";
			}else if(id_type.equals("11")){
				id_type = "台湾居民来往大陆通行证";
				cgb_id_type = "6";
			}else if(id_type.equals("12")){
				id_type = "户口簿";
				cgb_id_type = "1";
			}else if(id_type.equals("13")){
				id_type = "其他";
				cgb_id_type = "X";
			}

			lpTextView2.text2_ = id_type;
			lpTextView3.text1_  = "证件号码:";
			lpTextView3.text2_  = id_value;

			TextView textView1 = new TextView(context_);
			textView1.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT ,CGBUtils.getSystemScaledValue(30)));
			textView1.setTextSize(16);
			textView1.setTextColor(Color.WHITE);
			textView1.setText("卡号");
			editText1 = new EditText(context_);
			editText1.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT ,CGBUtils.getSystemScaledValue(40)));
			editText1.setTextSize(16);
			editText1.setTextColor(Color.GRAY);
			editText1.setBackgroundResource(R.drawable.sp_32001000_inputbox01);
			editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
			editText1.setHint("广发信用卡卡号");

			TextView textView02 = new TextView(context_);
			textView02.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT ,CGBUtils.getSystemScaledValue(10)));

			TextView textView2 = new TextView(context_);
			textView2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT ,CGBUtils.getSystemScaledValue(30)));
			textView2.setTextSize(16);
			textView2.setTextColor(Color.WHITE);
			textView2.setText("有效期");
			editText2 = new EditText(context_); 
			editText2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT ,CGBUtils.getSystemScaledValue(40)));
			editText2.setTextSize(16);
			editText2.setTextColor(Color.GRAY);
			editText2.setHint("格式MMYY");
			editText2.setBackgroundResource(R.drawable.sp_32001000_inputbox01);
			// Length filters cap the expiry at 4 characters and the CVV2 at 3. The apply handler
			// still checks both lengths exactly.
			editText2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
			editText2.setInputType(InputType.TYPE_CLASS_NUMBER);

			TextView textView03 = new TextView(context_);
			textView03.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT ,CGBUtils.getSystemScaledValue(10)));

			TextView textView3 = new TextView(context_);
			textView3.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT ,CGBUtils.getSystemScaledValue(30)));
			textView3.setTextSize(16);
			textView3.setTextColor(Color.WHITE);
			textView3.setText("CVV2");
			editText3 = new EditText(context_);
			editText3.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT ,CGBUtils.getSystemScaledValue(40)));
			editText3.setTextSize(16);
			editText3.setTextColor(Color.GRAY);
			editText3.setHint("卡背面签名栏末3位");
			editText3.setBackgroundResource(R.drawable.sp_32001000_inputbox01);
			editText3.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
			// CVV2 accepts digits only and is masked like a password.
			editText3.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

			// Overwrites the static text_ before TR is created, so TR draws and measures this
			// label.
			text_ = "本人已阅读广发银行信用卡客户协议";
			TR tr = new TR(context_);
			tr.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT ,CGBUtils.getSystemScaledValue(50)));

			LinearLayout layout5 = new LinearLayout(context_);
			layout5.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT ,LayoutParams.WRAP_CONTENT));
			layout5.setOrientation(LinearLayout.HORIZONTAL);

			button1 = new LPButtonFirst(context_);
			button1.setLayoutParams(new LayoutParams((CGBUtils.screenWidth_-CGBUtils.getSystemScaledValue(60))/2 ,CGBUtils.getSystemScaledValue(45)));
			button1.setTextSize(16);
			button1.setText("申  请");
			button1.setTextColor(Color.WHITE);
			button1.setBackgroundResource(R.drawable.sp_32001000_graybutton);

			TextView textView = new TextView(context_);
			textView.setLayoutParams(new LayoutParams(CGBUtils.getSystemScaledValue(40) ,LayoutParams.WRAP_CONTENT));

			button2 = new LPButtonTwo(context_);
			button2.setLayoutParams(new LayoutParams((CGBUtils.screenWidth_-CGBUtils.getSystemScaledValue(60))/2 ,CGBUtils.getSystemScaledValue(45)));
			button2.setTextSize(16);
			button2.setText("取  消");
			button2.setTextColor(Color.WHITE);
			button2.setBackgroundResource(R.drawable.sp_32001000_redbutton);

			layout5.addView(button1);
			layout5.addView(textView);
			layout5.addView(button2);

			TextView textView4 = new TextView(context_);
			textView4.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT ,CGBUtils.getSystemScaledValue(15)));

			TextView textView5 = new TextView(context_);
			textView5.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT ,LayoutParams.WRAP_CONTENT));
			textView5.setTextSize(16);
			textView5.setTextColor(Color.GRAY);
			textView5.setText("温馨提示:");

			TextView text = new TextView(context_);
			text.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT ,LayoutParams.WRAP_CONTENT));
			text.setTextSize(16);
			text.setTextColor(Color.GRAY);
			pointText_ = "        每天22:00—7:00期间的申请信息处理会有延迟，请注意留意审批结果通知。";
			text.setText(pointText_);

			TextView textViews = new TextView(context_);
			textViews.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT ,CGBUtils.getSystemScaledValue(5)));

			layout.addView(lpTextView1);
			layout.addView(lpTextView2);
			layout.addView(lpTextView3);

			layout.addView(textView1);
			layout.addView(editText1);
			layout.addView(textView02);

			layout.addView(textView2);
			layout.addView(editText2);

			layout.addView(textView03);
			layout.addView(textView3);
			layout.addView(editText3);

			layout.addView(tr);
			layout.addView(layout5);
			layout.addView(textView4);
			layout.addView(textView5);
			layout.addView(text);
			layout.addView(textViews);

			sc.addView(layout);
			addView(sc);

			/* 卡号输入*/
			editText1.addTextChangedListener(new TextWatcher() {  
				@Override  
				public void onTextChanged(CharSequence s, int start, int before,  
						int count) {  

				}  
				@Override  
				public void beforeTextChanged(CharSequence s, int start, int count,  
						int after) {  
				} 

				@Override  
				public void afterTextChanged(Editable s) {  

					edtext1_ = s.toString();
				}
			});  

			/* 有效期输入*/
			editText2.addTextChangedListener(new TextWatcher() {  
				@Override  
				public void onTextChanged(CharSequence s, int start, int before,  
						int count) {  

				}  
				@Override  
				public void beforeTextChanged(CharSequence s, int start, int count,  
						int after) {  
				} 

				@Override  
				public void afterTextChanged(Editable s) {  

					edtext2_ = s.toString();
				}
			});  

			/* CVV2输入*/
			editText3.addTextChangedListener(new TextWatcher() {  
				@Override  
				public void onTextChanged(CharSequence s, int start, int before,  
						int count) {  

				}  
				@Override  
				public void beforeTextChanged(CharSequence s, int start, int count,  
						int after) {  
				} 

				@Override  
				public void afterTextChanged(Editable s) {   
					edtext3_ = s.toString();
				}
			}); 

			/*申请操作*/
			button1.setOnClickListener(new View.OnClickListener() {  
				@Override  
				public void onClick(View v) {  

					/* 获取编辑框所有输入数据*/
					edtext1_ = editText1.getText().toString();
					// The expiry is typed as MMYY and, when it is exactly four characters, swapped
					// to YYMM. Example: 1234 becomes 3412. Other lengths stay as typed and fail
					// the length check below.
					edtext2_ = editText2.getText().toString();
					if(!edtext2_.equals("")||edtext2_!=null){ 
						/* 有效期由MMYY转为YYMM*/
						if(edtext2_.length()==4){
							edtext2_ = edtext2_.substring(2, 4)+edtext2_.substring(0, 2);
						}
						CGBUtils.printOutToConsole("传送的有效期为："+edtext2_);
					}
					edtext3_ = editText3.getText().toString();
					// Checks run in order: card number non-empty, expiry length 4, CVV2 length 3.
					// The first failure shows a prompt and returns.
					if(edtext1_!=null&&!edtext1_.equals("")){  
					}else{
						PromptDialog("输入卡号不能为空！",false);
						return;
					}
					/* 有效期输入不能为空或格式有误*/
					if(!edtext1_.equals("")&&(edtext2_.equals("")||edtext2_.length()!=4)){
						PromptDialog("输入有效期不能为空或有效期格式有误！",false);
						return;
					}
					/* CVV2码输入不能为空或格式有误*/
					if(!edtext1_.equals("")&&!edtext2_.equals("")&&(edtext3_.equals("")||edtext3_.length()!=3)){
						PromptDialog("输入CVV2码不能为空或CVV2码格式有误！",false);
						return;
					}
					// Follows the same order as MyManageCardApplyActivity: the spinner first, then
					// getKEYData on its own thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog();
							new Thread(new Runnable() {
								public void run() {
									getKEYData();
								}
							}).start();
						}
					});		
				}  
			});  
			/*取消操作*/
			button2.setOnClickListener(new View.OnClickListener() {  
				@Override  
				public void onClick(View v) {  
					finish();
				}  
			});  
		}
	}

	/**
	 * 复选框view
	 */
	public class TR extends TextView  {	 

		/**
		 * Draws the agreement checkbox with its underlined label and handles taps on it. Ticking
		 * enables button1, and releasing over the label opens ResultActivity. The paint and both
		 * bitmaps are shared activity fields, created here only if they are still null.
		 */
		public TR(Context context) {
			super(context);

			if(textPaint_ == null){
				textPaint_ = new TextPaint();
				textPaint_.setTextSize(CGBUtils.getScaledValue(15f));
				textPaint_.setColor(Color.BLACK);
				textPaint_.setAntiAlias(true);
			}

			if(uncheckboxImg_ == null){
				uncheckboxImg_ = BitmapFactory.decodeResource(getResources(),R.drawable.sp_32001000_checkbox_unchecked);
			}

			if(checkboxImg_ == null){
				checkboxImg_ = BitmapFactory.decodeResource(getResources(),R.drawable.sp_32001000_checkbox_checked);
			}
		}

		@Override 
		protected  void  onDraw(Canvas canvas){
			super.onDraw(canvas);

			// Draws the unticked or ticked bitmap at x 1, y 15 scaled, depending on checkTouch_,
			// and records the drawn state in checkTouchs_.
			if(uncheckboxImg_ != null && checkTouch_ ==false){
				canvas.drawBitmap(uncheckboxImg_, 1, CGBUtils.getSystemScaledValue(15),textPaint_);
				checkTouchs_ = false;
			}

			if(checkboxImg_ != null && checkTouch_ ==true){
				canvas.drawBitmap(checkboxImg_ , 1, CGBUtils.getSystemScaledValue(15),textPaint_);
				checkTouchs_ = true;
			}

			if(text_ != null){
				canvas.drawText(text_,CGBUtils.getSystemScaledValue(30), CGBUtils.getSystemScaledValue(31), textPaint_);
				// The label starts at x 30 scaled and is underlined across its measured width.
				canvas.drawLine(CGBUtils.getSystemScaledValue(30), CGBUtils.getFontHeight(18)+CGBUtils.getSystemScaledValue(22), 
						CGBUtils.getSystemScaledValue(30)+textPaint_.measureText(text_),
						CGBUtils.getFontHeight(18)+CGBUtils.getSystemScaledValue(22), textPaint_);
			}

			if(isTouch_){
				drawTouchRowBg(canvas);	
			}
		}

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouchEvent(MotionEvent event) {

			int action = event.getAction();
			int tx = (int) event.getX();
			int ty = (int) event.getY();

			// tw is the right edge of the label, because the label is drawn from x 30 scaled.
			float tw = textPaint_.measureText(text_) + CGBUtils.getSystemScaledValue(30);

			switch(action){
			case MotionEvent.ACTION_DOWN:
				// The tick-box hit area is x 0 to 35 and y 5 to 40 scaled units.
				if(tx > 0 && tx  <CGBUtils.getSystemScaledValue(35) &&
				ty > CGBUtils.getSystemScaledValue(5) && ty < CGBUtils.getSystemScaledValue(40)){
					// Each ACTION_DOWN inside the box counts once, and an odd count ticks the box.
					// Example: a second press gives count 2 and unticks; a third gives 3 and ticks
					// again.
					count++;
				}
				/*	判断复选框的状态*/
				if(tx > 0 && tx  <CGBUtils.getSystemScaledValue(35) &&
						ty > CGBUtils.getSystemScaledValue(5) && ty < CGBUtils.getSystemScaledValue(40) && count%2==1){
					/*允许点击申请*/
					checkTouch_ = true;
					button1.setClickable(true);
					button1.setBackgroundResource(R.drawable.sp_32001000_redbutton);
				}else if(count%2==0){
					/*禁止点击申请*/
					checkTouch_ = false;
					// A press outside the box with an odd count changes nothing. With an even
					// count it re-applies the unticked state and the grey button.
					button1.setClickable(false);
					button1.setBackgroundResource(R.drawable.sp_32001000_graybutton);
				}
				// A press on the label, to the right of the box, marks the row for the highlight.
				if(tx > CGBUtils.getSystemScaledValue(35) && tx < tw){
					isTouch_ = true;
				}
				invalidate();			
				break;
			case MotionEvent.ACTION_MOVE:
				isTouch_ = false;
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				isTouch_ = false;
				// Releasing between x 25 scaled and the end of the label opens ResultActivity.
				// This range starts left of the box's right edge at 35, so a tap at x 30 both
				// toggles the box and opens the page.
				if(tx > CGBUtils.getSystemScaledValue(25) && tx < tw){

					/* 弹出提示框类型*/
					CGBUtils.resultType_ = 6;
					/* 美化弹出框显示描述*/
					if(!AID.equals("")){
						// ResultActivity starts with CGBUtils.resultType_ set to 6 and
						// resultDescribe_ set to 1 for the AID that loads
						// MyCreditCardApplyActivity, or to 2 for the other AID.
						if(AID.equals("A0000003330101020003060000000201")||AID=="A0000003330101020003060000000201"){
							/*贷记卡的AID*/
							CGBUtils.resultDescribe_ = 1;
						}else if(AID.equals("A0000003330101010003060000000101")||AID=="A0000003330101010003060000000101"){
							/*借记卡的AID*/
							CGBUtils.resultDescribe_ = 2;
						}
					}

					Intent intent = new Intent();
					intent.setClass(ProvisioningActivity.this, ResultActivity.class);
					startActivity(intent);
				}
				invalidate();
				break;
			}
			// After every event, whatever the action, isTouch_ is cleared and a redraw is
			// requested.
			isTouch_ = false;
			invalidate();
			return super.onTouchEvent(event);
		}

		// 绘制行选中状态
		private void drawTouchRowBg(Canvas canvas){
			try{
				// Sets color and alpha on the shared textPaint_, which keeps them for every later
				// draw that uses this paint.
				textPaint_.setColor(Color.RED);
				textPaint_.setAlpha(150);
				canvas.drawRect(20,10,100,10,textPaint_);
			}catch(Exception ex){
			}
		}
	}

	/**
	 * 退出按钮
	 */
	public class LPButtonTwo extends Button {

		/**
		 * Red button used for cancel and for the prompt's confirm. On ACTION_UP it ignores a
		 * release that comes within 600 ms of the previous release of either custom button.
		 */
		public LPButtonTwo(Context context) {
			super(context);

			if(textPaint_==null){
				textPaint_ = new TextPaint();
				textPaint_.setTextSize(CGBUtils.getScaledValue(16f));
				textPaint_.setColor(Color.WHITE);
				textPaint_.setAntiAlias(true);
			}
		}

		@SuppressLint("ClickableViewAccessibility")
		@Override 
		public boolean onTouchEvent(MotionEvent event) {

			int action = event.getAction();
			switch (action) {	
			case MotionEvent.ACTION_DOWN:
				setBackgroundResource(R.drawable.sp_32001000_redbutton_pressd);
				break;
			case MotionEvent.ACTION_UP:
				setBackgroundResource(R.drawable.sp_32001000_redbutton);

				/* 600ms内的重复点击不处理 */
				long currentTime = System.currentTimeMillis();
				// Example: releases at 0, 400 and 900 ms. The second is dropped and sets lastTime
				// to 400, so the third, 500 ms later, is dropped as well. A negative difference,
				// from a clock set back, resets lastTime and lets the release through.
				long timedifference = currentTime - lastTime;
				if (timedifference < 0) {
					lastTime = currentTime;
				}else if(timedifference < 600){
					lastTime = currentTime;
					// Returning false here skips super.onTouchEvent, so no click is performed.
					return false;
				}else{
					lastTime = currentTime;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				setBackgroundResource(R.drawable.sp_32001000_redbutton);
				break;
			}
			return super.onTouchEvent(event);
		}
	}

	/**
	 * Apply button whose look and clickability follow checkTouch_. onDraw greys and disables it
	 * while the box is unticked and shows the pressed background while buttonTouch1_ is set.
	 * Releases use the same 600 ms window and the same lastTime as LPButtonTwo.
	 */
	@SuppressWarnings("deprecation")
	public class LPButtonFirst extends Button{

		public LPButtonFirst(Context context) {
			super(context);

			if(textPaint_ == null){
				textPaint_ = new TextPaint();
				textPaint_.setTextSize(CGBUtils.getScaledValue(16f));
				textPaint_.setColor(Color.WHITE);
				textPaint_.setAntiAlias(true);
			}
		}

		@SuppressLint("ClickableViewAccessibility")
		@Override
		protected  void  onDraw(Canvas canvas){
			super.onDraw(canvas);

			// Runs on every draw, so the button stays in step with checkTouch_ even when TR
			// toggles the box without touching this button.
			if(!checkTouch_){
				setBackgroundResource(R.drawable.sp_32001000_graybutton);
				setClickable(false);
			}

			if(checkTouch_ && !buttonTouch1_){
				setBackgroundResource(R.drawable.sp_32001000_redbutton);
				setClickable(true);
			}

			if(checkTouch_ && buttonTouch1_){
				setBackgroundResource(R.drawable.sp_32001000_redbutton_pressd);
				setClickable(true);
			}
		}

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean  onTouchEvent(MotionEvent event) {
			int action = event.getAction();
			switch (action) {	
			case MotionEvent.ACTION_DOWN:
				buttonTouch1_ = true;
				if(checkTouch_){
				setBackgroundResource(R.drawable.sp_32001000_redbutton_pressd);
				}
				break;
			case MotionEvent.ACTION_UP:
				if(checkTouch_){
				setBackgroundResource(R.drawable.sp_32001000_redbutton);
				}
				/* 600ms内的重复点击不处理 */
				long currentTime = System.currentTimeMillis();
				long timedifference = currentTime - lastTime;
				if (timedifference < 0) {
					lastTime = currentTime;
				}else if(timedifference < 600){
					lastTime = currentTime;
					return false;
				}else{
					lastTime = currentTime;
				}
				// A dropped release returns before this line, so buttonTouch1_ stays true until a
				// later MOVE or an accepted UP.
				buttonTouch1_ = false;
				break;
			case MotionEvent.ACTION_MOVE:
				buttonTouch1_ = false;
				if(checkTouch_){
				setBackgroundResource(R.drawable.sp_32001000_redbutton);
				}
				break;
			}
			return super.onTouchEvent(event);
		}
	}
}
