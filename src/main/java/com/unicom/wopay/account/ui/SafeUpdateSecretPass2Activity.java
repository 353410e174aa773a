/*
 * Screen for changing the security-question answer. It receives the current question id, the
 * question text and the old answer through intent extras and shows the question. It checks the new
 * answer and posts an MM07 XML request carrying MD5 digests of both answers. The question id in
 * the request stays the same as before. On result code "0" it toasts, broadcasts success and
 * finishes; otherwise the server's reason or a fallback appears under the form. The layout must be
 * set before the base onCreate runs, and the receivers registered in onCreate are released in
 * onDestroy.
 */
package com.unicom.wopay.account.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.account.bean.QuestionBean;
import com.unicom.wopay.base.BaseActivity;
import com.unicom.wopay.base.dialog.LoadingDialog;
import com.unicom.wopay.base.dialog.QuestionSpinerPopWindow;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.ContinuationClickUtils;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.aes.Encode;
import com.unicom.wopay.utils.broadcast.MyBroadcast;
import com.unicom.wopay.utils.diy.MyEditText;
import com.unicom.wopay.utils.diy.MyToastHelper;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class SafeUpdateSecretPass2Activity extends BaseActivity {
	private static final String TAG = SafeUpdateSecretPass2Activity.class.getSimpleName();
	
	TextView quesidTv;
	TextView quesTv;
	
    Button backBtn;
    Button questionBtn;
    MyEditText answerEdt;
    TextView smsTipsTV;
    TextView errorTipsTV;
    Button submitBtn;
    
    /**
     * Hides the inherited prefs field of BaseActivity; the two onCreate methods each set their own
     * instance built on this activity.
     */
    MySharedPreferences prefs;
	QuestionSpinerPopWindow questionPop;
	ArrayList<QuestionBean> list;
	
	LoadingDialog loadDialog = null;
	
	String virifyCodeIndex;
	/**
	 * resetNewQuestionNum makes this equal to oldQuestionNum, so the request changes only the
	 * answer and keeps the same question.
	 */
	String newQuestionNum;// 新密保问题ID

	String oldAnswer;//旧密保问题答案
	String oldQuestionNum;//旧密保问题id
	String oldQues;//旧密保问题
	
	Handler handler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must exist before super.onCreate, because BaseActivity.onCreate finds
		// wopay_main_layout with findViewById to attach its keyboard-hiding touch listener.
		setContentView(R.layout.wopay_account_safe_update_secret_pass_2);
		super.onCreate(savedInstanceState); 
		
		prefs = new MySharedPreferences(this);
		handler = new Handler();
		list = new ArrayList<QuestionBean>();
		
		// The caller must supply answer, questionNum and question extras; getExtras returns null
		// for an intent with no extras, and the next line would then throw.
		Bundle extras = getIntent().getExtras();
		oldAnswer = extras.getString("answer");
		oldQuestionNum = extras.getString("questionNum");
		oldQues = extras.getString("question");
		MyLog.e("security_question", "old id=="+oldQuestionNum);
		
		backBtn = (Button) findViewById(R.id.backBtn);
		questionBtn = (Button) findViewById(R.id.questionBtn);
		answerEdt = (MyEditText) findViewById(R.id.answerEdt);
		smsTipsTV = (TextView) findViewById(R.id.smsTipsTV);
		errorTipsTV = (TextView) findViewById(R.id.errorTipsTV);
		submitBtn = (Button) findViewById(R.id.submitBtn);
		quesidTv = (TextView) findViewById(R.id.old_question_id_tv);
		quesidTv.setText(oldQuestionNum);
		quesTv = (TextView) findViewById(R.id.old_question_tv);
		quesTv.setText(oldQues);

		backBtn.setOnClickListener(this);
		questionBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);

		registerBroadcastReciver();
		// The flag is ignored; this only copies the old question id into newQuestionNum before any
		// submit.
		resetNewQuestionNum(false);
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden before the double-click check, so a filtered fast tap still
		// closes it.
		AndroidTools.keyBoxGone(this, v);
		if(ContinuationClickUtils.isFastDoubleClick()){
			return;
		}
		
		if(v.getId() == R.id.backBtn){
			finish();
		}else{
			// Back works offline; the question and submit buttons stop here with a toast when
			// there is no network.
			if (!AndroidTools.isNetworkConnected(this)) {
				showToast(getString(R.string.wopay_comm_network_not_connected));
				return;
			}
			
			if(v.getId() == R.id.questionBtn){
				resetNewQuestionNum(true);
			}
			if(v.getId() == R.id.submitBtn){
				setErrorTips("");
				submitSecurityAnswer();
			}
		}
	}
	
	private void resetNewQuestionNum(boolean isShowDialog){
		newQuestionNum = oldQuestionNum;
	}
	
	private void setErrorTips(String msg){
		errorTipsTV.setText(msg);
		if(TextUtils.isEmpty(msg)){
			errorTipsTV.setVisibility(View.GONE);
		}else{
			errorTipsTV.setVisibility(View.VISIBLE);
		}
	}
	
	private void setSmsTips(String msg){
		smsTipsTV.setText(msg);
		if(TextUtils.isEmpty(msg)){
			smsTipsTV.setVisibility(View.GONE);
		}else{
			smsTipsTV.setVisibility(View.VISIBLE);
		}
	}
	
	private void submitSecurityAnswer(){
		// Checks stop at the first failure, in order: empty, length outside 2 to 24 chars, then
		// any space. For example "a" fails the length check, and "ab cd" (5 chars) passes it but
		// fails on the space.
		if(TextUtils.isEmpty(answerEdt.getText().toString())){
			setErrorTips("请输入新密保答案.");
		}else if(answerEdt.getText().toString().length()<2 || answerEdt.getText().toString().length()>24){
			setErrorTips("2-24位，太长太短不好哦");
		}
		else if(answerEdt.getText().toString().indexOf(" ")!=-1){
			setErrorTips("不能用空格呗");
		}
		else{
			showLoadingDialog();
			String strURL = RequestUrlBuild.getUrl_MM07(SafeUpdateSecretPass2Activity.this);
			// Arguments: "0", the stored mobile, the old question id, MD5 of the old answer from
			// the extras, the new question id, MD5 of the typed answer, then two empty strings.
			String requestXML = RequestXmlBuild.getXML_MM07(SafeUpdateSecretPass2Activity.this, "0", prefs.getMobile(), 
					oldQuestionNum, 
					Encode.Md5(oldAnswer, false), 
					newQuestionNum, 
					Encode.Md5(answerEdt.getText().toString(), false), 
					"", "");
			XMLHttpClient strReq = new XMLHttpClient(SafeUpdateSecretPass2Activity.this, Request.Method.POST, strURL, requestXML, new Response.Listener<XmlPullParser>() {
				public void onResponse(XmlPullParser response) {
					closeLoadingDialog();
					ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
					if(bean == null){
						setErrorTips("服务器无响应.");
					}else if(!TextUtils.isEmpty(bean.getResultcode()) && bean.getResultcode().equals("0")){
						showToast("密保问题修改成功.");
						MyBroadcast.sendSecurityPassSuccessBroadcast(SafeUpdateSecretPass2Activity.this);
						finish();
					}else{
						String reason = "系统错误";
						if(!TextUtils.isEmpty(bean.getReason())){
							reason = bean.getReason();
						}
						setErrorTips(reason);
					}
				}
			}, new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					closeLoadingDialog();
					// The helper's message string is the key into the HttpState map, and the
					// mapped value is what the toast shows.
					String state = VolleyErrorHelper.getMessage(error);
					String errorMsg = HttpState.getHttpStateMap().get(state);
					MyLog.e(TAG, "state:"+state+"==="+"errorMsg:"+errorMsg);
					showToast(errorMsg);
				}
			}); 
			MyApplication.getInstance().addToRequestQueue(strReq, TAG);
		}
	}
	
	private void showQuestionDialog(){
		if(questionPop == null){
			questionPop = new QuestionSpinerPopWindow(this);
			questionPop.setWidth(questionBtn.getWidth());
			questionPop.setData(list);
		}
		questionPop.showAsDropDown(questionBtn, 0, -5);
	}
	
	private void showLoadingDialog(){
		if(loadDialog == null){
			loadDialog = new LoadingDialog(this);
			// With back and outside touches both disabled, the dialog only goes away through
			// closeLoadingDialog, which each response listener calls.
			loadDialog.setCancelable(false);
			loadDialog.setCanceledOnTouchOutside(false);
			loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
		}
		loadDialog.show();
	}
	
	private void closeLoadingDialog(){
		if(loadDialog != null){
			loadDialog.dismiss();
		}
	}
	
	private void showToast(String msg){
		MyToastHelper.makeText(SafeUpdateSecretPass2Activity.this, msg, MyToastHelper.LENGTH_LONG).setAnimation(R.style.toast_anim).show();
	}
	
	/**
	 * Both the global text-change action and the local question-choice action lead here; submit is
	 * enabled exactly when the answer field holds text.
	 */
	BroadcastReceiver myBR = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getAction();
			if(!TextUtils.isEmpty(answerEdt.getText().toString())){
				submitBtn.setEnabled(true);
			}else{
				submitBtn.setEnabled(false);
			}
		}
	};
	
	private void registerBroadcastReciver(){
		MyLog.e(TAG, "registerBroadcastReciver");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.unicom.wopay.utils.broadcast.textChange");
		// The same receiver is registered twice, with the system and with LocalBroadcastManager,
		// so unRegisterBroadcastReciver undoes both.
		registerReceiver(myBR, intentFilter);
		LocalBroadcastManager.getInstance(this).registerReceiver(myBR, new IntentFilter("com.unicom.wopay.utils.broadcast.questionChoice"));
	}
	
	private void unRegisterBroadcastReciver(){
		MyLog.e(TAG, "unRegisterBroadcastReciver");
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(myBR);
			unregisterReceiver(myBR);
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onStart(){
		MyLog.e(TAG, "onStart");
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		MyLog.e(TAG, "onResume");
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		MyLog.e(TAG, "onPause");
		super.onPause();
	}
	
	@Override
	public void onStop() {
		MyLog.e(TAG, "onStop");
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		MyLog.e(TAG, "onDestroy");
		// Receivers and the dialog are released before super.onDestroy, which then unregisters the
		// base class's own receiver.
		unRegisterBroadcastReciver();
		closeLoadingDialog();
		super.onDestroy();
	}
}
