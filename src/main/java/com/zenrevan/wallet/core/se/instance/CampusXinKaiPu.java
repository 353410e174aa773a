/*
 * Reads a campus card's balance and card number by exchanging APDUs with an applet through
 * seMedia. Each method calls selApplet and sends one setup command, or two for getBalance, with
 * each setup status checked by swChecker. It then sends the read command and calls closeApplet in
 * finally however the exchange ends. An IOException becomes SException(-16), while an SException
 * passes through unchanged. The status of the read response is checked only after closing, and its
 * data is decoded either as a four-byte unsigned balance or as twenty bytes of GBK text.
 */
package com.zenrevan.wallet.core.se.instance;

import android.util.Log;

import com.zenrevan.wallet.core.se.ISEMedia;
import com.zenrevan.wallet.core.se.SException;
import com.zenrevan.wallet.core.se.util.HexString;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Reads balance and card number from the campus card applet.
 */

public class CampusXinKaiPu extends Applet {
	private static final String AID = "4E432E65436172642E4444463031";
	
	public CampusXinKaiPu(ISEMedia seMedia, String aid) {
		super(seMedia, aid);
	}
	
	public long getBalance() throws SException {
		byte[] balance = null;
		byte[] res;
		// selApplet runs before the try, so if it throws, closeApplet is not called.
		selApplet();
		byte[] cmdInit1 = {0x00, (byte)0xa4, 0x00, 0x00, 0x02, (byte)0xec, 0x01};
		byte[] cmdInit2 = {0x00, (byte)0xa4, 0x00, 0x00, 0x02, (byte)0xec, (byte)0x11};
		
		byte[] cmdBalance = {(byte)0x80, 0x5c, 0x00, 0x02, 0x04};
		byte[] resBalance;
		try{
			res = seMedia.exchangeAPDU(cmdInit1);
			// A failing status on a setup command stops the sequence before the read; finally
			// still closes the applet.
			swChecker.setSW(res).checkSW();
			res = seMedia.exchangeAPDU(cmdInit2);
			swChecker.setSW(res).checkSW();						
			resBalance = seMedia.exchangeAPDU(cmdBalance);
		}catch( IOException e ){
			throw new SException( -16 );
		}catch( SException e ){
			throw e;
		}finally{
			closeApplet();
		}

		// Status words are checked only after the applet is closed. A bare 9000 gives balance 0.
		if( resBalance != null && resBalance.length == 2 ) {
			swChecker.setSW( resBalance ).checkSW();
		}
		// The status check reads the last two bytes, and the balance is taken from the first four
		// data bytes.
		if( resBalance != null && resBalance.length > 2 ) {
			swChecker.setSW( resBalance ).checkSW();
			balance = new byte[4];
			System.arraycopy(resBalance, 0, balance, 0, balance.length);
			Log.d(TAG, "balance = " + HexString.bytesToHexString(balance));
		}
		// Example: data bytes 00 00 27 10 give the hex string "00002710", which parses to 10000;
		// four bytes fit in a long, so the value is never negative.
		return (balance == null || balance.length <= 0) ? 0 : Long.parseLong(HexString.bytesToHexString(balance), 16);
	}
	
	/**
	 * Same as getBalance but sends only the second setup command before the read.
	 */
	public long getBalanceE() throws SException {
		byte[] balance = null;
		byte[] res;
		selApplet();
		byte[] cmdInit2 = {0x00, (byte)0xa4, 0x00, 0x00, 0x02, (byte)0xec, (byte)0x11};
		
		byte[] cmdBalance = {(byte)0x80, 0x5c, 0x00, 0x02, 0x04};
		byte[] resBalance;
		try{
			res = seMedia.exchangeAPDU(cmdInit2);
			swChecker.setSW(res).checkSW();						
			resBalance = seMedia.exchangeAPDU(cmdBalance);
		}catch( IOException e ){
			throw new SException( -16 );
		}catch( SException e ){
			throw e;
		}finally{
			closeApplet();
		}

		if( resBalance != null && resBalance.length == 2 ) {
			swChecker.setSW( resBalance ).checkSW();
		}
		if( resBalance != null && resBalance.length > 2 ) {
			swChecker.setSW( resBalance ).checkSW();
			balance = new byte[4];
			System.arraycopy(resBalance, 0, balance, 0, balance.length);
			Log.d(TAG, "balance = " + HexString.bytesToHexString(balance));
		}
		return (balance == null || balance.length <= 0) ? 0 : Long.parseLong(HexString.bytesToHexString(balance), 16);
	}
	
