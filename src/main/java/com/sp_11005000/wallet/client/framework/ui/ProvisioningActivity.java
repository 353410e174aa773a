/*
 * Collects a mobile payment card application, builds a hex record from the form and the stored
 * user identity, sends it through the gateway, and reports the outcome in a dialog. A click on the
 * apply button checks the agreement box and the visible fields, then posts to switchHandler. That
 * handler shows a progress dialog and posts to keyHandler, which posts to proHandler. proHandler's
 * worker thread calls outProData and outLVData to build the request, transmits it, and calls
 * handleResponse. handleResponse posts the parsed reply to handler, and reResult shows the result.
 * The worker threads write shared fields (respose, DESC, promptMsg, lastPubKey) that the UI-thread
 * handlers later read.
 */
package com.sp_11005000.wallet.client.framework.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.DialerKeyListener;
import android.text.method.LinkMovementMethod;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.cmbc.passguard.PassGuardEdit;
import cn.sysavex.wallet.client.framework.WApplication;
import cn.sysavex.wallet.client.framework.api.WalletManager;
import cn.sysavex.wallet.client.framework.api.http.SpAppGateWay;
import cn.sysavex.wallet.client.framework.util.DeviceInfo;

import com.sp_11005000.wallet.client.framework.util.CEBUtils;
import com.sp_11005000.wallet.client.framework.util.HexBinary;
import com.sp_11005000.wallet.client.framework.util.MxgsaTagHandler;
import com.sp_11005000.wallet.client.framework.util.SerializerUtils;
import com.sp_11005000.wallet.client.framework.util.Status;
import com.sp_11005000.wallet.client.framework.util.StringUtils;
import com.sp_11005000.wallet.client.framework.util.Util;
import com.sp_11005000.wallet.client.framework.util.ViewUtils;
import com.sp_11005000.wallet.client.framework.vo.Config;
import com.sp_11005000.wallet.client.framework.vo.ProCode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * 钱包Wallet下的申请移动支付卡ProvisioningActivity类
 */
public class ProvisioningActivity extends Activity {

  /**
   * Taken from the "AppID" intent extra and placed in every JSON envelope this activity sends.
   */
  private String appId;

  private TextView tv_UserId, tvXY;
  private ImageView iv_return;
  private EditText et_bindMainAccount, et_namespell, et_email;

  private PassGuardEdit et_pwd;

  private Spinner sp_bindMAType, sp_bindReqType;

  private Button btnshenqing;

  private ArrayAdapter<String> adapterMA;

  /**
   * Looked up by ICCID in onCreate; supplies the IDValue, IDType and Name entries used on screen
   * and in the request record.
   */
  private Map<String, String> userInfo = null;
  /**
   * Generated once in onCreate, so the public key request and the card request carry the same
   * transaction ID.
   */
  private String transactionId = "";
  /**
   * Fallback failure text for reResult when DESC is blank. handleResponse replaces it with the
   * message mapped from the reply status, and reResult resets it after each failure.
   */
  private String promptMsg = "移动支付卡申请失败";
  private String UserId = "";
  /**
   * Request reason code, taken from reqTypeValues at the selected reason position.
   */
  private String reqType = "01";
  /**
   * Account type code ("01" or "02"), taken from dataMATypes at the selected account type
   * position.
   */
  private String mainAccountType = "";
  private String mainAccount = "";
  private String password = "";
  private String creType;
  private String nameSpell;
  private String email;
  private TextView tv_name;
  private TextView tv_userType;
  private CheckBox cb;
  private ProgressBar pb;
  private byte[] aid;

  /**
   * Overwritten in onCreate with the value StringUtils.getCardType derives from the AID extra.
   */
  private int cardType = 4;

  private Dialog dialog;

  /**
   * The three handlers form a chain: switchHandler posts to keyHandler, and keyHandler posts to
   * proHandler.
   */
  private Handler switchHandler;
  private Handler keyHandler;
  private Handler proHandler;
  private SpAppGateWay spGw;

  /**
   * Indexed by the reason spinner position, so it needs at least as many entries as
   * R.array.ReqType has rows. Every position maps to "01".
   */
  private String[] reqTypeValues = new String[]{"01", "01", "01"};
  /**
   * Set to "" when the key fetch is skipped. It is null when a fetch finds no RSA text or fails.
   * getKey writes it on a worker thread.
   */
  private String lastPubKey;// 当前系统用于加密的公钥
  protected String pubKey;

