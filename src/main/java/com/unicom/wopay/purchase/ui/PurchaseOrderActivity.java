/*
 * Runs the order-entry screen for one item: it shows the item's name, quantity 1, price, freight
 * and their sum, a delivery receiver and optional invoice details, then hands everything to
 * PurchaseOrderPayActivity. onCreate reads the item from the launching Intent, fills the item rows
 * and starts a background query for saved receivers, whose last entry becomes the default. The
 * edit buttons open the receiver and invoice pages for a result, and onActivityResult copies what
 * comes back into the receiver and invoice fields and their views. The buy button checks for a
 * receiver and a network before passing the three beans both as Intent extras and through
 * MyApplication.
 */
package com.unicom.wopay.purchase.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.base.BaseActivity;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.purchase.bean.PurchaseGoodDetailBean;
import com.unicom.wopay.purchase.bean.PurchaseInvoiceBean;
import com.unicom.wopay.purchase.bean.PurchaseReceiverBean;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.Tools;
import com.unicom.wopay.utils.database2.MyDBHelper;
import com.unicom.wopay.utils.diy.MyToastHelper;

import java.util.ArrayList;

/**
 * 订单填写
 * 
 */
public class PurchaseOrderActivity extends BaseActivity {

	private static final String TAG = PurchaseOrderActivity.class.getSimpleName(); // log tag
	
	MySharedPreferences prefs;
	MyDBHelper db;
	Handler handler;
	
	Button backBtn;
	/**
	 * Request code for the receiver page, matched again in onActivityResult.
	 */
	public static final int RECEIVER_INFO = 0;
	TextView receiptEditBtn;
	TextView receiptNullTv;
	LinearLayout receiptHasLay;
	TextView receiptAddressTv;
	TextView receiptNameTv;
	TextView receiptPhoneTv;
	TextView goodsNameTv;
	TextView goodsQuantityTv;
	TextView goodsPriceTv;
	TextView freightTv;
	TextView transPriceTv;
	TextView invoiceEditBtn;
	TextView invoiceNullTv;
	LinearLayout invoiceHasLay;
	TextView invoiceTypeTv;
	TextView invoiceHeadTv;
	TextView invoiceContentTv;
	TextView errorTipsTV;
	Button buyBtn;
	
	/**
	 * Request code for the invoice page, matched again in onActivityResult.
	 */
	public static final int INVOICE_INFO = 1;
	
	/**
	 * Filled by the background query; onPostExecute reads the list it returns instead of this
	 * field.
	 */
	ArrayList<PurchaseReceiverBean> receivers;
	
