/*
 * Loads a signing private key and certificate, from Base64 byte arrays or from fixed file names in
 * a directory, and uses them to create and check attached PKCS#7 signatures over order messages.
 * The key and certificate live in instance fields, so a setter or setCertificateDirectory must run
 * before sign. Trust checks go through the TrustManager taken from getInstance in the constructor.
 * addTrustedCertificate and setCertificateDirectory feed trusted certificates into that manager,
 * and verify consults it. sign returns Base64 bytes, and verify, getOrderMessage and
 * getSignerCertificate expect Base64 bytes.
 */
package com.pelritix.baselib.crypto.processor;

import com.pelritix.baselib.crypto.exception.ECCryptoProcessorException;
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

/**
 * EC证书加密处理器
 * 
 * 提供订单签名的创建与验证,以及从签名中获取原文和签名证书等功能
 */
public class ECCryptoProcessor {

	public static final String SERVER_PRIVATE_KEY_STORE_PASSWORD = "<KEY_STORE_PASSWORD>";

	public static final String SERVER_PRIVATE_KEY_STORE_ALIAS = "ecserver";

	/**
	 * Of these server file names, setCertificateDirectory reads only the key, password and
	 * certificate entries, each joined to the directory with File.separator.
	 */
	public static final String SERVER_PRIVATE_KEY_FILE_NAME = "ecserver.key";
	public static final String SERVER_PRIVATE_KEY_PASSWORD_FILE_NAME = "ecserver.pwd";
	public static final String SERVER_CERTIFICATE_REQUEST_FILE_NAME = "ecserver.csq";
	public static final String SERVER_CERTIFICATE_FILE_NAME = "ecserver.cer";
	public static final String SERVER_CERTIFICATE_PFX_FILE_NAME = "ecserver.pfx";

	public static final String CLIENT_PRIVATE_KEY_STORE_PASSWORD = "<KEY_STORE_PASSWORD>";
	public static final String CLIENT_PRIVATE_KEY_STORE_ALIAS = "ecclient";

	public static final String CLIENT_CERTIFICATE_FILE_NAME = "ecclient.cer";
	public static final String CLIENT_PRIVATE_KEY_FILE_NAME = "ecclient.key";
	public static final String CLIENT_PRIVATE_KEY_PASSWORD_FILE_NAME = "ecclient.pwd";
	public static final String CLIENT_CERTIFICATE_REQUEST_FILE_NAME = "ecclient.csq";
	public static final String CLIENT_CERTIFICATE_PFX_FILE_NAME = "ecclient.pfx";

	// 编码方式
	public static final String CLIENT_CERTIFICATE_PFX_ENCODE_BASE64 = "BASE64";
	public static final String CLIENT_CERTIFICATE_PFX_ENCODE_DER = "DER";

	private PrivateKey signerPrivatekey = null;
	private X509Certificate signerCertificate = null;
	private TrustManager manager = null;
	/**
	 * Password for the encrypted key file read in setCertificateDirectory. setPrivatekeyPassword
	 * fills it, and setCertificateDirectory zeroes and nulls it once the key is decrypted.
	 */
	private char[] keyPassword = null;

	public ECCryptoProcessor() {
		this.manager = TrustManager.getInstance();
	}

	/**
	 * The password is used only for this decryption and is not stored in the keyPassword field. A
	 * null password makes toCharArray throw, and the catch wraps that like any other failure.
	 */
	public void setSignerPrivatekey(byte[] base64EncodedPrivatekey,
			String keyPassword) throws ECCryptoProcessorException {
		try {
			this.signerPrivatekey = CryptUtil.decryptPrivateKey(Base64
					.decode(base64EncodedPrivatekey), keyPassword
					.toCharArray());
		} catch (Exception e) {
			throw new ECCryptoProcessorException("设置签名私钥失败", e);
		}
	}

	/**
	 * The decoded bytes are taken as an unencrypted key and built with the algorithm name RSA.
	 */
	public void setSignerPrivatekey(byte[] base64EncodedPrivatekey)
			throws ECCryptoProcessorException {
		try {
			this.signerPrivatekey = CryptUtil.generatePrivateKey(Base64
					.decode(base64EncodedPrivatekey), "RSA");
		} catch (Exception e) {
			throw new ECCryptoProcessorException("设置签名私钥失败", e);
		}
	}

	/**
	 * Nothing is decrypted here. The characters take effect at the next setCertificateDirectory
	 * call, which then skips reading the password file.
	 */
	public void setPrivatekeyPassword(String keyPassword)
			throws ECCryptoProcessorException {
		if (keyPassword == null) {
			throw new ECCryptoProcessorException("设置私钥解密密码失败");
		}
		this.keyPassword = keyPassword.toCharArray();
	}

	public void setSignerCertificate(byte[] base64EncodedCertificate)
			throws ECCryptoProcessorException {
		try {
			this.signerCertificate = CryptUtil
					.generateX509Certificate(Base64
							.decode(base64EncodedCertificate));
		} catch (Exception e) {
			throw new ECCryptoProcessorException("设置签名证书失败", e);
		}
	}

