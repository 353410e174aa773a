/*
 * Drives a card load through PaymentTransaction. The constructor puts the WApplication into a
 * parameter map used by PaymentICAction, which the transaction wraps. initCardParameters runs
 * beforeLoad with the new balance and caches the card attributes. getICData, createTLV and
 * getCardvalue then read tags from that cache, and afterLoad applies the issuer script and
 * refreshes it. The attributes field is shared by all of these, and loadAttributes fills it only
 * while it is still null.
 */
package com.sp_11004000.Wallet.headoffice.manager;

import cn.sysavex.wallet.client.framework.WApplication;

import com.sp_11004000.Wallet.headoffice.common.util.Util;
import com.sp_11004000.Wallet.reader.APDUResponse;
import com.sp_11004000.Wallet.reader.action.PaymentICAction;
import com.sp_11004000.Wallet.reader.exception.ActionException;
import com.sp_11004000.Wallet.reader.trans.PaymentTransaction;
import com.sp_11004000.Wallet.reader.util.Arith;
import com.sp_11004000.Wallet.reader.util.Parameter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class LanveLixManager
{
  public static final String ERCI_57 = "57";
  public static final String PBOC_5A = "5A";
  public static final String PBOC_5F2A = "5F2A";
  public static final String PBOC_5F34 = "5F34";
  public static final String PBOC_82 = "82";
  public static final String PBOC_95 = "95";
  public static final String PBOC_9A = "9A";
  public static final String PBOC_9C = "9C";
  public static final String PBOC_9F02 = "9F02";
  public static final String PBOC_9F03 = "9F03";
  public static final String PBOC_9F10 = "9F10";
  public static final String PBOC_9F1A = "9F1A";
  public static final String PBOC_9F26 = "9F26";
  public static final String PBOC_9F36 = "9F36";
  public static final String PBOC_9F37 = "9F37";
  public static final String PBOC_9F63 = "9F63";
  /**
   * Same tag string as PBOC_9F26.
   */
  public static final String PBOC_ARQC = "9F26";
  public static final String PBOC_ARQCDS = "ARQCDS";
  public static final String TCDATA = "TC";
  private Parameter attributes;
  private Map appParams = new HashMap();
  private PaymentICAction icAction;
  private PaymentTransaction transaction;
  
  public LanveLixManager(WApplication application)
  {
    appParams.put("appInstance", application);
    icAction = new PaymentICAction(appParams);
    transaction = new PaymentTransaction(icAction);
  }
  
  private Parameter loadAttributes()
  {
    if (attributes == null)
      attributes = transaction.getAttributes();
    return attributes;
  }
  
  /**
   * Returns false instead of throwing when any exception occurs. The third argument is half of
   * authData's length: 20 characters give 10, and authData that Util.isEmpty reports as empty
   * gives 0.
   */
  public boolean afterLoad(String hexIssuerScript, String authData)
  {
    boolean success = false;
    try
    {
      int i = 0;
      if (!Util.isEmpty(authData))
        i = authData.length();
      transaction.afterLoad(hexIssuerScript, authData, i / 2);
      attributes = transaction.getAttributes();
      success = true;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return success;
  }
  
  /**
   * When no attributes are loaded the value is empty, but the result still begins with the tag
   * followed by Util.getLV2 of that empty value.
   */
  public String createTLV(String tag)
  {
    attributes = loadAttributes();
    String str = "";
    if (attributes != null)
      str = Util.trim(attributes.get(tag));
    return tag + Util.getLV2(str);
  }
  
  /**
   * On status word 9000, the characters at offsets 6 to 17 are read as an integer in hundredths,
   * so "000000012345" gives 123.45 before Util.formatAmount. Any other status word, or an
   * ActionException, returns "0.00". Other exceptions, such as data that is too short, are not
   * caught.
   */
  public String getCardBalance()
  {
    String str = "0.00";
    try
    {
      APDUResponse response = transaction.getCardBalance();
      if ("9000".equals(response.getResponseSw()))
      {
        double d = Long.parseLong(response.getResponseStrData().substring(6, 18)) / 100.0D;
        str = Util.formatAmount(d+"");
      }
    }
    catch (ActionException e)
    {
    }
    return str;
  }
  
  /**
   * Same lookup as createTLV, but returns only the trimmed value, without the tag.
   */
  public String getCardvalue(String tag)
  {
    attributes = loadAttributes();
    String str = "";
    if (attributes != null)
      str = Util.trim(attributes.get(tag));
    Iterator localIterator = attributes == null ? null : attributes.keySet().iterator();

    return str;
  }
  
  public String getICData()
  {
    StringBuffer icData = new StringBuffer("");
    // The TLVs are concatenated in this fixed order. 9F03 is a literal, not read from the card
    // attributes.
    icData.append(createTLV("9F02")).append("9F0306000000000000").append(createTLV("9F1A")).append(createTLV("95")).append(createTLV("5F2A")).append(createTLV("9A")).append(createTLV("9C")).append(createTLV("9F37")).append(createTLV("82")).append(createTLV("9F36")).append(createTLV("9F10")).append(createTLV("9F26")).append(createTLV("9F63"));
    return icData.toString();
  }
  
  /**
   * The AID bytes must be set before beforeLoad() runs. A failed beforeLoad() is thrown on to the
   * caller.
   */
  public void initCardParameters(byte[] aidSelectBytes, double balance, double amount) throws ActionException
  {
    transaction.setAidSelectBytes(aidSelectBytes);
    try
    {
      // The total of balance and amount is formatted to 13 characters with two decimals, and the
      // point is removed, leaving 12 digits: 100.5 + 20 gives "0000000120.50", then
      // "000000012050". Locale.US ensures the separator removed is a point.
      String str = String.format(Locale.US, "%013.2f", new Object[] { Double.valueOf(Arith.add(balance, amount)) }).replace(".", "");
      transaction.beforeLoad(str);
    }
    catch (ActionException e)
    {
      e.printStackTrace();
      throw e;
    }
    // Runs only if beforeLoad() succeeded.
    loadAttributes();
  }
}
