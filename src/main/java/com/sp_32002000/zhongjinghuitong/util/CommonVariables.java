/*
 * Shared string constants: a status value and an info dialog tag.
 */
package com.sp_32002000.zhongjinghuitong.util;

public class CommonVariables {
    public static final String STATUS = "00000000";
    public static final String INFO_DIALOG_TAG = "INFO_DIALOG_TAG";
}
