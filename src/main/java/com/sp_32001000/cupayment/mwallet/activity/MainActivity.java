/*
 * Runs one electronic-cash load for a card held in the phone's secure element, from reading the
 * card to showing the result. onCreate starts a worker that reads card data over an APDU channel
 * and then rebuilds the form. The confirm button starts a chain: getKEYData gets a session key and
 * an RSA public key, requestProgress encrypts the PIN, requestFirstData sends the load request,
 * responseDataParse checks the reply, and requestResultData writes the card script and sends the
 * result notice. These steps pass data through static fields and jump between worker threads and
 * the UI thread, so their order matters.
 */
package com.sp_32001000.cupayment.mwallet.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sysavex.wallet.client.framework.WApplication;
import cn.sysavex.wallet.client.framework.api.SEManager;
import cn.sysavex.wallet.client.framework.api.WalletManager;
import cn.sysavex.wallet.client.framework.api.http.SpAppGateWay;
import cn.sysavex.wallet.client.framework.util.DeviceInfo;

import com.brarator.reader.action.ICAction;
import com.brarator.reader.action.PaymentICAction;
import com.brarator.reader.exception.ActionException;
import com.brarator.reader.trans.PaymentTransaction;
import com.brarator.reader.util.Parameter;
import com.sp_32001000.cupayment.mwallet.R;
import com.sp_32001000.cupayment.mwallet.tools.CGBUtils;
import com.sp_32001000.cupayment.mwallet.tools.Des3Utils;
import com.sp_32001000.cupayment.mwallet.tools.RSANoPadding;
import com.sp_32001000.cupayment.mwallet.tools.RSAUtils;
import com.sp_32001000.cupayment.mwallet.widgets.LPComboxView;
import com.sp_32001000.cupayment.mwallet.widgets.LPLogoView;
import com.sp_32001000.cupayment.mwallet.widgets.LPPasswordView;
import com.sp_32001000.cupayment.mwallet.widgets.LPProgressDialog;
import com.sp_32001000.cupayment.mwallet.widgets.LPTextView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity holds the whole load flow. Most transaction data lives in static fields so that the
 * form, the worker threads and each request step all see the same values.
 */
public class MainActivity extends Activity {

	Context context_;
	/**
	 * Created in onCreate and bound to the main thread. Message 1 rebuilds the form once the card
	 * has been read.
	 */
	private Handler handler;
	
	SpAppGateWay spGw;
	MyCashPaymentActivity myCashPaymentActivity;
	LPLogoView logoView;
	LinearLayout layout;
	ScrollView sc;
	LPComboxView lpComboxView;
	LPProgressDialog progressDialog_;
	LPPasswordView lpPasswordView;
	
	LPTextView lpTextView1;
	LPTextView lpTextView2;
	LPButton button1;
	LPButton button2;
	EditText editText2;
	Boolean isTouch_ = false;
	/**
	 * One timestamp shared by every LPButton of this activity. A tap on one button can therefore
	 * debounce a tap on another.
	 */
	public long lastTime;
	
	WApplication app;
	DeviceInfo device;
	SEManager seManager;
	WalletManager walletManager;
	TextPaint textPaint_;
	TextPaint textPaint1_;
	
	/**
	 * Form inputs are copied here when the confirm button is pressed: card number, amount and PIN.
	 * The request builders read them later on worker threads.
	 */
	static String edtext1_ = "";
	static String edtext2_ = "";
	static String edtext3_ = "";
	
	/**
	 * Largest amount that may be loaded. getCardData sets it to the load limit minus the current
	 * balance, and the confirm button checks the typed amount against it.
	 */
	static double card_max_amt;
	static String pointText_;
	
	Boolean succeed = false;
	Boolean finish = false;
	String key_fail = "";
	
	/**
	 * Set to false when closing the SE channel throws. The cancel button then tries closeSE again
	 * before finishing.
	 */
	Boolean close_SE = true;
	/**
	 * Becomes true only at the end of getCardData. Until then, confirm passes validation but
	 * starts no request.
	 */
	Boolean read_card = false;
	
	
	private PaymentTransaction transaction = null;
	private ICAction icAction = null;
	private  PaymentICAction  paymentICAction  = null;
	boolean isSEConnected = false;
	
	//基础信息域
	static String transactionId = "";
	static String appId = "";
    static String processCode = "";
    static String processData = "";
    static String extendData = "";
    static String request_data = "";
    static String response_data = "";
    /**
     * key_index and public_key come from the key exchange reply. des_key is the random session key
     * sent to the server under RSA, and every later request and reply is encrypted or decrypted
     * with it.
     */
    static String public_key = "";
	static String key_index = "";
	static String des_key = "";
	static String pin_flag = "";
	
	//透传数据域
	static String pan = "";
	/**
	 * Hex of the RSA-encrypted PIN block from requestProgress. Padded to 512 chars in the first
	 * request and blanked in the result notice.
	 */
	static String pin_block = "";
	
	static String result = "";
	static String result_desc = "";
	static String trans_date = "";
	static String trans_time = "";
	static String trans_ssn = "";
	static String orig_trans_date = "";
	static String orig_trans_time = "";
	static String orig_trans_ssn = "";
	static String card_no = "";
	static String card_seq = "";
	/**
	 * Card sequence number as returned by the host. It is kept apart from card_seq, which was read
	 * from the card and is what gets sent.
	 */
	static String card_seqss = "";
	static String card_type = "";
	static String amt_trans = "";
	static String curr_code = "";
	static String pos_entry_mode = "";
	static String track2 = "";
	static String card_hold_name = "";
	static String id_type = "";
	static String id_code = "";
	static String ic_f055_len = "";
	static String ic_f055 = "";
	static String expeiry_date = "";
	static String remark = "";
	static String resp_code = "";
	static String orig_resp_code = "";
	static String resp_desc = "";
	static String auth_code = "";
	static String acc_inst = "";
	static String trans_fee = "";
	static String clear_date = "";
	static String host_date = "";
	static String host_ssn = "";
	static String resume = "";
	static String card_write_status = "";
	static String card_his_amt = "";
	
	static String name;
	static String credit = "", debit = "", AID = "";
	static String card_no_ss = "";
	
	/**
	 * Card type codes passed to seManager when asking for the card number or expiry date. The AID
	 * decides which one is used.
	 */
	static int card_type_credit = 2;
	static int card_type_debit = 3;
	static double card_limit_amt = 0;
	static int card_type_int;
	
	static String resAC = "";
	static String resACID = "";
	static String appData = "";
	static String resATC = "";
	
	static String transmitRs = "";
	static String status_ = "";
	static String desc_ = "";
	static String data_ = "";
	static String result_ = "";
	
	static String cgb_id_type;
	static String id_value;
	
	/**
	 * Reply from the openSEChannel call in requestFirstData. A non-null value tells getICData to
	 * hand it to the transaction and tells closeSE that a channel needs closing.
	 */
	static byte[] channel = null;
	static byte[] arqc = null;
	static byte[] scriptReply = null;
	static String scriptReplyHex = "";
	
	static String ARQC;
	static String ICCID;
	static long first_time;
	static long two_time;

	/**
	 * Reads the launch extras, gets the platform managers, shows an empty form, then reads the
	 * card on a worker thread. Card I/O must not run on the main thread, and the form is rebuilt
	 * with the results afterwards.
	 */
	@Override
	@SuppressLint("HandlerLeak")
	public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        CGBUtils.calculateScreenSize(this);  
        
        Intent intent=getIntent();
        // The caller supplies the app id and the card application AID. Everything later, including
        // which card type to use and which tip text to show, depends on AID.
        CGBUtils.appId = intent.getStringExtra("AppID");
        AID = intent.getStringExtra("AID");
        
        CGBUtils.printOutToConsole("AppID==" + CGBUtils.appId);
        CGBUtils.printOutToConsole("AID==" + AID);
        
        device = new DeviceInfo(this);
    	app = (WApplication) getApplication();
		seManager = app.getSEManager();
		walletManager = app.getWalletManager();
		spGw = app.getNetworkManager().getSpAppGateWay();
		// This first form is built before any card data exists, so its balance and maximum labels
		// show the initial empty or zero values. It also sets context_, which PromptDialog needs.
		myCashPaymentActivity = new MyCashPaymentActivity(MainActivity.this);
        setContentView(myCashPaymentActivity);
        
		// Message 1 comes from the card-reading thread. A new MyCashPaymentActivity is built so
		// that initView picks up card_no_ss, card_his_amt and card_max_amt now that they are
		// filled.
		handler=new Handler(){
		    public void handleMessage(Message msg) {
		        switch (msg.what) {
		        case 1:
		        	myCashPaymentActivity = new MyCashPaymentActivity(MainActivity.this);
					setContentView(myCashPaymentActivity);
		            break;
		        }
		    }
		};
		
