/*
 * Keeps a PIN in memory with a starting value and five tries. Enabling, disabling and changing the
 * PIN each call verifyPIN first, so a wrong PIN uses up a try and leaves the PIN and the enabled
 * flag unchanged. unblockUserPIN sets a new PIN and restores all tries.
 */
package com.zenrevan.wallet.core.se.mock;

import com.zenrevan.wallet.core.se.ISEMedia;
import com.zenrevan.wallet.core.se.SException;
import com.zenrevan.wallet.core.se.instance.WalletApplet;

public class MockWalletApplet extends WalletApplet {
	private static final int MAX = 5;
	private String pin = "0000"; 
	private boolean isEnabled;
	/**
	 * Remaining tries run from 5 down to 0; at 0 every verification fails, even with the correct
	 * PIN.
	 */
	private int leftPin = MAX;
	
	public MockWalletApplet(ISEMedia se) {
		super(se);
	}

	@Override
	public void enablePIN(String pin) throws SException {
		verifyPIN(pin);
		isEnabled = true;
	}

	@Override
	public void disablePIN(String pin) throws SException {
		verifyPIN(pin);
		isEnabled = false;
	}

	@Override
	public void changePIN(String oldPin, String newPin) throws SException {
		verifyPIN(oldPin);
		pin = newPin;
	}

	@Override
	public void verifyPIN(String pin) throws SException {
		if (leftPin == 0) {
			// PIN blocked
			throw new SException(-14);
		}
		if (!this.pin.equals(pin)) {
			leftPin--;
			leftPin = Math.max(0, leftPin);
			
			SException ex;
			// Example: four wrong tries leave 1 and throw -15 with that count; the fifth reaches 0
			// and throws -14.
			switch (leftPin) {
			case 0:
				// PIN blocked
				ex = new SException(-14); 
				break;

			default:
				// PIN mismatch, report remaining tries
				ex = new SException(-15);
				ex.getInformation().leftPinCount = leftPin;
			}
			throw ex;
		}
		
		// A correct PIN restores the full MAX tries, unless the PIN is blocked.
		leftPin = MAX;
	}

	@Override
	public void makeCryptogram(String pin) throws SException {
	}

	@Override
	public boolean confirmCryptogram(String pin) throws SException {
		return true;
	}

	@Override
	public String getCrv() {
		return "00000000";
	}
	
	@Override
	public String getCMac() {
		return "73D090E591F75A78";
	}

	@Override
	public void unblockUserPIN(String pin, String unlockCode) throws SException {
		this.pin = pin;
		leftPin = MAX;
	}

	@Override
	public String getWalletId() throws SException {
		return "1107000000000003";
	}

	@Override
	public boolean isPinEnabled() throws SException {
		// False until enablePIN succeeds; verifyPIN never checks it.
		return isEnabled;
	}

}
