/*
 * Shows the card holder's registration details taken from the fragment arguments, with the name
 * and ID number masked, and submits them for real-name verification. onCreateView inflates the
 * layout and wires the agreement checkbox, which enables or disables the next button, then calls
 * loadDate to fill the views. Tapping next sends the stored values through mWcp with
 * checklineListener as the callback. On result code "0" the listener sets the approval preference
 * to "1" and shows a success dialog that can't be cancelled; its button moves on to
 * CreditAccountInfoFragment. Arguments must be set before the view is created, because loadDate
 * reads them.
 */
package com.unicom.wopay.creditpay.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.unicom.wopay.R;
import com.unicom.wopay.utils.ContinuationClickUtils;
import com.unicom.wopay.utils.Tools;
import com.unicom.wopay.utils.net.RequestUrlBuild;

import java.util.HashMap;

@SuppressLint("ValidFragment")
public class CreditConfirmCardMessageFragment extends BaseFragment implements OnClickListener{
	/**
	 * Display-only views filled by loadDate; only the name and ID number are masked, and the bank
	 * card number appears as given.
	 */
	private TextView etUserName,etIdCard,etBankName,etBankCard,etPhone;
	private ImageView mImage;
	private Button mPreBtn;
	
	//银行卡登记信息
	private String mUserName,mIdCard,mBankName,mBankCard, mCVV2, mphone,
			date, userNo, productNum, mBankType, bankCood, bankNum;
	private Dialog succDialog;
	CreditConfirmCardMessageFragment myself;
	Dialog bindOkDialog;
	Button mCloseBtn;
	TextView mTip;
	ImageView agree;
	TextView agreeTv;
	/**
	 * Starts true to match the next button, which is enabled by default; the agree image flips it.
	 */
	boolean isagree = true;
	/**
	 * One instance serves every submission, so each response runs through the same bindView.
	 */
	CheckLineRequestListener checklineListener = new CheckLineRequestListener();
	WoCreditPay mWcp;

	/**
	 * This constructor sets context and myPrefs (by super), myself and mWcp, which the handlers use;
	 * after the no-arg constructor, BaseFragment.onAttach sets context and myPrefs and onCreateView mWcp.
	 */
	public CreditConfirmCardMessageFragment(Context ctx) {
		super(ctx);
		myself = this;
		mWcp = new WoCreditPay(ctx);
	}

