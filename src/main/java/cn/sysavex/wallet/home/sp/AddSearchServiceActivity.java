/*
 * Shows a list of services passed in through the launching intent, filters it by a typed keyword,
 * and routes a tapped service either to a detail screen or to an applet request flow. The search
 * runs on the main-thread handler. It rebuilds the displayed list in place: exact name matches
 * come first, then names ranked by how many keyword characters they contain. Taps on some services
 * fetch the service detail asynchronously from SPServiceManager and merge in the locally saved
 * subscription state. They then open a detail activity named by the service's template, or ask the
 * application's UPTSMSevice to apply the applet, or initialise that service first. Fetch errors
 * and empty results are reported through InfoDialogFragment.
 */
package cn.sysavex.wallet.home.sp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sysavex.wallet.BaseActivity;
import cn.sysavex.wallet.R;
import cn.sysavex.wallet.SysavexApplication;
import cn.sysavex.wallet.client.framework.WApplication;
import cn.sysavex.wallet.client.framework.api.AppStoreListener;
import cn.sysavex.wallet.client.framework.api.SPServiceManager;
import cn.sysavex.wallet.client.framework.api.WalletManager;
import cn.sysavex.wallet.client.framework.model.MySpService;
import cn.sysavex.wallet.client.framework.model.SpService;
import cn.sysavex.wallet.client.framework.model.TransitDetail;
import cn.sysavex.wallet.view.TitleBarView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.unionpay.mobile.tsm.service.IUPTSMCallback;
import com.unionpay.mobile.tsm.service.UPTSMSevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.Vector;

/**
 * Implements the title bar listener only to finish on back; the other title bar events are
 * ignored.
 */
public class AddSearchServiceActivity extends BaseActivity implements TitleBarView.OnTitleBarEventListener {

	private static final String TAG = "AddSearchServiceActivity";
	/**
	 * Request code passed to startActivityForResult when the template detail activity is launched.
	 */
	private static final int SERVICE_DETAIL_CODE = 1;
	/**
	 * Zero serves two purposes: it is the handler message code that starts a search, and it is the
	 * error code that tells InfoDialogFragment to show the message without an error-code suffix.
	 */
	private static final int DEFAULT_ERROR_CODE = 0;

	private DialogFragment infoDialog;

	/**
	 * myServices_orig holds the full list from the intent, and myServices_filter is the list the
	 * adapter displays. A search clears and refills myServices_filter in place, so the adapter
	 * built on that same instance sees the change after notifyDataSetChanged.
	 */
	private ArrayList<MySpService> myServices_filter, myServices_orig ;
	private AddServiceListAdapter addServiceListadapter;
	private ListView fliter_lv;

	private EditText keyword_tv;
	private Button search_btn;
	private WalletManager walletManager;
	private ImageLoader imageLoader;
	private TitleBarView titleBarView;

	private UPTSMSevice uptsmService;//银联TSM的接口
	private SpService spService;

