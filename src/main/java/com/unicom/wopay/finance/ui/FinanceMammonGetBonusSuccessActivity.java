/*
 * Confirms a successful bonus claim. The confirm button opens the account screen and sets result
 * code 39321, which makes the bonus screen finish as well. The other button returns to the main
 * finance screen without setting a result.
 */
package com.unicom.wopay.finance.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.unicom.wopay.R;

/**
 * 领取成功
 */
public class FinanceMammonGetBonusSuccessActivity extends BaseExActivity {

    private static final String TAG = FinanceMammonGetBonusSuccessActivity.class
            .getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.wopay_finance_mammon_get_bonus_success);
        super.onCreate(savedInstanceState);

        findViewById(R.id.wopay_finance_iknowBtn).setOnClickListener(this);
        findViewById(R.id.wopay_finance_backtomainBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.wopay_finance_iknowBtn) {// 成功领取了钱包的奖励金，跳转到钱包首页
            // The account screen is started before the result is set and this screen finishes. The
            // 39321 code is what closes the bonus screen underneath.
            Intent it = new Intent(FinanceMammonGetBonusSuccessActivity.this, FinanceMammonAccountActivity.class);
            startActivity(it);
            setResult(39321);
            finish();
        }else if (v.getId() == R.id.wopay_finance_backtomainBtn){// 到手机金融理财首页
            Intent it = new Intent(FinanceMammonGetBonusSuccessActivity.this, FinanceProductMainActivity.class);
            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // With no result set, the caller receives the default canceled result, which the bonus
            // screen's onActivityResult ignores.
            startActivity(it);
            finish();
        }
    }
}
