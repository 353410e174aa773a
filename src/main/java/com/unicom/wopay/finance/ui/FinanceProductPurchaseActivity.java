/*
 * Runs the purchase screen for a finance product: the user picks an amount and a bank card,
 * requests an SMS code and submits the purchase. Product and card arrive as intent extras and set
 * four limits: available amount, card limit, minimum and step. checkAmount, run on every edit of
 * the amount field, checks the amount against these limits, sets the plus, minus and send-code
 * buttons, and asks the server for expected revenue when the amount is valid. enableSubmitBtn then
 * allows submit only when a six-digit code has been entered, a code has been sent, a revenue
 * result is shown and the agreement box is checked. Each server call is queued under TAG through
 * XMLHttpClient.
 */
package com.unicom.wopay.finance.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.finance.bean.FinanceBankInfo;
import com.unicom.wopay.finance.bean.FinanceProductInfo;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.diy.MyEditText;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * Amounts typed by the user are whole yuan; every request sends the typed text with "00" appended,
 * so an entry of 500 is sent as 50000.
 */
public class FinanceProductPurchaseActivity extends BaseExActivity {
  private static final String TAG = FinanceProductPurchaseActivity.class
      .getSimpleName();
  /**
   * Read from the "product" extra in onCreate; its available, least and step amounts seed the
   * limit fields.
   */
  private FinanceProductInfo product = null;
  /**
   * Replaced when the card chooser returns a card in onActivityResult; its protocolId and phoneNum
   * go into the SMS and purchase requests.
   */
  private FinanceBankInfo bank = null;// 当前选择的银行卡
  /**
   * Rebuilt from scratch on each successful card query and passed whole to the card chooser.
   */
  private ArrayList<FinanceBankInfo> bankList = new ArrayList<FinanceBankInfo>();
  /**
   * Set from the row holding key 201102 in the card query response; the chooser opens only when it
   * is nonzero, and a value that fails to parse becomes 0.
   */
  private long bankNum = 0;

  private TextView bankCardTv, limitedAmountTv, expectedRevenueTv, ruleTv,
      protocolTv;
  private CheckBox agreeCbx;
  private MyEditText amountEdt;
  private Button minusBtn, plusBtn;

  private MyEditText smsNumEdt;
  private Button sendSmsBtn, submitBtn;

  /**
   * Read only in the countdown's onFinish, where an empty value clears the SMS field.
   */
  private String virifyCodeIndex;

  /**
   * maxAmount is the smaller of limitedAmount and availableAmount; with a card limit of 50000 and
   * 20000 available it is 20000. The values 100 stay in place only until a product extra overrides
   * them.
   */
  private long limitedAmount = 0, availableAmount = 0, maxAmount = 0,
      stepAmount = 100, minAmount = 100;// 银行卡限额，产品可申购金额，可投金额上限，递增金额，起投金额，单位：元

  /**
   * Created in onCreate and used to post the countdown runnable once the send-code request
   * succeeds.
   */
  private Handler handler;
  /**
   * Set to true after the server accepts a send-code request; it is one of the four conditions in
   * enableSubmitBtn, and nothing here sets it back to false.
   */
  private boolean isGetCode = false;

