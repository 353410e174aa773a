/*
 * Lets a signed-in user add one security question and its answer, with the payment password
 * required. On create it reads the questions already set from the launching intent, loads the full
 * question list from the server, removes the ones already set and preselects one. A broadcast
 * receiver keeps the chosen question and the submit button's enabled state in step with what the
 * user enters. Submitting runs a fixed chain: toAddAnswer checks the input locally, fetchCipherKey
 * hands a key from the server to the password field and reads the field's output, then
 * submitAnswer sends the question number, the MD5 of the answer and that output. On success it
 * returns the new question to the caller, opens ModifySecurityQuestionActivity and closes itself.
 */
package com.unicom.wopay.account.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.account.bean.QuestionBean;
import com.unicom.wopay.base.ExtBaseActivity;
import com.unicom.wopay.base.dialog.QuestionSpinerPopWindow;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.Constants;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.aes.Encode;
import com.unicom.wopay.utils.diy.MyEditText;
import com.unicom.wopay.utils.diy.MyStrengEditText;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Network replies arrive on Volley listener callbacks, which close the loading dialog first and
 * then either show an error or move the flow on; every request here is queued with TAG as its tag.
 */
public class AddSecurityQuestionActivity extends ExtBaseActivity {

    private static final String TAG = AddSecurityQuestionActivity.class
        .getSimpleName();
    MyStrengEditText payPassEdt;
    TextView errorTipsTV;
    Button goback;
    Button questionBtn;
    MyEditText answerEdt;
    /**
     * Server questions left after removing those in listAdded; rebuilt on each successful load and
     * handed to the picker popup.
     */
    ArrayList<QuestionBean> list;
    /**
     * Questions already set, taken from the "list" extra in onCreate; may be null, in which case
     * loadQuestionList skips the filtering.
     */
    ArrayList<QuestionBean> listAdded;
    QuestionSpinerPopWindow questionPop;
    Button addSecurityAnswer;
    TextView quesNo;
    private String errorMsg;
    /**
     * Output of the password field, read right after the cipher key is set in fetchCipherKey and
     * sent by submitAnswer.
     */
    private String payPassword;
    /**
     * Number of the chosen question; stays empty until an intent extra, the server list or a
     * picker broadcast fills it, and toAddAnswer refuses to submit while it is empty.
     */
    String questionNum = "";

