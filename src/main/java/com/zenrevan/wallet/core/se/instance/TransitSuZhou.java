/*
 * Fetches a balance and a card number from a secure-element applet by exchanging fixed command
 * bytes through seMedia. Both methods open with the same two commands, each status word checked
 * before the next send, then issue their own read as the third command. The applet is selected
 * before and closed in a finally after the exchanges, so parsing always works on bytes received
 * while it was open. Transport errors become SException(-16); status errors raised in the try
 * propagate unchanged.
 */
package com.zenrevan.wallet.core.se.instance;

import android.util.Log;

import com.zenrevan.wallet.core.se.ISEMedia;
import com.zenrevan.wallet.core.se.SException;
import com.zenrevan.wallet.core.se.util.HexString;

import java.io.IOException;

public class TransitSuZhou extends Applet {

    private static final String AID = "535558494E2E4D46";

    public TransitSuZhou(ISEMedia media, String aid) {
        super(media, aid);
    }

    @Override
    public long getBalance() throws SException {
        byte[] balance = null;
        // Called outside the try; if it throws, closeApplet is not reached from here.
        selApplet();
        byte[] cmd1 = {0x00,(byte) 0xa4, 0x00, 0x00, 0x02, (byte)0xdf, 0x01 };
        byte[] cmd2 = {0x00, 0x20, 0x00, 0x00, 0x03, 0x12, 0x34, 0x56 };
        byte[] cmd3 = {(byte)0x80, 0x5c, 0x00, 0x01, 0x04 };
        byte[] resBalance;

        try {
            final byte[] res = seMedia.exchangeAPDU(cmd1);
            swChecker.setSW(res).checkSW();
            final byte[] res2 = seMedia.exchangeAPDU(cmd2);
            // The second command's status word must pass before the balance read goes out, so both
            // leading steps are preconditions for that read.
            swChecker.setSW(res2).checkSW();
            resBalance = seMedia.exchangeAPDU(cmd3);
        } catch (IOException e) {
            throw new SException(-16);
        } catch (SException e) {
            throw e;
        } finally {
            // Closes the applet on success and on every exception, before the response is looked
            // at.
            closeApplet();
        }

        if (resBalance != null && resBalance.length == 2) {
            // A bare status word is checked only when the reply is exactly 2 bytes; a 0- or 1-byte
            // reply returns 0 without a check.
            swChecker.setSW(resBalance).checkSW();
        }
        if (resBalance != null && resBalance.length > 2) {
            // Data-bearing replies miss the length == 2 branch, so they get their status check
            // here.
            swChecker.setSW(resBalance).checkSW();
            balance = new byte[4];
            // The read asks for 4 bytes; a 3-byte reply makes arraycopy throw.
            System.arraycopy(resBalance, 0, balance, 0, balance.length);
            Log.d(TAG, "balance = " + HexString.bytesToHexString(balance));
        }
        // Example: the bytes 00 00 13 88 parse to 5000. A bare 9000 gives 0.
        return balance != null && balance.length > 0 ? Long.parseLong(HexString.bytesToHexString(balance), 16) : 0;
    }

    @Override
    public String getCardNumber() throws SException {
        byte[] cardNumber = null;

        selApplet();

        // These first two commands match those sent by getBalance, in the same order.
        byte[] cmd1 = {0x00, (byte)0xa4, 0x00, 0x00, 0x02, (byte)0xdf, 0x01 };
        byte[] cmd2 = {0x00, 0x20, 0x00, 0x00, 0x03, 0x12, 0x34, 0x56};
        byte[] cmd3 = {0x00, (byte)0xb0, (byte)0x95, 0x01, 0x08};
        byte[] resCardNumber;

        try {
            final byte[] res1 = seMedia.exchangeAPDU(cmd1);
            swChecker.setSW(res1).checkSW();
            final byte[] res2 = seMedia.exchangeAPDU(cmd2);
            // If either leading step reports a failing status, the card-number read is never sent.
            swChecker.setSW(res2).checkSW();
            resCardNumber = seMedia.exchangeAPDU(cmd3);
        } catch (IOException e) {
            throw new SException(-16);
        } catch (SException e) {
            throw e;
        } finally {
            // Runs on every exit path, so the applet is closed before the card number is parsed.
            closeApplet();
        }

        // Replies of 2 bytes or fewer skip the status check and produce an empty string.
        if (resCardNumber != null && resCardNumber.length > 2) {
            swChecker.setSW(resCardNumber).checkSW();
            Log.d(TAG, "resCardNumber = " + HexString.bytesToHexString(resCardNumber));
            cardNumber = new byte[8];
            // The read asks for 8 bytes, taken from offset 0; a reply of 3 to 7 bytes makes
            // arraycopy throw.
            System.arraycopy(resCardNumber, 0, cardNumber, 0, cardNumber.length);
            Log.d(TAG, "card number = " + HexString.bytesToHexString(cardNumber));
        }
        // The 8 bytes become 16 hex characters.
        return cardNumber == null ? "" : HexString.bytesToHexString(cardNumber);
    }
}
