/*
 * Shows a paged list of one service's stores, filtered by province, under a title bar with back
 * and region buttons. onCreate starts a location client, and its first callback turns the located
 * province name into a code and requests page one. Later pages come from the footer button, and a
 * region chosen in MerchantListRegionActivity starts a fresh list; both go through
 * getMerchantList. Each page is appended to merchantLists, which the adapter shares by reference,
 * and updates the static page counters that decide whether the footer is shown. Failures open
 * InfoDialogFragment, whose button calls doPositiveClick to close the activity.
 */
package cn.sysavex.wallet.home.servicedetail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sysavex.wallet.BaseActivity;
import cn.sysavex.wallet.R;
import cn.sysavex.wallet.client.framework.api.MerchantListListener;
import cn.sysavex.wallet.client.framework.api.MerchantListManager;
import cn.sysavex.wallet.client.framework.api.http.model.PageInfo;
import cn.sysavex.wallet.client.framework.model.MembershipStore;
import cn.sysavex.wallet.view.TitleBarView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class MembershipMerchantListActivity extends BaseActivity implements TitleBarView.OnTitleBarEventListener {
	private static final String TAG = "MerchantListActivity";
	
	TitleBarView titleBarView;
	private Button btnLoadMore;
	private TextView listEmpty;
	private ListView listView;
	
	private MerchantListAdapter merchantListAdapter;
	/**
	 * The adapter holds this same list object, so it is changed in place with addAll and clear,
	 * and each change is followed by notifyDataSetChanged.
	 */
	private List<MembershipStore> merchantLists=new ArrayList<MembershipStore>();
	private List<MembershipStore> regionaizedMerchantList=new ArrayList<MembershipStore>();

	/**
	 * These are static, so every instance shares them. pageNumber counts from 1 and names the next
	 * page to load.
	 */
	private static int pageNumber = 0;
	private static int pageSize = 10;
	private static int totalPage = 0;
	private MerchantListManager merchantListMg;
	private DialogFragment infoDialog;
	
	private int msgCount=0;
	private String serviceId=null;
	private String provinceCode;
	private String[] provinceCodeArray;
	private String[] provinceNameArray;
	
	private final int REQUEST_REGIONACTIVITY_CODE=1;
	
	//精确到省份
	public LocationClient mLocationClient=null;
	/**
	 * The listener is kept in a field so the same object can be unregistered inside its own
	 * callback.
	 */
	public LocationListenner listener=new LocationListenner();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_membership_merchant_list);
		
		titleBarView=(TitleBarView)findViewById(R.id.titlebar_view);
		titleBarView.setTitle(getString(R.string.merchant_list_title));
		titleBarView.setEventListener(this);
		titleBarView.showBack(true);
		titleBarView.showInbox(false);
		titleBarView.showRegion(true);
		
		listEmpty=(TextView)findViewById(R.id.listEmpty);
		
		Intent intent=new Intent();
		intent=getIntent();
		
		// The manager and service id are read before the location client starts, because the
		// location callback fetches page one with them.
		merchantListMg = application.getMerchantListManager();
		serviceId=intent.getStringExtra("service_detail_merchant_list_service_id");
		// This is reset here because the static field may still hold the count left by an earlier
		// instance.
		pageNumber = 1;
		
		//通过百度定位获取省份
		mLocationClient = new LocationClient(this);
	    mLocationClient.registerLocationListener(listener);
	    setLocationOption();
	    // The progress dialog stays up until one of getMerchantList's result callbacks dismisses
	    // it.
	    showProgressDialog(this, getString(R.string.progress_loading));
	    mLocationClient.start();
	    
	    
	    // These are parallel arrays: the code at index i belongs to the name at index i, and
	    // getProvinceCode depends on that order.
	    provinceCodeArray=getResources().getStringArray(R.array.province_code);
	    provinceNameArray=getResources().getStringArray(R.array.province_name);
	    
		setListView();
		
		
		setSessionOutListener();
	}
	
    /**
     * 实现位置监听
     */
    public class LocationListenner implements BDLocationListener{
    	@Override
        public void onReceiveLocation(BDLocation location) {
    		// The listener is removed at the first callback, so only one page is requested here,
    		// falling back to the first province when none arrives.
    		String province=location.getProvince();
    		Log.d(TAG, "LocationProvince is>>>>>>>"+province);
    		String newProvince="";
    		//首次回调即注销监听器，无论是否获取到省份
    		mLocationClient.unRegisterLocationListener(listener);
    		if(province!=null){
    			//去掉“市”
    			newProvince=province.replace("市", "");
    			//去掉“省”
    			newProvince=newProvince.replace("省", "");
    		}
    		titleBarView.regionButton.setText(newProvince);
    		
			provinceCode=getProvinceCode(newProvince);
			
			getMerchantList(pageNumber, pageSize);
    	}
    }
	
	private void setListView(){
		// The footer is a plain button built in code and added before setAdapter. It stays hidden
		// until a page reports that more pages exist.
		btnLoadMore = new Button(this);
		btnLoadMore.setText(getResources().getString(R.string.merchant_list_check_more));
		btnLoadMore.setTextColor(getResources().getColor(R.color.blackColor));
		listView = (ListView) this.findViewById(R.id.listView);
		btnLoadMore.setBackgroundResource(R.drawable.inbox_item_bg);
		listView.addFooterView(btnLoadMore);
		merchantListAdapter = new MerchantListAdapter(merchantLists);
		listView.setAdapter(merchantListAdapter);
		btnLoadMore.setVisibility(View.GONE);
		
		btnLoadMore.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: with totalPage 3, loading page 1 leaves pageNumber at 2, so a click
				// fetches page 2. After page 3, pageNumber is 4 and onList hides the button.
				if (pageNumber <= totalPage) {
					btnLoadMore.setText(getResources().getString(R.string.inbox_loading));
					getMerchantList(pageNumber, pageSize);
				} 
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

	    	public void onItemClick(AdapterView<?> parent, View view,
	                final int position, long id) {
				
	    		MembershipStore mStore=merchantLists.get(position);
	    		String lon=mStore.getLongitude();
	    		String lat=mStore.getLatitude();

	    		// A geo URI can't be built without both coordinates. The adapter also shows no
	    		// location icon for such stores.
	    		if(lat==null||lon==null){

	    			return;
	    		}

	    		// For example, latitude "39.9" and longitude "116.4" give geo:39.9,116.4?q=
	    		// followed by the URL-encoded address.
	    		String urlString = "geo:"+lat+","+lon+"?q="+Uri.encode(mStore.getAddress());
	    		
	    		Uri mUri = Uri.parse(urlString);

	    		Intent it = new Intent(Intent.ACTION_VIEW, mUri);
	    		// startActivity throws when no installed app handles the geo scheme, and the toast
	    		// then asks the user to install a map app.
	    		try {
	    			startActivity(it);
	    		} catch (Exception e) {
	    			Toast.makeText(MembershipMerchantListActivity.this,
	    					"请先下载地图服务应用！", Toast.LENGTH_SHORT).show();
	    		}
	    	}
	    });
	}

	/**
	 * Each store is drawn as its name, phone, address and a location icon. The adapter reads the
	 * list it was given by reference, so it sees every change made to merchantLists.
	 */
	public class MerchantListAdapter extends BaseAdapter{
		private List<MembershipStore> merchants=null;
		
		public MerchantListAdapter(List<MembershipStore> merchantList){
			this.merchants=merchantList;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder=null;
			
			// Recycled rows keep their child views in the tag, so findViewById runs only when a
			// row is first inflated.
			if(convertView==null){
				convertView=getLayoutInflater().inflate(R.layout.membership_detail_merchant_list_item, null);
				viewHolder=new ViewHolder();
				viewHolder.name=(TextView)convertView.findViewById(R.id.textview_membership_detail_store_name);
				viewHolder.tel=(TextView)convertView.findViewById(R.id.textview_membership_detail_store_tel);
				viewHolder.address=(TextView)convertView.findViewById(R.id.textview_membership_detail_store_address);
				viewHolder.position=(ImageView)convertView.findViewById(R.id.imageview_membership_detail_list_icon);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder)convertView.getTag();
			}
			
			Resources rs=getResources();
			
			viewHolder.name.setText(merchants.get(position).getName()); 
			viewHolder.tel.setText(merchants.get(position).getTel()); 
			viewHolder.address.setText(merchants.get(position).getAddress());
			//设置定位图标
			if(merchants.get(position).getLatitude()!=null&&merchants.get(position).getLongitude()!=null){
				viewHolder.position.setBackgroundDrawable(rs.getDrawable(R.drawable.event_detail_position));
			}else{
				viewHolder.position.setBackgroundDrawable(null);
			}
			return convertView;
		}
		
		class ViewHolder{
			TextView name;
			TextView tel;
			TextView address;
			ImageView position;
		}
		
		public int getCount() {
			return merchants.size();
		}

		public Object getItem(int position) {
			return merchants.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		
	}

	public void onBackClicked() {
		Intent intent=new Intent();
		// Returns RESULT_OK to the caller with an empty intent.
		setResult(RESULT_OK, intent);
		finish();
	}

	public void onInboxClicked() {
	}
	
	public void onMoreClicked(View moreView) {
		// nothing to do
	}
	
	public void onRefreshClicked(View refreshView){
		//nothing to do
	}
	
	

	private void getMerchantList(int pageNo, int pageNum) {
		// The listener runs when the request finishes. Only onList advances pageNumber, so after a
		// failure the same page number is still the next one requested.
		merchantListMg.getMerchantList(serviceId,
				provinceCode,
	    		pageNo, pageNum, new MerchantListListener() {
			public void onList(Vector<MembershipStore> storeList, PageInfo pageInfo) {
				// Example: receiving page 1 of 3 leaves pageNumber at 2 and totalPage at 3, so the
				// footer stays visible with the load-more text.
				pageNumber++;
				totalPage = pageInfo.getTotalPage();

				if (pageNumber > totalPage) {
					btnLoadMore.setVisibility(View.GONE);
				} else {
					btnLoadMore.setVisibility(View.VISIBLE);
					btnLoadMore.setText(getResources().getString(R.string.inbox_load_more));
				}
				
				// Pages accumulate here; a region change clears the list before its first fetch.
				merchantLists.addAll(storeList);
				dismissProgressDialog();
				
				//如果没有信息显示内容为空的check页面
		        if (storeList!=null&&storeList.size()>0) {
		        	listEmpty.setVisibility(View.INVISIBLE);
				} else{
					listEmpty.setVisibility(View.VISIBLE);
				}
		        
				merchantListAdapter.notifyDataSetChanged();
			}

			public void onSessionTimeOut() {
				dismissProgressDialog();
				showInfoDialog(getString(R.string.error_connect_timeout));
			}

			public void onNoAuthorized() {
				dismissProgressDialog();
				skipConfigureSimActivity(MembershipMerchantListActivity.this);
				finish();
			}

			public void onError(int errorCode, String errorMsg) {
				dismissProgressDialog();
				showInfoDialog( errorMsg + getString(R.string.fail_error_code) + errorCode + getString(R.string.fail_error_code_2));
			}

			public void onNoNetwork() {
				dismissProgressDialog();
				showInfoDialog(getString(R.string.error_no_available_network));
			}

			public void onNoResponse() {
				dismissProgressDialog();
				showInfoDialog(getString(R.string.error_no_server_response));
			}
		});
	}

	
	private void showInfoDialog(String msg) {
		// No dialog is added once the activity is finishing or its fragment manager is destroyed.
		// commitAllowingStateLoss lets the add go through even after the state has been saved.
		if (!this.isFinishing() && !getSupportFragmentManager().isDestroyed()) {	
			infoDialog = InfoDialogFragment.newInstance(msg);
			infoDialog.setCancelable(false);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			
			fragmentTransaction.add(infoDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}
	
	/**
	 * Built through newInstance, so the message travels in the arguments bundle and is still there
	 * when the fragment is re-created.
	 */
	public static class InfoDialogFragment extends DialogFragment {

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
			
			View view = ((MembershipMerchantListActivity)getActivity())
					.getInflater().inflate(
							R.layout.dialog_notice_with_one_button, null);
			
			TextView dialogContent = (TextView) view.findViewById(R.id.dialog_content);		
			dialogContent.setText(msg);	
			Button dialogOK = (Button) view.findViewById(R.id.button_dialog_ok);
			// The button's tag records whether the message is the no-authorized text, and
			// doPositiveClick uses it to decide whether to open the SIM configuration screen.
			if (msg.equals(getString(R.string.error_no_authorized_connection))) {
				dialogOK.setTag(true);
			} else {
				dialogOK.setTag(false);
			}
			dialogOK.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					((MembershipMerchantListActivity)getActivity()).doPositiveClick((Boolean)view.getTag());
				}
			});
			
			// The custom view is set after show() because an AlertDialog installs its own layout
			// when it is first shown, which would replace a view set earlier.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			AlertDialog dialog = builder.create();
			dialog.show();
			dialog.setContentView(view);

			return dialog;
		}
	}
	
	/**
	 * Does nothing unless showInfoDialog has stored a dialog. Otherwise it dismisses that dialog,
	 * opens the SIM configuration screen when toLogin is true, and finishes the activity in either
	 * case.
	 */
	final void doPositiveClick(boolean toLogin) {
		if (infoDialog != null) {
			infoDialog.dismiss();
			if (toLogin) {
				skipConfigureSimActivity(this);
				finish();
			}
			finish();
		}
	}

	public void onRegionClicked(View regionView) {
		Intent intent=new Intent(MembershipMerchantListActivity.this,MerchantListRegionActivity.class);
		startActivityForResult(intent, REQUEST_REGIONACTIVITY_CODE);
	}
	
	/**
	 * 设置相关参数
	 */
	private void setLocationOption(){
		// onCreate calls this just before start(), so the client runs with these settings from its
		// first request.
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); //设置定位模式
		option.setCoorType("bd09ll"); //返回的定位结果是百度经纬度
		option.setScanSpan(5000); //设置发起定位请求的间隔时间为5000ms
		option.setIsNeedAddress(true); //返回的定位结果包含地址信息
		option.setNeedDeviceDirect(true); //返回的定位结果包含手机机头的方向
		option.setOpenGps(true);
		mLocationClient.setLocOption(option);
	}
	
    
    /**
     * get province code by province name, falling back to the first code
     */
    private String getProvinceCode(String provinceName){
    	// A linear search over the names. For example, a name equal to provinceNameArray[2]
    	// returns provinceCodeArray[2], while an unmatched or empty name returns
    	// provinceCodeArray[0]. provinceName must not be null, which the callback ensures by
    	// starting from an empty string.
    	for(int i=0;i<provinceCodeArray.length;i++){
    		
			if (provinceName.equals(provinceNameArray[i])) {
				return provinceCodeArray[i];
			}
		}
		return provinceCodeArray[0];
    }
    
    @Override
    protected void onDestroy() {
    	// Stopping here ends the periodic location requests; the listener itself is removed at the
    	// first fix.
    	if (mLocationClient != null) {
    		mLocationClient.stop();
    	}
    	super.onDestroy();
    }
    
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
    	// Only the region picker's result is handled; other request codes are ignored.
    	if(requestCode==REQUEST_REGIONACTIVITY_CODE){
    		Log.d(TAG, "onActivityResult>>>>>>>>>>>"+resultCode);
    		onResultForRegionActivity(resultCode, data);
    	}
    }
    
    private void onResultForRegionActivity(int resultCode,Intent intent){
    	if(resultCode==RESULT_OK){
    		//获得新的省份名称
    		String province=intent.getStringExtra("province");
    		// The picker returns the name for display and the code for the request, so no lookup
    		// in the province arrays is needed.
    		provinceCode=intent.getStringExtra("province_code");
			//pageNumber重置
			pageNumber=1;
			// totalPage is zeroed too, so the old region's count can't keep the footer working
			// before the new first page reports its own count.
			totalPage=0;
			
			// Clearing before the fetch and notifying right away empties the visible list while
			// the new region's first page loads.
			merchantLists.clear();
			getMerchantList(pageNumber, pageSize);
			merchantListAdapter.notifyDataSetChanged();
			titleBarView.regionButton.setText(province);
    	}
    }
}
