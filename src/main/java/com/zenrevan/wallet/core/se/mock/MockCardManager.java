/*
 * Answers card manager queries with a fixed CPLC hex string and an empty CIN, without sending
 * anything to the given secure element.
 */
package com.zenrevan.wallet.core.se.mock;

import com.zenrevan.wallet.core.se.ISEMedia;
import com.zenrevan.wallet.core.se.SException;
import com.zenrevan.wallet.core.se.instance.CardManager;

public class MockCardManager extends CardManager {

	public MockCardManager(ISEMedia se) {
		super(se);
	}

	@Override
	public String getCPLC() throws SException {
		return "9F7F2A42500113534B112304290232010565767CE11121023242500241FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
	}

	@Override
	public String getCIN() throws SException {
		return "";
	}

}
