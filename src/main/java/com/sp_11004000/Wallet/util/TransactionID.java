/*
 * Builds request identifiers of the form [11004000][timestamp][five digits]. The timestamp is
 * local time down to the millisecond, and the digits come from Math.random, so two calls in the
 * same millisecond differ only in the random part.
 */
package com.sp_11004000.Wallet.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TransactionID {

    public static String getTimeString() {
        // The pattern yields 17 digits: year, month, day, hour, minute, second and milliseconds. A
        // new SimpleDateFormat is created on each call.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return sdf.format(new Date());
    }

    public static String getTransactionID() {

        String SpId = "11004000";//SpId为sp的id
        StringBuilder tmplength = new StringBuilder().append("");

        /**
         * 生成随即数
         */
        tmplength.append((int) (Math.random() * 10));
        // Each append adds one digit from 0 to 9, because Math.random is below 1 and casting after
        // multiplying by 10 truncates.
        tmplength.append((int) (Math.random() * 10));
        tmplength.append((int) (Math.random() * 10));
        tmplength.append((int) (Math.random() * 10));
        tmplength.append((int) (Math.random() * 10));

        String sysSequence = tmplength.toString();
        String transactionID = "[" + SpId + "]" + "[" + getTimeString() + "]" + "[" + sysSequence + "]";

        return transactionID;

    }
}
