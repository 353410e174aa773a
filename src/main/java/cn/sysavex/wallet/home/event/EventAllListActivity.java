/*
 * Shows the events for the province code passed in the intent, fetched from the EventManager when
 * the activity is created. onCreate wires the title bar, starts the fetch, binds allEventList to a
 * list adapter and then shows a progress dialog. Each of the six listener callbacks dismisses that
 * dialog; most failures open an InfoDialogFragment whose button leads back to doPositiveClick,
 * while an unauthorized answer goes straight to SIM configuration. Tapping a row opens
 * EventDetailActivity for that event. The event lists and the adapter are static, so they are
 * shared across instances and cleared in onDestroy.
 */
package cn.sysavex.wallet.home.event;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.sysavex.wallet.BaseActivity;
import cn.sysavex.wallet.R;
import cn.sysavex.wallet.SysavexApplication;
import cn.sysavex.wallet.client.framework.api.EventListener;
import cn.sysavex.wallet.client.framework.api.EventManager;
import cn.sysavex.wallet.client.framework.model.Event;
import cn.sysavex.wallet.view.TitleBarView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 全部活动列表
 *
 */

public class EventAllListActivity extends BaseActivity implements TitleBarView.OnTitleBarEventListener{
	private static final String TAG = "EventAllListActivity";
	
	private TitleBarView titleBarView;
	
	//activity intent 常量
	public static final String  EVENT_REGION_CODE = "EventRegionCode";
	
	/**
	 * Rebuilt from allEventList by getEventListByRegion; static like allEventList and cleared
	 * together with it in onDestroy.
	 */
	public static ArrayList<Event> eventList = new ArrayList<Event>();
	
	/**
	 * Static, so it outlives this activity instance. onList appends to it without clearing, so
	 * onDestroy must clear it or a second visit would show every event twice; an answer that
	 * arrives after onDestroy is not added.
	 */
	public static ArrayList<Event> allEventList = new ArrayList<Event>();
	
	//listview 
	private ListView listView;
	
	//下载图片工具
	public ImageLoader imageLoader;
	
	/**
	 * Replaced on every setListView call; being static, it refers to the adapter of the most
	 * recently created instance.
	 */
	public static EventListAdapter eventListAdapter;
	
	/**
	 * Read from the EVENT_REGION_CODE extra in onCreate and passed to getEventOnProvinceCode; it
	 * is null when the extra is absent.
	 */
	private String provinceCd;
	
	//warning message dialog
	private DialogFragment infoDialog;
	
	/**
	 * Set in onDestroy so that onList, which can arrive after the activity is gone, drops its
	 * result instead of refilling the cleared static list.
	 */
	private boolean destroyed;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate>>>>>>>>>>>>>>>>>>>");
		setContentView(R.layout.activity_event_all_list);
		Intent intent = new Intent();
		intent = this.getIntent();
		application.addActivity(this);
		//headerView
		titleBarView = (TitleBarView)findViewById(R.id.titlebar_view);
		titleBarView.setTitle(getResources().getString(R.string.event_main_title));
		titleBarView.setEventListener(this);
		titleBarView.showRegion(false);
		
		//region provinceCode
		provinceCd = intent.getStringExtra(EVENT_REGION_CODE);
		
		getEventDataOnline();
		
		// The adapter is built on allEventList itself, so events later appended by onList appear
		// after notifyDataSetChanged without rebinding.
		setListView();
		
		setSessionOutListener();
		
