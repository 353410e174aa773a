/*
 * Reads card data from two secure-element applets: STK_AID serves the card number, the status and
 * one history log, and AID serves the cash balance and the other log. Every method assigns the
 * inherited aid, calls selApplet, sends its commands through seMedia, checks statuses with
 * swChecker and closes the applet in finally, so the calls can run in any order. The card number
 * and status are found by scanning the reply for a marker followed by a length byte and the value.
 * History records are sliced at fixed offsets by parseRecode into TransHistory objects.
 */
package com.zenrevan.wallet.core.se.instance;

import android.util.Log;

import com.zenrevan.wallet.core.se.ISEMedia;
import com.zenrevan.wallet.core.se.SException;
import com.zenrevan.wallet.core.se.util.HexString;

import java.io.IOException;
import java.util.ArrayList;

public class WOPrepaid extends Applet {
    private static final String STK_AID = "F0000000000191452F02020100000081";
    private static final String AID = "F0000000000191452F02020200000081";

    /**
     * Starts on STK_AID, but each method resets aid itself before selecting.
     */
    public WOPrepaid(ISEMedia seMedia) {
        super(seMedia, STK_AID);
    }

    /**
     * Returns the value after the 0x5A marker as hex. The result is an empty string when the reply
     * has only a status word, and null when no 0x5A byte is found.
     */
    public String getCardNumber() throws SException {
        byte[] cardNumber = null;

        PBOC.Pos pos = new PBOC.Pos();

        // Set before selApplet because getCashBalance or the history read may have left aid at
        // AID.
        aid = STK_AID;

        selApplet();

        byte[] cardNoRequest = new byte[]{(byte) 0x80, 0x52, 0x00, 0x00, 0x00};

        try {
            byte[] resCardNumber = null;

            // get card number
            resCardNumber = seMedia.exchangeAPDU(cardNoRequest);

            if (resCardNumber != null && resCardNumber.length > 2) {
                // check response
                swChecker.setSW(resCardNumber).checkSW();

                // parse response
                int len = resCardNumber.length;

                // find the section for card number
                while (true) {
                    if (pos.position >= len) {
                        break;
                    }

                    byte b = HexString.trimByte(resCardNumber[pos.position]);
                    if (b == 0x5A) {
                        break;
                    } else {
                        pos.position++;
                    }
                }

                // Returns null directly, and finally still runs closeApplet before the return
                // completes.
                if (pos.position == len) {
                    return null;
                }

                // get card Number
                int tagLen = resCardNumber[pos.position + 1];
                cardNumber = new byte[tagLen];
                System.arraycopy(resCardNumber, pos.position + 2, cardNumber, 0, cardNumber.length);
                Log.d(TAG, "cardNumber = " + HexString.bytesToHexString(cardNumber));
            }

        } catch (IOException e) {
            throw new SException(-16);
        } catch (SException e) {
            throw e;
        } finally {
            closeApplet();
        }

        if (cardNumber == null) {
            return "";
        }

        return HexString.bytesToHexString(cardNumber);
    }

    /**
     * Returns six reply bytes starting at offset 3 as 12 hex digits, or an empty string when the
     * reply has only a status word.
     */
    public String getCashBalance() throws SException {
        aid = AID;
        selApplet();

        byte[] balanceRequest = new byte[]{(byte) 0x80, (byte) 0xCA, (byte) 0x9F, (byte) 0x79, 0x00};
        byte[] balance = null;
        try {
            byte[] resBalance = null;

            resBalance = seMedia.exchangeAPDU(balanceRequest);

            if (resBalance != null && resBalance.length > 2) {
                swChecker.setSW(resBalance).checkSW();

                // 获得有效的余额区
                balance = new byte[6];
                // Skips the first three reply bytes. The reply must hold at least nine bytes, or
                // the copy throws an unchecked exception that passes out of the method, with
                // closeApplet still run in finally.
                System.arraycopy(resBalance, 3, balance, 0, balance.length);
                Log.d(TAG, "balance = " + HexString.bytesToHexString(balance));
            }

        } catch (IOException e) {
            throw new SException(-16);
        } catch (SException e) {
            throw e;
        } finally {
            closeApplet();
        }

        if (balance == null) {
            return "";
        }

        return HexString.bytesToHexString(balance);
    }

