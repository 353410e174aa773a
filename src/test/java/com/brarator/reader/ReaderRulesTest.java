package com.brarator.reader;

import static org.junit.Assert.assertEquals;

import com.brarator.reader.base.PayICReader;
import com.dranolia.gf.reader.exception.ErrorMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reader rules that the card reads rest on. */
@RunWith(RobolectricTestRunner.class)
public class ReaderRulesTest {
	/** GET RESPONSE follows a 2-byte 61xx status word, not a reply whose data begins with 61. */
	@Test
	public void getResponseOnlyAfterStatus61xx() {
		PbocTestCard card = new PbocTestCard() {
			@Override
			public byte[] transmit(byte[] c) {
				return c[1] == (byte) 0xCA && c[3] == 0x2D ? hex("61109000") : super.transmit(c);
			}
		};
		PayICReader reader = new PayICReader(Collections.singletonMap("appInstance", card.app()));
		assertEquals("61109000", PbocTestCard.hexs(reader.sendAPDUCommand(5, PbocTestCard.hex("80CA5F2D00"), 0).getResponseBuffer()));
		String fci = PbocTestCard.hexs(reader.sendAPDUCommand(14, PbocTestCard.hex("00A4040008" + PbocTestCard.AID + "00"), 0).getResponseBuffer());
		assertEquals("6F", fci.substring(0, 2));
		assertEquals("9000", fci.substring(fci.length() - 4));
	}

	/** The gf and ht reader libraries: the card number's length byte counts bytes; GET DATA of an absent tag gives no value and no throw. */
	@Test
	public void gfAndHtReadersCardNumberAndAbsentTag() throws Exception {
		PbocTestCard card = new PbocTestCard() {
			@Override
			public byte[] transmit(byte[] c) {
				return c.length == 0 ? ok("70105A08" + PAN + "5F2403291231") : sw("6A88");
			}
		};
		Map<String, Object> env = Collections.singletonMap("appInstance", card.app());
		com.dranolia.gf.reader.action.PaymentICAction gf = new com.dranolia.gf.reader.action.PaymentICAction(env);
		assertEquals(PbocTestCard.PAN, gf.getCardNo());
		assertEquals("", gf.getData("9F4D").get("9F4D"));
		assertEquals("", new com.ht.reader.action.PaymentICAction(env).getData("9F4D").get("9F4D"));
	}

	/** An issuer script stops at the command the card rejects (a warning, 62xx, goes on), whose status word is returned: gf, ht and brarator. */
	@Test
	public void issuerScriptStopsAtARejectedCommand() throws Exception {
		final List<String> sent = new ArrayList<>();
		PbocTestCard card = new PbocTestCard() {
			@Override
			public byte[] transmit(byte[] c) {
				sent.add(hexs(c));
				return sw(sent.size() == 1 ? "6283" : sent.size() == 2 ? "6A80" : "9000");
			}
		};
		String put = "8610" + "04DA9F790A00000000050000000000";
		String script = "723D9F180400000001" + put + "01" + put + "02" + put + "03";
		Map<String, Object> env = Collections.singletonMap("appInstance", card.app());
		assertEquals("6A80", new com.dranolia.gf.reader.action.PaymentICAction(env).runIssuerScript(script));
		assertEquals(2, sent.size());
		sent.clear();
		assertEquals("6A80", new com.ht.reader.action.PaymentICAction(env).runIssuerScript(script));
		assertEquals(2, sent.size());
		sent.clear();
		assertEquals("6A80", new com.brarator.reader.action.PaymentICAction(env).runIssuerScript(script));
		assertEquals(2, sent.size());
	}

	@Test
	public void readerErrorCodesByRange() {
		assertEquals("success", new ErrorMessage(0).getDescription());
		assertEquals("Internal Error", new ErrorMessage(3).getDescription());
		assertEquals("DLL ERROR", new ErrorMessage(90).getDescription());
		assertEquals("Write card fail", new ErrorMessage(113).getDescription());
		assertEquals("Response length error", new ErrorMessage(118).getDescription());
	}
}
