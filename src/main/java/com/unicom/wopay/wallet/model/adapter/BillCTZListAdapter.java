/*
 * Feeds an Android list with bill entries held as CX12Bean objects, one collapsible row per entry.
 * The caller hands over the list with setData and sets a single expansion key through setIsOpen.
 * getView then inflates or reuses a row view and caches its child views in a ViewHolder. It fills
 * the summary line, then up to nine label/value pairs in a detail panel, chosen by the code string
 * from get_201113(). A row shows that panel only when get_201101() joined with get_201111() equals
 * the stored key, so changing the key and redrawing the list moves the expansion.
 */
package com.unicom.wopay.wallet.model.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.utils.DateTool;
import com.unicom.wopay.utils.Tools;
import com.unicom.wopay.wallet.model.bean.CX12Bean;

import java.util.ArrayList;
import java.util.Date;

/**
 * 账单展示项
 *
 */
public class BillCTZListAdapter extends BaseAdapter {

	private static final String TAG = BillCTZListAdapter.class.getSimpleName();

	private Context ctx;
    /**
     * Created once from the constructor's context and reused by getView to inflate every new row.
     */
    private LayoutInflater inflater;
    
    /**
     * Held by reference, not copied: remove and the caller's own list change the same object. A
     * null value means an empty adapter until setData is called.
     */
    private ArrayList<CX12Bean> list;
    /**
     * Expansion key that getView compares against get_201101() + get_201111() of each item; every
     * row whose joined values equal it is drawn expanded.
     */
    private String isOpen = "";

	public BillCTZListAdapter(Context ctx) {
		this.ctx = ctx;
		inflater = LayoutInflater.from(ctx);
	}

	/**
	 * Replaces the backing list without notifying the ListView; the caller must call
	 * notifyDataSetChanged afterwards for the change to be drawn.
	 */
	public void setData(ArrayList<CX12Bean> list) {
		this.list = list;
	}
	
	/**
	 * Builds the key by plain concatenation, time first and then mobile, so a row matches only if
	 * the caller passes the values getView joins, in that same order (get_201101() then
	 * get_201111()). Nothing is redrawn here.
	 */
	public void setIsOpen(String time,String mobile) {
		this.isOpen = time + mobile;
	}
	
	public String getIsOpen() {
		return isOpen;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView can be attached before setData is called.
		return list == null ? 0 : list.size();
	}

	@Override
	public CX12Bean getItem(int position) {
		// Assumes setData gave a non-null list and that position is in range; otherwise the list
		// call throws.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so ids shift after remove and do not stay stable across data
		// changes.
		return position;
	}
	
