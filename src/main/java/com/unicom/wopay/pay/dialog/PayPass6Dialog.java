/*
 * Shows a six-dot payment password dialog backed by the PassGuard secure keyboard and, once six
 * characters are entered, submits them through two chained server calls. The constructor loads the
 * dot drawables and binds the hosting context as the close listener, and initView wires the dot
 * views, the cancel button and digitWatcher. The watcher redraws the dots on each change. When
 * getOutput3 reaches 6, it stops the keyboard and calls fetchCipherKey, whose success sets the
 * cipher key and then calls YEZF03 with getOutput4. Only a successful YEZF03 sets passed before
 * dialogClosed fires, and errors from either call are written to errTip.
 */
package com.unicom.wopay.pay.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.base.BaseDialog;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.diy.AntiOverLappedToast;
import com.unicom.wopay.utils.diy.MyStrengEditText;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * 支付密码键盘dialog(安全控件)
 */
public class PayPass6Dialog extends BaseDialog {

    /**
     * Tag under which YEZF03 queues its request.
     */
    private static final String TAG = PayPass6Dialog.class.getSimpleName();

    /**
     * Constructor arguments copied unchanged into the YEZF03 request body, together with bankCode
     * below.
     */
    String payType = "";
    String bankCode = "";

    /**
     * Implemented by the hosting context, which the constructor casts to this type; called after
     * dismiss both from the cancel button and after a successful YEZF03.
     */
    public interface OnDialogClosed {
        void dialogClosed();
    }

    /*安全键盘*/
    MyStrengEditText m_guardEt;

    static {
        // Loads the native PassGuard library when the class is first initialised, before any
        // MyStrengEditText here is used; if the library cannot be found, initialisation fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("PassGuard");
    }

    OnDialogClosed onDialogClosed;
    /** True once YEZF03 took the password, so the listener tells a confirmed choice from a cancel. */
    public boolean passed;

    /**
     * Sets the keyboard license before initView creates the secure field. The context must
     * implement OnDialogClosed, or the cast throws ClassCastException. The empty and filled dot
     * drawables are loaded once here and shared by all six dot views.
     */
    public PayPass6Dialog(Context context, int theme, int animSty8, int flags, int BGdim, boolean cancelable, String paytype, String bankcode) {
        super(context, theme, animSty8, flags, BGdim, cancelable);
        MyStrengEditText.setLicense(context.getString(R.string.wopay_keybox_license_nfc));
        this.payType = paytype;
        this.bankCode = bankcode;
        this.onDialogClosed = (OnDialogClosed) context;
        emptyd = context.getResources().getDrawable(
                R.drawable.wopay_passguard_six_small_bg);
        pointd = context
                .getResources()
                .getDrawable(R.drawable.wopay_passguard_six_small_point);
    }

    // 点击事件
    @Override
    public void onClick(View v) {
        // Only the six dot views route here, and a tap on any of them restarts entry from scratch
        // rather than editing one digit.
        if (v.getId() == R.id.wopay_in1 || v.getId() == R.id.wopay_in2
                || v.getId() == R.id.wopay_in3 || v.getId() == R.id.wopay_in4
                || v.getId() == R.id.wopay_in5 || v.getId() == R.id.wopay_in6) {
            commonHandle(m_guardEt);
        }
    }


    /**
     * Resets every dot to empty, clears the secure field and reopens its keyboard; the argument
     * must be a MyStrengEditText or the casts throw ClassCastException.
     */
    private void commonHandle(View v) {
        iv1.setImageDrawable(emptyd);
        iv2.setImageDrawable(emptyd);
        iv3.setImageDrawable(emptyd);
        iv4.setImageDrawable(emptyd);
        iv5.setImageDrawable(emptyd);
        iv6.setImageDrawable(emptyd);

        ((MyStrengEditText) v).clear();
        ((MyStrengEditText) v).StartPassGuardKeyBoard();
    }

    /*安全键盘小黑点背景文本框*/
    ImageView iv1;
    ImageView iv2;
    ImageView iv3;
    ImageView iv4;
    ImageView iv5;
    ImageView iv6;

    ImageButton toCancelBtn;

    // 使用drawable来改变黑点的显示
    final Drawable emptyd;
    final Drawable pointd;

