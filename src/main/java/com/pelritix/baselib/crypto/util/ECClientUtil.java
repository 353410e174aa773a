/*
 * Command-line tool that prepares client key material in two steps: PKI REQUEST generates a key
 * pair, a PKCS#10 certificate request and a random password that encrypts the private key, and PKI
 * CONVERT combines that encrypted key and password with a Base64 certificate file into a PKCS#12
 * store. main dispatches on the first two arguments and passes the rest as -name=value strings to
 * request or convert, which overlay them on fixed defaults. Both operations rename any existing
 * output file to a timestamped name before writing it.
 */
package com.pelritix.baselib.crypto.util;

import java.io.File;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.Vector;

import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class ECClientUtil {
    static {
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }
    public static void main(String[] args) throws Exception {
        // One map serves both command levels and is looked up with lowercased words, so "Pki
        // Request" yields 1 then 11, while a subcommand word given first gets 11 and ends in
        // usage().
        HashMap hmSwitch = new HashMap();
        hmSwitch.put("pki", Integer.valueOf(String.valueOf(1)));
        hmSwitch.put("request", Integer.valueOf(String.valueOf(11)));
        hmSwitch.put("convert", Integer.valueOf(String.valueOf(12)));
        if (args.length > 0) {
            // unknown commands map to 0 and fall through to usage()
            switch (((Integer)hmSwitch.getOrDefault(args[0].toLowerCase(), 0)).intValue()) {
                case 1:
                    if (args.length > 1) {
                        switch (((Integer)hmSwitch.getOrDefault(args[1].toLowerCase(), 0)).intValue()) {
                            case 11:
                                // Arguments from index 2 on pass through unparsed: PKI REQUEST
                                // -strength=4096 hands request a vector holding "-strength=4096".
                                Vector requestParameters = new Vector();
                                for (int i = 2; i < args.length; i++) {
                                    requestParameters.add(args[i]);
                                }
                                request(requestParameters);
                                break;
                            case 12:
                                Vector convertParameters = new Vector();
                                for (int i = 2; i < args.length; i++) {
                                    convertParameters.add(args[i]);
                                }
                                convert(convertParameters);
                                break;
                            default:
                                usage();
                                break;
                        }
                    } else {
                        usage();
                    }
                    break;
                default:
                    usage();
                    break;
            }
        } else {
            usage();
        }
    }
    /**
     * Exits the JVM with status 0 after printing, so it never returns; the parameter loops rely on
     * this to stop at a malformed argument.
     */
    public static void usage() {
        System.out.println("Usage: （证书工具）");
        System.out.println("    com.cncb.crypto.utils.ECUserUtil PKI REQUEST [-ATTRIBUTE=VALUE, [-ATTRIBUTE=VALUE]], 其中ATTRIBUTE定义如下：");
        System.out.println("\t01、keyAlgorithm: 密钥算法。默认值为\"RSA\"。");
        System.out.println("\t02、strength: 密钥强度。默认值为2048位。");
        System.out.println("\t03、signatureAlgorithm: 签名算法。默认值为\"SHA256WithRSAEncryption\"。");
        System.out.println("\t04、privatekeyFile: 私钥文件。默认值为\"ecserver.key\"。");
        System.out.println("\t05、crtrequestFile: 证书请求文件。默认值为\"ecserver.csq\"。");
        System.out.println("\t06、passwordFile: 私钥加密密码文件。默认值为\"ecserver.pwd\"。");
        System.out.println("\n");
        System.out.println("	Example: EXAMPLE PKI REQUEST -strength=2048");
        System.out.println("    com.cncb.crypto.utils.ECUserUtil PKI CONVERT [-ATTRIBUTE=VALUE, [-ATTRIBUTE=VALUE]], 其中ATTRIBUTE定义如下：");
        System.out.println("\t01、privatekeyFile: 私钥文件。默认值为\"ecserver.key\"。");
        System.out.println("\t02、certificateFile: 证书文件。默认值为\"ecserver.cer\"。");
        System.out.println("\t03、passwordFile: 私钥加密密码文件。默认值为\"ecserver.pwd\"。");
        System.out.println("\t04、pfxFile: PFX证书文件。默认值为\"ecserver.pfx\"。");
        System.out.println("\t05、encodeType: PFX证书文件编码格式，包括BASE64和DER两种格式。默认值为BASE64编码。");
        System.out.println("\n");
        System.out.println("	Example: EXAMPLE PKI CONVERT");

        System.exit(0);
    }
    public static void request(Vector parameters) {
        String subject = "CN=ECSERVER";
        String keyAlgorithm = "RSA";
        String strength = "2048";
        String signatureAlgorithm = "SHA256WithRSAEncryption";
        String privatekeyFile = "ecclient.key";
        String crtquestFile = "ecclient.csq";
        String passwordFile = "ecclient.pwd";
        HashMap hmParameters = new HashMap();
        for (int i = 0; i < parameters.size(); i++) {
            String parameter = (String) parameters.get(i);
            // Needs a leading '-' and an '=' at index 2 or later, leaving at least one attribute
            // character: "-=x" goes to usage(). An empty argument throws
            // StringIndexOutOfBoundsException from charAt(0) instead.
            if ((parameter.charAt(0) != '-') || (parameter.indexOf("=") <= 1)) {
                usage();
            }
            // Only the first '=' splits, so "-subject=CN=a,O=b" gives value "CN=a,O=b"; matching
            // ignores case, unlisted attributes change nothing and a repeated attribute keeps its
            // last value.
            String attribute = parameter.substring(1, parameter.indexOf("=")).toLowerCase();
            String value = parameter.substring(parameter.indexOf("=") + 1);
            hmParameters.put(attribute, value);
            if ("subject".equalsIgnoreCase(attribute)){
                subject = value;
            } else if ("keyAlgorithm".equalsIgnoreCase(attribute)){
                keyAlgorithm = value;
            } else if ("strength".equalsIgnoreCase(attribute)){
                strength = value;
            } else if ("signatureAlgorithm".equalsIgnoreCase(attribute)){
                signatureAlgorithm = value;
            } else if ("privatekeyFile".equalsIgnoreCase(attribute)){
                privatekeyFile = value;
            } else if ("crtquestFile".equalsIgnoreCase(attribute)){
                crtquestFile = value;
            } else if ("passwordFile".equalsIgnoreCase(attribute)){
                passwordFile = value;
            } else if ("pfxAlias".equalsIgnoreCase(attribute)){
            }
        }
        System.out.print("Operating ...");
        try {
            // This one key pair backs both the certificate request and the saved private key, so
            // the request's public key matches the stored key.
            KeyPair kp = CryptUtil.generateKeyPair(keyAlgorithm,strength,"BC");
            CryptUtil.generateSelfSignedCertificate(kp,
                    subject,"0".getBytes(),signatureAlgorithm,"365","BC");
            PKCS10CertificationRequest request = CryptUtil.generatePKCS10CertificateRequest(
                    kp,subject,signatureAlgorithm, "BC");
            // Draws 7 characters uniformly from the 62 digits and ASCII letters with SecureRandom;
            // this password encrypts the private key and goes to passwordFile.
            Random r = new SecureRandom();
            String chars =  "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
            String pwd = "";
            for(int j = 0; j < 7; ++j){
                pwd = pwd + chars.charAt(r.nextInt(chars.length()));
            }
            byte[] encryptedPrivatekey = CryptUtil.encryptPrivateKey(kp.getPrivate(), pwd.toCharArray());
            // One timestamp suffix is shared by all backups of this run; files are written in the
            // order password, request, key, so a failure part way leaves the earlier new files in
            // place and older copies under their suffixed names.
            String datetime =  new SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date());
            File oldFile = new File(passwordFile);
            File newFile = new File(passwordFile + "." + datetime);
            if(oldFile.exists()){
                oldFile.renameTo(newFile);
            }
            // Written in the platform default charset, matching the new String that convert uses
            // to read it back.
            FileUtil.save2file(pwd.getBytes(), passwordFile);
            oldFile = new File(crtquestFile);
            newFile = new File(crtquestFile + "." + datetime);
            if(oldFile.exists()){
                oldFile.renameTo(newFile);
            }
            // The request is stored as Base64 of its DER encoding.
            FileUtil.save2file(Base64.encode(request.getEncoded()), crtquestFile);
            oldFile = new File(privatekeyFile);
            newFile = new File(privatekeyFile + "." + datetime);
            if(oldFile.exists()){
                oldFile.renameTo(newFile);
            }
            FileUtil.save2file(Base64.encode(encryptedPrivatekey), privatekeyFile);
        } catch (Exception e) {
            // A failure prints the trace and returns before "ok", so a missing "ok" after
            // "Operating ..." marks a failed run.
            e.printStackTrace();
            return;
        }
        // Reached only when every step above completed, so "ok" shows that the files were
        // written.
        System.out.println("ok");
    }

    /**
     * Reads the Base64 encrypted key and password file that request writes plus a Base64
     * certificate file, and packs the decrypted key with the certificate into a PKCS#12 store;
     * arguments follow the same -name=value rules as request.
     */
    public static void convert(Vector parameters) {
        String privatekeyFile = "ecclient.key";
        String certificateFile = "ecclient.cer";
        String passwordFile = "ecclient.pwd";
        String pfxAlias = "ecclient";
        String pfxFile = "ecclient.pfx";
        String encodeType = "BASE64";
        HashMap hmParameters = new HashMap();
        for (int i = 0; i < parameters.size(); i++) {
            String parameter = (String) parameters.get(i);
            if ((parameter.charAt(0) != '-') || (parameter.indexOf("=") <= 1)) {
                usage();
            }
            String attribute = parameter.substring(1, parameter.indexOf("=")).toLowerCase();
            String value = parameter.substring(parameter.indexOf("=") + 1);
            hmParameters.put(attribute, value);
            if ("privatekeyFile".equalsIgnoreCase(attribute)){
                privatekeyFile = value;
            } else if ("certificateFile".equalsIgnoreCase(attribute)){
                certificateFile = value;
            } else if ("passwordFile".equalsIgnoreCase(attribute)){
                passwordFile = value;
            } else if ("pfxFile".equalsIgnoreCase(attribute)){
                pfxFile = value;
            } else if ("encodeType".equalsIgnoreCase(attribute)){
                encodeType = value;
            }
        }
        System.out.print("Operating ...");
        try {
            // All inputs are read and the store is built before any output file is renamed, so a
            // failure here leaves an existing pfxFile untouched.
            byte[] privatekeyBytes = FileUtil.read4file(privatekeyFile);
            byte[] privatekeyPwd = FileUtil.read4file(passwordFile);
            byte[] certificateBytes = FileUtil.read4file(certificateFile);
            // The whole password file, including any trailing newline, becomes the password, so it
            // must hold exactly the characters that encrypted the key, as request writes it.
            PrivateKey privatekey = CryptUtil.decryptPrivateKey(Base64.decode(privatekeyBytes), new String(privatekeyPwd).toCharArray());
            X509Certificate certificate = CryptUtil.generateX509Certificate(Base64.decode(certificateBytes));
            // The chain holds the one certificate, and the password from passwordFile is given for
            // both password arguments.
            byte[] pfxStoreBytes = StoreUtil.create(new X509Certificate[] {certificate}, privatekey,
                pfxAlias, new String(privatekeyPwd).toCharArray(), new String(privatekeyPwd).toCharArray(),"PKCS12", "BC");
            String datetime =  new SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date());
            File oldFile = new File(pfxFile);
            File newFile = new File(pfxFile + "." + datetime);
            if (!"BASE64".equalsIgnoreCase(encodeType) && !"DER".equalsIgnoreCase(encodeType)) {
                throw new IllegalArgumentException("encodeType: " + encodeType);
            }
            if(oldFile.exists()){
                oldFile.renameTo(newFile);
            }
            // Any encodeType other than BASE64 or DER was rejected above, before an existing
            // pfxFile is renamed.
            if ("BASE64".equalsIgnoreCase(encodeType)) {
                // BASE64 stores the PKCS#12 bytes as Base64 text; DER stores them unchanged.
                FileUtil.save2file(Base64.encode(pfxStoreBytes), pfxFile);
            } else if ("DER".equalsIgnoreCase(encodeType)) {
                FileUtil.save2file(pfxStoreBytes, pfxFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        System.out.println("ok");
    }
}
