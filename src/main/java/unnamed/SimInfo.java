/*
 * Holds identifiers of the SIM; SeManager.readIccid sets only iccid.
 */
package unnamed;

public final class SimInfo {
    public String cin;
    public String cplc;
    public String iin;
    public String iccid;
}
