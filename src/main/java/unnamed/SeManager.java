/*
 * Sends APDUs to the secure element from SeConnector and reads the SIM's ICCID. sendApdu logs each
 * exchange and resends once with the card's length when the status is 6Cxx. readIccid takes the
 * ICCID from TelephonyManager when an app context exists. Without one, it selects an application
 * by AID, then the MF and EF_ICCID, and reads the file, decoding the BCD reply with swapNibbles.
 * Any exception inside the read becomes OtaException with code -5.
 */
package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.zenrevan.cortsm.otaproxy.service.StartService;

public final class SeManager {
    /**
     * Logs a command and response pair as hex and returns the response hex, or null for a null
     * response.
     */
    public static String logApdu(byte[] command, byte[] response) {
        String resp = HexUtils.toHexString(response);
        String TAG = "SeManager";
        StringBuilder sb = new StringBuilder();
        sb.append("C : ").append(HexUtils.toHexString(command)).append(", R : ").append(resp);
        Logger.debug(TAG, sb.toString());
        return resp;
    }

    public static byte[] sendApdu(byte[] command) {
        Logger.info("SeManager", "sendAPDU : " + HexUtils.toHexString(command));
        SecureElement SE = SeConnector.getSecureElement(StartService.getAppContext());
        byte[] response = null;
        try {
            response = SE.transmit(command);
            Logger.info("SeManager", "response : " + HexUtils.toHexString(response));
            // status 6Cxx: wrong Le, resend with the length reported by the card
            if (response != null && response[response.length - 2] == 108) {
                // A 4-byte header has no Le byte, so one is appended from the card's reply.
                // Otherwise byte 4 of the caller's own array is overwritten.
                if (command.length == 4) {
                    byte[] req = new byte[command.length + 1];
                    System.arraycopy(command, 0, req, 0, command.length);
                    req[command.length] = response[1];
                    Logger.info("SeManager", "sendAPDU : " + HexUtils.toHexString(req));
                    response = SE.transmit(req);
                    Logger.info("SeManager", "response : " + HexUtils.toHexString(response));
                } else {
                    command[4] = response[1];
                    Logger.info("SeManager", "sendAPDU : " + HexUtils.toHexString(command));
                    response = SE.transmit(command);
                    Logger.info("SeManager", "response : " + HexUtils.toHexString(response));
                }
            }
        } catch (SeException e) {
            Logger.error("SeManager", "Error : " + e.getMessage());
        }
        return response;
    }

    // true for status words 9000 and 61xx
    private static boolean isSuccessResponse(byte[] response) {
        if (response != null) {
            int length = response.length;
            if (response.length >= 2) {
                // (byte) -112 is 0x90 and 97 is 0x61.
                if (response[length - 2] == (byte) -112 && response[length - 1] == (byte) 0) {
                    return true;
                }
                if (response[length - 2] == (byte) 97) {
                    return true;
                }
            }
        }
        Logger.debug("SeManager", new StringBuilder("isSWResult = false").toString());
        return false;
    }

    public final SimInfo readIccid() throws OtaException {
        String iccid;
        SeConnector.getSecureElement(StartService.getAppContext());
        try {
            // A device that is not ready yields a null ICCID without an exception.
            if (DeviceInfo.getInstance().isReady()) {
                Context context = StartService.getAppContext();
                if (context != null) {
                    Logger.debug("SeManager", "Get ICCID from Android API");
                    iccid = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();
                } else {
                    Logger.debug("SeManager", "Get ICCID from USIM");
                    iccid = null;
                    // SELECT the USIM application by AID
                    byte[] selectCmd = HexUtils.hexToBytes("00A40400");
                    byte[] appAID = HexUtils.hexToBytes("A0000000090001FFFFFFFF8900000000");
                    byte aidLen = (byte) appAID.length;
                    // Layout is a 4-byte header, an Lc byte and the AID. The 16-byte AID gives a
                    // 21-byte command.
                    byte[] cmdAID = new byte[selectCmd.length + 1 + appAID.length];
                    System.arraycopy(selectCmd, 0, cmdAID, 0, selectCmd.length);
                    cmdAID[selectCmd.length] = aidLen;
                    System.arraycopy(appAID, 0, cmdAID, selectCmd.length + 1, appAID.length);
                    byte[] respBuf = sendApdu(cmdAID);
                    logApdu(cmdAID, respBuf);
                    if (isSuccessResponse(respBuf)) {
                        // SELECT MF
                        byte[] iccidBuf = HexUtils.hexToBytes("00A40004023F00");
                        respBuf = sendApdu(iccidBuf);
                        logApdu(iccidBuf, respBuf);
                        if (isSuccessResponse(respBuf)) {
                            // SELECT EF_ICCID
                            iccidBuf = HexUtils.hexToBytes("00A40004022FE2");
                            respBuf = sendApdu(iccidBuf);
                            logApdu(iccidBuf, respBuf);
                            if (isSuccessResponse(respBuf)) {
                                // READ BINARY
                                iccidBuf = HexUtils.hexToBytes("00B0000000");
                                respBuf = sendApdu(iccidBuf);
                                logApdu(iccidBuf, respBuf);
                                if (isSuccessResponse(respBuf)) {
                                    // The status word is swapped too, which is why the scan below
                                    // starts before the last two bytes.
                                    byte[] iccidBytes = HexUtils.swapNibbles(respBuf);
                                    // skip the status word and trailing 0xFF padding
                                    int end = iccidBytes.length - 3;
                                    // 0xFF bytes after swapping are unused padding. For data
                                    // {0x98,0x21,0xF3} with status 9000, the swap gives
                                    // {0x89,0x12,0x3F,…}. end is 2, and the low F marks padding,
                                    // so "89123F" becomes "89123".
                                    while (end >= 0 && iccidBytes[end] == -1) {
                                        end--;
                                    }
                                    int count = 0;
                                    boolean padded = false;
                                    if (end >= 0) {
                                        if ((iccidBytes[end] & 0xf) == 15) {
                                            padded = true;
                                        }
                                        count = end + 1;
                                    }
                                    iccid = HexUtils.toHexString(iccidBytes, 0, count, false);
                                    if (padded) {
                                        iccid = iccid.substring(0, iccid.length() - 1);
                                    }
                                    Logger.debug("SeManager", "ICCID is " + iccid);
                                }
                            }
                        }
                    }
                }
            } else {
                iccid = null;
            }
        } catch (Exception e) {
            Logger.error("SeManager", new StringBuilder(String.valueOf(e.getClass().getName())).append(" : ").append(e.getMessage()).toString());
            e.printStackTrace();
            throw new OtaException(-5, "SE Open Fail...");
        }
        // Only iccid is filled; cin, cplc and iin stay null.
        SimInfo simInfo = new SimInfo();
        simInfo.cplc = null;
        simInfo.cin = null;
        simInfo.iin = null;
        simInfo.iccid = iccid;
        return simInfo;
    }
}
