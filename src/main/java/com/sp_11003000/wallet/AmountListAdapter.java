/*
 * Feeds a list of amount strings to a list widget, showing each row with a fixed suffix character
 * appended and giving the last row a bottom-edge background. The list is held by reference as
 * passed in, and both count and item lookup treat a null or empty list as holding no items.
 */
package com.sp_11003000.wallet;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

final class AmountListAdapter extends BaseAdapter {
    final MainActivity activity;
    /**
     * Raw list whose elements getView casts to String, so a non-String element throws
     * ClassCastException there.
     */
    private List items;
    private Context context;

    public AmountListAdapter(MainActivity activity, Context context, List items) {
        this.activity = activity;
        this.items = items;
        this.context = context;
    }

    @Override
    public final int getCount() {
        // A null list counts as zero, so the widget shows no rows instead of calling size() on
        // null.
        return this.items != null && this.items.size() > 0 ? this.items.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        if (this.items != null && this.items.size() > 0) {
            // Position is not range-checked here; an index outside 0 to size minus 1 throws from
            // the list itself.
            return this.items.get(position);
        }
        return null;
    }

    @Override
    public final long getItemId(int position) {
        // The row position doubles as the id, so an id names the same item only while the list
        // order stays unchanged.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, so rows that are not last never keep a bottom
        // background from an earlier use.
        convertView = LinearLayout.inflate(this.context, R.layout.sp_11003000_common_list_item, null);
        ((TextView) convertView.findViewById(R.id.id_common_spinner_item_text)).setText(new StringBuilder(String.valueOf((String) this.items.get(position))).append("\u5143").toString());
        // With three items, only position 2 equals getCount() - 1 and gets the bottom drawable.
        if (getCount() > 0 && position == getCount() - 1) {
            convertView.setBackgroundResource(R.drawable.sp_11003000_list_item_bottom);
        }
        return convertView;
    }
}