    /**
     * Handles two actions: textChange comes through the context registration and questionChoice
     * through LocalBroadcastManager, both set up in registerBroadcastReciver.
     */
    BroadcastReceiver myBR = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.unicom.wopay.utils.broadcast.textChange")
                || action
                    .equals("com.unicom.wopay.utils.broadcast.questionChoice")) {
                // Only a picker choice carries extras; it replaces both the stored question number
                // and the button text.
                if (action
                    .equals("com.unicom.wopay.utils.broadcast.questionChoice")) {
                    questionNum = intent.getExtras().getString("questionNum");
                    String question = intent.getExtras().getString("question");
                    questionBtn.setText(question);
                }
                // Either action re-evaluates the submit button: it is enabled only while the
                // answer is non-empty and getOutput3() on the password field is positive, the same
                // password test toAddAnswer makes.
                if (answerEdt.getText().toString().length() > 0
                    && payPassEdt.getOutput3() > 0) {
                    addSecurityAnswer.setEnabled(true);
                } else {
                    addSecurityAnswer.setEnabled(false);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Removes both registrations made in onCreate before the activity is destroyed, pairing
        // with registerBroadcastReciver.
        unregisterBroadcastReciver();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and the "list" extra are read before super.onCreate; getExtras() must be
        // non-null, so the caller has to start this screen with extras.
        setContentView(R.layout.wopay_account_add_security_question);
        listAdded = (ArrayList<QuestionBean>)getIntent().getExtras().getSerializable("list");
        MyLog.e(TAG, "onCreate get added question List>>>>>>>>>>>>>>>>>>>>>>>>>>");
        // The license is set on the class before super.onCreate and before initPassGuardKeyBoard
        // below sets up the keyboard.
        MyStrengEditText.setLicense(getString(R.string.wopay_keybox_license_nfc));
        super.onCreate(savedInstanceState);
        errorTipsTV = (TextView)findViewById(R.id.errorTipsTV);
        goback = (Button)findViewById(R.id.wopay_bankcard_join_backBtn);
        goback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        questionBtn = (Button)findViewById(R.id.questionBtn);
        questionBtn.setOnClickListener(this);
        quesNo = (TextView)findViewById(R.id.question_no_tv);
        Map<String, String> map = Constants.getSecretQuestionMap();
        // Default label built from the entry under key "13" of the question map; replaced below
        // when the caller passes a question, or later by loadQuestionList.
        questionBtn.setText("密保问题:" + map.get("13"));
        // When the caller names a question by question_no, that number and question_content win,
        // and loadQuestionList will not overwrite them.
        if (getIntent().hasExtra("question_no")) {
            quesNo.setText(getIntent().getStringExtra("question_no"));
            questionNum = getIntent().getStringExtra("question_no");
            questionBtn.setText("密保问题:" + getIntent().getStringExtra("question_content"));
        }
        payPassEdt = (MyStrengEditText)findViewById(R.id.mySecurityPassEdt);
        // Password input accepts only letters, digits and the listed symbols, at most 24
        // characters, kept encrypted, with the main layout given as its scroll view.
        payPassEdt.setMatchRegex("^[A-Za-z0-9`~!@#$%^]+$");
        payPassEdt.setEncrypt(true);
        payPassEdt.setMaxLength(24);
        payPassEdt.needScrollView(true);
        payPassEdt.setScrollView(findViewById(R.id.wopay_main_layout));
        payPassEdt.initPassGuardKeyBoard();
        answerEdt = (MyEditText)findViewById(R.id.answerEdt);
        addSecurityAnswer = (Button)findViewById(R.id.addSecurityAnswer);
        addSecurityAnswer.setOnClickListener(this);
        // Starts the question load; the reply arrives later on a callback, after the receivers
        // below are registered.
        loadQuestionList(false);
        registerBroadcastReciver();

        String val = "￥&=";
        MyLog.e("md5", "val====" + Encode.Md5(val, false));
    }

    @Override
    public void onClick(View view) {
        // Both branches clear the previous error tip before acting.
        if (view.getId() == R.id.questionBtn) {
            setErrorTips("");
            showQuestionDialog();
        }
        if (view.getId() == R.id.addSecurityAnswer) {
            setErrorTips("");
            toAddAnswer();
        }
    }

    /**
     * Without a network only a toast is shown and list keeps its previous value, which is null
     * before the first successful load.
     */
    private void loadQuestionList(final boolean isShowDialog) {
        if (!AndroidTools.isNetworkConnected(this)) {
            showToast(getString(R.string.wopay_comm_network_not_connected));
        } else {
            showLoadingDialog();
            String url = RequestUrlBuild.getUrl_MB(this);
            String xml = RequestXmlBuild.getXML_MB(this);
            XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST,
                url, xml, new Response.Listener<XmlPullParser>() {

                    @Override
                    public void onResponse(XmlPullParser result) {
                        closeLoadingDialog();
                        ResponceXmlBean bean = ResponceXmlAnalyze
                            .analyzeXml(result);
                        // A null parse result, a missing result code or any code other than "0"
                        // ends here, with the server's reason, or a fallback text, shown in the
                        // tip line.
                        if (bean == null) {
                            setErrorTips("服务器无响应.");
                        } else if (TextUtils.isEmpty(bean.getResultcode())
                            || !bean.getResultcode().equals("0")) {
                            String errorMsg = "系统错误";
                            if (!TextUtils.isEmpty(bean.getReason())) {
                                errorMsg = bean.getReason();
                            }
                            setErrorTips(errorMsg);
                        } else {
                            list = new ArrayList<QuestionBean>();
                            if (list.size() > 0) {
                                list.clear();
                            }
                            // Each result map yields one QuestionBean, its id from key "201101"
                            // and its content from key "201102".
                            for (HashMap<String, String> hashMap : bean
                                .getResults()) {
                                QuestionBean vo = new QuestionBean();
                                vo.setQuesid(hashMap.get("201101"));
                                vo.setQuesContent(hashMap.get("201102"));
                                MyLog.e("question",
                                    "question no is === " + vo.getQuesid());
                                MyLog.e("question", "question cont is === "
                                    + vo.getQuesContent());
                                list.add(vo);
                            }
                            if (list.size() > 0) {
                                /**
                                 * 从总的密保问题列表中去掉已设置的问题
                                 * */
                                MyLog.e(TAG, ">>>>>>>>>>>>>>>sort question begin");

                                // Questions already set are matched by content, not id, and only
                                // the first match for each is removed. Example: the server gives
                                // A, B, C and listAdded holds B, so list ends as A, C.
                                if (listAdded != null) {
                                    for (int i = 0; i < listAdded.size(); i++) {
                                        for (int j = 0; j < list.size(); j++) {
                                            if (listAdded
                                                .get(i)
                                                .getQuesContent()
                                                .equals(list.get(j)
                                                    .getQuesContent())) {
                                                list.remove(j);
                                                break;
                                            }
                                        }
                                    }
                                }
                                MyLog.e(TAG, ">>>>>>>>>>>>>>>sort question end");
                                // Unless the caller fixed the question, the last remaining one
                                // becomes the default; in the example above that is C, whose id
                                // goes into questionNum.
                                if (!list.isEmpty()
                                    && !getIntent().hasExtra("question_no")) {
                                    questionBtn.setText("密保问题:"
                                        + list.get(list.size() - 1)
                                            .getQuesContent());
                                    questionNum = list.get(list.size() - 1)
                                        .getQuesid();
                                }
                            } else
                                showToast("无密保问题列表");
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        closeLoadingDialog();
                        // Volley errors are turned into a message key and looked up in HttpState's
                        // map; the result is only toasted, not put in the tip line.
                        String state = VolleyErrorHelper.getMessage(error);
                        String errorMsg = HttpState.getHttpStateMap()
                            .get(state);
                        MyLog.e(TAG, "state:" + state + "===errorMsg:"
                            + errorMsg);

                        showToast(errorMsg);

                    }
                });

            MyApplication.getInstance().addToRequestQueue(req, TAG);
        }
    }

    /**
     * 此方法未被调用
     */
    private void loadUserQuestions() {
        showLoadingDialog();
        String url = RequestUrlBuild.getUrl_MM12(this);
        String xml = RequestXmlBuild.getXML_MM12(this, prefs.getUserInfo()
            .get_201104());
        XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST, url,
            xml, new Response.Listener<XmlPullParser>() {

                @Override
                public void onResponse(XmlPullParser result) {
                    closeLoadingDialog();
                    ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(result);
                    if (bean == null) {
                        setErrorTips("服务器无响应.");
                    } else if (TextUtils.isEmpty(bean.getResultcode())
                        || !bean.getResultcode().equals("0")) {
                        String errorMsg = "系统错误";
                        if (!TextUtils.isEmpty(bean.getReason())) {
                            errorMsg = bean.getReason();
                        }
                        setErrorTips(errorMsg);
                    } else {
                        // Unlike loadQuestionList, this appends to the existing list instead of
                        // rebuilding it, then opens the picker if anything is in it.
                        for (HashMap<String, String> hashMap : bean
                            .getResults()) {
                            QuestionBean vo = new QuestionBean();
                            vo.setQuesid(hashMap.get("201101"));
                            vo.setQuesContent(hashMap.get("201102"));
                            list.add(vo);
                        }
                        if (list.size() > 0) {
                            showQuestionDialog();
                        } else
                            showToast("无密保问题列表");
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    closeLoadingDialog();
                    String state = VolleyErrorHelper.getMessage(error);
                    String errorMsg = HttpState.getHttpStateMap().get(state);
                    MyLog.e(TAG, "state:" + state + "===errorMsg:" + errorMsg);

                    showToast(errorMsg);

                }
            });

        MyApplication.getInstance().addToRequestQueue(req, TAG);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * textChange is registered on the context and questionChoice only with the local broadcast
     * manager, so a questionChoice sent as a normal broadcast would not reach myBR.
     */
    private void registerBroadcastReciver() {
        MyLog.e(TAG, "registerBroadcastReciver");
        IntentFilter it = new IntentFilter();
        it.addAction("com.unicom.wopay.utils.broadcast.textChange");
        registerReceiver(myBR, it);
        LocalBroadcastManager.getInstance(this).registerReceiver(myBR, new IntentFilter("com.unicom.wopay.utils.broadcast.questionChoice"));
    }

    private void unregisterBroadcastReciver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myBR);
        unregisterReceiver(myBR);
    }

    /*
     * 初始化 选择问题pop
     */
    private void showQuestionDialog() {
        // The popup is built once, sized to the button's width and given list as it stands at that
        // moment; later calls only show it again below the button, raised by 5 pixels.
        if (questionPop == null) {
            questionPop = new QuestionSpinerPopWindow(
                AddSecurityQuestionActivity.this);
            questionPop.setWidth(questionBtn.getWidth());
            questionPop.setData(list);
        }
        questionPop.showAsDropDown(questionBtn, 0, -5);
    }

    private void setErrorTips(String string) {
        errorTipsTV.setText(string);
        // An empty string both clears and hides the tip, which is how callers reset it.
        if (TextUtils.isEmpty(string)) {
            errorTipsTV.setVisibility(View.GONE);
        } else {
            errorTipsTV.setVisibility(View.VISIBLE);
        }

    }

    private void toAddAnswer() {
        // Checks run in this order and stop at the first failure, each with its own tip: password
        // entered, question chosen, answer present, length 2 to 24, no space. Example: answer "a"
        // fails the length test; "ab cd" passes it but fails the space test.
        if (payPassEdt.getOutput3() <= 0) {
            setErrorTips("请输入支付密码");
            return;
        }
        if (TextUtils.isEmpty(questionNum)) {
            setErrorTips("请选择密保问题");
            return;
        }
        String passAnswer = answerEdt.getText().toString();
        if (TextUtils.isEmpty(passAnswer)) {
            setErrorTips("请输入密保答案");
            return;
        }
        if (passAnswer.length() < 2 || passAnswer.length() > 24) {
            setErrorTips("2-24位，太长太短不好哦");
            return;
        }
        // Only the plain space character is tested here.
        if (passAnswer.indexOf(" ") != -1) {
            setErrorTips("不能用空格呦");
            return;
        }
        // Only an input that passes every check, with a network, starts fetchCipherKey; without a
        // network a toast shows and nothing is sent.
        if (!AndroidTools.isNetworkConnected(this)) {
            showToast(getString(R.string.wopay_comm_network_not_connected));
        } else
            fetchCipherKey();
    }

    /**
     * 请求密钥
     */
    private void fetchCipherKey() {
        showLoadingDialog();
        String url = RequestUrlBuild.getUrl_MM10(this);
        String mobile = prefs.getMobile();
        // Requests a key using the stored mobile number and the fixed argument "6".
        String xml1 = RequestXmlBuild.getXML_MM10(this, "6", mobile);
        XMLHttpClient request2 = new XMLHttpClient(this, Request.Method.POST,
            url, xml1, new Response.Listener<XmlPullParser>() {

                @Override
                public void onResponse(XmlPullParser result) {
                    closeLoadingDialog();
                    ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(result);
                    if (bean == null) {
                        setErrorTips(getString(R.string.wopay_comm_server_not_responding));
                    } else if (!bean.getResultcode().equals("0")) {
                        errorMsg = getString(R.string.wopay_comm_server_request_error);
                        if (!TextUtils.isEmpty(bean.getReason())) {
                            errorMsg = bean.getReason();
                        }
                        setErrorTips(errorMsg);
                    } else if (null == bean.getResults()
                        || bean.getResults().size() == 0) {
                        showToast(getString(R.string.wopay_comm_server_not_data));
                        errorMsg = getString(R.string.wopay_comm_server_not_data);
                        setErrorTips(errorMsg);
                    } else {
                        // Only the first result is read; if it has no "201101" entry the key stays
                        // empty and is still passed to the field.
                        HashMap<String, String> item = bean.getResults().get(0);
                        String cipherKey = "";
                        if (item.containsKey("201101")) {
                            cipherKey = item.get("201101");
                        }
                        payPassEdt.setCipherKey(cipherKey);
                        // payPassword is read only after setCipherKey, so it reflects the key just
                        // received, and submitAnswer is called only once it is set.
                        payPassword = payPassEdt.getOutput4();

                        submitAnswer();

                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    closeLoadingDialog();
                    String state = VolleyErrorHelper.getMessage(error);
                    String errorMsg = HttpState.getHttpStateMap().get(state);
                    showToast(errorMsg);
                }
            });
        MyApplication.getInstance().addToRequestQueue(request2, TAG);
    }

    private void submitAnswer() {
        showLoadingDialog();
        String url = RequestUrlBuild.getUrl_MM13(this);
        // Sends the user info's _201101 value, the chosen number, the MD5 of the trimmed answer
        // and the password output; the answer text itself is not in the request.
        String xml = RequestXmlBuild.getXML_MM13(this, prefs.getUserInfo()
                .get_201101(), questionNum,
            Encode.Md5(answerEdt.getText().toString().trim(), false), payPassword);
        XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST, url,
            xml, new Response.Listener<XmlPullParser>() {

                @Override
                public void onResponse(XmlPullParser result) {
                    closeLoadingDialog();
                    ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(result);
                    if (bean == null) {
                        setErrorTips("服务器无响应.");
                    } else if (TextUtils.isEmpty(bean.getResultcode())
                        || !bean.getResultcode().equals("0")) {
                        String errorMsg = "系统错误";
                        if (!TextUtils.isEmpty(bean.getReason())) {
                            errorMsg = bean.getReason();
                        }
                        setErrorTips(errorMsg);
                    } else {
                        // Success also needs the reason "ok"; a code "0" with any other reason
                        // only closes the loading dialog.
                        if (bean.getReason().equals("ok")) {
                            String errorMsg = "密保问题添加成功";
                            showToast(errorMsg);
                            MyLog.e(TAG, ">>>>>>>>>>>>>>>goback");
                            Intent intent = getIntent();
                            QuestionBean questionAdded = new QuestionBean();
                            questionAdded.setQuesid(questionNum); // 问题的编号
                            // The content is the button's text as shown, label prefix included
                            // when one was set.
                            questionAdded.setQuesContent(questionBtn.getText().toString()); // 问题的内容
                            intent.putExtra("question", questionAdded);
                            // The result is set on the launching intent before finish, so a caller
                            // that used startActivityForResult gets the new question under
                            // "question" with RESULT_OK.
                            setResult(RESULT_OK, intent);

                            // Besides returning a result, it also opens
                            // ModifySecurityQuestionActivity as a new screen before finishing this
                            // one.
                            Intent intent2 =new Intent(AddSecurityQuestionActivity.this, ModifySecurityQuestionActivity.class);
                            startActivity(intent2);
                            finish();
                        }
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    closeLoadingDialog();
                    String state = VolleyErrorHelper.getMessage(error);
                    String errorMsg = HttpState.getHttpStateMap().get(state);
                    MyLog.e(TAG, "state:" + state + "===errorMsg:" + errorMsg);
                    showToast(errorMsg);
                }
            });

        MyApplication.getInstance().addToRequestQueue(req, TAG);
    }

}
