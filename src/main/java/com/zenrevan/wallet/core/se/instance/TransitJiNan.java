/*
 * Reads a balance and a card number from an applet on a secure element by sending fixed APDU byte
 * commands through the inherited seMedia and parsing the raw responses. Each method selects the
 * applet, sends its commands in a fixed order inside a try whose finally closes the applet, and
 * only afterwards reads the kept response with the shared swChecker. An IOException from an
 * exchange becomes SException(-16), while an SException passes through unchanged.
 */
package com.zenrevan.wallet.core.se.instance;

import android.util.Log;

import com.zenrevan.wallet.core.se.ISEMedia;
import com.zenrevan.wallet.core.se.SException;
import com.zenrevan.wallet.core.se.util.HexString;

import java.io.IOException;

public class TransitJiNan extends Applet {

    private static final String AID = "315041592E5359532E44444630311502";

    public TransitJiNan(ISEMedia media, String aid) {
        super(media, aid);
    }

    @Override
    public long getBalance() throws SException {
        byte[] balance = null;
        // selApplet runs before the try, so the finally below only covers the exchanges that
        // follow it.
        selApplet();

        byte[] cmd1 = {0x00, (byte)0xa4, 0x00, 0x00, 0x02, (byte)0x3f, 0x01};
        byte[] cmd2 = {(byte)0x80, 0x5c, 0x00, 0x02, 0x04};
        byte[] resBalance;

        try {
            final byte[] res = seMedia.exchangeAPDU(cmd1);
            // The first reply's status word is checked before the balance command goes out, so the
            // second exchange is reached only after the first succeeds.
            swChecker.setSW(res).checkSW();
            resBalance = seMedia.exchangeAPDU(cmd2);
        } catch (IOException e) {
            throw new SException(-16);
        } catch (SException e) {
            throw e;
        } finally {
            // Runs on success and on every exception, so the applet is already closed when the
            // kept response bytes are parsed below.
            closeApplet();
        }

        // The status word is checked first. A successful response of only the 2-byte status word
        // yields 0.
        if (resBalance != null && resBalance.length >= 2) {
            swChecker.setSW(resBalance).checkSW();
        }
        if (resBalance != null && resBalance.length > 2) {
            balance = new byte[4];
            // The last command byte asks for 4 bytes, which sit at the front of the response ahead
            // of the status word; a 3-byte reply makes arraycopy throw.
            System.arraycopy(resBalance, 0, balance, 0, balance.length);
            Log.d(TAG, "balance = " + HexString.bytesToHexString(balance));
        }
        // Eight hex digits give an unsigned value from 0 to 4294967295, so the long is never
        // negative; a null, empty or 1-byte reply gives 0.
        return balance != null && balance.length > 0 ? Long.parseLong(HexString.bytesToHexString(balance), 16) : 0;
    }

    @Override
    public String getCardNumber() throws SException {
        byte[] cardNumber = null;
        selApplet();

        byte[] cmd1 = new byte[] {0x00, (byte)0xB0, (byte)0x85, 0x08, 0x08};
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

        // A reply of 2 bytes or fewer, a bare status word included, skips the status check
        // entirely and ends as an empty string.
        if (resCardNumber != null && resCardNumber.length > 2) {
            swChecker.setSW(resCardNumber).checkSW();
            Log.d(TAG, "resCardNumber = " + HexString.bytesToHexString(resCardNumber));
            cardNumber = new byte[8];
            System.arraycopy(resCardNumber, 0, cardNumber, 0, cardNumber.length);
            Log.d(TAG, "card number = " + HexString.bytesToHexString(cardNumber));
        }
        // The 8 copied bytes become 16 hex characters.
        return cardNumber == null ? "" : HexString.bytesToHexString(cardNumber);
    }
}
