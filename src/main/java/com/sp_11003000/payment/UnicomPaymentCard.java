/*
 * Drives a card value load through the reader library's transaction object. prepareTransaction
 * selects the AID, runs beforeLoad with the amount and then caches the transaction's attributes.
 * loadCard passes the issuer script and ARPC to afterLoad and caches the attributes again.
 * getAttribute and buildDataTags read whichever attributes were cached last and give empty values
 * when none are. getBalance queries the card separately, and library exceptions are printed and
 * turned into false or "0.00".
 */
package com.sp_11003000.payment;

import cn.sysavex.wallet.client.framework.WApplication;

import com.lanvelix.unicom.reader.APDUResponse;
import com.lanvelix.unicom.reader.action.PaymentUnicomICAction;
import com.lanvelix.unicom.reader.exception.ActionException;
import com.lanvelix.unicom.reader.trans.PaymentUnicomICTransaction;
import com.lanvelix.unicom.reader.util.Parameter;
import com.sp_11003000.common.util.LoggerUtil;
import com.sp_11003000.common.util.StringUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class UnicomPaymentCard {
    private PaymentUnicomICAction action;
    /**
     * Shared with the action built from it; it holds the application under "appInstance".
     */
    private Map params = new HashMap();
    private Parameter responseParams;
    private PaymentUnicomICTransaction transaction;

    public UnicomPaymentCard(WApplication application) {
        this.params.put("appInstance", application);
        this.action = new PaymentUnicomICAction(this.params);
        this.transaction = new PaymentUnicomICTransaction(this.action);
    }

    private boolean loadAmount(double rechargeAmount) {
        boolean loaded = false;
        try {
            // Locale.US keeps "." as the decimal mark so replace can drop it: 12.5 formats to
            // "0000000012.50" and becomes "000000001250", twelve digits with the two decimals
            // last.
            loaded = this.transaction.beforeLoad(String.format(Locale.US, "%013.2f", new Object[]{Double.valueOf(rechargeAmount)}).replace(".", ""));
        } catch (ActionException e) {
            e.printStackTrace();
        }
        return loaded;
    }

    private String buildTlv(String tag) {
        String value = "";
        if (this.responseParams != null) {
            // With no cached attributes the value is empty, and it is still encoded after the tag.
            value = StringUtil.trimOrEmpty((String) this.responseParams.get(tag));
        }
        // The result is the tag followed by whatever buildLv2Field makes of the value.
        String result = String.valueOf(tag) + StringUtil.buildLv2Field(value);
        LoggerUtil.log("创建55域,tlv:" + tag + "==" + result);
        return result;
    }

    public final String getBalance() {
        double balance = 0.0d;
        String balanceText = "0.00";
        try {
            APDUResponse apdu = this.transaction.getCardBalance();
            String sw = apdu.getResponseSw();
            // Any status word other than "9000" keeps the "0.00" default; only ActionException is
            // caught.
            if (!"9000".equals(sw)) {
                LoggerUtil.log("获取余额失败" + sw);
            } else {
                // Characters 6 to 17 of the response data are read as a decimal count of
                // hundredths, e.g. "000000012345" gives 123.45.
                balance = ((double) Long.parseLong(apdu.getResponseStrData().substring(6, 18))) / 100.0d;
                balanceText = StringUtil.formatAmount(new StringBuilder(String.valueOf(balance)).toString());
            }
        } catch (ActionException e) {
            e.printStackTrace();
        }
        return balanceText;
    }

    public final String getAttribute(String key) {
        // Empty when no attributes have been cached yet.
        return this.responseParams != null ? StringUtil.trimOrEmpty((String) this.responseParams.get(key)) : "";
    }

    public final boolean loadCard(String issuerScript, String arpc) {
        try {
            // The last argument is half the character count of the ARPC, its byte count in hex:
            // "0156" gives 2, and empty gives 0.
            boolean loaded = this.transaction.afterLoad(issuerScript, arpc, (!StringUtil.isEmpty(arpc) ? arpc.length() : 0) / 2);
            // Refreshed only when afterLoad returns; if it throws, the previously cached
            // attributes stay.
            this.responseParams = this.transaction.getAttributes();
            return loaded;
        } catch (ActionException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e2) {
            e2.printStackTrace();
            return false;
        }
    }

    public final boolean prepareTransaction(byte[] aidBytes, double rechargeAmount) {
        if (this.responseParams != null) {
            this.responseParams.clear();
        }
        this.transaction.setAidSelectBytes(aidBytes);
        boolean result = loadAmount(rechargeAmount);
        // Attributes are cached even when loadAmount returns false.
        this.responseParams = this.transaction.getAttributes();
        return result;
    }

    // Concatenates the TLV-encoded tags of the transaction data field
    public final String buildDataTags() {
        StringBuffer sb = new StringBuffer("");
        // Tags follow a fixed order; 9F03 is the only one appended as a literal instead of being
        // read from the attributes.
        sb.append(buildTlv("9F02")).append("9F0306000000000000").append(buildTlv("9F1A")).append(buildTlv("95")).append(buildTlv("5F2A")).append(buildTlv("9A")).append(buildTlv("9C")).append(buildTlv("9F37")).append(buildTlv("82")).append(buildTlv("9F36")).append(buildTlv("9F10")).append(buildTlv("9F26"));
        return sb.toString();
    }
}
