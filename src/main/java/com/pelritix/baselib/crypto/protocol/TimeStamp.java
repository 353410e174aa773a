/*
 * Makes and checks signed timestamps: makeTimeStamp packs the hash, the current time and an expiry
 * time into length-prefixed fields and signs them with SHA-256 into an encoded CMS SignedData that
 * embeds that content. verifyTimeStamp parses the CMS, checks each signer against the given
 * certificate's public key, then reads the same three fields back in the same order, compares the
 * hash and rejects the stamp once the expiry has passed. The Base64 string overloads only decode
 * the key and certificate and delegate, and overloads without an interval use INTERVAL_TIME.
 */
package com.pelritix.baselib.crypto.protocol;

import com.pelritix.baselib.crypto.exception.TimeStampException;
import com.pelritix.baselib.crypto.util.Base64;
import com.pelritix.baselib.crypto.util.BytesUtil;
import com.pelritix.baselib.crypto.util.CryptUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.cms.CMSProcessable;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 时间戳制作核验类
 *
 */
public class TimeStamp {
    /**
     * Default validity in milliseconds, 10 * 60 * 1000 = 600000, used by the overloads that take
     * no interval.
     */
    private static long INTERVAL_TIME = 10 * 60 * 1000; //缺省的时间戳有效间隔时间:10分钟

    static {
        //添加BouncyCastle提供者
        if (Security.getProvider("BC") == null) {
            // Registered once when the class loads, because the certificate store, the generator
            // and signature verification all look up the provider by the name "BC".
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * 生成时间戳（当时时间）
     *
     * @param hash        待生成时间戳的HASH
     * @param base64Crt   签名者的base64证书
     * @param base64Pvk   签名者的base64私钥
     * @param intervalTime 时间间隔，从当时时间开始，经过该时间后，时间戳会过期
     * @return 生成的时间戳CMS格式数据
     */
    public static byte[] makeTimeStamp(byte[] hash, String base64Crt, String base64Pvk, long intervalTime) throws TimeStampException {
        PrivateKey signerPvk = null;
        X509Certificate signerCrt = null;
        try {
            // Any decoding or key or certificate construction failure, including a null string, is
            // reported as one invalid-certificate exception.
            signerPvk = CryptUtil.generatePrivateKey(Base64.decode(base64Pvk.getBytes()), "RSA");
            signerCrt = CryptUtil.generateX509Certificate(Base64.decode(base64Crt.getBytes()));
        } catch (Exception e) {
            throw new TimeStampException("无效数字证书", e);
        }
        return makeTimeStamp(hash, signerCrt, signerPvk, intervalTime);
    }

    /**
     * 生成时间戳（使用缺省的有效期间隔当时时间）
     *
     * @param hash      待生成时间戳的HASH
     * @param base64Crt 签名者的base64证书
     * @param base64Pvk 签名者的base64私钥
     * @return 生成的时间戳CMS格式数据
     */
    public static byte[] makeTimeStamp(byte[] hash, String base64Crt, String base64Pvk) throws TimeStampException {
        return makeTimeStamp(hash, base64Crt, base64Pvk, INTERVAL_TIME);
    }

    /**
     * 生成时间戳（当时时间）
     *
     * @param hash        待生成时间戳的HASH
     * @param signerCrt   签名者的证书
     * @param signerPvk   签名者的私钥
     * @param intervalTime 时间间隔，从当时时间开始，经过该时间后，时间戳会过期
     * @return 生成的时间戳CMS格式数据
     */
    public static byte[] makeTimeStamp(byte[] hash, X509Certificate signerCrt, PrivateKey signerPvk, long intervalTime) throws TimeStampException {
        if (signerPvk == null) {
            throw new TimeStampException("无效签名私钥");
        }
        if (hash == null) {
            // A null hash is stored as a zero-length field, and verification maps a null expected
            // hash to the same empty array, so null matches null.
            hash = "".getBytes();
        }
        // Times are decimal strings of epoch milliseconds; the expiry is the current time plus
        // intervalTime, e.g. plus 600000 by default.
        String signdate = String.valueOf(new Date().getTime()); // 签名的时间(GMT毫秒数)
        String abatedate = String.valueOf(new Date().getTime() + intervalTime);
        ByteArrayOutputStream baos = null;
        byte[] ret = null;

        try {
            // 生成签名消息
            CMSSignedDataGenerator sgen = new CMSSignedDataGenerator();
            sgen.addSigner(signerPvk, signerCrt, CMSSignedDataGenerator.DIGEST_SHA256);
            // The certificate store is built from an empty list, so the CMS carries no
            // certificates and the verifier must supply the signer certificate itself.
            List listchain = new ArrayList();
            CertStore certstore = CertStore.getInstance("Collection",
                    new CollectionCertStoreParameters(listchain), "BC");
            sgen.addCertificatesAndCRLs(certstore);
            baos = new ByteArrayOutputStream();
            // Each field is a 4-byte big-endian length followed by its bytes; a 32-byte hash gives
            // prefix 00 00 00 20, a 13-digit time gives 00 00 00 0D.
            baos.write(BytesUtil.intToBytes(hash.length));
            baos.write(hash);
            baos.write(BytesUtil.intToBytes(signdate.length()));
            baos.write(signdate.getBytes());
            baos.write(BytesUtil.intToBytes(abatedate.length()));
            baos.write(abatedate.getBytes());
            CMSProcessable msg = new CMSProcessableByteArray(baos.toByteArray());
            // Passing true encapsulates the payload in the CMS, which verifyTimeStamp needs
            // because it reads the fields from getSignedContent.
            CMSSignedData signedData = sgen.generate(msg, true, "BC");
            ret = signedData.getEncoded();
        } catch (Exception e) {
            throw new TimeStampException("签名失败", e);
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e2) {
                }
            }
        }
        return ret;
    }