  /**
   * Re-checks the amount after each edit, including edits made by setText from the plus and minus
   * buttons and by the leading-zero strip in checkAmount.
   */
  public TextWatcher txtWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
        int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
      checkAmount();
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {

    // The content view is set before super.onCreate, so the base class's onCreate already sees
    // this layout.
    setContentView(R.layout.wopay_finance_purchase);
    super.onCreate(savedInstanceState);
    initView(R.string.wopay_finance_title_purchase);

    handler = new Handler();

    bankCardTv = (TextView) findViewById(R.id.wopay_finance_bankcardTv);
    bankCardTv.setOnClickListener(this);
    limitedAmountTv = (TextView) findViewById(R.id.wopay_finance_controlTv);
    expectedRevenueTv = (TextView) findViewById(R.id.wopay_finance_expected_revenueTv);
    expectedRevenueTv.setText("");
    ruleTv = (TextView) findViewById(R.id.wopay_finance_ruleTv);
    protocolTv = (TextView) findViewById(R.id.wopay_finance_protocolTv);
    protocolTv.setOnClickListener(this);

    agreeCbx = (CheckBox) findViewById(R.id.wopay_finance_agreeCbx);
    agreeCbx.setOnClickListener(this);
    amountEdt = (MyEditText) findViewById(R.id.wopay_finance_amountEt);
    amountEdt.addTextChangedListener(txtWatcher);

    // Every edit to the SMS field re-runs enableSubmitBtn, because the six-digit length is one of
    // the submit conditions.
    smsNumEdt = (MyEditText) findViewById(R.id.wopay_bankcard_join_smsNumEdt);
    smsNumEdt.setImeOptions(EditorInfo.IME_ACTION_NEXT);
    smsNumEdt.setRule(10);
    smsNumEdt.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {}

      @Override
      public void onTextChanged(CharSequence s, int start, int before,
          int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        enableSubmitBtn();
      }
    });

    sendSmsBtn = (Button) findViewById(R.id.wopay_bankcard_join_sendSmsBtn);
    sendSmsBtn.setOnClickListener(this);
    minusBtn = (Button) findViewById(R.id.wopay_finance_amount_minusBtn);
    minusBtn.setOnClickListener(this);
    plusBtn = (Button) findViewById(R.id.wopay_finance_amount_plusBtn);
    plusBtn.setOnClickListener(this);
    submitBtn = (Button) findViewById(R.id.wopay_bankcard_join_submitBtn);
    submitBtn.setOnClickListener(this);
    // Submit starts disabled; only enableSubmitBtn turns it on.
    submitBtn.setEnabled(false);

    product = (FinanceProductInfo) getIntent().getSerializableExtra("product");
    if (product != null) {
      // MessageFormat inserts a String argument as it is, so the available amount text shows up
      // unchanged in str. indexOf can then find it and colour exactly that span.
      String str = MessageFormat.format(
          getResources().getString(R.string.wopay_finance_invest_comment),
          product.productAvailableAmount);
      ruleTv.setText(str);
      int begin = str.indexOf(product.productAvailableAmount);
      int end = begin + product.productAvailableAmount.length();
      SpannableStringBuilder style = new SpannableStringBuilder(str);
      style.setSpan(new ForegroundColorSpan(getResources().getColor(
            R.color.wopay_finance_main_ad1)), begin, end,
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      ruleTv.setText(style);

      // These parses run only when a product extra is present; otherwise the defaults above stay
      // in place.
      availableAmount = Integer.parseInt(product.productAvailableAmount);
      minAmount = Integer.parseInt(product.productLeastAmount);
      stepAmount = Integer.parseInt(product.productStepAmount);
    }

    bank = (FinanceBankInfo) getIntent().getSerializableExtra("bank");
    if (bank != null) {
      // Shows the bank name followed by the card's last digits.
      bankCardTv.setText(bank.bankName + " ***" + bank.lastBankNo);

      MyLog.e(TAG, bank.limitedAmount);
      // A limit string longer than four characters, which for plain digits means 10000 or more, is
      // shown through FormatUtils.decodeLimitedAmount with the 万 suffix. Shorter strings are shown
      // unchanged.
      if (bank.limitedAmount.length() > 4) {
        limitedAmountTv.setText(MessageFormat.format(getResources().getString(
              R.string.wopay_finance_limited_amount),
            FormatUtils.decodeLimitedAmount(bank.limitedAmount) + "万"));
      } else {
        limitedAmountTv
            .setText(MessageFormat.format(
              getResources().getString(R.string.wopay_finance_limited_amount),
              bank.limitedAmount));
      }

      // limitedAmount keeps 0 when there is no bank extra, and it feeds the maxAmount minimum
      // below.
      limitedAmount = Integer.parseInt(bank.limitedAmount);
    }

    // Must run after both extras have been read, because it takes the smaller of the two limits
    // they set.
    maxAmount = (limitedAmount < availableAmount ? limitedAmount
        : availableAmount);
    amountEdt.setHint(product.productLeastAmount + "元起投，以"
        + product.productStepAmount + "元递增");
    // Runs once with the field still empty, so plus, minus and send-code start disabled.
    checkAmount();
  }

  /**
   * Sorts the amount into one of five cases: above maxAmount, equal to maxAmount, between
   * minAmount and maxAmount, equal to minAmount, or below minAmount. Each case sets the buttons
   * and either shows an error or starts a revenue request. The send-code button is enabled only
   * while its label is the plain send text, so it stays off during a countdown.
   */
  public void checkAmount() {
    // An empty field disables plus and minus; their handlers parse the field and rely on this to
    // never see empty text.
    if (amountEdt.getText().toString().length() == 0) {
      expectedRevenueTv.setText("");
      plusBtn.setEnabled(false);
      minusBtn.setEnabled(false);
      sendSmsBtn.setEnabled(false);
    } else if (amountEdt.getText().toString().substring(0, 1).equals("0")) {
      amountEdt.setText(amountEdt.getText()
          .toString()
          .substring(1, amountEdt.getText().toString().length()));
    } else {
      int amount = Integer.parseInt(amountEdt.getText().toString());

      if (amount > maxAmount) {
        plusBtn.setEnabled(false);
        minusBtn.setEnabled(true);

        // The message names the limit that was exceeded. With 20000 available and a card limit of
        // 50000, an amount of 30000 gets the available-amount message and 60000 gets the
        // single-transaction message. The else branch mirrors this when the card limit is the
        // smaller of the two.
        if (availableAmount < limitedAmount) {
          if (amount > availableAmount && amount <= limitedAmount) {
            expectedRevenueTv.setText("投资金额不能大于可投资金额");
          } else {
            expectedRevenueTv.setText("投资金额不能大于单笔交易金额");
          }
        } else {
          if (amount > limitedAmount && amount <= availableAmount) {
            expectedRevenueTv.setText("投资金额不能大于单笔交易金额");
          } else {
            expectedRevenueTv.setText("投资金额不能大于可投资金额");
          }
        }

        sendSmsBtn.setEnabled(false);
      } else if (amount == maxAmount) {
        plusBtn.setEnabled(false);
        minusBtn.setEnabled(true);

        if (sendSmsBtn.getText().toString()
            .equals(getString(R.string.wopay_me_bankcard_join_sendnum))) {
          sendSmsBtn.setEnabled(true);
        } else {
          sendSmsBtn.setEnabled(false);
        }

        calculateExpectedRevenue();
      } else if (amount < maxAmount && amount > minAmount) {
        plusBtn.setEnabled(true);
        minusBtn.setEnabled(true);

        if (amount % stepAmount == 0) {
          if (sendSmsBtn.getText().toString()
              .equals(getString(R.string.wopay_me_bankcard_join_sendnum))) {
            sendSmsBtn.setEnabled(true);
          } else {
            sendSmsBtn.setEnabled(false);
          }

          calculateExpectedRevenue();
        } else {
          expectedRevenueTv.setText("投资金额必须是" + Long.toString(stepAmount)
              + "的整数倍");
          sendSmsBtn.setEnabled(false);
        }
      } else if (amount == minAmount) {
        plusBtn.setEnabled(true);
        minusBtn.setEnabled(false);

        if (sendSmsBtn.getText().toString()
            .equals(getString(R.string.wopay_me_bankcard_join_sendnum))) {
          sendSmsBtn.setEnabled(true);
        } else {
          sendSmsBtn.setEnabled(false);
        }

        calculateExpectedRevenue();
      } else {
        plusBtn.setEnabled(true);
        minusBtn.setEnabled(false);

        expectedRevenueTv.setText("投资金额不能小于起投金额");
        sendSmsBtn.setEnabled(false);
      }
    }

    // Runs after every branch, because the revenue text just set decides one of the submit
    // conditions.
    enableSubmitBtn();
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    // Without a network connection every click stops here with a toast, the agreement box
    // included.
    if (!AndroidTools.isNetworkConnected(this)) {
      showToast(getString(R.string.wopay_comm_network_not_connected));
      return;
    }

    if (v.getId() == R.id.wopay_finance_bankcardTv) {
      queryBankCards();
    } else if (v.getId() == R.id.wopay_bankcard_join_sendSmsBtn) {
      // The code box is cleared before a new code is requested, so an earlier code cannot be
      // resubmitted.
      smsNumEdt.setText("");
      sendVerifyCode();// 发送验证码
    } else if (v.getId() == R.id.wopay_finance_protocolTv) {
      Intent it = new Intent(this, FinanceProductProtocolActivity.class);
      it.putExtra("title", product.productName);
      it.putExtra("protocol", product.productProtocol2);
      startActivity(it);
    } else if (v.getId() == R.id.wopay_finance_agreeCbx) {
      enableSubmitBtn();
    } else if (v.getId() == R.id.wopay_finance_amount_minusBtn) {
      // setText below already fires the watcher and runs checkAmount. The branches that follow
      // then reset plus and minus with a look-ahead, disabling minus when one more step would drop
      // below minAmount.
      int amount = Integer.parseInt(amountEdt.getText().toString());
      amount -= stepAmount;
      amountEdt.setText(Integer.toString(amount));
      amountEdt.setSelection(amountEdt.getText().toString().length());

      if (amount > maxAmount) {
        plusBtn.setEnabled(false);
        minusBtn.setEnabled(true);

        if (availableAmount < limitedAmount) {
          expectedRevenueTv.setText("投资金额不能大于可购买金额");
        } else {
          expectedRevenueTv.setText("投资金额不能大于单笔交易金额");
        }
      } else if (amount == maxAmount) {
        plusBtn.setEnabled(false);
        minusBtn.setEnabled(true);

        calculateExpectedRevenue();
      } else if (amount < maxAmount && amount > minAmount) {
        // With a minimum of 100 and a step of 100, reaching 150 disables minus because 50 would
        // fall below the minimum, while 200 leaves minus enabled.
        if (amount - stepAmount < minAmount) {
          plusBtn.setEnabled(true);
          minusBtn.setEnabled(false);
        } else {
          plusBtn.setEnabled(true);
          minusBtn.setEnabled(true);
        }

        if (amount % stepAmount == 0) {
          calculateExpectedRevenue();
        } else {
          expectedRevenueTv.setText("投资金额必须是" + Long.toString(stepAmount)
              + "的整数倍");
        }
      } else if (amount == minAmount) {
        plusBtn.setEnabled(true);
        minusBtn.setEnabled(false);

        calculateExpectedRevenue();
      } else {
        plusBtn.setEnabled(true);
        minusBtn.setEnabled(false);

        expectedRevenueTv.setText("投资金额不能小于起投金额");
      }

      enableSubmitBtn();
    } else if (v.getId() == R.id.wopay_finance_amount_plusBtn) {
      // Mirrors the minus handler, but the look-ahead disables plus when one more step would pass
      // maxAmount.
      int amount = Integer.parseInt(amountEdt.getText().toString());
      amount += stepAmount;
      amountEdt.setText(Integer.toString(amount));
      amountEdt.setSelection(amountEdt.getText().toString().length());

      if (amount > maxAmount) {
        plusBtn.setEnabled(false);
        minusBtn.setEnabled(true);

        if (availableAmount < limitedAmount) {
          expectedRevenueTv.setText("投资金额不能大于可购买金额");
        } else {
          expectedRevenueTv.setText("投资金额不能大于单笔交易金额");
        }
      } else if (amount == maxAmount) {
        plusBtn.setEnabled(false);
        minusBtn.setEnabled(true);

        calculateExpectedRevenue();
      } else if (amount < maxAmount && amount > minAmount) {
        // With a maximum of 1000 and a step of 100, reaching 950 disables plus because 1050 would
        // pass the maximum.
        if (amount + stepAmount > maxAmount) {
          plusBtn.setEnabled(false);
          minusBtn.setEnabled(true);
        } else {
          plusBtn.setEnabled(true);
          minusBtn.setEnabled(true);
        }

        if (amount % stepAmount == 0) {
          calculateExpectedRevenue();
        } else {
          expectedRevenueTv.setText("投资金额必须是" + Long.toString(stepAmount)
              + "的整数倍");
        }
      } else if (amount == minAmount) {
        plusBtn.setEnabled(true);
        minusBtn.setEnabled(false);

        calculateExpectedRevenue();
      } else {
        plusBtn.setEnabled(true);
        minusBtn.setEnabled(false);

        expectedRevenueTv.setText("投资金额不能小于起投金额");
      }

      enableSubmitBtn();
    } else if (v.getId() == R.id.wopay_bankcard_join_submitBtn) {
      submitPurchase();
    }
  }

  /**
   * The revenue check matches on the marker text, so the "计算中..." placeholder and every error
   * message set in this class keep submit disabled. Spaces are removed before the six-character
   * length check on the code.
   */
  public void enableSubmitBtn() {
    if ((smsNumEdt.getText().toString().replace(" ", "").length() == 6)
        && isGetCode
        && (expectedRevenueTv.getText().toString().indexOf("预期收益") != -1)
        && agreeCbx.isChecked()) {
      submitBtn.setEnabled(true);
    } else {
      submitBtn.setEnabled(false);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // 银行卡选择回调
    if (resultCode == Activity.RESULT_OK && data != null) {
      // Handles the card chooser started by queryBankCards; a cancelled result or one without a
      // "bank" extra leaves the current card and limits unchanged.
      FinanceBankInfo bank = (FinanceBankInfo) data
          .getSerializableExtra("bank");
      if (bank != null) {
        this.bank = bank;
        this.bankCardTv.setText(this.bank.bankName + " ***"
            + this.bank.lastBankNo);

        if (bank.limitedAmount.length() > 4) {
          limitedAmountTv.setText(MessageFormat.format(getResources().getString(
                R.string.wopay_finance_limited_amount),
              FormatUtils.decodeLimitedAmount(bank.limitedAmount) + "万"));
        } else {
          limitedAmountTv
              .setText(MessageFormat.format(
                getResources().getString(R.string.wopay_finance_limited_amount),
                bank.limitedAmount));
        }

        // maxAmount is recomputed from the new card limit and the amount is checked again, so a
        // card with a lower limit can turn a valid amount into an error.
        this.limitedAmount = Long.parseLong(bank.limitedAmount);
        maxAmount = (limitedAmount < availableAmount ? limitedAmount
            : availableAmount);
        checkAmount();
      }
    }
    // super runs last, after the new card has been applied.
    super.onActivityResult(requestCode, resultCode, data);
  }

  // 查询银行卡列表
  private void queryBankCards() {
    showLoadingDialog();
    String url = RequestUrlBuild.GetXML_CXA04(this);
    // The request body holds only the user number from prefs.
    String word =
        RequestXmlBuild.GetXML_CXA04(this, prefs.getUserNumber());
    XMLHttpClient req =
        new XMLHttpClient(this, Method.POST, url, word,
            new Response.Listener<XmlPullParser>() {
              @Override
              public void onResponse(XmlPullParser response) {
                closeLoadingDialog();
                // Card query responses go through analyzeXml3, which the purchase response also
                // uses, while the send-code and revenue responses use analyzeXml.
                ResponceXmlBean bean =
                    ResponceXmlAnalyze.analyzeXml3(response);
                if (bean == null) {
                  setErrorTips(getResources().getString(
                      R.string.wopay_finance_server_is_too_busy));
                } else {
                  // A missing result code and any code other than "0" both count as failure; the
                  // server's reason replaces the generic busy message when one is present.
                  if (TextUtils.isEmpty(bean.getResultcode())
                      || !bean.getResultcode().equals("0")) {
                    String errorMsg =
                        getResources().getString(
                            R.string.wopay_finance_server_is_too_busy);
                    if (!TextUtils.isEmpty(bean.getReason())) {
                      errorMsg = bean.getReason();
                    }
                    setErrorTips(errorMsg);
                    return;
                  }

                  if (bean.getResults() == null
                      || bean.getResults().size() <= 0) {
                    String errorMsg =
                        getResources().getString(
                            R.string.wopay_finance_server_is_too_busy);
                    if (!TextUtils.isEmpty(bean.getReason())) {
                      errorMsg = bean.getReason();
                    }
                    setErrorTips(errorMsg);
                    return;
                  }

                  bankList.clear();
                  bankNum = 0;
                  // Each result row is either the count row (key 201102) or a card row (key
                  // 301101); rows with neither key are skipped.
                  for (int i = 0; i < bean.getResults().size(); i++) {
                    HashMap<String, String> data =
                        bean.getResults().get(i);
                    if (data.containsKey("201102")) {
                      String numberStr = data.get("201102");
                      try {
                        bankNum = Integer.parseInt(numberStr);
                      } catch (Exception e) {
                        bankNum = 0;
                      }
                    } else if (data.containsKey("301101")) {
                      FinanceBankInfo bank = new FinanceBankInfo();
                      bank.cardType = data.get("301101"); // 卡属性
                      bank.bankId = data.get("301102"); // 银行标识
                      bank.lastBankNo = data.get("301103"); // 银行卡账号尾号
                      bank.bankLogo = data.get("301104"); // 银行Logo标识
                      bank.bankName = data.get("301105"); // 银行名称
                      bank.protocolId = data.get("301106"); // 协议号
                      bank.limitedAmount =
                          FormatUtils.decodeIntegerAmount(data
                              .get("301107")); // 单笔交易限额
                      bank.phoneNum = data.get("301108"); // 银行卡预留手机号
                      bankList.add(bank);
                    }
                  }

                  // The currently selected card and the product go along with the list, and the
                  // chooser's answer comes back through onActivityResult.
                  if (bankNum != 0) {
                    // 跳转银行卡选择界面
                    MyLog.e(TAG, "bankcardList size="
                        + Integer.toString(bankList.size()));
                    Intent it =
                        new Intent(FinanceProductPurchaseActivity.this,
                            FinanceBankCardManagerActivity.class);
                    Bundle bundleObject = new Bundle();
                    bundleObject.putSerializable("banks", bankList);
                    it.putExtras(bundleObject);
                    it.putExtra("bank", bank);
                    it.putExtra("product", product);
                    startActivityForResult(it, 0);
                  }
                }
              }
            }, new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                closeLoadingDialog();
                // The Volley error is turned into a state key, and HttpState's map gives the
                // message shown in the toast.
                String state = VolleyErrorHelper.getMessage(error);
                String errorMsg =
                    HttpState.getHttpStateMap().get(state);
                MyLog.e(TAG, "state:" + state + "===errorMsg:"
                    + errorMsg);
                showToast(errorMsg);
              }
            });
    MyApplication.getInstance().addToRequestQueue(req, TAG);
  }

  // 发送验证码
  private void sendVerifyCode() {
    showLoadingDialog();
    String url = RequestUrlBuild.GetURL_DXA02(this);
    // Sends the card's protocol id, the product id and name, and the scaled amount, so a bank card
    // must already be selected.
    String word =
        RequestXmlBuild.GetXML_DXA02(this, prefs.getUserNumber(),
            bank.protocolId, product.productId, product.productName,
            amountEdt.getText().toString() + "00");
    XMLHttpClient req =
        new XMLHttpClient(this, Method.POST, url, word,
            new Response.Listener<XmlPullParser>() {
              @Override
              public void onResponse(XmlPullParser response) {
                closeLoadingDialog();
                ResponceXmlBean bean =
                    ResponceXmlAnalyze.analyzeXml(response);
                if (bean == null) {
                  setErrorTips(getResources().getString(
                      R.string.wopay_finance_server_is_too_busy));
                } else {
                  if (TextUtils.isEmpty(bean.getResultcode())
                      || !bean.getResultcode().equals("0")) {
                    String errorMsg =
                        getResources().getString(
                            R.string.wopay_finance_server_is_too_busy);
                    if (!TextUtils.isEmpty(bean.getReason())) {
                      errorMsg = bean.getReason();
                    }
                    setErrorTips(errorMsg);
                    return;
                  }

                  // The countdown starts only after the server accepts the request; a failed
                  // request leaves the send button as it was. Submit stays disabled until a code
                  // has been sent.
                  setErrorTips("验证码已发送至"
                      + FormatUtils.formatPhone(bank.phoneNum));
                  isGetCode = true;
                  handler.post(lockGetVifiryCodeBtn);
                }
              }
            }, new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                // On a network failure the loading dialog is closed and isGetCode is left
                // unchanged.
                closeLoadingDialog();
                String state = VolleyErrorHelper.getMessage(error);
                String errorMsg =
                    HttpState.getHttpStateMap().get(state);
                MyLog.e(TAG, "state:" + state + "===errorMsg:"
                    + errorMsg);
                showToast(errorMsg);
              }
            });
    MyApplication.getInstance().addToRequestQueue(req, TAG);
  }

  // 提交申购
  private void submitPurchase() {
    showLoadingDialog();
    String url = RequestUrlBuild.GetURL_YZA02(this);
    // The code is sent with its spaces removed, together with the product's invitation code.
    String word =
        RequestXmlBuild.GetXML_YZA02(this, prefs.getUserNumber(),
            bank.protocolId, amountEdt.getText().toString() + "00",
            product.productId, product.productName, smsNumEdt.getText()
                .toString().replace(" ", ""),
            product.productInvitationCode);
    XMLHttpClient req =
        new XMLHttpClient(this, Method.POST, url, word,
            new Response.Listener<XmlPullParser>() {
              @Override
              public void onResponse(XmlPullParser response) {
                closeLoadingDialog();
                ResponceXmlBean bean =
                    ResponceXmlAnalyze.analyzeXml3(response);
                if (bean == null) {
                  setErrorTips(getResources().getString(
                      R.string.wopay_finance_server_is_too_busy));
                } else {
                  if (TextUtils.isEmpty(bean.getResultcode())
                      || !bean.getResultcode().equals("0")) {
                    String errorMsg =
                        getResources().getString(
                            R.string.wopay_finance_server_is_too_busy);
                    if (!TextUtils.isEmpty(bean.getReason())) {
                      errorMsg = bean.getReason();
                    }
                    setErrorTips(errorMsg);
                    return;
                  }

                  if (bean.getResults() == null
                      || bean.getResults().size() <= 0) {
                    String errorMsg =
                        getResources().getString(
                            R.string.wopay_finance_server_is_too_busy);
                    if (!TextUtils.isEmpty(bean.getReason())) {
                      errorMsg = bean.getReason();
                    }
                    setErrorTips(errorMsg);
                    return;
                  }

                  // Only the first result row is read; its 201101 value, when present, is decoded
                  // by FormatUtils.decodeIntegerAmount and shown as the amount. Otherwise the
                  // typed amount text is shown.
                  HashMap<String, String> data =
                      bean.getResults().get(0);
                  if (data.containsKey("201101")) {
                    // 跳转成功页面
                    Intent it =
                        new Intent(FinanceProductPurchaseActivity.this,
                            FinanceProductPurchaseSuccessActivity.class);
                    it.putExtra("title", product.productName);
                    it.putExtra("amount", FormatUtils.decodeIntegerAmount(data
                        .get("201101")));
                    startActivity(it);
                  } else {
                    Intent it =
                        new Intent(FinanceProductPurchaseActivity.this,
                            FinanceProductPurchaseSuccessActivity.class);
                    it.putExtra("title", product.productName);
                    it.putExtra("amount", amountEdt.getText().toString());
                    startActivity(it);
                  }
                }
              }
            }, new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                closeLoadingDialog();
                String state = VolleyErrorHelper.getMessage(error);
                String errorMsg =
                    HttpState.getHttpStateMap().get(state);
                MyLog.e(TAG, "state:" + state + "===errorMsg:"
                    + errorMsg);
                showToast(errorMsg);
              }
            });
    MyApplication.getInstance().addToRequestQueue(req, TAG);
  }

  private void calculateExpectedRevenue() {
    // Pending requests under this TAG are cancelled first, so a quick run of edits leaves only the
    // latest amount's calculation in flight.
    MyApplication.getInstance().cancelPendingRequests(TAG);// 先取消上次申请
    expectedRevenueTv.setText("计算中...");
    String url = RequestUrlBuild.GetURL_JSA01(this);
    // The body holds the product id and the typed amount with "00" appended.
    String word =
        RequestXmlBuild.GetXML_JSA01(this, product.productId, amountEdt
            .getText().toString() + "00");
    XMLHttpClient req =
        new XMLHttpClient(this, Method.POST, url, word,
            new Response.Listener<XmlPullParser>() {
              @Override
              public void onResponse(XmlPullParser response) {
                // This listener never opens or closes the loading dialog, so revenue lookups do
                // not block the screen.
                ResponceXmlBean bean =
                    ResponceXmlAnalyze.analyzeXml(response);
                if (bean == null) {
                  setErrorTips(getResources().getString(
                      R.string.wopay_finance_server_is_too_busy));
                } else {
                  if (TextUtils.isEmpty(bean.getResultcode())
                      || !bean.getResultcode().equals("0")) {
                    String errorMsg =
                        getResources().getString(
                            R.string.wopay_finance_server_is_too_busy);
                    if (!TextUtils.isEmpty(bean.getReason())) {
                      errorMsg = bean.getReason();
                    }
                    setErrorTips(errorMsg);
                    return;
                  }

                  HashMap<String, String> data =
                      bean.getResults().get(0);
                  // The result is written only if the field still shows the placeholder; if a
                  // later edit has put an error message there, a late response does not overwrite
                  // it.
                  if (expectedRevenueTv.getText().toString()
                      .equals("计算中...")) {
                    // The server value is scaled by 0.01; a value of 1250 becomes 12.5 and is
                    // shown as "12.5".
                    long revenue = Long.parseLong(data.get("201101"));
                    double revenue2 = (double) revenue * 0.01;
                    MyLog.e(TAG, "revenue2="
                        + Double.toString(revenue2));
                    if (revenue2 < 1.0) {
                      // Both patterns need no integer digit, so a value below 1, such as 0.5 from
                      // 50, is shown as ".5".
                      DecimalFormat df = new DecimalFormat("#.##");// 去掉整数部分前面的0
                      expectedRevenueTv.setText(MessageFormat.format(
                        getResources().getString(
                            R.string.wopay_finance_expected_revenue),
                        df.format(revenue2)));
                    } else {
                      DecimalFormat df = new DecimalFormat(".##");
                      expectedRevenueTv.setText(MessageFormat.format(
                        getResources().getString(
                            R.string.wopay_finance_expected_revenue),
                        df.format(revenue2)));
                    }
                  }
                }
              }
            }, new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                String state = VolleyErrorHelper.getMessage(error);
                String errorMsg =
                    HttpState.getHttpStateMap().get(state);
                MyLog.e(TAG, "state:" + state + "===errorMsg:"
                    + errorMsg);
                showToast(errorMsg);
              }
            });
    MyApplication.getInstance().addToRequestQueue(req, TAG);
  }

  /**
   * 获取验证码后，启用验证码输入框并锁定发送按钮，倒计时结束后恢复
   */
  CountDownTimer mCountdownTimer = null;
  /**
   * Posted after a code is sent. It enables the code field, disables the send button and starts a
   * two-minute countdown that writes the seconds left into the button label.
   */
  Runnable lockGetVifiryCodeBtn =
      new Runnable() {
        public void run() {
          // 获取验证码后,设置EditText输入功能&发验证码按钮
          smsNumEdt.setEnabled(true);
          sendSmsBtn.setEnabled(false);

          // 2分钟之内，重复获取验证码 以countdown方式处理
          mCountdownTimer = new CountDownTimer(2 * 60 * 1000 + 1, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
              sendSmsBtn.setText("("
                  + (millisUntilFinished / 1000) + "s)后重新获取");
            }

            @Override
            public void onFinish() {
              // 倒计时结束，恢复发送按钮
              sendSmsBtn.setText(getString(R.string.wopay_me_bankcard_join_sendnum));
              if (TextUtils.isEmpty(virifyCodeIndex)) {
                smsNumEdt.setText("");
              }
              // Restoring the plain label alone does not enable the button; checkAmount re-enables
              // it only if the current amount is still valid.
              checkAmount();
            }
          }.start();
        }
      };

  // Activity生命周期监听
  @Override
  public void onStart() {
    // The lifecycle overrides here only log and then call through to super.
    MyLog.e(TAG, "onStart");
    super.onStart();
  }

  @Override
  protected void onResume() {
    MyLog.e(TAG, "onResume");
    super.onResume();
  }

  @Override
  protected void onPause() {
    MyLog.e(TAG, "onPause");
    super.onPause();
  }

  @Override
  public void onStop() {
    MyLog.e(TAG, "onStop");
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    MyLog.e(TAG, "onDestroy");
    // The countdown is cancelled so its onTick and onFinish do not update views after the activity
    // is destroyed.
    closeLoadingDialog();
    if (mCountdownTimer != null) {
      mCountdownTimer.cancel();
    }

    super.onDestroy();
  }

}
