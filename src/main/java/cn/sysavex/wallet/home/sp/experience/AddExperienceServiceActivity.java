/*
 * Lists store services the user can add, filtered by province and by a category tab or spinner
 * choice, with a pager of hot services above the list. onCreate wires the views, loads locally
 * installed services into spServiceList and starts the location client; the location callback
 * turns the province name into a code and calls getAddServiceList. getAddServiceList rebuilds
 * mySpServicesList with a status flag per service, then categorizeService refills the static
 * categorizedSpServiceList, which both list views show through one adapter, and the static hot
 * list that ImageFragment pages read by index. Item clicks either open the introduction screen or
 * apply an applet through the TSM service. add_handle messages tie together the dialogs, the
 * location restart, the search screen and install requests.
 */
package cn.sysavex.wallet.home.sp.experience;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.view.ViewPager.SimpleOnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sysavex.wallet.BaseActivity;
import cn.sysavex.wallet.R;
import cn.sysavex.wallet.SysavexApplication;
import cn.sysavex.wallet.client.framework.WApplication;
import cn.sysavex.wallet.client.framework.api.AppStoreListener;
import cn.sysavex.wallet.client.framework.api.CRSManager;
import cn.sysavex.wallet.client.framework.api.DiskNotReadyException;
import cn.sysavex.wallet.client.framework.api.SPServiceManager;
import cn.sysavex.wallet.client.framework.api.WalletManager;
import cn.sysavex.wallet.client.framework.api.getApplicationListener;
import cn.sysavex.wallet.client.framework.model.MySpService;
import cn.sysavex.wallet.client.framework.model.SpService;
import cn.sysavex.wallet.client.framework.model.TransitDetail;
import cn.sysavex.wallet.dialog.Dialogs;
import cn.sysavex.wallet.dialog.NoticeCheckBoxDialogListener;
import cn.sysavex.wallet.dialog.NoticeDialogListener;
import cn.sysavex.wallet.home.inbox.InboxActivity;
import cn.sysavex.wallet.home.sp.AddServiceRegionActivity;
import cn.sysavex.wallet.login.MainActivity;
import cn.sysavex.wallet.util.Utils;
import cn.sysavex.wallet.view.CircleFlowIndicator;
import cn.sysavex.wallet.view.SpinnerItem;
import cn.sysavex.wallet.view.SpinnerPopWindow;
import cn.sysavex.wallet.view.SpinnerPopWindow.IOnItemSelectListener;
import cn.sysavex.wallet.view.TitleBarView;
import cn.sysavex.wallet.view.TitleBarView.OnTitleBarEventListener;
import cn.sysavex.wallet.util.Variables;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.unionpay.mobile.tsm.service.IUPTSMCallback;
import com.unionpay.mobile.tsm.service.UPTSMSevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Activity and its own listener for pager pages, title bar events, spinner choices and TSM
 * callbacks. onResume hands add_handle to the application and onPause clears it again, so the
 * application only holds the handler while this screen is in front.
 */
public class AddExperienceServiceActivity extends BaseActivity  implements OnPageChangeListener, OnTitleBarEventListener, IOnItemSelectListener, IUPTSMCallback {

    /**
     * Written by PageListener when a page is selected; it is read only for logging in
     * ImageFragment.
     */
    private static int currentPage;
    private static final String TAG = "AddExperienceServiceActivity";

    private final int FLAG_OPTIONAL_DOWN_SP_APP = 101;
    /**
     * Detail of the service last fetched by getServiceDetail. Handler message 0 later marks it
     * with state 3 and writes it to the database when isApplyFromCU is set.
     */
    private SpService spService;

    private PageListener pageListener;

    private ImageLoader imageLoader;

    /**
     * Static so ImageFragment and the listeners read the same value. It holds HOT_SERVICE,
     * PAYMENTS, TRANSIT, MORE or a spinner key such as ECARD, and it drives categorizeService and
     * the tab highlight. onCreate and a region result reset it to HOT_SERVICE.
     */
    private static String currentCategory;


    private static int serviceCount = 0;
    /**
     * Number of hot-service pages, returned by PagerAdapter.getCount. getAddServiceList sets it
     * from the hot list size after categorizing, so it has to be up to date before
     * pagerAdapter.notifyDataSetChanged runs.
     */
    private static int popularCounter = 0;

    /**
     * When InfoDialogFragment receives this code it shows the message unchanged; any other code is
     * appended to the message.
     */
    private static final int DEFAULT_ERROR_CODE = 0;
    private Button category_1, category_2, category_3, category_4;

    private DialogFragment infoDialog;
    private Button unionPaymarket;

    /**
     * Raw result of the last store query, replaced in full on each onList.
     */
    private static ArrayList<SpService> addSpServiceList = new ArrayList<SpService>();
    /**
     * Store services wrapped with a status flag; it is the source for every categorized list and
     * is passed to the search screen.
     */
    private static ArrayList<MySpService> mySpServicesList = new ArrayList<MySpService>();
    /**
     * Backing list of the shared adapter. It is cleared and refilled in place, never reassigned,
     * so the adapter keeps pointing at it.
     */
    private static ArrayList<MySpService> categorizedSpServiceList = new ArrayList<MySpService>();
    private static ArrayList<MySpService> regionalCategorizedService = new ArrayList<MySpService>();
    /**
     * Hot subset of mySpServicesList. It is package-private and static so the static ImageFragment
     * can index it by page number.
     */
    static ArrayList<MySpService> regionalCategorizedPopularService = new ArrayList<MySpService>();

    private WalletManager walletManager;

    /**
     * One adapter instance serves both list views.
     */
    private AddExperienceServiceListAdapter AddExperienceServiceListAdapter;

    private TitleBarView titleBarView;

    /**
     * Province code from location or the region screen. Null means no province is known yet, and
     * getAddServiceList turns "00" into null before querying.
     */
    private String provinceCd;
    
    private UPTSMSevice uptsmService;
    private SpinnerPopWindow mSpinnerPopWindow;
    private List<SpinnerItem> spinnerItems;

    private Dialogs.NoticeOneBtnDialog noticeOneBtnDialog;
    private Dialogs.NoticeTwoBtnWithCheckBoxDialog noticeShowLocationDialog;
    private Dialogs.NoticeTwoBtnDialog locationNoticeDialogTwoBtn;
    
    private Context mContext;

    /**
     * Set by handler message 0 after an applet was applied from this screen; onResume then jumps
     * to MainActivity and finishes.
     */
    private boolean isBackFromUP = false;

    /**
     * Both flags are set by showNoticeOneBtnDialog and consumed once by its OK button.
     */
    private boolean isNeedFinish = false;

    private boolean isNeedKillProcess = false;

    private Button search_button;
    private Button cardsupermarket_backBtn;
    private Button gpsBtn;
    private LinearLayout search_edit;
    
    private ListView listviewAddServiceList_1;
    private ListView listviewAddServiceList_2;
    private ListView listviewAddServiceList_3;
    private ListView listviewAddServiceList_4;
    private PagerAdapter pagerAdapter;
    private ViewPager pager;

    private static TextView pagerCounter;

    /**
     * Set on any list item click so that the next onResume reloads the store list.
     */
    private boolean isRefreshNew = false;
    
    private CircleFlowIndicator indicator;

    private LinearLayout layoutCategoryAll;
    private LinearLayout layoutCategoryNotAll;
    
    /**
     * Request code shared by the GPS button and the title bar region button; onActivityResult
     * handles only this code.
     */
    private final int REQUEST_REGIONACTIVITY_CODE = 2;
    
    /**
     * Replaced by a new client in handler message 2, so code must not keep its own reference to
     * the old one.
     */
    public LocationClient mLocationClient = null;
	public LocationListenner listener = new LocationListenner();
    

    /**
     * The page count follows popularCounter, and each page is a fresh ImageFragment for its index
     * in regionalCategorizedPopularService.
     */
    public static class PagerAdapter extends FragmentPagerAdapter {
        public PagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }
        
        @Override
        public int getCount() {
            return popularCounter;
        }
        
        @Override
        public Fragment getItem(int position) {
            return ImageFragment.newInstance(position);
        }

