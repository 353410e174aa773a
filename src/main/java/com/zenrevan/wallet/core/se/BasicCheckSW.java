/*
 * Maps status words to SException codes: 9000 passes, 6283 throws -2, 6A82 throws -17, and any
 * other pair, including the 0000 set for a short response, throws -1.
 */
package com.zenrevan.wallet.core.se;

/**
 * Checks the status words of an APDU response.
 */
public class BasicCheckSW extends AbstractCheckSW {
	public BasicCheckSW() {
		super();
	}
	public BasicCheckSW(byte[] res) {
		super(res);
	}
	
	@Override
	public void checkSW() throws SException{
		if(sw1 == (byte)0x90 && sw2 == (byte)0x00){
		}else if(sw1 == (byte)0x62 && sw2 == (byte)0x83){
			throw new SException(-2);
		}else if(sw1 == (byte)0x6a && sw2 == (byte)0x82){
			throw new SException(-17);
		}else{
			throw new SException(-1);
		}
	}
}