	/**
	 * Removes from the shared list; position must be valid for the current list, and the caller
	 * still has to call notifyDataSetChanged.
	 */
	public void remove(int position){
		list.remove(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Holder reuse: a new row is inflated and its children are looked up once, then the holder
        // rides on the view's tag, so recycled rows skip findViewById.
        if (convertView == null) {
        	// Inflated with a null parent, so the layout parameters on the layout's root are not
        	// applied against the ListView.
        	convertView = inflater.inflate(R.layout.wopay_money_bill_listview_account_item, null);
        	holder = new ViewHolder();
        	
        	holder.resultTV     = (TextView)convertView.findViewById(R.id.resultTV);
        	holder.typeTV       = (TextView)convertView.findViewById(R.id.typeTV);
        	holder.moneyTV      = (TextView)convertView.findViewById(R.id.moneyTV);
        	holder.dateTV       = (TextView)convertView.findViewById(R.id.dateTV);
        	holder.arrowIMG     = (ImageView)convertView.findViewById(R.id.arrowIMG);
            holder.bodyLay         = (LinearLayout)convertView.findViewById(R.id.bodyLay);
            holder.param1T         = (TextView)convertView.findViewById(R.id.param1T);
            holder.param1C         = (TextView)convertView.findViewById(R.id.param1C);
            holder.param2T         = (TextView)convertView.findViewById(R.id.param2T);
            holder.param2C         = (TextView)convertView.findViewById(R.id.param2C);
            holder.param3T         = (TextView)convertView.findViewById(R.id.param3T);
            holder.param3C         = (TextView)convertView.findViewById(R.id.param3C);
            holder.param4T         = (TextView)convertView.findViewById(R.id.param4T);
            holder.param4C         = (TextView)convertView.findViewById(R.id.param4C);
            holder.param5T         = (TextView)convertView.findViewById(R.id.param5T);
            holder.param5C         = (TextView)convertView.findViewById(R.id.param5C);
            holder.param6T         = (TextView)convertView.findViewById(R.id.param6T);
            holder.param6C         = (TextView)convertView.findViewById(R.id.param6C);
            holder.param7T         = (TextView)convertView.findViewById(R.id.param7T);
            holder.param7C         = (TextView)convertView.findViewById(R.id.param7C);
            holder.param8T         = (TextView)convertView.findViewById(R.id.param8T);
            holder.param8C         = (TextView)convertView.findViewById(R.id.param8C);
            holder.param9T         = (TextView)convertView.findViewById(R.id.param9T);
            holder.param9C         = (TextView)convertView.findViewById(R.id.param9C);

        	convertView.setTag(holder);
        }
        else {
            // A recycled row keeps every text and visibility from the item it last showed, which
            // is why the reset block below clears them before filling.
            holder = (ViewHolder) convertView.getTag();
        }
        final CX12Bean pi = getItem(position);
        // Parsed once with a seconds-precision pattern and used twice: the summary shows only the
        // day (yyyy-MM-dd), and the detail panel shows minutes (yyyy-MM-dd HH:mm).
        Date dateTime       = DateTool.strToDate("yyyy-MM-dd HH:mm:ss", pi.get_201103());
        // Sign rule: a get_201110() of "1" gives "+", "2" gives "-", and any other value keeps
        // this default "+". The sign later also picks the amount colour.
        String symbol   = "+";//操作标识为 “+-”
        
        if(pi.get_201110().equals("1")){
        symbol   = "+";//操作标识为 “+-”
        }else if(pi.get_201110().equals("2")){
        symbol   = "-";//操作标识为 “+-”
        }
        String cz="";
        // Masks get_201115() down to its last four characters when it is longer than four: a
        // 16-character value ending in 2233 becomes ****2233. A value of four or fewer characters
        // is shown unchanged.
        if ( pi.get_201115().length() > 4) {
	    	cz = "****" + pi.get_201115().substring(pi.get_201115().length()-4);
	    }else{
	    	cz = pi.get_201115();
	    }
        
        
     // 明细显示
        {
        	// Summary line, filled for every item before the code branches. The 02A-02C, 03A and
        	// 03B branches later overwrite typeTV, so this order must be kept.
        	holder.resultTV.setText(pi.get_201105());
        	holder.typeTV.setText(pi.get_201102());
        	// The amount from get_201104() goes through Tools.getYuanByFen and is shown with the
        	// sign and the 元 suffix. One colour is used for "-" and another for "+".
        	holder.moneyTV.setText(symbol + Tools.getYuanByFen(pi.get_201104()) +"元");
        	if(symbol.equals("-")){
            	holder.moneyTV.setTextColor(Color.parseColor("#228B22"));
        	}else if(symbol.equals("+")){
        		holder.moneyTV.setTextColor(Color.parseColor("#FF8000"));
        	}
        	holder.dateTV.setText(DateTool.dateToStr("yyyy-MM-dd",dateTime));
        }
        
     // 展开详细信息显示
        
        holder.param1T.setText("");
        // Clears rows 1 to 6 and hides rows 7 to 9, so a recycled view never shows the previous
        // item's details. An item whose get_201113() matches no branch below keeps this empty
        // panel.
        holder.param1C.setText("");
        holder.param2T.setText("");
        holder.param2C.setText("");
        holder.param3T.setText("");
        holder.param3C.setText("");
        holder.param4T.setText("");
        holder.param4C.setText("");
        holder.param5T.setText("");
        holder.param5C.setText("");
        holder.param6T.setText("");
        holder.param6C.setText("");
        holder.param7T.setVisibility(View.GONE);
        holder.param7C.setVisibility(View.GONE);
        holder.param8T.setVisibility(View.GONE);
        holder.param8C.setVisibility(View.GONE);
        holder.param9T.setVisibility(View.GONE);
        holder.param9C.setVisibility(View.GONE);
        //充值
        if (pi.get_201113().equals("01A")) {
			// 01A: the type row joins get_201107() and get_201102(). Unlike 01B, 01C and 04A, it
			// puts the status in row 5 and the channel in row 6, with the masked value appended
			// without a space.
			holder.param1T.setText("交易类型:");
			holder.param1C.setText(pi.get_201107()+pi.get_201102());
			holder.param2T.setText("交易流水号:");
			holder.param2C.setText(pi.get_201101());
			holder.param3T.setText("交易时间:");
			holder.param3C.setText(DateTool.dateToStr("yyyy-MM-dd HH:mm",dateTime));
			holder.param4T.setText("充值金额:");
			holder.param4C.setText(Tools.getYuanByFen(pi.get_201104())+"元");
			holder.param5T.setText("交易状态:");
			holder.param5C.setText(pi.get_201105());
			holder.param6T.setText("资金渠道:");
			holder.param6C.setText(pi.get_201112()+cz);
			// The fee row appears only when get_201118() converted to yuan is not the exact string
			// "0.00", so a zero fee leaves row 7 hidden.
			if (!"0.00".equals(Tools.getYuanByFen(pi.get_201118()))) {
				holder.param7T.setText("手续费:");
				holder.param7C.setText(Tools.getYuanByFen(pi.get_201118())+"元");
				holder.param7T.setVisibility(View.VISIBLE);
				holder.param7C.setVisibility(View.VISIBLE);
			} else {
				holder.param7T.setVisibility(View.GONE);
				holder.param7C.setVisibility(View.GONE);
			}
			// Every branch sets rows 7 to 9 visible or gone itself, and 02A-02C turns all three on.
			holder.param8T.setVisibility(View.GONE);
			holder.param8C.setVisibility(View.GONE);
			holder.param9T.setVisibility(View.GONE);
			holder.param9C.setVisibility(View.GONE);

		} else if (pi.get_201113().equals("01B")) {
			// 01B, 01C and 04A fill the same six rows in the same order. Each puts the channel in
			// row 5, with a space before the masked value, and uses the same optional fee row.
			holder.param1T.setText("交易类型:");
			holder.param1C.setText(pi.get_201102());
			holder.param2T.setText("交易流水号:");
			holder.param2C.setText(pi.get_201101());
			holder.param3T.setText("交易时间:");
			holder.param3C.setText(DateTool.dateToStr("yyyy-MM-dd HH:mm",dateTime));
			holder.param4T.setText("交易金额:");
			holder.param4C.setText(Tools.getYuanByFen(pi.get_201104())+"元");
			holder.param5T.setText("资金渠道:");
			holder.param5C.setText(pi.get_201112()+" "+cz);
			holder.param6T.setText("交易状态:");
			holder.param6C.setText(pi.get_201105());
			if (!"0.00".equals(Tools.getYuanByFen(pi.get_201118()))) {
				holder.param7T.setText("手续费:");
				holder.param7C.setText(Tools.getYuanByFen(pi.get_201118())+"元");
				holder.param7T.setVisibility(View.VISIBLE);
				holder.param7C.setVisibility(View.VISIBLE);
			} else {
				holder.param7T.setVisibility(View.GONE);
				holder.param7C.setVisibility(View.GONE);
			}
			holder.param8T.setVisibility(View.GONE);
			holder.param8C.setVisibility(View.GONE);
			holder.param9T.setVisibility(View.GONE);
			holder.param9C.setVisibility(View.GONE);
		} else if (pi.get_201113().equals("01C")) {
			holder.param1T.setText("交易类型:");
			holder.param1C.setText(pi.get_201102());
			holder.param2T.setText("交易流水号:");
			holder.param2C.setText(pi.get_201101());
			holder.param3T.setText("交易时间:");
			holder.param3C.setText(DateTool.dateToStr("yyyy-MM-dd HH:mm",dateTime));
			holder.param4T.setText("交易金额:");
			holder.param4C.setText(Tools.getYuanByFen(pi.get_201104())+"元");
			holder.param5T.setText("资金渠道:");
			holder.param5C.setText(pi.get_201112()+" "+cz);
			holder.param6T.setText("交易状态:");
			holder.param6C.setText(pi.get_201105());
			if (!"0.00".equals(Tools.getYuanByFen(pi.get_201118()))) {
				holder.param7T.setText("手续费:");
				holder.param7C.setText(Tools.getYuanByFen(pi.get_201118())+"元");
				holder.param7T.setVisibility(View.VISIBLE);
				holder.param7C.setVisibility(View.VISIBLE);
			} else {
				holder.param7T.setVisibility(View.GONE);
				holder.param7C.setVisibility(View.GONE);
			}
			holder.param8T.setVisibility(View.GONE);
			holder.param8C.setVisibility(View.GONE);
			holder.param9T.setVisibility(View.GONE);
			holder.param9C.setVisibility(View.GONE);
		}
        
        else if (pi.get_201113().equals("02A")||pi.get_201113().equals("02B")||pi.get_201113().equals("02C")) {
			// 02A, 02B and 02C share one layout, and the summary type is replaced by get_201114().
			// Rows 6 to 9 carry the merchant order number, merchant name, product name and payment
			// method, and all of them are shown.
			holder.typeTV.setText(pi.get_201114());
			holder.param1T.setText("交易类型:");
			holder.param1C.setText(pi.get_201114());
			holder.param2T.setText("交易流水号:");
			holder.param2C.setText(pi.get_201101());
			holder.param3T.setText("交易时间:");
			holder.param3C.setText(DateTool.dateToStr("yyyy-MM-dd HH:mm",dateTime));
			holder.param4T.setText("交易金额:");
			holder.param4C.setText(Tools.getYuanByFen(pi.get_201104())+"元");
			holder.param5T.setText("交易状态:");
			holder.param5C.setText(pi.get_201105());
			holder.param6T.setText("商户订单号:");
			holder.param6C.setText(pi.get_201109());
			String name = pi.get_201108();
			holder.param7T.setText("商户名称:");
			holder.param7C.setText(name);
			String details = pi.get_201107();
			holder.param8T.setText("商品名称:");
			holder.param8C.setText(details);
			holder.param9T.setText("支付方式:");
			holder.param9C.setText(pi.get_201102());
			holder.param7T.setVisibility(View.VISIBLE);
			holder.param7C.setVisibility(View.VISIBLE);
			holder.param8T.setVisibility(View.VISIBLE);
			holder.param8C.setVisibility(View.VISIBLE);
			holder.param9T.setVisibility(View.VISIBLE);
			holder.param9C.setVisibility(View.VISIBLE);
        }
        
      //账户转入    
        else if (pi.get_201113().equals("03B")) {
			// 03B and 03A differ only in the fixed type text. Both show get_201111() as the
			// counterpart phone or email in row 5 and the status in row 6.
			holder.typeTV.setText("账户转入");
			holder.param1T.setText("交易类型:");
			holder.param1C.setText("账户转入");
			holder.param2T.setText("交易流水号:");
			holder.param2C.setText(pi.get_201101());
			holder.param3T.setText("交易时间:");
			holder.param3C.setText(DateTool.dateToStr("yyyy-MM-dd HH:mm",dateTime));
			holder.param4T.setText("交易金额:");
			holder.param4C.setText(Tools.getYuanByFen(pi.get_201104())+"元");
			holder.param5T.setText("对方手机号/邮箱:");
			holder.param5C.setText(pi.get_201111());
			holder.param6T.setText("交易状态:");
			holder.param6C.setText(pi.get_201105());
			
			String realName = pi.get_201119();
			if(realName != null && !"".equals(realName)){
				// Masks only the first character: a value "ABC" becomes "*BC", and a one-character
				// value becomes "*". A null or empty value hides row 7 instead.
				realName = "*" + realName.substring(1,realName.length());
				holder.param7T.setText("对方账户:");
				holder.param7C.setText(realName);
				holder.param7T.setVisibility(View.VISIBLE);
				holder.param7C.setVisibility(View.VISIBLE);
			} else {
				holder.param7T.setVisibility(View.GONE);
				holder.param7C.setVisibility(View.GONE);
			}
			holder.param8T.setVisibility(View.GONE);
			holder.param8C.setVisibility(View.GONE);
			holder.param9T.setVisibility(View.GONE);
			holder.param9C.setVisibility(View.GONE);
        }
        //账户转出
        else if (pi.get_201113().equals("03A")) {
			holder.typeTV.setText("账户转出");
			holder.param1T.setText("交易类型:");
			holder.param1C.setText("账户转出");
			holder.param2T.setText("交易流水号:");
			holder.param2C.setText(pi.get_201101());
			holder.param3T.setText("交易时间:");
			holder.param3C.setText(DateTool.dateToStr("yyyy-MM-dd HH:mm",dateTime));
			holder.param4T.setText("交易金额:");
			holder.param4C.setText(Tools.getYuanByFen(pi.get_201104())+"元");
			holder.param5T.setText("对方手机号/邮箱:");
			holder.param5C.setText(pi.get_201111());
			holder.param6T.setText("交易状态:");
			holder.param6C.setText(pi.get_201105());
			
			String realName = pi.get_201119();
			if(realName != null && !"".equals(realName)){
			realName = "*" + realName.substring(1,realName.length());
			holder.param7T.setText("对方账户:");
			holder.param7C.setText(realName);
			holder.param7T.setVisibility(View.VISIBLE);
			holder.param7C.setVisibility(View.VISIBLE);
			} else {
				holder.param7T.setVisibility(View.GONE);
				holder.param7C.setVisibility(View.GONE);
			}
			holder.param8T.setVisibility(View.GONE);
			holder.param8C.setVisibility(View.GONE);
			holder.param9T.setVisibility(View.GONE);
			holder.param9C.setVisibility(View.GONE);
        }
        
        else if (pi.get_201113().equals("04A")) {
			// 04A repeats the 01B layout exactly, including the space before the masked channel
			// value and the fee check.
			holder.param1T.setText("交易类型:");
			holder.param1C.setText(pi.get_201102());
			holder.param2T.setText("交易流水号:");
			holder.param2C.setText(pi.get_201101());
			holder.param3T.setText("交易时间:");
			holder.param3C.setText(DateTool.dateToStr("yyyy-MM-dd HH:mm",dateTime));
			holder.param4T.setText("交易金额:");
			holder.param4C.setText(Tools.getYuanByFen(pi.get_201104())+"元");
			holder.param5T.setText("资金渠道:");
			holder.param5C.setText(pi.get_201112()+" "+cz);
			holder.param6T.setText("交易状态:");
			holder.param6C.setText(pi.get_201105());
			if (!"0.00".equals(Tools.getYuanByFen(pi.get_201118()))) {
				holder.param7T.setText("手续费:");
				holder.param7C.setText(Tools.getYuanByFen(pi.get_201118())+"元");
				holder.param7T.setVisibility(View.VISIBLE);
				holder.param7C.setVisibility(View.VISIBLE);
			} else {
				holder.param7T.setVisibility(View.GONE);
				holder.param7C.setVisibility(View.GONE);
			}
			holder.param8T.setVisibility(View.GONE);
			holder.param8C.setVisibility(View.GONE);
			holder.param9T.setVisibility(View.GONE);
			holder.param9C.setVisibility(View.GONE);
		} else if (pi.get_201113().equals("05A")) {
			// 退款
			String details = pi.get_201107()+pi.get_201102();
			// 05A shows the refund amount, the merchant from get_201108() and the refund status.
			// It has no fee row, so rows 7 to 9 stay hidden.
			holder.param1T.setText("交易类型:");
			holder.param1C.setText(details);
			holder.param2T.setText("交易流水号:");
			holder.param2C.setText(pi.get_201101());
			holder.param3T.setText("交易时间:");
			holder.param3C.setText(DateTool.dateToStr("yyyy-MM-dd HH:mm",dateTime));
			holder.param4T.setText("退款金额:");
			holder.param4C.setText(Tools.getYuanByFen(pi.get_201104())+"元");
			String name = pi.get_201108();
			holder.param5T.setText("退款商户:");
			holder.param5C.setText(name);
			holder.param6T.setText("退款状态:");
			holder.param6C.setText(pi.get_201105());
			
			
			holder.param7T.setVisibility(View.GONE);
			holder.param7C.setVisibility(View.GONE);
			holder.param8T.setVisibility(View.GONE);
			holder.param8C.setVisibility(View.GONE);
			holder.param9T.setVisibility(View.GONE);
			holder.param9C.setVisibility(View.GONE);
		} 
       
        // 收起，展开赋值
        {
        	// Expansion check: the key is rebuilt from the same two getters that setIsOpen's
        	// caller must supply. Matching rows get the open panel and the downward arrow; all
        	// others get the collapsed panel and the right arrow. Both branches set the arrow, so
        	// a recycled row never keeps the wrong one.
        	holder.bodyLay.setVisibility(View.GONE);
        	
        	String dateString = pi.get_201101()+pi.get_201111();
        	if(dateString.equals(isOpen)){
    			holder.bodyLay.setVisibility(View.VISIBLE);
    			holder.arrowIMG.setImageResource(R.drawable.wopay_arrow_black_bottom);
        	} else {
        		holder.bodyLay.setVisibility(View.GONE);
    			holder.arrowIMG.setImageResource(R.drawable.wopay_arrow_black_right);
        	}
        }
        return convertView;
	}

	/**
	 * Caches the looked-up child views of one row; paramNT holds a label and paramNC its value for
	 * detail rows 1 to 9.
	 */
	private static class ViewHolder {
		public TextView resultTV     ;
        public TextView typeTV       ;
        public TextView moneyTV      ;
        public TextView dateTV       ;
        public TextView param1T		 ;
        public TextView param1C		 ;
        public TextView param2T		 ;
        public TextView param2C		 ;
        public TextView param3T		 ;
        public TextView param3C		 ;
        public TextView param4T		 ;
        public TextView param4C		 ;
        public TextView param5T		 ;
        public TextView param5C		 ;
        public TextView param6T		 ;
        public TextView param6C		 ;
        public TextView param7T		 ;
        public TextView param7C		 ;
        public TextView param8T		 ;
        public TextView param8C		 ;
        public TextView param9T		 ;
        public TextView param9C		 ;
       

        /**
         * Detail panel toggled by the expansion key, with arrowIMG as its open or closed
         * indicator.
         */
        public LinearLayout bodyLay     ;
        public ImageView arrowIMG;
    }
}
