/*
 * Creates and checks CMS (PKCS#7) signed data through the BouncyCastle CMS API and the "BC"
 * provider, which the static block registers. sign makes a SHA-1 signature, with or without the
 * content attached. verifyAttachedSignature and verifyDetachedSignature check every signer, either
 * with a given public key or with the certificate inside the message that matches each signer's
 * identifier. The attached variant throws on failure, while the detached one returns false. The
 * remaining methods extract the first signer's certificate or the encapsulated content.
 */
package com.pelritix.baselib.crypto.protocol;

import com.pelritix.baselib.crypto.exception.PKCS7SignatureException;

import java.io.ByteArrayInputStream;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.cms.CMSProcessable;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSSignedDataParser;
import org.bouncycastle.cms.CMSTypedStream;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * digital signature in PKCS#7 formart
 *
 *
 */
public class PKCS7Signature {
	static
    {
        // Every provider lookup below names "BC", so this registration has to run before any of
        // them.
        if (Security.getProvider("BC") == null)
        	Security.addProvider(new BouncyCastleProvider());
    }
	
    /**
     * 使用PKCS7的PrivateKey对原文进行签名
     * 
     * @param message
     *            原文
     * @param signerPrivatekey
     *            签名人的私钥
     * @param signerCertificate
     *            签名人的证书
     * @param chain
     *            签名证书链（可以为空）
     * @param attach
     *            是否带原文
     * @return PKCS7格式的签名后的消息
     * @throws PKCS7SignatureException
     *             当发生错误时
     */
    @SuppressWarnings("unchecked")
	public static byte[] sign(byte[] message,
                              PrivateKey signerPrivatekey,
                              X509Certificate signerCertificate,
                              X509Certificate[] chain,
                              boolean attach) throws PKCS7SignatureException {
        try {
            CMSSignedDataGenerator cms = new CMSSignedDataGenerator();
            // The digest is fixed to SHA-1, and the signer certificate is used only to identify
            // the signer in the signer info.
            cms.addSigner(signerPrivatekey, signerCertificate,
                         CMSSignedDataGenerator.DIGEST_SHA1);

            // Only the chain certificates go into the output, and a null chain gives an empty
            // store; to verify with a null public key later, the chain must include the signer
            // certificate.
            List listchain = new ArrayList();
            if (chain != null) {
                for (int i = 0; i < chain.length; i++) {
                    listchain.add(chain[i]);
                }
            }

            CertStore cstore =
                    CertStore.getInstance("Collection",
                                          new CollectionCertStoreParameters(
                                                  listchain), "BC");
            cms.addCertificatesAndCRLs(cstore);

            CMSProcessable msg = new CMSProcessableByteArray(
                    message);
            // When attach is true the message is embedded in the output; otherwise the output
            // holds only the signature and must be checked with verifyDetachedSignature together
            // with the original bytes.
            CMSSignedData cmsSignedData = cms.generate(msg, attach, "BC");

            return cmsSignedData.getEncoded();
        } catch (Exception e) {
            throw new PKCS7SignatureException("对消息进行签名失败", e);
        }
    }

    /**
     * 验证带原文的PKCS7格式的消息签名（Attached） 只有PKCS7格式的消息签名是Attached才能使用此函数
     * 
     * @param signedMessage
     *            带原文的消息签名
     * @param signerPublickey
     *            签名人的公钥（当为null时，将使用原文中包涵证书进行验签）
     * @throws PKCS7SignatureException
     *             验证不通过时
     */
    @SuppressWarnings("unchecked")
	public static void verifyAttachedSignature(byte[] signedMessage,
                                               PublicKey signerPublickey) throws PKCS7SignatureException {
        if (signedMessage == null) {
            throw new PKCS7SignatureException("消息签名不能为空");
        }

        try {
            CMSSignedData cms = new CMSSignedData(signedMessage);
            CertStore certStore = cms.getCertificatesAndCRLs("Collection",
                                                             "BC");

            SignerInformationStore signerInfoStore = cms.getSignerInfos();
            Collection signerCollection = signerInfoStore.getSigners();
            Iterator signerIterator = signerCollection.iterator();
            // An empty signer list is treated as a failure, not as a vacuous pass.
            if (signerCollection.isEmpty()) {
                throw new PKCS7SignatureException("消息签名中没有签名人信息！");
            }

            // 逐个对签名人信息验签
            while (signerIterator.hasNext()) {
                SignerInformation signerInfo = (SignerInformation) signerIterator
                                               .next();
                if (signerPublickey == null) {
                    // The signer's SID selects the matching certificate from those carried in the
                    // message; only the first match is used.
                    Collection certCollection = certStore
                                                .getCertificates(
                                                        signerInfo.getSID());

                    Iterator certificateItertor = certCollection.iterator();

                    // 使用消息签名中自带的证书进行验签
                    if (certificateItertor.hasNext()) {
                        X509Certificate signcert = (X509Certificate)
                                                   certificateItertor.
                                                   next();

                        if (!signerInfo.verify(signcert.getPublicKey(),"BC")) {
                            throw new PKCS7SignatureException("使用消息签名中自带的证书链进行验签失败！");
                        }
                    } else {
                        throw new PKCS7SignatureException("消息签名中没有包含签名证书！");
                    }
                } else {
                    // With a supplied key, every signer is checked against that one key, so a
                    // message with signers holding different keys cannot pass.
                    if (!signerInfo.verify(signerPublickey, "BC")) {
                        throw new PKCS7SignatureException("使用传入的公钥验签失败");
                    }
                }
            }
        } catch (PKCS7SignatureException pe) {
            // Exceptions raised above are rethrown as they are, so their specific messages are not
            // wrapped in the generic one below.
            throw pe;
        } catch (Exception e) {
            throw new PKCS7SignatureException("验证带原文的消息签名失败", e);
        }
    }

