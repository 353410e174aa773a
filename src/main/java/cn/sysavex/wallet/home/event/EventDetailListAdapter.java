/*
 * Binds Merchant objects to list rows showing name, address, phone and a position icon, reusing
 * recycled rows through a holder kept in each row's tag. Rows are inflated from the constructor's
 * resource, which must contain the four view ids looked up here.
 */
package cn.sysavex.wallet.home.event;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sysavex.wallet.R;
import cn.sysavex.wallet.SysavexApplication;
import cn.sysavex.wallet.client.framework.model.Merchant;

import java.util.ArrayList;

public class EventDetailListAdapter extends ArrayAdapter<Merchant> {
    private Context context;
    private int resource;
    
    public EventDetailListAdapter(Context context, int resource, ArrayList<Merchant> items) {
		super(context, resource, items);
		this.context = context;
		this.resource = resource;
	}
  
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Merchant item = getItem(position);
		ViewHolder holder;
		Resources rs = context.getResources();
		
		
		// A new row is inflated and its views cached once; a recycled row reuses the cached
		// holder.
		if(convertView == null) {
			convertView = getInflater().inflate(resource, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.textview_event_detail_store_name);
			holder.address = (TextView) convertView.findViewById(R.id.textview_event_detail_store_address);
			holder.tel = (TextView) convertView.findViewById(R.id.textview_event_detail_store_tel);
			holder.position = (ImageView) convertView.findViewById(R.id.imageview_event_detail_list_icon);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
	    // Set or cleared on every call, since a recycled row may still carry the icon of a
	    // merchant that had coordinates.
	    if(item.getLatitude()!=null&&item.getLongitude()!=null){
			holder.position.setBackgroundDrawable(rs.getDrawable(R.drawable.event_detail_position));
		}else{
			holder.position.setBackgroundDrawable(null);
		}

		holder.name.setText(item.getName());
		holder.address.setText(item.getAddress());
		holder.tel.setText(item.getTel());
		
		return convertView;
	}
	
    class ViewHolder {
	      TextView name;
	      TextView address;
	      ImageView position;
	      TextView tel;
    }
	    
	/**
	 * Relies on the context's application being SysavexApplication for its shared inflater.
	 */
	public LayoutInflater getInflater() {
		return ((SysavexApplication)context.getApplicationContext()).getInflater();
	}	
}
