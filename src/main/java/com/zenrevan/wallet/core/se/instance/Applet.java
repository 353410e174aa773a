package com.zenrevan.wallet.core.se.instance;

import com.zenrevan.wallet.core.se.AbstractCheckSW;
import com.zenrevan.wallet.core.se.BasicCheckSW;
import com.zenrevan.wallet.core.se.ISEMedia;
import com.zenrevan.wallet.core.se.SException;
import com.zenrevan.wallet.core.se.util.HexString;

/**
 * Base of the applet readers: selects the applet by AID on the secure element's channel, checks
 * status words with swChecker, and closes the channel again.
 */
public abstract class Applet {
	protected static String TAG = "Applet";
	protected ISEMedia seMedia;
	protected String aid;
	protected AbstractCheckSW swChecker = new BasicCheckSW();

	public Applet(ISEMedia seMedia, String aid) {
		this.seMedia = seMedia;
		this.aid = aid;
	}

	/** Opens the channel on aid; the select response must end in 9000. */
	protected byte[] selApplet() throws SException {
		byte[] res = seMedia.openChannel(HexString.hexStringToBytes(aid));
		swChecker.setSW(res).checkSW();
		return res;
	}

	protected void closeApplet() {
		seMedia.closeChannel();
	}

	/** Stored-value balance in fen; an applet without one answers 6D00. */
	public long getBalance() throws SException {
		throw new SException(-7);
	}

	public String getCardNumber() throws SException {
		throw new SException(-7);
	}
}