    /**
     * Returns the value that follows the two-byte marker FF 01 as hex, with the same empty-string
     * and null results as getCardNumber.
     */
    public String getStatus() throws SException {
        byte[] status = null;

        PBOC.Pos pos = new PBOC.Pos();

        aid = STK_AID;

        selApplet();

        byte[] statusRequest = new byte[]{(byte) 0x80, 0x51, 0x00, 0x00, 0x00};

        try {
            byte[] resStatus = null;

            // get status
            resStatus = seMedia.exchangeAPDU(statusRequest);

            if (resStatus != null && resStatus.length > 2) {
                // check response
                swChecker.setSW(resStatus).checkSW();

                // parse response
                int len = resStatus.length;

                // find the section for status
                while (true) {
                    if (pos.position >= len) {
                        break;
                    }

                    byte b = HexString.trimByte(resStatus[pos.position]);
                    // Both bytes must match, so a 0xFF followed by any other byte is passed over.
                    if (b == (byte) 0xff) {
                        if (HexString.trimByte(resStatus[pos.position + 1]) == 0x01) {
                            break;
                        }
                    }
                    pos.position++;

                }

                if (pos.position == len) {
                    return null;
                }

                // get status
                int tagLen = resStatus[pos.position + 2];
                status = new byte[tagLen];
                System.arraycopy(resStatus, pos.position + 3, status, 0, status.length);
                Log.d(TAG, "b+1 = " + HexString.trimByte(resStatus[pos.position + 1]));
                Log.d(TAG, "tagLen = " + tagLen);
                Log.d(TAG, "status = " + HexString.bytesToHexString(status));
            }

        } catch (IOException e) {
            throw new SException(-16);
        } catch (SException e) {
            throw e;
        } finally {
            closeApplet();
        }

        if (status == null) {
            return "";
        }

        return HexString.bytesToHexString(status);
    }