    /**
     * 生成时间戳（使用缺省的有效期间隔当时时间）
     *
     * @param hash      待生成时间戳的HASH
     * @param signerCrt 签名者的证书
     * @param signerPvk 签名者的私钥
     * @return 生成的时间戳CMS格式数据
     */
    public static byte[] makeTimeStamp(byte[] hash, X509Certificate signerCrt, PrivateKey signerPvk) throws TimeStampException {
        return makeTimeStamp(hash, signerCrt, signerPvk, INTERVAL_TIME);
    }

    /**
     * 验证时间戳
     *
     * @param timeStamp   待验证的时间戳CMS格式数据
     * @param hash        生成时间戳时的HASH
     * @param base64Crt 签名者的base64证书
     * @param base64Pvk 签名者的base64私钥
     * @return true：验证成功，验证失败时抛出异常
     */
    public static boolean verifyTimeStamp(byte[] timeStamp, byte[] hash, String base64Crt, String base64Pvk) throws TimeStampException {
        PrivateKey signerPvk = null;
        X509Certificate signerCrt = null;

        try {
            signerPvk = CryptUtil.generatePrivateKey(Base64.decode(base64Pvk.getBytes()), "RSA");
            signerCrt = CryptUtil.generateX509Certificate(Base64.decode(base64Crt.getBytes()));
        } catch (Exception e) {
            throw new TimeStampException("无效数字证书", e);
        }
        return verifyTimeStamp(timeStamp, hash, signerCrt, signerPvk);
    }

    /**
     * 验证时间戳
     *
     * @param timeStamp   待验证的时间戳CMS格式数据
     * @param hash        生成时间戳时的HASH
     * @param signerCrt 签名者的证书
     * @param signerPvk 签名者的私钥
     * @return true：验证成功，验证失败时抛出异常
     */
    public static boolean verifyTimeStamp(byte[] timeStamp, byte[] hash, X509Certificate signerCrt, PrivateKey signerPvk) throws TimeStampException {
        // Only the certificate's public key is used below; both arguments must still be non-null.
        if (signerPvk == null || signerCrt == null) {
            throw new TimeStampException("无效签名数字证书");
        }
        ByteArrayInputStream bais = null;

        try {
            // Bytes that are not valid CMS throw here and end in the generic catch as an invalid
            // timestamp.
            CMSSignedData cms = new CMSSignedData(timeStamp);
            SignerInformationStore signerInfoStore = cms.getSignerInfos();
            Collection signerCollection = signerInfoStore.getSigners();
            if (signerCollection == null || signerCollection.isEmpty()) {
                throw new TimeStampException("时间戳签名无效!");
            }
            Iterator iter = signerCollection.iterator();
            while (iter.hasNext()) {
                SignerInformation signerInfo = (SignerInformation) iter.next();
                // A signer that fails verification, or a CMS with no signers, rejects the whole
                // stamp; each signer that passes has the content checked again.
                if (signerInfo.verify(signerCrt.getPublicKey(), "BC")) {
                    byte[] baContent = (byte[]) cms.getSignedContent().getContent();
                    bais = new ByteArrayInputStream(baContent);
                    // Fields must be read in the write order: hash, sign time, expiry; the sign
                    // time is read only to advance past it.
                    byte[] baHashValue = readField(bais);
                    byte[] baSigntime = readField(bais);
                    byte[] baAbatetime = readField(bais);

                    if (!Arrays.equals(baHashValue, hash == null ? "".getBytes() : hash)) {
                        throw new TimeStampException("时间戳HASH不符!");
                    }

                    // A non-numeric expiry throws NumberFormatException, which becomes an
                    // invalid-timestamp exception; a stamp is still valid at exactly its expiry
                    // millisecond.
                    if (new Date().getTime() > Long.parseLong(new String(baAbatetime))) {
                        throw new TimeStampException("时间戳已经过期!");
                    }
                } else {
                    throw new TimeStampException("时间戳签名无效!");
                }
            }
        } catch (TimeStampException tse) {
            // Rethrown as is so the specific hash, expiry or signature message is not wrapped by
            // the generic catch below.
            throw tse;
        } catch (Exception e) {
            throw new TimeStampException("无效的时间戳!", e);
        } finally {
            if (bais != null) {
                try {
                    bais.close();
                } catch (Exception e2) {
                }
            }
        }
        // Reached only when every signer verified and its content passed both checks.
        return true;
    }

    /**
     * Reads one length-prefixed field; the prefix is decoded with bytesToInt, and a short prefix,
     * a negative length or a length beyond the remaining bytes all reject the stamp.
     */
    private static byte[] readField(ByteArrayInputStream bais) throws TimeStampException {
        byte[] baLength = new byte[4];
        if (bais.read(baLength, 0, 4) != 4) {
            throw new TimeStampException("无效的时间戳!");
        }
        int length = BytesUtil.bytesToInt(baLength);
        if (length < 0 || length > bais.available()) {
            throw new TimeStampException("无效的时间戳!");
        }
        byte[] ba = new byte[length];
        bais.read(ba, 0, length);
        return ba;
    }
}