	public CreditConfirmCardMessageFragment() {
		myself = this;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		if (mWcp == null) {
			mWcp = new WoCreditPay(context);
		}
		fragmentSwitchListener.setTitle(R.string.credit_creditnessage);
		View v= inflater.inflate(R.layout.wopay_creditpay_bindbank_user_info,null);
		//弹出协议提示窗口
		agreeTv = (TextView)v.findViewById(R.id.credit_confirm_quick_pay_tv);
		/** 快捷支付 */
		final String urllink = RequestUrlBuild.GetXML_ZHIFU_FAST(context);
		agreeTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			
				Intent intentUnicom = new Intent(context,CreditWebProtocol.class); 
				intentUnicom.putExtra("linkurl", urllink);
				startActivity(intentUnicom);
			}
		});
		//协议单选框
		agree = (ImageView)v.findViewById(R.id.credit_pay_fast_red_aggree_iv);
		agree.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A fast second tap is ignored so that one double tap can't toggle the state
				// twice.
				if(ContinuationClickUtils.isFastDoubleClick()){
					return;
				}
				if (isagree){
					isagree = false;
					agree.setImageResource(R.drawable.wopay_checkbox_unchecked);
					// While unchecked the button is disabled, so onClick can't send the
					// verification request.
					mPreBtn.setEnabled(false);
				}
				else{
					isagree = true;
					agree.setImageResource(R.drawable.wopay_checkbox_checked);
					mPreBtn.setEnabled(true);
					mPreBtn.setOnClickListener(myself);
				}
			}
		});
		
		etUserName = (TextView)v.findViewById(R.id.credit_user_info_username);
		etIdCard = (TextView)v.findViewById(R.id.credit_user_info_idcard);
		etBankName = (TextView)v.findViewById(R.id.credit_user_info_Bankname);
		etBankCard = (TextView)v.findViewById(R.id.credit_user_info_bankid);
		etPhone = (TextView)v.findViewById(R.id.credit_user_info_phone);
		
		mImage = (ImageView)v.findViewById(R.id.credit_user_info_image);
		mPreBtn = (Button)v.findViewById(R.id.credit_user_info_pass_done_ib);
		// The button's click goes to this fragment's onClick, where the id switch selects the
		// submit case.
		mPreBtn.setOnClickListener(myself);
		// Must run after the views are looked up, because it writes into them.
		loadDate();

		return v;
	}

	/**
	 * A two-character name "AB" shows as "A*", and a three-character name "ABC" shows as "A*C";
	 * any other length leaves the name view unset. The name and ID number must be present, since
	 * their lengths are read.
	 */
	private void loadDate() {
		//信用卡本人信息
		mUserName = getArguments().getString("credit_userName");
		if (mUserName.length()==2) {
			etUserName.setText(mUserName.substring(0, 1)+"*");
		} else if (mUserName.length()==3) {
			etUserName.setText(mUserName.substring(0, 1)+"*"+mUserName.substring(2,3));
		}
		
		mIdCard = getArguments().getString("credit_idCard");
		int i = mIdCard.length();
		String mm = "*************************";
		// Keeps the first 3 and last 4 characters and stars the rest, so the length is kept: an
		// 18-character ID gives 3 + 11 stars + 4. It needs at least 7 characters, and no more
		// hidden ones than the star string holds.
		etIdCard.setText(mIdCard.substring(0, 3)+mm.substring(0,i-7)+mIdCard.substring(i-4,i));
	    mBankType = getArguments().getString("credit_cardType");
		mBankName = getArguments().getString("credit_bankName");
		etBankName.setText(mBankName);
		mBankCard = getArguments().getString("credit_cardId");
		etBankCard.setText(mBankCard);
		mphone = getArguments().getString("mPhone");
		etPhone.setText(mphone);
		userNo = getArguments().getString("userNo");
		productNum = getArguments().getString("productNum");
		bankCood = getArguments().getString("bankCood");
		date = getArguments().getString("mDate");
		mCVV2 = getArguments().getString("mCVV2");
		bankNum = getArguments().getString("bankNum");
	}


	public void dismissSuccessDialog(){
		if (succDialog != null&& succDialog.isShowing()) {
			succDialog.dismiss();
		}

	}

	public void showToast(String tip) {
		Toast.makeText(getActivity(), tip, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//信用卡确认点击下一步
		case R.id.credit_user_info_pass_done_ib:
			// With no network the request is skipped here and nothing else happens.
			if (hasNetWork(mPreBtn)) {
				// The card number is passed through Tools.deleteSpace and the other values are
				// sent as stored. bankCood and mBankName are not sent. The reply reaches
				// checklineListener.bindView.
				mWcp.getCreditpRealName(mUserName,userNo,
						Tools.deleteSpace(mBankCard),
						mphone,mIdCard,productNum, mBankType, date, 
						mCVV2, bankNum,"",
						checklineListener);
			} 
			break;
		default:
			break;
		}
	
	}
	
	/**
	 * The dialog is built once and cached, so cancelAble only takes effect on the first call. Its
	 * content is the inner layout found by id, not the inflated root.
	 */
	public void showSignedOkDialog(Boolean cancelAble) {
		if (bindOkDialog == null) {
			LayoutInflater factory = LayoutInflater.from(getActivity());
			final View v = factory.inflate(R.layout.wopay_creditpay_signed_ok,
					null);
			final View layout1 = v.findViewById(R.id.wopay_creditpay_signed_ok);
			mTip = (TextView) v.findViewById(R.id.wopay_creditpay_signed_ok_tip);
			mTip.setText("银行卡认证成功！");
			mCloseBtn = (Button) v.findViewById(R.id.wopay_creditpay_signed_ok_btn);
			mCloseBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					bindOkDialog.dismiss();
					CreditAccountInfoFragment frag = new CreditAccountInfoFragment(getActivity());
					Bundle b = new Bundle();
					b.putString("mark", "001");
					frag.setArguments(b);
					// Replaces this screen with the account info fragment, passing "mark" = "001".
					fragmentSwitchListener.fragmentSwitch(frag);
				 }
			});
			bindOkDialog = new Dialog(getActivity(),R.style.myFullHeightWhiteDialog);
			bindOkDialog.setCancelable(cancelAble);
			bindOkDialog.setContentView(layout1);
		}
		// Prevents a second show when the cached dialog is already visible.
		if (!bindOkDialog.isShowing())
			bindOkDialog.show();
	}

	 /**
	  * Bridges the network callback to this fragment's UI, using the fragment's activity and
	  * preferences.
	  */
	 class CheckLineRequestListener implements OnUiResponseListener {

		@Override
		public void closeLoadingProgressDialog() {
			// The reply may arrive after the fragment has detached. The cast requires the host to
			// be CreditPayActivity.
			if (getActivity() != null) {
				((CreditPayActivity)getActivity()).closeLoadingDialog();
			}
		}

		@Override
		public void showToast(String tip) {
			Toast.makeText(getActivity(), tip, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void bindView(HashMap<String, String> map) {
			// "0" means success. Any other code shows return_reason, but only while an activity is
			// attached.
			if (!(map.get("return_resultcode")).equals("0")) {
				if (getActivity() != null) {
					showToast(map.get("return_reason"));
				}
			} else {
				// The approval flag is written even when the fragment has detached; only the
				// dialog depends on getActivity.
				myPrefs.setAppRove("1");
				if (getActivity() != null) {
					showSignedOkDialog(false);
				}
			}
		
		}

	}
}
