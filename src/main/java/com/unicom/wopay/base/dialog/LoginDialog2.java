/*
 * Shows a login verification dialog for the phone number already kept in MySharedPreferences, so
 * the user only types a password. Confirming runs a chain of XML POST requests through the app's
 * Volley queue: CX07 fetches a session id, DL04 logs in with it, and on success the user data,
 * session and login state are written to preferences before loginSuccess starts background
 * services, fires SZ02 and BB03, and routes onward. Where the user goes next depends on the static
 * intent field, which can lead to scanning through KJCZ02, to coupons through DZJ01, or straight
 * to the stored activity. The forgot-password path uses CX03 instead. show registers a receiver
 * that enables the confirm button from password input, and dismiss unregisters it.
 */
package com.unicom.wopay.base.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.account.bean.UserInfoBean;
import com.unicom.wopay.account.ui.GesturePassCreateActivity;
import com.unicom.wopay.account.ui.RegisterAllActivity;
import com.unicom.wopay.account.ui.SafeFindLoginPassActivity;
import com.unicom.wopay.base.BaseDialog;
import com.unicom.wopay.coupons.ui.CouponMainActivity;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.pay.dialog.PayTipDialog;
import com.unicom.wopay.pay.ui.PassSettingActivity;
import com.unicom.wopay.pay.ui.ScanActivity;
import com.unicom.wopay.sys.service.DaemonServices;
import com.unicom.wopay.sys.service.PollingService;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.ContinuationClickUtils;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.RegExpValidatorUtils;
import com.unicom.wopay.utils.Tools;
import com.unicom.wopay.utils.broadcast.MyBroadcast;
import com.unicom.wopay.utils.database2.MyDBHelper;
import com.unicom.wopay.utils.diy.MyStrengEditText;
import com.unicom.wopay.utils.diy.MyToastHelper;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * 〔登录验证窗口〕
 */
public class LoginDialog2 extends BaseDialog {

    /**
     * Used both as the log tag and as the tag every request in this dialog is queued under through
     * addToRequestQueue.
     */
    private static final String TAG = LoginDialog2.class
            .getSimpleName();

    /**
     * Static, so one pending target is shared by every instance and by the static and instance
     * accessors below. loginSuccess reads it to decide where to go after login; its boolean extras
     * closegesture, gotoscan and gotocoupon change the route, and it is set back to null after a
     * plain startActivity.
     */
    public static Intent intent = null;

    /** 系统中的手机号 */
    TextView mobileTV;

    /** 登陆密码 */
    MyStrengEditText passEdt;

    /**
     * Shown only while it holds text; setErrorTips switches it between VISIBLE and GONE.
     */
    TextView errorTipsTV;

    /**
     * Starts disabled in initView and is toggled only by loginBR from the password field's input
     * state.
     */
    Button confirmBtn;

    Button cancelBtn;

    /**
     * Set by CX03 only when the server returns both a question text and a question number;
     * otherwise it keeps its previous value, initially empty.
     */
    String question = "";

    /**
     * Sent to SafeFindLoginPassActivity as security_question_no; stays empty on a first CX03
     * response that lacks either question field.
     */
    String questionNum = "";

    /**
     * Filled from preferences by CX03 and passed to showBeforeRegister2; DL04 works with its own
     * local variable of the same name instead.
     */
    String mobile = "";

    /**
     * Single preferences wrapper that every request reads its inputs from and that DL04 and
     * loginSuccess write the login state into.
     */
    MySharedPreferences prefs;

    /**
     * Created lazily by showTipDialog and reused on later calls.
     */
    PayTipDialog payTipDialog = null;

    /**
     * <p>
     * <br>
     * 构造函数
     * </p>
     *
     * @param context
     * @param theme
     * @param animations
     * @param gravity
     * @param cancelable
     * @param itt
     */

