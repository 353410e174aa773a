/*
 * Shows a list as a cancelable dialog and writes the chosen entry into the EditText given at
 * construction. The constructor inflates the layout, wires the item listener and creates the
 * dialog, so setAdapter and setTitle work right after it. show and dismiss then open and close
 * that same dialog. The LinearLayout itself is not the dialog's content; it only holds the dialog,
 * the list and the target field.
 */
package com.sp_11003000.wallet.popup;

import android.app.Dialog;
import android.content.Context;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sp_11003000.wallet.R;

/**
 * 功能：用于将列表展示成选择弹框
 */
public final class PopupList extends LinearLayout {
    private Dialog dialog;
    private TextView titleView;
    private ListAdapter adapter;
    private ListView listView;
    private Context context;
    /**
     * Package-private so PopupItemClickListener can write the chosen text into it.
     */
    EditText editText;
    /**
     * Field initializers run before the constructor body, so the listener exists by the time
     * buildDialog attaches it.
     */
    AdapterView.OnItemClickListener itemClickListener = new PopupItemClickListener(this);

    public PopupList(Context context, EditText editText) {
        super(context);
        this.context = context;
        this.editText = editText;
        buildDialog();
    }

    private void buildDialog() {
        LinearLayout inflate = (LinearLayout) LinearLayout.inflate(this.context, R.layout.sp_11003000_common_pop_list, null);
        this.titleView = (TextView) inflate.findViewById(R.id.id_common_pop_title);
        this.listView = (ListView) inflate.findViewById(R.id.id_common_pop_list);
        this.listView.setOnItemClickListener(this.itemClickListener);
        this.dialog = new Dialog(this.context, R.style.theme_pop_dialog);
        // Tapping outside or pressing back closes the dialog without a choice, leaving the
        // EditText unchanged.
        this.dialog.setCanceledOnTouchOutside(true);
        this.dialog.setCancelable(true);
        this.dialog.setContentView(inflate);
    }

    public final void show() {
        if (this.dialog == null) {
            buildDialog();
        }
        this.dialog.show();
    }

    public final void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        // The adapter replaces any earlier one, and the list shows its items from then on.
        this.listView.setAdapter(this.adapter);
    }

    public final void setTitle(String string) {
        this.titleView.setText(string);
    }

    public final void dismiss() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }
}
