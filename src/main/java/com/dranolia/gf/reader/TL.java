/*
 * TL is an immutable pair of a tag and its length, both kept as strings exactly as they are given.
 */
package com.dranolia.gf.reader;

public class TL
{
  private String tag;
  private String length;
  
  public String getTag()
  {
    return this.tag;
  }
  
  public String getLength()
  {
    return this.length;
  }
  
  public TL(String tag, String length)
  {
    this.tag = tag;
    this.length = length;
  }
  
  public String toString()
  {
    return "TL [tag=" + this.tag + ", lenght=" + this.length + "]";
  }
}
