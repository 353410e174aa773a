package unnamed;

import android.os.Handler;

import com.zenrevan.cortsm.otaproxy.OtaResponseListener;

/**
 * Lazily created, process-wide holder of device identifiers filled in by setters. Every field
 * starts null except the two flags.
 */
public class DeviceInfo {

	private static DeviceInfo instance = null;
	private String imei;
    private String msisdn;
    private String imsi;
    private String serialNumber;
    private boolean ready = true;
    private boolean simulated = false;   
    
    private OtaResponseListener responseListener;
    
	private DeviceInfo() {
	}

	public static DeviceInfo getInstance() {

		if(instance == null) {
			synchronized(DeviceInfo.class) {
				if(instance == null) {
					instance = new DeviceInfo();
				}
			}
		}

		return instance;
	}

    /**
     * Does nothing; the handler is not stored.
     */
    public final void setHandler(Handler handler) {
    	
    }

    public final void setResponseListener(OtaResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    public final void setImei(String imei) {
        this.imei = imei;
    }

    public final void setReady(boolean ready) {
        this.ready = ready;
    }

	/**
     * @return the responseListener
     */
	public final OtaResponseListener getResponseListener() {
		return responseListener;
	}

	/**
	 * @param msisdn the msisdn to set
	 */
	public final void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	/**
	 * @return the imei
	 */
	public final String getImei() {
		return imei;
	}

	/**
	 * Does nothing; the carrier is not stored.
	 */
	public final void setCarrier(String carrier) {
	}

	/**
	 * @return the msisdn
	 */
	public final String getMsisdn() {
		return msisdn;
	}

	/**
	 * Does nothing; the region is not stored.
	 */
	public final void setRegion(String region) {
	}

	/**
	 * @return the serialNumber
	 */
	public final String getSerialNumber() {
		return serialNumber;
	}

	/**
	 * @param serialNumber the serialNumber to set
	 */
	public final void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

    /**
	 * @return the ready
	 */
	public final boolean isReady() {
		return ready;
	}
	
	/**
	 * Nothing in this class sets simulated, so this returns false.
	 */
	public final boolean isSimulated() {
		return simulated;
	}

	/**
	 * @return the imsi
	 */
	public final String getImsi() {
		return imsi;
	}

	/**
	 * @param imsi the imsi to set
	 */
	public final void setImsi(String imsi) {
		this.imsi = imsi;
	}

}
