package cn.sysavex.wallet.home.sp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import cn.sysavex.wallet.home.HomeActivity;
import cn.sysavex.wallet.home.inbox.InboxActivity;
import cn.sysavex.wallet.login.MainActivity;
import cn.sysavex.wallet.util.Utils;
import cn.sysavex.wallet.view.CircleFlowIndicator;
import cn.sysavex.wallet.view.SpinnerItem;
import cn.sysavex.wallet.view.SpinnerPopWindow;
import cn.sysavex.wallet.view.TitleBarView;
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
 * The activity is its own pager listener, title bar listener, spinner listener and UPTSM callback.
 * Every UPTSM callback method near the end is empty, and initUPTSM is always given the
 * application's callback, not this one.
 */
public class AddServiceActivity extends BaseActivity implements ViewPager.OnPageChangeListener, TitleBarView.OnTitleBarEventListener, SpinnerPopWindow.IOnItemSelectListener, IUPTSMCallback {

    private static final String TAG = "AddServiceActivity";
    private TitleBarView titleBarView;
    private static final int SERVICE_DETAIL_CODE = 1;
    /**
     * Code 0 tells InfoDialogFragment to show the message as it is, with no error code appended.
     */
    private static final int DEFAULT_ERROR_CODE = 0;

    /**
     * Holds the store services from the latest onList, in server order. It is static, so every
     * instance of the activity shares it.
     */
    private static ArrayList<SpService> addSpServiceList = new ArrayList<SpService>();
    /**
     * Store services wrapped with a status flag. categorizeService filters this list, and search
     * receives it as an extra. Each successful fetch rebuilds it.
     */
    private static ArrayList<MySpService> mySpServicesList = new ArrayList<MySpService>();
    /**
     * Both ListViews display this list through one shared adapter. categorizeService clears and
     * refills it in place, so the adapter keeps the same reference and only needs
     * notifyDataSetChanged.
     */
    private static ArrayList<MySpService> categorizedSpServiceList = new ArrayList<MySpService>();
    private static ArrayList<MySpService> regionalCategorizedService = new ArrayList<MySpService>();
    /**
     * Hot services, shown one per pager page. It is static and package-private so ImageFragment, a
     * static nested class, can index it by page number.
     */
    static ArrayList<MySpService> regionalCategorizedPopularService = new ArrayList<MySpService>();
    private static int serviceCount = 0;
    /**
     * The page count that PagerAdapter.getCount reports. Only onList sets it, from the size of the
     * hot list, so refiltering without a fetch leaves the count unchanged.
     */
    private static int popularCounter = 0;

    private AddServiceListAdapter addServiceListadapter;

    private ImageLoader imageLoader;

    private static String currentCategory; // HOT_SERVICE, PAYMENTS, TRANSIT, MORE or a spinner item key

    private ListView listviewAddServiceList_1;
    private ListView listviewAddServiceList_2;
    private ListView listviewAddServiceList_3;
    private ListView listviewAddServiceList_4;
    private ViewPager pager;
    private PagerAdapter pagerAdapter;
    private CircleFlowIndicator indicator;
    private Button category_1;
    private Button category_2;
    private Button category_3;
    private Button category_4;
    private LinearLayout layoutCategoryAll;
    private LinearLayout layoutCategoryNotAll;
    private LinearLayout search_edit;

    /**
     * Static so that onPageSelected and onResume can write "page/total" text into it, for example
     * "2/5" for the second of five hot services.
     */
    private static TextView pagerCounter;
    /**
     * The last page that PageListener recorded. It is only written to the log.
     */
    private static int currentPage;

    private SpinnerPopWindow mSpinnerPopWindow;

    private List<SpinnerItem> spinnerItems;

    private Button unionPaymarket;
    private Button search_button;
    private Button cardsupermarket_backBtn;
    private Button gpsBtn;
    private PageListener pageListener;
    private Context mContext;
    private WalletManager walletManager;

    private UPTSMSevice uptsmService;

    private final int FLAG_OPTIONAL_DOWN_SP_APP = 101;
    /**
     * Set by handler message 0 on the applyApp_UP path. The next onResume then goes back to
     * MainActivity, broadcasts, and finishes this activity.
     */
    private boolean isBackFromUP = false;

    /**
     * noticeDialogListener reads these flags when the one-button notice is confirmed.
     * showNoticeOneBtnDialog sets them, and the listener clears each one before acting on it.
     */
    private boolean isNeedFinish = false;
    private boolean isNeedKillProcess = false;
    /**
     * Set by a list item click, so that coming back to this activity refetches the store list in
     * onResume.
     */
    private boolean isRefreshNew = false;
    private DialogFragment infoDialog;
    /**
     * The detail most recently fetched by getServiceDetail. Handler message 0 later writes it to
     * the database with subscription state 3.
     */
    private SpService spService;
    private Dialogs.NoticeOneBtnDialog noticeOneBtnDialog;
    private final int REQUEST_REGIONACTIVITY_CODE = 2;
    public LocationClient mLocationClient = null;
    public LocationListenner listener = new LocationListenner();

    /**
     * The user's locally stored services, rebuilt by getMySpServices. An index into this list is
     * passed on to moveToDetailActivity, existInCRS and moveToServiceDetail, so the list must not
     * be rebuilt between those calls.
     */
    private List<MySpService> spServiceList = new ArrayList<MySpService>();

