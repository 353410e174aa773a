/*
 * Builds dummy issuer-side answers from card values stored in a Parameter: the ARQC, the PAN (5A),
 * the PAN sequence number (5F34) and the ATC (9F36). Keys come from the master keys in Config and
 * are applied through UnionUtils. Each attribute is cast to String, so an attribute of any other
 * type throws ClassCastException.
 */
package com.sp_11004000.Wallet.reader;

import com.sp_11004000.Wallet.reader.util.Config;
import com.sp_11004000.Wallet.reader.util.Parameter;
import com.sp_11004000.Wallet.reader.util.UnionUtils;

public class Monitor {
    private static final Config LOG = Config.getLogger(Monitor.class);
    // ARPC
    public static String getDummyAuthData(Parameter par) throws Exception {
        String arqc = (String) par.getAttribute("ARQC");
        String pan = (String) par.getAttribute("5A");
        String panSN = (String) par.getAttribute("5F34");
        String hexATC = (String) par.getAttribute("9F36");
        String mdk_ac = Config.getMDK_AC();
        LOG.debug("moniter  getDummyAuthData ARQC= " + arqc + " pan = " + pan + " panSN=" + panSN + " hexATC =" + hexATC);
        // The ARPC is derived from the ARQC using MDK_AC, PAN, PAN sequence and ATC. The same four
        // hex characters are passed in here and then appended, so the result is the ARPC followed
        // by that code.
        String result =
                UnionUtils.generateARPCByMainKey(arqc, pan, panSN, hexATC, mdk_ac, "3030");
        result += "3030"; //add dummy arc
        LOG.debug("moniter  getDummyAuthData = " + result);
        return result;
    }

    //res:72 + Len + 9F18 script id + 86 command [ "04DA9F790A" + transaction amount + mac ] + "00"
    public static String getDummyIssScript(Parameter par, String transMoney) throws Exception {
        String arqc = (String) par.getAttribute("ARQC");
        String hexATC = (String) par.getAttribute("9F36");
        String pan = (String) par.getAttribute("5A");
        String panSN = (String) par.getAttribute("5F34");
        // MAC input data
        StringBuffer result = new StringBuffer();
        // MAC input is the command header, then ATC, ARQC and amount, in that order; any change in
        // order or content gives a different MAC.
        result.append("04DA9F790A");
        result.append(hexATC);
        result.append(arqc);
        result.append(transMoney);
        String macDataSource = result.toString();
        // 用MDK分散后的密钥计算MAC值
        String mdk_mac = Config.getMDK_MAC();
        String mac = UnionUtils.generateMACByMainKey(pan, panSN, hexATC, mdk_mac, macDataSource);
        // 组装脚本 --- 只是为了演示
        StringBuffer issScript = new StringBuffer();
        // The script carries the header, amount and MAC but not the ATC or ARQC, which only feed
        // the MAC. The fixed prefix holds length values, so transMoney and mac must keep the sizes
        // those lengths assume.
        issScript.append("72199F1804000000018610").append("04DA9F790A").append(transMoney).append(mac).append("00");
        LOG.debug("moniter  getDummyIssScript = " + issScript);
        return issScript.toString();
    }
}
