/*
 * Shows the entry screen for recovering the payment password. One button opens the
 * security-question flow, one opens a call dialog, and one closes the screen. The
 * security-question row starts visible or hidden from the "security_question_no" extra. Each
 * onResume then queries the server with the stored mobile number and lets the reply set the row's
 * visibility through the handler. A non-empty first result map shows the row, while an empty
 * result list or a non-zero result code hides it. A network error leaves the row as it was and
 * only shows a toast.
 */
package com.unicom.wopay.account.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.base.ExtBaseActivity;
import com.unicom.wopay.base.dialog.Call400Dialog;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;

import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class RetrievePayPassPrevActivity extends ExtBaseActivity {
	Button passBtn;//密码验证
	Button callBtn;
	Button backBtn;
	
	LinearLayout call400ll;
	LinearLayout questionll;
	
	Call400Dialog callDialog = null;
	
	/**
	 * Message 1 shows the security-question row and 0 hides it; any other value changes nothing.
	 * The handler is created along with the activity on the main thread, so its view changes run
	 * there.
	 */
	Handler handle = new Handler(){
    	public void handleMessage(Message msg) {
    		if(1 == msg.what){
    			questionll.setVisibility(View.VISIBLE);
    		}
    		
    		if(msg.what == 0){
    			questionll.setVisibility(View.GONE);
    		}
    	}
    };
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.wopay_account_safe_find_pay_pass_1_prev);
		super.onCreate(savedInstanceState);

		questionll = (LinearLayout) findViewById(R.id.security_question_ll);

		// Without the extra the row keeps its layout visibility; with it, a null or empty value
		// hides the row. This is only the starting state, because onResume queries the server
		// right after.
		if(getIntent().hasExtra("security_question_no")){
    		if(TextUtils.isEmpty(getIntent().getStringExtra("security_question_no"))){
    			questionll.setVisibility(View.GONE);
    		}else{
    			questionll.setVisibility(View.VISIBLE);
    		}
    	}
		
		//security question
		passBtn = (Button) findViewById(R.id.accountSecurityQuestionBtn);
		passBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RetrievePayPassPrevActivity.this,SafeFindPayPass1Activity.class);
				startActivity(intent);
			}
		});
		//call 400
		callBtn = (Button) findViewById(R.id.call400Btn);
		callBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showCallDialog();
			}
		});
		
		backBtn = (Button) findViewById(R.id.pass_back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyLog.e("click", "click back.............");
				finish();
			}
		});
		
		
	}
	
	/**
	 * The dialog is built once and reused; dismissing it before show makes each tap restart the
	 * same instance.
	 */
	private void showCallDialog(){
		if(callDialog == null){
			callDialog = new Call400Dialog(this,
					R.style.myCommonDimDialog, 
					R.style.dialog_bottom_anim, 
					Gravity.BOTTOM, 
					true);
		}
		closeCallDialog();
		callDialog.show();
	}
	
	private void closeCallDialog(){
		if(callDialog != null){
			callDialog.dismiss();
		}
	}

	private void querySecurityQuestion(){
		// Without a connection only a toast appears and no loading dialog opens, so the row keeps
		// its current visibility.
		if (!AndroidTools.isNetworkConnected(this)) {
			showToast(getString(R.string.wopay_comm_network_not_connected));
			return;
		}
		showLoadingDialog();
		
		String url = RequestUrlBuild.getUrl_MM12(this);
		String word = RequestXmlBuild.getXML_MM12(this, prefs.getMobile());
		
		com.unicom.wopay.utils.net.XMLHttpClient req = 
				new com.unicom.wopay.utils.net.XMLHttpClient(
				this, Request.Method.POST,
				url, 
				word,
				new Response.Listener<XmlPullParser>() {

					@Override
					public void onResponse(XmlPullParser response) {
						closeLoadingDialog();
						ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
						if(bean == null){
							showToast(
									"");
						}else{
							// Example: result code "0" with a first map holding entries sends 1.
							// Result code "0" with an empty results list, or any other code such
							// as "1", sends 0.
							if(!TextUtils.isEmpty(bean.getResultcode())
									&& bean.getResultcode().equals("0")){
								//查询成功
								if(bean.getResults() != null && bean.getResults().size()>0){
									HashMap<String, String> tempHashmap = bean.getResults().get(0);
									
									// Only the size of the first map is checked; its values are
									// never read.
									if(tempHashmap.size() > 0){
										handle.sendEmptyMessage(1);
									}else{
										handle.sendEmptyMessage(0);
									}
								}else{
									String error ="";
									if(!TextUtils.isEmpty(bean.getReason())){
										error = bean.getReason();
									}
									handle.sendEmptyMessage(0);
								}
							}else{
								String error ="";
								if(!TextUtils.isEmpty(bean.getReason())){
									error = bean.getReason();
								}
								handle.sendEmptyMessage(0);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						closeLoadingDialog();
						// The Volley error is reduced to a state key and mapped to display text
						// through HttpState; the row's visibility is not touched.
						String state = VolleyErrorHelper.getMessage(error);
						String errorMsg = HttpState.getHttpStateMap().get(state);
						showToast(errorMsg);
					}
				});
		// The request joins the shared application queue under this class's name as its tag.
		MyApplication.getInstance().addToRequestQueue(req,getClass().getName());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Querying on every resume refreshes the row again after the user returns from
		// SafeFindPayPass1Activity.
		querySecurityQuestion();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
}