    /**
     * 验证分离的PKCS7格式的消息签名（Dettached） 只有PKCS7格式的消息签名是Detached才能使用此函数
     * 
     * @param message
     *            被签名的原文
     * @param signedMessage
     *            签名的消息
     * @param signerPublickey
     *            签名人的公钥（当为null时，将使用原文中包涵证书进行验签）
     * @return 验签是否通过
     */
    @SuppressWarnings("unchecked")
	public static boolean verifyDetachedSignature(byte[] message,
                                                  byte[] signedMessage,
                                                  PublicKey signerPublickey) {
        boolean result = false;

        // Null inputs give false at once, without parsing anything.
        if (message == null) {
            return result;
        } else if (signedMessage == null) {
            return result;
        } else {
            try {
                CMSSignedDataParser parser = new CMSSignedDataParser(
                        new CMSTypedStream(new ByteArrayInputStream(message)),
                        signedMessage);
                // The streamed content must be read through to the end so that the parser computes
                // the digests that each signer's verify call compares against.
                parser.getSignedContent().drain();
                CertStore certStore = parser.getCertificatesAndCRLs(
                        "Collection", "BC");

                SignerInformationStore signersStore = parser.getSignerInfos();
                Collection signers = signersStore.getSigners();
                if (signers.isEmpty()) {
                    // This and the failures below are caught inside this method, printed, and
                    // turned into a false result.
                    throw new PKCS7SignatureException("消息签名中没有签名人信息");
                }
                Iterator signerIterator = signers.iterator();

                while (signerIterator.hasNext()) {
                    SignerInformation signerInfo =
                            (SignerInformation) signerIterator.next();

                    if (signerPublickey == null) {
                        Collection certCollection =
                                certStore.getCertificates(signerInfo.getSID());
                        Iterator certificateItertor = certCollection.iterator();

                        if (certificateItertor.hasNext()) {
                            X509Certificate signcert = (X509Certificate)
                                                       certificateItertor.
                                                       next();

                            if (!signerInfo.verify(signcert.getPublicKey(),"BC")) {
                                throw new PKCS7SignatureException("使用消息签名中自带的证书链进行验签失败");
                            }
                        } else {
                            throw new PKCS7SignatureException("使用消息签名中自带的证书链进行验签失败");
                        }
                    } else {
                        if (!signerInfo.verify(signerPublickey, "BC")) {
                            throw new PKCS7SignatureException("使用传入的公钥验签失败");
                        }
                    }
                }
                // Reached only when the loop finished without a throw, meaning every signer
                // verified.
                result = true;
            } catch (PKCS7SignatureException pe) {
                pe.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }
    }

    /**
     * 获取PKCS7格式的签名验签使用的证书
     * 
     * @param signedMessage
     *            签名消息
     * @return 证书
     * @throws PKCS7SignatureException
     *             当发生错误或者不合法时
     */
    @SuppressWarnings("unchecked")
	public static X509Certificate getSingerCertificate(byte[] signedMessage) throws PKCS7SignatureException {
    	// Stays null when the message has no signer or carries no certificate matching the first
    	// signer's SID.
    	X509Certificate signerCertificate = null;
        try {
            CMSSignedData signedDataParser = new CMSSignedData(signedMessage);
            CertStore certStore = signedDataParser.getCertificatesAndCRLs("Collection", "BC");

            SignerInformationStore signersStore = signedDataParser.getSignerInfos();
            Collection signers = signersStore.getSigners();
            Iterator signerIterator = signers.iterator();

            // Only the first signer is examined, so for a message with several signers the
            // certificates of the others are never returned.
            if (signerIterator.hasNext()) {
                SignerInformation signerInfo = (SignerInformation) signerIterator.next();
                Collection certCollection = certStore.getCertificates(signerInfo.getSID());
                Iterator certificateItertor = certCollection.iterator();
                if (certificateItertor.hasNext()) {
                    signerCertificate = (X509Certificate) certificateItertor.next();
                }
            }
            return signerCertificate;
        } catch (Exception e) {
            throw new PKCS7SignatureException("从消息签名中获取证书失败", e);
        }
    }

    /**
     * 获取PKCS7格式的签名证书，如果有问题，将打出日志，不影响验签。
     * @param signedMessage
     *            签名消息
     * @return 证书，获取失败时为null
     */
    @SuppressWarnings("unchecked")
	public static X509Certificate getCertification(byte[] signedMessage) {
    	X509Certificate signcert = null;
        try {
            // Parse errors are printed to the error stream, and null comes back instead of an
            // exception, so null covers both failure and a missing certificate.
            signcert = PKCS7Signature.getSingerCertificate(signedMessage);
        } catch (PKCS7SignatureException pse) {
            pse.printStackTrace();
        }
        return signcert;
    }

    /**
     * 获取PKCS7格式的签名中的原文
     * 
     * @param signedMessage
     *            签名消息
     * @return 原文
     * @throws PKCS7SignatureException
     *             当发生错误或者不合法时
     */
    public static byte[] getSourceMessage(byte[] signedMessage) throws PKCS7SignatureException {
        byte[] message = null;

        try {
        	CMSSignedData signedDataParser = new CMSSignedData(signedMessage);
        	// A detached signature has no encapsulated content, so this step fails for one, and
        	// the error is wrapped in PKCS7SignatureException.
        	message = (byte[])signedDataParser.getSignedContent().getContent();
        } catch (Exception e) {
            throw new PKCS7SignatureException("从消息签名中获取消息原文失败", e);
        }
        return message;
    }
}