    public LoginDialog2(Context context, int theme, int animations,
                        int gravity, boolean cancelable, Intent itt) {
        // BaseDialog takes the theme, animation, gravity and cancelable flag; preferences are
        // created next, before initView can read the stored mobile.
        super(context, theme, animations, gravity, cancelable);
        prefs = new MySharedPreferences(context);
        // Clearing and then setting the static target means a new dialog always replaces whatever
        // an earlier instance left behind, even when itt is null.
        if (intent != null) {
            intent = null;
        }
        setIntent(itt);
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected View initView() {

        // The license is applied to the MyStrengEditText class before the layout holding passEdt
        // is inflated.
        MyStrengEditText.setLicense(context
                .getString(R.string.wopay_keybox_license_nfc));

        View view = LayoutInflater.from(context).inflate(
                R.layout.wopay_dialog_login_verify, null);

        mobileTV = (TextView) view.findViewById(R.id.mobileTV);
        // The stored mobile is formatted by getRuleText and split on spaces; the display keeps
        // groups 0 and 2 and masks the middle, so groups "123 4567 8901" show as "123 **** 8901".
        // At least three groups are required, or index 2 throws.
        String[] ruleStr = RegExpValidatorUtils.getRuleText(
                prefs.getMobile()).split(
                " ");
        mobileTV.setText(ruleStr[0] + " " + "**** " + ruleStr[2]);

        passEdt = (MyStrengEditText) view.findViewById(R.id.passEdt);
        // Encryption, button press handling and the 24-character limit are all configured before
        // initPassGuardKeyBoard sets up the secure keyboard.
        passEdt.setEncrypt(true);
        passEdt.setButtonPress(true);
        passEdt.setMaxLength(24);
        passEdt.initPassGuardKeyBoard();

        errorTipsTV = (TextView) view.findViewById(R.id.errorTipsTV);
        confirmBtn = (Button) view.findViewById(R.id.confirmBtn);
        // Kept disabled until loginBR sees a positive input count, so an empty password cannot
        // start CX07.
        confirmBtn.setEnabled(false);
        cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        // Both buttons report to this dialog's onClick, which tells them apart by view id.
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {

        // 隐藏软键盘
        // 解决点击按钮，软键盘不隐藏的问题
        AndroidTools.keyBoxGone(context, v);
        // The secure keyboard is stopped and the error line cleared before the double-click guard,
        // so even a rejected fast second tap still hides the keyboard.
        passEdt.StopPassGuardKeyBoard();
        setErrorTips("");
        // A tap that ContinuationClickUtils judges too close to the previous one is dropped
        // entirely.
        if (ContinuationClickUtils.isFastDoubleClick()) {
            return;
        }

        // 做一个网络是否连接的检测
        if (!AndroidTools.isNetworkConnected(context)) {
            // Offline clicks end here with a toast; none of the id branches below runs.
            showToast(getContext()
                    .getString(
                            R.string.wopay_comm_network_not_connected));
            return;
        }
        // 如果点过一次以后，错误提示所在的TextView的文字清空，因为有可能发生一些变化
        setErrorTips("");
        if (v.getId() == R.id.confirmBtn) {
            // The whole login chain starts from toLogin, which runs its own SIM and network checks
            // before CX07.
            toLogin();
        } else if (v.getId() == R.id.cancelBtn) {
            dismiss();
        } else if (v.getId() == R.id.registerBtn) {
            // Opens the registration screen with a title extra and returns without dismissing this
            // dialog.
            Intent itt = new Intent(context, RegisterAllActivity.class);
            MyLog.e("application",
                    "run............");
            String simphone = MyApplication.getNFCPhone();
            itt.putExtra("mobile", simphone);
            itt.putExtra("mobile", "");
            itt.putExtra("title", "用户注册");
            context.startActivity(itt);
        } else if (v.getId() == R.id.forgetPassBtn) {

            String tel = MyApplication.getNFCPhone();
            // Recovery is allowed when no SIM number can be read or when it equals the stored
            // mobile with spaces removed; a stored "123 4567 8901" compares as "12345678901". Any
            // other SIM number shows the mismatch tip and sends no request.
            if (TextUtils.isEmpty(tel)
                    || tel.equals(prefs.getMobile().replace(" ", ""))) {
                CX03();
            } else {
                setErrorTips("只能找回本机sim卡手机号("
                        + tel
                        + ")的登录密码");
            }
        }
    }

    /**
     * <p>
     * 〔设置错误提示〕
     * </p>
     *
     * @Title: setErrorTips
     * @param content
     */
    private void setErrorTips(String content) {
        // An empty or null message hides the view with GONE so its space collapses; any other text
        // makes it visible.
        errorTipsTV.setText(content);
        if (TextUtils.isEmpty(content)) {
            errorTipsTV.setVisibility(View.GONE);
        } else {
            errorTipsTV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * <p>
     * 〔效验登录验证页面，并跳转进入登录〕
     * </p>
     *
     * @Title: toLogin
     */
    private void toLogin() {

        String tel = MyApplication.getNFCPhone();
        // Login is blocked only when a SIM number is readable and differs from the stored mobile
        // without spaces; an empty SIM number lets the request go ahead.
        if (!TextUtils.isEmpty(tel) && !tel.equals(prefs.getMobile().replace(" ", ""))) {
            setErrorTips("请使用本机sim卡手机号进行登录");
            return;
        }

        if (!AndroidTools.isNetworkConnected(context)) {
            showToast(getContext()
                    .getString(
                            R.string.wopay_comm_network_not_connected));
            return;
        }

        // 连接获取sessionID
        CX07();
    }

    /**
     * <p>
     * 〔获取session〕
     * </p>
     *
     * @Title: CX07
     */
    private void CX07() {
        // The loading dialog shown here stays up through DL04 on the success path; each failure
        // branch of both requests closes it.
        showLoadingDialog();
        String url = RequestUrlBuild.getUrl_CX07(context);
        // CX07 is built with an empty extra parameter; its URL and body come from the shared
        // builder classes.
        String word = RequestXmlBuild.getXML_CX07(context, "");

        XMLHttpClient req = new XMLHttpClient(context, Method.POST, url, word,
                new Listener<XmlPullParser>() {

                    @Override
                    public void onResponse(XmlPullParser response) {
                        // 分析返回的response的xml文件
                        ResponceXmlBean bean = ResponceXmlAnalyze
                                .analyzeXml(response);
                        // A response the analyzer cannot turn into a bean ends the chain with a
                        // generic server error tip.
                        if (bean == null) {
                            closeLoadingDialog();
                            setErrorTips("服务器异常");
                            return;
                        }
                        String sessionID = "";
                        // 判断获取的对象是否能用
                        String tips = "服务器异常";
                        // Result codes "0" and "1" are both treated as success here; anything else
                        // ends the chain with the server's reason or the default tip.
                        if (bean.getResultcode().equals("0") || bean.getResultcode().equals("1")) {

                            if (bean.getResults() != null
                                    && bean.getResults().size() > 0) {

                                HashMap<String, String> map = bean
                                        .getResults().get(0);
                                // The session id is taken from key 201101 of the first result row
                                // and handed straight to DL04, which also stores it in preferences
                                // on success.
                                sessionID = map.get("201101");

                                MyLog.e("session",
                                        "session received");
                                DL04(sessionID);

                            } else {
                                // Success code with no result rows means no session id could be
                                // read, so the chain stops and the loading dialog is closed.
                                closeLoadingDialog();
                                // 服务器未返回数据
                                tips = "服务器未返回数据.";
                                setErrorTips(tips);
                            }

                        } else {
                            closeLoadingDialog();

                            // A non-empty server reason replaces the default tip; an empty or null
                            // reason keeps "服务器异常".
                            if (!TextUtils.isEmpty(bean.getReason())) {
                                tips = bean.getReason();
                            }
                            setErrorTips(tips);
                        }

                    }
                }, new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP failures are reported as a toast, not in the error
                        // line: the Volley error message is used as a key into the HttpState table
                        // to pick the text.
                        closeLoadingDialog();
                        String state = VolleyErrorHelper
                                .getMessage(error);
                        String errorMsg = HttpState
                                .getHttpStateMap().get(state);
                        MyLog.e(TAG, "state:" + state + "==="
                                + "errorMsg:" + errorMsg);
                        showToast(errorMsg);
                    }
                });
        // Nothing is sent until the request is added to the application-wide queue.
        MyApplication.getInstance().addToRequestQueue(req, TAG);
    }

    /**
     * <p>
     * 〔登录验证〕
     * </p>
     *
     * @Title: DL04
     * @param sessionID
     */
    private void DL04(String sessionID) {
        // The mobile is read from preferences and the password from passEdt's getOutput2; both are
        // later saved to preferences if login succeeds.
        String mobile = prefs.getMobile();
        String password = passEdt.getOutput2();

        MyLog.e(TAG, "mobile=====" + mobile);

        String url = RequestUrlBuild.getUrl_DL04(context);
        // The login body carries the mobile, the password and, last, the session id obtained from
        // CX07.
        String word = RequestXmlBuild.getXML_DL04(context, "1", "1", mobile,
                password, "", "1", sessionID);

        XMLHttpClient req = new XMLHttpClient(context, Method.POST, url, word,
                new Listener<XmlPullParser>() {

                    @Override
                    public void onResponse(XmlPullParser response) {
                        // 分析返回的response的xml文件
                        ResponceXmlBean bean = ResponceXmlAnalyze
                                .analyzeXml(response);
                        if (bean == null) {
                            closeLoadingDialog();
                            setErrorTips("服务器异常");
                            return;
                        }

                        // Result code -2100 is handled before the generic success check and leads
                        // to the activation prompt for this mobile instead of an error tip.
                        if (bean.getResultcode().equals("-2100")) {
                            closeLoadingDialog();
                            showBeforeRegister(mobile);
                        } else {
                            if (bean.getResultcode().equals("0")) {

                                if (bean.getResults() != null
                                        && bean.getResults().size() > 0) {

                                    // Every field of the first row is read through
                                    // Tools.convertObject; key 201101 is later saved as the user
                                    // number and 201110 as the SSO id.
                                    HashMap<String, String> map = bean
                                            .getResults().get(0);
                                    String _201101 = Tools
                                            .convertObject(map
                                                    .get("201101"));
                                    String _201102 = Tools
                                            .convertObject(map
                                                    .get("201102"));
                                    String _201103 = Tools
                                            .convertObject(map
                                                    .get("201103"));
                                    String _201104 = Tools
                                            .convertObject(map
                                                    .get("201104"));
                                    String _201105 = Tools
                                            .convertObject(map
                                                    .get("201105"));
                                    String _201106 = Tools
                                            .convertObject(map
                                                    .get("201106"));
                                    String _201107 = Tools
                                            .convertObject(map
                                                    .get("201107"));
                                    String _201108 = Tools
                                            .convertObject(map
                                                    .get("201108"));
                                    String _201109 = Tools
                                            .convertObject(map
                                                    .get("201109"));
                                    // sso_id --"201110"
                                    String _201110 = Tools
                                            .convertObject(map
                                                    .get("201110"));
                                    String _201111 = Tools
                                            .convertObject(map
                                                    .get("201111"));
                                    String _201112 = Tools
                                            .convertObject(map
                                                    .get("201112"));
                                    String _201113 = Tools
                                            .convertObject(map
                                                    .get("201113"));
                                    String _201114 = Tools
                                            .convertObject(map
                                                    .get("201114"));
                                    String _201115 = Tools
                                            .convertObject(map
                                                    .get("201115"));
                                    String _201116 = Tools
                                            .convertObject(map
                                                    .get("201116"));
                                    String _201117 = Tools
                                            .convertObject(map
                                                    .get("201117"));
                                    String _201118 = Tools
                                            .convertObject(map
                                                    .get("201118"));
                                    String _201119 = Tools
                                            .convertObject(map
                                                    .get("201119"));
                                    String _201120 = Tools
                                            .convertObject(map
                                                    .get("201120"));
                                    String _201121 = Tools
                                            .convertObject(map
                                                    .get("201121"));
                                    String _201122 = Tools
                                            .convertObject(map
                                                    .get("201122"));
                                    Tools.convertObject(map
                                            .get("201123"));

                                    // The second-row values default to empty strings, so a
                                    // response with only one row still produces a complete
                                    // UserInfoBean.
                                    String _301101 = "";
                                    String _301102 = "";
                                    String _301103 = "";
                                    String _301104 = "";
                                    String _301105 = "";
                                    String _301106 = "";
                                    if (bean.getResults().size() > 1) {
                                        HashMap<String, String> map2 = bean
                                                .getResults()
                                                .get(1);

                                        _301101 = Tools
                                                .convertObject(map2
                                                        .get("301101"));
                                        _301102 = Tools
                                                .convertObject(map2
                                                        .get("301102"));
                                        _301103 = Tools
                                                .convertObject(map2
                                                        .get("301103"));
                                        _301104 = Tools
                                                .convertObject(map2
                                                        .get("301104"));
                                        _301105 = Tools
                                                .convertObject(map2
                                                        .get("301105"));
                                        // This value is read from key 301110 of the second row and
                                        // stored as _201123; with a one-row response it stays "",
                                        // which isSetScanpass later tests.
                                        _301106 = Tools
                                                .convertObject(map2
                                                        .get("301110"));
                                    }

                                    // The bean is built from both rows and saved whole through
                                    // prefs.setUserInfo below.
                                    UserInfoBean user = new UserInfoBean();
                                    user.set_201101(_201101);
                                    user.set_201102(_201102);
                                    user.set_201103(_201103);
                                    user.set_201104(_201104);
                                    user.set_201105(_201105);
                                    user.set_201106(_201106);
                                    user.set_201107(_201107);
                                    user.set_201108(_201108);
                                    user.set_201109(_201109);
                                    user.set_201110(_201110);
                                    user.set_201111(_201111);
                                    user.set_201112(_201112);
                                    user.set_201113(_201113);
                                    user.set_201114(_201114);
                                    user.set_201115(_201115);
                                    user.set_201116(_201116);
                                    user.set_201117(_201117);
                                    user.set_201118(_201118);
                                    user.set_201119(_201119);
                                    user.set_201120(_201120);
                                    user.set_201121(_201121);
                                    user.set_201122(_201122);
                                    // The 201123 slot is filled from the second row's value, not
                                    // from the first row's key 201123.
                                    user.set_201123(_301106);

                                    MyLog.e(TAG,
                                            "***201117===="
                                                    + _201117);
                                    MyLog.e(TAG,
                                            "***201118===="
                                                    + _201118);
                                    MyLog.e(TAG,
                                            "***201119===="
                                                    + _201119);
                                    MyLog.e(TAG,
                                            "***201120===="
                                                    + _201120);
                                    MyLog.e(TAG,
                                            "***201122===="
                                                    + _201122);

                                    MyLog.e(TAG,
                                            "***201123===="
                                                    + _301106);

                                    // The five 3011xx fields are set only when a second row
                                    // exists; otherwise the bean keeps whatever its own defaults
                                    // are.
                                    if (bean.getResults().size() > 1) {
                                        user.set_301101(_301101);
                                        user.set_301102(_301102);
                                        user.set_301103(_301103);
                                        user.set_301104(_301104);
                                        user.set_301105(_301105);
                                    }

                                    // 切换账号时关闭手势密码，清空用户数据并清除手势密码
                                    if (!prefs.getMobile()
                                            .equals(mobile)) {
                                        // The reset runs before the new user info is saved, so
                                        // setUserInfo(null) is overwritten a few steps later by
                                        // the fresh bean.
                                        MyLog.e(TAG,
                                                "==================================");

                                        prefs.setIsOpenGesture(false);

                                        prefs.setUserInfo(null);

                                        MyApplication
                                                .getInstance()
                                                .getLockPatternUtils()
                                                .clearLock();

                                    }

                                    // 保存登陆的用户信息
                                    prefs.setUserInfo(user);
                                    // Saving mobile, password, user number, session id, SSO id and
                                    // login state 1 happens before loginSuccess, so SZ02, DZJ01
                                    // and KJCZ02 read the new values from preferences.
                                    prefs.setMobile(mobile);
                                    prefs.setPass(password);
                                    prefs.setUserNumber(_201101);
                                    prefs.setSessionID(sessionID);
                                    prefs.setSSOID(_201110);
                                    prefs.setLoginState(1);

                                    // setIsNeedLogout(false) runs after loginSuccess returns,
                                    // including when loginSuccess returns early for the scan or
                                    // coupon route.
                                    loginSuccess();

                                    prefs.setIsNeedLogout(false);

                                } else {
                                    // A success code without rows leaves all stored login data
                                    // untouched.
                                    closeLoadingDialog();
                                    // 服务器未返回数据
                                    setErrorTips("服务器未返回数据.");
                                }

                            } else {
                                // Any other result code shows the server's reason when present,
                                // otherwise the default tip.
                                closeLoadingDialog();
                                String tips = "服务器异常";
                                if (!TextUtils.isEmpty(bean.getReason())) {
                                    tips = bean.getReason();
                                }
                                setErrorTips(tips);
                            }
                        }
                    }

                }, new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        closeLoadingDialog();
                        String state = VolleyErrorHelper
                                .getMessage(error);
                        String errorMsg = HttpState
                                .getHttpStateMap().get(state);
                        MyLog.e(TAG, "state:" + state + "==="
                                + "errorMsg:" + errorMsg);
                        showToast(errorMsg);
                    }
                });
        MyApplication.getInstance().addToRequestQueue(req, TAG);
    }

