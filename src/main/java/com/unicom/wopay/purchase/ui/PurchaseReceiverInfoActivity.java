/*
 * Form that adds a new receiver. Name, mobile and detailed address are typed in, and province,
 * city and district are picked from three cascading drop-downs. Each drop-down is filled by
 * searchReceiverAddress(parentId): provinces use "0", cities use the chosen province id and
 * districts use the chosen city id. Reloading a level clears every level below it. Submit checks
 * all six fields in a fixed order, then writes the bean with db.saveReceiver and finishes. The
 * submit button's enabled state is recomputed after each pick and on each "textChange" broadcast.
 * The broadcast receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.unicom.wopay.purchase.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.base.BaseActivity;
import com.unicom.wopay.base.dialog.LoadingDialog;
import com.unicom.wopay.base.dialog.ReceiverAddressSpinerPopWindow;
import com.unicom.wopay.base.interfaces.IReceiverAddress;
import com.unicom.wopay.purchase.bean.PurchaseReceiverAddressBean;
import com.unicom.wopay.purchase.bean.PurchaseReceiverBean;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.database2.MyDBHelper;
import com.unicom.wopay.utils.diy.MyEditText;
import com.unicom.wopay.utils.diy.MyToastHelper;

import java.util.ArrayList;

/**
 * 
 * @説明 收货人信息，用户添加
 */
public class PurchaseReceiverInfoActivity extends BaseActivity {
	private static final String TAG = PurchaseReceiverInfoActivity.class.getSimpleName();
	MySharedPreferences prefs = null;

	Handler handler;
	
	MyDBHelper db;

	Button backBtn;
	MyEditText nameEdt;
	MyEditText mobileEdt;
	MyEditText addressEdt;
	Button areaBtn;
	Button provinceBtn;
	Button cityBtn;
	TextView errorTipsTV;
	Button submitBtn;

	/**
	 * Created once in onCreate and filled only when submit passes every check.
	 */
	PurchaseReceiverBean bean;
	
