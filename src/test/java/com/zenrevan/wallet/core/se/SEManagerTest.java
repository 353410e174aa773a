package com.zenrevan.wallet.core.se;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.zenrevan.wallet.core.se.instance.Applet;
import com.zenrevan.wallet.core.se.instance.CampusXinKaiPu;
import com.zenrevan.wallet.core.se.instance.TransitBJ;
import com.zenrevan.wallet.core.se.instance.TransitCommon;
import com.zenrevan.wallet.core.se.instance.TransitDaLian;
import com.zenrevan.wallet.core.se.instance.TransitHEB;
import com.zenrevan.wallet.core.se.instance.TransitHongCheng;
import com.zenrevan.wallet.core.se.instance.TransitJiNan;
import com.zenrevan.wallet.core.se.instance.TransitQD;
import com.zenrevan.wallet.core.se.instance.TransitSY;
import com.zenrevan.wallet.core.se.instance.TransitSZ;
import com.zenrevan.wallet.core.se.instance.TransitSuZhou;
import com.zenrevan.wallet.core.se.instance.TransitWH;
import com.zenrevan.wallet.core.se.instance.TransitZZ;
import com.zenrevan.wallet.core.se.instance.TransitZhouShan;
import com.zenrevan.wallet.core.se.instance.WOPrepaid;
import com.zenrevan.wallet.core.se.util.HexString;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.simalliance.openmobileapi.Channel;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import cn.sysavex.wallet.client.framework.api.SEManager;
import cn.sysavex.wallet.client.framework.model.TransitDetail;
import standin.SimCard;

