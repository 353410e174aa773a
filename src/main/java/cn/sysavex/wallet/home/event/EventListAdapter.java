/*
 * Binds Event objects to list rows with an icon, title and introduction, reusing recycled rows
 * through a holder kept in each row's tag. Icons load through the caller's ImageLoader with
 * rounded corners and memory and disk caching.
 */
package cn.sysavex.wallet.home.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sysavex.wallet.R;
import cn.sysavex.wallet.SysavexApplication;
import cn.sysavex.wallet.client.framework.model.Event;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class EventListAdapter extends ArrayAdapter<Event> {
    private Context context;
    private int resource;
    private ImageLoader imageLoader;
    
    public EventListAdapter(Context context, int resource, ArrayList<Event> items, ImageLoader imageLoader) {
		super(context, resource, items);
		this.context = context;
		this.resource = resource;
		this.imageLoader = imageLoader;
	}
  
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Event item = getItem(position);
		ViewHolder holder;
		
		// New rows are inflated from the constructor's resource and their three views cached;
		// recycled rows reuse the holder.
		if(convertView == null) {
			convertView = getInflater().inflate(resource, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageview_event_list_item);
			holder.intro = (TextView) convertView.findViewById(R.id.textview_event_list_item_intro);
			holder.title = (TextView) convertView.findViewById(R.id.textview_event_list_item_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
		.build();
		
		// Corners rounded with a 10-pixel radius; caching in memory and on disk avoids refetching
		// icons when rows scroll back.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.displayer(new RoundedBitmapDisplayer(10))
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
		
	    
	    // Clearing first keeps a recycled row from showing the previous event's icon while the new
	    // one loads.
	    holder.imageView.setImageBitmap(null);
	    imageLoader.displayImage(item.getIconImageUrl(), holder.imageView, options);
	
		// Two full-width space characters indent the first line of the introduction.
		holder.intro.setText("　　"+item.getEventInfo());
		holder.title.setText(item.getEventName());
		

		return convertView;
	}
	

	
    class ViewHolder {
      ImageView imageView;
      TextView intro;
      TextView title;
    }
    
    
	    
	/**
	 * Relies on the application being SysavexApplication for its shared inflater.
	 */
	public LayoutInflater getInflater() {
		return ((SysavexApplication)context.getApplicationContext()).getInflater();
	}	
}