	/**
	 * Current picks; null means not chosen. A province reload resets city and area to null, and a
	 * city reload resets area.
	 */
	PurchaseReceiverAddressBean province;
	PurchaseReceiverAddressBean city;
	PurchaseReceiverAddressBean area;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_purchase_receiver_info);
		super.onCreate(savedInstanceState);

		prefs = new MySharedPreferences(this);
		
		db = new MyDBHelper(this.getContentResolver());

		handler = new Handler();
		
		bean = new PurchaseReceiverBean();
		
		initView();
		
		registerBroadcastReciver();
	}
	
	private void initView(){
		backBtn = (Button) findViewById(R.id.backBtn);
		nameEdt = (MyEditText) findViewById(R.id.nameEdt);
		mobileEdt = (MyEditText) findViewById(R.id.mobileEdt);
		mobileEdt.setRule(1);
		addressEdt = (MyEditText) findViewById(R.id.addressEdt);
		addressEdt.setSingleLine(false);
		provinceBtn = (Button) findViewById(R.id.provinceBtn);
		cityBtn = (Button) findViewById(R.id.cityBtn);
		areaBtn = (Button) findViewById(R.id.areaBtn);
		errorTipsTV = (TextView) findViewById(R.id.errorTipsTV);
		submitBtn = (Button) findViewById(R.id.submitBtn);
		
		initListener();
	}
	
	private void initListener(){
		backBtn.setOnClickListener(clickListener);
		submitBtn.setOnClickListener(clickListener);
		provinceBtn.setOnClickListener(clickListener);
		cityBtn.setOnClickListener(clickListener);
		areaBtn.setOnClickListener(clickListener);
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.backBtn){
				finish();
			}
			else if(v.getId() == R.id.submitBtn){
				saveReceiver();
			}
			else if(v.getId() == R.id.provinceBtn){
				loadProvince();
			}
			else if(v.getId() == R.id.cityBtn){
				// The city button does nothing until a province is picked, and the area button
				// likewise waits for a city.
				if(province != null)
					loadCity(province.getId());
			}
			else if(v.getId() == R.id.areaBtn){
				if(city != null)
					loadArea(city.getId());
			}
		}
	};
	
	/**
	 * A null or empty tip hides the view, and any other text shows it.
	 */
	private void setErrorTips(String tips) {
		errorTipsTV.setText(tips);
		if (TextUtils.isEmpty(tips)) {
			errorTipsTV.setVisibility(View.GONE);
		} else {
			errorTipsTV.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 
	 * @説明 保存收货人信息
	 */
	private void saveReceiver(){
		// Only the first failing check is shown. Example: name filled and mobile empty gives
		// "请输入收货人手机号码.", and nothing is saved.
		if (TextUtils.isEmpty(nameEdt.getText().toString())) {
			setErrorTips("请输入收货人姓名.");
			return;
		} else if (TextUtils.isEmpty(mobileEdt.getText().toString())) {
			setErrorTips("请输入收货人手机号码.");
			return;
		} else if (TextUtils.isEmpty(addressEdt.getText().toString())) {
			setErrorTips("请输入详细地址.");
			return;
		} else if (province == null) {
			setErrorTips("请选择省份.");
			return;
		} else if (city == null) {
			setErrorTips("请选择市.");
			return;
		} else if (area == null) {
			setErrorTips("请选择区/县.");
			return;
		} else {
			bean.setName(nameEdt.getText().toString());
			// Spaces are stripped from the number, so "138 0000 0000" is stored as "13800000000".
			bean.setPhone(mobileEdt.getText().toString().replaceAll(" ", ""));
			bean.setProvinceId(province.getId());
			bean.setProvince(province.getAreaName());
			bean.setCityId(city.getId());
			bean.setCity(city.getAreaName());
			bean.setAreaId(area.getId());
			bean.setArea(area.getAreaName());
			bean.setAddress(addressEdt.getText().toString());
			// Owner is set from the same prefs.getUserInfo().get_201104() value that the list
			// screen queries with.
			bean.setUser(prefs.getUserInfo().get_201104());
			
			// Saved synchronously on the main thread before the toast and finish.
			db.saveReceiver(bean);
			
			showToast("收货人信息保存成功");
			
			PurchaseReceiverInfoActivity.this.finish();
		}
	}
	
	private class getProvinceDataTask extends AsyncTask<String, Integer, ArrayList<PurchaseReceiverAddressBean>>{
		@Override
		protected void onPostExecute(ArrayList<PurchaseReceiverAddressBean> datas) {
			// Clearing happens when the province list loads, not when a province is picked.
			// Opening the province drop-down and dismissing it therefore still empties city and
			// area, while the chosen province stays.
			city = null;
			cityBtn.setText("");
			if(cityPop != null)
				cityPop.refreshData(new ArrayList<PurchaseReceiverAddressBean>());
			
			area = null;
			areaBtn.setText("");
			if(areaPop != null)
				areaPop.refreshData(new ArrayList<PurchaseReceiverAddressBean>());
			
			showProvincePop(datas);
			
			cancel(false);
		}
		
		@Override
		protected ArrayList<PurchaseReceiverAddressBean> doInBackground(String... params) {
			// params[0] is the parent id whose children are returned.
			String parentId = params[0];
			
			ArrayList<PurchaseReceiverAddressBean> datas = db.searchReceiverAddress(parentId);
			
			return datas;
		}
	}
	
	private class getCityDataTask extends AsyncTask<String, Integer, ArrayList<PurchaseReceiverAddressBean>>{
		@Override
		protected void onPostExecute(ArrayList<PurchaseReceiverAddressBean> datas) {
			// A city reload clears only the district level below it.
			area = null;
			areaBtn.setText("");
			if(areaPop != null)
				areaPop.refreshData(new ArrayList<PurchaseReceiverAddressBean>());
			
			showCityPop(datas);
			
			cancel(false);
		}
		
		@Override
		protected ArrayList<PurchaseReceiverAddressBean> doInBackground(String... params) {
			String parentId = params[0];
			
			ArrayList<PurchaseReceiverAddressBean> datas = db.searchReceiverAddress(parentId);
			
			return datas;
		}
	}
	
	private class getAreaDataTask extends AsyncTask<String, Integer, ArrayList<PurchaseReceiverAddressBean>>{
		@Override
		protected void onPostExecute(ArrayList<PurchaseReceiverAddressBean> datas) {
			
			// The district level is the last one, so there is nothing below it to clear.
			showAreaPop(datas);
			
			cancel(false);
		}
		
		@Override
		protected ArrayList<PurchaseReceiverAddressBean> doInBackground(String... params) {
			String parentId = params[0];
			
			ArrayList<PurchaseReceiverAddressBean> datas = db.searchReceiverAddress(parentId);
			
			return datas;
		}
	}
	
	private void loadProvince(){
		// "0" is the parent id that loadProvince passes for the top level.
		new getProvinceDataTask().execute("0");
	}
	
	private void loadCity(String provinceID){
		new getCityDataTask().execute(provinceID);
	}
	
	private void loadArea(String cityID){
		new getAreaDataTask().execute(cityID);
	}
	
	ReceiverAddressSpinerPopWindow provincePop;
	private void showProvincePop(ArrayList<PurchaseReceiverAddressBean> datas){
		// Each pop-up is created once. Its width is taken from its button at the first show, and
		// later size changes are not applied.
		if(provincePop == null){
			provincePop = new ReceiverAddressSpinerPopWindow(this);
			provincePop.setWidth(provinceBtn.getWidth());
			provincePop.setItemListener(provinceListener);
		}
		
		// The window is shown first, and refreshData then swaps in the loaded rows.
		provincePop.showAsDropDown(provinceBtn,0,1);
		provincePop.refreshData(datas);
	}
	
	ReceiverAddressSpinerPopWindow cityPop;
	private void showCityPop(ArrayList<PurchaseReceiverAddressBean> datas){
		if(cityPop == null){
			cityPop = new ReceiverAddressSpinerPopWindow(this);
			cityPop.setWidth(cityBtn.getWidth());
			cityPop.setItemListener(cityListener);
		}
		
		cityPop.showAsDropDown(cityBtn,0,0);
		cityPop.refreshData(datas);
	}
	
	ReceiverAddressSpinerPopWindow areaPop;
	private void showAreaPop(ArrayList<PurchaseReceiverAddressBean> datas){
		if(areaPop == null){
			areaPop = new ReceiverAddressSpinerPopWindow(this);
			areaPop.setWidth(areaBtn.getWidth());
			areaPop.setItemListener(areaListener);
		}
		
		areaPop.showAsDropDown(areaBtn,0,0);
		areaPop.refreshData(datas);
	}
	
	IReceiverAddress provinceListener = new IReceiverAddress() {
		@Override
		public void onItemClick(int position) {
			// getData reads from the pop-up's current rows. Setting the button text matters
			// because updateSubmitBtnState checks the button text, not the province field.
			province = provincePop.getData(position);
			provinceBtn.setText(province.getAreaName());
			
			updateSubmitBtnState();
		}
	};
	
	IReceiverAddress cityListener = new IReceiverAddress() {
		@Override
		public void onItemClick(int position) {
			city = cityPop.getData(position);
			cityBtn.setText(city.getAreaName());
			
			updateSubmitBtnState();
		}
	};
	
	IReceiverAddress areaListener = new IReceiverAddress() {
		@Override
		public void onItemClick(int position) {
			area = areaPop.getData(position);
			areaBtn.setText(area.getAreaName());
			
			updateSubmitBtnState();
		}
	};
	
	/**
	 * Enabled only when all three text fields and all three picker buttons have text. Because the
	 * load tasks clear button text, picking an area and then reloading provinces leaves areaBtn
	 * empty and disables submit.
	 */
	private void updateSubmitBtnState(){

		boolean isChange = true;
		if (TextUtils.isEmpty(nameEdt.getText().toString())){
			isChange = false;
		}
		else if (TextUtils.isEmpty(mobileEdt.getText().toString())){
			isChange = false;
		}
		else if(TextUtils.isEmpty(addressEdt.getText().toString())){
			isChange = false;
		}
		else if(TextUtils.isEmpty(provinceBtn.getText().toString())){
			isChange = false;
		}
		else if(TextUtils.isEmpty(cityBtn.getText().toString())){
			isChange = false;
		}
		else if(TextUtils.isEmpty(areaBtn.getText().toString())){
			isChange = false;
		}
		
		if(isChange){
			submitBtn.setEnabled(true);
		}
		else{
			submitBtn.setEnabled(false);
		}
	}
	
	/**
	 * Any broadcast with this action re-evaluates the submit button.
	 */
	private void registerBroadcastReciver(){
		MyLog.e(TAG, "registerBroadcastReciver");
		IntentFilter intentFilter = new IntentFilter(); 
	    intentFilter.addAction("com.unicom.wopay.utils.broadcast.textChange");   
	    registerReceiver(myBR, intentFilter);
	}
	
	private void unRegisterBroadcastReciver(){
		MyLog.e(TAG, "unRegisterBroadcastReciver");
		// unregisterReceiver throws when the receiver is not registered, and that exception is
		// swallowed here.
		try{
			unregisterReceiver(myBR);
		}
		catch(Exception e){}
	}
	
	//动态注册广播
	BroadcastReceiver myBR = new BroadcastReceiver(){
	  @Override
	  public void onReceive(Context context, Intent intent){
	    if (intent.getAction().equals("com.unicom.wopay.utils.broadcast.textChange"))
	    {
	    	updateSubmitBtnState();
	    }
	  }
	};

	LoadingDialog loadDialog = null;

	private void showLoadingDialog() {
		// Created once, and neither the back key nor a touch outside can dismiss it.
		if (loadDialog == null) {
			loadDialog = new LoadingDialog(this);
			loadDialog.setCancelable(false);
			loadDialog.setCanceledOnTouchOutside(false);
			loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
		}
		loadDialog.show();
	}

	private void closeLoadingDialog() {
		if (loadDialog != null) {
			loadDialog.dismiss();
		}
	}
	
	// 提示框
	private void showToast(String message) {
		// Long-duration toast with the toast_anim animation style.
		MyToastHelper.makeText(this, message, MyToastHelper.LENGTH_LONG).setAnimation(R.style.toast_anim).show();
	}

	// 返回键监听
	private void back() {
		this.finish();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first ACTION_DOWN of a back press closes the form, and returning true consumes
		// it.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0)) {
			back();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public void onStart() {
		MyLog.e(TAG, "onStart");
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		MyLog.e(TAG, "onResume");
		super.onResume();
	}

	// 暂停
	@Override
	protected void onPause() {
		MyLog.e(TAG, "onPause");
		super.onPause();
	}

	// 停止
	@Override
	public void onStop() {
		MyLog.e(TAG, "onStop");
		super.onStop();
	}

	// 销毁
	@Override
	protected void onDestroy() {
		MyLog.e(TAG, "onDestroy");
		
		closeLoadingDialog();
		
		// Unregistering before super.onDestroy stops textChange broadcasts from reaching a
		// destroyed screen.
		unRegisterBroadcastReciver();

		super.onDestroy();
	}
}
