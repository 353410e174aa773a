package com.sp_11002001.wallet.client.framework.util;

/**
 * 字符串工具: the same bank's helpers as SP 11001000's
 */
public class StringUtils extends com.sp_11001000.wallet.client.framework.util.StringUtils {
}
