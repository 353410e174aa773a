/*
 * Collects a real name and an ID card number, validates them, and decides where the merge flow
 * goes next. Both fields share one text watcher that turns the commit button on only once both
 * fields have enough text. A commit click runs isPageChecked, which stores the cleaned values in
 * realName and idNumber. It then either opens IdentificationActivity directly or sends a CX20
 * request, whose response leads to an error tip, IdentificationActivity, a NameIdDialog or
 * UlistActivity. The values are also parked in static MyApplication fields so onResume can restore
 * them, and both back paths clear those fields.
 */
package com.unicom.wopay.usermerge.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.base.ExtBaseActivity;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.me.ui.IdentificationActivity;
import com.unicom.wopay.usermerge.bean.CX20Bean;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.ContinuationClickUtils;
import com.unicom.wopay.utils.IdcardUtils;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.RegExpValidatorUtils;
import com.unicom.wopay.utils.aes.Base64Coder;
import com.unicom.wopay.utils.diy.MyEditText;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class NameIdActivity extends ExtBaseActivity{
	private static final String TAG = NameIdActivity.class.getSimpleName();
	
	private MyEditText realNameEdt, idNumberEdt;
	private Button commitBtn;
	private TextView errorTipsTV;//错误提示信息

	/**
	 * Kept only so onPause can hide the soft keyboard.
	 */
	InputMethodManager imm;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_merge_nameid);
		super.onCreate(savedInstanceState);
		
		initView("实名认证");
		imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);   
		realNameEdt = (MyEditText)findViewById(R.id.wopay_me_identification_realNameEdt);
		realNameEdt.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		// Both fields use the same watcher, so editing either one recomputes the commit button
		// state from both.
		realNameEdt.addTextChangedListener(myWatcher);
		
		idNumberEdt = (MyEditText)findViewById(R.id.wopay_me_identification_idNumberEdt);
		idNumberEdt.setImeOptions(EditorInfo.IME_ACTION_DONE);
		idNumberEdt.setRule(2);
		idNumberEdt.addTextChangedListener(myWatcher);

		commitBtn = (Button)findViewById(R.id.wopay_me_identification_commitBtn);
		commitBtn.setOnClickListener(this);
		errorTipsTV = (TextView)findViewById(R.id.wopay_me_identification_errorTipsTV);

		// Extras prefill the fields; an absent or empty extra leaves the field with whatever text
		// the layout gives it.
		if(getIntent().hasExtra("username")){
			String name = getIntent().getStringExtra("username");
			if(!TextUtils.isEmpty(name)){
				realNameEdt.setText(name);
			}
		}
		if(getIntent().hasExtra("userid")){
			String userId = getIntent().getStringExtra("userid");
			if(!TextUtils.isEmpty(userId)){
				idNumberEdt.setText(userId);
			}
		}
		// Only the exact value "2" locks the fields, making both read-only and removing their
		// compound drawables.
		if(getIntent().hasExtra("userstate") && getIntent().getStringExtra("userstate").equals("2")){
			realNameEdt.setReadOnly(true);
			realNameEdt.setCompoundDrawables(null, null, null, null);
			idNumberEdt.setReadOnly(true);
			idNumberEdt.setCompoundDrawables(null, null, null, null);
		}
	}

	TextWatcher myWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {

			int length = s.toString().length();
			if (length < 19) {
				for (int i = 0; i < s.toString().length(); i++) {
					if (!TextUtils.isDigitsOnly(s.subSequence(i, i))) {						
						if(s.subSequence(i, i).equals(" ")){
							
						}else{
							s.clear();
						}
					}
				}
			}
			
			// The raw ID text, spaces included, must reach 15 characters and the trimmed name must
			// exceed 1 character. For example, "Li" with 15 digits enables the button, but
			// isPageChecked still rejects a 15-digit number.
			if(idNumberEdt.getText().toString().length()>=15 && realNameEdt.getText().toString().trim().length()>1){
				commitBtn.setEnabled(true);
			}else{
				commitBtn.setEnabled(false);
			}
		}
	};
	
	/**
	 * Commit handling runs first; afterwards any id except the back button, the commit button
	 * included, is also passed to super.onClick.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.wopay_me_identification_commitBtn){
			// A repeated quick tap returns here before validation, so it cannot start a second
			// request or launch.
			if (ContinuationClickUtils.isFastDoubleClick()) {
				return;
			}
			if(isPageChecked()){
				
				//传递数据
				MyApplication.NameIdActivity_name = realName;
				// Saved so onResume can put the same values back when the user returns to this
				// screen.
				MyApplication.NameIdActivity_id = idNumber;
				
				// Only the exact string "2" skips the CX20 query; null or any other value goes
				// through CX20.
				if("2".equals(prefs.getUserInfo().get_201107())){ //用户已实名
					Intent itt = new Intent(this, IdentificationActivity.class);
					itt.putExtra("realname", realName);
					itt.putExtra("realid", idNumber);
					startActivity(itt);
					
				}else{ //用户未实名
					//调用 CX20 查询归并关系
					CX20();				
				}
				
			}
		}
		
		// Clearing the parked values stops onResume from refilling the fields after the user has
		// left on purpose.
		if(v.getId() == R.id.wopay_header_backBtn){//返回
			MyApplication.NameIdActivity_name = "";
			MyApplication.NameIdActivity_id = "";
			finish();			
		}else{
			super.onClick(v);
		}
	}
	
	/**
	 * Set by isPageChecked and read later by CX20 and its response handler, so they always hold
	 * the last values that passed validation.
	 */
	String realName = "";
	String idNumber = "";
	
	//返回按钮
	@Override
	public void onBackPressed() {
		
		//清空传递数据
		MyApplication.NameIdActivity_name = "";
		MyApplication.NameIdActivity_id = "";
		finish();
		
		super.onBackPressed();
	}
	
	/**
	 * When there is no network, a toast is shown and no request is sent. Otherwise the loading
	 * dialog opens, and both the success and error listeners close it. The name is sent Base64
	 * encoded, along with the ID number and the stored user number.
	 */
	public void CX20() {
		

		// 调用 CX20 查询归并关系
		if(!AndroidTools.isNetworkConnected(getApplicationContext())){
			showToast(getString(R.string.wopay_comm_network_not_connected));
			return ;
		}
		
		showLoadingDialog();
		String userNumber = prefs.getUserNumber();
		String url = RequestUrlBuild.getUrl_CX20(this);
		String word = RequestXmlBuild.getXML_CX20(this, Base64Coder.encodeString(realName), idNumber,
				userNumber);
		XMLHttpClient req = new XMLHttpClient(this, 1, url,
				word, new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(final XmlPullParser response) {
						closeLoadingDialog();
						ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
						if(bean != null){
							// Any result code other than "0" shows the server's reason, or a
							// generic message when the reason is empty.
							if(!bean.getResultcode().equals("0")){
								String errorMsg = getString(R.string.wopay_comm_server_request_error);
								if(!TextUtils.isEmpty(bean.getReason())){
									errorMsg = bean.getReason();
								}			
								setErrorTips(errorMsg);
							}else if(bean.getResults() == null){//返回列表为空，进入实名认证页
								Intent itt = new Intent(NameIdActivity.this, IdentificationActivity.class);
								itt.putExtra("realname",realName);
								itt.putExtra("realid",idNumber);
								startActivity(itt);	
							}else{
								
								// With exactly one result, a "201101" value of "0" opens the
								// dialog with two empty lines; any other value goes to
								// IdentificationActivity.
								if(bean.getResults() != null && bean.getResults().size()==1){	
									if(bean.getResults().get(0).get("201101").equals("0")){
										tip2 = "";
										tip1 = "";
										showNameIdDialog(tip1, tip2);
									}else{
										Intent itt = new Intent(NameIdActivity.this, IdentificationActivity.class);
										itt.putExtra("realname",realName);
										itt.putExtra("realid",idNumber);
										startActivity(itt);	
									}

								}
								
								// Row 0 gives the "201102" state passed on to UlistActivity. Rows
								// 1 onward become CX20Bean entries, with "301101" and "301102"
								// copied into _201101 and _201102. For example, 4 results give 3
								// beans and open UlistActivity, while 6 results give 5 beans and
								// show the limit dialog.
								if(bean.getResults() != null && bean.getResults().size() >1){	
									
										String realNameState = bean.getResults().get(0).get("201102");
										
										List<CX20Bean> beanlist = new ArrayList<CX20Bean>();
										for (int i = 1; i < bean.getResults().size(); i++) {
											CX20Bean cbean = new CX20Bean();
											cbean.set_201101(bean.getResults().get(i).get("301101"));
											MyLog.e("nameid", "301101 _" + i + "_ == " + bean.getResults().get(i).get("301101"));
											cbean.set_201102(bean.getResults().get(i).get("301102"));
											MyLog.e("nameid", "301102 _" + i + "_ == " + bean.getResults().get(i).get("301102"));
											beanlist.add(cbean);
										}
										
										if(beanlist.size()>=5){//用户弹出"输入的证件号下用户数已达上限
															//请您更换证件号再进行归并 "
											tip1 = "输入的证件号下用户数已达上限,";
											tip2 = "请您更换证件号再进行归并";
											showNameIdDialog(tip1, tip2);
										}else{
											
											for (int i = 0; i < beanlist.size(); i++) {
												MyLog.e("ulist", "data " + i + "  ==== " + beanlist.get(i).get_201102());
											}
											Intent itt = new Intent(NameIdActivity.this, UlistActivity.class);
											MyLog.e("nameid", "username =  " + realNameEdt.getText().toString());
											MyLog.e("nameid", "userid =  " + idNumberEdt.getText().toString());
											itt.putExtra("username", realName);
											itt.putExtra("userid", idNumber);
											itt.putExtra("userrealnamestate", realNameState);
											Bundle bundle = new Bundle(); 
											bundle.putParcelableArrayList("ulist", (ArrayList<? extends Parcelable>) beanlist);
											itt.putExtras(bundle);
											String s = bean.getResults().get(0).get("201101");
											
											startActivity(itt);
										}
									
								}
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The Volley error message is used as a key into the HttpState map; if no
						// entry matches, the generic server error text is shown.
						String state = VolleyErrorHelper.getMessage(error);
                        String stateStr = HttpState.getHttpStateMap().get(state);
						closeLoadingDialog();
						setErrorTips(TextUtils.isEmpty(stateStr) ? getString(R.string.wopay_comm_server_request_error) : stateStr);
					}
				});
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	
	}
	
	/**
	 * Hold the lines most recently sent to showNameIdDialog.
	 */
	String tip1="";
	String tip2="";
	NameIdDialog dialog = null;
	/**
	 * A previous dialog that is still showing is dismissed before a new one is built with the
	 * given lines.
	 */
	public void showNameIdDialog(String line1, String line2){
		closeNameIdDialog();
		dialog = new NameIdDialog(this, R.style.myCommonDimDialog, R.style.dialog_top_anim, Gravity.CENTER, true, line1, line2);
		dialog.show();
	}
	/**
	 * The reference is cleared only when the dialog was still showing; otherwise it is just
	 * replaced on the next show.
	 */
	public void closeNameIdDialog(){
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
			dialog = null;
		}
	}
	
	/**
	 * Checks run in order, and the first failure writes its tip and returns false. When all checks
	 * pass, the tip is cleared and realName and idNumber keep the cleaned values.
	 */
	private boolean isPageChecked() {
		// 真实姓名
		realName = realNameEdt.getText().toString().trim();
		if (realName.length() == 0) {
			setErrorTips(getString(R.string.wopay_me_identification_inputRealName));
			return false;
		} else {
			String errorInfo = RegExpValidatorUtils.getCheckRealName(realName);
			if (!"".equals(errorInfo)) {
				setErrorTips(getString(R.string.wopay_me_identification_inputSureRealName));
				return false;
			}
		}
		// 身份证号码
		idNumber = idNumberEdt.getText().toString().trim();
		// Spaces are removed before the length checks, so "1234 5678" counts as 8 characters.
		// After that, a 15-character number gets its own rejection message before any format
		// check.
		idNumber = idNumber.replace(" ", "");
		if (idNumber.length() == 0) {
			setErrorTips(getString(R.string.wopay_me_identification_inputIdNumber));
			return false;
		} else if(idNumber.length()==15){
			setErrorTips(getString(R.string.wopay_me_identification_inputSure18IdNumber));
			return false;
		}else if(!RegExpValidatorUtils.IDCardValidate(idNumber)){
			setErrorTips(getString(R.string.wopay_me_identification_inputSureIdNumber));
			return false;
		} else {			
			// The number is lowercased both for IdcardUtils and for storage, so CX20 and the
			// intents receive any letter in lowercase.
			idNumber = idNumber.toLowerCase();
			boolean b = IdcardUtils.validateCard(idNumber);
			if(!b){
				setErrorTips(getString(R.string.wopay_me_identification_inputSureIdNumber));
			    return false;
			}
		}

		setErrorTips("");
		return true;
	}
	
	private void setErrorTips(String tips) {
		errorTipsTV.setText(tips);
	}
	

	@Override
	protected void onResume() {
		
        // Each parked value is applied once and then cleared. Because setText triggers myWatcher,
        // the commit button state is recomputed for the restored text.
        if(!MyApplication.NameIdActivity_name.equals("")){
        	realNameEdt.setText(MyApplication.NameIdActivity_name);
        	MyApplication.NameIdActivity_name = "";
        }
        
        if(!MyApplication.NameIdActivity_id.equals("")){
        	idNumberEdt.setText(MyApplication.NameIdActivity_id);
        	MyApplication.NameIdActivity_id = "";
        }

        super.onResume();
	}
	
	@Override
	protected void onPause() {		
		// Hides the soft keyboard from the whole window before the activity is paused.
		if(imm != null){
		    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);   
		}
		super.onPause();
	}
}