	public void addTrustedCertificate(byte[] base64EncodedCertificate)
			throws ECCryptoProcessorException {
		try {
			this.manager.addTrustedCertificate(base64EncodedCertificate);
		} catch (TrustManagerException tme) {
			throw new ECCryptoProcessorException("添加信任证书失败", tme);
		}
	}

	/**
	 * Only a null or empty directory throws. The key, certificate and trust steps run one after
	 * another, and each one's failure is printed to stderr and swallowed. So a later step still
	 * runs, and a field that fails to load keeps its earlier value.
	 */
	public void setCertificateDirectory(String certificateDirectory)
			throws ECCryptoProcessorException {
		if (certificateDirectory == null || "".equals(certificateDirectory)) {
			throw new ECCryptoProcessorException("无效的证书目录参数");
		}
		try {
			// A password set earlier through setPrivatekeyPassword wins over the password file.
			if (this.keyPassword == null) {
				this.keyPassword = new String(FileUtil
						.read4file(certificateDirectory + File.separator
								+ ECCryptoProcessor.SERVER_PRIVATE_KEY_PASSWORD_FILE_NAME))
						.toCharArray();
			}
			byte[] base64EncodedPrivatekey = FileUtil
					.read4file(certificateDirectory + File.separator
							+ ECCryptoProcessor.SERVER_PRIVATE_KEY_FILE_NAME);
			this.signerPrivatekey = CryptUtil.decryptPrivateKey(Base64
					.decode(base64EncodedPrivatekey), this.keyPassword);
			// 使用后清除口令
			for (int i = 0; i < this.keyPassword.length; i++) {
				this.keyPassword[i] = 0;
			}
			this.keyPassword = null;
		} catch (Exception e) {
			System.err.println("读取签名私钥失败");
			e.printStackTrace();
		}
		try {
			byte[] base64EncodedCertificate = FileUtil
					.read4file(certificateDirectory + File.separator
							+ ECCryptoProcessor.SERVER_CERTIFICATE_FILE_NAME);
			this.signerCertificate = CryptUtil
					.generateX509Certificate(Base64
							.decode(base64EncodedCertificate));
		} catch (Exception e) {
			System.err.println("读取签名证书失败");
			e.printStackTrace();
		}
		try {
			this.manager.addTrustedDirectory(certificateDirectory);
		} catch (Exception e) {
			System.err.println("读取信任证书链失败");
			e.printStackTrace();
		}
	}

	/**
	 * The signer certificate is passed both as the signer and as the only entry in the certificate
	 * chain. The resulting signature bytes are returned Base64-encoded.
	 */
	public byte[] sign(byte[] orderMessage) throws ECCryptoProcessorException {
		try {
			byte[] orderSignature = PKCS7Signature.sign(
					orderMessage,
					this.signerPrivatekey,
					this.signerCertificate,
					new X509Certificate[] { this.signerCertificate },
					true);
			return Base64.encode(orderSignature);
		} catch (PKCS7SignatureException se) {
			throw new ECCryptoProcessorException("订单签名失败", se);
		}
	}

	/**
	 * The signature is checked first, with null as the key, and the message is extracted only
	 * after it passes. The signer certificate is then checked by the trust manager. A valid
	 * signature from an untrusted certificate still throws, so the message is returned only when
	 * both checks pass. The input is Base64-decoded anew for each of the three calls.
	 */
	public byte[] verify(byte[] base64EncodedOrderSignature)
			throws ECCryptoProcessorException {
		byte[] orderMessage = null;
		try {
			PKCS7Signature.verifyAttachedSignature(Base64
					.decode(base64EncodedOrderSignature), null);
			orderMessage = PKCS7Signature.getSourceMessage(Base64
					.decode(base64EncodedOrderSignature));
		} catch (PKCS7SignatureException pe) {
			throw new ECCryptoProcessorException("无效的订单签名", pe);
		}
		try {
			this.manager.verify(PKCS7Signature.getSingerCertificate(Base64
					.decode(base64EncodedOrderSignature)));
		} catch (Exception e) {
			throw new ECCryptoProcessorException("无效的订单签名证书", e);
		}
		return orderMessage;
	}

	/**
	 * Extracts the content without checking the signature or the signer's trust.
	 */
	public byte[] getOrderMessage(byte[] orderSignature)
			throws ECCryptoProcessorException {
		try {
			return PKCS7Signature.getSourceMessage(Base64.decode(orderSignature));
		} catch (PKCS7SignatureException pe) {
			throw new ECCryptoProcessorException("从订单签名中获取订单原文失败", pe);
		}
	}

	/**
	 * Reads the signer certificate without verifying the signature or its trust.
	 */
	public X509Certificate getSignerCertificate(byte[] orderSignature)
			throws ECCryptoProcessorException {
		try {
			return PKCS7Signature.getSingerCertificate(Base64.decode(orderSignature));
		} catch (PKCS7SignatureException pe) {
			throw new ECCryptoProcessorException("从订单签名中获取签名证书失败", pe);
		}
	}
}