/** Card data read through SEManager by each card code's applet reader, from the stand-in SIM. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SEManagerTest {
	static final String PBOC = "A0000003330101020003020000000101", QD = "315041592E5359532E4444463031";
	private SEManager se;

	@Before
	public void setUp() {
		// Resetting before each test undoes the deletes and reinstalls that the single-reader
		// tests make.
		SimCard.reset();
		se = new SEManager(RuntimeEnvironment.getApplication());
	}

	@Test
	public void readsCardNumberAndBalancePerCardCode() {
		// Each row holds the card code, the AID, the expected card number and the expected
		// balance. Codes 16 and 22 read the same applet and give the same values, and code 9 goes
		// with an empty AID. Balances keep whatever width each reader returns.
		String[][] cards = {
				{"4", PBOC, "6210000000000001", "000000010000"},
				{"5", "A0000006320101051001", "1000000000000005", "500"},
				{"9", "", "8888000000000009", "000000005000"},
				{"10", "315041592E5359532E44444630311701", "2710000010", "1000"},
				{"11", "D1560000401000000000000100000000", "000000123456", "5000"},
				{"12", QD, "3120000000000012", "2000"},
				{"13", "315041592E5359532E4444463031FF13", "2400000000000013", "1300"},
				{"14", "535A542E57414C4C45542E454E56", "3100000000000014", "1400"},
				{"15", "535558494E2E4D46", "2150000000000015", "1500"},
				{"16", "4E432E65436172642E4444463031", "20260016", "1600"},
				{"22", "4E432E65436172642E4444463031", "20260016", "1600"},
				{"17", "48554E2E48595359532E4444463031", "4110000000000017", "1700"},
				{"18", "315041592E5359532E44444630311502", "2501000000000018", "1800"},
				{"19", "A000000003535A4753", "1900000000000019", "1900"},
				{"20", "0000058000000000000001", "3160000000000020", "2000"},
				{"23", "5A5A54434B2E4E464345502E32373731", "2770000023", "2300"}};
		for (String[] c : cards) {
			// The card code is the failure message, so it names the row that broke.
			assertEquals(c[0], c[2], se.getCardNumber(Integer.parseInt(c[0]), c[1]));
			assertEquals(c[0], c[3], se.getBalance(Integer.parseInt(c[0]), c[1]));
		}
		assertEquals("33000000000000000007", se.getCardNumber(7, "F0000000000191452F020F0100000081"));
		// Code 21 takes its commands and extraction rules from a TransitDetail. With these on the
		// QD applet it must give the same number and balance as code 12's own reader in the table.
		TransitDetail detail = new TransitDetail();
		detail.setBalanceCmds(Arrays.asList("00A40000023F01", "805C000204"));
		detail.setBalanceRegexRule("0,4");
		detail.setCardNoCmds(Arrays.asList("00b0850808"));
		detail.setCardNoRegexRule("0,8");
		assertEquals("3120000000000012", se.getCardNumber(21, QD, detail));
		assertEquals("2000", se.getBalance(21, QD, detail));
		// An AID the SIM lacks gives an empty balance, not an exception.
		assertEquals("", se.getBalance(12, "A0000000000000"));
	}

	/** Harbin's 4-byte card number is unsigned. */
	@Test
	public void readsAHarbinCardNumberWithTheTopBitSet() {
		// The Harbin applet is replaced with one whose card number has the top bit set. The
		// expected 002147483649 is 2^31 + 1, which a signed 32-bit read would turn negative; here
		// it is zero-padded to 12 digits.
		String heb = "D1560000401000000000000100000000";
		SimCard.get().delete(heb);
		SimCard.get().install(heb, "balance=5000 status=1\n file 3F01\n file EF15 sfi=15 000000000000000000000000000000008000000100000000000000000000");
		assertEquals("002147483649", se.getCardNumber(11, heb));
	}

	/** Suzhou's balance is read only after the card accepts the VERIFY, as its card number is. */
	@Test
	public void suzhouCardRejectingTheVerifyHasNoBalance() {
		String suzhou = "535558494E2E4D46";
		SimCard.get().delete(suzhou);
		// The applet is reinstalled with PIN settings that make the VERIFY fail. The balance is
		// then the empty string rather than an exception.
		SimCard.get().install(suzhou, "balance=1500 status=1 pinhex=654321 pinon=0\n file DF01\n file EF15 sfi=15 002150000000000015000000");
		assertEquals("", se.getBalance(15, suzhou));
	}

	/** A card that answers the balance command with only an error status word (6985) has no balance. */
	@Test
	public void balanceCommandRefusedIsAnError() {
		// Every channel open and every command answers 9000, except a command whose instruction
		// byte is 0x5C. That is the second byte of the balance command 805C000204.
		ISEMedia card = new ISEMedia() {
			public boolean openConnection() { return true; }
			public void closeConnection() {}
			public byte[] openChannel(byte[] aid) { return new byte[] { (byte) 0x90, 0x00 }; }
			public void closeChannel() {}
			public boolean isConnected() { return true; }
			public byte[] exchangeAPDU(byte[] apdu) {
				return apdu[1] == 0x5C ? new byte[] { 0x69, (byte) 0x85 } : new byte[] { (byte) 0x90, 0x00 };
			}
			public Channel openMultiChannel(byte[] aid) { return null; }
			public boolean closeMultiChannel(Channel channel) { return true; }
			public byte[] exchangeMultiAPDU(byte[] apdu, Channel channel) { return null; }
			public void setSEListener(SEConnectionListener listener) {}
		};
		// TransitCommon is given that same balance command, so it also meets the refusal.
		TransitCommon common = new TransitCommon(card, QD);
		common.setB_cmds(Arrays.asList("805C000204"));
		common.setB_regex_rule("0,4");
		Applet[] readers = { new TransitBJ(card, QD), new TransitWH(card, QD), new TransitHEB(card, QD), new TransitQD(card, QD),
				new TransitSY(card, QD), new TransitSZ(card, QD), new TransitSuZhou(card, QD), new CampusXinKaiPu(card, QD),
				new TransitDaLian(card, QD), new TransitJiNan(card, QD), new TransitHongCheng(card, QD),
				new TransitZhouShan(card, QD), common, new TransitZZ(card, QD) };
		for (Applet a : readers) {
			// A reader that returns a balance fails, with its class name and the value in the
			// message. The AssertionError from fail is not an SException, so the catch does not
			// hide it. Each reader must report error code -1.
			try {
				fail(a.getClass().getSimpleName() + " " + a.getBalance());
			} catch (SException e) {
				assertEquals(-1, e.getInformation().errCode);
			}
		}
	}

	@Test
	public void readsBankCardMembershipAndPrepaidRecords() {
		// Only characters 1 to 3 of the CVN are checked.
		assertEquals("123", se.getCVN(PBOC).substring(1, 4));
		assertEquals("2812", se.getExpirationDate(4, PBOC));
		assertEquals("ZHANG/SAN", se.getCardHolderName(4, PBOC));
		// Code 8 takes a service id here, not an AID, and returns the record's fields as a list.
		List<String> info = se.getCardInfo(8, "110010000003");
		assertEquals(Arrays.asList("01", "6288000000000001", "20281231", "00001234"), info);
		assertEquals("01", se.getWoCardStatus());
		// The second argument selects different records: 0 gives two records, the first checked
		// field by field, and 1 gives a list whose first amount is 50.0.
		List<WOPrepaid.TransHistory> payments = se.getTransactionHistory("", "0");
		assertEquals(2, payments.size());
		assertEquals("2026-01-01 12:00:00 12.5", payments.get(0).transDate + " " + payments.get(0).transTime + " " + payments.get(0).transAmt);
		assertEquals("50.0", se.getTransactionHistory("", "1").get(0).transAmt);
	}

	/** The raw channels RemoteWalletService hands to the SP apps. */
	@Test
	public void exchangesApdusOnChannels() {
		// An unknown AID answers only with the status word 6A82, while QD's select reply ends with
		// 9000.
		assertEquals("6A82", HexString.bytesToHexString(se.openSEChannel(HexString.hexStringToBytes("A0000000000000"))));
		assertTrue(HexString.bytesToHexString(se.openSEChannel(HexString.hexStringToBytes(QD))).endsWith("9000"));
		assertEquals("000007D09000", HexString.bytesToHexString(se.transceiveAPDU(HexString.hexStringToBytes("805C000204"))));
		// A SELECT sent as an APDU moves the open basic channel to the code 13 applet from the
		// table. The same balance command then answers with that applet's balance.
		byte[] select = HexString.hexStringToBytes("00A4040010315041592E5359532E4444463031FF13");
		assertTrue(HexString.bytesToHexString(se.transceiveAPDU(select)).endsWith("9000"));
		assertEquals("000005149000", HexString.bytesToHexString(se.transceiveAPDU(HexString.hexStringToBytes("805C000204"))));
		se.closeSEChannel();
		// Once the channel is closed, transceiveAPDU returns null.
		assertNull(se.transceiveAPDU(HexString.hexStringToBytes("805C000204")));

		// Multi channels are keyed by the caller's string. Opening returns the key, or null for an
		// unknown AID, and after closing, exchanges on that key return null.
		assertNull(se.openSEMultiChannel(HexString.hexStringToBytes("A0000000000000"), "k"));
		assertEquals("k", se.openSEMultiChannel(HexString.hexStringToBytes(QD), "k"));
		assertEquals("000007D09000", HexString.bytesToHexString(se.transceiveMultiAPDU(HexString.hexStringToBytes("805C000204"), "k")));
		se.closeSEMultiChannel("k");
		assertNull(se.transceiveMultiAPDU(HexString.hexStringToBytes("805C000204"), "k"));
	}
}
