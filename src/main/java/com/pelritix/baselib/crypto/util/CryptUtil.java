/*
 * Static helpers over JCA and Bouncy Castle: digests, parsing certificates and PKCS#8 keys,
 * protecting private keys with a password, making key pairs, self-signed certificates and PKCS#10
 * requests. The static block registers Bouncy Castle under "BC" once, so lookups that name that
 * provider work. Every method declares Exception, so lookup, parse and crypto failures reach the
 * caller unchanged.
 */
package com.pelritix.baselib.crypto.util;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V3CertificateGenerator;

/**
 * Key, certificate and request helpers of the crypto library (JCA with Bouncy Castle).
 */
public class CryptUtil {
	/** Password-based encryption of stored private keys (PKCS#8 EncryptedPrivateKeyInfo). */
	private static final String PBE_ALGORITHM = "PBEWithSHA1AndDESede";

	static {
		// The check keeps a second class load, or DESEncrypt doing the same, from adding the
		// provider twice.
		if (Security.getProvider("BC") == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
	}

	/**
	 * algorithm is a JCA digest name such as "SHA-256"; an unknown name throws
	 * NoSuchAlgorithmException.
	 */
	public static byte[] digest(byte[] data, String algorithm) throws Exception {
		return MessageDigest.getInstance(algorithm).digest(data);
	}

	public static X509Certificate generateX509Certificate(byte[] der) throws Exception {
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
	}

	public static PrivateKey generatePrivateKey(byte[] pkcs8, String algorithm) throws Exception {
		// pkcs8 is an unencrypted PKCS#8 DER key and algorithm its key type, such as "RSA"; a
		// mismatch fails in generatePrivate.
		return KeyFactory.getInstance(algorithm).generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
	}

	public static byte[] encryptPrivateKey(PrivateKey key, char[] password) throws Exception {
		// A fresh random 8-byte salt and 1024 iterations are used on each call, so encrypting the
		// same key twice gives different bytes.
		byte[] salt = new byte[8];
		new SecureRandom().nextBytes(salt);
		PBEParameterSpec spec = new PBEParameterSpec(salt, 1024);
		Cipher cipher = Cipher.getInstance(PBE_ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance(PBE_ALGORITHM).generateSecret(new PBEKeySpec(password)), spec);
		// The salt and iteration count are written into the EncryptedPrivateKeyInfo, which is how
		// decryptPrivateKey rebuilds the same cipher from the blob alone.
		AlgorithmParameters params = AlgorithmParameters.getInstance(PBE_ALGORITHM);
		params.init(spec);
		return new EncryptedPrivateKeyInfo(params, cipher.doFinal(key.getEncoded())).getEncoded();
	}

	public static PrivateKey decryptPrivateKey(byte[] encrypted, char[] password) throws Exception {
		EncryptedPrivateKeyInfo info = new EncryptedPrivateKeyInfo(encrypted);
		// Algorithm name and parameters come from the blob, so it opens whatever PBE scheme wrote
		// it, not only PBE_ALGORITHM.
		Cipher cipher = Cipher.getInstance(info.getAlgName());
		cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance(info.getAlgName()).generateSecret(new PBEKeySpec(password)), info.getAlgParameters());
		// A wrong password usually shows up here, as a padding or parsing error from getKeySpec.
		PKCS8EncodedKeySpec spec = info.getKeySpec(cipher);
		// The key algorithm is taken as a dotted OID from the PKCS#8 structure, for RSA
		// "1.2.840.113549.1.1.1", and the BC KeyFactory accepts that OID as the algorithm name.
		String keyAlgorithm = PrivateKeyInfo.getInstance(spec.getEncoded()).getAlgorithmId().getObjectId().getId();
		return KeyFactory.getInstance(keyAlgorithm, "BC").generatePrivate(spec);
	}

	public static KeyPair generateKeyPair(String algorithm, String strength, String provider) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm, provider);
		// strength is decimal text, such as "2048"; text that is not a number throws
		// NumberFormatException.
		generator.initialize(Integer.parseInt(strength), new SecureRandom());
		return generator.generateKeyPair();
	}

	/**
	 * Certificate of kp's public key issued by subject itself, valid from now for validityDays.
	 */
	public static X509Certificate generateSelfSignedCertificate(KeyPair kp, String subject, byte[] serial,
			String signatureAlgorithm, String validityDays, String provider) throws Exception {
		X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
		long now = System.currentTimeMillis();
		// Signum 1 reads the bytes as a positive magnitude, so a serial whose first byte has its
		// high bit set still gives a positive number.
		generator.setSerialNumber(new BigInteger(1, serial));
		generator.setIssuerDN(new X500Principal(subject));
		generator.setSubjectDN(new X500Principal(subject));
		generator.setNotBefore(new Date(now));
		// The 24L keeps the product in long: "365" gives 365 × 86,400,000 = 31,536,000,000 ms,
		// beyond the int range.
		generator.setNotAfter(new Date(now + Long.parseLong(validityDays) * 24L * 3600 * 1000));
		generator.setPublicKey(kp.getPublic());
		generator.setSignatureAlgorithm(signatureAlgorithm);
		return generator.generate(kp.getPrivate(), provider);
	}

	public static PKCS10CertificationRequest generatePKCS10CertificateRequest(KeyPair kp, String subject,
			String signatureAlgorithm, String provider) throws Exception {
		// The request carries no attributes (null) and is signed with the pair's private key over
		// its public key and subject.
		return new PKCS10CertificationRequest(signatureAlgorithm, new X500Principal(subject), kp.getPublic(), null,
				kp.getPrivate(), provider);
	}
}
