/*
 * GPOResponse is a plain holder for the result of a GET PROCESSING OPTIONS exchange: a combined
 * length, AIP and AFL as hex strings, and the status word. Nothing in it parses or checks the
 * values it holds.
 */
package com.dranolia.gf.reader;

public class GPOResponse
{
  /**
   * This is stored on its own and is never checked against the lengths of hexAIP or hexAFL.
   */
  private int aipAndAFLLen;
  private String hexAIP;
  private String hexAFL;
  private String sw;
  
  public int getAipAndAFLLen()
  {
    return this.aipAndAFLLen;
  }
  
  public void setAipAndAFLLen(int aipAndAFLLen)
  {
    this.aipAndAFLLen = aipAndAFLLen;
  }
  
  public String getHexAIP()
  {
    return this.hexAIP;
  }
  
  public void setHexAIP(String hexAIP)
  {
    this.hexAIP = hexAIP;
  }
  
  public String getHexAFL()
  {
    return this.hexAFL;
  }
  
  public void setHexAFL(String hexAFL)
  {
    this.hexAFL = hexAFL;
  }
  
  public String getSw()
  {
    return this.sw;
  }
  
  public void setSw(String sw)
  {
    this.sw = sw;
  }
  
  public String toString()
  {
    return "GPOResponse [aipAndAFLLen=" + this.aipAndAFLLen + ", hexAIP=" + this.hexAIP + ", hexAFL=" + this.hexAFL + ", sw=" + this.sw + "]";
  }
}