  /**
   * Parallel lists: the same index gives a spinner label in MATypes and its request code in
   * dataMATypes.
   */
  private ArrayList<String> MATypes;
  private ArrayList<String> dataMATypes;


  // 产品类型
  static {
    // Loads the native library before any PassGuardEdit in the layout is initialised.
    System.loadLibrary("PassGuard");
    CARDTYPE = "01";
  }

  static String CARDTYPE;

  /**
   * The password length checkPWD demands; it matches the max length set on et_pwd.
   */
  private static final int pwdLen = 6;

  /**
   * Replaced in initView by StringUtils.getRequestRandom(). That value is the cipher key for
   * et_pwd and is also sent as the last field of the request record.
   */
  private String randomData = "1111111111111111";
  /**
   * Raw JSON reply stored by proHandler's worker thread; handleResponse reads it and then clears
   * it.
   */
  private String respose;
  /**
   * Key request envelope built in onCreate; keyHandler case 1 sends it through getKey.
   */
  private String publicKeyRequest;
  /**
   * Description decoded from the reply by handleResponse. On failure reResult shows it in place of
   * promptMsg, then clears it.
   */
  private String DESC;
  private String[] MATypesStrings =
      new String[]{"借记（储蓄卡）", "贷记（信用卡）", "存贷合一卡"};

  /**
   * Position of the selected account type; the apply button uses it to pick the password check.
   */
  private int accountType;