    /**
     * <p>
     * 〔登录成功，继续后续操作〕
     * </p>
     *
     * @Title: loginSuccess
     */
    private void loginSuccess() {
        // Order matters here: the loading dialog is closed, the password error counters are reset
        // to 0, services and the SZ02 and BB03 requests are started, and only then is the next
        // screen chosen.
        showToast("登录成功.");

        prefs.clearConfirmLocation();

        // 如果是重新登陆，则置false
        prefs.setRelogin(false);

        prefs.setFirstLogin();

        prefs.setFirstBarcode();

        MyLog.e(TAG, ">>>>>>>prefs.setFirstLogin()="
                + Integer.toString(prefs.getFirstLogin()));

        closeLoadingDialog();
        // Both the error count and the error time go back to 0 after a successful password login.
        prefs.setPassVerifyErrorCount(0L);
        prefs.setPassVerifyErrorTime(0L);

        context.startService(new Intent(context, DaemonServices.class));

        // PollingService is started with isSys set to false; DaemonServices is started with no
        // extras.
        Intent intentservice = new Intent(context, PollingService.class);
        intentservice.putExtra("isSys", false);
        context.startService(intentservice);
        // Both requests are fire-and-forget; neither blocks routing, and their responses arrive
        // after this method has returned.
        SZ02();
        BB03();

        // 登录成功记录当前系统时间
        MyApplication.lastTime = System.currentTimeMillis();

        // 开启了手势密码但还没有设置时，先去设置手势密码
        if (prefs.getIsOpenGesture()
                && !MyApplication.getInstance().getLockPatternUtils()
                .savedPatternExists()) {
            context.startActivity(new Intent(context,
                    GesturePassCreateActivity.class));
        } else {
            // 有待打开的banner页面时直接打开
            if (MyApplication.getInstance().getBannerIntent() != null) {
                context.startActivity(MyApplication
                        .getInstance().getBannerIntent());
                MyApplication.getInstance()
                        .setBannerIntent(null);
            }

            // 有登录后要打开的页面
            if (intent != null) {
                // With closegesture true, the login entry is marked as gesture unlock, the main
                // screen is told to select tab 0 and the gesture screen is closed, before the
                // login success broadcast goes out.
                if (intent.hasExtra("closegesture")
                        && intent.getBooleanExtra("closegesture",
                        false)) {
                    MyApplication.getInstance().setLoginEntry(
                            "gestrueunlock");
                    MyBroadcast.sendMainSelectBroadcast(context,
                            0);
                    MyBroadcast.closeGestrue(context);
                }
                // 发送登录成功的广播
                MyBroadcast.sendLoginSuccessBroadcast(context);
                // The scan and coupon routes start a further request and return early, so neither
                // dismiss nor the clearing of the static intent below runs for them.
                if (intent.hasExtra("gotoscan")
                        && intent.getBooleanExtra("gotoscan",
                        false)) {
                    KJCZ02();
                    return;
                }

                if (intent.hasExtra("gotocoupon")
                        && intent.getBooleanExtra("gotocoupon",
                        false)) {
                    // 卡券查询
                    DZJ01();
                    return;
                }

                // For every other target the stored intent is launched as is and then cleared, so
                // a later login does not reopen it.
                context.startActivity(intent);
                intent = null;

            } else {
                // Without a stored target only the login success broadcast is sent before the
                // dialog closes.
                MyBroadcast.sendLoginSuccessBroadcast(context);
            }
            dismiss();
        }
    }



