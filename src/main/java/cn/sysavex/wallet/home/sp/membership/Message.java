/*
 * A single field of an encoded message: a data string plus flags that MessageConvert reads, with
 * the length and hex forms recomputed from dat on each getter call.
 */
package cn.sysavex.wallet.home.sp.membership;

import org.apache.commons.lang.StringUtils;
import com.zenrevan.wallet.core.se.util.HexString;

public class Message {
	private int len;
	private String dat;
	private String hexLen;
	private String hexValue;
	private int variable;
	private int isHexString;
	
	public int getIsHexString() {
		return isHexString;
	}

	public void setIsHexString(int isRAPDU) {
		this.isHexString = isRAPDU;
	}

	public int getVariable() {
		return variable;
	}
	
	public void setVariable(int variable) {
		this.variable = variable;
	}

	/**
	 * Recomputes from dat's character count, replacing any value given to setLen.
	 */
	public int getLen() {
		this.len = dat.length();
		return len;
	}
	
	public void setLen(int len) {
		this.len = len;
	}
	
	public String getDat() {
		return dat;
	}
	
	public void setDat(String dat) {
		this.dat = dat;
	}
	
	/**
	 * Four uppercase hex digits of dat's byte count in the default charset, e.g. 26 bytes gives "001A".
	 */
	public String getHexLen() {
		this.setHexLen(StringUtils.leftPad(Integer.toHexString(dat.getBytes().length), 4,"0").toUpperCase());
		return hexLen;
	}

	public void setHexLen(String hexLen) {
		this.hexLen = hexLen;
	}

	/**
	 * Only when variable is 2 is hexValue rebuilt from dat's bytes; otherwise it returns whatever
	 * setHexValue last stored.
	 */
	public String getHexValue() {
		if(2 == this.variable)
		this.setHexValue(HexString.bytesToHexString(this.getDat().getBytes()));
		return hexValue;
	}

	public void setHexValue(String hexValue) {
		this.hexValue = hexValue;
	}
}
