/*
 * Shows a searchable list of services received from the starting screen and opens the one the user
 * taps. onCreate reads the "myService" list, clones it into a second list that backs the adapter,
 * and wires the search button to post message 0 to search_handler. The handler rebuilds that
 * second list in place: exact name matches come first, then names ranked by how many keyword
 * characters they contain, and an empty keyword restores the full list through noKeyWord. A tapped
 * service whose provider type is "12" and whose service type is not 1 goes through applyApp_UP and
 * getServiceDetail, which call the UPTSM service asynchronously. Every other service opens
 * AddExperienceServiceDetailActivity, and errors appear through InfoDialogFragment.
 */
package cn.sysavex.wallet.home.sp.experience;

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
import android.view.KeyEvent;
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

public class AddExperienceSearchServiceActivity extends BaseActivity implements TitleBarView.OnTitleBarEventListener {
	/**
	 * Passing this code makes InfoDialogFragment show the message by itself, with no error-code
	 * suffix.
	 */
	private static final int DEFAULT_ERROR_CODE = 0;
	/**
	 * Request code that moveToServiceDetail passes to startActivityForResult.
	 */
	private static final int SERVICE_DETAIL_CODE = 1;
	private static final String TAG = "AddExperienceSearchServiceActivity";
	private SpService spService;
	private UPTSMSevice uptsmService;
	private WalletManager walletManager;
	private ListView fliter_lv;
	/**
	 * The full list from the intent; searching only clones it and never changes it, so every
	 * search starts from the complete set.
	 */
	private ArrayList<MySpService> myServices_orig;
	/**
	 * The list wrapped by the adapter; searches clear and refill this same object so the adapter
	 * sees the change, but noKeyWord replaces it with a new list and therefore must build a new
	 * adapter.
	 */
	private ArrayList<MySpService> myServices_filter;
    private DialogFragment infoDialog;
    private TitleBarView titleBarView;
	private ImageLoader imageLoader;
    private EditText  keyword_tv;
    private Button search_btn;
    private ArrayList<String> list_s;
    private String array[];
    private AddExperienceServiceListAdapter AddExperienceServiceListAdapter;
   
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_list);
    	showProgressDialog(this,getString(R.string.progress_loading));
		application.addActivity(this);
		
		// The caller must put the list under the key "myService"; the next line clones it without
		// a null check.
		myServices_orig = (ArrayList<MySpService>)getIntent().getSerializableExtra("myService");
		// ArrayList.clone is shallow, so both lists share the same MySpService objects, but
		// clearing the filter list leaves the original intact.
		myServices_filter = (ArrayList<MySpService>)myServices_orig.clone();
		walletManager = application.getWalletManager();
		titleBarView = (TitleBarView)findViewById(R.id.titlebar_view);
		titleBarView.setTitle(getResources().getString(R.string.search_service_title));
		titleBarView.setEventListener(this);
		titleBarView.showInbox(false);
		imageLoader = application.getImageLoader();	
		
		/** 数据列表适配 */
		if(myServices_filter!=null)
			AddExperienceServiceListAdapter = new AddExperienceServiceListAdapter(this, R.layout.add_service_list_item, myServices_filter, imageLoader);
		
		fliter_lv = (ListView) findViewById(R.id.search_service_lv);
		fliter_lv.setAdapter(AddExperienceServiceListAdapter);
		/** 列表项，点击响应事件 */
		fliter_lv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					// The position indexes myServices_filter directly, which matches the rows
					// because the adapter wraps that same list.
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						SpService spS =myServices_filter.get(position).getSpService();
						if (spS != null) {
							Log.e("AddExperienceSearchServiceActivity", "listviewAddServiceList_1 onItem " + spS.getServiceName());
							String service_pt=spS.getServiceProviderType();
							Log.e("AddExperienceSearchServiceActivity", "spt is : " + service_pt +" , spS.getServiceType() is " +spS.getServiceType());
							if(service_pt!=null){
								// Only provider type "12" with a service type other than 1 takes
								// the remote-detail and applet path; any other type, including a
								// null one, opens the local detail screen.
								if( service_pt.equals("12") && 1!=spS.getServiceType() )
								{		
									applyApp_UP(spS);
									isApplyFromCU = true;
									Log.e("AddExperienceSearchServiceActivity", "spt is : 1");
								}else{
									goAddServiceDetail(spS.getServiceId(), spS.getIsNewService(),
											spS.getServiceAvailableYn());	
									Log.e("AddExperienceSearchServiceActivity", "spt is : 2");
								}
							}else{ 
								goAddServiceDetail(spS.getServiceId(), spS.getIsNewService(),
										spS.getServiceAvailableYn());
								Log.e("AddExperienceSearchServiceActivity", "spt is : 3");
							}
						}
				
					}
				});
		array= getResources().getStringArray(R.array.search_et_hint); 
		list_s = new ArrayList<String>(Arrays.asList(array));
		int size_s = list_s.size();
	    Random random = new Random();
        random.nextInt(size_s);
        
        keyword_tv=(EditText)findViewById(R.id.keyword_tv);
        keyword_tv.setHint(getString(R.string.search_tv_hint));
        // Returning false leaves the keyboard action to its default handling, so a search only
        // starts from the button.
        keyword_tv.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
                Log.e("AddExperienceSearchServiceActivity", " 2...... ");
				return false;
			}
		});
        
        search_btn=(Button)findViewById(R.id.search_btn);
    	search_btn.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View arg0) {
				// The click only posts message 0; the filtering itself runs later in
				// search_handler on the thread whose looper the handler was bound to when the
				// activity was built.
				search_handler.sendEmptyMessage(0);
    		}
    	});
    	
    	// Closes the progress dialog opened at the start of onCreate once setup is done.
    	dismissProgressDialog();
    	
	}
    
   
    /**
     * Handles message 0 by rebuilding myServices_filter from the keyword; no other message value
     * does anything.
     */
    Handler search_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
				switch (msg.what) 
				{
					case 0:
					{	
						showProgressDialog(AddExperienceSearchServiceActivity.this,getString(R.string.progress_loading));
						String kw_s=keyword_tv.getText().toString();
						// A fresh working copy for each search; matched entries are removed from
						// it, so a service can be added to the result only once.
						ArrayList<MySpService> myServices_orig_clone=(ArrayList<MySpService>)myServices_orig.clone();
							if(kw_s!=null && !kw_s.equals("")){
								
								// Clearing in place keeps the adapter's reference valid, so
								// notifyDataSetChanged below is enough to redraw.
								myServices_filter.clear();
								// exact name matches come first
								for(int i=0;i<myServices_orig_clone.size();i++){
									MySpService mySP =myServices_orig_clone.get(i);
									SpService sp = mySP.getSpService();
									if(sp!=null){
										String sp_name=sp.getServiceName();
										if(sp_name!=null && !sp_name.equals("")){
											if(sp_name.equals(kw_s)){
												myServices_filter.add(mySP);
												myServices_orig_clone.remove(i);
												// remove(i) shifts the next element into slot i, so
												// stepping i back keeps that element from being
												// skipped.
												i--;
											}
										}else{
											String sp_id=sp.getServiceId();
											Log.e(TAG, " i = "+i+" name is null  sp_id is : " + sp_id);
										}
									}
								}								
								
								// then by number of keyword characters found in the name, most first
								char chars[] = kw_s.toCharArray();
								int length_ = chars.length;
								// Passes run from the keyword length down to 1, and each pass
								// takes names whose count equals i. For example, with keyword
								// "ab", pass 2 takes names containing both 'a' and 'b', and pass 1
								// takes names containing only one of them. Names with a count of 0
								// are never added.
								for(int i=length_;i>0;i--){
									for(int j=0;j<myServices_orig_clone.size();j++){
										MySpService mySP =myServices_orig_clone.get(j);
										if(mySP==null)
											return;
										SpService sp = mySP.getSpService();
										if(sp!=null){
											String sp_name=sp.getServiceName();
											if(sp_name!=null && !sp_name.equals("")){
												int length_beCompa = searchChar_int(kw_s,sp_name);
												if(length_beCompa==i){
													myServices_filter.add(mySP);
													myServices_orig_clone.remove(j);
													// Same step-back as in the exact-match loop, so the
													// shifted element is still checked in this pass.
													j--;
												}
											}else{
												String sp_id=sp.getServiceId();
												Log.e(TAG, " i = "+i+" name is null  sp_id is : " + sp_id);
											}
										}
									}
								}
								
								// The list was changed in place, so telling the adapter is what
								// redraws the rows.
								AddExperienceServiceListAdapter.notifyDataSetChanged();
								dismissProgressDialog();
								// Zero exact matches and zero character hits leave the list empty
								// and bring up the no-result dialog.
								if(myServices_filter.size()==0)
									showInfoDialog(DEFAULT_ERROR_CODE, getString(R.string.error_no_result));	
							}else{
								// An empty keyword does no filtering; noKeyWord shows the whole
								// list again.
								noKeyWord();
								
							}
						
					}
				}
		
		}
	};

	@Override
	public void onBackClicked() {
		finish();
	}
    
	/**
	 * A service flagged "Y" (checked ignoring case) is recorded through insertNewService, and
	 * application.newServiceCount goes down by one before the detail is fetched.
	 */
	protected void applyApp_UP(SpService spService) {
		String isNewService = spService.getIsNewService();
		// 如果服务为新服务，则记录该新服务
		if (isNewService != null && isNewService.equalsIgnoreCase("Y")) {
			SPServiceManager spAppManager = ((WApplication) getApplication()).getSpServiceManager();
			spAppManager.insertNewService(spService.getServiceId());
			// 新服务的数量减 1
			application.newServiceCount --;
		}
		// 获取服务的详情
		getServiceDetail(spService.getServiceId());
	}
	
	/**
	 * Fetches the service detail asynchronously; only onDetail(SpService, TransitDetail) carries a
	 * result. Error code 1001 and onNoAuthorized both send the user to SIM configuration and close
	 * this screen, while other failures show an info dialog.
	 */
	private void getServiceDetail(final String serviceId) {
		SPServiceManager spAppManager = application.getSpServiceManager();
		spAppManager.getServiceDetail(serviceId, new AppStoreListener() {
			@Override
			public void onList(Vector<SpService> apps) {
			}
			@Override
			public void onError(int errorCode, String errorMsg) {
				dismissProgressDialog();
				if (errorCode == 1001) {
					skipConfigureSimActivity(AddExperienceSearchServiceActivity.this);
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
				skipConfigureSimActivity(AddExperienceSearchServiceActivity.this);
				finish();
			}
			@Override
			public void onDetail(SpService spApp, TransitDetail transitDetail) {
	
				AddExperienceSearchServiceActivity.this.spService = spApp;
				// The fetched record's subscription state is replaced by the locally stored one
				// when the service is found locally; otherwise it is only logged.
				SpService localService = getServiceInfoFromLocal(AddExperienceSearchServiceActivity.this.spService.getServiceId());
				if (localService != null) {
					AddExperienceSearchServiceActivity.this.spService
							.setServiceSubscriptionState(localService
									.getServiceSubscriptionState());
				} else {
					// 本地没有该服务
					Log.e(TAG, "getServiceDetail 本地没有按照服务");
				}
				if (application != null) {
					SysavexApplication application = (SysavexApplication) AddExperienceSearchServiceActivity.this.application;
					// When the init flag is set, the applet path below runs; otherwise the service
					// is only initialised with the application's callback and no applet is
					// requested.
					if (SysavexApplication.isFlag_UPinit()) {
						String aid = AddExperienceSearchServiceActivity.this.spService.getAppletAid();
						String appletVersion = AddExperienceSearchServiceActivity.this.spService.getAppVersion();
						String service_name;
						if(AddExperienceSearchServiceActivity.this.spService.getServiceName()!=null)
							service_name= AddExperienceSearchServiceActivity.this.spService.getServiceName();
						else service_name="nulls";
						Log.e(TAG, "onServiceConnected AddServiceDetailActivity................seven: "+
								" aid : " + aid + " , appletVersion : " + appletVersion +" , service name is : "+service_name);

						AddExperienceSearchServiceActivity.this.spService.setAppletAid(aid);
						short serviceSubscriptionState = AddExperienceSearchServiceActivity.this.spService
								.getServiceSubscriptionState();
						Log.e(TAG, "onServiceConnected AddServiceDetailActivity serviceSubscriptionState is : " + serviceSubscriptionState);
						// A subscription state of 0x10 skips the applet request and opens the
						// screen named by the template name; an empty template name stops here.
						if (serviceSubscriptionState == 0x10) {
							String serviceTmpltName = AddExperienceSearchServiceActivity.this.spService.getServiceTmpltName();
							if (serviceTmpltName == null || serviceTmpltName.equals("")) {
								Log.e(TAG, "AddServiceActivity getServiceDetail serviceTmpltName 等于null");
								return;
							}
							moveToServiceDetail(AddExperienceSearchServiceActivity.this.spService.getServiceId(), serviceTmpltName);
							return;
						}

						// applyApplet is called only when both the AID and the applet version are
						// non-empty and the service object exists; a RemoteException is only
						// logged.
						if (aid != null && !aid.equals("") && appletVersion != null && !appletVersion.equals("")) {

							try {
								if (application.getUptsmService() != null) {
									application.getUptsmService().applyApplet(aid, appletVersion);
								}
							} catch (RemoteException e1) {
								Log.e(TAG,"onServiceConnected is error msg is : " + e1.getMessage());
								e1.printStackTrace();
							}

						}
					} else {
						IUPTSMCallback callback = ((SysavexApplication) application).getiUPTSMCallbacknew();
						uptsmService = application.getUptsmService();
						if (callback != null && uptsmService != null) {
							uptsmService.initUPTSM(callback);
						}
					}
				}
				dismissProgressDialog();
			}
			@Override
			public void onDetail(SpService app) {
			}
			@Override
			public void onSessionTimeOut() {
				dismissProgressDialog();
				showInfoDialog(DEFAULT_ERROR_CODE, getString(R.string.error_connect_timeout));
			}

		});
	}
	
	/**
	 * Opens the local detail screen with the service id and new-service flag as extras.
	 */
	private void goAddServiceDetail(String serviceId, String isNewService, String serviceAvailableYn) {
	
		Intent intent = new Intent(this, AddExperienceServiceDetailActivity.class);
		intent.putExtra("service_id", serviceId);
		intent.putExtra("is_new_service", isNewService);
		startActivity(intent);
	}
	
	
	private SpService getServiceInfoFromLocal(String serviceId) {
		// Looks the service up through the service manager's searchMySpApp with the fixed argument
		// 11; null means it is not found.
		SpService spService = ((WApplication) getApplication()).getSpServiceManager().searchMySpApp(serviceId, 11);
		return spService;
	}

	// 跳转界面
		private void moveToServiceDetail(String serviceId, String serviceTmpltName) {
			Class<?> className;
			try {
				className = Class.forName(serviceTmpltName);
				if (className == null) {
					return;
				}
				Log.e(TAG, "moveToServiceDetail's class name is : "	+ className + "=============");
			} catch (ClassNotFoundException e) {
				Toast.makeText(AddExperienceSearchServiceActivity.this,
						"未找到对应页面", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
				return;
			} catch (Exception e) {
				Toast.makeText(AddExperienceSearchServiceActivity.this,
						"未找到对应页面", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
				return;
			}
			Intent intent = new Intent(AddExperienceSearchServiceActivity.this, className);
			intent.putExtra("service_id", serviceId);
			startActivityForResult(intent, SERVICE_DETAIL_CODE);
		}
		// 显示错误对话框
		private void showInfoDialog(int errorCode, String errorMsg) {
			if (isFinishing() == true || getSupportFragmentManager().isDestroyed() == true) {
				return;
			}
			infoDialog = InfoDialogFragment.newInstance(errorCode, errorMsg);
			infoDialog.setCancelable(false);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.add(infoDialog, "INFO_DIALOG_TAG");
			// commitAllowingStateLoss lets async callbacks add the dialog even after the
			// activity's state has been saved.
			fragmentTransaction.commitAllowingStateLoss();
		}
		/**
		 * Returns true as soon as at least one keyword character appears anywhere in source.
		 */
		private boolean searchChar(String keyWord , String source){
			int lenth_=0;
			char chars[] = keyWord.toCharArray();
			for(int i=0;i<chars.length;i++){
				Log.e(TAG, "char is : " + chars[i]);
				if(source.indexOf(chars[i])!=-1){
					lenth_++;
				}
			}
			if(lenth_!=0)
				return true;
			else
				return false;
		}
		// 关键字中出现在 source 里的字符个数
		private int searchChar_int(String keyWord , String source){
			int lenth_=0;
			char chars[] = keyWord.toCharArray();
			for(int i=0;i<chars.length;i++){
				Log.e(TAG, "char is : " + chars[i]);
				if(source.indexOf(chars[i])!=-1){
					lenth_++;
				}
			}
			return lenth_;
		}
		
		/** 「关闭」按钮处理 */
	    private void doPositiveClick(boolean toLogin) {
	    	if (infoDialog != null) {
	    		infoDialog.dismiss();
	    	}
	    }
	    
	    private void noKeyWord(){
	    	Log.e(TAG, " size = ");
			myServices_filter.clear();
			// The field now points to a new list, so the old adapter, which still holds the list
			// that was just cleared, must be replaced.
			myServices_filter= (ArrayList<MySpService>)myServices_orig.clone();
			
			Log.e(TAG, " size = " + myServices_filter);
									
			// The new adapter and the click listener below are built on the fresh list so that
			// rows and taps stay in step.
			AddExperienceServiceListAdapter = new AddExperienceServiceListAdapter(this, R.layout.add_service_list_item, myServices_filter, imageLoader);
			fliter_lv.setAdapter(AddExperienceServiceListAdapter);
			/** 列表项，点击响应事件 */
			fliter_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					SpService spS = myServices_filter
							.get(position).getSpService();
					if (spS != null) {
						Log.e("AddExperienceSearchServiceActivity", "listviewAddServiceList_1 onItem "
								+ spS.getServiceName());
						String service_pt = spS.getServiceProviderType();
						Log.e("AddExperienceSearchServiceActivity", "spt is : " + service_pt
								+ " , spS.getServiceType() is "
								+ spS.getServiceType());
						if (service_pt != null) {
							if (service_pt.equals("12")
									&& 1 != spS.getServiceType()) {
								applyApp_UP(spS);
								isApplyFromCU = true;
								Log.e("AddExperienceSearchServiceActivity", "spt is : 1");
							} else {
								goAddServiceDetail(spS.getServiceId(),
										spS.getIsNewService(),
										spS.getServiceAvailableYn());
								Log.e("AddExperienceSearchServiceActivity", "spt is : 2");
							}
						} else {
							goAddServiceDetail(spS.getServiceId(),
									spS.getIsNewService(),
									spS.getServiceAvailableYn());
							Log.e("AddExperienceSearchServiceActivity", "spt is : 3");
						}
					}

				}
			});
			AddExperienceServiceListAdapter.notifyDataSetChanged();
			dismissProgressDialog();
			// The full list is shown again, and the user is told that a keyword is needed.
			showInfoDialog(DEFAULT_ERROR_CODE, getString(R.string.error_no_keywork));
	    }
		
	    @Override
		public void onRegionClicked(View v) {
			
		}
		@Override
		public void onRefreshClicked(View v) {
			
		}

		@Override
		public void onMoreClicked(View v) {
			
		}
		@Override
		public void onInboxClicked() {
			
		}
		/** 错误对话框 */
		    public static class InfoDialogFragment extends DialogFragment {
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
		            // The dialog is created empty, and its content is the custom layout set after
		            // show().
		            final AlertDialog dialog = builder.create();
		    		
		    		// The cast requires the host to be this activity, whose getInflater supplies
		    		// the layout inflater.
		    		View view = ((AddExperienceSearchServiceActivity)getActivity()).getInflater().inflate(R.layout.dialog_notice_with_one_button, null);
		    		/** 填充对话框的提示文本 */
		    		TextView dialogContent = (TextView) view.findViewById(R.id.dialog_content);
		    		// A non-zero code is appended after the fail_error_code text and closed with
		    		// "】". For example, code 1002 shows the message, that text, then "1002】".
		    		if (errorCode == DEFAULT_ERROR_CODE) {
		    			dialogContent.setText(errorMsg);
		    		} else {
		    			dialogContent.setText(errorMsg + getResources().getString(R.string.fail_error_code) + errorCode + "】");
		    		}
		    		
		    		/** 关闭按钮 */
		    		Button dialogOK = (Button) view.findViewById(R.id.button_dialog_ok);
		    		// The tag marks whether the message is the no-authorized-connection text, but
		    		// the click handler below only dismisses the dialog.
		    		if (errorMsg.equals(getString(R.string.error_no_authorized_connection))) {
		    			dialogOK.setTag(true);
		    		} else {
		    			dialogOK.setTag(false);
		    		}
		    		dialogOK.setOnClickListener(new View.OnClickListener() {
		    			@Override
		    			public void onClick(View v) {
		    				Log.e("AddExperienceSearchServiceActivity", "...");
		    				dialog.dismiss();
		    			}
		    		});
    		
		            dialog.show();
		            // Setting the content after show() puts the custom view into the dialog window
		            // that show() created.
		            dialog.setContentView(view);
		         
		            return dialog;
		        }

		    }
		   
		}
