/*
 * Parses a comma-separated reply of key:value pairs into a map and exposes selected keys through
 * getters.
 */
package com.sp_11004000.Wallet.headoffice.data;

import java.util.ArrayList;
import java.util.HashMap;

public class ECLoadResponse
{
  private HashMap values;

  public ECLoadResponse(String response)
  {
    ArrayList localArrayList = new ArrayList();
    this.values = new HashMap();
    try
    {
      String[] entries = response.split(",");
      for (int i = 0; i < entries.length; i++)
      {
        // Splitting at most once keeps colons inside a value. An entry with no colon, an empty
        // reply or a null reply throws, and the catch then sets all six known keys to empty,
        // overwriting pairs already parsed. A repeated key keeps its last value.
        String[] keyValue = entries[i].split(":", 2);
        // For arpc the first four characters are dropped, so "arpc:1234ABCD" stores "ABCD". A
        // shorter value also ends up in the catch.
        if (keyValue[0].equals("arpc"))
          this.values.put(keyValue[0], keyValue[1].substring(4));
        else
          this.values.put(keyValue[0], keyValue[1]);
      }
    }
    catch (Exception e)
    {
      this.values.put("code", "");
      this.values.put("appseq", "");
      this.values.put("icdata", "");
      this.values.put("arpc", "");
      this.values.put("transactionid", "");
      this.values.put("desc", "");
    }
  }

  public String getAPPSEQ()
  {
    return this.values.get("appseq") == null ? "" : ((String)this.values.get("appseq")).trim();
  }

  public String getARPC()
  {
    return this.values.get("arpc") == null ? "" : ((String)this.values.get("arpc")).trim();
  }

  public String getCODE()
  {
    return this.values.get("code") == null ? "" : ((String)this.values.get("code")).trim();
  }

  public String getDESC()
  {
    return this.values.get("desc") == null ? "" : ((String)this.values.get("desc")).trim();
  }

  public String getICDATA()
  {
    return this.values.get("icdata") == null ? "" : ((String)this.values.get("icdata")).trim();
  }

  /**
   * Unlike the other getters, which trim and default to an empty string, this one returns null
   * when transactionid was absent.
   */
  public String getTRANSACTIONID()
  {
    return (String)this.values.get("transactionid");
  }
}
