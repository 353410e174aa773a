/*
 * Shows a full-screen popup menu of eight check boxes, each tied to a fixed index from 0 to 7. One
 * shared click listener maps the clicked box to its index, dismisses the popup, moves the single
 * check mark there through selectMenuItem, and then reports the index to the optional
 * IBillMenuSelect listener. The index passed to the constructor is checked the same way at
 * creation, so the caller's current choice starts out marked.
 */
package com.unicom.wopay.base.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import com.unicom.wopay.R;
import com.unicom.wopay.base.interfaces.IBillMenuSelect;

public class BillMenuSpinerPopWindow extends PopupWindow {
    /**
     * Index mapping: account 0, withdraw 1, recharge 2, transfer 3, distr 4, cash 5, fun 6, credit
     * 7. The field order differs, and the listener and selectMenuItem must keep this same mapping.
     */
    private CheckBox accountMenuItem;
    private CheckBox withdrawMenuItem;
    private CheckBox rechargeMenuItem;
    private CheckBox transferMenuItem;
    private CheckBox funMenuItem;

    private CheckBox distrMenuItem;
    private CheckBox creditMenuItem;
    private CheckBox cashMenuItem;

    private Context mContext;
    /**
     * Null until setItemListener is called; clicks then only move the check mark.
     */
    private IBillMenuSelect mItemSelectListener;


    public BillMenuSpinerPopWindow(Context context, int index) {
        super(context);
        mContext = context;
        init(index);
    }

    /**
     * Dismisses first, then checks the clicked box and notifies. An id not matched below leaves
     * position at 0, so the account box is checked and 0 is reported.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            int position = 0;
            if (v.getId() == R.id.accountMenuItem) {
                position = 0;
            } else if (v.getId() == R.id.withdrawMenuItem) {
                position = 1;
            } else if (v.getId() == R.id.rechargeMenuItem) {
                position = 2;
            } else if (v.getId() == R.id.transferMenuItem) {
                position = 3;
            } else if (v.getId() == R.id.distrMenuItem) {
                position = 4;
            } else if (v.getId() == R.id.cashMenuItem) {
                position = 5;
            } else if (v.getId() == R.id.funMenuItem) {
                position = 6;
            } else if (v.getId() == R.id.creditMenuItem) {
                position = 7;
            }
            selectMenuItem(position);
            if (mItemSelectListener != null) {
                mItemSelectListener.onItemClick(position);
            }
        }
    };


    private void init(int index) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.wopay_money_bill_menu, null);
        setContentView(view);
        setWidth(WindowManager.LayoutParams.FILL_PARENT);
        setHeight(WindowManager.LayoutParams.FILL_PARENT);
        // Being focusable lets the popup take key input such as the back key while it is showing.
        setFocusable(true);
        setOutsideTouchable(true);
        // A fully transparent background; on older platform versions a PopupWindow needs a
        // background drawable before outside touches or back will dismiss it.
        ColorDrawable dw = new ColorDrawable(0x00);
        setBackgroundDrawable(dw);

        accountMenuItem = (CheckBox) view.findViewById(R.id.accountMenuItem);
        withdrawMenuItem = (CheckBox) view.findViewById(R.id.withdrawMenuItem);
        rechargeMenuItem = (CheckBox) view.findViewById(R.id.rechargeMenuItem);
        transferMenuItem = (CheckBox) view.findViewById(R.id.transferMenuItem);
        funMenuItem = (CheckBox) view.findViewById(R.id.funMenuItem);
        distrMenuItem = (CheckBox) view.findViewById(R.id.distrMenuItem);
        creditMenuItem = (CheckBox) view.findViewById(R.id.creditMenuItem);
        cashMenuItem = (CheckBox) view.findViewById(R.id.cashMenuItem);

        funMenuItem.setOnClickListener(listener);
        withdrawMenuItem.setOnClickListener(listener);
        rechargeMenuItem.setOnClickListener(listener);
        transferMenuItem.setOnClickListener(listener);
        distrMenuItem.setOnClickListener(listener);

        accountMenuItem.setOnClickListener(listener);
        creditMenuItem.setOnClickListener(listener);
        cashMenuItem.setOnClickListener(listener);

        // Marks the initial choice; every box must be looked up before this because the method
        // touches all eight.
        selectMenuItem(index);
    }

    /**
     * Unchecks all eight boxes, then checks only the one for index; any index outside 0 to 7
     * leaves all of them unchecked. For example, 5 checks only the cash box.
     */
    public void selectMenuItem(int index) {
        accountMenuItem.setChecked(false);
        withdrawMenuItem.setChecked(false);
        rechargeMenuItem.setChecked(false);
        transferMenuItem.setChecked(false);
        distrMenuItem.setChecked(false);
        cashMenuItem.setChecked(false);
        funMenuItem.setChecked(false);
        creditMenuItem.setChecked(false);

        if (index == 0) {
            accountMenuItem.setChecked(true);
        } else if (index == 1) {
            withdrawMenuItem.setChecked(true);
        } else if (index == 2) {
            rechargeMenuItem.setChecked(true);
        } else if (index == 3) {
            transferMenuItem.setChecked(true);
        } else if (index == 4) {
            distrMenuItem.setChecked(true);
        } else if (index == 5) {
            cashMenuItem.setChecked(true);
        } else if (index == 6) {
            funMenuItem.setChecked(true);
        } else if (index == 7) {
            creditMenuItem.setChecked(true);
        }
    }

    public void setItemListener(IBillMenuSelect listener) {
        mItemSelectListener = listener;
    }
}
