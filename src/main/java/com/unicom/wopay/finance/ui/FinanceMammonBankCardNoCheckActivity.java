/*
 * Collects a bank card number, a real name and, when needed, an ID number, and keeps the next
 * button enabled only while the fields have plausible lengths. On click it validates the name and
 * ID locally, then posts the card number to look up the card's bank and type. If that succeeds, a
 * second request fetches the bank list, and the card's entry in it enriches the shared bank object
 * before the join screen is started for a result. The same list request, started from the
 * description view, opens a limits screen instead. A result coming back from the join screen is
 * forwarded to this screen's caller.
 */
package com.unicom.wopay.finance.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.account.bean.UserInfoBean;
import com.unicom.wopay.finance.bean.FinanceBankInfo;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.IdcardUtils;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.RegExpValidatorUtils;
import com.unicom.wopay.utils.Tools;
import com.unicom.wopay.utils.diy.MyEditText;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 *
 *绑卡页面
 */
public class FinanceMammonBankCardNoCheckActivity extends BaseExActivity {
	/**
	 * Used both as the log tag and as the tag under which both network requests are queued.
	 */
	private static final String TAG =
			FinanceMammonBankCardNoCheckActivity.class.getSimpleName();
    
	Button nextBtn;
    MyEditText cardNoEt;
    MyEditText identityNoEt;
    MyEditText realNameEt;

    /**
     * Filled from the first row of the card lookup, then updated from the matching bank-list
     * entry, then passed to the join screen under "bank".
     */
    FinanceBankInfo bank = new FinanceBankInfo();
    /**
     * Cleared and refilled by each bank-list response; the whole list goes out under "banks" to
     * whichever screen is opened next.
     */
    ArrayList<FinanceBankInfo> bankList = new ArrayList<FinanceBankInfo>();
    
    String realName;
    
