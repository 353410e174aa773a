/*
 * Runs a card top-up screen. onCreate builds the views and dialogs, creates the wallet and bank
 * managers and starts a BalanceLoadTask. After validateInput accepts the password, amount, limit
 * and network, applyLoad fills a CardLoadRequest from user info and card values, serializes it as
 * "key:value;" pairs, RSA-encrypts and hex-encodes it, and hands it to a LoadApplyRunnable on a
 * worker thread. handleLoadResponse writes the returned ARPC to the card over the secure-element
 * channel. It then sends a success notice, or a failure notice together with reversal data.
 * loadRequest, noticeRequest and seChannel are shared mutable fields, so setNotice, describeNotice
 * and buildLoadTrace work only after applyLoad has set loadRequest.
 */
package com.sp_11004000.Wallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sp_11004000.Wallet.headoffice.common.security.CBHex;
import com.sp_11004000.Wallet.headoffice.common.util.ThreadUtil;
import com.sp_11004000.Wallet.headoffice.common.util.Util;
import com.sp_11004000.Wallet.headoffice.data.CardLoadRequest;
import com.sp_11004000.Wallet.headoffice.data.ECLoadResponse;
import com.sp_11004000.Wallet.headoffice.data.Response;
import com.sp_11004000.Wallet.headoffice.data.WCNoticeRequest;
import com.sp_11004000.Wallet.headoffice.manager.LanveLixManager;
import com.sp_11004000.Wallet.headoffice.manager.CiticWalletManager;
import com.sp_11004000.Wallet.util.LayerMask_ProgressDialog;
import com.sp_11004000.Wallet.util.LoggerUtil;
import com.sp_11004000.Wallet.util.ParseByteHex;
import com.sp_11004000.Wallet.util.RSAUtils;
import com.elmenia.KeyBoardHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * @ClassName: MainActivity
 * @Description: 充值界面
 */
public class MainActivity extends Activity {

    // 加密上送数据所用的 RSA 公钥
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCvmGuwcK/N13wI852gDltIkUh1AdqpnsxMdWIf4QNEJeZHTKMGNDLBaTA+sW+Z++vqzW0cclqfAhc6JquArMBItoxlfvErA6auKnasm8vKf/0ue9c84vjvsSMkCwsEnl8hNPnjONIV8UloZKlpmk3T5gz0v5YvB9mevELVqhvr2wIDAQAB";

    private Button submitButton;
    private Button cancelButton;
    EditText amountEdit;
    KeyBoardHandler keyboardHandler; //数字键盘
    /**
     * Hex string taken from the "AID" intent extra; openChannel turns it into bytes with
     * CBHex.hex2byte and applyLoad sends it as APPAID.
     */
    String aid;
    private Intent intent;
    CiticWalletManager walletManager;    // 钱包管理器
    LanveLixManager bankManager;// 银行管理器
    CardLoadRequest loadRequest; // 充值请求
    private WCNoticeRequest noticeRequest;
    String accountNo;
    String balance;
    Double amountValue;
    /**
     * Upper limit checked by validateInput; onCreate sets it to 1000.00.
     */
    double availableAmount;//可充值金额
    TextView infoText;//对话框提示信息
    private RelativeLayout dialogLayout;
    private LayoutInflater dialogInflater;
    private LayoutInflater activityInflater;
    private View dialogView;
    private View amountCheckView;
    EditText passwordEdit;
    TextView explainText;
    LayerMask_ProgressDialog progressDialog;     //进度条
    private ImageView backImage;

    /**
     * @Fields amountDialog : 显示可充值金额对话框
     */
    private Dialog amountDialog;

    Dialog noticeDialog;
    /**
     * Null means no secure-element channel is open: openChannel only opens one when this is null,
     * and closeChannel always resets it.
     */
    byte[] seChannel = null;
    /**
     * Stays empty unless set elsewhere and is sent as "validdate" in the load data.
     */
    String validDate = ""; // 有效期
    Boolean ready = true;
    /**
     * Set true when onCreate fails to initialise and false when a validation dialog is shown.
     */
    Boolean loadFailed = false;
    /**
     * payPassword and amount must be non-null before validateInput or applyLoad runs, because both
     * read them directly.
     */
    String payPassword = "";
    String amount = "";
    String remark = "";


