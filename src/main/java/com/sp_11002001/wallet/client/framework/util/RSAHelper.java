package com.sp_11002001.wallet.client.framework.util;

/**
 * RSA 密码加密: the same bank's helper as SP 11001000's
 */
public class RSAHelper extends com.sp_11001000.wallet.client.framework.util.RSAHelper {
}