    // 卡券查询
    private void DZJ01() {
        // Offline, the coupon lookup only shows a toast and no screen is opened.
        if (!AndroidTools.isNetworkConnected(context)) {
            showToast(context
                    .getString(R.string.wopay_comm_network_not_connected));
        } else {
            // The phone and user number come from the user info DL04 has just saved, fields 201104
            // and 201101.
            String phone = prefs.getUserInfo().get_201104();
            String uno = prefs.getUserInfo().get_201101();
            String url = RequestUrlBuild.getUrl_DZJ01(context);
            String word = RequestXmlBuild.getXML_DZJ01(context, phone, uno);

            XMLHttpClient req = new XMLHttpClient(context, Method.POST, url,
                    word, new Listener<XmlPullParser>() {
                @Override
                public void onResponse(XmlPullParser response) {
                    closeLoadingDialog();
                    ResponceXmlBean re = ResponceXmlAnalyze
                            .analyzeXml(response);
                    if (re == null) {
                        showToast(context
                                .getString(R.string.wopay_comm_server_not_responding));
                    } else {
                        // On code "0" the coupon page gets conn true when either flag 201107 or
                        // 201106 equals "1"; with 201107 "0" and 201106 "1" conn is true. An empty
                        // 201108 shows the balance as "-.-".
                        if (re.getResultcode().equals("0")) {
                            Intent intent = new Intent(context,
                                    CouponMainActivity.class);

                            boolean isNFCAccount = re
                                    .getResults().get(0).get("201107")
                                    .equals("1") ? true : false;
                            boolean isWOPAYAccount = re
                                    .getResults().get(0).get("201106")
                                    .equals("1") ? true : false;
                            String balance;
                            if (TextUtils
                                    .isEmpty(re
                                            .getResults().get(0)
                                            .get("201108"))) {
                                balance = "-.-";
                            } else {
                                balance = re
                                        .getResults().get(0)
                                        .get("201108");
                            }
                            // The non-short-circuit | on two already computed booleans gives the
                            // same result as ||.
                            intent.putExtra("conn", (isNFCAccount | isWOPAYAccount));
                            intent.putExtra("balance", balance);
                            context.startActivity(intent);
                        } else {
                            String tips = context
                                    .getString(R.string.wopay_comm_server_request_error);
                            if (!TextUtils.isEmpty(re
                                    .getReason())) {
                                tips = re
                                        .getReason();
                            }

                            // Any non-zero code still opens the coupon page, but with conn false
                            // and the placeholder balance "-.-".
                            Intent intent = new Intent(context,
                                    CouponMainActivity.class);
                            intent.putExtra("conn", false);
                            intent.putExtra("balance", "-.-");
                            context.startActivity(intent);
                        }
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    closeLoadingDialog();
                    // Transport failures only produce a toast; the coupon page is not opened.
                    String state = VolleyErrorHelper.getMessage(error);
                    String errorMsg = HttpState.getHttpStateMap()
                            .get(state);
                    showToast(errorMsg);

                }
            });

            // 添加到请求队列准备执行
            MyApplication.getInstance().addToRequestQueue(req, TAG);
        }
    }

    /**
     * <p>〔查询绑卡情况，进入扫码或支付密码设置〕</p>
     *
     * @Title: KJCZ02
     */
    private void KJCZ02() {
        // 用户id
        String userNumber = prefs.getUserNumber();
        // 客户端的手機號碼
        String mobileNum = prefs.getMobile();
        // The card query sends the stored user number and mobile together with the fixed arguments
        // "2" and "0".
        String bankCardState = "2";

        showLoadingDialog();

        String url = RequestUrlBuild.getUrl_KJCZ02(context);
        String word = RequestXmlBuild.getXML_KJCZ02(context, userNumber, mobileNum,
                bankCardState, "0");

        XMLHttpClient req = new XMLHttpClient(context, Method.POST, url, word,
                new Listener<XmlPullParser>() {

                    @Override
                    public void onResponse(XmlPullParser response) {
                        // Closing the loading dialog first means every outcome below, error or
                        // success, leaves it hidden.
                        closeLoadingDialog();

                        // 分析返回的response的xml文件
                        ResponceXmlBean bean = ResponceXmlAnalyze
                                .analyzeXml(response);
                        if (bean == null) {
                            showToast(context
                                    .getString(R.string.wopay_comm_server_not_responding));
                            return;

                        }

                        // A non-zero code shows the server's reason, or the generic request error
                        // text, and opens nothing.
                        if (!bean.getResultcode().equals("0")) {
                            String errorMsg = context
                                    .getString(R.string.wopay_comm_server_request_error);
                            if (!TextUtils.isEmpty(bean.getReason())) {
                                errorMsg = bean.getReason();
                            }
                            showToast(errorMsg);

                        } else {
                            // 返回0表示成功
                            boolean isBinded = false;

                            // Binding is judged only by the row count: null or zero rows mark the
                            // user info's 201122 as "0", one or more rows as "1".
                            if (bean.getResults() == null) {
                                isBinded = false;
                                prefs.getUserInfo().set_201122("0");
                            } else {
                                int rechargeBindBankNum = bean.getResults()
                                        .size();
                                if (rechargeBindBankNum > 0) {
                                    isBinded = true;
                                    prefs.getUserInfo().set_201122("1");
                                } else {
                                    isBinded = false;
                                    prefs.getUserInfo().set_201122("0");
                                }
                            }
                            Intent itt = new Intent(context,
                                    ScanActivity.class);
                            // Bound users go to scanning when isSetScanpass is true, otherwise to
                            // PassSettingActivity with goto=scanactivity. Unbound users see the
                            // pay tip dialog when getPayTipShow is true, and otherwise follow the
                            // same scan-or-settings choice.
                            if (isBinded) {
                                if (isSetScanpass()) {
                                    context.startActivity(itt);
                                } else {
                                    Intent itt2 = new Intent(context,
                                            PassSettingActivity.class);
                                    itt2.putExtra("goto", "scanactivity");
                                    context.startActivity(itt2);
                                }
                            } else {
                                if (prefs.getPayTipShow()) {
                                    // 支付流程提示弹窗
                                    showTipDialog();
                                } else {
                                    if (isSetScanpass()) {
                                        context.startActivity(itt);
                                    } else {
                                        Intent itt2 = new Intent(
                                                context,
                                                PassSettingActivity.class);
                                        itt2.putExtra("goto",
                                                "scanactivity");
                                        context.startActivity(itt2);
                                    }
                                }
                            }
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeLoadingDialog();
                String state = VolleyErrorHelper.getMessage(error);
                String errorMsg = HttpState.getHttpStateMap()
                        .get(state);
                showToast(errorMsg);

            }
        });
        // 添加到请求队列准备执行
        MyApplication.getInstance().addToRequestQueue(req, TAG);
    }

    /**
     * <p>
     * 〔显示支付流程提示弹窗〕
     * </p>
     *
     * @Title: showTipDialog
     */
    private void showTipDialog() {
        // The tip dialog is built once with a dim style, top animation and centered gravity, then
        // reused.
        if (payTipDialog == null) {
            payTipDialog = new PayTipDialog(context,
                    R.style.myCommonDimDialog, R.style.dialog_top_anim,
                    Gravity.CENTER, true);
        }
        // Dismissing before show keeps a single visible instance when this is called again while
        // the tip is already on screen.
        closeTipDialog();
        payTipDialog.show();

    }

    /**
     * <p>
     * 〔关闭支付流程提示弹窗〕
     * </p>
     *
     * @Title: closeTipDialog
     */
    private void closeTipDialog() {
        // Does nothing when the tip dialog has never been created.
        if (payTipDialog != null) {
            payTipDialog.dismiss();
        }

    }

    /**
     * <p>
     * 〔设置支付密码否〕
     * </p>
     *
     * @Title: isSetScanpass
     */
    private boolean isSetScanpass() {
        // Returns true only when user info exists and its _201123 value is exactly the empty
        // string; no stored user info gives false, which sends KJCZ02 to PassSettingActivity.
        UserInfoBean b = prefs.getUserInfo();
        return (b != null) ? (b.get_201123().equals("")) : false;
    }

    /**
     * The static and instance accessors below all read and write the same static field, so
     * changing it through any instance affects every other one.
     */
    public static Intent getIntent() {
        return intent;
    }

    public static void setIntent(Intent intent) {
        LoginDialog2.intent = intent;
    }

    public Intent getLoginIntent() {
        return intent;
    }

    public void setLoginIntent(Intent intent) {
        LoginDialog2.intent = intent;
    }

    /**
     * <p>
     * 〔获取密保问题序号，跳转到找密码页面〕
     * </p>
     *
     * @Title: CX03
     */
    private void CX03() {
        // The mobile field is refreshed from preferences here so the -2100 prompt and the recovery
        // screen use the same number the request was sent with.
        showLoadingDialog();
        mobile = prefs.getMobile();

        String url = RequestUrlBuild.getUrl_CX03(context);
        String word = RequestXmlBuild.getXML_CX03(context, "2", mobile);
        XMLHttpClient req = new XMLHttpClient(context, Method.POST, url, word,
                new Listener<XmlPullParser>() {

                    @Override
                    public void onResponse(XmlPullParser response) {
                        // The loading dialog is closed as soon as any response arrives, before the
                        // result is inspected.
                        closeLoadingDialog();
                        // 分析返回的response的xml文件
                        ResponceXmlBean bean = ResponceXmlAnalyze
                                .analyzeXml(response);
                        // Outcomes are checked in this order: no bean, code -2100 (activation
                        // prompt), empty or non-zero code, then success with no rows; each shows
                        // its tip and stops before navigation.
                        if (bean == null) {
                            setErrorTips("系统错误.");
                        } else if (bean.getResultcode().equals("-2100")) {
                            closeLoadingDialog();
                            showBeforeRegister2(mobile);
                        } else {
                            if (TextUtils.isEmpty(bean.getResultcode())
                                    || !bean.getResultcode().equals(
                                    "0")) {
                                String errorMsg = "系统错误";
                                if (!TextUtils.isEmpty(bean
                                        .getReason())) {
                                    errorMsg = bean.getReason();
                                }
                                setErrorTips(errorMsg);
                            } else {
                                if (bean.getResults() == null
                                        || bean.getResults().size() <= 0) {
                                    String errorMsg = "系统未返回数据";
                                    if (!TextUtils.isEmpty(bean
                                            .getReason())) {
                                        errorMsg = bean
                                                .getReason();
                                    }
                                    setErrorTips(errorMsg);
                                } else {
                                    HashMap<String, String> map = bean
                                            .getResults().get(0);
                                    // 用户id --"201101"
                                    String _201101 = map
                                            .containsKey("201101") ? map
                                            .get("201101") : "";
                                    // 问题内容 --"201102"
                                    String _201102 = map
                                            .containsKey("201102") ? map
                                            .get("201102") : "";
                                    // 密码保护问题序号 --"201104"
                                    String _201104 = map
                                            .containsKey("201104") ? map
                                            .get("201104") : "";

                                    // User number and mobile are saved before navigating, whether
                                    // or not a security question was returned.
                                    prefs.setUserNumber(_201101);
                                    prefs.setMobile(mobile);
                                    // Both the question text and its number must be present to
                                    // update the fields and mark this dialog as the screen
                                    // recovery returns to; the recovery screen is opened in either
                                    // case.
                                    if (!TextUtils.isEmpty(_201102)
                                            && !TextUtils
                                            .isEmpty(_201104)) {
                                        question = _201102;
                                        questionNum = _201104;
                                        // 标记从那个页面过来，方便返回
                                        MyApplication.findLogPassParent = LoginDialog2.class
                                                .getName();
                                    }
                                    Intent intent = new Intent(
                                            context,
                                            SafeFindLoginPassActivity.class);
                                    intent.putExtra("mobile",
                                            prefs.getMobile());
                                    intent.putExtra("type", "login");
                                    intent.putExtra(
                                            "security_question_no",
                                            questionNum);
                                    // With FLAG_ACTIVITY_CLEAR_TOP, an existing
                                    // SafeFindLoginPassActivity in the task is brought forward and
                                    // the activities above it are cleared, and then this dialog is
                                    // dismissed.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    context.startActivity(intent);
                                    dismiss();

                                }
                            }
                        }

                    }
                }, new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        closeLoadingDialog();
                        String state = VolleyErrorHelper
                                .getMessage(error);
                        String errorMsg = HttpState
                                .getHttpStateMap().get(state);
                        MyLog.e(TAG, "state:" + state + "==="
                                + "errorMsg:" + errorMsg);
                        showToast(errorMsg);

                    }
                });
        MyApplication.getInstance().addToRequestQueue(req, TAG);
    }