  /**
   * 处理申请结果
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      // Runs on the UI thread after handleResponse. what 1 means status success and what 2 means
      // failure. msg.obj is the transmitRs object, and its "result" string is passed on. If
      // "result" is absent, getString throws and reResult receives null.
      ViewUtils.dimissDlg(dialog);
      switch (msg.what) {
        case 1: {
          pb.setVisibility(View.INVISIBLE);
          String res = null;
          try {
            res = ((JSONObject) msg.obj).getString("result");
          } catch (JSONException e1) {
            e1.printStackTrace();
          }
          reResult(1, res);
          break;
        }
        case 2: {
          pb.setVisibility(View.INVISIBLE);
          String res_f = null;
          try {
            res_f = ((JSONObject) msg.obj).getString("result");
          } catch (JSONException e) {
            e.printStackTrace();
          }
          reResult(2, res_f);
          break;
        }
        default:
          break;
      }
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The layout must be set before initView looks up its views.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.sp_11005000_provisioning_activity);
    // 计算屏幕尺寸
    CEBUtils.calculateScreenSize(this);
    Config.context = getApplicationContext();

    initView();
    // The handlers must exist before any click can post to switchHandler.
    setHandler();

    Intent intent = getIntent();

    appId = intent.getStringExtra("AppID");

    // The AID extra arrives as hex and is turned into bytes, from which the card type is derived.
    aid = StringUtils.hexStringToBytes(intent.getStringExtra("AID"));
    cardType = 4;
    cardType = StringUtils.getCardType(aid);

    WApplication app = (WApplication) getApplication();
    Config.context = app;
    WalletManager walletManager = app.getWalletManager();
    spGw = app.getNetworkManager().getSpAppGateWay();
    DeviceInfo device = new DeviceInfo(this);
    String iccID = device.getICCID();
    // The user's stored basic info is looked up by the SIM's ICCID. Its IDValue is shown on screen
    // and sent as UserId.
    userInfo = walletManager.getUserBasicInfo(iccID);
    UserId = userInfo.get("IDValue");
    tv_UserId.setText(userInfo.get("IDValue"));
    // The ID type is later written into the record with Util.encodeHexMessage, unlike most fields,
    // which use encodeMessage.
    creType = userInfo.get("IDType");
    int temp;
    if (StringUtils.isNumber(creType)) {
      temp = new Integer(creType).intValue() - 1;
    }

    transactionId = StringUtils.getTransCode();
    String processData = null;

    String processCode = ProCode.PUBKEY.Code();// 获取公钥
    try {
      processData = outKeyData();
    } catch (Exception e1) {
      e1.printStackTrace();
    }
    // The key request XML is sent as hex of its bytes in the platform default charset.
    processData = StringUtils.bytesToHexString(processData.getBytes());

    // Envelope shape shared with outProData: AppID, TransactionID, ProcessCode, ProcessData and an
    // empty ExtendData. outProData uses the CHECKID code instead of PUBKEY.
    JSONObject requestPubKey = new JSONObject();
    try {
      requestPubKey.put("AppID", appId);
      requestPubKey.put("TransactionID", transactionId);
      requestPubKey.put("ProcessCode", processCode);
      requestPubKey.put("ProcessData", processData);
      requestPubKey.put("ExtendData", "");
    } catch (Exception e) {
    }

    String request = requestPubKey.toString();

    publicKeyRequest = request;
    // 隐藏开始输入法
    getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    tv_name.setText(userInfo.get("Name"));
    // Debounce: a click within 500 ms of the previous one is ignored, but it still moves lastTime.
    // Example: clicks at 1000 ms and 1300 ms leave the second ignored, so the next one accepted
    // must come at 1800 ms or later.
    btnshenqing.setOnClickListener(new View.OnClickListener() {
      long lastTime = 0;
      long currentTime = 0;

      @Override
      public void onClick(View v) {
        currentTime = System.currentTimeMillis();
        if (currentTime - lastTime < 500) {
          lastTime = currentTime;
        } else {
          lastTime = currentTime;
          // The box starts checked in initView, and onActivityResult may uncheck it.
          if(!cb.isChecked()){
            ViewUtils.showDialog(ProvisioningActivity.this, "提示信息","请先阅读并同意用户协议");
          }else if(et_bindMainAccount.getVisibility() != View.VISIBLE || checkAccount()){
            // Every listed account type needs the password, so each case must pass checkPWD before
            // the request goes out while the password field is shown.
            switch (et_pwd.getVisibility() == View.VISIBLE ? accountType : -1) {
            // Reached only when the account field is hidden (reason position 2) or checkAccount
            // accepted a non-empty number. With the password field hidden, the selector is -1 and
            // the password check is skipped.
            case 0:
              if (!checkPWD())
                return;
              break;
            case 1:
              if (!checkPWD())
                return;
              break;
            case 2:
              if (!checkPWD())
                return;
              break;
            default:
              break;
            }
            // Reads the final field values after validation; the password is taken from
            // et_pwd.getOutput1() rather than the text checkPWD stored.
            getSendData();

            // Starts the handler chain; the request itself is built and sent later on a worker
            // thread.
            Message nMsg = switchHandler.obtainMessage();
            nMsg.what = 1;// 获取密钥
            switchHandler.sendMessage(nMsg);
          }
        }
      }
    });
  }

  /**
   * 组建密钥请求数据包
   *
   * @return
   * @throws XmlPullParserException
   * @throws IOException
   */
  private String outKeyData() throws XmlPullParserException, IOException,
      Exception {
    // Builds an XML document: a USER_AUC_REQ_ROOT root holding one USER_AUC_REQ element, which has
    // a DEAL_TYPE item written through SerializerUtils.setItem. Integer.toHexString(3) gives "3".
    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
    XmlSerializer serializer = factory.newSerializer();
    StringWriter sw = new StringWriter();
    // The output writer must be set before startDocument, or the serializer has nowhere to write.
    serializer.setOutput(sw); // 开始写xml
    // 写开头
    serializer.startDocument("utf-8", true);
    // 写根
    serializer.startTag(null, "USER_AUC_REQ_ROOT");
    serializer.startTag(null, "USER_AUC_REQ");

    SerializerUtils.setItem(serializer, null, "DEAL_TYPE",
        Integer.toHexString(3));

    serializer.endTag(null, "USER_AUC_REQ");
    serializer.endTag(null, "USER_AUC_REQ_ROOT");
    serializer.endDocument();
    String processData = sw.toString();

    // Closing a StringWriter has no effect, so toString above has already captured the full
    // document.
    sw.close();
    return processData;
  }