    /**
     * Receives the numeric result codes this class posts (100, 101, 104) from worker paths.
     */
    Handler handler = new MainActivityHandler(this);


    /**
     * @return
     * @category 描述写提交上送数据
     */
    final String describeNotice() {
        // Reads noticeRequest, so setNotice must have run first or this throws a
        // NullPointerException.
        StringBuffer sb = new StringBuffer();
        sb.append("msisdn:").append(noticeRequest.getMSISDN()).append(";");
        sb.append("seid:").append(noticeRequest.getSEID()).append(";");
        sb.append("appaid:").append(noticeRequest.getAPPAID()).append(";");
        sb.append("orgTransactionid:").append(noticeRequest.getTRANSACTIONID()).append(";");
        sb.append("recaccno:").append(noticeRequest.getRECACCNO()).append(";");
        sb.append("flag:").append(noticeRequest.getFLAG()).append(";");
        sb.append("tcdata:").append(noticeRequest.getTCDATA()).append(";");
        sb.append("result:").append(noticeRequest.getRESULT()).append(";");
        // A literal "0" is prefixed to the sequence number: an APPSEQ of "01" is sent as
        // "serno:001;".
        sb.append("serno:").append("0").append(noticeRequest.getSERNO()).append(";");
        return sb.toString();
    }

    /**
     * 发起冲正请求
     */
    static void sendReversal(MainActivity activity) {
        try {
            // A fresh channel transaction id is taken for the reversal request itself, while the
            // reversal body built by buildLoadTrace carries the original load id.
            String transactionId = activity.walletManager.getTransactionID();
            String reversalData = activity.buildLoadTrace();
            LoggerUtil.debug("冲正请求:" + reversalData);
            // The UTF-8 bytes are RSA-encrypted with PUBLIC_KEY and then hex-encoded, the same
            // encoding used for every upload in this class.
            String encryptedData = ParseByteHex.parseByte2HexStr(
                    RSAUtils.encryptByPublicKey(reversalData.getBytes("UTF-8"), PUBLIC_KEY));
            // The network call runs off the UI thread; ReversalRunnable reports back through the
            // activity.
            ThreadUtil.run(new ReversalRunnable(activity, transactionId, encryptedData));
        } catch (Exception e) {
            LoggerUtil.debug("冲正失败");
            // Log lines follow the pattern [time][account][amount][stage][error][load transaction
            // id] and are written by a new LogSaveThread.
            activity.runTask("[" + Util.dateFormat("yyyyMMddHHmmss") + "][" + activity.accountNo + "][" + activity.amount
                    + "][圈存申请之后失败冲正][" + e.toString() + "]["
                    + activity.loadRequest.getTRANSACTIONID() + "]");
            // Any failure while building or encrypting the reversal is reported to the handler as
            // code 104.
            activity.handler.sendEmptyMessage(104);
        }
    }

