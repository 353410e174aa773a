/*
 * Serializes a single field, the transaction ID, behind a prefix built from the count 1. The field
 * is public, so it can be set without the setter.
 */
package com.sp_11004000.Wallet.headoffice.data;

import com.sp_11004000.Wallet.headoffice.common.security.CBHex;
import com.sp_11004000.Wallet.headoffice.common.util.Util;

public class ReversalRequest
{
  public String TRANSACTIONID;
  
  public String getTRANSACTIONID()
  {
    return TRANSACTIONID;
  }
  
  public void setTRANSACTIONID(String value)
  {
    TRANSACTIONID = value;
  }
  
  public final String toString()
  {
    String str = CBHex.algorismToHEXString(1, 4);
    return new StringBuffer(str).append(Util.getLV(TRANSACTIONID)).toString();
  }
}
