/*
 * Shows an events page: a header of five image slots above a list, both filled with events fetched
 * for one province code. onCreate builds the views and starts location updates through the Baidu
 * location SDK. A location fix with a province, or a region chosen in EventRegionActivity, sets
 * provinceCd and calls getEventOnProvince. Its onList callback copies the result into static
 * lists: the first five events go to the header and events six to ten go to the list adapter, and
 * a "more" button appears when there are over ten. Header and row clicks open EventDetailActivity,
 * and request failures show InfoDialogFragment, whose OK button calls back into doPositiveClick.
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
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sysavex.wallet.BaseActivity;
import cn.sysavex.wallet.R;
import cn.sysavex.wallet.SysavexApplication;
import cn.sysavex.wallet.client.framework.api.EventListener;
import cn.sysavex.wallet.client.framework.api.EventManager;
import cn.sysavex.wallet.client.framework.model.Brand;
import cn.sysavex.wallet.client.framework.model.Event;
import cn.sysavex.wallet.home.inbox.InboxActivity;
import cn.sysavex.wallet.home.setting.SettingsActivity;
import cn.sysavex.wallet.login.MainActivity;
import cn.sysavex.wallet.util.Utils;
import cn.sysavex.wallet.view.BottomBarView;
import cn.sysavex.wallet.view.TitleBarView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Implements both bar listener interfaces, so every title bar and bottom bar callback lands in
 * this activity.
 */