	private ArrayList<String> list_s;
	private String[] array;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_list);
		showProgressDialog(this, getString(R.string.progress_loading));

		application.addActivity(this);

		// The "myService" extra must be present, because clone is called on the result without a
		// null check.
		myServices_orig = (ArrayList<MySpService>) getIntent().getSerializableExtra("myService");

		// ArrayList.clone makes a shallow copy, so clearing the filtered list leaves the original
		// intact while both lists share the same MySpService objects.
		myServices_filter = (ArrayList<MySpService>) myServices_orig.clone();

		walletManager = application.getWalletManager();

		titleBarView = (TitleBarView) findViewById(R.id.titlebar_view);
		titleBarView.setTitle(getResources().getString(R.string.search_service_title));
		titleBarView.setEventListener(this);
		titleBarView.showInbox(false);

		imageLoader = application.getImageLoader();

		if (myServices_filter != null) {
			addServiceListadapter = new AddServiceListAdapter(this, R.layout.add_service_list_item, myServices_filter, imageLoader);

		}

		fliter_lv = (ListView) findViewById(R.id.search_service_lv);

		fliter_lv.setAdapter(addServiceListadapter);

		// The click position indexes myServices_filter, so that list must stay the one backing the
		// adapter.
		fliter_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SpService spS = myServices_filter.get(position).getSpService();
				Log.e(TAG, "listviewAddServiceList_1 onItem " + (spS != null ? spS.getServiceName() : null));
				if(spS != null){
					
					String spt = spS.getServiceProviderType();
					Log.e(TAG, "spt is : " + spt + " , spS.getServiceType() is " + spS.getServiceType());
					if(spt != null){
						// Only provider type "12" combined with a service type other than 1 takes
						// the applet path. For example, type "12" with service type 1, or a null
						// provider type, goes to goAddServiceDetail instead.
						if(spt.equals("12") && 1 != spS.getServiceType()){
							applyApp_UP(spS);             //申请应用
							isApplyFromCU = true;
							Log.e(TAG, "spt is : 1");
						}else{
							goAddServiceDetail(spS.getServiceId(),spS.getIsNewService(),spS.getServiceAvailableYn());
							Log.e(TAG, "spt is : 2");
						}
					}else{
						goAddServiceDetail(spS.getServiceId(),spS.getIsNewService(),spS.getServiceAvailableYn());
						Log.e(TAG, "spt is : 3");
					}
					
				}
			}
		});
		array = getResources().getStringArray(R.array.search_et_hint);
		list_s = new ArrayList<String>(Arrays.asList(array));
		int size_s = list_s.size();
		Random random = new Random();
		int getNum = random.nextInt(size_s);
		keyword_tv = (EditText)findViewById(R.id.keyword_tv);
		keyword_tv.setHint(getString(R.string.search_tv_hint));
		search_btn = (Button)findViewById(R.id.search_btn);
		search_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Posting message 0 runs the search in search_handler rather than directly in the
				// click callback.
				search_handler.sendEmptyMessage(0);
			}
		});
		dismissProgressDialog();
	}
	@Override
	public void onBackClicked() {
		finish();	
	}
	@Override
	public void onInboxClicked() {

	}
	@Override
	public void onMoreClicked(View v) {

	}
	@Override
	public void onRegionClicked(View v) {

	}
	@Override
	public void onRefreshClicked(View v) {
	}

	/**
	 * A service flagged "Y" (compared case-insensitively, so "y" also counts) is recorded with
	 * insertNewService and the application's newServiceCount is reduced by one before the detail
	 * is fetched.
	 */
	protected void applyApp_UP(SpService spService) {
		String appId = spService.getServiceId();
		String isNewService = spService.getIsNewService();
		if(isNewService != null && isNewService.equalsIgnoreCase("Y")){
			SPServiceManager spAppManager = ((WApplication)getApplication()).getSpServiceManager();
			spAppManager.insertNewService(spService.getServiceId());
			application.newServiceCount--;
		}
		getServiceDetail(appId);
	}
	private void getServiceDetail(String appId){
		SPServiceManager spAppManager = application.getSpServiceManager();
		// The result arrives through callbacks. Only the two-argument onDetail acts on it, and
		// each failure callback dismisses the progress dialog first.
		spAppManager.getServiceDetail(appId, new AppStoreListener() {
			@Override
			public void onList(Vector<SpService> apps) {
			}
			@Override
			public void onDetail(SpService spApp, TransitDetail transitDetail) {

				// The fetched service replaces the spService field, and the later steps read from
				// that field.
				spService = spApp;
				SpService myLocalService = getServiceInfoFromLocal(spService.getServiceId());
				// A missing local copy returns null here. The fetched subscription state is then
				// kept unchanged.
				if(myLocalService != null){		//这个服务在保存到本地的服务里面有信息
					spService.setServiceSubscriptionState(myLocalService.getServiceSubscriptionState());	//得到该服务的订阅信息
				}else{
					Log.e(TAG, "getServiceDetail 本地没有按照服务");
				}
				if(application != null){
					// When the TSM flag is not yet set, this pass only calls initUPTSM with the
					// application's callback, and only if both the callback and the service exist.
					// No applet is applied in that case.
					if(SysavexApplication.isFlag_UPinit()){
						String uptsm_i_aid = spService.getAppletAid();
						String uptsm_i_appletVersion = spService.getAppVersion();
						String name_;
						if(spService.getServiceName() != null){
							name_ = spService.getServiceName();
						}else{
							name_ = "nulls";
						}
						Log.e(TAG, "onServiceConnected AddServiceDetailActivity................seven:  aid : " + uptsm_i_aid 
								+ " , appletVersion : " + uptsm_i_appletVersion +" , service name is : " + name_ );
						spService.setAppletAid(uptsm_i_aid);

						short ssState = spService.getServiceSubscriptionState();
						Log.e(TAG, "onServiceConnected AddServiceDetailActivity serviceSubscriptionState is : " + ssState);
						// State 16 opens the template activity. Both branches return, so the
						// dismissProgressDialog call at the end of onDetail is not reached on this
						// path.
						if(ssState == 16){	//如果已经合法下载了直接打开这个应用详情页面
							String serviceTmpltName = spService.getServiceTmpltName();
							if(serviceTmpltName != null && !serviceTmpltName.equals("")){
								moveToServiceDetail(spService.getServiceId(),serviceTmpltName);
								return;
							}else{
								Log.e(TAG, "AddServiceActivity getServiceDetail serviceTmpltName 等于null");
								return;
							}
						}else{	//其他状态都重新订购流程	
							// applyApplet is called only when the AID and the applet version are
							// both non-empty and the application holds a TSM service. A
							// RemoteException is logged and the method carries on to dismiss the
							// progress dialog.
							if(uptsm_i_aid == null || uptsm_i_aid.equals("") ||uptsm_i_appletVersion == null || uptsm_i_appletVersion.equals("")){
							}else{
								try {
									if(application.getUptsmService() != null){
										application.getUptsmService().applyApplet(uptsm_i_aid, uptsm_i_appletVersion);
									}
								} catch (RemoteException e) {
									Log.e(TAG, "onServiceConnected is error msg is : " + e.getMessage());
									e.printStackTrace();
								}
							}
						}
					}else{
						IUPTSMCallback cb1 = application.getiUPTSMCallbacknew();
						uptsmService = application.getUptsmService();
						if(cb1 != null && uptsmService != null){
							uptsmService.initUPTSM(cb1);
						}
					}
				}
				dismissProgressDialog();
			}
			@Override
			public void onDetail(SpService app) {
			}
			@Override
			public void onError(int errorCode, String errorMsg) {
				dismissProgressDialog();
				// Code 1001 is handled the same way as onNoAuthorized: the SIM configuration
				// screen is opened and this activity finishes. Any other code is shown in the
				// dialog.
				if (errorCode == 1001) {
					skipConfigureSimActivity(AddSearchServiceActivity.this);
					finish();
				} else {
					showInfoDialog(errorCode, errorMsg);
				}
			}
			@Override
			public void onNoNetwork() {
				dismissProgressDialog();
				showInfoDialog(DEFAULT_ERROR_CODE, getString(R.string.error_no_available_network));
			}
			@Override
			public void onNoResponse() {
				dismissProgressDialog();
				showInfoDialog(DEFAULT_ERROR_CODE, getString(R.string.error_no_server_response));
			}
			@Override
			public void onNoAuthorized() {
				dismissProgressDialog();
				skipConfigureSimActivity(AddSearchServiceActivity.this);
				finish();
			}
			@Override
			public void onSessionTimeOut() {
				dismissProgressDialog();
				showInfoDialog(DEFAULT_ERROR_CODE, getString(R.string.error_connect_timeout));
			}
		});
	}
	/**
	 * Two exact service IDs get their own detail activities, and every other ID opens
	 * AddServiceDetailActivity. All three receive the same "service_id" and "is_new_service"
	 * extras.
	 */
	private void goAddServiceDetail(String serviceId, String isnewService,String isAviable_YN) {
		if(serviceId.equals("110300000001")){
			Intent intent = new Intent(this, AddKouDianYingServiceDetailActivity.class);
			intent.putExtra("service_id", serviceId);
			intent.putExtra("is_new_service", isnewService);
			startActivity(intent);
		}else if(serviceId.equals("110310000001")){
			Intent intent = new Intent(this, AddAACarRentalServiceDetailActivity.class);
			intent.putExtra("service_id", serviceId);
			intent.putExtra("is_new_service", isnewService);
			startActivity(intent);
		}else{
			Intent intent = new Intent(this, AddServiceDetailActivity.class);
			intent.putExtra("service_id", serviceId);
			intent.putExtra("is_new_service", isnewService);
			startActivity(intent);
		}
	}
	private SpService getServiceInfoFromLocal(String serviceId){
		SPServiceManager spServiceManager = ((WApplication)getApplication()).getSpServiceManager();
		// Returns the locally stored service for this ID, or null. getServiceDetail handles the
		// null case.
		return spServiceManager.searchMySpApp(serviceId,11);	    	
	}
	/**
	 * tmpltName must be a fully qualified activity class name. If it fails to load, a toast is
	 * shown and nothing is started.
	 */
	private void moveToServiceDetail(String serviceId, String tmpltName) {
		Class<?> cl = null;	
		try {
			cl = Class.forName(tmpltName);
			if(cl == null){
				return;
			}
			Log.e(TAG, "moveToServiceDetail's class name is : " + cl + "=============");
		} catch (ClassNotFoundException e) {
			Toast.makeText(this, "未找到对应页面", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			return;
		} catch (Exception e) {
			Toast.makeText(this, "未找到对应页面", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			return;
		}
		Intent intent = new Intent(this, cl);
		intent.putExtra("service_id", serviceId);
		startActivityForResult(intent, SERVICE_DETAIL_CODE);
	}
	private void showInfoDialog(int errorCode, String errorMsg) {
		// The dialog is skipped once the activity is finishing or its fragment manager is
		// destroyed. commitAllowingStateLoss lets the asynchronous callbacks add the dialog even
		// after the state has been saved.
		if (!isFinishing() && !getSupportFragmentManager().isDestroyed()) {
			infoDialog = InfoDialogFragment.newInstance(errorCode, errorMsg);
			infoDialog.setCancelable(false);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(infoDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}
	public static class InfoDialogFragment extends DialogFragment {
		/**
		 * The code and message go into the fragment arguments, so onCreateDialog reads them from
		 * there rather than from fields.
		 */
		public static InfoDialogFragment newInstance(int errorCode, String errorMsg) {
			InfoDialogFragment frag = new InfoDialogFragment();
			Bundle args = new Bundle();
			args.putInt("errorCode", errorCode);
			args.putString("errorMsg", errorMsg);
			frag.setArguments(args);
			return frag;
		}
		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
		}
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			int errorCode = getArguments().getInt("errorCode");
			String errorMsg = getArguments().getString("errorMsg");
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			final AlertDialog dialog = builder.create();
			// getActivity is cast to AddSearchServiceActivity, so this fragment can only be hosted
			// by that activity.
			View view = ((AddSearchServiceActivity) getActivity()).getInflater().inflate(R.layout.dialog_notice_with_one_button, null);
			TextView dialogContent = (TextView) view.findViewById(R.id.dialog_content);
			// A code of zero shows the message alone. Any other code appends the fail_error_code
			// text, the code and "】"; for example, code 5 gives message + suffix text + "5】".
			if (errorCode == DEFAULT_ERROR_CODE) {
				dialogContent.setText(errorMsg);
			} else {
				dialogContent.setText(errorMsg + getResources().getString(R.string.fail_error_code) + errorCode + "】");
			}
			Button dialogOK = (Button) view.findViewById(R.id.button_dialog_ok);
			if (errorMsg.equals(getString(R.string.error_no_authorized_connection))) {
				dialogOK.setTag(true);
			} else {
				dialogOK.setTag(false);
			}
			dialogOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.e(TAG, "...");
					dialog.dismiss();
				}
			});
			// setContentView comes after show so that the custom layout replaces the content the
			// AlertDialog installs when it is first shown.
			dialog.show();
			dialog.setContentView(view);
			return dialog;
		}
	}

	/**
	 * 表示对name查找 
	 * */
	private boolean searchChar(String keyWord, String source)
	{
		// Returns true if at least one keyword character occurs anywhere in source. For example,
		// "ab" against "xb" gives true, and "ab" against "xy" gives false.
		int m = 0;
		char[] c1 = keyWord.toCharArray();
		for(int i = 0 ; i < c1.length; i ++)
		{
			Log.e(TAG, "char is : " + c1[i]);
			if(source.indexOf(c1[i]) != -1)
			{
				m ++;			
			}
		}
		if(m == 0)
			return false;
		else 
			return true;
	}
	/**
	 * 
	 *表示keyword有几个字符出现在name里面 
	 *
	 * */
	private int searchChar_int(String keyWord, String source){
		// Counts each keyword character separately, repeats included. For example, "abc" against
		// "cat" gives 2, and "aab" against "ab" gives 3. The result never exceeds the keyword
		// length.
		int m = 0;
		char[] c1 = keyWord.toCharArray();
		for(int i = 0 ; i < c1.length; i ++)
		{
			Log.e(TAG, "char is : " + c1[i]);
			if(source.indexOf(c1[i]) != -1)
			{
				Log.e(TAG, "char is : " + c1[i]);
				m ++;			
			}
		}
		return m;
	}

	Handler search_handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what){
			case DEFAULT_ERROR_CODE:
				showProgressDialog(AddSearchServiceActivity.this, getString(R.string.progress_loading));
				String kw_s = keyword_tv.getText().toString();//编辑框内的文本是
				// Matched entries are removed from this working copy, so no service is added to
				// the results twice across the two passes.
				ArrayList<MySpService> myServices_orig2 = (ArrayList<MySpService>) myServices_orig.clone();
				if(kw_s != null && !kw_s.equals(""))//有内容
				{
					// The list is cleared in place rather than replaced, because the adapter holds
					// this same instance.
					myServices_filter.clear();

					int size = myServices_orig2.size();

					for(int i = 0; i < myServices_orig2.size(); i ++)
					{
						MySpService mySP = myServices_orig2.get(i);
						SpService sp = mySP.getSpService();
						if(sp != null){
							String sp_name = sp.getServiceName();
							if(sp_name != null && !sp_name.equals("")){
								// First pass: exact name matches go to the top of the results.
								// After remove, i-- makes the loop revisit the element that
								// shifted into the freed slot.
								if(sp_name.equals(kw_s)){
									myServices_filter.add(mySP);
									myServices_orig2.remove(i);
									i --;
								}	
							}else{
								String sp_id = sp.getServiceId();
								Log.e(TAG, " i = " + i + " name is null  sp_id is : " + sp_id);
							}

						}
					}

					char[] c1 = kw_s.toCharArray();	//关键字
					int length_ = c1.length;
					// Second pass: j counts down from the keyword length to 1, and names whose
					// shared-character count equals j are appended. Higher overlap therefore ranks
					// earlier, and names sharing no character are never added. For example,
					// keyword "abc" with names "cab", "ax" and "zz" yields cab, then ax.
					for(int j  = length_ ; j > 0 ; j --){
						for(int i = 0; i < myServices_orig2.size(); i ++)
						{
							MySpService mySP = myServices_orig2.get(i);
							// A null entry returns from the handler at once, before the adapter is
							// notified and before the progress dialog is dismissed.
							if(mySP == null){
								return;
							}

							SpService sp = mySP.getSpService();
							if(sp != null){
								String sp_name = sp.getServiceName();
								Log.e(TAG, "sp_name is : " + sp_name + "   package is : " + sp.getAppPackageName());
								if(sp_name != null && !sp_name.equals("")){
									int length_beCompa = searchChar_int(kw_s, sp_name);//表示keyword有几个字符出现在名字里面
									if(length_beCompa == j){		//表示出现一样的字符个数,添加到myServices_filter
										myServices_filter.add(mySP);
										myServices_orig2.remove(i);
										i --;
									}
								}else{
									String sp_id = sp.getServiceId();
									Log.e(TAG, " i = " + j + " name is null  sp_id is : " + sp_id);
								}
							}
						}
					}
					addServiceListadapter.notifyDataSetChanged();
					dismissProgressDialog();
					// An empty result list after both passes shows the no-result dialog.
					if(myServices_filter.size() == 0)//无搜索结果
						showInfoDialog(DEFAULT_ERROR_CODE, getString(R.string.error_no_result));
				}
				else{
					noKeyWord();

				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Resets the display to the full list after an empty search, then shows the no-keyword dialog.
	 */
	private void noKeyWord()
	{
		Log.e(TAG, " size = ");
		myServices_filter.clear();
		// The field now points to a new list, so a new adapter is built on it and set on the list
		// view, and the click listener is registered again.
		myServices_filter = (ArrayList<MySpService>) myServices_orig.clone();
		Log.e(TAG, " size = " + myServices_filter);
		addServiceListadapter = new AddServiceListAdapter(AddSearchServiceActivity.this, R.layout.add_service_list_item, myServices_filter, imageLoader);
		fliter_lv.setAdapter(addServiceListadapter);
		fliter_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SpService spS = myServices_filter.get(position).getSpService();
				Log.e(TAG, "listviewAddServiceList_1 onItem " + (spS != null ? spS.getServiceName() : null));
				if(spS != null){

					String spt = spS.getServiceProviderType();
					Log.e(TAG, "spt is : " + spt + " , spS.getServiceType() is " + spS.getServiceType());
					if(spt != null){
						if(spt.equals("12") && 1 != spS.getServiceType()){
							applyApp_UP(spS);             //申请应用
							isApplyFromCU = true;
							Log.e(TAG, "spt is : 1");
						}else{
							goAddServiceDetail(spS.getServiceId(),spS.getIsNewService(),spS.getServiceAvailableYn());
							Log.e(TAG, "spt is : 2");
						}
					}else{
						goAddServiceDetail(spS.getServiceId(),spS.getIsNewService(),spS.getServiceAvailableYn());
						Log.e(TAG, "spt is : 3");
					}
					
				}
			}
		});
		addServiceListadapter.notifyDataSetChanged();
		dismissProgressDialog();
		showInfoDialog(DEFAULT_ERROR_CODE, getString(R.string.error_no_keywork));//无关键字
	}

	/**
	 * Dismisses the dialog most recently added by showInfoDialog, if one was created.
	 */
	private void doPositiveClick(boolean toLogin) {
		if (infoDialog != null) {
			infoDialog.dismiss();
		}
	}
}
