/*
 * Runs the credit-pay signing screen. It shows the phone and credit line, takes an 18-digit ID
 * with an agreement checkbox, and sends a signing request. loadData picks the path from the "mark"
 * argument: "001" queries sign status, and SignStatusListener may switch fragments or chain a
 * credit-line query; "002" reads the line and phone from arguments. The sign button works only
 * with ID text and the box ticked. On click, checkInput validates the ID, then isWoClient and the
 * login state choose the password-setting fragment, the login fragment or a sign request, whose
 * reply opens a reusable success or failure dialog.
 */
package com.unicom.wopay.creditpay.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.unicom.wopay.R;
import com.unicom.wopay.base.dialog.LoginDialog;
import com.unicom.wopay.utils.ContinuationClickUtils;
import com.unicom.wopay.utils.IdcardUtils;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.Tools;
import com.unicom.wopay.utils.diy.MyEditText;
import com.unicom.wopay.utils.net.RequestUrlBuild;

import java.util.HashMap;

@SuppressLint({ "NewApi", "ValidFragment" })
public class CreditPaySignedFragment extends BaseFragment implements OnClickListener{
	MyEditText etId ;
	Button ivDosign;
	LinearLayout agreell;
	// Business-type code passed to every sendSignRequest call, from both the sign button and the
	// failure dialog's retry button.
	private static String BUSSINESS_TYPE = "01";// 业务类型
	// Static, so one value is shared by every instance; loadData overwrites it from the credit_tip
	// argument on the "002" path.
	private static String CREDIT_TYPE;
	TextView tvErroTip ,tvTip,tvIdTip ,tvYourline,tvYourphone;
	ImageView ivAgree;
	TextView link ;
	public LoginDialog loginDialog ;
	String mAuthno,mAuth,money;
	
	// Starts true to match a ticked checkbox, so typing an ID alone is enough to enable the sign
	// button.
	boolean agree = true;
	String lineTip = null;
	// Mirrors whether the ID field has non-blank text; the text watcher keeps it current and
	// changeBtn reads it.
	boolean hasId = false;
	
	SignStatusListener signstatuslistener = new SignStatusListener();
	String phoneShow = null;
	SignRequestResponseListener signrequestListener = new SignRequestResponseListener();
	CheckLineRequestListener checklineListener = new CheckLineRequestListener();
	
	//成功提示框
	Dialog signedOkDialog;
	Button mCloseBtn ;
	//失败提示框
	Dialog signedfailDialog;
	Button mCancleBtn ;
	Button mTryBtn ;
	TextView mFailResult;
	Button mBack ;
	String mCombination,mAvailable;
	// mId holds the space-stripped ID from the latest checkInput and is what the retry button
	// resends; mPhone comes from preferences or from arguments depending on the entry path.
	String mPhone,mId,mId1,mId2,mId3,mId4;
	
	// Routing key for the sign flow: set from arguments on the "002" path or from key 201104 of
	// the sign-status reply, then compared with "9", "0" and "1" when signing.
	String isWoClient;
	