    /**
     * 处理圈存申请返回数据：写卡，并上送写卡结果通知
     */
    static void handleLoadResponse(MainActivity activity, String responseData) {
        // Stays false unless the ARPC is written and the TC value is read back, so any missing
        // step sends the flow to the failure branch.
        boolean written = false;
        ECLoadResponse response = new ECLoadResponse(responseData);
        String code = response.getCODE();
        String tcData = "";
        String arpc = response.getARPC();
        // Writes only when a channel is open or can be opened and the response has an ARPC;
        // otherwise the code skips the write and reports failure with an empty TC.
        if (activity.openChannel(false) && !Util.isEmpty(arpc)) {
            written = activity.bankManager.afterLoad(code, arpc);
            try {
                tcData = activity.bankManager.getCardvalue("TC");
            } catch (Exception e) {
                // A failed TC read counts as a failed write even if afterLoad returned true.
                written = false;
            }
            // The channel is closed after every write attempt, so later card access must open it
            // again.
            activity.closeChannel();
        } else {
            tcData = "";
        }
        if (written) {
            LoggerUtil.debug("圈存写卡成功");
            try {
                // Result "0" marks success; setNotice copies it into both FLAG and RESULT.
                activity.setNotice(tcData, "0");
                String transactionId = activity.walletManager.getTransactionID();
                String noticeData = activity.describeNotice();
                LoggerUtil.debug("写卡成功通知:" + noticeData);
                String encryptedNotice = ParseByteHex.parseByte2HexStr(
                        RSAUtils.encryptByPublicKey(noticeData.getBytes("UTF-8"), PUBLIC_KEY));
                ThreadUtil.run(new WriteSuccessNoticeRunnable(activity, transactionId, encryptedNotice));
            } catch (Exception e) {
                // If encrypting or dispatching the success notice throws, code 100 is sent and no
                // notice goes out.
                activity.handler.sendEmptyMessage(100);
            }
        } else {
            LoggerUtil.debug("圈存写卡失败");
            // Logging has its own try, so a logging error cannot stop the failure notice and
            // reversal below.
            try {
                activity.runTask("[" + Util.dateFormat("yyyyMMddHHmmss") + "][" + activity.accountNo + "][" + activity.amount
                        + "][圈存写卡失败][失败][" + activity.loadRequest.getTRANSACTIONID() + "]");
            } catch (Exception e) {
                LoggerUtil.debug(e.toString());
            }
            try {
                // Result "1" marks the failed write in the notice.
                activity.setNotice(tcData, "1");
                // The notice and the reversal each get their own channel transaction id; both
                // encrypted bodies go to one WriteFailNoticeRunnable.
                String noticeTransactionId = activity.walletManager.getTransactionID();
                String encryptedNotice = ParseByteHex.parseByte2HexStr(
                        RSAUtils.encryptByPublicKey(activity.describeNotice().getBytes("UTF-8"), PUBLIC_KEY));
                String reversalData = activity.buildLoadTrace();
                String reversalTransactionId = activity.walletManager.getTransactionID();
                String encryptedReversal = ParseByteHex.parseByte2HexStr(
                        RSAUtils.encryptByPublicKey(reversalData.getBytes("UTF-8"), PUBLIC_KEY));
                ThreadUtil.run(new WriteFailNoticeRunnable(activity, noticeTransactionId, encryptedNotice,
                        reversalTransactionId, encryptedReversal));
            } catch (Exception e) {
                LoggerUtil.debug("写卡错误，冲正失败" + e.toString());
                activity.runTask("[" + Util.dateFormat("yyyyMMddHHmmss") + "][" + activity.accountNo + "][" + activity.amount
                        + "][写卡错误之后冲正][" + e.toString() + "]["
                        + activity.loadRequest.getTRANSACTIONID() + "]");
                // Failure to prepare the notice or reversal ends in code 104, the same code
                // sendReversal uses.
                activity.handler.sendEmptyMessage(104);
            }
        }
    }

    private void runTask(String seid) {
        // Each call starts its own thread, so log writes from separate calls have no guaranteed
        // order.
        LogSaveThread t = new LogSaveThread(this, seid);
        t.start();
    }


    /**
     * @param tcData
     * @param result
     */
    final void setNotice(String tcData, String result) {
        // A new notice is built on every call, copying the identifiers from loadRequest; SERNO
        // comes from the card's APPSEQ value.
        noticeRequest = new WCNoticeRequest();
        noticeRequest.setMSISDN(loadRequest.getMSISDN());
        noticeRequest.setSEID(loadRequest.getSEID());
        noticeRequest.setAPPAID(loadRequest.getAPPAID());
        noticeRequest.setTRANSACTIONID(loadRequest.getTRANSACTIONID());
        noticeRequest.setRECACCNO(loadRequest.getRECACCNO());
        noticeRequest.setSERNO(loadRequest.getAPPSEQ());
        noticeRequest.setFLAG(result);
        noticeRequest.setTCDATA(tcData);
        noticeRequest.setRESULT(result);
    }

