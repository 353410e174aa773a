/*
 * Every public call becomes one APDU through send, which selects the CRS applet, exchanges and
 * closes the channel even on failure; GET STATUS replies are walked as TLV into Application
 * objects, while SET STATUS replies only have their status word checked.
 */
package com.zenrevan.wallet.core.se.instance;

import com.zenrevan.wallet.core.se.ISEMedia;
import com.zenrevan.wallet.core.se.SException;
import com.zenrevan.wallet.core.se.util.HexString;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The contactless registry service (CRS) applet. GET STATUS (80F2 40 00, filter 4F) lists the
 * applications as 61 { 4F aid, 9F70 status, 87 priority }; SET STATUS (80F0) with P1 01 sets
 * activation (P2 01 on, 00 off), P1 02 the priority (P2 01 main, 02 one-time main, 03 reset
 * one-time main) and P1 03 the contactless interface (P2 01 on, 00 off).
 */
public class CRSApplication extends Applet {
	public static final String CRS_AID = "A00000015143525300";

	public static class Application {
		public String aid;
		public int status;
		public int priority;
	}

	public CRSApplication(ISEMedia seMedia) {
		super(seMedia, CRS_AID);
	}

	private byte[] send(int ins, int p1, int p2, String aid) throws SException {
		// Data is 4F, the AID's byte length and the AID: "A0000001" gives 4F 04 A0 00 00 01 and Lc
		// 06; an empty aid gives 4F 00, which getStatus sends to list every application.
		byte[] data = aid == null ? new byte[0] : HexString.hexStringToBytes("4F" + String.format("%02X", aid.length() / 2) + aid);
		byte[] cmd = new byte[5 + data.length];
		cmd[0] = (byte) 0x80;
		cmd[1] = (byte) ins;
		cmd[2] = (byte) p1;
		cmd[3] = (byte) p2;
		cmd[4] = (byte) data.length;
		System.arraycopy(data, 0, cmd, 5, data.length);
		selApplet();
		try {
			return seMedia.exchangeAPDU(cmd);
		} catch (IOException e) {
			throw new SException(-16);
		} finally {
			closeApplet();
		}
	}

	private Application[] getStatus(String aid) throws SException {
		byte[] res = send(0xF2, 0x40, 0x00, aid == null ? "" : aid);
		ArrayList<Application> apps = new ArrayList<Application>();
		// 6A88 alone means no matching application, answered with an empty array instead of an
		// exception.
		if (res != null && res.length == 2 && res[0] == 0x6A && res[1] == (byte) 0x88) {
			return new Application[0];
		}
		swChecker.setSW(res).checkSW();
		Application app = null;
		// Stops two bytes early so the status word stays out of the TLV walk.
		for (int i = 0; i < res.length - 2; ) {
			int tag = res[i] & 0xFF;
			// A 9F first byte starts a two-byte tag; i moves onto its second byte so the length is
			// read right after it.
			if (tag == 0x9F) {
				tag = 0x9F00 | (res[++i] & 0xFF);
			}
			int len = res[i + 1] & 0xFF;
			int pos = i + 2;
			// 61 is a container: i moves to its first child instead of skipping its length, so the
			// 4F, 9F70 and 87 inside fill the app just created. Example: 61 07 4F 02 A0 01 87 01
			// 03 90 00 gives aid "A001" and priority 3.
			if (tag == 0x61) {
				app = new Application();
				apps.add(app);
				i = pos;
				continue;
			} else if (tag == 0x4F) {
				byte[] v = new byte[len];
				System.arraycopy(res, pos, v, 0, len);
				app.aid = HexString.bytesToHexString(v);
			} else if (tag == 0x9F70) {
				app.status = res[pos] & 0xFF;
			} else if (tag == 0x87) {
				app.priority = res[pos] & 0xFF;
			}
			// Any other tag is skipped by its length.
			i = pos + len;
		}
		return apps.toArray(new Application[apps.size()]);
	}

	private void setStatus(int p1, int p2, String aid) throws SException {
		swChecker.setSW(send(0xF0, p1, p2, aid)).checkSW();
	}

	public Application[] getAllApplication() throws SException {
		return getStatus(null);
	}

	/** Null when the CRS doesn't list aid (6A88). */
	public Application getApplication(String aid) throws SException {
		Application[] apps = getStatus(aid);
		return apps.length > 0 ? apps[0] : null;
	}

	public void activateApp(String aid) throws SException {
		setStatus(0x01, 0x01, aid);
	}

	public void deactivateApp(String aid) throws SException {
		setStatus(0x01, 0x00, aid);
	}

	public void setMainApp(String aid) throws SException {
		setStatus(0x02, 0x01, aid);
	}

	public void setOneTimeMainApp(String aid) throws SException {
		setStatus(0x02, 0x02, aid);
	}

	public void resetOneTimeMainApp(String aid) throws SException {
		setStatus(0x02, 0x03, aid);
	}

	public void turnOnContactlessIF() throws SException {
		setStatus(0x03, 0x01, null);
	}

	public void turnOffContactlessIF() throws SException {
		setStatus(0x03, 0x00, null);
	}
}