		// getCardData runs its steps in order, so the rebuild message is only posted after every
		// card field has been set.
		new Thread(new Runnable() {
        	
            @Override
            public void run() {
            	getCardData();
            	handler.sendEmptyMessage(1);
            }
            
		}).start();
    }
	
	/**
	 * Runs on a worker thread. It reads the user's profile and card data, opens an SE channel for
	 * the AID, and reads four records with APDUs. From these it computes track2, card_seq, the
	 * balance and the maximum load amount. Each step catches its own exceptions, so a failed step
	 * leaves its fields empty and the method carries on.
	 */
	public void getCardData(){
    	// The progress dialog has to be created on the UI thread. The dismiss at the end of this
    	// method uses the same progressDialog_ field.
    	runOnUiThread(new Runnable(){

			@Override
			public void run() {
				progressDialog();
			}
    	});
    	
    	//一次性获取ICCID的值；
        try {
        	// ICCID is the key for the profile lookups below. If it fails, those lookups get
        	// whatever value ICCID had before.
        	ICCID = device.getICCID();
        	CGBUtils.printOutToConsole("ICCID的值：" + ICCID);
        } catch (Exception e) {
        	e.printStackTrace();
		}
        
      //获取基础信息
		try {
			// getUserBasicInfo is called once per field. The name, ID number and phone number
			// become the holder fields of the request and the source of trans_ssn.
			name = walletManager.getUserBasicInfo(ICCID).get("Name");
			id_type = walletManager.getUserBasicInfo(ICCID).get("IDType");
			id_code = walletManager.getUserBasicInfo(ICCID).get("IDValue");
			CGBUtils.phone_no = walletManager.getUserBasicInfo(ICCID).get("PhoneNO");
			
			// Turns the profile's two-digit ID type into a display label and a one-char code that
			// is sent as cgb_id_type. Codes 03, 05, 06 and 07 set only the label and leave
			// cgb_id_type as it was. A null id_type throws, which the catch below swallows.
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
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		//区分AID,并获取AID对应的卡号
		try{
			CGBUtils.printOutToConsole("AID的值为："+ AID);
			// The first AID constant takes the branch that sets card_type "C" and stores the
			// number in credit. The second sets "D" and stores it in debit. Any other AID leaves
			// card_no_ss empty.
			if(AID.equals("A0000003330101020003060000000201")){
				card_type_int = card_type_credit;
				card_type = "C";
				credit = seManager.getCardNumber(card_type_int, AID);
				card_no_ss = credit;
			}else if(AID.equals("A0000003330101010003060000000101")){
				card_type_int = card_type_debit;
				card_type = "D";
				debit = seManager.getCardNumber(card_type_int, AID);
				card_no_ss = debit;
			}
		}catch(Exception e1){
			
			CGBUtils.printOutToConsole("获取卡号失败！！！！");
		}
		CGBUtils.printOutToConsole("卡号：" + card_no_ss);
		// A null AID leaves aid null, and that is passed straight to openSEChannel.
		byte[] aid = null;
		if(AID != null ){
			aid = CGBUtils.HexString2Bytes(AID);
		}
		byte[] open_channel = null;
		try {
			// The channel stays open for the four reads below. It is closed only if this call
			// returned a non-null value.
			open_channel = seManager.openSEChannel(aid);
			CGBUtils.printOutToConsole("打开SE通道成功！！");
		} catch (Exception e1) {
			CGBUtils.printOutToConsole("打开SE通道失败！！");
		}
		
		// Four fixed read commands. The replies are cut at tags 57, 5F34, 9F77 and 9F79 to get
		// track-2 data, the card sequence number, the load limit and the balance. One failed
		// transceive skips all the extractions after it.
		String commands1 = "00B2010C00";
		String commands2 = "00B2011400";
		String commands3 = "80CA9F7700";
		String commands4 = "80CA9F7900";
		byte[] command1 = CGBUtils.HexString2Bytes(commands1);
		byte[] command2 = CGBUtils.HexString2Bytes(commands2);
		byte[] command3 = CGBUtils.HexString2Bytes(commands3);
		byte[] command4 = CGBUtils.HexString2Bytes(commands4);
		String track2Data = "", cardSeqData = "", limitData = "", balanceData = "";
		try {
			byte[] reply1 = seManager.transceiveAPDU(command1);
			byte[] reply2 = seManager.transceiveAPDU(command2);
			byte[] reply3 = seManager.transceiveAPDU(command3);
			byte[] reply4 = seManager.transceiveAPDU(command4);
			String replyHex1 =  CGBUtils.bytesToHexString(reply1);
			String replyHex2 =  CGBUtils.bytesToHexString(reply2);
			CGBUtils.printOutToConsole("读取卡序号返回结果：" + replyHex2);
			String replyHex3 =  CGBUtils.bytesToHexString(reply3);
			CGBUtils.printOutToConsole("读取圈存上限返回结果：" + replyHex3);
			String replyHex4 =  CGBUtils.bytesToHexString(reply4);
			CGBUtils.printOutToConsole("读取卡余额返回结果：" + replyHex4);
			
			track2Data = CGBUtils.cutoutString("57", replyHex1);
			cardSeqData = CGBUtils.cutoutString("5F34", replyHex2);
			CGBUtils.printOutToConsole("截取得到的卡序号数据：" + cardSeqData);
			limitData = CGBUtils.cutoutString("9F77", replyHex3);
			CGBUtils.printOutToConsole("截取得到的圈存上限数据：" + limitData);
			balanceData = CGBUtils.cutoutString("9F79", replyHex4);
			CGBUtils.printOutToConsole("截取得到的卡余额数据：" + balanceData);
		} catch (Exception e) {
			e.printStackTrace();
			CGBUtils.printOutToConsole("读卡数据失败！！");
		}
		
		// Closing happens before the values are converted, so the channel is released even if
		// conversion later yields nothing. A failed close sets close_SE so the cancel button can
		// retry.
		if(open_channel != null){
			try {
				seManager.closeSEChannel();
				CGBUtils.printOutToConsole("关闭SE通道成功！");
			}catch(Exception e1){
				CGBUtils.printOutToConsole("关闭SE通道失败！");
				close_SE = false;
			}
		}
		
		// Track-2 data of exactly 38 hex chars is cut to 37. For example, 38 chars ending in a pad
		// nibble become 37, which fits the 37-char track2 field. Any other length is kept as read.
		track2 = track2Data;
		if(!track2Data.equals("") && track2Data.length() == 38){
			track2 = (track2Data.substring(0, 37));
		}
		CGBUtils.printOutToConsole("转化后的二磁数据长度：" + track2.length());
		
		card_seq = cardSeqData;
		CGBUtils.printOutToConsole("转化后的卡序号数据：" + card_seq);
		
		// The limit is read as a count of minor units. For example, "100000" gives 100000 / 100 =
		// 1000.0. An empty read leaves the previous value.
		if(!limitData.equals("")){
			card_limit_amt = Double.valueOf(limitData) / 100;
		}
		CGBUtils.printOutToConsole("转化后的圈存上限数据：" + card_limit_amt);
		
		//转化后的卡余额
		card_his_amt = balanceData;
		CGBUtils.printOutToConsole("转化后的卡余额数据：" + card_his_amt);
		// The balance is converted the same way and then formatted by parseMoney. For example,
		// "000000012345" gives 123.45. An empty read stays empty, so later code treats the balance
		// as unknown.
		if(card_his_amt != null && !card_his_amt.equals("")){
			card_his_amt = (Double.valueOf(card_his_amt)) / 100 + "";
			card_his_amt = CGBUtils.parseMoney(card_his_amt);
		}
		
		// A limit of zero or less, including a failed read that left it at 0, falls back to 1000.
		// With a 1000 limit and a 123.45 balance, card_max_amt becomes 876.55. With no balance it
		// equals the limit.
		if(card_limit_amt <= 0){
			//圈存上限取的值是负数或零的时候，默认等于1000
			card_limit_amt = 1000;
		} 
		//计算可圈存最大金额
		if(!card_his_amt.equals("")){
			card_max_amt = card_limit_amt - (Double.valueOf(card_his_amt));
		}else {
			card_max_amt = card_limit_amt;
		}
		
		// Lets the confirm button start a request. It is set only after every card field has been
		// derived.
		read_card = true;
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				progressDialog_.dismiss();
			}
    	});
    }
	
	/**
	 * Step one of the chain, run on a worker thread. It makes a fresh transaction id and a 32-char
	 * random DES key. It sends the key plus pin_flag under RSA with CGBUtils.key as ProcessCode
	 * 03, then decrypts the reply with the same key to get key_index and public_key.
	 */
	public void getKEYData(){
		transactionId = CGBUtils.TransactionID(5);
    	processCode = "03";
    	pin_flag = "1";
    	// des_key is both sent to the server and used locally. It must stay unchanged until
    	// requestResultData finishes, since every later encrypt and decrypt uses it.
    	des_key = CGBUtils.getRandom(32);
    	processData = des_key + pin_flag;
    	extendData = "";
    	
    	try{
    		// If encryption throws, processData stays as the plain key plus flag and is still
    		// sent.
    		RSAUtils rsaUtils = new RSAUtils(CGBUtils.key);
    		processData = rsaUtils.encrypt(processData);
    		
    	}catch (Exception e1) {
			e1.printStackTrace();
			CGBUtils.printOutToConsole("密钥请求数据加密失败！！");
		}
    	
    	// All three requests use this same JSON envelope with the same TransactionID. Only
    	// ProcessCode and ProcessData change between them.
    	JSONObject jsonObjects = new JSONObject();
    	try {
			jsonObjects.put("TransactionID", transactionId);
			jsonObjects.put("AppID", CGBUtils.appId);
			jsonObjects.put("ProcessCode", processCode);
			jsonObjects.put("ProcessData", processData);
			jsonObjects.put("ExtendData", extendData);
			request_data = jsonObjects.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} 
    	
    	CGBUtils.printOutToConsole("请求密钥参数：" + request_data);
    	// These are reset so that values from an earlier attempt cannot be mistaken for this reply
    	// when the send or parse fails.
    	response_data = "";
    	status_ = "";
    	data_ = "";
    	try {
    		response_data = spGw.transmit(request_data);
			CGBUtils.printOutToConsole("请求密钥返回结果：" + response_data);
		} catch (Exception e) {
			e.printStackTrace();
			CGBUtils.printOutToConsole("密钥约定请求失败！！");
		}catch (Error e) {
			e.printStackTrace();
			CGBUtils.printOutToConsole("密钥约定请求失败！！");
		}
    	
    	try{
    		// The reply nests a transmitRs object holding status and data. Only data is encrypted,
    		// under des_key.
    		transmitRs = CGBUtils.jsonStr(response_data, "transmitRs");
    		status_ = CGBUtils.jsonStr(transmitRs, "status");
    		data_ = CGBUtils.jsonStr(transmitRs, "data");
    		try{
    			// strDefaultKey is a static field that is assigned right before each Des3Utils is
    			// constructed, so each instance here and in later steps goes with the current
    			// des_key.
    			Des3Utils.strDefaultKey = des_key;
    			Des3Utils desUtils = new Des3Utils();
    			data_ = desUtils.decrypt(data_);
    			CGBUtils.printOutToConsole("解密后的密钥返回数据："+ data_);
    		}catch (Exception e1) {
    			e1.printStackTrace();
    			CGBUtils.printOutToConsole("密钥约定返回数据解密失败！！");
    		}
    		
    	}catch (JSONException e2) {
			e2.printStackTrace();
			CGBUtils.printOutToConsole("密钥约定返回数据解析失败！！");
		}
		
    	// The decrypted data must be longer than 20 chars. The first 20 are key_index and the rest
    	// is the hex public key with spaces removed. For example, a reply of 20 + 256 chars gives
    	// a 256-char key, which is a 1024-bit modulus.
    	if(!data_.equals("") && data_ != null && data_.length() > 20){
    		key_index = data_.substring(0, 20);
    		CGBUtils.printOutToConsole("唯一标识密码索引：" + key_index);
    		public_key = data_.substring(20, data_.length());
    		//去空格
    		if(public_key.contains(" ")){
    			public_key = public_key.replace(" ","");
    		}
        	CGBUtils.printOutToConsole("获取到的加密公钥：" + public_key + "****");
        			
    	}else if(!status_.equals("00000000") || response_data.equals("")){
    		runOnUiThread(new Runnable(){
    			@Override
				public void run() {
					CGBUtils.printOutToConsole("获取公钥失败！！！");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
		    				progressDialog_.dismiss();
		    				PromptDialog("网络异常，获取公钥失败...请您稍候再试！", false);
		    			}
		    		});
				}
    		});
    	}
    	
    	// requestProgress runs on the UI thread, and it starts the next worker thread itself.
    	if(status_.equals("00000000")){
    		runOnUiThread(new Runnable(){
				@Override
				public void run() {
					requestProgress();
				}
    		});
		}
	}
    
    /**
     * Step two. It refuses to go on without both key parts. Otherwise it encrypts the PIN with raw
     * RSA under the received key and starts requestFirstData on a new thread.
     */
    public void requestProgress(){
    	if(key_index.equals("") || public_key.equals("")){
    		runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					progressDialog_.dismiss();
					PromptDialog("获取公钥失败！！", false);
				}
			});
    	}else{
    		CGBUtils.printOutToConsole("开始发起圈存测试！！！！！！！");
    		
    		try{
    			// The block is as long as the modulus. For example, a 256-hex-char key gives 128
    			// bytes. "06" plus the six PIN digits, 8 ASCII bytes in all, is copied to the
    			// front and the rest stays zero. If this throws, pin_block keeps its earlier
    			// value.
    			RSANoPadding rsanopadding = new RSANoPadding(public_key);
    			String pin_value = "06" + edtext3_;
    			byte[] data = new byte[public_key.length() / 2];
    			byte[] pin = pin_value.getBytes();
    			System.arraycopy(pin, 0, data, 0, pin.length);
    			
    			byte[] pinblock = rsanopadding.encrypt(data);
    			pin_block = CGBUtils.bytesToHexString(pinblock);
    			CGBUtils.printOutToConsole("加密后的密码密文：" + pin_block);
    		}catch (Exception e1) {
    			e1.printStackTrace();
    		}
    		// Network work moves off the UI thread, since requestProgress was called through
    		// runOnUiThread.
    		new Thread(new Runnable() {
                @Override
                public void run() {
                	CGBUtils.printOutToConsole("开始发起圈存請求&&&&&&&&&&");
                	requestFirstData();
                }
            }).start();
    	}
    }
	
    //第一轮发送圈存请求
    public void requestFirstData(){
    	
    	// Step three, the first load request (ProcessCode 01). It fills the request fields from
    	// the form and the card, opens the SE channel, builds field 55 through getICData, pads
    	// each field to a fixed width and concatenates them. It then encrypts the record with
    	// des_key, prefixes the encoded key_index, sends it and checks the status.
    	processCode = "01";
    	trans_date = CGBUtils.getCurrentYMDTime();
    	trans_time = CGBUtils.getCurrentHMSTime();
    	trans_ssn = CGBUtils.CGBTransactionID(CGBUtils.phone_no, 4);
    	// The chosen card number from the combo box is what gets sent, not card_no_ss.
    	card_no = edtext1_;
    	amt_trans = edtext2_;
    	curr_code = "156";
    	pos_entry_mode = "05";
    	CGBUtils.printOutToConsole("卡类型是：" + card_type);
    	
    	card_hold_name = name;
    	// The expiry date is fetched only when the chosen number equals the credit card number.
    	// Otherwise it is blank and gets padded to 4 chars.
    	if(edtext1_.equals(credit)){
    		try{
    			expeiry_date = seManager.getExpirationDate(card_type_credit, AID);
    			CGBUtils.printOutToConsole("贷记卡对应的有效期:" + expeiry_date);
    		}catch(Exception e1){
    			CGBUtils.printOutToConsole("获取贷记卡对应的有效期失败！！");
    		}
    		
    	}else{
    		expeiry_date = "";
    	}
    	
    	// Amount is formatted to 12 chars here. getICData reads amt_trans in this form for the GPO
    	// data and the AC data, so this step must come first.
    	amt_trans = CGBUtils.doubleCoverage(amt_trans, 12);
    	
    	byte[] aid = null;
		if(AID != null ){
			aid = CGBUtils.HexString2Bytes(AID);
		}
    	try{
    		// This channel stays open through getICData and responseDataParse and is closed after
    		// the card is written or on failure. A failed open leaves channel with its earlier
    		// value.
    		channel = seManager.openSEChannel(aid);
    		CGBUtils.printOutToConsole("打开SE通道成功！！");
    	}catch(Exception e1){
    		CGBUtils.printOutToConsole("打开SE通道失败！！");
    	}
    	
    	// getICData reads trans_date and trans_time, so it must run after they are set above and
    	// before they are padded.
    	ic_f055 = getICData();
    	CGBUtils.printOutToConsole("IC卡信息域的值：" + ic_f055);
    	ic_f055_len = String.valueOf(ic_f055.length());
    	remark = "";
		
    	try{
    		// Fixed widths define the record layout. If each helper returns exactly its width, the
    		// record is 8+6+22+20+3+1+12+3+2+512+37+64+1+20+3+512+4+255 = 1485 chars, which the
    		// log line below lets you check.
    		trans_date = CGBUtils.strCoverage(trans_date, 8);
    		trans_time = CGBUtils.strCoverage(trans_time, 6);
    		trans_ssn = CGBUtils.strCoverage(trans_ssn, 22);
    		card_no = CGBUtils.strCoverage(card_no, 20);
    		card_seq = CGBUtils.strCoverage(card_seq, 3);
        	card_type = CGBUtils.strCoverage(card_type, 1);
        	curr_code = CGBUtils.strCoverage(curr_code, 3);
        	pos_entry_mode = CGBUtils.strCoverage(pos_entry_mode, 2);
        	pin_block = CGBUtils.strCoverage(pin_block, 512);
        	CGBUtils.printOutToConsole("补位后的密码密文：" + pin_block);
        	track2 = CGBUtils.strCoverage(track2, 37);
        	card_hold_name = CGBUtils.strCoverage(card_hold_name, 64);
        	cgb_id_type = CGBUtils.strCoverage(cgb_id_type, 1);
        	id_code = CGBUtils.strCoverage(id_code, 20);
        	ic_f055_len = CGBUtils.intCoverage(ic_f055_len, 3);
        	ic_f055 = CGBUtils.strCoverage(ic_f055, 512);
        	expeiry_date = CGBUtils.strCoverage(expeiry_date, 4);
        	remark = CGBUtils.strCoverage(remark, 255);
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
			CGBUtils.printOutToConsole("圈存请求数据补位失败！！");
		}
    	
    	
    	processData = (trans_date + trans_time + trans_ssn + card_no + card_seq + card_type + amt_trans + 
    					curr_code + pos_entry_mode + pin_block + track2 + card_hold_name + cgb_id_type + id_code + 
    					ic_f055_len + ic_f055 + expeiry_date + remark ); 
    	CGBUtils.printOutToConsole("行方定义圈存请求参数长度：" + processData.length());
    	
    	try{
    		Des3Utils.strDefaultKey = des_key;
        	Des3Utils desUtils = new Des3Utils();
        	// The server needs key_index to find the key, so it goes first in encoded form,
        	// followed by the 3DES ciphertext of the whole record.
        	processData = CGBUtils.encode(key_index) + desUtils.encrypt(processData);
    	   	
    	}catch (Exception e1) {
			e1.printStackTrace();
			CGBUtils.printOutToConsole("圈存请求参数加密失败！！");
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
    	
    	CGBUtils.printOutToConsole("圈存请求参数：" + request_data);
    	
    	// first_time marks when the send started, for the log.
    	response_data = null;
    	first_time = System.currentTimeMillis();
    	CGBUtils.printOutToConsole("请求开始时间："+first_time );
    	
    	try {
    		
    		response_data = spGw.transmit(request_data);
			CGBUtils.printOutToConsole("圈存请求参数返回结果：" + response_data);
		
		} catch (Exception e) {
			e.printStackTrace();
			CGBUtils.printOutToConsole("圈存请求失败！！");
			// A thrown send or Error leaves "FALL" in response_data instead of null, so the equals
			// check below cannot fail on null.
			response_data = "FALL";
		}catch (Error e) {
			e.printStackTrace();
			response_data = "FALL";
		}
    	
    	// If parsing throws, status_ stays empty and the failure dialog below is shown after the
    	// channel is closed.
    	status_ = "";
    	try {
			transmitRs = CGBUtils.jsonStr(response_data, "transmitRs");
			status_ = CGBUtils.jsonStr(transmitRs, "status");
			data_ = CGBUtils.jsonStr(transmitRs, "data");
			CGBUtils.printOutToConsole("解密前的返回参数：" + data_);
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}		
    	CGBUtils.printOutToConsole("请求结束时间："+two_time );
    	if(!status_.equals("00000000") || response_data.equals("")){
    		runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					closeSE();
    				progressDialog_.dismiss();
    				PromptDialog("圈存失败,请重新进行圈存！", false);
				}
			});
    	}else if(status_.equals("00000000")){
    		// Runs on this same worker thread. The channel is still open because getICData's card
    		// session is needed again when requestResultData writes the script.
    		responseDataParse();
    	}
    }
    
  //圈存结果请求
    public void requestResultData(){
    	
    	//写卡
    	scriptReplyHex = "";
    	// Cleared first so that only a successful notice round can trigger the success dialog.
    	succeed = false;
    	// writeCard sends the script taken from the first reply's field 55. The channel is closed
    	// straight after, whether the write worked or not.
    	writeCard();
    	closeSE();
    	card_write_status = scriptReplyHex;
    	// An empty script reply means the write threw or returned nothing. The result notice is
    	// then not sent at all.
    	if(card_write_status.equals("")){
    		runOnUiThread(new Runnable() {
				public void run() {
					progressDialog_.dismiss();
					PromptDialog("圈存写卡失败！", false);
				}
			});
    	}else{
    		processCode = "02";
        	// The orig_ fields reuse the first request's date, time and serial. This works because
        	// responseDataParse parsed the reply's copies into locals and left these fields alone.
        	orig_trans_date = trans_date;
        	orig_trans_time = trans_time;
        	orig_trans_ssn = trans_ssn;
        	orig_resp_code = resp_code;
        	trans_date = CGBUtils.getCurrentYMDTime();
        	trans_time = CGBUtils.getCurrentHMSTime();
        	trans_ssn = CGBUtils.CGBTransactionID(CGBUtils.phone_no, 4);
        	card_no = edtext1_;
        	amt_trans = edtext2_;
        	curr_code = "156";
        	pos_entry_mode = "05";

        	// Uses the resAC, resATC and appData saved by getICData during the first round, plus a
        	// new random.
        	getICDatatwo();
        	CGBUtils.printOutToConsole("IC卡信息域的值：" + ic_f055);
        	ic_f055_len = String.valueOf(ic_f055.length());
        	remark = "";
        	// The PIN is not resent. The blank is padded to 512 chars so the layout stays fixed.
        	pin_block = "";
        	try {
        		trans_date = CGBUtils.strCoverage(trans_date, 8);
        		trans_time = CGBUtils.strCoverage(trans_time, 6);
        		trans_ssn = CGBUtils.strCoverage(trans_ssn, 22);
        		orig_trans_date = CGBUtils.strCoverage(orig_trans_date, 8);
        		orig_trans_time = CGBUtils.strCoverage(orig_trans_time, 6);
        		orig_trans_ssn = CGBUtils.strCoverage(orig_trans_ssn, 22);
        		orig_resp_code = CGBUtils.strCoverage(orig_resp_code, 4);
        		amt_trans = CGBUtils.doubleCoverage(amt_trans, 12);
        		card_write_status = CGBUtils.strCoverage(card_write_status, 4);
        		card_no = CGBUtils.strCoverage(card_no, 20);
    	    	card_seq = CGBUtils.strCoverage(card_seq, 3);
    	    	card_type = CGBUtils.strCoverage(card_type, 1);
    	    	curr_code = CGBUtils.strCoverage(curr_code, 3);
    	    	pos_entry_mode = CGBUtils.strCoverage(pos_entry_mode, 2);
    	    	pin_block = CGBUtils.strCoverage(pin_block, 512);
    	    	track2 = CGBUtils.strCoverage(track2, 37);
    	    	card_hold_name = CGBUtils.strCoverage(card_hold_name, 64);
    			cgb_id_type = CGBUtils.strCoverage(cgb_id_type, 1);
    			id_code = CGBUtils.strCoverage(id_code, 20);
    	    	ic_f055_len = CGBUtils.intCoverage(ic_f055_len, 3);
    	    	ic_f055 = CGBUtils.strCoverage(ic_f055, 512);
    	    	expeiry_date = CGBUtils.strCoverage(expeiry_date, 4);
    	    	remark = CGBUtils.strCoverage(remark, 255);
    			
    		} catch (UnsupportedEncodingException e2) {
    			e2.printStackTrace();
    			CGBUtils.printOutToConsole("圈存结果请求数据补位失败！！");
    		}
        	// With exact padding this record is 1529 chars. It adds the three orig_ fields,
        	// orig_resp_code and the 4-char write status to the first request's layout, and the
        	// amount moves before card_no.
        	processData = (trans_date + trans_time + trans_ssn + orig_trans_date + orig_trans_time + orig_trans_ssn + orig_resp_code + 
        					amt_trans + card_write_status + card_no + card_seq + card_type + curr_code + pos_entry_mode + pin_block + track2 + 
        					card_hold_name + cgb_id_type + id_code + ic_f055_len + ic_f055 + expeiry_date + remark); 
        	
        	CGBUtils.printOutToConsole("行方定义圈存结果请求参数长度：" + processData.length());
        	
        	try{
        		Des3Utils.strDefaultKey = des_key;
            	Des3Utils desUtils = new Des3Utils();
            	processData = CGBUtils.encode(key_index) + desUtils.encrypt(processData);
        	   	
        	}catch (Exception e1) {
    			e1.printStackTrace();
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
        	
        	CGBUtils.printOutToConsole("圈存结果请求参数：" + request_data);
        	
        	response_data = null;
        	try {
        		response_data = spGw.transmit(request_data);
    			CGBUtils.printOutToConsole("圈存结果请求参数返回结果：" + response_data);
    		
    		} catch (Exception e) {
    			e.printStackTrace();
    			CGBUtils.printOutToConsole("圈存結果請求失败！！");
    			response_data = "FALL";
    		}catch (Error e) {
    			e.printStackTrace();
    			response_data = "FALL";
    		}
        	status_ = "";
        	try {
    			transmitRs = CGBUtils.jsonStr(response_data, "transmitRs");
    			status_ = CGBUtils.jsonStr(transmitRs, "status");
    			data_ = CGBUtils.jsonStr(transmitRs, "data");
    			CGBUtils.printOutToConsole("解密前的返回参数：" + data_);
    			
    		} catch (JSONException e1) {
    			e1.printStackTrace();
    		}		
        	if(!status_.equals("00000000") || response_data.equals("")){
        		runOnUiThread(new Runnable() {
    				@Override
    				public void run() {
    					progressDialog_.dismiss();
    					PromptDialog(" 网络异常，圈存结果通知失败！", false);
    				}
    			});
        	}else if(status_.equals("00000000")){
        		// This parse uses the same widths as responseDataParse but writes into the shared
        		// fields, replacing the request values of trans_date, card_hold_name, amt_trans
        		// and the others with the host's.
        		try{
        			Des3Utils.strDefaultKey = des_key;
        			Des3Utils desUtils = new Des3Utils();
        			data_ = desUtils.decrypt(data_);
        			CGBUtils.printOutToConsole("解密后的返回参数长度："+ data_.length());
        			
        			trans_date = CGBUtils.stringSubString(data_, 8);
        			data_ = data_.replaceFirst(trans_date, "");
        			trans_time = CGBUtils.stringSubString(data_, 6);
        			data_ = data_.replaceFirst(trans_time, "");
        			trans_ssn = CGBUtils.stringSubString(data_, 22);
        			data_ = data_.replaceFirst(trans_ssn, "");
        			resp_code = CGBUtils.stringSubString(data_, 4);
        			data_ = data_.replaceFirst(resp_code, "");
        			resp_desc = CGBUtils.stringSubString(data_, 60);
        			// replaceFirst takes a regex, and a 60-char description may contain regex
        			// symbols, so it is quoted. The other fields are passed without quoting.
        			data_ = data_.replaceFirst(Pattern.quote(resp_desc), "");
        			auth_code = CGBUtils.stringSubString(data_, 6);
        			data_ = data_.replaceFirst(auth_code, "");
        			CGBUtils.printOutToConsole("auth_code==" + auth_code);
        			card_hold_name = CGBUtils.stringSubString(data_, 64);
        			data_ = data_.replaceFirst(card_hold_name, "");
        			acc_inst = CGBUtils.stringSubString(data_, 6);
        			data_ = data_.replaceFirst(acc_inst, "");
        			CGBUtils.printOutToConsole("acc_inst==" + acc_inst);
        			card_no = CGBUtils.stringSubString(data_, 20);
        			data_ = data_.replaceFirst(card_no, "");
        			CGBUtils.printOutToConsole("card_no==" + card_no);
        			card_seqss = CGBUtils.stringSubString(data_, 3);
        			data_ = data_.replaceFirst(card_seqss, "");
        			CGBUtils.printOutToConsole("card_seqss==" + card_seqss);
        			amt_trans = CGBUtils.stringSubString(data_, 12);
        			data_ = data_.replaceFirst(amt_trans, "");
        			trans_fee = CGBUtils.stringSubString(data_, 12);
        			data_ = data_.replaceFirst(trans_fee, "");
        			clear_date = CGBUtils.stringSubString(data_, 4);
        			data_ = data_.replaceFirst(clear_date, "");
        			host_date = CGBUtils.stringSubString(data_, 8);
        			data_ = data_.replaceFirst(host_date, "");
        			host_ssn = CGBUtils.stringSubString(data_, 12);
        			data_ = data_.replaceFirst(host_ssn, "");
        			curr_code = CGBUtils.stringSubString(data_, 3);
        			data_ = data_.replaceFirst(curr_code, "");
        			resume = CGBUtils.stringSubString(data_, 3);
        			data_ = data_.replaceFirst(resume, "");
        			ic_f055_len = CGBUtils.stringSubString(data_, 3);
        			data_ = data_.replaceFirst(ic_f055_len, "");
        			ic_f055 = CGBUtils.stringSubString(data_, 512);
        			data_ = data_.replaceFirst(ic_f055, "");
        			remark = data_;
       		 
        		}catch (JSONException e2) {
    			e2.printStackTrace();
    			CGBUtils.printOutToConsole("圈存结果通知返回数据截取失败！！");
    		} catch (Exception e1) {
    			e1.printStackTrace();
    		}
        		// Set once the status is success, even if the decrypt or parse above threw. The
        		// dialog then shows whatever resp_code and resp_desc were left from the first
        		// reply.
        		succeed = true;
    		}
    	}
    	
    	// Waits 500 ms on another thread, sets resultType_ to 3, then builds the final dialog on
    	// the UI thread.
    	if(succeed){
    		new Thread(new Runnable(){
				@Override
				public void run() {
						try {
							Thread.sleep(500);
							CGBUtils.resultType_ = 3;
							runOnUiThread(new Runnable(){
								@Override
								public void run() {
									progressDialog_.dismiss();
									// On code 0000 the shown balance is the old balance plus the
									// typed amount. For example, 123.45 + 50 = 173.45, which gives
									// "圈存成功，余额173.45元". With no known balance only "圈存成功" is
									// shown.
									if(resp_code.equals("0000")){
				    					amt_trans = edtext2_;
				    					if(card_his_amt.equals("")){
				    						resp_desc = "圈存成功";
				    					}else{
				    						card_his_amt = (Double.valueOf(card_his_amt)) + (Double.valueOf(amt_trans)) + "";
				    						card_his_amt = CGBUtils.parseMoney(card_his_amt);
				    						resp_desc = "圈存成功，余额" + card_his_amt + "元";
				    					}
				    				}
				    				PromptDialog(resp_desc, true);
				    				// finish makes the dialog's OK button close the activity. It
				    				// is only set when both the envelope status and the host code
				    				// are success.
				    				if(status_.equals("00000000") && resp_code.equals("0000")){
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
    
    /**
     * Decrypts the first reply with des_key and slices it into fixed-width fields in this order:
     * 8, 6, 22, 4, 60, 6, 64, 6, 20, 3, 12, 12, 4, 8, 12, 3, 3, 3 and 512. The leftover becomes
     * remark. Then it closes the flow with an error or goes on to requestResultData.
     */
    public void responseDataParse(){
    	Des3Utils.strDefaultKey = des_key;
    	try {
			Des3Utils desUtils = new Des3Utils();
			data_ = desUtils.decrypt(data_);
			CGBUtils.printOutToConsole("解密后的返回参数长度："+ data_.length());
		} catch (Exception e) {
			e.printStackTrace();
			CGBUtils.printOutToConsole("解密失败！！！");
		}
    	
    	try {
			
			// Date, time, serial, holder name and amount go into locals. The request values in the
			// shared fields are needed as orig_ values and by writeCard's round.
			String trans_dates = CGBUtils.stringSubString(data_, 8);
			data_ = data_.replaceFirst(trans_dates, "");
			String trans_times = CGBUtils.stringSubString(data_, 6);
			data_ = data_.replaceFirst(trans_times, "");	
			String trans_ssns = CGBUtils.stringSubString(data_, 22);
			data_ = data_.replaceFirst(trans_ssns, "");
			resp_code = CGBUtils.stringSubString(data_, 4);
			data_ = data_.replaceFirst(resp_code, "");
			resp_desc = CGBUtils.stringSubString(data_, 60);
			// Quoted because the description may contain regex symbols that replaceFirst would
			// read as a pattern.
			data_ = data_.replaceFirst(Pattern.quote(resp_desc), "");
			auth_code = CGBUtils.stringSubString(data_, 6);
			data_ = data_.replaceFirst(auth_code, "");
			String card_hold_names = CGBUtils.stringSubString(data_, 64);
			data_ = data_.replaceFirst(card_hold_names, "");
			acc_inst = CGBUtils.stringSubString(data_, 6);
			data_ = data_.replaceFirst(acc_inst, "");
			card_no = CGBUtils.stringSubString(data_, 20);
			data_ = data_.replaceFirst(card_no, "");
			card_seqss = CGBUtils.stringSubString(data_, 3);
			data_ = data_.replaceFirst(card_seqss, "");
			String amt_transs = CGBUtils.stringSubString(data_, 12);
			data_ = data_.replaceFirst(amt_transs, "");
			trans_fee = CGBUtils.stringSubString(data_, 12);
			data_ = data_.replaceFirst(trans_fee, "");
			clear_date = CGBUtils.stringSubString(data_, 4);
			data_ = data_.replaceFirst(clear_date, "");
			host_date = CGBUtils.stringSubString(data_, 8);
			data_ = data_.replaceFirst(host_date, "");
			host_ssn = CGBUtils.stringSubString(data_, 12);
			data_ = data_.replaceFirst(host_ssn, "");
			curr_code = CGBUtils.stringSubString(data_, 3);
			data_ = data_.replaceFirst(curr_code, "");
			resume = CGBUtils.stringSubString(data_, 3);
			data_ = data_.replaceFirst(resume, "");
			ic_f055_len = CGBUtils.stringSubString(data_, 3);
			data_ = data_.replaceFirst(ic_f055_len, "");
			ic_f055 = CGBUtils.stringSubString(data_, 512);
			data_ = data_.replaceFirst(ic_f055, "");
			// The slices remove 768 chars in all, and whatever follows is kept as remark.
			remark = data_;

			CGBUtils.printOutToConsole("trans_date==" + trans_date + "****");
			CGBUtils.printOutToConsole("trans_time==" + trans_time + "****");
			CGBUtils.printOutToConsole("trans_ssn==" + trans_ssn + "****");
			CGBUtils.printOutToConsole("resp_code==" + resp_code + "****");
			CGBUtils.printOutToConsole("resp_desc==" + resp_desc + "****");
			CGBUtils.printOutToConsole("auth_code==" + auth_code + "****");
			CGBUtils.printOutToConsole("acc_inst==" + acc_inst + "****");
			CGBUtils.printOutToConsole("card_no==" + card_no + "****");
			CGBUtils.printOutToConsole("card_seqss==" + card_seqss + "****");
			CGBUtils.printOutToConsole("amt_trans==" + amt_trans + "****");
			CGBUtils.printOutToConsole("trans_fee==" + trans_fee + "****");
			CGBUtils.printOutToConsole("clear_date==" + clear_date + "****");
			CGBUtils.printOutToConsole("host_date==" + host_date + "****");
			CGBUtils.printOutToConsole("host_ssn==" + host_ssn + "****");
			CGBUtils.printOutToConsole("curr_code==" + curr_code + "****");
			CGBUtils.printOutToConsole("resume==" + resume + "****");
			CGBUtils.printOutToConsole("ic_f055_len==" + ic_f055_len + "****");
			CGBUtils.printOutToConsole("ic_f055==" + ic_f055 + "****");
			CGBUtils.printOutToConsole("remark.length==" + remark.length());
							
		} catch (Exception e1) {
			CGBUtils.printOutToConsole("圈存请求返回数据截取失败！！");
		}
    	
    	CGBUtils.printOutToConsole("圈存请求响应码是："+ resp_code);
    	// Spaces from fixed-width padding are stripped so the text fits the dialog. Chinese text
    	// keeps its content.
    	if(resp_desc.contains(" ")){
    		resp_desc = resp_desc.replace(" ", "");
    	}
    	CGBUtils.printOutToConsole("圈存请求响应信息是："+ resp_desc + "****");
    	// Any non-0000 code shows the host's own description. Code 0000 with a non-success
    	// envelope status falls to the generic failure message.
    	if(!resp_code.equals("0000")){
    		runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    			closeSE();
    			progressDialog_.dismiss();
    			PromptDialog(resp_desc, false);
    			}
    		});
    	}else if (status_.equals("00000000") && resp_code.equals("0000")){
	    	requestResultData();
		}else{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
				closeSE();
				progressDialog_.dismiss();
				PromptDialog("圈存失败,请重新进行圈存！", false);
				}
			});
		}
    	
    }
    /**
     * Closes the SE channel only if requestFirstData opened one. A failed close is recorded in
     * close_SE for the cancel button.
     */
    protected void closeSE(){
		
		if(channel != null){
			try {
					seManager.closeSEChannel();
					CGBUtils.printOutToConsole("关闭SE通道成功！");
			}catch (Exception e) {
					CGBUtils.printOutToConsole("关闭SE通道失败！");
					close_SE = false;
			}
		}
    }
    
    /**
     * Shows a modal message inside a 280-unit-wide card with one OK button. Short text is centred
     * by padding and long text is indented and given a taller box. The flag makes the dialog
     * non-cancelable, and OK closes the activity if finish is set. context_ must already be set by
     * the form.
     */
    public void PromptDialog(String string,boolean CanceledOnTouchOutside){
    	Dialog alertDialog = new Dialog(context_,R.style.myDialogTheme);
     	LinearLayout ll = new LinearLayout(context_);
     	ll.setLayoutParams(new LinearLayout.LayoutParams(CGBUtils.getSystemScaledValue(280), LayoutParams.WRAP_CONTENT));
     	ll.setOrientation(LinearLayout.VERTICAL);
 		ll.setGravity(Gravity.CENTER);
     	
 		LinearLayout layout10 = new LinearLayout(context_);
     	layout10.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, CGBUtils.getSystemScaledValue(45)));
 		layout10.setOrientation(LinearLayout.VERTICAL);
 		layout10.setGravity(Gravity.CENTER);
 		layout10.setBackgroundResource(R.drawable.sp_32001000_dialogboxtitle);
 	
 		if(textPaint1_ == null){
	    	textPaint1_ = new TextPaint();
	    	textPaint1_.setTextSize(CGBUtils.getScaledValue(16.0F));
	    	textPaint1_.setAntiAlias(true);
	    }
 		
 		// An empty or null message means the caller got no description from the host, so a generic
 		// network error is shown.
 		if(string == null || string.equals("")){
 			string = "网络异常，交易失败！";
 		}
 		// textPaint1_ is built once and reused. Its measured width decides both the box height and
 		// the padding below.
 		float textlen = textPaint1_.measureText(string);
 		int layout_height = 0;
 		if(textlen < CGBUtils.getSystemScaledValue(260)){
 			layout_height = 100;
 		}else{
 			layout_height = 120;
 			string = "    " + string;
 		}
 		
 		LinearLayout layout20 = new LinearLayout(context_);
     	layout20.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, CGBUtils.getSystemScaledValue(layout_height)));
 		layout20.setOrientation(LinearLayout.VERTICAL);
 		layout20.setPadding(0,0,0,0);
 		layout20.setBackgroundResource(R.drawable.sp_32001000_dialogboxbg);
 		
 		TextView textView = new TextView(context_);
 		textView.setText(string);
 		textView.setTextColor(Color.GRAY);
 		textView.setTextSize(16);
 		if(textlen < CGBUtils.getSystemScaledValue(260)){
 			// Short text is centred by left padding. For example, a text width of 200 in scaled
 			// units gives (280 - 200) / 2 = 40.
 			textView.setPadding((int)(CGBUtils.getSystemScaledValue(280)-textlen)/2, CGBUtils.getSystemScaledValue(10), CGBUtils.getSystemScaledValue(10), 0);
 		}else{
 			textView.setPadding(CGBUtils.getSystemScaledValue(10), CGBUtils.getSystemScaledValue(10), CGBUtils.getSystemScaledValue(10), 0);
 		}
 		
 		LinearLayout layout21 = new LinearLayout(context_);
     	layout21.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
 		layout21.setOrientation(LinearLayout.HORIZONTAL);
 		layout21.setGravity(Gravity.CENTER);
 		layout21.setPadding(CGBUtils.getSystemScaledValue(10), CGBUtils.getSystemScaledValue(15), CGBUtils.getSystemScaledValue(10), 
 				CGBUtils.getSystemScaledValue(5));
 		
 		LPButton button = new LPButton(context_);
 		button.setLayoutParams(new LinearLayout.LayoutParams(CGBUtils.getSystemScaledValue(230),CGBUtils.getSystemScaledValue(45)));
 		button.setTextSize(16);
     	button.setText("确  认");
     	button.setTextColor(Color.WHITE);
 		button.setBackgroundResource(R.drawable.sp_32001000_redbutton);
 		
 		layout21.addView(button);
 		layout20.addView(textView);
		layout20.addView(layout21);
 		ll.addView(layout10);
 		ll.addView(layout20);
	    alertDialog.setContentView(ll);
	    Window mWindow = alertDialog.getWindow();
	    mWindow.setGravity(Gravity.CENTER);
	    mWindow.setLayout(CGBUtils.getSystemScaledValue(280), LayoutParams.WRAP_CONTENT);
	    
	    // When the flag is true, back cannot dismiss the dialog, so the user has to press OK. That
	    // is where finish() runs after a successful load.
	    if(CanceledOnTouchOutside){
	    	alertDialog.setCancelable(false);
	    }
	    alertDialog.show();
	    button.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    alertDialog.dismiss();
		    // finish is cleared after use so that a later dialog does not close the activity
		    // again.
		    if(finish){
		    	finish();
		    	finish = false;
		    }
	    }
	    });	
    }
    
    /**
     * Each call makes a new dialog and overwrites progressDialog_. Only the latest one can be
     * dismissed by the steps that follow.
     */
    private void progressDialog(){
    	CGBUtils.printOutToConsole("调用dialog进度提示框！！！！！！！");
        progressDialog_ = new LPProgressDialog(this, R.style.dialog, "");
        Window mWindow = progressDialog_.getWindow();
        mWindow.setGravity(Gravity.CENTER);
        mWindow.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressDialog_.setCanceledOnTouchOutside(false);
		progressDialog_.show();
    }
    
	/**
	 * Button that swaps its pressed background and drops taps that come too soon after the
	 * previous one. The shared textPaint_ is set up the first time any of these buttons is built.
	 */
	public class LPButton extends Button{
		public LPButton(Context context_) {
			super(context_);
			if(textPaint_ == null){
				textPaint_ = new TextPaint();
				textPaint_.setTextSize(CGBUtils.getScaledValue(16.0F));
				textPaint_.setColor(Color.WHITE);
				textPaint_.setAntiAlias(true);
			}
		}

		/**
		 * ACTION_UP less than 600 ms after the last one returns false, so no click fires. For
		 * example, lastTime 1000 and an up at 1400 give a difference of 400, which is dropped. A
		 * negative difference, after a clock change, is accepted. lastTime is updated in every
		 * case.
		 */
		public boolean onTouchEvent(MotionEvent event) {
			long currentTime = 0;
			int touchEvent = event.getAction();
			switch(touchEvent){
			case MotionEvent.ACTION_DOWN:
				setBackgroundResource(R.drawable.sp_32001000_redbutton_pressd);
				break;
			case MotionEvent.ACTION_MOVE:
				setBackgroundResource(R.drawable.sp_32001000_redbutton);
				break;
			case MotionEvent.ACTION_UP:
				setBackgroundResource(R.drawable.sp_32001000_redbutton);
				currentTime = System.currentTimeMillis(); 
				long timedifference = currentTime - lastTime;
				if(timedifference < 0){
					lastTime = currentTime;
				}else if(timedifference<600){
					lastTime = currentTime;
					return false;
				}else{
					lastTime = currentTime;
				}
				break;
			}
			return super.onTouchEvent(event);
		}

		}	
	
	/**
	 * The whole form built in code: logo, card number, balance, amount field, six-digit PIN field,
	 * confirm and cancel buttons, and a tip. It reads the card values that getCardData left in the
	 * static fields.
	 */
	public class MyCashPaymentActivity extends LinearLayout{

		public MyCashPaymentActivity(Context context) {
			super(context);
			
			// PromptDialog builds its views from context_, so no dialog can be shown before a form
			// exists.
			context_ = context;
			
			// Keeps the soft keyboard hidden when the form appears.
			MainActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		    setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		    setBackgroundResource(R.drawable.sp_32001000_bg);
			setOrientation(VERTICAL);
			initView();
		}

		private void initView() {
			logoView = new LPLogoView(context_);
			logoView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, CGBUtils.getSystemScaledValue(50)));
			logoView.text_ = "电子现金圈存";
			addView(logoView);
			
			sc = new ScrollView(context_);
			layout = new LinearLayout(context_);
			layout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			layout.setPadding(CGBUtils.getSystemScaledValue(10), CGBUtils.getSystemScaledValue(20), CGBUtils.getSystemScaledValue(10), 0);
			layout.setOrientation(LinearLayout.VERTICAL);
			
			TextView textView1 = new TextView(context_);
			textView1.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, CGBUtils.getSystemScaledValue(30)));
			textView1.setTextSize(15);
			textView1.setTextColor(Color.WHITE);
			textView1.setText("卡号");
			
			lpComboxView = new LPComboxView(context_);
			lpComboxView.activity = MainActivity.this;
			lpComboxView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, CGBUtils.getSystemScaledValue(40)));
			lpComboxView.setTextSize(15);
			lpComboxView.setTextColor(Color.GRAY);
			lpComboxView.setBackgroundResource(R.drawable.sp_32001000_inputbox01);
			CGBUtils.printOutToConsole("读取到的卡号：" + card_no_ss);
			// Fills the combo box with the number read from the card. The confirm handler later
			// reads the chosen value from LPComboxView.value_.
			lpComboxView.initDatas(card_no_ss);
			
			lpTextView1 = new LPTextView(context_);
			lpTextView1.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, CGBUtils.getSystemScaledValue(32)));
			lpTextView1.setTextSize(16);
			lpTextView1.text1_ = "卡号:";
	    	lpTextView1.text2_ = lpComboxView.getText().toString();
	    	
	    	lpTextView2 = new LPTextView(context_);
			lpTextView2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, CGBUtils.getSystemScaledValue(32)));
			lpTextView2.text1_ = "当前电子现金余额：";
	    	// Shows whatever getCardData stored. Before the read, or if it failed, this shows just
	    	// the unit.
	    	lpTextView2.text2_ = card_his_amt + "元";
	    	
			TextView textView03 = new TextView(context_);
			textView03.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, CGBUtils.getSystemScaledValue(10)));
			
			TextView textView3 = new TextView(context_);
			textView3.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, CGBUtils.getSystemScaledValue(30)));
			textView3.setTextSize(16);
			textView3.setTextColor(Color.WHITE);
			// Shows card_max_amt through parseMoney. The confirm handler checks against the same
			// value.
			String cardMax = "圈存金额(可圈存最大金额"+CGBUtils.parseMoney(String.valueOf(card_max_amt))+"元)";
			textView3.setText(cardMax);
	    	
			editText2 = new EditText(context_);
			editText2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, CGBUtils.getSystemScaledValue(40)));
			editText2.setTextSize(16);
			editText2.setTextColor(Color.GRAY);
			editText2.setBackgroundResource(R.drawable.sp_32001000_inputbox01);
			editText2.setInputType(InputType.TYPE_CLASS_NUMBER);
			// At most 12 chars, and only digits and '.', can be typed. That keeps input in the
			// 12-char amount field, while isNum and the checks below handle a malformed value.
			editText2.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
			editText2.setKeyListener(new NumberKeyListener() {
				@Override
				protected char[] getAcceptedChars() {
					return new char[] { '1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '.' };
				}

				@Override
				public int getInputType() {
					// One named device brand gets a text keyboard and all others get the phone
					// keypad. Accepted characters are the same for both.
					return "samsung".equalsIgnoreCase(Build.BRAND) ? InputType.TYPE_CLASS_TEXT
							: InputType.TYPE_CLASS_PHONE;
				}
			});
			editText2.setHint("请输入圈存金额");
			editText2.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			
			TextView textView04 = new TextView(context_);
			textView04.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, CGBUtils.getSystemScaledValue(15)));
			
			//增加取款密码View
			TextView textView4 = new TextView(context_);
			textView4.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, CGBUtils.getSystemScaledValue(30)));
			textView4.setTextSize(16);
			textView4.setTextColor(Color.WHITE);
			textView4.setText("取款密码");
			
			lpPasswordView = new LPPasswordView(context_, true,6,6,0);
			lpPasswordView.activity = MainActivity.this;
			lpPasswordView.layout = layout;
			lpPasswordView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, CGBUtils.getSystemScaledValue(40)));
			lpPasswordView.setTextSize(16);
		    lpPasswordView.setTextColor(Color.GRAY);
			lpPasswordView.setBackgroundResource(R.drawable.sp_32001000_inputbox01);
			lpPasswordView.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			
			TextView textView05 = new TextView(context_);
			textView05.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, CGBUtils.getSystemScaledValue(15)));
			
			LinearLayout layout5 = new LinearLayout(context_);
	    	layout5.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	    	layout5.setOrientation(LinearLayout.HORIZONTAL);
	    	layout5.setPadding(0, CGBUtils.getSystemScaledValue(10), 0, 0);
	    	
	    	button1 = new LPButton(context_);
	    	// Both buttons get half of the screen width minus 60 scaled units. The 40-unit spacer
	    	// and the 10-unit padding on each side account for that 60.
	    	button1.setLayoutParams(new LayoutParams((CGBUtils.screenWidth_ - CGBUtils.getSystemScaledValue(60))/2, CGBUtils.getSystemScaledValue(45)));
	    	button1.setTextSize(16);
	    	button1.setText("确  认");
	    	button1.setTextColor(Color.WHITE);
	    	button1.setBackgroundResource(R.drawable.sp_32001000_redbutton);
	    	
	    	TextView textView = new TextView(context_);
			textView.setLayoutParams(new LayoutParams(CGBUtils.getSystemScaledValue(40), LayoutParams.WRAP_CONTENT));
	    	
	    	button2 = new LPButton(context_);
	    	button2.setLayoutParams(new LayoutParams((CGBUtils.screenWidth_ - CGBUtils.getSystemScaledValue(60))/2, CGBUtils.getSystemScaledValue(45)));
	    	button2.setTextSize(16);
	    	button2.setText("取  消");
	    	button2.setTextColor(Color.WHITE);
	    	button2.setBackgroundResource(R.drawable.sp_32001000_redbutton);
			
	    	layout5.addView(button1);
	    	layout5.addView(textView);
	    	layout5.addView(button2);
	    	
	    	TextView textView06 = new TextView(context_);
			textView06.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, CGBUtils.getSystemScaledValue(20)));
			
			TextView textView6 = new TextView(context_);
			textView6.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			textView6.setTextSize(16);
			textView6.setTextColor(Color.GRAY);
			textView6.setText("温馨提示:");
			
			TextView textView7 = new TextView(context_);
			textView7.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			textView7.setTextSize(16);
			textView7.setTextColor(Color.GRAY);
			// The tip text depends on the same two AID constants as getCardData. Any other AID
			// leaves pointText_ as it was.
			if(AID.equals("A0000003330101020003060000000201")){
				pointText_ = "        圈存即充值，将信用卡账户中的资金或额度划入电子现金账户。"
						+ "单笔圈存金额不超过RMB1000元，单日累计圈存金额不超过RMB3000元。";
			}else if(AID.equals("A0000003330101010003060000000101")){
				pointText_ = "        圈存即充值，将理财通卡账户中的资金划入手机理财通卡中的电子现金账户。"
						+ "单笔圈存金额不超过RMB1000元，单日累计圈存金额不超过RMB3000元。";
			}
			textView7.setText(pointText_);
			
			layout.addView(lpTextView1);
			layout.addView(lpTextView2);
			layout.addView(textView03);
			layout.addView(textView3);
			layout.addView(editText2);
			layout.addView(textView04);
			layout.addView(textView4);
			layout.addView(lpPasswordView);
			layout.addView(textView05);
			layout.addView(layout5);
			layout.addView(textView06);
			layout.addView(textView6);
			layout.addView(textView7);
			sc.addView(layout);
			addView(sc);
			
			button1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Values are copied into statics here because the request steps read them on
					// worker threads.
					edtext1_ = LPComboxView.value_;
					edtext2_ = editText2.getText().toString();
					edtext3_ = lpPasswordView.attrValue_;
					
					boolean value = CGBUtils.isNum(edtext2_);
					// Checks in order: the amount must be numeric and above zero, must not exceed
					// card_max_amt, and the PIN must be exactly 6 chars. For example, "1200"
					// against a maximum of 876.55 gives the second message. Nothing starts until
					// read_card is true.
					if((!value) || ((Double.valueOf(edtext2_)) <= 0)){
						PromptDialog("圈存金额不能为空或圈存金额格式有误！", false);
					}else if((Double.valueOf(edtext2_)) > card_max_amt){
						PromptDialog("输入的圈存金额大于可圈存最大金额！", false);
					}else if(edtext2_ != "" && (edtext3_.equals("") || edtext3_.length() != 6)){
						PromptDialog("取款密码不能为空或取款密码格式有误！", false);
					}else if(read_card){
						//显示加载进度
						runOnUiThread(new Runnable(){

							@Override
							public void run() {
								progressDialog();
								// Starts the chain on a worker thread with getKEYData. The
								// progress dialog shown just before stays up until a later step
								// dismisses it.
								new Thread(new Runnable() {
						        	
						            @Override
						            public void run() {
						            	getKEYData();
						            }
						            
								}).start();
							}
				    	});
					}
				}
			});
			
			button2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only retries closing when an earlier close had failed.
					if(!close_SE){
						closeSE();
					}
					finish();
					myCashPaymentActivity = null;
				}
			});
		}
	}
	
	/**
	 * Builds the field 55 data for the first request from a card session. It runs GPO and GENERATE
	 * AC on the open channel and keeps the returned cryptogram parts in statics for getICDatatwo.
	 * It then assembles the fields as tag-length-value hex. If the card calls fail, the cryptogram
	 * fields stay empty but the string is still built.
	 */
	public String getICData(){
		String ic_start = "";
		String ic_end = "9F3303E0E9C89F34034203009F3501229F1E084E65776C616E64318408A0000003330101029F090200209F410400000228";
		resAC = "";
		resACID = "";
		appData = "";
		
		String random = CGBUtils.getRandomString(8);
		resATC = "";
		String resTVR = "0000000000";
		// A six-char date taken from chars 2 to 7 of the 8-char trans_date, so trans_date must be
		// set before this call.
		String tradeDate = trans_date.substring(2, 8);
		String tradeType = "01";
		String tradeMoney = amt_trans;
		String tradeCode = "0156";
		String appARO = "7C00";
		String countryCode = "0156";
		String otherMoney = "000000000000";
		String generateAC = "80";
		String tradeTime = trans_time;
		String merchantName = "C1AACDA853494D20202020202020202020202020";
		CGBUtils.printOutToConsole("商户名称的十六进制表示：" + merchantName);
		
		// Data fields are concatenated in this fixed order, and amt_trans must already be its
		// 12-char form.
		String generateAC_data = tradeMoney + otherMoney + countryCode + resTVR + tradeCode + tradeDate + tradeType + random + tradeTime + merchantName;
		CGBUtils.printOutToConsole("形成generateAc指令的数据域值：" + generateAC_data);
		Parameter<String> generateACResult;
		String gpopData = "";
		Parameter<String> parameter = new Parameter<>();
		Map<String, Object> env = new HashMap<>();
		env.put("appInstance", app);
		// Each PaymentICAction gets the application through env. transaction is given the select
		// reply from channel, while GPO and GENERATE AC go through the separate paymentICAction.
		try {
			icAction = new PaymentICAction(env);
			transaction = new PaymentTransaction(icAction);
		} catch (Exception e) {
			CGBUtils.printOutToConsole("IC卡异常，程序初始化失败！");
		}
		
		if(channel != null){
			transaction.setAidSelectBytes(channel);
			CGBUtils.printOutToConsole(">>>>>>>>channel不为空！！！！！");
		}
		try {
			paymentICAction = new PaymentICAction(env);
		} catch (Exception e) {
			CGBUtils.printOutToConsole("IC卡异常，程序初始化失败！");
		}
		
        if(paymentICAction != null && appId != null) {
			try {
				// The GPO input joins a fixed prefix, the 12-char amount and the currency code.
				gpopData = "830900" + amt_trans + tradeCode;
				paymentICAction.icGPOProcess(gpopData, 11);
				generateACResult = paymentICAction.generateAC(generateAC, generateAC_data);
				Set<String> set = generateACResult.keySet();
				String generateAC_value = "";
				// generateAC_value holds the value of whichever key the set gives last, so a
				// single-entry result is what this code expects.
				for (String s : set) {
					generateAC_value = generateACResult.get(s);
					CGBUtils.printOutToConsole("下发generateAC指令返回结果:" + generateAC_value);
				}
				if(!generateAC_value.equals("")){
					CGBUtils.printOutToConsole("需要的下发generateAC指令返回结果:" + generateAC_value);
					try{
						// Fixed offsets split the reply: chars 4 to 5 give resACID, 6 to 9 give
						// the ATC, 10 to 25 give the 16-char AC and 26 to 63 give appData. A reply
						// shorter than 64 chars throws, and the fields already set are kept.
						resACID = generateAC_value.substring(4, 6);
						resATC = generateAC_value.substring(6, 10);
						resAC = generateAC_value.substring(10, 26);
						appData = generateAC_value.substring(26, 64);
					}catch(Exception e){
						CGBUtils.printOutToConsole("截取下发generateAC指令返回结果有误！！！");
					}
				}
			} catch (ActionException e) {
				e.printStackTrace();
				CGBUtils.printOutToConsole("读卡失败！！！！！！！");
			}
		}
        
        // Each element is a tag, then a one-byte length in hex, then the value. For example,
        // "9F2608" is followed by resAC's 16 hex chars, which is 8 bytes.
        ic_start = ic_start + "9F2608" + resAC + "9F2701" + resACID + "9F1013" + appData + "9F3704" + random + "9F3602" + resATC + "9505" + resTVR + "9A03" + tradeDate + "9C01" + tradeType + 
        		"9F0206" + tradeMoney + "5F2A02" + tradeCode + "8202" + appARO + "9F1A02" + countryCode + "9F0306" + otherMoney;
        
        CGBUtils.printOutToConsole(ic_start);
		// The result is also stored in the static ic_f055 as well as returned.
		ic_f055 = ic_start + ic_end;
        return ic_f055;
	}
	
	//组装圈存结果通知使用的IC卡信息域
	public String getICDatatwo(){
		// Builds the shorter field 55 for the result notice from fixed tag-length-value parts, a
		// fresh random and the cryptogram parts that getICData saved. It sets ic_f055 and returns
		// it, and requestResultData uses the field.
		String terminal_performance = "9F3303E0E9C8";
		String terminal_result = "95050000000000";
		String random = "9F3704" + CGBUtils.getRandomString(8);
		String port_number = "9F1E084E65776C616E6431";
		String appARO = "82027C00";
		String DF31 = "DF31052000000000";
		String countryCode = "9F1A020156";
		String tradeDate = "9A03" + trans_date.substring(2, 8);
		
		// appData, resAC and resATC must come from the first round's getICData. If that round
		// failed they are empty, and the tags are written with no value.
		ic_f055 = terminal_performance + terminal_result + random + port_number + "9F1013" + appData + "9F2608" + 
				resAC + "9F3602" + resATC + appARO + DF31 + countryCode + tradeDate;
		return ic_f055;
	}
	
	/**
	 * Sends the issuer data from the first reply to the card as two APDUs on the open channel. The
	 * second reply becomes scriptReplyHex, and requestResultData treats an empty value as a failed
	 * write.
	 */
	public void writeCard(){
		CGBUtils.printOutToConsole("接收到的写卡脚本指令：" + ic_f055 + "***");
		// Space padding from the fixed-width reply field is removed before the length check.
		if(ic_f055.contains(" ")){
			ic_f055 = ic_f055.replace(" ", "");
		}
		CGBUtils.printOutToConsole("去空格后的写卡脚本指令：" + ic_f055 + "###");
		String arpc = "";
		String write = "";
		
		// Only a 64-char field is used. Chars 2 to 23 (22 hex) follow the fixed "00820000" header
		// as the first command, and chars 32 to 63 (32 hex) are sent as the second command. Any
		// other length leaves both commands empty.
		if(!ic_f055.equals("") && ic_f055.length() == 64){
			arpc = "00820000" + ic_f055.subSequence(2, 24);
			write = ic_f055.substring(32, 64);
		}
		CGBUtils.printOutToConsole("arpc======" + arpc);
		CGBUtils.printOutToConsole("write======" + write);
		
		byte[] command1 = CGBUtils.HexString2Bytes(arpc);
		byte[] command2 = CGBUtils.HexString2Bytes(write);
		// The first command must run before the script. If either call throws, scriptReplyHex
		// stays empty and the load is reported as failed.
		try {
			byte[] arpcReply = seManager.transceiveAPDU(command1);
			String arpcc = CGBUtils.bytesToHexString(arpcReply);
			CGBUtils.printOutToConsole(">>>>>>>>>>>>arpcc==" + arpcc);
			scriptReply = seManager.transceiveAPDU(command2);
			scriptReplyHex = CGBUtils.bytesToHexString(scriptReply);
			CGBUtils.printOutToConsole("写卡结果：" + scriptReplyHex);
		} catch (Exception e) {
			e.printStackTrace();
			CGBUtils.printOutToConsole("圈存写卡失败！！");
		}
	}
}
