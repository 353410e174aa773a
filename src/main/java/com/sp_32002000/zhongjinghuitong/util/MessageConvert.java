/*
 * Concatenates a list of Message fields into one string body.
 */
package com.sp_32002000.zhongjinghuitong.util;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class MessageConvert {
    public static String encode(List<Message> messages) {
        StringBuffer body = new StringBuffer(); // 交易主体

        for (Message msg : messages) {
            int variable = msg.getVariable();
            if (2 == variable) {
                // Here dat is already hex text, so two characters make one byte. Example: "0A1B"
                // has length 4, giving 2 and the prefix "0002".
                if (1 == msg.getIsHexString()) {
                    body.append(StringUtils.leftPad(Integer.toHexString(msg.getLen() / 2), 4, "0").toUpperCase());
                    body.append(msg.getDat());
                } else {
                    // Prefixes the byte count, then the hex of dat's bytes.
                    body.append(msg.getHexLen());
                    body.append(msg.getHexValue());
                }
            } else {
                // No length prefix. getHexValue only computes a value when variable is 2, so other
                // kinds rely on setHexValue having been called.
                body.append(msg.getHexValue());
            }
        }
        return body.toString();
    }
}
