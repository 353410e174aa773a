/*
 * Implements SecureElement over the Open Mobile API: connect binds an SEService, whose callback
 * sets the connected flag, and transmit works only once that flag is set. A SELECT command
 * carrying an AID is not sent as is; it replaces any open channel and session with a logical
 * channel to that AID on the first reader and returns the select response. Other commands go over
 * the current channel. disconnect closes everything, shuts the service down and clears both flags.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.util.NoSuchElementException;

import org.simalliance.openmobileapi.Channel;
import org.simalliance.openmobileapi.Reader;
import org.simalliance.openmobileapi.SEService;
import org.simalliance.openmobileapi.Session;

public final class SimAllianceSecureElement implements SecureElement {
	
	/**
	 * Both flags are package-private so ServiceConnectionCallback can set them; connecting stops a
	 * second SEService from being created while one binds.
	 */
	boolean connecting = false;
	boolean connected = false;
	private Context context;

	private Session session;
	private Channel channel;
	private SEService seService;
	
	private SEService.CallBack serviceCallback = new ServiceConnectionCallback(this);

	public SimAllianceSecureElement(Context context){
		this.context = context;
	}	

	/*
	 * UICC control method
	 */
	private byte[] openChannel(byte[] aid) {
		
		byte[] response = null;
		
		// Closing first keeps at most one session and one channel open.
		closeChannel();
		
		Reader readers[] = seService.getReaders();
		// With no readers the result is null, not a status word.
		if (readers.length <= 0) {
			SeLog.logDebug("SeUICCSimAlliance", "[openChannel] readers is empty.");
			return response;
		}
		SeLog.logDebug("SeUICCSimAlliance", "[openChannel]reader's len=" + readers.length);
		SeLog.logDebug("SeUICCSimAlliance", "[openChannel] " + readers[0].getName());

		try {
			// Only the first reader is used.
			session = readers[0].openSession();
			SeLog.logDebug("SeUICCSimAlliance", "[openChannel] " + readers[0].getSEService().isConnected());
			SeLog.logDebug("SeUICCSimAlliance", "[openChannel] session isClosed:" + session.isClosed());
			
			this.channel = session.openLogicalChannel(aid);
			if(this.channel == null) {
				SeLog.logDebug("SeUICCSimAlliance","[openChannel] Open Fail AID : " + ByteFormat.format(aid) + ", Received Channel is NULL.");
				// A null channel is reported as status bytes 6A 82 instead of an exception.
				response = fileNotFound();
				return response;
			}
			SeLog.logDebug("SeUICCSimAlliance", "[openChannel] channel=" + this.channel.toString());

			response = this.channel.getSelectResponse();
			if(response == null) {
				// When the channel gives no select response, 90 00 is returned in its place.
				response = new byte[] {(byte) 0x90, 0x00};
			}

		} catch (IOException e) {
			SeLog.logDebug("SeUICCSimAlliance","[openChannel] Open Fail AID : " + ByteFormat.format(aid) + ", Error : " + e.getMessage());
			// These failures are wrapped in SeTransportException and thrown to the caller of
			// transmit.
			throw sneakyThrow(new SeTransportException(e));			
		} catch (IllegalStateException e) {
			SeLog.logDebug("SeUICCSimAlliance","[openChannel] Open Fail AID : " + ByteFormat.format(aid) + ", Error : " + e.getMessage());
			throw sneakyThrow(new SeTransportException(e));
		} catch (IllegalArgumentException e) {
			SeLog.logDebug("SeUICCSimAlliance","[openChannel] Open Fail AID : " + ByteFormat.format(aid) + ", Error : " + e.getMessage());
			throw sneakyThrow(new SeTransportException(e));
		} catch (SecurityException e) {
			SeLog.logDebug("SeUICCSimAlliance","[openChannel] Open Fail AID : " + ByteFormat.format(aid) + ", Error : " + e.getMessage());
			throw sneakyThrow(new SeTransportException(e));
		} catch (NoSuchElementException e) {
			SeLog.logDebug("SeUICCSimAlliance","[openChannel] Open Fail AID : " + ByteFormat.format(aid) + ", Error : " + e.getMessage());
			// Only this case is answered with 6A 82 rather than thrown.
			response = fileNotFound();
		}

		return response; 
	}
	
	private void closeChannel() {
		if (this.channel != null) {
			// The channel is closed before the session it was opened on.
			channel.close();
			channel = null;
		}
		
		if (this.session != null) {
			session.close();
			session = null;
		}
		
		SeLog.logDebug("SeUICCSimAlliance", "Channel is Closed.");
	}

	private static byte[] fileNotFound() {
		byte[] response = null;
		
		response = new byte[2];
		response[0] = 0x6A;
		response[1] = (byte) 0x82;
		
		return response;
	}

	@Override
	public boolean connect() {
		
		// While a bind is under way this returns false without starting another one.
		if(connected)  {
			SeLog.logVerbose("SeUICCSimAlliance" ,"already create SE Service");
			return true;
		} else if(connecting) {
			SeLog.logVerbose("SeUICCSimAlliance" ,"Connecting...");
			return false;
		}
		connecting = true;
		SeLog.logVerbose("SeUICCSimAlliance" ,"Start SE Servie Conneting.. ");
		seService =  new SEService(this.context, this.serviceCallback);
		
		// True only if the callback set connected before the constructor returned; otherwise
		// connect must be called again after serviceConnected has run.
		if(!connected) {
			return false;
		}
		else return true;
	}

	@Override
	public byte[] transmit(byte[] apdu) {
		SeLog.logInfo("SeUICCSimAlliance" ,"call sendApdu()");
		
		if(this.connected != true) {
			SeLog.logError("SeUICCSimAlliance" , "SE Service is Not Connected..");
			throw sneakyThrow(new SeTransportException("SE Service is Not Connected.."));
		}		
		
		if(apdu == null || apdu.length == 0) {
			SeLog.logError("SeUICCSimAlliance" , "command is Empty..");
			throw sneakyThrow(new SeTransportException("command is Empty.."));
		}
		
		byte[] aid = null;	
		aid = getSelectAID(apdu);		
		
		byte[] response = null;

		// A SELECT with an AID opens a new channel and returns its select response instead of
		// sending the command.
		if(aid != null) {
			response = openChannel(aid);
		} else {
			// Null when no earlier SELECT opened a channel or the last attempt failed.
			if(channel == null) { 
				SeLog.logError("SeUICCSimAlliance", "[exchangeAPDU] channel is null");
				return response;
			}
			
			SeLog.logDebug("SeUICCSimAlliance",
				"[exchangeAPDU] exchangeAPDU :: Send to SE :");

			try {
				apdu = convertApduClass3to4(apdu);
				
				/* C/R/Time LOG */
				SeLog.logVerbose("SeUICCSimAlliance", "C : " + ByteFormat.format(apdu));
					
				long stime = System.currentTimeMillis();
				response = channel.transmit(apdu);
				long etime = System.currentTimeMillis();
				long ptime = etime - stime;
				
				SeLog.logVerbose("SeUICCSimAlliance", "R : " + ByteFormat.format(response));
				SeLog.logVerbose("SeUICCSimAlliance", "Time : " + ptime);
				
			} catch (IOException e) {
				throw sneakyThrow(new SeTransportException(e));
			}	
		}
		return response;
	}

	@Override
	public void disconnect() {

		closeChannel();
		
		if (seService != null) {
			seService.shutdown();
		}
		
		seService = null;
		
		// Clearing both flags lets a later connect create a new SEService.
		this.connecting = false;
		this.connected = false;
		SeLog.logVerbose("SeUICCSimAlliance" ,"Unbind SE Servie ");

	}

	private static byte[] getSelectAID(byte[] apdu) {
		
		byte[] aid = null;
		
		// Matches commands with INS byte A4 (SELECT) and a non-zero P1, taking the AID length from
		// byte 4. For example a 10-byte command with byte 4 = 5 yields bytes 5 to 9; an array
		// shorter than 5 plus that length yields null.
		if(apdu != null && apdu.length >= 6 && (apdu[1] & 0xFF) == 0xA4 && (apdu[2] & 0xFF) != 0x00) {
			
			int aidLength = apdu[4] & 0xFF;
			
			if(apdu.length >= aidLength + 5) {
				aid = new byte[aidLength];
				System.arraycopy(apdu, 5, aid, 0, aidLength);
			}
		}
		return aid;
	}
	


	private byte[] convertApduClass3to4(byte[] apdu) {
		
		if(isApduClass3(apdu)) {
			// Appends one zero byte after the data.
			byte[] case4Apdu = new byte[apdu.length + 1];
			System.arraycopy(apdu, 0, case4Apdu, 0, apdu.length);
			case4Apdu[case4Apdu.length - 1] = 0;
			SeLog.logDebug("SeUICCSimAlliance", "[convertApduClass3to4] class 3 to 4");
			return case4Apdu;
		} else {
			return apdu;
		}
	}

	private boolean isApduClass3(byte[] apdu) {
		boolean isClass3 = false;
		if(apdu != null && apdu.length >= 6 ) {

			// Matches a command whose length is exactly five header bytes plus the data length in
			// byte 4; for example byte 4 = 3 and length 8 matches, and the command grows to 9
			// bytes.
			int apduLen = (apdu[4] &0xFF) + 5;
			if(apdu.length == apduLen) {
				isClass3 = true;
				SeLog.logDebug("SeUICCSimAlliance", "[isApduClass3] Command is class 3.");
			}
		}
		return isClass3;
	}

	// Lets the checked SeTransportException pass through methods that do not declare it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