    // 打开安全芯片通道，始终不重新打开
    static boolean checkChannel(MainActivity activity, boolean reopen) {
        return activity.openChannel(false);
    }


    /**
     * 向服务端发起请求
     *
     * @param
     * @category 封装c模块和服务器直接的通信
     */
    final boolean sendRequest(String processCode, String transactionId, String data) {
        // The request map comes from buildParams; any exception from walletManager.request is
        // logged and treated as a null response.
        Map request = this.buildParams(processCode, data, transactionId);
        Response response;
        try {
            response = this.walletManager.request(request);
        } catch (Exception e) {
            LoggerUtil.debug("startRequestForResult出错:" + e.toString());
            response = null;
        }
        // True only when a response came back and reports success; exceptions and null both give
        // false.
        return (null != response) && (response.isSuccess());
    }

    /**
     * 打开安全芯片通道
     *
     * @param isAgin 是否重新打开通道 true 打开一个新的通道
     */
    private boolean openChannel(boolean isAgin) {
        // Starts true, so an already open channel counts as success without touching the secure
        // element.
        boolean ret = true;

        //注销通道
        if (isAgin) {
            // Closing first sets seChannel to null, which forces the open below.
            closeChannel();
        }

        if (seChannel == null) {
            LoggerUtil.debug("open channel.......");
            // If the open returns null, seChannel stays null and the next call tries again.
            seChannel = walletManager.getMseManager().openSEChannel(CBHex.hex2byte(aid));
            if (seChannel == null) {
                ret = false;
            }

        }
        return ret;
    }

    /**
     * 描述冲正请求数据
     *
     * @return
     */
    final String buildLoadTrace() {
        // Builds the reversal body from the original load id and IC data plus the current time,
        // such as "orgTransactionid:T1;icdata:D;transtime:yyyyMMddHHmmss;".
        StringBuffer sb = new StringBuffer();
        sb.append("orgTransactionid:").append(loadRequest.getTRANSACTIONID()).append(";");
        sb.append("icdata:").append(loadRequest.getICDATA()).append(";");
        sb.append("transtime:").append(Util.dateFormat("yyyyMMddHHmmss")).append(";");
        return sb.toString();
    }

    /**
     * @param processCode
     * @param data
     * @param transactionId 交易流水号
     * @return
     * @category 封装请求参数
     */
    final Map buildParams(String processCode, String data, String transactionId) {
        Map params = new HashMap();
        // AppID is read from the launching intent on every call rather than from a field.
        params.put("AppID", this.getIntent().getStringExtra("AppID"));

        params.put("TransactionID", transactionId);
        params.put("ProcessCode", processCode);
        params.put("ProcessData", data);
        params.put("ExtendData", "");
        return params;
    }


    /**
     * @Name: closeChannel
     * @Description: 关闭安全通道
     * @param:
     */
    final void closeChannel() {
        try {
            // closeSEChannel is called only when the manager chain exists and a channel is
            // recorded; exceptions are only logged.
            if ((walletManager != null) && (walletManager.getMseManager() != null) && (seChannel != null)) {
                walletManager.getMseManager().closeSEChannel();
            }
        } catch (Exception e) {
            LoggerUtil.debug("close channel出错:" + e.toString());
        }

        // The reset runs even if closing threw, so the next openChannel always opens a fresh
        // channel.
        seChannel = null;
    }

