/*
 * Exercises the crypto base library with RSA keys and certificates built once in a static
 * initializer: a self-signed CA and a user certificate that it signs. The tests run 3DES and RSA
 * round trips, PKCS#7 attached and detached signatures, the order processor and digital envelopes,
 * time stamps, trust chain checks, revocation list loading, PKCS12 and JKS conversion, PIN block
 * decryption, and count the stack traces printed by the signing speed demo. Both tests that verify
 * through TrustManager.getInstance() first add the CA to it, so neither relies on the other having
 * run.
 */
package com.pelritix.baselib.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelritix.baselib.crypto.algorithm.DES;
import com.pelritix.baselib.crypto.algorithm.DESEncrypt;
import com.pelritix.baselib.crypto.algorithm.DESede;
import com.pelritix.baselib.crypto.algorithm.RSA;
import com.pelritix.baselib.crypto.algorithm.RSADecrypt;
import com.pelritix.baselib.crypto.algorithm.RSAEncrypt;
import com.pelritix.baselib.crypto.demo.SignSpeedTest;
import com.pelritix.baselib.crypto.exception.TimeStampException;
import com.pelritix.baselib.crypto.exception.TrustManagerException;
import com.pelritix.baselib.crypto.manager.TrustManager;
import com.pelritix.baselib.crypto.processor.CryptoMachineProcessor;
import com.pelritix.baselib.crypto.processor.ECCryptoProcessor;
import com.pelritix.baselib.crypto.protocol.DigitalEnvelope;
import com.pelritix.baselib.crypto.protocol.PKCS7Signature;
import com.pelritix.baselib.crypto.protocol.TimeStamp;
import com.pelritix.baselib.crypto.util.Base64;
import com.pelritix.baselib.crypto.util.BytesUtil;
import com.pelritix.baselib.crypto.util.CryptUtil;
import com.pelritix.baselib.crypto.util.StoreUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The crypto base library: the calls the SP apps make and the PKI protocols. */
@RunWith(RobolectricTestRunner.class)
public class CryptoLibraryTest {
	/**
	 * Shared by every test and generated once when the class loads, as 1024-bit RSA keys from the
	 * BC provider.
	 */
	private static final KeyPair CA_KEYS, USER_KEYS;
	private static final X509Certificate CA, USER;

