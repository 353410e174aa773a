/*
 * Lets the user edit a saved delivery receiver: name, mobile number, detailed address, and a
 * province, city and district chosen from cascading drop-down lists. The opening intent supplies
 * the bean to edit, and its fields fill the form. Each list is loaded from the local database on
 * an AsyncTask and shown in a lazily built popup. Choosing an item stores it in province, city or
 * area. Loading a higher level clears the levels below it. A text-change broadcast and every
 * selection re-evaluate whether submit is enabled, and submit validates, writes the bean back to
 * the database and closes the screen.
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

public class PurchaseReceiverInfoEditActivity extends BaseActivity {
	private static final String TAG = PurchaseReceiverInfoEditActivity.class
			.getSimpleName();
	MySharedPreferences prefs = null;
	Handler handler;
	/**
	 * Shared by the three background lookup tasks and by the final update in editReceiver.
	 */
	MyDBHelper db;
	/**
	 * The receiver being edited; editReceiver copies the form into this same object before saving
	 * it.
	 */
	PurchaseReceiverBean bean;

	// 地址信息
	PurchaseReceiverAddressBean province;
	/**
	 * With province, holds the current selection; null means nothing is chosen, which editReceiver
	 * rejects and which stops the click listener opening the next level down.
	 */
	PurchaseReceiverAddressBean city;
	PurchaseReceiverAddressBean area;

	Button backBtn;
	MyEditText nameEdt;
	MyEditText mobileEdt;
	MyEditText addressEdt;
	Button provinceBtn;
	Button cityBtn;
	Button areaBtn;
	TextView errorTipsTV;
	Button submitBtn;

	/**
	 * Each popup is built on first use and then reused, so its width comes from its button at that
	 * first show.
	 */
	ReceiverAddressSpinerPopWindow provincePop;
	ReceiverAddressSpinerPopWindow cityPop;
	ReceiverAddressSpinerPopWindow areaPop;

	/**
	 * City and area lists open only once the level above is set; a tap on cityBtn with no
	 * province, or on areaBtn with no city, does nothing.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.backBtn) {
				finish();
			} else if (v.getId() == R.id.submitBtn) {
				editReceiver();
			} else if (v.getId() == R.id.provinceBtn) {
				loadProvince();
			} else if (v.getId() == R.id.cityBtn) {
				if (province != null) {
					loadCity(province.getId());
				}
			} else if (v.getId() == R.id.areaBtn) {
				if (city != null) {
					loadArea(city.getId());
				}
			}
		}
	};

	/**
	 * Selection callbacks take the item at the tapped position from their popup's current data,
	 * show its name on the button and re-check the submit state.
	 */
	IReceiverAddress provinceListener = new IReceiverAddress() {

		@Override
		public void onItemClick(int pos) {
			province = provincePop.getData(pos);
			provinceBtn.setText(province.getAreaName());
			updateSubmitBtnState();
		}
	};

	IReceiverAddress cityListener = new IReceiverAddress() {

		@Override
		public void onItemClick(int pos) {
			city = cityPop.getData(pos);
			cityBtn.setText(city.getAreaName());
			updateSubmitBtnState();
		}
	};

	IReceiverAddress areaListener = new IReceiverAddress() {

		@Override
		public void onItemClick(int pos) {
			area = areaPop.getData(pos);
			areaBtn.setText(area.getAreaName());
			updateSubmitBtnState();
		}
	};

	/**
	 * The edit boxes report typing through this broadcast rather than a TextWatcher, so submit is
	 * re-checked on every text change.
	 */
	BroadcastReceiver myBR = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.unicom.wopay.utils.broadcast.textChange")) {
				updateSubmitBtnState();
			}
		}
	};
	LoadingDialog loadDialog = null;

	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_purchase_receiver_info);
		super.onCreate(savedInstanceState);
		prefs = new MySharedPreferences(PurchaseReceiverInfoEditActivity.this);
		db = new MyDBHelper(PurchaseReceiverInfoEditActivity.this
				.getContentResolver());
		handler = new Handler();

		// Must run before the form is filled below, since it assigns the view fields that are
		// written to.
		initView();

		// Used when the intent has no extras, so editReceiver still has an object to fill.
		bean = new PurchaseReceiverBean();
		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			bean = (PurchaseReceiverBean) bd.getSerializable("bean");

			// Rebuilds the three selections from the stored ids and names, so an unchanged address
			// passes validation without reopening any list.
			province = new PurchaseReceiverAddressBean();
			province.setId(bean.getProvinceId());
			province.setAreaName(bean.getProvince());

			city = new PurchaseReceiverAddressBean();
			city.setId(bean.getCityId());
			city.setAreaName(bean.getCity());

			area = new PurchaseReceiverAddressBean();
			area.setId(bean.getAreaId());
			area.setAreaName(bean.getArea());

			nameEdt.setText(bean.getName());
			mobileEdt.setText(bean.getPhone());
			addressEdt.setText(bean.getAddress());
			provinceBtn.setText(province.getAreaName());
			cityBtn.setText(city.getAreaName());
			areaBtn.setText(area.getAreaName());

			updateSubmitBtnState();
		}

		// 注册广播接收器，以便接收来自使用edittext输入的变化情况
		registerBroadcastReciver();
	}

	private void initView() {
		backBtn = (Button) this.findViewById(R.id.backBtn);

		nameEdt = (MyEditText) this.findViewById(R.id.nameEdt);

		mobileEdt = (MyEditText) this.findViewById(R.id.mobileEdt);
		mobileEdt.setRule(1);

		addressEdt = (MyEditText) this.findViewById(R.id.addressEdt);
		addressEdt.setSingleLine(false);

		provinceBtn = (Button) this.findViewById(R.id.provinceBtn);
		cityBtn = (Button) this.findViewById(R.id.cityBtn);
		areaBtn = (Button) this.findViewById(R.id.areaBtn);

		errorTipsTV = (TextView) this.findViewById(R.id.errorTipsTV);

		submitBtn = (Button) this.findViewById(R.id.submitBtn);

		initListener();
	}

	private void initListener() {
		backBtn.setOnClickListener(clickListener);
		submitBtn.setOnClickListener(clickListener);
		provinceBtn.setOnClickListener(clickListener);
		cityBtn.setOnClickListener(clickListener);
		areaBtn.setOnClickListener(clickListener);
	}

	/**
	 * An empty or null message both clears and hides the tip line; any other text shows it.
	 */
	private void setErrorTips(String msg) {
		errorTipsTV.setText(msg);
		if (TextUtils.isEmpty(msg)) {
			errorTipsTV.setVisibility(View.GONE);
		} else {
			errorTipsTV.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 修改收货人信息.
	 */
	private void editReceiver() {
		// Checks run in form order and stop at the first failure, so only one tip shows at a time
		// and nothing is saved until all six pass.
		if (TextUtils.isEmpty(nameEdt.getText().toString())) {
			setErrorTips("请输入收货人姓名.");
			return;
		}
		if (TextUtils.isEmpty(mobileEdt.getText().toString())) {
			setErrorTips("请输入收货人手机号码.");
			return;
		}
		if (TextUtils.isEmpty(addressEdt.getText().toString())) {
			setErrorTips("请输入详细地址.");
			return;
		}
		if (province == null) {
			setErrorTips("请选择省份.");
			return;
		}
		if (city == null) {
			setErrorTips("请选择市.");
			return;
		}
		if (area == null) {
			setErrorTips("请选择区/县.");
			return;
		}

		bean.setName(nameEdt.getText().toString());
		// Spaces are stripped from the phone before storing, for example "12 34" is saved as
		// "1234".
		bean.setPhone(mobileEdt.getText().toString().replaceAll(" ", ""));
		bean.setProvinceId(province.getId());
		bean.setProvince(province.getAreaName());
		bean.setCityId(city.getId());
		bean.setCity(city.getAreaName());
		bean.setAreaId(area.getId());
		bean.setArea(area.getAreaName());
		bean.setAddress(addressEdt.getText().toString());

		// Saves to the database, then shows the toast and finishes; no result is passed back to
		// the caller.
		db.updateReceiver(bean);
		showToast("收货人信息修改成功");

		finish();
	}

	/**
	 * Each task queries children of the given parent id on a worker thread, then fills its popup
	 * in onPostExecute on the UI thread.
	 */
	private class getAreaDataTask extends
			AsyncTask<String, Integer, ArrayList<PurchaseReceiverAddressBean>> {
		@Override
		protected void onPostExecute(ArrayList<PurchaseReceiverAddressBean> result) {
			showAreaPop(result);
			cancel(false);
		}

		@Override
		protected ArrayList<PurchaseReceiverAddressBean> doInBackground(String... params) {
			String parentId = params[0];
			ArrayList<PurchaseReceiverAddressBean> result = db
					.searchReceiverAddress(parentId);
			return result;
		}

	}

	private class getCityDataTask extends
			AsyncTask<String, Integer, ArrayList<PurchaseReceiverAddressBean>> {

		@Override
		protected void onPostExecute(ArrayList<PurchaseReceiverAddressBean> result) {
			// Loading a new city list clears any chosen district and empties the district popup,
			// since it belonged to the previous list.
			area = null;
			areaBtn.setText("");
			if (areaPop != null) {
				areaPop.refreshData(new ArrayList<PurchaseReceiverAddressBean>());
			}
			showCityPop(result);
			cancel(false);
		}

		@Override
		protected ArrayList<PurchaseReceiverAddressBean> doInBackground(String... params) {
			String parentId = params[0];
			ArrayList<PurchaseReceiverAddressBean> result = db
					.searchReceiverAddress(parentId);
			return result;
		}
	}

	private class getProvinceDataTask extends
			AsyncTask<String, Integer, ArrayList<PurchaseReceiverAddressBean>> {

		@Override
		protected void onPostExecute(ArrayList<PurchaseReceiverAddressBean> result) {
			// Opening the province list clears both city and district, with their buttons and
			// popups, before the user has picked, so the submit check sees empty buttons.
			city = null;
			cityBtn.setText("");
			if (cityPop != null) {
				cityPop.refreshData(new ArrayList<PurchaseReceiverAddressBean>());
			}

			area = null;
			areaBtn.setText("");
			if (areaPop != null) {
				areaPop.refreshData(new ArrayList<PurchaseReceiverAddressBean>());
			}

			showProvincePop(result);
			cancel(false);
		}

		@Override
		protected ArrayList<PurchaseReceiverAddressBean> doInBackground(String... params) {
			String parentId = params[0];
			ArrayList<PurchaseReceiverAddressBean> result = db
					.searchReceiverAddress(parentId);
			return result;
		}

	}

	private void loadProvince() {
		getProvinceDataTask task = new getProvinceDataTask();
		// Provinces are the rows whose parent id is "0"; cities and districts use the id of the
		// chosen parent.
		task.execute("0");
	}

	private void loadCity(String parentID) {
		getCityDataTask task = new getCityDataTask();
		task.execute(parentID);
	}

	private void loadArea(String parentID) {
		getAreaDataTask task = new getAreaDataTask();
		task.execute(parentID);
	}

	private void showProvincePop(ArrayList<PurchaseReceiverAddressBean> data) {
		if (provincePop == null) {
			provincePop = new ReceiverAddressSpinerPopWindow(
					PurchaseReceiverInfoEditActivity.this);
			// Matches the popup width to its button; the button must already be laid out, which
			// holds because this runs after a tap.
			provincePop.setWidth(provinceBtn.getWidth());
			provincePop.setItemListener(provinceListener);
		}

		// The popup is shown first and then given the fresh list, so reuse always shows the latest
		// query result.
		provincePop.showAsDropDown(provinceBtn, 0, 1);
		provincePop.refreshData(data);
	}

	private void showCityPop(ArrayList<PurchaseReceiverAddressBean> data) {
		if (cityPop == null) {
			cityPop = new ReceiverAddressSpinerPopWindow(
					PurchaseReceiverInfoEditActivity.this);
			cityPop.setWidth(cityBtn.getWidth());
			cityPop.setItemListener(cityListener);
		}

		cityPop.showAsDropDown(cityBtn, 0, 0);
		cityPop.refreshData(data);
	}

	private void showAreaPop(ArrayList<PurchaseReceiverAddressBean> data) {
		if (areaPop == null) {
			areaPop = new ReceiverAddressSpinerPopWindow(
					PurchaseReceiverInfoEditActivity.this);
			areaPop.setWidth(areaBtn.getWidth());
			areaPop.setItemListener(areaListener);
		}

		areaPop.showAsDropDown(areaBtn, 0, 0);
		areaPop.refreshData(data);
	}

	/**
	 * Looks at button labels, not the selection fields. For example, with name, mobile and address
	 * typed but the city and area labels emptied by a province reload, submit stays disabled until
	 * both are picked again.
	 */
	private void updateSubmitBtnState() {
		if (TextUtils.isEmpty(nameEdt.getText().toString())
				|| TextUtils.isEmpty(mobileEdt.getText().toString())
				|| TextUtils.isEmpty(addressEdt.getText().toString())
				|| TextUtils.isEmpty(provinceBtn.getText().toString())
				|| TextUtils.isEmpty(cityBtn.getText().toString())
				|| TextUtils.isEmpty(areaBtn.getText().toString())) {
			submitBtn.setEnabled(false);
		} else {
			submitBtn.setEnabled(true);
		}
	}

	/**
	 * 注册广播接收器，以便接收来自使用edittext输入的变化情况.
	 */
	private void registerBroadcastReciver() {
		MyLog.e(TAG, "registerBroadcastReciver");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.unicom.wopay.utils.broadcast.textChange");
		// Registered in onCreate and removed in onDestroy, so the receiver lives as long as the
		// activity.
		registerReceiver(myBR, intentFilter);
	}

	private void unRegisterBroadcastReciver() {
		MyLog.e(TAG, "unRegisterBroadcastReciver");
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; the empty catch keeps onDestroy from failing then.
		try {
			unregisterReceiver(myBR);
		} catch (Exception e) {
		}
	}

	/**
	 * Built once with cancel and outside-touch dismissal turned off, then reshown on each call.
	 */
	private void showLoadingDialog() {
		if (loadDialog == null) {
			loadDialog = new LoadingDialog(PurchaseReceiverInfoEditActivity.this);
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

	private void showToast(String msg) {
		MyToastHelper.makeText(PurchaseReceiverInfoEditActivity.this, msg, MyToastHelper.LENGTH_LONG)
				.setAnimation(R.style.toast_anim).show();
	}

	/**
	 * 返回.
	 */
	private void back() {
		this.finish();
	}

	/**
	 * The first back key press, a down event with no repeat, finishes the screen without saving
	 * and is consumed; back key up events, repeats and all other keys go to the default handling.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			back();
			ret = true;
		} else {
			ret = super.dispatchKeyEvent(event);
		}

		return ret;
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
		// Dismisses any dialog and drops the receiver before the base class tears down the
		// activity.
		closeLoadingDialog();
		unRegisterBroadcastReciver();
		super.onDestroy();
	}
}
