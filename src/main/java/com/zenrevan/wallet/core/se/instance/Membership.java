/*
 * Drives a membership-card applet on a secure element by exchanging command APDUs over an ISEMedia
 * link and caching what the card returns. getInforFile and getData each select the applet, send
 * one command, check the status word through the checker installed by the constructor, store the
 * parsed reply in private fields and close the applet in a finally block. makeCryptogram and
 * confirmCryptogram form a pair: the first leaves the applet selected on success so the second can
 * send its command without selecting, and closeMembershipApplet releases it afterwards. The
 * getters return empty strings or the initial placeholders until the matching call succeeds.
 */
package com.zenrevan.wallet.core.se.instance;

import com.zenrevan.wallet.core.se.BasicCheckSW;
import com.zenrevan.wallet.core.se.ISEMedia;
import com.zenrevan.wallet.core.se.SException;
import com.zenrevan.wallet.core.se.util.HexString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Membership extends Applet {
    public static int STATUS_NOT_REGISTERED = 0;
    public static int STATUS_ACTIVATED = 1;
    public static int STATUS_RESTRICTED = 2;
    public static int STATUS_SUSPENDED = 3;
    public static int STATUS_TERMINATED = 128;

    /**
     * Parsed fields of the last record read by getInforFile; every field is an empty string before
     * then.
     */
    private Data data = new Data();
    /**
     * Hex text of the 8 bytes makeCryptogram takes from reply offset 9; the zero placeholder stays
     * until a call succeeds.
     */
    private String crv = "00000000";
    /**
     * Hex text of the 8 bytes at reply offset 17, set by makeCryptogram in the same step as crv.
     */
    private String cMac = "00000000";
    /**
     * Hex text of the whole getData reply, status word included; "0000" until getData succeeds.
     */
    private String status = "0000"; //status info

    public Membership(ISEMedia m) {
        super(m, "F0000000000191452F02130100000081");
        // Maps each reply's status word: 0x90 0x00 passes, six listed words become SException
        // codes -3 to -8, and any other word becomes -1.
        super.swChecker = new BasicCheckSW() {
            @Override
            public void checkSW() throws SException {
                if (sw1 == (byte) 0x90 && sw2 == (byte) 0x00) {
                } else if (sw1 == (byte) 0x67 && sw2 == (byte) 0x00) {
                    throw new SException(-3);
                } else if (sw1 == (byte) 0x69 && sw2 == (byte) 0x82) {
                    throw new SException(-4);
                } else if (sw1 == (byte) 0x69 && sw2 == (byte) 0x85) {
                    throw new SException(-5);
                } else if (sw1 == (byte) 0x6a && sw2 == (byte) 0x86) {
                    throw new SException(-6);
                } else if (sw1 == (byte) 0x6d && sw2 == (byte) 0x00) {
                    throw new SException(-7);
                } else if (sw1 == (byte) 0x6e && sw2 == (byte) 0x00) {
                    throw new SException(-8);
                } else {
                    throw new SException(-1);
                }
            }
        };
    }

    public String getRecordNumber() {
        return data.recordNumber;
    }

    public String getCardNumber() {
        return data.cardNumber;
    }

    /**
     * Returns a new list in the fixed order record number, card number, expiration date, pwd, so
     * callers read it by position.
     */
    public List<String> getCardInfo() {
        List<String> cardInfo = new ArrayList<String>();
        cardInfo.add(data.recordNumber);
        cardInfo.add(data.cardNumber);
        cardInfo.add(data.expirationDate);
        cardInfo.add(data.pwd);
        return cardInfo;
    }

    public String getExpirationDate() {
        return data.expirationDate;
    }

    public String getPWD() {
        return data.pwd;
    }

    /**
     * 读取会员卡记录并解析
     *
     * @throws SException
     */
    public void getInforFile(String cspId) throws SException {
        byte[] bCspId = HexString.hexStringToBytes(cspId);
        selApplet();

        // Header 0x80 0x76 0x00 0x01 with length 8, then the decoded cspId at offsets 5 to 12; a
        // cspId shorter than 8 bytes leaves the trailing bytes zero.
        byte[] cmd = new byte[13];
        try {

            cmd[0] = (byte) 0x80;
            cmd[1] = (byte) 0x76;
            cmd[2] = 0;
            cmd[3] = 1;
            cmd[4] = 8;
            java.lang.System.arraycopy(bCspId, 0, cmd, 5, bCspId.length);

            byte[] res = seMedia.exchangeAPDU(cmd);

            super.swChecker.setSW(res).checkSW();
            parseRecode(res);
        } catch (IOException e) {
            throw new SException(-16);
        } catch (SException e) {
            throw e;
        } finally {
            // Runs after success or failure, so the applet is released whatever the exchange, the
            // status check or the parse does.
            super.closeApplet();
        }
    }

    private void parseRecode(byte[] res) {
        String FIELD_TEMPLATE = "D";
        new PBOC.Pos();
        // Only the first 31 bytes of a reply of at least 31 bytes are used, as 62 hex characters;
        // a shorter reply leaves data untouched. The record number is the first byte. The card
        // number runs from hex index 18 up to the first D in the text, and the date and pwd are
        // the two 8-character runs after that D. With D at index 30, the card number is characters
        // 18 to 29, the date 31 to 38 and pwd 39 to 46.
        if (res.length >= 31) {
            byte[] tmpBytes = new byte[31];
            int iPos = 0;
            java.lang.System.arraycopy(res, 0, tmpBytes, 0, tmpBytes.length);
            String tmpStr = HexString.bytesToHexString(tmpBytes);
            data.recordNumber = tmpStr.substring(0, 2);
            iPos = tmpStr.indexOf(FIELD_TEMPLATE);
            data.cardNumber = tmpStr.substring(18, iPos);
            data.expirationDate = tmpStr.substring(iPos + 1, iPos + 1 + 8);
            data.pwd = tmpStr.substring(iPos + 1 + 8, iPos + 1 + 8 + 8);
        }
    }


    /**
     * Delegates to Applet and rethrows its SException unchanged.
     */
    @Override
    protected byte[] selApplet() throws SException {
        try {
            return super.selApplet();
        } catch (SException sexp) {
            throw sexp;
        }
    }

    /**
     * Sends hexHRV, declared as 8 bytes, after the header 0x90 0x10 0x00 0x01, plus one trailing
     * zero byte. It then stores two 8-byte blocks from the reply, so the reply must reach offset
     * 25 for both copies to fit.
     */
    public void makeCryptogram(String hexHRV) throws SException, PINBlockedException {
        this.selApplet();
        byte[] bHrn = HexString.hexStringToBytes(hexHRV);
        byte[] cmd = new byte[5 + bHrn.length + 1];

        cmd[0] = (byte) 0x90;
        cmd[1] = (byte) 0x10;
        cmd[2] = 0;
        cmd[3] = 1;
        cmd[4] = (byte) 0x08;
        java.lang.System.arraycopy(bHrn, 0, cmd, 5, bHrn.length);
        byte[] res;
        // The applet is closed when the exchange or its status word fails. On success it stays
        // selected, because confirmCryptogram sends its command without selecting it.
        try {
            res = seMedia.exchangeAPDU(cmd);
        } catch (IOException e) {
            this.closeApplet();
            throw new SException(-16);
        } catch (SException e) {
            this.closeApplet();
            throw e;
        }

        try {
            super.swChecker.setSW(res).checkSW();
        } catch (SException e) {
            this.closeApplet();
            // Status word 0x69 0x83 is singled out as PINBlockedException; every other failing
            // word goes through the same code mapping the shared checker uses.
            if (res != null && res.length > 1) {
                byte sw1 = HexString.trimByte(res[res.length - 2]);
                byte sw2 = HexString.trimByte(res[res.length - 1]);

                if (sw1 == (byte) 0x69 && sw2 == (byte) 0x83)
                    throw new PINBlockedException();

                if (sw1 == (byte) 0x67 && sw2 == (byte) 0x00) {
                    throw new SException(-3);
                } else if (sw1 == (byte) 0x69 && sw2 == (byte) 0x82) {
                    throw new SException(-4);
                } else if (sw1 == (byte) 0x69 && sw2 == (byte) 0x85) {
                    throw new SException(-5);
                } else if (sw1 == (byte) 0x6a && sw2 == (byte) 0x86) {
                    throw new SException(-6);
                } else if (sw1 == (byte) 0x6d && sw2 == (byte) 0x00) {
                    throw new SException(-7);
                } else if (sw1 == (byte) 0x6e && sw2 == (byte) 0x00) {
                    throw new SException(-8);
                } else {
                    throw new SException(-1);
                }

            } else
                throw e;
        }

        byte[] bCrv = new byte[8];
        byte[] bMac = new byte[8];

        // Offsets 9 and 17 pick two back-to-back blocks, bytes 9 to 16 and 17 to 24.
        java.lang.System.arraycopy(res, 9, bCrv, 0, bCrv.length);
        java.lang.System.arraycopy(res, 17, bMac, 0, bMac.length);

        this.crv = HexString.bytesToHexString(bCrv);
        this.cMac = HexString.bytesToHexString(bMac);
    }

    /**
     * Sends hexHMac, declared as 8 bytes, under header 0x90 0x88 0x00 0x00 to the applet that
     * makeCryptogram left selected. It returns true only when the shared status check passes,
     * because every branch of the fallback checker throws.
     */
    public boolean confirmCryptogram(String hexHMac) throws
            SException {

        byte[] bHrn = HexString.hexStringToBytes(hexHMac);
        byte[] cmd = new byte[5 + bHrn.length];
        cmd[0] = (byte) 0x90;
        cmd[1] = (byte) 0x88;
        cmd[2] = 0x00;
        cmd[3] = 0x00;
        cmd[4] = (byte) 0x08;
        java.lang.System.arraycopy(bHrn, 0, cmd, 5, bHrn.length);
        byte[] res;
        try {
            res = seMedia.exchangeAPDU(cmd);
        } catch (SException e) {
            this.closeApplet();
            throw e;
        } catch (IOException e) {
            this.closeApplet();
            throw new SException(-16);
        }

        try {
            super.swChecker.setSW(res).checkSW();
        } catch (SException e) {
            BasicCheckSW checker = new BasicCheckSW() {
                @Override
                public void checkSW() throws SException {
                    if (sw1 == (byte) 0x67 && sw2 == (byte) 0x00) {
                        throw new SException(-3);
                    } else if (sw1 == (byte) 0x69 && sw2 == (byte) 0x82) {
                        throw new SException(-4);
                    } else if (sw1 == (byte) 0x69 && sw2 == (byte) 0x85) {
                        throw new SException(-5);
                    } else if (sw1 == (byte) 0x6a && sw2 == (byte) 0x86) {
                        throw new SException(-6);
                    } else if (sw1 == (byte) 0x6d && sw2 == (byte) 0x00) {
                        throw new SException(-7);
                    } else if (sw1 == (byte) 0x6e && sw2 == (byte) 0x00) {
                        throw new SException(-8);
                    } else {
                        throw new SException(-1);
                    }
                }
            };

            checker.setSW(res).checkSW();
        }
        return true;
    }

    public String getCrv() {
        return crv;
    }

    public String getCMac() {
        return cMac;
    }

    /**
     * Writes a 30-byte record (length 0x1e) whose number, taken from recordNum, goes in P1. cspId
     * fills offsets 5 to 12, track2 13 to 32, status 33 and barCodeType 34, so these inputs should
     * decode to 8, 20, 1 and 1 bytes. The applet is not selected here, and it is closed before the
     * status word is checked.
     */
    public void updateRecord(String cspId, String recordNum, String track2, String status, String barCodeType) throws
            Exception, SException {
        byte[] bCspId = HexString.hexStringToBytes(cspId);
        byte[] bTrack2 = HexString.hexStringToBytes(track2);
        byte[] bStatus = HexString.hexStringToBytes(status);
        byte[] bBarCodeType = HexString.hexStringToBytes(barCodeType);

        byte[] cmd = new byte[35];
        cmd[0] = (byte) 0x00;
        cmd[1] = (byte) 0xdc;
        cmd[2] = HexString.hexStringToByte(recordNum);
        cmd[3] = (byte) 0x01;
        cmd[4] = (byte) 0x1e;
        java.lang.System.arraycopy(bCspId, 0, cmd, 5, bCspId.length);
        java.lang.System.arraycopy(bTrack2, 0, cmd, 13, bTrack2.length);
        java.lang.System.arraycopy(bStatus, 0, cmd, 33, bStatus.length);
        java.lang.System.arraycopy(bBarCodeType, 0, cmd, 34, bBarCodeType.length);
        byte[] res;
        try {
            res = seMedia.exchangeAPDU(cmd);
        } catch (IOException e) {
            throw new SException(-16);
        } catch (SException e) {
            throw e;
        } finally {
            super.closeApplet();
        }

        try {
            super.swChecker.setSW(res).checkSW();
        } catch (SException e) {
            e.getStackTrace();
            // Any failing status word in a reply of two or more bytes becomes SException -1; a
            // shorter reply rethrows the checker's exception.
            if (res != null && res.length > 1) {

                byte sw1 = HexString.trimByte(res[res.length - 2]);
                byte sw2 = HexString.trimByte(res[res.length - 1]);

                throw new SException(-1);

            } else
                throw e;
        }

    }

    /**
     * Sends 0x90 0xCA 0x00 0x00 0x00 and, once the status check passes, keeps the hex of the
     * entire reply in status.
     */
    public void getData() throws SException {
        selApplet();

        byte[] cmd = new byte[5];

        try {
            cmd[0] = (byte) 0x90;
            cmd[1] = (byte) 0xca;
            cmd[2] = 0x00;
            cmd[3] = 0x00;
            cmd[4] = 0x00;

            byte[] res = seMedia.exchangeAPDU(cmd);
            super.swChecker.setSW(res).checkSW();

            status = HexString.bytesToHexString(res);
        } catch (IOException e) {
            throw new SException(-16);
        } catch (SException e) {
            throw e;
        } finally {
            super.closeApplet();
        }

    }

    public String getStatus() {
        return status;
    }

    /**
     * Lets callers release the applet that makeCryptogram and confirmCryptogram leave selected on
     * success.
     */
    public void closeMembershipApplet() {
        super.closeApplet();
    }

    /**
     * Holds the hex substrings that parseRecode cuts from a record; they are read only through the
     * outer class's getters.
     */
    class Data {
        private String recordNumber = "";
        private String cardNumber = "";
        private String expirationDate = "";
        private String pwd = "";
    }

}
