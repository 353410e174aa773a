/*
 * Loads, builds, converts and exports key stores held entirely as byte arrays, and registers the
 * BouncyCastle provider when the class loads. loadFromStore turns bytes plus a store password into
 * a loaded KeyStore. pfx2jks, jks2pfx and both export methods call it. create and the two
 * converters each start an empty store, fill it and serialize it the same way saveToStore does. A
 * null provider argument always falls back to the platform's default lookup for the type. The
 * export methods wrap every failure in StoreUtilException, while the other methods let exceptions
 * propagate.
 */
package com.pelritix.baselib.crypto.util;

import com.pelritix.baselib.crypto.exception.StoreUtilException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Keystore 处理的相关操作类。<br/>
 */
public class StoreUtil {

	static {
        // The check keeps the JVM-wide provider list from gaining a second BouncyCastle entry when
        // the class is reloaded, and ensures that "BC" can be passed as the provider argument.
        if (Security.getProvider("BC") == null) {
        	Security.addProvider(new BouncyCastleProvider());
        }
    }
	
	/**
	 * 读取密匙库。
	 * @param keyStoreData
	 * @param storePassword
	 * @param type
	 * @param provider
	 * @return
	 * @throws Exception
	 */
	public static KeyStore loadFromStore(byte[] keyStoreData, char[] storePassword, String type, String provider) throws Exception {
		KeyStore keyStore = null;
		if (provider == null) {
			keyStore = KeyStore.getInstance(type);
		} else {
			keyStore = KeyStore.getInstance(type, provider);
		}
		
		// The password is used to check the store's integrity, so a wrong password makes load
		// throw instead of returning a partial store.
		keyStore.load(new ByteArrayInputStream(keyStoreData), storePassword);
		
		return keyStore;
	}
	
