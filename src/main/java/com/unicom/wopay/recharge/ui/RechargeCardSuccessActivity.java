/*
 * Shows the outcome of a recharge-card payment. onCreate reads the credited amount and the balance
 * from the "bundle" extra, passes both through Tools.getYuanByFen and shows them with the yuan
 * suffix. The back button and the hardware back key both go to goBack, which picks where to return
 * from MyApplication.rechargeCardParent. The withdraw button checks the user's name flag, then
 * sends a TX01 query whose result picks WithdrawActivity or WithdrawBindActivity. The recharge
 * button reopens RechargeCardActivity with the launching intent, and onResume starts
 * PollingService and switches the screen to a reduced mode when a "rechargeResult" extra is
 * present.
 */
package com.unicom.wopay.recharge.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.account.bean.UserInfoBean;
import com.unicom.wopay.account.ui.GesturePassCreateActivity;
import com.unicom.wopay.base.BaseActivity;
import com.unicom.wopay.base.dialog.LoadingDialog;
import com.unicom.wopay.base.dialog.MyAlertDialog;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.sys.service.PollingService;
import com.unicom.wopay.usermerge.ui.NameIdActivity;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.ContinuationClickUtils;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.Tools;
import com.unicom.wopay.utils.broadcast.MyBroadcast;
import com.unicom.wopay.utils.diy.MyToastHelper;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;
import com.unicom.wopay.wallet.view.WalletMainActivity;
import com.unicom.wopay.withdraw.ui.WithdrawActivity;
import com.unicom.wopay.withdraw.ui.WithdrawBindActivity;

import org.xmlpull.v1.XmlPullParser;

/**
 * <p>
 * 类描述：充值卡充值成功画面
 */
public class RechargeCardSuccessActivity extends BaseActivity {

    /**
     * Used as the Volley request tag when the TX01 query is queued, so requests from this screen
     * share this class's simple name.
     */
    private static final String TAG = RechargeCardSuccessActivity.class.getSimpleName();

    // 返回按钮
    private Button backBtn;
    // 充值金额
    private TextView rechargeAmountEdt;
    // 取现
    private Button withdrawBtn;
    // 去充值
    private Button rechargeBtn;

    /**
     * Filled once in onCreate with the balance from the launching bundle, followed by the yuan
     * suffix.
     */
    private TextView balanceEdt;

    /**
     * Supplies the user info, user number and mobile that the withdraw branch and the TX01 request
     * read.
     */
    private MySharedPreferences prefs;

    private TextView status;

    /**
     * Hidden together with btnll in onResume whenever the launching intent carries a
     * "rechargeResult" extra.
     */
    private LinearLayout ll;
    /**
     * Created on first use by showLoadingDialog and reused afterwards; closeLoadingDialog does
     * nothing while it is still null.
     */
    LoadingDialog loadDialog = null;

