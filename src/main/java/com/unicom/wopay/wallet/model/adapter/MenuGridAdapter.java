/*
 * Drives a four-column menu grid from one shared MenuInfo list. An adapter with isTrans false
 * shows the first twelve items, and one with isTrans true shows the items from index 12 on.
 * getView maps each cell to its mData index, fills in the icon, hot badge and label, and blanks
 * the cell whose index equals mHidePosition. A drag calls hideView while dragging, swapView for
 * each move and showHideView on drop. swapView reorders mData, animates the moved cell and saves
 * the whole list as JSON to a properties file.
 */
package com.unicom.wopay.wallet.model.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.unicom.wopay.R;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.Tools;
import com.unicom.wopay.wallet.model.bean.MenuInfo;

import java.util.ArrayList;
import java.util.Properties;

public class MenuGridAdapter extends BaseAdapter {

    private Context mContext = null;
    private ArrayList<MenuInfo> mData = null;
    private LayoutInflater mInflater = null;
    //拖动时被隐藏的位置
    private int mHidePosition = -1;
    private MySharedPreferences mPres = null;
    private AQuery aq;
    /**
     * When true, the adapter shows the tail of mData from index 12, so every position and item id
     * is shifted by 12.
     */
    private boolean isTrans = false;

    public static class ViewHolder {
        public ImageView mImageView = null;
        public TextView mTextView = null;
        public ImageView mHotIv = null;
    }

    public MenuGridAdapter(Context context, ArrayList<MenuInfo> data) {
        init(context, data);
    }

    public MenuGridAdapter(Context context, ArrayList<MenuInfo> data, boolean isTrans) {
        init(context, data);
        this.isTrans = isTrans;
    }

    public void setData(ArrayList<MenuInfo> data){
        this.mData = data;
    }

    public void setIsTrans(boolean isTrans){
        this.isTrans = isTrans;
    }

    /**
     * Both constructors come through here. mData keeps the caller's list by reference, so swapView
     * and removeView change that list directly.
     */
    private void init(Context context, ArrayList<MenuInfo> data){
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mData = data;
        mPres = new MySharedPreferences(context);
        aq = new AQuery(context);
    }

    @Override
    public int getCount() {
        // Caps the main grid at 12 cells and gives the trans grid the rest. For example, 15 items
        // give 12 cells in the main grid and 3 in the trans grid, and a main grid with 11 or fewer
        // items shows them all.
        return  !isTrans && mData.size()>11 ? 12 : isTrans ? mData.size() - 12 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        position = isTrans ? position + 12 : position;
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return isTrans ? position + 12 : position;
    }

