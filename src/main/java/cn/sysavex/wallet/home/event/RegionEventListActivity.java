/*
 * Lists every merchant branch of an event, received as a Parcelable list under the
 * "eventRegionList" extra that EventDetailActivity supplies. EventDetailListAdapter binds each
 * row, and tapping a row opens that merchant's coordinates in a map app through a geo URI. The
 * title bar handles back and inbox; its other callbacks do nothing.
 */
package cn.sysavex.wallet.home.event;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.sysavex.wallet.BaseActivity;
import cn.sysavex.wallet.R;
import cn.sysavex.wallet.client.framework.model.Merchant;
import cn.sysavex.wallet.home.inbox.InboxActivity;
import cn.sysavex.wallet.view.TitleBarView;

import java.util.ArrayList;

public class RegionEventListActivity extends BaseActivity implements TitleBarView.OnTitleBarEventListener {
	
	private TitleBarView mTitleBar;
	private ListView listViewStoreList;
	private EventDetailListAdapter eventDetailListAdapter;
    
    private ArrayList<Merchant> list = new ArrayList<Merchant>();;	
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.region_eventlist);

		application.addActivity(this);
					
		// Replaces the initial empty list with the one from the intent; the adapter and the click
		// handler both read this same list.
		list = getIntent().getParcelableArrayListExtra("eventRegionList");
		
		mTitleBar = (TitleBarView)findViewById(R.id.titlebar_view);
		mTitleBar.setTitle(getResources().getString(R.string.eventreg_list_title));
	    mTitleBar.setEventListener(this);
	    
	    listViewStoreList = (ListView) findViewById(R.id.region_event_listview);
	    
	    eventDetailListAdapter = new EventDetailListAdapter(this, R.layout.event_detail_list_item, list);
	    listViewStoreList.setAdapter(eventDetailListAdapter);
	    listViewStoreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Merchant eStore = list.get(position);
				String lon = eStore.getLongitude();
				String lat = eStore.getLatitude();						

				// Merchants missing either coordinate are skipped, matching the adapter, which
				// shows the position icon only when both exist.
				if(lat == null || lon == null)
					return;
				
				// Same geo URI form as EventDetailActivity: coordinates, then the URI-encoded
				// address as the query.
				String urlString = "geo:"+lat+","+lon+"?q="+Uri.encode(eStore.getAddress());
				Uri mUri = Uri.parse(urlString);  
				Intent it = new Intent("android.intent.action.VIEW",mUri);
				 // Without a map app to handle the URI, startActivity throws and a short toast
				 // appears instead.
				 try{  
			        	              
				       	startActivity(it); 

			    }catch(Exception e){  
			       	 Toast.makeText(RegionEventListActivity.this, "请先下载地图服务应用！", Toast.LENGTH_SHORT).show();  
			     }  
			}
	    	
	    });
	    
	    setSessionOutListener();
    }
    
	@Override
	public void onBackClicked() {
		finish();
	}

	@Override
	public void onInboxClicked() {
		startActivity(new Intent(this, InboxActivity.class));
		finish();
	}

	@Override
	public void onMoreClicked(View view) {
		
	}

	@Override
	public void onRegionClicked(View view) {
		
	}

	@Override
	public void onRefreshClicked(View view) {
		
	}
}
