/*
 * Runs the reader library's PaymentTransaction and PaymentICAction against an in-memory
 * PbocTestCard. It checks card reads, GET DATA and the two-step e-cash top-up. Within a test,
 * every transaction shares the instance's one card, so its balance, ATC and ARQC carry over
 * between calls. The top-up's ARPC and script MAC are computed with the card's own helpers, so the
 * card accepts them only when they match what it produced.
 */
package com.brarator.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brarator.reader.action.PaymentICAction;
import com.brarator.reader.exception.ActionException;
import com.brarator.reader.trans.PaymentTransaction;
import com.brarator.reader.util.Parameter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reader library as sp_11001000/sp_11002001 use it: card reads and the e-cash top-up. */
@RunWith(RobolectricTestRunner.class)
public class PaymentCardTest {
	private final PbocTestCard card = new PbocTestCard();

	private PaymentTransaction transaction() {
		Map<String, Object> env = new HashMap<String, Object>();
		// The action finds the card under appInstance. The card's SE manager forwards each APDU to
		// card.transmit.
		env.put("appInstance", card.app());
		return new PaymentTransaction(new PaymentICAction(env));
	}

	/** The select response the SP screen gets when it opens the channel on the applet. */
	private byte[] selectResponse() {
		byte[] r = card.transmit(PbocTestCard.hex("00A4040008" + PbocTestCard.AID + "00"));
		// SELECT answers 61 with the FCI length in r[1]. GET RESPONSE with that length then
		// fetches the FCI with its 9000 status.
		return card.transmit(new byte[]{0, (byte) 0xC0, 0, 0, r[1]});
	}

	@Test
	public void readsBalanceCardNumberIccidAndTransactionLog() throws Exception {
		PaymentTransaction t = transaction();
		// Characters 6 to 18 of the GET DATA 9F79 response skip the tag and length (9F7906) and
		// take the 12-digit balance, 12345.
		assertEquals("000000012345", PbocTestCard.hexs(t.getCardBalance().getResponseBuffer()).substring(6, 18));
		assertEquals(PbocTestCard.PAN, t.getCardNo());
		assertEquals("98680012345678901234", t.getICCID());
		List<Parameter<String>> log = t.getTransDetails();
		// The card holds two log records. The first has amount 5000 and ATC 0003; the second has
		// the date 261202.
		assertEquals(2, log.size());
		assertEquals("000000005000", log.get(0).get("9F02"));
		assertEquals("0003", log.get(0).get("9F36"));
		assertEquals("261202", log.get(1).get("9A"));
	}

	@Test
	public void topUpWritesTheNewBalanceAfterIssuerAuthentication() throws Exception {
		PaymentTransaction t = transaction();
		t.setAidSelectBytes(selectResponse());
		// beforeLoad runs GPO and GENERATE AC for 10000. GPO raises the ATC from 0 to 1, so 9F36
		// reads 0001, and the ARQC must equal the one the card recorded.
		assertTrue(t.beforeLoad(PbocTestCard.AID, "000000010000", false, null));
		Parameter<String> par = t.getAttributes();
		assertEquals(card.arqc, par.getAttribute("arqc"));
		assertEquals("0001", par.getAttribute("9F36"));
		assertEquals("03A00000", par.getAttribute("cvr"));
		assertEquals(PbocTestCard.PAN, par.getAttribute("5A"));
		assertTrue(par.getAttribute("ARQCDS").startsWith("000000010000" + "000000000000" + "0156"));

		// the bank's answer: ARPC with response code "00" (3030) and the script setting the new balance
		String arpc = card.arpc(par.getAttribute("arqc"), "3030") + "3030";
		// The new balance is 12345 + 10000 = 22345, zero-padded to 12 digits.
		String balance = String.format("%012d", card.balance + 10000);
		// Template 72 (length 0x19 = 25) holds 9F18 with four bytes, then 86 with 16 bytes. The 16
		// bytes are the PUT DATA 9F79 header (5), the balance (6), the MAC (4) and Le (1).
		String script = "72199F180400000001" + "8610" + "04DA9F790A" + balance + card.scriptMac(par.get("9F36"), par.get("arqc"), balance) + "00";
		try {
			// This ARPC does not match, so EXTERNAL AUTHENTICATE fails and afterLoad throws. The
			// balance stays 12345.
			t.afterLoad(script, "0000000000000000" + "3030", 10);
			fail("wrong ARPC accepted");
		} catch (ActionException expected) {
		}
		assertEquals(12345, card.balance);
		// With the matching ARPC, the length passed is the ARPC's byte count, half its hex length.
		assertTrue(t.afterLoad(script, arpc, arpc.length() / 2));
		// Characters 4 to 6 of the GENERATE AC result are the cryptogram type: the card gives 40
		// after issuer authentication and 80 for an ARQC.
		assertEquals("40", par.getAttribute("generateACResult").substring(4, 6));
		assertEquals(balance, PbocTestCard.hexs(t.getCardBalance().getResponseBuffer()).substring(6, 18));
	}

	/** A tag the card does not hold: GET DATA gives its status word for the caller's check. */
	@Test
	public void getDataOfAnAbsentTagGivesTheStatusWord() throws Exception {
		Map<String, Object> env = new HashMap<String, Object>();
		env.put("appInstance", card.app());
		// The card answers 6A88 for tags it does not hold, and getData passes that status word
		// back under SW.
		assertEquals("6A88", new PaymentICAction(env).getData("9F4D").get("SW"));
	}

	/** 950.50 holds "9505", the TVR's tag and length: CDOL1's TVR is still the terminal's zeros. */
	@Test
	public void cdolTakesEachValueFromItsOwnEntry() throws Exception {
		PaymentTransaction t = transaction();
		t.setAidSelectBytes(selectResponse());
		assertTrue(t.beforeLoad(PbocTestCard.AID, "000000095050", false, null));
		assertEquals("0000000000", t.getAttributes().getAttribute("95"));
		// The ARQC data follows CDOL1's order: the amount, the other amount, country 0156, the
		// TVR's five zero bytes, then currency 0156.
		assertTrue(t.getAttributes().getAttribute("ARQCDS").startsWith("000000095050" + "000000000000" + "0156" + "0000000000" + "0156"));
	}
}