    /**
     * @param
     * @return Boolean
     * @category 充值输入数据合法性校验
     */
    final Boolean validateInput() {
        Boolean ret = true;
        // Needs exactly six characters, all digits: "123456" passes, while "12345a" and "12345"
        // both fail.
        if (payPassword.length() == 6) {

            // 检查是否是数字
            Pattern regex = Pattern.compile("[0-9]*");
            if (!regex.matcher(payPassword).matches()) {
                ret = false;
                passwordEdit.setError("请输入6位交易密码");
                passwordEdit.requestFocus();
            }
        } else {
            ret = false;
            passwordEdit.setError("请输入6位交易密码");
            passwordEdit.requestFocus();
        }
        // The amount must parse as a number greater than zero: "0", "-5" and "abc" all fail. The
        // password check above does not return early, so both fields can show errors together.
        try {
            double value = Double.parseDouble(amount);
            if (value <= 0) {
                amountEdit.setError("请输入正确的充值金额");
                amountEdit.requestFocus();
                ret = false;
            }
        } catch (Exception e) {
            amountEdit.setError("请输入正确的充值金额");
            amountEdit.requestFocus();
            ret = false;
        }

        // The limit and network dialogs are reached only when both field checks passed.
        if (!ret) {
            return false;
        }
        try {
            double am = Double.parseDouble(amount);
            // With a limit of 1000.00, entering 1500 shows the limit dialog and rejects the input.
            if (availableAmount < am) {
                infoText.setText("您的可充值金额为:" + availableAmount + "元。\n请重新输入金额！");
                noticeDialog.show();
                loadFailed = false;
                return false;
            }
        } catch (Exception e) {

        }
        // Rejects the input when there is no active network or it is not available.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();

        if (info == null || !info.isAvailable()) {
            infoText.setText("无法联网，请检查您的网络状态");
            noticeDialog.show();

            loadFailed = false;
            return false;
        }
        return true;
    }

    static void saveLog(MainActivity activity, String log) {
        activity.runTask(log);
    }