	/**
	 * 把密匙库对象输出为字节。
	 * @param keyStore
	 * @param storePassword
	 * @return
	 * @throws Exception
	 */
	public static byte[] saveToStore(KeyStore keyStore, char[] storePassword) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The same password protects the serialized output, so it must be supplied again when the
		// bytes are reloaded through loadFromStore.
		keyStore.store(baos, storePassword);
		return baos.toByteArray();
	}
	
	/**
	 * 创建KeyStore。
	 * @param chain
	 * @param privatekey 如果是证书，这个为空。
	 * @param alias
	 * @param privatekeyPassword 私匙保护密码。
	 * @param keystorePassword 密匙库保护密码。
	 * @param type
	 * @param provider
	 * @return
	 * @throws Exception
	 */
	public static byte[] create(Certificate[] chain, PrivateKey privatekey, String alias, 
			char[] privatekeyPassword, char[] keystorePassword, String type, String provider) throws Exception {
		KeyStore newone = null;
		if (provider == null) {
			newone = KeyStore.getInstance(type);
		} else {
			newone = KeyStore.getInstance(type, provider);
		}
		
		// Loading with a null stream initializes an empty store, which setCertificateEntry,
		// setKeyEntry and store all require.
		newone.load(null, null);
		
		// With no private key, only chain[0] is stored as a trusted certificate and the rest of
		// the chain is ignored; an empty chain throws ArrayIndexOutOfBoundsException.
		if (privatekey == null) {
			newone.setCertificateEntry(alias, chain[0]);
		} else {
			// A private key entry needs the full chain, and privatekeyPassword protects only this
			// entry, separately from keystorePassword.
			newone.setKeyEntry(alias, privatekey, privatekeyPassword, chain);
		}
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		newone.store(baos, keystorePassword);
		return baos.toByteArray();
	}
	
	/**
	 * PFX格式的密匙库转JKS格式的密匙库。
	 * @param keyStoreData
	 * @param password
	 * @param provider
	 * @return
	 * @throws Exception
	 */
	public static byte[] pfx2jks(byte [] keyStoreData, char[] password, String provider) throws Exception {
		// One password serves three roles: opening the PKCS12 data, recovering each key, and
		// protecting both the copied keys and the new JKS store.
		KeyStore oldone = loadFromStore(keyStoreData, password, "PKCS12", provider);
		
		KeyStore newone = null;
		if (provider == null) {
			newone = KeyStore.getInstance("JKS");
		} else {
			newone = KeyStore.getInstance("JKS", provider);
		}
		
		newone.load(null, null);
		
		// Entries are copied alias by alias, so each alias in the new store matches the source.
		Enumeration<String> e = oldone.aliases();
		while (e.hasMoreElements()) {
			String alias = e.nextElement();
			if (oldone.isCertificateEntry(alias)) {
				newone.setCertificateEntry(alias, oldone.getCertificate(alias));
			} else if (oldone.isKeyEntry(alias)) {
				newone.setKeyEntry(alias, oldone.getKey(alias, password), password, oldone.getCertificateChain(alias));
			}
		}
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		newone.store(baos, password);
		return baos.toByteArray();
	}
	
	/**
	 * JKS格式的密匙库转PFX格式的密匙库。
	 * @param keyStoreData
	 * @param password
	 * @param provider
	 * @return
	 * @throws Exception
	 */
	public static byte[] jks2pfx(byte [] keyStoreData, char[] password, String provider) throws Exception {
		KeyStore oldone = loadFromStore(keyStoreData, password, "JKS", provider);
		
		KeyStore newone = null;
		if (provider == null) {
			newone = KeyStore.getInstance("PKCS12");
		} else {
			newone = KeyStore.getInstance("PKCS12", provider);
		}
		
		newone.load(null, null);
		
		// 遍历前一个密匙库，把所有的私匙、证书分发至新的密匙对象中。
		Enumeration<String> e = oldone.aliases();
		while (e.hasMoreElements()) {
			String alias = e.nextElement();
			if (oldone.isCertificateEntry(alias)) {
				newone.setCertificateEntry(alias, oldone.getCertificate(alias));
			} else if (oldone.isKeyEntry(alias)) {
				newone.setKeyEntry(alias, oldone.getKey(alias, password), password, oldone.getCertificateChain(alias));
			}
		}
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		newone.store(baos, password);
		return baos.toByteArray();
	}

	/**
	 * 导出密匙库中的私匙。
	 * @param keyStoreData
	 * @param storePassword
	 * @param keyPassword
	 * @param type
	 * @param alias
	 * @param provider
	 * @return
	 * @throws StoreUtilException
	 */
	public static Key exportPrivatekey(byte[] keyStoreData, char[] storePassword, char[] keyPassword, String type, String alias, String provider) throws StoreUtilException {
		try {
			KeyStore keyStore = loadFromStore(keyStoreData, storePassword, type, provider);
			// getKey returns null when the alias is missing or is not a key entry, so callers can
			// receive null without an exception.
			Key privatekey = keyStore.getKey(alias, keyPassword);
			return privatekey;
		} catch (Exception e) {
			throw new StoreUtilException("导出私钥失败", e);
		}
	}
	
	/**
	 * 导出密匙库中的证书。
	 * @param keyStoreData
	 * @param password
	 * @param type
	 * @param alias
	 * @param provider
	 * @return
	 * @throws StoreUtilException
	 */
	public static byte[] exportCertificate(byte[] keyStoreData, char[] password, String type, String alias, String provider) throws StoreUtilException {
		try {
			KeyStore keyStore = loadFromStore(keyStoreData, password, type, provider);
			Certificate certificate = keyStore.getCertificate(alias);
			// The certificate is returned in its DER encoding; a missing alias gives null, whose
			// getEncoded call throws and is wrapped as the export failure.
			return ((X509Certificate) certificate).getEncoded();
		} catch (Exception e) {
			throw new StoreUtilException("导出证书失败", e);
		}
	}
}
