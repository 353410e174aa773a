/*
 * Builds a one-line list from the province_name array. A tap returns the name and code at the same
 * index from province_code, then closes the screen. The back button closes without setting a
 * result, so the caller gets RESULT_CANCELED. The event and merchant list region pickers extend
 * this class without changes.
 */
package cn.sysavex.wallet.home.sp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.sysavex.wallet.BaseActivity;
import cn.sysavex.wallet.R;
import cn.sysavex.wallet.view.TitleBarView;

/**
 * Region picker: lists the provinces and returns the picked one as "province" (name) and
 * "province_code" (code) with RESULT_OK.
 */
public class AddServiceRegionActivity extends BaseActivity implements TitleBarView.OnTitleBarEventListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.region_list);
		TitleBarView titleBarView = (TitleBarView) findViewById(R.id.titlebar_view);
		titleBarView.setEventListener(this);
		titleBarView.setTitle(getString(R.string.event_region_default));
		// The two arrays are read in parallel: position i in the list must name the province whose
		// code sits at i in province_code, so both resources need the same length and order.
		final String[] names = getResources().getStringArray(R.array.province_name);
		final String[] codes = getResources().getStringArray(R.array.province_code);
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("province", names[position]);
				intent.putExtra("province_code", codes[position]);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public void onBackClicked() {
		finish();
	}

	@Override
	public void onMoreClicked(View v) {
	}

	@Override
	public void onInboxClicked() {
	}

	@Override
	public void onRegionClicked(View v) {
	}

	@Override
	public void onRefreshClicked(View v) {
	}
}
