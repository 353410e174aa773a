/*
 * Lists a service's stores grouped by brand in an expandable list, filtered by province. onCreate
 * starts the Baidu location client, and each fix goes to LocationListenner. The listener maps the
 * province name to a code and calls getBrandList, whose BrandListListener callbacks fill
 * brandLists and refresh the adapter. Clicking a brand calls getExpMerchantList, which reads the
 * manager's response directly and replaces merchantLists; every group shares that list, so only
 * one group is kept expanded. The region button opens MerchantListRegionActivity, whose result
 * replaces provinceCode and reloads the brands. Errors appear in InfoDialogFragment, whose OK
 * button ends in doPositiveClick.
 */
package cn.sysavex.wallet.home.servicedetail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sysavex.wallet.BaseActivity;
import cn.sysavex.wallet.R;
import cn.sysavex.wallet.client.framework.api.BrandListListener;
import cn.sysavex.wallet.client.framework.api.MerchantListManager;
import cn.sysavex.wallet.client.framework.api.http.model.GetMerchantListRs;
import cn.sysavex.wallet.client.framework.model.Brand;
import cn.sysavex.wallet.client.framework.model.Merchant;
import cn.sysavex.wallet.view.TitleBarView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class MerchantListActivity extends BaseActivity
										 implements TitleBarView.OnTitleBarEventListener{
	
	private final static String TAG="MerchantListActivity";
	TitleBarView titleBarView;
	
	private MerchantListManager merchantListMg;
	private ExpandableListView expListView;
	private ExpandableMerchantListAdapter expandableMerchantListAdapter;
	private TextView listEmpty;
	private DialogFragment infoDialog;
	/**
	 * Holds only the stores of the most recently clicked brand; the adapter serves this same list
	 * under whichever group is expanded.
	 */
	private List<Merchant> merchantLists=new ArrayList<Merchant>();
	/**
	 * Group data for the adapter; onList appends to it, so every reload clears it first.
	 */
	private List<Brand> brandLists=new ArrayList<Brand>();
	private String serviceId = null;
	/**
	 * Static, so it is shared by all instances; onCreate sets it to 1, and every request made here
	 * passes it unchanged.
	 */
	private static int pageNumber = 0;
	private static int pageSize = 10;
	private final int REQUEST_REGIONACTIVITY_CODE=1;
	public LocationClient mLocationClient = null; 
	public LocationListenner listener=new LocationListenner();
	/**
	 * -1 means no group has been expanded yet.
	 */
	private int lastExpandedPosition = -1;
	/**
	 * Set either from the location fix or from the region screen's result; the value "00" means no
	 * province filter and is sent to the server as null.
	 */
	private String provinceCode;
	private String[] provinceCodeArray;
	private String[] provinceNameArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_list);
		application.addActivity(this);
		
		titleBarView = (TitleBarView) findViewById(R.id.titlebar_view);
		titleBarView.setTitle(getString(R.string.merchant_list_title));
		titleBarView.setEventListener(this);
		titleBarView.showBack(true);
		titleBarView.showInbox(false);
		titleBarView.showRegion(true);
		listEmpty = (TextView)findViewById(R.id.listEmpty);
		showProgressDialog(this, getString(R.string.progress_loading));
		
		Intent intent = new Intent();
		Intent srcIntent = getIntent();
		this.merchantListMg = application.getMerchantListManager();

		serviceId = srcIntent.getStringExtra("service_detail_merchant_list_service_id");
		this.pageNumber = 1;//初始化为第一页
		//调用百度位置信息
		mLocationClient = new LocationClient( this );
		// Brands are not requested here: loading starts in LocationListenner once the first fix
		// arrives.
		mLocationClient.registerLocationListener(listener);
		setLocationOption();
		mLocationClient.start();
		//得到省份编码和省份名称
		provinceCodeArray = getResources().getStringArray(R.array.province_code);
		// The two arrays are paired by index (name i belongs to code i), so they must have the
		// same length and order for getProvinceCode.
		provinceNameArray = getResources().getStringArray(R.array.province_name);
		
		setListView();
		setSessionOutListener();
	}
	
	private void setListView(){
		expListView = (ExpandableListView)findViewById(R.id.merchant_list);
		listEmpty.setVisibility(View.GONE);
		expandableMerchantListAdapter = new ExpandableMerchantListAdapter();
		expListView.setAdapter(expandableMerchantListAdapter);
		expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
	        @Override  
	        public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id){  
	            //点击时候提交请求，获取相应的门店信息  
	            Brand clickedBrand = (Brand) parent.getExpandableListAdapter().getGroup(groupPosition);  
	            // Loads the clicked brand's stores with the current province, replacing
	            // merchantLists; returning false keeps the default expand/collapse, which then
	            // fires the expand listener below.
	            MerchantListActivity.this.getExpMerchantList(pageNumber, pageSize, clickedBrand.getBrandId(), provinceCode);  
	            expandableMerchantListAdapter.notifyDataSetChanged();  
	            return false;  
	        } 
	    }); 	
		expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
	            // Example: group 2 is open and group 5 is expanded, so group 2 is collapsed and
	            // lastExpandedPosition becomes 5; expanding the same group again collapses
	            // nothing.
	            if(lastExpandedPosition != -1//仅仅在第一次点击的时候，lastExpandedPosition =-1
	                    && groupPosition != lastExpandedPosition){ 
	                /*如果上次展开的Group与本次不一样，则合上上次展开的Group.
	                 * 与上句代码结合起来，就是：如果连续展开2个以上的Group，
	                 * 则始终只保持一个Group处于展开状态。*/ 
	            	expListView.collapseGroup(lastExpandedPosition);
	            }
	            lastExpandedPosition = groupPosition;  
				
			}
		});
	}
	
	@Override
	public void onBackClicked() {
		Intent intent = new Intent();
		this.setResult(RESULT_OK, intent);
		this.finish();	
	}
	
	@Override
	public void onInboxClicked() {

	}
	
	@Override
	public void onRefreshClicked(View v) {

	}
	
	@Override
	public void onRegionClicked(View v) {
		startActivityForResult(new Intent(this,MerchantListRegionActivity.class), REQUEST_REGIONACTIVITY_CODE);
	}

	@Override
	public void onMoreClicked(View v) {

	}
	
	public class ExpandableMerchantListAdapter extends BaseExpandableListAdapter{    
        public Object getChild(int groupPosition,int childPosition) {
        	//获取相应门店信息
        	Merchant merchant = merchantLists.get(childPosition);
            return merchant;
        }
        
        public long getChildId(int groupPosition, int childPosition){    
            return childPosition;    
        }   
        
        public View getChildView(int groupPosition, final int childPosition, boolean ilastChild,View convertView, ViewGroup parent){    
            final Merchant merchant = (Merchant)getChild(groupPosition, childPosition);
            LayoutInflater layoutInflater = getLayoutInflater();    
            // Rows are recycled, so the click listener is set again on every bind; it then
            // captures the merchant now shown rather than the row's previous merchant.
            if(convertView == null){    
                convertView = layoutInflater.inflate(R.layout.merchant_item, null);
            }   
            TextView merchantName = (TextView)convertView.findViewById(R.id.textview_membership_detail_store_name);
            TextView merchantTel = (TextView)convertView.findViewById(R.id.textview_membership_detail_store_tel);
            TextView merchantAddress = (TextView)convertView.findViewById(R.id.textview_membership_detail_store_address);
            ImageView position = (ImageView)convertView.findViewById(R.id.imageview_membership_detail_list_icon);
            position.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String lon = merchant.getLongitude();
					String lat = merchant.getLatitude();
					// Builds a URI such as geo:lat,lon?q=<encoded address>; when either coordinate
					// is null the click does nothing, matching the icon being hidden below.
					if(lat!=null&&lon!=null){
						String urlString = "geo:" + lat + "," + lon + "?q=" + Uri.encode(merchant.getAddress()); 
						Uri mUri = Uri.parse(urlString);  
				    	Intent it = new Intent(Intent.ACTION_VIEW,mUri);  
				    	// startActivity throws when no installed app handles geo URIs; the catch
				    	// shows a toast instead.
				    	try {
				    		startActivity(it);
				    	} catch(Exception e) {
				    		Toast.makeText(MerchantListActivity.this,"请先下载地图服务应用！", Toast.LENGTH_SHORT).show(); 
				    	}
					}
				}
			});
            Resources rs = getResources();
            merchantName.setText(merchant.getName());
            merchantTel.setText(merchant.getTel());
            merchantAddress.setText(merchant.getAddress());
            if(merchant.getLatitude()!=null&&merchant.getLongitude()!=null){
        		position.setBackgroundDrawable(rs.getDrawable(R.drawable.event_detail_position));
        	}else{
        		position.setBackgroundDrawable(null);
        	}
            return convertView;    
        }    
         
        public int getChildrenCount(int groupPosition){    
            // Every group reports the same count, the size of the shared store list.
            return merchantLists.size();    
        }    
         
        public Object getGroup(int groupPosition){    
            return brandLists.get(groupPosition);    
        }    
     
        public int getGroupCount() {    
            return brandLists.size();    
        }    
         
        public long getGroupId(int groupPosition) {    
            return groupPosition;    
        }    
         
        public View getGroupView(int groupPosition, boolean isExpanded,    
                View convertView, ViewGroup parent){    
            Brand brand = (Brand)getGroup(groupPosition);    
            String brandName = brand.getBrandName();    
            if(convertView == null){    
                LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);    
                convertView = layoutInflater.inflate(R.layout.brand_item, null);    
            }    
            TextView custom = (TextView)convertView.findViewById(R.id.brand);    
            custom.setTypeface(null, Typeface.BOLD);    
            custom.setText(brandName);    
            return convertView;    
        }    
     
        public boolean hasStableIds() {    
            return true;    
        }    
     
        public boolean isChildSelectable(int groupPosition, int childPosition) {    
            return true;    
        }    
    }  

	/**
	 * The provinceCode parameter shadows the field, so turning "00" into null here leaves the
	 * field unchanged.
	 */
	private void getExpMerchantList(int pageNumber, int pageSize, String brandId, String provinceCode) {
		this.showProgressDialog(this, getString(R.string.progress_loading));
		merchantLists.clear();
		if(provinceCode!=null&&provinceCode.equals("00")){
			provinceCode=null;
		}
		GetMerchantListRs res = merchantListMg.getExpMerchantList(this.serviceId, brandId, provinceCode, pageNumber, pageSize);
		// A zero code with a non-null store list fills the list. A zero code with a null list
		// falls through to the message checks and, unless a message matches, ends in the generic
		// server-error dialog.
		if(res.getResult().getCode()==0&&res.getStoreList()!=null){
			merchantLists.clear();
			merchantLists.addAll(res.getStoreList());
			this.dismissProgressDialog();
		}else if(res.getResult().getMessage().equals("NoAuthorizedException")) {
			this.dismissProgressDialog();
			this.skipConfigureSimActivity(MerchantListActivity.this);
			this.finish();
			
		} else if(res.getResult().getMessage().equals("ResNotOkException")) {
			this.dismissProgressDialog();
			this.showInfoDialog(getString(R.string.error_no_server_response));
			
		} else if(res.getResult().getMessage().equals("NoNetworkException")) {
			this.dismissProgressDialog();
			this.showInfoDialog(getString(R.string.error_no_available_network));
			
		} else if(res.getResult().getMessage().equals("NoResponseException")) {
			this.dismissProgressDialog();
			this.showInfoDialog(getString(R.string.error_no_server_response));
		} else {
			this.dismissProgressDialog();
			this.showInfoDialog(getString(R.string.error_no_server_response));
		}
		
		
	}
	/**
	 * 显示信息对话框
	 * @param content
	 */
	private void showInfoDialog(String content) {
		// Skips adding the fragment once the activity is finishing or its fragment manager is
		// destroyed; commitAllowingStateLoss lets the commit go through even after state has been
		// saved.
		if (!isFinishing() && !getSupportFragmentManager().isDestroyed()) {
			// Kept in a field so doPositiveClick can dismiss the latest dialog.
			infoDialog = InfoDialogFragment.newInstance(content);
			infoDialog.setCancelable(false);
			FragmentManager fragmentManager = this.getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(infoDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss(); 
		}
	}
	
	public static class InfoDialogFragment extends DialogFragment {
		
		public static InfoDialogFragment newInstance(String content) {
			InfoDialogFragment frag = new InfoDialogFragment();
			Bundle args = new Bundle();
			args.putString("msg", content);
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
			// The cast ties this fragment to being hosted by MerchantListActivity.
			View view = ((MerchantListActivity) getActivity()).getInflater().inflate(R.layout.dialog_notice_with_one_button, null);
			
			TextView dialogContent = (TextView) view.findViewById(R.id.dialog_content);
			dialogContent.setText(msg);
			
			Button dialogOK = (Button)view.findViewById(R.id.button_dialog_ok);
			// The button's tag records whether the message is the unauthorized-connection text,
			// and the click handler passes it to doPositiveClick.
			if(msg.equals(this.getString(R.string.error_no_authorized_connection))) {
				dialogOK.setTag(Boolean.valueOf(true));
			} else {
				dialogOK.setTag(Boolean.valueOf(false));
			}
			
			dialogOK.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((MerchantListActivity)getActivity()).doPositiveClick(((Boolean) v.getTag()).booleanValue());
				}
			});
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			AlertDialog dialog = builder.create();
			// The custom view is set after show(), because AlertDialog installs its own layout
			// when first shown and would replace a view set earlier.
			dialog.show();
			dialog.setContentView(view);
			return dialog;
	    }
	}
	
	/**
	 * Does nothing unless a dialog was shown. Otherwise it dismisses the dialog and always
	 * finishes the activity, and when toLogin is true it first opens the SIM configuration screen.
	 */
	final void doPositiveClick(boolean toLogin) {
		if(infoDialog != null) {
			infoDialog.dismiss();
			
			if(toLogin) {
				this.skipConfigureSimActivity(MerchantListActivity.this);
				this.finish();
			}
			this.finish();
		}
	}
	
	private void setLocationOption(){
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
		option.setCoorType("bd09ll");//设置返回的定位结果坐标系
		// Fixes repeat every 5000 ms until the listener is unregistered in onReceiveLocation.
		option.setScanSpan(5000);//设置发起定位请求的间隔
		option.setIsNeedAddress(true);//设置需要地址信息
		option.setNeedDeviceDirect(true);//设置需要设备方向结果
		option.setOpenGps(true);//设置使用gps
		mLocationClient.setLocOption(option);
	}
	/**
	 * A linear search over the paired arrays; a name with no match, including the empty name used
	 * for a null province, returns the first code.
	 */
	private String getProvinceCode(String provinceName){
		for(int i=0;i<provinceCodeArray.length;i++){
			if(provinceName.equals(provinceNameArray[i])){
				return provinceCodeArray[i];
			}
		}
		return provinceCodeArray[0];
	}
	public class LocationListenner implements BDLocationListener {
		//返回的location是定位结果，包含定位的各种信息，包括经纬度、地址等 
		@Override
		public void onReceiveLocation(BDLocation location) {	
			String provinceName = location.getProvince();
			Log.d(TAG,"LocationProvince is>>>>>>>"+provinceName);
			// The listener is removed only after a fix that has a province. Fixes without one keep
			// arriving every 5 seconds, and each of them reloads the brands with an empty name.
			if(provinceName!=null){
				mLocationClient.unRegisterLocationListener(listener);
				// Removes every 市 and 省 character so the name can match the resource names, e.g.
				// "广东省" becomes "广东".
				provinceName = provinceName.replace("市","");
				provinceName = provinceName.replace("省","");
			} else {
				provinceName = "";
			}
			titleBarView.regionButton.setText(provinceName);
			provinceCode = getProvinceCode(provinceName);
			brandLists.clear();
			expandableMerchantListAdapter.notifyDataSetChanged();
			showProgressDialog(MerchantListActivity.this, getString(R.string.progress_loading));
			getBrandList(pageNumber, pageSize);
		}
	}
	@Override
	protected void onDestroy() {
		// Stops the periodic location requests, which are still running if no fix with a province
		// has arrived.
		mLocationClient.stop();
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for any other request code are ignored.
		if(requestCode == REQUEST_REGIONACTIVITY_CODE){
			Log.d(TAG,"onActivityResult>>>>>>>>>>>"+resultCode);
			onResultForRegionActivity(resultCode,data);
		}
	}

	private void onResultForRegionActivity(int resultCode, Intent data) {
		if(	resultCode == RESULT_OK){
			// The region screen is expected to return a display name under "province" and a code
			// under "province_code".
			String province = data.getStringExtra("province");
			provinceCode = data.getStringExtra("province_code");
			brandLists.clear();
			expandableMerchantListAdapter.notifyDataSetChanged();
			this.showProgressDialog(MerchantListActivity.this, getString(R.string.progress_loading));
			getBrandList(pageNumber,pageSize);
			// The stores shown belong to the previous province, so they are dropped as well.
			merchantLists.clear();
			expandableMerchantListAdapter.notifyDataSetChanged();
			titleBarView.regionButton.setText(province);
		}
	}
	
	private void getBrandList(int pageNumber, int pageSize){
		// This overwrites the field itself, so later group clicks also send null instead of "00".
		if(provinceCode.equals("00")){
			provinceCode = null;
		}
		merchantListMg.getBrandList(serviceId, provinceCode, new BrandListListener() {
          	@Override
			public void onNoNetwork() {
				MerchantListActivity.this.dismissProgressDialog();
				MerchantListActivity.this.showInfoDialog(MerchantListActivity.this.getString(R.string.error_no_available_network));
			}
			
			@Override
			public void onNoResponse() {
				MerchantListActivity.this.dismissProgressDialog();
				MerchantListActivity.this.showInfoDialog(getString(R.string.error_no_server_response));
			}
	
			@Override
			public void onSessionTimeOut() {
				MerchantListActivity.this.dismissProgressDialog();
				MerchantListActivity.this.showInfoDialog(getString(R.string.error_connect_timeout));
			}
	
			@Override
			public void onNoAuthorized() {
						dismissProgressDialog();
						skipConfigureSimActivity(MerchantListActivity.this);
						finish();
			}
	
			@Override
			public void onList(Vector<Brand> brands) {
				brandLists.addAll(brands);
				MerchantListActivity.this.dismissProgressDialog();
				if(brands!=null&&brands.size()>0){
					// The empty-list label is shown only when the callback delivered no brands.
					listEmpty.setVisibility(View.INVISIBLE);
				}else{
					listEmpty.setVisibility(View.VISIBLE);
				}
				expandableMerchantListAdapter.notifyDataSetChanged();
			}
	
			/**
			 * Shows the server error message together with its code.
			 * 
			 * @param errorCode
			 *            : for server error.
			 * @param errorMsg
			 *            : the error content.
			 */
			@Override
			public void onError(int errorCode, String errorMsg) {
				MerchantListActivity.this.dismissProgressDialog();
				// Builds the message as errorMsg, then the fail_error_code text, then the numeric
				// code, then the fail_error_code_2 text.
				MerchantListActivity.this.showInfoDialog(errorMsg + getString(R.string.fail_error_code) + errorCode + getString(R.string.fail_error_code_2));
			}
		});
	}
}