    /**
     * 封装圈存申请数据，加密后发起圈存申请
     */
    static void applyLoad(MainActivity activity) {
        String track2;
        try {
            // A new request replaces any previous one, so later notices and reversals refer to
            // this attempt.
            activity.loadRequest = new CardLoadRequest();
            activity.loadRequest.setMSISDN((String) activity.walletManager.getUserInfo().get("PhoneNO"));
            activity.loadRequest.setSEID(activity.walletManager.getDeviceInfo().getICCID());
            activity.loadRequest.setAPPAID(activity.aid);
            activity.loadRequest.setTRANSACTIONID(Util.getTrans());
            activity.loadRequest.setRECACCNO(activity.accountNo);
            activity.loadRequest.setPAYACCNO(activity.accountNo);
            activity.loadRequest.setPAYPASSWORD(activity.payPassword);
            activity.loadRequest.setPAYMENTMETHOD("2");
            activity.loadRequest.setAMT(activity.amount);
            activity.loadRequest.setMEMO(activity.accountNo);
            activity.loadRequest.setBALANCE(activity.balance);
            activity.loadRequest.setICDATA(activity.bankManager.getICData());
            // Card values are read by tag through bankManager; any exception here aborts with code
            // 101 before anything is sent.
            activity.loadRequest.setAPPSEQ(activity.bankManager.getCardvalue("5F34"));
            activity.loadRequest.setAPPDATA(activity.bankManager.getCardvalue("9F10"));
            activity.loadRequest.setARQC(activity.bankManager.getCardvalue("9F26"));
            activity.loadRequest.setARQCSDATA(activity.bankManager.getCardvalue("ARQCDS"));
            activity.loadRequest.setAPPCOUNT(activity.bankManager.getCardvalue("9F36"));
            activity.loadRequest.setVDRESULT(activity.bankManager.getCardvalue("95"));
            activity.loadRequest.setTRANSTIME(Util.dateFormat("yyyyMMddHHmmss"));
            // Track 2 is kept only in a local variable and goes out only in the serialized data
            // below.
            track2 = activity.bankManager.getCardvalue("57");
        } catch (Exception e) {
            LoggerUtil.debug("packageQCParams封装圈存数据失败:" + e.toString());
            activity.runTask("[" + Util.dateFormat("yyyyMMddHHmmss") + "][" + activity.accountNo + "][" + activity.amount
                    + "][封装圈存数据][" + e.toString() + "][]");
            activity.handler.sendEmptyMessage(101);
            return;
        }
        // This channel transaction id is both stored in the request as CHANELTRANSACTIONID and
        // passed to the runnable for the server call.
        String transactionId = activity.walletManager.getTransactionID();
        activity.loadRequest.setCHANELTRANSACTIONID(transactionId);
        StringBuffer sb = new StringBuffer();
        sb.append("msisdn:").append(activity.loadRequest.getMSISDN()).append(";");
        sb.append("seid:").append(activity.loadRequest.getSEID()).append(";");
        sb.append("appaid:").append(activity.loadRequest.getAPPAID()).append(";");
        sb.append("chaneltransactionid:").append(activity.loadRequest.getCHANELTRANSACTIONID()).append(";");
        sb.append("chanelid:").append(activity.loadRequest.getTRANSACTIONID()).append(";");
        sb.append("recaccno:").append(activity.loadRequest.getRECACCNO()).append(";");
        sb.append("payaccno:").append(activity.loadRequest.getPAYACCNO()).append(";");
        sb.append("paypassword:").append(activity.loadRequest.getPAYPASSWORD()).append(";");
        sb.append("paymentmethod:").append(activity.loadRequest.getPAYMENTMETHOD()).append(";");
        sb.append("amt:").append(activity.loadRequest.getAMT()).append(";");
        sb.append("memo:").append(activity.loadRequest.getMEMO()).append(";");
        sb.append("balance:").append(activity.loadRequest.getBALANCE()).append(";");
        sb.append("icdata:").append(activity.loadRequest.getICDATA()).append(";");
        sb.append("appseq:").append(activity.loadRequest.getAPPSEQ()).append(";");
        sb.append("appdata:").append(activity.loadRequest.getAPPDATA()).append(";");
        sb.append("arqc:").append(activity.loadRequest.getARQC()).append(";");
        sb.append("arqcsdata:").append(activity.loadRequest.getARQCSDATA()).append(";");
        sb.append("appcount:").append(activity.loadRequest.getAPPCOUNT()).append(";");
        sb.append("vdresult:").append(activity.loadRequest.getVDRESULT()).append(";");
        sb.append("track2:").append(track2).append(";");
        // Same "0" prefix on the sequence number as in describeNotice.
        sb.append("serno:").append("0").append(activity.loadRequest.getAPPSEQ()).append(";");
        sb.append("validdate:").append(activity.validDate).append(";");
        sb.append("transtime:").append(activity.loadRequest.getTRANSTIME()).append(";");
        String loadData = sb.toString();
        try {
            String encryptedData = ParseByteHex.parseByte2HexStr(
                    RSAUtils.encryptByPublicKey(loadData.getBytes("UTF-8"), PUBLIC_KEY));
            ThreadUtil.run(new LoadApplyRunnable(activity, encryptedData, transactionId));
        } catch (Exception e) {
            activity.runTask("[" + Util.dateFormat("yyyyMMddHHmmss") + "][" + activity.accountNo + "][" + activity.amount
                    + "][加密圈存申请数据][" + e.toString() + "]["
                    + activity.loadRequest.getTRANSACTIONID() + "]");
            // An encryption failure is logged and reported as code 101, the same code as a
            // packaging failure.
            activity.handler.sendEmptyMessage(101);
        }
    }

    static void prepareLoadApply(MainActivity activity) {
        LoggerUtil.debug("ecloadApplyPrepare开始执行");
        // Starts the preparation task, which runs before applyLoad.
        new LoadApplyPrepareTask(activity, (byte) 0).execute("");
    }

