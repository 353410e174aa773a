/*
 * Grid that measures all its rows at full height and lets a long-pressed item be dragged to
 * another slot. A long press copies the item into a floating window image and asks the adapter to
 * hide the original. dispatchTouchEvent then moves that image with the finger and asks the adapter
 * to swap items as the finger crosses cells. Release or cancel removes the image and restores the
 * hidden item, and a quick release is reported as a tap through GridItemClickListener. The adapter
 * must be a MenuGridAdapter, since each drag step casts to it.
 */
package com.unicom.wopay.wallet.view.diy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.unicom.wopay.wallet.model.adapter.MenuGridAdapter;

public class DragableGridView extends GridView implements AdapterView.OnItemLongClickListener {
	/**
	 * Scale applied to the dragged snapshot: a 100 by 80 pixel item floats as 120 by 96.
	 */
	private static final float AMP_FACTOR = 1.2f;

	/***** 拖拽 *****/
	private final static int DRAG_IMG_NOT_SHOW = 0;
	/**
	 * The floating image's tag holds one of these two values to record whether it is attached to
	 * the window manager, so it is never added or removed twice.
	 */
	private final static int DRAG_IMG_SHOW = 1;

	/**
	 * Grid index of the item under the drag; it starts at the long-pressed item and follows each
	 * swap.
	 */
	private int mPreDragPosition = -1;
	private long mDownTime;
	private int mUpX;
	private int mUpY;
	private long mUpTime;
	/**
	 * Screen coordinates of the last press, used to centre the floating image when the long press
	 * fires.
	 */
	private int mPreDragDownX;
	private int mPreDragDownY;
	private ImageView mDragImageView;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mDragImageViewParams;
	private boolean isViewOnDrag;

	private GridItemClickListener onItemClickListener;

	public DragableGridView(Context context) {
		super(context);
		initView();
	}

	public DragableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public DragableGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * 为了让gridview全部展开，去除滚动条
	 *
	 * @param widthMeasureSpec
	 * @param heightMeasureSpec
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST height of Integer.MAX_VALUE >> 2 lets the grid measure every row, so it grows
		// to show all items instead of scrolling; the shift keeps the size within the bits a
		// MeasureSpec can hold.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}


	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		mPreDragPosition = position;

		// The cache is rebuilt and then copied, so the floating bitmap matches the item as drawn
		// now and does not depend on the cache later.
		view.destroyDrawingCache();
		view.setDrawingCacheEnabled(true);
		Bitmap dragBitmap = Bitmap.createBitmap(view.getDrawingCache());

		mDragImageViewParams.gravity = Gravity.TOP | Gravity.LEFT;
		mDragImageViewParams.width = (int) ((float) dragBitmap.getWidth() * AMP_FACTOR);
		mDragImageViewParams.height = (int) ((float) dragBitmap.getHeight() * AMP_FACTOR);
		// Centres the enlarged image on the press point: a press at x 300 with a 120 pixel wide
		// image puts the window at x 240.
		mDragImageViewParams.x = mPreDragDownX - mDragImageViewParams.width/2;
		mDragImageViewParams.y = mPreDragDownY - mDragImageViewParams.height/2;
		// Not touchable and not focusable, so the floating window never takes the touch stream the
		// grid is tracking.
		mDragImageViewParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		mDragImageViewParams.format = PixelFormat.TRANSLUCENT;
		mDragImageViewParams.windowAnimations = 0;

		// An image still attached from an earlier drag is removed first, so addView is never
		// called on a view that is already in the window.
		int currentStatus = (Integer) mDragImageView.getTag();
		if(currentStatus == DRAG_IMG_SHOW){
			mWindowManager.removeView(mDragImageView);
			mDragImageView.setTag(DRAG_IMG_NOT_SHOW);
		}

		mDragImageView.setImageBitmap(dragBitmap);
		mWindowManager.addView(mDragImageView, mDragImageViewParams);
		((MenuGridAdapter)(getAdapter())).hideView(mPreDragPosition);