        @Override
        public int getItemPosition(Object object) {
        	// POSITION_NONE makes the ViewPager drop and rebuild every page on
        	// notifyDataSetChanged, so pages follow the refilled hot list instead of keeping
        	// fragments bound to old indexes.
        	return PagerAdapter.POSITION_NONE;
		}
    }
    
    /**
     * Receives location fixes every 5000 ms, as set in setLocationOption, until it is
     * unregistered; the first usable province triggers the store list load.
     */
    public class LocationListenner implements BDLocationListener
    {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// getProvince can be null when the fix carries no address.
			String cn = location.getProvince();
			Log.d(TAG, "LocationCity is>>>>>>>" + cn);
			System.out.println(">>>>>>>>>>>>>>>>>>>:"+cn);
			if(cn != null)
			{
				// Unregistering on the first named province keeps later fixes from reloading the
				// list every five seconds.
				mLocationClient.unRegisterLocationListener(listener);
				//去掉市和省
				cn = cn.replace("市", "");
				// Removing the city and province suffix characters lets the name be compared with
				// entries of the province_name array in getProvinceCode.
				cn = cn.replace("省", "");
			}
			else
			{
				// An empty name matches no entry, so getProvinceCode returns the first code in the
				// array.
				cn = "";
			}
            titleBarView.regionButton.setText(cn);
            
            if(cn != null && !cn.equals(""))
			{
            	gpsBtn.setText("【"+cn+"】");
			} else
			{
				gpsBtn.setText("【全国】");
			}
            
            String provinceCode = getProvinceCode(cn);
            // Once a province is known, the list reloads only when the code changes. The first
            // fix, with provinceCd still null, always loads.
            if (provinceCd != null) {
                if (!(provinceCode.equals(provinceCd))) {
                	provinceCd = provinceCode;
                	
                    getAddServiceList();
                    Log.e(TAG,"got different province");
                }
                else
                	Log.e(TAG, "the same province");

            } else {
                provinceCd = provinceCode;
                
                getAddServiceList();
                // In this branch the earlier unregister is skipped when no province came back, so
                // the listener is removed here after the first load.
                mLocationClient.unRegisterLocationListener(listener);
                Log.e(TAG, "the null province");
            }            
		}
    	
    }
    /**
     * One page of the hot-service pager. Its index is kept in the arguments bundle so a fragment
     * recreated by the fragment manager shows the same entry.
     */
    public static class ImageFragment extends Fragment {
        int mNum;
        ImageView imagePager;
                
        
        static ImageFragment newInstance(int num) {
            ImageFragment fragment = new ImageFragment();
            
            // Supply num input as an argument.
            Bundle args = new Bundle();
            args.putInt("num", num);
            fragment.setArguments(args);
            
            return fragment;
        }
        
        /**
         * When creating, retrieve this instance's number from its arguments.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Without arguments the page falls back to index 1.
            mNum = getArguments() != null ? getArguments().getInt("num") : 1;
        }
        
        /**
         * The Fragment's UI is an image of the popular service at its position.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.viewpager_item, container, false);
            imagePager = (ImageView) view.findViewById(R.id.imageview_viewpager_item);
            // The hot list is read when the click happens, so the page opens whatever service now
            // sits at mNum through goAddServiceDetail.
            imagePager.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    System.out.println(" onClick image :  " + mNum);
                    ((AddExperienceServiceActivity)getActivity()).goAddServiceDetail(regionalCategorizedPopularService.get(mNum).getSpService().getServiceId(),
                    		regionalCategorizedPopularService.get(mNum).getSpService().getIsNewService(),
                    		regionalCategorizedPopularService.get(mNum).getSpService().getServiceAvailableYn());
                }
            });
            // Any exception while looking up the entry or starting the image load is printed, and
            // the page stays with an empty image view.
            try {
                String imageUrl = regionalCategorizedPopularService.get(mNum).getSpService().getAppDetailImageUrl();
                ((AddExperienceServiceActivity)getActivity()).getImageLoader().displayImage(imageUrl, imagePager);
            } catch (Exception e) {
                e.printStackTrace();                
            }
            Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>> test position >>> : " + currentPage);
            return view;
        }
        
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);                        
        }
    }
    
    
    /**
     * Installed in onCreate. getAddServiceList's onList later replaces it with the activity
     * itself, whose onPageSelected also updates the counter text.
     */
    private static class PageListener extends SimpleOnPageChangeListener {
        public void onPageSelected(int position) {
            Log.i(TAG, "page selected " + position);
            currentPage = position;
        }
    }
    
    /**
     * Order matters here. The adapter is bound to the static list before it has data, local
     * services are read synchronously, and the progress dialog stays up until the store load or an
     * error dismisses it. The first store load is started from the location callback, not from
     * here.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_service);
		mContext = this;
		Log.d(TAG, " in onCreate >>>>>");
		
		application.addActivity(this);
		this.walletManager = application.getWalletManager();
		this.titleBarView = (TitleBarView) findViewById(R.id.titlebar_view);
		titleBarView.setTitle(getResources().getString(R.string.add_service_title));
		titleBarView.setEventListener(this);
		titleBarView.showInbox(false);
		titleBarView.showRegion(true);
		
        
		this.imageLoader = application.getImageLoader();
		// Both list views share this adapter and categorizedSpServiceList, so an item click
		// indexes that list by position.
		this.AddExperienceServiceListAdapter = new AddExperienceServiceListAdapter(this, R.layout.add_service_list_item, categorizedSpServiceList,
		        imageLoader);
		this.listviewAddServiceList_1 = (ListView) findViewById(R.id.listview_add_service_1);
		this.listviewAddServiceList_1.setAdapter(AddExperienceServiceListAdapter);
        this.listviewAddServiceList_1.setEmptyView(findViewById(R.id.textview_empty_all));
        
        this.listviewAddServiceList_2 = (ListView) findViewById(R.id.listview_add_service_2);
        this.listviewAddServiceList_2.setAdapter(AddExperienceServiceListAdapter);
        this.listviewAddServiceList_2.setEmptyView(findViewById(R.id.textview_empty_not_all));
		
		this.pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.viewpager_add_service);
        pager.setAdapter(pagerAdapter);

        pageListener = new PageListener();
        pager.setOnPageChangeListener(pageListener);
        
        pagerCounter = (TextView) findViewById(R.id.add_service_pager_indicator);
        
        
        
        //默认显示热点服务
        currentCategory = "HOT_SERVICE";
        
        category_1 = (Button) findViewById(R.id.category_1);
        category_1.setOnClickListener(onCategoryTabListener);
        category_2 = (Button) findViewById(R.id.category_2);
        category_2.setOnClickListener(onCategoryTabListener);
        category_3 = (Button) findViewById(R.id.category_3);
        category_3.setOnClickListener(onCategoryTabListener);
        category_4 = (Button) findViewById(R.id.category_4);
        category_4.setOnClickListener(onCategoryTabListener);
		
        // Keys become currentCategory through setOtherBtnValue, and the spinner position indexes
        // this list, so the order of the adds is the order of the choices.
        spinnerItems = new ArrayList<SpinnerItem>();
		spinnerItems.add(new SpinnerItem("QUICKPASS",getResources().getString(R.string.add_service_category_other_shanfuka)));
		spinnerItems.add(new SpinnerItem("ECARD",getResources().getString(R.string.add_service_category_other_xqyikatong)));
		spinnerItems.add(new SpinnerItem("LOYALTY",getResources().getString(R.string.add_service_category_other_loyalty)));
		spinnerItems.add(new SpinnerItem("VOUCHERS",getResources().getString(R.string.add_service_category_other_coupon)));
		spinnerItems.add(new SpinnerItem("OTHER",getResources().getString(R.string.add_service_category_other_other)));
		mSpinnerPopWindow = new SpinnerPopWindow(this);
		mSpinnerPopWindow.refreshData(spinnerItems, 0);
		mSpinnerPopWindow.setItemListener((IOnItemSelectListener) this);

		
		this.unionPaymarket = (Button) findViewById(R.id.unionpay_button);
		this.unionPaymarket.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This button only shows a one-button notice that neither finishes the screen nor
				// kills the process.
				showNoticeOneBtnDialog(getString(R.string.dialog_content_12),false,false);
				
			}
		});

		uptsmService = application.getUptsmService();
		search_button = (Button) findViewById(R.id.search_button);
		search_button.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// Search goes through handler message 4, which checks that the store list has
				// loaded first.
				add_handle.sendEmptyMessage(4);
				
			}
		});
		
		
		cardsupermarket_backBtn = (Button)findViewById(R.id.cardsupermarket_backBtn);
		gpsBtn  = (Button)findViewById(R.id.gpsBtn);
		search_edit = (LinearLayout)findViewById(R.id.search_edit);
		cardsupermarket_backBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackClicked();
			}
		});
		gpsBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen region comes back through onActivityResult with
				// REQUEST_REGIONACTIVITY_CODE.
				startActivityForResult(new Intent(AddExperienceServiceActivity.this, AddServiceRegionActivity.class), REQUEST_REGIONACTIVITY_CODE);
			}
		});
		search_edit.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				add_handle.sendEmptyMessage(4);
				
			}
		});
		this.layoutCategoryAll = (LinearLayout) findViewById(R.id.layout_category_all);
		this.layoutCategoryNotAll = (LinearLayout) findViewById(R.id.layout_category_not_all);
		
		listviewAddServiceList_1.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The position indexes categorizedSpServiceList directly, so the adapter has to
				// show exactly that list in the same order.
				SpService spS = categorizedSpServiceList.get(position).getSpService();
				
				Log.e("AddExperienceServiceActivity", "listviewAddServiceList_1 onItem " + spS.getServiceName());
				if (spS != null) {
					String service_pt = spS.getServiceProviderType();
					isRefreshNew = true;
					

					Log.e("AddExperienceServiceActivity", "spt is : " + service_pt + " , spS.getServiceType() is " + spS.getServiceType());
					if (service_pt != null) {
						// Provider type "12" with a service type other than 1 applies the applet
						// directly and sets isApplyFromCU, so the next message 0 on add_handle
						// stores the service as pending instead of looking it up by aid. Every
						// other service opens the introduction screen.
						if (service_pt.equals("12") && 1 != spS.getServiceType()) {
							applyApp_UP(spS);
							isApplyFromCU = true;
							Log.e("AddExperienceServiceActivity", "spt is : 1");
						}
						else {
							goAddServiceDetail(spS.getServiceId(),spS.getIsNewService(),spS.getServiceAvailableYn());
							Log.e("AddExperienceServiceActivity", "spt is : 2");
							
						}
					}
					else {
						goAddServiceDetail(spS.getServiceId(),spS.getIsNewService(),spS.getServiceAvailableYn());
						Log.e("AddExperienceServiceActivity", "spt is : 3");
					}
				}
			}
			
		});
		
		listviewAddServiceList_2.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Same routing as the first list, reading the same shared list.
				SpService spS = categorizedSpServiceList.get(position).getSpService();
				
				Log.e("AddExperienceServiceActivity", "listviewAddServiceList_2 onItem " + spS.getServiceName());
				if (spS != null) {
					String service_pt = spS.getServiceProviderType();
					isRefreshNew = true;
					

					Log.e("AddExperienceServiceActivity", "spt is : " + service_pt + " , spS.getServiceType() is " + spS.getServiceType());
					if (service_pt != null) {
						if (service_pt.equals("12") && 1 != spS.getServiceType()) {
							applyApp_UP(spS);
							isApplyFromCU = true;
							Log.e("AddExperienceServiceActivity", "spt is : 1");
						}
						else {
							goAddServiceDetail(spS.getServiceId(),spS.getIsNewService(),spS.getServiceAvailableYn());
							Log.e("AddExperienceServiceActivity", "spt is : 2");
							
						}
					}
					else {
						goAddServiceDetail(spS.getServiceId(),spS.getIsNewService(),spS.getServiceAvailableYn());
						Log.e("AddExperienceServiceActivity", "spt is : 3");
					}
				}
			
			}
		});

		// Fills spServiceList from local storage before the dialog appears; moveToDetailActivity
		// and moveToServiceDetail index that list by position.
		getMySpServices();
		showProgressDialog(this, getString(R.string.progress_loading));

        getSharedPreferences("showLocationTAG", MODE_PRIVATE);
        
        // With the location client started, the listener's first province triggers
        // getAddServiceList.
        mLocationClient = new LocationClient(this);     //声明LocationClient类
		mLocationClient.registerLocationListener( listener );    //注册监听函数
		setLocationOption();
		mLocationClient.start();

		// The two arrays are parallel: the name at index i belongs to the code at index i, and
		// getProvinceCode depends on that order.
		provinceCodeArray = getResources().getStringArray(R.array.province_code);
		provinceNameArray = getResources().getStringArray(R.array.province_name);
        setSessionOutListener();		
		
	}

	/**
	 * commitAllowingStateLoss lets the dialog be added even after instance state was saved, and a
	 * finishing activity shows nothing. The tag is shared with the other dialogs of this screen.
	 */
	private void showNoticeLocationTwoBtnDialog(String DialogPos, String DialogNag, String DialogTitle, String Message) {
        if (!isFinishing()) {
            noticeShowLocationDialog = Dialogs.NoticeTwoBtnWithCheckBoxDialog.newInstance(DialogPos, DialogNag, DialogTitle, Message);
            noticeShowLocationDialog.setNoticeDialogListener(noticeSupportModelTwoBtnDialogListener);
            noticeShowLocationDialog.setCancelable(false);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(noticeShowLocationDialog, "INFO_DIALOG_TAG");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * OK stores the checkbox choice and posts message 2 to restart location; cancel posts message
     * 3 to load the list without a location.
     */
    private NoticeCheckBoxDialogListener noticeSupportModelTwoBtnDialogListener = new NoticeCheckBoxDialogListener() {

        @Override
        public void onPositiveClick() {
        	if (noticeShowLocationDialog != null) {
        		noticeShowLocationDialog.dismiss();
            }
        	CheckBox cb = noticeShowLocationDialog.getCheckBox();
	        if (cb != null && cb.isChecked()) {
	        	SharedPreferences checkboxShowModleDialog = getSharedPreferences("showLocationTAG", MODE_PRIVATE);
	        	Editor editor = checkboxShowModleDialog.edit();
	        	// OK stores the flag only when the box is checked, while onCheckboxClick stores
	        	// every toggle, including a false value.
	        	editor.putBoolean("showLocation", cb.isChecked());
	        	editor.commit();
	        }
            add_handle.sendEmptyMessage(2);
        }
        
        @Override
        public void onNegativeClick() {
        	if (noticeShowLocationDialog != null) {
	    		noticeShowLocationDialog.dismiss();
	        }
            add_handle.sendEmptyMessage(3);
        }

		@Override
		public void onCheckboxClick(boolean isCheck) {
			SharedPreferences checkboxShowModleDialog = getSharedPreferences("showLocationTAG", MODE_PRIVATE);
			Editor editor = checkboxShowModleDialog.edit();
			editor.putBoolean("showLocation", isCheck);
			editor.commit();
		}
        
    };

    /**
     * Same two outcomes as the checkbox dialog: message 2 restarts location and message 3 loads
     * without it.
     */
    private NoticeDialogListener locationDialogTwoBtnDialogListener = new NoticeDialogListener() {
    	
    	@Override
        public void onPositiveClick() {
            if (locationNoticeDialogTwoBtn != null) {
            	locationNoticeDialogTwoBtn.dismiss();
            }
            add_handle.sendEmptyMessage(2);
        }
        
        @Override
        public void onNegativeClick() {
            if (locationNoticeDialogTwoBtn != null) {

            	locationNoticeDialogTwoBtn.dismiss();
            }
            add_handle.sendEmptyMessage(3);
        }
    };
	
	/**
	 * A service still marked new is recorded as seen and newServiceCount is lowered by one. The
	 * fetched detail then decides whether the applet is applied.
	 */
	protected void applyApp_UP(SpService spService) {

		String isnew = spService.getIsNewService();
		
		if(isnew != null && isnew.equalsIgnoreCase("Y")){
			SPServiceManager spAppManager = ((WApplication) getApplication()).getSpServiceManager();
			spAppManager.insertNewService(spService.getServiceId());
			application.newServiceCount--;
		}
		getServiceDetail(spService.getServiceId());
	}
	
	/**
	 * On success, the local subscription state is copied onto the fetched detail. When the TSM
	 * service is initialized, state 16 opens the template screen and returns; otherwise a
	 * non-empty aid and version are sent to applyApplet. When it is not initialized, it is only
	 * initialized with the application's callback and no applet is applied in that pass.
	 */
	private void getServiceDetail(String serviceId) {
		SPServiceManager spAppManager = application.getSpServiceManager();
		spAppManager.getServiceDetail(serviceId, new AppStoreListener() {

			@Override
			public void onList(Vector<SpService> apps) {
			}

			@Override
			public void onDetail(SpService spApp, TransitDetail transitDetail) {
			    
                spService = spApp;
                SpService localService = getServiceInfoFromLocal(spService.getServiceId());
                if (localService != null) {
                	spService.setServiceSubscriptionState(localService.getServiceSubscriptionState());
                } else {
                	Log.e(TAG, "getServiceDetail 本地没有按照服务");
                }
			    
                if (application != null) {
                    if (SysavexApplication.isFlag_UPinit()) {
                    	String appletAid = spService.getAppletAid();

                    	String appletVersion = spService.getAppVersion();
                        String service_name = ((spService.getServiceName() != null) ? spService.getServiceName() : "nulls");
                        Log.e(TAG, "onServiceConnected AddExperienceServiceDetailActivity................seven:  aid : " + appletAid + " , appletVersion : "
                                + appletVersion + " , service name is : " + service_name);

                        spService.setAppletAid(appletAid);

                        short serviceSubscriptionState = spService.getServiceSubscriptionState();
                        Log.e(TAG, "onServiceConnected AddExperienceServiceDetailActivity serviceSubscriptionState is : " + serviceSubscriptionState);
                        // State 16 skips applying and opens the screen named by the template
                        // class.
                        if (serviceSubscriptionState == 16) {

                        	String serviceTmpltName = spService.getServiceTmpltName();
                            if (serviceTmpltName != null && !serviceTmpltName.equals("")) {
                                moveToServiceDetail(spService.getServiceId(), serviceTmpltName);
                            } else {

                            	Log.e(TAG, "AddExperienceServiceActivity getServiceDetail serviceTmpltName 等于null");
                            }
                            return;

                        }

                        if (appletAid != null && !appletAid.equals("") && appletVersion != null && !appletVersion.equals("")) {
                            try {
                                if (application.getUptsmService() != null) {
                                	application.getUptsmService().applyApplet(appletAid, appletVersion);
                                }
                            } catch (RemoteException e) {
                                Log.e(TAG, "onServiceConnected is error msg is : " + e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    } else  {
                    		IUPTSMCallback iUPTSMCallbacknew = application.getiUPTSMCallbacknew();
    	                    if (iUPTSMCallbacknew != null)
    	                    {
    	                    	uptsmService.initUPTSM(iUPTSMCallbacknew);
    		                }
                    }
                }
                dismissProgressDialog();

			}

			@Override
			public void onError(int errorCode, String errorMessagse) {
				dismissProgressDialog();
				// Code 1001 is handled like onNoAuthorized: the SIM configuration screen opens and
				// this one finishes.
				if (errorCode == 1001) {
				    skipConfigureSimActivity(AddExperienceServiceActivity.this);
                    finish();
				} else {
				    showInfoDialog(errorCode, errorMessagse);
				}
			}

            @Override
            public void onDetail(SpService app) {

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
                skipConfigureSimActivity(AddExperienceServiceActivity.this);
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
	 * Publishes the handler first so messages go to this screen while it is visible. It then
	 * re-filters the static lists, which may have changed elsewhere, and reloads the store list if
	 * an item was opened.
	 */
	@Override
	protected void onResume() {

	    Log.d(TAG, " in onResume >>>>>");
		super.onResume();
		//保存handler
		application.setAdd_handle(add_handle);
		
		
		
		categorizeService(currentCategory, provinceCd);


		categoryTabDisplay(currentCategory);
		layoutCategoryAll.setVisibility(View.GONE);
		layoutCategoryNotAll.setVisibility(View.VISIBLE);
		
		
		
		
		if(isRefreshNew)
		{
			getAddServiceList();
			isRefreshNew = false;
		}
		
		// For example, on the first page with three hot services the counter reads "1/3".
		pagerCounter.setText((pager.getCurrentItem() + 1) + "/" + popularCounter);
		AddExperienceServiceListAdapter.notifyDataSetChanged();
		
		// FLAG_ACTIVITY_CLEAR_TOP with SINGLE_TOP reuses a running MainActivity and removes the
		// activities above it. The success action and the applyAppletFromUP broadcast tell other
		// screens about the applied applet before this one finishes.
		if (isBackFromUP) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setAction("cn.sysavex.wallet.unionpay.apply.applet.success");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
    
            Intent intent_home = new Intent();
            intent_home.setAction("applyAppletFromUP");
            sendBroadcast(intent_home);
    
            finish();
            isBackFromUP = false;
        }
		
		// Listens for SP app install results. Registering here and unregistering in onPause keeps
		// the pair balanced, since unregistering a receiver that is not registered throws.
		IntentFilter filter = new IntentFilter();
	    filter.addAction("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION");
	    filter.addAction("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION");
	    registerReceiver(receiver, filter);
	}
	@Override
	protected void onPause() {
		super.onPause();
		
		unregisterReceiver(receiver);
		//销毁handle
		application.setAdd_handle(null);
	}

	@Override
	protected void onDestroy() {

	    // Stops location updates, whichever client instance handler message 2 last created.
	    if (mLocationClient != null) {
	        mLocationClient.stop();
	    }
	    super.onDestroy();
	}

    /**
     * The destroyed-manager check avoids adding a fragment to a dead FragmentManager when a
     * callback arrives late.
     */
    private void showInfoDialog(int errorCode, String errorMsg) {
        if (!isFinishing() && !getSupportFragmentManager().isDestroyed()) {
            infoDialog = InfoDialogFragment.newInstance(errorCode, errorMsg);
            infoDialog.setCancelable(false);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(infoDialog, "INFO_DIALOG_TAG");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * The error code and message travel in the arguments so the dialog can be recreated from them.
     */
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

            View view = ((AddExperienceServiceActivity) getActivity()).getInflater().inflate(R.layout.dialog_notice_with_one_button, null);
            TextView dialogContent = (TextView) view.findViewById(R.id.dialog_content);
            if (errorCode == DEFAULT_ERROR_CODE) {
                dialogContent.setText(errorMsg);
            } else {
                // For example, code 1002 with message "X" shows "X", then the fail_error_code
                // text, then "1002" and a closing bracket.
                StringBuffer dialogContentSb = new StringBuffer();
                dialogContentSb.append(errorMsg);
                dialogContentSb.append(getResources().getString(R.string.fail_error_code));
                dialogContentSb.append(errorCode);
                dialogContentSb.append("】");
                dialogContent.setText(dialogContentSb.toString());
            }
            Button dialogOK = (Button) view.findViewById(R.id.button_dialog_ok);
            // Only the no-authorized message makes OK open the SIM configuration screen. In every
            // case OK finishes this activity through doPositiveClick.
            if (errorMsg.equals(getString(R.string.error_no_authorized_connection))) {
                dialogOK.setTag(true);
            } else {
                dialogOK.setTag(false);
            }

            dialogOK.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((AddExperienceServiceActivity) getActivity()).doPositiveClick((Boolean) v.getTag());

                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            AlertDialog dialog = builder.create();
            dialog.show();
            dialog.setContentView(view);
            return dialog;
        }
    }

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Active only after getAddServiceList makes the activity the page listener.
	 */
	@Override
	public void onPageSelected(int position) {
		pagerCounter.setText((position + 1) + "/" + popularCounter);
	}
	
	
	
	@Override
	public void onBackClicked() {
		this.finish();
	}
	
	@Override
    public void onInboxClicked() {
        Intent intent = new Intent(this, InboxActivity.class);
        startActivity(intent);
    }

    @Override
    public void onMoreClicked(View v) {
        
    }
	
	/**
	 * Callers treat a null result as a service that is not installed locally.
	 */
	private SpService getServiceInfoFromLocal(String serviceId) {
        WApplication walletApplication = (WApplication) getApplication();
        SpService spService = walletApplication.getSpServiceManager().searchMySpApp(serviceId, 11);
        return spService;
    }
	
	/**
	 * Queries the store for services in provinceCd. A code of "00" is sent as null and also leaves
	 * provinceCd null afterwards.
	 */
	private void getAddServiceList() {
        SPServiceManager spAppManager = application.getSpServiceManager();
        
        Log.d(TAG, ">>>>>>>>>>>>>>>>>>>> province CD : " + provinceCd);
        if (provinceCd != null && provinceCd.equals("00")) {
        	provinceCd = null;
        }
        
        spAppManager.searchAllExperienceSpAppsOnStore(provinceCd, new AppStoreListener() {
            @Override
            public void onList(Vector<SpService> spApps) {
                
                // Every successful load replaces the lists and recounts newServiceCount from zero.
                addSpServiceList.clear();
                addSpServiceList.addAll(spApps);
                mySpServicesList.clear();
                
                application.newServiceCount = 0;
                
                SPServiceManager spAppManager = ((WApplication) getApplication()).getSpServiceManager();
                
                Vector<String> myNewServiceList = new Vector<String>();  
                myNewServiceList =  spAppManager.getMyNewServieList();
                
                for (int i = 0; i < spApps.size(); i++) {
                    MySpService mySpService = new MySpService();
                    SpService currentService = spApps.get(i);
                    if (currentService == null ) {
                        
                        return;
                    }
                    mySpService.setSpService(currentService);
                    
                    mySpService.getSpService().getServiceName();
                    
                    // Status flag choice. A service that is not installed but available gets
                    // CAN_DOWNLOAD when registration is Y and ONEKEY_DOWNLOAD when it is N. An
                    // unavailable one with state 3 gets WILL_ON_LINE, with state 4 PRESET_SERVICE,
                    // and otherwise NOT_AVAILABLE. An installed one gets ALREADY_EXIST and its
                    // local subscription state.
                    SpService localService = getServiceInfoFromLocal(currentService.getServiceId());
                    
                    if (localService == null) {
                        if (currentService.getServiceAvailableYn().equalsIgnoreCase("Y")) {
                            if (currentService.getRegistrationNeedYn() != null
                                    && currentService.getRegistrationNeedYn().equalsIgnoreCase("Y")) {
                            	mySpService.setStatusFlag(Variables.SERVICE_STATUS_CAN_DOWNLOAD);
                            } else if (currentService.getRegistrationNeedYn() != null
                                    && currentService.getRegistrationNeedYn().equalsIgnoreCase("N")) {
                            	mySpService.setStatusFlag(Variables.SERVICE_STATUS_ONEKEY_DOWNLOAD);
                                Log.e(TAG, "one key download in");
                            }
                        }else if (currentService.getServiceState() == 3) {
                        	mySpService.setStatusFlag(Variables.SERVICE_STATUS_WILL_ON_LINE);
                        } else if (currentService.getServiceState() == 4) {
                        	mySpService.setStatusFlag(Variables.SERVICE_STATUS_PRESET_SERVICE);
                        } else {
                        	mySpService.setStatusFlag(Variables.SERVICE_STATUS_NOT_AVAILABLE);
                        }

                    } else {
                    	mySpService.setStatusFlag(Variables.SERVICE_STATUS_ALREADY_EXIST);
	                    //服务状态
	                    mySpService.getSpService().setServiceSubscriptionState(localService.getServiceSubscriptionState());
                    }
                    
                    currentService.getSpName();
                    currentService.getServiceName();
                    
                    // Each service flagged new adds one. If its id is among the locally recorded
                    // seen services, it is flipped to "N" and the count is undone. For example,
                    // three new services with one already seen give a newServiceCount of 2.
                    if(currentService.getIsNewService().equalsIgnoreCase("Y") )
                    {
                    	application.newServiceCount++;
                    	for(String myServiceid : myNewServiceList)
                    	{
                    		
                    		if(currentService.getServiceId().equals(myServiceid))
                    		{
                    			mySpService.getSpService().setIsNewService("N");
                    			application.newServiceCount--;
                    			break;
                    		}
                    		else
                    		{
                    			mySpService.getSpService().setIsNewService("Y");
                    		}
                    	}
                    }
                    mySpServicesList.add(mySpService);
                }
                // The hot list is refilled inside categorizeService, so popularCounter has to be
                // read after that call.
                categorizedSpServiceList.clear();
                
                //获取热点服务
                categorizeService(currentCategory, provinceCd);
                popularCounter = regionalCategorizedPopularService.size();
            
                AddExperienceServiceListAdapter.notifyDataSetChanged();
                
                pager.setOnPageChangeListener(AddExperienceServiceActivity.this);
                // Any exception from the pager refresh is printed, and the rest of the update
                // still runs.
                try
                {
                	pagerAdapter.notifyDataSetChanged();
                }
                catch(Exception e)
                {
                	e.printStackTrace();
                }
                // With no hot services the counter keeps its previous text.
                if (popularCounter > 0) {
                    pagerCounter.setText("1/" + popularCounter);
                }
                
                dismissProgressDialog();
            }

            @Override
            public void onError(int errorCode, String errorMessagse) {
                dismissProgressDialog();
                if (errorCode == 1001) {
                    skipConfigureSimActivity(AddExperienceServiceActivity.this);
                    finish();
                } else {
                    
                    // The code is folded into the message and DEFAULT_ERROR_CODE is passed, so the
                    // dialog shows the text as built here.
                    showInfoDialog(DEFAULT_ERROR_CODE, errorMessagse + getString(R.string.fail_error_code) + errorCode + getString(R.string.fail_error_code_2));
                }
            }

            @Override
            public void onDetail(SpService spApp) {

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
                skipConfigureSimActivity(AddExperienceServiceActivity.this);
                finish();
            }

            @Override
            public void onSessionTimeOut() {
            	dismissProgressDialog();
            	showInfoDialog(DEFAULT_ERROR_CODE, getString(R.string.error_connect_timeout));
            }

            @Override
            public void onDetail(SpService spApp, TransitDetail transitDetail) {
                
            }
        });
    }

	/**
	 * Always finishes this screen; toLogin first opens the SIM configuration screen.
	 */
	final void doPositiveClick(boolean toLogin) {
		if (infoDialog != null) {
			infoDialog.dismiss();
		}
		if (toLogin) {
			skipConfigureSimActivity(this);
		}
		finish();
	}
	
	final void goAddServiceDetail(String serviceId, String isNewService, String serviceAvailableYn)
	{
		moveToCardIntroduction(serviceId,isNewService,serviceAvailableYn);
	}
	
	/**
	 * Rebuilds spServiceList from the locally stored service list, with every status flag set to
	 * 0.
	 */
	public void getMySpServices() {
        spServiceList.clear();

        List<SpService> spList = application.getSpServiceManager().getMySpAppList("ALL", (byte) 3);
        for (SpService spService : spList) {
        	Log.d(TAG, ">>>>>>>serviceId:" + spService.getServiceId() + "serviceState>>>>:" + spService.getServiceSubscriptionState() + " , " + spService.getAppVersion());
            MySpService mySpService = new MySpService();
            mySpService.setSpService(spService);
            mySpService.setStatusFlag(0);
            spServiceList.add(mySpService);
        }
    }
	
	/**
	 * Opens the introduction screen with the service_id and is_new_service extras.
	 */
	public void moveToCardIntroduction(String serviceId,String isNewService,String strServiceAvailableYn) {
        System.out.println("String serviceId=>>>>>" + serviceId);
        Intent intent = new Intent(this, AddExperienceServiceDetailActivity.class);
        intent.putExtra("service_id", serviceId);
        intent.putExtra("is_new_service", isNewService);
        startActivity(intent);
    }
	/**
	 * Routes by local subscription state, with position indexing spServiceList. State 16 checks
	 * CRS for the listed categories, opens the template screen for IDCARD, and for LOYALTY sends
	 * two specific ids to the introduction screen and the rest to the template screen. States 4
	 * and 5 open the introduction screen.
	 */
	public void moveToDetailActivity(SpService selectedService, int position,String isNewService,String strServiceAvailableYn) {
        short serviceSubscriptionState = selectedService.getServiceSubscriptionState();
        String serviceCategoryId = selectedService.getServiceCategoryId();
        String serviceId = selectedService.getServiceId();
        selectedService.getServiceProviderType();
        selectedService.getAppletAid();
        selectedService.getAppVersion();
        Log.d(TAG, ">>>>>getServiceCategoryId>>>>" + serviceCategoryId + "ServiceSubscriptionState>>>>>>" + serviceSubscriptionState + "serviceID" + serviceId);
        if (serviceSubscriptionState == 16) {
            showProgressDialog(this, getString(R.string.progress_loading));
            if (serviceCategoryId.equalsIgnoreCase("PAYMENTS")
                    || serviceCategoryId.equalsIgnoreCase("TRANSIT")
                    || serviceCategoryId.equalsIgnoreCase("MEMBERSHIP")
                    || serviceCategoryId.equalsIgnoreCase("OTHER")
                    || serviceCategoryId.equalsIgnoreCase("ECARD")
                    || serviceCategoryId.equalsIgnoreCase("QUICKPASS")
                    || serviceCategoryId.equalsIgnoreCase("VOUCHERS")) {
            	//先检查CRS中是否存在该应用
                existInCRS(serviceId, spServiceList.get(position).getSpService().getAppletAid(), position,isNewService,strServiceAvailableYn);
            } else if (serviceCategoryId.equalsIgnoreCase("IDCARD")) {
            	//IDCARD直接进入ServiceDetail页面
                dismissProgressDialog();
                moveToServiceDetail(serviceId, position);
            } else if (serviceCategoryId.equalsIgnoreCase("LOYALTY")) {
            	//LOYALTY进入ServiceDetail页面，指定的服务进入介绍页
                dismissProgressDialog();
                if (serviceId.equals("110010000006")) {
                	moveToCardIntroduction(serviceId,isNewService,strServiceAvailableYn);
                } else if (serviceId.equals("110010000007")) {
                	moveToCardIntroduction(serviceId,isNewService,strServiceAvailableYn);
                } else {
                	moveToServiceDetail(serviceId, position);
                }
            }
          //关闭或删除状态，进入介绍页
        } else if (serviceSubscriptionState == 4) {
            dismissProgressDialog();
            moveToCardIntroduction(serviceId,isNewService,strServiceAvailableYn);
        } else if (serviceSubscriptionState == 5) {
            dismissProgressDialog();
            moveToCardIntroduction(serviceId,isNewService,strServiceAvailableYn);
        }
    }
	
	/**
	 * Asynchronous. If the applet exists in CRS, the template screen opens; if it does not, or
	 * there is no secure element, the introduction screen opens. Each path dismisses the progress
	 * dialog first.
	 */
	private void existInCRS(final String serviceId, String aid, final int position,final String isNewService,final String strServiceAvailableYn) {

        Log.d(TAG, "existInCRS>>>>>>>>>>>>>");
        CRSManager crsManager = application.getSEManager().getCrsManager();

        crsManager.existInCRS(new getApplicationListener() {

            @Override
            public void onExist() {
                dismissProgressDialog();
                moveToServiceDetail(serviceId, position);
            }

            @Override
            public void notExist() {
                dismissProgressDialog();
                moveToCardIntroduction(serviceId,isNewService,strServiceAvailableYn);
            }

            @Override
            public void noSE() {
                dismissProgressDialog();
                moveToCardIntroduction(serviceId,isNewService,strServiceAvailableYn);
            }
        }, aid);
    }
	
	/**
	 * The template name is a fully qualified activity class name loaded by reflection. If it
	 * cannot be loaded, a short "page not found" toast shows and nothing starts.
	 */
	private void moveToServiceDetail(String serviceId, int position) {
        Class<?> className = null;
        try {
            className = Class.forName(spServiceList.get(position).getSpService().getServiceTmpltName());
            if (className == null)
                return;
            Log.e(TAG, "moveToServiceDetail's class name is : " + className + "=============");

        } catch (ClassNotFoundException e) {
            Toast.makeText(this, "未找到对应页面", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            return;
        } catch (Exception e) {
            Toast.makeText(this, "未找到对应页面", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            return;
        }
        Intent intent = new Intent(this, className);
        intent.putExtra("service_id", serviceId);
        startActivityForResult(intent, SERVICE_DETAIL_CODE);
    }
	
	private ImageLoader getImageLoader() {
        return imageLoader;
    }
    /**
     * Used by InfoDialogFragment to inflate its layout.
     */
    @Override
    public LayoutInflater getInflater() {
        return application.getInflater();
    }
    @Override
    public void onRefreshClicked(View v) {
        
    }
    @Override
    public void onRegionClicked(View v) {
        startActivityForResult(new Intent(this, AddServiceRegionActivity.class), REQUEST_REGIONACTIVITY_CODE);
        
    }
    /**
     *根据类别加入对应的list
     */
    private void categorizeService(String category, String region){
    	
    	if(!currentCategory.equals("MORE")){
    	    categorizedSpServiceList.clear();
            regionalCategorizedPopularService.clear();
            for (MySpService popularService : mySpServicesList) {
                if (popularService != null && "Y".equals(popularService.getSpService().getIsHotService())) {
                    regionalCategorizedPopularService.add(popularService);
                }
            }
    	
    	
    	if(category.equals("HOT_SERVICE")){
    		
    		StringBuffer sb = new StringBuffer();
    		

	    		for(MySpService categorizedService : mySpServicesList) 
	        	   {
	       			if(categorizedService != null)
	        		{
	        			if(categorizedService.getSpService().getIsHotService() == null ){
	        			
	        			}else if(categorizedService.getSpService().getIsHotService().equals("Y")){
	        				
	        				String spName = categorizedService.getSpService().getSpName().trim();
	        				sb.append(spName + ";");
	        				// For example, providers "A " and "B" give the buffer "A;B;", which
	        				// split turns into {"A","B"} because trailing empty parts are dropped.
	        				hotSpNameArr = sb.toString().split(";");
	        				
	        				categorizedSpServiceList.add(categorizedService);
	        				Log.d(TAG, ">>>>categorizeService >>>category: " + category + ", region: " + region );
	        			}
	        			   
	        	    }
	
	             }
       
	    	}
	    	else if(!category.equals("HOT_SERVICE")){
	    		
	    		for(MySpService categorizedService : mySpServicesList) 
	    		{
	    			if(categorizedService != null)
	    			{
	                	if(categorizedService.getSpService().getServiceCategoryId() != null ){
	                		String serviceCategoryId = categorizedService.getSpService().getServiceCategoryId();
	                		//ecard包括IDCARD
	                		if(category.equals("ECARD")){
	                			if(serviceCategoryId.equals("ECARD") || serviceCategoryId.equals("IDCARD")){
	                				categorizedSpServiceList.add(categorizedService);
	                			}
	                			
	                		}else if(category.equals("LOYALTY")){
	                			if(serviceCategoryId.equals("LOYALTY") || serviceCategoryId.equals("MEMBERSHIP")){
	                				categorizedSpServiceList.add(categorizedService);
	                			}
	                		}else if(serviceCategoryId.equals(category)){
	                			categorizedSpServiceList.add(categorizedService);
	                			Log.d(TAG, ">>>>>>>>>>>>> categorizeService >>>>>> category: " + category + ", region: " + region);
	                		}
	                		

	                    }
	
	                }
	
	             }
	    	}	
    	}

    }
    /**
     * Each displayCategory method gives one tab the dark text and the on background, and the other
     * three the light text and the off background.
     */
    private void displayCategory1() {
        category_1.setTextColor(Color.parseColor("#595959"));
        category_2.setTextColor(Color.parseColor("#b0b0b0"));
        category_3.setTextColor(Color.parseColor("#b0b0b0"));
        category_4.setTextColor(Color.parseColor("#b0b0b0"));

        category_1.setBackgroundResource(R.drawable.add_service_category_on);
        category_2.setBackgroundResource(R.drawable.add_service_category_off);
        category_3.setBackgroundResource(R.drawable.add_service_category_off);
        category_4.setBackgroundResource(R.drawable.add_service_category_off);
    }
    private void displayCategory2() {
        category_1.setTextColor(Color.parseColor("#b0b0b0"));
        category_2.setTextColor(Color.parseColor("#595959"));
        category_3.setTextColor(Color.parseColor("#b0b0b0"));
        category_4.setTextColor(Color.parseColor("#b0b0b0"));


        category_2.setBackgroundResource(R.drawable.add_service_category_on);
        category_1.setBackgroundResource(R.drawable.add_service_category_off);
        category_3.setBackgroundResource(R.drawable.add_service_category_off);
        category_4.setBackgroundResource(R.drawable.add_service_category_off);
    }
    private void displayCategory3() {
        category_1.setTextColor(Color.parseColor("#b0b0b0"));
        category_2.setTextColor(Color.parseColor("#b0b0b0"));
        category_3.setTextColor(Color.parseColor("#595959"));
        category_4.setTextColor(Color.parseColor("#b0b0b0"));

        category_3.setBackgroundResource(R.drawable.add_service_category_on);
        category_2.setBackgroundResource(R.drawable.add_service_category_off);
        category_1.setBackgroundResource(R.drawable.add_service_category_off);
        category_4.setBackgroundResource(R.drawable.add_service_category_off);
    }
    private void displayCategory4() {
        category_1.setTextColor(Color.parseColor("#b0b0b0"));
        category_2.setTextColor(Color.parseColor("#b0b0b0"));
        category_3.setTextColor(Color.parseColor("#b0b0b0"));
        category_4.setTextColor(Color.parseColor("#595959"));

        category_4.setBackgroundResource(R.drawable.add_service_category_on);
        category_2.setBackgroundResource(R.drawable.add_service_category_off);
        category_3.setBackgroundResource(R.drawable.add_service_category_off);
        category_1.setBackgroundResource(R.drawable.add_service_category_off);
    }
    
    /**
     * Spinner keys match none of these branches, so after a spinner choice the fourth tab stays
     * highlighted.
     */
    private void categoryTabDisplay(String category)
    {
    	if(category.equals("HOT_SERVICE")){
    		displayCategory1();
    	}
    	else if(category.equals("PAYMENTS")){
    		displayCategory2();
    	}
    	else if(category.equals("TRANSIT")){
    		displayCategory3();
    	}
    	else if(category.equals("MORE")){
    		displayCategory4();
    	}
    }
    /**
     * Rapid repeated clicks are ignored. The first three tabs filter at once, while the fourth
     * only opens the spinner and waits for a choice.
     */
    OnClickListener onCategoryTabListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {

            if (!Utils.isFastDoubleClick()) {
	            if (v.getId() == R.id.category_1) {
	                currentCategory = "HOT_SERVICE";
	                categorizeService(currentCategory, provinceCd);
	                AddExperienceServiceListAdapter.notifyDataSetChanged();
	                categoryTabDisplay(currentCategory);
	
	                layoutCategoryAll.setVisibility(View.GONE);
	        		layoutCategoryNotAll.setVisibility(View.VISIBLE);
	            }
	            if (v.getId() == R.id.category_2) {
	                currentCategory = "PAYMENTS";
	                categorizeService(currentCategory, provinceCd);
	                AddExperienceServiceListAdapter.notifyDataSetChanged();
	                categoryTabDisplay(currentCategory);

	                layoutCategoryAll.setVisibility(View.GONE);
	        		layoutCategoryNotAll.setVisibility(View.VISIBLE);
	            }
	            if (v.getId() == R.id.category_3) {
	                currentCategory = "TRANSIT";
	                categorizeService(currentCategory, provinceCd);
	                AddExperienceServiceListAdapter.notifyDataSetChanged();
	                categoryTabDisplay(currentCategory);

	                layoutCategoryAll.setVisibility(View.GONE);
	        		layoutCategoryNotAll.setVisibility(View.VISIBLE);
            }
	            if (v.getId() == R.id.category_4) {
	                currentCategory = "MORE";
	                categoryTabDisplay(currentCategory);

	                layoutCategoryAll.setVisibility(View.GONE);
					layoutCategoryNotAll.setVisibility(View.VISIBLE);
					showSpinnerWindow();
            }
        }
        }
    };

    /**
     * When the TSM service is initialized it opens the market directly; otherwise it only starts
     * initialization with the application's callback.
     */
    private void onUnionPayMarketClicked() {
        try {
            if (application != null) {
                if (SysavexApplication.isFlag_UPinit()) {
                    Log.e(TAG, "addServiceA 1: is :" + SysavexApplication.isFlag_UPinit());
                    if (uptsmService != null) {
                        uptsmService.enterUnionPayMarket();
                        Log.e(TAG, "addServiceA 2: is :" + SysavexApplication.isFlag_UPinit());
                    }
                } else {
                    IUPTSMCallback iUPTSMCallbacknew = application.getiUPTSMCallbacknew();
                    Log.e(TAG, "addServiceA 3: is :");
                    if (iUPTSMCallbacknew != null) {
                        uptsmService.initUPTSM(iUPTSMCallbacknew);
                        Log.e(TAG, "addServiceA 3: is :s");
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "enterUnionPayMarket's exception message is : " + e.getMessage());
        }
    }

    /**
     * Trimmed provider names of the hot services, rebuilt each time the hot tab is categorized.
     */
    private String[] hotSpNameArr;
    private String[] provinceCodeArray;
    private String[] provinceNameArray;


    /**
     * Linear scan of the parallel arrays. For example, a name at index 5 returns code 5, and an
     * unknown or empty name returns code 0. The name must not be null.
     */
    private String getProvinceCode(String name) {
    	String result = "";
    	for (int i=0; i<provinceCodeArray.length; i++)
    	{
    		if (name.equals(provinceNameArray[i]))
    		{
    			result = provinceCodeArray[i];
    			return  result;
    		}
    	}
    	result = provinceCodeArray[0];
        return  result;
    }
    
    /**
     * A 5000 ms scan span makes the client deliver fixes repeatedly, and the address option is
     * what fills getProvince for the listener.
     */
    private void setLocationOption(){
    	
    	LocationClientOption option = new LocationClientOption();
    	
    	option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，设置定位模式，默认高精度
    	
    	option.setCoorType("bd09ll");//可选，设置返回经纬度坐标类型，默认gcj02
    	
    	option.setScanSpan(5000);//可选，设置发起定位请求的间隔，int类型，单位ms
    	
    	option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
    	
    	option.setNeedDeviceDirect(true);//可选，设置是否需要设备方向结果
    	
    	option.setOpenGps(true);//可选，默认false,设置是否使用gps
    	
    	mLocationClient.setLocOption(option);
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_REGIONACTIVITY_CODE) {
            Log.d(TAG, "onActivityResult>>>>>>>>>>>" + resultCode);
            onResultForRegionActivity(resultCode, data);
        }
    }
    /**
     * The store load is asynchronous, so categorizeService first runs on the old services and the
     * lists update again when onList arrives. The pager returns to its first page and both labels
     * show the chosen province, or the nationwide label when none was given.
     */
    private void onResultForRegionActivity(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            showProgressDialog(this, getString(R.string.progress_loading));
            String province = data.getStringExtra("province");
            provinceCd = data.getStringExtra("province_code");
            
            getAddServiceList();
            currentCategory = "HOT_SERVICE";
            categorizeService(currentCategory, provinceCd);
            AddExperienceServiceListAdapter.notifyDataSetChanged();
            categoryTabDisplay(currentCategory);
            
            layoutCategoryAll.setVisibility(View.GONE);
    		layoutCategoryNotAll.setVisibility(View.VISIBLE);
            
            pagerAdapter.notifyDataSetChanged();
            pager.setCurrentItem(0, true);
            titleBarView.regionButton.setText(province);
            if(province != null && !province.equals(""))
			{
            	gpsBtn.setText("【"+province+"】");
			} else
			{
				gpsBtn.setText("【全国】");
			}

        }
    }
    /**
     * All TSM callbacks are empty here.
     */
    @Override
    public void applyAppletResult(String aid, String appletVersion, String result) {
    }
    @Override
    public void deleteAppletResult(String aid, String appletVersion, String result) {
    }
    @Override
    public void downloadAppletProgress(String aid, String appletVersion, int percent) {
    }
    @Override
    public void downloadAppletResult(String aid, String appletVersion, String result) {
    }
    @Override
    public void onServiceConnectFailed() {
    }
    @Override
    public void onServiceConnected() {
    }
    @Override
    public void onServiceDisconnected() {
    }
    /**
     * Reached through handler message 1. If storage is not ready, the progress dialog closes and a
     * notice finishes the screen on OK.
     */
    private void InstallUPApp() {

        try {

            Log.e(TAG, "A InstallUpdateApp");
            showProgressDialog(this, getString(R.string.progress_downloading));
            walletManager.requestInstallUpdateApp(this, "https://mpay.unionpay.com/iiMZZz", "210050000000");
        } catch (DiskNotReadyException e) {
            dismissProgressDialog();
            showNoticeOneBtnDialog(getString(R.string.no_sdkard),true,false);
            e.printStackTrace();
        }
    }

    /**
     * Message codes: 0 is an applet apply result with an aid in its bundle, 1 installs the app, 2
     * restarts location, 3 loads the list without location, and 4 opens search.
     */
    Handler add_handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
            case 0:
                // Without isApplyFromCU, the aid from the bundle is looked up. With it, the flag
                // is cleared, the held spService is stored with state 3, and onResume later leaves
                // the screen.
                if (!isApplyFromCU) {
                    Bundle bundle = msg.getData();
                    if (bundle == null) {
                        Log.e(TAG, "homeActivity 12 bundle is null");
                        return;
                    }
                    String aid_str = bundle.getString("aid");
                    if (aid_str == null) {
                        Log.e(TAG, " aid_str is null !");
                        return;
                    }
                    Log.e(TAG, "homeActivity 12 aid_str is : " + aid_str);
    
                    getServiceDetailByAID(aid_str);
                } else {
                    isApplyFromCU = false;
                    Log.e(TAG, "asd_handler 0 apply spService is not belong to up true");
                    if (spService != null) {
                        // The state is set before both database calls, so both writes carry it.
                        spService.setServiceSubscriptionState((short) 3);
                        //将spService更新到数据库，并设置为待处理状态。
                        long rominsert = application.getSpServiceManager().getDatabase().insert(spService);
                        long romupdate = application.getSpServiceManager().getDatabase().update(spService);

                        Log.e(TAG, "applyAppletResult : rominsert is : " + rominsert);
                        Log.e(TAG, "applyAppletResult : romupdate is : " + romupdate);
                    }
    
                    isBackFromUP = true;
                }
                break;

            case 4:
            	Intent intent_search = new Intent(AddExperienceServiceActivity.this, AddExperienceSearchServiceActivity.class);
            	// Search opens only after the store list has loaded at least one service;
            	// otherwise a wait notice shows.
            	if(mySpServicesList != null && mySpServicesList.size() > 0)
            	{
            	    intent_search.putExtra("myService", mySpServicesList);
            		startActivity(intent_search);
            	}
            	else
            	{
            		showNoticeOneBtnDialog(getString(R.string.wait_util_loaded),false,false);
            	}
            	break;
            case 2:
            	if (mLocationClient != null) {
            		mLocationClient.stop();
            	}
            	// A fresh client with the same listener restarts the first-fix flow that loads the
            	// list.
            	mLocationClient = new LocationClient(AddExperienceServiceActivity.this);     //声明LocationClient类
				mLocationClient.registerLocationListener( listener );    //注册监听函数
				setLocationOption();
				mLocationClient.start();
            	break;
            case 3:
            	getAddServiceList();
            	break;
            case 1:
            	InstallUPApp();
            	break;
            default:
            	break;
            }

        }
    };
    
    /**
     * Killing the process takes priority over finishing, and each flag is cleared before it is
     * acted on.
     */
    private NoticeDialogListener noticeDialogListener = new NoticeDialogListener() {

        @Override
        public void onPositiveClick() {
            if (noticeOneBtnDialog != null) {
                noticeOneBtnDialog.dismiss();
            }
            if (isNeedKillProcess) {
                isNeedKillProcess = false;
                android.os.Process.killProcess(android.os.Process.myPid());
            } else if (isNeedFinish) {
                isNeedFinish = false;
                finish();
            }
        }

        @Override
        public void onNegativeClick() {
        }

    };

    /**
     * The flags are set on every call, so the most recent notice decides what OK does.
     */
    private void showNoticeOneBtnDialog(String message, boolean isfinish, boolean isKillPrecess) {
        if (!isFinishing()) {
            isNeedFinish = isfinish;
            isNeedKillProcess = isKillPrecess;
            noticeOneBtnDialog = Dialogs.NoticeOneBtnDialog.newInstance(getString(R.string.dialog_button_name_confirm), "", message);
            noticeOneBtnDialog.setNoticeDialogListener(noticeDialogListener);
            noticeOneBtnDialog.setCancelable(false);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(noticeOneBtnDialog, "INFO_DIALOG_TAG");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onItemClick(int pos) {
        setOtherBtnValue(pos);

    }

    private void showSpinnerWindow(){
        Log.e("", "showSpinWindow");
        mSpinnerPopWindow.setWidth(category_4.getWidth());
        mSpinnerPopWindow.showAsDropDown(category_4);
    }

    /**
     * For example, position 2 selects the LOYALTY key, which lists LOYALTY and MEMBERSHIP
     * services. The tab highlight is not changed here.
     */
    private void setOtherBtnValue(int pos) {
        if (pos >= 0 && pos <= spinnerItems.size()) {
            String categorty = spinnerItems.get(pos).getKey();
            currentCategory = categorty;
            categorizeService(currentCategory, provinceCd);
            AddExperienceServiceListAdapter.notifyDataSetChanged();
        }
        
    }
    /**
     * Locally installed services, indexed by position in moveToDetailActivity, existInCRS callers
     * and moveToServiceDetail.
     */
    private List<MySpService> spServiceList = new ArrayList<MySpService>();
    private static final int SERVICE_DETAIL_CODE = 1;
    /**
     * Same reflective launch as the position-based overload, but it takes the template name
     * directly; getServiceDetail uses it.
     */
    private void moveToServiceDetail(String serviceId, String serviceTemplateName) {
        Class<?> className = null;
        try {
            className = Class.forName(serviceTemplateName);
            if (className == null)
                return;
            Log.e(TAG, "moveToServiceDetail's class name is : " + className + "=============");
        } catch (ClassNotFoundException e) {
            Toast.makeText(this, "未找到对应页面", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            return;
        } catch (Exception e) {
            Toast.makeText(this, "未找到对应页面", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            return;
        }
        Intent intent = new Intent(this, className);
        intent.putExtra("service_id", serviceId);
        startActivityForResult(intent, SERVICE_DETAIL_CODE);
    }
    /**
     * Only a service with provider type "12" is stored, marked with state 20 through insert and
     * update; other types and a null result are ignored.
     */
    private void getServiceDetailByAID(String aid) {
        SPServiceManager spAppManager = application.getSpServiceManager();
        spAppManager.getServiceDetailByAID(aid, new AppStoreListener() {

            @Override
            public void onList(Vector<SpService> apps) {
            }

            @Override
            public void onDetail(SpService spApp) {

                if (spApp == null) {
                    Log.e(TAG, "asd_handler 0 spService is null");

                    return;
                } else {
                    Log.e(TAG, "asd_handler 0 spService is not belong to up1");
                    String Spt = spApp.getServiceProviderType();
                    if (Spt != null && Spt.equals("12")) {
                        Log.e(TAG, "asd_handler 0 spService is not belong to up2");
                        spApp.setServiceSubscriptionState((short) 20);
                        Log.d(TAG, "SET PRE_ACCESS_STATUS>>>>>" + spApp.getServiceSubscriptionState());
                        long rownum = application.getSpServiceManager().getDatabase().insert(spApp);
                        long romupdate = application.getSpServiceManager().getDatabase().update(spApp);

                        Log.e(TAG, "applyAppletResult : rominsert is : " + rownum);
                        Log.e(TAG, "applyAppletResult : romupdate is : " + romupdate);
                    } else {
                        Log.e(TAG, "asd_handler 0 spService is not belong to up");
                        return;
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMessagse) {
                dismissProgressDialog();
                if (errorCode == 1001) {
                    skipConfigureSimActivity(AddExperienceServiceActivity.this);
                    finish();
                } else {
                    showInfoDialog(errorCode, errorMessagse);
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
                skipConfigureSimActivity(AddExperienceServiceActivity.this);
                finish();
            }
            
            @Override
            public void onSessionTimeOut() {
                dismissProgressDialog();
                showInfoDialog(DEFAULT_ERROR_CODE, getString(R.string.error_connect_timeout));
            }

            @Override
            public void onDetail(SpService spApp, TransitDetail transitDetail) {
                
            }
        });
    }
    
    /**
     * Every broadcast closes the progress dialog. A missing package name shows a notice that stays
     * on this screen. A failed install result shows a notice that finishes the screen on OK.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
    
        @Override
        public void onReceive(Context context, Intent intent) {
            dismissProgressDialog();
            String actionName = intent.getAction();
            String packageName = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_PACKACE_NAME");
            intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_APP_ID");
    
            Log.d(TAG, "actionName>>>>>>>>>>>>" + actionName + ">>packageName>>>>>>>>>>>>" + packageName);
            if (packageName != null) {
                if (actionName.equals("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION")) {
    
                    String result = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT");
                    // An installed action counts as success only with the exact result "success";
                    // a missing result also shows the notice.
                    if (result != null && result.equals("success")) {
    
                        Log.d(TAG, "receiver>>>>success");
                    } else {
    
                        showNoticeOneBtnDialog(getString(R.string.dialog_content_4),true,false);
                    }
                } else if (actionName.equals("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION")) {
                    String result = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT");
    
                    // For the install action, only an explicit "fail" result shows the notice.
                    if (result != null && result.equals("fail")) {
    
                        showNoticeOneBtnDialog(getString(R.string.dialog_content_4),true,false);
                    }
                }
            } else {
    
                showNoticeOneBtnDialog(getString(R.string.dialog_content_4),false,false);
            }
        }
    };
}
