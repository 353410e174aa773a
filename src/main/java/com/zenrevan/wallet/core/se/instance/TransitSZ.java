/*
 * Obtains a balance and a card number from a secure-element applet by exchanging fixed command
 * bytes over seMedia and decoding the replies. Each method selects the applet, runs its commands
 * in a strict order, checking each intermediate status word before the next send, and closes the
 * applet in a finally before parsing the last reply. The card-number path takes three exchanges,
 * the balance path two. An IOException becomes SException(-16); an SException is rethrown as is.
 */
package com.zenrevan.wallet.core.se.instance;

import android.util.Log;

import com.zenrevan.wallet.core.se.ISEMedia;
import com.zenrevan.wallet.core.se.SException;
import com.zenrevan.wallet.core.se.util.HexString;

import java.io.IOException;

public class TransitSZ extends Applet {
    private static final String AID = "535A542E57414C4C45542E454E56";

    public TransitSZ(ISEMedia media, String aid) {
        super(media, aid);
    }

    @Override
    public long getBalance() throws SException {
        byte[] balance = null;
        // Runs before the try, so a failure here leaves the closing finally unreached by this
        // method.
        selApplet();

        byte[] cmd1 = {0x00, (byte)0xa4, 0x00, 0x00, 0x02, 0x10, 0x02 };
        byte[] cmd2 = {(byte)0x80, 0x5c, 0x00, 0x02, 0x04 };
        byte[] resBalance;

        try {
            final byte[] res = seMedia.exchangeAPDU(cmd1);
            // Checked before the balance read, so that read is sent only after the first command
            // succeeds.
            swChecker.setSW(res).checkSW();
            resBalance = seMedia.exchangeAPDU(cmd2);
        } catch (IOException e) {
            throw new SException(-16);
        } catch (SException e) {
            throw e;
        } finally {
            closeApplet();
        }

        if (resBalance != null && resBalance.length == 2) {
            swChecker.setSW(resBalance).checkSW();
        }
        if (resBalance != null && resBalance.length > 2) {
            // Replies carrying data skip the length == 2 branch, so their status word is checked
            // here.
            swChecker.setSW(resBalance).checkSW();
            balance = new byte[4];
            System.arraycopy(resBalance, 0, balance, 0, balance.length);
            Log.d(TAG, "balance = " +  HexString.bytesToHexString(balance));
        }
        // For bytes 00 01 86 A0 the string 000186A0 parses to 100000; a reply of 0 or 1 bytes, or
        // null, returns 0.
        return balance != null && balance.length > 0 ? Long.parseLong(HexString.bytesToHexString(balance), 16) : 0;

    }

    @Override
    public String getCardNumber() throws SException {
        byte[] cardNumber = null;
        selApplet();

        byte[] cmd1 = {0x00, (byte)0xa4, 0x00, 0x00, 0x02, 0x10, 0x01 };
        byte[] cmd2 = {0x00, (byte)0xa4, 0x00, 0x00, 0x02, 0x00, 0x15 };
        byte[] cmd3 = {0x00, (byte)0xb0, 0x00, 0x00, 0x00 };
        byte[] resCardNumber;

        try {
            final byte[] res1 = seMedia.exchangeAPDU(cmd1);
            // The commands form a chain: each status word is checked before the next send, so the
            // read is sent only after both earlier steps succeed.
            swChecker.setSW(res1).checkSW();
            final byte[] res2 = seMedia.exchangeAPDU(cmd2);
            swChecker.setSW(res2).checkSW();
            resCardNumber = seMedia.exchangeAPDU(cmd3);
        } catch (IOException e) {
            throw new SException(-16);
        } catch (SException e) {
            throw e;
        } finally {
            // Closes the applet on every exit path, before the kept reply is parsed.
            closeApplet();
        }

        if (resCardNumber != null && resCardNumber.length > 2) {
            swChecker.setSW(resCardNumber).checkSW();
            Log.d(TAG, "resCardNumber = " + HexString.bytesToHexString(resCardNumber));
            cardNumber = new byte[8];
            // Bytes 9 through 16 of the reply form the card number; replies shorter than 17 bytes
            // make arraycopy throw.
            System.arraycopy(resCardNumber, 9, cardNumber, 0, cardNumber.length);
            Log.d(TAG, "card number = " + HexString.bytesToHexString(cardNumber));
        }
        // Replies of 2 bytes or fewer give an empty string; otherwise 16 hex characters come back.
        return cardNumber == null ? "" : HexString.bytesToHexString(cardNumber);
    }
}
