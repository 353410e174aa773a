/*
 * Reads a card number from an applet whose AID the caller supplies, using one binary read that
 * selects the applet and closes it in a finally block.
 */
package com.zenrevan.wallet.core.se.instance;

import android.util.Log;

import com.zenrevan.wallet.core.se.ISEMedia;
import com.zenrevan.wallet.core.se.SException;
import com.zenrevan.wallet.core.se.util.HexString;

import java.io.IOException;

public class OthersZJ extends Applet {
    private String aid = "F0000000000191452F020F0100000081";

    public OthersZJ(ISEMedia m, String _aid) {
        super(m, _aid);
    }

    /**
     * 读取卡号
     *
     * @throws SException
     */
    public String getCardNumber() throws SException {
        byte[] cardNumber = null;
        selApplet();
        byte[] bAid = HexString.hexStringToBytes(aid);
        byte[] resCardNumber;
        // Reads 36 bytes from offset zero with the command 0x00 0xB0 0x00 0x00 0x24.
        byte[] cmd2 = new byte[5];
        cmd2[1] = (byte) 0xB0;
        cmd2[4] = (byte) 36;
        try {
            resCardNumber = seMedia.exchangeAPDU(cmd2);
        } catch (IOException e) {
            throw new SException(-16);
        } catch (SException e) {
            throw e;
        } finally {
            super.closeApplet();
        }

        // A reply of two bytes or fewer skips the status check and yields an empty string.
        // Otherwise the first 20 bytes become text in the platform default charset.
        if (resCardNumber != null && resCardNumber.length > 2) {
            super.swChecker.setSW(resCardNumber).checkSW();

            cardNumber = new byte[20];
            java.lang.System.arraycopy(resCardNumber, 0, cardNumber, 0, cardNumber.length);

            Log.d(TAG, "cardNumber = " + new String(cardNumber));
        }

        return cardNumber == null ? "" : new String(cardNumber);
    }
}