  /**
   * handler抽出方法-返回结果处理
   *
   * @param flag
   * @param res
   */
  protected void reResult(int flag, String res) {
    // flag 1 comes from a success status. A result of "02" still shows a failure dialog and sets
    // no activity result. Any other value, null included, sets RESULT_OK with the result extra and
    // shows a dialog that finishes the activity.
    if (flag == 1) {
      Intent data = new Intent();
      data.putExtra("result", res);
      if ("02".equals(res)) {
        ViewUtils.showProFailDialog(ProvisioningActivity.this, "失败",
            "移动支付卡申请失败");

      } else if ("00".equals(res)) {
        setResult(RESULT_OK, data);
        ViewUtils.showProFailDialog4Finish(this, "成功", "移动支付卡申请成功。");
      } else {
        setResult(RESULT_OK, data);
        ViewUtils.showProFailDialog4Finish(this, "成功", "移动支付卡申请成功。");
      }
    } else {
      String msg = "";
      // Example: a DESC of spaces trims to empty, so promptMsg is shown instead.
      if (DESC == null || "".equals(DESC.trim())) {
        msg = promptMsg;
      } else {
        msg = DESC;
      }
      ViewUtils.showProFailDialog(this, "失败", msg);
      Intent data = new Intent();
      // Reset so the next failure without a description falls back to the default text.
      promptMsg = "移动支付卡申请失败。";
      DESC = "";
      data.putExtra("result", res);
    }
  }

  /**
   * 输入框本地验证
   *
   * @return
   */
  private boolean checkAccount() {
    // Trims the account field. Empty input clears the field (removing any spaces) and shows a
    // toast; otherwise the trimmed number is stored in mainAccount.
    boolean flag = false;
    String lbindMA = et_bindMainAccount.getText().toString().trim();
      if (lbindMA != null && !"".equals(lbindMA)) {
      mainAccount = et_bindMainAccount.getText().toString().trim();
      flag = true;
    } else {
      et_bindMainAccount.setText("");
      Toast.makeText(getApplicationContext(), "绑定银行卡卡号不能为空",
          Toast.LENGTH_SHORT).show();
    }
    return flag;
  }

