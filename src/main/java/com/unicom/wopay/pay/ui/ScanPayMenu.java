/*
 * A full-screen popup menu with two items. Tapping an item records its index (1 for shop, 2 for
 * record), reports it to the registered listener if one is set, and then closes the popup.
 */
package com.unicom.wopay.pay.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.unicom.wopay.R;

public class ScanPayMenu extends PopupWindow{
    private Context mContext;
    TextView record, shop;
    private IMenuSelected mItemSelectListener = null;
    /**
     * Last selected item; it stays -1 until an item is tapped.
     */
    int index = -1;
    public ScanPayMenu(Context context){
        super();
        mContext = context;
        init();
    }
    private void init(){
        View v = LayoutInflater.from(mContext).inflate(R.layout.wopay_scan_pay_menu, null);
        setContentView(v);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A transparent background keeps the screen underneath visible through the full-screen
        // popup.
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        setBackgroundDrawable(dw);
        shop = (TextView) v.findViewById(R.id.shopMenuItem);
        shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index = 1;
                // With no listener registered, a tap just closes the menu.
                if (mItemSelectListener != null){
                    mItemSelectListener.onMenuSelected(index);
                }
                dismiss();
            }
        });
        record = (TextView) v.findViewById(R.id.recordMenuItem);
        record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index = 2;
                if (mItemSelectListener != null){
                    mItemSelectListener.onMenuSelected(index);
                }
                dismiss();
            }
        });
    }

    /**PopMenu菜单项目点击接口(外部调用)*/
    public void setOnMenuSelected(IMenuSelected ims){
        this.mItemSelectListener = ims;
    }

    /**PopMenu菜单项目点击接口*/
    public interface IMenuSelected
    {
        void onMenuSelected(int index);
    }
}