    /**
     * <p>
     * 〔密保问题为空提示窗〕
     * </p>
     *
     * @Title: showDialog
     */
    private void showDialog() {
        // Builds an alert with a title, a fixed message and one confirm button whose only action
        // is to dismiss it.
        MyAlertDialog.Builder alertBuilder = new MyAlertDialog.Builder(context);
        alertBuilder.setTitle("温馨提示");
        alertBuilder.setMessage("您没有设置密保问题，请联系人工客服10188进行处理");
        alertBuilder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertBuilder.create().show();

    }

    /**
     * <p>
     * 〔发送SZ02请求，不处理返回结果〕
     * </p>
     *
     * @Title: SZ02
     */
    private void SZ02() {
        // The body is built from the mobile and user number just saved by DL04, plus the fixed
        // "ALL" and "1"; both listeners are empty, so neither success nor failure is observed.
        String url = RequestUrlBuild.getUrl_SZ02(context);
        String word = RequestXmlBuild.getXML_SZ02(context,
                prefs.getMobile(),
                prefs.getUserNumber(), "ALL", "1");
        XMLHttpClient req = new XMLHttpClient(context, Method.POST, url, word,
                new Listener<XmlPullParser>() {

                    @Override
                    public void onResponse(XmlPullParser response) {
                    }
                }, new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        MyApplication.getInstance().addToRequestQueue(req, TAG);
    }

    /**
     * <p>
     * 〔BB03查询，结果保存到本地数据库〕
     * </p>
     *
     * @Title: BB03
     */
    private void BB03() {
        // Only a code "0" response with at least one row is written to the local database through
        // saveVerRounte; failures and empty results are ignored.
        String url = RequestUrlBuild.getUrl_BB03(context);
        String word = RequestXmlBuild.getXML_BB03(context);
        XMLHttpClient req = new XMLHttpClient(context, Method.POST, url, word,
                new Listener<XmlPullParser>() {

                    @Override
                    public void onResponse(XmlPullParser response) {
                        // 分析返回的response的xml文件
                        ResponceXmlBean bean = ResponceXmlAnalyze
                                .analyzeXml(response);
                        if (bean != null
                                && bean.getResultcode().equals("0")) {
                            if (bean.getResults() != null
                                    && bean.getResults().size() > 0) {
                                // A new helper is made on each successful response from the
                                // context's content resolver.
                                MyDBHelper mDBHelper = new MyDBHelper(
                                        context.getContentResolver());
                                mDBHelper.saveVerRounte(bean
                                        .getResults());
                            }
                        }
                    }

                }, new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        MyApplication.getInstance().addToRequestQueue(req, TAG);
    }

    /**
     * <p>
     * 〔注册接受通知的广播〕
     * </p>
     *
     * @Title: registerBroadcastReciver
     */
    private void registerBroadcastReciver() {
        MyLog.e(TAG, "registerBroadcastReciver");
        IntentFilter intentFilter = new IntentFilter();
        // This action has to match the broadcast sent when the password text changes, and loginBR
        // checks the same string.
        intentFilter.addAction("com.unicom.wopay.utils.broadcast.textChange");
        // Registered from show and paired with the unregister in dismiss, so the receiver lives
        // only while the dialog is on screen.
        getContext().registerReceiver(loginBR, intentFilter);
    }

    /**
     * <p>
     * 〔注销接受通知的广播〕
     * </p>
     *
     * @Title: unRegisterBroadcastReciver
     */
    private void unRegisterBroadcastReciver() {
        MyLog.e(TAG, "unRegisterBroadcastReciver");
        try {
            // Context.unregisterReceiver throws when the receiver is not registered; swallowing it
            // lets dismiss run without a prior show or twice in a row.
            getContext().unregisterReceiver(loginBR);
        } catch (Exception e) {

        }
    }

    /**
     * <p>
     * 〔监听密码输入变化，控制确认按钮是否可用〕
     * </p>
     */
    BroadcastReceiver loginBR = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.unicom.wopay.utils.broadcast.textChange")) {
                // A positive getOutput3 value enables confirm; zero or less disables it again, so
                // clearing the field turns the button off.
                if (passEdt.getOutput3() > 0) {
                    confirmBtn.setEnabled(true);

                } else {
                    confirmBtn.setEnabled(false);

                }
            }
        }
    };

    /**
     * <p>
     * 〈第一次登录时，显示提示账号未激活〉
     * </p>
     *
     * @Title: showBeforeRegister
     */
    private void showBeforeRegister(final String mobile) {
        // Confirm opens RegisterAllActivity with the given mobile and the activation title; cancel
        // only closes the alert. It is called from DL04 on -2100 and differs from
        // showBeforeRegister2 only in its message.
        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(
                context);
        builder.setTitle("温馨提示");
        builder.setMessage("第一次登录吧，请获取动态密码");
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        Intent itt = new Intent(context,
                                RegisterAllActivity.class);
                        itt.putExtra("mobile", mobile);
                        itt.putExtra("title", "用户激活");
                        context.startActivity(itt);
                    }
                });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * @Title: showBeforeRegister2
     * <p>
     * 〈第一次登录时，显示提示账号未激活〉
     * </p>
     *
     */
    private void showBeforeRegister2(final String mobile) {
        // Same as showBeforeRegister apart from the message; it is called from CX03 when that
        // request returns -2100.
        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(
                context);
        builder.setTitle("温馨提示");
        builder.setMessage("还没有登录过哦，请获取动态密码");
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        dialog.dismiss();
                        Intent itt = new Intent(context,
                                RegisterAllActivity.class);
                        itt.putExtra("mobile", mobile);
                        itt.putExtra("title", "用户激活");
                        context.startActivity(itt);
                    }
                });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * One loading dialog shared by CX07, DL04, KJCZ02 and CX03; it is created on first use.
     */
    LoadingDialog loadDialog = null;

    /**
     * <p>
     * 〔显示加载框〕
     * </p>
     *
     * @Title: showLoadingDialog
     */
    private void showLoadingDialog() {
        // Reusing the same instance means repeated show calls do not stack separate loading
        // dialogs.
        if (loadDialog == null) {
            loadDialog = new LoadingDialog(context);
        }
        loadDialog.show();
    }

    /**
     * <p>
     * 〔关闭加载框〕
     * </p>
     *
     * @Title: closeLoadingDialog
     */
    private void closeLoadingDialog() {
        // Does nothing if no request has shown the loading dialog yet.
        if (loadDialog != null) {
            loadDialog.dismiss();
        }
    }

    /**
     * <p>〔吐司提示封装〕</p>
     *
     * @Title: showToast
     * @param str
     */
    private void showToast(String str) {
        // All toasts here use the long duration and the shared toast animation style.
        MyToastHelper.makeText(context, str, MyToastHelper.LENGTH_LONG)
                .setAnimation(R.style.toast_anim).show();
    }

    /**
     * <p>〔重写show方法〕</p>
     *
     * @Title: show
     */
    @Override
    public void show() {
        MyLog.e(TAG,"show");
        // After the base show, the password field is cleared and the input receiver registered, so
        // each showing starts with an empty password.
        super.show();
        passEdt.clear();
        registerBroadcastReciver();
    }

    /**
     * <p>〔关闭本身的dialog〕</p>
     *
     * @Title: dismiss
     */
    @Override
    public void dismiss() {
        MyLog.e(TAG,"dismissSelf");

        // The soft keyboard is hidden only when a view holds focus, since its window token is
        // needed for the call.
        if (this.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getCurrentFocus()
                    .getWindowToken(), 0);
        }
        // Every exit, whether cancel, successful login or the recovery route, passes through here,
        // so the receiver registered in show is always released before the base dismiss.
        unRegisterBroadcastReciver();
               super.dismiss();
    }
}
