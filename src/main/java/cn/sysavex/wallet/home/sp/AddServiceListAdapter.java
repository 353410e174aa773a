/*
 * Binds catalog rows to MySpService items. Each row caches a ViewHolder in its tag, so
 * findViewById runs only when the row is first inflated. For each item, the wrapped SpService
 * supplies the name, the icon URL and the new and popular markers, while the item's status flag
 * picks the status label and its colour. Items without an SpService blank every view of the row,
 * so a recycled row keeps nothing from its previous item.
 */
package cn.sysavex.wallet.home.sp;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sysavex.wallet.R;
import cn.sysavex.wallet.client.framework.model.MySpService;
import cn.sysavex.wallet.client.framework.model.SpService;
import cn.sysavex.wallet.util.Variables;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Row adapter of the service catalog. The label of a row follows the status flag AddServiceActivity
 * gives the item: 101 owned, 104 apply, 106 one-key download, 103 coming soon, others unavailable.
 */
public class AddServiceListAdapter extends ArrayAdapter<MySpService> {

	private Context context;
	private int resource;
	private ImageLoader imageLoader;

	/**
	 * Views of one row, found once at inflation and reused for as long as the row is recycled.
	 */
	class ViewHolder {
		TextView serviceName;
		TextView serviceAvailableYn;
		ImageView thumbnail;
		ImageView isNewService;
		ImageView isPopular;
	}

	public AddServiceListAdapter(Context context, int resource, ArrayList<MySpService> items, ImageLoader imageLoader) {
		super(context, resource, items);
		this.context = context;
		this.resource = resource;
		this.imageLoader = imageLoader;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		MySpService item = getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(resource, null);
			holder = new ViewHolder();
			holder.serviceName = (TextView) convertView.findViewById(R.id.textview_add_service_name);
			holder.serviceAvailableYn = (TextView) convertView.findViewById(R.id.textview_add_service_description);
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.imageview_add_service_thumbnail);
			holder.isNewService = (ImageView) convertView.findViewById(R.id.imageview_add_service_isNewService);
			holder.isPopular = (ImageView) convertView.findViewById(R.id.image_recommend);
			// The tag ties the holder to its row; the else branch below relies on every row built
			// here carrying one.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SpService spService_ = item.getSpService();
		if (spService_ != null) {
			int flag = item.getStatusFlag();
			holder.serviceName.setText(spService_.getServiceName());
			holder.serviceAvailableYn.setText(getServiceAvailableYNState(flag));
			// Only the two download states, can download and one-key download, get the dark blue
			// label. Every other flag, including owned and coming soon, is grey.
			holder.serviceAvailableYn.setTextColor(Color.parseColor(flag == Variables.SERVICE_STATUS_CAN_DOWNLOAD || flag == Variables.SERVICE_STATUS_ONEKEY_DOWNLOAD ? "#191970" : "#A9A9A9"));
			// The icon URL is also kept as the thumbnail's tag, and the tag is cleared again in
			// the empty branch.
			holder.thumbnail.setTag(spService_.getAppIconImageUrl());
			imageLoader.displayImage(spService_.getAppIconImageUrl(), holder.thumbnail);
			// Only the exact string "Y" counts as new; null or any other value shows the plain
			// badge.
			holder.isNewService.setImageResource("Y".equals(spService_.getIsNewService())
					? R.drawable.sysavex_add_service_img_new : R.drawable.sysavex_add_service_img_new_n);
			holder.isPopular.setVisibility("Y".equals(spService_.getIsPopular()) ? View.VISIBLE : View.GONE);
		} else {
			holder.serviceName.setText("");
			holder.serviceAvailableYn.setText("");
			// Cancels a load still pending for this recycled thumbnail, so a late image from the
			// previous item cannot land in the blank row.
			imageLoader.cancelDisplayTask(holder.thumbnail);
			holder.thumbnail.setTag(null);
			holder.thumbnail.setImageDrawable(null);
			holder.isNewService.setImageDrawable(null);
			holder.isPopular.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Maps the status flag to a label string. Any flag outside the four named states falls to the
	 * not-available text.
	 */
	private String getServiceAvailableYNState(int statusFlag) {
		switch (statusFlag) {
		case Variables.SERVICE_STATUS_ALREADY_EXIST:
			return context.getString(R.string.add_service_detail_service_status);
		case Variables.SERVICE_STATUS_CAN_DOWNLOAD:
			return context.getString(R.string.add_service_detail_apply);
		case Variables.SERVICE_STATUS_ONEKEY_DOWNLOAD:
			return context.getString(R.string.add_service_onekey_download);
		case Variables.SERVICE_STATUS_WILL_ON_LINE:
			return context.getString(R.string.add_new_service_detail_service_will_on_line);
		default:
			return context.getString(R.string.add_new_service_detail_registration_not_available);
		}
	}
}
