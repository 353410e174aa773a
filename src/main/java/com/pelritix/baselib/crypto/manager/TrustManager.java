/*
 * Keeps one shared store of trusted X.509 certificates, keyed by subject name, and checks
 * certificate chains against it. Every add method (array, bytes, string or a directory of .crt
 * files) ends in addTrustedChain. That method checks each link's validity period, signature and,
 * once a CRL is loaded, revocation before storing the certificates. verify checks a chain's links
 * the same way, then requires the top certificate's issuer name to be a key in the store and
 * checks the top certificate against the stored one. The optional CRL is read from the path given
 * to setCrlPath and is reloaded from that path once its next-update time passes.
 */
package com.pelritix.baselib.crypto.manager;

import com.pelritix.baselib.crypto.exception.TrustManagerException;
import com.pelritix.baselib.crypto.util.Base64;
import com.pelritix.baselib.crypto.util.CryptUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;

/**
 * 证书链验证器
 * 
 */
public class TrustManager {
	/**
	 * Single shared instance, created on first call to getInstance.
	 */
	private static TrustManager trustMan = null;

	/**
	 * Maps the subject X500 name string to its certificate; a later certificate with the same name
	 * replaces the earlier one.
	 */
	private HashMap hmTrustStore = null;
	/**
	 * Stays null until setCrlPath loads a list; while null, no revocation check is done.
	 */
	private X509CRL crl = null;
	private String crlPath = null;

	/**
	 * 证书链验证器构造方法
	 */
	private TrustManager() {
		if (hmTrustStore == null)
			hmTrustStore = new HashMap();
	}

	/**
	 * 获取证书链验证器实例
	 *
	 * @return
	 */
	public static synchronized TrustManager getInstance() {
		// Runs under the method's class lock, so concurrent first calls still create only one
		// instance.
		if (trustMan == null)
			trustMan = new TrustManager();
		return trustMan;
	}

	/**
	 * 添加信任链，以X509Certificate数组形式提供，必须按照X509Certificate[0]为用户证书；最顶层证书为自签名信任证书
	 *
	 * @param trustedChain
	 * @throws TrustManagerException
	 * @throws CertificateExpiredException
	 * @throws CertificateNotYetValidException
	 */
	public void addTrustedChain(X509Certificate[] trustedChain) throws TrustManagerException, CertificateExpiredException,
			CertificateNotYetValidException {
		// A null chain is ignored, but an empty array reaches index -1 below and throws
		// ArrayIndexOutOfBoundsException.
		if (trustedChain == null)
			return;

		// 本级和上级证书依次验证
		for (int i = 0; i < trustedChain.length - 1; i++) {
			// For [user, intermediate, root] this checks the pairs (0,1) and (1,2); the top
			// certificate's own signature is not checked.
			checkValidity(trustedChain[i], trustedChain[i + 1]);
		}

		// 顶层证书
		String subjectDN = trustedChain[trustedChain.length - 1].getSubjectDN().getName();

		try {
			// The top certificate only gets a date check, and its failures become
			// TrustManagerException rather than the date exceptions that checkValidity throws.
			trustedChain[trustedChain.length - 1].checkValidity(new Date());
		} catch (CertificateExpiredException e) {// 证书过期
			throw new TrustManagerException("证书【" + subjectDN + "】已经过期!");
		} catch (CertificateNotYetValidException e) {// 证书尚未生效
			throw new TrustManagerException("证书【" + subjectDN + "】尚未生效!");
		} catch (Exception e) {
			throw new TrustManagerException("证书【" + subjectDN + "】不可使用!");
		}

		// 添加到信任库中
		for (int i = 0; i < trustedChain.length; i++) {
			// Every certificate in the chain becomes trusted, not just the top. The key is the
			// subject X500 name, which verify looks up by issuer X500 name.
			hmTrustStore.put(trustedChain[i].getSubjectX500Principal().getName(), trustedChain[i]);
		}

	}

	/**
	 * 添加到信任证书链
	 *
	 * @param trustPath
	 * @throws TrustManagerException
	 * @throws CertificateExpiredException
	 * @throws CertificateNotYetValidException
	 */
	public void addTrustPath(X509Certificate[] trustPath) throws TrustManagerException, CertificateExpiredException,
			CertificateNotYetValidException {
		addTrustedChain(trustPath);
	}

