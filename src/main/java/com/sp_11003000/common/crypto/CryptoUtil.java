/*
 * Wraps the library's triple-DES and RSA routines for string data and exchanges everything as hex
 * text. desEncryptHex and desDecryptHex are inverses when given the same hex key. Every method
 * returns an empty string when the library's own crypto exception is thrown, so an empty result
 * marks failure.
 */
package com.sp_11003000.common.crypto;

import com.pelritix.baselib.crypto.algorithm.DESede;
import com.pelritix.baselib.crypto.algorithm.RSAEncrypt;
import com.pelritix.baselib.crypto.exception.DESedeException;
import com.pelritix.baselib.crypto.exception.RSAEncryptException;
import com.pelritix.baselib.crypto.util.Base64;
import com.pelritix.baselib.crypto.util.BytesUtil;

import java.security.PublicKey;

/**
 * 加密业务逻辑工具。
 */
public final class CryptoUtil {

    /**
     * The key arrives as hex and is converted to raw bytes first. The content is encoded with the
     * platform default charset, and the ciphertext is returned as upper-case hex.
     */
    public static String desEncryptHex(String content, String hexKey) {
        String encrypted = "";
        try {
            byte[] key = BytesUtil.hex2binary(hexKey);
            byte[] result = DESede.encrypt(content.getBytes(), key);
            encrypted = BytesUtil.binary2hex(result).toUpperCase();
        } catch (DESedeException e) {
            // ignored
        }
        return encrypted;
    }

    public static String rsaEncryptHex(String content, PublicKey publicKey) {
        String encrypted = "";
        RSAEncrypt rsa = new RSAEncrypt();
        try {
            // Encryption goes through the "BC" provider name, so that provider must be available
            // at run time.
            byte[] rsaData = rsa.encrypt(content.getBytes(), publicKey, "BC");
            // The ciphertext is first Base64-encoded, and then the bytes of that Base64 text are
            // hex-encoded, so the result is hex of Base64. It is not upper-cased.
            encrypted = BytesUtil.binary2hex(Base64.encode(rsaData));
        } catch (RSAEncryptException e) {
            // ignored
        }
        return encrypted;
    }

    /**
     * Expects the hex output of desEncryptHex and the same hex key. The decrypted bytes are turned
     * back into a String with the platform default charset, matching the encrypt side.
     */
    public static String desDecryptHex(String hexData, String hexKey) {
        String decrypted = "";
        try {
            byte[] key = BytesUtil.hex2binary(hexKey);
            byte[] data = BytesUtil.hex2binary(hexData);
            byte[] result = DESede.decrypt(data, key);
            decrypted = new String(result);
        } catch (DESedeException e) {
            // ignored
        }
        return decrypted;
    }
}
