/*
 * Monitor builds issuer-side test responses from the card data in a Parameter map, keyed by EMV
 * tag names plus "ARQC". getDummyAuthData returns a value from UnionUtils.generateARPCBySubKey
 * followed by a fixed suffix. getDummyIssScript builds a MAC-protected update command and wraps it
 * in an issuer script template. Both methods derive session material from the PAN, the PAN
 * sequence number and the ATC.
 */
package com.dranolia.gf.reader;

import com.dranolia.gf.reader.util.Config;
import com.dranolia.gf.reader.util.Parameter;
import com.dranolia.gf.reader.util.UnionUtils;

public class Monitor
{
  public static String getDummyAuthData(Parameter<String> par)
    throws Exception
  {
    String arqc = par.getAttribute("ARQC");
    String pan = par.getAttribute("5A");
    String panSN = par.getAttribute("5F34");
    String hexATC = par.getAttribute("9F36");
    
    // The same "3030" passed in here is appended to the result below, so the returned string is
    // the generator's output plus four extra hex characters.
    String result = UnionUtils.generateARPCBySubKey(arqc, pan, panSN, hexATC, "YOUR_MDK_AC_HEX_KEY", 
      "3030");
    
    return result + "3030";
  }
  
  public static String getDummyIssScript(Parameter<String> par, String transMoney)
    throws Exception
  {
    String arqc = par.getAttribute("ARQC");
    String hexATC = par.getAttribute("9F36");
    String pan = par.getAttribute("5A");
    String panSN = par.getAttribute("5F34");
    
    StringBuffer result = new StringBuffer();
    // The MAC covers the command header, then the ATC, then the ARQC, then the amount, in this
    // order. The issued script below carries the header and amount but not the ATC or the ARQC.
    result.append("04DA9F790A");
    result.append(hexATC);
    result.append(arqc);
    result.append(transMoney);
    String macDataSource = result.toString();
    
    Config.getMDK_MAC();
    
    String mac = UnionUtils.generateMACBySubKey(pan, panSN, hexATC, "YOUR_MDK_MAC_HEX_KEY", 
      macDataSource);
    
    StringBuffer issScript = new StringBuffer();
    // The lengths are fixed: 0x19 is 25 bytes (7 for 9F18 04 00000001, 2 for 86 10, 16 for the
    // command), and 0x10 is 5 header bytes + 10 data bytes + the trailing 00. The total only adds
    // up when transMoney is 6 bytes (12 hex characters) and mac is 4 bytes (8 hex characters).
    issScript.append("72").append("19").append("9F18").append("04").append("00000001").append("86").append("10").append("04DA9F790A").append(transMoney).append(mac).append("00");
    
    return issScript.toString();
  }
}