    @SuppressLint("ResourceAsColor")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // From here on, position is an mData index in the same index space as mHidePosition.
        position = isTrans ? position + 12 : position;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.wopay_money_main_griditem,null);
            holder = new ViewHolder();
            holder.mImageView = (ImageView) convertView.findViewById(R.id.wopay_money_main_griditem_iv);
            holder.mTextView = (TextView) convertView.findViewById(R.id.wopay_money_main_griditem_tv);
            holder.mHotIv = (ImageView) convertView.findViewById(R.id.wopay_money_hotIv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if("".equals(mData.get(position).getName()) ||  mData.get(position).getName() == null){
            holder.mImageView.setImageBitmap(null);
            holder.mTextView.setText("");
        }else{
           String url = mData.get(position).getBitmapUrl();
            if (mHidePosition != position) {
                if ("1".equalsIgnoreCase(mData.get(position).getIsHot())) {
                    holder.mHotIv.setVisibility(View.VISIBLE);
                } else {
                    holder.mHotIv.setVisibility(View.GONE);
                    holder.mTextView.setTextColor(mContext.getResources().getColor(R.color.wopay_finance_gray));
                }

                // A remote icon URL wins; otherwise the item's local drawable resource id is
                // shown.
                if(!"".equals(url) && url != null){
                    aqLoad(holder.mImageView, url);
                }else{
                    holder.mImageView.setImageDrawable(mContext.getResources().getDrawable(mData.get(position).getLocalImg()));
                }

                if (!TextUtils.isEmpty(mData.get(position).getTextColor())) {
                    // textColor is stored without the leading '#', e.g. "FF0000". Color.parseColor
                    // throws IllegalArgumentException on a malformed value.
                    holder.mTextView.setTextColor(Color.parseColor("#" + mData.get(position).getTextColor()));
                }

                if (!TextUtils.isEmpty(mData.get(position).getTextSzie())) {
                    // textSzie must parse as an integer or a NumberFormatException is thrown. The
                    // number is applied as the horizontal text scale.
                    holder.mTextView.setTextScaleX(Integer.parseInt(mData.get(position).getTextSzie()));
                }

                holder.mTextView.setText(mData.get(position).getName());
            }else{
                holder.mImageView.setImageBitmap(null);
                holder.mTextView.setText("");
            }
        }
        return convertView;
    }
    
    public void aqLoad(ImageView iv , String url){
    	aq.id(iv).image(url, true, false, 0, -1, null, -2, 1.0f);
    }

    //隐藏拖动项
    public void hideView(int pos) {
        // pos is a cell index; mHidePosition holds the mData index, the space used in getView.
        mHidePosition = isTrans ? pos + 12 : pos;
        notifyDataSetChanged();
    }

    //显示拖动项
    public void showHideView() {
        mHidePosition = -1;
        notifyDataSetChanged();
    }

    public void removeView(int pos) {
        // Removes by raw mData index; unlike hideView and swapView, no trans offset is added.
        mData.remove(pos);
        notifyDataSetChanged();
    }

    public void swapView(View v, int draggedPos, int destPos) {
        // The positions are cell indexes; in trans mode the cells start at mData index 12.
        int offset = isTrans ? 12 : 0;
        if (draggedPos < destPos) {
            // Moves rather than swaps: the dragged item is inserted at the destination and its old
            // entry removed. Moving down from 1 to 3 inserts at 4 first, so removing index 1
            // leaves the item at 3. Moving up from 3 to 1 inserts at 1, which shifts the old entry
            // to 4, hence the +1 on removal.
            mData.add(destPos + offset + 1, mData.get(draggedPos + offset));
            mData.remove(draggedPos + offset);
        } else if (draggedPos > destPos) {
            mData.add(destPos + offset, mData.get(draggedPos + offset));
            mData.remove(draggedPos + offset + 1);
        }
        // The moved item's new slot stays blank until showHideView clears mHidePosition.
        mHidePosition = destPos + offset;
        // The points are computed from cell indexes, so the animation ignores the trans offset.
        translateChild(v, getPointforPos(v, draggedPos), getPointforPos(v, destPos));
        // The whole reordered list is saved on every move, together with the current menu version,
        // under the keys menuVer and mebuPath.
        String menuPath = new Gson().toJson(mData);
        Properties prop = new Properties();
        prop.put("menuVer", mPres.getMenuVer());
        prop.put("mebuPath", menuPath);

		Tools.saveConfig(mContext, "walletData_nfc.properties", prop);
		
		notifyDataSetChanged();
    }

    protected final void translateChild(View v, Point prev, Point now){
        // Starts at the offset between the old and new cell centres and ends at zero, so the view
        // slides from prev to now. Type 0 is Animation.ABSOLUTE, so the offsets are in pixels.
        TranslateAnimation translate=new TranslateAnimation(0,- now.x + prev.x,0,0,0,- now.y + prev.y,0,0);
        translate.setInterpolator(new AccelerateInterpolator(4.0f));
        translate.setDuration(350);
        translate.setFillEnabled(false);
        translate.setFillAfter(false);
        v.clearAnimation();
        v.startAnimation(translate);
    }

    private Point getPointforPos(View v, int pos){
        final int childWidth = v.getWidth();/*****得到每个item的高宽*****/
        final int childHeight = v.getHeight();
        // Assumes four columns and that every cell is the size of v, and returns the centre of
        // cell pos. For example, pos 5 with 100x80 cells gives column 1, row 1 and the point (150,
        // 120).
        final int xInt = pos % 4;
        final int yInt = pos / 4;
        final int x = (int) (((double) xInt) * ((double) childWidth)
                + 0.5 * ((double) childWidth));
        final int y = (int) (((double) yInt) * ((double) childHeight)
                + 0.5 * ((double) childHeight));
        final Point point = new Point(x, y);
        return point;
    }
}