    /**
     * Keeps the dots in step with the secure field: for a getOutput3 value n from 0 to 6, the
     * first n dots show pointd and the rest show emptyd. For example, n = 2 fills iv1 and iv2, and
     * any other value leaves the dots as they were.
     */
    TextWatcher digitWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (m_guardEt.getOutput3() == 0) {
                iv1.setImageDrawable(emptyd);
                iv2.setImageDrawable(emptyd);
                iv3.setImageDrawable(emptyd);
                iv4.setImageDrawable(emptyd);
                iv5.setImageDrawable(emptyd);
                iv6.setImageDrawable(emptyd);
            }
            if (m_guardEt.getOutput3() == 1) {
                iv1.setImageDrawable(pointd);
                iv2.setImageDrawable(emptyd);
                iv3.setImageDrawable(emptyd);
                iv4.setImageDrawable(emptyd);
                iv5.setImageDrawable(emptyd);
                iv6.setImageDrawable(emptyd);
            }
            if (m_guardEt.getOutput3() == 2) {
                iv1.setImageDrawable(pointd);
                iv2.setImageDrawable(pointd);
                iv3.setImageDrawable(emptyd);
                iv4.setImageDrawable(emptyd);
                iv5.setImageDrawable(emptyd);
                iv6.setImageDrawable(emptyd);
            }
            if (m_guardEt.getOutput3() == 3) {
                iv1.setImageDrawable(pointd);
                iv2.setImageDrawable(pointd);
                iv3.setImageDrawable(pointd);
                iv4.setImageDrawable(emptyd);
                iv5.setImageDrawable(emptyd);
                iv6.setImageDrawable(emptyd);
            }
            if (m_guardEt.getOutput3() == 4) {
                iv1.setImageDrawable(pointd);
                iv2.setImageDrawable(pointd);
                iv3.setImageDrawable(pointd);
                iv4.setImageDrawable(pointd);
                iv5.setImageDrawable(emptyd);
                iv6.setImageDrawable(emptyd);
            }
            if (m_guardEt.getOutput3() == 5) {
                iv1.setImageDrawable(pointd);
                iv2.setImageDrawable(pointd);
                iv3.setImageDrawable(pointd);
                iv4.setImageDrawable(pointd);
                iv5.setImageDrawable(pointd);
                iv6.setImageDrawable(emptyd);
            }
            // Six matches setMaxLength in initView, so this branch ends entry: the keyboard closes
            // and fetchCipherKey starts the server round trip.
            if (m_guardEt.getOutput3() == 6) {
                iv1.setImageDrawable(pointd);
                iv2.setImageDrawable(pointd);
                iv3.setImageDrawable(pointd);
                iv4.setImageDrawable(pointd);
                iv5.setImageDrawable(pointd);
                iv6.setImageDrawable(pointd);

                m_guardEt.StopPassGuardKeyBoard();
                fetchCipherKey();
            }

        }
    };

    TextView errTip;

    /**
     * The secure field is configured first; focus and initPassGuardKeyBoard come last, after the
     * watcher is attached and all six dot views it writes to have been assigned.
     */
    @Override
    protected View initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.wopay_pay_check_pass, null);

        errTip = (TextView) view.findViewById(R.id.errtip_tv);

        m_guardEt = (MyStrengEditText) view.findViewById(R.id.wopay_paypass_done_edit1);
        m_guardEt.setEncrypt(true);// 密文
        m_guardEt.setMaxLength(6); // 长度
        m_guardEt.useNumberPad(true); // 数字
        // 注册点击事件监听器监听

        /*安全键盘小黑点*/
        iv1 = (ImageView) view.findViewById(R.id.wopay_in1);
        // Each dot forwards taps to this dialog's onClick, which restarts entry.
        iv1.setOnClickListener(this);

        iv2 = (ImageView) view.findViewById(R.id.wopay_in2);
        iv2.setOnClickListener(this);

        iv3 = (ImageView) view.findViewById(R.id.wopay_in3);
        iv3.setOnClickListener(this);

        iv4 = (ImageView) view.findViewById(R.id.wopay_in4);
        iv4.setOnClickListener(this);

        iv5 = (ImageView) view.findViewById(R.id.wopay_in5);
        iv5.setOnClickListener(this);

        iv6 = (ImageView) view.findViewById(R.id.wopay_in6);
        iv6.setOnClickListener(this);

        toCancelBtn = (ImageButton) view.findViewById(R.id.toCancelBtn);
        toCancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismisses first, then notifies the host with passed still false, which the host
                // can read as a cancel.
                dismiss();
                onDialogClosed.dialogClosed();
            }
        });

        m_guardEt.addTextChangedListener(digitWatcher);
        m_guardEt.requestFocus();
        m_guardEt.initPassGuardKeyBoard();

        return view;
    }

    /**
     * Requests a cipher key with MM10 for the stored mobile and the literal type "6". A null bean
     * or an empty results list shows a fixed message, and a result code other than "0" shows the
     * server reason or a generic string. On success, the "201101" entry of the first result map
     * becomes the field's cipher key before YEZF03 reads getOutput4; if that entry is absent, an
     * empty string is used.
     */
    private void fetchCipherKey() {
        String url = RequestUrlBuild.getUrl_MM10(context);
        String mobile = prefs.getMobile();
        String word = RequestXmlBuild.getXML_MM10(context, "6", mobile);

        XMLHttpClient req = new XMLHttpClient(context, Request.Method.POST, url, word, new Response.Listener<XmlPullParser>() {
            @Override
            public void onResponse(XmlPullParser response) {
                ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
                if (bean == null) {
                    showErr("服务器未返回数据");
                } else if (!bean.getResultcode().equals("0")) {
                    String errorMsg = context.getString(R.string.wopay_comm_server_request_error);
                    if (!TextUtils.isEmpty(bean.getReason())) {
                        errorMsg = bean.getReason();
                    }
                    showErr(errorMsg);
                } else if (bean.getResults() == null || bean.getResults().size() == 0) {
                    showErr("服务器未返回数据");
                } else {
                    HashMap<String, String> map = (HashMap) bean.getResults().get(0);
                    String cipherKey = "";
                    if (map.containsKey("201101")) {
                        cipherKey = map.get("201101");
                    }

                    m_guardEt.setCipherKey(cipherKey);
                    // The watcher is removed and re-added so it stays registered once, and the
                    // keyboard is started again before the payment request is sent.
                    m_guardEt.removeTextChangedListener(digitWatcher);
                    m_guardEt.addTextChangedListener(digitWatcher);
                    m_guardEt.StartPassGuardKeyBoard();

                    // 确定开始提交支付
                    YEZF03();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Maps the Volley error to a state key and looks up its description in HttpState;
                // an unknown state falls back to the generic request error string.
                String state = VolleyErrorHelper.getMessage(error);
                String stateDesc = HttpState.getHttpStateMap().get(state);
                showErr(TextUtils.isEmpty(stateDesc) ? context.getString(R.string.wopay_comm_server_request_error) : stateDesc);
            }
        });

        // Tagged with the fully qualified class name, whereas YEZF03 uses TAG, the simple name.
        MyApplication.getInstance().addToRequestQueue(req, this.getClass().getName());
    }

    /**
     * Submits the payment with the space-stripped mobile, the stored _201101 value, the literal
     * "2", getOutput4, payType and bankCode. On result code "0" it dismisses, toasts, sets passed
     * and then notifies the host, so passed is already true inside dialogClosed. Any other code
     * shows the reason only when one is present, and a null bean changes nothing on screen.
     */
    public void YEZF03() {
        String url = RequestUrlBuild.getUrl_YEZF03(context);
        String word = RequestXmlBuild.getXML_YEZF03(context, prefs.getMobile().replace(" ", ""),
                prefs.getUserInfo().get_201101(), "", "",
                "2", m_guardEt.getOutput4(), payType, bankCode);
        XMLHttpClient req = new XMLHttpClient(context, Request.Method.POST, url, word,
                new Response.Listener<XmlPullParser>() {
                    @Override
                    public void onResponse(XmlPullParser response) {
                        ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
                        if (bean != null) {
                            if (!TextUtils.isEmpty(bean.getResultcode()) && bean.getResultcode().equals("0")) {
                                dismiss();

                                showToast(context.getResources().getString(R.string.wopay_set_success));

                                passed = true;
                                onDialogClosed.dialogClosed();

                            } else {
                                if (!TextUtils.isEmpty(bean.getReason()))
                                    showErr(bean.getReason());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String state = VolleyErrorHelper.getMessage(error);
                String stateDesc = HttpState.getHttpStateMap().get(state);
                showErr(TextUtils.isEmpty(stateDesc) ? context.getString(R.string.wopay_comm_server_request_error) : stateDesc);
            }
        });
        MyApplication.getInstance().addToRequestQueue(req, TAG);
    }

    /**
     * Writes into errTip; nothing in this class clears it, so a message stays until the next one
     * replaces it.
     */
    private void showErr(String errmsg) {
        this.errTip.setText(errmsg);
    }

    private void showToast(String msg) {
        AntiOverLappedToast.showToast(context, msg, 2000);
    }
}