		showProgressDialog(this,getString(R.string.progress_loading));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume>>>>>>>>>>>>>>>");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause>>>>>>>>>>>>>>>");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		allEventList.clear();
		eventList.clear();
	}

	/**
	 * 设置listview适配器
	 * @return void
	 */
	private void setListView(){
		// The image loader comes from the application, so the downloaded images it manages are
		// shared with other screens.
		imageLoader = ((SysavexApplication)getApplication()).getImageLoader();
		
		listView = (ListView) findViewById(R.id.listView);
		//设置事件列表适配器
		eventListAdapter = new EventListAdapter(EventAllListActivity.this,R.layout.event_item,allEventList,imageLoader);
		listView.setAdapter(eventListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterview, View view, int i,long l) {
				Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>clicked >>>>>>>");
				// Position i indexes allEventList directly because the adapter was built on that
				// same list.
				Event event = allEventList.get(i);
				Intent intent = new Intent(EventAllListActivity.this,EventDetailActivity.class);
				// The event's province code is sent under event_regname for the detail screen.
				intent.putExtra("event_regname",event.getProvinceCd());
				intent.putExtra("event_id",event.getEventId());
				intent.putExtra("event_name",event.getEventName());
				startActivity(intent);
			}
		});
		listView.setDivider(this.getResources().getDrawable(R.drawable.add_service_list_divider));
	}
	
	/**
	 * 显示对话框
	 * @param msg
	 * @return void
	 */
	private void showInfoDialog(String msg) {
		infoDialog = InfoDialogFragment.newInstance(msg);
		// Not cancelable, so the dialog's button is the only way out, and that button ends in
		// doPositiveClick, which finishes this activity.
		infoDialog.setCancelable(false);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// The tag is what doPositiveClick looks up when infoDialog is null after the activity was
		// recreated.
		fragmentTransaction.add(infoDialog, "INFO_DIALOG_TAG");
		// Allowing state loss lets a network callback show the dialog even after
		// onSaveInstanceState has run, where a plain commit would throw IllegalStateException.
		fragmentTransaction.commitAllowingStateLoss();
	}
	
	/**
	 * 获取活动列表
	 * @return void
	 */
	private void getEventDataOnline(){
		// The result arrives through exactly one of the listener callbacks below; all of them
		// dismiss the progress dialog shown at the end of onCreate.
		EventManager eventMg = application.getEventManager();
		eventMg.getEventOnProvinceCode(provinceCd, new EventListener() {
			
			@Override
			public void onSessionTimeOut() {
				dismissProgressDialog();
				showInfoDialog(getString(R.string.error_connect_timeout));
			}
			
			@Override
			public void onNoResponse() {
				dismissProgressDialog();
				showInfoDialog(getString(R.string.error_no_server_response));
			}
			
			@Override
			public void onNoNetwork() {
				dismissProgressDialog();
				showInfoDialog(getString(R.string.error_no_available_network));
			}
			
			@Override
			public void onNoAuthorized() {
				dismissProgressDialog();
				// An unauthorized answer skips the info dialog: the user is sent to SIM
				// configuration and this list is closed.
				skipConfigureSimActivity(EventAllListActivity.this);
				finish();
			}
			
			@Override
			public void onList(Vector<Event> events) {
				dismissProgressDialog();
				// The check runs after dismissProgressDialog, so the progress dialog is still
				// dismissed for an activity that is already destroyed.
				if (destroyed) {
					return;
				}
				// Appends without clearing; a fresh list relies on onDestroy having emptied the
				// static list.
				allEventList.addAll(events);
				eventListAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onError(int errorCode, String errorMesage) {
				dismissProgressDialog();
				// For example, errorCode 500 yields the server message, then the first error-code
				// string, then 500, then the second error-code string.
				showInfoDialog(errorMesage + getString(R.string.fail_error_code)+
						errorCode+getString(R.string.fail_error_code_2));
					
			}
		});
	}
	
	/**
	 * Used by InfoDialogFragment.onCreateDialog, which casts its activity to EventAllListActivity
	 * to reach this inflater.
	 */
	public LayoutInflater getInflater(){
		return application.getInflater();
	}

	
	/**
	 * 根据省分名称获取事件列表
	 * @param regionStr
	 * @return void
	 */
	private void getEventListByRegion(String regionStr) {
		// Keeps events whose region equals regionStr plus events with no region; && binds tighter
		// than ||, so the test is (region matches) or (region is null). For example, events with
		// regions "A", null and "B" and regionStr "A" keep the first two; a null regionStr keeps
		// only the null-region events.
		eventList.clear();
		//具体省分和全网的事件合并到一个list中
		for(Event event : allEventList ){
			if(event.getRegion() != null && event.getRegion().equals(regionStr) || event.getRegion() == null)
				eventList.add(event);
		}
	}


	/**
	 * Does nothing unless an info dialog is shown, the one in infoDialog or, after the activity
	 * was recreated, the one restored under its tag. Otherwise it always finishes; toLogin
	 * additionally opens SIM configuration first.
	 */
	final void doPositiveClick(boolean toLogin) {
		if(infoDialog == null) {
			infoDialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("INFO_DIALOG_TAG");
		}
		if(infoDialog != null) {
			infoDialog.dismiss();
			
			if(toLogin) {
				
				skipConfigureSimActivity(this);
			}
			finish();
		}
		
	}

	
	/* (non-Javadoc)
	 * @see cn.sysavex.wallet.view.TitleBarView.OnTitleBarEventListener#onBackClicked()
	 */
	@Override
	public void onBackClicked() {
		// The title bar's back button only closes this screen.
		finish();
	}

	/* (non-Javadoc)
	 * @see cn.sysavex.wallet.view.TitleBarView.OnTitleBarEventListener#onInboxClicked()
	 */
	@Override
	public void onInboxClicked() {
		
	}

	/* (non-Javadoc)
	 * @see cn.sysavex.wallet.view.TitleBarView.OnTitleBarEventListener#onRegionClicked(android.view.View)
	 */
	@Override
	public void onRegionClicked(View regionView) {
		
	}

	@Override
	public void onMoreClicked(View moreView) {
		
	}

	/* (non-Javadoc)
	 * @see cn.sysavex.wallet.view.TitleBarView.OnTitleBarEventListener#onRefreshClicked(android.view.View)
	 */
	@Override
	public void onRefreshClicked(View v) {

	}

	/**
	 * 如果不能连接达时，提取消息并显示
	 *
	 */

	public static class InfoDialogFragment extends DialogFragment {
		
		/**
		 * The message travels in the arguments bundle, which the framework restores when it
		 * recreates the fragment, so the text survives recreation.
		 */
		public static InfoDialogFragment newInstance(String msg) {
			
			InfoDialogFragment frag = new InfoDialogFragment();
	        
	        Bundle args = new Bundle();
	        args.putString("msg", msg);
	        frag.setArguments(args);
	        
	        return frag;
		}
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
		}
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			String msg = getArguments().getString("msg");
			final View view = ((EventAllListActivity) getActivity()).getInflater().inflate(R.layout.dialog_notice_with_one_button, null);

			TextView dialogContent = (TextView) view.findViewById(R.id.dialog_content);
			dialogContent.setText(msg);
			
			Button dialogOK = (Button) view.findViewById(R.id.button_dialog_ok);
			
			// The button tag carries the toLogin flag: it is true only when the text equals the
			// no-authorized-connection string, which makes doPositiveClick open SIM configuration
			// before finishing.
			if(msg.equals(getString(R.string.error_no_authorized_connection)) ){
				dialogOK.setTag(true);
			}
			else{
				dialogOK.setTag(false);
			}
			dialogOK.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((EventAllListActivity)getActivity()).doPositiveClick((Boolean)v.getTag());
				}
			});
			
			// The builder sets no title, message or buttons; the dialog's only content is the
			// inflated view set after show().
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			
			AlertDialog dialog = builder.create();
			dialog.show();
			dialog.setContentView(view);
			
			return dialog;
		}
		
	}

}
