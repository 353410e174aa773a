package com.zenrevan.wallet.core.se.instance;

import com.zenrevan.wallet.core.se.ISEMedia;
import com.zenrevan.wallet.core.se.SException;
import com.zenrevan.wallet.core.se.util.HexString;

import java.io.IOException;

/**
 * The wallet management applet (WMA): user PIN (reference 01, ASCII digits) through VERIFY 0020,
 * CHANGE 0024 (old||new), DISABLE 0026, ENABLE 0028 and RESET RETRY COUNTER 002C (unblock
 * code||new PIN); 63Cx means a wrong PIN with x tries left, 6983 a blocked PIN. The cryptogram
 * (8010: wallet id, counter, CRV, MAC) is answered by the host's MAC (8088); the wallet id is
 * GET DATA tag 42.
 */
public class WalletApplet extends Applet {
	public static final String WMA_AID = "F0000000000191452F02010100000081";
	private String crv = "00000000";
	private String cMac = "00000000";

	public WalletApplet(ISEMedia seMedia) {
		super(seMedia, WMA_AID);
	}

	private byte[] send(int cla, int ins, int p1, int p2, byte[] data) throws SException {
		return send(cla, ins, p1, p2, data, true, true);
	}

	/** select false sends on the channel left open by the last command, close false leaves it open. */
	private byte[] send(int cla, int ins, int p1, int p2, byte[] data, boolean select, boolean close) throws SException {
		byte[] cmd = new byte[data == null ? 4 : 5 + data.length];
		cmd[0] = (byte) cla;
		cmd[1] = (byte) ins;
		cmd[2] = (byte) p1;
		cmd[3] = (byte) p2;
		if (data != null) {
			cmd[4] = (byte) data.length;
			System.arraycopy(data, 0, cmd, 5, data.length);
		}
		if (select) {
			selApplet();
		}
		try {
			return seMedia.exchangeAPDU(cmd);
		} catch (IOException e) {
			throw new SException(-16);
		} finally {
			if (close) {
				closeApplet();
			}
		}
	}

	private void pinCommand(int ins, String data) throws SException {
		byte[] res = send(0x00, ins, 0x00, 0x01, data.getBytes());
		checkPinSW(res);
		swChecker.setSW(res).checkSW();
	}

	private static void checkPinSW(byte[] res) throws SException {
		if (res != null && res.length >= 2 && res[res.length - 2] == 0x63) {
			SException ex = new SException(-15);
			ex.getInformation().leftPinCount = res[res.length - 1] & 0x0F;
			throw ex;
		}
		if (res != null && res.length >= 2 && res[res.length - 2] == 0x69 && res[res.length - 1] == (byte) 0x83) {
			throw new SException(-14);
		}
	}

	public void verifyPIN(String pin) throws SException {
		pinCommand(0x20, pin);
	}

	public void enablePIN(String pin) throws SException {
		pinCommand(0x28, pin);
	}

	public void disablePIN(String pin) throws SException {
		pinCommand(0x26, pin);
	}

	public void changePIN(String oldPin, String newPin) throws SException {
		pinCommand(0x24, oldPin + newPin);
	}

	public void unblockUserPIN(String pin, String unlockCode) throws SException {
		pinCommand(0x2C, unlockCode + pin);
	}

	/** An empty VERIFY answers 9000 when no PIN is required. */
	public boolean isPinEnabled() throws SException {
		byte[] res = send(0x00, 0x20, 0x00, 0x01, null);
		if (res != null && res.length >= 2 && res[res.length - 2] == 0x63) {
			return true;
		}
		checkPinSW(res);
		swChecker.setSW(res).checkSW();
		return false;
	}

	/** Leaves the applet selected for confirmCryptogram. */
	public void makeCryptogram(String hexHRV) throws SException {
		byte[] res;
		try {
			res = send(0x80, 0x10, 0x00, 0x01, HexString.hexStringToBytes(hexHRV), true, false);
			swChecker.setSW(res).checkSW();
		} catch (SException e) {
			closeApplet();
			throw e;
		}
		String hex = HexString.bytesToHexString(res);
		crv = hex.substring(18, 34);
		cMac = hex.substring(34, 50);
	}

	/** After makeCryptogram, on its channel; false when the card rejects the host MAC (6300). */
	public boolean confirmCryptogram(String hexHMac) throws SException {
		byte[] res = send(0x80, 0x88, 0x00, 0x00, HexString.hexStringToBytes(hexHMac), false, true);
		if (res != null && res.length == 2 && res[0] == 0x63 && res[1] == 0x00) {
			return false;
		}
		swChecker.setSW(res).checkSW();
		return true;
	}

	public String getCrv() {
		return crv;
	}

	public String getCMac() {
		return cMac;
	}

	public String getWalletId() throws SException {
		byte[] res = send(0x80, 0xCA, 0x00, 0x42, new byte[0]);
		swChecker.setSW(res).checkSW();
		String hex = HexString.bytesToHexString(res);
		return hex.substring(4, hex.length() - 4);
	}
}
