/*
 * Checks a signature over raw data with the public key of a DER or PEM X.509 certificate, using a
 * caller-named algorithm from the BouncyCastle provider, which the static block registers if
 * needed.
 */
package com.pelritix.baselib.crypto.protocol;

import java.io.ByteArrayInputStream;
import java.security.Security;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * PKCS1验证格式的签名
 */
public class PKCS1Signature {

	static
    {
        if (Security.getProvider("BC") == null){
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    public PKCS1Signature() {
    }

    public static boolean verify(byte[] signData, byte[] signedData,String algorithm,byte[] cert){
        boolean verifyRet = false;

        // Every failure, including a bad certificate, an unknown algorithm or a malformed
        // signature, is caught and gives false, so the caller cannot tell an error from a
        // mismatch.
        try {
            CertificateFactory oCf = CertificateFactory.getInstance("X.509");
            X509Certificate oCert = (X509Certificate) oCf.generateCertificate(new ByteArrayInputStream(cert));

            // The algorithm name must be one the provider knows, and it must match the key type in
            // the certificate.
            Signature oSign = Signature.getInstance(algorithm,"BC");
            oSign.initVerify(oCert.getPublicKey());
            oSign.update(signData);

            // 验证签名数据
            verifyRet = oSign.verify(signedData);
        }catch (Exception e){
        }
        return verifyRet;
    }
}