    /**
     * Listener for the location dialog with a checkbox. Positive saves the checkbox state under
     * "showLocation" in the "showLocationTAG" preferences, but only when it is checked, and then
     * restarts location via message 2. Negative skips location and fetches the list for the
     * current provinceCd via message 3.
     */
    private NoticeCheckBoxDialogListener noticeSupportModelTwoBtnDialogListener = new NoticeCheckBoxDialogListener() {

        @Override
        public void onPositiveClick() {
            if (noticeShowLocationDialog != null) {
                noticeShowLocationDialog.dismiss();
            }
            CheckBox cb = noticeShowLocationDialog.getCheckBox();

            if (cb != null && cb.isChecked()) {
                SharedPreferences checkboxShowModleDialog = getSharedPreferences("showLocationTAG", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = checkboxShowModleDialog.edit();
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

        // Each checkbox toggle is saved at once, so the stored value follows the last toggle even
        // if neither button is pressed.
        @Override
        public void onCheckboxClick(boolean isChecked) {
            SharedPreferences checkboxShowModleDialog = getSharedPreferences("showLocationTAG", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = checkboxShowModleDialog.edit();
            editor.putBoolean("showLocation", isChecked);
            editor.commit();

        }
    };
    /**
     * Handles the four category tabs, and Utils.isFastDoubleClick drops rapid repeat taps. The
     * first three tabs refilter the list at once. The fourth only highlights itself and opens the
     * spinner popup, and the list changes only when an item is picked there.
     */
    View.OnClickListener onCategoryTabListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Utils.isFastDoubleClick()) {
                return;
            }
            if (v.getId() == R.id.category_1) {
                currentCategory = "HOT_SERVICE";

                // provinceCd reaches categorizeService only for logging, because region filtering
                // already took place on the server in getAddServiceList.
                categorizeService(currentCategory, provinceCd);

                addServiceListadapter.notifyDataSetChanged();
                categoryTabDisplay(currentCategory);
                layoutCategoryAll.setVisibility(View.GONE);
                layoutCategoryNotAll.setVisibility(View.VISIBLE);

            }
            if (v.getId() == R.id.category_2) {
                currentCategory = "PAYMENTS";
                categorizeService(currentCategory, provinceCd);

                addServiceListadapter.notifyDataSetChanged();
                categoryTabDisplay(currentCategory);
                layoutCategoryAll.setVisibility(View.GONE);
                layoutCategoryNotAll.setVisibility(View.VISIBLE);
            }
            if (v.getId() == R.id.category_3) {
                currentCategory = "TRANSIT";
                categorizeService(currentCategory, provinceCd);
                addServiceListadapter.notifyDataSetChanged();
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
    };
    private String provinceCd;
    private String[] provinceCodeArray;
    private String[] provinceNameArray;
    /**
     * Message codes: 0 follows an apply or carries an aid, 1 installs the companion app, 2
     * restarts location, 3 fetches the list for the current province, and 4 opens search. The
     * application holds this handler only between onResume and onPause.
     */
    Handler add_handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    // isApplyFromCU is true only after a list click that went through applyApp_UP.
                    // When it is false, the message must carry an "aid" string in its bundle, and
                    // the matching service is looked up by that aid.
                    if (!isApplyFromCU) {
                        // A missing bundle or a missing aid is logged, and the message is dropped.
                        Bundle bundle = msg.getData();

                        if (bundle == null) {
                            Log.e(TAG, "homeActivity 12 bundle is null");
                            break;
                        }
                        String aid_str = bundle.getString("aid");
                        if (aid_str == null) {
                            Log.e(TAG, " aid_str is null !");
                            break;
                        }
                        Log.e(TAG, "homeActivity 12 aid_str is : " + aid_str);
                        getServiceDetailByAID(aid_str);

                    } else {
                        // The flag is cleared first, so the next message 0 takes the aid lookup
                        // path again.
                        isApplyFromCU = false;
                        Log.e(TAG, "asd_handler 0 apply spService is not belong to up true");
                        if (spService != null) {
                            // The service from the last getServiceDetail is given subscription
                            // state 3. Both insert and update are issued, and their return values
                            // are only logged.
                            spService.setServiceSubscriptionState((short) 3);
                            long rominsert = application.getSpServiceManager().getDatabase().insert(spService);
                            long romupdate = application.getSpServiceManager().getDatabase().update(spService);
                            Log.e(TAG, "applyAppletResult : rominsert is : " + rominsert);
                            Log.e(TAG, "applyAppletResult : romupdate is : " + romupdate);
                        }

                        // Navigation is left to onResume instead of happening here.
                        isBackFromUP = true;

                    }

                    break;
                }
                case 1: {
                    // Message 1 starts the companion app install, and the receiver later reports
                    // how it ended.
                    InstallUPApp();
                    break;
                }
                case 2: {
                    // Any client already running is stopped before a new one is made, so only one
                    // client reports to the listener.
                    if (mLocationClient != null) {
                        mLocationClient.stop();
                    }
                    mLocationClient = new LocationClient(AddServiceActivity.this); // 声明LocationClient类
                    mLocationClient.registerLocationListener(listener); // 注册监听函数
                    // setLocationOption configures mLocationClient, so it must come after the
                    // constructor and before start.
                    setLocationOption();
                    mLocationClient.start();
                    break;
                }
                case 3: {
                    getAddServiceList();
                    break;
                }
                case 4:
                    Intent intent_search = new Intent(AddServiceActivity.this, AddSearchServiceActivity.class);
                    // Search needs the loaded list, so before the first fetch completes the user
                    // is asked to wait instead.
                    if (mySpServicesList != null && mySpServicesList.size() > 0) {
                        intent_search.putExtra("myService", mySpServicesList);
                        startActivity(intent_search);
                    } else {
                        // The two false arguments mean the notice neither finishes the activity
                        // nor kills the process.
                        showNoticeOneBtnDialog(getString(R.string.wait_util_loaded), false, false);
                    }
                    break;

            }
        }
    };

    /**
     * Confirm handler for the one-button notice. Killing the process wins over finishing when both
     * flags are set, and each flag is cleared before it is acted on.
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
    private Dialogs.NoticeTwoBtnWithCheckBoxDialog noticeShowLocationDialog;

    private String[] hotSpNameArr;
    /**
     * Listener for the plain two-button location dialog, with the same outcomes as the checkbox
     * version: positive restarts location, negative fetches the list without it.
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
    private Dialogs.NoticeTwoBtnDialog locationNoticeDialogTwoBtn;

    /**
     * Builds the checkbox location dialog and makes it non-cancelable, so only its buttons dismiss
     * it. Nothing is shown once the activity is finishing, and commitAllowingStateLoss lets the
     * dialog be added after state was saved.
     */
    private void showNoticeLocationTwoBtnDialog(String btn1, String btn2, String title, String content) {
        if (!this.isFinishing()) {
            noticeShowLocationDialog = Dialogs.NoticeTwoBtnWithCheckBoxDialog.newInstance(btn1, btn2, title, content);
            noticeShowLocationDialog.setNoticeDialogListener(noticeSupportModelTwoBtnDialogListener);
            noticeShowLocationDialog.setCancelable(false);

            FragmentManager fragmentManager = AddServiceActivity.this.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(noticeShowLocationDialog, "INFO_DIALOG_TAG");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Entry point for provider type "12" services. A service flagged "Y" as new is recorded in the
     * local store, and the application's newServiceCount drops by one, before the service's full
     * detail is fetched.
     */
    protected void applyApp_UP(SpService spService) {
        String isNewService = spService.getIsNewService();
        if (isNewService != null && isNewService.equalsIgnoreCase("Y")) {
            SPServiceManager spAppManager = ((WApplication) getApplication()).getSpServiceManager();
            spAppManager.insertNewService(spService.getServiceId());
            application.newServiceCount--;
        }
        getServiceDetail(spService.getServiceId());
    }

    /**
     * Fetches the service's full detail and merges the locally stored subscription state into it.
     * It then opens the template page, asks the UPTSM service to apply the applet, or, when that
     * service is not initialized, only initializes it.
     */
    private void getServiceDetail(String serviceId) {
        SPServiceManager spAppManager = application.getSpServiceManager();
        spAppManager.getServiceDetail(serviceId, new AppStoreListener() {

            @Override
            public void onDetail(SpService spApp, TransitDetail transitDetail) {
                // Kept in the field so handler message 0 can persist it later.
                spService = spApp;
                SpService localService = getServiceInfoFromLocal(spService.getServiceId());
                // When a local record exists it supplies the subscription state; without one, the
                // server's value stays.
                if (localService != null) {
                    spService.setServiceSubscriptionState(localService.getServiceSubscriptionState());
                } else {
                    Log.e(TAG, "getServiceDetail 本地没有按照服务");
                }

                if (application != null) {
                    if (SysavexApplication.isFlag_UPinit()) {
                        String appletAid = spService.getAppletAid();
                        String appletVersion = spService.getAppVersion();
                        String service_name = spService.getServiceName() != null ? spService.getServiceName() : "nulls";
                        Log.e(TAG, "onServiceConnected AddServiceDetailActivity................seven:  aid : " + appletAid + " , appletVersion : " + appletVersion + " , service name is : " + service_name);
                        spService.setAppletAid(appletAid);
                        short serviceSubscriptionState = spService.getServiceSubscriptionState();
                        Log.e(TAG, "onServiceConnected AddServiceDetailActivity serviceSubscriptionState is : " + serviceSubscriptionState);
                        // State 16 opens the page named by the template class name, and no apply
                        // is requested.
                        if (serviceSubscriptionState == 16) {
                            /**
                             * 功能页面名名称
                             */
                            String serviceTmpltName = spService.getServiceTmpltName();
                            // A null or empty template name is only logged and nothing opens, but
                            // the method still returns below.
                            if (serviceTmpltName == null || serviceTmpltName.equals("")) {
                                Log.e(TAG, "AddServiceActivity getServiceDetail serviceTmpltName 等于null");
                            } else {

                                moveToServiceDetail(spService.getServiceId(), serviceTmpltName);

                            }
                            // This return skips the dismissProgressDialog call at the end.
                            return;
                        } else {
                            // An apply is requested only when both aid and version are non-empty.
                            // A RemoteException is logged, and the flow goes on to dismiss the
                            // progress dialog.
                            if (appletAid != null && !appletAid.equals("") && appletVersion != null && !appletVersion.equals("")) {
                                try {
                                    if (application.getUptsmService() != null) {
                                        application.getUptsmService().applyApplet(appletAid, appletVersion);
                                    }
                                } catch (RemoteException e2) {
                                    Log.e(TAG, "onServiceConnected is error msg is : " + e2.getMessage());
                                    e2.printStackTrace();
                                }
                            }
                        }
                    } else {
                        // When the UPTSM service is not initialized, it is initialized with the
                        // application's callback, and this call applies nothing.
                        IUPTSMCallback callback = application.getiUPTSMCallbacknew();
                        if (callback != null) {
                            uptsmService.initUPTSM(callback);
                        }
                    }

                }
                dismissProgressDialog();


            }

            @Override
            public void onList(Vector<SpService> apps) {

            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                dismissProgressDialog();
                // Error 1001 is treated like an unauthorized session: the user is sent to
                // configure the SIM and the activity closes. Other errors show their code through
                // InfoDialogFragment.
                if (errorCode == 1001) {
                    skipConfigureSimActivity(AddServiceActivity.this);
                    finish();
                } else {
                    showInfoDialog(errorCode, errorMsg);
                }
            }

            // Network, response and timeout failures show a fixed message with code 0, so no code
            // is appended to it.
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
                skipConfigureSimActivity(AddServiceActivity.this);
                finish();
            }

            @Override
            public void onSessionTimeOut() {
                dismissProgressDialog();
                showInfoDialog(DEFAULT_ERROR_CODE, getString(R.string.error_connect_timeout));
            }

            @Override
            public void onDetail(SpService app) {

            }
        });
    }

    /**
     * Wires up views and listeners and starts the first location request. The store list is
     * fetched only when a location result or a dialog message asks for it, and that fetch's
     * callbacks dismiss the progress dialog shown here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_service);
        mContext = AddServiceActivity.this;
        Log.d(TAG, " in onCreate >>>>>");
        application.addActivity(this);
        walletManager = application.getWalletManager();
        titleBarView = (TitleBarView) findViewById(R.id.titlebar_view);
        titleBarView.setTitle(getResources().getString(R.string.add_service_title));
        titleBarView.setEventListener(this);
        titleBarView.showInbox(false);
        titleBarView.showRegion(true);

        imageLoader = application.getImageLoader();

        // One adapter serves both lists and is backed by the static categorizedSpServiceList, so
        // every refill of that list needs notifyDataSetChanged.
        addServiceListadapter = new AddServiceListAdapter(this, R.layout.add_service_list_item, categorizedSpServiceList, imageLoader);

        listviewAddServiceList_1 = (ListView) findViewById(R.id.listview_add_service_1);
        listviewAddServiceList_1.setAdapter(addServiceListadapter);
        listviewAddServiceList_1.setEmptyView(findViewById(R.id.textview_empty_all));

        listviewAddServiceList_2 = (ListView) findViewById(R.id.listview_add_service_2);
        listviewAddServiceList_2.setAdapter(addServiceListadapter);
        listviewAddServiceList_2.setEmptyView(findViewById(R.id.textview_empty_not_all));

        pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.viewpager_add_service);
        pager.setAdapter(pagerAdapter);
        pageListener = new PageListener();
        // PageListener is in use until the first fetch, whose onList makes the activity itself the
        // pager listener so the counter text updates.
        pager.setOnPageChangeListener(pageListener);

        pagerCounter = (TextView) findViewById(R.id.add_service_pager_indicator);

        // Each new activity starts on the hot tab, even though the category field is static and
        // outlives instances.
        currentCategory = "HOT_SERVICE";

        category_1 = (Button) findViewById(R.id.category_1);
        category_1.setOnClickListener(onCategoryTabListener);
        category_2 = (Button) findViewById(R.id.category_2);
        category_2.setOnClickListener(onCategoryTabListener);
        category_3 = (Button) findViewById(R.id.category_3);
        category_3.setOnClickListener(onCategoryTabListener);
        category_4 = (Button) findViewById(R.id.category_4);
        category_4.setOnClickListener(onCategoryTabListener);

        // The spinner keys double as category ids for categorizeService, where ECARD and LOYALTY
        // each also match one more category.
        spinnerItems = new ArrayList<SpinnerItem>();
        spinnerItems.add(new SpinnerItem("QUICKPASS", getResources().getString(R.string.add_service_category_other_shanfuka)));
        spinnerItems.add(new SpinnerItem("ECARD", getResources().getString(R.string.add_service_category_other_xqyikatong)));
        spinnerItems.add(new SpinnerItem("LOYALTY", getResources().getString(R.string.add_service_category_other_loyalty)));
        spinnerItems.add(new SpinnerItem("VOUCHERS", getResources().getString(R.string.add_service_category_other_coupon)));
        spinnerItems.add(new SpinnerItem("OTHER", getResources().getString(R.string.add_service_category_other_other)));

        // The popup starts with the first item selected and reports picks to onItemClick.
        mSpinnerPopWindow = new SpinnerPopWindow(this);
        mSpinnerPopWindow.refreshData(spinnerItems, 0);
        mSpinnerPopWindow.setItemListener(this);

        unionPaymarket = (Button) findViewById(R.id.unionpay_button);
        unionPaymarket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onUnionPayMarketClicked();
            }
        });
        // The UPTSM service reference is read once here. Market entry and every initUPTSM call use
        // this copy.
        uptsmService = application.getUptsmService();

        search_button = (Button) findViewById(R.id.search_button);
        search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search button and the search field both go through message 4, so the
                // loaded-list check exists in one place.
                add_handle.sendEmptyMessage(4);
            }
        });

        cardsupermarket_backBtn = (Button) findViewById(R.id.cardsupermarket_backBtn);
        gpsBtn = (Button) findViewById(R.id.gpsBtn);
        search_edit = (LinearLayout) findViewById(R.id.search_edit);

        cardsupermarket_backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked();
            }
        });

        gpsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The region pick comes back through onActivityResult with
                // REQUEST_REGIONACTIVITY_CODE.
                startActivityForResult(new Intent(AddServiceActivity.this, AddServiceRegionActivity.class), REQUEST_REGIONACTIVITY_CODE);
            }
        });
        search_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                add_handle.sendEmptyMessage(4);
            }
        });
        layoutCategoryAll = (LinearLayout) findViewById(R.id.layout_category_all);
        layoutCategoryNotAll = (LinearLayout) findViewById(R.id.layout_category_not_all);

        /**
         * "全部"Tab
         */
        listviewAddServiceList_1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes categorizedSpServiceList, the adapter's backing list.
                // Provider type "12" with a service type other than 1 goes through applyApp_UP.
                // Every other case, including a null provider type, opens the detail through
                // goAddServiceDetail.
                SpService spS = categorizedSpServiceList.get(position).getSpService();
                Log.e(TAG, "listviewAddServiceList_1 onItem " + spS.getServiceName());
                if (spS != null) {
                    String spt = spS.getServiceProviderType();
                    isRefreshNew = true;
                    Log.e(TAG, "spt is : " + spt + " , spS.getServiceType() is " + spS.getServiceType());
                    if (spt != null) {
                        if (spt.equals("12") && 1 != spS.getServiceType()) {
                            applyApp_UP(spS);
                            // Set after applyApp_UP has started its asynchronous detail request,
                            // so a later handler message 0 takes the apply path.
                            isApplyFromCU = true;
                            Log.e(TAG, "spt is : 1");

                        } else {
                            goAddServiceDetail(spS.getServiceId(), spS.getIsNewService(), spS.getServiceAvailableYn());
                            Log.e(TAG, "spt is : 2");

                        }
                    } else {
                        goAddServiceDetail(spS.getServiceId(), spS.getIsNewService(), spS.getServiceAvailableYn());
                        Log.e(TAG, "spt is : 3");
                    }
                }

            }
        });

        /**
         * 非"全部"Tab
         */
        listviewAddServiceList_2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Same routing as the first list, since both share the adapter and its backing
                // list.
                SpService spS = categorizedSpServiceList.get(position).getSpService();
                Log.e(TAG, "listviewAddServiceList_2 onItem " + spS.getServiceName());
                if (spS != null) {
                    String spt = spS.getServiceProviderType();
                    isRefreshNew = true;
                    Log.e(TAG, "spt is : " + spt + " , spS.getServiceType() is " + spS.getServiceType());
                    if (spt != null) {
                        if (spt.equals("12") && 1 != spS.getServiceType()) {
                            applyApp_UP(spS);
                            isApplyFromCU = true;
                            Log.e(TAG, "spt is : 1");

                        } else {
                            goAddServiceDetail(spS.getServiceId(), spS.getIsNewService(), spS.getServiceAvailableYn());
                            Log.e(TAG, "spt is : 2");

                        }
                    } else {
                        goAddServiceDetail(spS.getServiceId(), spS.getIsNewService(), spS.getServiceAvailableYn());
                        Log.e(TAG, "spt is : 3");
                    }
                }

            }
        });

        // goAddServiceDetail matches clicked ids against spServiceList, which it reloads on each
        // click.
        getMySpServices();
        // Dismissed by getAddServiceList's callbacks, which run only after a location result or a
        // dialog message asks for the list.
        showProgressDialog(this, getString(R.string.progress_loading));

        getSharedPreferences("showLocationTAG", Context.MODE_PRIVATE);

        mLocationClient = new LocationClient(this); // 声明LocationClient类
        mLocationClient.registerLocationListener(listener); // 注册监听函数
        setLocationOption();
        mLocationClient.start();
        // Parallel arrays in which the same index pairs a province name with its code;
        // getProvinceCode relies on this.
        provinceCodeArray = getResources().getStringArray(R.array.province_code);
        provinceNameArray = getResources().getStringArray(R.array.province_name);
        setSessionOutListener();
    }

    /**
     * Refilters and redraws on every return, and refetches only after a list click. It then
     * handles a pending return after applyApp_UP and registers the install receiver.
     */
    @Override
    protected void onResume() {
        Log.d(TAG, " in onResume >>>>>");
        super.onResume();
        // Hands this handler to the application, so messages sent through it reach the activity
        // only while it is resumed.
        application.setAdd_handle(add_handle);
        categorizeService(currentCategory, provinceCd);
        categoryTabDisplay(currentCategory);
        layoutCategoryAll.setVisibility(View.GONE);
        layoutCategoryNotAll.setVisibility(View.VISIBLE);
        if (isRefreshNew) {
            getAddServiceList();
            isRefreshNew = false;
        }
        // The counter shows the current page plus one over the hot count, for example "1/4". With
        // no hot services it reads "1/0".
        pagerCounter.setText((pager.getCurrentItem() + 1) + "/" + popularCounter);
        addServiceListadapter.notifyDataSetChanged();
        // 添加银联回调消息
        if (isBackFromUP) {
            // The activity returns to MainActivity with a success action, reusing an existing
            // instance through CLEAR_TOP and SINGLE_TOP. It then broadcasts "applyAppletFromUP"
            // and finishes itself.
            Intent intent = new Intent(AddServiceActivity.this, MainActivity.class);
            intent.setAction("cn.sysavex.wallet.unionpay.apply.applet.success");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);

            Intent intent_home = new Intent();
            intent_home.setAction("applyAppletFromUP");
            sendBroadcast(intent_home);
            finish();
            isBackFromUP = false;
        }
        // Registered here and unregistered in onPause. The pair must stay balanced, because
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION");
        filter.addAction("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
        // Clearing the handler keeps messages routed through the application away from a paused
        // activity.
        application.setAdd_handle(null);
    }

    /**
     * Stops the location client, which would otherwise keep scanning every 5000 ms with no screen
     * to update.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLocationClient != null) {
            mLocationClient.stop();
        }

    }

    /**
     * Skipped when the activity is finishing or its fragment manager is destroyed, because adding
     * a fragment then fails. commitAllowingStateLoss tolerates network callbacks that arrive after
     * state was saved.
     */
    private void showInfoDialog(int errorCode, String errorMsg) {
        if (!this.isFinishing() && !getSupportFragmentManager().isDestroyed()) {
            infoDialog = InfoDialogFragment.newInstance(errorCode, errorMsg);
            infoDialog.setCancelable(false);
            FragmentManager fragmentManager = AddServiceActivity.this.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(infoDialog, "INFO_DIALOG_TAG");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * An error dialog that works only inside this activity, because it casts getActivity to
     * AddServiceActivity to get the inflater and to call doPositiveClick.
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
            View view = ((AddServiceActivity) getActivity()).getInflater().inflate(R.layout.dialog_notice_with_one_button, null);
            TextView dialogContent = (TextView) view.findViewById(R.id.dialog_content);
            // Code 0 shows the message alone. Any other code is appended: code 500 gives the
            // message, then the fail_error_code text, then "500", then a closing bracket.
            if (errorCode == DEFAULT_ERROR_CODE) {
                dialogContent.setText(errorMsg);
            } else {
                dialogContent.setText(errorMsg + getResources().getString(R.string.fail_error_code) + errorCode + "】");
            }
            Button dialogOK = (Button) view.findViewById(R.id.button_dialog_ok);
            // The button tag records whether the message is the unauthorized-connection text. When
            // it is, doPositiveClick also sends the user to configure the SIM.
            if (errorMsg.equals(getString(R.string.error_no_authorized_connection))) {
                dialogOK.setTag(true);
            } else {
                dialogOK.setTag(false);
            }
            dialogOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((AddServiceActivity) getActivity()).doPositiveClick((Boolean) v.getTag());
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            final AlertDialog dialog = builder.create();
            dialog.show();
            dialog.setContentView(view);

            return dialog;
        }

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Active only after the first fetch has replaced PageListener. Selecting page 0 of 3 shows
     * "1/3".
     */
    @Override
    public void onPageSelected(int arg0) {
        pagerCounter.setText(new StringBuilder(String.valueOf(arg0 + 1)).append("/").append(popularCounter).toString());
    }

    @Override
    public void onBackClicked() {
        finish();
    }

    @Override
    public void onInboxClicked() {
        Intent intent = new Intent(this, InboxActivity.class);
        startActivity(intent);
    }

    @Override
    public void onRefreshClicked(View v) {

    }

    @Override
    public void onMoreClicked(View v) {

    }

    /**
     * Dismisses the error dialog and then always finishes. toLogin adds the trip to configure the
     * SIM before finishing.
     */
    final void doPositiveClick(boolean toLogin) {
        if (infoDialog != null) {
            infoDialog.dismiss();
        }
        if (toLogin) {
            skipConfigureSimActivity(AddServiceActivity.this);
        }
        finish();
    }
    /**
     * Returns the user's stored copy of a service. Callers treat null as a service the user does
     * not hold locally.
     */
    private SpService getServiceInfoFromLocal(String serviceId) {
        return ((WApplication) getApplication()).getSpServiceManager().searchMySpApp(serviceId, 11);
    }

    /**
     * 查询全部在售的服务，并判断用户在各服务的状态，将信息编码更新到服务对象中供界面显示
     */
    private void getAddServiceList() {
        // Fetches every store service for provinceCd. In onList it wraps each service with a
        // status flag, recounts new services, refilters the current category and resizes the
        // pager.
        SPServiceManager spAppManager = application.getSpServiceManager();
        Log.d(TAG, ">>>>>>>>>>>>>>>>>>>> province CD : " + provinceCd);
        // Code "00" is sent as null, and provinceCd itself stays null afterwards, so the next
        // location result always triggers a refetch.
        if (provinceCd != null && provinceCd.equals("00")) {
            provinceCd = null;
        }
        spAppManager.searchAllSpAppsOnStore(provinceCd, new AppStoreListener() {

            @Override
            public void onList(Vector<SpService> apps) {
                // Both lists are cleared and rebuilt from scratch, and newServiceCount restarts at
                // 0 and is recomputed below.
                addSpServiceList.clear();
                addSpServiceList.addAll(apps);
                mySpServicesList.clear();
                application.newServiceCount = 0;
                SPServiceManager spAppManager = ((WApplication) getApplication()).getSpServiceManager();
                Vector<String> myNewServiceIds_Vec = new Vector<String>();
                myNewServiceIds_Vec = spAppManager.getMyNewServieList();
                // 将在售服务加入到全部服务集合中，并判断用户在各服务的状态
                for (int i = 0; i < apps.size(); i++) {
                    MySpService mySpService = new MySpService();
                    SpService spService_ = apps.get(i);
                    if (spService_ == null) {
                        return;
                    }
                    mySpService.setSpService(spService_);
                    String serviceName = mySpService.getSpService().getServiceName();
                    // 根据服务获取用户在各服务的状态
                    SpService localService = getServiceInfoFromLocal(spService_.getServiceId());
                    // Status flag by case. A locally held service gets ALREADY_EXIST plus the
                    // local subscription state. Otherwise an available service gets CAN_DOWNLOAD
                    // or ONEKEY_DOWNLOAD by registration need, and no flag when that field is
                    // neither Y nor N. An unavailable service gets WILL_ON_LINE for server state
                    // 3, PRESET_SERVICE for 4, and NOT_AVAILABLE otherwise.
                    if (localService == null) {
                        if (spService_.getServiceAvailableYn().equalsIgnoreCase("Y")) {
                            // 需要注册的服务编码为104
                            if (spService_.getRegistrationNeedYn() != null && spService_.getRegistrationNeedYn().equalsIgnoreCase("Y")) {
                                mySpService.setStatusFlag(Variables.SERVICE_STATUS_CAN_DOWNLOAD);
                            } else if (spService_.getRegistrationNeedYn() != null && spService_.getRegistrationNeedYn().equalsIgnoreCase("N")) {
                                // 一键下载的服务编码为106
                                mySpService.setStatusFlag(Variables.SERVICE_STATUS_ONEKEY_DOWNLOAD);
                                Log.e(TAG, "one key download in");
                            }
                        } else if (spService_.getServiceState() == 3) {
                            mySpService.setStatusFlag(Variables.SERVICE_STATUS_WILL_ON_LINE);
                        } else if (spService_.getServiceState() == 4) {
                            mySpService.setStatusFlag(Variables.SERVICE_STATUS_PRESET_SERVICE);
                        } else {
                            mySpService.setStatusFlag(Variables.SERVICE_STATUS_NOT_AVAILABLE);
                        }
                    } else {
                        // 本地已有的服务，编码为101
                        mySpService.setStatusFlag(Variables.SERVICE_STATUS_ALREADY_EXIST);
                        mySpService.getSpService().setServiceSubscriptionState(localService.getServiceSubscriptionState());
                    }
                    String spName = spService_.getSpName();
                    String ServiceName = spService_.getServiceName();
                    // 判断用户是否新购未使用的服务
                    if (spService_.getIsNewService().equalsIgnoreCase("Y")) {
                        // Each new service counts once. If its id appears among the locally
                        // recorded new-service ids, it is marked "N" and uncounted. For example,
                        // three new services with one already recorded leave newServiceCount at 2.
                        application.newServiceCount++;
                        for (String myServiceid : myNewServiceIds_Vec) {
                            if (spService_.getServiceId().equals(myServiceid)) {
                                mySpService.getSpService().setIsNewService("N");
                                application.newServiceCount--;
                                break;
                            }
                            mySpService.getSpService().setIsNewService("Y");
                        }
                    }
                    mySpServicesList.add(mySpService);
                }
                // 清空类别集合
                categorizedSpServiceList.clear();
                // 根据类别添加界面显示的服务
                categorizeService(currentCategory, provinceCd);
                // The pager count comes from the hot list that categorizeService has just rebuilt.
                // With MORE current, that rebuild is skipped, so the previous hot list is counted.
                popularCounter = regionalCategorizedPopularService.size();
                addServiceListadapter.notifyDataSetChanged();
                // From here on, the activity's own onPageSelected keeps the counter text up to
                // date.
                pager.setOnPageChangeListener(AddServiceActivity.this);
                try {
                    // POSITION_NONE in PagerAdapter makes this rebuild every page. Any exception
                    // is only printed.
                    pagerAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // With no hot services, the counter text is left as it was.
                if (popularCounter > 0) {
                    pagerCounter.setText("1" + "/" + popularCounter);
                }
                dismissProgressDialog();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                dismissProgressDialog();
                // Same 1001 handling as getServiceDetail. Other errors pass code 0 with the code
                // already formatted into the message, so InfoDialogFragment does not append it a
                // second time.
                if (errorCode == 1001) {
                    skipConfigureSimActivity(AddServiceActivity.this);
                    finish();
                } else {
                    showInfoDialog(DEFAULT_ERROR_CODE, new StringBuilder(String.valueOf(errorMsg)).append(getString(R.string.fail_error_code)).append(errorCode).append(getString(R.string.fail_error_code_2)).toString());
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
                skipConfigureSimActivity(AddServiceActivity.this);
                finish();
            }

            @Override
            public void onSessionTimeOut() {
                dismissProgressDialog();
                showInfoDialog(DEFAULT_ERROR_CODE, getString(R.string.error_connect_timeout));
            }

            @Override
            public void onDetail(SpService app, TransitDetail transitDetail) {

            }
        });
    }

    /**
     * Rebuilds the stored-service list and looks for the first entry with this id and subscription
     * state 16. That entry opens through moveToDetailActivity with its index; when no entry
     * matches, the introduction page opens instead.
     */
    final void goAddServiceDetail(String serviceId, String isNewService, String serviceAvailableYn) {
        getMySpServices();
        for (int i = 0; i < spServiceList.size(); i++) {
            // Entries flagged DEFAULT_ADD_CARD or having a null id are skipped. getMySpServices
            // gives every entry flag 0.
            if (spServiceList.get(i).getStatusFlag() != HomeActivity.DEFAULT_ADD_CARD && null != spServiceList.get(i).getSpService().getServiceId()) {
                SpService spService_i = spServiceList.get(i).getSpService();
                String serviceID_i = spService_i.getServiceId();
                if (serviceId.equals(serviceID_i) && spService_i.getServiceSubscriptionState() == 16) {
                    System.out.println(spService_i.getServiceName());
                    moveToDetailActivity(spService_i, i, isNewService, serviceAvailableYn);
                    return;
                }
            }
        }
        moveToCardIntroduction(serviceId, isNewService, serviceAvailableYn);
    }

    /**
     * Rebuilds spServiceList from the local store using the arguments "ALL" and 3, with flag 0 on
     * each entry. Any index taken into the list before this call is no longer valid afterwards.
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
     * Two specific service ids have their own detail activities, and every other id uses
     * AddServiceDetailActivity. serviceAvailableYn is accepted but not put into the intent.
     */
    public void moveToCardIntroduction(String serviceId, String isNewService, String serviceAvailableYn) {
        System.out.println("String serviceId=>>>>>" + serviceId);
        if (serviceId.equals("110300000001")) {
            Intent intent = new Intent(this, AddKouDianYingServiceDetailActivity.class);
            intent.putExtra("service_id", serviceId);
            intent.putExtra("is_new_service", isNewService);
            startActivity(intent);
        } else if (serviceId.equals("110310000001")) {
            Intent intent = new Intent(this, AddAACarRentalServiceDetailActivity.class);
            intent.putExtra("service_id", serviceId);
            intent.putExtra("is_new_service", isNewService);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, AddServiceDetailActivity.class);
            intent.putExtra("service_id", serviceId);
            intent.putExtra("is_new_service", isNewService);
            startActivity(intent);
        }

    }

    /**
     * Chooses the page by subscription state and category. State 16 either checks the applet
     * through existInCRS or opens the template page, while states 4 and 5 open the introduction.
     * goAddServiceDetail calls this only for state 16.
     */
    public void moveToDetailActivity(SpService spService_i, int position, String isNewService, String serviceAvailableYn) {

        short serviceSubscriptionState = spService_i.getServiceSubscriptionState();
        String getServiceCategoryId = spService_i.getServiceCategoryId();
        String serviceId = spService_i.getServiceId();
        String spt = spService_i.getServiceProviderType();
        String appletAid = spService_i.getAppletAid();
        String appletVersion = spService_i.getAppVersion();
        Log.d(TAG, ">>>>>getServiceCategoryId>>>>" + getServiceCategoryId + "ServiceSubscriptionState>>>>>>" + serviceSubscriptionState + "serviceID" + serviceId);
        if (serviceSubscriptionState == 16) {
            // 当服务开通时前进入按照服务管理页面
            showProgressDialog(this, this.getString(R.string.progress_loading));
            // These categories need the applet to be present in the CRS before the page opens. The
            // aid is read from spServiceList at position, which is the same entry as spService_i.
            if (getServiceCategoryId.equalsIgnoreCase("PAYMENTS") || getServiceCategoryId.equalsIgnoreCase("TRANSIT") || getServiceCategoryId.equalsIgnoreCase("MEMBERSHIP")
                    || getServiceCategoryId.equalsIgnoreCase("OTHER") || getServiceCategoryId.equalsIgnoreCase("ECARD") || getServiceCategoryId.equalsIgnoreCase("QUICKPASS")
                    || getServiceCategoryId.equalsIgnoreCase("VOUCHERS")) {
                // existInCRS dismisses the progress dialog in each of its outcomes.
                existInCRS(serviceId, spServiceList.get(position).getSpService().getAppletAid(), position, isNewService, serviceAvailableYn);
            } else if (getServiceCategoryId.equalsIgnoreCase("IDCARD")) {
                dismissProgressDialog();
                moveToServiceDetail(serviceId, position);

            } else if (getServiceCategoryId.equalsIgnoreCase("LOYALTY")) { // 积分
                // Two specific loyalty ids go to the introduction page even when active, and every
                // other loyalty service opens its template page.
                dismissProgressDialog();
                if (serviceId.equals("110010000006")) {
                    moveToCardIntroduction(serviceId, isNewService, serviceAvailableYn);

                } else if (serviceId.equals("110010000007")) {
                    moveToCardIntroduction(serviceId, isNewService, serviceAvailableYn);

                } else {
                    moveToServiceDetail(serviceId, position);
                }
            }
        } else if (serviceSubscriptionState == 4) {
            dismissProgressDialog();
            moveToCardIntroduction(serviceId, isNewService, serviceAvailableYn);
        } else if (serviceSubscriptionState == 5) {
            dismissProgressDialog();
            moveToCardIntroduction(serviceId, isNewService, serviceAvailableYn);
        }
    }

    /**
     * Asks the CRS manager whether the applet aid is present. If it is, the template page opens;
     * if it is absent, or there is no secure element, the introduction opens. Every branch
     * dismisses the progress dialog that moveToDetailActivity showed.
     */
    private void existInCRS(final String serviceId, String aid, final int position, final String isNewService, final String serviceAvailableYn) {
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
                moveToCardIntroduction(serviceId, isNewService, serviceAvailableYn);
            }

            @Override
            public void noSE() {
                dismissProgressDialog();
                moveToCardIntroduction(serviceId, isNewService, serviceAvailableYn);
            }
        }, aid);
    }

    /**
     * Opens the activity whose fully qualified class name is stored as the entry's template name.
     * A missing class shows a toast. So does a null name, for which Class.forName throws
     * NullPointerException and the second handler catches it.
     */
    private void moveToServiceDetail(String serviceId, int position) {
        Class<?> className;
        try {
            className = Class.forName(spServiceList.get(position).getSpService().getServiceTmpltName());
            if (className == null) {
                return;
            }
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
        // Reached only with a loaded class; the id travels as "service_id". onActivityResult does
        // not act on SERVICE_DETAIL_CODE results.
        Intent intent = new Intent(this, className);
        intent.putExtra("service_id", serviceId);
        startActivityForResult(intent, SERVICE_DETAIL_CODE);
    }

    /**
     * Private, but the nested ImageFragment can reach it and loads hot-service images through it.
     */
    private ImageLoader getImageLoader() {
        return imageLoader;
    }

    @Override
    public LayoutInflater getInflater() {
        return application.getInflater();
    }

    /**
     * Spinner popup selection, where pos indexes spinnerItems.
     */
    @Override
    public void onItemClick(int pos) {
        setOtherBtnValue(pos);
    }

    @Override
    public void onRegionClicked(View v) {
        startActivityForResult(new Intent(this, AddServiceRegionActivity.class), REQUEST_REGIONACTIVITY_CODE);
    }

    /**
     * Refills categorizedSpServiceList and the hot pager list from mySpServicesList. It does
     * nothing while MORE is current, so the lists keep their contents until a spinner key replaces
     * MORE. The MORE check reads the field rather than the parameter; every caller passes
     * currentCategory, so the two agree.
     */
    private void categorizeService(String category, String regionStr) {
        if (!currentCategory.equals("MORE")) {
            categorizedSpServiceList.clear();
            regionalCategorizedPopularService.clear();
            for (MySpService popularService : mySpServicesList) {
                // The pager list holds every hot service, whatever its category.
                if (popularService != null && "Y".equals(popularService.getSpService().getIsHotService())) {
                    regionalCategorizedPopularService.add(popularService);
                }
            }
            // 热点服务
            if (category.equals("HOT_SERVICE")) {
                StringBuffer sb = new StringBuffer();

                // The hot tab lists the same services as the pager, in the same order.
                for (MySpService categorizedService : mySpServicesList) {
                    String SPName;
                    if (categorizedService != null) {
                        if ((categorizedService.getSpService().getIsHotService() != null))
                            if ((categorizedService.getSpService().getIsHotService().equals("Y"))) {
                                SPName = categorizedService.getSpService().getSpName().trim();

                                sb.append(SPName + ";");

                                hotSpNameArr = sb.toString().split(";");
                                categorizedSpServiceList.add(categorizedService);
                                Log.d(TAG, ">>>>categorizeService >>>category: " + category + ", region: " + regionStr);
                            }
                    }
                }

            } else {
                if (!category.equals("HOT_SERVICE")) {
                    for (MySpService categorizedService : mySpServicesList) {
                        if (categorizedService != null) {
                            if (categorizedService.getSpService().getServiceCategoryId() != null) {
                                String sp = categorizedService.getSpService().getServiceCategoryId();
                                // ECARD also takes IDCARD, and LOYALTY also takes MEMBERSHIP;
                                // every other category needs an exact match. For example, an
                                // IDCARD service appears when the ECARD spinner item is picked.
                                if (category.equals("ECARD")) {
                                    if (sp.equals("ECARD") || sp.equals("IDCARD")) {
                                        categorizedSpServiceList.add(categorizedService);
                                    }
                                }else if(category.equals("LOYALTY")){
                                    if (sp.equals("LOYALTY") || sp.equals("MEMBERSHIP")) {
                                        categorizedSpServiceList.add(categorizedService);
                                    }
                                } else if (sp.equals(category)) {
                                    categorizedSpServiceList.add(categorizedService);
                                    Log.d(TAG, ">>>>>>>>>>>>> categorizeService >>>>>> category: " + category + ", region: " + regionStr);
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Highlights the first tab. The four displayCategory methods differ only in which button gets
     * the dark text and the "on" background.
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
     * Spinner keys match no branch, so the tab highlight stays as it was when MORE was tapped.
     */
    private void categoryTabDisplay(String category) {
        if (category.equals("HOT_SERVICE")) {
            displayCategory1();
        } else if (category.equals("PAYMENTS")) {
            displayCategory2();
        } else if (category.equals("TRANSIT")) {
            displayCategory3();
        } else if (category.equals("MORE")) {
            displayCategory4();
        }
    }

    /**
     * Enters the market when the UPTSM service is initialized. Otherwise it only initializes the
     * service with the application's callback, and this tap does not enter. A RemoteException is
     * logged.
     */
    private void onUnionPayMarketClicked() {
        try {
            if (application != null) {
                if (SysavexApplication.isFlag_UPinit()) {
                    {
                        Log.e(TAG, "addServiceA 1: is :" + SysavexApplication.isFlag_UPinit());
                        if (uptsmService != null) {
                            uptsmService.enterUnionPayMarket();
                            Log.e(TAG, "addServiceA 2: is :" + SysavexApplication.isFlag_UPinit());
                        }
                    }
                } else {
                    IUPTSMCallback callback = application.getiUPTSMCallbacknew();
                    Log.e(TAG, "addServiceA 3: is :");
                    if (callback != null) {
                        uptsmService.initUPTSM(callback);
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
     * Maps a province name to its code by index in the parallel arrays, and returns the first code
     * for an unknown or empty name. The name array must be at least as long as the code array.
     */
    private String getProvinceCode(String provinceStr) {
        for (int i = 0; i < provinceCodeArray.length; i++) {
            if (provinceStr.equals(provinceNameArray[i])) {
                return provinceCodeArray[i];
            }
        }
        return provinceCodeArray[0];

    }

    /**
     * 设置定位SDK参数，每5000ms扫描一次
     */
    private void setLocationOption() {
        // High accuracy with GPS, bd09ll coordinates and a 5000 ms scan interval. The address is
        // requested because the listener reads the province from it.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");// 设置返回值的坐标类型
        option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        option.setOpenGps(true);
        mLocationClient.setLocOption(option);
    }

    /**
     * Turns a location result into provinceCd and refetches the list only when no code was set yet
     * or the code changes.
     */
    public class LocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            String pro = location.getProvince();
            Log.d(TAG, "LocationCity is>>>>>>>" + pro);
            System.out.println(">>>>>>>>>>>>>>>>>>>:" + pro);
            String province = "";
            if (pro != null) {
                // The listener unregisters after the first result that names a province. Results
                // without a province keep arriving every scan.
                mLocationClient.unRegisterLocationListener(listener); // 注销监听函数
                // Strips the city and province suffix characters so the bare name can be matched
                // against provinceNameArray.
                province = pro.replace("市", "").replace("省", "");
            }
            // The title bar region button is set even when the province is empty.
            titleBarView.regionButton.setText(province);
            if (province == null || province.equals("")) {
                gpsBtn.setText("【全国】");
            } else {
                gpsBtn.setText("【" + province + "】");
            }
            // For example, on the first result provinceCd is null, so the list is fetched. A later
            // result that maps to the same code does nothing.
            String provinceCd_ = getProvinceCode(province);
            if (provinceCd != null) {
                if (provinceCd_.equals(provinceCd)) {
                    Log.e(TAG, "the same province");
                } else {
                    provinceCd = provinceCd_;
                    getAddServiceList();
                    Log.e(TAG, "got different province");
                }
            } else {
                provinceCd = provinceCd_;
                getAddServiceList();
                Log.e(TAG, "the null province");
            }
        }
    }

    // 设定其他按钮的选项
    private void setOtherBtnValue(int pos) {
        // Out-of-range positions are ignored. A valid key becomes currentCategory and the list is
        // refiltered, while the pager is left as it is.
        if (pos >= 0 && pos < spinnerItems.size()) {
            String categorty = spinnerItems.get(pos).getKey();
            currentCategory = categorty;
            categorizeService(currentCategory, provinceCd);
            addServiceListadapter.notifyDataSetChanged();
        }
    }

    /**
     * Used before the first fetch, and it only records the page into the static currentPage.
     */
    private static class PageListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            Log.i(TAG, "page selected " + position);
            currentPage = position;
        }
    }

    /**
     * One hot service per page. mNum indexes regionalCategorizedPopularService, so the page reads
     * the live list when it is clicked rather than a copy.
     */
    public static class ImageFragment extends Fragment {
        int mNum;
        ImageView imagePager;

        static ImageFragment newInstance(int num) {
            ImageFragment f = new ImageFragment();

            // Supply num input as an argument.
            Bundle args = new Bundle();
            args.putInt("num", num);
            f.setArguments(args);

            return f;
        }

        /**
         * When creating, retrieve this instance's number from its arguments.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Without arguments, the page falls back to index 1.
            mNum = getArguments() != null ? getArguments().getInt("num") : 1;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.viewpager_item, container, false);
            imagePager = (ImageView) view.findViewById(R.id.imageview_viewpager_item);
            imagePager.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap goes through the same stored-service lookup as a list click.
                    System.out.println(" onClick image :  " + mNum);
                    ((AddServiceActivity) getActivity()).goAddServiceDetail(regionalCategorizedPopularService.get(mNum).getSpService().getServiceId(),
                            regionalCategorizedPopularService.get(mNum).getSpService().getIsNewService(), regionalCategorizedPopularService.get(mNum).getSpService()
                            .getServiceAvailableYn());
                }
            });
            try {
                // Image loading is wrapped, so an index past the current hot list only prints a
                // stack trace.
                String imageUrl = regionalCategorizedPopularService.get(mNum).getSpService().getAppDetailImageUrl();
                ((AddServiceActivity) getActivity()).getImageLoader().displayImage(imageUrl, imagePager);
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
     * The page count is popularCounter, and getItem builds a new ImageFragment for each position.
     */
    public static class PagerAdapter extends FragmentPagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return popularCounter;
        }

        @Override
        public Fragment getItem(int position) {
            return ImageFragment.newInstance(position);
        }

        /**
         * POSITION_NONE marks every page stale on notifyDataSetChanged, so the pages are recreated
         * from the refilled hot list.
         */
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }

    }

    /**
     * Every UPTSM callback method in this activity is empty.
     */
    @Override
    public void onServiceConnected() {

    }

    @Override
    public void onServiceDisconnected() {

    }

    @Override
    public void applyAppletResult(String aid, String version, String result) {
    }

    @Override
    public void deleteAppletResult(String aid, String version, String result) {
    }

    @Override
    public void downloadAppletResult(String aid, String version, String result) {
    }

    @Override
    public void downloadAppletProgress(String aid, String version, int progress) {
    }

    @Override
    public void onServiceConnectFailed() {
    }

    /**
     * Requests the companion app install through WalletManager. The progress dialog stays until
     * the receiver gets an install broadcast. A DiskNotReadyException shows the no-storage notice,
     * which finishes the activity when confirmed.
     */
    private void InstallUPApp() {
        try {
            Log.e(TAG, "A InstallUpdateApp");
            showProgressDialog(AddServiceActivity.this, getString(R.string.progress_downloading));

            walletManager.requestInstallUpdateApp(this, "https://mpay.unionpay.com/iiMZZz", "210050000000");
        } catch (DiskNotReadyException e) {
            dismissProgressDialog();
            showNoticeOneBtnDialog(getString(R.string.no_sdkard), true, false);
            e.printStackTrace();
        }

    }

    /**
     * Stores the finish and kill flags for noticeDialogListener, then adds a non-cancelable notice
     * with an empty title. Once the activity is finishing, neither the flags nor the screen
     * change.
     */
    private void showNoticeOneBtnDialog(String msg, boolean isFinish, boolean isKillProcess) {
        if (!this.isFinishing()) {
            isNeedFinish = isFinish;
            isNeedKillProcess = isKillProcess;
            noticeOneBtnDialog = Dialogs.NoticeOneBtnDialog.newInstance(getString(R.string.dialog_button_name_confirm), "", msg);
            noticeOneBtnDialog.setNoticeDialogListener(noticeDialogListener);
            noticeOneBtnDialog.setCancelable(false);

            FragmentManager fragmentManager = AddServiceActivity.this.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(noticeOneBtnDialog, "INFO_DIALOG_TAG");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * 设置Spinner弹出框的出现位置
     */
    private void showSpinnerWindow() {
        // The popup is as wide as the fourth tab and drops down below it.
        Log.e("", "showSpinWindow");

        mSpinnerPopWindow.setWidth(category_4.getWidth());
        mSpinnerPopWindow.showAsDropDown(category_4);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the region request is acted on here.
        if (requestCode == REQUEST_REGIONACTIVITY_CODE) {
            Log.d(TAG, "onActivityResult>>>>>>>>>>>" + resultCode);
            onResultForRegionActivity(resultCode, data);
        }
    }

    /**
     * 当选择区域结束后，判断所选地域是否为“全国”，并显示地域类别
     *
     * @param resultCode
     * @param intent
     */
    private void onResultForRegionActivity(int resultCode, Intent intent) {
        // On RESULT_OK, the code from the intent replaces provinceCd and a fetch starts. The
        // categorizeService call right after runs on the old list, and the fetch's onList
        // refilters again. A cancelled pick changes nothing.
        if (resultCode == RESULT_OK) {
            showProgressDialog(this, this.getString(R.string.progress_loading));
            String region = intent.getStringExtra("province");
            provinceCd = intent.getStringExtra("province_code");
            getAddServiceList();
            currentCategory = "HOT_SERVICE";
            categorizeService(currentCategory, provinceCd);
            addServiceListadapter.notifyDataSetChanged();
            categoryTabDisplay(currentCategory);
            layoutCategoryAll.setVisibility(View.GONE);
            layoutCategoryNotAll.setVisibility(View.VISIBLE);
            // Resets the pager to its first page with the old count, which changes only when the
            // fetch returns.
            pagerAdapter.notifyDataSetChanged();
            pager.setCurrentItem(0, true);
            titleBarView.regionButton.setText(region);
            // An empty region shows the all-country label, matching the location listener.
            if (region == null || region.equals("")) {
                gpsBtn.setText("【全国】");
            } else {
                gpsBtn.setText("【" + region + "】");
            }
        }
    }

    /**
     * Works like the index-based overload but takes the template class name directly.
     * getServiceDetail uses it for a service already in state 16.
     */
    private void moveToServiceDetail(String serviceId, String serviceTmpltName) {
        Class<?> className;
        try {
            className = Class.forName(serviceTmpltName);
            if (className == null) {
                return;
            }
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
     * Looks up a service by applet aid. A provider type "12" service is stored with subscription
     * state 20, and other results are only logged. Only the failure callbacks dismiss the progress
     * dialog.
     */
    private void getServiceDetailByAID(String aid) {
        SPServiceManager spAppManager = application.getSpServiceManager();
        spAppManager.getServiceDetailByAID(aid, new AppStoreListener() {

            @Override
            public void onDetail(SpService spApp) {
                if (spApp == null) {
                    Log.e(TAG, "asd_handler 0 spService is null");
                } else {
                    Log.e(TAG, "asd_handler 0 spService is not belong to up1");
                    if (spApp.getServiceProviderType() != null && spApp.getServiceProviderType().equals("12")) {
                        Log.e(TAG, "asd_handler 0 spService is not belong to up2");
                        spApp.setServiceSubscriptionState((short) 20);
                        Log.d(TAG, "SET PRE_ACCESS_STATUS>>>>>" + spApp.getServiceSubscriptionState());
                        long rominsert = application.getSpServiceManager().getDatabase().insert(spApp);
                        long romupdate =application.getSpServiceManager().getDatabase().update(spApp);
                        Log.e(TAG, "applyAppletResult : rominsert is : " + rominsert);
                        Log.e(TAG, "applyAppletResult : romupdate is : " + romupdate);
                    } else {
                        Log.e(TAG, "asd_handler 0 spService is not belong to up");
                    }
                }
            }

            @Override
            public void onList(Vector<SpService> apps) {

            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                dismissProgressDialog();
                if (errorCode == 1001) {
                    skipConfigureSimActivity(AddServiceActivity.this);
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
                skipConfigureSimActivity(AddServiceActivity.this);
                finish();
            }

            @Override
            public void onSessionTimeOut() {
                dismissProgressDialog();
                showInfoDialog(DEFAULT_ERROR_CODE, getString(R.string.error_connect_timeout));
            }

            @Override
            public void onDetail(SpService app, TransitDetail transitDetail) {

            }
        });
    }

    /**
     * Install-result broadcasts, each of which first dismisses the progress dialog. INSTALLED
     * without "success", or INSTALL with "fail", shows a notice that finishes the activity on
     * confirm. A missing package name shows a notice that does not finish, and every other case
     * does nothing.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dismissProgressDialog();
            String actionName = intent.getAction();
            String packageName = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_PACKACE_NAME");
            String appId = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_APP_ID");
            Log.d(TAG, "actionName>>>>>>>>>>>>" + actionName + ">>packageName>>>>>>>>>>>>" + packageName);
            if (packageName != null) {
                if (actionName.equals("cn.sysavex.wallet.client.framework.SP_APP_INSTALLED_ACTION")) {
                    String result = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT");
                    if (result != null && result.equals("success")) {
                        Log.d(TAG, "receiver>>>>success");
                    } else {
                        showNoticeOneBtnDialog(getString(R.string.dialog_content_4), true, false);
                    }
                } else if (actionName.equals("cn.sysavex.wallet.client.framework.SP_APP_INSTALL_ACTION")) {
                    String result = intent.getStringExtra("cn.sysavex.wallet.client.framework.EXTRA_SP_OP_RESULT");
                    if (result != null) {
                        if (result.equals("fail")) {
                            showNoticeOneBtnDialog(getString(R.string.dialog_content_4), true, false);
                        }
                    }
                }
            } else {
                showNoticeOneBtnDialog(getString(R.string.dialog_content_4), false, false);
            }
        }
    };
}
