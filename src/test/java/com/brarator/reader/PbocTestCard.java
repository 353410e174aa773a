package com.brarator.reader;

import cn.sysavex.wallet.client.framework.WApplication;
import cn.sysavex.wallet.client.framework.api.SEManager;

import java.security.MessageDigest;
import java.util.Arrays;

import org.robolectric.RuntimeEnvironment;

/**
 * A PBOC e-cash applet held by the reader tests: PSE directory (SFI 2), application records
 * (SFI 1), transaction log (SFI 11, 9F4D/9F4F), ICCID (3F00/2FE2), GET DATA, GPO, GENERATE AC
 * (ARQC, then TC after EXTERNAL AUTHENTICATE) and the issuer script PUT DATA 9F79 with its MAC.
 * SELECT by name answers 61xx, the rest is fetched with GET RESPONSE (T=0). Cryptograms and MACs
 * are the first bytes of SHA-1(key || data).
 */
public class PbocTestCard {
	public static final String AID = "A000000333010106", PAN = "6212345678901234";
	static final String PSE = "325041592E5359532E4444463031", LOG_FORMAT = "9A039F21039F02069F03069F1A025F2A029F4E149C019F3602";
	static final String CDOL1 = "9F02069F03069F1A0295055F2A029A039C019F37049F21039F4E14";
	private final byte[] key = hex("404142434445464748494A4B4C4D4E4F");
	public long balance = 12345;
	int atc;
	public String arqc;
	private boolean issuerAuth;
	private byte[] pending;
	/** Log records in LOG_FORMAT: date, time, amount, other amount, country, currency, merchant, type, ATC. */
	final String[] log = {"261201" + "103000" + "000000005000" + "000000000000" + "0156" + "0156" + String.format("%-40s", "48656C6C6F").replace(' ', '0') + "63" + "0003",
			"261202" + "120000" + "000000002000" + "000000000000" + "0156" + "0156" + String.format("%040d", 0) + "60" + "0004"};

	/** The wallet application whose SE manager talks to this card, as the readers find it under "appInstance". */
	public WApplication app() {
		final SEManager se = new SEManager(RuntimeEnvironment.getApplication()) {
			@Override
			public byte[] transceiveAPDU(byte[] apdu) {
				return transmit(apdu);
			}
		};
		return new WApplication() {
			@Override
			public SEManager getSEManager() {
				return se;
			}
		};
	}

	public byte[] transmit(byte[] c) {
		int ins = c[1] & 0xFF, p1 = c[2] & 0xFF, p2 = c[3] & 0xFF;
		byte[] d = c.length > 5 ? Arrays.copyOfRange(c, 5, 5 + (c[4] & 0xFF)) : new byte[0];
		String tag = String.format("%02X%02X", p1, p2), data = hexs(d);
		switch (ins) {
			case 0xA4:
				if (p1 == 0) return data.equals("3F00") || data.equals("2FE2") ? ok("") : sw("6A82");
				String fci = data.equals(PSE) ? tlv("6F", tlv("84", PSE) + "A503880102")
						: data.equals(AID) ? tlv("6F", tlv("84", AID) + tlv("A5", tlv("50", "50424F43") + tlv("9F38", "9F7A019F02065F2A02")
						+ tlv("BF0C", tlv("9F4D", "0B0A")))) : null;
				if (fci == null) return sw("6A82");
				issuerAuth = false;
				pending = ok(fci);
				return new byte[]{0x61, (byte) (pending.length - 2)};
			case 0xC0:
				return pending;
			case 0xB0:
				return ok("98680012345678901234");
			case 0xB2:
				String rec = record(p2 >> 3, p1);
				return rec == null ? sw("6A83") : ok(rec);
			case 0xCA:
				if (tag.equals("9F79")) return ok("9F7906" + String.format("%012d", balance));
				if (tag.equals("9F51")) return ok("9F51020156");
				if (tag.equals("9F4F")) return ok(tlv("9F4F", LOG_FORMAT));
				return sw("6A88");
			case 0xA8:
				atc++;
				return ok("80067C0008010200");
			case 0xAE:
				String atcHex = String.format("%04X", atc), ac = mac(data + atcHex, 8);
				if (p1 == 0x80) arqc = ac;
				else if (!issuerAuth) return sw("6985");
				return ok("8013" + (p1 == 0x80 ? "80" : "40") + atcHex + ac + "07010103A0000001");
			case 0x82:
				issuerAuth = arqc != null && data.equals(arpc(arqc, data.substring(16)) + data.substring(16));
				return sw(issuerAuth ? "9000" : "6300");
			case 0xDA:
				if (!issuerAuth || !data.substring(12).equals(scriptMac(String.format("%04X", atc), arqc, data.substring(0, 12)))) return sw("6988");
				balance = Long.parseLong(data.substring(0, 12));
				return ok("");
			default:
				return sw("6D00");
		}
	}

	private String record(int sfi, int n) {
		if (sfi == 2 && n == 1) return tlv("70", tlv("61", tlv("4F", AID) + tlv("50", "50424F43")));
		if (sfi == 1 && n == 1) return tlv("70", tlv("57", PAN + "D29122010000000F") + tlv("5A", PAN) + "5F340101");
		if (sfi == 1 && n == 2) return tlv("70", tlv("8C", CDOL1) + tlv("8D", "8A02" + CDOL1) + "5F2403291231");
		if (sfi == 0x0B && n <= log.length) return log[n - 1];
		return null;
	}

	/** The issuer's answer to an ARQC: ARPC for the authorisation response code arc. */
	public String arpc(String arqc, String arc) {
		return mac(arqc + arc, 8);
	}

	/** The issuer's MAC of the script setting the balance to newBalance (12 digits), over ATC and ARQC. */
	public String scriptMac(String atc, String arqc, String newBalance) {
		return mac("04DA9F790A" + atc + arqc + newBalance, 4);
	}

	private String mac(String data, int n) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			md.update(key);
			return hexs(Arrays.copyOf(md.digest(hex(data)), n));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String tlv(String tag, String value) {
		return tag + String.format("%02X", value.length() / 2) + value;
	}

	static byte[] ok(String data) {
		return hex(data + "9000");
	}

	static byte[] sw(String sw) {
		return hex(sw);
	}

	public static byte[] hex(String s) {
		byte[] r = new byte[s.length() / 2];
		for (int i = 0; i < r.length; i++) r[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return r;
	}

	public static String hexs(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02X", x));
		return sb.toString();
	}
}
