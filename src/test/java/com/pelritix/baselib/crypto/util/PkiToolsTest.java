/*
 * Runs the server and client command-line mains with file arguments in a temporary folder, then
 * reads back what they wrote: the self-signed server certificate, its password-encrypted key and
 * its pfx; the client's request, key and password file; and the pfx that CONVERT builds. The order
 * of calls matters, because CONVERT reads the key and password files that REQUEST wrote, plus a
 * certificate file the test saves first.
 */
package com.pelritix.baselib.crypto.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The command-line tools as a user runs them: server SELFSIGN, client REQUEST, then CONVERT of the issued certificate. */
@RunWith(RobolectricTestRunner.class)
public class PkiToolsTest {
	/**
	 * JUnit creates a fresh folder for each test and deletes it afterwards, so files from one run
	 * never feed the next.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Resolves a file name inside the test's temporary folder.
	 */
	private String f(String name) {
		return new File(dir.getRoot(), name).getPath();
	}

	@Test
	public void selfSignRequestAndConvertWriteTheirFiles() throws Exception {
		ECServerUtil.main(new String[]{"PKI", "SELFSIGN", "-subject=CN=TEST SERVER", "-strength=1024", "-password=srv-pwd",
				"-privatekeyFile=" + f("ecserver.key"), "-certificateFile=" + f("ecserver.cer"), "-passwordFile=" + f("ecserver.pwd"),
				"-pfxfile=" + f("ecserver.pfx")});
		// The certificate file holds Base64 text, decoded before parsing.
		X509Certificate server = CryptUtil.generateX509Certificate(Base64.decode(FileUtil.read4file(f("ecserver.cer"))));
		assertEquals("CN=TEST SERVER", server.getSubjectX500Principal().getName());
		// Throws unless the certificate is signed by its own key, that is, truly self-signed.
		server.verify(server.getPublicKey());
		PrivateKey serverKey = CryptUtil.decryptPrivateKey(Base64.decode(FileUtil.read4file(f("ecserver.key"))), "srv-pwd".toCharArray());
		KeyStore pfx = KeyStore.getInstance("PKCS12", "BC");
		// The server's pfx file is loaded as raw bytes, unlike the client's, which is Base64 text.
		pfx.load(new ByteArrayInputStream(FileUtil.read4file(f("ecserver.pfx"))), "srv-pwd".toCharArray());
		assertArrayEquals(serverKey.getEncoded(), pfx.getKey("ecserver", "srv-pwd".toCharArray()).getEncoded());

		ECClientUtil.main(new String[]{"PKI", "REQUEST", "-subject=CN=TEST CLIENT", "-privatekeyFile=" + f("ecclient.key"),
				"-crtquestFile=" + f("ecclient.csq"), "-passwordFile=" + f("ecclient.pwd")});
		PKCS10CertificationRequest request = new PKCS10CertificationRequest(Base64.decode(FileUtil.read4file(f("ecclient.csq"))));
		// Checks the request's signature against the public key it carries.
		assertTrue(request.verify("BC"));
		// by default a 2048-bit RSA key, the request signed with SHA-256
		assertEquals(2048, ((RSAPublicKey) request.getPublicKey("BC")).getModulus().bitLength());
		assertEquals("1.2.840.113549.1.1.11", request.getSignatureAlgorithm().getObjectId().getId());
		// No password argument was given, so the password that REQUEST wrote to its file is read
		// back, bytes to chars in the platform charset.
		char[] pwd = new String(FileUtil.read4file(f("ecclient.pwd"))).toCharArray();
		PrivateKey clientKey = CryptUtil.decryptPrivateKey(Base64.decode(FileUtil.read4file(f("ecclient.key"))), pwd);

		// The CA's answer to the request, saved where CONVERT reads it.
		KeyPair kp = new KeyPair(request.getPublicKey("BC"), clientKey);
		// Signed with the client's own key, serial the single byte 7, under the subject the
		// request named.
		X509Certificate issued = CryptUtil.generateSelfSignedCertificate(kp, "CN=TEST CLIENT", new byte[]{7}, "SHA1WithRSAEncryption", "30", "BC");
		FileUtil.save2file(Base64.encode(issued.getEncoded()), f("ecclient.cer"));
		ECClientUtil.main(new String[]{"PKI", "CONVERT", "-privatekeyFile=" + f("ecclient.key"), "-certificateFile=" + f("ecclient.cer"),
				"-passwordFile=" + f("ecclient.pwd"), "-pfxFile=" + f("ecclient.pfx")});
		// Loading the same KeyStore object again replaces the server store's contents.
		pfx.load(new ByteArrayInputStream(Base64.decode(FileUtil.read4file(f("ecclient.pfx")))), pwd);
		assertArrayEquals(clientKey.getEncoded(), pfx.getKey("ecclient", pwd).getEncoded());
		// Certificate equality compares encoded forms, so the stored certificate must be
		// byte-identical to the issued one.
		assertEquals(issued, pfx.getCertificate("ecclient"));
	}
}
