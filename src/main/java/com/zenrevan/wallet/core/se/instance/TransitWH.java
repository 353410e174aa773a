/*
 * Reads a balance and a card number from an applet on a secure element, sending fixed command
 * bytes through seMedia and decoding the replies. Each method selects the applet, exchanges its
 * commands in order inside a try, closes the applet in a finally, and only then parses the kept
 * reply. The card number is trimmed to a fixed number of hex characters after conversion.
 * IOException maps to SException(-16), and an SException propagates as thrown.
 */
package com.zenrevan.wallet.core.se.instance;

import android.util.Log;

import com.zenrevan.wallet.core.se.ISEMedia;
import com.zenrevan.wallet.core.se.SException;
import com.zenrevan.wallet.core.se.util.HexString;

import java.io.IOException;

public class TransitWH extends Applet {
    private static final String AID = "315041592E5359532E44444630311701";

    public TransitWH(ISEMedia media, String aid) {
        super(media, aid);
    }

    @Override
    public long getBalance() throws SException {
        byte[] balance = null;
        // Selection happens before the try, so only the exchanges are covered by the closing
        // finally.
        selApplet();

        byte[] cmd1 = {0x00, (byte)0xa4, 0x00, 0x00, 0x02, 0x10, 0x01 };
        byte[] cmd2 = {(byte)0x80, 0x5c, 0x00, 0x02, 0x04 };
        byte[] resBalance;

        try {
            final byte[] res = seMedia.exchangeAPDU(cmd1);
            // The balance read is sent only after this first status word passes.
            swChecker.setSW(res).checkSW();
            resBalance = seMedia.exchangeAPDU(cmd2);
        } catch (IOException e) {
            throw new SException(-16);
        } catch (SException e) {
            throw e;
        } finally {
            // Always runs, so the applet is closed before any parsing.
            closeApplet();
        }

        if (resBalance != null && resBalance.length == 2) {
            swChecker.setSW(resBalance).checkSW();
        }
        if (resBalance != null && resBalance.length > 2) {
            // Replies with data bypass the length == 2 branch, so the status word is checked here
            // instead.
            swChecker.setSW(resBalance).checkSW();
            balance = new byte[4];
            // The read asks for 4 bytes, matching this copy; a 3-byte reply makes arraycopy throw.
            System.arraycopy(resBalance, 0, balance, 0, balance.length);
            Log.d(TAG, "balance = " + HexString.bytesToHexString(balance));
        }
        // Example: the bytes 00 00 00 64 parse to 100. A bare 9000 gives 0.
        return balance != null && balance.length > 0 ? Long.parseLong(HexString.bytesToHexString(balance), 16) : 0;
    }

    @Override
    public String getCardNumber() throws SException {
        byte[] cardNumber = null;
        selApplet();

        byte[] cmd1 = {0x00, (byte)0xa4, 0x00, 0x00, 0x02, 0x00, 0x0a };
        // The last byte asks for 32 bytes, though only the first 10 are kept below.
        byte[] cmd2 = {0x00, (byte)0xb0, 0x00, 0x00, 0x20 };
        byte[] resCardNumber;

        try {

            final byte[] res = seMedia.exchangeAPDU(cmd1);
            // The read below is sent only after this status word passes.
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
            // Copies 10 bytes from offset 0; a reply of 3 to 9 bytes makes arraycopy throw.
            cardNumber = new byte[10];
            System.arraycopy(resCardNumber, 0, cardNumber, 0, cardNumber.length);
            Log.d(TAG, "card number = " + HexString.bytesToHexString(cardNumber));
        }

        // A reply of 2 bytes or fewer, a bare status word included, skips the status check and
        // lands here.
        if (cardNumber == null) {
            return "";
        }
        String cardNumberStr = HexString.bytesToHexString(cardNumber);
        // 10 bytes give 20 hex characters, and this keeps the first 10, that is the first 5 bytes;
        // for 01 23 45 67 89 and on, the result is 0123456789.
        cardNumberStr = cardNumberStr.substring(0,10);
        return cardNumberStr;
    }
}
