/*
 * Keeps the last two bytes of an APDU response as status words for a subclass's checkSW; setSW
 * returns this so it chains into checkSW.
 */
package com.zenrevan.wallet.core.se;

import com.zenrevan.wallet.core.se.util.HexString;

/**
 * Checks the status words of an APDU response.
 */
public abstract class AbstractCheckSW{
	protected byte sw1;
	protected byte sw2;

	public AbstractCheckSW(){
	}
	public AbstractCheckSW(byte[] res) {
		setSW(res);
	}
	
	public AbstractCheckSW setSW(byte[] res){
		// A null or one-byte response sets both words to 0.
		if(res != null && res.length >= 2) {
			sw1 = HexString.trimByte(res[res.length - 2]);
			sw2 = HexString.trimByte(res[res.length - 1]);
		}else{
			sw1 = 0;
			sw2 = 0;
		}

		return this;
	}
	
	public abstract void checkSW() throws SException;
}
