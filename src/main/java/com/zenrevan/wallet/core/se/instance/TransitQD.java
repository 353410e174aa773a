/*
 * Talks to a secure-element applet through seMedia to fetch a balance and a card number, using
 * fixed command bytes and the shared swChecker. Both methods follow the same order: select the
 * applet, exchange commands inside a try, close the applet in the finally, then parse whatever
 * response was kept. Transport failures surface as SException(-16); status errors raised inside
 * the try pass through unchanged.
 */
package com.zenrevan.wallet.core.se.instance;

import android.util.Log;

import com.zenrevan.wallet.core.se.ISEMedia;
import com.zenrevan.wallet.core.se.SException;
import com.zenrevan.wallet.core.se.util.HexString;

import java.io.IOException;

public class TransitQD extends Applet {
    private static final int CARD_NO_LENGTH = 12;
    private static final String AID = "315041592E5359532E4444463031";

    public TransitQD(ISEMedia media, String aid) {
        super(media, aid);
    }

    @Override
    public long getBalance() throws SException {
        byte[] balance = null;
        // Called outside the try, so if it throws, the finally that closes the applet is not
        // reached from this method.
        selApplet();

        byte[] cmd1 = {0x00, (byte)0xa4, 0x00, 0x00, 0x02, (byte)0x3f, 0x01};
        byte[] cmd2 = {(byte)0x80, 0x5c, 0x00, 0x02, 0x04};
        byte[] resBalance;

        try {
            final byte[] res = seMedia.exchangeAPDU(cmd1);
            // Checking this status word first keeps the balance command from being sent after a
            // failed first step.
            swChecker.setSW(res).checkSW();
            resBalance = seMedia.exchangeAPDU(cmd2);
        } catch (IOException e) {
            throw new SException(-16);
        } catch (SException e) {
            throw e;
        } finally {
            // Closing here happens on both normal and exceptional exits, before any parsing.
            closeApplet();
        }

        // A length above 2 means data came before the status word. A bare status word is checked
        // and returns 0 only when it reports success.
        if (resBalance != null && resBalance.length == 2) {
            swChecker.setSW(resBalance).checkSW();
        }
        if (resBalance != null && resBalance.length > 2) {
            // This check is needed again because the length == 2 branch above never runs for a
            // reply that carries data.
            swChecker.setSW(resBalance).checkSW();
            balance = new byte[4];
            System.arraycopy(resBalance, 0, balance, 0, balance.length);
            Log.d(TAG, "balance = " + HexString.bytesToHexString(balance));
        }

        // For the bytes 00 00 27 10 the hex string is 00002710, which parses to 10000; empty,
        // 1-byte or null replies fall through to 0.
        return balance != null && balance.length > 0 ? Long.parseLong(HexString.bytesToHexString(balance), 16) : 0;
    }

    @Override
    public String getCardNumber() throws SException {
        byte[] cardNumber = null;
        selApplet();
        byte[] cmd1 = {0x00, (byte)0xB0, (byte)0x85, 0x08, 0x08 };
        byte[] resCardNumber;

        try {
            resCardNumber = seMedia.exchangeAPDU(cmd1);
        } catch (IOException e) {
            throw new SException(-16);
        } catch (SException e) {
            throw e;
        } finally {
            closeApplet();
        }

        // Replies of 0 to 2 bytes skip the status check and yield an empty string.
        if (resCardNumber != null && resCardNumber.length > 2) {
            swChecker.setSW(resCardNumber).checkSW();
            Log.d(TAG, "resCardNumber = " + HexString.bytesToHexString(resCardNumber));
            cardNumber = new byte[8];
            // The command asks for 8 bytes, matching this copy from offset 0; a reply of 3 to 7
            // bytes makes arraycopy throw.
            System.arraycopy(resCardNumber, 0, cardNumber, 0, cardNumber.length);
            Log.d(TAG, "card number = " + HexString.bytesToHexString(cardNumber));
        }

        return cardNumber == null ? "" : HexString.bytesToHexString(cardNumber);
    }
}
