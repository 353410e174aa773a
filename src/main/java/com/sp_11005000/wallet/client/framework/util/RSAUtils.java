/*
 * Builds RSA keys and uses them to encrypt and decrypt text. Keys come either from generateKeys,
 * which makes a 1024-bit pair stored under the map keys "publicKey" and "privateKey", or are
 * rebuilt from a modulus and exponent given as bytes or decimal strings. encryptByPublicKey and
 * decryptByPrivateKey work as a pair: text too long for one PKCS#1 block is cut into pieces that
 * are encrypted one by one, and decryption splits the joined data back into modulus-sized blocks.
 * The two encryptData methods instead take a hex key string, slice the modulus and exponent out of
 * it at fixed offsets, and return hex ciphertext.
 */
package com.sp_11005000.wallet.client.framework.util;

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

/**
 * RSA加密解密处理，单个大小限制
 * 512位，明文最多53字节，密文64字节<br/>
 * 1024位，明文最多117字节，密文128字节<br/>
 * 2048位，明文最多245字节，密文256字节<br/>
 * 4096位，明文最多501字节，密文512字节<br/>
 */
public class RSAUtils  {
    /**
     * Key lengths in bits, meant for KeyPairGenerator.initialize.
     */
    public static final int _4M     = 4096;
    public static final int _2M     = 2048;
    public static final int _1M     = 1024;
    public static final int _1MHalf = 512;
    public static final String _RSA                   = "RSA";
    /**
     * Every cipher in this class is created with this ECB, PKCS#1 v1.5 transformation. Padding
     * takes 11 bytes of each block, which is where modLen - 11 in encryptByPublicKey comes from.
     */
    public static final String TRANSFORMATION_RSA_ECB_PKCS1 = "RSA/ECB/PKCS1Padding";
    public static final String TRANSFORMATION_RSA_CBC_PKCS1 = "RSA/CBC/PKCS1Padding";

    /**
     * 获取公钥与私钥
     * @return  返回公钥与私钥
     * @throws NoSuchAlgorithmException
     */
    public static Map<String, RSAKey> generateKeys() throws NoSuchAlgorithmException {

        // Each call returns a new map. Callers read the keys back by the names "publicKey" and
        // "privateKey" and cast them, as main does.
        Map<String, RSAKey> keys = new HashMap<String, RSAKey>();
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(_RSA);
        // A 1024-bit key means encryptByPublicKey splits input longer than 117 bytes, and
        // each ciphertext block is 128 bytes.
        keyPairGenerator.initialize(_1M);

        KeyPair keyPair = keyPairGenerator.generateKeyPair();
        RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
        RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();

        keys.put("publicKey",publicKey);
        keys.put("privateKey",privateKey);

        return keys;
    }

    /**
     * 根据字节数组获取公钥
     * @param modulus byte[]公钥中模数的字节数组
     * @param exponent byte[]公钥中的指数字节数组
     * @return RSAPublicKey
     */
    public static RSAPublicKey getPublicKey(byte[] modulus, byte[] exponent) {
        // new BigInteger(byte[]) reads the bytes as big-endian two's complement, so a modulus
        // whose first byte has its top bit set is read as a negative number unless a zero byte
        // precedes it. Any exception in the try, from parsing or from the key factory, is
        // swallowed and null is returned.
        RSAPublicKey publicKey = null;

        try {
            BigInteger mod = new BigInteger(modulus);
            BigInteger exp = new BigInteger(exponent);

            KeyFactory keyFactory = KeyFactory.getInstance(_RSA);
            RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(mod, exp);
            publicKey = (RSAPublicKey) keyFactory.generatePublic(publicKeySpec);

        } catch (Exception e) {
            // 失败时返回null
        }
        return publicKey;
    }

    /**
     * 根据字符串获取公钥
     * @param modulus String类型公钥中模数
     * @param exponent String类型公钥中指数
     * @return RSAPublicKey
     */
    public static RSAPublicKey getPublicKey(String modulus, String exponent) {
        RSAPublicKey publicKey = null;

        try {
            // Both strings are parsed as decimal integers. A string that is not a decimal number
            // throws NumberFormatException, which the catch turns into a null result.
            BigInteger mod = new BigInteger(modulus);
            BigInteger exp = new BigInteger(exponent);

            KeyFactory keyFactory = KeyFactory.getInstance(_RSA);
            RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(mod, exp);
            publicKey = (RSAPublicKey) keyFactory.generatePublic(publicKeySpec);

        } catch (Exception e) {
            // 失败时返回null
        }
        return publicKey;
    }