    private LinearLayout btnll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.wopay_recharge_card_success);
        super.onCreate(savedInstanceState);

        prefs = new MySharedPreferences(this);

        backBtn = (Button) findViewById(R.id.wopay_recharge_card_success_backBtn);
        rechargeAmountEdt = (TextView) findViewById(R.id.wopay_recharge_card_success_rechargeAmountEdt);
        ll = (LinearLayout) findViewById(R.id.recharge_success_info_ll);
        btnll = (LinearLayout) findViewById(R.id.recharge_ok_result_btn_ll);
        balanceEdt = (TextView) findViewById(R.id.wopay_recharge_card_success_balanceEdt);
        withdrawBtn = (Button) findViewById(R.id.wopay_recharge_card_success_withdrawBtn);
        rechargeBtn = (Button) findViewById(R.id.wopay_recharge_card_success_rechargeBtn);

        // This activity is the listener for all three buttons; onClick tells them apart by view
        // id.
        backBtn.setOnClickListener(this);
        withdrawBtn.setOnClickListener(this);
        rechargeBtn.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null) {
            // Without an intent or without the "bundle" extra, both amount views keep their layout
            // text.
            Bundle bundle = intent.getBundleExtra("bundle");
            if (bundle != null) {
                bundle.getString("supplierType");
                bundle.getString("describe");
                bundle.getString("cardPrice");
                String rechargePrice = bundle.getString("rechargePrice");
                bundle.getString("feesAmount");
                String balance = bundle.getString("balance");

                // 充值金额
                String rechargeAmountYuan = Tools.getYuanByFen(rechargePrice);
                // 余额
                String balanceYuan = Tools.getYuanByFen(balance);

                rechargeAmountEdt.setText(new StringBuilder(
                        String.valueOf(rechargeAmountYuan)).append(
                        getString(R.string.wopay_comm_yuan)));

                balanceEdt.setText(new StringBuilder(String.valueOf(balanceYuan))
                        .append(getString(R.string.wopay_comm_yuan)));
            }
        }
    }

    /**
     * setIntent is not called here, so getIntent keeps returning the intent that first created
     * this screen, and onResume, onClick and goBack read that one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onClick(View v) {
        /** 连续点击限制 */
        if (ContinuationClickUtils.isFastDoubleClick()) {
            return;
        }

        // The launching intent is read here so the recharge branch can retarget it and keep its
        // extras, including "bundle", for RechargeCardActivity.
        final Intent intent = getIntent();
        if (v.getId() == R.id.wopay_recharge_card_success_backBtn) {
            goBack();
        }
        if (v.getId() == R.id.wopay_recharge_card_success_withdrawBtn) {
           final UserInfoBean userInfoBean = prefs.getUserInfo();
           // Only the value "1" goes straight to the bind-status query; any other value, including
           // null, shows the reminder dialog instead.
           final String realNameFlag = userInfoBean.get_201107();
           if ("1".equals(realNameFlag)) {
               queryWithdrawBindStatus();
           } else {
                new MyAlertDialog.Builder(this)
                .setTitle(getString(R.string.wopay_comm_warm_remind))
                .setMessage(
                        getString(R.string.wopay_money_wochange_remind_identification))
                .setPositiveButton(
                        getString(R.string.wopay_money_wochange_indentification),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialoginterface,
                                    int i) {
                                // For "2" the activity also passes the username and userid from
                                // _201102 and _201111. For "3", "4" and any other value it passes
                                // only userstate.
                                if ("2".equals(realNameFlag)) {
                                    Intent itt = new Intent(
                                            RechargeCardSuccessActivity.this,
                                            NameIdActivity.class);
                                    String un = userInfoBean.get_201102();
                                    String ui = userInfoBean.get_201111();
                                    itt.putExtra("username", un);
                                    itt.putExtra("userid", ui);
                                    itt.putExtra("userstate", realNameFlag);
                                    startActivity(itt);
                                } else {
                                    if ("3".equals(realNameFlag)
                                            || "4".equals(realNameFlag)) {
                                        Intent itt = new Intent(
                                                RechargeCardSuccessActivity.this,
                                                NameIdActivity.class);
                                        itt.putExtra("userstate", realNameFlag);
                                        startActivity(itt);
                                    } else {
                                        Intent itt = new Intent(
                                                RechargeCardSuccessActivity.this,
                                                NameIdActivity.class);
                                        itt.putExtra("userstate", realNameFlag);
                                        startActivity(itt);
                                    }
                                    dialoginterface.dismiss();
                                }
                            }
                        })
                        .setNegativeButton(
                                getString(R.string.wopay_comm_cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
            	}
            }
        if (v.getId() == R.id.wopay_recharge_card_success_rechargeBtn) {
            // setClass changes only the target of the incoming intent, so every extra this screen
            // received goes back to RechargeCardActivity unchanged.
            intent.setClass(this, RechargeCardActivity.class);
			startActivity(intent);
            }
        }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is consumed here, so Android's default back handling never runs for this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            // Back always goes through goBack instead of the default finish.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 传回哪个界面
     */
    private void goBack() {
        // Reused in the second branch below, so the parent activity gets this screen's original
        // extras along with the new flags.
        Intent intent = getIntent();

        // When the recorded parent is WalletMainActivity, the screen returns to a class loaded by
        // name at runtime. CLEAR_TOP with SINGLE_TOP brings an existing instance forward and
        // removes the activities above it. The broadcast with value 2 is sent after that launch.
        if (MyApplication.rechargeCardParent.equals(WalletMainActivity.class
                .getName())) {
            try {
                Class<?> className = Class
                        .forName("cn.sysavex.wallet.login.MainActivity");
                if (className == null) {
                    return;
                }
                Intent itt2 = new Intent(this, className);
                itt2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(itt2);
                MyBroadcast.sendMainSelectBroadcast(this, 2);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

        } else if (MyApplication.rechargeCardParent != null
                && !"".equals(MyApplication.rechargeCardParent)) {
            MyBroadcast.sendMainSelectBroadcast(this, 2);
            intent.setClassName(this, MyApplication.rechargeCardParent);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        // Runs after whichever branch ran, so this screen never stays on the back stack after
        // goBack.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume, including the first one after onCreate, starts PollingService with isSys
        // set to false.
        Intent intent1 = new Intent(this, PollingService.class);
        intent1.putExtra("isSys", false);
        startService(intent1);
        // In result mode the info and button rows are hidden, and the on-screen back button is
        // rebound to a plain finish. The hardware back key still goes through onKeyDown and
        // goBack, so the two can lead to different screens.
        if (getIntent().getStringExtra("rechargeResult") != null) {
            ll.setVisibility(View.INVISIBLE);
            btnll.setVisibility(View.INVISIBLE);
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // When MyApplication.topActivity is null, this screen also opens
            // GesturePassCreateActivity on top of itself.
            if (MyApplication.topActivity == null) {
                startActivity(new Intent(this, GesturePassCreateActivity.class));
            }
        }
    }

    /**
     * 取现前查询绑定状态
     * @TX01 
     */
    private void queryWithdrawBindStatus() {
        // 判断当前网络
        if (!AndroidTools.isNetworkConnected(RechargeCardSuccessActivity.this)) {
            showToast(getString(R.string.wopay_comm_network_not_connected));
        } else {
            // The account number, mobile and real name come from prefs. The fixed idType,
            // completTime and sign values go into the TX01 XML unchanged.
            final String accountId = prefs.getUserNumber();
            final String idType = "2";
            final String mobile = prefs.getMobile();
            
            UserInfoBean user = prefs.getUserInfo();
            String myRealName = user.get_201102();
            showLoadingDialog();
            final String completTime = "7";
            final String sign = "FfX3pl2SuPdFwBxQg6QAPA==";
            showLoadingDialog();

            String url = RequestUrlBuild.getUrl_TX01(this);
            String word = RequestXmlBuild.getXML_TX01(this, accountId, idType, mobile,
            		myRealName, completTime, sign);
            XMLHttpClient req = new XMLHttpClient(this,
                    Request.Method.POST, url, word,
                    new Response.Listener<XmlPullParser>() {
                        @Override
                        public void onResponse(XmlPullParser response) {
                            // The loading dialog is closed first on every success response, before
                            // the body is checked.
                            closeLoadingDialog();
                            // A null parse result, a non-"0" resultcode and a null result list
                            // each end in a toast and keep this screen open. A non-"0" code shows
                            // the server's reason when one is present and the generic error text
                            // otherwise.
                            ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
                            if (bean == null) {
                                showToast(getString(R.string.wopay_comm_server_not_responding));
                            } else {
                                String resultcode = bean.getResultcode();
                                if (!resultcode.equals("0")) {// 交易有失败的
                                    String errorMsg = getString(R.string.wopay_comm_server_request_error);
                                    if (!TextUtils.isEmpty(bean.getReason())) {
                                        errorMsg = bean.getReason();
                                    }
                                    showToast(errorMsg);
                                } else {
                                    if (bean.getResults() == null) {
                                        showToast(getString(R.string.wopay_comm_server_not_data));
                                    } else {
                                        // The size of the result list picks the next screen. For
                                        // example, two entries open WithdrawActivity, while an
                                        // empty list opens WithdrawBindActivity so a card can be
                                        // bound first.
                                        int withdrawBindBankNum = bean.getResults().size();
                                        
                                        Intent intent = new Intent();
                                        // The withdraw flow inherits this screen's recorded
                                        // parent, because this screen finishes right after the
                                        // launch and cannot be returned to.
                                        MyApplication.withdrawParent = MyApplication.rechargeCardParent;
                                        if (withdrawBindBankNum > 0) {
                                            intent.setClass(RechargeCardSuccessActivity.this, WithdrawActivity.class);
                                        } else {
                                            intent.setClass(RechargeCardSuccessActivity.this, WithdrawBindActivity.class);
                                        }
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a transport failure the dialog closes, and the Volley error
                            // message is used as the key into HttpState's message map for the
                            // toast text.
                            closeLoadingDialog();
                            String state = VolleyErrorHelper.getMessage(error);
                            String errorMsg = HttpState.getHttpStateMap().get(state);
                            showToast(errorMsg);
                        }
                    });
            // The request runs asynchronously on the application-wide queue; both listeners above
            // are called back after onClick has returned.
            MyApplication.getInstance().addToRequestQueue(req, TAG);
        }
    }

 
    /**
     * The dialog cannot be cancelled by the back key or an outside touch, so it stays up until a
     * listener of the TX01 request closes it.
     */
    private void showLoadingDialog() {
        if (loadDialog == null) {
            loadDialog = new LoadingDialog(this);
            loadDialog.setCancelable(false);
            loadDialog.setCanceledOnTouchOutside(false);
            loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
        }
        loadDialog.show();
    }
    
    /**
     * Dismisses without discarding the instance, so the next showLoadingDialog reuses the same
     * dialog.
     */
    private void closeLoadingDialog() {
        if (loadDialog != null) {
            loadDialog.dismiss();
        }
    }
    
    /**
     * 显示短提示框
     * @param str
     */
    private void showToast(String str) {
        // Every message from this screen uses the long duration and the toast_anim animation
        // style.
        MyToastHelper.makeText(this, str, MyToastHelper.LENGTH_LONG).setAnimation(R.style.toast_anim).show();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
