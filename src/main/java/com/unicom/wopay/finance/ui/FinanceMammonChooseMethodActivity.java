package com.unicom.wopay.finance.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.unicom.wopay.R;

/**
 * 选择投资方式
 */
public class FinanceMammonChooseMethodActivity extends BaseExActivity {

    private static final String TAG = FinanceMammonChooseMethodActivity.class
            .getSimpleName();

    public RadioButton fastInvestCh, commonInvestCh;

    public ImageButton cancelImgBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.wopay_finance_mammon_choose_method);
        super.onCreate(savedInstanceState);

        initView(0);

        findViewById(R.id.wopay_finance_common_investRl).setOnClickListener(this);
        findViewById(R.id.wopay_finance_fast_investRl).setOnClickListener(this);
        commonInvestCh = (RadioButton)findViewById(R.id.wopay_finance_common_investCh);
        commonInvestCh.setOnClickListener(this);
        fastInvestCh = (RadioButton)findViewById(R.id.wopay_finance_fast_investCh);
        fastInvestCh.setOnClickListener(this);
        cancelImgBtn = (ImageButton)findViewById(R.id.wopay_finance_cancelBtn);
        cancelImgBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // The row and its radio button share one handler. A tap on the row toggles its button;
        // a tap on the button itself has already checked it, so it stays checked. The other
        // button always takes the opposite value.
        if (v.getId() == R.id.wopay_finance_common_investRl || v.getId() == R.id.wopay_finance_common_investCh) {
            boolean common = v.getId() == R.id.wopay_finance_common_investCh || !commonInvestCh.isChecked();
            fastInvestCh.setChecked(!common);
            commonInvestCh.setChecked(common);
        }else if (v.getId() == R.id.wopay_finance_fast_investRl || v.getId() == R.id.wopay_finance_fast_investCh) {
            boolean fast = v.getId() == R.id.wopay_finance_fast_investCh || !fastInvestCh.isChecked();
            commonInvestCh.setChecked(!fast);
            fastInvestCh.setChecked(fast);
        }else if (v.getId() == R.id.wopay_finance_cancelBtn){
            // The incoming intent is reused as the result data, so its extras go back along with
            // "method": "0" for common, "1" for fast.
            Intent it = getIntent();
            if (commonInvestCh.isChecked()){
                it.putExtra("method", "0");
            }else {
                it.putExtra("method", "1");
            }
            // The result code is RESULT_CANCELED, so the choice is carried only by the "method"
            // extra.
            setResult(RESULT_CANCELED, it);
            finish();
        }
    }
}
