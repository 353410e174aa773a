/*
 * Shows the current user's saved receivers and lets the user pick one, add one or edit one. The
 * list is loaded from the database on a background task and shown through PurchaseReceiverAdapter.
 * Tapping a row returns it to the calling screen under the key "receiver" with result code 100,
 * then finishes. A ContentObserver on the recipients URI reloads the list after every change. When
 * a reload finds more rows than before, it also sets the first returned row as the result, so a
 * receiver added from the add screen goes back to the caller when this screen closes. The observer
 * is registered in onCreate and unregistered in onDestroy.
 */
package com.unicom.wopay.purchase.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.base.BaseActivity;
import com.unicom.wopay.base.dialog.LoadingDialog;
import com.unicom.wopay.purchase.adapter.PurchaseReceiverAdapter;
import com.unicom.wopay.purchase.bean.PurchaseReceiverBean;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.database2.MyDBHelper;
import com.unicom.wopay.utils.database2.MyRecipientsColumns;

import java.util.ArrayList;

/**
 * 
 * @説明 收货人列表
 */
public class PurchaseReceiverActivity extends BaseActivity {
	private static final String TAG = PurchaseReceiverActivity.class.getSimpleName();

	MySharedPreferences prefs = null;

	MyDBHelper db;

	Handler handler;

	Button backBtn;
	Button addCommit;
	ListView listView;
	TextView emptyTv;

	/**
	 * Rows currently backing the adapter. updateAdapter replaces it after each load, and
	 * ReceiverContent.onChange compares its size with a fresh query to detect an added row.
	 */
	ArrayList<PurchaseReceiverBean> list;
	PurchaseReceiverAdapter adapter;

	/**
	 * Last receiver chosen, either tapped by the user or picked by the observer, kept before it is
	 * packed into the result intent.
	 */
	PurchaseReceiverBean bean;

	ReceiverContent content;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_purchase_receiver);
		super.onCreate(savedInstanceState);

		prefs = new MySharedPreferences(this);

		db = new MyDBHelper(getContentResolver());

		handler = new Handler();

		initView();

		// The dialog is shown before the task starts, and onPostExecute closes it.
		showLoadingDialog();
		loadDatas();

		registerObserver();
	}

	private void initView() {
		backBtn = (Button) findViewById(R.id.backBtn);
		listView = (ListView) findViewById(R.id.listView);
		addCommit = (Button) findViewById(R.id.addCommit);
		emptyTv = (TextView) findViewById(R.id.listempty_tv);

		initListener();

		initAdapter();
	}

	private void initListener() {
		backBtn.setOnClickListener(clickListener);
		addCommit.setOnClickListener(clickListener);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				bean = adapter.getItem(position);

				// 把收货人信息发送给上一个activity
				Bundle bd = new Bundle();
				bd.putSerializable("receiver", bean);
				Intent data = new Intent();
				data.putExtras(bd);
				// The caller must read code 100 and the "receiver" extra, which holds a serialized
				// PurchaseReceiverBean.
				setResult(100, data);

				finish();
			}
		});

	}
	
	private void initAdapter(){
		list = new ArrayList<PurchaseReceiverBean>();

		adapter = new PurchaseReceiverAdapter(this);
		adapter.setData(list);
		adapter.setListener(editListener);
		
		listView.setAdapter(adapter);
		
		// Sets the visibility before any data arrives; updateAdapter sets it again after every
		// load.
		if (adapter.getCount() < 1) {
			listView.setVisibility(View.GONE);
			emptyTv.setVisibility(View.VISIBLE);
		} else {
			emptyTv.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	private void updateAdapter(ArrayList<PurchaseReceiverBean> datas) {
		// A null result and an empty result both show the empty text. In both cases list is
		// swapped for a new empty list, so the size comparison in onChange never sees null.
		if (datas != null && datas.size() > 0) {
			list = datas;
			emptyTv.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else {
			list = new ArrayList<PurchaseReceiverBean>();
			listView.setVisibility(View.GONE);
			emptyTv.setVisibility(View.VISIBLE);
		}
		adapter.setData(list);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 
	 * @説明 获取收货人列表
	 */
	private class getReceiverDataTask extends AsyncTask<String, Integer, ArrayList<PurchaseReceiverBean>> {
		@Override
		protected void onPostExecute(ArrayList<PurchaseReceiverBean> datas) {
			closeLoadingDialog();
			updateAdapter(datas);
			cancel(false);
		}

		@Override
		protected ArrayList<PurchaseReceiverBean> doInBackground(String... params) {
			// Runs off the main thread and queries the rows stored for
			// prefs.getUserInfo().get_201104().
			ArrayList<PurchaseReceiverBean> datas = db.searchReceiver(prefs.getUserInfo().get_201104());

			MyLog.e("receiver", "receiver number is ===== " + datas.size());

			return datas;
		}
	}

	/**
	 * Given to the adapter for each row's edit control. The row's bean is read from the clicked
	 * view's tag, so the adapter must set that tag.
	 */
	View.OnClickListener editListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			PurchaseReceiverBean bean = (PurchaseReceiverBean)view.getTag();
			
			Intent next = new Intent(PurchaseReceiverActivity.this,PurchaseReceiverInfoEditActivity.class);
			Bundle bd = new Bundle();
			bd.putSerializable("bean", bean);
			next.putExtras(bd);
			PurchaseReceiverActivity.this.startActivity(next);
		}
	};
	
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.backBtn) {
				finish();
			} 
			else if(v.getId() == R.id.addCommit){
				Intent intent = new Intent(PurchaseReceiverActivity.this,PurchaseReceiverInfoActivity.class);
				PurchaseReceiverActivity.this.startActivity(intent);
			}
		}
	};

	LoadingDialog loadDialog = null;

	private void loadDatas() {
		// The "" argument is ignored by doInBackground.
		new getReceiverDataTask().execute("");
	}

	private void showLoadingDialog() {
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

	private void registerObserver() {
		// The Handler is created on the main thread, so onChange is delivered there and can touch
		// views and list directly.
		content = new ReceiverContent(new Handler());
		// With true, changes to child URIs under the recipients URI also trigger onChange.
		this.getContentResolver().registerContentObserver(MyRecipientsColumns.Columns.getUri(), true, content);
	}

	private void unRegisterObserver() {
		this.getContentResolver().unregisterContentObserver(content);
	}
	

	/**
	 * 
	 * @説明 收货人数量变化
	 */
	private class ReceiverContent extends ContentObserver {

		public ReceiverContent(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(final boolean selfChange) {
			super.onChange(selfChange);

			MyLog.e(TAG, "ReceiverContent.onChange");
			ArrayList<PurchaseReceiverBean> datas = db.searchReceiver(prefs.getUserInfo().get_201104());
			// Example: list holds 2 rows, and after an insert the query returns 3. The first
			// returned row is set as the result without finishing, so it is delivered when the
			// user leaves. An edit keeps the count at 2 versus 2, so only a reload happens.
			if (datas.size() > list.size()) {
				bean = datas.get(0);

				// 把收货人信息发送给上一个activity
				Bundle bd = new Bundle();
				bd.putSerializable("receiver", bean);
				Intent data = new Intent();
				data.putExtras(bd);
				setResult(100, data);
			}
			
			// The reload refreshes list, so the next comparison uses the new count.
			loadDatas();
		}
	}

	// 返回键监听
	private void back() {
		this.finish();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first ACTION_DOWN of a back press is handled, and returning true consumes it.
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
		
		// Unregistering before super.onDestroy stops change callbacks from reaching a destroyed
		// screen.
		unRegisterObserver();

		super.onDestroy();
	}
}
