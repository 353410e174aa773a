/*
 * Reads a test card through a transaction object that wraps an action bound to the card's app
 * instance, first the balance, then the transaction log for the card's AID. The balance check
 * takes twelve hex digits after the first three bytes of the response data, and the log is checked
 * as a list of two entries, each looked up by tag.
 */
package com.lanvelix.unicom.reader;

import static org.junit.Assert.assertEquals;

import com.brarator.reader.PbocTestCard;
import com.lanvelix.unicom.reader.action.PaymentUnicomICAction;
import com.lanvelix.unicom.reader.trans.PaymentUnicomICTransaction;
import com.lanvelix.unicom.reader.util.Parameter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The APDUResponse reader family as sp_11003000's UnicomPaymentCard uses it: balance and transaction log. */
@RunWith(RobolectricTestRunner.class)
public class UnicomCardReadTest {
	@Test
	public void readsBalanceAndTransactionLog() throws Exception {
		PbocTestCard card = new PbocTestCard();
		Map<String, Object> env = new HashMap<String, Object>();
		env.put("appInstance", card.app());
		PaymentUnicomICTransaction t = new PaymentUnicomICTransaction(new PaymentUnicomICAction(env));
		APDUResponse balance = t.getCardBalance();
		assertEquals("9000", balance.getResponseSw());
		// Characters 6 to 18 of the hex data are bytes 3 to 8, a six-byte field after a three-byte
		// prefix.
		assertEquals("000000012345", balance.getResponseStrData().substring(6, 18));
		List<Parameter<String>> log = t.getTransDetails(PbocTestCard.AID);
		assertEquals(2, log.size());
		// Each log entry maps a tag to its hex value, so entries are checked by tag, not by
		// position in the record.
		assertEquals("48656C6C6F000000000000000000000000000000", log.get(0).get("9F4E"));
		assertEquals("000000002000", log.get(1).get("9F02"));
	}
}
