/*
 * Handles a tap in PopupList's list. The tapped item's text is copied into the popup's target
 * EditText, the cursor is placed after it, and the dialog is closed.
 */
package com.sp_11003000.wallet.popup;

import android.text.Selection;
import android.view.View;
import android.widget.AdapterView;

final class PopupItemClickListener implements AdapterView.OnItemClickListener {
    final PopupList popup;

    PopupItemClickListener(PopupList popup) {
        this.popup = popup;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // Adapter items must be Strings for this cast, and a null item would throw at
        // str.length().
        String str = (String) adapterView.getAdapter().getItem(position);
        this.popup.editText.setText(str);
        Selection.setSelection(this.popup.editText.getText(), str.length());
        this.popup.dismiss();
    }
}
