/*
 * Holds the status, description, data and result of a gateway reply. All four start as empty
 * strings rather than null.
 */
package com.sp_11004000.Wallet.headoffice.data;

public class Response
{
  private String data = "";
  private String desc = "";
  private String result = "";
  private String status = "";

  public String getData()
  {
    return this.data;
  }

  public String getDesc()
  {
    return this.desc;
  }

  public String getResult()
  {
    return this.result;
  }

  public String getStatus()
  {
    return this.status;
  }

  /**
   * Success only when status is exactly "00000000", so the default empty status counts as failure.
   */
  public boolean isSuccess()
  {
    return ("00000000".equals(this.status));
  }

  public void setData(String value)
  {
    this.data = value;
  }

  public void setDesc(String value)
  {
    this.desc = value;
  }

  public void setResult(String value)
  {
    this.result = value;
  }

  public void setStatus(String value)
  {
    this.status = value;
  }
}
