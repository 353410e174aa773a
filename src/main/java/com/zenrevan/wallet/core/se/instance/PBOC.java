/*
 * Reads card data from a payment applet that a caller-supplied AID selects: the cash balance, a
 * CVN value, and a record holding the holder name, card number and expiration date. Each reading
 * method selects the applet, sends one command, closes the applet in a finally block and checks
 * the status word through the inherited checker. PBOCParser walks the record, and for two specific
 * AIDs the CVN reply, as tag-length-value data. It shares a Pos cursor with its tag finders and
 * writes into the private Data holder that the getters read.
 */
package com.zenrevan.wallet.core.se.instance;

import android.util.Log;

import com.zenrevan.wallet.core.se.ISEMedia;
import com.zenrevan.wallet.core.se.SException;
import com.zenrevan.wallet.core.se.util.HexString;

import java.io.IOException;

public class PBOC extends Applet {
    private Data data = new Data();

    public PBOC(ISEMedia m, String _aid) {
        super(m, _aid);
    }

    public String getCardNumber() {
        return data.cardNumber;
    }

    public String getExpirationDate() {
        return data.expirationDate;
    }

    public String getHolderName() {
        return data.holderName;
    }

    /**
     * 根据 80CA 9F79 命令获取电子现金余额
     */
    public String getCashBalance() throws SException {
        byte[] balance = null;
        selApplet();
        byte[] cmd = new byte[5];
        byte[] resBalance;

        // Sends 0x80 0xCA with P1-P2 0x9F 0x79 and a zero length byte.
        cmd[0] = (byte) 0x80;
        cmd[1] = (byte) 0xCA;
        cmd[2] = (byte) 0x9F;
        cmd[3] = (byte) 0x79;

        try {
            resBalance = seMedia.exchangeAPDU(cmd);
        } catch (IOException e) {
            throw new SException(-16);
        } catch (SException e) {
            throw e;
        } finally {
            super.closeApplet();
        }

        // The value is the six bytes that follow the first three of the reply, returned as 12 hex
        // characters. A reply of two bytes or fewer gives an empty string without a status check.
        if (resBalance != null && resBalance.length > 2) {
            super.swChecker.setSW(resBalance).checkSW();

            balance = new byte[6];
            java.lang.System.arraycopy(resBalance, 3, balance, 0, balance.length);

            Log.d(TAG, "balance = " + HexString.bytesToHexString(balance));
        }

        return balance == null ? "" : HexString.bytesToHexString(balance);
    }

    /**
     * 根据 B201 4C 命令获取CVN2
     */
    public String getCVN() throws SException {
        byte[] cvn = null;
        selApplet();
        byte[] cmd = new byte[5];
        byte[] resCVN;

        // Reads record 1 with P2 0x4c; the class byte and length byte stay zero.
        cmd[1] = (byte) 0xb2;
        cmd[2] = 1;
        cmd[3] = (byte) 0x4c;

        try {
            resCVN = seMedia.exchangeAPDU(cmd);
        } catch (IOException e) {
            throw new SException(-16);
        } catch (SException e) {
            throw e;
        } finally {
            super.closeApplet();
        }

        if (resCVN != null && resCVN.length > 2) {
            super.swChecker.setSW(resCVN).checkSW();
            cvn = new byte[2];
            // For the two listed AIDs the reply is parsed as tags to find the CVN; for any other
            // AID the bytes at offsets 4 and 5 are taken directly.
            if (aid.equals("A0000003330101010003090000010101") || aid.equals("A0000003330101020003090000020201")) {
                parseCVN(resCVN, cvn);
            } else {
                java.lang.System.arraycopy(resCVN, 4, cvn, 0, cvn.length);
            }

            Log.d(TAG, "cvn = " + HexString.bytesToHexString(cvn));
        }

        return cvn == null ? "" : HexString.bytesToHexString(cvn);
    }

