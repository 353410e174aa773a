package com.sp_11004000.Wallet.reader;

/**
 * 读卡器操作，下电返回信息
 */
public final class PowerOffResponse {
}
