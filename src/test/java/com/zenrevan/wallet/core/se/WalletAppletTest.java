/*
 * Installs the wallet applet from the TSM catalog on a reset SIM and connects to it through
 * SimAllianceUICC. It then runs WalletApplet's PIN lifecycle, cryptogram and wallet id calls in
 * one sequence, where each step relies on the PIN state the step before left.
 */
package com.zenrevan.wallet.core.se;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.zenrevan.wallet.core.se.instance.WalletApplet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.SimCard;
import standin.TsmServer;

/** The wallet management applet's PIN, cryptogram and wallet id on the stand-in SIM. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WalletAppletTest {

	/**
	 * Folds a failed verify into one number, errCode × 10 − tries left. For example, -152 is code
	 * -15 with two tries left, and -140 is code -14 with none left.
	 */
	private static int failure(WalletApplet wallet, String pin) {
		try {
			wallet.verifyPIN(pin);
			fail();
			return 0;
		} catch (SException e) {
			return e.getInformation().errCode * 10 - e.getInformation().leftPinCount;
		}
	}

	@Test
	public void managesThePinAndTheCryptogram() throws Exception {
		TsmServer.Service wma = TsmServer.catalog().get("110010000001");
		SimCard.reset().install(wma.aid, wma.body);
		SimAllianceUICC uicc = new SimAllianceUICC(RuntimeEnvironment.getApplication());
		uicc.openConnection();
		// The loop waits for isConnected before the applet is used.
		while (!uicc.isConnected()) {
			Thread.sleep(10);
		}
		WalletApplet wallet = new WalletApplet(uicc);
		assertFalse(wallet.isPinEnabled());
		wallet.enablePIN("000000");
		assertTrue(wallet.isPinEnabled());
		assertEquals(-152, failure(wallet, "111111"));
		wallet.changePIN("000000", "123456");
		wallet.verifyPIN("123456");
		// The successful verify restored the tries, so the first wrong PIN again leaves two. After
		// three failures the error code changes.
		assertEquals(-152, failure(wallet, "000000"));
		assertEquals(-151, failure(wallet, "000000"));
		assertEquals(-140, failure(wallet, "000000"));
		wallet.unblockUserPIN("654321", "12345678");
		// disablePIN takes 654321, the first argument that was passed to the unblock.
		wallet.disablePIN("654321");
		assertFalse(wallet.isPinEnabled());

		wallet.makeCryptogram("0102030405060708");
		// The MAC comes back as 16 hex characters.
		assertEquals(16, wallet.getCMac().length());
		assertFalse(wallet.confirmCryptogram("0000000000000000"));
		assertEquals("1107000000000003", wallet.getWalletId());
	}
}