    /**
     * Any exception, including a failed status check, is printed and swallowed, so the getters
     * keep their previous values, which start as empty strings.
     */
    public void getData() {
        try {
            selApplet();

            byte[] cmd = new byte[5];

            cmd[1] = (byte) 0xB2;
            cmd[2] = 1;
            cmd[3] = (byte) 0x0c;
            byte[] res = seMedia.exchangeAPDU(cmd);
            super.swChecker.setSW(res).checkSW();
            parseRecode(res);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            super.closeApplet();
        }
    }

    private void parseRecode(byte[] res) {
        PBOCParser.parse(res, data);
    }

    private void parseCVN(byte[] res, byte[] cvn) {
        PBOCParser.parseCVN(res, cvn);
    }

    /**
     * Mutable cursor that a tag finder moves past each matched tag, so parse or parseCVN reads the
     * length byte next.
     */
    public static class Pos {
        int position = 0;
    }

    public static class PBOCParser {
        private static final byte TAG_A5 = (byte) 0xa5;            //165
        private static final byte TAG_RECORD_TEMPLATE = (byte) 0x70;    //112
        private static final byte TAG_TRACK2_DATA = (byte) 0x57;
        private static final byte TAG_CVN = (byte) 0xfc;
        /**
         * The CASE values are indexes: HOLDER_NAME, RECORD_TEMPLATE and TRACK2_DATA index TAGS,
         * while A5 and CVN index CVNTAGS, which is why numbers repeat.
         */
        private static final int CASE_NOT_FOUND = -1;
        private static final int CASE_TAG_HOLDER_NAME = 0;
        private static final int CASE_TAG_RECORD_TEMPLATE = 1;
        private static final int CASE_TAG_TRACK2_DATA = 2;
        private static final int CASE_TAG_A5 = 0;
        private static final int CASE_TAG_CVN = 2;
        private static byte[] TAG_HOLDER_NAME = new byte[]{0x5f, 0x20};

        /**
         * The order fixes the index findTag returns: holder name 0, record template 1, track 2
         * data 2, CVN 3.
         */
        private static final byte[][] TAGS = new byte[][]{TAG_HOLDER_NAME, {TAG_RECORD_TEMPLATE}, {TAG_TRACK2_DATA}, {TAG_CVN}};
        /**
         * Order gives findTagCVN's results: 0 for 0xa5, 1 for the record template, 2 for the CVN
         * tag.
         */
        private static final byte[][] CVNTAGS = new byte[][]{{TAG_A5}, {TAG_RECORD_TEMPLATE}, {TAG_CVN}};

        /**
         * Tests each TAGS entry against the byte at the cursor, and for a two-byte tag the next
         * byte as well. On the first hit it moves the cursor past the tag and returns the entry's
         * index; for example 0x5f 0x20 returns 0 and advances the cursor by two. If nothing
         * matches, it returns CASE_NOT_FOUND without moving the cursor.
         */
        private static int findTag(PBOC.Pos pos, byte[] data) {
            int tCount = 0;
            byte b;
            for (byte[] tag : TAGS) {
                b = HexString.trimByte(data[pos.position]);
                if (b == tag[0]) {
                    if (tag.length == 1) {
                        pos.position += 1;
                        return tCount;
                    } else if (HexString.trimByte(data[pos.position + 1]) == tag[1]) {
                        pos.position += 2;
                        return tCount;
                    }
                }
                tCount += 1;
            }
            return CASE_NOT_FOUND;
        }