		mDragImageView.setTag(DRAG_IMG_SHOW);
		isViewOnDrag = true;
		// Stops ancestors such as a scrolling parent from taking over move events while the drag
		// is active.
		getParent().requestDisallowInterceptTouchEvent(true);

		// Returning true consumes the long press so no item click follows it.
		return true;
	}

	public void initView() {

		setOnItemLongClickListener(this);

		// One ImageView is reused for every drag, and its tag starts as not shown.
		mDragImageView = new ImageView(getContext());
		mDragImageView.setTag(DRAG_IMG_NOT_SHOW);
		mDragImageViewParams = new WindowManager.LayoutParams();
		mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * 事件分发机制 分发input_event事件
	 * 0:action_down
	 * 1：action_up
	 * 2:action_move
	 * 3:action_cancel
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Raw coordinates are screen-based, matching the window the floating image is
				// placed in.
				mPreDragDownX = (int) ev.getRawX();
				mPreDragDownY = (int) ev.getRawY();
				mDownTime = System.currentTimeMillis();
				break;
			case MotionEvent.ACTION_UP:
				mUpTime = System.currentTimeMillis();
				// Local coordinates are kept for the hit test in getLastIndex.
				mUpX = (int)ev.getX();
				mUpY = (int)ev.getY();
			// ACTION_UP falls through into this branch, so release and cancel end a drag the same
			// way.
			case MotionEvent.ACTION_CANCEL:
				((MenuGridAdapter)(getAdapter())).showHideView();
				int currentStatus = (Integer)mDragImageView.getTag();
				if(currentStatus == DRAG_IMG_SHOW){
					mWindowManager.removeView(mDragImageView);
					mDragImageView.setTag(DRAG_IMG_NOT_SHOW);
				}

				getParent().requestDisallowInterceptTouchEvent(false);

				isViewOnDrag = false;

				/**
				 * 在up时判断是否按住了一段时间（大于200毫秒）
				 * 没有的话，就当做是Item的点击事件，执行onItemClick回调
				 */
				if(ev.getAction() == MotionEvent.ACTION_UP && mUpTime - mDownTime <200) {
					onClick(DragableGridView.this);
				}
				break;

			case MotionEvent.ACTION_MOVE:
				if(isViewOnDrag){
					mDragImageView.setTag(DRAG_IMG_SHOW);

					// The window follows the finger in screen coordinates, centred on it.
					mDragImageViewParams.x = (int) (ev.getRawX() - mDragImageView.getWidth() / 2);
					mDragImageViewParams.y = (int) (ev.getRawY() - mDragImageView.getHeight() / 2);
					mWindowManager.updateViewLayout(mDragImageView, mDragImageViewParams);

					// The hit test uses local coordinates, and -1 means the finger is over no
					// item.
					int currDraggedPosition = pointToPosition((int)ev.getX(), (int)ev.getY());

					if(currDraggedPosition !=  -1 && currDraggedPosition != mPreDragPosition){
						((MenuGridAdapter)(getAdapter())).swapView(getChildAt(currDraggedPosition), mPreDragPosition, currDraggedPosition);
						// Updating the tracked index after each swap makes the next swap start
						// from where the dragged item now sits.
						mPreDragPosition = currDraggedPosition;
					}
				}
				break;

			default:
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	public void onClick(View view) {
		if (onItemClickListener != null) {
			if (getLastIndex() != -1) {
				// Reports the item under the release point; the last argument is the index divided
				// by 4, so item 9 gives 2.
				onItemClickListener.onItemClick(null, getChildAt(getLastIndex()), getLastIndex(), getLastIndex() / 4);//指定位置Item点击回调
			}
		}
	}

	public void setOnGridItemClickListener(GridItemClickListener l) {
		onItemClickListener = l;
	}

	/**
	 * Returns -1 when the release point lies between or outside items.
	 */
	public int getLastIndex() {
		//手指松开的位置，获取对应的Item
		return DragableGridView.this.pointToPosition(mUpX, mUpY);
	}

	//重写回调
	public interface GridItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int posInPage, long id);
	}
}
