/*
 * Reads an X.509 certificate from the raw resource ecserver and keeps its RSA public key in a
 * static field. Later calls reuse that field.
 */
package com.sp_11003000.common.crypto;

import android.content.Context;

import com.sp_11003000.wallet.R;

import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPublicKey;

/**
 * 从 raw 资源中的证书加载 RSA 公钥。
 */
public final class PublicKeyLoader {

    private static RSAPublicKey cachedKey;

    public static RSAPublicKey loadPublicKey(Context context) {
        // If loading failed, cachedKey stays null and the method returns null. The next call then
        // tries again. Any exception, including a non-RSA key failing the cast, is caught here.
        if (cachedKey == null) {
            try (InputStream in = context.getResources().openRawResource(R.raw.ecserver)) {
                CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                Certificate cert = certFactory.generateCertificate(in);
                cachedKey = (RSAPublicKey) cert.getPublicKey();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cachedKey;
    }
}
