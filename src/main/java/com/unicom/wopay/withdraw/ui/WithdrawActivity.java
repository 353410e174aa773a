/*
 * Lets the user withdraw wallet balance to a bound bank card. Each onResume sends a request whose
 * results list the cards and end with a balance entry. That fills the card selector, preselects
 * the default card and shows the balance and remaining monthly count. When the amount field loses
 * focus, a fee request updates the fee and the remaining count. Submit checks the page, then
 * chains a cipher-key request into the withdrawal request, and the outcome opens a success or fail
 * screen. The callbacks share the card, amount, fee, balance and count fields, one loading dialog
 * and one error-tip view.
 */
package com.unicom.wopay.withdraw.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.account.bean.UserInfoBean;
import com.unicom.wopay.base.BaseActivity;
import com.unicom.wopay.base.dialog.LoadingDialog;
import com.unicom.wopay.base.dialog.MyAlertDialogWhite;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.me.bean.BankLogo;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.ContinuationClickUtils;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.Tools;
import com.unicom.wopay.utils.broadcast.MyBroadcast;
import com.unicom.wopay.utils.diy.MyEditText;
import com.unicom.wopay.utils.diy.MyStrengEditText;
import com.unicom.wopay.utils.diy.MyToastHelper;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;
import com.unicom.wopay.wallet.view.WalletMainActivity;
import com.unicom.wopay.withdraw.adapter.BankItem;
import com.unicom.wopay.withdraw.adapter.BankSelectAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class WithdrawActivity extends BaseActivity{
	
	private static final String	TAG = WithdrawActivity.class.getSimpleName();
	
	private MySharedPreferences prefs;
	
	private Button backBtn;//返回按钮
	
	private TextView bankCardManagerEdt;//银行卡管理
	
	private Button bankNameBtn;//选择银行
	
	private TextView availableBalanceEdt;//可用余额
	
	private TextView yuanEdt;//元
	
	private MyEditText cashAmountEdt;//提现金额
	
	private MyStrengEditText payPasswordEdt;//支付密码
	
	private TextView feesEdt;//手续费
	
	private TextView enableWithdrawTimeEdt;//当月可提现次数
	
	private TextView errorTipsTV;//错误提醒
	
	private Button submitBtn;//提交按钮
	
	private String bankName;
	
	/**
	 * Bank number of the chosen card, sent with the withdrawal request.
	 */
	private String bankNubmer;
	
	private String bankLogo;
	
	/**
	 * Full card number of the chosen card. It is null until the first list response arrives and ""
	 * when no card is chosen, and the submit-enabling checks treat both as no card.
	 */
	private String cardNo;
	
	private double cashAmount;//提现金额
	
	private String payPassword;//支付密码
	
	private String cipherKey;//密码控件密钥
	
	private double balance;//可用余额
	
	/**
	 * Starts at -1 to mean no fee reply yet. The balance checks only apply once a reply has set it
	 * to exactly 0.
	 */
	private double fees = -1;//手续费
	
	/**
	 * Stays 0 until initBalace or a fee reply sets it, and isPageChecked blocks submission while
	 * it is 0.
	 */
	private int enableWithdrawTime;//当月可提现次数
	
	private double enableWithdrawAmout = -1;//可提现金额
	
	private ArrayList<BankItem> bankList;//我的银行卡列表
	
	/**
	 * -1 means no card is ticked in the selection dialog.
	 */
	private int selectIndex = -1;//我的银行卡选中下标
	
	/**
	 * Latest server or validation message, shown as a tip and also handed to the fail screen by
	 * go.
	 */
	private String errorMsg = "";//错误提醒
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_withdraw);
		super.onCreate(savedInstanceState);
		prefs = new MySharedPreferences(this);
		backBtn = (Button)findViewById(R.id.wopay_withdraw_backBtn);
		bankCardManagerEdt = (TextView)findViewById(R.id.wopay_withdraw_bankCardManagerEdt);
		bankNameBtn = (Button)findViewById(R.id.wopay_withdraw_bankNameBtn);
		// Stays disabled until initBankList sees at least one card entry besides the trailing
		// balance entry.
		bankNameBtn.setEnabled(false);
		availableBalanceEdt = (TextView)findViewById(R.id.wopay_withdraw_availableBalanceEdt);
		yuanEdt = (TextView)findViewById(R.id.wopay_withdraw_yuanEdt);
		cashAmountEdt = (MyEditText)findViewById(R.id.wopay_withdraw_cashAmountEdt);
		cashAmountEdt.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		
		MyStrengEditText.setLicense(this.getString(R.string.wopay_keybox_license_nfc));
		payPasswordEdt = (MyStrengEditText)findViewById(R.id.wopay_withdraw_payPasswordEdt);
		// Allowed characters for the pay password. isPageChecked enforces this pattern through
		// checkMatch.
		payPasswordEdt.setMatchRegex("^[A-Za-z0-9`~!@#$%^]+$");
		payPasswordEdt.setEncrypt(true);
		payPasswordEdt.setButtonPress(true);
		// The 24 limit matches the upper bound isPageChecked applies to getOutput3.
		payPasswordEdt.setMaxLength(24);
		payPasswordEdt.initPassGuardKeyBoard();
		feesEdt = (TextView)findViewById(R.id.wopay_withdraw_feesEdt);
		enableWithdrawTimeEdt = (TextView)findViewById(R.id.wopay_withdraw_cashNumEdt);
		errorTipsTV = (TextView)findViewById(R.id.wopay_withdraw_errorTipsTV);
		submitBtn = (Button)findViewById(R.id.wopay_withdraw_submitBtn);

		backBtn.setOnClickListener(this);
		bankCardManagerEdt.setOnClickListener(this);
		bankNameBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		// Starts disabled. textWatcher and setSelectBank enable it only once a card, an amount and
		// a password are all present.
		submitBtn.setEnabled(false);
		cashAmountEdt.addTextChangedListener(textWatcher);
		payPasswordEdt.addTextChangedListener(textWatcher);
		cashAmountEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Validates the amount only when focus leaves the field, then asks for the fee.
				// "0.00" is caught here because it parses to 0 and is longer than one character. A
				// lone "0" has length 1, so it passes on to queryWithdrawFees, and isPageChecked
				// rejects it later.
				if(!hasFocus){
					String txtCashAmount = cashAmountEdt.getText().toString().trim();
					if(txtCashAmount.length()==0)
					{
						setErrorTips(getString(R.string.wopay_withdraw_inputAmount));
						return;
					}
					cashAmount = Double.valueOf(txtCashAmount);
					if(cashAmount==0&&txtCashAmount.length()>1)
					{
						setErrorTips(getString(R.string.wopay_withdraw_inputAmount));
						return;
					}
					//查询手续费
					cashAmount = Double.valueOf(txtCashAmount);
					setErrorTips("");
					errorMsg = "";
					queryWithdrawFees();
				}
			}
		});
		
		// Clearing both fields fires textWatcher, which hides the tip and keeps submit disabled.
		cashAmountEdt.setText("");
		
		payPasswordEdt.setText("");
	}
	
	/**
	 * @Title: onClick
	 * @Description: 点击事件响应
	 * @param v
	 * @return: void
	 */
	@Override
	public void onClick(View v) {
		// Drops a click that follows the previous one too quickly, before any tip or keyboard
		// change.
		if(ContinuationClickUtils.isFastDoubleClick())//防连续点击
			return;
		
		setErrorTips("");
		
		// Hides the secure keyboard so no pop-up covers the dialog or the next screen.
		AndroidTools.keyBoxGone(this, v);
		
		if(v.getId()==R.id.wopay_withdraw_backBtn)//返回按钮
		{
			goBack();
		}
		if(v.getId()==R.id.wopay_withdraw_bankCardManagerEdt)//银行卡管理
		{
			// Reuses the incoming intent, so its extras carry over to the card list screen.
			Intent intent = getIntent();
			intent.setClass(this, WithdrawMyListActivity.class);
			startActivity(intent);
		}
		if(v.getId()==R.id.wopay_withdraw_bankNameBtn)//选择银行
		{
			showBankSelectDialog();
		}
		
		if(v.getId()==R.id.wopay_withdraw_submitBtn)//提交
		{
			// Validation runs first. Then requestCipherKey starts the chain whose success runs
			// submitWithdraw.
			if(isPageChecked()){
				if(AndroidTools.isNetworkConnected(this)){
					requestCipherKey();
				}else{
					showToast(getString(R.string.wopay_comm_network_not_connected));
				}
			}
		}	
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		// Only back is consumed; it runs goBack instead of the default finish. Other keys keep
		// their default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 返回
	 */
	private void goBack(){
		// Where the screen returns to depends on MyApplication.withdrawParent.
		if(MyApplication.withdrawParent.equals(WalletMainActivity.class.getName())){
			try {
				// The target class is looked up by name. If it is absent, only a stack trace is
				// printed and this screen stays open.
				Class<?> className = Class.forName("cn.sysavex.wallet.login.MainActivity");
				if (className!=null) {
					Intent loginIntent = new Intent(this, className);
					// CLEAR_TOP with SINGLE_TOP brings an existing instance forward and drops the
					// activities above it. This branch itself does not call finish.
					loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(loginIntent);
					MyBroadcast.sendMainSelectBroadcast(this,0);
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}else{
			Intent intent = getIntent();
			// A parent recorded as empty or null gets no relaunch, and this screen simply
			// finishes.
			if(MyApplication.withdrawParent!=null && !"".equals(MyApplication.withdrawParent))
			{
				intent.setClassName(this, MyApplication.withdrawParent);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
			finish();
		}
	}
	
	/**
	 * 提现成功 失败
	 * @param flag  0 失败 其余成功
	 */
	private void go(String flag){
		Intent intent = getIntent();
		Bundle bundle = new Bundle();
		// Any flag other than "0" counts as success. The success screen gets cashAmount through
		// String.valueOf, so 100 arrives as "100.0". Both screens get the incoming intent's extras
		// plus a "bundle" extra, and this activity is not finished.
		if("0".equals(flag)){
			bundle.putString("errorMsg", errorMsg);
			intent.putExtra("bundle", bundle);
			intent.setClass(this, WithdrawFailActivity.class);
		}else{
			bundle.putString("cashAmount", String.valueOf(cashAmount));
			intent.putExtra("bundle", bundle);
			intent.setClass(this, WithdrawSuccessActivity.class);
		}
		startActivity(intent);
	}
	
	/**
	 * @Title: isPageChecked
	 * @Description: 判断是否满足提交条件
	 * @return
	 * @return: boolean
	 */
	private boolean isPageChecked(){
		// Checks run in a fixed order. The first failure shows its tip and returns false, so only
		// one message appears at a time.
		boolean flag = false;
		
		if(cardNo==null)
		{
			setErrorTips(getString(R.string.wopay_withdraw_inputBankCard));
			return flag;
		}
		
		String txtCashAmount = cashAmountEdt.getText().toString().trim();
		if(txtCashAmount.length()==0)
		{
			setErrorTips(getString(R.string.wopay_withdraw_inputAmount));
		}
		cashAmount = Double.valueOf(txtCashAmount);
		if(cashAmount==0)
		{
			setErrorTips(getString(R.string.wopay_withdraw_inputAmount));
			return flag;
		}
		//手续费为0时，
		if(fees==0&&cashAmount>balance)
		{
			setErrorTips(getString(R.string.wopay_withdraw_inputBalanceNotEnough));
			return flag;
		}
		if(enableWithdrawTime==0)
		{
			setErrorTips(getString(R.string.wopay_withdraw_inputTimeIs0));
			return flag;
		}
		// getOutput3 is compared with 0 and then with the 6 to 24 range.
		if(payPasswordEdt.getOutput3()==0)
		{
			setErrorTips(getString(R.string.wopay_withdraw_inputPayPassword));
			return flag;
		}
		if(payPasswordEdt.getOutput3()<6|| payPasswordEdt.getOutput3()>24)
		{
			setErrorTips(getString(R.string.wopay_withdraw_inputErrorPayPassword));
			return flag;
		}
		if(!payPasswordEdt.checkMatch()){
			setErrorTips(getString(R.string.wopay_comm_password_input_punctuation_errror));
			return flag;
		}
		flag = true;
		return flag;
	}
	
	/**
	 * @Title: showBankSelectDialog
	 * @Description: 选择银行卡对话框
	 * @return: void
	 */
	private void showBankSelectDialog(){
		
		if (bankList.size() == 0) {
			showToast("无绑定银行卡");
			return;
		}

		View view = LayoutInflater.from(this).inflate(R.layout.wopay_withdraw_bank_select, null);
		ListView listView = (ListView) view.findViewById(R.id.wopay_withdraw_bank_select_listView);
		
		// Reset on every opening so a pick from an earlier dialog does not carry over.
		selectIndex = -1;
		BankSelectAdapter adapter = new BankSelectAdapter(this,bankList,selectIndex){
			@Override
			public void addListener(View convertView) {
				CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.wopay_withdraw_bank_select_item_check);
				checkBox.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						CheckBox checkBox  = (CheckBox)v;
						
						// Unticking clears the pick. Ticking reads the row position that the
						// adapter stored as a String tag. Ticking a second box replaces the
						// earlier index.
						selectIndex = -1;
						if(checkBox.isChecked()){
							String position = (String)checkBox.getTag();
							selectIndex = Integer.valueOf(position);
						}
					}
				});
				
			}
		};
		
		listView.setAdapter(adapter);


		MyAlertDialogWhite.Builder alertBuilder = new MyAlertDialogWhite.Builder(this);
		alertBuilder.setContentView(view);
		alertBuilder.setTitle(R.string.wopay_withdraw_bank_select_title);
		alertBuilder.setMessage(null);
		// The positive slot carries the cancel label and only dismisses. The negative slot holds
		// the confirm action.
		alertBuilder.setPositiveButton(R.string.wopay_comm_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		alertBuilder.setNegativeButton(R.string.wopay_comm_confirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog stays open until a card is ticked.
				if(selectIndex==-1)
				{
					showToast("请选择银行");
				}else{
					
					setSelectBank();
					
					dialog.dismiss();
				}
			}
		});
		alertBuilder.create().show();
	}
	
	/**
	 * 设置选中银行卡显示内容
	 */
	private void setSelectBank(){
		// Copies the chosen item into the fields that submitWithdraw sends.
		BankItem bankItem = bankList.get(selectIndex);
		Drawable bankLogo = bankItem.getBankLogo();
		bankName = bankItem.getBankName();
		bankNubmer = bankItem.getBankNumber();
		cardNo = bankItem.getCardNo();
		
		if(bankLogo!=null)
		{
			// Draws the logo 20 pixels smaller in each dimension, so a 60x60 logo becomes 40x40.
			bankLogo.setBounds(0, 0, bankLogo.getMinimumWidth()-20, bankLogo.getMinimumHeight()-20);  
			Drawable rightDrawable = getResources().getDrawable(R.drawable.wopay_arrow_black_right);
			rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
			bankNameBtn.setCompoundDrawables(bankLogo, null, rightDrawable,null);
		}
		
		//银行卡号显示 后四位
		String cardNo4 = cardNo.substring(cardNo.length()-4, cardNo.length());
		// Shows only the last four digits. For card ...1234 the text is "  <bank>  *** 1234".
		bankNameBtn.setText("  "+bankName+"  *** "+cardNo4);
		// Repeats the textWatcher rule, because picking a card changes cardNo without any text
		// change.
		if(cardNo==null||"".equals(cardNo)||"".equals(cashAmountEdt.getText().toString())||payPasswordEdt.getOutput3()==0)
		{
			submitBtn.setEnabled(false);
		}else{
			submitBtn.setEnabled(true);
		}
	}
	
	/**
	 * @Title: queryBankListAndBalance
	 * @return: void
	 */
	private void queryBankListAndBalance(){
		yuanEdt.setText(getString(R.string.wopay_comm_yuan));
		
		// Without a network the request is skipped, so earlier balance and card values stay on
		// screen.
		if(!AndroidTools.isNetworkConnected(this)){
			showToast(getString(R.string.wopay_comm_network_not_connected));
			return;
		}
		
		String _201200 = TextUtils.isEmpty(prefs.getUserNumber())?"":prefs.getUserNumber();
		String _201201 = "2";
		String _201203 = prefs.getMobile();
		
		UserInfoBean user = prefs.getUserInfo();
		String _201102 = TextUtils.isEmpty(user.get_201102())?"":user.get_201102();
		
		showLoadingDialog();
		String _201202 = "7";
		String _307001 = "FfX3pl2SuPdFwBxQg6QAPA==";
		
		showLoadingDialog();
		String xml_url = RequestUrlBuild.getUrl_TX01(this);
		String xml_word = RequestXmlBuild.getXML_TX01(this,_201200,_201201,_201203
				,_201102,_201202, _307001);

		XMLHttpClient req = new XMLHttpClient(this,Request.Method.POST,xml_url,xml_word,
				new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {
					
						closeLoadingDialog();
						
						// This reply uses analyzeXml2, while the other requests here use
						// analyzeXml.
						ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml2(response);
						if(bean==null){
							showToast(WithdrawActivity.this.getString(R.string.wopay_comm_server_not_responding));
						}else if(!bean.getResultcode().equals("0")){
							errorMsg = getString(R.string.wopay_comm_server_request_error);
							if(!TextUtils.isEmpty(bean.getReason())){
								errorMsg = bean.getReason();
							}
							showToast(errorMsg);
						}
						else{
							
							//如果是空，代表没有绑定银行卡
							if(bean.getResults()==null||bean.getResults().size()==0)
							{
								// No results means no bound card. The selection is cleared, and
								// the empty list makes the select dialog show its toast.
								bankList = new ArrayList<BankItem>();
								cardNo = "";
								bankName = "";
								bankNubmer = "";
								
								bankNameBtn.setText("");
								bankNameBtn.setCompoundDrawables(null,null,null,null);
								
							}else{
								initBankList(bean.getResults());
								// The last result entry carries balance and count. The entries
								// before it are cards.
								initBalace(bean.getResults().get(bean.getResults().size()-1));
							}
							
						}
						
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						closeLoadingDialog();
						// The Volley error message is the key into HttpState's map. An unknown key
						// falls back to the generic request-error text.
						String key = VolleyErrorHelper.getMessage(error);
						String httpErrorM = HttpState.getHttpStateMap().get(key);
						showToast(TextUtils.isEmpty(httpErrorM) ? getString(R.string.wopay_comm_server_request_error) : httpErrorM);
					}
				});
		// Tagging requests with TAG groups every request from this screen in the application
		// queue.
		MyApplication.getInstance().addToRequestQueue(req, TAG);
		
	}
	
	/**
	 * @Title: initBankList
	 * @param bankListDatas
	 * @return: void
	 */
	private void initBankList(List<HashMap<String, String>> bankListDatas){
		//初始化银行列表
		bankList = new ArrayList<BankItem>();
		
		// Clears the old selection first. If no item is marked default, the button stays blank and
		// submit stays disabled.
		cardNo = "";
		bankName = "";
		bankNubmer = "";

		
		bankNameBtn.setText("");
		bankNameBtn.setCompoundDrawables(null,null,null,null);
		
		//最后一项为余额信息
		for(int i=0;i<bankListDatas.size()-1;i++)
		{
			HashMap<String,String> data = bankListDatas.get(i);
			BankItem item = new BankItem();
			item.setBankNumber(data.get("201101"));//银行编号
			item.setBankName(data.get("201102"));//银行名称
			item.setCardNo(data.get("201103"));//卡号
			item.setBankEnglishName(data.get("201104"));//银行英文名
			item.setDefaultCard(data.get("201105"));//1默认卡 0 ，非
			item.setProvinceCode(data.get("201107"));//省
			item.setCityCode(data.get("201108"));//城市
			item.setBankLogo(BankLogo.getDrawableBankLogo(getResources(), item.getBankEnglishName()));//银行logo
			bankList.add(item);
			
			//选中默认卡
			if("1".equals(item.getDefaultCard()))
			{
				Drawable dBankLogo = item.getBankLogo();
				dBankLogo.setBounds(0, 0, dBankLogo.getMinimumWidth()-20, dBankLogo.getMinimumHeight()-20);
				// Inside this loop there is always at least one card besides the balance entry, so
				// the arrow branch is the one taken.
				if(bankListDatas.size()>1)//显示向右的箭头
				{
					Drawable rightDrawable = getResources().getDrawable(R.drawable.wopay_arrow_black_right);
					rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
					bankNameBtn.setCompoundDrawables(dBankLogo, null, rightDrawable,null);
				}
				else
				{
					bankNameBtn.setCompoundDrawables(dBankLogo, null,null,null);
				}
				cardNo = item.getCardNo();
				String cardNo4 = cardNo.substring(cardNo.length()-4, cardNo.length());
				bankName = item.getBankName();
				bankNameBtn.setText("  "+bankName+"  *** "+cardNo4);
				bankNubmer = item.getBankNumber();
			}
		}
		if(bankListDatas.size()>1)
			bankNameBtn.setEnabled(true);
	}
	
	/**
	 * @Title: initBalace
	 * @param data
	 * @return: void
	 */
	private void initBalace(HashMap<String,String> data){

		if(data==null||"".equals(data))
			return;
		
		String txtBalance ="";
		if(data.containsKey("202101"))
			txtBalance = data.get("202101");
		// A missing or empty value keeps the previous balance. The label still shows the raw text,
		// which may be empty.
		if(txtBalance!=null&&!"".equals(txtBalance))
		balance = Double.valueOf(txtBalance);
		
		String txtTime ="";
		if(data.containsKey("202102"))
			txtTime = data.get("202102");
		if(txtTime!=null&&!"".equals(txtTime))
			enableWithdrawTime = Integer.valueOf(txtTime);
		
		yuanEdt.setText(getString(R.string.wopay_comm_yuan));
		availableBalanceEdt.setText(txtBalance);
		//显示
		if(enableWithdrawTime==0)
		{
			enableWithdrawTimeEdt.setText("超过每月体现限制笔数["+5+"]笔");
		}else{
			enableWithdrawTimeEdt.setText(" "+String.valueOf(enableWithdrawTime)+" "
					+getString(R.string.wopay_comm_times));
		}
		String displayFees = "0.00"+getString(R.string.wopay_comm_yuan);
		feesEdt.setText("\u3000"+displayFees);
		
	}
	
	/**
	 * @Title: queryWithdrawFees
	 * @return: void
	 */
	private void queryWithdrawFees(){
		
		if(!AndroidTools.isNetworkConnected(this)){
			showToast(getString(R.string.wopay_comm_network_not_connected));
			return;
		}
		
		setErrorTips("");
		
		// The amount is sent through String.valueOf, so 12.5 goes out as "12.5".
		String _201200 = prefs.getUserNumber();
		String _201201 = "1";
		
		showLoadingDialog();
		String xml_url = RequestUrlBuild.getUrl_TX05(this);
		String xml_word = RequestXmlBuild.getXML_TX05(this,_201200,_201201
				, String.valueOf(cashAmount));

		XMLHttpClient req = new XMLHttpClient(this,Request.Method.POST,xml_url,xml_word,
				new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {

						closeLoadingDialog();

						ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
						if(bean==null){
							showToast(WithdrawActivity.this.getString(R.string.wopay_comm_server_not_responding));
						}else if(!bean.getResultcode().equals("0")){
							errorMsg = getString(R.string.wopay_comm_server_request_error);
							if(!TextUtils.isEmpty(bean.getReason())){
								errorMsg = bean.getReason();
							}
							setErrorTips(errorMsg);
						}
						else{
							// Any reason other than "ok" appears as a tip, but the fee results are
							// still applied.
							if(!"ok".equals(bean.getReason())){
								setErrorTips(bean.getReason());
							}
							if(bean.getResults()==null||bean.getResults().size()==0){
								showToast(WithdrawActivity.this.getString(R.string.wopay_comm_server_not_data));
								return;
							}
							//处理返回值
							String textFees = bean.getResults().get(0).get("201101");
							String txtEnableCashAmout = bean.getResults().get(0).get("201102");
							String textEnableWithdrawTime = bean.getResults().get(0).get("201103");
							setCashAmount(textFees, txtEnableCashAmout, textEnableWithdrawTime);
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						closeLoadingDialog();
						String key = VolleyErrorHelper.getMessage(error);
						String httpErrorM = HttpState.getHttpStateMap().get(key);
						
						showToast(TextUtils.isEmpty(httpErrorM) ? getString(R.string.wopay_comm_server_request_error) : httpErrorM);
					}
				});
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}
	
	/**
	 * 设置手续费及剩余次数
	 * @param textFees
	 * @param txtEnableCashAmout
	 * @param textEnableWithdrawTime
	 */
	private void setCashAmount(String textFees,String txtEnableCashAmout,String textEnableWithdrawTime){
		// All three values must be numeric strings. The fee, limit and count fields then hold the
		// latest server values.
		fees = Double.valueOf(textFees);
		enableWithdrawAmout = Double.valueOf(txtEnableCashAmout);
		enableWithdrawTime = Integer.valueOf(textEnableWithdrawTime);
		
		enableWithdrawTimeEdt.setText(" "+textEnableWithdrawTime+" "
				+getString(R.string.wopay_comm_times));
		String displayFees = Tools.getDecimal2Bit(Double.valueOf(textFees))+
				getString(R.string.wopay_comm_yuan);
		feesEdt.setText("\u3000"+displayFees);
		
		// Same rule as in isPageChecked. Running it here shows the tip as soon as a zero fee
		// arrives, instead of waiting for submit.
		if(fees==0&&cashAmount>balance)
		{
			setErrorTips(getString(R.string.wopay_withdraw_inputBalanceNotEnough));
		}
	}
	
	/**
	 * 提交提现申请
	 */
	private void submitWithdraw(){
		String _201200 = prefs.getUserNumber();
		String _201202 = prefs.getMobile();
		
		UserInfoBean userInfoBean = prefs.getUserInfo();
		String _201102 = userInfoBean.get_201102();
		
		String _201201 = "1";
		
		String _201107 = "";//省
		String _201108 = "";//市
		
		showLoadingDialog();
		// The key from requestCipherKey must be set before getOutput4 produces the password value.
		// That is why this method only runs from that request's success callback.
		payPasswordEdt.setCipherKey(cipherKey);
		payPassword = payPasswordEdt.getOutput4();
		
		String xml_url = RequestUrlBuild.getUrl_TX04(this);
		String xml_word = RequestXmlBuild.getXML_TX04(this,_201200,_201202,_201201
				,_201102,bankNubmer,bankName,cardNo, String.valueOf(cashAmount),payPassword
				,_201107,_201108);

		XMLHttpClient req = new XMLHttpClient(this,Request.Method.POST,xml_url,xml_word,
				new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {

						closeLoadingDialog();

						ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
						if(bean==null){
							showToast(WithdrawActivity.this.getString(R.string.wopay_comm_server_not_responding));
						}else if(!bean.getResultcode().equals("0")){
							errorMsg = getString(R.string.wopay_comm_server_request_error);
							if(!TextUtils.isEmpty(bean.getReason())){
								errorMsg = bean.getReason();
							}
							// A resultpage of "0" keeps the user on this screen with the tip. Any
							// other value opens the fail screen with errorMsg.
							if("0".equals(bean.getResultpage()))
							{
								setErrorTips(errorMsg);
							}else{
								go("0");
							}
						}
						else{
							
							go("1");
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						closeLoadingDialog();
						String key = VolleyErrorHelper.getMessage(error);
						String httpErrorM = HttpState.getHttpStateMap().get(key);
						showToast(TextUtils.isEmpty(httpErrorM) ? getString(R.string.wopay_comm_server_request_error) : httpErrorM);
					}
				});
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}
	
	/**
	 * 申请加密key
	 */
	private void requestCipherKey(){
		// First step of submission. A fresh key is fetched for every attempt, and a missing key
		// field leaves cipherKey as an empty string.
		showLoadingDialog();
		String xml_url = RequestUrlBuild.getUrl_MM10(this);
		String mobile = prefs.getMobile();
		String xml_word = RequestXmlBuild.getXML_MM10(this,"5",mobile);

		XMLHttpClient req = new XMLHttpClient(this,Request.Method.POST,xml_url,xml_word,
				new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {

						closeLoadingDialog();

						ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
						if(bean==null){
							showToast(WithdrawActivity.this.getString(R.string.wopay_comm_server_not_responding));
						}else if(!bean.getResultcode().equals("0")){
							errorMsg = getString(R.string.wopay_comm_server_request_error);
							if(!TextUtils.isEmpty(bean.getReason())){
								errorMsg = bean.getReason();
							}
							setErrorTips(errorMsg);
						}
						else{
							// With no result rows the withdrawal is not sent. The user sees both a
							// toast and a tip.
							if(bean.getResults()==null||bean.getResults().size()==0)
							{
								showToast(WithdrawActivity.this.getString(R.string.wopay_comm_server_not_data));
								
								errorMsg = getString(R.string.wopay_comm_server_not_data);
								setErrorTips(errorMsg);
								return;
							}
							
							HashMap<String,String> map = bean.getResults().get(0);
							// The key is stored in a field rather than passed along, because
							// submitWithdraw reads it from there.
							cipherKey = map.containsKey("201101")? map.get("201101"):"";
							
							submitWithdraw();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						closeLoadingDialog();
						String key = VolleyErrorHelper.getMessage(error);
						String httpErrorM = HttpState.getHttpStateMap().get(key);
						showToast(TextUtils.isEmpty(httpErrorM) ? getString(R.string.wopay_comm_server_request_error) : httpErrorM);
					}
				});
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}
	
	/**
	 * @Title: setErrorTips
	 * @param tips
	 * @return: void
	 */
	private void setErrorTips(String tips){
		errorTipsTV.setText(tips);	
		// An empty or null tip hides the view, so clearing a message also frees its space in the
		// layout.
		if(TextUtils.isEmpty(tips))
		{
			errorTipsTV.setVisibility(View.GONE);
		}else{
			errorTipsTV.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * One watcher serves both the amount and the password fields, so editing either one recomputes
	 * the submit state.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			setErrorTips("");
			// Submit needs a non-empty card number, a non-empty amount and a non-zero password
			// length.
			if(cardNo==null||"".equals(cardNo)||"".equals(cashAmountEdt.getText().toString())||payPasswordEdt.getOutput3()==0)
			{
				submitBtn.setEnabled(false);
			}else{
				submitBtn.setEnabled(true);
			}
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			String txtCashAmount = cashAmountEdt.getText().toString();
			//超过两位小数时删除最后输入的字符
			if(Tools.getOverDecimal2(txtCashAmount)!=0)
			{
				s.delete(s.length()-1, s.length());
			}
		}};
		/**
		 * One dialog is created lazily and reused. The cipher-key and withdrawal requests each
		 * close it and show it again in turn.
		 */
		LoadingDialog loadDialog = null;
		/**
		 * @Title: showLoadingDialog
		 * @return: void
		 */
		private void showLoadingDialog(){
			if(loadDialog==null){
				loadDialog = new LoadingDialog(this);
				// The user can't dismiss it with back or an outside touch. Only
				// closeLoadingDialog, called from each response or error callback, removes it.
				loadDialog.setCancelable(false);
				loadDialog .setCanceledOnTouchOutside(false);
				loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				});
			}
			loadDialog.show();
		}
		
		private void closeLoadingDialog(){
			if(loadDialog!=null)
				loadDialog.dismiss();
		}
		
		/**
		 * @Title: showToast
		 * @param message
		 * @return: void
		 */
		private void showToast(String message){
			MyToastHelper.makeText(this, message, MyToastHelper.LENGTH_LONG).
					setAnimation(R.style.toast_anim).show();
		}
		

		@Override
		protected void onResume() {
			super.onResume();
			// Runs on every return to the screen, for example after the card manager, so the card
			// list and balance are refetched each time.
			queryBankListAndBalance();
		}
		
}