    /**
     * 根据字符串获取私钥
     * @param modulus String类型私钥中模数
     * @param exponent String类型私钥中指数
     * @return RSAPrivateKey
     */
    public static RSAPrivateKey getPrivateKey(String modulus, String exponent) {
        RSAPrivateKey privateKey = null;
        try {
            // The exponent here is the private exponent. The key is built from the modulus and
            // that exponent alone, with no CRT values, and any failure returns null.
            BigInteger mod = new BigInteger(modulus);
            BigInteger exp = new BigInteger(exponent);

            KeyFactory keyFactory = KeyFactory.getInstance(_RSA);
            RSAPrivateKeySpec privateKeySpec = new RSAPrivateKeySpec(mod, exp);
            privateKey = (RSAPrivateKey) keyFactory.generatePrivate(privateKeySpec);
        } catch (Exception e) {
            // 失败时返回null
        }
        return privateKey;
    }

    /**
     * 使用公钥加密
     * @param data 使用公钥加密字符串
     * @param publicKey RSAPublicKey
     * @return string 加密后的字符串
     */
    public static String encryptByPublicKey(String data, RSAPublicKey publicKey) {

        String resultData = "";

        try{
            Cipher cipher = Cipher.getInstance(TRANSFORMATION_RSA_ECB_PKCS1);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // modLen is the key size in bytes and datasLen is the largest plaintext one PKCS#1
            // v1.5 block can hold: for a 1024-bit modulus, 1024 / 8 = 128 and 128 - 11 = 117.
            int modLen = publicKey.getModulus().bitLength()/8;
            int datasLen = modLen - 11;
            // Longer input is cut at character boundaries into pieces of at most datasLen bytes
            // that are encrypted one by one. The encoded blocks are joined in order, and
            // decryptByPrivateKey reads them back in that order.
            if(data.getBytes().length>datasLen){
                String[] datas = splitByBytes(data,datasLen);
                for (String s : datas) {
                    resultData+=RSAHelper.bytesToStr(cipher.doFinal(s.getBytes()));
                }
            }else {
                resultData = RSAHelper.bytesToStr(cipher.doFinal(data.getBytes()));
            }
            return resultData;
        }catch (NoSuchAlgorithmException e){
            e.printStackTrace();
        }catch (NoSuchPaddingException e){
            e.printStackTrace();
        }catch (InvalidKeyException e){
            e.printStackTrace();
        }catch (IllegalBlockSizeException e){
            e.printStackTrace();
        }catch (BadPaddingException e){
            e.printStackTrace();
        }
        // When a listed exception occurs, the trace is printed and "" is returned, never the
        // blocks built before it.
        return "";
    }

    /**
     * Cuts data into consecutive substrings whose default-charset encodings are each at most
     * maxBytes long, without splitting a code point, so each piece decrypts to whole characters.
     * It walks one code point at a time and closes the current piece just before the code point
     * that would push its byte count past maxBytes. For example, with maxBytes 117 and three bytes
     * per character, each piece holds 39 characters. The i > start test keeps pieces non-empty, so
     * a single code point longer than maxBytes forms a piece of its own.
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
        // The last piece is added after the loop, because the loop closes a piece only when the
        // next code point would not fit in it.
        parts.add(data.substring(start));
        return parts.toArray(new String[0]);
    }

    /**
     * 使用私钥解密
     * @param data 使用私钥解密字符串
     * @param privateKey RSAPrivateKey
     * @return string 解密后的字符串
     */
    public static String decryptByPrivateKey(String data, RSAPrivateKey privateKey){
        String resultData = "";
        try{
            Cipher cipher = Cipher.getInstance(TRANSFORMATION_RSA_ECB_PKCS1);
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            // A ciphertext block is as long as the modulus, 128 bytes for a 1024-bit key, so input
            // longer than that holds several blocks and is handed to RSAHelper.splitArray with
            // that length.
            int modLen = privateKey.getModulus().bitLength() / 8;
            byte[] dataBs = data.getBytes();
            byte[] bs = RSAHelper.asciiToBytes(dataBs, dataBs.length);
            if(bs.length>modLen){
                byte[][] datas = RSAHelper.splitArray(bs,modLen);
                for (byte[] b : datas) {
                    // Each block is decoded with the default charset on its own. This works
                    // because splitByBytes cut the plaintext only at character boundaries.
                    resultData+=new String(cipher.doFinal(b));
                }
            }else {
                resultData = new String(cipher.doFinal(bs));
            }
        }catch (NoSuchAlgorithmException e){
            e.printStackTrace();
        }catch (NoSuchPaddingException e){
            e.printStackTrace();
        }catch (InvalidKeyException e){
            e.printStackTrace();
        }catch (IllegalBlockSizeException e){
            e.printStackTrace();
        }catch (BadPaddingException e){
            e.printStackTrace();
        }
        // When a listed exception occurs, whatever blocks were decrypted before it are returned,
        // which may be an empty string.
        return resultData;
    }

