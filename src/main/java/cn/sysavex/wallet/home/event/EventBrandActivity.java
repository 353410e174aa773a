/*
 * Hosts one BrandFragment in the activity's content view, adding it only when none is there yet,
 * so a recreated activity reuses the restored fragment. The fragment first shows a grid of brands
 * from EventFragmentActivity.brandList; an empty brand list shows the empty text view instead.
 * Tapping a brand hides the grid and lists that brand's events, filtered from
 * EventFragmentActivity.allEventList. Tapping an event opens EventDetailActivity. Both source
 * lists are static fields of EventFragmentActivity, read rather than fetched here.
 */
package cn.sysavex.wallet.home.event;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sysavex.wallet.BaseActivity;
import cn.sysavex.wallet.R;
import cn.sysavex.wallet.SysavexApplication;
import cn.sysavex.wallet.client.framework.model.Brand;
import cn.sysavex.wallet.client.framework.model.Event;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 品牌活动页面
 *
 */

public class EventBrandActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentManager fm = this.getSupportFragmentManager();
		Fragment brandFragment = fm.findFragmentById(android.R.id.content);
		if(brandFragment == null){
			brandFragment = new BrandFragment();
			fm.beginTransaction().add(android.R.id.content,brandFragment).commit();
		}
		
		setSessionOutListener();
	}
	
	/**
	 * The fragment to hold brand list and event list
	 *
	 */
	public static class BrandFragment extends Fragment implements AdapterView.OnItemClickListener{
		//品牌所有活动列表
		private ArrayList<Event> brandEventList = new ArrayList<Event>();
		
		private EventListAdapter eventListAdapter;
		private ImageLoader imageLoader;
		
		/**
		 * The views and grid adapter are static and shared through the class; onDestroyView clears
		 * them only while they still belong to this fragment's view.
		 */
		public static ListView eventListView;
		
		public static BrandListAdapter gridViewAdapter;
		public static GridView brandGridView;
		private View view;
		private TextView emptyTextView;
		
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			view = inflater.inflate(R.layout.brand_list, null);
			eventListView = (ListView)view.findViewById(R.id.listview);
			brandGridView = (GridView)view.findViewById(R.id.gridView);
			
			emptyTextView = (TextView)view.findViewById(R.id.textview_event_empty_text);
			return view;
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			
			//品牌活动列表展示
			imageLoader = ((SysavexApplication)getActivity().getApplication()).getImageLoader();
			gridViewAdapter = new BrandListAdapter(getActivity(),R.layout.brand_list_item,EventFragmentActivity.brandList,imageLoader);
			// The event adapter is built on brandEventList itself, so refilling that list and
			// calling notifyDataSetChanged updates the shown rows.
			eventListAdapter = new EventListAdapter(getActivity(),R.layout.event_item,brandEventList,imageLoader);
			
			brandGridView.setAdapter(gridViewAdapter);
			brandGridView.setEmptyView(emptyTextView);
			eventListView.setAdapter(eventListAdapter);
			eventListView.setDivider(getResources().getDrawable(R.drawable.add_service_list_divider));
			
			brandGridView.setOnItemClickListener(this);
			eventListView.setOnItemClickListener(this);
		}

		/* (non-Javadoc)
		 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// One listener serves both views; the identity of the parent decides whether a brand
			// or an event was tapped.
			if(parent == brandGridView){
				brandGridView.setVisibility(View.GONE);
				eventListView.setVisibility(View.VISIBLE);
				Brand brand = EventFragmentActivity.brandList.get(position);
				brandEventList.clear();
				//获取该品牌在其省分的活动
				for(Event event : EventFragmentActivity.allEventList ){
					// An event is kept only if its brand id matches and its region equals the
					// brand's province code, so events with a null region are dropped. For
					// example, for brand 7 in province X, events (7, X) and (7, null) give one
					// match.
					if(event.getBrandId().equals(brand.getBrandId()) && event.getRegion() != null && event.getRegion().equals(brand.getProvinceCd()))
						brandEventList.add(event);
				}
				eventListAdapter.notifyDataSetChanged();
				return;
			}
			if(parent == eventListView){
				// Position indexes brandEventList, the list behind eventListAdapter.
				Event event = brandEventList.get(position);
				Intent intent = new Intent(getActivity(),EventDetailActivity.class);
				intent.putExtra("event_regname",event.getRegion());
				intent.putExtra("event_id",event.getEventId());
				intent.putExtra("event_name",event.getEventName());
				startActivity(intent);
			}
			
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
			// The comparison checks that the static grid still belongs to this view; if another
			// BrandFragment created its view meanwhile, its fields are left in place.
			if(view != null && brandGridView == view.findViewById(R.id.gridView)){
				eventListView = null;
				brandGridView = null;
				gridViewAdapter = null;
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
		}
		
		
		
	}
}
