/*
 * Wraps vouchers for transport. encode signs the voucher with the sender's key into an attached
 * PKCS#7 signature, seals that in a digital envelope under the receiver certificate's public key,
 * and Base64-encodes the result. decode reverses the steps and checks the signature against the
 * sender certificate. Both methods take keys and certificates as Base64 bytes and keep no state
 * between calls. The static block registers the BouncyCastle provider when the class loads, but
 * only if no provider with this name is already installed.
 */
package com.pelritix.baselib.crypto.processor;

import com.pelritix.baselib.crypto.exception.VoucherCryptoProcessorException;
import com.pelritix.baselib.crypto.protocol.DigitalEnvelope;
import com.pelritix.baselib.crypto.protocol.PKCS7Signature;
import com.pelritix.baselib.crypto.util.Base64;
import com.pelritix.baselib.crypto.util.CryptUtil;

import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.X509Certificate;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 密文处理器
 * 
 * 提供单据的密文处理功能,包括数字信封的封装和解密
 * 以及报文签名的生成和验证
 * 
 * 此类已集成了BC(BouncyCastle)加密引擎
 * 
 * @see PKCS7Signature
 */
public class VoucherCryptoProcessor {
	/**
	 * The static block reads this name once, when the class loads.
	 */
	public static String SECURITY_PROVIDER="BC";
	
	static {
		if(Security.getProvider(SECURITY_PROVIDER) == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
	}

	/**
	 * 使用发送者的私钥、证书和接收者的证书创建单据,<b>要求输入的密钥和证书被DER和Base64编码处理过</b>.这个
	 * 单据既包括签名的发送者身份,也包括使用接收者公钥加密的信息内容
	 * 
	 * @param voucher
	 *            要发送的凭据,以字节数组的格式输入
	 * @param base64EncodedSenderPrivatekey
	 *            发送者的私钥,经过Base64编码,<b>提供密码时需为加密形式</b>
	 * @param password
	 *            发送者私钥的密码,如果这个参数不为<code>null</code>,则用它解密私钥,使用后被清除;
	 *            这个参数是<code>char[]</code>形式,而不是<code>String</code>形式,<b>不适合被明文写死在代码
	 *            中,建议这个参数使用交互形式以避免被抓取</b>
	 * @param base64EncodedSenderCertificate
	 *            发送者的证书,使用<b>DER编码并且经过了Base64编码</b>
	 * @param base64EncodedReceiverCertificate
	 *            接收者的证书,使用<b>DER编码并且经过了Base64编码</b>
	 * @return 一个被数字信封封装过的单据,经过<b>Base64编码</b>
	 * @throws VoucherCryptoProcessorException
	 *             封装计算的过程中,如果发生任何错误,这个异常将被抛出,实际的异常作为其原因
	 * @see Base64#encode(byte[])
	 */
	public byte[] encode(byte[] voucher, byte[] base64EncodedSenderPrivatekey,
			char[] password, byte[] base64EncodedSenderCertificate,
			byte[] base64EncodedReceiverCertificate)
			throws VoucherCryptoProcessorException {
		byte[] encodedData = null;
		try {
			PrivateKey senderPrivatekey = null;
			// With a password, the key bytes are decrypted and the caller's array is then zeroed
			// in place, so the same array cannot serve a second call. Without one, the bytes are
			// taken as an unencrypted key and built with the algorithm name RSA.
			if (password != null) {
				senderPrivatekey = CryptUtil.decryptPrivateKey(Base64
						.decode(base64EncodedSenderPrivatekey), password);
				for (int i = 0; i < password.length; i++) {
					password[i] = 0;
				}
			} else {
				senderPrivatekey = CryptUtil.generatePrivateKey(Base64
						.decode(base64EncodedSenderPrivatekey), "RSA");
			}
			X509Certificate ssoCertificate = CryptUtil
					.generateX509Certificate(Base64
							.decode(base64EncodedSenderCertificate));
			X509Certificate targetCertificate = CryptUtil
					.generateX509Certificate(Base64
							.decode(base64EncodedReceiverCertificate));
			// The voucher is signed first and enveloped second, so the sender's signature is only
			// visible after the envelope is opened.
			byte[] signedData = PKCS7Signature.sign(voucher, senderPrivatekey,
					ssoCertificate, new X509Certificate[] { ssoCertificate },
					true);
			// The envelope receives the receiver public key's encoded bytes, not the key object.
			encodedData = Base64.encode(DigitalEnvelope.encode(signedData,
					targetCertificate.getPublicKey().getEncoded()));
		} catch (Exception e) {
			throw new VoucherCryptoProcessorException("fail to create voucher",
					e);
		}
		// Reached only if DigitalEnvelope.encode or Base64.encode returned null without throwing.
		if (encodedData == null) {
			throw new VoucherCryptoProcessorException(
					"unknown error inside encode function");
		}
		return encodedData;
	}

	/**
	 * 使用接收者的密钥和发送者的证书解码单据,<b>要求输入的各项参数被Base64编码处理过</b>
	 * 
	 * @param voucher
	 *            经过Base64编码处理过的,使用数字信封对单据进行封包处理过的数据
	 * @param base64EncodedReceiverPrivatekey
	 *            接收者私钥,经过Base64编码,<b>提供密码时需为加密形式</b>
	 * @param password
	 *            接收者私钥的密码,如果这个参数不为<code>null</code>,则用它解密私钥,使用后被清除;
	 *            这个参数是<code>char[]</code>形式,而不是<code>String</code>形式,<b>不适合被明文写死在代码
	 *            中,建议这个参数使用交互形式以避免被抓取</b>
	 * @param base64EncodedSenderCertificate
	 *            发送者的证书,使用<b>DER编码并且经过了Base64编码</b>
	 * @return 临柜单据
	 * @throws VoucherCryptoProcessorException
	 *             解码和验证计算过程中发生任何地方错误的时候将抛出这个异常
	 */
	public byte[] decode(byte[] voucher,
			byte[] base64EncodedReceiverPrivatekey, char[] password,
			byte[] base64EncodedSenderCertificate)
			throws VoucherCryptoProcessorException {
		byte[] decodedData = null;
		try {
			PrivateKey receiverPrivatekey = null;
			if (password != null) {
				receiverPrivatekey = CryptUtil
						.decryptPrivateKey(Base64
								.decode(base64EncodedReceiverPrivatekey),
								password);
				for (int i = 0; i < password.length; i++) {
					password[i] = 0;
				}
			} else {
				receiverPrivatekey = CryptUtil.generatePrivateKey(Base64
						.decode(base64EncodedReceiverPrivatekey), "RSA");
			}
			X509Certificate senderCertificate = CryptUtil
					.generateX509Certificate(Base64
							.decode(base64EncodedSenderCertificate));
			// The steps mirror encode in reverse: Base64-decode, open the envelope with the
			// receiver's encoded key bytes, verify with the sender certificate's public key, then
			// extract the content. If verification fails, the method throws before any content is
			// returned.
			byte[] signedData = DigitalEnvelope.decode(Base64.decode(voucher),
					receiverPrivatekey.getEncoded());
			PKCS7Signature.verifyAttachedSignature(signedData, senderCertificate
					.getPublicKey());
			decodedData = PKCS7Signature.getSourceMessage(signedData);
		} catch (Exception e) {
			throw new VoucherCryptoProcessorException("fail to verify voucher",
					e);
		}
		// Reached only if getSourceMessage returned null without throwing.
		if (decodedData == null) {
			throw new VoucherCryptoProcessorException(
					"unknown error inside decode function");
		}
		return decodedData;
	}
}
