/*
 * Lets the user pick how to recover a login password: by security question, through a separate
 * recovery screen, or by calling a support line. onCreate takes the mobile number from the
 * "mobile" extra, falling back to the stored preference, and sets the starting state of the views.
 * onCreate also wires the buttons that pass that number on to the next screens. Every onResume
 * sends a query for that number's security question. The reply posts 1 or 0 to the Handler, which
 * shows or hides securityll, the security-question section shared by the callbacks.
 */
package com.unicom.wopay.account.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.base.ExtBaseActivity;
import com.unicom.wopay.base.dialog.Call400Dialog;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class SafeFindLoginPassActivity extends ExtBaseActivity {
    Button backBtn, callBtn;
    String title = "忘记登录密码";
    String typetitle = "请选择找回登录密码的方式:";

    private View findLiner;
    Button quesBtn;
    private Button mFindLoginPass;
    TextView titleTv, typeTipTv;
    /**
     * Stays empty until onCreate fills it; it is forwarded to both recovery screens and sent in
     * the security-question query.
     */
    String mobile = "";

    @Override
    public void goBack() {
        // The security-question section is hidden before the base class handles the back action.
        securityll.setVisibility(View.GONE);
        super.goBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so its views already exist when the base
        // class's onCreate runs.
        setContentView(R.layout.wopay_account_safe_find_pay_pass_1_prev);
        super.onCreate(savedInstanceState);
        // An explicit extra wins over the number saved in preferences.
        if (getIntent().hasExtra("mobile")) {
            mobile = getIntent().getStringExtra("mobile");
        } else {
            mobile = prefs.getMobile();
        }
        securityll = (LinearLayout) findViewById(R.id.security_question_ll);
        // Without this extra the section keeps its layout visibility until the server query
        // answers.
        if (getIntent().hasExtra("security_question_no")) {
            String questionNo = getIntent().getStringExtra("security_question_no");
            if (TextUtils.isEmpty(questionNo)) {
                securityll.setVisibility(View.GONE);
            } else {
                securityll.setVisibility(View.VISIBLE);
            }
        }
        backBtn = (Button) findViewById(R.id.pass_back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findLiner = findViewById(R.id.wopay_account_safe_findpass_linear);
        titleTv = (TextView) findViewById(R.id.title_tv);
        typeTipTv = (TextView) findViewById(R.id.find_type_tip_tv);
        // Only a "type" extra equal to "login" sets the titles and shows the recovery block; any
        // other value hides it, and no extra leaves it as laid out.
        if (getIntent().hasExtra("type")) {
            if (getIntent().getStringExtra("type").equals("login")) {
                titleTv.setText(title);
                typeTipTv.setText(typetitle);
                findLiner.setVisibility(View.VISIBLE);
            } else
                findLiner.setVisibility(View.GONE);
        }
        quesBtn = (Button) findViewById(R.id.accountSecurityQuestionBtn);
        quesBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // This screen stays on the back stack here, unlike the other recovery button,
                // which finishes it.
                Intent it = new Intent(SafeFindLoginPassActivity.this, SafeFindLoginPass1Activity.class);
                it.putExtra("mobile", mobile);
                startActivity(it);
            }
        });
        callBtn = (Button) findViewById(R.id.call400Btn);
        callBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showCallDialog();
            }
        });
        mFindLoginPass = (Button) findViewById(R.id.wopay_account_safe_findpass_btn);
        mFindLoginPass.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(SafeFindLoginPassActivity.this, NewSafeFindLoginPassActivity.class);
                it.putExtra("mobile", mobile);
                startActivity(it);
                // Finishing removes this screen, so backing out of the new flow skips it.
                finish();
            }
        });
        // The extra is consumed once, so later reads of this intent no longer see it and
        // visibility then depends only on the query result.
        getIntent().removeExtra("security_question_no");
    }

    Call400Dialog callDialog = null;

    /**
     * The dialog is built once and reused; dismissing it first means a tap while it is visible
     * re-shows the same instance.
     */
    private void showCallDialog() {
        if (callDialog == null) {
            callDialog = new Call400Dialog(this, R.style.myCommonDimDialog, R.style.dialog_bottom_anim, Gravity.BOTTOM, true);
        }
        closeCallDialog();
        callDialog.show();
    }

    private void closeCallDialog() {
        if (callDialog != null)
            callDialog.dismiss();
    }

    /**
     * 查询密保问题
     */
    private void querySecurityQuestion() {
        // When offline, only a toast appears, no request is sent and the section keeps its current
        // visibility.
        if (!AndroidTools.isNetworkConnected(this)) {
            showToast(getString(R.string.wopay_comm_network_not_connected));
        } else {
            showLoadingDialog();
            String url = RequestUrlBuild.getUrl_MM12(this);
            String word = RequestXmlBuild.getXML_MM12(this, mobile);
            XMLHttpClient req = new XMLHttpClient(this, 1, url, word, new Response.Listener<XmlPullParser>() {

                @Override
                public void onResponse(XmlPullParser response) {
                    closeLoadingDialog();
                    ResponceXmlBean xmlBean = ResponceXmlAnalyze.analyzeXml(response);
                    if (null == xmlBean) {
                        showToast("");
                        return;
                    }
                    // A missing result code or any code other than "0" counts as failure: the
                    // section is hidden and the server reason, or the fallback text, is shown.
                    if (TextUtils.isEmpty(xmlBean.getResultcode()) || !xmlBean.getResultcode().equals("0")) {
                        String errormsg = "系统错误";
                        if (!TextUtils.isEmpty(xmlBean.getReason())) {
                            errormsg = xmlBean.getReason();
                        }
                        handle.sendEmptyMessage(0);
                        showToast(errormsg);
                        return;
                    }
                    List<HashMap<String, String>> list = xmlBean.getResults();
                    // Success needs a first result map with at least one entry. For example,
                    // results [{q=..}] posts 1 and shows the section, while [{}] or an empty list
                    // posts 0 and hides it.
                    if (list != null && list.size() > 0) {
                        HashMap<String, String> map = list.get(0);
                        if (map.size() > 0) {
                            handle.sendEmptyMessage(1);
                        } else {
                            handle.sendEmptyMessage(0);
                        }
                    } else {
                        if (!TextUtils.isEmpty(xmlBean.getReason())) {
                            String tip = xmlBean.getReason();
                        }
                        handle.sendEmptyMessage(0);
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a transport error the status text from VolleyErrorHelper is looked up in
                    // the HttpState map to pick the toast text; the section's visibility is not
                    // changed.
                    closeLoadingDialog();
                    String status = VolleyErrorHelper.getMessage(error);
                    String str = HttpState.getHttpStateMap().get(status);
                    showToast(str);
                }
            });
            // Adding request to request queue
            MyApplication.getInstance().addToRequestQueue(req, this.getClass().getName());
        }
    }

    LinearLayout securityll;

    /**
     * Created with the activity on the main thread, so messages are handled there; what 1 shows
     * the section, 0 hides it, and other values are ignored.
     */
    Handler handle = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (1 == msg.what) {
                securityll.setVisibility(View.VISIBLE);
            }
            if (msg.what == 0) {
                securityll.setVisibility(View.GONE);
            }
        }

    };

    @Override
    protected void onResume() {
        super.onResume();
        // The query runs on every resume, so returning from another screen refreshes the section's
        // visibility.
        querySecurityQuestion();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
