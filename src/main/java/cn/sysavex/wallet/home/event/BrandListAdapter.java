/*
 * Fills each brand cell from its Brand. The cell's icon is loaded asynchronously by the
 * ImageLoader passed to the constructor, from the brand's icon URL, and the name goes into the
 * label. Cells are recycled, so each getView call resets the icon before it starts a new load.
 */
package cn.sysavex.wallet.home.event;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sysavex.wallet.R;
import cn.sysavex.wallet.SysavexApplication;
import cn.sysavex.wallet.client.framework.model.Brand;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Brand grid cells: brand icon and name.
 */
public class BrandListAdapter extends ArrayAdapter<Brand> {
	private Context context;
	private int resource;
	private ImageLoader imageLoader;

	public BrandListAdapter(Context context, int resource, ArrayList<Brand> items, ImageLoader imageLoader) {
		super(context, resource, items);
		this.context = context;
		this.resource = resource;
		this.imageLoader = imageLoader;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Brand item = getItem(position);
		if (convertView == null) {
			// Inflated through the application's inflater with attachToRoot false, because the
			// grid adds the cell to itself.
			convertView = ((SysavexApplication) context.getApplicationContext()).getInflater()
					.inflate(resource, parent, false);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.brand);
		// Clears the previous brand's bitmap, so a recycled cell does not show the old icon until
		// the new one arrives.
		icon.setImageBitmap(null);
		imageLoader.displayImage(item.getIconImageUrl(), icon);
		((TextView) convertView.findViewById(R.id.brand_list_category_name)).setText(item.getBrandName());
		return convertView;
	}
}