	/**
	 * 添加信任证书目录，读取目录下的.crt证书文件。
	 *
	 * @param trustedDirectory
	 * @throws TrustManagerException
	 */
	public void addTrustedDirectory(String trustedDirectory) throws TrustManagerException {
		ByteArrayOutputStream baos = null;
		BufferedReader br = null;

		if (trustedDirectory == null) {
			throw new TrustManagerException("设置信任证书链目录失败，无效的参数。");
		}

		try {
			File file = new File(trustedDirectory);
			File fileSubject[] = file.listFiles(new CertFilenameFilter());

			// Each file is added as its own one-certificate chain; reusing this array is fine
			// because addTrustedChain only reads it.
			X509Certificate[] certList = new X509Certificate[1];

			for (int i = 0; i < fileSubject.length; i++) {
				// Closes the previous file's reader before the next file is opened.
				if (br != null)
					br.close();
				br = new BufferedReader(new FileReader(fileSubject[i]));
				baos = new ByteArrayOutputStream();

				// An empty file makes strLine null, and the NullPointerException is wrapped below;
				// a file without a BEGIN line is read from its first line.
				String strLine = br.readLine();
				// 跳过信任证书文本抬头
				if (strLine.startsWith("-----BEGIN"))
					strLine = br.readLine();

				// 读到信任证书文本结尾结束
				do {
					// Base64 lines are joined without line breaks until the END line or end of
					// file, then decoded as one block.
					baos.write(strLine.getBytes());
					strLine = br.readLine();
				} while (strLine != null && !strLine.startsWith("-----END"));

				certList[0] = CryptUtil.generateX509Certificate(Base64.decode(baos.toByteArray()));

				addTrustedChain(certList);
			}

		} catch (Exception e) {
			// The first bad file stops the loop, but certificates from earlier files stay in the
			// store.
			throw new TrustManagerException("设置信任证书链目录失败", e);
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {

				}
			}

			if (br != null) {
				try {
					br.close();
				} catch (IOException e1) {

				}
			}
		}
	}

	/**
	 * 添加信任证书目录。
	 *
	 * @param trustDirectory
	 */
	public boolean addTrustAuthority(String trustDirectory) {
		boolean result = false;
		try {
			// Any TrustManagerException becomes false; other exceptions, such as a
			// NullPointerException, still propagate.
			addTrustedDirectory(trustDirectory);
			result = true;
		} catch (TrustManagerException e) {
			result = false;
		}
		return result;
	}

	/**
	 * 添加信任证书
	 *
	 * @param base64EncodedCertificate
	 * @throws TrustManagerException
	 */
	public void addTrustedCertificate(byte[] base64EncodedCertificate) throws TrustManagerException {
		if (base64EncodedCertificate == null) {
			throw new TrustManagerException("添加信任证书失败，无效的参数。");
		}
		try {
			// PEM文件编码
			X509Certificate[] chain = new X509Certificate[1];
			// The bytes go straight to Base64.decode, so no PEM header is stripped here.
			chain[0] = CryptUtil.generateX509Certificate(Base64.decode(base64EncodedCertificate));
			addTrustedChain(chain);
		} catch (Exception ex) {
			throw new TrustManagerException("添加信任证书失败", ex);
		}
	}

	/**
	 * 添加信任证书
	 *
	 * @param trustContent
	 */
	public boolean addTrust(String trustContent) {
		boolean result = false;
		try {
			// getBytes uses the platform default charset; a null string throws
			// NullPointerException, which is not caught.
			this.addTrustedCertificate(trustContent.getBytes());
			result = true;
		} catch (TrustManagerException e) {
			result = false;
		}
		return result;
	}

	/**
	 * 配置及时吊销列表文件路径
	 * 
	 * @param crlPath
	 * @throws TrustManagerException
	 */
	public void setCrlPath(String crlPath) throws TrustManagerException {
		// The path is stored before loading so that later reloads in checkValidity read the same
		// file; if loading fails, the new path stays set and the previous CRL remains.
		this.crlPath = crlPath;
		loadCrl();
	}

	/**
	 * 证书链验证
	 *
	 * @param chain
	 *            待验证证书信任链，chain[0]为用户证书，chain[末尾]为最上级证书
	 * @throws TrustManagerException
	 * @throws CertificateExpiredException
	 * @throws CertificateNotYetValidException
	 */
	public void verify(X509Certificate[] chain) throws TrustManagerException, CertificateExpiredException,
			CertificateNotYetValidException {
		if (chain == null || chain.length == 0)
			throw new TrustManagerException("证书链参数不能为空!");

		// 本级和上级证书依次验证
		for (int i = 0; i < chain.length - 1; i++) {
			checkValidity(chain[i], chain[i + 1]);
		}

		// 顶层证书
		String issuerPrincipal = chain[chain.length - 1].getIssuerX500Principal().getName();
		// 在信任库中查询是否存在
		X509Certificate cert = (X509Certificate) hmTrustStore.get(issuerPrincipal);
		if (cert == null)
			throw new TrustManagerException("证书【" + issuerPrincipal + "】不可信任!");

		checkValidity(chain[chain.length - 1], cert);
	}

	/**
	 * 证书验证
	 *
	 * @param certificate
	 * @throws TrustManagerException
	 * @throws CertificateExpiredException
	 * @throws CertificateNotYetValidException
	 */
	public void verify(X509Certificate certificate) throws TrustManagerException, CertificateExpiredException,
			CertificateNotYetValidException {
		X509Certificate[] chain = new X509Certificate[1];

		chain[0] = certificate;
		verify(chain);
	}

	/**
	 * 证书验证校验
	 *
	 * @param userCert
	 * @param issuerCert
	 * @throws TrustManagerException
	 * @throws CertificateExpiredException
	 * @throws CertificateNotYetValidException
	 */
	private void checkValidity(X509Certificate userCert, X509Certificate issuerCert) throws TrustManagerException,
			CertificateExpiredException, CertificateNotYetValidException {
		// One timestamp serves both the validity check and the CRL freshness check.
		Date datenow = new Date();
		String userSubjectDN = userCert.getSubjectDN().getName();

		try {
			userCert.checkValidity(datenow);

		} catch (CertificateExpiredException ex) {// 证书过期
			// The cause is dropped and only the subject name is added to the message.
			throw new CertificateExpiredException("证书【" + userSubjectDN + "】已经过期!");

		} catch (CertificateNotYetValidException ex) {// 证书尚未生效
			throw new CertificateNotYetValidException("证书【" + userSubjectDN + "】尚未生效!");
		} catch (Exception ex) {
			throw new TrustManagerException("证书【" + userSubjectDN + "】不可使用!");
		}

		try {
			// Any failure, including a bad signature or an unsupported algorithm, is reported as
			// not trusted.
			userCert.verify(issuerCert.getPublicKey());
		} catch (Exception ex) {
			throw new TrustManagerException("证书【" + userSubjectDN + "】不可信任!");
		}

		if (crl != null) {
			// A CRL without a next-update time is never reloaded; a failed reload propagates as
			// TrustManagerException.
			if (crl.getNextUpdate() != null && crl.getNextUpdate().before(datenow)) {
				// 吊销列表已经过期
				loadCrl();
			}

			// Every certificate is checked against this one loaded CRL.
			if (crl.isRevoked(userCert))
				throw new TrustManagerException("证书【" + userSubjectDN + "】已被吊销!");
		}

	}

	/**
	 * 文件过滤器
	 *
	 */
	private class CertFilenameFilter implements FilenameFilter {
		/**
		 * 文件名过滤器
		 *
		 * @param dir
		 * @param name
		 */
		public boolean accept(File dir, String name) {
			// The match is case-sensitive, so names ending in ".CRT" are skipped.
			if (name.endsWith(".crt")) {
				return true;
			}
			return false;
		}
	}

	private void loadCrl() throws TrustManagerException {
		FileInputStream fis = null;
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			fis = new FileInputStream(crlPath);
			if (fis != null)
				crl = (X509CRL) cf.generateCRL(fis);
		} catch (Exception e) {
			throw new TrustManagerException("加载吊销列表失败", e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {

				}
			}
		}
	}

}
