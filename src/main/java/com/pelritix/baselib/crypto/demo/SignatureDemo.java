/*
 * Demonstrates PKCS#7 signing and timestamping in one main method. It first builds an RSA private
 * key and an X.509 certificate from Base64 text and registers trust anchors with TrustManager. It
 * then makes and checks a timestamp and signs a short message with that key pair. Last, it parses
 * a separately supplied Base64 PKCS#7 blob: it pulls out the signer certificate, runs detached
 * verification, and prints the certificate DN, the hex serial number and the embedded content.
 * Every later step needs the key and certificate built in the first try block, so a failure there
 * ends main.
 */
package com.pelritix.baselib.crypto.demo;

import com.pelritix.baselib.crypto.manager.TrustManager;
import com.pelritix.baselib.crypto.protocol.PKCS7Signature;
import com.pelritix.baselib.crypto.protocol.TimeStamp;
import com.pelritix.baselib.crypto.util.Base64;
import com.pelritix.baselib.crypto.util.BytesUtil;
import com.pelritix.baselib.crypto.util.CryptUtil;
import com.pelritix.baselib.crypto.util.HexUtil;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public class SignatureDemo {
    /**
     模拟pkcs7数字签名
     */
    public static void main(String[] args) throws Exception {
        String plainMessage;       //明文数据
        String signedMessage;      //密文数据

        // These are left unassigned here; they can be used after the first try block only because
        // its catch rethrows, so every path that reaches the timestamp step has both set.
        PrivateKey serverKey;      //服务器端私钥
        X509Certificate serverCrt; //服务器端证书

        TrustManager manager = TrustManager.getInstance(); //创建信任管理类

        String serverCrtString="MIIDJTCCAg2gAwIBAgIBMDANBgkqhkiG9w0BAQUFADAtMQswCQYDVQQGEwJDTjENMAsGA1UECwwEQ05DQjEPMA0GA1UEAwwGU0VSVkVSMB4XDTEwMDUwNzEwMzcxM1oXDTQwMDQyOTEwMzcxNFowLTELMAkGA1UEBhMCQ04xDTALBgNVBAsMBENOQ0IxDzANBgNVBAMMBlNFUlZFUjCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBALKuqUU+MUl1jR0pFqgWJ1pObBEW2D1tdnzTqRW/jPYATVTjI80QQ/LldE2+YD7WS8KRDO+Gs+AT/APxNrxfsLlliH4rofw4edcQX4l3rjOpsDuBw1NaVa5KlI8zPK8v7KkzSM5/6wG2s6MlOYCejBCwwCh1loWeRe7irzSgaxHpcJtzUwh6vIEvORBRDrrUyOqhpc13mjMEFSXqVEwK83P7MbnzJTIUFkEAwDk42vAYvUhJtg/rvq29aiBESAq7FKQEtEXI0fjSP6ZNv/7/hv3BTecATCVa+aebzGTr/6RtsoWDSdmHMsQCPdyFq93RCSmDkUKNI/L9p7glIJXMjKUCAwEAAaNQME4wHQYDVR0OBBYEFDr9AQi3d0gMba2lOUtpU81HHTvhMB8GA1UdIwQYMBaAFDr9AQi3d0gMba2lOUtpU81HHTvhMAwGA1UdEwQFMAMBAf8wDQYJKoZIhvcNAQEFBQADggEBABqcgXuPocI8b1mkHuuFaHSBser9eNE5Gr0RABxwi1UMmoqZ0tjLMIEv7LzRAeGcnMiQ5++cmNfa8lHvp88v3kjDsLvkgzY2NZekxDAG8QmjthvElLGK0BRWrBwa77GbdieJydC+lqqglVA6Ix1Df0dHCG4AK3DC3Z9h8KxqjrcNZO4EKYmNbytYj8XWmzzfuw/mVPqEkgpAIVm/Q0O7XhM7lYm8GfZCpGNwQ44jmaea7QNWxvaIUpffqWC6spqz5SWwtcOGkSUTpOJ1YC2QHqhseQJMMmFpNY9+xOCPc79QjK0+qYf6zkfJmW6des+yy0V4uftCIsaULPAEOytCMo0=";
        String serverKeyString="MIIEvgIBADANBgkqhkiG9w0BAQEFAASCBKgwggSkAgEAAoIBAQCyrqlFPjFJdY0dKRaoFidaTmwRFtg9bAJ147dBw5w0OQ7Y3nTDHMEk8GTFmkU+2bhIwOplloAlH/hV6Km6C8K6WQe+S6G5ROjOWY+Si94ebaW3ypCGLgFwNeTMRgksU+bhR0lMh+lCeaCcUQtFmjeZfPFmcSmFarCn9p34oYlX4TFwt2PJeeeGLxwVZU668KbmxpGFi0vcYMVn8xFXMdMl+eE38kStDPRRYTF1AFksDK4HEiVX350ioEhuCUsGgzXvOSCXnXN79f+pJg/+/1e0lL7nYCshTnhmv1fc6/+vukRWi4sYzyEDBf8natxk7Zbsp5YIzQXc/fl4WFGHnEofUlYCRADSrcDXAQlLNdL8Q1RG2k/mXZaCVVea7BPSFc4ji+PqAX364TC9hrKKKCa2wjJ12wexyGayXfJZNikhFEnJWkxiuFmcQmlxJtfxneA7fLRt3WLQgfrx4WXTVFVKmDRbYRyf0j53oi8j2qZXimd15n/BQbQJ2fqHSpLLCP8MDMRuQM5QBPm09eelw1FpAlgbb+wujlyTJp1XdHvco2OL+z6/zqNs+AR0DCd47RjqH2On8rAGG4/0JlzaAG9PUFihxCpvrZ8Ldth8tj0ssQ4ijilB4HbB7M+ha7uMwjM/f7U+BrH4AgIBm01rQZbCI+BYd2eqKpZoNB3ggJ2pRUeqSDzV8zTu0X7FmJSA8vl38Yp9eumwuTo4lO8IY8TXovJ0QXkOqx80gjkSz7Ly8/kP/1iGwU7hnqbOjcdhT1OXyJFFlDHm6Fj2uGpuavkP6Em2CHvMJ4ZWupu0H/gM4NFhCMsknPtUVKw+MOGRcab0RTwkgg5LtseS10ySAwTccl8dsTaFa2XZ3pJmI9ZRpBJVtc+bkR+CKW+kV8hUrpBlFIg321TsIMbI3Y9MnWQ5LmMqvFPG6BrMNa3MFaeidhrYmHuzoj56IsDXwqbxrvn9dkaK2SRScJXAM8YXYDp7Rc0we8ovsA8tOTaZuuR6YSzuLbga9LOOAh5Cr/USGEZt/d6M1Y4t7NnFC3/VtUnsItbAxGClso6T9yXPrfKuaTFjt3K+VZ5sRXcmZ8/5caNIOGsXZGsNF8YbmoPQy6D/w5yo5EnBmKjZino4k+vSSkKcv9VAHI5HzG/daraGrCtLzQ+FNpXCDNxMfiCMAEbmMy2ORYTqtz8majmoEcacPB3+MH7K+Ohs1KdKUQV6+VmkNJjT0QRZkQEudtkVwUrFcrIZZBfYiadNaX+p/FQjaWPOZGg8THSC2a1UyBWUHvhuPdDQdlSa2ndO5dtOxhb13kMvEOYao35DszPb9ypmh0hC5rj/ov5KzCP43Albvfgz5Xs6BuXU+LO6koW/rQ5dVvdhv5u8YRTwB3Iq5KU+djvxIgkDZ8RaloUYyNHUioD+Ri2L6XruCgZtSQ8M1Pwh218v7zbUjK6lKKlb5tuPU53lJqkDCPEWbCYTcH9FsA8trhjkYuGoBZpAtnl+1n4iN/exzBIEbvVjVvSZv3H+Iqqv3nuiHuQkdkFujhc+2lGqswQybR9HznFELtA8pQdphfB0xFjrB1NHoNOd";
        String caFile="C:\\b_Cert";  //可信证书目录
        try {
            // The Base64 text is turned into bytes with the default charset, which is harmless
            // because Base64 is plain ASCII; the decoded bytes are then given to CryptUtil with
            // the algorithm name "RSA".
            serverKey = CryptUtil.generatePrivateKey(Base64.decode(serverKeyString.getBytes()), "RSA");
            serverCrt = CryptUtil.generateX509Certificate(Base64.decode(serverCrtString.getBytes()));


            String clientCrtString="MIIDtDCCAx2gAwIBAgIQJCsz+kYB9xdN7YB3oFjVkTANBgkqhkiG9w0BAQUFADAqMQswCQYDVQQGEwJDTjEbMBkGA1UEChMSQ0ZDQSBPcGVyYXRpb24gQ0EyMB4XDTEwMDcxNDA2MzcyMloXDTEzMDcxNDA2MzcyMlowgYQxCzAJBgNVBAYTAkNOMRswGQYDVQQKExJDRkNBIE9wZXJhdGlvbiBDQTIxDTALBgNVBAsTBENOQ0IxFDASBgNVBAsTC0VudGVycHJpc2VzMTMwMQYDVQQDFCowNDFAMDMzMDIyNjE5NjIxMjA4MjQwNkBsdnBlaXJvbmdAMDAwMDAwMDIwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAM3h3fQiejlEW0DxXKEN6UpA4K7JUN8uNTknxgFacxB110hMzn9zuCANuYGMUcbPO4vvUYKEc2sUP/BfrmrSSCIFiv/RfCWbCNoINGDc2exSOba4oJoLS6A228TDfH1H7C8vs48tPtkWyZHV+2Cg7ZxX5buVNDeNf+0UpWWsca/JAgMBAAGjggF+MIIBejAfBgNVHSMEGDAWgBTwje2zQbv77wgeVQLDMTfvPBROzTAdBgNVHQ4EFgQU8utHCOlYsNfO4xz4rP6FOMXpiUgwCwYDVR0PBAQDAgXgMAwGA1UdEwQFMAMBAQAwHQYDVR0lBBYwFAYIKwYBBQUHAwIGCCsGAQUFBwMEMIH9BgNVHR8EgfUwgfIwVqBUoFKkUDBOMQswCQYDVQQGEwJDTjEbMBkGA1UEChMSQ0ZDQSBPcGVyYXRpb24gQ0EyMQwwCgYDVQQLEwNDUkwxFDASBgNVBAMTC2NybDEwNF8xOTkxMIGXoIGUoIGRhoGObGRhcDovL2NlcnQ4NjMuY2ZjYS5jb20uY246Mzg5L0NOPWNybDEwNF8xOTkxLE9VPUNSTCxPPUNGQ0EgT3BlcmF0aW9uIENBMixDPUNOP2NlcnRpZmljYXRlUmV2b2NhdGlvbkxpc3Q/YmFzZT9vYmplY3RjbGFzcz1jUkxEaXN0cmlidXRpb25Qb2ludDANBgkqhkiG9w0BAQUFAAOBgQCMGHfpOF0XerT59eajpFrktU83dJuD96a2GI6GGqPoQWs7stw5lJqDwNS+gx2cmge5xGPlh/Nn0UUYNz6UA2grRjo49Ch49luMmhAhfvBlY9MghfM9M5frtQIi2GIRAcd8a6iHMADjjkUjISgCqAvewBX1pIVZItYoG9hkT3NfEg==";
            CryptUtil.generateX509Certificate(Base64.decode(clientCrtString.getBytes())); //客户端证书

            // The directory of trusted certificates is loaded before the server certificate is
            // added on its own just below.
            manager.addTrustAuthority(caFile);   //加载指定可信任证书目录
            //把服务器证书添加到可信列表
            boolean ret =TrustManager.getInstance().addTrust(BytesUtil.bytesToString(serverCrtString.getBytes()));
            // A false return only prints a message and execution carries on; nothing later in main
            // depends on this result.
            if (!ret) {
                System.out.println( "添加可信证书出错" );
            }


        } catch (Exception e) {
            // The stack trace is printed and the exception is rethrown, so main stops rather than
            // going on without a key or certificate.
            e.printStackTrace();
            throw e;
        }
        ////////////////////测试时间戳//////////////////////
        //生成时间戳
        byte[] stamp = TimeStamp.makeTimeStamp("TIMESTAMP CNCB".getBytes(), serverCrt, serverKey);
        System.out.println("timestamp:" + new String(Base64.encode(stamp)));
        // Verification is given the same data bytes, certificate and key, so this step round-trips
        // the pair created in the first block.
        if (TimeStamp.verifyTimeStamp(stamp, "TIMESTAMP CNCB".getBytes(), serverCrt, serverKey)) {
            System.out.println("verify timestamp ok");
        } else {
            System.out.println("verify timestamp failure");
        }
        ////////////////////测试签名///////////////////////
        plainMessage="hello, 世界！" ; //明文数据

        // The count uses the platform default charset, so the same text gives different sizes:
        // under UTF-8, "hello, " is 7 bytes, 世界 is 6 and the full-width ！ is 3, for 16 in all;
        // under GBK the total is 7+4+2=13.
        System.out.println("明文数据大小:" + plainMessage.getBytes().length);
        System.out.println("明文数据:" + plainMessage);

        try {
            // The message is signed with the server key, the server certificate and a one-element
            // chain holding only that same certificate; the signed bytes are Base64-encoded and
            // then wrapped in a String for printing.
            signedMessage = new String(Base64.encode(
                    PKCS7Signature.sign(plainMessage.getBytes(), serverKey, serverCrt, new X509Certificate[]{serverCrt},
                            false)));
            System.out.println("密文数据大小:" + signedMessage.getBytes().length);
            System.out.println("密文数据:" + signedMessage);






            // This blob has nothing to do with the signature just produced; every step that
            // follows parses and checks this blob only.
            String source="MIIE1gYJKoZIhvcNAQcCoIIExzCCBMMCAQExDjAMBggqhkiG9w0CBQUAMAsGCSqGSIb3DQEHAaCCA7YwggOyMIIDG6ADAgECAhB1UCREozjkiC1mAq/2m9+MMA0GCSqGSIb3DQEBBQUAMCoxCzAJBgNVBAYTAkNOMRswGQYDVQQKExJDRkNBIE9wZXJhdGlvbiBDQTIwHhcNMTAwOTA2MDkwMzQwWhcNMTUwOTA2MDkwMzQwWjCBgjELMAkGA1UEBhMCQ04xGzAZBgNVBAoTEkNGQ0EgT3BlcmF0aW9uIENBMjENMAsGA1UECxMEQ05DQjESMBAGA1UECxMJQ3VzdG9tZXJzMTMwMQYDVQQDFCowNDFAMDQ0NTI4MTE5NzgxMjA3MzcxM0BDQUlIQUlUQU9AMDAwMDAwMDEwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAMGmFzata+zoLK33sWyMajZFcMeshx8erROSJoi2OzVyWn09Dqj2sEX/fG0Hj0Stq++R1Awvj0dndGQSVZWQwJ5clPePq6YRRiwA8TdD+ub7NhmJEKnGN3zt5Wwkl2nmEOSbIqyeI3DEem2Ycq2QkyOu9VuNmtTZ0h06ENuUzT7hAgMBAAGjggF+MIIBejAfBgNVHSMEGDAWgBTwje2zQbv77wgeVQLDMTfvPBROzTAdBgNVHQ4EFgQU+XtNNY/aync3JXw5GYpdCFLSq0kwCwYDVR0PBAQDAgXgMAwGA1UdEwQFMAMBAQAwHQYDVR0lBBYwFAYIKwYBBQUHAwIGCCsGAQUFBwMEMIH9BgNVHR8EgfUwgfIwVqBUoFKkUDBOMQswCQYDVQQGEwJDTjEbMBkGA1UEChMSQ0ZDQSBPcGVyYXRpb24gQ0EyMQwwCgYDVQQLEwNDUkwxFDASBgNVBAMTC2NybDEwMV82MTY5MIGXoIGUoIGRhoGObGRhcDovL2NlcnQ4NjMuY2ZjYS5jb20uY246Mzg5L0NOPWNybDEwMV82MTY5LE9VPUNSTCxPPUNGQ0EgT3BlcmF0aW9uIENBMixDPUNOP2NlcnRpZmljYXRlUmV2b2NhdGlvbkxpc3Q/YmFzZT9vYmplY3RjbGFzcz1jUkxEaXN0cmlidXRpb25Qb2ludDANBgkqhkiG9w0BAQUFAAOBgQAuMIND5GgaElt5pvZPln870O7t5HPcOIDgoHT0liUY+/chmJ6coRuAhcTniEJg+ehWoN5WyRaQijwmn0GPV46n5NdQSx7OkB8n0e0wFyC0UKxcIhQ9WB4Ki7GwaEjHmxTZJ/6hIaEyInaVCjT6PZvsxylwirhRBumb2W0C3vnEZTGB5jCB4wIBATA+MCoxCzAJBgNVBAYTAkNOMRswGQYDVQQKExJDRkNBIE9wZXJhdGlvbiBDQTICEHVQJESjOOSILWYCr/ab34wwDAYIKoZIhvcNAgUFADANBgkqhkiG9w0BAQEFAASBgLIVv1II8OernjF66kLBDnku35kbJFSYI2jfAflkgEbIdJ0XnFJQ09BS25RGcO2NBRcbUyqP8rDpFnF22PcVz6cZRx9kfMnfCctLVcN5yTndPoPWMatz9dyavCsUNAH8aavO30CURnDtjQUXG1Mqj/Kw6RZxA+bBu0Y0Gyj9I19C";
            // The blob is decoded once for each call here and below; a null return means no signer
            // certificate could be taken from it.
            X509Certificate cert = PKCS7Signature.getCertification(Base64.decode(source.getBytes()));
            if (cert==null)
            {
                System.out.println("从签名数据中取证书失败");
                // Falling back to the server certificate keeps the DN and serial printing below
                // from hitting a null certificate.
                cert=serverCrt;
            }
            // Detached verification checks the given bytes against the decoded blob, and null is
            // passed as the third argument.
            PKCS7Signature.verifyDetachedSignature("dfe".getBytes(), Base64.decode(source.getBytes()), null);

            // getName() returns the RFC 2253 form, with the RDNs comma-separated and the most
            // specific one first.
            String srcName = cert.getSubjectX500Principal().getName(); // 分解出证书DN
            // BigInteger.toByteArray gives minimal big-endian two's-complement bytes, so a serial
            // whose top bit is set gets a leading zero byte; for example, 128 becomes the bytes 00
            // 80 instead of 80.
            String srcNo = HexUtil.binary2hex(cert.getSerialNumber().toByteArray());

            // The embedded content bytes are decoded with the platform default charset, so
            // non-ASCII content prints correctly only when that charset matches the one used to
            // sign.
            String content = new String(PKCS7Signature.getSourceMessage(Base64.decode(source.getBytes())));
            System.out.println("证书DN\t\t：【" +srcName+"】");
            System.out.println("证书序列号\t：【" +srcNo+"】" );
            System.out.println("明文数据\t：【" + content+"】" );


        }
         catch (Exception e) {
            // Unlike the first catch, this one swallows the exception after printing it, so main
            // returns normally even when signing or parsing fails.
            e.printStackTrace();
        }
    }
}
