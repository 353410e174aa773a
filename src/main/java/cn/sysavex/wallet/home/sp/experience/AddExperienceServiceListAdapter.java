/*
 * Binds MySpService items to rows of an add-service list. getView reuses recycled rows through a
 * ViewHolder stored as the row's tag. It then fills the name, status label, label colour, icon and
 * two badges from the item's SpService, or blanks the row when that is null. Each bound item is
 * first marked with the can-download status flag, and the label colour is derived from that flag.
 * Icons load asynchronously through the ImageLoader passed in, while rows are inflated with the
 * inflater held by the application object.
 */
package cn.sysavex.wallet.home.sp.experience;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sysavex.wallet.R;
import cn.sysavex.wallet.SysavexApplication;
import cn.sysavex.wallet.client.framework.model.MySpService;
import cn.sysavex.wallet.client.framework.model.SpService;
import cn.sysavex.wallet.util.Variables;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AddExperienceServiceListAdapter extends ArrayAdapter<MySpService>{

	private Context context;
	private int resource;
	private ImageLoader imageLoader;
	/**
	 * Holds the latest label and colour computed by the two helper methods, overwritten on every
	 * bind.
	 */
	private String serviceAvailableYNState;
	private int textColor;
	
	/**
	 * Caches the row's child views so a recycled row skips the findViewById lookups.
	 */
	class ViewHolder {
		TextView serviceName;
		TextView serviceAvailableYn;
		ImageView thumbnail;
		ImageView isNewService;
		ImageView isPopular;
	}
	
	public AddExperienceServiceListAdapter(Context context, int resource, ArrayList<MySpService> items, ImageLoader imageLoader) {
		super(context, resource, items);
		this.context = context;
		this.resource = resource;
		this.imageLoader = imageLoader;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		MySpService item = getItem(position);
		
		if(convertView == null){
			convertView = getInflater().inflate(resource, null);
			holder = new ViewHolder();
			holder.serviceName = (TextView) convertView.findViewById(R.id.textview_add_service_name);
			holder.serviceAvailableYn = (TextView) convertView.findViewById(R.id.textview_add_service_description);
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.imageview_add_service_thumbnail);
			holder.isNewService = (ImageView) convertView.findViewById(R.id.imageview_add_service_isNewService);
			holder.isPopular = (ImageView) convertView.findViewById(R.id.image_recommend);
			
			// The holder rides on the row as its tag; the else branch reads it back when the list
			// hands in a recycled row.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		SpService spService_ = item.getSpService();

		// Rows whose item has no SpService are cleared, so a recycled row does not keep the
		// values it showed before.
		if (spService_ != null) {
			item.setStatusFlag(Variables.SERVICE_STATUS_CAN_DOWNLOAD);
			
			holder.serviceName.setText(spService_.getServiceName());
			holder.serviceAvailableYn.setText(getServiceAvailableYNState(item.getStatusFlag(), spService_.getServiceSubscriptionState()));
			holder.serviceAvailableYn.setTextColor(getServiceAuailableYNTextColor(item.getStatusFlag()));
			
			// The URL also goes into the thumbnail's tag, and the blanking branch clears it again.
			holder.thumbnail.setTag(spService_.getAppIconImageUrl());
			imageLoader.displayImage(spService_.getAppIconImageUrl(), holder.thumbnail);
			
			
			
			// Only the exact string "Y" selects the new badge; any other value shows the _n
			// drawable.
			if (spService_.getIsNewService().equals("Y")) {
				holder.isNewService.setImageResource(R.drawable.sysavex_add_service_img_new);
			} else {
				holder.isNewService.setImageResource(R.drawable.sysavex_add_service_img_new_n);
			}
			if (spService_.getIsPopular().equals("Y")) {
				holder.isPopular.setVisibility(View.VISIBLE);
			} else {
			
				holder.isPopular.setVisibility(View.GONE);
			}
		} else {
			holder.serviceName.setText("");
			holder.serviceAvailableYn.setText("");
			// Cancelling first keeps a load still pending from the row's previous item from
			// drawing into the blanked thumbnail.
			imageLoader.cancelDisplayTask(holder.thumbnail);
			holder.thumbnail.setTag(null);
			holder.thumbnail.setImageDrawable(null);
			holder.isNewService.setImageDrawable(null);
			holder.isPopular.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	/**
	 * The application context must be a SysavexApplication, or the cast throws.
	 */
	public LayoutInflater getInflater() {
  		LayoutInflater inflater = ((SysavexApplication)context.getApplicationContext()).getInflater();
  	
  		return inflater;
  	}
	
	/**
	 * Looks up the apply string from resources and stores it in serviceAvailableYNState before
	 * returning it.
	 */
	private String getServiceAvailableYNState(int statusFlag, short serviceSubscriptionState) {
		serviceAvailableYNState = context.getString(R.string.add_service_detail_apply); 
		return serviceAvailableYNState;
		
	}
	
	/**
	 * CAN_DOWNLOAD gives #191970; ONEKEY_DOWNLOAD first falls to #A9A9A9 and is then overridden to
	 * #191970; any other flag stays #A9A9A9.
	 */
	private int getServiceAuailableYNTextColor(int statusFlag) {
		if (statusFlag == Variables.SERVICE_STATUS_CAN_DOWNLOAD)
			textColor = Color.parseColor("#191970");
		else
			textColor = Color.parseColor("#A9A9A9");
		if (statusFlag == Variables.SERVICE_STATUS_ONEKEY_DOWNLOAD)
			textColor = Color.parseColor("#191970");
		
		return textColor;
	}
}
