/*
 * Edits the invoice options for an order. onCreate takes a PurchaseInvoiceBean from the "invoice"
 * extra and sets the slip switch, the title-type checkmarks and the content checkmarks from it.
 * Each tap writes the choice straight into the bean and redraws the matching pair of checkmarks,
 * and the switch shows or hides the whole option block. The back button, the back key and a submit
 * that passes its checks all end in finishInvoice, which returns the bean to the caller; only
 * submit runs the checks.
 */
package com.unicom.wopay.purchase.ui;

import android.content.Intent;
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
import com.unicom.wopay.purchase.bean.PurchaseInvoiceBean;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.diy.MyEditText;
import com.unicom.wopay.utils.diy.SlipButton;

public class PurchaseInvoiceActivity extends BaseActivity {
	private final static String TAG = PurchaseInvoiceActivity.class.getSimpleName();
	
	Button backBtn,submitBtn;
	SlipButton needSlip;
	TextView personalTv,companyTv,detailTv,lifeTv,errorTipsTV;
	LinearLayout hasInvoiceLay;
	MyEditText companyEdt;
	Handler handler = new Handler();
	MySharedPreferences prefs = null;
	/**
	 * Must arrive in the "invoice" extra with non-null type and content, since onCreate calls
	 * isHasInvoice and equals on them directly.
	 */
	PurchaseInvoiceBean invoice;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_purchase_invoice);
		super.onCreate(savedInstanceState);
		prefs = new MySharedPreferences(this);
		
		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			this.invoice = (PurchaseInvoiceBean) bd.getSerializable("invoice");   
    	}
		backBtn = (Button) findViewById(R.id.backBtn);
		needSlip = (SlipButton) findViewById(R.id.needSlip);
		hasInvoiceLay = (LinearLayout) findViewById(R.id.hasInvoiceLay);
		personalTv = (TextView) findViewById(R.id.personalTv);
		companyTv = (TextView) findViewById(R.id.companyTv);
		companyEdt = (MyEditText) findViewById(R.id.companyEdt);
		detailTv = (TextView) findViewById(R.id.detailTv);
		lifeTv = (TextView) findViewById(R.id.lifeTv);
		errorTipsTV = (TextView) findViewById(R.id.errorTipsTV);
		submitBtn = (Button) findViewById(R.id.submitBtn);
		
		needSlip.setCheck(invoice.isHasInvoice());
		if(invoice.isHasInvoice()){
			hasInvoiceLay.setVisibility(View.VISIBLE);
			// A type other than "个人" or "单位" leaves both checkmarks and the company field as the
			// layout defines them.
			if(invoice.getType().equals("个人")){
				personalTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wopay_checkbox_checked, 0);
				companyTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wopay_checkbox_unchecked, 0);
				companyEdt.setVisibility(View.GONE);
			} else if(invoice.getType().equals("单位")){
				personalTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wopay_checkbox_unchecked, 0);
				companyTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wopay_checkbox_checked, 0);
				companyEdt.setVisibility(View.VISIBLE);
				// The saved company name is restored only for the "单位" type.
				companyEdt.setText(invoice.getHead());
			}
			
			if(invoice.getContent().equals("明细")){
				detailTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wopay_checkbox_checked, 0);
				lifeTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wopay_checkbox_unchecked, 0);
			} else if(invoice.getContent().equals("生活用品")){
				lifeTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wopay_checkbox_checked, 0);
				detailTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wopay_checkbox_unchecked, 0);
			} 
		}
		initListener();
	}
	
	private void setErrorTips(String message){
		errorTipsTV.setText(message);
		// An empty or null message hides the tip view.
		if(TextUtils.isEmpty(message)){
			errorTipsTV.setVisibility(View.GONE);
		} else{
			errorTipsTV.setVisibility(View.VISIBLE);
		}
	}

	public void initListener() {
		backBtn.setOnClickListener(clickListener);
		personalTv.setOnClickListener(clickListener);
		companyTv.setOnClickListener(clickListener);
		// Tapping the company field also selects "单位", so entering a name implies that type.
		companyEdt.setOnClickListener(clickListener);
		detailTv.setOnClickListener(clickListener);
		lifeTv.setOnClickListener(clickListener);
		submitBtn.setOnClickListener(clickListener);
		needSlip.SetOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void OnChanged(boolean checkState) {
				// The switch state is saved into the bean at once, so leaving by back still
				// returns it.
				invoice.setHasInvoice(checkState);
				if(checkState){
					hasInvoiceLay.setVisibility(View.VISIBLE);
				} else{
					hasInvoiceLay.setVisibility(View.GONE);
				}
			}
		});
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.backBtn){
				finishInvoice();
			} else if(v.getId() == R.id.personalTv){
				invoice.setType("个人");
				personalTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wopay_checkbox_checked, 0);
				companyTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wopay_checkbox_unchecked, 0);
				companyEdt.setVisibility(View.GONE);
			} else if(v.getId() == R.id.companyTv){
				invoice.setType("单位");
				personalTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wopay_checkbox_unchecked, 0);
				companyTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wopay_checkbox_checked, 0);
				companyEdt.setVisibility(View.VISIBLE);
			} else if(v.getId() == R.id.companyEdt){
				invoice.setType("单位");
				personalTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wopay_checkbox_unchecked, 0);
				companyTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wopay_checkbox_checked, 0);
				companyEdt.setVisibility(View.VISIBLE);
			} else if(v.getId() == R.id.detailTv){
				invoice.setContent("明细");
				detailTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wopay_checkbox_checked, 0);
				lifeTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wopay_checkbox_unchecked, 0);
			} else if(v.getId() == R.id.lifeTv){
				invoice.setContent("生活用品");
				lifeTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wopay_checkbox_checked, 0);
				detailTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wopay_checkbox_unchecked, 0);
			} else if(v.getId() == R.id.submitBtn){
				//校验
				if(invoice.isHasInvoice()){
					// Checks run only when an invoice is wanted, and the first failure shows its
					// tip and keeps the screen open. For example, type "单位" with an empty company
					// field stops at "请填写单位名称." before content is checked.
					if(invoice.getType().equals("")){
						//请勾选发票抬头
						setErrorTips("请勾选发票抬头.");
						return;
					} else if (invoice.getType().equals("单位")){
						//请填写单位名称
						if (TextUtils.isEmpty(companyEdt.getText().toString())) {
							setErrorTips("请填写单位名称.");
							return;
						}
					}
					
					if(invoice.getContent().equals("")){
						//请勾选品名规则
						setErrorTips("请勾选品名规则.");
						return;
					}
				}
				finishInvoice();
			}
		}
	};
	
	private void finishInvoice(){
		// The head is always overwritten with the field text, even for "个人" or when the field is
		// hidden.
		invoice.setHead(companyEdt.getText().toString());
		Bundle extras = new Bundle();
		extras.putSerializable("invoice", invoice);
		Intent data = new Intent();
		data.putExtras(extras);
		// Uses result code 100 rather than RESULT_OK, so the caller must match on 100.
		this.setResult(100, data);
		this.finish();
	}
	
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key returns the edited bean without the submit checks.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0 ) {
        	finishInvoice();
        	return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