    @Override
    public void onBackPressed() {
        // The first back press only hides the number keyboard; a second one closes the channel and
        // leaves.
        if (keyboardHandler.kbIsVisibility()) {
            keyboardHandler.hideKeyBoard();
            passwordEdit.clearFocus();
        } else {
            this.closeChannel();
            super.onBackPressed();
            this.finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.sp_11004000_main_activity);
        // Pan mode keeps the focused field visible when the soft keyboard opens.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        //对于充值说明
        explainText = (TextView) this.findViewById(R.id.sp_11004000_cz_ExplainTv);

        activityInflater = this.getLayoutInflater();
        // The amount-check layout is inflated once here and reused by amountDialog.
        amountCheckView = activityInflater.inflate(R.layout.sp_11004000_amountcheck_dialog, (ViewGroup)
                findViewById(R.id.sp_11004000_dialog_amount_ll));

        //查看充值金额对话框
        amountDialog = new Dialog(this, R.style.sp_11004000_DialogTheme);
        amountDialog.setContentView(amountCheckView);
        amountDialog.setCanceledOnTouchOutside(true);

        dialogInflater = this.getLayoutInflater();
        dialogView = dialogInflater.inflate(R.layout.sp_11004000_dialog, (ViewGroup)
                findViewById(R.id.sp_11004000_dialog_ll));

        //显示对话框
        noticeDialog = new Dialog(this, R.style.sp_11004000_DialogTheme);
        noticeDialog.setContentView(dialogView);
        noticeDialog.setCanceledOnTouchOutside(true);

        passwordEdit = (EditText) this.findViewById(R.id.sp_11004000_cz_PasswordEd);
        amountEdit = (EditText) this.findViewById(R.id.sp_11004000_cz_amountEd);

        dialogLayout = (RelativeLayout) dialogView.findViewById(R.id.sp_11004000_dialog_ll);
        // infoText lives inside noticeDialog's view, so validation and error messages are shown by
        // setting its text and then showing noticeDialog.
        infoText = (TextView) dialogView.findViewById(R.id.sp_11004000_dialog_infoTv);

        cancelButton = (Button) this.findViewById(R.id.sp_11004000_cz_cancelBtn);
        submitButton = (Button) this.findViewById(R.id.sp_11004000_cz_SubmitBtn);
        backImage = (ImageView) this.findViewById(R.id.sp_11004000_cz_BackIv);

        progressDialog = new LayerMask_ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);

        // The custom number keyboard is bound to the password field inside the scroll view.
        keyboardHandler = new KeyBoardHandler(MainActivity.this, passwordEdit, R.id.sp_11004000_cz_scrollview);

        dialogLayout.setOnClickListener(new CancelClickListener(this));
        // 添加对话框取消监听
        noticeDialog.setOnCancelListener(new ExitOnCancelListener(this));
        backImage.setOnClickListener(new ExitClickListener(this));
        cancelButton.setOnClickListener(new ConfirmExitClickListener(this));
        amountEdit.addTextChangedListener(new MainActivityAmountWatcher(this));
        submitButton.setOnClickListener(new MainActivityChargeListener(this));

        // The progress dialog is shown before the managers are created; the catch below cancels it
        // on failure.
        this.progressDialog.show();
        try {
            intent = this.getIntent();
            //应用id
            String appId = intent.getStringExtra("AppID");
            this.aid = intent.getStringExtra("AID");
            // 初始化钱包管理器以及银行管理器
            walletManager = new CiticWalletManager(this);
            bankManager = new LanveLixManager(walletManager.getApplication());
            // Balance loading runs asynchronously after both managers exist, because the task
            // depends on them.
            new BalanceLoadTask(this, (byte) 0).execute("");


        } catch (Exception e) {
            //启动数据异常
            this.progressDialog.cancel();
            this.noticeDialog.show();
            LoggerUtil.debug("未进线程initData失败" + e.toString());
            this.infoText.setText("初始化数据失败\n请退出后再次尝试");
            // Marks initialisation as failed and shows the error text in noticeDialog.
            this.loadFailed = true;
        }

        // The top-up limit is set to 1000.00 on every create.
        availableAmount = 1000.00;
    }
}
