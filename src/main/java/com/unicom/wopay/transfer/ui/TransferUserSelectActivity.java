/*
 * Lists the saved transfer contacts for the current user number, read through a database helper
 * over the content resolver. Tapping a row returns that row's "contacts" value to the caller
 * through setResult. A long press stores the row's id in linkmanId and asks for confirmation;
 * confirming deletes that row, reloads the list and rebuilds the adapter. When the list is empty,
 * the list view is hidden and an empty-state text is shown instead.
 */
package com.unicom.wopay.transfer.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.base.BaseActivity;
import com.unicom.wopay.base.dialog.MyAlertDialog;
import com.unicom.wopay.transfer.adapter.UserSelectAdapter;
import com.unicom.wopay.transfer.bean.UserItem;
import com.unicom.wopay.utils.ContinuationClickUtils;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.database2.MyDBHelper;
import com.unicom.wopay.utils.diy.MyToastHelper;

import java.util.ArrayList;

public class TransferUserSelectActivity extends BaseActivity {
	

	private static final String TAG = TransferUserSelectActivity.class.getSimpleName();
	private MySharedPreferences prefs;
	private Button backBtn;
	private TextView notDataEdt;
	private ListView userListView;
	
	private UserSelectAdapter adapter;
	private ArrayList<UserItem> userList;
	/**
	 * Set by a long press and read by the confirm dialog's positive button, which therefore
	 * deletes whichever row was long-pressed last.
	 */
	private String linkmanId;
	
	@Override
	protected void onCreate(Bundle arg0) {
		setContentView(R.layout.wopay_transfer_user_select);
		super.onCreate(arg0);
		prefs = new MySharedPreferences(this);
		// Must exist before the query below and before any delete in confirmDelete.
		db = new MyDBHelper(getContentResolver()); 
		
		backBtn = (Button) this.findViewById(R.id.wopay_transfer_user_select_backBtn);
		notDataEdt = (TextView) this.findViewById(R.id.wopay_transfer_user_select_notDataEdt);
		userListView = (ListView) this.findViewById(R.id.wopay_transfer_user_listView);
		
		backBtn.setOnClickListener(this);
		
		userList = db.searchAllUserAccount(prefs.getUserNumber()); 
		// With no saved contacts, the empty-state text replaces the list; the adapter is still
		// created below.
		if(userList.size() == 0){
			notDataEdt.setVisibility(View.VISIBLE);
			userListView.setVisibility(View.GONE);
		}
		createAdapter();
	}
	/**创建adapter*/
	private void  createAdapter(){
		
		adapter = new UserSelectAdapter(this, userList);
		userListView.setAdapter(adapter);
		userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes userList directly, which matches the rows because the
				// adapter is built from this same list.
				String contacts = userList.get(position).getContacts();
				// The result reuses the launching intent with "contacts" added, so any extras the
				// caller sent come back with it.
				Intent intent = TransferUserSelectActivity.this.getIntent();
				intent.putExtra("contacts", contacts);
				TransferUserSelectActivity.this.setResult(RESULT_OK, intent);
				TransferUserSelectActivity.this.finish(); 
			}
		});
		userListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
				String targetAccount = userList.get(position).getId();
				linkmanId = targetAccount;
				confirmDelete();
				// Returning true consumes the long press, so the click listener does not also
				// return a result and close the screen.
				return true;
			}
		});
	
	}
	private void  updateList(){
		
		// userList is replaced by a new list after a delete, so a new adapter is needed; the old
		// one still refers to the emptied list.
		adapter = new UserSelectAdapter(this, userList);
		userListView.setAdapter(adapter);
		// 通知界面更新
		adapter.notifyDataSetChanged();
		
		if(userList.size() == 0){
			notDataEdt.setVisibility(View.VISIBLE);
			userListView.setVisibility(View.GONE);
		}
		
	}
	
	/**@category 执行相应的点击事件
	 * @param v需要监听的控件
	 */
	@Override
	public void onClick(View v) {
		if(!ContinuationClickUtils.isFastDoubleClick()){
			if(v.getId() == R.id.wopay_transfer_user_select_backBtn){
				finish();
			}
		}
	}
	
	MyDBHelper db;

	
	private void confirmDelete(){
		
		new MyAlertDialog.Builder(TransferUserSelectActivity.this)
		.setTitle(this.getString(R.string.wopay_comm_warm_remind))
		.setMessage(getString(R.string.wopay_transfer_user_select_confirmDeleteLink))
		.setPositiveButton(getString(R.string.wopay_comm_sure),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				db.deleteUserAccount(linkmanId);
				// The old list is emptied and then replaced by a fresh query result for the same
				// user number.
				userList.clear();
				userList =  db.searchAllUserAccount(prefs.getUserNumber());
				updateList();
				dialog.dismiss();
			}
		})
		.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}
	
	
	@Override
	protected void onResume() {super.onResume();}

	private void showToast(String msg){
		MyToastHelper.makeText(this, msg,
				MyToastHelper.LENGTH_LONG)
				.setAnimation(R.style.toast_anim).show();
	}
	
	
	
}