        /**
         * Accepts only replies of at least 3 bytes that start with 0x70, then loops over tag,
         * length byte and value. Only holder name and track 2 data are stored. Any other matched
         * tag has just its length byte consumed, so the scan goes on into its value, which for the
         * 0x70 template means its nested tags. The first byte that matches no tag ends the scan.
         */
        public static void parse(byte[] res, PBOC.Data data) {
            byte[] tmpBytes;
            PBOC.Pos pos = new Pos();
            byte b;
            int iPos;
            if (res.length >= 3 && HexString.trimByte(res[0]) == TAG_RECORD_TEMPLATE) {
                int len = res.length;
                while (pos.position < len) {
                    int tag = findTag(pos, res);
                    if (tag == CASE_NOT_FOUND)
                        break;

                    int tagLen = res[pos.position++];
                    switch (tag) {
                        case CASE_TAG_HOLDER_NAME:
                            tmpBytes = new byte[tagLen];
                            java.lang.System.arraycopy(res, pos.position, tmpBytes, 0, tmpBytes.length);
                            // The holder name is decoded with the platform default charset.
                            data.holderName = new String(tmpBytes);
                            pos.position += tagLen;
                            break;
                        case CASE_TAG_TRACK2_DATA:
                            b = 0;
                            // Scans nibble by nibble for the 0xD separator, high nibble first; b
                            // records which half of the byte held it.
                            for (iPos = 0; iPos < tagLen; iPos++) {
                                b = HexString.trimByte((byte) (res[pos.position + iPos] & 0xf0));
                                if (b == (byte) 0xd0)   // Field Separator
                                    break;
                                b = HexString.trimByte((byte) (res[pos.position + iPos] & 0x0f));
                                if (b == (byte) 0xd)   // Field Separator
                                    break;
                            }
                            tmpBytes = new byte[iPos + 1];
                            java.lang.System.arraycopy(res, pos.position, tmpBytes, 0, tmpBytes.length);
                            // Separator in the low nibble: for bytes 12 34 5D 25 12 the scan stops
                            // at iPos 2, the card number is the first 5 hex digits, 12345, and
                            // characters 2 to 5 of the hex of 5D 25 12 give the date 2512.
                            if (b == 0xd) {
                                data.cardNumber = HexString.bytesToHexString(tmpBytes).substring(0, iPos * 2 + 1);
                                tmpBytes = new byte[3];
                                java.lang.System.arraycopy(res, pos.position + iPos, tmpBytes, 0, 3);
                                data.expirationDate = HexString.bytesToHexString(tmpBytes).substring(2, 6);
                            } else {
                                data.cardNumber = HexString.bytesToHexString(tmpBytes).substring(0, iPos * 2);
                                tmpBytes = new byte[3];
                                java.lang.System.arraycopy(res, pos.position + iPos, tmpBytes, 0, 3);
                                data.expirationDate = HexString.bytesToHexString(tmpBytes).substring(1, 5);
                            }
                            pos.position += tagLen;
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        /**
         * Matches tags the same way as findTag, but over CVNTAGS.
         */
        private static int findTagCVN(PBOC.Pos posCVN, byte[] res) {
            int tCount = 0;
            byte b;
            for (byte[] tag : CVNTAGS) {
                b = HexString.trimByte(res[posCVN.position]);
                if (b == tag[0]) {
                    if (tag.length == 1) {
                        posCVN.position += 1;
                        return tCount;
                    } else if (HexString.trimByte(res[posCVN.position + 1]) == tag[1]) {
                        posCVN.position += 2;
                        return tCount;
                    }
                }
                tCount += 1;
            }
            return CASE_NOT_FOUND;
        }

        /**
         * Walks tags the same way as parse. The CVN case copies its value into cvn, the 0xa5 case
         * skips its value, and the record template only loses its length byte. For example, 70 05
         * FC 02 12 34 matches 0x70, enters it, then copies 12 34 into cvn.
         */
        public static void parseCVN(byte[] res, byte[] cvn) {
            PBOC.Pos posCVN = new Pos();
            if (res.length >= 3 && HexString.trimByte(res[0]) == PBOCParser.TAG_RECORD_TEMPLATE) {
                int lenCVN = res.length;
                while (posCVN.position < lenCVN) {
                    int tagCVN = findTagCVN(posCVN, res);
                    if (tagCVN == CASE_NOT_FOUND)
                        break;

                    int tagLen = res[posCVN.position++];
                    switch (tagCVN) {
                        case (2):
                            java.lang.System.arraycopy(res, posCVN.position, cvn, 0, tagLen);
                            posCVN.position += tagLen;
                            break;
                        case (0):
                            posCVN.position += tagLen;
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Fields filled by parse; each is an empty string until a record is parsed.
     */
    class Data {
        private String cardNumber = "";
        private String expirationDate = "";
        private String holderName = "";
    }
}
