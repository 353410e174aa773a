/*
 * Creates and rebuilds RSA keys and encrypts or decrypts strings with RSA/ECB/PKCS1Padding through
 * the standard Cipher and KeyFactory APIs. Most methods catch their exceptions, so failure shows
 * up as a null key, an empty or partial string, or a null hex result. encryptByPublicKey splits
 * long text into byte-limited pieces via splitByBytes, and decryptByPrivateKey splits input by
 * modulus length, with RSAHelper converting between bytes and text. main runs one round trip with
 * a fresh pair. The encryptData overloads take a hex key blob, slice the modulus and exponent out
 * of it and return hex ciphertext.
 */
package com.sp_11002001.wallet.client.framework.util;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RSAUtils {

    public static final String TRANSFORMATION_RSA_CBC_PKCS1 = "RSA/CBC/PKCS1Padding";
    public static final String TRANSFORMATION_RSA_ECB_PKCS1 = "RSA/ECB/PKCS1Padding";
    public static final String _RSA = "RSA";
    /**
     * Used as the RSA key size in bits by generateKeys.
     */
    public static final int _1M = 1024;
    public static final int _1MHalf = 512;
    public static final int _2M = 2048;
    public static final int _4M = 4096;

    /**
     * 随机生成密钥对
     *
     * @return
     * @throws NoSuchAlgorithmException
     */
    public static Map<String, RSAKey> generateKeys()
            throws NoSuchAlgorithmException {
        // Each call makes a fresh 1024-bit pair. The map keys are "publicKey" and "privateKey",
        // and callers cast the RSAKey values back to the concrete interface, as main does.
        Map<String, RSAKey> keys = new HashMap<String, RSAKey>();
        KeyPairGenerator keyPairGenerator = KeyPairGenerator
                .getInstance(_RSA);
        keyPairGenerator.initialize(_1M);
        KeyPair keyPair = keyPairGenerator.generateKeyPair();
        RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
        RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();
        keys.put("publicKey", publicKey);
        keys.put("privateKey", privateKey);
        return keys;
    }

    /**
     * 生成公钥
     * @param modulus
     * @param exponent
     * @return
     */
    public static RSAPublicKey getPublicKey(byte[] modulus, byte[] exponent)
    {
        RSAPublicKey publicKey = null;
        try
        {
            // new BigInteger(byte[]) reads big-endian two's complement, so bytes starting 0x80
            // give a negative number unless a leading 0x00 is present. Any exception in this block
            // is swallowed and null is returned.
            BigInteger mod = new BigInteger(modulus);
            BigInteger exp = new BigInteger(exponent);
            KeyFactory keyFactory = KeyFactory
                    .getInstance(_RSA);
                    RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(
                    mod, exp);
            publicKey = (RSAPublicKey) keyFactory
                    .generatePublic(publicKeySpec);
        }
        catch (Exception e)
        {
        }
        return publicKey;
    }

    /**
     * 生成公钥
     *
     * @param modulus
     * @param exponent
     * @return
     */
    public static RSAPublicKey getPublicKey(String modulus, String exponent) {
        RSAPublicKey publicKey = null;
        try {
            // Both strings are parsed as base-10 digits, for example exponent "65537". A hex
            // string throws NumberFormatException, which the empty catch turns into a null return.
            BigInteger mod = new BigInteger(modulus);
            BigInteger exp = new BigInteger(exponent);
            KeyFactory keyFactory = KeyFactory
                    .getInstance(_RSA);
            RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(
                    mod, exp);
            publicKey = (RSAPublicKey) keyFactory
                    .generatePublic(publicKeySpec);
        } catch (Exception e) {
        }
        return publicKey;
    }

    /**
     * 生成私钥
     *
     * @param modulus
     * @param exponent
     * @return
     */
    public static RSAPrivateKey getPrivateKey(String modulus, String exponent) {
        RSAPrivateKey privateKey = null;
        try {
            // Uses the same decimal parsing as getPublicKey(String, String), with the second value
            // as the private exponent; any failure yields null.
            BigInteger mod = new BigInteger(modulus);
            BigInteger exp = new BigInteger(exponent);
            KeyFactory keyFactory = KeyFactory
                    .getInstance(_RSA);
            RSAPrivateKeySpec privateKeySpec = new RSAPrivateKeySpec(mod, exp);
            privateKey = (RSAPrivateKey) keyFactory
                    .generatePrivate(privateKeySpec);
        } catch (Exception e) {
        }
        return privateKey;
    }

    /**
     * 公钥加密
     *
     * @param data
     * @param publicKey
     * @return
     */
    public static String encryptByPublicKey(String data,
                                            RSAPublicKey publicKey) {
        String resultData = "";
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION_RSA_ECB_PKCS1);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // Block size in bytes: a 1024-bit modulus gives 128. PKCS#1 v1.5 padding takes 11
            // bytes, so a piece may hold up to 117 bytes. For example, 300 ASCII bytes become
            // pieces of 117, 117 and 66.
            int modLen = publicKey.getModulus().bitLength() / 8;
            int datasLen = modLen - 11;
            // The limit is measured in the platform default charset, the same one getBytes() uses
            // for each piece.
            if (data.getBytes().length > datasLen) {
                // Longer input is cut at character boundaries into chunks of at most datasLen
                // bytes; each chunk is encrypted on its own and the results are concatenated.
                String[] datas = splitByBytes(data, datasLen);
                for (String s : datas) {
                    // Each encrypted block is turned into text by RSAHelper.bytesToStr and
                    // appended in order.
                    resultData += RSAHelper.bytesToStr(cipher.doFinal(s
                            .getBytes()));
                }
            } else {
                resultData = RSAHelper.bytesToStr(cipher.doFinal(data.getBytes()));
            }
            return resultData;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        // A caught cipher exception returns "", never the chunks encrypted before it.
        return "";
    }

    /**
     * Walks one code point at a time so a surrogate pair is never cut, adding each code point's
     * encoded length. When the next one would exceed maxBytes, the text so far becomes a part, and
     * the i > start check lets a single code point wider than maxBytes form its own part. With
     * maxBytes 4 and a UTF-8 default, "ab中c" gives "ab", then "中c" (3 + 1 bytes).
     */
    private static String[] splitByBytes(String data, int maxBytes) {
        List<String> parts = new ArrayList<String>();
        int start = 0;
        int bytes = 0;
        for (int i = 0; i < data.length(); i = data.offsetByCodePoints(i, 1)) {
            int n = data.substring(i, data.offsetByCodePoints(i, 1)).getBytes().length;
            if (bytes + n > maxBytes && i > start) {
                parts.add(data.substring(start, i));
                start = i;
                bytes = 0;
            }
            bytes += n;
        }
        // The remainder is always added, so even an empty string yields one (empty) part.
        parts.add(data.substring(start));
        return parts.toArray(new String[0]);
    }

    /**
     * 私钥解密
     *
     * @param data
     * @param privateKey
     * @return
     */
    public static String decryptByPrivateKey(String data,
                                             RSAPrivateKey privateKey) {
        // resultData keeps what was appended before an exception. A later failing block therefore
        // returns the earlier decrypted text, while encryptByPublicKey returns "" on failure.
        String resultData = "";
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION_RSA_ECB_PKCS1);
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            int modLen = privateKey.getModulus().bitLength() / 8;
            byte[] dataBs = data.getBytes();
            // The input's bytes are converted by RSAHelper.asciiToBytes. If the result fits in one
            // modulus-length block, it is decrypted in one doFinal. Otherwise RSAHelper.splitArray
            // cuts the input into modLen-sized arrays, which are decrypted in turn.
            byte[] bs = RSAHelper.asciiToBytes(dataBs, dataBs.length);
            if (bs.length > modLen) {
                byte[][] datas = RSAHelper.splitArray(data.getBytes(), modLen);
                for (byte[] b : datas) {
                    resultData += new String(cipher.doFinal(b));
                }
            } else {
                // Decrypted bytes are decoded with the platform default charset, which is also the
                // charset encryptByPublicKey encodes with on the same platform.
                resultData = new String(cipher.doFinal(bs));
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return resultData;
    }

    /**
     * 主方法
     * @param args
     * @throws NoSuchAlgorithmException
     */
    public static void main(String[] args) throws NoSuchAlgorithmException {
        // Demo that prints the key, the plaintext, the ciphertext with its length and the
        // decrypted text.
        Map<String, RSAKey> keys = generateKeys();
        RSAPublicKey publicKey = (RSAPublicKey) keys.get("publicKey");
        RSAPrivateKey privateKey = (RSAPrivateKey) keys.get("privateKey");
        System.out.println(publicKey);
        String before = "我是原文";
        System.out.println("加密前>>>" + before);
        String in = encryptByPublicKey(before, publicKey);
        System.out.println("加密后>>>长度>" + in.length() + ">" + in);
        String after = decryptByPrivateKey(in, privateKey);
        System.out.println("解密后>>>" + after);
    }

    /**
     * RSA公钥加密
     * @param data      明文
     * @param pukString 公钥字符串（十六进制）
     * @return
     */
    public static String encryptData(String data, String pukString)
    {
        byte[] key;
        String resultString = null;

        // pukString is hex. The modulus is read from byte 6 onward, 129 bytes long, or from byte
        // 8, 257 bytes long, when the key exceeds 257 bytes; the exponent is the last 3 bytes.
        // E.g. a 138-byte key gives modulus bytes 6..134 and exponent bytes 135..137.
        key = StringUtils.hexStringToBytes(pukString);
        int len = 129;
        int start = 6;
        if(key.length > 257)
        {
            len = 257;
            start = 8;
        }
        byte[] m = new byte[len];
        // Runs before the try: a key shorter than start + len (135 bytes, or 265 for the long
        // form) throws ArrayIndexOutOfBoundsException to the caller.
        System.arraycopy(key, start, m, 0, len);

        byte[] e = new byte[3];
        System.arraycopy(key, key.length - 3, e, 0, 3);

        // The sliced modulus and exponent are printed to standard output as hex on every call.
        System.out.println("ryt_mod>>>" + StringUtils.bytesToHexString(m));
        System.out.println("ryt_exp>>>" + StringUtils.bytesToHexString(e));
        try
        {
            // RSACipher.ImportPublicKey builds the key spec from the raw modulus and exponent
            // bytes, and KeyFactory turns it into the key passed to RSACipher.doEncrypt.
            RSAPublicKeySpec rks = RSACipher.ImportPublicKey(m, e);

            KeyFactory keyFac = KeyFactory.getInstance("RSA");
            RSAPublicKey rsaPubKey = (RSAPublicKey) keyFac.generatePublic(rks);

            // The text is encoded as UTF-8 explicitly and passed whole to RSACipher.doEncrypt,
            // with no chunking here. The result is hex, or null if anything in this try throws.
            byte[] pData=data.getBytes("UTF-8");
            if (rsaPubKey != null)
            {
                byte[] enData = RSACipher.doEncrypt(pData, rsaPubKey,"RSA/ECB/PKCS1Padding");

                resultString = StringUtils.bytesToHexString(enData);
                resultString.length();
            }
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }

        return resultString;
    }

    /**
     * Uses the same key-blob slicing and encryption as encryptData(String, String), but encrypts
     * the bytes as given. A blob too short for the slices throws from outside the try, and a later
     * failure returns null.
     */
    public static String encryptData(byte[] data, String pukString)
    {
        byte[] key;
        String resultString = null;
        key = StringUtils.hexStringToBytes(pukString);
        int len = 129;
        int start = 6;
        if(key.length > 257)
        {
            len = 257;
            start = 8;
        }
        byte[] m = new byte[len];
        System.arraycopy(key, start, m, 0, len);
        byte[] e = new byte[3];
        System.arraycopy(key, key.length - 3, e, 0, 3);
        System.out.println("ryt_mod>>>" + StringUtils.bytesToHexString(m));
        System.out.println("ryt_exp>>>" + StringUtils.bytesToHexString(e));
        try
        {
            RSAPublicKeySpec rks = RSACipher.ImportPublicKey(m, e);

            KeyFactory keyFac = KeyFactory.getInstance("RSA");
            RSAPublicKey rsaPubKey = (RSAPublicKey) keyFac.generatePublic(rks);

            byte[] pData=data;
            if (rsaPubKey != null)
            {
                byte[] enData = RSACipher.doEncrypt(pData, rsaPubKey,"RSA/ECB/PKCS1Padding");
                resultString = StringUtils.bytesToHexString(enData);
                resultString.length();
            }
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
        return resultString;
    }
}