    /**
     * Set by each loadBankList call and read only when its response arrives: true opens the limits
     * description screen, false continues to the join screen.
     */
    boolean isShowDesc = false;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_finance_mammon_bank_card_check);
		
		super.onCreate(savedInstanceState);
		
		// set the top bar
		initView(R.string.wopay_finance_mammon_title_auth);
		
		/**************************************************************
		 *---------------注册组件监听------------------
		 **************************************************************/
		
		cardNoEt = (MyEditText) findViewById(R.id.wopay_me_bankcard_check_cardNoEdt);
		// Only the card number watcher is attached here; the other two fields get txtWatcher in
		// the branches below, so all three feed enableNext.
		cardNoEt.setRule(3);
		cardNoEt.addTextChangedListener(txtWatcher);
		
		realNameEt = (MyEditText) findViewById(R.id.wopay_bankcard_join_realNameEdt);
		identityNoEt = (MyEditText) findViewById(R.id.wopay_bankcard_join_idNumberEdt);
		identityNoEt.setRule(2);
		 
		nextBtn = (Button) findViewById(R.id.wopay_finance_check_nextBtn);
		nextBtn.setOnClickListener(this);
		
		// An empty flag is handled exactly like the unverified value "3": both the name and the ID
		// number must be typed in.
		UserInfoBean userInfoBean=prefs.getUserInfo();
		String realNameFlag=userInfoBean.get_201107();
		if(TextUtils.isEmpty(realNameFlag))//为空时默认让用户填写
		{
			identityNoEt.addTextChangedListener(txtWatcher);
			realNameEt.addTextChangedListener(txtWatcher);
			realNameEt.addTextChangedListener(twRealName);
			realNameEt.requestFocus();
		}
		else
		{
			if("3".equals(realNameFlag))	//实名认证状态为未实名认证
			{
				identityNoEt.addTextChangedListener(txtWatcher);
				realNameEt.addTextChangedListener(txtWatcher);
				realNameEt.addTextChangedListener(twRealName);
				realNameEt.requestFocus();
			}
			else	//实名认证状态为已实名认证
			{
				// Verified users skip the ID field. Once it is GONE, isShown() is false and
				// enableNext stops checking its length.
				identityNoEt.setVisibility(View.GONE);
				realNameEt.setEnabled(false);
				// The stored name is shown read-only. The watchers are still attached, so setting
				// the text already runs enableNext.
				realNameEt.setText(userInfoBean.get_201102());
				realNameEt.addTextChangedListener(txtWatcher);
				realNameEt.addTextChangedListener(twRealName);
				
				//弹出键盘
				realNameEt.requestFocus();
				// This second request wins, so focus ends up in the card number field.
				cardNoEt.requestFocus();
				// onClick still validates the ID field's text even while it is hidden, so the
				// stored number is put into it here for those checks to pass.
				identityNoEt.setText(userInfoBean.get_201111());
			}
		}
	}

	/**
	 * Undoes any insertion that leaves the whole name failing Tools.isRealNameWord. onTextChanged
	 * records where the text went in and how long it was, and afterTextChanged deletes that range.
	 * For example, typing one character at index 2 of a two-character name gives start 2 and count
	 * 1. If the check rejects the result, delete(2, 3) restores the original name.
	 */
	private TextWatcher twRealName = new TextWatcher()
	{
		// Written by onTextChanged and read by afterTextChanged for the same edit.
		private int changeStart, changeCount;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			changeStart = start;
			changeCount = count;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String txtRealName = realNameEt.getText().toString();
			// changeCount > 0 limits the trimming to edits that inserted text, so deleting
			// characters is never undone even if the rest still fails the check.
			if(!Tools.isRealNameWord(txtRealName) && changeCount > 0)
			{
				// Drops the characters just inserted. Changing s here runs this watcher again,
				// with nothing inserted.
				s.delete(changeStart, changeStart + changeCount);
				return;
			}
		}
	};
	
	/**
	 * Attached to every input field, so any edit re-runs the enable check.
	 */
	public TextWatcher txtWatcher = new TextWatcher() {
		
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

			enableNext();
		}
	};
	
	/**
	 * Clears any error tip first, so a message from a failed click disappears on the next edit.
	 * The button is enabled when the card has at least 16 digits once spaces are removed, the name
	 * is non-empty and, if the ID field is visible, the ID has exactly 18 characters without
	 * spaces. For example, "6222 0000 1111 2222" counts as 16 and passes the card test.
	 */
	public void enableNext(){
		cleanErrorTips();
		if(identityNoEt.isShown())
		{
			if(cardNoEt.getText().toString().replace(" ", "").length() >=16 &&
					realNameEt.getText().toString().length() > 0 &&
					identityNoEt.getText().toString().replace(" ", "").length() == 18)
			{
				nextBtn.setEnabled(true);
			}else
			{
				nextBtn.setEnabled(false);
			}
		}
		else
		{
			if(cardNoEt.getText().toString().replace(" ", "").length() >=16 &&
					realNameEt.getText().toString().length() > 0)
			{
				nextBtn.setEnabled(true);
			}else
			{
				nextBtn.setEnabled(false);
			}
		}
	}
	
	/**
	 * The request code is not checked. A result from the join screen is handled here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		if (resultCode == Activity.RESULT_OK) {
			if (data != null) {
				// Passes the child's bank on to this screen's caller, reusing the intent that
				// started this screen.
				FinanceBankInfo bank =
						(FinanceBankInfo) data.getSerializableExtra("bank");

				Intent it = getIntent();
				it.putExtra("bank", bank);

				setResult(Activity.RESULT_OK, it);
				finish();
			} else{
				// An OK result without data still closes this screen, but nothing is forwarded.
				finish();
			}
		}
        else if(resultCode == 39321)
        {
            // Result code 39321 also closes this screen without setting a result. Any other code
            // leaves it open.
            finish();
        }
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int i = v.getId();
		// Checks run in a fixed order: network, name present, name format, ID present, ID format,
		// ID validation, ID length. The first failure shows one message and stops, so the lookup
		// only starts when every check passes.
		if (i == R.id.wopay_finance_check_nextBtn) {
            if (!AndroidTools.isNetworkConnected(FinanceMammonBankCardNoCheckActivity.this)) {
                showToast(getString(R.string.wopay_comm_network_not_connected));
                return;
            }
            // 检验相关信息
            // 真实姓名
            realName = realNameEt.getText().toString().trim();
            // 真实姓名不为空
            if (realName.length() == 0) {
                setErrorTips(getString(R.string.wopay_me_bankcard_join_inputRealName));
                return;
            }

            // 去掉空格
            realName = realName.replace(" ", "");
            // getCheckRealName returns an empty string when the name is accepted. Any other text
            // counts as an error, but the message shown is the fixed resource, not that text.
            String errorInfo = RegExpValidatorUtils.getCheckRealName(realName);
            if (!"".equals(errorInfo)) {
                setErrorTips(getString(R.string.wopay_me_bankcard_join_inputRealSureName));
                return;
            }

            String idNumber = identityNoEt.getText().toString().trim();
            idNumber = idNumber.replace(" ", "");
            // 身份证号码不为空
            if (idNumber.length() == 0) {
                setErrorTips(getString(R.string.wopay_me_bankcard_join_inputIdNumber));
                return;
            }
            // 是15位或者是18位

            if (!RegExpValidatorUtils.IDCardValidate(idNumber)) {
                setErrorTips(getString(R.string.wopay_me_bankcard_join_inputSureIdNumber));
                return;
            }
            // Lowercases before IdcardUtils.validateCard, so a trailing upper-case X is checked as
            // x.
            idNumber = idNumber.toLowerCase();
            boolean valid = IdcardUtils.validateCard(idNumber);
            if (!valid) {
                setErrorTips(getString(R.string.wopay_me_bankcard_join_inputSureIdNumber));
                return;
            } else if (idNumber.length() == 15) {
                setErrorTips(getString(R.string.wopay_me_bankcard_join_inputSure18IdNumber));
                return;
            }

            queryBankCardInfo();
			     
		}else if (i == R.id.wopay_finance_limited_desc) {
            if (!AndroidTools.isNetworkConnected(FinanceMammonBankCardNoCheckActivity.this)) {
                showToast(getString(R.string.wopay_comm_network_not_connected));
                return;
            }
            loadBankList(true);
        }
	}
	
	/**
	 * Posts the space-free card number together with prefs.getCurrFundCode(). The loading dialog
	 * opened here is closed on every failure path. On success it stays open through
	 * loadBankList(false), whose response closes it.
	 */
	private void queryBankCardInfo(){
		showLoadingDialog();
		String url = RequestUrlBuild.GetURL_KBB01(FinanceMammonBankCardNoCheckActivity.this);
		String word =
                RequestXmlBuild.GetXML_KBB01(FinanceMammonBankCardNoCheckActivity.this,
                        cardNoEt.getText().toString().replace(" ", ""),
                        prefs.getCurrFundCode());
		
		XMLHttpClient req = new XMLHttpClient(FinanceMammonBankCardNoCheckActivity.this, Request.Method.POST, url, word,
				new Response.Listener<XmlPullParser>() {

                    @Override
					public void onResponse(XmlPullParser response) {
						ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml2(response);
						if (bean == null) {
							closeLoadingDialog();
							setErrorTips(getResources().getString(
									R.string.wopay_finance_server_is_too_busy));
							return;
						}
						// Only a result code of "0" with at least one result row counts as
						// success. Otherwise the server's reason is shown, or the busy message
						// when the reason is empty.
						if (!TextUtils.isEmpty(bean.getResultcode()) && bean.getResultcode().equals("0")) {
                            if (bean.getResults() != null && bean.getResults().size() > 0) {
                                @SuppressWarnings("unchecked")
                                HashMap<String, String> data = bean.getResults().get(0);
                                bank.cardType = data.get("201101");
                                bank.bankId = data.get("201102");
                                bank.bankName = data.get("201103");
                                bank.bankLogo = data.get("201104");
                                bank.limitedAmount = FormatUtils.decodeIntegerAmount(data.get("201105"));

                                // A card type of A02 stops the flow with a message saying only
                                // credit cards are supported.
                                if (bank.cardType.equals("A02")) {
                                    closeLoadingDialog();
                                    setErrorTips("抱歉,本业务仅支持信用卡");
                                    return;
                                } else{
                                    // Empties the list before loadBankList refills it, so entries
                                    // from an earlier lookup cannot be matched.
                                    bankList.clear();

                                    loadBankList(false);
                                }
                            } else {
                                closeLoadingDialog();
                                String errorMsg = getResources().getString(
                                        R.string.wopay_finance_server_is_too_busy);
                                if (!TextUtils.isEmpty(bean.getReason())) {
                                    errorMsg = bean.getReason();
                                }
                                setErrorTips(errorMsg);
                            }
                        } else {
                            closeLoadingDialog();
                            String errorMsg = getResources().getString(
                                    R.string.wopay_finance_server_is_too_busy);
                            if (!TextUtils.isEmpty(bean.getReason())) {
                                errorMsg = bean.getReason();
                            }
                            setErrorTips(errorMsg);
                        }
                    }
                }, new Response.ErrorListener() {
                    // The Volley error text is looked up in the HttpState map, and the mapped
                    // message is logged and shown as a toast rather than as an inline error tip.
                    @Override public void onErrorResponse(VolleyError volleyError) {

                        closeLoadingDialog();
                        String state = VolleyErrorHelper.getMessage(volleyError);
                        String errorMsg = HttpState.getHttpStateMap().get(state);
                        MyLog.e(TAG, "state:" + state + "===errorMsg:" + errorMsg);
                        showToast(errorMsg);
                    }
                });
        MyApplication.getInstance().addToRequestQueue(req, TAG);
	}
	
	/**
	 * When loading is false, no dialog is opened because queryBankCardInfo's dialog is still
	 * showing.
	 */
	private void loadBankList(boolean loading){
		if (loading) {
			showLoadingDialog();
		}
		
		isShowDesc = loading;
		
		String url = RequestUrlBuild.GetURL_CXB07(FinanceMammonBankCardNoCheckActivity.this);
		String word = RequestXmlBuild.GetXML_CXB07(FinanceMammonBankCardNoCheckActivity.this);
		
		XMLHttpClient req = new XMLHttpClient(FinanceMammonBankCardNoCheckActivity.this, Request.Method.POST,url, word,
				new Response.Listener<XmlPullParser>() {

                    @Override
					public void onResponse(XmlPullParser response) {
						// The dialog is closed first, so it goes away whichever branch the
						// response takes.
						closeLoadingDialog();

						ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml3(response);
						if (bean == null) {
							setErrorTips(getResources().getString(
									R.string.wopay_finance_server_is_too_busy));
							return;
						}
						if (!TextUtils.isEmpty(bean.getResultcode()) && bean.getResultcode().equals("0")) {
                            if (bean.getResults() != null && bean.getResults().size() > 0) {
                                // Replaces rather than appends, so repeated taps on the
                                // description view do not pile up duplicate banks.
                                bankList.clear();
                                for (int i = 0; i < bean.getResults().size(); i++) {
                                    @SuppressWarnings("unchecked")
                                    HashMap<String, String> data = bean.getResults().get(i);
                                    FinanceBankInfo item = new FinanceBankInfo();
                                    item.bankCode = data.get("201101");
                                    item.bankId = data.get("201102");
                                    item.bankLogo = data.get("201103");
                                    item.bankName = data.get("201104");
                                    item.cardType = data.get("201105");
                                    item.bankProductId = data.get("201106");
                                    item.bankProductDesc = data.get("201107");
                                    // The limit comes from key "201109" here, while the card
                                    // lookup read it from "201105".
                                    item.limitedAmount = FormatUtils.decodeIntegerAmount(data.get("201109"));
                                    bankList.add(item);
                                }
                                if (isShowDesc) {
                                    Intent it = new Intent(FinanceMammonBankCardNoCheckActivity.this,
                                            FinanceProductLimitedDescActivity.class);
                                    Bundle extras = new Bundle();
                                    extras.putSerializable("banks", bankList);
                                    it.putExtras(extras);
                                    startActivity(it);
                                } else{
                                    boolean isInList = false;
                                    for (int k = 0; k < bankList.size(); k++) {
                                        // Matches on bankId alone. The first match overwrites the
                                        // lookup's limit and fills in the product id, phone number
                                        // and bank code.
                                        if (bankList.get(k).bankId.equals(bank.bankId)) {
                                            isInList = true;
                                            bank.bankProductId = bankList.get(k).bankProductId;
                                            bank.phoneNum = bankList.get(k).phoneNum;
                                            bank.bankCode = bankList.get(k).bankCode;
                                            bank.limitedAmount = bankList.get(k).limitedAmount;
                                            break;
                                        }
                                    }
                                    if (!isInList) {
                                        // If no listed bank matches, the flow still continues to
                                        // the join screen, with bank code "0".
                                        bank.bankCode = "0";
                                    }

                                    Intent it = new Intent(FinanceMammonBankCardNoCheckActivity.this,
                                            FinanceMammonBankCardJoinActivity.class);
                                    // The card and ID numbers are sent without spaces. The name is
                                    // read again from the field, with its spaces kept.
                                    it.putExtra("cardNo", cardNoEt.getText().toString().replace(" ", ""));
                                    it.putExtra("realName", realNameEt.getText().toString().toString());
                                    it.putExtra("identityNoEt", identityNoEt.getText().toString().replace(" ", ""));
                                    it.putExtra("bank", bank);
                                    it.putExtra("product",
                                            getIntent().getSerializableExtra("product"));
                                    it.putExtra("curBankNum", getIntent().getIntExtra("curBankNum", 0));
                                    Bundle extras = new Bundle();
                                    extras.putSerializable("banks", bankList);
                                    it.putExtra("bonus", getIntent().getSerializableExtra("bonus"));
                                    it.putExtras(extras);
                                    // Started for a result so that onActivityResult can forward
                                    // the chosen bank and close this screen.
                                    startActivityForResult(it, 0);
                                }

                            } else {
                                String errorMsg = getResources().getString(
                                        R.string.wopay_finance_server_is_too_busy);
                                if (!TextUtils.isEmpty(bean.getReason())) {
                                    errorMsg = bean.getReason();
                                }
                                setErrorTips(errorMsg);
                            }
                        } else {
                            String errorMsg = getResources().getString(
                                    R.string.wopay_finance_server_is_too_busy);
                            if (!TextUtils.isEmpty(bean.getReason())) {
                                errorMsg = bean.getReason();
                            }
                            setErrorTips(errorMsg);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
					public void onErrorResponse(VolleyError volleyError) {
						closeLoadingDialog();
                        String state = VolleyErrorHelper.getMessage(volleyError);
                        String errorMsg = HttpState.getHttpStateMap().get(state);
                        MyLog.e(TAG, "state:" + state + "===errorMsg:" + errorMsg);
                        showToast(errorMsg);
					}
				});
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}
	
    /**
     * Each lifecycle callback logs its own name through MyLog at error level, then delegates to
     * the base class.
     */
    @Override  
    public void onStart() {  
    	MyLog.e(TAG, "onStart");
        super.onStart();  
        // The activity is about to become visible.  
    }  
    @Override  
    protected void onResume() {  
    	MyLog.e(TAG, "onResume");
        super.onResume();  
        // The activity has become visible (it is now "resumed").  
    }  
    @Override  
    protected void onPause() {  
    	MyLog.e(TAG, "onPause");
        super.onPause();  
        // Another activity is taking focus (this activity is about to be "paused").  
    }  
    @Override  
    public void onStop() {  
    	MyLog.e(TAG, "onStop");
        super.onStop();  
        // The activity is no longer visible (it is now "stopped")  
    }  
  
    @Override  
    protected void onDestroy() {  
    	MyLog.e(TAG, "onDestroy");
    	// Dismisses any loading dialog still open, for example while a request is still pending,
    	// before the base class tears the screen down.
    	closeLoadingDialog();
        super.onDestroy();  
        // The activity is about to be destroyed.  
    }  
}
