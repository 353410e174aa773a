/*
 * Runs an RSA round trip on fixed key material: a Base64 certificate and a Base64 private key are
 * decoded and parsed through CryptUtil. The certificate's public key encrypts a short message, and
 * the private key then decrypts it. The private key also signs a second message, which RSA.verify
 * then checks with the certificate's public key. Both keys reach RSA as encoded byte arrays, and
 * sizes and contents are printed after each step.
 */
package com.pelritix.baselib.crypto.demo;

import com.pelritix.baselib.crypto.algorithm.RSA;
import com.pelritix.baselib.crypto.util.Base64;
import com.pelritix.baselib.crypto.util.BytesUtil;
import com.pelritix.baselib.crypto.util.CryptUtil;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * 
 * RSA加解密和签名验证测试
 */
public class RSATest {
	public static void main(String[] args) throws Exception{
		String serverCrtString = "MIIC8TCCAdkCCQCb/LIBYAneCTANBgkqhkiG9w0BAQUFADBhMQswCQYDVQQGEwJDTjEQMA4GA1UECBMHQmVpamluZzEQMA4GA1UEBxMHQmVpamluZzESMBAGA1UEChMJQ0lUSUNCQU5LMQ0wCwYDVQQLEwRUZWNoMQswCQYDVQQDEwJDQTAeFw0xMDExMDUwOTQyNDBaFw0xMTExMDUwOTQyNDBaMIGXMQswCQYDVQQGEwJDTjEQMA4GA1UECBMHQmVpamluZzEQMA4GA1UEBxMHQmVpamluZzESMBAGA1UEChMJQ0lUSUNCQU5LMQ0wCwYDVQQLEwRUZWNoMSEwHwYDVQQDExhkb3dubG9hZC5iYW5rLmVjaXRpYy5jb20xHjAcBgkqhkiG9w0BCQEWD2xlaHdvb0B1c3RjLmVkdTCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAxwlseH8O/DHN72rgsLfJ2EWRY4H2GtoDbT2OXX0S4W6+53++3xPsV8hr6ox1QFbD/cvzDocFWrNxWrvFThOhI7Zyk3koAmh4DV7t6IOFH+rmiO1WQaedaS/AcY5dt6eK8fenrAxll3TnN3HlykzdZcbUGoECYUvaPRlcQPMVsbUCAwEAATANBgkqhkiG9w0BAQUFAAOCAQEAmvVBsJsKdWN/XTRKAC+bSfYRuuB6F8K8fgR4s3D7FQL9aPhbtAK99DuXfDW0wxjAul0eXrOP/3zE2pC+qLUCL+YLurvbNKeIwXDxCd1Uaw067beJfVVnEhgjYWp6ssOIEuHaBW8e6M3vUYieNtYESi+K/E2yhKk6u+SbLDD5wLPKD2OB20ZS8FyDepp6jLhdjI02Rc3tkdhKy2UpVtQn1Sj3SJfKb4cCRyC8+ExcPnUJV94W7CMz0dS19j5GAlTfKggfuEq7wEvw+gHl2qLJo4NaJ7bOzmHa8dVEUSvDBtWfEeBXF5ppzxIoYUS8diiQPcS5Sp4VUW7dvcHyfL/m9Q==";
		String serverKeyString = "MIICXQIBAAKBgQDHCWx4fw78Mc3vauCwt8nYRZFjuzIq4jWaKZ3siBGwyv9ly39cG+xAfQkeaBOJQkK0p/TZyoZoh3Urw5HDX0UkyrVHnGaYrShIVz6by2Gr1iiV1OPZg98nA4Hlfg23r5ju58exKFRIlMy5ivFVGJ8mfoQonGZrA4a1UOiR9tLwfJCQRKXRNmGYNCeKgt+pk3Olb9k/M3A+h5sCny6Y4CT0ztWSjo5yh0dNHna+f6cN1sxkmIfCivNT75RFu0D24FJUw3CuAxqdihluh02PXW2lfMuJQ4quaruyrMgrrpmR7EaLitagu3X/yrQDJeno3MP+33H2YQ07BOmPqDRDRV85VT52D9iFKsyXTpWP4qvSSTtSlV0cTmkusfGUrVmO2jhDjbkzYh+bVv9td2IMe2j/w93RawPBBk38FZh7F0Hjst3DsduMqLB+Kd9wuCBOSByLoIVrLP8a+betrt8rPX0VBmg87Wr4BhmWy9Va+Njed7j1Y/3HCvVBjRugz5bt/SPsHqs+dJUu9aChMSlKFC1JIKmy6ZNPKRmw2foBO/tdYsZ4wq2NMpCfG/LHlNl+Jfkw0d4o4psxzTcBpVDt/CyLEW0C+RPYcrFuql05ti1J1vrLOBDbLSC45u6QqHcPmvOhjPnFqp9Z1KZ+sAOYWGaZn0U3QIw/Zss9G6P47oXhmtt31DWxo+2tVG72n42s3eTziDX7BaDotGvFvIiJMtj0FzcWOoGIY9W41hKw7gGA9dMK9XJ87xeHiZ/5X/oSoZ6jtHOwjFQFBkODrzVnXQyJA720Wc6n";
		
		// The Base64 text becomes bytes with the platform default charset before decoding; only
		// the certificate's public key is used afterwards.
		X509Certificate xcrt = CryptUtil.generateX509Certificate(Base64.decode(serverCrtString.getBytes()));
		// The decoded bytes are parsed as a private key under the algorithm name "RSA", and its
		// encoded form is what RSA.decrypt and RSA.sign receive.
		PrivateKey prk = CryptUtil.generatePrivateKey(Base64.decode(serverKeyString.getBytes()),"RSA");
		
		byte[] message = "12345678#$90".getBytes();
		System.out.println("message size(byte):"+message.length);
		// Encryption takes the public key's encoded bytes, not the PublicKey object, matching how
		// the private key is handed to decrypt.
		byte[] encryptedData = RSA.encrypt(message,xcrt.getPublicKey().getEncoded());
		System.out.println("encryptedData size(byte):"+encryptedData.length);
		System.out.println("encryptedData:"+BytesUtil.binary2hex(encryptedData));
		// This is the length of the hex string, two characters per byte, so 128 encrypted bytes
		// would print 256.
		System.out.println("encryptedData size(byte):"+BytesUtil.binary2hex(encryptedData).length());
		System.out.println("size:"+encryptedData.length);
		byte[] decryptedData = RSA.decrypt(encryptedData,prk.getEncoded());
		System.out.println("decryptedData size(byte):"+decryptedData.length);
		// getBytes() and new String() both use the platform default charset, so the printed text
		// matches the input only when both run under the same charset.
		System.out.println("decryptedData:"+new String(decryptedData));
		
		String messageForSign="我爱你！";
		// Signing runs the reverse of the encryption step: the private key signs here and the
		// certificate's public key is used to verify.
		byte[] signedData = RSA.sign(messageForSign.getBytes(),prk.getEncoded());
		System.out.println("signedData size(byte):"+signedData.length);
		// RSA.verify returns a byte array rather than a boolean, and it is printed as text with
		// the default charset.
		byte[] verifiedData = RSA.verify(signedData,xcrt.getPublicKey().getEncoded());
		System.out.println("verifiedData:"+new String(verifiedData));
	}

}
