/*
 * A disabled, cursorless EditText that works as a drop-down of card numbers. initDatas splits an
 * "&"-separated string into full numbers (noDatas) and masked labels (maskDatas), and a release at
 * or right of triLeft opens a PopupWindow listing the labels. The popup and its Handler are built
 * on the first such release (initWedget), and later releases reshow the same window. Tapping a row
 * sends message 1 with the row index to the Handler, which shows that label, stores the full
 * number in value_ and dismisses the popup. activity must be set before the first release, because
 * the popup layout is inflated from it.
 */
package com.sp_32001000.cupayment.mwallet.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sp_32001000.cupayment.mwallet.R;
import com.sp_32001000.cupayment.mwallet.tools.CGBUtils;

import java.util.ArrayList;

public class LPComboxView extends EditText{
	private PopupWindow popupWindow = null;
	private OptionsAdapter optionsAdapter = null;
	/**
	 * maskDatas and noDatas are parallel lists: the same index holds a label and its full number.
	 */
	public ArrayList<String> maskDatas = new ArrayList<String>();
	public ArrayList<String> noDatas = new ArrayList<String>();
	private ListView listView = null;
	private Handler handler;
	private boolean initFlag = false;
	
	int FRONT = 1;
	int END = 2;	
	TextPaint paint_;
	public Bitmap triBitmap;
	public Activity activity;
	public Bitmap optionsBG_;
	EditText context_;
	/**
	 * Static, so a selection made in any instance replaces the value for all of them.
	 */
	public static String value_;
	
	public LPComboxView(Context context) {
		super(context);	
		
		this.setSingleLine(true);
		this.setCursorVisible(false);
		this.setEnabled(false);
		context_ = this;
	}
	
	
	boolean textChanged_ = false;
	
	/**
	 * The first change of at most one character since the last multi-character change replaces the
	 * whole text with that character, or with an empty string when count is 0. The nested setText
	 * re-enters here with textChanged_ already set and changes nothing. A setText of a longer
	 * string, such as a masked label, clears the flag again.
	 */
	@Override
	protected void onTextChanged(CharSequence text, int start, int before,int count) {	
		if(count > 1){
			textChanged_ = false;
		}else{
			if(textChanged_){
				
			}else{
				textChanged_ = true;
				
				if(count == 1){
					text = text.subSequence(start, start+1);
				}else{
					text = "";
				}
				
				this.setText(text.toString());	
			
			}
			
		}
		
		// Moves the caret to the end of the possibly shortened text.
		if(!TextUtils.isEmpty(text))
			this.setSelection(text.length()); 
		
		super.onTextChanged(text, start, before, count);
	}


	/**
	 * triLeft keeps its initial 0 within this class, so every release at x ≥ 0 takes the popup
	 * branch.
	 */
	float triLeft = 0;
	
	@Override
	protected void onFocusChanged(boolean focused, int direction,	Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);		
	}

	@Override
	protected void onDraw(Canvas canvas) { 
		super.onDraw(canvas);

	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		switch(me.getAction()){
		case MotionEvent.ACTION_UP:
			
			boolean clickRight = me.getX() >= triLeft;
			
			this.requestFocus();
			this.invalidate();
			
			if(clickRight){
				if(initFlag) 
					this.popupWindwShowing();
				else 
					this.initWedget();
			}else{
				super.onTouchEvent(me);
			}		
			break;	
		default:
			super.onTouchEvent(me);	
			break;
		}
		// Touches are always reported as consumed, so parent views never receive them.
		return true;
	}

	/**
	 * Keeps a row's TextView in the row's tag, so a recycled row skips findViewById; imageView is
	 * not filled here.
	 */
	class ViewHolder{
		TextView textView;
		ImageView imageView;
	}
	
	public class OptionsAdapter extends BaseAdapter{
		private ArrayList<String> list = new ArrayList<String>();
		private Activity activity = null;
		private Handler handler;
			
		public OptionsAdapter(Activity activity, Handler handler,ArrayList<String> list){
			super();
			this.activity = activity;
			this.handler = handler;
			this.list = list;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {	
			ViewHolder holder = null;			
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.sp_32001000_option_item, null);				
				holder.textView = (TextView)convertView.findViewById(R.id.item_text);					
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}	
			
			holder.textView.setText(list.get(position));
			
			// The listener is set again on every bind, so a recycled row reports its current
			// position and not the one it was created for.
			holder.textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					Bundle data = new Bundle();	
					
					data.putInt("selIndex", position);						
					msg.setData(data);
					msg.what = 1;
					handler.sendMessage(msg);
				}
			});
			return convertView;
		}		
	}
	
	private void initWedget(){
		initFlag = true;		
		// The Handler is created before initPopuWindow because the adapter keeps the handler
		// reference it receives at construction.
		this.handler = new Handler(){
			public void handleMessage(Message msg) {
				Bundle data = msg.getData();
				switch(msg.what){
				case 1:
					int selIndex = data.getInt("selIndex");
					// selIndex indexes both parallel lists. Setting a label longer than one
					// character clears textChanged_.
					context_.setText(maskDatas.get(selIndex));
					value_ = noDatas.get(selIndex);
					dismiss();
					context_.postInvalidate();
					break;	
				}		
			}	
		};		
		// The popup is 300×200 scaled units and is shown centred at the bottom of the window that
		// holds this view.
		this.initPopuWindow(CGBUtils.getSystemScaledValue(300), CGBUtils.getSystemScaledValue(200));
		this.popupWindwShowing();
	}
	
	private void initPopuWindow(int w,int h){
		View view = activity.getLayoutInflater().inflate(R.layout.sp_32001000_options,null);		
		listView = (ListView)view.findViewById(R.id.list);	
		// The adapter reads maskDatas itself, so a later initDatas refills the same list object
		// the popup shows.
		optionsAdapter = new OptionsAdapter(activity,handler, maskDatas);
		listView.setAdapter(optionsAdapter);		
		popupWindow = new PopupWindow(view, w, h,true);		
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.sp_32001000_selectb));
	}
	
	public void popupWindwShowing(){
		popupWindow.showAtLocation(context_,Gravity.CENTER|Gravity.BOTTOM, 0, 0);		
	}
	
	public void dismiss(){
		popupWindow.dismiss();
	}
	
	
	/**
	 * Example: "1111222233334444&5555666677778888" gives two numbers, and the loop walks from last
	 * to first, so index 0 holds "5555****8888" and its full number, which become the shown text
	 * and value_. Empty segments, such as the one between the two "&" in "a&&b", are skipped.
	 */
	public void initDatas(String bankInfoLists){
		this.maskDatas.clear();
		this.noDatas.clear();
		
		if(!TextUtils.isEmpty(bankInfoLists)){		
			String[] optionValues = bankInfoLists.split("&");	
			for(int i=optionValues.length;i>0;i--){
				if(optionValues[i-1].equals(""))	continue;
				String mask = optionValues[i-1].substring(0, 4) + "****" + optionValues[i-1].substring(optionValues[i-1].length()-4, optionValues[i-1].length());
				maskDatas.add(mask);
				noDatas.add(optionValues[i-1]);
			}
		}
		
		
		// If no number was parsed, get(0) throws and the catch logs a marker line, leaving the
		// shown text and value_ unchanged.
		try{		
			CGBUtils.printOutToConsole("maskDatas.get(0):"+maskDatas.get(0));
			context_.setText(maskDatas.get(0));	
			value_ = noDatas.get(0);
		}catch(Exception e){
			CGBUtils.printOutToConsole("@@@@@@@@@@@@@@@@@@@@@@@@");			
		}
	}	
}
