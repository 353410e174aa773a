/*
 * Queries an applet on a secure element for a balance and a card number, building each result from
 * the raw bytes seMedia returns. Every method selects the applet, runs a short chain of commands
 * in which each status word is checked before the next command goes out, and closes the applet in
 * a finally before parsing. I/O failures map to SException(-16), and other SExceptions propagate
 * as thrown.
 */
package com.zenrevan.wallet.core.se.instance;

import android.util.Log;

import com.zenrevan.wallet.core.se.ISEMedia;
import com.zenrevan.wallet.core.se.SException;
import com.zenrevan.wallet.core.se.util.HexString;

import java.io.IOException;

public class TransitSY extends Applet {

    private static final String AID = "315041592E5359532E4444463031";

    public TransitSY(ISEMedia media, String aid) {
        super(media, aid);
    }

    @Override
    public long getBalance() throws SException {
        byte[] balance = null;
        // Selection happens before the try, so only the exchanges are guarded by the closing
        // finally.
        selApplet();

        byte[] cmd1 = {0x00, (byte) 0xa4, 0x00, 0x00, 0x02, 0x10, 0x01 };
        byte[] cmd2 = {(byte) 0x80, 0x5c, 0x00, 0x02, 0x04 };
        byte[] resBalance;

        try {
            final byte[] res = seMedia.exchangeAPDU(cmd1);
            // A failed first step stops here, so the balance command runs only after it succeeds.
            swChecker.setSW(res).checkSW();
            resBalance = seMedia.exchangeAPDU(cmd2);
        } catch (IOException e) {
            throw new SException(-16);
        } catch (SException e) {
            throw e;
        } finally {
            // Always executes, so the applet is closed before the response is examined.
            closeApplet();
        }

        // Exactly 2 bytes means only a status word came back; a 0- or 1-byte reply skips both
        // branches and gives 0.
        if (resBalance != null && resBalance.length == 2) {
            swChecker.setSW(resBalance).checkSW();
        }
        if (resBalance != null && resBalance.length > 2) {
            swChecker.setSW(resBalance).checkSW();
            balance = new byte[4];
            // The first 4 bytes hold the balance, as the command's last byte asks for 4; a 3-byte
            // reply makes arraycopy throw.
            System.arraycopy(resBalance, 0, balance, 0, balance.length);
            Log.d(TAG, "balance = " + HexString.bytesToHexString(balance));
        }
        // The 4 bytes are read base 16, so 00 00 03 E8 gives 1000. A bare 9000 gives 0.
        return balance != null && balance.length > 0 ? Long.parseLong(HexString.bytesToHexString(balance), 16) : 0;
    }

    @Override
    public String getCardNumber() throws SException {
        byte[] cardNumber = null;
        selApplet();

        byte[] cmd1 = {0x00, (byte)0xa4, 0x00, 0x00, 0x02, 0x3f, 0x00 };
        // This read sets no fixed length in its last byte, so the copy below depends on how much
        // the card sends.
        byte[] cmd2 = {0x00, (byte)0xb0, (byte)0x85, 0x00, 0x00 };
        byte[] resCardNumber;

        try {
            final byte[] res = seMedia.exchangeAPDU(cmd1);
            // The read below is sent only after this earlier command's status word passes.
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
            swChecker.setSW(resCardNumber).checkSW();
            Log.d(TAG, "resCardNumber = " + HexString.bytesToHexString(resCardNumber));
            cardNumber = new byte[8];
            // The card number comes from offsets 9 through 16 of the reply, so any reply shorter
            // than 17 bytes makes arraycopy throw.
            System.arraycopy(resCardNumber, 9, cardNumber, 0, cardNumber.length);
            Log.d(TAG, "card number = " + HexString.bytesToHexString(cardNumber));
        }
        // A reply of 2 bytes or fewer gives an empty string; otherwise the 8 bytes become 16 hex
        // characters.
        return cardNumber == null ? "" : HexString.bytesToHexString(cardNumber);
    }
}