	static {
		// A static initializer cannot throw checked exceptions, so any failure is wrapped; class
		// loading then fails and every test in the class errors.
		try {
			CA_KEYS = CryptUtil.generateKeyPair("RSA", "1024", "BC");
			USER_KEYS = CryptUtil.generateKeyPair("RSA", "1024", "BC");
			CA = CryptUtil.generateSelfSignedCertificate(CA_KEYS, "CN=TEST CA", "1".getBytes(), "SHA1WithRSAEncryption", "30", "BC");
			USER = issue(USER_KEYS, "CN=USER", CA, CA_KEYS);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Builds a v3 certificate for kp's public key whose issuer name is ca's subject but whose
	 * signature comes from caKeys' private key; the two are independent, so passing a key other
	 * than the CA's yields a certificate that names the CA yet fails its signature check. The
	 * serial is always 2.
	 */
	static X509Certificate issue(KeyPair kp, String subject, X509Certificate ca, KeyPair caKeys) throws Exception {
		X509V3CertificateGenerator g = new X509V3CertificateGenerator();
		g.setSerialNumber(BigInteger.valueOf(2));
		g.setIssuerDN(ca.getSubjectX500Principal());
		g.setSubjectDN(new X500Principal(subject));
		// Valid from one minute before now to one day (86,400,000 ms) after, so a check made right
		// after generation falls inside the window.
		g.setNotBefore(new Date(System.currentTimeMillis() - 60000));
		g.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
		g.setPublicKey(kp.getPublic());
		g.setSignatureAlgorithm("SHA1WithRSAEncryption");
		return g.generate(caKeys.getPrivate(), "BC");
	}

	/** As sp_11003000 CryptoUtil and sp_11004000 CNCBUtil call them: 3DES, RSA with provider BC, RSA on encoded keys. */
	@Test
	public void desedeAndRsaRoundTrips() throws Exception {
		// 48 hex digits give the 24-byte key that 3DES takes.
		byte[] key = BytesUtil.hex2binary("0123456789ABCDEFFEDCBA98765432100123456789ABCDEF");
		byte[] secret = DESede.encrypt("123456".getBytes(), key);
		assertFalse("123456".equals(new String(secret)));
		assertEquals("123456", new String(DESede.decrypt(secret, key)));

		byte[] rsa = new RSAEncrypt().encrypt("PIN 1234".getBytes(), USER_KEYS.getPublic(), "BC");
		assertEquals("PIN 1234", new String(new RSADecrypt().decrypt(rsa, USER_KEYS.getPrivate(), "BC")));
		// These static RSA calls take the encoded key bytes instead of Key objects.
		byte[] raw = RSA.encrypt("PIN 1234".getBytes(), USER_KEYS.getPublic().getEncoded());
		assertEquals("PIN 1234", new String(RSA.decrypt(raw, USER_KEYS.getPrivate().getEncoded())));
	}

	@Test
	public void pkcs7SignatureAndDigitalEnvelope() throws Exception {
		byte[] order = "<order>100</order>".getBytes();
		// With true the order is carried inside the signature, which verifyAttachedSignature
		// checks and getSourceMessage gives back; with false and no chain only the signature is
		// produced.
		byte[] signed = PKCS7Signature.sign(order, USER_KEYS.getPrivate(), USER, new X509Certificate[]{USER}, true);
		PKCS7Signature.verifyAttachedSignature(signed, null);
		assertArrayEquals(order, PKCS7Signature.getSourceMessage(signed));
		byte[] detached = PKCS7Signature.sign(order, USER_KEYS.getPrivate(), USER, null, false);
		assertTrue(PKCS7Signature.verifyDetachedSignature(order, detached, USER.getPublicKey()));
		// A changed order and the CA's public key, which did not sign, both give false rather than
		// an exception.
		assertFalse(PKCS7Signature.verifyDetachedSignature("<order>999</order>".getBytes(), detached, USER.getPublicKey()));
		assertFalse(PKCS7Signature.verifyDetachedSignature(order, detached, CA.getPublicKey()));
		// the order processor: its verify gives back the signed order
		ECCryptoProcessor ec = new ECCryptoProcessor();
		ec.setSignerPrivatekey(Base64.encode(USER_KEYS.getPrivate().getEncoded()));
		ec.setSignerCertificate(Base64.encode(USER.getEncoded()));
		// The signer's certificate is issued by this CA, so the CA goes into the trust manager
		// before the sign and verify round trip.
		TrustManager.getInstance().addTrustedChain(new X509Certificate[]{CA});
		assertArrayEquals(order, ec.verify(ec.sign(order)));

		// The envelope is built with the user's encoded public key and opened only with the
		// matching encoded private key.
		byte[] envelope = DigitalEnvelope.encode(order, USER.getPublicKey().getEncoded());
		assertArrayEquals(order, DigitalEnvelope.decode(envelope, USER_KEYS.getPrivate().getEncoded()));
	}

	@Test
	public void timeStampAndTrustChain() throws Exception {
		byte[] hash = CryptUtil.digest("document".getBytes(), "SHA1");
		assertTrue(TimeStamp.verifyTimeStamp(TimeStamp.makeTimeStamp(hash, USER, USER_KEYS.getPrivate()), hash, USER, USER_KEYS.getPrivate()));
		try {
			// The -1000 argument makes a stamp that, as the fail message states, is already
			// expired.
			TimeStamp.verifyTimeStamp(TimeStamp.makeTimeStamp(hash, USER, USER_KEYS.getPrivate(), -1000), hash, USER, USER_KEYS.getPrivate());
			fail("expired time stamp accepted");
		} catch (TimeStampException expected) {
		}
		try {
			// The stamp is made for one digest and checked against the digest of another document.
			TimeStamp.verifyTimeStamp(TimeStamp.makeTimeStamp(hash, USER, USER_KEYS.getPrivate()), CryptUtil.digest("other".getBytes(), "SHA1"), USER, USER_KEYS.getPrivate());
			fail("time stamp of another document accepted");
		} catch (TimeStampException expected) {
		}

		TrustManager trust = TrustManager.getInstance();
		trust.addTrustedChain(new X509Certificate[]{CA});
		// Verification passes by returning without an exception.
		trust.verify(USER);
		KeyPair other = CryptUtil.generateKeyPair("RSA", "1024", "BC");
		try {
			// Same subject key and the CA's name as issuer, but signed by an unrelated key, so
			// only the signature check can reject it.
			trust.verify(issue(USER_KEYS, "CN=FORGED", CA, other));
			fail("certificate not signed by the trusted CA accepted");
		} catch (TrustManagerException expected) {
		}
	}

	/** A revocation list that is missing or does not parse is reported, not taken as no list. */
	@Test
	public void crlThatDoesNotLoadIsReported() throws Exception {
		File bad = File.createTempFile("crl", ".crl");
		Files.write(bad.toPath(), "not a crl".getBytes());
		// Two bad inputs: an existing file whose bytes are not a revocation list, and a path
		// beside it that does not exist.
		for (String path : new String[]{bad.getPath(), bad.getPath() + ".missing"}) {
			try {
				TrustManager.getInstance().setCrlPath(path);
				fail(path + " taken as a revocation list");
			} catch (TrustManagerException expected) {
			}
		}
	}

	/** pfx to jks and back keeps the key; the PIN block is decrypted with the PIN key sent under the media key. */
	@Test
	public void keyStoreConversionAndPinBlock() throws Exception {
		char[] pwd = "store-pwd".toCharArray();
		// A PKCS12 store from the BC provider holding the user key and certificate under alias
		// "user", with the same password for store and key.
		byte[] pfx = StoreUtil.create(new X509Certificate[]{USER}, USER_KEYS.getPrivate(), "user", pwd, pwd, "PKCS12", "BC");
		// Converts to JKS and back; comparing the encoded key and certificate afterwards shows
		// that the round trip keeps both.
		byte[] back = StoreUtil.jks2pfx(StoreUtil.pfx2jks(pfx, pwd, null), pwd, null);
		assertArrayEquals(USER_KEYS.getPrivate().getEncoded(), StoreUtil.exportPrivatekey(back, pwd, pwd, "PKCS12", "user", null).getEncoded());
		assertArrayEquals(USER.getEncoded(), StoreUtil.exportCertificate(back, pwd, "PKCS12", "user", null));

		String pinKey = "1122334455667788";
		// The PIN key is encrypted under the media key, the form in which
		// CryptoMachineProcessor.decrypt receives it.
		String pinKeyUnderMediaKey = DESEncrypt.doEncrypt(pinKey, "0000000000000000");
		// The clear block starts with the PIN length 06, then the six digits, padded with F to
		// eight bytes; it is encrypted with single DES under the clear PIN key.
		String pinBlock = BytesUtil.binary2hex(DES.encrypt(BytesUtil.hex2binary("06123456ffffffff"), BytesUtil.hex2binary(pinKey)));
		assertEquals("123456", new CryptoMachineProcessor().decrypt(pinBlock, pinKeyUnderMediaKey));
	}

	/** The speed demo times its threads to their end: each has printed its failure on the embedded keys before main returns. */
	@Test
	public void signSpeedDemoWaitsForItsThreads() throws Exception {
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream before = System.err;
		// System.err is swapped for a buffer and restored in finally, so output from later tests
		// is not swallowed even if main throws.
		System.setErr(new PrintStream(err, true));
		try {
			SignSpeedTest.main(new String[0]);
		} finally {
			System.setErr(before);
		}
		// Splitting on the text gives one piece more than its occurrences, so ten traces naming
		// SignThread.run give 11 pieces; the dot in the pattern matches any character.
		assertEquals(10, err.toString().split("SignThread.run").length - 1);
		assertEquals(10, err.toString().split("VerifyThread.run").length - 1);
	}
}
