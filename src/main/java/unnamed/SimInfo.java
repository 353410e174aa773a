package unnamed;

/**
 * readIccid fills only iccid and sets the other fields to null.
 */
public final class SimInfo {
    public String applicationId;
    public String atr;
    public String fileId;
    public String iccid;
}