public class EventFragmentActivity extends BaseActivity implements TitleBarView.OnTitleBarEventListener, 
BottomBarView.OnBottomBarEventListener{

	private static final String TAG = "EventFragmentActivity";
	
	private TitleBarView titleBarView;
	private BottomBarView bottomBarView;
	/**
	 * The five header slots. Slot 1 loads an event's large image and slots 2 to 5 load medium
	 * images; each slot keeps its event's data as view tags for its click listener.
	 */
	private ImageView imageviewEvent1;
	private ImageView imageviewEvent2;
	private ImageView imageviewEvent3;
	private ImageView imageviewEvent4;
	private ImageView imageviewEvent5;
	/**
	 * Parallel arrays: the name at index i belongs to the code at index i. getProvinceCode loops
	 * over the length of the code array, so the name array must be at least as long.
	 */
	private String[] provinceCodeArray;
	private String[] provinceNameArray;
	// 当前选择的省份code码
	private String provinceCd;
	/**
	 * Lives inside the list header, not the activity layout. It stays hidden until a response
	 * holds more than ten events.
	 */
	private Button btnLoadMore;
	public ImageLoader imageLoader;
	private ListView listView;
	private View headView;
	/**
	 * Static, so it is shared by every instance of this activity; setListView replaces it on each
	 * onCreate and binds it to tenEventList.
	 */
	public static EventListAdapter eventListAdapter;
	/**
	 * The full last response. onList clears and refills it, and getTopFive and getTopTen both read
	 * from it.
	 */
	public static ArrayList<Event> allEventList = new ArrayList<Event>();
	public static ArrayList<Brand> allBrandList = new ArrayList<Brand>();
	/**
	 * Filled only by getEventListByRegion, with the events that match one region.
	 */
	public static ArrayList<Event> eventList = new ArrayList<Event>();
	public static ArrayList<Brand> brandList = new ArrayList<Brand>();
	/**
	 * At most the first five events of allEventList, in response order; changeTopFiveView reads
	 * slot k from index k-1.
	 */
	public static ArrayList<Event> fiveEventList = new ArrayList<Event>();
	/**
	 * Events six to ten of allEventList. It backs the adapter, so list row p shows index p-1
	 * because row 0 is the header.
	 */
	public static ArrayList<Event> tenEventList = new ArrayList<Event>();
	public static ArrayList<Event> eventListTop10 = new ArrayList<Event>();
	public Button regionButton;
	/**
	 * The dialog last shown by showInfoDialog. After the activity is recreated it starts null, and
	 * doPositiveClick then finds the fragment by its tag.
	 */
	private DialogFragment infoDialog;
	/**
	 * Passed to startActivityForResult in onRegionClicked and matched again in onActivityResult.
	 */
	private final int REQUEST_REGIONACTIVITY_CODE = 1;
	
	/**
	 * Created and started in onCreate, stopped in onDestroy.
	 */
	public LocationClient mLocationClient = null;
	/**
	 * A single instance is kept so the same reference can be unregistered once a province is known
	 * or a region is picked.
	 */
	public LocationListenner listener = new LocationListenner();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate>>>>>>>>>>>>>>>>>>>");
		setContentView(R.layout.event_fragment_layout);
		application.addActivity(this);
		titleBarView = (TitleBarView) findViewById(R.id.titlebar_view);
		titleBarView.setTitle(getResources().getString(R.string.event_main_title));
		titleBarView.setEventListener(this);
		titleBarView.showRegion(true);
		// Inflated with no parent because the ListView attaches it as a header in setListView.
		headView = getLayoutInflater().inflate(R.layout.layout_event_header,
				null);
		imageviewEvent1 = (ImageView) headView
				.findViewById(R.id.imageview_event_1st);
		imageviewEvent2 = (ImageView) headView
				.findViewById(R.id.imageview_event_2nd);
		imageviewEvent3 = (ImageView) headView
				.findViewById(R.id.imageview_event_3rd);
		imageviewEvent4 = (ImageView) headView
				.findViewById(R.id.imageview_event_4th);
		imageviewEvent5 = (ImageView) headView
				.findViewById(R.id.imageview_event_5th);
		bottomBarView = (BottomBarView) findViewById(R.id.bottombar_view);
		bottomBarView.setEventListener(this);
		btnLoadMore = (Button) headView.findViewById(R.id.event_more_button);
		
		//启动定位
		mLocationClient = new LocationClient(this);
		// Registered before start() so the first fix reaches the listener.
		mLocationClient.registerLocationListener(listener);
		setLocationOption();
		// 开始定位
		mLocationClient.start();
		
		provinceCodeArray = getResources().getStringArray(R.array.province_code);
		provinceNameArray = getResources().getStringArray(R.array.province_name);
		imageLoader = ((SysavexApplication) getApplication())
				.getImageLoader();
		setListView();
		setSessionOutListener();
		// Only the event manager callbacks in getEventOnProvince dismiss this, so it stays up
		// until a fix or a region choice triggers a request and the request answers.
		showProgressDialog(this, getString(R.string.progress_loading));
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume>>>>>>>>>>>>>>>");
		
		// Marks the events tab as current: only the event button gets the "on" selector.
		bottomBarView.serviceButton.setBackgroundResource(R.drawable.selector_bottom_main_off);
		bottomBarView.eventButton.setBackgroundResource(R.drawable.selector_bottom_event); 
		bottomBarView.settingButton.setBackgroundResource(R.drawable.selector_bottom_setting_off); 
		
		int unReadMsg = application.getUnReadMessage();
		Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>> un read message >>>>>>>>>>: "+unReadMsg);
		Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>> new event >>>>>>>>>>: "+application.newEventCount);
		// The count drives the dot. For example, 3 unread messages give showNewDot(true, 3), while
		// 0 or a negative count hides it.
		if(unReadMsg > 0){
			bottomBarView.showNewDot(true, unReadMsg);
			bottomBarView.invalidate();
		}else{
			bottomBarView.showNewDot(false, 0);
			bottomBarView.invalidate();
		}
		// Same rule for new events: newEventCount 2 shows the event dot with 2, and 0 hides it.
		if(application.newEventCount > 0){
			bottomBarView.showNewEventDot(true, application.newEventCount);
			bottomBarView.invalidate();
		}else{
			bottomBarView.showNewEventDot(false, 0);
			bottomBarView.invalidate();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause>>>>>>>>>>>>>>>");
	}

	/**
	 * The event and brand lists are static and outlive this instance, so they are emptied here so
	 * that a new instance does not start with old data.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		allEventList.clear();
		allBrandList.clear();
		eventList.clear();
		brandList.clear();
		// Ends the periodic location requests set up in onCreate.
		mLocationClient.stop();
	}

	/**设置相关参数
	 */
	private void setLocationOption(){
		// Applied in onCreate before mLocationClient.start(), so the first request already uses
		// these settings.
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
		option.setCoorType("bd09ll");      //设置返回的定位结果坐标系
		option.setScanSpan(5000);    //设置发起定位请求的间隔
		option.setIsNeedAddress(true);           //设置需要地址信息
		option.setNeedDeviceDirect(true);      //设置需要设备方向结果
		option.setOpenGps(true);                 //设置使用gps
		mLocationClient.setLocOption(option);
	}
	
	private void setListView() {
		listView = (ListView) findViewById(R.id.listView);
		// Added before setAdapter, because on older platform versions a ListView accepts header
		// views only before an adapter is set.
		listView.addHeaderView(headView);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Both header columns are made as tall as the screen is wide. For example, a 1080 px wide
		// screen gives each column a height of 1080 px.
		int origin_width = metrics.widthPixels;
		int height;
		height = origin_width;
		LinearLayout layout_left = (LinearLayout) findViewById(R.id.layout_event_header_sub_left);
		LinearLayout layout_right = (LinearLayout) findViewById(R.id.layout_event_header_sub_right);
		ViewGroup.LayoutParams params_left = layout_left.getLayoutParams();
		ViewGroup.LayoutParams params_right = layout_right.getLayoutParams();
		params_left.height = height;
		params_right.height = height;
		btnLoadMore.setVisibility(View.GONE);
		
		// The adapter holds tenEventList itself, so later changes to that list show once
		// notifyDataSetChanged is called.
		eventListAdapter = new EventListAdapter(EventFragmentActivity.this,
				R.layout.event_item, tenEventList, imageLoader);
		listView.setAdapter(eventListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 是列表头部
				if (position > 0 && tenEventList.size() > 0) {
					Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>clicked >>>>>>>");
					Event event = tenEventList.get(position - 1);
					Intent intent = new Intent(EventFragmentActivity.this,
							EventDetailActivity.class);
					// Sends the same four extras as the header slot listeners below, here read
					// directly from the Event.
					intent.putExtra("event_regname", event.getProvinceCd());
					intent.putExtra("event_id", event.getEventId());
					intent.putExtra("event_name", event.getEventName());
					intent.putExtra("event_new", event.getIsNew());
					startActivity(intent);
				}

			}
		});
		listView.setDivider(getResources().getDrawable(
				R.drawable.add_service_list_divider));
		btnLoadMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EventFragmentActivity.this,
						EventAllListActivity.class);
				// Passes the current provinceCd. That value is null after getEventOnProvince has
				// turned the nationwide code into null.
				intent.putExtra("EventRegionCode", provinceCd);
				startActivity(intent);
			}
		});

		imageviewEvent1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tags are written by changeTopFiveView. A slot without an event is made
				// non-clickable there, so this runs only for slots that hold one.
				String eventId = (String) v.getTag(R.id.event_id);
				String eventName = (String) v.getTag(R.id.event_name);
				String eventProvinceCd = (String) v.getTag(R.id.event_region);
				Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>clicked >>>>>>>");
				String isNewEvent = (String) v.getTag(R.id.event_new);
				Intent intent = new Intent(EventFragmentActivity.this,
						EventDetailActivity.class);
				intent.putExtra("event_id", eventId);
				intent.putExtra("event_name", eventName);
				intent.putExtra("event_regname", eventProvinceCd);
				intent.putExtra("event_new", isNewEvent);
				startActivity(intent);
			}
		});

		// Slots 2 to 5 repeat the first slot's listener. Each one reads the tags of the clicked
		// view v, so the listeners differ only in the view they are attached to.
		imageviewEvent2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String eventId = (String) v.getTag(R.id.event_id);
				String eventName = (String) v.getTag(R.id.event_name);
				String eventProvinceCd = (String) v.getTag(R.id.event_region);
				String isNewEvent = (String) v.getTag(R.id.event_new);
				Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>clicked >>>>>>>");
				Intent intent = new Intent(EventFragmentActivity.this,
						EventDetailActivity.class);
				intent.putExtra("event_id", eventId);
				intent.putExtra("event_name", eventName);
				intent.putExtra("event_regname", eventProvinceCd);
				intent.putExtra("event_new", isNewEvent);
				startActivity(intent);
			}
		});

		imageviewEvent3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String eventId = (String) v.getTag(R.id.event_id);
				String eventName = (String) v.getTag(R.id.event_name);
				String eventProvinceCd = (String) v.getTag(R.id.event_region);
				String isNewEvent = (String) v.getTag(R.id.event_new);
				Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>clicked >>>>>>>");
				Intent intent = new Intent(EventFragmentActivity.this,
						EventDetailActivity.class);
				intent.putExtra("event_id", eventId);
				intent.putExtra("event_name", eventName);
				intent.putExtra("event_regname", eventProvinceCd);
				intent.putExtra("event_new", isNewEvent);
				startActivity(intent);
			}
		});

		imageviewEvent4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String eventId = (String) v.getTag(R.id.event_id);
				String eventName = (String) v.getTag(R.id.event_name);
				String eventProvinceCd = (String) v.getTag(R.id.event_region);
				String isNewEvent = (String) v.getTag(R.id.event_new);
				Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>clicked >>>>>>>");
				Intent intent = new Intent(EventFragmentActivity.this,
						EventDetailActivity.class);
				intent.putExtra("event_id", eventId);
				intent.putExtra("event_name", eventName);
				intent.putExtra("event_regname", eventProvinceCd);
				intent.putExtra("event_new", isNewEvent);
				startActivity(intent);
			}
		});

		imageviewEvent5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String eventId = (String) v.getTag(R.id.event_id);
				String eventName = (String) v.getTag(R.id.event_name);
				String eventProvinceCd = (String) v.getTag(R.id.event_region);
				String isNewEvent = (String) v.getTag(R.id.event_new);
				Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>clicked >>>>>>>");
				Intent intent = new Intent(EventFragmentActivity.this,
						EventDetailActivity.class);
				intent.putExtra("event_id", eventId);
				intent.putExtra("event_name", eventName);
				intent.putExtra("event_regname", eventProvinceCd);
				intent.putExtra("event_new", isNewEvent);
				startActivity(intent);
			}
		});
	}

	/**
	 * commitAllowingStateLoss lets the dialog be added even when a callback arrives after the
	 * activity state was saved, such as after onPause; the dialog may then be lost if the activity
	 * is restored.
	 */
	private void showInfoDialog(String msg) {
		infoDialog = InfoDialogFragment.newInstance(msg);
		infoDialog.setCancelable(false);// 设置完此对话框后不能用"Back键"取消
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// This tag must match the lookup in doPositiveClick.
		fragmentTransaction.add(infoDialog, "INFO_DIALOG_TAG");
		fragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * Returns the code at the first index whose name equals provinceName exactly. A name that
	 * matches nothing, the empty string included, falls back to provinceCodeArray[0]. provinceName
	 * must not be null.
	 */
	private String getProvinceCode(String provinceName) {
		for (int i = 0; i < provinceCodeArray.length; i++) {
			if (provinceName.equals(provinceNameArray[i])) {
				return provinceCodeArray[i];
			}
		}
		return provinceCodeArray[0];
	}

	/**
	 * Asks the event manager for the events of provinceCd. The result arrives through exactly one
	 * of the listener methods below, and every one of them dismisses the progress dialog.
	 */
	private void getEventOnProvince() {
		//全国的code码为00，所以这里把00改为null
		if (provinceCd != null && provinceCd.equals("00")) {
			provinceCd = null;
		}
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
				if (islogin()) {
					skipConfigureSimActivity(EventFragmentActivity.this);
					finish();
				} else {
					showInfoDialog("卡包初始化失败，本功能暂时不能使用");
				}
				Log.i(TAG,
						">>>>>>>>>>>>>>>>>onNoAuthorized()>>>>>>>>>>>");
			}

			@Override
			public void onList(Vector<Event> list) {
				// getTopFive and getTopTen append to their lists, so all three lists are cleared
				// first, and allEventList is refilled before either of them runs. For example, 13
				// events give five header slots, rows for events 6 to 10 and a visible "more"
				// button, while 7 events give five slots, two rows and no button.
				allEventList.clear();
				fiveEventList.clear();
				tenEventList.clear();
				allEventList.addAll(list);
				getTopFive();
				getTopTen();
				if (allEventList.size() > 10) {
					btnLoadMore.setVisibility(View.VISIBLE);
				} else {
					btnLoadMore.setVisibility(View.GONE);
				}
				changeTopFiveView();
				eventListAdapter.notifyDataSetChanged();
				dismissProgressDialog();
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				dismissProgressDialog();
				// The message is the server text followed by the error code between two string
				// resources.
				showInfoDialog(errorMsg + getString(R.string.fail_error_code)
						+ errorCode + getString(R.string.fail_error_code_2));
			}
		});
	}

	/**
	 * Appends and never clears, so the caller must clear fiveEventList first. The counter is
	 * checked before each add, so the loop breaks when it reaches 5 and at most five events are
	 * added.
	 */
	public void getTopFive() {
		int counter = 0;
		if (allEventList != null) {
			for (Event eventItem : allEventList) {
				if (counter > 4) {
					break;
				}
				fiveEventList.add(eventItem);
				counter += 1;
			}
		}
	}
	
	/**
	 * Skips the first five events, then adds the ones at indices 5 to 9. After the tenth event is
	 * added the counter is 10 and the loop stops. For example, 8 events add indices 5, 6 and 7,
	 * and 5 or fewer add nothing. It also notifies the adapter itself.
	 */
	public void getTopTen() {
		int counter = 0;
		if (allEventList != null) {
			for (Event eventItem : allEventList) {
				if (counter < 5) {
					counter += 1;
					continue;
				}
				tenEventList.add(eventItem);
				counter += 1;
				if (counter > 9) {
					break;
				}
			}
		}	
		eventListAdapter.notifyDataSetChanged();
	}

	/**
	 * Clears every slot first, so no slot keeps the image or clickability of an earlier response.
	 * With no events, all slots get placeholder images and stay non-clickable.
	 */
	public void changeTopFiveView() {
		clearImageView();
		if (fiveEventList.size() == 0) {
			imageviewEvent1.setImageResource(R.drawable.event_default_card_bg_big);
			imageviewEvent2.setImageResource(R.drawable.event_default_card_bg_small);
			imageviewEvent3.setImageResource(R.drawable.event_default_card_bg_small);
			imageviewEvent4.setImageResource(R.drawable.event_default_card_bg_small);
			imageviewEvent5.setImageResource(R.drawable.event_default_card_bg_small);
			return;
		}
		// The size check here only guards against a null first entry, since the empty case has
		// already returned.
		if (fiveEventList.size() > 0 && fiveEventList.get(0) != null) {
			imageLoader.displayImage(fiveEventList.get(0).getLargeImageUrl(),
					imageviewEvent1);
			imageviewEvent1.setTag(R.id.event_id, fiveEventList.get(0)
					.getEventId());
			imageviewEvent1.setTag(R.id.event_name, fiveEventList.get(0)
					.getEventName());
			imageviewEvent1.setTag(R.id.event_region, fiveEventList.get(0)
					.getProvinceCd());
			imageviewEvent1.setTag(R.id.event_new, fiveEventList.get(0)
					.getIsNew());
			imageviewEvent1.setClickable(true);
		} else {
			imageviewEvent1.setImageResource(R.drawable.event_default_card_bg_big);
			imageviewEvent1.setClickable(false);
		}

		// Slot k+1 is filled when the list has more than k entries and entry k is not null. For
		// example, three events fill slots 1 to 3, while slots 4 and 5 show the small placeholder
		// and cannot be clicked.
		if (fiveEventList.size() > 1 && fiveEventList.get(1) != null) {
			imageLoader.displayImage(fiveEventList.get(1).getMediumImageUrl(),
					imageviewEvent2);
			imageviewEvent2.setTag(R.id.event_id, fiveEventList.get(1)
					.getEventId());
			imageviewEvent2.setTag(R.id.event_name, fiveEventList.get(1)
					.getEventName());
			imageviewEvent2.setTag(R.id.event_region, fiveEventList.get(1)
					.getProvinceCd());
			imageviewEvent2.setTag(R.id.event_new, fiveEventList.get(1)
					.getIsNew());
			imageviewEvent2.setClickable(true);
		} else {
			imageviewEvent2.setImageResource(R.drawable.event_default_card_bg_small);
			imageviewEvent2.setClickable(false);

		}

		if (fiveEventList.size() > 2 && fiveEventList.get(2) != null) {
			imageLoader.displayImage(fiveEventList.get(2).getMediumImageUrl(),
					imageviewEvent3);
			imageviewEvent3.setTag(R.id.event_id, fiveEventList.get(2)
					.getEventId());
			imageviewEvent3.setTag(R.id.event_name, fiveEventList.get(2)
					.getEventName());
			imageviewEvent3.setTag(R.id.event_region, fiveEventList.get(2)
					.getProvinceCd());
			imageviewEvent3.setTag(R.id.event_new, fiveEventList.get(2)
					.getIsNew());
			imageviewEvent3.setClickable(true);
		} else {
			imageviewEvent3.setImageResource(R.drawable.event_default_card_bg_small);
			imageviewEvent3.setClickable(false);
		}

		if (fiveEventList.size() > 3 && fiveEventList.get(3) != null) {
			imageLoader.displayImage(fiveEventList.get(3).getMediumImageUrl(),
					imageviewEvent4);
			imageviewEvent4.setTag(R.id.event_id, fiveEventList.get(3)
					.getEventId());
			imageviewEvent4.setTag(R.id.event_name, fiveEventList.get(3)
					.getEventName());
			imageviewEvent4.setTag(R.id.event_region, fiveEventList.get(3)
					.getProvinceCd());
			imageviewEvent4.setTag(R.id.event_new, fiveEventList.get(3)
					.getIsNew());
			imageviewEvent4.setClickable(true);
		} else {
			imageviewEvent4.setImageResource(R.drawable.event_default_card_bg_small);
			imageviewEvent4.setClickable(false);
		}

		if (fiveEventList.size() > 4 && fiveEventList.get(4) != null) {
			imageLoader.displayImage(fiveEventList.get(4).getMediumImageUrl(),
					imageviewEvent5);
			imageviewEvent5.setTag(R.id.event_id, fiveEventList.get(4)
					.getEventId());
			imageviewEvent5.setTag(R.id.event_name, fiveEventList.get(4)
					.getEventName());
			imageviewEvent5.setTag(R.id.event_region, fiveEventList.get(4)
					.getProvinceCd());
			imageviewEvent5.setTag(R.id.event_new, fiveEventList.get(4)
					.getIsNew());
			imageviewEvent5.setClickable(true);
		} else {
			imageviewEvent5.setImageResource(R.drawable.event_default_card_bg_small);
			imageviewEvent5.setClickable(false);
		}

	}

	/**
	 * Drops the drawables and disables clicks, but leaves the tags as they were; the clickable
	 * flag alone decides whether a slot reacts.
	 */
	private void clearImageView() {
		imageviewEvent1.setImageDrawable(null);
		imageviewEvent1.setClickable(false);
		imageviewEvent2.setImageDrawable(null);
		imageviewEvent2.setClickable(false);
		imageviewEvent3.setImageDrawable(null);
		imageviewEvent3.setClickable(false);
		imageviewEvent4.setImageDrawable(null);
		imageviewEvent4.setClickable(false);
		imageviewEvent5.setImageDrawable(null);
		imageviewEvent5.setClickable(false);
	}

	@Override
	public void onBackClicked() {
		finish();
	}

	@Override
	public void onInboxClicked() {
		Intent intent = new Intent(EventFragmentActivity.this,
				InboxActivity.class);
		startActivity(intent);
	}

	@Override
	public void onMoreClicked(View v) {

	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Only results for the region picker are handled; other request codes are ignored.
		if (requestCode == REQUEST_REGIONACTIVITY_CODE ) {
			Log.d(TAG, "onActivityResult>>>>>>>>>>>"+resultCode); 
			onResultForRegionActivity(resultCode, data);
		}
	}

	/**
	 * A cancelled picker changes nothing. On RESULT_OK the location listener is removed first, so
	 * a later fix cannot overwrite the user's choice, and then the events of the chosen code are
	 * fetched.
	 */
	private void onResultForRegionActivity(int resultCode, Intent intent) {
		if (resultCode == RESULT_OK) {
			String provinceName = intent.getStringExtra("province");
			mLocationClient.unRegisterLocationListener(listener);
			provinceCd = intent.getStringExtra("province_code");
			getEventOnProvince();
			titleBarView.regionButton.setText(provinceName);
		}
	}
			
	@Override
	public LayoutInflater getInflater() {
		// Used by InfoDialogFragment to inflate its layout through the host activity.
		return application.getInflater();
	}

	/**
	 * Keeps the events whose region equals regionStr, plus every event whose region is null, which
	 * therefore matches any region.
	 */
	private void getEventListByRegion(String regionStr){
		eventList.clear();
		eventListTop10.clear();
		for(Event event : allEventList){
			if( (event.getRegion() != null && event.getRegion().equals(regionStr)) 
					|| event.getRegion() == null){
				eventList.add(event);
			}
		}	
	}
	
	/**
	 * Static and nested so the framework can recreate it without an outer instance. The message
	 * travels in the arguments bundle, which survives that recreation.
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

			// Reads the message stored by newInstance.
			String msg = getArguments().getString("msg");

			// Casts the host to this activity, so this fragment works only when shown from
			// EventFragmentActivity.
			View view = ((EventFragmentActivity) getActivity()).getInflater()
					.inflate(R.layout.dialog_notice_with_one_button, null);

			TextView dialogContent = (TextView) view
					.findViewById(R.id.dialog_content);
			dialogContent.setText(msg);

			Button dialogOK = (Button) view.findViewById(R.id.button_dialog_ok);
			// The Boolean tag carries the choice into doPositiveClick: true only when the message
			// equals the unauthorized connection string.
			if (msg.equals(getString(R.string.error_no_authorized_connection))) {
				dialogOK.setTag(true);
			} else {
				dialogOK.setTag(false);
			}
			dialogOK.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((EventFragmentActivity) getActivity())
							.doPositiveClick((Boolean) v.getTag());
				}
			});

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			// The custom view is set after show(), because AlertDialog installs its own content
			// when it is first shown, which would replace a view set earlier.
			AlertDialog dialog = builder.create();
			dialog.show();
			dialog.setContentView(view);

			return dialog;
		}
	}

	/**
	 * Acts only when a dialog was shown from this activity, or restored to it under its tag after
	 * the activity was recreated. It always closes the page, whether or not it goes on to SIM
	 * configuration.
	 */
	final void doPositiveClick(boolean toLogin) {
		if (infoDialog == null) {
			infoDialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("INFO_DIALOG_TAG");
		}
		if (infoDialog != null) {
			infoDialog.dismiss();
			// toLogin is the Boolean tag set on the OK button in onCreateDialog.
			if (toLogin) {
				// 执行跳转
				skipConfigureSimActivity(EventFragmentActivity.this);
			}
			// 跳转或放弃后，关闭当前页面
			finish();
		}
	}

	@Override
	public void onRegionClicked(View v) {
		// The result comes back through onActivityResult with REQUEST_REGIONACTIVITY_CODE.
		startActivityForResult(
				new Intent(EventFragmentActivity.this,
						EventRegionActivity.class), REQUEST_REGIONACTIVITY_CODE);
	}

	@Override
	public void onServiceClicked() {
		// Utils.isFastDoubleClick filters repeated taps, so one tap sends one broadcast and starts
		// one MainActivity. The broadcast is sent before the new page starts, and then this page
		// finishes.
		if (!Utils.isFastDoubleClick()) {
		Intent intent_home = new Intent();
		intent_home.setAction("applyAppletFromUP");
		sendBroadcast(intent_home);
		final Intent intent1 = new Intent(EventFragmentActivity.this,
				MainActivity.class);
		startActivity(intent1);
		finish();
		}
	}

	@Override
	public void onEventClicked() {

	}

	@Override
	public void onSettingClicked() {
		// 双击延时处理
		if (!Utils.isFastDoubleClick()) {
			final Intent intent = new Intent(EventFragmentActivity.this, SettingsActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses a SettingsActivity already on the task stack,
			// removing what sits above it and handing it this intent, instead of creating a second
			// copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onRefreshClicked(View v) {

	}
	
	/**
	 * Returns true only when the SIM state is SIM_STATE_READY. Any other state, or an exception
	 * while querying it, returns false.
	 */
	public boolean isCanUseSim() {
		boolean result = false;
		try {
			TelephonyManager mgr = (TelephonyManager) this
					.getSystemService(TELEPHONY_SERVICE);
			Log.i(TAG, ">>>>>>>>>>>>>>>mgr .getSimState()>>>>>>>"
					+ mgr.getSimState());
			if (TelephonyManager.SIM_STATE_READY == mgr.getSimState()) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Returns true only when the account id, trimmed, is exactly 11 characters long. For example,
	 * " 12345678901 " passes; a null id, any other length or an exception gives false.
	 */
	public boolean islogin() {
		try {
			if (this.application.getWoAccountId() == null) {

			} else if (this.application.getWoAccountId().trim().length() == 11) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	//调用定位SDK提供的定位服务的类
	public class LocationListenner implements BDLocationListener {

		//当定位成功后，百度定位SDK会自动回调以下方法
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Every fix ends in a new event request. The province name, with those characters
			// removed, must equal an entry of provinceNameArray exactly for its own code to be
			// used.
			String provinceName = location.getProvince();
			
			Log.d(TAG, "LocationProvince is>>>>>>"+provinceName);
			
			// Stays empty when the fix carries no province. The empty name then matches no entry,
			// so getProvinceCode falls back to the first code. The listener is only unregistered
			// once a province arrives or a region is picked, so with a 5000 ms scan span this runs
			// about every five seconds until then.
			String newProvinceName = "";
			//本次定位成功
			if(provinceName != null){
				//避免重复定位，先清除监听
				mLocationClient.unRegisterLocationListener(listener);
				//替换掉 "市"
				newProvinceName = provinceName.replace("市", "");
				Log.d(TAG, "Province name 1>>>>>>"+newProvinceName);
				//替换掉 "省"
				newProvinceName = newProvinceName.replace("省", "");
				Log.d(TAG, "Province name 2>>>>>>"+newProvinceName);
			}
			
			//设置显示省份
			titleBarView.regionButton.setText(newProvinceName);
			//获取这个省份对应的code码
			provinceCd = getProvinceCode(newProvinceName);
			//获取该省份的活动信息
			getEventOnProvince();
		}
	}
}
