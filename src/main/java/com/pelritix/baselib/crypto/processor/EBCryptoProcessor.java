package com.pelritix.baselib.crypto.processor;

import com.pelritix.baselib.crypto.exception.EBCryptoProcessorException;
import com.pelritix.baselib.crypto.exception.PKCS7SignatureException;
import com.pelritix.baselib.crypto.exception.TrustManagerException;
import com.pelritix.baselib.crypto.manager.TrustManager;
import com.pelritix.baselib.crypto.protocol.PKCS7Signature;
import com.pelritix.baselib.crypto.util.Base64;
import com.pelritix.baselib.crypto.util.CryptUtil;
import com.pelritix.baselib.crypto.util.FileUtil;

import java.io.File;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public class EBCryptoProcessor {

    /**
     * 服务端文件命名规则
     */
    public static final String SERVER_PRIVATE_KEY_FILE_NAME         = "ecserver.key"; // 私钥

    public static final String SERVER_PRIVATE_KEY_PASSWORD_FILE_NAME = "ecserver.pwd"; // 私钥密码

    public static final String SERVER_PRIVATE_KEY_STORE_PASSWORD    = "KEYSTORE_PASSWORD_PLACEHOLDER"; // 证书库密码，固定值

    public static final String SERVER_PRIVATE_KEY_STORE_ALIAS       = "ecserver";      // 证书库别名，固定值

    public static final String SERVER_CERTIFICATE_FILE_NAME         = "ecserver.cer";  // 证书

    public static final String SERVER_CERTIFICATE_REQUEST_FILE_NAME = "ecserver.csq";  // 证书请求
    
    public static final String SERVER_CERTIFICATE_PFX_FILE_NAME     = "ecserver.pfx";  // 证书库
    

    /**
     * 客户端文件命名规则
     */
    public static final String CLIENT_PRIVATE_KEY_FILE_NAME         = "ecclient.key"; // 私钥

    public static final String CLIENT_PRIVATE_KEY_PASSWORD_FILE_NAME = "ecclient.pwd"; // 私钥密码

    public static final String CLIENT_PRIVATE_KEY_STORE_PASSWORD    = "KEYSTORE_PASSWORD_PLACEHOLDER"; // 证书库密码，固定值

    public static final String CLIENT_PRIVATE_KEY_STORE_ALIAS       = "ecclient";      // 证书库别名，固定值

    public static final String CLIENT_CERTIFICATE_FILE_NAME         = "ecclient.cer";  // 证书

    public static final String CLIENT_CERTIFICATE_REQUEST_FILE_NAME = "ecclient.csq";  // 证书请求
    
    public static final String CLIENT_CERTIFICATE_PFX_FILE_NAME     = "ecclient.pfx";  // 证书库
    
    public static final String CLIENT_CERTIFICATE_PFX_ENCODE_DER    =  "DER";
    
    public static final String CLIENT_CERTIFICATE_PFX_ENCODE_BASE64 = "BASE64";


    /**
     * signer private key
     */
    private PrivateKey          signerPrivatekey     = null;

    /**
     * signer certificate
     */
    private X509Certificate     signerCertificate    = null;

    /**
     * trust manager
     */
    private TrustManager        manager              = null;
    
    /**
     * signer private key password
     */
    private char[] keyPassword = null;

    /**
     * constructor
     */
    public EBCryptoProcessor() {
        // Trusted certificates and directories added through this processor go into the
        // TrustManager instance returned here.
        manager = TrustManager.getInstance();

    }
    
    /**
     * set signer private key.
     * 
     * @param base64EncodedPrivatekey BASE64 encoded encrypted signer private key
     * @param keyPassword password used to decrypt the private key
     * @throws EBCryptoProcessorException throw exception when fail to set signer private key
     */
    public void setSignerPrivatekey(byte [] base64EncodedPrivatekey, String keyPassword) throws EBCryptoProcessorException{
        try {
            // This uses only the password argument, not the stored keyPassword field. A null
            // password throws a NullPointerException inside the try, so it is reported as this
            // method's exception.
            signerPrivatekey = CryptUtil.decryptPrivateKey(Base64.decode(base64EncodedPrivatekey), keyPassword.toCharArray());
        } catch (Exception e) {
            throw new EBCryptoProcessorException("设置签名私钥失败", e);
        }
    }

    /**
     * set signer private key password
     * 
     * @param keyPassword          signer private key password
     * @throws EBCryptoProcessorException when the private key password is null
     */
    public void setPrivatekeyPassword(String keyPassword) throws EBCryptoProcessorException {
        if (keyPassword == null ) {
            throw new EBCryptoProcessorException("设置私钥解密密码失败");
        }
        // The stored array is zeroed once setCertificateDirectory has used it. The caller's String
        // is left as it is.
        this.keyPassword = keyPassword.toCharArray();
    }
    
    /**
     * set signer certificate.
     * 
     * @param base64EncodedCertificate
     *            BASE64 encoded signer certificate
     * @throws EBCryptoProcessorException
     *             throw exception when fail to set signer certificate
     */
    public void setSignerCertificate(byte[] base64EncodedCertificate) throws EBCryptoProcessorException {
        try {
            signerCertificate = CryptUtil.generateX509Certificate(Base64.decode(base64EncodedCertificate));
        } catch (Exception e) {
            throw new EBCryptoProcessorException("设置签名证书失败", e);
        }
    }

    /**
     * add trusted certificate.
     * 
     * @param base64EncodedCertificate
     *            BASE64 encoded certificate
     * @throws EBCryptoProcessorException
     *             throw exception when fail to add trusted certificate
     */
    public void addTrustedCertificate(byte[] base64EncodedCertificate) throws EBCryptoProcessorException{
        try {
            // The certificate bytes are handed over still Base64 encoded. Decoding is left to the
            // TrustManager.
            manager.addTrustedCertificate(base64EncodedCertificate);
        } catch (TrustManagerException tme) {
            throw new EBCryptoProcessorException("添加信任证书失败", tme);
        }
    }

    /**
     * load signer private key, signer certificate and trusted certificates from directory.<br>
     * the signer private key and signer certificate files are BASE64 encoded.<br>
     * failures while reading the files are printed and do not abort loading.
     * 
     * @param certificateDirectory
     *            certificate directory
     * @throws EBCryptoProcessorException
     *             throw exception if the directory parameter is null or empty
     */
    public void setCertificateDirectory(String certificateDirectory) throws EBCryptoProcessorException{
        // Only null and the empty string are rejected. Whether the directory exists, or holds the
        // files, shows up only as the printed failures below.
        if ( (certificateDirectory == null) || ("".equals(certificateDirectory))) {
            throw new EBCryptoProcessorException("无效的证书目录参数");
        }

        // Each of the three loads has its own try, so one failing is only printed and the others
        // still run. A failed load keeps whatever key, certificate or trusted set was there
        // before.
        try {
            if (keyPassword == null){
                // The whole password file becomes the password, decoded with the platform default
                // charset and not trimmed, so a trailing newline in the file is part of the
                // password. The file is read only while no password is held, so one given to
                // setPrivatekeyPassword wins over the file.
                keyPassword = (new String(FileUtil.read4file(certificateDirectory + File.separator + SERVER_PRIVATE_KEY_PASSWORD_FILE_NAME))).toCharArray();
            }
            // The server file names are used here, never the client ones, whichever side calls
            // this.
            byte[] base64EncodedPrivatekey = FileUtil.read4file(certificateDirectory + File.separator + SERVER_PRIVATE_KEY_FILE_NAME);
            
            signerPrivatekey = CryptUtil.decryptPrivateKey(Base64.decode(base64EncodedPrivatekey), keyPassword);
            
            // clear password in memory
            for (int i = 0; i<keyPassword.length; i++){
                keyPassword[i] = 0;
            }
            keyPassword = null;
        } catch (Exception e) {
            System.err.println("读取签名私钥失败");
            e.printStackTrace();
        }

        try {
            byte[] base64EncodedCertificate = FileUtil.read4file(certificateDirectory + File.separator + SERVER_CERTIFICATE_FILE_NAME);
            signerCertificate = CryptUtil.generateX509Certificate(Base64.decode(base64EncodedCertificate));
        } catch (Exception e) {
            System.err.println("读取签名证书失败");
            e.printStackTrace();
        }
 
        try {
            manager.addTrustedDirectory(certificateDirectory);
        } catch (Exception e) {
            System.err.println("读取信任证书链失败");
            e.printStackTrace();
        }
    }

    /**
     * sign order message.<br>
     * 
     * @param orderMessage            order message to be signed
     * @param attachCertificatChain   true for include signer certificate and certificates chain in the signature,
     *                                false for exclude signer certificate and certificates chain in the signature.
     * @param attachSourceMessage     true for include source message in the signature,
     *                                false for exclude source message in the signature.
     * @return sourceMessage order signature. Base64 encoded
     */
    public byte[] sign(byte[] orderMessage, boolean attachCertificatChain, boolean attachSourceMessage)
            throws EBCryptoProcessorException {
        try {
            byte [] orderSignature = null;
            // When a chain is attached, it holds only the signer certificate. Nothing from the
            // trust manager is added.
            if (attachCertificatChain) {
                if (attachSourceMessage) {
                    orderSignature = PKCS7Signature.sign(orderMessage, signerPrivatekey, signerCertificate,
                            new X509Certificate[] { signerCertificate }, true);
                } else {
                    orderSignature = PKCS7Signature.sign(orderMessage, signerPrivatekey, signerCertificate,
                            new X509Certificate[] { signerCertificate }, false);
                }
            } else {
                if (attachSourceMessage) {
                    orderSignature = PKCS7Signature.sign(orderMessage, signerPrivatekey, signerCertificate, null, true);
                } else {
                    orderSignature = PKCS7Signature.sign(orderMessage, signerPrivatekey, signerCertificate, null, false);
                }
            }

            // The input is raw bytes, but the result is Base64 text bytes, the same form that
            // verify, getOrderMessage and getSignerCertificate expect.
            return Base64.encode(orderSignature);
        } catch (PKCS7SignatureException se) {
            throw new EBCryptoProcessorException("订单签名失败", se);
        }
    }

    /**
     * verify order signature.<br>
     * when no verify certificate is given, the signer certificate in the signature
     * is checked against the trust manager.
     * 
     * @param base64EncodedOrderSignature order signature to be verified
     * @param message original data which order signature are signed on, or null 
     *                      when the source message is attached to the order signature 
     * @param base64EncodedCertificate BASE64 encoded verify certificate, or null to use
     *                      the certificate contained in the order signature
     * @return always null
     * @throws EBCryptoProcessorException 验签失败
     */
    public byte [] verify(byte[] base64EncodedOrderSignature, byte[] message,  byte [] base64EncodedCertificate) throws EBCryptoProcessorException {
        // This is never assigned, so verify always returns null. Success is signalled only by
        // returning without an exception.
        byte             []signatureContext = null;
        // 验签公钥
        java.security.PublicKey         whovePublicKey       = null;
        
        // 验签若提供了证书，则会抽取证书公钥用以验签  
        if (base64EncodedCertificate != null) {
            try {
                // 提取验签证书公钥    
                java.security.cert.X509Certificate cert = CryptUtil.generateX509Certificate(Base64.decode(base64EncodedCertificate));
                whovePublicKey = cert.getPublicKey();
            } catch (Exception e) {
                    throw new EBCryptoProcessorException("无效的验证证书", e);
            }            
        }
      
        // 进行验签
        try {            
            // A null message means the source is taken from the attached signature. Passing a
            // message for an attached signature, or null for a detached one, makes the verify call
            // throw, and this is reported as an invalid order signature.
            if (message == null) {  // 验签原文不存在，从验签源中提取
                if (base64EncodedCertificate == null){ // 没提供证书时，调用无证书验签版本
                    PKCS7Signature.verifyAttachedSignature(
                        Base64.decode(base64EncodedOrderSignature), null);                       
                } else {  // 提供证书时，则传入对应验签公钥进行验签
                    PKCS7Signature.verifyAttachedSignature(
                            Base64.decode(base64EncodedOrderSignature), whovePublicKey);                        
                }
            } else {   // 验签原文独立 
                if (base64EncodedCertificate == null){  // 验签证书不存在，从验签源中提取证书进行验签
                    PKCS7Signature.verifyDetachedSignature(
                            message, Base64.decode(base64EncodedOrderSignature), null);                           
                } else {    // 验签证书独立，指定从该证书提取公钥进行验签
                    PKCS7Signature.verifyDetachedSignature(
                            message, Base64.decode(base64EncodedOrderSignature), whovePublicKey);
                }
            }
        } catch (Exception pe) {
            throw new EBCryptoProcessorException("无效的订单签名", pe);
        }
        
        // 信任校验：仅在未提供验签证书时，对签名中的证书进行校验
        if (base64EncodedCertificate == null){ 
            try {
                // This runs after the signature itself has verified, so a bad signature is
                // reported as an invalid signature before any trust problem with its certificate.
                manager.verify(PKCS7Signature.getSingerCertificate(Base64.decode(base64EncodedOrderSignature)));
            } catch (Exception e) {
                throw new EBCryptoProcessorException("无效的订单签名证书", e);
            }
        }
        
        return signatureContext;
    }
    
    /**
     * get order message from order signature
     * 
     * @param orderSignature
     *            order signature.base 64 encode
     * @return order orignal bytes 
     * @throws EBCryptoProcessorException
     *             throw exception when fail to get order details
     */
    public byte[] getOrderMessage(byte[] orderSignature) throws EBCryptoProcessorException {
        try {
            // The signature must carry the source message, that is, it must have been signed with
            // attachSourceMessage true.
            return PKCS7Signature.getSourceMessage(Base64.decode(orderSignature));
        } catch (PKCS7SignatureException pe) {
            throw new EBCryptoProcessorException("从订单签名中获取订单原文失败", pe);
        }
    }

    /**
     * get signer certificate from order signature
     * 
     * @param orderSignature  order signature.base 64 encode
     * @return signer certificate
     * @throws EBCryptoProcessorException
     *             throw exception while fail to get signer certificate
     */
    public X509Certificate getSignerCertificate(byte[] orderSignature) throws EBCryptoProcessorException {
        try {
            return PKCS7Signature.getSingerCertificate(Base64.decode(orderSignature));
        } catch (PKCS7SignatureException pe) {
            throw new EBCryptoProcessorException("从订单签名中获取签名证书失败", pe);
        }
    }
    
    public static void main(String [] args) throws Exception {
        try {
            java.util.Date startime = new java.util.Date();
            
            EBCryptoProcessor processor = new EBCryptoProcessor();
            
            // The Date built from the difference in milliseconds gives that difference back from
            // getTime, so this prints the elapsed milliseconds since startime.
            System.out.println("【" + new java.util.Date(new java.util.Date().getTime() - startime.getTime()).getTime() + " ms】");
            
            String signercrt = "MIIDrDCCAxWgAwIBAgIQE/tf6esqTcS2jfVMlOzz4DANBgkqhkiG9w0BAQUFADAkMQswCQYDVQQGEwJDTjEVMBMGA1UEChMMQ0ZDQSBURVNUIENBMB4XDTA5MDUyMTAwMjIwMVoXDTEwMDUyMTAwMjIwMVowfTELMAkGA1UEBhMCQ04xFTATBgNVBAoTDENGQ0EgVEVTVCBDQTENMAsGA1UECxMEdGNjYjEUMBIGA1UECxMLRW50ZXJwcmlzZXMxMjAwBgNVBAMUKTA0MUAwMzUwNTgyMTk3OTA1MzEyMDExQGVjY2xpZW50QDAwMDAwMDE4MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCDNlCOg097j3E/V7LHqtkKhs2FH8EHTz2mZPLw+wJnhg+DudOyermP9yeqe29uXwfLQgkT8NSNf82AnXEUGQP/nYvIXj8hbtIhtjB+XLdaoRwZoCQxyFFxiueTztx0JQFKiLFCMv3YuHaep6ymwawNC3nfZpUSebGAdUt5UwC6sQIDAQABo4IBhDCCAYAwHwYDVR0jBBgwFoAURnLcJXKfAk5Vg7WA+Qvb6ZOz9EUwHQYDVR0OBBYEFP8Lm9Whc3ALnXIyuJZqmSYWAVkDMAsGA1UdDwQEAwIFoDAMBgNVHRMEBTADAQEAMDsGA1UdJQQ0MDIGCCsGAQUFBwMBBggrBgEFBQcDAgYIKwYBBQUHAwMGCCsGAQUFBwMEBggrBgEFBQcDCDCB5QYDVR0fBIHdMIHaME6gTKBKpEgwRjELMAkGA1UEBhMCQ04xFTATBgNVBAoTDENGQ0EgVEVTVCBDQTEMMAoGA1UECxMDQ1JMMRIwEAYDVQQDEwljcmwxMjdfNDEwgYeggYSggYGGf2xkYXA6Ly8yMTAuNzQuNDEuODc6Mzg5L0NOPWNybDEyN180MSxPVT1DUkwsTz1DRkNBIFRFU1QgQ0EsQz1DTj9jZXJ0aWZpY2F0ZVJldm9jYXRpb25MaXN0P2Jhc2U/b2JqZWN0Y2xhc3M9Y1JMRGlzdHJpYnV0aW9uUG9pbnQwDQYJKoZIhvcNAQEFBQADgYEAb3W+O3FA9tckuzcLSX6vJTN7rYlPWB/nOkR0Svs56GaU4YaW2MQzIMCiwS0SCR3dyRMtVAMMa39n8IiJYCW34j5oPtk0Gh6kXslcNu/OCMR/+o7M9YDCw95IMm2nNa+/6q2otL51CNZzuurx878trIZGMOWZ3fovn1SAf4I4dV8=";
            String signerkey = "A1JTQY0y/p3ns1bYN0lYRhs3SJfwvzljJRMy0RxGmJup05Rimy/ijMZ8GahHF/a0pZaG/PcfONODA836mAbLqg1AjrlTOHucoOzFXvQ3m11yvJ9+v17P45w8sMBeaatBdBqJ6x12+X+Nk9Vqi5hPBsup+Qdaz886SkprdeknvqR+MsBVp8tE65okUnGG9fB2b7exd/hVFNQSPA1a4tS5GPCdR/leITpA8W1ojlSWgU9blJWnHMZ4snHRyC1qowMJg8c+4twRKsSPXmwsqkJ6vTUPixdYFYKZ28rrMFVtFGt2lC3FDPo93A5SkdS3JszyK4B90VVRi0FJmLB/XzCMwn2UImdSlG3SaRHEmFm++3RSTkfpllG+OmNxFoih5phcf0XLHn2QdwqTYtVXjJNH3X4RlcMrWPBNS7UVQVv6EZhXd5xOrNvmAW3BC/7R13SKPUY0TzJcg4OeU2Lba0gzivKodA8my1/NXCeM6avmPFdf72SwwpG0/v5FiTxsJ81vPQ5jXOg4fkiMBrPGd/EPqCUf7/CMDVJwIzH3v9AzEhSbJCCxFAgTEFmE98iDsz7J7LbzRPvdr7VkOdipzGYD+tIrzSwzsKpbGNa9yOypv3VNhb0VaB8I0XHAyKBlqWAIEAw3t2s+BZcwzRp3ZdlnJLOi5N6ezt33Va0xqWqOBjNjTEDf61CFkOWeuUX2QdEYIhv9W81Pl7Dq+25s674FgWLNOO2abvXo3fKgn0M5XPq1T2RxFYeHCYhMh4j+UIci7FBz5ZhXN+EG2AFz/GL45OIFXYPgsmMxP0O+CU48tVokaD/x0P9/dxQQ2Fn6tWEpRGO207C2ZA4M3W7DCZ1Tlerc47ONVARi6AU19g==";
            String keypasswd = "KEY_PASSWORD_PLACEHOLDER";
                    
            processor.setSignerCertificate(signercrt.getBytes());  
            processor.setSignerPrivatekey(signerkey.getBytes(), keypasswd);
            
            System.out.println("【" + new java.util.Date(new java.util.Date().getTime() - startime.getTime()).getTime() + " ms】");

            String message = "hello, 世界!";
            System.out.println(message);
            // This signs without a chain but with the source attached. That is why getOrderMessage
            // below can recover the text, and why verify is given null for the message.
            byte [] signedMessage = processor.sign(message.getBytes(), false, true);
            System.out.println("【" + new java.util.Date(new java.util.Date().getTime() - startime.getTime()).getTime() + " ms】");
            System.out.println("signed messge size:" + signedMessage.length);
            // getBytes and new String both use the platform default charset, so the round trip of
            // the non-ASCII text depends on them matching.
            System.out.println("signed messge:\n" + new String(signedMessage));
            
            String trustedcrt = "MIICezCCAeSgAwIBAgIEPPyMXjANBgkqhkiG9w0BAQUFADAgMQswCQYDVQQGEwJDTjERMA8GA1UEChMIQ0ZDQSBSQ0EwHhcNMDQwODEwMDgzNjM3WhcNMTQwNzI1MTYwMDAwWjAkMQswCQYDVQQGEwJDTjEVMBMGA1UEChMMQ0ZDQSBURVNUIENBMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDYrs50M7hq8y0LzFjfN3UPQzGiBg1kLinPqJcSx7oRXey15WpLLMLthcfp9Gn/7uXmtNL6athr91YXzrB3Rcp53U3zqScGE9h2ktFQ3SNdZP6c/VSQ+27pAVxWRUC+F6pmUsno+jd1mftYjhKRV8yvCRpSV6HDzhLK83xbkoCfiQIDAQABo4G9MIG6MEIGA1UdHwQ7MDkwN6A1oDOkMTAvMQswCQYDVQQGEwJDTjERMA8GA1UEChMIQ0ZDQSBSQ0ExDTALBgNVBAMTBENSTDEwCwYDVR0PBAQDAgEGMB8GA1UdIwQYMBaAFACaNPJR+VMUYXRucqEG3seBcBu8MB0GA1UdDgQWBBRGctwlcp8CTlWDtYD5C9vpk7P0RTAMBgNVHRMEBTADAQH/MBkGCSqGSIb2fQdBAAQMMAobBFY2LjADAgSQMA0GCSqGSIb3DQEBBQUAA4GBAJ69l0Y1K+ayEvojzBHfzozMf0a0aQMaEbiil+RJQ8lvwWHZOeaRTcJOxyiPoQ5DZqhEusXavFPX4J/mE3H5PCnV5tF7tSO7vEguhs8m2IXxrOZCpKmCJVevNdV9x0m9eD629NVJGf683raMx39Ft4HQFaLT+EXbnSAWvYemPyOW";
            // The next verify call passes a certificate, so the trust check is skipped and this
            // trusted certificate plays no part in it.
            processor.addTrustedCertificate(trustedcrt.getBytes());
            processor.verify(signedMessage, null, signercrt.getBytes());
            System.out.println("verify signed messge ok");
            System.out.println("source messge:\n" + new String(processor.getOrderMessage(signedMessage)));
                    
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
}