    /**
     * Reads up to ten records, indexes 1 to 10: from the STK_AID log when transFlag is "0" and
     * from the AID log otherwise. Any exception is caught and printed, so the returned list holds
     * whatever was read before the failure. transFlag must not be null, because equals runs
     * outside the try.
     */
    public ArrayList<TransHistory> getTransactionHistory(String transFlag) {
        ArrayList<TransHistory> transHist = new ArrayList<TransHistory>();

        if (transFlag.equals("0")) {
            try {
                aid = STK_AID;
                selApplet();

                byte[] balanceRequest = new byte[]{(byte) 0x00, 0x00, 0x00, (byte) 0xDC, 0x00};
                balanceRequest[1] = (byte) 0xB2;
                balanceRequest[2] = 0x01;
                balanceRequest[3] = (byte) 0xDC;
                for (int i = 1; i < 11; i++) {
                    // The record index goes into byte 2. It is formatted as hex text (10 becomes
                    // "a") and turned back into a byte by HexString.
                    balanceRequest[2] = HexString.hexStringToByte(String.format("%x", i));
                    byte[] resTrans = seMedia.exchangeAPDU(balanceRequest);
                    if (resTrans != null && resTrans.length > 2) {
                        swChecker.setSW(resTrans).checkSW();
                        // parseRecode returns null for a short record, and that null is added to
                        // the list as it is.
                        transHist.add(parseRecode(resTrans, transFlag));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeApplet();
            }
        } else {
            try {
                aid = AID;
                selApplet();

                byte[] balanceRequest = new byte[]{(byte) 0x00, 0x00, 0x00, (byte) 0x5C, 0x00};
                balanceRequest[1] = (byte) 0xB2;
                balanceRequest[2] = 0x01;
                balanceRequest[3] = (byte) 0x5C;
                for (int i = 1; i < 11; i++) {
                    balanceRequest[2] = HexString.hexStringToByte(String.format("%x", i));
                    byte[] resTrans = seMedia.exchangeAPDU(balanceRequest);
                    if (resTrans != null && resTrans.length > 2) {
                        swChecker.setSW(resTrans).checkSW();
                        transHist.add(parseRecode(resTrans, transFlag));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeApplet();
            }
        }

        return transHist;
    }

    /**
     * Turns the first bytes of a record into hex text, two characters per byte, and slices it at
     * fixed offsets. Characters 0-5 give the date, 6-11 the time and 12-23 the amount. The type
     * comes from byte 22 for flag "0" and from byte 42 otherwise. Returns null when the record is
     * shorter than 24 or 45 bytes respectively.
     */
    private TransHistory parseRecode(byte[] res, String transFlag) {
        String tmpStr;
        TransHistory transHist;
        if (transFlag.equals("0")) {
            if (res.length < 24) {
                return null;
            } else {

                byte[] tmpBytes = new byte[24];
                System.arraycopy(res, 0, tmpBytes, 0, tmpBytes.length);
                tmpStr = HexString.bytesToHexString(tmpBytes);
                transHist = new TransHistory();
                String tempDate = tmpStr.substring(0, 6);
                // Six digits ab cd ef become "20ab-cd-ef", with "20" prefixed to the two-digit
                // year.
                tempDate = "20" + tempDate.substring(0, 2) + "-" + tempDate.substring(2, 4) + "-" + tempDate.substring(4, 6);
                String tempTime = tmpStr.substring(6, 12);
                tempTime = tempTime.substring(0, 2) + ":" + tempTime.substring(2, 4) + ":" + tempTime.substring(4, 6);
                String tempAmt = tmpStr.substring(12, 24);
                // The twelve digits are read as a decimal number and divided by 100, so
                // "000000001250" gives 12.5, stored as "12.5". A hex letter among these digits
                // makes parseDouble throw; getTransactionHistory catches that, which ends its
                // read.
                Double tempAmtDouble = Double.parseDouble(tempAmt) / 100;
                tempAmt = tempAmtDouble.toString();
                transHist.transDate = tempDate;
                transHist.transTime = tempTime;
                transHist.transAmt = tempAmt;
                transHist.transType = tmpStr.substring(44, 46);

            }
        } else {
            if (res.length < 45) {
                return null;
            } else {

                byte[] tmpBytes = new byte[45];
                System.arraycopy(res, 0, tmpBytes, 0, tmpBytes.length);
                tmpStr = HexString.bytesToHexString(tmpBytes);
                transHist = new TransHistory();
                String tempDate = tmpStr.substring(0, 6);
                tempDate = "20" + tempDate.substring(0, 2) + "-" + tempDate.substring(2, 4) + "-" + tempDate.substring(4, 6);
                String tempTime = tmpStr.substring(6, 12);
                tempTime = tempTime.substring(0, 2) + ":" + tempTime.substring(2, 4) + ":" + tempTime.substring(4, 6);
                String tempAmt = tmpStr.substring(12, 24);
                Double tempAmtDouble = Double.parseDouble(tempAmt) / 100;
                tempAmt = tempAmtDouble.toString();
                transHist.transDate = tempDate;
                transHist.transTime = tempTime;
                transHist.transAmt = tempAmt;
                // Characters 84-85 are byte 42 of the 45 bytes copied.
                transHist.transType = tmpStr.substring(84, 86);
            }
        }
        return transHist;
    }

    /**
     * Holds one parsed record. Every field defaults to an empty string, and parseRecode sets the
     * fields directly rather than through the setters.
     */
    public static class TransHistory {
        public String transDate = "";
        public String transTime = "";
        public String transAmt = "";
        public String transType = "";

        public String getTransDate() {
            return this.transDate;
        }

        public void setTransDate(String transDate) {
            this.transDate = transDate;
        }

        public String getTransTime() {
            return this.transTime;
        }

        public void setTransTime(String transTime) {
            this.transTime = transTime;
        }

        public String getTransAmt() {
            return this.transAmt;
        }

        public void setTransAmt(String transAmt) {
            this.transAmt = transAmt;
        }

        public String getTransType() {
            return this.transType;
        }

        public void setTransType(String transType) {
            this.transType = transType;
        }

    }

}
