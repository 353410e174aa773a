/*
 * Retrieves a balance and a card number from a secure-element applet by sending fixed command
 * bytes through seMedia. Each method selects the applet, sends two commands in order, checking the
 * first status word before the second goes out, and closes the applet in a finally before parsing
 * the second reply. Transport failures become SException(-16); status exceptions raised in the try
 * pass through untouched.
 */
package com.zenrevan.wallet.core.se.instance;

import android.util.Log;

import com.zenrevan.wallet.core.se.ISEMedia;
import com.zenrevan.wallet.core.se.SException;
import com.zenrevan.wallet.core.se.util.HexString;

import java.io.IOException;

public class TransitZZ extends Applet {
    private static final String AID = "5A5A54434B2E4E464345502E32373731";

    public TransitZZ(ISEMedia media, String aid ) {
        super(media, aid);
    }

    @Override
    public long getBalance() throws SException {
        byte[] balance = null;
        // Runs before the try, so closeApplet in the finally does not cover a failure here.
        selApplet();

        byte[] cmd1 = {0x00, (byte)0xa4, 0x00, 0x00, 0x02, 0x3f, 0x01 };
        byte[] cmd2 = {(byte)0x80, 0x5c, 0x00, 0x01, 0x04 };
        byte[] resBalance;
        try {
            final byte[] res = seMedia.exchangeAPDU(cmd1);
            // The balance command is sent only once this first status word passes.
            swChecker.setSW(res).checkSW();
            resBalance = seMedia.exchangeAPDU(cmd2);
        } catch (IOException e) {
            throw new SException(-16);
        } catch (SException e) {
            throw e;
        } finally {
            // Executes on every exit, so parsing below always happens with the applet closed.
            closeApplet();
        }

        // Any reply of 2 or more bytes gets its status word checked; a 0- or 1-byte reply or null
        // skips straight to 0.
        if (resBalance != null && resBalance.length >= 2) {
            swChecker.setSW(resBalance).checkSW();
        }
        if (resBalance != null && resBalance.length > 2) {
            balance = new byte[4];
            // The read asks for 4 bytes; a 3-byte reply makes arraycopy throw.
            System.arraycopy(resBalance, 0, balance, 0, balance.length);
            Log.d(TAG, "balance = " + HexString.bytesToHexString(balance));
        }
        // Example: the bytes 00 00 07 D0 parse to 2000. A bare 9000 gives 0.
        return balance != null && balance.length > 0 ? Long.parseLong(HexString.bytesToHexString(balance), 16) : 0;
    }

    @Override
    public String getCardNumber() throws SException {
        byte[] cardNumber = null;
        selApplet();

        byte[] cmd1 = {0x00, (byte)0xa4, 0x00, 0x00, 0x02, 0x3f, 0x00 };
        // The last byte asks for 5 bytes, matching the 5-byte copy below.
        byte[] cmd2 = {0x00, (byte)0xb0, (byte)0x95, 0x11, 0x05 };
        byte[] resCardNumber;

        try {
            final byte[] res = seMedia.exchangeAPDU(cmd1);
            // The card-number read is sent only after this status word passes.
            swChecker.setSW(res).checkSW();
            resCardNumber = seMedia.exchangeAPDU(cmd2);
        } catch (IOException e) {
            throw new SException(-16);
        } catch (SException e) {
            throw e;
        } finally {
            closeApplet();
        }

        if (resCardNumber != null && resCardNumber.length > 2) {
            // Replies of 2 bytes or fewer never reach this check and yield an empty string.
            swChecker.setSW(resCardNumber).checkSW();
            Log.d(TAG, "resCardNumber = " + resCardNumber.toString());
            Log.d(TAG, "resCardNumber = " + HexString.bytesToHexString(resCardNumber));
            cardNumber = new byte[5];
            // A reply of 3 or 4 bytes is too short for this copy and makes arraycopy throw.
            System.arraycopy(resCardNumber, 0, cardNumber, 0, cardNumber.length);
            Log.d(TAG, "card number = " + cardNumber);
            Log.d(TAG, "card number = " + HexString.bytesToHexString(cardNumber));
        }
        // The 5 bytes become 10 hex characters, so bytes 01 23 45 67 89 give 0123456789.
        return cardNumber == null ? "" : HexString.bytesToHexString(cardNumber);
    }
}
