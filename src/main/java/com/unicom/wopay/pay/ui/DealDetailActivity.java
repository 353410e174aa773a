/*
 * Shows one transaction on the wopay_pay_deal layout, fed either by a dealOK intent carrying raw
 * string extras or by a beanbundle holding a parcelable DealBean. Both paths map codes to labels
 * the same way: type 01, 02 or 03, payment method 01 or 02, and state F, S or R, with unknown
 * codes left blank. Only the DealBean path draws a Code 128 barcode, sized from the screen width
 * read at the start of onCreate. If an intent carries both extras, both blocks run and the bean
 * block overwrites the title and the shared fields.
 */
package com.unicom.wopay.pay.ui;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.unicom.wopay.R;
import com.unicom.wopay.base.ExtBaseActivity;
import com.unicom.wopay.pay.bean.DealBean;
import com.unicom.wopay.utils.DateTool;
import com.unicom.wopay.utils.MyLog;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class DealDetailActivity extends ExtBaseActivity {
	TextView typaval_tv,
			balanceval_tv,
			streamval_tv,
			datetimeval_tv,
			stateval_tv,
			
			shopnameval_tv,
			
			sumval_tv,
		
			totalsum_tv,
			discountval_tv,
			bar_tv,
					realpay_tv;
	ImageView barcode_iv;
	LinearLayout barcode_ll,okbar_ll,discount_ll;
	/**
	 * Screen size in pixels, filled in onCreate before any barcode is drawn; only width is read
	 * later.
	 */
	int width=0,height=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_pay_deal);
		
		super.onCreate(savedInstanceState);
		
		DisplayMetrics  metric = new DisplayMetrics();
		 getWindowManager().getDefaultDisplay().getMetrics(metric);
		 width = metric.widthPixels;
		 height = metric.heightPixels;

		 okbar_ll=(LinearLayout) findViewById(R.id.okbar_ll);
		 // The okbar section starts hidden and is shown only for dealOK, while the barcode section
		 // is made visible on every launch.
		 okbar_ll.setVisibility(View.GONE);
		barcode_ll=(LinearLayout) findViewById(R.id.barcode_ll);
		barcode_ll.setVisibility(View.VISIBLE);
		discount_ll=(LinearLayout) findViewById(R.id.wopay_deal_discount_ll);
		
		typaval_tv=(TextView) findViewById(R.id.typaval_tv);
		balanceval_tv=(TextView) findViewById(R.id.balanceval_tv);
		streamval_tv=(TextView) findViewById(R.id.streamval_tv);
		datetimeval_tv=(TextView) findViewById(R.id.datetimeval_tv);
		stateval_tv=(TextView) findViewById(R.id.stateval_tv);
		
		shopnameval_tv=(TextView) findViewById(R.id.shopnameval_tv);
		sumval_tv=(TextView) findViewById(R.id.sumval_tv);
		
		barcode_iv=(ImageView) findViewById(R.id.barcode_iv);
		discountval_tv=(TextView) findViewById(R.id.discountval_tv);
		totalsum_tv=(TextView) findViewById(R.id.totalsum_tv);
		realpay_tv=(TextView) findViewById(R.id.realpay_val_tv);
		bar_tv=(TextView) findViewById(R.id.barcode_tv);
		
		if(getIntent().hasExtra("dealOK")){
			initView("交易详情");
			okbar_ll.setVisibility(View.VISIBLE);
			Bundle b=getIntent().getExtras();
			// sumval, discountsumval and realsumval must be numeric strings, because the
			// BigDecimal constructor throws on null or non-numeric text.
			BigDecimal totalsum=new BigDecimal(b.getString("sumval"));
			BigDecimal discount=new BigDecimal(b.getString("discountsumval"));
			
			BigDecimal real=new BigDecimal(b.getString("realsumval"));
			totalsum.setScale(2,BigDecimal.ROUND_HALF_UP);
			// The 0.00 pattern pads and rounds to two decimals, so 12.5 becomes 12.50.
			DecimalFormat df=new DecimalFormat("0.00");
			String typeval="";
			if(b.getString("typaval").equals("01"))
				typeval="消费";
			if(b.getString("typaval").equals("02"))
				typeval="消费撤销";
			if(b.getString("typaval").equals("03"))
				typeval="退款";
			typaval_tv.setText(typeval);
			String bval="";
			if(b.getString("paytyeval").equals("01"))
				bval="余额支付";
			if(b.getString("paytyeval").equals("02"))
				bval="银行卡支付";
			balanceval_tv.setText(bval);
			streamval_tv.setText(b.getString("streamval"));
			// Only the time comes from the extra and the date is always today's; for example,
			// 093015 gives today's date followed by 09:30.
			datetimeval_tv.setText(DateTool.getCurrentDay()+" "+formatTime(b.getString("datetimeval")));
			stateval_tv.setText(b.getString("stateval"));
			
			shopnameval_tv.setText(b.getString("shopval"));
			// Both the amount line and the paid line show realsumval, not sumval.
			sumval_tv.setText(df.format(real)+"元");
			String stateval="";
			if(b.getString("stateval2").equals("F"))
				stateval="交易失败";
			if(b.getString("stateval2").equals("S"))
				stateval="交易成功";
			if(b.getString("stateval2").equals("R"))
				stateval="有退款";
			stateval_tv.setText(stateval);
			realpay_tv.setText("￥ "+df.format(real));
			// The discount row is also hidden when the discount formats to 0.00, for example
			// 0.001.
			if(TextUtils.isEmpty(b.getString("discountsumval"))||df.format(discount).equals("0.00")){
				
				discount_ll.setVisibility(View.GONE);
				totalsum_tv.setVisibility(View.GONE);
				
			}else{
			
				BigDecimal t=new BigDecimal(b.getString("sumval"));
				
				totalsum_tv.setText("￥"+df.format(t));
				totalsum_tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				discountval_tv.setText("扫码支付立减"+df.format(discount)+"元");
			}
		}
		
		if(getIntent().hasExtra("beanbundle")){
			initView("交易记录");
			
			Bundle bu=getIntent().getBundleExtra("beanbundle");
			DealBean bean=(DealBean)bu.getParcelable("paybean");
			if(bean!=null){
				// get_201105 feeds the struck-through total and get_201106 feeds the paid amount.
				// Both are rounded half-up to two places, so 9.995 becomes 10.00.
				BigDecimal tmp=new BigDecimal(bean.get_201105());
				BigDecimal real=new BigDecimal(bean.get_201106());
				
				tmp=tmp.setScale(2,BigDecimal.ROUND_HALF_UP);
				real=real.setScale(2,BigDecimal.ROUND_HALF_UP);
				DecimalFormat df=new DecimalFormat("0.00");
				
				realpay_tv.setText("￥"+ df.format(real));
				// The discount text shows get_201108 unformatted, and only the exact string 0
				// hides the rows again. An empty value hides them in the else branch.
				if(!TextUtils.isEmpty(bean.get_201108())){
					discountval_tv.setText("扫码支付立减"+bean.get_201108()+"元");
					totalsum_tv.setText("￥"+df.format(tmp));
					totalsum_tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					if(bean.get_201108().equals("0")){
						totalsum_tv.setVisibility(View.GONE);
						discount_ll.setVisibility(View.GONE);
					}
				}
				else{
					totalsum_tv.setVisibility(View.GONE);
					discount_ll.setVisibility(View.GONE);
				}
				
				String typeval="";
				if(bean.get_201103().equals("01"))
					typeval="消费";
				if(bean.get_201103().equals("02"))
					typeval="消费撤销";
				if(bean.get_201103().equals("03"))
					typeval="退款";
				typaval_tv.setText(typeval);
				String bval="";
				if(bean.get_201112().equals("01"))
					bval="余额支付";
				if(bean.get_201112().equals("02"))
					bval="银行卡支付";
				balanceval_tv.setText(bval);
				streamval_tv.setText(bean.get_201101());
				// The two fields are joined to match yyyyMMddHHmmss: an eight-digit date followed
				// by a six-digit time.
				datetimeval_tv.setText(formatDate(bean.get_201102()+bean.get_201122()));
				
				shopnameval_tv.setText(bean.get_201118());
				sumval_tv.setText(df.format(real)+"元");
				String stateval="";
				if(bean.get_201104().equals("F"))
					stateval="交易失败";
				if(bean.get_201104().equals("S"))
					stateval="交易成功";
				if(bean.get_201104().equals("R"))
					stateval="有退款";
				stateval_tv.setText(stateval);
				
				// bar_tv is set after the bitmap, so on a WriterException neither the image nor
				// the text changes.
				try {
					barcode_iv.setImageBitmap(CreateOneDCode(bean.get_201125()));
					bar_tv.setText(bean.get_201125());
				} catch (WriterException e) {
					
					e.printStackTrace();
				}
			}else{
				// A null bean is only logged, and the views keep their layout defaults.
				MyLog.e("bean", "null......................");
			}
		}
		
		
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	public String formatDate(String dat) {
		if(TextUtils.isEmpty(dat)){
			return DateTool.getCurrentDay();
		}else{
			// Reformats a fourteen-digit yyyyMMddHHmmss value to yyyy-MM-dd HH:mm, dropping the
			// seconds.
			return DateTool.dateToStr("yyyy-MM-dd HH:mm", DateTool.strToDate("yyyyMMddHHmmss", dat));
		}
		
	}
	/**
	 * Converts HHmmss to HH:mm. An empty value falls back to DateTool.getCurrentDay, which gives a
	 * date rather than a time.
	 */
	public String formatTime(String dat) {
		if(TextUtils.isEmpty(dat)){
			return DateTool.getCurrentDay();
		}else{
			return DateTool.dateToStr("HH:mm", DateTool.strToDate("HHmmss", dat));
		}
		
	}
	
	/**
	 * Asks ZXing for a Code 128 matrix 80 percent of the screen width wide and 20 percent tall,
	 * for example 864 by 216 on a 1080-pixel screen, and turns it into an ARGB_8888 bitmap. The
	 * local width and height shadow the fields and take the matrix's own size.
	 */
	public Bitmap CreateOneDCode(String content) throws WriterException {  
		  
        BitMatrix matrix = new MultiFormatWriter().encode(content,  
                BarcodeFormat.CODE_128, (int)(width*0.8f), (int)(width*0.2f));  
          
        int width = matrix.getWidth();  
        int height = matrix.getHeight();  
        int[] pixels = new int[width * height];  
        for (int y = 0; y < height; y++) {  
            for (int x = 0; x < width; x++) {  
                if (matrix.get(x, y)) {  
                    // Pixels are stored row-major at y * width + x. Unset modules stay 0, which is
                    // fully transparent, so only the bars are drawn.
                    pixels[y * width + x] = 0xff000000;  
                }  
                  
            }  
        }  
  
        Bitmap bitmap = Bitmap.createBitmap(width, height,  
                Bitmap.Config.ARGB_8888);  
        //将像素点设置到生成的位图上  
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);  
          
        return bitmap;  
    }  
}
