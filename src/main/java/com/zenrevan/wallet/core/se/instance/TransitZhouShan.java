/*
 * Reads a transit card's balance and card number through a secure-element applet. Each public
 * method selects the applet and sends a fixed sequence of APDUs through seMedia. It checks each
 * reply's status with the inherited swChecker and closes the applet in a finally block. Both
 * methods send the same first two commands and differ only in the last one. Transport IOExceptions
 * become SException(-16), and SExceptions pass through unchanged.
 */
package com.zenrevan.wallet.core.se.instance;

import android.util.Log;

import com.zenrevan.wallet.core.se.ISEMedia;
import com.zenrevan.wallet.core.se.SException;
import com.zenrevan.wallet.core.se.util.HexString;

import java.io.IOException;

public class TransitZhouShan extends Applet {
    private static final String AID = "0000058000000000000001";

    public TransitZhouShan(ISEMedia seMedia, String aid) {
        super(seMedia, aid);
    }

    /**
     * Returns the balance as an unsigned number built from the first four reply bytes, or 0 when
     * the balance reply carries no data. selApplet runs before the try, so if it throws,
     * closeApplet is not reached here.
     */
    public long getBalance() throws SException {
        byte[] balance = null;

        selApplet();

        // The three commands must go in this order: MF select, then the file below it, then the
        // balance read. A failing status at any step throws and skips the rest.
        byte [] balanceRequest1 = new byte[]{0x00, (byte)0xA4, 0x00, 0x00, 0x02, (byte)0x3F, 0x00, 0x00};
        byte [] balanceRequest2 = new byte[]{0x00, (byte)0xA4, 0x00, 0x00, 0x02, (byte)0x10, 0x01, 0x00};
        byte [] balanceRequest3 = new byte[]{ (byte)0x80, 0x5C, 0x00, 0x02, 0x04 };

        try {
            byte[] resSelectMF = null;
            byte[] resSelectAID = null;
            byte[] resBalance = null;
            // select MF
            resSelectMF = seMedia.exchangeAPDU(balanceRequest1);
            // check response
            swChecker.setSW(resSelectMF).checkSW();

            // select aid
            resSelectAID = seMedia.exchangeAPDU(balanceRequest2);
            // check response
            swChecker.setSW(resSelectAID).checkSW();

            // get balance
            resBalance = seMedia.exchangeAPDU(balanceRequest3);

            // A two-byte reply holds only a status word, and checking it makes an error status
            // throw instead of quietly returning 0.
            if(resBalance != null && resBalance.length == 2) {
                // check response
                swChecker.setSW(resBalance).checkSW();
            }

            // A reply of only a success status word carries no data and is skipped, so the method
            // then returns 0 rather than throwing.
            if(resBalance != null && resBalance.length > 2) {
                // check response
                swChecker.setSW(resBalance).checkSW();

                // balance
                balance = new byte[4];
                // Only the first four bytes are copied, so any later bytes, including the status
                // word, are dropped.
                System.arraycopy(resBalance, 0, balance, 0, balance.length);
                Log.d(TAG, "balance = " + HexString.bytesToHexString(balance));
            }

        } catch (IOException e) {
            // Transport failures become SException(-16), the only checked exception the method
            // declares.
            throw new SException(-16);
        } catch (SException e) {
            throw e;
        } finally {
            closeApplet();
        }
        long balance2 = 0;
        if(balance != null && balance.length > 0) {
            // Four bytes give at most eight hex digits, so the value fits a long and is never
            // negative. For example, bytes 00 00 03 E8 become "000003e8", which parses to 1000.
            balance2 = Long.parseLong(HexString.bytesToHexString(balance),16);
        }
        return balance2;
    }

    /**
     * Returns the first eight reply bytes as 16 hex digits, or an empty string when the read reply
     * carries only a status word.
     */
    public String getCardNumber() throws SException {
        byte[] cardNumber = null;

        selApplet();

        byte [] cardNoRequest1 = new byte[]{0x00, (byte)0xA4, 0x00, 0x00, 0x02, (byte)0x3F, 0x00, 0x00};
        byte [] cardNoRequest2 = new byte[]{0x00, (byte)0xA4, 0x00, 0x00, 0x02, (byte)0x10, 0x01, 0x00};
        byte [] cardNoRequest3 = new byte[]{ 0x00, (byte)0xB0, (byte)0x95, 0x0C, 0x08 };

        try {
            byte[] resSelectMF = null;
            byte[] resSelectAID = null;
            byte[] resCardNumber = null;
            // select MF
            resSelectMF = seMedia.exchangeAPDU(cardNoRequest1);
            // check response
            swChecker.setSW(resSelectMF).checkSW();

            // select aid
            resSelectAID = seMedia.exchangeAPDU(cardNoRequest2);
            // check response
            swChecker.setSW(resSelectAID).checkSW();

            // get card number
            resCardNumber = seMedia.exchangeAPDU(cardNoRequest3);

            if(resCardNumber != null && resCardNumber.length > 2) {
                // check response
                swChecker.setSW(resCardNumber).checkSW();

                // parse response
                Log.d(TAG, "resCardNumber = " + HexString.bytesToHexString(resCardNumber));

               // get card Number
                cardNumber = new byte[8];
                System.arraycopy(resCardNumber, 0, cardNumber, 0, cardNumber.length);
                Log.d(TAG, "card number = " + HexString.bytesToHexString(cardNumber));
            }

        } catch (IOException e) {
            throw new SException(-16);
        } catch (SException e) {
            throw e;
        } finally {
            closeApplet();
        }

        if(cardNumber == null) {
            return "";
        }

        return HexString.bytesToHexString(cardNumber);
    }
}