	/**
	 * The last byte of the read command, 0x14, requests 20 bytes, matching the 20-byte copy below.
	 */
	public String getCardNumber() throws SException {
		String cardNumberStr = null;
		String cardNumberHexStr;
		selApplet();
		
		//cmd: 00 A4 00 00 02 EC 01
		byte[] cmdInit1 = {0x00, (byte)0xa4, 0x00, 0x00, 0x02, (byte)0xec, 0x01};
		
		//cmd: 00 B0 96 84 14
		byte[] cmdCardNumber = {0x00, (byte)0xb0, (byte)0x96, (byte)0x84, 0x14};
		byte[] resCardNumber;
		byte[] res;

		try{
			res = seMedia.exchangeAPDU(cmdInit1);
			swChecker.setSW(res).checkSW();
			resCardNumber = seMedia.exchangeAPDU(cmdCardNumber);
		}catch( IOException e ){
			throw new SException( -16 );
		}catch( SException e ){
			throw e;
		}finally{
			closeApplet();
		}		
		// A response of exactly two bytes is not status-checked here, and null is returned.
		if( resCardNumber != null && resCardNumber.length > 2 ) {
			swChecker.setSW( resCardNumber ).checkSW();
			Log.d(TAG, "resCardNumber = " + HexString.bytesToHexString(resCardNumber));
			byte[] cardNumber = new byte[20];
			System.arraycopy(resCardNumber, 0, cardNumber, 0, cardNumber.length);
			cardNumberHexStr = HexString.bytesToHexString(cardNumber);
			Log.d(TAG, "card number hex string = " + cardNumberHexStr);
			try {
				// trim removes leading and trailing characters up to U+0020, so space or NUL
				// padding in the 20 bytes is dropped; if GBK is unavailable the result is null.
				cardNumberStr = new String(cardNumber, "GBK").trim();
				Log.d(TAG, "card number = " + cardNumberStr);
			} catch (UnsupportedEncodingException e) {
				cardNumberStr = null;
			}
		}		
		return cardNumberStr;
	}
	
	/**
	 * Same as getCardNumber but sends a different setup command before the read.
	 */
	public String getCardNumberE() throws SException {
		String cardNumberStr = null;
		String cardNumberHexStr;
		selApplet();
		
		//cmd: 00 A4 00 00 02 7F 01
		byte[] cmdInit2 = {0x00, (byte)0xa4, 0x00, 0x00, 0x02, (byte)0x7f, 0x01};
		
		//cmd: 00 B0 96 84 14
		byte[] cmdCardNumber = {0x00, (byte)0xb0, (byte)0x96, (byte)0x84, 0x14};
		byte[] resCardNumber;
		byte[] res;
		try{
			res = seMedia.exchangeAPDU(cmdInit2);
			swChecker.setSW(res).checkSW();
			resCardNumber = seMedia.exchangeAPDU(cmdCardNumber);
		}catch( IOException e ){
			throw new SException( -16 );
		}catch( SException e ){
			throw e;
		}finally{
			closeApplet();
		}		
		if( resCardNumber != null && resCardNumber.length > 2 ) {
			swChecker.setSW( resCardNumber ).checkSW();
			Log.d(TAG, "resCardNumber = " + HexString.bytesToHexString(resCardNumber));
			byte[] cardNumber = new byte[20];
			System.arraycopy(resCardNumber, 0, cardNumber, 0, cardNumber.length);
			cardNumberHexStr = HexString.bytesToHexString(cardNumber);
			Log.d(TAG, "card number hex string = " + cardNumberHexStr);
			try {
				cardNumberStr = new String(cardNumber, "GBK").trim();
				Log.d(TAG, "card number = " + cardNumberStr);
			} catch (UnsupportedEncodingException e) {
				cardNumberStr = null;
			}
		}		
		return cardNumberStr;
	}
}
