/*
 * Shows one event's detail page: a title from the launching intent, an HTML description and image
 * from one request, and a panel for the first participating merchant from a second request. Both
 * requests start together in onCreate behind one progress dialog. Their failure callbacks share
 * the same handling: dismiss the dialog, then either show an info dialog or route to SIM
 * configuration. Merchants collect in mRegionEventList, which feeds the panel, the map intent and
 * the branch list screen. A "new" flag, kept across recreation, is consumed once on resume.
 */
package cn.sysavex.wallet.home.event;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sysavex.wallet.BaseActivity;
import cn.sysavex.wallet.R;
import cn.sysavex.wallet.SysavexApplication;
import cn.sysavex.wallet.client.framework.WApplication;
import cn.sysavex.wallet.client.framework.api.EventDetailListener;
import cn.sysavex.wallet.client.framework.api.EventManager;
import cn.sysavex.wallet.client.framework.api.SPServiceManager;
import cn.sysavex.wallet.client.framework.model.Event;
import cn.sysavex.wallet.client.framework.model.Merchant;
import cn.sysavex.wallet.home.inbox.InboxActivity;
import cn.sysavex.wallet.view.TitleBarView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class EventDetailActivity extends BaseActivity implements TitleBarView.OnTitleBarEventListener,View.OnClickListener{
	
	
	public static final int EVENT_REG_INT = 1;
	public static final int EVENT_ID_INT = 2;
	public static final int EVENT_NAME_INT = 3;
	/**
	 * Intent extra keys read in onCreate; EVENT_NEW also keys the saved instance state.
	 */
	public static final String EVENT_PROVCD = "event_regname";
	public static final String EVENT_ID = "event_id";
	public static final String EVENT_NEW = "event_new";
	public static final String EVENT_NAME = "event_name";	
	
	private String eventId;
	private String eventName;
	/**
	 * When null, merchants are still stored but the first-merchant panel is never filled.
	 */
	private String provinceCd;

	
	private TitleBarView titleBarView;
	private TextView eventTitleTextView;
	private ImageView eventDetailImageView;
	private WebView webviewDescription;	
	private ImageLoader imageLoader;
	private View mEventRegion_list;
	
	private TextView mEventName;
	private TextView mEventAddress;
	private TextView mTel;
	private ImageView mPostion;
	private TextView mCheckAll;
	
	private DialogFragment infoDialog;
	private ScrollView mScrollView;
	
	/**
	 * Each merchant delivered by onList is appended here; index 0 drives the panel and the map
	 * intent, and the whole list goes to RegionEventListActivity.
	 */
	private ArrayList<Merchant> mRegionEventList = new ArrayList<Merchant>();		
	/**
	 * Holds "Y" in any case while the event still counts as new; onSaveInstanceState keeps it, so
	 * once onResume clears it a recreated activity does not decrement again.
	 */
	private String isNewEvent;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_detail);

		application.addActivity(this);		
				
		Intent intent = getIntent();
		eventId = intent.getStringExtra(EVENT_ID);
		eventName = intent.getStringExtra(EVENT_NAME);
		provinceCd = intent.getStringExtra(EVENT_PROVCD);
		// On first creation the flag comes from the intent; after recreation it comes from saved
		// state, which may already be null.
		isNewEvent = savedInstanceState == null ? getIntent().getStringExtra(EVENT_NEW) : savedInstanceState.getString(EVENT_NEW);

		titleBarView = (TitleBarView) findViewById(R.id.titlebar_view);
		titleBarView.setTitle(getResources().getString(R.string.eventdetail_title));
	    
	    titleBarView.setEventListener(this);
	    
	    imageLoader = application.getImageLoader();
  
		mScrollView = (ScrollView)findViewById(R.id.event_detail_scrollview);
    	// Posting defers the scroll until after the pending layout pass, so the page opens at the
    	// top.
    	mScrollView.post(new Runnable() {
    	  @Override
    	  public void run() {
    		  mScrollView.smoothScrollTo(0,0);
    	  }
    	});  
	    
	    eventTitleTextView = (TextView) findViewById(R.id.textview_event_detail_title);
		
	    eventDetailImageView = (ImageView) findViewById(R.id.imageview_event_detail_image);
	   
	    mEventRegion_list = findViewById(R.id.event_detail_region);
	    mEventName = (TextView)mEventRegion_list.findViewById(R.id.textview_event_detail_store_name);
	    mEventAddress = (TextView) mEventRegion_list.findViewById(R.id.textview_event_detail_store_address);
		mTel = (TextView) mEventRegion_list.findViewById(R.id.textview_event_detail_store_tel);
	    mPostion = (ImageView) mEventRegion_list.findViewById(R.id.imageview_event_detail_list_icon);	 
	    mCheckAll = (TextView) mEventRegion_list.findViewById(R.id.event_detail_list_check);
	    
	    // The panel and its "check all" label share onClick, which tells them apart by view id.
	    mEventRegion_list.setOnClickListener(this);
	    mCheckAll.setOnClickListener(this);
	    
		// One progress dialog covers both requests; the merchant request's onList or any failure
		// callback dismisses it, while onDetail does not.
		showProgressDialog(this, getString(R.string.progress_loading));
	    getDetailData(eventId, provinceCd);
	    getMerchantData(eventId,provinceCd);
	    // The panel stays hidden until setEventDetail receives a non-empty list.
	    mEventRegion_list.setVisibility(View.INVISIBLE);
	    
	    eventTitleTextView.setText(eventName);
	    webviewDescription = (WebView) findViewById(R.id.webview_service_detail_desc);
	    setSessionOutListener();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		Log.d("EventDetail", ">>>>>>>>>>>>>>>>>>>>>>>>>>>> newEventCount :" + application.newEventCount);
		
		if(isNewEvent != null && isNewEvent.equalsIgnoreCase("Y") )
		{
			// Stores the event id through the service manager and lowers the app-wide count of new
			// events.
			SPServiceManager spAppManager = ((WApplication) getApplication()).getSpServiceManager();				
			spAppManager.insertNewEvent(eventId);
			
			application.newEventCount --;
			// the event counts as seen only once, not on every resume
			isNewEvent = null;
			
			Log.d("EventDetail", ">>>>>>>>>>>>>>>>>>>>>>>>>>>> newEventCount :" + application.newEventCount);
		}

	}	
	
	@Override
	protected void onPause(){
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(EVENT_NEW, isNewEvent);
	}
    
	/**
	 * Skipped when the activity is finishing or its fragment manager is destroyed, since network
	 * callbacks can arrive after the screen closes. commitAllowingStateLoss lets the dialog be
	 * added even after state was saved. The tag lets doPositiveClick find the fragment again.
	 */
	private void showInfoDialog(String message)
	{
		if(!isFinishing() && !getSupportFragmentManager().isDestroyed()){
			
			infoDialog = InfoDialogFragment.newInstance(message);
			infoDialog.setCancelable(false);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();					
			fragmentTransaction.add(infoDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}
	
	
	/**
	 * Fills the panel from the first merchant only. The position icon appears only when both
	 * coordinates exist, matching onClick. With three merchants the label reads the check text,
	 * then "3", then the branch text; with one it is hidden, and an empty list hides the whole
	 * panel.
	 */
	private void setEventDetail(List<Merchant> list){
		if(list.size()>0){
			mEventRegion_list.setVisibility(View.VISIBLE);
			Merchant store = list.get(0);
			mEventName.setText(store.getName());
			mEventAddress.setText(store.getAddress());
			mTel.setText(store.getTel());
			if(store.getLatitude()!=null&&store.getLongitude()!=null){
				mPostion.setBackgroundDrawable(getResources().getDrawable(R.drawable.event_detail_position));
			}else{
				mPostion.setBackgroundDrawable(null);
			}
			if(list.size()>1){
				mCheckAll.setVisibility(View.VISIBLE);
				mCheckAll.setText(getResources().getString(R.string.event_detail_list_check)+list.size()+getResources().getString(R.string.event_detail_list_branch));
			}else{
				mCheckAll.setVisibility(View.INVISIBLE);
			}
		}else{
			mEventRegion_list.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Fetches the event's HTML description and image URL; this request answers through onDetail,
	 * so onList is left empty.
	 */
	private void getDetailData(String eventId, String provinceCd){
		EventManager eventMg = application.getEventManager();
		eventMg.getEventDetail(eventId, new EventDetailListener(){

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
				skipConfigureSimActivity(EventDetailActivity.this);
				finish();				
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				dismissProgressDialog();
				// Message order is server text, error-code prefix, numeric code, then suffix.
				showInfoDialog(errorMsg+getString(R.string.fail_error_code)+errorCode+getString(R.string.fail_error_code_2));				
			}

			@Override
			public void onList(Vector<Merchant> stores) {		

			}

			@Override
			public void onDetail(Event event) {			
					if(event.getEventDetail() != null) {
						String data = event.getEventDetail();
						String html = null;
						try {
							// Base64 lets WebView.loadData take the HTML verbatim, whereas plain
							// data would need characters such as '#' and '%' escaped.
							html = Base64.encodeToString(data.getBytes("UTF-8"), Base64.DEFAULT);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						webviewDescription.loadData(html, "text/html; charset=utf-8", "base64");
					}					
				
				String eventImgURL = event.getEventDetailImageUrl();
				if(eventImgURL != null) {
					imageLoader.displayImage(eventImgURL, eventDetailImageView);
				}				
															
			}        	
        });
	}

	/**
	 * Fetches this event's merchants for the given province; results arrive through onList, so
	 * onDetail is left empty.
	 */
	private void getMerchantData(String eventId, String provinceCd){

		
		EventManager eventMg = application.getEventManager();
		eventMg.getMerchantData(eventId, provinceCd,new EventDetailListener(){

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
				skipConfigureSimActivity(EventDetailActivity.this);
				finish();				
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				dismissProgressDialog();
				showInfoDialog(errorMsg+getString(R.string.fail_error_code)+errorCode+getString(R.string.fail_error_code_2));				
			}

			@Override
			public void onList(Vector<Merchant> stores) {
				// Appends rather than replaces, so repeated deliveries grow the list; the panel is
				// filled only when a province code was supplied.
				mRegionEventList.addAll(stores);
				dismissProgressDialog();
				if(provinceCd!=null){
				setEventDetail(mRegionEventList);
				}
			}

			@Override
			public void onDetail(Event event) {		
						       		
			}        	
        });
	}
	
	
	@Override
	public void onBackClicked() {
		finish();		
	}

	/**
	 * Finishing after starting the inbox keeps back from returning here.
	 */
	@Override
	public void onInboxClicked() {
		
		startActivity(new Intent(this, InboxActivity.class));
		finish();
	}

	@Override
	public void onMoreClicked(View view) {	
		
	}

	@Override
	public LayoutInflater getInflater() {
		return application.getInflater();
	} 
	
    /**
     * Single-button notice whose message travels in the fragment arguments, so it survives
     * fragment recreation.
     */
    public static class InfoDialogFragment extends DialogFragment {
    	
        public static InfoDialogFragment newInstance(String message) {
        	InfoDialogFragment frag = new InfoDialogFragment();
            Bundle args = new Bundle();
            args.putString("msg", message);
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
            LayoutInflater inflater = ((EventDetailActivity)getActivity()).getInflater();
            View view = inflater.inflate(R.layout.dialog_notice_with_one_button, null);
                   
			TextView dialogContent = (TextView) view.findViewById(R.id.dialog_content);
			dialogContent.setText(msg);
		
			
            Button dialogOK = (Button) view.findViewById(R.id.button_dialog_ok);
            // The tag records whether the message is the no-authorized text; doPositiveClick uses
            // it to decide whether to open SIM configuration before finishing.
            if(msg.equals(getString(R.string.error_no_authorized_connection))) {
            	dialogOK.setTag((Boolean)true);
            } else {
            	dialogOK.setTag((Boolean)false);
            }            	
            dialogOK.setOnClickListener(new View.OnClickListener() {
            	@Override
    			public void onClick(View v) {            	           		
            		((EventDetailActivity)getActivity()).doPositiveClick((Boolean)v.getTag());
    			}
    		});
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());           
            // Shown before setContentView because an AlertDialog installs its own content when
            // first shown; setting the custom view afterwards replaces it.
            final AlertDialog dialog = builder.create();            
            dialog.show();
            dialog.setContentView(view);
            
            return dialog;
            
        }

    }    
    
	/**
	 * The field can be null after recreation, so the fragment is looked up by tag; if neither is
	 * found nothing happens. Otherwise the dialog closes, SIM configuration opens when toLogin is
	 * true, and this screen finishes.
	 */
	final void doPositiveClick(boolean toLogin) {		
		if(infoDialog == null) {
			infoDialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("INFO_DIALOG_TAG");
		}

		if(infoDialog != null) {
			infoDialog.dismiss();
		} else {
			return;
		}							

		if(toLogin) {
			skipConfigureSimActivity(EventDetailActivity.this);
		}
		
		finish();

	}
	
	@Override
	public void onRegionClicked(View view) {
		
	}

	@Override
	public void onRefreshClicked(View view) {
		
	}

	@Override
	public void onClick(View v) {
		// The panel is visible only after setEventDetail got a non-empty list, so index 0 exists;
		// merchants lacking either coordinate are ignored.
		if(v.getId() == R.id.event_detail_region){
			Merchant eStore = mRegionEventList.get(0);
			String lon = eStore.getLongitude();
			String lat = eStore.getLatitude();						

			if(lat == null || lon == null)
				return;
			
			// Example: lat 39.9 and lon 116.4 give "geo:39.9,116.4?q=" followed by the address.
			String urlString = "geo:"+lat+","+lon+"?q="+Uri.encode(eStore.getAddress());
			Uri mUri = Uri.parse(urlString);  
			Intent it = new Intent("android.intent.action.VIEW",mUri);
			 // Without an app that handles geo URIs, startActivity throws and a short toast is
			 // shown instead.
			 try{  
		        	  
		            startActivity(it);  

		        }catch(Exception e){  
		        	 Toast.makeText(EventDetailActivity.this, "请先下载地图服务应用！", Toast.LENGTH_SHORT).show();  
		           }  

		}
		
		// Passes the full merchant list, so Merchant must be Parcelable for this extra.
		if(v.getId() == R.id.event_detail_list_check){
			Intent intent = new Intent();
			intent.putParcelableArrayListExtra("eventRegionList", mRegionEventList);
			intent.setClass(EventDetailActivity.this, RegionEventListActivity.class);
			startActivity(intent);
		}
		
	}
}