	PurchaseGoodDetailBean goods;
	PurchaseReceiverBean receiver;
	PurchaseInvoiceBean invoice;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.wopay_purchase_order);
        super.onCreate(savedInstanceState);
        
        prefs = new MySharedPreferences(this);
        
        handler = new Handler();
    	
    	Bundle bd = this.getIntent().getExtras();
		if(bd != null) {
			// The rest of onCreate reads goods without a null check, so the launching Intent must
			// carry a PurchaseGoodDetailBean under "bean".
			goods = (PurchaseGoodDetailBean) bd.getSerializable("bean");
		}

		// Starts as a non-null "no invoice" bean with empty strings, so the invoice page always
		// gets an initialized object to edit.
		invoice = new PurchaseInvoiceBean();
		invoice.setHasInvoice(false);
		invoice.setType("");
		invoice.setHead("");
		invoice.setContent("");
		
        backBtn = (Button) findViewById(R.id.backBtn);
        receiptEditBtn = (TextView) findViewById(R.id.receiptEditBtn);
        receiptNullTv = (TextView) findViewById(R.id.receiptNullTv);
        receiptHasLay = (LinearLayout) findViewById(R.id.receiptHasLay);
        receiptAddressTv = (TextView) findViewById(R.id.receiptAddressTv);
        receiptNameTv = (TextView) findViewById(R.id.receiptNameTv);
        receiptPhoneTv = (TextView) findViewById(R.id.receiptPhoneTv);
        goodsNameTv = (TextView) findViewById(R.id.goodsNameTv);
        goodsQuantityTv = (TextView) findViewById(R.id.goodsQuantityTv);
        goodsPriceTv = (TextView) findViewById(R.id.goodsPriceTv);
        freightTv = (TextView) findViewById(R.id.freightTv);
        transPriceTv = (TextView) findViewById(R.id.transPriceTv);
        invoiceEditBtn = (TextView) findViewById(R.id.invoiceEditBtn);
        invoiceNullTv = (TextView) findViewById(R.id.invoiceNullTv);
        invoiceHasLay = (LinearLayout) findViewById(R.id.invoiceHasLay);
        invoiceTypeTv = (TextView) findViewById(R.id.invoiceTypeTv);
        invoiceHeadTv = (TextView) findViewById(R.id.invoiceHeadTv);
        invoiceContentTv = (TextView) findViewById(R.id.invoiceContentTv);
        errorTipsTV = (TextView) findViewById(R.id.errorTipsTV);
        buyBtn = (Button) findViewById(R.id.buyBtn);

        initListener();
        goodsNameTv.setText(goods.get_201102());
        goodsQuantityTv.setText("1");
        goodsPriceTv.setText(Tools.getYuanByFen(goods.get_201110()) + "元");
        freightTv.setText(Tools.getYuanByFen(goods.get_201117()) + "元");
        // Each string is parsed to an int and the two are summed before formatting, e.g. "500" and
        // "100" give 600, which is turned back into the string "600" for getYuanByFen.
        int transPrice = Tools.convertStringToInt(goods.get_201110()) + Tools.convertStringToInt(goods.get_201117());
        transPriceTv.setText(Tools.getYuanByFen(transPrice+"") + "元");
        
        // Runs after the views are bound, because the task's onPostExecute writes into the receipt
        // views.
        loadDatas();
        
    }

    private void initListener() {
    	backBtn.setOnClickListener(clickListener);
    	receiptEditBtn.setOnClickListener(clickListener);
        invoiceEditBtn.setOnClickListener(clickListener);
        buyBtn.setOnClickListener(clickListener);
	}
    
    View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.backBtn) { // 返回
				finish();
            }
			else if (v.getId() == R.id.receiptEditBtn) { // 编辑收货人信息
				Intent itt = new Intent(PurchaseOrderActivity.this, PurchaseReceiverActivity.class);
				startActivityForResult(itt, RECEIVER_INFO);
            }
			else if (v.getId() == R.id.invoiceEditBtn) { // 编辑发票信息
				// The current invoice is sent along so the invoice page opens with what was chosen
				// before.
				Bundle bd = new Bundle();
				bd.putSerializable("invoice", invoice);
				Intent itt = new Intent(PurchaseOrderActivity.this, PurchaseInvoiceActivity.class);
				itt.putExtras(bd);
				startActivityForResult(itt, INVOICE_INFO);
            }
			else if (v.getId() == R.id.buyBtn) { // 购买
				toPay();
            }
		}
	};
    
    private void setErrorTips(String tips) {
    	errorTipsTV.setText(tips);
		// An empty or null message hides the tip row rather than leaving an empty line visible.
		if(TextUtils.isEmpty(tips)) {
			errorTipsTV.setVisibility(View.GONE);
		}
		else {
			errorTipsTV.setVisibility(View.VISIBLE);
		}
    }
    
    private void updateBuyBtnState() {
    	// invoice starts non-null, so in practice the button turns on once goods and a receiver
    	// are both set.
    	if(goods!=null && receiver!=null && invoice!=null) {
			buyBtn.setEnabled(true);
		}
		else {
			buyBtn.setEnabled(false);
		}
    }
    
    private void toPay() {
    	// 购买
		if(receiver == null) {
			setErrorTips("请设置收货人信息");
		}
		else {
			if(!AndroidTools.isNetworkConnected(this)) {
				showToast(getString(R.string.wopay_comm_network_not_connected));
			}
			else {
				Intent itt = new Intent(PurchaseOrderActivity.this, PurchaseOrderPayActivity.class);
				Bundle bd = new Bundle();
				MyLog.e("goods","get_201101" + goods.get_201101());
				MyLog.e("goods","get_201102" + goods.get_201102());
				MyLog.e("goods","get_201103" + goods.get_201103());
				MyLog.e("goods","get_201104" + goods.get_201104());
				MyLog.e("goods","get_201110" + goods.get_201110());
				MyLog.e("goods","get_201117" + goods.get_201117());
				bd.putSerializable("goods", goods);
				bd.putSerializable("receiver", receiver);
				bd.putSerializable("invoice", invoice);
				// The same three beans also go into the MyApplication singleton, so later screens
				// can reach them without the Intent extras.
				MyApplication.getInstance().setGoods(goods);
				MyApplication.getInstance().setInvoice(invoice);
				MyApplication.getInstance().setReceiver(receiver);
				// Reads back the receiver just stored in MyApplication and assigns it to the field
				// again.
				receiver = MyApplication.getInstance().getReceiver();
				itt.putExtras(bd);
				startActivity(itt);
			}
		}
    }
    
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	MyLog.e(TAG, "requestCode="+requestCode);
    	MyLog.e(TAG, "resultCode="+resultCode);
    	
        // Only results returned with code 100 are applied; any other code leaves receiver and
        // invoice untouched and goes straight to the superclass call.
        if (resultCode == 100) {  
        	if (requestCode == RECEIVER_INFO) {  //收货人信息返回
        		Bundle bd = data.getExtras();  
                if(bd != null) {  
                	receiver = (PurchaseReceiverBean) bd.getSerializable("receiver");
                }
                // The city is skipped when it equals the province: province P, city P, area A,
                // street S gives "PAS", while a different city C gives "PCAS".
                String address = receiver.getProvince();
                if(!receiver.getCity().equals(receiver.getProvince())) address += receiver.getCity();
                address += receiver.getArea() + receiver.getAddress();
    			receiptAddressTv.setText(address);
    			receiptNameTv.setText(receiver.getName());
    			receiptPhoneTv.setText(receiver.getPhone());
    			receiptNullTv.setVisibility(View.GONE);
    			receiptHasLay.setVisibility(View.VISIBLE);
    			updateBuyBtnState();
            }  
        	else if (requestCode == INVOICE_INFO) {  //发票信息返回
        		Bundle bd = data.getExtras();  
                if(bd != null) {  
                	invoice = (PurchaseInvoiceBean) bd.getSerializable("invoice");
                }

                // For "个人" the head row also shows "个人" whatever getHead returns; for "单位" it
                // shows the entered head; any other type leaves the type and head rows as they
                // were and updates only the content.
                if(invoice.isHasInvoice()) {
                	if(invoice.getType().equals("个人")) {
                		invoiceTypeTv.setText("个人");
                		invoiceHeadTv.setText("个人");
                	}
                	else if(invoice.getType().equals("单位")) {
                		invoiceTypeTv.setText("单位");
                		invoiceHeadTv.setText(invoice.getHead());
                	}
                	invoiceContentTv.setText(invoice.getContent());

            		invoiceNullTv.setVisibility(View.GONE);
                	invoiceHasLay.setVisibility(View.VISIBLE);
        		}
                else {
                	invoiceTypeTv.setText("");
            		invoiceHeadTv.setText("");
            		invoiceContentTv.setText("");

            		invoiceNullTv.setVisibility(View.VISIBLE);
                	invoiceHasLay.setVisibility(View.GONE);
                }
                
                updateBuyBtnState();
        	}
        }  
        
        super.onActivityResult(requestCode, resultCode, data);  
    }

    /**
     * Long-duration toast with the app's toast animation style, used for the network message.
     */
    private void showToast(String message) {
		MyToastHelper.makeText(this, message, MyToastHelper.LENGTH_LONG)
		.setAnimation(R.style.toast_anim)
		.show();
	}

	private void back() {
		finish();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first ACTION_DOWN of the back key, with repeat count 0, is consumed to finish
		// the screen; key-up and auto-repeat events go to the superclass.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
			back();
			return true;
		}
		
		return super.dispatchKeyEvent(event);
	}

	/**
	 * These lifecycle overrides only log the event and then delegate to the base class.
	 */
	@Override
    public void onStart() {
    	MyLog.e(TAG, "onStart");
    	super.onStart();
    }
	
	@Override
    protected void onResume() {
    	MyLog.e(TAG, "onResume");
        super.onResume();
    }
    
	@Override
    protected void onPause() {
    	MyLog.e(TAG, "onPause");
    	super.onPause();
    }
	
	@Override
    public void onStop() {
    	MyLog.e(TAG, "onStop");
    	super.onStop();
    }
    
    @Override
    protected void onDestroy() {
    	MyLog.e(TAG, "onDestroy");
    	super.onDestroy();
    }
    
    private void loadDatas() {
		// The "" argument is not read by doInBackground.
		new getReceiverDataTask().execute("");
    }
    
    /**
     * Runs the receiver lookup off the UI thread and applies the result on the UI thread in
     * onPostExecute.
     */
    private class getReceiverDataTask extends AsyncTask<String, Integer, ArrayList<PurchaseReceiverBean>> {  
		@Override  
        protected ArrayList<PurchaseReceiverBean> doInBackground(String... params) {  
			// The helper is built from the activity's ContentResolver and kept in the db field.
			db = new MyDBHelper(PurchaseOrderActivity.this.getContentResolver());
			
			// The lookup key is the get_201104 value of the user info held in MySharedPreferences.
			receivers = db.searchReceiver(prefs.getUserInfo().get_201104()); 
			
            return receivers;  
        }  
  
        @Override  
        protected void onPostExecute(ArrayList<PurchaseReceiverBean> datas) { 
        	// A null or empty list leaves the receipt section in its "none" state and the buy
        	// button state unchanged.
        	if(datas != null && datas.size() > 0) {
        		// The last entry in the returned list is taken as the default receiver, and the
        		// receipt rows are built from it the same way onActivityResult builds them.
        		receiver = datas.get(datas.size()-1);
        		String address = receiver.getProvince();
                if(!receiver.getCity().equals(receiver.getProvince())) address += receiver.getCity();
                address += receiver.getArea() + receiver.getAddress();
        		receiptAddressTv.setText(address);
    			receiptNameTv.setText(receiver.getName());
    			receiptPhoneTv.setText(receiver.getPhone());
    			receiptNullTv.setVisibility(View.GONE);
    			receiptHasLay.setVisibility(View.VISIBLE);
    			updateBuyBtnState();
        	}
        }  
	}

}
