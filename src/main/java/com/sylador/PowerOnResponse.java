package com.sylador;

/**
 * 读卡器操作，上电返回信息
 *
 */
public final class PowerOnResponse {
}