  /**
   * Accepts only a trimmed length of exactly pwdLen. Example: five characters show the length
   * toast and return false; empty input shows the empty toast instead.
   */
  private boolean checkPWD() {
    boolean flag = false;
    String lpwd = et_pwd.getText().toString().trim();
    if (lpwd != null && !"".equals(lpwd)) {
      if (lpwd.length() == pwdLen) {
        password = lpwd;
        flag = true;
      } else {
        Toast.makeText(getApplicationContext(), "密码长度为6位",
            Toast.LENGTH_SHORT).show();
      }
    } else {
      Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT)
          .show();
    }
    return flag;
  }

  /**
   * 页面组件设置
   */
  private void initView() {
    // The agreement box starts checked.
    cb = (CheckBox) findViewById(R.id.cb);
    cb.setChecked(true);
    tvXY = (TextView) findViewById(R.id.tv_xy);
    tvXY.setTextSize(12);
    tvXY.setTextColor(Color.WHITE);
    // MxgsaTagHandler handles the custom mxgsa tag. LinkMovementMethod is needed for the clickable
    // text to receive touches.
    tvXY.setText(Html
        .fromHtml(
            "<h1>同意<mxgsa >《银行用户协议》</mxgsa> </h1>",
            null, new MxgsaTagHandler(this)));
    tvXY.setClickable(true);
    tvXY.setMovementMethod(LinkMovementMethod.getInstance());

    btnshenqing = (Button) findViewById(R.id.btnshenqing);

    iv_return = (ImageView) findViewById(R.id.iv_return);
    iv_return.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    pb = (ProgressBar) findViewById(R.id.pb);
    tv_UserId = (TextView) findViewById(R.id.tv_UserId);

    et_bindMainAccount = (EditText) findViewById(R.id.et_bindMainAccount);
    et_pwd = (PassGuardEdit) findViewById(R.id.et_pwd);
    // Configures the secure field: six characters at most, randomData as the cipher key, a fixed
    // public key and a number pad. initPassGuardKeyBoard comes after these settings.
    et_pwd.setButtonPress(true);
    et_pwd.setMaxLength(6);
    randomData = StringUtils.getRequestRandom();
    et_pwd.setCipherKey(randomData);
    et_pwd
        .setPublicKey("30818702818100DC114AF4D58D3D9CC03AAEF00A529FBA1894B4FDFCF993E13594F5B29337431F1531AE35A2722F07807370EF5C2514CC1461D878132A5F702289F5080180A6D66CC1D74469AB95E9DF97FF646F02D8E5EA53B1B52B798248690EFD1310A447BC74134262FB92339CD5C85417853072E9F6F06EE3781604360B875C727B2BB73B020103");
    et_pwd.useNumberPad(true);
    et_pwd.initPassGuardKeyBoard();

    tv_name = (TextView) findViewById(R.id.tv_name);
    sp_bindMAType = (Spinner) findViewById(R.id.sp_bindMAType);
    sp_bindMAType.setVisibility(View.VISIBLE);

    // The NumberKeyListener set next replaces this one, so only digits 0–9 are accepted, with a
    // phone input type.
    et_bindMainAccount.setKeyListener(DialerKeyListener.getInstance()); //输入类型设置为数字
    //只允许输入数字
    et_bindMainAccount.setKeyListener(new NumberKeyListener() {
      protected char[] getAcceptedChars() {
        return new char[]{'1', '2', '3', '4', '5', '6', '7', '8', '9', '0'};
      }

      public int getInputType() {
        return android.text.InputType.TYPE_CLASS_PHONE;
      }
    });

    //银行卡输入长度限制
    et_bindMainAccount.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before,
                                int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
                                    int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        // Caps the account number at 19 characters. Example: a 20-digit paste keeps the first 19
        // with the cursor at the end. The setText call fires this watcher again, but 19 does not
        // exceed the limit, so it stops there.
        String tmpStr = editable.toString().trim();
        if (tmpStr != null && tmpStr.length() > 19) {
          et_bindMainAccount.setText(tmpStr.substring(0, 19));
          et_bindMainAccount.setSelection(19);
        }
      }
    });

    // Only the first two labels are added, each paired with its code at the same index in
    // dataMATypes.
    MATypes = new ArrayList<String>();
    dataMATypes = new ArrayList<String>();
    MATypes = new ArrayList<String>();
    MATypes.add(MATypesStrings[0]);
    MATypes.add(MATypesStrings[1]);

    dataMATypes.add("01");
    dataMATypes.add("02");

    adapterMA = new ArrayAdapter<String>(this, R.layout.sp_11005000_sp_tv,
        MATypes);
    adapterMA
        .setDropDownViewResource(R.layout.sp_11005000_spinner_item);
    sp_bindMAType.setAdapter(adapterMA);
    sp_bindMAType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
                                 long id) {
        // The label and code come from the parallel lists at the same position, and accountType
        // keeps the position for the password check. arg1 can be null, which is why the text view
        // is checked before styling.
        String type = MATypes.get(position);
        mainAccountType = dataMATypes.get(position);
        accountType = position;
        TextView tv = (TextView) arg1;
        if (tv != null) {
          tv.setTextColor(Color.WHITE);
          tv.setPadding(25, 0, 0, 0);
          tv.setText(type);
        }
        // The debit choice makes the account and password fields visible. The credit choice calls
        // a method that changes nothing, so visibility stays as it was.
        if (MATypesStrings[0].equals(type)) {
          displayJJOfCD(); // 借记（储蓄卡）
        } else if (MATypesStrings[1].equals(type)) {
          displayDJOfCD(); // 贷记（信用卡）
        } else if (MATypesStrings[2].equals(type)) {
          displayJJOfCD();// 存贷合一卡
        }
      }

      private void displayDJOfCD() {
      }

      private void displayJJOfCD() {
        ViewUtils.visible(et_bindMainAccount);
        ViewUtils.visible(et_pwd);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
        View p = parent.getChildAt(0);

      }
    });

    et_namespell = (EditText) findViewById(R.id.et_namespell);
    et_email = (EditText) findViewById(R.id.et_email);

    // 申请原因
    Spinner reqTypeSpinner = (Spinner) findViewById(R.id.sp_bindReqType);
    // The reason choices come from the R.array.ReqType resource.
    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
        R.array.ReqType, android.R.layout.simple_spinner_item);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    reqTypeSpinner.setAdapter(adapter);

    reqTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

      @Override
      public void onItemSelected(AdapterView<?> arg0, View arg1,
                                 int position, long id) {
        reqType = reqTypeValues[position];
        TextView tv = (TextView) arg1;
        if (tv != null) {
          tv.setTextColor(Color.WHITE);
          tv.setPadding(25, 0, 0, 0);
        }

        // Position 0 shows the account fields only, position 1 shows every field, and position 2
        // shows only name spelling and email. Hidden account and password fields make the apply
        // button skip their checks.
        if (position == 0) {
          ViewUtils.visible(sp_bindMAType);
          ViewUtils.visible(et_bindMainAccount);
          ViewUtils.visible(et_pwd);
          ViewUtils.gone(et_namespell);
          ViewUtils.gone(et_email);
        } else if (position == 1) {
          ViewUtils.visible(sp_bindMAType);
          ViewUtils.visible(et_bindMainAccount);
          ViewUtils.visible(et_pwd);
          ViewUtils.visible(et_namespell);
          ViewUtils.visible(et_email);

        } else if (position == 2) {
          ViewUtils.gone(sp_bindMAType);
          ViewUtils.gone(et_bindMainAccount);
          ViewUtils.gone(et_pwd);
          ViewUtils.visible(et_namespell);
          ViewUtils.visible(et_email);
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> arg0) {

      }

    });
  }

  /**
   * handler设置
   */
  @SuppressWarnings("deprecation")
  private void setHandler() {
    // The handlers are created on the activity's thread, so every handleMessage runs there. Case 1
    // keeps the progress dialog in the dialog field so later steps can dismiss it; its
    // fall-through into default does nothing.
    switchHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        int key = msg.what;
        switch (key) {
          case 1:
            // 加载进度条
            dialog = ViewUtils.showProcessDlg(ProvisioningActivity.this);
            // 请求发送密钥
            Message nMsg = keyHandler.obtainMessage();
            nMsg.what = 0;
            keyHandler.sendMessage(nMsg);
          default:
            break;
        }
      }
    };

    keyHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        int key = msg.what;
        switch (key) {
          // Skips the key fetch: lastPubKey becomes "" and proHandler is told no key is needed.
          case 0:
            lastPubKey = "";// 初始化
            Message nMsg = proHandler.obtainMessage();
            nMsg.what = 1;// 完成密钥获取
            nMsg.obj = false;// 不需要再获取一次密钥
            proHandler.sendMessage(nMsg);
            break;

          // Fetches the key on a worker thread and continues only when getKey left a non-null
          // lastPubKey; otherwise it shows a failure dialog.
          case 1:
            try {
              new Thread(new Runnable() {
                public void run() {
                  try {
                    // Cleared first so that a getKey call that finds no key leaves null, which
                    // marks failure.
                    lastPubKey = null;
                    getKey(publicKeyRequest);// 获取后台密钥
                  } catch (Exception e) {
                    handleException("申请失败。");
                    e.printStackTrace();
                    return;
                  }
                  if (lastPubKey == null) {
                    handleException("申请失败。");
                  } else {
                    Message nMsg = proHandler.obtainMessage();
                    nMsg.what = 1;
                    nMsg.obj = true;
                    proHandler.sendMessage(nMsg);
                  }

                }
              }).start();

            } catch (Exception ue) {
              handleException("申请失败。");
              ue.printStackTrace();
            }
            break;
        }
      }
    };

    proHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        final int key = msg.what;
        // Unboxes msg.obj, so every message sent to this handler must carry a Boolean.
        final boolean needPubKey = (Boolean) msg.obj;
        switch (key) {
          case 1:
            // Building, transmitting and parsing run off the UI thread; the result reaches the UI
            // through handler or handleException.
            new Thread(new Runnable() {
              public void run() {
                try {
                  String apRequest = outProData(userInfo, needPubKey);
                  // Cleared before transmit; if transmit throws, the catch shows a failure dialog
                  // and handleResponse is not reached.
                  respose = null;
                  respose = spGw.transmit(apRequest);
                  ViewUtils.dimissDlg(dialog);
                  handleResponse();
                } catch (Exception e) {
                  handleException("申请失败。");
                  e.printStackTrace();
                }

              }
            }).start();
          default:
            break;
        }
      }

    };
  }

  /**
   * 组建移动支付卡请求数据包-ProcessData
   *
   * @param userInfo
   * @param needPubKey
   * @return
   * @throws XmlPullParserException
   * @throws IOException
   */
  private String outProData(Map<String, String> userInfo, boolean needPubKey)
      throws XmlPullParserException, IOException, Exception {
    // Wraps the hex record in the shared envelope with the CHECKID process code and the
    // transaction ID generated in onCreate. If the JSON puts fail, it shows a dialog and returns
    // null.
    String processData = outLVData(userInfo, needPubKey);
    String processCode = ProCode.CHECKID.Code();

    JSONObject requestHolder = new JSONObject();

    try {
      requestHolder.put("AppID", appId);
      requestHolder.put("TransactionID", transactionId);
      requestHolder.put("ProcessCode", processCode);
      requestHolder.put("ProcessData", processData);
      requestHolder.put("ExtendData", "");
    } catch (Exception e) {
      handleException("申请信息获取失败。");
      e.printStackTrace();
      return null;
    }
    return requestHolder.toString();
  }

  /**
   * 处理异常信息显示
   *
   * @param msg
   */
  private void handleException(String msg) {
    // Uses the default prompt title.
    handleException("提示信息", msg);
  }

  private void handleException(final String title, final String msg) {
    // Callers run on worker threads, so the dialog work is posted to the UI thread; the progress
    // dialog is dismissed first.
    runOnUiThread(new Runnable() {
      public void run() {
        ViewUtils.dimissDlg(dialog);
        ViewUtils.showDialog(ProvisioningActivity.this, title, msg);
      }
    });
  }

  /**
   * 获取密钥
   *
   * @param jsonData
   * @throws Exception
   * @throws IOException
   * @throws UnsupportedEncodingException
   * @throws XmlPullParserException
   * @throws JSONException
   */
  private void getKey(String jsonData) throws JSONException,
      XmlPullParserException, UnsupportedEncodingException, IOException,
      Exception {

    // A transmit failure returns normally with lastPubKey null, so the caller reports the failure.
    try {
      pubKey = spGw.transmit(jsonData);// 接收返回的json数据包
    } catch (Exception e) {
      lastPubKey = null;
      return;
    }

    // transmitRs.data is hex. It is decoded to bytes, made a string in the default charset, then
    // re-encoded as UTF-8 for the parser.
    JSONObject result = new JSONObject(pubKey);
    String xmldata = result.getJSONObject("transmitRs").getString("data");
    // 下面的代码是处理返回的xml格式来分析公钥
    // 得到解析器工厂
    XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
    // 由解析器工厂创建解析器
    XmlPullParser parser = parserFactory.newPullParser();

    byte[] buf = StringUtils.hexStringToBytes(xmldata);// 将得到的报文还原
    String xml = new String(buf);
    InputStream in = new ByteArrayInputStream(xml.getBytes("utf-8"));
    // 设置输入流 并指明编码方式
    parser.setInput(in, "utf-8");
    // 返回事件类型 如果没有到文档结尾则继续
    int eventType = parser.getEventType();
    // Walks every parse event; getName is null for non-tag events, and only START_TAG is examined.
    while (XmlPullParser.END_DOCUMENT != eventType) {
      // 取得标签名
      String nodeName = parser.getName();
      switch (eventType) {
        case XmlPullParser.START_TAG:
          // Only the text of the RSA element is kept. If no RSA element appears, lastPubKey stays
          // null, as the caller clears it before this call.
          if ("RSA".equalsIgnoreCase(nodeName)) {
            // An empty RSA text is turned back into null, so an empty key counts as failure.
            lastPubKey = parser.nextText();
            if ("".equals(lastPubKey)) {
              lastPubKey = null;
            }
          }
          break;
      }
      // 将事件类型往前移动一下
      eventType = parser.next();
    }

  }

  /**
   * 获取控件值
   */
  void getSendData() {
    // Values are trimmed; the password comes from the secure field's output, not its displayed
    // text.
    password = et_pwd.getOutput1();
    mainAccount = et_bindMainAccount.getText().toString().trim();
    nameSpell = et_namespell.getText().toString().trim();
    email = et_email.getText().toString().trim();
  }

  /**
   * 处理返回结果
   */
  private void handleResponse() {
    // Runs on the proHandler worker thread and hands the result to handler on the UI thread.
    String reFlag = "";
    Message msg = handler.obtainMessage();
    JSONObject result;
    try {
      // 解析返回的JSON数据
      JSONObject bigResult = new JSONObject(respose);
      respose = null;
      if (bigResult == null) {
        return;
      }
      result = bigResult.getJSONObject("transmitRs");
      if (result == null) {
        return;
      }
      try {
        // desc is hex whose decoded text is itself hex. Example: "3431" decodes to the text "41",
        // which decodes to byte 0x41. That inner byte string is then decoded with the charset
        // named "unicode".
        byte[] bs = StringUtils.hexStringToBytes(result.getString("desc"));
        String innerHex = new String(bs);
        System.out.println(innerHex);
        byte[] bss = StringUtils.hexStringToBytes(innerHex);
        DESC = new String(bss, "unicode");
      } catch (UnsupportedEncodingException e1) {
        handleException("申请失败。");
        return;
      }
      reFlag = result.getString("status");
      // Maps the status code to a failure message, which is used when DESC is blank.
      promptMsg = Status.getRespMsg(reFlag);

    } catch (JSONException e1) {
      handleException("申请失败。");
      return;
    }
    // Only the exact status "00000000" counts as success.
    if ("00000000".equals(reFlag)) {
      msg.what = 1;// 成功
    } else {
      msg.what = 2;
    }
    ViewUtils.dimissDlg(dialog);
    msg.obj = result;
    handler.sendMessage(msg);
  }

  /**
   * 移动支付卡申请请求数据包构造
   *
   * @param userInfo
   * @return
   */
  private String outLVData(Map<String, String> userInfo, boolean needPubKey)
      throws XmlPullParserException, IOException, Exception {

    // Starts with the sequence's byte count as a two-byte big-endian short, then the sequence
    // itself. Example: a 12-character hex sequence gives 6, written as "0006". The fields follow
    // in a fixed order, and the receiver parses them by position.
    StringBuffer sendBuffer = new StringBuffer();
    // 引入流水号
    String sequence = Util.getSequence();
    ByteBuffer sequenceBufer = ByteBuffer.allocate(2);
    sequenceBufer.putShort((short) (sequence.length() / 2));
    sendBuffer.append(HexBinary.encode(sequenceBufer.array()));
    sendBuffer.append(sequence);
    String sb_reqType = Util.encodeMessage(reqType);
    sendBuffer.append(sb_reqType);
    String sb_mainAccountType = Util.encodeMessage(mainAccountType);
    sendBuffer.append(sb_mainAccountType);
    String sb_name = Util.encodeMessage(tv_name.getText().toString().trim());
    sendBuffer.append(sb_name);
    String sb_creType = Util.encodeHexMessage(creType);
    sendBuffer.append(sb_creType);
    String sb_UserId = Util.encodeMessage(UserId);
    sendBuffer.append(sb_UserId);
    // The account number passes through StringUtils.getAccountForRemSpace before encoding.
    mainAccount = StringUtils.getAccountForRemSpace(mainAccount);
    String sb_mainAccount = Util.encodeMessage(mainAccount);
    sendBuffer.append(sb_mainAccount);
    // Re-read from the secure field, hex-encoded from its default-charset bytes, and then wrapped
    // with encodeHexMessage.
    password = et_pwd.getOutput1();
    String sb_password = Util.encodeHexMessage(HexBinary.encode(password
        .getBytes()));
    sendBuffer.append(sb_password);

    String sb_nameSpell = Util.encodeMessage(nameSpell);
    sendBuffer.append(sb_nameSpell);
    String sb_email = Util.encodeMessage(email);
    sendBuffer.append(sb_email);

    // 硬SIM卡项为空
    String mobileCardNo = Util.encodeMessage("");
    sendBuffer.append(mobileCardNo);
    String balance = Util.encodeMessage("");
    sendBuffer.append(balance);
    String random = Util.encodeMessage(randomData);
    sendBuffer.append(random);
    // sendBuffer holds two hex characters per byte, so 40 characters size a 20-byte buffer. The
    // hex is decoded into it and encoded again for the return value.
    int body = sendBuffer.length() / 2;
    ByteBuffer requestBuffer = ByteBuffer.allocate(body);
    requestBuffer.put(HexBinary.decode(sendBuffer.toString()));
    return HexBinary.encode(requestBuffer.array());
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (data != null) {
      String result = data.getStringExtra("result");
      if ("ok".equalsIgnoreCase(result)) {
        cb.setChecked(true);
      } else {
          cb.setChecked(false);
      }
    }
  }
}