	@SuppressLint("ValidFragment")
	public CreditPaySignedFragment(Context ctx) {
		super(ctx);
	}
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		fragmentSwitchListener.setTitle(R.string.credit_creditline);
		View v = inflater.inflate(R.layout.wopay_creditpay_signed, null);
		ivAgree = (ImageView) v.findViewById(R.id.credit_pay_signed_red_aggree_iv);
		link = (TextView) v.findViewById(R.id.credit_signed_protocol_tv);
		String content = getActivity().getString(R.string.wopay_creditpay_signed_agree);
		// Resolved once here and captured by the click listener, which passes it to
		// CreditWebProtocol under "linkurl".
		final String urllink = RequestUrlBuild.GetXML_ZHIFU_FUWU(context);
		link.setText(content);
		link.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intentUnicom = new Intent(context,CreditWebProtocol.class);
				intentUnicom.putExtra("linkurl", urllink);
				startActivity(intentUnicom);
			}
		});
		link.setMovementMethod(LinkMovementMethod.getInstance());
		tvTip = (TextView) v.findViewById(R.id.credit_pay_signed_welcome_tv);
		tvIdTip = (TextView)v.findViewById(R.id.textView4);
		tvErroTip = (TextView)v.findViewById(R.id.credit_line_erro_tip);
		tvYourline = (TextView) v.findViewById(R.id.credit_pay_signed_youline_tv);
		tvYourphone = (TextView) v.findViewById(R.id.credit_pay_signed_youphone_tv);
	    etId = (MyEditText) v.findViewById(R.id.credit_pay_signed_id_et);
	    etId.setRule(2);
	    etId.addTextChangedListener(new TextWatcher() {
			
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
				// Trimmed, so text made only of spaces counts as empty and keeps the button
				// disabled.
				if(s.toString().trim().length()>0){
					hasId = true;
				}else{
					hasId = false;
				}
				changeBtn();
			}
		});
	    ivDosign = (Button) v.findViewById(R.id.credit_pay_signed_done);
	    // Stays disabled until changeBtn sees both an ID and agreement.
	    ivDosign.setEnabled(false);
	    
	    agreell = (LinearLayout)v.findViewById(R.id.credit_signed_agree_ll);
	    ivAgree.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // Taps that ContinuationClickUtils flags as fast double clicks are ignored, so
				 // the checkbox state is not toggled by them.
				 if(!ContinuationClickUtils.isFastDoubleClick()){
					if(agree){
						agree = false;
						ivAgree.setImageResource(R.drawable.wopay_checkbox_unchecked);
					}else{
						agree = true;
						ivAgree.setImageResource(R.drawable.wopay_checkbox_checked);
					}
					changeBtn();
				} 
			}
		});
		
		// Runs after every view is bound, because loadData writes to tvYourphone, tvYourline and
		// tvTip.
		loadData();
	    
		return v;
	}
	// Enables the button and attaches this fragment as its listener only when hasId and agree are
	// both true; otherwise it disables it and removes the listener, so onClick cannot fire in that
	// state.
	private void changeBtn(){
		if(hasId){
			if(agree){
				ivDosign.setEnabled(true);
				ivDosign.setOnClickListener(this);
			}else{
				ivDosign.setEnabled(false);
				ivDosign.setOnClickListener(null);
			}
		}else{
			ivDosign.setEnabled(false);
			ivDosign.setOnClickListener(null);
		}
	}
	
	public void loadData(){
		if("001".equals(getArguments().getString("mark"))){
			mPhone = myPrefs.getMobile();
			tvYourphone.setText(mPhone);
			if(hasNetWork(this)&&getActivity()!=null){
				showWaitDialog();
				// The reply goes to signstatuslistener, which closes the loading dialog and may
				// switch fragments or start a credit-line query.
				mWcp.getSignStatus(Tools.deleteSpace(mPhone), "1", "", signstatuslistener);
			}
		}else if(getArguments().getString("mark").equals("002")){
			mAuthno = getArguments().getString("credit_codeno");
			isWoClient = getArguments().getString("credit_iswoclient");
			money = getArguments().getString("credit_money");
			mPhone = getArguments().getString("credit_phone");
			tvYourphone.setText(mPhone);
			CREDIT_TYPE = getArguments().getString("credit_tip");
			// A missing amount shows the zero-credit tip and leaves tvYourline unset.
			if(money==null){
				tvTip.setText("人品太差，可用额度为零");
			}else{
				// Parsed as a float, so "250" displays as "250.0".
				tvYourline.setText(Float.valueOf(money).toString());
				float line = Float.valueOf(money);
				// Tiers are bounded by 100, 300 and 800 with inclusive lower bounds: 250 gives the
				// second tip, 300 the third and 800 the top one.
				if (line < 100) { 
					lineTip = "您要努力啊！";
				}
				if (line >= 100 &line < 300 ) { 
					lineTip = "人品还不错，还要继续努力！";
				}
				if (line >= 300 & line < 800) { 
					lineTip = "人品很赞呀！";
				}
				if (line >= 800 ) { 
					lineTip = "土豪啊，咱们做个朋友吧！";
				}
				tvTip.setText(lineTip);
			}
		}
	
	}
    
	@Override
	public void onClick(View v) {
		if(!ContinuationClickUtils.isFastDoubleClick()){
			if(v.getId()==R.id.credit_pay_signed_done){
				// Nothing past this point runs unless the ID is a valid 18-character number;
				// otherwise checkInput has already written the reason to tvErroTip.
				if (checkInput(false)) {
					// idSb1 keeps the raw field text, spaces included, while checkInput stored the
					// space-stripped form in mId.
					idSb1 = etId.getText().toString();
					// For "9" or "0" no request is sent; the phone, ID and isWoClient go on to the
					// password-setting fragment.
					if("9".equals(isWoClient)||"0".equals(isWoClient)){
						MyLog.e("signed" , "run....switch....");
						((CreditPayActivity) getActivity()).closeLoadingDialog();
						CreditPayPwdsettingFragment frag1 = new CreditPayPwdsettingFragment(
								context);
						Bundle b = new Bundle();
						b.putString("credit_phone", mPhone);
						b.putString("credit_id", idSb1);
						b.putString("credit_iswoclient", isWoClient);
						frag1.setArguments(b);
						fragmentSwitchListener.fragmentSwitch(frag1);
					}else{
						// Login state 1 sends the sign request directly; otherwise the login
						// fragment gets mark "003" with the phone and ID so it can continue the
						// flow.
						if(myPrefs.getLoginState()==1){
							if (hasNetWork(ivDosign)) {
								showWaitDialog();
								mWcp.sendSignRequest(Tools.deleteSpace(mPhone), idSb1.toString(), BUSSINESS_TYPE, "0",
										signrequestListener);
							}
						}else{
							((CreditPayActivity) getActivity()).closeLoadingDialog();
							CreditWoPayLoginFragment frag1 = new CreditWoPayLoginFragment(
									context);
							Bundle b = new Bundle();
							b.putString("mark", "003");
							b.putString("credit_phone", mPhone);
							b.putString("credit_id", idSb1);
							frag1.setArguments(b);
							fragmentSwitchListener.fragmentSwitch(frag1);
						}
					}
				}
			}
		}
		
	}
	
	private void showWaitDialog() {
		((CreditPayActivity) context).showLoadingDialog();
	}
	
	String idSb1;
	// Sets success only for an 18-character ID that passes IdcardUtils.validateIdCard18; every
	// failing case writes a message to tvErroTip instead. Example: a valid 15-character ID returns
	// false with the 15-digit hint.
	private boolean checkInput(boolean isForget) {
		//------------------------本地校验------------------------------//
		boolean success = false;
		
		mId = Tools.deleteSpace(etId.getText().toString());
		
		// An empty field also raises a long toast in addition to the error text.
		if(TextUtils.isEmpty(mId)){
			Toast.makeText(context, getString(R.string.approve_card_num_15), Toast.LENGTH_LONG).show();
			showErr(getString(R.string.approve_card_num_error));
		}else if(mId.length()==15&&IdcardUtils.validateIdCard15(mId)){
			// 15-digit IDs are not accepted, only a hint is shown
			showErr(getString(R.string.approve_card_num_15));
		}else if(mId.length()>=18&&mId.length()<=18){
			if(IdcardUtils.validateIdCard18(mId)){
				success = true;
			}else{
				showErr(getString(R.string.approve_card_num_error));
			}
		}else{
			showErr(getString(R.string.approve_card_num_error));
		}
		
		return success;
	}

	private void showErr(String tip){
		tvErroTip.setText(tip);
	}

	StringBuilder idSb = new StringBuilder();
	
	// Builds the dialog once and reuses it, so cancelAble only takes effect on the first call;
	// later calls just show it if it is hidden.
	public void showSignedOkDialog(Boolean cancelAble) {
		if (signedOkDialog == null) {
			View v = LayoutInflater.from(getActivity()).inflate(
					R.layout.wopay_creditpay_signed_ok, null);

			// Only this child of the inflated layout becomes the dialog content; the buttons are
			// looked up in it before it is attached.
			View layout1 = v.findViewById(R.id.wopay_creditpay_signed_ok);

			mCloseBtn = (Button) v.findViewById(R.id.wopay_creditpay_signed_ok_btn);
			mCloseBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Closing with this button moves on to CreditPaySignedOkFragment, while the
					// back button only dismisses.
					signedOkDialog.dismiss(); 
					CreditPaySignedOkFragment frag = new CreditPaySignedOkFragment(context);
					fragmentSwitchListener.fragmentSwitch(frag);
				}
			});
			mBack = (Button) v.findViewById(R.id.wopay_credit_singedok_backBtn);
			mBack.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					signedOkDialog.dismiss();
				}
			});
			signedOkDialog = new Dialog(getActivity(),
					R.style.myFullHeightWhiteDialog);

			signedOkDialog.setCancelable(cancelAble);
			signedOkDialog.setContentView(layout1);
		}
		if (!signedOkDialog.isShowing()) {
			signedOkDialog.show();
		}
	}
	
	// Like the success dialog, it is built once; the reason text is refreshed on every call, so a
	// reused dialog shows the latest failure.
	public void showSignedfailDialog(Boolean cancelAble,String textview) {
		if (signedfailDialog == null) {
			View v = LayoutInflater.from(getActivity()).inflate(
					R.layout.wopay_creditpay_signed_fail, null);
			
			View layout1 = v.findViewById(R.id.wopay_creditpay_signed_fail);
			
			mFailResult = (TextView)v.findViewById(R.id.wopay_creditpay_signed_failreason_tip);
			mFailResult.setText(textview);
			
			// A rectangle with a 1-pixel black stroke gives the cancel button its outlined look.
			GradientDrawable drawable = new GradientDrawable();
			drawable.setShape(GradientDrawable.RECTANGLE);
			drawable.setStroke(1, 0xFF000000);
			
			mCancleBtn = (Button) v.findViewById(R.id.wopay_creditpay_signed_cancel_btn);
			mCancleBtn.setBackgroundDrawable(drawable);
			mCancleBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					signedfailDialog.dismiss();
				}
			});
			
			mTryBtn = (Button) v.findViewById(R.id.wopay_creditpay_signed_retry_btn);
			mTryBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Retries with mId, the space-stripped ID from the last checkInput, and the
					// reply goes to the same listener that opened this dialog; no loading dialog
					// is shown here.
					mWcp.sendSignRequest(Tools.deleteSpace(mPhone), mId, BUSSINESS_TYPE, "0", signrequestListener);
				}
			});
			mBack = (Button) v.findViewById(R.id.wopay_credit_singedfaile_backBtn);
			mBack.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					signedfailDialog.dismiss();
				}
			});
			
			signedfailDialog = new Dialog(getActivity(),
					R.style.myFullHeightWhiteDialog);
			signedfailDialog.setCancelable(cancelAble);
			signedfailDialog.setContentView(layout1);
		}
		mFailResult.setText(textview);
		if (!signedfailDialog.isShowing()) {
			signedfailDialog.show();
		}

	}
	
	
	// Handles the credit-line query chained from SignStatusListener; key 201102 carries the amount
	// shown in tvYourline and ranked with the same tiers as loadData.
	class CheckLineRequestListener implements OnUiResponseListener{//查额度
		@Override
		public void closeLoadingProgressDialog() {
			((CreditPayActivity) context).closeLoadingDialog();
		}

		@Override
		public void showToast(String tip) {
			closeLoadingProgressDialog();
			Toast.makeText(CreditPaySignedFragment.this.context, tip, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void bindView(HashMap<String, String> map) {
			closeLoadingProgressDialog();
			// Any result code other than "0" only shows return_reason as a toast.
			if (map.get("return_resultcode").equals("0")) {
				if(map.get("201102")==null){
					tvTip.setText("人品太差，可用额度为零");
				}else{
					tvYourline.setText(""+Float.valueOf(map.get("201102")));
					float line = Float.valueOf(map.get("201102"));
					if (line < 100) { 
						lineTip = "您要努力啊！";
					}
					if (line >= 100 &line < 300 ) { 
						lineTip = "人品还不错，还要继续努力！";
					}
					if (line >= 300 & line < 800) { 
						lineTip = "人品很赞呀！";
					}
					if (line >= 800 ) { 
						lineTip = "土豪啊，咱们做个朋友吧！";
					}
					tvTip.setText(lineTip);
				}
			}else{
				showToast(map.get("return_reason"));
			}
		}
	}
	
	// Reply to a sign request: a non-"0" result shows both a toast and the failure dialog carrying
	// return_reason.
	class SignRequestResponseListener implements OnUiResponseListener {
		@Override
		public void closeLoadingProgressDialog() {
			((CreditPayActivity) context).closeLoadingDialog();
		}

		@Override
		public void showToast(String tip) {
			closeLoadingProgressDialog();
			Toast.makeText(CreditPaySignedFragment.this.context, tip, Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void bindView(HashMap<String, String> map) {
			closeLoadingProgressDialog();
			if (!map.get("return_resultcode").equals("0")) {
				showToast(map.get("return_reason"));
				showSignedfailDialog(false, map.get("return_reason"));
			} else {
				// With isWoClient null, a successful reply only closes the loading dialog.
				if(isWoClient!= null){
					// Stores key 201117 as the credit customer number and key 201101 as the login
					// phone in shared preferences before any routing.
					MySharedPreferences share = new MySharedPreferences(context);
					share.setCreditCustomerNo(map.get("201117"));
					share.setLoginPhone(map.get("201101"));
					
					mCombination = map.get("201103");
					mAvailable = map.get("201104");
					
					// A logged-in user gets the success dialog; otherwise isWoClient "1" routes to
					// the login fragment with mark "003" and the ID, and "0" with mark "002" and
					// no ID, both carrying mCombination and mAvailable.
					if(myPrefs.getLoginState()==1){
						showSignedOkDialog(false);
					}else{
						if(isWoClient.equals("1")){
							phoneShow = getArguments().getString("credit_phone_show");
							CreditWoPayLoginFragment frag = new CreditWoPayLoginFragment(context);
							Bundle b = new Bundle();
							b.putString("credit_phone", mPhone);
							b.putString("credit_phone_show", phoneShow);
							b.putString("credit_id", idSb1);
							b.putString("credit_iswoclient", isWoClient);
							b.putString("mCombination", mCombination);
							b.putString("mAvailable", mAvailable);
							b.putString("mark", "003");
							frag.setArguments(b);
							fragmentSwitchListener.fragmentSwitch(frag);
						}else if(isWoClient.equals("0")){
							CreditWoPayLoginFragment frag1 = new CreditWoPayLoginFragment(context);
							Bundle b = new Bundle();
							b.putString("credit_phone", mPhone);
							b.putString("credit_iswoclient", isWoClient);
							b.putString("mCombination", mCombination);
							b.putString("mark", "002");
							b.putString("mAvailable", mAvailable);
							frag1.setArguments(b);
							fragmentSwitchListener.fragmentSwitch(frag1);
						}
					}
				}
			}
		}
	}
	
	// Reply to the sign-status query sent by loadData on the "001" path.
	class SignStatusListener implements OnUiResponseListener {

		@Override
		public void closeLoadingProgressDialog() {
			// Skips the close when the fragment has been detached before the reply arrived.
			if (getActivity() != null) {
				((CreditPayActivity) getActivity())
						.closeLoadingDialog();
			}
		}

		@Override
		public void showToast(String tip) {
			closeLoadingProgressDialog();
			Toast.makeText(CreditPaySignedFragment.this.context, tip,
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void bindView(HashMap<String, String> map) {
			
			closeLoadingProgressDialog();
			if (map.get("return_resultcode").equals("0")) {
				// Stored before branching so the later sign flow can route on it.
				isWoClient = map.get("201104");
				// Key 201106 picks the branch: "0" inspects key 201102, "1" hands off to the login
				// fragment with mark "001", and other values leave the screen as it is.
				if(map.get("201106").equals("0")){
					// "0" switches to CreditNoLineFragment under its own title; "1" starts the
					// credit-line query whose reply fills tvYourline.
					if(map.get("201102").equals("0")){
						CreditNoLineFragment frag = new CreditNoLineFragment(context);
						fragmentSwitchListener.setTitle(R.string.credit_title_creditnoline);
						fragmentSwitchListener.fragmentSwitch(frag);
					}else if(map.get("201102").equals("1")){
						if (hasNetWork(CreditPaySignedFragment.this)) {
							if(getActivity()!=null){
								showWaitDialog();
									mWcp.getCreditLine(Tools.deleteSpace(mPhone),"0","0","1",checklineListener);
							}
						}
					}
					isWoClient = map.get("201104");
				}else if(map.get("201106").equals("1")){
					closeLoadingProgressDialog();
					CreditWoPayLoginFragment signedFragment = new CreditWoPayLoginFragment(context);
					Bundle bundle = new Bundle();
					bundle.putString("credit_phone", mPhone);
					bundle.putString("mark", "001");
					signedFragment.setArguments(bundle);
					fragmentSwitchListener.fragmentSwitch(signedFragment);
				}
			}else if(map.get("return_resultcode").equals("-0001")){
				showToast(map.get("return_reason"));
				CreditNoLineFragment frag = new CreditNoLineFragment(context);
				fragmentSwitchListener.setTitle(R.string.credit_title_creditnoline);
				fragmentSwitchListener.fragmentSwitch(frag);
			}
			else{
				showToast(map.get("return_reason"));
			}
		}
	}
	
}
