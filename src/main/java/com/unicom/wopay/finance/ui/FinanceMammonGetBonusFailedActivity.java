/*
 * Shows why a bonus claim failed by passing the "reason" extra as the argument to
 * MessageFormat.format with a resource string. The confirm button sets result code 39320, which
 * the bonus screen answers by running its whole check chain again. The other button returns to the
 * main finance screen without setting a result.
 */
package com.unicom.wopay.finance.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.unicom.wopay.R;

import java.text.MessageFormat;

/**
 * 领取失败
 */
public class FinanceMammonGetBonusFailedActivity extends BaseExActivity {

    private static final String TAG = FinanceMammonGetBonusFailedActivity.class
            .getSimpleName();

    public TextView reasonTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.wopay_finance_mammon_get_bonus_failed);
        super.onCreate(savedInstanceState);

        reasonTv = (TextView)findViewById(R.id.wopay_finance_reseanTv);

        // A null extra is passed through to MessageFormat as it is.
        reasonTv.setText(MessageFormat.format(getResources().getString(R.string.wopay_finance_get_bonus_failed_reason), getIntent().getStringExtra("reason")));

        findViewById(R.id.wopay_finance_iknowBtn).setOnClickListener(this);
        findViewById(R.id.wopay_finance_backtomainBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.wopay_finance_iknowBtn) {
            setResult(39320);// 发送结果码到领取页面，重新领取
            finish();
        }else if (v.getId() == R.id.wopay_finance_backtomainBtn){// 到手机金融理财首页
            Intent it = new Intent(this, FinanceProductMainActivity.class);
            // CLEAR_TOP with SINGLE_TOP removes activities above an existing main screen and
            // reuses that instance instead of creating another.
            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(it);
            finish();
        }
    }
}
