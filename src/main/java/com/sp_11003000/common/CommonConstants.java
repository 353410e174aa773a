/*
 * Holds static lookup values: an application identifier, and the fixed option lists for amounts
 * and card types.
 */
package com.sp_11003000.common;

public final class CommonConstants {

    /** 应用 ID */
    public static String appId = "AID";

    /** 金额选项 */
    public static final String[] amountOptions = {"50", "100", "200", "500"};

    /** 卡类型：借记卡 / 贷记卡 */
    public static final String[] cardTypes = {"借记卡", "贷记卡"};
}