    /**
     * Round-trip demo: makes a key pair, encrypts a short Chinese string, then prints the
     * ciphertext length and the decrypted text.
     */
    public static void main(String[] args) throws NoSuchAlgorithmException{
        Map<String,RSAKey> keys = generateKeys();
        RSAPublicKey publicKey = (RSAPublicKey) keys.get("publicKey");
        RSAPrivateKey privateKey = (RSAPrivateKey) keys.get("privateKey");
        //生成的公钥、私钥结果

        System.out.println(publicKey);

        String before = "我是原文";
        System.out.println("加密前>>>"+before);
        String in = encryptByPublicKey(before,publicKey);
        System.out.println("加密后>>>长度>"+in.length()+">"+in);
        String after = decryptByPrivateKey(in,privateKey);
        System.out.println("解密后>>>"+after);
   }
    
    /**
     * RSA加密
     * @param data    需要加密的数据
     * @param pukString   加密钥匙
     * @return
     */
    public static String encryptData(String data, String pukString){
    	// The result stays null unless encryption succeeds. Any exception inside the try, from key
    	// import or from encryption, is printed and swallowed.
    	String resultString = null;
    	byte[] key = StringUtils.hexStringToBytes(pukString);
        byte[] m, e;
        int len, start;

        // Splits the decoded key at fixed offsets. When the key is longer than 257 bytes, the
        // modulus is the 257 bytes from offset 8; otherwise it is the 129 bytes from offset 6. The
        // exponent is always the last 3 bytes. A key shorter than the offset plus the modulus
        // length makes arraycopy throw before the try, so that exception reaches the caller
        // instead of a null result.
        if (key.length > 257)
        {
            // For example, a 270-byte key gives a modulus from bytes 8 to 264 and an exponent from
            // bytes 267 to 269. A 140-byte key gives a modulus from bytes 6 to 134 and an exponent
            // from bytes 137 to 139.
            len = 257;
            start = 8;
        }
        else
        {
            len = 129;
            start = 6;
        }
        m = new byte[len];
        System.arraycopy(key, start, m, 0, len);
        e = new byte[3];
        System.arraycopy(key, key.length - 3, e, 0, 3);
        // The modulus and exponent are printed as hex to standard output on every call.
        System.out.println("ryt_mod>>>" + StringUtils.bytesToHexString(m));
        System.out.println("ryt_exp>>>" + StringUtils.bytesToHexString(e));

        try {
        	RSAPublicKeySpec rks = RSACipher.ImportPublicKey(m, e);
            KeyFactory keyFac = KeyFactory.getInstance("RSA");

            RSAPublicKey rsaPubKey = (RSAPublicKey) keyFac.generatePublic(rks);
            // The text is encoded as UTF-8 here, not with the default charset that
            // encryptByPublicKey uses. It goes to RSACipher.doEncrypt whole, since this method
            // does no splitting of its own.
            byte[] pData = data.getBytes("UTF-8");

            if (rsaPubKey != null)
            {
                byte[] enData = RSACipher.doEncrypt(pData, rsaPubKey,
                		TRANSFORMATION_RSA_ECB_PKCS1);
                // The ciphertext is returned as hex produced by StringUtils.bytesToHexString.
                resultString = StringUtils.bytesToHexString(enData);
                resultString.length();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    	return resultString;
    }
    
    /**
     * RSA加密
     * @param data    需要加密的数据
     * @param pukString   加密钥匙
     * @return
     */
    public static String encryptData(byte[] data, String pukString){
    	// Does the same key slicing, logging and encryption as the String overload, but the bytes
    	// are encrypted as given, with no charset step. It likewise returns null when an exception
    	// occurs inside the try.
    	String resultString = null;
    	byte[] key = StringUtils.hexStringToBytes(pukString);
        byte[] m, e;
        int len, start;

        if (key.length > 257)
        {
            len = 257;
            start = 8;
        }
        else
        {
            len = 129;
            start = 6;
        }
        m = new byte[len];
        System.arraycopy(key, start, m, 0, len);
        e = new byte[3];
        System.arraycopy(key, key.length - 3, e, 0, 3);
        System.out.println("ryt_mod>>>" + StringUtils.bytesToHexString(m));
        System.out.println("ryt_exp>>>" + StringUtils.bytesToHexString(e));

        try {
        	RSAPublicKeySpec rks = RSACipher.ImportPublicKey(m, e);
            KeyFactory keyFac = KeyFactory.getInstance("RSA");

            RSAPublicKey rsaPubKey = (RSAPublicKey) keyFac.generatePublic(rks);
            byte[] pData = data;

            if (rsaPubKey != null)
            {
                byte[] enData = RSACipher.doEncrypt(pData, rsaPubKey,
                		TRANSFORMATION_RSA_ECB_PKCS1);
                resultString = StringUtils.bytesToHexString(enData);
                resultString.length();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    	return resultString;
    }

}
