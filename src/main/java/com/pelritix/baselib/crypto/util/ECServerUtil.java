/*
 * Command-line tool whose PKI SELFSIGN command creates a key pair and a self-signed certificate
 * and saves them as a Base64 certificate file, a Base64 private key file, a PKCS#12 file and, when
 * a password is in use, a password file. main checks the two command words case-insensitively and
 * passes the remaining -name=value arguments to sign, which overlays them on defaults. Existing
 * output files are first renamed with a shared timestamp suffix.
 */
package com.pelritix.baselib.crypto.util;

import java.io.File;
import java.security.KeyPair;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.Vector;

public class ECServerUtil {
    public static void main(String[] args) {
        HashMap hmSwitch = new HashMap();
        hmSwitch.put("pki", Integer.valueOf(String.valueOf(1)));
        hmSwitch.put("selfsign", Integer.valueOf(String.valueOf(11)));
        // Both command levels share one lowercased lookup, so "pki SelfSign" yields 1 then 11, and
        // any other word maps to 0 and reaches usage().
        if (args.length > 0) {
            // unknown commands map to 0 and fall through to usage()
            switch (((Integer)hmSwitch.getOrDefault(args[0].toLowerCase(), 0)).intValue()) {
                case 1:
                    if (args.length > 1) {
                        switch (((Integer)hmSwitch.getOrDefault(args[1].toLowerCase(), 0)).intValue()) {
                            case 11:
                                Vector parameters = new Vector();
                                for (int i = 2; i < args.length; i++) {
                                    parameters.add(args[i]);
                                }
                                sign(parameters);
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
     * Exits the JVM with status 0 after printing, so a malformed argument in sign ends the run
     * there.
     */
    public static void usage() {
        System.out.println("Usage: （证书生成工具）");
        System.out.println("     com.cncb.crypto.utils.ECServerUtil PKI SELFSIGN [-ATTRIBUTE=VALUE, [-ATTRIBUTE=VALUE]], 其中ATTRIBUTE定义如下：");
        System.out.println("\t01、subject: 证书主题。默认值为\"CN=EXAMPLE\"。");
        System.out.println("\t02、keyAlgorithm: 密钥算法。默认值为\"RSA\"。");
        System.out.println("\t03、strength: 密钥强度。默认值为1024位。");
        System.out.println("\t04、signatureAlgorithm: 签名算法。默认值为\"SHA1WithRSAEncryption\"。");
        System.out.println("\t05、validity: 证书有效期。默认值为7300天（20年）。");
        System.out.println("\t06、serial: 证书序列号。默认值为0。");
        System.out.println("\t07、privatekeyFile: 私钥文件。默认值为\"ecserver.key\"。");
        System.out.println("\t08、certificateFile: 证书文件。默认值为\"ecserver.cer\"。");
        System.out.println("\t09、passwordFile: 私钥加密密码文件。默认值为\"ecserver.pwd\"。");
        System.out.println("\t10、password:设置私钥加密密码，若为空串则使用随机密码。");
        System.out.println("\t11、pfxfile:PFX格式证书文件。默认值为\"ecserver.pfx\"。");
        System.out.println("\n");
        System.out.println("	Example: EXAMPLE PKI SELFSIGN -subject=\"CN=someuser,OU=EXAMPLE,C=CN\" -validity=36500");
        System.exit(0);
    }

    public static void sign(Vector parameters) {
        String subject = "CN=EXAMPLE EC SERVER, O=EXAMPLE CORPORATION LIMITED";
        String keyAlgorithm = "RSA";
        String strength = "2048";
        String signatureAlgorithm = "SHA1WithRSAEncryption";
        String validity = "7300";
        String serial = "0";
        String privatekeyFile = "ecserver.key";
        String certificateFile = "ecserver.cer";
        String passwordFile = "ecserver.pwd";
        String password = null;
        String pfxfile = "ecserver.pfx";
        String pfxAlias = "ecserver";
        HashMap hmParameters = new HashMap();
        for (int i = 0; i < parameters.size(); i++) {
            String parameter = (String) parameters.get(i);
            // Rejects arguments without a leading '-' or with '=' before index 2, such as "-=x",
            // through usage(), which exits; an empty argument throws
            // StringIndexOutOfBoundsException from charAt(0).
            if ((parameter.charAt(0) != '-') || (parameter.indexOf("=") <= 1)) {
                usage();
            }
            // Attributes are lowercased and split at the first '=', so
            // "-subject=CN=someuser,OU=EXAMPLE" keeps the whole DN as the value; a repeated
            // attribute keeps its last value.
            String attribute = parameter.substring(1, parameter.indexOf("=")).toLowerCase();
            String value = parameter.substring(parameter.indexOf("=") + 1);
            hmParameters.put(attribute, value);
            if ("subject".equalsIgnoreCase(attribute)) {
                subject = value;
            } else if ("keyAlgorithm".equalsIgnoreCase(attribute)) {
                keyAlgorithm = value;
            } else if ("strength".equalsIgnoreCase(attribute)) {
                strength = value;
            } else if ("signatureAlgorithm".equalsIgnoreCase(attribute)) {
                signatureAlgorithm = value;
            } else if ("validity".equalsIgnoreCase(attribute)) {
                validity = value;
            } else if ("serial".equalsIgnoreCase(attribute)) {
                serial = value;
            } else if ("privatekeyFile".equalsIgnoreCase(attribute)) {
                privatekeyFile = value;
            } else if ("certificateFile".equalsIgnoreCase(attribute)) {
                certificateFile = value;
            } else if ("passwordFile".equalsIgnoreCase(attribute)) {
                passwordFile = value;
            } else if ("password".equalsIgnoreCase(attribute)) {
                password = value;
            } else if ("pfxfile".equalsIgnoreCase(attribute)) {
                pfxfile = value;
            }
        }
        System.out.print("Operating ...");
        // Keys in hmParameters are lowercased, so an argument such as -signer=x or -SIGNER=x skips
        // key and file generation entirely.
        if (!hmParameters.containsKey("signer")) {
            try {
                KeyPair cakp = CryptUtil.generateKeyPair(keyAlgorithm, strength, "BC");
                // serial is passed as the bytes of its characters, not as a parsed number.
                X509Certificate cacert = CryptUtil.generateSelfSignedCertificate(cakp, subject, serial.getBytes(),
                        signatureAlgorithm, validity, "BC");
                // A random 7-character password over 62 characters is always built, but it is used
                // only when -password= was given with an empty value.
                Random r = new SecureRandom();
                String chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
                String pwd = "";
                for (int j = 0; j < 7; ++j) {
                    pwd = pwd + chars.charAt(r.nextInt(chars.length()));
                }
                byte[] bytePfxStore = null;
                byte[] bs = null;
                // Three password cases follow: no -password argument leaves password null, so the
                // PKCS#12 store gets a null first password and an empty second one, the key file
                // holds the unencrypted encoded key and no password file is written; an empty
                // value is replaced by the random password; any other value is used as given for
                // both the store and the key encryption.
                if ("".equals(password)) {
                    password = pwd;
                }
                if (password == null) {
                    bytePfxStore = StoreUtil.create(new X509Certificate[]{cacert}, cakp.getPrivate(),
                            pfxAlias, null, "".toCharArray(), "PKCS12", "BC");
                } else {
                    bytePfxStore = StoreUtil.create(new X509Certificate[]{cacert}, cakp.getPrivate(),
                            pfxAlias, password.toCharArray(), password.toCharArray(), "PKCS12", "BC");
                }
                if (password == null) {
                    bs = cakp.getPrivate().getEncoded();
                } else {
                    bs = CryptUtil.encryptPrivateKey(cakp.getPrivate(), password.toCharArray());
                }
                // All renames in this run share one yyyyMMddHHmmss suffix, and files are written
                // in the order password, certificate, private key, PKCS#12, so a failure part way
                // leaves the earlier new files written.
                String datetime = new SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date());
                if (password != null) {
                    File oldFile = new File(passwordFile);
                    File newFile = new File(passwordFile + "." + datetime);
                    if (oldFile.exists()) {
                        oldFile.renameTo(newFile);
                    }
                    FileUtil.save2file(password.getBytes(), passwordFile);
                }
                File oldFile = new File(certificateFile);
                File newFile = new File(certificateFile + "." + datetime);
                if (oldFile.exists()) {
                    oldFile.renameTo(newFile);
                }
                // The certificate and key files hold Base64 text, while the PKCS#12 file below is
                // written as raw bytes.
                FileUtil.save2file(Base64.encode(cacert.getEncoded()), certificateFile);
                oldFile = new File(privatekeyFile);
                newFile = new File(privatekeyFile + "." + datetime);
                if (oldFile.exists()) {
                    oldFile.renameTo(newFile);
                }
                FileUtil.save2file(Base64.encode(bs), privatekeyFile);
                oldFile = new File(pfxfile);
                newFile = new File(pfxfile + "." + datetime);
                if (oldFile.exists()) {
                    oldFile.renameTo(newFile);
                }
                FileUtil.save2file(bytePfxStore, pfxfile);
            } catch (Exception e) {
                // A failure prints the trace and returns without printing "ok".
                e.printStackTrace();
                return;
            }
        }
        // Printed after skipped generation as well.
        System.out.println("ok");
    }
}
