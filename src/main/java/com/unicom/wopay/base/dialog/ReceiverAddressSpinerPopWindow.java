/*
 * Shows receiver address entries in a dropdown popup and reports the tapped row's position to an
 * IReceiverAddress listener. The caller fills the rows with refreshData and registers a listener
 * with setItemListener. It then passes the reported position to getData to read the chosen
 * PurchaseReceiverAddressBean from the adapter. Because only a position is passed, the lookup of
 * the bean stays with the caller.
 */
package com.unicom.wopay.base.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.unicom.wopay.R;
import com.unicom.wopay.base.interfaces.IReceiverAddress;
import com.unicom.wopay.purchase.adapter.PurchaseReceiverAddressAdapter;
import com.unicom.wopay.purchase.bean.PurchaseReceiverAddressBean;

import java.util.ArrayList;

/**
 * 收件人信息列表选择
 * 
 */
public class ReceiverAddressSpinerPopWindow extends PopupWindow {
	private Context mContext;
	private ListView mListView;
	private PurchaseReceiverAddressAdapter mAdapter;
	/**
	 * This may stay null, and then a tap only closes the popup.
	 */
	private IReceiverAddress mItemSelectListener;

	public ReceiverAddressSpinerPopWindow(Context context) {
		super(context);

		mContext = context;
		init();
	}

	private void init() {

		View view = LayoutInflater.from(mContext).inflate(R.layout.wopay_purchase_receiver_address, null);
		setContentView(view);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		// The transparent background lets the layout draw its own look while the focusable popup
		// can still close on outside touches.
		this.setBackgroundDrawable(dw);
		mListView = (ListView) view.findViewById(R.id.listView);

		mAdapter = new PurchaseReceiverAddressAdapter(mContext);
		// The adapter starts with an empty list so the ListView has data to render before
		// refreshData runs.
		mAdapter.setData(new ArrayList<PurchaseReceiverAddressBean>());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, final int position, long arg3) {
				// Dismissing first means the listener runs with the popup already closed.
				dismiss();
				if(mItemSelectListener != null){
					mItemSelectListener.onItemClick(position);
				}
				
			}
		});
	}

	/**
	 * 选择item 
	 * @param listener
	 */
	public void setItemListener(IReceiverAddress listener) {
		mItemSelectListener = listener;
	}

	/**
	 * 刷新地址信息列表
	 * 
	 * @param datas
	 */
	public void refreshData(ArrayList<PurchaseReceiverAddressBean> datas) {
		mAdapter.setData(datas);
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * The position is the one passed to the listener, and it indexes the list most recently given
	 * to refreshData.
	 */
	public PurchaseReceiverAddressBean getData(int position){
		return mAdapter.getItem(position);
	}

}
