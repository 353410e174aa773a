/*
 * Shows account terms text fetched through WalletManager and reports acceptance to the caller.
 * Each onResume shows a progress dialog and requests the terms. tncListener dismisses the dialog
 * on every outcome and fills the text view only on success. Agree sets RESULT_OK and finishes.
 * Cancel and back finish without setting a result, so the caller receives the default canceled
 * result.
 */
package cn.sysavex.wallet.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.sysavex.wallet.BaseActivity;
import cn.sysavex.wallet.R;
import cn.sysavex.wallet.client.framework.api.TncListener;
import cn.sysavex.wallet.client.framework.api.WalletManager;
import cn.sysavex.wallet.view.TitleBarView;

/**
 * @explain 用户协议页面，通过联网在联网实现跳转至该页面
 *
 */
public class _UserAgreementActivity extends BaseActivity implements TitleBarView.OnTitleBarEventListener {
    private Button agreementCancel;
    private Button agree;
    private TextView contents;
    private WalletManager walletManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wo_user_agreement);

        walletManager = application.getWalletManager();
        contents = (TextView) findViewById(R.id.textview_wo_user_agreement);

        agreementCancel = (Button) findViewById(R.id.button_login_agreement_cancel);
        agreementCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _UserAgreementActivity.this.finish();
            }
        });
        agree = (Button) findViewById(R.id.button_login_agreement);
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                // The intent carries no data; the caller learns of acceptance only through
                // RESULT_OK.
                setResult(Activity.RESULT_OK, intent);
                _UserAgreementActivity.this.finish();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because this runs in onResume, the terms are requested again each time the screen
        // returns to the foreground.
        showProgressDialog(this, getString(R.string.progress_loading));
        walletManager.getWoAccountTNC(tncListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private TncListener tncListener = new TncListener() {
    	
        // On each failure path the dialog is dismissed with no message, and the text view keeps
        // whatever it showed before.
        @Override
        public void onNoNetwork() {
            dismissProgressDialog();
        }

        @Override
        public void onNoResponse() {
            dismissProgressDialog();
        }

        @Override
        public void onNoAuthorized() {
        		dismissProgressDialog();
        }

        @Override
        public void onSessionTimeOut() {
            dismissProgressDialog();
        }

        @Override
        public void onSuccess(String tnc) {
            dismissProgressDialog();
            
            contents.setText(tnc);

        }

        @Override
        public void onFail(String errorMessage) {

            dismissProgressDialog();
        }

    };


    @Override
    public void onBackClicked() {
    	finish();
    }

    @Override
    public void onRefreshClicked(View v) {
    }

    @Override
    public void onMoreClicked(View v) {
    }

    @Override
    public void onRegionClicked(View v) {
    }

    @Override
    public void onInboxClicked() {
 
    }
    
}
